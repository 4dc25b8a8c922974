package com.dorrerio.monitoring.java.gc;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import monitor.common.CmonLog;

//=====================================================================================================================
//This class implements all the logic to process the gc log file 

public class GCProcessor extends AbstractTableModel implements IGCProcessor
{
    //private member fields
    private Vector fileContentVector; // Instance variable for reading file contents
    /**
     * True only when GCStats reports ok. hasDataToDisplay and getGlobalDescriptionText both depend
     * on it.
     */
    private boolean ok; // Instance variable for checking the status of ok, set to false initially 
    private boolean noDataInFile; // no data in file instance variable set to false initially
    private boolean constructorError; // constructor error instance variable set to false initially
    /**
     * rangeMin and rangeMax are inclusive indices into v.
     */
    private int rangeMin;  // range min Instance variable for storing the minimum range
    private int rangeMax;  // range max Instance variable for storing the Maximum range
    /**
     * Stays null when no cycle was parsed or construction failed. The getters below then return 0.
     */
    GCStats gcstats; // GCStats object 
    /**
     * Holds GCInfo objects in file order. Only cycles that passed the timestamp check end up here.
     */
    Vector v;  // Vector object for storing set of values 
    
    /**
     * Counts every end-of-cycle row, including cycles dropped for having no timestamp, so it can
     * exceed v.size().
     */
    int totalNumNotFiltered; //total number of cycles not filtered
    /**
     * The one-based position of the requested row within the text last returned by
     * getFileContent(int).
     */
    private int currDisplayRowNum; //current display row number
  
    
    //=================================================================================================================
    //Constructor for initialization
    
    public GCProcessor(String parserClassName, String filename, long offset,CmonLog cmonLog)
    {
    	// Must be assigned first because the very next statement logs through it. A null cmonLog
    	// throws NullPointerException here.
    	this.cmonLog=cmonLog;
    	if(cmonLog.debugLevel >= CmonLog.INFO)
        	cmonLog.debugLog(className,"GCProcessor","","","Method called.");
        
        
        fileContentVector = new Vector();

        ok = false;
        noDataInFile = false;
        constructorError = false;
        rangeMin = 0;
        rangeMax = 0;
        gcstats = null;
        v = null;
        totalNumNotFiltered = 0;
        currDisplayRowNum = 1;
        
        constructorError = false;

        try
        {
            // open the file in read mode only i.e. "r"
            RandomAccessFile fptr = new RandomAccessFile(filename, "r");
            
           
            // offset will be set to zero, only at the time of first call
            // if file size to be processed is more than thresh (4k) set
            // offset to process that much data and not the whole file
            if (offset == 0)
            {
                // On the first call only the last 4 KB is read. For example, a 10,000-byte file
                // gives offset 5,904. Seeking to an arbitrary byte means the first line read may
                // start mid-line.
                long thresh = 4 * 1024;
                if (fptr.length() > thresh)
                {
                    offset = fptr.length() - thresh;
                    
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className,"GCProcessor","","","Process file first time, file size greater than 4K, set offset to read last 4K data, OffSet = "+offset);
                }
            }
            
            // A file shorter than the saved offset is treated as truncated and read from the
            // start.
            if (fptr.length() < offset)
            {
                // file is truncated, process the whole file
                if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className,"GCProcessor","","","File is truncated, set the offSet to 0");
                
                offset = 0;
            }
           
            // move the file pointer to offset
            fptr.seek(offset);
            if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className,"GCProcessor","","","Seek the file to = "+offset);
            String line = null;
            
            // read data from file till it read null
            while ((line = fptr.readLine()) != null)
            {
            	if (cmonLog.debugLevel >= CmonLog.INFO)
            	cmonLog.debugLog(className,"GCProcessor","","","Add data line to vector = "+line);
                fileContentVector.add(line);
            }
           
            // remember the file pointer reached after reading
            long finalOffset = fptr.getFilePointer();
            if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className,"GCProcessor","","","Set the file-pointer offset to = "+finalOffset);
            // close fptr, we won't need it anymore as we have the data in vector now
            fptr.close();

            // flags tracking which rows of the current GC cycle were seen
            boolean gcTimestampOk = false;
            boolean gcAllocFailureOk = false;
            boolean isMarkStackOverflow = false;
            v = new Vector();

            // The named class must be IBM131GcParser or a subclass. Any other class fails the
            // cast, the error is logged, and constructorError is set.
            IBM131GcParser currentGcCycle;
            GregorianCalendar timestamp;
            int idx;
            int tsIdx;
            try
            {
                // create an instance of the parser class given by name
                currentGcCycle = (IBM131GcParser) Class.forName(parserClassName).newInstance();
                timestamp = null;
                idx=0;
                tsIdx=0;
            }
            catch (Exception e)
            {
            	cmonLog.stackTraceLog(className,"GCProcessor","","","Custom parser class not found: "+parserClassName,e);
            	constructorError = true;
            	return;
            }

            // Lines are grouped into cycles by row type. A mark/sweep/compact row closes the
            // current cycle.
            while (idx < fileContentVector.size())
            {
            	
                line = (String) fileContentVector.get(idx);
                
                if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className,"GCProcessor","","","read vector value = "+line);
                
                // The first matching test wins, so the order of these branches decides how a line
                // matching several row types is classified.
                if (currentGcCycle.isAllocFailureRow(line))
                {
                    // ready to parse line for allocation failure
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className,"GCProcessor","","","Parse allocation failure row = "+line);                        
                    gcAllocFailureOk = true;
                }

                else if (currentGcCycle.isGcStartTimestampRow(line))
                {
                    // ready to parse line containing timestamp
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className,"GCProcessor","","","Parse GC start time stamp row = "+line);
                   
                    gcTimestampOk = true;
                    // timestamp is reset when a cycle ends, so a later cycle without its own
                    // timestamp row does not pass the check below.
                    timestamp = currentGcCycle.getTimestamp();
                    tsIdx = idx;
                }
                
                else if (currentGcCycle.isGcFreedRow(line))
                {
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className,"GCProcessor","","","Parse GC freed row = "+line);
                   
                }

                else if (currentGcCycle.isMarkStackOverflow(line))
                {
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className,"GCProcessor","","","Parse mark stack over flow row = "+line);
                    isMarkStackOverflow = true;
                }

                else if (currentGcCycle.isGcMarkSweepCompactRow(line))
                {
                    // end of a GC cycle: store it and start a new parser instance
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className,"GCProcessor","","","Parse GC mark, sweep, compact row = "+line);                      
                   
                    // Counted before the timestamp check, so cycles that are dropped are still
                    // included.
                    totalNumNotFiltered++; // incremented the number of cycles not filtered
                    // Cycles that end without their own timestamp row are not stored.
                    if (timestamp != null)
                    {
                        // constructor parameters passed 
                        GCInfo newGcCycle = new GCInfo(currentGcCycle.getNumOrd(), currentGcCycle
                                .getFreed(), currentGcCycle.getFree(), currentGcCycle.getTotal(), currentGcCycle
                                .getPercentFree(), currentGcCycle.getGcTimems(), currentGcCycle.getMark(),
                                currentGcCycle.getSweep(), currentGcCycle.getCompact(), gcAllocFailureOk ? currentGcCycle
                                        .getAllocFailure()
                                        : 0, gcTimestampOk ? currentGcCycle.getTimestamp() : null,
                                        isMarkStackOverflow, tsIdx);
                        v.add(newGcCycle);
                        

                    }
                    
                    // Flags are cleared and a fresh parser is created so the next cycle starts
                    // with no values from this one. If the class lookup fails here, the outer
                    // catch sets constructorError.
                    gcTimestampOk = false;
                    gcAllocFailureOk = false;
                    isMarkStackOverflow = false;
                    timestamp = null;
                    currentGcCycle = (IBM131GcParser) Class.forName(parserClassName).newInstance();
                }

                else
                {
                	if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className,"GCProcessor","","","Skip blank row or syntax is not matched = "+line);
                }
                // Recomputed on every line, so after the loop the range spans all of v. With no
                // lines at all, both values stay 0.
                setRangeMin(0);
                setRangeMax(v.size() - 1);

                idx++;
            }
           
            // v is never null at this point, so this branch means no cycle was stored.
            if (v == null || v.size() == 0)
            {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className,"GCProcessor","","","File is identical to previous one.");
            }
            else {
	            // GCStats receives the full range and the offset reached by this read.
	            gcstats = new GCStats(v, rangeMin, rangeMax, filename, finalOffset);
	
	            // ok will be set by result of parsing return from GcStats 
	            ok = gcstats.ok;
	            if (cmonLog.debugLevel >= CmonLog.INFO)
	            cmonLog.debugLog(className,"GCProcessor","","","Result = \n\n"+getGlobalDescriptionText());
            }
        }
        catch (FileNotFoundException ex)
        {
        	cmonLog.stackTraceLog(className,"GCProcessor","","","Exception - ",ex);
        	constructorError = true;
        }
        catch (Exception ex)
        {
        	cmonLog.stackTraceLog(className,"GCProcessor","","","Exception - ",ex);
        	constructorError = true;
        }
    }

    //=================================================================================================================
    // Method returns the range of minimum to maximum sets
    public int size()
    {
        // The range is inclusive: rangeMin 2 and rangeMax 5 give 4.
        return rangeMax - rangeMin + 1;
    }

    //=================================================================================================================
    // Does nothing
    public void calcStats()
    {

    }
   

    //=================================================================================================================
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = rangeMin; i <= rangeMax; i++)
        {
         if(get(i).isExcluded==false) 
         {
        	 sb.append(get(i).toString());
        	 
         }
        }
        return sb.toString();
    }
    
    public boolean hasDataToDisplay()
    {
        return ok;
    }

    

    //=================================================================================================================
    // Method returns the statistics text, or a blank if no valid data was processed
    public String getGlobalDescriptionText()
    {
    	if (cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className,"getGlobalDescriptionText","","","Method called.");
    	
        // Returns a single space, not an empty string, when there are no valid stats.
        if (!ok)
            return " ";

        return gcstats.toString();
    }

    //=================================================================================================================
    // Method returns an empty string
    public String getFileContent()
    {
        return "";
    }

    //=================================================================================================================
    // Method returns the content of file around the given row number
    public String getFileContent(int rownum)
    {
        // rownum is one-based. The window is 50 rows before it, the row itself and 50 after, 101
        // rows in all.
        String nnnnnnn;
        int nRowsBefore = 50, nRowsAfter = 50;
        int nRowsToRead = nRowsBefore +1 + nRowsAfter, firstRowNum = 0, lastRowNum = 0;

        try
        {
            // rownum 10 shows rows 1 to 101. rownum 120 shows rows 70 to 170.
            if (rownum < nRowsBefore+1)
                firstRowNum = 1;
            else
                firstRowNum = rownum - nRowsBefore;

            lastRowNum = firstRowNum + nRowsToRead - 1;

            // The window is clipped at the last line read.
            if (lastRowNum > fileContentVector.size())
                lastRowNum = fileContentVector.size();

            String returnString = "";
            for (int i = firstRowNum; i <= lastRowNum; i++)
            {
                nnnnnnn = GCUtils.fmtInt(i, "0000000");
                // Each line is prefixed with its seven-digit, zero-padded, one-based number. The
                // vector itself is zero-based, hence i - 1.
                returnString += nnnnnnn + " " + (String) fileContentVector.get(i - 1) + "\n";
            }

            // rownum 120 gives 51 and rownum 10 gives 10. This is not updated when an exception
            // returns "".
            currDisplayRowNum = rownum - firstRowNum + 1;

            // display number of remaining lines after last line read
            int remRows = fileContentVector.size() - lastRowNum;
            if (remRows > 0)
                returnString += "(" + GCUtils.fmtInt(remRows, "#,###,##0") + " more rows)";

            
            return returnString;

        }
        catch (Exception ex)
        {
            return "";
        }
    }

    //=================================================================================================================
    // Method returns the totalNumberOfGcCyclesInFile
    public int getTotalNumberOfGcCyclesInFile()
    {
        return totalNumNotFiltered;
    }
    
    //=================================================================================================================
    // Method returns the NumberOfGcCycles
    public int getNumberOfGcCycles()
    {
        if (gcstats == null)
        {
            return 0;
        }
        return gcstats.numberOfGcCycles;
    }

    //=================================================================================================================
    // Method returns the CurFreedMem
    public long getCurFreedMem()
    {
        if (gcstats == null)
        {
            return 0;
        }

        // Dividing by 1024 turns a byte figure into KB, and longValue drops the fraction: 2,559.9
        // becomes 2,559.
        double dval = gcstats.curFreeMem / 1024;
        long lval = new Double(dval).longValue();
        return lval;
    }

    //=================================================================================================================
    // Method returns the CurUsedMem
    public long getCurUsedMem()
    {
        if (gcstats == null)
        {
            return 0;
        }

        double dval = gcstats.curUsedMem / 1024;
        long lval = new Double(dval).longValue();
        return lval;
    }

    //=================================================================================================================
    // Method returns the freedMean
    public long getFreedMem()
    {
        if (gcstats == null)
        {
            return 0;
        }

        // Divides by 1024.0, so the division is always done in floating point before truncation.
        double dval = gcstats.freedMean / 1024.0;
        long lval = new Double(dval).longValue();
        return lval;
    }

    //=================================================================================================================
    // Method returns the usedMean
    public long getUsedMem()
    {
        if (gcstats == null)
        {
            return 0;
        }

        double dval = gcstats.usedMean / 1024.0;
        long lval = new Double(dval).longValue();
        return lval;
    }

    //=================================================================================================================
    // Method returns TimeUsedInGC by multiplying gcTimemsMean and NumberOfGcCycles
    public long getTimeUsedInGC()
    {
        if (gcstats == null)
        {
            return 0;
        }
        // The mean is truncated before multiplying. A mean of 12.7 ms over 10 cycles gives 120,
        // not 127.
        return new Double(gcstats.gcTimemsMean).longValue() * getNumberOfGcCycles();
    }

    //=================================================================================================================
    // Method returns cumNumberOfGcCycles
    public int getCumNumberOfGcCycles()
    {
        if (gcstats == null)
        {
            return 0;
        }
        return gcstats.cumNumberOfGcCycles;
    }

    //=================================================================================================================
    // Method returns cumGCTimemsMean
    public long getCumTimeUsedInGC()
    {
        if (gcstats == null)
        {
            return 0;
        }
        // The cumulative mean is truncated toward zero.
        return new Double(gcstats.cumGCTimemsMean).longValue();
    }

    //=================================================================================================================
    // Method returns totalTime
    public long getTotalTime()
    {
        if (gcstats == null)
        {
            return 0;
        }
        return gcstats.totalTime;
    }

    //=================================================================================================================
    // Method returns the GCInfo at the given index
    public GCInfo get(int i)
    {
        // Indexes v, which holds all stored cycles. The table rows instead index the filtered list
        // in GCStats.
        return(GCInfo)v.get(i);
    }

    
    // Method returns Column count
    public int getColumnCount()
    {
     // Must match the cases 0 to 13 in getValueAt and getColumnName.
     return 14;
    }
	
	//Method returns Row count
	public int getRowCount()
	{
	 // When gcstats is null this returns 0 rows, so getValueAt is never asked for a row.
	 return getNumberOfGcCycles();
	}
	
	//Method returns the getValueAt based on row and column
	
	public Object getValueAt(int row, int column)
	{
	 String data="";
	 String FILL_FORMAT="#,##0";
	 
	 // Rows index vAfterFiltering, so numberOfGcCycles must not exceed its size.
	 GCInfo gcinfo = (GCInfo) gcstats.vAfterFiltering.get(row);
     switch(column)
     {
      case 0: data=new Integer(gcinfo.tableRowNum).toString(); break;
      case 1: data=GCUtils.fmtInt(gcinfo.numOrd,FILL_FORMAT); break;
      // Throws NullPointerException for a cycle without a timestamp.
      case 2: data=gcinfo.getTimestampString();break;
      case 3: data=GCUtils.fmtInt(gcinfo.secondsFromLastGc,FILL_FORMAT); break;
      case 4: data=GCUtils.fmtLong(gcinfo.allocFailure,FILL_FORMAT);break;
      
      case 5: data=GCUtils.fmtLong(gcinfo.free,FILL_FORMAT); break;
      case 6: data=GCUtils.fmtLong(gcinfo.used,FILL_FORMAT); break;
      case 7: data=GCUtils.fmtLong(gcinfo.total,FILL_FORMAT); break;
      case 8: data=GCUtils.fmtLong(gcinfo.freed,FILL_FORMAT);break;
      case 9: data=GCUtils.fmtInt(gcinfo.gcTimems,FILL_FORMAT); break;
      case 10: data=GCUtils.fmtInt(gcinfo.percOfElapsed,FILL_FORMAT); break;
      case 11: data=GCUtils.fmtInt(gcinfo.markms,FILL_FORMAT); break;
      case 12: data=GCUtils.fmtInt(gcinfo.sweepms,FILL_FORMAT); break;
      case 13: data=GCUtils.fmtInt(gcinfo.compactms,FILL_FORMAT); break;
     }
     
     
    
     // An unknown column yields an empty string.
     return data;   
   
	}
	
	//Method returns the name of Column
    public String getColumnName(int col)
    {
      String data="";
      switch(col)
     {
      case 0: data=" " ; break;

      case 1: data="GC Num"; break;
      case 2: data="Timestamp";break;
      case 3: data="Secs from last GC"; break;
      case 4: data="Alloc fail";break;
      
      case 5: data="Free"; break;
      case 6: data="Used"; break;
      case 7: data="Total"; break;
      case 8: data="Freed";break;
      case 9: data="Tot.duration"; break;
      case 10: data="Duration %"; break;
      case 11: data="Mark"; break;
      case 12: data="Sweep"; break;
      case 13: data="Compact"; break;
     }
      
     return data;
      
      
    }

    //=================================================================================================================
    // Method returns the last index of all parsed GC cycles
    public int getTotalRangeMax()
    {
        // Returns -1 when no cycle was stored.
        return v.size() - 1;
    }

    //=================================================================================================================
    // Method returns the first index of all parsed GC cycles
    public int getTotalRangeMin()
    {
        return 0;
    }

    //=================================================================================================================
    // Method returns getRangeMax
    public int getRangeMax()
    {
        return rangeMax;
    }

    //=================================================================================================================
    // Method returns getRangeMin
    public int getRangeMin()
    {
        return rangeMin;
    }

    //=================================================================================================================
    // Method used to set RangeMax
    public void setRangeMax(int val)
    {
        rangeMax = val;
    }

    //=================================================================================================================
    // Method used to set RangeMin
    public void setRangeMin(int val)
    {
        rangeMin = val;
    }

    //=================================================================================================================
    // Method used to get range string
    public String getRangeMinString()
    {
        // Throws when v is empty or when rangeMin is not a valid index.
        return ((GCInfo) v.get(rangeMin)).getTimestampString();
    }

    //=================================================================================================================
    // Method used to get range max string
    public String getRangeMaxString()
    {
        return ((GCInfo) v.get(rangeMax)).getTimestampString();
    }

    //=================================================================================================================
    // Method returns the file row of the GC cycle nearest to the given time
    public int locateRowInFileContent(double xClicked)
    {
        // xClicked is in milliseconds since the epoch, the same unit getTime returns.
        int locateGcNumber = locateGcNumber(xClicked);
        GCInfo gcinfo = (GCInfo) v.get(locateGcNumber);
        return gcinfo.rowNum;
    }

    //=================================================================================================================
    // Method returns the index of the GC cycle nearest to the given time (binary search)
    public int locateGcNumber(double xClicked)
    {
        // Requires a non-empty v sorted by ascending timestamp, with every stored cycle carrying a
        // timestamp. Times outside the covered span return the first or last index.
        int midIdx = 0;
        int topIdx = 0;
        int botIdx = 0;
        int topIdxOr = 0;
        double timeOfMarker = 0;
        double furthest;
        double discr;
        int nVect = v.size();
        
        int vMaxIdx = nVect-1;

        timeOfMarker = xClicked;
        if (getTime(0) >= timeOfMarker)
        {
            return 0;
        }
        if (getTime(vMaxIdx) <= timeOfMarker)
        {
            return vMaxIdx;
        }

        topIdx = topIdxOr = vMaxIdx;
        botIdx = 0;
        // Starts at the middle, since botIdx is 0 here.
        midIdx = (topIdxOr - botIdx) / 2;
        while (true)
        {
            // The search stops once mid is within one index of either bound. The nearest of bot,
            // mid and top is then picked below.
            if (Math.abs(midIdx - topIdx) <= 1)
                break;

            if (Math.abs(midIdx - botIdx) <= 1)
                break;

            discr = getTime(midIdx) - timeOfMarker;

            if (discr == 0)
            {
                break;
            }
            
            if (discr > 0)
            {
                topIdx = midIdx;
                midIdx = (botIdx + topIdx) / 2;
            }
            else if (discr < 0)
            {
                botIdx = midIdx;
                midIdx = (botIdx + topIdx) / 2;
            }

            // These clamps keep midIdx inside the vector and between the current bounds.
            if (botIdx < 0)
            {
                midIdx = 0;
            }
            if (botIdx > vMaxIdx)
            {
                midIdx = vMaxIdx;
            }

            if (topIdx < 0)
            {
                midIdx = 0;
            }
            if (topIdx > vMaxIdx)
            {
                midIdx = vMaxIdx;
            }

            if (midIdx < botIdx)
            {
                midIdx = botIdx;
            }
            if (midIdx > topIdx)
            {
                midIdx = topIdx;
            }
        }

        // For times 0, 10, 20, 30, 40 and a click at 27, the loop ends with bot 2, mid 3, top 4.
        // Mid is 3 away while bot is 7 and top is 13, so 3 is returned.
        furthest = 0;
        furthest = timeOfMarker - getTime(midIdx);

        if (furthest < 0)
        {
            furthest = -furthest;
        }

        double bordo = 0;
        bordo = timeOfMarker - getTime(botIdx);

        if (bordo < 0)
        {
            bordo = -bordo;
        }

        if (bordo < furthest && bordo < Math.abs(timeOfMarker - getTime(topIdx)))
        {
            // the effective marker is near to the left border
            return botIdx;
        }

        double cordo = 0;
        cordo = timeOfMarker - getTime(topIdx);

        if (cordo < 0)
        {
            cordo = -cordo;
        }

        if (cordo < furthest && cordo < Math.abs(timeOfMarker - getTime(botIdx)))
        {
            // the effective marker is near to the right border
            return topIdx;
        }

        return midIdx;
    }

    //=================================================================================================================
    // Method returns timestamp
    long getTime(int i)
    {
        // Milliseconds since the epoch. Throws NullPointerException for a cycle without a
        // timestamp.
        return((GCInfo) v.get(i)).timestamp.getTime().getTime();
    }
    
    //=================================================================================================================
    // Method returns returns true if no data found in file
    public boolean noDataInFile()
    {
    	return noDataInFile;
    }
    
    //=================================================================================================================
    // Method returns returns true if constructor error occured
    public boolean constructorError()
    {
    	return constructorError;
    }

	/**
	 * getFileContent(int) updates this value, and it can also be set directly.
	 */
	public int getCurrDisplayRowNum() {
		return currDisplayRowNum;
	}

	public void setCurrDisplayRowNum(int currDisplayRowNum) {
		this.currDisplayRowNum = currDisplayRowNum;
	}
	

    // used to send messages to log file
	private CmonLog cmonLog=null; 
	
	// used to store class name 
	private String className="GCProcessor";
	
}
