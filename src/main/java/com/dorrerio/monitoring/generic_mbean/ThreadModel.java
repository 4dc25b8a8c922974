/*
 * Holds one sample of thread statistics in plain fields filled through setters, all starting at
 * zero so unset values print as 0. toString gives labelled text of all six values, while
 * printResult writes only the four counts joined by the separator and ended with a newline.
 */
package com.dorrerio.monitoring.generic_mbean;

import com.dorrerio.monitoring.common.Model;

public class ThreadModel implements Model
{
  private long totalThreadCount = 0 , currThreadCPUTime = 0 , curThreadUserTime = 0;
  private int peakCount = 0, threadCount = 0, daemonThreadCount = 0;
  /**
   * Fixed to a single space with no setter, so printResult columns are always space separated.
   */
  private String separator = " ";
  public ThreadModel()
  {

  }

  public long getTotalThreadCount()
  {
    return totalThreadCount;
  }

  /**
   * Takes a boxed Long that is unboxed on assignment, so passing null throws NullPointerException.
   */
  public void setTotalThreadCount(Long totalThreadCount)
  {
    this.totalThreadCount = totalThreadCount;
  }

  public int getPeakCount()
  {
    return peakCount;
  }

  public void setPeakCount(int peakCount)
  {
    this.peakCount = peakCount;
  }

  public int getThreadCount()
  {
    return threadCount;
  }

  public void setThreadCount(int threadCount)
  {
    this.threadCount = threadCount;
  }

  public int getDaemonThreadCount()
  {
    return daemonThreadCount;
  }

  public void setDaemonThreadCount(int daemonThreadCount)
  {
    this.daemonThreadCount = daemonThreadCount;
  }

  public long getCurrThreadCPUTime()
  {
    return currThreadCPUTime;
  }

  public void setCurrThreadCPUTime(long currThreadCPUTime)
  {
    this.currThreadCPUTime = currThreadCPUTime;
  }

  public long getCurThreadUserTime()
  {
    return curThreadUserTime;
  }

  public void setCurThreadUserTime(long curThreadUserTime)
  {
    this.curThreadUserTime = curThreadUserTime;
  }
  @Override
  public String toString()
  {
    return "Total Thread Count = " + totalThreadCount + ", Peak Sample = " + peakCount + ", Thread Count = " + threadCount + ", Deamon Thread Count = " + daemonThreadCount + ", Thread CPU Time = " + currThreadCPUTime + ", Thread User Time = " + curThreadUserTime;
  }

  //Separator-joined counts, one line per sample
  @Override
  public String printResult() 
  {
    // The two time fields are left out; for example counts 40, 25, 20 and 8 give "40 25 20 8\n".
    return totalThreadCount + separator + peakCount + separator + threadCount + separator + daemonThreadCount + "\n";
  }
}
