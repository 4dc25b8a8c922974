package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.Connection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import monitor.common.CmonLog;

/**
 * Reading and writing shared by the connection types: the subclass supplies the incoming byte
 * stream and the way bytes are sent.
 */
abstract class AbstractConnection implements Connection {

  protected String className = "AbstractConnection";
  protected CmonLog cmonLog;
  protected InputStream in = null;
  protected volatile boolean ftpDone = false;

  AbstractConnection(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }

  protected abstract void write(byte[] data, int offset, int length) throws IOException;

  protected ConnectionException toConnectionException(String what, Exception e) {
    if (e instanceof SocketTimeoutException)
      return new ConnectionException(ConnectionError.SOCKET_TIME_OUT, what + " timed out", e);
    if (e instanceof SocketException)
      return new ConnectionException(ConnectionError.SOCKET_EXCEPTION, what + " failed: " + e.getMessage(), e);
    return new ConnectionException(ConnectionError.IO_ERROR, what + " failed: " + e.getMessage(), e);
  }

  protected void checkConnected() throws ConnectionException {
    if (!isConnected())
      throw new ConnectionException(ConnectionError.NOT_CONNECTED, "Connection is not open");
  }

  /**
   * Sends request as text; by default its UTF-8 bytes.
   */
  protected void writeText(String request) throws IOException {
    byte[] data = request.getBytes(StandardCharsets.UTF_8);
    write(data, 0, data.length);
  }

  public void sendRequest(String request) throws ConnectionException {
    checkConnected();
    try {
      writeText(request);
    }
    catch (Exception e) {
      throw toConnectionException("Send", e);
    }
  }

  public void sendRequest(byte[] data, int offset, int length) throws ConnectionException {
    checkConnected();
    try {
      write(data, offset, length);
    }
    catch (Exception e) {
      throw toConnectionException("Send", e);
    }
  }

  public String sendRequestAndWaitForResponse(String request) throws ConnectionException {
    sendRequest(request);
    return readResponseLine();
  }

  public String readResponseLine() throws ConnectionException {
    checkConnected();
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    try {
      int b;
      while ((b = in.read()) != -1 && b != '\n')
        line.write(b);
      if (b == -1 && line.size() == 0)
        return null;
    }
    catch (Exception e) {
      throw toConnectionException("Read", e);
    }
    String str = line.toString(StandardCharsets.UTF_8);
    return str.endsWith("\r") ? str.substring(0, str.length() - 1) : str;
  }

  public int readResponse(byte[] buffer) throws ConnectionException {
    checkConnected();
    try {
      return in.read(buffer);
    }
    catch (Exception e) {
      throw toConnectionException("Read", e);
    }
  }

  public int readByte() throws ConnectionException {
    checkConnected();
    try {
      return in.read();
    }
    catch (Exception e) {
      throw toConnectionException("Read", e);
    }
  }

  /**
   * Copies the next fileSize bytes of the stream into file.
   */
  public void setFileProperties(File file, long fileSize) throws ConnectionException {
    checkConnected();
    ftpDone = false;
    byte[] buffer = new byte[65536];
    try (FileOutputStream out = new FileOutputStream(file)) {
      while (fileSize > 0) {
        int read = in.read(buffer, 0, (int) Math.min(buffer.length, fileSize));
        if (read < 0)
          throw new ConnectionException(ConnectionError.SOCKET_EXCEPTION, "Connection closed with " + fileSize + " bytes of " + file + " left");
        out.write(buffer, 0, read);
        fileSize -= read;
      }
      ftpDone = true;
    }
    catch (ConnectionException e) {
      throw e;
    }
    catch (Exception e) {
      throw toConnectionException("File transfer", e);
    }
  }

  public boolean getFTPStatus() {
    return ftpDone;
  }
}
