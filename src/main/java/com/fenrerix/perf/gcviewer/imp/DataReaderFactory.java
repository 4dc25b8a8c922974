package com.fenrerix.perf.gcviewer.imp;

import com.fenrerix.perf.gcviewer.GCViewerUtils;
import com.fenrerix.perf.gcviewer.model.GCModel;

import java.io.InputStream;
import java.util.Vector;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Chooses the reader of a GC log by its JVM type. With no known type given, the type is found from
 * the lines read and kept in jvmType, so later samples skip the search.
 */
public class DataReaderFactory {

	private static String className = "DataReaderFactory";

	/** Sun logs written with -XX:+PrintHeapAtGC, read by DataReaderSunHeapInfo */
	public static final String SUN_HEAP_INFO = "sun_heap_info";
	/** IBM J9 verbose GC logs, read by DataReaderIBMJ95 */
	public static final String IBM = "IBM";
	/** JRockit -Xverbose:memory logs, read by DataReaderJRockit1_6 */
	public static final String JROCKIT = "JRockit";
	/** HP-UX -Xverbosegc logs, read by DataReaderHPUXGeneric */
	public static final String HP_UX = "hp_ux";
	/** G1 logs, read by DataReaderSun1_6_0UPG1 */
	public static final String ORACLE_G1 = "oracle1_8_0_g1";
	/**
	 * Java 8 -XX:+PrintGCDetails logs, and those of the parallel collector (PSYoungGen) of any
	 * version, whose sections carry no pause of their own; read by DataReaderSun1_6_0
	 */
	public static final String ORACLE = "oracle1_8_0";
	/** Java 6 and 7 -XX:+PrintGCDetails logs of the other collectors, read by DataReaderSun1_6_0 */
	public static final String SUN = "sun1_6_0";

	private static final String[] JVM_TYPES = {SUN_HEAP_INFO, IBM, JROCKIT, HP_UX, ORACLE_G1, ORACLE, SUN};

	/** JVM type of the log; "" until it is given or found. */
	public String jvmType;
	/** Index in the lines of the last line read from the head of the file, or -1 if none. */
	public int before4KEndLineIndex = -1;

	private GCModel previousModel;

	/**
	 * @param jvmType JVM type given by the monitor's -j option or found in an earlier sample; any
	 * other value makes getDataReader find it from the lines.
	 * @param previousModel model of the previous sample
	 */
	public DataReaderFactory(String jvmType, GCModel previousModel) {
		this.jvmType = jvmType == null ? "" : jvmType;
		this.previousModel = previousModel;
	}

	/**
	 * Returns a DataReader for the formats read from the stream, or, for the IBM J9 and heap info
	 * formats that are read from the lines with their offsets, the GCModel they filled. Returns
	 * null when the format is not known.
	 * @param fileSizeToRead KB read from the head of the file on its first read
	 * @param in the data read, as one stream
	 * @param lines the same data, line by line
	 * @param logFileName the GC log file
	 * @param prevOffSet offset the data was read from; a model read from the lines keeps it until a
	 * complete block is found
	 * @param gcViewerUtils gets the IBM J9 flag
	 * @param countTenuredAsFull whether a tenured collection of a Sun log counts as a full GC
	 * @param offsets file offset of the end of each line
	 * @param startTimeCMS start time of a CMS cycle left open by the previous sample, -1 if none
	 * @param flagStartCMSBlock whether a CMS cycle is left open by the previous sample
	 */
	public Object getDataReader(int fileSizeToRead, InputStream in, Vector lines, String logFileName, long prevOffSet,
			GCViewerUtils gcViewerUtils, boolean countTenuredAsFull, Vector offsets, CmonLog cmonLog, CmonConfig cmonConfig,
			double startTimeCMS, boolean flagStartCMSBlock) {
		String type = knownType(jvmType);
		if (type == null) {
			type = findType(lines);
			cmonLog.debugLog(className, "getDataReader", "", "", "JVM type found from the GC log = " + type + ", lines from the file head = " + (before4KEndLineIndex + 1));
		}
		if (type == null) {
			cmonLog.errorLog(className, "getDataReader", "", "", "GC log format of " + logFileName + " is not known.");
			return null;
		}
		jvmType = type;
		gcViewerUtils.setIBMJ9Flag(type.equals(IBM));
		cmonLog.debugLog(className, "getDataReader", "", "", "File format: " + jvmType + ", KB read from the file head = " + fileSizeToRead);

		if (type.equals(SUN_HEAP_INFO)) {
			GCModel model = new GCModel(logFileName, prevOffSet);
			model.setStartTimeCMSCycle(startTimeCMS);
			model.setStartCMSCycleFlag(flagStartCMSBlock);
			return new DataReaderSunHeapInfo(previousModel, model, cmonLog, cmonConfig).printHeapInfo(lines, offsets);
		} else if (type.equals(IBM)) {
			return new DataReaderIBMJ95(new GCModel(logFileName, prevOffSet), cmonLog, cmonConfig).printInfo(lines, offsets);
		} else if (type.equals(JROCKIT)) {
			return new DataReaderJRockit1_6(in, new GCModel(true), cmonLog, cmonConfig);
		} else if (type.equals(HP_UX)) {
			return new DataReaderHPUXGeneric(in, new GCModel(true), cmonLog, cmonConfig);
		} else if (type.equals(ORACLE_G1)) {
			return new DataReaderSun1_6_0UPG1(in, cmonLog);
		} else {
			return new DataReaderSun1_6_0(in, countTenuredAsFull, cmonLog);
		}
	}

	/** The JVM type of this factory named as getDataReader names it, ignoring case; null if none. */
	private static String knownType(String type) {
		for (String known : JVM_TYPES) {
			if (known.equalsIgnoreCase(type))
				return known;
		}
		return null;
	}

	/**
	 * Finds the format from the marks its lines carry. The formats are tried in this order, each
	 * over all lines, because a heap info log also holds -XX:+PrintGCDetails lines and a G1 log
	 * "[Full GC" lines.
	 */
	private static String findType(Vector lines) {
		if (anyLine(lines, "Heap before GC invocations", "Heap before gc invocations"))
			return SUN_HEAP_INFO;
		if (anyLine(lines, "<af type=\"", "<af-start ", "<sys id=\"", "<sys-start ", "<con event=\"", "<concurrent-collection-start ", "<gc type=\""))
			return IBM;
		if (anyLine(lines, "[INFO ][memory ]"))
			return JROCKIT;
		if (anyLine(lines, "<GC: "))
			return HP_UX;
		if (anyLine(lines, "[GC pause", "Garbage-First", "-XX:+UseG1GC"))
			return ORACLE_G1;
		if (anyLine(lines, "[GC (", "[Full GC (Allocation", "[Full GC (Ergonomics", "[Full GC (Metadata", "[Full GC (System.gc())", "Metaspace", "[PSYoungGen"))
			return ORACLE;
		if (anyLine(lines, "[GC", "[Full GC"))
			return SUN;
		return null;
	}

	private static boolean anyLine(Vector lines, String... marks) {
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).toString();
			for (String mark : marks) {
				if (line.indexOf(mark) != -1)
					return true;
			}
		}
		return false;
	}
}
