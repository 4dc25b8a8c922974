/*
 * Holds one set of DB2 transaction, sort and lock figures as ten double fields, each starting at
 * 0.0 and changed only through its setter. printResult, required by Model, joins nine of the
 * values with a separator into one line, while toString lists all ten values with their names.
 */
package com.dorrerio.monitoring.db.ibm;

import com.dorrerio.monitoring.common.Model;

public class IBMDB2TransactionModel implements Model
{
	private double transPerSec      = 0.0d;
	private double rollbackTransPerSec   =  0.0d;
	private double deadlockPerSec        = 0.0d;
	private double sortTimePerTrans  = 0.0d;
	/**
	 * Kept apart from sortTimePerTrans; printResult outputs this value and not sortTimePerTrans,
	 * which appears only in toString.
	 */
	private double diffSortTimePerTrans  = 0.0d;
	private double locksHeld  = 0.0d;
	private double locksWaiting      = 0.0d;
	private double locksTimeoutPerSec    = 0.0d;
        private double totalSortPerSec       = 0.0d;
	private double lockWaitTime      = 0.0d;
        /**
         * A single space with no setter in this class, so every printResult line uses it between
         * values.
         */
        private String separator=" ";
	
	/**
	 * Leaves every metric at 0.0 until a setter runs.
	 */
	public IBMDB2TransactionModel(){}

	public double getTransPerSec() {
		return transPerSec;
	}

	/**
	 * Setters here store the value as given, with no range check, so negatives or NaN pass
	 * straight through to printResult and toString.
	 */
	public void setTransPerSec(double transPerSec) {
		this.transPerSec = transPerSec;
	}

	public double getRollbackTransPerSec() {
		return rollbackTransPerSec;
	}

	public void setRollbackTransPerSec(double rollbackTransPerSec) {
		this.rollbackTransPerSec = rollbackTransPerSec;
	}

	public double getDeadlockPerSec() {
		return deadlockPerSec;
	}

	public void setDeadlockPerSec(double deadlockPerSec) {
		this.deadlockPerSec = deadlockPerSec;
	}

	public double getSortTimePerTrans() {
		return sortTimePerTrans;
	}

	public void setSortTimePerTrans(double sortTimePerTrans) {
		this.sortTimePerTrans = sortTimePerTrans;
	}

	public double getLocksHeld() {
		return locksHeld;
	}

	public void setLocksHeld(double locksHeld) {
		this.locksHeld = locksHeld;
	}

	public double getLocksWaiting() {
		return locksWaiting;
	}

	public void setLocksWaiting(double locksWaiting) {
		this.locksWaiting = locksWaiting;
	}

	public double getLocksTimeoutPerSec() {
		return locksTimeoutPerSec;
	}

	public void setLocksTimeoutPerSec(double locksTimeoutPerSec) {
		this.locksTimeoutPerSec = locksTimeoutPerSec;
	}

	public double getTotalSortPerSec() {
		return totalSortPerSec;
	}

	public void setTotalSortPerSec(double totalSortPerSec) {
		this.totalSortPerSec = totalSortPerSec;
	}

	public double getLockWaitTime() {
		return lockWaitTime;
	}

	public void setLockWaitTime(double lockWaitTime) {
		this.lockWaitTime = lockWaitTime;
	}
	
	public double getDiffSortTimePerTrans() {
		return diffSortTimePerTrans;
	}

	public void setDiffSortTimePerTrans(double diffSortTimePerTrans) {
		this.diffSortTimePerTrans = diffSortTimePerTrans;
	}

	 @Override
     public String toString() {
      return "IBMDB2TransactionModel [transPerSec="+transPerSec+", rollbackTransPerSec="+rollbackTransPerSec+", deadlockPerSec="+deadlockPerSec+", sortTimePerTrans="+sortTimePerTrans+
    		  ", diffSortTimePerTrans="+diffSortTimePerTrans+", locksHeld="+locksHeld+", locksWaiting="+locksWaiting+", locksTimeoutPerSec="+locksTimeoutPerSec+", totalSortPerSec="+totalSortPerSec+", lockWaitTime=" + lockWaitTime + "]";
     }

	/**
	 * Values come out as transPerSec, rollbackTransPerSec, deadlockPerSec, diffSortTimePerTrans,
	 * locksHeld, locksWaiting, locksTimeoutPerSec, totalSortPerSec, lockWaitTime; on a fresh
	 * object this gives nine "0.0" values split by single spaces, so anything reading the line
	 * depends on this position order.
	 */
	@Override
	public String printResult(){
		
		// Metrics joined by the separator
		return transPerSec+separator+rollbackTransPerSec+separator+deadlockPerSec+separator+diffSortTimePerTrans+separator+locksHeld+separator+locksWaiting+separator+locksTimeoutPerSec+separator+totalSortPerSec+separator+lockWaitTime+"";
	}

}
