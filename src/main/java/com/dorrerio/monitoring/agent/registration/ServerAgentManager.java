package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.cavmon.cavstatsd.common.CavStatsdManager;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.registration.constants.AgentKeywordConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * Polling thread that keeps at most one ServerAgent for each controller key. serverAgentMap is a
 * plain HashMap shared with delServerAgent.
 */
public class ServerAgentManager extends Thread implements AgentKeywordConstants {
	private String className = "ServerAgentManager";
	private CmonConfig cmonConfig;
	private CmonLog cmonLog;
	private CmonUtils cmonUtils;
    private CmonTraceLog cmonTraceLog = null;
    
	public ServerAgentHelper agentHelper = null;
	// It stores the <controller key, ServerAgent>
	private HashMap<String, ServerAgent> serverAgentMap = new HashMap<String, ServerAgent>();
 
    /**
     * Given in milliseconds: 60000 ms is one minute. The sleep log divides by 60000, so an
     * interval under a minute is logged as 0 minute.
     */
    private long agentWaitInterval = 60000;
    
    private TestRunMgr testRunMgr = null;
    private CavStatsdManager statsdMgr = null;
    
	public ServerAgentManager(CmonLog cmonLog, CmonConfig cmonConfig, CmonTraceLog cmonTraceLog, CmonUtils cmonUtils, TestRunMgr testRunMgr) {
		super();
		this.cmonConfig = cmonConfig;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
        this.cmonTraceLog = cmonTraceLog;
        this.testRunMgr = testRunMgr;
        
        cmonLog.debugLogAlways(className, "Constructor", "", "", "Server Agent Manager has been initialized.");
	}

	
	/**
	 * This only drops the map entry and does not stop any thread here. If the key is still
	 * configured at the next change, a new agent is started for it.
	 */
	public void delServerAgent(String ndcControllerName){
	  synchronized (serverAgentMap) {
	  if (serverAgentMap.get(ndcControllerName) != null){
	    cmonLog.debugLogAlways(className, "delServerAgent", "", "", "Server Agent stopped for NDC Controller = " + ndcControllerName);
	    cmonTraceLog.monitorLog("ServerAgentManager", "NDC[" + ndcControllerName + "]", -1, "Server Agent stopped", "" );
	    serverAgentMap.remove(ndcControllerName);
	  }else{
      cmonLog.debugLogAlways(className, "delServerAgent", "", "", "Server Agent already stopped for NDC Controller = " + ndcControllerName);
	  }
	  }
	}


	/**
	 * Periodically reloads the agent keywords and starts agents for the configured controllers
	 */
	@Override
	public void run() {
		cmonLog.debugLogAlways(className, "run", "", "", "method called");
		
		try {
			agentHelper = new ServerAgentHelper(cmonLog, cmonConfig, cmonUtils);
			statsdMgr = new CavStatsdManager(cmonLog, agentHelper);

			while(true){
				// Agents are started or flagged only when this reports a change; otherwise the
				// loop just sleeps.
				boolean changed;
				synchronized (serverAgentMap) {
					changed = agentHelper.updateAgentKeywords(serverAgentMap);
				}
				if (changed) {
					// Yes, content has been changed
					if (agentHelper.getControllerAddressMap().size() > 0){ // Check and start only if at least one controller has been specified.
						cmonLog.debugLog(className, "run", "", "", "There are (" + agentHelper.getControllerAddressMap().size() + ") NDC controller has been configured.");
	        	checkAndStartServerAgent();
					}else{
						cmonLog.debugLog(className, "run", "", "", "There are no NDC controller has been configured.");
					}
					
					// Runs on every detected change, even when no controller is configured.
					statsdMgr.checkAndStartStatsdAgent();
					
				}else{
					cmonLog.debugLog(className, "run", "", "", "Nothing changed in previous configuration.");
				}
				
				cmonLog.debugLog(className, "run", "", "", "Server Agent Manager is sleeping for " + (agentWaitInterval / 60000) + " minute.");
				Thread.sleep(agentWaitInterval);
			}
		}catch (Exception e) {
			cmonLog.stackTraceLog(className, "run", "", "", "caught exception in runing Server Agent Manager", e);
		}
	}

	/**
	 * Starts a separate Server Agent thread for each newly configured controller;
	 * for controllers that already have one, flags the configuration as updated.
	 */
	private void checkAndStartServerAgent() {
	  Set<Map.Entry<String, NDCServerInfo>> ndcSet = agentHelper.getControllerAddressMap().entrySet();
		cmonLog.debugLogAlways(className, "checkAndStartServerAgent", "", "", "method called. NDC Controller = " + ndcSet);
		
		try {
			Iterator<Map.Entry<String, NDCServerInfo>> iterContoller = ndcSet.iterator();
			synchronized (serverAgentMap) {
			while (iterContoller.hasNext()){
			  Map.Entry<String, NDCServerInfo> pairs = iterContoller.next();
			  String key = pairs.getKey();
			  NDCServerInfo value  = pairs.getValue();
				
				if (serverAgentMap.containsKey(key) == false){
					// This is a new controller that needed to be started for the first time
					// Start thread ServerAgent for this new controller
					cmonLog.debugLogAlways(className, "checkAndStartServerAgent", "", "", "Starting Server Agent thread for controller = " + key);
					ServerAgent serverAgent  = new ServerAgent(cmonLog, cmonConfig, cmonUtils, value, this, testRunMgr, agentHelper, cmonTraceLog);
					Thread thSA = new Thread(serverAgent, "ServerAgent[" + key + "]");
					// The entry exists before the thread starts, so a delServerAgent call from the
					// agent, which is handed this manager, can find it.
					serverAgentMap.put(key, serverAgent);
					cmonTraceLog.monitorLog(className, "NDC[" + key + "]", -1, "Server Agent started.", "" );
					thSA.start();
				}
				else {
					// Server Agent created alreay for this controller, means thread is already running
					// just raise a flag and this controller server Agent will take care of rest
					cmonLog.debugLogAlways(className, "checkAndStartServerAgent", "", "", "Server Agent thread already running for controller = " + key);
					(serverAgentMap.get(key)).setCmonConfigUpdated(true);
				}
			}
			}
		}catch (Exception e) {
			cmonLog.stackTraceLog(className, "checkAndStartServerAgent", "", "", "Caught exception in checking state of NDC Controllers - " + ndcSet, e);
		}
	}
}
