/*
 * Static helpers shared across monitors: settings read from MonParameters with system-property
 * fallbacks, and number parsing that yields 0 instead of throwing. There are also percent, average
 * and unit conversions, number formatting, and Java version detection. Error lines go to a runner,
 * a stream or standard output, and a character table that encode reads once encodeType has filled
 * it.
 */
package com.dorrerio.monitoring.common;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

public class Utils {
	public static final int JAVA_VERSION_8 = 8;
	/**
	 * Lookup table filled by encodeType; volatile so a table built by one thread is seen by
	 * others.
	 */
	public static volatile int[] encodedArr = null;
	
	public static String getTestRun(MonParameters monParameters)
	{
		String testRun = "NA";
	
		if(monParameters != null)
		{
			testRun = monParameters.getTestRun();
		} else if (System.getProperty("MON_TEST_RUN") != null) {
			testRun = System.getProperty("MON_TEST_RUN");
		}
		return testRun;
	}
	
	/**
	 * Parameters win over the MON_FREQUENCY property; unparseable text keeps 10,000, and any
	 * result of zero or less from either source becomes 10,000, so "-5" yields 10,000.
	 */
	public static int getDefaultInterval(MonParameters monParameters)
	{
		int frequency = 10 * 1000;
		
		if(monParameters != null)
		{
			frequency =  monParameters.getFrequency();
		
		} else if (System.getProperty("MON_FREQUENCY") != null) {
			String freqStr = System.getProperty("MON_FREQUENCY");
			
			try {
			  frequency = Integer.parseInt(freqStr);
			} catch (Exception ex) {
		  }
		}
		if(frequency <= 0) frequency = 10 * 1000;
		  
		return frequency;
	}
	
	public static long getPartitionID(MonParameters monParameters)
	{
	  // -1 is returned when neither source gives a value or the property fails to parse.
	  long partitionID =  -1;
	
	  if(monParameters != null)
	  {
	    partitionID =  monParameters.getMonPartitionID();
	  } 
	  else if (System.getProperty("MON_PARTITION_IDX") != null) 
	  {
	    String partitionIdx =  System.getProperty("MON_PARTITION_IDX");
	    try 
	    {
	      partitionID = Long.parseLong(partitionIdx);
	    } catch (Exception ex) {
	      partitionID = -1;
	    }
	  }
	  return partitionID;
	}
		
	public static double calculatePctValue(double currentValue, double divisorValue)
	{
		double retValue =0.0;
		
		try
		{
			if( divisorValue != 0.0)
			{
				retValue = (currentValue * 100) / divisorValue;
			}
			// Results above 100 are capped, so 150 of 100 gives 100; a zero divisor gives 0.
			retValue = (retValue > 100 ? 100.00 : retValue);
		} catch (Exception e) {
		}
		return retValue;
	}
	
	public static double calculateAvgValue(double currentValue, double divisorValue)
	{
		double retValue =0.0;
		
		try
		{
			if( divisorValue != 0.0)
			{
				retValue = (currentValue ) / divisorValue;
			}
		} catch (Exception e) {
			retValue = 0.0;
		}
		return retValue;
	}
	
	public static long getPositiveDifferenceValue(long val1, long val2)
	{
		// Clamps to zero: (8, 5) gives 3 and (5, 8) gives 0.
		return val1 <= val2 ? 0:(val1 - val2);
	}
	
	public static double getPositiveDifferenceValue(double val1, double val2)
	{
		return val1 <= val2 ? 0:(val1 - val2);
	}
	
	public static long getLongValueFromObject(Object obj)
	{
		long value = 0l;
		
		if(obj != null)
		{
			try
			{
				// Parsing goes through toString, so a Long or the text "42" both give 42, while
				// "12.5" fails Long.parseLong and gives 0.
				value = Long.parseLong(obj.toString());
			} catch (NumberFormatException e) {
				value = 0l;
			}
		}
		
		return value;
	}
	
	public static int getIntValueFromObject(Object obj)
	{
		int value = 0;
		
		if(obj != null)
		{
			try
			{
				value = Integer.parseInt(obj.toString());
			} catch (NumberFormatException e) {
				value = 0;
			}
		}
		
		return value;
	}
	
	public static String getVectorName(MonParameters monParameters)
	{
		String vecName = "NA";
	
		if(monParameters != null)
		{
			vecName =  monParameters.getMonName();;
		}
		
		// The VECTOR_NAME property overrides the parameters' name whenever it is set.
		if (System.getProperty("VECTOR_NAME") != null)
			vecName = System.getProperty("VECTOR_NAME");
		
		return vecName;
	}
	
	public static String getVectorSeperator(MonParameters monParameters)
	{
		String seperator = "_";
		
		if(monParameters != null)
		{
			seperator =  monParameters.getMonVectorSeperator();;
		}
		
		// Same precedence as getVectorName: the property, when set, beats the parameters.
		if (System.getProperty("MON_VECTOR_SEPARATOR") != null)
			seperator = System.getProperty("MON_VECTOR_SEPARATOR");
		
		return seperator;
	}
	
	public static double getValueInKB(long valueInBytes)
	{
		return valueInBytes / (1024.0);
	}
	
	public static double getValueInKB(Object obj)
	{
		long value = getLongValueFromObject(obj);
		
		return value / (1024.0);
	}
	
	public static double getDoubleValueFromObject(Object obj)
	{
		double value = 0;
		
		if(obj != null)
		{
			try
			{
				value = Double.parseDouble(obj.toString());
			} catch (NumberFormatException e) {
				value = 0.0d;
			}
		}
		
		return value;
	}
	
	// return weighted avg of double values
	public static double calculateWeightedAvg(double values[], double weights[])
	{
		double retValue =0.0;
		double totalweight = 0.0, weightedTotal = 0.0;
		
		if(values.length != weights.length)
		{
			return retValue;
		}
		
		// A single value is returned as is, whatever its weight; otherwise values {10, 20} with
		// weights {1, 3} give (10 + 60) / 4 = 17.5.
		if(values.length == 1) 
			return values[0];
		
		for(int x=0;x<weights.length;x++)
		{
			weightedTotal = weightedTotal + values[x]*weights[x];
			totalweight = totalweight + weights[x];	
		}
		
		retValue = weightedTotal/totalweight;
			
		return retValue;
	}
	
	//Convert milliseconds to Days 
	
	public static double convertMillisecondsToDays(long diff)
	{
		double diffMilliseconds = 0;
		
		if(diff > 0)
		{
				// One day is 86,400,000 ms, so 43,200,000 gives 0.5; zero or negative input gives
				// 0.
				diffMilliseconds = diff/(24*60*60*1000.0);
		}
		
		return diffMilliseconds;
	}
	
	public static String fmtDouble(double input)
	{
		try
	  	{
		   	// Negatives are shown as 0; up to three decimals without grouping, so 1234.56789
		   	// becomes 1234.568.
		   	if(input < 0.0d) input = 0.0d;
		   	return new DecimalFormat("###.###").format(input);
		} catch (Exception ex) {
    		return input + "";
		}
	}
	
	public static String getVecHierarchy(MonParameters monParameters)
	{
		String vecHierarchy = null;
		
		if(monParameters != null)
		{
			vecHierarchy = monParameters.getVectorName();
		}
		// The property is consulted only when the parameters give null or an empty name, and may
		// itself be null.
		if(vecHierarchy == null || vecHierarchy.equals(""))
			vecHierarchy = System.getProperty("VECTOR_NAME");
	
		return vecHierarchy;
	}

/**
 * Returns the key set of the given map.
 * @param map for which key set is required
 * @return Set of keys
 */
	public static <K, V> Set<K> getKeySet(ConcurrentHashMap<K, V> map){
		// ConcurrentHashMap.keySet returns a live view backed by the map, so later changes to the
		// map show through it.
		return map.keySet();
	}
	
	public static int getJavaVersion()
	{
	String version = System.getProperty("java.version");
     String[] strArr = version.split("\\.");
     // Old-style versions start with 1, so 1.8.0 yields 8, while 11.0.2 yields 11.
     int majorNo = Integer.parseInt(strArr[0]);
     
     if(majorNo == 1)
         majorNo = Integer.parseInt(strArr[1]);
     
     return majorNo;
    }
	
  public static void logErrorMsg(String fileName, DataOutputStream out, String bparamVal, String ex, MonitorExecutor runner, CmonLog ns_log_event_c){
    
    if (ns_log_event_c != null && ns_log_event_c.debugLevel >= CmonLog.INFO)
      ns_log_event_c.debugLog(fileName, "logErrorMsg", "", "", "Method called.");
    
    String outStr = null;
    StringBuilder sb = new StringBuilder();
    // CR and LF become spaces so the status line stays a single line.
    if (ex != null)
      ex = ex.replace("\r", " ").replace("\n", " ");

    // Produces status=ERROR;Code=<bparamVal>;msg=<ex> ending in a newline.
    sb.append("status=ERROR" + ";" + "Code=" +bparamVal).append(";" + "msg=" + ex).append("\n");
    outStr = sb.toString();

    if (ns_log_event_c != null) {
      ns_log_event_c.errorLog(fileName, "logErrorMsg", "", "", outStr);
    }
    // Output goes to exactly one target: the runner if present, else the stream, else standard
    // output.
    if (runner != null)
    {
      runner.sendOutput(outStr, true);
    } 
    else if(out != null)
    {
      try {
        out.writeBytes(outStr);
        out.flush();
      } catch (IOException e) {
        // A failed write is only logged; nothing is rethrown to the caller.
        if (ns_log_event_c != null) {
          ns_log_event_c.stackTraceLog(fileName, "logErrorMsg", "", "", "Exception caught :", e);
        }
      }
    } 
    else 
    {
      System.out.println(outStr);
      System.out.flush();
    }
  }
  
  
  public static void encodeType()
  {
    if(encodedArr == null)
    {
      // Starts as an identity map for codes 0 to 255, then eight codes are sent to underscore.
      int[] arr = new int[256];
      for(int i=0; i<arr.length; i++)
        arr[i] = i;

      arr[34] = '_';
      arr[39] = '_';
      arr[44] = '_';
      arr[58] = '_';
      arr[59] = '_';
      arr[123] = '_';
      arr[124] = '_';
      arr[125] = '_';
      encodedArr = arr;
    }
  }
  
  public static String encode(String str)
  {
    StringBuffer out = new StringBuffer();
    
    for(int i=0; i<str.length(); i++)
    {
      try
      {
        // A null table or a character above 255 throws here and the character is copied unchanged,
        // so calling encode before encodeType returns the input as is.
        out.append((char)(encodedArr[str.charAt(i)]));
      }
      catch(Exception ex)
      {
        out.append((char)str.charAt(i));
      }
    }
    
    return out.toString();
  }
  
  public static synchronized void loadDriver(String driverName) throws Exception{}
  
}
