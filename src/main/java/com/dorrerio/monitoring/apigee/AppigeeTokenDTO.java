package com.dorrerio.monitoring.apigee;

/**
 * The Apigee access token, its lifetime in ms and the time it was generated. reset forgets the
 * token, so the next request generates a new one.
 */
public class AppigeeTokenDTO
{
  private String token;
  private long expiredTime = 0;
  private long lastTimeStampGeneratedToken = 0;

  public String getToken()
  {
    return token;
  }

  public void setToken(String token)
  {
    this.token = token;
  }

  public long getExpiredTime()
  {
    return expiredTime;
  }

  public void setExpiredTime(long expiredTime)
  {
    this.expiredTime = expiredTime;
  }

  public long getLastTimeStampGeneratedToken()
  {
    return lastTimeStampGeneratedToken;
  }

  public void setLastTimeStampGeneratedToken(long lastTimeStampGeneratedToken)
  {
    this.lastTimeStampGeneratedToken = lastTimeStampGeneratedToken;
  }

  public void reset()
  {
    token = null;
    expiredTime = 0;
    lastTimeStampGeneratedToken = 0;
  }

  /* The token itself is not logged. */
  @Override
  public String toString()
  {
    return "AppigeeTokenDTO [token=" + (token == null ? "null" : "****") + ", expiredTime=" + expiredTime
        + ", lastTimeStampGeneratedToken=" + lastTimeStampGeneratedToken + "]";
  }
}
