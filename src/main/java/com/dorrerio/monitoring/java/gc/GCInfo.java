/*
 * Holds the figures of one parsed GC cycle as public fields and renders them as multi-line text.
 * The constructor takes the values read by a parser, derives used memory, sets hasAllocFailure and
 * hasTimestamp from its inputs, and keeps its own copy of the calendar. secondsFromLastGc,
 * percOfElapsed, tableRowNum and isExcluded are not set here and keep their defaults until code
 * outside this class assigns them. toString and the date and time getters format the timestamp
 * through two static formatters shared by every instance.
 */
package com.dorrerio.monitoring.java.gc;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

//=====================================================================================================================
// Class contains the content of a single GC cycle in the GC file 
public class GCInfo implements Serializable
{

    //=================================================================================================================
    // public member fields
    public GregorianCalendar timestamp = null; // Date and time
    public int numOrd = 0; // Cycle number 
    public int percentFree = 0; // Free memory (%)
    public long free = 0; // free memory (bytes)
    public long used = 0; // used memory (bytes)
    public long total = 0; //total memory (bytes)
    public long freed = 0; //memory freed (bytes)
    public int gcTimems = 0; //duration (ms)
    public int secondsFromLastGc = 0; // seconds elapsed from last GC
    public long allocFailure = 0; //allocation failure (bytes)
    
    public int markms = 0; //duration of mark phase (ms)
    public int sweepms = 0; //duration of sweep phase (ms)
    public int compactms = 0; // duration of compact phase (ms)
    
    public boolean hasTimestamp = false;
    public boolean hasAllocFailure = false;
    public boolean isMarkStackOverflow = false;
    public boolean isExcluded = false;
    
    /**
     * GCProcessor passes the index of the cycle's timestamp row among the lines it read.
     */
    public int rowNum = 0;  // row index in whole file content
    public int tableRowNum = 0; // row index as displayed in the table
    /**
     * Not computed in this class; toString prints it for every cycle except number 1.
     */
    public int percOfElapsed = 0; // percentage of elapsed time
    
    /**
     * Shared by all instances; SimpleDateFormat is not synchronized, so formatting from several
     * threads needs outside locking.
     */
    public static SimpleDateFormat dateFmt = new SimpleDateFormat("MMM dd");
    public static SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm:ss");


    //=================================================================================================================
    // Constructor 
    public GCInfo (int numOrd,
    		       long freed,
    		       long free,
    		       long total,
    		       int percentFree,
    		       int gcTimems,
    		       int markms,
    		       int sweepms,
    		       int compactms,
    		       long allocFailure,
    		       GregorianCalendar calendar,
    		       boolean isMarkStackOverflow,
    		       int rowNum)
    {
        this.numOrd = numOrd;
        this.freed = freed;
        this.free = free;
        this.total = total;
        this.percentFree = percentFree;
        this.gcTimems = gcTimems;
        this.markms = markms;
        this.sweepms = sweepms;
        this.compactms = compactms;
        this.allocFailure = allocFailure;
        
        // Any non-zero value counts as a failure, negative ones included.
        if (allocFailure == 0)
        {
             hasAllocFailure = false;
        }
        else
        {
            hasAllocFailure = true;
        }
        
        if (calendar != null)
        {
            // Cloning means later changes to the caller's calendar leave this cycle's timestamp
            // unchanged.
            this.timestamp = (GregorianCalendar) calendar.clone();
            hasTimestamp = true;
        }
        else
        {
            this.timestamp = null;
            hasTimestamp = false;
        }
        
        // Derived rather than passed in, e.g. total 1,048,576 and free 262,144 give used 786,432.
        used = total - free;
        this.isMarkStackOverflow = isMarkStackOverflow;
        
        this.rowNum = rowNum;
    }

    //=================================================================================================================
    // public functions

    //=================================================================================================================
    public String toString()
    {
        StringBuffer sb = new StringBuffer("");

        if (hasAllocFailure)
        {
            sb.append("Allocation failure: " + GCUtils.fmtLong(allocFailure, "#########,##0") + " bytes\n");
        }
        
        sb.append("GC(" + numOrd + "), seconds from last GC:");
        // Zero or a negative value prints "n/a".
        if (secondsFromLastGc > 0)
        {
            sb.append(GCUtils.fmtInt(secondsFromLastGc, "#########,##0"));
        }
        else
        {
            sb.append("n/a");
        }
        
        // A value of 59 prints only the number, while 90 also gets the describeSecs text in
        // parentheses.
        if (secondsFromLastGc >= 60)
        {
            // text description not needed if time from last GC is less than one minute
            sb.append(" (" + GCUtils.describeSecs(secondsFromLastGc) + ")");
        }
        
        // A cycle built without a timestamp prints "n/a".
        sb.append("\nAt      : " + (hasTimestamp ? this.getTimestampString() : "n/a"));
        sb.append("\nFreed   : " + GCUtils.fmtLong(freed, "#########,##0"));
        
        
        sb.append("\nFree%   : " + GCUtils.fmtInt(percentFree, "#########,##0") + "%");
        sb.append("\nUsed    : " + GCUtils.fmtLong(used, "#########,##0"));
        sb.append("\nFree    : " + GCUtils.fmtLong(free, "#########,##0"));
        sb.append("\nTotal   : " + GCUtils.fmtLong(total, "#########,##0"));
        sb.append("\nDuration: " + GCUtils.fmtInt(gcTimems, "#########,##0") + " ms");
        sb.append("\n        : (mark " + markms + ",sweep " + sweepms + ",compact " + compactms + ")");
        // Skipped only when numOrd is 1.
        if (numOrd != 1)
        {
            sb.append("\n        : % of elapsed " + percOfElapsed + "%");
        }
        
        if (isMarkStackOverflow)
        {
            sb.append("\nMark Stack Overflow: YES");
        }
        return sb.toString();
    }

    //=================================================================================================================
    public String getDateString()
    {
        // Throws NullPointerException when the cycle has no timestamp; toString checks
        // hasTimestamp before calling this.
        return dateFmt.format(this.timestamp.getTime());
    }

    //=================================================================================================================
    public String getTimeString()
    {
        return timeFmt.format(this.timestamp.getTime());
    }

    //=================================================================================================================
    public String getTimestampString()
    {
        // Joins date and time with one space, giving a string such as a month abbreviation
        // followed by "05 13:07:42".
        return getDateString() + " " + getTimeString();
    }

}
