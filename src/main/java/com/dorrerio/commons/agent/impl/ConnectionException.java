package com.dorrerio.commons.agent.impl;

public class ConnectionException extends Exception {

  private static final long serialVersionUID = 1L;
  private final ConnectionError error;

  public ConnectionException(ConnectionError error, String message) {
    super(message);
    this.error = error;
  }

  public ConnectionException(ConnectionError error, String message, Throwable cause) {
    super(message, cause);
    this.error = error;
  }

  public ConnectionError getError() {
    return error;
  }
}
