/*
 * Turns a flat JSON object of servo response gauges into one vector per endpoint, each holding a
 * response time in seconds. A parse rebuilds currentModelDataMap from the keys that start with
 * "gauge.servo.response". printResult gives each vector name a sequence id the first time it sees
 * that name and keeps the id for later cycles. A new vector's line is written as "id:name|data"
 * and a known one as "id|data". A delete-vectors line from CmonUtils is added when there is one.
 * parseResponseStrAndSetData must run before printResult, because only the parse creates the map.
 */
package com.dorrerio.monitoring.spring_boot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class SpringBootSpectatorDataReader extends SpringDataReader
{
  private String className = "SpringBootSpectatorDataReader";
  private SpringBootMonConfig configuration = null;
  private SpringBootSpectatorModel modelOBJ = null;
  /**
   * Maps each vector name to its sequence id. It lives as long as the reader, so a vector keeps
   * the same id from cycle to cycle.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  private CmonUtils cmonUtils = null;

  
  /**
   * The next id to hand out. It starts at 0 and goes up by one for each new vector name.
   */
  private int vecSeqId;//vector id for vector
  public SpringBootSpectatorDataReader(SpringBootMonConfig configuration, CmonUtils cmonUtils)
  {
    this.configuration = configuration;
    this.cmonUtils = cmonUtils;
  }
  
  
  @Override
  public boolean parseResponseStrAndSetData(JSONObject response)
  {
    cmonLog.debugLog(className, "parseResponseStrAndSetData", "", "", "method called response = "+response);
    try 
    {
      Set<String> keys = response.keySet();
      if(currentModelDataMap == null)
        currentModelDataMap = new HashMap<String, SpringBootModel>();
      
      // Cleared on every parse, so a vector that is missing from this response does not appear in
      // the next printResult.
      currentModelDataMap.clear();
      
      for(String key : keys)
      {
        String vecName = "";
        if(key.startsWith("gauge.servo.response"))
        {
          // Drops the gauge prefix and the one character after it. With prefix handling switched
          // off, "gauge.servo.response.api.users" becomes "api.users" here and "api_users" after
          // the dot replacement.
          vecName = key.substring("gauge.servo.response".length()+1, key.length());
          // A configured prefix is added only when it is non-null, non-empty and not "NOPREFIX"
          // (in any case). It is joined to the name with the configured separator.
          if((configuration.getVecPrefix() != null) && (!(configuration.getVecPrefix().equals("")))
                  && (!(configuration.getVecPrefix().equalsIgnoreCase("NOPREFIX"))))
          {
            vecName = configuration.getVecPrefix() + configuration.getStrVectorSeparator()+ vecName;
          }
          // The replacement runs after the prefix is joined, so dots in the prefix also become
          // underscores.
          vecName = vecName.replace(".","_");
          // Two keys can end up with the same name, such as ".a.b" and ".a_b". In that case they
          // share one model, and the key iterated later sets the final response time.
          if(currentModelDataMap.containsKey(vecName))
            modelOBJ = (SpringBootSpectatorModel) currentModelDataMap.get(vecName);
          else
            modelOBJ = new SpringBootSpectatorModel();
          
          String responseTime = response.get(key).toString();
          modelOBJ.setResponseTime(getSecondsFromMiliSec(responseTime));
          currentModelDataMap.put(vecName, modelOBJ);
        }
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseResponseStrAndSetData", "", "", "Exception in parsing data =", ex);
      return false;
    }
    // Returns true even when no key matched. printResult then finds an empty map and returns null.
    return true;
  }

  @Override
  public ArrayList<String> printResult(String isCollectorConnected)
  {
    cmonLog.debugLog(className,"printResult", "", "", "Method Started data map size ="+currentModelDataMap.size());
    ArrayList<String> arrayList = new ArrayList<>();
    
    if(currentModelDataMap.size() > 0)
    {
      String vecName = null;
      SpringBootSpectatorModel model;//Model for vec
      HashMap<String, String> activeVectors = new HashMap<String, String>();
      for(Map.Entry<String, SpringBootModel> modelMap : currentModelDataMap.entrySet())
      {
        vecName = modelMap.getKey();
        model = (SpringBootSpectatorModel) modelMap.getValue();
        
        //write vector name and data
        if(!vecSeqIDMap.containsKey(vecName))
        {
          // Post-increment, so the first vector ever seen gets id 0.
          vecSeqIDMap.put(vecName, vecSeqId++); //update vec map
          
          if(isCollectorConnected != null && isCollectorConnected.equalsIgnoreCase("NaN"))
            arrayList.add(vecSeqIDMap.get(vecName)+":"+vecName+"|"+model.printResult(isCollectorConnected));
          else
            arrayList.add(vecSeqIDMap.get(vecName)+":"+vecName+"|"+model.printResult());
        }
        else //write vector data only
        {
          if(isCollectorConnected != null && isCollectorConnected.equalsIgnoreCase("NaN"))
            arrayList.add(vecSeqIDMap.get(vecName)+"|"+model.printResult(isCollectorConnected));
          else
            arrayList.add(vecSeqIDMap.get(vecName)+"|"+model.printResult());
        }
        if(activeVectors.get(vecName) == null)
          activeVectors.put(vecName, "");
      }
      // activeVectors holds only the names present in this cycle. CmonUtils compares them with
      // every known id to build a delete line, which is added only when it is non-empty.
      String deleteVectors = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, activeVectors);
      if(!deleteVectors.equals(""))
        arrayList.add(deleteVectors);
      cmonLog.debugLog(className, "printResult", "", "", "Returing result = "+arrayList.toString());
      return arrayList;
    }
    else
    {
      cmonLog.errorLog(className, "printResult", "", "", "model data map does not conatins any entry parsed from json response");
      // An empty map gives null rather than an empty list.
      return null;
    }
  }
  
}
