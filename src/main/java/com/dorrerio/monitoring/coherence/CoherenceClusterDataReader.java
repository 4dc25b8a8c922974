/*
 * Finds every Coherence Cluster MBean on the given server connection. From each one it copies
 * ClusterName, ClusterSize and MembersDepartureCount into a new ClusterMbeanModel, then stores the
 * model in the caller's result map, keyed by the cluster name with an optional prefix. Each call
 * to getAndSetModelData first empties that shared map, so it holds only the current pass. Any
 * failure is logged with its stack trace and rethrown as a new Exception whose message carries the
 * original exception's text. If the failure happens partway through, the map keeps only the
 * entries added before it.
 */
package com.dorrerio.monitoring.coherence;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class CoherenceClusterDataReader implements MBeanDataReader {
	
        /**
         * Tag passed as the class argument to every cmonLog call. The constructor assigns the same
         * value again.
         */
        private String className = "CoherenceClusterDataReader";
	/**
	 * The field starts with its own HashMap, but the constructor replaces it with the caller's
	 * map, so the caller sees every clear and put made here.
	 */
	protected Map<String, Model> resultMap = new HashMap<String, Model>();
	public MBeanServerConnection mbServerConnection = null;
        private CmonLog cmonLog;
        
        /**
         * Placed between vectorPrefix and the cluster name when the key is built.
         */
        public String strVectorSeparator = null;
        public String vectorPrefix = null;
	
	/**
	 * Stores the references it is given as they are. The map, the connection and the log are used
	 * in later calls, not here.
	 */
	public CoherenceClusterDataReader(Map<String, Model> resultMap,MBeanServerConnection mbServerConnection, CmonLog cmonLog, String vectorPrefix, String strVectorSeparator){
            this.cmonLog = cmonLog;
            this.resultMap = resultMap;
            this.mbServerConnection=mbServerConnection;
            this.vectorPrefix = vectorPrefix;
            this.strVectorSeparator = strVectorSeparator;
            className = "CoherenceClusterDataReader";
	}

	@Override
	public void getAndSetModelData() throws Exception {
            // The start message is logged whenever debugLevel is at least CmonLog.ERROR.
            // Per-object and per-attribute messages below need the higher CmonLog.INFO threshold.
            if(cmonLog.debugLevel >= CmonLog.ERROR) cmonLog.debugLog(className, "getAndSetMbeanData", "", "", "Method" +
                            " Started");
		
		MBeanAttributeInfo[] attributes;
                // The map is cleared before the try, so even when the query fails no entries from
                // the previous call remain.
                resultMap.clear();
                
                try{
                    // The trailing wildcard matches Cluster MBeans with any further key
                    // properties.
                    ObjectName clusterObject= new ObjectName("Coherence:type=Cluster,*");
                    Set<ObjectName> objectNames = mbServerConnection.queryNames(clusterObject, null);
                    // An empty result counts as a failure. The catch below logs it and rethrows it
                    // wrapped.
                    if(objectNames.size() == 0)
                        throw new Exception("No object name found for query Coherence:type=Cluster,*");
                    
                    for (ObjectName name : objectNames) {
                        ClusterMbeanModel clusterModel = new ClusterMbeanModel();
                        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object name = "+name);
                        // Reads the attribute list from the MBean's info, so only attributes the
                        // MBean declares are fetched. Any of the three that are absent keep the
                        // model's defaults.
                        attributes = mbServerConnection.getMBeanInfo(name).getAttributes();

                        for (int i = 0; i < attributes.length; i++){
                            String attName = attributes[i].getName();
                            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAndSetModelData", "", "", "Attribute name = "+attName);
                            if(attName.equals("ClusterName"))
                                clusterModel.setClusterName((String) mbServerConnection.getAttribute(name, "ClusterName"));
                            else if(attName.equals("ClusterSize")){
                                int clusterSize = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "ClusterSize"));
                                // A negative size is stored as 0, so the model never holds a
                                // negative cluster size.
                                if(clusterSize < 0) clusterSize = 0;
                                clusterModel.setClusterSize(clusterSize);
                            }
                            else if(attName.equals("MembersDepartureCount")){
                                long membersDepartureCount = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "MembersDepartureCount"));
                                // Negative departure counts are clamped to 0 the same way.
                                if(membersDepartureCount < 0) membersDepartureCount = 0;
                                clusterModel.setMembersDepartureCount(membersDepartureCount);
                            }
                        }
                        
                        // Fill the result
                        String vector = clusterModel.getClusterName();
                        // A prefix is applied only when there is a cluster name and the prefix is
                        // non-null, not empty, and not "NOPREFIX" in any letter case. For example,
                        // prefix "Prod", separator "|" and name "c1" give the key "Prod|c1".
                        if(vector != null && vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("NOPREFIX") && !vectorPrefix.equals(""))
                            vector = vectorPrefix + strVectorSeparator + vector;
                        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector name = "+vector);
                        // A later MBean that produces the same key replaces the earlier model in
                        // the map.
                        resultMap.put(vector, clusterModel);
                    }
                }catch(Exception e){
                    cmonLog.stackTraceLog(className, "getAndSetModelData", "", "", "Got exception while fetching data from mbean", e);
                    // The new exception's message is the fixed text followed directly by the
                    // caught exception's toString.
                    throw new Exception("Got exception while fetching data from mbean"+e);
                }
	}
}
