package com.dorrerio.monitoring.db.mysql;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

/**
 * Reads the values of one MySQL sample (the "show global status/variables" and "show slave status"
 * maps, keyed by upper-cased name) and of the previous sample, and turns them into the texts the
 * models print: values, differences since the previous sample, percents and rates.
 */
public class MySqlUtils
{
  private HashMap<String, String> prevStatsMap;
  private HashMap<String, String> currentStatsMap;

  public MySqlUtils(HashMap<String, String> prevStatsMap, HashMap<String, String> currentStatsMap)
  {
    this.prevStatsMap = prevStatsMap;
    this.currentStatsMap = currentStatsMap;
  }

  /* For values that are not compared with a previous sample. */
  public MySqlUtils(HashMap<String, String> dataMap)
  {
    this(new HashMap<String, String>(), dataMap);
  }

  /* The current value of a key, 0 when it is missing or not a number. */
  public double getValue(String key)
  {
    return Utils.getDoubleValueFromObject(currentStatsMap.get(key.toUpperCase()));
  }

  /* The growth of a counter since the previous sample, 0 when there is no previous sample. */
  public double getDiffValue(String key)
  {
    if (prevStatsMap.get(key.toUpperCase()) == null)
      return 0;
    return getValue(key) - Utils.getDoubleValueFromObject(prevStatsMap.get(key.toUpperCase()));
  }

  public String getString(String key)
  {
    return getString(getValue(key));
  }

  public String getString(double value)
  {
    return Utils.fmtDouble(value);
  }

  /* numerator as a percent of denominator, 0 when the denominator is not positive */
  public String getPercent(double numerator, double denominator)
  {
    if (denominator <= 0)
      return "0";
    return Utils.fmtDouble(numerator / denominator * 100);
  }

  public String getPercent(String numeratorKey, String denominatorKey)
  {
    return getPercent(getValue(numeratorKey), getValue(denominatorKey));
  }

  /* (value - subtract) per second of the interval in ms, 0 for an interval that is not positive */
  public String getRateValue(double value, double subtract, long interval)
  {
    if (interval <= 0)
      return "0";
    return Utils.fmtDouble((value - subtract) / (interval / 1000.0));
  }

  /* The current value of one key less that of another, e.g. connected less running threads. */
  public double getDifferValue(String key, String subtractKey)
  {
    return getValue(key) - getValue(subtractKey);
  }
}
