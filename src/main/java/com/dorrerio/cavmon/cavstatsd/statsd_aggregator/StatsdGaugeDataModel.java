/*
 * Holds the latest gauge value: each aggregateData overwrites it, so only the last value of an
 * interval survives until resetData.
 */
package com.dorrerio.cavmon.cavstatsd.statsd_aggregator;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

public class StatsdGaugeDataModel extends StatsdDataModel
{
  private double data;
  // Counts resets that found no data (NaN value)
  private int nanCounter = 0;  

  public double getGaugeData()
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
    // A NaN here means no value arrived since the last reset; such resets raise nanCounter, and
    // any value sets it back to 0.
    if(getGaugeData() != getGaugeData()){
      nanCounter++;
    }else {
      nanCounter = 0;
    }
    setGaugeData(Double.NaN);
    
  }

  @Override
  public String getData()
  {
    return getGaugeData()+" ";
  }

  @Override
  public int isValueNan()
  {
    return nanCounter;
  }

}
