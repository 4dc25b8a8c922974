/*
 * Holds one snapshot of name-node figures: data-node counts, cluster capacity, file and block
 * totals and file activity counts, set one by one through setters and read back by printResult and
 * toString. Capacity is kept in two forms, the raw amounts and two percentage fields set
 * separately, and both outputs show the total and the percentages but never the used or remaining
 * amounts. All numeric fields start at zero, so a value never set comes out as zero. printResult
 * writes nineteen values in a fixed order that differs from the field order.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class NameNodeDataModel implements Model{
	//FSNamesystemState Attribute
	 private int NumLiveDataNodes = 0;
	 private int NumDeadDataNodes = 0;
	 private int NumStaleDataNodes = 0;

	 //FSNamesystem Attribute 
	 private double CapacityTotal = 0;
	 /**
	  * Kept as a double because the reader stores it already divided by 1024^3; only its
	  * percentage, not this amount, reaches printResult or toString.
	  */
	 private double CapacityUsed = 0;
	 private double CapacityRemaining = 0;
	 private long FilesTotal = 0;
	 private long BlocksTotal = 0;
	 private long CorruptBlocks = 0;
	 private long ExcessBlocks = 0;
	 private long PendingDeletionBlocks = 0;
	 private long PendingReplicationBlocks = 0;
	 private long ScheduledReplicationBlocks = 0;
	 /**
	  * An int, unlike the long block counts, so its setter accepts values only up to
	  * Integer.MAX_VALUE.
	  */
	 private int BlockCapacity = 0;
	 private long MissingBlocks = 0;
	 //Namenode Activity
	 private long FilesDeleted = 0;
	 private long FilesCreated = 0; 
	 private long FilesAppended = 0; 
	 private long FilesRenamed = 0;
	 private String separator = " ";
	 
	 //Custom monitor
	 private double capacityRemainingPercnt;
	 private double capacityUsedPerc;
	
	/**
	 * Every value is passed to Utils.fmtDouble whatever its declared type, and the separator
	 * follows every value except MissingBlocks, giving eighteen separators for nineteen values.
	 */
	public String printResult(){
		StringBuilder result = new StringBuilder();
		result.append(Utils.fmtDouble(NumLiveDataNodes)).append(separator);
		result.append(Utils.fmtDouble(NumDeadDataNodes)).append(separator);
		result.append(Utils.fmtDouble(NumStaleDataNodes)).append(separator);
		result.append(Utils.fmtDouble(CapacityTotal)).append(separator);
		// The two percentages fill slots five and six, right after CapacityTotal; the file
		// activity counts come next after FilesTotal, ahead of the block figures.
		result.append(Utils.fmtDouble(capacityUsedPerc)).append(separator);
		result.append(Utils.fmtDouble(capacityRemainingPercnt)).append(separator);
		result.append(Utils.fmtDouble(FilesTotal)).append(separator);
		result.append(Utils.fmtDouble(FilesDeleted)).append(separator);
		result.append(Utils.fmtDouble(FilesCreated)).append(separator);
		result.append(Utils.fmtDouble(FilesAppended)).append(separator);
		result.append(Utils.fmtDouble(FilesRenamed)).append(separator);
		result.append(Utils.fmtDouble(BlocksTotal)).append(separator);
		result.append(Utils.fmtDouble(CorruptBlocks)).append(separator);
		result.append(Utils.fmtDouble(ExcessBlocks)).append(separator);
		result.append(Utils.fmtDouble(PendingDeletionBlocks)).append(separator);
		result.append(Utils.fmtDouble(PendingReplicationBlocks)).append(separator);
		result.append(Utils.fmtDouble(ScheduledReplicationBlocks)).append(separator);
		result.append(Utils.fmtDouble(BlockCapacity)).append(separator);
		result.append(Utils.fmtDouble(MissingBlocks));
		
		 
	return result.toString();
	}
	
	 @Override
	  public String toString() {
	    // Entries are joined with a space before the comma, and the capacity entries show the
	    // percentage fields, matching printResult rather than the raw used and remaining amounts.
	    return "NumLiveDataNodes = " + NumLiveDataNodes +" ,"+ 
		       "NumDeadDataNodes = " + NumDeadDataNodes +" ,"+
	           "NumStaleDataNodes = " + NumStaleDataNodes +" ,"+
	           "CapacityTotal = " + CapacityTotal +" ,"+
	           "CapacityUsedPercentage = " + capacityUsedPerc +" ,"+
	           "CapacityRemainingPercenatge = " + capacityRemainingPercnt +" ,"+
	           "FilesTotal = " + FilesTotal +" ,"+
	           "FilesDeleted = " + FilesDeleted +" ,"+
	           "FilesCreated = " + FilesCreated +" ,"+
	           "FilesAppended = " + FilesAppended +" ,"+
	           "FilesRenamed = " + FilesRenamed +" ,"+
	           "BlocksTotal = " + BlocksTotal +" ,"+
	           "CorruptBlocks = " + CorruptBlocks +" ,"+
	           "ExcessBlocks = " + ExcessBlocks +" ,"+
	           "PendingDeletionBlocks = " + PendingDeletionBlocks +" ,"+
	           "PendingReplicationBlocks = " + PendingReplicationBlocks +" ,"+
	           "ScheduledReplicationBlocks = " + ScheduledReplicationBlocks +" ,"+
	           "BlockCapacity = " + BlockCapacity +" ,"+
	           "MissingBlocks = " + MissingBlocks;     
	  }
	
	public int getNumLiveDataNodes() {
		return NumLiveDataNodes;
	}
	public void setNumLiveDataNodes(int value) {
		this.NumLiveDataNodes = value;
	}
	
	public int getNumDeadDataNodes() {
		return NumDeadDataNodes;
	}
	public void setNumDeadDataNodes(int value) {
		this.NumDeadDataNodes = value;
	}
	
	public int getNumStaleDataNodes() {
		return NumStaleDataNodes;
	}
	public void setNumStaleDataNodes(int value) {
		this.NumStaleDataNodes = value;
	}

	public double getCapacityTotal() {
		return CapacityTotal;
	}
	public void setCapacityTotal(double value) {
		this.CapacityTotal = value;
	}

	public double getCapacityUsed() {
		return CapacityUsed;
	}
	public void setCapacityUsed(double value) {
		this.CapacityUsed = value;
	}

	public double getCapacityRemaining() {
		return CapacityRemaining;
	}
	public void setCapacityRemaining(double value) {
		this.CapacityRemaining = value;
	}

	public long getFilesTotal() {
		return FilesTotal;
	}
	public void setFilesTotal(long value) {
		this.FilesTotal = value;
	}
	
	public long getFilesDeleted() {
		return FilesDeleted;
	}
	public void setFilesDeleted(long value) {
		this.FilesDeleted = value;
	}
	
	public long getFilesCreated() {
		return FilesCreated;
	}
	public void setFilesCreated(long value) {
		this.FilesCreated = value;
	}
	
	public long getFilesAppended() {
		return FilesAppended;
	}
	public void setFilesAppended(long value) {
		this.FilesAppended = value;
	}
	
	public long getFilesRenamed() {
		return FilesRenamed;
	}
	public void setFilesRenamed(long value) {
		this.FilesRenamed = value;
	}

	public long getBlocksTotal() {
		return BlocksTotal;
	}
	public void setBlocksTotal(long value) {
		this.BlocksTotal = value;
	}

	public long getCorruptBlocks() {
		return CorruptBlocks;
	}
	public void setCorruptBlocks(long value) {
		this.CorruptBlocks = value;
	}

	public long getExcessBlocks() {
		return ExcessBlocks;
	}
	public void setExcessBlocks(long value) {
		this.ExcessBlocks = value;
	}

	public long getPendingDeletionBlocks() {
		return PendingDeletionBlocks;
	}
	public void setPendingDeletionBlocks(long value) {
		this.PendingDeletionBlocks = value;
	}

	public long getPendingReplicationBlocks() {
		return PendingReplicationBlocks;
	}
	public void setPendingReplicationBlocks(long value) {
		this.PendingReplicationBlocks = value;
	}

	public long getScheduledReplicationBlocks() {
		return ScheduledReplicationBlocks;
	}
	public void setScheduledReplicationBlocks(long value) {
		this.ScheduledReplicationBlocks = value;
	}

	public int getBlockCapacity() {
		return BlockCapacity;
	}
	public void setBlockCapacity(int value) {
		this.BlockCapacity = value;
	}

	public long getMissingBlocks() {
		return MissingBlocks;
	}
	public void setMissingBlocks(long value) {
		this.MissingBlocks = value;
	}
	
	//Add additional methods for Capacity Remaining/Used Percentage
  public void setCapacityRemainingPercentage(double capacityRemainingPercnt) {
    this.capacityRemainingPercnt = capacityRemainingPercnt;
  }
  public double getCapacityRemainigPercentage() {
    return capacityRemainingPercnt;
  }
  
  /**
   * Stores the value as given with no range check, so nothing here keeps it between 0 and 100.
   */
  public void setCapacityUsedPercentage(double capacityUsedPerc) {
    this.capacityUsedPerc = capacityUsedPerc;
  }
  public double getCapacityUsedPercentage() {
    return capacityUsedPerc;
  }
	
}
