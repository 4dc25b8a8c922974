/*
 * Holds one listener status and prints it in printResult as Java's plain double text, so a status
 * of 1 prints as "1.0" without Utils formatting.
 */
package com.dorrerio.monitoring.ibm.mq;

public class IBMMQListnerModel implements IBMModel {

  private double listnerStatus = 0;

  public double getListnerStatus() {
    return listnerStatus;
  }

  public void setListnerStatus(double listnerStatus) {
    this.listnerStatus = listnerStatus;
  }

  @Override
  public String printResult(long elapsed) {
    return listnerStatus + "";
  }

  @Override
  public String toString() {
    return "IBMMQListnerModel [listnerStatus=" + listnerStatus + "]";
  }
}
