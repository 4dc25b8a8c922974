package com.dorrerio.monitoring.db.oracle_rac;

/**
 * The foreground wait classes of one instance of an AWR report: the percents of DB time and the
 * wait times themselves.
 * getData writes the values in the order they are read, ending the line.
 */
public class ForeGroundWaitModel
{
  private double userIOPct;
  private double sysIOPct;
  private double othersPct;
  private double applicPct;
  private double commitPct;
  private double networkPct;
  private double concurcyPct;
  private double configPct;
  private double clusterPct;
  private double DBCPUPct;
  private double DBTimePct;
  private double userIO;
  private double sysIO;
  private double others;
  private double applic;
  private double commit;
  private double network;
  private double concurcy;
  private double config;
  private double cluster;
  private double DBCPU;
  private double DBTime;
  private String separator = " ";

  public void setUserIOPct(double userIOPct)
  {
    this.userIOPct = userIOPct;
  }

  public void setSysIOPct(double sysIOPct)
  {
    this.sysIOPct = sysIOPct;
  }

  public void setOthersPct(double othersPct)
  {
    this.othersPct = othersPct;
  }

  public void setApplicPct(double applicPct)
  {
    this.applicPct = applicPct;
  }

  public void setCommitPct(double commitPct)
  {
    this.commitPct = commitPct;
  }

  public void setNetworkPct(double networkPct)
  {
    this.networkPct = networkPct;
  }

  public void setConcurcyPct(double concurcyPct)
  {
    this.concurcyPct = concurcyPct;
  }

  public void setConfigPct(double configPct)
  {
    this.configPct = configPct;
  }

  public void setClusterPct(double clusterPct)
  {
    this.clusterPct = clusterPct;
  }

  public void setDBCPUPct(double DBCPUPct)
  {
    this.DBCPUPct = DBCPUPct;
  }

  public void setDBTimePct(double DBTimePct)
  {
    this.DBTimePct = DBTimePct;
  }

  public void setUserIO(double userIO)
  {
    this.userIO = userIO;
  }

  public void setSysIO(double sysIO)
  {
    this.sysIO = sysIO;
  }

  public void setOthers(double others)
  {
    this.others = others;
  }

  public void setApplic(double applic)
  {
    this.applic = applic;
  }

  public void setCommit(double commit)
  {
    this.commit = commit;
  }

  public void setNetwork(double network)
  {
    this.network = network;
  }

  public void setConcurcy(double concurcy)
  {
    this.concurcy = concurcy;
  }

  public void setConfig(double config)
  {
    this.config = config;
  }

  public void setCluster(double cluster)
  {
    this.cluster = cluster;
  }

  public void setDBCPU(double DBCPU)
  {
    this.DBCPU = DBCPU;
  }

  public void setDBTime(double DBTime)
  {
    this.DBTime = DBTime;
  }

  public String getData()
  {
    return "" + userIOPct + separator + sysIOPct + separator + othersPct + separator + applicPct + separator
        + commitPct + separator + networkPct + separator + concurcyPct + separator + configPct + separator
        + clusterPct + separator + DBCPUPct + separator + DBTimePct + separator + userIO + separator + sysIO
        + separator + others + separator + applic + separator + commit + separator + network + separator
        + concurcy + separator + config + separator + cluster + separator + DBCPU + separator + DBTime + "\n";
  }

  @Override
  public String toString()
  {
    return "ForeGroundWaitModel [userIOPct=" + userIOPct + ", sysIOPct=" + sysIOPct + ", othersPct="
        + othersPct + ", applicPct=" + applicPct + ", commitPct=" + commitPct + ", networkPct=" + networkPct
        + ", concurcyPct=" + concurcyPct + ", configPct=" + configPct + ", clusterPct=" + clusterPct
        + ", DBCPUPct=" + DBCPUPct + ", DBTimePct=" + DBTimePct + ", userIO=" + userIO + ", sysIO=" + sysIO
        + ", others=" + others + ", applic=" + applic + ", commit=" + commit + ", network=" + network
        + ", concurcy=" + concurcy + ", config=" + config + ", cluster=" + cluster + ", DBCPU=" + DBCPU
        + ", DBTime=" + DBTime + "]";
  }
}
