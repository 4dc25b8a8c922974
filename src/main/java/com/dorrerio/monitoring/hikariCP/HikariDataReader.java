/*
 * Collects Hikari connection pool metrics over a JMX connection into a map of
 * HikariConnectionPoolModel objects keyed by pool name. getAndSetData first queries the Pool
 * mbeans and creates one model per pool with its connection counts, keying it by the text inside
 * the parentheses of the mbean's type property. It then queries the PoolConfig mbeans and adds
 * configuration values to the model whose key equals each config's PoolName attribute. getDataMap
 * exposes the same map instance, which the next getAndSetData call clears and refills.
 */
package com.dorrerio.monitoring.hikariCP;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class HikariDataReader 
{
	private String className = "HikariDataReader";
	private CmonLog cmonLog = null;
	/**
	 * Refilled on each getAndSetData call; a second Pool mbean yielding the same name replaces the
	 * earlier model.
	 */
	private HashMap<String, Model> dataMap = new HashMap<String, Model>();//Pool name will be key, data model value
	
	
	public HikariDataReader(CmonLog cmonLog)
	{
		this.cmonLog = cmonLog;
	}
	
	/**
	 * Reads the Hikari Pool and PoolConfig mbeans and fills the data map.
	 * @return 1 on success, 0 if no mbean is available, -1 on exception
	 */
	public byte getAndSetData(MBeanServerConnection mbsc)
	{
		cmonLog.debugLog(className, "getAndSetData", "", "", "method called.");
		
		try
		{
			// Clearing first drops pools that no longer exist, but it also means that after a 0 or
			// -1 return the map may be empty or hold only the models built before the stop.
			dataMap.clear();
			
			// The space before the wildcard matches type values such as 'Pool (db1)' while leaving
			// 'PoolConfig (db1)' out of this query.
			Set<ObjectName> set = mbsc.queryNames(new ObjectName("com.zaxxer.hikari:type=Pool *"), null);
			
			if(set.size() < 1)//If no Hikari pool mbean is available
			{
				cmonLog.errorLog(className, "getAndSetData", "", "", "Any Hikari Pool Object does not available");
				return 0;
			}
			
			for(ObjectName objName : set)
			{
				cmonLog.debugLog(className, "getAndSetData", "", "", "Pool mbean object = " + objName);
				
				HikariConnectionPoolModel hikariConnectionPoolModel = new HikariConnectionPoolModel();
				
				String name = objName.getKeyProperty("type");// name will be like: Pool (poolName)
				cmonLog.debugLog(className, "getAndSetData", "", "", "Type name = " + name);
				
				name = getVectorName(name);// name will be the text inside the parentheses: poolName
				cmonLog.debugLog(className, "getAndSetData", "", "", "Vector name = " + name);
				
				// getAttribute returns Object; if the attribute is not an Integer the cast throws,
				// and the catch below ends the whole call with -1.
				int ThreadsAwaitingConnection = (Integer) mbsc.getAttribute(objName, "ThreadsAwaitingConnection");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Threads Awaiting Connection = " + ThreadsAwaitingConnection);
				hikariConnectionPoolModel.setThreadsAwaitingConnection(ThreadsAwaitingConnection);
				
				int ActiveConnection  = (Integer) mbsc.getAttribute(objName, "ActiveConnections");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Active Connection = " + ActiveConnection);
				hikariConnectionPoolModel.setActiveConnection(ActiveConnection);
				
				int TotalConnection = (Integer) mbsc.getAttribute(objName, "TotalConnections");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Total Connection = " + TotalConnection);
				hikariConnectionPoolModel.setTotalConnection(TotalConnection);
				
				int IdleConnection  = (Integer) mbsc.getAttribute(objName, "IdleConnections");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Idle Connection = " + IdleConnection);
				hikariConnectionPoolModel.setIdleConnection(IdleConnection);
				
				dataMap.put(name, hikariConnectionPoolModel);				
			}
			
			//now get fields from PoolConfig mbean
			set = mbsc.queryNames(new ObjectName("com.zaxxer.hikari:type=PoolConfig*"), null);

			// Returning 0 here leaves the pool models already in the map, with their configuration
			// fields still 0.
			if(set.size() < 1)//If no Hikari pool config mbean is available
			{
				cmonLog.errorLog(className, "getAndSetData", "", "", "Any Hikari Pool Config Object does not available");
				return 0;
			}

			for(ObjectName objName : set)
			{
				cmonLog.debugLog(className, "getAndSetData", "", "", "PoolConfig mbean object = " + objName);

				// Matching relies on this value equalling the text getVectorName cut from the Pool
				// mbean, e.g. type 'Pool (db1)' and PoolName 'db1'.
				String name = (String) mbsc.getAttribute(objName, "PoolName");// name will be the pool name: poolName
				cmonLog.debugLog(className, "getAndSetData", "", "", "Pool name = " + name);

				//get the created HikariDataPool object
				Model model = dataMap.get(name);
				// A config without a matching pool is logged and skipped; the remaining configs
				// are still processed.
				if(model == null)
				{
					cmonLog.errorLog(className, "getAndSetData", "", "", "For Pool(" + name + ") Hikari Data Model is not found in = " + dataMap);
					continue;
				}

				HikariConnectionPoolModel hikariConnectionPoolModel = (HikariConnectionPoolModel)model;
				long ConnectionTimeout = (Long) mbsc.getAttribute(objName, "ConnectionTimeout");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Connection Timeout = " + ConnectionTimeout);
				hikariConnectionPoolModel.setConnectionTimeout(ConnectionTimeout);
				
				long IdleTimeout  = (Long) mbsc.getAttribute(objName, "IdleTimeout");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Idle Timeout = " + IdleTimeout);
				hikariConnectionPoolModel.setIdleTimeout(IdleTimeout);
				
				long ValidationTimeout = (Long) mbsc.getAttribute(objName, "ValidationTimeout");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Validation Timeout = " + ValidationTimeout);
				hikariConnectionPoolModel.setValidationTimeout(ValidationTimeout);
				
				int MaximumPoolSize  = (Integer) mbsc.getAttribute(objName, "MaximumPoolSize");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Maximum Pool size = " + MaximumPoolSize);
				hikariConnectionPoolModel.setMaximumPoolSize(MaximumPoolSize);
				
				long LeakDetectionThreshold = (Long) mbsc.getAttribute(objName, "LeakDetectionThreshold");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Leak Detection Threshold = " + LeakDetectionThreshold);
				hikariConnectionPoolModel.setLeakDetectionThreshold(LeakDetectionThreshold);
				
				long MaxLifeTime = (Long) mbsc.getAttribute(objName, "MaxLifetime");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Max life time = " + MaxLifeTime);
				hikariConnectionPoolModel.setMaxLifeTime(MaxLifeTime);
	
				int MinimumIdle  = (Integer) mbsc.getAttribute(objName, "MinimumIdle");
				cmonLog.debugLog(className, "getAndSetData", "", "", "Minimum Idle = " + MinimumIdle);
				hikariConnectionPoolModel.setMinimumIdle(MinimumIdle);
			}
		}
		catch (Exception e)
		{
			// Any failure stops the loop at that mbean, so later pools keep default or missing
			// values while the method reports -1.
			cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in generating mbean data", e);
			return -1;
		}
		
		return 1;
	}

	/**
	 * Uses the last '(' and the last ')', so 'Pool (db1)' gives 'db1'; when either is missing or
	 * ')' comes first, as in 'Pool', the input is returned unchanged.
	 */
	public String getVectorName(String vectorName)
	{
		cmonLog.debugLog(className, "getVectorName", "", "", "Method called, Name = " + vectorName);
		String subVectorName;
		int index1 = vectorName.lastIndexOf("(");
		int index2 = vectorName.lastIndexOf(")");
		
		if(index1 > -1 && index2 > -1 && index2 > index1)
		{
			subVectorName = vectorName.substring(index1 + 1, index2);// text inside the last parentheses
			cmonLog.debugLog(className, "getVectorName", "", "", "Start Index = " + (index1) + " Last Index = " + index2 + " vector name = " + subVectorName);
		}
		else
			subVectorName = vectorName;
		
		return subVectorName;
	}
	
	
	/**
	 * This function will be return data map
	 * @return
	 */
	public HashMap<String, Model> getDataMap()
	{
		// Returns the live map, not a copy, so its contents change on the next getAndSetData call.
		return dataMap;
	}
}
