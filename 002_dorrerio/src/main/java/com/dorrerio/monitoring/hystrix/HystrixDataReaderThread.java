/*
 * Reads a text stream of Hystrix metric events on its own thread and turns each event into a model
 * stored in one of two maps handed in by its creator. run reads lines until the stream ends and
 * passes every line starting with "data: " through getResponseString, which cuts out the
 * brace-enclosed JSON, then strToJsonObj, which parses it with json-simple, then
 * parseJSONObjectAndGetData, which hands JSON objects to getAndSetStats. getAndSetStats builds a
 * HystrixCommandModel or HystrixThreadPoolModel and puts it under the event's name, so each map
 * keeps the latest event per name. A bad line is logged and skipped, but an exception escaping the
 * read loop ends the thread's work.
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

/**
 * Runs once over the given stream; since both maps are ConcurrentHashMaps supplied by the caller,
 * code holding the same maps sees each put as soon as it is made.
 */
public class HystrixDataReaderThread extends Thread {
  /**
   * run wraps this stream in a reader and closes that reader in finally, which also closes this
   * stream.
   */
  private InputStream is = null;
  private CmonLog cmonLog = null;
  /**
   * Pool name to HystrixThreadPoolModel, written for every HystrixThreadPool event whatever
   * statsType is.
   */
  private ConcurrentHashMap<String, Model> threadPoolMap = null;
  /**
   * Command name to HystrixCommandModel, written only when statsType selects command stats.
   */
  private ConcurrentHashMap<String, Model> commandDataMap = null;
  private final String className = "HystrixDataReaderThread";
  /**
   * Compared case-insensitively with cm_hystrix_stats.COMMAND_STATS; it gates only command events,
   * never thread pool events.
   */
  private String statsType = null;  
  
  public HystrixDataReaderThread(InputStream is, CmonLog cmonLog, ConcurrentHashMap<String, Model> threadPoolMap, ConcurrentHashMap<String, Model> commandDataMap, String statsType) {
    this.is = is;
    this.cmonLog = cmonLog;
    this.threadPoolMap = threadPoolMap;
    this.commandDataMap = commandDataMap;
    this.statsType = statsType;
  }

  @Override
  public void run()
  {
    BufferedReader reader = null;
    try {
        // No charset is given, so bytes are decoded with the platform default.
        reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        Object jsonObj = null;
        String str = null;
        
        // A read error throws out of this loop into the catch below, which ends reading for good
        // rather than skipping a line.
        while ((line = reader.readLine()) != null) 
        {
          // Every other line, blank lines included, is skipped without logging.
          if(line.startsWith("data: "))
          {
            str = getResponseString(line);
            
            if(str == null)
            {
              cmonLog.errorLog(className, "setHystrixThreadPoolData", "", "", "Error in parsing the response - " + line);              
              // A malformed event is only logged, so later events on the stream are still read.
              continue;
            }
            jsonObj = strToJsonObj(str);  
            if(jsonObj == null)
            {
              cmonLog.errorLog(className, "setHystrixThreadPoolData", "", "", "Error in converting response into Json Object." + str);
            }
            else if (!parseJSONObjectAndGetData(jsonObj)) { //Parsing Data and set into Model Class Object         
              cmonLog.errorLog(className, "setHystrixThreadPoolData", "", "", "Error in parsing the response and set into model- " + jsonObj.toString());
            }
          }
        }
        
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "setHystrixThreadPoolData", "", "", "Data Reading has completed from given url.");
      } 
      catch (Exception e) {
        cmonLog.stackTraceLog(className, "setHystrixThreadPoolData", "", "", "Exception in set Hystrix pool data", e);
      } 
      finally {
        try {
            // Closing the BufferedReader closes the wrapped InputStreamReader and the stream in
            // turn.
            reader.close();
        } catch (IOException e) {
          cmonLog.stackTraceLog(className, "setHystrixThreadPoolData", "", "", "Exception in closing Input Stream.", e);
        }        
    }
    
  }
  
  /**
   * Takes everything from the first '{' to the end of the line and requires the last character to
   * be '}'. For "data: {"a":1}" firstOcr is 6 and the result is {"a":1}; a line with no '{', or
   * with a trailing space after the brace, gives null, which run logs and skips.
   */
  private String getResponseString(String str)
  {
    String returnStr = null;
    try
    {
      if(cmonLog.debugLevel > 2)    
        cmonLog.debugLog(className, "getResponseString", "", "", "String objects before as - " + str);
      
      //data: {"type":"HystrixThreadPool","name":"Call","currentActiveCount":0,"currentCompletedTaskCount":4,"currentCorePoolSize":10,"currentLargestPoolSize":2,"currentMaximumPoolSize":10,"currentPoolSize":2,"currentQueueSize":0,"currentTaskCount":4,"rollingCountThreadsExecuted":2,"rollingMaxActiveThreads":1,"rollingCountCommandRejections":0,"propertyValue_queueSizeRejectionThreshold":5,"propertyValue_metricsRollingStatisticalWindowInMilliseconds":10000,"reportingHosts":1}
      String firstSubstring = "{";
      String lastSubstring = "}";
      int totalStrLength = str.length();
           
      int firstOcr = str.indexOf(firstSubstring); 
      // The closing brace must be the very last character; there is no search backwards for the
      // last '}'.
      int lastOcr = totalStrLength-1;
     
      if(firstOcr == -1 || str.charAt(lastOcr) != lastSubstring.charAt(0))
      	return returnStr;
      
      // The end index of substring is exclusive, so lastOcr + 1 keeps the closing brace.
      returnStr  = str.substring(firstOcr, lastOcr + 1);
      
      if(cmonLog.debugLevel > 3)    
        cmonLog.debugLog(className, "getResponseString", "", "", "String objects after as - " + returnStr);      
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "JSONToJava", "", "", "Exception in parsing Response Str = " + str, e);
    }
    
    // An exception caught above also yields null, the same signal as a missing brace.
    return returnStr;
  }

  /**
   * Dispatches on the event's "type". HystrixCommand events are stored only when statsType matches
   * COMMAND_STATS, HystrixThreadPool events always, and any other type is ignored but still
   * returns true. False comes only from an exception, for example a missing "type" or "name" key
   * whose null value makes toString throw; since each put follows all the reads, nothing is stored
   * for that event.
   */
  private boolean getAndSetStats(JSONObject jsonObj)
	{
		if(cmonLog.debugLevel > 3)
			cmonLog.debugLog(className, "getAndSetStats", "", "", "Method called, Stats Type = " + statsType);
    try
    { 
    	 String type =   jsonObj.get("type").toString();
    	 
    	 if("HystrixCommand".equals(type) && statsType.equalsIgnoreCase(cm_hystrix_stats.COMMAND_STATS))
    	 {
    		 // A new model per event, so the put below replaces any earlier entry for this command
    		 // name instead of updating it.
    		 HystrixCommandModel model = new HystrixCommandModel();
    		 String name = jsonObj.get("name").toString();
    		 
    		 model.setSucessRequest(Utils.getDoubleValueFromObject(jsonObj.get("rollingCountSuccess")));
    		 model.setSort_CircuitRequest(Utils.getDoubleValueFromObject(jsonObj.get("rollingCountShortCircuited")));
    		 model.setBadRequest(Utils.getDoubleValueFromObject(jsonObj.get("rollingCountBadRequests")));
    		 model.setTimeOutRequest(Utils.getDoubleValueFromObject(jsonObj.get("rollingCountTimeout")));
    		 model.setThreadPoolRejectedRequest(Utils.getDoubleValueFromObject(jsonObj.get("rollingCountThreadPoolRejected")));
    		 model.setCountFailure(Utils.getDoubleValueFromObject(jsonObj.get("rollingCountFailure"))); 
         model.setRequestCount(Utils.getDoubleValueFromObject(jsonObj.get("requestCount")));         
         model.setMean(Utils.getDoubleValueFromObject(jsonObj.get("latencyExecute_mean")));
         
         // A nested object keyed by percentile strings; if it is missing, keySet throws and the
         // whole command event is dropped.
         JSONObject percentage = (JSONObject)jsonObj.get("latencyTotal");

      	 Set<String> keySet = percentage.keySet();

      	 // Only the exact keys "90", "99" and "99.5" are copied and other percentiles stay 0; a
      	 // value 12 becomes 12.0 through toString and parseDouble.
      	 for(String key : keySet)
      	 {
    			if (key.equals("90")) 
    				model.setPercentile_90th(Double.parseDouble(percentage.get(key).toString()));
    			else if(key.equals("99"))
    				model.setPercentile_99th(Double.parseDouble(percentage.get(key).toString()));
    			else if(key.equals("99.5"))
    				model.setPercentile_99_5th(Double.parseDouble(percentage.get(key).toString()));
      	 }

    		 // Stored as text; HystrixCommandModel maps it to 1 only for the exact string "true".
    		 model.setCircuitBreakStatus(jsonObj.get("isCircuitBreakerOpen").toString());
    		 model.setThreadPool(jsonObj.get("threadPool").toString());
    		 
         if(cmonLog.debugLevel > 3)
   				cmonLog.debugLog(className, "getAndSetData", "", "", "Command = " + name + ", Data Model = " + model); 
         
    		 // The command name lives only in the map key, while the thread pool model also stores
    		 // its name through setPoolName.
    		 commandDataMap.put(name, model);
    	 }
    	 else if("HystrixThreadPool".equals(type))
    	 {
  			HystrixThreadPoolModel model = new HystrixThreadPoolModel();
  			String name = jsonObj.get("name").toString();
  			model.setPoolName(name);

  			model.setCurrentActiveCount(Utils.getDoubleValueFromObject(jsonObj.get("currentActiveCount")));
  			model.setCurrentCompletedTaskCount(Utils.getDoubleValueFromObject(jsonObj.get("currentCompletedTaskCount")));
  			model.setCurrentCorePoolSize(Utils.getDoubleValueFromObject(jsonObj.get("currentCorePoolSize"))); 
  			model.setCurrentLargestPoolSize(Utils.getDoubleValueFromObject(jsonObj.get("currentLargestPoolSize"))); 
  			model.setCurrentMaximumPoolSize(Utils.getDoubleValueFromObject(jsonObj.get("currentMaximumPoolSize"))); 
  			model.setCurrentPoolSize(Utils.getDoubleValueFromObject(jsonObj.get("currentPoolSize"))); 
  			model.setCurrentQueueSize(Utils.getDoubleValueFromObject(jsonObj.get("currentQueueSize"))); 
  			model.setCurrentTaskCount(Utils.getDoubleValueFromObject(jsonObj.get("currentTaskCount"))); 
  			model.setRollingCountThreadsExecuted(Utils.getDoubleValueFromObject(jsonObj.get("rollingCountThreadsExecuted"))); 
  			model.setRollingMaxActiveThreads(Utils.getDoubleValueFromObject(jsonObj.get("rollingMaxActiveThreads"))); 
  			model.setRollingCountCommandRejections(Utils.getDoubleValueFromObject(jsonObj.get("rollingCountCommandRejections"))); 
  			model.setPropertyValue_queueSizeRejectionThreshold(Utils.getDoubleValueFromObject(jsonObj.get("propertyValue_queueSizeRejectionThreshold"))); 
  			model.setPropertyValue_metricsRollingStatisticalWindowInMilliseconds(Utils.getDoubleValueFromObject(jsonObj.get("propertyValue_metricsRollingStatisticalWindowInMilliseconds"))); 
  			model.setReportingHosts(Utils.getDoubleValueFromObject(jsonObj.get("reportingHosts"))); 

  			// Keyed by pool name, so a later event for the same pool replaces this model.
  			threadPoolMap.put(name, model);

  			if(cmonLog.debugLevel > 3)
  				cmonLog.debugLog(className, "getAndSetData", "", "", "Thread Pool Name = " + name + ", Data Model = " + model);
    	 }

      return true;
    }
    catch (Exception e) {
      // The message goes to the debug log only at INFO level or above, while the stack trace is
      // logged at every level.
      if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetThreadPoolStats", "", "", "Exception is coming to getAndSet Thread pool data " + e.getMessage());
        cmonLog.stackTraceLog(className, "getAndSetThreadPoolStats", "", "", "Exception is coming to getAndSet Thread pool data - ", e);
      return false;
    }
	}
  
  /**
   * Returns whatever json-simple parses, which may be a JSONObject, a JSONArray or a scalar. Only
   * ParseException is caught, giving null so run logs the line and moves on.
   */
  private Object strToJsonObj(String str)
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "strToJsonObj", "", "", "Method called.");
    
    Object javaObject = null;
    JSONParser parser = new JSONParser();
    
    try {       
        javaObject =  parser.parse(str);
        
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "strToJsonObj", "", "", "Returning javaObject.");
        
        return javaObject;
    } 
    catch (ParseException e) {
      cmonLog.errorLog(className, "strToJsonObj", "", "", "Exception in parsing Response. " + str);    
      cmonLog.stackTraceLog(className, "strToJsonObj", "", "", "Exception in parsing Response Str = " + str, e);
    }
    
    return null;
  }
  
  /**
   * A value that is not a JSON object, such as an array, returns true, so run logs nothing for it;
   * false means the event could not be stored and run logs it.
   */
  private boolean parseJSONObjectAndGetData(Object jsonObj)
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "Method called ");
    
    try
    {      
      if(!(jsonObj instanceof JSONObject))
      {
        return true;
      }

      if(!getAndSetStats(((JSONObject)jsonObj)))
      {
        return false;
      }
      
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseJSONObjectAndGetData", "", "", "Exception in parsing Response Str = " + jsonObj, e);
    }
    
    return false;
  }

}
