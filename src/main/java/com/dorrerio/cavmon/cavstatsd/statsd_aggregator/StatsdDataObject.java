/*
 * Holds one metric's type and builds the model that aggregates it; TIMERS, GAUGE, COUNT and TIMING
 * each map to their own model class.
 */
package com.dorrerio.cavmon.cavstatsd.statsd_aggregator;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

public class StatsdDataObject {
  
  Datatype dataType;
  private StatsdDataModel dataTypeInstance = null;
  int numberOfSample = 0;
  String timerSubMetricType = null;
  
  /**
   * Any other Datatype, such as NOTFOUND, leaves the model null, so callers of getDataTypeInstance
   * must handle null.
   */
  public StatsdDataObject(Datatype dataType) {
    this.dataType = dataType;
    if(dataType == Datatype.TIMERS){
      dataTypeInstance = new StatsdTimersDataModel();
    }
    if(dataType == Datatype.GAUGE){
      dataTypeInstance = new StatsdGaugeDataModel();
    }
    if(dataType == Datatype.COUNT){
      dataTypeInstance = new StatsdCountDataModel();
    }
    if(dataType == Datatype.TIMING){
      dataTypeInstance = new StatsdTimingDataModel();
    }
  }

  public StatsdDataModel getDataTypeInstance() {
    return dataTypeInstance;
  }

  public Datatype getDataType() {
    return dataType;
  }
  
}
