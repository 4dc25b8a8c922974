/*
 * Collects per-producer statistics from the EMS server and returns them as TibcoProducerModel
 * objects. Each is keyed by a vector name that encodes the destination kind, the destination name
 * and the producer, connection and session IDs. A missing connection, a failed statistics call or
 * any other exception yields null. A failed statistics call also closes the admin connection. An
 * empty producer list yields an empty map rather than null.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.ProducerInfo;
import com.tibco.tibjms.admin.StatData;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.util.HashMap;

import monitor.common.CmonLog;

public class TibcoProducerDataGenrtor implements ITibcoDataGenerator {

	private final String className = "TibcoProducerDataGenrtor";
	
	private String vectorSeparator = "_";
	
	@Override
	public HashMap<String, TibcoModel> getAndSetData(CmonLog log, TibjmsAdmin admin,
			ConnectionConfiguration connectionConfiguration) {
		//hashmap to return
		HashMap<String, TibcoModel> returnableValue = new HashMap<>();
		final String methodName = "getAndSetData";
		log.debugLog(className, methodName, "", "", "Method called.");
		try {
			if (admin == null) {
				log.errorLog(className, methodName, "", "", "It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");
				return null;
			}
			ProducerInfo producerList[] = null;
			try {
				// On a TibjmsAdminException the admin connection is closed before null is
				// returned, so the connection passed in is no longer usable by the caller.
				producerList = admin.getProducersStatistics();
			} catch (TibjmsAdminException e) {
				log.stackTraceLog(className, methodName, "", "", "Exception in getting consumer info :- ", e);
				if (admin != null) {
					admin.close();
				}
				admin = null;
				return null;
			}
			for (ProducerInfo info : producerList) {
				String sessionName = "";
				int destType = info.getDestinationType();
				String destinationName = info.getDestinationName();
				String vectorName = null;
				// Producers without a destination name are skipped. Destination type 2 becomes a
				// "topic-" name and any other type a "queue-" name.
				if (destinationName != null && !destinationName.equals("")) {
					// destination type 2 is a topic
					if (destType == 2) {
						vectorName = "topic-" + destinationName;
					} else {
						vectorName = "queue-" + destinationName;
					}
				} else {
					continue;
				}
				sessionName = "";
				// With prefix "EMS", separator "_", topic "orders" and producer 5 on connection
				// 12, session 3, the key is
				// "EMS_topic-orders_Producer-5-ConnectionId-12-SessionId-3". Without a prefix the
				// leading "EMS_" is dropped.
				if (!"".equals(connectionConfiguration.getVectorPrefix())) {
					vectorName = connectionConfiguration.getVectorPrefix() + connectionConfiguration.getVectorSeparator() + vectorName
							+ connectionConfiguration.getVectorSeparator() + "Producer-" + info.getID() + "-ConnectionId-" + info.getConnectionID()
							+ "-SessionId-" + info.getSessionID();
				} else {
					vectorName = vectorName + connectionConfiguration.getVectorSeparator() + "Producer-" + info.getID() + "-ConnectionId-"
							+ info.getConnectionID() + "-SessionId-" + info.getSessionID();
				}
				TibcoProducerModel model = new TibcoProducerModel();
				StatData statData = info.getStatistics();
				// A producer with no statistics is still put in the map, holding whatever values a
				// fresh model starts with.
				if (statData == null) {
					log.errorLog(className, methodName, "", "", "Producer statistics not found from tibco server, hence skiiping.");
				} else {
					model.setProducedMessagePerSec(statData.getMessageRate());
					model.setProducedBytesPerSec(statData.getByteRate());
					model.setProducedTotalMessages(statData.getTotalMessages());
					model.setProducedTotalBytes(statData.getTotalBytes());
				}
				log.debugLog(className, methodName, "", "", "Model created for vector =." + "" + vectorName + ", Model =" + model.toString());
				returnableValue.put(vectorName, model);
			}
		} catch (Exception e) {
			log.stackTraceLog(className, methodName, "", "", "Exception in getting data for Producers :-", e);
			return null;
		}
		return returnableValue;
	}

}
