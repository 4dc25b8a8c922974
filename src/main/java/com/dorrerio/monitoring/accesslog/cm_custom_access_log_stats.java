/*
 * Tails an access log, either one named file or the newest file in a directory that matches a
 * wildcard name, and pairs the lines of each request by the id field: OPEN, RECEIVED:, WRITE:
 * DefaultHttpResponse and WRITTEN_AMOUNT:. From each pair of timestamps it derives a response
 * time, counts status classes for each filter entry (AccessLogUrl) and emits one result line per
 * vector every interval. It can run from main, where output goes to standard output, or as a
 * thread under a Server or a MonitorExecutor. The required order is constructor, then parseOpt,
 * then runOnce, which loops over firstTimeReadFile, getAndSetDataFromFile, printData and
 * checkFileRollover. These steps share the read position (offSet, rafLogFile, lastFile), the two
 * id maps and filterList.
 */
package com.dorrerio.monitoring.accesslog;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Monitor that reads newly appended log lines each interval; all state lives in instance fields,
 * so one instance serves one log.
 */
public class cm_custom_access_log_stats implements Monitor{
	private String className = "cm_custom_access_log_stats";
	private CmonConfig cmonConfig  		= null;
	private CmonLog		cmonLog     		= null;
	private CmonUtils cmonUtils 	= null;
	private Server server			= null;
	private MonParameters monParam = null;
	/**
	 * setInitialConfig extends both log names with the test run and, when positive, the partition
	 * id.
	 */
	private String debugLogfileName 		= "cm_custom_access_log_stats_debug.log";
	private String errorLogfileName 		= "cm_custom_access_log_stats_error.log";
	/**
	 * "NA" means no test run; the log names then keep their base form.
	 */
	private String strTestRun 				= "NA";
	private String fileName 				= null;
	private	String  filePath 				= null;
	
	//way to differentiate fields exa; space separated or comma separated
	private String separator = "space";
	/**
	 * Sampling period in milliseconds; the 10000 default is replaced by Utils.getDefaultInterval
	 * and then by -i.
	 */
	private long interval 					=  10000;
		
	private boolean vectorMode				= false;
	/**
	 * Raw -F value: comma-separated entries, each a '|'-separated list of M:, U: and V: fields.
	 */
	private String filter					= null;
	
	//create hash maps for storing url with access id and creating a vector for request
	private HashMap<String, ArrayList<String>>hmapIdUrl = new HashMap<>();
	/**
	 * Both maps key a request id to [start ms, url, vector, status], filled in that order by OPEN,
	 * RECEIVED and WRITE lines. In dynamic mode the second map holds requests whose URL lacks cid,
	 * pgid and plids, so they are counted only by the Overall entry.
	 */
	private HashMap<String, ArrayList<String>>hmapIdUrlForOverAll = new HashMap<>();
	
	//create id of vector data, store it in a map and use this id with data.
	private HashMap<String, Integer>vecSeqIDMap = new HashMap<>();
	/**
	 * Next sequence number handed to a vector name the first time printData prints it; it starts
	 * at 0.
	 */
	private int vecSeqId;

	/**
	 * In main mode the read loops run without monParam, and output goes to standard output.
	 */
	private boolean isFromMain				= false;
	private boolean isMonRunAsThread		= false;
	
	// output stream to write data retrieved from file
	private OutputStream out = null;
	private DataOutputStream outToClient = null;
	
	/**
	 * Ordered by CustomComparator, so last() is the most recently modified file; addAll is
	 * overridden to clear first, so each scan holds only the current directory listing.
	 */
	private TreeSet<File> sortedSetOfFiles = null;
	private File lastFile = null;
	private long lastModificationDate = 0;
	/**
	 * Byte position where the next read starts; it is updated after every line read.
	 */
	private long offSet = 0;
	public long totalRequestCount = 0;
	/**
	 * Response time most recently computed by setCounters, in milliseconds.
	 */
	public long responseTime = 0;
	
	/**
	 * Set by -d; parseOpt rejects it together with -F.
	 */
	private boolean enableDynamicVector = false;
	private String overAllVecName = null;
	
	private ArrayList<AccessLogUrl> filterList = new ArrayList<AccessLogUrl>();
	private String strVectorName = "NA";
	private String	vecPrefix;
	/**
	 * Joins the cid, pgid and plids values into a dynamic vector name and is passed to setVector.
	 */
	private String strVectorSeparator = "_";
	
	private int debugLevel = 1;
	/**
	 * Zero-based field positions after splitting a line on the separator; -C can change only the
	 * status index, and a value that fails Byte.parseByte, such as 200, falls back to 12.
	 */
	private byte HTTP_CODE_INDEX = 12; // Counting from zero 12 is Http Response code
	private byte ID_INDEX = 4; // Counting from zero
	private int URL_INDEX = 12; // Counting from zero
	private long partitionID = 0;
	
	/**
	 * 1 means the very first search, which starts reading at the end of the file so existing lines
	 * are skipped. Any failed search raises it, and a vanished file sets it to 2, so a file found
	 * later is read from offset 0. It becomes 0 once a file is found.
	 */
	private int isFirstTime = 1; 
	RandomAccessFile rafLogFile = null;	
	/**
	 * Set when a pass reads any line; runOnce skips the rollover check at a checkpoint if lines
	 * arrived, and clears the flag instead.
	 */
	private boolean isFileUpdate = false;
	/**
	 * Divided by interval in runOnce to give the number of passes between rollover checks.
	 */
	private long checkForFileRolloverInterval = 60 * 1000; // Check for File rollover in an interval of 1 minute
	
	/**
	 * Integer result codes shared by the file methods; TRUE is 0 here, not Java's true.
	 */
	private static int TRUE   = 0;
	private static int FALSE 	  = 1;
	private static int EXIT       = 2;
	
	MonitorExecutor executor = null;
	
	/**
	 * Builds config, log and utils before anything else, because every other method logs through
	 * cmonLog. It also creates the file set and takes the default interval.
	 */
	private void setInitialConfig(MonParameters agentMonParam){
		cmonConfig  	= new CmonConfig();
		cmonConfig.addConfigParam("logFilePath", "logs");
		strTestRun = Utils.getTestRun(agentMonParam);

		partitionID = Utils.getPartitionID(agentMonParam);

		// Example: test run T1 with partition 3 gives cm_custom_access_log_stats_debug.log_T1_3;
		// with partition 0 it gives cm_custom_access_log_stats_debug.log_T1.
		if (!strTestRun.equals("NA")) {
			if(partitionID > 0){
				debugLogfileName = debugLogfileName +  "_" + strTestRun + "_" + partitionID;
				errorLogfileName = errorLogfileName + "_" + strTestRun + "_" + partitionID;
			}else{
				debugLogfileName = debugLogfileName +  "_" + strTestRun;
				errorLogfileName = errorLogfileName + "_" + strTestRun;
			}
		}

		cmonLog     			= new CmonLog(debugLogfileName, errorLogfileName, cmonConfig);
		cmonUtils 		= new CmonUtils(cmonConfig, cmonLog, className);
		// Replacing rather than merging on addAll keeps deleted files out of the set between
		// scans.
		sortedSetOfFiles    = new TreeSet<File>(new CustomComparator())
		{
			@Override
			public boolean addAll(Collection collection) {
				super.clear();
				return super.addAll(collection);
			}
		};
		interval = Utils.getDefaultInterval(agentMonParam);
	} 
	
	/**
	 * Used by main; with neither server nor executor set, closeMonitor ends the process through
	 * System.exit.
	 */
	public cm_custom_access_log_stats(){
		setInitialConfig(null);
	}
	
	public cm_custom_access_log_stats(Server server){
		this.server = server;
		this.monParam = server.monParameters;
		setInitialConfig(server.monParameters);
	}
	
	public cm_custom_access_log_stats(MonitorExecutor executor){
		this.executor = executor;
		this.monParam = executor.getMonParameters();
		setInitialConfig(executor.getMonParameters());
	}
	
	/**
	 * Closes the current reader and rewinds the offset to 0; callers then open or assign the next
	 * reader themselves.
	 */
	private void resetForNewFile() throws Exception {
		if (debugLevel > 0)
			cmonLog.debugLog(className, "resetForNewFile", "", "", "Method started");

		offSet = 0;
		if (rafLogFile != null)
			rafLogFile.close();
		rafLogFile = null;
	}

	
	/** 
	 * Called to parse commandline arguments.
	 *  
	 * @see cm_custom_access_log_stats#usage(String)
	 * @see cm_custom_access_log_stats#getAndCheckOptArg(boolean, int, Getopt)
	 * 
	 * @param args
	 */	
	private void parseOpt(String [] args) {
		// Collects the options, then checks the combinations. After that it resolves the log path
		// (from -c by running the command, else from -f) and builds filterList, then splits the
		// path into directory and file name. Each failed check ends through usage or closeMonitor.
		boolean cmdHasOption = false, logFileHasOption = false, intervalHasOption = false, seprHasOption = false,
				httpCodeHasOption = false, apiFilterHasOption = false, vecPrefixHasOption = false;
		String option;
		int opt;
		String cmdName = null;
		String filePathString = null;
		// Has-argument 1 means a value is required and 0 means none; each long name maps to the
		// short letter in the option string below.
		LongOpt[] longOpts = new LongOpt[9];
		
		longOpts[0] = new LongOpt("cmd", 1, null, 'c');
		longOpts[1] = new LongOpt("interval", 1, null, 'i');
		longOpts[2] = new LongOpt("logFile", 1, null, 'f');
		longOpts[3] = new LongOpt("httpIndex", 1, null, 'C');
		longOpts[4] = new LongOpt("sep", 1, null, 's');
		longOpts[5] = new LongOpt("apiFilter", 1, null, 'F');
		longOpts[6] = new LongOpt("vecPrefix", 1, null, 'X');
		longOpts[7] = new LongOpt("isDebug", 0, null, 'D');
		longOpts[8] = new LongOpt("isDynamic", 0, null, 'd');

		try {
			// Start parsing the command line arguments
			Getopt g = new Getopt(className, args, "c:f:i:C:s:F:X:dD", longOpts);
			g.setOpterr(false); // We'll do our own error handling

			while ((opt = g.getopt()) != -1) {
				switch (opt) {
				case 'c':	//Validate commandName
					// The has-option flag passed in makes a repeated option a usage error.
					option = getAndCheckOptArg(cmdHasOption, opt, g);
					cmdName = option;
					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseOption", "", "", "Setting vector command = " + cmdName);
					cmdHasOption = true;
					break;
				case 'i':	//Validate interval value
					option = getAndCheckOptArg(intervalHasOption, opt, g);
					// ValidateInterval returns milliseconds, which is why the log line divides by
					// 1000.
					interval = cmonUtils.ValidateInterval(option);
					intervalHasOption = true;
					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseOption", "", "", "Final interval = " + interval / 1000 + " seconds");
					break;
				case 'f':	//Validate logFilePath
					option = getAndCheckOptArg(logFileHasOption, opt, g);
					filePathString = option;
					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseOption", "", "", "Setting vector logFile = " + filePathString);
					logFileHasOption = true;
					break;
					
				case 'C':	//Validate http status code index
					try {
						option = getAndCheckOptArg(httpCodeHasOption, opt, g);
						HTTP_CODE_INDEX = Byte.parseByte(option);
						httpCodeHasOption = true;
					} catch (Exception e) {
						if(cmonLog.debugLevel >= CmonLog.INFO) 
							cmonLog.debugLog(className, "parseOption", "", "", "Given Invalid option for Status Code so setting it to default = 12");
						HTTP_CODE_INDEX = 12;
					}
					break;
				case 's':	//Validate separator
					option = getAndCheckOptArg(seprHasOption, opt, g);
					separator = option;
					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseOption", "", "", "Setting vector separator = " + separator);
					seprHasOption = true;
					break;
				case 'F':	//Validate filter option
					option = getAndCheckOptArg(apiFilterHasOption, opt, g);
					filter = option;
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOption", "", "", "Setting vector filter = " + filter);
					apiFilterHasOption = true;
					break;
					
				case 'X':	//Validate vecPrefix
					option = getAndCheckOptArg(vecPrefixHasOption, opt, g);
					vecPrefix = option;
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOption", "", "", "Setting vector prefix = " + vecPrefix);
					vecPrefixHasOption = true;
					break;
					
				case 'D':	//Validate debug condition
					cmonConfig.addConfigParam("debugFlag", "on");
					break;
				
				case 'd':	//Validate dynamic condition
					enableDynamicVector = true;
					break;
				
				case '?':
					if(cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
					break;
				}
			}	
			
			// At least one of -c and -f is required, and exactly one of -F and -d.
			if (!cmdHasOption && !logFileHasOption) {
				usage("Mandatory option [-c/--cmd] or [-f/--logFile] is missing");
			}
			
			if (enableDynamicVector && apiFilterHasOption)
				usage("option [-F/--apiFilter] is used OR option [-d/--isDynamic] used only.");
			
			if (!apiFilterHasOption && !enableDynamicVector)
				usage("Mandatory option [-F/--apiFilter] or [-d/--isDynamic] is missing");
			
			// Only the words space and tab are translated; any other -s text is used literally as
			// the split delimiter.
			if(separator.equalsIgnoreCase("space"))
				separator = " ";
			else if(separator.equalsIgnoreCase("tab"))
				separator = "\t";
			
			if(cmdHasOption){
				StringBuffer retMsg = new StringBuffer();
				if(cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1) 
					cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - "+cmdName);
				String decodeCommandName = cmonUtils.decodeArgument("cmd", cmdName, true, retMsg);
				if (retMsg.length() > 0)
					logEvent("Major", "Error in doecode command name, error - " + retMsg.toString());
				// The command is run and its result becomes the log path.
				filePathString = cmonUtils.getFileNameByCommand(decodeCommandName);
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - "+filePathString);
				if (filePathString == null || filePathString .equals(""))
					logEvent("Major", "Error in getting file name by command - " + decodeCommandName);
			}
			
			// The Overall entry goes first in filterList and is flagged so setUrlCounters feeds it
			// every completed request.
			if(enableDynamicVector){
				AccessLogUrl accessLogEntry = new AccessLogUrl(cmonLog, cmonUtils, interval);
				accessLogEntry.setToParseOverAll(true);
				accessLogEntry.setVector("Overall", vecPrefix, strVectorSeparator);
				filterList.add(accessLogEntry);
			}
			
			//Validate filter
			if(apiFilterHasOption){
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "parseOpt", "", "", " Given Filter " + filter);
				StringBuffer retMsg = new StringBuffer();
				filter = cmonUtils.decodeArgument("filterValue", filter, false, false, retMsg);

				// Example: "M:3|U:/api|V:Api,M:2|U:/ping|V:Ping" yields two entries. The first
				// counts URLs starting with /api under vector Api; the second counts the exact URL
				// /ping.
				String[] globalFilterList = filter.split(",");
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "parseOpt", "", "", " Number of Filters: " + globalFilterList.length);
				
				for(int j = 0; j < globalFilterList.length; j++){
					String[] filterList1 = cmonUtils.split(globalFilterList[j], "|");
					
					AccessLogUrl accessLogEntryGlobal = new AccessLogUrl(cmonLog, cmonUtils, interval);
					
					boolean modeSet = false;
					boolean urlSet = false;
					boolean vectorSet = false;
					
					for(int i = 0; i < filterList1.length; i++){
						// Fields of one character or less are rejected and logged.
						if(filterList1[i].length() > 1){
							String[] filterFields = filterList1[i].split(":");

							if(filterFields.length == 2){
								if("M".equalsIgnoreCase(filterFields[0])){
									if(cmonLog.debugLevel >= CmonLog.INFO) 
										cmonLog.debugLog(className, "parseOpt", "", "", " Mode set to : " + filterFields[1]);
									accessLogEntryGlobal.setMode(filterFields[1]);
									modeSet = true;
								}
								if("U".equalsIgnoreCase(filterFields[0])){
									if(cmonLog.debugLevel >= CmonLog.INFO) 
										cmonLog.debugLog(className, "parseOpt", "", "", " Url set to : " + filterFields[1]);
									accessLogEntryGlobal.setUrl(filterFields[1]);
									urlSet = true;
								}
								if("V".equalsIgnoreCase(filterFields[0])){
									if(cmonLog.debugLevel >= CmonLog.INFO) 
										cmonLog.debugLog(className, "parseOpt", "", "", " Vector Name set to : " + filterFields[1]);
									accessLogEntryGlobal.setVector(filterFields[1], vecPrefix, strVectorSeparator);
									vectorSet = true;
								}
							}else{
								cmonLog.errorLog(className, "parseOpt", "", "", "Filter is not applied: " + filterList1[i] + "cause of option in -F/--apiFilter ==> M,U or V is not given properly");
								if(cmonLog.debugLevel >= CmonLog.INFO) 
									cmonLog.debugLog(className, "parseOpt", "", "", "Filter is not applied: " + filterList1[i] + "cause of option in -F/--apiFilter ==> M,U or V is not given properly");
							}
						}else{
							cmonLog.errorLog(className, "parseOpt", "", "", "Filter is not applied: " + filterList1[i] + "cause of option in -F ==> M,U or V is not given properly");
							if(cmonLog.debugLevel >= CmonLog.INFO) 
								cmonLog.debugLog(className, "parseOpt", "", "", "Filter is not applied: " + filterList1[i] + "cause of option in -F ==> M,U or V is not given properly");
						}
					}
					
					// An entry is kept only when M, U and V were all given; otherwise it is
					// dropped with an error and the remaining entries still apply.
					if(modeSet && urlSet && vectorSet){
						filterList.add(accessLogEntryGlobal);
					}else{
						cmonLog.errorLog(className, "parseOpt", "", "", "Filter -F/--apiFilter ==> M,U or V is not given properly");
						if(cmonLog.debugLevel >= CmonLog.INFO) 
							cmonLog.debugLog(className, "parseOpt", "", "", "Filter -F/--apiFilter ==> M,U or V is not given properly");
					}
				}
			}
			
			if(logFileHasOption){
				StringBuffer retMsg = new StringBuffer();
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "parseOption", "", "", "the file path is - "+filePathString);
				filePathString = cmonUtils.decodeArgument("logFile", filePathString, true, retMsg);
				if (retMsg.length() > 0)
					logEvent("Major", "Error in decode file path, error - " + retMsg.toString());
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - "+filePathString);
			}
			
			// split the given path into directory and file name
			int fileSep 	= filePathString.lastIndexOf(File.separator);
			// Example: /logs/app/access*.log gives directory /logs/app and name access*.log. A
			// path with no separator leaves filePath null, so new File(null) throws and the catch
			// closes the monitor.
			if(fileSep != -1){
				fileName	= filePathString.substring(fileSep + 1, filePathString.length());
				filePath				= filePathString.substring(0, fileSep);
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "parseOption", "", "", "Given directory = "+filePath+", and file Name = "+fileName);
			}
			
			// The directory must be absolute and must exist, or the monitor is closed.
			File checkPathToWatchFile 	= new File(filePath);
			if (!checkPathToWatchFile.isAbsolute()) {
				logEvent("Major", "Error in getting file directory name");
				closeMonitor();
			}
			
			if(!checkPathToWatchFile.exists()){
				logEvent("Major", "Given File directory does not exist");
				closeMonitor();		
			}

			// if it is from main method, then write to standard output
			if (isFromMain) {
				// In main mode results and events go to standard output.
				out = System.out;
				outToClient = new DataOutputStream(out);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", e);
			closeMonitor();
		}
	}
	
    /**
     * Called to print error and usage message for monitor and call close method
     * for monitor.
     *
     * @param msg
     */
    private void usage(String msg) {
    	// Reports the message as a Critical event, then closes the monitor.
    	logEvent("Critical",  msg);
    	closeMonitor();
    }
    
    /**
     * An executor receives the formatted event; otherwise the event is written to outToClient,
     * which is null until startMonitor or the main-mode branch sets it.
     */
    private void logEvent(String severity, String msg) {
    	if(executor != null)
      		executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, severity, msg), true);
      	else
    		cmonUtils.ns_log_event(outToClient, cmonLog, severity, msg);
    		
    	cmonLog.errorLog(className, "logEvent", "", "", msg);
    }
	
    /**
     * Called to retrieve and validate the argument of an option.
     *
     * @param flag
     * @param ch
     * @param g
     * @return
     */
    private String getAndCheckOptArg(boolean flag, int ch, Getopt g) {
		// A value starting with '-' is treated as missing, so an option cannot take a negative
		// number or a value beginning with a dash.
		if(cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + (char)ch);
		
		String tmpOptarg = g.getOptarg();
		if (flag) {
			usage("Duplicate " + (char)ch + " option.");
		}
		// Both checks go through usage, which closes the monitor.
		if (tmpOptarg == null || tmpOptarg.startsWith("-")) {
			usage("Invalid option argument - " + tmpOptarg + ", for option " + (char)ch);
		}
		if(cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + (char)ch + " is " + tmpOptarg);
		return tmpOptarg;
    }
    
    private void closeMonitor() {
    	closeMonitor(0);
    }
    
    /**
     * Closes the open log, then ends the hosting thread, or in main mode exits the process with
     * the given status.
     */
    public void closeMonitor(int status){
		try{	
			if(rafLogFile != null){
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "closeSession", "", "", "Closing currently open file - "+ lastFile.getAbsolutePath());
				rafLogFile.close();
			}
			
			if(server != null) {
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
				server.endMonitorThread(strTestRun);
			}else if(executor != null){
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
				executor.endMonitorThread();
			}else {
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
				System.exit(status);
			}
    	}catch(Exception e){
			cmonLog.stackTraceLog(className, "closeMonitor", "", "", "Exception in closing monitor", e);
		}
	}
    
    
	class CustomFileFilter implements FilenameFilter {
		String fileNamePattern = "";

		/**
		 * The '*' in the name becomes a character class spanning letters, digits, whitespace and
		 * non-word characters. Other regex characters in the name keep their regex meaning, so '.'
		 * matches any character.
		 */
		public CustomFileFilter(String pattern) {
			fileNamePattern = pattern;
			// create regular expression for file name pattern
			fileNamePattern = fileNamePattern.replace("*", "[a-zA-z0-9\\s\\W.]*");

		}

		@Override
		public boolean accept(File file, String name) {

			// The pattern is compiled again on every call; the whole name must match, ignoring
			// case.
			return Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE).matcher(name).matches();
		}
	}
	
	/**
	 * Lists the directory through CustomFileFilter and opens the newest match if it differs from
	 * lastFile. It returns TRUE when a file was opened, FALSE when none matched or the newest is
	 * unchanged, and EXIT after an exception. listFiles returns null for a non-directory, and
	 * Arrays.asList then throws into the EXIT path.
	 */
	public int setLatestFile(File checkFilePath) {

		try {
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = " + fileName);

			// if file name is a regular expression, then we will get list of file by using regular expression
			// else will use same file name
				sortedSetOfFiles.addAll(Arrays.asList(checkFilePath.listFiles(new CustomFileFilter(fileName))));
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);
			}

			// if no file is found
			if (sortedSetOfFiles.size() <= 0) {
				// Clearing lastFile makes the next search behave like a first open.
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + filePath);
				lastFile = null;
				return FALSE;
			}

			// if first time we are reading file then
			if(lastFile == null) {
				// First open: take the newest file.
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " so going to update lastFile");
				lastFile = sortedSetOfFiles.last();
				lastModificationDate = lastFile.lastModified();
				if (debugLevel > 0) {
					cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
				}
				// Closes any earlier reader and rewinds to 0 before the new file is opened;
				// firstTimeReadFile may then move the offset to the end.
				resetForNewFile();
				rafLogFile = new RandomAccessFile(lastFile, "r");
				return TRUE;
			}else if( !sortedSetOfFiles.last().equals(lastFile)) { // if new file has been created then also set lastFile value
				// A newer file appeared, so reading switches to it from offset 0.
				lastFile = sortedSetOfFiles.last();
				lastModificationDate = lastFile.lastModified();
				if (debugLevel > 0) {
					cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
				}
				resetForNewFile();
				rafLogFile = new RandomAccessFile(lastFile, "r");
				return TRUE;
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", e);
			closeMonitor();
			return EXIT;
		}		
		return FALSE;
	}
	
	
	// comparator to compare two files with timestamps
	class CustomComparator implements Comparator<File> {
		/**
		 * Orders files by modification time. Files with equal times but different names are
		 * ordered by name, so the TreeSet keeps both. Only the same name at the same time counts as
		 * one file.
		 */
		@Override
		public int compare(File o1, File o2) {
			// File.lastModified is 0 for a missing file, so such a file sorts first.
			long firstval = o1.lastModified();
			long secondval = o2.lastModified();
			if (firstval < secondval) {
				return -1;
			} else if (firstval > secondval) {
				return 1;
			} else {
				// equals
				if (!o1.getName().equals(o2.getName())) {//when two files have the same time stamp, keep both as different files
					return o1.getName().compareTo(o2.getName());
				} else {
					return 0;// same file
				}
			}
		}
	}

	/**
	 * Checks that filePath is an existing directory, then picks and opens a file. It returns TRUE
	 * with the start offset set, FALSE when no file matches, and EXIT after closing the monitor.
	 */
	private int firstTimeReadFile(File checkFilePath) {

		try {

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "firstTimeReadFile", "", "", "method called");

			if(!checkFilePath.exists() ){
				cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Empty data. File not present =  " + filePath);
				logEvent("Critical",  "Given Path for file does not exist. Path - "+  filePath);
				closeMonitor();		
				return EXIT;
			}else if(!checkFilePath.isDirectory()){
				cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Given path is not a directory. Path - " + filePath);
				logEvent("Critical",  "Given path is not a directory. Path - "+  filePath);
				closeMonitor();		
				return EXIT;
			}
			
			int result = setLatestFile(checkFilePath);
			if(result == EXIT) {
				return EXIT;
			}
			else if(result == FALSE) {
				return FALSE;
			}
			else { // for TRUE
				
				// Example: a 5000-byte log found on the very first try starts at offset 5000, so
				// only lines appended later are counted.
				if(isFirstTime == 1)
					offSet = lastFile.length();
				else 
					offSet = 0;
				return TRUE;
			}
			
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "firstTimeReadFile", "", "", "Caught Exception in first time reading file = " + checkFilePath, e);
			closeMonitor();	
			return EXIT;
		}

	}	
	
	/*
	 * Reads only the new lines from the log file
	 * to get the responsetime and httprequest counts
	 */
	private int getAndSetDataFromFile() {
		
		try { 
			try {
				// An empty file returns FALSE, so runOnce skips printData for this pass. An
				// IOException here is only logged, and reading goes on.
				if(rafLogFile.length() == 0) {
				return FALSE;
				}
			} catch(IOException e) {
				cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception caught in retriving length of log file = " + lastFile.getAbsolutePath(), e);

			}

				// RandomAccessFile.readLine turns each byte into one char and returns trailing
				// text with no line end, so a partly written last line is processed as read and
				// the offset moves past it.
				rafLogFile.seek(offSet);
				if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);
			String oldUrl = "";
			String logDate= "";
			String logTime= "";
			String completeTime = "";
			String id= "";
			String status= "";
			String linePrefix;
			
			String currLine = "";
			while((currLine = rafLogFile.readLine()) != null) {
				isFileUpdate = true;
				// Saving the offset after each line lets the next pass resume right after the last
				// line handled, even if a later line throws.
				offSet = rafLogFile.getFilePointer();
				lastModificationDate = lastFile.lastModified();

				// Comment lines starting with '#' and blank lines are skipped.
				if(!currLine.startsWith("#") && !currLine.trim().equals("") && currLine.trim().length() != 0) {
					
					// Only these four markers are processed; every other line is read past without
					// effect.
					if (currLine.contains("OPEN") || currLine.contains("RECEIVED:") || currLine.contains("WRITTEN_AMOUNT:") ||
							currLine.contains("WRITE: DefaultHttpResponse")) {
						if(cmonLog.debugLevel >= CmonLog.INFO) 
							cmonLog.debugLog(className, "getAndSetCurData", "", "", "Line is: " + currLine);
						
						// The first two fields must be date and time in yyyy-MM-dd HH:mm:ss.SSS
						// form. A line with fewer fields than an index used below throws into the
						// outer catch, which ends this pass.
						String arr[] = cmonUtils.split(currLine, separator);
						logDate = arr[0];
						logTime = arr[1];
						linePrefix = logDate + " " + logTime;
						completeTime = linePrefix.trim();

						// Commas become spaces before trimming, so a field like abc, yields the
						// key abc.
						id = arr[ID_INDEX].replace(',', ' ').trim();
						
						ArrayList<String> hmapValue = new ArrayList<String>(4);
						// OPEN must end the line, while the other markers may appear anywhere in
						// it.
						if (currLine.endsWith("OPEN")) {
							if (hmapIdUrl.containsKey(id) && cmonLog.debugLevel >= CmonLog.INFO) {
								cmonLog.debugLog(className, "getAndSetCurData", "", "", "The url is already exists so , we are overriding it to latest entry...");
							}
							// Starts the list with the OPEN time in epoch milliseconds, replacing
							// any earlier entry for this id.
							hmapValue.add(convertStringToDate(completeTime) + "");
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "getAndSetCurData", "", "", "The url OPEN request time is as: " + convertStringToDate(completeTime));
							hmapIdUrl.put(id, hmapValue);
						} else if (currLine.contains("RECEIVED:")) {
							// parse url to find out other vector entry
							boolean tempValue = false;
							String vector = "";
							// The URL comes from field URL_INDEX (12).
							oldUrl = arr[URL_INDEX].trim(); //Original url coming from log file
						
							// In dynamic mode the URL is mapped to a vector name, which may add a
							// new filter entry; null means the parameters are missing.
							if (enableDynamicVector) {
								vector = parseAndGetDynamicVector(oldUrl);
								if (vector == null) {
									if (cmonLog.debugLevel >= CmonLog.INFO) {
										cmonLog.debugLog(className, "getAndSetCurData", "", "", "The url does not contain expected parameter as cid, pgid & plids, so we are ignoring this request. Url as: - "
												+ oldUrl);
									}
									tempValue = true;
								}
							} 
							// The start time is the OPEN time when one was seen, else this
							// RECEIVED time, so response time is then measured from RECEIVED.
							ArrayList<String> alRequestInfo = hmapIdUrl.get(id);
							if(alRequestInfo != null && alRequestInfo.size() != 0)
								hmapValue.add(alRequestInfo.get(0));
							else
								hmapValue.add(convertStringToDate(completeTime) + "");
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "getAndSetCurData", "", "", "The url RECEIVED request time is as: " + hmapValue.get(0));
							
							// The list now holds [start, url, vector]; in static mode the vector
							// is an empty string.
							hmapValue.add(oldUrl);
							hmapValue.add(vector);
							hmapIdUrl.put(id, hmapValue);

							// Moving the entry keeps it findable by the WRITE and WRITTEN_AMOUNT
							// branches, which check the overall map second.
							if (tempValue) {
								hmapIdUrlForOverAll.put(id, hmapValue);
								hmapIdUrl.remove(id);
							}
						} else if (currLine.contains("WRITE: DefaultHttpResponse")) {
							try {
								// The status is taken only from lines long enough to hold
								// HTTP_CODE_INDEX. A failure in this block is logged for that line
								// and reading continues.
								if(arr.length > HTTP_CODE_INDEX){
									// Appended as index 3 of the request list, which setHttpStatus
									// reads.
									status = arr[HTTP_CODE_INDEX].trim();
									ArrayList<String> hmapExist = hmapIdUrl.get(id);
									ArrayList<String> hmapExistDynamic = hmapIdUrlForOverAll.get(id);
									if(enableDynamicVector){
										if (hmapExist != null) {
											hmapExist.add(status);
											if (cmonLog.debugLevel >= CmonLog.INFO)
												cmonLog.debugLog(className, "getAndSetCurData", "", "", "For url : " + hmapIdUrl.get(id) + "status code is: " + status);
											// true means a status line: it counts the status class
											// and the total, but does not finish the request.
											setUrlCounters(id, completeTime, hmapExist, true);
										} else if (hmapExistDynamic != null) {
											hmapExistDynamic.add(status);
											if (cmonLog.debugLevel >= CmonLog.INFO)
												cmonLog.debugLog(className, "getAndSetCurData", "", "", "For url : " + hmapIdUrl.get(id) + "status code is: " + status + "Case : Overall");
											setUrlCounters(id, completeTime, hmapExistDynamic, true);
										}
									} else {
										if (hmapExist != null) {
											hmapExist.add(status);
											if (cmonLog.debugLevel >= CmonLog.INFO)
												cmonLog.debugLog(className, "getAndSetCurData", "", "", "For url : " + hmapIdUrl.get(id) + "status code is: " + status);
											setUrlCounters(id, completeTime, hmapExist, true);
										}
									}
								}
							} catch (Exception e) {
								cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception in parsing WRITE: synatx Line as : - " + currLine, e);
							}
						} else if (currLine.contains("WRITTEN_AMOUNT:")) {
							// Completion: setCounters with false counts the request, records its
							// response time and removes the id from both maps.
							ArrayList<String> hmapExist = hmapIdUrl.get(id);
							ArrayList<String> hmapExistDynamic = hmapIdUrlForOverAll.get(id);
							if(enableDynamicVector){
								if (hmapExist != null) {
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "getAndSetCurData", "", "", "The Request is completed of id :" + id);
									setUrlCounters(id, completeTime, hmapExist, false);
								} else if (hmapExistDynamic != null) {
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "getAndSetCurData", "", "", "The Request is completed of id :" + id + "Case : Overall");
									setUrlCounters(id, completeTime, hmapExistDynamic, false);
								}
							}else{
								if (hmapExist != null) {
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "getAndSetCurData", "", "", "The Request is completed of id :" + id);
									setUrlCounters(id, completeTime, hmapExist, false);
								}
							}
						}
					}
				} 
			}
		}catch (Exception e) {
			// Any other exception ends this pass with FALSE, so no data is printed; counters keep
			// their values until the next successful pass prints them.
			cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", e);
			return FALSE;
		} 
		return TRUE;
	}
	 
	/**
	 * Updates the counters of every filter matching the request
	 * @param id
	 * @param completeTime2
	 * @param alRequestInfo
	 * @param isResponseCode
	 */
	private void setUrlCounters(String id, String completeTime2,	ArrayList<String> alRequestInfo, boolean isResponseCode) {
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setUrlCounters", "", "", "method called.");

		// In dynamic mode an entry matches when its vector equals index 2 of the request list, or
		// when it is the Overall entry, so a request counts in both. In static mode one request
		// may match and be counted by several filters.
		for (AccessLogUrl accessLogUrl : filterList) {
			if (accessLogUrl != null) {
				if (enableDynamicVector) {
					if (accessLogUrl.getVector().equals(alRequestInfo.get(2))) {//getVector should match with vector name
						setCounters(id, completeTime2, alRequestInfo, accessLogUrl, isResponseCode);
					} else if (accessLogUrl.isToParseOverAll()) {
						setCounters(id, completeTime2, alRequestInfo, accessLogUrl, isResponseCode);
					}
				} else {
					String toMatchUrl = accessLogUrl.getUrl();
					try {
						// Modes: 1 whole-URL wildcard match, 2 exact, 3 prefix, 4 suffix, 5
						// substring. A non-numeric mode is logged on every request it meets.
						byte patternMode = Byte.parseByte(accessLogUrl.getMode());
						String urlLine = alRequestInfo.get(1);

						if (patternMode == 1) {
							// A PatternMatcher is built for each check, turning '*' in U into the
							// same character class used for file names.
							PatternMatcher patternMatcher = new PatternMatcher(toMatchUrl);
							if (matchPattern(urlLine, patternMatcher))
								setCounters(id, completeTime2, alRequestInfo, accessLogUrl, isResponseCode);

						} else if (patternMode == 2) {

							if (toMatchUrl.equals(urlLine))
								setCounters(id, completeTime2, alRequestInfo, accessLogUrl, isResponseCode);

						} else if (patternMode == 3) {
							if (urlLine.startsWith(toMatchUrl))
								setCounters(id, completeTime2, alRequestInfo, accessLogUrl, isResponseCode);

						} else if (patternMode == 4) {
							if (urlLine.endsWith(toMatchUrl))
								setCounters(id, completeTime2, alRequestInfo, accessLogUrl, isResponseCode);

						} else if (patternMode == 5) {
							if (urlLine.contains(toMatchUrl))
								setCounters(id, completeTime2, alRequestInfo, accessLogUrl, isResponseCode);

						} else {
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "setUrlCounters", "", "", "Given mode M : " + patternMode + " is not supported it should between 1-5.");

							cmonLog.errorLog(className, "setUrlCounters", "", "", "Given mode M : " + patternMode + " is not supported it should between 1-5.");
						}
					} catch (NumberFormatException ex) {
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "setUrlCounters", "", "", "Given Mode is not supported it should be a number.");

						cmonLog.errorLog(className, "setUrlCounters", "", "", "Given Mode is not supported it should be a number. Exception = " + ex);
					}
				}
			}
		}
	}

	private void setCounters(String id, String completeTime2, ArrayList<String> requestList, AccessLogUrl accessLogUrl, boolean isResponseCode){
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setCounters", "", "", "method is called.");

		// Example: start 10:00:00.100 and end 10:00:00.350 give 250 ms. A timestamp that fails to
		// parse becomes 0, which usually makes the result negative.
		responseTime = convertStringToDate(completeTime2) - Long.parseLong(requestList.get(0));
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setCounters", "", "", "Response Time is : " + responseTime + " for id " + id);

		// A negative value is logged and counted as 0.
		if(responseTime < 0) {
			cmonLog.errorLog(className, "setCounters", "", "", "Response Time is : " + responseTime + " for id " + id + " Response time is coming in negative. so response time set to 0.");
			responseTime = 0;
		}

		// Status lines feed the status-class counters and the total; completion lines feed the
		// request count and response time.
		if(isResponseCode){//when status code is set.
			setHttpStatus(requestList, accessLogUrl, responseTime);
			accessLogUrl.increaseTotalRequestCount();
		}else{
			accessLogUrl.increaseRequestCount();
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setCounters", "", "", "Request counter is increased for id " + id);
			accessLogUrl.setResponseTime(responseTime);
			// After removal, later lines for this id are ignored until a new OPEN or RECEIVED line
			// arrives.
			hmapIdUrl.remove(id);	
			hmapIdUrlForOverAll.remove(id);
		}	
	}
	
	/**
	 * Buckets the status at index 3 by hundreds and adds the response time to that bucket. A
	 * non-numeric status throws to the caller's WRITE catch.
	 */
	private void setHttpStatus(ArrayList<String> alRequestInfo, AccessLogUrl accessLogUrl, long responseTime) {
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setHttpStatus", "", "", "method is called.");

		if(alRequestInfo.size() > 3){
			int HttpStatus = Integer.parseInt(alRequestInfo.get(3));
			// Example: 404 goes to 4XX; 99 or 600 goes to others.
			if (HttpStatus >= 100 && HttpStatus < 200) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setHttpStatus", "", "", "status : " + HttpStatus);
				accessLogUrl.increaseHttpStatus1XX();
				accessLogUrl.set1XXResponseTime(responseTime);
			}else if (HttpStatus >= 200 && HttpStatus < 300) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setHttpStatus", "", "", "status : " + HttpStatus);
				accessLogUrl.increaseHttpStatus2XX();
				accessLogUrl.set2XXResponseTime(responseTime);
			}else if (HttpStatus >= 300 && HttpStatus < 400) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setHttpStatus", "", "", "status : " + HttpStatus);
				accessLogUrl.increaseHttpStatus3XX();
				accessLogUrl.set3XXResponseTime(responseTime);
			}else if (HttpStatus >= 400 && HttpStatus < 500) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setHttpStatus", "", "", "status : " + HttpStatus);
				accessLogUrl.increaseHttpStatus4XX();
				accessLogUrl.set4XXResponseTime(responseTime);
			}else if (HttpStatus >= 500 && HttpStatus < 600) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setHttpStatus", "", "", "status : " + HttpStatus);
				accessLogUrl.increaseHttpStatus5XX();
				accessLogUrl.set5XXResponseTime(responseTime);
			}else {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setHttpStatus", "", "", "status : " + HttpStatus);
				accessLogUrl.increaseHttpStatusOthers();
				accessLogUrl.setOthersResponseTime(responseTime);
			}
		}
	}

	/**
	 * Called to match pattern
	 * 
	 * @param toSearch
	 * @param pm
	 * @return
	 */
	private boolean matchPattern(String toSearch, PatternMatcher pm) {
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "matchPattern", "", "", "Method Starts. Line: " + toSearch);

		boolean status = true;

		Pattern p = Pattern.compile(pm.getPatternToMatch());
		Matcher m = p.matcher(toSearch);

		if (m.matches() == false) {
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + pm.getPatternToMatch() + "', is Not Found.");
			status = false;
		} else {
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + pm.getPatternToMatch() + "', is Found.");
		}

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "matchPattern", "", "", "Method Ends. Is all pattern found: " + status);

		return status;
	}

	/**
	 * Called to send message
	 * 
	 */
	private void sendData(String message) throws Exception {
		// Output goes to the executor if set, else the server, else the direct stream, which is
		// the only one flushed here.
		if(cmonLog.debugLevel >= CmonLog.INFO){
			cmonLog.debugLog(className, "sendData", "", "", "Method Called.");
		}

		if(executor != null)
			executor.sendOutputByFrequency(message);
		else if(server != null)
			server.sendOutputByFrequency(message);
		else{
			outToClient.writeBytes(message);
			outToClient.flush();
		}
	}
    
    /**
     * Called, in case of Vector mode, only to print the vector list to the
     * specified channel (i.e., server, or outToClient)
     */
	private void printVector() {
		// Writes every filter's vector name on one space-separated line.
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "printVector", "", "", "Method Called.");		

		StringBuilder buffer = new StringBuilder();
		
		//Collecting vector names of all filters
		if (filterList != null) {
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "printVector", "", "", "Total vector(s) are: " + filterList.size());
		
			for (AccessLogUrl accessLogUrl : filterList) {
				String vecName = accessLogUrl.getVector();
				buffer.append(vecName +" ");
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "printVector", "", "", "Getting vector for request = " + vecName);
			}
		}
		
		try {
			try {
				// A failure in sendData is printed to standard error and does not close the
				// monitor.
				sendData(buffer + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			cmonLog.errorLog(className, "printVector", "", "", "Exception in writing data to output stream: " + e);
			cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in writing data to output stream: ", e);
			closeMonitor(-1);
		}
	}
		
	// Converts a string to long.
	public long convertStringToLong(String Str) { 
    	
    	// Returns 0 for any text Long.parseLong rejects.
    	try { 
    		return Long.parseLong(Str);
    	} catch (Exception ex) {                      // Catches any exception
    		return 0;
    	}
    }
	
	// Converts a date string to epoch milliseconds.
	public long convertStringToDate(String Str) { 
    	// Builds a new formatter per call. It parses in the default time zone and ignores text
    	// after the milliseconds, and returns 0 on failure, which setCounters then clamps.
    	try { 
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    		Date d2 = formatter.parse(Str);
        	return d2.getTime();
    	} catch (Exception ex) {                      // Catches any exception
    		return 0;
    	}
    }

	
	/**
	 * Builds a vector name from the cid, pgid and plids query values. It appends a new filter
	 * entry the first time a name is seen, returns the name, or returns null when a parameter is
	 * absent or parsing fails.
	 */
	private String parseAndGetDynamicVector(String requestedUrl) {
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseAndGetDynamicVector", "", "", "Method Starts. URL: " + requestedUrl);

		try {
			// The check is done on the raw URL, before decoding.
			if (!requestedUrl.contains("cid") || !requestedUrl.contains("pgid") || !requestedUrl.contains("plids"))
				return null;
			
			requestedUrl = URLDecoder.decode(requestedUrl);
			int cidIndexStart = requestedUrl.indexOf("cid=");
			int pgidIndexStart = requestedUrl.indexOf("pgid=");
			int plidsIndexStart = requestedUrl.indexOf("plids=");

			int cidIndexEnd = requestedUrl.indexOf("&", cidIndexStart);
			int pgidIndexEnd = requestedUrl.indexOf("&", pgidIndexStart);
			// plids ends at the first '|' after it if there is one, otherwise at the next '&',
			// otherwise at the end of the URL.
			int plidsIndexEnd1 = requestedUrl.indexOf("|", plidsIndexStart);
			int plidsIndexEnd2 = requestedUrl.indexOf("&", plidsIndexStart);
			
			if (plidsIndexEnd1 == -1 && plidsIndexEnd2 == -1)
				plidsIndexEnd1 = requestedUrl.length();
			else if (plidsIndexEnd1 == -1)
				plidsIndexEnd1 = plidsIndexEnd2;

			if (plidsIndexEnd1 == -1)
				plidsIndexEnd1 = requestedUrl.length();
			if (cidIndexEnd == -1)
				cidIndexEnd = requestedUrl.length();
			if (pgidIndexEnd == -1)
				pgidIndexEnd = requestedUrl.length();
			
			//Get appropriate values of parameter
			String cidValue = requestedUrl.substring(cidIndexStart+4, cidIndexEnd);
			// Each start offset is the parameter index plus the length of its name and '='.
			String pgidValue = requestedUrl.substring(pgidIndexStart+5, pgidIndexEnd);
			String plidValue = requestedUrl.substring(plidsIndexStart+6, plidsIndexEnd1);
			
			// Example: /ad?cid=7&pgid=3&plids=11|12&x=1 gives 7_3_11 (before any prefix from
			// setVector).
			String vectorName = cidValue + strVectorSeparator + pgidValue + strVectorSeparator + plidValue;

			AccessLogUrl accessLogEntrySimple = new AccessLogUrl(cmonLog, cmonUtils, interval);
			accessLogEntrySimple.setVector(vectorName, vecPrefix, strVectorSeparator);
			
			// compare if it is there in array list then return that
			boolean vectorExist = false;
			// Names are compared after setVector applies the prefix, so the first match is
			// returned as it stands.
			if (filterList != null && filterList.size() > 0) {
				for (AccessLogUrl accessUrl : filterList) {
					if (accessUrl.getVector().equals(accessLogEntrySimple.getVector())) {
						vectorExist = true;
						return accessLogEntrySimple.getVector();
					}
				}
			}

			// if simple access log is not found in array list then add entry that simple object to arraylist and
			// return vector name to request
			if (!vectorExist) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseAndGetDynamicVector", "", "", "Vector Addded -- " + accessLogEntrySimple.getVector());
				// Nothing in this class removes entries, so each distinct name stays in filterList
				// and is printed, with its own sequence id, from the next printData on.
				filterList.add(accessLogEntrySimple);
				return accessLogEntrySimple.getVector();
			}

		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "parseAndGetDynamicVector", "", "", "Caught Exception in parsing Url ", ex);
			return null;
		}
		return null;
	}
	
	/**
	 * Returns TRUE only when lastFile has vanished, so runOnce searches again. A truncated file or
	 * a switch to a newer match is handled here and gives FALSE, and setLatestFile failing gives
	 * EXIT.
	 */
	private int checkFileRollover(File checkFilePath) {
		if (debugLevel > 0)
			cmonLog.debugLog(className, "checkFileRollover", "", "", "Method started");

		try {
			// if file size is reduced below the last offset, read the file again from the beginning
			if (lastFile.exists()) {
				// The length is read through a new handle, because the old handle may still refer
				// to a replaced file.
				RandomAccessFile rafTempLogFile = new RandomAccessFile(lastFile, "r");
				long newFileSize = rafTempLogFile.length();
				// Example: offset 8000 and new size 2000 means the file was truncated or replaced,
				// so the new handle becomes the reader and reading restarts at 0.
				if (newFileSize < offSet) {// if size is reduced than offset
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "checkFileRollover", "", "", "File ( " + lastFile.getAbsolutePath() + ") is replaced by new file as last offset (" + offSet
								+ ") is greater than current file size (" + newFileSize + "). Going to read this file from the beggining (Setting offset to 0)");
					}
					resetForNewFile();
					this.rafLogFile = rafTempLogFile;
				} else {
					rafTempLogFile.close();
					rafTempLogFile = null;
					// Example: with name access*.log and lastFile access1.log the names differ, so
					// the directory is rescanned; with a plain name they are equal and no scan is
					// done.
					if (!lastFile.getName().equals(fileName)) { // if current file and last file name are different then only need to search for in file list
						if (debugLevel > 0)
							cmonLog.debugLog(className, "checkFileRollover", "", "", "Reqular expression is given, comparing the current File " + lastFile.getAbsolutePath());
						// Counts taken here are printed with the next printData.
						getAndSetDataFromFile(); // read what is left of the current file before any switch
						int result = setLatestFile(checkFilePath);	
						if(result == EXIT) // in case of any error exit of current process
							return EXIT;
					}
				}
				return FALSE;
			} else {
				// Clearing lastFile and setting isFirstTime to 2 makes the file be read from the
				// start once it reappears.
				cmonLog.errorLog(className, "checkFileRollover", "", "", "Warning: File ( " + lastFile.getAbsolutePath() + ") is no longer existing. It is either removed or renamed. File will read again when created");
				//resetting the value
				lastFile = null;
				resetForNewFile();
				isFirstTime = 2;
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "checkFileRollover", "", "", "caught exception in check file rollover", e);
			// An exception leaves the current file in use when one is still set; otherwise TRUE
			// sends runOnce back to the search loop.
			if (lastFile != null)
				return FALSE; // keep reading the current file and check again on a later pass
		}

		return TRUE;
	}
	
	/**
	 * Main loop: the inner search loop waits for a file, then the read loop reads, prints, checks
	 * for rollover and sleeps one interval. A TRUE from checkFileRollover or a finished test
	 * returns control to the search loop.
	 */
	private void runOnce() {
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
		
		try {
			int result = TRUE;
			File checkFilePath = new File(filePath);
			// Example: interval 10000 gives 6 passes between rollover checks; an interval above
			// 60000 gives 0, which is raised to 1.
			long count = checkForFileRolloverInterval/ (long)interval;
			if(count == 0)
				count = 1;
			
			// Loops run until monParam reports an interrupt; in main mode they run until the test
			// ends or the process exits.
			while((monParam != null && !monParam.isInterrupted()) || isFromMain) {
				while((monParam != null && !monParam.isInterrupted()) || isFromMain) {// First time check for given file
					
					// A finished test closes the monitor from here; the read loop only breaks,
					// which leads back to this check.
					if(cmonUtils.isTestOver(strTestRun, partitionID) == 1){
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
						closeMonitor();
						return;
					}
					// Sleeping on FALSE retries the search each interval until a matching file
					// appears.
					result = firstTimeReadFile(checkFilePath);
					if(result == EXIT)// in case of any error exit of current process
						return;
					else if(result == TRUE){// File found 
						// 0 makes any later file found be read from its start.
						isFirstTime = 0;
						break;
					}
					else{ // FALSE
						isFirstTime++;// increment to ensure that we don't consider it again as first time as we have already checked for first time
						Thread.sleep(interval);
					}
				}// end of first time check loop
				
				long lineCount = 0;
				while((monParam != null && !monParam.isInterrupted()) || isFromMain) {
					lineCount++;
					// lineCount counts loop passes, not lines.
					if(lineCount%count == 0){
						if(!isFileUpdate){
							result = checkFileRollover(checkFilePath);
							// TRUE means the file disappeared, so control goes
							// back to the outer loop to search for the file again. A truncated
							// file is handled inside checkFileRollover, which then returns FALSE.
							if(result == TRUE) // if file change than start reading from beginning
								break;
							else if(result == EXIT)// in case of any error exit of current process
								return;
						}
						else
							isFileUpdate = false;
					}
					
					// Breaking here returns to the search loop, whose own check then closes the
					// monitor.
					if(cmonUtils.isTestOver(strTestRun, partitionID) == 1){
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
						break;
					}
					
					// Data is printed only after a pass whose read returned TRUE.
					if(getAndSetDataFromFile() == TRUE)
						printData();
					
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
					
					// A closed heartbeat connection to the server, or an executor reporting the
					// monitor over, ends the monitor.
					if(server != null) {
						int lengthString = server.readHearBeatMessageFromNS();
						if (lengthString == Server.CONNECTION_CLOSED) {
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
							
							closeMonitor();
							return;
						}
					}else if (executor != null){
						if(executor.isMonitorOver()){
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
							closeMonitor();
							return;
						}
					}
					
					Thread.sleep(interval);
				}
			}
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", ex);
			closeMonitor();
		}
	}
	
    /**
     * Sends one line per filter entry and then clears its counters, so each line covers only the
     * lines read since the previous print. A vector's first line carries "seq:name|result"; later
     * lines carry "seq|result".
     */
    public void printData(){
    	if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "printData", "", "", "Method called...");
		try {
			if (filterList != null) {

				// With more than one sample per interval the lines are wrapped in SAMPLE_BEGIN and
				// SAMPLE_END markers.
				if(monParam != null && monParam.getNumSamples() > 1)
					sendData("SAMPLE_BEGIN" + "\n");

				for (AccessLogUrl accessLogUrl : filterList) {

					int resultID;
					// Example: the first print of Overall sends "0:Overall|…", and later prints
					// send "0|…".
					if (vecSeqIDMap.get(accessLogUrl.getVector()) == null) {
						vecSeqIDMap.put(accessLogUrl.getVector(), vecSeqId++);
						sendData(vecSeqIDMap.get(accessLogUrl.getVector()) + ":" + accessLogUrl.getVector() + "|" + accessLogUrl.printResult());
					} else {
						resultID = vecSeqIDMap.get(accessLogUrl.getVector());
						sendData(resultID + "|" + accessLogUrl.printResult());
					}
					// Clears the counters even if the entry matched nothing, so an idle interval
					// reports empty counts.
					accessLogUrl.clearAll();
				}

				if(monParam != null && monParam.getNumSamples() > 1)
					sendData("SAMPLE_END" + "\n");
			}
			
		} catch (Exception e) {
			cmonLog.errorLog(className, "printResult", "", "", "Exception in writing data to output stream: " + e);
			cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in writing data to output stream: ", e);
			closeMonitor(-1);
		}
	}

    /**
     * Entry point when run as a thread: takes the argument string from the server or the executor,
     * parses it and runs the read loop until it ends.
     */
    @Override
	public void startMonitor() {	
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
		
        try {
        	isMonRunAsThread = true;
            String agrs = null;
        	
        	// With a server, results go to the server socket; otherwise executor is expected to be
        	// set, and its parameters supply the arguments.
        	if(server != null){
	        	if(cmonLog.debugLevel >= CmonLog.INFO) 
					cmonLog.debugLog(className, "startMonitor", "", "", "Agrument(s) - " + server.monParameters.cmdArgs);
	        	
	        	out = server.clientSocket.getOutputStream();
		        outToClient = new DataOutputStream(out);
		        agrs = server.monParameters.cmdArgs;
        	}else{
        		if(cmonLog.debugLevel >= CmonLog.INFO)
    				cmonLog.debugLog(className, "startMonitor", "", "" , "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
    			agrs = executor.getMonParameters().cmdArgs;
    		}
        	
			parseOpt(cmonUtils.convertStringTOStringArray(agrs));
	        
	        if (vectorMode) {
				printVector();
				closeMonitor(0);
			}
			
			runOnce();

        }catch (Exception ex) {
	    	cmonLog.stackTraceLog(className, "startMonitor", "","", "Exception - ",  ex );
        }
    }

	/**
	 * Command-line entry: parses args, writes to standard output and reads until the test ends or
	 * the process exits.
	 */
	public static void main(String[] args) {
		cm_custom_access_log_stats monitor 	= new cm_custom_access_log_stats();
		monitor.isFromMain 					= true;
		monitor.isMonRunAsThread			= false;

		monitor.parseOpt(args);
		
		// If vector mode then print the vector names and exit
		if (monitor.vectorMode) {
			monitor.printVector();
		}
		// otherwise read log file and print its result
		else {
			monitor.runOnce();
		}
	}
	
/**
 * Turns a U value into a regex by replacing each '*' with the same character class used for file
 * names.
 */
class PatternMatcher {

	private  String patternToMatch;
	
	public PatternMatcher(String pattern) {
			patternToMatch = pattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
	}

	public String getPatternToMatch() {
		return patternToMatch;
	}
}

	/**
	 * Sets the level on cmonLog, which controls the INFO debug lines; the class's own debugLevel
	 * field, which controls the other debug lines, is left unchanged.
	 */
	@Override
	public void setDebugLevel(byte debugLevel) {
		this.cmonLog.debugLevel = debugLevel;
	}

}
