/*
 * Holds one sample of queue statistics as twenty-one double fields and renders them in two forms:
 * a labelled string for debug logs and a compact line for metric output. Every field starts as
 * NaN, so any value the producer never sets appears as NaN rather than zero in both outputs.
 * printResult writes the values in a fixed positional order, joined by a separator that defaults
 * to one space and can be replaced, and ends the line with a newline. Readers of that line depend
 * on the position of each value, so adding, removing or reordering a field changes the output
 * format.
 */
package com.dorrerio.monitoring.tibco;

/**
 * The getter and setter pairs neither validate nor convert anything, so negative numbers or NaN
 * are stored exactly as passed.
 */
public class TibcoQueueModel implements TibcoModel
{
  /**
   * NaN marks a metric with no value yet; Java prints it as NaN, which keeps a missing reading
   * distinct from a real 0.0.
   */
  private double consumer = Double.NaN;
  private double inboundBytePerSec = Double.NaN;
  private double inboundMsgPerSec = Double.NaN;
  private double inboundTotalBytes = Double.NaN;
  private double inboundTotalMsg = Double.NaN;
  
  private double outboundBytePerSec = Double.NaN;
  private double outBoundMsgperSec = Double.NaN;
  private double outboundTotalBytes = Double.NaN;
  private double outBoundTotalMsg = Double.NaN;
  
  private double pendingMessageSize = Double.NaN;
  private double pendingMsgCount = Double.NaN;
  private double maxPendingMessageSize = Double.NaN;
  private double maxPendingMsgCount = Double.NaN;
  private double pendingPersistentMessageCount = Double.NaN;
  private double pendingPersistentMessageSize = Double.NaN;
  private double msgInTransitionCount = Double.NaN;
  private double receiverCount = Double.NaN;
  private double maxRedeliveryMsgCount = Double.NaN;
  private double deliverMessageCount = Double.NaN;
  private double flowControlMaxBytes = Double.NaN;
  private double prefetchMsgCount = Double.NaN;
  /**
   * Placed only between each pair of values in printResult; toString uses its own fixed commas and
   * labels and ignores this field.
   */
  private String separator=" ";
  
  public double getConsumer()
  {
    return consumer;
  }

  public void setConsumer(double consumer)
  {
    this.consumer = consumer;
  }

  public double getInboundBytePerSec()
  {
    return inboundBytePerSec;
  }

  public void setInboundBytePerSec(double inboundBytePerSec)
  {
    this.inboundBytePerSec = inboundBytePerSec;
  }

  public double getInboundMsgPerSec()
  {
    return inboundMsgPerSec;
  }

  public void setInboundMsgPerSec(double inboundMsgPerSec)
  {
    this.inboundMsgPerSec = inboundMsgPerSec;
  }

  public double getInboundTotalBytes()
  {
    return inboundTotalBytes;
  }

  public void setInboundTotalBytes(double inboundTotalBytes)
  {
    this.inboundTotalBytes = inboundTotalBytes;
  }

  public double getInboundTotalMsg()
  {
    return inboundTotalMsg;
  }

  public void setInboundTotalMsg(double inboundTotalMsg)
  {
    this.inboundTotalMsg = inboundTotalMsg;
  }

  public double getOutboundBytePerSec()
  {
    return outboundBytePerSec;
  }

  public void setOutboundBytePerSec(double outboundBytePerSec)
  {
    this.outboundBytePerSec = outboundBytePerSec;
  }

  public double getOutBoundMsgperSec()
  {
    return outBoundMsgperSec;
  }

  public void setOutBoundMsgperSec(double outBoundMsgperSec)
  {
    this.outBoundMsgperSec = outBoundMsgperSec;
  }

  public double getOutboundTotalBytes()
  {
    return outboundTotalBytes;
  }

  public void setOutboundTotalBytes(double outboundTotalBytes)
  {
    this.outboundTotalBytes = outboundTotalBytes;
  }

  public double getOutBoundTotalMsg()
  {
    return outBoundTotalMsg;
  }

  public void setOutBoundTotalMsg(double outBoundTotalMsg)
  {
    this.outBoundTotalMsg = outBoundTotalMsg;
  }

  public double getPendingMessageSize()
  {
    return pendingMessageSize;
  }

  public void setPendingMessageSize(double pendingMessageSize)
  {
    this.pendingMessageSize = pendingMessageSize;
  }

  public double getPendingMsgCount()
  {
    return pendingMsgCount;
  }

  public void setPendingMsgCount(double pendingMsgCount)
  {
    this.pendingMsgCount = pendingMsgCount;
  }

  public double getMaxPendingMessageSize()
  {
    return maxPendingMessageSize;
  }

  public void setMaxPendingMessageSize(double maxPendingMessageSize)
  {
    this.maxPendingMessageSize = maxPendingMessageSize;
  }

  public double getMaxPendingMsgCount()
  {
    return maxPendingMsgCount;
  }

  public void setMaxPendingMsgCount(double maxPendingMsgCount)
  {
    this.maxPendingMsgCount = maxPendingMsgCount;
  }

  public double getPendingPersistentMessageCount()
  {
    return pendingPersistentMessageCount;
  }

  public void setPendingPersistentMessageCount(double pendingPersistentMessageCount)
  {
    this.pendingPersistentMessageCount = pendingPersistentMessageCount;
  }

  public double getPendingPersistentMessageSize()
  {
    return pendingPersistentMessageSize;
  }

  public void setPendingPersistentMessageSize(double pendingPersistentMessageSize)
  {
    this.pendingPersistentMessageSize = pendingPersistentMessageSize;
  }

  public double getMsgInTransitionCount()
  {
    return msgInTransitionCount;
  }

  public void setMsgInTransitionCount(double msgInTransitionCount)
  {
    this.msgInTransitionCount = msgInTransitionCount;
  }

  public double getReceiverCount()
  {
    return receiverCount;
  }

  public void setReceiverCount(double receiverCount)
  {
    this.receiverCount = receiverCount;
  }

  public double getMaxRedeliveryMsgCount()
  {
    return maxRedeliveryMsgCount;
  }

  public void setMaxRedeliveryMsgCount(double maxRedeliveryMsgCount)
  {
    this.maxRedeliveryMsgCount = maxRedeliveryMsgCount;
  }

  public double getDeliverMessageCount()
  {
    return deliverMessageCount;
  }

  public void setDeliverMessageCount(double deliverMessageCount)
  {
    this.deliverMessageCount = deliverMessageCount;
  }

  public double getFlowControlMaxBytes()
  {
    return flowControlMaxBytes;
  }

  public void setFlowControlMaxBytes(double flowControlMaxBytes)
  {
    this.flowControlMaxBytes = flowControlMaxBytes;
  }

  public double getPrefetchMsgCount()
  {
    return prefetchMsgCount;
  }

  public void setPrefetchMsgCount(double prefetchMsgCount)
  {
    this.prefetchMsgCount = prefetchMsgCount;
  }

  public String getSeparator()
  {
    return separator;
  }

  /**
   * A new separator takes effect on the next printResult call, for example "," gives "2.0,NaN,..."
   * instead of space-separated values.
   */
  public void setSeparator(String separator)
  {
    this.separator = separator;
  }

  /**
   * Lists each metric as name=value in declaration order for debug logging; the separator field is
   * not included.
   */
  @Override
  public String toString()
  {
    return "TibcoQueueModel [consumer=" + consumer + ", inboundBytePerSec="
           + inboundBytePerSec + ", inboundMsgPerSec=" + inboundMsgPerSec
           + ", inboundTotalBytes=" + inboundTotalBytes
           + ", inboundTotalMsg=" + inboundTotalMsg + ", outboundBytePerSec="
           + outboundBytePerSec + ", outBoundMsgperSec=" + outBoundMsgperSec
           + ", outboundTotalBytes=" + outboundTotalBytes
           + ", outBoundTotalMsg=" + outBoundTotalMsg + ", pendingMessageSize="
           + pendingMessageSize + ", pendingMsgCount=" + pendingMsgCount
           + ", maxPendingMessageSize=" + maxPendingMessageSize
           + ", maxPendingMsgCount=" + maxPendingMsgCount
           + ", pendingPersistentMessageCount=" + pendingPersistentMessageCount
           + ", pendingPersistentMessageSize=" + pendingPersistentMessageSize
           + ", msgInTransitionCount=" + msgInTransitionCount
           + ", receiverCount=" + receiverCount + ", maxRedeliveryMsgCount="
           + maxRedeliveryMsgCount + ", deliverMessageCount="
           + deliverMessageCount + ", flowControlMaxBytes="
           + flowControlMaxBytes + ", prefetchMsgCount=" + prefetchMsgCount
           + "]";
  }

  /**
   * Concatenates the twenty-one values in the same order as the fields are declared, from consumer
   * to prefetchMsgCount, with the separator between them and a trailing newline. A queue whose
   * only set value is consumer = 3 prints "3.0 NaN NaN ..." with twenty NaN entries after it,
   * because Java formats the double 3 as 3.0 and an unset field as NaN.
   */
  @Override
  public String printResult()
  {
    return this.consumer+separator+this.inboundBytePerSec+separator+this.inboundMsgPerSec+separator+this.inboundTotalBytes+separator+
           this.inboundTotalMsg+separator+this.outboundBytePerSec+separator+this.outBoundMsgperSec+separator+this.outboundTotalBytes+separator+
           this.outBoundTotalMsg+separator+this.pendingMessageSize+separator+this.pendingMsgCount+separator+this.maxPendingMessageSize+separator+
           this.maxPendingMsgCount+separator+this.pendingPersistentMessageCount+separator+this.pendingPersistentMessageSize+separator+
           this.msgInTransitionCount+separator+this.receiverCount+separator+this.maxRedeliveryMsgCount+separator+this.deliverMessageCount+separator+
           this.flowControlMaxBytes+separator+this.prefetchMsgCount + "\n";
  }

}
