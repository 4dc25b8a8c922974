package com.dorrerio.commons.agent.api;

/**
 * Logging used by components that are handed a logger instead of creating one.
 */
public interface Logger {

  public void info(String className, String methodName, String message);

  public void debug(String className, String methodName, String message);

  public void error(String className, String methodName, String message);

  public void error(String className, String methodName, String message, Exception e);
}
