/*
 * Bundles three PCF messages for one queue: an inquire, a status and a reset message. The
 * constructor stores all three exactly as given, and each setter can replace one of them. The
 * fields are package-private, so code in this package can read them without the getters.
 */
package com.dorrerio.monitoring.ibm.mq;

import com.ibm.mq.pcf.PCFMessage;

public class QueueMetricPCFMessages {

  PCFMessage qInquireMessage;

  PCFMessage qStatusMessage;

  PCFMessage qResetMessage;

  public QueueMetricPCFMessages(PCFMessage qInquireMessage, PCFMessage qStatusMessage, PCFMessage qResetMessage) {

    this.qInquireMessage = qInquireMessage;

    this.qStatusMessage = qStatusMessage;

    this.qResetMessage = qResetMessage;

  }

  public PCFMessage getqInquireMessage() {
    return qInquireMessage;
  }

  public void setqInquireMessage(PCFMessage qInquireMessage) {
    this.qInquireMessage = qInquireMessage;
  }

  public PCFMessage getqStatusMessage() {
    return qStatusMessage;
  }

  public void setqStatusMessage(PCFMessage qStatusMessage) {
    this.qStatusMessage = qStatusMessage;
  }

  public PCFMessage getqResetMessage() {
    return qResetMessage;
  }

  public void setqResetMessage(PCFMessage qResetMessage) {
    this.qResetMessage = qResetMessage;
  }

}
