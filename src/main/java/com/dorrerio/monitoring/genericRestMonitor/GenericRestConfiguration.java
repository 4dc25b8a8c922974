/*
 * Holds the settings for one REST monitor as a mutable bean: the request URL, how a token is
 * obtained (mode, API, argument, JSON paths for the token and its expiry), header strings, time
 * format, buffer period, delay, a response type code, a command, a stored API token and the HTTP
 * method for the token request. It has no logic of its own. Each getter returns one field and each
 * setter replaces it with no checks. Callers build it with the no-argument constructor and fill it
 * through the setters before reading it.
 */
package com.dorrerio.monitoring.genericRestMonitor;

public class GenericRestConfiguration
{
  private String requestUrl = null;
  private String tokenMode;
  private String tokenAPI;
  private String tokenArgument;
  private String tokenURLJsonPath;
  private String tokenExpireJsonPath;
  /**
   * A primitive int, so it reads 0 until set; nothing here limits its range.
   */
  private int delVectorOccurenceCount;
  private String baseURLHeaders;
  private String tokenURLHeaders;
  /**
   * Starts as "ms". The setter takes any string, null included, and nothing here checks it against
   * a known set of formats.
   */
  private String timeFormat = "ms";
  /**
   * Kept as free text, not a number, and not linked to enableBufferPeriod: setting one never
   * changes the other, so code that reads them must check both.
   */
  private String bufferPeriod;
  private boolean enableBufferPeriod = false;
  /**
   * Starts at 0, and the setter accepts any long, negative values included.
   */
  private long delayInterval = 0;
  /**
   * A bare int code that starts at 0; the setter does no range check.
   */
  private int  responseType = 0;
  private String command;
  private String apiToken;
  private String tokenType = "GET"; //Token generation url request type
  
  
  
  
  public String getCommand() {
	return command;
}

public void setCommand(String command)
{
	this.command = command;
}

/**
 * Leaves every field at its declared initial value: references null except timeFormat and
 * tokenType, numbers 0 and the flag false.
 */
public GenericRestConfiguration()
  {

  }

  public String getRequestUrl()
  {
    return requestUrl;
  }

  public void setRequestUrl(String requestUrl)
  {
    this.requestUrl = requestUrl;
  }

  public String getTokenMode()
  {
    return tokenMode;
  }

  public void setTokenMode(String tokenMode)
  {
    this.tokenMode = tokenMode;
  }

  public String getTokenAPI()
  {
    return tokenAPI;
  }

  public void setTokenAPI(String tokenAPI)
  {
    this.tokenAPI = tokenAPI;
  }

  public String getTokenArgument()
  {
    return tokenArgument;
  }

  public void setTokenArgument(String tokenArgument)
  {
    this.tokenArgument = tokenArgument;
  }

  public String getTokenURLJsonPath()
  {
    return tokenURLJsonPath;
  }

  public void setTokenURLJsonPath(String tokenURLJsonPath)
  {
    this.tokenURLJsonPath = tokenURLJsonPath;
  }

  public String getTokenExpireJsonPath()
  {
    return tokenExpireJsonPath;
  }

  public void setTokenExpireJsonPath(String tokenExpireJsonPath)
  {
    this.tokenExpireJsonPath = tokenExpireJsonPath;
  }

  public int getDelVectorOccurenceCount()
  {
    return delVectorOccurenceCount;
  }

  public void setDelVectorOccurenceCount(int delVectorOccurenceCount)
  {
    this.delVectorOccurenceCount = delVectorOccurenceCount;
  }

  public String getBaseURLHeaders()
  {
    return baseURLHeaders;
  }

  public void setBaseURLHeaders(String baseURLHeaders)
  {
    this.baseURLHeaders = baseURLHeaders;
  }

  public String getTokenURLHeaders()
  {
    return tokenURLHeaders;
  }

  public void setTokenURLHeaders(String tokenURLHeaders)
  {
    this.tokenURLHeaders = tokenURLHeaders;
  }

  public String getTimeFormat()
  {
    return timeFormat;
  }

  public void setTimeFormat(String timeFormat)
  {
    this.timeFormat = timeFormat;
  }

  public String getBufferPeriod()
  {
    return bufferPeriod;
  }

  public void setBufferPeriod(String bufferPeriod)
  {
    this.bufferPeriod = bufferPeriod;
  }

  public boolean isEnableBufferPeriod()
  {
    return enableBufferPeriod;
  }

  public void setEnableBufferPeriod(boolean enableBufferPeriod)
  {
    this.enableBufferPeriod = enableBufferPeriod;
  }

  public long getDelayInterval()
  {
    return delayInterval;
  }

  public void setDelayInterval(long delayInterval)
  {
    this.delayInterval = delayInterval;
  }
  
  

  public int getResponseType() {
	return responseType;
}

public void setResponseType(int responseType) {
	this.responseType = responseType;
}

public String getApiToken() {
	return apiToken;
}

public void setApiToken(String apiToken) {
	this.apiToken = apiToken;
}

public String getTokenType() {
	return tokenType;
}

public void setTokenType(String tokenType) {
	this.tokenType = tokenType;
}

@Override
  public String toString()
  {
    // Builds the text by concatenating fields in declaration order. Null references come out as
    // the word "null" and primitives as their values, so a fresh instance shows "timeFormat=ms",
    // "delayInterval=0" and "tokenType=GET".
    return "GenericRestConfiguration [requestUrl=" + requestUrl + ", tokenMode=" + tokenMode + ", tokenAPI=" + tokenAPI + ", tokenArgument=" + tokenArgument + ", tokenURLJsonPath=" + tokenURLJsonPath + ", tokenExpireJsonPath=" + tokenExpireJsonPath + ", delVectorOccurenceCount=" + delVectorOccurenceCount + ", baseURLHeaders=" + baseURLHeaders + ", tokenURLHeaders=" + tokenURLHeaders + ", timeFormat=" + timeFormat + ", bufferPeriod=" + bufferPeriod + ", enableBufferPeriod=" + enableBufferPeriod + ", delayInterval=" + delayInterval + ", responseType="+ responseType + ", command="+ command + ", apiToken="+ apiToken + ", tokenType="+ tokenType +  "]";
  }

}
