/*
 * Runs one background producer per health-check configuration file, which turns the file's tier
 * and server list into health checks and shares the results with registered observers. A static
 * registry maps each config path to its producer, so callers asking for the same file get the same
 * instance. After init, run loops until no consumers remain. On each pass it re-reads the config
 * and topology when they change, rebuilds the PING, HTTP and SOCKET request handlers, and, holding
 * the write lock, clears healthModelsMap, resubmits every server and collects metrics. Shutdown
 * closes the handlers and removes the producer from the registry.
 */
package com.dorrerio.monitoring.server_health;

import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ServerHealthDataProducer implements ServerHealthSubject, Runnable
  {
    private static final String className = "ServerHealthDataProducer";
    /**
     * Registry of live producers keyed by config file path. It is only read or changed while the
     * class monitor is held, either through the static synchronized getDataProducer or through
     * explicit synchronized blocks on the class.
     */
    private static HashMap<String, ServerHealthDataProducer> dataProducerMap = new HashMap<String, ServerHealthDataProducer>();
    private ServerHealthCHKConfigParser configParser = null;
    private String configFilePath = null;
    private HashMap<String, ServerHealthRequestHandler> requestHandlerMap = new HashMap<String, ServerHealthRequestHandler>();
    /**
     * Per-server health results. The SOCKET handler fills this map during submitTask, and the
     * other handlers fill it during captureMetrics. run clears and rebuilds it under the write
     * lock on each pass.
     */
    private ConcurrentHashMap<String, ServerHealthModel> healthModelsMap = new ConcurrentHashMap<String, ServerHealthModel>();
    private CmonLog cmonLog;
    private CmonUtils cmonUtils;
    private long interval;
    /**
     * Observers fed by this producer. run stops the producer as soon as this list is empty, so at
     * least one consumer must be registered before the thread starts.
     */
    private ArrayList<ServerHealthObserver> consumerList = new ArrayList<ServerHealthObserver>();
    /**
     * Set by getDataProducer: true for a newly created producer and false when an existing one is
     * returned. This lets the caller decide whether it still has to init and start the thread.
     */
    boolean isNeedToProduceData = false; 
    private String producerName = null; 
    private String strVectorSeparator; 
    /**
     * Fair read/write lock. run takes the write lock while it clears and rebuilds healthModelsMap,
     * and the read lock is left for other code in the package.
     */
    ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
    Lock readLock = readWriteLock.readLock();
    Lock writeLock = readWriteLock.writeLock(); 
    private TopologyFileParser topologyFileParser = null;
    private cm_server_health_stats_v2 healthMon = null;
    
    //storing the up/down time of perticular server.
    private HashMap<String, ServerUpDownTimeModel> serverStatusMap = new HashMap<String, ServerUpDownTimeModel>();
	
	public HashMap<String, ServerUpDownTimeModel> getServerStatusMap() {
		return serverStatusMap;
	}

	public void setServerStatusMap(HashMap<String, ServerUpDownTimeModel> serverStatusMap) {
		this.serverStatusMap = serverStatusMap;
	}

	/**
	 * Sets only the name. init must be called before run, because run needs the log, interval and
	 * config path that init stores.
	 */
	public ServerHealthDataProducer(String name)
    {
      this.producerName = name;
    }
    public ServerHealthCHKConfigParser getConfigParser()
	{
		return configParser;
	}

    /**
     * Stores the shared collaborators. The topology parser is created only when a topology path is
     * given, so configParser receives null otherwise.
     */
    void init(CmonLog cmonLog, CmonUtils cmonUtils, long interval, String configFilePath, String strVectorSeparator, String topologyFilePath, cm_server_health_stats_v2 healthMon)
    {
      this.healthMon = healthMon;
      this.cmonLog = cmonLog;
      this.cmonUtils = cmonUtils;
      this.strVectorSeparator = strVectorSeparator;
      this.interval = interval;
      this.configFilePath = configFilePath;
      if(topologyFilePath != null)
    	  topologyFileParser = new TopologyFileParser(cmonLog, topologyFilePath);
      
      // Replaces the "-Producer" name given by getDataProducer with the plain config path, which
      // is also the registry key.
      this.producerName = configFilePath;
    }

	/**
	 * Returns the single producer for a config file and creates and registers it on first request.
	 * For example, a first call for a.json stores a new producer with isNeedToProduceData true. A
	 * second call for a.json returns that same object and sets the flag to false.
	 */
	public static synchronized ServerHealthDataProducer getDataProducer(String configFile, CmonLog cmonLog)
	{
		cmonLog.debugLogAlways(className, "getDataProducer", "", "", "dataProducerMap = " + dataProducerMap);
		
		ServerHealthDataProducer dataProducer = null;
		if((dataProducer = dataProducerMap.get(configFile)) == null)
		{
			cmonLog.debugLogAlways(className, "getDataProducer", "", "", "Data Producer Thread will be start as new config file has been found.");
			dataProducer = new ServerHealthDataProducer(configFile+"-Producer"); 
			dataProducerMap.put(configFile, dataProducer);
			dataProducer.isNeedToProduceData = true;
			return dataProducer;
		}
		else
		{
		    cmonLog.debugLogAlways(className, "getDataProducer", "", "", "Data producer ="+dataProducer.producerName+", is already running.");
		    	
			dataProducerMap.get(configFile).isNeedToProduceData = false;
			return dataProducerMap.get(configFile);
		}
	}

	@Override
	public synchronized void registerConsumer(ServerHealthObserver cm_svr_healthcheck)
	{
		consumerList.add(cm_svr_healthcheck);
		cmonLog.debugLogAlways(className, "registerConsumer", "", "", "Registering consumer for config file = "+ configFilePath +", Consumer = "+((cm_server_health_stats_v2)cm_svr_healthcheck).getConsumerName()+", ConsumerList size = "+consumerList.size());
	}

	@Override
	public synchronized void notifyObservers(byte updateFlag)
	{
		this.cmonLog.debugLog(this.className, "notifyObservers", "", "", "Method called To notify observers is :" + updateFlag);
		Iterator<ServerHealthObserver> consumerItr = consumerList.iterator();
		
		while(consumerItr.hasNext())
		{
		  ServerHealthObserver observer = (ServerHealthObserver)consumerItr.next();
		  if(updateFlag == 0)
		  {
		    observer.closeMonitor();
		    this.cmonLog.debugLogAlways(this.className, "notifyObservers", "", "", "Un-Registering consumer for config file :- " + this.configFilePath +", Consumer :- " + ((cm_server_health_stats_v2)observer).getConsumerName());
			consumerItr.remove();
		  }
		}
		
		this.cmonLog.debugLogAlways(this.className, "notifyObservers", "", "", "Consumer List is become empty hence closing the request handler." + 
		                          "consumer List size :-" + this.consumerList.size());
		
		closeResource();
	}
	
	/**
	 * Asks the maintenance service which servers are under maintenance. For each known server that
	 * is flagged true and is not connected, it sets connFlag and a NaN response time. It returns
	 * true on a usable reply and false on an empty reply, an empty JSON object, empty data, or any
	 * exception.
	 */
	public boolean getAndParseMaintenanceAPIResponse()
	{
		cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Method Called");

		String maintenanceURLStr = null;
        String maintenanceResponseStr = null;
        JSONParser parser = null;
        maintenanceURLStr = this.configParser.getMaintenanceURL();
		try {
            //first check host and port is not null only then use the formatted url else use the configured url
			if(healthMon.host != null && healthMon.port != null) {
				maintenanceURLStr = healthMon.protocol + healthMon.host+":"+ healthMon.port+ "/DashboardServer/web/AlertDataService/showMaintenanceInfo?mode=0&patternType=1&vectorList=*" ;
				cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Maintenance URL [host:port] = " + maintenanceURLStr);
				maintenanceResponseStr = healthMon.sendRequestToServer(maintenanceURLStr);
            } else {
				cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Maintenance URL = " + this.configParser.getMaintenanceURL());
				maintenanceResponseStr = healthMon.sendRequestToServer(maintenanceURLStr);
			}


			if (maintenanceResponseStr == null || maintenanceResponseStr.equals("")) {
				cmonLog.errorLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Response is null/empty from Maintenance URL = " + maintenanceURLStr);
				return false;
			}
			
			parser = new JSONParser();
			/// Creating Json obj of data which recieved from url.
	        JSONObject jsonReponse = (JSONObject) parser.parse(maintenanceResponseStr);
	        
	        if(jsonReponse == null || jsonReponse.isEmpty())
	        {
	        	cmonLog.errorLog(className, "getAndParseMaintenanceAPIResponse", "", "", "JSON Response is null/empty for Maintenance URL = " + maintenanceURLStr);
	        	return false;
	        }
	        
	        cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Maintenance URL (" + maintenanceURLStr + ") response = " + maintenanceResponseStr);
	        
	        // The "data" object is expected to map server names to booleans. If the key is
	        // missing, the null value makes isEmpty throw, and the catch returns false.
	        HashMap dataMap = (HashMap) jsonReponse.get("data");
	        if(dataMap.isEmpty())
	        {
	        	cmonLog.errorLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Response Data Map is empty for Maintenance URL = " + maintenanceURLStr);
	        	return false;
	        }
	        
	        String serverNameStr;
	        for(Object serverNameObj : Utils.getKeySet(healthModelsMap)) 
	        {
	            serverNameStr = (String) serverNameObj;
	            // The null check runs before the Boolean unboxing, so servers absent from the
	            // reply are skipped and are not treated as false.
	            if(dataMap.get(serverNameStr) != null && (Boolean)dataMap.get(serverNameStr) && !healthModelsMap.get(serverNameStr).isConnected)
              {
	            	cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Setting connFlag as true for Server = " + serverNameStr);
	            	healthModelsMap.get(serverNameStr).connFlag = true;
	            	healthModelsMap.get(serverNameStr).setResponseTime(Double.NaN);
              }
	        }
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Error in getting or parsing response from Maintenance URL = " + maintenanceURLStr, e);
			return false;
		}
    }
    
	/**
	 * Removes the observer only when the list is not empty. Once the list becomes empty, the next
	 * pass of run shuts the producer down.
	 */
	public synchronized void detachedConsumer(ServerHealthObserver cm_svr_healthcheck)
	{
        if(consumerList.size() > 0)
        {
    		cmonLog.debugLogAlways(className, "detachedConsumer", "", "", "detached consumer is = "+((cm_server_health_stats_v2)cm_svr_healthcheck).getConsumerName()+", from producer is :-" + this.producerName);
    	    consumerList.remove(cm_svr_healthcheck);
	    }
	}

	/**
	 * Sends one active server to the handler for its type, with the type compared
	 * case-insensitively. Inactive servers, unknown types and types whose handler was not created
	 * by initiateRequestHandlers are skipped without any message. Exceptions are logged and are
	 * not rethrown.
	 */
	public void submitTask(ServerConfig serverConfig, String myTierName)
	{
	  try
	  {
	    this.cmonLog.debugLog(this.className, "submitTask", "", "", "Method called.");
		if (serverConfig.getType().equalsIgnoreCase("SOCKET") && serverConfig.isActive())
		{
	      ServerHealthSockUtil socketUtil = null;	
		  // Only the SOCKET handler receives healthModelsMap here. PING and HTTP results reach the
		  // map later, through captureMetrics.
		  if((socketUtil = (ServerHealthSockUtil) this.requestHandlerMap.get("SOCKET")) != null)
		  {
		    socketUtil.submitTask(serverConfig, myTierName, healthModelsMap);
		  }
		}else if (serverConfig.getType().equalsIgnoreCase("PING") && serverConfig.isActive())
		{
		    this.cmonLog.debugLog(this.className, "submitTask", "", "", "Configuring Thead pool for Tier : " + myTierName + " PING Server :-" + serverConfig.toString());
		    ServerHealthPingUtility pingUtil = null;
		    if((pingUtil = (ServerHealthPingUtility) this.requestHandlerMap.get("PING")) != null)
		    {
		      pingUtil.submitTask(serverConfig, myTierName);
		    }
		    	
		}else if(serverConfig.getType().equalsIgnoreCase("HTTP") && serverConfig.isActive())
		{
		this.cmonLog.debugLog(this.className, "submitTask", "", "", "Configuring Thead pool for Tier : " + myTierName + " PING Server :-" + serverConfig.toString());
		ServerHealthHttpUtil httpUtil = null;
		if((httpUtil = (ServerHealthHttpUtil) this.requestHandlerMap.get("HTTP")) != null)
		  {
		    httpUtil.submitTask(serverConfig, myTierName);
		  }
		    
		}
	  }catch(Exception e)
	  {
		this.cmonLog.stackTraceLog(this.className, "submitTask", "", "", "Exception in submitting task :-", e);
	  }
	}
  

	/**
	 * Main loop, one pass every interval ms. The consumer check takes the instance monitor, the
	 * same monitor used by register and detach, so a consumer cannot be added while the producer
	 * is deciding whether to exit.
	 */
	@Override
	public void run() 
	{
	  this.cmonLog.debugLog(this.className, "run", "", "", "Method called to produce data for producer :" + this.producerName);
	  // The parser is created on this thread, so getConfigParser returns null until run has
	  // started.
	  this.configParser = new ServerHealthCHKConfigParser(this.cmonLog, this.configFilePath, topologyFileParser, this.interval);
	    
	  int count = 0;
	  try
	  {
		TierConfiguration tierConf = null;
		ArrayList<ServerConfig> serverList = null;
		HashMap<String, TierConfiguration> tierPorpMap = null;
		
		byte resCode;
		long startTime = 0;
		while(true)
		{
		  startTime = System.currentTimeMillis();
		  synchronized(this)
		  {
		  if(this.consumerList.size() == 0)
		  {
			this.cmonLog.debugLogAlways(this.className, "run", "", "", "Consumer list is 0 hence exiting the producer thread. " + this.producerName);
			
			// The class monitor guards the static registry, matching getDataProducer.
			synchronized(ServerHealthDataProducer.class)
			{
			  dataProducerMap.remove(this.configFilePath);
			}
			
			closeResource();
			
			return;
		  }
		  
		  }
		  // The config file result takes priority. The topology is checked only when the config
		  // result is none of 1, -1 and 0, and its result then drives the branches below.
		  resCode = this.configParser.isConfigurationFileModified();
		  if(resCode != 1 && resCode != -1 && resCode != 0)
		  {
			  resCode = this.configParser.isTologyModified();
		  }
		  
		  // A result of -1 stops the producer for good: observers are closed and removed, and the
		  // handlers and registry entry are released.
		  if(resCode == -1)
		  {
			notifyObservers((byte) 0);
			closeResource();
			return;
		  }
		  else if(resCode == 0)
		  {
			this.cmonLog.errorLog(this.className, "run", "", "", "Configuration file = " + this.configFilePath + 
			                      ", is deleted from the path, hence checking after interval = " + this.interval +" ms.");
						
			// A deleted config file clears the stored results, so observers read no stale data,
			// and the file is checked again after one interval without any rebuild.
			try
			{
			  writeLock.lock();
			  this.healthModelsMap.clear();
			}finally
			{
			  try
			  {
			    writeLock.unlock();
			  }catch(IllegalMonitorStateException IME)
			  {
				this.cmonLog.errorLog(this.className, "run", "", "", "Write Lock is not taken, still unlocking the lock.");
			  }
			}	
		    Thread.sleep(this.interval);
		    continue;
		  }
		  else if (resCode == 1)
		  {
			this.cmonLog.debugLogAlways(this.className, "run", "", "", "Config/Topology file has been modified on time :" + System.currentTimeMillis());
				
			// checkAndParseConffigFile blocks until the file parses. The handlers are then rebuilt
			// from the new health-check types before any task is submitted.
			checkAndParseConffigFile();
			initiateRequestHandlers();
		  }
			
		  try
		  {
			  this.cmonLog.debugLogAlways(this.className, "run", "", "", "ReadLockCount =" + this.readWriteLock.getReadLockCount() 
				  										+ ", ReadHoldCount = " + this.readWriteLock.getReadHoldCount()
				  										+ ", WriteLockCount =" + this.readWriteLock.getWriteHoldCount());
			  
			// Everything from clearing the models to collecting metrics runs under the write lock,
			// so holders of the read lock never see a half-built map. The finally block releases
			// it even if a step throws.
			writeLock.lock();
												
			// Results are rebuilt from empty on every pass. A server removed from the config
			// therefore disappears after one interval.
			this.healthModelsMap.clear();
			reInitiateResources();

			tierPorpMap = configParser.getTierConfigPropMap();
			if(tierPorpMap.size() > 0)
			{
			    for(Map.Entry<String,TierConfiguration> entry:tierPorpMap.entrySet())
			    {
				  String myTierName = entry.getKey();
				  tierConf = entry.getValue();
				  serverList = tierConf.getServerlist();
				  this.cmonLog.debugLog(this.className, "run", "", "", "Configured Server : " + serverList + ", Tier :- " + myTierName);
					
				  if(serverList.size() > 0)
				  {
					for(int index = 0; index<serverList.size(); index ++)
					{
					  submitTask(serverList.get(index), myTierName);
				    }	
				  }
			    }
			}
			  
			// Runs after all tasks are submitted, so PING and HTTP handlers can copy their results
			// into healthModelsMap.
			captureMetrics();
		  }finally
		  {
			try
			{
			  writeLock.unlock();
			}catch(IllegalMonitorStateException IME)
			{
			  this.cmonLog.errorLog(this.className, "run", "", "", "Write Lock is not taken, still unlocking the write lock.");
			}
		  }
	      
		  // An interrupt during either sleep lands in the outer catch. It closes all observers and
		  // ends the thread.
		  Thread.sleep(interval);
	      
		}
	  }catch(Exception e)
	  {
	    // Any exception in the loop stops the producer, because notifyObservers with 0 also
	    // releases the handlers and the registry entry.
	    this.cmonLog.stackTraceLog(this.className, "run", "", "", "Exception in data producer in producing the data  : ", e);
	    notifyObservers((byte) 0);
	    return;
	  }
	}
  
    
	/**
	 * Keeps calling parseMonitorConfigJson, one interval apart, until it returns a nonzero result.
	 */
	private void checkAndParseConffigFile()
	{
	  this.cmonLog.debugLog(this.className, "checkAndParseConffigFile", "", "", "method called.");
	  int count = 0;
	  while(true)
	  {
		byte result = this.configParser.parseMonitorConfigJson();
		this.cmonLog.debugLog(this.className, "checkAndParseConffigFile", "", "", "File check status = " + result);
		
		if(result != 0)
		{
			break;
		}
		else
		{
			this.cmonLog.errorLog(this.className, "checkAndParseConffigFile", "", "", "Server Health Check Configuration is not proper or not exist, will again read after interval = " + this.interval + " ms.");
			try
			{
			  // An interrupt here is only logged and the loop continues, so this wait cannot be
			  // cut short by interrupting the thread.
			  Thread.sleep(interval);
			}catch(InterruptedException e)
			{
			  this.cmonLog.stackTraceLog(this.className, "checkAndParseConffigFile", "", "", "Exception parsing config file :- ", e);
			}

			continue;
		}
	  }
	}
	
	/**
	 * SOCKET is skipped because that handler already writes into healthModelsMap from submitTask.
	 * An exception in one handler stops the remaining handlers for this pass.
	 */
	private void captureMetrics()
	{
	  this.cmonLog.debugLog(this.className, "captureMetrics", "", "", "method called.");
	  try
	  {
		for(Map.Entry<String, ServerHealthRequestHandler> entry:this.requestHandlerMap.entrySet())
		{
		  if(requestHandlerMap.get(entry.getKey()) == null || ((String)entry.getKey()).equals("SOCKET"))
		  {
			continue;
		  }
		  else
		  {
			(this.requestHandlerMap.get(entry.getKey())).captureMetrics(this.healthModelsMap);
		  }
		}
	  }catch(Exception e)
	  {
		this.cmonLog.stackTraceLog(this.className, "captureMetrics", "", "", "Exception in capturing metrics :- ", e);
	  }
	}
	
	/**
	 * Lets each existing handler reset its state before the new round of tasks. It is called after
	 * the map is cleared and before submitTask.
	 */
	private void reInitiateResources()
	{
	  this.cmonLog.debugLog(this.className, "reInitiateResources", "", "", "Method called.");
      try
      {
	    for(Map.Entry<String,ServerHealthRequestHandler> entry:this.requestHandlerMap.entrySet())
	    {
		  if(requestHandlerMap.get(entry.getKey()) == null)
		  {
			continue;
		  }
		  else
		  {
		    (this.requestHandlerMap.get(entry.getKey())).reInitiateResources();
		  }
	    }
      }catch(Exception e)
	  {
		this.cmonLog.stackTraceLog(this.className, "reInitiateResources", "", "", "Re-initiate resources :-", e);
	  }
	}	

	/**
	 * Applies the same rule to PING, HTTP and SOCKET in turn. If the config lists the type, any
	 * old handler is shut down and replaced by a freshly initiated one. If not, any old handler is
	 * shut down and removed. An exception stops the types that come after it.
	 */
	private void initiateRequestHandlers()
	{
	  this.cmonLog.debugLog(this.className, "initiateRequestHandlers", "", "", "Method called.");
	  ServerHealthRequestHandler requestHandler = null; 

      try
      {
		if(this.configParser.getHealthChkMap().get("PING") != null)
	    {
		  this.cmonLog.debugLog(this.className, "initiateRequestHandlers", "", "", "Initiate PING request handler");

		  if(this.requestHandlerMap.get("PING") != null)
		  {
			this.cmonLog.debugLogAlways(this.className, "initiateRequestHandlers", "", "", "ready to shut-down all previous PING request handler.");
			  
		    this.requestHandlerMap.get("PING").shutDown();
		  }
		  
          // The handler gets this producer as a back-reference, along with the shared parser, log
          // and separator.
          requestHandler = new ServerHealthPingUtility(configParser, cmonLog, cmonUtils, strVectorSeparator, this);
		  requestHandler.initiateRequestHandler();
		  this.requestHandlerMap.put("PING", requestHandler);
	    }
	    else
	    {
		  if(this.requestHandlerMap.get("PING") != null)
		  {
			this.cmonLog.debugLogAlways(this.className, "initiateRequestHandlers", "", "", "ready to shut-down PING request handler.");
			  	
			this.requestHandlerMap.get("PING").shutDown();
			this.requestHandlerMap.remove("PING");
		  }
	    }
			
	    if(this.configParser.getHealthChkMap().get("HTTP") != null)
	    {
		  this.cmonLog.debugLog(this.className, "initiateRequestHandlers", "", "", "Initiate HTTP request handler");

		  if(this.requestHandlerMap.get("HTTP") != null)
		  {
			this.cmonLog.debugLog(this.className, "initiateRequestHandlers", "", "", "ready to shutdown all previous HTTP request handler");
					
		    this.requestHandlerMap.get("HTTP").shutDown();
		  }
			  
		  requestHandler = new ServerHealthHttpUtil(configParser, cmonLog, cmonUtils, strVectorSeparator, this);
		  requestHandler.initiateRequestHandler();
		  this.requestHandlerMap.put("HTTP", requestHandler);
	    }
	    else
	    {
		  if(this.requestHandlerMap.get("HTTP") != null)
		  {
		    this.cmonLog.debugLog(this.className, "initiateRequestHandlers", "", "", "ready to shutdown HTTP request handler");
					
		    this.requestHandlerMap.get("HTTP").shutDown();
			this.requestHandlerMap.remove("HTTP");
		  }
	    }
		    
	    if(this.configParser.getHealthChkMap().get("SOCKET") != null)
	    {
	      this.cmonLog.debugLog(this.className, "initiateRequestHandlers", "", "", "Initiate SOCKET request handler");

		  if(this.requestHandlerMap.get("SOCKET") != null)
		  {
			this.cmonLog.debugLog(this.className, "initiateRequestHandlers", "", "", "ready to shut down all previous Socket request handler");
					
		    this.requestHandlerMap.get("SOCKET").shutDown();
		  }
		  
		  // Unlike PING and HTTP, the SOCKET handler does not take the config parser.
		  requestHandler = new ServerHealthSockUtil(this.cmonLog, this.cmonUtils, this.strVectorSeparator, this);
		  requestHandler.initiateRequestHandler();
		  this.requestHandlerMap.put("SOCKET", requestHandler);
	    }
	    else
	    {
		  if(this.requestHandlerMap.get("SOCKET") != null)
		  {
			this.cmonLog.debugLog(this.className, "initiateRequestHandlers", "", "", "ready to shut down Socket request handler");
			this.requestHandlerMap.get("SOCKET").shutDown();
			this.requestHandlerMap.remove("SOCKET");
		  }
	    }
      }catch(Exception e)
	  {
		this.cmonLog.stackTraceLog(this.className, "initiateRequestHandlers", "", "", "Exception in Initiating request handlers :", e);
	  }
    }
  
  /**
   * Shuts down every handler and removes its entry through the iterator, which avoids
   * concurrent-modification errors. It then drops this producer from the registry. It can run more
   * than once: on the -1 path, notifyObservers calls it and run then calls it again.
   */
  public void closeResource()
  {
    this.cmonLog.debugLogAlways(this.className, "closeResource", "", "", "Method called. Request Handler Map before closing resource is :" + this.requestHandlerMap);
	try
	{
	  Iterator<Map.Entry<String, ServerHealthRequestHandler>> itr1 = requestHandlerMap.entrySet().iterator();
      while(itr1.hasNext())
	  {
        Map.Entry<String, ServerHealthRequestHandler> entry = itr1.next();
        ServerHealthRequestHandler requestHandler = null;
        if((requestHandler = this.requestHandlerMap.get(entry.getKey())) != null)
        {
          requestHandler.shutDown();
          itr1.remove();
	    }
      }
    }catch(Exception e)
    {
      this.cmonLog.stackTraceLog(this.className, "closeResource", "", "", "Exception in closing resources : ", e);
    }
		
    // The registry entry is removed even if a handler's shutdown threw, because the earlier
    // exception is caught above.
    synchronized(ServerHealthDataProducer.class)
    {
      this.cmonLog.debugLogAlways(this.className, "closeResource", "", "", "Removing file (" + configFilePath + ") entry from dataProducerMap = " + dataProducerMap);
      dataProducerMap.remove(configFilePath);
      this.cmonLog.debugLogAlways(this.className, "closeResource", "", "", "After file entry removed from dataProducerMap = " + dataProducerMap);
    }
  }

  /**
   * Returns the live map itself, so callers see entries appear and disappear while run rebuilds
   * it.
   */
  public ConcurrentHashMap<String, ServerHealthModel> getModeldataMap()
  {
    return this.healthModelsMap;
  }

  public String getProducerName()
  {
    return this.producerName;
  }
  
  public void setProducerName(String producerName)
  {
    this.producerName = producerName;
  }
}
