package com.dorrerio.monitoring.kvm;

/**
 * Capacity and allocation of a libvirt storage pool, in GB.
 */
public class KvmStoragePoolModel implements Model {
    private double totalGB;
    private double usedGB;

    public void setTotalGB(double totalGB) {
        this.totalGB = totalGB;
    }

    public void setUsedGB(double usedGB) {
        this.usedGB = usedGB;
    }

    /**
     * Prints total and used GB with three decimals, ending in a newline, e.g. "100.000 42.500".
     */
    @Override
    public String printResult() {
        return String.format("%.3f %.3f\n", totalGB, usedGB);
    }
}
