/*
 * Builds the metrics reader named by a config's stats type, passing the shared utilities only to
 * the request and spectator readers. Each successful call overwrites the stored reader, so the
 * factory keeps only the last one it built.
 */
package com.dorrerio.monitoring.spring_boot;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class SpringBootDataReaderFactory {
  private CmonLog cmonLog;
  private final String className = "SpringBootDataReaderFactory";
  private SpringDataReader springDataReader;
  private CmonUtils cmonUtils = null;

  public SpringBootDataReaderFactory(CmonLog cmonLog, CmonUtils cmonUtils) {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
  }

  /**
   * Picks a reader from the stats type, compared case-insensitively: server, request, spectator or
   * ExtendedActuator. Each matching call replaces the stored reader and initializes it with the
   * log before returning it.
   */
  public SpringDataReader getMetricManagerFactory(SpringBootMonConfig config) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getMetricManagerFactory", "", "", "method called.");
    }

    // The stats type is read again in each branch, and a null value throws NullPointerException
    // here.
    if (config.getStatsType().equalsIgnoreCase("server")) {
      springDataReader = new SpringActuatorDataReader(config);
    } else if (config.getStatsType().equalsIgnoreCase("request")) {
      springDataReader = new SpringReqResponseDataReader(config, cmonUtils);
    } else if (config.getStatsType().equalsIgnoreCase("spectator")) {
      springDataReader = new SpringBootSpectatorDataReader(config, cmonUtils);
    } else if (config.getStatsType().equalsIgnoreCase("ExtendedActuator")) {
      springDataReader = new SpringBootExtendedActuatorDataReader(config);
    } else {
      // An unrecognized type throws before anything is assigned, so the previously stored reader
      // stays unchanged.
      throw new IllegalArgumentException("Unknown stats type: " + config.getStatsType());
    }
    // Callers therefore receive a reader that is already initialized.
    springDataReader.initialize(cmonLog);
    return springDataReader;
  }
}
