package com.dorrerio.monitoring.db.oracle_rac;

/**
 * The current blocks served of one instance of an AWR report: pins, flushes and writes, each
 * with the percents of them done within 1 ms, 10 ms, 100 ms, 1 s and 10 s.
 * getData writes the values in the order they are read, ending the line.
 */
public class CurrentBlocksServedModel
{
  private long noOfPins;
  private double pinsOneMsPct;
  private double pinsTenMsPct;
  private double pinsHundredMsPct;
  private double pinsOneSecPct;
  private double pinsTenSecPct;
  private long noOfFlushes;
  private double flushOneMsPct;
  private double flushTenMsPct;
  private double flushHundredMsPct;
  private double flushOneSecPct;
  private double flushTenSecPct;
  private long noOfWrites;
  private double writesOneMsPct;
  private double writesTenMsPct;
  private double writesHundredMsPct;
  private double writesOneSecPct;
  private double writesTenSecPct;
  private String separator = " ";

  public void setNoOfPins(long noOfPins)
  {
    this.noOfPins = noOfPins;
  }

  public void setPinsOneMsPct(double pinsOneMsPct)
  {
    this.pinsOneMsPct = pinsOneMsPct;
  }

  public void setPinsTenMsPct(double pinsTenMsPct)
  {
    this.pinsTenMsPct = pinsTenMsPct;
  }

  public void setPinsHundredMsPct(double pinsHundredMsPct)
  {
    this.pinsHundredMsPct = pinsHundredMsPct;
  }

  public void setPinsOneSecPct(double pinsOneSecPct)
  {
    this.pinsOneSecPct = pinsOneSecPct;
  }

  public void setPinsTenSecPct(double pinsTenSecPct)
  {
    this.pinsTenSecPct = pinsTenSecPct;
  }

  public void setNoOfFlushes(long noOfFlushes)
  {
    this.noOfFlushes = noOfFlushes;
  }

  public void setFlushOneMsPct(double flushOneMsPct)
  {
    this.flushOneMsPct = flushOneMsPct;
  }

  public void setFlushTenMsPct(double flushTenMsPct)
  {
    this.flushTenMsPct = flushTenMsPct;
  }

  public void setFlushHundredMsPct(double flushHundredMsPct)
  {
    this.flushHundredMsPct = flushHundredMsPct;
  }

  public void setFlushOneSecPct(double flushOneSecPct)
  {
    this.flushOneSecPct = flushOneSecPct;
  }

  public void setFlushTenSecPct(double flushTenSecPct)
  {
    this.flushTenSecPct = flushTenSecPct;
  }

  public void setNoOfWrites(long noOfWrites)
  {
    this.noOfWrites = noOfWrites;
  }

  public void setWritesOneMsPct(double writesOneMsPct)
  {
    this.writesOneMsPct = writesOneMsPct;
  }

  public void setWritesTenMsPct(double writesTenMsPct)
  {
    this.writesTenMsPct = writesTenMsPct;
  }

  public void setWritesHundredMsPct(double writesHundredMsPct)
  {
    this.writesHundredMsPct = writesHundredMsPct;
  }

  public void setWritesOneSecPct(double writesOneSecPct)
  {
    this.writesOneSecPct = writesOneSecPct;
  }

  public void setWritesTenSecPct(double writesTenSecPct)
  {
    this.writesTenSecPct = writesTenSecPct;
  }

  public String getData()
  {
    return "" + noOfPins + separator + pinsOneMsPct + separator + pinsTenMsPct + separator + pinsHundredMsPct
        + separator + pinsOneSecPct + separator + pinsTenSecPct + separator + noOfFlushes + separator
        + flushOneMsPct + separator + flushTenMsPct + separator + flushHundredMsPct + separator
        + flushOneSecPct + separator + flushTenSecPct + separator + noOfWrites + separator + writesOneMsPct
        + separator + writesTenMsPct + separator + writesHundredMsPct + separator + writesOneSecPct
        + separator + writesTenSecPct + "\n";
  }

  @Override
  public String toString()
  {
    return "CurrentBlocksServedModel [noOfPins=" + noOfPins + ", pinsOneMsPct=" + pinsOneMsPct
        + ", pinsTenMsPct=" + pinsTenMsPct + ", pinsHundredMsPct=" + pinsHundredMsPct + ", pinsOneSecPct="
        + pinsOneSecPct + ", pinsTenSecPct=" + pinsTenSecPct + ", noOfFlushes=" + noOfFlushes
        + ", flushOneMsPct=" + flushOneMsPct + ", flushTenMsPct=" + flushTenMsPct + ", flushHundredMsPct="
        + flushHundredMsPct + ", flushOneSecPct=" + flushOneSecPct + ", flushTenSecPct=" + flushTenSecPct
        + ", noOfWrites=" + noOfWrites + ", writesOneMsPct=" + writesOneMsPct + ", writesTenMsPct="
        + writesTenMsPct + ", writesHundredMsPct=" + writesHundredMsPct + ", writesOneSecPct="
        + writesOneSecPct + ", writesTenSecPct=" + writesTenSecPct + "]";
  }
}
