package com.fenrerix.perf.gcviewer.model;

import com.tagtraum.perf.gcviewer.math.DoubleData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The GC figures of one sample of a GC log: the readers fill the period ("Prd") values and the
 * memory of the latest collection, GCViewerStart adds the cumulative ("Cum") values and the
 * percentages. Sizes are in KB and times in seconds, except totalTime, in milliseconds. A reader
 * that keeps the collections one by one adds them as GCEvents.
 */
public class GCModel {

	/** Log formats a reader can mark its model with. */
	public enum Format { SUN_X_LOG_GC, HP_UX_LOG_GC }

	/** Log file the model was read from. */
	public String fileName;
	/** Offset in the log file up to which the data is read; the next sample starts there. */
	public long offSet;
	/** Offset of the end of the last line read, used to tell whether data was appended. */
	public long prevCompleleOffset;
	/** Time covered by the samples so far, in milliseconds. */
	public long totalTime;
	/** Start time of a CMS cycle not yet ended, -1 when none. */
	public double startTimeCMSCycle = -1;
	/** True while a CMS cycle is started and not yet ended. */
	public boolean flagStartCMSBlock;

	/** Whether a tenured collection counts as a full GC in getFullGCPause. */
	private boolean countTenuredAsFull;
	private Format format;
	private final List<GCEvent> events = new ArrayList<GCEvent>();
	private final DoubleData pause = new DoubleData();
	private final DoubleData fullGCPause = new DoubleData();
	private final DoubleData gcPause = new DoubleData();

	private double throughput;
	private double averageFreedMemory;
	private double prdTotalGCPause;
	private double totalPrdYoungFreedMemory;
	private long prdPermGC;
	private double allocateMemYoung;
	private double usedMemYoung;
	private double youngGCUsedMemPct;
	private double edanAllocatedMemory;
	private double edanUsedMemoryPCT;
	private double sur1AllocatedMemory;
	private double sur1UsedMemoryPCT;
	private double sur2AllocatedMemory;
	private double sur2UsedMemoryPCT;
	private double allocateMemTenured;
	private double usedMemTenured;
	private double postUsedMemTenured;
	private double tenuredGCUsedMemPct;
	private double allocateMemPerm;
	private double usedMemPerm;
	private double permGCUsedMemPct;
	private double footPrintGC;
	private double usedMemGC;
	private double jvmHeapUsedMemPct;
	private double totalPrdTimeYoungGC;
	private double totalPrdTimeTenuredGC;
	private double minTimeInYoungGC;
	private double maxTimeInYoungGC;
	private double minTimeInTenuredGC;
	private double maxTimeInTenuredGC;
	private double minTimeInTotalGC;
	private double maxTimeInTotalGC;
	private double suspensionTime;
	private double totalCumTimeYoungGC;
	private double totalCumTimeTenuredGC;
	private double totalCumTimeGC;
	private double totalPrdTenuredFreedMemory;
	private double totalPrdFreedMemory;
	private double totalCumYoungFreedMemory;
	private double totalCumTenuredFreedMemory;
	private double totalCumFreedMemory;
	private long prdYongGC;
	private long prdTenuredGC;
	private long totalPrdGC;
	private long totalCumYongGC;
	private long totalCumTenuredGC;
	private long totalCumGC;
	private boolean edenUsedMemPctBeforeZeroFlag;
	private boolean sur1UsedMemPctBeforeZeroFlag;
	private boolean sur2UsedMemPctBeforeZeroFlag;
	private boolean survivor1AddressFlag;
	private boolean survivor2AddressFlag;
	private String survivor1Address = "";
	private String survivor2Address = "";

	public double getAllocateMemYoung() {
		return allocateMemYoung;
	}

	public void setAllocateMemYoung(double allocateMemYoung) {
		this.allocateMemYoung = allocateMemYoung;
	}

	public double getUsedMemYoung() {
		return usedMemYoung;
	}

	public void setUsedMemYoung(double usedMemYoung) {
		this.usedMemYoung = usedMemYoung;
	}

	public double getYoungGCUsedMemPct() {
		return youngGCUsedMemPct;
	}

	public void setYoungGCUsedMemPct(double youngGCUsedMemPct) {
		this.youngGCUsedMemPct = youngGCUsedMemPct;
	}

	public double getEdanAllocatedMemory() {
		return edanAllocatedMemory;
	}

	public void setEdanAllocatedMemory(double edanAllocatedMemory) {
		this.edanAllocatedMemory = edanAllocatedMemory;
	}

	public double getEdanUsedMemoryPCT() {
		return edanUsedMemoryPCT;
	}

	public void setEdanUsedMemoryPCT(double edanUsedMemoryPCT) {
		this.edanUsedMemoryPCT = edanUsedMemoryPCT;
	}

	public double getSur1AllocatedMemory() {
		return sur1AllocatedMemory;
	}

	public void setSur1AllocatedMemory(double sur1AllocatedMemory) {
		this.sur1AllocatedMemory = sur1AllocatedMemory;
	}

	public double getSur1UsedMemoryPCT() {
		return sur1UsedMemoryPCT;
	}

	public void setSur1UsedMemoryPCT(double sur1UsedMemoryPCT) {
		this.sur1UsedMemoryPCT = sur1UsedMemoryPCT;
	}

	public double getSur2AllocatedMemory() {
		return sur2AllocatedMemory;
	}

	public void setSur2AllocatedMemory(double sur2AllocatedMemory) {
		this.sur2AllocatedMemory = sur2AllocatedMemory;
	}

	public double getSur2UsedMemoryPCT() {
		return sur2UsedMemoryPCT;
	}

	public void setSur2UsedMemoryPCT(double sur2UsedMemoryPCT) {
		this.sur2UsedMemoryPCT = sur2UsedMemoryPCT;
	}

	public double getAllocateMemTenured() {
		return allocateMemTenured;
	}

	public void setAllocateMemTenured(double allocateMemTenured) {
		this.allocateMemTenured = allocateMemTenured;
	}

	public double getUsedMemTenured() {
		return usedMemTenured;
	}

	public void setUsedMemTenured(double usedMemTenured) {
		this.usedMemTenured = usedMemTenured;
	}

	public double getPostUsedMemTenured() {
		return postUsedMemTenured;
	}

	public void setPostUsedMemTenured(double postUsedMemTenured) {
		this.postUsedMemTenured = postUsedMemTenured;
	}

	public double getTenuredGCUsedMemPct() {
		return tenuredGCUsedMemPct;
	}

	public void setTenuredGCUsedMemPct(double tenuredGCUsedMemPct) {
		this.tenuredGCUsedMemPct = tenuredGCUsedMemPct;
	}

	public double getAllocateMemPerm() {
		return allocateMemPerm;
	}

	public void setAllocateMemPerm(double allocateMemPerm) {
		this.allocateMemPerm = allocateMemPerm;
	}

	public double getUsedMemPerm() {
		return usedMemPerm;
	}

	public void setUsedMemPerm(double usedMemPerm) {
		this.usedMemPerm = usedMemPerm;
	}

	public double getPermGCUsedMemPct() {
		return permGCUsedMemPct;
	}

	public void setPermGCUsedMemPct(double permGCUsedMemPct) {
		this.permGCUsedMemPct = permGCUsedMemPct;
	}

	public double getFootPrintGC() {
		return footPrintGC;
	}

	public void setFootPrintGC(double footPrintGC) {
		this.footPrintGC = footPrintGC;
	}

	public double getUsedMemGC() {
		return usedMemGC;
	}

	public void setUsedMemGC(double usedMemGC) {
		this.usedMemGC = usedMemGC;
	}

	public double getJvmHeapUsedMemPct() {
		return jvmHeapUsedMemPct;
	}

	public void setJvmHeapUsedMemPct(double jvmHeapUsedMemPct) {
		this.jvmHeapUsedMemPct = jvmHeapUsedMemPct;
	}

	public double getTotalPrdTimeYoungGC() {
		return totalPrdTimeYoungGC;
	}

	public void setTotalPrdTimeYoungGC(double totalPrdTimeYoungGC) {
		this.totalPrdTimeYoungGC = totalPrdTimeYoungGC;
	}

	public double getTotalPrdTimeTenuredGC() {
		return totalPrdTimeTenuredGC;
	}

	public void setTotalPrdTimeTenuredGC(double totalPrdTimeTenuredGC) {
		this.totalPrdTimeTenuredGC = totalPrdTimeTenuredGC;
	}

	public double getMinTimeInYoungGC() {
		return minTimeInYoungGC;
	}

	public void setMinTimeInYoungGC(double minTimeInYoungGC) {
		this.minTimeInYoungGC = minTimeInYoungGC;
	}

	public double getMaxTimeInYoungGC() {
		return maxTimeInYoungGC;
	}

	public void setMaxTimeInYoungGC(double maxTimeInYoungGC) {
		this.maxTimeInYoungGC = maxTimeInYoungGC;
	}

	public double getMinTimeInTenuredGC() {
		return minTimeInTenuredGC;
	}

	public void setMinTimeInTenuredGC(double minTimeInTenuredGC) {
		this.minTimeInTenuredGC = minTimeInTenuredGC;
	}

	public double getMaxTimeInTenuredGC() {
		return maxTimeInTenuredGC;
	}

	public void setMaxTimeInTenuredGC(double maxTimeInTenuredGC) {
		this.maxTimeInTenuredGC = maxTimeInTenuredGC;
	}

	public double getMinTimeInTotalGC() {
		return minTimeInTotalGC;
	}

	public void setMinTimeInTotalGC(double minTimeInTotalGC) {
		this.minTimeInTotalGC = minTimeInTotalGC;
	}

	public double getMaxTimeInTotalGC() {
		return maxTimeInTotalGC;
	}

	public void setMaxTimeInTotalGC(double maxTimeInTotalGC) {
		this.maxTimeInTotalGC = maxTimeInTotalGC;
	}

	public double getSuspensionTime() {
		return suspensionTime;
	}

	public void setSuspensionTime(double suspensionTime) {
		this.suspensionTime = suspensionTime;
	}

	public double getTotalCumTimeYoungGC() {
		return totalCumTimeYoungGC;
	}

	public void setTotalCumTimeYoungGC(double totalCumTimeYoungGC) {
		this.totalCumTimeYoungGC = totalCumTimeYoungGC;
	}

	public double getTotalCumTimeTenuredGC() {
		return totalCumTimeTenuredGC;
	}

	public void setTotalCumTimeTenuredGC(double totalCumTimeTenuredGC) {
		this.totalCumTimeTenuredGC = totalCumTimeTenuredGC;
	}

	public double getTotalCumTimeGC() {
		return totalCumTimeGC;
	}

	public void setTotalCumTimeGC(double totalCumTimeGC) {
		this.totalCumTimeGC = totalCumTimeGC;
	}

	public double getTotalPrdTenuredFreedMemory() {
		return totalPrdTenuredFreedMemory;
	}

	public void setTotalPrdTenuredFreedMemory(double totalPrdTenuredFreedMemory) {
		this.totalPrdTenuredFreedMemory = totalPrdTenuredFreedMemory;
	}

	public double getTotalPrdFreedMemory() {
		return totalPrdFreedMemory;
	}

	public void setTotalPrdFreedMemory(double totalPrdFreedMemory) {
		this.totalPrdFreedMemory = totalPrdFreedMemory;
	}

	public double getTotalCumYoungFreedMemory() {
		return totalCumYoungFreedMemory;
	}

	public void setTotalCumYoungFreedMemory(double totalCumYoungFreedMemory) {
		this.totalCumYoungFreedMemory = totalCumYoungFreedMemory;
	}

	public double getTotalCumTenuredFreedMemory() {
		return totalCumTenuredFreedMemory;
	}

	public void setTotalCumTenuredFreedMemory(double totalCumTenuredFreedMemory) {
		this.totalCumTenuredFreedMemory = totalCumTenuredFreedMemory;
	}

	public double getTotalCumFreedMemory() {
		return totalCumFreedMemory;
	}

	public void setTotalCumFreedMemory(double totalCumFreedMemory) {
		this.totalCumFreedMemory = totalCumFreedMemory;
	}

	public long getPrdYongGC() {
		return prdYongGC;
	}

	public void setPrdYongGC(long prdYongGC) {
		this.prdYongGC = prdYongGC;
	}

	public long getPrdTenuredGC() {
		return prdTenuredGC;
	}

	public void setPrdTenuredGC(long prdTenuredGC) {
		this.prdTenuredGC = prdTenuredGC;
	}

	public long getTotalPrdGC() {
		return totalPrdGC;
	}

	public void setTotalPrdGC(long totalPrdGC) {
		this.totalPrdGC = totalPrdGC;
	}

	public long getTotalCumYongGC() {
		return totalCumYongGC;
	}

	public void setTotalCumYongGC(long totalCumYongGC) {
		this.totalCumYongGC = totalCumYongGC;
	}

	public long getTotalCumTenuredGC() {
		return totalCumTenuredGC;
	}

	public void setTotalCumTenuredGC(long totalCumTenuredGC) {
		this.totalCumTenuredGC = totalCumTenuredGC;
	}

	public long getTotalCumGC() {
		return totalCumGC;
	}

	public void setTotalCumGC(long totalCumGC) {
		this.totalCumGC = totalCumGC;
	}

	public boolean getEdenUsedMemPctBeforeZeroFlag() {
		return edenUsedMemPctBeforeZeroFlag;
	}

	public void setEdenUsedMemPctBeforeZeroFlag(boolean edenUsedMemPctBeforeZeroFlag) {
		this.edenUsedMemPctBeforeZeroFlag = edenUsedMemPctBeforeZeroFlag;
	}

	public boolean getSur1UsedMemPctBeforeZeroFlag() {
		return sur1UsedMemPctBeforeZeroFlag;
	}

	public void setSur1UsedMemPctBeforeZeroFlag(boolean sur1UsedMemPctBeforeZeroFlag) {
		this.sur1UsedMemPctBeforeZeroFlag = sur1UsedMemPctBeforeZeroFlag;
	}

	public boolean getSur2UsedMemPctBeforeZeroFlag() {
		return sur2UsedMemPctBeforeZeroFlag;
	}

	public void setSur2UsedMemPctBeforeZeroFlag(boolean sur2UsedMemPctBeforeZeroFlag) {
		this.sur2UsedMemPctBeforeZeroFlag = sur2UsedMemPctBeforeZeroFlag;
	}

	public boolean getSurvivor1AddressFlag() {
		return survivor1AddressFlag;
	}

	public void setSurvivor1AddressFlag(boolean survivor1AddressFlag) {
		this.survivor1AddressFlag = survivor1AddressFlag;
	}

	public boolean getSurvivor2AddressFlag() {
		return survivor2AddressFlag;
	}

	public void setSurvivor2AddressFlag(boolean survivor2AddressFlag) {
		this.survivor2AddressFlag = survivor2AddressFlag;
	}

	public String getSurvivor1Address() {
		return survivor1Address;
	}

	public void setSurvivor1Address(String survivor1Address) {
		this.survivor1Address = survivor1Address;
	}

	public String getSurvivor2Address() {
		return survivor2Address;
	}

	public void setSurvivor2Address(String survivor2Address) {
		this.survivor2Address = survivor2Address;
	}

	/**
	 * A model for a reader to fill.
	 * @param countTenuredAsFull whether tenured collections count as full GCs in getFullGCPause
	 */
	public GCModel(boolean countTenuredAsFull) {
		this.countTenuredAsFull = countTenuredAsFull;
	}

	/**
	 * A model of the log file read up to offSet; it holds no figures yet.
	 */
	public GCModel(String fileName, long offSet) {
		this.fileName = fileName;
		this.offSet = offSet;
	}

	public void setLogFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public void setOffset(long offSet) {
		this.offSet = offSet;
	}

	public long getPrevCompleleOffset() {
		return prevCompleleOffset;
	}

	public void setPrevCompleleOffset(long prevCompleleOffset) {
		this.prevCompleleOffset = prevCompleleOffset;
	}

	/** The time of the previous samples plus one more interval, both in milliseconds. */
	public void setTotalTime(long prevTotalTime, long interval) {
		this.totalTime = prevTotalTime + interval;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public double getStartTimeCMSCycle() {
		return startTimeCMSCycle;
	}

	public void setStartTimeCMSCycle(double startTimeCMSCycle) {
		this.startTimeCMSCycle = startTimeCMSCycle;
	}

	public boolean getStartCMSCycleFlag() {
		return flagStartCMSBlock;
	}

	public void setStartCMSCycleFlag(boolean flagStartCMSBlock) {
		this.flagStartCMSBlock = flagStartCMSBlock;
	}

	/**
	 * Adds a collection read from the log. Its pause counts in getPause, and in getFullGCPause
	 * when it collected the whole heap (or the tenured generation, if so counted), else in
	 * getGCPause.
	 */
	public void add(GCEvent event) {
		events.add(event);
		pause.add(event.getPause());
		AbstractGCEvent.Generation generation = event.getExtendedType().getGeneration();
		if (generation == AbstractGCEvent.Generation.ALL || (countTenuredAsFull && generation == AbstractGCEvent.Generation.TENURED))
			fullGCPause.add(event.getPause());
		else
			gcPause.add(event.getPause());
	}

	/** The collections in the order of the log. */
	public Iterator getGCEvents() {
		return events.iterator();
	}

	/** Pauses of all collections added. */
	public DoubleData getPause() {
		return pause;
	}

	/** Pauses of the full collections added. */
	public DoubleData getFullGCPause() {
		return fullGCPause;
	}

	/** Pauses of the other collections added. */
	public DoubleData getGCPause() {
		return gcPause;
	}

	/** Number of collections in the period, young, tenured and others. */
	public long getPrdGC() {
		return totalPrdGC;
	}

	public void setPrdPermGC(long prdPermGC) {
		this.prdPermGC = prdPermGC;
	}

	/** Pause time of all collections in the period. */
	public void setTotalGCPause(double prdTotalGCPause) {
		this.prdTotalGCPause = prdTotalGCPause;
	}

	public double getPrdTotalGCPause() {
		return prdTotalGCPause;
	}

	/** Memory freed by the young collections of the period. */
	public void setFreedMemByYoungGC(double totalPrdYoungFreedMemory) {
		this.totalPrdYoungFreedMemory = totalPrdYoungFreedMemory;
	}

	public double getTotalPrdYoungFreedMemory() {
		return totalPrdYoungFreedMemory;
	}

	public void setThroughput(double throughput) {
		this.throughput = throughput;
	}

	public void setAverageFreedMemory(double averageFreedMemory) {
		this.averageFreedMemory = averageFreedMemory;
	}
}
