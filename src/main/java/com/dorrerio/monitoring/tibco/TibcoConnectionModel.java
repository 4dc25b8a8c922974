/*
 * Holds one connection's session, consumer and producer counts and its uptime. printResult renders
 * them as one space-separated line in that fixed order.
 */
package com.dorrerio.monitoring.tibco;

/**
 *  It is used to storing connection metrics which we get from Tibco server.
 */
public class TibcoConnectionModel implements TibcoModel
{
  /**
   * Every metric starts as NaN, so any value never set is printed as NaN instead of zero.
   */
  private double tibcoSession = Double.NaN;
  private double tibcoConsumer = Double.NaN;
  private double tibcoProducer = Double.NaN;
  private double connectionUptime = Double.NaN;

  private final String separator = " ";

 
  public double getTibcoSession()
  {
    return tibcoSession;
  }

  public void setTibcoSession(double tibcoSession)
  {
    this.tibcoSession = tibcoSession;
  }

  public double getTibcoConsumer()
  {
    return tibcoConsumer;
  }

  public void setTibcoConsumer(double tibcoConsumer)
  {
    this.tibcoConsumer = tibcoConsumer;
  }

  public double getTibcoProducer()
  {
    return tibcoProducer;
  }

  public void setTibcoProducer(double tibcoProducer)
  {
    this.tibcoProducer = tibcoProducer;
  }

  public double getConnectionUptime()
  {
    return connectionUptime;
  }

  public void setConnectionUptime(double connectionUptime)
  {
    this.connectionUptime = connectionUptime;
  }

  /**
   * @return it will return connection metrics in formated manner.
   */
  @Override
  public String printResult()
  {
    // Fixed order is session, consumer, producer, then uptime. For example, 2.0, 1.0, 0.0 and 2.5
    // produce "2.0 1.0 0.0 2.5" ending in a newline.
    return tibcoSession + separator + tibcoConsumer + separator + tibcoProducer
        + separator + connectionUptime + "\n";
  }

  @Override
  public String toString()
  {
    return "TibcoConnectionModel [tibcoSession=" + tibcoSession + ", tibcoConsumer=" + tibcoConsumer + ", tibcoProducer="
        + tibcoProducer + ", connectionUptime=" + connectionUptime + ", separator=" + separator + "]";
  }
}
