/*
 * Picks a reader by scheduler type name, ignoring case; unmatched types yield null and a null type
 * throws.
 */
package com.dorrerio.monitoring.yarn;

import monitor.common.CmonLog;

public class YarnFactory {

    public static Object getDataReader(String type, CmonLog cmonLog) {
        if (type.equalsIgnoreCase("capacity")) {
            return new YarnCapacityProcessDataReader(cmonLog);
        } else if (type.equalsIgnoreCase("fair")) {
            return new YarnFairProcessDataReader(cmonLog);
        }
        return null;
    }
}
