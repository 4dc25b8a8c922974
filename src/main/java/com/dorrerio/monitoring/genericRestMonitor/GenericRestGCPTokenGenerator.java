/*
 * Wraps the inherited GCP token fetch as this package's GenericTokenGenerator, reporting through
 * the return value whether a token came back.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import monitor.common.CmonLog;

public class GenericRestGCPTokenGenerator extends GCPTokenGenerator implements GenericTokenGenerator {

  @Override
  public boolean setAccessToken(GenericRestConfiguration genericRestConfig, TokenDto tokenDTO, CmonLog cmonLog) throws Exception { 
    // The configuration contributes only its token argument here, and a null or empty token yields
    // false.
    String token = getToken(genericRestConfig.getTokenArgument(), false, tokenDTO);
    if(token == null || token.equals("")) { 
      return false;
    }
     return true;
  }
  
 }
