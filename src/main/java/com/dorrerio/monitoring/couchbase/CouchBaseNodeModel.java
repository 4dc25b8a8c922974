/*
 * Collects one node's metrics as doubles and renders them as a single space-separated line. Each
 * setter both overwrites its named field and appends the same value to dataList, so the shared
 * list, not the fields, decides what printResult emits and in what order. The order of setter
 * calls is therefore the column order of the output, and each setter should be called at most once
 * per model if one value per metric is wanted. Getters and toString read only the fields, so they
 * show the latest value per metric, while printResult shows every appended value.
 */
package com.dorrerio.monitoring.couchbase;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;

/**
 * Metrics for one node. Every setter stores its field and also appends the value to dataList,
 * which is what printResult writes.
 */
public class CouchBaseNodeModel implements Model{

  /**
   * A field that is never set stays 0 and does not appear in printResult output.
   */
  private double cpuUtilizationRate;
  /**
   * Like cpuUtilizationRate, each of these holds only the latest value its setter was given. The
   * getter returns that value, or 0 if it was never set, and has no link to dataList.
   */
  private double swapTotal;
  private double swapUsed;
  private double swapUsedPct;
  private double memoryTotal;
  private double memUsed;
  private double memUsedPct;
  private double memoryFree;
  private double cmdGet;
  private double couchDocsActualDiskSize;
  private double couchDocsDataSize;
  private double couchViewsActualDiskSize;
  private double couchViewsDataSize;
  private double currItems;
  private double currItemsTotal;
  private double epBgFetched;
  private double getHits;
  private double ops;
  private double vbReplicaCurrItems;
  private double upTime;
  private double mcdMemoryReserved;
  private double mcdMemoryAllocated;
  /**
   * Holds values in the order the setters were called, not in field order. Calling a setter twice
   * adds two entries.
   */
  ArrayList<Double> dataList = new ArrayList<>();
  /**
   * Scratch buffer for printResult, rebuilt from empty on every call. It keeps the last rendered
   * text between calls.
   */
  String data = "";
  
  /**
   * Placed only between adjacent values; printResult leaves it off after the last one.
   */
  private String separator = " "; 
  
	public double getCpuUtilizationRate() {
		return cpuUtilizationRate;
	}
	/**
	 * Every setter below follows this pattern: store the field, then append to dataList. Calling
	 * setCpuUtilizationRate(5) and then setCpuUtilizationRate(7) leaves the getter at 7 but
	 * dataList holding both 5 and 7.
	 */
	public void setCpuUtilizationRate(double cpuUtilizationRate) {
		this.cpuUtilizationRate = cpuUtilizationRate;
		dataList.add(cpuUtilizationRate);
	}
	public double getSwapTotal() {
		return swapTotal;
	}
	public void setSwapTotal(double swapTotal) {
		this.swapTotal = swapTotal;
		dataList.add(swapTotal);
	}
	public double getSwapUsed() {
		return swapUsed;
	}
	public void setSwapUsed(double swapUsed) {
		this.swapUsed = swapUsed;
		dataList.add(swapUsed);
	}
	public double getMemoryTotal() {
		return memoryTotal;
	}
	public void setMemoryTotal(double memoryTotal) {
		this.memoryTotal = memoryTotal;
		dataList.add(memoryTotal);
	}
	public double getMemoryFree() {
		return memoryFree;
	}
	public void setMemoryFree(double memoryFree) {
		this.memoryFree = memoryFree;
		dataList.add(memoryFree);
	}
	public double getCmdGet() {
		return cmdGet;
	}
	public void setCmdGet(double cmdGet) {
		this.cmdGet = cmdGet;
		dataList.add(cmdGet);
	}
	public double getCouchDocsActualDiskSize() {
		return couchDocsActualDiskSize;
	}
	public void setCouchDocsActualDiskSize(double couchDocsActualDiskSize) {
		this.couchDocsActualDiskSize = couchDocsActualDiskSize;
		dataList.add(couchDocsActualDiskSize);
	}
	public double getCouchDocsDataSize() {
		return couchDocsDataSize;
	}
	public void setCouchDocsDataSize(double couchDocsDataSize) {
		this.couchDocsDataSize = couchDocsDataSize;
		dataList.add(couchDocsDataSize);
	}
	public double getCouchViewsActualDiskSize() {
		return couchViewsActualDiskSize;
	}
	public void setCouchViewsActualDiskSize(double couchViewsActualDiskSize) {
		this.couchViewsActualDiskSize = couchViewsActualDiskSize;
		dataList.add(couchViewsActualDiskSize);
	}
	public double getCouchViewsDataSize() {
		return couchViewsDataSize;
	}
	public void setCouchViewsDataSize(double couchViewsDataSize) {
		this.couchViewsDataSize = couchViewsDataSize;
		dataList.add(couchViewsDataSize);
	}
	public double getCurrItems() {
		return currItems;
	}
	public void setCurrItems(double currItems) {
		this.currItems = currItems;
		dataList.add(currItems);
	}
	public double getCurrItemsTotal() {
		return currItemsTotal;
	}
	public void setCurrItemsTotal(double currItemsTotal) {
		this.currItemsTotal = currItemsTotal;
		dataList.add(currItemsTotal);
	}
	public double getEpBgFetched() {
		return epBgFetched;
	}
	public void setEpBgFetched(double epBgFetched) {
		this.epBgFetched = epBgFetched;
		dataList.add(epBgFetched);
	}
	public double getGetHits() {
		return getHits;
	}
	public void setGetHits(double getHits) {
		this.getHits = getHits;
		dataList.add(getHits);
	}	
	public double getMemUsed() {
		return memUsed;
	}
	public void setMemUsed(double memUsed) {
		this.memUsed = memUsed;
		dataList.add(memUsed);
	}
	public double getOps() {
		return ops;
	}
	public void setOps(double ops) {
		this.ops = ops;
		dataList.add(ops);
	}
	public double getVbReplicaCurrItems() {
		return vbReplicaCurrItems;
	}
	public void setVbReplicaCurrItems(double vbReplicaCurrItems) {
		this.vbReplicaCurrItems = vbReplicaCurrItems;
		dataList.add(vbReplicaCurrItems);
	}
	public double getUpTime() {
		return upTime;
	}
	public void setUpTime(double upTime) {
		this.upTime = upTime;
		dataList.add(upTime);
	}
	public double getMcdMemoryReserved() {
		return mcdMemoryReserved;
	}
	public void setMcdMemoryReserved(double mcdMemoryReserved) {
		this.mcdMemoryReserved = mcdMemoryReserved;
		dataList.add(mcdMemoryReserved);
	}
	public double getMcdMemoryAllocated() {
		return mcdMemoryAllocated;
	}
	public void setMcdMemoryAllocated(double mcdMemoryAllocated) {
		this.mcdMemoryAllocated = mcdMemoryAllocated;
		dataList.add(mcdMemoryAllocated);
	
	}
	
	  public double getSwapUsedPct() {
	    return swapUsedPct;
	  }
	  /**
	   * Stored exactly as passed. Nothing here derives it from swapUsed and swapTotal or checks
	   * that it agrees with them.
	   */
	  public void setSwapUsedPct(double swapUsedPct) {
	    this.swapUsedPct = swapUsedPct;
	    dataList.add(swapUsedPct);
	  }
	  public double getMemUsedPct() {
	    return memUsedPct;
	  }
	  /**
	   * Like setSwapUsedPct, it takes the percentage as passed, with no check against memUsed or
	   * memoryTotal.
	   */
	  public void setMemUsedPct(double memUsedPct) {
	    this.memUsedPct = memUsedPct;
	    dataList.add(memUsedPct);
	  }
	 
  /**
   * Writes dataList as one line with a single space between values, no trailing separator, and a
   * final newline. NaN is written as the text "NaN" and does not go through Utils.fmtDouble. For
   * example, three values give three fields with two spaces.
   */
  @Override
  public String printResult() { 
    // The reset comes first so a second call does not add to the first call's text. dataList is
    // not cleared, so repeated calls return the same line until another setter runs.
    data = "";
    for(int i = 0; i < dataList.size(); i++){
      // Only the last index skips the separator. An empty dataList skips the loop entirely, so the
      // result is just a newline.
      if (i != dataList.size() - 1)
      {
      	// For example, values 12.5 then NaN give Utils.fmtDouble(12.5) plus a space from this
      	// branch, and the last branch then appends NaN with no space after it.
      	if(!Double.isNaN(dataList.get(i)))
      	  data	+= Utils.fmtDouble(dataList.get(i)) + separator;
      	else
      	  data	+= "NaN" + separator;
      }
      else{
      	if(!Double.isNaN(dataList.get(i)))
      		data	+= Utils.fmtDouble(dataList.get(i));
      	else
      	  data	+= "NaN";
      }
    }
    // The newline is added only to the returned string, so data itself never ends with one.
    return data + "\n";
  }
	/**
	 * Lists fields in declaration order, which need not match the order of printResult.
	 */
	@Override
	public String toString() 
	{
		// Concatenates the raw doubles with Java's default double-to-string conversion, not
		// Utils.fmtDouble, and includes unset fields as 0.0.
		return "CouchBaseNodeModel [cpuUtilizationRate=" + cpuUtilizationRate 
		    + ", swapTotal=" + swapTotal + ", swapUsed=" + swapUsed + ", swapUsedPct=" + swapUsedPct + ", memoryTotal=" + memoryTotal
				+ ", memUsed=" + memUsed + ", memUsedPct=" + memUsedPct + ", memoryFree=" + memoryFree + ", cmdGet=" + cmdGet + ", couchDocsActualDiskSize="
				+ couchDocsActualDiskSize + ", couchDocsDataSize=" + couchDocsDataSize + ", couchViewsActualDiskSize="
				+ couchViewsActualDiskSize + ", couchViewsDataSize=" + couchViewsDataSize + ", currItems=" + currItems
				+ ", currItemsTotal=" + currItemsTotal + ", epBgFetched=" + epBgFetched + ", getHits=" + getHits
				+ ", ops="	+ ops + ", vbReplicaCurrItems=" + vbReplicaCurrItems + ", upTime=" + upTime
				+ ", mcdMemoryReserved="+ mcdMemoryReserved + ", mcdMemoryAllocated=" + mcdMemoryAllocated + "]";
	}
	
	

	
}
