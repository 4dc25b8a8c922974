package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * MBeanDataReader implementation to fetch thread pool related data
 *
 */
public class SystemThreadPoolDataReader implements MBeanDataReader {
    /** CmonLog class object used for logging the messages */
    private CmonLog cmonLog = null;

    /** MBeanServerConnection class, exposes the remote view of an MBeanServer */
    private MBeanServerConnection mbServerConnection = null;

    /**
     * Name of the class
     */
    private static final String className = "SystemThreadPoolDataReader";

    /** Collection of complete server indexations. */
    private HashMap<String, Model> resultMap = null;

    /**
     * Parametrized Constructor, used for objects creation 
     * @param cmonLog Type of CmonLog, used for logging the messages
     * @param mbServerConnection Type of MBeanServerConnection, used for creating connections
     * @param resultMap Type of HashMap, have all the Models value
     */
    public SystemThreadPoolDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap) {
        this.cmonLog = cmonLog;
        this.mbServerConnection = mbServerConnection;
        this.resultMap = resultMap;
    }
    /**
     * This method queries to the jboss system thread pool and fetch all required attributes
     */
    public void getAndSetModelData() throws Exception {
     	if(this.cmonLog.debugLevel >= CmonLog.INFO) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
	
     	SystemThreadPoolModel threadPoolMdl;
        ObjectName objectName = null;
        String key_String = "service";
        String serviceName = null;
        Iterator iterator;
        Set objectNames;

        // Unlike the other readers, finding no match is not an error here. The loop runs zero
        // times and the map is left as it was.
        objectNames = mbServerConnection.queryNames(new ObjectName("jboss.system:*"), null);
        iterator = objectNames.iterator();

        while (iterator.hasNext()) {
            objectName = (ObjectName) iterator.next();
            serviceName = (String) objectName.getKeyProperty(key_String);
            if(this.cmonLog.debugLevel >= CmonLog.INFO) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+ objectName + "property = " + serviceName);

           // The service key may be absent. Calling equals on the literal handles the resulting
           // null.
           if ("ThreadPool".equals(serviceName)) {
                threadPoolMdl = new SystemThreadPoolModel();
                // Attributes are fetched without checking MBeanInfo. If any is missing,
                // getAttribute throws and the whole read stops with no model stored for this pool.
                threadPoolMdl.setKeepAliveTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName, "KeepAliveTime")));
                threadPoolMdl.setMaxPoolSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "MaximumPoolSize")));
                threadPoolMdl.setMaxQueueSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "MaximumQueueSize")));
                int minPoolSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "MinimumPoolSize"));
                // Integer.MAX_VALUE is treated as unset and reported as 0, the same way
                // ServletDataReader handles minTime.
                if(minPoolSize == Integer.MAX_VALUE)
                  minPoolSize = 0;
                threadPoolMdl.setMinPoolSize(minPoolSize);
                threadPoolMdl.setPoolNumber(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "PoolNumber")));
                threadPoolMdl.setQueueSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "QueueSize")));
                // The key is fixed, so with several ThreadPool services only the last one iterated
                // stays in the map.
                resultMap.put("Custom_Monitor", threadPoolMdl);
            }

        }
        this.cmonLog.debugLog(className, "getAndSetModelData", "", "","end of for loop");
      }

}
