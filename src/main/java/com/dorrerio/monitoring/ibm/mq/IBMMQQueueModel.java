/*
 * Collects per-queue figures through setters, with the output layout fixed at construction by the
 * version. printResult turns them into one line of columns separated by two spaces, converting the
 * dequeue and enqueue counts into per-minute rates over the elapsed milliseconds. getQueueType
 * maps a numeric type code to a label. toString lists every field, including the name, type,
 * oldest age and time-to-full and time-to-empty values that printResult leaves out.
 */
package com.dorrerio.monitoring.ibm.mq;

import com.dorrerio.monitoring.common.Utils;

public class IBMMQQueueModel implements IBMModel {

  /**
   * Codes that getQueueType recognises. The type field starts at -1, which matches neither code.
   */
  public static byte LOCAL = 1;
  public static byte ALIAS = 3;

  private String queueName;
  private String queueBaseName;

  /**
   * Stays -1 until setType is called, so getQueueType(getType()) gives UNKNOWN for a model whose
   * type was never set.
   */
  private int type = -1;

  private int qMaxQDepth = 0;
  private int qOpenInputCount = 0;
  private int qOpenOutputCount = 0;
  private int qUncommittedMsgs = 0;
  private int qCurrentQDepth = 0;
  private int qMsgDeqCount = 0;
  private int qMsgEnqCount = 0;
  private int qMaxMsgLength = 0;

  private float qPercentQueueFull = 0;
  private int qOldestMsgAge = 0;
  private int qTimeToQueueFull = 0;
  private int qTimeToQueueEmpty = 0;

  /**
   * Set only in the constructor and never changed afterwards. printResult adds two extra columns
   * only when it equals 2.
   */
  private int version;

  public IBMMQQueueModel(int version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return "IBMMQQueueModel [queueName=" + queueName + ", queueBaseName=" + queueBaseName + ", type=" + type
        + ", qMaxMsgLength=" + qMaxMsgLength + ", qMaxQDepth=" + qMaxQDepth + ", qOpenInputCount=" + qOpenInputCount
        + ", qOpenOutputCount=" + qOpenOutputCount + ", qUncommittedMsgs=" + qUncommittedMsgs + ", qCurrentQDepth="
        + qCurrentQDepth + ", qMsgDeqCount=" + qMsgDeqCount + ", qMsgEnqCount=" + qMsgEnqCount
        + ", qPercentQueueFull=" + qPercentQueueFull + ", qOldestMsgAge=" + qOldestMsgAge + ", qTimeToQueueFull="
        + qTimeToQueueFull + ", qTimeToQueueEmpty=" + qTimeToQueueEmpty + "]";
  }

  public int getqMaxMsgLength() {
    return qMaxMsgLength;
  }

  public void setqMaxMsgLength(int qMaxMsgLength) {
    this.qMaxMsgLength = qMaxMsgLength;
  }

  public int getqMaxQDepth() {
    return qMaxQDepth;
  }

  public void setqMaxQDepth(int qMaxQDepth) {
    this.qMaxQDepth = qMaxQDepth;
  }

  public int getqOpenInputCount() {
    return qOpenInputCount;
  }

  public void setqOpenInputCount(int qOpenInputCount) {
    this.qOpenInputCount = qOpenInputCount;
  }

  public int getqOpenOutputCount() {
    return qOpenOutputCount;
  }

  public void setqOpenOutputCount(int qOpenOutputCount) {
    this.qOpenOutputCount = qOpenOutputCount;
  }

  public int getqUncommittedMsgs() {
    return qUncommittedMsgs;
  }

  public void setqUncommittedMsgs(int qUncommittedMsgs) {
    this.qUncommittedMsgs = qUncommittedMsgs;
  }

  public int getqCurrentQDepth() {
    return qCurrentQDepth;
  }

  public void setqCurrentQDepth(int qCurrentQDepth) {
    this.qCurrentQDepth = qCurrentQDepth;
  }

  public int getqMsgDeqCount() {
    return qMsgDeqCount;
  }

  public void setqMsgDeqCount(int qMsgDeqCount) {
    this.qMsgDeqCount = qMsgDeqCount;
  }

  public int getqMsgEnqCount() {
    return qMsgEnqCount;
  }

  public void setqMsgEnqCount(int qMsgEnqCount) {
    this.qMsgEnqCount = qMsgEnqCount;
  }

  public float getqPercentQueueFull() {
    return qPercentQueueFull;
  }

  public void setqPercentQueueFull(float qPercentQueueFull) {
    this.qPercentQueueFull = qPercentQueueFull;
  }

  public int getqOldestMsgAge() {
    return qOldestMsgAge;
  }

  public void setqOldestMsgAge(int qOldestMsgAge) {
    this.qOldestMsgAge = qOldestMsgAge;
  }

  public int getqTimeToQueueFull() {
    return qTimeToQueueFull;
  }

  public void setqTimeToQueueFull(int qTimeToQueueFull) {
    this.qTimeToQueueFull = qTimeToQueueFull;
  }

  public int getqTimeToQueueEmpty() {
    return qTimeToQueueEmpty;
  }

  public void setqTimeToQueueEmpty(int qTimeToQueueEmpty) {
    this.qTimeToQueueEmpty = qTimeToQueueEmpty;
  }

  public String getQueueName() {
    return queueName;
  }

  /**
   * Static, so it maps the code passed in and does not read this model's type. The int is compared
   * with the byte constants after widening: 1 gives LOCAL, 3 gives ALIAS, and any other value
   * gives UNKNOWN.
   */
  public static String getQueueType(int queueType) {
    if (queueType == LOCAL)
      return "LOCAL";
    else if (queueType == ALIAS)
      return "ALIAS";
    else
      return "UNKNOWN";

  }

  public void setQueueName(String queueName) {
    this.queueName = queueName;
  }

  public String getQueueBaseName() {
    return queueBaseName;
  }

  public void setQueueBaseName(String queueBaseName) {
    this.queueBaseName = queueBaseName;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public String printResult(long elapsed) {
    double maxQueueDepth = 0;
    double qCurrentQDepthPer = 0;

    // Rates per minute over the elapsed milliseconds
    double dequeueRate = (qMsgDeqCount * 60000.0) / elapsed;
    // As on the line above, the 60000.0 literal makes the product a double, so a large count
    // cannot overflow int and the fraction is kept. For example, 30 dequeues over 120000 ms gives
    // 30 * 60000 / 120000 = 15.0 per minute. An elapsed of 0 yields Infinity, or NaN when the
    // count is also 0, rather than an exception.
    double enqueueRate = (qMsgEnqCount * 60000.0) / elapsed;

    // Version 2 emits eleven columns: the nine of the other branch, then the raw dequeue and
    // enqueue counts. Any other version emits nine.
    if (version == 2) {
      // Int columns print as Java int text. Current depth, percent full and both counts are
      // widened to double and passed through Utils.fmtDouble.
      return qMaxMsgLength + "  " + qMaxQDepth + "  " + // Max Msg size, Max Queue
          qOpenInputCount + "  " + qOpenOutputCount + "  " + Utils.fmtDouble(dequeueRate) + "  "
          + Utils.fmtDouble(enqueueRate) + "  " + // Dequeue and enqueue rate
          qUncommittedMsgs + "  " + Utils.fmtDouble(qCurrentQDepth) + "  " + Utils.fmtDouble(qPercentQueueFull)
          + "  "
          + Utils.fmtDouble(qMsgDeqCount) + "  " + Utils.fmtDouble(qMsgEnqCount);
    } else {
      return qMaxMsgLength + "  " + qMaxQDepth + "  " + // Max Msg size, Max Queue
          qOpenInputCount + "  " + qOpenOutputCount + "  " + Utils.fmtDouble(dequeueRate) + "  "
          + Utils.fmtDouble(enqueueRate) + "  " + // Dequeue and enqueue rate
          qUncommittedMsgs + "  " + Utils.fmtDouble(qCurrentQDepth) + "  " + Utils.fmtDouble(qPercentQueueFull);
    }

  }
}
