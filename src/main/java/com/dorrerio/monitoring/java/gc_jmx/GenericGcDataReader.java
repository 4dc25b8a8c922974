/*
 * Base class for the JVM-specific GC readers. It supplies a shared step that reads heap usage from
 * the java.lang:type=Memory MBean and stores it on a model. The committed and used byte counts are
 * converted to KB, and their ratio is kept as a percentage.
 */
package com.dorrerio.monitoring.java.gc_jmx;

import com.dorrerio.monitoring.common.MBeanDataReader;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import monitor.common.CmonLog;

public abstract class GenericGcDataReader implements MBeanDataReader{
	private static final String className = "GenericGcDataReader";

	/**
	 * For example, 524288 used bytes and 1048576 committed bytes give 512 KB, 1024 KB and 50
	 * percent. A committed value of 0 gives 0 percent, and the percentage is capped at 100.
	 */
	public void getAndSetHeapMemoryData(CmonLog cmonLog, MBeanServerConnection mbServerConnection, GenericGcModel model)
			throws Exception {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(GenericGcDataReader.class.getSimpleName(), "getAndSetHeapMemoryData", "", "",
					"Method Started. ");
		}
		try {
			ObjectName platFormObjectName = new ObjectName("java.lang:type=Memory");
			CompositeData fldValue = (CompositeData) mbServerConnection.getAttribute(platFormObjectName, "HeapMemoryUsage");
			if (cmonLog.debugLevel >= CmonLog.TRACE)
				cmonLog.debugLog(className, "getAndSetHeapMemoryData", "", "", "Heap data found for object = "
						+ fldValue + " with values : " + fldValue.get("used") + " ," + fldValue.get("committed"));



			// Allocated memory must be set before the percentage line, because that line reads it
			// back through getHeapAlloctedMemory.
			model.setHeapAlloctedMemory(GcUtils.getValueInKB(fldValue.get("committed")));
			model.setHeapUsedMemory(GcUtils.getValueInKB(fldValue.get("used")));
			model.setHeapUsedMemoryPct(GcUtils.calculatePctValue(model.getHeapUsedMemory(),model.getHeapAlloctedMemory()));
			
		} catch (AttributeNotFoundException ae) {
			cmonLog.stackTraceLog(GenericGcDataReader.class.getSimpleName(), "getAndSetSurvivorSpaceStatistics", "", "",
					"Attribute Not Found Exception found ", ae);

		} catch (Exception e) {
			throw e;
		}
	}

}
