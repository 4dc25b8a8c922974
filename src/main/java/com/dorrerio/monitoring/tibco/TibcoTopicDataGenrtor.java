/*
 * Reads statistics for every topic on the EMS server and copies durable and subscriber counts,
 * pending and persistent message figures, limits, transport counts and inbound and outbound rates
 * into one TibcoTopicModel per topic. Keys are topic names with an optional prefix. A missing
 * connection, a failed statistics call (which also closes the admin connection), a null array or
 * any exception gives null. An empty array gives an empty map.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.StatData;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;
import com.tibco.tibjms.admin.TopicInfo;

import java.util.HashMap;

import monitor.common.CmonLog;

public class TibcoTopicDataGenrtor implements ITibcoDataGenerator {

	private final String className = "TibcoTopicDataGenrtor";

	@Override
	public HashMap<String, TibcoModel> getAndSetData(CmonLog log, TibjmsAdmin admin,
			ConnectionConfiguration connectionConfiguration) {
		final String methodName = "getAndSetData";
		log.debugLog(className, methodName, "", "", "Method called.");
		try {
			if (admin == null) {
				log.errorLog(className, methodName, "", "", "It seems connection with tibco server has been closed.");
				return null;
			}
			TopicInfo topicData[] = null;
			try {
				// A TibjmsAdminException closes the admin connection before null is returned, so
				// later samples need a new connection.
				topicData = admin.getTopicsStatistics();
			} catch (TibjmsAdminException e) {
				log.stackTraceLog(className, methodName, "", "", "Exception in getting Tibco info :- ", e);
				if (admin != null) {
					admin.close();
				}
				admin = null;
				return null;
			}
			if (topicData == null) {
				log.errorLog(className, methodName, "", "", "Unable to get topic statistics");
				return null;
			} else {
				final HashMap<String, TibcoModel> hashMapToReturn = new HashMap<String, TibcoModel>();
				for (TopicInfo info : topicData) {
					// Topic names are used without a null or empty check. A non-empty prefix is
					// joined by the separator, so "EMS" and "_" with "news" give "EMS_news".
					String vectName = info.getName();
					if (!"".equals(connectionConfiguration.getVectorPrefix())) {
						vectName = connectionConfiguration.getVectorPrefix() + connectionConfiguration.getVectorSeparator() + vectName;
					}
					TibcoTopicModel model = new TibcoTopicModel();
					model.setActiveDurableCount(info.getActiveDurableCount());
					model.setDurableCount(info.getDurableCount());
					// Only the number of export and import transports is kept, taken from the
					// lengths of the returned arrays.
					model.setExpTrns(info.getExportTransports().length);
					model.setImpTrns(info.getImportTransports().length);
					model.setSubsCount(info.getSubscriberCount());
					model.setConsumerCount(info.getConsumerCount());
					model.setFlowControlMaxBytes(info.getFlowControlMaxBytes());
					model.setPedingMsgperSec(info.getPendingMessageCount());
					model.setPendingMsgSizeKB(info.getPendingMessageSize());
					model.setPendingPersistentMsgCount(info.getPendingPersistentMessageCount());
					model.setPendingPersistentMsgSize(info.getPendingPersistentMessageSize());
					model.setPreFetchedMsgPerSec(info.getPrefetch());
					model.setRedeliveryDelay(info.getRedeliveryDelay());
					model.setMaxBytes(info.getMaxBytes());
					model.setMaxMsgs(info.getMaxMsgs());
					StatData statData = info.getInboundStatistics();
					// Inbound and outbound rate fields are set only when the matching statistics
					// object is present. If it is missing, those fields keep the model's initial
					// values.
					if (statData != null) {
						model.setInboundBytesPerSec(statData.getByteRate());
						model.setInboundMsgPerSec(statData.getMessageRate());
						model.setInboundbytes(statData.getTotalBytes());
						model.setInboundTotalMsg(statData.getTotalMessages());
					}
					StatData outboundStatData = info.getOutboundStatistics();
					if (outboundStatData != null) {
						model.setOutBoundBytesPerSec(outboundStatData.getByteRate());
						model.setOutboundMessagePerSec(outboundStatData.getMessageRate());
						model.setOutBoundBytes(outboundStatData.getTotalBytes());
						model.setOutboundTotalMsg(outboundStatData.getTotalMessages());
					}
					// Topics with equal keys overwrite each other, and the later one is kept.
					hashMapToReturn.put(vectName, model);
				}
				return hashMapToReturn;
			}
		} catch (Exception e) {
			log.stackTraceLog(className, methodName, "", "", "Exception in getting topic data :- ", e);
			return null;
		}
	}

}
