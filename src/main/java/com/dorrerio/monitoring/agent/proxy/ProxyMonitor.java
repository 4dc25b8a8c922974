package com.dorrerio.monitoring.agent.proxy;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;

import monitor.common.CmonLog;

/**
 * One monitor or session that NetStorm asked of an origin cmon through this agent. Once the
 * origin's data connection is there, the first message is passed on and everything else is
 * relayed both ways until either side closes.
 */
public class ProxyMonitor {

  private static String className = "ProxyMonitor";
  private String firstMessage;
  private Socket nsSocket;
  private BufferedReader nsReader;
  private OutputStream nsOut;
  private Socket dataSocket = null;
  private CmonLog cmonLog;

  public ProxyMonitor(String firstMessage, Socket nsSocket, BufferedReader nsReader, OutputStream nsOut, CmonLog cmonLog) {
    this.firstMessage = firstMessage;
    this.nsSocket = nsSocket;
    this.nsReader = nsReader;
    this.nsOut = nsOut;
    this.cmonLog = cmonLog;
  }

  public void startRelay(Socket dataSocket, BufferedReader dataReader, OutputStream dataOut) {
    this.dataSocket = dataSocket;
    cmonLog.debugLog(className, "startRelay", "", "", "Relaying NetStorm " + nsSocket + " to origin " + dataSocket + ", message = " + firstMessage);
    try {
      nsSocket.setSoTimeout(0);
      dataSocket.setSoTimeout(0);
      dataOut.write((firstMessage + "\n").getBytes());
      dataOut.flush();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startRelay", "", "", "Exception in passing message to origin cmon", e);
      stopProxyMonitor();
      return;
    }
    relay(nsReader, dataOut, "ProxyMonitor[NS->" + dataSocket.getInetAddress() + "]");
    relay(dataReader, nsOut, "ProxyMonitor[" + dataSocket.getInetAddress() + "->NS]");
  }

  private void relay(final Reader from, final OutputStream to, String threadName) {
    new Thread(new Runnable() {
      public void run() {
        char[] buffer = new char[8192];
        try {
          int read;
          while ((read = from.read(buffer)) != -1) {
            to.write(new String(buffer, 0, read).getBytes());
            to.flush();
          }
        } catch (Exception e) {
          cmonLog.debugLog(className, "relay", "", "", "Relay ended - " + e);
        }
        stopProxyMonitor();
      }
    }, threadName).start();
  }

  public void stopProxyMonitor() {
    try {
      nsSocket.close();
      if (dataSocket != null)
        dataSocket.close();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "stopProxyMonitor", "", "", "Exception in closing proxied connections", e);
    }
  }
}
