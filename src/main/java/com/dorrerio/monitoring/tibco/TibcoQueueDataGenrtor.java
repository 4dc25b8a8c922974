/*
 * Fetches statistics for every queue on the EMS server and copies counts, limits and inbound and
 * outbound rates into one TibcoQueueModel per queue. Each model is keyed by the queue name with an
 * optional prefix. If the statistics call fails, the admin connection is closed and null is
 * returned. A null or empty queue array, a missing connection or any later exception also gives
 * null.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.StatData;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;

import monitor.common.CmonLog;

public class TibcoQueueDataGenrtor implements ITibcoDataGenerator {

	private final String className = "TibcoQueueDataGenrtor";

	@Override
	public HashMap<String, TibcoModel> getAndSetData(CmonLog log, TibjmsAdmin admin,
			ConnectionConfiguration connectinConfiguration) {
		final String methodName = "getAndSetData";
		log.debugLog(className, methodName, "", "", "Method called.");
		try {
			if (admin == null) {
				log.errorLog(className, methodName, "", "", "It seems connection has been closed with Tibco server.");
				return null;
			}
			QueueInfo admindata[] = null;
			try {
				admindata = admin.getQueuesStatistics();
			} catch (TibjmsAdminException e) {
				log.stackTraceLog(className, methodName, "", "", "Exception in getting Queue info :- ", e);
				if (admin != null) {
					admin.close();
				}
				admin = null;
				return null;
			}
			if (admindata == null || admindata.length == 0) {
				log.errorLog(className, methodName, "", "", "Unable to get queue metrics.");
				return null;
			}
			 final HashMap<String, TibcoModel> vectorData = new HashMap<String, TibcoModel>();
			for (QueueInfo info : admindata) {
				// Null entries in the array are skipped. Queue names are not checked, so an empty
				// name still becomes a key. With prefix "EMS" and separator "_", queue "orders.in"
				// gives the key "EMS_orders.in".
				if (info != null) {
					TibcoQueueModel model = new TibcoQueueModel();
					String vectName = "";
					if (!"".equals(connectinConfiguration.getVectorPrefix())) {
						vectName = connectinConfiguration.getVectorPrefix() + connectinConfiguration.getVectorSeparator() + info.getName();
					} else {
						vectName = info.getName();
					}
					model.setConsumer(info.getConsumerCount());
					model.setPendingMessageSize(info.getPendingMessageSize());
					model.setPendingMsgCount(info.getPendingMessageCount());
					model.setMaxPendingMessageSize(info.getMaxBytes());
					model.setMaxPendingMsgCount(info.getMaxMsgs());
					model.setPendingPersistentMessageCount(info.getPendingPersistentMessageCount());
					model.setPendingPersistentMessageSize(info.getPendingPersistentMessageSize());
					model.setMsgInTransitionCount(info.getInTransitMessageCount());
					model.setMaxRedeliveryMsgCount(info.getMaxRedelivery());
					model.setDeliverMessageCount(info.getDeliveredMessageCount());
					model.setFlowControlMaxBytes(info.getFlowControlMaxBytes());
					model.setReceiverCount(info.getReceiverCount());
					model.setPrefetchMsgCount(info.getPrefetch());
					// Inbound and outbound rate fields are copied only when the server returns the
					// matching statistics object. Otherwise they keep the model's initial values.
					StatData inboundStatData = info.getInboundStatistics();
					if (inboundStatData != null) {
						model.setInboundMsgPerSec(inboundStatData.getMessageRate());
						model.setInboundBytePerSec(inboundStatData.getByteRate());
						model.setInboundTotalBytes(inboundStatData.getTotalBytes());
						model.setInboundTotalMsg(inboundStatData.getTotalMessages());
					}
					StatData outboundStatData = info.getOutboundStatistics();
					if (outboundStatData != null) {
						model.setOutBoundMsgperSec(outboundStatData.getMessageRate());
						model.setOutboundBytePerSec(outboundStatData.getByteRate());
						model.setOutboundTotalBytes(outboundStatData.getTotalBytes());
						model.setOutBoundTotalMsg(outboundStatData.getTotalMessages());
					}
					log.debugLog(className, methodName, "", "", "Queue Name :-" + vectName + ", model :-" + model.toString());
					// Queues that map to the same key overwrite each other, and the later one is
					// kept.
					vectorData.put(vectName, model);
				}
			}
			return vectorData;
		} catch (Exception e) {
			log.stackTraceLog(className, "", "", "", "Exception in getting queue metrics :-", e);
		}
		return null;
	}

}
