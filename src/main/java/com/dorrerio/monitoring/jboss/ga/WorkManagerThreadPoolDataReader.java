/*
 * Reads the JCA work-manager thread-pool MBean over an existing JMX connection and records its
 * settings in a WorkManagerThreadPool model. The model is stored under the key "Custom_Monitor" in
 * a map supplied by the caller. Because that map is shared with the caller, the result is seen
 * through it rather than returned.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class WorkManagerThreadPoolDataReader implements MBeanDataReader {
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private final static String className = "WorkManagerThreadPoolDataReader";

  private HashMap<String, Model> resultMap = null;

  public WorkManagerThreadPoolDataReader(CmonLog cmonLog, MBeanServerConnection mbConn, HashMap<String, Model> resultMap) {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbConn;
    this.resultMap = resultMap;
  }

  @Override
  public void getAndSetModelData() throws Exception {
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

    // The wildcard pattern matches any ObjectName in the jboss.jca domain whose service key is
    // WorkManagerThreadPool, whatever other keys it has.
    ObjectName on = new ObjectName("jboss.jca:service=WorkManagerThreadPool" + ",*" );
    // Only the first match is used. If nothing matches, next() throws NoSuchElementException,
    // which propagates out of getAndSetModelData.
    on = mbServerConnection.queryNames(on, null).iterator().next();

    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + on);

    WorkManagerThreadPool workManagerThreadPool = new WorkManagerThreadPool();

    MBeanInfo mBeanInfo = mbServerConnection.getMBeanInfo(on);

    MBeanAttributeInfo[] mBeanAttInfo = mBeanInfo.getAttributes();

    // Loops over the attributes the MBean advertises and fetches each recognized one with its own
    // getAttribute call, so an attribute the MBean lacks is simply left unset on the model.
    for (int i = 0; i < mBeanAttInfo.length; i++) {
      String attributeName = mBeanAttInfo[i].getName();

      if(cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attributeName);

      if("KeepAliveTime".equals (attributeName)) {
        long keepAliveTime = Utils.getLongValueFromObject(mbServerConnection.getAttribute(on, "KeepAliveTime"));

        workManagerThreadPool.setKeepAliveTime (keepAliveTime);
      } else if("MaximumPoolSize".equals (attributeName)) {
        int maxPoolSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(on, "MaximumPoolSize"));

        workManagerThreadPool.setMaxPoolSize (maxPoolSize);
      } else if("MaximumQueueSize".equals (attributeName)) {
        int maxQueueSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(on, "MaximumQueueSize"));

        workManagerThreadPool.setMaxQueueSize (maxQueueSize);
      } else if("MinimumPoolSize".equals (attributeName)) {
        int minPoolSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(on, "MinimumPoolSize"));

        // A minimum pool size reported as Integer.MAX_VALUE is stored as 0.
        if(minPoolSize == Integer.MAX_VALUE)
          minPoolSize = 0;

        workManagerThreadPool.setMinPoolSize (minPoolSize);
      } else if("PoolNumber".equals (attributeName)) {
        int poolNumber = Utils.getIntValueFromObject(mbServerConnection.getAttribute(on, "PoolNumber"));

        workManagerThreadPool.setPoolNumber (poolNumber);
      } else if("QueueSize".equals (attributeName)) {
        int queueSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(on, "QueueSize"));

        workManagerThreadPool.setQueueSize (queueSize);
      } else {
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attributeName);
      }

      // The same model object is put on every pass, so the map ends up holding its final state. If
      // the MBean advertises no attributes, nothing is stored.
      resultMap.put("Custom_Monitor", workManagerThreadPool);
    }

  }
}
