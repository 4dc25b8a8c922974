/*
 * Returns a reader chosen by a case-insensitive type name: "cluster" gives the cluster-level
 * reader and "clusterNode" gives the per-node reader. The remaining arguments are passed through
 * unchanged.
 */
package com.dorrerio.monitoring.coherence;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

public class CoherenceFactory {
	
	/**
	 * The type must be non-null, because equalsIgnoreCase is called on it.
	 */
	public static MBeanDataReader getDataReader(String type, Map<String, Model> resultMap,
		MBeanServerConnection mbServerConnection, CmonLog cmonLog, String vectorPrefix, String strVectorSeparator){
		if(type.equalsIgnoreCase("cluster"))
			return new CoherenceClusterDataReader(resultMap, mbServerConnection, cmonLog, vectorPrefix, strVectorSeparator);
		else if(type.equalsIgnoreCase("clusterNode"))
			return new CoherenceClusterNodeDataReader(resultMap, mbServerConnection, cmonLog, vectorPrefix, strVectorSeparator);
		// Any other type yields null, so callers must check the result before using it.
		return null;
	}
}
