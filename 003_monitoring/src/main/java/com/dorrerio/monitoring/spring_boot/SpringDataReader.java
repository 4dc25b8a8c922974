/*
 * Base class for the Spring readers, each of which parses a JSON response into SpringBootModel
 * data and prints it as lines. Both of those steps are left to subclasses. The class holds the
 * logger, which initialize must set before any helper here is called, along with public maps of
 * current and previous models keyed by name. It also offers unit conversions that log failures
 * instead of throwing and return 0 in that case.
 */
package com.dorrerio.monitoring.spring_boot;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public abstract class SpringDataReader 
{
	protected abstract boolean parseResponseStrAndSetData(JSONObject response);
	protected abstract ArrayList<String> printResult(String isCollectorConnected);
	
	protected CmonLog cmonLog;
	private final String className = "SpringDataReader";
	
	public HashMap<String,SpringBootModel> currentModelDataMap = null;
	public HashMap<String,SpringBootModel> prevModelDataMap = null;
	
	
	
	public HashMap<String, SpringBootModel> getCurrentModelDataMap()
  {
	  return currentModelDataMap;
  }

	public void setCurrentModelDataMap(HashMap<String, SpringBootModel> currentModelDataMap)
  {
  	this.currentModelDataMap = currentModelDataMap;
  }

	public HashMap<String, SpringBootModel> getPrevModelDataMap()
  {
  	return prevModelDataMap;
  }

	public void setPrevModelDataMap(HashMap<String, SpringBootModel> prevModelDataMap)
  {
  	this.prevModelDataMap = prevModelDataMap;
  }



	public void initialize(CmonLog cmonLog)
	{
		this.cmonLog = cmonLog;
	}
	
	
	
  protected double getMBValueFromKB(String valueInKB)
  {
  	// Divides by 1024, so "2048" becomes 2.0. A value that cannot be parsed, including null, gives
  	// 0.
  	cmonLog.debugLog(className, "getMBValueFromKB","","", "value to convert in MB = "+valueInKB);
  	double mbValue = 0;
  	
  	try
  	{
  		mbValue = (Double.parseDouble(valueInKB))/(1024);
  	}
  	catch(Exception ex)
  	{
  		cmonLog.debugLog(className, "getMBValueFromKB","","", "Exception occured in converting value in MB = "+mbValue);
  		return mbValue;
  	}
  	
  	cmonLog.debugLog(className, "getMBValueFromKB","","", "value convert in MB = "+mbValue);
  	return mbValue;
  }
	
  
  protected double calculatePctValue(double usedValue, double maxValue)
  {
  	// Returns used*100/max, capped at 100. For 300 out of 1200 that is 25.0, and for 1500 out of
  	// 1200 it is 100. A max of 0 gives 0. Negative results are not raised to 0.
  	double toRet = 0.00;
  	try
  	{
  		if(maxValue != 0)
  		{
  			toRet = (usedValue*100) / maxValue;
  		}
  		
  		if(toRet > 100)
  		{
  			return 100;
  		}
  		return toRet;
  	}
  	catch(Exception ex)
  	{
  		return toRet;
  	}
  }
  
  //return time in seconds
  protected double convertTimeInMillisToSec(long millis)
  {
  	// The cast to double keeps the fraction, so 1500 ms becomes 1.5 rather than 1.
  	cmonLog.debugLog(className,"convertTimeInMillisToSec","","","Method Started for value:"+ millis);
  	double valInSec = 0;
  	try
  	{
    	
    	valInSec = (double)millis/1000;
    	cmonLog.debugLog(className,"convertTimeInMillisToSec","","","returning value:"+valInSec);
    	return valInSec;
  	}
  	catch(Exception e)
  	{
  		cmonLog.debugLog(className,"convertTimeInMillisToSec","","","Exceptiong occured, so returning value zero :"+valInSec);
  		return valInSec;
  	}
  }


  protected double getSecondsFromMiliSec(String responseTime)
  {
    try
    {
      // Parses milliseconds given as text, so "250" becomes 0.25. A null or unparsable value is
      // logged as an error and gives 0.
      double seconds = (Double.parseDouble(responseTime))/1000;
      return seconds;
    }
    catch(Exception ex)
    {
      cmonLog.errorLog(className, "getSecondsFromMiliSec", "", "", "Exception in converting seconds from response = "+responseTime);
    }
    return 0;
  }
}
