/*
 * Holds fifteen host memory figures as doubles, filled by VMESXiHostMemoryDataReader, and renders
 * them as one space-separated line through printResult or as a labelled string through toString.
 * Each figure starts at 0.00 and changes only through its setter, so counters absent from a sample
 * appear as zeros in the output.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class VMESXiHostMemoryModel implements Model {

  /**
   * Each field below is filled from one counter in the memory reader; for this one it is
   * "mem.consumed.average", and most others follow their counter name.
   */
  private double memoryConsumed = 0.00;
  private double activeWriteMemory = 0.00;
  private double memoryGranted = 0.00;
  private double memoryUnreserved = 0.00;
  private double memoryHeap = 0.00;
  /**
   * Filled from "mem.lowfreethreshold.average"; stays 0.00 when the host reports no such counter.
   */
  private double lowFreeThreshold = 0.00;
  private double memoryUsage = 0.00;
  /**
   * Filled from "mem.active.average", separate from activeWriteMemory, which takes
   * "mem.activewrite.average".
   */
  private double memoryActive = 0.00;
  private double memoryHeapFree = 0.00;
  /**
   * Filled from "mem.sysUsage.average", whose name does not match this field's.
   */
  private double memoryUsedByVmKernel = 0.00;
  /**
   * Filled from "mem.sharedcommon.average".
   */
  private double memorySharedCommon = 0.00;
  
  /**
   * Filled from "mem.vmmemctl.average"; the two swap fields come from "mem.swapin.average" and
   * "mem.swapout.average".
   */
  private double memoryvmctl = 0.00;
  private double memoryswapin = 0.00;
  private double memoryswapout = 0.00;
  /**
   * Filled from "mem.totalCapacity.average" and printed last.
   */
  private double memoryTotalCapacity = 0.00;
  /**
   * Single space between values in printResult; there is none after the last value.
   */
  private String separator = " ";
  
  public String printResult() {
    // Prints the fifteen values in field declaration order, each through Utils.fmtDouble and
    // separated by single spaces; putting a new value anywhere but the end shifts every later
    // position in the line.
    return Utils.fmtDouble(memoryConsumed) +  separator + Utils.fmtDouble(activeWriteMemory) + separator+ Utils.fmtDouble(memoryGranted)+ separator 
                + Utils.fmtDouble(memoryUnreserved) + separator + Utils.fmtDouble(memoryHeap) + separator + Utils.fmtDouble(lowFreeThreshold)+ separator + Utils.fmtDouble(memoryUsage)+ separator 
                + Utils.fmtDouble(memoryActive) + separator + Utils.fmtDouble(memoryHeapFree) + separator + Utils.fmtDouble(memoryUsedByVmKernel)+ separator + Utils.fmtDouble(memorySharedCommon)  + separator + Utils.fmtDouble(memoryvmctl)+ separator +
                Utils.fmtDouble(memoryswapin)+ separator + Utils.fmtDouble(memoryswapout) + separator + Utils.fmtDouble(memoryTotalCapacity) ;
  }
  
  public String toString() {
    // Labels the unformatted doubles in the same order as printResult, so it can be compared with
    // a printed line value by value.
    return "memoryConsumed = " + memoryConsumed + " ,activeWriteMemory = " + activeWriteMemory + " ,memoryGranted = " + memoryGranted + " ,memoryUnreserved = " 
                + memoryUnreserved + " ,memoryHeap = " + memoryHeap + " ,lowFreeThreshold = " + lowFreeThreshold + " ,memoryUsage = " + memoryUsage + " ,memoryActive = " 
                + memoryActive + " ,memoryHeapFree = " + memoryHeapFree + " ,memoryUsedByVmKernel = " + memoryUsedByVmKernel + " ,memorySharedCommon = " + memorySharedCommon +" ,memoryvmctl = " + memoryvmctl+" ,memoryswapin = " + memoryswapin+ 
                " ,memoryswapout =  " + memoryswapout+" ,memoryTotalCapacity = " + memoryTotalCapacity ;
  }

  /**
   * The accessors below only read or replace single fields; none recompute or validate related
   * figures such as usage against total capacity.
   */
  public double getMemoryTotalCapacity()
  {
    return memoryTotalCapacity;
  }

  public void setMemoryTotalCapacity(double memoryTotalCapacity)
  {
    this.memoryTotalCapacity = memoryTotalCapacity;
  }

  public double getMemoryvmctl()
  {
    return memoryvmctl;
  }

  public void setMemoryvmctl(double memoryvmctl)
  {
    this.memoryvmctl = memoryvmctl;
  }

  public double getMemoryswapin()
  {
    return memoryswapin;
  }

  /**
   * The swap setters store the value as given, with no check for negative or non-finite numbers.
   */
  public void setMemoryswapin(double memoryswapin)
  {
    this.memoryswapin = memoryswapin;
  }

  public double getMemoryswapout()
  {
    return memoryswapout;
  }

  public void setMemoryswapout(double memoryswapout)
  {
    this.memoryswapout = memoryswapout;
  }

  public double getMemoryConsumed() 
  {
    return memoryConsumed;
  }
  
  public void setMemoryConsumed(double memoryConsumed) 
  {
    this.memoryConsumed = memoryConsumed;
  }
  
  public double getActiveWriteMemory() 
  {
    return activeWriteMemory;
  }
  
  public void setActiveWriteMemory(double activeWriteMemory) 
  {
    this.activeWriteMemory = activeWriteMemory;
  }
  
  public double getMemoryGranted() 
  {
    return memoryGranted;
  }
  
  public void setMemoryGranted(double memoryGranted) 
  {
    this.memoryGranted = memoryGranted;
  }
  
  public double getMemoryUnreserved() 
  {
    return memoryUnreserved;
  }

  public void setMemoryUnreserved(double memoryUnreserved) 
  {
    this.memoryUnreserved = memoryUnreserved;
  }

  public double getMemoryHeap() 
  {
    return memoryHeap;
  }

  public void setMemoryHeap(double memoryHeap) 
  {
    this.memoryHeap = memoryHeap;
  }

  public double getLowFreeThreshold() 
  {
    return lowFreeThreshold;
  }

  public void setLowFreeThreshold(double lowFreeThreshold) 
  {
    this.lowFreeThreshold = lowFreeThreshold;
  }

  public double getMemoryUsage() 
  {
    return memoryUsage;
  }

  public void setMemoryUsage(double memoryUsage) 
  {
    this.memoryUsage = memoryUsage;
  }
  
  public double getMemoryActive() 
  {
    return memoryActive;
  }
  
  public void setMemoryActive(double memoryActive) 
  {
    this.memoryActive = memoryActive;
  }
  
  public double getMemoryHeapFree() 
  {
    return memoryHeapFree;
  }
  
  public void setMemoryHeapFree(double memoryHeapFree) 
  {
    this.memoryHeapFree = memoryHeapFree;
  }
  
  public double getMemoryUsedByVmKernel() 
  {
    return memoryUsedByVmKernel;
  }
  
  public void setMemoryUsedByVmKernel(double memoryUsedByVmKernel) {
    this.memoryUsedByVmKernel = memoryUsedByVmKernel;
  }

  public double getMemorySharedCommon() 
  {
    return memorySharedCommon;
  }

  public void setMemorySharedCommon(double memorySharedCommon)
  {
    this.memorySharedCommon = memorySharedCommon;
  }
  
}
