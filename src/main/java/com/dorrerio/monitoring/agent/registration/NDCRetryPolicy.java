package com.dorrerio.monitoring.agent.registration;

public class NDCRetryPolicy 
{
  //This variable indicates how many times the connection with NDC should be retried by NDCAgent
  private int maxRetry = 3; 
  
  //Time interval between successive retry of a connecttion
  private long retyrInterval = 60000;  
  
  //This variable indicates the version number of a NDC failover policy received from NDC
  private String version = null;
  
  private long pasueInterval = 10;
  
  public NDCRetryPolicy()
  {
    
  }

  @Override
  public String toString()
  {
    // pasueInterval is not part of this text.
    return "NDCRetryPolicy [maxRetry="
    		+ maxRetry + ", retyrInterval="
        + retyrInterval + ", version=" + version + "]";
  }

  public long getPasueInterval() {
    return pasueInterval;
  }

  public void setPasueInterval(long pasueInterval) {
    this.pasueInterval = pasueInterval;
  }

  public void setRetyrInterval(long retyrInterval) {
    this.retyrInterval = retyrInterval;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setMaxRetry(int maxRetry) {
    this.maxRetry = maxRetry;
  }

  public int getMaxRetry() {
    return this.maxRetry;
  }

  public long getRetyrInterval() {
    return this.retyrInterval;
  }
  
  public long getRandomRetryInterval()
  {
    long maxres = retyrInterval * 2;
    // Uniform jitter above the base interval. With 60000 the result is 60001 to 120000, since
    // Math.random() is below 1 and the cast truncates.
    long interval = (long)((Math.random() * (maxres - retyrInterval)) + 1 + retyrInterval);
    
    return interval;
  }

  public String getVersion() {
    return this.version;
  }
  
}
