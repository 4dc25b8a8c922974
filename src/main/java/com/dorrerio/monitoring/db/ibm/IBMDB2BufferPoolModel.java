package com.dorrerio.monitoring.db.ibm;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * One sample of DB2 buffer pool figures. As in IBMDB2TransactionModel, printResult writes the
 * change of each time, hit ratio and per-transaction value since the baseline sample, while the
 * values themselves appear only in toString.
 */
public class IBMDB2BufferPoolModel implements Model
{
  private double physicalWrites = 0.0d;
  private double logicalReads = 0.0d;
  private double physicalReads = 0.0d;
  private double physicalWriteTime = 0.0d;
  private double physicalReadTime = 0.0d;
  private double dataHitRatio = 0.0d;
  private double indexHitRatio = 0.0d;
  private double tempDataHitRatio = 0.0d;
  private double tempIndexHitRatio = 0.0d;
  private double physicalReadsPerTransaction = 0.0d;
  private double physicalWritesPerTransaction = 0.0d;
  private double diffPhysicalWriteTime = 0.0d;
  private double diffPhysicalReadTime = 0.0d;
  private double diffDataHitRatio = 0.0d;
  private double diffIndexHitRatio = 0.0d;
  private double diffTempDataHitRatio = 0.0d;
  private double diffTempIndexHitRatio = 0.0d;
  private double diffPhysicalReadsPerTransaction = 0.0d;
  private double diffPhysicalWritesPerTransaction = 0.0d;
  private String separator = " ";

  public void setPhysicalWrites(double physicalWrites)
  {
    this.physicalWrites = physicalWrites;
  }

  public void setLogicalReads(double logicalReads)
  {
    this.logicalReads = logicalReads;
  }

  public void setPhysicalReads(double physicalReads)
  {
    this.physicalReads = physicalReads;
  }

  public double getPhysicalWriteTime()
  {
    return physicalWriteTime;
  }

  public void setPhysicalWriteTime(double physicalWriteTime)
  {
    this.physicalWriteTime = physicalWriteTime;
  }

  public double getPhysicalReadTime()
  {
    return physicalReadTime;
  }

  public void setPhysicalReadTime(double physicalReadTime)
  {
    this.physicalReadTime = physicalReadTime;
  }

  public double getDataHitRatio()
  {
    return dataHitRatio;
  }

  public void setDataHitRatio(double dataHitRatio)
  {
    this.dataHitRatio = dataHitRatio;
  }

  public double getIndexHitRatio()
  {
    return indexHitRatio;
  }

  public void setIndexHitRatio(double indexHitRatio)
  {
    this.indexHitRatio = indexHitRatio;
  }

  public double getTempDataHitRatio()
  {
    return tempDataHitRatio;
  }

  public void setTempDataHitRatio(double tempDataHitRatio)
  {
    this.tempDataHitRatio = tempDataHitRatio;
  }

  public double getTempIndexHitRatio()
  {
    return tempIndexHitRatio;
  }

  public void setTempIndexHitRatio(double tempIndexHitRatio)
  {
    this.tempIndexHitRatio = tempIndexHitRatio;
  }

  public double getPhysicalReadsPerTransaction()
  {
    return physicalReadsPerTransaction;
  }

  public void setPhysicalReadsPerTransaction(double physicalReadsPerTransaction)
  {
    this.physicalReadsPerTransaction = physicalReadsPerTransaction;
  }

  public double getPhysicalWritesPerTransaction()
  {
    return physicalWritesPerTransaction;
  }

  public void setPhysicalWritesPerTransaction(double physicalWritesPerTransaction)
  {
    this.physicalWritesPerTransaction = physicalWritesPerTransaction;
  }

  public void setDiffPhysicalWriteTime(double diffPhysicalWriteTime)
  {
    this.diffPhysicalWriteTime = diffPhysicalWriteTime;
  }

  public double getDiffPhysicalReadTime()
  {
    return diffPhysicalReadTime;
  }

  public void setDiffPhysicalReadTime(double diffPhysicalReadTime)
  {
    this.diffPhysicalReadTime = diffPhysicalReadTime;
  }

  public double getDiffDataHitRatio()
  {
    return diffDataHitRatio;
  }

  public void setDiffDataHitRatio(double diffDataHitRatio)
  {
    this.diffDataHitRatio = diffDataHitRatio;
  }

  public void setDiffIndexHitRatio(double diffIndexHitRatio)
  {
    this.diffIndexHitRatio = diffIndexHitRatio;
  }

  public double getDiffTempDataHitRatio()
  {
    return diffTempDataHitRatio;
  }

  public void setDiffTempDataHitRatio(double diffTempDataHitRatio)
  {
    this.diffTempDataHitRatio = diffTempDataHitRatio;
  }

  public double getDiffTempIndexHitRatio()
  {
    return diffTempIndexHitRatio;
  }

  public void setDiffTempIndexHitRatio(double diffTempIndexHitRatio)
  {
    this.diffTempIndexHitRatio = diffTempIndexHitRatio;
  }

  public double getDiffPhysicalReadsPerTransaction()
  {
    return diffPhysicalReadsPerTransaction;
  }

  public void setDiffPhysicalReadsPerTransaction(double diffPhysicalReadsPerTransaction)
  {
    this.diffPhysicalReadsPerTransaction = diffPhysicalReadsPerTransaction;
  }

  public double getDiffPhysicalWritesPerTransaction()
  {
    return diffPhysicalWritesPerTransaction;
  }

  public void setDiffPhysicalWritesPerTransaction(double diffPhysicalWritesPerTransaction)
  {
    this.diffPhysicalWritesPerTransaction = diffPhysicalWritesPerTransaction;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(physicalWrites) + separator + Utils.fmtDouble(logicalReads) + separator
        + Utils.fmtDouble(physicalReads) + separator + Utils.fmtDouble(diffPhysicalWriteTime) + separator
        + Utils.fmtDouble(diffPhysicalReadTime) + separator + Utils.fmtDouble(diffDataHitRatio) + separator
        + Utils.fmtDouble(diffIndexHitRatio) + separator + Utils.fmtDouble(diffTempDataHitRatio) + separator
        + Utils.fmtDouble(diffTempIndexHitRatio) + separator
        + Utils.fmtDouble(diffPhysicalReadsPerTransaction) + separator
        + Utils.fmtDouble(diffPhysicalWritesPerTransaction);
  }

  @Override
  public String toString()
  {
    return "IBMDB2BufferPoolModel [physicalWrites=" + physicalWrites + ", logicalReads=" + logicalReads
        + ", physicalReads=" + physicalReads + ", physicalWriteTime=" + physicalWriteTime
        + ", physicalReadTime=" + physicalReadTime + ", dataHitRatio=" + dataHitRatio + ", indexHitRatio="
        + indexHitRatio + ", tempDataHitRatio=" + tempDataHitRatio + ", tempIndexHitRatio="
        + tempIndexHitRatio + ", physicalReadsPerTransaction=" + physicalReadsPerTransaction
        + ", physicalWritesPerTransaction=" + physicalWritesPerTransaction + ", diffPhysicalWriteTime="
        + diffPhysicalWriteTime + ", diffPhysicalReadTime=" + diffPhysicalReadTime + ", diffDataHitRatio="
        + diffDataHitRatio + ", diffIndexHitRatio=" + diffIndexHitRatio + ", diffTempDataHitRatio="
        + diffTempDataHitRatio + ", diffTempIndexHitRatio=" + diffTempIndexHitRatio
        + ", diffPhysicalReadsPerTransaction=" + diffPhysicalReadsPerTransaction
        + ", diffPhysicalWritesPerTransaction=" + diffPhysicalWritesPerTransaction + "]";
  }
}
