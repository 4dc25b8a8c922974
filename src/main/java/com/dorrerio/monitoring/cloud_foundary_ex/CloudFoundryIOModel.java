/*
 * Holds one sample of a container's block I/O byte counts as doubles, each NaN until set, so an
 * unfilled field prints as NaN. printResult writes the five values, each rounded by fmtDouble, in
 * the fixed order read, write, async, sync, IO. printNaNResult gives the same five-column layout
 * when there is no sample.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import java.text.DecimalFormat;

public class CloudFoundryIOModel implements CFModel {

  private double readBytes = Double.NaN;
  private double writeBytes = Double.NaN;
  private double asyncBytes = Double.NaN;
  private double syncBytes = Double.NaN;
  private double IOBytes = Double.NaN;
  /**
   * Static, so changing it alters the output of every instance and of printNaNResult.
   */
  protected static String separator = " ";

  public CloudFoundryIOModel() {
  }

  public double getReadBytes() {
    return readBytes;
  }

  public void setReadBytes(double readBytes) {
    this.readBytes = readBytes;
  }

  public double getWriteBytes() {
    return writeBytes;
  }

  public void setWriteBytes(double writeBytes) {
    this.writeBytes = writeBytes;
  }

  public double getAsyncBytes() {
    return asyncBytes;
  }

  public void setAsyncBytes(double asyncBytes) {
    this.asyncBytes = asyncBytes;
  }

  public double getSyncBytes() {
    return syncBytes;
  }

  public void setSyncBytes(double syncBytes) {
    this.syncBytes = syncBytes;
  }

  public double getIOBytes() {
    return IOBytes;
  }

  public void setIOBytes(double ioBytes) {
    IOBytes = ioBytes;
  }

  @Override
  public String toString() {
    return "CloudFoundryIOModel [readBytes=" + readBytes + ", writeBytes=" + writeBytes + ", asyncBytes="
        + asyncBytes + ", syncBytes=" + syncBytes + ", IOBytes=" + IOBytes + "]";
  }

  @Override
  public String printResult(CFModel model, long timestamp) {
    // The line is built from this instance's fields only, in a fixed column order that readers of
    // the output depend on.
    return fmtDouble(readBytes) + separator + fmtDouble(writeBytes) + separator + fmtDouble(asyncBytes) + separator + fmtDouble(syncBytes) + separator + fmtDouble(IOBytes);
  }
  
  public static String printNaNResult() {
    return Double.NaN + separator + Double.NaN + separator + Double.NaN + separator + Double.NaN + separator + Double.NaN;
  }

  /**
   * Rounds to at most three decimals by formatting and parsing back: 1234.56789 becomes
   * "1234.568", then 1234.568. If the default locale writes a decimal comma, the parse fails and d
   * comes back unrounded. A null d fails on unboxing and is returned as null.
   */
  public static Double fmtDouble(Double d)
  {
    try 
    {
      // Negative values and NaN are returned unchanged, without rounding.
      if (d < 0 || d.isNaN())
        return d;
      
      return Double.parseDouble(new DecimalFormat("###.###").format(d));
    } 
    catch (Exception e) 
    {
      return d;
    }
  }
}
