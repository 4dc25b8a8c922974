package com.dorrerio.monitoring.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives the threads of a pool the name of their owner followed by a running number, such as
 * "cm_consul_mon-1", so that thread dumps and logs show which monitor a thread works for.
 */
public class NamedThreadFactory implements ThreadFactory
{
  private final String namePrefix;
  private final AtomicInteger threadNumber = new AtomicInteger(1);

  public NamedThreadFactory(String namePrefix)
  {
    this.namePrefix = namePrefix;
  }

  @Override
  public Thread newThread(Runnable r)
  {
    return new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement());
  }
}
