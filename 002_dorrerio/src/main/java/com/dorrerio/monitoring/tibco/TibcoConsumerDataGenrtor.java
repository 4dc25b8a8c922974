/*
 * Reads per-consumer statistics from an EMS admin handle and stores one TibcoConsumerModel per
 * consumer in the caller's map. Each model holds byte and message rates, totals, and pending
 * message count and size. Consumers without a destination name are skipped. Keys combine the
 * optional vector prefix, destination kind and name, and the consumer, connection and session IDs.
 * Errors are logged and rethrown.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.ConsumerInfo;
import com.tibco.tibjms.admin.StatData;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * This class is used to getting consumers data from Tibco formatted in model.
 * @see TibcoConsumerModel
 */
public class TibcoConsumerDataGenrtor implements ITibcoDataGenerator
{
  private final String className = "TibcoConsumerDataGenrtor";

  private String vectorSeparator = "_";
  private HashMap<String, TibcoModel> modelDataMap = new HashMap<String, TibcoModel>();

  /**
   * It will connect to Tibco and get consumer's metrics from it.
   * 
   * @param cmonLog cmonLog class obj
   * @param tibcoAdmin TibjmsAdmin class obj
   * @param configuration ConnectionConfiguration class obj
   * @param consumerMetricsInTibco Map<String, TibcoModel> store consumer metrics from Tibco
   * @throws Exception
   */
  @Override
  public void getAndSetData(CmonLog cmonLog, TibjmsAdmin tibcoAdmin, ConnectionConfiguration configuration,
      Map<String, TibcoModel> consumerMetricsInTibco) throws Exception
  { 
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");

    try
    {
      // A null handle ends this sample quietly with only an error log and no exception, unlike the
      // empty-result case below.
      if (tibcoAdmin == null)
      {
        cmonLog.errorLog(className, "getAndSetData", "", "",
            "It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");
        return;
      }

      TibcoConsumerModel consumerModel = null;
      ConsumerInfo[] consumers = null;
      
      try
      {
        // On an admin error, the handle is closed before the exception is rethrown, so the
        // caller's admin object is unusable afterwards.
        consumers = tibcoAdmin.getConsumersStatistics();
      }
      catch (TibjmsAdminException e)
      {
        cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting consumer info :- ", e);
        if (tibcoAdmin != null)
          tibcoAdmin.close();
        tibcoAdmin = null;
        throw e;
      }

      // Having no consumers at all is raised as an Exception. The outer catch then logs it again
      // and rethrows it.
      if (consumers == null || consumers.length == 0)
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "No consumer found, hence furhter data genration process will be stopped.");
        throw new Exception("No consumer found, hence furhter data genration process will be stopped.");
      }

      for (ConsumerInfo consumer : consumers)
      {

        int desType = consumer.getDestinationType();
        String desName = consumer.getDestinationName();
        
        // Consumers with a null or empty destination name are skipped and get no entry in the map.
        if(desName == null || desName.equals(""))
          continue;
        
        StatData consumerStatistics = null;

        String desNameWithType = null;
        // destination type 2 is a topic, anything else is treated as a queue
        desNameWithType = desType == 2 ? "topic-" : "queue-";
        
       
        
        String key = "";
        // With prefix P, separator _, topic orders and consumer 5 on connection 3, session 7, the
        // key is P_topic-orders_Consumer-5-ConnectionId-3-SessionId-7. Without a prefix the
        // leading P_ is dropped.
        if (!"".equals(configuration.getVectorPrefix()))
        {
          key = configuration.getVectorPrefix() + configuration.getVectorSeparator() + desNameWithType + desName
              + configuration.getVectorSeparator() + "Consumer-" + consumer.getID() + "-ConnectionId-"
              + consumer.getConnectionID() + "-SessionId-" + consumer.getSessionID();
        }
        else
        {
          key = desNameWithType + desName + configuration.getVectorSeparator() + "Consumer-" + consumer.getID()
              + "-ConnectionId-" + consumer.getConnectionID() + "-SessionId-" + consumer.getSessionID();
        }

        consumerModel = new TibcoConsumerModel();
        
        consumerStatistics = consumer.getStatistics();
        // Missing statistics are logged but do not skip the consumer. The four consumption values
        // keep whatever the new model starts with, while the pending counts are still set.
        if(consumerStatistics == null){
          cmonLog.errorLog(className, "getAndSetData", "", "", "Consumer Statistics could not found from tibco server.");
        }
        else
        {
          consumerModel.setConsumedBytesPerSec(consumerStatistics.getByteRate());
          consumerModel.setConsumedMessagePerSec(consumerStatistics.getMessageRate());
          consumerModel.setConsumedTotalBytes(consumerStatistics.getTotalBytes());
          consumerModel.setConsumedTotalMessages(consumerStatistics.getTotalMessages());

        }
        
        // Pending values come from the consumer itself, so they are recorded even when its
        // statistics are absent.
        consumerModel.setPendingMsgCount(consumer.getPendingMessageCount());
        consumerModel.setPendingMsgSize(consumer.getPendingMessageSize());
        
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Consumer Statistics =:" + consumerModel.toString());

        // A repeated key replaces the earlier consumer's model.
        consumerMetricsInTibco.put(key, consumerModel);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting consumer info and setting into the model :-", e);
      throw e;
    }
  }
}
