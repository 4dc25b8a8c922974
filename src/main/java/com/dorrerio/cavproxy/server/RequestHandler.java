package com.dorrerio.cavproxy.server;

import com.dorrerio.cavproxy.utils.Constants;
import com.dorrerio.cavproxy.utils.Utils;
import com.dorrerio.commons.agent.api.Logger;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.java_websocket.WebSocket;

/**
 * Handles one event of a client websocket. On open, a control connection runs the test command
 * its URL asks for and gets the output back. "200 OK" on a data connection joins it to the test
 * connection named by its X-Conn-Id; any other message on a data connection is written to that
 * test connection.
 */
public class RequestHandler implements Runnable, Constants {

  private static String className = "ServerRequestHandler";
  private Logger logger = NSServerManager.logger;
  private WebSocket conn;
  private String message;
  private byte option;

  public RequestHandler(WebSocket conn, String message, byte option) {
    this.conn = conn;
    this.message = message;
    this.option = option;
  }

  private boolean isDataConnection() {
    return conn.getResourceDescriptor() != null && conn.getResourceDescriptor().contains(DATA_CONNECTION_PARAM);
  }

  @Override
  public void run() {
    final String methodName = "run";
    try {
      String nsclientKey = Utils.getAddress(conn.getRemoteSocketAddress());
      if (option == ON_OPEN) {
        if (isDataConnection())
          return;
        NSServerTR tr = new NSServerTR(conn);
        NSServerManager.nsclientVserverTR.put(nsclientKey, tr);
        String response = NSServerManager.webSocketServer.trHandler.handle(tr, conn.getResourceDescriptor());
        logger.info(className, methodName, "Control connection " + nsclientKey + ", response = " + response);
        conn.send(response);
        return;
      }

      if (message.startsWith(CONNECT_OK)) {
        if (!isDataConnection())
          return;
        String connIP = null;
        for (String line : message.split("\n"))
          if (line.startsWith(CONNECT_ID_HEADER))
            connIP = line.substring(line.indexOf(":") + 1).trim();
        SocketChannel testConn = connIP == null ? null : NSServerManager.cvmVsocket.get(connIP);
        if (testConn == null) {
          logger.error(className, methodName, "No test connection for data connection " + nsclientKey + ", message = " + message);
          Utils.closeResource(conn);
          return;
        }
        NSServerTR tr = new NSServerTR(conn);
        tr.getConnectionList().add(connIP);
        NSServerManager.nsclientVserverTR.put(nsclientKey, tr);
        NSServerManager.nsclientVwsocket.put(nsclientKey, conn);
        NSServerManager.nsclientVcvmMap.put(nsclientKey, connIP);
        NSServerManager.cvmVnsclientMap.put(connIP, nsclientKey);
        logger.info(className, methodName, "Data connection " + nsclientKey + " joined to test connection " + connIP);
        synchronized (testConn) {
          testConn.write(ByteBuffer.wrap("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8")));
        }
        String pending = NSServerManager.cvmVgetDataMap.remove(connIP);
        if (pending != null && pending.length() > 0)
          conn.send(pending);
      } else if (message.startsWith("ERROR:")) {
        logger.error(className, methodName, "Error from client " + nsclientKey + ": " + message);
      } else {
        String connIP = NSServerManager.nsclientVcvmMap.get(nsclientKey);
        SocketChannel testConn = connIP == null ? null : NSServerManager.cvmVsocket.get(connIP);
        if (testConn == null) {
          logger.error(className, methodName, "No test connection for message from " + nsclientKey);
          return;
        }
        synchronized (testConn) {
          ByteBuffer buffer = ByteBuffer.wrap(message.getBytes("ISO-8859-1"));
          while (buffer.hasRemaining())
            testConn.write(buffer);
        }
      }
    } catch (Exception e) {
      logger.error(className, methodName, "Exception caught: ", e);
    }
  }
}
