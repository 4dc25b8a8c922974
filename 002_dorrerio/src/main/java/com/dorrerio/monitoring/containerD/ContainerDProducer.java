/*
 * Polls a containerd metrics endpoint on a background thread and keeps the latest parsed samples
 * for the metric names that registered cm_containerd_stats monitors ask for. getInstance creates
 * at most one producer per hostPort key, stores it in the static urlMap and starts its thread, and
 * run then calls sendRequestToServer every interval and passes each usable response to
 * getAndSetData. Each parse marks every stored entry deleted, clears the flag on entries seen
 * again and then removes the rest, so contDMetricMap follows the last response. Monitors read
 * copies through getMetricInfo, and when the last one deregisters the loop is stopped and the key
 * is freed.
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

/**
 * Extends cm_http_monitor_ex to reuse its request, event and logging calls; the polling work is
 * done in run on the thread that getInstance starts.
 */
public class ContainerDProducer extends cm_http_monitor_ex implements Runnable { // is used to do communication between containerD monitor and cmon

  private static final String className = "ContainerDProducer"; //it is used to have class name
  private Set<cm_containerd_stats> consumerList;//it is used to have consumre list
  /**
   * Milliseconds slept after each pass that throws no exception; 60000 is one minute between
   * polls.
   */
  private long interval = 60000; // it is used to have interval
  /**
   * Scratch reference reused by getAndSetData for the entry being built or updated for one line.
   */
  private ContainerDMetricInfo containerDMetricInfo = null; 
  /**
   * Shared by every instance: maps each hostPort key to its single producer, and the entry is
   * removed once that producer has no monitors left.
   */
  private static ConcurrentHashMap<String, ContainerDProducer> urlMap = new ConcurrentHashMap<String, ContainerDProducer>();
  private static Thread conatinerDThread = null;
  /**
   * Metric name to one entry per distinct tag map seen for that metric; guarded by locking on the
   * map itself.
   */
  private ConcurrentHashMap<String, Vector<ContainerDMetricInfo>> contDMetricMap;
  /**
   * Union of the metric names wanted by the monitors in consumerList; only these names are parsed
   * from a response.
   */
  private Set<String> metricSet;
  private String hostPort;

  protected CmonUtils cmonUtils = null;
  private CmonLog cmonLog;
  private String Url = "";

  /**
   * Cleared by stopContainerDProducerThread; run checks it only at the top of each loop, so a stop
   * takes effect after the current request and sleep.
   */
  private boolean isRunning = true;//this is used to keep the producer thread running

  private ContainerDProducer(CmonLog cmonLog, ContainerDMonConfiguration containerDMonConfig, String hostPort) { // construtor for CmonLog,ContainerDMonConfiguration and host port
    this.consumerList = new HashSet<cm_containerd_stats>();
    this.contDMetricMap = new ConcurrentHashMap<String, Vector<ContainerDMetricInfo>>();
    this.metricSet = new HashSet<String>();
    this.cmonLog = cmonLog;

    if (containerDMonConfig.getBaseUrl() != null && containerDMonConfig.getBaseUrl().startsWith("http"))
      this.Url = containerDMonConfig.getBaseUrl();
    else if (containerDMonConfig.getPort() == -1) {
      this.Url = (containerDMonConfig.getProtocol() != null ? containerDMonConfig.getProtocol() : "http") + "://" + containerDMonConfig.getHost() + "/v1/metrics";
    } else {
      if (containerDMonConfig.getProtocol() != null)
        this.Url = containerDMonConfig.getProtocol() + "://" + containerDMonConfig.getHost() + ":" + containerDMonConfig.getPort() + "/v1/metrics";
      else
        this.Url = "http://" + containerDMonConfig.getHost() + ":" + containerDMonConfig.getPort() + "/v1/metrics";
    }

    this.hostPort = hostPort;
  }

  /**
   * Double-checked lookup: only the first caller for a key builds a producer from its
   * configuration; later callers get that instance, and their configuration is not used.
   */
  public static ContainerDProducer getInstance(CmonLog cmonLog, ContainerDMonConfiguration containerDMonConfig, String hostPortInfo) {
    if (cmonLog.debugLevel >= CmonLog.FATAL)
      cmonLog.debugLog(className, "getInstance", "", "", "method called." + hostPortInfo);
    if (urlMap.get(hostPortInfo) == null) {
      synchronized (urlMap) {
        if (urlMap.get(hostPortInfo) == null) {
          if (cmonLog.debugLevel >= CmonLog.FATAL)
            cmonLog.debugLog("ProducerConsumer", "createProducerInstance", "", "", "creating Producer Instance for " + hostPortInfo);
          ContainerDProducer containerD = new ContainerDProducer(cmonLog, containerDMonConfig, hostPortInfo);
          conatinerDThread = new Thread(containerD);
          // The thread starts before the producer is put into urlMap; the map entry is written
          // while the urlMap lock is still held.
          conatinerDThread.start();
          conatinerDThread.setName(className + hostPortInfo);
          urlMap.put(hostPortInfo, containerD);
        }
      }
    }

    return urlMap.get(hostPortInfo);
  }

  /**
   * Returns a new Vector so callers can iterate while the producer changes the stored one; the
   * ContainerDMetricInfo elements in it are the stored objects. An unknown metric gives an empty
   * vector.
   */
  public synchronized Vector<ContainerDMetricInfo> getMetricInfo(String metricName) {
    synchronized (contDMetricMap) {
      Vector<ContainerDMetricInfo> metricVector = new Vector<ContainerDMetricInfo>();
      if (this.contDMetricMap.get(metricName) != null) {
        metricVector.addAll(this.contDMetricMap.get(metricName));
      }
      return metricVector;
    }
  }
  
  
  /**
   * Returns the live map, not a copy.
   */
  public synchronized ConcurrentHashMap<String, Vector<ContainerDMetricInfo>> getMetricMap() {
    return contDMetricMap;
  }

  /**
   * The added names take effect from the next parse, which copies metricSet at its start.
   */
  public synchronized void registerMonitor(cm_containerd_stats monitor) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "registerMonitor", "", "", "Method called.");
    consumerList.add(monitor);
    metricSet.addAll(monitor.getMetricSet());
  }

  public synchronized void deRegisterMonitor(cm_containerd_stats monitor) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "deRegisterMonitor", "", "", "Method called.");
    consumerList.remove(monitor);
    // metricSet is rebuilt from the remaining monitors so a name shared with another monitor is
    // kept; map entries for names nobody wants are then removed, which the map's iterator allows
    // during iteration.
    metricSet.clear();
    for (cm_containerd_stats monitor1 : consumerList)
      metricSet.addAll(monitor1.getMetricSet());
    synchronized (contDMetricMap) {
      for (Map.Entry<String, Vector<ContainerDMetricInfo>> entry : contDMetricMap.entrySet()) {
        if (metricSet.contains(entry.getKey()) == false) {
          contDMetricMap.remove(entry.getKey());
        }
      }
    }
    // With no monitors left the loop is stopped and the key removed, so a later getInstance for
    // the same key creates and starts a new producer.
    if (consumerList.size() == 0) {
      if (isRunning) {
        stopContainerDProducerThread();
      }
      urlMap.remove(hostPort);
    }
  }

  public void stopContainerDProducerThread() {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "stopContainerDProducerThread", "", "", "Method called.");
    this.isRunning = false;
  }

  public boolean isContainerDProducerThreadRunning() {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isContainerDProducerThreadRunning", "", "", "Method called.");
    return this.isRunning;
  }

  @Override
  public void startMonitor() {

  }

  @Override
  public boolean parseOption(String[] args) {
    return false;
  }

  @Override
  public void usage(String errmsg) {

  }

  @Override
  public void runOnce() {

  }

  @Override
  public void run() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "run", "", "", "URL for getting metrics list is : " + this.Url);
      }
      String response = null;
      // The retry count is reset after each pass without an exception, so five exceptions in a
      // row stop it.
      int nretry = 5;
      // Logging and parameters are set up once on the producer thread before the first request.
      configureLogsAndParam(null);
      setLogger(cmonLog);
      while (isRunning) {
        try {
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "run", "", "", "URL for getting metrics list is : " + this.Url);
          }
          response = sendRequestToServer(this.Url);
          // A null response or a pending event leaves the stored data untouched from the previous
          // pass and only logs a Critical event.
          if (response != null && isEventPresent() == false) {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "run", "", "", "Going to parse and set data");
            getAndSetData(response);
          } else {
            logEvent("Critical", getEventRespMsg(""));
          }
          nretry = 5;
          Thread.sleep(interval);
        } catch (Exception exception) {
          cmonLog.stackTraceLog(className, "run", "", "", "Error in getting response from curl command.", exception);
          // After five consecutive failures the loop is stopped, but this producer stays in urlMap
          // until monitors deregister.
          nretry--;
          if (nretry == 0) {
            logEvent("Critical", "Stopping Producer thread as retry count of hitting API reached the limit.");
            cmonLog.errorLog(className, "run", "", "", "Stopping Producer thread as retry count of hitting url reached the limit");
            stopContainerDProducerThread(); // using this method to stop the ProducerConsumer for specific Url
          }
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "", "", "", "Unable to fetch response.", e);
    }
  }

  private void getAndSetData(String response) {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetData", "", "", "Method called." + " for response: " + response);
      // Every stored entry is marked deleted first; entries matched below are unmarked, and
      // cleanUpData removes whatever is still marked.
      setMarkDeletable();
      String[] metricInfoList = response.split("\\r?\\n");
      Set<String> metrics;
      synchronized (this) {
        // Copied under the instance lock so registerMonitor and deRegisterMonitor can change
        // metricSet while this loop runs.
        metrics = new HashSet<String>(metricSet);
      }
      if (metrics.size() > 0) {
        for (String metric : metrics) {
          Vector <ContainerDMetricInfo>contMetricVector = null;
          if (this.contDMetricMap.get(metric) != null) {
            contMetricVector = this.contDMetricMap.get(metric);
          } else {
            contMetricVector = new Vector<ContainerDMetricInfo>();
          }
          for (int i = 0; i < metricInfoList.length; i++) {
            String metricInfo = metricInfoList[i];
            if (metricInfo.startsWith("#"))
              continue;
            if (metricInfo.length() != 0) {
              // A line counts only if the name is followed by "{", whitespace or the end of the
              // line: for metric "cpu", "cpu{a=\"x\"} 1" and "cpu 1" match, "cpu_total 1" does
              // not.
              if (metricInfo.startsWith(metric) == false || (metricInfo.length() > metric.length()
                  && metricInfo.charAt(metric.length()) != '{' && !Character.isWhitespace(metricInfo.charAt(metric.length()))))
                continue;
              // line format: metric{key="value",...} datapoint
              Map<String, String> vecmap = new HashMap<String, String>();
              int cleanend = metricInfo.lastIndexOf("}");
              // This skips the "{" after the name. For metric "m" and the line m{a="x",b="y"} 5,
              // the tags are {a:x, b:y} and the datapoint is "5". A line without "}" has no tags and
              // its datapoint follows the name. A tag without "=" throws and ends the whole parse in
              // the catch below, which also skips cleanUpData.
              if (cleanend > -1) {
                String clean = metricInfo.substring(metric.length() + 1, cleanend);
                String[] tag_pair = clean.split(",");
                for (String pair : tag_pair) {
                  String[] key_tag = pair.split("=");
                  // Only the text between the first and second "=" is kept, so a="x=y" stores "x";
                  // quotes are stripped and both sides trimmed.
                  vecmap.put(key_tag[0].trim(), key_tag[1].replaceAll("\"", "").trim());
                }
              } else {
                // Makes the datapoint start right after the name: for "cpu 7", cleanend becomes 2,
                // substring(3) gives " 7" and trim gives "7".
                cleanend = metric.length() - 1;
              }
              String datapoint = metricInfo.substring(cleanend + 1, metricInfo.length());
              containerDMetricInfo = new ContainerDMetricInfo();
              containerDMetricInfo.setVecMap(vecmap);
              // An entry with an equal tag map is updated in place, so objects already handed out
              // by getMetricInfo see the new datapoint.
              int index = contMetricVector.indexOf(containerDMetricInfo);
              if (index > -1) {
                containerDMetricInfo = contMetricVector.get(index);
                containerDMetricInfo.setDataPoint(datapoint.trim());
                containerDMetricInfo.setDeleted(false);
              } else {
                containerDMetricInfo.setDataPoint(datapoint.trim());
                containerDMetricInfo.setDeleted(false);
                contMetricVector.add(containerDMetricInfo);
              }
            }
          }
          synchronized (contDMetricMap) {
            // Put even when the vector was reused; a wanted metric with no matching lines ends up
            // with an empty vector.
            this.contDMetricMap.put(metric, contMetricVector);
          }
        }
      }
      cleanUpData();
    } catch (Exception exception) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Getting Exception while parsing and setting of data.", exception);
    }
  }

  private void cleanUpData() {
    synchronized (contDMetricMap) {
      for (Map.Entry<String, Vector<ContainerDMetricInfo>> entry : this.contDMetricMap.entrySet()) {
        Vector<ContainerDMetricInfo> vecObjList = entry.getValue();
        // Iterator removal is needed here; removing from the Vector inside a for-each loop would
        // throw ConcurrentModificationException.
        for (Iterator<ContainerDMetricInfo> iterator = vecObjList.iterator(); iterator.hasNext();) {
          ContainerDMetricInfo contObj = iterator.next();
          if (contObj.isDeleted())
            iterator.remove();
        }
      }
    }
  }

  private synchronized void setMarkDeletable() {
    for (Map.Entry<String, Vector<ContainerDMetricInfo>> entry : this.contDMetricMap.entrySet()) {
      Vector<ContainerDMetricInfo> vecObjList = entry.getValue();
      for (ContainerDMetricInfo contObj : vecObjList) {
        contObj.setDeleted(true);
      }
    }
  }
}
