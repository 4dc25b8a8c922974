/*
 * Records one request: its id, two timestamps, a channel and a list of the responses tied to it.
 * Fields are set through setters after construction, and toString prints everything, including
 * each response.
 */
package com.dorrerio.monitoring.log_parser;

import java.util.ArrayList;

public class GKE_CBP_RequestModel
{
  private String reqID;
  private long reqTimestamp;
  private long reqArrivalTime;
  private String reqChannel;

  /**
   * Stays null until setRespList is called, so callers must check for null before adding. The
   * getter hands back this same list, and changes made through it show up here.
   */
  private ArrayList<GKE_CBP_ResponseModel> respList = null;
  
  public long getReqTimestamp()
  {
    return reqTimestamp;
  }


  public void setReqTimestamp(long reqTimestamp)
  {
    this.reqTimestamp = reqTimestamp;
  }


  public ArrayList<GKE_CBP_ResponseModel> getRespList()
  {
    return respList;
  }


  public void setRespList(ArrayList<GKE_CBP_ResponseModel> respList)
  {
    this.respList = respList;
  }


  public String getReqID() 
  {
    return reqID;
  }


  public void setReqID(String reqID) 
  {
    this.reqID = reqID;
  }
  
  public long getReqArrivalTime()
  {
    return reqArrivalTime;
  }


  public void setReqArrivalTime(long reqArrivalTime)
  {
    this.reqArrivalTime = reqArrivalTime;
  }

  public String getReqChannel()
  {
    return reqChannel;
  }


  public void setReqChannel(String reqChannel)
  {
    this.reqChannel = reqChannel;
  }
  
  @Override
  public String toString()
  {
    // Printing respList calls toString on each GKE_CBP_ResponseModel it holds, or prints "null"
    // when no list is set.
    return  "GKE_CBP_Request [reqID = " + reqID + ", reqTimestamp = " + reqTimestamp
        + ", reqArrivalTime = " + reqArrivalTime + ", reqChannel = " + reqChannel+ " respList = " + respList + "]";
  }
}
