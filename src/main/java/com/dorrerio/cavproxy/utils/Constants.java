package com.dorrerio.cavproxy.utils;

/**
 * Values shared by the two ends of the websocket proxy.
 */
public interface Constants {

  /**
   * Kind of websocket connection from the client end: control connections carry test commands
   * and CONNECT requests, data connections carry the bytes of one application connection.
   */
  public static final byte CONTROL_CONNECTION = 0;
  public static final byte DATA_CONNECTION = 1;

  /**
   * Query parameter that marks a data connection in its URL.
   */
  public static final String DATA_CONNECTION_PARAM = "connType=data";

  /**
   * Server request handler options: a connection opened, or a message arrived.
   */
  public static final byte ON_OPEN = 0;
  public static final byte ON_MESSAGE = 1;

  public static final String CONNECT_REQUEST = "CONNECT";
  public static final String CONNECT_ID_HEADER = "X-Conn-Id";
  public static final String CONNECT_OK = "200 OK";
  public static final String TEST_STARTED = "Netstorm started successfully";
}
