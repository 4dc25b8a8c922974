/*
 * Parses a G1 garbage-collector text log from an input stream into one GCModel of totals, minimums
 * and maximums. read drives parseData, which takes lines through nextRow and dispatches on
 * substrings. A pause header goes through parseYoungLines to getPauseTime, which stores the pause
 * in tmpTimePrd. The next "[Eden:" detail line supplies eden, survivor and heap sizes and records
 * a young collection through setYoungValues. "[Full GC" lines go to fullGCLines. Sizes are turned
 * into kilobytes and summed in instance fields, which setAllValues copies into the model and
 * resetAllValues zeroes. A pause header must come before its Eden line, because setYoungValues
 * consumes tmpTimePrd and then clears it.
 */
package com.fenrerix.perf.gcviewer.imp;

import com.fenrerix.perf.gcviewer.model.GCModel;
import com.tagtraum.perf.gcviewer.util.NumberParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import monitor.common.CmonLog;

/**
 * Holds its parsing state in instance fields, so one instance parses one stream at a time and is
 * not meant for concurrent use.
 */
public class  DataReaderSun1_6_0UPG1 implements DataReader
{
	/**
	 * Shared by parseData, getPauseTime and fullGCLines; the last two read ahead from it, so lines
	 * they take are never seen by the main loop.
	 */
	BufferedReader bufferReader;
	/**
	 * Closed by read in its finally block, so each instance can read its stream only once.
	 */
	InputStream in;
	CmonLog cmonLog;
	private String className = "DataReaderSun1_6_0G1_";
	
	private final static String TIMES = "[Times";
	private final static String TIMES_ALONE = " [Times";
	private final static String APPLICATION_TIME = "Application time:";
	private final static String TOTAL_TIME_THREADS_STOPPED = "Total time for which application threads were stopped:";
	/**
	 * Marks the line from which setSurvivorAllocatedMemory takes the survivor capacity; both
	 * parseData and getPauseTime look for it.
	 */
	private static final String DESIRED_SURVIVOR = "Desired survivor";
	private static final String SURVIVOR_AGE = "- age";
	private static final String MARK_STACK_IS_FULL = "Mark stack is full.";
	private static final String SETTING_ABORT_IN = "Setting abort in CSMarkOopClosure";
	/**
	 * Matches every G1 pause header; parseYoungLines then picks by the young, initial-mark or
	 * mixed tag.
	 */
	private final static String strYoungGC = "[GC pause";
	private final static String strFullGC = "[Full GC";
	private final static String strEden = "Eden:";
	private final static String strSurvivor = "Survivors:";
	private final static String strHeap = "Heap:";
	private final static String strMixed = "(mixed)";
	private final static String strInitialMark = "(initial-mark)";

	//Young..........................................................
	private long numberOfYoungGCPrd = 0;
	/**
	 * Counts both kinds of collection: setYoungValues and fullGCLines each add one.
	 */
	private long numberOfTotalGCPrd = 0;
	private long numberOfTenuredGCPrd = 0;
	/**
	 * Young-generation sizes are in kilobytes; pause fields hold seconds as read from the token
	 * before "secs]".
	 */
	double YoungGCPreUsed = 0.0d;
	double YoungGCPostUsed = 0.0d;
	double YoungGCTotalUsed = 0.0d;
	double YoungGCAllocated = 0.0d;
	double YoungFreed = 0.0d;
	double YoungGCPause = 0.0d;
	double YoungGCPauseMin = 0.0d;
	double YoungGCPauseMax = 0.0d;


	//eden.............................................................
	double edenPreUsed = 0.0d;
	double edenPostUsed = 0.0d;
	double edenFreed = 0.0d;
	double edenAlocated = 0.0d;
	
	double surviverPreUsed = 0.0d;
	double surviverPostUsed = 0.0d;
	double surviverFreed = 0.0d;
	double surviverAlocated = 0.0d;

	//TenuredGC.........................................................
	double TenuredGCPreUsed = 0.0d;
	double TenuredGCPostUsed = 0.0d;
	double TenuredGCTotalUsed = 0.0d;
	double tenuredGCAllocated = 0.0d;
	double tenuredFreed = 0.0d;
	double TenuredGCPause = 0.0d;
	double TenuredGCPauseMin = 0.0d;
	double TenuredGCPauseMax = 0.0d;
	
	//JVMHeap.............................................................
	double JVMHeapMemory = 0.0d;
	double JVMHeapPreUsed = 0.0d;
	double JVMHeapPostUsed = 0.0d;
	double JVMHeapminPause = 0.0d;
	double JVMHeapmaxPause = 0.0d;
	double JVMHeapminPause1 = 0.0d;
	double JVMHeapmaxPause1 = 0.0d;
	double JVMHeapFreedMemory = 0.0d;
	
	//totalGCPrd
	double totalGCPause = 0.0d;


	/**
	 * Scratch results of setMemoryExtended and collectAndSetTime; clearTempVariables zeroes them
	 * after each collection is recorded.
	 */
	private long tempPreUsedMem = 0 ;
	private long tempPostUsedMem = 0 ;
	private long tempTotalUsedMem = 0;
	private double tmpTimePrd = 0d;
	
	/**
	 * The first recorded pause seeds both minimum and maximum, so the initial 0.0 never wins as
	 * minimum; the JVM flag is shared by the young and full paths.
	 */
	private boolean minMaxFirstTimeForYoung = true;
	private boolean minMaxFirstTimeForJVM = true;
	private boolean minMaxFirstTimeForTenured = true;
	
	/**
	 * Set by fullGCLines; once it is true, every later integer-valued Eden line subtracts
	 * lastFreedMemory from the heap freed total.
	 */
	private boolean freedMemorySetInLine = false;
	private double lastFreedMemory = 0d;
	
	// memory freed in eden and survivor by the latest young collection
	private double currEdenFreed;
	private double currSurFreed;
	
	// a line read ahead by fullGCLines that the main loop has still to handle
	private String pendingRow = null;
	
	/**
	 * A list of lines, that are not interpreted but viewed as ok to ignore.
	 */
	private static final List<String> EXCLUDE_STRINGS = new LinkedList<String>();
	static {
		EXCLUDE_STRINGS.add(" [Times");
		EXCLUDE_STRINGS.add("Application time:");
		EXCLUDE_STRINGS.add("Total time for which application threads were stopped:");
		EXCLUDE_STRINGS.add("- age");
		EXCLUDE_STRINGS.add("Mark stack is full.");
		EXCLUDE_STRINGS.add("Setting abort in CSMarkOopClosure");
		
		EXCLUDE_STRINGS.add("Parallel Time:");
		EXCLUDE_STRINGS.add("GC Worker Start Time (ms):");
		EXCLUDE_STRINGS.add("Update RS (ms):");
		EXCLUDE_STRINGS.add("Processed Buffers :");
		EXCLUDE_STRINGS.add("Ext Root Scanning (ms):");
		EXCLUDE_STRINGS.add("Mark Stack Scanning (ms):");
		EXCLUDE_STRINGS.add("Scan RS (ms):");
		EXCLUDE_STRINGS.add("Object Copy (ms):");
		EXCLUDE_STRINGS.add("Termination (ms):");
		EXCLUDE_STRINGS.add("Termination Attempts");
		EXCLUDE_STRINGS.add("GC Worker End Time (ms):");
		EXCLUDE_STRINGS.add("GC Worker Times (ms)");
		
		EXCLUDE_STRINGS.add("Other:");
		EXCLUDE_STRINGS.add("Choose CSet:");
		EXCLUDE_STRINGS.add("Clear CT:");
		EXCLUDE_STRINGS.add("Avg:");
	}

	/**
	 * InputStreamReader is built without a charset, so the platform default decodes the log;
	 * cmonLog must be non-null because read logs before anything else.
	 */
	public DataReaderSun1_6_0UPG1 (InputStream in,CmonLog cmonLog){
		this.in=in;
		this.bufferReader = new BufferedReader(new InputStreamReader(in));
		this.cmonLog=cmonLog;

	}
	
	/**
	 * Leaves the stream, reader and logger null; read dereferences cmonLog and bufferReader, so it
	 * needs the other constructor.
	 */
	public DataReaderSun1_6_0UPG1 () {
	}

	/**
	 * Reads gc file from {@link InputStream} given in state {@link #in}.
	 * @return GCModel representing gc log file data, or null on error
	 */
	@Override
	public GCModel read() throws IOException {
		try{
			this.cmonLog.debugLog(this.className,"read", " ","","Method called.");
			// Parse, copy, then reset: the model gets the totals before resetAllValues zeroes the
			// fields for any later use.
			GCModel model=new GCModel(true);
			parseData();
			setAllValues(model);
			resetAllValues();
			return model;
		}catch(Exception e){
			this.cmonLog.errorLog(this.className,"read", " ","","Exception : "+e);
			// parseData logs and skips a line it cannot parse and reads on, so a malformed line
			// costs only its own collection, not the model.
			return null;
		}finally{
			  if (in != null) {
				  try {
					  in.close();
				  } catch (final IOException ignored) {
				  }
			  }
		}
	}

	/**
	 * An exception outside the per-line handler, such as an IOException from readLine, ends
	 * parsing and leaves the totals gathered so far.
	 */
	public void parseData()throws IOException{
		try{
			this.cmonLog.debugLog(this.className, "parseData", " ","","Method called.");
			String inputRow = "";
			while ((inputRow = nextRow()) != null) {
				try{
				if(!"".equals(inputRow) && !" ".equals(inputRow) && !"\n".equals(inputRow)){
					
					// Checks run in this order, so a line holding several markers is handled only
					// by the first match.
					if(checkGCLine(inputRow,DESIRED_SURVIVOR,DESIRED_SURVIVOR,"","")!=-1){
						setSurvivorAllocatedMemory(inputRow);
					}else if (checkGCLine(inputRow,strYoungGC,strYoungGC,"","")!=-1){
						parseYoungLines(this.bufferReader,inputRow);
					}else if (checkGCLine(inputRow,"[Eden:","[Eden:","","")!=-1){
						// Commas become dots so decimal-comma logs parse; a dot then decides the
						// branch, e.g. "Eden: 24.0M(24.0M)->0.0B(13.0M)" goes to
						// parseEdenSurAndHeapLine and "Eden: 24M(24M)->0B(13M)" to
						// setMemoryExtended.
						String tempInputRow = replaceCommaToDotInValueString(inputRow);
						if(tempInputRow.contains(".")){ // values with decimal fractions
							// This branch updates YoungFreed through setYoungValues only;
							// edenFreed, surviverFreed and JVMHeapFreedMemory are not added to
							// here.
							parseEdenSurAndHeapLine(tempInputRow);
							currEdenFreed = edenPreUsed - edenPostUsed;
							currSurFreed = surviverPreUsed - surviverPostUsed;
							setYoungValues();
						}else{ // integer values only
							// For "Eden: 24M(24M)->0B(13M)" this yields pre 24576 KB, post 0 and
							// total 13312 KB, so edenAlocated is the capacity after the
							// collection.
							setMemoryExtended(tempInputRow,tempInputRow.indexOf(strEden));
							edenPreUsed = tempPreUsedMem;
							edenPostUsed = tempPostUsedMem;
							edenAlocated = tempTotalUsedMem;
							edenFreed += edenPreUsed - edenPostUsed;
							currEdenFreed = edenPreUsed - edenPostUsed;
							
							// A survivor part such as "0B->3072K" has no total, so
							// tempTotalUsedMem is 0 and surviverAlocated is left to the
							// desired-survivor line.
							setMemoryExtended(tempInputRow,tempInputRow.indexOf(strSurvivor));
							surviverPreUsed = tempPreUsedMem;
							surviverPostUsed = tempPostUsedMem;
							surviverFreed += surviverPreUsed -surviverPostUsed;
							currSurFreed = surviverPreUsed -surviverPostUsed;
							
							setMemoryExtended(tempInputRow,tempInputRow.indexOf(strHeap));
							JVMHeapPreUsed =tempPreUsedMem;
							JVMHeapPostUsed = tempPostUsedMem;
							JVMHeapMemory = tempTotalUsedMem;
							// The absolute difference keeps the sum from shrinking when the heap
							// grew during the pause.
							JVMHeapFreedMemory += Math.abs(JVMHeapPreUsed - JVMHeapPostUsed); 
							if(this.freedMemorySetInLine){
								JVMHeapFreedMemory -= this.lastFreedMemory;
							}
							setYoungValues();
						}
						
					}else if (checkGCLine(inputRow,strFullGC,strFullGC,"","")!=-1){
						// The same comma replacement keeps "200M->50M(256M), 0.5 secs]" readable
						// by setMemoryExtended and collectAndSetTime.
						inputRow = replaceCommaToDotInValueString(inputRow);
						fullGCLines(this.bufferReader,inputRow);
					}
				}
				}catch(Exception e){
					this.cmonLog.errorLog(this.className, "parseData", " ","","Line skipped : "+inputRow+", exception : "+e);
				}
			}
		}catch(Exception e ){
			this.cmonLog.debugLogStackTrace(this.className, "parseData", "","","", e);
		}
	}

	/**
	 * Returns the line pushed back by fullGCLines before reading a new one, so a line read ahead
	 * there is still dispatched.
	 */
	private String nextRow() throws IOException {
		String row = this.pendingRow;
		this.pendingRow = null;
		return row != null ? row : this.bufferReader.readLine();
	}

	/**
	 * Example with pauses 0.02, 0.05 and 0.01: YoungGCPause and totalGCPause grow by 0.08, the
	 * minimum ends at 0.01 and the maximum at 0.05. Clearing tmpTimePrd at the end means an Eden
	 * line with no header before it adds a 0 pause.
	 */
	private void setYoungValues() {
		YoungGCPreUsed = edenPreUsed + surviverPreUsed;
		YoungGCPostUsed = edenPostUsed + surviverPostUsed;
		YoungGCTotalUsed = edenAlocated + surviverAlocated;
		YoungGCPause += tmpTimePrd;
		totalGCPause += tmpTimePrd;
		if(this.minMaxFirstTimeForYoung){
			YoungGCPauseMin = YoungGCPauseMax = tmpTimePrd;
			this.minMaxFirstTimeForYoung = false;
		}else{
			if(tmpTimePrd < YoungGCPauseMin){
				YoungGCPauseMin = tmpTimePrd;
			}
			
			if(tmpTimePrd > YoungGCPauseMax){
				YoungGCPauseMax = tmpTimePrd;
			}
		}
		
		if(this.minMaxFirstTimeForJVM){
			this.minMaxFirstTimeForJVM = false;
			JVMHeapminPause = JVMHeapmaxPause = tmpTimePrd;
		}else{
			if(tmpTimePrd < JVMHeapminPause){
				JVMHeapminPause = tmpTimePrd;
			}
			
			if(tmpTimePrd > JVMHeapmaxPause){
				JVMHeapmaxPause = tmpTimePrd;
			}
		}
		YoungFreed += Math.abs(currEdenFreed + currSurFreed);
		
		numberOfYoungGCPrd += 1;
		numberOfTotalGCPrd += 1;
		clearTempVariables();
	}

	/**
	 * For "Desired survivor size 1048576 bytes, new threshold ..." the text from "size" to the
	 * first comma splits into "size", "1048576" and "bytes", giving 1024 KB. Only unit words
	 * starting with b or m are told apart; anything else counts as bytes. A line without "size" or
	 * a later comma throws, and the caller's handler logs it.
	 */
	private void setSurvivorAllocatedMemory(String rowInput) {
		this.cmonLog.debugLog(this.className, "setSurvivorAllocatedMemory", " ","","Method called.");
		String []tempValues=null;
		int sizeChart='B';
		tempValues = rowInput.substring(rowInput.indexOf("size")  ,rowInput.indexOf(",")).trim().split(" ");
		
		if(tempValues!=null && tempValues.length > 2){
			if(tempValues[2].startsWith("b")||tempValues[2].startsWith("B"))
				sizeChart='B';
			else if(tempValues[2].startsWith("m")||tempValues[2].startsWith("M"))
				sizeChart='M';
			surviverAlocated = getDoubleMemoryInKiloByte(Double.parseDouble(tempValues[1].replaceAll(",", ".")), (char) sizeChart);
		}
		this.cmonLog.debugLog(this.className, "setSurvivorAllocatedMemory", " ","","Method End.");
	}
	
	/**
	 * Any unit letter other than B, K, M or G yields 0.
	 */
	private double getDoubleMemoryInKiloByte(double value, char contain){
		
		if('B'==contain){
			return value/1024;
		}else if('K'==contain){
			return value ;
		}else if('M'==contain){
			return value *1024;
		}else if('G'==contain){
			return value *1024*1024;
		}
		return 0.0d;
	}
	/**
	 * Percentages are post-collection use over capacity, capped at 100 and 0 when either is zero,
	 * so nothing divides by zero; e.g. 3072 KB of 13312 KB gives about 23.1.
	 */
	private void setAllValues(GCModel model) {	
		model.setEdanAllocatedMemory(edenAlocated);
		
		if(0.0 !=edenPostUsed && 0.0!=edenAlocated){
			double pctMem =  edenPostUsed*100d/edenAlocated;
			if(pctMem > 100d){
				this.cmonLog.errorLog(this.className, "createSSLogFile", "", "", "Current pct value of eden space coming more than 100 : value "+pctMem+" .Making to 100.");
				pctMem = 100d;
			}
			model.setEdanUsedMemoryPCT(pctMem);
		}else{
			model.setEdanUsedMemoryPCT(0.0d);
		}
		
		model.setSur1AllocatedMemory(surviverAlocated);
		
		if(0.0 !=surviverPostUsed && 0.0 !=surviverAlocated ){
			double pctMem = (surviverPostUsed * 100d) / surviverAlocated;
			if(pctMem > 100d){
				this.cmonLog.errorLog(this.className, "createSSLogFile", "", "", "Current pct value of survivorspace coming more than 100 : value "+pctMem+" .Making to 100.");
				pctMem = 100d;
			}
			model.setSur1UsedMemoryPCT(pctMem);
		}else{
			model.setSur1UsedMemoryPCT(0.0d);
		}
		
		model.setAllocateMemYoung(YoungGCTotalUsed);
		model.setFreedMemByYoungGC(YoungFreed);
		model.setUsedMemYoung(YoungGCPostUsed);
		model.setMinTimeInYoungGC(YoungGCPauseMin);
		model.setMaxTimeInYoungGC(YoungGCPauseMax);
		model.setTotalPrdTimeYoungGC(YoungGCPause);
		model.setPrdYongGC(numberOfYoungGCPrd);
		
		
		model.setAllocateMemTenured(tenuredGCAllocated);
		model.setTotalPrdTenuredFreedMemory(tenuredFreed);
		model.setUsedMemTenured(TenuredGCPostUsed);
		model.setMinTimeInTenuredGC(TenuredGCPauseMin);
		model.setMaxTimeInTenuredGC(TenuredGCPauseMax);
		model.setTotalPrdTimeTenuredGC(TenuredGCPause);
		model.setPrdTenuredGC(numberOfTenuredGCPrd);
		
		model.setUsedMemGC(JVMHeapPostUsed);
		model.setFootPrintGC(JVMHeapMemory);
		model.setTotalPrdFreedMemory(JVMHeapFreedMemory);
		model.setMinTimeInTotalGC(JVMHeapminPause);
		model.setMaxTimeInTotalGC(JVMHeapmaxPause);
		model.setTotalGCPause(totalGCPause);
		model.setTotalPrdGC(numberOfTotalGCPrd);
		
		// This replaces the value set from JVMHeapFreedMemory above with the model's sum of
		// tenured and young freed memory.
		model.setTotalPrdFreedMemory(model.getTotalPrdTenuredFreedMemory()+model.getTotalPrdYoungFreedMemory());
		
	}

	/**
	 * The first-time min/max flags, freedMemorySetInLine and pendingRow are not touched here.
	 */
	private void resetAllValues() {
		
		numberOfYoungGCPrd = 0 ;
		numberOfTotalGCPrd = 0;
		numberOfTenuredGCPrd = 0;
		YoungGCPreUsed= 0.0d;
		YoungGCPostUsed= 0.0d;
		YoungGCTotalUsed= 0.0d;
		YoungGCAllocated= 0.0d;
		YoungFreed= 0.0d;
		YoungGCPause= 0.0d;
		YoungGCPauseMin= 0.0d;
		YoungGCPauseMax= 0.0d;
		edenPreUsed= 0.0d;
		edenPostUsed= 0.0d;
		edenFreed= 0.0d;
		edenAlocated= 0.0d;
		surviverPreUsed= 0.0d;
		surviverPostUsed= 0.0d;
		surviverFreed= 0.0d;
		surviverAlocated= 0.0d;
		TenuredGCPreUsed= 0.0d;
		TenuredGCPostUsed= 0.0d;
		TenuredGCTotalUsed= 0.0d;
		tenuredGCAllocated= 0.0d;
		tenuredFreed= 0.0d;
		TenuredGCPause= 0.0d;
		TenuredGCPauseMin= 0.0d;
		TenuredGCPauseMax= 0.0d;
		JVMHeapMemory= 0.0d;
		JVMHeapPreUsed= 0.0d;
		JVMHeapPostUsed= 0.0d;
		JVMHeapminPause= 0.0d;
		JVMHeapmaxPause= 0.0d;
		JVMHeapminPause1= 0.0d;
		JVMHeapmaxPause1= 0.0d;
		JVMHeapFreedMemory= 0.0d;
		tempPreUsedMem = 0 ;
		tempPostUsedMem = 0 ;
		tempTotalUsedMem = 0;
		
	}

	private void clearTempVariables() {
		tempPreUsedMem = 0 ;
		tempPostUsedMem = 0 ;
		tempTotalUsedMem = 0;
		tmpTimePrd = 0d;
	}

	/**
	 * A null row makes replaceAll throw, and "0" is returned.
	 */
	private String replaceCommaToDotInValueString(String inputRow) {
		String tempInputRow = "";
		try{
			tempInputRow = inputRow.replaceAll(",", ".");
		}catch(Exception e){
			this.cmonLog.debugLogStackTrace(this.className, "replaceCommaToDotInValueString", "","","", e);
			return "0";
		}
		return tempInputRow;
	}

	/**
	 * Space-separated tokens containing "->" are taken in order as eden, survivors and heap. For
	 * "24.0M(24.0M)->0.0B(13.0M)" the pre part before "(" gives 24576 KB, the post part gives 0
	 * and the text in its parentheses gives 13312 KB. A capacity is overwritten only when
	 * positive, so a total-less survivor token keeps the earlier value.
	 */
	private void parseEdenSurAndHeapLine(String string) {
		try{
			String [] tempValues = new String[3];
			String [] inputRowForTest1 =string.split(" ");
			int index = 0 ;
			double preUsedMemory = 0.0;
			double postUsedMemory = 0.0;
			double totalSizeMemory = 0.0 ;
			// collect the "pre->post(total)" tokens for eden, survivors and heap
			if(inputRowForTest1 == null){
				return ;
			}
			for(String value : inputRowForTest1){
				if(value != null && value.contains("->")){
					// A fourth arrow token overflows the three-slot array before any field is set,
					// and the catch below logs it.
					tempValues[index++]=value;
				}
			}
			for(int i = 0 ; i < tempValues.length ; i++ ){
				if(tempValues[i] !=null){
					
				String []tempEdenSplits = tempValues[i].trim().split("->");
				for( int k = 0 ;k < tempEdenSplits.length;k++){
					preUsedMemory = 0.0;
					postUsedMemory = 0.0 ;
					totalSizeMemory = 0.0 ;
					if(tempEdenSplits[k].contains("(")){
						String preused = tempEdenSplits[k].substring(0,tempEdenSplits[k].indexOf("("));
						// All but the last character is the number; the last character is the unit
						// letter.
						preUsedMemory = getMemoryInKiloByteInDouble(Double.parseDouble(replaceCommaToDotInValueString(preused.substring(0,preused.length()-1))), preused.charAt(preused.length()-1));
					}else{
						String preused = tempEdenSplits[k];
						preUsedMemory = getMemoryInKiloByteInDouble(Double.parseDouble(replaceCommaToDotInValueString(preused.substring(0,preused.length()-1))), preused.charAt(preused.length()-1));
					}
					// Steps to the post half, so each token yields one pre/post pair.
					k++;
					if(tempEdenSplits[k].contains("(")){
						
						String postUsed = tempEdenSplits[k].substring(0,tempEdenSplits[k].indexOf("("));
						postUsedMemory = getMemoryInKiloByteInDouble(Double.parseDouble(replaceCommaToDotInValueString(postUsed.substring(0,postUsed.length()-1))), postUsed.charAt(postUsed.length()-1));
						String totalUsed = tempEdenSplits[k].substring(tempEdenSplits[k].indexOf("(")+1,tempEdenSplits[k].indexOf(")"));
						totalSizeMemory = getMemoryInKiloByteInDouble(Double.parseDouble(replaceCommaToDotInValueString(totalUsed.substring(0,totalUsed.length()-1))), totalUsed.charAt(totalUsed.length()-1));
					}else{
						String postUsed = tempEdenSplits[k];
						postUsedMemory = getMemoryInKiloByteInDouble(Double.parseDouble(replaceCommaToDotInValueString(postUsed.substring(0,postUsed.length()-1))), postUsed.charAt(postUsed.length()-1));
					}
				}
				if(i==0){
					edenPreUsed = preUsedMemory;
					edenPostUsed = postUsedMemory;
					if(totalSizeMemory > 0){
						edenAlocated = totalSizeMemory;
					}
				}else if(i==1){
					surviverPreUsed = preUsedMemory; 
					surviverPostUsed = postUsedMemory;
					if(totalSizeMemory > 0){
						surviverAlocated = totalSizeMemory ;
					}
				}else if(i==2){
					JVMHeapPreUsed = preUsedMemory; 
					JVMHeapPostUsed = postUsedMemory;
					if(totalSizeMemory > 0 ){
						JVMHeapMemory = totalSizeMemory;
					}
				}
			}
			}
			
		
		}catch(Exception e ){	
			this.cmonLog.debugLogStackTrace(this.className, "parseEdenSurAndHeapLine","","","", e);
		}
	
	}

	/**
	 * Parses "pre[(total)]->post[(total)]" starting at position, which must not be negative: a
	 * missing label gives -1 and charAt throws. The numbers are read as text spans that exclude
	 * the unit letter, and each unit letter is then scaled by getMemoryInKiloByte.
	 */
	private void setMemoryExtended(String logInputRow, int position) {
		int pntPreUsed= position,pntPostUsed=-1, pntTotalUsed=-1;
		boolean inRange = true;
		// skip to the first digit of the pre-gc value
		while(!Character.isDigit(logInputRow.charAt(pntPreUsed)) && inRange){
			pntPreUsed++;
			inRange = pntPreUsed < logInputRow.length();
		}
		int indexPreGC = logInputRow.indexOf("(",pntPreUsed);
		int indexArrow = logInputRow.indexOf("->",pntPreUsed);
		// When the next "(" lies past the arrow, it belongs to a later field, so the pre value
		// ends at the arrow instead.
		if(indexPreGC > indexArrow){
			indexPreGC = indexArrow;
		}
		tempPreUsedMem = getMemoryInKiloByte(NumberParser.parseLong(logInputRow,pntPreUsed, indexPreGC-pntPreUsed-1),logInputRow.charAt(indexPreGC-1));

		boolean totalPresent = true;
		pntPostUsed = logInputRow.indexOf("->",indexPreGC) ; 	
		pntPostUsed +=2;
		int indexPostGC = logInputRow.indexOf("(",pntPostUsed);
		// A "(" more than ten characters away belongs to a later field, e.g. in "0B->3072K Heap:
		// 24M(" it is 15 away, so the post value runs over its digits to the unit letter.
		if(indexPostGC == -1 || indexPostGC-pntPostUsed > 10){
			totalPresent = false;
			indexPostGC = pntPostUsed;			
			while(Character.isDigit(logInputRow.charAt(indexPostGC))){								
				indexPostGC++;
			}
			indexPostGC++;
		}
		tempPostUsedMem = getMemoryInKiloByte(NumberParser.parseInt(logInputRow,pntPostUsed, indexPostGC-pntPostUsed-1),logInputRow.charAt(indexPostGC-1));
		

		pntTotalUsed = indexPostGC;
		if(totalPresent){
			pntTotalUsed = pntTotalUsed +1;		// to go after (
			int indexTotalSizeGC = logInputRow.indexOf(")",pntTotalUsed);							
			tempTotalUsedMem = getMemoryInKiloByte(NumberParser.parseInt(logInputRow,pntTotalUsed, indexTotalSizeGC -pntTotalUsed -1),logInputRow.charAt(indexTotalSizeGC-1));
			pntTotalUsed = indexTotalSizeGC;
		}else{
			tempTotalUsedMem = 0;
		}
	}

	/**
	 * Bytes are cut by integer division (1500 B gives 1 KB); a letter other than B, K, M or G
	 * yields 1 whatever the value.
	 */
	private long getMemoryInKiloByte(long value,char contain){
		if('B'==contain){
			return value/1024;
		}else if('K'==contain){
			return value ;
		}else if('M'==contain){
			return value *1024;
		}else if('G'==contain){
			return value *1024*1024;
		}
		return 1;
	}

	private double getMemoryInKiloByteInDouble(double value,char contain){
		if('B'==contain){
			return value/1024;
		}else if('K'==contain){
			return value ;
		}else if('M'==contain){
			return value *1024;
		}else if('G'==contain){
			return value *1024*1024;
		}
		return 1;
	}

	/**
	 * The tag passed on only serves getPauseTime's contains check, which already holds, so all
	 * three kinds take the same path; other headers record no pause.
	 */
	private void parseYoungLines(BufferedReader bufferReader, String string) {
		try{			
			if(string.contains("(young)")){
				getPauseTime( bufferReader,string,"(young)");
			}
			else if(string.contains(strInitialMark)){
				getPauseTime( bufferReader,string,strInitialMark);			
			}
			else if(string.contains(strMixed)){
				getPauseTime( bufferReader,string,strMixed);
			}
		}catch(Exception e){
			this.cmonLog.errorLog(this.className, "parseYoungLines", " ","","Exception : "+e);
		}
	}

	/**
	 * For "[Full GC 200M->50M(256M). 0.5 secs]" this records heap pre 204800 KB, post 51200 KB,
	 * size 262144 KB and a 0.5 s pause, counting one tenured and one total collection.
	 */
	private void fullGCLines(BufferedReader bufferReader, String string) {
		try{
			int tempFullGCIndex = string.indexOf(strFullGC);
			setMemoryExtended(string,tempFullGCIndex);
			getPauseTime( bufferReader,string,strFullGC);		
		
			numberOfTenuredGCPrd += 1;
			numberOfTotalGCPrd += 1;
			JVMHeapPreUsed = tempPreUsedMem ;
			JVMHeapPostUsed = tempPostUsedMem ;
			JVMHeapMemory = tempTotalUsedMem;
		
			TenuredGCPause += tmpTimePrd;
			totalGCPause += tmpTimePrd;
		
			if(this.minMaxFirstTimeForTenured){
				minMaxFirstTimeForTenured =false;
				TenuredGCPauseMin = TenuredGCPauseMax = tmpTimePrd;
			}else{
				if(tmpTimePrd < TenuredGCPauseMin){
					TenuredGCPauseMin = tmpTimePrd;
				}
				if(tmpTimePrd > TenuredGCPauseMax){
					TenuredGCPauseMax = tmpTimePrd;
				}
			}
		

			if(this.minMaxFirstTimeForJVM){
				this.minMaxFirstTimeForJVM =false;
				JVMHeapminPause = JVMHeapmaxPause = tmpTimePrd;
			}else{
				if(tmpTimePrd < JVMHeapminPause){
					JVMHeapminPause = tmpTimePrd;
				}
				if(tmpTimePrd > JVMHeapmaxPause){
					JVMHeapmaxPause = tmpTimePrd;
				}
			}
			double tempFreedHeap = Math.abs(JVMHeapPreUsed - JVMHeapPostUsed);
			
			// the next line may carry eden, survivor and heap details of this collection
			String tempInputRow = bufferReader.readLine();
			if(tempInputRow != null && checkGCLine(tempInputRow,strEden,strSurvivor,"","")!=-1){
				parseEdenSurAndHeapLine(tempInputRow);
				tempFreedHeap = Math.abs(JVMHeapPreUsed - JVMHeapPostUsed);
			}else{
				this.pendingRow = tempInputRow;
			}
			tenuredFreed += tempFreedHeap; 
			JVMHeapFreedMemory += tempFreedHeap;
			
			this.freedMemorySetInLine = true;
			this.lastFreedMemory = tempFreedHeap;
			
			clearTempVariables();
		}catch(Exception e){
			this.cmonLog.debugLogStackTrace(this.className,"fullGCLines","", "","", e);
		}
	}

	/**
	 * The second-to-last space-separated token is the pause, e.g. "... 0.0123 secs]" gives 0.0123.
	 */
	private void collectAndSetTime(String tempInputRow2) {
		String inputRow [] = tempInputRow2.split(" ");
		tmpTimePrd= Double.parseDouble(inputRow[inputRow.length-2].toString().trim().replaceAll(",", "."));
	}

	
	/**
	 * A header not ending in "secs]" is followed by detail lines, which are consumed here until
	 * one ends in "secs]", picking up desired-survivor lines on the way. If the stream ends first,
	 * tmpTimePrd stays unchanged.
	 */
	private void getPauseTime(BufferedReader bufferReader,String tempInputRow,String typeOfGCLogs) {
		try{
			if(tempInputRow.contains(typeOfGCLogs)){
				if(tempInputRow.endsWith("secs]")){
					collectAndSetTime(tempInputRow);
				}else{
					while((tempInputRow = bufferReader.readLine())!=null){
							if(checkGCLine(tempInputRow,DESIRED_SURVIVOR,DESIRED_SURVIVOR,"","")!=-1){
								setSurvivorAllocatedMemory(tempInputRow);
							}
							if(tempInputRow.endsWith("secs]"))
								break;
					}
					if(tempInputRow == null){
						return;
					}
					collectAndSetTime(tempInputRow);
				}
			}
		}catch (Exception e ){
			this.cmonLog.debugLogStackTrace(this.className, "getPauseTime","", "","", e);
		}
	}

    /**
     * Returns the index of the first string found, trying them in order; the first two are always
     * searched, the last two only when non-empty.
     */
    private int checkGCLine(String inputRow,String checkStr1,String checkStr2,String checkStr3,String checkStr4){
    	int checkLogIndex = inputRow.indexOf(checkStr1);
		if(checkLogIndex ==-1){
			checkLogIndex = inputRow.indexOf(checkStr2);
		}
		if(!"".equals(checkStr3) && checkLogIndex ==-1){
			checkLogIndex = inputRow.indexOf(checkStr3);
		}
		if(!"".equals(checkStr4) && checkLogIndex ==-1){
			checkLogIndex = inputRow.indexOf(checkStr4);
		}		
		
		return checkLogIndex;
	}
	public static void main(String[] args ){
	}

}
