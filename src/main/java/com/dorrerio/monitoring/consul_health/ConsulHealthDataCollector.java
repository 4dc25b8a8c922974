/*
 * Turns a JSON array of node entries, each with a Node object and a Checks array, into one 1.0/0.0
 * value per service, node and check, plus an "Overall" value per node. parseAndSetData fills
 * vectorDataMap and must run before generateMetricData, which formats that map into output lines.
 * vecSeqMap outlives every sample and gives each final vector name a fixed numeric id. Names seen
 * before but missing from the current sample are handed to consulObj to produce delete messages.
 */
package com.dorrerio.monitoring.consul_health;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ConsulHealthDataCollector 
{
  private String className = "ConsulHealthDataCollector";
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  /**
   * Supplies the JSON parsing and the delete-vector messages used by both methods.
   */
  private cm_consul_health_stats consulObj = null;
  private ConsulHealthConfiguration config = null;
  /**
   * Cleared at the start of each parse, so it holds only the latest sample.
   */
  private HashMap<String, Model> vectorDataMap = new HashMap<String, Model>();
  
  
  /**
   * Never cleared here; maps the final vector name (after replacement and prefix) to its id across
   * all samples.
   */
  HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
  /**
   * Starts at 0 and increments once per new vector name.
   */
  private long vecSeqCount;
  
  public ConsulHealthDataCollector(CmonLog cmonLog, ConsulHealthConfiguration config, cm_consul_health_stats consulObj, CmonUtils cmonUtils)
  {
    this.cmonLog = cmonLog;
    this.config = config;
    this.consulObj = consulObj;
    this.cmonUtils = cmonUtils;
  }
  
  /**
   * Returns false for a null response, an empty or unparsable array, or any exception. An
   * exception can leave the map partly filled with entries put before the failure.
   */
  public boolean parseAndSetData(String response)
  {
    try
    {
      vectorDataMap.clear();
      
      if(response == null)
      {
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Response is empty for URL = " + config.getConsulHealthURL());
        return false;
      }
      
      cmonLog.debugLog(className, "parseAndSetData", "", "", "Response = " + response + ", URL = " + config.getConsulHealthURL());
      
      JSONArray finalData = consulObj.getJSONArray(response);
      if(finalData == null || finalData.isEmpty())
      {
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response to JSONObject for URL = " + config.getConsulHealthURL());
        return false;
      }
      
      Iterator<JSONObject> parentItr = finalData.iterator();
      while (parentItr.hasNext()) 
      {
        JSONObject parentCurObject = parentItr.next();
        
         //Checking wheather response contains valid data or not
        if(parentCurObject == null || parentCurObject.get("Checks") == null || ((JSONArray)parentCurObject.get("Checks")).isEmpty())
        {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Recevied incomplete json = " + parentCurObject);
          continue;
        }

        //Node Name
        String nodeName = ((JSONObject)parentCurObject.get("Node")).get("Node").toString();
        
        Iterator<JSONObject> childItr = ((JSONArray)parentCurObject.get("Checks")).iterator(); 
        
        boolean isAnyHealthCheckFailing = false;
        ConsulHealthDataModel dataModel = null;
        while (childItr.hasNext())
        {
      
          JSONObject childCurObject = childItr.next();
          
          //Getting health check name
          String checkName = childCurObject.get("Name").toString();
          
          
          //Creating Vector in form of service name, node name and check name
          String consulHealthCheckVector = config.getConsulServiceName() + config.getVectorSeperator() + nodeName + config.getVectorSeperator() + checkName;
          
          
          
          // A repeated check name on the same node reuses the stored model, so the last status
          // wins.
          if(vectorDataMap.get(consulHealthCheckVector) == null)
            dataModel = new ConsulHealthDataModel();
          else
            dataModel = (ConsulHealthDataModel) vectorDataMap.get(consulHealthCheckVector);
          
          // Case-insensitive match; for example, checks "passing" and "critical" give 1.0 and 0.0,
          // and the node's Overall becomes 0.0.
          if(childCurObject.get("Status").toString().equalsIgnoreCase("passing"))
            dataModel.setHealthCheckStatus(1.0); //Set 1 if status passing
          else
          {
            dataModel.setHealthCheckStatus(0.0); //Set 0 if status not passing
            isAnyHealthCheckFailing = true;
          }
          
          
          vectorDataMap.put(consulHealthCheckVector, dataModel);
        }
        
        //Add Overall vetor for each Node
        String consulHealthOverall = config.getConsulServiceName() + config.getVectorSeperator() + nodeName + config.getVectorSeperator() + "Overall";
        dataModel = new ConsulHealthDataModel();
        if(isAnyHealthCheckFailing)
          dataModel.setHealthCheckStatus(0.0); //Set 0 if status not passing
        else
          dataModel.setHealthCheckStatus(1.0); //Set 1 if status passing
        vectorDataMap.put(consulHealthOverall, dataModel);
      }
      return true;
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured to parse JSON response = " + response + ", Exception = ", e);
      return false;
    }
  }



  /**
   * Returns null when nothing is produced or on exception, so callers cannot tell the two apart.
   */
  public ArrayList<String> generateMetricData() 
  {
    try
    {
      cmonLog.debugLog(className, "generateMetricData", "", "", "Vector Data Map = " + vectorDataMap);

      HashMap<String, String> vectorPatch = new HashMap<String, String>();

      Set<Map.Entry<String, Model>> entries = vectorDataMap.entrySet();
      Iterator<Map.Entry<String, Model>> entriesIterator = entries.iterator();

      ArrayList<String> finalList = new ArrayList<String>();
      while (entriesIterator.hasNext()) 
      {
        Map.Entry<String, Model> entry = entriesIterator.next();
        String vector = entry.getKey();
        vector = cmonUtils.getReplacedCharString(vector, config.getVectorReplaceSymbols()); //Replace char from vector name

        Model data = entry.getValue();

        // Comparing interned strings by identity is equivalent to equals here; this key is emitted
        // raw, without id or prefix.
        if (vector.intern() == "custom_monitor".intern()) 
        {
          finalList.add(data.printResult() + "\n");
          continue;
        }

        //Handle vector prefix if applicable
        if (config.getVectorPrefix() != null && config.getVectorPrefix().equals("") == false)
          vector = config.getVectorPrefix() + config.getVectorSeperator() + vector;

        // Only the key set matters: it lists the names present in this sample for the delete
        // check.
        if (vectorPatch.get(vector) == null)
          vectorPatch.put(vector, "");
        
        // For example, the first sample with vectors A and B emits "0:A|…" and "1:B|…"; later
        // samples emit "0|…" and "1|…".
        if (vecSeqMap.get(vector) == null) 
        {
          vecSeqMap.put(vector, vecSeqCount++);
          finalList.add(vecSeqMap.get(vector) + ":" + vector + "|" + data.printResult() + "\n");
        } 
        else
          finalList.add(vecSeqMap.get(vector) + "|" + data.printResult() + "\n");

      }

      //Get delete vector messages for vectors missing from this sample
      ArrayList<String> tempList = consulObj.getDeleteVectorsFromSample(vecSeqMap, vectorPatch.keySet(), 1);
      // The list of delete messages is appended after all data lines.
      if (tempList != null) 
      {
        cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage = " + tempList);
        finalList.addAll(tempList);
      }
      return finalList.isEmpty() ? null : finalList;
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception in ", e);
      return null;
    }
  }
}
