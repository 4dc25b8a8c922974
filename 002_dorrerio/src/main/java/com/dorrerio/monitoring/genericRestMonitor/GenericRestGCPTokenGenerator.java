/*
 * Adapts the inherited GCP token fetch to the generic REST token interface, turning the fetched
 * token into a success flag.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;

import monitor.common.CmonLog;

public class GenericRestGCPTokenGenerator extends GCPTokenGenerator implements GenericTokenGenerator {

  @Override
  public boolean setAccessToken(GenericRestConfiguration grCfg, TokenDto dto, CmonLog log) throws Exception {
    String token = getToken(grCfg.getTokenArgument(), false, dto);
    // Both null and an empty string count as failure, so true means getToken really produced a
    // token.
    if(token != null && !token.equals(""))
      return true;
    else
      return false;
  }
}
