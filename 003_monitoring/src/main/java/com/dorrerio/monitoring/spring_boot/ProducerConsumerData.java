/*
 * Holds the polling state for one interval and base URL key: the last response text, how many
 * monitors share the key, the configuration used for requests, when a non-empty response last
 * arrived and when a request was last started.
 */
package com.dorrerio.monitoring.spring_boot;

public class ProducerConsumerData
{
  private String responseString = null;
  private int monitorsConnected = 0;
  private SpringBootMonConfig springBootMonConfig = null;
  /**
   * Set to -1 when the key is registered, meaning no non-empty response has arrived yet;
   * consumeData returns null while it stays -1.
   */
  private long timestamp;
  /**
   * -1 means no request has started for this key, so the first task sends one whatever the
   * interval.
   */
  private long prevTime = -1;

  public long getPrevTime() {
    return prevTime;
  }

  public void setPrevTime(long prevTime) {
    this.prevTime = prevTime;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getResponseString(){
    return responseString;
  }

  public void setResponseString(String responseString) {
    this.responseString = responseString;
  }

  public int getMonitorsConnected() {
    return monitorsConnected;
  }

  public void setMonitorsConnected(int monitorsConnected) {
    this.monitorsConnected = monitorsConnected;
  }

  public SpringBootMonConfig getSpringBootMonConfig() {
    return springBootMonConfig;
  }

  public void setSpringBootMonConfig(SpringBootMonConfig springBootMonConfig) {
    this.springBootMonConfig = springBootMonConfig;
  }

  @Override
  public String toString() {
    return "ProducerConsumerData [monitorsConnected=" + monitorsConnected + ", timestamp=" + timestamp + ", prevTime=" + prevTime + "]";
  }
  
}
