/*
 * Groups instances from a zone-keyed JSON listing by the last path segment of their "created-by"
 * metadata value, then counts running and non-running instances per group. One shared instance is
 * handed out by getInstanceParser. Its insMetaDataMap is cleared at the start of each parse and
 * refilled in a first pass over zones, instances and metadata items. A second pass turns each
 * group's list into an InstanceDetailsModel stored in the caller's result map. Zones, instances
 * and items that lack a required field are logged and skipped, while structural type mismatches or
 * missing objects abort with false.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class InstanceGroupJsonParser implements Serializable    
{
  private static final long serialVersionUID = 4474149672983830946L;
  private static String className = "InstanceGroupJsonParser";
  
  private CmonLog cmonLog;
  private String strVectorSeparator = null;
  
  /**
   * volatile makes the instance built inside the synchronized block fully visible to threads that
   * read it outside the lock.
   */
  private static volatile InstanceGroupJsonParser jsonParserIns = null;
  
  //Map from the last part of an instance's 'created-by' metadata value to the metadata of those instances
  private HashMap<String, ArrayList<InstanceMetaData>> insMetaDataMap = new HashMap<String, ArrayList<InstanceMetaData>>();

  private InstanceGroupJsonParser(CmonLog cmonLog, String strVectorSeparator)
  {
    this.cmonLog=cmonLog;
    this.strVectorSeparator=strVectorSeparator;
  }
  
  /**
   * Double-checked creation of the one instance. Only the first call's logger and separator are
   * kept, and later calls get the same object whatever they pass.
   */
  public static InstanceGroupJsonParser getInstanceParser(CmonLog log, String strVectorSeparator)
  {
    if(jsonParserIns == null)
    {
       synchronized (InstanceGroupJsonParser.class)
       {
          if(jsonParserIns == null)
          {
             jsonParserIns = new InstanceGroupJsonParser(log,strVectorSeparator);
          }
       }
    }
    return jsonParserIns;
  }
  
  /**
   * projectId is only logged. Groups found here are written into result, replacing any earlier
   * model under the same key and leaving other keys untouched.
   */
  public boolean parse(String jsonOutPut,HashMap<String, InstanceDetailsModel> result,String projectId)
  {
    cmonLog.debugLogAlways(className, "parseInstGroupJson", "", "", "Method called . Instance details json = " + jsonOutPut + "GCP Project ID = " + projectId);
    try
    {
      // The map is shared across calls, so it is emptied first to keep a previous parse's
      // instances out of this one's counts.
      insMetaDataMap.clear();
      JSONParser parser = new JSONParser();
      
      JSONObject rootNode = (JSONObject)parser.parse(jsonOutPut);
      // Under "items", each key is a zone and each value an object that may hold an "instances"
      // array.
      JSONObject insList = (JSONObject)rootNode.get("items");
      
      Set<String> zoneSet = insList.keySet();
      for(String zoneKey : zoneSet)
      {
        JSONObject zomeData = (JSONObject)insList.get(zoneKey);
        cmonLog.debugLog(className, "parse", "", "", "Zone object = " + zomeData);
        if(zomeData.get("instances") == null)
        {
          cmonLog.errorLog(className, "parse", "", "", "Instance JSON Array is not present in json object = " + zomeData);
          continue;
        }
        JSONArray ins_detailsArr = (JSONArray)zomeData.get("instances");
        cmonLog.debugLog(className, "parse", "", "", "Instance Array = " + ins_detailsArr);
        
        for(Iterator ins_itr = ins_detailsArr.iterator();ins_itr.hasNext();)
        {
          JSONObject ins_details = (JSONObject)ins_itr.next();
          cmonLog.debugLog(className, "parse", "", "", "Instance Object = " + ins_details);
          // Both name and status are needed, since the model counts by status and stores the name.
          if(ins_details.get("name") == null || ins_details.get("status") == null)
          {
            cmonLog.debugLogAlways(className, "parse", "", "", "Instance name or status is null for json Object = " + ins_details);
            cmonLog.errorLog(className, "parse", "", "", "Instance name or status is null for json Object = " + ins_details);
            continue;
          }
          String name = (String)ins_details.get("name");
          String status = (String)ins_details.get("status");
          cmonLog.debugLog(className, "parse", "", "", "Name is :- "+name+", Status is :-"+status);
          
          // An instance with no "metadata" object makes the next get throw, which ends the parse
          // with false.
          JSONObject metadataObj = (JSONObject)ins_details.get("metadata");
          cmonLog.debugLog(className, "parse", "", "", "Instance metadata object = " + metadataObj);
          if(metadataObj.get("items") == null)
          {
            cmonLog.errorLog(className, "parse", "", "", "item array is not avalable inside instance object = "+ins_details);
            cmonLog.debugLogAlways(className, "parse", "", "", "item array is not avalable inside instance object = "+ins_details);
            continue;
          }
          JSONArray itemsArr = (JSONArray)metadataObj.get("items");
          
          for(Iterator itr = itemsArr.iterator();itr.hasNext();)
          {
            JSONObject itemObj = (JSONObject)itr.next();
            
            if(itemObj == null)
            {
              cmonLog.debugLogAlways(className, "parse", "", "", "Item object is not present inside instance metadata object = " + metadataObj);
              cmonLog.errorLog(className, "parse", "", "", "Item object is not present inside instance metadata object = " + metadataObj);
              continue;
            }
            
            if(itemObj.get("key") == null)
            {
              cmonLog.debugLogAlways(className, "parse", "", "", "Key is not present in Item Object = " + itemObj);
              cmonLog.errorLog(className, "parse", "", "", "Key is not present in Item Object = " + itemObj);
              continue;
            }
            
            // Only "created-by" items, matched case-insensitively, place an instance in a group.
            // An instance with several such items is added once per item.
            if(itemObj.get("key").toString().equalsIgnoreCase("created-by"))
            {
              if(itemObj.get("value") == null)
              {
                cmonLog.debugLogAlways(className, "parse", "", "", "value is not present in item object = " + itemObj);
                cmonLog.errorLog(className, "parse", "", "", "value is not present in item object = " + itemObj);
                continue;
              }
              
              String value = (String)itemObj.get("value");
              // Takes the text after the last '/', so "a/b/grp-1" gives "grp-1". With no slash,
              // lastIndexOf returns -1 and the whole value is used.
              String zoneName = value.substring(value.lastIndexOf("/")+1, value.length());

              InstanceMetaData metaData = new InstanceMetaData();
              
              //status 1 marks a running instance
              if(status.contains("RUNNING"))
                metaData.setStatus((byte) 1);
              
              metaData.setName(name);
              
              if(insMetaDataMap.get(zoneName) == null)
              {
                ArrayList<InstanceMetaData> list = new ArrayList<InstanceMetaData>();
                list.add(metaData);
                insMetaDataMap.put(zoneName,list);
              }
              else
                insMetaDataMap.get(zoneName).add(metaData);
            }
          }
        }
      }
      
      // For example, a group holding three instances of which two are running gives active 2 and
      // inactive 1.
      for(String key : insMetaDataMap.keySet())
      {
        int activeCount = 0,deActiveCount = 0;
        InstanceDetailsModel model = new InstanceDetailsModel();
        
        ArrayList<InstanceMetaData> list = insMetaDataMap.get(key);
        int listSize = list.size();
        
        for(int index = 0; index < listSize; index++)
        {
          if(list.get(index).getStatus() == 1)
            activeCount ++; 
        }
        
        deActiveCount = listSize - activeCount;
        model.setActiveInsCount(activeCount);
        model.setDeActiveInsCount(deActiveCount);
        result.put(key, model);
      }
      
      return true;
    }
    catch(Exception e)
    {
      // The caller's result map is only written in the counting loop, so a failure while reading
      // the JSON leaves it unchanged.
      cmonLog.debugLogStackTrace(className, "parse", "", "", "Exceptio in parsing json ",e) ;
    }
    
    return false;
  }
}
