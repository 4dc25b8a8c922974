/*
 * Holds two byte counters of storage permissions, read and write. printResult renders them as one
 * space-separated line, read first then write, each formatted as a double and ending in a newline.
 * clear resets both counters to zero so the object can be reused.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class CloudStorageModel implements Model {

  private byte readPermisson = 0;//stats, with permission = readOnly
  private byte writePermisson = 0;//stats, with permission = writeOnly

  public void clear() {
    readPermisson = 0;
    writePermisson = 0;
  }

  public byte getReadPermisson() {
    return readPermisson;
  }

  public void setReadPermisson(byte readPermisson) {
    this.readPermisson = readPermisson;
  }

  public byte getWritePermisson() {
    return writePermisson;
  }

  public void setWritePermisson(byte writePermisson) {
    this.writePermisson = writePermisson;
  }
  
  @Override
  public String toString() {
    return "GCSModel [readPermisson=" + readPermisson + ", writePermisson="
        + writePermisson + "]";
  }
  
  @Override
  public String printResult() {
    StringBuffer buffer = new StringBuffer();
    //FORMATTING DOUBLE VALUES
    buffer.append(
      Utils.fmtDouble(readPermisson)).append(" ");
    buffer.append(
        Utils.fmtDouble(writePermisson)).append("\n");

    return buffer.toString();
  }

}
