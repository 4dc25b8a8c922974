// Stand-in for WebSphere's PMI range statistic com.ibm.ws.pmi.stat.RangeStatisticImpl (no registry
// serves WebSphere's classes): a named gauge with its current value and the lowest and highest it
// reached, as a stand-in WebSphere host's Perf MBean returns it.
package com.ibm.ws.pmi.stat;

public class RangeStatisticImpl extends StatisticImpl {

  private static final long serialVersionUID = 1L;

  private long current;
  private long lowWaterMark;
  private long highWaterMark;

  public RangeStatisticImpl(int dataId) {
    super(dataId);
  }

  public RangeStatisticImpl(int dataId, String name, String description, long current, long lowWaterMark, long highWaterMark) {
    super(dataId, name, description);
    this.current = current;
    this.lowWaterMark = lowWaterMark;
    this.highWaterMark = highWaterMark;
  }

  public long getCurrent() {
    return current;
  }

  public long getLowWaterMark() {
    return lowWaterMark;
  }

  public long getHighWaterMark() {
    return highWaterMark;
  }
}
