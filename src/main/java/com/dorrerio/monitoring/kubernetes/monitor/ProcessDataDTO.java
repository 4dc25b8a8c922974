/*
 * Defines the contract for a per-process metrics record. Its setters take int samples while its
 * getters return double, and a byte field records deletion state using three constants. Further
 * methods reset the record, set ticks, report pid and pod name, and return a String result.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

public interface ProcessDataDTO {

    /**
     * The three marks are distinct byte values, so a value from getMarkedDeletable can be matched
     * against them with ==.
     */
    byte MARK_NOT_DELETED = 0;
    byte MARK_DELETABLE = 1;
    byte MARK_DELETED = -1;

    public void setProcessCrashReportData(String samplingInfo);
    public double getProcessCrashReportData();


    public  void setIoRead(int ioRead);
    public  double getIoRead();

    public  void setIoWrite(int ioWrite);
    public  double getIoWrite();

    public  void setIoCancel(int ioCancel);
    public  double getIoCancel();

    public  void setIoDelay(int ioDelayAcct);
    public  double getIoDelay();

    public byte getMarkedDeletable();
    public void setMarkedDeletable(byte markedDeletable);

    public double getElapsedTime();
    public void setElapsedTime(int elapsedTime);

    public double getRSS();
    public void setRSS(int rss);

    public double getThreadCounts();
    public void setThreadCounts(int threadCounts);

    public double getMemPct();
    /**
     * This setter, like setCPUTimePCT and setOpenFilePCT, takes no argument, so an implementation
     * can only compute the percentage from values it already holds.
     */
    public void setMemPct();

    public double getCPUTime();
    public void setCPUTime(int cpuTime);

    public double getVirtualMemory();
    public void setVirtualMemory(int virtualMemory);

    public double getCPUTimePCT();
    public void setCPUTimePCT();

    public double getOpenFileSoftLimit();
    public void setOpenFileSoftLimit(int softLimit);

    public double getOpenFileHardLimit();
    public void setOpenFileHardLimit(int hardLimit);

    public double getOpenFileCount();
    public void setOpenFileCount(int openFileCount);

    public double getOpenFilePCT();
    public void setOpenFilePCT();

    public String getDataResultByGdf();

    public void reset(byte key);

    public void setTicks(int ticks);

    public int getPid();
    public void setProcessName(String processName);
    String getPodName();
}
