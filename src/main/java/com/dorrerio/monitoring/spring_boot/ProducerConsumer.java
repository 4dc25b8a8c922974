/*
 * Polls Spring Boot endpoints in the background and hands cached responses to monitors. Monitors
 * register a config under the key interval + "_" + base URL, so monitors with equal keys share one
 * ProducerConsumerData and a counter. createProducerInstance builds the single instance and starts
 * a thread whose loop submits one ProduceData task per key every 10 seconds to a fixed pool; each
 * task requests only once its interval has elapsed and stores the reply. consumeData reads that
 * cached reply, and when the map stays empty too long the loop shuts the pool and clears the
 * instance.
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
   * Null before createProducerInstance and again after stoppingExecutorThread, so getInstance
   * callers can receive null.
   */
  private static ProducerConsumer producerConsumer = null;
  private String className = "ProducerConsumer";
  /**
   * Loop period in ms; an empty map is waited on for twelve periods, 120000 ms, per retry.
   */
  private long progressInterval = 10000; // 10 Sec
  private CmonLog cmonLog;
  private Thread producerThread = null;
  /**
   * Shared by registering threads, the loop thread and pool tasks; a key with interval 30000
   * begins "30000_".
   */
  private ConcurrentHashMap<String, ProducerConsumerData> urlMap = new ConcurrentHashMap<String, ProducerConsumerData>();
  /**
   * One worker per available processor; tasks wait in the pool's queue when keys outnumber
   * workers.
   */
  private ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

  private ProducerConsumer(){}

  public static ProducerConsumer getInstance()
  {
    return producerConsumer;
  }


  /**
   * The null check and creation sit under a lock on the class, so concurrent callers start one
   * instance and one producer thread; after the instance is cleared, a later call builds a new
   * one.
   */
  public static void createProducerInstance(CmonLog cmonLog)
  {
    cmonLog.debugLogAlways("ProducerConsumer", "createProducerInstance","", "" ,"method called.");
    synchronized(ProducerConsumer.class)
    {
      if (producerConsumer == null)
      {
        cmonLog.debugLogAlways("ProducerConsumer", "createProducerInstance", "", "", "creating Producer Instance");
        producerConsumer = new ProducerConsumer();
        producerConsumer.cmonLog = cmonLog;
        producerConsumer.startProducerThread();
      }
    }
  }

  private void startProducerThread()
  {
    cmonLog.debugLog(className, "startProducerThread", "","","Method called.");
    producerThread = new Thread(new Runnable()
      { 

        @Override
        public void run()
        {
          cmonLog.debugLogAlways(className, "startProducerThread", "", "", "ProducerConsumerThread has been started.");
         
          // The static field is assigned before startProducerThread runs, so this returns the new
          // instance; the loop then occupies this thread until it ends.
          ProducerConsumer.getInstance().startExecutorThread();
        }
    });
    producerThread.start();
  }

  /**
   * Expects registerMonitor to have run for the same interval and base URL, since the entry is
   * read without a null check. Checks run in order: no non-empty reply yet gives null, an empty
   * reply gives "NaN", stale data gives null. Example: interval 30000, timestamp 100000 and
   * currentTime 131000 make the data 31000 ms old, so null.
   */
  public String consumeData(SpringBootMonConfig springBootMonConfig, long currentTime)
  {
    cmonLog.debugLog(className, "consumeData", "", "", "Method called. for Springboot Monitor Stat type = " + springBootMonConfig.getStatsType() + '.'+"  URL = " + springBootMonConfig.getBaseURL());

    ProducerConsumerData proddata = urlMap.get(springBootMonConfig.getInterval()+ "_" +springBootMonConfig.getBaseURL());
    String responseString= proddata.getResponseString();
    // Checked before the response text, so a key whose requests have only returned empty text so
    // far still gives null rather than "NaN".
    if(proddata.getTimestamp() == -1)
    {
      cmonLog.debugLog(className, "consumeData", "", "", "timestamp is -1. sending response null.");
      return null;
    }
    if(responseString == null || responseString.equals(""))
    {
      cmonLog.debugLogAlways(className, "consumeData", "", "", "Error in establishing connection with server.");
      return "NaN";
    }

    //if producer not produced data within specific interval
    if((currentTime - proddata.getTimestamp()) > springBootMonConfig.getInterval())
    {
      cmonLog.debugLog(className, "consumeData", "", "", "Data is older than " + springBootMonConfig.getInterval() + " ms. Sending response null.");
      return null;
    }
    cmonLog.debugLog(className, "consumeData", "", "", "sending response =" + responseString);

    return responseString;
  }

  /**
   * Each call lowers the shared count by one; the entry is removed only when the last monitor for
   * the key leaves, after which queued tasks for it return early.
   */
  public void unRegisterMonitor(SpringBootMonConfig springBootMonConfig)
  {
    try
    {
      String url = springBootMonConfig.getInterval() + "_" + springBootMonConfig.getBaseURL();
      cmonLog.debugLogAlways(className, "unRegisterMonitor", "", "", "Method called for URL = " + url);

      ProducerConsumerData proData = urlMap.get(url);
      if(proData == null)
      {
        cmonLog.debugLog(className, "unRegisterMonitor", "", "", "Map has no entry for URL = " + springBootMonConfig.getBaseURL());
        return;
      }
      int conmon =  proData.getMonitorsConnected();
      if(conmon > 1)
      {
        proData.setMonitorsConnected(conmon-1);
        cmonLog.debugLog(className, "unRegisterMonitor", "", "", "Monitor removed with Base URL = " + url + ". Number of monitors connected = " + proData.getMonitorsConnected());
      }
      else if (conmon == 1)
      {
        cmonLog.debugLog(className, "unRegisterMonitor", "", "", "Removing Last Monitor and remove URL = " + url + ". entry from the map");
        // Once removed, the key is not scheduled on the next loop pass.
        urlMap.remove(url);
      }
      else
      {
        cmonLog.errorLog(className, "unRegisterMonitor", "", "", "Map has entry for URL=" + springBootMonConfig.getBaseURL() + ". But connectedMonitor is 0.");
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "unRegisterMonitor", "", "", "Exception in unRegisterMonitor in sleeping the Thread when urlMap is empty.", e);
    }
  }

  /**
   * The first config registered for a key is the one stored and used for requests; later
   * registrations with the same key only raise the count.
   */
  public void registerMonitor(SpringBootMonConfig springBootMonConfig)
  {
    String url = springBootMonConfig.getInterval()+ "_" +springBootMonConfig.getBaseURL();
    cmonLog.debugLog(className, "registerMonitor", "", "", "Method called. for Springboot Monitor Stat type=" + springBootMonConfig.getStatsType()+ " with URL = " + url);

    ProducerConsumerData proData = urlMap.get(url);
    if(proData == null)
    {
      proData = new ProducerConsumerData();
      proData.setSpringBootMonConfig(springBootMonConfig);
      proData.setTimestamp(-1);
      urlMap.put(url, proData);
      cmonLog.debugLog(className, "registerMonitor", "", "", "new URL inserted into map.");
    }    
    proData.setMonitorsConnected(proData.getMonitorsConnected()+1);
    cmonLog.debugLog(className, "registerMonitor", "", "", "urlMap = " + urlMap);
  }

  /**
   * Runs on the producer thread until the map stays empty or an exception, such as an interrupt
   * during sleep, ends it. An empty map is retried three times at 120000 ms each, so after 360000
   * ms the pool is shut down; any non-empty pass resets the counter.
   */
  private void startExecutorThread()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startExecutorThread", "", "", "Executor Thread started first time.");
      int retryCounter = 0;
      while(true)
      {
        cmonLog.debugLog(className, "startExecutorThread", "","", "Executor starting the threads for each entry in urlMap. Entries = " + Utils.getKeySet(urlMap));
        if(urlMap.isEmpty())
        {
          if(retryCounter < 3)
          {
            retryCounter++;
            cmonLog.debugLog(className, "startExecutorThread", "","", "urlMap is empty. retryCounter = " + retryCounter + ". Sleep for 2 Min.");
            Thread.sleep(progressInterval * 12);
            continue;
          }
          else
          {
            cmonLog.debugLog(className, "startExecutorThread", "","", "urlMap is still empty after waiting  " + progressInterval * 12 * retryCounter + " ms." + "Hence closing the executor and killing the producerThread.");
            stoppingExecutorThread();
            return;
          }
        }
        retryCounter = 0;
        // Each key gets one task per pass, stamped with the submission time; with interval 25000
        // and passes about 10000 ms apart, requests fall on every third pass, about 30000 ms
        // apart.
        for(String url: Utils.getKeySet(urlMap))
        {
          executorService.execute(new ProduceData(url, System.currentTimeMillis()));
        }

        cmonLog.debugLog(className, "startExecutorThread", "","", "Executor Thread is going to sleep for " + progressInterval + " ms.");
        Thread.sleep(progressInterval);
        cmonLog.debugLog(className, "startExecutorThread", "","", "Executor Thread is waked up. start Producing Data");
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startExecutorThread", "","", "Exception in startExecutorThread.", e);
    }
  }

  /**
   * Clears the singleton so createProducerInstance can build a fresh one; this runs on the
   * producer thread itself, so the interrupt only sets that thread's flag before
   * startExecutorThread returns.
   */
  private void stoppingExecutorThread()
  {
    cmonLog.debugLog(className, "stoppingExecutorThread", "", "", "Method Called. stopping executor service and killing Producer thread.");
    executorService.shutdownNow();
    producerConsumer = null;
    producerThread.interrupt();
  }

  /**
   * An inner class, so each task reads the outer map and logger directly.
   */
  class ProduceData implements Runnable
  {
    String url = null;
    long currTime = 0;
    
    public ProduceData(String url, long currTime)
    {
      this.url = url;
      this.currTime = currTime;
    }

    @Override
    public void run()
    {
      cmonLog.debugLog(className, "ProduceData", "", "", "Method Called.");
      ProducerConsumerData proData = urlMap.get(url);
      // The last monitor of this URL may have unregistered since the task was queued.
      if(proData == null)
        return;
      long prevTime = proData.getPrevTime();
      long interval = proData.getSpringBootMonConfig().getInterval();
      // The previous time is set before the request is sent, so the interval counts from the start
      // of the last request rather than its end.
      if((prevTime == -1) || ((currTime - prevTime) >= interval))
      {
        proData.setPrevTime(currTime);
        String responseString = proData.getSpringBootMonConfig().getRefrenceType().sendRequestToServer(proData.getSpringBootMonConfig().getBaseURL());

        // Only non-empty replies refresh the timestamp, while the text is stored either way, so
        // after an empty reply consumeData returns "NaN" once a timestamp exists.
        if(!(responseString == null || responseString.equals("")))
        {
          proData.setTimestamp(System.currentTimeMillis());
          cmonLog.debugLog(className, "ProduceData", "", "", "Producer time stamp = " + proData.getTimestamp() + " has set.");
        }
        proData.setResponseString(responseString);
      }
      else
      {
        cmonLog.debugLog(className, "ProduceData", "", "", "Interval Time = " + interval + " has not been completed yet. hence not producing any data.");
        return;
      }
      cmonLog.debugLog(className, "ProduceData", "", "", "urlMap = " + urlMap);
    }
  }

  /**
   * The key must use the interval + "_" + base URL form and already be in the map.
   */
  public long getTimestamp(String url)
  {
    return urlMap.get(url).getTimestamp();
  }
}
