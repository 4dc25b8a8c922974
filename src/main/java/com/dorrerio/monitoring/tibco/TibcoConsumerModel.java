/*
 * Holds one consumer's rate, total and pending figures as doubles. Each figure starts at NaN, so a
 * value never set by a collector can be told apart from a real zero. printResult writes the six
 * values as one space-separated line in a fixed order, and toString gives a labelled form for
 * debug logging.
 */
package com.dorrerio.monitoring.tibco;

public class TibcoConsumerModel implements TibcoModel
{

    /**
     * Java string concatenation renders a NaN default as the text NaN, in both printResult and
     * toString.
     */
    private double consumedBytesPerSec = Double.NaN;
    private double consumedMessagePerSec = Double.NaN;
    private double consumedTotalBytes = Double.NaN;
    private double consumedTotalMessages = Double.NaN;
    private double pendingMsgCount = Double.NaN;
    private double pendingMsgSize = Double.NaN;
    /**
     * The separator is fixed at a single space and cannot be changed, unlike the one in
     * TibcoProducerModel.
     */
    private final String separator = " ";

    public double getPendingMsgCount()
    {
        return pendingMsgCount;
    }

    public void setPendingMsgCount(double pendingMsgCount)
    {
        this.pendingMsgCount = pendingMsgCount;
    }

    public double getPendingMsgSize()
    {
        return pendingMsgSize;
    }

    public void setPendingMsgSize(double pendingMsgSize)
    {
        this.pendingMsgSize = pendingMsgSize;
    }

    public double getConsumedTotalBytes()
    {
        return consumedTotalBytes;
    }

    public void setConsumedTotalBytes(double consumedTotalBytes)
    {
        this.consumedTotalBytes = consumedTotalBytes;
    }

    public double getConsumedTotalMessages()
    {
        return consumedTotalMessages;
    }

    public void setConsumedTotalMessages(double consumedTotalMessages)
    {
        this.consumedTotalMessages = consumedTotalMessages;
    }

    public double getConsumedBytesPerSec()
    {
        return consumedBytesPerSec;
    }

    public void setConsumedBytesPerSec(double consumedBytesPerSec)
    {
        this.consumedBytesPerSec = consumedBytesPerSec;
    }

    public double getConsumedMessagePerSec()
    {
        return consumedMessagePerSec;
    }

    public void setConsumedMessagePerSec(double consumedMessagePerSec)
    {
        this.consumedMessagePerSec = consumedMessagePerSec;
    }

    public String getSeparator()
    {
        return separator;
    }

    /**
     * The column order is consumed bytes/sec, consumed messages/sec, total bytes, total messages,
     * pending count and pending size, and a reader of this line depends on that order. Example:
     * with only the two rates set to 2.0 and 10.0, the line is 2.0 10.0 NaN NaN NaN NaN followed
     * by a newline.
     */
    @Override
    public String printResult()
    {
        return (consumedBytesPerSec + separator + consumedMessagePerSec + separator + consumedTotalBytes + separator + consumedTotalMessages + separator + pendingMsgCount + separator + pendingMsgSize + "\n");
    }

    @Override
    public String toString()
    {

        StringBuilder sb = new StringBuilder();
        sb.append("TibcoConsumerModel [").append("consumedBytesPerSec=").append(consumedBytesPerSec).append(", consumedMessagePerSec=").append(consumedMessagePerSec).append(", consumedTotalBytes=")
                .append(consumedTotalBytes).append(", consumedTotalMessages=").append(consumedTotalMessages).append(", pendingMsgCount=").append(pendingMsgCount).append(", pendingMsgSize=")
                .append(pendingMsgSize).append(", separator=").append(separator).append("]");
        return sb.toString();
    }

}
