/*
 * Holds one container's sampled CPU, memory, paging and disk counters and turns them into a
 * space-separated result line. The counters are filled through setters. The previous sample's
 * totals come through setCpuLimit, setPrevUserCpuTime and setPrevSystemCpuTime. printResult then
 * formats each counter and appends the CPU percentage from getCpuPercentage and the memory
 * percentage from getMemoryUsagePct. Both CPU percentage methods compare current counters with
 * previous ones over a time span, then scale by the CPU limit and cpuFactor. They return the
 * string NaN when no limit or no previous sample is known.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.Utils;

import java.text.DecimalFormat;

import monitor.common.CmonLog;

public class KubernetesContainerModel implements KubernetesModel {
    /**
     * Cumulative user and system CPU counters; printResult and getCPUPctAccUserSys divide them by
     * 100, treating them as hundredths of a second.
     */
    private double userCPUTime = 0;
    private double systemCPUTime = 0;

    /**
     * Cumulative CPU time; getCpuPercentage divides its difference by 1,000,000 and printResult
     * divides it by 1,000,000,000.
     */
    private double totalCPUTime = 0;
    private double throttledCount = 0;
    private double throttledTime = 0;
    /**
     * Byte counts: printResult divides these by 1,048,576 to print mebibytes, and cache plus
     * resident size form the total memory used.
     */
    private double cacheMemmorySize = 0;
    private double resedentSetSize = 0;
    private double mappedFileSize = 0;
    private double totalPageIN = 0;
    private double totalPageOUT = 0;
    private double totalPageFault = 0;

    /**
     * Disk figures are printed as stored, without fmtDouble, so they appear in Double.toString
     * form such as 0.0.
     */
    private double diskReadSizeInMB = 0;
    private double diskWriteSizeInMB = 0;
    private double diskReadPerSec = 0;
    private double diskWritePerSec = 0;
    private double totalDataReadFromDiskMB = 0;
    private double totalDataWriteToDiskMB = 0;

    /**
     * -1 means no CPU limit is known; any value at or below zero makes both percentage methods
     * return NaN.
     */
    private double cpuLimit = -1D;
    /**
     * Previous-sample counters; zero is taken as "no previous sample", which makes the percentage
     * methods return NaN.
     */
    private double prevTotalTime = 0.0d;
    private double prevSystemCpuTime = 0.0d;
    private double prevUserCpuTime = 0.0d;

    private String separator=" ";

    private CmonLog cmonLog;
    /**
     * Multiplier applied last to both CPU percentages.
     */
    private float cpuFactor;
    /**
     * Sample timestamps; getCpuPercentage uses their difference, which its log labels as
     * milliseconds, as the time span.
     */
    private long previousTimeStamp = 0l;


    private String className = "KubernetesContainerModel";

   private long currentTimeStamp = 0l;

   /**
    * Span that getCPUPctAccUserSys divides the summed CPU milliseconds by; it must be in the same
    * unit and non-zero for the percentage to mean anything.
    */
   private long interval;


/**
 * Timestamps and interval are fixed here; afterwards only the current timestamp can change,
 * through setCurrentTimeStamp.
 */
public KubernetesContainerModel(CmonLog cmonLog,
                                float cpuFactor,
                                long previousTimeStamp,
                                long currentTimeStamp,
                                long interval)
    {
            this.cmonLog=cmonLog;
            this.previousTimeStamp=previousTimeStamp;
            this.cpuFactor = cpuFactor;
            this.currentTimeStamp = currentTimeStamp;
            this.interval = interval;
    }

    /**
     * Returns the share of the CPU limit used between the previous and current sample, formatted
     * by fmtDouble, or NaN when there is no limit or no previous sample.
     */
    public String getCpuPercentage()
    {
        cmonLog.debugLog(className,"getCpuPercentage","","","method called. Cpu limit = "+cpuLimit+" " +
                "previous Time Stamp = "+previousTimeStamp+" and previous total cpu time ="+prevTotalTime);
        if (cpuLimit <= 0D ) //cpu limit not available then do not calculate.
            return "NaN";

        // A zero previous total together with a zero previous timestamp marks the first sample,
        // which has nothing to compare with.
        if(prevTotalTime==0.0 && previousTimeStamp==0l)
            return "NaN";

        double totalCPUTimeDiff = 0.0d;

        double deltaTime = currentTimeStamp - previousTimeStamp;
        cmonLog.debugLog(className,"getCpuPercentage","","",
                "current sample and previous sample time diff = "+deltaTime+" in ms.");

        // If the counter did not grow, for instance after it restarted, the difference stays zero
        // and the result is 0 rather than negative.
        if(totalCPUTime > prevTotalTime){
                totalCPUTimeDiff =  ((totalCPUTime - prevTotalTime))/1000000;
                cmonLog.debugLog(className,"getCpuPercentage","","",
                        "Current sample difference of total cpu time ="+totalCPUTimeDiff);

            }

        // Example: totals of 3,000,000,000 and 1,000,000,000 give 2000 after dividing by
        // 1,000,000; with a limit of 2, a span of 10000 and factor 1 this is ((2000/2)*100)/10000
        // = 10.
        double cpuPercentage = (((totalCPUTimeDiff/cpuLimit)*100)/deltaTime)*cpuFactor ;
        if(cmonLog.debugLevel >= CmonLog.INFO){
            cmonLog.debugLog(className,"getCpuPercentage","","","calculated cpu pct = "+cpuPercentage);
        }
        return fmtDouble(cpuPercentage);
    }



    /**
     * Computes CPU use from the user and system counters instead of the total counter. It sums
     * both differences in milliseconds, divides by interval, then by the CPU limit. Returns NaN on
     * the first sample or without a limit.
     */
    public String getCPUPctAccUserSys()
    {
        if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className,"getCPUPctAccUserSys","","","method called.");

        double CPUTimeDiff = 0d;
        double userCPUTimeDiff = 0d;
        double systemCPUTimeDiff = 0d;

        // The sample counts as the first only when both previous counters are zero; a single zero
        // still goes on to the calculation.
        if(prevSystemCpuTime == 0.0 && prevUserCpuTime == 0.0) // initial sample
        {
            return "NaN";
        }

        double currentUserCPUTime = userCPUTime;
        double currentSystemCPUTime = systemCPUTime;
        double finalTime = 0.0d;

        //user Cpu Time subtraction
        if(currentUserCPUTime > prevUserCpuTime){
            // A counter that did not grow leaves its difference at zero; dividing by 100 and
            // multiplying by 1000 takes hundredths of a second to milliseconds, so 50 becomes 500.
            userCPUTimeDiff =  ((currentUserCPUTime - prevUserCpuTime)/100.0)*1000.0; //convert into ms

        }
        //system Cpu Time subtraction
        if(currentSystemCPUTime > prevSystemCpuTime){
            systemCPUTimeDiff = ((currentSystemCPUTime - prevSystemCpuTime)/100.0)*1000.0; //convert into ms

        }

        cmonLog.debugLog(className,"getCPUPctAccUserSys","","",
                " UserCpu = "+currentUserCPUTime+" prevUserCpuTime = "+prevUserCpuTime+
                        " systemCPUTime = "+ currentSystemCPUTime+" prevSystemCpuTime = "+prevSystemCpuTime);

        if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className,"getCPUPctAccUserSys","","",
                    "Current sample currentUserCPUTime diff = " + userCPUTimeDiff);

        CPUTimeDiff += userCPUTimeDiff;
        if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className,"getCPUPctAccUserSys","","","Current sample currentSystemCPUTime diff = " + systemCPUTimeDiff);

        CPUTimeDiff += systemCPUTimeDiff;
        // The limit is checked only after the differences are summed; without a limit the sum is
        // discarded.
        if (cpuLimit <= 0D) //cpu limit not available then do not calculate.
            return "NaN";
        // Example: user 500 plus system 300 gives 800; with interval 10000 that is 0.08, and times
        // 100 over a limit of 1 with factor 1 gives 8.
        finalTime = CPUTimeDiff / (double)interval;
        double cpuUsedPercentage = ((finalTime * 100.0)/ cpuLimit)*cpuFactor;
        cmonLog.debugLog(className,"getCPUPctAccUserSys","","",
                "cpu limit = "+cpuLimit+" cpu times sum = "+finalTime+" and calculated cpu percentage = "+cpuUsedPercentage);
        return Utils.fmtDouble(cpuUsedPercentage);
    }
    
     /**
      * Sets the CPU limit in cores together with the previous total CPU time; both must be set
      * before getCpuPercentage can return a number.
      */
     public void setCpuLimit(double cpuLimitInCore,double prevTotalTime)
    {
       this.cpuLimit=cpuLimitInCore;
        /* Previous sample total cpu time is needed to calculate the current sample cpu percentage diff*/
        this.prevTotalTime = prevTotalTime;
    }

     /**
      * Formats with at most three decimals and no trailing zeros, so 12.34567 becomes 12.346 and
      * 5.0 becomes 5. The integer part is not limited to three digits. The decimal separator
      * follows the default locale, and a new DecimalFormat is built on each call.
      */
     public String fmtDouble(double d) {

     return new DecimalFormat("###.###").format(d);
    }
    /**
     * Total memory is resident set plus cache, in the same bytes as those fields.
     */
    public double getTotalMemoryUsed() {
        return this.resedentSetSize + this.cacheMemmorySize;
    }

    /**
     * Emits 20 space-separated values in a fixed order: user, system and total CPU time, throttle
     * count and time, four memory sizes, three paging counters, six disk figures, CPU percentage
     * and memory percentage. Inserting a field shifts every later position.
     */
    @Override
    public String printResult() {
        return    fmtDouble(this.userCPUTime/100) +  separator +
                   fmtDouble(this.systemCPUTime/100) +  separator +
                   fmtDouble(this.totalCPUTime/1000000000) + separator +
                   fmtDouble(this.throttledCount) + separator +
                   fmtDouble(this.throttledTime/1000000000) +separator +
                   fmtDouble(this.cacheMemmorySize/1048576.0) + separator+
                   fmtDouble(this.resedentSetSize/1048576.0) + separator+
                   fmtDouble(getTotalMemoryUsed()/1048576.0) + separator+
                   fmtDouble(this.mappedFileSize/1048576.0 ) + separator+
                   fmtDouble(this.totalPageIN) + separator +
                   fmtDouble(this.totalPageOUT) + separator +
                   fmtDouble(this.totalPageFault) + separator +
                   this.diskReadSizeInMB + separator+
                   this.diskWriteSizeInMB + separator +
                   this.diskReadPerSec + separator +
                   this.diskWritePerSec + separator +
                   this.totalDataReadFromDiskMB + separator +
                   this.totalDataWriteToDiskMB +  separator +
                   getCpuPercentage() + separator +
                  Utils.fmtDouble(getMemoryUsagePct());
    }

    /**
     * Returns memUsage as a percentage of memoryLimit, so 256 of 1024 gives 25.0. An unset limit
     * (-1) or zero returns 0 and logs an error instead of dividing.
     */
    private double getMemoryUsagePct() {
        if (cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "getMemoryUsagePct", "", "", "method called.");
        if (memoryLimit == -1   || memoryLimit == 0 ) {//If memory limit is not found then in that case memory pct will be equal to 0.
            cmonLog.errorLog(className, "getMemoryUsagePct", "", "", "memory limit not found hence setting default value of memory usage pct");
            return 0D;
        }
        return (memUsage / memoryLimit) * 100.0;
    }


    public double getUserCPUTime() {
        return userCPUTime;
    }

    public void setUserCPUTime(double userCPUTime) {
        this.userCPUTime = userCPUTime;
    }

    public double getSystemCPUTime() {
        return systemCPUTime;
    }

    public void setSystemCPUTime(double systemCPUTime) {
        this.systemCPUTime = systemCPUTime;
    }

    public double getThrottledCount() {
        return throttledCount;
    }

    public void setThrottledCount(double throttledCount) {
        this.throttledCount = throttledCount;
    }

    public double getThrottledTime() {
        return throttledTime;
    }

    public void setThrottledTime(double throttledTime) {
        this.throttledTime = throttledTime;
    }

    public double getCacheMemmorySize() {
        return cacheMemmorySize;
    }

    public void setCacheMemmorySize(double cacheMemmorySize) {
        this.cacheMemmorySize = cacheMemmorySize;
    }

    public double getResedentSetSize() {
        return resedentSetSize;
    }

    public void setResedentSetSize(double resedentSetSize) {
        this.resedentSetSize = resedentSetSize;
    }

    public double getMappedFileSize() {
        return mappedFileSize;
    }

    public void setMappedFileSize(double mappedFileSize) {
        this.mappedFileSize = mappedFileSize;
    }

    public double getTotalPageIN() {
        return totalPageIN;
    }

    public void setTotalPageIN(double totalPageIN) {
        this.totalPageIN = totalPageIN;
    }

    public double getTotalPageOUT() {
        return totalPageOUT;
    }

    public void setTotalPageOUT(double totalPageOUT) {
        this.totalPageOUT = totalPageOUT;
    }

    public double getTotalPageFault() {
        return totalPageFault;
    }

    public void setTotalPageFault(double totalPageFault) {
        this.totalPageFault = totalPageFault;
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

    public double getTotalCPUTime() {
        return totalCPUTime;
    }

    public void setTotalCPUTime(double totalCPUTime) {
        this.totalCPUTime = totalCPUTime;
    }



    public long getCurrentTimeStamp() {
        return currentTimeStamp;
    }

    /**
     * Moves the end of the span used by getCpuPercentage; the start stays as given to the
     * constructor.
     */
    public void setCurrentTimeStamp(long currentTimeStamp) {
        this.currentTimeStamp = currentTimeStamp;
    }



    public double getPrevSystemCpuTime() {
        return prevSystemCpuTime;
    }

    /**
     * Previous counters feed getCPUPctAccUserSys; leaving both at zero makes it return NaN.
     */
    public void setPrevSystemCpuTime(double prevSystemCpuTime) {
        this.prevSystemCpuTime = prevSystemCpuTime;
    }

    public double getPrevUserCpuTime() {
        return prevUserCpuTime;
    }

    public void setPrevUserCpuTime(double prevUserCpuTime) {
        this.prevUserCpuTime = prevUserCpuTime;
    }

    /**
     * -1 means no memory limit is known; memUsage must be in the same unit as this limit for the
     * percentage to hold.
     */
    private double memoryLimit = -1;
    private double memUsage;

    public double getMemoryLimit() {
        return memoryLimit;
    }

    public void setMemoryLimit(double memoryLimit) {
        this.memoryLimit = memoryLimit;
    }

    public double getMemUsage() {
        return memUsage;
    }

    public void setMemUsage(double memUsage) {
        this.memUsage = memUsage;
    }
}
