/*
 * Gets the ServerHealthDataProducer for a server type and registers the consumer with it in every
 * case. The producer is initialised and started on a thread named after it only when it reports
 * that it needs to produce data.
 */
package com.dorrerio.monitoring.server_health;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ServerHealthDataProcessorFactory {
  
  private static String className = "ServerHealthDataProcessorFactory";
  
  /**
   * Synchronized at class level, so concurrent callers run this check, setup and start one at a
   * time. The consumer is registered before the thread starts, so the new thread already sees it.
   */
  public synchronized static ServerHealthDataProducer getDataProducer(cm_server_health_stats_v2 consumer, String serverType, CmonLog cmonLog, CmonUtils cmonUtils, long stdInterval, String serverName, String tierName) {
    ServerHealthDataProducer dataProducer;
    cmonLog.debugLogAlways(className, "getDataProducer", "", "", "Method Called.");
    dataProducer = ServerHealthDataProducer.getDataProducer(serverType, cmonLog);

    if (dataProducer.isNeedToProduceData) {
      dataProducer.init(cmonLog,cmonUtils, stdInterval, serverType, serverName, tierName, consumer);
    }

    dataProducer.registerConsumer(consumer);

    if (dataProducer.isNeedToProduceData) {
      cmonLog.debugLogAlways(className, "getDataProducer", "", "", "Server Health data producer thread is starting.");
      new Thread(dataProducer, dataProducer.getProducerName()).start();
    }

    cmonLog.debugLogAlways(className, "getDataProducer", "", "", "Method End.");
    return dataProducer;
  }
}
