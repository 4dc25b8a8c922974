/*
 * Records one response: an id, a timestamp, an index string and a channel. Fields start as null or
 * 0 until their setters run, and toString prints all four.
 */
package com.dorrerio.monitoring.log_parser;

public class GKE_CBP_ResponseModel 
{
  private String respId;
  private long respTimestamp;
  /**
   * Stored as a String, not a number, so no numeric ordering or range is applied to it here.
   */
  private String respIndex;
  private String respChannel;

  public String getRespIndex()
  {
    return respIndex;
  }

  public void setRespIndex(String respIndex)
  {
    this.respIndex = respIndex;
  }

  public String getRespId() 
  {
    return respId;
  }


  public void setRespId(String respId) 
  {
    this.respId = respId;
  }


  public long getRespTimestamp()
  {
    return respTimestamp;
  }


  public void setRespTimestamp(long respTimestamp)
  {
    this.respTimestamp = respTimestamp;
  }

  public String getRespChannel()
  {
    return respChannel;
  }


  public void setRespChannel(String respChannel)
  {
    this.respChannel = respChannel;
  }
  
  @Override
  public String toString()
  {
    return  "GKE CBP Response [respId = " + respId + ", respTimestamp = " + respTimestamp 
             + ", respIndex = " + respIndex + " respChannel = " + respChannel + " ]";
  }
}
