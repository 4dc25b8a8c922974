/*
 * Records the outcome of one control exchange with an NDC server and renders it as a log-style
 * line. A status byte picks the state, and toString combines the status text, the read result and
 * the two address strings. It does not extend NDCResponseMessage.
 */
package com.dorrerio.monitoring.agent.registration.message;

public class NDCControlMessageResponse 
{
  /**
   * Starts at -1, so it reports Not Connected until setStatus is called.
   */
  private byte status = -1;
  private String message = null;
  private long numReadBytes = -1;
  private String ndcServerAddress = "NA";
  private String socketAddress = "NA";
  
  public NDCControlMessageResponse(String ndcServerAddress, String socketAddress)
  {
    this.ndcServerAddress = ndcServerAddress;
    this.socketAddress = socketAddress;
  }

  public byte getStatus() {
    return status;
  }
  public void setStatus(byte status) {
    this.status = status;
  }
  public String getMessage() {
    return message;
  }
  public void setMessage(String message) {
    this.message = message;
  }
  
  // status 0 means time-out, -1 means not connected
  public String getStatusAsText()
  {
    // Every value other than 0 and -1, negative ones included, is reported as Success.
    if(status == 0)
      return "Time-Out";
    else if (status == -1)
      return "Not Connected";
    else
      return "Success";
  }
  
  public String getReadMessageStatus()
  {
    // Example: status 1 with no message and numReadBytes 42 yields "Bytes Read = 42"; a non-null
    // message takes precedence over the byte count.
    if(status == 0 || status == -1)
      return "message = no response read";
    else if(message != null)
      return "message = '" + message + "'";
    else
      return "Bytes Read = " + numReadBytes;
  }
 
  @Override
  public String toString()
  {
   return "NDC Response [status=" + getStatusAsText() + ", " + getReadMessageStatus() + ", NDC[" + ndcServerAddress + "], Socket=" + socketAddress + "]";
  }

  public long getNumReadBytes() {
    return numReadBytes;
  }

  public void setNumReadBytes(long numReadBytes) {
    this.numReadBytes = numReadBytes;
  }
  
}
