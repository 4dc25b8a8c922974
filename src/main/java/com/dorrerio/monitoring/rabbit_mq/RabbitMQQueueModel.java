/*
 * Holds one snapshot of per-queue RabbitMQ counters, all long and 0 until set. printResult turns
 * the eleven counters into one space-separated line, and toString gives the same values labelled
 * by name.
 */
package com.dorrerio.monitoring.rabbit_mq;

import com.dorrerio.monitoring.common.Model;

/**
 * The fields are package-private, so classes in the same package can set them directly as well as
 * through the setters.
 */
public class RabbitMQQueueModel implements Model
{
  long Consumers;
  long messagesAcknowledged;
  long messagesAvailable;
  long messagesTotalDelivered;
  long messagesDelivered;
  long messagesDeliveredNoAck;
  long messagesGot;
  long messagesGotNoAck;
  long messagesPublished;
  long redelivered;
  
  long pendingAcknowledgments;
 

  public long getConsumers()
  {
    return Consumers;
  }

  /**
   * The field is spelled with a capital C, so its name differs from the parameter and it is
   * assigned without this.
   */
  public void setConsumers(long consumers)
  {
    Consumers = consumers;
  }

  public long getMessagesAcknowledged()
  {
    return messagesAcknowledged;
  }

  public void setMessagesAcknowledged(long messagesAcknowledged)
  {
    this.messagesAcknowledged = messagesAcknowledged;
  }

  public long getMessagesAvailable()
  {
    return messagesAvailable;
  }

  public void setMessagesAvailable(long messagesAvailable)
  {
    this.messagesAvailable = messagesAvailable;
  }

  public long getMessagesTotalDelivered()
  {
    return messagesTotalDelivered;
  }

  public void setMessagesTotalDelivered(long messagesTotalDelivered)
  {
    this.messagesTotalDelivered = messagesTotalDelivered;
  }

  public long getMessagesDelivered()
  {
    return messagesDelivered;
  }

  public void setMessagesDelivered(long messagesDelivered)
  {
    this.messagesDelivered = messagesDelivered;
  }

  public long getMessagesDeliveredNoAck()
  {
    return messagesDeliveredNoAck;
  }

  public void setMessagesDeliveredNoAck(long messagesDeliveredNoAck)
  {
    this.messagesDeliveredNoAck = messagesDeliveredNoAck;
  }

  public long getMessagesGot()
  {
    return messagesGot;
  }

  public void setMessagesGot(long messagesGot)
  {
    this.messagesGot = messagesGot;
  }

  public long getMessagesGotNoAck()
  {
    return messagesGotNoAck;
  }

  public void setMessagesGotNoAck(long messagesGotNoAck)
  {
    this.messagesGotNoAck = messagesGotNoAck;
  }

  public long getMessagesPublished()
  {
    return messagesPublished;
  }

  public void setMessagesPublished(long messagesPublished)
  {
    this.messagesPublished = messagesPublished;
  }

  public long getRedelivered()
  {
    return redelivered;
  }

  public void setRedelivered(long redelivered)
  {
    this.redelivered = redelivered;
  }

  public long getPendingAcknowledgments()
  {
    return pendingAcknowledgments;
  }

  public void setPendingAcknowledgments(long pendingAcknowledgments)
  {
    this.pendingAcknowledgments = pendingAcknowledgments;
  }

  /**
   * Names appear in ASCII order, so Consumers, with its capital C, comes first.
   */
  @Override
  public String toString()
  {
    return "RabbitMQQueueModel [Consumers=" + Consumers + ", messagesAcknowledged=" + messagesAcknowledged + ", messagesAvailable=" + messagesAvailable + ", messagesDelivered=" + messagesDelivered + ", messagesDeliveredNoAck=" + messagesDeliveredNoAck + ", messagesGot=" + messagesGot + ", messagesGotNoAck=" + messagesGotNoAck + ", messagesPublished=" + messagesPublished + ", messagesTotalDelivered=" + messagesTotalDelivered + ", pendingAcknowledgments=" + pendingAcknowledgments + ", redelivered=" + redelivered + "]";
  }
  
  /**
   * Writes the eleven counters in a column order that differs from field order. The order is
   * consumers, available, pending acknowledgments, got, got without ack, published, acknowledged,
   * delivered, delivered without ack, total delivered, redelivered. Unlike the cluster and node
   * models, a space follows the last value before the newline, so a fresh model prints eleven
   * zeros, each followed by a space.
   */
  @Override
  public String printResult()
  {
    return getConsumers() + " " + 
           getMessagesAvailable() + " " + 
           getPendingAcknowledgments() + " " + 
           getMessagesGot() + " " + 
           getMessagesGotNoAck() + " " + 
           getMessagesPublished() + " " + 
           getMessagesAcknowledged() + " " + 
           getMessagesDelivered() + " " + 
           getMessagesDeliveredNoAck() + " " +
           getMessagesTotalDelivered() + " " +
           getRedelivered() + " " +
           "\n";
  }
}
