/*
 * Collects statistics for each queue from the TIBCO EMS admin API and stores one TibcoQueueModel
 * per queue in the caller's map, keyed by a vector name. Counters such as consumer, pending, limit
 * and prefetch values are copied directly from the queue info. Inbound and outbound rates and
 * totals come from separate StatData objects, and either of these may be absent. A failed
 * statistics call closes the admin connection and rethrows. A null or empty result is also raised
 * as an exception, so a sample with no queues counts as a failure rather than an empty map.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.StatData;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class TibcoQueueDataGenrtor implements ITibcoDataGenerator
{
    private final String className = "TibcoQueueDataGenrtor";
    private HashMap<String, TibcoModel> modelDataMap = new HashMap<String, TibcoModel>();

    @Override
    public void getAndSetData(CmonLog log, TibjmsAdmin admin, ConnectionConfiguration serverConfiguration, Map<String, TibcoModel> map) throws Exception
    {
        if (log.debugLevel >= CmonLog.DEBUG)
            log.debugLog(className, "getAndSetData", "", "", "Method called.");

        try
        {
            // Returning early leaves the map unchanged for this sample.
            if (admin == null)
            {
                log.errorLog(className, "getAndSetData", "", "", "It seems connection has been closed with Tibco server.");
                return;
            }

            QueueInfo[] queueInfo = null;
            Object queueData = null;
            try
            {
                queueInfo = admin.getQueuesStatistics();
            }
            catch (TibjmsAdminException ex)
            {
                log.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting Queue info :- ", ex);
                // The admin connection is closed before rethrowing, so the caller has to build a
                // new one before the next call.
                if (admin != null)
                    admin.close();
                queueData = null;
                throw ex;
            }

            // Unlike a missing admin, an empty queue list is reported by throwing. The outer catch
            // then logs the exception and rethrows it.
            if (queueInfo == null || queueInfo.length == 0)
            {
                log.errorLog(className, "getAndSetData", "", "", "Unable to get queue metrics.");
                throw new Exception("Unable to get queue metrics.");
            }

            // Null entries in the returned array are skipped rather than failing the whole sample.
            for (QueueInfo qInfo : queueInfo)
            {
                if (qInfo == null)
                    continue;

                TibcoQueueModel model = new TibcoQueueModel();

                String key = "";
                String vectorNameWithPrefix = "";

                // Example: prefix EMS1 with separator _ and queue orders give EMS1_orders. The
                // other branch uses the bare queue name. Queues whose vector names are equal
                // overwrite each other in the map.
                if (serverConfiguration.getVectorPrefix() != "")
                    vectorNameWithPrefix = serverConfiguration.getVectorPrefix() + serverConfiguration.getVectorSeparator() + qInfo.getName();
                else
                    vectorNameWithPrefix = qInfo.getName();

                model.setConsumer(qInfo.getConsumerCount());
                model.setPendingMessageSize(qInfo.getPendingMessageSize());
                model.setPendingMsgCount(qInfo.getPendingMessageCount());
                model.setMaxPendingMessageSize(qInfo.getMaxBytes());
                model.setMaxPendingMsgCount(qInfo.getMaxMsgs());
                model.setPendingPersistentMessageCount(qInfo.getPendingPersistentMessageCount());
                model.setPendingPersistentMessageSize(qInfo.getPendingPersistentMessageSize());
                model.setMsgInTransitionCount(qInfo.getInTransitMessageCount());
                model.setMaxRedeliveryMsgCount(qInfo.getMaxRedelivery());
                model.setDeliverMessageCount(qInfo.getDeliveredMessageCount());
                model.setFlowControlMaxBytes(qInfo.getFlowControlMaxBytes());
                model.setReceiverCount(qInfo.getReceiverCount());
                model.setPrefetchMsgCount(qInfo.getPrefetch());

                // Inbound and outbound statistics are each optional. When one of them is null, its
                // four fields keep the model's default values.
                StatData inboundStatData = qInfo.getInboundStatistics();
                if (inboundStatData != null)
                {
                    model.setInboundMsgPerSec(inboundStatData.getMessageRate());
                    model.setInboundBytePerSec(inboundStatData.getByteRate());
                    model.setInboundTotalBytes(inboundStatData.getTotalBytes());
                    model.setInboundTotalMsg(inboundStatData.getTotalMessages());
                }

                StatData outboundStatData = qInfo.getOutboundStatistics();
                if (outboundStatData != null)
                {
                    model.setOutBoundMsgperSec(outboundStatData.getMessageRate());
                    model.setOutboundBytePerSec(outboundStatData.getByteRate());
                    model.setOutboundTotalBytes(outboundStatData.getTotalBytes());
                    model.setOutBoundTotalMsg(outboundStatData.getTotalMessages());
                }

                if (log.debugLevel >= CmonLog.DEBUG)
                    log.debugLog(className, "getAndSetData", "", "", "Queue Name :-" + vectorNameWithPrefix + ", model :-" + model.toString());

                map.put(vectorNameWithPrefix, model);
            }
        }
        catch (Exception ex)
        {
            log.stackTraceLog(className, "", "", "", "Exception in getting queue metrics :-", ex);
            throw ex;
        }

    }
}
