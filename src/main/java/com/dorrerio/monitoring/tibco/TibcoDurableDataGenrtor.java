/*
 * Reads every durable subscription from the EMS admin connection and turns each named one into a
 * TibcoDurableModel keyed by its vector name. A missing connection, a null or empty durable list,
 * or any exception makes the method return null instead of a map, so callers must check for null
 * before using the result.
 */
package com.dorrerio.monitoring.tibco;

import com.tibco.tibjms.admin.DurableInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;

import java.util.HashMap;

import monitor.common.CmonLog;

public class TibcoDurableDataGenrtor implements ITibcoDataGenerator {

	private final String className = "TibcoDurableDataGenrtor";

	@Override
	public HashMap<String, TibcoModel> getAndSetData(CmonLog log, TibjmsAdmin admin,
			ConnectionConfiguration connectionConfiguration) {

		final String methodName = "getAndSetData";

		log.debugLog(className, methodName, "", "", "Method called.");
		try {
			final HashMap<String, TibcoModel> returnableValue;
			if (admin == null) {
				log.errorLog(className, methodName, "", "", "It seems Connection has been break with tibco admin server, hence not going to capture producer data in this sample.");
				return null;
			}
			DurableInfo[] durableList = admin.getDurables();
			if (durableList == null || durableList.length <= 0) {
				log.errorLog(className, methodName, "", "", "No durables found to get the durables metrics");
				return null;
			} else {
				returnableValue = new HashMap<String, TibcoModel>();
				for (DurableInfo info : durableList) {
					String vectorName = info.getDurableName();
					// Durables with a null or empty name are skipped. Otherwise a non-empty prefix
					// is joined by the separator, so prefix "EMS", separator "_" and durable
					// "sub1" give "EMS_sub1".
					if (vectorName != null && !vectorName.equals("")) {
						if (!"".equals(connectionConfiguration.getVectorPrefix())) {
							vectorName = connectionConfiguration.getVectorPrefix() + connectionConfiguration.getVectorSeparator() + vectorName;
						}
					} else {
						continue;
					}
					TibcoDurableModel model = new TibcoDurableModel();
					model.setPendingMessagePerSec(info.getPendingMessageCount());
					model.setPendingMessageSize(info.getPendingMessageSize());
					model.setDeliveredMessageCount(info.getDeliveredMessageCount());
					log.debugLog(className, methodName, "", "", "Durable Model for vector :- " + vectorName + ", Model =" + model.toString());
					// Two durables that end with the same vector name overwrite each other, and
					// the later one is kept.
					returnableValue.put(vectorName, model);
				}

				return returnableValue;
			}
		} catch (Exception e) {
			log.stackTraceLog(className, methodName, "", "", "Exception in getting metrics for durables :- ", e);
			return null;
		}
	}

}
