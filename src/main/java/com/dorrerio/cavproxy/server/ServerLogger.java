package com.dorrerio.cavproxy.server;

import com.dorrerio.commons.agent.api.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger of the proxy ends when they run on their own: one line per entry on the console.
 */
public class ServerLogger implements Logger {

  private synchronized void log(String level, String className, String methodName, String message) {
    System.out.println(new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS").format(new Date()) + "|" + level + "|" + Thread.currentThread().getName() + "|" + className + "|" + methodName + "|" + message);
  }

  public void info(String className, String methodName, String message) {
    log("INFO", className, methodName, message);
  }

  public void debug(String className, String methodName, String message) {
    log("DEBUG", className, methodName, message);
  }

  public void error(String className, String methodName, String message) {
    log("ERROR", className, methodName, message);
  }

  public void error(String className, String methodName, String message, Exception e) {
    log("ERROR", className, methodName, message + " " + e);
  }
}
