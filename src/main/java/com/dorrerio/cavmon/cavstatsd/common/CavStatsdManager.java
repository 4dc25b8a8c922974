/*
 * Starts, restarts and tunes the inbuilt and external statsd listeners from agent keywords.
 * checkAndStartStatsdAgent compares the current values from ServerAgentHelper with the previous
 * keyword map. It launches a missing listener when its bind keyword is present and relaunches a
 * running one whose bind keyword or buffer size changed, then applies pool max threads and the log
 * debug level. setStatsdConfig parses a bind keyword into the single shared CavStatsdConfig, and
 * launchStatsd starts a thread only when that left a non-zero port; sharing works because each
 * CavStatsd copies its values when constructed.
 */
package com.dorrerio.cavmon.cavstatsd.common;

import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.constants.AgentKeywordConstants;

import java.util.HashMap;

import monitor.common.CmonLog;

public class CavStatsdManager implements AgentKeywordConstants {

  private CmonLog cmonLog = null;
  private ServerAgentHelper agentHelper = null;
  private CavStatsd inbuiltStatsdObj = null;
  private CavStatsd extStatsdObj = null;
  private CavStatsdConfig cavStatsdConfig = null;

  /**
   * Passed to CavStatsd and its pool; launchStatsd uses 0 to pick the external slot and any other
   * value for the inbuilt one.
   */
  private final static byte INBUILTMODE = 1;  // for inbuilt
  private final static byte EXTERNALMODE = 0; // for external

  private String className = "CavStatsdManager";

  public CavStatsdManager(CmonLog cmonLog, ServerAgentHelper agentHelper){
    this.agentHelper = agentHelper;
    this.cmonLog  = cmonLog;
  }
  public void checkAndStartStatsdAgent() {

    cmonLog.debugLogAlways(className, "checkAndStartStatsdAgent", "", "", "Method called.");
    // Previous keyword values; a key missing here makes the Integer.parseInt or Byte.parseByte
    // below throw, and the final catch then logs it and skips the remaining steps.
    HashMap<String, String > prevAgentKeywordMap = agentHelper.getPrevAgentKeywordMap();
    try {

      if (inbuiltStatsdObj != null) {
        // Restart when the bind keyword was removed or differs from the previous one, or the
        // buffer size changed. If it was removed, setStatsdConfig sees null and sets port 0, and
        // launchStatsd declines, so the listener stays stopped.
        if ((agentHelper.getInBuiltStatsdConfig() == null) || (!agentHelper.getInBuiltStatsdConfig().equals(prevAgentKeywordMap.get("CAVSTATSD_BIND")))
                || (agentHelper.getInbuiltStatsdRCVBuffSize() != Integer.parseInt(prevAgentKeywordMap.get("CAVSTATSD_RECEIVE_BUFFER_LENGTH")))) {
          cmonLog.debugLogAlways(className, "checkAndStartStatsdAgent", "", "", "Inbuilt statsd keyword has updated hence restarting inbuilt statsd");
          inbuiltStatsdObj.shutDown();
          // Max threads are not reset on this path, so the new CavStatsd gets whatever value the
          // shared config already holds.
          setStatsdConfig(cavStatsdConfig, agentHelper.getInBuiltStatsdConfig(), agentHelper.getInbuiltStatsdRCVBuffSize(), agentHelper.getInbuiltStatsdDefaultThread());
          launchStatsd("INBUILT_STATSD", INBUILTMODE);
        }
      } else {
        String inBuiltStatsdConfig = agentHelper.getInBuiltStatsdConfig();
        if(inBuiltStatsdConfig != null) {
          if(cavStatsdConfig == null) {
            cavStatsdConfig = new CavStatsdConfig();
          }
          setStatsdConfig(cavStatsdConfig, inBuiltStatsdConfig, agentHelper.getInbuiltStatsdRCVBuffSize(), agentHelper.getInbuiltStatsdDefaultThread());
          cavStatsdConfig.setMaxThreads(agentHelper.getInbuiltStatsdMaxThread());
          launchStatsd("INBUILT_STATSD_THREAD", INBUILTMODE);
        }
      }

      // Same steps as above for the external listener, using the EXT_ keywords.
      if (extStatsdObj != null) {
        if ((agentHelper.getEXTStatsdConfig() == null) || (!agentHelper.getEXTStatsdConfig().equals(prevAgentKeywordMap.get("EXT_CAVSTATSD_BIND")))
                || (agentHelper.getEXTStatsdRCVBuffSize() != Integer.parseInt(prevAgentKeywordMap.get("EXT_CAVSTATSD_RECEIVE_BUFFER_LENGTH")))) {
          cmonLog.debugLogAlways(className, "checkAndStartStatsdAgent", "", "", "External statsd keyword has  updated hence restarting External statsd");
          extStatsdObj.shutDown();
          setStatsdConfig(cavStatsdConfig, agentHelper.getEXTStatsdConfig(), agentHelper.getEXTStatsdRCVBuffSize(), agentHelper.getEXTStatsdDefaultThread());
          launchStatsd("EXTERNAL_STATSD_THREAD", EXTERNALMODE);
        }
      } else {
        String extStatsdConfig = agentHelper.getEXTStatsdConfig();
        if(extStatsdConfig != null) {
          if(cavStatsdConfig == null) {
            cavStatsdConfig = new CavStatsdConfig();
          }
          setStatsdConfig(cavStatsdConfig, extStatsdConfig, agentHelper.getEXTStatsdRCVBuffSize(), agentHelper.getEXTStatsdDefaultThread());
          cavStatsdConfig.setMaxThreads(agentHelper.getEXTStatsdMaxThread());
          launchStatsd("EXTERNAL_STATSD",EXTERNALMODE);
        }
      }

      if (inbuiltStatsdObj != null || extStatsdObj != null) {
        if(inbuiltStatsdObj != null) {
          if ((prevAgentKeywordMap != null) && (agentHelper.getInbuiltStatsdMaxThread() != Integer.parseInt((String)prevAgentKeywordMap.get("CAVSTATSD_MAX_THREAD")))) {
            inbuiltStatsdObj.getThreadPoolInitializer().setMaxThread(agentHelper.getInbuiltStatsdMaxThread());
            cmonLog.debugLogAlways(className, "checkAndStartStatsdAgent", "", "", "Internal, update Max thread = " + inbuiltStatsdObj.getThreadPoolInitializer().getMaxThread());
          } else {
            // The pool is created inside CavStatsd.run after its socket binds, so right after a
            // launch it can still be null and is skipped until a later call.
            if(inbuiltStatsdObj.getThreadPoolInitializer() != null) {
              inbuiltStatsdObj.getThreadPoolInitializer().setMaxThread(agentHelper.getInbuiltStatsdMaxThread());
              cmonLog.debugLogAlways(className, "checkAndStartStatsdAgent", "", "", "Internal, Set Max thread = " + inbuiltStatsdObj.getThreadPoolInitializer().getMaxThread());
            }
          }
        }

        if(extStatsdObj != null) {
          if ((prevAgentKeywordMap != null) && (agentHelper.getEXTStatsdMaxThread() != Integer.parseInt((String)prevAgentKeywordMap.get("EXT_CAVSTATSD_MAX_THREAD")))) {
            extStatsdObj.getThreadPoolInitializer().setMaxThread(agentHelper.getEXTStatsdMaxThread());
            cmonLog.debugLogAlways(className, "checkAndStartStatsdAgent", "", "", "External, Update Max thread = " + extStatsdObj.getThreadPoolInitializer().getMaxThread());
          } else {
            if(extStatsdObj.getThreadPoolInitializer() != null) {
              extStatsdObj.getThreadPoolInitializer().setMaxThread(agentHelper.getEXTStatsdMaxThread());
              cmonLog.debugLogAlways(className, "checkAndStartStatsdAgent", "", "", "External, Set Max thread = " + extStatsdObj.getThreadPoolInitializer().getMaxThread());
            }
          }
        }

        // Both branches set the same level on the shared statsd log; the first only adds a log
        // line when the value differs from the previous one, and the else also covers a null
        // previous map.
        if ((prevAgentKeywordMap != null) && (agentHelper.getCavStatsdDebugLevel() != Byte.parseByte((String)prevAgentKeywordMap.get("CAVSTATSD_DEBUG_LEVEL")))) {
          CavStatsdLogInitializer.getCavStatsdLogInstance().getCmonLog().setDebugLevel(agentHelper.getCavStatsdDebugLevel());
          cmonLog.debugLogAlways(className, "checkAndStartStatsdAgent", "", "", "statsd debug level has been set : " + CavStatsdLogInitializer.getCavStatsdLogInstance().getCmonLog().debugLevel);
        } else {
          CavStatsdLogInitializer.getCavStatsdLogInstance().getCmonLog().setDebugLevel(agentHelper.getCavStatsdDebugLevel());
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "checkAndStartStatsdAgent", "", "", "Exception : ", e);
    }
  }

  private void setStatsdConfig(CavStatsdConfig statsdConfig, String statsdKeyword, int rcvbufSize, int numThreads) {
    cmonLog.debugLogAlways(className, "setStatsdConfig", "", "", "Method called.");

    try {
     if(statsdKeyword == null) {
       statsdConfig.setPort(0);
         return;
      }

      String[] statsdConfigArray = statsdKeyword.split(":");
      // Exactly three parts are needed, so an IPv6 address, whose colons add parts, is rejected
      // here.
      if(statsdConfigArray.length > 3  || statsdConfigArray.length < 3) {
        cmonLog.debugLogAlways(className, "setStatsdConfig", "", "", "stasd keyword format is wrong. Format :- <keyword> = <protocolType>:<IP>:<port>");
        statsdConfig.setPort(0);
        return;     
      } else {
        // Read Protocol type
        if(statsdConfigArray[0].trim().equals("UDP") || statsdConfigArray[0].trim().equals("TCP")) {
          statsdConfig.setProtocolType(statsdConfigArray[0].trim());
        } else {
          // An unknown protocol keeps the value already in the shared config, which is UDP unless
          // an earlier keyword set TCP.
          cmonLog.debugLogAlways(className, "setStatsdConfig", "", "", "configured protocol for  statsd is not UDP/TCP. Hence continuing with default protocol " + statsdConfig.getProtocolType());
        }

        // Read IP
        if(!statsdConfigArray[1].trim().equals("")) {
          statsdConfig.setBindIp(statsdConfigArray[1].trim());
        }
        // A non-numeric port throws here, and the catch below sets port 0.
        int port = Integer.parseInt(statsdConfigArray[2].trim());
        // Ports outside 1 to 65535, such as 70000, become 0, so no listener is launched.
        if ((port < 1) || (port > 65535)) {
          cmonLog.errorLog(className, "setPort", "", "", "Statsd- Configured  Port (" + port + ") is not valid.");
          cmonLog.debugLogAlways(className, "setPort", "", "", "Statsd- Configured  Port (" + port + ") is not valid.");
          port = 0;
        }
        statsdConfig.setPort(port);
        statsdConfig.setRcvBuffSize(rcvbufSize);
        statsdConfig.setNumThreads(numThreads);


        cmonLog.debugLogAlways(className, "setStatsdConfig", "", "", "Read Statsd configuration: " + statsdConfig.toString());
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setStatsdConfig", "", "", "Exception in reading config : ", e);
      statsdConfig.setPort(0);
    }

  }

  /**
   * Starts a named thread running a new CavStatsd built from the shared config and stores it in
   * the slot for its mode. Returns false without starting anything when the port is 0 or
   * construction fails.
   */
  private boolean launchStatsd(String threadName, byte mode) {
    cmonLog.debugLogAlways(className, "launchStatsd", "", "", "Launching statsd Thread.");

    try {
      if(cavStatsdConfig.getPort() != 0) {
        Thread statsdThread = null;
        if (mode == 0) {
          extStatsdObj = new CavStatsd(cavStatsdConfig , mode);
          statsdThread = new Thread(extStatsdObj, threadName);
        } else {
          inbuiltStatsdObj  = new CavStatsd(cavStatsdConfig , mode);
          statsdThread = new Thread(inbuiltStatsdObj , threadName);
        }
        // The listener binds its socket inside the new thread, so a bind failure is logged there
        // and does not change this return value.
        statsdThread.start();
        return true;
      } else {
        cmonLog.debugLogAlways(className, "launStatsd", "", "", "missing constraints. Hence statsd will not get started");
        return false;
      }
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "launchStatsd", "", "", "Exception in statsd thread", e);
      return false;
    }
  }

}
