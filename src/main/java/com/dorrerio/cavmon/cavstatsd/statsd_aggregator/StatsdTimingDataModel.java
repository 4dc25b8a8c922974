/*
 * Keeps the latest value of a timing metric, overwritten through setGaugeData on each
 * aggregateData. resetData sets it to NaN and counts consecutive resets that found no value, which
 * isValueNan returns.
 */
package com.dorrerio.cavmon.cavstatsd.statsd_aggregator;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

public class StatsdTimingDataModel extends StatsdDataModel
{
  private double data;
  private int nanCounter = 0;

  public double getTimingData()
  {
    return data;
  }

  public void setGaugeData(double data)
  {
    this.data = data;
  }

  @Override
  public void aggregateData(double val)
  {
    setGaugeData(val);
  }
  
  @Override
  public void aggregateData(Datatype dataType, double val)
  {
    
  }

  @Override
  public void resetData()
  {
    if(getTimingData() != getTimingData()){
      nanCounter++;
    }else {
      nanCounter = 0;
    }
    setGaugeData(Double.NaN);

  }

  @Override
  public String getData()
  {
    return getTimingData()+" ";
  }

  @Override
  public int isValueNan()
  {
    return nanCounter;
  }

}
