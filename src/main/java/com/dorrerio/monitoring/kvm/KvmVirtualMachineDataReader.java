/*
 * Gathers CPU time, vCPU count and memory for each running VM, stored under the VM name. Basic
 * figures come from getInfo and used memory from memoryStats; a memory-stats failure only leaves
 * used memory at 0, while a lookup or info failure skips that VM.
 */
package com.dorrerio.monitoring.kvm;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.libvirt.Connect;
import org.libvirt.Domain;
import org.libvirt.DomainInfo;
import org.libvirt.LibvirtException;
import org.libvirt.MemoryStatistic;

public class KvmVirtualMachineDataReader implements KVMDataReader {

	private static final String className = "KvmVirtualMachineDataReader";
	private CmonLog cmonLog;
	
	public KvmVirtualMachineDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}

	@Override
	public byte readKVMData(Connect con, HashMap<String,Model> hmMetrics, StringBuilder ret) {
		try {
			int[] activeDomains = con.listDomains();	
			if (activeDomains == null || activeDomains.length == 0) {
				cmonLog.errorLog(className,"readKVMData","","","No active VMs found.");
				return 0;
			}else {
				for (int domainId : activeDomains) {
					Domain domain = null;
					try {
						domain = con.domainLookupByID(domainId);
						String name = domain.getName();					
						DomainInfo info = domain.getInfo();// Use Domain Info for basic stats
						// cpuTime is in nanoseconds, so 3500000000 gives 3.5 seconds.
						double cpuTimeSec = info.cpuTime / 1e9;
						int vCpus = info.nrVirtCpu;
						// DomainInfo memory is in KiB and is stored without conversion.
						long allocatedMemoryKB = info.memory;
						// Stays 0 when no statistics are returned or the tags below are not both present.
						long usedMemoryKB = 0;// Getting Used Memory stats separately:
						try {
							// Requests up to 13 statistics and takes the tag-5 value minus the
							// tag-4 value; both start at -1 so a missing tag is detected. Example:
							// 4194304 and 1048576 give 3145728 KB used.
							MemoryStatistic[] stats = domain.memoryStats(13);
							if (stats != null && stats.length > 0) {
								long availableKB = -1;
								long unusedKB = -1;
								for (MemoryStatistic stat : stats) {
									if (stat.getTag() == 5) {
										availableKB = stat.getValue();
									} else if (stat.getTag() == 4) {
										unusedKB = stat.getValue();
									}
								}
								if (availableKB >= 0 && unusedKB >= 0) {
									usedMemoryKB = availableKB - unusedKB;
								}
							} else {
								ret.append("No memory statistics for VM ").append(name).append("\n");
								cmonLog.errorLog(className,"readKVMData","","","No memory stats for VM "+name);
							}
						} catch (Exception e) {
							ret.append("Error fetching memory stats for VM ").append(name).append(": ").append(e.getMessage()).append("\n");
							// Logs the whole ret text, which may include messages from earlier
							// VMs.
							cmonLog.errorLog(className,"readKVMData","","",ret.toString());
						}

						// Store the data to modal
						KvmVirtualMachineModel model = new KvmVirtualMachineModel();
						model.setCpuTimeSec(cpuTimeSec);
						model.setvCpuCount(vCpus);
						model.setMemoryAllocated(allocatedMemoryKB);
						model.setMemoryUsed(usedMemoryKB);

						// The VM name is the key, so a name seen twice keeps the last model.
						hmMetrics.put(name, model);

					} catch (LibvirtException le) {
						String errorMsg = "Error accessing domain with ID " + domainId + ": " + le.getMessage();
						ret.append(errorMsg).append("\n");
						cmonLog.errorLog(className,"readKVMData","","",errorMsg);
					} finally {
						if (domain != null) {
							try {
								// A failed free is ignored and the loop continues.
								domain.free();
							} catch (LibvirtException ignored) {
							
							}
						}
					}
				}
				return 0;
			}
		}catch (LibvirtException e) {
			// Only LibvirtException is caught at this level; any other exception propagates to the
			// caller.
			String errorMsg = "Error reading KVM data: " + e.getMessage();
			ret.append(errorMsg).append("\n");
			cmonLog.errorLog(className,"readKVMData","","",errorMsg);
			// Returns -1 so the monitor reports the failure.
			return -1; // indicate failure
		}
	}

	@Override
	public int getNumMetrics() {
		return 5;
	}
}
