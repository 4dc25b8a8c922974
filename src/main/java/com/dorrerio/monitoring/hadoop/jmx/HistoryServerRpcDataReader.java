/*
 * Collects RPC activity metrics over a JMX connection. getAndSetModelData looks up every MBean
 * whose name matches the JobHistoryServer RpcActivityForPort pattern. For each one it builds a
 * HistoryServerRpcModel from the attributes it recognises. It then stores that model in the
 * caller-supplied result map, under a key taken from the MBean's name property. The connection,
 * logger and map are shared with the caller and are only read or added to here. Each call reads
 * current values afresh, and no earlier sample is consulted.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class HistoryServerRpcDataReader implements HadoopMBeanDataReader {

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "HistoryServerRpcDataReader";
  private HashMap<String, Model> resultMap = null;
  /**
   * The underscore default is replaced by the constructor argument. This string joins an optional
   * prefix to the MBean name when map keys are built.
   */
  private String strVectorSeparator = "_";
  private String vecPrefix;

  /**
   * Keeps references to the given logger, connection and map, so models put later land in the
   * caller's own map. cmonLog is used immediately, so a null logger fails here.
   */
  public HistoryServerRpcDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection,
      HashMap<String, Model> resultMap, String strVectorSeparator) {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.strVectorSeparator = strVectorSeparator;
    this.vecPrefix = vecPrefix;

    cmonLog.debugLog(className, "HistoryServerRpcDataReader", "", "", "str vector separator "
        + strVectorSeparator);
  }

  /**
   * Left empty: each sample is built from the current attribute values alone, so a previous map is
   * never read.
   */
  @Override
  public void setPreviousResultMap(HashMap<String, Model> prevMap) {

  }

  @Override
  public void getAndSetModelData() throws Exception {

    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

    // The trailing wildcard matches one MBean per RPC port. With a null query, every matching name
    // is returned. An empty set leaves resultMap unchanged.
    Set objectNames = mbServerConnection.queryNames(
        new ObjectName("Hadoop:service=JobHistoryServer,name=RpcActivityForPort*"), null);
    Iterator it = objectNames.iterator();

    while (it.hasNext()) {
      ObjectName oName = (ObjectName) it.next();
	  // The name key property becomes the map key, for example RpcActivityForPort10020. It is
	  // always present, because the query pattern matched on it.
	  String vectorName = oName.getKeyProperty("name");
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + oName
  		  + "vector name = " + vectorName);
      // Only a non-null, non-empty prefix is prepended. For example, prefix hs with separator _
      // turns RpcActivityForPort10020 into hs_RpcActivityForPort10020.
      if (vecPrefix != null && !vecPrefix.equals("")) {
        vectorName = vecPrefix + strVectorSeparator + vectorName;
      }

      cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector Name " + vectorName);

      HistoryServerRpcModel model = new HistoryServerRpcModel();
      // Attribute names are listed first, and each recognised attribute is then fetched by name in
      // a separate call on the connection. Any failure propagates as an exception, and the model
      // being built for that MBean is not stored.
      MBeanAttributeInfo[] attrInfo = mbServerConnection.getMBeanInfo(oName).getAttributes();
      for (int i = 0; i < attrInfo.length; i++) {

        String attr = attrInfo[i].getName();
        if ("ReceivedBytes".equals(attr)) {
          model.setReceivedBytes(Utils.getIntValueFromObject(mbServerConnection.getAttribute(oName,
              "ReceivedBytes")));
        } else if ("SentBytes".equals(attr)) {
          model.setSentBytes(Utils.getIntValueFromObject(mbServerConnection.getAttribute(oName,
              "SentBytes")));
        } else if ("RpcQueueTimeNumOps".equals(attr)) {
          model.setTotalRpcQueueCalls(Utils.getIntValueFromObject(mbServerConnection.getAttribute(oName,
              "RpcQueueTimeNumOps")));
        } else if ("RpcQueueTimeAvgTime".equals(attr)) {
          model.setRpcQueueAverageTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(oName,
              "RpcQueueTimeAvgTime")));
        } else if ("RpcProcessingTimeNumOps".equals(attr)) {
          model.setTotalRpcProcessingCalls(Utils.getIntValueFromObject(mbServerConnection.getAttribute(
              oName, "RpcProcessingTimeNumOps")));
        } else if ("RpcProcessingTimeAvgTime".equals(attr)) {
          model.setRpcProcessingAverageTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(
              oName, "RpcProcessingTimeAvgTime")));
        } else if ("RpcAuthenticationFailures".equals(attr)) {
          model.setRpcAuthenticationFailure(Utils.getIntValueFromObject(mbServerConnection.getAttribute(
              oName, "RpcAuthenticationFailures")));
        } else if ("RpcAuthenticationSuccesses".equals(attr)) {
          model.setRpcAuthenticationSuccess(Utils.getIntValueFromObject(mbServerConnection.getAttribute(
              oName, "RpcAuthenticationSuccesses")));
        } else if ("RpcAuthorizationFailures".equals(attr)) {
          model.setRpcAuthorizationFailure(Utils.getIntValueFromObject(mbServerConnection.getAttribute(
              oName, "RpcAuthorizationFailures")));
        } else if ("RpcAuthorizationSuccesses".equals(attr)) {
          model.setRpcAuthorizationSuccess(Utils.getIntValueFromObject(mbServerConnection.getAttribute(
              oName, "RpcAuthorizationSuccesses")));
        } else if ("NumOpenConnections".equals(attr)) {
          model.setOpenConnections(Utils.getIntValueFromObject(mbServerConnection.getAttribute(oName,
              "NumOpenConnections")));
        } else if ("CallQueueLength".equals(attr)) {
          model.setCallQueueLength(Utils.getIntValueFromObject(mbServerConnection.getAttribute(oName,
              "CallQueueLength")));
        } else {
          // Unrecognised attributes are only logged. Any metric the MBean does not expose stays at
          // zero in the model.
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :"
              + attr);
        }
      }

      // put replaces an earlier entry with the same key, so repeated calls keep only the latest
      // model per key. If a later MBean in this loop fails, models for earlier MBeans are already
      // in the map.
      resultMap.put(vectorName, model);

    }

  }

}
