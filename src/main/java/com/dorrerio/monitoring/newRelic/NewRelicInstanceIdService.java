/*
 * Lists the instances of one application in one account and flattens them into strings of the form
 * "instanceId>host:port". The list is returned as account → (applicationId → list). Requests and
 * event handling go through the shared cm_new_relic_monitor object, as in the application-id
 * service. Every failure path returns null.
 */
package com.dorrerio.monitoring.newRelic;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import net.minidev.json.JSONArray;

public class NewRelicInstanceIdService implements Callable<HashMap<NewRelicAccount, HashMap <String, List<String>>>>
{
  private cm_new_relic_monitor cm_new_relic_monitor_obj;
  private NewRelicAccount newRelicAcct;
  private CmonLog cmonLog;
  private String className = "NewRelicInstanceIdService";
  private String newRelicInstanceIdURL;
  private String applicationId;

  public NewRelicInstanceIdService(cm_new_relic_monitor cm_new_relic_monitor_obj, NewRelicAccount newRelicAcct,
      String applicationId, CmonLog cmonLog) {
    super();
    this.cm_new_relic_monitor_obj = cm_new_relic_monitor_obj;
    this.newRelicAcct = newRelicAcct;
    this.cmonLog = cmonLog;
    this.applicationId = applicationId;
    // The URL is built once from the application id; for id 12 it becomes
    // ".../v2/applications/12/instances.json".
    this.newRelicInstanceIdURL = "https://api.newrelic.com/v2/applications/" + applicationId + "/instances.json";
  }

  @Override
  public HashMap<NewRelicAccount, HashMap <String ,List<String>>> call() {
    GenericRestConfiguration genericRestConfiguration;
    String newRelicJsonBody;
    HashMap<String ,List <String>> nr_AId_AName_IId_HId;
    HashMap <NewRelicAccount, HashMap<String , List<String>>> nr_UserId_NrAppId;
    try {
      if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "call", "", "", "Method called.");
      ArrayList<String> newRelicRequestHeaders = new ArrayList<>();
      // Headers are added only for APIHeader, so other header types, including APIQueryHeader,
      // send the GET with an empty header list. A missing key only logs an error; no critical
      // event is raised here.
      if (cm_new_relic_monitor_obj.getHeaderType().equals(cm_new_relic_monitor.APIHeader)) {
        if(newRelicAcct.getApikey() == null || newRelicAcct.getApikey().equals("")) {
          cmonLog.errorLog(className, "call","", "", "Api key not configured for account name = " + newRelicAcct.getAccount_name());
          return null;
        }
        newRelicRequestHeaders.add("X-Api-Key:" + newRelicAcct.getApikey());
        newRelicRequestHeaders.add("Accept:application/json");
      }

      genericRestConfiguration = new GenericRestConfiguration();
      genericRestConfiguration.setRequestUrl(newRelicInstanceIdURL);
      genericRestConfiguration.setURLHeadersList(newRelicRequestHeaders);
      genericRestConfiguration.setUrlRequestType("GET");

      newRelicJsonBody = cm_new_relic_monitor_obj.sendRequestToServer(genericRestConfiguration, null);

      String jsonPath = "";
      if(newRelicJsonBody != null && !cm_new_relic_monitor_obj.isEventPresent()) {
        jsonPath = "$.application_instances[*].id";
      }
      else {
        cm_new_relic_monitor_obj.logEvent("Critical", cm_new_relic_monitor_obj.getEventRespMsg("Account Name = " + newRelicAcct.getAccount_name()));
        return null;
      }

      // Collects the id of every instance in application_instances.
      JSONArray instanceIdArr = JsonPath.read(newRelicJsonBody, jsonPath);

      JSONArray hostArr;

      // An empty or absent instance list raises a critical event and returns null.
      if(instanceIdArr == null || instanceIdArr.isEmpty()) {
        cm_new_relic_monitor_obj.logEvent("Critical", "No instance is present ,Account = " + newRelicAcct.getAccount_name() + " , for url = " + newRelicInstanceIdURL);
        return null;
      }

      List<String> nr_AId_AName_IId_HidList = new ArrayList<String>();
      String Id;
      // For each instance id, its hosts are fetched with a filtered query. If any instance has no
      // host, the whole call returns null, and entries already built for earlier instances are
      // discarded.
      if(instanceIdArr != null)
        for (int i = 0; i < instanceIdArr.size(); i++) {
          Id = instanceIdArr.get(i).toString();
          jsonPath = "$.application_instances[?(@.id=='" + Id + "')].host";
          hostArr = JsonPath.read(newRelicJsonBody, jsonPath);
          if(hostArr == null || hostArr.isEmpty()) {
            cm_new_relic_monitor_obj.logEvent("Critical", "No Host list is present ,Account = " + newRelicAcct.getAccount_name() + " , for url = " + newRelicInstanceIdURL);
            return null;
          }
          JSONArray portArr;
          if(hostArr != null) 
            for(int j=0 ; j < hostArr.size(); j++) {
              jsonPath = "$.application_instances[?(@.id=='" + Id + "' && @.host=='" + hostArr.get(j).toString() + "')].port";
              portArr = JsonPath.read(newRelicJsonBody, jsonPath);
              if(portArr != null) {
                for(int k=0 ;k < portArr.size(); k++) {
                  nr_AId_AName_IId_HidList.add(Id + ">" + hostArr.get(j) + ":" + portArr.get(k));
                }
              }
            }
        }

      // The flat list is wrapped in two single-entry maps, keyed first by application id and then
      // by account.
      nr_UserId_NrAppId = new HashMap<NewRelicAccount, HashMap<String, List<String>>>();
      nr_AId_AName_IId_HId = new HashMap<>();
      nr_AId_AName_IId_HId.put(applicationId, nr_AId_AName_IId_HidList);
      nr_UserId_NrAppId.put(newRelicAcct, nr_AId_AName_IId_HId);
     
    } catch (Exception e) {
      // Any exception, including a JSON parse failure, is logged with its stack trace and yields
      // null.
      cmonLog.stackTraceLog(className, "call", "", "", "Exception= ", e);
      return null;
    }
    return nr_UserId_NrAppId;

  }
}
