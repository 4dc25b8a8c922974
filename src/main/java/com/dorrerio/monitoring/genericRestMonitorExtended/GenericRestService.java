/*
 * Turns one configured URL entry into one or more fetch tasks, runs them in parallel and merges
 * their results by vector id. call first builds a GenericRestConfiguration through
 * getURLConfiguration, then lets the monitor object check it and fill a list of configurations,
 * and starts one GenericRestDataFetcherService per configuration on a pool of at most 10 threads.
 * The monitor object's data map is shared state: vector names already stored there are handed to
 * the new fetchers by position, and the map is cleared after a successful merge.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class GenericRestService implements Callable<HashMap<Integer, List<GenericRestModel>>>
{
  private String className = "GenericRestService";
  /**
   * Set only by the second constructor; when null, getURLConfiguration falls back to the
   * configured base URL.
   */
  private String endPoint;
  /**
   * Set only by the second constructor and passed unchanged to every fetcher.
   */
  private String token;
  /**
   * Set only by the first constructor, so it is null for services built with an end point and
   * token.
   */
  private CmonUtils cmonUtils;
  protected Vector vectorURLObj;
  protected cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj;
  protected CmonLog cmonLog;
  protected String response;

  public GenericRestService(Vector vectorURLObj,cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj, CmonLog cmonLogObj, CmonUtils cmonUtilObj)
  {
    this.vectorURLObj = vectorURLObj;
    this.cm_generic_rest_monitor_extended_obj = cm_generic_rest_monitor_extended_obj;
    this.cmonLog = cmonLogObj;
    this.cmonUtils = cmonUtilObj;
  }
  
  public GenericRestService(Vector vectorURLObj,cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj, CmonLog cmonLogObj, String endPoint, String token)
  {
    this.vectorURLObj = vectorURLObj;
    this.cm_generic_rest_monitor_extended_obj = cm_generic_rest_monitor_extended_obj;
    this.cmonLog = cmonLogObj;
    this.endPoint = endPoint;
    this.token = token;
  }
  
  /**
   * Builds the request settings for this URL entry; null means a required base URL or command is
   * missing or an exception was caught, and callers must treat it as a failure.
   */
  public GenericRestConfiguration getURLConfiguration(GlobalSettings globalSettings, String endPoint)
{
    try
    {
      cmonLog.debugLog(className, "getURLConfiguration", "", "","method called");
      GenericRestConfiguration genericRestConfig = new GenericRestConfiguration();
      String url = vectorURLObj.getURL();
      // $Command is substituted only when the URL lacks $BaseURL, because the two checks are
      // exclusive.
      if(url.indexOf("$BaseURL") != -1) // If given url contain "$BaseURL" string.
      {
         
          // An explicit end point wins over the configured base URL; an empty end point is not
          // replaced by the configured one and ends in the error below.
          String baseURL = endPoint;
          //If baseURL is null then pick base url from config 
          if( baseURL == null)
             baseURL = cm_generic_rest_monitor_extended_obj.getConfiguration().getBaseURL();
          
          if (baseURL == null || baseURL.equals("")) // If base url is neither given nor configured then log error and return null.
          {
            cmonLog.errorLog(className, "getURLConfiguration", "","" , "Base URL is not configured but required in configuration.");
            return null;
          }
          else
            url = url.replace("$BaseURL", baseURL);
      }
      else if(url.indexOf("$Command") != -1) // If url contain "$Command" string. Replace command with value present in config object.
      {
          String commandVal = cm_generic_rest_monitor_extended_obj.getConfiguration().getCommand();
          if(commandVal != null && !commandVal.equals(""))
          {
            url = url.replace("$Command", commandVal);
            // Adding command argument if present.
            if (cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument() != null && !cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument().equals(""))
              url = url + " " + cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument();
            // Command URLs return here, before credentials, decoded flag, request type, headers
            // and body are applied; for example "$Command" with command "top" and argument "-b"
            // becomes "top -b".
            genericRestConfig.setRequestUrl(url);
            return genericRestConfig;
          }
          else // command is not present in configuration but required in url.
          {
            cmonLog.errorLog(className, "getURLConfiguration", "","", "Command is not configured but required in configuration.");
            return null; // URL does not have required command.
          }
      }
      genericRestConfig.setRequestUrl(url);

      // If userName is configured in config object then userName and password are taken from there.
      if (cm_generic_rest_monitor_extended_obj.getConfiguration().getUserName() != null)
      {
        // The password is copied together with the user name and is not checked for null.
        genericRestConfig.setUserName(cm_generic_rest_monitor_extended_obj.getConfiguration().getUserName());
        genericRestConfig.setPassword(cm_generic_rest_monitor_extended_obj.getConfiguration().getPassword());
      }

      genericRestConfig.setDecodedURL(cm_generic_rest_monitor_extended_obj.getConfiguration().isDecodedURL());
      // This check is added if user does not give setting for particular URL at global configuration file.
      URLSetting urlSettings = vectorURLObj.getURLSetting();
      // Without a per-URL setting the configuration keeps only the URL, credentials and decoded
      // flag; request type, headers and body stay unset.
      if (urlSettings == null)
      {
        return genericRestConfig; // As no setting is found.
      }

      // Setting request type from configuration file.
      genericRestConfig.setUrlRequestType(urlSettings.getRequestType());
      //Setting header.
      if (cm_generic_rest_monitor_extended_obj.getConfiguration().getURLHeadersList() != null)
      {
        // Headers from the monitor configuration take precedence over both common and per-URL
        // headers.
        genericRestConfig.setURLHeadersList(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLHeadersList());
      }
      else
      {
        if(urlSettings.getUseCommonHeaders())
        {
          List<String> headersList = globalSettings.getCommonURLHeaders();
          // If local header is also present with common headers.
          if(urlSettings.getRequestHeaders() != null)
          {
            // Copied before adding local headers so the global common list is not changed for
            // other URLs; the result is the common headers followed by the local ones.
            headersList = new ArrayList<String>(headersList);
            headersList.addAll(urlSettings.getRequestHeaders());
          }
          genericRestConfig.setURLHeadersList(headersList);
        }
        else if (urlSettings.getRequestHeaders() != null)
          genericRestConfig.setURLHeadersList(urlSettings.getRequestHeaders());
      }
      //Setting request body if present.
      if(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLRequestBody() != null)
        genericRestConfig.setURLRequestBody(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLRequestBody());
      else
      {
        // Same precedence as headers: monitor-level body, then the common body when the flag is
        // set, then the per-URL body; unlike headers, common and per-URL bodies are never
        // combined.
        if (urlSettings.getUsecommonReqstBody())
        {
          genericRestConfig.setURLRequestBody(globalSettings.getCommonRequestBody());
        }
        else if (urlSettings.getRequestBody() != null)
        {
          genericRestConfig.setURLRequestBody(urlSettings.getRequestBody());
        }
      }

      cmonLog.debugLog(className, "getURLConfiguration", "","", "URL configuration object created = " + genericRestConfig);
      return genericRestConfig;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getURLConfiguration", "", "","Exception = ", e);
      return null;
    }
  }


  /**
   * Returns data merged by vector id, or null when the configuration, the URL checks or the
   * vector-name count fail, or when an exception reaches the outer catch.
   */
  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception
  {
	GenericRestConfiguration urlConfig = null;
	ExecutorService executor=null;
    try
    {
      int vectorId = vectorURLObj.getUrlId();
      
      cmonLog.debugLog(className, "call", "" , "", "Processing url with URL id = " + vectorId);
      urlConfig = getURLConfiguration(cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj(), endPoint);
      
      // If "$URL" is present in URL, replace it with endPoint
      if(!cm_generic_rest_monitor_extended_obj.checkReqURLAndReplace(urlConfig, cm_generic_rest_monitor_extended_obj, cmonLog)) {
    	  return null;
      }
      
      ArrayList<GenericRestConfiguration> urlConfigList = new ArrayList<GenericRestConfiguration>();
      
      // urlConfigList is handed over empty; each entry it holds afterwards becomes one fetcher
      // task.
      if(urlConfig == null || !cm_generic_rest_monitor_extended_obj.checkAndUpdateURL(urlConfigList, urlConfig, cm_generic_rest_monitor_extended_obj, vectorURLObj)) {
    	  return null;
      }
      
      List<String> previousVecNameList = new ArrayList<String>();
      // Names are gathered from every list in the data map; for example two ids holding 2 and 1
      // models give 3 names, which then require exactly 3 URL configurations.
      if(urlConfigList.size() >= 1 && cm_generic_rest_monitor_extended_obj.getDataMap().size() != 0)
      {
          for(int vecId : cm_generic_rest_monitor_extended_obj.getDataMap().keySet())
          {
            for(GenericRestModel model : cm_generic_rest_monitor_extended_obj.getDataMap().get(vecId))
              previousVecNameList.add(model.getVectorName());
          }
          if(previousVecNameList.size() != 0 && previousVecNameList.size() != urlConfigList.size())
          {
            cmonLog.errorLog(className, "call", "", "","Previous vector name list must match with total number of url splitted." );
            return null;
          }
      }
      List<GenericRestDataFetcherService> genericRestFetcherServiceList = new ArrayList<GenericRestDataFetcherService>();
      
      for(int apiIndex = 0; apiIndex < urlConfigList.size(); apiIndex++)
      {
        // The fetcher at apiIndex gets the name at the same position, or null when there are no
        // previous names.
        if(previousVecNameList.size() != 0 && previousVecNameList.get(apiIndex) != null)
          genericRestFetcherServiceList.add(new GenericRestDataFetcherService(apiIndex, urlConfigList.get(apiIndex), cm_generic_rest_monitor_extended_obj, cmonUtils, token, previousVecNameList.get(apiIndex), cmonLog, vectorURLObj));
        else
          genericRestFetcherServiceList.add(new GenericRestDataFetcherService(apiIndex, urlConfigList.get(apiIndex), cm_generic_rest_monitor_extended_obj, cmonUtils, token, null, cmonLog, vectorURLObj));
      }


      // Pool size is the task count capped at 10, so 25 configurations run 10 at a time; an empty
      // task list gives size 0, which newFixedThreadPool rejects with IllegalArgumentException,
      // caught below and turned into null.
      executor = Executors.newFixedThreadPool(Math.min(genericRestFetcherServiceList.size(), 10)); // Setting max pool size to 10. 
      // invokeAll blocks until every task has finished or failed, and the futures come back in
      // task order.
      List<Future<HashMap<Integer, List<GenericRestModel>>>> futures = executor.invokeAll(genericRestFetcherServiceList);
      HashMap<Integer, List<GenericRestModel>> apiData = new HashMap<Integer, List<GenericRestModel>>();
      for(int i = 0 ; i < futures.size(); i++)
      {
        Future<HashMap<Integer, List<GenericRestModel>>> futureObj = null;
        try
        {
          futureObj = futures.get(i);
          if(futureObj != null)
          {
            HashMap<Integer, List<GenericRestModel>> returnData = futureObj.get();
            if(returnData == null || returnData.size() <= 0)
              continue;
            // Results from several tasks with the same vector id are concatenated into the first
            // list stored for that id, which is modified in place.
            for(Integer index : returnData.keySet())
            {
              if(apiData.get(index) == null)
                apiData.put(index, returnData.get(index));
              else
              {
                  List<GenericRestModel> lstdataMapData = apiData.get(index);
                  lstdataMapData.addAll(futures.get(i).get().get(index));
                  apiData.put(index, lstdataMapData);
              }
            }
          }
        }
        catch (Exception e)
        {
          // A failed task is logged and skipped, so the other tasks still contribute their data.
          cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "","Exception occured while returning result = ", e);
          futureObj.cancel(false);
        }
      }
      // Cleared only on this successful path; the early returns and exceptions leave the previous
      // names in place for the next call.
      cm_generic_rest_monitor_extended_obj.getDataMap().clear();
      return apiData;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occur. Exception = ", e);
    }
    finally
    {
      if(executor != null)
      {
        cmonLog.debugLog(className, "call", "", "", "Going to close executor service.");
        // Runs on every path once the pool exists; by now invokeAll has already waited for all
        // tasks.
        executor.shutdown();
      }
    }
    return null;
  }

  @Override
  public String toString()
  {
    return "GenericRestService [className=" + className + ", URL id = " + vectorURLObj.getUrlId();
  }
}
