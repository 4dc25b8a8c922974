/*
 * Reports capacity and allocation, in GB, of every storage pool listed by the connection, one
 * model per pool keyed by pool name. Each pool is looked up, refreshed, read and freed on its own,
 * so one failing pool is logged and skipped.
 */
package com.dorrerio.monitoring.kvm;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.libvirt.Connect;
import org.libvirt.LibvirtException;
import org.libvirt.StoragePool;
import org.libvirt.StoragePoolInfo;

public class KvmStoragePoolDataReader implements KVMDataReader {

	private CmonLog cmonLog;
	private static final String className = "KvmStoragePoolDataReader";

	public KvmStoragePoolDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}

	@Override
	public byte readKVMData(Connect con, HashMap<String,Model> hmMetrics, StringBuilder ret) {
		double totalGB = 0.0;
		double usedGB = 0.0;
		try {
			con.getHostName(); 
			String[] activePools = con.listStoragePools();
			// Unlike the VM readers, an empty list returns 1 and puts a message in ret instead of
			// returning 0.
			if (activePools == null || activePools.length == 0) {
				cmonLog.errorLog(className,"readKVMData","","", "No active storage pools found.");
				ret.append("No active storage pools found.");
				return 1;
			} else {
				// Will Iterate all the storage Pools	
				String storagepool;
				for (int i = 0; i < activePools.length; i++) {
					storagepool = activePools[i];
					StoragePool pool = null;
					try {
						pool = con.storagePoolLookupByName(storagepool);
						// Refresh with flags 0 comes before getInfo so capacity and allocation
						// reflect the pool's current state.
						pool.refresh(0);
						StoragePoolInfo spInfo = pool.getInfo();
						long totalBytes = spInfo.capacity;
						long usedBytes = spInfo.allocation;
						// Three divisions by 1024: a capacity of 107374182400 bytes becomes 100.0
						// GB.
						totalGB = totalBytes / 1024.0 / 1024.0 / 1024.0;
						usedGB = usedBytes / 1024.0 / 1024.0 / 1024.0;
			
						KvmStoragePoolModel kvm = new KvmStoragePoolModel();
						kvm.setTotalGB(totalGB);
						kvm.setUsedGB(usedGB);
						hmMetrics.put(storagepool, kvm);
						// The debug line keeps raw byte counts, unlike the GB values stored in the
						// model.
						cmonLog.debugLog(className, "readKVMData","","", String.format(
						"Storage Pool: %s | Total: %d bytes | Used: %d bytes",
						storagepool, totalBytes, usedBytes
						));	
					} catch (LibvirtException e) {
						String errorMsg = "Error accessing storage pool "+storagepool+": " + e.getMessage();
						cmonLog.errorLog(className,"readKVMData","","", errorMsg);
						if (ret != null) {ret.append(errorMsg).append("\n");}
					} finally {
						// pool stays null when lookup fails, so free is attempted only on a handle
						// that was obtained.
						if (pool != null) {
							try {
								pool.free();
							} catch (LibvirtException e) {
								cmonLog.errorLog(className,"readKVMData","","", "Error freeing storage pool "+storagepool+": " + e.getMessage());
							}
						}
					}
				}
				return 0;

			}
		} catch (LibvirtException e) {
			if (ret != null) {
				ret.append("Libvirt exception in KvmStoragePoolDataReader: ").append(e.getMessage());
			}
			return -1;
		} catch (Exception e) {
			if (ret != null) {
				ret.append("Unexpected exception in KvmStoragePoolDataReader: ").append(e.getMessage());
			}
			return -1;
		}
	}

	@Override
	public int getNumMetrics() {
		// Matches the two values set on each pool model.
		return 2; 
	}
}
