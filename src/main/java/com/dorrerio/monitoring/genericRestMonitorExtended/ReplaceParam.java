package com.dorrerio.monitoring.genericRestMonitorExtended;

/**
 * A replace parameter of a URL: the keyword, the JSON path query whose answers replace it, the
 * split char and pick indexes to cut those answers, and the keyword whose values map one to one
 * onto its own (mappedPeer).
 */
public class ReplaceParam
{
  private String param;
  private String path;
  private String splitChar;
  private String pickIndex;
  private String mappedPeer;

  public String getParam()
  {
    return param;
  }

  public String getPath()
  {
    return path;
  }

  public String getSplitChar()
  {
    return splitChar;
  }

  public String getPickIndex()
  {
    return pickIndex;
  }

  public String getMappedPeer()
  {
    return mappedPeer;
  }

  @Override
  public String toString()
  {
    return "ReplaceParam [param=" + param + ", path=" + path + ", splitChar=" + splitChar + ", pickIndex="
        + pickIndex + ", mappedPeer=" + mappedPeer + "]";
  }
}
