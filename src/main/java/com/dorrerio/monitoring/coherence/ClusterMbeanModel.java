package com.dorrerio.monitoring.coherence;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Holds the cluster's values for a single poll: its name, which names the vector, and the cluster
 * size and members departure count, which are printed.
 */
public class ClusterMbeanModel implements Model{
	private String ClusterName = null;
	private int ClusterSize = 0;
	private long MembersDepartureCount = 0;

	public String getClusterName() {
		return ClusterName;
	}
	public void setClusterName(String clusterName) {
		ClusterName = clusterName;
	}
	public void setClusterSize(int clusterSize) {
		ClusterSize = clusterSize;
	}
	public void setMembersDepartureCount(long membersDepartureCount) {
		MembersDepartureCount = membersDepartureCount;
	}

	@Override
	public String toString() {
		return "ClusterMbeanModel [ClusterName=" + ClusterName + ", ClusterSize=" + ClusterSize + ", MembersDepartureCount=" + MembersDepartureCount + "]";
	}

	@Override
	public String printResult()
	{
	  // Space separated values in a fixed order
	  return Utils.fmtDouble(ClusterSize) + " " + Utils.fmtDouble(MembersDepartureCount);
	}
}
