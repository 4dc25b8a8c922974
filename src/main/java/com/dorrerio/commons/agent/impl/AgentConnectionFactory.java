package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.Connection;
import com.dorrerio.commons.agent.api.Constants.ConnectionSubType;
import com.dorrerio.commons.agent.api.Constants.ConnectionType;

import monitor.common.CmonLog;

/**
 * Creates the agent's connections to its controller, one per call.
 */
public class AgentConnectionFactory {

  private static final AgentConnectionFactory instance = new AgentConnectionFactory();

  private AgentConnectionFactory() {
  }

  public static AgentConnectionFactory getInstance() {
    return instance;
  }

  public Connection createConnectionInstance(ConnectionType type, ConnectionSubType subType, CmonLog cmonLog) throws ConnectionException {
    if (type == ConnectionType.SOCKET)
      return new SocketConnection(subType, cmonLog);
    if (type == ConnectionType.WEBSOCKET)
      return new WebSocketConnection(subType, cmonLog);
    throw new ConnectionException(ConnectionError.CONNECT_ERROR, "Unsupported connection type " + type);
  }
}
