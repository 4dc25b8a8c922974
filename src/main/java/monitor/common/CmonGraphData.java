package monitor.common;

import java.io.Serializable;

/**
 * One graph of a monitor: the values set during a sample interval are gathered and
 * getCurrData gives the figure of the interval for its data type:
 * "sample" and "rate" the average, "cumulative" the last value, "dataRate" the last value per second of
 * the interval (set in seconds), "times" "avg min max count" and "timesStd" the same with the sum of squares.
 * A formula "M" multiplies each figure by calculateBy, "D" divides it by calculateBy.
 * init() starts a new interval.
 */
public class CmonGraphData implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static final String className = "CmonGraphData";

  private double min = Double.MAX_VALUE;
  private double max = -Double.MAX_VALUE;
  private double sum = 0;
  private double sumSquare = 0;
  private double count = 0;
  private double last = 0;
  private double unit = 1;
  private double interval = 10; // in seconds
  private String dataType = "times";

  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  public void setInterval(double interval)
  {
    this.interval = interval;
  }

  public void initAndSetData(String dataType, String formula, String calculateBy)
  {
    this.dataType = dataType;
    unit = 1;
    if ("M".equals(formula))
      unit = Double.parseDouble(calculateBy);
    else if ("D".equals(formula))
      unit = unit / Double.parseDouble(calculateBy);
  }

  public void init()
  {
    min = Double.MAX_VALUE;
    max = -Double.MAX_VALUE;
    sum = 0;
    sumSquare = 0;
    count = 0;
    last = 0;
  }

  /** Adds one value (a number as text) to the interval. */
  public void setCurrData(CmonLog cmonLog, CmonUtils cmonUtils, String currData)
  {
    double value = Double.parseDouble(currData.trim());
    if (cmonLog != null && cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "setCurrData", "", "", "dataType = " + dataType + ", value = " + value);
    last = value;
    sum += value;
    sumSquare += value * value;
    if (value < min)
      min = value;
    if (value > max)
      max = value;
    count++;
  }

  public String getCurrData()
  {
    double avg = (count == 0) ? 0 : (sum / count) * unit;
    double minValue = (count == 0) ? 0 : min * unit;
    double maxValue = (count == 0) ? 0 : max * unit;
    switch (dataType)
    {
      case "sample":
      case "rate":
        return avg + "";
      case "cumulative":
        return (last * unit) + "";
      case "dataRate":
        return ((interval > 0) ? (last * unit / interval) : 0) + "";
      case "times":
        return avg + " " + minValue + " " + maxValue + " " + count;
      case "timesStd":
        return avg + " " + minValue + " " + maxValue + " " + count + " " + (sumSquare * unit * unit);
      default:
        return "0";
    }
  }
}
