/*
 * Running sum for a counter within one interval. NaN marks that nothing was received, the first
 * value replaces it, and later values add on. resetData clears the sum and counts how many
 * intervals in a row had no value.
 */
package com.dorrerio.cavmon.cavstatsd.statsd_aggregator;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

public class StatsdCountDataModel extends StatsdDataModel
{
  private double count =Double.NaN;
  private int nanCounter = 0;

  public double getCount()
  {
    return count;
  }

  public void setCount(double count)
  {
    this.count = count;
  }
  @Override
  public void aggregateData(double val)
  {
    // NaN check: first value since last reset
    if(getCount() != getCount()){
      setCount(val);
    }else {
    setCount(count + val);
    }
  }
  @Override
  public void aggregateData(Datatype dataType, double val)
  {
    
  }
  @Override
  public void resetData()
  {
    if(getCount() != getCount()){
      nanCounter++;
    }else {
      nanCounter = 0;
    }
    setCount(Double.NaN);
  }

  @Override
  public String getData()
  {
    // Text form is the number plus one trailing space, e.g. "7.0 ", or "NaN " when empty.
    return getCount()+" ";
  }

  @Override
  public int isValueNan()
  {
    return nanCounter;
  }

}
