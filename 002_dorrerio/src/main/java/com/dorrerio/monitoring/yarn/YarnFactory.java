/*
 * Picks a reader by scheduler type, ignoring case: "capacity" or "fair"; any other type returns
 * null, so callers must check.
 */
package com.dorrerio.monitoring.yarn;

import monitor.common.CmonLog;

public class YarnFactory {

	public static AbstarctDataReader getDataReader(String schedularType, CmonLog cmonLog) {
		if (schedularType.equalsIgnoreCase("capacity")) {
			return new YarnCapacityProcessDataReader(cmonLog);
		} else if (schedularType.equalsIgnoreCase("fair")) {
			return new YarnFairProcessDataReader(cmonLog);
		}
		return null;
	}

}
