/*
 * Collects per-container metrics and application details for a cloud platform monitor by running
 * configured shell commands and calling REST APIs. A JSON list of container handles is turned into
 * a map, and parseAndSetData then builds one CFCallableService per handle, runs them on a small
 * thread pool and merges each returned map into the caller's map. updateAndGetAppNameMap resolves
 * a handle to an app name, space and organization through a chain of lookups: command output for
 * the app id, then app, space and organization API calls. Before those calls it makes sure an
 * OAuth token is held in the shared httpObj. setLimitsAndCores fills a metric model with memory
 * limit, CPU shares and core count, and when the static flag cm_cloud_foundary_ex_stats.dummyData
 * is set, most lookups here read fixed built-in responses instead.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * this class is responsible for getting container handles
 *
 *
 */
public class CFGenericContainerParser 
{ 
  /**
   * Used as the class tag in every log call and as the prefix of the pool's thread names.
   */
  private String className = "CFGenericContainerParser";

  /**
   * Supplies the command templates with $handle and $sh placeholders, the app API template with
   * $guid, the token URL and the client and user credentials.
   */
  private CloudFoundaryConfiguration configuration;
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;   //To run command
  /**
   * A new pool is assigned on each parseAndSetData call that has work, and it is shut down in that
   * method's finally block.
   */
  protected ExecutorService threadExecutor = null;  
  /**
   * Shared with every CFCallableService created here and with the token logic, which stores the
   * access token and its expiry in this object's token DTO.
   */
  cm_http_monitor_ex httpObj ;
  
  /**
   * Kept as a field, so parseAndSetData clears it first; otherwise callables from an earlier call
   * would run again.
   */
  protected ArrayList<CFCallableService> dataList = new ArrayList<CFCallableService>();
    
  public CFGenericContainerParser(CmonLog cmonLog, CmonUtils cmonUtils, CloudFoundaryConfiguration configuration, cm_http_monitor_ex httpObj)
  {
    // Only stores the references; no command or request runs until a method is called.
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.configuration = configuration;
    this.httpObj = httpObj;
  }

  
 /** Responsible for getting container handles
   *for eg.
   * {
   *   "Handles": [
   *     "3b51584c-da46-4e42-77d3-53eb381c7002",
   *     "18a82b5c-5c38-4416-6887-a6ac2b9008d7",
   *     "203153a4-86eb-4fd3-4dc9-8b51f2deafb5",
   *     "3bdce780-ca87-4ce1-4cd9-3d13e3e046fd",
   *      ....... and so on
   *   ]
   *}
   *
   * @param response container handles response
   * @return return map of handles
   */
  public HashMap<String , String> parseContainerResponse(String response)
  {
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "parseContainerResponse", "", "", "Method Called");

    // Each handle is both key and value, so repeated handles collapse into one entry:
    // ["a","a","b"] gives {a=a, b=b}.
    HashMap< String, String > handles = new HashMap<>();
    
    try
    {
      JSONParser jsonParser = new JSONParser();

      // A top-level JSON array or non-JSON text fails here, by cast or by parse, and ends in the
      // catch, which returns null.
      JSONObject outerObj = (JSONObject) jsonParser.parse(response);

      if (outerObj != null && outerObj.get("Handles") != null)
      {
        JSONArray jarr_handles = (JSONArray) outerObj.get("Handles");

        for(int i=0; i< jarr_handles.size(); i++)
        {
          // A JSON null element makes toString throw, which also sends the whole parse to the
          // catch.
          String handle = jarr_handles.get(i).toString();
        
          // Empty strings are skipped, so they never produce a callable later.
          if(handle != null && !handle.equals(""))
          {
            handles.put(handle, handle);
          }
        }
      }      

      // An object with no "Handles" key yields an empty map, not null.
      return handles;
    }
    catch (Exception ex)
    {
     cmonLog.stackTraceLog(className, "parseContainerResponse", "", "", "Exception from parsing cf Container response.", ex);
     // Callers must treat null as a parse failure and an empty map as "no containers".
     return null;
    }
  }
  
  /** Responsible for setting data in vector Map
   *
   * @param handles map of container handles
   * @param dataMap map filled with the collected data
   * @return return true in case of success and false in case of failure
   */
  public boolean parseAndSetData(HashMap<String, String> handles, HashMap<String, CFModel> dataMap)
  {
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called");
    
    try
    {
      // Clears the previous call's callables before rebuilding the list from the current handles.
      dataList.clear();
      
      for(Map.Entry<String, String> oneHandle : handles.entrySet())
      {
        String statsCmd = "" ;
        
        String handle = oneHandle.getKey();
      
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "parseAndSetData", "", "", "CF Handle id = " + handle);

        // String.replace substitutes every occurrence of $handle, so a template that uses the
        // handle twice gets it in both places.
        statsCmd = configuration.getContainersStatsCmd().replace("$handle" , handle);

        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "parseAndSetData", "", "", "Container stats command = " + statsCmd);

        // Each callable carries its own command and handle; its result map is merged below once
        // all callables have finished.
        dataList.add(new CFCallableService(statsCmd, handle, cmonLog, cmonUtils, configuration, httpObj));
      }

      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseAndSetData", "", "", "Creating thread pool with " + dataList.size() + " threads.");

      // Returning here still runs the finally block; threadExecutor may still point at the
      // previous call's pool, and shutting it down again has no effect.
      if(dataList.size() == 0)
        return false;
        
      // The pool is capped at five threads: 3 handles give 3 threads, 12 handles give 5, and the
      // other 7 tasks wait in the queue.
      threadExecutor = Executors.newFixedThreadPool(Math.min(dataList.size(), 5), new NamedThreadFactory(className + "_" + configuration.getStatsType()));
       
      // invokeAll blocks until every task has finished, normally or with an exception, and returns
      // the futures in the same order as dataList.
      List<Future<HashMap<String , CFModel>>> dataMap_futureList = threadExecutor.invokeAll(dataList);
      
      for (int idx = 0; idx < dataMap_futureList.size(); idx++)
      {
        Future<HashMap<String, CFModel>> future = dataMap_futureList.get(idx);

        // After invokeAll every future is done, so this check always passes.
        if (future.isDone() == true) 
        {
          // get rethrows a task's exception wrapped as ExecutionException; that jumps to the
          // catch, skips the remaining futures and returns false, though entries merged so far
          // stay in dataMap.
          HashMap<String, CFModel> dataMap_child = future.get();

          if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "parseAndSetData", "", "", "DataMap return by Callable Service = " + dataMap_child);

          if(dataMap_child != null)
          { 
            // putAll lets a later task overwrite an earlier one when both return the same key.
            dataMap.putAll(dataMap_child);
          }

        }
      }
      
      // dataMap belongs to the caller, so entries it held before this call also count toward this
      // size check.
      if(dataMap.size() == 0) 
        return false;

      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseAndSetData", "", "", "vectorMap = " + dataMap);
    }
    catch(Exception ex)
    {     
      logEvent("Major" , getEventRespMsg("Exception in getting data. = " + ex .toString()));
      // Above the INFO debug level the full stack trace is logged; otherwise a single error line
      // holds the exception text.
      if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in getting data." , ex);
      else
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Exception in getting data. Exception = " + ex);
      return false;
    }
    finally
    {
      // Every task has already finished after invokeAll, so this shutdown only releases the pool's
      // threads.
      if(threadExecutor != null)
        threadExecutor.shutdown();
    }
    
    // Reaching here means dataMap held at least one entry after merging.
    return true;
  }

  // Events are not reported from this parser.
  private void logEvent(String severity, Object eventMsg)
  {
  }

  // No event message is built by this parser.
  private Object getEventRespMsg(String msg)
  {
    return null;
  }

  // Encodes one value for an application/x-www-form-urlencoded body, and once more because
  // sendRequestToServer URL-decodes the body.
  private String formEncode(String value)
  {
    // A null value stays null, and string concatenation in the caller then puts the literal text
    // "null" into the form body.
    if(value == null)
      return null;
    // Example: "a b&c" becomes "a+b%26c" on the first pass and "a%2Bb%2526c" on the second.
    return URLEncoder.encode(URLEncoder.encode(value, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
  }
  
  /**
   * Returns the cached "appName>serverIp" string for a handle, or looks it up and caches it first;
   * it returns null on token failure, a missing app id, an app response without a name, or any
   * exception. The serverIp argument is the default, and the container's ExternalIP replaces it
   * when present. Only handles that yield a non-empty app name are cached, so the others are
   * looked up again on every call.
   */
  public String updateAndGetAppNameMap(String handle , HashMap<String, String> handleAppNames, String serverIp, Map<String, TreeMap<String, String>> appNameMap)
  {
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "Method called");
    
    try{
      // A cache hit skips every command, request and token check, and goes straight to the return.
      if(handleAppNames.get(handle) == null)
      {
        String networkId = null;
        String spacesUrl = null;
        String appName = null;
        TreeMap< String , String >appMap = new TreeMap<>();
        String organizationUrl = null;

        // The app, space and organization requests below all read their token from httpObj, so a
        // valid token must be in place first.
        if(!getCFToken())
        {
          if (cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.errorLog(className, "updateAndGetAppNameMap", "", "", "Error in getting token.");
          return null;
        }

        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "Going to get appName for handle = " + handle);

        // A template without $handle runs unchanged.
        String networkIdCmd = configuration.getNetworkIdCmd();
        if(networkIdCmd.indexOf("$handle") != -1)
          networkIdCmd = networkIdCmd.replace("$handle", handle);

        if(cmonLog.debugLevel > cmonLog.INFO)
        cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "networkIdCmd after update = " + networkIdCmd);
          
        String networkIdRes = null;
        
        if(cm_cloud_foundary_ex_stats.dummyData)
        {
          networkIdRes = "{\"State\":\"active\",\"Events\":null,\"HostIP\":\"255.255.255.255\",\"ContainerIP\":\"10.255.171.4\",\"ExternalIP\":\"10.144.0.12\",\"ContainerPath\":\"\",\"ProcessIDs\":null,\"Properties\":{\"executor:owner\":\"executor\",\"garden.network.container-ip\"" 
                + ":\"10.255.171.4\",\"garden.network.external-ip\":\"10.144.0.12\",\"garden.network.host-ip\":\"255.255.255.255\",\"garden.network.mapped-ports\":\"[{\\\"HostPort\\\":61000" +
                  ",\\\"ContainerPort\\\":7891},{\\\"HostPort\\\":61001,\\\"ContainerPort\\\":2222},{\\\"HostPort\\\":61002,\\\"ContainerPort\\\":61001},{\\\"HostPort\\\":61003,\\\"Conta" +
                    "inerPort\\\":61002}]\",\"garden.state\":\"created\",\"network.app_id\":\"b359ae66-02ec-4f24-be15-a67ba71c8b19\",\"network.container_workload\":\"app\",\"netw" +
                      "ork.org_id\":\"35e04501-412f-413f-aa66-a34a03ff0ec7\",\"network.policy_group_id\":\"b359ae66-02ec-4f24-be15-a67ba71c8b19\",\"network.ports\":\"7891\",\"ne" +
                      "twork.space_id\":\"7e782950-78e5-4108-9229-b5eb9601cc3e\"},\"MappedPorts\":[{\"HostPort\":61000,\"ContainerPort\":7891},{\"HostPort\":61001,\"ContainerPort" +
                      "\":2222},{\"HostPort\":61002,\"ContainerPort\":61001},{\"HostPort\":61003,\"ContainerPort\":61002}]}";
        }
        else
        {
          // The output is expected to be a JSON object whose Properties hold network.app_id and
          // whose top level holds ExternalIP.
          networkIdRes = cmonUtils.getRunCommandOutput(networkIdCmd , null);
        }

        if(networkIdRes != null && !networkIdRes.equals("")){

          JSONParser jsonParser = new JSONParser();

          JSONObject outerObj = (JSONObject) jsonParser.parse(networkIdRes);

          if (outerObj != null)
          {
            if (outerObj.get("Properties") != null)
            {
              JSONObject propertiesObj = (JSONObject)outerObj.get("Properties");
              // The equals("") check only matters when the value is a JSON string; a non-string
              // value is never equal to "".
              if (propertiesObj.get("network.app_id") != null && !propertiesObj.get("network.app_id").equals("")) 
              {
                networkId = propertiesObj.get("network.app_id").toString();
                if(cmonLog.debugLevel >= cmonLog.INFO)
                  cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "network.app_id = " + networkId);
              }
            }
              
            if(outerObj.get("ExternalIP") != null && !outerObj.get("ExternalIP").equals(""))
            {
              // Reassigning the parameter changes only the value cached and returned by this call;
              // the caller's own variable is not touched.
              serverIp = outerObj.get("ExternalIP").toString();
              if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "serverIp = " + serverIp);
            }
          }
        }

        // Without the app id, the app API cannot be addressed, so nothing further is fetched and
        // nothing is cached for this handle.
        if(networkId == null){
        	logEvent("Major", getEventRespMsg("Getting network-id null."));
        	if (cmonLog.debugLevel >= cmonLog.INFO)
        		cmonLog.errorLog(className, "updateAndGetAppNameMap", "", "", "Getting network-id null.");
            return null;
        }
        
        String appNameAPI = configuration.getAppNameAPI();
        // Every $guid in the template is replaced by the app id, so a template ending in
        // apps/$guid ends in the app id instead.
        if(appNameAPI.indexOf("$guid") != -1 && networkId != null)
          appNameAPI = appNameAPI.replace("$guid", networkId);

        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "appNameAPI after update = " + appNameAPI);

        String appNameRes = null;
        
        if(cm_cloud_foundary_ex_stats.dummyData)
        {
          appNameRes = "{\"guid\":\"fe49a75f-623e-45d7-87ec-bb08a882f8ea\",\"created_at\":\"2023-08-16T06:48:43Z\",\"updated_at\":\"2023-08-22T04:51:05Z\"," +
              "\"name\":\"wavefront-firehose-nozzle\",\"state\":\"STARTED\",\"lifecycle\":{\"type\":\"buildpack\",\"data\":{\"buildpacks\":[\"https://github.com/cloudfoundry/java-buildpack.git\"],\"stack\":\"cflinuxfs3\"}}," +
                "\"relationships\":{\"space\":{\"data\":{\"guid\":\"4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d\"}}},\"metadata\":{\"labels\":{},\"annotations\":{}}," +
                "\"links\":{\"self\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea\"}," +
                "\"environment_variables\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/environment_variables\"}," +
                  "\"space\":{\"href\":\"https://api.sys.cf-demo.example/v3/spaces/4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d\"}," +
                  "\"processes\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/processes\"}," +
                  "\"packages\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/packages\"}," +
                  "\"current_droplet\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/droplets/current\"}," +
                  "\"droplets\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/droplets\"}," +
                  "\"tasks\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/tasks\"}," +
                  "\"start\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/actions/start\",\"method\":\"POST\"}," +
                  "\"stop\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/actions/stop\",\"method\":\"POST\"}," +
                  "\"revisions\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/revisions\"}," +
                  "\"deployed_revisions\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/revisions/deployed\"}," +
                  "\"features\":{\"href\":\"https://api.sys.cf-demo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/features\"}}}";
        }
        else
        {
          // Reads the token stored by getCFToken just above.
          String token = httpObj.getTokenFromDTO();  
          appNameRes = httpObj.sendRequestToServer(appNameAPI, token);
        }

        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "appNameAPI appNameRes = " + appNameRes);

        if(appNameRes != null && !appNameRes.equals("")){

          JSONParser jsonParser = new JSONParser();

          JSONObject outerObj = (JSONObject) jsonParser.parse(appNameRes);

          if (outerObj != null)
          {            
            // A response with no "name" key makes toString throw, and the method then returns null
            // through its catch.
            appName = outerObj.get("name").toString();
              
            if(outerObj.get("links") != null)
            {
              JSONObject linksObj = (JSONObject)outerObj.get("links");
              if(linksObj.get("space") != null)
              {
                JSONObject spaceObj = (JSONObject)linksObj.get("space"); 
                if(spaceObj.get("href") != null && !spaceObj.get("href").equals(""))
                {
                  // The space URL is taken from links.space.href of the app response and stays
                  // null when that link is absent.
                  spacesUrl = spaceObj.get("href").toString();
                  if(cmonLog.debugLevel > cmonLog.INFO)
                    cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "spacesUrl = " + spacesUrl);
                }
              }
            }
          }
        }    
        
        // These lookups still run when appName was not found; their results go into appMap, but no
        // handle name is cached.
        String spaceName = null;
        String organizationName = null;
        
        String spRes = null;
        
        if(cm_cloud_foundary_ex_stats.dummyData)
        {
          spRes = "{\"guid\":\"4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d\",\"created_at\":\"2023-08-08T15:03:01Z\",\"updated_at\":\"2023-08-08T15:03:01Z\"," +
              "\"name\":\"system\",\"relationships\":{\"organization\":{\"data\":{\"guid\":\"12b7e4cc-1222-4454-881e-9c1b3ccc8bfe\"}},\"quota\":{\"data\":null}},\"metadata\":{\"labels\":{},\"annotations\":{}}," +
                "\"links\":{\"self\":{\"href\":\"https://api.sys.cf-demo.example/v3/spaces/4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d\"}," +
                "\"organization\":{\"href\":\"https://api.sys.cf-demo.example/v3/organizations/12b7e4cc-1222-4454-881e-9c1b3ccc8bfe\"}," +
                "\"features\":{\"href\":\"https://api.sys.cf-demo.example/v3/spaces/4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d/features\"}," +
                  "\"apply_manifest\":{\"href\":\"https://api.sys.cf-demo.example/v3/spaces/4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d/actions/apply_manifest\",\"method\":\"POST\"}}}";
        }
        else
        {
          String token = httpObj.getTokenFromDTO();  
          // The same stored token is used for the space request as for the app request.
          spRes = httpObj.sendRequestToServer(spacesUrl, token);
        }

        if(spRes != null && !spRes.equals("")){

          JSONParser parser = new JSONParser();

          JSONObject outerObj = (JSONObject) parser.parse(spRes);

          if (outerObj != null)
          {            
            if (outerObj.get("name") != null && !outerObj.get("name").equals(""))  
            {
              spaceName = outerObj.get("name").toString();
              // The space name is stored under the fixed key "space" in this handle's TreeMap.
              appMap.put("space", spaceName);
              if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "spaceName = " + spaceName);
            }  
            
            if(outerObj.get("links") != null)
            {
              JSONObject linksObj = (JSONObject)outerObj.get("links");
              if(linksObj.get("organization") != null)
              {
                JSONObject spaceObj = (JSONObject)linksObj.get("organization"); 
                if(spaceObj.get("href") != null && !spaceObj.get("href").equals(""))
                {
                  // The organization URL is taken from links.organization.href of the space
                  // response.
                  organizationUrl = spaceObj.get("href").toString();
                  if(cmonLog.debugLevel >= cmonLog.INFO)
                    cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "organizationUrl = " + organizationUrl);
                }
              }
            }
          }
        }
        
        String orgRes = null;
     
        if(cm_cloud_foundary_ex_stats.dummyData)
        {
          orgRes = "{\"guid\":\"2a523f52-7783-4777-85d6-09573ea723ba\",\"created_at\":\"2023-08-23T10:47:19Z\",\"updated_at\":\"2023-08-23T10:47:20Z\"," +
              "\"name\":\"javaTanzu\",\"suspended\":false,\"relationships\":{\"quota\":{\"data\":{\"guid\":\"95dfafed-5f3a-4ed2-8dd8-e3f4f400091d\"}}},\"metadata\":{\"labels\":{},\"annotations\":{}}," +
                "\"links\":{\"self\":{\"href\":\"https://api.sys.cf-demo.example/v3/organizations/2a523f52-7783-4777-85d6-09573ea723ba\"}," +
                  "\"domains\":{\"href\":\"https://api.sys.cf-demo.example/v3/organizations/2a523f52-7783-4777-85d6-09573ea723ba/domains\"}," +
                  "\"default_domain\":{\"href\":\"https://api.sys.cf-demo.example/v3/organizations/2a523f52-7783-4777-85d6-09573ea723ba/domains/default\"}," +
                  "\"quota\":{\"href\":\"https://api.sys.cf-demo.example/v3/organization_quotas/95dfafed-5f3a-4ed2-8dd8-e3f4f400091d\"}}}";
        }
        else
        {
          String token = httpObj.getTokenFromDTO();  
          // Third request in the chain, again using the stored token.
          orgRes = httpObj.sendRequestToServer(organizationUrl, token);
        }

        if(orgRes != null && !orgRes.equals("")){

          JSONParser parser = new JSONParser();

          JSONObject outerObj = (JSONObject) parser.parse(orgRes);

          if (outerObj != null)
          {
            if (outerObj.get("name") != null && !outerObj.get("name").equals(""))  
            {
              organizationName = outerObj.get("name").toString();
              // Stored under the fixed key "organization"; with both keys present, TreeMap order
              // puts "organization" before "space".
              appMap.put("organization", organizationName);
              if(cmonLog.debugLevel >= cmonLog.INFO)
                cmonLog.debugLog(className, "updateAndGetAppNameMap", "", "", "organizationName = " + organizationName);
            }  
          }
        }
        // Stored even when empty, and it replaces any earlier map for this handle.
        appNameMap.put(handle, appMap);
        if(appName != null && !appName.equals(""))
        {
          handleAppNames.put(handle, appName + ">" + serverIp);
        }
      }
      // After a lookup that found no app name this is still null, so the caller gets null.
      return handleAppNames.get(handle);
     
     
     }catch(Exception ex)
     {
       // appNameMap is written only at the end of the lookup, so an exception earlier leaves no
       // entry for this handle.
       cmonLog.stackTraceLog(className, "updateAndGetAppNameMap", "", "", "Exception in getting app name for handle = " + handle, ex);
       return null;
     }
  }
  /**
   * Responsible getting CF token.
   */
  private boolean getCFToken()
  {
    if(cmonLog.debugLevel > cmonLog.INFO)
       cmonLog.debugLog(className, "getCFToken", "", "", "Method called.");
    
    // check for token
    if(httpObj.getTokenFromDTO() != null && System.currentTimeMillis() < (httpObj.getTokenDTOObj().getExpiration_Time() - httpObj.getTokenDTOObj().getBufferPeriod()) )
    {
      // Reached when a token exists and the current time is before expiry minus the buffer period;
      // with expiry at T and a 60000 ms buffer, renewal starts 60 seconds before T.
      if(cmonLog.debugLevel > cmonLog.INFO)
        cmonLog.debugLog(className, "getCFToken", "", "", "Token not expired yet, so continuing with the same token.");
      return true;
    }

    // The info endpoint under the configured token URL returns the authorization_endpoint used for
    // the token request.
    String baseTokenUrl = configuration.getTokenURL() + "/info";
    // The same configuration object is reused for the token POST and reconfigured at that point.
    GenericRestConfiguration rstCfg = new GenericRestConfiguration();
    rstCfg.setTokenArgument(baseTokenUrl);
    String authEndPointUrl = null;
    
    if(cmonLog.debugLevel > cmonLog.INFO)
      cmonLog.debugLog(className, "getCFToken", "", "", "baseTokenUrl = " + baseTokenUrl);
    
    String tokenEndPointResp = null;

    if(cm_cloud_foundary_ex_stats.dummyData)
    {
      // response for the baseTokenUrl
      tokenEndPointResp = "{\"name\":\"vcap\",\"build\":\"2222\",\"support\":\"http://support.cloudfoundry.com\",\"version\":2,\"description\":\"Cloud" +
          " Foundry sponsored by Pivotal\",\"authorization_endpoint\":\"http://localhost:8080/uaa\",\"token_endpoint\":\"http://localhost:8080/uaa\",\"m" +
            "in_cli_version\":null,\"min_recommended_cli_version\":null,\"api_version\":\"2.156.0\",\"app_ssh_endpoint\":\"ssh.system.domain.example.com:" +
            "2222\",\"app_ssh_host_key_fingerprint\":\"47:0d:d1:c8:c3:3d:0a:36:d1:49:2f:f2:90:27:31:d0\",\"app_ssh_oauth_client\":null,\"routing_endpoint\":\"h"
            + "ttp://localhost:3000\",\"logging_endpoint\":\"ws://loggregator.vcap.me:80\"}";
    }
    else
      tokenEndPointResp = httpObj.sendRequestToServer(rstCfg, baseTokenUrl, null);

    if(cmonLog.debugLevel > cmonLog.INFO)
    {
      cmonLog.debugLog(className, "getCFToken", "", "", "tokenEndPointResp for baseTokenUrl = " + baseTokenUrl +
          ", res=" + tokenEndPointResp);
    }

    if ((tokenEndPointResp != null) && (!tokenEndPointResp.equals("")))
    {
      JSONObject jObj = null;

      // httpObj turns the text into a JSON object; a null result falls through to the error branch
      // below.
      jObj = httpObj.getJSONObject(tokenEndPointResp);

      //for eg "authorization_endpoint":"http://localhost:8080/uaa",
      if (jObj != null && jObj.get("authorization_endpoint") != null) 
      {
        String endpoint = jObj.get("authorization_endpoint").toString();
        
        // An endpoint value E becomes E/oauth/token.
        authEndPointUrl = endpoint + "/oauth/token";

        if(cmonLog.debugLevel > cmonLog.INFO)
          cmonLog.debugLog(className, "getCFToken", "", "", "authEndPointUrl = " + authEndPointUrl);
      }

      if ((authEndPointUrl != null) && (!authEndPointUrl.equals(""))) 
      {
        String encodedauthStr = configuration.getClientId() + ":" + configuration.getClientSecret();
        String basicAuth = "Basic " + Base64.encodeBytes(encodedauthStr.getBytes());
        // A password-grant form body; each value is encoded twice by formEncode, and the grant and
        // response types are fixed literals.
        String requestBody = "username=" + formEncode(configuration.getTokenUsr()) + "&password=" + formEncode(configuration.getTokenPwd()) + "&client_id=" + formEncode(configuration.getClientId()) + "&grant_type=password&response_type=token";
        
        String tokenResp = null;
        
        // The time is taken before the request, so the stored expiry is measured from the request
        // start and renewal can only come early, never late.
        long now = System.currentTimeMillis();
        
        rstCfg.setTokenArgument(authEndPointUrl);
        rstCfg.setTokenRequestType("POST");
        rstCfg.setTokenUserName(configuration.getClientId());
        rstCfg.setTokenPassword(configuration.getClientSecret());
        rstCfg.setTokenRequestBody(requestBody);
        rstCfg.setEncryptedPassword(true);
        
        // The header is given as one "name:value" string, in the form GenericRestConfiguration
        // takes.
        List<String> headers = Arrays.asList("Content-type:application/x-www-form-urlencoded"); 
        rstCfg.setTokenRequestHeaders(headers);
        
        if(cm_cloud_foundary_ex_stats.dummyData)
        {
          // response for the authEndPointUrl
          tokenResp = "{\"access_token\":\"e0da82f692b7151fdfc00f06f7b63c80\",\"token_type\":\"bearer\",\"id_token\":\"eyJhbGciOiJIUzI1NiIs" +
              "ImprdSI6Imh0dHBzOi8vbG9jYWxob3N0OjgwODAvdWFhL3Rva2VuX2tleXMiLCJraWQiOiJsZWdhY3ktdG9rZW4ta2V5IiwidHlwIjoiSldUIn0.eyJzdWIiOiIwYjMyY2JiMy1iZD" +
                "IzLTQwMzQtYTVkNS04NmE4N2VhYmE5OTUiLCJhdWQiOlsibG9naW4iXSwiaXNzIjoiaHR0cDovL2xvY2FsaG9zdDo4MDgwL3VhYS9vYXV0aC90b2tlbiIsImV4cCI6MTYxMTkwMD" +
                  "k1NCwiaWF0IjoxNjExODU3NzU0LCJhenAiOiJsb2dpbiIsInNjb3BlIjpbIm9wZW5pZCJdLCJlbWFpbCI6ImtFM29rZ0B0ZXN0Lm9yZyIsInppZCI6InVhYSIsIm9yaWdpbiI6" +
                  "InVhYSIsImp0aSI6ImUwZDNmOTc1YmY4ODQ3ZjVhM2UzOTJjMDUzMzQ1NWM4IiwiZW1haWxfdmVyaWZpZWQiOnRydWUsImNsaWVudF9pZCI6ImxvZ2luIiwiY2lkIjoibG9naW4iLC" +
                  "JncmFudF90eXBlIjoiYXV0aG9yaXphdGlvbl9jb2RlIiwidXNlcl9uYW1lIjoia0Uzb2tnQHRlc3Qub3JnIiwicmV2X3NpZyI6IjI3MmU1YjE5IiwidXNlcl9pZCI6IjBiMzJjYmIzLW" +
                  "JkMjMtNDAzNC1hNWQ1LTg2YTg3ZWFiYTk5NSIsImF1dGhfdGltZSI6MTYxMTg1Nzc1NH0.8t50Gdlcl8GZpmJMU8-Hjw1WLuyeZrTzNUjq8PBV7ek\",\"refresh_token\":\"7b31c37918344f4699997c8a3e79a8b8-r\",\"expires_in\":43199,\"sco" +
                  "pe\":\"openid oauth.approvals\",\"jti\":\"e0da82f692b7151fdfc00f06f7b63c80\"}";
        }
        else
          tokenResp = httpObj.sendRequestToServer(rstCfg, authEndPointUrl, null);
        
        if (cmonLog.debugLevel > cmonLog.INFO) 
        {
          cmonLog.debugLog(className, "getCFToken", "", "", "tokenResp received for authEndPointUrl = " + authEndPointUrl);
        }

        // A null or unparsable response gives null here and fails the token step.
        JSONObject tokenObj = httpObj.getJSONObject(tokenResp);
        
        if(tokenObj == null)
        {
          cmonLog.errorLog(className, "getCFToken", "", "", "Response is either null or blank for authEndPointUrl = " + authEndPointUrl);
          return false;
        }
        // On this failure the DTO is left untouched, so any earlier token and its expiry remain
        // stored.
        if(tokenObj.get("access_token") == null || tokenObj.get("access_token").toString().equals(""))
        {
          cmonLog.errorLog(className, "getCFToken", "", "", "access_token not found in response for authEndPointUrl = " + authEndPointUrl);
          return false;
        }
        // get token from here
        if(tokenObj.get("access_token") != null)
        {
          String token = tokenObj.get("access_token").toString();
          if(token != null && !token.equals(""))
          { 
            // The new token replaces the previous one in the shared DTO that later requests read.
            httpObj.setTokenToDTO(token);
            
            if(cmonLog.debugLevel > cmonLog.INFO)
              cmonLog.debugLog(className, "getCFToken", "", "", "Setting token in tokenDTO.");
          }
        }
        
        if(tokenObj.get("expires_in") != null)
        {
          // expires_in is in seconds: 3600 gives an expiry of now plus 3,600,000 ms. A non-integer
          // value throws, and the exception reaches the caller's catch.
          long tokenExpTime = Long.parseLong(tokenObj.get("expires_in").toString()) ;
          httpObj.getTokenDTOObj().setExpiration_Time(now + (tokenExpTime * 1000));
      
          if(cmonLog.debugLevel > cmonLog.INFO)
            cmonLog.debugLog(className, "getCFToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " + (tokenExpTime * 1000) + " ms");
        }
      }
      else
      {
        // required info not found in baseTokenUrl response
        cmonLog.errorLog(className, "getCFToken", "", "", "AuthEndPointUrl for cloudFoundary is either null or blank. AuthEndPointUrl = " + authEndPointUrl);
        // The info response had no authorization_endpoint, so no token request was made.
        return false;
      }
    } 
    else 
    {
      // baseTokenUrl response is either null or blank.
      cmonLog.errorLog(className, "getCFToken", "", "", "No EndPoint found for authorization.");
      // The info request returned null or an empty body.
      return false;
    }
    // True once a token response with an access token has been processed; without expires_in the
    // expiry keeps its previous value.
    return true;
  }
  
  
  /**
   * POSTs the body with the given Authorization header over an HTTPS connection and returns the
   * response text for status 200; for any other status it logs the error body and returns null. A
   * non-HTTPS URL fails the cast and ends in the catch, which also returns null.
   */
  private String CFTokenResponseFetcher(String authEndPointUrl, String authorization, String body) 
  {
    if(cmonLog.debugLevel > cmonLog.INFO)
    {
      cmonLog.debugLog(className, "CFTokenResponseFetcher", "", "", "Method Called.");
      cmonLog.debugLog(className, "CFTokenResponseFetcher", "", "", "authEndPointUrl=" + authEndPointUrl);
    }
  	InputStream is = null;
    OutputStream os = null;
    int rc;
    
    try 
    {
      URL url = new URL(authEndPointUrl);

      HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Authorization", authorization);
      conn.setDoInput(true);

      StringBuffer request = new StringBuffer();
      request.append(body);
      
      // The body must be written and the stream closed before getResponseCode, which sends the
      // request and reads the status.
      os = conn.getOutputStream();
      os.write(request.toString().getBytes());
      os.flush();
      os.close();

      rc = conn.getResponseCode();
      if(rc == 200) 
      {
        is = conn.getInputStream();        
        // The body is read in chunks of up to 1024 bytes until read returns -1 at end of stream.
        byte[] bb = new byte[1024];
        int count = -1;        
        StringBuffer lineStr = new StringBuffer("");
        while ((count = is.read(bb)) != -1) 
        {
        	lineStr.append(new String(bb, 0, count));
        }
        is.close();
        return lineStr.toString();
      }
      else 
      {
        cmonLog.errorLog(className, "CFTokenResponseFetcher", "", "", "Bad response. response code = " + rc);
        
        is = conn.getErrorStream();
        byte[] bb = new byte[1024];
        int count = -1;
        StringBuffer lineStr = new StringBuffer("");
        while ((count = is.read(bb)) != -1) 
        {
        	lineStr.append(new String(bb, 0, count));
        }
        is.close();
        cmonLog.errorLog(className, "CFTokenResponseFetcher", "", "", "Bad response. Error = " + lineStr.toString());
      }
    }
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "CFTokenResponseFetcher", "", "", "Exception occur. Exception =", e);      
    }
    return null;
  }
  
  /**
   * Runs the memory limit, CPU shares and core count lookups one after another; a failed step is
   * logged and the remaining steps still run. The network_id argument is used as the container
   * handle in every command.
   */
  public void setLimitsAndCores(String network_id, CFMetricModel metricModel)
  {
    // get LimitMemory data
    if(!getAndSetLimitMemoryData(network_id, metricModel)) // LimitMemory
    {
      cmonLog.errorLog(className, "setLimitsAndCores", "", "", "LimitMemory Data not set successfully");
    }
    
    // get LimitCPU data
    if(!getAndSetLimitCPUData(network_id, metricModel)) // LimitCPU
    {
        cmonLog.errorLog(className, "setLimitsAndCores", "", "", "LimitCPU Data not set successfully");
    }
    
    // get cpu core
    if(!getAndSetCpuCore(network_id, metricModel))
    {
        cmonLog.errorLog(className, "setLimitsAndCores", "", "", "CPU cores not set successfully");
    }
  }

  private boolean getAndSetCpuCore(String handle, CFMetricModel metricModel)
  {
    if(cmonLog.debugLevel > cmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetCpuCore", "", "", "Method called.");
    
    try
    {
      // $sh is replaced with a fresh value from getUniqIdForCmd on each call, alongside the
      // $handle substitution.
      String cpuCoreCmd = configuration.getCpuCoreCmd().replace("$handle", handle).replace("$sh", getUniqIdForCmd());
      String resCpuCore = null;
      double cpuCore = -1;
      
      if(cm_cloud_foundary_ex_stats.dummyData)
          resCpuCore = "-1                        \r\nDEB 8:0 Write 0\r\n";
      else
          resCpuCore = cmonUtils.getRunCommandOutput(cpuCoreCmd, null);
      
      if(cmonLog.debugLevel > cmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetCpuCore", "", "", "response for cpuCoreCmd = " + resCpuCore);
      
      if(resCpuCore != null && !resCpuCore.equals(""))
      {
       // The output is split into lines; lines starting with ERR or DEB are skipped as
       // diagnostics.
       String []cpuCoreComps = resCpuCore.split("\n");
       if(cpuCoreComps.length >= 1)
       {
         for(String comp : cpuCoreComps)
         {
           comp = comp.trim();
           if(comp.startsWith("ERR") || comp.startsWith("DEB"))
             continue;

           // A non-numeric line throws here, and the method returns false without trying the
           // fallback command.
           cpuCore = Double.parseDouble(comp);

           // Add a double value to the metricModel object 
           if (cpuCore > 0)
           {
             // The first positive value is divided by 100000: an output of 200000 sets 2.0 cores.
             metricModel.setCpuCore(cpuCore/100000);
             if(cmonLog.debugLevel > cmonLog.INFO)
               cmonLog.debugLog(className, "getAndSetCpuCore", "", "", "Setting cpuCore = " + cpuCore );
             break;
           }
         }
         
         // Only the initial -1 triggers the fallback: output "-1", or only ERR/DEB lines, leads to
         // the processor command, but an output of "0" leaves cpuCore at 0 and no fallback runs.
         if(cpuCore == -1) // not found yet, trying again 
         {
           setCPUCoreByProcessorCmd(resCpuCore, handle, metricModel);
         }
       }
      }
      else
        setCPUCoreByProcessorCmd(resCpuCore, handle, metricModel);

      // True means no exception occurred, not that a core count was set.
      return true;
    }
    catch(Exception ex)
    {
       cmonLog.stackTraceLog(className, "getAndSetCpuCore", "", "", "Exception caught while setting cpu core. Exception = ", ex);
       return false;
    }
  }
  
  /**
   * try getting cpu cores with processor data
   * 
   * @param cpuCoreOutput output of the cpu core command
   * @param handle container handle
   * @param metricModel model in which cpu core is set
   */
  private void setCPUCoreByProcessorCmd(String cpuCoreOutput, String handle, CFMetricModel metricModel)
  {
    if(cmonLog.debugLevel > cmonLog.INFO)
      cmonLog.debugLog(className, "setCPUCoreByProcessorCmd", "", "", "Method called.");
    
    // Same line filtering as the primary command, but the first positive value is used as is: an
    // output of "6" sets 6.0 cores.
    String cpuProcessorCmd = configuration.getCpuCoreProcessorCmd().replace("$handle", handle).replace("$sh", getUniqIdForCmd());
    String resCpuCore = null;
    
    if(cm_cloud_foundary_ex_stats.dummyData)
      resCpuCore = "6";
    else
      resCpuCore = cmonUtils.getRunCommandOutput(cpuProcessorCmd, null);
    
    if(cmonLog.debugLevel > cmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetCpuCore", "", "", "response for cpuProcessorCmd = " + resCpuCore);
    
    if(resCpuCore != null && !resCpuCore.equals(""))
    {
     String []cpuCoreComps = resCpuCore.split("\n");
     if(cpuCoreComps.length >= 1)
     {
       for(String comp : cpuCoreComps)
       {
         comp = comp.trim();
         if(comp.startsWith("ERR") || comp.startsWith("DEB"))
           continue;

         // A parse failure here throws out of this method and makes getAndSetCpuCore return false.
         double cpuCore = Double.parseDouble(comp.trim());

         // Add a double value to the metricModel object 
         if (cpuCore > 0)
         {
           metricModel.setCpuCore(cpuCore);
           if(cmonLog.debugLevel > cmonLog.INFO)
             cmonLog.debugLog(className, "getAndSetCpuCore", "", "", "Setting cpuCore = " + cpuCore );
           break;
         }
       }
     }
    }
  }
  
  /*
  * Reading LimitMemory data
  */
  private boolean getAndSetLimitMemoryData(String handle, CFMetricModel metricModel)
  {
    if(cmonLog.debugLevel > cmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetLimitMemoryData", "", "", "Method called.");
    
    try
    {
      // Only $handle is substituted; this command has no $sh placeholder.
      String limitMemoryCmd = configuration.getLimitMemoryCmd().replace("$handle", handle);
      String limitMemoryResp = null;
      
      if(cm_cloud_foundary_ex_stats.dummyData)
        limitMemoryResp = "{\"limit_in_bytes\":267574}";
      else
        limitMemoryResp = cmonUtils.getRunCommandOutput(limitMemoryCmd, null);
      
      if(cmonLog.debugLevel > cmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetLimitMemoryData", "", "", "response for limitMemoryCmd = " + limitMemoryResp);

      JSONParser parser = new JSONParser();
      // Output that is not a JSON object ends in the catch and returns false.
      JSONObject outerObj = (JSONObject) parser.parse(limitMemoryResp);

      if (outerObj != null)
      {
        // String.valueOf turns a missing key into the text "null", which the next check rejects;
        // {"limit_in_bytes":1024} gives "1024" and sets 1024.0.
        String limitMemory = String.valueOf(outerObj.get("limit_in_bytes"));
        if(limitMemory != null && !limitMemory.equals("") && !limitMemory.equals("null")) 
        {
          // Add a double value to the metricModel object
          metricModel.setLimitMemory(Double.parseDouble(limitMemory));
            
          if(cmonLog.debugLevel > cmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetLimitMemoryData", "", "", "Setting limitMemory in model. limitMemory = " + limitMemory);
        }
        else
        {
            if(cmonLog.debugLevel > cmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetLimitMemoryData", "", "", "LimitMemory not set. limitMemory = " + limitMemory);
        }
      }
      // True even when the key was absent and nothing was set.
      return true;
    }
    catch(Exception ex)
    {
       cmonLog.stackTraceLog(className, "getAndSetLimitMemoryData", "", "", "Exception caught in while setting limit memory data. Exception = ", ex);
       return false;
    }
  }
  
   /*
   * Reading LimitCpu data
   */
   private boolean getAndSetLimitCPUData(String handle, CFMetricModel metricModel)
   {
     if(cmonLog.debugLevel > cmonLog.INFO)
       cmonLog.debugLog(className, "getAndSetLimitCPUData", "", "", "Method called.");
     
     try
     {
       // Like the memory limit, only $handle is substituted here.
       String limitCpuCmd = configuration.getLimitCpuCmd().replace("$handle", handle);
       String limitCpuResp = null;
       
       if(cm_cloud_foundary_ex_stats.dummyData)
          limitCpuResp = "{ \"limit_in_shares\": 2 }";
        else
          limitCpuResp = cmonUtils.getRunCommandOutput(limitCpuCmd, null);
    
        if(cmonLog.debugLevel > cmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetLimitCPUData", "", "", "response for limitCPUCmd = " + limitCpuResp);
        
        JSONParser parser = new JSONParser();                  
        JSONObject outerObj = (JSONObject) parser.parse(limitCpuResp);
          
        if (outerObj != null)
        {
          // A missing key becomes the text "null" and is skipped; {"limit_in_shares":2} sets 2.0.
          String limitCpu = String.valueOf(outerObj.get("limit_in_shares"));
          
          if(limitCpu != null && !limitCpu.equals("") && !limitCpu.equals("null")) 
          {
            // Add a double value to the metricModel object 
            metricModel.setLimitCpu(Double.parseDouble(limitCpu));
            if(cmonLog.debugLevel > cmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetLimitCPUData", "", "", "Setting limitCpu in model. limitCpu = " + limitCpu);
          }
          else
          {
            if(cmonLog.debugLevel > cmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetLimitCPUData", "", "", "LimitCpu not set. limitCpu = " + limitCpu);
          }
        }
      // True even when no CPU limit was stored.
      return true;
     }
     catch(Exception ex)
     {
       cmonLog.stackTraceLog(className, "getAndSetLimitCPUData", "", "", "Exception caught in while setting limit cpu data. Exception = ", ex);
       return false;
     }
   }

  
  /**
   * Builds the $sh value as current epoch milliseconds, an underscore, a random double in [0,1),
   * and "_monitor", e.g. "12345_0.5_monitor"; two calls in the same millisecond differ only in the
   * random part.
   */
  public static String getUniqIdForCmd()
  {
	  String sh = String.valueOf(System.currentTimeMillis());
	  double random = Math.random();
	  return (sh + "_" + random + "_" + "monitor");
  }   
}
