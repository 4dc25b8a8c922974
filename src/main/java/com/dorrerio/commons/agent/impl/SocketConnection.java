package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.Constants.ConnectionSubType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import monitor.common.CmonLog;

/**
 * Agent connection over a TCP socket, with TLS when the connection info is secure.
 */
class SocketConnection extends AbstractConnection {

  private Socket socket = null;
  private OutputStream out = null;
  private int timeOut = 0;
  private ConnectionSubType subType;

  SocketConnection(ConnectionSubType subType, CmonLog cmonLog) {
    super(cmonLog);
    this.subType = subType;
    className = "SocketConnection";
  }

  public int connect(ConnectionInfo info) throws ConnectionException {
    cmonLog.debugLog(className, "connect", "", "", "Connecting " + subType + " connection to " + info.getHost() + ":" + info.getPort() + ", secure = " + info.isSecure());
    try {
      socket = new Socket(info.getProxy());
      socket.connect(new InetSocketAddress(info.getHost(), info.getPort()), timeOut);
      if (info.isSecure()) {
        SSLSocket sslSocket = (SSLSocket) info.getSSLSocketFactory().createSocket(socket, info.getHost(), info.getPort(), true);
        if (info.isVerifyHostName()) {
          SSLParameters params = sslSocket.getSSLParameters();
          params.setEndpointIdentificationAlgorithm("HTTPS");
          sslSocket.setSSLParameters(params);
        }
        sslSocket.startHandshake();
        socket = sslSocket;
      }
      socket.setSoTimeout(timeOut);
      in = new BufferedInputStream(socket.getInputStream());
      out = socket.getOutputStream();
      return 1;
    }
    catch (Exception e) {
      closeQuietly();
      throw new ConnectionException(ConnectionError.CONNECT_ERROR, "Unable to connect to " + info.getHost() + ":" + info.getPort() + " - " + e, e);
    }
  }

  private void closeQuietly() {
    try {
      if (socket != null)
        socket.close();
    }
    catch (IOException e) {
      // nothing left to release
    }
  }

  public boolean isConnected() {
    return socket != null && socket.isConnected() && !socket.isClosed();
  }

  public void closeConnection() throws ConnectionException {
    try {
      if (socket != null)
        socket.close();
    }
    catch (IOException e) {
      throw toConnectionException("Close", e);
    }
  }

  public void setConnectionTimeOut(int timeOut) throws ConnectionException {
    this.timeOut = timeOut;
    try {
      if (socket != null)
        socket.setSoTimeout(timeOut);
    }
    catch (Exception e) {
      throw toConnectionException("Setting time-out", e);
    }
  }

  protected void write(byte[] data, int offset, int length) throws IOException {
    out.write(data, offset, length);
    out.flush();
  }

  public String getLocalHost() throws ConnectionException {
    checkConnected();
    return socket.getLocalAddress().getHostAddress();
  }

  public int getLocalPort() throws ConnectionException {
    checkConnected();
    return socket.getLocalPort();
  }

  public String getRemoteHost() throws ConnectionException {
    checkConnected();
    return socket.getInetAddress().getHostAddress();
  }

  public int getRemotePort() throws ConnectionException {
    checkConnected();
    return socket.getPort();
  }

  @Override
  public String toString() {
    return "SocketConnection [" + subType + ", " + socket + "]";
  }
}
