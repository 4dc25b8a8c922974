/*
 * Holds one service account's state for a GCP project: the account file path and its last modified
 * time, the current TokenDto, the project id, the log and the monitor object. call() turns every
 * configured vector into a GenericRestService that runs against the project's base URL with the
 * current token, then hands the list to the monitor's executeServiceAndGetData. clone() gives a
 * shallow copy, so a copy shares the token, log and monitor objects with the original until it is
 * given its own.
 */
package com.dorrerio.monitoring.gcp_extended;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class GCPServiceAccountManager implements Cloneable, Callable<HashMap<Integer, List<GenericRestModel>>>
{
  private String serviceAccountFilePath ;
  private long lastModifiedTime;
  private TokenDto gcpTokenDtoObj;
  private cm_gcp_extended_monitor cm_gcp_extended_monitor_obj;
  private CmonLog cmonLog;
  private int URLId;
  private String projectId;

  /**
   * Until set, URL ids start at 1, lastModifiedTime is -1 and projectId is "-1".
   */
  public GCPServiceAccountManager()
  {
    this.URLId = 1;
    this.lastModifiedTime = -1;
    this.projectId = "-1";
  }

  /**
   * @return the cm_gcp_extended_monitor_obj
   */
  public cm_gcp_extended_monitor getCm_gcp_extended_monitor_obj()
  {
    return cm_gcp_extended_monitor_obj;
  }

  /**
   * @param cm_gcp_extended_monitor_obj the cm_gcp_extended_monitor_obj to set
   */
  public void setCm_gcp_extended_monitor_obj(cm_gcp_extended_monitor cm_gcp_extended_monitor_obj)
  {
    this.cm_gcp_extended_monitor_obj = cm_gcp_extended_monitor_obj;
  }

  /**
   * @return the cmonLog
   */
  public CmonLog getCmonLog()
  {
    return cmonLog;
  }

  /**
   * @param cmonLog the cmonLog to set
   */
  public void setCmonLog(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  /**
   * @return the serviceAccountFilePath
   */
  public String getServiceAccountFilePath()
  {
    return serviceAccountFilePath;
  }

  /**
   * @param serviceAccountFilePath the serviceAccountFilePath to set
   */
  public void setServiceAccountFilePath(String serviceAccountFilePath)
  {
    this.serviceAccountFilePath = serviceAccountFilePath;
  }

  /**
   * @return the lastModifiedTime
   */
  public long getLastModifiedTime()
  {
    return lastModifiedTime;
  }

  /**
   * @param lastModifiedTime the lastModifiedTime to set
   */
  public void setLastModifiedTime(long lastModifiedTime)
  {
    this.lastModifiedTime = lastModifiedTime;
  }

  /**
   * @return the gcpTokenDtoObj
   */
  public TokenDto getGcpTokenDtoObj()
  {
    return gcpTokenDtoObj;
  }

  /**
   * @param gcpTokenDtoObj the gcpTokenDtoObj to set
   */
  public void setGcpTokenDtoObj(TokenDto gcpTokenDtoObj)
  {
    this.gcpTokenDtoObj = gcpTokenDtoObj;
  }

  @Override
  public String toString()
  {
    return "GCPServiceAccountDetails [serviceAccountFilePath=" + serviceAccountFilePath + ", lastModifiedTime=" + lastModifiedTime + ", gcpTokenDtoObj=" + gcpTokenDtoObj + ", cmonLog=" + cmonLog
          + ", URLId=" + URLId + "]";
  }

  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception
  {
    List<Callable<HashMap<Integer, List<GenericRestModel>>>> list = new ArrayList<>();
    // The {project_id} placeholder in the configured base URL is filled with this account's
    // project id.
    String baseURL = cm_gcp_extended_monitor_obj.getBaseURL().replace("{project_id}", projectId);
    // Reset on each run so ids count 1, 2, 3 in vector order.
    URLId = 1;
    for(Vector v : cm_gcp_extended_monitor_obj.jsonConfigObj.getVectors())
    {
      // The id and project are set on the new Vector built from v, not on v itself.
      Vector v1 = new Vector(v);
      v1.setUrlId(URLId);
      v1.setProjectId(projectId);
      URLId++;
      // The token is read here for each service, so a run uses whatever TokenDto is set when
      // call() runs.
      list.add(new GenericRestService(v1, cm_gcp_extended_monitor_obj, cmonLog, baseURL, gcpTokenDtoObj.getGcpToken()));
    }
    return cm_gcp_extended_monitor_obj.executeServiceAndGetData(list);
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Object.clone copies fields shallowly; implementing Cloneable is what lets it succeed.
    return super.clone();
  }

  public String getProjectId()
  {
    return projectId;
  }

  public void setProjectId(String projectId)
  {
    this.projectId = projectId;
  }


}
