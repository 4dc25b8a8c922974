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

/**
 * Reads the JBoss server info MBean into one ServerInfoModel, stored under the fixed key
 * "Custom_Monitor".
 */
public class ServerInfoDataReader implements MBeanDataReader {
    /** CmonLog class object used for logging the messages */
    private CmonLog cmonLog = null;
    
    /** MBeanServerConnection class, exposes the remote view of an MBeanServer */
    private MBeanServerConnection mbServerConnection = null;

    /**
     * Name of the class
     */
    private static final String className = "ServerInfoDataReader";

    /** Collection of complete server indexations. */
    private HashMap<String, Model> resultMap = null;

    /**
     * Parametrized Constructor, used for objects creation 
     * @param cmonLog Type of CmonLog, used for logging the messages
     * @param mbServerConnection Type of MBeanServerConnection, used for creating connections
     * @param resultMap Type of HashMap, have all the Models value
     */
    public ServerInfoDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap) {
        // Results go into the caller's resultMap. This reader takes no vector prefix, because its
        // key is fixed.
        this.cmonLog = cmonLog;
        this.mbServerConnection = mbServerConnection;;
        this.resultMap = resultMap;
    }


    /**
     * This method queries to the jboss server info and fetch all required attributes
     */
    @Override
    public void getAndSetModelData() throws Exception {
        if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

        ServerInfoModel mdl = null;
        ObjectName objServerInfo = null;
        MBeanAttributeInfo[] attrInfo;
        MBeanInfo mBeanInfo;

        // There is no queryNames step. The name goes straight to getMBeanInfo, so a failed lookup
        // reaches the caller as an exception and the map is left unchanged.
        objServerInfo = new ObjectName("jboss.system:type=ServerInfo");
        if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object name :" + objServerInfo);
        mdl = new ServerInfoModel();
        mBeanInfo = this.mbServerConnection.getMBeanInfo(objServerInfo);
        attrInfo = mBeanInfo.getAttributes();
        // Attributes the MBean does not advertise are skipped and keep the model's zero defaults.
        for (int i = 0; i < attrInfo.length; i++) {
            String name = attrInfo[i].getName();
            if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + name);
            if ("ActiveThreadCount".equals(name)) {
                mdl.setActiveThreadCount(Utils.getIntValueFromObject(this.mbServerConnection.getAttribute(objServerInfo, "ActiveThreadCount")));
            } else if ("ActiveThreadGroupCount".equals(name)) {
                mdl.setActiveThreadGroupCount(Utils.getIntValueFromObject(this.mbServerConnection.getAttribute(objServerInfo, "ActiveThreadGroupCount")));
            } else if ("AvailableProcessors".equals(name)) {
                mdl.setAvailaibleProcessors(Utils.getIntValueFromObject(this.mbServerConnection.getAttribute(objServerInfo, "AvailableProcessors")));
            } else if ("FreeMemory".equals(name)) {
                // Memory values are converted by Utils.getValueInKB rather than stored as the raw
                // attribute numbers.
                mdl.setFreeMemory(Utils.getValueInKB(this.mbServerConnection.getAttribute(objServerInfo, "FreeMemory")));
            } else if ("MaxMemory".equals(name)) {
                mdl.setMaxMemory(Utils.getValueInKB(this.mbServerConnection.getAttribute(objServerInfo, "MaxMemory")));
            } else if ("TotalMemory".equals(name)) {
                mdl.setTotalMemory(Utils.getValueInKB(this.mbServerConnection.getAttribute(objServerInfo, "TotalMemory")));
            } else {
                if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + name);
            }
        }
        // This replaces any earlier entry under the key. SystemThreadPoolDataReader writes the
        // same key, so if both share one map, only the last model written stays.
        this.resultMap.put("Custom_Monitor", mdl);
    }
}
