/*
 * Defines how a GC log parser is queried: the is*Row predicates classify a single line, and the
 * get* methods return the values of the current cycle. GCProcessor tests each line against the
 * predicates in a fixed order. Once a mark/sweep/compact row matches, it reads the getters into a
 * GCInfo and replaces the parser with a new instance, so the values returned belong to the rows
 * tested since the last replacement.
 */
package com.dorrerio.monitoring.java.gc;

import java.util.GregorianCalendar;

//=====================================================================================================================
// Interface with all the methods to parse row of various type

public interface GCParser
{
    //=================================================================================================================
    public boolean isAllocFailureRow(String inputLine);
    
    //=================================================================================================================
    public boolean isGcMarkSweepCompactRow(String inputLine);
    
    /**
     * GCProcessor only logs rows that match this and sets no flag.
     */
    public boolean isGcFreedRow(String inputLine);
    
    //=================================================================================================================
    public boolean isMarkStackOverflow(String inputLine);
    
    /**
     * Called when the timestamp row matches and again at cycle end; a null at the first call means
     * the cycle is not stored.
     */
    public GregorianCalendar getTimestamp();
    
    //=================================================================================================================
    public int getNumOrd();
    
    //=================================================================================================================
    public int getPercentFree();
    
    //=================================================================================================================
    public long getFree();
    
    //=================================================================================================================
    public long getTotal();
    
    //=================================================================================================================
    public long getFreed();
    
    //=================================================================================================================
    public int getGcTimems();
    
    //=================================================================================================================
    public int getMark();
    
    //=================================================================================================================
    public int getSweep();

    //=================================================================================================================
    public int getCompact();
    
    //=================================================================================================================
    public long getAllocFailure();
}
