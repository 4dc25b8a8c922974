package com.dorrerio.monitoring.cloud_foundary_ex;

/**
 * Holds one sample of a container's mount point, as df reports it in MB: size, used, available
 * and used percent. Every field starts as NaN, so a value that is never set prints as NaN.
 */
public class CLoudFoundryDIskModel implements CFModel
{
  private double diskSize = Double.NaN;
  private double diskUsed = Double.NaN;
  private double diskAvailable = Double.NaN;
  private double diskUsedPct = Double.NaN;

  public void setDiskSize(double diskSize)
  {
    this.diskSize = diskSize;
  }

  public void setDiskUsed(double diskUsed)
  {
    this.diskUsed = diskUsed;
  }

  public void setDiskAvailable(double diskAvailable)
  {
    this.diskAvailable = diskAvailable;
  }

  public void setDiskUsedPct(double diskUsedPct)
  {
    this.diskUsedPct = diskUsedPct;
  }

  /**
   * Prints the four values in the order size, used, available, used percent; the model and
   * timestamp arguments are not used. printNaNResult keeps the same count and order.
   */
  @Override
  public String printResult(CFModel model, long timestamp)
  {
    return CloudFoundryIOModel.fmtDouble(diskSize) + CloudFoundryIOModel.separator + CloudFoundryIOModel.fmtDouble(diskUsed)
        + CloudFoundryIOModel.separator + CloudFoundryIOModel.fmtDouble(diskAvailable) + CloudFoundryIOModel.separator
        + CloudFoundryIOModel.fmtDouble(diskUsedPct);
  }

  public static String printNaNResult()
  {
    String separator = CloudFoundryIOModel.separator;
    return Double.NaN + separator + Double.NaN + separator + Double.NaN + separator + Double.NaN;
  }

  @Override
  public String toString()
  {
    return "CLoudFoundryDIskModel [diskSize=" + diskSize + ", diskUsed=" + diskUsed + ", diskAvailable="
        + diskAvailable + ", diskUsedPct=" + diskUsedPct + "]";
  }
}
