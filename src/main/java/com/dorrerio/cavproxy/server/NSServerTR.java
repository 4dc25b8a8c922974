package com.dorrerio.cavproxy.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;

/**
 * What one client websocket stands for: the test run started over a control connection, with the
 * test-side connections (ip:port) it carries, or the one test-side connection of a data connection.
 */
public class NSServerTR {

  private WebSocket conn;
  private String testOutput = null;
  private List<String> connectionList = new CopyOnWriteArrayList<String>();

  public NSServerTR(WebSocket conn) {
    this.conn = conn;
  }

  public WebSocket getConnection() {
    return conn;
  }

  public String getTestOutput() {
    return testOutput;
  }

  public void setTestOutput(String testOutput) {
    this.testOutput = testOutput;
  }

  public List<String> getConnectionList() {
    return connectionList;
  }
}
