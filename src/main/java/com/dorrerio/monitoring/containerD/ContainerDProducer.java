/*
 * Polls a metrics URL built from configuration on a background thread, keeping one shared producer
 * per hostPort key, and stores the latest value of each labeled series for the metric names its
 * consumers ask for. getInstance creates and starts the producer, and consumers then call
 * registerMonitor to add their metric names. Results are read through getMetricInfo or
 * getMetricMap. On each pass of run, getAndSetData flags every stored series, refreshes or adds
 * those present in the response, then drops the ones still flagged. deRegisterMonitor narrows the
 * metric set and, when the last consumer leaves, stops the loop and frees the hostPort slot.
 */
package com.dorrerio.monitoring.containerD;

import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ContainerDProducer extends cm_http_monitor_ex implements Runnable
{
  private static final String className = "ContainerDProducer";
  
  /**
   * Milliseconds slept after each pass that throws nothing, so 60000 means about one request per
   * minute.
   */
  private long interval = 60000;
  /**
   * Scratch reference that getAndSetData reuses for the row being parsed; only the poll thread
   * writes it.
   */
  private ContainerDMetricInfo containerDMetricInfo = null;
  /**
   * Static, so it refers only to the thread of the most recently created producer across all
   * hostPorts.
   */
  private static Thread conatinerDThread = null;

  protected CmonUtils cmonUtils = null;
  
  private String Url = "";
  
  /**
   * Volatile so a stop request from a caller's thread is seen by the poll loop; the loop checks it
   * only between passes, so stopping can wait out one sleep.
   */
  private volatile boolean isRunning = true;
  private CmonLog cmonLog;
  
  //List of configured receiver consumers
  private Set<cm_containerd_stats> consumerList = new HashSet<>();
  /**
   * Maps each hostPort to its producer; getInstance and the emptying branch of deRegisterMonitor
   * change it while holding its own lock.
   */
  private static ConcurrentHashMap<String, ContainerDProducer> urlMap = new ConcurrentHashMap<>();
 
  //Data structure holding the data associated with the metric
  private ConcurrentHashMap<String,  Vector<ContainerDMetricInfo>> contDMetricMap = new ConcurrentHashMap<>();
  
  //List of metric for which we have received request to monitor
  private Set<String> metricSet = new HashSet<>();
  private String hostPort; //it is key for this producer
  
  private ContainerDProducer(CmonLog log, ContainerDMonConfiguration conf, String hostPort)
  {
     cmonLog = log;
     if (conf.getBaseUrl() != null && conf.getBaseUrl().startsWith("http"))
       Url = conf.getBaseUrl();
     
     else if (conf.getPort() == -1)
       Url = (conf.getProtocol() != null ? conf.getProtocol() : "http") + "://" + conf.getHost() + "/v1/metrics";
     else
     {
       if (conf.getProtocol() != null)
         Url = conf.getProtocol() + "://" + conf.getHost() + ":" + conf.getPort() + "/v1/metrics";
       else 
         Url = "http://" + conf.getHost() + ":" + conf.getPort() + "/v1/metrics";
     }
    
     this.hostPort = hostPort;
  }
  
  public static ContainerDProducer getInstance(CmonLog log, ContainerDMonConfiguration conf, String hostPort) 
  {
      String methodName = "getInstance";
      if (log.debugLevel >= CmonLog.FATAL)
        log.debugLogAlways(className, "createProducerInstance", "", "", "method called." + hostPort);
      if (urlMap.get(hostPort) != null) {
          ContainerDProducer producer = urlMap.get(hostPort);

      }
      if (log.debugLevel >= CmonLog.DEBUG)
        log.debugLog(className, methodName, "", "", "Host and Port for registering monitor thread : " + hostPort);

      // Double-checked under urlMap so only one running producer and poll thread exists per hostPort.
      ContainerDProducer current = urlMap.get(hostPort);
      // A producer that stopped itself after repeated failures stays in urlMap with isRunning
      // false, so this check replaces it with a fresh producer and a new thread.
      if (current == null || !current.isRunning) 
      {
          synchronized (urlMap) 
          {
              current = urlMap.get(hostPort);
              if (current == null || !current.isRunning) 
              {
                  if (log.debugLevel >= CmonLog.FATAL)
                      log.debugLogAlways("ProducerConsumer", "createProducerInstance", "", "", "creating Producer Instance");
                  ContainerDProducer containerDProducer = new ContainerDProducer(log, conf, hostPort);
                  // The urlMap lock is held until after the put below, so a racing caller waits on
                  // it and then finds this producer instead of starting a second one.
                  conatinerDThread = new Thread(containerDProducer);
                  conatinerDThread.start();
                  conatinerDThread.setName("ContainerDProducer" + hostPort);
                  urlMap.put(hostPort, containerDProducer);
                  current = containerDProducer;
              }
          }
      }
      return current;
  }  
  
  /**
   * Returns a new Vector holding the current entries for the metric, or an empty one if there are
   * none; the entries themselves are shared with the poll thread, so their values can change after
   * return.
   */
  public synchronized Vector<ContainerDMetricInfo> getMetricInfo(String metric)
  {
      synchronized (contDMetricMap)
      {
        Vector<ContainerDMetricInfo> metricList = new Vector<>();
        if (contDMetricMap.get(metric) != null)
            metricList.addAll(contDMetricMap.get(metric));
        return metricList;
      }    
  }
  
  /**
   * Hands out the live map, not a copy; its contents change with each poll pass and with
   * deRegisterMonitor.
   */
  public synchronized  ConcurrentHashMap<String,  Vector<ContainerDMetricInfo>> getMetricMap()
  {
    return contDMetricMap;
  }
  
  /**
   * Metrics added here are picked up at the start of the next parse pass, since getAndSetData
   * copies metricSet under this same lock.
   */
  public synchronized void registerMonitor(cm_containerd_stats consumer)
  {
     consumerList.add(consumer);
     //seting metricList
     metricSet.addAll(consumer.getMetricSet());  

  }
  
  /**
   * The set is rebuilt from the remaining consumers rather than subtracted, so a metric still
   * wanted by another consumer is kept.
   */
  public synchronized void deRegisterMonitor(cm_containerd_stats consumer)
  {
      consumerList.remove(consumer);
      metricSet.clear();
      for(cm_containerd_stats c : consumerList)
      {
        metricSet.addAll(c.getMetricSet());
      }
      //Removing data from contD metricMap for which metric is removed
      synchronized (contDMetricMap)
      {
        // ConcurrentHashMap iterators tolerate removal during the loop, so deleting entries here
        // does not throw.
        for(Map.Entry <String, Vector<ContainerDMetricInfo>> entry: contDMetricMap.entrySet())
        {
          if(!metricSet.contains(entry.getKey()))
            contDMetricMap.remove(entry.getKey());
        }
      }  
      if(consumerList.size() == 0)
      {
        synchronized (urlMap)
        {
          if(isRunning)
            stopContainerDProducerThread();
          // The two-argument remove deletes the entry only while it still maps to this producer,
          // so a newer producer for the same hostPort is left in place.
          urlMap.remove(hostPort, this);
        }
      }

  }

  /**
   * Only clears the flag; the thread ends once its current request or sleep finishes.
   */
  public void stopContainerDProducerThread()
  {
    isRunning = false;
  }

  public boolean isContainerDProducerThreadRunning()
  {
    return isRunning;
  }

  @Override
  public void run() {
    
    String methodName = "run";

    try 
    { 
      int retryCount = 5;
      configureLogsAndParam(null);
      setLogger(cmonLog);
      while (isRunning)
      {
        try 
        {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, methodName, "", "", "URL for getting metrics list is : " + Url);

          String response = sendRequestToServer(Url);                                   
          // Blank bodies, bodies starting with ERROR: and a page-not-found body leave stored data
          // untouched, yet still count as a pass without failure for the retry count.
          if (response != null && !response.equals("") && !response.startsWith("ERROR:") && !response.startsWith("message\":\"page not found") )//Download Successfull 
          {
             if(cmonLog.debugLevel >= CmonLog.DEBUG)
               cmonLog.debugLog(className, methodName, "", "", "Going to parse and set data");
             getAndSetData(response);  
          }
          else 
          {
             if(cmonLog.debugLevel >= CmonLog.DEBUG)
               cmonLog.debugLog(className, methodName, "", "", "Response is either null or blank.");
          }
          retryCount = 5;
          // An interrupt during this sleep lands in the catch below and counts as a failure.
          Thread.sleep(interval);
        } 
        catch (Exception e) 
        {
          cmonLog.stackTraceLog(className, "", "", "", "Error in getting response from curl command.", e);
          // The count is reset after each pass without an exception, so five failures in a row stop
          // polling. A failure skips the sleep, so the next attempt follows at once.
          retryCount--;
          if(retryCount == 0)
            stopContainerDProducerThread();
        } //end of catch
      }
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "", "", "", "Unable to fetch response.", e);
    }

  }
  
  private void getAndSetData(String data)
  {
    String methodName = "getAndSetData";
    try
    {
      setMarkDeletable();//marking old metricInfo as deletable. After parsing data if same values of label comes then mark is removed otherwise newly added 
      // Splitting on an optional \r handles both \n and \r\n line endings.
      String[] tokens = data.split("\\r?\\n");//spliting data on basis of rows
      Set<String> metrics;
      synchronized (this)
      {
        // The copy is taken under this lock so registerMonitor and deRegisterMonitor can change
        // metricSet while the rows are scanned.
        metrics = new HashSet<>(metricSet);
      }
      if(metrics.size() > 0)
      {
        for(String consumerMetric : metrics)
        {
          Vector<ContainerDMetricInfo> contMetricInfoList = null;
          if (contDMetricMap.get(consumerMetric) != null)
              contMetricInfoList = contDMetricMap.get(consumerMetric);
          else
              contMetricInfoList = new Vector<ContainerDMetricInfo>();
          
          for(int index = 0; index < tokens.length; index++)
          {
            String row = tokens[index];
            // The check after the prefix keeps a name from matching a longer one: for metric foo,
            // rows foo{a="x"} 1 and foo 2 match but foo_total 3 does not; lines starting with #
            // are skipped.
            if(!row.startsWith("#") && row.length() != 0 && row.startsWith(consumerMetric)
                && (row.length() == consumerMetric.length() || row.charAt(consumerMetric.length()) == '{' || Character.isWhitespace(row.charAt(consumerMetric.length()))))
            {
              Map<String, String> labelMap  = new HashMap<>();
              int begin = row.lastIndexOf("}");           
              // Expects rows like foo{a="x",b="y"} 3; the +1 skips the '{', giving labelMap {a=x,
              // b=y} and dataPoint "3". A row with no braces has no labels and its dataPoint follows
              // the name. A label with no '=' throws. The catch below then ends the whole pass
              // before cleanUpData runs.
              if (begin > -1)
              {
                String labelSector = row.substring(consumerMetric.length() + 1, begin);
                String[] labelData = labelSector.split(",");
                for (String label : labelData) 
                {
                  String[] keyValue = label.split("=");
                  labelMap.put(keyValue[0].trim(), keyValue[1].replaceAll("\"", "").trim());
                }
              }
              else
                begin = consumerMetric.length() - 1;
                     
              // For a row with no braces, begin was set to the name length minus one, so this
              // starts right after the name: for foo 2 the dataPoint is " 2", trimmed to "2", and
              // a bare foo gives an empty dataPoint.
              String dataPoint = row.substring(begin + 1, row.length());
              containerDMetricInfo = new ContainerDMetricInfo();
              containerDMetricInfo.setVecMap(labelMap);

              // indexOf relies on ContainerDMetricInfo.equals to match the new label map against a
              // stored entry; a match is updated in place, so references already handed out by
              // getMetricInfo see the new value.
              int pos = contMetricInfoList.indexOf(containerDMetricInfo);

              if(pos > -1)
              {
                containerDMetricInfo = contMetricInfoList.get(pos);
                containerDMetricInfo.setDataPoint(dataPoint.trim());
                containerDMetricInfo.setDeleted(false);
              }
              else
              {
                containerDMetricInfo.setDataPoint(dataPoint.trim());
                containerDMetricInfo.setDeleted(false);
                contMetricInfoList.add(containerDMetricInfo);              
              }
            }
          }

          synchronized (contDMetricMap)
          {
            // This put only changes the map for a metric that had no list before; an existing list
            // was already in the map and was edited in place during the scan.
            contDMetricMap.put(consumerMetric, contMetricInfoList);            
          }

        }
      }
      cleanUpData();//removing old metric values with old label 

    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, methodName, "" , "", "Getting Exception while parsing and setting of data.", e);
    }
  }
  
  /**
   * Removes series that setMarkDeletable flagged and that were not seen again in this response; a
   * metric whose series all vanish keeps its key with an empty list.
   */
  private void cleanUpData()
  {
    synchronized (contDMetricMap)
    {
      for(Map.Entry<String, Vector<ContainerDMetricInfo>> consumerMetric : contDMetricMap.entrySet())
      {
        Iterator<ContainerDMetricInfo> it = consumerMetric.getValue().iterator();
        while (it.hasNext())
        {
          ContainerDMetricInfo data = it.next();
          if (data.isDeleted()) 
            it.remove();
        }
      }      
    }    
  }

   /**
    * Flags every stored series; getAndSetData clears the flag on each one found again, so whatever
    * stays flagged is absent from the latest response.
    */
   private synchronized void setMarkDeletable()
    {
        Iterator<Map.Entry<String, Vector<ContainerDMetricInfo>>> mapIterator = contDMetricMap.entrySet().iterator();
        while (mapIterator.hasNext())
        {
            Vector<ContainerDMetricInfo> metInfoList = mapIterator.next().getValue();
            for (ContainerDMetricInfo metricInfo : metInfoList)
            {
                metricInfo.setDeleted(true);
            }
        }
    }
   
   /**
    * Does nothing; polling runs only in run, on the thread that getInstance starts.
    */
   @Override
    public void startMonitor()
    {
        
    }

    @Override
    public void runOnce()
    {
        
    }

    /**
     * Always returns false and reads none of the arguments.
     */
    @Override
    public boolean parseOption(String[] args)
    {
        return false;
    }

    @Override
    public void usage(String errorString)
    {
        
    }
  
}
