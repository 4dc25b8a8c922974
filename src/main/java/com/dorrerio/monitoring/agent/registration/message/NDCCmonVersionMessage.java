/*
 * Holds a version reply from an NDC server: two version strings and a force-update flag, filled in
 * through setters after the constructor records which server sent it.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCCmonVersionMessage extends NDCResponseMessage
{
  /**
   * Both version strings start empty rather than null, so they can be compared without a null
   * check unless a setter stores null.
   */
  String Version = "";
  String nfCmonVersion = "";
  boolean forceUpdate = false;

  public boolean getForceUpdate() 
  {
    return forceUpdate;
  }
  
  public void setForceUpdate(boolean forceUpdate) 
  {
    this.forceUpdate = forceUpdate;
  }
  
  public NDCCmonVersionMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }

  public String getVersion()
  {
    return Version;
  }

  public void setVersion(String version)
  {
    Version = version;
  }

  public String getNfCmonVersion()
  {
    return nfCmonVersion;
  }

  public void setNfCmonVersion(String nfCmonVersion)
  {
    this.nfCmonVersion = nfCmonVersion;
  }

  @Override
  public String toString()
  {
    return "NDCCmonVersionMessage [Version=" + Version + ", nfCmonVersion=" + nfCmonVersion + "]";
  }
}
