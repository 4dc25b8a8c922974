package com.dorrerio.cavmon.dto;

import java.io.Serializable;

/**
 * Directory listing request and reply exchanged as a Java object on a java_object_req
 * connection. The request carries the path; the reply carries one row per entry (type, name,
 * icon, size, description, modification time), or a false status with an error message.
 */
public class DirectoryListingDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private String filePath = null;
  private boolean status = true;
  private String errorMsg = null;
  private Object[][] dirListing = null;

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public boolean getStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public Object[][] getDirListing() {
    return dirListing;
  }

  public void setDirListing(Object[][] dirListing) {
    this.dirListing = dirListing;
  }
}
