/*
 * Reads connection-pool statistics over a JMX MBeanServerConnection into
 * ManagedConnectionPoolModel entries in a map supplied by the caller. getAndSetModelData lists
 * every MBean in the jboss.jca domain and keeps those whose service key is ManagedConnectionPool.
 * For each one it derives a map key from the name key and copies up to ten recognised attributes,
 * each with a separate getAttribute call. The map is only added to, so repeated calls overwrite
 * entries with equal keys and leave the other entries in place. Failures from JMX or value
 * conversion propagate, because nothing is caught.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class ManagedConnectionPoolReader implements MBeanDataReader {

    private CmonLog cmonLog = null;
    private MBeanServerConnection mbServerConnection = null;
    private String vecPrefix;

    private static final String className = "ManagedConnectionPoolReader";
    private HashMap<String, Model> resultMap = null;
    /**
     * The constructor always replaces this default, even with null.
     */
    private String strVectorSeparator = "_"; // for vector name, default is '_'


    /**
     * Keeps the caller's map reference, so results written by getAndSetModelData appear directly
     * in that map.
     */
    public ManagedConnectionPoolReader(CmonLog cmonLog,
                                        MBeanServerConnection mbServerConnections,
                                        HashMap<String, Model> resultMap,
                                        String vecPrefix,
                                        String strVectorSeparator) {

        this.cmonLog = cmonLog;
        this.mbServerConnection = mbServerConnections;
        this.resultMap = resultMap;
        this.vecPrefix = vecPrefix;
        this.strVectorSeparator = strVectorSeparator;

    }



    public void getAndSetModelData() throws Exception {
        if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
        // The pattern matches every MBean in the jboss.jca domain. Only those whose service key is
        // ManagedConnectionPool are used further down.
        ObjectName o = new ObjectName("jboss.jca:*");

        Set names = null;

        names = mbServerConnection.queryNames(o, null);
        // An empty domain is reported as an exception. A domain without any ManagedConnectionPool
        // MBean adds nothing and throws nothing.
        if(names.size() == 0) {
            throw new Exception("No ObjectName found for query: jboss.jca:*");
        }

        for (Iterator it = names.iterator(); it.hasNext();) {
            ObjectName objName = (ObjectName) it.next();
            // Filters on the service key, not on type as the thread-pool reader does.
            String property = objName.getKeyProperty("service");
            if (cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + objName + "Property :" + property);
            if ("ManagedConnectionPool".equals(property)) {
                // The name key must be present, since replaceAll is called on it directly. No
                // leading slashes are stripped here, so "/x" becomes "_x", and "pool/main db"
                // becomes "pool_main_db".
                String jbossKey = objName.getKeyProperty("name");
                String key = jbossKey.replaceAll("/", "_").replaceAll(" ", "_");
                // With vecPrefix "node1" and separator "_", "pool_main_db" becomes
                // "node1_pool_main_db". An empty or null prefix leaves the key unprefixed.
                if (vecPrefix != null && !vecPrefix.equals("")) {
                    key = vecPrefix + strVectorSeparator + key;
                }
                ManagedConnectionPoolModel model = new ManagedConnectionPoolModel();
                // Only attributes the MBean advertises are read. A recognised one it does not
                // expose leaves that model field at 0.
                MBeanAttributeInfo[] mbAttArray = mbServerConnection.getMBeanInfo(objName).getAttributes();
                for (int j = 0; j < mbAttArray.length; j++) {
                    String name = mbAttArray[j].getName();
                    if (cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + name);
                    // Matching is exact and case-sensitive against capitalised attribute names.
                    // AvailableConnectionCount is stored through setAvailableCollectionCount as a
                    // long.
                    if ("AvailableConnectionCount".equals(name)) {
                        model.setAvailableCollectionCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "AvailableConnectionCount")));
                    } else if ("BlockingTimeoutMillis".equals(name)) {
                        model.setBlockingTimeoutMillis(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "BlockingTimeoutMillis")));
                    } else if ("ConnectionCount".equals(name)) {
                        model.setConnectionCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "ConnectionCount")));
                    } else if ("ConnectionCreatedCount".equals(name)) {
                        model.setConnectionCreatedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "ConnectionCreatedCount")));
                    } else if ("ConnectionDestroyedCount".equals(name)) {
                        model.setConnectionDestroyedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "ConnectionDestroyedCount")));
                    } else if ("IdleTimeoutMinutes".equals(name)) {
                        model.setIdleTimeoutMinutes(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "IdleTimeoutMinutes")));
                    } else if ("InUseConnectionCount".equals(name)) {
                        model.setInUseConnectionCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "InUseConnectionCount")));
                    } else if ("MaxConnectionsInUseCount".equals(name)) {
                        // The attribute MaxConnectionsInUseCount is stored under the model's
                        // maxConnectionsInUse field.
                        model.setMaxConnectionsInUse(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "MaxConnectionsInUseCount")));
                    }else if ("MaxSize".equals(name)) {
                        model.setMaxSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "MaxSize")));
                    } else if ("MinSize".equals(name)) {
                        model.setMinSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "MinSize")));
                    } else {
                        // Unrecognised attributes only produce a debug log line.
                        if (cmonLog.debugLevel > CmonLog.TRACE)
                            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + name);
                    }
                }
                // Pools whose cleaned names coincide share a key, so the last pool iterated wins.
                resultMap.put(key, model);
            } else {
                // Non-matching MBeans in the domain are skipped, and a note is logged only when
                // tracing is on.
                if (cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Mbean Found:" + objName);
            }
        }
    }

}
