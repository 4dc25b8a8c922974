/*
 * Builds and runs one set of REST tasks for a single GCP project, one task per vector in the
 * monitor's JSON configuration. call puts the project id into the base URL and gives each copied
 * vector a sequential URL id and the project id. It wraps each copy, with the current token, in a
 * GenericRestService and hands the list to the monitor, which executes the tasks and returns
 * results keyed by integer. Clones share the monitor, log and token holder but can carry their own
 * project id.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;
import dorrerio.utils.gcp.TokenDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class GCPServiceAccountManager implements Cloneable, Callable<HashMap<Integer, List<GenericRestModel>>>
{

  private String serviceAccountFilePath;// This will be the path of JSON file downloaded from GCP Service Account page.
  private long lastModifiedTime = -1;
  private TokenDto gcpTokenDtoObj;
  private cm_gcp_extended_monitor cm_gcp_extended_monitor_obj;//for returning data
  private CmonLog cmonLog;
  private int URLId = 1;
  /**
   * This is the value substituted into the base URL and the vectors when setProjectId is never
   * called.
   */
  private String projectId = "-1";

  public cm_gcp_extended_monitor getCm_gcp_extended_monitor_obj()
  {
    return cm_gcp_extended_monitor_obj;
  }

  public void setCm_gcp_extended_monitor_obj(cm_gcp_extended_monitor cm_gcp_extended_monitor_obj)
  {
    this.cm_gcp_extended_monitor_obj = cm_gcp_extended_monitor_obj;
  }

  public CmonLog getCmonLog()
  {
    return cmonLog;
  }

  public void setCmonLog(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  public String getServiceAccountFilePath()
  {
    return serviceAccountFilePath;
  }

  public void setServiceAccountFilePath(String serviceAccountFilePath)
  {
    this.serviceAccountFilePath = serviceAccountFilePath;
  }

  public long getLastModifiedTime()
  {
    return lastModifiedTime;
  }

  public void setLastModifiedTime(long lastModifiedTime)
  {
    this.lastModifiedTime = lastModifiedTime;
  }

  public TokenDto getGcpTokenDtoObj()
  {
    return gcpTokenDtoObj;
  }

  public void setGcpTokenDtoObj(TokenDto gcpTokenDtoObj)
  {
    this.gcpTokenDtoObj = gcpTokenDtoObj;
  }

  @Override
  public String toString()
  {
    return "GCPServiceAccountDetails [serviceAccountFilePath=" + serviceAccountFilePath + ", lastModifiedTime=" + lastModifiedTime + ", gcpTokenDtoObj=" + gcpTokenDtoObj + ", cmonLog=" + cmonLog + ", URLId="+ URLId+"]";
  }

  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception
  {
    ArrayList<Callable<List<GenericRestModel>>> callableList = new ArrayList<Callable<List<GenericRestModel>>>();

    String temp = cm_gcp_extended_monitor_obj.getBaseURL().replace("{project_id}", projectId);
    
    // Reset on every call so ids run from 1 in vector order: three vectors get 1, 2 and 3, leaving
    // URLId at 4.
    URLId = 1;
    //creating the callable object of each service here
    for(Vector vector : cm_gcp_extended_monitor_obj.jsonConfigObj.getVectors())
    {
      // The setters act on a new Vector, so the configured vector instance is not given this
      // project's id or URL id.
      Vector tmpVector = new Vector(vector);
      tmpVector.setUrlId(URLId);
      tmpVector.setProjectId(projectId);
      URLId++;
      // The token string is read when the tasks are built, not when they run.
      callableList.add(new GenericRestService(tmpVector, cm_gcp_extended_monitor_obj, cmonLog, temp, gcpTokenDtoObj.getGcpToken()));
    }

    // executing the services and collecting their data
    return cm_gcp_extended_monitor_obj.executeServiceAndGetData(callableList);
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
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
