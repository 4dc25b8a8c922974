/*
 * Holds nine container and memory counts for a node manager as ints that start at zero, filled
 * through setters. printResult renders the bare values, each passed through Utils.fmtDouble and
 * joined by the separator, while toString gives one label per value; both follow the declaration
 * order.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class NodeManagerDataModel implements Model{
    //ContainersCompleted
	 private int ContainersCompleted = 0;
	 private int ContainersFailed = 0;
	 private int ContainersIniting = 0;
	 private int ContainersRunning = 0;
	
	 private int AllocatedContainers = 0;
	 private int ContainersKilled = 0;
	 private int ContainersLaunched = 0;
	 /**
	  * Whole gigabytes as an int, so the setter takes no fractions and any rounding is left to the
	  * caller.
	  */
	 private int AllocatedGB = 0;
	 private int AvailableGB = 0;
	 
	 /**
	  * Package-private, unlike the other fields, so classes in this package can change it; it
	  * appears eight times, between the nine values, and not after the last.
	  */
	 String separator = " ";
	
	/**
	 * The append order fixes each value's position in the returned line and matches toString's
	 * order; a count that was never set is printed as zero.
	 */
	public String printResult(){
		StringBuilder ret = new StringBuilder();
		ret.append(Utils.fmtDouble(ContainersCompleted)).append(separator);
		ret.append(Utils.fmtDouble(ContainersFailed)).append(separator);
		ret.append(Utils.fmtDouble(ContainersIniting)).append(separator);
		ret.append(Utils.fmtDouble(ContainersRunning)).append(separator);
		ret.append(Utils.fmtDouble(AllocatedContainers)).append(separator);
		ret.append(Utils.fmtDouble(ContainersKilled)).append(separator);
		ret.append(Utils.fmtDouble(ContainersLaunched)).append(separator);
		ret.append(Utils.fmtDouble(AllocatedGB)).append(separator);
		ret.append(Utils.fmtDouble(AvailableGB));
		
	return ret.toString();
	}
	
	 @Override
	  public String toString() {
	    return "ContainersCompleted = " + ContainersCompleted +" ,"+ 
	           "ContainersFailed = " + ContainersFailed +" ,"+
	           "ContainersIniting = " + ContainersIniting +" ,"+
	           "ContainersRunning = " + ContainersRunning +" ,"+
	           "AllocatedContainers = " + AllocatedContainers +" ,"+
	           "ContainersKilled = " + ContainersKilled +" ,"+
	           "ContainersLaunched = " + ContainersLaunched +" ,"+
	           "AllocatedGB = " + AllocatedGB +" ,"+
	           "AvailableGB = " + AvailableGB; 
	  }
	
	public int getContainersCompleted() {
		return ContainersCompleted;
	}
	public void setContainersCompleted(int value) {
		this.ContainersCompleted = value;
	}

	public int getContainersFailed() {
		return ContainersFailed;
	}
	public void setContainersFailed(int value) {
		this.ContainersFailed = value;
	}	
	public int getContainersIniting() {
		return ContainersIniting;
	}
	public void setContainersIniting(int value) {
		this.ContainersIniting = value;
	}

	public int getContainersRunning() {
		return ContainersRunning;
	}
	public void setContainersRunning(int value) {
		this.ContainersRunning = value;
	}
	public int getAllocatedContainers() {
		return AllocatedContainers;
	}
	public void setAllocatedContainers(int value) {
		this.AllocatedContainers = value;
	}
	public int getContainersKilled() {
		return ContainersKilled;
	}
	public void setContainersKilled(int value) {
		this.ContainersKilled = value;
	}
	
	public int getContainersLaunched() {
		return ContainersLaunched;
	}
	public void setContainersLaunched(int value) {
		this.ContainersLaunched = value;
	}
	
	public int getAllocatedGB() {
		return AllocatedGB;
	}
	public void setAllocatedGB(int value) {
		this.AllocatedGB = value;
	}
	public int getAvailableGB() {
		return AvailableGB;
	}
	public void setAvailableGB(int value) {
		this.AvailableGB = value;
	}
}
