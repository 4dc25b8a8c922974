/*
 * Hands out a ServerHealthDataProducer for the requested data. It looks the producer up and
 * registers the caller as a consumer. Only when the producer's isNeedToProduceData flag is set
 * does it initialise the producer and start it on its own thread.
 */
package com.dorrerio.monitoring.server_health;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * This class initiate data producer 
 * 
 */
public class ServerHealthDataProcessorFactory
{
  private static String className = "ServerHealthDataProcessorFactory";
  /**
   * Synchronized on the class, so two callers never interleave the flag checks, init and thread
   * start.
   */
  public static synchronized ServerHealthDataProducer getDataProducer(cm_server_health_stats_v2 consumer, String dataToProduce, CmonLog logger, CmonUtils utils, long dataProducerTimeInterval, String logHeader, String _testrun)
  {
    if (logger.debugLevel >= CmonLog.INFO)
      logger.debugLog(className, "getDataProducer", "", "", "Method Called.");
    
    ServerHealthDataProducer dataProducerInstance = ServerHealthDataProducer.getDataProducer(dataToProduce, logger);
    if (dataProducerInstance.isNeedToProduceData)
    {
      dataProducerInstance.init(logger, utils, dataProducerTimeInterval, dataToProduce, logHeader, _testrun, consumer);
    }
    
    // Runs on both paths, after init and before the thread starts.
    dataProducerInstance.registerConsumer(consumer);
    if (dataProducerInstance.isNeedToProduceData)
    {
      if (logger.debugLevel >= CmonLog.INFO)
        logger.debugLog(className, "getDataProducer", "", "", "Server Health data producer thread is starting.");
      
      new Thread(dataProducerInstance, dataProducerInstance.getProducerName()).start();
    }
    
    if (logger.debugLevel >= CmonLog.INFO)
      logger.debugLog(className, "getDataProducer", "", "", "Method End.");
    return dataProducerInstance;
  }
}
