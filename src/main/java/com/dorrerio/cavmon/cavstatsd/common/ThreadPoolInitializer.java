package com.dorrerio.cavmon.cavstatsd.common;

import com.dorrerio.cavmon.cavstatsd.external_statsd.CavStatsdProducerExt;
import com.dorrerio.cavmon.cavstatsd.inbuilt_statsd.CavStatsdProducerInt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import monitor.common.CmonLog;

/**
 * Fixed set of producer threads that all take work from one shared unbounded queue. A mode of 0
 * starts CavStatsdProducerExt threads; any other value starts CavStatsdProducerInt threads.
 */
public class ThreadPoolInitializer {
  
  CavStatsdProducer statsdProducer = null;
  CmonLog cmonLog = null;
  private String className = "ThreadPoolInitializer";
  
  /**
   * Queue of tasks waiting to be taken by one of the pool threads.
   */
  private BlockingQueue<TaskHandlerIntf> taskQueue;
  private LinkedList<CavStatsdProducer> statsdParserThreadList = null;
  
  private int maxThread = 10;
  private int defaultThreadNum;
  byte mode;
  
  private volatile boolean poolShutDownInitiated = false;
  /**
   * 
   * @param defaultThreadNum
   * @param mode (zero for external , non zero for inbuid)
   */
  
  public ThreadPoolInitializer(int defaultThreadNum, byte mode, CmonLog cmonLog){
    statsdParserThreadList = new LinkedList<CavStatsdProducer>();
    this.cmonLog = cmonLog;
    this.mode = mode;
    taskQueue = new LinkedBlockingQueue<TaskHandlerIntf>();
    cmonLog.debugLogAlways(className, "Constructor - ThreadPoolInitializer", "", "", "Initializing the threadpool with " + defaultThreadNum + " Threads.");
    this.defaultThreadNum = defaultThreadNum;
    launchThreadPool(defaultThreadNum, mode);
  }
  
  public int getMaxThread() {
    return maxThread;
  }

  public void setMaxThread(int maxThread) {
    this.maxThread = maxThread;
  }
  
  /**
   * This will initialize the thread pool first time
   * @param defaultthreadNum
   * @param mode
   */
  private void launchThreadPool(int defaultthreadNum, byte mode){
    // Every thread gets this same taskQueue and a reference back to the pool, which it polls for
    // the shutdown flag. The index only makes thread names distinct.
    for (int i=0; i < defaultthreadNum; i++) {

      if (mode == 0) {
        statsdProducer = new CavStatsdProducerExt(taskQueue, this, cmonLog);
        statsdProducer.setName("External_Statsd_pool_Thread-" + i);
        statsdProducer.start();
      } else {
        statsdProducer = new CavStatsdProducerInt(taskQueue, this, cmonLog);
        statsdProducer.setName("Inbuild_Statsd_pool_Thread-" + i);
        statsdProducer.start();
      }

      statsdParserThreadList.add(statsdProducer);
    }
  }
  
  

   /**
    * Adds a task to the queue to be processed by a pool thread.
    * 
    * @param task the task to be queued
    * @throws Exception if the pool shutdown has already been initiated
    */
  public synchronized void execute(TaskHandlerIntf task) throws Exception {
    // This method and shutdown are both synchronized, so no task can be queued between shutdown
    // clearing the queue and setting the flag.
    if(poolShutDownInitiated){
      throw new Exception("ThreadPool has been shutDown, no further tasks can be added");
    }
    taskQueue.put(task);
  }
  
  public boolean isPoolShutDownInitiated() {
    return poolShutDownInitiated;
  }
  
  private void updatePool(){
    
    updatePool(false);
  }
  

  private void updatePool(boolean forced){
    
    if(cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "updatePool", "", "", "Method called");
    }

    CavStatsdProducer statsdProducer;
    Iterator<CavStatsdProducer> itr = statsdParserThreadList.iterator();
    // A non-forced call trims only while more than defaultThreadNum threads are listed; a forced
    // call trims regardless of count. Only threads reporting isThreadfree are removed, so a busy
    // thread is never interrupted here. A non-forced call stops after one removal.
    while(itr.hasNext() && (forced || statsdParserThreadList.size() > defaultThreadNum)){
      statsdProducer = itr.next();
      if(!statsdProducer.isThreadfree())
        continue;
      cmonLog.debugLogAlways(className, "updatePool", "", "", "going to interupt... " + statsdProducer.getName());
      statsdProducer.interrupt();
      itr.remove();
      if(!forced)
        break;
    }
  }
  
  /**
   * This method will shutDown the thread pool.
   */
  
  public synchronized void shutdown(){
    
    cmonLog.debugLogAlways(className, "shutdown", "", "", "Thread pool shutdown intitiated.");
    // Dropping queued tasks means each thread finds an empty queue after its current task and
    // stops.
    taskQueue.clear();
    poolShutDownInitiated = true;
    updatePool(true);
    statsdParserThreadList.clear();
  }
}
