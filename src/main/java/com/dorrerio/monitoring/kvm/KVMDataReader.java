/*
 * Contract for readers that fill a metric map from a libvirt connection.
 */
package com.dorrerio.monitoring.kvm;

import java.util.HashMap;

import org.libvirt.Connect;

public interface KVMDataReader {
   
    public byte readKVMData(Connect connect, HashMap<String,Model> hmMetrics, StringBuilder ret);

    public int getNumMetrics();
}
