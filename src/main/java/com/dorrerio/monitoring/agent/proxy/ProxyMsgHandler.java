package com.dorrerio.monitoring.agent.proxy;

import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.Server;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.Socket;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Handles a message that names an origin cmon (ORIGIN_CMON) on a connection to this agent:
 * - ProxyControlConnection: the origin's control connection becomes its ProxyServer;
 * - ProxyDataConnection: the origin's data connection is joined to the waiting ProxyMonitor;
 * - anything else from NetStorm is passed to the origin over a new data connection.
 * The connection leaves its Server, which then ends. On the origin itself the message is not a
 * proxy message and runs as usual.
 */
public class ProxyMsgHandler {

  private static String className = "ProxyMsgHandler";
  static final String PROXY_MONITOR_ID = "ProxyMonitorId";
  private static final String PROXY_CONTROL_CONNECTION = "ProxyControlConnection";
  private static final String PROXY_DATA_CONNECTION = "ProxyDataConnection";

  private CmonLog cmonLog;
  private CmonConfig cmonConfig;
  private Server server;

  public ProxyMsgHandler(CmonLog cmonLog, CmonConfig cmonConfig, Server server) {
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.server = server;
  }

  /**
   * Returns Server.NOT_PROXY when the message is for this agent, else SUCCESS or FAIL once the
   * connection has been handed on or refused.
   */
  public int checkAndProcessProxyMonitors(String msg) {
    String originCmon = server.monParameters.getOriginCmon();
    String type = server.monParameters.getType();
    cmonLog.debugLog(className, "checkAndProcessProxyMonitors", "", "", "Method called. Origin cmon = " + originCmon + ", type = " + type);

    if (originCmon.equals(CavMonAgent.hostName))
      return Server.NOT_PROXY;

    if (type.equals(PROXY_CONTROL_CONNECTION)) {
      ProxyServer proxyServer = new ProxyServer(originCmon, server.clientSocket, server.br, server.os, cmonLog);
      detachConnection();
      ProxyServer oldProxyServer = CavMonAgent.proxyServerMap.put(originCmon, proxyServer);
      if (oldProxyServer != null)
        oldProxyServer.stopProxyServer();
      proxyServer.start();
      return Server.SUCCESS;
    }

    ProxyServer proxyServer = CavMonAgent.proxyServerMap.get(originCmon);
    if (type.equals(PROXY_DATA_CONNECTION)) {
      String proxyMonitorId = getValue(msg, PROXY_MONITOR_ID);
      ProxyMonitor proxyMonitor = (proxyServer == null || proxyMonitorId == null) ? null : proxyServer.takeMonitor(proxyMonitorId);
      if (proxyMonitor == null) {
        cmonLog.errorLog(className, "checkAndProcessProxyMonitors", "", "", "No monitor waits for data connection = " + msg);
        return Server.FAIL;
      }
      Socket dataSocket = server.clientSocket;
      BufferedReader dataReader = server.br;
      OutputStream dataOut = server.os;
      detachConnection();
      proxyMonitor.startRelay(dataSocket, dataReader, dataOut);
      return Server.SUCCESS;
    }

    if (proxyServer == null) {
      cmonLog.errorLog(className, "checkAndProcessProxyMonitors", "", "", "Origin cmon (" + originCmon + ") is not connected. Message = " + msg);
      server.sendOutput("Error: Origin cmon (" + originCmon + ") is not connected to proxy cmon\n");
      return Server.FAIL;
    }
    ProxyMonitor proxyMonitor = new ProxyMonitor(msg, server.clientSocket, server.br, server.os, cmonLog);
    server.proxyMonitor = proxyMonitor;
    detachConnection();
    if (!proxyServer.requestDataConnection(proxyMonitor)) {
      proxyMonitor.stopProxyMonitor();
      return Server.FAIL;
    }
    return Server.SUCCESS;
  }

  /**
   * The connection now belongs to a proxy object, so the Server must not close it when it ends.
   */
  private void detachConnection() {
    server.clientSocket = null;
    server.br = null;
    server.os = null;
    server.outTOClient = null;
  }

  private static String getValue(String msg, String key) {
    for (String field : msg.substring(msg.indexOf(":") + 1).split(";")) {
      if (field.startsWith(key + "="))
        return field.substring(key.length() + 1).trim();
    }
    return null;
  }
}
