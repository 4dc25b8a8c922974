package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.List;

/**
 * The request settings of one URL: request type, headers ("name:value") and body, and whether
 * the common headers and body of the global settings are used.
 */
public class URLSetting
{
  private String requestType;
  private boolean useCommonHeaders;
  private List<String> requestHeaders;
  private boolean usecommonReqstBody;
  private String requestBody;

  public String getRequestType()
  {
    return requestType;
  }

  public List<String> getRequestHeaders()
  {
    return requestHeaders;
  }

  public void setRequestHeaders(List<String> requestHeaders)
  {
    this.requestHeaders = requestHeaders;
  }

  public String getRequestBody()
  {
    return requestBody;
  }

  public boolean getUseCommonHeaders()
  {
    return useCommonHeaders;
  }

  public boolean getUsecommonReqstBody()
  {
    return usecommonReqstBody;
  }

  @Override
  public String toString()
  {
    return "URLSetting [requestType=" + requestType + ", useCommonHeaders=" + useCommonHeaders
        + ", requestHeaders=" + requestHeaders + ", usecommonReqstBody=" + usecommonReqstBody
        + ", requestBody=" + requestBody + "]";
  }
}
