/*
 * Polls monitored endpoints in the background and hands the latest response to callers on demand.
 * Callers register a config, which adds or reference-counts an entry in urlMap keyed by interval
 * and base URL. A single producer thread wakes every progressInterval and submits one ProduceData
 * task per key to a thread pool. Each task fetches through the config's reference type once that
 * key's polling interval has passed, then stores the response, times and any error in the shared
 * entry. consumeData reads that entry and decides whether the data is usable, stale or an error;
 * createProducerInstance must run first, and when urlMap stays empty the producer shuts down and
 * clears the instance.
 */
package com.dorrerio.monitoring.spring_boot;

import com.dorrerio.monitoring.common.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import monitor.common.CmonLog;

public class ProducerConsumer
{
  /**
   * Null until createProducerInstance runs and set back to null by stoppingExecutorThread, so the
   * next create call builds a new instance with a fresh pool.
   */
  private static ProducerConsumer producerConsumer = null;
  private String className = "ProducerConsumer";
  /**
   * Producer tick in ms (10000); the wait on an empty map is 2 * 6 times this, 120000 ms.
   */
  private long progressInterval = 10 * 1000L;
  private CmonLog cmonLog;
  private Thread producerThread = null;
  /**
   * One entry per key "interval_baseURL", e.g. interval 60000 and base URL U give "60000_U", so
   * monitors sharing both values share one entry and one fetch. Written by ProduceData tasks on
   * pool threads and read by consumeData callers.
   */
  private ConcurrentHashMap<String, ProducerConsumerData> urlMap = new ConcurrentHashMap<String, ProducerConsumerData>();
  /**
   * One worker per available processor runs the ProduceData tasks; stoppingExecutorThread shuts it
   * down for good.
   */
  private ExecutorService executorService =  Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

  /**
   * Private so instances come only from createProducerInstance.
   */
  private ProducerConsumer() {}

  /**
   * Returns null before createProducerInstance has run and after the producer has stopped.
   */
  public static ProducerConsumer getInstance()
  {
    return producerConsumer;
  }

  public static void createProducerInstance(CmonLog cmonLog)
  {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog("ProducerConsumer", "createProducerInstance", "", "", "method called.");

    // Single point of entry based on lock over this class
    synchronized (ProducerConsumer.class)
    {
      if (producerConsumer == null)
      {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog("ProducerConsumer", "createProducerInstance", "", "", "creating Producer Instance");
        
        producerConsumer = new ProducerConsumer();
        // cmonLog must be set before startProducerThread, since that method and the new thread
        // both log through it.
        producerConsumer.cmonLog = cmonLog;

        // The thread reaches this object through getInstance, which already returns it because the
        // static field is assigned above.
        producerConsumer.startProducerThread();
      }
    }
  }
  
  private void startProducerThread()
  {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "startProducerThread", "", "", "Method called.");

    producerThread = new Thread(new Runnable()
    {
      public void run()
      {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "startProducerThread", "", "", "ProducerConsumerThread has been started.");

        ProducerConsumer.getInstance().startExecutorThread();
      }
    });

    producerThread.start();
  }

  /**
   * This method is used to Consume Data. On the basis of diffTime it reuturn values.
   * 
   * @param springBootMonConfig
   *          SpringBootMonConfig object
   * @param currTime
   *          Current Time
   * @return response string, "gotError", "NaN" or null
   */
  public String consumeData(SpringBootMonConfig springBootMonConfig, long currTime)
  {
    String responseString = null;
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "consumeData", "", "", "Method called. for Springboot Monitor Stat type = " + springBootMonConfig.getStatsType() + ".  URL = " + springBootMonConfig.getBaseURL());

    // Expects registerMonitor to have added this key; the lookup builds the same interval_baseURL
    // form.
    ProducerConsumerData pcd = urlMap.get(springBootMonConfig.getInterval() + "_" +springBootMonConfig.getBaseURL());

    responseString = pcd.getResponseString();
    
    // Copies the entry's error onto the reference type on every call, so a later successful fetch,
    // which clears errMsg, clears it here too. An error wins over every other outcome.
    springBootMonConfig.getRefrenceType().setErrorMsg(pcd.getErrMsg());
    if(springBootMonConfig.getRefrenceType().getErrorMsg() != null)
      return "gotError";
    // registerMonitor sets timestamp to -1 and only a non-empty response replaces it, so null here
    // means no good data has arrived yet.
    if (pcd.getTimestamp() == -1)
    {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "consumeData", "", "", "timestamp is -1. sending response null.");
      return null;
    }

    // if diff is greater than interval, show nand in chart so return null
    //else send the previous data
    if (responseString == null || responseString.length() == 2)
      return "NaN";

    // Reached only with a non-null response whose length is not 2; null or two-character responses
    // returned "NaN" just above.
    long diffTime = currTime - pcd.getTimestamp();
    // Example: interval 60000, timestamp 100000 and currTime 170000 give diffTime 70000 > 60000,
    // so null is returned; at currTime 150000 the response is returned instead.
    if (diffTime > springBootMonConfig.getInterval())
    {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "consumeData", "", "", "Data is older than " + springBootMonConfig.getInterval() + " ms. Sending response null.");
      return null;
    }

   
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "consumeData", "", "", "sending response =" + responseString);

    return responseString;
  }

  /**
   * This method is used to unregister Monitor from the ProducerConsumer Map.
   * If connectedMonitors is 1 then Map entry removed and connectedMonitors is greater than 1 then Decrement the ConnectedMonitor count.
   * 
   * @param springBootMonConfig SpringBootMonConfig object
   * @return void
   */
  public void unRegisterMonitor(SpringBootMonConfig springBootMonConfig)
  {
    try
    {
      String moduleId = springBootMonConfig.getInterval() + "_" + springBootMonConfig.getBaseURL();

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "unRegisterMonitor", "", "", "Method called for URL = " + moduleId);

      ProducerConsumerData pcd = urlMap.get(moduleId);
      if (pcd == null)
      {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "unRegisterMonitor", "", "", "Map has no entry for URL = " + springBootMonConfig.getBaseURL());
        return;
      }

      // Reference count kept by registerMonitor; the entry is removed only when the last monitor
      // leaves, after which no further tasks are scheduled for that key.
      int connectedMonitor = pcd.getMonitorsConnected();

      if (connectedMonitor > 1)// decrement by one
      {
        pcd.setMonitorsConnected(connectedMonitor - 1);

        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "unRegisterMonitor", "", "", "Monitor removed with Base URL = " + moduleId + ". Number of monitors connected = " + pcd.getMonitorsConnected());
      }
      else if (connectedMonitor == 1)// last monitor so remove entry from map
      {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "unRegisterMonitor", "", "", "Removing Last Monitor and remove URL = " + moduleId + ". entry from the map");

        urlMap.remove(moduleId);
      }
      else
        cmonLog.errorLog(className, "unRegisterMonitor", "", "", "Map has entry for URL=" + springBootMonConfig.getBaseURL() + ". But connectedMonitor is 0.");
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "unRegisterMonitor", "", "", "Exception in unRegisterMonitor in sleeping the Thread when urlMap is empty.", ex);
    }
  }

  /**
   * This method is used for Register the Monitor if it is not created
   * onlt increment the count by one.
   * 
   * @param springBootMonConfig SpringBootMonConfig object
   * @return void
   */
  public void registerMonitor(SpringBootMonConfig springBootMonConfig)
  {
    String moduleId = springBootMonConfig.getInterval() + "_" + springBootMonConfig.getBaseURL();
    
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "registerMonitor", "", "", "Method called. for Springboot Monitor Stat type=" + springBootMonConfig.getStatsType() + " with URL = " + moduleId);

    ProducerConsumerData pcd = urlMap.get(moduleId);
    // First monitor for this key: the entry keeps this config, which every later ProduceData task
    // uses to fetch, and timestamp -1 makes consumeData return null until a fetch succeeds.
    if (pcd == null)
    {
      pcd = new ProducerConsumerData();
      pcd.setSpringBootMonConfig(springBootMonConfig);
      pcd.setTimestamp(-1);
      urlMap.put(moduleId, pcd);

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "registerMonitor", "", "", "new URL inserted into map.");
    }

    // Runs for new and existing entries alike, so the first registration leaves the count at 1.
    pcd.setMonitorsConnected(pcd.getMonitorsConnected() + 1);

    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "registerMonitor", "", "", "urlMap = " + urlMap);
  }

  /**
   * This method is used for To extract the URLs from Map and
   * start a new Job for Each URL. Sleep for the specified Interval Time.
   * Stops the executor when the Map stays empty after retries.
   * 
   * @return void
   */
  private void startExecutorThread()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "startExecutorThread", "", "", "Executor Thread started first time.");

      // Counts consecutive empty checks; reset whenever the map has entries.
      int retry = 0;

      while (true)
      {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "startExecutorThread", "", "", "Executor starting the threads for each entry in urlMap. Entries = " + Utils.getKeySet(urlMap));

        if (urlMap.isEmpty())
        {
          if (retry < 3)
          {
            retry++;
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "startExecutorThread", "", "", "urlMap is empty. retryCounter = " + retry + ". Sleep for 2 Min.");

            // Waits 2 * 6 * 10000 = 120000 ms. Three such waits pass before the fourth empty check
            // stops the producer, 360000 ms in all.
            Thread.sleep(2 * 6 * progressInterval);
          }
          else
          {
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "startExecutorThread", "", "", "urlMap is still empty after waiting  " + (2 * 6 * progressInterval * retry) + " ms." + "Hence closing the executor and killing the producerThread.");

            stoppingExecutorThread();
            return;
          }
        }
        else
        {
          retry = 0;
          // Submits one task per key on each tick, passing the tick time; each task checks its own
          // polling interval, so a key whose interval exceeds progressInterval is fetched only on
          // some ticks.
          for (String url : Utils.getKeySet(urlMap))
            executorService.execute(new ProduceData(url, System.currentTimeMillis()));
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, "startExecutorThread", "", "", "Executor Thread is going to sleep for " + progressInterval + " ms.");

          Thread.sleep(progressInterval);
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, "startExecutorThread", "", "", "Executor Thread is waked up. start Producing Data");
        }
      }
    }
    catch (Exception ex)
    {
      // An interrupt during a sleep also lands here and ends the loop, after which no more ticks
      // are scheduled.
      cmonLog.stackTraceLog(className, "startExecutorThread", "", "", "Exception in startExecutorThread.", ex);
    }
  }

  /**
   * This method is to stop the executor thread.
   * 
   * @return void
   */
  private void stoppingExecutorThread()
  {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "stoppingExecutorThread", "", "", "Method Called. stopping executor service and killing Producer thread.");

    // shutdownNow interrupts running ProduceData tasks and drops queued ones; clearing
    // producerConsumer lets createProducerInstance start over.
    executorService.shutdownNow();
    producerConsumer = null;
    producerThread.interrupt();
  }

  /**
   * To get the timestamp value.
   * 
   * @param moduleId
   *          string type
   * @return timestamp
   */
  public long getTimestamp(String moduleId)
  {
    // Returns the time of the last non-empty response for a key in interval_baseURL form.
    return urlMap.get(moduleId).getTimestamp();
  }

  /**
   * Producer class for extract the data from the URL.
   */
  class ProduceData implements Runnable
  {
    String url = null;
    /**
     * Tick time taken by the producer when the task was submitted, not when it runs.
     */
    long currTime = 0;

    public ProduceData(String url, long currTime)
    {
      this.url = url;
      this.currTime = currTime;
    }

    @Override
    public void run()
    {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "ProduceData", "", "", "Method Called.");

      ProducerConsumerData pcd = urlMap.get(url);
      if (pcd == null)
        return;
      long prevTime = pcd.getPrevTime();
      // Example: interval 60000 and prevTime 1000: a task with currTime 51000 skips (50000 <
      // 60000), and one with currTime 61000 fetches. prevTime -1 means never fetched, so the first
      // task always fetches.
      long pollingInterval = pcd.getSpringBootMonConfig().getInterval();

      // Only extract data from the URL once the polling interval has passed.
      if (prevTime != -1 && currTime - prevTime < pollingInterval)
      {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "ProduceData", "", "", "Interval Time = " + pollingInterval + " has not been completed yet. hence not producing any data.");
        return;
      }
      
      // Fetches through the reference type of the config stored when the key was first registered.
      String responseString = pcd.getSpringBootMonConfig().getRefrenceType().sendRequestToServer(pcd.getSpringBootMonConfig().getBaseURL());
      if(responseString != null && !responseString.isEmpty())
      {
        // Only a non-empty response moves timestamp, which consumeData uses for staleness, and
        // clearing errMsg stops consumeData returning "gotError".
        pcd.setTimestamp(System.currentTimeMillis());
        pcd.setErrMsg(null);
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "ProduceData", "", "", "Producer time stamp = " + pcd.getTimestamp() + " has set.");
      }
      else if(pcd.getSpringBootMonConfig().getRefrenceType().isEventPresent())
        pcd.setErrMsg(pcd.getSpringBootMonConfig().getRefrenceType().getEventRespMsg("Response received from the producer is "));

      // Stored even when null or empty, so a failed fetch replaces the previous response. On
      // failure errMsg is set only when the reference type reports an event; otherwise the
      // previous errMsg remains.
      pcd.setResponseString(responseString);

      // Records the attempt whether or not it succeeded, so the next fetch waits a full polling
      // interval either way.
      pcd.setPrevTime(currTime);

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "ProduceData", "", "", "urlMap = " + urlMap);
    }
  }
}
