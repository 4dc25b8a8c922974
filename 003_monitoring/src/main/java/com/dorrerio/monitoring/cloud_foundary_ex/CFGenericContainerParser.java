/*
 * Gathers per-container data on a host by running configured shell commands and REST requests,
 * then writes the results into caller-owned maps and metric models. parseContainerResponse turns a
 * container-list JSON into a set of handles, and parseAndSetData runs one CFCallableService per
 * handle on a fixed thread pool and merges the maps they return. updateAndGetAppNameMap resolves a
 * handle to an "appName>serverIp" string through a network-id command and three chained API
 * requests (app, space, organization), caching results in maps the caller passes in. Before those
 * requests it calls getCFToken, which keeps the access token and its expiry in the token DTO of
 * the shared httpObj. setLimitsAndCores fills a CFMetricModel with the memory limit, CPU share
 * limit and core count from further commands, and whenever cm_cloud_foundary_ex_stats.dummyData is
 * set each command or request is replaced by a fixed literal response.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import com.dorrerio.commons.http.GenericRestConfiguration;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

//Container parsing and setting of data in model
public class CFGenericContainerParser 
{
  /**
   * Tag passed as the class argument to every CmonLog call in this class.
   */
  private String className = "CFGenericContainerParser";
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  /**
   * Null until the first parseAndSetData call that has at least one handle; each such call
   * replaces it with a new pool.
   */
  protected ExecutorService threadExecutor = null;
  private CloudFoundaryConfiguration configuration;
  /**
   * Sends every REST request and holds the token DTO that getCFToken fills and the API calls read,
   * so parsers built with the same object share one token.
   */
  cm_http_monitor_ex httpObj;

  /**
   * Only stores its collaborators; nothing is fetched or run until a method is called.
   */
  public CFGenericContainerParser(CmonLog cmonLog, CmonUtils cmonUtils, CloudFoundaryConfiguration configuration,cm_http_monitor_ex iHTTPObj)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.configuration = configuration;
    httpObj=iHTTPObj;
  }
 
  /**
   * Expects a JSON object with a "Handles" array and returns a map from each non-empty handle to
   * itself, so duplicate handles collapse into one entry. Example: {"Handles":["a","","a","b"]}
   * gives {a=a, b=b}. A missing "Handles" key gives an empty map, while unparsable text or a root
   * that is not an object raises an exception that is logged and becomes null, so callers must
   * tell empty apart from null.
   */
  public HashMap<String,String> parseContainerResponse(String contianerList)
   {
   // Debug messages here and throughout are written only when the log level is above INFO.
   if(cmonLog.debugLevel > CmonLog.INFO) 
      cmonLog.debugLogAlways(className, "parseContainerResponse", "", "", "Method Called");

    HashMap<String,String> handleHash= new HashMap();
    try
    {
        JSONObject root = (JSONObject)new JSONParser().parse(contianerList);

        if (root != null && root.get("Handles") != null) 
        {
            JSONArray handleArray =(JSONArray) root.get("Handles");
            for(int colCount = 0; colCount < handleArray.size(); colCount++)
            {
                // toString on a null array element throws, and the catch below then turns the
                // whole result into null.
                String handle = handleArray.get(colCount).toString();
                if (handle != null && !handle.equals(""))
                  handleHash.put(handle,handle);
            }
       }
        
        return handleHash;
    }
    catch(Exception ex)
    {
        cmonLog.stackTraceLog(className, "parseContainerResponse", "", "", "Exception from parsing cf Container response." ,ex);
        return null;
    }
   }    

  /**
   * Runs the configured stats command for every handle in parallel and merges each task's returned
   * map into vectorMap, which belongs to the caller and is only added to here. Returns false when
   * handleHash is empty, when vectorMap is still empty after merging, or on any exception,
   * including one thrown inside a task; otherwise it returns true.
   */
  public boolean parseAndSetData(HashMap<String,String> handleHash, HashMap<String,CFModel> vectorMap )
  {
    if(cmonLog.debugLevel > CmonLog.INFO) 
     cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method called");

    try //Handle Exception
     {
       ArrayList<Callable<HashMap>> callableList = new ArrayList<Callable<HashMap>>();
       String command ="";
       //For each handle we create a callable service which parses the stats output
       for (Map.Entry<String,String> mapElement : handleHash.entrySet())
       {
           String key = mapElement.getKey();
           if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "CF Handle id = " + key);

           // Each handle gets its own copy of the command template with every "$handle" replaced;
           // a template "stats $handle" and handle h1 give "stats h1".
           command = configuration.getContainersStatsCmd().replace("$handle",key);

           if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Container stats command = " + command);

           // Each task receives its finished command and its handle, and its map is merged after
           // all tasks end.
           callableList.add(new CFCallableService(command, key, cmonLog, cmonUtils, configuration));
       }
        //get content of Multiple container stats command 
        if(cmonLog.debugLevel > CmonLog.INFO) 
          cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + callableList.size() + " threads.");

        // Checked before the pool is created, because newFixedThreadPool rejects a size of zero.
        if(callableList.size() == 0)
         return false;

        // One thread per handle, so every stats command runs at once; 20 handles mean 20 threads.
        threadExecutor = Executors.newFixedThreadPool(callableList.size());
        // invokeAll returns only after every task has finished, normally or by exception, and it
        // keeps the futures in task order.
        List<Future<HashMap>> futureList = threadExecutor.invokeAll(callableList);

        for(int f=0; f < futureList.size(); f++)
        {
            Future<HashMap> containerFuture = futureList.get(f);
            if(!containerFuture.isDone())
              continue;

            // get rethrows a task's exception wrapped in ExecutionException, which ends the merge
            // loop and makes the method return false.
            HashMap<String,CFModel> dataMap = (HashMap<String,CFModel>) containerFuture.get();
            if(cmonLog.debugLevel > CmonLog.INFO) 
              cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "DataMap return by Callable Service = " + dataMap);

            // putAll lets a later task's entry replace an earlier one that has the same key.
            if(dataMap != null)
              vectorMap.putAll(dataMap);
        }
      
        // Lets the pool threads exit; every task has already finished, so no work is cut short.
        threadExecutor.shutdown();

        // The size test also counts entries that vectorMap held before this call.
        if(vectorMap.size() == 0)
          return false; 

        if(cmonLog.debugLevel > CmonLog.INFO) 
          cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "vectorMap = " + vectorMap);
    }
    catch(Exception ex)
    {
        if(cmonLog.debugLevel > CmonLog.INFO) 
          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in getting data." ,ex);
        else
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Exception in getting data. Exception = " + ex);

        return false;
    }

    return true;
  }

  //To get the App name from server if not in the hash and store in the hash also and then return it.
  public String updateAndGetAppNameMap(String handleId, HashMap<String,String> UpdateAppNameMap,String ip,Map<String, TreeMap<String, String>> spaceAndOrgNameMap)
  {
    if(cmonLog.debugLevel > CmonLog.INFO) 
      cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "Method called");
    // Cache first: a handle already in UpdateAppNameMap is answered at once. Otherwise the steps
    // run in a fixed order: token, network-id command, app API, space URL, organization URL. A
    // step that fails early returns null, and so does any exception; the space and organization
    // names go into spaceAndOrgNameMap under the handle.
    try
    {
       if (UpdateAppNameMap.get(handleId) == null)
       {
          String networkId = null;
          String responseNetworkId = null;
          String responseApp = null;
          String responseSpace = null;
          String responseOrg = null;
          String appName=null;
          String spaceName=null;
          String appNameAndServerIp = null;
          String organizationUrl=null;
          String baseUrl=null;
          // Default server part of the result, kept when the network-id response reports no
          // ExternalIP.
          String serverIp = ip;//put the ip here like if shared save provided ip
          String organizationName = null;
          TreeMap<String, String> spaceAndOrgName = new TreeMap<String, String>();
          // Must come before any API call below, since each one sends the token held by httpObj.
          boolean sucessToken = getCFToken();//Get authendpoint and token to access 

          if(!sucessToken)
          {
           if (cmonLog.debugLevel > CmonLog.INFO)
             cmonLog.errorLog(className, "updateAndGetAppNameMap", "", "", "Error in getting token.");

           return null;
          }

          if(cmonLog.debugLevel > CmonLog.INFO) 
            cmonLog.debugLogAlways(className,  "updateAndGetAppNameMap", "", "","Going to get appName for handle = " + handleId);

          //get the network.app_id and erternal ip
          String networkIdCmd = configuration.getNetworkIdCmd();
          // A template without "$handle" is run unchanged.
          if (networkIdCmd.indexOf("$handle") != -1)
            networkIdCmd = networkIdCmd.replace("$handle", handleId);

          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "networkIdCmd after update = " + networkIdCmd);

          // With dummyData set, a literal response is parsed instead of running the command; every
          // request below follows the same pattern.
          if (cm_cloud_foundary_ex_stats.dummyData)
           responseNetworkId = "{\"State\":\"active\",\"Events\":null,\"HostIP\":\"255.255.255.255\",\"ContainerIP\":\"10.255.171.4\",\"ExternalIP\":\"10.144.0.12\",\"ContainerPath\":\"\",\"ProcessIDs\":null,\"Properties\":{\"executor:owner\":\"executor\",\"garden.network.container-ip\":\"10.255.171.4\",\"garden.network.external-ip\":\"10.144.0.12\",\"garden.network.host-ip\":\"255.255.255.255\",\"garden.network.mapped-ports\":\"[{\\\"HostPort\\\":61000,\\\"ContainerPort\\\":7891},{\\\"HostPort\\\":61001,\\\"ContainerPort\\\":2222},{\\\"HostPort\\\":61002,\\\"ContainerPort\\\":61001},{\\\"HostPort\\\":61003,\\\"ContainerPort\\\":61002}]\",\"garden.state\":\"created\",\"network.app_id\":\"b359ae66-02ec-4f24-be15-a67ba71c8b19\",\"network.container_workload\":\"app\",\"network.org_id\":\"35e04501-412f-413f-aa66-a34a03ff0ec7\",\"network.policy_group_id\":\"b359ae66-02ec-4f24-be15-a67ba71c8b19\",\"network.ports\":\"7891\",\"network.space_id\":\"7e782950-78e5-4108-9229-b5eb9601cc3e\"},\"MappedPorts\":[{\"HostPort\":61000,\"ContainerPort\":7891},{\"HostPort\":61001,\"ContainerPort\":2222},{\"HostPort\":61002,\"ContainerPort\":61001},{\"HostPort\":61003,\"ContainerPort\":61002}]}";
          else
          {
            responseNetworkId = cmonUtils.getRunCommandOutput(networkIdCmd,null);
          }

          // A null or empty command output skips parsing, which leaves networkId null and ends the
          // lookup below.
          if (responseNetworkId != null && !responseNetworkId.equals(""))
          {
             JSONObject root = (JSONObject)new JSONParser().parse(responseNetworkId);
             if (root != null)
             {
                if (root.get("Properties") != null)
                {
                    JSONObject propertiesChild = (JSONObject) root.get("Properties");
                    // The app id comes from Properties["network.app_id"] and is later put in place
                    // of "$guid" in the app API template.
                    if (propertiesChild.get("network.app_id") != null && !propertiesChild.get("network.app_id").equals(""))
                    {
                      networkId = (String) propertiesChild.get("network.app_id").toString();
                      if (cmonLog.debugLevel > CmonLog.INFO)
                        cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "network.app_id = " + networkId);
                    }
                }
                // ExternalIP replaces the ip argument, so the cached value names the container's
                // external address whenever one is reported.
                if (root.get("ExternalIP") != null && !root.get("ExternalIP").equals(""))
                {
                   serverIp = (String) root.get("ExternalIP").toString();
                   if(cmonLog.debugLevel > CmonLog.INFO)
                      cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "serverIp = " + serverIp);
                }
             }
          }  
          //call api to get the appName
          if (networkId == null)
          {
             if (cmonLog.debugLevel > CmonLog.INFO)
               cmonLog.errorLog(className, "updateAndGetAppNameMap", "", "", "Getting network-id null.");
   
             return null;
          }

          String appNameAPI = configuration.getAppNameAPI();
          // networkId cannot be null here; a template without "$guid" is sent as it is.
          if (appNameAPI.indexOf("$guid") != -1 && networkId != null)
            appNameAPI = appNameAPI.replace("$guid", networkId);
        
          if(cmonLog.debugLevel > CmonLog.INFO)
           cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "appNameAPI after update = " + appNameAPI);

          if (cm_cloud_foundary_ex_stats.dummyData)
           responseApp = "{\"guid\":\"fe49a75f-623e-45d7-87ec-bb08a882f8ea\",\"created_at\":\"2023-08-16T06:48:43Z\",\"updated_at\":\"2023-08-22T04:51:05Z\",\"name\":\"wavefront-firehose-nozzle\",\"state\":\"STARTED\",\"lifecycle\":{\"type\":\"buildpack\",\"data\":{\"buildpacks\":[\"https://github.com/cloudfoundry/java-buildpack.git\"],\"stack\":\"cflinuxfs3\"}},\"relationships\":{\"space\":{\"data\":{\"guid\":\"4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d\"}}},\"metadata\":{\"labels\":{},\"annotations\":{}},\"links\":{\"self\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea\"},\"environment_variables\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/environment_variables\"},\"space\":{\"href\":\"https://api.sys.cfdemo.example/v3/spaces/4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d\"},\"processes\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/processes\"},\"packages\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/packages\"},\"current_droplet\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/droplets/current\"},\"droplets\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/droplets\"},\"tasks\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/tasks\"},\"start\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/actions/start\",\"method\":\"POST\"},\"stop\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/actions/stop\",\"method\":\"POST\"},\"revisions\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/revisions\"},\"deployed_revisions\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/revisions/deployed\"},\"features\":{\"href\":\"https://api.sys.cfdemo.example/v3/apps/fe49a75f-623e-45d7-87ec-bb08a882f8ea/features\"}}}";
            else
           {
            // Sends the token that getCFToken fetched or confirmed at the start of this call.
            responseApp = httpObj.sendRequestToServer(appNameAPI, httpObj.getTokenFromDTO());
           }
                    
          if(cmonLog.debugLevel > CmonLog.INFO)
           cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "appNameAPI appNameRes = " + responseApp);

          if(responseApp != null && !responseApp.equals(""))
          {
            JSONObject rootResp = (JSONObject)new JSONParser().parse(responseApp);

            if (rootResp != null)
            {
               // A response without "name" makes toString throw; the exception is logged and the
               // method returns null without caching anything.
               appName = (String) rootResp.get("name").toString();
               if(appName != null && !appName.equals(""))
               {
                  // Example: app name "orders" and server ip value S give "orders>S". An empty
                  // name leaves this null, so the handle is not cached.
                  appNameAndServerIp = appName + ">" + serverIp;
               }  

               // links.space.href is the URL of the app's space, which is requested next.
               if(rootResp.get("links") != null)
               {
                  JSONObject linksObj = (JSONObject) rootResp.get("links");
                  if(linksObj.get("space") != null)
                  {
                     JSONObject spaceObj = (JSONObject) linksObj.get("space");

                     if(spaceObj != null && spaceObj.get("href")!=null && !spaceObj.get("href").equals(""))
                     {
                        baseUrl = (String) spaceObj.get("href").toString();
                        if (cmonLog.debugLevel > CmonLog.INFO)
                         cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "spacesUrl = " + baseUrl);
                     }  
                  }
               }
            }
          }
          if (cm_cloud_foundary_ex_stats.dummyData)
           responseSpace = "{\"guid\":\"4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d\",\"created_at\":\"2023-08-08T15:03:01Z\",\"updated_at\":\"2023-08-08T15:03:01Z\",\"name\":\"system\",\"relationships\":{\"organization\":{\"data\":{\"guid\":\"12b7e4cc-1222-4454-881e-9c1b3ccc8bfe\"}},\"quota\":{\"data\":null}},\"metadata\":{\"labels\":{},\"annotations\":{}},\"links\":{\"self\":{\"href\":\"https://api.sys.cfdemo.example/v3/spaces/4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d\"},\"organization\":{\"href\":\"https://api.sys.cfdemo.example/v3/organizations/12b7e4cc-1222-4454-881e-9c1b3ccc8bfe\"},\"features\":{\"href\":\"https://api.sys.cfdemo.example/v3/spaces/4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d/features\"},\"apply_manifest\":{\"href\":\"https://api.sys.cfdemo.example/v3/spaces/4d2e99fe-0d3a-4d0d-a076-5c7a677aa10d/actions/apply_manifest\",\"method\":\"POST\"}}}";
          else
          {
            // baseUrl is still null here when the app response carried no space link.
            responseSpace = httpObj.sendRequestToServer(baseUrl, httpObj.getTokenFromDTO());
          }

          if(responseSpace != null && !responseSpace.equals(""))
          {
            JSONObject rootResp = (JSONObject)new JSONParser().parse(responseSpace);

            if (rootResp != null)
            {
              // Stored under the key "space"; a missing name leaves that key out of the TreeMap.
              if(rootResp.get("name") != null && !rootResp.get("name").equals(""))
              {
                 spaceName=  (String) rootResp.get("name").toString();
                 spaceAndOrgName.put("space",spaceName);
                 if (cmonLog.debugLevel > CmonLog.INFO)
                   cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "spaceName = " + spaceName);
              }
             
              if(rootResp.get("links") != null)
              {
                 JSONObject linksObj = (JSONObject) rootResp.get("links");
                 // links.organization.href is the URL requested next for the organization name.
                 if(linksObj.get("organization") != null)
                 {
                    JSONObject spaceObj = (JSONObject) linksObj.get("organization");
                    if(spaceObj != null && spaceObj.get("href")!=null && !spaceObj.get("href").equals(""))
                    {
                       organizationUrl = (String) spaceObj.get("href").toString();
                       if (cmonLog.debugLevel > CmonLog.INFO)
                         cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "organizationUrl = " + organizationUrl);
                    } 
                 }
              }
            }
          } 
          if (cm_cloud_foundary_ex_stats.dummyData)
           responseOrg = "{\"guid\":\"2a523f52-7783-4777-85d6-09573ea723ba\",\"created_at\":\"2023-08-23T10:47:19Z\",\"updated_at\":\"2023-08-23T10:47:20Z\",\"name\":\"javaTanzu\",\"suspended\":false,\"relationships\":{\"quota\":{\"data\":{\"guid\":\"95dfafed-5f3a-4ed2-8dd8-e3f4f400091d\"}}},\"metadata\":{\"labels\":{},\"annotations\":{}},\"links\":{\"self\":{\"href\":\"https://api.sys.cfdemo.example/v3/organizations/2a523f52-7783-4777-85d6-09573ea723ba\"},\"domains\":{\"href\":\"https://api.sys.cfdemo.example/v3/organizations/2a523f52-7783-4777-85d6-09573ea723ba/domains\"},\"default_domain\":{\"href\":\"https://api.sys.cfdemo.example/v3/organizations/2a523f52-7783-4777-85d6-09573ea723ba/domains/default\"},\"quota\":{\"href\":\"https://api.sys.cfdemo.example/v3/organization_quotas/95dfafed-5f3a-4ed2-8dd8-e3f4f400091d\"}}}";
          else
          {
            responseOrg = httpObj.sendRequestToServer(organizationUrl, httpObj.getTokenFromDTO());
          }

          if(responseOrg != null && !responseOrg.equals(""))
          {
            JSONObject rootResp = (JSONObject)new JSONParser().parse(responseOrg);

            if (rootResp != null)
            {
               if(rootResp.get("name") != null && !rootResp.get("name").equals(""))
               {
                 organizationName = (String) rootResp.get("name").toString();
                 // Stored under the key "organization", next to "space".
                 spaceAndOrgName.put("organization",organizationName);
                 if (cmonLog.debugLevel > CmonLog.INFO)
                   cmonLog.debugLogAlways(className, "updateAndGetAppNameMap", "", "", "organizationName = " + organizationName);
               }
            }
          } 
          // Stored for each handle that reaches this point, even with an empty TreeMap, replacing
          // any earlier entry for the handle.
          spaceAndOrgNameMap.put(handleId,spaceAndOrgName);
          // Cached only once the space and organization lookups are through, so a failed one is retried.
          if(appNameAndServerIp != null)
            UpdateAppNameMap.put(handleId,appNameAndServerIp);
       } 
      
       // Null when the app name could not be resolved, so the next call for this handle repeats
       // every lookup.
       return UpdateAppNameMap.get(handleId);  
    }
    catch(Exception ex)
    {
       cmonLog.stackTraceLog(className, "updateAndGetAppNameMap", "", "", "Exception in getting app name for handle = " + handleId, ex);
       return null;
    }
 }

 /**
  * Returns true at once while the stored token is still valid. Otherwise it reads
  * authorization_endpoint from tokenURL + "/info", posts a password grant to that endpoint +
  * "/oauth/token", and stores the new access token and expiry in httpObj's token DTO. Returns
  * false when the info call gives no response or no endpoint, or when the token response lacks
  * access_token; in those cases the DTO keeps its old values.
  */
 private boolean getCFToken() //Get authendpoint of server and the token
  {
    if(cmonLog.debugLevel > CmonLog.INFO)
    cmonLog.debugLogAlways(className, "getCFToken", "", "", "Method called.");

    // A token is reused until bufferPeriod ms before it expires; with expiration 1,000,000 and
    // buffer 60,000 it is reused while the clock reads below 940,000.
    if((httpObj.getTokenFromDTO() != null) && (System.currentTimeMillis() < (httpObj.getTokenDTOObj().getExpiration_Time() - httpObj.getTokenDTOObj().getBufferPeriod()) ))
    {
      if(cmonLog.debugLevel > CmonLog.INFO)
       cmonLog.debugLogAlways(className, "getCFToken", "", "", "Token not expired yet, so continuing with the same token.");

      return true;
    }  

    String tokenURL_dtls = configuration.getTokenURL();
    // A configured URL U is queried as U/info.
    String baseTokenUrl=tokenURL_dtls+"/info";

    // One configuration object serves both requests: it is set up here for the info call, then its
    // fields are overwritten below for the token POST.
    GenericRestConfiguration grc=new GenericRestConfiguration();
    grc.setTokenArgument(baseTokenUrl);
    String tokenResp=null;
    String baseUrl = null;
    if(cmonLog.debugLevel > CmonLog.INFO)
    cmonLog.debugLogAlways(className, "getCFToken", "", "", "baseTokenUrl = " + baseTokenUrl);

   
    if (cm_cloud_foundary_ex_stats.dummyData)
     tokenResp = "{\"name\":\"vcap\",\"build\":\"2222\",\"support\":\"http://support.cloudfoundry.com\",\"version\":2,\"description\":\"Cloud Foundry sponsored by Pivotal\",\"authorization_endpoint\":\"http://localhost:8080/uaa\",\"token_endpoint\":\"http://localhost:8080/uaa\",\"min_cli_version\":null,\"min_recommended_cli_version\":null,\"api_version\":\"2.156.0\",\"app_ssh_endpoint\":\"ssh.system.domain.example.com:2222\",\"app_ssh_host_key_fingerprint\":\"47:0d:d1:c8:c3:3d:0a:36:d1:49:2f:f2:90:27:31:d0\",\"app_ssh_oauth_client\":null,\"routing_endpoint\":\"http://localhost:3000\",\"logging_endpoint\":\"ws://loggregator.vcap.me:80\"}";
    else
    {
     tokenResp = httpObj.sendRequestToServer(grc,baseTokenUrl, null);
    }

    if(cmonLog.debugLevel > CmonLog.INFO) 
      cmonLog.debugLogAlways(className, "getCFToken", "", "", "tokenEndPointResp for baseTokenUrl = "+ baseTokenUrl+", res="+tokenResp);

    if(tokenResp == null || tokenResp.equals(""))
    {
      cmonLog.errorLog(className, "getCFToken", "", "", "No EndPoint found for authorization.");
      return false;
    }

    JSONObject JSONlinks  = httpObj.getJSONObject(tokenResp);
   
    if(JSONlinks != null && JSONlinks.get("authorization_endpoint")!=null )
    {
       baseUrl =   JSONlinks.get("authorization_endpoint").toString();
       // Example: an authorization_endpoint E gives the token URL E/oauth/token.
       baseUrl = baseUrl +"/oauth/token";
       if(cmonLog.debugLevel > CmonLog.INFO)
       cmonLog.debugLogAlways(className, "getCFToken", "", "", "authEndPointUrl = " + baseUrl);
    }
    String authEndPointUrl=baseUrl;
    if(authEndPointUrl == null || authEndPointUrl.equals(""))
    {
      cmonLog.errorLog(className, "getCFToken", "", "",  "AuthEndPointUrl for cloudFoundary is either null or blank. AuthEndPointUrl = " + authEndPointUrl);
      return false;
    }  
    
    String clientId=configuration.getClientId();
    String cilentSecret=configuration.getClientSecret();
    String concat="" + clientId + ":" + cilentSecret;
    String byteCode="Basic "+net.iharder.Base64.encodeBytes(concat.getBytes());

    // The user credentials from configuration travel in the request body, apart from the client
    // credentials.
    String usrName=configuration.getTokenUsr();
    String pwd=configuration.getTokenPwd();
    // Form-encoded, and encoded once more because sendRequestToServer URL-decodes the body.
    String reqBody="username="+URLEncoder.encode(URLEncoder.encode(String.valueOf(usrName), StandardCharsets.UTF_8), StandardCharsets.UTF_8)+"&password="+URLEncoder.encode(URLEncoder.encode(String.valueOf(pwd), StandardCharsets.UTF_8), StandardCharsets.UTF_8)+"&client_id="+URLEncoder.encode(URLEncoder.encode(String.valueOf(clientId), StandardCharsets.UTF_8), StandardCharsets.UTF_8)+"&grant_type=password&response_type=token";

       // Taken before the token request is sent, so the expiry is counted from when the request
       // began and cannot fall later than the lifetime the server grants.
       long currentTime=System.currentTimeMillis();
       grc.setTokenArgument(authEndPointUrl); 
       grc.setTokenRequestType("POST");
       // The client id and secret are set as the request's user name and password.
       grc.setTokenUserName(configuration.getClientId());
       grc.setTokenPassword(configuration.getClientSecret());
       grc.setTokenRequestBody(reqBody);
       grc.setEncryptedPassword(true);

       // Marks the body as form data, matching the encoded reqBody.
       List<String> reqHeaders = Arrays.asList("Content-type:application/x-www-form-urlencoded");
       grc.setTokenRequestHeaders(reqHeaders);

        String tokenResp1 = null;
       if (cm_cloud_foundary_ex_stats.dummyData)
        tokenResp1 = "{\"access_token\":\"e0da82f692b7151fdfc00f06f7b63c80\",\"token_type\":\"bearer\",\"id_token\":\"eyJhbGciOiJIUzI1NiIsImprdSI6Imh0dHBzOi8vbG9jYWxob3N0OjgwODAvdWFhL3Rva2VuX2tleXMiLCJraWQiOiJsZWdhY3ktdG9rZW4ta2V5IiwidHlwIjoiSldUIn0.eyJzdWIiOiIwYjMyY2JiMy1iZDIzLTQwMzQtYTVkNS04NmE4N2VhYmE5OTUiLCJhdWQiOlsibG9naW4iXSwiaXNzIjoiaHR0cDovL2xvY2FsaG9zdDo4MDgwL3VhYS9vYXV0aC90b2tlbiIsImV4cCI6MTYxMTkwMDk1NCwiaWF0IjoxNjExODU3NzU0LCJhenAiOiJsb2dpbiIsInNjb3BlIjpbIm9wZW5pZCJdLCJlbWFpbCI6ImtFM29rZ0B0ZXN0Lm9yZyIsInppZCI6InVhYSIsIm9yaWdpbiI6InVhYSIsImp0aSI6ImUwZDNmOTc1YmY4ODQ3ZjVhM2UzOTJjMDUzMzQ1NWM4IiwiZW1haWxfdmVyaWZpZWQiOnRydWUsImNsaWVudF9pZCI6ImxvZ2luIiwiY2lkIjoibG9naW4iLCJncmFudF90eXBlIjoiYXV0aG9yaXphdGlvbl9jb2RlIiwidXNlcl9uYW1lIjoia0Uzb2tnQHRlc3Qub3JnIiwicmV2X3NpZyI6IjI3MmU1YjE5IiwidXNlcl9pZCI6IjBiMzJjYmIzLWJkMjMtNDAzNC1hNWQ1LTg2YTg3ZWFiYTk5NSIsImF1dGhfdGltZSI6MTYxMTg1Nzc1NH0.8t50Gdlcl8GZpmJMU8-Hjw1WLuyeZrTzNUjq8PBV7ek\",\"refresh_token\":\"7b31c37918344f4699997c8a3e79a8b8-r\",\"expires_in\":43199,\"scope\":\"openid oauth.approvals\",\"jti\":\"e0da82f692b7151fdfc00f06f7b63c80\"}";
       else
       {
        tokenResp1 = httpObj.sendRequestToServer(grc,authEndPointUrl, null);
        }

        if(cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, "getCFToken", "", "", "tokenResp for authEndPointUrl = " + authEndPointUrl + ", tokenResp received = " + (tokenResp1 != null));
       JSONObject JSONRes  = httpObj.getJSONObject(tokenResp1);

       if(JSONRes == null) //Error in getting token through this endpoint
       {   
          cmonLog.errorLog(className, "getCFToken", "", "", "Response is either null or blank for authEndPointUrl = " + authEndPointUrl);
          return false;
       }

       // A missing or empty token fails the refresh and leaves the DTO unchanged.
       if(JSONRes.get("access_token") == null || JSONRes.get("access_token").toString().equals(""))
       {
          cmonLog.errorLog(className, "getCFToken", "", "", "access_token not found in response for authEndPointUrl = " + authEndPointUrl);
          return false;
       }

       if(JSONRes.get("access_token")!=null )
       {
          String cfToken= JSONRes.get("access_token").toString();
          if(cfToken != null && !cfToken.equals(""))
          {
            httpObj.setTokenToDTO(cfToken);

            if(cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "getCFToken", "", "", "Setting token in tokenDTO.");
          }    
       }

       // expires_in is in seconds; 43199 sets the expiry to currentTime + 43,199,000 ms. Without
       // the key the DTO keeps its previous expiration, but the method still returns true.
       if(JSONRes.get("expires_in")!=null)
       {
          long expires_in=Long.parseLong(JSONRes.get("expires_in").toString());
          httpObj.getTokenDTOObj().setExpiration_Time(currentTime+(expires_in*1000));//convert seconds to ms
          
          if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "getCFToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " + ((expires_in*1000)) + " ms");
       }   

       return true;
  }

  /**
   * Posts reqBody over HTTPS with byteCode as the Authorization header and returns the body of a
   * 200 response. Any other status logs the error body and returns null, and any exception also
   * returns null, including the cast failing for a URL that is not HTTPS.
   */
  private String CFTokenResponseFetcher(String authEndPointUrl,String byteCode,String reqBody)
  {
    if(cmonLog.debugLevel > CmonLog.INFO) 
     {
       cmonLog.debugLogAlways(className, "CFTokenResponseFetcher", "", "", "Method Called.");
       cmonLog.debugLogAlways(className, "CFTokenResponseFetcher", "", "", "authEndPointUrl=" + authEndPointUrl);
     }

    HttpsURLConnection urlConnection = null;
    InputStream in;
    int respCode = 0;
    String resp= null;
    String jsonResponse = "";
    
    try
    {    
        URL url = new URL(authEndPointUrl);
        resp="";
        urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream is called, or writing the body fails.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Authorization", byteCode);
        urlConnection.setDoInput(true);

        StringBuffer sb = new StringBuffer();
        sb.append(reqBody);
        OutputStream os = urlConnection.getOutputStream();
        // getBytes with no argument encodes the body in the platform default charset.
        os.write(sb.toString().getBytes());
        os.flush();
        os.close();

        // The body stream is already closed here, and getResponseCode completes the request and
        // reads the status.
        respCode = urlConnection.getResponseCode();
        if(respCode == 200) //Response is good
        {
             in = urlConnection.getInputStream();
      
             byte[] bytes = new byte[1024];
             StringBuffer sb1 = new StringBuffer("");
             int len = 0;
             String line = "";

            // Reads in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            while ((len=in.read(bytes)) != -1)
            {
               line = new String(bytes, 0, len);
               sb1.append(line);
            }
            in.close();

            return sb1.toString();
       } 
       else //Bad response in token api
       {
            cmonLog.errorLog(className, "CFTokenResponseFetcher", "", "", "Bad response. response code = " + respCode);
            in = urlConnection.getErrorStream();
               
            byte[] bytes = new byte[1024];
            StringBuffer sb1 = new StringBuffer("");
            int len = 0;
            String line = "";
             
            // The error body is read the same way so that it can be logged.
            while ((len = in.read(bytes)) != -1)
            {
                line = new String(bytes, 0, len);
                sb1.append(line);
            }
            in.close();
            cmonLog.errorLog(className, "CFTokenResponseFetcher", "", "", "Bad response. Error = " + sb1.toString());
      } 
   }
   catch(Exception ex)
   {
       cmonLog.stackTraceLog(className, "CFTokenResponseFetcher", "", "", "Exception occur. Exception =", ex);
       return null;
   }

   // Reached only after a response other than 200.
   return null;
  }

  /**
   * Three independent steps: a failing one is only logged and the others still run, so the model
   * can end up partly filled.
   */
  public void setLimitsAndCores(String handleId, CFMetricModel metricModel)
  {
    if(!getAndSetLimitMemoryData(handleId, metricModel))
      cmonLog.errorLog(className, "setLimitsAndCores", "", "", "LimitMemory Data not set successfully");

    if(!getAndSetLimitCPUData(handleId, metricModel))
      cmonLog.errorLog(className, "setLimitsAndCores", "", "", "LimitCPU Data not set successfully");


    if(!getAndSetCpuCore(handleId, metricModel))
      cmonLog.errorLog(className, "setLimitsAndCores", "", "", "CPU cores not set successfully");
  }

  /**
   * Runs the configured core command with "$handle" and "$sh" substituted and divides the first
   * positive numeric line by 100000; a line "150000" sets 1.5 cores. It falls back to
   * setCPUCoreByProcessorCmd when the output is empty or cpucore is still -1 after the loop.
   * Returns false only on an exception, such as a number that will not parse.
   */
  private boolean getAndSetCpuCore(String handleId,CFMetricModel metricModel) 
  {
    if(cmonLog.debugLevel > CmonLog.INFO)
    cmonLog.debugLogAlways(className, "getAndSetCpuCore", "", "", "Method called.");

    try
    {
      String cpuCmd = configuration.getCpuCoreCmd();
      cpuCmd = cpuCmd.replace("$handle", handleId);
      // "$sh" gets a fresh value from getUniqIdForCmd on every run.
      cpuCmd=cpuCmd.replace("$sh", getUniqIdForCmd());

      String response = null;
      double cpucore=-1;
      if (cm_cloud_foundary_ex_stats.dummyData)
       response ="-1                        \r\nDEB 8:0 Write 0\r\n";
      else
      {
        response = cmonUtils.getRunCommandOutput(cpuCmd, null);
      }

      if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, "getAndSetCpuCore", "", "", "response for cpuCoreCmd = " + response);

      if(response != null && !response.equals(""))
      {
        // Lines are split on "\n", and trim then removes any "\r" left over from "\r\n" line
        // endings.
        String[] resArr = response.split("\n");
       
        if(resArr.length >=1) //Response is good
        {
          for(String result: resArr)
          {
            result = result.trim();

            // Lines starting with ERR or DEB are skipped instead of parsed.
            if(result.startsWith("ERR") || result.startsWith("DEB"))
               continue;

            // Every other line must be a number, or parseDouble throws and the method returns
            // false.
            cpucore = Double.parseDouble(result);
         
            // Zero and negative values are not stored, and the loop goes on to later lines.
            if(cpucore > 0)
            {
               double noOfCores = (cpucore / 100000);
               metricModel.setCpuCore(noOfCores);
               
               if(cmonLog.debugLevel > CmonLog.INFO)
               cmonLog.debugLogAlways(className, "getAndSetCpuCore", "", "", "Setting cpuCore = " + cpucore);
               break;
            }
          }
          
          // cpucore is overwritten by each parsed line, so this holds when no line was parsed or
          // the last parsed one was -1. Output of "-1" then a DEB line triggers the processor
          // command, while output whose lines are all 0 sets nothing and does not.
          if(cpucore == -1)
          {
            setCPUCoreByProcessorCmd(response, handleId, metricModel);
          }
          return true;
       }
      }
      else //No response from API
      {
         //call processor command and set the response
         setCPUCoreByProcessorCmd(response, handleId, metricModel);
      }
      
      // Also true when neither command produced a core count.
      return true;    
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getAndSetCpuCore", "", "", "Exception caught while setting cpu core. Exception = ", ex);
    }
 
    return false;
  }

  /**
   * Second source for the core count, using the same line rules as getAndSetCpuCore but storing
   * the first positive value as it is, without division; "6" sets 6 cores. parseDouble failures
   * are not caught here and reach getAndSetCpuCore's catch, which returns false.
   */
  private void setCPUCoreByProcessorCmd(String responseFor1st, String handleId, CFMetricModel metricModel) 
  {
     if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, "setCPUCoreByProcessorCmd", "", "", "Method called.");
     
     String cpuCmd = configuration.getCpuCoreProcessorCmd();
     cpuCmd = cpuCmd.replace("$handle", handleId);
     // Like the first command, gets its own fresh "$sh" value.
     cpuCmd = cpuCmd.replace("$sh", getUniqIdForCmd());
     
     String response = null;
 
     if (cm_cloud_foundary_ex_stats.dummyData)
      response = "6";
     else
     {
        response = cmonUtils.getRunCommandOutput(cpuCmd, null);    
     } 

     if(cmonLog.debugLevel > CmonLog.INFO)
     cmonLog.debugLogAlways(className, "getAndSetCpuCore", "", "", "response for cpuProcessorCmd = " + response);
     
     if(response == null || response.equals(""))
      return;
 
     String[] resArr = response.split("\n");
     
     if(resArr.length < 1)
       return;
     
     for(String result: resArr)
     {
         result = result.trim();
         
         if(result.startsWith("ERR") || result.startsWith("DEB"))
             continue;
         
         double processorValue = Double.parseDouble(result);
         
         if(processorValue > 0)
         {
            metricModel.setCpuCore(processorValue);
            if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "getAndSetCpuCore", "", "", "Setting cpuCore = " + processorValue);
            break;
         }
     }
  }

  /**
   * Reads "limit_in_bytes" from the command's JSON output into the model;
   * {"limit_in_bytes":1048576} sets 1048576.0. Returns true even when the key is absent, and false
   * only when something throws, such as output that is not JSON or a JSON value that is not an
   * object.
   */
  private boolean getAndSetLimitMemoryData(String handleId,CFMetricModel metricModel) 
  {
    if(cmonLog.debugLevel > CmonLog.INFO) 
     cmonLog.debugLogAlways(className, "getAndSetLimitMemoryData", "", "", "Method called.");

    try
    {
      String limitMemoryCmd = configuration.getLimitMemoryCmd();
      limitMemoryCmd = limitMemoryCmd.replace("$handle", handleId);

      String response = null;

      if (cm_cloud_foundary_ex_stats.dummyData)
       response = "{\"limit_in_bytes\":267574}";
      else
      {
        response = cmonUtils.getRunCommandOutput(limitMemoryCmd, null);   
      } 

      if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, "getAndSetLimitMemoryData", "", "", "response for limitMemoryCmd = " + response);
    
      JSONObject root = (JSONObject)new JSONParser().parse(response);

      if(root != null)
      {   
         // String.valueOf turns a missing key into the text "null", which the next check rejects.
         String limitMem = String.valueOf(root.get("limit_in_bytes"));
         if(limitMem != null && !limitMem.equals("") && !limitMem.equals("null"))
         {
            metricModel.setLimitMemory(Double.parseDouble(limitMem));
            if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "getAndSetLimitMemoryData", "", "", "Setting limitMemory in model. limitMemory = " + limitMem);
        }    
        else
        {
            if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "getAndSetLimitMemoryData", "", "", "LimitMemory not set. limitMemory = " + limitMem);
        }
      }

    }
    catch(Exception ex)
    {
       cmonLog.stackTraceLog(className, "getAndSetLimitMemoryData", "", "", "Exception caught in while setting limit memory data. Exception = ", ex);
       return false;
    }
    
    return true;
  }

  /**
   * Works like getAndSetLimitMemoryData but reads the key "limit_in_shares"; {"limit_in_shares":2}
   * sets 2.0, and an absent key still returns true.
   */
  private boolean getAndSetLimitCPUData(String handleId,CFMetricModel metricModel) 
  {
    if(cmonLog.debugLevel > CmonLog.INFO)
    cmonLog.debugLogAlways(className, "getAndSetLimitCPUData", "", "", "Method called.");

    try
    {
      String limitCpuCmd = configuration.getLimitCpuCmd();
      limitCpuCmd = limitCpuCmd.replace("$handle", handleId);

      String response = null;

      if (cm_cloud_foundary_ex_stats.dummyData)
       response = "{ \"limit_in_shares\": 2 }";
      else
      {
        response = cmonUtils.getRunCommandOutput(limitCpuCmd, null);  
      } 

      if(cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, "getAndSetLimitCPUData", "", "", "response for limitCPUCmd = " + response);
    
      JSONObject root = (JSONObject)new JSONParser().parse(response);

      if(root != null)
      {  
        // A missing key becomes the text "null" and is rejected below.
        String limitCPU = String.valueOf(root.get("limit_in_shares"));
        if(limitCPU != null && !limitCPU.equals("") && !limitCPU.equals("null"))
        {
            metricModel.setLimitCpu(Double.parseDouble(limitCPU));
            if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "getAndSetLimitCPUData", "", "", "Setting limitCpu in model. limitCpu = " + limitCPU);
        }    
        else
        {
          if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "getAndSetLimitCPUData", "", "", "LimitCpu not set. limitCpu = " + limitCPU);
        }
      }
    }
    catch(Exception ex)
    {
       cmonLog.stackTraceLog(className, "getAndSetLimitCPUData", "", "", "Exception caught in while setting limit cpu data. Exception = ", ex);
       return false;
    }
    
    return true;
  }

  /**
   * Builds the value put in place of "$sh" from the current millisecond time, a random double and
   * a fixed suffix; clock 123 and random 0.5 give "123_0.5_monitor". Two calls in the same
   * millisecond differ only in the random part.
   */
  public static String getUniqIdForCmd() 
  {
    String currTimeStamp = String.valueOf(System.currentTimeMillis());
    String uniqId = currTimeStamp + "_" + Math.random() + "_monitor";

    return uniqId;
  }

}
