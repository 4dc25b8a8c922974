/*
 * Reads statistics for every topic from a TIBCO EMS admin connection and stores one
 * TibcoTopicModel per topic in the caller's map. Each key is the topic name, with the configured
 * prefix and separator in front when a prefix is set. Each model gets durable, subscriber and
 * consumer counts, pending message figures, limits and the number of import and export transports.
 * It also gets the inbound and outbound rate and total statistics when the server supplies them.
 * Any failure is logged and rethrown, and a failed fetch also closes the admin connection first.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.StatData;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;
import com.tibco.tibjms.admin.TopicInfo;

import java.util.Map;

import monitor.common.CmonLog;

/**
 * This class is used to get and set the tibco topic data in tibco models.
 */

public class TibcoTopicDataGenrtor implements ITibcoDataGenerator
{
  private final String className = "TibcoTopicDataGenrtor";
  
  @Override
  public void getAndSetData(CmonLog log, TibjmsAdmin admin, ConnectionConfiguration config, Map<String, TibcoModel> map) throws Exception
  {
    final String methodName = "getAndSetData";
    if (log.debugLevel >= CmonLog.DEBUG) {
      log.debugLog(className, methodName, "", "", "Method called.");
    }
    
    try
    {
      // A null admin is raised as an exception here, so the caller learns that this sample failed
      // instead of silently receiving an untouched map.
      if(admin == null)
      {
        log.errorLog(className, methodName, "", "", "It seems connection with tibco server has been closed.");
        throw new Exception("It seems connection with tibco server has been closed.");
      } 
      TopicInfo[] topicsStatistics = null;
      
      try
      {
        topicsStatistics = admin.getTopicsStatistics();  
      }
      catch(TibjmsAdminException e)
      {
        log.stackTraceLog(className, methodName, "", "", "Exception in getting Tibco info :- ", e);
        // The connection is closed before the TibjmsAdminException is passed on, and the outer
        // catch logs it a second time before rethrowing.
        if(admin != null) admin.close();
        admin = null;
        throw e;
      }
      
      // Only a null array is an error; an empty array passes through this check and simply adds
      // nothing to the map.
      if(topicsStatistics == null)
      {
        log.errorLog(className, methodName, "", "", "Unable to get topic statistics");
        throw new Exception("Unable to get topic statistics");
      }
      for (TopicInfo topicInfo : topicsStatistics)
      {
        // Unlike route names, topic names are not checked for null or empty before they become the
        // key.
        String vectorName = topicInfo.getName();
        
        // Prepared vector name with prefix if any
        if(!"".equals(config.getVectorPrefix()))  vectorName = config.getVectorPrefix() + config.getVectorSeparator()+vectorName;
        
        TibcoTopicModel topicModel = new TibcoTopicModel();
        topicModel.setActiveDurableCount(topicInfo.getActiveDurableCount());
        topicModel.setDurableCount(topicInfo.getDurableCount());
        // Only the counts of export and import transports are kept, taken from the lengths of the
        // returned arrays.
        topicModel.setExpTrns(topicInfo.getExportTransports().length);
        topicModel.setImpTrns(topicInfo.getImportTransports().length);
        topicModel.setSubsCount(topicInfo.getSubscriberCount());
        topicModel.setConsumerCount(topicInfo.getConsumerCount());
        topicModel.setFlowControlMaxBytes(topicInfo.getFlowControlMaxBytes());
        topicModel.setPedingMsgperSec(topicInfo.getPendingMessageCount());
        topicModel.setPendingMsgSizeKB(topicInfo.getPendingMessageSize());
        topicModel.setPendingPersistentMsgCount(topicInfo.getPendingPersistentMessageCount());
        topicModel.setPendingPersistentMsgSize(topicInfo.getPendingPersistentMessageSize());
        topicModel.setPreFetchedMsgPerSec(topicInfo.getPrefetch());
        topicModel.setRedeliveryDelay(topicInfo.getRedeliveryDelay());
        topicModel.setMaxBytes(topicInfo.getMaxBytes());
        topicModel.setMaxMsgs(topicInfo.getMaxMsgs());
        
        // Without inbound or outbound statistics, the matching four fields are left as
        // TibcoTopicModel initialises them.
        StatData inboundStatistics = topicInfo.getInboundStatistics();
        if(inboundStatistics != null)
        {
          topicModel.setInboundBytesPerSec(inboundStatistics.getByteRate());
          topicModel.setInboundMsgPerSec(inboundStatistics.getMessageRate());
          
          topicModel.setInboundbytes(inboundStatistics.getTotalBytes());
          topicModel.setInboundTotalMsg(inboundStatistics.getTotalMessages());
        }
        
        StatData outboundStatistics = topicInfo.getOutboundStatistics();
        if(outboundStatistics != null)
        {
          topicModel.setOutBoundBytesPerSec(outboundStatistics.getByteRate());
          topicModel.setOutboundMessagePerSec(outboundStatistics.getMessageRate());
          
          topicModel.setOutBoundBytes(outboundStatistics.getTotalBytes());
          topicModel.setOutboundTotalMsg(outboundStatistics.getTotalMessages());
        }

        // A topic whose vector name matches an earlier entry replaces that entry.
        map.put(vectorName, topicModel);
      }
    }
    catch (Exception e)
    {
      log.stackTraceLog(className, methodName, "", "", "Exception in getting topic data :- ", e);
      throw e;
    }
  }
}
