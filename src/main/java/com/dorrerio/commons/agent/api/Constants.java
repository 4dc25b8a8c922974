package com.dorrerio.commons.agent.api;

/**
 * Kinds of agent connection to a controller: the transport and what the connection carries.
 */
public interface Constants {

  public enum ConnectionType {
    SOCKET, WEBSOCKET
  }

  public enum ConnectionSubType {
    CONTROL, DATA, RUNCOMMAND, SERVER_SEND_FILE, DOWNLOADFILE, AUTOBUILDUPGRADE
  }
}
