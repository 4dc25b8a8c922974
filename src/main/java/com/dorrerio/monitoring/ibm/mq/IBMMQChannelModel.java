/*
 * Holds six channel figures as doubles, filled through the setters, and renders them in
 * printResult as one line of six values joined by a single space. toString gives a labelled form
 * of the same values for debugging instead.
 */
package com.dorrerio.monitoring.ibm.mq;

import com.dorrerio.monitoring.common.Utils;

public class IBMMQChannelModel implements IBMModel {

  private double msgs = 0;
  private double channelStatus = 0;
  private double byteSent = 0;
  private double byteReceived = 0;
  private double bufferSent = 0;
  private double bufferReceived = 0;
  private String separator = " ";

  public double getMsgs() {
    return msgs;
  }

  public void setMsgs(double msgs) {
    this.msgs = msgs;
  }

  public double getChannelStatus() {
    return channelStatus;
  }

  public void setChannelStatus(double channelStatus) {
    this.channelStatus = channelStatus;
  }

  public double getByteSent() {
    return byteSent;
  }

  public void setByteSent(double byteSent) {
    this.byteSent = byteSent;
  }

  public double getByteReceived() {
    return byteReceived;
  }

  public void setByteReceived(double byteReceived) {
    this.byteReceived = byteReceived;
  }

  public double getBufferSent() {
    return bufferSent;
  }

  public void setBufferSent(double bufferSent) {
    this.bufferSent = bufferSent;
  }

  public double getBufferReceived() {
    return bufferReceived;
  }

  public void setBufferReceived(double bufferReceived) {
    this.bufferReceived = bufferReceived;
  }

  @Override
  public String toString() {
    return "IBMMQChannelModel [msgs=" + msgs + ", channelStatus=" + channelStatus + ", byteSent=" + byteSent
        + ", byteReceived=" + byteReceived + ", bufferSent=" + bufferSent + ", bufferReceived=" + bufferReceived + "]";
  }

  @Override
  public String printResult(long elapsed) {
    // Column order is bytes sent, bytes received, buffers sent, buffers received, messages,
    // status, which differs from the field order, so moving a term here changes the output layout.
    // Values print as stored, and no rate is derived from the elapsed argument.
    return Utils.fmtDouble(byteSent) + separator + Utils.fmtDouble(byteReceived) + separator
        + Utils.fmtDouble(bufferSent) + separator + Utils.fmtDouble(bufferReceived) + separator + Utils.fmtDouble(msgs)
        + separator + Utils.fmtDouble(channelStatus);
  }
}
