package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.ArrayList;
import java.util.List;

/**
 * One URL of the monitor configuration: the URL and its request settings, the ids of the URLs
 * whose answers it depends on, the paths that name its vectors, its replace parameters, its
 * metrics and its overall vectors. Replace parameter values are kept under
 * "param#urlId#projectId" (see getSuffix); the project id tells the accounts of a multi-account
 * monitor apart and is "default" when the configuration gives none.
 */
public class Vector
{
  private String URL;
  private URLSetting URLSetting;
  private int urlId;
  private ArrayList<Integer> depURLIds;
  private String projectId = "default";
  private List<Path> path;
  private List<ReplaceParam> replaceParams;
  private List<Metric> metrics;
  private List<OverAllSetting> overAllSetting;

  public String getURL()
  {
    return URL;
  }

  public void setURL(String URL)
  {
    this.URL = URL;
  }

  public URLSetting getURLSetting()
  {
    return URLSetting;
  }

  public void setURLSetting(URLSetting URLSetting)
  {
    this.URLSetting = URLSetting;
  }

  public int getUrlId()
  {
    return urlId;
  }

  public void setUrlId(int urlId)
  {
    this.urlId = urlId;
  }

  public ArrayList<Integer> getDepURLIds()
  {
    return depURLIds;
  }

  public String getProjectId()
  {
    return projectId;
  }

  public void setProjectId(String projectId)
  {
    this.projectId = projectId;
  }

  public List<Path> getPath()
  {
    return path;
  }

  public void setPath(List<Path> path)
  {
    this.path = path;
  }

  public List<ReplaceParam> getReplaceParams()
  {
    return replaceParams;
  }

  public void setReplaceParams(List<ReplaceParam> replaceParams)
  {
    this.replaceParams = replaceParams;
  }

  public List<Metric> getMetrics()
  {
    return metrics;
  }

  public void setMetrics(List<Metric> metrics)
  {
    this.metrics = metrics;
  }

  public List<OverAllSetting> getOverAllSetting()
  {
    return overAllSetting;
  }

  public Vector()
  {
  }

  /**
   * A copy of the given vector, sharing its settings, paths, parameters and metrics, so that a
   * URL id, project id or URL can be set on the copy alone.
   */
  public Vector(Vector vector)
  {
    this.URL = vector.URL;
    this.URLSetting = vector.URLSetting;
    this.urlId = vector.urlId;
    this.depURLIds = vector.depURLIds;
    this.projectId = vector.projectId;
    this.path = vector.path;
    this.replaceParams = vector.replaceParams;
    this.metrics = vector.metrics;
    this.overAllSetting = vector.overAllSetting;
  }

  /** The key suffix of this URL's replace parameter values: "#urlId#projectId". */
  public String getSuffix()
  {
    return "#" + urlId + "#" + projectId;
  }

  @Override
  public String toString()
  {
    return "Vector [URL=" + URL + ", URLSetting=" + URLSetting + ", urlId=" + urlId + ", depURLIds="
        + depURLIds + ", projectId=" + projectId + ", path=" + path + ", replaceParams=" + replaceParams
        + ", metrics=" + metrics + ", overAllSetting=" + overAllSetting + "]";
  }
}
