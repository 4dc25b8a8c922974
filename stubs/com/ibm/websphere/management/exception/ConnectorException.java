// Stand-in for WebSphere's com.ibm.websphere.management.exception.ConnectorException (no registry
// serves WebSphere's classes): a failure of the admin client's connection to the server.
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConnectorException(String message, Throwable cause) {
    super(message, cause);
  }
}
