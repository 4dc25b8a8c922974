/*
 * Holds four producer rate and total figures as doubles, each starting at NaN until a collector
 * sets it. Renders them as a result line or a debug string.
 */
package com.dorrerio.monitoring.tibco;

public class TibcoProducerModel implements TibcoModel
{
    private double producedMessagePerSec = Double.NaN;
    private double producedBytesPerSec = Double.NaN;
    private double producedTotalMessages = Double.NaN;
    private double producedTotalBytes = Double.NaN;
    /**
     * Unlike the separators in the consumer and durable models, this one can be changed through
     * setSeparator, and that change alters the output of printResult.
     */
    private String separator = " ";

    public double getProducedMessagePerSec()
    {
        return producedMessagePerSec;
    }

    public void setProducedMessagePerSec(double messagePerSec)
    {
        this.producedMessagePerSec = messagePerSec;
    }

    public double getProducedTotalMessages()
    {
        return producedTotalMessages;
    }

    public void setProducedTotalMessages(double producedTotalMessages)
    {
        this.producedTotalMessages = producedTotalMessages;
    }

    public double getProducedTotalBytes()
    {
        return producedTotalBytes;
    }

    public void setProducedTotalBytes(double producedTotalBytes)
    {
        this.producedTotalBytes = producedTotalBytes;
    }

    public double getProducedBytesPerSec()
    {
        return producedBytesPerSec;
    }

    public void setProducedBytesPerSec(double producedBytesPerSec)
    {
        this.producedBytesPerSec = producedBytesPerSec;
    }

    public String getSeparator()
    {
        return separator;
    }

    /**
     * Any string is accepted here, and an empty one joins the four numbers with no gap.
     */
    public void setSeparator(String separator)
    {
        this.separator = separator;
    }

    /**
     * The order is bytes/sec, messages/sec, total messages and total bytes, so bytes/sec comes
     * first even though messages/sec is declared first. Example: with all defaults, the line is
     * NaN NaN NaN NaN followed by a newline.
     */
    @Override
    public String printResult()
    {
        return (producedBytesPerSec + separator + producedMessagePerSec + separator + producedTotalMessages + separator + producedTotalBytes + "\n");
    }

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("TibcoProducerModel [").append("producedMessagePerSec=").append(producedMessagePerSec).append(", ").append("producedBytesPerSec=").append(producedBytesPerSec);
        s.append(", producedTotalMessages=").append(producedTotalMessages).append(", ").append("producedTotalBytes").append(producedTotalBytes).append(", separator=").append("]");
        return s.toString();
    }
}
