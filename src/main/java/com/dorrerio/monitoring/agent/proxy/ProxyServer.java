package com.dorrerio.monitoring.agent.proxy;

import com.dorrerio.monitoring.agent.CavMonAgent;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import monitor.common.CmonLog;

/**
 * The control connection of one origin cmon that uses this agent as its proxy. Each monitor asked
 * for that origin gets a data connection: a request line is sent here, and the origin connects
 * back with a ProxyDataConnection message naming the same ProxyMonitorId. The entry leaves
 * CavMonAgent.proxyServerMap when the control connection closes.
 */
public class ProxyServer extends Thread {

  private static String className = "ProxyServer";
  private static AtomicInteger monitorIdSeq = new AtomicInteger(0);

  private String originCmon;
  private Socket ctrlSocket;
  private BufferedReader ctrlReader;
  private OutputStream ctrlOut;
  private CmonLog cmonLog;
  private ConcurrentHashMap<String, ProxyMonitor> pendingMonitors = new ConcurrentHashMap<String, ProxyMonitor>();

  public ProxyServer(String originCmon, Socket ctrlSocket, BufferedReader ctrlReader, OutputStream ctrlOut, CmonLog cmonLog) {
    super("ProxyServer[" + originCmon + "]");
    this.originCmon = originCmon;
    this.ctrlSocket = ctrlSocket;
    this.ctrlReader = ctrlReader;
    this.ctrlOut = ctrlOut;
    this.cmonLog = cmonLog;
  }

  /**
   * Asks the origin for a data connection for proxyMonitor. Returns false when the control
   * connection cannot be written.
   */
  public boolean requestDataConnection(ProxyMonitor proxyMonitor) {
    String id = String.valueOf(monitorIdSeq.incrementAndGet());
    pendingMonitors.put(id, proxyMonitor);
    String request = "ProxyDataConnectionReq:" + ProxyMsgHandler.PROXY_MONITOR_ID + "=" + id + ";ORIGIN_CMON=" + originCmon + ";\n";
    try {
      synchronized (ctrlOut) {
        ctrlOut.write(request.getBytes());
        ctrlOut.flush();
      }
      cmonLog.debugLog(className, "requestDataConnection", "", "", "Requested data connection from origin cmon " + originCmon + ", request = " + request.trim());
      return true;
    } catch (Exception e) {
      pendingMonitors.remove(id);
      cmonLog.stackTraceLog(className, "requestDataConnection", "", "", "Exception in sending data connection request to origin cmon " + originCmon, e);
      stopProxyServer();
      return false;
    }
  }

  public ProxyMonitor takeMonitor(String proxyMonitorId) {
    return pendingMonitors.remove(proxyMonitorId);
  }

  public String getOriginCmon() {
    return originCmon;
  }

  @Override
  public void run() {
    cmonLog.debugLogAlways(className, "run", "", "", "Origin cmon " + originCmon + " connected. Socket = " + ctrlSocket);
    try {
      ctrlSocket.setSoTimeout(0);
      String line;
      while ((line = ctrlReader.readLine()) != null)
        cmonLog.debugLog(className, "run", "", "", "Message from origin cmon " + originCmon + " = " + line);
    } catch (Exception e) {
      cmonLog.errorLog(className, "run", "", "", "Control connection of origin cmon " + originCmon + " broken - " + e);
    }
    cmonLog.debugLogAlways(className, "run", "", "", "Control connection of origin cmon " + originCmon + " closed.");
    stopProxyServer();
  }

  public void stopProxyServer() {
    CavMonAgent.proxyServerMap.remove(originCmon, this);
    try {
      ctrlSocket.close();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "stopProxyServer", "", "", "Exception in closing control connection of origin cmon " + originCmon, e);
    }
    for (ProxyMonitor proxyMonitor : pendingMonitors.values())
      proxyMonitor.stopProxyMonitor();
    pendingMonitors.clear();
  }
}
