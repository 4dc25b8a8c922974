/*
 * Aggregates timer samples into max, min, sum and count for one interval, all NaN until the first
 * sample. aggregateData(val) folds in one raw sample, while the typed overload merges pre-computed
 * sub-metrics. getData prints max, min, average and count separated by spaces, and resetData
 * returns every field to NaN. For samples 3 and 5, getData gives "5.0 3.0 4.0 2.0".
 */
package com.dorrerio.cavmon.cavstatsd.statsd_aggregator;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

public class StatsdTimersDataModel extends StatsdDataModel
{
  private double max = Double.NaN;
  private double min = Double.NaN;
  // Holds the running sum; the average is sum / count
  private double avg = Double.NaN;
  private double count = Double.NaN;
  private String separator = " ";
  private int nanCounter = 0;
  
  @Override
  public void aggregateData(double val)
  {
    if (getMax() != getMax()) {
      setMax(val);
    }else if (getMax() <= val) {
      setMax(val);
    }
    if (getMin() != getMin()){
      setMin(val);
    }else if (getMin() >= val) {
      setMin(val);
    }
    if (getAvg() != getAvg()){
      setMean(val);
    }else {
    setMean(getMean() + val);
 }
    if (getCount() != getCount())
    {
      setCount(1);
   }else
    {
      setCount(count + 1); 
    }

  }
  @Override
  public void resetData()
  {
    // Only a reset that finds all four fields NaN counts as an empty interval.
    if (getMax() != getMax() && getMin() != getMin() && getMean() != getMean() && getCount() != getCount()) {
      nanCounter++;
    }else {
      nanCounter = 0;
    }
    setMin(Double.NaN);
    setMax(Double.NaN);
    setMean(Double.NaN);
    setCount(Double.NaN);
 }

  @Override
  public String getData()
  {
    return getMax() + separator + getMin() + separator + getAvg() + separator + getCount();
  }

  public double getAvg()
  {
   // Sum divided by count; NaN when no sample has arrived, since NaN/NaN is NaN.
   return (getMean()/getCount());
  }
  
  @Override
  public void aggregateData(Datatype dataType, double val)
  {
    if(dataType == Datatype.MAX){
      
      if (getMax() != getMax()) {
        setMax(val);
      }else if (getMax() <= val) {
        setMax(val);
      }

    }
    if(dataType == Datatype.MIN){

      if (getMin() != getMin()){
        setMin(val);
      }else if (getMin() >= val) {
        setMin(val);
      }

    }
    // A pre-counted COUNT adds its value to the running count rather than 1.
    if(dataType == Datatype.COUNT){

      if (getCount() != getCount())
      {
        setCount(val);
     }else
      {
        setCount(count + val); 
      }     
    }
    // AVG rebuilds the sum as average times current count and replaces it, so it must follow the
    // COUNT update. COUNT 4 then AVG 2.5 gives sum 10 and getAvg 2.5, while the reverse order
    // gives 2.5/4.
    if(dataType == Datatype.AVG){
      double mean = 0;
      
      if (getCount() != getCount()) {
        mean = val;
      } else { 
        mean = val * getCount();
      }
      setMean(mean);
    }
  }

  public double getMax()
  {
    return max;
  }

  public void setMax(double max)
  {
    this.max = max;
  }

  public double getMin()
  {
    return min;
  }

  public void setMin(double min)
  {
    this.min = min;
  }

  public double getMean()
  {
    return avg;
  }

  public void setMean(double avg)
  {
    this.avg = avg;
  }

  public double getCount()
  {
    return count;
  }

  public void setCount(double count)
  {
    this.count = count;
  }

  @Override
  public int isValueNan()
  {
    return nanCounter;
  }

}
