/*
 * Orders Integers ascending. Comparing with > and < instead of subtracting keeps results correct
 * for widely separated values such as Integer.MIN_VALUE and 1.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.Comparator;

class NumberComparator implements Comparator<Integer>
{
  @Override 
  public int compare(Integer init_NativePort,Integer input_NativePort)
  {
    if(init_NativePort > input_NativePort)
      return 1; 
    if(init_NativePort < input_NativePort)
      return -1; 
    
    return 0;
  }
}
