// Stand-in for WebSphere's PMI statistic base class com.ibm.ws.pmi.stat.StatisticImpl (no registry
// serves WebSphere's classes): what every statistic a stand-in WebSphere host's Perf MBean returns
// carries, its data id, name and description. It travels over JMX, so it is serializable.
package com.ibm.ws.pmi.stat;

import com.ibm.websphere.pmi.stat.WSStatistic;

import java.io.Serializable;

public class StatisticImpl implements WSStatistic, Serializable {

  private static final long serialVersionUID = 1L;

  private final int dataId;
  private String name;
  private String description;

  public StatisticImpl(int dataId) {
    this.dataId = dataId;
  }

  public StatisticImpl(int dataId, String name, String description) {
    this.dataId = dataId;
    this.name = name;
    this.description = description;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }
}
