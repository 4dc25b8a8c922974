package com.dorrerio.monitoring.snowflake;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;
import com.dorrerio.monitoring.kubernetes_cluster.KubeClusterAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class SnowflakeExecutor implements Callable<HashMap<Integer, List<GenericRestModel>>> {

  private KubeClusterAccount kubeClustAcct;
  /**
   * Instance state, reset at the start of each call, so one executor must not run call
   * concurrently.
   */
  private int URLId;
  private cm_snowflake_db cm_snowflake_db;
  private CmonLog cmonLog;

  public SnowflakeExecutor(KubeClusterAccount kca, cm_snowflake_db cm_snowflake_db, CmonLog cmonLog) {

    this.kubeClustAcct = kca;
    this.cm_snowflake_db = cm_snowflake_db;
    this.cmonLog = cmonLog;
  }

  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception {

    ArrayList<GenericRestService> serviceList = new ArrayList<GenericRestService>();

    // Numbering restarts at 1 on every call; three vectors get ids 1, 2 and 3.
    URLId = 1;
    for (Vector vector : cm_snowflake_db.jsonConfigObj.getVectors()) {

      // Each service works on its own copy of the vector with a sequential URL id
      Vector vectorObj = new Vector(vector);
      vectorObj.setUrlId(URLId);
      URLId++;
      GenericRestService service =
          new GenericRestService(vectorObj, cm_snowflake_db, cmonLog, "https://" + kubeClustAcct.getAccountName(), kubeClustAcct.getToken());
      serviceList.add(service);
    }

    // All services run in one batch here; a null return means no data was produced.
    HashMap<Integer, List<GenericRestModel>> dataMap = cm_snowflake_db.executeServiceAndGetData(serviceList);

    if (dataMap == null) {
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog("SnowflakeExecutor", "call", "", "", "No data generated for provided list of generic rest service = " + serviceList);
      }
      // Callers must check for null, since only the debug log records the empty outcome.
      return null;
    }

    return dataMap;

  }
}
