/*
 * Wraps a PrometheusComputable and keeps each computed value in a HashMap by key, so the wrapped
 * computation runs once per key and later calls return the stored value.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.HashMap;

public class PrometheusMemorizer<A, V> implements PrometheusComputable <A, V>
{
  private final HashMap <A, V> metricConfigMap = new HashMap <A, V>();
  private final PrometheusComputable<A, V> computable;

  public PrometheusMemorizer(PrometheusComputable<A, V> computable) 
  {this.computable = computable;}
  
  @Override
  public  V processValue(A exporterType) 
  {
	try{
    V value;
    // A null result is stored but still reads as absent here, so a key that computes to null is
    // computed again on every call.
    if(metricConfigMap.get(exporterType) != null)
    	value = metricConfigMap.get(exporterType);
    else{
    	value = computable.processValue(exporterType);
	    metricConfigMap.put(exporterType, value);
    }
	    
	    return value;
    }catch(Exception ex){
    	// Any failure, checked or not, comes back as a RuntimeException naming the key, and
    	// nothing is stored for that key.
    	throw new RuntimeException("Failed to compute value for " + exporterType, ex);}
  }
}
