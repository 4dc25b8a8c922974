package com.dorrerio.monitoring.genericRestMonitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import dorrerio.utils.gcp.TokenDto;

import monitor.common.CmonLog;

/**
 * Interface having method for token generation
 * Implemented by different token generators
 */
public interface GenericTokenGenerator {
  /**
   * Each implementation reports success through the returned boolean, and a failure may also
   * surface as a thrown exception.
   */
  public boolean setAccessToken(GenericRestConfiguration genericRestConfig, TokenDto tokenDTO, CmonLog cmonLog) throws Exception;
 
}
