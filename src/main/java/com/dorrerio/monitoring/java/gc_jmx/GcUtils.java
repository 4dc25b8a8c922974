package com.dorrerio.monitoring.java.gc_jmx;

import com.dorrerio.monitoring.agent.MonParameters;

public class GcUtils {


	/**
	 * Monitor parameters take priority over the MON_TEST_RUN system property. "NA" is returned
	 * when neither is present.
	 */
	public static String getTestRun(MonParameters monParameters) {

		String testRun = "NA";

		if (monParameters != null) {
			testRun = monParameters.getTestRun();
		} else if (System.getProperty("MON_TEST_RUN") != null) {
			testRun = System.getProperty("MON_TEST_RUN");
		}
		return testRun;
	}

	/**
	 * Returns milliseconds. An unparsable MON_FREQUENCY keeps 10000, and a zero or negative value
	 * from either source is also reset to 10000.
	 */
	public static int getDefaultInterval(MonParameters monParameters) {
		int interval = 10 * 1000;

		if (monParameters != null) {
			interval = monParameters.getFrequency();
		} else if (System.getProperty("MON_FREQUENCY") != null) {
			String freqAsString = System.getProperty("MON_FREQUENCY");
			try {
				interval = Integer.parseInt(freqAsString);
			} catch (Exception e) {

			}
		}
		if (interval <= 0) {
			interval = 10 * 1000;
		}
		return interval;
	}

	/**
	 * Returns -1 when neither source is present or MON_PARTITION_IDX does not parse as a long.
	 */
	public static long getPartitionID(MonParameters monParameters) {

		long PartitionID = -1;

		if (monParameters != null) {
			PartitionID = monParameters.getMonPartitionID();
		} else if (System.getProperty("MON_PARTITION_IDX") != null) {
			String freqAsString = System.getProperty("MON_PARTITION_IDX");
			try {
				PartitionID = Long.parseLong(freqAsString);
			} catch (Exception e) {
				PartitionID = -1;
			}
		}
		return PartitionID;
	}

	/*
	 * This method calculates the value in percentage.
	 * @params currValue the current value
	 * @params totalValue the total value
	 * @return a percentage value of current value
	 */
	public static double calculatePctValue(double currValue, double totalValue) {
		double percentage = 0.0;
		try {
			// A zero total gives 0 instead of dividing. The result is capped at 100 (150 of 100
			// gives 100), but negative results are not raised to 0.
			if (totalValue != 0) {
				percentage = (currValue * 100.0 / totalValue);
			}
			if (percentage > 100.0) {
				percentage = 100.0;
			}
		} catch (Exception e) {
		}
		return percentage;
	}

	/*
	 * This method calculates the average value.
	 * @params value the total value
	 * @params count the count value
	 * @return an average value
	 */
	public static double calculateAvgValue(double value, double count) {
		double avg = 0.0;

		try {
			// A zero count gives 0, e.g. 50 over 0 gives 0.0 and 50 over 4 gives 12.5.
			if (count != 0) {
				avg = value / count;
			}
			return avg;
		} catch (Exception e) {
		}
		return 0.0;
	}

	/*
	 * A utility method which calculates and returns the difference of two values.
	 * If the prevValue is greater than current value 0 is returned.
	 * @params currValue
	 * @params prevValue
	 * @return a positive difference between two values.
	 */
	public static long getPositiveDifferenceValue(long currValue, long prevValue) {
		// A counter that moved backwards gives 0 rather than a negative delta: 5 after 8 gives 0,
		// and 8 after 5 gives 3.
		if(currValue <= prevValue) {
			return 0;
		} else {
			return currValue - prevValue;
		}
	}

	/*
	 * Overload of the above method (getPositiveDifferenceValue) for double values.
	 * A utility method which calculates and returns the difference of two values.
	 * If the prevValue is greater than current value 0 is returned.
	 * @params currValue
	 * @params prevValue
	 * @return a positive difference between two values.
	 */
	public static double getPositiveDifferenceValue(double currValue, double prevValue) {
		if(currValue <= prevValue) {
			return 0.0;
		} else {
			return currValue - prevValue;
		}
	}

	/*
	 * This method converts the value from received object to long.
	 * @params value an object from received mBean data
	 * @return a long value of object
	 */
	public static long getLongValueFromObject(Object value) {
		long toReturn = 0;
		if (value != null) {
			try {
				// Parses the value's toString, so integral types work but a Double such as 1.0
				// ("1.0") fails and becomes 0. Null also gives 0.
				toReturn = Long.parseLong(value.toString());
			} catch (NumberFormatException e) {
				toReturn = 0;
			}
		}
		return toReturn;
	}

	/*
	 * This method converts value in KB
	 * @param value in bytes
	 * @return value in KB
	 */
	public static double getValueInKB(Object value) {
		// Bytes to KB, e.g. 2048 gives 2.0 and 1536 gives 1.5.
		return (double)getLongValueFromObject(value) / 1024.0;
	}
}
