/*
 * Holds three durable subscription figures as doubles and renders them either as a space-separated
 * result line or as a labelled debug string.
 */
package com.dorrerio.monitoring.tibco;

public class TibcoDurableModel implements TibcoModel
{
    private double pendingMessagePerSec;
    private double pendingMessageSize;
    private double deliveredMessageCount;
    private final String separator = " ";

    /**
     * The order is pending value, pending size and delivered count. With nothing set, this prints
     * NaN NaN NaN followed by a newline.
     */
    @Override
    public String printResult()
    {
        return (pendingMessagePerSec + separator + pendingMessageSize + separator + deliveredMessageCount + "\n");
    }

    /**
     * All three values start as NaN, so figures never supplied by a collector stay distinguishable
     * from zero.
     */
    public TibcoDurableModel()
    {
        this.pendingMessagePerSec = Double.NaN;
        this.pendingMessageSize = Double.NaN;
        this.deliveredMessageCount = Double.NaN;
    }

    public double getDeliveredMessageCount()
    {
        return deliveredMessageCount;
    }

    public void setDeliveredMessageCount(double deliveredMessageCount)
    {
        this.deliveredMessageCount = deliveredMessageCount;
    }

    public double getPendingMessagePerSec()
    {
        return pendingMessagePerSec;
    }

    public void setPendingMessagePerSec(double pendingMessagePerSec)
    {
        this.pendingMessagePerSec = pendingMessagePerSec;
    }

    public double getPendingMessageSize()
    {
        return pendingMessageSize;
    }

    public void setPendingMessageSize(double pendingMessageSize)
    {
        this.pendingMessageSize = pendingMessageSize;
    }

    /**
     * The separator is printed too, which shows as a space just before the closing bracket.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("TibcoDurableModel [").append("pendingMessagePerSec=");
        builder.append(pendingMessagePerSec).append(", pendingMessageSize=").append(pendingMessageSize);
        builder.append(", deliveredMessageCount=").append(deliveredMessageCount).append(", ");
        builder.append("separator=").append(separator).append("]");

        return builder.toString();
    }

}
