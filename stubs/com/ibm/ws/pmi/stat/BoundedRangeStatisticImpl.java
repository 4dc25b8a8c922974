// Stand-in for WebSphere's PMI bounded range statistic com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl
// (no registry serves WebSphere's classes): a range statistic that also carries the bounds its
// value may take, such as a pool's minimum and maximum size.
package com.ibm.ws.pmi.stat;

public class BoundedRangeStatisticImpl extends RangeStatisticImpl {

  private static final long serialVersionUID = 1L;

  private long lowerBound;
  private long upperBound;

  public BoundedRangeStatisticImpl(int dataId) {
    super(dataId);
  }

  public BoundedRangeStatisticImpl(int dataId, String name, String description, long current, long lowWaterMark, long highWaterMark, long lowerBound, long upperBound) {
    super(dataId, name, description, current, lowWaterMark, highWaterMark);
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  public long getLowerBound() {
    return lowerBound;
  }

  public long getUpperBound() {
    return upperBound;
  }
}
