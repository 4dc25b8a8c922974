/*
 * Fetches one URL through the shared generator's getJSONdata on an executor thread and appends any
 * non-null response to a list that every task of one batch shares; call reports true only when a
 * response was added.
 */
package com.dorrerio.monitoring.gcp_generic;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.simple.JSONObject;

public class GCPCallableService implements Callable<Boolean> {

  private String url; 
  private GenericGCPDataGenerator commonObj;
  private ArrayList<JSONObject> jsonResponseList;
  
  public GCPCallableService(String url, GenericGCPDataGenerator commonObj) {
    
    this.url = url;
    this.commonObj = commonObj;
  }

  /**
   * Must be called before call runs: with no list set, the synchronized block throws
   * NullPointerException, which the catch turns into false.
   */
  void SetJsonResponseList(ArrayList<JSONObject> jsonResponseList){
    
    this.jsonResponseList = jsonResponseList;
  }
  
  @Override
  public Boolean call() throws Exception {
    
    try {

      JSONObject responseJsonObj = commonObj.getJSONdata(url);
      if(responseJsonObj == null) {

        return false;
      }
      
      // Add this responseJsonObj to Response Objects list
      synchronized (jsonResponseList) {
        jsonResponseList.add(responseJsonObj);
      }
      return true;
    }
    catch(Exception ex) {

      return false; 
    }
  }
}
