/*
 * Holds tracking data for one file: the File plus a modification time, current and previous sizes
 * and a stability flag. All values are set by callers; nothing here reads the file system or works
 * out stability.
 */
package com.dorrerio.monitoring.agent;

import java.io.File;

class FileInfo {

  private File file;
  private long lastModifiedTime;
  private boolean isStable = false;
  private long currSize;
  private long prevSize;

  public FileInfo(File file) {
    this.file = file;
  }

  public void setStable(boolean isStable) {
    this.isStable = isStable;
  }

  public void setPrevSize(long prevSize) {
    this.prevSize = prevSize;
  }

  public void setCurrSize(long currSize) {
    this.currSize = currSize;
  }

  public void setLastModifiedTime(long lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }

  public long getPrevSize() {
    return this.prevSize;
  }

  public long getCurrSize() {
    return this.currSize;
  }

  public File getFile() {
    return this.file;
  }

  public boolean isStable() {
    return this.isStable;
  }

  public long getLastModifiedTime() {
    return lastModifiedTime;
  }

  @Override
  public String toString() {
    // Calls getAbsolutePath on the file, so it needs the File passed to the constructor to be
    // non-null.
    StringBuffer sb = new StringBuffer();
    sb.append("FilePath = ").append(file.getAbsolutePath());
    sb.append(", LastModifiedTime = ").append(lastModifiedTime);
    sb.append(", Current Size = ").append(currSize);
    sb.append(", Previous Size = ").append(prevSize);
    sb.append(", isStable = ").append(isStable);
    return sb.toString();
  }
}
