/*
 * Holds one process-wide CmonLog writing CavStatsdDebug.log and CavStatsdError.log under a logs
 * directory, shared by the listeners and by debug-level updates.
 */
package com.dorrerio.cavmon.cavstatsd.common;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

public class CavStatsdLogInitializer {
  private CmonLog cmonLog  = null;
  private CmonConfig cmonConfig = null;
  public CmonLog getCmonLog() {
    return cmonLog;
  }

  private CavStatsdLogInitializer(){
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath","logs");
    cmonLog = new CmonLog("CavStatsdDebug.log","CavStatsdError.log",cmonConfig);
  }
  
  /**
   * The nested holder class is initialized on first access, so the instance is built lazily and
   * exactly once even under concurrent calls.
   */
  static class CavStatsdLogInitializerSingelton {
    private static final CavStatsdLogInitializer logInitializerInstance = new CavStatsdLogInitializer();
  }

  public static CavStatsdLogInitializer getCavStatsdLogInstance() {
    return CavStatsdLogInitializerSingelton.logInitializerInstance;
  }
}
