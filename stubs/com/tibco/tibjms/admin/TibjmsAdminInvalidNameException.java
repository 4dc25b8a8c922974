// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.TibjmsAdminInvalidNameException (no registry serves it).
// An admin call naming a destination that the server does not hold.
package com.tibco.tibjms.admin;

public class TibjmsAdminInvalidNameException extends TibjmsAdminException {

  private static final long serialVersionUID = 1L;

  public TibjmsAdminInvalidNameException(String message) {
    super(message);
  }
}
