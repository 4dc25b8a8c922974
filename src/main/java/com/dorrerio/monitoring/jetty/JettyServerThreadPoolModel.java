/*
 * Holds one thread pool snapshot as six doubles set by the reader. printResult writes them in the
 * fixed order busy, idle, thread count, queue size, max, min, each formatted by Utils.fmtDouble,
 * each followed by a space, and ends with a newline. toString prints the raw doubles with labels
 * for debug logging.
 */
package com.dorrerio.monitoring.jetty;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JettyServerThreadPoolModel implements Model
{
  private double busyThread;
  private double idelThread;
  private double maxThread;
  private double minThread;
  private double queueSize;
  private double threadCount;
    
  
  public double getBusyThread()
  {
    return busyThread;
  }
  
  public void setBusyThread(double busyThread)
  {
    this.busyThread = busyThread;
  }
  
  public double getIdelThread()
  {
    return idelThread;
  }
  
  public void setIdelThread(double idelThread)
  {
    this.idelThread = idelThread;
  }
  
  public double getMaxThread()
  {
    return maxThread;
  }
  
  public void setMaxThread(double maxThread)
  {
    this.maxThread = maxThread;
  }
  
  public double getMinThread()
  {
    return minThread;
  }
  
  public void setMinThread(double minThread)
  {
    this.minThread = minThread;
  }
  
  public double getQueueSize()
  {
    return queueSize;
  }
  
  public void setQueueSize(double queueSize)
  {
    this.queueSize = queueSize;
  }
  
  public double getThreadCount()
  {
    return threadCount;
  }
  
  public void setThreadCount(double threadCount)
  {
    this.threadCount = threadCount;
  }
  
  @Override
  public String printResult()
  {
    // This order differs from both the field order and the setter call order in the reader. A line
    // therefore reads "<busy> <idle> <threads> <queue> <max> <min> \n", and anything parsing it
    // relies on these positions.
    StringBuffer res = new StringBuffer();
    res.append(Utils.fmtDouble(busyThread)).append(" ").append(Utils.fmtDouble(idelThread)).append(" ")
    .append(Utils.fmtDouble(threadCount)).append(" ").append(Utils.fmtDouble(queueSize)).append(" ").append(Utils.fmtDouble(maxThread)).append(" ")
    .append(Utils.fmtDouble(minThread)).append(" ").append("\n");
    return res.toString();
  } 
  
  @Override
  public String toString()
  {
    // Uses plain double concatenation, not fmtDouble, so values appear in Java's default form,
    // such as 4.0.
    return "JettyServerThreadPoolModel [busyThread=" + busyThread + ", idelThread=" + idelThread + ", maxThread=" + maxThread
        + ", minThread=" + minThread + ", queueSize=" + queueSize + ", threadCount=" + threadCount + "]";
  }
}
