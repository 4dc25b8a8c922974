/*
 * Renders a result as text through printResult; separator holds a single space.
 */
package com.dorrerio.monitoring.common;

public interface Model {
  public final static String separator = " ";
  public String printResult();
}
