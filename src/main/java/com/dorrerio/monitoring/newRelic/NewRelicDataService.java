/*
 * Collects metric data for one account, and under instance stats for one application instance. It
 * builds a GenericRestService for each vector in the monitor's shared jsonConfigObj and runs them
 * all through executeServiceAndGetData. The request headers depend on the header type, and the
 * target URL depends on both header type and stat type. Each returned model's vector name is
 * prefixed with the account name, and under instance stats also with the application and instance
 * names. The result maps urlId to models, or is null on an exception or when the monitor reports
 * an event.
 */
package com.dorrerio.monitoring.newRelic;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.URLSetting;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class NewRelicDataService implements Callable<HashMap<Integer, List<GenericRestModel>>>{
  private cm_new_relic_monitor cm_new_relic_monitor_obj;
  private String newRelicId;
  private CmonLog cmonLog;
  private NewRelicAccount newRelicAcct;
  /**
   * Reset to 1 on each call and incremented only for vectors that pass the credentials check, so
   * ids stay consecutive among the services actually added.
   */
  private int URLId = 1;
  private String newRelicInstanceId;
  private String newRelicApplicationHostURL =  "https://api.newrelic.com/v2/applications/";
  private String newRelicQueryURL = "https://insights-api.newrelic.com/v1/accounts/";
  private String newRelicApplicationURL = "https://api.newrelic.com/v2/applications.json";
  private String className = "NewRelicDataService";
  private String ApplicationName;
  private String instanceName;
  
  /**
   * Leaves newRelicInstanceId, ApplicationName and instanceName null; those fields are read only
   * when the stat type is NewRelicInstanceStas.
   */
  public NewRelicDataService(cm_new_relic_monitor cm_new_relic_monitor_obj, String newRelicId,   CmonLog cmonLog, NewRelicAccount newRelicAcct) {
    super();
    this.cm_new_relic_monitor_obj = cm_new_relic_monitor_obj;
    this.newRelicId = newRelicId;
    this.cmonLog = cmonLog;
    this.newRelicAcct = newRelicAcct;
  }
  
  public NewRelicDataService(cm_new_relic_monitor cm_new_relic_monitor_obj, String newRelicId, String newRelicInstanceId,
      CmonLog cmonLog, NewRelicAccount newRelicAcct, String ApplicationName, String instanceName) {
    super();
    this.cm_new_relic_monitor_obj = cm_new_relic_monitor_obj;
    this.newRelicId = newRelicId;
    this.cmonLog = cmonLog;
    this.newRelicAcct = newRelicAcct;
    this.newRelicInstanceId = newRelicInstanceId;
    this.ApplicationName = ApplicationName;
    this.instanceName = instanceName;
  }

  @Override
  public HashMap<Integer, List<GenericRestModel>> call() {
    HashMap<Integer, List<GenericRestModel>> tempMap;
    HashMap<Integer, List<GenericRestModel>> dataMap;
    try
    {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "call", "", "", "Method Called.");
    ArrayList<GenericRestService> executorList = new ArrayList<>(); 
    this.URLId = 1; 
    // Each configured vector is copied into a new Vector, so the per-account URL, project id and
    // headers are set on the copy rather than on the shared configuration.
    for (Vector vectorOb1 : cm_new_relic_monitor_obj.jsonConfigObj.getVectors()) {
      Vector vector = new Vector();
      vector.setMetrics(vectorOb1.getMetrics());
      vector.setPath(vectorOb1.getPath());
      vector.setReplaceParams(vectorOb1.getReplaceParams());
      // Under APIQueryHeader, the CavNRAppId placeholder in the URL is replaced with this
      // application id; for id 12, ".../CavNRAppId/..." becomes ".../12/...".
      if(cm_new_relic_monitor_obj.getHeaderType().equals(cm_new_relic_monitor.APIQueryHeader)) {
        vector.setURL(vectorOb1.getURL().replace("CavNRAppId", newRelicId));
        vector.setProjectId(newRelicAcct.getAccount_name());
      }
      else {
        vector.setURL(vectorOb1.getURL());
        vector.setProjectId(newRelicAcct.getAccount_name());
      }
      
      
      URLSetting urlsetting = new URLSetting();
      vector.setURLSetting(urlsetting);
      vector.setUrlId(URLId);
      ArrayList<String> newRelicRequestHeaders = new ArrayList<>();
      // APIHeader needs the API key. Every other header type needs both the query key and the
      // account id and sends X-Query-Key. Missing credentials skip only this vector, not the whole
      // call.
      if (cm_new_relic_monitor_obj.getHeaderType().equals(cm_new_relic_monitor.APIHeader)) {
        if(newRelicAcct.getApikey() == null || newRelicAcct.getApikey().equals("")) {
          cmonLog.errorLog(className, "call","", "", "Api key not configured for account name = " + newRelicAcct.getAccount_name());
          continue;
        }
        newRelicRequestHeaders.add("X-Api-Key:" + newRelicAcct.getApikey());
      }
      else
      {
        if (newRelicAcct.getQueryKey() == null || newRelicAcct.getQueryKey().equals("") || newRelicAcct.getAccId() == null || newRelicAcct.getAccId().equals("")) {
          cmonLog.errorLog(className, "call","", "", "Either query key or account id is missing for account name = " + newRelicAcct.getAccount_name());
          continue;
        }
        newRelicRequestHeaders.add("X-Query-Key:" + newRelicAcct.getQueryKey());
      } 
      
      newRelicRequestHeaders.add("Accept:application/json");
      vector.getURLSetting().setRequestHeaders(newRelicRequestHeaders);

      URLId++;
      GenericRestService service = null;
      // Under APIHeader, NewRelicInstanceStas targets applications/{id}/instances/{instanceId}
      // (for id 12 and instance 7, ".../applications/12/instances/7"). Any other stat type except
      // NewRelicApplicationStat targets applications/{id}. NewRelicApplicationStat targets
      // applications.json. Every other header type targets the insights URL followed by the
      // account id.
      if (cm_new_relic_monitor_obj.getHeaderType().equals(cm_new_relic_monitor.APIHeader)) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Header List = " + newRelicRequestHeaders + ", URL = " + newRelicApplicationHostURL
            + newRelicId + "/instances/"+ newRelicInstanceId);
        if(cm_new_relic_monitor_obj.getStatType().equals(cm_new_relic_monitor.NewRelicInstanceStas))
          service = new GenericRestService(vector, cm_new_relic_monitor_obj, cmonLog,  newRelicApplicationHostURL + newRelicId + "/instances/" + newRelicInstanceId, null);
        else if(!cm_new_relic_monitor_obj.getStatType().equals(cm_new_relic_monitor.NewRelicApplicationStat))
          service = new GenericRestService(vector, cm_new_relic_monitor_obj, cmonLog,  newRelicApplicationHostURL + newRelicId, null);
        else
          service = new GenericRestService(vector, cm_new_relic_monitor_obj, cmonLog,  newRelicApplicationURL, null);
      }
      else {
        service = new GenericRestService(vector, cm_new_relic_monitor_obj, cmonLog,  newRelicQueryURL + newRelicAcct.getAccId(), null);
      }
      executorList.add(service);
    }

    // All services run in this one call, and the results come back keyed by each vector's urlId.
    tempMap = cm_new_relic_monitor_obj.executeServiceAndGetData(executorList);
    dataMap = new HashMap<>();
    List<GenericRestModel> genericRestModelList;
    
    for (Integer urlId : tempMap.keySet()) {
      genericRestModelList = new ArrayList<>();
      // Models are renamed in place. For example, account "acct", application "shop", instance
      // "h1:8080" and vector "cpu" give "acct>shop>h1:8080>cpu"; other stat types give "acct>cpu".
      for (GenericRestModel genericRestModel : tempMap.get(urlId)) {
        if(cm_new_relic_monitor_obj.getStatType().equals(cm_new_relic_monitor.NewRelicInstanceStas))
          genericRestModel.setVectorName(newRelicAcct.getAccount_name() + ">" + ApplicationName + ">" + instanceName + ">"+ genericRestModel.getVectorName());
        else
          genericRestModel.setVectorName(newRelicAcct.getAccount_name() + ">"+ genericRestModel.getVectorName());
        genericRestModelList.add(genericRestModel);
      }
      // Checked after each urlId's models are renamed; an event discards everything collected so
      // far and returns null. If tempMap is empty, no check runs and an empty map is returned.
      if(cm_new_relic_monitor_obj.isEventPresent()) {
        cm_new_relic_monitor_obj.logEvent("Critical", cm_new_relic_monitor_obj.getEventRespMsg("Account Name = " + newRelicAcct.getAccount_name()));
        return null;
      }
      dataMap.put(urlId, genericRestModelList);
    }
    }catch (Exception e) {
      // A null tempMap or any other failure throws inside the try, is logged with its stack trace,
      // and yields null.
      cmonLog.stackTraceLog(className, "call", "", "", "Exception = ", e);
      return null;
    }
    
    return dataMap;
  }
  
  @Override
  public String toString() {
    return "NewRelicDataService [newRelicId=" + newRelicId + ", newRelicAcct=" + newRelicAcct + ", URLId=" + URLId
        + ", newRelicInstanceId=" + newRelicInstanceId + ", newRelicApplicationHostURL=" + newRelicApplicationHostURL
        + ", newRelicQueryURL=" + newRelicQueryURL + ", newRelicApplicationURL=" + newRelicApplicationURL
        + ", className=" + className + ", ApplicationName=" + ApplicationName + ", instanceName=" + instanceName + "]";
  }
}
