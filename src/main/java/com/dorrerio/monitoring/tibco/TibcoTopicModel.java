/*
 * Holds one topic's statistics as doubles and formats them as a single space-separated line. Every
 * field starts as NaN, so a metric the data generator never sets prints as "NaN" instead of 0.
 * printResult emits all 23 values in a fixed order and ends with a newline. The monitor's
 * printData appends this line after the id prefix, so the order of values is what the receiving
 * side reads by position. toString gives a labelled form, which appears in the monitor's debug log
 * when the whole map is printed.
 */
package com.dorrerio.monitoring.tibco;

public class TibcoTopicModel implements TibcoModel{

  /**
   * NaN marks "not reported". A reader can then tell a missing metric from a real zero.
   */
  private double activeDurableCount = Double.NaN;
  private double durableCount = Double.NaN;
  private double expTrns = Double.NaN;
  private double impTrns = Double.NaN;
  private double subsCount = Double.NaN;
  private double consumerCount = Double.NaN;
  private double flowControlMaxBytes = Double.NaN;
  private double inboundbytes = Double.NaN;
  private double inboundMsgPerSec = Double.NaN;
  private double inboundBytesPerSec = Double.NaN;
  private double outBoundBytes = Double.NaN;
  private double outboundMessagePerSec = Double.NaN;
  private double outBoundBytesPerSec = Double.NaN;
  private double pedingMsgperSec = Double.NaN;
  private double pendingMsgSizeKB = Double.NaN;
  private double preFetchedMsgPerSec = Double.NaN;
  private double redeliveryDelay = Double.NaN;
  private double maxBytes = Double.NaN;
  private double maxMsgs = Double.NaN;
  private double pendingPersistentMsgCount = Double.NaN;
  private double pendingPersistentMsgSize = Double.NaN;
  private double inboundTotalMsg = Double.NaN;
  private double outboundTotalMsg = Double.NaN;
  /**
   * A single space between values. printResult puts no separator after the last value, only a
   * newline.
   */
  private final String separator = " ";

  
  
  
  /**
   * Value printed in the 22nd position, just before the outbound total.
   */
  public double getInboundTotalMsg() {
  
    return inboundTotalMsg;
  }




  
  public void setInboundTotalMsg(double inboundTotalMsg) {
  
    this.inboundTotalMsg = inboundTotalMsg;
  }




  
  public double getOutboundTotalMsg() {
  
    return outboundTotalMsg;
  }




  
  /**
   * Value printed last, immediately before the trailing newline.
   */
  public void setOutboundTotalMsg(double outboundTotalMsg) {
  
    this.outboundTotalMsg = outboundTotalMsg;
  }




  
  public double getMaxBytes() {
  
    return maxBytes;
  }




  
  /**
   * Setters store the value as given, with no range or NaN check. Whatever the generator passes,
   * negative numbers included, is printed unchanged.
   */
  public void setMaxBytes(double maxBytes) {
  
    this.maxBytes = maxBytes;
  }




  
  public double getMaxMsgs() {
  
    return maxMsgs;
  }




  
  public void setMaxMsgs(double maxMsgs) {
  
    this.maxMsgs = maxMsgs;
  }




  
  public double getPendingPersistentMsgCount() {
  
    return pendingPersistentMsgCount;
  }




  
  public void setPendingPersistentMsgCount(double pendingPersistentMsgCount) {
  
    this.pendingPersistentMsgCount = pendingPersistentMsgCount;
  }




  
  public double getPendingPersistentMsgSize() {
  
    return pendingPersistentMsgSize;
  }




  
  public void setPendingPersistentMsgSize(double pendingPersistentMsgSize) {
  
    this.pendingPersistentMsgSize = pendingPersistentMsgSize;
  }




  /**
   * Value printed first in the result line.
   */
  public double getActiveDurableCount() {
  
    return activeDurableCount;
  }




  
  public void setActiveDurableCount(double activeDurableCount) {
  
    this.activeDurableCount = activeDurableCount;
  }




  
  public double getDurableCount() {
  
    return durableCount;
  }




  
  public void setDurableCount(double durableCount) {
  
    this.durableCount = durableCount;
  }




  
  public double getExpTrns() {
  
    return expTrns;
  }




  
  public void setExpTrns(double expTrns) {
  
    this.expTrns = expTrns;
  }




  
  public double getImpTrns() {
  
    return impTrns;
  }




  
  public void setImpTrns(double impTrns) {
  
    this.impTrns = impTrns;
  }




  
  public double getSubsCount() {
  
    return subsCount;
  }




  
  public void setSubsCount(double subsCount) {
  
    this.subsCount = subsCount;
  }




  
  public double getConsumerCount() {
  
    return consumerCount;
  }




  
  public void setConsumerCount(double consumerCount) {
  
    this.consumerCount = consumerCount;
  }




  
  /**
   * Value printed in the 7th position.
   */
  public double getFlowControlMaxBytes() {
  
    return flowControlMaxBytes;
  }




  
  public void setFlowControlMaxBytes(double flowControlMaxBytes) {
  
    this.flowControlMaxBytes = flowControlMaxBytes;
  }




  
  public double getInboundbytes() {
  
    return inboundbytes;
  }




  
  public void setInboundbytes(double inboundbytes) {
  
    this.inboundbytes = inboundbytes;
  }




  
  public double getInboundMsgPerSec() {
  
    return inboundMsgPerSec;
  }




  
  public void setInboundMsgPerSec(double inboundMsgPerSec) {
  
    this.inboundMsgPerSec = inboundMsgPerSec;
  }




  
  public double getInboundBytesPerSec() {
  
    return inboundBytesPerSec;
  }




  
  public void setInboundBytesPerSec(double inboundBytesPerSec) {
  
    this.inboundBytesPerSec = inboundBytesPerSec;
  }




  
  public double getOutBoundBytes() {
  
    return outBoundBytes;
  }




  
  public void setOutBoundBytes(double outBoundBytes) {
  
    this.outBoundBytes = outBoundBytes;
  }




  
  public double getOutboundMessagePerSec() {
  
    return outboundMessagePerSec;
  }




  
  public void setOutboundMessagePerSec(double outboundMessagePerSec) {
  
    this.outboundMessagePerSec = outboundMessagePerSec;
  }




  
  public double getOutBoundBytesPerSec() {
  
    return outBoundBytesPerSec;
  }




  
  public void setOutBoundBytesPerSec(double outBoundBytesPerSec) {
  
    this.outBoundBytesPerSec = outBoundBytesPerSec;
  }




  
  /**
   * Value printed in the 14th position, under this spelling of the name.
   */
  public double getPedingMsgperSec() {
  
    return pedingMsgperSec;
  }




  
  public void setPedingMsgperSec(double pedingMsgperSec) {
  
    this.pedingMsgperSec = pedingMsgperSec;
  }




  
  public double getPendingMsgSizeKB() {
  
    return pendingMsgSizeKB;
  }




  
  public void setPendingMsgSizeKB(double pendingMsgSizeKB) {
  
    this.pendingMsgSizeKB = pendingMsgSizeKB;
  }




  
  public double getPreFetchedMsgPerSec() {
  
    return preFetchedMsgPerSec;
  }




  
  public void setPreFetchedMsgPerSec(double preFetchedMsgPerSec) {
  
    this.preFetchedMsgPerSec = preFetchedMsgPerSec;
  }




  
  public double getRedeliveryDelay() {
  
    return redeliveryDelay;
  }




  
  /**
   * Value printed in the 17th position.
   */
  public void setRedeliveryDelay(double redeliveryDelay) {
  
    this.redeliveryDelay = redeliveryDelay;
  }




  /**
   * Exposes the separator printResult uses, so other code can split the line on the same
   * character.
   */
  public String getSeparator() {
    return separator;
  }




  
  /**
   * The labels here do not always match the field names. For example, activeDurableCount is
   * labelled activeDurablePerSec and durableCount is labelled durablePerSec, so read the value by
   * its position in the list.
   */
  @Override
  public String toString() {
  
    return "TibcoTopicModel [activeDurablePerSec=" + activeDurableCount + ", durablePerSec=" + durableCount + ", expTrnsPerSec=" + expTrns + ", impTrnsPerSec=" + impTrns + ", subsCount=" + subsCount +
        ", consumerCount=" + consumerCount + ", flowControlMaxBytes=" + flowControlMaxBytes + ", inboundbytes=" + inboundbytes + ", inboundMsgPerSec=" + inboundMsgPerSec +
        ", inboundBytesPerSec=" + inboundBytesPerSec + ", outBoundBytes=" + outBoundBytes + ", outboundMessagePerSec=" + outboundMessagePerSec + ", outBoundBytesPerSec=" + outBoundBytesPerSec +
        ", pedingMsgperSec=" + pedingMsgperSec + ", pendingMsgSizeKB=" + pendingMsgSizeKB + ", preFetchedMsgPerSec=" + preFetchedMsgPerSec + ", redeliveryDelay=" + redeliveryDelay +
        ", maxBytes=" + maxBytes + ", maxMsgs=" + maxMsgs + ", pendingPersistentMsgCount=" + pendingPersistentMsgCount + ", pendingPersistentMsgSize=" + pendingPersistentMsgSize +
        ", inboundTotalMsg=" + inboundTotalMsg + ", outboundTotalMsg=" + outboundTotalMsg + "]";
  }




  /**
   * Values are joined with Java's default double-to-string conversion. For example, if only
   * subsCount was set to 5, the line begins "NaN NaN NaN NaN 5.0 NaN". All 23 values are always
   * present, so the position of each value stays fixed.
   */
  @Override
  public String printResult() {
    return activeDurableCount + separator + durableCount + separator + expTrns + separator + impTrns + separator + subsCount + separator + consumerCount + separator + flowControlMaxBytes +
      separator + inboundbytes + separator + inboundMsgPerSec + separator + inboundBytesPerSec + separator + outBoundBytes + separator + outboundMessagePerSec + separator + outBoundBytesPerSec +
      separator + pedingMsgperSec + separator + pendingMsgSizeKB + separator + preFetchedMsgPerSec + separator + redeliveryDelay + separator + maxBytes + separator + maxMsgs + separator +
      pendingPersistentMsgCount + separator + pendingPersistentMsgSize + separator + inboundTotalMsg + separator + outboundTotalMsg + "\n";
  }
  
  
}
