/*
 * Holds the queue manager status as an int and prints it in printResult as plain decimal text, for
 * example 2 as "2".
 */
package com.dorrerio.monitoring.ibm.mq;

public class IBMMQQueueMngrModel implements IBMModel {

  private int qMngrStatus = 0;

  public int getQMngrStatus() {
    return qMngrStatus;
  }

  public void setQMngrStatus(int qMngrStatus) {
    this.qMngrStatus = qMngrStatus;
  }

  @Override
  public String printResult(long elapsed) {
    return qMngrStatus + "";
  }

  @Override
  public String toString() {
    return "IBMMQQueueMngrModel [QMngrStatus=" + qMngrStatus + "]";
  }
}
