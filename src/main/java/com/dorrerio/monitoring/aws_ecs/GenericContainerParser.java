/*
 * Drives container monitoring in three steps. parseStartMonitorMsg reads the monitor name and an
 * XML or JSON model from a semicolon-separated request and installs that model on a shared
 * GenericRestMonitorExecutor. parseContainerResponse turns the container list JSON into a
 * name-to-id map. parseAndSetData then runs one AWSCallableService per id on a fixed thread pool
 * and merges their maps into the caller's vector map. That last step relies on the model being set
 * first, because each callable parses through the same executor. parseLimitResponse separately
 * records a per-container limit from inspect JSON, falling back to a value taken from a stats
 * line.
 */
package com.dorrerio.monitoring.aws_ecs;

import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.genericRestMonitor.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitor.GenericRestModelJson;
import com.dorrerio.monitoring.genericRestMonitor.GenericRestMonitorExecutor;
import com.google.gson.Gson;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GenericContainerParser {
  private String className = "GenericRestParser";
  private String monitorRequest;
  private AWSECSConfiguration configuration; 
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  protected ExecutorService threadExecutor = null;
  private GenericRestMonitorExecutor genericRestMonitorExecutor = null;
  private long interval;
  private boolean isfirsTimeFlag = true;
  private int poolSize;
  
  private String mon_Name = null;

  public GenericContainerParser(String monitorRequest, CmonLog cmonLog, CmonUtils cmonUtils, AWSECSConfiguration configuration, long interval, int poolSize) {
    this.monitorRequest = monitorRequest;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.configuration = configuration;
    this.interval = interval;
    this.poolSize = poolSize;
    this.genericRestMonitorExecutor = new GenericRestMonitorExecutor(cmonLog, interval);
  }

  public String getMon_Name() {
    return mon_Name;
  }

  public void setMon_Name(String mon_Name) {
    this.mon_Name = mon_Name;
  }

 /**
  * Returns a success message, or null on any failure. The empty-request exception thrown below is
  * caught by this method's own handler, so it never reaches the caller.
  */
 public String parseStartMonitorMsg() throws Exception {
   try {
     
     if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLogAlways(className, "parseStartMonitorMsg", "", "", "Method called");
     
     if(monitorRequest == null || monitorRequest.isEmpty() || monitorRequest.equals("NA")) {
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "parseStartMonitorMsg", "", "", "Incomplete xml configuration found.");
       throw new Exception("Incomplete configuration found ");
     }
     
     String[] params = monitorRequest.split(";");
     String configDecode = null;
   for(int p=0; p< params.length; p++) {
     String param = params[p].toString();
     if(param.indexOf("MON_NAME") != -1) {
       // Takes only the text between the first and second '=', e.g. "MON_NAME=ecs" gives "ecs"; a
       // parameter with no '=' throws and the method returns null.
       mon_Name = param.split("=")[1];
       
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "parseStartMonitorMsg", "", "", "MON_NAME :"+ mon_Name);
         
     }
     // Matching is by substring, so any parameter whose text contains CONFIG is treated as the
     // encoded model.
     if(param.indexOf("CONFIG") != -1) {
       String config = param.split("=")[1];
       
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "parseStartMonitorMsg", "", "", "Going to decode xml configuration.");
       configDecode = URLDecoder.decode(config, "UTF-8");
       if(configDecode == null || configDecode.isEmpty()) {
         cmonLog.errorLog(className, "parseStartMonitorMsg", "", "", "After decoding , xml data is found null");
         return null;
       }
       GenericRestModel model;
       GenericRestModelJson modelJSON = null;
       StringReader xmlReader = null;
       // A leading '<' selects XML unmarshalled with JAXB through a StAX reader that has DTD
       // support and external entities turned off; anything else is read as JSON with Gson and
       // converted to the same model type.
       if(configDecode.startsWith("<")) {
         if(cmonLog.debugLevel >= 1) 
           cmonLog.debugLogAlways(className, "parseStartMonitorMsg", "", "", "XML configuration is : "+ configDecode);
         xmlReader = new StringReader(configDecode);
         JAXBContext jaxbCtx = JAXBContext.newInstance(GenericRestModel.class);
         javax.xml.bind.Unmarshaller unmarshaller = jaxbCtx.createUnmarshaller();
         //DTDs and external entities are not resolved
         XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
         xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
         xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
         XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(xmlReader);
         model = (GenericRestModel) unmarshaller.unmarshal(xmlStreamReader);
       } else {
         if(cmonLog.debugLevel >= 1) 
           cmonLog.debugLogAlways(className, "parseStartMonitorMsg", "", "", "JSON configuration is : "+ configDecode);
         modelJSON = new Gson().fromJson(configDecode, GenericRestModelJson.class);
         model = modelJSON.toGenericRestModel();
         modelJSON = null;
       }
         
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "parseStartMonitorMsg", "", "", "GenericContainerModel = [ " + model + " ]");
       genericRestMonitorExecutor.setMonitorObj(model);
     }
   }
   if(cmonLog.debugLevel >= CmonLog.DEBUG)
       cmonLog.debugLogAlways(className, "parseStartMonitorMsg", "", "", "XML for "+ mon_Name +" monitor parsed sucessfully");
     
     return "Monitor "+ mon_Name + " parsed sucessfully";
     
   } catch(JAXBException je){
     // addUpdateErrorTime decides whether this error is printed with a stack trace, as a message,
     // or not at all.
     int updtStatus = cmonLog.addUpdateErrorTime(je.getMessage());
     if(updtStatus == CmonLog.PRINT_EXCEPTION)
     cmonLog.stackTraceLog(className, "parseStartMonitorMsg", "", "", "Exception = " ,je);
     else if(updtStatus == CmonLog.PRINT_ERROR_MESSAGE)
       cmonLog.errorLog(className, "parseStartMonitorMsg", "", "", "Exception in Unmarshalling xml to model object." + je);
     
   } catch (Exception e) {
     int updtStatus = cmonLog.addUpdateErrorTime(e.getMessage());
     if(updtStatus == CmonLog.PRINT_EXCEPTION)
       cmonLog.stackTraceLog(className, "parseStartMonitorMsg", "", "", "Exception = " ,e);
     else if(updtStatus == CmonLog.PRINT_ERROR_MESSAGE)
       cmonLog.errorLog("GenericRestParser", "parseStartMonitorMsg", "", "", "Exception occur in parsing cm_init_monitor" + e.getMessage());
   }
   return null;
}
 
 public HashMap<String, String> parseContainerResponse(String response){
   return parseContainerResponse(response, new StringBuilder());

 }

 /**
  * Expects a JSON array of container objects. It returns a map from container name to "Id", or
  * null with the exception text appended to errorMsg if parsing fails. An empty array returns an
  * empty map and appends a "no containers" message.
  */
 public HashMap<String, String> parseContainerResponse(String response, StringBuilder errorMsg){

   if(cmonLog.debugLevel >= CmonLog.DEBUG)
     cmonLog.debugLogAlways(className, "parseContainerResponse", "", "", "Method Called");
 
   HashMap<String, String> mapRes = new HashMap<String, String>();
   JSONParser parser = null;
   JSONArray mainarray = null;
   JSONObject obj = null;
   try{
     parser = new JSONParser();
     mainarray = (JSONArray) parser.parse(response);
     for(int i=0; i<mainarray.size(); i++){
       obj = (JSONObject)mainarray.get(i);
       String containerID = (String) obj.get("Id");
       JSONArray arrayNames = (JSONArray)obj.get("Names");
       // Only the first name is used, with every '/' removed, e.g. "/web" becomes "web";
       // containers that share that name overwrite each other in the map.
       String containerNames = arrayNames.get(0).toString().replace("/", ""); 
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "parseContainerResponse", "", "", "Container Name = " + containerNames +", Container Id = " + containerID);
       mapRes.put(containerNames, containerID);
     }
   }catch(Exception e){
     int updtStatus = cmonLog.addUpdateErrorTime(e.getMessage());
     if(updtStatus == CmonLog.PRINT_EXCEPTION)
     cmonLog.stackTraceLog(className, "parseContainerResponse", "", "", "Exception from parsing Container response." ,e);
     else if(updtStatus == CmonLog.PRINT_ERROR_MESSAGE)
       cmonLog.errorLog(className, "parseContainerResponse", "", "", "Exception from parsing Container response = " + e.getMessage());
     errorMsg.append(e.toString());
     return null;
   }

   if(mapRes.isEmpty()){
     errorMsg.append("No Containers are running");
   }
   return mapRes;
 }
 
 public boolean parseAndSetData(HashMap<String, String> mapRes, Map<String, String> vectorMap){
   return parseAndSetData(mapRes, vectorMap, new StringBuilder());
 }

 public Map<String, String> parseLimitResponse(String response,Map<String,String> tempVectorMap,Map.Entry<String, String> pair,Map<String,String> monstatline,GenericContainerParser gparser) {
   return parseLimitResponse(response, tempVectorMap, new StringBuilder(),pair, monstatline, gparser);
 }
 /**
  * pair holds a container name as key and its id as value. If the inspect JSON names that
  * container, it stores a limit under the id in tempVectorMap. Any exception, such as a missing
  * monstatline entry or a non-numeric field, appends to errorMsg and returns null instead of the
  * map.
  */
 public Map<String, String> parseLimitResponse(String response, Map<String, String> tempVectorMap, StringBuilder errorMsg, Map.Entry<String, String> pair, Map<String,String> monstatline,GenericContainerParser gparser) {
   
   if(cmonLog.debugLevel >= CmonLog.DEBUG)
     cmonLog.debugLogAlways(className, "parseContainerResponse", "", "", "Method Called");
   
   JSONParser parser = null;
   JSONObject obj = null;
  
   try{
     parser = new JSONParser();
     obj =  (JSONObject)parser.parse(response);
     // Output without a Name, such as an error reply, leaves the map unchanged.
     if(obj.get("Name") == null) {
       return tempVectorMap;
     }

       String container = obj.get("Name").toString().replace("/", "");
       if(container.equals(pair.getKey())) {
         JSONObject host = (JSONObject) obj.get("HostConfig");
          boolean flag = false;//check user has give the limit
          if(host!= null && !host.isEmpty() && host.get("NanoCpus") != null) {
            String limit = host.get("NanoCpus").toString();
            // A NanoCpus value of "0" counts as no limit given, so it falls through to the
            // monstatline fallback.
            if(!limit.equals("0")) {
              tempVectorMap.put(pair.getValue(), limit);
              flag = true;
            }
          }
          if(flag == false) {
            String str = monstatline.get(container);
            // Uses the seventh space-separated field of this container's line, scaled by 10^9,
            // e.g. a field of "2" stores "2000000000".
            Long containerLimit = Long.parseLong(str.split(" ")[6]);
            Long limit = containerLimit * 1000000000l;
            tempVectorMap.put(pair.getValue(), limit.toString());
          }
        
         if(cmonLog.debugLevel >= CmonLog.DEBUG)
           cmonLog.debugLogAlways(className, "parseContainerResponse", "", "", "Container Name = " + container +" ContainerID = " + pair.getValue() + ", Limit = " + tempVectorMap.get(pair.getValue()));
       }
   } catch(Exception e){
     errorMsg.append(e.toString());
     return null;
   }
   return tempVectorMap;
 }

 /**
  * Returns true only when at least one container contributed data. False means no containers, a
  * thrown exception, or all callables returned empty maps; each false case appends a reason to
  * errorMsg.
  */
 public boolean parseAndSetData(HashMap<String, String> mapRes, Map<String, String> vectorMap, StringBuilder errorMsg) {
   
   if(cmonLog.debugLevel >= CmonLog.INFO)
     cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method called");
   
   try {
   String ContainerId = null;
   String containerStatscmd = null;
   Future<Map<String, String>> future = null;
   List<Future<Map<String, String>>> futures = null;
   
   List<Callable<Map<String, String>>> callableList = new ArrayList<Callable<Map<String, String>>>(); 
    //Get Container Stats for every id
    for (Map.Entry<String, String> entry : mapRes.entrySet()) {
      ContainerId = entry.getValue();
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Container id = " + ContainerId);
      // Each container gets its own stats command and its own AWSCallableService. All of them
      // share the configuration and executor, so a response-type switch made by one affects the
      // others.
      containerStatscmd = configuration.getContainersStatsCmd().replace("$container", ContainerId);
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Container stats command = " + containerStatscmd);
       callableList.add(new AWSCallableService(containerStatscmd,cmonLog, cmonUtils, genericRestMonitorExecutor, configuration, isfirsTimeFlag, ContainerId));
    } 
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + callableList.size()  +" threads.");
       // Returning here skips creating a pool, since newFixedThreadPool rejects a size of zero.
       if(callableList.size() == 0) {
         return false;
       }
    //creating thread pool with one thread per container, at most poolSize
      threadExecutor = Executors.newFixedThreadPool(Math.min(poolSize, callableList.size()), new NamedThreadFactory(className));
      // invokeAll blocks until every callable has finished, so each future is done when the loop
      // below reads it.
      futures = threadExecutor.invokeAll(callableList);
    //wait for them to complete, and get the results
         for(int j=0; j < futures.size(); j++){
           future = futures.get(j);
           if(future.isDone()){
             // get rethrows a callable failure wrapped in an ExecutionException, which aborts the
             // merge and returns false.
             Map<String, String> responseJsonObj = future.get(); 
             if(cmonLog.debugLevel >= CmonLog.DEBUG)
               cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Response Json = " + responseJsonObj);
               if(responseJsonObj != null){
                 // Results from each container are merged in list order, and a key present in two
                 // maps keeps the later value.
                 vectorMap.putAll(responseJsonObj);
               }
           }
         }
      
} catch(Exception e) {
  int updtStatus = cmonLog.addUpdateErrorTime(e.getMessage());
  if(updtStatus == CmonLog.PRINT_EXCEPTION)
  cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in getting data." ,e);
  else if(updtStatus == CmonLog.PRINT_ERROR_MESSAGE)
    cmonLog.errorLog(className, "parseAndSetData", "", "Exception in getting data.", e.getMessage());
  errorMsg.append(e.toString());
  return false;
} finally {
  // The pool is shut down on both the success and failure paths; the field keeps the reference
  // until the next call replaces it.
  if(threadExecutor != null)
    threadExecutor.shutdown();
}
   if(vectorMap.isEmpty()){
     errorMsg.append("For all containers no data is set");
     return false;
   }
   return true;
 }
 

}
