/*
 * Holds Bigtable cluster figures for one vector, filled by counter name through setMetricValue and
 * written by printResult as five space-separated numbers: bytes used, node count, disk load,
 * hottest-node CPU load, then CPU load.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Utils;

public class GCPBigTableClusterModel implements GCPModel {

	private double nodeCount;
	private double diskLoad;
	private double cpuLoadHottestNode;
	private double cpuLoad;
	private double bytesUsed;
	private String metricsName;
	private double KB = 1024;

	@Override
	public String getMetricsName() {
		return metricsName;
	}

	@Override
	public void setMetricsName(String metricsName) {
		this.metricsName = metricsName;
	}

	public double getNodeCount() {
		return nodeCount;
	}

	public void setNodeCount(double nodeCount) {
		this.nodeCount = nodeCount;
	}

	public double getDiskLoad() {
		return diskLoad;
	}

	public void setDiskLoad(double diskLoad) {
		this.diskLoad = diskLoad;
	}

	public double getCpuLoadHottestNode() {
		return cpuLoadHottestNode;
	}

	public void setCpuLoadHottestNode(double cpuLoadHottestNode) {
		this.cpuLoadHottestNode = cpuLoadHottestNode;
	}

	public double getCpuLoad() {
		return cpuLoad;
	}

	public void setCpuLoad(double cpuLoad) {
		this.cpuLoad = cpuLoad;
	}

	public double getBytesUsed() {
		return bytesUsed;
	}

	public void setBytesUsed(double bytesUsed) {
		this.bytesUsed = bytesUsed;
	}

	@Override
	public void setMetricValue(String counter, double value, String aligner) {
		try {
			if (counter.equals("cpu_load")) {
				setCpuLoad(value);
			}
			else if (counter.equals("cpu_load_hottest_node")) {
				setCpuLoadHottestNode(value);
			}
			else if (counter.equals("disk_load")) {
				setDiskLoad(value);
			}
			else if (counter.equals("node_count")) {
				setNodeCount(value);
			}
			else if (counter.equals("bytes_used")) {
				setBytesUsed(value);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public String toString() {
		return "GCPBigTableClusterModel [nodeCount=" + nodeCount + ", diskLoad=" + diskLoad + ", cpuLoadHottestNode="
				+ cpuLoadHottestNode + ", cpuLoad=" + cpuLoad + ", bytesUsed=" + bytesUsed + "]";
	}

	@Override
	public String printResult() {
		// The print order differs from the declaration order, so each column position is fixed
		// only by the append sequence below.
		StringBuffer hfmResult = new StringBuffer();
		hfmResult.append(Utils.fmtDouble(bytesUsed) + " ");
		hfmResult.append(Utils.fmtDouble(nodeCount) + " ");
		hfmResult.append(Utils.fmtDouble(diskLoad) + " ");
		hfmResult.append(Utils.fmtDouble(cpuLoadHottestNode) + " ");
		hfmResult.append(Utils.fmtDouble(cpuLoad));
		return hfmResult.toString();
	}
}
