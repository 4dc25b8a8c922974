/*
 * Builds the request configuration for one URL entry and collects its metrics by fanning out to
 * fetcher tasks. call() gets a GenericRestConfiguration from getURLConfiguration, passes it
 * through the monitor object's checkReqURLAndReplace and checkAndUpdateURL, the latter given an
 * empty list that then holds the per-request configurations. One GenericRestDataFetcherService per
 * list entry runs on a pool of at most ten threads, and their maps are merged by key. The
 * monitor's data map is read for vector names from earlier results and is cleared only after a
 * successful merge.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class GenericRestService implements Callable<HashMap<Integer, List<GenericRestModel>>> {
  
  private String className = "GenericRestService";
  /**
   * Supplies the URL template, the URL id and the optional URL settings used below.
   */
  protected Vector vectorURLObj;
  protected String response;
  /**
   * Shared monitor object that provides configuration, global settings, the data map and event
   * logging.
   */
  protected cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj;
  protected CmonLog cmonLog;
  /**
   * When non-null, replaces the configured base URL for $BaseURL; the token replaces $AuthToken in
   * per-URL headers and is handed to every fetcher task.
   */
  private String endPoint;
  private String token;
  /**
   * Only the first constructor sets this; with the second it stays null and null is what each
   * fetcher task receives.
   */
  private CmonUtils cmonUtils;

  public GenericRestService(Vector vectorURLObj, cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj, CmonLog cmonLog, CmonUtils cmonUtils) {
    this.vectorURLObj = vectorURLObj;
    this.cm_generic_rest_monitor_extended_obj = cm_generic_rest_monitor_extended_obj;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
  }

  public GenericRestService(Vector vectorURLObj, cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj, CmonLog cmonLog, String endPoint, String token) {
    this.vectorURLObj = vectorURLObj;
    this.cm_generic_rest_monitor_extended_obj = cm_generic_rest_monitor_extended_obj;
    this.cmonLog = cmonLog;
    this.endPoint = endPoint;
    this.token = token;
  }

  /**
   * Create new url request configuration object from vector object
   * @return url request configuration object
   */
  public GenericRestConfiguration getURLConfiguration(GlobalSettings globalSettingsObj, String endPoint) {

    try {
      if(cmonLog.debugLevel >= CmonLog.DEBUG) 
        cmonLog.debugLog(className, "getURLConfiguration", "", "", "method called");

      String requestUrl = "";
      String baseUrl = null;
      GenericRestConfiguration urlConfiObj = new GenericRestConfiguration();
      String URL = vectorURLObj.getURL();


      // $BaseURL is checked before $Command, so a URL holding both only has $BaseURL replaced.
      // Example: endPoint "E" and URL "$BaseURL/api" give "E/api".
      if(URL.indexOf("$BaseURL") !=-1) {

        if(endPoint != null)
          baseUrl = endPoint;
        else
          baseUrl = cm_generic_rest_monitor_extended_obj.getConfiguration().getBaseURL();

        // A missing or empty base URL raises a Critical event and yields null, which call() then
        // treats as no data for this cycle.
        if(baseUrl == null || baseUrl.equals("")) {
          cm_generic_rest_monitor_extended_obj.logEvent("Critical", "Base URL is not configured but required in configuration.");
          return null;
        }
        requestUrl = URL.replace("$BaseURL", baseUrl);
      } else if(URL.indexOf("$Command") !=-1) {
        baseUrl = cm_generic_rest_monitor_extended_obj.getConfiguration().getCommand();

        if(baseUrl == null || baseUrl.equals("")) {
          cm_generic_rest_monitor_extended_obj.logEvent("Critical", "Command is not configured but required in configuration.");
          return null;
        }
        // The command branch returns early with only the request URL set, so no credentials,
        // request type, headers or body. Example: command "C", argument "-x" and URL "$Command"
        // give "C -x".
        requestUrl = URL.replace("$Command", baseUrl);
        if(cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument() != null && !cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument().equals("")) {
          requestUrl += " " + cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument();
        }
        
        urlConfiObj.setRequestUrl(requestUrl);
        return urlConfiObj;
      } else {
        // A URL without any placeholder is used exactly as configured.
        requestUrl = URL; 
      }

      urlConfiObj.setRequestUrl(requestUrl);
      
      // The password is copied only when a user name is configured.
      if(cm_generic_rest_monitor_extended_obj.getConfiguration().getUserName()!= null) {
        urlConfiObj.setUserName(cm_generic_rest_monitor_extended_obj.getConfiguration().getUserName());
        urlConfiObj.setPassword(cm_generic_rest_monitor_extended_obj.getConfiguration().getPassword());
      }

      //set decoded url here
      urlConfiObj.setDecodedURL(cm_generic_rest_monitor_extended_obj.getConfiguration().isDecodedURL());

      URLSetting URLSetting = vectorURLObj.getURLSetting();

      // Without URL settings, request type, headers and body stay unset.
      if(URLSetting == null)
        return urlConfiObj;

      urlConfiObj.setUrlRequestType(URLSetting.getRequestType());

      //set headers value
      if(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLHeadersList() != null) {
        // Headers from the monitor configuration take precedence over anything in the URL
        // settings.
        urlConfiObj.setURLHeadersList(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLHeadersList());
      } else {
        // With common headers, per-URL headers are appended after the global ones and $AuthToken
        // is not replaced in this branch.
        if(URLSetting.getUseCommonHeaders()) {
          List<String> globalHeaderList  = globalSettingsObj.getCommonURLHeaders();
          if(URLSetting.getRequestHeaders() != null) {
            globalHeaderList.addAll(URLSetting.getRequestHeaders());
          }
          urlConfiObj.setURLHeadersList(globalHeaderList);
        } else if(URLSetting.getRequestHeaders() != null) {
          
          List<String> headerList = new ArrayList<String>();
          for(String header : URLSetting.getRequestHeaders()){
            // A null token leaves any $AuthToken placeholder in the header text unchanged.
            if(token != null){
              header = header.replace("$AuthToken", token);
            }
            headerList.add(header);
          }
          urlConfiObj.setURLHeadersList(headerList);
        }
      }

      //set request body
      if(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLRequestBody() != null) {
        urlConfiObj.setURLRequestBody(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLRequestBody());
      } else if (URLSetting.getUsecommonReqstBody()) { //use common request body from global settings
        urlConfiObj.setURLRequestBody(globalSettingsObj.getCommonRequestBody());
      } else if (URLSetting.getRequestBody() != null) {
        urlConfiObj.setURLRequestBody(URLSetting.getRequestBody());
      }

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getURLConfiguration", "", "", "URL configuration object created = " + urlConfiObj);

      return urlConfiObj;
    } catch(Exception e) {

      // Any failure while building yields null rather than a partial configuration.
      cmonLog.stackTraceLog(className, "getURLConfiguration", "", "" , "Exception = ", e);
      return null;
    }
  }

  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception {
    // Created only once the task list is built; the finally block shuts it down only if it exists.
    ExecutorService doubleBufPool = null;
    try {

      int urlId = vectorURLObj.getUrlId();

      if(cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "call", "", "", "Processing url with URL id = " + urlId);
      }

      GenericRestConfiguration urlConfigurationObj = getURLConfiguration(cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj(), endPoint);

      // A false result ends the cycle with null and leaves the data map untouched.
      if(!cm_generic_rest_monitor_extended_obj.checkReqURLAndReplace(urlConfigurationObj, cm_generic_rest_monitor_extended_obj, cmonLog)) {
        return null;
      }

      List<GenericRestConfiguration> updatedURLConfigurationObjList = new ArrayList<GenericRestConfiguration>();

      // Also returns null when no configuration could be built or when the URL check fails.
      if(urlConfigurationObj == null || !cm_generic_rest_monitor_extended_obj.checkAndUpdateURL(updatedURLConfigurationObjList, urlConfigurationObj, cm_generic_rest_monitor_extended_obj, vectorURLObj))
        return null;

      //Initialise the previous vector name list which is used maintain sequence in url splitted cases
      List<String> prevVectorName = new ArrayList<String>();

      //Iterate over data map to get previous list of vector object
      if(updatedURLConfigurationObjList.size() >= 1 && cm_generic_rest_monitor_extended_obj.getDataMap().size() != 0) {

        // Names are gathered from every model of every list, in the map's key iteration order, so
        // position i is paired with split request i.
        for(int lookupId : cm_generic_rest_monitor_extended_obj.getDataMap().keySet()) {
          for(GenericRestModel model : cm_generic_rest_monitor_extended_obj.getDataMap().get(lookupId)) {
            prevVectorName.add(model.getVectorName());
          }
        }

        // Counts must agree, e.g. three earlier names against two split requests returns null; an
        // empty name list skips this check.
        if(prevVectorName.size() != 0 && prevVectorName.size() != updatedURLConfigurationObjList.size()) {
          cmonLog.errorLog(className, "call", "", "", "Previous vector name list must match with total number of url splitted.");
          return null;
        }
      }

      List<GenericRestDataFetcherService> genericRestParserTaskList =  new ArrayList<GenericRestDataFetcherService>();
      for(int count = 0; count < updatedURLConfigurationObjList.size(); count++) {
        // Entries of the name list may themselves be null, in which case the task gets null, the
        // same as when no names were recorded.
        if(prevVectorName.size() != 0 && prevVectorName.get(count) != null) {
          genericRestParserTaskList.add(new GenericRestDataFetcherService(count, updatedURLConfigurationObjList.get(count), cm_generic_rest_monitor_extended_obj, cmonUtils, token, prevVectorName.get(count), cmonLog, vectorURLObj));
        }else {
          genericRestParserTaskList.add(new GenericRestDataFetcherService(count, updatedURLConfigurationObjList.get(count), cm_generic_rest_monitor_extended_obj, cmonUtils, token, null, cmonLog, vectorURLObj));
        }
      }

      // Thread count is min(tasks, 10), e.g. 25 tasks share 10 threads. Zero tasks gives a size of
      // zero, which newFixedThreadPool rejects with IllegalArgumentException, so call() logs and
      // returns null.
      doubleBufPool = Executors.newFixedThreadPool(Math.min(genericRestParserTaskList.size(), 10), new NamedThreadFactory(className));
      // invokeAll blocks until every task has finished, and the futures come back in task order.
      List<Future<HashMap<Integer, List<GenericRestModel>>>> futureTaskList = doubleBufPool.invokeAll(genericRestParserTaskList);

      HashMap<Integer, List<GenericRestModel>> metricsModelHashMap = new HashMap<Integer, List<GenericRestModel>>();

      for(int i=0; i < futureTaskList.size(); i++) {
        Future<HashMap<Integer, List<GenericRestModel>>> taskObj = null;
        try {
          taskObj = futureTaskList.get(i);
          if(taskObj != null) {
            // A task failure surfaces here as ExecutionException and is caught per task, so the
            // other tasks' results are still merged.
            HashMap<Integer, List<GenericRestModel>> fetchedMetricsModelHashMap = taskObj.get();
            if(fetchedMetricsModelHashMap != null && fetchedMetricsModelHashMap.size() > 0) {
              // Lists from tasks sharing a key are concatenated. A key not yet present brings in
              // only the task's list for that key.
              for(int key : fetchedMetricsModelHashMap.keySet()) {
                // Example: task 0 gives {1:[a]} and task 1 gives {1:[b], 2:[c]}, producing {1:[a,
                // b], 2:[c]}; the list for key 1 is task 0's own list with b added into it.
                if(metricsModelHashMap.get(key) == null) {
                  metricsModelHashMap.put(key, fetchedMetricsModelHashMap.get(key));
                }else {
                  List<GenericRestModel> genericRestModelList = metricsModelHashMap.get(key);
                  genericRestModelList.addAll(taskObj.get().get(key));
                  metricsModelHashMap.put(key, genericRestModelList);
                }
              }
            }
          }
        } catch(Exception e) {
          cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured while returning result = ", e);
          taskObj.cancel(false);
        }
      }
      // Reached only after all futures were read; every earlier return keeps the data map as it
      // was.
      cm_generic_rest_monitor_extended_obj.getDataMap().clear();
      return metricsModelHashMap;

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occur. Exception = ", ex);
      return null;
    } finally {
      if(doubleBufPool != null) {
        if(cmonLog.debugLevel >= CmonLog.DEBUG) 
          cmonLog.debugLog(className, "call", "", "", "Going to close executor service.");

        // All tasks are already done after invokeAll, so shutdown just releases the pool threads
        // without waiting.
        doubleBufPool.shutdown();
      }
    }
  }

  @Override
  public String toString() {
    // Identifies the service by its URL id in log output.
    return "GenericRestService [className=" + className + ", URL id = " + vectorURLObj.getUrlId();
  }
}
