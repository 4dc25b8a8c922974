/*
 * Reads thread-pool statistics over a JMX MBeanServerConnection and stores one
 * JbossThreadPoolModel per pool into a map supplied by the caller. getAndSetModelData queries
 * every MBean in the jboss.web domain and keeps those whose type key is ThreadPool. For each one
 * it turns the name key into a map key and copies six recognised integer attributes into a fresh
 * model. The map is shared with the caller and is only added to, never cleared, so a key seen
 * again replaces its earlier model. Nothing is caught, so JMX and conversion failures propagate to
 * the caller.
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

public class JbossThreadPoolDataReader implements MBeanDataReader {

    private CmonLog cmonLog = null;
    private MBeanServerConnection mbServerConnection = null;
    private String vecPrefix;

    private static final String className = "JbossThreadPoolDataReader";
    private HashMap<String, Model> resultMap = null;
    /**
     * The "_" default never survives, because the constructor always overwrites it with its
     * argument, even when that argument is null.
     */
    private String strVectorSeparator = "_"; // for vector name, default is '_'


    /**
     * Stores references only, so models added to resultMap later are visible in the caller's own
     * map.
     */
    public JbossThreadPoolDataReader(CmonLog cmonLog,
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

        // The level is checked before the message is built, so no log strings are concatenated
        // when tracing is off.
        if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

        ObjectName o = new ObjectName("jboss.web:*");

        Set names = null;

        names = mbServerConnection.queryNames(o, null);
        // An empty query result is treated as an error rather than an empty snapshot. A domain
        // that has MBeans but none of type ThreadPool throws nothing and adds nothing.
        if(names.size() == 0) {
            throw new Exception("No ObjectName found for query: jboss.web:*");
        }

        for (Iterator it = names.iterator(); it.hasNext();) {
            ObjectName objName = (ObjectName)it.next();
            String property = objName.getKeyProperty("type");
            if(cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + objName + "Property :" + property);
            if ("ThreadPool".equals(property)) {
                String jbossKey = objName.getKeyProperty("name");
                // The double slash is checked before the single one, so "//x" loses both slashes.
                // Example: name "/http 8080" becomes "http 8080", then "http_8080"; with vecPrefix
                // "node1" and separator "_" the key is "node1_http_8080". The MBean must carry a
                // name key property, since startsWith is called on it directly.
                if (jbossKey.startsWith("//")) {
                    jbossKey = jbossKey.substring(2);
                } else if (jbossKey.startsWith("/")) {
                    jbossKey = jbossKey.substring(1);
                }
                String key = jbossKey.replaceAll("/", "_").replaceAll(" ", "_");
                // The prefix is applied only when it is non-null and non-empty; otherwise the bare
                // cleaned name is the key.
                if (vecPrefix != null && !vecPrefix.equals("")) {
                    key = vecPrefix + strVectorSeparator + key;
                }
                JbossThreadPoolModel model = new JbossThreadPoolModel();
                MBeanAttributeInfo[] mbAttArray = null;
                // Only attributes advertised by MBeanInfo are fetched, each with its own
                // getAttribute call. Any of the six that the MBean does not expose keeps the
                // model's default of 0.
                mbAttArray = mbServerConnection.getMBeanInfo(objName).getAttributes();
                for (int j = 0; j < mbAttArray.length; j++) {
                    String name = mbAttArray[j].getName();
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + name);
                    // Names are matched exactly and case-sensitively against lower-camel attribute
                    // names.
                    if ("maxThreads".equals(name)) {
                        model.setMaxThreads(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "maxThreads")));
                    } else if ("acceptorThreadCount".equals(name)) {
                        model.setAcceptorThreadCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "acceptorThreadCount")));
                    } else if ("currentThreadCount".equals(name)) {
                        model.setCurrentThreadCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "currentThreadCount")));
                    } else if ("currentThreadsBusy".equals(name)) {
                        model.setCurrentThreadsBusy(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "currentThreadsBusy")));
                    } else if ("backlog".equals(name)) {
                        model.setBacklog(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "backlog")));
                    }else if ("threadPriority".equals(name)) {
                        model.setThreadPriority(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "threadPriority")));
                    }
                    else {
                        // Unrecognised attributes are only logged and have no effect on the model.
                        if(cmonLog.debugLevel > CmonLog.TRACE)
                            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :"+name);
                    }
                }
                // Different names can collapse to one key, for example "a/b" and "a b" both become
                // "a_b". In that case the pool iterated last overwrites the earlier entry.
                resultMap.put(key, model);
            }
        }
    }


}
