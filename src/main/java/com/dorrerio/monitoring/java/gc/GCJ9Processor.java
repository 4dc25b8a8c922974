/*
 * Parses a verbose garbage-collection log made of XML-like af, sys and con blocks into a list of
 * GCInfo records, and serves them as summary figures and as a 14-column Swing table. The
 * constructor does all the work. It reads the file from a saved byte offset, or from the last 4 KB
 * of a large file on a first read, and keeps every line with the file offset after it. It then
 * copies the lines that lie inside blocks and runs a per-line state machine over them. That state
 * machine fills the p_ accumulators and emits a GCInfo at a closing tag once after-GC heap figures
 * were seen. The records feed a GCStats object, which the getters and table methods read;
 * calcTimestamps must run before the time lookups, which dereference every timestamp.
 */
package com.dorrerio.monitoring.java.gc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import monitor.common.CmonLog;

/**
 * After construction, callers should check constructorError() and hasDataToDisplay() before
 * reading results, since most getters fall back to 0 only when gcstats is null.
 */
public class GCJ9Processor  extends AbstractTableModel implements IGCProcessor{

	/**
	 * Becomes true once an after-GC tenured or nursery line has been parsed in the current block;
	 * a closing tag builds a GCInfo only while this is set.
	 */
	private boolean ongoing;
	private boolean firstTimeFlagGlobal;  //to handle the situationOfSeek
	/**
	 * Holds the file pointer just past the line of the last closing af, sys or con tag, or 0 if
	 * none was read; it is handed to GCStats.
	 */
	private long lastCompleteBlockOffset; //for saving the last completed bLock Offset
	/**
	 * Row numbers used in rn, p_rowNum and getFileContent(int) are 1-based, so row r is element
	 * r-1. After tail skipping, element 0 is the first block-opening line.
	 */
	private Vector fileContentVector;  // To store each row of the file
	/**
	 * Same indexes as fileContentVector; each entry is the decimal text of the pointer where the
	 * next line starts.
	 */
	private Vector fileContentOffSetVector;//to store each row curr offset
	
	/** Position of the requested row inside the text returned by
	 *  getFileContent(int).
	  */ 
	private int currDisplayRowNum;
	
	private static final int BLOCK_TYPE_SYS  = 1;
	private static final int BLOCK_TYPE_AF   = 2;
	private static final int BLOCK_TYPE_CONC = 3; /*New block for concurrent gc*/

	/**
	 * Parse states. A block opening tag moves to BEFOREGC, <gc> moves to INGC, </gc> moves to
	 * AFTERGC, and a closing block tag goes back to NOT_INBLOCK. Each child element is honoured
	 * only in some of these states.
	 */
	private static final int STATUS_NOT_INBLOCK    = 0;
	private static final int STATUS_INBLOCK_BEFOREGC = 1; /*when reading heap numbers before gc*/
	private static final int STATUS_INBLOCK_INGC     = 2; /*when reading numbers in gc*/
	private static final int STATUS_INBLOCK_AFTERGC  = 3; /*when reading heap numbers after gc*/
	  
	private int status;
	private int  blockType; 
	/**
	 * Copied from gcstats.ok, and stays false when no GCInfo was produced.
	 */
	private boolean ok; // there is parsed data to represent
	private boolean noDataInFile; // No data in file
	private boolean constructorError; // Any error on reading of the file on parsing
	/**
	 * rangeMin and rangeMax are inclusive indexes into v; size() is rangeMax-rangeMin+1, so an
	 * empty v gives -1 and 0.
	 */
	private int rangeMin;
	private int rangeMax;
  
	private ExclusionManager ex;
	/**
	 * Null when no GCInfo was parsed or the constructor failed; every getter that reads it returns
	 * 0 in that case.
	 */
	GCStats gcstats;
	/**
	 * GCInfo records in the order their blocks appear in the file.
	 */
	private Vector v;
  
	File fin;
	/**
	 * Total number of elements not filtered.
	 */
	int totalNumNotFiltered;
  
	/**
	 * Per-block accumulators, reset by initGcElement at each block opening and passed to the
	 * GCInfo constructor at the closing tag.
	 */
	private int p_numOrd;
	private long p_freed;
	private long p_free;
	private long p_total;
	private int p_percentFree;
	private int p_gcTimems;
	private int p_markms;
	private int p_sweepms;
	private int p_compactms;
	private long p_allocFailure;
	private GregorianCalendar p_gc;
	private boolean p_isMarkStackOverflow;
	private int p_rowNum;
	
	/**
	 * -1 means no before-GC value has been seen in the current block.
	 */
	private long tenured_freebytes_before;
	private long nursery_freebytes_before;
	
	/**
	 * Counts lines whose parsing threw, plus gc elements whose type is not global.
	 */
	public int skippedForError;
  

	/**
	 * filePos is the offset to resume from, where 0 means a first read. The firstTimeFlag argument
	 * is overwritten below from filePos.
	 */
	public GCJ9Processor(String identHost, String fileName,long filePos, CmonLog cmonLog, boolean firstTimeFlag) {
	    this.cmonLog = cmonLog;
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "GCJ9Processor", "", "", "Constructor called.");
		ongoing = false;
		firstTimeFlagGlobal = firstTimeFlag;
		fileContentVector = new Vector();
		fileContentOffSetVector = new Vector();
		lastCompleteBlockOffset = 0;
		currDisplayRowNum = 1;

	    status = STATUS_NOT_INBLOCK;  
	    blockType = 0;
	    ok = false;
	    noDataInFile = false;
	    constructorError = false;
	    rangeMin = 0;
	    rangeMax = 0;
	   
	    ex = null;
	    gcstats = null;
		
		v = null;
	
		fin = null;
		totalNumNotFiltered = 0;
		p_numOrd = 0;
		p_freed = 0;
		p_free  = 0;
		p_total = 0;
		p_percentFree = 0;
		p_gcTimems = 0;
		p_markms = 0;
		p_sweepms = 0;
		p_compactms = 0;
		p_allocFailure = 0;
		p_gc = null;
		p_isMarkStackOverflow = false;
		p_rowNum = 0;
		tenured_freebytes_before = -1;
		nursery_freebytes_before = -1;
		skippedForError = 0;
		constructorError =false;
		// True only while a first read that jumped into the file tail is still looking for a block
		// opening line.
		boolean seekOffSet = false;
	    // lines and rn grow together: rn holds the 1-based file row of each entry in lines.
	    Vector lines = new Vector();	  
	    Vector rn = new Vector();	    
	    
		v = new Vector();
		boolean block = false ; // true se siamo nel mezzo di un blocco di righe gc da leggere
		
		try
		{
			RandomAccessFile fIn = new RandomAccessFile(fileName, "r"); // r = read only
			if (filePos == 0){ // in this case we are reading the file for the first time
				firstTimeFlagGlobal = true;
				long fourKData = 4*1024;
				/*check the file size here, as if file size is greater than 4K then read data from (end -4K) bcoz we interested in last gc stats*/
				if(fIn.length() > fourKData){
					// Example: a 10,000-byte file gives filePos 10000-4096 = 5904, which will
					// usually land mid-line.
					filePos = fIn.length() - fourKData;
					seekOffSet = true;
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "GCJ9Processor", "", "", "Process file first time, file size greater than 4K, set offset to read last 4K data" +", OffSet = " + filePos);
				}
				    
			}else{
				firstTimeFlagGlobal = false;
			}

			/*if last time file seek offset is greater than current file length, then 
			  user might be clear the file content */
		    if(fIn.length() < filePos){
		    	if(cmonLog.debugLevel >= CmonLog.INFO)
		    		cmonLog.debugLog(className, "GCJ9Processor", "", "", "File is truncated, set the offSet to 0");
		    	// A file shorter than the saved offset is reread from its start.
		    	// firstTimeFlagGlobal stays false and no tail skipping applies.
		    	filePos = 0;
		    }
		   
		    
		    //seek the file to read from filePos
            fIn.seek(filePos);
            if(cmonLog.debugLevel >= CmonLog.INFO)
            	cmonLog.debugLog(className, "GCJ9Processor", "", "", "Seek the file to = " +filePos);
            
            String dataLine = null;
            
			while ((dataLine = fIn.readLine()) != null) {
				 /*seek the data till <af/<sys/<con*/
				 if(seekOffSet){
					 // Lines before the first one starting with a block tag are dropped, including
					 // any partial line left by the seek; the matching line itself is kept.
					 if(dataLine.startsWith("<af") || dataLine.startsWith("<sys") || dataLine.startsWith("<con")){
						seekOffSet = false;
					 }else{
						continue; 
					 }
				} 
				 
                // Pointer after the line just read, so it marks where the following line begins.
                long currOffSet = fIn.getFilePointer();/*save current off set here*/
                
                if(cmonLog.debugLevel >= CmonLog.INFO)
                	cmonLog.debugLog(className, "GCJ9Processor", "", "", "Add currOffSet & data line to vector, currOffSet = " +currOffSet +", dataLine = " + dataLine);
              
                fileContentVector.add(dataLine);/*add the data here*/
                fileContentOffSetVector.add(currOffSet+"");
			}	
			
			v = new Vector();
			
			lines.add("<?xml version=\"1.0\" ?>");
			rn.add(new Integer(1)); // scorretto ma ignorato in seguito
			lines.add("<verbosegc>");
			rn.add(new Integer(1));
			block = false;
			// rowno starts at 1 so each stored line i gets row i+1, matching the 1-based row
			// numbers.
			int lineNo = 0;
			int rowno = 0;
			++rowno;
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "GCJ9Processor", "", "", "fileContentVector.size() = " +fileContentVector.size());
			
		
			/** Read line by line here */
			for(int i=0; i< fileContentVector.size(); i++)
			{
				String line1 = (String)(fileContentVector.get(i));
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "GCJ9Processor", "", "", "line = " + line1 );
				// The test runs on the untrimmed line, so an opening tag counts only at column
				// zero and only with both timestamp and intervalms attributes.
				if(!block && (line1.startsWith("<af type=\"")|| line1.startsWith("<sys id=\"") || line1.startsWith("<con event=\"")))
					if((line1.indexOf("timestamp=\"")>0 && line1.indexOf("intervalms=\"")>0))
						block = true;
				if(block)
				{										
					lines.add(line1);
					rn.add( new Integer(rowno));
					// The closing tag line is copied before the block ends, so the second pass
					// sees it.
					if(line1.startsWith("</af>") || line1.startsWith("</sys>") || line1.startsWith("</con>"))
					{
						block = false;
						lastCompleteBlockOffset = Long.parseLong((String)(fileContentOffSetVector.get(i)));/** save last Offest */
						if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "GCJ9Processor", "", "", "Last complete block offSet = " + lastCompleteBlockOffset );
					}
				}
				++rowno;								
			}
			lines.add("</verbosegc>");
			lines.trimToSize();
			rn.add(new Integer(1));
			rn.trimToSize();
		
			fIn.close();
		

			// Convert Vectors into Array for faster access
			Object ar[] = lines.toArray();
			Object rn1[] = rn.toArray();	//line number
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "GCJ9Processor", "", "", "array length = " + ar.length + ", rn.length = "+rn1.length );
			String line = null;
			block = false;
			for (lineNo = 0; lineNo < ar.length; ++lineNo)
			{
				// Each line has its own try, so one bad line costs only the block it is in.
				try {
				  line = (String)ar[lineNo];
				  int lineRowNumber = ((Integer)rn1[lineNo]).intValue();	// Get line number

				  // tagName yields the element name, for example "gc" for <gc id="3"> or "/gc" for
				  // </gc>.
				  String tagName   = tagName(line.trim());
				  if ( tagName.equals("sys") ){
					status = STATUS_INBLOCK_BEFOREGC; // inizio blocco gc con timestamp
					blockType = BLOCK_TYPE_SYS;
					initGcElement(); // inizializza gli elementi di p_
					// A missing timestamp drops the block back to NOT_INBLOCK. An unparsable one
					// leaves p_gc null for calcTimestamps to fill in later.
					String dateStr = getArg(line, "timestamp");
					if (dateStr == null)
						status = STATUS_NOT_INBLOCK;
					else		
						p_gc = dateStringToTimestamp(dateStr);
				  }
				  else 
					if ( tagName.equals("af") ){
					status = STATUS_INBLOCK_BEFOREGC;
					blockType = BLOCK_TYPE_AF;
					initGcElement();
					String dateStr = getArg(line, "timestamp");
					if (dateStr == null)
						status = STATUS_NOT_INBLOCK;
					else
						p_gc = dateStringToTimestamp(dateStr);
				  }else 
						if ( tagName.equals("con") ){
									status = STATUS_INBLOCK_BEFOREGC;
									blockType = BLOCK_TYPE_CONC;
									String dateStr = getArg(line, "timestamp");
									// Without a timestamp, a con block stays in BEFOREGC but keeps
									// the p_ values left over from the previous block.
									if (dateStr != null){        //creating a new GCElement
										initGcElement();
										p_gc = dateStringToTimestamp(dateStr);
									}
						    } else
					if ( status != STATUS_NOT_INBLOCK 
							&& tagName.equals("warning")){
						String tipoWarn = getArg(line, "details");
						if (tipoWarn != null && tipoWarn.equals("work stack overflow")  )					
							p_isMarkStackOverflow = true;
					}else
						if ( status == STATUS_INBLOCK_BEFOREGC 
								&& tagName.equals("minimum") ){
					    // A missing attribute makes the Long constructor throw, which the per-line
					    // catch handles.
					    String sval = getArg(line, "requested_bytes");
						p_allocFailure = (new Long(sval)).longValue();
				  }else					  
					 if ( status != STATUS_NOT_INBLOCK 	
							  && (tagName.equals("tenured") || tagName.equals("nursery")) ){
					long ttFree = 0;
					long ttTotal = 0;
					int ttPercentFree = 0;
		
					// In INGC state, tenured and nursery lines match neither branch and are
					// ignored.
					if (status == STATUS_INBLOCK_BEFOREGC ){
					
					    if (tagName.equals("nursery")){
						    String freebytes = getArg(line, "freebytes");
						    nursery_freebytes_before = (new Long(freebytes)).longValue();
					    }

					
					    if (tagName.equals("tenured")){
						    String freebytes = getArg(line, "freebytes");
						    tenured_freebytes_before = (new Long(freebytes)).longValue();
					    }
						
					}else if (status == STATUS_INBLOCK_AFTERGC){
                       
						// Each after-GC generation line adds to the totals. Example: nursery 50
						// free of 200 and tenured 300 free of 1000 give p_free 350 and p_total
						// 1200.
						String freeBytesStr = getArg(line, "freebytes");
						String totalBytesStr = getArg(line, "totalbytes");
						String percentStr = getArg(line, "percent");
						
					
						ttFree = (new Long(freeBytesStr)).longValue();
						ttTotal = (new Long(totalBytesStr)).longValue();
                        
						ttPercentFree = (new Integer(percentStr)).intValue();
						
						
						if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "GCJ9Processor", "", "", "Memory stats, Free = "+ttFree+", Total = "+ttTotal+", Row = "+line+", status = "+status );
						
						p_free = p_free + ttFree; //total free of all block geenerations
						p_total = p_total + ttTotal;
                        // Sets freed to this block's running free total minus the tenured free bytes seen
                        // before GC. The before value stays -1 if no tenured line came before the
                        // gc tag. Example: tenured 100 free before and 300 free after gives p_free
                        // 300 and p_freed 200.
                        p_freed = p_free - tenured_freebytes_before;
                        // Only the last generation line read sets the percent.
                        p_percentFree = ttPercentFree;
						
				        ongoing = true;
					}
				  }else					  
						if ( status == STATUS_INBLOCK_BEFOREGC 
								&& tagName.equals("gc") ){
					status = STATUS_INBLOCK_INGC;
					// rn holds the 1-based row of the <gc> line, so a <gc> on row 12 stores 11,
					// the row before it.
					p_rowNum = lineRowNumber-1; // si perde la riga di <gc>
					
					String id = getArg(line, "id");
					// A non-numeric or missing id throws and abandons the block.
					p_numOrd = (new Integer(id)).intValue();
			
					{
						// only global collections are taken into account
						String type = getArg(line, "type");
						// A gc element with no type attribute is also skipped.
						if (type == null || !type.equals("global")) {
							skippedForError++;
							status = STATUS_NOT_INBLOCK;
							ongoing = false;
						}
					}
				  }else
					    if ( status == STATUS_INBLOCK_INGC 
								&& tagName.equals("timesms")){
					    //attribute time mark, sweep, compact
					    String markS = getArg(line, "mark");
					    String sweepS = getArg(line, "sweep");
					    String compactS = getArg(line, "compact");
					   
					    // Times are cut to their integer part before parsing, as Integer rejects
					    // decimals.
					    markS = noComma(markS);					 
					    sweepS = noComma(sweepS);
					    compactS = noComma(compactS);
				
					    int markTime = (new Integer(markS)).intValue();
					    int sweepTime = (new Integer(sweepS)).intValue();
					    int compactTime = 0;
					    // compact may be absent; it then counts as 0.
					    if (compactS != null)
					    	compactTime = (new Integer(compactS)).intValue();
					    p_markms = markTime;
					    p_sweepms = sweepTime;
					    p_compactms = compactTime;
					    // Example: mark "12.7", sweep "3.2" and no compact give 12+3+0 = 15 ms.
					    p_gcTimems = markTime + sweepTime + compactTime;
					    
					    if(cmonLog.debugLevel >= CmonLog.INFO)
					    	cmonLog.debugLog(className, "GCJ9Processor", "", "", "Time stats, Total time = "+p_gcTimems +", Mark time = "+p_markms +", Sweep time = "+p_sweepms +", Compact time = "+p_compactms);
                  }else
					  if ( status == STATUS_INBLOCK_AFTERGC 
							  && tagName.equals("time") ){
					  //sum <time totalms attribute data to GCTime
					  String timeTotalms = getArg(line,"totalms"); 
					  // gcTime is never reset per block, so it sums totalms over every after-GC
					  // time line in this read.
					  gcTime = gcTime + Double.parseDouble(timeTotalms);
				  }else if ( tagName.equals("/gc") ){			  
					// This runs whatever the current state is, including NOT_INBLOCK.
					status = STATUS_INBLOCK_AFTERGC;	// Passo ad attendere il nuovo blocco numerico dopo il GC
				  }else if ( tagName.equals("/af") || (tagName.equals("/sys")) || ((String)(ar[lineNo])).startsWith("</con>") ){			
					if(ongoing){
					GCInfo gc = new GCInfo(p_numOrd, p_freed, p_free, p_total,p_percentFree, p_gcTimems, p_markms,p_sweepms, p_compactms, p_allocFailure,p_gc, p_isMarkStackOverflow, p_rowNum);
		     
					v.add(gc);
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "GCJ9Processor", "", "", "Creating object of GCInfo");
					}
					status = STATUS_NOT_INBLOCK;
					ongoing = false;
				}
			}catch(Exception ex)
			{
				// Any exception abandons the current block: no GCInfo is emitted until the next
				// opening tag.
				status = STATUS_NOT_INBLOCK;
				ongoing = false;
				skippedForError++;
			}
		}
		// The range starts out covering every parsed record.
		totalNumNotFiltered = v.size();
		setRangeMin(0);
		setRangeMax(v.size() - 1);
		if(v != null && v.size()!=0)
		{
			// GCStats is built only when at least one record exists, so gcstats stays null
			// otherwise.
			gcstats = new GCStats(v, rangeMin, rangeMax, fileName, lastCompleteBlockOffset);
			ok = gcstats.ok;
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "GCJ9Processor", "", "", "Result = \n\n" + getGlobalDescriptionText());
		}
		else 
		{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "GCJ9Processor", "", "", "File is identical to previous one.");
		}

	    }catch(FileNotFoundException fe)
		{
	    	cmonLog.stackTraceLog(className, "GCJ9Processor", "", "", "Exception - ", fe);
			// Any failure, including an unreadable file, leaves constructorError set; gcstats and
			// ok then keep their initial values.
			constructorError = true;
			return;
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "GCJ9Processor", "", "", "Exception - ", e);
			constructorError = true;
			return;
		}
	}
  
	/**
	 * Fills every null GCInfo timestamp, then sets secondsFromLastGc for each record after the
	 * first. An empty v only sets noDataInFile.
	 */
	public void calcTimestamps()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "calcTimestamps", "", "", "method called.");
		noDataInFile = false;
		GregorianCalendar[] timestamps = new GregorianCalendar[v.size()];
		boolean allNull = true;
		for(int i=0; i<v.size(); ++i)
		{
			timestamps[i] = ((GCInfo)v.get(i)).timestamp;
			if(timestamps[i] != null)
				allNull = false;
		}
		
		if(timestamps.length == 0)
		{
			noDataInFile = true;
			return;
		}
		
		if(allNull)
		{
			// With no real times at all, records get synthetic times one minute apart from a fixed
			// base.
			timestamps[0] = new GregorianCalendar(2000, 0, 1, 0, 1, 0);
			for(int i=1; i<timestamps.length; ++i)
			{
				timestamps[i] = (GregorianCalendar)(timestamps[i-1].clone());
				timestamps[i].add(Calendar.MINUTE, 1);
			}
			
		}
		else // qualcuno non e' null
		{
			// devo integrare quelli che sono null
			boolean fine = false;
			
			// Each pass fills one run of nulls and restarts the scan from index 0, ending when a
			// full scan finds none.
			while(!fine)
			{
				int i = 0;
				GregorianCalendar valPrec = null, valSucc = null;
				int idxPrec = 0, idxSucc = 0;
				fine = true;
				
				scorriReticolo : while(i < timestamps.length)
				{
					if(timestamps[i] != null)
					{
						valPrec = timestamps[i];
						idxPrec = i;
						++i;
						continue;
					}
					else
					{	// timestamps[i] == null
						fine = false;
						// Finds the first non-null time after the gap, if any.
						for(int j=i+1; j<timestamps.length; ++j)
						{
							if(timestamps[j] != null)
							{
								valSucc = timestamps[j];
								idxSucc = j;
								break;
							}
						}
						
						if(valPrec == null && valSucc != null) // primi valori nulli
						{
							// A leading run is filled backwards, one minute earlier per step from
							// the first known time.
							for(int j=idxSucc-1; j>=0; --j)
							{
								timestamps[j] = (GregorianCalendar)(timestamps[j+1].clone());
								timestamps[j].add(Calendar.MINUTE, -1);
							}
							break scorriReticolo;
						}
							
						if(valPrec != null && valSucc == null) // ultimi valori nulli
						{
							// A trailing run is filled forwards, one minute later per step from
							// the last known time.
							for(int j=idxPrec+1; j<=timestamps.length-1; ++j)
							{
								timestamps[j] = (GregorianCalendar)(timestamps[j-1].clone());
								timestamps[j].add(Calendar.MINUTE, 1);
							}
							break scorriReticolo;
						}
						
						if(valPrec != null && valSucc != null) // qualcosa in mezzo
						{
							// Interior gap. Example: known times t at index 2 and t+30 s at index
							// 5 give 30 s / 3 = 10 s, so index 3 gets t+10 s and index 4 gets t+20
							// s.
							long delta = new Long(valSucc.getTime().getTime() - valPrec.getTime().getTime()).intValue();
							delta /= 1000; // in secondi
							delta /= (idxSucc - idxPrec);
							for(int j=idxPrec + 1; j<=idxSucc-1; ++j)
							{
								timestamps[j] = (GregorianCalendar)(timestamps[j-1].clone());
								timestamps[j].add(Calendar.SECOND, new Long(delta).intValue());
							}
							break scorriReticolo;
						
						}
					
						break scorriReticolo; // se sono tutti nulli
					}
				}
			}
		}
		
		// Ora i timestamp sono tutti settati
		for(int i=0; i<v.size(); ++i)
		{
			((GCInfo)v.get(i)).timestamp = timestamps[i];
		}
		
		// Ora calcolo i secondsFromLastGC
		for(int i=1; i<v.size(); ++i)
		{
			GCInfo gc1 = (GCInfo)v.get(i);
			GCInfo gc2 = (GCInfo)v.get(i-1);
			Long ms1 = gc1.timestamp.getTime().getTime();
			Long ms2 = gc2.timestamp.getTime().getTime();
			long diff = ms1.longValue() - ms2.longValue();
			// Whole seconds, truncated by integer division; record 0 keeps whatever value it had.
			gc1.secondsFromLastGc = new Long(diff).intValue() / 1000;
		}	
	}
  
	/**
	 * Counts the selected range, not the whole list.
	 */
	public int size()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "size", "", "", "method called, returns - "+((rangeMax - rangeMin) + 1));
		return (rangeMax - rangeMin) + 1;
	}
  
	public void calcStats()
	{
    
	}
  
	/**
	 * Concatenates the selected range, skipping records marked isExcluded.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for(int i= rangeMin; i <= rangeMax; ++i) //for tutte le voci selezionate
			if(get(i).isExcluded == false)
				buf.append(get(i).toString());
	
		return buf.toString();
	}
  
	public boolean hasDataToDisplay()
	{
		return ok;
	}
  
	public String getGlobalDescriptionText() 
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getGlobalDescriptionText", "", "", "method called");
		// A single space stands for "no data".
		if(!ok)
			return " ";
		return gcstats.toString();
	}
    
	/**
	 * ritorna la linea numero numline, oltre alle X righe che precedono
	 * e alle Y righe che ne seguono. Ogni linea ha il suo numero di riga premesso
	 * per facilitare il riconoscimento in caso di residui.
	 */
	public String getFileContent(int numline)
	{			
	
		// The window covers up to 50 rows before the requested row and 100 rows from its start.
		int NUM_ROW_AFTER = 50; //default 50
		int NUM_ROW_BEFORE = 50; //default 50
		int prima=0;
		int dopo=0;
		String row = "";
		String fileContent = "";//row content +numline
		
		try{
	
			// Example: numline 120 with 300 stored rows gives prima 70 and dopo 170, so rows 70 to
			// 170 are shown.
			if(numline<NUM_ROW_BEFORE+1)
				prima=1;
			else
				prima=numline-NUM_ROW_BEFORE;
	
			dopo=prima+NUM_ROW_AFTER+NUM_ROW_BEFORE;
			
			// The window end is capped at the last stored row.
			if (dopo > fileContentVector.size())
				dopo = fileContentVector.size();
			
	
			// Rows are 1-based, so row i is element i-1.
			for (int i=prima; i<=dopo;i++)
			{
				row = GCUtils.fmtInt(i, "0000000") ;
				fileContent +=row+" "+(String)fileContentVector.get(i-1)+"\n";
			}
			// In the example above this is 120-70+1 = 51, the requested row's position in the
			// returned text.
			currDisplayRowNum = numline-prima+1;
          
			// Example: 300-170 = 130 gives the footer "(130 more rows)".
			int rowLeft = fileContentVector.size()-dopo;
			if(rowLeft > 0)fileContent += "("+GCUtils.fmtInt(rowLeft, "#,###,##0")+" more rows)";
			return fileContent;
			
		}catch(Exception e){
			// Any failure, such as numline past the end, yields an empty string.
			return "";
		}
	}
	
	
	public String getFileContent()
	{       
		return "";
	}  
	  
	/**
	 * Number of GCInfo records parsed, before any filtering.
	 */
	public int getTotalNumberOfGcCyclesInFile()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getTotalNumberOfGcCyclesInFile", "", "", "method called, returns - "+totalNumNotFiltered);
		return totalNumNotFiltered;
	}
  
	public int getNumberOfGcCycles()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getNumberOfGcCycles", "", "", "method called");
		if(gcstats == null){
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getNumberOfGcCycles", "", "", "returns - 0");
			return 0;
		}
		else{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getNumberOfGcCycles", "", "", "returns - "+gcstats.numberOfGcCycles);
			return gcstats.numberOfGcCycles;
		}
	}
  
	/**
	 * Divides by 1024 to report KB and truncates the result to a long.
	 */
	public long getCurFreedMem()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCurFreedMem", "", "", "method called");
	
		if(gcstats == null){
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCurFreedMem", "", "", "returns - 0");
			return 0;
		}
		else
		{
			//To give the value in kb.
			double retval = gcstats.curFreeMem/1024;
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCurFreedMem", "", "", "returns - "+new Double(retval).longValue());
			return new Double(retval).longValue();
		}	
	}
	
	public long getCurUsedMem()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCurUsedMem", "", "", "method called");
	
		if(gcstats == null)
		{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCurUsedMem", "", "", "returns - 0");
			return 0;
		}
		else
		{
			//To give the value in kb.
			double retval = gcstats.curUsedMem/1024;
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCurUsedMem", "", "", "returns - "+new Double(retval).longValue());
			return new Double(retval).longValue();
		}	
	}

	/**
	 * Mean freed memory from GCStats, in KB, truncated.
	 */
	public long getFreedMem()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getFreedMem", "", "", "method called");
	
		if(gcstats == null){
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getFreedMem", "", "", "returns - 0");
			return 0;
		}
		else
		{
			//To give the value in kb.
			double retval = gcstats.freedMean/1024.0;
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getFreedMem", "", "", "returns - "+new Double(retval).longValue());
			return new Double(retval).longValue();
		}
	}
  
	public long getUsedMem()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getUsedMem", "", "", "method called");
	
		if(gcstats == null){
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getUsedMem", "", "", "returns - 0");
			return 0;
		}
		else
		{
			//To give the value in kb.
			double retval = gcstats.usedMean/1024.0;
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getUsedMem", "", "", "returns - "+new Double(retval).longValue());
			return new Double(retval).longValue();
		}
	}
  
	/**
	 * Returns 0 for a read that started at offset 0, even with data present; otherwise it returns
	 * the gcTime sum of totalms values.
	 */
	public double getTimeUsedInGC()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getTimeUsedInGC", "", "", "method called");
		//based on the attributes total ms time value
	
		if(gcstats == null || firstTimeFlagGlobal){
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getTimeUsedInGC", "", "", "returns - 0");
			return 0;
		}
		else
			return gcTime;

	}
  
	public int getCumNumberOfGcCycles()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCumNumberOfGcCycles", "", "", "method called");
	
		if(gcstats == null){
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCumNumberOfGcCycles", "", "", "returns - 0");
			return 0;
		}
		else{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCumNumberOfGcCycles", "", "", "returns - "+gcstats.cumNumberOfGcCycles);
			return gcstats.cumNumberOfGcCycles;
		}
	}
  
	/**
	 * The GCStats mean cumulative GC time, truncated to a long.
	 */
	public long getCumTimeUsedInGC()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCumTimeUsedInGC", "", "", "method called");
	
		if(gcstats == null){
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCumTimeUsedInGC", "", "", "returns - 0");
			return 0;
		}
		else{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getCumTimeUsedInGC", "", "", "returns - "+new Double(gcstats.cumGCTimemsMean).longValue());
			return new Double(gcstats.cumGCTimemsMean).longValue();
		}
	}
  
  	public long getTotalTime()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getTotalTime", "", "", "method called");
		if(gcstats == null){
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getTotalTime", "", "", "returns - 0");
			return 0;
		}
		else{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getTotalTime", "", "", "returns - "+gcstats.totalTime);
			return gcstats.totalTime;
		}
	}
  
	/**
	 * Indexes the whole list v, not the selected range.
	 */
	public GCInfo get(int index)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "get", "", "", "method called, returns - "+(GCInfo)v.get(index));
		return (GCInfo)v.get(index);
	}
  
	/**
	 * Must match the cases handled by getColumnName and getValueAt.
	 */
	public int getColumnCount() 
	{
		return 14;
	}   
  
	/**
	 * Follows the GCStats cycle count, so 0 rows are shown when gcstats is null.
	 */
	public int getRowCount() 
	{
		return getNumberOfGcCycles();
	}

	/**
	 * Reads the filtered list in gcstats; rowIndex must be below its size.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		String res = "";
		String  LongFormat = "#,##0";
		GCInfo gc = (GCInfo)gcstats.vAfterFiltering.get(rowIndex);
	
		switch(columnIndex)
		{
			// Column 0 shows the record's table row number, with a blank header.
			case 0: return res = new Integer(gc.tableRowNum).toString();
			case 1: return res = GCUtils.fmtInt(gc.numOrd, LongFormat);
			case 2: return res = gc.getTimestampString();
			case 3: return res = GCUtils.fmtInt(gc.secondsFromLastGc, LongFormat);
			case 4: return res = GCUtils.fmtLong(gc.allocFailure,LongFormat) ;
			case 5: return res = GCUtils.fmtLong(gc.free, LongFormat);
			case 6: return res = GCUtils.fmtLong(gc.used, LongFormat);
			case 7: return res = GCUtils.fmtLong(gc.total, LongFormat);
			case 8: return res = GCUtils.fmtLong(gc.freed, LongFormat);
			case 9: return res = GCUtils.fmtInt(gc.gcTimems, LongFormat);
			case 10: return res = GCUtils.fmtInt(gc.percOfElapsed, LongFormat);
			case 11: return res = GCUtils.fmtInt(gc.markms, LongFormat);
			case 12: return res = GCUtils.fmtInt(gc.sweepms, LongFormat);
			case 13: return res = GCUtils.fmtInt(gc.compactms, LongFormat);
			default: return res = "";
		}
	}

	public String getColumnName(int column)
	{
		String res = "";
		switch(column)
		{
			case 0: return res = " ";
		    case 1: return res = "GC Num";
		    case 2: return res = "Timestamp";
		    case 3: return res = "Secs from last GC";
		    case 4: return res = "Alloc fail";
		    case 5: return res = "Free";
		    case 6: return res = "Used";
		    case 7: return res = "Total";
		    case 8: return res = "Freed";
		    case 9: return res = "Tot.duration";
		    case 10: return res = "Duration %";
		    case 11: return res = "Mark";
		    case 12: return res = "Sweep";
		    case 13: return res = "Compact";
		    default: return res = "";
		}
	}
  
	/**
	 * -1 when no records were parsed.
	 */
	public int getTotalRangeMax()
	{
		return v.size()-1;
	}
  
	public int getTotalRangeMin()
	{
		return 0;
	}
  
  
	public int getRangeMax()
	{
		return rangeMax;
	}
  
	public int getRangeMin()
	{
		return rangeMin;
	}
  
	/**
	 * No bounds check: size(), toString() and the range string getters need 0 <= rangeMin <=
	 * rangeMax < v.size().
	 */
	public void setRangeMax(int max)
	{
		rangeMax = max;
	}
  
	public void setRangeMin(int min)
	{
		rangeMin = min;
	}
  
	/**
	 * Throws when v is empty.
	 */
	public String getRangeMinString()
	{
		return ((GCInfo)v.get(rangeMin)).getTimestampString();
	}
  
	public String getRangeMaxString()
	{
		return ((GCInfo)v.get(rangeMax)).getTimestampString();
	}
  
	public void setEx(ExclusionManager em)
    {
		ex = em;
	}
  
	
	/**
	 * Finds the record nearest in time to val and returns its stored row number in the file.
	 */
	public int locateRowInFileContent(double val)
	{
		int p=locateGcNumber(val);
		return ((GCInfo)v.get(p)).rowNum;
	}
     

	/**
	 * Linear scan to the first time above val, then the previous record if it is strictly closer.
	 * Example: times 10, 20, 30 and val 24 stop at index 2, and 4 < 6 moves back to index 1.
	 */
	public int locateGcNumberOld(final double val)
	{
		int i=0;
	
		for(i=0 ; i<v.size(); ++i)
		{
			if(getTime(i) > val)
				break;
		}
		if(i == v.size()) // se e' l'ultimo elemento
			--i;
		else
			if(i-1 >= 0)
				if(val-getTime(i-1) < getTime(i)-val)
					--i;
	
		return i;
	}
  
	/**
	 * Needs a non-empty v sorted by time with no null timestamps.
	 */
	public int locateGcNumber(final double val)
	{
		// Ricerca binaria sfruttando il fatto che v e' ordinata per timestamp
	
		int tlast = v.size()-1;
		int hi = tlast, lo = 0;
		int mid = (hi+lo)/2;
	
		// Values at or beyond either end return that end without searching.
		if(getTime(0) >= val)
			return 0;
		if(getTime(tlast) <= val)
			return tlast;
	
		// Narrows lo and hi until mid is within one of either. Example: times 0, 10, ... 50 and
		// val 27 move lo to 2 and mid to 3, then stop.
		while(Math.abs(mid-hi) > 1 && Math.abs(mid-lo) > 1)
		{
			if(getTime(mid) == val)
				break;
			else if(getTime(mid) > val)
			{
				hi = mid;
				mid = (lo + hi) / 2;
			}
			else if(getTime(mid) < val)
			{
				lo = mid;
				mid = (lo + hi) / 2;
			}
		
			// Keeps mid inside both the list and the current lo..hi bounds.
			if(lo < 0) mid = 0;
			if(lo > tlast) mid = tlast;
			if(hi < 0) mid = 0;
			if(hi > tlast) mid = tlast;
			if(mid<lo) mid = lo;
			if(mid>hi) mid = hi;
		}

		double delta1 = Math.abs(getTime(lo) - val);
		double delta2 = Math.abs(getTime(mid) - val);
		double delta3 = Math.abs(getTime(hi) - val);
	
		// On ties mid wins. In the example, the distances 7, 3 and 23 pick index 3.
		if(delta1 < delta2 && delta1 < delta3)
			return lo;
		else if(delta3 < delta2 && delta3 < delta1)
			return hi;
		else
			return mid;
	}
	
	/**
	 * 
	 * @param i - la posizione dell oggeto GCInfo nel vector v
	 * @return il tempo in millisecondi relativo all' elemento i
	 */
	long getTime(int i)
	{
		// Milliseconds since the epoch; throws if the timestamp is still null.
		return ((GCInfo)v.get(i)).timestamp.getTime().getTime(); 
	}
  
	public boolean noDataInFile()
	{
		return noDataInFile;
	}
  
	public boolean constructorError()
	{
		return constructorError;
	}
	
	/** funzioni per il parsing **/
	  	
	/**
	 * 
	 * @param line: es. <gc id="1" type="global">
	 * @return il nome del tag (es. gc), null se la riga non e' un tag
	 */
	private String tagName(String line)
	{
		// A line that does not start with "<" yields null.
		if (! line.startsWith("<"))
			return null;
		if(line.length() < 2 ){
			return null;
		}
		String sLine = line.substring(1,line.length());
		StringTokenizer st = new StringTokenizer(sLine, " >");
		// The name ends at the first space or '>', so "<tenured freebytes=...>" gives "tenured".
		return st.nextToken();
	}
	
	/**
	 * @param line: example -    <sys  id="729" type="scavenger" contextID="00000000203F2E00" timestamp="Mon Jan 19 14:59:42 PST 2004" intervalms="72026.456">
	 * @param argName
	 * @return the quoted value of argName, null if missing
	 */
	private String getArg(String line, String argName)
	{
		String ret = null;
		try
		{
			// Uses the first occurrence of argName followed by '='.
			int index = line.indexOf(argName + "=");
			if (index > -1)
			{
				line = line.substring(index, line.length());

				// Splitting on quotes gives "argName=" first and the quoted value second. Example:
				// type="global" gives "global".
				StringTokenizer st = new StringTokenizer(line, "\"");
				// The name  [argName]
				st.nextToken();
				// The value
				ret = st.nextToken();
			}
		}
			catch (Exception e)
		{
			// A value with no closing tokens after the name gives null.
			ret = null;
		} // end try
		return ret;
	} //	end getArg

	/**
	 * Initialize p_ atributes
	 */
  private void initGcElement()
  {
    p_numOrd = 0;
    p_freed = 0;
    p_free  = 0;
    p_total = 0;
    p_percentFree = 0;
    p_gcTimems = 0;
    p_markms = 0;
    p_sweepms = 0;
    p_compactms = 0;
    p_allocFailure = 0;
    p_gc = null;
    p_isMarkStackOverflow = false;
    p_rowNum = 0;
    p_allocFailure = 0;
    // -1 marks "no before-GC value seen yet" for the freed calculation.
    tenured_freebytes_before = -1;
    nursery_freebytes_before = -1;
  }

  /**
   * mese giorno hh:mm:ss anno --> converti in GregorianCalendar
   * @param dateString
   * @return null se la stringa non e' valida
   */
	private GregorianCalendar dateStringToTimestamp(String dateString)
	{
		try
		{
			GregorianCalendar res;
			// Expects the tokens month, day, hour, minute, second and year, split on spaces and
			// colons; tokens after the year are ignored.
			StringTokenizer st = new StringTokenizer(dateString, " :");
			String monthInYear = st.nextToken();
			int month = 0;
			// Accepts Italian or English three-letter month names in any case. An unknown name
			// leaves month 0.
			if(monthInYear.equalsIgnoreCase("gen") || monthInYear.equalsIgnoreCase("jan"))
				month = 0;
			else if(monthInYear.equalsIgnoreCase("feb") || monthInYear.equalsIgnoreCase("feb"))
				month = 1;
			else if(monthInYear.equalsIgnoreCase("mar") || monthInYear.equalsIgnoreCase("mar"))
				month = 2;
			else if(monthInYear.equalsIgnoreCase("apr") || monthInYear.equalsIgnoreCase("apr"))
				month = 3;
			else if(monthInYear.equalsIgnoreCase("mag") || monthInYear.equalsIgnoreCase("may"))
				month = 4;
			else if(monthInYear.equalsIgnoreCase("giu") || monthInYear.equalsIgnoreCase("jun"))
				month = 5;
			else if(monthInYear.equalsIgnoreCase("lug") || monthInYear.equalsIgnoreCase("jul"))
				month = 6;
			else if(monthInYear.equalsIgnoreCase("ago") || monthInYear.equalsIgnoreCase("aug"))
				month = 7;
			else if(monthInYear.equalsIgnoreCase("set") || monthInYear.equalsIgnoreCase("sep"))
				month = 8;
			else if(monthInYear.equalsIgnoreCase("ott") || monthInYear.equalsIgnoreCase("oct"))
				month = 9;
			else if(monthInYear.equalsIgnoreCase("nov") || monthInYear.equalsIgnoreCase("nov"))
				month = 10;
			else if(monthInYear.equalsIgnoreCase("dic") || monthInYear.equalsIgnoreCase("dec"))
				month = 11;
			int dayM = new Integer(st.nextToken());
			int h = new Integer(st.nextToken());
			int m = new Integer(st.nextToken());
			int s = new Integer(st.nextToken());
			int year = new Integer(st.nextToken());
			// Builds the calendar in the default time zone.
			res = new GregorianCalendar(year, month, dayM, h, m, s);
			return res;
		}
		catch(Exception e)
		{
			// Missing or non-numeric tokens return null rather than throwing.
			return null;
		}
	}

	/**
	 * da 1007.53 --> 1007
	 * attribute:mark
	 * @param src
	 * @return la parte prima del primo '.' o ','
	 */
	private String noComma(String src){
		try{
			if (src == null)
				return null;
            String res = src;
            
		    // Example: "1007.53" becomes "1007". A value with neither '.' nor ',' is returned
		    // unchanged.
		    if (res.indexOf(".") > -1  || res.indexOf(",") > -1)
		    	res = new StringTokenizer(res, ".,").nextToken();
			return res;
		}catch(Exception e){
			return null;
		}
	}


	@Override
	public int getCurrDisplayRowNum() {
			// Set by getFileContent(int) to the requested row's 1-based position in the text it
			// returned.
			return currDisplayRowNum;
	}

	public void setCurrDisplayRowNum(int currDisplayRowNum) {
		this.currDisplayRowNum = currDisplayRowNum;
	}
	
	/**
	 * Accumulated by the constructor's parse and returned by getTimeUsedInGC.
	 */
	private double gcTime = 0;	
	/**
	 * Field initializers run before the constructor body, so this null is replaced by the
	 * constructor and never overwrites the logger it was given.
	 */
	private CmonLog cmonLog = null;
	private String className = "GCJ9Processor";

}
