package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Arrays;

/**
 * One sample of the metrics a HadoopAttributeDataReader reads: the values it prints, in the order
 * of its metric list, and the raw counters the next sample's rates are computed from.
 */
public class HadoopAttributeModel implements Model
{
  private double[] values;
  private double[] rawValues;
  private String separator = " ";

  public HadoopAttributeModel(int size)
  {
    values = new double[size];
    rawValues = new double[size];
  }

  public void setValue(int index, double value, double rawValue)
  {
    values[index] = value;
    rawValues[index] = rawValue;
  }

  public double getRawValue(int index)
  {
    return rawValues[index];
  }

  @Override
  public String printResult()
  {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < values.length; i++)
    {
      if (i > 0)
        result.append(separator);
      result.append(Double.isNaN(values[i]) ? "NaN" : Utils.fmtDouble(values[i]));
    }
    return result.toString();
  }

  @Override
  public String toString()
  {
    return "HadoopAttributeModel " + Arrays.toString(values);
  }
}
