package com.dorrerio.monitoring.containerD;

import java.util.ArrayList;
import java.util.List;

public class ContainerDMonDataModel { // this is used to have ccntainer dD info such as flag,metrics,tags,seqId

  private int seqId;//for having sequence id
  private String tags;//for having tags
  private List<String> metricList;//for having metric list
  private boolean isFirstTime = true;//it is used to check if it is first time or not
  private int persistCount = 0;//for having count
  private boolean markDeleted = false;//for having mark delete

  /**
   * Every slot is pre-filled with "nan" so addMetric can set any index from 0 to size-1, since
   * set() on a list that only has capacity would throw. With size 3, getDataPoints gives "nan nan
   * nan ".
   */
  public ContainerDMonDataModel(int size) {
    metricList = new ArrayList<String>(size);
    for (int i = 0; i < size; i++) {
      metricList.add("nan");
    }
  }

  /**
   * Values go back to "nan", but the list size stays the same.
   */
  public void reset() {
    for (int i = 0; i < metricList.size(); i++) {
      metricList.set(i, "nan");
    }
  }

  public boolean isMarkDeleted() {
    return markDeleted;
  }

  public void setMarkDeleted(boolean markDeleted) {
    this.markDeleted = markDeleted;
  }

  public int getPersistCount() {
    return persistCount;
  }

  public void setPersistCount(int persistCount) {
    this.persistCount = persistCount;
  }

  public void incPersistCount() {
    this.persistCount = persistCount + 1;
  }

  public boolean isFirstTime() {
    return isFirstTime;
  }

  public void setFirstTime(boolean isFirstTime) {
    this.isFirstTime = isFirstTime;
  }

  /**
   * A set value gets a "|" in front ("a,b" becomes "|a,b"), and null gives "", so the result can
   * be appended directly.
   */
  public String getTags() {
    if (tags != null) {
      return "|" + tags;
    }
    return "";
  }

  public void setTags(String tags) {
    this.tags = tags;
  }

  public int getSeqId() {
    return seqId;
  }

  public void setSeqId(int seqId) {
    this.seqId = seqId;
  }

  public List<String> getMetricList() {
    return metricList;
  }

  public void setMetricList(ArrayList<String> metricList) {
    this.metricList = metricList;
  }

  /**
   * pos must be below the size given to the constructor, or set() throws
   * IndexOutOfBoundsException.
   */
  public void addMetric(int pos, String value) { // for adding metrics
    metricList.set(pos, value);
  }

  /**
   * Values are joined with a trailing space, e.g. ["1","nan"] becomes "1 nan ".
   */
  public String getDataPoints() {
    String dataPoints = "";
    for (int i = 0; i < metricList.size(); i++) {
      dataPoints += (metricList.get(i) + " ");
    }
    return dataPoints;
  }
}
