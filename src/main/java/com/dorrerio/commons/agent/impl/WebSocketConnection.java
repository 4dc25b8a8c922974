package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.Constants.ConnectionSubType;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import monitor.common.CmonLog;

/**
 * Agent connection over a websocket, ws:// or wss://. Each text message is one line; text and
 * binary messages are read in the order they arrived.
 */
class WebSocketConnection extends AbstractConnection {

  private static final byte[] END_OF_STREAM = new byte[0];

  private ConnectionSubType subType;
  private WebSocketClient client = null;
  private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
  private volatile int timeOut = 0;

  WebSocketConnection(ConnectionSubType subType, CmonLog cmonLog) {
    super(cmonLog);
    this.subType = subType;
    className = "WebSocketConnection";
    in = new QueueInputStream();
  }

  public int connect(final ConnectionInfo info) throws ConnectionException {
    try {
      received.clear();
      in = new QueueInputStream();
      client = new WebSocketClient(info.getWebSocketURI(subType.name().toLowerCase())) {
        @Override
        public void onOpen(ServerHandshake handshake) {
          cmonLog.debugLog(className, "onOpen", "", "", "Connected to " + getURI());
        }

        @Override
        public void onMessage(String message) {
          received.add((message.endsWith("\n") ? message : message + "\n").getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
          byte[] data = new byte[bytes.remaining()];
          bytes.get(data);
          received.add(data);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
          cmonLog.debugLog(className, "onClose", "", "", "Connection to " + getURI() + " closed. Code = " + code + ", reason = " + reason + ", remote = " + remote);
          received.add(END_OF_STREAM);
        }

        @Override
        public void onError(Exception ex) {
          cmonLog.errorLog(className, "onError", "", "", "Error on connection to " + getURI() + " - " + ex);
        }

        @Override
        protected void onSetSSLParameters(SSLParameters sslParameters) {
          if (!info.isVerifyHostName())
            sslParameters.setEndpointIdentificationAlgorithm(null);
          else
            super.onSetSSLParameters(sslParameters);
        }
      };
      cmonLog.debugLog(className, "connect", "", "", "Connecting " + subType + " connection to " + client.getURI());
      client.setProxy(info.getProxy());
      if (info.isSecure())
        client.setSocketFactory(info.getSSLSocketFactory());
      if (!client.connectBlocking(timeOut > 0 ? timeOut : Integer.MAX_VALUE, TimeUnit.MILLISECONDS))
        throw new ConnectionException(ConnectionError.CONNECT_ERROR, "Unable to connect to " + client.getURI());
      return 1;
    }
    catch (ConnectionException e) {
      throw e;
    }
    catch (Exception e) {
      throw new ConnectionException(ConnectionError.CONNECT_ERROR, "Unable to connect to " + info.getHost() + ":" + info.getPort() + " - " + e, e);
    }
  }

  public boolean isConnected() {
    return client != null && client.isOpen();
  }

  public void closeConnection() throws ConnectionException {
    if (client != null)
      client.close();
  }

  public void setConnectionTimeOut(int timeOut) throws ConnectionException {
    this.timeOut = timeOut;
  }

  /**
   * A text request goes as a text message, bytes as a binary message.
   */
  @Override
  protected void writeText(String request) throws IOException {
    client.send(request);
  }

  protected void write(byte[] data, int offset, int length) throws IOException {
    if (offset == 0 && length == data.length)
      client.send(data);
    else
      client.send(ByteBuffer.wrap(data, offset, length));
  }

  public String getLocalHost() throws ConnectionException {
    checkConnected();
    return client.getLocalSocketAddress().getAddress().getHostAddress();
  }

  public int getLocalPort() throws ConnectionException {
    checkConnected();
    return client.getLocalSocketAddress().getPort();
  }

  public String getRemoteHost() throws ConnectionException {
    checkConnected();
    InetSocketAddress remote = client.getRemoteSocketAddress();
    return remote.getAddress() != null ? remote.getAddress().getHostAddress() : remote.getHostString();
  }

  public int getRemotePort() throws ConnectionException {
    checkConnected();
    return client.getRemoteSocketAddress().getPort();
  }

  @Override
  public String toString() {
    return "WebSocketConnection [" + subType + ", " + (client == null ? "not connected" : client.getURI()) + "]";
  }

  /**
   * The received messages as one stream. A read waits at most the connection time-out.
   */
  private class QueueInputStream extends InputStream {
    private byte[] current = null;
    private int pos = 0;

    private boolean fill() throws IOException {
      while (current == null || pos >= current.length) {
        if (current == END_OF_STREAM)
          return false;
        try {
          current = timeOut > 0 ? received.poll(timeOut, TimeUnit.MILLISECONDS) : received.take();
        }
        catch (InterruptedException e) {
          throw new IOException("Interrupted while reading", e);
        }
        pos = 0;
        if (current == null)
          throw new SocketTimeoutException("No data within " + timeOut + " ms");
      }
      return true;
    }

    @Override
    public int read() throws IOException {
      return fill() ? (current[pos++] & 0xff) : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if (len == 0)
        return 0;
      if (!fill())
        return -1;
      int n = Math.min(len, current.length - pos);
      System.arraycopy(current, pos, b, off, n);
      pos += n;
      return n;
    }
  }
}
