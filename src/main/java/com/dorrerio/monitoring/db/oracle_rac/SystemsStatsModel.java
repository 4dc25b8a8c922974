package com.dorrerio.monitoring.db.oracle_rac;

/**
 * The system statistics of one instance of an AWR report: per transaction, per second and in total.
 * getData writes the values in the order they are read, ending the line.
 */
public class SystemsStatsModel
{
  private double noOfLogicalReadsPerTran;
  private double noOfPhysicalReadsPerTran;
  private double noOfPhysicalWritesPerTran;
  private double redoSizePerTran;
  private double blockChangesPerTran;
  private double userCallsPerTran;
  private double execsPerTran;
  private double parsesPerTran;
  private double logonsPerTran;
  private double noOfLogicalReadsPerSec;
  private double noOfPhysicalReadsPerSec;
  private double noOfPhysicalWritesPerSec;
  private double redoSizePerSec;
  private double blockChangesPerSec;
  private double userCallsPerSec;
  private double execsPerSec;
  private double parsesPerSec;
  private double logonsPerSec;
  private double txnsPerSec;
  private long noOfLogicalReads;
  private long noOfPhysicalReads;
  private long noOfPhysicalWrites;
  private long redoSize;
  private long blockChanges;
  private long userCalls;
  private long execs;
  private long parses;
  private long logons;
  private long txns;
  private String separator = " ";

  public void setNoOfLogicalReadsPerTran(double noOfLogicalReadsPerTran)
  {
    this.noOfLogicalReadsPerTran = noOfLogicalReadsPerTran;
  }

  public void setNoOfPhysicalReadsPerTran(double noOfPhysicalReadsPerTran)
  {
    this.noOfPhysicalReadsPerTran = noOfPhysicalReadsPerTran;
  }

  public void setNoOfPhysicalWritesPerTran(double noOfPhysicalWritesPerTran)
  {
    this.noOfPhysicalWritesPerTran = noOfPhysicalWritesPerTran;
  }

  public void setRedoSizePerTran(double redoSizePerTran)
  {
    this.redoSizePerTran = redoSizePerTran;
  }

  public void setBlockChangesPerTran(double blockChangesPerTran)
  {
    this.blockChangesPerTran = blockChangesPerTran;
  }

  public void setUserCallsPerTran(double userCallsPerTran)
  {
    this.userCallsPerTran = userCallsPerTran;
  }

  public void setExecsPerTran(double execsPerTran)
  {
    this.execsPerTran = execsPerTran;
  }

  public void setParsesPerTran(double parsesPerTran)
  {
    this.parsesPerTran = parsesPerTran;
  }

  public void setLogonsPerTran(double logonsPerTran)
  {
    this.logonsPerTran = logonsPerTran;
  }

  public void setNoOfLogicalReadsPerSec(double noOfLogicalReadsPerSec)
  {
    this.noOfLogicalReadsPerSec = noOfLogicalReadsPerSec;
  }

  public void setNoOfPhysicalReadsPerSec(double noOfPhysicalReadsPerSec)
  {
    this.noOfPhysicalReadsPerSec = noOfPhysicalReadsPerSec;
  }

  public void setNoOfPhysicalWritesPerSec(double noOfPhysicalWritesPerSec)
  {
    this.noOfPhysicalWritesPerSec = noOfPhysicalWritesPerSec;
  }

  public void setRedoSizePerSec(double redoSizePerSec)
  {
    this.redoSizePerSec = redoSizePerSec;
  }

  public void setBlockChangesPerSec(double blockChangesPerSec)
  {
    this.blockChangesPerSec = blockChangesPerSec;
  }

  public void setUserCallsPerSec(double userCallsPerSec)
  {
    this.userCallsPerSec = userCallsPerSec;
  }

  public void setExecsPerSec(double execsPerSec)
  {
    this.execsPerSec = execsPerSec;
  }

  public void setParsesPerSec(double parsesPerSec)
  {
    this.parsesPerSec = parsesPerSec;
  }

  public void setLogonsPerSec(double logonsPerSec)
  {
    this.logonsPerSec = logonsPerSec;
  }

  public void setTxnsPerSec(double txnsPerSec)
  {
    this.txnsPerSec = txnsPerSec;
  }

  public void setNoOfLogicalReads(long noOfLogicalReads)
  {
    this.noOfLogicalReads = noOfLogicalReads;
  }

  public void setNoOfPhysicalReads(long noOfPhysicalReads)
  {
    this.noOfPhysicalReads = noOfPhysicalReads;
  }

  public void setNoOfPhysicalWrites(long noOfPhysicalWrites)
  {
    this.noOfPhysicalWrites = noOfPhysicalWrites;
  }

  public void setRedoSize(long redoSize)
  {
    this.redoSize = redoSize;
  }

  public void setBlockChanges(long blockChanges)
  {
    this.blockChanges = blockChanges;
  }

  public void setUserCalls(long userCalls)
  {
    this.userCalls = userCalls;
  }

  public void setExecs(long execs)
  {
    this.execs = execs;
  }

  public void setParses(long parses)
  {
    this.parses = parses;
  }

  public void setLogons(long logons)
  {
    this.logons = logons;
  }

  public void setTxns(long txns)
  {
    this.txns = txns;
  }

  public String getData()
  {
    return "" + noOfLogicalReadsPerTran + separator + noOfPhysicalReadsPerTran + separator
        + noOfPhysicalWritesPerTran + separator + redoSizePerTran + separator + blockChangesPerTran
        + separator + userCallsPerTran + separator + execsPerTran + separator + parsesPerTran + separator
        + logonsPerTran + separator + noOfLogicalReadsPerSec + separator + noOfPhysicalReadsPerSec + separator
        + noOfPhysicalWritesPerSec + separator + redoSizePerSec + separator + blockChangesPerSec + separator
        + userCallsPerSec + separator + execsPerSec + separator + parsesPerSec + separator + logonsPerSec
        + separator + txnsPerSec + separator + noOfLogicalReads + separator + noOfPhysicalReads + separator
        + noOfPhysicalWrites + separator + redoSize + separator + blockChanges + separator + userCalls
        + separator + execs + separator + parses + separator + logons + separator + txns + "\n";
  }

  @Override
  public String toString()
  {
    return "SystemsStatsModel [noOfLogicalReadsPerTran=" + noOfLogicalReadsPerTran
        + ", noOfPhysicalReadsPerTran=" + noOfPhysicalReadsPerTran + ", noOfPhysicalWritesPerTran="
        + noOfPhysicalWritesPerTran + ", redoSizePerTran=" + redoSizePerTran + ", blockChangesPerTran="
        + blockChangesPerTran + ", userCallsPerTran=" + userCallsPerTran + ", execsPerTran=" + execsPerTran
        + ", parsesPerTran=" + parsesPerTran + ", logonsPerTran=" + logonsPerTran
        + ", noOfLogicalReadsPerSec=" + noOfLogicalReadsPerSec + ", noOfPhysicalReadsPerSec="
        + noOfPhysicalReadsPerSec + ", noOfPhysicalWritesPerSec=" + noOfPhysicalWritesPerSec
        + ", redoSizePerSec=" + redoSizePerSec + ", blockChangesPerSec=" + blockChangesPerSec
        + ", userCallsPerSec=" + userCallsPerSec + ", execsPerSec=" + execsPerSec + ", parsesPerSec="
        + parsesPerSec + ", logonsPerSec=" + logonsPerSec + ", txnsPerSec=" + txnsPerSec
        + ", noOfLogicalReads=" + noOfLogicalReads + ", noOfPhysicalReads=" + noOfPhysicalReads
        + ", noOfPhysicalWrites=" + noOfPhysicalWrites + ", redoSize=" + redoSize + ", blockChanges="
        + blockChanges + ", userCalls=" + userCalls + ", execs=" + execs + ", parses=" + parses + ", logons="
        + logons + ", txns=" + txns + "]";
  }
}
