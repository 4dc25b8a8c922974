package com.dorrerio.commons.agent.impl;

/**
 * Cause carried by a ConnectionException.
 */
public enum ConnectionError {
  SOCKET_TIME_OUT, SOCKET_EXCEPTION, IO_ERROR, CONNECT_ERROR, NOT_CONNECTED
}
