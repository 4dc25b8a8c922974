package com.dorrerio.commons.agent.api;

import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.commons.agent.impl.ConnectionInfo;

import java.io.File;

/**
 * One agent connection to a controller. Requests and responses are text lines ending in '\n';
 * files and command output may also flow as raw bytes.
 */
public interface Connection {

  /**
   * Returns 1 once connected.
   */
  public int connect(ConnectionInfo connectionInfo) throws ConnectionException;

  public boolean isConnected();

  public void closeConnection() throws ConnectionException;

  /**
   * Read time-out in milliseconds; a read that waits longer fails with SOCKET_TIME_OUT.
   */
  public void setConnectionTimeOut(int timeOut) throws ConnectionException;

  public void sendRequest(String request) throws ConnectionException;

  public void sendRequest(byte[] data, int offset, int length) throws ConnectionException;

  public String sendRequestAndWaitForResponse(String request) throws ConnectionException;

  /**
   * Returns the next line without its line end, or null once the other side has closed.
   */
  public String readResponseLine() throws ConnectionException;

  /**
   * Returns the number of bytes read into buffer, or -1 once the other side has closed.
   */
  public int readResponse(byte[] buffer) throws ConnectionException;

  public int readByte() throws ConnectionException;

  /**
   * The next fileSize bytes of binary data received are written to file instead of being read.
   */
  public void setFileProperties(File file, long fileSize) throws ConnectionException;

  /**
   * True once all bytes of the file given to setFileProperties have been written.
   */
  public boolean getFTPStatus();

  public String getLocalHost() throws ConnectionException;

  public int getLocalPort() throws ConnectionException;

  public String getRemoteHost() throws ConnectionException;

  public int getRemotePort() throws ConnectionException;
}
