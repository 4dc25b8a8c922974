package com.dorrerio.monitoring.java.gc;

import java.io.Serializable;
import java.util.Vector;

//=====================================================================================================================
// Statistics of the GC cycles read in one pass over a GC log (cycles rangeMin..rangeMax of the processor's
// vector, excluded cycles left out). Memory values are in bytes, times in ms. The object is saved between
// samples, so the cumulative values, the total time and the file name and offset carry over to the next one.

public class GCStats implements Serializable
{
    //=================================================================================================================
    // public member fields
    public boolean ok = false; // true when at least one cycle was counted
    public Vector vAfterFiltering = new Vector(); // GCInfo of the cycles counted, in file order
    public int numberOfGcCycles = 0;
    public long curFreeMem = 0; // free memory after the last cycle
    public long curUsedMem = 0; // used memory after the last cycle
    public double freedMean = 0; // mean memory freed per cycle
    public double usedMean = 0; // mean memory used after a cycle
    public double gcTimemsMean = 0; // mean duration of a cycle
    public int cumNumberOfGcCycles = 0; // cycles of all samples so far
    public double cumGCTimemsMean = 0; // duration of the cycles of all samples so far
    public long totalTime = 0; // time covered by all samples so far (ms)

    public String fileName = "";
    public long offSet = 0; // offset in the file where the next pass starts

    //=================================================================================================================
    // Constructor: v may be null for a sample with no cycles
    public GCStats(Vector v, int rangeMin, int rangeMax, String fileName, long offSet)
    {
        this.fileName = fileName;
        this.offSet = offSet;

        if (v == null)
            return;

        long freedSum = 0, usedSum = 0, gcTimemsSum = 0;
        GCInfo prev = null;
        for (int i = rangeMin; i <= rangeMax && i < v.size(); i++)
        {
            GCInfo gc = (GCInfo) v.get(i);
            if (gc.isExcluded)
                continue;

            // seconds from the previous cycle, when the processor has not set them
            if (gc.secondsFromLastGc == 0 && prev != null && gc.hasTimestamp && prev.hasTimestamp)
                gc.secondsFromLastGc = (int) ((gc.timestamp.getTimeInMillis() - prev.timestamp.getTimeInMillis()) / 1000);
            // share of the time since the previous cycle spent in this one
            if (gc.secondsFromLastGc > 0)
                gc.percOfElapsed = (int) ((gc.gcTimems * 100L) / (gc.secondsFromLastGc * 1000L));

            vAfterFiltering.add(gc);
            gc.tableRowNum = vAfterFiltering.size();

            freedSum += gc.freed;
            usedSum += gc.used;
            gcTimemsSum += gc.gcTimems;
            curFreeMem = gc.free;
            curUsedMem = gc.used;
            prev = gc;
        }

        numberOfGcCycles = vAfterFiltering.size();
        if (numberOfGcCycles == 0)
            return;

        freedMean = (double) freedSum / numberOfGcCycles;
        usedMean = (double) usedSum / numberOfGcCycles;
        gcTimemsMean = (double) gcTimemsSum / numberOfGcCycles;
        cumNumberOfGcCycles = numberOfGcCycles;
        cumGCTimemsMean = gcTimemsSum;
        ok = true;
    }

    //=================================================================================================================
    public void setCumNumberOfGcCycles(int cumNumberOfGcCycles)
    {
        this.cumNumberOfGcCycles = cumNumberOfGcCycles;
    }

    //=================================================================================================================
    public void setCumGCTimemsMean(double cumGCTimemsMean)
    {
        this.cumGCTimemsMean = cumGCTimemsMean;
    }

    //=================================================================================================================
    // Total time of the previous samples plus this sample's interval
    public void setTotalTime(long prevTotalTime, long interval)
    {
        totalTime = prevTotalTime + interval;
    }

    //=================================================================================================================
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("GC cycles          : " + GCUtils.fmtInt(numberOfGcCycles, "#,##0"));
        sb.append("\nMean freed (bytes) : " + GCUtils.fmtLong((long) freedMean, "#,##0"));
        sb.append("\nMean used (bytes)  : " + GCUtils.fmtLong((long) usedMean, "#,##0"));
        sb.append("\nMean duration (ms) : " + GCUtils.fmtLong((long) gcTimemsMean, "#,##0"));
        sb.append("\nFree now (bytes)   : " + GCUtils.fmtLong(curFreeMem, "#,##0"));
        sb.append("\nUsed now (bytes)   : " + GCUtils.fmtLong(curUsedMem, "#,##0"));
        return sb.toString();
    }
}
