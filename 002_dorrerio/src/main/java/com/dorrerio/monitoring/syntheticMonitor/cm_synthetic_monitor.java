/*
 * Acts as a synthetic monitor that starts a background channel reader and a fixed pool of
 * request-handler tasks, then keeps the calling thread in a sleep loop until the test ends or its
 * parameters are interrupted. The constructor takes an SMMonitorExecutor, keeps its MonParameters
 * and configures logging from them. startMonitor must run first, because it creates the thread
 * pool that startSMExecutorThread submits to. The reader and the handlers each receive this
 * object. Through its getters they reach the shared request queue, the monitoring-ID-to-channel
 * map, the channel-to-last-message map and the log.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

public class cm_synthetic_monitor extends cm_generic_monitor
{
  private String className = "cm_synthetic_monitor";

  /**
   * Unbounded queue shared with the request handlers; because it has no capacity limit, put never
   * waits for free space.
   */
  private  BlockingQueue<MonParameters> smRequestQueue = new LinkedBlockingQueue<MonParameters>();
  // ConcurrentHashMap <MonitoringID, SocketChannel>
  private ConcurrentHashMap<String, SocketChannel> monIDvsChannelMap = new ConcurrentHashMap<String, SocketChannel>();
  // ConcurrentHashMap <SocketChannel, Last Message>
  private ConcurrentHashMap<SocketChannel, String> channelVSLastMsgMap = new ConcurrentHashMap<SocketChannel, String>();
  private int minThread = 1;
  private int maxThread = 10;
  private int cavMainGenPort = -1;
  private String cavMainGenIp = "127.0.0.1";
  
  private SMChannelReader channelReader;
  private int maxRetry = 5;
  
  public ExecutorService smRequestHandlerService = null;
  
  
  
  public ConcurrentHashMap<SocketChannel, String> getChannelVSLastMsgMap() {
	return channelVSLastMsgMap;
}

/**
 * Replaces the whole map rather than its contents, so any reference obtained earlier from the
 * getter still points at the previous map.
 */
public void setChannelVSLastMsgMap(
		ConcurrentHashMap<SocketChannel, String> channelVSLastMsgMap) {
	this.channelVSLastMsgMap = channelVSLastMsgMap;
}
public BlockingQueue<MonParameters> getSMRequestQueue()
  {
    return smRequestQueue;
  }
  
  /**
   * Requests are appended in arrival order. If the thread is interrupted during put, the request
   * is not queued and the exception is only logged, so the caller is not told.
   */
  public void addSMRequestQueue(MonParameters nvParam)
  {
    try
    {
      smRequestQueue.put(nvParam);
    }
    catch (InterruptedException e)
    {
      cmonLog.stackTraceLog(className, "addSMRequestQueue", "", "", "Exception occur while adding request to queue. Exception = ", e);
    }
  }
  
  public ConcurrentHashMap<String, SocketChannel> getMonIDvsChannelMap()
  {
    return monIDvsChannelMap;
  }
  
  public void setMonIDvsChannelMap(ConcurrentHashMap<String, SocketChannel> monIDvsChannelMap)
  {
    this.monIDvsChannelMap = monIDvsChannelMap;
  }
  
  public int getCavMainGenPort()
  {
    return cavMainGenPort;
  }
  
  public void setCavMainGenPort(int cavMainGenPort)
  {
    this.cavMainGenPort = cavMainGenPort;
  }
  
  public String getCavMainGenIp()
  {
    return cavMainGenIp;
  }
  
  public void setCavMainGenIp(String cavMainGenIp)
  {
    this.cavMainGenIp = cavMainGenIp;
  }
  
  public SMChannelReader getChannelReader()
  {
    return channelReader;
  }
  
  public void setChannelReader(SMChannelReader channelReader)
  {
    this.channelReader = channelReader;
  }
  
  @Override
  public void runOnce()
  {}
  
  @Override
  public void usage(String usageMsg)
  {}
  
  /**
   * Always returns false, whatever arguments are passed.
   */
  @Override
  public boolean parseOption(String[] main_args)
  {
    return false;
  }
  
  public CmonLog getCmonLog()
  {
    return cmonLog;
  }
  
  public CmonConfig getCmonConfig()
  {
    return cmonConfig;
  }
  
  private SMMonitorExecutor executor;
  private MonParameters monParam = null;
  
  @Override
  public SMMonitorExecutor getExecutor()
  {
    return executor;
  }
  
  public void setExecutor(SMMonitorExecutor executor)
  {
    this.executor = executor;
  }
  
  /**
   * The executor must be non-null because it is dereferenced at once. Its MonParameters are
   * captured here, and startMonitor's loop later checks the interrupt flag on this captured
   * object.
   */
  public cm_synthetic_monitor(SMMonitorExecutor executor)
  {
    className = "cm_synthetic_monitor";

    debugLogfileName = "cm_synthetic_monitor_debug"; // log file name for logging log
    errorLogfileName = "cm_synthetic_monitor_error"; // log file name for logging error
    this.executor = executor;
    monParam = executor.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Submits exactly maxThread handlers to a pool of maxThread threads, so each handler gets its
   * own thread immediately. If called before startMonitor creates the pool, execute fails on a
   * null service and the catch only logs it.
   */
  public void startSMExecutorThread()
  {    
    try
    {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "startSMExecutorThread", "", "", "Method called.");
      
      for (int i = 0; i < maxThread; i++)
      {
        SMRequestHandler smRequestHandler = new SMRequestHandler(this);
        smRequestHandlerService.execute(smRequestHandler);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startSMExecutorThread", "", "", "Exception occured in executing synthetic monitor request handler service. Exception = ", e);
    }
  }
  
  /**
   * Order matters here: the pool is built first, then the reader thread starts, then the handlers
   * are submitted, and finally the method blocks in the polling loop. It returns only when the
   * loop ends or throws.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

      // pool size is maxThread, defaults to 10
      smRequestHandlerService = Executors.newFixedThreadPool(maxThread, new NamedThreadFactory(className));
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Executor service for synthetic monitor request handler with max thread = " + maxThread + " created.");
      
      channelReader = new SMChannelReader(this);
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Synthetic Monitor channel reader has been initialised.");
      
      channelReader.start();
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Synthetic Monitor channel reader thread started successfully.");
      
      startSMExecutorThread();
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Executor service for synthetic monitor request handler with max thread count = " + maxThread + " started successfully.");

      // Keeps running while the captured parameters exist and are not interrupted, or for as long
      // as the inherited isFromMain flag is set. The test-over check happens before each sleep, so
      // it is seen at most one interval late.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        if (isTestOver())
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "startMonitor", "", "", "Test is over so going to stop all monitor.");
          executor.stopAllMonitor();
          break;
        }
                
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "startMonitor", "", "", "Thread is sleeping for interval = " + executor.getMonParameters().getFrequency());
        // The frequency is read again on each pass from the executor's current parameters, in
        // milliseconds. An InterruptedException here leaves the loop through the outer catch.
        Thread.sleep(executor.getMonParameters().getFrequency());
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception occured = ", e);
    }
  }

}
