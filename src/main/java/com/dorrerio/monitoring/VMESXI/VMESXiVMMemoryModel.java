package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * This class will store memory data .
 * And also print the Memory data in specified format.
 *
 */
public class VMESXiVMMemoryModel implements Model {

	/**
	 * It will store memoryConsumed value.
	 */
	private double memoryConsumed = 0.0;
	
	/**
	 * It will store activeWriteMemory value.
	 */
	private double activeWriteMemory = 0.0;
	
	/**
	 * It will store memoryGranted value.
	 */
	private double memoryGranted = 0.0;
	
	/**
	 * It will store memoryActive value.
	 */
	private double memoryActive = 0.0;
	
	/**
	 * It will store overhead value.
	 */
	private double memoryOverhead = 0.0;
	
	/**
	 * It will store memoryBallon value.
	 */
	private double memoryBalloon = 0.0;
	
	/**
	 * It will store memoryswapin value.
	 */
	private double memoryswapin = 0.0;
	
	/**
	 * It will store memoryswapout value.
	 */
	private double memoryswapout = 0.0;
	
	/**
	 * It will store memoryusage value.
	 */
	private double memoryUsage = 0.0;
	
	/**
	 * Separator to be printed in result string.
	 */
	private String separator = " ";
	
	/**
	 * Implemented method of Model.
	 * It will print all the attribute to show in result.
	 */
	public String printResult() {
		// Prints nine space-separated columns: consumed, active write, granted, active, overhead,
		// balloon, swap in, swap out, usage. Adding or moving a field shifts every later column
		// for readers that go by position.
		return Utils.fmtDouble(memoryConsumed) + separator
		+ Utils.fmtDouble(activeWriteMemory) + separator
		+ Utils.fmtDouble(memoryGranted) + separator
		+ Utils.fmtDouble(memoryActive) + separator
		+ Utils.fmtDouble(memoryOverhead) + separator
		+ Utils.fmtDouble(memoryBalloon) + separator
		+ Utils.fmtDouble(memoryswapin) + separator
		+ Utils.fmtDouble(memoryswapout) + separator
		+ Utils.fmtDouble(memoryUsage);
	}

	/**
	 * For logs only. It prints raw doubles rather than fmtDouble output.
	 */
	public String toString() {
		return "memoryConsumed = " + memoryConsumed + 
	    " ,activeWriteMemory = " + activeWriteMemory +
	    " ,memoryGranted = " +memoryGranted +
	    " ,memoryActive = "+memoryActive  +
	    " ,memoryOverhead = " + memoryOverhead +
	    " ,memoryBalloon = " + memoryBalloon+
	    " ,memoryswapin = " + memoryswapin +
	    " , memoryswapout = "			+ memoryswapout + " , memoryUsage = " + memoryUsage;
	}

	public double getMemoryswapin() {
		return memoryswapin;
	}

	public void setMemoryswapin(double memoryswapin) {
		this.memoryswapin = memoryswapin;
	}

	public double getMemoryswapout() {
		return memoryswapout;
	}

	public void setMemoryswapout(double memoryswapout) {
		this.memoryswapout = memoryswapout;
	}

	public double getMemoryUsage() {
		return memoryUsage;
	}

	/**
	 * Filled from mem.usage.average and printed as the last column.
	 */
	public void setMemoryUsage(double memoryUsage) {
		this.memoryUsage = memoryUsage;
	}

	public double getMemoryConsumed() {
		return memoryConsumed;
	}
	public void setMemoryConsumed(double memoryConsumed) {
		this.memoryConsumed = memoryConsumed;
	}

	
	public double getActiveWriteMemory() {
		return activeWriteMemory;
	}
	public void setActiveWriteMemory(double activeWriteMemory) {
		this.activeWriteMemory = activeWriteMemory;
	}

	public double getMemoryGranted() {
		return memoryGranted;
	}
	public void setMemoryGranted(double memoryGranted) {
		this.memoryGranted = memoryGranted;
	}

	public double getMemoryActive() {
		return memoryActive;
	}
	public void setMemoryActive(double memoryActive) {
		this.memoryActive = memoryActive;
	}

	public double getMemoryOverhead() {
		return memoryOverhead;
	}
	public void setMemoryOverhead(double memoryOverhead) {
		this.memoryOverhead = memoryOverhead;
	}

	public double getMemoryBalloon() {
		return memoryBalloon;
	}
	/**
	 * Filled from mem.vmmemctl.average by the memory reader.
	 */
	public void setMemoryBalloon(double memoryBalloon) {
		this.memoryBalloon = memoryBalloon;
	}
	

}
