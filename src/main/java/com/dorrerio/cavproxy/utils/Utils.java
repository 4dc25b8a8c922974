package com.dorrerio.cavproxy.utils;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.java_websocket.WebSocket;

public class Utils {

  /**
   * "ip:port" of a socket address, e.g. "10.0.0.5:43120"; the address as text when it is not an
   * internet address, "" for null.
   */
  public static String getAddress(SocketAddress address) {
    if (address == null)
      return "";
    if (address instanceof InetSocketAddress) {
      InetSocketAddress inet = (InetSocketAddress) address;
      String host = inet.getAddress() != null ? inet.getAddress().getHostAddress() : inet.getHostString();
      return host + ":" + inet.getPort();
    }
    return address.toString();
  }

  /**
   * Closes each websocket, channel, selector or stream given; nulls and failures are skipped.
   */
  public static void closeResource(Object... resources) {
    for (Object resource : resources) {
      try {
        if (resource instanceof WebSocket)
          ((WebSocket) resource).close();
        else if (resource instanceof Closeable)
          ((Closeable) resource).close();
      } catch (Exception e) {
        // the resource is released as far as it can be
      }
    }
  }
}
