/*
 * Carries the host summary built by the CPU reader and renders it as one space-separated line.
 */
package com.dorrerio.monitoring.kvm;

public class KvmHostCPUModel implements Model {
    private int totalCpus;
    /**
     * Not written by printResult.
     */
    private double totalCpuPercent;
    private int activeVms;
    /**
     * Sum of vCPUs across running VMs, kept as a double.
     */
    private double totalAllocated;
    /**
     * Sum of running VMs' cpuTime in nanoseconds, as the reader supplies it.
     */
    private double totalConsumed;
    private double totalConsumedPercen = 0.0;
    private double totalMemGB = 0.0;
    private double freeMemGB = 0.0;
    private double usedMemGB = 0.0;

    public int getTotalCpus() {
        return totalCpus;
    }

    public void setTotalCpus(int totalCpus) {
        this.totalCpus = totalCpus;
    }

    public double getTotalCpuPercent() {
        return totalCpuPercent;
    }

    public void setTotalCpuPercent(double totalCpuPercent) {
        this.totalCpuPercent = totalCpuPercent;
    }

    public int getActiveVms() {
        return activeVms;
    }

    public void setActiveVms(int activeVms) {
        this.activeVms = activeVms;
    }

    public double getTotalAllocated() {
        return totalAllocated;
    }

    public void setTotalAllocated(double totalAllocated) {
        this.totalAllocated = totalAllocated;
    }

    public double getTotalConsumed() {
        return totalConsumed;
    }

    public void setTotalConsumed(double totalConsumed) {
        this.totalConsumed = totalConsumed;
    }

    public double getTotalConsumedPercen() {
        return totalConsumedPercen;
    }

    public void setTotalConsumedPercen(double totalConsumedPercen) {
        this.totalConsumedPercen = totalConsumedPercen;
    }

    public double getTotalMemGB() {
        return totalMemGB;
    }

    public void setTotalMemGB(double totalMemGB) {
        this.totalMemGB = totalMemGB;
    }

    public double getFreeMemGB() {
        return freeMemGB;
    }

    public void setFreeMemGB(double freeMemGB) {
        this.freeMemGB = freeMemGB;
    }

    public double getUsedMemGB() {
        return usedMemGB;
    }

    public void setUsedMemGB(double usedMemGB) {
        this.usedMemGB = usedMemGB;
    }

    @Override
    public String printResult() {
        return totalCpus + " " +
               activeVms + " " +
               totalAllocated + " " +
               totalConsumed + " " +
               totalConsumedPercen + " " +
               totalMemGB + " " +
               freeMemGB + " " +
               usedMemGB + " " + "0" + "\n";
    }
}
