/*
 * Maps a type keyword to a new reader bound to the given logger, returning null and logging, when
 * a logger is given, if the keyword is blank or unknown.
 */
package com.dorrerio.monitoring.kvm;

import monitor.common.CmonLog;

public class KVMFactory {
    public static KVMDataReader getDataReader(String kvmtype, CmonLog cmonLog) {
        if (kvmtype == null || kvmtype.trim().isEmpty()) {
             if (cmonLog != null)
                 cmonLog.errorLog("KVMFactory","getDataReader","","","kvmType is null or empty");
            return null;
        }

        // Only case is normalized and the untrimmed value is compared, so "Disk" matches but "
        // disk" falls to the unknown branch.
        kvmtype = kvmtype.toLowerCase(); // Normalize case for comparison

        if (kvmtype.equals("cpu")) {
            return new KvmHostCPUDataReader(cmonLog);
        } else if (kvmtype.equals("vm") || kvmtype.equals("virtualmachine")) {
            return new KvmVirtualMachineDataReader(cmonLog);
        } else if (kvmtype.equals("disk")) {
            return new KvmDiskDataReader(cmonLog);
        } else if (kvmtype.equals("network")) {
            return new KvmNetworkDataReader(cmonLog);
        } else if (kvmtype.equals("storagepool")) {
            return new KvmStoragePoolDataReader(cmonLog);
        } else {
             if (cmonLog != null)
                cmonLog.errorLog("KVMFactory","getDataReader","","","Unknown KVM type: " + kvmtype);
             return null;
        }
    }
}
