/*
 * Reads every connection from an EMS admin handle and stores one TibcoConnectionModel per
 * connection in the caller's map. Each entry records the session, consumer and producer counts
 * plus uptime. Keys are built from the optional vector prefix and the connection's ID, host and
 * type. Any failure is logged and rethrown, so the caller decides whether to reconnect.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.ConnectionInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.Map;

import monitor.common.CmonLog;

/**
 * This class is used to getting connection data from Tibco formatted in model.
 * @see TibcoConnectionModel
 */
public class TibcoConnectionDataGenrtor implements ITibcoDataGenerator
{
  private final String className = "TibcoConnectionDataGenrtor";

  /**
   * It will connect to Tibco and get connection metrics from it.
   * 
   * cmonLog CmonLog class obj 
   * tibcoAdmin TibjmsAdmin class obj 
   * configuration ConnectionConfiguration class obj 
   * tibcoConnectionDataMap Map<String, TibcoModel> store 
   * connection metric data 
   * Exception throws Exception
   */
  @Override
  public void getAndSetData(CmonLog cmonLog, TibjmsAdmin tibcoAdmin,
      ConnectionConfiguration configuration,
      Map<String, TibcoModel> tibcoConnectionDataMap) throws Exception
  {
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");
    
    try
    {
      TibcoConnectionModel connectionModel = null;
      ConnectionInfo[] connections = null;

      try
      {
        // On an admin error, the admin handle is closed before the exception is rethrown, so the
        // caller's TibjmsAdmin cannot be used for further calls.
        connections = tibcoAdmin.getConnections();
      }
      catch (TibjmsAdminException e)
      {
        cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting consumer info :- ", e);
        if (tibcoAdmin != null)
          tibcoAdmin.close();
        tibcoAdmin = null;
        throw e;
      }

      // An empty or null result is treated as an error rather than an empty sample. The thrown
      // Exception is caught by the outer catch, logged a second time and rethrown.
      if (connections == null || connections.length == 0)
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "No connection found, hence no metrics would get capture.");
        throw new Exception("No connection found, hence no metrics would get capture");
      }

      for (ConnectionInfo con : connections)
      {
        if (con != null)
        {
          String key = "";
          // With prefix P and separator _, connection 12 on host h1 of type t gives
          // P_Connection--12-h1-t. Without a prefix it gives Connection-12-h1-t, with a single
          // dash.
          if (!configuration.getVectorPrefix().isEmpty())
          {
            key = configuration.getVectorPrefix() + configuration.getVectorSeparator() + "Connection--" + con.getID() + "-" + con.getHost() + "-" + con.getType();
          }
          else
          {
            key = "Connection-" + con.getID() + "-" + con.getHost() + "-" + con.getType();
          }
          // A fresh model is made per connection. Counts are widened to double, and uptime arrives
          // in milliseconds, so 150000 ms is stored as 2.5.
          connectionModel = new TibcoConnectionModel();

          connectionModel.setTibcoSession((double)con.getSessionCount());
          connectionModel.setTibcoConsumer((double)con.getConsumerCount());
          connectionModel.setTibcoProducer((double)con.getProducerCount());
          // uptime in minutes
          connectionModel.setConnectionUptime((double)(con.getUpTime() / 60000.0));

          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetData", "", "", "Connection Name :- " + key + ", Connection Stats ="
                + connectionModel.toString());

          // Two connections yielding the same key overwrite each other, and the last one wins.
          tibcoConnectionDataMap.put(key, connectionModel);
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting Connection metrics :- ", e);
      throw e;
    }
  }
}
