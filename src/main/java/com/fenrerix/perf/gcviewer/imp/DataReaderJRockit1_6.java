/*
 * Reads a JRockit-style verbose memory log line by line and turns its young (YC#) and old (OC#)
 * collection entries into running totals on a GCModel. read drives a LineNumberReader over the
 * input and hands every line to findHeaderAndYoungTenuredLines. That method keeps only lines
 * tagged "[INFO ][memory ]" that contain no '<', and passes them to CalculateGCDtails.
 * CalculateGCDtails cuts the kilobyte and pause values out of each entry, folds them into instance
 * fields for young, tenured and whole-heap statistics, and copies every statistic into the model
 * after each line. These accumulators are instance state shared across the calls, so read zeroes
 * them once the stream is exhausted.
 */
package com.fenrerix.perf.gcviewer.imp;

import com.fenrerix.perf.gcviewer.model.GCModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

public class DataReaderJRockit1_6 implements DataReader {

	private final static String MEMORY_MARKER = "[memory ]";
	private final static String INFO_MARKER = "[INFO ]";
	/**
	 * A memory line must carry both tags back to back, as "[INFO ][memory ]", with nothing between
	 * them.
	 */
	private final static String INFO_MEMORY_MARKER = INFO_MARKER + MEMORY_MARKER;
	/**
	 * Entry tags are found with indexOf anywhere in the line; OC# is tested before YC#, so a line
	 * containing both is counted as tenured only.
	 */
	private final static String YOUNG_MARKER = "YC#";
	private final static String TENURED_MARKER = "OC#";
	
	public static ArrayList allLines = new ArrayList();
	public static ArrayList allLYoungGcines = new ArrayList();
	public static ArrayList allLTenuredGCines = new ArrayList();
	public static ArrayList allHeadLines = new ArrayList();
    /**
     * Wraps the stream given to the four-argument constructor; read consumes it to the end and
     * closes it.
     */
    private LineNumberReader in;
   
    private GCModel model = null;
 
	private static String className="DataReaderJRockit1_6";
	/**
	 * Static, so each four-argument constructor call replaces the logger for every instance of
	 * this reader.
	 */
	private static CmonLog cmonLog=null;
	private  CmonConfig cmonConfig=null;
	
	
	
	/*------------------------yOUNG gc Variables  ------------------
	*------------------------------------------------------------------------------------*/
	
	String YoungGCLine = "";
    String preUsedValue = "";
    String postUsedValue = "";
    String jvmHeapValue = "";
    String gcPauseValue = "";
    String cumulativeGcCount = "";   

    String youngPreUsed = "";
    String youngPostUsed = "";
    String youngPauseTime = "";
    String youngAllocated = "";
    
    /**
     * Running extremes of young pause seconds. They are seeded from the first young entry while
     * minMaxYoungGCTimeFlag is false, so the initial 0 never wins the minimum.
     */
    double minimumTimeInYoungGC = 0;
    double maximumTimeInYoungGC = 0;
    boolean minMaxYoungGCTimeFlag= false;
    
    /**
     * Count of young entries seen since the last reset at the end of read.
     */
    long numberOfYG = 0;
    double YoungGCPreUsed = 0;
    double YoungGCPostUsed = 0;
    /**
     * Sum of only the positive pre-minus-post drops over all young entries; an entry where used
     * memory grew adds nothing.
     */
    double YoungFreed = 0;
    double YoungGCPause = 0;
    double YoungGCPauseMin = 0;
    double YoungGCPauseMax = 0;
    /**
     * Allocated size from the latest young entry; it is overwritten, not summed.
     */
    double youngGCFootprint = 0;
    double youngSerialNumber = 0;

   
    
    /*------------------------TENURED gc Variables  ------------------
	*------------------------------------------------------------------------------------*/
	String tenuredGCLine = "";
    String tenuredPreUsedValue = "";
    String tenuredPostUsedValue = "";
    String tenuredJvmHeapValue = "";
    String tenuredGcPauseValue = "";
    String tenuredCumulativeGcCount = "";   

    String tenuredPreUsed = "";
    String tenuredPostUsed = "";
    String tenuredPauseTime = "";
    String tenuredAllocated = "";
    
    /**
     * Tenured counterparts of the young extremes, seeded the same way from the first tenured
     * entry.
     */
    double minimumTimeInTenuredGC = 0;
    double maximumTimeInTenuredGC = 0;
    boolean minMaxTenuredGCTimeFlag= false;
    
    long numberOfTG = 0;
    double TenuredGCPreUsed = 0;
    double TenuredGCPostUsed = 0;
    /**
     * Sum of the positive tenured drops, built the same way as YoungFreed.
     */
    double tenuredFreed = 0;
    double TenuredGCPause = 0;
    double TenuredGCPauseMin = 0;
    double TenuredGCPauseMax = 0;
    double tenuredGCFootprint = 0;
    double tenuredSerialNumber = 0;
   
     
    
    /*------------------------TOTALHEAP gc Variables  ------------------
   	*------------------------------------------------------------------------------------*/
       
	    double JVMHeapMemory = 0;
	    /**
	     * JVMHeapPreUsed and JVMHeapPostUsed hold only the most recent entry of either kind, while
	     * JVMHeapFreedMemory, totalGCPause and numberOfTotalGC accumulate over both kinds.
	     */
	    double JVMHeapPreUsed = 0;
	    double JVMHeapPostUsed = 0;
	    double jvmHeapMinPause = 0;
	    double jvmHeapMaxPause = 0;
	    /**
	     * The running pair is updated by every entry and copied straight into jvmHeapMinPause and
	     * jvmHeapMaxPause, so both pairs agree after any young or tenured entry.
	     */
	    double jvmHeapMinPauseRunning = 0;
	    double jvmHeapMaxPauseRunning = 0;  
	    double totalGCPause = 0;
	    double JVMHeapFreedMemory = 0;
	    boolean minMaxTotalGCTimeFlag= false;
	    
	    long numberOfTotalGC = 0;


	/**
	 * Folds one memory line into the accumulators, then pushes every statistic into model. A line
	 * without '#' is treated as a header and changes no accumulator, yet the setters below still
	 * run and rewrite the current totals. Values between fixed markers are parsed with
	 * Double.parseDouble. If a marker is absent, indexOf yields -1, so substring or parseDouble
	 * throws, and the exception leaves this method and read.
	 */
	public void CalculateGCDtails( GCModel model, String line){
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "method called.");
		
		if ( line.indexOf('#')==-1 ){
			 cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "Header line found .");
			 
		}else if ( line.indexOf('-') !=-1 ){
			
				// Any entry with a "KB->" arrow passes the '-' test above, because the arrow
				// itself contains '-'.
				if (line.indexOf(TENURED_MARKER)!=-1){
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "line tenured="+line);	
					tenuredGCLine=line;
					numberOfTG++;
					numberOfTotalGC++;
					
					// For a tail such as ": OC 1000KB->400KB (2048KB), 0.050 s, " the +5 skips ":
					// OC " and yields "1000". The later cuts yield post-used 400, allocated 2048
					// and pause 0.050.
					int startIndex = tenuredGCLine.indexOf(": OC ")+5;
					int endIndex= tenuredGCLine.indexOf("KB->");
					tenuredPreUsed=tenuredGCLine.substring(startIndex, endIndex);
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "PREuSED TENURED = "+tenuredPreUsed);	
					TenuredGCPreUsed=Double.parseDouble(tenuredPreUsed);
			
					startIndex = tenuredGCLine.indexOf("KB->")+4;
					endIndex= tenuredGCLine.indexOf("KB (");
					tenuredPostUsed=tenuredGCLine.substring(startIndex, endIndex);
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "PostuSED TENURED = "+tenuredPostUsed);	
					TenuredGCPostUsed=Double.parseDouble(tenuredPostUsed);
			
					// Only drops count: with pre 1000 and post 400, tenuredFreed grows by 600; if
					// used memory rose, it is left unchanged.
					if (TenuredGCPreUsed>TenuredGCPostUsed){
						tenuredFreed = tenuredFreed + ( TenuredGCPreUsed-TenuredGCPostUsed); 
					}
			
					startIndex = tenuredGCLine.indexOf("KB), ")+5;
					endIndex= tenuredGCLine.indexOf(" s, ");
					tenuredPauseTime = tenuredGCLine.substring(startIndex, endIndex);			
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "pause of  TENURED = "+tenuredPauseTime);	
					// Pause seconds are summed over all tenured entries since the last reset.
					TenuredGCPause+=Double.parseDouble(tenuredPauseTime);
			
					// The flag makes the first tenured entry seed both extremes, so the 0 defaults
					// never take part.
					if (minMaxTenuredGCTimeFlag==false){
						// first time make same value to min and max pause time
						minimumTimeInTenuredGC = Double.parseDouble(tenuredPauseTime);
						maximumTimeInTenuredGC = Double.parseDouble(tenuredPauseTime);
						minMaxTenuredGCTimeFlag=true;
					}
					// For example, pauses of 0.05, then 0.02, then 0.09 leave the minimum at 0.02
					// and the maximum at 0.09.
					minimumTimeInTenuredGC = ( Double.parseDouble(tenuredPauseTime) < minimumTimeInTenuredGC ) ? Double.parseDouble(tenuredPauseTime) :  minimumTimeInTenuredGC;
					maximumTimeInTenuredGC = ( Double.parseDouble(tenuredPauseTime) > maximumTimeInTenuredGC ) ? Double.parseDouble(tenuredPauseTime) :  maximumTimeInTenuredGC;
			
					TenuredGCPauseMin = minimumTimeInTenuredGC;
					TenuredGCPauseMax = maximumTimeInTenuredGC;
					
					// The allocated size sits inside the parentheses, between "KB (" and "KB), ".
					startIndex = tenuredGCLine.indexOf("KB (")+4;
					endIndex= tenuredGCLine.indexOf("KB), ");
					tenuredAllocated=tenuredGCLine.substring(startIndex, endIndex);
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "Heap Allocate = "+tenuredAllocated);	
					
					// The whole-heap footprint takes this entry's allocated size, so after mixed
					// entries it reflects whichever kind came last.
					JVMHeapMemory=Double.parseDouble(tenuredAllocated);
					tenuredGCFootprint=Double.parseDouble(tenuredAllocated);
			
					// Whole-heap pre and post used are replaced by this entry's values, but freed
					// memory keeps accumulating across young and tenured entries.
					totalGCPause+=Double.parseDouble(tenuredPauseTime);			
					JVMHeapPreUsed=TenuredGCPreUsed; 
					JVMHeapPostUsed=TenuredGCPostUsed;
			
					if  ( JVMHeapPreUsed>JVMHeapPostUsed){
						JVMHeapFreedMemory += (JVMHeapPreUsed-JVMHeapPostUsed);
					}
			
			
					// The whole-heap extremes are shared with the young branch, so the first entry
					// of either kind seeds them.
					if (minMaxTotalGCTimeFlag==false){
						//first time make same time pause for min and max
						jvmHeapMinPauseRunning= Double.parseDouble(tenuredPauseTime);
						jvmHeapMaxPauseRunning= Double.parseDouble(tenuredPauseTime);
						minMaxTotalGCTimeFlag=true;
					}
					jvmHeapMinPauseRunning= ( Double.parseDouble(tenuredPauseTime) <  jvmHeapMinPauseRunning) ? Double.parseDouble(tenuredPauseTime) : jvmHeapMinPauseRunning;		
					jvmHeapMaxPauseRunning= ( Double.parseDouble(tenuredPauseTime) >  jvmHeapMaxPauseRunning) ? Double.parseDouble(tenuredPauseTime) : jvmHeapMaxPauseRunning;					
					jvmHeapMinPause = jvmHeapMinPauseRunning;
					jvmHeapMaxPause = jvmHeapMaxPauseRunning;
				}
				else if (line.indexOf(YOUNG_MARKER)!=-1){
					// Young entries follow the same layout and steps as tenured ones, with ": YC "
					// opening the pre-used value.
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "lineYoung="+line);
					YoungGCLine = line;
					numberOfYG++;
					numberOfTotalGC++;
					
					int startIndex = YoungGCLine.indexOf(": YC ")+5;
					int endIndex= YoungGCLine.indexOf("KB->");
					youngPreUsed=YoungGCLine.substring(startIndex, endIndex);
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "PREuSED young = "+youngPreUsed);	
					YoungGCPreUsed=Double.parseDouble(youngPreUsed);
			
					startIndex = YoungGCLine.indexOf("KB->")+4;
					endIndex= YoungGCLine.indexOf("KB (");
					youngPostUsed=YoungGCLine.substring(startIndex, endIndex);
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "PostuSED young = "+youngPostUsed);	
					YoungGCPostUsed=Double.parseDouble(youngPostUsed);
			
					// With pre 800 and post 300, YoungFreed grows by 500.
					if (YoungGCPreUsed>YoungGCPostUsed){
						YoungFreed = YoungFreed + ( YoungGCPreUsed-YoungGCPostUsed); 
					}
			
					startIndex = YoungGCLine.indexOf("KB), ")+5;
					endIndex= YoungGCLine.indexOf(" s, ");
					youngPauseTime = YoungGCLine.substring(startIndex, endIndex);			
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "pause of  yOUNG = "+youngPauseTime);	
					YoungGCPause+=Double.parseDouble(youngPauseTime);
			
					// The first young entry seeds both young extremes, so the 0 defaults are never
					// compared.
					if (minMaxYoungGCTimeFlag==false){
						// first time make same value to min and max pause time
						minimumTimeInYoungGC = Double.parseDouble(youngPauseTime);
						maximumTimeInYoungGC = Double.parseDouble(youngPauseTime);
						minMaxYoungGCTimeFlag=true;
					}
					minimumTimeInYoungGC = ( Double.parseDouble(youngPauseTime) < minimumTimeInYoungGC ) ? Double.parseDouble(youngPauseTime) :  minimumTimeInYoungGC;
					maximumTimeInYoungGC = ( Double.parseDouble(youngPauseTime) > maximumTimeInYoungGC ) ? Double.parseDouble(youngPauseTime) :  maximumTimeInYoungGC;
			
					YoungGCPauseMin = minimumTimeInYoungGC;
					YoungGCPauseMax = maximumTimeInYoungGC;
			
					startIndex = YoungGCLine.indexOf("KB (")+4;
					endIndex= YoungGCLine.indexOf("KB), ");
					youngAllocated=YoungGCLine.substring(startIndex, endIndex);
					cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "Heap Allocate = "+youngAllocated);	
					
					// Overwrites the footprint a tenured entry may have set.
					JVMHeapMemory=Double.parseDouble(youngAllocated);
					youngGCFootprint=Double.parseDouble(youngAllocated);
					totalGCPause+=Double.parseDouble(youngPauseTime);
			
					// The same positive-drop rule as in the tenured branch feeds the shared freed
					// total.
					JVMHeapPreUsed=YoungGCPreUsed; 
					JVMHeapPostUsed=YoungGCPostUsed;
					if  ( JVMHeapPreUsed>JVMHeapPostUsed){
						JVMHeapFreedMemory += (JVMHeapPreUsed-JVMHeapPostUsed);
					}
			
					// Seeds the shared extremes if no entry of either kind has been seen yet.
					if (minMaxTotalGCTimeFlag==false){
						//first time make same time pause for min and max
						jvmHeapMinPauseRunning= Double.parseDouble(youngPauseTime);
						jvmHeapMaxPauseRunning= Double.parseDouble(youngPauseTime);
						minMaxTotalGCTimeFlag=true;
					}
					jvmHeapMinPauseRunning= ( Double.parseDouble(youngPauseTime) <  jvmHeapMinPauseRunning) ? Double.parseDouble(youngPauseTime) : jvmHeapMinPauseRunning;		
					jvmHeapMaxPauseRunning= ( Double.parseDouble(youngPauseTime) >  jvmHeapMaxPauseRunning) ? Double.parseDouble(youngPauseTime) : jvmHeapMaxPauseRunning;					
					jvmHeapMinPause = jvmHeapMinPauseRunning;
					jvmHeapMaxPause = jvmHeapMaxPauseRunning;
				}
			
			}
		// Runs after every call, header lines included, and logs the totals so far.
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "Young GC DETAILS--------------");
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "1. Young GC number = "+numberOfYG);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "2. Young GC Allocate memory "+youngGCFootprint);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "3. Young GC PreUsedMemory = "+YoungGCPreUsed);
		
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "4. Young GC PostUsed = "+YoungGCPostUsed);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "5. Young GC Freed memory = "+YoungFreed);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "6. Young GC Time taken ="+YoungGCPause);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "7. Young GC minimum time= "+YoungGCPauseMin);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "8. Young GC maximum time= "+YoungGCPauseMax);
		
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "9. Tenured GC DETAILS------------");
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "10. Tenured GC number = "+numberOfTG);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "11. Tenured GC Allocate memory "+tenuredGCFootprint);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "12. Tenured GC PreUsedMemory = "+TenuredGCPreUsed);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "13. Tenured GC PostUsed = "+TenuredGCPostUsed);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "14. Tenured GC Freed memory = "+tenuredFreed);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "15. Tenured GC Time taken ="+TenuredGCPause);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "16. Tenured GC minimum = "+TenuredGCPauseMin);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "17. Tenured GC maximum = "+TenuredGCPauseMax);
		
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "Total GC DETAILS---------------");
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "18. Total GC number = "+numberOfTotalGC);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "19. Total GC Allocate memory "+JVMHeapMemory);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "20. Total GC PreUsedMemory = "+JVMHeapPreUsed);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "21. Total GC PostUsed = "+JVMHeapPostUsed);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "22. Total GC Freed memory = "+JVMHeapFreedMemory);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "23. Total GC Time taken ="+totalGCPause);

		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "24. Total GC minimum = "+jvmHeapMinPause);
		cmonLog.debugLog(className, "CalculateGCDtails", " ", "", "25. Total GC maximum = "+jvmHeapMaxPause);

		// setter of model ---------------------------------
		model.setAllocateMemYoung(youngGCFootprint);
		// The setters run on every call, so the model always mirrors the accumulators after the
		// most recent line. Used memory is taken from the pre-collection values.
		model.setFreedMemByYoungGC(YoungFreed);
		model.setUsedMemYoung(YoungGCPreUsed);
		
		model.setAllocateMemTenured(tenuredGCFootprint);
		model.setTotalPrdTenuredFreedMemory(tenuredFreed);
		model.setUsedMemTenured(TenuredGCPreUsed);
	
	
		// Permanent-generation figures are always written as zero by this reader.
		model.setUsedMemPerm(0);		
		model.setAllocateMemPerm(0);
		
		model.setTotalPrdTimeYoungGC(YoungGCPause);
		model.setMinTimeInYoungGC(YoungGCPauseMin);
		model.setMaxTimeInYoungGC(YoungGCPauseMax);
				
		model.setMinTimeInTenuredGC(TenuredGCPauseMin);
		model.setMaxTimeInTenuredGC(TenuredGCPauseMax);
		model.setTotalPrdTimeTenuredGC(TenuredGCPause);
		
		
		// Counts are cumulative since the last reset, not per line.
		model.setPrdTenuredGC(numberOfTG);
		model.setPrdYongGC(numberOfYG);
		model.setPrdPermGC(0);
		
		// Whole-heap used memory is the latest entry's pre-collection figure, and the footprint is
		// its allocated size.
		model.setUsedMemGC(JVMHeapPreUsed);
		model.setFootPrintGC(JVMHeapMemory);
		model.setTotalPrdFreedMemory(JVMHeapFreedMemory);
		model.setMinTimeInTotalGC(jvmHeapMinPause);
		model.setMaxTimeInTotalGC(jvmHeapMaxPause);
		model.setTotalGCPause(totalGCPause);
		model.setTotalPrdGC(numberOfTotalGC);
	}

	/**
	 * InputStreamReader without a charset argument decodes the stream with the platform default
	 * charset.
	 */
	public DataReaderJRockit1_6(InputStream in, GCModel model,CmonLog cmonLog,CmonConfig cmonConfig) {
        this.in = new LineNumberReader(new InputStreamReader(in));
        this.model = model;
        this.cmonLog=cmonLog;
        this.cmonConfig=cmonConfig;
    }
	 
	/**
	 * Leaves in, model and cmonConfig null and does not touch the static logger.
	 */
	public DataReaderJRockit1_6() {

    }

    /**
     * Builds a fresh GCModel, not the one passed to the constructor, marks its format and feeds
     * every line through the filter. It then zeroes the accumulators and returns the model holding
     * the values set after the last qualifying line. The reader is closed in finally whether or
     * not parsing throws, and a failure to close is ignored.
     */
    public GCModel read() throws IOException {
    	
    	 cmonLog.debugLog(className, "getDataReader", "", "", "File format: JRockit1.6.0");

    	   cmonLog.debugLog(className, "read", " ", "", "Method called.");
    	    try {
    	        GCModel model =new GCModel(true);
    	        model.setFormat(GCModel.Format.SUN_X_LOG_GC);
    	        String line = null;
    	        // Reads until end of stream; each line is handled on its own, and state is carried
    	        // only in the accumulator fields.
    	        while ((line = in.readLine()) != null) {
    	            findHeaderAndYoungTenuredLines(line, model);
    	        }
    
    	        // The model already holds the values copied by the setters, so resetting here
    	        // loses nothing from it. Later calls on this instance start from zero counts and
    	        // reseed their extremes.
    	        cmonLog.debugLog(className, "read", " ", "", "setting all values to 0, because there is no more line for current sample.");
    	        /*------------------------yOUNG gc Variables  ------------------
    	        *------------------------------------------------------------------------------------*/

    		    YoungGCLine = "";
    		    preUsedValue = "";
    		    postUsedValue = "";
    		    jvmHeapValue = "";
    		    gcPauseValue = "";
    		    cumulativeGcCount = "";   

    		    youngPreUsed = "";
    		    youngPostUsed = "";
    		    youngPauseTime = "";
    		    youngAllocated = "";
    		    
    		    minimumTimeInYoungGC = 0;
    		    maximumTimeInYoungGC = 0;
    		    // Clearing the flag lets the next young entry reseed the minimum and maximum.
    		    minMaxYoungGCTimeFlag= false;
    		    
    		    numberOfYG = 0;
    		    YoungGCPreUsed = 0;
    		    YoungGCPostUsed = 0;
    		    YoungFreed = 0;
    		    YoungGCPause = 0;
    		    YoungGCPauseMin = 0;
    		    YoungGCPauseMax = 0;
    		    youngGCFootprint = 0;
    		    youngSerialNumber = 0;

    		   
    		    
    		    /*------------------------TENURED gc Variables  ------------------
    			*------------------------------------------------------------------------------------*/
    			tenuredGCLine = "";
    		    tenuredPreUsedValue = "";
    		    tenuredPostUsedValue = "";
    		    tenuredJvmHeapValue = "";
    		    tenuredGcPauseValue = "";
    		    tenuredCumulativeGcCount = "";   

    		    tenuredPreUsed = "";
    		    tenuredPostUsed = "";
    		    tenuredPauseTime = "";
    		    tenuredAllocated = "";
    		    
    		    minimumTimeInTenuredGC = 0;
    		    maximumTimeInTenuredGC = 0;
    		    // Clearing the flag lets the next tenured entry reseed its extremes.
    		    minMaxTenuredGCTimeFlag= false;
    		    
    		    numberOfTG = 0;
    		    TenuredGCPreUsed = 0;
    		    TenuredGCPostUsed = 0;
    		    tenuredFreed = 0;
    		    TenuredGCPause = 0;
    		    TenuredGCPauseMin = 0;
    		    TenuredGCPauseMax = 0;
    		    tenuredGCFootprint = 0;
    		    tenuredSerialNumber = 0;
    		    
    		    
    		   
    		    
    		    /*------------------------TOTALHEAP gc Variables  ------------------
    			 *------------------------------------------------------------------------------------*/
    				JVMHeapMemory = 0;
    				JVMHeapPreUsed = 0;
    				JVMHeapPostUsed = 0;
    				 jvmHeapMinPause = 0;
    				 jvmHeapMinPauseRunning = 0;
    				 jvmHeapMaxPause = 0;
    				 jvmHeapMaxPauseRunning = 0;
    				 totalGCPause = 0;
    				 JVMHeapFreedMemory = 0;
    				 // The whole-heap flag minMaxTotalGCTimeFlag is not cleared here, so the
    				 // zeroed running extremes are what later entries compare against.
    				 numberOfTotalGC = 0;
    		    
    	       
    	        return model;
    	    } finally {
    	        // The reader is null only after the no-argument constructor.
    	        if (in!=null) {
    	            try {
    	            	in.close();
    	            } catch (IOException ignore) {}
    	        }
    	    }
    }

    /**
     * Passes a line on only when it holds the combined INFO and memory tags and no '<'; every
     * other line is ignored without touching any state.
     */
    public void findHeaderAndYoungTenuredLines(String line, GCModel model) {
    	  cmonLog.debugLog(className, "findHeaderAndYoungTenuredLines", " ", "", "Method called.");

    	  if(line.indexOf(INFO_MEMORY_MARKER)!=-1){
    		  cmonLog.debugLog(className, "findHeaderAndYoungTenuredLines", " ", "", "line = "+line);
    		  if (line.indexOf('<')==-1){	  // find special character '<' present in between
    			  this.CalculateGCDtails(model, line);
    		  }
         } 
    	   
    }
}
