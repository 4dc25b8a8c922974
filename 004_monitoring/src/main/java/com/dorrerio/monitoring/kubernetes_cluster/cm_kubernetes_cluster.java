package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.dorrerio.monitoring.k8sagent.config.KubernetesClusterConfig;
import com.dorrerio.monitoring.k8sagent.integration.AgentError;
import com.dorrerio.monitoring.k8sagent.integration.K8sAgentIntegrationManager;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricValue;
import com.dorrerio.monitoring.k8sagent.monitor.MonitorType;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.kubernetes_cluster.handler.ClusterHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.ContainerStateHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.CpuMemHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.DaemonSetHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.DeploymentReplicasHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.FileSystemHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.MemoryHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.NetworkHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.NodeUsageHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.PodsPerNamespaceHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.PodsPerNodeHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.ReplicaSetHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.ReplicationControllerHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.RollingDeploymentHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.ServiceStatsHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.ServiceStatusHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.StatTypeHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.VolumeClaimHandler;
import com.dorrerio.monitoring.kubernetes_cluster.handler.VolumeHandler;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import monitor.common.CmonLog;

/**
 * Kubernetes Cluster Monitor to get CPU and Memory of Cluster, Pod, Containers where our kube service is installed
 */
public class cm_kubernetes_cluster extends cm_generic_rest_monitor_extended 
{
	private final String className = "cm_kubernetes_cluster";
	
	/**
	 * Maps a controller name to the modification time of its cluster file at the last load. It is
	 * shared by all instances, so each file is parsed only after it changes.
	 */
	static final ConcurrentHashMap<String,Long> globalKubeClusterFileModifiedTime = new ConcurrentHashMap<String,Long>();
	
	/** The Static Hash map, Key is controller name and value is set of Kube Cluster Accounts. 
	 *  The Configuration file is stored in this hash map according to controller.
	 */
	static final ConcurrentHashMap<String,HashSet<KubeClusterAccount>> controllerVsKubeClusterAcc=new ConcurrentHashMap<String,HashSet<KubeClusterAccount>>();
	
	/** This is for synchronizing the Cluster file read and update */
	private static final Object CLUSTER_FILE_LOCK = new Object();
	
	/* List Of Kube Cluster Accounts Based on Cluster Name 
	 * */
	private Set<KubeClusterAccount> kubeClusterAccountSet = new HashSet<KubeClusterAccount>();

	
	/**
	 * Per vector, the number of consecutive samples it has been missing. It is reset to 0 when the
	 * vector is seen again or deleted.
	 */
	private HashMap<String, Integer> occuranceCountVecMap = new HashMap<>();
	
	private long delayTime = 0L;
	private String baseURL;
	public String statType; // Stats Type for which stats need to get
	
	boolean isCustomCode = false;
	boolean newK8sAgentIntegration = false;   // Flag for new K8s Agent integration
	private boolean monitorsRegistered = false;   // Registration flag for new integration mode
	// Vector cache for new integration data conversion (created once, reused forever)
	private final Map<String, String> vectorCache = new HashMap<>();
	private StatTypeHandler handler;
	
	private String topoName = "/mprof/";   // By default topo name
	
	// Name of the Cluster which this monitor will monitor, by default will monitor all cluster
	private String clusterName;
	
	// Executor Service
	private ExecutorService executorServiceObj;
	private String region = "default_region" ;
	private String zone = "default_zone" ;
	
	private String nameSpace; // Name of the NameSpace in which all running services will be monitored
	
	/**
	 * True only when the executor's agent helper gives a cluster name. The account then comes from
	 * the agent, not from the cluster file.
	 */
	private boolean isAgent =false;
	/** K8sAgent singleton integration */
	private static volatile boolean k8sAgentInitialized = false;
	/** Cluster to monitor registrations */
	private final Map<String, Set<MonitorType>> clusterMonitorRegistry = new ConcurrentHashMap<>();
	/**
	 * Guards the static k8sAgentInitialized flag, so the shared agent is initialized by one
	 * instance at a time.
	 */
	private static final Object agentInitLock = new Object();
	/**
	 * Constructor when its call from cavmain i.e server agent called
	 * @param server
	 */
	public cm_kubernetes_cluster(Server server) 
	{
		debugLogfileName = "cm_kubernetes_cluster_debug";
		errorLogfileName = "cm_kubernetes_cluster_error";
		
		this.server = server; 
		this.newMonParam = server.monParameters;
		
		configureLogsAndParam(server.monParameters);
		outToClient = server.outTOClient;
		monitorConfigRequest = server.monParameters.getMonConfig();  // All the parameters to start the monitor
		// From here on the start request is held only in monitorConfigRequest, which runOnce
		// clears after validation.
		server.monParameters.clearMonConfig();  // Clearing the monitor start request from generator
		controllerPath = server.monParameters.getControllerWDir();
		// The controller name is the last path segment, e.g. "/work/ctrl1" gives "ctrl1". It is
		// the key into the shared static maps.
		controllerName = controllerPath.substring(controllerPath.lastIndexOf('/')+1, controllerPath.length()); 
		// Becomes "/mprof/" plus the topology name. parseOption uses it to build the path to the
		// cluster configuration file.
		topoName = topoName + server.monParameters.getTopoName();
		clusterName = server.monParameters.getClusterName();
		
		setLogger(cmonLog);
	}
	
	/**
	 * Constructor when it is called with Start Monitor Request
	 */
	public cm_kubernetes_cluster(MonitorExecutor executor) 
	{
		debugLogfileName = "cm_kubernetes_cluster_debug";
		errorLogfileName = "cm_kubernetes_cluster_error";
		
		this.executor = executor;
		this.newMonParam = executor.getMonParameters(); 
		
		configureLogsAndParam(executor.getMonParameters());
		monitorConfigRequest = executor.getMonParameters().getMonConfig();  // All the parameters to start the monitor
		executor.getMonParameters().clearMonConfig();  // Clearing the monitor start request from generator
		controllerPath = executor.getMonParameters().getControllerWDir();
		controllerName = controllerPath.substring(controllerPath.lastIndexOf('/')+1, controllerPath.length());
		topoName = topoName + executor.getMonParameters().getTopoName();
		clusterName = executor.getMonParameters().getClusterName();
		if(executor.getServerAgentHelper().getClusterName()!=null) {
			isAgent=true;
			setkubeClusterAccountWithDefVal();
		}
		
		setLogger(cmonLog);
	}
	
	/**
	 * Constructor when its call from Main i.e standalone mode
	 */
	public cm_kubernetes_cluster() 
	{
		debugLogfileName = "cm_kubernetes_cluster_debug";
		errorLogfileName = "cm_kubernetes_cluster_error";
		
		configureLogsAndParam(null);
		// "StandAlone" is the key into the shared maps for standalone runs.
		controllerName = "StandAlone"; 
		
		setLogger(cmonLog);
	}
	
	
	public String getNameSpace() 
	{
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) 
	{
		this.nameSpace = nameSpace;
	}
	
	public String getRegion() 
	{
		return region;
	}

	public void setRegion(String region) 
	{
		this.region = region;
	}
	
	public String getZone() 
	{
		return zone;
	}

	public void setZone(String zone) 
	{
		this.zone = zone;
	}
	
	/**
	 * Builds the only account used in agent mode from the agent's host and port.
	 * checkAndUpdateToken obtains its token before the first collection.
	 */
	private void setkubeClusterAccountWithDefVal() {
		KubeClusterAccount kubeClusterAccount=new KubeClusterAccount();
		kubeClusterAccount.setClusterName(executor.getServerAgentHelper().getClusterName());
		kubeClusterAccount.setNodeIP(executor.getServerAgentHelper().getKubeHost());
		kubeClusterAccount.setPort(executor.getServerAgentHelper().getKubePort()); 
		kubeClusterAccount.setInGenericRestConfiguration(cmonLog);
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, "setkubeClusterAccountWithDefVal", "", "", "Setting default kube cluster account values from agent. "+kubeClusterAccount);
		kubeClusterAccountSet.add(kubeClusterAccount);
	}

	public String getBaseURL() 
	{
		return baseURL;
	}

	@Override
	public void startMonitor() 
	{
		try
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
			{	cmonLog.debugLog(className, "startMonitor", "", "", "Method called"); }
			
			// Checking the command line arguments are valid or not
			if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.getCmdArgs())) != true) 
			{	
				return;
			}
			
			runOnce();  // Running the monitor once to collect the data
		} 
		catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
		}
	}
	
	
	/**
	 * This method collect all the CPU, Memory Metrices of cluster, pods, nodes, containers etc
	 */
	@Override
	public void runOnce() 
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
		{	cmonLog.debugLog(className, "runOnce", "", "", "Method called."); }

		long currentTimeMillis;
		try 
		{
			// Configuration validation applies only to the generic REST path. The custom-code and
			// agent paths do not read the JSON configuration.
			if(!isCustomCode && !newK8sAgentIntegration) {
				try
				{
					//Check configuration file for variable defination
					if (cmonLog.debugLevel >= CmonLog.INFO)
					{	cmonLog.debugLog(className, "runOnce", "", "", "Going to validate configuration file."); }
					validateConfiguration(monitorConfigRequest);
					
					if (cmonLog.debugLevel >= CmonLog.INFO)
					{	cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object."); }
					getJsonConfigObject();
					
					if (cmonLog.debugLevel >= CmonLog.INFO)
					{	cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json."); }
					setTotalGraphCount();
				} 
				catch (Exception e) 
				{
					Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
					closeMonitor((byte) 0); // Calling this to exit from the monitor
					return;
				}
				finally
				{ monitorConfigRequest = null; }
			}
	  
	      //Run infinitely until we don't get test over command
	      while (!isTestOver()) 
	      {
	        currentTimeMillis = System.currentTimeMillis(); // Record the current time since we are going to get data from netstorm each iteration and do not want to consume much time
	       
	        // Clearing all the hash map of previous data
	        vecDataMap.clear();
	        dataMap.clear();
	        getReplaceParamValuesMap().clear();
	       
	        // In agent mode the single account built in the constructor is used for every sample.
	        // Otherwise the account list is refreshed each sample, which is cheap because the file
	        // is parsed only after it changes.
	        if(!isAgent){
	        	// This method read the Kube Cluster.
	        	if (!getAndSetKubernetesClusterAcc() || kubeClusterAccountSet.size() == 0) 
	        	{
	        		cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting kubernetes Cluster list. Going to send delete vector.");
	        		if(getAndSendDeleteVector())	// Send the delete vector to netstorm
	        		{ if (cmonLog.debugLevel >= CmonLog.INFO){cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");} }
	        		sleepForInterval(currentTimeMillis, interval);	// Sleep the monitor to get next data sample after interval time
	        		continue;
	        	}
	        }

	        // Logging the time taken to read at once
	        if (cmonLog.debugLevel >= CmonLog.INFO)
	        { cmonLog.debugLog(className, "runOnce", "", "", "Time taken in to read kubernetes cluster file = "+(System.currentTimeMillis() - currentTimeMillis)+"ms."); }	        		
	        
	        // Check and update the token of each Kube Cluster account
	        if(!checkAndUpdateToken())
	        {
	        	cmonLog.errorLog(className, "runOnce", "", "", "Error occur in fetching token. Going to send delete vector.");
				if (getAndSendDeleteVector()) { // Send the delete vector to
					// netstorm
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "runOnce", "", "",
								"Delete vector data sent successfully.");
					}
				}
	        	sleepForInterval(currentTimeMillis, interval);	// Sleep the monitor to get next data sample after interval time
	        	continue;
	        }	        	         
	        	       	        	        
	        if(isCustomCode){
		        // Use for getting data from all the report in single go, it runs in parallel and get data from kubeReportAdapter
	        	usingCustomCode();
	        }else if (newK8sAgentIntegration) {
	        	usingNewAgentIntegration();
	        } else {
	        	usingGenericInterface();
	        }
	        
	        // Call to sleep the monitor for some time
	        sleepForInterval(currentTimeMillis, interval);
	      }
	    }
		catch(Exception ex) 
		{
			Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "runOnce", "", "","Exception - ", ex);
			closeMonitor();
		}
	    finally 
	    {
	      // On exit this instance's monitor type is unregistered for every cluster it watched. A
	      // cluster's registry entry is dropped once it has no types left.
	      if (newK8sAgentIntegration) {
	      	 MonitorType monitortype = resolveMonitorType(statType);
	              if (monitortype != null) {
	                  for (KubeClusterAccount account : kubeClusterAccountSet) {
	                      K8sAgentIntegrationManager.unregisterMonitor(
	                          account.getClusterName(), monitortype);
	                      Set<MonitorType> set = clusterMonitorRegistry.get(account.getClusterName());
	                      if (set != null) {
	                          set.remove(monitortype);
	                          if (set.isEmpty()) {
	                              clusterMonitorRegistry.remove(account.getClusterName());
	                          }
	                      }
	                  }
	              }		          
	          // The static flag is cleared only when the manager reports it is no longer
	          // initialized. Instances still running keep the shared agent, and a later instance
	          // will initialize it again.
	          if (!K8sAgentIntegrationManager.isInitialized()) {
	          	synchronized (agentInitLock) {
	              k8sAgentInitialized = false;
		          }
	          }
	      
	      }
	    }
	}
	
	
	private void usingCustomCode() throws Exception
	{
		try
		{
			HashMap<String, Boolean> successVector = new HashMap();
			List<Callable<HashMap<String, String>>> list = new ArrayList();
			// itearate over all cluster accounts
			Iterator<KubeClusterAccount> itr = kubeClusterAccountSet.iterator();
			while (itr.hasNext())
			{
				KubeClusterAccount kubeClusterAccount = itr.next();
		        configuration=kubeClusterAccount.getConfiguration();
		        KubernetesDataGenerator kubernetesDataGenerator = KubernetesFactory.getGenericFactory().getDataGenerator(statType);
		        kubernetesDataGenerator.initialize(cmonLog, cmonUtils, this, outToClient, executor, kubeClusterAccount);
		        list.add(kubernetesDataGenerator);
			}
			// Uses one thread per account, capped at 10. An empty account set would give 0
			// threads, which Executors rejects. runOnce skips the sample before this point when
			// the set read from the file is empty.
			executorServiceObj = Executors.newFixedThreadPool(Math.min(10, list.size()), new NamedThreadFactory("cm_kubernetes_cluster_" + statType));
			
			// invokeAll blocks until every generator finishes, so every future is already done
			// when the loop below reads it. A new pool is built each sample and shut down in the
			// finally block.
			List< Future<HashMap<String, String>>> futureList = executorServiceObj.invokeAll(list);
			for (int i = 0; i < futureList.size(); i++)
			{ 
				HashMap<String, String> result = null;
				 try
				 {
					 Future<HashMap<String, String>> future = (Future)futureList.get(i);
			          if ((future.isDone()) && (future.get() != null))
			          {
			            result = (HashMap<String, String>)future.get();
			            /*devide vector into two possible cases
			             * Case 1: If vector already exists then add new values into corresponding Group ID
			             * Case 2 : Else generate new vector and add into vecSeqIdMap along with new Group ID
			             * */
			            for(String tempVector : result.keySet())
			            {
			            	// Only the presence of a key is checked; the Boolean value is never
			            	// read.
			            	if(successVector.get(tempVector)==null)
			            	{
			            		successVector.put(tempVector, false);
			            	}
			            	// The first time a vector is seen it is sent with its name, e.g.
			            	// "5:Pod1|1.0 2.0". After that only the ID is sent, as "5|1.0 2.0".
			            	// IDs come from vecSeqID and are never reused.
			            	if (this.vecSeqIdMap.get(tempVector) == null)
			            	{
			            		this.vecSeqIdMap.put(tempVector, Integer.valueOf(this.vecSeqID++));
			            		sendData(this.vecSeqIdMap.get(tempVector) + ":" + tempVector + "|" + result.get(tempVector) + "\n");
			            	}
			            	else
			            	{
			            		sendData(this.vecSeqIdMap.get(tempVector) + "|" + result.get(tempVector) + "\n");
			            	}
			            }
			          }
				 }
				 catch (Exception e)
				 {
					 this.cmonLog.stackTraceLog("cm_kubernetes_cluster", "usingCustomCode", "", "", "Exception occured while returning result = ", e);
				 }
				 
			}
			StringBuffer deleteVectorsList = new StringBuffer();
			for (Iterator<Entry<String, Integer>> iterator = this.vecSeqIdMap.entrySet().iterator(); iterator.hasNext();)
			{
		        Entry<String, Integer> entry = (Entry)iterator.next();
		        if (successVector.get(entry.getKey()) == null)
		        {
		          if (this.occuranceCountVecMap.get(entry.getKey()) == null)
		          {
		        	  this.occuranceCountVecMap.put(entry.getKey(), Integer.valueOf(0));
		          }
		          else
		          {
		        	  this.occuranceCountVecMap.put(entry.getKey(), Integer.valueOf(((Integer)this.occuranceCountVecMap.get(entry.getKey())).intValue() + 1));
		          }
		        }
		        else {
		        	this.occuranceCountVecMap.put(entry.getKey(), Integer.valueOf(0));
		        }
			
		        // Deletion rule for vectors missing from this sample: the count goes up once per
		        // consecutive missing sample and is reset to 0 whenever the vector is returned.
		        // With maxVecPersistCount 3, a vector seen in one sample and then missing gets
		        // counts 1, 2, 3, and is deleted on the third missing sample.
		        if ((successVector.get(entry.getKey()) == null) && (((Integer)this.occuranceCountVecMap.get(entry.getKey())).intValue() >= this.maxVecPersistCount))
		        {
		        	if (this.cmonLog.debugLevel >= CmonLog.INFO) {
		        		this.cmonLog.debugLog("cm_kubernetes_cluster", "usingCustomCode", "", "", "key=" + (String)entry.getKey() + ",Not found in current vector max occurance count=" + this.occuranceCountVecMap.get(entry.getKey()) + "So sending delete vector.");
		        	}
		        	deleteVectorsList.append(((Integer)this.vecSeqIdMap.get(entry.getKey())).intValue() + ":" + (String)entry.getKey() + " ");
		        	// Removing through the iterator, not the map, avoids a
		        	// ConcurrentModificationException. Because the sequence ID is dropped, a
		        	// vector that comes back later gets a new ID and is announced again with its
		        	// name.
		        	iterator.remove();
		        	this.occuranceCountVecMap.put(entry.getKey(), Integer.valueOf(0));
		        }
			}
		  
			// The delete message lists "id:name" pairs separated by spaces, e.g.
			// "DELETE_VECTOR|5:Pod1 7:Pod2 ".
			if (!deleteVectorsList.toString().equals(""))
			{
				String deleteVectorStr = "DELETE_VECTOR|" + deleteVectorsList.toString() + "\n";
				if (this.cmonLog.debugLevel >= CmonLog.INFO) {
					this.cmonLog.debugLog("cm_kubernetes_cluster", "usingCustomCode", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorStr);
				}
				sendData(deleteVectorStr);
			}
		}
		catch (Exception e)
		{
			this.cmonLog.stackTraceLog("cm_kubernetes_cluster", "usingCustomCode", "", "", "Exception occured while getting data from service = ", e);
		}
		finally
		{
			if (this.executorServiceObj != null)
			{
				if (this.cmonLog.debugLevel >= CmonLog.INFO){
					this.cmonLog.debugLog("cm_kubernetes_cluster", "usingCustomCode", "", "", "Going to close executor service.");
				}
				this.executorServiceObj.shutdown();
			}
		}
	}
	
	private void usingGenericInterface() throws Exception {
		long currentTimeMillis = System.currentTimeMillis();
        // Go to each cluster of list and get data
        for(KubeClusterAccount kubeClusterAccount: kubeClusterAccountSet)
        {
        	configuration=kubeClusterAccount.getConfiguration(); // Getting configuration object
            
        	// Updating special variables
            otherParamMap.put("${Host}", configuration.getHost());
            otherParamMap.put("${Port}", configuration.getPort()+"");
            otherParamMap.put("${Protocol}", configuration.getProtocol());
            
            // this method gets all values from one kuber account and store it into data map
            KubeEndPoints kubeEndPoints = new KubeEndPoints(kubeClusterAccount.getBaseURL(),kubeClusterAccount, this, cmonLog);
            
            
            FutureTask<HashMap<Integer, List<String[]>>> future = new FutureTask<HashMap<Integer, List<String[]>>>(kubeEndPoints);
            // The task runs on its own thread, but get() blocks at once, so accounts are still
            // fetched one after another.
            new Thread(future).start();
  	        try
  	        {
  	        	HashMap<Integer, List<String[]>> result = future.get();// Containes records of each REST call.
  	        	if (result != null) {
  				    // Merges results keyed by REST call ID. Rows for an ID that already exists are
  				    // appended to its list.
  				    for (int entry : result.keySet()) {
  				    	if (dataMap.get(entry) == null) {
  				    		dataMap.put(entry, result.get(entry));
  				    	} else {
  				    		List<String[]> dataList = dataMap.get(entry);
  				    		dataList.addAll(result.get(entry));
  				    		dataMap.put(entry, dataList);
  				    	}
  				    }
  	        	}
	        }
	        catch(Exception e)
	        {
	          cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception occured while returning result = ", e);
	        }
  	      if(cmonLog.debugLevel >= CmonLog.INFO){
  	        	cmonLog.debugLog(className, "runOnce", "", "", "Time taken to execute all cluster Data accounts = "+(System.currentTimeMillis() - currentTimeMillis)+"ms.");
  	        }
  	        
  	        /**These are create Data as per requirement Map so that we can process each data map and send data to NS
  		      * until and unless this data map creation and sending data to NS complete we will not empty the entity data
  		      */
  	        currentTimeMillis = System.currentTimeMillis();
  	      errBuilder.setLength(0);
			// The data map is built and cleared once per account, while vecDataMap keeps growing
			// until sendDataToNS runs after the loop. A failure here sends delete vectors and
			// skips the remaining accounts for this sample.
			if (!createDataMap(errBuilder)) {
				cmonLog.errorLog(className, "runOnce", "", "",
						"Error occured in either creating data map or sending data to NS. Going to send delete vector.");
				if (errBuilder.length() > 0) {
					logEvent("Major", errBuilder.toString());
				}
				if (getAndSendDeleteVector()) // Send the delete vector to
				// netstorm
				{
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "runOnce", "", "",
								"Delete vector data sent successfully.");
					}
				}
				return;
			}

			dataMap.clear(); // Empty the data map
        }
        
        if(!sendDataToNS()) 
        {
      	  cmonLog.errorLog(className, "runOnce", "", "", "Error occured in sending data to NS. ");
      	  if (cmonLog.debugLevel >= CmonLog.INFO) { cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector."); }
      	  if(getAndSendDeleteVector())	// Send the delete vector to netstorm
      	  { if (cmonLog.debugLevel >= CmonLog.INFO){cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");} }	
      	  return; // Returning from here to have another iteration
        }
        
        // Logging the time taked to create data map and send data to NS
        if (cmonLog.debugLevel >= CmonLog.INFO)
        { cmonLog.debugLog(className, "runOnce", "", "", "Time taken in creating data map and sending data to NS = "+(System.currentTimeMillis() - currentTimeMillis)+"ms."); }	
        
	}

	public boolean sendDataToNS()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
		{ cmonLog.debugLog(className, "sendDataToNS", "", "", "Method called."); }		
		
		int i = 0;
		try
		{	
			// SAMPLE_BEGIN and SAMPLE_END frame the sample only when more than one sample is
			// configured. The catch block sends SAMPLE_END so a started frame is always closed.
			if ((this.newMonParam != null) && (this.newMonParam.getNumSamples() > 1))
			{ sendData("SAMPLE_BEGIN\n"); }
			
			// If no stats type is configured then call createAndSendData
			if(statType == null)
			{ return createAndSendData(); }
			
			if (cmonLog.debugLevel >= CmonLog.INFO)
			{ cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to build and send data for stats type = "+statType); }
			
			 // Go to each pods add pod and container specific information to vector map
			for(String key: vecDataMap.keySet())
			{
				// If key is cavvectors then continue, ignore this iteration
				if(key.contains(cm_generic_rest_monitor_extended.CAV_VECTOR)) continue;
				
				StringBuffer vector_value = new StringBuffer();// For assigning new vector created to the vecSeq hash map if does not exist 
				
				// This Nested loop iterates all the atributes and takes it value from graphs object and create value of a vector
				for (i = 1; i <= getGraphCount(); i++) 
				{
					double gVal = Double.NaN;
					for (Graph graph : vecDataMap.get(key)) 
					{
						if (graph.getGraphId() == i) 
						{
							gVal = graph.getGraphValue();
							break;
						}
					}
					vector_value.append(gVal).append(" ");// Appending gVal for the graph IDi
				}
				
				if (vecSeqIdMap.get(key) == null) 
				{
					vecSeqIdMap.put(key, vecSeqID++);
					if (cmonLog.debugLevel >= CmonLog.INFO)
					{cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to send data = " + vecSeqIdMap.get(key) + ":" + key + "|"+ vector_value.toString());}
					
					// The custom tier prefix goes only into the first, named line, as
					// "id:tier>name|values".
					if (customTierServer != null)
					{
						sendData(vecSeqIdMap.get(key) + ":" + customTierServer + ">" + key + "|" + vector_value.append("\n").toString());
					}
					else
					{
						sendData(vecSeqIdMap.get(key) + ":" + key + "|" + vector_value.append("\n").toString());
					}
				}
				else
				{
					if (cmonLog.debugLevel >= CmonLog.INFO)
					{cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to send data = " + vecSeqIdMap.get(key) + "|" + vector_value.toString());}
					
					sendData(vecSeqIdMap.get(key) + "|" + vector_value.append("\n").toString());
				}
			}
			
			if ((this.newMonParam != null) && (this.newMonParam.getNumSamples() > 1)) 
			{ sendData("SAMPLE_END\n"); }
			
			return true;
		} 
		catch (Exception e)
		{
			try
			{
				if ((this.newMonParam != null) && (this.newMonParam.getNumSamples() > 1)) 
				{ sendData("SAMPLE_END\n"); }
			} 
			catch (Exception e1)
			{ cmonLog.stackTraceLog(className, "sendDataToNS", "", "", "Exception occured in SAMPLE_END = ", e); }
			cmonLog.stackTraceLog(className, "sendDataToNS", "", "", "Exception occured = ", e);
		}
		return false;
	}
	
	
	/**
	 * This method check and updates the token for all kube cluster (only if required)
	 * @return true if success, false otherwise
	 */
	private boolean checkAndUpdateToken()
	{
		try
		{
			// Holds the same lock as the file reload, so a token refresh and a reload by another
			// instance never run together. Both work on account objects taken from the shared
			// controller map.
			synchronized (CLUSTER_FILE_LOCK)
			{
				int isFailed = 0; // IS failed
				for(KubeClusterAccount kubeClusterAccount: kubeClusterAccountSet)
				{
					long expTime = kubeClusterAccount.getExpirationTime();
					
					if (cmonLog.debugLevel >= CmonLog.INFO)
				  {cmonLog.debugLogAlways(className, "checkAndUpdateToken", "", "", "Account Info "+kubeClusterAccount+", currTime "+System.currentTimeMillis()+", expTime "+expTime);}
					// This is second time iteration case, so check expiration
					if(kubeClusterAccount.getToken()==null|| (expTime != -1 && System.currentTimeMillis() >= expTime))
					{
						if (cmonLog.debugLevel >= CmonLog.INFO)
					  { cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Going to generate token for the first time."); }
						
						// It is first time, so generate token for the first time
						if(!kubeClusterAccount.createAndSetToken()) isFailed ++;
					}
					else
					{
						if (cmonLog.debugLevel >= CmonLog.INFO)
					    { cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Token not expired yet, so continuing with the same token."); }
					}
				}

				// All account failed
				if(isFailed == kubeClusterAccountSet.size())  return false;
			}
			return true;
		} 
		catch (Exception e) 
		{
			cmonLog.stackTraceLog(className, "checkAndUpdateToken", "", "", "Exception occured while checking and updating token. Exception = ", e);
		}
		
		return false;
	}
	
	/**
	 * This method read the kubernetes Cluster configuration 
	 * each controller has its own kube service account json
	 * @return true on success and false otherwise
	 */
	private boolean getAndSetKubernetesClusterAcc()
	{
		try
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
			{ cmonLog.debugLog(className, "getAndSetKubernetesClusterAcc", "", "", "Method called."); }
			
			File file = new File(controllerPath);
			// If file does not exist return false
			if(!file.exists())
			{
				cmonLog.errorLog(className, "getAndSetKubernetesClusterAcc", "", "", "Kubernetes cluster configuration does not exist.");
				return false;
			}
			
			// If we do not get the last modified time of current file or we get and the time is lesser than the current last modified time then only update the kube account
			if(globalKubeClusterFileModifiedTime.get(controllerName) == null || file.lastModified() > globalKubeClusterFileModifiedTime.get(controllerName))
			{
				synchronized(CLUSTER_FILE_LOCK)
				{
					// Double check lock to ensure some other thread does not take care of it
					if(globalKubeClusterFileModifiedTime.get(controllerName) == null || file.lastModified() > globalKubeClusterFileModifiedTime.get(controllerName))
					{
						Gson gson = new Gson();
						KubeClusterAccount[] jsonAccountArry;
						// Only active accounts are kept. If parsing throws, the stored time is not
						// updated, so the file is read again on the next sample.
						try (JsonReader reader = new JsonReader(new FileReader(file)))
						{
							jsonAccountArry = gson.fromJson(reader, KubeClusterAccount[].class);
						}
						
						HashSet<KubeClusterAccount> kubeSerAccList=new HashSet<KubeClusterAccount>();
						for(KubeClusterAccount kubeClusterAccount2 : jsonAccountArry)
						{
							if(kubeClusterAccount2.isActive()) // Choosing that account which is active
							{
								kubeClusterAccount2.setInGenericRestConfiguration(cmonLog);
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
								{ cmonLog.debugLog(className, "getAndSetKubernetesClusterAcc", "", "", "Going to get token for kube service account."); }
								
								kubeSerAccList.add(kubeClusterAccount2);
							}
						}
						 // Since controller is same so putting the same list
						controllerVsKubeClusterAcc.put(controllerName, kubeSerAccList);
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{ cmonLog.debugLog(className, "getAndSetKubernetesClusterAcc", "", "", "kube service Account list = "+controllerVsKubeClusterAcc); }
						
						// updating the last modified time in the map
						globalKubeClusterFileModifiedTime.put(controllerName, file.lastModified());
					}
				}
			}
			
			// Rebuilt on every sample from the shared set, so a reloaded file takes effect without
			// restarting the monitor.
			kubeClusterAccountSet.clear();
			//checking whether we have given cluster name in tag with controller name
			if(clusterName ==null )
			{
				kubeClusterAccountSet.addAll(controllerVsKubeClusterAcc.get(controllerName));
			}
			else
			{
				// Else we takes only that account from the Set which configured in this tags
				for(KubeClusterAccount  kubeClusterAccount : controllerVsKubeClusterAcc.get(controllerName))
				{
					// The cluster name must match exactly, including case. A name that matches no
					// active account leaves the set empty, and runOnce then sends delete vectors.
					if(clusterName != null && kubeClusterAccount.getClusterName().equals(clusterName)) kubeClusterAccountSet.add(kubeClusterAccount);
				}
			}
			
			return true;
		} 
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getAndSetKubernetesClusterAcc", "", "", "Exception while getting and setting kube service account list. Exception = ", e);
		}
		return false;
	}
	
	
	/**
	 * Parsing runtime parameters coming from runProfile to start Standalone Monitor
	 */
	@Override
	public boolean parseOption(String[] args) 
	{
		try
		{
			// Appended on every call, so parseOption is expected to run once per instance. A -c
			// option then replaces the whole path.
			controllerPath = controllerPath+topoName+"/cloud/kube/kube_cluster_config.json";   // Default cluster configuration file path
			
			boolean m_seen = false;
			boolean d_seen = false;
			boolean S_seen = false;
			boolean t_seen = false;
			boolean b_seen = false;
			boolean c_seen = false;
			//Flag for max vec persist count
			boolean v_seen = false;
			boolean R_seen = false; // for region
			boolean Z_seen = false; // for zone
			boolean n_seen = false; // for nameSpace
			Getopt g = null;
			LongOpt[] longopts = new LongOpt[] { 
					new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y'),
					new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 's'),
					new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd'),
					new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D'),
					new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'b'),
					new LongOpt("clusterAccount", LongOpt.REQUIRED_ARGUMENT, null, 'c'),
					new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O'),
					new LongOpt("isCustomCode", LongOpt.NO_ARGUMENT, null, 'C'),
					new LongOpt("region", LongOpt.REQUIRED_ARGUMENT,null, 'j'),
					new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT,null, 'Z'),
					new LongOpt("nameSpace", LongOpt.REQUIRED_ARGUMENT,null, 'n'),
				  new LongOpt("newK8sAgentIntegration", LongOpt.NO_ARGUMENT, null, 'k')                  
			};
			// Constructing getopts constructor
			g = new Getopt("cm_kubernetes_cluster", args, "y:c:d:b:s:j:Z:O:D:n:Ck", longopts);
			g.setOpterr(false);
			
			int c;
			while ((c = g.getopt()) != -1) 
			{
				switch (c) 
				{
					case 'y': // -m option
						// The monitor configuration arrives URL-encoded and is decoded as UTF-8.
						monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(m_seen, c, g), "UTF-8");
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{ cmonLog.debugLog(className, "parseOption", "", "", "Setting standalone monitor request."); }
						m_seen =true;	
					break;
				
					case 'j':
					{
						String temp = getAndCheckOptArg(R_seen, c, g);
						// The unresolved placeholder "%node_region%" leaves the default region in
						// place. Zone below follows the same rule with "%node_zone%".
						if (!temp.equalsIgnoreCase("%node_region%"))
						{
							region = temp;
						}
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{ cmonLog.debugLog(className, "parseOption", "", "", "cluster configuration file path "+region); }
					}  
					break;
					
					case 'Z':
					{
						String temp = getAndCheckOptArg(Z_seen, c, g);
						if (!temp.equalsIgnoreCase("%node_zone%"))
						{
							zone = temp;
						}
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{ cmonLog.debugLog(className, "parseOption", "", "", "cluster configuration file path "+zone); }
					} 
					break;
					
					// to take config file for kubernetes
				case 'c':  
					controllerPath = getAndCheckOptArg(c_seen, c, g);  
					if (cmonLog.debugLevel >= CmonLog.INFO)
					{cmonLog.debugLog(className, "parseOption", "", "", "cluster configuration file path "+controllerPath); }
					break;
					
				// Name space to monitor
				case 'n':  
					nameSpace = getAndCheckOptArg(n_seen, c, g); 
					if (cmonLog.debugLevel >= CmonLog.INFO)
					{ cmonLog.debugLog(className, "parseOption", "", "", "cluster configuration file path "+controllerPath); }
					break;
					
					case 'd':  
						delayTime = Long.parseLong(getAndCheckOptArg(d_seen,c,g));
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{cmonLog.debugLog(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = "+ delayTime);}
						d_seen=true;
						break;
					case 'k':  
						newK8sAgentIntegration = true;
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{cmonLog.debugLog(className, "parseOption", "", "", "Setting use newK8sAgentIntegration as: " + newK8sAgentIntegration);}
						break;
					case 's':  
						statType = getAndCheckOptArg(S_seen,c,g);
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{ cmonLog.debugLog(className, "parseOption", "", "", "Stats type = " + statType); }
						S_seen=true;
						break;
					// Debug level of the monitor
					case 'D': 
						cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(t_seen,c,g)));
						t_seen=true;
						break;
					// This option is to set the GCP base url
					case 'b': 
						baseURL = getAndCheckOptArg(b_seen,c,g);
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{ cmonLog.debugLog(className, "parseOption", "", "", "GCP base URL = " + baseURL); }
						b_seen=true;
						break;
						
					case 'C': 
						isCustomCode = true;
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{cmonLog.debugLog(className, "parseOption", "", "", "Setting its custom code or not.");}
						break;
					// Max persist count of a vector
					case 'O':
						maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(v_seen,c,g));
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{cmonLog.debugLog(className, "parseOption", "", "", "Setting the max vector persistance counter  = " + maxVecPersistCount);}
						v_seen = true;
					break;
					case '?':
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());}
					break;
					default:
					break;
				}
			}
			
			//checking if statsType (-S) is there or not
			if (!S_seen) 
			{
				String errMsg="Mandatory option -S/-statsType <statsType> is missing.";
				Utils.logErrorMsg(className, outToClient, "ERR_E319", errMsg, executor, cmonLog);
				usage(errMsg);
			}
			// Log file names include the stat type, so each stat type writes to its own files.
			debugLogfileName = "cm_kubernetes_cluster_debug_"+statType;
			errorLogfileName = "cm_kubernetes_clusters_error_"+statType;
			
		} 
		catch (Exception e)
		{
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = ",e);
			return false;
		}	
		
		return true;
	}
	 
	@Override
	public void usage(String msg)
	{
		logEvent("Critical", msg);
		closeMonitor();
	}
	
	/** Map statType to MonitorType */
	private MonitorType resolveMonitorType(String statType) {
		if (statType == null) {
			return null;
		}
		switch (statType) {
			case "cpuMem":
			case "containerState":
				return MonitorType.CONTAINER;
			case "network":
			case "memory":
			case "fileSystem":
			case "volume":
				return MonitorType.NODESTATS_SUMMARY;
			case "podsPerNamespace":
				return MonitorType.NAMESPACE;
			case "services":
			case "servicestatus":
				return MonitorType.SERVICE;
			case "daemonSet":
				return MonitorType.DAEMONSET;
			case "replica":
				return MonitorType.REPLICASET;
			case "deploymentReplicas":
			case "rollingDeployment":
				return MonitorType.DEPLOYMENT;
			case "nodeUsage":
				return MonitorType.NODE_USAGE;
			case "podsPerNode":
				return MonitorType.NODE;
			case "podstate":
				return MonitorType.POD;
			case "cluster":
				return MonitorType.CLUSTER;
			case "volumeClaim":
				return MonitorType.VOLUME;
			case "namespace":
				return MonitorType.NAMESPACE;
			case "replicationController":
				return MonitorType.REPLICATION_CONTROLLER;
			default:
				return null;
		}
	}
		
	
	/** New integration flow with K8sAgent */
	private void usingNewAgentIntegration() {
	    initializeAgentIfRequired();
	    MonitorType type = resolveMonitorType(statType);
	    if (type == null) {
	        return;
	    }
	    if (handler == null) {
	        // A stat type that has a monitor type but no handler, such as "podstate" or
	        // "namespace", returns here on every sample and logs an error each time.
	        handler = resolveHandler(statType);
	        if (handler == null) {
	            return;
	        }
	    }
	    // Registration happens once per instance, on the first sample, for the accounts known at
	    // that point.
	    if (!monitorsRegistered) {
	        for (KubeClusterAccount account : kubeClusterAccountSet) {
	            ensureMonitorRegistered(account.getClusterName(), type);
	        }
	        monitorsRegistered = true;
	    }
	    // Query aggregated metrics
	    HashMap<String, String> vectorData = fetchMetricsFromAgent(type);
	    processVectorData(vectorData);
	    // Log errors
	    for (AgentError ae : K8sAgentIntegrationManager.getErrors(type)) {
	        String msg = String.format(
	            "Cluster=%s | Component=%s | Error=%s",
	            ae.getCluster(), ae.getComponent(), ae.getMessage());
	        String severity = resolveSeverity(ae.getComponent());
	        logEvent(severity, msg);
	    }
	}

	/** Registry for statType handlers */
	private StatTypeHandler resolveHandler(String statType) {
	    if (statType == null) {
	        return null;
	    }
	    switch (statType) {
	        case "cpuMem":
	            return new CpuMemHandler(strVectorSeparator);
	        case "containerState":
	            return new ContainerStateHandler(strVectorSeparator);
	        case "network":
	            return new NetworkHandler(strVectorSeparator);
	        case "memory":
	            return new MemoryHandler(strVectorSeparator);
	        case "fileSystem":
	            return new FileSystemHandler(strVectorSeparator);
	        case "volume":
	            return new VolumeHandler(strVectorSeparator);
	        case "podsPerNamespace":
	            return new PodsPerNamespaceHandler(strVectorSeparator);
	        case "services":
	            return new ServiceStatsHandler(strVectorSeparator);
	        case "servicestatus":
	            return new ServiceStatusHandler(strVectorSeparator);
	        case "daemonSet":
	            return new DaemonSetHandler(strVectorSeparator);
	        case "replica":
	            return new ReplicaSetHandler(strVectorSeparator);
	        case "deploymentReplicas":
	            return new DeploymentReplicasHandler(strVectorSeparator);
	        case "rollingDeployment":
	            return new RollingDeploymentHandler(strVectorSeparator);
	        case "podsPerNode":
	        	return new PodsPerNodeHandler(strVectorSeparator);
	        case "cluster":
	        	return new ClusterHandler(strVectorSeparator);
	        case "volumeClaim":
	        	return new VolumeClaimHandler(strVectorSeparator);	
	        case "replicationController":
	        	return new ReplicationControllerHandler(strVectorSeparator);
	        case "nodeUsage":
	        	return new NodeUsageHandler(strVectorSeparator);	
		       default:
		    		   cmonLog.errorLog(className, "resolveHandler", "", "", "No handler registered for statType: " + statType);
		    		   return null;
	   
	    }
	}

	private String resolveSeverity(String component) {
	    // component must not be null, because a switch on a null String throws
	    // NullPointerException. Unknown components are treated as Major.
	    switch (component) {
	        case "DISCOVERY":
	            return "Major";
	        case "FETCH METRICS":
	            return "Minor";
	        case "IN-FLIGHT SKIP":
	            return "Warning";
	        default:
	            return "Major";
	    }
	}
	
	/**
	 * Initialize K8sAgent once
	 */
	private void initializeAgentIfRequired() {
	    // Double-checked on a static volatile flag. Only the first instance to get here supplies
	    // the cluster configs given to K8sAgentIntegrationManager.
	    if (k8sAgentInitialized) {
	        return;
	    }
	    synchronized (agentInitLock) {
	        if (k8sAgentInitialized) {
	            return;
	        }
	        try {
	            Map<String, KubernetesClusterConfig> configs = new HashMap<>();
	            for (KubeClusterAccount acc : kubeClusterAccountSet) {
	            	String cluster = acc.getClusterName();
	            	//Creating KubernetesClusterConfig with all objects.
	            	String baseURL= "https://"+acc.getConfiguration().getHost();
	            	if(acc.getConfiguration().getPort()>0){
	            		baseURL+=":"+acc.getConfiguration().getPort(); 
	            	}
	            	configs.put(cluster, new KubernetesClusterConfig(
	            			acc.getClusterName(),
	            			baseURL,
	            			acc.getSslVerify(),
	            			acc.getAuthMode(),
	            			acc.getTokenVal(),
	            			acc.getCaFile(),
	            			acc.getClientCert(),
	            			acc.getClientKey())
	            	);
	            }
	            K8sAgentIntegrationManager.initializeOnce(configs);
	            // The flag is set only after a successful initialization, so a failure is retried
	            // on the next sample.
	            k8sAgentInitialized = true;
	        } catch (Exception e) {
	            cmonLog.stackTraceLog(className, "initializeAgentIfRequired","", "", "Failed to initialize K8sAgent", e);	            
	        }
	    }
	}

	/**
	 * Register monitor once per cluster
	 */
	private void ensureMonitorRegistered(String clusterKey, MonitorType type) {
		if (type == null) {
			return;
		}
		
		Set<MonitorType> registeredForCluster =clusterMonitorRegistry.computeIfAbsent(clusterKey, k -> ConcurrentHashMap.newKeySet());
		// register only if this exact MonitorType has not already been registered for this cluster
		if (registeredForCluster.add(type)) {
			K8sAgentIntegrationManager.registerMonitor(clusterKey, type);
		}
	}    

	/**
	 * Build vector and send to NS
	 */
	private void processVectorData(HashMap<String, String> vectorData) {
		try {
			// Track which vectors were sent in this sample
			HashMap<String, String> sentVectors = new HashMap<>();

			// 1. Send all current vectors
			for (Map.Entry<String, String> entry : vectorData.entrySet()) {
				String vectorKey = entry.getKey();
				String dataLine = entry.getValue();

				sentVectors.put(vectorKey, "");
				// Same protocol as the other paths: the name is sent only with the first line of a
				// vector, and later lines carry just the sequence ID.
				if (vecSeqIdMap.get(vectorKey) == null) {
					vecSeqIdMap.put(vectorKey, vecSeqID++);
					sendData(vecSeqIdMap.get(vectorKey) + ":" + vectorKey + "|" + dataLine + "\n");
				} else {
					sendData(vecSeqIdMap.get(vectorKey) + "|" + dataLine + "\n");
				}
			}

			// 2. Handle vectors not present in this sample tracked by occurrence count
			StringBuffer deleteList = new StringBuffer();
			Iterator<Entry<String, Integer>> iterator = vecSeqIdMap.entrySet().iterator();
			while (iterator.hasNext()) {
				String vectorKey = iterator.next().getKey();

				// Count how many consecutive samples this vector was missing
				if (sentVectors.get(vectorKey) == null) {
					if (occuranceCountVecMap.get(vectorKey) == null) {
						occuranceCountVecMap.put(vectorKey, 0);
					} else {
						occuranceCountVecMap.put(vectorKey, occuranceCountVecMap.get(vectorKey) + 1);
					}
				} else {
					// Vector was found, reset counter
					occuranceCountVecMap.put(vectorKey, 0);
				}

				// Delete if missing for maxVecPersistCount consecutive samples
				if (sentVectors.get(vectorKey) == null
						&& occuranceCountVecMap.get(vectorKey) >= maxVecPersistCount) {
					deleteList.append(vecSeqIdMap.get(vectorKey) + ":" + vectorKey + " ");
					// Dropping the ID means a vector that reappears gets a fresh ID and a full
					// "id:name|values" line.
					iterator.remove();
					occuranceCountVecMap.put(vectorKey, 0);
				}
			}

			// 3. Send single delete command if any
			if (deleteList.length() > 0) {
				sendData("DELETE_VECTOR|" + deleteList.toString() + "\n");
			}

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "processVectorData",
					"", "", "Exception while sending agent data", e);
		}
	}	
	
	 /**
	   * Fetch agent metrics and convert to vector format
	   */
	  @SuppressWarnings("unchecked")
	  private HashMap<String, String> fetchMetricsFromAgent(MonitorType type) {
	    HashMap<String, HashMap<String, Double>> agentData = new HashMap();
	    try
	    {
	      for (KubeClusterAccount account : kubeClusterAccountSet)
	      {
	        Map<MetricKey, MetricValue> raw = K8sAgentIntegrationManager.queryMetrics(account.getClusterName(), type);
	        if ((raw == null) || (raw.isEmpty())) {
	          continue;
	        }
	        for (Entry<MetricKey, MetricValue> entry : raw.entrySet())
	        {
	          MetricKey key = entry.getKey();
	          double value = ((MetricValue)entry.getValue()).value;   

	          Subject subject = key.getSubject();
	          if (subject == null) {
	            this.cmonLog.errorLog("cm_kubernetes_cluster", "fetchMetricsFromAgent", "", "", "Null subject for metric key: " + key);
	          } else {
	            // Only subjects of the handler's type are taken
	            if (subject.getType() == this.handler.getSubjectType()) {
	              // Vector name is built once per subject and cached
	              String vectorKey = (String)this.vectorCache.computeIfAbsent(subject.getId(), id -> buildVectorFromSubject(subject));
	              
	              ((HashMap)agentData.computeIfAbsent(vectorKey, k -> new HashMap())).put(key.getMetric(), Double.valueOf(value));
	            }
	          }
	        }
	      }
	      return convertToVectorFormat(agentData);
	    }
	    catch (Exception e)
	    {
	      this.cmonLog.stackTraceLog("cm_kubernetes_cluster", "fetchMetricsFromAgent", "", "", "Error while querying metrics", e);
	    }
	    // On error an empty map is returned. processVectorData then counts every known vector as
	    // missing for this sample.
	    return new HashMap();
	  }

	  /**
	   * Build vector data string using handler
	   */
	  private String buildVectorFromSubject(Subject subject) 
	  {
		  String line = this.handler.buildVectorForSubject(subject, region, zone);
		  return line;
	  }

	  /**
	   * Convert agent data to vector format
	   */
	  private HashMap<String, String> convertToVectorFormat(HashMap<String, HashMap<String, Double>> agentData)
	  {
	    HashMap<String, String> result = new HashMap();
	    

	    String[] metricOrder = this.handler.getMetricOrder();
	    
	    for (Entry<String, HashMap<String, Double>> entry : agentData.entrySet())
	    {
	      String key = (String)entry.getKey();
	      HashMap<String, Double> metrics = (HashMap)entry.getValue();
	      
	      StringBuilder line = new StringBuilder();
	      // Missing metrics are sent as NaN
	      for (String m : metricOrder) {
	        line.append(metrics.getOrDefault(m, Double.valueOf(Double.NaN))).append(" ");
	      }
	      result.put(key, line.toString().trim());
	    }
	    
	    return result;
	  }

	public static void main(String[] args) 
	{
		cm_kubernetes_cluster reqObj = new cm_kubernetes_cluster();
		// Standalone mode writes monitor output to standard output.
		reqObj.isFromMain = true;
		reqObj.outToClient = new DataOutputStream(System.out);
		
		if(!reqObj.parseOption(args)){ return; }
		reqObj.runOnce();
	}
}
