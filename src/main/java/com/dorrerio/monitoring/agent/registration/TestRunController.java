/*
 * Runs one test run partition on its own thread: it starts, watches and stops monitor executors,
 * and sends the partition's heartbeat messages and collected data. The builder supplies the
 * collaborators, and init wires a heartbeat messenger, a data connection manager and a data
 * container around them. addMonitor only records wanted monitors in monParameterList. On a fixed
 * schedule the run loop reconciles that set with runningMonitorMap, starting executors for new
 * entries and stopping orphaned ones, and after each sleep it pushes collected data. The
 * monitor-handling methods are synchronized on the controller, so external calls never interleave
 * with a reconcile pass; all synthetic monitors share one SMMonitorExecutor.
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.registration.executor.LPSMonExecutor;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.syntheticMonitor.SMMonitorExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

public class TestRunController extends Thread 
{

  private final String className = "TestRunController";
  private String testRun = "NA";
  private long partitionID = 0;
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  private CmonConfig cmonConfig =  null;
  private TestRunMgr testRunMgr = null;
  /**
   * Volatile because setStopTest is called from other threads while run polls it; the flag is read
   * once per loop pass, so a stop takes effect within about one sleep interval.
   */
  private volatile boolean isToStopTest = false;
  /**
   * Interval in milliseconds between monitor reconcile passes; it also caps the loop's sleep time.
   * Kept at 10000 unless the builder supplies a positive value.
   */
  private long progressInterval = 10000L;
  /**
   * Wanted monitors, deduplicated by MonParameters equality; an entry here without a map entry is
   * started on the next reconcile pass.
   */
  private HashSet<MonParameters> monParameterList = new HashSet<MonParameters>();
  /**
   * Monitor id to the executor running it; every synthetic monitor id maps to the same shared
   * smMonitorExecutor instance.
   */
  private ConcurrentHashMap<String, MonitorExecutor> runningMonitorMap = new ConcurrentHashMap<String, MonitorExecutor>();
  private TestRunObserver testRunObserver = null;
  private TestHeartBeatMessanger messanger = null;
  private DataConnectionManager dataConnectionManager = null;
  private NDCServerInfo ndcServerInfo = null; 
  public MonitorDataContainer monitorDataContainer = null;
  /**
   * Zero means no check has happened yet, so the first loop pass always reconciles immediately
   * because the current time is at least 0.
   */
  private long nextCheckMonitorConfigTime = 0;
  private CmonTraceLog cmonTraceLog = null;
  private ServerAgentHelper agentHelper;
  /**
   * Created lazily by checkAndConfigureMonitors for the first synthetic monitor, then reused for
   * every later one.
   */
  private SMMonitorExecutor smMonitorExecutor = null;
  private String licenseDevice;


  /**
   * The builder must carry a non-null cmonLog and testRunObserver, since init logs through the
   * first and attaches to the second before this constructor returns.
   */
  public TestRunController(TestRunControllerBuilder builder){
	    init(builder);
    cmonLog.debugLog(className, "Constructor", "", "", "Test Run Controller("+testRun+"_"+partitionID+") initialied with NDC: "+ndcServerInfo);
  }
  
  /**
   * Order matters: the messenger, data connection manager and data container are built last
   * because they take fields assigned above, and the container reads its heartbeat interval from
   * the observer.
   */
  private void init(TestRunControllerBuilder builder) {
    testRun = builder.testRun;
    partitionID = builder.partitionID;
    ndcServerInfo = builder.ndcServerInfo;
    cmonConfig = builder.cmonConfig;
    cmonLog = builder.cmonLog;
    cmonUtils = builder.cmonUtils;
    agentHelper = builder.agentHelper;
    cmonLog.debug(className, "inint", "Helper TRC ="+agentHelper +", BUilder Helper ="+builder.agentHelper);
    // A zero or negative builder value, including the builder's default 0, leaves the 10000 ms
    // default in place.
    if(builder.progressInterval > 0) {
      progressInterval = builder.progressInterval;
    }
    testRunMgr = builder.testRunMgr;
    testRunObserver = builder.testRunObserver;
    cmonTraceLog = builder.cmonTraceLog;
    // Registers under the key testRun_partitionID; run later passes the same key to
    // testRunObserver.setStopTest when the test ends.
    testRunObserver.attach(this, testRun + "_" + partitionID);
    licenseDevice = builder.getLicenseDevice();
    messanger = new TestHeartBeatMessanger(testRunMgr, testRun, partitionID, licenseDevice, cmonLog);
    dataConnectionManager = new DataConnectionManager(ndcServerInfo, testRunObserver, cmonLog, agentHelper, cmonTraceLog, cmonUtils, testRun, partitionID);
    monitorDataContainer = new MonitorDataContainer(dataConnectionManager, cmonLog, ndcServerInfo, testRun,partitionID, testRunObserver.getDataHBInterval());
  }
 
  public DataConnectionManager getDataConnectionManager() {
    return dataConnectionManager;
  }

  public String getTestRun() {
    return testRun;
  }

  public long getPartitionID() {
    return partitionID;
  }
  
  public SMMonitorExecutor getSmMonitorExecutor()
  {
    return smMonitorExecutor;
  }


  public void setSmMonitorExecutor(SMMonitorExecutor smMonitorExecutor)
  {
    this.smMonitorExecutor = smMonitorExecutor;
  }


  /**
   * Stops at most one LPS monitor, of type "cm_get_file_req" or "cm_get_csv_req", because of the
   * break, and drops it from the running map. Returns true whether or not one was found. Returns
   * false only on an exception.
   */
  public synchronized boolean stopLPSMonitorsToChangeConnection()
  {
    cmonLog.debugLogAlways(className, "stopLPSMonitorsToChangeConnection", "", "", "method called. Test Run Controller(Test Run = "+testRun+", Partition Id = "+partitionID+", NDC ["+ndcServerInfo+"])");
    // The keys are read before the loop, and removals from the map happen only after the loop
    // ends.
    final Set<String> keys = Utils.getKeySet(runningMonitorMap);
    ArrayList<String> tempList = new ArrayList();

    try
    {
      //stop the first running LPS monitor
      for(String monId : keys)
      {
        cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Monitor Id = "+monId+" is marked to stop. Monitor Id : "+monId);  
        MonitorExecutor monitor = runningMonitorMap.get(monId);
        // Either request type counts as LPS here, though checkAndConfigureMonitors builds an
        // LPSMonExecutor only for cm_get_csv_req.
        if(monitor.getMonParameters().getType().equals("cm_get_file_req") || monitor.getMonParameters().getType().equals("cm_get_csv_req"))
        {
          tempList.add(monId);
          monitor.stopMonitor(true);//stop lps monitor
          break;
        }
      }

      if(tempList.size() > 0)
      {
        cmonLog.debugLogAlways(className, "stopLPSMonitorsToChangeConnection", "", "", "Test Run = "+testRun+", Partition Id = "+partitionID+"NDC["+ndcServerInfo+"], Stopping LPS monitor due to connection switch : "+tempList);
        // The parameters stay in monParameterList, so the next checkAndConfigureMonitors pass
        // finds no map entry for these ids and starts fresh executors on the current connection.
        for(String monId: tempList)
        {
          delRunningMonitorFromMap(monId);
        }
      }
      else
      {
        cmonLog.debugLogAlways(className, "stopLPSMonitorsToChangeConnection", "", "", "No LPS monitor are running in Test Run "+testRun+", Partition Id = "+partitionID);
      }

      return true;
    }
    catch(Exception e)
    {
      cmonLog.debugLogStackTrace(className, "stopLPSMonitorsToChangeConnection", "", "", "Exception in stopping LPS monitor ", e);
    }

    return false;
  }

  /**
   * Starts nothing itself; the new entry is picked up by checkAndConfigureMonitors on the run
   * loop's next reconcile pass.
   */
  public synchronized void addMonitor(MonParameters paramters) {
    try {
      cmonLog.debugLogAlways(className, "addMonitor", "", "" ,"method called. Test Run = " + testRun+", Partition id = "+partitionID+", NDC = ["+ndcServerInfo+"], Monitor = "+paramters);
      // Reconciles first, so stale executors are stopped or dropped before the set changes.
      checkRunningMonitorStatus();
      // Uses the HashSet's equals/hashCode check, so a MonParameters equal to a stored one is
      // ignored even if other fields differ.
      if(!monParameterList.contains(paramters)) {
        cmonLog.debugLogAlways(className, "addMonitor", "", "" ,"Test Run = " + testRun+", Partition id = "+partitionID+", Adding MonID ["+paramters.getMonitorId()+"] in monParameterList.");
        monParameterList.add(paramters);
      } else {
        cmonLog.debugLogAlways(className, "addMonitor", "", "" ,"Test Run = " + testRun+", Partition id = "+partitionID+", MonID - "+paramters.getMonitorId() +" already exists so, ignoring");
      }
      cmonLog.debugLog(className, "addMonitor", "", "" ,"Current list of monitors = "+monParameterList.size()+", Test Run = "+testRun+", Partition id = "+partitionID);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "addMonitor", "", "", "Caught exception = ", e);
    }
  }
  
  /**
   * Only raises the flag; the actual teardown happens in run, which ends the test without calling
   * testRunObserver.setStopTest on this path.
   */
  public void setStopTest() {
    cmonLog.debugLogAlways(className, "setStopTest", "", "", "method called. Test Run = " + testRun +", NDC = " + ndcServerInfo);
    this.isToStopTest = true;
  }

  /**
   * Returns true whether or not anything was stopped, including when the id is unknown, absent
   * from the map, or its parameters report isMonRunning true; false only when an exception is
   * thrown.
   */
  public synchronized boolean stopMonitor(String monId) {
    cmonLog.debugLogAlways(className, "stopMonitor", "", "", "method called. Monitor Id : "+monId);
    try {
      for(Iterator<MonParameters> iter = monParameterList.iterator(); iter.hasNext();) {
        MonParameters monitor = iter.next();
        // Both conditions are needed: an id in the wanted set that has no executor in the map is
        // left alone here.
        if(monitor.getMonitorId().equals(monId) && runningMonitorMap.containsKey(monId)) {
          // Synthetic monitors share one executor, so only this id is removed from the list and
          // map and the shared executor is told to stop just that monitor.
          if(monitor.getPgmName().indexOf("cm_synthetic_monitor")> -1)
          {
            cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Monitor Id = "+monId+" is marked to stop. Monitor : "+monitor);
            iter.remove();
            delRunningMonitorFromMap(monId);

            smMonitorExecutor.stopMonitor(monId, "stopMonitor from Test Run Controller");
            return true;
          }
          else
          {
            // A non-synthetic monitor is stopped only when its parameters report it is not
            // running; otherwise the loop continues and the method ends at the not-found log.
            if (monitor.isMonRunning() == false)
            {
              cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Monitor Id = " + monId + " is marked to stop. Monitor : " + monitor);
              iter.remove();
              runningMonitorMap.get(monId).stopMonitor(true);

              delRunningMonitorFromMap(monId);
              return true;
            }
          }
        }
      }

      // Reached when no entry matched, and also when a matching entry was skipped by the checks
      // above.
      cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Monitor Id = "+monId+" is not found in  monParameterList so, ignoring");
      return true;
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "stopMonitor", "", "", "Caught exception in stop monitor ["+monId +"]", e);
      return false;
    }
  }
  
  /**
   * Teardown for the whole partition: stops every mapped executor, then the shared synthetic
   * executor, then empties both collections so no later reconcile pass restarts anything.
   */
  public synchronized void stopAllMonitors() {
    cmonLog.debugLogAlways(className, "stopAllMonitors", "", "", "method called. Test Run Controller(Test Run = "+testRun+", Partition Id = "+partitionID+", NDC ["+ndcServerInfo+"])");
    final Set<String> keys = Utils.getKeySet(runningMonitorMap);
    // stop running monitor
    for(String monId : keys) {
      cmonLog.debugLogAlways(className, "stopMonitor", "", "", "Monitor Id = "+monId+" is marked to stop. Monitor Id : "+monId);
      runningMonitorMap.get(monId).stopMonitor(true);
    }
    
    cmonLog.debugLogAlways(className, "stopAllMonitors", "", "", "Test Run = "+testRun+", Partition Id = "+partitionID+"NDC["+ndcServerInfo+"], Removing all monitor threads from monitor list : "+runningMonitorMap);
    // The null check covers partitions that never configured a synthetic monitor.
    if(smMonitorExecutor != null)
    smMonitorExecutor.stopAllMonitor();
    //after stopping all monitor clear running monitor map
    runningMonitorMap.clear();
    
    cmonLog.debugLogAlways(className, "stopAllMonitors", "", "", "Test Run = "+testRun+", Partition Id = "+partitionID+"NDC["+ndcServerInfo+"]"+"Removing all monitor from monitor list : "+monParameterList);
    //removing all monitor parameters from monitor list
    monParameterList.clear();
  }

  /**
   * Returns true only when the id was present and removed; removing an unknown id just logs and
   * returns false.
   */
  public synchronized boolean delRunningMonitorFromMap(String monId) {
    cmonLog.debugLogAlways(className, "delRunningMonitorFromMap", "", "", "Removing monitor ("+monId+" ) from Running Map : "+runningMonitorMap);
    if ( runningMonitorMap.containsKey(monId)) {
      runningMonitorMap.remove(monId);
      cmonLog.debugLogAlways(className, "delRunningMonitorFromMap", "", "", "Monitor is removed form running monitor map. Running Monitor Map: "+runningMonitorMap);
      return true;
    }
    cmonLog.debugLogAlways(className, "delRunningMonitorFromMap", "", "", "Monitor is not exist in running monitor map. Running Monitor Map: "+runningMonitorMap);
    return false;
  }
  
  /**
   * Starts an executor for each wanted monitor that has no map entry. It runs from the run loop
   * after checkRunningMonitorStatus, so an id dropped there is restarted in the same pass if its
   * parameters are still wanted.
   */
  public synchronized void checkAndConfigureMonitors() {
    cmonLog.debugLog(className, "checkAndConfigureMonitors", "", "", "method called. Test Run = "+testRun+", Partition Id = "+partitionID+", NDC = ["+ndcServerInfo+"]");
    
    for(Iterator<MonParameters> iter = monParameterList.iterator(); iter.hasNext();)
    {
      MonParameters param = iter.next();
      // The map entry is the marker for started monitors; ids that already have one are only
      // logged.
      if (runningMonitorMap.get(param.getMonitorId()) == null) {
          Thread monitorThread = null;
          
          // Synthetic monitors are matched by program name, not by type, and never get their own
          // thread.
          if(param.getPgmName().indexOf("cm_synthetic_monitor")!=-1)//if new synthetic monitor config is come from Ndc then we need to create SM_Monitor_Executor and assign new monitor parameter to it.
          {
            // The shared executor and its thread are created once; later synthetic monitors only
            // queue requests to it.
            if (smMonitorExecutor == null)//if SM_Monitor_Executor is not created
            {
              smMonitorExecutor = new SMMonitorExecutor(param, cmonConfig, cmonUtils, cmonLog, monitorDataContainer, testRunMgr, ndcServerInfo, testRunObserver, agentHelper , cmonTraceLog);
              Thread smMonitorExecutorThread = new Thread(smMonitorExecutor, "Monitor Executor [NDC = " + ndcServerInfo.getNDCAddressByConnectingMode() + ", TR = " + testRun + ", MonitorId = " + param.getMonitorId() +", MonPartition = "+param.getMonPartitionID()+ ", TestRunControllerPart = "+partitionID+"]");
              smMonitorExecutorThread.start();
            }

            param.setMonitorIntf(smMonitorExecutor.getCm_synthetic_monitor_obj());
            // A rejected request removes the parameters from the wanted set, so the monitor is not
            // retried on later passes unless it is added again.
            if(!(smMonitorExecutor.addSMRequestInQueue(param)))//if failed to queue config request of synthetic monitor, remove monitor from config list
            {
              iter.remove();
              continue;
            }

            // Maps the id to the shared executor, which is why isRunning and stopMonitor calls on
            // a synthetic entry act on the shared executor.
            runningMonitorMap.put(param.getMonitorId(), smMonitorExecutor);
            cmonLog.debugLogAlways(className, "checkAndConfigureMonitors", "", "","Starting Monitor = " + param.getMonitorId() + ", Test Run = " + testRun+", Partition Id = "+partitionID+", NDC ["+ndcServerInfo.getNDCAddressByConnectingMode()+"]");
            continue;
          }
          
          MonitorExecutor monitor = null;
          // Type cm_get_csv_req selects the LPS executor; every other non-synthetic type,
          // cm_get_file_req included, uses the plain MonitorExecutor.
          if (param.getType().equals("cm_get_csv_req")) {//if monitor type is LPS, create object of LPSMonExecutor 
            cmonLog.debugLog(className, "checkAndConfigureMonitors", "", "", "Initiating LPS monitor ="+param.getPgmName());

            monitor = new LPSMonExecutor(param, cmonConfig, cmonUtils, cmonLog, monitorDataContainer, testRunMgr, ndcServerInfo, testRunObserver, agentHelper , cmonTraceLog);
          } else {
            monitor =  new MonitorExecutor(param, cmonConfig, cmonUtils, cmonLog, monitorDataContainer, testRunMgr, ndcServerInfo, testRunObserver, agentHelper , cmonTraceLog);
          }
          
          monitorThread = new Thread(monitor, "Monitor Executor [NDC = " + ndcServerInfo.getNDCAddressByConnectingMode() + ", TR = " + testRun + ", MonitorId = " + param.getMonitorId() + "]");
          // Registered before the thread starts, so the id counts as started from this point on.
          runningMonitorMap.put(param.getMonitorId(), monitor);
          
          cmonLog.debugLogAlways(className, "checkAndConfigureMonitors", "", "", "Starting Monitor = " + param.getMonitorId() + ", Test Run = " + testRun+", Partition Id = "+partitionID+", NDC ["+ndcServerInfo.getNDCAddressByConnectingMode()+"], runningMonitorMap = "+runningMonitorMap);
          monitorThread.start();
        } else {
          cmonLog.debugLog(className, "checkAndConfigureMonitors", "", "" ,"Monitor Id = "+param.getMonitorId()+" is already running. Monitor : "+param);
        }
    }
  }
  
  /**
   * For each mapped executor: if it is running but its id is gone from monParameterList, it is
   * told to stop; if it is not running, stopMonitor drops it from the list and map. Exceptions are
   * logged and end the pass early.
   */
  private synchronized void checkRunningMonitorStatus() {
    cmonLog.debugLog(className, "checkRunningMonitorStatus", "", "", "method called. Test Run = "+testRun+", Partition ID = "+partitionID +", NDC ["+ndcServerInfo+"]");
    
    try {
      final Set<String> keys = Utils.getKeySet(runningMonitorMap);
      
      for (String key : keys) {
        MonitorExecutor monitor = runningMonitorMap.get(key);
        
        // Only executors still running are checked against the wanted set; a stopped one goes
        // straight to stopMonitor below.
        if(monitor.isRunning()) {
          boolean isAvailable = false;
          Iterator<MonParameters> monParam = monParameterList.iterator();
          while(monParam.hasNext()) {
            MonParameters param = monParam.next();
            if(param.getMonitorId().equals(key)) {
              isAvailable = true;
              break;
            }
          }
          
          // The executor is only told to stop here; its map entry stays until a later pass finds
          // it no longer running.
          if(isAvailable == false) {
            cmonLog.debugLogAlways(className, "checkRunningMonitorStatus", "", "", "Monitor(Monitor Id = "+key+", Test Run = "+testRun +", Partition Id = "+partitionID +", NDC ["+ndcServerInfo+"] ) is not available into monitor list, it need to be stop");
            monitor.stopMonitor(true);//stop monitor missing from monitor list
          } else {
            cmonLog.debugLog(className, "checkRunningMonitorStatus", "", "", "Monitor(Monitor Id = "+key+", Test Run = "+testRun +", Partition Id = "+partitionID +", NDC ["+ndcServerInfo+"] is already running");
          }
        } else {
          cmonLog.debugLogAlways(className, "checkRunningMonitorStatus", "", "", "Monitor(Monitor Id = "+key+", Test Run = "+testRun +", Partition Id = "+partitionID +", NDC ["+ndcServerInfo+"] ) is not running, Removing from running monitor map");
          // Calls the synchronized stopMonitor on the same lock, which Java allows because the
          // lock is re-entrant.
          stopMonitor(key);
        }
      }
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "checkRunningMonitorStatus", "", "", "caught exception in checking running monitors(Test Run =  "+testRun +", Partition ID = "+partitionID +", NDC "+ndcServerInfo +")", e);
    }
  }
  
  /**
   * Sends the start message, then loops: it checks the three stop conditions, sends heartbeats
   * when due, reconciles monitors on the progress schedule, sleeps, then pushes data. Every exit
   * runs the same teardown: end-test message, stop monitors, stop the data container, then close
   * the data connection if it is still connected.
   */
  @Override
  public void run() {
    cmonLog.debugLog(className, "run", "", "", "method called");
    
    try {
      messanger.sendStartTestMessage();
      cmonLog.debugLog(className, "run", "", "", "Data Sample Interval = "+testRunObserver.getDataSampleInterval() +", HearBeat Interval = "+messanger.getHeartBeatInterval() +", Progress Interval = "+progressInterval);
      // The sleep is the smallest of the data sample, heartbeat and progress intervals; for
      // example, 15000, 30000 and 10000 give a 10000 ms sleep, so no periodic task waits more than
      // one full period.
      long nextSleepTime = testRunObserver.getDataSampleInterval();
      
      if(nextSleepTime > messanger.getHeartBeatInterval()) {
        nextSleepTime = messanger.getHeartBeatInterval();
      }

      if(nextSleepTime > progressInterval) {
        nextSleepTime = progressInterval;
      }

      while(true) {
        // Set by setStopTest from another thread, or by the stop branches below.
        if (isToStopTest) {
          messanger.sendEndTestRunMessage();
          cmonLog.debugLogAlways(className, "run", "", "" , "Mark stop all running monitor or exiting Test Run Controller(Test Run = " + testRun + ", Partition Id = "+partitionID+", NDC ["+ndcServerInfo+"])");
          stopAllMonitors();
          monitorDataContainer.stopMonitorDataContainer();
          if(dataConnectionManager.getConnection() != null && dataConnectionManager.getConnection().isConnected()) {
            cmonLog.debugLogAlways(className, "run", "", "", "Test Run("+testRun +", Partition Id ="+partitionID+") are over, hence closing data connection");
            dataConnectionManager.getConnection().closeConnection();
          }
          return;
        }

        // Only a result of exactly 1 ends the test here; this path also tells the observer the
        // test stopped, under the testRun_partitionID key.
        if (cmonUtils.isTestOver(testRun, partitionID) == 1) {
          cmonLog.debugLogAlways(className, "run", "", "", "Test run("+testRun+"_"+partitionID+") is over.");
          isToStopTest = true; 
          messanger.sendEndTestRunMessage();
          cmonLog.debugLogAlways(className, "run", "", "" , "Mark stop all running monitor or exiting Test Run Controller(Test Run = " + testRun + ", Partition Id = "+partitionID+", NDC ["+ndcServerInfo+"])");
          stopAllMonitors();
          monitorDataContainer.stopMonitorDataContainer();
          testRunObserver.setStopTest(testRun+"_"+partitionID);
          if(dataConnectionManager.getConnection() != null && dataConnectionManager.getConnection().isConnected()) {
            cmonLog.debugLogAlways(className, "run", "", "", "Test Run("+testRun +", Partition Id ="+partitionID+") are over, hence closing data connection");
            dataConnectionManager.getConnection().closeConnection();
          }
          return;
        }

        // The heartbeat is checked every pass, so it goes out at most one sleep interval after it
        // falls due.
        if(System.currentTimeMillis() >= messanger.getNextHeartBeatInterval()) {
          messanger.sendHeatBeatMessage();
        }

        // The reconcile order matters: stale executors are stopped or dropped before new ones are
        // started, and only then is the next check time advanced.
        if(System.currentTimeMillis() >= nextCheckMonitorConfigTime) {
          checkRunningMonitorStatus();
          checkAndConfigureMonitors();
          calculateNextCheckConfigTime();
        }

        cmonLog.debugLog(className, "run", "", "", "Test Controller is sleeping for "+nextSleepTime +" ms.");
        // An interrupt during the sleep throws into the catch below, which runs the teardown.
        Thread.sleep(nextSleepTime);
        
        // This branch returns after its stop sequence, like the other stop branches.
        if(printMetrics() == false) {
          cmonLog.debugLogAlways(className, "run", "", "", "Connection is closed from NDC, marking Test run("+testRun+"_"+partitionID+") is over");
          isToStopTest = true;
          messanger.sendEndTestRunMessage();
          cmonLog.debugLogAlways(className, "run", "", "" , "Mark stop all running monitor or exiting Test Run Controller(Test Run = " + testRun + ", Partition Id = "+partitionID+", NDC ["+ndcServerInfo+"])");
          stopAllMonitors();
          monitorDataContainer.stopMonitorDataContainer();
          testRunObserver.setStopTest(testRun+"_"+partitionID);
          if(dataConnectionManager.getConnection() != null && dataConnectionManager.getConnection().isConnected()) {
            cmonLog.debugLogAlways(className, "run", "", "", "Test Run("+testRun +", Partition Id ="+partitionID+") are over, hence closing data connection");
            dataConnectionManager.getConnection().closeConnection();
          }
          return;
        }
      }
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exeption in processing Test Run = "+testRun+", Partition ID = "+partitionID+", NDC ["+ndcServerInfo+"]", e);
      messanger.sendEndTestRunMessage();
      stopAllMonitors();
      monitorDataContainer.stopMonitorDataContainer();
      if(dataConnectionManager.getConnection() != null && dataConnectionManager.getConnection().isConnected()) {
        cmonLog.debugLogAlways(className, "run", "", "", "Test Run("+testRun +", Partition Id ="+partitionID+") are over, hence closing data connection");
        try {
          dataConnectionManager.getConnection().closeConnection();
        } catch(Exception e1){
          cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in closing data connection for Test Run("+testRun +", Partition Id ="+partitionID+").", e1);
        }
      }
      return;
    }
  }

  /**
   * The first call sets now plus progressInterval; later calls add progressInterval to the
   * previous target, so checks stay on a fixed grid. For example, a first call at 1000 with
   * interval 10000 gives 11000, then 21000. If the loop falls behind, successive passes reconcile
   * until the target passes the current time.
   */
  public void calculateNextCheckConfigTime() {
    cmonLog.debugLog(className, "calculateNextCheckConfigTime", "", "", "method called, Test Run = "+testRun+", Partition Id = "+partitionID);
    
    if(nextCheckMonitorConfigTime == 0) {
      nextCheckMonitorConfigTime = System.currentTimeMillis() + progressInterval;
    } else {
      nextCheckMonitorConfigTime += progressInterval;
    }
    
    cmonLog.debugLog(className, "calculateNextCheckConfigTime", "", "", "Next hearbeat will be sent on "+messanger.getDateAsString(nextCheckMonitorConfigTime) +", Test Run = "+testRun +", Parition Id = "+partitionID);
  }

  /**
   * Maps the data container's send status to whether the run loop should continue: only -5 returns
   * false and ends the test; -2 and every other status return true.
   */
  public boolean printMetrics() {
    int status = monitorDataContainer.sendDataToNDC();
    if(-2 == status) {
      cmonLog.errorLog(className, "printMetrics", "", "", "Montior metrics has not to send to NDC ["+ndcServerInfo+"], Test Run = "+testRun+", Partition Id = "+partitionID+", Data Connection is closed from NDC");
      return true;
    } else if(-5 == status) {
      cmonLog.errorLog(className, "printMetrics", "", "", "Montior metrics has not to send to NDC as test is not running ["+ndcServerInfo.getActiveNDCAddress()+"], Test Run = "+testRun+", Partition Id = "+partitionID);
      return false;
    } else {
      cmonLog.debugLog(className, "printMetrics", "", "", "Monitor metrics has been sent to  NDC ["+ndcServerInfo+"], Test Run = "+testRun+", Partition Id = "+partitionID);
      return true;
    }
    
  }

  /**
   * Queues the new parameters straight to the shared synthetic executor without touching
   * monParameterList or runningMonitorMap, so smMonitorExecutor must already exist.
   */
  public void updateMonitor(MonParameters newMonParams)
  {
    smMonitorExecutor.addSMRequestInQueue(newMonParams);
  }

  /**
   * Collects the controller's collaborators before construction. Test run, partition id and
   * observer come through the constructor; the others are chained setters, and cmonLog must be set
   * before build because the controller logs during construction.
   */
  public static class TestRunControllerBuilder {
    String testRun = "NA";
    long partitionID = 0;
    NDCServerInfo ndcServerInfo;
    CmonLog cmonLog = null;
    CmonUtils cmonUtils = null;
    CmonConfig cmonConfig = null;
    TestRunMgr testRunMgr = null;
    /**
     * The default 0 is not positive, so the controller keeps its own 10000 ms interval unless a
     * positive value is set here.
     */
    long progressInterval = 0;
    TestRunController testRunController = null;
    TestRunObserver testRunObserver = null;
    ServerAgentHelper agentHelper = null;
    CmonTraceLog cmonTraceLog ;
    String licenseDevice = "";

    public String getLicenseDevice() {
    	return licenseDevice;
    }
    public TestRunControllerBuilder setLicenseDevice(String licenseDevice) {
    	this.licenseDevice = licenseDevice;
    	return this;
    }
    
    public TestRunControllerBuilder(String testRun, long partitionID, TestRunObserver testRunObserver) {
      this.testRunObserver = testRunObserver;
      this.testRun = testRun;
      this.partitionID = partitionID;
    }
    
    public TestRunControllerBuilder setProgressInterval(long progressInterval) {
        this.progressInterval = progressInterval;
        return this;
      }

    public TestRunControllerBuilder setAgentHelper(ServerAgentHelper agentHelper) {
        this.agentHelper = agentHelper;
        return this;
      }

    public TestRunControllerBuilder setServerInfo(NDCServerInfo ndcServerInfo) {
      this.ndcServerInfo = ndcServerInfo;
      return this;
    }
    
    public TestRunControllerBuilder setCmonLog(CmonLog cmonLog) {
      this.cmonLog = cmonLog;
      return this;
    }
    
    public TestRunControllerBuilder setCmonUtils(CmonUtils cmonUtils) {
      this.cmonUtils = cmonUtils;
      return this;
    }
    
    public TestRunControllerBuilder setCmonConfig(CmonConfig cmonConfig) {
      this.cmonConfig = cmonConfig;
      return this;
    }
    
    public TestRunControllerBuilder setTestRunMgr(TestRunMgr testRunMgr) {
      this.testRunMgr = testRunMgr;
      return this;
    }
    /**
     * Each call builds a new controller that is already attached to the observer but not yet
     * started as a thread.
     */
    public TestRunController build() {
      return new TestRunController(this);
    }

    public String getTestRun() {
      return testRun;
    }

    public void setTestRun(String testRun) {
      this.testRun = testRun;
    }

    public TestRunControllerBuilder setCmonTraceLog(CmonTraceLog cmonTraceLog) {
      this.cmonTraceLog = cmonTraceLog;
      return this;
    }
  }
}
