// Stand-in for WebSphere's PMI average statistic com.ibm.ws.pmi.stat.AverageStatisticImpl (no
// registry serves WebSphere's classes): a named series of values kept as their count, total,
// minimum, maximum and sum of squares; the mean is the total over the count.
package com.ibm.ws.pmi.stat;

public class AverageStatisticImpl extends StatisticImpl {

  private static final long serialVersionUID = 1L;

  private long count;
  private long total;
  private long min;
  private long max;
  private double sumOfSquares;

  public AverageStatisticImpl(int dataId) {
    super(dataId);
  }

  public AverageStatisticImpl(int dataId, String name, String description, long count, long total, long min, long max, double sumOfSquares) {
    super(dataId, name, description);
    this.count = count;
    this.total = total;
    this.min = min;
    this.max = max;
    this.sumOfSquares = sumOfSquares;
  }

  public long getCount() {
    return count;
  }

  public long getTotal() {
    return total;
  }

  public long getMin() {
    return min;
  }

  public long getMax() {
    return max;
  }

  public double getMean() {
    return count == 0 ? 0 : (double) total / count;
  }

  public double getSumOfSquares() {
    return sumOfSquares;
  }
}
