/*
 * Runs socket checks through one long-lived SocketRequestHandler thread instead of a pool.
 * initiateRequestHandler stops any existing handler via shutDown and then starts a new one.
 * submitTask puts a ServerHealthModel for the server straight into the caller's result map. It
 * then makes sure a status record exists in the shared map and passes the same model object to the
 * handler.
 */
package com.dorrerio.monitoring.server_health;

import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ServerHealthSockUtil extends ServerHealthAbstractUtil{

	private final String className="ServerHealthSockUtil";
	private CmonLog cmonLog=null;
	private CmonUtils cmonUtils;
	SocketRequestHandler socketRequestHandler = null;
	private String strVectorSeparator;
	//Use for creating unique key for each server. This will be used for storing server status record
	public String socketIdentifier = "S_";
	
	private ServerHealthDataProducer dataProducerObj = null;
	
	public ServerHealthSockUtil(CmonLog cmonLog,CmonUtils cmonUtils,String strVectorSeparator,ServerHealthDataProducer dataProducerObj)
	{
		this.cmonLog=cmonLog;
		this.cmonUtils=cmonUtils;
		this.strVectorSeparator = strVectorSeparator;
		this.dataProducerObj=dataProducerObj;
	}

	@Override
	public boolean shutDown() {

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "shutDown", "", "", "Method called to shut down socket request handler.");
		try
		{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "shutDown", "", "", "No server is configured to check with socket connections");
			// Returns false when no handler is running, which is the normal case on the first
			// initiateRequestHandler call.
			if(socketRequestHandler == null)
				return false;
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "shutDown", "", "", "No server is configured to check with socket connections, hecne closing socket request handler");
			socketRequestHandler.shutdown();
			socketRequestHandler = null;
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "shutDown", "", "", "Exception in shutting down the socket request handler : ",e);
			return false;
		}
		return true;
	}

	@Override
	public boolean initiateRequestHandler() {

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Method called.");
		try
		{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Starting socket connecter thread");
			// After shutDown the field is null unless stopping the old handler threw, so a new
			// handler is normally created and started on every call.
			shutDown();
			if(socketRequestHandler == null)
			{
				socketRequestHandler = new SocketRequestHandler(cmonLog,cmonUtils,dataProducerObj);
				socketRequestHandler.start();
			}

		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "initiateRequestHandler", "", "", "Exception in intiating socket request handler :- ", e);
			return false;
		}
		return true;
	}

	
	
	public void submitTask(ServerConfig serverConfig,String tierName,
			ConcurrentHashMap<String, ServerHealthModel> resultMap) {

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "submitTask", "", "", "method called.");
		// The port must parse as an int, or a NumberFormatException reaches the caller. The config
		// property must be a SocketConfiguration.
		ServerHealthModel model = new ServerHealthModel(serverConfig.getServerDispName(), serverConfig.getHostName(),Integer.parseInt(serverConfig.getPortNumber()),serverConfig.getInstanceName(),((SocketConfiguration)serverConfig.getConfigProperty()).getSockTimeOut());
		// The model goes into resultMap before any check runs. Because the handler receives this
		// same object, any change made to it through the handler also shows in the map.
		resultMap.put(tierName+strVectorSeparator+serverConfig.getServerDispName()+strVectorSeparator+serverConfig.getInstanceName(), model);
		
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "submitTask", "", "", "Server Status map key = "+socketIdentifier + serverConfig.getServerDispName() + serverConfig.getPortNumber());
		if(dataProducerObj.getServerStatusMap().get(socketIdentifier + serverConfig.getServerDispName() + serverConfig.getPortNumber()) == null)
		{
			ServerUpDownTimeModel sudtmodel = new ServerUpDownTimeModel();
			dataProducerObj.getServerStatusMap().put(socketIdentifier + serverConfig.getServerDispName() + serverConfig.getPortNumber(), sudtmodel);
		}
		// Requires initiateRequestHandler to have run first, since socketRequestHandler is null
		// until then.
		socketRequestHandler.add(model);

	}
}
