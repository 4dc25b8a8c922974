package com.dorrerio.monitoring.db.ibm;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * One sample of DB2 direct IO and statement figures. As in IBMDB2TransactionModel, printResult
 * writes the change of the average direct read and write times since the baseline sample, while
 * the averages themselves appear only in toString.
 */
public class IBMDB2IOActivityStats implements Model
{
  private double readPerSec = 0.0d;
  private double writePerSec = 0.0d;
  private double readRequestPerSec = 0.0d;
  private double writeRequestPerSec = 0.0d;
  private double avgDirectReadTime = 0.0d;
  private double avgDirectWriteTime = 0.0d;
  private double sqlCommitsPerSec = 0.0d;
  private double sqlRollbackPerSec = 0.0d;
  private double failedSqlStmtPerSec = 0.0d;
  private double selectPerSec = 0.0d;
  private double sqlDmlQueryPerSec = 0.0d;
  private double deletedRowsPerSec = 0.0d;
  private double insertedRowsPerSec = 0.0d;
  private double updatedRowsPerSec = 0.0d;
  private double selectedRowsPerSec = 0.0d;
  private double diffAvgDirectReadTime = 0.0d;
  private double diffAvgDirectWriteTime = 0.0d;
  private String separator = " ";

  public void setReadPerSec(double readPerSec)
  {
    this.readPerSec = readPerSec;
  }

  public void setWritePerSec(double writePerSec)
  {
    this.writePerSec = writePerSec;
  }

  public void setReadRequestPerSec(double readRequestPerSec)
  {
    this.readRequestPerSec = readRequestPerSec;
  }

  public void setWriteRequestPerSec(double writeRequestPerSec)
  {
    this.writeRequestPerSec = writeRequestPerSec;
  }

  public double getAvgDirectReadTime()
  {
    return avgDirectReadTime;
  }

  public void setAvgDirectReadTime(double avgDirectReadTime)
  {
    this.avgDirectReadTime = avgDirectReadTime;
  }

  public double getAvgDirectWriteTime()
  {
    return avgDirectWriteTime;
  }

  public void setAvgDirectWriteTime(double avgDirectWriteTime)
  {
    this.avgDirectWriteTime = avgDirectWriteTime;
  }

  public void setSqlCommitsPerSec(double sqlCommitsPerSec)
  {
    this.sqlCommitsPerSec = sqlCommitsPerSec;
  }

  public void setSqlRollbackPerSec(double sqlRollbackPerSec)
  {
    this.sqlRollbackPerSec = sqlRollbackPerSec;
  }

  public void setFailedSqlStmtPerSec(double failedSqlStmtPerSec)
  {
    this.failedSqlStmtPerSec = failedSqlStmtPerSec;
  }

  public void setSelectPerSec(double selectPerSec)
  {
    this.selectPerSec = selectPerSec;
  }

  public void setSqlDmlQueryPerSec(double sqlDmlQueryPerSec)
  {
    this.sqlDmlQueryPerSec = sqlDmlQueryPerSec;
  }

  public void setDeletedRowsPerSec(double deletedRowsPerSec)
  {
    this.deletedRowsPerSec = deletedRowsPerSec;
  }

  public void setInsertedRowsPerSec(double insertedRowsPerSec)
  {
    this.insertedRowsPerSec = insertedRowsPerSec;
  }

  public void setUpdatedRowsPerSec(double updatedRowsPerSec)
  {
    this.updatedRowsPerSec = updatedRowsPerSec;
  }

  public void setSelectedRowsPerSec(double selectedRowsPerSec)
  {
    this.selectedRowsPerSec = selectedRowsPerSec;
  }

  public double getDiffAvgDirectReadTime()
  {
    return diffAvgDirectReadTime;
  }

  public void setDiffAvgDirectReadTime(double diffAvgDirectReadTime)
  {
    this.diffAvgDirectReadTime = diffAvgDirectReadTime;
  }

  public double getDiffAvgDirectWriteTime()
  {
    return diffAvgDirectWriteTime;
  }

  public void setDiffAvgDirectWriteTime(double diffAvgDirectWriteTime)
  {
    this.diffAvgDirectWriteTime = diffAvgDirectWriteTime;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(readPerSec) + separator + Utils.fmtDouble(writePerSec) + separator
        + Utils.fmtDouble(readRequestPerSec) + separator + Utils.fmtDouble(writeRequestPerSec) + separator
        + Utils.fmtDouble(diffAvgDirectReadTime) + separator + Utils.fmtDouble(diffAvgDirectWriteTime)
        + separator + Utils.fmtDouble(sqlCommitsPerSec) + separator + Utils.fmtDouble(sqlRollbackPerSec)
        + separator + Utils.fmtDouble(failedSqlStmtPerSec) + separator + Utils.fmtDouble(selectPerSec)
        + separator + Utils.fmtDouble(sqlDmlQueryPerSec) + separator + Utils.fmtDouble(deletedRowsPerSec)
        + separator + Utils.fmtDouble(insertedRowsPerSec) + separator + Utils.fmtDouble(updatedRowsPerSec)
        + separator + Utils.fmtDouble(selectedRowsPerSec);
  }

  @Override
  public String toString()
  {
    return "IBMDB2IOActivityStats [readPerSec=" + readPerSec + ", writePerSec=" + writePerSec
        + ", readRequestPerSec=" + readRequestPerSec + ", writeRequestPerSec=" + writeRequestPerSec
        + ", avgDirectReadTime=" + avgDirectReadTime + ", avgDirectWriteTime=" + avgDirectWriteTime
        + ", sqlCommitsPerSec=" + sqlCommitsPerSec + ", sqlRollbackPerSec=" + sqlRollbackPerSec
        + ", failedSqlStmtPerSec=" + failedSqlStmtPerSec + ", selectPerSec=" + selectPerSec
        + ", sqlDmlQueryPerSec=" + sqlDmlQueryPerSec + ", deletedRowsPerSec=" + deletedRowsPerSec
        + ", insertedRowsPerSec=" + insertedRowsPerSec + ", updatedRowsPerSec=" + updatedRowsPerSec
        + ", selectedRowsPerSec=" + selectedRowsPerSec + ", diffAvgDirectReadTime=" + diffAvgDirectReadTime
        + ", diffAvgDirectWriteTime=" + diffAvgDirectWriteTime + "]";
  }
}
