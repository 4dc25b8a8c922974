/*
 * Turns each route known to the EMS server into a TibcoRouteModel holding inbound and outbound
 * rates and totals, plus backlog count and size. Each model is keyed by the route name with an
 * optional prefix. A missing connection, a failed route call (which also closes the admin
 * connection), a null or empty route list, or any exception returns null. Otherwise the result is
 * a map, which is empty if no route has a name.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.RouteInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;

import monitor.common.CmonLog;

public class TibcoRouteDataGenrtor implements ITibcoDataGenerator {

	private final String className = "TibcoRouteDataGenrtor";


	@Override
	public HashMap<String, TibcoModel> getAndSetData(CmonLog log, TibjmsAdmin admin, ConnectionConfiguration connectionConfiguration) {
		final HashMap<String, TibcoModel> returnableData = new HashMap<>();
		final String methodName = "getAndSetData";
		log.debugLog(className, methodName, "", "", "Method called.");
		try {
			if (admin == null) {
				log.errorLog(className, methodName, "", "", "It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");
				return null;
			}
			RouteInfo routeList[] = null;
			try {
				// On a TibjmsAdminException the admin connection is closed, so it cannot be reused
				// after this call returns null.
				routeList = admin.getRoutes();
			} catch (TibjmsAdminException e) {
				log.stackTraceLog(className, methodName, "", "", "Exception in getting Route info :- ", e);
				if (admin != null) {
					admin.close();
				}
				admin = null;
				return null;
			}
			if (routeList == null || routeList.length == 0) {
				log.errorLog(className, methodName, "", "", "No Route has been found, hence no furhter processing.");
				return null;
			}
			for (RouteInfo info : routeList) {
				String vectorName = info.getName();
				// Routes with a null or empty name are skipped. A non-empty prefix is joined with
				// the separator, so "EMS" and "_" with route "R2" give "EMS_R2".
				if (vectorName != null && !vectorName.isEmpty()) {
					if (!"".equals(connectionConfiguration.getVectorPrefix())) {
						vectorName = connectionConfiguration.getVectorPrefix() + connectionConfiguration.getVectorSeparator() 
								+ vectorName;
					}
				} else {
					continue;
				}
				TibcoRouteModel model = new TibcoRouteModel();
				// Each statistics block is filled only when the server supplies it. The backlog
				// values below are set in every case.
				if (info.getInboundStatistics() != null) {
					model.setInBoundMsgPerSec(info.getInboundStatistics().getMessageRate());
					model.setInBoundBytePerSec(info.getInboundStatistics().getByteRate());
					model.setInBoundTotalBytes(info.getInboundStatistics().getTotalBytes());
					model.setInBoundTotalMsg(info.getInboundStatistics().getTotalMessages());
				}
				if (info.getOutboundStatistics() != null) {
					model.setOutBoundMsgPerSec(info.getOutboundStatistics().getMessageRate());
					model.setOutBoundBytePerSec(info.getOutboundStatistics().getByteRate());
					model.setOutBoundTotalBytes(info.getOutboundStatistics().getTotalBytes());
					model.setOutBoundTotalMsg(info.getOutboundStatistics().getTotalMessages());
				}
				model.setBacklogCount(info.getBacklogCount());
				model.setBacklogSize(info.getBacklogSize());
				log.debugLog(className, methodName, "", "", "vector Name :- "+vectorName+", model -"+model.toString());
				returnableData.put(vectorName,model);
			}
		} catch (Exception e) {
			log.stackTraceLog(className, methodName, "", "", "Exception in Parsing Route Info -", e);
			return null;
		}
		return returnableData;
	}

}
