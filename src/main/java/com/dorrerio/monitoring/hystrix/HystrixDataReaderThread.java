/*
 * Runs as a thread that reads a Hystrix metrics event stream line by line until the stream ends,
 * turning each 'data: ' line into a HystrixCommandModel or HystrixThreadPoolModel stored in
 * caller-supplied concurrent maps keyed by command or pool name. Each line goes through
 * getResponseString to cut out the JSON object text, strToJsonObj to parse it with json-simple,
 * and parseJSONObjectAndGetData and getAndSetStats to build and store the model; a failure at any
 * step logs the line and moves on to the next one. Each new event for a name replaces the previous
 * model, so the maps hold the latest snapshot. Command events are stored only when statsType
 * matches COMMAND_STATS, while thread pool events are always stored.
 */
package com.dorrerio.monitoring.hystrix;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/*
 * This class is used to read data from Hystrix input stream(which provide data as stream).
 * Here data read from stream will be in JSON format, convert it into JSON object an getting the individual data values from it putting in java models
 * This models contains only hystrix data(not hardware data)
 * 
 */
public class HystrixDataReaderThread extends Thread 
{
	private InputStream is = null;
	private CmonLog cmonLog = null;
	/**
	 * Shared with the creator of the thread; ConcurrentHashMap lets other threads read it while
	 * run keeps replacing entries.
	 */
	private ConcurrentHashMap<String, Model> threadPoolMap = null;
	private ConcurrentHashMap<String, Model> commandDataMap = null;
	
	private final String className = "HystrixDataReaderThread";
	
	/**
	 * Compared case-insensitively with cm_hystrix_stats.COMMAND_STATS only for HystrixCommand
	 * events, so it must be non-null for those events to be stored.
	 */
	private String statsType = null;
	
	public HystrixDataReaderThread(InputStream is, CmonLog cmonLog, ConcurrentHashMap<String, Model> threadPoolMap, ConcurrentHashMap<String, Model> commandDataMap, String statsType)
	{
		this.is = is;
		this.cmonLog = cmonLog;
		this.threadPoolMap = threadPoolMap;
		this.commandDataMap = commandDataMap;
		this.statsType = statsType;
	}
	
	@Override
	public void run()
	{
		BufferedReader input = null;		
		Object obj = null;
		
		try
		{
			// An InputStreamReader built without a charset decodes with the platform default
			// charset.
			input = new BufferedReader(new InputStreamReader(is));
			
			String responseStr = null;
			String parsedResponseStr = null;
			
			// readLine blocks until a full line arrives, so on a live stream this loop runs until
			// the source closes the stream or a read throws.
			while ((responseStr = input.readLine()) != null)//reading the response
			{
				//check the incoming responseStr's pefix
				if(!responseStr.startsWith("data: "))// if the startup string is not starting with that "data: " but have some long json data
				{
					// Blank separator lines and any other lines without the 'data: ' prefix are
					// dropped without logging.
					continue;
				}
			
				//get the response string for parsing
				parsedResponseStr = getResponseString(responseStr);
				
				// Null means the text after the prefix has no '{' or does not end in '}'.
				if (parsedResponseStr == null)
				{
					cmonLog.errorLog(className, "setHystrixThreadPoolData", "", "", "Error in parsing the response - " + responseStr);
					continue;
				}

				//convert string response in JSON object
				obj = strToJsonObj(parsedResponseStr);

				// Null comes from a json-simple ParseException caught in strToJsonObj.
				if(obj == null)// If obj is null
				{
					cmonLog.errorLog(className, "setHystrixThreadPoolData", "", "", "Error in converting response into Json Object." + parsedResponseStr);
					continue;
				}
				
				// parsing JSON object
				if(!(parseJSONObjectAndGetData(obj)))// If data is not parsed and stored into java model
				{
					cmonLog.errorLog(className, "setHystrixThreadPoolData", "", "", "Error in parsing the response and set into model- " + obj.toString());
					continue;
				}
			}
									
			// Reached only when readLine returns null, that is, when the stream ended normally.
			cmonLog.debugLogAlways(className, "setHystrixThreadPoolData", "", "", "Data Reading has completed from given url.");
		}
		catch (Exception e)
		{
			// An exception ends the thread; entries already put in the maps stay there with their
			// last values.
			cmonLog.stackTraceLog(className, "setHystrixThreadPoolData", "", "", "Exception in set Hystrix pool data", e);
		}
		finally
		{
			// Closing the BufferedReader also closes the InputStreamReader and the wrapped input
			// stream.
			try 
			{
				input.close();
			} 
			catch (IOException e) 
			{
				cmonLog.stackTraceLog(className, "setHystrixThreadPoolData", "", "", "Exception in closing Input Stream.", e);
			}
		}
	}

	
	// Get "parsedResponseStr" from "responseStr"
	// Eg. responseStr -> data: {JSON data}
	// parsedResponseStr -> {JSON data}
	private String getResponseString(String responseStr)
	{
		// Returns the substring from the first '{' through the last character, e.g. data: {"a":1}
		// gives {"a":1}; a line with trailing spaces after the '}' gives null.
		String str = null;
		
		try
		{
			cmonLog.debugLog(className, "getResponseString", "", "", "String objects before as - " + responseStr);
			
			int indexOpenCurlyBrace = responseStr.indexOf("{"); 		// startIndex of '{' - {
			// Callers pass only lines starting with 'data: ', so the length is at least 6 and this
			// index is valid.
			int indexCloseCurlyBrace = responseStr.length() - 1; 	// index of last character, expected '}'
			
			if(indexOpenCurlyBrace == -1 || responseStr.charAt(indexCloseCurlyBrace) != '}')
				return str;
			
			str = responseStr.substring(indexOpenCurlyBrace, (indexCloseCurlyBrace + 1));
			
			cmonLog.debugLog(className, "getResponseString", "", "", "String objects after as - " + str);
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "JSONToJava", "", "", "Exception in parsing Response Str = " + responseStr, e);
		}
		
		return str;
	}

	
	/**
	 * Returns false only when an exception is thrown, such as a missing 'type', 'name' or
	 * 'latencyTotal' key whose null result is then dereferenced, or a failing cast; unhandled
	 * event types and command events ignored because of statsType return true. Each model is put
	 * into its map only after all its fields are set, so a failing event leaves the earlier entry
	 * for that name untouched.
	 */
	private boolean getAndSetStats(JSONObject jsonObject)
	{
		cmonLog.debugLog(className, "getAndSetStats", "", "", "Method called, Stats Type = " + statsType);
		
		try
		{
			String type = jsonObject.get("type").toString();// type will be: HystrixCommand / HystrixThreadPool
			
			// HystrixCommand events arriving while statsType differs fall to the final else and
			// return true without being stored.
			if ("HystrixCommand".equals(type) && statsType.equalsIgnoreCase(cm_hystrix_stats.COMMAND_STATS))// get all mettrics of command(method name) under instances i.e. java application
			{
				HystrixCommandModel hystrixCommandModel = new HystrixCommandModel();
				
				String name = jsonObject.get("name").toString();
				
				hystrixCommandModel.setSucessRequest(Utils.getDoubleValueFromObject(jsonObject.get("rollingCountSuccess")));
				hystrixCommandModel.setSort_CircuitRequest(Utils.getDoubleValueFromObject(jsonObject.get("rollingCountShortCircuited")));
				hystrixCommandModel.setBadRequest(Utils.getDoubleValueFromObject(jsonObject.get("rollingCountBadRequests")));
				hystrixCommandModel.setTimeOutRequest(Utils.getDoubleValueFromObject(jsonObject.get("rollingCountTimeout")));
				hystrixCommandModel.setThreadPoolRejectedRequest(Utils.getDoubleValueFromObject(jsonObject.get("rollingCountThreadPoolRejected")));
				hystrixCommandModel.setCountFailure(Utils.getDoubleValueFromObject(jsonObject.get("rollingCountFailure")));
				hystrixCommandModel.setRequestCount(Utils.getDoubleValueFromObject(jsonObject.get("requestCount")));
				hystrixCommandModel.setMean(Utils.getDoubleValueFromObject(jsonObject.get("latencyExecute_mean")));
				
				// json-simple returns a nested object as a JSONObject; the loop reads only the
				// keys '90', '99' and '99.5', parsing their text with Double.parseDouble, and a
				// percentile absent from the event never has its setter called.
				JSONObject latencyTotalJSONObject = (JSONObject) jsonObject.get("latencyTotal");

				Set<String> keySet = latencyTotalJSONObject.keySet();

				for (String key : keySet)
				{
					if (key.equals("90"))
					{
						hystrixCommandModel.setPercentile_90th(Double.parseDouble(latencyTotalJSONObject.get(key).toString()));
					}
					else if (key.equals("99"))
					{
						hystrixCommandModel.setPercentile_99th(Double.parseDouble(latencyTotalJSONObject.get(key).toString()));
					} 
					else if (key.equals("99.5"))
					{
						hystrixCommandModel.setPercentile_99_5th(Double.parseDouble(latencyTotalJSONObject.get(key).toString()));
					}
				}
				
				hystrixCommandModel.setCircuitBreakStatus(jsonObject.get("isCircuitBreakerOpen").toString());
				hystrixCommandModel.setThreadPool(jsonObject.get("threadPool").toString());
				
				cmonLog.debugLog(className, "getAndSetData", "", "", "Command = " + name + ", Data Model = " + hystrixCommandModel);
				
				commandDataMap.put(name, hystrixCommandModel);
			} 
			else if ("HystrixThreadPool".equals(type))// get pool wise mettrics under command(method name) under instances i.e. java application
			{
				HystrixThreadPoolModel hystrixThreadPoolDataModel = new HystrixThreadPoolModel();
				
				String name = jsonObject.get("name").toString();// pool Name
				hystrixThreadPoolDataModel.setPoolName(name);
				
				hystrixThreadPoolDataModel.setCurrentActiveCount(Utils.getDoubleValueFromObject(jsonObject.get("currentActiveCount")));
				hystrixThreadPoolDataModel.setCurrentCompletedTaskCount(Utils.getDoubleValueFromObject(jsonObject.get("currentCompletedTaskCount")));
				hystrixThreadPoolDataModel.setCurrentCorePoolSize(Utils.getDoubleValueFromObject(jsonObject.get("currentCorePoolSize")));
				hystrixThreadPoolDataModel.setCurrentLargestPoolSize(Utils.getDoubleValueFromObject(jsonObject.get("currentLargestPoolSize")));
				hystrixThreadPoolDataModel.setCurrentMaximumPoolSize(Utils.getDoubleValueFromObject(jsonObject.get("currentMaximumPoolSize")));
				hystrixThreadPoolDataModel.setCurrentPoolSize(Utils.getDoubleValueFromObject(jsonObject.get("currentPoolSize")));
				hystrixThreadPoolDataModel.setCurrentQueueSize(Utils.getDoubleValueFromObject(jsonObject.get("currentQueueSize")));
				hystrixThreadPoolDataModel.setCurrentTaskCount(Utils.getDoubleValueFromObject(jsonObject.get("currentTaskCount")));
				hystrixThreadPoolDataModel.setRollingCountThreadsExecuted(Utils.getDoubleValueFromObject(jsonObject.get("rollingCountThreadsExecuted")));
				hystrixThreadPoolDataModel.setRollingMaxActiveThreads(Utils.getDoubleValueFromObject(jsonObject.get("rollingMaxActiveThreads")));
				
				hystrixThreadPoolDataModel.setRollingCountCommandRejections(Utils.getDoubleValueFromObject(jsonObject.get("rollingCountCommandRejections")));
				hystrixThreadPoolDataModel.setPropertyValue_queueSizeRejectionThreshold(Utils.getDoubleValueFromObject(jsonObject.get("propertyValue_queueSizeRejectionThreshold")));
				hystrixThreadPoolDataModel.setPropertyValue_metricsRollingStatisticalWindowInMilliseconds(Utils.getDoubleValueFromObject(jsonObject.get("propertyValue_metricsRollingStatisticalWindowInMilliseconds")));
				hystrixThreadPoolDataModel.setReportingHosts(Utils.getDoubleValueFromObject(jsonObject.get("reportingHosts")));
				
				threadPoolMap.put(name, hystrixThreadPoolDataModel);
				
				cmonLog.debugLog(className, "getAndSetData", "", "", "Thread Pool Name = " + name + ", Data Model = " + hystrixThreadPoolDataModel); 
			}
			else
				return true;
		}
		catch (Exception e) 
		{
			cmonLog.debugLog(className, "getAndSetThreadPoolStats", "", "", "Exception is coming to getAndSet Thread pool data " + e.getMessage());
			cmonLog.stackTraceLog(className, "getAndSetThreadPoolStats", "", "", "Exception is coming to getAndSet Thread pool data - ", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns whatever json-simple parses, which may be a JSONArray or a plain value rather than a
	 * JSONObject; only a ParseException is turned into null.
	 */
	private Object strToJsonObj(String str)
	{
		cmonLog.debugLog(className, "strToJsonObj", "", "", "Method called.");

		Object javaObj = null;
		JSONParser parser = new JSONParser();
		
		try 
		{
			javaObj = parser.parse(str);
			cmonLog.debugLog(className, "strToJsonObj", "", "", "Returning javaObject.");
		}
		catch (ParseException e)
		{
			cmonLog.errorLog(className, "strToJsonObj", "", "", "Exception in parsing Response. " + str);
			cmonLog.stackTraceLog(className, "strToJsonObj", "", "", "Exception in parsing Response Str = " + str, e);
			return null;
		}

		return javaObj;
	}

	
	// Objects that are not JSONObject are ignored and count as success
	private boolean parseJSONObjectAndGetData(Object obj)
	{
		cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "Method called ");
		
		try
		{
			if(obj instanceof JSONObject)
			{
				// A false here comes from getAndSetStats catching an exception; run then logs the
				// whole object.
				if(getAndSetStats((JSONObject)obj) == false)
					return false;
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "parseJSONObjectAndGetData", "", "", "Exception in parsing Response Str = " + obj, e);
			return false;
		}

		return true;
	}	
}
