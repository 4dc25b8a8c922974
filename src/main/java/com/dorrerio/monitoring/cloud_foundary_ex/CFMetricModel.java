package com.dorrerio.monitoring.cloud_foundary_ex;

/**
 * Holds one sample of a container's metrics: the MemoryStat counters in bytes, the CPUStat times
 * in ns, the DiskStat usage, the NetworkStat byte counters, the PidStat counts and the CPU and
 * memory limits and CPU cores of the container. Every field starts as NaN, so a value that is
 * never set prints as NaN.
 */
public class CFMetricModel implements CFModel
{
  private double active_anon = Double.NaN;
  private double total_active_anon = Double.NaN;
  private double inactive_anon = Double.NaN;
  private double total_inactive_anon = Double.NaN;
  private double active_file = Double.NaN;
  private double total_active_file = Double.NaN;
  private double inactive_files = Double.NaN;
  private double total_inactive_file = Double.NaN;
  private double mapped_file = Double.NaN;
  private double total_mapped_file = Double.NaN;
  private double pgfault = Double.NaN;
  private double total_pgfault = Double.NaN;
  private double pgmajfault = Double.NaN;
  private double total_pgmajfault = Double.NaN;
  private double pgpgin = Double.NaN;
  private double total_pgpgin = Double.NaN;
  private double pgpgout = Double.NaN;
  private double total_pgpgout = Double.NaN;
  private double rss = Double.NaN;
  private double total_rss = Double.NaN;
  private double unevictable = Double.NaN;
  private double total_unevictable = Double.NaN;
  private double swap = Double.NaN;
  private double total_swap = Double.NaN;
  private double totalUsageTowardLimit = Double.NaN;
  private double hierarchical_limit = Double.NaN;
  private double hierarchical_memsw_limit = Double.NaN;
  private double cache = Double.NaN;
  private double total_cache = Double.NaN;
  private double usage = Double.NaN;
  private double user = Double.NaN;
  private double system = Double.NaN;
  private double totalBytesUsed = Double.NaN;
  private double totalInodesUsed = Double.NaN;
  private double exclusiveBytesUsed = Double.NaN;
  private double exclusiveInodesUsed = Double.NaN;
  private double rxBytes = Double.NaN;
  private double txBytes = Double.NaN;
  private double current = Double.NaN;
  private double max = Double.NaN;
  private double limitCpu = Double.NaN;
  private double limitMemory = Double.NaN;
  private double cpuCore = Double.NaN;
  private static String separator = " ";

  public void setActive_anon(double active_anon)
  {
    this.active_anon = active_anon;
  }

  public void setTotal_active_anon(double total_active_anon)
  {
    this.total_active_anon = total_active_anon;
  }

  public void setInactive_anon(double inactive_anon)
  {
    this.inactive_anon = inactive_anon;
  }

  public void setTotal_inactive_anon(double total_inactive_anon)
  {
    this.total_inactive_anon = total_inactive_anon;
  }

  public void setActive_file(double active_file)
  {
    this.active_file = active_file;
  }

  public void setTotal_active_file(double total_active_file)
  {
    this.total_active_file = total_active_file;
  }

  public void setInactive_files(double inactive_files)
  {
    this.inactive_files = inactive_files;
  }

  public void setTotal_inactive_file(double total_inactive_file)
  {
    this.total_inactive_file = total_inactive_file;
  }

  public void setMapped_file(double mapped_file)
  {
    this.mapped_file = mapped_file;
  }

  public void setTotal_mapped_file(double total_mapped_file)
  {
    this.total_mapped_file = total_mapped_file;
  }

  public void setPgfault(double pgfault)
  {
    this.pgfault = pgfault;
  }

  public void setTotal_pgfault(double total_pgfault)
  {
    this.total_pgfault = total_pgfault;
  }

  public void setPgmajfault(double pgmajfault)
  {
    this.pgmajfault = pgmajfault;
  }

  public void setTotal_pgmajfault(double total_pgmajfault)
  {
    this.total_pgmajfault = total_pgmajfault;
  }

  public void setPgpgin(double pgpgin)
  {
    this.pgpgin = pgpgin;
  }

  public void setTotal_pgpgin(double total_pgpgin)
  {
    this.total_pgpgin = total_pgpgin;
  }

  public void setPgpgout(double pgpgout)
  {
    this.pgpgout = pgpgout;
  }

  public void setTotal_pgpgout(double total_pgpgout)
  {
    this.total_pgpgout = total_pgpgout;
  }

  public void setRss(double rss)
  {
    this.rss = rss;
  }

  public void setTotal_rss(double total_rss)
  {
    this.total_rss = total_rss;
  }

  public void setUnevictable(double unevictable)
  {
    this.unevictable = unevictable;
  }

  public void setTotal_unevictable(double total_unevictable)
  {
    this.total_unevictable = total_unevictable;
  }

  public void setSwap(double swap)
  {
    this.swap = swap;
  }

  public void setTotal_swap(double total_swap)
  {
    this.total_swap = total_swap;
  }

  public void setTotalUsageTowardLimit(double totalUsageTowardLimit)
  {
    this.totalUsageTowardLimit = totalUsageTowardLimit;
  }

  public void setHierarchical_limit(double hierarchical_limit)
  {
    this.hierarchical_limit = hierarchical_limit;
  }

  public void setHierarchical_memsw_limit(double hierarchical_memsw_limit)
  {
    this.hierarchical_memsw_limit = hierarchical_memsw_limit;
  }

  public void setCache(double cache)
  {
    this.cache = cache;
  }

  public void setTotal_cache(double total_cache)
  {
    this.total_cache = total_cache;
  }

  public void setUsage(double usage)
  {
    this.usage = usage;
  }

  public void setUser(double user)
  {
    this.user = user;
  }

  public void setSystem(double system)
  {
    this.system = system;
  }

  public void setTotalBytesUsed(double totalBytesUsed)
  {
    this.totalBytesUsed = totalBytesUsed;
  }

  public void setTotalInodesUsed(double totalInodesUsed)
  {
    this.totalInodesUsed = totalInodesUsed;
  }

  public void setExclusiveBytesUsed(double exclusiveBytesUsed)
  {
    this.exclusiveBytesUsed = exclusiveBytesUsed;
  }

  public void setExclusiveInodesUsed(double exclusiveInodesUsed)
  {
    this.exclusiveInodesUsed = exclusiveInodesUsed;
  }

  public void setRxBytes(double rxBytes)
  {
    this.rxBytes = rxBytes;
  }

  public void setTxBytes(double txBytes)
  {
    this.txBytes = txBytes;
  }

  public void setCurrent(double current)
  {
    this.current = current;
  }

  public void setMax(double max)
  {
    this.max = max;
  }

  public double getLimitCpu()
  {
    return limitCpu;
  }

  public void setLimitCpu(double limitCpu)
  {
    this.limitCpu = limitCpu;
  }

  public double getLimitMemory()
  {
    return limitMemory;
  }

  public void setLimitMemory(double limitMemory)
  {
    this.limitMemory = limitMemory;
  }

  public double getCpuCore()
  {
    return cpuCore;
  }

  public void setCpuCore(double cpuCore)
  {
    this.cpuCore = cpuCore;
  }

  /**
   * Prints, in this order: the 29 memory values as read, the CPU usage, user and system time as a
   * percent of the interval (divided by the CPU cores when they are known), the four disk values,
   * the received and transmitted bytes per second, the current and maximum pids, and the CPU limit,
   * memory limit and CPU cores. The CPU and network rates need the previous sample of the vector
   * and are NaN without it. printNaNResult keeps the same count and order.
   */
  @Override
  public String printResult(CFModel model, long timestamp)
  {
    CFMetricModel prev = (model instanceof CFMetricModel) ? (CFMetricModel) model : null;
    StringBuilder result = new StringBuilder();
    double[] memory = {active_anon, total_active_anon, inactive_anon, total_inactive_anon, active_file, total_active_file, inactive_files, total_inactive_file, mapped_file, total_mapped_file, pgfault, total_pgfault, pgmajfault, total_pgmajfault, pgpgin, total_pgpgin, pgpgout, total_pgpgout, rss, total_rss, unevictable, total_unevictable, swap, total_swap, totalUsageTowardLimit, hierarchical_limit, hierarchical_memsw_limit, cache, total_cache};
    for (double value : memory)
      result.append(CloudFoundryIOModel.fmtDouble(value)).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(cpuPct(usage, prev == null ? Double.NaN : prev.usage, timestamp))).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(cpuPct(user, prev == null ? Double.NaN : prev.user, timestamp))).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(cpuPct(system, prev == null ? Double.NaN : prev.system, timestamp))).append(separator);
    double[] disk = {totalBytesUsed, totalInodesUsed, exclusiveBytesUsed, exclusiveInodesUsed};
    for (double value : disk)
      result.append(CloudFoundryIOModel.fmtDouble(value)).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(perSecond(rxBytes, prev == null ? Double.NaN : prev.rxBytes, timestamp))).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(perSecond(txBytes, prev == null ? Double.NaN : prev.txBytes, timestamp))).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(current)).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(max)).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(limitCpu)).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(limitMemory)).append(separator);
    result.append(CloudFoundryIOModel.fmtDouble(cpuCore));
    return result.toString();
  }

  // CPU time in ns spent in the interval, as a percent of the interval (ms)
  private double cpuPct(double curr, double prev, long interval)
  {
    if (Double.isNaN(curr) || Double.isNaN(prev) || interval <= 0 || curr < prev)
      return Double.NaN;
    double pct = (curr - prev) / (interval * 1000000.0) * 100.0;
    if (!Double.isNaN(cpuCore) && cpuCore > 0)
      pct = pct / cpuCore;
    return pct;
  }

  // counter growth in the interval (ms), per second
  private static double perSecond(double curr, double prev, long interval)
  {
    if (Double.isNaN(curr) || Double.isNaN(prev) || interval <= 0 || curr < prev)
      return Double.NaN;
    return (curr - prev) / (interval / 1000.0);
  }

  public static String printNaNResult()
  {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < 29 + 3 + 4 + 2 + 2 + 3; i++)
    {
      if (i > 0)
        result.append(separator);
      result.append(Double.NaN);
    }
    return result.toString();
  }

  @Override
  public String toString()
  {
    return "CFMetricModel [active_anon=" + active_anon + ", total_active_anon=" + total_active_anon
        + ", inactive_anon=" + inactive_anon + ", total_inactive_anon=" + total_inactive_anon
        + ", active_file=" + active_file + ", total_active_file=" + total_active_file + ", inactive_files="
        + inactive_files + ", total_inactive_file=" + total_inactive_file + ", mapped_file=" + mapped_file
        + ", total_mapped_file=" + total_mapped_file + ", pgfault=" + pgfault + ", total_pgfault="
        + total_pgfault + ", pgmajfault=" + pgmajfault + ", total_pgmajfault=" + total_pgmajfault
        + ", pgpgin=" + pgpgin + ", total_pgpgin=" + total_pgpgin + ", pgpgout=" + pgpgout
        + ", total_pgpgout=" + total_pgpgout + ", rss=" + rss + ", total_rss=" + total_rss + ", unevictable="
        + unevictable + ", total_unevictable=" + total_unevictable + ", swap=" + swap + ", total_swap="
        + total_swap + ", totalUsageTowardLimit=" + totalUsageTowardLimit + ", hierarchical_limit="
        + hierarchical_limit + ", hierarchical_memsw_limit=" + hierarchical_memsw_limit + ", cache=" + cache
        + ", total_cache=" + total_cache + ", usage=" + usage + ", user=" + user + ", system=" + system
        + ", totalBytesUsed=" + totalBytesUsed + ", totalInodesUsed=" + totalInodesUsed
        + ", exclusiveBytesUsed=" + exclusiveBytesUsed + ", exclusiveInodesUsed=" + exclusiveInodesUsed
        + ", rxBytes=" + rxBytes + ", txBytes=" + txBytes + ", current=" + current + ", max=" + max
        + ", limitCpu=" + limitCpu + ", limitMemory=" + limitMemory + ", cpuCore=" + cpuCore + "]";
  }
}
