/*
 * Holds one block I/O sample for an app instance, with read, write, async, sync and total bytes,
 * and prints it as five space-separated numbers, NaN where unset.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import java.text.DecimalFormat;

public class IBMCloudIOModel implements IBMCloudModel{
	  private double readBytes = Double.NaN;
	  private double writeBytes = Double.NaN;
	  private double asyncBytes = Double.NaN;
	  private double syncBytes = Double.NaN;
	  /**
	   * Only set from outside; nothing here sums the other fields into it.
	   */
	  private double IOBytes = Double.NaN;
	  
	  protected static String separator = " ";
	  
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
	  
	  public void setIOBytes(double IOBytes) {
		this.IOBytes = IOBytes;
	  }
	  
	  @Override
	  public String toString() {
		return "CloudFoundryIOModel [readBytes=" + readBytes + ", writeBytes=" + writeBytes+ ", asyncBytes=" + asyncBytes 
                                          + ", syncBytes=" + syncBytes+ ", IOBytes=" + IOBytes + "]";
	  }
	  
	  /**
	   * Five columns in field order; prevData and ts are ignored, so values print exactly as set,
	   * with no difference taken against an earlier sample.
	   */
	  @Override
	  public String printResult(IBMCloudModel prevData, long ts)
	  {
	    return fmtDouble(readBytes) + separator + fmtDouble(writeBytes) + separator + fmtDouble(asyncBytes) + separator + fmtDouble(syncBytes) + separator + fmtDouble(IOBytes) ;
	  }
	  
	  
	  /**
	   * Five NaN columns, so a missing sample keeps the same column count as printResult.
	   */
	  public static String printNaNResult(){
		return Double.NaN + separator + Double.NaN + separator + Double.NaN + separator + Double.NaN + separator + Double.NaN;
	  }
	  
	  /**
	   * Same rounding as the disk model: 1536.0004 prints as 1536.0, while negatives, NaN and null
	   * come back unchanged.
	   */
	  public static Double fmtDouble(Double d) {
	  		try {
	  		    if(d < 0 || d.isNaN()) return d;

	  		    DecimalFormat fmt = new DecimalFormat("###.###");
	  		    return Double.parseDouble(fmt.format(d));
	  		}catch (Exception e) {
	  		    return d;
	  		}
	  }

}
