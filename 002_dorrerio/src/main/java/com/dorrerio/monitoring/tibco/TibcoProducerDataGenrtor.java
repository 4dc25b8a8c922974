/*
 * Collects per-producer statistics from the TIBCO EMS admin API and writes one TibcoProducerModel
 * per producer into the caller's map. Producer statistics are fetched in a single call. On a
 * TibjmsAdminException the admin connection is closed before rethrowing, so the caller has to
 * reconnect before the next sample. Each producer is keyed by a vector name built from its
 * destination kind and name plus its producer, connection and session ids, which keeps producers
 * on the same destination apart. Other errors are logged and rethrown to the caller.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.ProducerInfo;
import com.tibco.tibjms.admin.StatData;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class TibcoProducerDataGenrtor implements ITibcoDataGenerator
{
    private final String className = "TibcoProducerDataGenrtor";

    private String vectorSeparator = "_";
    private HashMap<String, TibcoModel> modelDataMap = new HashMap<String, TibcoModel>();

    @Override
    public void getAndSetData(CmonLog log, TibjmsAdmin admin, ConnectionConfiguration serverConfiguration, Map<String, TibcoModel> map) throws Exception
    {
        if (log.debugLevel >= CmonLog.DEBUG)
            log.debugLog(className, "getAndSetData", "", "", "Method called.");

        try
        {
            // With no admin connection the method returns without touching the map, so that sample
            // has no producer entries.
            if (admin == null)
            {
                log.errorLog(className, "getAndSetData", "", "", "It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");
                return;
            }

            Object producerData = null;
            ProducerInfo[] producerInfo = null;
            try
            {
                producerInfo = admin.getProducersStatistics();
            }
            catch (TibjmsAdminException ex)
            {
                log.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting consumer info :- ", ex);
                // After this failure the admin object passed in is closed, so it cannot be used
                // for later calls.
                if (admin != null)
                    admin.close();
                producerData = null;
                throw ex;
            }

            for (ProducerInfo pInfo : producerInfo)
            {
                StatData producerStatData;
                String vectorNameWithPrefix = "";
                int destinationType = pInfo.getDestinationType();

                String producerStr = "";
                String key = pInfo.getDestinationName();
                if (key == null || key.equals(""))
                    continue;

                // Destination type 2 is treated as a topic and every other value as a queue. The
                // kind prefixes the destination name, for example topic-orders.
                if (destinationType == 2) // topic
                    producerStr = "topic" + "-" + key;
                else
                    // queue
                    producerStr = "queue" + "-" + key;

                String consumerIdWithVector = "";

                // Example: prefix EMS1, separator _, queue orders and producer id 5 on connection
                // 12, session 3 give EMS1_queue-orders_Producer-5-ConnectionId-12-SessionId-3. The
                // other branch drops the leading prefix and separator.
                if (serverConfiguration.getVectorPrefix() != "")
                    vectorNameWithPrefix = serverConfiguration.getVectorPrefix() + serverConfiguration.getVectorSeparator() + producerStr + serverConfiguration.getVectorSeparator() + "Producer-" + pInfo.getID() + "-ConnectionId-" + pInfo.getConnectionID() + "-SessionId-" + pInfo.getSessionID();
                else
                    vectorNameWithPrefix = producerStr + serverConfiguration.getVectorSeparator() + "Producer-" + pInfo.getID() + "-ConnectionId-" + pInfo.getConnectionID() + "-SessionId-" + pInfo.getSessionID();

                TibcoProducerModel model = new TibcoProducerModel();
                producerStatData = pInfo.getStatistics();

                // When the server returns no statistics, the model is still stored in the map,
                // with all four values left at their NaN defaults.
                if (producerStatData == null)
                    log.errorLog(className, "getAndSetData", "", "", "Producer statistics not found from tibco server, hence skiiping.");
                else
                {
                    model.setProducedMessagePerSec(producerStatData.getMessageRate());
                    model.setProducedBytesPerSec(producerStatData.getByteRate());
                    model.setProducedTotalMessages(producerStatData.getTotalMessages());
                    model.setProducedTotalBytes(producerStatData.getTotalBytes());
                }

                if (log.debugLevel >= CmonLog.DEBUG)
                    log.debugLog(className, "getAndSetData", "", "", "Model created for vector =." + vectorNameWithPrefix + ", Model =" + model.toString());

                map.put(vectorNameWithPrefix, model);
            }
        }

        catch (Exception e)
        {
            log.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting data for Producers :-", e);
            throw e;
        }
    }
}
