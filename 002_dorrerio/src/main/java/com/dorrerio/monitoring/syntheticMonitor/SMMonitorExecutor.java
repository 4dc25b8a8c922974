/*
 * Runs a synthetic monitor engine and manages the lifecycle of the monitors it serves. run() hands
 * control to a cm_synthetic_monitor built around this executor. New requests go through
 * addSMRequestInQueue, which checks the queue bound, registers the monitor with the test-run
 * manager, records its parameters in monParamMap and then enqueues it. Teardown runs the other
 * way: endMonitor notifies the NDC and, unless the queue was full, stops the monitor in the
 * running test-run controller and here; stopMonitor deregisters it and closes its socket channel,
 * and stopAllMonitor does this for every channel before shutting down the engine's request handler
 * and channel reader.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.TestRunMonInfo;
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
   * Created in the constructor with a back-reference to this executor. Every other method reaches
   * the engine's queue, channel maps and reader through this field.
   */
  private cm_synthetic_monitor cm_synthetic_monitor_obj;
  private String className = "SMMonitorExecutor";
  /**
   * Keyed by monitor id and filled only by addSMRequestInQueue. stopMonitor deregisters a monitor
   * from testRunMgr only while its entry is present, then removes it, so the deregistration
   * happens at most once per add.
   */
  private ConcurrentHashMap<String, MonParameters> monParamMap = new ConcurrentHashMap<String, MonParameters>();
  
  public SMMonitorExecutor(MonParameters monParameters, CmonConfig cmonConfig, CmonUtils cmonUtils, CmonLog cmonLog, MonitorDataContainer dataContainer, TestRunMgr testRunMgr, NDCServerInfo ndcServerInfo, TestRunObserver testRunObserver, ServerAgentHelper serverAgentHelper, CmonTraceLog cmonMonLog) {
    super(monParameters, cmonConfig, cmonUtils, cmonLog, dataContainer, testRunMgr, ndcServerInfo, testRunObserver, serverAgentHelper, cmonMonLog);
    
    // Passing this lets the engine call back into the executor, for example to stop monitors.
    this.cm_synthetic_monitor_obj = new cm_synthetic_monitor(this);
  }

  public cm_synthetic_monitor getCm_synthetic_monitor_obj() {
    return cm_synthetic_monitor_obj;
  }

  public void setCm_synthetic_monitor_obj(cm_synthetic_monitor cm_synthetic_monitor_obj) {
    this.cm_synthetic_monitor_obj = cm_synthetic_monitor_obj;
  }
  
  @Override
  public void run() {
    cm_synthetic_monitor_obj.startMonitor();
  }
  
  /**
   * Synchronized, so two callers of this method cannot both pass the size check and overfill the
   * queue. Returns false when the request is rejected and true once it is queued.
   */
  public synchronized boolean addSMRequestInQueue(MonParameters monParameters){
    // The bound is inclusive: with a maximum of 100 and 100 requests queued, the next request is
    // rejected.
    if (cm_synthetic_monitor_obj.getSMRequestQueue().size() >= serverAgentHelper.getSMGenMaxQueueSize())
    {
      cmonLog.errorLog(className, "addSMRequestInQueue", "", "", "Unable to add monitor. Monitor queue is full. Monitor id = " + monParameters.getMonitorId());
      // Reply line has the form "<monitorId>:status=ERROR;msg=...\n", so the NDC can match the
      // error to the monitor.
      String errormsg = monParameters.getMonitorId() + ":status=ERROR;msg=Unable to add monitor. Monitor queue is full.\n";
      sendErrorMessageToNDC(errormsg.getBytes(), errormsg.length(), cmonLog);
      // isQueueFull=true sends only the end request to the NDC. It skips the test-run stop and
      // stopMonitor, because this monitor was never registered or queued.
      endMonitor(monParameters.getMonitorId(), true);
      return false;
    }
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "addSMRequestInQueue", "", "", "\nBEFORE :  Test Run Partition Info = " + strTestRun + "_" + partitionID + "\n, Entry in testrun Mngr"
        + testRunMgr.getMapTestRunDataObj().keySet() + ", \nTest Run = "
        + monParameters.getTestRun() + ", Partition In mon = "
        + monParameters.getMonPartitionID() + ", MonID  = " + monParameters.getMonitorId() + ", G_MonID  = " + monParameters.getgMonId());

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "addSMRequestInQueue", "", "", "Mon Parameter added to cm_synthetic_monitor. Monparam = " + monParameters);
    
    if(testRunMgr.getMapTestRunDataObj().get(strTestRun + "_" + partitionID) != null && (cmonLog.debugLevel >= CmonLog.INFO))
      cmonLog.debugLog(className, "addSMRequestInQueue", "", "", " Number of montor in TR = " + strTestRun + "_" + partitionID + ", Count = "
        + testRunMgr.getMapTestRunDataObj().get(strTestRun + "_" + partitionID).getListOfMonInfo().size());
    
    // Registration happens before the map entry and the enqueue, so the monitor is counted in its
    // test run before the engine can pick it up.
    testRunMgr.addMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");
    
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "addSMRequestInQueue", "", "", "AFTER : Test Run = "
        + monParameters.getTestRun() + ", Partition In mon = "
        + monParameters.getMonPartitionID() + ", MonID  = " + monParameters.getMonitorId() + ", Number of monitor = " 
        + testRunMgr.getMapTestRunDataObj().get(strTestRun + "_" + partitionID).getListOfMonInfo().size() + ", \nEntry in testrun Mngr = " + testRunMgr.getMapTestRunDataObj().keySet());

    // Recorded before the request is queued, so a stopMonitor that runs as soon as the engine
    // handles it still finds the parameters.
    monParamMap.put(monParameters.getMonitorId(), monParameters);
    cm_synthetic_monitor_obj.addSMRequestQueue(monParameters);
    
    return true;
  }

  /**
   * Normal end of a monitor: takes the full path, including the test-run controller and local
   * cleanup.
   */
  public void endMonitor(String monID){
    endMonitor(monID, false);
  }
  public void endMonitor(String monID, boolean isQueueFull){
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "endMonitor", "", "",
                "Method called for Mon ID = " + monID);
      }

      // End request format is "ndc_cavmon_msg:retry=0;mon_id=<monID>;\n".
      String monitorEndRequest = "ndc_cavmon_msg:retry=0;mon_id=" + monID + ";\n";
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "endMonitor", "", "", "End monitor request = " + monitorEndRequest);
      }
      byte[] buff = monitorEndRequest.getBytes();
      // A failed send is only logged, so local cleanup below still runs.
      try {
        dataContainer.getDataConnectionManager().sendDataToNDC(buff, buff.length);
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "endMonitor", "", "",
                "Unable to send monitorEndRequest for MonitorID = " + monID, ex);
      }
      // Skipped for the queue-full case and when no test run is running.
      if(!isQueueFull && testRunObserver.getRunningTestRunMap().size() > 0)
      {
        // Running test runs are keyed by test run and partition joined with an underscore, for
        // example test run "T1" and partition 7 give "T1_7".
        TestRunController testRunName = (TestRunController) testRunObserver.getRunningTestRunMap().get(strTestRun + "_" + partitionID);
        if(testRunName != null)
          testRunName.stopMonitor(monID);
        // Runs whether or not a controller was found, so the local registration and channel are
        // always released.
        stopMonitor(monID, "endMonitor");
      
      }
      
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "endMonitor", "", "",
              "Unable to send monitorEndRequest for MonitorID = " + monID, ex);
    }
  }
  
  /**
   * Two independent steps: drop the monitor's registration if its parameters are known, then close
   * its channel if connected. calledFrom is used only in log text. Only IOException is caught
   * here.
   */
  public void stopMonitor(String monID, String calledFrom){
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "stopMonitor", "", "", "Method Called. for close monitor for monID = " + monID + " and called from = " + calledFrom );
      }
      
      // Fetched before any cleanup, so the close step below still has the channel.
      SocketChannel socketChannel = cm_synthetic_monitor_obj.getMonIDvsChannelMap().get(monID);

      if (monParamMap.get(monID) != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "stopMonitor", "", "",
                  monID + ", calledFrom = " + calledFrom + "Test Run = " + strTestRun + "_" + partitionID
                  + ",  Before Deleting   : Entry in testrun Mngr = "
                  + testRunMgr.getMapTestRunDataObj().keySet());
        }
        
        if (testRunMgr.getMapTestRunDataObj().get(strTestRun + "_" + partitionID) != null && (cmonLog.debugLevel >= CmonLog.INFO)) {
          cmonLog.debugLog(className, "stopMonitor", "", "",
                  monID + ", calledFrom = " + calledFrom + "  Before Deleting   : number of monitors = "
                  + testRunMgr.getMapTestRunDataObj().get(strTestRun + "_" + partitionID).getListOfMonInfo().size()
                  + ", Entry in testrun Mngr = "
                  + testRunMgr.getMapTestRunDataObj().keySet());
        }
        // delMon gets the same parameters object that addMon received.
        testRunMgr.delMon(strTestRun, monParamMap.get(monID), "NDC [" + ndcServerInfo + "]");
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "stopMonitor", "", "",
                  monID + ", calledFrom = " + calledFrom + ",   After Deleting   : Entry in testrun Mngr = "
                  + testRunMgr.getMapTestRunDataObj().keySet());
        }
        
        monParamMap.remove(monID);
      }

      // A missing or unconnected channel is left as is, including its map entries.
      if (socketChannel != null && socketChannel.isConnected()) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "stopMonitor", "", "",
                  "Last message = " + cm_synthetic_monitor_obj.getChannelVSLastMsgMap().get(socketChannel) + " for mon ID = " + monID
                  + ", called from = " + calledFrom + ", Socket Address = " + socketChannel.socket().getInetAddress() + ":" + socketChannel.socket().getPort());
        }

        // The last-message entry is keyed by the channel object, so it is removed while that
        // reference is still held.
        cm_synthetic_monitor_obj.getChannelVSLastMsgMap().remove(socketChannel);
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "stopMonitor", "", "", "Mon ID = "+ monID + "socketChannel is alive = "+socketChannel.isConnected()+ " socket channel is open = " +  socketChannel.isOpen() + ", called from = " + calledFrom );
        }
        
        // The underlying socket is closed first, then the channel itself.
        socketChannel.socket().close();
        socketChannel.close();
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "stopMonitor", "", "", "Mon ID = "+ monID + "socketChannel is alive = "+socketChannel.isConnected()+ " socket channel is open = " +  socketChannel.isOpen() + ", called from = " + calledFrom );
        }
        
        socketChannel=null;
        // The id-to-channel entry is removed only after both closes succeed. If a close throws,
        // the catch below runs and the entry stays.
        cm_synthetic_monitor_obj.getMonIDvsChannelMap().remove(monID);
      }
    } catch (IOException ex) {
      cmonLog.stackTraceLog(className, "stopMonitor", "", "", "Exception occur while stopping monitor for mon id = " + monID + ", calledFrom = "+ calledFrom +". Exception ="  , ex);
    }

  }
  
  /**
   * Any exception, including one from the shutdown steps, is logged and not rethrown.
   */
  public void stopAllMonitor(){
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "stopAllMonitor", "", "", "Method Called. Number of channels " + cm_synthetic_monitor_obj.getMonIDvsChannelMap().size() );
      }

      // stopMonitor removes entries from this same map while the loop runs.
      for (String key : Utils.getKeySet(cm_synthetic_monitor_obj.getMonIDvsChannelMap())) {

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "stopAllMonitor", "", "", "Going to close channel for monID. = " + key );
        }
        stopMonitor(key, "stopAllMonitor");
      }
      // The request handler and channel reader are stopped only after every channel has been
      // processed.
      cm_synthetic_monitor_obj.smRequestHandlerService.shutdown();
      cm_synthetic_monitor_obj.getChannelReader().stop();
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "stopAllMonitor", "", "", "close Channel Reader. State is Alive " + cm_synthetic_monitor_obj.getChannelReader().isAlive() + cm_synthetic_monitor_obj.getMonIDvsChannelMap().size() );
      }
    } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "stopAllMonitor", "", "", "Exception occur = ", ex);
    }
  }
  
  
  /**
   * Sends the new partition to the main generator over a fresh TCP connection that is opened and
   * closed for each message. Failures are only logged.
   */
  public void createAndSendPartitionSwitchMsg(long partition){
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "createAndSendPartitionSwitchMsg", "", "", "Method called.");
    }
    
    if (getCm_synthetic_monitor_obj() != null) {
      Socket cmGenSSmoc = null;
      try {
        // Message format is "o=cm_config;tr=<testRun>;partitionId=<partition>;\n".
        String partitionSwitchMessage = "o=cm_config;tr=" + strTestRun + ";partitionId=" + partition + ";\n";
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {  
          cmonLog.debugLog(className, "createAndSendPartitionSwitchMsg", "", "", "Going to send partition switch msg to CavmainGen. Partition switch message = " + partitionSwitchMessage);
        }
        
        cmGenSSmoc = new Socket(getCm_synthetic_monitor_obj().getCavMainGenIp(), getCm_synthetic_monitor_obj().getCavMainGenPort());
        
        DataOutputStream out = new DataOutputStream(cmGenSSmoc.getOutputStream());
  
        // Send message to server
        out.writeUTF(partitionSwitchMessage);
        out.flush();
        // Closing the stream also closes the socket; the explicit socket close that follows does
        // the same again.
        out.close();
        cmGenSSmoc.close();
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "createAndSendPartitionSwitchMsg", "", "", "Exception = ", ex);
      }finally{
        // Closes the socket if an exception left it open.
        try {
          if(cmGenSSmoc != null && !cmGenSSmoc.isClosed())
          {
            cmGenSSmoc.close();
            cmGenSSmoc = null;
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "createAndSendPartitionSwitchMsg", "", "", "Exception in closing socket", e); 
        }
         
      }
    }
  } 
  
  /**
   * Logs through the passed-in cmonLog rather than the inherited one. Send failures are logged and
   * not thrown to the caller.
   */
  public void sendErrorMessageToNDC(byte[] buff, int length, CmonLog cmonLog){
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendErrorMessageToNDC", "", "", "Method Called.");
      }
      dataContainer.getDataConnectionManager().sendDataToNDC(buff, length);
      
    } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "sendErrorMessageToNDC", "", "", "Exception = ", ex);
    }
  }
  
}
