/*
 * Turns one sample of heap-printing garbage collector log text into the figures of a GCModel; the
 * sample arrives as lines plus a parallel vector of file offsets. printHeapInfo drives the work:
 * createProcessVector cuts out complete blocks running from a "Heap before" line to a closing "}"
 * and sets aside CMS phase lines and thread-stopped lines. parseHeapData then fills per-cycle
 * ArrayLists with raw size and time strings, and the getters convert the entries of the last
 * complete cycle to KB or percent for the model. Survivor space addresses, the end offset of the
 * sample and the tenured sizes of the last block pass from sample to sample through PreviousModel,
 * while the open CMS cycle is read from and written back to the output model. At the end of
 * printHeapInfo the GC counters, the suspension total and the sample lines are reset, but the
 * per-cycle lists and the summed period times stay in the instance.
 */
package com.fenrerix.perf.gcviewer.imp;

import com.fenrerix.perf.gcviewer.model.GCModel;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Resposible for data file and create gcviwer mode1 object.
 * 
 */
public class DataReaderSunHeapInfo {

	
	/**
	 * Class tag passed as the first argument of every log call made here.
	 */
	private String className = "DataReaderSunHeapInfo";
	private CmonLog cmonLog = null;
	private CmonConfig cmonConfig = null;
	/**
	 * Offset of the end of the last fully parsed GC block, taken from the caller's offset vector.
	 * createProcessVector sets it, and parseHeapData raises it to the offset of the last CMS cycle
	 * start or end line when that is larger. It reaches the model through setOffset only when it
	 * is above 0, so the initial -1 leaves the model offset untouched.
	 */
	private long lastCompleteBlockOffset = -1;
	/**
	 * Output model filled by printHeapInfo; it also supplies, and gets back, the CMS start time
	 * and start flag that let a cycle begun in an earlier sample be closed in this one.
	 */
	private GCModel model = null;
	
	/** Different definition of GC block staring pattern **/
	//new block definition pattern
	private static final String strMatchHeapBefore = "Heap before GC invocations";
	/**
	 * Both spellings are passed to checkGCLine together, so a block is recognised whether the log
	 * writes "GC" or "gc"; the before patterns open a block, the after patterns mark that its
	 * second half has been reached.
	 */
	private static final String strMatchHeapAfter = "Heap after GC invocations";
	
	//old block definition pattern
	private static final String strMatchHeapBeforeJDK5 = "Heap before gc invocations";
	private static final String strMatchHeapAfterJDK5 = "Heap after gc invocations";
	
	/**
	 * Substrings searched for with indexOf or contains. strMatchCMSConcurrent carries no phase
	 * name, so it matches every concurrent phase line, including reset and sweep lines.
	 * strMatchCMSConcurrentReset marks the line that chkEndOfCMSCycle treats as the end of a CMS
	 * cycle. strMatchSeconds, "secs]", is compared to whole tokens to find the time just before
	 * it.
	 */
	private static final String strMatchCMSInitialMark="CMS-initial-mark";
	private static final String strMatchCMSConcurrentReset="CMS-concurrent-reset:";
	private static final String strMatchCMSConcurrent="CMS-concurrent-";
	private static final String strMatchCMSRescanParallel="[Rescan (parallel)";
	private static final String strMatchCMSWeakRefsProcing="[weak refs processing";
	private static final String strMatchCMSYGOcupency="[YG occupancy:";
	private static final String strMatchCMSConcurrentResetsTART="[CMS-concurrent-reset-start]";
	private static final String strMatchFULlGC="[Full GC";
	private static final String strMatchCMSConcurrentSweepStart="CMS-concurrent-sweep";
	private static final String strMatchSeconds="secs]";
	
	/**
	 * These two, and strMatchFULlGC, are looked for only by getGCTime while it scans a block; any
	 * hit sets a flag that makes getTGCTimePrd add the collected old generation and CMS cycle
	 * times to the CMS phase total instead of returning that total alone.
	 */
	private static final String strMatchParNewPromotionFailed="[ParNew (promotion failed";
	private static final String strMatchConcurrentModeFailure="(concurrent mode failure";
	/**
	 * Set by getGCTime on a concurrent mode failure or Full GC line and kept across blocks; only
	 * getTGCTimePrd clears it, after using it.
	 */
	private boolean 	concurrentModeFailureFlagInsideGCBlock =false;
	/**
	 * A line whose text starts with this closes a heap block; getGCTime stops there, and
	 * createProcessVector appends it itself when a block is closed by the next "Heap before" line
	 * instead.
	 */
	private static final String strEndBlock ="}";
	/**
	 * Unlike strMatchSeconds this has no bracket, so it finds the position of a time suffix inside
	 * a line; getGCTime stores that position in indexSecsSubString.
	 */
	private static final String strMatchSecs ="secs";
	
	/** Different young generation pattern **/
	private static final String strMatchDefNew = "DefNew";
	/**
	 * In parseHeapData a GC line that names one of these and none of the old generation names
	 * counts as a young collection, and the time is looked for after the matched name.
	 */
	private static final String strMatchParNew = "ParNew";
	private static final String strMatchPSYoungGen = "PSYoungGen";
	
	/** Different old generation pattern **/
	private static final String strMatchTenured = "Tenured";
	/**
	 * Any of these, or a concurrent mode failure, on a GC line counts as an old generation
	 * collection; the colon in "CMS:" keeps CMS phase lines such as "CMS-concurrent-mark" from
	 * matching.
	 */
	private static final String strMatchCMS = "CMS:";
	private static final String strMatchPSOldGen = "PSOldGen";
	private static final String strMatchParOldGen = "ParOldGen";
	private static final String strMatchCMSPermGen = "CMS Perm";
	

	/** Used to store memory and time before young GC occurs, stores data for each GC cycle,
	 *  for young generation **/
	private ArrayList arrListTotalYGCMemBefore		= new ArrayList();
	/**
	 * Each list holds raw size or percent tokens as they appear in the log, for example "9216K,"
	 * or "50%", appended once per heap section that has them and converted only when read. The
	 * getters read index totalNumCycle - 1, so they depend on every list having received one entry
	 * for each counted cycle; with no entry they throw IndexOutOfBoundsException.
	 */
	private ArrayList arrListYGCUsedMemBefore		= new ArrayList();
	private ArrayList arrListEdenTotalMemBefore		= new ArrayList();
	private ArrayList arrListEdenUsedMemPctBefore	= new ArrayList();
	private ArrayList arrListSur1TotalMemBefore		= new ArrayList();
	private ArrayList arrListSur1UsedMemPctBefore	= new ArrayList();
	private ArrayList arrListSur2TotalMemBefore		= new ArrayList();
	private ArrayList arrListSur2UsedMemPctBefore	= new ArrayList();
	
	/** Used to store memory before tenured and permanent generation GC occurs **/
	private ArrayList arrListTenuredTotalMemBefore     = new ArrayList();
	private ArrayList arrListTenuredUsedMemBefore      = new ArrayList();
	/**
	 * Tenured and perm used percentages come from the line after the generation line, read with a
	 * null total list so that only the percent is stored.
	 */
	private ArrayList arrListTenuredUsedMemPctBefore   = new ArrayList();
	
	private ArrayList arrListPermTotalMemBefore		= new ArrayList();
	private ArrayList arrListPermUsedMemBefore		= new ArrayList();
	private ArrayList arrListPermUsedMemPctBefore	= new ArrayList();
	
	/** Used to store memory after GC occurs, for both young and tenured generation **/
	private ArrayList arrListYGCUsedMemAfter     = new ArrayList();
	/**
	 * Filled from the "Heap after" half of a block; getFreedMemByYGC and getFreedMemByTGC pair
	 * entry k here with entry k of the matching before list.
	 */
	private ArrayList arrListTenuredUsedMemAfter = new ArrayList();
	
	/** Store GC time, in sec **/
	private ArrayList arrListYGCTime = new ArrayList();
	/**
	 * Time strings in seconds. The young list gets the time of each pure young collection. The
	 * tenured list gets each old generation collection time and each complete CMS cycle duration.
	 * The overall list gets the whole-pause time of each block, or failing that a value built by
	 * getOGCTimeByYGCAndTGC, plus each CMS cycle duration.
	 */
	private ArrayList arrListTGCTime = new ArrayList();
	private ArrayList arrListOGCTime = new ArrayList();
	
	/** Store total 'young' & 'tenured' & 'overall' GC time for a given cycle **/
	private double ygcTimePrd = 0, tgcTimePrd = 0, ogcTimePrd = 0;
	
	/** to save the number of young Generation GC and tenured GC  **/
	private long numberOfYoungGCPrd = 0;
	/**
	 * The young and tenured counts rise while parsing and in getNumberOfTenured, the total is
	 * their sum from getNumberOfTotal, and printHeapInfo resets the young and tenured counts to 0
	 * before returning.
	 */
	private long numberOfTotalGCPrd = 0;
	private long numberOfTenuredGCPrd = 0;
	/** Check if  CMS cycle started i.e. CMS-intial-mark comes **/
	private boolean flagStartCMSBlock = false;
	/** Used to check occurrence of ParNew promotion failed pattern **/
	private boolean perNewPromotionFailed = false;
	/** Used to get start/end time of CMS-CONCURRENT cycle **/
	private double startTimeCMS = -1, endTimeCMS = -1;
	/** vector to store all CMS processing lines & corresponding offset from file **/
	private Vector cmsProcessVectorData=new Vector();
	/**
	 * Entry j here is the file offset of CMS line j in the data vector, so both vectors are always
	 * appended together.
	 */
	private Vector cmsProcessVectorOffset=new Vector();
	/** vector to store all application suspension lines **/
	private Vector suspensionVectorData = new Vector();
	
	/** vector to store all data lines of the current sample **/
	private Vector AllDataLines=new Vector();
	
	 /** save all line of GC block **/
	private Vector AllLinesOfGCBlock = new Vector();
	
	/** Used to decide the number of GC cycle occur and to get chosen cycle data **/
	private int totalNumCycle = 0;
	/** Time interval of the last GC block found by getGCTime **/
	private String GCTime="";
	/** Stores the index of first occurrence "secs" in data line **/
	private int indexSecsSubString = -1;
	/** Time taken by tenured generation GC, if exists at all in data file **/
	private double timeBytenuredGC = 0;
	/**
	 * Smallest and largest single CMS phase time seen by parseHeapData; getTGCTimePrd can widen
	 * them with tenured collection times when a failure flag is set.
	 */
	private double minTimeBytenuredGC = 0;
	private double maxTimeBytenuredGC = 0;
	/**
	 * Sum, in seconds, of the times on the application-stopped lines of this sample; parseHeapData
	 * adds to it and printHeapInfo resets it after writing it to the model.
	 */
	private double suspensionTime = 0;
	
	/** Used to store model obect of previous sample **/
	public GCModel PreviousModel ;
	
	
	/**
	 * Only stores the references. Both models are changed later: the output model through its
	 * setters, PreviousModel through the survivor address, flag and offset setters.
	 */
	public DataReaderSunHeapInfo(GCModel Previousmodel, GCModel model, CmonLog cmonLog,CmonConfig cmonConfig){
		//Step 1: Initialization of the class members.
		this.PreviousModel = Previousmodel ;
		this.model = model;
		this.cmonLog = cmonLog;
		this.cmonConfig = cmonConfig;
		
	}
	
	/**
	 * Method is used to create a store total memory and current used memory(%)
	 * @param arrElement : String array, contains string element retrieved from data file.
	 * @param arrListTotalmem : store total memory.
	 * @param arrListUsedMemPct : store current used mem(%).
	 * @return boolean value.
	 */
	private boolean fillTotalUsedMemPct(String arrElement[], ArrayList arrListTotalmem,
			ArrayList arrListUsedMemPct) {
		
		// Reads a generation line of the form "eden space 8192K, 50% used [...": the token after
		// "space" is the size and the token before "used" is the percent. For that line the lists
		// get "8192K," and "50%" and the method returns true. It returns false when either is
		// missing; with a null total list only the percent is required.
		int allocatedMemFlag = 0, usedMemPctFlag = 0;
		
		for(int num = 0; num < arrElement.length; num++) {
			
			// A null list means the caller wants only the percent, so the size is treated as
			// already found.
			if(arrListTotalmem != null) {
				
				if(arrElement[num].equals("space")) {
					allocatedMemFlag = 1;
					// The size token keeps its trailing comma; getMemInKB stops at the first
					// character that is neither a digit nor a point, so the comma does not disturb
					// the conversion.
					arrListTotalmem.add(arrElement[num+1]);
					cmonLog.debugLog(className, "fillTotalUsedMemPct", "", "" , "Add allocated memory in arraylist = "+arrElement[num+1]);
				}
			} else {
				allocatedMemFlag = 1;
			}
			
			if(arrElement[num].equals("used")) {
				usedMemPctFlag = 1;
				arrListUsedMemPct.add(arrElement[num-1]);
				cmonLog.debugLog(className, "fillTotalUsedMemPct", "", "" , "Add used memory(%) in arraylist = "+arrElement[num-1]);
			}
			
			// Stopping once both are found keeps later tokens of the line from adding extra
			// entries.
			if(allocatedMemFlag != 0 && usedMemPctFlag != 0) {
				break;
			}
		}
		
		if(allocatedMemFlag != 0 &&  usedMemPctFlag != 0)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Method is used to create a store total memory and
	 * current used memory(byte)
	 * @param arrElement : String array, contains string element retrieved from data file.
	 * @param arrListTotalmem : store total memory.
	 * @param arrListUsedMemPct : store current used mem(byte).
	 * @return boolean value.
	 */
	private boolean fillTotalUsedMem(String arrElement[], ArrayList arrListTotalmem, ArrayList arrListUsedMemPct) {
		
		// Reads a generation line such as "def new generation total 9216K, used 4000K [...": the
		// token after "total" is the size and the token after "used" is the used amount, so the
		// lists get "9216K," and "4000K". The result tells callers whether to read the next line,
		// which holds the percent; with a null total list only the used amount is needed.
		int allocatedMemFlag = 0;
		int usedMemPctFlag = 0;
		
		for(int num = 0; num < arrElement.length; num++) {
			
			if(arrListTotalmem != null) {
				
				if(arrElement[num].equals("total")) {
					allocatedMemFlag = 1;
					arrListTotalmem.add(arrElement[num+1]);
					cmonLog.debugLog(className, "fillTotalUsedMem", "", "" , "Add allocated memory in arraylist = "+arrElement[num+1]);
				}
			} else {
				allocatedMemFlag = 1;
			}
			
			if(arrElement[num].equals("used")) {
				usedMemPctFlag = 1;
				arrListUsedMemPct.add(arrElement[num+1]);
				cmonLog.debugLog(className, "fillTotalUsedMem", "", "" , "Add used memory in arraylist = "+arrElement[num+1]);
			}
			
			if(allocatedMemFlag != 0 &&  usedMemPctFlag != 0) 
				break;
		}
		
		if(allocatedMemFlag != 0 &&  usedMemPctFlag != 0 )
			return true;
		else
			return false;
	}
	
	
	/**
	 * This method is used to identify each GC related block comming in each file.
	 * @param strDataLine, Line fetched from jstat output data file.
	 * @param strToLook1, check for the 1st type of data into the string passed in strDataLine variable.
	 * @param strToLook2, check for the 2nd type of data into the string passed in strDataLine variable.
	 * @return a integer type data returns the 'index' of the string passed inside strDataLine variable.
	 */
	private int checkGCLine(String strDataLine, 
			String strToLook1, String strToLook2) {
		
		// Empty strings mean no third to fifth pattern; the longer overload skips them.
		return checkGCLine(strDataLine, strToLook1, strToLook2, "", "", "");
	}
	
	
	/**
	 * This method is used to identify each GC related block comming in each file.
	 * @param strDataLine Line fetched from jstat output data file.
	 * @param strToLook1 check for the 1st type of data into the string passed in strDataLine variable.
	 * @param strToLook2 check for the 2nd type of data into the string passed in strDataLine variable.
	 * @param strToLook3 check for the 3rd type of data into the string passed in strDataLine variable.
	 * @param strToLook4 check for the 4th type of data into the string passed in strDataLine variable.
	 * @param strToLook5 check for the 5th type of data into the string passed in strDataLine variable.
	 * @return a integer value returning the index of the string passed in strDataLine variable.
	 */
	private int checkGCLine(String strDataLine, 
			String strToLook1, String strToLook2, String strToLook3, 
			String strToLook4, String strToLook5) {
		
		// Patterns are tried in argument order and the first one found wins, so the result is that
		// pattern's position, not the earliest position of any of them; -1 means none matched.
		int findStringIndex = strDataLine.indexOf(strToLook1);

		if(findStringIndex == -1) {
			findStringIndex = strDataLine.indexOf(strToLook2);
		}
		
		
		// The empty-string guard matters because indexOf of an empty string returns 0 and would
		// report a match on every line.
		if(!strToLook3.equals("") && findStringIndex == -1)
			findStringIndex = strDataLine.indexOf(strToLook3);
		
		if(!strToLook4.equals("") && findStringIndex == -1)
			findStringIndex = strDataLine.indexOf(strToLook4);
		
		if(!strToLook5.equals("") && findStringIndex == -1)
			findStringIndex = strDataLine.indexOf(strToLook5);
		
		if(findStringIndex != -1) {
			if(cmonLog != null)
				cmonLog.debugLog(className, "checkGCLine", "", "" , "GC definition block found " + strToLook1 + "/" + strToLook2 + "/" + strToLook3 + "/" + strToLook4 + " string matched.");
		}
		
		return findStringIndex;
	}
	
	
	/**
	 * This method returns the time interval of each GC cycle occurred.
	 * @param vtData lines of the GC blocks.
	 * @param vtIndex index of the line to start searching from.
	 * @param offSet position inside the first line to start searching from.
	 * @return index of the line containing the time, or -1 if the block ends before.
	 */
	private int getGCTime(Vector vtData, int vtIndex, int offSet) {
		
		// Scans lines from vtIndex for the first "secs", stores the number before it in GCTime and
		// returns the index of that line. It stops with -1 at a line starting with "}" or at the
		// end of the vector. On the way it sets perNewPromotionFailed and
		// concurrentModeFailureFlagInsideGCBlock when it meets the failure patterns, and these
		// stay set for later blocks until getTGCTimePrd clears them.
		cmonLog.debugLog(className, "getGCTime", "", "" , "Method called.");
		String strDataLine = "";
		int i = vtIndex;
		try{
			
			for(i = vtIndex; i < vtData.size(); i++) {
				strDataLine = vtData.get(i).toString();
				
				if(strDataLine.contains(strMatchParNewPromotionFailed))
				{
					perNewPromotionFailed = true;
				}
				
				if(strDataLine.contains(strMatchConcurrentModeFailure))
				{
					concurrentModeFailureFlagInsideGCBlock = true;
					
				}
				
				if(strDataLine.contains(strMatchFULlGC))
				{
					concurrentModeFailureFlagInsideGCBlock = true;
					
				}
				if(strDataLine.startsWith(strEndBlock))
				{
					cmonLog.debugLog(className, "getGCTime", "", "" , "Process Data Line = "+strDataLine+", block ends");
					return -1;
				}
				cmonLog.debugLog(className, "getGCTime", "", "" , "Process Data Line = "+strDataLine);
			
				// On the first line the search starts at offSet, normally the position of the
				// collector name, so a time printed before it is skipped; later lines are searched
				// from 0. The position is kept in indexSecsSubString, which parseHeapData reuses
				// to find the overall pause time on the same line.
				if(vtIndex == i)
				{
					indexSecsSubString = strDataLine.indexOf(strMatchSecs, offSet);
				}
				else
				{
					indexSecsSubString = strDataLine.indexOf(strMatchSecs);
				}
				
			
				
				if(indexSecsSubString != -1) {
					String strTemp = "";
					if(vtIndex == i) {
						// Example: for "1.0: [GC 1.0: [DefNew: 4000K->500K(9216K), 0.0100 secs]
						// ..." with offSet at "DefNew", the text between offSet and "secs" ends in
						// "0.0100 ", so its last space-separated token, 0.0100, becomes GCTime.
						strTemp = strDataLine.substring(offSet, indexSecsSubString);
					} else {
						strTemp = strDataLine.substring(0, indexSecsSubString);
					}
					
					String arrStr[] = strToArrayData(strTemp, " ");
					
					cmonLog.debugLog(className, "getGCTime", "", "", "Got time of GC block, time (secs)= " + arrStr[arrStr.length - 1]);
					GCTime  = arrStr[arrStr.length - 1];
					
					return i;
				}
			}
			
			return -1;
		}
		catch(Exception excep){
			cmonLog.stackTraceLog(className, "getGCTime", "", "", "Exception", excep);
			return -1;
		}
	}
	
	
	/**
	 * Total time taken by overall GC is just the sum of time taken by young and tenured GC
	 * if overall time condition  'secs]' was'nt found in the data being processed.
	 * @param YGCTimeExists, flag of young GC exists or not.
	 * @param TGCTimeExists, flag of old gen GC exists or not.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private double getOGCTimeByYGCAndTGC(boolean YGCTimeExists, boolean TGCTimeExists) {
		
		// Used when a block gives no whole-pause time: it adds the most recent young and tenured
		// times, or takes whichever of the two exists, for example 0.0100 + 0.2500 = 0.26. It
		// reads the last entries of the lists, so the flags must mean an entry was added for the
		// current block; with neither flag it returns -1, which the caller does not store.
		cmonLog.debugLog(className, "getOGCTimeByYGCAndTGC", "", "" , "Overall GC time flag not found, calculate it by young GC & old GC time.");
		double timeOfOGCByYGCAndTGC=-1;
		
		try{
			if(YGCTimeExists && TGCTimeExists)
			{
				timeOfOGCByYGCAndTGC 	= Double.parseDouble((arrListYGCTime.get(arrListYGCTime.size()-1)).toString()) 
					+ Double.parseDouble((arrListTGCTime.get(arrListTGCTime.size()-1)).toString());
				
			}
			else if(YGCTimeExists)
			{
				timeOfOGCByYGCAndTGC 	= Double.parseDouble((arrListYGCTime.get(arrListYGCTime.size()-1)).toString());
				
			}
			else if(TGCTimeExists)
			{
				timeOfOGCByYGCAndTGC 	= Double.parseDouble((arrListTGCTime.get(arrListTGCTime.size()-1)).toString());
			}
			
			cmonLog.debugLog(className, "getOGCTimeByYGCAndTGC", "", "" , "Set time of overall GC block, time (secs) = " + timeOfOGCByYGCAndTGC);
			return timeOfOGCByYGCAndTGC;
		}
		catch(Exception excep){
			cmonLog.stackTraceLog(className, "getOGCTimeByYGCAndTGC", "", "", "Exception", excep);
			return -1;
		}
	}
	
	
	/**
	 * This method checks whether end of cycle line comes true or not.
	 * @param strDataLine Line fetched from jstat output data file.
	 * @return index of 'secs]' if the line ends the CMS cycle, else -1.
	 */
	private int chkEndOfCMSCycle(String strDataLine){
		// Returns the position of "secs]" only on a line that also contains
		// "CMS-concurrent-reset:", which parseHeapData takes as the end of a CMS cycle; any other
		// line gives -1.
		cmonLog.debugLog(className, "chkEndOfCMSCycle", "", "" , "Method Called, dataLine = "+strDataLine);
		try{
			int endIndex=strDataLine.indexOf(strMatchCMSConcurrentReset);
			if(endIndex==-1)
				return -1;
			int secsIndex=strDataLine.indexOf(strMatchSeconds);
			if(secsIndex==-1)
				return -1;
			return secsIndex;
			
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "chkEndOfCMSCycle", "", "","Exception - ",  e);
			return -1;
		}
	}
	
	
	/**
	 * This method returns the time stamp written at the start of a CMS line.
	 * @param strDataLine Line fetched from jstat output data file.
	 * @return time stamp of the line, or -1 if it can't be parsed.
	 */
	private double getTimeFromCMSLine(String strDataLine){
		// Takes the text before the first colon as the log time stamp, so "12.500:
		// [CMS-concurrent-reset: ..." gives 12.5; a line without a numeric prefix gives -1, which
		// parseHeapData treats as an unknown time.
		cmonLog.debugLog(className, "getTimeFromCMSLine", "", "" , "the CMS  LINE ="+strDataLine);
		cmonLog.debugLog(className, "getTimeFromCMSLine", "", "" , "Method Called, dataLine = "+strDataLine);
		try{
			double time=-1;
			
			String[]st2=strToArrayData(strDataLine,":");
			time=Double.parseDouble(st2[0]);
			return time;
			
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getTimeFromCMSLine", "", "","Exception - ",  e);
			return -1;
		}
	}
	
	
	/**
	 * This method is used to gether all required parameters from the data captured from the command jstat.
	 * @param vtData, vector array containing partial data. This is the raw data fetched from the file for a given interval.
	 */
	@SuppressWarnings("unchecked")
	private void parseHeapData(Vector vtData) {
		
		// Works in two passes. The first walks the complete heap blocks: a "Heap before" line
		// starts a sub-scan that collects the before-GC sizes, the GC line gives young, old and
		// overall times, and the "Heap after" part collects the after-GC sizes and closes the
		// cycle, raising totalNumCycle. The second walks cmsProcessVectorData, sums the CMS phase
		// times with their minimum and maximum, and turns each initial-mark to reset pair into one
		// cycle duration. Last, the complete-block offset moves forward and the suspension lines
		// are summed.
		cmonLog.debugLog(className, "parseHeapData", "", "", "Method called");
		String strDataLine = ""; 

		// Per-block flags: each of the three time lists gets at most one entry per block, and the
		// flags are cleared when the next "Heap before" line opens a block.
		boolean YGCTimeExists  		= false;
		boolean TGCTimeExists  		= false;
		boolean OGCTimeExists  		= false;
		boolean gcOccurInDataLine 	= false;	//Check whether GC occurs within whole cycle.
		boolean cycleComplete 		= false;	//Check GC cycle complete at all or not.
		
		int futureIndex = 0;
		String[] arrElement = null;
		 
		 // Offset of the latest CMS initial-mark or cycle-end line, used after the CMS pass to
		 // move lastCompleteBlockOffset forward.
		 long offSetcms=0;
		 // Survivor addresses are declared outside the loops, so a survivor line whose address
		 // cannot be read keeps the value found on an earlier line.
		 String add="";
		 String after_from_add="";
		 String to_space_add="";
		 String after_to_add="";
		 double totalTime=0;
		 double minTime=0;
		 double maxTime=0;
		 boolean initializeMintime=false;
		 // Declared outside the CMS loop, so a CMS line that matches no time branch still feeds
		 // the previous line's time into the minimum and maximum.
		 double time =0;
		
		try{
			
			for(int i = 0; i < vtData.size(); i++ ) {
				
				strDataLine = vtData.get(i).toString();
				
				cmonLog.debugLog(className, "parseHeapData", "", "" , "Process Data Line = "+strDataLine);
				
				// After a cycle has been counted, its closing "}" resets the block state and is
				// otherwise skipped.
				if(cycleComplete && gcOccurInDataLine && strDataLine.startsWith(strEndBlock)) {
					gcOccurInDataLine 	= false;
					cycleComplete		= false;
					continue;
				}
				
				int ftrStr = checkGCLine(strDataLine, strMatchHeapBefore, strMatchHeapBeforeJDK5);
				
				//New Cycle Occurs
				if(ftrStr != -1) {
					
					cmonLog.debugLog(className, "parseHeapData", "", "" , "New Heap block started, before GC invocations line found");
					YGCTimeExists  		= false;
					TGCTimeExists  		= false;
					OGCTimeExists  		= false;
					gcOccurInDataLine 	= true;
					// Reads forward through the before-GC section line by line. A perm or CMS line
					// breaks out and moves i past the section; without such a line the scan runs
					// to the end of the vector and i does not move.
					for(futureIndex = (i + 1); futureIndex < vtData.size(); futureIndex++) {
						
						strDataLine = vtData.get(futureIndex).toString();
						
						cmonLog.debugLog(className, "parseHeapData", "", "" , "Process Data Line = "+strDataLine);
						arrElement = strToArrayData(strDataLine, " ");
						
						// Young generation lines are recognised by the prefixes "def", "par" or
						// PSYoungGen and give the young size and used amount.
						if(strDataLine.startsWith("def") || strDataLine.startsWith(strMatchPSYoungGen) || strDataLine.startsWith("par"))
						{
							fillTotalUsedMem(arrElement, arrListTotalYGCMemBefore, arrListYGCUsedMemBefore);
						}
						else if(strDataLine.startsWith("eden"))
						{
							fillTotalUsedMemPct(arrElement, arrListEdenTotalMemBefore, arrListEdenUsedMemPctBefore);
						}
						else if(strDataLine.startsWith("from") || strDataLine.startsWith("to"))
						{
							      // Survivor lines carry an address range in brackets; the part
							      // from "[" up to the first comma, such as "[A," for a range
							      // starting at A, is the identity of the survivor space. When
							      // that part is a separate token it is the third token from the
							      // end; otherwise it is cut from the last token and the comma is
							      // added back, so both forms compare equal.
							      if(strDataLine.startsWith("from"))
							      {
							    	  
							    	  cmonLog.debugLog(className, "parseHeapData", "", "", "THE FROM SPACE LINE FOUND "+strDataLine);
							    	  
							    	  if(arrElement[arrElement.length-3].toString().indexOf("[")!=-1 && arrElement[arrElement.length-3].toString().indexOf(",")!=-1)
										{
							    		  // means there is addrss space inside the address block
							    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "The address block contains space so fetching first element for survivor address ="+arrElement[arrElement.length-3].toString());
							    		  add=arrElement[arrElement.length-3].toString();
							    		  
							    		  
										}
										
							    	  else
							    	  {
							    		  // search the [
							    		  String[] arrAddress1=arrElement[arrElement.length-1].toString().split(",");
							    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "The total address block donot have any space "+arrElement[arrElement.length-1].toString());
							    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "First element of address block is ="+arrAddress1[0].toString());
							    		  if(arrAddress1[0].toString().indexOf("[")!=-1)
							    		  {
							    			  add=arrAddress1[0].toString()+",";
							    			  cmonLog.debugLog(className, "parseHeapData", "", "" , "survivor address found is "+add);
							    		  }
							    		  
							    		  else
							    		  {
							    			  cmonLog.debugLog(className, "parseHeapData", "", "" , "New patter found unable to fetch the address of survivor from tospace line.");
							    		  }
							    		 
							    	  }
							    	  
							    	  
										cmonLog.debugLog(className, "parseHeapData", "", "" , "The from space address found in this line = "+add);
										
										// The first from-space address seen is stored as survivor
										// 1 in both models; once known, the survivor 1 address is
										// copied from PreviousModel into the output model.
										if(!PreviousModel.getSurvivor1AddressFlag()  )
										{
											cmonLog.debugLog(className, "parseHeapData", "", "" , "earlier no s1 address is set, so setting this from space address for survivor1 = "+add);
											model.setSurvivor1Address(add);
											PreviousModel.setSurvivor1Address(add);
											cmonLog.debugLog(className, "parseHeapData", "", "" , "from space line add ="+add+
													"Previousmodel add flag = "+PreviousModel.getSurvivor1AddressFlag()+"  survivor1 address is set for first time ="+model.getSurvivor1Address());
											model.setSurvivor1AddressFlag(true);
											PreviousModel.setSurvivor1AddressFlag(true);
												
										}
										else
										{
											cmonLog.debugLog(className, "parseHeapData", "", "" , "the model has already address of sur1= "+PreviousModel.getSurvivor1Address());
											model.setSurvivor1Address(PreviousModel.getSurvivor1Address());
											cmonLog.debugLog(className, "parseHeapData", "", "" , "previous model add ="+PreviousModel.getSurvivor1Address()+
													"survivor1 address is set from previous model,  ="+model.getSurvivor1Address());
											model.setSurvivor1AddressFlag(true);
											
											
										}
										// The before-GC from line is filed under whichever
										// survivor its address matches, so the two survivor lists
										// follow the physical spaces rather than the from and to
										// roles; an address matching neither becomes the new
										// survivor 1.
										if(add.equals(PreviousModel.getSurvivor1Address()))
										{
											cmonLog.debugLog(className, "parseHeapData", "", "" , "survivor1 address is matched with from line address.");
											fillTotalUsedMemPct(arrElement, arrListSur1TotalMemBefore, arrListSur1UsedMemPctBefore);
										}
										else if(add.equals(PreviousModel.getSurvivor2Address())){
											
											cmonLog.debugLog(className, "parseHeapData", "", "" , "survivor2 address is matched with from line address.");
											fillTotalUsedMemPct(arrElement, arrListSur2TotalMemBefore, arrListSur2UsedMemPctBefore);
											
										}
										else
										{
											cmonLog.debugLog(className, "parseHeapData", "", "" , "from space add = "+add+" This is a new Address found.");
											model.setSurvivor1Address(add);
											PreviousModel.setSurvivor1Address(add);
											model.setSurvivor1AddressFlag(true);
											PreviousModel.setSurvivor1AddressFlag(true);
											fillTotalUsedMemPct(arrElement, arrListSur1TotalMemBefore, arrListSur1UsedMemPctBefore);
										}
										
							    	  
							    	  
							      }
							      else if(strDataLine.startsWith("to"))
							      {
							    	  cmonLog.debugLog(className, "parseHeapData", "", "", "THE TO SPACE LINE FOUND "+strDataLine);
							    	  if(arrElement[arrElement.length-3].toString().indexOf("[")!=-1 && arrElement[arrElement.length-3].toString().indexOf(",")!=-1)
										{
							    		  // means there is addrss space inside the address block
							    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "The address block contains space so fetching first element for survivor address ="+arrElement[arrElement.length-3].toString());
							    		  to_space_add=arrElement[arrElement.length-3].toString();
							    		  
										}else
										{
											
											String[] arrAddress2=arrElement[arrElement.length-1].toString().split(",");
											cmonLog.debugLog(className, "parseHeapData", "", "" , "The total address block donot have any space "+arrElement[arrElement.length-1].toString());
											cmonLog.debugLog(className, "parseHeapData", "", "" , "First element of address block is = "+arrAddress2[0].toString());
											if(arrAddress2[0].toString().indexOf("[")!=-1)
								    		  {
												to_space_add=arrAddress2[0].toString()+",";
								    			 cmonLog.debugLog(className, "parseHeapData", "", "" , "survivor address found is "+to_space_add);
								    		   }
											else
								    		  {
								    			  cmonLog.debugLog(className, "parseHeapData", "", "" , "New pattern found unable to fetch the address of survivor from tospace line.");
								    		  }
											
										}
										
										cmonLog.debugLog(className, "parseHeapData", "", "" , "the address of s2 is "+to_space_add);
										
										// Same scheme for the to-space line, with survivor 2 as
										// the slot for a first or unknown address.
										if(!PreviousModel.getSurvivor2AddressFlag() )
										{
											cmonLog.debugLog(className, "parseHeapData", "", "" , "earlier no address is set, so setting this to space address for survivor2 = "+to_space_add);
											model.setSurvivor2Address(to_space_add);
											PreviousModel.setSurvivor2Address(to_space_add);
											model.setSurvivor2AddressFlag(true);
											PreviousModel.setSurvivor2AddressFlag(true);
											cmonLog.debugLog(className, "parseHeapData", "", "" , "to space line add ="+to_space_add+
											"Previousmodel add flag = "+PreviousModel.getSurvivor2AddressFlag()+"  survivor2 address is set for first time ="+model.getSurvivor2Address());
										}
										else
										{
											cmonLog.debugLog(className, "parseHeapData", "", "" , "the model has already address of sur2 = "+PreviousModel.getSurvivor2Address());
											model.setSurvivor2Address(PreviousModel.getSurvivor2Address());
											model.setSurvivor2AddressFlag(true);
											cmonLog.debugLog(className, "parseHeapData", "", "" , "The previous model has sur2 address so previous model sur2 add ="+PreviousModel.getSurvivor2Address()+
											"survivor2 address is set from previous model,  ="+model.getSurvivor2Address());
											
											
										}
										
										if(to_space_add.equals(PreviousModel.getSurvivor1Address()))
										{
											cmonLog.debugLog(className, "parseHeapData", "", "" , "survivor1 address is matched with to line address.");
											fillTotalUsedMemPct(arrElement, arrListSur1TotalMemBefore, arrListSur1UsedMemPctBefore);
										}
										else
										  if(to_space_add.equals(PreviousModel.getSurvivor2Address()))
										  {
											  cmonLog.debugLog(className, "parseHeapData", "", "" , "survivor2 address is matched with to line address.");
											  fillTotalUsedMemPct(arrElement, arrListSur2TotalMemBefore, arrListSur2UsedMemPctBefore);
										  }
											else
											{
												cmonLog.debugLog(className, "parseHeapData", "", "" , "to space add = "+to_space_add+" This is a new Address found.Setting this for Survivor2 address.");
												model.setSurvivor2Address(to_space_add);
												PreviousModel.setSurvivor2Address(to_space_add);
												model.setSurvivor2AddressFlag(true);
												PreviousModel.setSurvivor2AddressFlag(true);
												fillTotalUsedMemPct(arrElement, arrListSur2TotalMemBefore, arrListSur2UsedMemPctBefore);
												
											}
							    	  
							    	  
							      }
						}
						else if(strDataLine.startsWith("tenured") || strDataLine.startsWith(strMatchPSOldGen) || strDataLine.startsWith(strMatchParOldGen))
						{
									// When the tenured line gave both numbers, the next line is
									// read for the used percent; futureIndex is advanced so the
									// sub-scan does not read that line again.
									if(fillTotalUsedMem(arrElement, arrListTenuredTotalMemBefore, arrListTenuredUsedMemBefore))
									{
										++futureIndex;
										strDataLine = vtData.get(futureIndex).toString();
										cmonLog.debugLog(className, "parseHeapData", "", "" , "Process Data Line = "+strDataLine);
										arrElement = strToArrayData(strDataLine, " ");
										fillTotalUsedMemPct(arrElement, null, arrListTenuredUsedMemPctBefore);
									}
						}
						else if(strDataLine.startsWith("compacting") || strDataLine.startsWith("PSPermGen"))
						{
								//Perm			
									
									if(fillTotalUsedMem(arrElement, arrListPermTotalMemBefore, arrListPermUsedMemBefore))
									{
									
										++futureIndex;
										strDataLine = vtData.get(futureIndex).toString();
										cmonLog.debugLog(className, "parseHeapData", "", "" , "Process Data Line = "+strDataLine);
										arrElement = strToArrayData(strDataLine, " ");
										fillTotalUsedMemPct(arrElement, null, arrListPermUsedMemPctBefore);
									}
									// i jumps to the last line read so the outer loop resumes
									// after the perm lines, and the break ends the before-GC
									// sub-scan.
									i=futureIndex;
									
								break;
						}
						else if(strDataLine.startsWith("concurrent"))
						{
								//CMS tenured, followed by CMS perm
									if(fillTotalUsedMem(arrElement, arrListTenuredTotalMemBefore, arrListTenuredUsedMemBefore))
									{
										// The first "concurrent" line holds the CMS old generation
										// sizes; if the next line also starts with "concurrent" it
										// is read as the perm generation, storing its size and
										// used amount but no percent.
										++futureIndex;
										strDataLine = vtData.get(futureIndex).toString();
										if(strDataLine.startsWith("concurrent"))
										{
											cmonLog.debugLog(className, "parseHeapData", "", "" , "Process Data Line = "+strDataLine);
											arrElement = strToArrayData(strDataLine, " ");
									
											fillTotalUsedMem(arrElement, arrListPermTotalMemBefore, arrListPermUsedMemBefore);
										}
									}
									// As for the perm lines, the sub-scan ends here with i moved
									// past the lines read.
									i=futureIndex;
								break;
						}
					}
				}
				
				//GC Occur in the current cycle.
				if(!YGCTimeExists)
				{
					
					// The young time is looked for only while this block has none. A line naming a
					// young collector but no old generation is a pure young collection: its count
					// rises even when no time is found, and the time search starts at the
					// collector name.
					int youngGenGC= -1,oldGenGC=-1;
					youngGenGC = checkGCLine(strDataLine, strMatchDefNew, strMatchPSYoungGen, strMatchParNew, "", "");
					oldGenGC   =  checkGCLine(strDataLine, strMatchTenured, strMatchPSOldGen, strMatchCMS, strMatchConcurrentModeFailure, strMatchParOldGen );
					
					if(youngGenGC != -1 && oldGenGC==-1)
					{
						numberOfYoungGCPrd = numberOfYoungGCPrd + 1;
						int result=getGCTime(vtData, i, youngGenGC);
						if(result>0)
						{
							arrListYGCTime.add(GCTime);
							YGCTimeExists = true;
							// i and strDataLine move to the line where the time was found, so the
							// following checks and the overall-time search work on that line.
							i=result;
							
							strDataLine = vtData.get(i).toString();
						}
					}
				}
				if(!TGCTimeExists)
				{
					
					
					int oldGenGC=-1;
					
					// The old generation check runs on the current line, which may be the line
					// just used for the young time; a line naming both kinds counts as a tenured
					// collection only.
					oldGenGC   =  checkGCLine(strDataLine, strMatchTenured, strMatchPSOldGen, strMatchCMS, strMatchConcurrentModeFailure, strMatchParOldGen );
					
					if(oldGenGC != -1)
					{
						numberOfTenuredGCPrd = numberOfTenuredGCPrd + 1;
						int result=getGCTime(vtData, i, oldGenGC);
						if(result>0)
						{
							arrListTGCTime.add(GCTime);
							cmonLog.debugLog(className, "", "","", "THE CURRENT TIME " + GCTime);
							TGCTimeExists = true;
							i=result;
							strDataLine = vtData.get(i).toString();
						}
						
					}
				}
				
					
				if(!OGCTimeExists)
				{
					
					// indexSecsSubString still holds the position from the last getGCTime call,
					// possibly from an earlier block. The text after that position is split and
					// the token before the first "secs]" token is taken. Example: for "... 0.0100
					// secs] 4000K->600K(19456K), 0.0105 secs]" with the position at the first
					// "secs", the tokens are "ecs]", "4000K->600K(19456K),", "0.0105", "secs]", so
					// 0.0105 is stored.
					if(indexSecsSubString!=-1)
					{
						if(strDataLine.indexOf(strMatchSecs, indexSecsSubString)!=-1)
						{
					     	 String[] st=strToArrayData(strDataLine.substring(indexSecsSubString+1), " ");
					     	 for(int m=0;m<st.length;m++)
					     	 {
					     		 if(st[m].equals (strMatchSeconds))
					     		 {
					     			 cmonLog.debugLog(className, "parseHeapData", "", "" , "Get time interval of overall GC block, time interval = " + st[m-1]);
					     			
					     			 // A time written as parts joined by "/" is stored as the sum
					     			 // of the parts, so "0.010/0.020" becomes about 0.03.
					     			 if(st[m-1].indexOf("/")==-1)
					     				 arrListOGCTime.add(st[m-1]);
					     			 else
					     			 {
					     				 String[] st2=strToArrayData(st[m-1], "/");
					     				
					     				 double time2=0.0;
					     				for(int k=0;k<st2.length;k++)
						     			 {
						     				 cmonLog.debugLog(className, "parseHeapData", "", "" , "Adding temp time interval of overall GC block, time interval = " + st2[k]);
						     				
						     				 time2=time2+Double.parseDouble(st2[k]);
						     			 }
					     				cmonLog.debugLog(className, "parseHeapData", "", "" , "Adding time interval of overall GC block list, time interval = " + time2);
					     				arrListOGCTime.add(time2+"");
					     			 }
					     			 
					     			OGCTimeExists = true;
					     			break;
					     		 }
					     	 }
						}
					}
					else if(strDataLine.indexOf(strMatchSecs)!=-1)
					{
						  
						 
					     	 // Without an earlier position the whole line is searched, and a time
					     	 // containing "/" is stored as written.
					     	 String[] st=strToArrayData(strDataLine, " ");
					     	 for(int m=0;m<st.length;m++)
					     	 {
					     		 if(st[m].equals (strMatchSeconds))
					     		 {
					     			cmonLog.debugLog(className, "parseHeapData", "", "" , "Get time interval of overall GC block, time interval = " + st[m-1]);
					     			 arrListOGCTime.add(st[m-1]);
					     			 OGCTimeExists = true;
					     			 break;
					     		 }
					     	 }
					
					}
					 
				}
					// The "Heap after" check uses strDataLine, which may now be the line where a
					// time was found.
					ftrStr = checkGCLine(strDataLine, strMatchHeapAfter, strMatchHeapAfterJDK5);
					
					// After GC is done on current cycle.
					if(ftrStr != -1) {
						cmonLog.debugLog(className, "parseHeapData", "", "" , "After GC invocations line found");
						boolean flagTenured = false;
						boolean flagOfYGC = false;
						
						// The scan starts on the "Heap after" line itself, which matches none of
						// the prefixes below. The cycle is closed by the first line after both a
						// young and a tenured after-GC line that matches none of the generation
						// prefixes.
						for(futureIndex = i; futureIndex < vtData.size(); futureIndex++) {
							
							strDataLine = vtData.get(futureIndex).toString();
							cmonLog.debugLog(className, "parseHeapData", "", "" , "Process Data Line = "+strDataLine);
							arrElement = strToArrayData(strDataLine, " ");
							
							if(strDataLine.startsWith("def") || strDataLine.startsWith(strMatchPSYoungGen) || strDataLine.startsWith("par"))
							{
									// After-GC lines store only the used amount; the sizes were
									// taken from the before part.
									fillTotalUsedMem(arrElement, null, arrListYGCUsedMemAfter);
									flagOfYGC = true;
							}
							else if(strDataLine.startsWith("from") || strDataLine.startsWith("to"))
							{
									// After-GC survivor lines add to no list; they only record an
									// address not yet known to the output model, an unknown from
									// address as survivor 2 and an unknown to address as survivor
									// 1, in both models.
									cmonLog.debugLog(className, "parseHeapData", "", "" , "Parsing from and to lines after GC occured.");
									
									if(strDataLine.startsWith("from"))
								      {
								    	  
								    	  cmonLog.debugLog(className, "parseHeapData", "", "" , "Parsing from space  line after GC occured.");
								    	  
								    	  if(arrElement[arrElement.length-3].toString().indexOf("[")!=-1 && arrElement[arrElement.length-3].toString().indexOf(",")!=-1)
											{
								    		  // means there is addrss space inside the address block
								    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "The address block contains space so fetching first element for survivor address of after GC Block="+arrElement[arrElement.length-3].toString());
								    		  after_from_add=arrElement[arrElement.length-3].toString();
								    		  
								    		  
											}else
								    	  {
								    		  // search the [
								    		  String[] arrAddress1=arrElement[arrElement.length-1].toString().split(",");
								    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "The total address block donot have any space inside after GC Block of from space Line = "+arrElement[arrElement.length-1].toString());
								    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "First element of address block inside after GC Block of from space Line = "+arrAddress1[0].toString());
								    		  if(arrAddress1[0].toString().indexOf("[")!=-1)
								    		  {
								    			  after_from_add=arrAddress1[0].toString()+",";
								    			  cmonLog.debugLog(className, "parseHeapData", "", "" , "survivor address found in after GC block is "+after_from_add);
								    		  }
								    		  
								    		  else
								    		  {
								    			  cmonLog.debugLog(className, "parseHeapData", "", "" , "New pattern found unable to fetch the address of survivor from from space line of after GC Block.");
								    		  }
								    		 
								    	  }
											
											if( after_from_add.equals(model.getSurvivor1Address()) )
											{
													cmonLog.debugLog(className, "parseHeapData", "", "" , "this has already sur1 address ");
												 
											}
											else if(after_from_add.equals(model.getSurvivor2Address()))
											{
													cmonLog.debugLog(className, "parseHeapData", "", "" , "this has already sur2 address ");
											}
											else
											{
													cmonLog.debugLog(className, "parseHeapData", "", "" , "this has new  address  so setting this for sur2 address = "+after_from_add);
													model.setSurvivor2Address(after_from_add);
													model.setSurvivor2AddressFlag(true);
													PreviousModel.setSurvivor2Address(after_from_add);
													PreviousModel.setSurvivor2AddressFlag(true);
											}
											
								    	  
								    	  
								      }
								      else if(strDataLine.startsWith("to"))
								      {
								    			    	  
								    	 
								    	  if(arrElement[arrElement.length-3].toString().indexOf("[")!=-1 && arrElement[arrElement.length-3].toString().indexOf(",")!=-1)
											{
								    		  // means there is addrss space inside the address block
								    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "The address block contains space so fetching first element for survivor address of after GC Block="+arrElement[arrElement.length-3].toString());
								    		  after_to_add=arrElement[arrElement.length-3].toString();
								    		  
											}else
								    	  {
								    		  // search the [
								    		  String[] arrAddress1=arrElement[arrElement.length-1].toString().split(",");
								    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "The total address block donot have any space inside after GC Block of from space Line = "+arrElement[arrElement.length-1].toString());
								    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "First element of address block inside after GC Block of to space Line = "+arrAddress1[0].toString());
								    		  if(arrAddress1[0].toString().indexOf("[")!=-1)
								    		  {
								    			  after_to_add=arrAddress1[0].toString()+",";
								    			  cmonLog.debugLog(className, "parseHeapData", "", "" , "survivor address found in after GC block is "+after_to_add);
								    		  }
								    		  else
								    		  {
								    			  cmonLog.debugLog(className, "parseHeapData", "", "" , "New pattern found unable to fetch the address of survivor from to space line of after GC Block.");
								    		  }
								    		  
								    	  }
								    	  if( after_to_add.equals(model.getSurvivor1Address()) )
											{
								    			cmonLog.debugLog(className, "parseHeapData", "", "" , "this has already sur1 address ");
											
											}
											else if( after_to_add.equals(model.getSurvivor2Address()))
											{
												 cmonLog.debugLog(className, "parseHeapData", "", "" , "this has already sur2 address ");
											}
											else
											{
												cmonLog.debugLog(className, "parseHeapData", "", "" , "this has new  address  so setting this for sur1 address = "+after_to_add);
												model.setSurvivor1Address(after_to_add);
												model.setSurvivor1AddressFlag(true);
												PreviousModel.setSurvivor1Address(after_to_add);
												PreviousModel.setSurvivor1AddressFlag(true);
											}
											
											
								    	  
								    	  
								      }
							}
							else if(strDataLine.startsWith("tenured") || strDataLine.startsWith(strMatchPSOldGen) || strDataLine.startsWith(strMatchParOldGen))
							{
										fillTotalUsedMem(arrElement, null, arrListTenuredUsedMemAfter);
										flagTenured = true;
							}
							else if(strDataLine.startsWith("concurrent"))
							{
									//CMS tenured
									   if(strDataLine.indexOf("generation")!=-1)
									   {
										   fillTotalUsedMem(arrElement, null, arrListTenuredUsedMemAfter);
										   flagTenured = true;
										   
									   }
							}
							else if(flagTenured && flagOfYGC ) {
								//check if Time is present at after block or not
								if(!OGCTimeExists)
								{
									// Closing the cycle: if the block has no whole-pause time yet,
									// getGCTime searches from this line to the block end; if there
									// is still none, the young and tenured times are combined
									// instead. Then the outer loop resumes after this line and the
									// cycle is counted.
									int result;
									
									result=getGCTime(vtData, futureIndex, 0);
	 								 if(result>0)
	 								 {
	 									arrListOGCTime.add(GCTime);
	 									OGCTimeExists = true;
	 									strDataLine = vtData.get(result).toString();
	 									
	 									
	 								}
										
								}
	
								if(!OGCTimeExists)
								{
									double time2=getOGCTimeByYGCAndTGC(YGCTimeExists, TGCTimeExists);
										
									if(time2>0) {
										arrListOGCTime.add(time2+"");
										
									}
								}
								i = futureIndex;
								totalNumCycle++;
								cycleComplete = true;
								break;
							}
						}
					}
			}
			
			//For CMS
			for(int j=0;j<cmsProcessVectorData.size();j++){
				
				// Second pass over the CMS lines gathered by createProcessVector, in log order.
				// Lines carrying a "secs]" time that name an initial mark, a concurrent phase,
				// "CMS:", an abort or a remark are candidates for one time each, chosen by the
				// branches below.
				cmonLog.debugLog(className, "parseHeapData", "", "" , "we will parse all these Lines of cmsProcessVectorData"+cmsProcessVectorData);
				strDataLine=cmsProcessVectorData.get(j).toString();
				cmonLog.debugLog(className, "parseHeapData", "", "" , "CMS  dataLine ="+strDataLine);
				
				
				  if((strDataLine.indexOf("1 CMS-initial-mark:")!=-1 || strDataLine.indexOf("[CMS-concurrent")!=-1 || strDataLine.indexOf(strMatchCMS)!=-1 || strDataLine.indexOf("abort")!=-1 || strDataLine.indexOf("CMS-remark:")!=-1) && strDataLine.indexOf(strMatchSeconds)!=-1)
				  {  
					  
					  strDataLine=strDataLine.trim();
					  cmonLog.debugLog(className, "parseHeapData", "", "" , "cms Line occured .with trim dataLine ="+strDataLine);
					  /** if CMS-concurrent-mark-start comes in the line , then this condition will be true. **/
				       if(strDataLine.indexOf("[CMS-concurrent")!=-1 &&  strDataLine.indexOf("abort")==-1)
				       {
				    	   
				    	   // Concurrent phase lines: any text from "(CMS-concurrent" on is cut off
				    	   // first. With a trailing Times block the phase time is the seventh
				    	   // token from the end, otherwise the second, and only the part before
				    	   // "/" is used. Example: "[CMS-concurrent-mark: 0.100/0.200 secs]
				    	   // [Times: user=0.10 sys=0.00, real=0.20 secs]" ends with "0.100/0.200",
				    	   // "secs]", "[Times:", "user=0.10", "sys=0.00,", "real=0.20", "secs]",
				    	   // so 0.100 is added.
				    	   if(strDataLine.contains("(CMS-concurrent"))
				    	   {
				    		   strDataLine=strDataLine.substring(0,strDataLine.indexOf("(CMS-concurrent"));	
				    	   }
				    	  if(strDataLine.indexOf("Times:")!=-1)
				    	  {
						      cmonLog.debugLog(className, "parseHeapData", "", "" , "CMS Concurrent Line occured , with extra time fields like user, sys and real times.dataLine = "+strDataLine);
				    	   
				    		   String[] st2=strDataLine.split(" ");
				    		   String strCpuTime = "";
							    
				    		   if(st2[st2.length-7].toString().indexOf("/")!=-1)
				    		   {
				    			   String[] arrAddress1=st2[st2.length-7].split("/");
				    			   strCpuTime = arrAddress1[0].toString();
				    		   }else
				    		   {
				    			   strCpuTime = st2[st2.length-7].toString();
				    		   }
				    		   
				    		   cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time for MarkLine is =" + strCpuTime);
				    		  
				    		   
				    		  
				    		   cmonLog.debugLog(className, "parseHeapData", "", "" , "time field found="+strCpuTime);
								
				    		   time = Double.parseDouble(strCpuTime);
									
								cmonLog.debugLog(className, "parseHeapData", "", "" , "time ="+time);
							    totalTime= totalTime + time;
						
								cmonLog.debugLog(className, "parseHeapData", "", "" , " total time by CMS block till now ="+totalTime);
							   	
				    	  }
				    	  else
				    	  {
				    		  cmonLog.debugLog(className, "", "", "" , "CMS Concurrent Line occured , with only one time field cpu time .dataLine = "+strDataLine );
						      
					    	   String[] st2=strDataLine.split(" ");
					    	   String strCpuTime = "";
					    	   
					    	   
					    	   if(st2[st2.length-2].toString().indexOf("/")!=-1)
					    	   {
					    		   String[] arrAddress1=st2[st2.length-2].split("/");
					    		   strCpuTime = arrAddress1[0].toString();
					    	   }else
					    	   {
					    		   strCpuTime = st2[st2.length-2].toString();
					    	   }
					    	   
					    	   
								cmonLog.debugLog(className, "parseHeapData", "", "" , "time field found="+strCpuTime);
								time=Double.parseDouble(strCpuTime);
								cmonLog.debugLog(className, "parseHeapData", "", "" , "time ="+time);
							
							    totalTime= totalTime + time;
							
								cmonLog.debugLog(className, "parseHeapData", "", "" , " total time by CMS block till now ="+totalTime);
					    	   
				    	  } 
				    	   
				    	   
				    	   
				       }
				       else if( strDataLine.indexOf(strMatchSeconds)!=-1   &&    strDataLine.indexOf(",")!=-1 && strDataLine.indexOf( strMatchCMSInitialMark)!=-1  )
				       {
				    	   
				    	   // Initial mark lines use the same token positions but no "/" split, for
				    	   // example 0.0020 from "... 6000K(19456K), 0.0020 secs]".
				    	   cmonLog.debugLog(className, "parseHeapData", "", "" , "Initial Mark line found. we will fetch time to use from .Current DataLine ="+strDataLine);
				    	   if(strDataLine.indexOf("Times:")!=-1)
				    	   {
				    		   
						      cmonLog.debugLog(className, "parseHeapData", "", "" , "Initial Mark Line Occured with user, sys and real times .dataLine = "+strDataLine);
				    		   String[] st2=strDataLine.split(" ");
				    		   String strRealTime = "";
							    
				    		   strRealTime = st2[st2.length-7].toString();
				    		   
				    		   cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time for MarkLine is =" + strRealTime);
								
							   
								cmonLog.debugLog(className, "parseHeapData", "", "" , "time field found=" + strRealTime);
			    			   time=Double.parseDouble(strRealTime);
			    			   cmonLog.debugLog(className, "parseHeapData", "", "" , "time ="+time);
				    		   totalTime= totalTime + time;
					
								cmonLog.debugLog(className, "parseHeapData", "", "" , " total time by CMS block till now ="+totalTime);
							   	
				    	  }
				    	  else
				    	  {
				    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "Initial Mark Line Occured with cpu time .dataLine = "+strDataLine );
						      
				    		  String[] st2=strDataLine.split(" ");
					    	   String strUserTime = "";
							    
					    	   strUserTime = st2[st2.length-2].toString();
					    	   
					    	   
									
								   
									cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time for MarkLine is =" + strUserTime);
									
									
									cmonLog.debugLog(className, "parseHeapData", "", "" , "time field found=" + strUserTime);
									time=Double.parseDouble(strUserTime);
									cmonLog.debugLog(className, "parseHeapData", "", "" , "time ="+time);
									totalTime= totalTime + time;
									
									cmonLog.debugLog(className, "parseHeapData", "", "" , " total time by CMS block till now ="+totalTime);
								   	
								   	
							    	   
								   
				    	 }
				    	   
				    	   
				       }
				       
				       else if((strDataLine.indexOf("[Rescan (parallel)")!=-1 ||strDataLine.indexOf("[weak refs processing")!=-1 )
				    		   && strDataLine.indexOf("CMS-remark:")!=-1){  
				    	   
				    	   // Remark lines, found through their rescan or weak refs part, use the
				    	   // same positions as the initial mark.
				    	   if(strDataLine.indexOf("Times:")!=-1)
				    	   {
				    		   
						      cmonLog.debugLog(className, "parseHeapData", "", "" , "Rescan line Occured with user, sys and real times .dataLine = "+strDataLine);
				    		   String[] st2=strDataLine.split(" ");
				    		   String strUserTime = "";
							    
				    		   
				    				   strUserTime = st2[st2.length-7].toString();
				    		   
				    		   
				    		   cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time = " + strUserTime);
							    cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time for MarkLine is =" + strUserTime);
							    
							    cmonLog.debugLog(className, "parseHeapData", "", "" , "time field found=" + strUserTime);
			    			   time=Double.parseDouble(strUserTime);
			    			   cmonLog.debugLog(className, "parseHeapData", "", "" , "time ="+time);
				    		  
								   	
					    		totalTime=totalTime+time;
					    		cmonLog.debugLog(className, "parseHeapData", "", "" , " total time by CMS block till now ="+totalTime);
					    	  
				    		
				    	  }else
				    	  {
				    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "Rescan Parallel Line found. we will fetch time to use from .Current DataLine ="+strDataLine);
						      
						      cmonLog.debugLog(className, "parseHeapData", "", "" , "reScan Parallel Line occured "+strDataLine);
						    	   String[] st2=strDataLine.split(" ");
						    	   String strUserTime = "";
								    
								  
								    	   strUserTime = st2[st2.length-2].toString();
								    	   
								    	  	
							    	    	 cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time for rescanLine  is =" + strUserTime);
								    	   
							    
								    	   cmonLog.debugLog(className, "parseHeapData", "", "" , "time field found=" + strUserTime);
				    			   time=Double.parseDouble(strUserTime);
				    			   cmonLog.debugLog(className, "parseHeapData", "", "" , "time ="+time);
								   
						  
								   totalTime=totalTime+time;
								   cmonLog.debugLog(className, "parseHeapData", "", "" , " total time by CMS block till now ="+totalTime);
					    	   
				    	  }
				    	   
				    	   
				       }
					
					   
					   /******  find time for abort    *********/
					   else if(strDataLine.indexOf("abort")!=-1 && strDataLine.indexOf(strMatchSeconds)!=-1  && strDataLine.indexOf("CMS:")!=-1 ){
						   
						   // Abort lines that also name "CMS:" use the same positions, splitting
						   // on "/" as the concurrent phases do.
						   if(strDataLine.indexOf("Times:")!=-1)
					    	  {
							      cmonLog.debugLog(className, "parseHeapData", "", "" , "abort line Occured with user, sys and real times .dataLine = "+strDataLine);
					    		   String[] st2=strDataLine.split(" ");
					    		   String strUserTime = "";
								   
					    		   
				    				  if(st2[st2.length-7].toString().indexOf("/")!=-1)
					    			   {
				    					   String[] arrAddress1=st2[st2.length-7].toString().split("/");
					    				   strUserTime = arrAddress1[0].toString();
					    			   }
				    				  else
				    				  {
				    					  strUserTime = st2[st2.length-7].toString();
				    					  
				    				  }
				    			  
				    		   
					    		   cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time = " + strUserTime);
								    cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time for MarkLine is =" + strUserTime);
								    
								    cmonLog.debugLog(className, "parseHeapData", "", "" , "time field found=" + strUserTime);
				    			   time=Double.parseDouble(strUserTime);
				    			   cmonLog.debugLog(className, "parseHeapData", "", "" , "time ="+time);
					    		  
									   	
						    		totalTime=totalTime+time;
						    		cmonLog.debugLog(className, "parseHeapData", "", "" , " total time by CMS block till now ="+totalTime);
						    	  
					    		
					    	  }else
					    	  {
					    		  
					    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "abort line Occured with cpu time .dataLine = "+strDataLine);
					    		  cmonLog.debugLog(className, "parseHeapData", "", "" , "abort Line found. we will fetch time to use from .Current DataLine ="+strDataLine);
							      
							      cmonLog.debugLog(className, "parseHeapData", "", "" , "reScan Parallel Line occured "+strDataLine);
							    	   String[] st2=strDataLine.split(" ");
							    	   String strUserTime = "";
									    
									   
						    				 if(st2[st2.length-2].toString().indexOf("/")!=-1)
							    			 {
						    					 String[] arrAddress1=st2[st2.length-2].toString().split("/");
							    				 strUserTime = arrAddress1[0];   
							    			 }
						    				 else
						    				 {
						    					 strUserTime = st2[st2.length-2].toString();
						    				 }
							    			
									    
										     cmonLog.debugLog(className, "parseHeapData", "", "" , "reqd time for rescanLine  is =" + strUserTime);
									  
								    	   
									    	
									    	cmonLog.debugLog(className, "parseHeapData", "", "" , "time field found=" + strUserTime);
					    			       time=Double.parseDouble(strUserTime);
					    			       cmonLog.debugLog(className, "parseHeapData", "", "" , "time ="+time);
									   
							  
									       totalTime=totalTime+time;
										   cmonLog.debugLog(className, "parseHeapData", "", "" , " total time by CMS block till now ="+totalTime);
							    	   
					    	  }
					    	   
					   }
					}
				  
				   // The first CMS line seeds the minimum and maximum, so their starting value of
				   // 0 does not stay as the minimum.
				   if(!initializeMintime)
				   {
					   minTime =time;
					   maxTime =time;
					   initializeMintime=true; 
				   }
				   
				   cmonLog.debugLog(className, "parseHeapData", "", ""  , "Total Time by tenured GC = "+totalTime);
				   
				   minTime  = time<minTime? time  :minTime ;
				   cmonLog.debugLog(className, "parseHeapData", "", ""  , "minimum time till now  is  ="+minTime);
				   maxTime  = time>maxTime? time  :maxTime ;
				   cmonLog.debugLog(className, "parseHeapData", "", ""  , "maximum time till now  is  ="+maxTime);
				  
					cmonLog.debugLog(className, "parseHeapData", "", "" , "Process Data Line = "+strDataLine);
					// An initial mark opens a CMS cycle: its time stamp becomes startTimeCMS and
					// its offset becomes a candidate complete-block offset. A second initial mark
					// before a reset replaces the start.
					if(strDataLine.indexOf(strMatchCMSInitialMark)!=-1)
					{
						 flagStartCMSBlock=true;
						 startTimeCMS= getTimeFromCMSLine(strDataLine);
						 offSetcms=Long.parseLong(cmsProcessVectorOffset.get(j).toString());
						 
						 
						 cmonLog.debugLog(className, "parseHeapData", "", "" , "CMS cycle started, startTime = "+startTimeCMS);
					}
							
					// A concurrent reset line with a time closes the open cycle. The duration is
					// end minus start, for example 12.5 - 10.0 = 2.5 seconds, added to both the
					// tenured and the overall lists; if either time stamp is -1 the duration is 0.
					// Without an open cycle the reset line adds nothing.
					if(chkEndOfCMSCycle(strDataLine)!=-1)
					{
						endTimeCMS=getTimeFromCMSLine(strDataLine);
						double totalime=0;
						if(flagStartCMSBlock)
						{
							if(endTimeCMS!=-1 && startTimeCMS!=-1)
							{
								totalime=endTimeCMS-startTimeCMS;
							}
							
							cmonLog.debugLog(className, "parseHeapData", "", "" , "End of CMS cycle. startTime/endTime = "+startTimeCMS+"/"+endTimeCMS+", adding CMS cycle time in arrayList, CMS cycle time = "+totalime+
							". Resetting all CMS cycle variables.");
						
							arrListTGCTime.add(totalime+"");
							cmonLog.debugLog(className, "parseHeapData", "", "" , "Adding CMS cycle time interval in overall GC time, time interval = " + totalime);
							arrListOGCTime.add(totalime+"");
							flagStartCMSBlock=false;
							 startTimeCMS = -1;
							 endTimeCMS = -1;
							 
							 // The reset line's offset becomes the candidate complete-block
							 // offset, since the cycle ends there.
							 offSetcms= Long.parseLong(cmsProcessVectorOffset.get(j).toString());
							 
						}
					}
				
				
			}
			
			//Update offSetMarker, determine complete block as well lastCompleteBlockOffset.
			if(offSetcms >lastCompleteBlockOffset)
			{
				 // The complete-block offset only moves forward, so a CMS offset below the last
				 // closed block is ignored.
				 lastCompleteBlockOffset=offSetcms  ;
			}
			if(lastCompleteBlockOffset > 0) {
				cmonLog.debugLog(className, "parseHeapData", "", "",  "Process complete bolcks, set the offSet in model object to " + lastCompleteBlockOffset);
				model.setOffset(lastCompleteBlockOffset);
			}
			
			// Used to get time taken by only tenured generation GC.
			timeBytenuredGC = totalTime;
			// The tenured time and its extremes are the CMS phase results; getTGCTimePrd may add
			// collection times to them.
			minTimeBytenuredGC = minTime;
			maxTimeBytenuredGC = maxTime;
			
			cmonLog.debugLog(className, "parseHeapData", "", ""  , "TOTAL time of Tenured is set " + timeBytenuredGC);
			cmonLog.debugLog(className, "parseHeapData", "", ""  , "Minimum time of Tenured is set  " + minTimeBytenuredGC);
			cmonLog.debugLog(className, "parseHeapData", "", ""  , "Maximum  time of Tenured is set " + maxTimeBytenuredGC);
			
			//For calculating suspension time.
			for(int k = 0; k < suspensionVectorData.size(); k++) {
				String strSplitSusTime = suspensionVectorData.get(k).toString();
				suspensionTime = suspensionTime + Double.parseDouble(strSplitSusTime.substring(strSplitSusTime.lastIndexOf(":") + 2, strSplitSusTime.lastIndexOf(" ")).trim());
			}
		} catch(Exception e){
			
			// Any exception ends parsing at that point; entries already added to the lists and
			// counters stay.
			cmonLog.stackTraceLog(className, "parseHeapData", "", "",  "Exception", e);
		}
	}


	/**
	 * Method to simply splits data string based on the specified delimiter in the parameter passed.
	 * @param strData, String which need to split.
	 * @param strDelimeter, based on which the string is split.
	 * @return an array of string containing the split string.
	 */
	public String[] strToArrayData(String strData, String strDelimeter) {
		
		// StringTokenizer treats every character of the delimiter as a separator and skips empty
		// tokens, so "a  b" split on " " gives two tokens. Returns null if tokenizing fails.
		String temp[] = null;
		try
		{
			StringTokenizer strTokenTemp = new StringTokenizer(strData, strDelimeter);
			temp = new String[strTokenTemp.countTokens()];

			int index2 = 0;
			while(strTokenTemp.hasMoreTokens()) {
				temp[index2] = strTokenTemp.nextToken();
				
				index2++;
			}
		}
		catch(Exception exceptionIssue)
		{
			cmonLog.stackTraceLog(className, "strToArrayData", "", "",  "Exception in change from string to array -",
					exceptionIssue);
			return null;
		}
		
		return temp;
	}
	
	
	/**
	 * This method is used to get total minor GC time on the filtered data.
	 * @return double time in milli sec.
	 */
	public double getYGCTimePrd() {
		
		// Adds every young time to ygcTimePrd and returns it; with an empty list it returns the
		// field unchanged. getOGCTimePrd reads the field, so this runs first, and each further
		// call adds the list again.
		cmonLog.debugLog(className, "getYGCTimePrd", "", "" , "Method Called");
		try{
			if(arrListYGCTime.size() == 0) {
				return ygcTimePrd;
			}
			
			for(int i = 0; i < arrListYGCTime.size(); i++) {
				cmonLog.debugLog(className, "getYGCTimePrd", "", "" , "Young GC time ="+Double.parseDouble(arrListYGCTime.get(i).toString()));
				ygcTimePrd += Double.parseDouble(arrListYGCTime.get(i).toString());
			}
			
			return ygcTimePrd;
		} catch(Exception e) {
			cmonLog.errorLog(className, "getYGCTimePrd", "", "", "Exception - " + e);
			return 0;
		}
	}
	
	
	/**
	 * This method is used to get total major GC time on the filtered data.
	 * @return double time in milli sec.
	 */
	public double getTGCTimePrd() {
		
		cmonLog.debugLog(className, "getTGCTimePrd", "", "" , "Method Called");
		try{
			
			// When getGCTime saw a promotion failure, concurrent mode failure or Full GC, the
			// tenured list is summed into tgcTimePrd and returned together with the CMS phase
			// total, its extremes may widen the tenured minimum and maximum, and both flags are
			// cleared. Example: list 0.5 and 2.5 with a CMS total of 0.3 gives 3.3. Without those
			// flags only the CMS phase total is returned and tgcTimePrd is left as it is.
			if(perNewPromotionFailed||concurrentModeFailureFlagInsideGCBlock)
			{
				double minTime=0;
				double maxTime=0;
				double tempTime=0;
				boolean intializeMinTime=false;
				if(arrListTGCTime.size() == 0) {
					return tgcTimePrd;
				}
				for(int i = 0; i < arrListTGCTime.size(); i++) {
					cmonLog.debugLog(className, "", "", "" , "Tenured GC Time = "+Double.parseDouble(arrListTGCTime.get(i).toString()));			
					//To get minimum and maximum time for each type of GC.
					tempTime=Double.parseDouble(arrListTGCTime.get(i).toString());
					if(!intializeMinTime)
					{
						minTime=tempTime;
						maxTime=tempTime;
						intializeMinTime=true;				
					}
					minTime  = tempTime<minTime?    tempTime     :minTime ;
					cmonLog.debugLog(className, "getTGCTimePrd", "", ""  , "minimum time till now  is  ="+minTime);
			        maxTime  = tempTime>maxTime?    tempTime     :maxTime ;
			        cmonLog.debugLog(className, "getTGCTimePrd", "", ""  , "maximum time till now  is  ="+maxTime);
					tgcTimePrd += tempTime;
				}
				
				if(minTime<minTimeBytenuredGC)
					minTimeBytenuredGC=minTime;
				if(maxTime>maxTimeBytenuredGC)
					maxTimeBytenuredGC=maxTime;
				
				
				perNewPromotionFailed=false;
				concurrentModeFailureFlagInsideGCBlock=false;
				cmonLog.debugLog(className, "getTGCTimePrd", "", "" , "\"Promotion Failed Case Occured\" values fetched minTimeBytenuredGC="+minTimeBytenuredGC+" maxTimeBytenuredGC="+maxTimeBytenuredGC+" perNewPromotionFailed="+perNewPromotionFailed+" tgcTimePrd ="+tgcTimePrd+" timeBytenuredGC="+timeBytenuredGC);
				return (tgcTimePrd + timeBytenuredGC);
			}
			else
			{
				
				cmonLog.debugLog(className, "getTGCTimePrd", "", "" , "\"CMS Blocks Occured\" timeBytenuredGC="+timeBytenuredGC);
				return timeBytenuredGC;
			}
		} catch(Exception e) {
			cmonLog.errorLog(className, "getTGCTimePrd", "", "", "Exception - " + e);
			return 0;
		}
	}
	
	
	/**
	 * This method is used to get total GC time on the filtered data.
	 * @return double time in milli sec.
	 */
	public double getOGCTimePrd() {
		
		cmonLog.debugLog(className, "getOGCTimePrd", "", "" , "Method Called");
		try{
			// Adds the CMS phase total and the two period sums, so it needs getYGCTimePrd and
			// getTGCTimePrd to have run; for example 0.3 + 3.0 + 0.05 = 3.35.
			ogcTimePrd = ( timeBytenuredGC + tgcTimePrd + ygcTimePrd );
			
			return ogcTimePrd;
		} catch(Exception e) {
			cmonLog.debugLog(className, "getOGCTimePrd", "", "" , "Exception - " + e);
			return (tgcTimePrd + ygcTimePrd);
		}
	}
	
	
	/**
	 * This method is used to get total used eden memory in KB.
	 * @return double memory in KB.
	 */
	public double getTotalYGCMemBefore() {
		
		// Getters indexing totalNumCycle - 1 return the figure of the last complete cycle and
		// throw when no cycle was counted, which is why printHeapInfo calls them only when
		// totalNumCycle is above 0.
		return getMemInKB((arrListTotalYGCMemBefore.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get young generation used memory in KB.
	 * @return double memory in KB.
	 */
	public double getYGCUsedMemBefore() {
		
		return getMemInKB((arrListYGCUsedMemBefore.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get young generation used memory eden % value.
	 * @return double memory in KB.
	 */
	public double getYGCUsedMemPctBefore() {
		
		// Example: 4000K used of 9216K gives about 43.4 percent.
		return ((getYGCUsedMemBefore() / getTotalYGCMemBefore()) * 100);
	}
	
	
	/**
	 * This method is used to get eden memory in KB.
	 * @return double memory in KB.
	 */
	public double getEdenTotalMemBefore() {
		
		return getMemInKB((arrListEdenTotalMemBefore.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get young generation used memory eden % value.
	 * @return double memory in KB.
	 */
	public double getEdenUsedMemPctBefore() {
		
		// Returns the last cycle's percent as a number, so "50%" gives 50.0.
		return getMemInPct(arrListEdenUsedMemPctBefore);
	}
	
	
	/**
	 * This method is used to get survivor space1 memory in KB.
	 * @return double memory in KB.
	 */
	public double getSur1TotalMemBefore() {
		
		// Survivor figures follow the address matching in parseHeapData, so survivor 1 and 2
		// denote the spaces, not the from and to roles.
		return getMemInKB((arrListSur1TotalMemBefore.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get young generation used memory space1 % value.
	 * @return double memory in KB.
	 */
	public double getSur1UsedMemPctBefore() {
		
		return (getMemInPct(arrListSur1UsedMemPctBefore));
	}
	
	
	/**
	 * This method is used to get survivor space2 memory in KB.
	 * @return double memory in KB.
	 */
	public double getSur2TotalMemBefore() {
		
		return getMemInKB((arrListSur2TotalMemBefore.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get young generation used memory space2 % value.
	 * @return double memory in KB.
	 */
	public double getSur2UsedMemPctBefore() {
		
		return getMemInPct(arrListSur2UsedMemPctBefore);
	}
	
	
	/**
	 * This method is used to get tenured generation total memory in KB.
	 * @return double memory in KB.
	 */
	public double getTenuredTotalMemBefore() {
		
		return getMemInKB((arrListTenuredTotalMemBefore.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get tenured generation used memory in KB.
	 * @return double memory in KB.
	 */
	public double getTenuredUsedMemBefore() {
		
		
			return getMemInKB((arrListTenuredUsedMemBefore.get(totalNumCycle - 1)).toString());
		
		
	}
	
	
	/**
	 * This method is used to get tenured generation used memory after GC in KB.
	 * @return double memory in KB.
	 */
	public double getTenuredUsedMemAfter() {
		
		// Stored in the model as the post-used tenured value, the figure getFreedMemByTGC reads
		// back from PreviousModel.
		return getMemInKB((arrListTenuredUsedMemAfter.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get tenured generation used memory in percent.
	 * @return double memory in KB.
	 */
	public double getTenuredUsedMemPctBefore() {
		
	   if(getPermTotalMemBefore()==0.0) // for CMS, there is no perm Generation.
		   return 0.0;
		
		// Example: 5000K used of 10240K gives about 48.8 percent.
		return ((getTenuredUsedMemBefore() * 100.0) / getTenuredTotalMemBefore());
	}
	
	
	/**
	 * This method is used to get perm generation total memory in KB.
	 * @return double memory in KB.
	 */
	public double getPermTotalMemBefore() {
		
		return getMemInKB((arrListPermTotalMemBefore.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get perm generation used memory in KB.
	 * @return double memory in KB.
	 */
	public double getPermUsedMemBefore() {
		
		return getMemInKB((arrListPermUsedMemBefore.get(totalNumCycle - 1)).toString());
	}
	
	
	/**
	 * This method is used to get young generation used memory perm % value.
	 * @return double memory percentage value.
	 */
	public double getPermUsedMemPctBefore() {
		
		// A perm total of 0 gives 0 instead of an infinite or undefined percent.
		if(getPermTotalMemBefore()==0.0)
			  return 0.0;
		return ((getPermUsedMemBefore() * 100.0) / getPermTotalMemBefore());
	}
	
	
	/**
	 * This method is used to convert string type data containing b,K,M & G ,
	 * which are memory specifiers.
	 * @param strMemory string value to be converted to in KB memory.
	 * @return double value of in KB memory.
	 */
	private double getMemInKB(String strMemory) {
		
		// Converts a size token to KB: the leading digits and points form the number and the next
		// character is the unit, b divided by 1024, K as is, M times 1024, G times 1024 times
		// 1024. For example "8192K," gives 8192, "2M" gives 2048 and "1.5G" gives 1572864. Any
		// other unit gives -1, and so does a token with no character after the number, because
		// reading it throws.
		try{
		String strEdenTemp = strMemory.trim();
		int lengthStr = strEdenTemp.length();
		int j;
		String strTemp = "";
		boolean needToConvert = false;
		
		for(j = 0; j < lengthStr; j++) {
			if(Character.isDigit(strEdenTemp.charAt(j))) {
				strTemp += strEdenTemp.charAt(j);
			} else if(strEdenTemp.charAt(j) == '.') {
				strTemp += ".";
			} else {
				break;
			}
		}
		
		String type = "" + strEdenTemp.charAt(j);
		strMemory   = strTemp;
		
		double edenTemp = Double.parseDouble(strMemory);
		
		if(type.equals("b")) {
			edenTemp = edenTemp / 1024;
			needToConvert = true;
		} else if(type.equals("K")) {
			needToConvert = true;
		} else if(type.equals("M")) {
			edenTemp = edenTemp * 1024;
			needToConvert = true;
		} else if(type.equals("G")) {
			edenTemp = (edenTemp * 1024 * 1024);
			needToConvert = true;
		}
		
		if(needToConvert)
			return edenTemp;
			
		return -1;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return -1;
		
	}
	
	
	/**
	 * This method is used to get % value of young and tenured generation in double.
	 * @param arrListPct used to check % arraylist length before replace the value.
	 * @return double value of generation memory used in %.
	 */
	private double getMemInPct(ArrayList arrListPct) {
		
		try{
			// Reads the last cycle's percent from its leading digits and points; a token that
			// starts with neither fails to parse and gives -1.
			String strMemory = arrListPct.get(totalNumCycle - 1).toString().trim();
			
			int lengthStr = strMemory.length();
			String strTemp = "";
			
			for(int j = 0; j < lengthStr; j++) {
				if(Character.isDigit(strMemory.charAt(j))) {
					strTemp += strMemory.charAt(j);
				} else if(strMemory.charAt(j) == '.') {
					strTemp += ".";
				} else 
					break;
			}

			
			return Double.parseDouble(strTemp);
		} catch(Exception e) {
			e.printStackTrace();
			return (double)-1;
		}
	}
	
	
	/**
	 * This method returns the total amount of memory freed by Young generation for a given cycle time.
	 * @return double value of total memory converted to KB's.
	 */
	private double getFreedMemByYGC() {
		
		// Sums the young used amount before and after over all counted cycles and returns the
		// difference, never below 0. Example: before 4000K and 5000K, after 500K and 600K gives
		// 9000 - 1100 = 7900 KB.
		double totalUsedMemBeforeByYGC = 0, totalUsedMemAfterByYGC = 0;
		
		try{
			for(int k = 0; k < totalNumCycle; k++) {
				totalUsedMemBeforeByYGC += getMemInKB(arrListYGCUsedMemBefore.get(k).toString());
				totalUsedMemAfterByYGC  += getMemInKB(arrListYGCUsedMemAfter.get(k).toString());
			}
			
			cmonLog.debugLog(className, "getFreedMemByYGC", "", "", "Calculate freed memory by tenured GC, total number of GC cycle = " + totalNumCycle + 
					", totalUsedMemBeforeByYGC = " + totalUsedMemBeforeByYGC + ", totalUsedMemAfterByYGC = " + totalUsedMemAfterByYGC);
			
			if(totalUsedMemBeforeByYGC <totalUsedMemAfterByYGC)
				return 0.0;
			
			return (totalUsedMemBeforeByYGC - totalUsedMemAfterByYGC);
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * True when any line of the sample contains "concurrent-sweep" or "Full GC". AllDataLines
	 * holds the sample lines only when printHeapInfo saw new data; otherwise it is empty and the
	 * result is false.
	 */
	private boolean chckForConcurrentsweepflag()
	{
		String line="";
		boolean concurrentFullGCFlag=false;
		 for(int k = 0; k < AllDataLines.size(); k++) {
			 line=AllDataLines.get(k).toString();
			 if(line.indexOf("concurrent-sweep")!=-1)
			 {
				 concurrentFullGCFlag=true;
			 }
			 else if(line.indexOf("Full GC")!=-1)
			 {
				concurrentFullGCFlag=true;
			 }
		 }
		 return concurrentFullGCFlag;
	}
	/**
	 * True when the sample has a concurrent phase line together with at least one rescan, initial
	 * mark with colon, or weak refs line.
	 */
	private boolean cmsLinesOccurance()
	{
		String line="";
		boolean concurrentFullGCFlag=false;
		boolean concurrentFlag=false;
		boolean rescanparalFlag=false;
		boolean cmsinitialmark=false;
		boolean weakrefs=false;
		 for(int k = 0; k < AllDataLines.size(); k++) {
			 line=AllDataLines.get(k).toString();
			 if(line.indexOf(strMatchCMSConcurrent)!=-1)
			 {
				concurrentFlag=true;
			 }
			 if(line.indexOf(strMatchCMSRescanParallel)!=-1)
			 {
				 rescanparalFlag=true;
			 }
			 if(line.indexOf(strMatchCMSInitialMark+":")!=-1)
			 {
				cmsinitialmark=true;
			 }
			 if(line.indexOf(strMatchCMSWeakRefsProcing)!=-1)
			 {
				weakrefs=true;
			 }
		 }
		 if(concurrentFlag && (rescanparalFlag || cmsinitialmark || weakrefs ))
			concurrentFullGCFlag=true; 
		 
		 return concurrentFullGCFlag;
	}
	
	/** 
	 * This method returns the total amount of memory freed by Tenured generation for a given cycle time.
	 * @return double value of total memory converted to KB's.
	 */
	private double getFreedMemByTGC() {
		
		// Tenured memory freed is counted only when the sample shows a sweep or Full GC. For each
		// cycle it compares the used amount after the previous block with the used amount before
		// the current block and adds any drop. Example: 8000K after block 0 and 6000K before block
		// 1 adds 2000 KB. The first block is compared with the previous sample's tenured figures,
		// skipped when they are 0.
		cmonLog.debugLog(className, "",  "", "", "The freed memory by tenured GC will calculate Here.");
		try{
			double totalUsedMemBeforeByTGC 		= 0;
			double totalUsedMemAfterByTGC  		= 0;
			double CurrBlockusedMemAfterByTGC  = 0;
			double CurrBlockusedMemBeforeByTGC  = 0;
			double PreviousBlockusedMemBeforeByTGC  = 0;
			double PreviousBlockusedMemAfterByTGC  = 0;
			double freedtotalMemByTGC=0;
			
			// With no counted cycle neither branch runs and the result is 0.
			if(totalNumCycle>1)
			{
				
				if(chckForConcurrentsweepflag())// check for concurrent cycle that means sweeping occurs
				{
			cmonLog.debugLog(className, "",  "", "", "Number of total cycle is "+totalNumCycle+" And the sweep flag also found in current flag");
				
			 for(int k = 0; k < totalNumCycle; k++) {
				 cmonLog.debugLog(className, "",  "", "", "Only "+totalNumCycle+" number of GC Block found ");
				 
					totalUsedMemBeforeByTGC += getMemInKB(arrListTenuredUsedMemBefore.get(k).toString());
					totalUsedMemAfterByTGC  += getMemInKB(arrListTenuredUsedMemAfter.get(k).toString());
					CurrBlockusedMemBeforeByTGC=getMemInKB(arrListTenuredUsedMemBefore.get(k).toString());
						
					
					//Get Current Block memory after Concurrent
					CurrBlockusedMemAfterByTGC=getMemInKB(arrListTenuredUsedMemAfter.get(k).toString());
					
					if(k>0)
					{
						//Get Previous Block memory after Concurrent
						
						PreviousBlockusedMemBeforeByTGC=getMemInKB(arrListTenuredUsedMemBefore.get(k-1).toString());
						PreviousBlockusedMemAfterByTGC=getMemInKB(arrListTenuredUsedMemAfter.get(k-1).toString());
						
						if(PreviousBlockusedMemAfterByTGC>CurrBlockusedMemBeforeByTGC)
						{
							freedtotalMemByTGC=freedtotalMemByTGC+(PreviousBlockusedMemAfterByTGC-CurrBlockusedMemBeforeByTGC);
						}
							
						
						cmonLog.debugLog(className, "",  "", "", "PreviousBlockUsedMemAfterByTGC = "+PreviousBlockusedMemAfterByTGC+"CurrBlockUsedMemBeforeByTGC "+CurrBlockusedMemBeforeByTGC+"freed total "+freedtotalMemByTGC);
						
					}
					else
					{
						// first block of the sample: compare with the previous model, a value of 0 means no previous complete block
						if(PreviousModel.getUsedMemTenured()!=0.0 && PreviousModel.getPostUsedMemTenured() !=0.0)
						{
								PreviousBlockusedMemBeforeByTGC=PreviousModel.getUsedMemTenured();
								PreviousBlockusedMemAfterByTGC=PreviousModel.getPostUsedMemTenured();
										
								if(PreviousBlockusedMemAfterByTGC>CurrBlockusedMemBeforeByTGC)
								{
									freedtotalMemByTGC=freedtotalMemByTGC+(PreviousBlockusedMemAfterByTGC-CurrBlockusedMemBeforeByTGC);
								}
									
								
								cmonLog.debugLog(className, "",  "", "", "PreviousBlockUsedMemAfterByTGC = "+PreviousBlockusedMemAfterByTGC+"CurrBlockUsedMemBeforeByTGC "+CurrBlockusedMemBeforeByTGC+"freed total "+freedtotalMemByTGC);
							
						}
						
					}
					
					
					
			  	}// loop ends
				}
				  
				  else{
					  // no sweep Occurs no need to compute
					  cmonLog.debugLog(className, "",  "", "", "since no sweep Occurs no memory freed.");
					  freedtotalMemByTGC=0.0;
				  }
			}
			else if(totalNumCycle==1)
			{
				// A single block can only be compared with the previous sample, so without its
				// figures the result is 0.
				if(chckForConcurrentsweepflag())// check for concurrent cycle that means sweeping occurs
				{
			 cmonLog.debugLog(className, "",  "", "", "Only 1 GC Block found, with concurrent sweep or full GC  occured. ");
			 //total used memory for BBEFORE
			 totalUsedMemBeforeByTGC = getMemInKB(arrListTenuredUsedMemBefore.get(0).toString());
				//total used memory for after
			 totalUsedMemAfterByTGC  = getMemInKB(arrListTenuredUsedMemAfter.get(0).toString());
					
			 CurrBlockusedMemBeforeByTGC=totalUsedMemBeforeByTGC;
			 			
					//Get Current Block memory after Concurrent
			 CurrBlockusedMemAfterByTGC=totalUsedMemAfterByTGC;
					
			 
					
					// a value of 0 in the previous model means no previous complete block
					if(PreviousModel.getUsedMemTenured()!=0.0 && PreviousModel.getPostUsedMemTenured() !=0.0)
					{
						cmonLog.debugLog(className, "",  "", "", "Only 1 GC Block found and previous interval has information so calculating from previous model PostUsed memory - Current PreUsed memory.");
						//previous model usem mem before
						PreviousBlockusedMemBeforeByTGC=PreviousModel.getUsedMemTenured();
						PreviousBlockusedMemAfterByTGC=PreviousModel.getPostUsedMemTenured();
								
						if(PreviousBlockusedMemAfterByTGC>CurrBlockusedMemBeforeByTGC)
						{
							freedtotalMemByTGC=freedtotalMemByTGC+(PreviousBlockusedMemAfterByTGC-CurrBlockusedMemBeforeByTGC);
						}
							
						
						cmonLog.debugLog(className, "",  "", "", "PreviousBlockUsedMemAfterByTGC = "+PreviousBlockusedMemAfterByTGC+"CurrBlockUsedMemBeforeByTGC "+CurrBlockusedMemBeforeByTGC+"freed total "+freedtotalMemByTGC);
					
									
					}
					else
					{
							cmonLog.debugLog(className, "",  "", "", "Only 1 GC Block found .But no previous block found so total freed memory by tenured will be 0");
							freedtotalMemByTGC=0.0;
					}
					
					
					
			 }
			}
			
			
			return freedtotalMemByTGC;
		
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * This function is used to calculate total memory used to perform both young and tenured GC.
	 * Calculation is done on single cycle only.
	 * @return double memory value.
	 */
	private double getUsedMemByGC() {
		
		// Keeps only the digit characters of the last cycle's young and tenured used tokens and
		// adds them, so "4000K" and "6000K" give 10000; unit letters are dropped, not converted.
		String strTemp1 = "", strTemp2 = "";
		
		try{
			String strFrmYGC = arrListYGCUsedMemBefore.get(totalNumCycle - 1).toString();
			String strFrmTGC = arrListTenuredUsedMemBefore.get(totalNumCycle - 1).toString();

			for(int i = 0; i < strFrmYGC.length(); i++) {
				if(Character.isDigit(strFrmYGC.charAt(i))) {
					strTemp1 += strFrmYGC.charAt(i);
				}
			}
			
			for(int i = 0; i < strFrmTGC.length(); i++) {
				if(Character.isDigit(strFrmTGC.charAt(i))) {
					strTemp2 += strFrmTGC.charAt(i);
				}
			}
			
			return (Double.parseDouble(strTemp1) + Double.parseDouble(strTemp2));
		} catch(Exception e) {
			e.printStackTrace();
			return (double)-1;
		}
	}
	
	
	/** 
	 * This function just calculates the average memory get freed up for a given cycle.
	 * @return double memory value.
	 */
	private double getAvgFreedMemory() {
		
		// Divides the freed young and tenured memory by the number of collections; printHeapInfo
		// calls getNumberOfTenured first, so sweeps are in the count. With no collections the
		// result is 0.
		if((numberOfYoungGCPrd + numberOfTenuredGCPrd) != 0)
			return ((getFreedMemByYGC() + getFreedMemByTGC()) / (numberOfYoungGCPrd + numberOfTenuredGCPrd));
		
		return 0;
	}
	
	
	/**
	 * This method creates the vector containing lines having block, check flags applied to get complete block.
	 * @param vtData vector containing raw data
	 * @param offSetTemp offSetMarker value.
	 * @return vector object.
	 */
	@SuppressWarnings("unchecked")
	private Vector createProcessVector(Vector vtData, Vector offSetTemp) {
		
		// Scans the raw lines once. Complete heap blocks, from a "Heap before" line to a "}" line
		// or to the next "Heap before" line, are copied trimmed into the returned vector once
		// their "Heap after" part has been seen. CMS phase lines go with their offsets into the
		// CMS vectors, and application-stopped lines into suspensionVectorData. It also sets
		// lastCompleteBlockOffset and stores the sample's last offset in the model.
		cmonLog.debugLog(className, "createProcessVector", "", "" , "Method called.");
		try{
			Vector vtProcess = new Vector();
			String dataLine = ""; 
			// 1: block closed by "}", 2: block closed by the next "Heap before" line
			int endBracketsIndex=0;
			 int startIndex=-1;
			 // No block is tracked until the first "Heap before" line; CMS and stopped lines are
			 // collected from the start regardless.
			 boolean offsetflag=false;
			 boolean completeBlockFetched=false;
			 int indexCMS=0;
		     int index=0;
		     int indexRescan=0;
		     int indexInitialMark=0;
		     int lastBlockIndex=0;
		     int lastCMSIndex=0;
					for(int k = 0; k < vtData.size(); k++){
						dataLine = vtData.get(k).toString();
						
						dataLine.trim();
						
						if(dataLine!=null)
						{
							// Any line with both "stopped" and "sec" counts as a suspension line,
							// inside or outside a block.
							if(dataLine.contains("stopped") && dataLine.contains("sec"))
							{
								suspensionVectorData.add(dataLine);
								
							}
						}
						
						if(!offsetflag && checkGCLine(dataLine, strMatchHeapBefore, strMatchHeapBeforeJDK5 )!=-1)
						   offsetflag=true;
						
						// A line is a CMS line if it has a concurrent phase, a rescan or weak refs
						// part, an initial mark or a young occupancy note.
						indexCMS=checkGCLine(dataLine, strMatchCMSConcurrent, strMatchCMSConcurrentReset);
						indexRescan=checkGCLine(dataLine, strMatchCMSRescanParallel, strMatchCMSWeakRefsProcing);
						indexInitialMark=checkGCLine(dataLine, strMatchCMSInitialMark, strMatchCMSYGOcupency);
						
						
						if(indexCMS!=-1 || indexRescan!=-1  || indexInitialMark!=-1){
							cmsProcessVectorData.add(dataLine);
							cmsProcessVectorOffset.add((offSetTemp.get(k)).toString());
							lastCMSIndex=k;
							
						}
						
						if(offsetflag==true)
						{
							// a new "Heap before" after a fetched block closes that block; the line is processed again
							if( completeBlockFetched  && checkGCLine(dataLine, strMatchHeapBefore, strMatchHeapBeforeJDK5)!=-1)
							{
								endBracketsIndex=2;
								// The close below still runs in this pass because endBracketsIndex
								// is now set; the line itself is copied as the last line of the
								// closed block and then opens the next block on the repeated pass.
								k--;
								
							}
							
							// index 1 means a block is open and startIndex holds its first line.
							if(index==0 && checkGCLine(dataLine, strMatchHeapBefore, strMatchHeapBeforeJDK5)!=-1)
							{
								index=1;
								 startIndex=k;
							}
							// check for the string Heap after
							
							
							if(!completeBlockFetched && checkGCLine(dataLine, strMatchHeapAfter, strMatchHeapAfterJDK5)!=-1)
									completeBlockFetched=true;
							
							if(dataLine.trim().startsWith(strEndBlock))
							{
								endBracketsIndex=1;
							}
							 
							
							// if the cycle is complete and end Bracket also occured then both condition will stisfy .
							 if(completeBlockFetched && index==1 && endBracketsIndex!=0)
							{
								 // The closing line's offset becomes the complete-block offset, so
								 // the next sample can start after it. A "}" without a seen "Heap
								 // after" part leaves the block open.
								 lastCompleteBlockOffset= Long.parseLong(offSetTemp.get(k).toString());
								 lastBlockIndex=k;
								
								
								 for(int j=startIndex;j<=k;j++)
							    {
							    	 
							    	 vtProcess.add( vtData.get(j).toString().trim());
							    	 
							     }
								 if(endBracketsIndex==2)
								 {
									 // A block closed by the next "Heap before" line gets a "}"
									 // added so parseHeapData finds an end.
									 vtProcess.add(strEndBlock);
								 }
							     index=0;
							     endBracketsIndex=0;
							     completeBlockFetched=false;
							     startIndex=-1;
							  
							}
							
						}
						
					}
					// Stopped lines directly after the last block or CMS line are also taken as
					// complete; the first other line ends this.
					int varIndex=lastBlockIndex;
					if(lastCMSIndex >varIndex)
					{
						varIndex=lastCMSIndex;
					}
					for(int last=varIndex+1;last<vtData.size();last++){
						dataLine=vtData.get(last).toString().trim();
						if(dataLine!=null)
						{
							if(dataLine.contains("stopped") && dataLine.contains("sec"))
							{
								lastCompleteBlockOffset= Long.parseLong(offSetTemp.get(last).toString());
							     
							}else
							{
								break;
							}
						}
					}
					
					
					// The offset of the sample's last line, complete or not, goes to the model;
					// printHeapInfo compares the one saved for the previous sample with the
					// current last offset.
					long endOffSetofFile=Long.parseLong(offSetTemp.get(offSetTemp.size()-1).toString());
					model.setPrevCompleleOffset(endOffSetofFile);
					cmonLog.debugLog(className, "createProcessVector", "", "" , "Method called, Complete vector length =  "+vtData.size()+", process block length = "+vtProcess.size()+
							", Last complete block offSet = "+lastCompleteBlockOffset+", complete data file offSet = "+endOffSetofFile);
					return vtProcess;
				
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, "createProcessVector", "", "", "Exception", e);
			// On failure printHeapInfo falls back to parsing the raw lines.
			return null;
		}
	}
	
	
	
	/**
	 * Reports whether the text contains a "Heap before" marker in either spelling, the marker this
	 * reader needs.
	 */
	public static boolean isSunHeapInfo(String strIn) {
		
		if( strIn.indexOf(strMatchHeapBefore) == -1 && 
			strIn.indexOf(strMatchHeapBeforeJDK5) == -1)
			
			return false;
		
		return true;
	}
	
	
	/**
	 * Smallest young time of the period, seeded by the first entry; 0 when the list is empty.
	 */
	private double getMinTimeInYoungGC(){
		try{
			double minTime=0.0;
			if(arrListYGCTime.size() == 0) {
				
				return minTime;
			}
			double tempTime;
			for(int i = 0; i < arrListYGCTime.size(); i++) {
				
				tempTime=Double.parseDouble(arrListYGCTime.get(i).toString());
				if(i==0)
				{
					
					minTime=tempTime;
				}
				
			
					if(minTime>tempTime)
					{
						minTime=tempTime;
					}
				
				
			}
			return minTime;
		} catch(Exception e) {
			cmonLog.errorLog(className, "getMinTimeInYoungGC", "", "", "Exception - " + e);
			return 0;
		}
	}
	
	/**
	 * Largest young time of the period, seeded by the first entry; 0 when the list is empty.
	 */
	private double getMaxTimeInYoungGC(){
		try{
			double maxTime=0.0;
			if(arrListYGCTime.size() == 0) {
				
				return maxTime;
			}
			double tempTime;
			for(int i = 0; i < arrListYGCTime.size(); i++) {
				
				tempTime=Double.parseDouble(arrListYGCTime.get(i).toString());
				if(i==0)
				{
					
					maxTime=tempTime;
				}
				
			
					if(maxTime<tempTime)
					{
						maxTime=tempTime;
					}
				
				
			}
			return maxTime;
		} catch(Exception e) {
			cmonLog.errorLog(className, "getMaxTimeInYoungGC", "", "", "Exception - " + e);
			return 0;
		}
	}
	
	/**
	 * Returns the tenured minimum as left by parseHeapData and possibly lowered by getTGCTimePrd,
	 * so its value depends on that call having run first.
	 */
	private double getMinTimeInTenuredGC(){
		try{
			double minTime=0.0;
			
			minTime=minTimeBytenuredGC;
				
			return minTime;
		} catch(Exception e) {
			cmonLog.errorLog(className, "getMinTimeInTenuredGC", "", "", "Exception - " + e);
			return 0;
		}
	}
	
	
	/**
	 * Same as the minimum: the maximum from parseHeapData, possibly raised by getTGCTimePrd.
	 */
	private double getMaxTimeInTenuredGC(){
		try{
			double maxTime=0.0;
			
			maxTime=maxTimeBytenuredGC;
				
			return maxTime;
		} catch(Exception e) {
			cmonLog.errorLog(className, "getMaxTimeInTenuredGC", "", "", "Exception - " + e);
			return 0;
		}
	}
	
	/**
	 * Smallest overall time in the list, 0 when it is empty.
	 */
	private double getMinTimeInTotalGC(){
		try{
			double minTime=0.0;
			if(arrListOGCTime.size() == 0) {
				
				return minTime;
			}
			double tempTime;
			for(int i = 0; i < arrListOGCTime.size(); i++) {
				
				tempTime=Double.parseDouble(arrListOGCTime.get(i).toString());
				if(i==0)
				{
					
					minTime=tempTime;
				}
				
			
					if(minTime>tempTime)
					{
						minTime=tempTime;
					}
				
				
			}
			return minTime;
		} catch(Exception e) {
			cmonLog.debugLog(className, "getMinTimeInTotalGC", "", "", "Exception - " + e);
			return 0;
		}
	}
	
	/**
	 * Adds one tenured collection for each sample line that has "CMS-concurrent-sweep" together
	 * with "secs]", so a sweep line without a closing time is not counted. Each call adds again to
	 * numberOfTenuredGCPrd, so it runs once per printHeapInfo call.
	 */
	private long getNumberOfTenured()
	{
		String line="";
		 for(int k = 0; k < AllDataLines.size(); k++) {
			 line=AllDataLines.get(k).toString();
			 cmonLog.debugLog(className, "",  "", "","dataLine = "+line );
			 if(line.indexOf(strMatchCMSConcurrentSweepStart)!=-1 && line.indexOf(strMatchSeconds)!=-1)
			 {
				 cmonLog.debugLog(className, "",  "", "","The sweep Phase completed , so tenured GC will increase by 1" );
				
				 numberOfTenuredGCPrd = numberOfTenuredGCPrd + 1;
			 }
		
		 }
		return numberOfTenuredGCPrd;
	}
	
	/**
	 * Sets and returns the young plus tenured count; it follows getNumberOfTenured so that sweeps
	 * are included.
	 */
	private long getNumberOfTotal()
	{
		
		cmonLog.debugLog(className, "",  "", "","total number of cycles "+totalNumCycle );
		
		numberOfTotalGCPrd=numberOfTenuredGCPrd+numberOfYoungGCPrd;
		return numberOfTotalGCPrd;
	}
	/**
	 * Largest overall time in the list, 0 when it is empty.
	 */
	private double getMaxTimeInTotalGC(){
		try{
			double maxTime=0.0;
			
			if(arrListOGCTime.size() == 0) {
				
				
				return maxTime;
			}
			double tempTime;
			for(int i = 0; i < arrListOGCTime.size(); i++) {
				tempTime=Double.parseDouble(arrListOGCTime.get(i).toString());
				
				if(i==0)
				{
					
					maxTime=tempTime;
				}
				
			
					if(maxTime<tempTime)
					{
						maxTime=tempTime;
					}
				
				
			}
			return maxTime;
		} catch(Exception e) {
			cmonLog.debugLog(className, "getMaxTimeInTotalGC", "", "", "Exception - " + e);
			return 0;
		}
	}
	/**
	 * This function is called from the main method from where the control is passed from the main class to divide
	 * that filtered data into different parts , and return back to the calling class the modelOutput object
	 * to plot graph or other information.
	 * @param vtData vector containing raw data
	 * @param vtOffset vector containing offSet value
	 * @return GCModel model object
	 */
	@SuppressWarnings("unchecked")
	public GCModel printHeapInfo(Vector vtData, Vector vtOffset) {
		
		// Entry point per sample. It decides whether new data arrived, builds the block vector and
		// parses it. With at least one complete cycle it writes the last cycle's sizes and the
		// period times, counts and freed memory to the model; otherwise it writes only tenured and
		// CMS totals, and only when new data arrived. It then saves the CMS state and the sample's
		// last offset for the next call and resets the period counters.
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "Method called.");
		
		// 1. total YGC time, 2. total TGC time, 3. total OGC time
		double tempTime1 = 0;
		boolean newDataAppendFlag=false;
		
		
		long temporaryOffset=0;
		long prevOffset=0;
		// Last offset of this sample; vtOffset must not be empty.
		temporaryOffset = Long.parseLong(vtOffset.get(vtOffset.size()-1).toString());
		prevOffset=PreviousModel.getPrevCompleleOffset();
		
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "current last offset = "+temporaryOffset);
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "previous last offset = "+prevOffset);
		// New data exists only when this last offset is past the one saved for the previous
		// sample. Only then are the lines kept in AllDataLines for the sweep and Full GC checks;
		// otherwise those checks see no lines.
		if(temporaryOffset>prevOffset )
		{
			newDataAppendFlag=true;
			
			cmonLog.debugLog(className, "printHeapInfo", "", "" , "The current sample last Offset is larger than previous sample last Offset , means there some thing data got appended.");
			
			
			
			AllDataLines=vtData;
			cmonLog.debugLog(className, "printHeapInfo", "", "", "size of allDataLine in current model = "+AllDataLines .size());
			
			
		}else{
		cmonLog.debugLog(className, "printHeapInfo", "", "", "size of allDataLine in current model = "+AllDataLines .size());
		}
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "AllDataLines got appended in current Interval Are as follws");
		
		
		
		
		// The CMS and suspension vectors filled here are read by parseHeapData, so this call comes
		// first.
		Vector vtTemp = createProcessVector(vtData, vtOffset);
		AllLinesOfGCBlock=vtTemp;
		if(vtTemp == null)
			vtTemp = vtData;
		
		
		// The open CMS cycle state is taken from the output model, not from PreviousModel, so a
		// cycle begun earlier is closed only if the caller passes a model carrying that state.
		startTimeCMS=model.getStartTimeCMSCycle();
		flagStartCMSBlock=model.getStartCMSCycleFlag();
		parseHeapData(vtTemp);
		
		cmonLog.debugLog(className, "printHeapInfo", "", "", "totalNumCycle = " + totalNumCycle);
		if(totalNumCycle>0)
		{
		cmonLog.debugLog(className, "printHeapInfo", "", "" , " survivor1 Total MEMORY BEFORE gc ="+getSur1TotalMemBefore());
		
		// The zero-percent flags for eden and both survivors come from the last cycle's before-GC
		// percent.
		if(getEdenUsedMemPctBefore() == 0)
			model.setEdenUsedMemPctBeforeZeroFlag(true);
		else 
			model.setEdenUsedMemPctBeforeZeroFlag(false);
		
		if(getSur1UsedMemPctBefore() == 0)
			model.setSur1UsedMemPctBeforeZeroFlag(true);
		else
			model.setSur1UsedMemPctBeforeZeroFlag(false);
		
		if(getSur2UsedMemPctBefore() == 0)
			model.setSur2UsedMemPctBeforeZeroFlag(true);
		else
			model.setSur2UsedMemPctBeforeZeroFlag(false);
		
		
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "survivor1 Total used % BEFORE gc ="+getSur1UsedMemPctBefore());
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "survivor2 Total MEMORY BEFORE gc ="+getSur2TotalMemBefore());
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "survivor2 Total used % BEFORE gc ="+getSur2UsedMemPctBefore());
		
		model.setAllocateMemYoung(getTotalYGCMemBefore());
		model.setUsedMemYoung(getYGCUsedMemBefore());
		model.setYoungGCUsedMemPct(getYGCUsedMemPctBefore());
		model.setEdanAllocatedMemory(getEdenTotalMemBefore());
		model.setEdanUsedMemoryPCT(getEdenUsedMemPctBefore());
		model.setSur1AllocatedMemory(getSur1TotalMemBefore());
		model.setSur1UsedMemoryPCT(getSur1UsedMemPctBefore());
		model.setSur2AllocatedMemory(getSur2TotalMemBefore());
		model.setSur2UsedMemoryPCT(getSur2UsedMemPctBefore());
		
		model.setAllocateMemTenured(getTenuredTotalMemBefore());
		model.setUsedMemTenured(getTenuredUsedMemBefore());
		model.setPostUsedMemTenured(getTenuredUsedMemAfter());
		model.setTenuredGCUsedMemPct(getTenuredUsedMemPctBefore());
		
		model.setAllocateMemPerm(getPermTotalMemBefore());
		model.setUsedMemPerm(getPermUsedMemBefore());
		model.setPermGCUsedMemPct(getPermUsedMemPctBefore());
		
		// The time getters run in this order because getOGCTimePrd sums the fields the first two
		// fill.
		tempTime1 = getYGCTimePrd();	
		double tempTime2=0,  tempTime3=0;
		
		tempTime2=getTGCTimePrd(); 
		 tempTime3 = getOGCTimePrd();
		
		model.setTotalPrdTimeYoungGC(tempTime1);
		model.setTotalPrdTimeTenuredGC(tempTime2);
		model.setTotalGCPause(tempTime3);
		
		// Freed memory is computed again for the total; both methods only read state, so the
		// values match.
		model.setFreedMemByYoungGC(getFreedMemByYGC());
		model.setTotalPrdTenuredFreedMemory(getFreedMemByTGC());
		model.setTotalPrdFreedMemory(getFreedMemByYGC() + getFreedMemByTGC());
		
		model.setPrdYongGC(numberOfYoungGCPrd);
		// getNumberOfTenured adds the sweep count here, before getNumberOfTotal and
		// getAvgFreedMemory read the tenured count.
		model.setPrdTenuredGC(getNumberOfTenured());
		model.setTotalPrdGC(getNumberOfTotal());
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "Setting number of GC = " + numberOfYoungGCPrd + "/" + numberOfTenuredGCPrd);
		
		// Footprint is the young total plus the tenured total before the last cycle, in KB.
		model.setFootPrintGC(getTotalYGCMemBefore() + getTenuredTotalMemBefore());
		
		model.setUsedMemGC(getUsedMemByGC());
		model.setAverageFreedMemory(getAvgFreedMemory());
		
		model.setMinTimeInYoungGC(getMinTimeInYoungGC());
		model.setMaxTimeInYoungGC(getMaxTimeInYoungGC());
		model.setMinTimeInTenuredGC(this.getMinTimeInTenuredGC());
		model.setMaxTimeInTenuredGC(this.getMaxTimeInTenuredGC());
		model.setSuspensionTime(suspensionTime);
		// The overall extremes combine the young and tenured ones; for example a young minimum of
		// 0.01 and a tenured minimum of 0.3 give 0.01.
		if(getMinTimeInYoungGC()<getMinTimeInTenuredGC())  
		  model.setMinTimeInTotalGC(getMinTimeInYoungGC());
		else
		  model.setMinTimeInTotalGC(getMinTimeInTenuredGC());
		
		if(getMaxTimeInYoungGC()>getMaxTimeInTenuredGC())  
		  model.setMaxTimeInTotalGC(getMaxTimeInYoungGC());
		else
		  model.setMaxTimeInTotalGC(getMaxTimeInTenuredGC());
		
		}else{
			cmonLog.debugLog(className, "printHeapInfo", "", "" , "No full cycles found , still we will show only occurance of tenured or Young GC .");
			// Without a complete cycle no per-cycle size can be read, so only totals that do not
			// index the lists are written, and only for new data.
			if(newDataAppendFlag)
			{
					model.setTotalPrdTenuredFreedMemory(getFreedMemByTGC());
					model.setTotalPrdFreedMemory(getFreedMemByYGC() + getFreedMemByTGC());
					model.setPrdTenuredGC(getNumberOfTenured());
					model.setTotalPrdGC(numberOfYoungGCPrd + numberOfTenuredGCPrd);
					model.setSuspensionTime(suspensionTime);
					double tempTime2=0, tempTime3=0;
					tempTime2=getTGCTimePrd(); 
					tempTime3 = getOGCTimePrd();
					model.setTotalPrdTimeTenuredGC(tempTime2);
					model.setTotalGCPause(tempTime3);
					
					model.setMinTimeInTenuredGC(getMinTimeInTenuredGC());
					model.setMaxTimeInTenuredGC(getMaxTimeInTenuredGC());
					model.setMinTimeInTotalGC(getMinTimeInTenuredGC());
					model.setMaxTimeInTotalGC(getMaxTimeInTenuredGC());
				
			}
		}
				
		
		
		
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "Going to set CMS counters.");
				//setting all correct info foe CMS counters to show CMS . 
		model.setStartTimeCMSCycle(startTimeCMS);
		model.setStartCMSCycleFlag(flagStartCMSBlock);
		cmonLog.debugLog(className, "",  "", "", "cms cycle was "+model.getStartCMSCycleFlag());
		cmonLog.debugLog(className, "",  "", "", "the cms start time is "+model.getStartTimeCMSCycle());
		
				
		cmonLog.debugLog(className, "",  "", "", "Tenured PreUsed memory = "+model.getUsedMemTenured());
		cmonLog.debugLog(className, "",  "", "", "Tenured PostUsed memory = "+model.getPostUsedMemTenured());
		cmonLog.debugLog(className, "",  "", "", "Tenured freed memory = "+model.getTotalPrdTenuredFreedMemory());
		
		
		cmonLog.debugLog(className, "",  "", "", "Previous model Tenured PreUsed memory = "+PreviousModel.getUsedMemTenured());
		cmonLog.debugLog(className, "",  "", "", "previous model Tenured PostUsed memory = "+PreviousModel.getPostUsedMemTenured());
		cmonLog.debugLog(className, "",  "", "", "Previous model Tenured freed memory = "+PreviousModel.getTotalPrdTenuredFreedMemory());
		
		
		
		cmonLog.debugLog(className, "printHeapInfo", "", "" , "Set all gc data info.");
		
		// Counters, the suspension total and the sample lines are reset, while the per-cycle
		// lists, the summed times and totalNumCycle keep their values.
		numberOfYoungGCPrd = 0;
		numberOfTenuredGCPrd = 0;
		suspensionTime=0;
		// AllDataLines may be the caller's vtData itself, assigned above, and clearing it then
		// empties that vector too.
		AllDataLines.clear();
		suspensionVectorData.clear();
		
		// PreviousModel now holds this sample's last offset, the value the next call compares
		// against.
		PreviousModel.setPrevCompleleOffset(temporaryOffset);
		
		return model;
	}
	
	
}
