package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import dorrerio.utils.gcp.TokenDto;

import monitor.common.CmonLog;

/**
 * Purpose - Interface having method for token generation
 * 
 * Implemented by different token generators
 */
public interface GenericTokenGenerator {
  /**
   * Abstract method implemented by different type of token
   * @param genericRestConfig 	Receive the reference of {@link GenericRestConfiguration}
   * @param tokenDTO			Receive the reference of {@link TokenDto}
   * @param cmonLog				Receive the reference of {@link CmonLog} for log and debug
   * @return		boolean as true/false
   */
  public boolean setAccessToken(GenericRestConfiguration genericRestConfig, TokenDto tokenDTO, CmonLog cmonLog) throws Exception;
 
}
