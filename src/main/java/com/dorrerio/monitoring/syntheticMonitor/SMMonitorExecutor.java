/*
 * Runs synthetic monitors for the agent by handing the work to a cm_synthetic_monitor object built
 * around this executor, and keeps the test run manager, NDC and socket channels in step as
 * monitors come and go. Requests enter through addSMRequestInQueue, which rejects them when the
 * queue is at its configured limit; otherwise it registers the monitor under the test run key
 * strTestRun_partitionID, records its parameters in monParamMap and queues it. endMonitor tells
 * NDC to delete a monitor and, while a test run is running, calls stopMonitor, which deregisters
 * the monitor and closes its channel. stopAllMonitor does this for every channel-mapped monitor,
 * then shuts the request handler and channel reader, and partition switches are pushed to
 * CavMainGen over a short-lived socket.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.registration.MonitorDataContainer;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.TestRunController;
import com.dorrerio.monitoring.agent.registration.TestRunObserver;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

public class SMMonitorExecutor extends MonitorExecutor {
  /**
   * Owns the request queue, the monitor-id-to-channel map, the last-message map, the channel
   * reader and the CavMainGen address that the methods below read or change.
   */
  private cm_synthetic_monitor cm_synthetic_monitor_obj;
  /**
   * Used only as the class tag in every log call.
   */
  private String className = SMMonitorExecutor.class.getSimpleName();
  /**
   * Monitor id to the exact parameters passed to testRunMgr.addMon, so stopMonitor can hand the
   * same object to delMon; an entry's presence also marks a monitor that still has to be
   * deregistered.
   */
  private ConcurrentHashMap<String, MonParameters> monParamMap = new ConcurrentHashMap<String, MonParameters>();

  public SMMonitorExecutor(MonParameters monParameters, CmonConfig config, CmonUtils utils, CmonLog log,
          MonitorDataContainer dataContainer, TestRunMgr testRunManager, NDCServerInfo ndcServerInfo,
          TestRunObserver testRunObserver, ServerAgentHelper helper, CmonTraceLog traceLog) {
    super(monParameters, config, utils, log, dataContainer, testRunManager, ndcServerInfo, testRunObserver, helper, traceLog);
    // Created after super() so the inherited fields that cm_synthetic_monitor may read through
    // this executor are already set.
    cm_synthetic_monitor_obj = new cm_synthetic_monitor(this);
  }
  
  public cm_synthetic_monitor getCm_synthetic_monitor_obj() {
    return cm_synthetic_monitor_obj;
  }

  public void setCm_synthetic_monitor_obj(cm_synthetic_monitor cm_synthetic_monitor_obj) {
    this.cm_synthetic_monitor_obj = cm_synthetic_monitor_obj;
  }

  @Override
  public void run() {
    // All monitor work happens inside cm_synthetic_monitor; this executor only feeds it requests
    // and tears monitors down.
    cm_synthetic_monitor_obj.startMonitor();
  }

  /**
   * Synchronized so the size check and the enqueue below happen as one step per caller; without it
   * two callers could both pass the check and push the queue past the limit.
   */
  public synchronized boolean addSMRequestInQueue(MonParameters monParam) {

    // A limit of N rejects the request arriving when N requests are already queued, so at most N
    // are held.
    if (cm_synthetic_monitor_obj.getSMRequestQueue().size() >= serverAgentHelper.getSMGenMaxQueueSize()) {
      cmonLog.errorLog(className, "addSMRequestInQueue", "", "", "Unable to add monitor. Monitor queue is full. Monitor id = " + monParam.getMonitorId());
      // For monitor id m1 the reply is "m1:status=ERROR;msg=Unable to add monitor. Monitor queue
      // is full." followed by a newline.
      String msg = monParam.getMonitorId() + ":status=ERROR;msg=Unable to add monitor. Monitor queue is full.\n";
      
      sendErrorMessageToNDC(msg.getBytes(), msg.length(), cmonLog);
      // Passing true makes endMonitor only send the NDC delete request, which fits here because
      // the monitor was never added to testRunMgr or monParamMap.
      endMonitor(monParam.getMonitorId(), true);
      return false;
    }
    cmonLog.debugLogAlways(className, "addSMRequestInQueue", "", "", "\nBEFORE :  Test Run Partition Info = " + strTestRun + "_" + partitionID 
            +  "\n, Entry in testrun Mngr" + testRunMgr.getMapTestRunDataObj().keySet() + ", \nTest Run = " + monParam.getTestRun() + 
            ", Partition In mon = " + monParam.getMonPartitionID() + ", MonID  = " + monParam.getMonitorId() + ", G_MonID  = " + monParam.getgMonId());

    cmonLog.debugLogAlways(className, "addSMRequestInQueue", "", "", "Mon Parameter added to cm_synthetic_monitor. Monparam = " + monParam);
    
    // The test run entry may not exist before the first monitor is added, so the count is logged
    // only when it does.
    if (testRunMgr.getMapTestRunDataObj().get (strTestRun + "_" + partitionID) != null) {
      cmonLog.debugLogAlways(className, "addSMRequestInQueue", "", "", " Number of montor in TR = " + 
              strTestRun + "_" + partitionID + ", Count = " + testRunMgr.getMapTestRunDataObj().get 
              (strTestRun + "_" + partitionID).getListOfMonInfo().size()); 
    }
    // Register the monitor with the test run manager
    testRunMgr.addMon(strTestRun, monParam, "NDC [" + ndcServerInfo + "]");
    
    cmonLog.debugLogAlways(className, "addSMRequestInQueue", "", "", "AFTER : Test Run = " + monParam.getTestRun() + ", Partition In mon = " + monParam.getMonPartitionID() + ", MonID  = " + monParam.getMonitorId()
            + ", Number of monitor = " + testRunMgr.getMapTestRunDataObj().get (strTestRun + "_" + partitionID).getListOfMonInfo().size() 
            + ", \nEntry in testrun Mngr = " + testRunMgr.getMapTestRunDataObj().keySet());
    // Recorded after testRunMgr registration so stopMonitor finds an entry only for monitors that
    // really were added there.
    monParamMap.put(monParam.getMonitorId(), monParam);
    
    cm_synthetic_monitor_obj.addSMRequestQueue(monParam);
    return true;
  }
  
  public void endMonitor(String monId) {
    // A normal end, so the monitor is also stopped and deregistered, not just reported to NDC.
    endMonitor(monId, false);
  }
  
  public void endMonitor(String monId, boolean fromAddSMQueue) {
    try {
      cmonLog.debugLogAlways(className, "endMonitor", "", "", "Method called for Mon ID = " + monId);
      // With monitor id m1 the request reads "ndc_cavmon_msg:retry=0;mon_id=m1;" plus a newline.
      String monDeleteReq = "ndc_cavmon_msg:retry=" + 0 + ";"+ "mon_id=" + monId + ";\n";
      cmonLog.debugLogAlways(className, "endMonitor", "", "", "End monitor request = " + monDeleteReq);
      byte [] deleteReq = monDeleteReq.getBytes();
      try {
        // A send failure is logged and the local teardown below still runs.
        dataContainer.getDataConnectionManager().sendDataToNDC(deleteReq, deleteReq.length);
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "endMonitor", "", "", "Unable to send monitorEndRequest for MonitorID = " + monId, ex);
      }
      if (fromAddSMQueue == false && testRunObserver.getRunningTestRunMap().size() > 0) { // With no running test run there is nothing to stop
        
        // The controller is looked up under the same strTestRun_partitionID key used for
        // registration; it may be absent, so its stop is skipped while this executor's own
        // stopMonitor still runs.
        TestRunController runningTestRun = testRunObserver.getRunningTestRunMap().get(strTestRun + "_" + partitionID);
        if (runningTestRun != null)
          runningTestRun.stopMonitor(monId);
        stopMonitor(monId, "endMonitor");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "endMonitor", "", "", "Unable to send monitorEndRequest for MonitorID = " + monId, e);
    }
  }
  
  public void stopMonitor(String monId, String uniqueCaller) {
    try {
      cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Method Called. for close monitor for monID = " + monId + " and called from = " + uniqueCaller);
      // Read before any cleanup so the channel can be closed even after the monitor's parameters
      // have been removed.
      SocketChannel socketChannel = cm_synthetic_monitor_obj.getMonIDvsChannelMap().get(monId);
      if (monParamMap.get(monId) != null) {
        // while closing of previous channel if previous partition switch msg process then it will already removed the monID
        // from testRunMgr. In this case dont need to delete mongen data
        cmonLog.debugLogAlways(className, "stopMonitor", "", "", monId + ", calledFrom = " + uniqueCaller + "Test Run = " + strTestRun + "_" + partitionID + ","
            + " "+ " Before Deleting   : Entry in testrun Mngr = " + testRunMgr.getMapTestRunDataObj().keySet());
        if (testRunMgr.getMapTestRunDataObj().get (strTestRun + "_" + partitionID) != null) {
          cmonLog.debugLogAlways(className, "stopMonitor", "", "", monId + ", calledFrom = " + uniqueCaller + " "+ " Before Deleting   : number of monitors = " + testRunMgr.getMapTestRunDataObj().get (strTestRun + "_" + partitionID).getListOfMonInfo().size() + ", Entry in testrun Mngr = " + testRunMgr.getMapTestRunDataObj().keySet());
        }
        // Deregistration happens at most once per monitor, because the map entry is removed right
        // after, so later calls from endMonitor or stopAllMonitor skip this block.
        testRunMgr.delMon(strTestRun, monParamMap.get(monId), "NDC [" + ndcServerInfo + "]");
        cmonLog.debugLogAlways(className, "stopMonitor", "", "", monId + ", calledFrom = " + uniqueCaller + ", "+ "  After Deleting   : Entry in testrun Mngr = " + testRunMgr.getMapTestRunDataObj().keySet());
        monParamMap.remove(monId);
      }

      // The channel is closed and dropped from both channel maps whenever one is mapped to this monitor.
      // Failures while closing are logged, not thrown.
      if (socketChannel != null) {
        cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Last message = " + cm_synthetic_monitor_obj.getChannelVSLastMsgMap().get(socketChannel) + " for mon ID = " + monId + ", called from = " + uniqueCaller + ", Socket Address = " + socketChannel.socket().getInetAddress() + ":" + socketChannel.socket().getPort());
        // Dropping the last-message entry keeps that map from holding closed channels.
        cm_synthetic_monitor_obj.getChannelVSLastMsgMap().remove(socketChannel);
        cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Mon ID = " + monId + "socketChannel is alive = " + socketChannel.isConnected() + " socket channel is open = " + socketChannel.isOpen() + ", called from = " + uniqueCaller);
        socketChannel.socket().close(); 
        socketChannel.close();
        cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Mon ID = " + monId + "socketChannel is alive = " + socketChannel.isConnected() + " socket channel is open = " + socketChannel.isOpen() + ", called from = " + uniqueCaller);
        socketChannel = null;
        // Reached only if both closes succeed; an IOException leaves the id mapped to the channel
        // and goes to the catch below.
        cm_synthetic_monitor_obj.getMonIDvsChannelMap().remove(monId);
      }
    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "stopMonitor", "", "", "Exception occur while stopping monitor for mon id = " + monId + ", calledFrom = " + uniqueCaller + ". Exception =", e);
    }
  }
  
  public void stopAllMonitor()  {
    
    try { 
      // closed channel of current test run
      // TODO : If current test run has more than one partition?
      cmonLog.debugLogAlways(className, "stopAllMonitor", "", "", "Method Called. Number of channels " + cm_synthetic_monitor_obj.getMonIDvsChannelMap().size());
     
      // Each stopMonitor call removes its id from this same map while the loop runs over the key
      // set returned by Utils.getKeySet. Only monitors that have a channel are reached here.
      for (String monId: Utils.getKeySet(cm_synthetic_monitor_obj.getMonIDvsChannelMap())) {
        cmonLog.debugLogAlways(className, "stopAllMonitor", "", "", "Going to close channel for monID. = " + monId);
        stopMonitor(monId, "stopAllMonitor");
      }
      
      // Done after the channels are closed so the handler is not shut while monitors still have
      // open channels.
      cm_synthetic_monitor_obj.smRequestHandlerService.shutdown();
      // its same channelReader Obj for all monitor as it refer in cm_synthetic_monitor_obj
      cm_synthetic_monitor_obj.getChannelReader().stop();
      cmonLog.debugLogAlways(className, "stopAllMonitor", "", "", "close Channel Reader. State is Alive " + cm_synthetic_monitor_obj.getChannelReader().isAlive() + cm_synthetic_monitor_obj.getMonIDvsChannelMap().size());
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "stopAllMonitor", "", "", "Exception occur = ", e);
    }
  }
  
 
  public void createAndSendPartitionSwitchMsg (long partitionId) {
    
    cmonLog.debugLogAlways(className, "createAndSendPartitionSwitchMsg", "", "", "Method called.");
    // Without the cm_synthetic_monitor object there is no CavMainGen address, so nothing is sent.
    if (getCm_synthetic_monitor_obj() != null) {
      String returnString = null;
      Socket tsSocket = null;
      DataOutputStream dataOutputStream = null;
      try {
        // For test run 1234 and partition 5 the message is "o=cm_config;tr=1234;partitionId=5;"
        // plus a newline.
        returnString = "o=cm_config;tr=" + strTestRun + ";partitionId=" + partitionId + ";\n";
        cmonLog.debugLogAlways(className, "createAndSendPartitionSwitchMsg", "", "", "Going to send partition switch msg to CavmainGen. Partition switch message = " + returnString);
        // A new connection is opened for each switch message and closed right after sending.
        tsSocket = new Socket(getCm_synthetic_monitor_obj().getCavMainGenIp(), getCm_synthetic_monitor_obj().getCavMainGenPort()); 
        dataOutputStream = new DataOutputStream(tsSocket.getOutputStream());
        // writeUTF prefixes the text with a two-byte length and writes it in modified UTF-8, so
        // the receiver must read it the same way.
        dataOutputStream.writeUTF(returnString);
        dataOutputStream.flush();
        dataOutputStream.close();
        dataOutputStream = null;
        tsSocket.close();
        // Nulling the socket after a clean close lets the finally block skip it; it still closes
        // the socket when any step above threw.
        tsSocket = null;
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "createAndSendPartitionSwitchMsg", "", "", "Exception = ", ex);
      } finally {
        try {
          if (tsSocket != null && !tsSocket.isClosed()) {
            tsSocket.close();
            tsSocket = null;
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "createAndSendPartitionSwitchMsg", "", "", "Exception in closing socket", e);
        }
      }
    }
  }
  
  //To send error msg to NDC on error or exception
  public void sendErrorMessageToNDC(byte [] errorMsg, int msgLength, CmonLog cmonLog)
  {
    try 
    {
      cmonLog.debugLogAlways(className, "sendErrorMessageToNDC", "", "", "Method Called.");
      
      // Uses the data connection held by dataContainer; any exception is logged through the passed
      // log, which hides the inherited cmonLog inside this method, and is not rethrown.
      dataContainer.getDataConnectionManager().sendDataToNDC(errorMsg, msgLength);
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "sendErrorMessageToNDC", "", "", "Exception = ", e);
    } 
  }
}
