package com.dorrerio.monitoring.logs.processor;

import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.agent.registration.executor.ServerSendFileEexecutor;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ReadAndSendLogData {

	private String className = "ReadAndSendLogData"; // used in log event and cmonLog functions 
	private static byte TRUE = 0;
	private static byte FALSE = 1;
	private static byte EXIT = 2;
	private static byte LOG_FROM_FILE = 1;
	private static byte LOG_FROM_JOURANLD = 2;
	private static final String INSTANCE_PATTERN = "$(Instance)";
	private static int secToMillsec = 60 * 1000;
	private long readInterval = 1000;
	private int headLinesToSkip = 0;
	private int noOfCountToLoop = 10;
	private int noOfBytesToRead = 16384;
	private int maxNumPartialSendBytes = 128 * 1024;
	private byte byteArr[];
	// To be used when start reading from defined offset
	private long givenOffSet = -1;

	private String fileNameWithPath = "";
	private long checkForFileRolloverInterval = 60 * 1000l;
	private int debugLevel = 0;
	private boolean isCheckTR = true;
	private byte readFrom = LOG_FROM_FILE;
	private int maxMatchedFilesLimit = 1000;
	private long fileCleanUpTime = 60 * secToMillsec;
	// Objects started...........
	private Server server = null;
	private MonParameters monParameters = null;
	private CmonLog cmonLog = null;
	private CmonConfig cmonConfig = null;
	private CmonUtils cmonUtils = null;
	private ServerSendFileEexecutor executor;
	private MonitorExecutor monitorExecutor = null;
	private ConnectionManager serverSendConFileMngr;
	// Data member specific to testRun
	private BufferedReader br = null;
	private Socket clientSocket = null;
	private DataOutputStream outTOClient = null;
	private String strTestRun = "NA";                     // This will contain testRun number
	private long partitionID = 0;
	private String instanceName = "NA";
	private String controllerAddressKey = null;
	private int sequenceThreadID = 0;
	private int interuptMaxTimeOutCounter = 100;
	private int interuptTimeOutCount = 0;
	private long logIntervalCount = 0;
	private long checkLogIntervalCount = 0;
	private boolean isfromMain = false;
	// In case of journald , no of service name are store in jouServicetList
	public ArrayList<String> jouServicetList = new ArrayList<String>();
	private boolean isFileNameSendToLPS = false;
	private LinkedHashMap<String, LogFileInfo> lastModifiedFileMap = new LinkedHashMap<String, LogFileInfo>();
	// Directory/File names to be fetched from the complete file path
	private String[] dirNames = null;
	// Keep track of the level being fetched
	private int depth = 1;
	// Instance name index of the array dirNames will be stored here
	private int instancePatternIndex = -1;
	private long lastFileListFetchedTime = -1;
	private long sentBytesToLPS = 0;
	private String osname = "";
	// To store instance for each testRun
	private static Hashtable<String, Hashtable<String, String>> instanceSeqMap = new Hashtable<String, Hashtable<String, String>>();
	// Regex pattern to check that any part of fileNameWithPath contains a valid regex pattern
	private Pattern regex = Pattern.compile("[*+?\\[\\]{}()]");
	private String dumpFile = null; // not used currently
	private String logPrefix = ""; // This contains socketAddress
	private long logEventTimestamp = Long.MIN_VALUE; 
	private String debugLogfileName = "ReadAndSendLogData_debug";
	private String errorLogfileName = "ReadAndSendLogData_error";
	private String logfileNameExtn = ".log";
	
	// Constructor used when run from main
	public ReadAndSendLogData() {
		cmonConfig = new CmonConfig();
		cmonConfig.addConfigParam("logFilePath", "logs");
		partitionID = getPartitionID();
		// Initialize cmonLog
		cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig);
		// Initialize cmonUtils
		cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
	    logEventTimestamp = System.currentTimeMillis();
	}
	
	public ReadAndSendLogData(Server server, MonParameters monParameters, CmonConfig cmonConfig, BufferedReader br) {
		this.server = server;
		this.monParameters = monParameters;
		this.cmonConfig = cmonConfig;
		this.br = br;
		
		this.strTestRun = server.monParameters.getTestRun();
		logEventTimestamp = System.currentTimeMillis();
		partitionID = getPartitionID();
		// Keeping debug logs in separate file. Things are getting mixed from TR to TR
		String debugLogFile = debugLogfileName + "_" + strTestRun + logfileNameExtn;
		String errorLogFile = errorLogfileName + "_" + strTestRun + logfileNameExtn;
		// Initialize cmonLog
		cmonLog = new CmonLog(debugLogFile, errorLogFile, cmonConfig);
		// Initialize cmonUtils
		cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
		// Preparing prefix for all logs this contains socket address, this will e set in case of server
		logPrefix = " Socket Address = " + getSocketAddress() + " ";
		
		if(debugLevel > 0) 
			cmonLog.debugLogAlways(className, "GetFileData", "", "", logPrefix + "Test run number = " + strTestRun + " ,Partition Number - " + partitionID );
	}

	public ReadAndSendLogData(ServerSendFileEexecutor executor, MonParameters monParameters, CmonConfig cmonConfig, ConnectionManager serverSendConFileMngr, MonitorExecutor monitorExecutor) {
		this.executor = executor;
		this.monitorExecutor = monitorExecutor;
		this.monParameters = monParameters;
		this.cmonConfig = cmonConfig;
		this.serverSendConFileMngr = serverSendConFileMngr;
		this.strTestRun = monParameters.getTestRun();
		this.partitionID = monParameters.getMonPartitionID();
		logEventTimestamp = System.currentTimeMillis();
		// Keeping debug logs in separate file. Things are getting mixed from TR to TR
		String debugLogFile = debugLogfileName + "_" + strTestRun + logfileNameExtn;
		String errorLogFile = errorLogfileName + "_" + strTestRun + logfileNameExtn;
	    cmonLog = new CmonLog(debugLogFile, errorLogFile, cmonConfig);
	    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
	    // Preparing prefix for all logs this contains socket address, this will e set in case of server
	  	logPrefix = " Socket Address = " + getSocketAddress() + " ";
	  	if(debugLevel > 0) 
	  		cmonLog.debugLogAlways(className, "GetFileData", "", "", logPrefix + "Test run number = " + strTestRun + " ,Partition Number - " + partitionID );
    }
	
	public long getPartitionID() {
		String partitionIDStr;
		long partionID = -1;
		
		if( (server != null) || (executor != null)) { 
		  partionID = monParameters.getMonPartitionID();
		} else {
		  if(System.getProperty("MON_PARTITION_IDX") != null) {
			partitionIDStr = System.getProperty("MON_PARTITION_IDX");
			try {
			   partionID = Long.parseLong(partitionIDStr);
			} catch(Exception ex) {
			   partionID = -1;
			}
		  }
		}
		return partionID;
	}
  
	public void startReadAndSendData(Socket clientSocket, String params) {
		cmonLog.debugLogAlways(className, "startGetFileData", "", "",logPrefix +  "Method Called.");

		this.clientSocket = clientSocket;
		try {
			String[] monArgs = cmonUtils.convertStringTOStringArray(params);
			parseOption(monArgs);
			runOnce();
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startGetFileData", "", "", logPrefix + "Exception - ", e);
		}
	}
   
	public void startReadAndSendData() {
		cmonLog.debugLogAlways(className, "startGetFileData", "", "",logPrefix +  "Method Called.");
		try {
			this.readInterval = monParameters.getFrequency();
			if(server != null) {
			  // Now put the time out interval
  		      server.clientSocket.setSoTimeout((int) readInterval);
			  outTOClient = server.outTOClient;
			  cmonLog.debugLogAlways(className, "startGetFileData", "", "", logPrefix +  "Client Socket timeout set as - " + readInterval);
			} else {
  		      serverSendConFileMngr.getConnection().setConnectionTimeOut((int) readInterval);
	          cmonLog.debugLogAlways(className, "startGetFileData", "", "",logPrefix +  "Client Socket timeout set as - " + readInterval);
			}
				
			String monArgumentString = monParameters.getCmdArgs().trim();
			this.readInterval = monParameters.getFrequency();
			cmonLog.debugLogAlways(className, "startGetFileData", "", "", logPrefix + "Mon arguments = " + monArgumentString + " from Lps. Frequecy comming from LPS = " + readInterval);
	 		String[] monArgs = cmonUtils.convertStringTOStringArray(monArgumentString);
	 		
		    boolean retValue = parseOption(monArgs); // processing monArgs will get me fileName with path
		    
		    if(retValue == false) {
              return;
		    }
		    
		    if(readFrom == LOG_FROM_JOURANLD) {
		      cmonLog.debugLogAlways(className, "startGetFileData", "", "", logPrefix + "Capture logs from JournalDLogReader.");
		      JournalDLogReader journalDLogReader = new JournalDLogReader(strTestRun, partitionID, cmonConfig, cmonLog, cmonUtils, br, noOfCountToLoop,
		                                                 jouServicetList, server, isfromMain, monParameters, readInterval, debugLevel, noOfBytesToRead, fileNameWithPath, serverSendConFileMngr);
		      journalDLogReader.runOnce();
            } else {
              cmonLog.debugLogAlways(className, "startGetFileData", "", "", logPrefix + "Capture log from Log File - runOnce");
		      runOnce();
            }
		    
		    cmonLog.debugLogAlways(className, "startGetFileData", "", "", logPrefix + "Test is over = " + strTestRun);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startGetFileData", "", "", logPrefix + "Exception - ", e);
		}
	}
	
	private void sendLogEventPeriodically(LogFileInfo logFileInfo) {
    	 if (debugLevel > 3)
             cmonLog.debugLogAlways(className, "sendLogEventPeriodically", "", "", logPrefix + "Method Called.");
		 try {
		   long cpuTime = -1;	 
		   if(server != null) {  // SOCKET BASED
	         Thread thread = server.getServerThread();
	         ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		     cpuTime = bean.getThreadCpuTime(thread.getId());
		   }
		   
		   String logMsg = "Number of files being read - " + lastModifiedFileMap.size() + "Total bytes of data sent - " + logFileInfo.getTotalByteSent() + " ,Current Bytes Sent - " + logFileInfo.getCurrByteSent() + " for file [" + logFileInfo.getFileNameWithPath().getAbsolutePath()
				          + " File Rollover Counter - " + logFileInfo.getRollOverCounter() + " ,CPU Time - " + cpuTime + "]";
		   sendLogEvent("Info", logMsg);
		   
		   if(debugLevel > 0)
		     cmonLog.debugLogAlways(className, "sendLogEventPeriodically", "", "", logPrefix + "Log Event sent to LPS - " + logMsg);
		} catch (Exception e) {
		  cmonLog.errorLog(className, "sendLogEventPeriodically", "", "", logPrefix + "Exeption in sending logEvent to LPS - " + e);
		}
	}

	/*
	 * This function parses the options sent by LPS
	 */
	public boolean parseOption(String[] args) {
		String methodName = "parseOption";
		StringBuffer errorBuffer;
		cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Method Called.");
		try {
			String commandName = "";
			boolean isTemporaryDebugLevel = false;
			boolean isCommandGiven = false;
			boolean isFileNameGiven = false;
			boolean sequenceThreadFlag = false;
			boolean isLinesToSkipGiven = false;
			boolean isLoopCountGiven = false;
			boolean isDebugModeGiven = false;
			boolean isCheckForFileRolloverIntervalGiven = false;
			boolean isOffSetGiven = false;
			boolean isDumpFileGiven = false;
			boolean isNoofBytesToReadGiven = false;
			boolean isFetchCountGiven = false;
			boolean optFileCleanUpTime = false;
			boolean isMaxSendBufferSize = false;
			int temporaryDebugLevel = 0;

		    Getopt getOpt = new Getopt("ServerSendFile", args, "c:f:d:s:n:h:r:L:Z:B:O:a:q:b:y:iDW");
			getOpt.setOpterr(false);

			int option;
			while ( (option = getOpt.getopt()) != -1) {
				switch (option) {

				case 'c':
					commandName = getAndCheckOptArg(isCommandGiven, option, getOpt);
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Command Name - " + commandName);
					isCommandGiven = true;
				break;
			
				case 'B':
					String offSetValue = getAndCheckOptArg(isOffSetGiven, option, getOpt);
					try {
						givenOffSet = Long.parseLong(offSetValue);
						cmonLog.debugLogAlways(className, methodName, "", "",logPrefix +  "Given file offset Value : " + givenOffSet);
					} catch (Exception ex) {
						givenOffSet = 0;
						cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Given offset should be numeric value, Value : " + givenOffSet);
					}
					isOffSetGiven = true;
				break;

				case 'D':
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Debug Level Enabled using -D option.");
				break;
				
				case 'f':
					fileNameWithPath = getAndCheckOptArg(isFileNameGiven, option, getOpt);
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "File Name with Path - " + fileNameWithPath);
					isFileNameGiven = true;
				break;
				
				case 'O':
					String seqID = getAndCheckOptArg(sequenceThreadFlag, option, getOpt);
					sequenceThreadID = Integer.parseInt(seqID);
					sequenceThreadFlag = true;
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Sequence Thread Id - " + sequenceThreadID);
				break;
				
				case 'h':
					String headLineSkipArg = getAndCheckOptArg(isLinesToSkipGiven, option, getOpt);
					isLinesToSkipGiven = true;
					headLinesToSkip = Integer.parseInt(headLineSkipArg);
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Number of headers to be skipped - " + headLinesToSkip);
				break;
	
				// Taking interval, it is in ms
				case 'r':
					String intervalArg = getAndCheckOptArg(isCheckForFileRolloverIntervalGiven, option, getOpt);
					isCheckForFileRolloverIntervalGiven = true;
					try {
						checkForFileRolloverInterval = Integer.parseInt(intervalArg);
					} catch (Exception ex) {
						cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Rollover interval should be numeric value, Value : " + intervalArg);
					}
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "FileRollOver interval - " + checkForFileRolloverInterval);
				break;
	
				case 'L':
					String debugArg = getAndCheckOptArg(isDebugModeGiven, option, getOpt);
					isDebugModeGiven = true;
					try {
						debugLevel = Integer.parseInt(debugArg);
						cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Debug Level - " + debugLevel);
					} catch (Exception ex) {
						cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Debug level should be numeric value, Value : " + debugArg);
					}
				break;
	
				case 'i':
					isCheckTR = false;
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Option -i is given to ignore TR File.");
				break;
	
				case 'a':
					String fileCount = getAndCheckOptArg(isFetchCountGiven, option, getOpt);
					try {
					  maxMatchedFilesLimit = Integer.parseInt(fileCount);
					  if(maxMatchedFilesLimit < 1) {
						   cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "File Fetched Count value given by user - " + maxMatchedFilesLimit + " So, setting the value to 1000.");
						   maxMatchedFilesLimit = 1000;
					  }
					   cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Maximum File Fetched Count value - " + maxMatchedFilesLimit);
					} catch(Exception ex) {
						cmonLog.errorLog(className, methodName, "", "", logPrefix +  "File Fetched Count value given by user - " + maxMatchedFilesLimit + " So, setting the value to 1000. Error - " + ex);      
						maxMatchedFilesLimit = 1000;
					}
				break;
		        // Following look if -q option is given by user
				case 'q':
					String fileCleanUpTimeStr = getAndCheckOptArg(optFileCleanUpTime, option, getOpt);
					try {
					  int fileCleanUpTimeInMinute = Integer.parseInt(fileCleanUpTimeStr);
					  if(fileCleanUpTimeInMinute < 1) {
						   cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "File Clean up value given by user - " + fileCleanUpTime + " So, default value is - 3,600,000 [60 * 60 * 1000].");
					  } else { 
					      fileCleanUpTime = fileCleanUpTimeInMinute * secToMillsec;
					  }
					   cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "File Clean up time value - " + fileCleanUpTime);
					} catch(Exception ex) {
						cmonLog.errorLog(className, methodName, "", "", logPrefix +  "File Clean up value given by user - " + fileCleanUpTime + " So, default value is - 3,600,000 [60 * 60 * 1000]. Exception - " + ex);      
					}
				break;
			    
				case 'W':
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Ignoring -W Option.");
				break;
				
				case 'n':
					String loopArg = getAndCheckOptArg(isLoopCountGiven, option, getOpt);
					isLoopCountGiven = true;
					noOfCountToLoop = Integer.parseInt(loopArg);
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Count for the number of times to read the file in single iteration - " + noOfCountToLoop);
				break;
				
				case 'Z':
					String temporaryDebugLevelArg = getAndCheckOptArg(isTemporaryDebugLevel, option, getOpt);
					isTemporaryDebugLevel = true;
					try {
						temporaryDebugLevel = Integer.parseInt(temporaryDebugLevelArg);
						cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Temporary Debug Level - " + temporaryDebugLevel);
					} catch (Exception ex) {
						cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Debug level should be numeric value, Value (-Z) : " + temporaryDebugLevel);
					}
				break;
				
				case 's':
					String noofByteArg = getAndCheckOptArg(isNoofBytesToReadGiven, option, getOpt);
					isNoofBytesToReadGiven = true;
					noOfBytesToRead = Integer.parseInt(noofByteArg);
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Size of chunks to read from file - " + noOfBytesToRead);
				break;
				
				case 'd':
					dumpFile = getAndCheckOptArg(isDumpFileGiven, option, getOpt);
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Dump File - " + dumpFile);
					isDumpFileGiven = true;
				break;
				case 'b':
				   int maxSendBuffer = Integer.parseInt(getAndCheckOptArg(isMaxSendBufferSize , option, getOpt));
				   if( maxSendBuffer >= 1) {
				       maxNumPartialSendBytes = maxSendBuffer;
				   }
				 cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Maximum Partial Data Buffer Size given by user - " + maxNumPartialSendBytes );
				 break;
				case '?':
					cmonLog.debugLog(className, methodName, "", "", logPrefix +  "Invalid option = " + (char) option);
				break;
				}
			}

			// Check the mandatory field [-c/-f]
			if ((isCommandGiven == false) && (isFileNameGiven == false)) {
				cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Mandatory option [-c/-f] is missing.");
				usage("Mandatory option [-c/-f] is missing", methodName);
				return false;
			}
			// Either commandName/filename is to be used at a time
            if((isFileNameGiven == true) && (isCommandGiven == true)) {
              cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Either [-c] or [-f] can be given, both cannot be used together");
              usage("Either [-c] or [-f] can be used.", methodName);
              return false;
            }
			if(isTemporaryDebugLevel)
			  debugLevel = temporaryDebugLevel;
				

			// Command name is given so fetch file name from command
			if (isCommandGiven) {
				cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Given command name is - " + commandName);
				errorBuffer = new StringBuffer();
				String finalCmd = cmonUtils.decodeArgument("cmdName", commandName, true, errorBuffer);
				// error in decoding command name
				if (errorBuffer.length() > 0) {
					cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Receviced error in decoding command name " + errorBuffer.toString());
					closeSession(methodName);
					return false;
				}

				// Fetch the filename from the command
				fileNameWithPath = cmonUtils.getFileNameByCommand(finalCmd , monParameters.getEnvVar());
				cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "After executing the command, the filepath is - " + fileNameWithPath);
				
				// Return the error if command output is blank or command generate error
				if (fileNameWithPath == null || fileNameWithPath.equals("")) {
					logErrorMsg("LPS_E100", "Not able to get log file name through command - " + finalCmd);
					cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Not able to get log file name through command - " + finalCmd);
					closeSession(methodName);
					return false;
				}
				osname = System.getProperty("os.name").trim().toLowerCase();
				dirNames = fileNameWithPath.split(osname.startsWith("win") ? File.separator + File.separator : File.separator);
			}
			// if file name give , check whether instance is there are not
			if (isFileNameGiven) {
				cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "File path with file name - " + fileNameWithPath);
				errorBuffer = new StringBuffer();
			    fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", fileNameWithPath, true, errorBuffer);			 	
			 	if(debugLevel == 1) { //fileNameWithPath might have special char like \ and ` so print it only in debug mode
				  cmonLog.debugLog(className, methodName,"decodeArgument=" , "" , fileNameWithPath);
				}
			    // Use 8.3 short names for the Program Files directories
			    if(fileNameWithPath.indexOf("Program Files (x86)")>-1)
			   		fileNameWithPath = fileNameWithPath.replace("Program Files (x86)", "PROGRA~2");
					else if(fileNameWithPath.indexOf("Program Files")>-1)
			   		fileNameWithPath = fileNameWithPath.replace("Program Files", "PROGRA~1");
			    
				// error in decoding file name
				if (errorBuffer.length() > 0) {
					logErrorMsg("LPS_E100", "Receviced error in decode command name " + errorBuffer.toString());
					cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Receviced error in decoding command name " + errorBuffer.toString());
					closeSession(methodName);
					return false;
				}
               // Replace * with .* , so that pattern work in java 
               fileNameWithPath = fileNameWithPath.replace("*", ".*");
               osname = System.getProperty("os.name");
               osname = osname.trim().toLowerCase();
               
				cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "File path after decoding is - " + fileNameWithPath + " ,OS Type - " + osname);
				// Pass the file name with path (mention in file option)
				if(osname.startsWith("win")) {
			      dirNames = fileNameWithPath.split(File.separator + File.separator);
				} else {
	              dirNames = fileNameWithPath.split(File.separator);
				}
				
				if(debugLevel > 0)
		    	    cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Dir Names size -" + dirNames.length);
				// If string fileNameWithPath contains more than one INSTANCE_PATTERN
				if(fileNameWithPath.split("\\$\\(Instance\\)").length > 2) {
	               usage("Multiple " + INSTANCE_PATTERN + " is not allowed in file path [" + fileNameWithPath + "]", methodName);
		        }
				// If the file name contains instance pattern, then extract instance from the path
				if(fileNameWithPath.indexOf(INSTANCE_PATTERN) > -1) {
					// Get index
					for(int index = 0; index < dirNames.length; index++) {
					  if(dirNames[index].indexOf(INSTANCE_PATTERN) > -1) {
						  // Check for regex in component containing $(Instance)
						  // If we replace $(Instance) with any alphanumeric char and then it matches regex pattern the show usage
						  Matcher matcher = regex.matcher(dirNames[index].replace(INSTANCE_PATTERN, "instance"));
						  if(matcher.find()) {
							  usage("Regex pattern is not allowed allowed at component containing " + INSTANCE_PATTERN + ". File path - " + fileNameWithPath, methodName);  
						  }
						  // Set instance pattern index only if it is not set
						  if(instancePatternIndex == -1) {
					        instancePatternIndex = index;
					      }
						  dirNames[index] = dirNames[index].replace(INSTANCE_PATTERN, ".*");
						  break;
					  }
					}
				}
			}
			
			// Check whether log file to be read from journald 
			if(fileNameWithPath.startsWith("__journald")) {
				readFrom = LOG_FROM_JOURANLD;
				cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Logs will be read from journald. Socket = " + getSocketAddress());
				String parts[] = fileNameWithPath.split(":");
				if (parts.length > 1) {
					// journal arguments ex . __journald: -u mariadb -u httpd
					String journaldArg = parts[1].trim();
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "JourncalD Service Options are = " + journaldArg);
					String serviceNames[] = journaldArg.split(" ");
					for (String serviceName : serviceNames) {
						if (!serviceName.equalsIgnoreCase("-u") && !serviceName.trim().equals(""))
							jouServicetList.add(serviceName);
					}
					cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Arguments of JournalD are =" + jouServicetList);
				}
			}
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parseOption - ", e);
			return false;
		}
	}

	private String getAndCheckOptArg(boolean isAlreadyGiven, int optionAlpha, Getopt getOpt) {
		String methodName = "getAndCheckOptArg";
		if(debugLevel > 3)
		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Method Called. Options = " + optionAlpha );

		String str_optarg = getOpt.getOptarg();
		if (isAlreadyGiven) {
			usage("Duplicate " + optionAlpha + " option.", methodName);
		}

		if (str_optarg == null) {
			usage("Invalid option argument - " + str_optarg + ", for option " + optionAlpha, methodName);
		} else if (str_optarg.startsWith("-")) { // Let's check if next param is option or not
			usage("Invalid option argument - " + str_optarg + ", for option " + optionAlpha, methodName);
		}

		if(debugLevel > 2)
		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Argument for option " + optionAlpha + " is " + str_optarg);

		return str_optarg;
	}

	private void usage(String msg, String methodName) {
		String usage = "usage";
		cmonLog.debugLogAlways(className, usage, "", "", logPrefix +  "Method Called from " + methodName);
		cmonLog.errorLog(className, usage, "", "", logPrefix +  "Called from method - " + methodName + ". Error message for testRun - " + strTestRun + " ,Socket Address [" + getSocketAddress() + "]. Error - " + msg);
		logErrorMsg("LPS_E100", "Arguments are not correct" + msg);
		sendLogEvent("Critical", "Error:" + logPrefix +  msg);
		closeSession(usage);
	}
    
	public String getSocketAddress() {
		try {
			if(server != null){
			  return server.clientSocketName;
			} else {
			  // outbound
			  if((serverSendConFileMngr != null) && (serverSendConFileMngr.getConnection() != null)) {
			     return serverSendConFileMngr.getSocketAddress();
			  } else {
				 return "Console";  
			  }
			}
		}catch (Exception e) {
			cmonLog.stackTraceLog(className, "getSocketAddress", "", "", logPrefix +  "Error in getting socket address - ", e);
			return "Console";
		}
	}
	
	/**
	 * to close all the objects 
	 * @param methodName
	 */
	public void closeSession(String methodName) {
		String cSession = "closeSession";

		try {
			cmonLog.debugLogAlways(className, cSession, "", "", logPrefix +  "Method Called from -" + methodName + ". Going to cleanup before shutdown");
			// Close file descriptors
			for (String filepath : lastModifiedFileMap.keySet()) {
				LogFileInfo fileInfo = lastModifiedFileMap.get(filepath);
				fileInfo.closeRAFObject(cSession);
			}
			lastModifiedFileMap.clear();

			if(!instanceName.equals("NA")) {
			  synchronized(instanceSeqMap) {
			  if(instanceSeqMap.get(strTestRun) != null) {
			   Hashtable unsyncMap = instanceSeqMap.get(strTestRun);
	           if(unsyncMap != null) { 
	            if(unsyncMap.size() <= 1) {
  	            instanceSeqMap.remove(strTestRun);
  	          	cmonLog.debugLogAlways(className, cSession, "", "", logPrefix + "Removed entry for testRun - " + strTestRun + " from instanceSeqMap.");
		        } else {
			      String key = controllerAddressKey + "_" + sequenceThreadID;
			      instanceSeqMap.get(strTestRun).remove(key);
			      cmonLog.debugLogAlways(className, cSession, "", "", logPrefix + "Removed entry for controller address_SeqID [" + key + " ,testRun - " + strTestRun + " from instanceSeqMap.");
		        }
	           }
		      	  
 		      } else {
		       cmonLog.debugLogAlways(className, cSession, "", "", logPrefix + " Entry for test run number - " + strTestRun + " does not exist in instanceSeqMap present at class level.");
		      }
			  }
		    }
			
			// in case of inbound
			if(server != null) {
			  if(br != null){
				cmonLog.debugLogAlways(className, cSession, "", "", logPrefix + "Closing Buffered reader stream in case of Inbound.");
				br.close();
				br = null;
			  }
			}else {
			  // outbound 
			  if(serverSendConFileMngr != null && serverSendConFileMngr.getConnection() != null) {
				  cmonLog.debugLogAlways(className, cSession, "", "", logPrefix + "Closing connection in case of outbound.");
				  serverSendConFileMngr.closeConnection();
			  }
		    }
			
			if(!isfromMain){
				if(server != null)
			        server.destroy();
			}else//when run from main
				System.exit(0);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, cSession, "", "", logPrefix + "Exception in closeSession().", e);
		}
	}
	/*
	 * Get IP address from where request has arrived
	 */
	private String getIPAddress() {
		String methodName = "getIPAddress";
		
		String host = "";
		if(debugLevel > 3)
		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Method Called.");
		 try {
		      if(server != null)
		        host = server.clientSocket.getInetAddress().getHostAddress();
		      else //outbound
		        host = serverSendConFileMngr.getConnection().getRemoteHost();
			 cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "IP Address from where request has arrived - " + host);
		 }catch(Exception e) {
		 	cmonLog.errorLog(className, methodName, "", "", logPrefix +  "Error in get IP address from where request has arrived - " + e.toString());
		 	return null;
	     }
		return host;
	}
	
    /**
     * This method reads the instance from the given path and records it in the instance map of the test run.
     *  
     * @param path
     * @return true if the instance of the path is taken by this sequence
     */
	private boolean getInstanceValueFromPath(File path) {
		synchronized(instanceSeqMap) {
	    String methodName = "getInstanceValueFromPath";
	    if(debugLevel > 3)
	      cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Method Called. File - "  + path.getAbsolutePath() + " ,instanceSeqMap - " + instanceSeqMap);
	    
	    try {
	      String subString[] = path.getAbsolutePath().split(Pattern.quote(File.separator));
	      controllerAddressKey = getIPAddress();
	      String key = controllerAddressKey + "_" + sequenceThreadID;
	      
	      // Hashtable of instance_sequenceID => instanceNum
	      Hashtable<String, String> instMap = instanceSeqMap.get(strTestRun);
	      if(debugLevel > 2)
		      cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "@@@@@@instanceSeqMap Map Data - " + instanceSeqMap );
	      
	      if(instMap != null) {
	        String instNum = instMap.get(key);
	    	
	    	// If the map has no instance for this key, check that no recorded instance equals the one in this path
	        if(instNum == null) {
	          Iterator<String> instMapIterator = instMap.keySet().iterator();
	          while(true) {
	            if(!instMapIterator.hasNext()) {
	              break;
	            }
	        	String keyTemp = instMapIterator.next();
	   	        String tempVal = instMap.get(keyTemp);
	   	        if(subString[instancePatternIndex].equals(tempVal)) {
	   	      	  return false;
	   	        }
	   	      }
	        } else { //if the instance is not null
	        	//check if the value of instance is equal to last instance
	        	if(subString[instancePatternIndex].equals(instanceName))
	        		return true;
	        	else
	        		return false;
	        }
	          
	        if(debugLevel >= 3)
	          cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "@@@@@@instanceName - " + instanceName );
	        instanceName = subString[instancePatternIndex];
	        instMap.put(key, instanceName);
	        // Replace pattern by actual instance Number
	        fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
	        dirNames[instancePatternIndex] = instanceName; 
	      } else {
	        instanceName = subString[instancePatternIndex];
	        Hashtable<String, String> newInstMap = new Hashtable<String, String>();
	        newInstMap.put(key, instanceName);
	        // set the value here 
	        if(debugLevel >= 3)
	          cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "@@@@@@instanceName - " + instanceName );
	        
	        instanceSeqMap.put(strTestRun, newInstMap);
	        // Replace pattern by actual instance Number
	        fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
	        dirNames[instancePatternIndex] = instanceName; 
	      }
	      return true;
	    } catch (Exception ex) {
	      cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Exception in getting instance - ", ex);
	      return false;
	    }
	}
	}
	/**
	 * This function Sends message (cm_get_file_resp) indicating which file is going to be read, this will include instance along with file name if any
	 * This will be send only once for each testRun
	 * @throws Exception
	 */
	private void sendPreMessageAsFileName() throws Exception {
		String methodName = "sendPreMessageAsFileName";
		try {
			cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Method Called.");
			
			String response;
			Map.Entry<String, LogFileInfo> fileInfo = null;
			// Take the first file going to be read
			for(Map.Entry<String, LogFileInfo> entry : lastModifiedFileMap.entrySet()) {
				fileInfo = entry;
				break;
			}
			
			if (!instanceName.equals("NA")) {
				response = "cm_get_file_rep:" + lastModifiedFileMap.get(fileInfo.getKey()).getFileNameWithPath().getName().replace(" ", "_") + ",Instance=" + instanceName + "\n";
			} else {
				response = "cm_get_file_rep:" + lastModifiedFileMap.get(fileInfo.getKey()).getFileNameWithPath().getName().replace(" ", "_") + "\n";
			}
			logPrefix = "Instance = " + instanceName + " ,SeqID = " + sequenceThreadID + "," + "FileNameWithPath - " + fileNameWithPath + " ," + logPrefix;
			
			if(isfromMain) {
			  outTOClient.writeBytes(response);
		      outTOClient.flush();
			} else {
				if(server != null) { // inbound
				  outTOClient.writeBytes(response);
                  outTOClient.flush();
				} else {
				 serverSendConFileMngr.getConnection().sendRequest(response);
				}
			}
           
			isFileNameSendToLPS = true; // send pre message
		
			cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Response send to LPS - " + response + ", Socket = " + getSocketAddress());
		} catch (Exception ex) {
			logErrorMsg("LPS_E100", "Exception in sending <cm_get_file_resp> message to LPS");
			cmonLog.stackTraceLog(className, methodName, "", "", logPrefix +  "Exception in sending <cm_get_file_resp> message to LPS - ", ex);
			closeSession(methodName);
		}
	}

	private String readHeartBeartMessage() throws ConnectionException, Exception {
		
		if(debugLevel > 2)
		  cmonLog.debugLog(className, "readHeartBeartMessage", "", "", logPrefix +  "Method Called. Socket = " + getSocketAddress() + ", log file path = " + fileNameWithPath);
		
		if(isfromMain) {
		  return "Reading Heart Beats";	
		}else {
		  if(server != null) { // inbound
		    return br.readLine();
		  } else {
			// outbound
		    if((serverSendConFileMngr.getConnection() != null) && serverSendConFileMngr.getConnection().isConnected()) {
		      return serverSendConFileMngr.getConnection().readResponseLine();
		    }
		  }
		}
		return null;
	}
	
	/**
	 * Reads the heart beat message from LPS.
	 * Exits if the heart beat is null or reading fails, or if too many socket timeouts come before the interval.
	 */
	private int readHearBeatMessageFromLPS() {
		String methodName = "readHearBeatMessageFromLPS";
		
		if(debugLevel > 2)
		  cmonLog.debugLog(className, methodName, "", "", logPrefix +  "Method Called, Socket = " + getSocketAddress() + ", Log File Path = " + fileNameWithPath);
		
		long currentTime = System.currentTimeMillis();
		long lastReadTime = 0;
		try {
			
			currentTime = System.currentTimeMillis();
			
			String hearBeats = readHeartBeartMessage();
			interuptTimeOutCount = 0;

			// Control will come here when heart beat message is arrived.
			if (hearBeats == null) {
				logErrorMsg("LPS_E100", "Heart Beat recieved \"null\" form LPS on Socket");
				cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Heart Beat recieved \"null\" form LPS on Socket - " + getSocketAddress() + " , for TestRun= " + strTestRun + " may be TestRun is over.");
				closeSession(methodName); // Close all the active objects
				return EXIT;
			}
			
			if(debugLevel > 1)
			  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Heart Beat Message from LPS = " + hearBeats + " on Socket - " + getSocketAddress() + " ,for TestRun = " + strTestRun );

		} catch (ConnectionException se) {
			if(se.getError().equals(ConnectionError.SOCKET_TIME_OUT)) {
				byte status = getPostErrorStatus(lastReadTime, currentTime);
				if(status == EXIT) {
					return EXIT;
				}
			} else {
				cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Error in reading Heart Beat from LPS. Socket =  " + getSocketAddress() + " . Test run (" + strTestRun + ") may be over", se);
				closeSession(methodName); // Close all the active objects
				return EXIT;
			}
		} catch (SocketTimeoutException st) {
			byte status = getPostErrorStatus(lastReadTime, currentTime);
			if(status == EXIT) {
				return EXIT;
			}
		} catch (Exception e) {
			logErrorMsg("LPS_E100", "Heart Beat recieved \"null\" form LPS on Socket");
			cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Error in reading Heart Beat from LPS. Socket =  " + getSocketAddress() + ") . Test run (" + strTestRun + ") may be over", e);
			closeSession(methodName); // Close all the active objects
			return EXIT;
		}
		
		return TRUE;
	}

	private byte getPostErrorStatus(long currenTime, long lastReadTime) {
		String methodName = "getPostErrorStatus";
		if(debugLevel > 1)
		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Sleep interval " + readInterval + " ms is over. Going to read file now.");
		
		currenTime = System.currentTimeMillis();
		long diffBwTime = currenTime - lastReadTime;
		
        // If time out is coming before interval 
		if(diffBwTime < readInterval) {
			interuptTimeOutCount++; 
			if(debugLevel > 1)
			  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Socket (" + getSocketAddress() + ") timeout (" + diffBwTime + " ms) occurred before interval time (" + readInterval + " ms), so incremented counter = " + interuptTimeOutCount);
			// If time out comes before the interval too many times then close the session
			if(interuptMaxTimeOutCounter == interuptTimeOutCount) {
				cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Number of Socket Time outs (" + interuptTimeOutCount + ") is coming before interval more than max threshold (" + interuptMaxTimeOutCounter + ") , So may be connection is closed with LPS on Socket - " + getSocketAddress() + " , For TestRun = " + strTestRun );
		 		closeSession(methodName);
		 		return EXIT;
			} 
		} else {
			// if socket time is not coming before then collect data interval then we set it to 0
			interuptTimeOutCount = 0;
		}
	   return TRUE; 
	}
	
	private void sendData(byte[] byteArr, int currBytesRead) {
		if(debugLevel > 0) {
			String str = "";
			int lengthToPrint = 200;
			if(currBytesRead < 200) {
				lengthToPrint = currBytesRead;
			}
			str = new String(byteArr, currBytesRead-lengthToPrint, lengthToPrint);
			cmonLog.debugLogAlways(className, "sendData", "", "", logPrefix +  "Data = [" + str + " Data Length = " + currBytesRead + ", Address = " + getSocketAddress() + ", file path = " + fileNameWithPath);
		}
		
		try {
			if(isfromMain) {
              outTOClient.write(byteArr, 0, currBytesRead);
              outTOClient.flush();
			}else {
			  if(server != null) { // inbound
				outTOClient.write(byteArr, 0, currBytesRead);
			    outTOClient.flush();
			  }else {
			     // outbound
				 serverSendConFileMngr.getConnection().sendRequest(byteArr, 0, currBytesRead);
			  }
			}
			
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "senData", "", "", logPrefix +  "Exception in sending Data - ", ex);
			closeSession("sendData");
		}
	}
	
	/*
	 * This is a main function 
	 */
	private void runOnce() { 
		String methodName = "runOnce";
		if(debugLevel > 0)
		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix +  "Method Called.");
		
		try {
			// Buffer to read data specified by size
			byteArr = new byte[noOfBytesToRead]; 
			
			//Set the data output stream to System.out
            if(isfromMain){
            PrintStream out = System.out; // Use default encoding
            outTOClient = new DataOutputStream(out);
            }
            
			// Check whether test run is over or not
			while (true) {
				// If isCheckTR is set to false then test run should not be checked
				if(isCheckTR) {		
					if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
						cmonLog.debugLogAlways(className, methodName, "", "",logPrefix + "Test is over = " + strTestRun);
						closeSession(methodName); // Close all the active objects
						return;
					}
					
					if(monitorExecutor != null) {
						if(monitorExecutor.isMonitorOver()) {
						cmonLog.debugLogAlways(className, methodName, "", "",logPrefix + "Test is over = " + strTestRun + " by executor");
						closeSession(methodName); // Close all the active objects
						return;
						}
					}
				}
				
				// Get file list
				byte bRetValue = getFileList();
				
				/* It can happen that user feed path which does not contain file 
				 * in this case he should sleep for some time and check for new files
				 */
				if(bRetValue == TRUE) {
                
				   // Send message which file is going to read only once per file 		
				   if(!isFileNameSendToLPS) {
				      sendPreMessageAsFileName();
			       }
				  
				   // Read data from the lastModified file list
				   // Send data to Client(LPS)
				   if(readAndSendDataToLPS() == EXIT) {
					   return;
				   }

				   // Read heatBeatMessage
				   if(readHearBeatMessageFromLPS() == EXIT) {
					   return;
				   }
	             
            	   Thread.sleep(readInterval); 
				
				   // After getting heart beat and then checking for file rollover and file cleanup
				   if(checkFileRolloverAndCleanTime() == EXIT) {
					   return;
				   }
			   } else {
				   // Read heatBeatMessage
				   if(readHearBeatMessageFromLPS() == EXIT) {
					   return;
				   }
            	   Thread.sleep(readInterval); 
			   }
           }
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + logPrefix + "Exception - ", ex);
		}
	}
	
	// After getting heart beat and then checking for file rollover and file cleanup
	// Returns FALSE on failure else TRUE
	private byte checkFileRolloverAndCleanTime() {
		String methodName = "checkFileRolloverAndCleanTime";
		if(debugLevel > 3)
		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Method Called.");
		  
		try {
		  Iterator<String> filepathIterator = lastModifiedFileMap.keySet().iterator();
		  while(filepathIterator.hasNext()) {
			String filepath = filepathIterator.next();
			LogFileInfo fileInfo = lastModifiedFileMap.get(filepath);
			File file = fileInfo.getFileNameWithPath();
			if(!file.exists()) {
				cmonLog.errorLog(className, methodName, "", "", logPrefix + "File [" + filepath + "] doesnot exists. May be file is deleted.");
				fileInfo.closeRAFObject(methodName);
				filepathIterator.remove();
				continue;
			}
			RandomAccessFile rafLockSample = new RandomAccessFile(file , "r");
    		// Get file current size 
    		long currFileSize = rafLockSample.length();
    		if(debugLevel > 0)
    		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Currently fetch file from directory(" + file.getAbsolutePath() + ") name as ( " + file.getName() + "),  hold Offset = " + lastModifiedFileMap.get(filepath).getOffset() + ", fetched file size = " + currFileSize);
    		// If hold offset (pointer) is greater than fetched file size then it means file rollover occurred, so read the file from the beginning
    		if(currFileSize < lastModifiedFileMap.get(filepath).getOffset()) {
    		    cmonLog.debugLogAlways(className, methodName, "", "",logPrefix + "File ( " +  file.getAbsolutePath() + ") is replaced by new file as last offset (" + lastModifiedFileMap.get(filepath).getOffset() + ") is greater than current file size (" + currFileSize + "). Going to read this file from the beggining (Setting offset to 0)");
    			// Read file from starting (offset = 0)
    			lastModifiedFileMap.get(filepath).resetForNewFile(rafLockSample, headLinesToSkip, methodName);
    			skipHeaderLines(lastModifiedFileMap.get(filepath), methodName);
    		} else {
    		    rafLockSample.close();
    		    rafLockSample = null;
    		}
    		
    		// Remove file form last modified file list if FileClean up time exceed for that file
			if(System.currentTimeMillis() - lastModifiedFileMap.get(filepath).getFileNameWithPath().lastModified() > fileCleanUpTime ) {
				cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "File removed from lastModifiedFileMap [" + filepath + "], File Modification time - " + lastModifiedFileMap.get(filepath).getFileNameWithPath().lastModified() + " ,cleanup Time - " + fileCleanUpTime);
				lastModifiedFileMap.get(filepath).closeRAFObject(methodName);
				fileInfo = null;
				filepathIterator.remove();
			}
		  }
		  return TRUE;
		} catch(Exception ex) {
			cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Exception - ", ex);
			return FALSE;
		}
	}

	/**
	 * This method is used to get files Ex . /root/A/B Then it will return list/set of all resources match to /root/.*[A-Za-z1-9].* /B
	 * @return
	 */
	private void incmtDepthAndCallFileListByPattern(File directory, TreeSet<File> sortedSetOfFiles) {
		depth += 1;
		getFileListByPattern(directory, sortedSetOfFiles);
		depth -= 1;
	}
	
    private TreeSet<File> getFileListByPattern(File directory, TreeSet<File> sortedSetOfFiles) { 
	    if(debugLevel > 3)
	      cmonLog.debugLogAlways(className, "getFileListByPattern", "", "", logPrefix +  "Method Called.");
	    
	    try {
	      // if it is directory
	      if(directory.isDirectory()) { 
            // If the pattern contains regex then fetch all the sub dir, if not then check the nexet element of thespecified array
	    	Matcher matcher = regex.matcher(dirNames[depth]);
            if(!matcher.find()) {
	          incmtDepthAndCallFileListByPattern(new File(directory + "" + File.separator + dirNames[depth] + ""), sortedSetOfFiles);
           } else {
            // If directory can be read , then it has sub dirs
             if(directory.canRead()) {  
              // Get the files/directories name inside it.
               File[] files = directory.listFiles();
               for(File file : files) {
                 // if it is the last element of the pattern then it has to be a file
                 if(depth == dirNames.length - 1) {
                   if(!file.isDirectory() && Pattern.matches(dirNames[depth], file.getName())) {
                	   if(debugLevel >= 5) {
       		              cmonLog.debugLogAlways(className, "getFileListByPattern", "", "", "File Added - " + file + " ,Modified Time - " +file.lastModified());
       		           }
                     sortedSetOfFiles.add(file);
                   }
                 } else { 
                  // Value of depth and length of regex match (it this case it is dirs array length), then process only further 
                  if(file.isDirectory()) {
                     if(Pattern.matches(dirNames[depth], file.getName()))
                       incmtDepthAndCallFileListByPattern(file, sortedSetOfFiles);
                    } 
                   }
	           }
	          }
            }
	      } else {
	    	  // If the depth reach to the length of the regex given by user then fetch the content
	    	  if((depth - 1) == dirNames.length -1) {
               // this is the lowest level and file has to be matched here itself like /root/A/B.* , where B has to be file name 
	    	   if(Pattern.matches(dirNames[depth-1],directory.getName())) {
	  	    		if(debugLevel >= 5) {
		    		   cmonLog.debugLogAlways(className, "getFileListByPattern", "", "", "File Added - " + directory + " ,Modified Time - " + directory.lastModified());
		    		}
	    	       sortedSetOfFiles.add(directory);
	    	   }
	    	 }
	      } 
	      return sortedSetOfFiles;
	    }catch (Exception ex) {
	    	cmonLog.stackTraceLog(className, "getFileListByPattern", "", "", logPrefix +  "Exception in getting file List from path [" + fileNameWithPath + "], Exception" , ex) ;
	    	return null;
	    }
	}
    
    private void addFileToMap(File file) {
    	String methodName = "addFileToMap";
    	if(debugLevel > 3)
  	      cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Method Called. File - " + file.getAbsolutePath());
    	
    	try
    	{
    		LogFileInfo fileInfo = new LogFileInfo(cmonLog, debugLevel, logPrefix);
    		fileInfo.setFileNameWithPath(file);
    		fileInfo.createRAFObj();
    		fileInfo.setLinesToBeSkipped(headLinesToSkip);
    		
    		if(givenOffSet >= 0) {
    			fileInfo.setOffset(givenOffSet);
    			fileInfo.getRafLogFile().seek(givenOffSet);
    		}
    		
    		if(headLinesToSkip > 0){
    			 if(skipHeaderLines(fileInfo, methodName)) {
    				 if(fileInfo.getOffset() > fileInfo.getRafLogFile().getFilePointer())
    					 fileInfo.getRafLogFile().seek(fileInfo.getOffset());
    				 else
    					 fileInfo.setOffset(fileInfo.getRafLogFile().getFilePointer());
    			 }
    		} else {
    		      fileInfo.getRafLogFile().seek(fileInfo.getOffset());
    		}
    		
            lastModifiedFileMap.put(file.getAbsolutePath(), fileInfo);
            
            if(debugLevel > 2)
            	cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Adding file to lastModifiedFileMap [Key - " + file + " ,Value - " + fileInfo.toString());
    	}catch(Exception ex) {
    		 cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Error in adding file to lastModifiedFileList - " , ex);
    	}
    }
    
    /**
     * This method update the last modified file list
     * Either a file is a NEW FILE WHICH IS PART OF INSTANCE or IN FILE CAPTURE ONLY ONE FILE SHOULD BE THERE AND IT COULD BE NEW ONE
     * 
     * @param sortedSetOfFiles
     * @param currentTime
     */
    private void updateLastModifiedMap(TreeSet<File> sortedSetOfFiles, long currentTime) {
    	String methodName = "updateLastModifiedMap";
    	if(debugLevel > 3)
    	  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Method Called. Size of total file fetched (sortedSetOfFiles) - " + sortedSetOfFiles.size());
    	
    	try {
    		// Get the first element form the set
    		long firstFileTimeStamp = sortedSetOfFiles.first().lastModified();
    		
    		for(File file : sortedSetOfFiles) {
    		   if(lastModifiedFileMap.get(file.getAbsolutePath()) != null) { // If key already exists 
    		      continue;
    		    } else {
    			  if(debugLevel > 4) {
    				  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "File - " + file.getAbsolutePath() + " ,File Last Modified Time - " + file.lastModified() + " compared with timestamp - " + firstFileTimeStamp + " ,lastFileListFetchedTime - " + lastFileListFetchedTime);
    			  }
    		    
    			  if(!isFileNameSendToLPS) {
    				  // If file time stamp is equal to first file
    				  if(file.lastModified() == firstFileTimeStamp) {
    					  // If file is the part of instance
    				      if(instancePatternIndex != -1) { // if instancePatternIndex is set to -1 means pattern is not there for instance
    					     // If instance is found 
    						  if(!(instancePatternIndex > -1 && getInstanceValueFromPath(file))) {
    				     		 if(debugLevel > 0)
    				             cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "File not added in map - " + file.getAbsolutePath());
    				             continue;
    				         }
    				      }
    							    
    					  addFileToMap(file);
    				  }
    			  } else {
    				  // If this is new file
    				  if(file.lastModified() >= lastFileListFetchedTime) {
    				     addFileToMap(file);
    				  }
    			  }
    			  
    		    }
    	     }
    		
    		if(!isFileNameSendToLPS) {
    			// If it is the path of instance and still there is not map data set found then just panic
    			if((instancePatternIndex > -1) && (lastModifiedFileMap.size() == 0)) {
    				closeSession(methodName);
    			}
            }
    		
    		if(debugLevel > 2)
    		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "LastModified List - " + lastModifiedFileMap);
    		
    		// Store current system time in last file list fetched time
    		lastFileListFetchedTime = currentTime - 1000;
    		
    		if(debugLevel > 0) 
    		  cmonLog.debugLogAlways(className, methodName, "", "", "@@@@@@@@lastFileListFetchedTime - " + lastFileListFetchedTime);
    		
    		
    	}catch(Exception ex) {
    		cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Error in updating lastModifiedFileMap - " , ex);
    	}
	}
    
    /**
     * This method fetches the files matching the path pattern and updates the last modified file list
     *             
     * @return
     */
    private byte getFileList() {
    	if(debugLevel > 3)
  	      cmonLog.debugLogAlways(className, "getFileList", "", "", logPrefix + "Method Called.");
    	
    	try {
    	// Create custom comparator
    	CustomComparatorFile obj = new CustomComparatorFile();
    	TreeSet<File> sortedSetOfFiles = new TreeSet<File>(obj);
    	File dir = null;
    	   if(osname.startsWith("win")) {
			  dir = new File(dirNames[0] + File.separator);
			}else {
    	      dir = new File(File.separator); // Set directory to root
			}
    	
    	long startTime = System.currentTimeMillis();
    	TreeSet<File> fileList = getFileListByPattern(dir, sortedSetOfFiles);
    	if(debugLevel >= 4)
    	  cmonLog.debugLogAlways(className, "getFileList", "", "", logPrefix + "Number of files fetched - " + fileList.size());
    	if(debugLevel >= 5)
        cmonLog.debugLogAlways(className, "getFileList", "", "", logPrefix + "List of files present - " + fileList);	
    	
    	if(debugLevel > 0)
    		 cmonLog.debugLogAlways(className, "getFileList", "", "", logPrefix + "Time taken to get file list from path [" + fileNameWithPath + "] - " + (System.currentTimeMillis() - startTime));
  		
    	if(fileList == null || fileList.size() == 0) {
    		logErrorMsg("LPS_E100", "No files are fetched from path [" + fileNameWithPath + "]");
    		// No need to take action here which is not matched with the file pattern
    	    cmonLog.debugLog(className, "getFileList", "", "", logPrefix +  "No files are fetched from path [" + fileNameWithPath + "]" );
    	    return FALSE;
    	}
  		
  		// checking file size limit
  		checkFileListLimit(fileList);
  		
  		// update the lastModifiedFileList match the file pattern
  		// Current Time stamp will be assigned
  		updateLastModifiedMap(fileList, startTime);

  		cmonLog.debugLog(className, "getFileList", "", "", logPrefix + "Size of last modified list - " + lastModifiedFileMap.size());
  		
     	return TRUE;
    	} catch (Exception ex) {
    		cmonLog.errorLog(className, "getFileList", "", "", logPrefix +  "Exception in getting fileList - " + ex);
    		return FALSE;
    	}
    }
    
    /**
     * 
     * @param filepath
     * @param newLineFetched
     */
    private void sendPartialData(String filepath, boolean newLineFetched) {
    	String methodName = "sendPartialData";
    	if(debugLevel > 3)
  	      cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Method Called.");
    	
    	
    	try {
    		LogFileInfo fileInfo = lastModifiedFileMap.get(filepath);
    		
    		if(fileInfo.getListOfPartialData() == null || fileInfo.getListOfPartialData().size() == 0) {
    			if(debugLevel > 0)
    			  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Partial Data List is either null or size is 0.");
    			return;
    		}  
    		
    		if(debugLevel > 0)
    		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "File Name = " + fileInfo.getFileNameWithPath() + ", Partail list size = " + fileInfo.getListOfPartialData().size() + ", newLineFetched = " + newLineFetched + ", total read partial data = " + fileInfo.getTolalReadPartialDataChunkSize() + ", maxNumPartialSendBytes = " + maxNumPartialSendBytes);
    		
    		if(fileInfo.getTolalReadPartialDataChunkSize() >= maxNumPartialSendBytes ) {
    			if(debugLevel > 0)
    			  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Partial get exceed to Max limit " + fileInfo.getTolalReadPartialDataChunkSize() + " for file = " + filepath + " ,so discarding the previous partial data.");
    			sendLogEvent("Info", "Partial get exceed to Max limit " + fileInfo.getTolalReadPartialDataChunkSize() + " for file = " + filepath);
    			fileInfo.clearPartialDataList("sendPartialData()");
    		}
    		
    		// If it is the new line , then send the content which is received so far
    		else if(newLineFetched) {
    			for (int index = 0; index < fileInfo.getListOfPartialData().size(); index ++) {
					byte[] bArr = (byte[]) fileInfo.getListOfPartialData().get(index);
					if(debugLevel > 0)
					  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Partial data =  " + new String(bArr, 0, (int)(bArr.length)));
					
					sendData(bArr, bArr.length);
					fileInfo.setCurrByteSent(bArr.length);
					fileInfo.setTotalByteSent(bArr.length);
					sentBytesToLPS += fileInfo.getTotalByteSent();
					
					// if it the last element then clear the list 
					if(index == fileInfo.getListOfPartialData().size() -1 ) {
					  fileInfo.clearPartialDataList(methodName);
					}
				}
    		}
    	} catch(Exception ex) {
    		cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Error in sending partial data - ", ex);
    	}
    }
  /**
   * This function send event to log
   * @param severity
   * @param message
   */
	private void sendLogEvent(String severity, String message) {
		try {
 		  // send log event to LPS
  		  	 byte[] logEventMsgtoServer = cmonUtils.get_ns_log_event(cmonLog, "$CAV_EVENT", severity, message).getBytes();
  			 if(debugLevel > 0)
  			  cmonLog.debugLogAlways(className, "sendLogEvent", "", "", logPrefix +  "Log event sent to LPS - " + new String(logEventMsgtoServer));
  			  sendData(logEventMsgtoServer, logEventMsgtoServer.length);
		    } catch (Exception ex) {
			  cmonLog.stackTraceLog(className, "sendLogEvent", "", "", logPrefix +  "Error in sending Event Log : severity = " + severity + ", msg = " + message, ex);
		   }
	}
	
	private void logErrorMsg(String errType, String errMsg) {
		cmonLog.debugLogAlways(className, "logErrorMsg", "", "", "Method called.");
		try {
			StringBuilder errors = new StringBuilder();
			errors.append("status=ERROR;Code=" + errType).append(";msg=" + errMsg).append("\n");
			if(cmonLog != null) {
			  cmonLog.errorLog(className, "logErrorMsg", "", "", errors.toString());
			}
			// Send error msg to LPS 
			byte[] nsg = errors.toString().getBytes(); 
			sendData(nsg, nsg.length);
		} catch(Exception ex) {
			cmonLog.stackTraceLog(className, "logErrorMsg", "", "", "Exception in sending error", ex);
		}
	}
	
	private byte readAndSendDataToLPS() {
		String methodName = "readAndSendDataToLPS";
		if(debugLevel > 3)
		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Method Called.");
		
		try {
			if(debugLevel > 0)
			   cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Total size of LAST MODIFIED FILE LIST - " + lastModifiedFileMap.size() + " ,Data = " + lastModifiedFileMap);
			// For each file read data and send it	
				for(String key : lastModifiedFileMap.keySet()) {
					LogFileInfo fileInfo = lastModifiedFileMap.get(key);
					
					if(fileInfo.getLinesToBeSkipped() != 0) {
	    			   // Check whether the current file has to be skipped
	    			   if(!skipHeaderLines(fileInfo, methodName)) {
	    				   continue;
	    			   }
	    			}
					
					int currBytesRead = 0;
					int counterLoop = 0;
					while (counterLoop != noOfCountToLoop) {
						// Start Reading data from the file
						// It will return whether file is end of data or not
						currBytesRead = fileInfo.getRafLogFile().read(byteArr);
						
						if(currBytesRead == -1) {
							break;
						}
						
						if(debugLevel > 2){
					    	String str = "";
					    	int lengthToPrint = 200;
					    	if(currBytesRead < 200) {
					    	  lengthToPrint = currBytesRead;
					    	}
						    
					    	str = new String(byteArr, currBytesRead - lengthToPrint, lengthToPrint);
					    	cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Read Data = [" + str + "] Data Length = " + currBytesRead + ", file path = " + fileNameWithPath);
					    }
						
						if(fileInfo.isFirstTime()) {
							String str = "Going to read new file " + fileInfo.getFileNameWithPath().getAbsolutePath() + ", Offset = " + fileInfo.getOffset();
						    sendLogEvent("Info", str); 
							
							if(debugLevel > 0) {
						       cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + str);
						    }
							fileInfo.setFirstTime(false);
						}
						
						if(debugLevel > 3){
				        	cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Counter Loop - " + counterLoop);
							
							cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Number of files = " + lastModifiedFileMap.size() + ",\nFile - " + key + " ,\nOffset - " + fileInfo.getOffset() + " \nFile Size - " + fileInfo.getFileNameWithPath().length()
									+ "\ncurrBytesRead = " + currBytesRead + " \nTotal Data = " + new String(byteArr,0,currBytesRead));
						}
						
						boolean newLineFetched = false;
					    byte[] partialDataTmp = null;
					    int currReadByteLength = 0;
					    
					    if (lastModifiedFileMap.size() > 1) {
				    	   if (byteArr[currBytesRead -1] != '\n') {
				    		// Check new line at the end of the flow
				    		   for (currReadByteLength = currBytesRead-1; currReadByteLength >= 0; currReadByteLength--) {
				    		      	if (byteArr[currReadByteLength] == '\n') {
				    		       	   int partialDataSize = currBytesRead - currReadByteLength - 1;
				    		       	   partialDataTmp = new byte[partialDataSize];
				    		       	   newLineFetched = true;
				    		       	   
				    		       	   if(debugLevel > 0)
				    		       	     cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "currReadByteLength = " + currReadByteLength + ", partialDataSize = " + partialDataSize);
				    		       	   
								       System.arraycopy(byteArr, currReadByteLength + 1, partialDataTmp, 0, partialDataSize);
							           
								       // Read till last newline so set current bytes read to last new line
								       currBytesRead = currReadByteLength + 1;
								       break;
				    		      	}// end if 
				    		   }//end for
						    } else if (byteArr[currBytesRead-1] == '\n' && currBytesRead > 0) {
						    	// New line fetched is at the end. No partial data received
						       currReadByteLength = currBytesRead - 1;
						       newLineFetched = true;
						       if(debugLevel > 0)
				     	         cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "New line fetched is at the end. No partial data received. ,currReadByteLength = " + currReadByteLength );
						    }					    	    		   
				    	    if (currReadByteLength == -1) {
				    	    	 partialDataTmp = new byte[currBytesRead];
				    	    	 System.arraycopy(byteArr, 0, partialDataTmp, 0, currBytesRead);
				    	    	 currBytesRead = 0;
				    	    	  if(debugLevel > 0)
				    	    	    cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "No new line fetched in current sample to adding the entire current data to partial array ,currReadByteLength = " + currReadByteLength + " ,currBytesRead - "+ currBytesRead);
				    	    }
					    }// end if ( lastModifiedFileMap.size() > 1) - means data capture from more than one file or from directory /opt/log/*.log
				    	    
					    if (lastModifiedFileMap.size() > 1) {
							sendPartialData(key, newLineFetched);
						}
					
				        try {
				    	    if(currBytesRead > 0) {
				    		  if(debugLevel > 2)
				    		    cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Current Bytes Sent - " +  currBytesRead);
				    	     
				    	      sendData(byteArr, currBytesRead);
				    	   
				    	      fileInfo.setCurrByteSent(currBytesRead);
				              fileInfo.setTotalByteSent(currBytesRead);
				              // for logging
				              sentBytesToLPS += fileInfo.getTotalByteSent();
				    	    }
				    	    
				    	   counterLoop++;
				    	   
				    	   if(debugLevel > 2) {
				    	      cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Total bytes read is " + currBytesRead
				    		   		+ " (Max bytes to read is " + noOfBytesToRead + "). Iteration count is " + counterLoop);
				    	     cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "LogData = " + new String(byteArr,0,currBytesRead));
				    	   }
				    			
				    		if(partialDataTmp != null) {
				    		  if(debugLevel > 0)
				    		    cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Partial Data received. Going to add in partial data list. PartialDataTmp = " + new String(partialDataTmp, 0, partialDataTmp.length));
				    		
				    		  fileInfo.addDataToPartialDataList(partialDataTmp);
				    		}
				    			
				    		if((System.currentTimeMillis() - logEventTimestamp) > fileCleanUpTime) {
				    			    sendLogEventPeriodically(fileInfo);
	                                logEventTimestamp = System.currentTimeMillis();
				        	}
					   } catch (Exception ex) {
						   logErrorMsg("LPS_E100", "Error in sending file - (" + fileInfo.getFileNameWithPath() + ") , contents to LPS.");
						   cmonLog.stackTraceLog(className, methodName, "","", logPrefix + "Error in sending file - (" + fileInfo.getFileNameWithPath() + ") , contents to LPS. Socket =  " + getSocketAddress() + ". Test run may be over", ex);
						   closeSession(methodName); // Close all the active objects
						   return EXIT;
				       }
					}// end while (counterLoop != noOfCountToLoop)
					// Now put current offset to map
					fileInfo.setOffset(fileInfo.getRafLogFile().getFilePointer());
					if(debugLevel > 2)
					  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "File - " + key + " ,File Offset set - " + fileInfo.getOffset());
				}
		       
			 return TRUE;
		   } catch (Exception ex) {
			  cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Exception in reading data from file - ", ex);
			  return FALSE;
	       }
	}
	
   /**
	 * This function skips the header lines of the file.
	 * If no lines remain to be skipped then returns true else returns false
	 * @return
	 */
	private boolean skipHeaderLines(LogFileInfo fileInfo, String methodName) {
		if(debugLevel > 3)
		  cmonLog.debugLogAlways(className, "skipHeaderLines", "", "", logPrefix + "Method Called from - " + methodName);
		
		try {
   		
		   int headerCounter = fileInfo.getHeaderCounter();
		   int linesToBeSkipped = fileInfo.getLinesToBeSkipped();
		   String lineForHeader = "";
		   while(headerCounter < headLinesToSkip && (lineForHeader = fileInfo.getRafLogFile().readLine()) != null) {
			   headerCounter++;
			   fileInfo.setHeaderCounter(headerCounter);
			   if(debugLevel > 1)
			     cmonLog.debugLogAlways(className, "skipHeaderLines", "", "", logPrefix + "Skipping header line " + headerCounter + " ,Lines ToSkip - " + linesToBeSkipped);
		   }
		   
		   // If the end of file is reached before all header lines are read
		    if((lineForHeader == null) && (debugLevel > 1)) {
		      cmonLog.debugLogAlways(className, "skipHeaderLines", "", "", logPrefix + "The given number of header is more than the total file content");
		    }
      
		    if(debugLevel > 1) {   
		       cmonLog.debugLogAlways(className, "skipHeaderLines", "", "", logPrefix + headLinesToSkip + " lines ignored as header line");
		    }
		   
		   if(headerCounter <= headLinesToSkip) {
			   linesToBeSkipped = headLinesToSkip - headerCounter;
		  }
		   // Now update the lines to Skipped
		   fileInfo.setLinesToBeSkipped(linesToBeSkipped);
		   
		   if(linesToBeSkipped <= 0) {
			   return true;
		   }
		   return false;
		}catch(Exception ex) {
			cmonLog.stackTraceLog(className, "skipHeaderLines", "", "", logPrefix + fileInfo + ", Error in skipping header lines - ", ex);
			return false;
		}
	}

      // This function checks the number of files fetched satisfies the condition
	private void checkFileListLimit(TreeSet<File> fileList) {
		String methodName = "checkFileListLimit";
		if(debugLevel > 0)
		  cmonLog.debugLogAlways(className, methodName, "", "", logPrefix + "Method Called. Total Files fetched from fileNameWithPath [" + fileNameWithPath + "] - " + fileList.size());
		  
		try {
			// Checking file size limit
			//  if number of files fetched from fileNameWithPath is greater than the threshold value
			if(fileList.size() > maxMatchedFilesLimit) {
				cmonLog.errorLog(className, methodName, "", "", logPrefix + "Total Files fetched from fileNameWithPath [" + fileNameWithPath + "] - " + fileList.size());
				cmonUtils.ns_log_event("Critical", "Total Files fetched from fileNameWithPath [" + fileNameWithPath + "] - " + fileList.size());
				
				if(!isFileNameSendToLPS) {
				  closeSession(methodName);
				}
			}
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Exception in checking file size limit - ", ex);
		}
	}
	
	public static void main(String[] args) {
		ReadAndSendLogData getFileData = new ReadAndSendLogData();
		getFileData.isfromMain = true;
		  
		// Parsing the argument
		getFileData.parseOption(args);
		
		getFileData.runOnce();
	}

}
