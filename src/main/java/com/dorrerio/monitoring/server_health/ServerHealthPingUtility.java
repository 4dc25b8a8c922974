/*
 * Runs ping checks on a fixed thread pool sized from the "PING" global configuration and turns
 * each JSON result into a ServerHealthModel. initiateRequestHandler must run first to build the
 * pool and its completion service. submitTask then queues one PingRequestHandler per server and
 * raises PingRequestCount, and captureMetrics takes that many finished results. Each result's
 * "status" decides connected or not, the up/down times in the data producer's status map are
 * updated under a "P_" key, and the model is stored by tier, server and instance.
 * reInitiateResources zeroes the count between cycles.
 */
package com.dorrerio.monitoring.server_health;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class ServerHealthPingUtility extends ServerHealthAbstractUtil {
	
	private final String className = "ServerHealthPingUtility";

	private ExecutorService executorPing = null;
	private CmonLog cmonLog = null;
	private ServerHealthCHKConfigParser configParser = null;
	private ExecutorCompletionService<JSONObject> pingPool = null;
	/**
	 * Results still to be taken this cycle: raised by submitTask, lowered on each pass of the
	 * captureMetrics loop, zeroed by reInitiateResources.
	 */
	private int PingRequestCount = 0;
	private CmonUtils cmonUtils;
	private String strVectorSeparator;
	private String pingIdentifier = "P_"; //used to make unique key for ping configuration
	private ServerHealthDataProducer dataProducerObj = null;
	
	public ServerHealthPingUtility(ServerHealthCHKConfigParser configParser, CmonLog cmonLog, CmonUtils cmonUtils, String strVectorSeparator, ServerHealthDataProducer serverHealthDataProducer) {
		this.configParser = configParser;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.strVectorSeparator = strVectorSeparator;
		this.dataProducerObj = serverHealthDataProducer;
	}
	
	
	@Override
	public boolean shutDown(){
		cmonLog.debugLogAlways(className, "shutDown", "", "", "Method called.");
		try {
			// Returns false when no pool exists, so the call at the start of
			// initiateRequestHandler is harmless on first use.
			if(executorPing == null) return false;
			cmonLog.debugLogAlways(className, "shutDown", "", "", "Closing ping thread pool");
			executorPing.shutdownNow();
			executorPing = null;
			// Because pingPool is cleared too, submitTask throws a NullPointerException until
			// initiateRequestHandler runs again.
			pingPool = null;
			return true;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "shutDown", "", "", "Exception in shutting down ping request handler :", ex);
		}
		return false;
	}

	@Override
	public boolean initiateRequestHandler(){
	    cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Method called to initiate Ping request handler.");
		try {
			// Each call stops any old pool first, so the thread count follows the current
			// configuration; the else branch is reached only if shutDown threw before clearing the
			// field.
			shutDown();
			PingConfiguration pingConfProp = (PingConfiguration)configParser.getGlobalConfigPropMap().get("PING");
			// With no "PING" entry nothing is started and false is returned, with the old pool
			// already gone.
			if(pingConfProp == null ) return false;
			// A maximum thread count of zero or less makes newFixedThreadPool throw, and the
			// method returns false.
			if(executorPing == null)
				executorPing = Executors.newFixedThreadPool(pingConfProp.getPingMaxThread());
			else 
				cmonLog.debugLogAlways(className, "initiateRequestHandler", "", "", "Ping request pool connector thread already running.");
			pingPool = new ExecutorCompletionService<JSONObject>(executorPing);
			return true;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "initiateRequestHandler", "", "", "Exception in initiating the ping request handler :",ex);
		}
		return false;
	}
	
	public ExecutorService getExecutorPing() {
		return executorPing;
	}
	
	@Override
	public void reInitiateResources(){
		PingRequestCount = 0;
	}

	@Override
	public void submitTask(ServerConfig serverConfig, String strReqTag){
		cmonLog.debugLog(className, "submitTask", "", "", "method called.");
		
		cmonLog.debugLog(className, "submitTask", "", "", "Server Status map key = " + pingIdentifier + serverConfig.getServerDispName());
		// The key is "P_" plus the display name only, so two servers with the same display name
		// share one up/down entry.
		if(dataProducerObj.getServerStatusMap().get(pingIdentifier + serverConfig.getServerDispName()) == null)
		{
			ServerUpDownTimeModel objServerUpDownTime = new ServerUpDownTimeModel();
			dataProducerObj.getServerStatusMap().put(pingIdentifier + serverConfig.getServerDispName(), objServerUpDownTime);
		}
				
		// The config property must be a PingConfiguration, or the cast throws before the task is
		// queued and counted; packet count and interval are read from it.
		pingPool.submit(new PingRequestHandler(serverConfig.getHostName(), serverConfig, cmonLog, cmonUtils, serverConfig.getServerDispName(), ((PingConfiguration)serverConfig.getConfigProperty()).getPacketToCapture(), ((PingConfiguration)serverConfig.getConfigProperty()).getIntervalToGetPckt(), strReqTag));
		PingRequestCount++;
	}
	
	
	@Override
	public void captureMetrics(ConcurrentHashMap<String, ServerHealthModel> mapMonitorData) {
	    cmonLog.debugLog(className, "captureMetrics", "", "", "Method called , PingRequestCount = " + PingRequestCount);
		try {
			while (PingRequestCount > 0) {
				// Every failure, including an interrupt of take(), is caught inside the loop, so
				// every pass lowers the count.
				try {
					// take() blocks with no limit until some ping finishes; the 10 second limit on
					// get() does not wait, as the taken future is already done.
					JSONObject pingResponse = (JSONObject) ((Future<JSONObject>) pingPool.take()).get(10, TimeUnit.SECONDS);
			
					//if pingResponse is null, so there is nothing to process here
					if (pingResponse == null) {
						cmonLog.errorLog(className, "captureMetrics", "", "", "Response for component is not found, hence not going to set data.");
					}
					else {
						cmonLog.debugLog(className, "captureMetrics", "", "", "PING response = " + pingResponse);
						// A missing "server", "host", "status", "responseTime", "tier" or
						// "instance" field throws, and this result is skipped.
						ServerHealthModel objSH = new ServerHealthModel(pingResponse.get("server").toString(), pingResponse.get("host").toString());
						
						// Only the text "1" counts as up; any other value, e.g. "0", is down.
						String status = pingResponse.get("status").toString(); // Status is to define if machine is UP or not
						objSH.setResponseTime(Double.parseDouble(pingResponse.get("responseTime").toString()));
	
						objSH.isPingType = true;
					
						// Matches the entry made in submitTask only when the result's "server"
						// equals the display name used there.
						String strKey = pingIdentifier + pingResponse.get("server");
						
						if(status != null && status.equals("1")){
	
							objSH.isConnected = true;
							
							// The up time is stamped only while the up flag is set; clearing it
							// keeps the first stamp through later successes until a failure sets
							// it again.
							if(dataProducerObj.getServerStatusMap().get(strKey) != null && dataProducerObj.getServerStatusMap().get(strKey).isServerUp()){
								dataProducerObj.getServerStatusMap().get(strKey).setServerUpTime(System.currentTimeMillis());
								dataProducerObj.getServerStatusMap().get(strKey).setServerUp(false);
								dataProducerObj.getServerStatusMap().get(strKey).setServerDownTime(0L);
								cmonLog.debugLog(className, "captureMetrics", "", "", "Data is filled for all graph for server " + pingResponse.get("server"));
							}
						} else {
							// The first failure after a success stamps the down time and sets the
							// up flag; with the down flag false, later failures keep that first
							// stamp.
							if(dataProducerObj.getServerStatusMap().get(strKey) != null && (!dataProducerObj.getServerStatusMap().get(strKey).isServerUp() || dataProducerObj.getServerStatusMap().get(strKey).isServerDown())){
								dataProducerObj.getServerStatusMap().get(strKey).setServerDownTime(System.currentTimeMillis());
								dataProducerObj.getServerStatusMap().get(strKey).setServerUp(true);
								dataProducerObj.getServerStatusMap().get(strKey).setServerUpTime(0L);
								dataProducerObj.getServerStatusMap().get(strKey).setServerDown(false);
								cmonLog.debugLog(className, "captureMetrics", "", "", "Data is stored for all graph for server " + pingResponse.get("server"));
							}
						      objSH.isConnected = false;
						  }
						
						//store model to concurrent map
						mapMonitorData.put(pingResponse.get("tier").toString() + strVectorSeparator + pingResponse.get("server").toString() + strVectorSeparator + pingResponse.get("instance").toString(), objSH);

					}
				} catch (Exception ex) {
					// One failed result is left out; the others of this cycle are still taken.
					cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Exception in processing ping response", ex);
				}
					//decrementing ping request pool counter
					PingRequestCount--;
			}
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Caught exception in getting https url status", ex);
		}		
	}
}
