/*
 * Holds the per-key polling state shared inside ProducerConsumer: the latest response, any error
 * message, the config used to fetch, how many monitors share the key, and two times. timestamp is
 * when a non-empty response last arrived and drives staleness in consumeData, while prevTime is
 * when a fetch was last attempted and drives throttling in ProduceData. The accessors do no
 * synchronization of their own.
 */
package com.dorrerio.monitoring.spring_boot;

public class ProducerConsumerData
{
  private String responseString = null;
  private int monitorsConnected = 0;
  private SpringBootMonConfig springBootMonConfig = null;
  
  /**
   * Stays 0 unless set; registerMonitor sets it to -1, meaning no successful response yet.
   */
  private long timestamp;
  private String errMsg;
  
  /**
   * Time of the last sampling request. Used to skip sampling until the
   * polling interval has passed since the previous request.
   */
  private long prevTime = -1;

 
  public String getErrMsg()
  {
    return errMsg;
  }

  public void setErrMsg(String errMsg)
  {
    this.errMsg = errMsg;
  }

  public long getPrevTime()
  {
    return prevTime;
  }

  public void setPrevTime(long prevTime)
  {
    this.prevTime = prevTime;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  
  
  public String getResponseString()
  {
    return responseString;
  }

  public void setResponseString(String responseString)
  {
    this.responseString = responseString;
  }

  public int getMonitorsConnected()
  {
    return monitorsConnected;
  }

  public void setMonitorsConnected(int monitorsConnected)
  {
    this.monitorsConnected = monitorsConnected;
  }

  public SpringBootMonConfig getSpringBootMonConfig()
  {
    return springBootMonConfig;
  }

  public void setSpringBootMonConfig(SpringBootMonConfig springBootMonConfig)
  {
    this.springBootMonConfig = springBootMonConfig;
  }

  @Override
  public String toString()
  {
    // Omits responseString, errMsg and the config, so the map dumps in trace logs show only counts
    // and times.
    return "ProducerConsumerData [monitorsConnected=" + monitorsConnected + ", timestamp=" + timestamp + ", prevTime=" + prevTime + "]";
  }

  
}
