package com.dorrerio.monitoring.java.gc_azul;

import java.io.Serializable;

import monitor.common.CmonLog;

/**
 * Purpose of this class is to save details of metric and calculate min, max, count, and sum, and parameters required for calculating.
 *
 *
 */
class GCData implements Serializable {

	/**
	 * Every accumulator starts at -1 and holds no real statistics until init() runs. Reading
	 * before init gives sum/count = -1/-1 = 1.
	 */
	private double min = -1;
	private double max = -1;
	private double sum = -1;
	private double sumSquare = -1;
	private double count = -1;
	private double last = -1;
	/**
	 * Every reported value is multiplied by unit. It stays 1 unless formula is M or D.
	 */
	private double unit = 1;
	
	private String formula = "NA";
	private String calculateBy = "1";
	private String dataType = "times";    //initialise it to times
	private String className = "GCData";
	private CmonLog cmonLog;

	/**
	 * This method will initialize all object and called once per metric when configuration is done.
	 * 
	 * @param dataType
	 * @param formula
	 * @param calculateBy
	 * @param log
	 */
	public void initAndSetData(String dataType, String formula, String calculateBy, CmonLog log) {
		// cmonLog, formula and calculateBy must all be set before conversionUnit() runs, because
		// it logs through cmonLog and reads the other two.
		this.dataType = dataType;
		this.cmonLog = log;
		this.formula = formula;
		this.calculateBy = calculateBy;
		conversionUnit();
	}

	/**
	 * This method will intialize value.
	 * This is required in each cycle
	 */
	public void init() {
		// Starting min at the largest double and max at its negative lets the first sample replace
		// both. If a cycle gets no sample, count stays 0, every average is 0/0 = NaN, and min and
		// max are reported at these extremes.
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		sum = 0;
		sumSquare = 0;
		count = 0;
		last = 0;
	}

	/**
	 * This method will increment the count of received samples.
	 */
	private void setCount() {
		count = count + 1;
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setCount", "", "", "Method Called");
	}

	/**
	 * This method will call method to set current data.
	 * 
	 * @param currData
	 */
	public void setCurrData(String currData)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setCurrData", "", "", "Method Called");

		// A null or non-numeric string throws here, before any accumulator changes.
		double curData = Double.parseDouble(currData);
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setCurrData", "", "", "curData in double= " + curData);
		
		last = curData;
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setCurrData", "", "", ""+curData + "is passed to setSum method.");
		setSum(curData);

		// sample, rate and cumulative need only sum, count or last, so min, max and sumSquare are
		// left untouched for them.
		if(!dataType.equals("sample") && !dataType.equals("rate") && !dataType.equals("cumulative")) 
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setCurrData", "", "", "Data type is not any one among sample or rate or cumulative, SO min."
						+ " max and sumSquare will be calculated");
			
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setCurrData", "", "", "setMin, setMax, setSumSquare are called.By passing curData =" + curData);

			setMin(curData);	
			setMax(curData);
			setSumSquare(curData);
		}

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setCurrData", "", "", "setCount is called.");
		// count grows for every sample of every type, so averages divide by all samples of the
		// cycle.
		setCount();
	}

	/**
	 * This method will return current data.
	 * 
	 * @return
	 */
	public String getCurrData()
	{
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCurrData", "", "", "method is called.");
		
		// Output per type: sample and rate give one average, cumulative gives the last value,
		// times gives "avg min max count", and timesStd adds the scaled sum of squares. Any other
		// type yields "0".
		if (dataType.equals("sample") || dataType.equals("rate")) 
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCurrData", "", "", "dataType found :sample or rate , so returning getSampleAndRateData()value= " + getSampleAndRateData());
			return getSampleAndRateData();
		} 
		else if (dataType.equals("cumulative")) 
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCurrData", "", "", "dataType found :cumulative , so returning getCummulativeData()value= " +getCummulativeData());
			
			return getCummulativeData();
		} 
		else if (dataType.equals("times")) 
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCurrData", "", "", "dataType found :times, so returning getTimesData()value= " +getTimesData());
			
			return getTimesData();
			
		}
		else if (dataType.equals("timesStd")) 
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCurrData", "", "", "dataType found :timesStd , so returning getTimesStdData()value= " +getTimesStdData());
			
			return getTimesStdData();
		}
		else
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCurrData", "", "", "No above condition match so returning 0.");
			
			return "0";   //if none of the above condition matches.
		}
	}

	/**
	 * This method will set maximum value of monitor.
	 * 
	 * @param curData
	 */
	private void setMax(double curData)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setMax", "", "", "method is called.");

		if (max < curData) {
			max = curData;
		}
	}

	/**
	 * This method will set minimum value of any monitor.
	 * 
	 * @param curData
	 */
	private void setMin(double curData)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setMin", "", "", "method is called.Calculation Formula= ");

		if (min > curData) {
			min = curData;
		}
	}

	/**
	 * This method will set sum of all data.
	 * 
	 * @param curData
	 */
	private void setSum(double curData)
	{
		sum = sum + curData;
		 if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "setSum", "", "", "method is called.Calculation Formula-> this.sum= this.sum + curData");
	}

	/**
	 * This method will set sum of sqaure of all data.
	 * 
	 * @param curData
	 */
	private void setSumSquare(double curData) 
	{
		sumSquare = sumSquare + (curData * curData);
		
		 if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "setSumSquare", "", "", "method is called.Calculation Formula-> this.sumSquare=this.sumSquare + (curData * curData) ");
	}

	/**
	 * This method will convert unit of monitored data.
	 */
	private void conversionUnit() 
	{
		 if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "conversionUnit", "", "", "method is called.");
		
		// M takes calculateBy as the factor itself. D divides the current unit, which starts at 1,
		// by calculateBy read as an integer, so "1000" gives 0.001. D with a non-integer throws
		// NumberFormatException, and D with "0" gives Infinity.
		if(formula.equals("M"))
		unit = Double.parseDouble(calculateBy);   //multiplier taken as is
		else if(formula.equals("D"))
		unit = unit / Integer.parseInt(calculateBy);
	}

	/**
	 * This Method will return calculated value of sample type of data.
	 * @return
	 */
	private String getSampleAndRateData() {
		
		double avgData = (sum/count) * unit;
		if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "getSampleAndRateData", "", "", "method is called.Calculation Formula= avgData = (sum / count) * unit .avgData="+avgData+"");
		return avgData + "";
	}

	/**
	 * This method will return calculated value of cumulative type of data.
	 * 
	 * @return
	 */
	private String getCummulativeData() 
	{
		 if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "getCummulativeData", "", "", "method is called."
				+ "Returning after calculating value ="+(this.last * unit) + "" 
				+ " Calculation Formula= (last * unit) + \"\"");
		
		// Only the latest sample is reported, not the running sum.
		return ((this.last * unit) + "");
	}

	/**
	 * This method will return calculated value of times type of data.
	 * 
	 * @return
	 */
	private String getTimesData()
	{
		 if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "getTimesData", "", "", "method is called.Calculation Formula-> avg = (sum / count) * unit");
		
		double avg = (sum / count) * unit;
		 if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "getTimesData", "", "", "returning avg=" + avg + "min= " + (min * unit) + " max= "+ (max * unit) + " count"+ count);
		// Samples 2 and 4 with unit 1 give "3.0 2.0 4.0 2.0". count is a double, so it prints with
		// ".0".
		return avg + " " + (min * unit) + " " + (max * unit) + " " + count;
	}

	/**
	 * This method will return calculated value of timesStd type of data.
	 * 
	 * @return
	 */
	private String getTimesStdData() 
	{
		 if (cmonLog.debugLevel >= CmonLog.INFO)
		 cmonLog.debugLog(className, "getTimesStdData", "", "", "method is called.Calculation Formula-> avg =((sum / count) * unit)");
		
		double avg = ((sum / count) * unit);
		if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "getTimesStdData", "", "", "returning avg=" + avg + "min=" + (min * unit) + "max=" + (max * unit) + "count=" + count + "sumsquare=" + (sumSquare * unit * unit));
		// Squares scale by unit twice. With unit 2, samples 2 and 3 give a raw sumSquare of 13,
		// reported as 52.0.
		return avg + " " + (min * unit) + " " + (max * unit) + " " + count + " " + (sumSquare * unit * unit);
	}
}
