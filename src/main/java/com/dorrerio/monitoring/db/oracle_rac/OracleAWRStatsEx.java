/*
 * Runs as a background thread that, on each cycle, picks the newest file in a directory whose name
 * matches a wildcard. It parses that file as an HTML report with Jericho and fills per-instance
 * maps of DB, time model, foreground wait, current blocks served and system statistics models,
 * keyed by instance name. run calls getAndSetData every interval; getAndSetData chooses the file
 * through setLatestFile, and iterateDataList finds section headings, jumps to the next table and
 * hands it to a parse method. Consumer threads call the create methods, which clear a map and wait
 * on this object's monitor until a notifyAll from getAndSetData or run.
 */
package com.dorrerio.monitoring.db.oracle_rac;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import net.htmlparser.jericho.Config;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.LoggerProvider;
import net.htmlparser.jericho.Source;

/**
 * The thread running run and the threads calling the create methods share every map field,
 * coordinated only through this object's monitor.
 */
public class OracleAWRStatsEx extends Thread{

	/**
	 * Static, so every instance shares one logger and one utils object, and each constructor call
	 * replaces them for all instances; validateStrAsDouble, being static, relies on this.
	 */
	private static CmonLog cmonLog = null;
	private static CmonUtils cmonUtils = null;
	private static String className = "OracleAWRStats";
	/**
	 * Sampling period in milliseconds; stays -1 until setInterval is first called, and run
	 * subtracts each cycle's processing time from it.
	 */
	private long interval = -1; // in milli seconds
	/**
	 * Cleared by the first getAndSetData call, so the existence and directory checks on filePath
	 * run only once.
	 */
	private boolean isFirstTime = true;
	/**
	 * Full path ending in a wildcard file name; initFileName splits it into fileName, the pattern,
	 * and filePath, the directory.
	 */
	private String logFileNameWithPath = "";
	private String fileName = "";
	private String filePath = "";
	/**
	 * Set by run when a cycle fails, and checked in the same loop pass to interrupt the thread.
	 */
	private boolean stopThread = false;
	
	//Reference of DBModelClass
	private HashMap<String,DBModel> instanceDBStatsMap = new HashMap<String,DBModel>();
	/**
	 * Each of these maps is keyed by DB instance name, the value side of instanceIdMap; the create
	 * methods clear them, the parse methods refill them, and the getters hand out the same
	 * objects.
	 */
	private HashMap<String,TimeModel> instanceTimeModelMap = new HashMap<String,TimeModel>();
	private HashMap<String,ForeGroundWaitModel> instanceForeGroundWaitMap = new HashMap<String, ForeGroundWaitModel>();
	private HashMap<String,CurrentBlocksServedModel> instanceCurrentBlocksServedMap = new HashMap<String,CurrentBlocksServedModel>();
	private HashMap<String,SystemsStatsModel> instatceSystemStatsMap = new HashMap<String,SystemsStatsModel>();
	//key-instance hash code
	//value - DB instance Name
	public HashMap<String,String> instanceIdMap = new HashMap<String,String>();

	//Flag need to be set for the required models
	private boolean dbStatsRequired = false;
	/**
	 * Set only through setGraphType, or setDMModelRequired for the DB flag, and read through the
	 * boolean accessors; iterateDataList fills every map whatever these flags say.
	 */
	private boolean timeModelRequired  = false; 
	private boolean foreGroundModelRequired  = false; 
	private boolean currentBlocksServedModelRequired  = false; 
	private boolean systemStatsModelRequired  = false; 

	//GraphType constants	
	public static String DBStats = "DBStats"; 
	public static String TimeStats= "TimeStats";
	public final static String ForeGroundStats= "ForeGroundStats";
	/**
	 * setGraphType compares case-insensitively against these string values, so this constant
	 * matches the text ConcurrentServedStats, not its field name.
	 */
	public final static String CurrentBlocksServedStats= "ConcurrentServedStats";
	public final static String SystemStats= "SystemStats";

	/*Following code created to have the time stamp based order of the file*/
	private TreeSet<File> sortedSetOfFiles;
	/**
	 * Newest matching file chosen by setLatestFile; it is the file getAndSetData reads each cycle.
	 */
	private File lastFile;
	/**
	 * Modification time of lastFile, recorded when setLatestFile chooses it.
	 */
	private long  lastModificationDate = 0l;


	/**
	 * Order matters: the static logger and utils are assigned before setGraphType and initFileName
	 * run, because both of those log through the static field.
	 */
	public OracleAWRStatsEx(CmonLog cmonLog, CmonUtils cmonUtils, String graphType, String logFileNameWithPath) {
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "OracleAWRStats", "", "", "Constructor Called");
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.logFileNameWithPath = logFileNameWithPath;
		setGraphType(graphType);
		initFileName();
		// The addAll override empties the set first, so each setLatestFile call replaces the
		// contents with the current directory listing instead of keeping files seen before;
		// CustomComparator keeps the set ordered by modification time, so last() is the newest
		// file.
		sortedSetOfFiles = new TreeSet<File>(new CustomComparator()) {
			public boolean addAll(Collection<? extends File> col) {
				super.clear(); // will truncate the list.
				return super.addAll(col);
			}
		};
	}

	/**
	 * Splits at the last File.separator: with / as separator, /data/awr/awr_*.html gives fileName
	 * awr_*.html and filePath /data/awr. Without a separator both fields keep their current
	 * values, which start empty.
	 */
	private void initFileName() {
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "initFileName", "", "", "Method Called");

		int i = logFileNameWithPath.lastIndexOf(File.separator);
		if (i != -1) {
			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "initFileName", "", "", "Specific path is given, use current directory");
			fileName = logFileNameWithPath.substring(i + 1, logFileNameWithPath.length());
			filePath = logFileNameWithPath.substring(0, i);
		}
	}
	
	/**
	 * Called by a consumer thread. It clears the shared map, then wait() releases this object's
	 * monitor so the monitor thread can enter the synchronized getAndSetData and refill it. The
	 * caller resumes after notifyAll from a successful getAndSetData or from run after a failed
	 * cycle, and receives the live map, not a copy, so writes from later cycles show through.
	 * Returns null if interrupted while waiting.
	 */
	public synchronized HashMap<String,DBModel> createDBStatsObj(){

		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createCacheSizeStatsObj", "", "", "Method called.");

		if (instanceDBStatsMap == null){
			instanceDBStatsMap = new HashMap<String,DBModel>();
		}else{
			// Cleared before waiting, so after the wake the map holds what the next cycle wrote;
			// after a failed cycle it may still be empty.
			instanceDBStatsMap.clear();
		}
		try{
			wait();
		}catch(InterruptedException Ie){
			cmonLog.stackTraceLog(this.className, "createCacheSizeStatsObj", "", "", "Exception - ", Ie);
			return null;
		}
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createCacheSizeStatsObj", "", "", "Object of cacheSizeStatsObj= "+instanceDBStatsMap.toString());

		return instanceDBStatsMap;
	}
	
	/**
	 * Same handshake as createDBStatsObj: clear, wait for the next notifyAll, then return the
	 * shared time model map, or null on interrupt.
	 */
	public synchronized HashMap<String,TimeModel> createTimeModelObj(){

		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createTimeModelObj", "", "", "Method called.");

		if (instanceTimeModelMap == null){
			instanceTimeModelMap = new HashMap<String,TimeModel>();
		}else{
			instanceTimeModelMap.clear();
		}
		try{
			wait();
		}catch(InterruptedException Ie){
			cmonLog.stackTraceLog(this.className, "createTimeModelObj", "", "", "Exception - ", Ie);
			return null;
		}
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createTimeModelObj", "", "", "Object of time model stats = "+instanceTimeModelMap.toString());

		return instanceTimeModelMap;
	}
	
	/**
	 * Same handshake as createDBStatsObj, for the foreground wait class map.
	 */
	public synchronized HashMap<String,ForeGroundWaitModel> createForeGroundWaitModel(){

		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createForeGroundWaitModel", "", "", "Method called.");

		if (instanceForeGroundWaitMap == null){
			instanceForeGroundWaitMap = new HashMap<String,ForeGroundWaitModel>();
		}else{
			instanceForeGroundWaitMap.clear();
		}
		try{
			wait();
		}catch(InterruptedException Ie){
			cmonLog.stackTraceLog(this.className, "createForeGroundWaitModel", "", "", "Exception - ", Ie);
			return null;
		}
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createForeGroundWaitModel", "", "", "Object of ForeGroundWaitClass statistics = "+instanceForeGroundWaitMap.toString());
		return instanceForeGroundWaitMap;
	}
	
	/**
	 * Same handshake as createDBStatsObj, for the current blocks served map.
	 */
	public synchronized HashMap<String,CurrentBlocksServedModel> createCurrentBlocksServedModel(){

		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createCurrentBlocksServedModel", "", "", "Method called.");

		if (instanceCurrentBlocksServedMap == null){
			instanceCurrentBlocksServedMap = new HashMap<String,CurrentBlocksServedModel>();
		}else{
			instanceCurrentBlocksServedMap.clear();
		}
		try{
			wait();
		}catch(InterruptedException Ie){
			cmonLog.stackTraceLog(this.className, "createCurrentBlocksServedModel", "", "", "Exception - ", Ie);
			return null;
		}
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createCurrentBlocksServedModel", "", "", "Object of ForeGroundWaitClass statistics = "+instanceForeGroundWaitMap.toString());
		return instanceCurrentBlocksServedMap;
	}
	
	/**
	 * Same handshake as createDBStatsObj, for the system statistics map.
	 */
	public synchronized HashMap<String, SystemsStatsModel> createSysStatModel(){

		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createSysStatModel", "", "", "Method called.");

		if (instatceSystemStatsMap == null){
			instatceSystemStatsMap = new HashMap<String, SystemsStatsModel>();
		}else{
			instatceSystemStatsMap.clear();
		}
		try{
			wait();
		}catch(InterruptedException Ie){
			cmonLog.stackTraceLog(this.className, "createSysStatModel", "", "", "Exception - ", Ie);
			return null;
		}
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(this.className, "createSysStatModel", "", "", "Object of ForeGroundWaitClass statistics = "+instanceForeGroundWaitMap.toString());

		return instatceSystemStatsMap;
	}
	
	/**
	 * Runs on the monitor thread while holding this object's monitor, so create callers stay
	 * blocked until it calls notifyAll or returns. It checks the directory once, picks the newest
	 * matching file, parses it and wakes the waiters. It returns false for a missing directory, no
	 * matching file, a vanished file or any exception, and none of those paths call notifyAll
	 * here.
	 */
	public synchronized boolean getAndSetData() {
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "getAndSetData", "", "", "Method called. log file name = "+this.logFileNameWithPath+"" +
					"for flag states as DB Stats="+isDBModelRequired());
		try {

			// filePath is the directory part from initFileName. Only the first call checks it
			// here; later calls rely on setLatestFile, whose listing fails and returns false if
			// the path is no longer a directory.
			File f = new File(filePath);
			if (isFirstTime) {
				isFirstTime = false;
				if (!f.exists()){
					if (cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, "getAndSetData", "", "", "Empty data. File not present =  "+filePath);
					cmonLog.errorLog(className, "getAndSetData", "", "", "Empty data. File not present =  "+filePath);
					// Returning false here makes run stop the thread, so a missing directory on
					// the first cycle ends monitoring.
					return false;
				}else if (!f.isDirectory()) { // If not direcotry
					if (cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, "getAndSetData", "", "", "Given path is not a directory. Path - "+filePath);
					cmonLog.errorLog(className, "getAndSetData", "", "", "Given path is not a directory. Path - "+filePath);
					return false;
				}
			}

			// The directory is listed again on every cycle, so a newer matching file replaces the
			// one read last time.
			if(!setLatestFile(f))
				return false;

			if (lastFile == null){ // if last file is null
				setLatestFile(f);
			}

			// The file can be deleted between the listing and this read; it is forgotten so the
			// next listing chooses again.
			if (!lastFile.exists()){ // Check last file present or not
				if (cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "getAndSetData", "", "", "File does not exist. File - "+lastFile.getName());
				cmonUtils.ns_log_event("Warning","File does not exist. File - "+lastFile.getName());
				lastFile = null;  // making last file null if file is not exist.
				return false;
			}

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "getAndSetData", "", "",  "Going to read Log file . logFileNameWithPath = " + logFileNameWithPath);
		
			
			FileInputStream fstream = new FileInputStream(lastFile);

			//Get the data from the current file
			BufferedReader buffferReader = new BufferedReader(new InputStreamReader(fstream));

			//Disable LoggerProvider for jericho
			Config.LoggerProvider=LoggerProvider.DISABLED ;

			// Source reads the whole report from the reader before iterateDataList walks its
			// elements.
			Source source = new Source(buffferReader); //Get the source which is to be parsed
			
			// iterateDataList returns false only when its own scan throws; failures inside the
			// individual table parsers are logged there and do not end this path.
			if (!iterateDataList(source)){
				if (cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "getAndSetData", "", "", "Could not set data. File - "+lastFile.getName());
				return false;
			}
			
			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "getAndSetData", "", "", "Going to notify All threads parsing File - "+lastFile.getName());
		
			// Wakes every thread blocked in a create method. This is reached only when
			// iterateDataList returns true; on a failed parse or a missing file, run wakes the
			// waiting callers when it stops the thread.
			notifyAll();
			return true;
		} catch (Exception e) {
			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "getAndSetData", "", "", "Exception in parsing File - "+lastFile.getName());

			cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception - ", e);
			return false;
		}
	}
	
	/**
	 * Strips thousands separators before parsing, so 1,234.5 gives 1234.5. Blank, non-numeric or
	 * null input yields 0, so a missing cell cannot be told apart from a real zero.
	 */
	private double getDouble(String str){
		try{
			//remove , from String, which is required to parse it as double
			return Double.parseDouble(str.replace(",", ""));
		}catch(Exception e){
			return 0;
		}
	}
	
	/**
	 * Long version of getDouble: 1,234 gives 1234, but text with a decimal point such as 12.5
	 * fails Long.parseLong and yields 0.
	 */
	private long getNumeric(String str){
		try{
			//remove , from String, which is required to parse it as integer
			return Long.parseLong(str.replace(",", ""));
		}catch(Exception e){
			return 0;
		}
	}
	
	/**
	 * Reads the instance table. Every row after the header maps the column 1 text to the column 2
	 * instance name in instanceIdMap, and a fresh DBModel keyed by that name takes columns 8 to
	 * 11. This table must be parsed before the others, which use instanceIdMap both for their row
	 * count and to find the name key.
	 */
	private boolean parseDBInsance(Element element) {
		try{
			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseDBInsance", "", "", "method called");
			
			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			
			// Starts at 1 to skip the header row; unlike the other parsers, this loop covers every
			// row in the table rather than instanceIdMap.size() rows.
			for(int ii=1;ii<tr_list.size();ii++){
				// Indexes count every element inside the row as Jericho lists them, so nested
				// markup inside a cell would shift every later index.
				List<Element> td_list = tr_list.get(ii).getAllElements();
				String instanceNameStr = td_list.get(2).getTextExtractor().toString();
				
				//Map the instance hash code to the DB instance name
				instanceIdMap.put(td_list.get(1).getTextExtractor().toString(),instanceNameStr);
				
				// A new model per row replaces any earlier model for the same name, dropping the
				// cache size and OS values from a previous cycle until those tables are parsed
				// again.
				DBModel model = new DBModel();

				model.setElapsedTimeInMins(getDouble(td_list.get(8).getTextExtractor().toString()));
				model.setDBTimeInMins(getDouble(td_list.get(9).getTextExtractor().toString()));
				model.setUpTimeInHrs(getDouble(td_list.get(10).getTextExtractor().toString()));
				model.setAvgActiveSessions(getDouble(td_list.get(11).getTextExtractor().toString()));

				if(instanceDBStatsMap != null)
					this.instanceDBStatsMap.put(instanceNameStr, model);
			}
			
			 return true;
		}catch(Exception e){
         cmonLog.stackTraceLog(className, "parseDBInsance", "", "", "Exception in parsing instance or DB stats", e);
			 return false;
		}
	}

	/**
	 * Updates DBModels already created by parseDBInsance, looking up each row by its column 1 id
	 * through instanceIdMap. Most values come in column pairs read through getNonEmptyValue, which
	 * prefers the second column of each pair; log buffer is the single column 18.
	 */
	private boolean parseCacheSize(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseCacheSize", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);

			// Data starts at row 2, one row later than in the other tables, so two header rows are
			// skipped; with 2 instances, rows 2 and 3 are read.
			int iTr=2;
			for(int ii=0;ii<instanceIdMap.size();ii++){
			List<Element> td_list;
				td_list = tr_list.get(iTr).getAllElements();

				// If the id is missing from instanceIdMap or no model exists for the name, model
				// is null and the first setter throws, which abandons the rest of this table.
				DBModel model = this.instanceDBStatsMap.get(instanceIdMap.get(td_list.get(1).getTextExtractor().toString()));
				
				model.setMemoryTarget(getDouble(getNonEmptyValue(td_list.get(2).getTextExtractor().toString(), td_list.get(3).getTextExtractor().toString())));
				model.setSGATarget(getDouble(getNonEmptyValue(td_list.get(4).getTextExtractor().toString(), td_list.get(5).getTextExtractor().toString())));
				model.setDBCache(getDouble(getNonEmptyValue(td_list.get(6).getTextExtractor().toString(), td_list.get(7).getTextExtractor().toString())));
				model.setSharedPool(getDouble(getNonEmptyValue(td_list.get(8).getTextExtractor().toString(), td_list.get(9).getTextExtractor().toString())));
				model.setLargePool(getDouble(getNonEmptyValue(td_list.get(10).getTextExtractor().toString(), td_list.get(11).getTextExtractor().toString())));
				model.setJavaPool(getDouble(getNonEmptyValue(td_list.get(12).getTextExtractor().toString(), td_list.get(13).getTextExtractor().toString())));
				model.setStreamsPool(getDouble(getNonEmptyValue(td_list.get(14).getTextExtractor().toString(), td_list.get(15).getTextExtractor().toString())));
				model.setPGATarget(getDouble(getNonEmptyValue(td_list.get(16).getTextExtractor().toString(), td_list.get(17).getTextExtractor().toString())));
				model.setLogBuffer(getDouble(td_list.get(18).getTextExtractor().toString()));
				iTr++;
			}
			 return true;
		}catch(Exception e){
        cmonLog.stackTraceLog(className, "parseCacheSize", "", "", "Exception in parsing Cache Size", e);
			 return false;
		}
	}
	
	/**
	 * Adds the percentage columns 2 to 10 to the TimeModels created by parseTimeModel, so the Time
	 * Model table must come earlier in the report; otherwise the lookup returns null and the
	 * method returns false.
	 */
	private boolean parseTimePctModel(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseTimePctModel", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			// Row 0 is the header. The loop reads one row per entry in instanceIdMap, so with 3
			// instances rows 1, 2 and 3 are read and any further rows are ignored.
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();

				final String dBInstanceName = td_list.get(1).getTextExtractor().toString();
				final TimeModel model = this.instanceTimeModelMap.get(instanceIdMap.get(dBInstanceName));
				
				model.setDBTimePct(getDouble(td_list.get(2).getTextExtractor().toString()));
				model.setDBCPUPct(getDouble(td_list.get(3).getTextExtractor().toString()));
				model.setSQLExecElaPct(getDouble(td_list.get(4).getTextExtractor().toString()));
				model.setParseElaPct(getDouble(td_list.get(5).getTextExtractor().toString()));
				model.setHardParseElaPct(getDouble(td_list.get(6).getTextExtractor().toString()));
				model.setPL_SQLElaPct(getDouble(td_list.get(7).getTextExtractor().toString()));
				model.setJavaElaPct(getDouble(td_list.get(8).getTextExtractor().toString()));
				model.setBgTimePct(getDouble(td_list.get(9).getTextExtractor().toString()));
				model.setBgCPUPct(getDouble(td_list.get(10).getTextExtractor().toString()));

				if (cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "parseTimePctModel", "", "", "Time Model Stats = " + model);

				iTr++;
			}

			return true;
		}catch(Exception e){
          e.printStackTrace();
         cmonLog.stackTraceLog(className, "parseTimePctModel", "", "", "Exception in parsing OS Stats", e);
			 return false;
		}
	}
	
	/**
	 * Creates a fresh TimeModel for each instance row from columns 2 to 10 and stores it under the
	 * instance name found through instanceIdMap, replacing any model from an earlier cycle.
	 */
	private boolean parseTimeModel(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseTimeModel", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();
				final TimeModel model = new TimeModel();
				
				final String dBInstanceName = td_list.get(1).getTextExtractor().toString();
				
				model.setDBTime(getDouble(td_list.get(2).getTextExtractor().toString()));
				model.setDBCPU(getDouble(td_list.get(3).getTextExtractor().toString()));
				model.setSQLExecEla(getDouble(td_list.get(4).getTextExtractor().toString()));
				model.setParseEla(getDouble(td_list.get(5).getTextExtractor().toString()));
				model.setHardParseEla(getDouble(td_list.get(6).getTextExtractor().toString()));
				model.setPL_SQLEla(getDouble(td_list.get(7).getTextExtractor().toString()));
				model.setJavaEla(getDouble(td_list.get(8).getTextExtractor().toString()));
				model.setBgTime(getDouble(td_list.get(9).getTextExtractor().toString()));
				model.setBgCPU(getDouble(td_list.get(10).getTextExtractor().toString()));
				// An id missing from instanceIdMap makes the key null, which HashMap accepts, so
				// such a row is stored under the null key.
				this.instanceTimeModelMap.put(instanceIdMap.get(dBInstanceName), model);
				iTr++;
			}

			return true;
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "parseTimeModel", "", "", "Exception in parsing OS Stats", e);
			return false;
		}
	}
	
	/**
	 * Same pattern as parseTimePctModel: fills the percentage columns 2 to 12 into the models
	 * created by parseForeGroundModel, which must run first.
	 */
	private boolean parseForeGroundPctModel(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseForeGroundPctModel", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();

				final String dBInstanceName = td_list.get(1).getTextExtractor().toString();
				final ForeGroundWaitModel model = this.instanceForeGroundWaitMap.get(instanceIdMap.get(dBInstanceName));
				model.setUserIOPct(getDouble(td_list.get(2).getTextExtractor().toString()));
				model.setSysIOPct(getDouble(td_list.get(3).getTextExtractor().toString()));
				model.setOthersPct(getDouble(td_list.get(4).getTextExtractor().toString()));
				model.setApplicPct(getDouble(td_list.get(5).getTextExtractor().toString()));
				model.setCommitPct(getDouble(td_list.get(6).getTextExtractor().toString()));
				model.setNetworkPct(getDouble(td_list.get(7).getTextExtractor().toString()));
				model.setConcurcyPct(getDouble(td_list.get(8).getTextExtractor().toString()));
				model.setConfigPct(getDouble(td_list.get(9).getTextExtractor().toString()));
				model.setClusterPct(getDouble(td_list.get(10).getTextExtractor().toString()));
				model.setDBCPUPct(getDouble(td_list.get(11).getTextExtractor().toString()));
				model.setDBTimePct((getDouble(td_list.get(12).getTextExtractor().toString())));
				if (cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "parseForeGroundPctModel", "", "", "Time Model Stats = " + model);

				iTr++;
			}

			return true;
		}catch(Exception e){
      cmonLog.stackTraceLog(className, "parseForeGroundPctModel", "", "", "Exception in parsing OS Stats", e);
			return false;
		}
	}
	
	/**
	 * Creates one ForeGroundWaitModel per instance row from columns 2 to 12, eleven wait class
	 * values, and keys it by instance name.
	 */
	private boolean parseForeGroundModel(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseForeGroundModel", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();
				final ForeGroundWaitModel model = new ForeGroundWaitModel();

				final String dBInstanceName = td_list.get(1).getTextExtractor().toString();
				
				model.setUserIO(getDouble(td_list.get(2).getTextExtractor().toString()));
				model.setSysIO(getDouble(td_list.get(3).getTextExtractor().toString()));
				model.setOthers(getDouble(td_list.get(4).getTextExtractor().toString()));
				model.setApplic(getDouble(td_list.get(5).getTextExtractor().toString()));
				model.setCommit(getDouble(td_list.get(6).getTextExtractor().toString()));
				model.setNetwork(getDouble(td_list.get(7).getTextExtractor().toString()));
				model.setConcurcy(getDouble(td_list.get(8).getTextExtractor().toString()));
				model.setConfig(getDouble(td_list.get(9).getTextExtractor().toString()));
				model.setCluster(getDouble(td_list.get(10).getTextExtractor().toString()));
				model.setDBCPU(getDouble(td_list.get(11).getTextExtractor().toString()));
				model.setDBTime((getDouble(td_list.get(12).getTextExtractor().toString())));
				this.instanceForeGroundWaitMap.put(instanceIdMap.get(dBInstanceName), model);
				iTr++;
			}

			return true;
		}catch(Exception e){
			e.printStackTrace() ;
         cmonLog.stackTraceLog(className, "parseForeGroundModel", "", "", "Exception in parsing OS Stats", e);
			return false;
		}
	}
	
	/**
	 * Fills per-transaction values into the SystemsStatsModel created by parseSystemStats, so the
	 * System Statistics table must come first.
	 */
	private boolean parseSystemStatsPerTx(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseSystemStatsPerTx", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();
				
				final String dBInstanceName = td_list.get(1).getTextExtractor().toString();
				final SystemsStatsModel model = this.instatceSystemStatsMap.get(instanceIdMap.get(dBInstanceName));

				
				// ij is post-incremented in each call, so the setter order below is the column
				// order 2 to 10; inserting or removing a setter shifts every later column.
				int ij = 2;
				
				model.setNoOfLogicalReadsPerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setNoOfPhysicalReadsPerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setNoOfPhysicalWritesPerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setRedoSizePerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setBlockChangesPerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setUserCallsPerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setExecsPerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setParsesPerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setLogonsPerTran(getDouble(td_list.get(ij++).getTextExtractor().toString()));

				iTr++;
			}

			return true;
		}catch(Exception e){
         cmonLog.stackTraceLog(className, "parseSystemStatsPerTx", "", "", "Exception in parsing OS Stats", e);
			 return false;
		}
	}
	
	/**
	 * Like parseSystemStatsPerTx, but reads ten per-second columns, 2 to 11, the last being
	 * transactions per second.
	 */
	private boolean parseSystemStatsPerSec(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseSystemStatsPerSec", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();
				
				final String dBInstanceName = td_list.get(1).getTextExtractor().toString();
				final SystemsStatsModel model = this.instatceSystemStatsMap.get(instanceIdMap.get(dBInstanceName));
				
				
				int ij = 2;
				
				model.setNoOfLogicalReadsPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setNoOfPhysicalReadsPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setNoOfPhysicalWritesPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setRedoSizePerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setBlockChangesPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setUserCallsPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setExecsPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setParsesPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setLogonsPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setTxnsPerSec(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				
				iTr++;
			}

			return true;
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "parseSystemStatsPerSec", "", "", "Exception in parsing OS Stats", e);
			return false;
		}
	}
	
	/**
	 * Creates the SystemsStatsModel for each instance from ten absolute counts in columns 2 to 11,
	 * parsed with getNumeric, so a count written with a decimal point becomes 0.
	 */
	private boolean parseSystemStats(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseSystemStats", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();
				
				final String dBInstanceName = td_list.get(1).getTextExtractor().toString();
				final SystemsStatsModel model = new SystemsStatsModel();
				
				int ij = 2;
				
				model.setNoOfLogicalReads(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setNoOfPhysicalReads(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setNoOfPhysicalWrites(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setRedoSize(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setBlockChanges(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setUserCalls(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setExecs(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setParses(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setLogons(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setTxns(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				
				this.instatceSystemStatsMap.put(instanceIdMap.get(dBInstanceName), model);
				iTr++;
			}

			return true;
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "parseSystemStats", "", "", "Exception in parsing OS Stats", e);
			return false;
		}
	}
	
	/**
	 * Reads eighteen columns, 2 to 19, in three groups of six for pins, flushes and writes: a
	 * count parsed as a long, then five percentage buckets parsed as doubles. A fresh model for
	 * each instance replaces the earlier one.
	 */
	private boolean parseCurrentBlocksServedModel(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseCurrentBlocksServedModel", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();
				final CurrentBlocksServedModel model = new CurrentBlocksServedModel();

				final String dBInstanceName = td_list.get(1).getTextExtractor().toString();
				
				int ij = 2;
				
				
				model.setNoOfPins(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setPinsOneMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setPinsTenMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setPinsHundredMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setPinsOneSecPct((getDouble(td_list.get(ij++).getTextExtractor().toString())));
				model.setPinsTenSecPct((getDouble(td_list.get(ij++).getTextExtractor().toString())));
				model.setNoOfFlushes(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setFlushOneMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setFlushTenMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setFlushHundredMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setFlushOneSecPct((getDouble(td_list.get(ij++).getTextExtractor().toString())));
				model.setFlushTenSecPct((getDouble(td_list.get(ij++).getTextExtractor().toString())));
				model.setNoOfWrites(getNumeric(td_list.get(ij++).getTextExtractor().toString()));
				model.setWritesOneMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setWritesTenMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setWritesHundredMsPct(getDouble(td_list.get(ij++).getTextExtractor().toString()));
				model.setWritesOneSecPct((getDouble(td_list.get(ij++).getTextExtractor().toString())));
				model.setWritesTenSecPct((getDouble(td_list.get(ij++).getTextExtractor().toString())));
				
				this.instanceCurrentBlocksServedMap.put(instanceIdMap.get(dBInstanceName), model);
				iTr++;
			}

			return true;
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "parseForeGroundModel", "", "", "Exception in parsing OS Stats", e);
			return false;
		}
	}
	
	/**
	 * Adds CPU counts from columns 2 to 4 as longs, and load, utilisation percentages, times and
	 * memory from columns 5 to 15, to the DBModels from parseDBInsance; a row whose id has no
	 * model makes the method return false.
	 */
	private boolean parseOSStatistics(Element element) {

		try{

			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "parseOSStatistics", "", "", "method called");

			List<Element> tr_list = element.getAllElements(HTMLElementName.TR);
			int iTr=1;
			for(int ii=0;ii<instanceIdMap.size();ii++){
				List<Element> td_list = tr_list.get(iTr).getAllElements();
				DBModel model = this.instanceDBStatsMap.get(instanceIdMap.get(td_list.get(1).getTextExtractor().toString()));
				
				model.setNoOfCPUs(getNumeric(td_list.get(2).getTextExtractor().toString()));
				model.setNoOfCPUCores(getNumeric(td_list.get(3).getTextExtractor().toString()));
				model.setNoOfCPUSockets(getNumeric(td_list.get(4).getTextExtractor().toString()));
				model.setLoadBegin(getDouble(td_list.get(5).getTextExtractor().toString()));
				model.setLoadEnd(getDouble(td_list.get(6).getTextExtractor().toString()));
				model.setBusyPct(getDouble(td_list.get(7).getTextExtractor().toString()));
				model.setUsrPct(getDouble(td_list.get(8).getTextExtractor().toString()));
				model.setSysPct(getDouble(td_list.get(9).getTextExtractor().toString()));
				model.setWIOPct(getDouble(td_list.get(10).getTextExtractor().toString()));
				model.setIDLPct(getDouble(td_list.get(11).getTextExtractor().toString()));
				model.setBusyTime(getDouble(td_list.get(12).getTextExtractor().toString()));
				model.setIdleTime(getDouble(td_list.get(13).getTextExtractor().toString()));
				model.setTotalTime(getDouble(td_list.get(14).getTextExtractor().toString()));
				model.setMemory(getDouble(td_list.get(15).getTextExtractor().toString()));
				
				iTr++;
			}

			return true;
		}catch(Exception e){
         cmonLog.stackTraceLog(className, "parseOSStatistics", "", "", "Exception in parsing OS Stats", e);
			 return false;
		}
	}
	
	/**
	 * Chooses between a column pair: a non-blank second value wins, otherwise the first, and an
	 * empty first value becomes 0. For example, (512, 768) gives 768, (512, blank) gives 512 and
	 * (empty, empty) gives 0. The first value is not trimmed, so whitespace-only text is returned
	 * as it is and getDouble later turns it into 0.
	 */
	private String getNonEmptyValue(String orignalValue, String changedValue){
		try{
			if(!changedValue.trim().equals(""))
				return changedValue;
			else if (orignalValue.equals(""))
				return "0";
			else 
				return orignalValue;
		}catch(Exception ex){
			cmonLog.stackTraceLog(className, "getNonEmptyValue", "", "", "Exception = ", ex);
			return "0";
		}
	}
	
	/**
	 * Walks every element in document order and compares each element's text with known section
	 * headings. On a match it advances the same iterator to the next TABLE element and passes that
	 * table to the matching parser, so elements in the skipped span are never tested as headings.
	 * Parser results are not checked, so a table that fails leaves its map partly filled while
	 * scanning continues.
	 */
	private boolean iterateDataList(Source source){
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "iterateDataList", "", "", "Method called for File - "+lastFile.getName());
		try{

			List<Element> elementList = source.getAllElements();
			String name = "";
			Iterator<Element> itr = elementList.iterator();
			Element element = null;
			
			while(itr.hasNext()) {
				element = itr.next();
				// Matching compares the element's whole extracted text, ignoring case, so an
				// element whose text merely contains a heading does not match.
				name = element.getTextExtractor().toString();

				if(name.equalsIgnoreCase("Database Instances Included In Report")){
					// If no TABLE follows, the loop ends on the last element and that element is
					// passed to the parser, which then has no table rows to read.
					while(itr.hasNext()) {
						element = itr.next();
						if(element.getName().equals(HTMLElementName.TABLE))
							break;
					}
					parseDBInsance(element);
				}else if (instanceDBStatsMap != null){
					if(name.equalsIgnoreCase("Cache Sizes")){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseCacheSize(element);
					}else if(name.equalsIgnoreCase("OS Statistics By Instance")){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseOSStatistics(element);
					}
				}
				
				if (instanceTimeModelMap != null){
					if(name.equalsIgnoreCase("Time Model")){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseTimeModel(element);
					}else if(name.equalsIgnoreCase("Time Model - % of DB time")){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseTimePctModel(element);
					}
				}
				if(instanceForeGroundWaitMap != null){
					// The foreground headings match only when the element itself is an H3, so
					// other elements carrying the same text are passed over.
					if(name.equalsIgnoreCase("Foreground Wait Classes") && element.getName().equals(HTMLElementName.H3)){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseForeGroundModel(element);
					}else if(name.equalsIgnoreCase("Foreground Wait Classes - % of DB time") && element.getName().equals(HTMLElementName.H3)){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseForeGroundPctModel(element);
					}else if(instanceCurrentBlocksServedMap != null){
						if(name.equalsIgnoreCase("Current Blocks Served Statistics")){
							while(itr.hasNext()) {
								element = itr.next();
								if(element.getName().equals(HTMLElementName.TABLE))
									break;
							}
							parseCurrentBlocksServedModel(element);
						}
					}
				}
				
				// System Statistics must come before its Per Second and Per Transaction tables,
				// since those two only update models it creates.
				if(instatceSystemStatsMap != null){
					if(name.equalsIgnoreCase("System Statistics")){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseSystemStats(element);
					}else if(name.equalsIgnoreCase("System Statistics - Per Second")){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseSystemStatsPerSec(element);
					}else if(name.equalsIgnoreCase("System Statistics - Per Transaction")){
						while(itr.hasNext()) {
							element = itr.next();
							if(element.getName().equals(HTMLElementName.TABLE))
								break;
						}
						parseSystemStatsPerTx(element);
					}
				}
				    
				if(name.trim().equals("")){
				}
			} 
			return true; 

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "iterateDataList", "", "", "Exception - ", e);
			return false;
		}
	}
	/**
	 * Static check that threshold parses as a double, logging an error that names fileFormat when
	 * it does not. Unlike getDouble it keeps commas, so 1,5 fails. It uses the static logger, so a
	 * constructor must have run first.
	 */
	static boolean validateStrAsDouble(String threshold, String fileFormat) {
		try {
			Double.parseDouble(threshold);
			return true;
		} catch (Exception e1) {
			cmonLog.errorLog(className, "validateStrAsDouble", "", "",
					"Invalid data value '" + threshold + "' for " + fileFormat); 
			return false;
		}
	}

	/**
	 * Method is used to set latest created file with same configured expression to lastFile
	 * 
	 * 
	 * @param folder - CavMonAgent log folder
	 * @return true if It fetched the list of files with same file format other wise false
	 */
	public boolean setLatestFile(File folder) {
		try {

			// listFiles applies CustomFileFilter to names only; if folder is not a directory it
			// returns null, Arrays.asList then throws, and the catch turns that into false.
			sortedSetOfFiles.addAll(Arrays.asList(folder.listFiles(new CustomFileFilter(fileName))));
			if (cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = "+sortedSetOfFiles);

			// An empty listing forgets lastFile so the next cycle starts fresh.
			if (sortedSetOfFiles.size() <= 0) {
				if (cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - "+filePath);
				cmonUtils.ns_log_event("Warning","No file found with given specific expression("+ fileName +") in the path - "+filePath);
				lastFile = null;
				return false;
			} else {
				if(lastFile == null){
					
                  // last() is the greatest element under CustomComparator: the most recently
                  // modified file, with ties going to the larger name.
                  lastFile = sortedSetOfFiles.last();
                  lastModificationDate =  lastFile.lastModified();
                  
                  if (cmonLog.debugLevel >= cmonLog.INFO)
      					cmonLog.debugLog(className, "setLatestFile", "", "", "Setting null lastFile - " + lastFile.getName());
                  return true;
				}
                  
				lastFile = sortedSetOfFiles.last();
				lastModificationDate =  lastFile.lastModified();
				
				if (cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "setLatestFile", "", "", "Setting lastFile - "+ lastFile.getName());
				return true;
			}
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - ", ex);
			return false;
		}
	}

	/**
	 * creating custom filter according to the configured filename
	 *
	 */
	class CustomFileFilter implements FilenameFilter {

		String fileNamePattern = "";

		/**
		 * Turns the configured wildcard into a regex by replacing each * with a character class;
		 * letters, digits, whitespace and \W together cover every character, so * matches any run
		 * of characters. Other characters are not escaped, so in awr_*.html the dot is a regex dot
		 * that matches any single character.
		 */
		public CustomFileFilter(String expression) {
			fileNamePattern = expression.replace("*", "[a-zA-z0-9\\s\\W.]*");
		}

		/**
		 * accept method over ridden which used to compare file name and used regex pattern
		 */
		public boolean accept(File dir, String name) {
			// The pattern is compiled on every call and must match the whole file name, ignoring
			// case.
			return Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE).matcher(name).matches();
		}
	}

	/**
	 * Creating custom comparator for arranging files in list according to the last modification time
	 *
	 */
	class CustomComparator implements Comparator<File> { //File class implements comparable so no need to use Comparable with File class

		/**
		 * Orders by modification time, oldest first; files with equal times are ordered by name,
		 * so a.html comes before b.html. Only the same time with the same name compares equal, and
		 * the TreeSet then keeps just one of them.
		 */
		@Override
		public int compare(File f1, File f2) {

			long value1 = f1.lastModified();
			long value2 = f2.lastModified();

			if (value1 < value2) {
				return -1;
			} else if (value1 > value2) {
				return 1;
			}else if (!f1.getName().equals(f2.getName())) {
				return f1.getName().compareTo(f2.getName());
			}
			return 0;
		}
	}
	
	/**
	 * These getters return the live maps the monitor thread refills, not copies.
	 */
	public HashMap<String, DBModel> getInstanceDataMap(){
		return instanceDBStatsMap;
	}
	public HashMap<String, SystemsStatsModel> getInstanceSystemMap(){
		return instatceSystemStatsMap;
	}
	public HashMap<String, TimeModel> getTimeModelMap(){
		return instanceTimeModelMap;
	}
	public HashMap<String,ForeGroundWaitModel> getForeGroundWaitModel(){
		return instanceForeGroundWaitMap;
	}
	public HashMap<String, CurrentBlocksServedModel> getInstanceCurrentBlocksServedMap(){
		return instanceCurrentBlocksServedMap;
	}
	
	/**
	 * Each call sets at most one flag and never clears any, so calling with DBStats and then
	 * TimeStats leaves both true; an unrecognised value sets nothing, and a null value throws.
	 */
	public void setGraphType(String graphType) {
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "setGraphType", "", "", "Method called for graphType="+graphType);
		if (graphType.equalsIgnoreCase(DBStats)) {
			dbStatsRequired = true;
		}else if(graphType.equalsIgnoreCase(TimeStats)) {
			timeModelRequired = true;
		}else if(graphType.equalsIgnoreCase(ForeGroundStats)){
			foreGroundModelRequired = true;
		}else if(graphType.equalsIgnoreCase(CurrentBlocksServedStats)){
			currentBlocksServedModelRequired = true;
		}else if(graphType.equalsIgnoreCase(SystemStats)){
			systemStatsModelRequired = true;
		}
	}
	
	public HashMap<String, DBModel> getDBModelObj() {
		return instanceDBStatsMap;
	}

	/**
	 * Re-splits the path; setFileName and setFilePath below set the parts directly without
	 * touching logFileNameWithPath.
	 */
	public void setLogFileNameWithPath(String logFileNameWithPath) {
		this.logFileNameWithPath = logFileNameWithPath;
		initFileName();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}



	public boolean isDBModelRequired() {
		return dbStatsRequired;
	}
	
	public boolean isTimeModelRequired(){
	     return timeModelRequired;
	}
	
	public boolean isForeGroundModelRequired(){
		return foreGroundModelRequired;
	}
	
	public boolean isCurrentModelRequired(){
		return currentBlocksServedModelRequired;
	}

	/**
	 * Sets the same flag that setGraphType sets for DBStats and that isDBModelRequired reads.
	 */
	public void setDMModelRequired(boolean isDMModelRequired) {
		this.dbStatsRequired = isDMModelRequired;
	}

	/**
	 * Each pass calls getAndSetData, wakes the waiters and marks a stop on failure, then sleeps
	 * for whatever remains of interval. Stopping works through interrupt(): once the thread's own
	 * interrupt status is set, the next Thread.sleep throws InterruptedException, the catch marks
	 * the thread stopped, and run returns.
	 */
	public void run() {

		try {

			while (true) {

				long prev = System.currentTimeMillis();

				// On failure getAndSetData sends no notifyAll, so it is issued here under the
				// monitor to release callers blocked in the create methods; they then get the maps
				// as they stand.
				if (!getAndSetData()) { // get data from a log file.
					setStopThread(true);
					synchronized (this) {
						notifyAll();
					}
				}

				// stopThread can also be set through the public setStopThread; either way it is
				// acted on here.
				if (stopThread) {

					if (cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, "run", "", "", "Going to interrupt the thread.");

					interrupt();
				}

				long current = System.currentTimeMillis();
				long diff = current - prev;
				long timeToSleep = interval;

				// Worked example: an interval of 60000 and a 2500 ms sample give a 57500 ms sleep.
				// A sample of 60000 ms or more makes timeToSleep less than 1, so the next sample
				// starts at once. When diff is 0, the full interval is slept.
				if (diff > 0) {
					timeToSleep = interval - diff;

					if (timeToSleep < 1) {
						cmonLog.debugLog(className, "run", "", "", "Time Taken in processing sample = " + diff + "ms is more then or equal inteval, so monitor continue to next sample.");

						continue;
					}
				}

				if (cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, "run", "", "", "Time Taken in processing sample = " + diff + "ms, sleep interval = " + timeToSleep);

				Thread.sleep(timeToSleep);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "Exception in run method" ,"","", "Exception - ", e);
			setStopThread(true);
		}
	}

	public long getInterval() {
		return interval;
	}

	/**
	 * Keeps the smallest interval requested: the first call sets any value while the stored one is
	 * negative, and later calls can only lower it. Setting 60000, then 30000, then 90000 leaves
	 * 30000.
	 */
	public void setInterval(long interval) {
		if(this.interval<0){
			this.interval=interval;
		}else if(interval<this.interval){
			this.interval=interval;
		}
	}
	public boolean isStopThread() {
		return stopThread;
	}

	/**
	 * Setting true takes effect only when run reaches its check in the current or next pass, which
	 * then interrupts the thread.
	 */
	public void setStopThread(boolean stopThread) {
		if (cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, "setStopThread", "", "", "Setting setStopThread = " + stopThread);

		this.stopThread = stopThread;
	}
}
