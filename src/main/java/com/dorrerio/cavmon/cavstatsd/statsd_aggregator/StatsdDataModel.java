/*
 * Routes both updateData overloads to the matching aggregateData, which each concrete model
 * supplies.
 */
package com.dorrerio.cavmon.cavstatsd.statsd_aggregator;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

 public abstract class StatsdDataModel implements StatsdDataModelIntf {

   public void updateData(double val){
      aggregateData(val);
    }

  public void updateData(Datatype dataType, double val)
  {
    aggregateData(dataType, val);
  }

}
