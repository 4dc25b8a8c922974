/*
 * Holds the settings for access-log parsing as mutable fields with built-in defaults: four marker
 * strings, a removal time, a version field name and a version flag. Each field has a getter and
 * setter, and toString renders them all on one line.
 */
package com.dorrerio.monitoring.log_parser;

public class GKE_CBP_AccesslogConfigProp 
{
	private String reqIdentifier = "MessageReceivedFromClient";	
	private String respIdentifier = "MessageSentToClient";
	private String reqIDIdentifier = "messageId";
	private String respIDIdentifier = "requestMessageId"; 
	/**
	 * Default is 600000 ms. The `l` suffix makes 10 * 60 * 1000 a long product, so a setter value
	 * above the int range also fits.
	 */
	private long reqRemovalTime = 10 * 60 * 1000l; //10 minutes, then remove from map
	private String versionIdentifier = "channel";
	
	/**
	 * Defaults to false. Both isVersionEnable and getVersionEnable read this one field, so either
	 * accessor sees any setVersionEnable change.
	 */
	private boolean isVersionEnable = false;
	
  public long getReqRemovalTime() 
  {
    return reqRemovalTime;
  }
  public void setReqRemovalTime(long reqRemovalTime)
  {
    this.reqRemovalTime = reqRemovalTime;
  }
  
  public String getReqIdentifier() 
  {
    return reqIdentifier;
  }
  public void setReqIdentifier(String reqIdentifier)
  {
    this.reqIdentifier = reqIdentifier;
  }
  
  public String getRespIdentifier() 
  {
    return respIdentifier;
  }
  public void setRespIdentifier(String respIdentifier)
  {
    this.respIdentifier = respIdentifier;
  }
  
  public String getReqIDIdentifier()
  {
    return reqIDIdentifier;
  }
  public void setReqIDIdentifier(String reqIDIdentifier)
  {
    this.reqIDIdentifier = reqIDIdentifier;
  }
  
  public String getRespIDIdentifier()
  {
    return respIDIdentifier;
  }
  public void setRespIDIdentifier(String respIDIdentifier)
  {
    this.respIDIdentifier = respIDIdentifier;
  }
  
  public boolean isVersionEnable()
  {
    return isVersionEnable;
  }
  public void setVersionEnable(boolean isVersionEnable)
  {
    this.isVersionEnable = isVersionEnable;
  }
  
  /**
   * Returns the same value as isVersionEnable.
   */
  public boolean getVersionEnable()
  {
    return isVersionEnable;
  }
  
  public String getVersionIdentifier()
  {
    return versionIdentifier;
  }
  public void setVersionIdentifier(String versionIdentifier)
  {
    this.versionIdentifier = versionIdentifier;
  }
  
  @Override
  public String toString() 
  {
    // The label reads "ConfigurationProperty", not the class name, and the last two entries are
    // joined by spaces instead of commas.
    return "ConfigurationProperty [" + "reqIdentifier = " + reqIdentifier + ", respIdentifier = " + respIdentifier + ", reqIDIdentifier = " + reqIDIdentifier + ", respIDIdentifier = " + respIDIdentifier + ", reqRemovalTime = " + reqRemovalTime
        +" isVersionEnable = " + isVersionEnable + " versionIdentifier " + versionIdentifier + "]";
  }
}
