/*
 * Queues socket checks with one SocketRequestHandler and waits for them when metrics are captured.
 * initiateRequestHandler stops any old handler and starts a new one with the data producer.
 * submitTask builds a ServerHealthModel per server, puts it straight into the caller's monitor map
 * and hands that same object to the handler, after making an up/down entry keyed "S_" plus display
 * name and port. captureMetrics reads no results of its own: it polls those models until each has
 * connected, failed or run out of time.
 */
package com.dorrerio.monitoring.server_health;

import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Socket checks go through a single SocketRequestHandler thread instead of a pool, so no result
 * count is kept: captureMetrics waits on the models themselves.
 */
public class ServerHealthSockUtil extends ServerHealthAbstractUtil {
	
	private final String className = "ServerHealthSockUtil";
	private CmonLog cmonLog = null;
	private CmonUtils cmonUtils;
	/**
	 * Null when stopped; shutDown and initiateRequestHandler test it to tell whether a handler
	 * exists.
	 */
	SocketRequestHandler socketRequestHandler = null;
	private String strVectorSeparator;	
	/**
	 * The display name and port follow this prefix with no separator, e.g. "web1" and "8080" give
	 * "S_web18080".
	 */
	public String socketIdentifier = "S_";
	private ServerHealthDataProducer dataProducerObj = null;
	
	public ServerHealthSockUtil(CmonLog cmonLog, CmonUtils cmonUtils, String strVectorSeparator, ServerHealthDataProducer serverHealthDataProducer) {
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.strVectorSeparator = strVectorSeparator;
		this.dataProducerObj = serverHealthDataProducer;
	}
		
	@Override
	public boolean shutDown() {
		cmonLog.debugLog(className, "shutDown", "", "", "Method called to shut down socket request handler.");
		try {
			cmonLog.debugLog(className, "shutDown", "", "", "No server is configured to check with socket connections");
			// Returns false when nothing runs, so the call at the start of initiateRequestHandler
			// is harmless on first use.
			if(socketRequestHandler == null)
				return false;
			cmonLog.debugLogAlways(className, "shutDown", "", "", "No server is configured to check with socket connections, hecne closing socket request handler");
			socketRequestHandler.shutdown();
			socketRequestHandler = null;
			return true;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "shutDown", "", "", "Exception in shutting down the socket request handler : ", ex);
		}
		return false;
	}

	@Override
	public boolean initiateRequestHandler() {
		cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Method called.");
		try {
			cmonLog.debugLogAlways(className, "initiateRequestHandler", "", "", "Starting socket connecter thread");
			// Stopping first means each call replaces the handler with a newly started one; the
			// null test fails only if shutDown threw before clearing the field.
			shutDown();
			if(socketRequestHandler == null){				
				socketRequestHandler = new SocketRequestHandler(cmonLog, cmonUtils, dataProducerObj);
				socketRequestHandler.start();}
			return true;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "initiateRequestHandler", "", "", "Exception in intiating socket request handler :- ", ex);
		}	
		return false;
	}
	
	public void submitTask(ServerConfig serverConfig, String keyPrefix, ConcurrentHashMap<String, ServerHealthModel> mapMonitorData) {
		cmonLog.debugLog(className, "submitTask", "", "", "method called.");
		// The port must parse as an int and the config property must be a SocketConfiguration;
		// either failure throws out of this method before anything is stored.
		ServerHealthModel serverModel = new ServerHealthModel(serverConfig.getServerDispName(), serverConfig.getHostName(), Integer.parseInt(serverConfig.getPortNumber()), serverConfig.getInstanceName(), ((SocketConfiguration)serverConfig.getConfigProperty()).getSockTimeOut());		
		// The model enters the monitor map before the check runs, keyed by prefix, display name
		// and instance, and captureMetrics later waits on this same object.
		mapMonitorData.put(keyPrefix + strVectorSeparator + serverConfig.getServerDispName() + strVectorSeparator + serverConfig.getInstanceName(), serverModel);
		
		cmonLog.debugLog(className, "submitTask", "", "", "Server Status map key = " + socketIdentifier + serverConfig.getServerDispName() + serverConfig.getPortNumber());
		if(dataProducerObj.getServerStatusMap().get(socketIdentifier + serverConfig.getServerDispName() + serverConfig.getPortNumber()) == null)
		{
			ServerUpDownTimeModel objServerUpDownTime = new ServerUpDownTimeModel();
			dataProducerObj.getServerStatusMap().put(socketIdentifier + serverConfig.getServerDispName() + serverConfig.getPortNumber(), objServerUpDownTime);
		}
		// Needs initiateRequestHandler first; otherwise socketRequestHandler is null and this
		// throws after both map entries are made.
		socketRequestHandler.add(serverModel);
	}

	/**
	 * Waits until each socket check of this cycle has its result, at most its socket timeout from
	 * the start of its connect, so no sample reads a server still connecting as down.
	 */
	@Override
	public void captureMetrics(ConcurrentHashMap<String, ServerHealthModel> mapMonitorData) {
		cmonLog.debugLog(className, "captureMetrics", "", "", "Method called.");
		try {
			// Deadlines are absolute, so waiting on the models one after another lasts at most
			// until the latest deadline, not their sum. For example, connectStart at 1000 ms with
			// sockTimeOut 5 stops waiting at 6000 ms. Models with a null channel are not waited
			// on, and 1000L keeps the product in long arithmetic.
			for (ServerHealthModel model : mapMonitorData.values())
				while (model.channel != null && !model.isConnected && model.failure == null && System.currentTimeMillis() < model.connectStart + model.sockTimeOut * 1000L)
					Thread.sleep(10);
		} catch (InterruptedException ex) {
			// An interrupt ends the wait for all remaining models, which are then read as they
			// stand.
			cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Interrupted while waiting for the socket checks :- ", ex);
		}
	}
}
