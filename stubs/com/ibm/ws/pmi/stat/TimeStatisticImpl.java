// Stand-in for WebSphere's PMI time statistic com.ibm.ws.pmi.stat.TimeStatisticImpl (no registry
// serves WebSphere's classes): an average statistic whose values are times in milliseconds.
package com.ibm.ws.pmi.stat;

public class TimeStatisticImpl extends AverageStatisticImpl {

  private static final long serialVersionUID = 1L;

  public TimeStatisticImpl(int dataId) {
    super(dataId);
  }

  public TimeStatisticImpl(int dataId, String name, String description, long count, long total, long min, long max, double sumOfSquares) {
    super(dataId, name, description, count, total, min, max, sumOfSquares);
  }
}
