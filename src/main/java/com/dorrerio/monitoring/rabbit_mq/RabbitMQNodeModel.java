/*
 * Holds one snapshot of per-node RabbitMQ figures: fourteen long counters plus used memory kept as
 * a String. Setters fill it. printResult writes all fifteen values as a single space-separated
 * line, and toString gives a labelled form with the names in ASCII order.
 */
package com.dorrerio.monitoring.rabbit_mq;

import com.dorrerio.monitoring.common.Model;

public class RabbitMQNodeModel implements Model
{
  /**
   * Like every long counter here, stays 0 until its setter is called.
   */
  long erlangProccess;
  long fileDiscriptors;
  /**
   * Kept as text, so it is printed exactly as set. The default "0" makes an unset model print 0 in
   * this column, like the long fields. If set to null, the word null is printed.
   */
  String usedMemory="0";
  long sockects;
  long channels;
  long blockedChannels;
  long messageDelivered;
  long messageAcknowledged;
  long messageGotNoAck;
  long messageDeliveredNoAck;
  long messageReDelivered;
  long messagePublished;
  long messageAvialable;
  long messagePending;
  long consumers;
  
  public long getErlangProccess()
  {
    return erlangProccess;
  }
  public void setErlangProccess(long erlangProccess)
  {
    this.erlangProccess = erlangProccess;
  }
  public long getFileDiscriptors()
  {
    return fileDiscriptors;
  }
  public void setFileDiscriptors(long fileDiscriptors)
  {
    this.fileDiscriptors = fileDiscriptors;
  }
  public String getUsedMemory()
  {
    return usedMemory;
  }
  /**
   * No check or conversion is done. A value containing spaces goes straight into printResult and
   * would add extra columns to that line.
   */
  public void setUsedMemory(String usedMemory)
  {
    this.usedMemory = usedMemory;
  }
  public long getSockects()
  {
    return sockects;
  }
  public void setSockects(long sockects)
  {
    this.sockects = sockects;
  }
  public long getChannels()
  {
    return channels;
  }
  public void setChannels(long channels)
  {
    this.channels = channels;
  }
  public long getBlockedChannels()
  {
    return blockedChannels;
  }
  public void setBlockedChannels(long blockedChannels)
  {
    this.blockedChannels = blockedChannels;
  }
  public long getMessageDelivered()
  {
    return messageDelivered;
  }
  public void setMessageDelivered(long messageDelivered)
  {
    this.messageDelivered = messageDelivered;
  }
  public long getMessageAcknowledged()
  {
    return messageAcknowledged;
  }
  public void setMessageAcknowledged(long messageAcknowledged)
  {
    this.messageAcknowledged = messageAcknowledged;
  }
  public long getMessageGotNoAck()
  {
    return messageGotNoAck;
  }
  public void setMessageGotNoAck(long messageGotNoAck)
  {
    this.messageGotNoAck = messageGotNoAck;
  }
  public long getMessageDeliveredNoAck()
  {
    return messageDeliveredNoAck;
  }
  public void setMessageDeliveredNoAck(long messageDeliveredNoAck)
  {
    this.messageDeliveredNoAck = messageDeliveredNoAck;
  }
  public long getMessageReDelivered()
  {
    return messageReDelivered;
  }
  public void setMessageReDelivered(long messageReDelivered)
  {
    this.messageReDelivered = messageReDelivered;
  }
  public long getMessagePublished()
  {
    return messagePublished;
  }
  public void setMessagePublished(long messagePublished)
  {
    this.messagePublished = messagePublished;
  }
  public long getMessageAvialable()
  {
    return messageAvialable;
  }
  public void setMessageAvialable(long messageAvialable)
  {
    this.messageAvialable = messageAvialable;
  }
  public long getMessagePending()
  {
    return messagePending;
  }
  public void setMessagePending(long messagePending)
  {
    this.messagePending = messagePending;
  }
  public long getConsumers()
  {
    return consumers;
  }
  public void setConsumers(long consumers)
  {
    this.consumers = consumers;
  }


  /**
   * Names appear in ASCII order here, not in the column order of printResult.
   */
  @Override
  public String toString()
  {
    return "RabbitMQNodeModel [blockedChannels=" + blockedChannels + ", channels=" + channels + ", consumers=" + consumers + ", erlangProccess=" + erlangProccess + ", fileDiscriptors=" + fileDiscriptors + ", messageAcknowledged=" + messageAcknowledged + ", messageAvialable=" + messageAvialable + ", messageDelivered=" + messageDelivered + ", messageDeliveredNoAck=" + messageDeliveredNoAck + ", messageGotNoAck=" + messageGotNoAck + ", messagePending=" + messagePending + ", messagePublished=" + messagePublished + ", messageReDelivered=" + messageReDelivered + ", sockects=" + sockects + ", usedMemory=" + usedMemory + "]";
  }
  
  /**
   * Writes fifteen values ending with a newline, in this order: erlangProccess, fileDiscriptors,
   * usedMemory, sockects, channels, blockedChannels, then the message counters, with consumers
   * last. Readers of the line rely on column position, so inserting or moving a value shifts every
   * column after it.
   */
  @Override
  public String printResult()
  {
    return getErlangProccess() + " " + getFileDiscriptors() + " " + getUsedMemory() + " " + getSockects() + " " + getChannels() + " " + getBlockedChannels() + " " + getMessageAvialable() + " " + getMessageAcknowledged() + " " + getMessagePending() + " " + getMessageGotNoAck() + " " + getMessageDelivered() + " " + getMessageDeliveredNoAck() + " " + getMessageReDelivered() + " " + getMessagePublished() + " " + getConsumers() + "\n";
  }
}
