/*
 * Fetches one URL with the token current at call time and returns the body as a one-entry map
 * keyed by that URL, so callers can match each result to its request; it returns null when there
 * is no response or anything throws.
 */
package com.dorrerio.monitoring.gcp_extended;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class GCPCallableService implements Callable<HashMap<String, String>>
{
  private String url;
  private GCPServiceAccountManager gcpSrvMngr;
  protected cm_gcp_extended_monitor monitorObj;
  protected long delayInterval = 0;

  public GCPCallableService(String pUrl, GCPServiceAccountManager pGcpSrvMngr, cm_gcp_extended_monitor pMonitorObj)
  {
    url = pUrl;
    gcpSrvMngr = pGcpSrvMngr;
    monitorObj = pMonitorObj;
  }

  @Override
  public HashMap<String, String> call() throws Exception
  {
    try 
    {
      String response = monitorObj.sendRequestToServer(url, gcpSrvMngr.getGcpTokenDtoObj().getGcpToken());
      if (response == null) 
        return null;

      HashMap<String, String> responseMap = new HashMap<String, String>();
      responseMap.put(url, response);

      return responseMap;

    } catch (Exception ex) {
      return null;
    }
  }
}
