package com.dorrerio.cavproxy.client;

import com.dorrerio.cavproxy.utils.Constants;
import com.dorrerio.cavproxy.utils.Utils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * One websocket from the client end to the proxy server. Messages of a control connection are
 * handled on the shared pool; those of a data connection in order, on its own thread.
 */
public class CavWebSocketClient extends WebSocketClient implements Constants {

  private String className = "CavWebSocketClient";
  NSClientManager nsClientManager;
  StringBuilder sb = new StringBuilder();
  private byte option;

  public CavWebSocketClient(URI serverUri, NSClientManager nsClientManager, byte option) {
    super(serverUri);
    this.nsClientManager = nsClientManager;
    this.option = option;
  }

  @Override
  public void onOpen(ServerHandshake handshake) {
    nsClientManager.logger.info(className, "onOpen", "Connected to " + getURI() + ", option = " + option);
  }

  @Override
  public void onMessage(String message) {
    RequestHandler handler = new RequestHandler(this, message);
    if (option == CONTROL_CONNECTION)
      NSHttpHandler.executor.execute(handler);
    else
      handler.run();
  }

  @Override
  public void onClose(int code, String reason, boolean remote) {
    nsClientManager.logger.info(className, "onClose", "Connection to " + getURI() + " closed. Reason = " + reason);
    if (option == DATA_CONNECTION) {
      String nsSocketAddress = Utils.getAddress(getLocalSocketAddress());
      String appServerUrl = nsClientManager.nsserverVappMap.remove(nsSocketAddress);
      nsClientManager.nsserverVwsocketMap.remove(nsSocketAddress);
      if (appServerUrl != null) {
        nsClientManager.appVnsserverMap.remove(appServerUrl);
        Utils.closeResource(nsClientManager.appVsocketMap.remove(appServerUrl));
      }
    }
  }

  @Override
  public void onError(Exception ex) {
    nsClientManager.logger.error(className, "onError", "Error on connection to " + getURI(), ex);
  }

  /**
   * Waits up to 60 seconds for the test command output and returns it, or null.
   */
  public String readResponse() throws InterruptedException {
    for (int i = 0; i < 600; i++) {
      synchronized (sb) {
        if (sb.length() > 0)
          return sb.toString();
      }
      Thread.sleep(100);
    }
    return null;
  }
}
