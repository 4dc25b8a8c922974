/*
 * Wraps one metric request as a Callable so it can run on an executor. call() waits up to 10
 * seconds for this instance's lock, passes metricURL to the monitor's sendRequestToServer and
 * returns its text. It returns null on timeout, on interruption or on any exception.
 */
package com.dorrerio.monitoring.spring_boot;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SpringBootExecutor implements Callable<String> {
  private String metricURL;
  private cm_spring_boot_monitor refrenceType;
  Lock dataLock = new ReentrantLock();

  public SpringBootExecutor(String metricURL, cm_spring_boot_monitor refrenceType) {
    this.metricURL = metricURL;
    this.refrenceType = refrenceType;
  }

  @Override
  public String call() throws Exception {
    // only release the lock if it was actually acquired
    boolean locked = false;
    try {
      locked = dataLock.tryLock(10, TimeUnit.SECONDS);
      if (locked) {
        return refrenceType.sendRequestToServer(metricURL);
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag that tryLock cleared when it threw.
      Thread.currentThread().interrupt();
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      if (locked) {
        dataLock.unlock();
      }
    }
    return null;
  }
}
