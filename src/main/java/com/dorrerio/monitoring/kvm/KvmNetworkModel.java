package com.dorrerio.monitoring.kvm;

/**
 * Counters for one VM network interface. Rates are the running byte totals in MB.
 */
public class KvmNetworkModel implements Model {
    private double rxRateMBps;
    private double txRateMBps;
    private long rxErrors;
    private long txErrors;
    private long totalRxBytes;
    private long totalTxBytes;
    private double nicSpeedMbps;

    public void setRxRateMBps(double rxRateMBps) {
        this.rxRateMBps = rxRateMBps;
    }

    public void setTxRateMBps(double txRateMBps) {
        this.txRateMBps = txRateMBps;
    }

    public void setRxErrors(long rxErrors) {
        this.rxErrors = rxErrors;
    }

    public void setTxErrors(long txErrors) {
        this.txErrors = txErrors;
    }

    public void setTotalRxBytes(long totalRxBytes) {
        this.totalRxBytes = totalRxBytes;
    }

    public void setTotalTxBytes(long totalTxBytes) {
        this.totalTxBytes = totalTxBytes;
    }

    public void setNicSpeedMbps(double nicSpeedMbps) {
        this.nicSpeedMbps = nicSpeedMbps;
    }

    /**
     * Prints the seven values in the order KvmNetworkDataReader sets them, ending in a newline.
     */
    @Override
    public String printResult() {
        return String.format(
            "%.3f %.3f %d %d %d %d %.3f\n",
            rxRateMBps,
            txRateMBps,
            rxErrors,
            txErrors,
            totalRxBytes,
            totalTxBytes,
            nicSpeedMbps
        );
    }
}
