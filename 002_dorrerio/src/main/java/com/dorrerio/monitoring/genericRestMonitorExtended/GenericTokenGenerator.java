package com.dorrerio.monitoring.genericRestMonitorExtended;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;

import monitor.common.CmonLog;

/**
 * Implementations fill tokenDto from config. What the returned flag means is up to each
 * implementation.
 */
public interface GenericTokenGenerator {
  
  /** Applies the token related values to the given token object.
   *
   * @param config     rest configuration
   * @param tokenDto   token object to fill
   * @param cmonLog    used to print the messages in the log file
   */
  public boolean setAccessToken(GenericRestConfiguration config, TokenDto tokenDto, CmonLog cmonLog) throws Exception; 
  
}
