package com.dorrerio.monitoring.db.ibm;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * One sample of DB2 log figures. As in IBMDB2TransactionModel, printResult writes the change of
 * the read and write times since the baseline sample, while the times themselves appear only in
 * toString.
 */
public class IBMDB2LogActivityModel implements Model
{
  private double availableLogSize = 0.0d;
  private double usedLogSize = 0.0d;
  private double readPagesPerSec = 0.0d;
  private double readTime = 0.0d;
  private double writeTime = 0.0d;
  private double writePagesPerSec = 0.0d;
  private double writeReqPerSec = 0.0d;
  private double readReqPerSec = 0.0d;
  private double diffReadTime = 0.0d;
  private double diffWriteTime = 0.0d;
  private String separator = " ";

  public void setAvailableLogSize(double availableLogSize)
  {
    this.availableLogSize = availableLogSize;
  }

  public void setUsedLogSize(double usedLogSize)
  {
    this.usedLogSize = usedLogSize;
  }

  public void setReadPagesPerSec(double readPagesPerSec)
  {
    this.readPagesPerSec = readPagesPerSec;
  }

  public double getReadTime()
  {
    return readTime;
  }

  public void setReadTime(double readTime)
  {
    this.readTime = readTime;
  }

  public double getWriteTime()
  {
    return writeTime;
  }

  public void setWriteTime(double writeTime)
  {
    this.writeTime = writeTime;
  }

  public void setWritePagesPerSec(double writePagesPerSec)
  {
    this.writePagesPerSec = writePagesPerSec;
  }

  public void setWriteReqPerSec(double writeReqPerSec)
  {
    this.writeReqPerSec = writeReqPerSec;
  }

  public void setReadReqPerSec(double readReqPerSec)
  {
    this.readReqPerSec = readReqPerSec;
  }

  public double getDiffReadTime()
  {
    return diffReadTime;
  }

  public void setDiffReadTime(double diffReadTime)
  {
    this.diffReadTime = diffReadTime;
  }

  public double getDiffWriteTime()
  {
    return diffWriteTime;
  }

  public void setDiffWriteTime(double diffWriteTime)
  {
    this.diffWriteTime = diffWriteTime;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(availableLogSize) + separator + Utils.fmtDouble(usedLogSize) + separator
        + Utils.fmtDouble(readPagesPerSec) + separator + Utils.fmtDouble(diffReadTime) + separator
        + Utils.fmtDouble(diffWriteTime) + separator + Utils.fmtDouble(writePagesPerSec) + separator
        + Utils.fmtDouble(writeReqPerSec) + separator + Utils.fmtDouble(readReqPerSec);
  }

  @Override
  public String toString()
  {
    return "IBMDB2LogActivityModel [availableLogSize=" + availableLogSize + ", usedLogSize=" + usedLogSize
        + ", readPagesPerSec=" + readPagesPerSec + ", readTime=" + readTime + ", writeTime=" + writeTime
        + ", writePagesPerSec=" + writePagesPerSec + ", writeReqPerSec=" + writeReqPerSec + ", readReqPerSec="
        + readReqPerSec + ", diffReadTime=" + diffReadTime + ", diffWriteTime=" + diffWriteTime + "]";
  }
}
