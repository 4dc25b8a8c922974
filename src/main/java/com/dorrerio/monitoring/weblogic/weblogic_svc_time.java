package com.dorrerio.monitoring.weblogic;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/* Monitor have to check following points once it is added to wprof:
 *      1. naming conventions for monitor
 *      2. check for memory leak error
 *      3. check for performance lag
 */
public class weblogic_svc_time {

	/**
	 * This string prefixes every log entry and is also the program name passed to Getopt, so usage
	 * and error output show it.
	 */
	private String className = "cm_weblogic_svc_time"; /* Don't change the string 'className' for this application */ 
	private String strTestRun = "NA";     
	private String strVectorName = "NA";     
	private String debugLogfileName = "cm_weblogic_svc_time_debug";
	private String errorLogfileName = "cm_weblogic_svc_time_error";
	private String logfileNameExtn = ".log";
	private MonParameters monParam = null;
	private static boolean isFromMain = false;

	private CmonLog cmonLog = null;
	private CmonConfig cmonConfig = null;
	private CmonUtils cmonUtils = null;

	private String cmdName= "";
	private String logFileName= "";
	private long interval= 10000;//10 sec
	private long offSet= 0;
	private double totalSVCTime =0.0;
	private double avgSVCTime =0.0;
	private double requestCount= 0.0;
	private double requestPerSec =0.0;
	private double minSVCTime = 0.0;
	private double maxSVCTime =0.0;
	private int timeField =2; // default position of the time field in a data line
	private int timeIndexvalue =0;
	private String separatorDelimeter = "tab";
	private long partitionId = 0;

	//constructor
	public weblogic_svc_time() {	
		// initialize just the config param
		cmonConfig = new CmonConfig();
		cmonConfig.addConfigParam("logFilePath", "logs");

		if(System.getProperty("MON_TEST_RUN") != null) 
			strTestRun = System.getProperty("MON_TEST_RUN");
		if(System.getProperty("VECTOR_NAME") != null)
			strVectorName = System.getProperty("VECTOR_NAME");

		// The partition ID must be known before the log file names are built, because a positive
		// ID is added to them as a suffix.
		partitionId = getPartitionID();
		//Check for MIV, TestRun, debugLogfileName and errorlogFileName
		if((!strTestRun.equals("NA"))){
			if(partitionId > 0 ){
				debugLogfileName = debugLogfileName + "_" + strTestRun + "_" + partitionId;
				errorLogfileName = errorLogfileName + "_" + strTestRun + "_" + partitionId;
			}
			else{
				debugLogfileName = debugLogfileName + "_" + strTestRun ;
				errorLogfileName = errorLogfileName + "_" + strTestRun ;
			}
		}	
		if((!strVectorName.equals("NA"))){
			if(partitionId > 0 ){
				debugLogfileName = debugLogfileName + "_" + strVectorName + "_" + partitionId ;
				errorLogfileName = errorLogfileName + "_" + strVectorName + "_" + partitionId;
			}
			else{
				debugLogfileName = debugLogfileName + "_" + strVectorName;
				errorLogfileName = errorLogfileName + "_" + strVectorName;
			}
		}

		// The logger is created only after the file names are final. getDefaultInterval, called
		// below, uses cmonLog, so it has to run after this line.
		cmonLog = new CmonLog(debugLogfileName+logfileNameExtn, errorLogfileName+logfileNameExtn, cmonConfig);
		cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
		
		interval = getDefaultInterval();
	}
	/*
	 * It will provide Partition ID of machine on which monitor is running
	 */
	private long getPartitionID() {
		long id = 0;

		if(System.getProperty("MON_PARTITION_IDX") != null){
			try{
				// A non-numeric value falls back to 0, which means no partition suffix is added.
				id = Long.parseLong(System.getProperty("MON_PARTITION_IDX"));
			}catch (Exception e) {
				id =0;
			}
		}
		return id;
	}

	private int getDefaultInterval() {
		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"getDefaultInterval","", "", "Method Starts.");
		int ivl=10000;
		if(System.getProperty("MON_FREQUENCY") != null){
			String fstr1= System.getProperty("MON_FREQUENCY");
			try{
				// If parsing fails, ivl keeps its 10000 ms default. A zero or negative value is
				// also replaced by 10000 below.
				ivl= Integer.parseInt(fstr1);
			}catch(Exception e){
				cmonLog.errorLog(className,"getDefaultInterval","","", "Error in getting sample interval " + ivl);
			}
		}

		if (ivl <= 0)
			ivl = 10000;

		if (cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "getDefaultInterval","","", "Default interval= " + ivl);
		return ivl;
	}

	private void usage(String msg) {
		System.out.println("Error: " + msg);
		System.out.println("Error: Usage - " + className + "\n" + " <-c Command Name or -f Log Filename> \n <-t timefield occuring the dataFile> \n [-s DelimeterSeparator name  either space or tab (lower case )others are not supported Now ,Default is tab .]\n"
				+ " [-i Interval in milli-seconds] \n" 
				+ " [-D - to enable debug log]");
		// usage() ends the process, so no code after a usage() call ever runs.
		System.exit(-1);
	}

	private String getAndCheckOptArg(boolean isDup, int option, Getopt args) {
		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"getAndCheckOptArg", "", "", "Method called. opt = " + option);

		if (isDup) {
			Utils.logErrorMsg(className, null, "ERR_E325", "Duplicate command argument", null, cmonLog);
			usage("Duplicate " + option + " option.");
		}

		String opt = args.getOptarg();

		// Getopt takes the next word as the argument even when it is a flag. For example, "-c -f"
		// would set cmdName to "-f", so such values are rejected here. This also means no option
		// value can begin with "-".
		if (opt == null || opt.startsWith("-")) {
			Utils.logErrorMsg(className, null, "ERR_E326", "Invalid option argument", null, cmonLog);
			usage("Invalid option argument - " + opt + ", for option " + option);
		}

		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"getAndCheckOptArg", "", "", "Argument for option " + option + " is " + opt);

		return opt;
	}

	private boolean parseOption(String param[]) {
		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"parseOption", "", "", "Method called.");

		int opt;
		boolean cmdOptDefined = false;
		boolean fileOptDefined = false;
		boolean IntervalOptDefined = false;
		boolean timeFieldOptDefined = false;
		boolean delimeterDefinedopt = false;
		try {

			// c, f, i, t and s each need an argument. D takes none.
			Getopt getopt = new Getopt(className, param, "c:f:i:t:s:D");

			while ((opt = getopt.getopt()) != -1) {
				switch (opt) {
				case 'c':	//command
					cmdName = getAndCheckOptArg(cmdOptDefined, opt, getopt);
					cmdOptDefined = true;
					break;

				case 'f':	//log file name
					//check file is valid and must exist.
					logFileName = getAndCheckOptArg(fileOptDefined, opt, getopt);
					logFileName = cmonUtils.ValidateFileExistance(logFileName);
					fileOptDefined = true;
					break;

				case 'i': 	//sample time
					String interval = getAndCheckOptArg(IntervalOptDefined, opt, getopt);
					IntervalOptDefined = true;
					this.interval = cmonUtils.ValidateInterval(interval);
					break;

				case 't':// time field
					String timefeld = getAndCheckOptArg(timeFieldOptDefined, opt, getopt);
					timeFieldOptDefined = true;
					// A non-numeric -t value throws here and is handled by the catch below, which
					// makes parseOption return false.
					this.timeField = Integer.parseInt(timefeld);
					//Decrement timeField by 1 to make starting index to 0
					this.timeIndexvalue = this.timeField -1;
					break;

				case 's':// separator delimeter name 
					String delimName= getAndCheckOptArg(delimeterDefinedopt, opt, getopt);
					delimeterDefinedopt = true;
					this.separatorDelimeter =delimName;
					ValidateSeparator(this.separatorDelimeter); // validating if the user is providing the proper section delimeter or not.
					break;

				case 'D':	//turn on the debug flag,.if -D use else not

					cmonConfig.addConfigParam("debugFlag", "on");
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className,"parseOption","","", "Setting the debug on");
					break;

				case '?':
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className,"parseOption","","", "Invalid option");

					usage("Invalid option " + opt + " option.");
					break;
				}
			}

			// Exactly one of -c and -f must be given, and -t is always required.
			if (!cmdOptDefined && !fileOptDefined) {
				Utils.logErrorMsg(className, null, "ERR_E170", "Mandatory option [-c] or [-f] is missing", null, cmonLog);
				usage("Mandatory option [-c] or [-f] is missing");
			}

			if ( cmdOptDefined && fileOptDefined) {
				Utils.logErrorMsg(className, null, "ERR_E345", "Use either option [-c] or [-f]", null, cmonLog);
				usage("Use either option [-c] or [-f]");
			}
			if (!timeFieldOptDefined) {
				usage("Use mandatory option -t for time field on the data Line starting from 1.");
			}
		} 
		catch (Exception ex) {
			Utils.logErrorMsg(className, null, "ERR_E270", ex.getMessage(), null, cmonLog);
			cmonLog.stackTraceLog(className,"parseOption","","", "Exception", ex);
			return false;
		}
		return true;
	}
	/*
	 * validate the separator delimeter list here
	 */
	private void ValidateSeparator(String SeparatorSpecified) 
	{	       
		String tab =  "tab";
		String space = "space";

		if (SeparatorSpecified.equalsIgnoreCase(tab)) 
		{
			if( cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"ValidateSeparator","", "","Tab is choosen as separator delimeter By the User"); 
		} 
		else if (SeparatorSpecified.equalsIgnoreCase(space)) 
		{
			if( cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"ValidateSeparator","", "","Space is choosen as separator delimeter By the User"); 
		}
		else 
		{
			cmonLog.errorLog(className,"ValidateSeparator","", "","UnSupported delimeter SeparatorSpecified By User -> "+ SeparatorSpecified + " :- Please choose -s tab or -s space in either Upper or Lower case.");

			usage("UnSupported delimeter SeparatorSpecified By User  -> " + SeparatorSpecified +" :- Please choose -s tab or -s space in either Upper or Lower case.");	
		}
	}

	private void showErrorAndExit(String err, Exception ex) {
		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + ex);

		if (ex != null)
			cmonLog.stackTraceLog(className,"showErrorAndExit", "", "", "Exception - ", ex);

		if (err != null) 
			cmonLog.errorLog(className,"showErrorAndExit", "", "", "Error: " + err);

		System.out.println("Error: " + err);
		System.exit(1);
	}

	private void getLogFileNameByCmdAndSetOffSet() 
	{
		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"getLogFileNameByCmdAndSetOffSet", "", "", "Method called.");

		// With -f, cmdName stays empty and logFileName already holds the validated path.
		if (!cmdName.equals(""))	{//if cmdName specified
			logFileName = cmonUtils.getFileNameByCommand(cmdName);

			if (logFileName == null) {
				Utils.logErrorMsg(className, null, "ERR_E348", "Error in getting file name by command", null, cmonLog);
				showErrorAndExit("Error in getting file name by command", null );
			}
		}

		// Starting at the current end of the file means only lines written after the monitor
		// starts are counted. If the file does not exist yet, offSet stays 0, so the whole file is
		// read once it appears.
		File f= new File(logFileName);		
		if(f.exists()){
			offSet=f.length();
			if( cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"getLogFileNameByCmdAndSetOffSet", "", "", "Process file first time, set the offSet equals to file length. offSet = " + offSet);
		}
	}

	private void initDataValue() {
		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"initDataValue", "", "", "Method called.");

		totalSVCTime=0.0;
		avgSVCTime=0.0;
		requestCount=0.0;
		requestPerSec = 0.0;
		// Starting at MAX_VALUE lets the first parsed value become the minimum. When a sample has
		// no data, the minimum is set back to 0 so that MAX_VALUE is never printed.
		minSVCTime=Double.MAX_VALUE;
		maxSVCTime=0.0;
	}
	private void getAndSetCurData() {
		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"getAndSetCurData", "", "", "Method called. log file name = " + logFileName);

		try {
			File f= new File(logFileName);
			if(!f.exists()) {
				if( cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className,"getAndSetCurData", "", "", "Log file not present. logFileName = " + logFileName);
				cmonLog.errorLog(className,"getAndSetCurData", "", "", "Log file not present. logFileName = " + logFileName);
				minSVCTime = 0.0; // no data in this sample, so report min svc time as 0
				return;
			}

			RandomAccessFile reader = new RandomAccessFile(logFileName, "r");

			//if file length is less than the offset the file was truncated (log roll over), 
			// so reposition the pointer to 0 again and start again
			if(reader.length()< offSet) {
				if( cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className,"getAndSetCurData", "", "", "File is truncated, set the offSet to 0");
				offSet=0;
			}
			// positions the reader at specified offset 
			reader.seek(offSet);
			if( cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"getAndSetCurData", "", "", "Seek the file to = " + offSet);

			String line;

			Date curDate = new Date();
			long lineStart = reader.getFilePointer();
			while ((line = reader.readLine()) != null)
			{
				// a last line without a line terminator is still being written, so leave it for the next sample
				long lineEnd = reader.getFilePointer();
				if (lineEnd == reader.length()) {
					reader.seek(lineEnd - 1);
					int lastByte = reader.read();
					if (lastByte != '\n' && lastByte != '\r') {
						reader.seek(lineStart);
						break;
					}
				}
				lineStart = lineEnd;
				if( cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className,"getAndSetCurData", "", "", "Going to process data line = " + line);
				String [] arrayOfDataFeiled=null;
				// split the line by the separator the user has passed in arguments
				String tab =  "tab";
				String space = "space";
				if (this.separatorDelimeter.equalsIgnoreCase(tab)) //if the separator delimeter passed as tab then 
				{
					arrayOfDataFeiled = line.split("\t");

				}
				else if (this.separatorDelimeter.equalsIgnoreCase(space)) //if the separator delimeter passed as space then 
				{
					// String.split keeps empty fields between repeated spaces, so "a  b" gives
					// ["a", "", "b"]. Every single space counts toward the field position.
					// Trailing empty fields are dropped.
					arrayOfDataFeiled = line.split(" ");

				}
				else
				{
					reader.close();
					usage("Unsupported separator Delimeter passed in arguments to find data fields");	
				}
				// skip the data line if it does not contain the time field
				if(arrayOfDataFeiled.length < timeField)
				{
					continue;
				}
				double currentTime = 0.0;
				// get the svc time of the transaction 
				try 
				{
					// The total and the count are updated only after the field parses. A bad line
					// is left out of both and does not stop the read.
					currentTime=Double.parseDouble(arrayOfDataFeiled[timeIndexvalue]);
					totalSVCTime= totalSVCTime + currentTime;
				} catch (Exception ex)
				{
					cmonLog.errorLog(className,"getAndSetCurData", "", "", "Error occure while parsing data line = " + line);
					// do not stop here, check next line instead 
					continue;
				}
				requestCount = requestCount + 1 ;
				// check min and max svc time
				getAndSetSVCTimeMinMaxData(currentTime);

			}
			long timeDiff=new Date().getTime()- curDate.getTime();
			if( cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"getAndSetCurData", "", "", "Total time taken is (in millis) = " + timeDiff);

			// get the last file pointer here 
			offSet = reader.getFilePointer();
			reader.close();
			if( cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"getAndSetCurData", "", "", "Set the file-pointer offset " + offSet);

			if(requestCount > 0) {
				avgSVCTime =(double) totalSVCTime/requestCount;
				// The rate uses the configured interval, not the time actually elapsed. For
				// example, 25 requests with a 10000 ms interval gives 25 * 1000 / 10000 = 2.5 per
				// second.
				requestPerSec =(double) ((requestCount * 1000) / interval); // interval is in millis
			}
			else
			{
				minSVCTime = 0.0; // no request in this sample, so report min svc time as 0
			}
			if( cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"getAndSetCurData", "", "", "Request Count = " + requestCount + ", Request Per Second = " + requestPerSec + ", Total SVCTime = " + totalSVCTime +  ", Average SVCTime = " + avgSVCTime +  ", Min SVC Time = " + minSVCTime  + ", Max SVC Time = " + maxSVCTime);

		} catch (Exception e)
		{
			cmonLog.stackTraceLog(className,"getAndSetCurData", "", "", "Exception - ", e);
			// the offset is not advanced, so these lines are read again next sample
			initDataValue();
			minSVCTime = 0.0; // no usable data in this sample, so report min svc time as 0
		}
	}
	//update the current minimum and maximum svc time with the given value
	private void getAndSetSVCTimeMinMaxData(double svcTime) {
		try {

			if(minSVCTime > svcTime)
				minSVCTime = svcTime;
			if(maxSVCTime < svcTime)
				maxSVCTime = svcTime;
		}catch (Exception e) {
			cmonLog.stackTraceLog(className,"getAndSetSVCTimeMinMaxData", "", "", "Exception - ", e);
		}
	}

	private void printResult() {
		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"printResult", "", "", "Method called.");

		if( cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"printResult", "", "", "Results are - " + "\nNumber of requests/second = " + requestPerSec + "\n" + "Average service time (Sec) = " + avgSVCTime + "  min = " + minSVCTime + "  max = " + maxSVCTime + "  count = " + requestCount);

		// One space-separated line per sample, in this order: rate, average, min, max, count.
		// Anything reading this output depends on that order.
		String output = requestPerSec + " " + avgSVCTime + " " + minSVCTime + " "  + maxSVCTime + " " + requestCount;
		System.out.println(output);
		// Flushing makes each sample visible to the reader as soon as it is printed.
		System.out.flush();
	}

	private void runOnce() 
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"runOnce", "", "", "Method called.");

		try{

			getLogFileNameByCmdAndSetOffSet(); // get log file name and set offset to the end so only data written after start is read

			// && binds tighter than ||, so when started from main the loop runs until the test is
			// over or the process exits. Otherwise it runs while monParam is set and not
			// interrupted.
			while((monParam != null) && (!monParam.isInterrupted()) || (isFromMain)){
				// A return value of 1 means the test has finished. The process then exits with
				// status 0.
				if(cmonUtils.isTestOver(strTestRun, partitionId) == 1){
					Utils.logErrorMsg(className, null, "ERR_E296", "Test is over hence closing the monitor", null, cmonLog);
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className,"runOnce", "", "", "Test is over = " + strTestRun);
					System.exit(0);
				}
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className,"runOnce","","" , "Thread sleeping for = " + interval/1000 +  " Seconds");
				// The sleep comes before the read, so the first output line appears one interval
				// after start.
				Thread.sleep(interval);
				// reset all monitor counters for this sample
				initDataValue();
				// read the new data lines
				getAndSetCurData();
				// print Monitor data
				printResult();
			}
		}
		catch(Exception e){
			Utils.logErrorMsg(className, null, "ERR_E277", e.getMessage(), null, cmonLog);
			showErrorAndExit("Exception - ", e);
		}

	}

	/*
	 * Main 
	 */
	public static void main(String[] args) {
		weblogic_svc_time monObj = new weblogic_svc_time();
		// This is set after the constructor runs and before runOnce, whose loop condition depends
		// on it.
		isFromMain = true;
		if (!monObj.parseOption(args))
			monObj.usage("Invalid option argument");
		monObj.runOnce();
	}
}
