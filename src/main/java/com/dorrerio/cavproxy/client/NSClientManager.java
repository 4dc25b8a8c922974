package com.dorrerio.cavproxy.client;

import com.dorrerio.cavproxy.server.ServerLogger;
import com.dorrerio.cavproxy.utils.Constants;
import com.dorrerio.commons.agent.api.Logger;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;

/**
 * Client end of the websocket proxy for one test request: its websockets to the proxy server and
 * the application server connections they carry.
 */
public class NSClientManager implements Constants {

  private String className = "NSClientManager";
  Logger logger;
  String targetAddress;
  String nsServerUrl;
  NSClientSelector clientSelector;

  ConcurrentHashMap<String, SocketChannel> appVsocketMap = new ConcurrentHashMap<String, SocketChannel>();
  ConcurrentHashMap<String, String> appVnsserverMap = new ConcurrentHashMap<String, String>();
  ConcurrentHashMap<String, WebSocket> nsserverVwsocketMap = new ConcurrentHashMap<String, WebSocket>();
  ConcurrentHashMap<String, String> nsserverVappMap = new ConcurrentHashMap<String, String>();

  public NSClientManager(Logger logger, String targetAddress) {
    this.logger = logger;
    this.targetAddress = targetAddress;
    this.clientSelector = new NSClientSelector(logger, this);
  }

  /**
   * Opens a websocket to url; a data connection is marked in its query. Returns null when it
   * cannot connect within 30 seconds.
   */
  public CavWebSocketClient createWSConnection(String url, byte option) {
    final String methodName = "createWSConnection";
    CavWebSocketClient client = null;
    try {
      String connUrl = url;
      if (option == DATA_CONNECTION)
        connUrl = url + (url.indexOf("?") == -1 ? "?" : "&") + DATA_CONNECTION_PARAM;
      else
        nsServerUrl = url;
      logger.info(className, methodName, "Connecting to " + connUrl);
      client = new CavWebSocketClient(new URI(connUrl), this, option);
      if (client.connectBlocking(30, TimeUnit.SECONDS))
        return client;
      logger.error(className, methodName, "Unable to connect to " + connUrl);
    } catch (Exception e) {
      logger.error(className, methodName, "Exception caught: ", e);
    }
    if (client != null)
      client.close();
    return null;
  }

  public void launchClientSelector() {
    new Thread(clientSelector, "NSClientSelector[" + targetAddress + "]").start();
  }

  /**
   * Usage: NSClientManager [http port]. Test requests come as HTTP requests whose last parameter
   * is the proxy server, e.g. /start?scenario=s1&server=ws://host:443
   */
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
    HttpServer httpServer = HttpServer.create(new InetSocketAddress(port), 0);
    httpServer.createContext("/", new NSHttpHandler(new ServerLogger()));
    httpServer.start();
  }
}
