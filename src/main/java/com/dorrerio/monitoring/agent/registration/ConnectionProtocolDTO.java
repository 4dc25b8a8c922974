/*
 * Holds a connection type string and a port string, with equality and hashing based on both
 * fields, plus a separate check that compares only the connection type.
 */
package com.dorrerio.monitoring.agent.registration;

import java.util.Objects;

public class ConnectionProtocolDTO {
  String connectionType;
  /**
   * The "NA" initializer is always overwritten, because the only constructor assigns port, even
   * when the value passed is null.
   */
  String port = "NA";
  
  public ConnectionProtocolDTO (String connectionType, String port) {
    this.connectionType = connectionType;
    this.port = port;
  }
  
  public String getConnectionType() {
    return connectionType;
  }
  public void setConnectionType(String connectionType) {
    this.connectionType = connectionType;
  }
  public String getPort() {
    return port;
  }
  public void setPort(String port) {
    this.port = port;
  }

  @Override
  public String toString() {
    return "ConnectionProtocolDTO [connectionType=" + connectionType + ", port=" + port + "]";
  }
  
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if ((o != null) && (o instanceof ConnectionProtocolDTO)) {
      // Fields of either object may be null; a null field matches only a null field.
      result = (Objects.equals(this.connectionType, ((ConnectionProtocolDTO)o).getConnectionType()) && Objects.equals(this.port, ((ConnectionProtocolDTO)o).getPort()));
    }
    return result;
  }

  /**
   * Unlike equals, only connectionType is compared and port is ignored: ("WS","80") and
   * ("WS","443") match here but are not equal.
   */
  public boolean checkConnectionTypeEqual(Object o) {
    boolean result = false;
    if ((o != null) && (o instanceof ConnectionProtocolDTO)) {
      result = Objects.equals(this.connectionType, ((ConnectionProtocolDTO)o).getConnectionType());
    }
    return result;
  }
  
  /**
   * Hashes the same two fields equals compares, with null counted as 0, so equal objects get equal
   * hash codes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((connectionType == null) ? 0 : connectionType.hashCode());
    result = prime * result + ((port == null) ? 0 : port.hashCode());
    return result;
  }
}
