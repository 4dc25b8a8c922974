/*
 * Holds one host's block I/O figures, set through plain setters. printResult prints the six values
 * space-separated in a fixed order, and toString labels each of them by name.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

public class KubernetesHostBlockIOModel implements KubernetesModel {

    /**
     * All figures start at zero, so an unset one prints as 0.0.
     */
    private double diskReadSizeInMB = 0;
    private double diskWriteSizeInMB = 0;
    private double diskReadPerSec = 0;
    private double diskWritePerSec = 0;
    private double totalDataReadFromDiskMB = 0;
    private double totalDataWriteToDiskMB = 0;
    private String separator=" ";
    public KubernetesHostBlockIOModel() {

    }

    public double getDiskReadSizeInMB() {
        return diskReadSizeInMB;
    }

    public void setDiskReadSizeInMB(double diskReadSizeInMB) {
        this.diskReadSizeInMB = diskReadSizeInMB;
    }

    public double getDiskWriteSizeInMB() {
        return diskWriteSizeInMB;
    }

    public void setDiskWriteSizeInMB(double diskWriteSizeInMB) {
        this.diskWriteSizeInMB = diskWriteSizeInMB;
    }

    public double getDiskReadPerSec() {
        return diskReadPerSec;
    }

    public void setDiskReadPerSec(double diskReadPerSec) {
        this.diskReadPerSec = diskReadPerSec;
    }

    public double getDiskWritePerSec() {
        return diskWritePerSec;
    }

    public void setDiskWritePerSec(double diskWritePerSec) {
        this.diskWritePerSec = diskWritePerSec;
    }

    public double getTotalDataReadFromDiskMB() {
        return totalDataReadFromDiskMB;
    }

    public void setTotalDataReadFromDiskMB(double totalDataReadFromDiskMB) {
        this.totalDataReadFromDiskMB = totalDataReadFromDiskMB;
    }

    public double getTotalDataWriteToDiskMB() {
        return totalDataWriteToDiskMB;
    }

    public void setTotalDataWriteToDiskMB(double totalDataWriteToDiskMB) {
        this.totalDataWriteToDiskMB = totalDataWriteToDiskMB;
    }

    /**
     * Values print in Double.toString form, such as 0.0, without rounding. The order is read size,
     * write size, read rate, write rate, total read, total written, and reordering changes every
     * position that follows.
     */
    @Override
    public String printResult() {
        return this.diskReadSizeInMB + separator+
                this.diskWriteSizeInMB + separator +
                this.diskReadPerSec + separator +
                this.diskWritePerSec + separator +
                this.totalDataReadFromDiskMB + separator +
                this.totalDataWriteToDiskMB;
    }

    /**
     * Names each field with its value, unlike printResult, which prints values only.
     */
    @Override
    public String toString() {
        return "KubernetesHostBlockIOModel [diskReadSizeInMB=" + diskReadSizeInMB + ", diskWriteSizeInMB=" + diskWriteSizeInMB + ", diskReadPerSec=" + diskReadPerSec + ", diskWritePerSec=" + diskWritePerSec + ", totalDataReadFromDiskMB=" + totalDataReadFromDiskMB + ", totalDataWriteToDiskMB=" + totalDataWriteToDiskMB + "]";
    }

}
