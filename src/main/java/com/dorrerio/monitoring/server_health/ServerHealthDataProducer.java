/*
 * Runs one polling thread per health-check config file and shares it among all consumers
 * registered for that file. getDataProducer hands out the cached producer for a path, init must be
 * called on it, and consumers attach through registerConsumer. Each run cycle first checks the
 * config and topology status, rebuilding the PING, HTTP and SOCKET request handlers when they
 * changed. It then, under the write lock, clears healthModelsMap, resets the handlers, submits
 * every configured server and collects their metrics. The thread ends, closing every handler and
 * dropping its map entry, when the consumer list empties, the status is -1 or an exception
 * escapes.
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

public class ServerHealthDataProducer implements ServerHealthSubject,Runnable
{
    private static final String className="ServerHealthDataProducer";
    //one producer per config file; static so that every consumer registering with the same file gets the same producer from this map.
    private static HashMap<String, ServerHealthDataProducer> dataProducerMap = new HashMap<String, ServerHealthDataProducer>(); 

    /**
     * Null until run() starts, so getConfigParser() and getAndParseMaintenanceAPIResponse() rely
     * on the thread having started.
     */
    private ServerHealthCHKConfigParser configParser=null;
    private String configFilePath=null;
   
    private HashMap<String,ServerHealthRequestHandler> requestHandlerMap=new HashMap<String,ServerHealthRequestHandler>();    //map to initiate request handler from where it will get pick
    /**
     * Health models keyed by server key, cleared and refilled every cycle while writeLock is held;
     * the socket handler gets it in submitTask and every handler gets it in captureMetrics.
     */
    private ConcurrentHashMap<String,ServerHealthModel> healthModelsMap=new ConcurrentHashMap<String, ServerHealthModel>();
    private CmonLog cmonLog;
    private CmonUtils cmonUtils;
    /**
     * Polling period in milliseconds, used both as the sleep after each cycle and as the retry
     * delay when the config is missing or invalid.
     */
    private long interval;
    /**
     * Guarded by this object's monitor; every method that touches it is synchronized, and run()
     * reads its size inside synchronized(this).
     */
    private ArrayList<ServerHealthObserver> consumerList=new ArrayList<ServerHealthObserver>();
    /**
     * Set by getDataProducer: true only on the call that created the producer, false on later
     * calls for the same path.
     */
    boolean isNeedToProduceData=false;
    private String producerName=null;
    private String strVectorSeparator;
    /**
     * Fair lock, so waiting threads get it roughly in arrival order; run() takes only the write
     * side, so any holder of readLock sees healthModelsMap either before or after a full cycle,
     * never half-filled.
     */
    ReentrantReadWriteLock readWriteLock=new ReentrantReadWriteLock(true);
    Lock readLock=readWriteLock.readLock();
    Lock writeLock=readWriteLock.writeLock();
    /**
     * Stays null when init gets no topology path, and is then passed as null to the config parser.
     */
    private TopologyFileParser topologyFileParser=null;

    // Reference of main class to send Data
    private cm_server_health_stats_v2 healthMon = null;
    
    private HashMap<String,ServerUpDownTimeModel> serverStatusMap=new HashMap<String,ServerUpDownTimeModel>();
    
    public HashMap<String, ServerUpDownTimeModel> getServerStatusMap() {
	return serverStatusMap;
    }

    public void setServerStatusMap(HashMap<String, ServerUpDownTimeModel> serverStatusMap) {
	this.serverStatusMap = serverStatusMap;
    }
    
    
    /**
     * The name given here is replaced by the config path in init().
     */
    public ServerHealthDataProducer(String producerName)
    {
	this.producerName=producerName;
    }
    
    /**
     * Returns null until run() has built the parser.
     */
    public ServerHealthCHKConfigParser getConfigParser() 
    {
		return configParser;
	}
    
    /**
     * Must be called before run() or registerConsumer(), since they dereference cmonLog and use
     * the path, interval and healthMon set here.
     */
    void init(CmonLog cmonLog, CmonUtils cmonUtils, long interval, String configFilePath,String strVectorSeparator, String topologyFilePath, cm_server_health_stats_v2 healthMon)
    {
	this.healthMon = healthMon;
	this.cmonLog=cmonLog;
	this.cmonUtils=cmonUtils;
	this.strVectorSeparator=strVectorSeparator;
	this.interval = interval;
	this.configFilePath=configFilePath;
	if(topologyFilePath != null)
	    topologyFileParser = new TopologyFileParser(cmonLog,topologyFilePath);
	
	// Overrides the "-Producer" name from getDataProducer, e.g. "a.json-Producer" becomes
	// "a.json".
	producerName=configFilePath;
    }
    
    /**
     * Static synchronized, so it shares the class lock with the dataProducerMap removals in run()
     * and closeResource(). Example: the first call for "a.json" creates "a.json-Producer" with the
     * flag true; a second call returns the same instance with the flag set false.
     */
    public static synchronized ServerHealthDataProducer getDataProducer(String filePath,CmonLog cmonLog)
    {
	ServerHealthDataProducer serverHealthDataProducer=null;

	if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLog(className, "getDataProducer", "", "", "dataProducerMap = "+dataProducerMap);

	if ((serverHealthDataProducer=dataProducerMap.get(filePath))==null)
	{
	    if(cmonLog.debugLevel >= cmonLog.INFO)cmonLog.debugLog(className, "getDataProducer", "", "", "Data Producer Thread will be start as new config file has been found.");
	    
	    serverHealthDataProducer=new ServerHealthDataProducer(filePath+"-Producer");
	    dataProducerMap.put(filePath, serverHealthDataProducer);
	    serverHealthDataProducer.isNeedToProduceData=true;
	}
	else
	{
	    if(cmonLog.debugLevel >= cmonLog.INFO)cmonLog.debugLog(className, "getDataProducer", "", "", "Data producer ="+serverHealthDataProducer.producerName+", is already running.");
	    // Same object as serverHealthDataProducer; only the flag changes.
	    dataProducerMap.get(filePath).isNeedToProduceData=false; 
	}
	
	return dataProducerMap.get(filePath);
    }
    
    /**
     * When INFO logging is on, the consumer is cast to cm_server_health_stats_v2 for its name, so
     * at that level only that type can register.
     */
    @Override
    public synchronized void registerConsumer(ServerHealthObserver consumer) //to add data consumer in array list.
    {
	consumerList.add(consumer);
	
	if(cmonLog.debugLevel>= cmonLog.INFO)
	    cmonLog.debugLog(className,"registerConsumer", "", "", "Registering consumer for config file = "+configFilePath+", Consumer = "+((cm_server_health_stats_v2)consumer).getConsumerName()+", ConsumerList size = "+consumerList.size());
    }

    /**
     * Status 0 closes each consumer's monitor and removes it from the list; any other status
     * leaves the list untouched, but closeResource() still runs in both cases.
     */
    @Override
    public synchronized void notifyObservers(byte status)  //methods to notify all observer i.e. consumers from the data producer that producer has stopped working.
    {
	if(cmonLog.debugLevel>= cmonLog.INFO)
	    cmonLog.debugLog(className, "notifyObservers", "", "", "Method called To notify observers is :"+status);
	
	Iterator<ServerHealthObserver> iterator=consumerList.iterator();
	
	while (iterator.hasNext()) 
	{
	   ServerHealthObserver consumer = iterator.next();
	   
	    if(status==0)
	    {
		consumer.closeMonitor();
		
		if(cmonLog.debugLevel >= cmonLog.INFO)
		    cmonLog.debugLog(className, "notifyObservers", "", "", "Un-Registering consumer for config file :- "+configFilePath+", Consumer :- "+((cm_server_health_stats_v2)consumer).getConsumerName());

		// Removal goes through the iterator so the list can change while it is being walked.
		iterator.remove();
	    }
	}
	
	if(cmonLog.debugLevel>= cmonLog.INFO)
	    cmonLog.debugLog(className, "notifyObservers", "", "", "Consumer List is become empty hence closing the request handler.consumer List size :-"+consumerList.size());
	
	closeResource();
    }
    /**
     * Marks servers under maintenance: for each key in healthModelsMap whose "data" entry is true
     * and whose model is not connected, it sets connFlag and a NaN response time. Returns false on
     * an empty response, empty JSON, empty data map or any exception.
     */
    public boolean getAndParseMaintenanceAPIResponse()
    {
	if(cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Method Called");

	String response = null;
	String urlString = configParser.getMaintenanceURL();
	try
	{
	    // Host and port from healthMon, when both are set, override the configured maintenance
	    // URL; the URL is then the protocol, host, ':' and port followed by the fixed dashboard
	    // path.
	    if(healthMon.host != null && healthMon.port != null)
	    {
		urlString = healthMon.protocol + healthMon.host + ":" + healthMon.port + "/DashboardServer/web/AlertDataService/showMaintenanceInfo?mode=0&patternType=1&vectorList=*";
		if(cmonLog.debugLevel >= cmonLog.INFO)cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Maintenance URL [host:port] = " + urlString);
		response = healthMon.sendRequestToServer(urlString);
	    }
	    else
	    {
		if(cmonLog.debugLevel >= cmonLog.INFO)cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Maintenance URL = " + configParser.getMaintenanceURL());
		response = healthMon.sendRequestToServer(urlString);
	    }
	
	    if(response == null || response.equals(""))
	    {
		cmonLog.errorLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Response is null/empty from Maintenance URL = " + urlString);
		return false;
	    }
			      
	    
	    JSONParser parser = new JSONParser();

	    JSONObject jsonObj = (JSONObject) parser.parse(response);
	
	    if(jsonObj == null || jsonObj.isEmpty())
	    {
		cmonLog.errorLog(className, "getAndParseMaintenanceAPIResponse", "", "", "JSON Response is null/empty for Maintenance URL = " + urlString);
		return false;
	    }
	    
			if(cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Maintenance URL (" + urlString + ") response = " + response);
	    
	    // A missing "data" key makes outerMap null, so isEmpty() throws and the catch returns
	    // false.
	    HashMap<String, Boolean> outerMap = (HashMap<String, Boolean>)jsonObj.get("data");
	    if(outerMap.isEmpty())
	    {
		cmonLog.errorLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Response Data Map is empty for Maintenance URL = " + urlString);
		return false;
	    }

	    
	    for(String key : Utils.getKeySet(healthModelsMap))
	    {
		// Example: data {"srvA": true} with srvA not connected sets srvA's connFlag and NaN time;
		// a server absent from the data or mapped to false keeps its values.
		if(outerMap.get(key) != null && outerMap.get(key) == true)
		{
		    if(healthModelsMap.get(key).isConnected == false)
		    {
		    	if(cmonLog.debugLevel >= cmonLog.INFO)cmonLog.debugLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Setting connFlag as true for Server = " + key);
		    healthModelsMap.get(key).connFlag = true;
		    healthModelsMap.get(key).setResponseTime(Double.NaN);
		    }
		}
	    }
    	    return true;
	}
	catch(Exception e)
	{
	    // Stack trace
		cmonLog.stackTraceLog(className, "getAndParseMaintenanceAPIResponse", "", "", "Error in getting or parsing response from Maintenance URL = " + urlString, e);
	    return false;
	}
    }
    /**
     * Once this removes the last consumer, the next run() cycle sees an empty list, removes the
     * producer and shuts its handlers down.
     */
    public  synchronized void detachedConsumer(ServerHealthObserver consumer)
    {
	// The method is synchronized, as are registerConsumer and the run loop's check of the list.
	if(consumerList.size()>0)
	{
		if(cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "detachedConsumer", "", "", "detached consumer is = "+((cm_server_health_stats_v2)consumer).getConsumerName()+", from producer is :-"+producerName);

	    consumerList.remove(consumer);
	}
    }
    
    /**
     * Sends the server to the handler for its type (matched case-insensitively) only when the
     * server is active; inactive servers and types whose handler is not in requestHandlerMap are
     * skipped.
     */
    public void submitTask(ServerConfig serverConfig, String tierName)
    {
	try
	{
	    if(cmonLog.debugLevel >= cmonLog.INFO)
		cmonLog.debugLog(className, "submitTask", "", "", "Method called.");

	    if(serverConfig.getType().equalsIgnoreCase("SOCKET") && serverConfig.isActive())
	    {
		ServerHealthSockUtil healthSockUtil = null;
		// Only the socket handler receives healthModelsMap at submit time; PING and HTTP handlers
		// get it later in captureMetrics.
		if((healthSockUtil=(ServerHealthSockUtil)requestHandlerMap.get("SOCKET"))!=null)
		    healthSockUtil.submitTask(serverConfig, tierName,healthModelsMap);
	    }	// if Socket Ends
	    else if(serverConfig.getType().equalsIgnoreCase("PING") && serverConfig.isActive())
	    {
		if(cmonLog.debugLevel >= cmonLog.INFO)
		    cmonLog.debugLog(className, "submitTask", "", "", "Configuring Thead pool for Tier : "+tierName+" PING Server :-"+serverConfig.toString());
		
	       	ServerHealthPingUtility pingUtility=null;
	       	if((pingUtility=(ServerHealthPingUtility)requestHandlerMap.get("PING"))!=null)
	       	    pingUtility.submitTask(serverConfig, tierName);
	    }
	    else if(serverConfig.getType().equalsIgnoreCase("HTTP") && serverConfig.isActive())
	    {
		if(cmonLog.debugLevel >= cmonLog.INFO)
		    cmonLog.debugLog(className, "submitTask", "", "", "Configuring Thead pool for Tier : "+tierName+" PING Server :-"+serverConfig.toString());
		ServerHealthHttpUtil httpUtil=null;
		if ((httpUtil=(ServerHealthHttpUtil)requestHandlerMap.get("HTTP"))!=null)
		    httpUtil.submitTask(serverConfig, tierName);
	    }	//if HTTP Ends
	}
	catch(Exception ex)
	{
	    cmonLog.stackTraceLog(className, "submitTask", "", "", "Exception in submitting task :-", ex); 
	}
    }
    @Override
    public void run() 
    {
	long startProcessingTime=0;

	if(cmonLog.debugLevel>= cmonLog.INFO)
	    cmonLog.debugLog(className,"run", "", "", "Method called to produce data for producer :"+producerName);

	// Built here on the polling thread, not in init, so config parsing starts only when the thread
	// runs.
	configParser=new ServerHealthCHKConfigParser(cmonLog,configFilePath,topologyFileParser,interval);
	    int count = 0;
	try
	{
	    while(true)
	    {
		byte status=0;
		startProcessingTime=System.currentTimeMillis();
		
		boolean noConsumer;
		synchronized(this)
		{
		    noConsumer=consumerList.size()==0;
		}
		// With no consumers left the producer unregisters itself; a later getDataProducer for the
		// same path then creates a new one.
		if(noConsumer)//if noy a single consumer is their it means every body leave the producer.
		{
		    if(cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "run", "", "", "Consumer list is 0 hence exiting the producer thread. "+producerName);
	
		    synchronized(ServerHealthDataProducer.class)
		    {
			dataProducerMap.remove(configFilePath);//removing producer from producer map.
		    }
		    closeResource();//also clearing request handler.
		    break;
		}

		// The parser reports 1 for a change, -1 to stop and 0 for a deleted file; other values
		// fall through to the topology check.
		status=configParser.isConfigurationFileModified();

		// any status other than 1, -1 and 0 is decided by the topology check
		if(status != 1 && status != -1 && status != 0)
		    status=configParser.isTologyModified();

		// -1 closes every consumer before the handlers are shut down and the thread exits.
		if(status == -1)
		{
		    // before every exit we have to notify to consumer.
		    notifyObservers((byte)0);
		    closeResource();
		    break;
		}
		else if(status == 0)
		{
		    cmonLog.errorLog(className, "run", "", "", "Configuration file = "+configFilePath+", is deleted from the path, hence checking after interval = "+interval+" ms.");
		    try
		    {
			// Only the clear is done under the lock, so readers see an empty map rather than stale
			// values while the file is missing.
			writeLock.lock();
			healthModelsMap.clear();
		    }finally
		    {
			try
			{
			    writeLock.unlock();
			}catch(IllegalMonitorStateException ex)
			{
			    cmonLog.errorLog(className, "run", "", "", "Write Lock is not taken, still unlocking the lock.");
			}
		    }
		    Thread.sleep(interval);
		    continue;
		}
		else if(status == 1)
		{
		    if(cmonLog.debugLevel>= cmonLog.INFO)
			cmonLog.debugLog(className,"run", "", "", "Config/Topology file has been modified on time :"+System.currentTimeMillis());
		    // Parsing comes before handler creation because initiateRequestHandlers reads the
		    // parser's health-check map.
		    checkAndParseConfigFile();//whenever same request handler is use it will be modify as per passed configuration.
		    initiateRequestHandlers();
		}
    
		try
	    	{
	       	    if(cmonLog.debugLevel>= cmonLog.INFO)
			cmonLog.debugLog(className,"run", "", "", "ReadLockCount ="+readWriteLock.getReadLockCount()+", ReadHoldCount = "+readWriteLock.getReadHoldCount()+", WriteLockCount ="+readWriteLock.getWriteHoldCount());
	       	    
	       	    // Held through clear, reset, submit and capture, so the whole refill counts as one
	       	    // update for readLock holders.
	       	    writeLock.lock();
	    	    healthModelsMap.clear();
	    	    // Handler resources are reset after the map is cleared and before any new task is
	    	    // submitted.
	    	    reInitiateResources();
	       	    HashMap <String,TierConfiguration>tierConfPropMap=null;
	       	    tierConfPropMap=configParser.getTierConfigPropMap();
	    	    String tierName=null;
		   
		    if(tierConfPropMap.size()>0 )
		    {
			for(Map.Entry<String,TierConfiguration> tierConfEntryMap:tierConfPropMap.entrySet())
			{
			    tierName=tierConfEntryMap.getKey();
			    ArrayList<ServerConfig> serverlist=tierConfEntryMap.getValue().getServerlist();
			    
			    if(cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "run", "", "", "Configured Server : "+serverlist+", Tier :- "+tierName);

			    if(serverlist.size()>0)
			    {
				// submit every configured server of this tier to its request handler.
				for(int i=0;i<serverlist.size();i++)
				{
				    submitTask(((ServerConfig)serverlist.get(i)), tierName);
				}//for Loop Ends
			    }
			}//tier Loop Ends
		    }// if tierConfEntrySet > 0 ,Ends
			
	    	    // Runs after every server has been submitted, so each handler can write its
	    	    // results into the map filled this cycle.
	    	    captureMetrics();        
		}
		finally
		{
		    // An unlock without a held lock is logged instead of letting
		    // IllegalMonitorStateException leave the loop.
		    try
		    {
			writeLock.unlock();
		    }
		    catch(IllegalMonitorStateException e)
		    {
			cmonLog.errorLog(className, "run", "", "", "Write Lock is not taken, still unlocking the write lock.");
		    }
		}
	
		// The sleep follows the processing, so a cycle takes its processing time plus interval.
		Thread.sleep(interval);
	    }
	}
	catch(Exception e)
	{
		cmonLog.stackTraceLog(className, "run", "", "", "Exception in data producer in producing the data  : ", e);
	    // Any escaping exception, including an InterruptedException from a sleep, closes all
	    // consumers and handlers through notifyObservers.
	    notifyObservers((byte)0);
	}
	    
    }
    
    /**
     * Blocks until parseMonitorConfigJson returns a non-zero result, logging an error and a
     * critical event and sleeping interval after each 0.
     */
    private void checkAndParseConfigFile()
    {
	if(cmonLog.debugLevel>= cmonLog.INFO)
	    cmonLog.debugLog(className,"checkAndParseConffigFile", "", "", "method called.");

	while(true)
	{
	    byte result=configParser.parseMonitorConfigJson();
	    
	    if(cmonLog.debugLevel>= cmonLog.INFO)
		cmonLog.debugLog(className,"checkAndParseConffigFile", "", "", "File check status = "+result);

	    if(result != 0)
	    	break;
	    else
	    {
		cmonLog.errorLog(className,"checkAndParseConffigFile", "", "", "Server Health Check Configuration is not proper or not exist, will again read after interval = "+interval+" ms.");
		
		try
		{
		   // write to event monitor.
			healthMon.logEvent("Critical", "Server Health Check Configuration is not proper or not exist");
		    Thread.sleep(interval);
		}catch(InterruptedException e)
		{
			cmonLog.stackTraceLog(className, "checkAndParseConffigFile", "", "", "Exception parsing config file :- ", e);
			// Restores the interrupt flag and returns; run() then goes on, and its next
			// Thread.sleep throws at once, ending the thread through the outer catch.
			Thread.currentThread().interrupt();
			return;
		}
	    }
	}
    }
    
	/**
	 * Asks each handler to write its results into healthModelsMap; the try wraps the whole loop,
	 * so an exception in one handler skips the handlers after it this cycle.
	 */
	private void captureMetrics() {
    	if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLog(className, "captureMetrics", "", "", "method called.");
    	
    	try {
    		for(Map.Entry<String, ServerHealthRequestHandler> reqHandlerMapEntry: requestHandlerMap.entrySet()) {
    			if(requestHandlerMap.get(reqHandlerMapEntry.getKey())!= null)
    				requestHandlerMap.get(reqHandlerMapEntry.getKey()).captureMetrics(healthModelsMap); //Socket metrics are captured at runTime; this waits for them.
    		}			
    	}
    	catch(Exception e) {
    		cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Exception in capturing metrics :- ", e);
    	}
		
	}

	/**
	 * Asks every current handler to reset its resources before a new cycle of submissions; an
	 * exception skips the remaining handlers.
	 */
	private void reInitiateResources()
    {
		if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLog(className, "reInitiateResources", "", "", "Method called.");
		
		try {			
			for(Map.Entry<String,ServerHealthRequestHandler> map : requestHandlerMap.entrySet())
			{
				if(requestHandlerMap.get(map.getKey())!=null)
					requestHandlerMap.get(map.getKey()).reInitiateResources();
			}
			
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, "reInitiateResources", "", "", "Re-initiate resources :-", e);
		}
    }
	
    /**
     * For PING, HTTP and SOCKET in turn, a type present in the parser's health-check map gets a
     * fresh handler (after any old one is shut down), and a type no longer present has its old
     * handler shut down and removed.
     */
    private void initiateRequestHandlers() 
    {
		if(cmonLog.debugLevel >= cmonLog.INFO)
	    	cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "Method called.");
	
		try {	
			if(configParser.getHealthChkMap().get("PING")!=null)
			{
				if(cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "Initiate PING request handler");
				if(requestHandlerMap.get("PING")!=null)
				{
					if(cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "ready to shut-down all previous PING request handler.");
					requestHandlerMap.get("PING").shutDown();
				}
				// A new handler replaces the old one rather than reusing it, and
				// initiateRequestHandler runs before it is put in the map.
				ServerHealthRequestHandler requestHandler= new ServerHealthPingUtility(configParser, cmonLog, cmonUtils, strVectorSeparator, this);
				requestHandler.initiateRequestHandler();
				requestHandlerMap.put("PING", requestHandler);
			}
			else if(requestHandlerMap.get("PING") !=null)
			{   
				if(cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "ready to shut-down PING request handler.");
	
				requestHandlerMap.get("PING").shutDown();
				requestHandlerMap.remove("PING");
			}
		
			if(configParser.getHealthChkMap().get("HTTP")!=null)
			{
				if(cmonLog.debugLevel >= cmonLog.INFO) 
					cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "Initiate HTTP request handler");
	
				if(requestHandlerMap.get("HTTP")!=null)
				{
					if(cmonLog.debugLevel >= cmonLog.INFO)					
					cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "ready to shutdown all previous HTTP request handler");
					requestHandlerMap.get("HTTP").shutDown();
				}
				ServerHealthRequestHandler requestHandler = new ServerHealthHttpUtil(configParser, cmonLog, cmonUtils, strVectorSeparator, this);
				requestHandler.initiateRequestHandler();
				requestHandlerMap.put("HTTP", requestHandler);
			}
			else if(requestHandlerMap.get("HTTP") !=null)
			{
				if(cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "ready to shutdown HTTP request handler");
	
				requestHandlerMap.get("HTTP").shutDown();
				requestHandlerMap.remove("HTTP");	
			}
		
			if(configParser.getHealthChkMap().get("SOCKET")!=null)
			{
				if(cmonLog.debugLevel >= cmonLog.INFO) 
					cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "Initiate SOCKET request handler");
	
				if(requestHandlerMap.get("SOCKET")!=null)
				{
					if(cmonLog.debugLevel >= cmonLog.INFO)					
					cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "ready to shut down all previous Socket request handler");
					requestHandlerMap.get("SOCKET").shutDown();
				}
				// The socket handler is built without the config parser, unlike the PING and HTTP
				// handlers.
				ServerHealthRequestHandler requestHandler = new ServerHealthSockUtil(cmonLog, cmonUtils, strVectorSeparator, this);
				requestHandler.initiateRequestHandler();
				requestHandlerMap.put("SOCKET", requestHandler);
			}
			else if(requestHandlerMap.get("SOCKET") !=null)
			{
				if(cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "initiateRequestHandlers", "", "", "ready to shut down Socket request handler");
	
				requestHandlerMap.get("SOCKET").shutDown();
				requestHandlerMap.remove("SOCKET");	
			}
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, "initiateRequestHandlers", "", "", "Exception in Initiating request handlers :", e);
		}
    }
    
    /**
     * Shuts down and removes every handler, then drops this path from dataProducerMap so the next
     * getDataProducer for it creates a new producer.
     */
    public void closeResource()
    {
		if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLog(className, "closeResource", "", "", "Method called. Request Handler Map before closing resource is :"+requestHandlerMap);
		
		try {
			ServerHealthRequestHandler handler=null;
			// Entries are removed through the iterator, which keeps the walk over
			// requestHandlerMap valid while it shrinks.
			for(Iterator<Map.Entry<String, ServerHealthRequestHandler>> mapItr= requestHandlerMap.entrySet().iterator();mapItr.hasNext();)
			{
				Map.Entry<String, ServerHealthRequestHandler> entry=mapItr.next();
				if( (handler=requestHandlerMap.get(entry.getKey())) !=null)
				{
					handler.shutDown();
					mapItr.remove();
				}
			}
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, "closeResource", "", "", "Exception in closing resources : ", e);
		}
	
		// Uses the class lock, as getDataProducer does, so the map is not changed while another
		// thread looks up or adds a producer.
		synchronized(ServerHealthDataProducer.class)
		{
		if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLog(className, "closeResource", "", "", "Removing file ("+configFilePath+") entry from dataProducerMap = "+dataProducerMap);
		// Removing a path that is already gone, as after run()'s no-consumer branch, leaves the
		// map unchanged.
		dataProducerMap.remove(configFilePath);
		if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLog(className, "closeResource", "", "", "After file entry removed from dataProducerMap = "+dataProducerMap);
		}
    }
    
    
    /**
     * Returns the live map itself, which run() clears and refills each cycle.
     */
    public ConcurrentHashMap<String, ServerHealthModel> getModeldataMap()
    {
	return healthModelsMap;
    }
    
    public String getProducerName() {
	return producerName;
    }

    public void setProducerName(String producerName) {
	this.producerName = producerName;
    }
}
