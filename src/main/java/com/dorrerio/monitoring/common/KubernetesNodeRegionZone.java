/*
 * Looks up the Kubernetes node, region and zone of the pod this process runs in, through the
 * cluster REST API and the HTTP helpers inherited from cm_http_monitor_ex. A lazily created
 * singleton holds the results. Each getter stores the given logger, then calls
 * getRegionZoneByNode. That method finds the node name by matching HOSTNAME against the pod list,
 * then reads that node's region and zone labels. The static isRestDone flag stops further REST
 * calls once the node is found; until then, or on failure, the fields keep their default values.
 */
package com.dorrerio.monitoring.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesNodeRegionZone extends cm_http_monitor_ex
{
  private static String className = "KubernetesNodeRegionZone";

  private static KubernetesNodeRegionZone kubeNodeRegionZone = null;

  private String region = "default_region";
  private String zone = "default_zone";
  private String node = "default_node";
  
  /**
   * Static, so once set no instance makes further REST calls.
   */
  private static boolean isRestDone = false; 

  private KubernetesNodeRegionZone(){}

  public static KubernetesNodeRegionZone getGenericFactory()
  {
    // Double-checked creation: the outer test skips locking once the instance exists, and the
    // inner test keeps two threads that both saw null from creating two instances.
    if(kubeNodeRegionZone == null)
    {
      synchronized(KubernetesNodeRegionZone.class)
      {
        if(kubeNodeRegionZone == null)
          kubeNodeRegionZone = new KubernetesNodeRegionZone();
      }
    }
    return kubeNodeRegionZone;
  }

  public String getRegion(CmonLog logger) 
  {
    if(logger.debugLevel >= logger.INFO)
      logger.debugLog(className, "getRegion", "", "", "getting region");
    
    // Stored before the lookup because readAndSetTokenFromFile logs through the cmonLog field, not
    // through the parameter.
    this.cmonLog = logger;
    getRegionZoneByNode(logger);
    return region;
  }

  public void setRegion(String region) 
  {
    this.region = region;
  }

  public String getZone(CmonLog logger) 
  {
    this.cmonLog = logger;

    getRegionZoneByNode(logger);
    return zone;
  }

  public void setZone(String zone) {
    this.zone = zone;
  }
  
  public String getNode(CmonLog logger) 
  {
    this.cmonLog = logger;

    getRegionZoneByNode(logger);
    // node changes only inside getNodeNameByPod, so after the first successful lookup it stays as
    // found.
    return node;
  }

  public void setNode(String node) 
  {
    this.node = node;
  }
  
  /**
   * Returns the name of the node running the pod whose metadata name equals HOSTNAME, and stores
   * it in node. Returns null if HOSTNAME is unset, the pod list is empty or unparsable, no pod
   * matches, or an exception occurs.
   */
  private String getNodeNameByPod(CmonLog logger)
  {
    try
    {
      String nodeName = null;
      
      // Read Pod name
      String podName = System.getenv("HOSTNAME");
      if(podName == null)
        return null;

      if(logger.debugLevel >= logger.INFO)
      logger.debugLog(className, "getNodeNameByPod", "", "", "method called. Pod Name" + podName);
      
      try
      {
        String serverURL = "https://kubernetes:443/api/v1/pods";

        String Pods = sendRequestToServer(serverURL, readAndSetTokenFromFile());
        if(Pods == null || Pods.equals(""))
          return null;

        JSONObject jsonObj = getJSONObject(Pods);
        if(jsonObj == null)
          return null;
    
        if (jsonObj.get("items") == null)
          return null;
        
        JSONArray items = (JSONArray) jsonObj.get("items");
        //Iterate through items (Pod), match its name with Pod name and
        //if it is matched then read Node name from "spec" and return it
        Iterator<JSONObject> iterator_pods = items.iterator();
        
        while(iterator_pods.hasNext()) 
        {
          JSONObject obj1 = (JSONObject) iterator_pods.next();
          JSONObject metadata = (JSONObject) obj1.get("metadata");
          // Items without metadata or a name are logged and skipped rather than ending the search.
          if(metadata == null)
          {
            logger.errorLog(className, "parsePodStats", "", "", "Meta data recived for = " + obj1);
            continue;
          }
          
          if (metadata.get("name") == null) 
          {
            if(logger.debugLevel >= logger.INFO)
              logger.debugLog(className, "getNodeNameByPod", "", "", "name not available for = " + obj1);
            
            logger.errorLog(className, "getNodeNameByPod", "", "", "name not available for = " + obj1);
            continue;
          }
          String tempPodName = metadata.get("name").toString();
          if(tempPodName.equals(podName))
          {
            // A matched pod without spec or nodeName throws here; the inner catch logs it and the
            // method returns null.
            JSONObject obj2 = (JSONObject)obj1.get("spec");
            nodeName = obj2.get("nodeName").toString();
            node = nodeName;

            return nodeName;
          }          
        }
      }
      catch (Exception e)
      {
        logger.stackTraceLog(className, "getNodeNameByPod", "", "", "Caught Exception", e);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns at once when isRestDone is set or the node name cannot be found, leaving region and
   * zone unchanged.
   */
  public void getRegionZoneByNode(CmonLog logger) 
  {
    
    // A logger already set on the base class is kept; the passed one is used only when none
    // exists.
    if(getLogger() == null)
      setLogger(logger);
    
    if(isRestDone)
      return;
    
    try
    {
      String nodeName = getNodeNameByPod(logger);
      if(nodeName == null)
        return;
      
      String serverURL = "https://kubernetes:443/api/v1/nodes";

      String resp = sendRequestToServer(serverURL, readAndSetTokenFromFile());

      JSONObject jsonObj;

      if((jsonObj = getJSONObject(resp)) != null)
      {

        jsonObj = getJSONObject(resp);
        // A response without items leaves isRestDone false, so the next getter call queries again.
        if(jsonObj.get("items") != null)
        {
          JSONArray items_nodes = (JSONArray) jsonObj.get("items");
          // Find the node this pod runs on and read its region and zone labels
          for (int j = 0; j < items_nodes.size(); j++) 
          {
            JSONObject Obj1 = (JSONObject) items_nodes.get(j);
            if(Obj1.get("metadata") == null)
              continue;

            JSONObject Obj2 = (JSONObject) Obj1.get("metadata");
            
            if(Obj2.get("name") == null)
              continue;
                     
            if (!Obj2.get("name").toString().equals(nodeName))
              continue;
            
            if(Obj2.get("labels") != null)
            {
              JSONObject Obj3 = (JSONObject) Obj2.get("labels");
              // A missing label keeps the previous value, so a node labelled only with a zone
              // still reports default_region.
              if(Obj3.get("failure-domain.beta.kubernetes.io/region") != null)
                region = Obj3.get("failure-domain.beta.kubernetes.io/region").toString();
              
              if(Obj3.get("failure-domain.beta.kubernetes.io/zone") != null)
                zone = Obj3.get("failure-domain.beta.kubernetes.io/zone").toString();
            }
            // Set even when the node has no labels, which makes the defaults final.
            isRestDone = true;
          }
        }
      }
    
      if(logger.debugLevel >= logger.INFO)
      logger.debugLog(className, "getAndFillRegionZoneMap", "", "", "Region = " + region + ", Zone = " + zone);

    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }  

  /**
   * Reads the service-account token file into a string, dropping every newline, and returns null
   * if the file is missing or reading fails.
   */
  private String readAndSetTokenFromFile()
  {
    try
    {
      File file = new File("/var/run/secrets/kubernetes.io/serviceaccount/token");
      if(!file.exists())
      {
        cmonLog.errorLog(className, "setKubeToken", "", "", "File does not exist /var/run/secrets/kubernetes.io/serviceaccount/token");
        return null;
      }

      StringBuffer buffer = new StringBuffer();
      InputStream is=new FileInputStream(file);
      try
      {      
        // available() serves as the end test, and each byte is cast straight to a char; the
        // finally block closes the stream even when reading fails.
        while(is.available() > 0)
        {
          char ch = (char) is.read();
          if(ch == '\n')
          {
            if(cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");

            continue;
          }
          buffer.append(ch);
        }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", e);
        return null;
      }
      finally
      {
        is.close();
      }

      String kubeToken = buffer.toString();
      return kubeToken;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
    }
    return null;
  }
  
  /**
   * Empty monitor hooks: this class is used through its getters, so starting or running it does
   * nothing, and parseOption returns false.
   */
  @Override
  public void startMonitor()
  {
    
  }

  @Override
  public void usage(String msgTOPrint)
  {
    
  }

  @Override
  public void runOnce()
  {
    
  }

  @Override
  public boolean parseOption(String[] options)
  {
    return false;
  }
  
  /**
   * Standalone run: sets the log path, calls the Utils accessors with null, builds a logger and
   * CmonUtils, then performs the region lookup once.
   */
  public static void main(String[] args)
  {
   CmonConfig cmonConfig = new CmonConfig();
   cmonConfig.addConfigParam("logFilePath", "logs");

   Utils.getPartitionID(null);
   Utils.getTestRun(null);
   Utils.getVectorSeperator(null);
   String vName = Utils.getVectorName(null);
   Utils.getDefaultInterval(null);
   Utils.getVecHierarchy(null);

   // Replaces /, > and @ with underscores, so a/b>c@d becomes a_b_c_d.
   vName = vName.replace("/", "_");
   vName = vName.replace(">", "_");
   vName = vName.replace("@", "_");

   CmonLog logger = new CmonLog("debug", "error", cmonConfig);
   new CmonUtils(cmonConfig, logger, className);
   
   getGenericFactory().getRegion(logger);
  }
}
