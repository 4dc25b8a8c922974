/*
 * Holds one channel's latest counter values as set by FlumeChannelDataReader and renders them as
 * one text line for output.
 */
package com.dorrerio.monitoring.flume;

import com.dorrerio.monitoring.common.Utils;

public class FlumeChannelModel implements IFlume
{
  /**
   * Set from the ChannelCapacity attribute. Like every counter here, it stays 0.0 until its setter
   * runs.
   */
  private double channelCapacity;
  /**
   * Set from ChannelFillPercentage.
   */
  private double channelFillPct;
  private double channelSize;
  private double putAttempt;
  /**
   * Set from EventPutSuccessCount.
   */
  private double putScuccess;
  private double takeAttempt;
  private double takeSuccess;

  /**
   * Column delimiter used by printResult. toString also prints it.
   */
  private String separator = " ";

  public double getChannelCapacity() {
    return channelCapacity;
  }

  public void setChannelCapacity(double channelCapacity) {
    this.channelCapacity = channelCapacity;
  }

  public double getChannelFillPct() {
    return channelFillPct;
  }

  public void setChannelFillPct(double channelFillPct) {
    this.channelFillPct = channelFillPct;
  }

  public double getChannelSize() {
    return channelSize;
  }

  public void setChannelSize(double channelSize) {
    this.channelSize = channelSize;
  }

  public double getPutAttempt() {
    return putAttempt;
  }

  public void setPutAttempt(double putAttempt) {
    this.putAttempt = putAttempt;
  }

  public double getPutScuccess() {
    return putScuccess;
  }

  public void setPutScuccess(double putScuccess) {
    this.putScuccess = putScuccess;
  }

  public double getTakeAttempt() {
    return takeAttempt;
  }

  public void setTakeAttempt(double takeAttempt) {
    this.takeAttempt = takeAttempt;
  }

  public double getTakeSuccess() {
    return takeSuccess;
  }

  public void setTakeSuccess(double takeSuccess) {
    this.takeSuccess = takeSuccess;
  }
  @Override
  public String toString() {
    return "FlumeChannelModel [channelCapacity=" + channelCapacity + ", channelFillPct=" + channelFillPct + ", channelSize=" + channelSize + ", putAttempt=" + putAttempt + ", putScuccess=" + putScuccess + ", takeAttempt=" + takeAttempt + ", takeSuccess=" + takeSuccess + ", separator=" + separator + "]";
  }
 
  @Override
  public String printResult()
  {
    // Gives seven values in a fixed order: capacity, fill percentage, size, put attempts, put
    // successes, take attempts and take successes. Each is formatted by Utils.fmtDouble, they are
    // joined by single spaces, and the line ends with a newline. Reordering these terms changes
    // which column each value lands in.
    return Utils.fmtDouble(channelCapacity) + separator +
        Utils.fmtDouble(channelFillPct) + separator +
        Utils.fmtDouble(channelSize) + separator +
        Utils.fmtDouble(putAttempt) + separator +
        Utils.fmtDouble(putScuccess) + separator +
        Utils.fmtDouble(takeAttempt) + separator +
        Utils.fmtDouble(takeSuccess) + "\n";
  }
}
