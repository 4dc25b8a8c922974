/*
 * Supplies a GenericTokenGenerator that produces no token, so any caller that selects it gets a
 * failed result.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import dorrerio.utils.gcp.TokenDto;

import monitor.common.CmonLog;

public class GenericRestCloudStackSignatureGenerator implements GenericTokenGenerator {

  /**
   * None of the three arguments is read, and the declared Exception is never thrown.
   */
  @Override
  public boolean setAccessToken(GenericRestConfiguration genericRestConfig, TokenDto tokenDTO, CmonLog cmonLog)
      throws Exception {
    
    // Always reports failure and never touches tokenDTO.
    return false;
  }

}
