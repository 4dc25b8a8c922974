/*
 * Polls an alert REST endpoint once per interval and turns each JSON reply into per-vector alert
 * counts written to the client stream. A constructor sets up logging and the source identity,
 * `parseOption` reads the command-line options, and `runOnce` then loops until the test ends. Each
 * pass builds the query URL, fetches and checks the reply, and calls `getAndSetData`; that uses
 * the recursive `parseJson` to fill `alertPropMap`, then converts it into `AlertDataMap`, which
 * `printData` sends. `AlertDataMap` and `vecSeqIDMap` last across samples, so a vector once seen
 * keeps its ID and is reported as zero when later replies omit it. `parseOption` must succeed
 * before `runOnce`, because it sets `intervalMin`, the divisor used for the per-minute rates.
 */
package com.dorrerio.monitoring.alert;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_alert_rest_stats extends cm_http_monitor_ex implements Monitor
{
  /**
   * Base URL from -U; `getAlertRequestURL` appends the query string to it on every pass.
   */
  private String alertURL = "";
  /**
   * Rebuilt by `getAlertRequestURL` at the start of each loop pass and read by `runOnce` right
   * after.
   */
  private String completeAlertURL = "";
  /**
   * Sent as the `level` query parameter; it stays 1 unless -l is given.
   */
  private int level = 1;
  /**
   * Keyed by the vector path plus the separator and one of Critical, Major, Minor or Overall.
   * Entries are replaced but never removed, so every key seen once is sent in each later sample.
   */
  private HashMap<String, AlertRestDataModel> AlertDataMap = new HashMap<String, AlertRestDataModel>();
  /**
   * Filled by `parseJson` with one entry per JSON node that carries data, keyed by its full path.
   * It is cleared after each successful conversion into `AlertDataMap`.
   */
  private HashMap<String, AlertProperty> alertPropMap = new HashMap<String, AlertProperty>();
  /**
   * Maps an unprefixed vector key to the numeric ID given to it the first time `printData` sends
   * it.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Next ID to hand out; it starts at 0 and only grows.
   */
  private int vecSeqId;
  /**
   * Extra look-back in milliseconds (-t seconds times 1000), subtracted from the window start.
   */
  private long timeDelay;
  private boolean isFirstTime = true;
  private boolean isFirstTimeConnected = true;
  private AlertProperty alertProperty = null; //Object AlertProperty for storing values
  private boolean isCategory = false; //Flag to check for category information
  private boolean isRule = false; //Flag to check for rule information
  /**
   * Added to the URL only when `isCategory` or `isRule` has been set by -c or -k.
   */
  private int category, rule;
  /**
   * Interval in minutes, set at the end of `parseOption` and used as the divisor for `countMin`.
   */
  private double intervalMin;
  /**
   * `EXIT` is passed to `closeMonitor` by `usage`, and `TRUE` is passed to
   * `checkAndUpdateRetryCount` in `runOnce`.
   */
  private final static byte EXIT = 0;
  private final static byte FALSE = 2;
  private final static byte TRUE = 1;
  /**
   * Scratch reference reused by `getAndSetData` for each model it creates before storing it in
   * `AlertDataMap`.
   */
  private AlertRestDataModel alertRestDataModel = null;
  /**
   * `sourceIP` and `seqNum` form the `source` parameter as IP_seq. With the no-argument
   * constructor they keep their defaults, which gives "_0".
   */
  private String sourceIP = "";
  private int seqNum;
  /**
   * Obtained at the start of `parseOption`; it collects the credentials, proxy settings and
   * encryption flag from the options.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Standalone form used by `main`. No parameters object is passed to `configureLogsAndParam`, so
   * the options must come from `parseOption(args)`.
   */
  public cm_alert_rest_stats()
  {
    className = "cm_alert_rest_stats";
    debugLogfileName = "cm_alert_rest_stats_debug";
    errorLogfileName = "cm_alert_rest_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
    
  /**
   * Inbound 
   */
  public cm_alert_rest_stats(Server server)
  {
    className = "cm_alert_rest_stats";
    debugLogfileName = "cm_alert_rest_stats_debug";
    errorLogfileName = "cm_alert_rest_stats_error";
    this.server = server;
    newMonParam = server.monParameters;

    configureLogsAndParam(server.monParameters);
    sourceIP = server.monParameters.getCavMonServerName();
    seqNum = server.monParameters.getSeqNum();
    setLogger(cmonLog);
    
    outToClient = server.outTOClient;
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }

  /**
   * Outbound
   */
  public cm_alert_rest_stats(MonitorExecutor executor)
  {
    className = "cm_alert_rest_stats";
    debugLogfileName = "cm_alert_rest_stats_debug";
    errorLogfileName = "cm_alert_rest_stats_error";
    this.executor = executor;
    newMonParam = executor.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());
    sourceIP = executor.getMonParameters().getCavMonServerName();
    seqNum = executor.getMonParameters().getSeqNum();
    setLogger(cmonLog);
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }  
  
  /**
   * Splits the stored argument string and enters the polling loop only if parsing succeeds.
   * Because `runOnce` loops until the test is over, this call blocks for the monitor's lifetime.
   */
  @Override
  public void startMonitor()
  {
  	try 
  	{
  		if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)) == true)
  			runOnce();
  	} 
  	catch (Exception e) 
  	{
  		cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);
  	}
  }
  
  /**
   * Reports a critical event and closes the monitor. Callers in `parseOption` still return false
   * afterwards.
   */
  @Override
  public void usage(String msg)
  {
    logEvent("Critical", "Error:" + msg);
    closeMonitor (EXIT);
  }
  
  /**
   * Builds a query window from (now minus interval minus timeDelay) to now, in epoch milliseconds.
   * For example, interval 60000, -t 5 and now = 1,000,000 give startTimeLong = 935000 and
   * endTimeLong = 1000000. The four branches differ only in whether `category` and `onRule` are
   * included, and no value is URL-encoded.
   */
  private void getAlertRequestURL()
  {
    if (cmonLog.debugLevel > 2)
    	cmonLog.debugLog(className, "getAlertRequestURL", "", "", "Method called.");
    try 
    {
      long timeStamp = System.currentTimeMillis();

      if(isCategory && isRule)
      {
        completeAlertURL = alertURL + "?trNumber=" + strTestRun + "&startTimeLong=" + (timeStamp - interval - timeDelay) + "&endTimeLong=" + timeStamp + "&level=" + level + "&category=" + category + "&onRule=" + rule + "&source=" + sourceIP + "_" + seqNum;
      }
      else if(isCategory) 
      {
        completeAlertURL = alertURL + "?trNumber=" + strTestRun + "&startTimeLong=" + (timeStamp - interval - timeDelay) + "&endTimeLong=" + timeStamp + "&level=" + level + "&category=" + category + "&source=" + sourceIP + "_" + seqNum;
      }
			else if(isRule) 
      {
        completeAlertURL = alertURL + "?trNumber=" + strTestRun + "&startTimeLong=" + (timeStamp - interval - timeDelay) + "&endTimeLong=" + timeStamp + "&level=" + level + "&onRule=" + rule + "&source=" + sourceIP + "_" + seqNum;
      }
      else
      {
        completeAlertURL = alertURL + "?trNumber=" + strTestRun + "&startTimeLong=" + (timeStamp - interval - timeDelay) + "&endTimeLong=" + timeStamp + "&level=" + level + "&source=" + sourceIP + "_" + seqNum;
      }

      if(cmonLog.debugLevel > 3)
        cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Complete Alert URL = " + completeAlertURL);
    } 
    catch (Exception e)
    {
    	if(cmonLog.debugLevel > 3) 
      	cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Unknown Request = " + completeAlertURL);
      cmonLog.stackTraceLog(className, "getMetricRequestURL", "", "", "Exception - ", e);
    }
  }
  
  /**
   * This method is used to check for error message from the response received for the first time
   *
   * @param jsonObject
   * @return boolean flag value
   */
  private boolean checkJsonDataFirstTime(JSONObject jsonObject)
  {
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "checkJsonDataFirstTime", "", "", "Method called");
    try
    {
      if(jsonObject == null)  //Null reponse received
        return false;
      
      String strAlertResp;
      strAlertResp = jsonObject.get("message").toString();

      if (cmonLog.debugLevel > 3)
        cmonLog.debugLog(className, "checkJsonDataFirstTime", "", "", "Alert response message = " + strAlertResp);

      //Server reported an error, log it and retry
      if (strAlertResp.contains("ERROR"))
      {
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "checkJsonDataFirstTime", "", "", "Error = " + strAlertResp + ", then monitor will retry");
        cmonLog.errorLog(className, "checkJsonDataFirstTime", "", "", "Error = " + strAlertResp + ", then monitor will retry");
        return false;
      }
      
      JSONArray alertObj = (JSONArray) jsonObject.get("monData");

      //If Json data array is empty at first time then we will skip this sample
      if (!alertObj.isEmpty() || !AlertDataMap.isEmpty())
        return true;
      else
      {
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "checkJsonDataFirstTime", "", "", "Json data array is empty at first time so we are skipping this sample");
        cmonLog.errorLog(className, "checkJsonDataFirstTime", "", "", "Json data array is empty at first time so we are skipping this sample");
        return false;
      }
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "checkJsonDataFirstTime", "", "", "Caught exception while processing JSON data " + e.getMessage());
      return false;
    }
  } 
  
  /**
   * Recursively walks a JSON node and its children, building vector names
   * and storing the critical, major and minor counts in alertPropMap.
   *
   * @param jsonObject
   * @param alertProperty
   * @return false if parsing failed
   */
  private boolean parseJson(JSONObject jsonObject, AlertProperty alertProperty)
  {
  	if (cmonLog.debugLevel > 2)
  		cmonLog.debugLog(className, "parseJson", "", "", "Json object = " + jsonObject + ", Alert property = " + alertProperty.toString());
  	try 
  	{
  		String vecName = jsonObject.get("name").toString();
  		
  		if (cmonLog.debugLevel > 3)
  			cmonLog.debugLog(className, "parseJson", "", "", "Name = " + vecName);
  		
  		if (alertProperty.getVectorName() != null)
  			alertProperty.setVectorName(alertProperty.getVectorName() + strVectorSeparator + vecName);
  		else
  			alertProperty.setVectorName(vecName);
  		
  		if (jsonObject.get("data") != null)
  		{
  			JSONObject jsonData = (JSONObject)jsonObject.get("data");
  			// Each of critical, major and minor must be present and parse as a number, or the
  			// whole call fails.
  			double critical = Double.parseDouble(jsonData.get("critical").toString());
  			double major = Double.parseDouble(jsonData.get("major").toString());
  			double minor = Double.parseDouble(jsonData.get("minor").toString());
  			
  			if (cmonLog.debugLevel > 3)
  				cmonLog.debugLog(className, "parseJson", "", "", "vector = " + alertProperty.getVectorName() + ", critical = " + critical + ", major = " + major + ", minor = " + minor);
  			
  			alertProperty.setCritical(critical);
  			alertProperty.setMajor(major);
  			alertProperty.setMinor(minor);
  			
  			alertPropMap.put(alertProperty.getVectorName(), alertProperty);
  		}
  			
  		if (jsonObject.get("child") != null) //Checking for children data.
  		{
  			//Recursive calls.
  			String parentVecName = alertProperty.getVectorName();
  			
  			if (cmonLog.debugLevel > 3)
  			  cmonLog.debugLog(className, "parseJson", "", "", "Parent Vector name = " + parentVecName);
  			
  			JSONArray jsonarrayChild = (JSONArray)jsonObject.get("child"); //Fetching chile data to traverse further.
  			
  			if (cmonLog.debugLevel > 3)
  				cmonLog.debugLog(className, "parseJson", "", "", "child array = " + jsonarrayChild.toString());

        // The node's own property may be stored in alertPropMap: the first child starts from a fresh one as well.
        alertProperty = new AlertProperty();
        alertProperty.setVectorName(parentVecName);
        Iterator<JSONObject> it = jsonarrayChild.iterator();//Traversing json array
        while (it.hasNext())
        {
          JSONObject jsonObj = it.next();

          //We are passing jsonObject to fetch data from jsonArray
          parseJson(jsonObj, alertProperty);

          if (jsonObject.get("child") != null)
          {
            //now for next data set for same parent if present
            if (cmonLog.debugLevel > 3)
              cmonLog.debugLog(className, "parseJson", "", "", "Setting parent vector name = " + parentVecName + " to new alert property object");

            // Each sibling gets a fresh property holding only the parent path, so one child's name
            // and counts do not carry into the next.
            alertProperty = new AlertProperty();
            alertProperty.setVectorName(parentVecName);
          }
          else
          {
            if (cmonLog.debugLevel > 3)
              cmonLog.debugLog(className, "parseJson", "", "", "Initialize new alert property object");

            alertProperty = new AlertProperty();
          }
        }
  		}
  		return true;
  	} 
  	catch (Exception e) 
  	{
  		cmonLog.stackTraceLog(className, "parseJson", "", "", "Exception = ", e);
  		return false;
  	}
  }
  
  /**
   * This method is used to get Json data and set into Map
   * @param jsonObject
   */
  private boolean getAndSetData(JSONObject jsonObject)
  {
    try
    {
    	JSONArray monDataArr = (JSONArray)jsonObject.get("monData");
    	
    	if (!monDataArr.isEmpty())
    	{
    		JSONObject jObjMonData;
    		
    		for (int i = 0; i < monDataArr.size(); i++) 
    		{
    			jObjMonData = (JSONObject)monDataArr.get(i);
    			
    			//Parsing Json data to get vector name and respective values.
    			alertProperty = new AlertProperty();
            
    			if (!parseJson(jObjMonData, alertProperty))
    			{
    				cmonLog.errorLog(className, "getAndSetData", "", "", "Error in parsing json = " + monDataArr.toString());
    				return false;
    			}
    		}

        //Set current sample.
        HashMap<String, String> processedVectorMap = new HashMap<String, String>(); //created for just to know if vector is present in current sample or not then we will set its count to zero
        String vector, countKey, mapKey;
        double count;
        
        for (String key : alertPropMap.keySet())
    		{
    			AlertProperty property = alertPropMap.get(key); //take obj to get info of critical, major, minor and overall
    			// Whitespace in the path becomes underscores, so "a b" and "a_b" end up as the
    			// same key.
    			vector = key.replaceAll("\\s", "_"); //replacing spaces with '_'
    			
    			count = property.getCritical();
    			countKey = vector + strVectorSeparator + "Critical";

          alertRestDataModel = new AlertRestDataModel();
          alertRestDataModel.setCount(count);
          // Per-minute rate: with a 5-minute interval (`intervalMin` 5.0), a count of 10 gives
          // 2.0. A zero interval gives Infinity or NaN here rather than an exception.
          alertRestDataModel.setCountMin(count/intervalMin);
          AlertDataMap.put(countKey, alertRestDataModel);
          
          processedVectorMap.put(countKey, "");

    			count = property.getMajor();
    			countKey = vector + strVectorSeparator + "Major";

          alertRestDataModel = new AlertRestDataModel();
          alertRestDataModel.setCount(count);
          alertRestDataModel.setCountMin(count/intervalMin);
          AlertDataMap.put(countKey, alertRestDataModel);
          processedVectorMap.put(countKey, "");

    			count = property.getMinor();
    			countKey = vector + strVectorSeparator + "Minor"; 

          alertRestDataModel = new AlertRestDataModel();
          alertRestDataModel.setCount(count);
          alertRestDataModel.setCountMin(count/intervalMin);
          AlertDataMap.put(countKey, alertRestDataModel);
          processedVectorMap.put(countKey, "");

    			// Overall is the sum of the three levels; for example 10 + 4 + 1 = 15, which is
    			// 3.0 per minute over 5 minutes.
    			count = property.getCritical()+property.getMajor()+property.getMinor();
    			countKey = vector + strVectorSeparator + "Overall"; 

          alertRestDataModel = new AlertRestDataModel();
          alertRestDataModel.setCount(count);
          alertRestDataModel.setCountMin(count/intervalMin);
          AlertDataMap.put(countKey, alertRestDataModel);
          processedVectorMap.put(countKey, "");
    		}
        // Cleared so that paths from this reply do not reappear in the next sample.
        alertPropMap.clear();

        //means that vector name is not present in current sample and we will set current vector value is ZERO
        for(String vecName : AlertDataMap.keySet())
        {
          if(processedVectorMap.get(vecName) == null)
          {
            if (cmonLog.debugLevel > 3)
      			  cmonLog.debugLog(className, "parseJson", "", "", "vector = " + vecName + " is not present in current sample so setting value zero");
            
            alertRestDataModel = new AlertRestDataModel();
            alertRestDataModel.setCount(0);
            alertRestDataModel.setCountMin(0);
            AlertDataMap.put(vecName, alertRestDataModel);
          }
        }

        return true;
      }
      else
      {
        //set current sample zero
        setCurrentSampleZero();
        return true;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in parsing output = " + jsonObject, e);
      logEvent("Critical", "Error processing JSON data in getAndSetData method: " + e.getMessage());
      return false;
    }
  }
  
  /**
   * Setting current sample zero as Alert json data received from rest call is empty
   */
  private void setCurrentSampleZero()
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "setCurrentSampleZero", "", "", "method called");

    //Reset every known vector to zero
    for(String vector : AlertDataMap.keySet())
    {
      if (cmonLog.debugLevel > 3)
			  cmonLog.debugLog(className, "setCurrentSampleZero", "", "", "vector = " + vector + " is not present in current sample so setting value zero");
      
      AlertRestDataModel alertDataModel = new AlertRestDataModel();
      alertDataModel.setCount(0);
      alertDataModel.setCountMin(0);
      AlertDataMap.put(vector, alertDataModel);
    }
  }
  
  /**
   * Sends the current values of all vectors; a vector's first line also
   * carries its name.
   *
   * @return false if sending failed
   */
  private boolean printData()
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "printData", "", "", "Method Called");
    
    try
    {
      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
      AlertRestDataModel alertDataModel;
      
      for (String vector : AlertDataMap.keySet())
      {
        alertDataModel = AlertDataMap.get(vector);
        String tmpVector = vector;
        
        // The prefix affects only the sent name; `vecSeqIDMap` stays keyed by the unprefixed
        // vector.
        if (vectorPrefix != null && !vectorPrefix.equals("")) 
          tmpVector = vectorPrefix + strVectorSeparator + tmpVector;
        
        try 
        {
          // On first sight a vector takes the next ID and is sent as "id:name|values". Later
          // samples send only "id|values". For example, three vectors first seen in sample one get
          // IDs 0, 1 and 2, and a vector first seen later gets 3.
          if(vecSeqIDMap.get(vector) == null)
          {
            vecSeqIDMap.put(vector, vecSeqId++);
            if (cmonLog.debugLevel > 3)
              cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm - " + vecSeqIDMap.get(vector) + ":" + tmpVector + "|" + alertDataModel.printResult().toString());
            
            sendData(vecSeqIDMap.get(vector) + ":" + tmpVector + "|" + alertDataModel.printResult().toString()); //Sending data to NetStorm
            // Skips the short form so the vector is not sent twice in this sample.
            continue;
          }

          if (cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm - " + vecSeqIDMap.get(vector) + "|" + alertDataModel.printResult().toString()); 
          sendData(vecSeqIDMap.get(vector) + "|" + alertDataModel.printResult().toString());
        } 
        catch (Exception e) 
        {
          cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", e);
          logEvent("Critical", "Failed to send data to Netstorm for vector: " + vector+ ", error: " + e.getMessage());
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "printData", "", "", "Error in sending data." + e.toString());
      return false;
    }
    finally
    {
      try
      {
        if (newMonParam != null && newMonParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }
      catch (Exception e)
      {
        cmonLog.errorLog(className, "printData", "", "", "Error in sending data Sample End." + e.toString());
      }
    }
    return true;
  }
          
  /**
   * Each pass records its start time for `sleepForInterval`, then fetches, checks, stores and
   * prints. Failing `checkJsonDataFirstTime` or `getAndSetData` leads to the normal sleep without
   * touching the retry count. Only a blank reply, or an event already present, goes through
   * `checkAndUpdateRetryCount`.
   */
  @Override
  public void runOnce() 
  {
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    
    try 
    {
      while (true && !(isTestOver()))  //Run monitor in infinite loop.
      {
        long now = System.currentTimeMillis();
        
        getAlertRequestURL();
        String strResponse = sendRequestToServer(completeAlertURL); //Sending request to server and get the response

        // `isEventPresent` is checked here too, so a non-empty reply is still treated as a failed
        // pass while an event is pending.
        if (strResponse != null && !strResponse.isEmpty() && !isEventPresent()) 
        {
          JSONObject jsonObject = getJSONObject(strResponse); //Converting response which is in string form to JsonObject

          //Check the response for an error message or empty data
          if(!checkJsonDataFirstTime(jsonObject))
          {
            sleepForInterval(now, interval);
            continue;
          }

          if (getAndSetData(jsonObject)) //Now set values into map
          {
            // A stored sample resets the retry counter. If sending fails, the monitor stops, and
            // the finally block closes it.
            currRetry = 0;
            if (!printData())
              return;
          }
        }
        else
        {
          if(!checkAndUpdateRetryCount(getEventRespMsg("Gettting Respose blank"), TRUE, now, interval))
            return;
          // Skips the trailing `sleepForInterval`; any wait on this path is left to
          // `checkAndUpdateRetryCount`.
          continue;
        }
        sleepForInterval(now, interval);
      }
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce - ", ex);
    } 
    finally
    {
      // Runs on every exit from the loop, including the early returns.
      closeMonitor();
    }
  }
  
  /**
   * Reads the options with GNU getopt; a colon after a letter in the short-option string means it
   * takes an argument, and -e takes none. Options that fail to parse fall back in different ways.
   * -C, -R, -c and -k use defaults, -r and -t keep their prior values, and -l, -D or anything else
   * that throws make the whole call fail through `usage`. It returns true only after the
   * required-option and pairing checks pass.
   */
  @Override
  public boolean parseOption(String[] strArgs)
  {      
    // Fetched first so the credential and proxy cases below have somewhere to store their values.
    genericRestConfig = getGenericRestConfiguration();
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "parseOption", "", "", "method called.");
    boolean bInterval = false, bURL = false, bUser = false, bPwd = false, bVecPrefix = false,
            bRetry = false;
    boolean bDebugLevel = false;
    boolean bProxyURL = false, bProxyUser = false, bProxyPwd = false, bCTimeout = false, bRTimeout = false;
    boolean bLevel = false, bTimeDelay = false, bCategory = false, bRule = false;
    int isEncryptPwd = 0;
    try 
    {
      LongOpt[] longopts = new LongOpt[17];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');

      longopts[3] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
      longopts[4] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[5] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[6] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[7] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');

      longopts[8] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[9] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[10] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[11] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[12] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[13] = new LongOpt("alertLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[14] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[15] = new LongOpt("alertCategory", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[16] = new LongOpt("alertRule", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      
      Getopt g = new Getopt(className, strArgs, "U:u:p:Y:N:T:C:R:r:i:X:l:t:c:k:eD:", longopts);
      // Turns off getopt's own error printing; an unknown option reaches the default branch and is
      // only logged.
      g.setOpterr(false);
      
      String Message = "";
      int retval;
      while ((retval = g.getopt()) != -1) 
      {
        switch (retval)
        {
          case 'U':
          {
            alertURL = getAndCheckOptArg(bURL, retval, g);
            bURL = true;
            break;
          }
          
          case 'u':
          {
            genericRestConfig.setUserName(getAndCheckOptArg(bUser, retval, g));
            bUser = true;
            break;
          }
          
          case 'p':
          {
            genericRestConfig.setPassword(getAndCheckOptArg(bPwd, retval, g));
            bPwd = true;
            break;
          }

          case 'Y':
          {
            String strProxy = getAndCheckOptArg(bProxyURL, retval, g);
            String[] strProxyArr = strProxy.split(":");
            
            if (strProxyArr.length < 2) 
            {
              usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
              return false;
            }
            
            genericRestConfig.setProxyHost(strProxyArr[0]);
            
            try
            {
              genericRestConfig.setProxyPort(Integer.parseInt(strProxyArr[1]));
            }
            catch (NumberFormatException ex)
            {
              usage("Port should be numeric and value should be less then 65535.");
              return false;
            }
            bProxyURL = true;
            break;
          }
          
          case 'N':
          {
            genericRestConfig.setProxyUser(getAndCheckOptArg(bProxyUser, retval, g));
            bProxyUser = true;
            break;
          }
          
          case 'T':
          {
            genericRestConfig.setProxyPassword(getAndCheckOptArg(bProxyPwd, retval, g));
            bProxyPwd = true;
            break;
          }
          
          case 'C':
          {
            try
            {
              urlTimeout = Integer.parseInt(getAndCheckOptArg(bCTimeout, retval, g));
              // Given in seconds and stored in milliseconds, so "30" becomes 30000. Zero or a
              // negative value is kept unscaled, and a parse failure falls back to 60000.
              if (urlTimeout > 0) 
                urlTimeout = urlTimeout * 1000;
            }
            catch (Exception ex)
            {
              urlTimeout = 60000; //setting default value
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing connection timeout, So setting default timeout, Exception", ex);
            }
            bCTimeout = true;
            break;
          }

          case 'R':
          {
            try
            {
              urlReadTimeout = Integer.parseInt(getAndCheckOptArg(bRTimeout, retval, g));
              // Same seconds-to-milliseconds rule; a parse failure falls back to 300000.
              if (urlReadTimeout > 0) 
              	urlReadTimeout = urlReadTimeout * 1000;
            }
            catch (Exception ex)
            {
              urlReadTimeout = 300000; //setting default value
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing Read timeout, So setting default read timeout, Exception", ex);
            }
            bRTimeout = true;
            break;
          }

          case 'r':
          {
            String strRetry = getAndCheckOptArg(bRetry, retval, g);
            try
            {
              // On a parse failure `maxRetryConnection` keeps whatever value it already had.
              maxRetryConnection = Integer.parseInt(strRetry);
            }
            catch (Exception e)
            {
              cmonLog.debugLog(className, "parseOption", "", "", "Exception in parsing retry count. so setting default retry count to 60.");
            }
            bRetry = true;
            break;
          }
          
          case 'i':
          {
            String strInterval = getAndCheckOptArg(bInterval, retval, g);
            bInterval = true;
            // The result is used as milliseconds elsewhere: it is subtracted from the current time
            // in the URL and divided by 60000 for `intervalMin`.
            interval = cmonUtils.ValidateInterval(strInterval);
            break;
          }
              
          case 'D':
          {
            // A non-numeric value throws to the outer catch, which fails the whole parse.
            cmonLog.debugLevel = (byte) Integer.parseInt(getAndCheckOptArg(bDebugLevel, retval, g));
            break;
          }
          
          case 'e':
          {
            genericRestConfig.setEncryptedPassword(true);
            // Used only in the logged summary; the encryption flag itself goes to
            // `genericRestConfig`.
            isEncryptPwd = 1;
            break;
          }
               
          case 'X':
          {
            vectorPrefix = getAndCheckOptArg(bVecPrefix, retval, g);
            
            // NOPREFIX in any letter case clears the prefix, so `printData` adds none.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            
            bVecPrefix = true;
            break;
          }
          
          case 'l':
          {
            String strLevel = getAndCheckOptArg(bLevel, retval, g);
            // No local catch here, unlike -c and -k, so a bad level fails the whole parse.
            level = Integer.parseInt(strLevel);
            bLevel = true;
            break;
          }

          case 't':
          {
            String strTimeDelay = getAndCheckOptArg(bTimeDelay, retval, g);
            try
            {
              timeDelay = Long.parseLong(strTimeDelay);
              // Seconds to milliseconds; a parse failure leaves `timeDelay` unchanged.
              timeDelay = timeDelay * 1000;
            }
            catch (Exception ex)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing time delay ", ex);
            }
            bTimeDelay = true;
            break;
          }
              
          case 'c':
          {
            try
            {
              // A bad value falls back to 3, but the category is still sent because `isCategory`
              // is set after the catch.
              category = Integer.parseInt(getAndCheckOptArg(bCategory, retval, g));
            }
            catch(Exception e)
            {
              category = 3;
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing alert category, so setting default value 3, Exception = ", e);
            }
            bCategory = true;
            isCategory = true;
            break;
          }
              
          case 'k':
          {
            try
            {
              // A bad value falls back to 1, and `isRule` is still set.
              rule = Integer.parseInt(getAndCheckOptArg(bRule, retval, g));
            }
            catch (Exception e)
            {
              rule = 1;
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing alert rule, so setting default rule 1", e);
            }
            bRule = true;
            isRule = true;
            break;
          }
              
          default:
          {
            if (cmonLog.debugLevel >= CmonLog.INFO) 
            	cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          }
        }
      }//while loop end
      
      if (cmonLog.debugLevel >= 1)
      {
        // The password itself is never logged; only "****" or null appears.
        Message += "Command Line Options: debugLevel = " + cmonLog.debugLevel + ", alertURL = " + alertURL + ", user = " + genericRestConfig.getUserName() + ", pwd = " + (genericRestConfig.getPassword() != null ? "****" : null) + ", retry = " + maxRetryConnection + ", strInterval = " + interval + ", vectorPrefix = " + vectorPrefix + ", isEncryptPwd = " + isEncryptPwd + ", connTimeout = "+urlTimeout+", readTimeout = "+urlReadTimeout+", level = "+level+", strTimeDelay = "+timeDelay+", category = "+category+", rule = "+rule;
        cmonLog.debugLog(className, "parseOption", "", "", Message);
      }

      if (!bURL) 
      {
        usage("Mandatory option [ -U/--url <Alert URL> ] is missing");
        return false;
      }

      // Username and password must be given together or not at all; the proxy pair below follows
      // the same rule.
      if ((bUser && !bPwd) || (!bUser && bPwd)) 
      {
        usage("For authentication Username and Password is required.");
        return false;
      }
      
      if ((!bProxyUser && bProxyPwd) || (bProxyUser && !bProxyPwd))
      {
        usage("-N/--proxyUser <proxy Username> and -T/--proxyPwd <Proxy Password> are required for proxy connection.");
        return false;
      }
      
      // For example, 60000 ms gives 1.0 and 30000 ms gives 0.5, so each `countMin` is then double
      // its count.
      intervalMin = (double)interval/(60*1000);
      if (cmonLog.debugLevel >= CmonLog.INFO)
      { 
        cmonLog.debugLog(className, "parseOption", "", "", "Interval in minute is = " + intervalMin);
      }
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters = ", e);
      usage("Exception in parsing monitor paramters = " + e.toString());
    }
    return false;
  }
  
  /**
   * Standalone run that writes the sample lines to standard output and polls only if the arguments
   * parse.
   */
  public static void main(String [] args)
  {
  	cm_alert_rest_stats obj = new cm_alert_rest_stats();
  	obj.isFromMain = true;
  	obj.outToClient = new DataOutputStream(System.out);
  	if (obj.parseOption(args) == true)
  		obj.runOnce();
  }
}
