package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*cm_kubernetes_stats_ex class provides the functionality to collect k8s stats and provide it in form of vector*/
public class cm_kubernetes_stats_ex extends cm_generic_monitor implements Monitor
{
        private String hostIp = "";

        private String baseURLPath;

        // k8s pod start time date format 2017-07-31T09:34:32Z
        String podDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        /**
         * Zone used when parsing pod start times. It must match the literal 'Z' in podDateFormat.
         */
        String timeZone = "UTC";

        /**
         * Prepended to hostIp to form the node list URL.
         */
        private String urlPrefix = "https://";
        
        /**
         * Node name to region + separator + zone. Filled by getNodeNameTimeMap; entries for the
         * same node are overwritten.
         */
        HashMap<String, String> regionZoneMap = new HashMap<String, String>();
        

        // k8s pod state
        private HashMap<String,KubernetesPodStateModel> getPodsStateData()
        {
          // Builds one state model per pod, keyed as namespace + separator + pod name. Returns
          // null when the response is empty, not JSON or has an empty item array, and on any
          // exception. A single pod without "status" throws, so the whole call returns null. A
          // later pod with the same key replaces the earlier one.
          cmonLog.debugLog(className, "getPodsStateData", "", "", "method called.");
          String phase = "";
          
          try
          {
            // baseURLPath is requested as-is for the pod list. An empty-string reply counts as no
            // data.
            String strResponse = sendRequestToServer(baseURLPath);
            if("".equals(strResponse))
              return null;
            
            JSONObject response = getJSONObject(strResponse);
            if(response == null)
            {
              cmonLog.errorLog(className, "getPodsStateData", "", "", "Response is not in JSON format.");
              return null;
            }

            HashMap<String,KubernetesPodStateModel> podVectorValueMap = new HashMap<String,KubernetesPodStateModel>();
            // A missing "items" key gives an empty map, but an empty "items" array returns null
            // further down. Callers see these two cases differently.
            if(response.get("items") == null)
              return podVectorValueMap;
            
            JSONArray itemArr = (JSONArray) (response.get("items"));
            if(!itemArr.isEmpty())
            {
              for(Iterator itItemArr = itemArr.iterator(); itItemArr.hasNext(); )
              {
                String nameSpace = "";
                String strReady = "NaN";
                KubernetesPodStateModel podStateModel = null;

                JSONObject objItem = (JSONObject) itItemArr.next();
                if(objItem.get("metadata") != null)
                {
                  JSONObject objMetadata = (JSONObject) objItem.get("metadata");
                  
                  if(objMetadata.get("namespace") != null)
                    nameSpace = objMetadata.get("namespace").toString();
                   else
                     nameSpace = "default_namespace";
                  
                  if(objMetadata.get("name") != null)
                  {
                    String podName = objMetadata.get("name").toString();
                    String vector = nameSpace + strVectorSeparator + podName;
                    cmonLog.debugLog(className, "getPodsStateData", "", "","Namespace = " + nameSpace + ", Pod name = "+ podName + ", vector = " + vector );
                    
                    //set default podStateModel object
                    podStateModel = new KubernetesPodStateModel();
                    
                    JSONObject objStatus = (JSONObject) objItem.get("status");
                    if(objStatus.get("phase") != null)
                    {
                      phase = objStatus.get("phase").toString();
                      cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod phase = " + phase);
                      // Phase codes are Running 1, Pending 2, Failed 3, Unknown 4, Succeeded 5.
                      // This is a different order from the slot order in setKuberClusterStats. Any
                      // other phase leaves the model's own default.
                      if(phase.equalsIgnoreCase("Running"))
                        podStateModel.setPhase(1.0);
                      else if(phase.equalsIgnoreCase("Pending"))
                        podStateModel.setPhase(2.0);
                      else if(phase.equalsIgnoreCase("Failed"))
                        podStateModel.setPhase(3.0);
                      else if(phase.equalsIgnoreCase("Unknown"))
                        podStateModel.setPhase(4.0);
                      else if(phase.equalsIgnoreCase("Succeeded"))
                        podStateModel.setPhase(5.0);
                      cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod phase = " + phase + ", value = " + podStateModel.getPhase());
                    }                      
                    if(objStatus.get("conditions") != null)
                    {
                      JSONArray conditions = (JSONArray) objStatus.get("conditions");
                      if(!conditions.isEmpty())
                      {
                        for(Iterator itConditons = conditions.iterator(); itConditons.hasNext(); )
                        {
                          JSONObject objCond = (JSONObject) itConditons.next();
                          if(objCond.get("type") != null)
                          {
                            String condition = objCond.get("type").toString();
                            cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod condition " + condition);
                            // A condition with no status, or with an unrecognised status, stays at
                            // 0 and so reports the same as "False". Status codes are False 0, True
                            // 1, Unknown 2.
                            int condVal = 0;
                            if(objCond.get("status") != null)
                            {
                              String status = objCond.get("status").toString();
                              if(status.equalsIgnoreCase("False"))
                                condVal = 0;
                              else if(status.equalsIgnoreCase("True"))
                                condVal = 1;
                              else if(status.equalsIgnoreCase("Unknown"))
                                condVal = 2;
                              cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod condition " + condition + ", status = " + status + ", value = " + condVal);
                            }
                            // calculate all pods state vector values
                            if(condition.equalsIgnoreCase("Initialized"))
                              podStateModel.setInitialized(condVal);
                            if(condition.equalsIgnoreCase("Ready"))
                              podStateModel.setReady(condVal);
                            if(condition.equalsIgnoreCase("ContainersReady"))
                              podStateModel.setContainersReady(condVal);
                            if(condition.equalsIgnoreCase("PodScheduled"))
                              podStateModel.setPodScheduled(condVal);
                          }
                        }
                      }
                    }
                    
                    // add all calculated vector into podVectorMap against vector name
                    podVectorValueMap.put(vector, podStateModel);
                  }
                }            
              }
            }
            else
            {
              // An empty item array is treated as a failure rather than as zero pods.
              cmonLog.errorLog(className, "getPodsStateData", "", "", "Item array is empty");
              return null;
            }
            return podVectorValueMap;
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "getPodsStateData", "", "", "Caught Exception: " , ex);
          }
          
          return null;
        }          

        private HashMap<String,String> getNodeNameTimeMap()
        {
          // Returns node name to creation timestamp and, as a side effect, fills regionZoneMap for
          // the same node names. Returns null on an empty response, non-JSON, no "items" key, or
          // any exception. Nodes handled before an exception stay in regionZoneMap.
          cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "method called.");
          
          HashMap<String,String> nodenameTimeMap = new HashMap<String,String>();

          try
          {
            String url = urlPrefix + hostIp + "/api/v1/nodes";
            String strResponse = sendRequestToServer(url);
            if("".equals(strResponse))
              return null;

            JSONObject response = getJSONObject(strResponse);
            if(response == null)
            {
              cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
              return null;
            }
            
            if(!response.containsKey("items"))
            {
              cmonLog.errorLog(className, "getNodeNameTimeMap", "", "", "response is invalid for url = " + url + " response = " + response);
              return null;
            }

            JSONArray arr = (JSONArray) response.get("items");
            Iterator itr = arr.iterator();
            while(itr.hasNext())
            {
              JSONObject ob = (JSONObject) itr.next();
              JSONObject meta = (JSONObject) ob.get("metadata");
              String nodeName = meta.get("name").toString();
              String creationTime = meta.get("creationTimestamp").toString();

              // A node without a labels object throws, so the whole map comes back null. Missing
              // region or zone labels only fall back to the defaults below.
              JSONObject labels = (JSONObject) meta.get("labels");
              String region = "default_region";
              // Only the beta failure-domain labels are read.
              Object obj = labels.get("failure-domain.beta.kubernetes.io/region");
              if(obj != null)
              {
                region = obj.toString();
              }
              String zone = "default_zone";
              obj = labels.get("failure-domain.beta.kubernetes.io/zone");
              if(obj != null)
              {
                zone = obj.toString();
              }
              // Value is region + separator + zone, e.g. "default_region" + separator +
              // "default_zone" when neither label is set.
              regionZoneMap.put(nodeName, region + strVectorSeparator + zone);
              nodenameTimeMap.put(nodeName, creationTime);
            }
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "getNodeNameTimeMap", "", "", "Exception in parsing node response ", ex);
            return null;
          }

          cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "Node time map = " + nodenameTimeMap);
          return nodenameTimeMap;
        }
        
        /*
        This method uses to set kuber container FS stats.
        */
        private void setKuberContainerFSStats(JSONObject status,
                        ArrayList<KuberContainerFSstats> kuberContainerFSstatsList, Set<KubernetesNodeStats> nodeStats)
        {
              // nodeStats is dereferenced here, outside the try, so it must not be null. The null
              // check further down does not guard this line.
              cmonLog.debugLog(className, "setKuberContainerFSStats", "", "","method called. where node list  = " + nodeStats.toString());

          // Any exception ends processing for this node. Container entries already appended to the
          // list stay in it.
          try
          {
            JSONObject nodeObject = (JSONObject) status.get("node");
            String nodeName = nodeObject.get("nodeName").toString();
            
            String regionName = "";
            String zoneName = "";
            /*
             * 
                              "pods": [
                                {
                                    "podRef": {
                                        "name": "heapster-745201126-0m4fg",
                                        "namespace": "kube-system",
                                        "uid": "85bc1576-3176-11e7-8413-42010af0006f"
                                        },
                                    "cpu": {},
                                    "memory": {},
                                    "network": {}
                                
                                }
              
              ]*/
            
            if(nodeStats != null && nodeStats.size() > 0)
            {
              for(KubernetesNodeStats ns : nodeStats)
              {
                // Node names are matched exactly (case-sensitive) here, while setPodNetworkStats
                // ignores case. A null node name in the set is skipped rather than throwing.
                if(ns.getNodeName() != null && ns.getNodeName().equals(nodeName))
                {
                  regionName = ns.getRegionName();
                  zoneName = ns.getZoneName();
                  cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "node name = " + nodeName + " belongs to region = " + regionName + " where zone is = " + zoneName);
                  break;
                }
              }
            }

            // A node whose region or zone is missing or empty in nodeStats contributes no
            // containers at all.
            if(regionName.equals("") || zoneName.equals(""))
            {
              cmonLog.errorLog(className, "setKuberContainerFSStats", "", "", "no region and zone found for node name = " + nodeName + " hence excluding furthur processing for this node.");
              return;
            }
            
            JSONArray pods = (JSONArray) status.get("pods");
            cmonLog.debugLog(className, "setKuberContainerFSStats", "", "","Number of pods:- " + pods.size() + " in node - "  + nodeName);
            
            Iterator itr = pods.iterator();
            while(itr.hasNext())
            {
              JSONObject podsObj = (JSONObject) itr.next();
              JSONObject podRef = null;
              JSONArray containers = null;
              KuberContainerFSstats kuberContainerFSstats = null;
              JSONObject rootfs=null;
              // Pods lacking podRef, name, namespace or containers are skipped quietly. A
              // container lacking name, rootfs or any rootfs field throws and stops the rest of
              // this node.
              if(podsObj.get("podRef") != null)
              {
                podRef = (JSONObject) podsObj.get("podRef");
                if(podRef.get("name") != null)
                {
                  String podName = podRef.get("name").toString();
                  if(podRef.get("namespace") != null)
                  {
                    String nameSpace = podRef.get("namespace").toString();

                    //container object on the node
                    if(podsObj.get("containers") != null)
                    {
                      containers = (JSONArray) podsObj.get("containers");
                      int len = containers.size();
                      cmonLog.debugLog(className, "setKuberContainerFSStats", "", "","Number of containers are- " + len + " in pod : - "  + podName);
                      Iterator contItr = containers.iterator();
                      while(contItr.hasNext())
                      {
                        kuberContainerFSstats = new KuberContainerFSstats();
                        JSONObject cntrObj = (JSONObject) contItr.next();                        
                        // set container fs stats in MB and node info
                        kuberContainerFSstats.setRegionName(regionName);
                        kuberContainerFSstats.setZoneName(zoneName);
                        kuberContainerFSstats.setNodeName(nodeName);
                        kuberContainerFSstats.setNameSpace(nameSpace);
                        kuberContainerFSstats.setPodName(podName);
                        kuberContainerFSstats.setContainerName(cntrObj.get("name").toString());
                        rootfs = (JSONObject) cntrObj.get("rootfs");
                        // Byte values become MB using 1024 * 1024, e.g. 10737418240 bytes gives
                        // 10240.0. Inode figures are kept as raw counts.
                        kuberContainerFSstats.setAvailableBytes(getByteToMB(Utils.getDoubleValueFromObject(rootfs.get("availableBytes").toString())));
                        kuberContainerFSstats.setCapacityBytes(getByteToMB(Utils.getDoubleValueFromObject(rootfs.get("capacityBytes").toString())));
                        kuberContainerFSstats.setInodesFree(Utils.getDoubleValueFromObject(rootfs.get("inodesFree").toString()));
                        kuberContainerFSstats.setInodes(Utils.getDoubleValueFromObject(rootfs.get("inodes").toString()));
                        kuberContainerFSstatsList.add(kuberContainerFSstats);
                      }
                    }  
                  }
                }
              }
            }
          }
          catch(Exception e)
          {
            cmonLog.stackTraceLog(className, "setKuberContainerFSStats", "", "","Caught Exception json obj =" + status.toJSONString(), e);
          }
        }

        private void setKuberDeploymentReplicas(JSONObject status,  HashMap<String,ArrayList<Integer>> repMap)
        {
          // Adds one four-slot list per deployment to repMap, keyed as namespace + separator +
          // deployment name. A later duplicate key replaces the earlier list.
          cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","method called.");
          try
          {
            JSONObject objItem = null;
            JSONArray items = (JSONArray) status.get("items"); // get all deployments
            cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","Number of all deployments- " + items.size());
            
            Iterator itr = items.iterator();
            while(itr.hasNext())
            {
              String replicaName = "";
              objItem = (JSONObject) itr.next();
              // Items without metadata are skipped. Metadata without name or namespace throws and
              // ends the loop, but entries already put in repMap stay.
              if(objItem.containsKey("metadata"))
        	{
                  replicaName = ((JSONObject)objItem.get("metadata")).get("name").toString();
                  String nameSpace = ((JSONObject)objItem.get("metadata")).get("namespace").toString();
                  String replicaVectorName = nameSpace + strVectorSeparator + replicaName;
                	
                  cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Replica Name getting as: - " + replicaName + " and pod name space = " + nameSpace);
                  
                  // Four zero placeholders keep the index-based adds below in range even when the
                  // status fields are absent.
                  ArrayList<Integer> replicaList = new ArrayList<Integer>(4);
                  replicaList.add(0,0);
                  replicaList.add(1,0);
                  replicaList.add(2,0);
                  replicaList.add(3,0);
                  JSONObject deploymentStatus = null;
                  if(objItem.containsKey("status"))
                  {
                    deploymentStatus = (JSONObject) objItem.get("status");
                    if(deploymentStatus.containsKey("replicas"))
                    {
                      String replicas = deploymentStatus.get("replicas").toString();
                      cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","Number of desired replicas-  " + replicas);
                      replicaList.add(0,Utils.getIntValueFromObject(replicas));
                    }
                    if(deploymentStatus.containsKey("availableReplicas"))
                    {
                      String availableReplicas = deploymentStatus.get("availableReplicas").toString();
                      cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of available replicas-  " + availableReplicas);
                      replicaList.add(1,Utils.getIntValueFromObject(availableReplicas));
                    }
                    if(deploymentStatus.containsKey("updatedReplicas"))
                    {
                      String updatedReplicas = deploymentStatus.get("updatedReplicas").toString();
                      cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","Number of updated replicas-  " + updatedReplicas);
                      replicaList.add(2,Utils.getIntValueFromObject(updatedReplicas));
                    }
                  }
                  int unAvailableReplicas = 0;
                  try
                  {
                    // Clamped at zero, e.g. 5 and 3 give 2, while 3 and 5 give 0 rather than -2.
                    unAvailableReplicas = replicaList.get(0) - replicaList.get(1);
                    if(unAvailableReplicas < 0)
                      unAvailableReplicas =0;
                  }
                  catch(Exception ex)
                  {
                    cmonLog.stackTraceLog(className, "setKuberDeploymentReplicas", "", "","Getting  Exception: - ", ex);
                  }
                  cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","Number of unavailable replicas-  " + unAvailableReplicas);
                  replicaList.add(3,unAvailableReplicas);
                  repMap.put(replicaVectorName, replicaList);
        	}
            }                                             	
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "setKuberDeploymentReplicas", "", "", "Caught Exception", ex);
          }
          
        }
        
        
        private double getByteToGB(double Bytes)
        {
          // Binary units, e.g. 1073741824 bytes gives 1.0.
          return (Bytes/(1024 * 1024)/1024);
        }
        
        private double getByteToMB(double Bytes)
        {
          // Binary units, e.g. 1048576 bytes gives 1.0.
          return (Bytes/(1024 * 1024));
        }
        
        private void setKuberClusterStats(JSONObject objItemArrJson, int[] inArr)
        {
          // inArr must have at least 7 slots and is only ever added to, so the caller has to zero
          // it first. Slots used: 1 Running, 2 Succeeded, 3 Pending, 4 Failed, 5 Unknown, 6 total
          // containers. Slot 0 is not touched, and any other phase is not counted.
          cmonLog.debugLog(className, "setKuberClusterStats", "", "", "method called.");
          try
          {
            JSONObject objItem = null;
            JSONArray itemArr = (JSONArray) objItemArrJson.get("items"); // get all pods
            JSONObject objStatusJson = null;
            Iterator dplItr = itemArr.iterator();
            
            // A pod without status or phase throws and stops counting. Counts made so far remain
            // in inArr.
            while(dplItr.hasNext())
            {
              objItem = (JSONObject) dplItr.next();
              objStatusJson = (JSONObject) objItem.get("status");
              // get phase
              String phase = objStatusJson.get("phase").toString();
              if("Running".equalsIgnoreCase(phase))
                inArr[1]++;
              else if("Succeeded".equalsIgnoreCase(phase))
                inArr[2]++;
              else if("Pending".equalsIgnoreCase(phase))
                inArr[3]++;
              else if("Failed".equalsIgnoreCase(phase))
                inArr[4]++;
              else if("Unknown".equalsIgnoreCase(phase))
                inArr[5]++;
              
              // check containers is there or not in this pod
              if(objStatusJson.containsKey("containerStatuses"))
              {
                JSONArray contStatJsonArr = (JSONArray) objStatusJson.get("containerStatuses");
                int containerInPodSizes = contStatJsonArr.size();
                // Counts containerStatuses entries, so a pod whose statuses are not reported adds
                // nothing to the container total.
                inArr[6] = inArr[6] + containerInPodSizes;
              }
            }
            
            cmonLog.debugLog(className, "setKuberClusterStats", "", "", "Number of running pods:- " + inArr[1]);
            cmonLog.debugLog(className, "setKuberClusterStats", "", "", "Total containers in list - " + inArr[6]);
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "setKuberClusterStats", "", "", "Caught Exception", ex);
          }
        
        }
        
        /*
          This method uses to set pod network stats
         */
        private void setPodNetworkStats(JSONObject status, ArrayList<KuberPodNetworkStats> kuberStatList, Set<KubernetesNodeStats> nodeStats)
        {
          // Every entry in nodeStats must have a non-null node name. A null here throws and drops
          // this node's whole response through the catch below. Node names are matched ignoring
          // case.
          cmonLog.debugLog(className, "setPodNetworkStats", "", "", "method called.");
          try
          {
            JSONObject nodeObject = (JSONObject) status.get("node");
            String nodeName = nodeObject.get("nodeName").toString();
            
            String regionName = "";
            String zoneName = "";
            for(KubernetesNodeStats ns : nodeStats)
            {
              if(ns.getNodeName().equalsIgnoreCase(nodeName))
              {
                regionName = ns.getRegionName();
                zoneName = ns.getZoneName();
                cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Found region  = " + regionName + ", zone name =" + zoneName  + ", for pod object's node name = " +nodeName) ;

                break;
              }
            }
            if(regionName.equals("") || zoneName.equals(""))
            {
              cmonLog.errorLog(className, "setPodNetworkStats", "", "", "Node  = " + nodeName + " , does not having zone and region info in node list hence excluding it'z response.");
              return;
            }

            JSONArray pods = (JSONArray) status.get("pods");
            cmonLog.debugLog(className, "setPodNetworkStats", "", "","Number of pods:- " + pods.size() + " in node - "  + nodeName);
            
            KuberPodNetworkStats kuberPodSats = null;
            Iterator itr = pods.iterator();
            while(itr.hasNext())
            {
              JSONObject podsObj = (JSONObject) itr.next();              
              // A pod without podRef, name or startTime throws and stops the rest of this node.
              // Entries already added to kuberStatList stay in it.
              JSONObject podRef = (JSONObject) podsObj.get("podRef");
              kuberPodSats = new  KuberPodNetworkStats();
              // set node and pod info
              kuberPodSats.setNodeName(nodeName);
              kuberPodSats.setPodName(podRef.get("name").toString());
              
              String startTime = podsObj.get("startTime").toString();
              cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Got pod start time from json response = " + startTime);
              
             
              // A failed start-time parse only leaves the uptime unset. The pod is still recorded
              // below.
              try
              {
                SimpleDateFormat df = new SimpleDateFormat(podDateFormat);
                // The format's trailing 'Z' is a literal, not a zone pattern, so the parser has to
                // be pinned to UTC here. Without this, start times would be read in the JVM's
                // default zone and every uptime would be off by that zone's offset.
                df.setTimeZone(TimeZone.getTimeZone(timeZone));
                Date d = df.parse(startTime);

                // get timestamp of startTime
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                long startTimeStamp = calendar.getTimeInMillis();
 
                Calendar cal = Calendar.getInstance();
                long currTimeStamp = cal.getTimeInMillis();
 
                long elapsedtimeInMillSec = currTimeStamp - startTimeStamp;

                cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Start Time = " + startTimeStamp  + ", currTime Time = " + currTimeStamp + ", elapsedtime Time = " + elapsedtimeInMillSec);

                // Milliseconds become hours, e.g. 5400000 ms gives 1.5. The value is negative if
                // the start time is ahead of the local clock.
                double elapsedTime = (elapsedtimeInMillSec/(double)1000)/3600;
                // set pod uptime in hours.
                kuberPodSats.setPodUpTime(String.valueOf(elapsedTime));
              }
              catch(Exception ex)
              {
                cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "Exception in setting pod uptime = ", startTime, ex);
              }
              
              kuberPodSats.setRegionName(regionName);
              kuberPodSats.setZoneName(zoneName);
              // A pod without a namespace throws here, after the uptime has already been set, and
              // stops the rest of this node.
              kuberPodSats.setNameSpace(podRef.get("namespace").toString());
              cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Going to set data into model for region = "+ regionName + " , zone =" + zoneName + " , nodename =" + nodeName + ", namespace = " + kuberPodSats.getNameSpace() + " and pod name =" + kuberPodSats.getPodName());
              
              if(podsObj.get("network") == null)
              {
                kuberPodSats.setPodUpTime("NaN");
              }
              else
              {
                //Network Stats
                JSONObject objNetwork = (JSONObject)podsObj.get("network");
                Set<String> key = objNetwork.keySet();
                for(String k : key)
                {
                  if(k.equals("rxBytes"))
                  {
                    double rxBytesVal = Utils.getDoubleValueFromObject(objNetwork.get(k).toString());
                    rxBytesVal = rxBytesVal/128; //We have to store KB/s so divide bytes/s by 128 to convert into kb/s due to 1024/8 = 128
                    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received KB:- " + rxBytesVal);
                    kuberPodSats.setRecievedBytes(String.valueOf(rxBytesVal));
                  }
                  else if(k.equals("rxErrors"))
                  {
                    // Error counts are stored unscaled, unlike the byte rates.
                    double rxErrorsVal = Utils.getDoubleValueFromObject(objNetwork.get(k).toString());
                    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received Errors:- " + rxErrorsVal);
                    kuberPodSats.setRecievedErrors(String.valueOf(rxErrorsVal));
                  }
                  else if(k.equals("txBytes"))
                  {
                    double txBytesVal = Utils.getDoubleValueFromObject(objNetwork.get(k).toString());
                    txBytesVal = txBytesVal/128; //We have to store KB/s so divide bytes/s by 128 to convert into kb/s due to 1024/8 = 128
                    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction KB:- " + txBytesVal);
                    kuberPodSats.setTransBytes(String.valueOf(txBytesVal));
                  }
                  else if(k.equals("txErrors"))
                  {
                    double txErrorsVal = Utils.getDoubleValueFromObject(objNetwork.get(k).toString());
                    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction Errors:- " + txErrorsVal);
                    kuberPodSats.setTransErrors(String.valueOf(txErrorsVal)); 
                  }  
                }   
              }

                // One entry per pod, whether or not its uptime or network values were set.
                kuberStatList.add(kuberPodSats);
            }
          }
          catch(Exception e)
          {
            cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "","Caught Exception where json response =" + status.toJSONString() + "===========", e);
          }
        }
    }
