/*
 * Holds one sample of route traffic and backlog figures and formats them as a single
 * space-separated line for output. The eight inbound and outbound fields start at Java's default
 * 0.0, while the backlog count and size start as NaN. An unset traffic value therefore prints as
 * 0.0 and an unset backlog value prints as NaN.
 */
package com.dorrerio.monitoring.tibco;

public class TibcoRouteModel implements TibcoModel
{
  private double inBoundMsgPerSec;
  private double inBoundBytePerSec;
  private double inBoundTotalBytes;
  private double inBoundTotalMsg;

  private double outBoundMsgPerSec;
  private double outBoundBytePerSec;
  private double outBoundTotalBytes;
  private double outBoundTotalMsg;
  
  /**
   * NaN here separates a backlog that was never set from a true zero backlog.
   */
  private double backlogCount = Double.NaN;
  private double backlogSize = Double.NaN;

  /**
   * Fixed at one space; unlike the queue model, there is no setter to change it.
   */
  private final String separator = " ";
  
  public double getBacklogCount()
  {
    return backlogCount;
  }

  public void setBacklogCount(double backlogCount)
  {
    this.backlogCount = backlogCount;
  }

  public double getBacklogSize()
  {
    return backlogSize;
  }

  public void setBacklogSize(double backlogSize)
  {
    this.backlogSize = backlogSize;
  }

  public double getInBoundMsgPerSec()
  {
    return this.inBoundMsgPerSec;
  }

  public double getInBoundBytePerSec()
  {
    return this.inBoundBytePerSec;
  }
  
  public void setInBoundBytePerSec(double inBoundBytePerSec)
  {
    this.inBoundBytePerSec = inBoundBytePerSec;
  }

  public double getInBoundTotalBytes()
  {
    return this.inBoundTotalBytes;
  }

  public void setInBoundTotalBytes(double inBoundTotalBytes)
  {
    this.inBoundTotalBytes = inBoundTotalBytes;
  }

  public double getInBoundTotalMsg()
  {
    return this.inBoundTotalMsg;
  }

  public void setInBoundTotalMsg(double inBoundTotalMsg)
  {
    this.inBoundTotalMsg = inBoundTotalMsg;
  }

  public double getOutBoundBytePerSec()
  {
    return this.outBoundBytePerSec;
  }

  public void setOutBoundBytePerSec(double outBoundBytePerSec)
  {
    this.outBoundBytePerSec = outBoundBytePerSec;
  }

  public double getOutBoundTotalBytes()
  {
    return this.outBoundTotalBytes;
  }

  public void setOutBoundTotalBytes(double outBoundTotalBytes)
  {
    this.outBoundTotalBytes = outBoundTotalBytes;
  }

  public double getOutBoundTotalMsg()
  {
    return this.outBoundTotalMsg;
  }

  public void setOutBoundTotalMsg(double outBoundTotalMsg)
  {
    this.outBoundTotalMsg = outBoundTotalMsg;
  }

  public void setInBoundMsgPerSec(double inBoundMsgPerSec)
  {
    this.inBoundMsgPerSec = inBoundMsgPerSec;
  }

  public double getOutBoundMsgPerSec()
  {
    return outBoundMsgPerSec;
  }

  public void setOutBoundMsgPerSec(double outBoundMsgPerSec)
  {
    this.outBoundMsgPerSec = outBoundMsgPerSec;
  }

  /**
   * Writes ten values: inbound message rate, inbound byte rate, inbound total bytes and total
   * messages, then the same four for outbound, then backlog count and size, ending with a newline.
   * The message rate comes before the byte rate here, the reverse of the queue model. A fresh
   * model with nothing set prints "0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 NaN NaN".
   */
  @Override
  public String printResult()
  {
    return (this.inBoundMsgPerSec + separator + this.inBoundBytePerSec + separator + 
           this.inBoundTotalBytes + separator + this.inBoundTotalMsg + 
           separator + this.outBoundMsgPerSec + separator + this.outBoundBytePerSec + separator + 
           this.outBoundTotalBytes + separator + this.outBoundTotalMsg + separator + this.backlogCount + separator + this.backlogSize + "\n");
  }
}
