/*
 * Reads the durable subscriptions from the TIBCO EMS admin connection and stores one
 * TibcoDurableModel per named durable in the caller's map, keyed by a vector name. The vector name
 * is the configured prefix, the separator and the durable name. When the prefix equals the empty
 * string, the vector name is just the durable name. Each model takes the durable's pending count,
 * pending size and delivered count. Any exception is logged with its stack trace and rethrown, so
 * the caller decides whether the sample fails.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.DurableInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class TibcoDurableDataGenrtor implements ITibcoDataGenerator
{
    private final String className = "TibcoDurableDataGenrtor";
    private HashMap<String, TibcoModel> modelDataMap = new HashMap<String, TibcoModel>();

    @Override
    public void getAndSetData(CmonLog log, TibjmsAdmin admin, ConnectionConfiguration serverConfiguration, Map<String, TibcoModel> map) throws Exception
    {
        if (log.debugLevel >= CmonLog.DEBUG)
            log.debugLog(className, "getAndSetData", "", "", "Method called.");

        try
        {
            if (admin == null)
                log.errorLog(className, "getAndSetData", "", "", "It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");

            // get durables data
            DurableInfo[] durInf = new DurableInfo[0];
            durInf = admin.getDurables();
            String key = null;
            String vectorNameWithPrefix = "";

            if (durInf == null || durInf.length <= 0)
                log.errorLog(className, "getAndSetData", "", "", "No durables found to get the durables metrics");

            for (int i = 0; i < durInf.length; i++)
            {
                // get name of durables
                key = durInf[i].getDurableName();
                // Durables without a name are skipped, because the name is the only part of the
                // key that identifies them.
                if (key == null || key.equals(""))
                    continue;

                // Example: prefix EMS1, separator _ and durable orders give the key EMS1_orders. A
                // later durable with the same key replaces the earlier model in the map.
                if (!"".equals(serverConfiguration.getVectorPrefix()))
                    vectorNameWithPrefix = serverConfiguration.getVectorPrefix() + serverConfiguration.getVectorSeparator() + key;
                else
                    vectorNameWithPrefix = key;

                TibcoDurableModel model = new TibcoDurableModel();

                model.setPendingMessagePerSec(durInf[i].getPendingMessageCount());
                model.setPendingMessageSize(durInf[i].getPendingMessageSize());
                model.setDeliveredMessageCount(durInf[i].getDeliveredMessageCount());

                if (log.debugLevel >= CmonLog.DEBUG)
                    log.debugLog(className, "getAndSetData", "", "", "Durable Model for vector :- " + vectorNameWithPrefix + ", Model =" + model.toString());

                map.put(vectorNameWithPrefix, model);

            }

        }
        catch (Exception e)
        {
            log.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting metrics for durables :- ", e);
            throw e;
        }

    }
}
