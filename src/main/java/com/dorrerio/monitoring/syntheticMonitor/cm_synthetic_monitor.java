/*
 * Runs a synthetic monitor that serves queued MonParameters requests from a fixed pool of
 * SMRequestHandler tasks while an SMChannelReader thread runs beside them. startMonitor must come
 * first: it creates the pool, starts the reader, then submits the handlers. Each handler is given
 * this object, so all of them share the request queue and the two maps through the getters. The
 * calling thread then stays in a loop that sleeps for the configured frequency and calls
 * stopAllMonitor on the executor once the test is over. The maps link a monitor id to its socket
 * channel, and that channel to the last message seen on it.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

public class cm_synthetic_monitor extends cm_generic_monitor {
	private String className = "cm_synthetic_monitor";
	
	/**
	 * Unbounded LinkedBlockingQueue, so put in addSMRequestQueue never waits for free capacity; it
	 * fails only when the calling thread is interrupted.
	 */
	private BlockingQueue<MonParameters> smRequestQueue = new LinkedBlockingQueue<MonParameters>();
	
	// For maintaining monitor vs channel map. It will help to find channel and then find last mgs.
	private ConcurrentHashMap<String, SocketChannel> monIDvsChannelMap = new ConcurrentHashMap<String, SocketChannel>(); 
	
	// Last msg will be maintained in this map with associated channel.
	private ConcurrentHashMap<SocketChannel, String> channelVSLastMsgMap = new ConcurrentHashMap<SocketChannel, String>();
	private int minThread = 1;
	/**
	 * Used both as the pool size and as the number of handlers submitted, so the pool has one
	 * thread for each handler.
	 */
	private int maxThread = 10;
	//main generator port, -1 until set
	private int cavMainGenPort = -1;
	private String cavMainGenIp = "127.0.0.1";
	private SMChannelReader channelReader;
	private int maxRetry = 5;
	/**
	 * Null until startMonitor creates the pool, and handlers can only be submitted after that.
	 */
	public ExecutorService smRequestHandlerService = null;
	private SMMonitorExecutor executor;
	private MonParameters monParam = null;
	
	//getters and setters
	/**
	 * This method will return last message for all channels
	 */
	public ConcurrentHashMap<SocketChannel, String> getChannelVSLastMsgMap() {
		return channelVSLastMsgMap;
	}

	public void setChannelVSLastMsgMap(ConcurrentHashMap<SocketChannel, String> channelVSLastMsgMap) {
		this.channelVSLastMsgMap = channelVSLastMsgMap;
	}
	
	/**
	 * This method has been used to get msg queue.
	 */
	public BlockingQueue<MonParameters> getSMRequestQueue() {
		return smRequestQueue;
	}
	
	/**
	 * This method has been called to add msg in queue.
	 */
	public void addSMRequestQueue(MonParameters parameters) {
		// If the thread is interrupted while putting, the request is not queued and the exception
		// is only logged.
		try {
			smRequestQueue.put(parameters);
		} catch (InterruptedException e) {
			cmonLog.stackTraceLog(className, "addSMRequestQueue", "", "", "Exception occur while adding request to queue. Exception = ", e);
		}
	}
	
	public ConcurrentHashMap<String, SocketChannel> getMonIDvsChannelMap() {
		return monIDvsChannelMap;
	}

	public void setMonIDvsChannelMap(ConcurrentHashMap<String, SocketChannel> monIDvsChannelMap) {
		this.monIDvsChannelMap = monIDvsChannelMap;
	}
	
	public int getCavMainGenPort() {
		return cavMainGenPort;
	}

	public void setCavMainGenPort(int cavMainGenPort) {
		this.cavMainGenPort = cavMainGenPort;
	}

	public String getCavMainGenIp() {
		return cavMainGenIp;
	}

	public void setCavMainGenIp(String cavMainGenIp) {
		this.cavMainGenIp = cavMainGenIp;
	}
	
	public SMChannelReader getChannelReader() {
		return channelReader;
	}

	public void setChannelReader(SMChannelReader channelReader) {
		this.channelReader = channelReader;
	}
	
	public CmonLog getCmonLog() {
		return cmonLog;
	}
	
	public CmonConfig getCmonConfig() {
		return cmonConfig;
	}
	
	public SMMonitorExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(SMMonitorExecutor executor) {
		this.executor = executor;
	}

	/**
	 * The executor must be non-null. The log file names are set before configureLogsAndParam
	 * receives the executor's MonParameters, which are also kept in monParam for the run loop.
	 */
	public cm_synthetic_monitor(SMMonitorExecutor executor) {
		className = "cm_synthetic_monitor";
		debugLogfileName = "cm_synthetic_monitor_debug";
		errorLogfileName = "cm_synthetic_monitor_error";
		this.executor = executor;
		monParam = executor.getMonParameters();
		configureLogsAndParam(executor.getMonParameters());
	}
	
	@Override
	public boolean parseOption(String[] args) {
		return false;
	}

	@Override
	public void usage(String msg) {
		
	}

	/**
	 * Depends on smRequestHandlerService having been created by startMonitor; on a null pool the
	 * execute call throws and the exception is only logged.
	 */
	public void startSMExecutorThread() {
		try {
			if (cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLogAlways(className, "startSMExecutorThread", "", "", "Method called.");

			for(int i = 0; i < maxThread; i++) {
				SMRequestHandler handler = new SMRequestHandler(this);
				smRequestHandlerService.execute(handler);
			}
			
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startSMExecutorThread", "", "", "Exception occured in executing synthetic monitor request handler service. Exception = ", e);
		}
	}
	
	@Override
	public void startMonitor() {
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");

			smRequestHandlerService = Executors.newFixedThreadPool(maxThread);
			if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "startMonitor", "", "", "Executor service for synthetic monitor request handler with max thread = " + maxThread + " created.");

			channelReader = new SMChannelReader(this);
			if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "startMonitor", "", "", "Synthetic Monitor channel reader has been initialised.");
			
			channelReader.start();
			if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "startMonitor", "", "", "Synthetic Monitor channel reader thread started successfully.");
			
			// Start executor of thread for send/done request.
			startSMExecutorThread();
			if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "startMonitor", "", "", "Executor service for synthetic monitor request handler with max thread count = " + maxThread + " started successfully.");
		
			// && binds tighter than ||, so the loop runs while monParam is non-null and not
			// interrupted, or whenever isFromMain is true regardless of monParam.
			while(monParam != null && monParam.isInterrupted() == false || isFromMain == true) {
				// Checked before each sleep, so a finished test is noticed within one frequency
				// interval, and stopAllMonitor runs once before the loop exits.
				if (isTestOver()) {
					if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "startMonitor", "", "", "Test is over so going to stop all monitor.");
					executor.stopAllMonitor();
					break;
				}		
				
				if (cmonLog.debugLevel >= CmonLog.DEBUG)cmonLog.debugLogAlways(className, "startMonitor", "", "", "Thread is sleeping for interval = " + executor.getMonParameters().getFrequency());
				
				//Sleep for interval 
				Thread.sleep(executor.getMonParameters().getFrequency());
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception occured = ", e);
		}
	}

	@Override
	public void runOnce() {
	
	}
}
