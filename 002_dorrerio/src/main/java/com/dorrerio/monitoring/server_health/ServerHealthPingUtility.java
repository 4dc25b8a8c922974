/*
 * Runs ping checks for configured servers on a fixed thread pool and turns each result into a
 * ServerHealthModel. initiateRequestHandler must run first: it closes any old pool via shutDown,
 * sizes a new one from the global "PING" configuration and wraps it in a completion service. Each
 * submitTask call queues one PingRequestHandler and raises PingRequestCount. captureMetrics then
 * takes exactly that many finished results in completion order, so submission and collection are
 * paired within a cycle. Along the way it keeps a shared up/down record per server in the data
 * producer's status map, keyed by "P_" plus the display name.
 */
package com.dorrerio.monitoring.server_health;

import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class ServerHealthPingUtility  extends ServerHealthAbstractUtil{

	private final String className="ServerHealthPingUtility";
	private ExecutorService executorPing=null;
	private CmonLog cmonLog=null;
	private ServerHealthCHKConfigParser configParser=null;
	/**
	 * Built over executorPing in initiateRequestHandler; it hands back futures in the order the
	 * pings finish, not the order they were submitted.
	 */
	private ExecutorCompletionService<JSONObject> pingPool = null;
	/**
	 * Tasks submitted but not yet collected; captureMetrics drains it to zero and
	 * reInitiateResources resets it.
	 */
	private int PingRequestCount = 0;
	private CmonUtils cmonUtils;
	private String strVectorSeparator;
	//Use for creating unique key for each server. This will be used for storing server status record
	private String pingIdentifier = "P_";
	
	private ServerHealthDataProducer dataProducerObj = null;
	
	public ServerHealthPingUtility(ServerHealthCHKConfigParser configParser,CmonLog cmonLog,CmonUtils cmonUtils,String strVectorSeparator,ServerHealthDataProducer dataProducerObj)
	{
		this.configParser=configParser;
		this.cmonLog=cmonLog;
		this.cmonUtils=cmonUtils;
		this.strVectorSeparator=strVectorSeparator;
		this.dataProducerObj=dataProducerObj;
	}
	@Override
	public boolean shutDown() {

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "shutDown", "", "", "Method called.");
		
		try
		{	
			// Nothing to close here, for example before the first initiateRequestHandler call or
			// after an earlier shutDown.
			if(executorPing == null)
				return false;
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "shutDown", "", "", "Closing ping thread pool");
			// shutdownNow interrupts running pings and drops queued ones. Nulling both fields lets
			// initiateRequestHandler build a fresh pool.
			executorPing.shutdownNow();
			executorPing = null;
			pingPool = null;
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "shutDown", "", "", "Exception in shutting down ping request handler :", e);
			return false;
		}
		return true;
	}


	@Override
	public boolean initiateRequestHandler() {

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Method called to initiate Ping request handler.");
		try
		{
			// Closes any pool from an earlier call so that a changed thread count takes effect. If
			// the PING configuration is then missing, the method returns false and leaves no pool.
			shutDown();
			PingConfiguration configuration=(PingConfiguration)configParser.getGlobalConfigPropMap().get("PING");
			if(configuration==null){
				return false;
			}
			if(executorPing == null){
				executorPing = Executors.newFixedThreadPool(configuration.getPingMaxThread(),new NamedThreadFactory("ServerHealthPingUtility"));
			}
			else{

				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Ping request pool connector thread already running.");
			}

			pingPool = new ExecutorCompletionService<JSONObject>(executorPing);

		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "initiateRequestHandler", "", "", "Exception in initiating the ping request handler :", e);
			return false;
		}
		return true;
	}

	
	public ExecutorService getExecutorPing() {
		return executorPing;
	}

	
	@Override
	public void reInitiateResources() {
		PingRequestCount = 0;
	}

	@Override
	public void submitTask(ServerConfig serverConfig, String tier) {

		if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "submitTask", "", "", "method called.");
		String test = pingIdentifier+serverConfig.getServerDispName();
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "submitTask", "", "", "Server Status map key = "+test);
		// Creates the status record only the first time this display name is seen, so its up/down
		// timestamps carry over from cycle to cycle.
		if(dataProducerObj.getServerStatusMap().get(pingIdentifier+serverConfig.getServerDispName()) == null)
		{
			ServerUpDownTimeModel sudtmodel = new ServerUpDownTimeModel();
			dataProducerObj.getServerStatusMap().put(pingIdentifier+serverConfig.getServerDispName(), sudtmodel);
		}
		// Throws if initiateRequestHandler has not yet created pingPool. The server's config
		// property must be a PingConfiguration, or the cast fails.
		pingPool.submit(new PingRequestHandler(serverConfig.getHostName(),serverConfig,cmonLog,cmonUtils,serverConfig.getServerDispName(),((PingConfiguration)serverConfig.getConfigProperty()).getPacketToCapture(),((PingConfiguration)serverConfig.getConfigProperty()).getIntervalToGetPckt(),tier));
		PingRequestCount++;
	}

	@Override
	public void captureMetrics(ConcurrentHashMap<String, ServerHealthModel> resultMap) {

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "captureMetrics", "", "", "Method called , PingRequestCount = "+PingRequestCount);
		
		try
		{
			while(PingRequestCount > 0 )
			{
				try
				{
				// take blocks until any submitted ping finishes, so the get below always works on
				// a future that has already completed.
				Future<JSONObject> futureResponse = pingPool.take();
				JSONObject resultJSON = futureResponse.get(10, TimeUnit.SECONDS);
				if (resultJSON == null)
				{
					cmonLog.errorLog(className, "captureMetrics", "", "", "Response for component is not found, hence not going to set data.");
					// This branch does its own decrement and skips the one at the end of the loop,
					// so each result is still counted once.
					PingRequestCount--;
					continue;
				}

				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "captureMetrics", "", "", "PING response = "+resultJSON);

				// The fields server, host, status, responseTime, tier and instance must all be
				// present and responseTime must parse as a double. Otherwise an exception is
				// thrown, the inner catch logs it and the result is dropped.
				ServerHealthModel model = new ServerHealthModel(resultJSON.get("server").toString(),resultJSON.get("host").toString());
				String status = resultJSON.get("status").toString();
				model.setResponseTime(Double.parseDouble(resultJSON.get("responseTime").toString()));
				model.isPingType=true;
				String key = pingIdentifier+resultJSON.get("server");
				// Status "1" means reachable. The record's isServerUp flag starts true, so the
				// first success stamps serverUpTime with the current time, clears the flag and
				// zeroes serverDownTime. Later successes leave that stamp alone until a failure
				// sets the flag again.
				if(status != null && status.equals("1")){
					model.isConnected=true;

					//Filling data for all and available graphs for each server 
					if(dataProducerObj.getServerStatusMap().get(key)!=null)
					{
					//Server is UP
						if(((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).isServerUp()){
							((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).setServerUpTime(System.currentTimeMillis());
							((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).setServerUp(false);
							((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).setServerDownTime(0);
							if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "captureMetrics", "", "", "Data is filled for all graph for server "+resultJSON.get("server"));
						}
					}
				}else{
					//Filling data for all and available graphs for each server 
					if(dataProducerObj.getServerStatusMap().get(key)!=null)
					{
						// A result of "1" never changes isServerDown, and it starts true, so the
						// first failure always takes a stamp. Example: a success at t=1000
						// followed by failures at t=2000 and t=3000. The first failure sets
						// serverDownTime to 2000 and clears isServerDown. The second finds
						// isServerUp true and isServerDown false, so the stamp stays at 2000.
						if(((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).isServerUp() == false || ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).isServerDown()){
							((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).setServerDownTime(System.currentTimeMillis());
							((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).setServerUp(true);
							((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).setServerUpTime(0);
							((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(key)).setServerDown(false);
							if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "captureMetrics", "", "", "Data is stored for all graph for server "+resultJSON.get("server"));
						}
					}
					model.isConnected=false;
				}
				// The key is tier, server and instance joined by strVectorSeparator, the same
				// shape the socket utility uses. A later result with the same three parts replaces
				// the earlier entry.
				resultMap.put(resultJSON.get("tier").toString()+strVectorSeparator+resultJSON.get("server").toString()+strVectorSeparator+resultJSON.get("instance").toString(),model);
				}
				catch(Exception ex)
				{
					// One failed result is left out; the others of this cycle are still taken.
					cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Exception in processing ping response", ex);
				}
				// Runs after a success and after a caught exception alike, so a failed result
				// still counts toward draining the loop.
				PingRequestCount--;
			}
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Caught exception in getting https url status",e);
		}
	}

}
