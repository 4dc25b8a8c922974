/*
 * Lists every application of one account and maps each application id to its name, with whitespace
 * turned into underscores. The result is wrapped in a single-entry map keyed by the account. The
 * HTTP call, the event flag and event logging all go through the shared cm_new_relic_monitor
 * object. Every failure path, including a thrown exception, returns null instead of propagating.
 */
package com.dorrerio.monitoring.newRelic;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import net.minidev.json.JSONArray;

public class NewRelicApplicationIdService implements Callable<HashMap<NewRelicAccount, HashMap<String, String>>> {
  private cm_new_relic_monitor cm_new_relic_monitor_obj;
  private NewRelicAccount newRelicAcct;
  private CmonLog cmonLog;
  private String className = "NewRelicApplicationIdService";
  private String newRelicApplicationIdURL = "https://api.newrelic.com/v2/applications.json";


  public NewRelicApplicationIdService(cm_new_relic_monitor cm_new_relic_monitor_obj, NewRelicAccount newRelicAcct,  CmonLog cmonLog) {
    super();
    this.cm_new_relic_monitor_obj = cm_new_relic_monitor_obj;
    this.newRelicAcct = newRelicAcct;
    this.cmonLog = cmonLog;
   
  }

  @Override
  public HashMap<NewRelicAccount, HashMap<String, String>> call() {
    GenericRestConfiguration genericRestConfiguration;
    String newRelicJsonBody;
    HashMap<String, String> applicationMap;
    HashMap<NewRelicAccount , HashMap<String, String>> accountToAppIdNameMap;
    try {
      if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className,"call", "", "", "Method called.");      
      ArrayList<String> newRelicRequestHeaders = new ArrayList<>();
      // The API key header is added only for the APIHeader and APIQueryHeader types; any other
      // header type sends the GET with an empty header list.
      if (cm_new_relic_monitor_obj.getHeaderType().equals(cm_new_relic_monitor.APIHeader) || cm_new_relic_monitor_obj.getHeaderType().equals(cm_new_relic_monitor.APIQueryHeader)) {
        if(newRelicAcct.getApikey() == null || newRelicAcct.getApikey().equals("")) {
          cmonLog.errorLog(className, "call","", "", "Api key not configured for account name = " + newRelicAcct.getAccount_name());
          cm_new_relic_monitor_obj.logEvent("Critical", " Api key not configured for account name = " + newRelicAcct.getAccount_name());
          return null;
        }
        newRelicRequestHeaders.add("X-Api-Key:" + newRelicAcct.getApikey());
        newRelicRequestHeaders.add("Accept:application/json");
      }

      genericRestConfiguration = new GenericRestConfiguration();
      genericRestConfiguration.setRequestUrl(newRelicApplicationIdURL);
      genericRestConfiguration.setURLHeadersList(newRelicRequestHeaders);
      genericRestConfiguration.setUrlRequestType("GET");

      newRelicJsonBody = cm_new_relic_monitor_obj.sendRequestToServer(genericRestConfiguration, null);
      String jsonPath = "";
      // The body is used only when it is non-null and the shared monitor reports no event right
      // after the request; otherwise a critical event is logged with the monitor's response
      // message.
      if(newRelicJsonBody != null && !cm_new_relic_monitor_obj.isEventPresent()) {
        jsonPath = "$.applications[*].id";
      }
      else {
        cm_new_relic_monitor_obj.logEvent("Critical", cm_new_relic_monitor_obj.getEventRespMsg("Account Name = " + newRelicAcct.getAccount_name()));
        return null;
      } 
      // Collects one id per application. For example, applications [{id:12,name:"My
      // App"},{id:34,...}] yields [12,34].
      JSONArray applicationIdArr = JsonPath.read(newRelicJsonBody, jsonPath);

      if(applicationIdArr == null || applicationIdArr.isEmpty()) {
        cm_new_relic_monitor_obj.logEvent("Critical",  cm_new_relic_monitor_obj.getEventRespMsg("Not application list is  present on , Account  = " + newRelicAcct.getAccount_name() + " , for url = " + newRelicApplicationIdURL));
        return null;
      }
      else
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className,"call", "", "", "Application id Arr = "+ applicationIdArr );

      
     
      applicationMap = new HashMap<>(); 
      String Id;
      // For each id, a second filtered query fetches that application's name, and every whitespace
      // character is replaced. For example, id 12 named "My App" maps "12" to "My_App". If the
      // filter matches nothing, get(0) throws, which the catch turns into null. Duplicate ids keep
      // the last name.
      if(applicationIdArr != null)
        for (int i = 0; i < applicationIdArr.size(); i++) {
          Id = applicationIdArr.get(i).toString();
          jsonPath = "$.applications[?(@.id=='" + Id + "')].name";
          JSONArray applicationNameArr = JsonPath.read(newRelicJsonBody, jsonPath);
          applicationMap.put(applicationIdArr.get(i).toString(),applicationNameArr.get(0).toString().replaceAll("\\s", "_"));
        }
      
      accountToAppIdNameMap = new HashMap<NewRelicAccount, HashMap<String,String>>();
      accountToAppIdNameMap.put( newRelicAcct, applicationMap);
      
    } catch (Exception e) {
        // Any exception, including a JSON parse failure, is logged with its stack trace and yields
        // null.
        cmonLog.stackTraceLog(className,"call", "", "", "Exception = ", e);
        return null;
    }
    return accountToAppIdNameMap;
  }

}
