package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A monitor that polls Kubernetes data selected by statsType and reports each node, pod, container
 * or element as a vector with a numeric id.
 */
public class cm_kubernetes_stats_ex extends cm_generic_monitor implements Monitor
{

  private String vecPrefix = "";
  private String baseURLPath; // url
  private String statsType = ""; // stats type - clusterStats, nodeStats

  /**
   * Sent as the second value of the cluster stats line.
   */
  int noRunningNodes = 0;
  
  int vecSeqID = 0;
  boolean isNameSpaceAvailable = false;
  /**
   * Leads every vector name except those of ip and the pods-per types.
   */
  String clusterName = "default";
  
 
  /**
   * Maps a vector name to its id. A name present here has already been announced with its name.
   */
  private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>(100);
  /**
   * Counts consecutive samples in which a known vector was missing. It is used only by the
   * grace-period types.
   */
  private HashMap<String,Integer> occuranceCountVecMap = new HashMap<String,Integer>(100);
  /**
   * Serves as both the retry limit for empty samples and the grace count before a missing vector
   * is deleted.
   */
  private int maxVecPersistCount = 5;
  /**
   * Counts consecutive samples that produced no data. It is reset at the end of a completed
   * sample.
   */
  private int waitUpToNSample = 0;
  
  /**
   * Maps a node name to the region/zone text appended to ip vector names.
   */
  HashMap<String,String> regionZoneMap= new HashMap<String,String>();
  private MonParameters monParam = null;

  //This method is responsible for parsing and reporting stats
  private  void printData()
  {
    cmonLog.debugLog(className, "printData","", "", "Method Called.");
    
    try
    {
      Set<KubernetesPodStats> ipNameSet = null;
      Set<KubernetesNodeStats> intIps1 = null;
      HashMap<String, ArrayList<Integer>> podPerElement = null;
      HashMap<String, KubernetesPodStateModel> podState = null;
      
      // Only ip, podsPerNamespace/podsPerNode and podState fetch their own data. Every other type
      // starts from the node list fetched through the node URL, and the later branches pass that
      // list to getAllNodesData.
      if (statsType.equalsIgnoreCase("ip"))
      {
        ipNameSet = getIpAndNameFromPodUrl();
      }
      else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode"))
      {
        podPerElement = getPodsPerElement();
      }
      else if(statsType.equalsIgnoreCase("podState"))
      {
        podState=getPodsStateData();
      }
      else
      {
        intIps1 = getInternalIpFromNodeUrl();
      }

      if (intIps1 == null && ipNameSet == null && podPerElement == null && podState==null)
      {
        // The counter is compared before it is incremented. With maxVecPersistCount 5, failures
        // one to five only raise the counter, and the sixth consecutive failure calls
        // closeMonitor. The counter is still incremented and logged after closing.
        if(waitUpToNSample == maxVecPersistCount)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
          closeMonitor(); 
        }
        waitUpToNSample++;
        logEvent("Critical", "No data found that starts with given URL - " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        cmonLog.errorLog(className, "printData","", "", "Unable to get running node from url = " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        return;
      }
      
      //Place seen keys in hashmap and then compare with known vectors and delete if not seen in current sample.
      HashMap<String,String> allKeys = new HashMap<String,String>();
      
        // starting sample
        if (monParam != null && monParam.getNumSamples() > 1)
        {
          String message = "SAMPLE_BEGIN\n";
          sendData(message);
        }
      
        // kubernetes node stats
        if (statsType.equalsIgnoreCase("nodeStats"))
        {
          for(KubernetesNodeStats k : intIps1)
          {
            String vecName = clusterName + strVectorSeparator + k.getRegionName() + strVectorSeparator + k.getZoneName() + strVectorSeparator + k.getNodeName();
             // The prefix is applied unless vecPrefix is null, empty or "NOPREFIX" in any letter
             // case. The same rule repeats in every branch except the cluster one.
             if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
                vecName = vecPrefix + strVectorSeparator + vecName;

             // allKeys holds the names seen in this sample. The deletion pass compares it with
             // every name in indexResultMap.
             if(allKeys.get(vecName) == null)
              allKeys.put(vecName,"");
             
             if(!(indexResultMap.containsKey(vecName)))
             {
                indexResultMap.put(vecName , vecSeqID++);
                cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
                // A new vector is announced once as "id:name|data". Later samples send only
                // "id|data". Ids come from vecSeqID, which only grows, so a deleted vector's id is
                // never reused.
                String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
                sendData(message);
            }
             else
             {
                cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + "data = " + k.printResult());
                String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
                 sendData(message);
             }
          }
        }
        
        
        // kubernetes Network stats
        else if (statsType.equalsIgnoreCase("network"))
        {
          // The shape returned by getAllNodesData depends on statsType. Each branch casts it to
          // the type it expects, and a mismatch throws ClassCastException, which the catch below
          // handles.
          ArrayList<KuberPodNetworkStats> stats = (ArrayList<KuberPodNetworkStats>)getAllNodesData(intIps1);
          
          if(stats == null || stats.size() == 0)
          {
            if(waitUpToNSample == maxVecPersistCount)
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
              closeMonitor(); 
            }
            waitUpToNSample++;
            
            logEvent("Critical", "No data found that starts with given network list- "+ stats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
            cmonLog.errorLog(className, "printData","", "", "Unable to get Network stats= "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
          }
          
          KuberPodNetworkStats k = null ;
          for(Iterator<KuberPodNetworkStats> p = stats.iterator(); p.hasNext();)
          {
            k=p.next();
            String vecName = clusterName + strVectorSeparator + k.getNameSpace() + strVectorSeparator + k.getPodName();
            
             if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
                vecName = vecPrefix + strVectorSeparator + vecName;

             if(allKeys.get(vecName) == null)
              allKeys.put(vecName,"");
             
             if(!(indexResultMap.containsKey(vecName)))
             {
                indexResultMap.put(vecName , vecSeqID++);
                cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
                String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
                sendData(message);
             }
             else
             {
               cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
               String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
               sendData(message);
             }
          }
        }
        
       // kubernetes FileSystem stats
        else if (statsType.equalsIgnoreCase("fileSystem"))
        {
          ArrayList<KuberContainerFSstats> stats = (ArrayList<KuberContainerFSstats>)getAllNodesData(intIps1);
          
          if(stats == null || stats.size() == 0)
          {
            if(waitUpToNSample == maxVecPersistCount)
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
              closeMonitor(); 
            }
            waitUpToNSample++;
            
            logEvent("Critical", "No data found that starts with given Container list- "+ stats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
            cmonLog.errorLog(className, "printData","", "", "Unable to get Container FS stats  = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
          }
          
          KuberContainerFSstats k = null ;
          for(Iterator<KuberContainerFSstats> p = stats.iterator(); p.hasNext();)
          {
            k=p.next();
            // File-system vectors go down to the container level, so each container of a pod is
            // its own vector.
            String vecName = clusterName + strVectorSeparator + k.getNameSpace() + strVectorSeparator + k.getPodName() + strVectorSeparator + k.getContainerName();
            
             if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
                vecName = vecPrefix + strVectorSeparator + vecName;

             if(allKeys.get(vecName) == null)
              allKeys.put(vecName,"");
             
             if(!(indexResultMap.containsKey(vecName)))
             {
                indexResultMap.put(vecName , vecSeqID++);
                cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
                String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
                sendData(message);
             }
             else
             {
               cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
               String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
               sendData(message);
             }
          }
        }
        // Deployment Stats Replicas
        else if (statsType.equalsIgnoreCase("deploymentReplicas"))
        {
          HashMap<String,ArrayList<String>> k = (HashMap<String,ArrayList<String>>) getAllNodesData(intIps1);
          
          if(k.size() == 0)
          {
            if(waitUpToNSample == maxVecPersistCount)
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
              closeMonitor(); 
            }
            waitUpToNSample++;
            
            logEvent("Critical", "No data found for any replicas stats"+ baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
            cmonLog.errorLog(className, "printData","", "", "Unable to get any replicas stats  = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
          }
          
          
          String vecName;
          for(Map.Entry<String, ArrayList<String>> p : k.entrySet())
          {
            // The map key is used as it stands after the cluster name. The key decides vector
            // identity for replicas.
            vecName = clusterName + strVectorSeparator + p.getKey();
            ArrayList<String> data = p.getValue();
            
            if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
               vecName = vecPrefix + strVectorSeparator + vecName;

            if(allKeys.get(vecName) == null)
              allKeys.put(vecName,"");
            
            if(!(indexResultMap.containsKey(vecName)))
            {
               indexResultMap.put(vecName , vecSeqID++);
               cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2));
               // Values are sent in the order 0, 1, 3, 2, so index 3 goes before index 2. Each
               // list must hold at least four entries, or get throws and the sample ends in the
               // catch.
               String message = indexResultMap.get(vecName) + ":" + vecName + "|" + data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2) + "\n";
               sendData(message);
            }
            else
            {
              cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2));
              String message = indexResultMap.get(vecName) + "|" + data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2) + "\n";
              sendData(message);
            }
            
          }
          
        }
        
        else if (statsType.equalsIgnoreCase("ip"))
        {
          HashMap<String,String> nodeNameTimeMap = getNodeNameTimeMap();
              
          // Returning here skips the deletion pass and the reset of waitUpToNSample. Known vectors
          // are kept as they are.
          if(nodeNameTimeMap == null)
          {
            cmonLog.errorLog(className, "printData", "","","nodeTimeMap is null hence returning. ");
            return;
          }
          
          for(KubernetesPodStats k : ipNameSet)
          {
            String vecName;
            String nodeName = k.getNodeName();
            // A pod whose node is missing from nodeNameTimeMap is skipped and never enters
            // allKeys. Its existing vector is therefore deleted at the end of this sample.
            if(nodeNameTimeMap.get(nodeName) == null)
            {
              cmonLog.errorLog(className, "printData", "","","Node name = " + nodeName + " not found in nodeTimemap = " + nodeNameTimeMap);
              continue;
            }
            String podSequence = nodeNameTimeMap.get(nodeName);
            // A node without an entry in regionZoneMap yields null here, and string concatenation
            // writes the text "null" into the name.
            String region_zone = regionZoneMap.get(nodeName);
            // "__" stands in for the namespace whenever isNameSpaceAvailable is false, so the name
            // keeps the same number of fields.
            String nameSpace = "__";
            if(isNameSpaceAvailable)
               nameSpace =  k.getPodNameSpace();
              
            // The ip vector name is podSequence, node IP, node name, pod start time, pod IP, pod
            // name and container id, then namespace and region/zone below. Any change to a field
            // gives a new vector and deletes the old one.
            vecName = podSequence + strVectorSeparator + k.getNodeIp() + strVectorSeparator + k.getNodeName() + strVectorSeparator + k.getPodStartTimeStamp() 
                   + strVectorSeparator + k.getPodIp() + strVectorSeparator + k.getPodName() + strVectorSeparator + k.getContainerId();
            
             if( isNameSpaceAvailable)
             {
               // printData namespace in vector name
              vecName = vecName + strVectorSeparator + nameSpace + strVectorSeparator + region_zone ;
             }
             
             else
             {
               String namespace = "__";
               
                // printData namespace in vector name
               vecName = vecName + strVectorSeparator + namespace + strVectorSeparator + region_zone;
             }
             
                
         // if prefix is given then add it to vecName
         if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
           vecName = vecPrefix + strVectorSeparator + vecName;
         
         
         // If there is new vector then assign new vector id
         if(allKeys.get(vecName) == null)
           allKeys.put(vecName,"");
         
         if(indexResultMap.get(vecName) == null)
         {
           indexResultMap.put(vecName , vecSeqID++);
           String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
           cmonLog.debugLog(className, "printData", "","","Sending vector as : " + message);
           sendData(message);

         }
         else
         {
           cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
           String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
           sendData(message);
         }
       }
      }
      
     // pods Per Namespace or pods per node
      else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode"))
      {
        for (String n : podPerElement.keySet())
        {
           String vecName = n;
         // if prefix is given then add it to vecName
         if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
           vecName = vecPrefix + strVectorSeparator + vecName;

         // total is the sum of all five counters for the element, so each list must hold at least
         // five entries.
         int total = podPerElement.get(n).get(0) + podPerElement.get(n).get(1) + 
             podPerElement.get(n).get(2) + podPerElement.get(n).get(3) + podPerElement.get(n).get(4); 

         
         if(allKeys.get(vecName) == null)
           allKeys.put(vecName, "");
         
         double running = 0,notRunning=0;
         
         // The guard avoids a division by zero. An element with no pods reports 0 for both
         // percentages. Example: counts 1, 2, 6, 1, 0 give total 10, running 60 and not running
         // 10.
         if(total > 0)
         {
           running = ((double) (podPerElement.get(n)).get(2) / total) * 100;
           notRunning = ((double) (podPerElement.get(n)).get(3) / total) * 100;
         }
             
         // key not assigned, new key
         if (!(indexResultMap.containsKey(vecName))) 
         {
           indexResultMap.put(vecName, vecSeqID++);

           cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + total + " " + podPerElement.get(n).get(0) + " " + podPerElement.get(n).get(1) 
                        + " " + podPerElement.get(n).get(2) + " " + podPerElement.get(n).get(3)+ " "+ Utils.fmtDouble(running) +" "+ Utils.fmtDouble(notRunning) + " "+podPerElement.get(n).get(4));
           // The field order is total, counts 0 to 3, running %, not-running %, then count 4.
           // Count 4 comes after the percentages.
           String message = indexResultMap.get(vecName) + ":" + vecName + "|" + total + " " + podPerElement.get(n).get(0) + " " + podPerElement.get(n).get(1) + " " + podPerElement.get(n).get(2) + " " + podPerElement.get(n).get(3)
           +" "+Utils.fmtDouble(running) + " "+ Utils.fmtDouble(notRunning)+ " "+ podPerElement.get(n).get(4) + "\n";
           sendData(message);          
         } 
         
         else
         {
            cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + total + " " + podPerElement.get(n).get(0) + " " + podPerElement.get(n).get(1) 
                   + " " + podPerElement.get(n).get(2)  + " " + podPerElement.get(n).get(3) + " " + Utils.fmtDouble(running) +" "+ Utils.fmtDouble(notRunning) + " " +podPerElement.get(n).get(4));
            String message = indexResultMap.get(vecName) + "|" + total + " " + podPerElement.get(n).get(0) + " " + podPerElement.get(n).get(1) + " " + podPerElement.get(n).get(2) + " " + podPerElement.get(n).get(3)
                +" "+Utils.fmtDouble(running) +" "+  Utils.fmtDouble(notRunning)+" "+podPerElement.get(n).get(4) + "\n";
            sendData(message);
          }
       
        }
      }
      
      else if(statsType.equalsIgnoreCase("podState"))
      {
        for (String k : podState.keySet()) 
        {
          // Pod-state vectors are the cluster name followed by the map key.
          String vecName=clusterName + strVectorSeparator + k;

          // if prefix is given then add it to vecName
          if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
            vecName = vecPrefix + strVectorSeparator + vecName;
          
          if(allKeys.get(vecName) == null)
             allKeys.put(vecName,"");

          if(indexResultMap.get(vecName) == null)
          {
            indexResultMap.put(vecName , vecSeqID++);
            String message = indexResultMap.get(vecName) + ":" + vecName + "|" + podState.get(k).printResult();
            cmonLog.debugLog(className, "printData", "","",message);
            sendData(message);
          }
          else
          {
            String message = indexResultMap.get(vecName) + "|" + podState.get(k).printResult();
            cmonLog.debugLog(className, "printData", "","",message);
            sendData(message);
          }
        }
      }
      
      //Kubernetes Volume Metrics
      else if (statsType.equalsIgnoreCase("volume"))
      {
        ArrayList<KubernetesVolumeStats> stats = (ArrayList<KubernetesVolumeStats>)getAllNodesData(intIps1);
        
        if(stats == null || stats.size() == 0)
        {
          if(waitUpToNSample == maxVecPersistCount)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
            closeMonitor(); 
          }
          waitUpToNSample++;
          
          logEvent("Critical", "No data found that starts with given volume list- "+ stats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData","", "", "Unable to get volume stats = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
        }
        
        KubernetesVolumeStats k = null ;
        for(Iterator<KubernetesVolumeStats> p = stats.iterator(); p.hasNext();)
        {
          k=p.next();
          // Volume vectors are cluster, node, namespace, pod and volume. Two volumes with the same
          // name in one pod share a vector.
          String vecName = clusterName + strVectorSeparator + k.getNodeName() + strVectorSeparator + k.getNameSpace() + strVectorSeparator + k.getPodName()
          + strVectorSeparator + k.getVolumeName();
          
           if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
              vecName = vecPrefix + strVectorSeparator + vecName;

           if(allKeys.get(vecName) == null)
            allKeys.put(vecName,"");
           
           if(indexResultMap.get(vecName) == null)
           {
             indexResultMap.put(vecName , vecSeqID++);
             cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
             String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
             sendData(message);
           }
           else
           {
             cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
             String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
             sendData(message);
           }
        }
      }
      //Memory Stats Monitor
      else if (statsType.equalsIgnoreCase("memory"))
      {
        ArrayList<KubernetesMemoryStats> stats = (ArrayList<KubernetesMemoryStats>)getAllNodesData(intIps1);
        
        if(stats == null || stats.size() == 0)
        {
          if(waitUpToNSample == maxVecPersistCount)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
            closeMonitor(); 
          }
          waitUpToNSample++;
          
          logEvent("Critical", "No data found that starts with given memory list- "+ stats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData","", "", "Unable to get memory stats = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
        }
        
        KubernetesMemoryStats k = null ;
        for(Iterator<KubernetesMemoryStats> p = stats.iterator(); p.hasNext();)
        {
          k=p.next();
          String vecName = clusterName + strVectorSeparator + k.getNodeName() + strVectorSeparator + k.getNameSpace() + strVectorSeparator + k.getPodName();
          
           if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
              vecName = vecPrefix + strVectorSeparator + vecName;

           if(allKeys.get(vecName) == null)
            allKeys.put(vecName,"");
           
           if(indexResultMap.get(vecName) == null)
           {
             indexResultMap.put(vecName , vecSeqID++);
             cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
             String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
             sendData(message);
           }
           else
           {
             cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
             String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
             sendData(message);
           }
        }
      }
      
      // kubernetes cluster stats
      else
      {
        // The cluster vector needs at least seven values in k.
        int [] k = (int[]) getAllNodesData(intIps1);
        
        if(k == null)
        {
          if(waitUpToNSample == maxVecPersistCount)
          {
            closeMonitor(); 
          }
          waitUpToNSample++;
          
          logEvent("Critical", "No data found that starts with given node list- "+ k + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData","", "", "Unable to get cluster stats  = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
        }

         // The cluster vector is named by clusterName alone, and vecPrefix is not applied. There
         // is one vector per monitor.
         String vecName = clusterName;

         if(allKeys.get(vecName) == null)
          allKeys.put(vecName,"");
         
         if(indexResultMap.get(vecName) == null)
         {
           indexResultMap.put(vecName , vecSeqID++);
           // noRunningNodes is inserted as the second value, between k[0] and k[1].
           sendData(indexResultMap.get(vecName) + ":" + vecName + "|" + k[0] + " " + noRunningNodes + " " + k[1] + " " + k[2] + " " + k[3] + " " + k[4] + " " + k[5] + " " + k[6] + "\n");
         }
         else
         {
           sendData(indexResultMap.get(vecName) + "|" + k[0] + " " + noRunningNodes + " " + k[1] + " " + k[2] + " " + k[3] + " " + k[4] + " " + k[5] + " " + k[6] + "\n");
         }
      }
      
      // getting all known vector names
      Set<String> oldVecList = Utils.getKeySet(indexResultMap);
      
   // Comparing new key set with old one and update occurrence table and if occurrence count reaches maxVecPersistCount then it is deleted
         StringBuffer vecList = new StringBuffer();
         // Only these five types keep a missing vector for a grace period. Every other type
         // deletes a vector in the first sample it is absent from.
         if(statsType.equalsIgnoreCase("network") || statsType.equalsIgnoreCase("fileSystem") || statsType.equalsIgnoreCase("podState") || statsType.equalsIgnoreCase("volume") || statsType.equalsIgnoreCase("memory"))
         {
          for(String s:oldVecList)
          {
            if(allKeys.get(s) == null)
            {
              // The first missed sample stores 0, not 1. With maxVecPersistCount 5, misses 1 to 6
              // give counts 0, 1, 2, 3, 4, 5, so a vector is deleted on its sixth consecutive
              // miss. Any sample that contains the name resets the count to 0.
              if(occuranceCountVecMap.get(s)==null)
              {
                occuranceCountVecMap.put(s,0);
              }
              else
              {
                occuranceCountVecMap.put(s,occuranceCountVecMap.get(s) + 1);  
              }
            }  
            else
            {
              occuranceCountVecMap.put(s,0);
            }  
            // A vector is deleted only when it is missing from this sample and its count has
            // reached the limit. Its id is read from indexResultMap before the entry is removed.
            if(allKeys.get(s) == null && occuranceCountVecMap.get(s) >= maxVecPersistCount)
            {
              cmonLog.debugLog(className, "printData", "","","key=" + s + ",Not found in current vector max occurance count="+occuranceCountVecMap.get(s) + "So sending delete vector.");
              vecList.append(indexResultMap.get(s)).append(":").append(s).append(" ");
              indexResultMap.remove(s);
              // Resetting keeps the count from carrying over if the same name shows up again later
              // and gets a new id.
              occuranceCountVecMap.put(s,0); //after deleting this vector reset its count
            }  
          }
         }
         else
         {
           for(String s:oldVecList)
           {
             if(allKeys.get(s) == null)
             {
               vecList.append(indexResultMap.get(s)).append(":").append(s).append(" ");
               indexResultMap.remove(s);
             }
           }  
         }
      
      
      // Preparing message with DELETE VECTOR header
      if(!vecList.toString().equals(""))
      {
        // All deleted vectors go out in one message, as "id:name" pairs each followed by a space,
        // e.g. "DELETE_VECTOR|3:a 7:b \n".
        String message = "DELETE_VECTOR|" + vecList.toString() + "\n";
        cmonLog.debugLogAlways(className, "printData", "","","Sending Delete Vector Message to NS/NDE = " + message);
        sendData(message);  
      }
    
      // This line is reached only when a sample completes without an early return or exception. So
      // waitUpToNSample counts consecutive failed samples only.
      waitUpToNSample = 0;
    }
    catch(Exception e)
    {
      // An exception ends the sample without the deletion pass and without resetting
      // waitUpToNSample. The finally block still runs.
      cmonLog.debugLog(className, "printData","", "", "exception occured in printing attributes.");
      cmonLog.stackTraceLog(className, "printData","", "", "Exception - ",e);
      logEvent("Critical","Not able to generate data, please check the given url.");
    }
    
    finally{
    
    try{
      // sample end is sent on every exit path
       if (monParam != null && monParam.getNumSamples() > 1)
       {
         String message = "SAMPLE_END\n";
         sendData(message);
       }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "printData","", "", "Exception in SAMPLE_END ", e);
      }
    
    }
  }
}
