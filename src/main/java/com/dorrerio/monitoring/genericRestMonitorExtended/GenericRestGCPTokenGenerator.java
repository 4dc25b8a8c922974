/*
 * Adapts the inherited GCP token helper to GenericTokenGenerator. It asks getToken for a token
 * from the configuration's token argument, passing the caller's DTO, and reports success only for
 * a non-null, non-empty result.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;

import monitor.common.CmonLog;

public class GenericRestGCPTokenGenerator extends GCPTokenGenerator implements GenericTokenGenerator 
{

  @Override
  public boolean setAccessToken(GenericRestConfiguration genericRestConfigurationObj, TokenDto dtoObj, CmonLog cmonLog) throws Exception
  {
    String gcpToken = this.getToken(genericRestConfigurationObj.getTokenArgument(), false, dtoObj);

    if(gcpToken != null && !gcpToken.equals("")){
      return true;
    } else {
      return false;
    }
  }
}
