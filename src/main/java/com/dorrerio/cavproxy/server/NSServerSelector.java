package com.dorrerio.cavproxy.server;

import com.dorrerio.cavproxy.utils.Constants;
import com.dorrerio.cavproxy.utils.Utils;
import com.dorrerio.commons.agent.api.Logger;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import org.java_websocket.WebSocket;

/**
 * Accepts the connections of the running test on the proxy port. A connection's first request is
 * a CONNECT, passed to the client over the current test run's control connection with the
 * connection's ip:port as its X-Conn-Id; once the client's data connection is up, the bytes of the
 * two are relayed, and bytes that come before are kept until then.
 */
public class NSServerSelector implements Runnable, Constants {

  private String className = "NSServerSelector";
  private Logger logger = NSServerManager.logger;
  private int port;
  private TRHandler trHandler;
  private Selector selector;

  public NSServerSelector(int port, TRHandler trHandler) {
    this.port = port;
    this.trHandler = trHandler;
  }

  @Override
  public void run() {
    final String methodName = "run";
    ServerSocketChannel serverChannel = null;
    try {
      selector = Selector.open();
      serverChannel = ServerSocketChannel.open();
      serverChannel.bind(new InetSocketAddress(port));
      serverChannel.configureBlocking(false);
      serverChannel.register(selector, SelectionKey.OP_ACCEPT);
      logger.info(className, methodName, "Listening for test connections on port = " + port);

      while (selector.isOpen()) {
        selector.select();
        for (Iterator<SelectionKey> it = selector.selectedKeys().iterator(); it.hasNext();) {
          SelectionKey key = it.next();
          it.remove();
          if (!key.isValid())
            continue;
          if (key.isAcceptable()) {
            SocketChannel channel = serverChannel.accept();
            if (channel == null)
              continue;
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_READ);
            String connIP = Utils.getAddress(channel.getRemoteAddress());
            NSServerManager.cvmVsocket.put(connIP, channel);
            logger.info(className, methodName, "Accepted test connection " + connIP);
          } else if (key.isReadable()) {
            readFrom((SocketChannel) key.channel(), key);
          }
        }
      }
    } catch (Exception e) {
      logger.error(className, methodName, "Exception caught: ", e);
    } finally {
      Utils.closeResource(serverChannel, selector);
    }
  }

  private void readFrom(SocketChannel channel, SelectionKey key) throws Exception {
    final String methodName = "readFrom";
    String connIP = Utils.getAddress(channel.getRemoteAddress());
    ByteBuffer buffer = ByteBuffer.allocate(16384);
    StringBuilder data = new StringBuilder();
    int read;
    try {
      while ((read = channel.read(buffer)) > 0) {
        data.append(new String(buffer.array(), 0, read, "ISO-8859-1"));
        buffer.clear();
      }
    } catch (Exception e) {
      read = -1;
    }

    if (data.length() > 0)
      forward(connIP, data.toString());

    if (read == -1) {
      logger.info(className, methodName, "Test connection closed " + connIP);
      key.cancel();
      NSServerManager.cvmVgetDataMap.remove(connIP);
      String nsclientKey = NSServerManager.cvmVnsclientMap.get(connIP);
      WebSocket dataWS = nsclientKey == null ? null : NSServerManager.nsclientVwsocket.get(nsclientKey);
      // closing the data connection cleans the maps up (CavWebSocketServer.onClose)
      if (dataWS == null)
        NSServerManager.cvmVsocket.remove(connIP);
      Utils.closeResource(channel, dataWS);
    }
  }

  private void forward(String connIP, String data) {
    final String methodName = "forward";
    String nsclientKey = NSServerManager.cvmVnsclientMap.get(connIP);
    WebSocket dataWS = nsclientKey == null ? null : NSServerManager.nsclientVwsocket.get(nsclientKey);
    if (dataWS != null) {
      dataWS.send(data);
      return;
    }

    String pending = NSServerManager.cvmVgetDataMap.get(connIP);
    if (pending != null) {
      NSServerManager.cvmVgetDataMap.put(connIP, pending + data);
      return;
    }

    if (!data.startsWith(CONNECT_REQUEST)) {
      logger.error(className, methodName, "First request of " + connIP + " is not a CONNECT request: " + data);
      return;
    }
    NSServerTR tr = trHandler.getCurrentTR();
    if (tr == null || !tr.getConnection().isOpen()) {
      logger.error(className, methodName, "No test run is connected for CONNECT request of " + connIP);
      return;
    }
    String requestLine = data.substring(0, data.indexOf("\n") == -1 ? data.length() : data.indexOf("\n")).trim();
    NSServerManager.cvmVgetDataMap.put(connIP, "");
    tr.getConnectionList().add(connIP);
    logger.debug(className, methodName, "Passing CONNECT request of " + connIP + " to client: " + requestLine);
    tr.getConnection().send(requestLine + "\n" + CONNECT_ID_HEADER + ": " + connIP + "\n");
  }

  public void closeServerSelector() {
    Utils.closeResource(selector);
  }
}
