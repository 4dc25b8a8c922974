/*
 * Base for NDC replies, holding the server that sent the reply in a public field that subclasses
 * set in their constructors.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCResponseMessage 
{
  public NDCServerInfo ndcServerInfo = null;
  
  public String getNDCAddress()
  {
    if(ndcServerInfo != null)
      return ndcServerInfo.toString();
    else
      return "";
  }

  public NDCServerInfo getNdcServerInfo() {
    return ndcServerInfo;
  }

  public void setNdcServerInfo(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }
 
  /**
   * Needs ndcServerInfo to be non-null; getNDCAddress is the form that returns "" instead.
   */
  @Override
  public String toString()
  {
    return this.ndcServerInfo.toString();
  }
}
