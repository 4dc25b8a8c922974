/*
 * Stores a sequence id and a counter named delOccCount for one vector, with no logic beyond
 * getters and setters.
 */
package com.dorrerio.monitoring.db.monitors;

public class VectorInfo {
	
	/**
	 * seqID stays -1 until setSeqID is called. delOccCount starts at 0 and changes only through
	 * its setter, never by an increment here.
	 */
	private long seqID = -1;
	private int delOccCount = 0;
	
	public int getDelOccCount() {
		return delOccCount;
	}
	public void setDelOccCount(int delOccCount) {
		this.delOccCount = delOccCount;
	}
	public void setSeqID(long seqID){
		this.seqID = seqID;
	}
	public long getSeqID(){
		return seqID;
	}
	@Override
	public String toString() {
		return "VectorInfo [seqID=" + seqID + ", delOccCount=" + delOccCount + "]";
	}
	
	
	

}
