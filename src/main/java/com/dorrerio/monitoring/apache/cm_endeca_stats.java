/*
 * Tails a delimited request log and reports per-interval request statistics, one output line per
 * vector. parseOption reads the options: the log source (a command or a path), the separator, the
 * column layout, -U URL groups and -V exclusion filters. It fills the shared index fields and the
 * URL, mode and vector lists. runOnce then sizes the stats array and starts the byte offset at the
 * current end of the log. On each pass it reads only the complete lines appended since the last
 * offset, drops lines matching a filter, and adds each remaining line to the overall slot and to
 * every URL group it matches. It then sends the stats, clears them and sleeps for the interval.
 */
package com.dorrerio.monitoring.apache;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonUtils;

/**
 * Depends on inherited members, such as the logger, utilities, interval, output stream and
 * test-run name, and on the logEvent, closeMonitor, sendData and isTestOver calls, none of which
 * are declared here.
 */
public class cm_endeca_stats extends cm_generic_monitor {
	
	/**
	 * Empty when -f was used; otherwise the log path is resolved from this command twice, once
	 * while parsing and again when runOnce starts.
	 */
	private String cmd = "";			//command name
	private String logFile = ""; 		//log file name
	private boolean flagCopyFile = false;  // flag to copy log file
	/**
	 * Byte position in the log where the next read begins; it only moves past lines that were read
	 * whole, and it drops back to 0 when the file becomes shorter than it.
	 */
	private long offSet = 0; 			//pointer to access data file from particular location
	/**
	 * Name printed for endecaStats[0]; giving -A replaces it and also turns on overall parsing.
	 */
	private String overAllVecName = "OverAll"; 
	/**
	 * Set by -A, or forced on in parseOption when neither -A nor -U is given, so at least one kind
	 * of stats is always collected.
	 */
	private boolean isToParseOverallURLs = false;
	private boolean isToParseSpecifiedURLs = false;
	/**
	 * Sized by setEndecaModel: slot 0 holds overall stats when isToParseOverallURLs is set, and
	 * URL group k uses slot k+1 in that case, or slot k otherwise.
	 */
	private EndecaModel endecaStats[] = null; 	//Endeca Model array to store after parsing
	private int totalGraphs = 0;		//total no of graph
	
	private boolean isUsedFilterOption = false; //filter option provided or not
	
	/**
	 * Holds the raw option text until parseOption turns "space" or "tab" into the real character;
	 * any other decoded value is used as given.
	 */
	private String separator = "space";
	
	/**
	 * urlList, modeList and vectorList are parallel: entry k of each comes from the k-th -U
	 * option, and getAndSetCurData and printResult read them by that shared index.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<Integer> modeList = new ArrayList<Integer>();
	private ArrayList<String> vectorList = new ArrayList<String>();
	
	/**
	 * Parallel to filteredURLModeList, filled from -V options; a line whose URL matches any entry
	 * is left out of every statistic.
	 */
	private ArrayList<String> filteredURLList = new ArrayList<String>(); //filtered URLs
	private ArrayList<Integer> filteredURLModeList = new ArrayList<Integer>(); //filtered mode for URLs
	
	//default success code
	private final String HTTP_SUCCESS_CODE = "200";
	
	//Response size index in logfile line
	private int RESPONSE_SIZE_INDEX = 4;

	//Response duration index in logfile line
	private int RESPONSE_DURATION_INDEX = 5;
	
	//Response processing time index in logfile line
	private int PROCESSING_TIME_INDEX = 6;

	//HTTP return code index in logfile line
	private int HTTP_RETURN_CODE_INDEX = 7;

	//Threads queued index in logfile line
	private int QUEUE_STATUS_INDEX = 9;  
	
	//Request index in logfile line
	private int REQUEST_INDEX = 11;
	
	/**
	 * Null when built by the no-argument constructor used by main; runOnce and printResult then
	 * rely on isFromMain and skip the sample markers.
	 */
	private MonParameters monParam = null;
	
	/**
	 * Gives each vector name a sequence id the first time it is printed; vecSequenceId is the next
	 * id to hand out.
	 */
	private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
	private int vecSequenceId = 0;
	
	/**
	 * Standalone form used by main; it has no server or executor, so startMonitor is not the entry
	 * point for it.
	 */
	public cm_endeca_stats() {
		this.className = "cm_endeca_stats";
		this.debugLogfileName = "cm_endeca_stats_debug";
		this.errorLogfileName = "cm_endeca_stats_error";

		this.configureLogsAndParam(null);
	}

	/**
	 * Inbound form: startMonitor later takes both the arguments and the client output stream from
	 * this server.
	 */
	public cm_endeca_stats(Server agentServer) {
		this.className = "cm_endeca_stats";
		this.debugLogfileName = "cm_endeca_stats_debug";
		this.errorLogfileName = "cm_endeca_stats_error";
		this.server = agentServer;
		monParam = agentServer.monParameters;
		this.configureLogsAndParam(agentServer.monParameters);
	}

	/**
	 * Outbound form: server stays null, so startMonitor takes the arguments from the executor.
	 */
	public cm_endeca_stats(MonitorExecutor executor) {
		this.className = "cm_endeca_stats";
		this.debugLogfileName = "cm_endeca_stats_debug";
		this.errorLogfileName = "cm_endeca_stats_error";
		this.executor = executor;
		monParam = executor.getMonParameters();
		this.configureLogsAndParam(executor.getMonParameters());
	}
	
	@Override
	public void usage(String errMsg) {
		// Reports an option problem as a Critical event before closing the monitor.
		logEvent("Critical",errMsg);
		closeMonitor();
	}
	
	@Override
	public void startMonitor() {
		// Chooses the argument source by which constructor was used, since only one of server and
		// executor is set; runOnce starts only if every option parsed.
		try {
			cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
			isFromMain = false;
			String inputArgs = null;	
			if (server != null) {
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
				outToClient =  server.outTOClient;
				inputArgs = server.monParameters.cmdArgs;
			} else {
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
				inputArgs = executor.getMonParameters().cmdArgs;
			}
			// The single argument string from the monitor parameters is split into an argv array
			// so Getopt can read it the same way as command-line arguments.
			String argv[] = cmonUtils.convertStringTOStringArray(inputArgs);
			boolean parseOptionSuccess = parseOption(argv);
			if(parseOptionSuccess) 
				runOnce();
			else {
				closeMonitor();
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor",e);
		}
	}

	@Override
	public boolean parseOption(String argv[]){
		cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
		try {
			// Each flag records that an option was already seen and is passed to getAndCheckOptArg
			// on the next occurrence of the same option.
			boolean isCmd = false, isLogFile = false, isToSetInterval = false, isFieldData = false, isOveralVec = false, isSeparator = false;
			String fieldData = null, seprator = null;
			String strUrlData = null, strFilteredUrlData = null;

			ArrayList<String> listUrl = new ArrayList<String>();
			ArrayList<String> listApiFilterData = new ArrayList<String>();

			// The long names map onto the same letters as the short option string below, so --url
			// and -U reach the same case.
			LongOpt[] longopts = new LongOpt[10];
			longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
			longopts[1] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
			longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopts[3] = new LongOpt("overallVec", LongOpt.REQUIRED_ARGUMENT, null, 'A');
			longopts[4] = new LongOpt("fields", LongOpt.REQUIRED_ARGUMENT, null, 'F');
			longopts[5] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'S');
			longopts[6] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			longopts[7] = new LongOpt("apiFilter", LongOpt.REQUIRED_ARGUMENT, null, 'V');
			longopts[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
			longopts[9] = new LongOpt("isCopyFile", LongOpt.NO_ARGUMENT, null, 'C');

			// Letters followed by ':' take an argument; C and D are bare switches.
			Getopt g = new Getopt(className, argv, "c:f:F:i:U:S:V:A:CD", longopts);
			g.setOpterr(false); // We'll do our own error handling
			int c;

			while ((c = g.getopt()) != -1) {
				switch (c) {
				case 'c': // command name
					cmd = getAndCheckOptArg(isCmd, c, g); 
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting command = " + cmd);
					isCmd = true;
					break;
				case 'f': // logfile name with path
					logFile = getAndCheckOptArg(isLogFile, c, g); 
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting logfile name = " + logFile);
					isLogFile = true;
					break;
				case 'i':
					String intervalStr = getAndCheckOptArg(isToSetInterval, c, g);
					// Set default value in case of any missmatch of value.
					interval = cmonUtils.ValidateInterval(intervalStr);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
					break;
				case 'A':
					overAllVecName = getAndCheckOptArg(isOveralVec, c, g); 
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting overAllVecName = " + overAllVecName);
					isToParseOverallURLs = true;
					isOveralVec = true;
					break;
				case 'C':
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting copy file option true");
					flagCopyFile = true;
					break;
				case 'D':
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
					break;
				case 'F':	// Field name to column number mapping in log
					fieldData = getAndCheckOptArg(isFieldData, c, g); 
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting fieldData = " + fieldData);
					isFieldData = true;
					break;
				case 'S':
					separator = getAndCheckOptArg(isSeparator, c, g); 
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting separator = " + separator);
					isSeparator = true;
					break;
				case 'U': // -U for parsing URL data. 
					// -U and -V always pass false because they may repeat; each occurrence adds
					// one entry to its list.
					strUrlData = getAndCheckOptArg(false, c, g); 
					if(!listUrl.add(strUrlData)) 
						cmonLog.errorLog(className, "parseOption", "", "", "Error while adding urlData '" + strUrlData + "' in list");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting strUrlData = " + strUrlData);
					isToParseSpecifiedURLs = true;
					break;
				case 'V': // -V for filtering URL data. 
					strFilteredUrlData = getAndCheckOptArg(false, c, g); 
					if(!listApiFilterData.add(strFilteredUrlData)) 
						cmonLog.errorLog(className, "parseOption", "", "", "Error while adding urlData '" + strFilteredUrlData + "' in list");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting strFilteredUrlData = " + strFilteredUrlData);
					isUsedFilterOption = true;
					break;
				case '?':
					cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
					break;
				default:
					break;
				}
			}

			// Exactly one log source is allowed: both missing and both given are each reported
			// through usage.
			if (!isCmd && !isLogFile) {
				usage("Mandatory option [-c/--cmd] or [-f/--logFile] are missing");
			}

			if(isCmd  && isLogFile){
				usage("Use either option [-c/--cmd] or [-f/--logFile]");
			}

			if(!isToParseOverallURLs && !isToParseSpecifiedURLs) {
				cmonLog.debugLog(className, "parseOption", "", "", "both URL options are not specified so it is running as custom monitor");
				isToParseOverallURLs = true; 
			}

			//applying seprator
			StringBuffer err = new StringBuffer();
			// The decoded separator has its backslashes removed before it is compared with the
			// keywords below.
			seprator = cmonUtils.decodeArgument("Separator", separator, false, err).replace("\\", "");

			cmonLog.debugLog(className, "parseOption", "", "", "after decode the pattern, the pattern is " + seprator);

			if (err.length() > 0)
			{
				logEvent("Major", "Error in given seperator " + separator + ", error - " + err.toString());
			}

			cmonLog.debugLog(className, "parseOption", "", "", "Separator is " + seprator);

			// For example "-S tab" decodes to "tab" and becomes "\t", while "-S |" is used as "|".
			if(seprator.equalsIgnoreCase("space"))
				separator = " ";
			else if(seprator.equalsIgnoreCase("tab"))
				separator = "\t";
			else separator = seprator;

			cmonLog.debugLog(className, "parseOption", "", "", "Separator is " + separator);

			// Column indexes are parsed only after the separator is known, but nothing here
			// depends on that order.
			if (isFieldData) { // parsing index for different fields data
				boolean ret = parseFieldOption(fieldData);
				if (!ret)
					usage("Error in parsing request field index.");
			}

			if (isCmd) {
				cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - " + cmd);
				// The command is decoded and resolved to a log path now, and resolved again in
				// getLogFileNameByCmdAndSetOffSet when runOnce starts.
				cmd = cmonUtils.decodeArgument("cmd", cmd, true, err);

				if (err.length() > 0)
				{
					logEvent("Major", "Error in doecode command name, error - " + err.toString());
				}
				logFile = cmonUtils.getFileNameByCommand(cmd);
				cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - " + logFile);
				
				if(logFile == null ||logFile.equals("") )
				{
					logEvent("Major", "Error in getting file name by command - " + cmd);
				}
			}

			if (isLogFile) {
				cmonLog.debugLog(className, "parseOption", "", "", "the file path is - " + logFile);
				logFile = cmonUtils.decodeArgument("fileNameWithPath", logFile, true, err);
				if (err.length() > 0)
				{
					logEvent("Major", "Error in doecode file path, error - " + err.toString());
				}
				cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + logFile);
			}

			// URL groups and filters are parsed last, after the log source and columns are set;
			// their own parse errors go through usage or logEvent.
			if (isToParseSpecifiedURLs) {
				parseURLOption(listUrl);
			}

			if (isUsedFilterOption) {
				parseFilteredURLOption(listApiFilterData);
			}

			return true;
			
		} catch (Exception e) {
			// Any exception, including an out-of-range list insert in the URL parsers, ends here
			// and makes the method return false.
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception",e);
			usage("Error in parsing the arguments");
		}
		return false;
	}

	/**Below enum variable is used for getting and setting the value for filed index by this name in switch case**/
	private enum FieldType {
		/**
		 * Constant names must be spelled exactly like this in the -F option, because
		 * parseFieldOption looks them up with FieldType.valueOf.
		 */
		responseSize, responseDuration, processingTime, HTTPReturnCode, queueStatus, requestIndex
	}

	/**
	 * This function will parse the field option 
	 * In case field option is not proper then false is returned
	 * 
	 * @param strReqFieldData
	 * @return
	 */
	private boolean parseFieldOption(String strReqFieldData){ 
		// The value must list all six fields, for example
		// "responseSize:5,responseDuration:6,processingTime:7,HTTPReturnCode:8,queueStatus:10,requestIndex:12",
		// which sets RESPONSE_SIZE_INDEX to 4 and REQUEST_INDEX to 11.
		try {
			cmonLog.debugLog(className, "parseFieldOption", "", "", "Method Starts. Field to parse: " + strReqFieldData);

			String[] listReqField = cmonUtils.split(strReqFieldData, ",");

			// With any other count of entries only an error is logged, the default columns stay,
			// and the method still returns true.
			if(listReqField.length == 6) {  //it always contain six field as separated by using comma(,)
				FieldType reqFieldType = null;
				for(int fieldIndex = 0; fieldIndex < listReqField.length; fieldIndex++)
				{
					String data = listReqField[fieldIndex];

					String argument[] = cmonUtils.split(data, ":");
					int idx = -1;  
					if(argument.length == 2) // it always contain two field as separated by using colon(:)
					{
						// An unknown field name makes valueOf throw IllegalArgumentException,
						// which the outer catch turns into a false return.
						reqFieldType = FieldType.valueOf(argument[0]);

						try {
							// The user's columns are one-based: "HTTPReturnCode:8" stores 7, the
							// zero-based position in the split line.
							idx = Integer.parseInt(argument[1]) - 1;  // index start from 1 , so we are converting it into 0 in case of java regarding index while doing split as per seprator
						}
						catch(NumberFormatException nfe) { 
							cmonLog.stackTraceLog(className, "parseFieldOption", "", "", "Error while converting string into integer, for field type '" + argument[0] + 
									"' having value '" + argument[1] + "'", nfe);
							return false;
						}

						switch(reqFieldType) {

						case responseSize: RESPONSE_SIZE_INDEX = idx; // getting and setting the value for filed index by this name
						break;

						case responseDuration: RESPONSE_DURATION_INDEX = idx;
						break;

						case processingTime: PROCESSING_TIME_INDEX = idx;
						break;

						case HTTPReturnCode: HTTP_RETURN_CODE_INDEX = idx;
						break;

						case queueStatus: QUEUE_STATUS_INDEX = idx;
						break;

						case requestIndex: REQUEST_INDEX = idx;
						break;

						default: 
							cmonLog.errorLog(className, "parseFieldOption", "", "", "Invalid field option is given with '-F' option - '" + reqFieldType + "'");
							break;
						}
					}
					else
					{
						cmonLog.errorLog(className, "parseFieldOption", "", "", "argument for :" + argument[0] + "is not specified properly");
					}
				}
			}
			else
			{
				cmonLog.errorLog(className, "parseFieldOption", "", "", " '-F' option is not given properly" + strReqFieldData + "'");
			}
			cmonLog.debugLog(className, "parseFieldOption", "", "", "Method Ends");
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseFieldOption", "", "", "Error in parsing request field index ", e);
		}
		return false;
	}

	/**
	 * For parsing -U option if multiple option for -U is specified
	 * @param listUrl: List of all the  U option data
	 */
	private void parseURLOption(ArrayList<String> listUrl)
	{
		cmonLog.debugLog(className, "parseURLOption", "", "", "Method Starts. No. of Url to be parse: " + listUrl.size());

		// Declared outside the loop, so a mode that fails to parse falls back to 2, exact match.
		Integer mode = 2;

		int urlDataIndex = 0;

		for(int index = 0; index < listUrl.size(); index++) // parsing URL data
		{
			// Each -U value holds comma-separated parts, for example "M:3,P:/catalog,V:Catalog",
			// which stores mode 3, pattern "/catalog" and vector "Catalog" at index 0.
			String strUrlData = listUrl.get(index).toString();

			StringBuffer errBuf = new StringBuffer();
			cmonLog.debugLog(className, "parseURLOption", "", "", "Url to be parse: " + strUrlData);
			// The whole option is decoded before it is split into parts, and the pattern and
			// vector parts are decoded again on their own.
			strUrlData = cmonUtils.decodeArgument("URL's option", strUrlData, false, false, errBuf).replace("\\", "");

			cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the pattern, the pattern is " + strUrlData);

			if (errBuf.length() > 0)
			{
				logEvent("Major", "Error in given pattern " + strUrlData + ", error - " + errBuf.toString());
			}
			String[] lstUrlOption = cmonUtils.split(strUrlData, ",");

			for(String urlData:lstUrlOption)
			{
				cmonLog.debugLog(className, "parseURLOption", "", "", "Type is: " + urlData);

				if(urlData.startsWith("M")) //For mode
				{
					String[] listMode = cmonUtils.split(urlData, ":");

					if(listMode.length == 2)
					{
						try { 
							mode = Integer.parseInt(listMode[1]);
						}
						catch(NumberFormatException nfe) { 
							//field is not Integer, set default value 2
							cmonLog.stackTraceLog(className, "parseURLOption", "", "", "Error while converting string into integer for mode '" + listMode[1] + 
									"', for index '" + urlDataIndex + "', therefore setting deafut mode 2 i.e. exact match." , nfe);
							mode = 2;
						}
						cmonLog.debugLog(className, "parseURLOption", "", "", "Mode '" + mode + "' adding at index: " + urlDataIndex);
						// ArrayList.add at an index inserts there; when every earlier -U supplied
						// a mode, this is the same as appending, and an index past the end throws.
						modeList.add(urlDataIndex, mode);
					}
					else
					{
						usage("-U option for URL is not given properly, for its mode type");
					}
				}
				else if (urlData.startsWith("P")) //For pattern
				{
					String[] listUrlPattern = cmonUtils.split(urlData, ":");

					if(listUrlPattern.length == 2)
					{
						cmonLog.debugLog(className, "parseURLOption", "", "", "Pattern to be parse: " + listUrlPattern[1]);

						String pattern = cmonUtils.decodeArgument("URL's Pattern", listUrlPattern[1], false, errBuf).replace("\\", "");

						cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the pattern is " + pattern);

						if (errBuf.length() > 0)
						{
							logEvent("Major", "Error in given pattern " + listUrlPattern[1] + ", error - " + errBuf.toString());
						}
						cmonLog.debugLog(className, "parseURLOption", "", "", "Pattern '" + pattern + "' adding at index: " + urlDataIndex);
						// The stored pattern is interpreted according to the group's mode: a '*'
						// wildcard text for mode 1, otherwise a literal string.
						urlList.add(urlDataIndex, pattern); 
					}
					else
					{
						usage("-U option for URL is not given properly, for its pattern type");
					}
				}
				else if (urlData.startsWith("V")) //For vector
				{
					String[] listUrlVecData = cmonUtils.split(urlData, ":");

					if(listUrlVecData.length == 2)
					{
						cmonLog.debugLog(className, "parseURLOption", "", "", "Vector to be parse: " + listUrlVecData[1]);
						String vectorData = cmonUtils.decodeArgument("URL's Vector", listUrlVecData[1], false, false, errBuf).replace("\\", "");
						cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the vector is " + vectorData);

						if (errBuf.length() > 0)
						{
							logEvent("Major", "Error in given vector " + listUrlVecData[1] + ", error - " + errBuf.toString());
						}
						cmonLog.debugLog(className, "parseURLOption", "", "", "Vector '" + vectorData + "' adding at index: " + urlDataIndex);
						// This name becomes the label of the group's output line in printResult.
						vectorList.add(urlDataIndex, vectorData);
					}
					else
					{
						usage("-U option for URL is not given properly, for its vector type");
					}
				}
			}
			urlDataIndex++;
		}
		cmonLog.debugLog(className, "parseURLOption", "", "", "Method Ends");
	}

	/**
	 * This Method will parse data of -V Option
	 * @param listUrl
	 */
	private void parseFilteredURLOption(ArrayList<String> listUrl)
	{
		// Same part syntax as -U, but only M and P parts are read; any other part, V included, is
		// passed over.
		cmonLog.debugLog(className, "parseFilteredURLOption", "", "", "Method Starts. No. of Url to be parse: " + listUrl.size());

		Integer mode = 2;

		int urlDataIndex = 0;

		for(int index = 0; index < listUrl.size(); index++) // parsing URL data
		{
			// Unlike parseURLOption, the whole option string is not decoded here; only the P part
			// goes through decodeArgument.
			String strUrlData = listUrl.get(index).toString();

			StringBuffer errBuf = new StringBuffer();
			cmonLog.debugLog(className, "parseURLOption", "", "", "Url to be parse: " + strUrlData);

			cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the pattern, the pattern is " + strUrlData);

			if (errBuf.length() > 0)
			{
				logEvent("Major", "Error in given pattern " + strUrlData + ", error - " + errBuf.toString());
			}
			String[] lstUrlOption = cmonUtils.split(strUrlData, ",");

			for(String urlData:lstUrlOption)
			{
				cmonLog.debugLog(className, "parseURLOption", "", "", "Type is: " + urlData);

				if(urlData.startsWith("M")) //For mode
				{
					String[] listMode = cmonUtils.split(urlData, ":");

					if(listMode.length == 2)
					{
						try { 
							mode = Integer.parseInt(listMode[1]);
						}
						catch(NumberFormatException nfe) { 
							//field is not Integer, set default value 2
							cmonLog.stackTraceLog(className, "parseURLOption", "", "", "Error while converting string into integer for mode '" + listMode[1] + 
									"', for index '" + urlDataIndex + "', therefore setting deafut mode 2 i.e. exact match." , nfe);
							mode = 2;
						}
						cmonLog.debugLog(className, "parseURLOption", "", "", "Mode '" + mode + "' adding at index: " + urlDataIndex);
						// Filled in step with filteredURLList so filterURLForOverAll can read mode
						// and pattern by the same index.
						filteredURLModeList.add(urlDataIndex, mode);
					}
					else
					{
						usage("-V option for URL is not given properly, for its mode type");
					}
				}
				else if (urlData.startsWith("P")) //For pattern
				{
					String[] listUrlPattern = cmonUtils.split(urlData, ":");

					if(listUrlPattern.length == 2)
					{
						cmonLog.debugLog(className, "parseURLOption", "", "", "Pattern to be parse: " + listUrlPattern[1]);

						String pattern = cmonUtils.decodeArgument("URL's Pattern", listUrlPattern[1], false, errBuf).replace("\\", "");

						cmonLog.debugLog(className, "parseURLOption", "", "", "after decode the pattern is " + pattern);

						if (errBuf.length() > 0)
						{
							logEvent("Major", "Error in given pattern " + listUrlPattern[1] + ", error - " + errBuf.toString());
						}
						cmonLog.debugLog(className, "parseURLOption", "", "", "Pattern '" + pattern + "' adding at index: " + urlDataIndex);
						filteredURLList.add(urlDataIndex, pattern); 
					}
					else
					{
						usage("-V option for URL is not given properly, for its pattern type");
					}
				}
			}
			urlDataIndex++;
		}
		cmonLog.debugLog(className, "parseURLOption", "", "", "Method Ends");
	}

	/**
	 * This Function will print the exception in debug and error log files
	 * @param err : user specified error
	 * @param e : expection error
	 */
	private void showErrorAndExit(String err, Exception e) {
		// Logs the exception and the message, echoes the message to the client stream, then closes
		// the monitor.
		cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + e);
		if (e != null)
			cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", e);
		if (err != null)
			cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + err);

		try {
			outToClient.write(err.getBytes()); // Show error to java class
		} catch (IOException ie) {
			cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client",  ie);
		}
		closeMonitor();
	}

	/**
	 * This function will get log filename by command and set offSet by log File length 
	 */
	private void getLogFileNameByCmdAndSetOffSet() {
		// Runs once at the start of runOnce, so a command-based log path is resolved again after
		// parsing.
		cmonLog.debugLog(className, "getLogFileNameByCmdAndSetOffSet", "", "", "Method called.");
		if(!cmd.equals("")) {
			logFile = cmonUtils.getFileNameByCommand(cmd);
			if(logFile == null)
				showErrorAndExit("Error in getting file name by command", null);
		}
		// Starting at the current length means lines already in the file before monitoring began
		// are not counted; if the file is absent, the offset stays 0 and the whole file is read
		// once it appears.
		File file = new File(logFile);
		if(file.exists()){
			offSet = file.length();
			cmonLog.debugLog(className, "getLogFileNameByCmdAndSetOffSet", "", "", "Process file first time, set the offSet equals to file length. offSet = " + offSet);
		}
	}

	/**
	 * This function will read the new lines of the log file
	 * and set the stats after parsing them
	 */
	private void getAndSetCurData(String logFile) {
		cmonLog.debugLog(className, "getAndSetCurData", "", "", "Method called. log file name = " + logFile);
		RandomAccessFile rfh = null;
		try {
			// A missing file skips the pass and leaves offSet unchanged, so reading resumes at the
			// same point once the file returns.
			File _logFile = new File(logFile);
			if (!_logFile.exists()) {
				cmonLog.errorLog(className, "getAndSetCurData", "", "", "Log file not present. logFile = " + logFile);
				return;
			}

			rfh = new RandomAccessFile(logFile, "r");

			// For example, with offSet 5000 and a file now 1200 bytes long, the file was truncated
			// or replaced, so it is read again from byte 0.
			if(rfh.length() < offSet) {
				cmonLog.debugLog(className, "getAndSetCurData", "", "", "File is truncated, set the offSet to 0");
				offSet = 0; // In case Log file get truncated.
			}
			rfh.seek(offSet);
			cmonLog.debugLog(className, "getAndSetCurData", "", "", "Seek the file to = " + offSet);

			Date startDate = new Date();
			String line = null;
			String[] data = null;
			// Start of the line about to be read, kept so a half-written last line can be rewound.
			long lineStart = rfh.getFilePointer();
			// RandomAccessFile.readLine maps each byte to one char, so multi-byte characters in
			// URLs are not decoded as UTF-8.
			while ((line = rfh.readLine()) != null) {
				if (isPartialLine(rfh)) {
					// Line is still being written; read it again next time.
					rfh.seek(lineStart);
					break;
				}
				lineStart = rfh.getFilePointer();
				// Kept line by line, so a line that throws below is neither read again nor counted twice.
				offSet = lineStart;
				if (line.equals(""))
				   continue;
				// With the default columns, a line must split into at least 12 fields, because
				// REQUEST_INDEX 11 is the highest index.
				data = CmonUtils.strToArrayData(line, separator);
				// Lines too short to hold every configured field column are skipped.
				if ((data == null) || (data.length <= maxFieldIndex())) {
					cmonLog.debugLog(className, "getAndSetCurData", "", "", "Invalid line found : " + line);
					continue;
				}
				// A filtered line is skipped before both the overall stats and the URL groups, so
				// -V removes it from every output line.
				if((isUsedFilterOption) && (filterURLForOverAll(data, line)==true)) // it check whether filter is used or not 
					continue;

				if(isToParseOverallURLs)
					setData(data, 0);

				// Every URL group is tested on its own, so one line can count in the overall slot
				// and in several groups.
				if(isToParseSpecifiedURLs) // Setting for specified urls
				{
					cmonLog.debugLog(className, "getAndSetCurData", "", "", "Setting for specified urls. Total Urls: " + urlList.size());
					for(int index = 0; index < urlList.size(); index++) //This method will parse the url and set data
					{
						cmonLog.debugLog(className, "getAndSetCurData", "", "", "Parsing for URL:"+index);
						parseReqLineURLAsPerMode(data, index, line);
					}
				}
			}

			long readTime = (new Date()).getTime() - startDate.getTime();
			cmonLog.debugLog(className, "getAndSetCurData", "", "", "Total processing time (in millis) = " + readTime);
			// After a partial-line rewind the pointer sits at that line's start, so the partial
			// line is read again on the next pass.
			offSet = rfh.getFilePointer();
			rfh.close();
			cmonLog.debugLog(className, "getAndSetCurData", "", "", "Set the file-pointer offset to = " + offSet);
		} catch (Exception e) {
			// On an exception, offSet keeps the position after the last line fully taken, as set
			// inside the loop.
			cmonLog.stackTraceLog(className, "getAndSetCurData", "", "", "Exception - ", e);
			try {
				if (rfh != null)
					rfh.close();
			} catch (IOException ie) {
				cmonLog.stackTraceLog(className, "getAndSetCurData", "", "", "Exception in closing file- ", e);
			}
		}
	}

	/**
	 * Largest configured zero-based column; with the defaults 4, 5, 6, 7, 9 and 11 it returns 11.
	 */
	private int maxFieldIndex() {
		return Math.max(Math.max(Math.max(RESPONSE_SIZE_INDEX, RESPONSE_DURATION_INDEX), Math.max(PROCESSING_TIME_INDEX, HTTP_RETURN_CODE_INDEX)),
				Math.max(QUEUE_STATUS_INDEX, REQUEST_INDEX));
	}

	/**
	 * Called right after readLine. If the pointer is still before the end of the file, a line
	 * terminator was consumed and the line is whole. At the end of the file, the line is whole
	 * only if the last byte is '\n' or '\r'. For example, in "a b\nc d" (7 bytes), reading "c d"
	 * leaves the pointer at 7 with last byte 'd', so the line counts as partial.
	 */
	private boolean isPartialLine(RandomAccessFile rfh) throws IOException {
		long pos = rfh.getFilePointer();
		if (pos == 0 || pos < rfh.length())
			return false;
		// Reads the last byte back to check it; the caller seeks again afterwards, so moving the
		// pointer here does no harm.
		rfh.seek(pos - 1);
		int last = rfh.read();
		return last != '\n' && last != '\r';
	}

	/**
	 * This function will parse log file line by request URL and match them with url patter 
	 * also apply Mode as per selected
	 * @param data
	 * @param index
	 * @param line
	 * @return return true if URL match with url Pattern otherwise false
	 */
	private boolean parseReqLineURLAsPerMode(String[] data, int index, String line)
	{
		// Modes: 1 is a '*' wildcard pattern over the whole URL, 2 is exact, 3 is prefix, 4 is
		// suffix and 5 is substring; any other value counts nothing.
		cmonLog.debugLog(className, "getAndSetCurData", "", "", "Method called. line = " + line);

		boolean isPatternMatch = true;
		String reqUrl = data[REQUEST_INDEX];

		cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Methos Starts. Parsing line for URL num '" + index + "', in request line url - " +  reqUrl);

		int atMode = modeList.get(index);

		boolean setValue = false;

		int setIndex = index;
		// For example, with overall parsing on, group 0 writes to slot 1 because slot 0 holds the
		// overall stats.
		if(isToParseOverallURLs) setIndex++;; // Set index to 1 to accomodate overallVector data, as 0th index will be for overallVector for un-filter data.

		cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Data setting for graph num: " +  setIndex);

		String url = urlList.get(index).toString();
		switch(atMode)
		{
		case 1: // For Pattern Match
			// A PatternMatcher is built and compiled again for every line and every group.
			boolean ret = matchPattern(reqUrl, new PatternMatcher(url));  // To check all pattern is match or not
			if(ret == false)
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL's '" + url + "' pattern is not match with request URL '" + reqUrl + "'");
				isPatternMatch =  false;
			}
			else
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL's '" + url + "' pattern is matched with request URL '" + reqUrl + "'");
				setValue = true;
			}
			break;

		case 2: //for Exact Match

			if(!(reqUrl.equals(url)))
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Complete URL '" + url + "' is not match with request URL '" + reqUrl + "'");
				isPatternMatch =  false;
			}
			else
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Complete URL '" + url + "' is matched with request URL '" + reqUrl + "'");
				setValue = true;
			}
			break;

		case 3: //for Starts with

			if (!(reqUrl.startsWith(url)))
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + url + "' is not starts with request URL '" + reqUrl + "'");
				isPatternMatch =  false;
			}
			else
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + url + "' is starts with request URL '" + reqUrl + "'");
				setValue = true;
			}
			break;

		case 4: // for Ends with

			if(!(reqUrl.endsWith(url)))
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + url + "' is not ends with request URL '" + reqUrl + "'");
				isPatternMatch =  false;
			}
			else
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + url + "' is ends with request URL '" + reqUrl + "'");
				setValue = true;
			}
			break;

		case 5: // for contains
			// indexOf returns -1 only when the text is absent, so pos of 0 or more means the URL
			// contains the pattern.
			int pos = reqUrl.indexOf(url);
			if (pos <= -1)
			{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + url + "' is not contains request URL '" + reqUrl + "'");
				isPatternMatch =  false;
			}
			else{
				cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "URL '" + url + "' is contain request URL '" + reqUrl + "'");
				setValue = true;
			}
			break;

		default:
			cmonLog.debugLog(className, "parseReqLineURLAsPerMode", "", "", "Invalid Mode type '" + atMode + "', for URL '" + url + "'");
			isPatternMatch =  false;
			break;
		}

		if(setValue)
			setData(data, setIndex);

		return isPatternMatch;
	}

	/**
	 * Returns true when the request URL matches any -V entry, which makes getAndSetCurData skip
	 * the line. An empty filter list returns false.
	 */
	private boolean filterURLForOverAll(String[] data, String line)
	{
		cmonLog.debugLog(className, "filterURLForOverAll", "", "","method called.");

		String requestUrl = data[REQUEST_INDEX];

		boolean isUrlFiltered=false;
		int atMode;
		String filterUrl;

		for(int index = 0; index < filteredURLList.size(); index++)
		{
			filterUrl = filteredURLList.get(index);
			atMode = filteredURLModeList.get(index);

			// The modes mean the same as in parseReqLineURLAsPerMode, so one mode number works the
			// same way for -U and -V.
			switch(atMode)
			{
			case 1: // For Pattern Match
				boolean ret = matchPattern(requestUrl, new PatternMatcher(filterUrl));  // To check all pattern is match or not
				if(ret)
				{
					cmonLog.debugLog(className, "filterURLForOverAll", "", "", "URL's '" + filterUrl + "' pattern is matched with request URL '" + requestUrl + "'");
					isUrlFiltered=true;
				}
				else
				{
					isUrlFiltered=false;
				}
				break;

			case 2: //for Exact Match
				if(requestUrl.equals(filterUrl))
				{
					cmonLog.debugLog(className, "filterURLForOverAll", "", "", "Complete URL '" + filterUrl + "' is match with request URL '" + requestUrl + "'");
					isUrlFiltered=true;
				}
				else
				{
					isUrlFiltered=false;
				}
				break;

			case 3: //for Starts with
				if(requestUrl.startsWith(filterUrl))
				{
					cmonLog.debugLog(className, "filterURLForOverAll", "", "", "URL '" + filterUrl + "' is starts with request URL '" + requestUrl + "'");
					isUrlFiltered=true;
				}
				else
				{
					isUrlFiltered=false;
				}
				break;

			case 4: // for Ends with
				if(requestUrl.endsWith(filterUrl))
				{
					cmonLog.debugLog(className, "filterURLForOverAll", "", "", "URL '" + filterUrl + "' is ends with request URL '" + requestUrl + "'");
					isUrlFiltered=true;
				}
				else
				{
					isUrlFiltered=false;
				}
				break;

			case 5: // for contains
				int pos = requestUrl.indexOf(filterUrl);
				if(pos>-1)
				{
					cmonLog.debugLog(className, "filterURLForOverAll", "", "", "URL '" + filterUrl + "' is contains request URL '" + requestUrl + "'");
					isUrlFiltered=true;
				}
				else
				{
					isUrlFiltered=false;
				}
				break;

			default:
				cmonLog.debugLog(className, "filterURLForOverAll", "", "", "Invalid Mode type '" + atMode + "', for URL '" + filterUrl + "'");
				isUrlFiltered =  false;
				break;
			}

			// Stopping at the first match keeps a later, non-matching entry from setting the
			// result back to false.
			if(isUrlFiltered)
			{
				break;
			}
		}
		return isUrlFiltered;
	}

	/**
	 * This function is used for checking whether the whole line matches the pattern
	 * 
	 * @param line
	 * @param pattern
	 * @return boolean: Return true if the pattern matches the line otherwise false
	 */
	private boolean matchPattern(String line, PatternMatcher pattern) {
		// Matcher.matches requires the pattern to cover the whole URL, not just part of it, so
		// "/a*" matches "/abc" but not "x/abc".
		cmonLog.debugLog(className, "matchPattern", "", "", "Method Starts. Line: " + line);
		boolean isAllPatternFound = true;

		Pattern p = Pattern.compile(pattern.getPatternToMatch());
		Matcher m = p.matcher(line);

		if (!m.matches()) {
			cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + pattern.getPatternToMatch() + "', is Not Found.");
			isAllPatternFound = false;
		}
		else {
			cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + pattern.getPatternToMatch() + "', is Found.");	
		}
		cmonLog.debugLog(className, "matchPattern", "", "", "Method Ends. Is all pattern found: " + isAllPatternFound);
		return isAllPatternFound;
	}

	/**
	 * This method will set data by using data array and index
	 * @param data
	 * @param index
	 */
	private void setData(String[] data, int index)
	{
		// Adds one parsed line to slot index. A numeric column that is missing or not a number
		// counts as 0 for that field only. An index outside endecaStats, or a missing status or
		// queue column, falls into the outer catch.
		cmonLog.debugLog(className, "setData", "", "", "Method Called.");	
		try {	
			double value = 0;

			try{value = Double.parseDouble(data[RESPONSE_SIZE_INDEX]);}catch (Exception e) {value = 0;};
			endecaStats[index].setResponseSizeInBytes(value);

			try{value = Double.parseDouble(data[RESPONSE_DURATION_INDEX]);}catch (Exception e) {value=0;};
			// The same duration feeds both the running total and the min/max tracker, and
			// processing time below does the same.
			endecaStats[index].setTotalResponseDurationInMillis(value);
			endecaStats[index].setSVCTimeMinMaxData(value);

			try{value = Double.parseDouble(data[PROCESSING_TIME_INDEX]);}catch (Exception e) {value=0;};
			endecaStats[index].setTotalProcessingTimeInMillis(value);
			endecaStats[index].setProcessingTimeMinMaxData(value);

			// The status is compared as text with "200", so every other code, 201 and 304
			// included, counts as failed.
			if (data[HTTP_RETURN_CODE_INDEX].equals(HTTP_SUCCESS_CODE)){
				endecaStats[index].addSuccessfulRequestsCount();
				endecaStats[index].addCumulativeSuccesfulRequestsCount();
			}
			else {
				endecaStats[index].addFailedRequestsCount();
				endecaStats[index].addCumulativeFailedRequestsCount();
			}

			try{value = Double.parseDouble(data[QUEUE_STATUS_INDEX]);}catch (Exception e) {value=0;}; 
			
			// Positive queue values are queued requests; negative values are stored negated as
			// idle threads (-3 becomes 3 idle), and 0 records neither.
			if(value > 0) {
				endecaStats[index].setNumRequestQueued(value);
				endecaStats[index].setRequestQueuedMinMaxData(value);
			}
			else if(value < 0) {
				endecaStats[index].setNumIdleThread(-1.0*value);
				endecaStats[index].setIdleThreadMinMaxData(-1.0*value);
			}

			// Counted last, so a line that throws above is not counted as a request.
			endecaStats[index].addRequestCount();
		}
		catch (Exception e) {
			cmonLog.stackTraceLog(className, "setData", "", "", "Exception occurred setData", e);
			logEvent("Critical","Log file doesn't contain " + e.getMessage() + " fields." 
					+ "Please check whether separator,fields and log file are given properlty");
		}
	}

	/**
	 * Builds every vector's line first and sends them only afterwards, so SAMPLE_BEGIN and
	 * SAMPLE_END wrap one complete sample.
	 */
	private void printResult() {
		cmonLog.debugLog(className, "printResult", "", "", "Method called.");
		try {

			ArrayList<String> buffer = new ArrayList<String>(); 
			boolean isOverall = true;
			for(int i = 0; i < totalGraphs; i++) {

				int vectorIndex = i;

				// isOverall is true only on the first pass, so when overall parsing is on, graph 0
				// is the overall line.
				if(isToParseOverallURLs && isOverall) {
					String data = null;
					if(seqnVectorMap.get(overAllVecName)==null) {
						seqnVectorMap.put(overAllVecName, vecSequenceId++);
						// The first time a vector is printed its line is "id:name|stats"; later
						// intervals send "id|stats". For example, overall with vectors A and B
						// first gives "0:OverAll|...", "1:A|...", "2:B|...", then "0|...",
						// "1|...", "2|...".
						data = seqnVectorMap.get(overAllVecName) + ":" +  overAllVecName + "|"  + endecaStats[0].getOverallStats();
						buffer.add(data + "\n");
					} else {
						data = seqnVectorMap.get(overAllVecName) + "|"  + endecaStats[0].getOverallStats();
						buffer.add(data + "\n");
					}
					
					cmonLog.debugLog(className, "printResult", "", "", "data = " + data);
					isOverall = false;
				} else {
					// After the overall line, graph i reads vectorList[i-1]; without overall,
					// isOverall stays true and graph i reads vectorList[i].
					if(isOverall == false) vectorIndex--;

					String data = null;
					if(seqnVectorMap.get(vectorList.get(vectorIndex))==null) {
						seqnVectorMap.put(vectorList.get(vectorIndex), vecSequenceId++);
						data = seqnVectorMap.get(vectorList.get(vectorIndex)) + ":" +  vectorList.get(vectorIndex) + "|"  + endecaStats[i].getOverallStats();
						buffer.add(data + "\n");
					} else {
						data = seqnVectorMap.get(vectorList.get(vectorIndex)) + "|"  + endecaStats[i].getOverallStats();
						buffer.add(data + "\n");
					}

					cmonLog.debugLog(className, "printResult", "", "", "data = " + data);
				}
			}

			// The begin and end markers are sent only when more than one sample is configured, and
			// never when run from main, where monParam is null.
			if((monParam != null) && (monParam.getNumSamples() > 1)) 
				sendData("SAMPLE_BEGIN\n");

			if(buffer.size() > 0) {
				for(String line : buffer) {
					sendData(line);
				}
			}
			else
				cmonLog.errorLog(className, "printResult", "", "", "No Sample data found.");

			if((monParam != null) && (monParam.getNumSamples() > 1)) 
				sendData("SAMPLE_END\n");
			
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in runonce:", e);
			closeMonitor();
		}
	}
	/**
	 * Copy file i.e. logFile and return file path
	 * @return file path
	 */
	private String copyFile() {
		// Copies the whole log to the temp location; getAndSetCurData then reads the copy with the
		// same offset, which lines up because the copy holds the same bytes.
		cmonLog.debugLog(className, "copyFile", "", "", "Method Called.");
		String tmpLocation = CmonUtils.getTmpLocation();
		try {

			File sourceFile = new File(logFile);
			// The test-run name and the thread id are added to the file name so copies made by
			// different monitor threads get different paths.
			String destFilePath = tmpLocation + sourceFile.getName() + "."+ strTestRun + "." +Thread.currentThread().getId();
			File destFile = new File(destFilePath);

			try (InputStream is = new FileInputStream(sourceFile); OutputStream os = new FileOutputStream(destFile)) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
			}

			//File Closed
			cmonLog.debugLog(className, "copyFile", "", "", "File copied successfully.");
			return destFilePath;
		} catch(Exception e) {
			// On failure the error is reported and "" is returned to the caller.
			showErrorAndExit("Error in coping file", e);
		}
		return "";
	}

	/**
	 * Delete file
	 * @param filePath
	 */
	private void deleteFile(String filePath) {
		try {
			File file = new File(filePath);
			// The boolean result of delete is not checked; a copy that remains is left behind.
			file.delete();
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, "deleteFile", "", "", "Exception - ", e);
		}
	}

	@Override
	public void runOnce() {
		cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
		try
		{
			// Must follow parseOption, because the slot count depends on the parsed URL options,
			// and must come before any read, because setData writes into these slots.
			setEndecaModel();
			getLogFileNameByCmdAndSetOffSet();
			// Runs until the monitor parameters report an interrupt; when started from main,
			// isFromMain keeps it looping with no stop condition.
			while (((monParam != null) && (monParam.isInterrupted() != true)) || isFromMain) {
				if(isTestOver()) {
					cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
					closeMonitor();
				}

				//Use the log file directly or a copy of it
				String fileName = logFile;
				// With -C a fresh copy is made every pass and deleted after it has been read.
				if(flagCopyFile) fileName = copyFile();

				getAndSetCurData(fileName); //This will get the log file data and parsed it
				
				printResult(); //This will send the stats

				// Clearing after each send makes every sample cover one interval's lines.
				for(int i = 0; i < totalGraphs; i++) 
				{
					endecaStats[i].clear(); //	For first object in array we will use for overallVector stats i.e. graph for all data
				}	

				if(flagCopyFile) deleteFile(fileName);  //deleting the copied log file

				cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
				// Thread.sleep takes milliseconds, so interval is in milliseconds here.
				Thread.sleep(interval);
			}
		}
		catch (Exception e) {
			showErrorAndExit("Exception - ",e);
		}
	}
	
	public void setEndecaModel()
	{
		cmonLog.debugLog(className, "setEndecaModel", "", "", "Method called.");
		// For example, two -U groups with overall parsing on give 3 slots; the count follows
		// vectorList, so each group needs a V part.
		totalGraphs = (isToParseOverallURLs) ?  vectorList.size() + 1 :  vectorList.size(); //  +1 for overalll Vector

		endecaStats = new EndecaModel[totalGraphs];
		for(int index = 0; index < totalGraphs; index++)
		{
			endecaStats[index] = new EndecaModel();
			endecaStats[index].initDataValue(interval);
		}

	}
	/**
	 * Turns a '*' wildcard text into a regex for matchPattern. Literal pieces are wrapped in
	 * Pattern.quote, so '.', '?' and other regex characters in a URL match themselves.
	 */
	class PatternMatcher {
		private String patternToMatch;

		public PatternMatcher(String pattern) {
			// The -1 limit keeps trailing empty pieces, so a trailing '*' still adds a wildcard.
			// For example, "/search*q=*" becomes quote("/search"), a wildcard, quote("q="), a
			// wildcard, quote(""), which matches "/search?x=1&q=shoes".
			String[] parts = pattern.split("\\*", -1);
			StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
			for (int i = 1; i < parts.length; i++)
				regex.append("[a-zA-z0-9\\s\\W.]*").append(Pattern.quote(parts[i]));
			this.patternToMatch = regex.toString();
		}

		public String getPatternToMatch() {
			return this.patternToMatch;
		}
	}


	/**
	 * Runs the monitor standalone with standard output as the client stream; it loops through
	 * runOnce until the process ends.
	 */
	public static void main(String[] args) {
		cm_endeca_stats em = new cm_endeca_stats();
		em.isFromMain = true;
		em.outToClient =  new DataOutputStream(System.out); 
		boolean parseOptionSuccess = em.parseOption(args);
		if(parseOptionSuccess) 
			em.runOnce();
	}
}
