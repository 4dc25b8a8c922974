/*
 * Holds one VM disk's sizes, byte counts and latencies as filled by the disk reader, and renders
 * them as a single line.
 */
package com.dorrerio.monitoring.kvm;

public class KvmDiskModel implements Model {
    private String diskName;
    private double actualSize;       // In GB
    private double provisionedSize;  // In GB
    private double size;             // In GB
    private int bootable;            // 1 for true, 0 for false
    private double dataReadRate;     // In MB
    private double dataWriteRate;    // In MB
    private double diskFlushLatency;
    private double diskReadLatency;
    private double diskWriteLatency;

    public String getDiskName() {
        return diskName;
    }

    public void setDiskName(String diskName) {
        this.diskName = diskName;
    }

    public double getActualSize() {
        return actualSize;
    }

    public void setActualSize(double actualSize) {
        this.actualSize = actualSize;
    }

    public double getProvisionedSize() {
        return provisionedSize;
    }

    public void setProvisionedSize(double provisionedSize) {
        this.provisionedSize = provisionedSize;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public int getBootable() {
        return bootable;
    }

    /**
     * The boolean is stored as an int so printResult can print it with %d; getBootable returns
     * that 1 or 0.
     */
    public void setBootable(boolean bootable) {
        this.bootable = bootable ? 1 : 0;
    }

    public double getDataReadRate() {
        return dataReadRate;
    }

    public void setDataReadRate(double dataReadRate) {
        this.dataReadRate = dataReadRate;
    }

    public double getDataWriteRate() {
        return dataWriteRate;
    }

    public void setDataWriteRate(double dataWriteRate) {
        this.dataWriteRate = dataWriteRate;
    }

    public double getDiskFlushLatency() {
        return diskFlushLatency;
    }

    public void setDiskFlushLatency(double diskFlushLatency) {
        this.diskFlushLatency = diskFlushLatency;
    }

    public double getDiskReadLatency() {
        return diskReadLatency;
    }

    public void setDiskReadLatency(double diskReadLatency) {
        this.diskReadLatency = diskReadLatency;
    }

    public double getDiskWriteLatency() {
        return diskWriteLatency;
    }

    public void setDiskWriteLatency(double diskWriteLatency) {
        this.diskWriteLatency = diskWriteLatency;
    }

    @Override
    public String printResult() {
        return String.format(
            "%.3f %.3f %.3f %d %.3f %.3f %.3f %.3f %.3f\n",
            actualSize,
            provisionedSize,
            size,
            bootable,
            dataReadRate,
            dataWriteRate,
            diskFlushLatency,
            diskReadLatency,
            diskWriteLatency
        );
    }
}
