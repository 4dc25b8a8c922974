/*
 * Reuses the inherited JMX monitor only for option parsing and connection setup. The start, usage
 * and run-once hooks are empty, so this adaptor never collects data itself.
 */
package com.dorrerio.monitoring.agent;

import com.dorrerio.monitoring.common.cm_jmx_monitor;

import javax.management.MBeanServerConnection;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class JMXMonitorAdaptor extends cm_jmx_monitor {

  public JMXMonitorAdaptor(CmonLog cmonLog, CmonConfig cmonConfig, CmonUtils cmonUtils) {
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.cmonUtils = cmonUtils;
  }

  @Override
  public void startMonitor() {
  }

  @Override
  public void usage(String arg) {
  }

  @Override
  public void runOnce() {
  }

  @Override
  public boolean parseOption(String[] args) {
    if (!parseJMXOption(args)) {
      return false;
    }
    return true;
  }

  public MBeanServerConnection getMbeanConnection() throws Exception {
    // Each call runs the inherited connection setup again before returning the connection it
    // stored.
    createMBeanServerConnection();
    return getMbServerConnection();
  }
}
