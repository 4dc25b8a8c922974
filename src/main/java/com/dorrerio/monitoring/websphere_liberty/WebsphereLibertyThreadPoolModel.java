package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * The active threads and the size of one thread pool. Both start at zero.
 */
public class WebsphereLibertyThreadPoolModel implements Model
{
  private int activeThreads = 0;
  private int poolSize = 0;

  private String separator = " ";

  /**
   * Active threads, then pool size, separated by a space.
   */
  public String printResult()
  {
    return Utils.fmtDouble(activeThreads) + separator + Utils.fmtDouble(poolSize);
  }

  public void setActiveThreads(int activeThreads)
  {
    this.activeThreads = activeThreads;
  }

  public void setPoolSize(int poolSize)
  {
    this.poolSize = poolSize;
  }
}
