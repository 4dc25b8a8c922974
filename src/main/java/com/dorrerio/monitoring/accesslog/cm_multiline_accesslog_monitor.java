/*
 * Tails an access log in which a request and its response are written on separate lines, pairs
 * each response with its earlier request by a key token, and reports per-vector request counts and
 * response times once per interval. parseOption reads the arguments and resolves the log directory
 * and file-name pattern. runOnce then builds the vectors from the -U and -A options, opens the
 * newest matching file and loops: getAndSetDataFromFile reads new lines from the saved offset,
 * getAndSetRequestResponseTimeInfo records request times and completes pairs, and printData
 * followed by clearAll emits and resets the interval's data. checkFileRollover runs about every
 * ten seconds to detect a truncated, deleted or newer file. The offset, the open RandomAccessFile
 * and lastFile are shared state that resetForNewFile, setLatestFile and the read loop keep in
 * step.
 */
package com.dorrerio.monitoring.accesslog;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs in one of three ways: under a Server connection, as a MonitorExecutor thread, or standalone
 * from main. The inherited fields server, executor and isFromMain tell these apart and decide
 * where output goes and when the loops stop.
 */
public class cm_multiline_accesslog_monitor extends cm_generic_monitor implements Monitor {

	/**
	 * Set by -Z. When true, spaces inside the first {...} segment of each pattern line are removed
	 * before splitting, so a brace group containing spaces stays one token.
	 */
	private boolean ZIDFlag = false;
	
	/**
	 * Set by -t. The timestamp is the token at this index joined by a space to the token before
	 * it, so the default 1 uses tokens 0 and 1. A non-numeric value falls back to 1.
	 */
	private int TIME_FIELD_INDEX = 1;
	/**
	 * Set by -F and used with SimpleDateFormat. Its length also serves as the minimum length of
	 * the joined timestamp text, which is 23 characters for the default.
	 */
	private String dateFormat = "yyyy-MM-dd HH:mm:ss,SSS";
	
	/**
	 * Set by -S; each instance keeps its own separator.
	 */
	private String separator = " ";
	/**
	 * Set by -s and -e. Both are plain substrings, found with indexOf rather than as regular
	 * expressions, that mark a line as a request or a response line; both options are mandatory.
	 */
	private String requestPattern;
	private String responsePattern;
	/**
	 * Set by -c. It is decoded and passed to cmonUtils.getFileNameByCommand to obtain the log
	 * path, and it takes precedence over -f when both are given.
	 */
	private String cmdName;

	private String accessLogfilePath;

	/**
	 * Rebuilt on every setLatestFile call, because its addAll clears the set first. It is ordered
	 * by CustomComparator, so last() is the most recently modified matching file.
	 */
	private TreeSet<File> sortedSetOfFiles = null;

	/**
	 * Set by parseOption from the parts after and before the last File.separator in the log path.
	 * fileName may contain * wildcards, which CustomFileFilter expands.
	 */
	private String fileName;
	private String filePath;

	/**
	 * Byte position up to which the current file has been read. It is updated after every line so
	 * the next read resumes there, and resetForNewFile sets it back to 0.
	 */
	private long offSet = 0;
	private long lastModificationDate = 0;

	/**
	 * Reader on lastFile. It is opened by setLatestFile or taken over from checkFileRollover, and
	 * closed by resetForNewFile.
	 */
	RandomAccessFile rafLogFile = null;
	
	private File lastFile = null;
	
	/**
	 * Set by -O: the 0-based token index used as the pairing key for the overall vector. The value
	 * -1, either the default or the result of an unparsable option, keeps the overall vector from
	 * being created.
	 */
	int uid = -1; 

	/**
	 * Milliseconds slept between polls of the file.
	 */
	private final long TIME_TO_SLEEP = 10;
	/**
	 * Minimum number of milliseconds between rollover checks in runOnce.
	 */
	private final long FILE_ROLL_OVER_TIME = 10*1000;

	/**
	 * Raw -U option strings, one per vector. They are parsed into AccessLogVectorProp objects only
	 * when runOnce starts.
	 */
	ArrayList<String> specificPatternList = new ArrayList<String>();

	/**
	 * Three-way return codes used by the file-handling methods. TRUE means the awaited event
	 * happened, FALSE means there is nothing to act on yet, and EXIT means the monitor was closed
	 * and the caller must return.
	 */
	private static int TRUE = 0;
	private static int FALSE = 1;
	private static int EXIT = 2;

	/**
	 * Holds 1 until a file has been opened, and that first open starts reading at the end of the
	 * file, so existing content is skipped. Any other nonzero value, left after a failed attempt
	 * or a vanished file, makes the next open read from offset 0. It becomes 0 once a file is
	 * open.
	 */
	private int isFirstTime = 1;
	/**
	 * Set whenever the read loop consumes a line. runOnce uses it to postpone a due rollover check
	 * until a pass reads nothing.
	 */
	private boolean isFileUpdate = false;

	/**
	 * Name of the overall vector, set by -A; giving -A also enables that vector.
	 */
	private String overAllVecName = "OverAll";

	private boolean isToParseOverallRequests = false;
	private boolean isToParseSpecifiedRequests = false;

	/**
	 * Gives each vector name a sequence number in first-seen order (0, 1, 2 and so on).
	 * printVector and printData share it, so a vector keeps the same number in header and data
	 * lines.
	 */
	private Map<String, Integer> seqnVectorMap = new HashMap<String, Integer>();

	/**
	 * Vectors built in runOnce: one per -U option in the order given, then the overall vector if
	 * it is enabled. Each vector holds its own pending-request map and counters.
	 */
	private ArrayList<AccessLogVectorProp> accessLogVectorPropList = new ArrayList<AccessLogVectorProp>();

	/**
	 * Set by -K. The value -1 means the response time is the difference between the two line
	 * timestamps; any other value means the time is read from that token of the response line.
	 */
	private int responseTimeIndex = -1;

	/**
	 * Stays null when the object is built by the no-argument constructor used by main; the run
	 * loops then depend on isFromMain.
	 */
	private MonParameters monParam = null;

	@Override
	public void startMonitor() {
		cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
		try {
			// Hosted runs stop when monParam is interrupted, instead of looping unconditionally as
			// a run from main does.
			isFromMain = false;
			String args = null;
			// if cm_generic_monitor is running as a monitor.
			if(server != null)
			{
				cmonLog.debugLog(className, "startMonitor", "", "", "Agrument(s) - " + server.monParameters.cmdArgs);

				outToClient = server.outTOClient;
				args = server.monParameters.cmdArgs;
			}
			else // means cm_generic_monitor is running as a thread.
			{
				cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);

				args = executor.getMonParameters().cmdArgs;
			}

			parseOption(cmonUtils.convertStringTOStringArray(args));

			if (printLevel.equalsIgnoreCase("header")) {
				printVector();
			} else {
				runOnce();
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
		}
	}

	/*
	 * Printing the data into the buffer as string
	 */
	private void printData() throws Exception {
		cmonLog.debugLog(className, "printData", "", "", "Method called.");
		
		// When more than one sample is configured, the per-vector lines are framed by SAMPLE_BEGIN
		// and SAMPLE_END lines.
		if(monParam != null && monParam.getNumSamples() > 1)
			sendData("SAMPLE_BEGIN\n");

		// Each vector produces one line such as '0:OverAll|rate time total'. When a prefix is set,
		// the prefix and strVectorSeparator come before the name. The three values are the rate
		// data, the response-time data and the cumulative request count.
		for (int index = 0; index < accessLogVectorPropList.size(); index++) {		

			String vectName = accessLogVectorPropList.get(index).getVectorName();
			
			String resultBuffer = "";
			String stBuffer = "";


			if (!seqnVectorMap.containsKey(vectName))
				seqnVectorMap.put(vectName, seqnVectorMap.size());

			if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
				resultBuffer = seqnVectorMap.get(vectName) + ":" + vectorPrefix + strVectorSeparator + vectName;
			else
				resultBuffer = seqnVectorMap.get(vectName) + ":" + vectName;

			//this is for reset data
			stBuffer = accessLogVectorPropList.get(index).getResponseRateData().getCurrData() + " " + accessLogVectorPropList.get(index).getResponseTimesData().getCurrData() + " " + accessLogVectorPropList.get(index).getTotalRequestCount() + "\n";
			resultBuffer = resultBuffer + "|" + stBuffer;
			cmonLog.debugLog(className, "printResult", "", "", "Result for vector name = " + vectName + ", data = " + resultBuffer);

			try {
				sendData(resultBuffer + "");
			}catch(IOException ex) {
				cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in writing data to output stream: ", ex);
				// A write failure closes the monitor, but the loop still goes on to the remaining
				// vectors.
				closeMonitor();
			}
			
		}
		
		if(monParam != null && monParam.getNumSamples() > 1)
			sendData("SAMPLE_END\n");
	}

	/**
	 * Shared by all constructors. It sets the log file names and class name before
	 * configureLogsAndParam runs, keeps the parameters, builds the file set, and selects data
	 * output: the value 'header' would route startMonitor and main to printVector instead.
	 */
	private void setInitialConfig(MonParameters monParam) {
		
		debugLogfileName = "cm_generic_multiline_accesslog_mon_debug";
		errorLogfileName = "cm_generic_multiline_accesslog_mon_error";
		className = "cm_generic_multiline_accesslog_mon";	
		configureLogsAndParam(monParam);
		this.monParam = monParam;
		
		// addAll is overridden to clear the set first, so each directory listing replaces the
		// previous one instead of merging with it.
		sortedSetOfFiles = new TreeSet<File>(new CustomComparator()) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean addAll(Collection collection) {
				super.clear();
				return super.addAll(collection);
			}
		};
		
		printLevel = "data";		
	}

	/**
	 * Used by main. There is no Server or MonitorExecutor, so monParam stays null.
	 */
	public cm_multiline_accesslog_monitor() {
		setInitialConfig(null);
	}
	
	/**
	 * Hosted mode: output goes to the server's stream, and parameters come from the server.
	 */
	public cm_multiline_accesslog_monitor(Server server) {
		super();
		this.server = server;
		MonParameters mp = server.monParameters;
		setInitialConfig(mp);
	}
	
	/**
	 * Thread mode: parameters come from the executor, and output is written through the inherited
	 * sendData.
	 */
	public cm_multiline_accesslog_monitor(MonitorExecutor mExecuter) {
		super();
		this.executor = mExecuter;
		MonParameters mp = mExecuter.getMonParameters();
		setInitialConfig(mp);
	}
	
	@Override
	public boolean parseOption(String args[]) {
		// Each flag records that its option was seen and is passed to getAndCheckOptArg together
		// with that option's argument.
		boolean reqPatternOrgra = false;
		boolean respPatternOrgra = false;
		boolean sepOptionOrgra = false;
		boolean timeFormat = false;
		boolean vecPrefixOrgra = false;
		boolean logFileOrgra = false;
		boolean cmdOrgra = false;
		boolean intervalOrgra = false;
		boolean timeIndex = false;
		boolean sortIdexForOverAll = false;
		boolean respIndexOrgra = false;

		LongOpt[] longOption = new LongOpt[15];

		longOption[0] = new LongOpt("reqPattern", LongOpt.REQUIRED_ARGUMENT, null, 's');
		longOption[1] = new LongOpt("respPattern", LongOpt.REQUIRED_ARGUMENT, null, 'e');
		longOption[2] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'S');
		longOption[3] = new LongOpt("timeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'F');
		longOption[4] = new LongOpt("timeIndex", LongOpt.REQUIRED_ARGUMENT, null, 't');
		longOption[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
		longOption[6] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
		longOption[7] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
		longOption[8] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
		longOption[9] = new LongOpt("index", LongOpt.REQUIRED_ARGUMENT, null, 'O');
		longOption[10] = new LongOpt("respIndex", LongOpt.REQUIRED_ARGUMENT, null, 'K');
		longOption[11] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
		longOption[12] = new LongOpt("isSpcRemove", LongOpt.NO_ARGUMENT, null, 'Z');
		longOption[13] = new LongOpt("overallVecName", LongOpt.REQUIRED_ARGUMENT, null, 'A');
		longOption[14] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');

		try {
			// Letters followed by ':' take an argument, while D and Z are plain switches. With
			// opterr off, an unknown option comes back as '?' and is only logged.
			Getopt getopt = new Getopt(className, args, "K:f:s:e:S:F:c:t:i:A:U:X:O:DZ", longOption);
			getopt.setOpterr(false);
			int ch;
			while ((ch = getopt.getopt()) != -1) {
				switch (ch) {
				case 's':
					requestPattern = getAndCheckOptArg(reqPatternOrgra, ch, getopt);
					reqPatternOrgra = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Request line pattern = " + requestPattern);
					break;

				case 'e':
					responsePattern = getAndCheckOptArg(respPatternOrgra, ch, getopt);
					respPatternOrgra = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Response line pattern = " + responsePattern);
					break;

				case 'S':
					separator = getAndCheckOptArg(sepOptionOrgra, ch, getopt);
					sepOptionOrgra = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Seperator = " + separator);
					break;

				case 'F':
					dateFormat = getAndCheckOptArg(timeFormat, ch, getopt);
					timeFormat = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Date Format = " + dateFormat);
					break;

				case 'X':
					vectorPrefix = getAndCheckOptArg(vecPrefixOrgra, ch, getopt);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
					// NOPREFIX is stored as an empty prefix, which printData and printVector treat
					// as having no prefix.
					if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
						vectorPrefix = "";
					}
					vecPrefixOrgra = true;
					break;

				case 'f':
					accessLogfilePath = getAndCheckOptArg(logFileOrgra, ch, getopt);
					logFileOrgra = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "File Path = " + accessLogfilePath);
					break;
				case 'c':
					cmdName = getAndCheckOptArg(cmdOrgra, ch, getopt);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Command Name = " + cmdName);
					cmdOrgra = true;
					break;
				case 'i':
					String val = getAndCheckOptArg(intervalOrgra, ch, getopt);
					interval = cmonUtils.ValidateInterval(val);
					intervalOrgra = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Interval = " + val);
					break;

				case 't':
					try
					{
						TIME_FIELD_INDEX = Integer.parseInt(getAndCheckOptArg(timeIndex, ch, getopt));
						cmonLog.debugLogAlways(cmdName, "parseOption", "", "", "Time index field = " + TIME_FIELD_INDEX);
						timeIndex = true;
					} catch (Exception ex) {
						TIME_FIELD_INDEX = 1;
						cmonLog.errorLog(className, "parseOption", "", "", "Time Index field("+TIME_FIELD_INDEX+") is not correct. Taking default Time field index = 1");
					}
					break;
				
				case 'Z':
					ZIDFlag = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "isSpcRemove ");
					break;
	

				case 'O':
					try {
						uid = Integer.parseInt(getAndCheckOptArg(sortIdexForOverAll, ch, getopt));
						cmonLog.debugLogAlways(cmdName, "parseOption", "", "", "UID index  = " + uid);
						sortIdexForOverAll = true;

					} catch (Exception ex) {
						uid = -1;
						cmonLog.errorLog(className, "parseOption", "", "", "In Overall Case UID index is (" + uid + ") is not correct.");
					}
					break;
					
				case 'K':
					// A non-numeric -K value throws to the outer catch, so parseOption returns
					// false.
					responseTimeIndex = Integer.parseInt(getAndCheckOptArg(respIndexOrgra, ch, getopt));
					respIndexOrgra = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "responseTimeIndex = " + responseTimeIndex);
					break;
					
				case 'U':
					// -U may be given several times. Each value is queued in specificPatternList
					// and parsed later by parseSpecifiedLogOption.
					String option = getAndCheckOptArg(false, ch, getopt);

					if( !specificPatternList.add(option) )
						cmonLog.errorLog(className, "parseOption", "", "", "Error while adding urlData '"+ option+"' in list");

					isToParseSpecifiedRequests = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "set url is  = " + option);
					break;

				case 'A':
					overAllVecName = getAndCheckOptArg(false, ch, getopt);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "overAllVecName is = " + overAllVecName);
					isToParseOverallRequests = true;
					break;

				case 'D':
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug on");
					break;

				case '?':
					cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) getopt.getOptopt()));
					break;
				}
			}

			// At least one of -c and -f is required, both -s and -e are required, and at least one
			// of -A and -U is required; -A also needs -O.
			if (!cmdOrgra && !logFileOrgra) {
				usage("Mandatory option [-c/--cmd] or [-f/--logFile] is missing. Command Name and File Name are mandatory fields");
			}

			if ((!reqPatternOrgra  || !respPatternOrgra)) {
				usage("Mandatory option [-s/--reqPattern] and [-e/--respPattern] is missing. Start pattern for requestLine and end pattern for responseLine are mandatory fields");
			}

			if (!isToParseOverallRequests && !isToParseSpecifiedRequests)
				usage("Mandatory option [-A/--overallVecName] and/or [-U/--url] is missing");

			if(isToParseOverallRequests) {
				if(!sortIdexForOverAll)
					usage("Option [-O/--index <uid index>] is mandatory while getting data for overall.");
			}

			// The words space and tab, in any case, stand for those characters. Any other value is
			// used as given, and String.split later treats it as a regular expression.
			if (separator.equalsIgnoreCase("space")) {
				separator = " ";
			} else if (separator.equalsIgnoreCase("tab")) {
				separator = "\t";
			}
			File logFile;
			try {
				// When both are given, -c wins: the decoded command is run through
				// getFileNameByCommand, and its result becomes the log path. A decode error is
				// only raised as an event here, while for -f it stops parsing.
				if(cmdOrgra)
				{
					StringBuffer strBuff = new StringBuffer();
		
					cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, strBuff);
					if(strBuff.length() > 0)
						logEvent("Major", "Error in doecode command name, error - " + strBuff.toString());
					
					accessLogfilePath = cmonUtils.getFileNameByCommand(cmdName);
					cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - " + accessLogfilePath);	
					
					if(accessLogfilePath == null || accessLogfilePath.equals("")) {
						usage("Error in getting file name by command - " + cmdName);
						return false;
					}
					
				}
				else if (logFileOrgra)
				{
					StringBuffer strBuff = new StringBuffer();
					//for accept data contain ; and decode it
					accessLogfilePath = cmonUtils.decodeArgument("fileNameWithPath", accessLogfilePath, true, strBuff);
					if(strBuff.length() > 0) {
						usage("Error in decode file path, error - " + strBuff.toString());
						return false;
					}
					
					if(accessLogfilePath == null || accessLogfilePath.equals("")) {
						usage("Error in getting file name by flie - " + accessLogfilePath);
						return false;
					}
					
					cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + accessLogfilePath);
				}
				
				// Splits at the last separator. For the path /a/b/app*.log, filePath is /a/b and
				// fileName is app*.log. A path without a separator leaves both fields unchanged.
				int index = accessLogfilePath.lastIndexOf(File.separator);
				if (index != -1) {
					fileName = accessLogfilePath.substring(index + 1, accessLogfilePath.length());
					filePath = accessLogfilePath.substring(0, index);

					cmonLog.debugLogAlways(className, "parseOption", "", "", "Given directory = " + filePath +", and file Name = "+fileName);
				}

				logFile = new File(filePath);

				// Only the directory is checked here. A relative or missing directory raises an
				// event and closes the monitor, while the file itself is looked up later by
				// setLatestFile.
				if (!logFile.isAbsolute()) {
					logEvent("Major", "Error in getting file directory name");
					closeMonitor();
				}

				if (!logFile.exists()) {

					logEvent("Major", "Given File directory does not exist");
					closeMonitor();
				}
				
			} catch (Exception ex) {
				cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught excpetion in getting file", ex);
				return false;
			}

		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught excpetion in parsing arguments", ex);
			return false;
		}
		return true;

	}

	/* Parse -U option for each URL, */
	private boolean parseSpecifiedLogOption(String args, StringBuffer log)
	{
		// Turns one -U value into a vector. The decoded value is a comma-separated list of fields
		// in any order: M:<mode>, P:<pattern>, V:<vector name> and I:<1-based token index>. A
		// later field of the same kind overwrites an earlier one. Errors are appended to log and
		// false is returned, and runOnce passes that message to usage.
		try{
			cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Method Starts. "+ args);
			String strVal = cmonUtils.decodeArgument("URL's option", args, false, false, log);
			// Backslashes are stripped after decoding, here and for the P and V fields.
			strVal = strVal.replace("\\", "");
			cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "after decode the pattern, the pattern is " + args);
			
			// runOnce shares one log buffer across all -U values, so a message left by an earlier
			// value also makes this one fail.
			if(log.length() > 0)
			{
				log.append( "Error in given pattern "+ args +", error - " + log.toString());
				return false;
			}

		    String types[] = cmonUtils.split(strVal, ",");
		    String urlToMatchOrgra = "";
		    int urlParsePortion = -1;
		    // The mode defaults to 1, regular expression, when no M field is given.
		    int matchingModeType = 1;
		    String vecName = "";
			for(String type : types)
			{
				cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Type is: " + type);
				if(type.startsWith("M")) /* To decide Mode type '1=regular expression, 2=exact, 3=starts_with, 4=ends_with, 5=contains' */
				{
					String modeType[] = cmonUtils.split(type, ":");
					// Each field must split into exactly two parts at ':'.
					if(modeType.length != 2)
					{
						log.append("-U option for URL is not given properly, for its mode type");
						return false;
					}
					try
					{
						matchingModeType = Integer.parseInt(modeType[1]);
					}catch(NumberFormatException nfe)
					{
						cmonLog.stackTraceLog(className, "parseSpecifiedLogOption", "", "", "Error while converting string into integer for mode '"+modeType[1]+"' in access log pattern option ["+args+"] , therefore setting deafut mode 2 i.e. exact match.", nfe);
						// An unparsable mode falls back to 2, exact match.
						matchingModeType = 2;
					}
					cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Mode '" + matchingModeType +"'");
				}
				else if(type.startsWith("P")) /* To get URL to match in the access log */
				{
					String typeURL[] = cmonUtils.split(type, ":");
					
					if(typeURL.length != 2)
					{
						log.append("-U option for URL is not given properly, for its pattern type");
						return false;
					}
					cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Pattern to be parse: " + typeURL[1]);
					
					urlToMatchOrgra = cmonUtils.decodeArgument("URL's Pattern", typeURL[1], false, log);
					urlToMatchOrgra = urlToMatchOrgra.replace("\\", "");
					cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "after decode the pattern is " + urlToMatchOrgra);
						
					if(log.length() > 0)
					{
						log.append("Error in given pattern "+typeURL[1]+", error - " + log.toString());
						return false;
					}
					cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Pattern '" + urlToMatchOrgra);		
				}
				else if(type.startsWith("V")) /* To get vector name to be calculated against the URL in the access log */
				{
					String vecNameIndex[] = cmonUtils.split(type, ":");
					if(vecNameIndex.length != 2)
					{
						log.append("-U option for search pattern (" + args + ") is not given properly, for its vector name");
						return false;
					}
					cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Vector to be parse: " + vecNameIndex[1]);
					
					vecName = cmonUtils.decodeArgument("URL's Vector", vecNameIndex[1], false, false, log);
					vecName = vecName.replace("\\", "");					
					cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "after decode the vector is " + vecName);
						
					if(log.length() > 0)
					{
						log.append("Error in given vector "+vecNameIndex[1]+", error - " + log.toString());
						return false;
					}
					cmonLog.debugLog(className, "parseSpecifiedLogOption", "", "", "Vector '" + vecName);		
				}
				else if(type.startsWith("I")) /* To get index of URL in the access log for which perticular option is defined */
				{
					String urlIndex[] = cmonUtils.split(type, ":");
					if(urlIndex.length != 2)
					{
						log.append("-I option for pattern index is not given properly, for its pattern("+args+").");
						return false;
					}
					
					try
					{
						urlParsePortion = Integer.parseInt(urlIndex[1]);
					}catch(NumberFormatException nfe)
					{
						cmonLog.stackTraceLog(className, "parseSpecifiedLogOption", "", "", "Error while converting string into integer for mode '"+urlIndex[1], nfe);
						return false;
					}					
				}
			}
			
			AccessLogVectorProp accessLogVectorProp = new AccessLogVectorProp.AccessLogVectorPropBuilder(urlToMatchOrgra, vecName, urlParsePortion - 1, interval)
					.patternType(matchingModeType)
					.build();
			
			accessLogVectorPropList.add(accessLogVectorProp);		
		}
		catch(Exception ex)
		{
			cmonLog.stackTraceLog(className, "parseSpecifiedLogOption", "", "", "Caught Exception: Error in specified pattern option : " + args, ex);
			log.append("Caught Exception: Error in specified pattern option : " + args);
			return false;
		}
		
		return true;
	}

	/**
	 * Forgets the read position and closes the current reader; callers open the next reader
	 * themselves. runOnce also calls it in its finally block, so the file handle is released when
	 * the loop ends.
	 */
	private void resetForNewFile() throws Exception {
		cmonLog.debugLog(className, "resetForNewFile", "", "", "Method started");
		offSet = 0;
		if (rafLogFile != null)
			rafLogFile.close();
		rafLogFile = null;
	}

	/**
	 * Lists the directory through CustomFileFilter and switches to the newest match. It returns
	 * TRUE when it opened a reader on the first or a different file, starting at offset 0. It
	 * returns FALSE when nothing matched or the newest file is the one already open. It returns
	 * EXIT after an exception, which also closes the monitor.
	 */
	public int setLatestFile(File checkFilePath) {
		try {
			cmonLog.debugLog(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = " + fileName);

			sortedSetOfFiles.addAll(Arrays.asList(checkFilePath.listFiles(new CustomFileFilter(fileName))));
			cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);

			// With no match, lastFile is cleared, so the next match found is treated as a first
			// open.
			if (sortedSetOfFiles.size() <= 0) {
				cmonLog.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + filePath);
				lastFile = null;
				return FALSE;
			}

			if (lastFile == null) {		
				cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " so going to update lastFile");
				lastFile = sortedSetOfFiles.last();
				lastModificationDate = lastFile.lastModified();			
				cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
				
				resetForNewFile();
				rafLogFile = new RandomAccessFile(lastFile, "r");
				return TRUE;
			} else {

				// File.equals compares pathnames, so a current file that is still the newest is
				// kept, even after it has been rewritten.
				if(!sortedSetOfFiles.last().equals(lastFile)){
					lastFile = sortedSetOfFiles.last();
					lastModificationDate = lastFile.lastModified();
					
					cmonLog.debugLogAlways(className, "setLatestFile", "", "", "lastFile = " +   lastFile  + " open for read mode");
					
					resetForNewFile();
					rafLogFile = new RandomAccessFile(lastFile, "r");
					return TRUE;
				}
				else
					return FALSE;
			}

		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", ex);
			closeMonitor();
			return EXIT;
		}
	}

	/**
	 * runOnce calls this repeatedly until a file is open. It checks that filePath exists and is a
	 * directory, closing the monitor and returning EXIT otherwise, and then delegates to
	 * setLatestFile. On TRUE it overrides the offset that setLatestFile reset to 0.
	 */
	private int firstTimeReadFile(File checkFilePath) {
		try {
			cmonLog.debugLog(className, "firstTimeReadFile", "", "", "method called");

			if (!checkFilePath.exists()) {
				cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Empty data. File not present =  " + filePath);
				logEvent("Critical", "Given Path for file does not exist. Path - " + filePath);				
				closeMonitor();
				return EXIT;
			}

			if (!checkFilePath.isDirectory()) {
				cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Given path is not a directory. Path - " + filePath);
				logEvent("Critical", "Given path is not a directory. Path - " + filePath);
				closeMonitor();
				return EXIT;
			}

			int retValue = setLatestFile(checkFilePath);
			if (retValue == EXIT) {
				return EXIT;
			} else if(retValue == FALSE){
				return FALSE;
			}

			// Example: if the first open finds a 5000-byte file, reading starts at byte 5000. If
			// the first attempt found no file, isFirstTime has become 2, and the file is read from
			// byte 0.
			if (isFirstTime == 1)
				offSet = lastFile.length();
			else
				offSet = 0;

			return TRUE;
		} 
		catch (Exception ex) {
			cmonLog.stackTraceLog(className, "firstTimeReadFile", "", "", "Caught Exception in first time reading file = " + checkFilePath, ex);
			closeMonitor();
			return EXIT;
		}

	}

	/**
	 * Runs at most once every FILE_ROLL_OVER_TIME. It returns TRUE when runOnce must go back to
	 * waiting for a file, either because the file is gone or because of any exception. It returns
	 * FALSE to keep reading, and EXIT when setLatestFile closed the monitor.
	 */
	private int checkFileRollover(File checkFilePath) {

		cmonLog.debugLog(className, "checkFileRollover", "", "", "Method started");
		
		try {
			if (lastFile.exists()) {

				RandomAccessFile raf = new RandomAccessFile(lastFile, "r");
				long lengthOfFile = raf.length();

				// A file now shorter than the saved offset is taken as truncated or replaced.
				// Reading restarts at 0, and the reader just opened becomes the active one instead
				// of being closed. Example: with offset 8000 and length 1200, the next read seeks
				// to 0.
				if (lengthOfFile < offSet) {
					cmonLog.debugLog(className, "checkFileRollover", "", "", "File ( " + (lastFile.getAbsolutePath()) + ") is replaced by new file as last offset ("+offSet+") is greater than current file size ("+lengthOfFile+"). Going to read this file from the beggining (Setting offset to 0)");
					
					resetForNewFile();
					rafLogFile = raf;
				}
				else {
					raf.close();
					/*Check if newer file is created*/
					if(!lastFile.getName().equals(fileName)){
						cmonLog.debugLogAlways(className, "checkFileRollover", "", "", "Reqular expression is given, comparing the current File " + lastFile.getAbsolutePath());
						if(setLatestFile(checkFilePath) == EXIT)
							return EXIT;
					}
				}
				raf = null;
				return FALSE;
			} else {
				cmonLog.errorLog(className, "checkFileRollover", "", "", "Warning: File ( " + (lastFile.getAbsolutePath())
						+ ") is no longer existing. It is either removed or renamed. File will read again when created");
				lastFile = null;
				resetForNewFile();
				// Setting 2 makes the recreated file be read from its beginning.
				isFirstTime = 2;
				return TRUE;
			}
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "checkFileRollover", "", "", "caught exception in check file rollover", ex);

			return TRUE;
		}
	}

	@Override
	public void runOnce() {
		cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
		try {
			if(isToParseSpecifiedRequests)			
			{
			StringBuffer strBuffError = new StringBuffer();			
			for(String eachPatternNDelimiter : specificPatternList)
			{
				if(!parseSpecifiedLogOption(eachPatternNDelimiter, strBuffError))
					usage(strBuffError.toString());
			}
			}
			
			// The overall vector accepts every pattern line and pairs lines by the -O token. It is
			// appended after the -U vectors, so its line comes last in each sample.
			if (isToParseOverallRequests && uid > -1){
				AccessLogVectorProp accessLogVectorPropOverAll = new AccessLogVectorProp.AccessLogVectorPropBuilder("ALL", overAllVecName, uid, interval).setOverAll(true).build();
				accessLogVectorPropList.add(accessLogVectorPropOverAll);

			}
			
			for (AccessLogVectorProp accessLogVectorProp : accessLogVectorPropList) {
				accessLogVectorProp.init();
			}

			int checkStatus = TRUE;

			File checkFilePath = new File(filePath);
			while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
				
				while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
					if(cmonUtils.isTestOver(strTestRun, partitionID) == 1){
						cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
						closeMonitor();
						return;
					}
					
					// TRUE leaves the wait loop. FALSE increments isFirstTime, so a file that
					// appears later is read from its start.
					checkStatus = firstTimeReadFile(checkFilePath);

					if (checkStatus == EXIT) {
						return;
					} else if (checkStatus == TRUE) {
						isFirstTime = 0;
						break;
					} else {
						isFirstTime++;
					}

					Thread.sleep(interval);
				}

				// startTime marks the start of the current reporting interval, and
				// rolloverStartTime marks the last rollover check.
				long startTime = System.currentTimeMillis();
				long rolloverStartTime = startTime;

				while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
					/******** Begin check for file rollover ********/
					long curTime = System.currentTimeMillis();

					// A due check is skipped while lines keep arriving: the flag is cleared, and
					// rolloverStartTime is left unchanged. The check therefore runs on the first
					// later pass that follows a pass in which no new lines were read.
					if (curTime - rolloverStartTime >= FILE_ROLL_OVER_TIME) {

						if (!isFileUpdate) {
							checkStatus = checkFileRollover(checkFilePath);
							rolloverStartTime = System.currentTimeMillis();
							if (checkStatus == TRUE)
								break;
							else if (checkStatus == EXIT)
								return;
						} else {
							isFileUpdate = false;
						}
					}
					/******* end of check file rollover ********/

					if(cmonUtils.isTestOver(strTestRun, partitionID) == 1){
						cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
						break;
					}
					
					// Output is sent only when getAndSetDataFromFile reports that the interval has
					// elapsed. clearAll then resets the per-interval values, and startTime begins
					// the next interval.
					if (getAndSetDataFromFile(startTime) == TRUE) {							
						printData();
						
						clearAll();
						
						startTime = System.currentTimeMillis();
					}
					
					cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
					/*To check whether NS is down or not*/
					if(server != null)
					{
						if(server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
						{
							cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
							closeMonitor();
							return;
						}
					}
					else if(executor != null)
					{
						if(executor.isMonitorOver())
						{
							cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
							closeMonitor();
							return;
						}			
					}
					Thread.sleep(TIME_TO_SLEEP);
				}

			}
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", ex);
			closeMonitor();
		} finally {
			try {
				resetForNewFile();
			} catch (Exception ex) {
				cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in closing log file: ", ex);
			}
		}
	}

	/**
	 * Resets per-interval values after each report. The total request count is not reset, so it
	 * grows over the monitor's life, and the pending request maps keep requests whose responses
	 * are still outstanding.
	 */
	private void clearAll() {
		cmonLog.debugLog(className, "clearAll", "", "", "Method called to clear the data.");
		for(AccessLogVectorProp accessLogVectorProp : accessLogVectorPropList){
			accessLogVectorProp.setRequestCount(0);
			accessLogVectorProp.setResponseTime(0.0);
			accessLogVectorProp.getResponseRateData().init();
			accessLogVectorProp.getResponseTimesData().init();
		}
	}

	/**
	 * Reads new lines from offSet onward and skips comment and blank lines. A line containing the
	 * request substring is handled as a request for every vector; otherwise, a line containing the
	 * response substring is handled as a response. It returns TRUE once interval milliseconds have
	 * passed since startTime, checked after each pattern line and at end of file, leaving any
	 * remaining lines for the next call. It returns FALSE otherwise, on an empty file, and on any
	 * exception.
	 */
	private int getAndSetDataFromFile(long startTime) {
		try {
			try {
				// An empty file returns early, while an error reading the length is only logged
				// and reading continues.
				if (rafLogFile.length() == 0) {
					return FALSE;
				}
			} catch (IOException ex) {
				cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception caught in retriving length of log file = " + lastFile.getAbsolutePath(),
						ex);
			}

			rafLogFile.seek(offSet);

			cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);

			/******************* Start of variables for multi-line Request Response */
			String internalStringBuffer = "";
			
			int reqIndex;
			int resIndex;
			/******************* End of variables for multi-line Request Response */
			String line;
			// RandomAccessFile.readLine turns each byte into one char without charset decoding,
			// and it returns null at end of file. The offset is saved after each line, so an early
			// return resumes at the next line.
			while ((line = rafLogFile.readLine()) != null) {
				isFileUpdate = true;
				offSet = rafLogFile.getFilePointer();
				lastModificationDate = lastFile.lastModified();
				
				if (line.startsWith("#") || line.trim().equals("") || line.trim().length() == 0) {
					continue;
				}
				reqIndex = line.indexOf(requestPattern);
				resIndex = line.indexOf(responsePattern);
				
				// Lines containing neither substring are consumed without effect.
				if (reqIndex >= 0 || resIndex >= 0) {	

					for (AccessLogVectorProp accessLogVectorProp : accessLogVectorPropList) {

						// A line that contains the request pattern is handled as a request.
						// Otherwise it is checked for the response pattern.
						if (reqIndex >= 0) {
							getAndSetRequestResponseTimeInfo( accessLogVectorProp, "request", line);
						} 
						else if (line.indexOf(responsePattern) > -1) {							
							getAndSetRequestResponseTimeInfo(accessLogVectorProp, "response", line);							
						}
					}

					long currTime = System.currentTimeMillis();
					if ((currTime - startTime) >= interval) {
						return TRUE;
					}					
				}
			}
			if ((System.currentTimeMillis() - startTime) >= interval) {
				return TRUE;
			} else {
				return FALSE;
			}
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", ex);
		}
		return FALSE;
	}

	/**
	 * Compiles the pattern on every call and requires it to match the whole token. For example,
	 * /api/.* matches /api/users, but api matches only the exact text api.
	 */
	private boolean matchPattern(String line, PatternMatcher partternMatcher)
	{
		cmonLog.debugLog(className, "matchPattern", "", "", "Method Starts. Line: "+ line);
		boolean isPatternFound = true;				
			
		Pattern pattern = Pattern.compile(partternMatcher.getPatternToMatch());
		Matcher matcher = pattern.matcher(line);
		if (matcher.matches()) {
			cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '"+partternMatcher.getPatternToMatch()+"', is Found.");
		}
		else
		{
			isPatternFound = false;
			cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '"+partternMatcher.getPatternToMatch()+"', is Not Found.");
		}
	
		cmonLog.debugLog(className, "matchPattern", "", "", "Method Ends. Is all pattern found: "+isPatternFound);
		return isPatternFound;
	}

	/**
	 * Compares the token from the log line (the first argument) with the vector's configured
	 * pattern (the second) according to the -U mode. Mode 1 is a full regex match, 2 is equality,
	 * 3 means the token starts with the pattern, 4 that it ends with it, and 5 that it contains
	 * it. Any other mode, and any exception such as an invalid regex, yields FALSE.
	 */
	private int isPatternMatchFound(String pattrnToMatch, String patternFromAccessLog, int matchPatternType)
	{
		cmonLog.debugLog(className, "getAndSetRequestResponseTimeInfo", "", "", "method called. Pattern To Match in Line = "+pattrnToMatch+", Pattern Value In line = "+patternFromAccessLog+", Match Pattern Type = "+matchPatternType);
		int retValue = FALSE;
		try{
			
			switch(matchPatternType)
			{
			case 1: {	/*regular expression match*/
						PatternMatcher partternMatcher = new PatternMatcher(patternFromAccessLog);					
						if(matchPattern(pattrnToMatch, partternMatcher))
							retValue = TRUE;
						break;
					}

			case 2: {	/*exact match*/
						if(pattrnToMatch.equals(patternFromAccessLog))
							retValue = TRUE;
						break;
					}
					
			case 3: {	/*Whether the given String starts with the given Str*/
						if(pattrnToMatch.startsWith(patternFromAccessLog))
							retValue = TRUE;
						break;
					}
			
			case 4: {	/*Whether the given string ends with given Str*/
						if(pattrnToMatch.endsWith(patternFromAccessLog))
							retValue = TRUE;
						break;
					}
			
			case 5: {	/*Whether the given string contains the given Str*/
						if(pattrnToMatch.indexOf(patternFromAccessLog) > -1)
							retValue = TRUE;
							break;
					}
			default:{
						cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Invalid Mode type '"+matchPatternType+"', for URL '"+patternFromAccessLog+"'");						
						retValue = FALSE;
						break;
					}
			}
		}catch(Exception ex)
		{
			retValue = FALSE;
		}
		
		return retValue;
	}

	/**
	 * Handles one pattern line for one vector. The line is split by separator and its timestamp
	 * parsed; for a non-overall vector, the token at the vector's index must also satisfy the
	 * pattern. That same token is the pairing key: a request stores the key with its timestamp,
	 * while a response whose key is stored yields a response time, updates the counts and data,
	 * and removes the key. It returns FALSE when the line is rejected or throws, and TRUE
	 * otherwise, including for an unmatched response.
	 */
	private int getAndSetRequestResponseTimeInfo(AccessLogVectorProp accessLogVectorProp, String searchType, String line) {
		cmonLog.debugLog(className, "getAndSetRequestResponseTimeInfo", "", "", "type = " + searchType + " method called.");
		try {
			String lineToParse = line;
			if (ZIDFlag) {
				lineToParse = parseAndRemoveLineSpace(line);
			}

			// split takes a regular expression and drops trailing empty tokens.
			String tokens[] = lineToParse.split(separator);
			if (tokens.length <= TIME_FIELD_INDEX) {
				cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Date Time Field is not found in line = " + line);	
				return FALSE;
			}
			
			// date and time are taken from two consecutive tokens
			String fullTimeString = tokens[TIME_FIELD_INDEX-1]+" "+tokens[TIME_FIELD_INDEX];
			// With the default format, which has 23 characters, a joined timestamp shorter than 23
			// characters is rejected before parsing.
			if(dateFormat.length() > fullTimeString.length()){
				cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Date Time value("+fullTimeString+") is less then given date format("+dateFormat+"), May be date and time field in separete index.");
				return FALSE;
			}
			
			cmonLog.debugLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Time in request Line = " + fullTimeString);
			
			long lineTime = convertDateIntoSecond(fullTimeString.trim());
			// A failed parse yields 0. It is logged and the line is skipped.
			if ( lineTime <= 0) {
				cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Date time("+fullTimeString+") is not converted into miliseconds.");
				return FALSE;
			}
			
			if (tokens.length < accessLogVectorProp.getPatternIndex()) {
				cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Search Pattern Field is not found in line = " + line);
				return FALSE;
			}	
				
			int isMatchPatternFound = TRUE;
			
			if(!accessLogVectorProp.isOverAll()){
				isMatchPatternFound = isPatternMatchFound(tokens[accessLogVectorProp.getPatternIndex()], accessLogVectorProp.getPattern(), accessLogVectorProp.getPatternType());
			}
				
			if(isMatchPatternFound == FALSE){
				cmonLog.debugLog(className, "", "", "", "At index = "+accessLogVectorProp.getPatternIndex()+" ,pattern("+accessLogVectorProp.getPattern()+" is not found in line = " + line);
				return FALSE;
			}
			
			// For a -U vector, the key is the matched token itself, so a request and its response
			// must carry the same value at the same index. For the overall vector, the key is the
			// -O token of every line.
			String sId = tokens[accessLogVectorProp.getPatternIndex()];
			
			/*For Time Calculation */
			@SuppressWarnings("unchecked")
			HashMap<String, Long> cMap = accessLogVectorProp.getPatternMap();
			
			
			// A repeated request with the same key replaces the stored time, so only the latest
			// request is paired.
			if (searchType.equals("request")) {
			/* here we put the sId in hash and keep the time of request */
				if(cMap.get(sId) != null)
					cmonLog.debugLog(className, "getAndSetCurData", "", "", "The request Line is already exists so , we are overriding it to latest entry...");
				cMap.put(sId, lineTime);
			} 
			else {
				/* response line: match it with the stored request line */
				if(cMap.get(sId) != null){					
					double rspParseTime = 0;
					
					// Without -K, timestamps are in milliseconds, so a request at 1000 and a
					// response at 2250 give 1250 / 1000.0 = 1.25 seconds. With -K, a token such as
					// elapsed=125ms gives 125ms after the '=', and dropping its last two
					// characters leaves 125.0.
					if(responseTimeIndex == -1){
						rspParseTime = (lineTime - cMap.get(sId))/ 1000.0;						
					}
					else
					{
						// response time is read from the token at responseTimeIndex (value after '=' without its last two characters)
						rspParseTime = Double.parseDouble( tokens[responseTimeIndex].split("=")[1].substring(0, tokens[responseTimeIndex].split("=")[1].length() - 2));
					}
					

					
					// RequestCount is the per-interval count that clearAll resets, while
					// TotalRequestCount is cumulative. The rate data receives the running interval
					// count, and the times data receives this response's time.
					accessLogVectorProp.setRequestCount(accessLogVectorProp.getRequestCount() + 1);
					accessLogVectorProp.setTotalRequestCount(accessLogVectorProp.getTotalRequestCount() + 1);
					
					accessLogVectorProp.getResponseRateData().setCurrData(cmonLog, cmonUtils, accessLogVectorProp.getRequestCount() + "");					
					accessLogVectorProp.getResponseTimesData().setCurrData(cmonLog, cmonUtils, rspParseTime + "");

					cmonLog.debugLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Complete the Request cycle for Line =" + line + " ,where response time calculated as =" + rspParseTime);
					// Removing the key lets a later request with the same key start a new pair.
					cMap.remove(sId);
				} else {
					cmonLog.errorLog(className, "getAndSetRequestResponseTimeInfo", "", "", "Request line is not found for response line = " + line);
				}
				
			}
			return TRUE;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "getAndSetRequestResponseTimeInfo", "", "", "", ex);
			return FALSE;
		}
	}

	// Removes spaces inside the first {...} segment of the line
	private String parseAndRemoveLineSpace(String line) {
		cmonLog.debugLog(className, "parseAndRemoveLineSpace", "", "", "Method called with LINE =" + line);
		String temp = "";
		// Uses the first '{' and the first '}'. For example, 'a {x y z} b' becomes 'a {xyz} b', so
		// with a space separator the braces form one token. replace changes every occurrence of
		// that segment.
		if (line.indexOf("{") != -1 && line.indexOf("}") != -1) {
			String relevantPart = line.substring(line.indexOf("{"), line.indexOf("}") + 1);
			cmonLog.debugLog(className, "parseAndRemoveLineSpace", "", "", "Line Segment TO remove space =" + relevantPart);
			String[] tokens = relevantPart.split(" ");
			for (String str : tokens) {
				temp += str;
			}

			line = line.replace(relevantPart, temp);
		}
		return line;
	}

	/**
	 * Returns epoch milliseconds, not seconds, parsing with dateFormat in the default time zone. A
	 * parse failure is logged and gives 0, which the caller rejects. A new SimpleDateFormat is
	 * built on each call.
	 */
	private long convertDateIntoSecond(String date) {
		cmonLog.debugLog(className, "convertDateIntoSecond", "", "", "method called.");
		long dateInMilSec = 0;
		try {
			Date fromDate = (new SimpleDateFormat(dateFormat)).parse(date);
			dateInMilSec = fromDate.getTime();
		} catch (Exception ex) {
			ex.printStackTrace();
			cmonLog.stackTraceLog(className, "convertDateIntoSecond", "", "", "Exception in parsing date = ", ex);
		}
		return dateInMilSec;
	}

	@Override
	public void usage(String message) {
		logEvent("Critical", message);
		closeMonitor();		
	}

	/**
	 * Orders files by last-modified time, so last() is the newest. Files with equal times but
	 * different names are ordered by name, so the TreeSet keeps both. Only the same name with the same
	 * time counts as a duplicate.
	 */
	class CustomComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			long l1 = o1.lastModified();			
			long l2 = o2.lastModified();
			
			if(l1 < l2){
				return -1;
			}
			else if(l1 > l2){
				return 1;
			}
			else if(!o1.getName().equals(o2.getName())){
				return o1.getName().compareTo(o2.getName());
			}
			else
				return 0;

		}
	}

	/**
	 * Accepts directory entries whose whole name matches fileName, ignoring case, with each '*'
	 * widened into a run of a character class. Other regex characters such as '.' keep their regex
	 * meaning. Example: app*.log accepts app.log and app-2.log.
	 */
	class CustomFileFilter implements FilenameFilter {
		String fileNamePattern2 = "";

		public CustomFileFilter(String fileNamePattern) {

			this.fileNamePattern2 = fileNamePattern.replace("*", "[a-zA-z0-9\\s\\W.]*");

		}

		@Override
		public boolean accept(File f, String name) {
			Pattern pattern = Pattern.compile(fileNamePattern2, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(name);
			return matcher.matches();
		}
	}

	/**
	 * Standalone run: output goes to standard output, and isFromMain keeps the loops running
	 * without a MonParameters instance.
	 */
	public static void main(String[] args) throws Exception {
		cm_multiline_accesslog_monitor accessLogMon = new cm_multiline_accesslog_monitor();
		accessLogMon.isFromMain = true;
		accessLogMon.outToClient = new DataOutputStream(System.out);

		accessLogMon.parseOption(args);
		if (accessLogMon.printLevel.equalsIgnoreCase("header")) {
			accessLogMon.printVector();
		} else {
			accessLogMon.runOnce();
		}
	}

	/**
	 * Sends one line that lists every vector as number:name, with the prefix when one is set,
	 * separated by spaces and numbered through seqnVectorMap as in printData. It then closes the
	 * monitor, so header mode is a single pass.
	 */
	private void printVector() throws Exception {
		cmonLog.debugLog(className, "printVector", "", "", "Method Called.");
		StringBuilder sbuf = new StringBuilder();
		String resultBuffer = "";
		
		cmonLog.debugLog(className, "printVector", "", "", "Total vector(s) are: " + accessLogVectorPropList.size());
		
		for (int index = 0; index < accessLogVectorPropList.size(); index++) {		

			String vectName = accessLogVectorPropList.get(index).getVectorName();

			if (!seqnVectorMap.containsKey(vectName))
				seqnVectorMap.put(vectName, seqnVectorMap.size());

			if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
				resultBuffer = seqnVectorMap.get(vectName) + ":" + vectorPrefix + strVectorSeparator + vectName;
			else
				resultBuffer = seqnVectorMap.get(vectName) + ":" + vectName;
		
			cmonLog.debugLog(className, "printVector", "", "", "Getting vector for request = " + resultBuffer);
			
			sbuf.append(resultBuffer+" ");
		}
		try {
			sendData(sbuf + "\n");
		} catch (IOException ex) {
			cmonLog.errorLog(className, "printVector", "", "", "Exception in writing data to output stream: " + ex);
			cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in writing data to output stream: ", ex);
		}
		
		closeMonitor();
		
	}
}
