package com.dorrerio.monitoring.aws_service;

import java.text.DecimalFormat;

/**
 * Data Model of EC2 instance Data.
 */
public class EC2MetricModel implements AWSModel {
    /**
     * The statuses are bytes and the metrics are doubles. Every field reads 0 until it is set.
     */
    private byte systemStatus;
    private byte instanceStatus;
    private byte overAllStatus;
    private double diskReadBytes;
    private double diskWriteBytes;
    private double networkPackOut;
    private double networkPackIN;
    private double diskReadOps;
    private double diskWriteOps;
    private double networkIN;
    private double networkOUT;
    private double cpuUsage;

    /**
     * Returns system status of instance
     *
     * @return
     */
    public byte getSystemStatus() {
        return systemStatus;
    }

    /**
     * Sets system status of instance
     *
     * @param systemStatus
     */
    public void setSystemStatus(byte systemStatus) {
        this.systemStatus = systemStatus;
    }

    /**
     * Returns instance status
     *
     * @return
     */
    public byte getInstanceStatus() {
        return instanceStatus;
    }

    /**
     * Sets instance status
     *
     * @param instanceStatus
     */
    public void setInstanceStatus(byte instanceStatus) {
        this.instanceStatus = instanceStatus;
    }

    /**
     * Returns overall status
     *
     * @return
     */
    public byte getOverAllStatus() {
        return overAllStatus;
    }

    /**
     * Sets over all status
     *
     * @param overAllStatus
     */
    public void setOverAllStatus(byte overAllStatus) {
        this.overAllStatus = overAllStatus;
    }

    /**
     * Returns Disk Read Bytes
     *
     * @return
     */
    public double getDiskReadBytes() {
        return diskReadBytes;
    }

    /**
     * Sets disk read bytes of instance
     *
     * @param diskReadBytes
     */
    public void setDiskReadBytes(double diskReadBytes) {
        this.diskReadBytes = diskReadBytes;
    }

    /**
     * Returns disk write bytes
     *
     * @return
     */
    public double getDiskWriteBytes() {
        return diskWriteBytes;
    }

    /**
     * Sets Disk write Bytes
     *
     * @param diskWriteBytes
     */
    public void setDiskWriteBytes(double diskWriteBytes) {
        this.diskWriteBytes = diskWriteBytes;
    }

    /**
     * Returns Network packet out of instance
     *
     * @return
     */
    public double getNetworkPackOut() {
        return networkPackOut;
    }

    /**
     * Sets Network packet out of instance
     *
     * @param networkPackOut
     */
    public void setNetworkPackOut(double networkPackOut) {
        this.networkPackOut = networkPackOut;
    }

    /**
     * Returns Network Packet IN for instance
     *
     * @return
     */
    public double getNetworkPackIN() {
        return networkPackIN;
    }

    /**
     * Sets Network Packet IN
     *
     * @param networkPackIN
     */
    public void setNetworkPackIN(double networkPackIN) {
        this.networkPackIN = networkPackIN;
    }

    /**
     * Returns Disk Read Ops
     *
     * @return
     */
    public double getDiskReadOps() {
        return diskReadOps;
    }

    /**
     * Sets Disk Read Ops
     *
     * @param diskReadOps
     */
    public void setDiskReadOps(double diskReadOps) {
        this.diskReadOps = diskReadOps;
    }

    /**
     * Returns Disk Write Ops
     *
     * @return
     */
    public double getDiskWriteOps() {
        return diskWriteOps;
    }

    /**
     * Sets Disk Write Ops
     *
     * @param diskWriteOps
     */
    public void setDiskWriteOps(double diskWriteOps) {
        this.diskWriteOps = diskWriteOps;
    }

    /**
     * Returns network IN
     *
     * @return
     */
    public double getNetworkIN() {
        return networkIN;
    }

    /**
     * sets Network IN
     *
     * @param networkIN
     */
    public void setNetworkIN(double networkIN) {
        this.networkIN = networkIN;
    }

    /**
     * Returns network out
     *
     * @return
     */
    public double getNetworkOUT() {
        return networkOUT;
    }

    /**
     * Sets NW Out
     *
     * @param networkOUT
     */
    public void setNetworkOUT(double networkOUT) {
        this.networkOUT = networkOUT;
    }

    /**
     * Returns CPU usage
     *
     * @return
     */
    public double getCpuUsage() {
        return cpuUsage;
    }

    /**
     * Sets CPU usage
     *
     * @param cpuUsage
     */
    public void setCpuUsage(double cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    @Override
    public String toString() {
        // This is for logs only. The reporting line comes from getData().
        return "EC2MetricModel [systemStatus=" + systemStatus + ", instanceStatus=" + instanceStatus
                + ", overAllStatus=" + overAllStatus + ", diskReadBytes=" + diskReadBytes + ", diskWriteBytes="
                + diskWriteBytes + ", networkPackOut=" + networkPackOut + ", networkPackIN=" + networkPackIN
                + ", diskReadOps=" + diskReadOps + ", diskWriteOps=" + diskWriteOps + ", networkIN=" + networkIN
                + ", networkOUT=" + networkOUT + ", cpuUsage=" + cpuUsage + "]";
    }

    /**
     * The format keeps at most three fraction digits and drops trailing zeros. It uses no grouping
     * and rounds half-even by default. For example, 12.34567 gives "12.346", 5.0 gives "5", and
     * 0.5 gives ".5". The decimal separator follows the default locale.
     */
    public String fmtDouble(double d) {
        // A new formatter is built on every call, since DecimalFormat instances are not
        // thread-safe.
        DecimalFormat df = new DecimalFormat("###.###");
        return df.format(d);
    }

    @Override
    public String getData() {
        // This produces twelve space-separated values in a fixed order: CPU, disk read and write
        // ops, disk read and write bytes, network in and out, packets in and out, then instance,
        // system and overall status. Consumers read them by position. The order differs from the
        // field order, so keep it when adding fields. The statuses are printed as raw byte values
        // without formatting.
        return fmtDouble(cpuUsage) + separator
                + fmtDouble(diskReadOps) + separator + fmtDouble(diskWriteOps) + separator
                + fmtDouble(diskReadBytes) + separator + fmtDouble(diskWriteBytes) + separator
                + fmtDouble(networkIN) + separator + fmtDouble(networkOUT) + separator
                + fmtDouble(networkPackIN) + separator + fmtDouble(networkPackOut) + separator
                + instanceStatus + separator + systemStatus + separator + overAllStatus;
    }
}
