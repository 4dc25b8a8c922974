// Stand-in for WebSphere's PMI stats class com.ibm.ws.pmi.stat.StatsImpl (no registry serves
// WebSphere's classes): one module or instance with its statistics and sub-module stats, as a
// stand-in WebSphere host's Perf MBean returns it from getStatsArray (serialized over JMX).
package com.ibm.ws.pmi.stat;

import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.websphere.pmi.stat.WSStats;

import java.io.Serializable;

public class StatsImpl implements WSStats, Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final WSStatistic[] statistics;
  private final WSStats[] subStats;

  public StatsImpl(String name, WSStatistic[] statistics, WSStats[] subStats) {
    this.name = name;
    this.statistics = statistics;
    this.subStats = subStats;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public WSStatistic[] getStatistics() {
    return statistics;
  }

  @Override
  public WSStats[] getSubStats() {
    return subStats;
  }
}
