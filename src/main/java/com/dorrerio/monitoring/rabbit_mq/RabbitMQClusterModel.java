/*
 * Holds one snapshot of RabbitMQ cluster-wide counters as long fields, each 0 until its setter is
 * called. Callers fill it through the setters. printResult then writes every counter as one
 * space-separated line, and toString gives a labelled form of the same values.
 */
package com.dorrerio.monitoring.rabbit_mq;

import com.dorrerio.monitoring.common.Model;

/**
 * Meets the Model printResult contract with a positional line. The fields are package-private, so
 * classes in the same package can also set them without the setters.
 */
public class RabbitMQClusterModel implements Model
{
  /**
   * Sixteen counters, all long. printResult writes every one of them, so a new field must also be
   * added there or it will not appear in the output.
   */
  long channels;
  long consumers;
  long queues;
  long connections; 
  long exchanges; 
  long nodes;
  long runningNodes;
  long messagesAcknowledged;
  long messages;
  long messagesDelivered;
  long messagesDeliveredNoAck;
  long messageTotalDelivered;
  long MessagesPublished;
  long messagesRedelivered;
  long messagesAvialable;
  long pendingAcknowledgments; 
  
  public long getMessagesDeliveredNoAck()
  {
    return messagesDeliveredNoAck;
  }
  public void setMessagesDeliveredNoAck(long messagesDeliveredNoAck)
  {
    this.messagesDeliveredNoAck = messagesDeliveredNoAck;
  }
  public long getChannels()
  {
    return channels;
  }
  public void setChannels(long channels)
  {
    this.channels = channels;
  }
  public long getConsumers()
  {
    return consumers;
  }
  public void setConsumers(long consumers)
  {
    this.consumers = consumers;
  }
  public long getQueues()
  {
    return queues;
  }
  public void setQueues(long queues)
  {
    this.queues = queues;
  }
  public long getConnections()
  {
    return connections;
  }
  public void setConnections(long connections)
  {
    this.connections = connections;
  }
  public long getExchanges()
  {
    return exchanges;
  }
  public void setExchanges(long exchanges)
  {
    this.exchanges = exchanges;
  }
  public long getNodes()
  {
    return nodes;
  }
  public void setNodes(long nodes)
  {
    this.nodes = nodes;
  }
  public long getRunningNodes()
  {
    return runningNodes;
  }
  public void setRunningNodes(long runningNodes)
  {
    this.runningNodes = runningNodes;
  }
  public long getMessagesAcknowledged()
  {
    return messagesAcknowledged;
  }
  public void setMessagesAcknowledged(long messagesAcknowledged)
  {
    this.messagesAcknowledged = messagesAcknowledged;
  }
  public long getMessages()
  {
    return messages;
  }
  public void setMessages(long messages)
  {
    this.messages = messages;
  }
  public long getMessagesDelivered()
  {
    return messagesDelivered;
  }
  public void setMessagesDelivered(long messagesDelivered)
  {
    this.messagesDelivered = messagesDelivered;
  }
  public long getMessageTotalDelivered()
  {
    return messageTotalDelivered;
  }
  public void setMessageTotalDelivered(long messageTotalDelivered)
  {
    this.messageTotalDelivered = messageTotalDelivered;
  }
  public long getMessagesPublished()
  {
    return MessagesPublished;
  }
  /**
   * The field is spelled with a capital M, so its name differs from the parameter and it can be
   * assigned without this.
   */
  public void setMessagesPublished(long messagesPublished)
  {
    MessagesPublished = messagesPublished;
  }
  public long getMessagesRedelivered()
  {
    return messagesRedelivered;
  }
  public void setMessagesRedelivered(long messagesRedelivered)
  {
    this.messagesRedelivered = messagesRedelivered;
  }
  public long getMessagesAvialable()
  {
    return messagesAvialable;
  }
  public void setMessagesAvialable(long messagesAvialable)
  {
    this.messagesAvialable = messagesAvialable;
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
   * Fields are listed in ASCII name order, which is why the capitalised MessagesPublished comes
   * first.
   */
  @Override
  public String toString()
  {
    return "RabbitMQClusterModel [MessagesPublished=" + MessagesPublished + ", channels=" + channels + ", connections=" + connections + ", consumers=" + consumers + ", exchanges=" + exchanges + ", messageTotalDelivered=" + messageTotalDelivered + ", messages=" + messages + ", messagesAcknowledged=" + messagesAcknowledged + ", messagesAvialable=" + messagesAvialable + ", messagesDelivered=" + messagesDelivered + ", messagesDeliveredNoAck=" + messagesDeliveredNoAck + ", messagesRedelivered=" + messagesRedelivered + ", nodes=" + nodes + ", pendingAcknowledgments=" + pendingAcknowledgments + ", queues=" + queues + ", runningNodes=" + runningNodes + "]";
  }
  /**
   * Writes the sixteen counters space-separated and ending with a newline, in a fixed order that
   * differs from both field order and toString order. The order is channels, consumers,
   * connections, exchanges, nodes, runningNodes, queues, then the message counters. Readers depend
   * on position, so reordering shifts every later column. A fresh model prints sixteen zeros.
   */
  @Override
  public String printResult()
  {
    return getChannels() + " " + getConsumers() + " " + getConnections() + " " + getExchanges() + " " + getNodes() + " " + getRunningNodes() + " " + getQueues() + " " + getMessagesAvialable() + " " + getPendingAcknowledgments() + " " + getMessagesAcknowledged() + " " + getMessages() + " " + getMessagesDelivered() + " " + getMessagesDeliveredNoAck() + " " + getMessageTotalDelivered() + " " + getMessagesPublished() + " " + getMessagesRedelivered() + "\n";
  }
}
