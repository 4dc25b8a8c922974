/*
 * Builds PCF request messages for a queue, the queue manager, a channel, a listener or a topic.
 * Each is a PCFMessage with a fixed numeric command code plus parameters, and every method except
 * getDataForQManager keys its message on the name passed in. Every call creates a new message, and
 * the methods share no state. synchronized makes calls from different threads run one at a time on
 * the class lock.
 */
package com.dorrerio.monitoring.ibm.mq;

import com.ibm.mq.pcf.PCFMessage;

public class IBMPCFMessageFactory {

  public synchronized static PCFMessage getInquireMessage(String qName) {

    PCFMessage qInquireMessage;

    qInquireMessage = new PCFMessage(13);
    qInquireMessage.addParameter(2016, qName);
    // The message carries the name under id 2016 and an int-array parameter under id 1002.
    // getDataForAliasQueue builds the same command with the same parameters.
    qInquireMessage.addParameter(1002, new int[] { 1009 });

    return qInquireMessage;
  }

  public synchronized static PCFMessage getStatusMessage(String qName) {

    PCFMessage qStatusMessage;

    qStatusMessage = new PCFMessage(41);
    qStatusMessage.addParameter(2016, qName);
    // After the name, this adds a single int pair and then an int array that lists six ids.
    qStatusMessage.addParameter(1103, 1105);

    qStatusMessage.addParameter(1026, new int[] { 1027, 17, 18, 3, 1227, 1226 });

    return qStatusMessage;
  }

  public synchronized static PCFMessage getResetStatusMsg(String qName) {
    PCFMessage qResetMessage;
    // Carries only the queue name, with no further parameter.
    qResetMessage = new PCFMessage(17);
    qResetMessage.addParameter(2016, qName);
    return qResetMessage;
  }

  public synchronized static PCFMessage getDataForAliasQueue(String qName) {
    PCFMessage qMsg;
    qMsg = new PCFMessage(13);
    qMsg.addParameter(2016, qName);
    qMsg.addParameter(1002, new int[] { 1009 });

    return qMsg;
  }

  public synchronized static PCFMessage getDataForQManager() {
    PCFMessage qMngrMsg;
    qMngrMsg = new PCFMessage(161);
    // Takes no name, so every call returns an equal message holding only this two-id array.
    qMngrMsg.addParameter(1229, new int[] { 1009, 1149 });
    return qMngrMsg;

  }

  public synchronized static PCFMessage getDataForChannel(String channelName) {
    PCFMessage channelPCFMsg;
    channelPCFMsg = new PCFMessage(42);
    channelPCFMsg.addParameter(3501, channelName);

    channelPCFMsg.addParameter(1523, 1011);

    // The id list begins with 3501, the same id the channel name is passed under. The listener and
    // topic messages below follow the same pattern with their own name ids.
    channelPCFMsg.addParameter(1524, new int[] { 3501, 1534, 1535, 1536, 1538, 1539, 1527, 3506 });

    return channelPCFMsg;
  }

  public synchronized static PCFMessage getDataListner(String listenerName) {
    PCFMessage listenerStatus;
    listenerStatus = new PCFMessage(98);
    listenerStatus.addParameter(3554, listenerName);
    listenerStatus.addParameter(1223, new int[] { 3554, 1599 });
    return listenerStatus;

  }

  public synchronized static PCFMessage getDataTopic(String topicName) {
    PCFMessage topicPCFMsg;
    topicPCFMsg = new PCFMessage(183);
    topicPCFMsg.addParameter(2094, topicName);

    topicPCFMsg.addParameter(1301, new int[] { 2094, 215, 204 });

    return topicPCFMsg;
  }

}
