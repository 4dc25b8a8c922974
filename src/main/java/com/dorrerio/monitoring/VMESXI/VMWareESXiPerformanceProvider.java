/*
 * Connects to a vSphere/ESXi server through the vim25 managed-object API and gathers, per host or
 * virtual machine, either the latest real-time performance counter values or the space figures of
 * each datastore a VM uses. connectToEsx must run first, because it sets the service instance and
 * performance manager that every lookup and query dereferences. getHostMetrics and getVMMetrics
 * resolve entities from the inventory and then let one fetch method rebuild the shared
 * vectorPerfDataMap field, which they return. Counter fetching joins sampled values with counter
 * descriptions by counter id to build "group.name.rollup" keys. closeConnection logs the session
 * out.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.vmware.vim25.PerfCounterInfo;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.PerformanceManager;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.DataOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

public class VMWareESXiPerformanceProvider extends cm_vmesxi_stats{
	/**
	 * Passed as the class argument of every log and error-report call.
	 */
	private static String className = "VMWareESXiPerformanceProvider"; 
	/**
	 * Null until connectToEsx succeeds; fetchCounterMetrics queries through it for every entity.
	 */
	private PerformanceManager perfMgr = null;
	private String url = "";
	private String userName = "";
	private String password = "";
	private CmonLog cmonLog = null;
	private int debugLevel = 0;
	private ServiceInstance serviceInstance = null;
	protected DataOutputStream outToClient = null;
	protected MonitorExecutor executor = null;
	/**
	 * Outer key is the entity name for counter stats, or "vmName>datastoreName" for datastore
	 * stats; inner key is the metric name. Each fetch replaces it with a new map, so a map
	 * returned earlier is not changed by later calls.
	 */
	private HashMap<String,HashMap<String, Double>> vectorPerfDataMap = null;
	
	//used to select separate logic to fetch stats for datastore
	private String statsType;
	
	/**
	 * Only stores the settings; no connection is opened here, and the password is masked in the
	 * log line.
	 */
	public VMWareESXiPerformanceProvider(String userName, String password, String url, CmonLog log, int debugLevel, String statsType, DataOutputStream outToClient, MonitorExecutor executor){
		this.userName = userName;
		this.password = password;
		this.url = url;
		this.cmonLog = log;
		this.debugLevel = debugLevel;
		this.outToClient = outToClient;
		this.executor = executor;
		this.statsType = statsType;
		cmonLog.debugLog(className, "VMWareESXiPerformanceProvider", "", "", "Constructor Called with Parameters, userName :" + userName + ", password :" + "****" + ", url :" + url + ", debugLevel :" + debugLevel);
	}

	/**
	 * On failure the error is reported to the client stream as ERR_E301 and rethrown, so callers
	 * must not go on to fetch metrics.
	 */
	public void connectToEsx() throws Exception {
		cmonLog.debugLog(className, "connectToEsx", "", "", "Method Started with Connection Parameters = userName : " + userName + " ,password : " + "****" + " ,url : " + url);
		try {
			serviceInstance = new ServiceInstance(new URL(url), userName, password, true);
			perfMgr = serviceInstance.getPerformanceManager();
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E301", "Unable to establish connection. Please check Configuration. " + e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "connectToEsx", "", "", "Exception in connecting to server" , e);
			throw e;
		}
	}
	
	/**
	 * Searches the whole inventory from the root folder for every HostSystem; requires a prior
	 * successful connectToEsx.
	 */
	public ArrayList<ManagedEntity> getHostManagedEntities() throws Exception
	{
		ArrayList<ManagedEntity> entities = new ArrayList<ManagedEntity>();
		try 
		{
			cmonLog.debugLog(className, "getHostManagedEntities", "", "", "method started.");
			entities.addAll(Arrays.asList(new InventoryNavigator(serviceInstance.getRootFolder()).searchManagedEntities("HostSystem")));
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getHostManagedEntities", "", "", "unable to get Host System , Exception -" , e);
			throw e;
		}
		return entities;
	}
	
	/**
	 * "all" (any case) returns every VirtualMachine; otherwise the value is split on commas and
	 * each name is looked up on its own. Names are not trimmed, so "vm1, vm2" searches for " vm2".
	 * Unknown names are logged and skipped, so the list can be shorter than the request or empty,
	 * and "a,a" yields the same VM twice.
	 */
	public ArrayList<ManagedEntity> getVMManagedEntities(String strVMNames) throws Exception
	{
		
		ArrayList<ManagedEntity> entities = new ArrayList<ManagedEntity>();
		try {
			if (debugLevel > 0) cmonLog.debugLog(className, "getVMManagedEntities", "", "", "method started with parameters VM :" + strVMNames);
			if(strVMNames.equalsIgnoreCase("all"))
			{
				entities.addAll(Arrays.asList(new InventoryNavigator(serviceInstance.getRootFolder()).searchManagedEntities("VirtualMachine")));
			}
			else
			{
				entities = new ArrayList<ManagedEntity>();
				String reqstedVMS[] = strVMNames.split(",");
				for(String strVM:reqstedVMS)
				{ 
					// Each lookup starts a fresh search from the root folder, matching the entity
					// by its name.
					ManagedEntity vm = new InventoryNavigator(serviceInstance.getRootFolder()).searchManagedEntity("VirtualMachine", strVM); 	
					if(vm!=null)
					{
						if (debugLevel > 3) cmonLog.debugLog(className, "getVMManagedEntities", "", "", "Virtual Machine " + strVM + " exist.");
						entities.add(vm);
					}
					else
					{
						cmonLog.errorLog(className, "getVMManagedEntities", "", "", "unable to get Virtual Machine-- " + strVM);
					}
				}
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getVMManagedEntities", "", "", "unable to get Virtual Machine  ,Exception -", e);
			throw e;
		}
		return entities;
	}
	
	
	/**
	 * True when at least one of the comma-separated names resolves; for "a,b" it is true even if
	 * only "a" exists.
	 */
	public boolean isVMAvailable(String strVmName) throws Exception
	{
		if (debugLevel > 0) cmonLog.debugLog(className, "isVMAvailable", "", "", "method started." + "VM Name's :" + strVmName);
		ArrayList<ManagedEntity> entities = getVMManagedEntities(strVmName);
		
		if (entities.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * The "normal" format makes the server return PerfEntityMetric objects holding value arrays,
	 * which setPerfMetricsInMap casts to; CSV output would not match that cast.
	 */
	public PerfQuerySpec createPerfQuerySpec(ManagedEntity me, PerfMetricId[] pmi, int maxSample, int intervalId) 
	{
		if (debugLevel > 0) cmonLog.debugLog(className, "createPerfQuerySpec", "", "", "method called with parameters -- Managed Entity obj " + me + " ,perfmetricIds " + pmi + " ,No. Of sample " + maxSample + " ,Interval " + intervalId);
		PerfQuerySpec qSpec = new PerfQuerySpec();
		qSpec.setEntity(me.getMOR());
		qSpec.setMaxSample(new Integer(maxSample));
		qSpec.setMetricId(pmi);
		qSpec.setFormat("normal");
		qSpec.setIntervalId(new Integer(intervalId));
		return qSpec;
	}
	
	/**
	 * Joins the two maps on counter id: only ids present in both produce an entry, and a null map
	 * yields an empty result, so the entity still appears in the outer map but with no stats.
	 */
	private HashMap<String, Double> setPerfNameValue(HashMap<Integer, Long> perfMatricsMap, HashMap<Integer, PerfCounterInfo> perfCounterInfoMap)
	{
		//maps "group.name.rollup" counter names to their values
		HashMap<String, Double> resultantStatsMap = new HashMap<String, Double>();
		if (debugLevel > 2) cmonLog.debugLog(className, "setPerfNameValue", "", "", "method started.");
		
		if (perfMatricsMap != null && perfCounterInfoMap != null)
		{
			for (int i : perfCounterInfoMap.keySet()) 
			{
				if (perfMatricsMap.containsKey(i)) 
				{
					if (debugLevel > 3) cmonLog.debugLog(className, "setPerfNameValue", "", "", "Counter Name is: " + perfCounterInfoMap.get(i) + " Counter Value is: " + perfMatricsMap.get(i));
					PerfCounterInfo pci = perfCounterInfoMap.get(i);
			
					// For a counter with group "cpu", name "usage" and rollup "average", the key
					// becomes "cpu.usage.average".
					String perfCString = pci.getGroupInfo().getKey() + "." + pci.getNameInfo().getKey()+ "."+ pci.getRollupType();
				
					double perfVelue = perfMatricsMap.get(i);
					// Values whose unit summary is exactly "Percentage" are divided by 100; a raw
					// 2534 becomes 25.34.
					if(("Percentage").equals(pci.getUnitInfo().getSummary()))
						perfVelue = perfVelue/100.0;
					resultantStatsMap.put(perfCString, perfVelue);
				}
			}
		}
		
		return resultantStatsMap;
	}
	
	/**
	 * Returns the field just rebuilt by fetchCounterMetrics, keyed by host name.
	 */
	public HashMap<String,HashMap<String, Double>> getHostMetrics(int intervalId) throws Exception
	{
		if (debugLevel > 0) cmonLog.debugLog(className, "getHostMetrics", "", "", "Method Started with intervelId :" + intervalId);
		ArrayList<ManagedEntity> hosts = getHostManagedEntities();
		fetchCounterMetrics(hosts);
		return(vectorPerfDataMap);
	}
	
	public HashMap<String,HashMap<String, Double>> getVMMetrics(String VMNames, int intervalId) throws Exception
	{
		if (debugLevel > 0) cmonLog.debugLog(className, "getVMMetrics", "", "", "Method Started with parameters : VMName:" + VMNames + ", intervalId:" + intervalId);
		ArrayList<ManagedEntity> virtualMachines = getVMManagedEntities(VMNames);
		// A statsType of "datastore" in any case selects datastore space figures; every other
		// value selects performance counters.
		if(!statsType.equalsIgnoreCase("datastore"))
			fetchCounterMetrics(virtualMachines);
		else fetchDataStoreMetrics(virtualMachines);
		return(vectorPerfDataMap);
	}
	
	/**
	 * Keeps the order of the metric ids, so position i of the result matches pmis[i]; an empty
	 * input gives an empty array.
	 */
	private int[] getCounterIds(PerfMetricId[] pmis) throws Exception
	{
		if (debugLevel > 0) cmonLog.debugLog(className, "getCounterIds", "", "", "Method started with parameters pmis :" + pmis );
		try
		{
			int[] counterIds = new int[pmis.length];
			if (debugLevel > 0)cmonLog.debugLog(className, "getCounterIds", "", "", "Counter Id length are: " + counterIds.length);
			for(int i =0; i < counterIds.length; i++)
			{
				counterIds[i] = pmis[i].getCounterId();
			}
			return counterIds;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getCounterIds", "", "", "Exception getting counter metrics: ", e);
			throw e;
		}
	}

	//collects capacity, free space and used space of each datastore of every VM
	private void fetchDataStoreMetrics(ArrayList<ManagedEntity> entities) throws Exception
	{
		
		// Only called from getVMMetrics, whose entities come from a VirtualMachine search, so the
		// cast below holds.
		try
		{
			if (debugLevel > 0) cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "method started with parameters entities :" + entities );
			Iterator<ManagedEntity> it = entities.iterator();
			// A fresh map per call keeps results from earlier collections from mixing in.
			vectorPerfDataMap = new HashMap<String, HashMap<String, Double>>();
			while(it.hasNext())
			{
				ManagedEntity me = it.next();
				VirtualMachine vm = (VirtualMachine)me;
				String vmName = me.getName();
				if (debugLevel > 2) cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "Vector Name is going to set is: " + vmName);
				try
				{
					for(Datastore ds: vm.getDatastores()) {
						HashMap<String,Double> queryPerf = new HashMap<String,Double>();
						// Capacity and free space arrive as long byte counts and are turned into
						// doubles through their string form. Utilization is their difference:
						// capacity 500 and free 120 give 380. The same datastore used by two VMs
						// is stored under two separate keys.
						queryPerf.put("capacity", Double.parseDouble(ds.getSummary().getCapacity()+""));
						queryPerf.put("freespace", Double.parseDouble(ds.getSummary().getFreeSpace()+""));
						queryPerf.put("utilization", Double.parseDouble(ds.getSummary().getCapacity() - ds.getSummary().getFreeSpace()+""));
						vectorPerfDataMap.put(vmName+'>'+ds.getName(), queryPerf);
					}	
				}
				catch(Exception e)
				{ 
					// A failure for one VM reports ERR_E219 and calls closeMonitor, but the loop
					// then continues with the next VM, and datastores already added for the failed
					// VM stay in the map.
					Utils.logErrorMsg(className, outToClient, "ERR_E219", "Unable to fetch datastore metrics. ", executor, cmonLog);
					closeMonitor();
				}
			}
				
			
		} 
		catch (Exception e) 
		{
			cmonLog.errorLog(className, "fetchCounterMetrics","", "", "Exception -" + e);
			throw e;
		}
	}
	
	/**
	 * For each entity it reads the provider's refresh rate, lists the metrics available at that
	 * interval, fetches their counter descriptions, queries one sample and converts the result
	 * into a named map.
	 */
	private void fetchCounterMetrics(ArrayList<ManagedEntity> entities) throws Exception
	{
		try 
		{
			if (debugLevel > 0) cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "method started with parameters entities :" + entities );
			Iterator<ManagedEntity> it = entities.iterator();
			vectorPerfDataMap = new HashMap<String, HashMap<String, Double>>();
			while(it.hasNext())
			{
				
				HashMap<Integer, Long> perfMatricsMap = null;
				HashMap<Integer, PerfCounterInfo> perfCounterInfoMap = null;
				
				ManagedEntity me = it.next();
				
				PerfMetricId[] perfMetricIds = null;
				
				String vmName = me.getName();
				if (debugLevel > 2) cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "Vector Name is going to set is: " + vmName);
				
				// This call sits outside the per-entity try, so a failure here ends the whole
				// collection through the outer catch and is rethrown.
				int provideSummaryRate  = (perfMgr.queryPerfProviderSummary(me).getRefreshRate()); 
				try
				{
					// Null start and end times ask for every metric available at the refresh-rate
					// interval.
					perfMetricIds = perfMgr.queryAvailablePerfMetric(me, null, null, provideSummaryRate);
					// Continuing skips the put below, so this entity is absent from the result
					// rather than present with empty stats.
					if(perfMetricIds== null) {cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "May be " + vmName + " is down."); continue;};
					
					
					///////Getting Counter Information Data
					int CounterIds[] = getCounterIds(perfMetricIds);
					PerfCounterInfo[] counterInfoObj = perfMgr.queryPerfCounter(CounterIds);
					if (debugLevel > 2) cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "Counter Info object created using counter Id");
					/////////CODE FOR GETTING DATA
					int max = 1;
					 
					// A maximum of one sample asks only for the most recent value of each counter.
					PerfQuerySpec qSpec = createPerfQuerySpec(me, perfMetricIds, max, provideSummaryRate);
					if (debugLevel > 2) cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "Perf query specification object created.as given PerfQuerySpec");
					PerfEntityMetricBase[] pValues = perfMgr.queryPerf(new PerfQuerySpec[] { qSpec });
					if(pValues == null)
					{
						cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "May be " + vmName + " has gone down."); 
						continue;
					}
					perfMatricsMap = new HashMap<Integer, Long>();
					perfCounterInfoMap = new HashMap<Integer, PerfCounterInfo>();
					
					// A false result is only logged; whatever the maps already hold is still
					// converted below.
					boolean result = setPerfMetricsInMap(pValues,counterInfoObj,perfMatricsMap,perfCounterInfoMap);
					
					if(!result)
					{
						cmonLog.errorLog(className, "fetchCounterMetrics", "", "", "Error in setting data in map");
					}
				}
				
				catch(Exception e)
				{ 
					// After an exception here the maps may still be null, so the put below stores
					// an empty stats map for this entity.
					cmonLog.stackTraceLog(className, "fetchCounterMetrics", "", "", "Exception as: ",e);
					cmonLog.errorLog(className, "fetchCounterMetrics", "", "", "Exception is coming to getting stats of " + vmName + " due to "+ e.getMessage());
				}
				
				//getting complete information on counter , master vector is filling here 
				vectorPerfDataMap.put(vmName, setPerfNameValue(perfMatricsMap, perfCounterInfoMap));
			}

		} 
		catch (Exception e) 
		{
			cmonLog.errorLog(className, "fetchCounterMetrics","", "", "Exception -" + e);
			throw e;
		}
	}
	
	
	/**
	 * Fills the two caller-supplied maps: counter descriptions by key, and the sampled value by
	 * counter id. Any exception stops filling, returns false and leaves the maps partly filled.
	 */
	private boolean setPerfMetricsInMap(PerfEntityMetricBase[] pValues, PerfCounterInfo[] counterInfoObj, HashMap<Integer, Long> perfMatricsInfoMap, HashMap<Integer, PerfCounterInfo> hashMap)
	{
		if (debugLevel > 0)cmonLog.debugLog(className, "setPerfMetricsInMap", "", "", "Method Started");

		try 
		{
			// the series do not follow the order of the counter infos, so each info is keyed by its counter id
			for (PerfCounterInfo info : counterInfoObj)
				hashMap.put(info.getKey(), info);
			for (int i = 0; i < pValues.length; ++i) 
			{
				// Relies on the "normal" format set in createPerfQuerySpec.
				PerfEntityMetric pem = (PerfEntityMetric) pValues[i];
				PerfMetricSeries[] vals = pem.getValue();
				if (debugLevel > 2) cmonLog.debugLog(className, "setPerfMetricsInMap", "", "", "Total Counter's Length is: " + vals.length);
				for (int j = 0; j < vals.length; ++j) 
				{
					if (debugLevel > 3) cmonLog.debugLog(className, "setPerfMetricsInMap", "", "", "Counter Id which are exist: " + vals[j].getId().getCounterId());
					// Series that are not integer series are skipped, so those counters get no
					// value and drop out in setPerfNameValue.
					if(vals[j] instanceof PerfMetricIntSeries)
					{
						if(debugLevel>3)cmonLog.debugLog(className, "setPerfMetricsInMap", "", "", "Perf Counter Matrics is a instance of PerfMetricIntSeries.");
						PerfMetricIntSeries val = (PerfMetricIntSeries) vals[j];
						long[] longArr = val.getValue();
						
						//only aggregate ("") or host-level instances are kept; the last sample wins
						if(val.getId().getInstance().equals("") || val.getId().getInstance().startsWith("host")){
						// An empty value array leaves 0 as the stored value; when several
						// qualifying instances share a counter id, the series that comes later
						// overwrites the earlier one.
						long lPerfValue = 0;
						for(int k=0;k<longArr.length;k++){
							lPerfValue = longArr[k];
							if (debugLevel > 3) cmonLog.debugLog(className, "setPerfMetricsInMap", "", "", "Counter Values which are exist: " + lPerfValue);
						}
						perfMatricsInfoMap.put(vals[j].getId().getCounterId(), lPerfValue);
					}
				}
				
			}
		}
		}	
		catch (Exception e) 
		{
			cmonLog.stackTraceLog(className, "setPerfMetricsInMap", "", "", "Exception in setPerfMetricsInMap ", e );
			return false;
		}
		return true;
	}
	
	/**
	 * Logs out only when a connection object exists; errors are logged and not thrown, and
	 * serviceInstance is not reset afterwards.
	 */
	public void closeConnection()
	{
		cmonLog.debugLog(className, "", "", "closeConnection","Method started" );
		try
		{
			if (serviceInstance != null && serviceInstance.getServerConnection() != null)
				serviceInstance.getServerConnection().logout();
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exception in closing connection" , e);
		}
	}
}
