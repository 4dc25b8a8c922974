/*
 * Holds one disk sample for an app instance and prints it as four space-separated numbers, with
 * NaN for anything never set.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import java.text.DecimalFormat;

public class IBMCloudDiskModel implements IBMCloudModel{
  private double diskUsed = Double.NaN;
  private double diskUsedPct = Double.NaN;
  private double diskAvailable =Double.NaN ;
  private double diskSize =  Double.NaN;
  
  protected static String separator = " ";
  
  public double getDiskUsed() {
	return diskUsed;
  }
  
  public void setDiskUsed(double diskUsed) {
	this.diskUsed = diskUsed;
  }
  
  public double getDiskUsedPct() {
	return diskUsedPct;
  }
  
  public void setDiskUsedPct(double diskUsedPct) {
	this.diskUsedPct = diskUsedPct;
  }
  
  public double getDiskAvailable() {
	return diskAvailable;
  }
  
  public void setDiskAvailable(double diskAvailable) {
	this.diskAvailable = diskAvailable;
  }
 
  public double getDiskSize() {
	return diskSize;
  }
  
  public void setDiskSize(double diskSize) {
	this.diskSize = diskSize;
  }
   
@Override
  public String toString() {
	return "CLoudFoundryDIskModel [diskUsed=" + diskUsed + ", diskUsedPct=" + diskUsedPct+ ", diskAvailable=" + diskAvailable 
                                        + ", diskSize=" + diskSize + "]";
  }
  
  /**
   * Four NaN columns, matching printResult, for an instance with no disk data.
   */
  public static String printNaNResult(){
	return Double.NaN + separator + Double.NaN + separator + Double.NaN + separator + Double.NaN;
  }
  
  
  /**
   * Rounds to at most three decimals, so 12.34567 becomes 12.346. Negatives and NaN pass through
   * unchanged, and null comes back through the catch. In a locale that formats with a decimal
   * comma parseDouble fails, so the value is returned unrounded.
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
  
  /**
   * Columns are size, used, available, percent, not field order; prevData and ts are ignored.
   */
  @Override
  public String printResult(IBMCloudModel prevData, long ts)
  {
    return fmtDouble(diskSize) + separator + fmtDouble(diskUsed) + separator + fmtDouble(diskAvailable) + separator + fmtDouble(diskUsedPct);
  }
    
  

}
