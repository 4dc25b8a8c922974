// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.TibjmsAdminException (no registry serves it).
// An admin call that failed: no server at the URL, refused login, or a closed connection.
package com.tibco.tibjms.admin;

public class TibjmsAdminException extends Exception {

  private static final long serialVersionUID = 1L;

  public TibjmsAdminException(String message) {
    super(message);
  }
}
