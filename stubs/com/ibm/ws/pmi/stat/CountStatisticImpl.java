// Stand-in for WebSphere's PMI count statistic com.ibm.ws.pmi.stat.CountStatisticImpl (no registry
// serves WebSphere's classes): a named counter, as a stand-in WebSphere host's Perf MBean returns
// it. The WebSphere monitor starts its fields with new CountStatisticImpl(0), a count of 0.
package com.ibm.ws.pmi.stat;

public class CountStatisticImpl extends StatisticImpl {

  private static final long serialVersionUID = 1L;

  private long count;

  public CountStatisticImpl(int dataId) {
    super(dataId);
  }

  public CountStatisticImpl(int dataId, String name, String description, long count) {
    super(dataId, name, description);
    this.count = count;
  }

  public long getCount() {
    return count;
  }
}
