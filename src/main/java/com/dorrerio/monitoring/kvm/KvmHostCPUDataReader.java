/*
 * Builds one host-wide summary of CPU count, running VMs, summed vCPUs, summed VM CPU time and
 * memory, stored under the key "CUSTOM". Any exception aborts the whole summary with -1 and a
 * message in ret.
 */
package com.dorrerio.monitoring.kvm;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.libvirt.Connect;
import org.libvirt.Domain;
import org.libvirt.DomainInfo;
import org.libvirt.NodeInfo;

public class KvmHostCPUDataReader implements KVMDataReader {

	private CmonLog cmonLog;

	public KvmHostCPUDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}
	@Override
	public byte readKVMData(Connect con, HashMap<String,Model> hmMetrics, StringBuilder ret) {
		try {
		int totalCpus = 0;
		double totalAllocated = 0;
		double totalConsumed = 0;
		con.getHostName();
		NodeInfo nodeInfo = con.nodeInfo();
		totalCpus = nodeInfo.cpus;
		int[] activeDomains = con.listDomains();
		int activeVms = activeDomains.length;
		for (int domainId : activeDomains) {
			Domain domain = con.domainLookupByID(domainId);
			DomainInfo domainInfo = domain.getInfo();
			// Sums vCPUs and cpuTime over running domains; cpuTime is libvirt's nanosecond
			// counter, so two VMs at 2e9 and 3e9 give 5e9.
			totalAllocated += domainInfo.nrVirtCpu;
			totalConsumed += domainInfo.cpuTime;
			domain.free();
		}
		
		long totalMemory = nodeInfo.memory;                
		long freeMemory = con.getFreeMemory();             
		// nodeInfo.memory is in KiB and getFreeMemory in bytes, hence two versus three divisions:
		// 16777216 KiB gives 16.0 GB.
		double totalMemGB = totalMemory / 1024.0 / 1024.0;
		double freeMemGB = freeMemory / 1024.0 / 1024.0 / 1024.0;
		double usedMemGB = totalMemGB - freeMemGB;

		KvmHostCPUModel model = new KvmHostCPUModel();
		model.setTotalCpus(totalCpus);
		model.setActiveVms(activeVms);
		model.setTotalAllocated(totalAllocated);
		model.setTotalConsumed(totalConsumed);
		model.setTotalConsumedPercen(0.0); 
		model.setTotalMemGB(totalMemGB);
		model.setFreeMemGB(freeMemGB);
		model.setUsedMemGB(usedMemGB);

		hmMetrics.put("CUSTOM", model);
		return 0;
		} catch (Exception e) {
			ret.append("Exception in readKVMData: ").append(e.getMessage());
			if (cmonLog != null)
				cmonLog.errorLog("KvmHostCPUDataReader","readKVMData","","",ret.toString());
			return -1;
		}
	}
	@Override
	public int getNumMetrics() {
	    return 5;
	}
}
