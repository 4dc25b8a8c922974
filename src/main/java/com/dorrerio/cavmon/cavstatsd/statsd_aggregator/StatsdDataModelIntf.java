package com.dorrerio.cavmon.cavstatsd.statsd_aggregator;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

/**
 * isValueNan returns the number of resets in a row that found no value, not a flag.
 */
public interface StatsdDataModelIntf {

  /**
   * For aggregating a received value
   * @param val
   */
  public void aggregateData(double val);
  /**
   * For aggregating a value of the given sub type
   * @param dataType
   * @param val
   */
  public void aggregateData(Datatype dataType, double val);
  
  /**
   * For resetting the aggregated data
   */
  public void resetData();
  
  /**
   * For getting the aggregated data
   * @return the aggregated data as text
   */
  public String getData();
  
  /**
   * For checking if computed metric value is passed to TSDB or not
   * @return the NaN counter
   */
  public int isValueNan();
  
  
}
