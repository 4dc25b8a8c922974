/*
 * Common type whose printResult turns a model's stored values into one line of output text.
 */
package com.dorrerio.monitoring.ibm.mq;

public interface IBMModel {

  public static final String separator = " ";

  public String printResult(long frequency);

}
