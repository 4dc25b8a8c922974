package com.dorrerio.monitoring.VMESXI;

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

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

public class VMWareESXiPerformanceProvider extends cm_vmesxi_stats
{
	private static String className = "VMWareESXiPerformanceProvider";
	private PerformanceManager perfMgr = null;
	private String url = "";
	private String userName = "";
	private String password = "";
	private CmonLog cmonLog = null;
	private int debugLevel = 0;
	private ServiceInstance serviceInstance = null;
	private HashMap<String, HashMap<String, Double>> vectorPerfDataMap = null;
	private ArrayList<ManagedEntity> managedEntities = null;
	private String statsType;
	private cm_vmesxi_stats cm_vmesxi_stats = null;

	/**
	 * Constructor to initialize the Configuration
	 */
	public VMWareESXiPerformanceProvider(String userName, String password, String url, CmonLog TandCmonLog,
	    int debugLevel, String statsType, cm_vmesxi_stats cm_vmesxi_stats1)
	{
		this.userName = userName;
		this.password = password;
		this.url = url;
		this.cmonLog = TandCmonLog;
		this.debugLevel = debugLevel;
		this.statsType = statsType;
		this.cm_vmesxi_stats = cm_vmesxi_stats1;
		cmonLog.debugLog(className, "VMWareESXiPerformanceProvider", "", "",
		    "Constructor Called with Parameters, userName :" + userName + ", password :****" + ", url :" + url
		        + ", debugLevel :" + debugLevel);
	}

	/**
	 * Connect to Esx Server.
	 * 
	 * @return boolean true if connected else false.
	 * */
	public boolean connectToEsx()
	{
		if (debugLevel > 1)
			cmonLog.debugLog(className, "connectToEsx", "", "", "Method Started with Connection Parameters = userName : "
			    + userName + " ,password : ****" + " ,url : " + url);

		byte retryCount = 1;
		long startTime = -1;
		while (true)
		{
			try
			{
				startTime = System.currentTimeMillis();

				if (cm_vmesxi_stats.isTestOver())
					return false;
				serviceInstance = new ServiceInstance(new URL(url), userName, password, true);
				perfMgr = serviceInstance.getPerformanceManager();
				if (serviceInstance != null)
				{
					cm_vmesxi_stats.setCurrRetry(0);
					return true;
				}
			}
			catch (Exception e)
			{
				// Close connection if opened
				String errorMessage = "Error in making connection with VMESXI server due to " + e;
				closeConnection();

				// We must increment count
        if (!cm_vmesxi_stats.checkAndUpdateRetryCount(errorMessage, retryCount, startTime,
            cm_vmesxi_stats.interval))
          return false;
      
			}
		}

	}

	/***
	 * This method is used to get information of all managed location
	 * 
	 * @returns true is case of success else return false..
	 */
	public boolean getHostManagedEntities() throws Exception
	{
		try
		{
			if (debugLevel > 1)
				cmonLog.debugLog(className, "getHostManagedEntities", "", "", "method started.");
			if (managedEntities == null)
				managedEntities = new ArrayList<ManagedEntity>();
			else
				managedEntities.clear();

			managedEntities.addAll(Arrays
			    .asList(new InventoryNavigator(serviceInstance.getRootFolder()).searchManagedEntities("HostSystem")));

			if (managedEntities.size() > 0)
			{
				return true;
			}
			else
			{
				Utils.logErrorMsg(className, outToClient, "ERR_E300",
				    "Unable to get any VMWare Machine. So closing monitor.", executor, cmonLog);
				return false;
			}
		}
		catch (Exception e)
		{
			cmonLog
			    .stackTraceLog(className, "getHostManagedEntities", "", "", "Unable to get Host System Names , Exception -", e);
			throw e;
		}
	}

	/***
	 * This method is used to get information of all virtual machine or specific machine.
	 * @param virtualMachineName  ,name of virtual machine
	 * @returns true is case of success else return false..
	 */
	public boolean getVMManagedEntities(String virtualMachineName) throws Exception
	{
		try
		{
			if (debugLevel > 1)
				cmonLog.debugLog(className, "getVMManagedEntities", "", "", "method started with parameters VM :"
				    + virtualMachineName);

			if (managedEntities == null)
				managedEntities = new ArrayList<ManagedEntity>();
			else
				managedEntities.clear();

			if (virtualMachineName.equalsIgnoreCase("all"))
				managedEntities.addAll(Arrays.asList(new InventoryNavigator(serviceInstance.getRootFolder())
				    .searchManagedEntities("VirtualMachine")));
			else
			{
				ManagedEntity me;
				for (String vm : virtualMachineName.split(","))
				{
					me = new InventoryNavigator(serviceInstance.getRootFolder()).searchManagedEntity("VirtualMachine", vm);

					if (me != null)
					{
						if (debugLevel > 3)
							cmonLog.debugLog(className, "getVMManagedEntities", "", "", "Virtual Machine " + vm + " exist.");
						managedEntities.add(me);
					}
					else
					{
						cmonLog.errorLog(className, "getVMManagedEntities", "", "", "unable to get Virtual Machine-- " + vm);
					}
				}
			}

			if (managedEntities.size() > 0)
			{
				return true;
			}
			else
			{
				Utils.logErrorMsg(className, outToClient, "ERR_E300",
				    "Unable to get any VMWare Machine. So closing monitor.", executor, cmonLog);
				return false;
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getVMManagedEntities", "", "", "unable to get Virtual Machine  ,Exception -", e);
			throw e;
		}
	}

	/***
	 * This method create a perf query specification based on pmis,sampleCount and intervalId  
	 * @param ManagedEntity obj
	 *            ,Array of PerfMetricsId,sampleCount,interval
	 * @returns PerfQuerySpec which specifies collection of performance data.
	 */
	public PerfQuerySpec createPerfQuerySpec(ManagedEntity mes, PerfMetricId[] pmis, int sampleCount, int intervalId)
	{
		if (debugLevel > 0)
		{
			cmonLog.debugLog(className, "createPerfQuerySpec", "", "", "method called with parameters -- Managed Entity obj "
			    + mes + " ,perfmetricIds " + pmis + " ,No. Of sample " + sampleCount + " ,Interval " + intervalId);
		}
		PerfQuerySpec qSpec = new PerfQuerySpec();
		qSpec.setEntity(mes.getMOR());
		qSpec.setMaxSample(new Integer(sampleCount));
		qSpec.setMetricId(pmis);
		qSpec.setFormat("normal");
		qSpec.setIntervalId(new Integer(intervalId));
		return qSpec;
	}

	/***
	 * Sets PerfCounter name and value pairs in HashMap
	 * @param HashMap
	 *            entityMetrics which specifies collection of performance counter Id and counter value, HashMap(Key,Value)
	 *            Where Key as counter Id and Value as counter value. 
	 * @param PerfCounterInfo array
	 * @returns HashMap which contains Counter name and counter value pairs.
	 */
	private HashMap<String, Double> setPerfNameValue(HashMap<Integer, Long> entityMetrics,
	    HashMap<Integer, PerfCounterInfo> perfCountersList)
	{
		HashMap<String, Double> nameValues = new HashMap<String, Double>();
		if (debugLevel > 2)
			cmonLog.debugLog(className, "setPerfNameValue", "", "", "method started.");
		if (entityMetrics == null || perfCountersList == null)
			return nameValues;

		for (Iterator<Integer> e = perfCountersList.keySet().iterator(); e.hasNext();)
		{

			int counterId = (Integer) e.next().intValue();
			if (entityMetrics.containsKey(counterId))
			{
				if (debugLevel > 3)
					cmonLog.debugLog(className, "setPerfNameValue", "", "", "Counter Name is: "
					    + perfCountersList.get(new Integer(counterId)) + " Counter Value is: "
					    + entityMetrics.get(new Integer(counterId)));
				PerfCounterInfo perf = perfCountersList.get(new Integer(counterId));
				String counterName = perf.getGroupInfo().getKey() + "." + perf.getNameInfo().getKey() + "."
				    + perf.getRollupType();
				double counterVal = entityMetrics.get(new Integer(counterId));

				if ("Percentage".equals(perf.getUnitInfo().getSummary()))
					counterVal /= 100.0;

				nameValues.put(counterName, counterVal);
			}
		}
		return nameValues;
	}

	/***
	 * This method is used to get hostname with its performance metrics.
	 * @param int interval
	 *            which specifies the performance sample collection
	 * @return HashMap which contains performance metrics summary as value and key hostname .
	 * @throws Exception
	 *             raised by other methods.
	 */
	public HashMap<String, HashMap<String, Double>>  getHostMetrics(int interval) throws Exception
	{
		if (debugLevel > 0)
			cmonLog.debugLog(className, "getHostMetrics", "", "", "Method Started with intervelId :" + interval);

		if (!getHostManagedEntities())
		{
			closeConnection();
			closeMonitor();
			return null;
		}

		fetchCounterMetrics(managedEntities);
		return vectorPerfDataMap;
	}

	/***
	 * This method is used to get vm name with its performance metrics.
	 * @param String virtualMachineNames list which contains virtual machine name separated by ','
	 * @param int interval
	 *            which specifies the performance sample collection
	 * @return HashMap which contains performance metrics summary as value and key machine name .
	 * @throws Exception
	 *             raised by other methods.
	 */
	public HashMap<String, HashMap<String, Double>>  getVMMetrics(String virtualMachineName, int interval) throws Exception
	{
		if (debugLevel > 1)
			cmonLog.debugLog(className, "getVMMetrics", "", "", "Method Started with parameters : VMName:"
			    + virtualMachineName + ", intervalId:" + interval);
		if (!getVMManagedEntities(virtualMachineName))
		{
			closeConnection();
			closeMonitor();
			return null;
		}

		if (!statsType.equalsIgnoreCase("datastore"))
		{
			fetchCounterMetrics(managedEntities);
			return vectorPerfDataMap;
		}
		else
		{
			fetchDataStoreMetrics(managedEntities);
			return vectorPerfDataMap;
		}

	}

	private int[] getCounterIds(PerfMetricId[] pmis) throws Exception
	{
		if (debugLevel > 0)
			cmonLog.debugLog(className, "getCounterIds", "", "", "Method started with parameters pmis :" + pmis);
		try
		{
			int[] counterIds = new int[pmis.length];
			if (debugLevel > 0)
				cmonLog.debugLog(className, "getCounterIds", "", "", "Counter Id length are: " + counterIds.length);

			for (int j = 0; j < counterIds.length; j++)
			{
				counterIds[j] = pmis[j].getCounterId();
			}
			return counterIds;
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getCounterIds", "", "", "Exception getting counter metrics: ", e);
			throw e;
		}
	}

	/***
	 * This method is used to get data store metrics of the given virtual machines.
	 * @param ArrayList managedEntities list which contains problem domain
	 *            objects satisfies Managedntity interface from which we can fetch various data
	 *            related to ESXi.
	 * @throws Exception
	 *             raised by other methods.
	 */
	private void fetchDataStoreMetrics(ArrayList<ManagedEntity> managedEntities) throws Exception
	{
		try
		{
			if (debugLevel > 1)
				cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "method started with parameters entities :"
				    + managedEntities);
			Iterator<ManagedEntity> iterator = managedEntities.iterator();
			if (vectorPerfDataMap == null)
				vectorPerfDataMap = new HashMap<String, HashMap<String, Double>>();
			else
				vectorPerfDataMap.clear();
			while (iterator.hasNext())
			{
				HashMap<String, Double> vmDataStoreStats;
				ManagedEntity mes = iterator.next();
				VirtualMachine virtualMachine = (VirtualMachine) mes;
				String vectorName = mes.getName();
				if (debugLevel > 2)
					cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "Vector Name is going to set is: "
					    + vectorName);

				try
				{
					for (Datastore datastore : virtualMachine.getDatastores())
					{
						vmDataStoreStats = new HashMap<String, Double>();
						vmDataStoreStats.put("capacity", Double.parseDouble(datastore.getSummary().getCapacity() + ""));
						vmDataStoreStats.put("freespace", Double.parseDouble(datastore.getSummary().getFreeSpace() + ""));
						vmDataStoreStats.put("utilization", Double.parseDouble((datastore.getSummary().getCapacity() - datastore.getSummary().getFreeSpace()) + ""));

						vectorPerfDataMap.put(vectorName + ">" + datastore.getName(), vmDataStoreStats);
					}
				}
				catch (Exception e)
				{
					cmonLog.errorLog(className, "fetchCounterMetrics", "", "", "Unable to fetch datastore metrics for VM = "
					    + vectorName + " .Exception " + e);
					Utils.logErrorMsg(className, outToClient, "ERR_E219", "Unable to fetch datastore metrics for VM = "
					    + vectorName, executor, cmonLog);
				}
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, "fetchCounterMetrics", "", "", "Exception in getting DataStore metrics -" + e);
			throw e;
		}

	}

	/***
	 * This method is used to get performance data of host or virtual machine depends on given ManagedEntity list.
	 * @param ArrayList managedEntities list which contains problem domain
	 *            objects satisfies Managedntity interface from which we can fetch various data
	 *            related to ESXi.
	 * @throws Exception
	 *             raised by other methods.
	 */
	private void fetchCounterMetrics(ArrayList<ManagedEntity> managedEntities) throws Exception
	{
		try
		{
			if (debugLevel > 1)
				cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "method started with parameters entities :"
				    + managedEntities);
			Iterator<ManagedEntity> iterator = managedEntities.iterator();
			if (vectorPerfDataMap == null)
				vectorPerfDataMap = new HashMap<String, HashMap<String, Double>>();
			else
				vectorPerfDataMap.clear();

			while (iterator.hasNext())
			{
				HashMap<String, Double> entityMetrics = new HashMap<String, Double>();
				ManagedEntity mes = iterator.next();

				String vectorName = mes.getName();
				if (debugLevel > 2)
					cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "Vector Name is going to set is: "
					    + vectorName);

				int intervalId = perfMgr.queryPerfProviderSummary(mes).getRefreshRate();

				try
				{
					PerfMetricId[] pmis = perfMgr.queryAvailablePerfMetric(mes, null, null, intervalId);

					if (pmis == null)
					{
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "May be " + vectorName
							    + " is down.");
						continue;
					}

					int[] counterId = getCounterIds(pmis);
					PerfCounterInfo[] pcInfo = perfMgr.queryPerfCounter(counterId);
					if (debugLevel > 2)
						cmonLog.debugLog(className, "fetchCounterMetrics", "", "",
						    "Counter Info object created using counter Id");

					PerfQuerySpec qSpec = createPerfQuerySpec(mes, pmis, 1, intervalId);
					if (debugLevel > 2)
						cmonLog.debugLog(className, "fetchCounterMetrics", "", "",
						    "Perf query specification object created.as given PerfQuerySpec");
					PerfEntityMetricBase[] pValues = perfMgr.queryPerf(new PerfQuerySpec[] { qSpec });
					if (pValues == null)
					{
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "fetchCounterMetrics", "", "", "May be " + vectorName
							    + " has gone down.");
						continue;
					}
					setPerfMetricsInMap(pValues, pcInfo, entityMetrics);
				}
				catch (Exception e)
				{
					cmonLog.errorLog(className, "fetchCounterMetrics", "", "",
					    "Exception is coming when getting stats of " + vectorName + " due to " + e.getMessage());
					Utils.logErrorMsg(className, outToClient, "ERR_E219", "Unable to fetch metrics for VM = " + vectorName,
					    executor, cmonLog);

				}
				if (entityMetrics.size() > 0)
					vectorPerfDataMap.put(vectorName, entityMetrics);
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, "fetchCounterMetrics", "", "", "Exception in getting VM metrics -" + e);
			throw e;
		}

	}

	/***
	 * This method is used to get performance data counter name and their value.
	 * @param PerfEntityMetricBase   list which instance of <code>PerfEntityMetric</code>or <code>PerfEntityMetricCSV</code> based on the format field in the <code>PerfQuerySpec</code>.
	 * @param PerfCounterInfo list which contains information related to counter ids.
	 * @param   HashMap entityMetrics which specifies collection of performance counter Id and counter value.
	 */
	private void setPerfMetricsInMap(PerfEntityMetricBase[] pValues, PerfCounterInfo[] pcInfo,
	    HashMap<String, Double> entityMetrics)
	{
		if (debugLevel > 1)
			cmonLog.debugLog(className, "setPerfMetricsInMap", "", "", "Method Started");
		try
		{
			for (int i = 0; i < pValues.length; ++i)
			{
				PerfEntityMetric pem = (PerfEntityMetric) pValues[i];
				PerfMetricSeries[] vals = pem.getValue();
				if (debugLevel > 2)
					cmonLog.debugLog(className, "setPerfMetricsInMap", "", "", "Total Counter's Length is: " + vals.length);
				for (int j = 0; j < vals.length; ++j)
				{
					PerfCounterInfo info = findCounterInfo(pcInfo, vals[j].getId().getCounterId());
					if (info == null)
						continue;
					String counterName = info.getGroupInfo().getKey() + "." + info.getNameInfo().getKey() + "."
					    + info.getRollupType();
					if (debugLevel > 3)
						cmonLog.debugLog(className, "setPerfMetricsInMap", "", "",
						    "Counter Name which are exist: " + counterName);
					if (vals[j] instanceof PerfMetricIntSeries)
					{
						if (debugLevel > 3)
							cmonLog.debugLog(className, "setPerfMetricsInMap", "", "",
							    "Perf Counter Matrics is a instance of PerfMetricIntSeries.");
						PerfMetricIntSeries val = (PerfMetricIntSeries) vals[j];
						// Getting host level data only
						if (val.getId().getInstance().equals("") || val.getId().getInstance().startsWith("host"))
						{
							long[] longs = val.getValue();
							double counterVal = 0;
							for (int k = 0; k < longs.length; k++)
							{
								counterVal += (double) longs[k];
								if (debugLevel > 3)
									cmonLog.debugLog(className, "setPerfMetricsInMap", "", "",
									    "Counter Values which are exist: " + counterVal);
							}

							if ("Percentage".equals(info.getUnitInfo().getSummary()))
								counterVal /= 100.0;

							entityMetrics.put(counterName, counterVal);

						}
					}
				}
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, "setPerfMetricsInMap", "", "", "Exception in setPerfMetricsInMap " + e);
		}
	}

	/**
	 * To close connection if it is opened. 
	 * @return nothing.
	 */
	public void closeConnection()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "", "", "closeConnection", "Method started");

		try
		{
			// If connection is not null, we will close
			// If service instance is not null and server connection is not null
			if (serviceInstance != null && serviceInstance.getServerConnection() != null)
			{
				serviceInstance.getServerConnection().logout();
			}
			serviceInstance = null;
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, "closeConnection", "", "", "Exception in closing connection " + e);
		}
	}
	/**
	 * To check the service instance of the server connection for null.
	 * @return false if the server connection has no service instance, else true.
	 */
	public boolean isServerConnected()
	{
		if (serviceInstance == null || serviceInstance.getServerConnection() == null
		    || serviceInstance.getServerConnection().getServiceInstance() == null)
			return false;
		else
			return true;
	}

	private PerfCounterInfo findCounterInfo(PerfCounterInfo[] pcInfo, int counterId)
	{
		for (PerfCounterInfo info : pcInfo)
		{
			if (info != null && info.getKey() == counterId)
				return info;
		}
		return null;
	}
}
