/*
 * Reads session counters from WebLogic component runtime MBeans over a JMX connection and turns
 * them into indexed text lines. getSessionStats picks one of three collectors: named servers, an
 * application-name filter, or all servers. Each collector walks server runtimes, then their
 * application runtimes, then component runtimes whose Type equals the requested type. All three
 * share the exclude-list check, the optional listen-address prefix and the key-to-index map, which
 * must be supplied through setVectorIndexHashMap before any collector runs, or the first matching
 * component throws a NullPointerException.
 */
package com.dorrerio.monitoring.weblogic;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/*
 *   Class name: weblogic_session_stats
 *   Why MBean Called: To Get the session Data from the WebServer.
 *   How Cache Stores the Data: Cache Stores the Data in the HashMap  
 */

public class weblogic_session_stats {

	/**
	 * Passed as the class tag on every log call, so log entries carry this name rather than the
	 * Java class name.
	 */
	private String className = "cm_weblogic_session_stats";
	/**
	 * Joins the three session counters inside one output line, giving "current high total", for
	 * example "5 12 340".
	 */
	private String separator = " ";
	private CmonLog cmonLog;
	/**
	 * When true and the server reports a listen address, keys are prefixed with that address, so
	 * two servers with the same name on different hosts get separate indices.
	 */
	private boolean useServerFlag = false;
	/**
	 * Maps each server/component key to a stable integer index; it is owned by the caller and
	 * persists across calls, so indices keep growing from whatever the map already holds.
	 */
	private HashMap<String, Integer> indexResultMap;

	public weblogic_session_stats(CmonLog cmonLog) {

		this.cmonLog = cmonLog;
	}

	public void setUseServerFlag(boolean useServerFlag) {
		this.useServerFlag = useServerFlag;
	}

	/**
	 * The map is stored by reference, not copied, so indices added here are visible to the caller
	 * and to later polls.
	 */
	public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
		this.indexResultMap = indexResultMap;
	}

	
	/*
	 *   Collects session data of the web components deployed on the given servers only.
	 */
	public ArrayList<String> getSessionDataForSpecificServers(ObjectName[] serverRuntimes, String[] servers, MBeanServerConnection mbs, String mbeantype, String[] excludeServers) throws Exception {

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getSessionDataForSpecificServers", "", "", "Method called mbean type = " + mbeantype);

		Object result = null;
		ArrayList<String> serverInfo = new ArrayList();
		int count = 0;
		String Key = null;

		for (int i = 0; i < serverRuntimes.length; i++) {

			try {

				// Each server's lookups run inside this try, so an InstanceNotFoundException skips
				// only that server; any other exception leaves the method and discards the lines
				// already gathered.
				String serverName = (String) mbs.getAttribute(serverRuntimes[i], "Name");

				// Exclusion is checked before any other attribute is read, so excluded servers
				// cost one remote call each.
				if (excludeServers != null && excludeServers.length > 0 && isServerNameExistInExcludeServerList(serverName, excludeServers))
					continue; // if ServerName is in skip list then do not process it

				String listenAddr = (String) mbs.getAttribute(serverRuntimes[i], "ListenAddress");
				
				if (listenAddr != null) {
					if (listenAddr.indexOf("/") > -1) {
						listenAddr = listenAddr.substring(0, listenAddr.indexOf("/"));
					}
					
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getSessionDataForSpecificServers", "", "", "the Listen Address is " + listenAddr);
				}
				
				
				
				ObjectName[] applicationRuntimes = (ObjectName[]) mbs.getAttribute(serverRuntimes[i], "ApplicationRuntimes");
				
				// A server is processed once for every entry of servers that matches it; the
				// comparison trims both sides but is case-sensitive, unlike the case-insensitive
				// exclude check.
				for (int j = 0; j < servers.length; j++) {

					if (servers[j].trim().equals(serverName.trim())) {

						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "getSessionDataForSpecificServers", "", "", "getting object of ApplicationRuntimeMbean");

						for (ObjectName application : applicationRuntimes) {
							ObjectName[] componentRuntimes = (ObjectName[]) mbs.getAttribute(application, "ComponentRuntimes");
							int lenOfAppRuntimesObj = componentRuntimes.length;
							for (int k = 0; k < lenOfAppRuntimesObj; k++) {

								String objType = (String) mbs.getAttribute(componentRuntimes[k], "Type");

								// Only components whose Type equals mbeantype exactly contribute;
								// others are skipped without reading their counters.
								if (objType.toString().equals(mbeantype)) {
									String compName = (String) mbs.getAttribute(componentRuntimes[k], "ComponentName");
									// String.replace removes every ".war" in the name, not only a
									// trailing one, so "shop.war" becomes "shop" and "a.war.b"
									// becomes "a.b".
									compName = compName.replace(".war", "");

									// Each attribute is concatenated through its string form, so a
									// null counter appears as the text "null" in the line.
									String sessionData = mbs.getAttribute(componentRuntimes[k], "OpenSessionsCurrentCount") + separator + mbs.getAttribute(componentRuntimes[k], "OpenSessionsHighCount") + separator + mbs.getAttribute(componentRuntimes[k], "SessionsOpenedTotalCount");
									Key = serverName + cm_weblogic_monitor.strVectorSeparator + compName;
									
									if(useServerFlag && listenAddr != null){
										Key = listenAddr + cm_weblogic_monitor.strVectorSeparator + Key;
									}

									// On first sight a key gets the next index (the map's current
									// size) and the line carries "index:key|counters"; later lines
									// for the same key carry only "index|counters". For example,
									// with an empty map the first key gets 0 and yields
									// "0:srv1<sep>shop|5 12 340", and the next poll yields "0|5 12
									// 340".
									if (!indexResultMap.containsKey(Key)) {

										indexResultMap.put(Key, indexResultMap.size());
										serverInfo.add(indexResultMap.get(Key) + ":" + Key + "|" + sessionData + "\n");
									} else {
										serverInfo.add(indexResultMap.get(Key) + "|" + sessionData + "\n");
									}

								} //matching SessionObj Type

							} //for loop for Object
						}
					} else {
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "getSessionDataForSpecificServers", "", "", "Server - " + serverName + " did not match.");
					}
				}

			} catch (InstanceNotFoundException e) {
				// A server that has gone away is logged and skipped; collection continues with the
				// next runtime.
				cmonLog.errorLog(className, "getSessionDataForSpecificServers", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
			}
		}
		return serverInfo;
	}

	
	/*
	 *   Chooses between specific servers, specific applications or all servers.
	 */
	public ArrayList<String> getSessionStats(ObjectName[] serverRuntimes, String[] servers, MBeanServerConnection mbs, String mbeantype, String objectName, boolean modulePath, String[] applicationName, String[] excludeServers) throws Exception {

		ArrayList<String> serverInfo = new ArrayList();
		int lenOfServer = serverRuntimes.length;

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getSessionStats", "", "", "length of runtime server = " + lenOfServer);

		// Without a servers array it falls through to the application path or the all-server path.
		if ((servers != null) && (servers.length > 0)) {

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getSessionStats", "", "", "specific server is choosen by the user so fetching data for specified servers .");

			serverInfo = getSessionDataForSpecificServers(serverRuntimes, servers, mbs, mbeantype, excludeServers);
		} else if (modulePath) {

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getSessionStats", "", "", " specific application is choosen by the user so fetching data for specified servers .");

			// Unlike the server path, this collector visits every server not excluded and filters
			// by component name instead.
			serverInfo = getSessionDataForSpecificApplications(serverRuntimes, mbs, mbeantype, applicationName, excludeServers);
		} else {

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getSessionStats", "", "", "No specific server is choosen by the user so fetching data for all servers .");

			// Used when neither servers nor modulePath is given; every matching component on every
			// non-excluded server produces a line.
			serverInfo = getSessionDataForAllServer(serverRuntimes, mbs, mbeantype, excludeServers);
		}

		return serverInfo;
	}

	
	/*
	 *   Collects session data of the given applications on all servers.
	 */
	public ArrayList<String> getSessionDataForSpecificApplications(ObjectName[] serverRuntimes, MBeanServerConnection mbs, String mbeantype, String[] applicationName, String[] excludeServers) throws Exception {

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getSessionDataForSpecificApplications", "", "", "Method called mbean type = " + mbeantype);

		Object result = null;
		ArrayList<String> serverInfo = new ArrayList();
		String Key = null;

		for (int i = 0; i < serverRuntimes.length; i++) {

			try {

				String serverName = (String) mbs.getAttribute(serverRuntimes[i], "Name");

				if (excludeServers != null && excludeServers.length > 0 && isServerNameExistInExcludeServerList(serverName, excludeServers))
					continue; // if ServerName is in skip list then do not process it

				String listenAddr = (String) mbs.getAttribute(serverRuntimes[i], "ListenAddress");
				
				if (listenAddr != null) {
					if (listenAddr.indexOf("/") > -1) {
						listenAddr = listenAddr.substring(0, listenAddr.indexOf("/"));
					}
					
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getSessionDataForSpecificApplications", "", "", "the Listen Address is " + listenAddr);
				}
				ObjectName[] applicationRuntimes = (ObjectName[]) mbs.getAttribute(serverRuntimes[i], "ApplicationRuntimes");

				// The application filter is applied only after the Type check and the ".war"
				// removal, so the requested names must be given without the extension.
				for (ObjectName application : applicationRuntimes) {

					ObjectName[] componentRuntimes = (ObjectName[]) mbs.getAttribute(application, "ComponentRuntimes");
					int lenOfAppRuntimesObj = componentRuntimes.length;

					for (int k = 0; k < lenOfAppRuntimesObj; k++) {

						String objType = (String) mbs.getAttribute(componentRuntimes[k], "Type");

						if (objType.toString().equals(mbeantype)) {
							String compName = (String) mbs.getAttribute(componentRuntimes[k], "ComponentName");
							compName = compName.replace(".war", "");
							// A name listed twice in applicationName produces two lines for the
							// same component, both with the same index.
							for (int j = 0; j < applicationName.length; j++) {
								if (applicationName[j].trim().equals(compName.trim())) {

									String sessionData = mbs.getAttribute(componentRuntimes[k], "OpenSessionsCurrentCount") + separator + mbs.getAttribute(componentRuntimes[k], "OpenSessionsHighCount") + separator + mbs.getAttribute(componentRuntimes[k], "SessionsOpenedTotalCount");
									Key = serverName + cm_weblogic_monitor.strVectorSeparator + compName;
									
									if (useServerFlag && listenAddr != null) {
										Key = listenAddr + cm_weblogic_monitor.strVectorSeparator + Key;
									}
									
									// Shares the same index map as the other collectors, so a key
									// first seen on another path keeps its earlier index.
									if (!indexResultMap.containsKey(Key)) {

										indexResultMap.put(Key, indexResultMap.size());
										serverInfo.add(indexResultMap.get(Key) + ":" + Key + "|" + sessionData + "\n");
									} else {
										serverInfo.add(indexResultMap.get(Key) + "|" + sessionData + "\n");
									}
								}
							}

						} //matching SessionObj Type

					} //for loop for Object

				} //for loop for runtimesession

			} catch (InstanceNotFoundException e) {
				cmonLog.errorLog(className, "getSessionDataForSpecificApplications", "", "", "Warning: Not able to get data form some server instance, may be it is not running.");

			}

		} //for loop for server
		return serverInfo;

	}

	/**
	 * Returns true on the first case-insensitive match; null server names and null list entries
	 * never match.
	 */
	private boolean isServerNameExistInExcludeServerList(String serverName, String[] excludeServers)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");

		boolean isServerExist = false;
		try {

			for (int i = 0; i < excludeServers.length; i++) {
				if (serverName != null && excludeServers[i] != null && serverName.equalsIgnoreCase(excludeServers[i])) {
					isServerExist = true;
					break;
				}
			}

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "isServerNameExistInExcludeServerList", "", "", "Exception in ", e);
		}

		return isServerExist;
	}

	
	/*
	 *   Collects session data of the web components on all servers.
	 */
	public ArrayList<String> getSessionDataForAllServer(ObjectName[] serverRuntimes, MBeanServerConnection mbs, String mbeantype, String[] excludeServers) throws Exception {

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getSessionDataForAllServer", "", "", "Method called mbean type = " + mbeantype);

		Object result = null;
		ArrayList<String> serverInfo = new ArrayList();
		String Key = null;

		for (int i = 0; i < serverRuntimes.length; i++) {
			try {
				// Same per-server try as the other collectors: only InstanceNotFoundException is
				// absorbed here.
				String serverName = (String) mbs.getAttribute(serverRuntimes[i], "Name");

				if (excludeServers != null && excludeServers.length > 0 && isServerNameExistInExcludeServerList(serverName, excludeServers))
					continue; // if ServerName is in skip list then do not process it
				String listenAddr = (String) mbs.getAttribute(serverRuntimes[i], "ListenAddress");
				
				if (listenAddr != null) {
					if (listenAddr.indexOf("/") > -1) {
						listenAddr = listenAddr.substring(0, listenAddr.indexOf("/"));
					}
					
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getSessionDataForAllServer", "", "", "the Listen Address is " + listenAddr);
				}

				ObjectName[] applicationRuntimes = (ObjectName[]) mbs.getAttribute(serverRuntimes[i], "ApplicationRuntimes");

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getSessionDataForAllServer", "", "", "getting object of ApplicationRuntimeMbean");

				// No name filter is applied here, so the number of lines equals the number of
				// components of the requested type across all non-excluded servers.
				for (ObjectName application : applicationRuntimes) {

					ObjectName[] componentRuntimes = (ObjectName[]) mbs.getAttribute(application, "ComponentRuntimes");

					int lenOfAppRuntimesObj = componentRuntimes.length;

					for (int k = 0; k < lenOfAppRuntimesObj; k++) {

						String objType = (String) mbs.getAttribute(componentRuntimes[k], "Type");

						if (objType.toString().equals(mbeantype)) {
							String compName = (String) mbs.getAttribute(componentRuntimes[k], "ComponentName");
							compName = compName.replace(".war", "");

							String sessionData = mbs.getAttribute(componentRuntimes[k], "OpenSessionsCurrentCount") + separator + mbs.getAttribute(componentRuntimes[k], "OpenSessionsHighCount") + separator + mbs.getAttribute(componentRuntimes[k], "SessionsOpenedTotalCount");
							Key = serverName + cm_weblogic_monitor.strVectorSeparator + compName;
							
							if (useServerFlag && listenAddr != null) {
								Key = listenAddr + cm_weblogic_monitor.strVectorSeparator + Key;
							}

							// The index assignment matches the other collectors, so lines from all
							// three paths can be merged by index.
							if (!indexResultMap.containsKey(Key)) {

								indexResultMap.put(Key, indexResultMap.size());
								serverInfo.add(indexResultMap.get(Key) + ":" + Key + "|" + sessionData + "\n");
							} else {
								serverInfo.add(indexResultMap.get(Key) + "|" + sessionData + "\n");
							}
						} //matching SessionObj Type

					} //for loop for sessionruntime object

				} //for loop for sessionruntime
			} catch (InstanceNotFoundException e) {
				cmonLog.errorLog(className, "getSessionDataForAllServer", "", "", "Warning: Not able to get data form server instance, may be it is not running.");

			}
		} //for loop for server
		// Lines follow server order, then application order, then component order as the MBean
		// server returns them.
		return serverInfo;
	}

}
