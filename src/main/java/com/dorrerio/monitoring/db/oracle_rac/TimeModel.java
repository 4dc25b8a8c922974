package com.dorrerio.monitoring.db.oracle_rac;

/**
 * The time model statistics of one instance of an AWR report: the percents of DB time and the
 * times themselves.
 * getData writes the values in the order they are read, ending the line.
 */
public class TimeModel
{
  private double DBTimePct;
  private double DBCPUPct;
  private double SQLExecElaPct;
  private double parseElaPct;
  private double hardParseElaPct;
  private double PL_SQLElaPct;
  private double javaElaPct;
  private double bgTimePct;
  private double bgCPUPct;
  private double DBTime;
  private double DBCPU;
  private double SQLExecEla;
  private double parseEla;
  private double hardParseEla;
  private double PL_SQLEla;
  private double javaEla;
  private double bgTime;
  private double bgCPU;
  private String separator = " ";

  public void setDBTimePct(double DBTimePct)
  {
    this.DBTimePct = DBTimePct;
  }

  public void setDBCPUPct(double DBCPUPct)
  {
    this.DBCPUPct = DBCPUPct;
  }

  public void setSQLExecElaPct(double SQLExecElaPct)
  {
    this.SQLExecElaPct = SQLExecElaPct;
  }

  public void setParseElaPct(double parseElaPct)
  {
    this.parseElaPct = parseElaPct;
  }

  public void setHardParseElaPct(double hardParseElaPct)
  {
    this.hardParseElaPct = hardParseElaPct;
  }

  public void setPL_SQLElaPct(double PL_SQLElaPct)
  {
    this.PL_SQLElaPct = PL_SQLElaPct;
  }

  public void setJavaElaPct(double javaElaPct)
  {
    this.javaElaPct = javaElaPct;
  }

  public void setBgTimePct(double bgTimePct)
  {
    this.bgTimePct = bgTimePct;
  }

  public void setBgCPUPct(double bgCPUPct)
  {
    this.bgCPUPct = bgCPUPct;
  }

  public void setDBTime(double DBTime)
  {
    this.DBTime = DBTime;
  }

  public void setDBCPU(double DBCPU)
  {
    this.DBCPU = DBCPU;
  }

  public void setSQLExecEla(double SQLExecEla)
  {
    this.SQLExecEla = SQLExecEla;
  }

  public void setParseEla(double parseEla)
  {
    this.parseEla = parseEla;
  }

  public void setHardParseEla(double hardParseEla)
  {
    this.hardParseEla = hardParseEla;
  }

  public void setPL_SQLEla(double PL_SQLEla)
  {
    this.PL_SQLEla = PL_SQLEla;
  }

  public void setJavaEla(double javaEla)
  {
    this.javaEla = javaEla;
  }

  public void setBgTime(double bgTime)
  {
    this.bgTime = bgTime;
  }

  public void setBgCPU(double bgCPU)
  {
    this.bgCPU = bgCPU;
  }

  public String getData()
  {
    return "" + DBTimePct + separator + DBCPUPct + separator + SQLExecElaPct + separator + parseElaPct
        + separator + hardParseElaPct + separator + PL_SQLElaPct + separator + javaElaPct + separator
        + bgTimePct + separator + bgCPUPct + separator + DBTime + separator + DBCPU + separator + SQLExecEla
        + separator + parseEla + separator + hardParseEla + separator + PL_SQLEla + separator + javaEla
        + separator + bgTime + separator + bgCPU + "\n";
  }

  @Override
  public String toString()
  {
    return "TimeModel [DBTimePct=" + DBTimePct + ", DBCPUPct=" + DBCPUPct + ", SQLExecElaPct=" + SQLExecElaPct
        + ", parseElaPct=" + parseElaPct + ", hardParseElaPct=" + hardParseElaPct + ", PL_SQLElaPct="
        + PL_SQLElaPct + ", javaElaPct=" + javaElaPct + ", bgTimePct=" + bgTimePct + ", bgCPUPct=" + bgCPUPct
        + ", DBTime=" + DBTime + ", DBCPU=" + DBCPU + ", SQLExecEla=" + SQLExecEla + ", parseEla=" + parseEla
        + ", hardParseEla=" + hardParseEla + ", PL_SQLEla=" + PL_SQLEla + ", javaEla=" + javaEla + ", bgTime="
        + bgTime + ", bgCPU=" + bgCPU + "]";
  }
}
