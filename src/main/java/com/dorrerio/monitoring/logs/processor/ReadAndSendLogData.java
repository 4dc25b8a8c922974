/*
 * Tails log files chosen by a path pattern and streams their newly appended bytes to a peer. The
 * peer is reached over an inbound socket owned by a Server, over an outbound connection from a
 * ConnectionManager, or through standard output when started from main. parseOption turns
 * getopt-style arguments into the path components in dirNames, the chunk sizes and the limits.
 * runOnce then loops until the test run ends: it scans for matching files, registers each in
 * lastModifiedFileMap with an open RandomAccessFile, sends the file name once, forwards new data,
 * waits for a heartbeat line, sleeps and checks for truncated or stale files. A path holding
 * $(Instance) lets several objects of one test run share out instances through the static
 * instanceSeqMap, and a path starting with __journald hands reading to JournalDLogReader instead.
 */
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
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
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

/**
 * Each object serves one session, and its transport decides where data goes. When isfromMain is
 * set, output goes to standard output; when server is set, to the inbound socket's stream;
 * otherwise to serverSendConFileMngr's connection. sendData, sendPreMessageAsFileName and
 * closeSession all branch in that order.
 */
public class ReadAndSendLogData{
  private String className = "ReadAndSendLogData";

  /**
   * Status codes returned by the per-cycle steps. runOnce ends its loop only on EXIT. FALSE from
   * getFileList means nothing matched, so the cycle only reads a heartbeat and sleeps.
   */
  private static byte TRUE = 0;
  private static byte FALSE = 1;
  private static byte EXIT = 2;
  
  /**
   * Values for readFrom. parseOption switches to the journald value when the file argument starts
   * with __journald.
   */
  private static byte LOG_FROM_FILE = 1;
  private static byte LOG_FROM_JOURANLD = 2;
  
  /**
   * Placeholder allowed in one component of a -f path. For matching it becomes ".*" in dirNames,
   * and once an instance is claimed it is replaced by that instance's name in both dirNames and
   * fileNameWithPath.
   */
  private static final String INSTANCE_PATTERN = "$(Instance)"; 
  
  /**
   * Multiplier of 60000, so a -q value of 5 becomes 300000 ms and the default cleanup time below
   * is 3600000 ms.
   */
  private static int secToMillsec = 60000;
  
  /**
   * Defaults to 1000 ms until startReadAndSendData replaces it with the frequency from
   * monParameters. It is the sleep between cycles and, for inbound sessions, the socket read
   * timeout.
   */
  private long readInterval = 1000;

  /**
   * Set by -h. Each newly added or reset file first skips this many lines, which may take several
   * cycles if the file is still shorter than that.
   */
  private int headLinesToSkip = 0;	
  /**
   * Set by -n; the most chunks read from one file per cycle. A value of 0 reads nothing, and a
   * negative value never matches the counter, so reading then stops only at end of file.
   */
  private int noOfCountToLoop = 10;

  /**
   * Set by -s; runOnce allocates byteArr with this length, so a change after runOnce has started
   * has no effect on the buffer.
   */
  private int noOfBytesToRead = 16384;
  /**
   * Set by -b; once a file's held partial data reaches this many bytes, the held bytes are
   * discarded instead of sent.
   */
  private int maxNumPartialSendBytes = 128 *1024;
  /**
   * One read buffer reused for every file and every chunk. Data kept back past a chunk's last
   * newline is copied out of it before the next read.
   */
  private byte[] byteArr ;

  /**
   * Set by -B; -1 means not given. When 0 or more, every file added to lastModifiedFileMap starts
   * at this offset, not only the first one.
   */
  private long givenOffSet = -1;
  private String fileNameWithPath = "";
  private long checkForFileRolloverInterval = 60000;
  private int debugLevel = 0;

  /**
   * Cleared by -i, which makes runOnce skip both test-over checks and loop until a step returns
   * EXIT.
   */
  private boolean isCheckTR = true;
  
  private byte readFrom = LOG_FROM_FILE;  
  
  /**
   * Set by -a; scans returning more files than this raise an error event, and before the file name
   * has been sent they also close the session.
   */
  private int maxMatchedFilesLimit  = 1000; // File Fetched Count
  /**
   * How long a tracked file may go unmodified before it is dropped. It is also the interval
   * between the periodic status events sent from readAndSendDataToLPS.
   */
  private long fileCleanUpTime = 60 * secToMillsec; // 60 minutes
  
  private Server server = null;
  private MonParameters monParameters = null;
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  
  private ServerSendFileEexecutor executor;
  private MonitorExecutor monitorExecutor = null;
  
  /**
   * Outbound connection used for timeouts, heartbeats and data whenever server is null.
   */
  private ConnectionManager serverSendConFileMngr ;
  
  /**
   * Inbound heartbeat reader; readLine on it waits at most readInterval because of the timeout set
   * on the server socket.
   */
  private BufferedReader br = null;
  private Socket clientSocket = null;
  private DataOutputStream outTOClient = null;
  private String strTestRun = "NA";
  private long partitionID = 0;
  
  /**
   * "NA" means no instance has been claimed. closeSession releases a claim only when this differs
   * from "NA", and the file-name message adds ",Instance=" only then.
   */
  private String instanceName = "NA";
  /**
   * IP address of the peer, set in getInstanceValueFromPath; joined with sequenceThreadID to form
   * this object's key in the per-run instance map.
   */
  private String controllerAddressKey = null;
  private int sequenceThreadID = 0;
  
  /**
   * Consecutive heartbeat timeouts that return sooner than readInterval are counted; reaching 100
   * ends the session.
   */
  private int interuptMaxTimeOutCounter = 100;
  private int interuptTimeOutCount = 0;
  private long logIntervalCount = 0;
  private long checkLogIntervalCount = 0;
  /**
   * Set only by main. Output then goes to standard output, heartbeat reads return at once, and
   * closeSession calls System.exit(0).
   */
  private boolean  isfromMain = false;
	
  /**
   * Journald service names taken from the text after "__journald:", with "-u" tokens dropped.
   */
  public ArrayList<String> jouServicetList = new ArrayList<String>();
  
  /**
   * Set after the cm_get_file_rep message goes out. Before that, updateLastModifiedMap adds only
   * files sharing the first file's modification time; after it, any file modified since the last
   * scan window.
   */
  private boolean isFileNameSendToLPS = false;
  /**
   * Tracked files keyed by absolute path. Insertion order matters, because
   * sendPreMessageAsFileName names the first entry.
   */
  private LinkedHashMap<String, LogFileInfo> lastModifiedFileMap = new LinkedHashMap<String, LogFileInfo>();
	
  /**
   * The path split on the separator. On Unix index 0 is the empty text before the leading "/"; on
   * Windows it is the drive. The scan therefore starts matching at index 1.
   */
  private String[] dirNames = null;
  /**
   * Index into dirNames for the directory currently being scanned. It is raised and lowered around
   * each recursive descent, so it always equals the recursion level.
   */
  private int depth = 1;
  /**
   * Index in dirNames of the component that held $(Instance), or -1 when the path has none.
   */
  private int instancePatternIndex = -1;
  
  /**
   * Lower bound on modification time for adding new files once the file name has been sent. It is
   * set to one second before the start of the previous scan.
   */
  private long lastFileListFetchedTime = -1;
  
  private long sentBytesToLPS = 0;
  private String osname = "";
  
  /**
   * Static map shared by every object in the JVM: test run to (peer address + "_" + sequence id)
   * to claimed instance name. All access is synchronized on the map itself.
   */
  private static Hashtable<String, Hashtable<String, String>> instanceSeqMap = new Hashtable();
  
  /**
   * Matches any of * + ? [ ] { } ( ). A path component containing none of these is treated as a
   * literal directory or file name and is not listed. The dot is absent, so "app.log" counts as
   * literal.
   */
  private Pattern regex = Pattern.compile("[*+?\\[\\]{}()]"  );
  
  private String dumpFile = null;
  
  private String logPrefix  = "";
  
  /**
   * Start of the current status-event interval; reset each time sendLogEventPeriodically runs.
   */
  private long logEventTimestamp = Long.MIN_VALUE;
  
  
  // Creating constant for debug and error log file
  private String debugLogfileName = "ReadAndSendLogData_debug";
  private String errorLogfileName = "ReadAndSendLogData_error";
  private String logfileNameExtn = ".log";
  
 
  /**
   * Used by main. With neither server nor executor set, getPartitionID reads the MON_PARTITION_IDX
   * system property. Log files go under the "logs" path and carry no test run suffix.
   */
  public ReadAndSendLogData() {
     cmonConfig = new CmonConfig();
     cmonConfig.addConfigParam("logFilePath", "logs");
     partitionID = getPartitionID();
     cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig); 
     cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
     logEventTimestamp = System.currentTimeMillis();
  }
  
  /**
   * Inbound session: heartbeats are read from br and data is written to the server's output
   * stream. Because server is assigned first, getPartitionID takes the partition from
   * monParameters.
   */
  public ReadAndSendLogData(Server server, MonParameters monParameters, CmonConfig cmonConfig, BufferedReader br) {
    this.server = server;
    this.monParameters = monParameters;
    this.cmonConfig = cmonConfig;
    this.br = br;
    
    strTestRun = server.monParameters.getTestRun();
    logEventTimestamp = System.currentTimeMillis();
    partitionID  = getPartitionID();
    
    String debugelogFileNameFinal = debugLogfileName + "_" + strTestRun + logfileNameExtn; 
    String errorlogFileNameFinal = errorLogfileName + "_" + strTestRun + logfileNameExtn; 
    
    // Debug and error logs get the test run as a suffix, for example
    // ReadAndSendLogData_debug_42.log for run 42.
    cmonLog = new CmonLog(debugelogFileNameFinal, errorlogFileNameFinal, cmonConfig); 
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    
    logPrefix  = " Socket Address = " + this.getSocketAddress() + " "; 
    if(debugLevel > 0)
      cmonLog.debugLog(className, "GetFileData", "", "", logPrefix+"Test run number = "+strTestRun+" ,Partition Number - "+partitionID);
  }
  
  /**
   * Outbound session: all traffic goes through serverSendConFileMngr. monitorExecutor lets runOnce
   * stop when the executor reports the monitor is over.
   */
  public ReadAndSendLogData(ServerSendFileEexecutor executor, MonParameters monParameters, CmonConfig cmonConfig, ConnectionManager serverSendConFileMngr, MonitorExecutor monitorExecutor) {
    this.executor = executor;
    this.monitorExecutor = monitorExecutor;
    this.monParameters = monParameters;
    this.cmonConfig = cmonConfig;
    this.serverSendConFileMngr = serverSendConFileMngr;
    
    strTestRun = monParameters.getTestRun();
    partitionID  = monParameters.getMonPartitionID();   
    logEventTimestamp = System.currentTimeMillis();
    
    String debugelogFileNameFinal = debugLogfileName + "_" + strTestRun + logfileNameExtn; 
    String errorlogFileNameFinal = errorLogfileName + "_" + strTestRun + logfileNameExtn; 
    
    cmonLog = new CmonLog(debugelogFileNameFinal, errorlogFileNameFinal, cmonConfig); 
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    logPrefix  = " Socket Address = " + this.getSocketAddress() +" "; 
    if(debugLevel > 0)
      cmonLog.debugLog(className, "GetFileData", "", "", logPrefix+"Test run number = "+strTestRun+" ,Partition Number - "+partitionID);
  }
  
  /**
   * Returns the partition from monParameters when a server or executor is set. Otherwise it parses
   * MON_PARTITION_IDX: "7" gives 7, while a missing or non-numeric value gives -1.
   */
  public long getPartitionID(){
    long partitionId = -1;
    if(server == null && executor == null ){
      
      if(System.getProperty("MON_PARTITION_IDX") != null){
        String partition = System.getProperty("MON_PARTITION_IDX");
        try{
          partitionId = Long.parseLong(partition);
        }catch(Exception e){
          partitionId = -1;
        }
      }
       
    }else{
      partitionId = monParameters.getMonPartitionID();
    }
    
    return partitionId;
  }
  
  /**
   * Parses a whole option string and runs the file loop directly on this thread. It never takes
   * the journald branch, and it goes on to runOnce whatever parseOption returns.
   */
  public void startReadAndSendData(Socket clientSocket, String cmdLineOptions) {
	  if(cmonLog.debugLevel >= cmonLog.INFO) 
	      cmonLog.debugLog(className, "startGetFileData", "", "", logPrefix+"Method Called.");
    this.clientSocket = clientSocket;
    try {
      String[] args = cmonUtils.convertStringTOStringArray(cmdLineOptions);
      this.parseOption(args);
      runOnce();
    }catch(Exception ex) {
    	cmonLog.stackTraceLog(className, "startGetFileData", "","", logPrefix+"Exception - ",ex);
    }
    
  }
  
  //Capture logs on the basis of cmd line args.
  public void startReadAndSendData() {

	  if(cmonLog.debugLevel >= cmonLog.INFO) 
	      cmonLog.debugLog(className, "startGetFileData", "", "", logPrefix+"Method Called.");
	  try {
		  // From here on, this frequency is the socket timeout, the sleep between cycles and the
		  // early-timeout threshold.
		  readInterval = monParameters.getFrequency();
		  // An inbound session sets the timeout on its socket and takes over the server's output
		  // stream. An outbound one sets it on the managed connection.
		  if(server != null) {
			  // Heartbeat reads block for at most readInterval.
			  server.clientSocket.setSoTimeout((int)readInterval);
			  outTOClient = server.outTOClient;
			  if(cmonLog.debugLevel >= cmonLog.INFO) 
				  cmonLog.debugLog(className, "startGetFileData", "", "", logPrefix+"Client Socket timeout set as - " + readInterval);

		  } else {
			  serverSendConFileMngr.getConnection().setConnectionTimeOut((int)readInterval);
			  if(cmonLog.debugLevel >= cmonLog.INFO) 
				  cmonLog.debugLog(className, "startGetFileData", "", "", logPrefix+"Client Socket timeout set as - " + readInterval);
		  }

		  String lpsOptions = monParameters.getCmdArgs().trim();
		  
		  if(cmonLog.debugLevel >= cmonLog.INFO) 
			  cmonLog.debugLog(className, "startGetFileData", "", "", logPrefix+"Mon arguments = " + lpsOptions + " from Lps. Frequecy comming from LPS = " + readInterval);
		  // A false result means the options were rejected or a command or file name could not be
		  // decoded. Error messages have already been sent.
		  if(!parseOption(cmonUtils.convertStringTOStringArray(lpsOptions)))
		    return;  
		  
		  if(readFrom == LOG_FROM_JOURANLD) {
		    if(cmonLog.debugLevel >= cmonLog.INFO) 
		      cmonLog.debugLog(className, "startGetFileData", "", "", logPrefix+"Capture logs from JournalDLogReader.");
		    
		    // Every option parsed so far, plus the transport, is handed to JournalDLogReader. Its
		    // runOnce then takes the place of the file loop for this session.
		    JournalDLogReader jdLogReader = new JournalDLogReader(strTestRun, partitionID, cmonConfig, cmonLog, cmonUtils, br, noOfCountToLoop, jouServicetList, server, isfromMain, monParameters, readInterval, debugLevel, noOfBytesToRead, fileNameWithPath, this.serverSendConFileMngr);
		    jdLogReader.runOnce();
		  } else {
		    if(cmonLog.debugLevel >= cmonLog.INFO) 
	        cmonLog.debugLog(className, "startGetFileData", "", "", logPrefix+"Capture log from Log File - runOnce");
	  
		    runOnce();
		  }
		  if(cmonLog.debugLevel >= cmonLog.INFO) 
			  cmonLog.debugLog(className, "startGetFileData", "", "", logPrefix+"Test is over = "+strTestRun);
		  
	  } catch(Exception ex) {
		  cmonLog.stackTraceLog(className, "startGetFileData", "","", logPrefix+"Exception - ",ex);
	  }
  }
  
  /**
   * Reports file count, bytes sent and rollover count for one file. CPU time is read for the
   * server thread only in inbound sessions and is -1 otherwise.
   */
  private void sendLogEventPeriodically(LogFileInfo logFileInfo){
    if(debugLevel > 3)
      cmonLog.debugLog(className, "sendLogEventPeriodically", "", "", logPrefix+"Method Called.");
   
    try{
      
      long cpuTime = -1;
      
      if(server != null)
        cpuTime = ManagementFactory.getThreadMXBean( ).getThreadCpuTime(server.getServerThread().getId()); 
      String msg ="Number of files being read - "+lastModifiedFileMap.size()+"Total bytes of data sent - "
       		+ logFileInfo.getTotalByteSent()+" ,Current Bytes Sent - "
       		+ logFileInfo.getCurrByteSent() +" for file ["+(logFileInfo.getFileNameWithPath().getAbsolutePath())+" File Rollover Counter - "+logFileInfo.getRollOverCounter()
       		+ " ,CPU Time - "+cpuTime+"]";
      sendLogEvent("Info", msg);
      
      if(debugLevel > 0)
        cmonLog.debugLog(className, "sendLogEventPeriodically", "", "", logPrefix+"Log Event sent to LPS - "+msg);
    }catch(Exception ex){
      cmonLog.errorLog(className, "sendLogEventPeriodically", "", "", logPrefix+"Exeption in sending logEvent to LPS - "+ ex);
    }
  }  
  /**
   * Returns false when -c and -f are both missing or both given, when decoding fails, or when any
   * exception escapes. Non-numeric values for -O, -n, -h, -s or -b throw and reach the outer
   * catch.
   */
  public boolean parseOption(String[] args) {
	  String methodName = "parseOption";
	  if(cmonLog.debugLevel >= cmonLog.INFO) 
		  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called.");
	  try {
		  String command = "";
		  boolean cmd = false;
		  boolean fName = false;
		  boolean seqId = false;
		  boolean count = false;
		  boolean header = false;
		  boolean isDebugSet = false;
		  boolean isRollOver = false;
		  boolean isToogleDebugFlg = false;
		  int tmpDebugLevel = 0; 
		  boolean isBytesToRead = false;
		  boolean isGivenOffSetValue = false;
		  boolean isDumpFileValue = false;
		  boolean isTDFValue = false;
		  boolean isPartialData = false;
		  boolean isFileMaxLimit = false;
		  boolean isFileCleanUpTime = false;
		  boolean isHelp = false;
		  // Letters followed by ':' take an argument. -y consumes one but has no case, so it is
		  // ignored. With opterr off, getopt prints nothing for unknown options and returns '?'.
		  Getopt g = new Getopt("ServerSendFile", args, "c:f:d:s:n:h:r:L:Z:B:O:a:q:b:y:iDW");
		  g.setOpterr(false);
		  int c;
		  while ((c = g.getopt()) != -1) {
			  switch (c) {
			  case '?':
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Invalid option = " + (char)c);
				  break;

			  case 'c':
				  // The flag passed in is whether this option was already seen, so a repeated -c
				  // is reported through usage.
				  command = getAndCheckOptArg(cmd, c, g);
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Command Name - " + command);
				  cmd = true;
				  break;

			  case 'f':
				  fileNameWithPath = getAndCheckOptArg(fName, c, g);
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"File Name with Path - " + fileNameWithPath);
				  fName = true;
				  break;

			  case 'O':
				  sequenceThreadID = Integer.parseInt(getAndCheckOptArg(seqId, c, g));
				  seqId = true;
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Sequence Thread Id - " + sequenceThreadID);
				  break;

			  case 'n':
				  String numCount = getAndCheckOptArg(count, c, g);
				  count = true;
				  noOfCountToLoop = Integer.parseInt(numCount);
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Count for the number of times to read the file in single iteration - " + noOfCountToLoop);
				  break;

			  case 'h':
				  String headerVal = getAndCheckOptArg(header, c, g);
				  header = true;
				  headLinesToSkip = Integer.parseInt(headerVal);
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Number of headers to be skipped - " + headLinesToSkip);
				  break;

			  case 'r':
				  String intValue = getAndCheckOptArg(isRollOver, c, g);
				  isRollOver = true;
				  try {
					  // A non-numeric value is logged and the earlier interval kept.
					  checkForFileRolloverInterval = Integer.parseInt(intValue);
				  }catch(Exception ex) {
					  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Rollover interval should be numeric value, Value : "+intValue);
				  }
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix + "FileRollOver interval - " + checkForFileRolloverInterval);
				  break;

			  case 'L':
				  String logValue = getAndCheckOptArg(isDebugSet, c, g);
				  isDebugSet = true;
				  try {
					  debugLevel = Integer.parseInt(logValue);
					  if(cmonLog.debugLevel >= cmonLog.INFO) 
						  cmonLog.debugLog(className, methodName, "", "", logPrefix + "Debug Level - " + debugLevel);
				  }catch(Exception ex) {
					  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Debug level should be numeric value, Value : "+logValue);
				  }
				  break;

			  case 'i':
				  isCheckTR = false;
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Option -i is given to ignore TR File." );
				  break;

			  case 'D':
				  cmonConfig.addConfigParam("debugFlag", "on");
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix + "Debug Level Enabled using -D option." );
				  break;

			  case 'Z':
				  String strTmpDebugLevel = getAndCheckOptArg(isToogleDebugFlg, c, g);				
				  isToogleDebugFlg = true;
				  try{
					  // Held until after the loop, so -Z overrides -L whatever their order on the
					  // command line.
					  tmpDebugLevel = Integer.parseInt(strTmpDebugLevel);
					  if(cmonLog.debugLevel >= cmonLog.INFO) 
						  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Temporary Debug Level - " + tmpDebugLevel);
				  }catch(Exception ex) {
					  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Debug level should be numeric value, Value (-Z) : "+tmpDebugLevel);
				  }	
				  break;

			  case 's':
				  String strBytesValue = getAndCheckOptArg(isBytesToRead, c, g);
				  isBytesToRead = true;
				  noOfBytesToRead = Integer.parseInt(strBytesValue);				
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Size of chunks to read from file - " + noOfBytesToRead);
				  break;

			  case 'B':
				  String strOffSetVal = getAndCheckOptArg(isGivenOffSetValue, c, g);				
				  try{
					  // A non-numeric value sets the offset to 0, so new files are read from their
					  // start.
					  givenOffSet = Long.parseLong(strOffSetVal);
					  if(cmonLog.debugLevel >= cmonLog.INFO) 
						  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Given file offset Value : " + givenOffSet);
				  }catch(Exception ex) {
					  givenOffSet = 0;
					  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Given offset should be numeric value, Value : "+givenOffSet);
				  }
				  isGivenOffSetValue = true;
				  break;
				  
			  case 'd':
				  dumpFile = getAndCheckOptArg(isDumpFileValue, c, g);
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Dump File - " + dumpFile);
				  isDumpFileValue = true;
				  break;
				  
			  case 'b':
				  String strPartialDataVal = getAndCheckOptArg(isPartialData, c, g);
				  int maxPartialDataBufferLen = Integer.parseInt(strPartialDataVal);
				  
				  // Values below 1 keep the default of 131072 bytes.
				  if(maxPartialDataBufferLen >= 1) 
				    maxNumPartialSendBytes = maxPartialDataBufferLen;
				  
				  if(cmonLog.debugLevel >= cmonLog.INFO) 
					  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Maximum Partial Data Buffer Size given by user - " + maxNumPartialSendBytes);
				  break;
				  
			  case 'a':
			    try {
        	  // Values below 1 or non-numeric ones fall back to 1000 files.
        	  String strFileFetchedCount = getAndCheckOptArg(isFileMaxLimit, c, g);
            maxMatchedFilesLimit = Integer.parseInt(strFileFetchedCount);
          	  
            if(maxMatchedFilesLimit < 1) {
              if(cmonLog.debugLevel >= cmonLog.INFO) 
                cmonLog.debugLog(className, methodName, "", "", logPrefix+"File Fetched Count value given by user - " + maxMatchedFilesLimit + " So, setting the value to 1000.");
              
                maxMatchedFilesLimit = 1000;
            }
            
            if(cmonLog.debugLevel >= cmonLog.INFO) 
              cmonLog.debugLog(className, methodName, "", "", logPrefix+"Maximum File Fetched Count value - " + maxMatchedFilesLimit);
          }catch(Exception ex) {
            cmonLog.errorLog(className, methodName, "", "", logPrefix+"File Fetched Count value given by user - " + maxMatchedFilesLimit + " So, setting the value to 1000. Error - "+ex);
            maxMatchedFilesLimit = 1000;
          }

				  break;
				  
			  case 'q':
			    try {
			      String strFileCleanUpTimeVal = getAndCheckOptArg(isFileCleanUpTime, c, g);
			      // Given in minutes: 5 becomes 300000 ms. Values below 1 keep the current time,
			      // and non-numeric values are only logged.
			      int cleanUpTime = Integer.valueOf(strFileCleanUpTimeVal);
			      
			      if(cleanUpTime < 1) {
			        if(cmonLog.debugLevel >= cmonLog.INFO) 
			          cmonLog.debugLog(className, methodName, "", "", logPrefix+"File Clean up value given by user - " + fileCleanUpTime + " So, default value is - 3,600,000 [60 * 60 * 1000]." );
			      } else {
			        fileCleanUpTime = cleanUpTime * secToMillsec;
			      }
	        	  if(cmonLog.debugLevel >= cmonLog.INFO) 
	        	    cmonLog.debugLog(className, methodName, "", "", logPrefix+"File Clean up time value - " + fileCleanUpTime);
			    } catch (Exception ex) {
			      cmonLog.errorLog(className, methodName, "", "", logPrefix+"File Clean up value given by user - " + fileCleanUpTime + " So, default value is - 3,600,000 [60 * 60 * 1000]. Exception - "+ex );
			    }
			    
			    break;
			    
			  case 'W':
          if(cmonLog.debugLevel >= cmonLog.INFO) 
	          cmonLog.debugLog(className, methodName, "", "", logPrefix+"Ignoring -W Option." );
          break;
		  }
		  }

		  // Exactly one of -c and -f must be given; the session is closed through usage in both
		  // failing cases.
		  if(!cmd && !fName) {
			  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Mandatory option [-c/-f] is missing.");
			  usage("Mandatory option [-c/-f] is missing", methodName);
			  return false;
		  }
		  
		  if(fName && cmd) {
			  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Either [-c] or [-f] can be given, both cannot be used together");
			  usage("Either [-c] or [-f] can be used.", methodName );
			  return false;
		  }
		  
		  if(isToogleDebugFlg)
			  debugLevel = tmpDebugLevel;

		  // Get the log file path from register command if any
		  if(cmd) {
			  if(cmonLog.debugLevel >= cmonLog.INFO) 
				  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Given command name is - " + command);

			  
			  StringBuffer errMsg = new StringBuffer();
			  // The command name is decoded first, and any text left in errMsg means failure. The
			  // file path is then asked for from cmonUtils using the environment variables in
			  // monParameters.
			  command = cmonUtils.decodeArgument("cmdName", command, true, errMsg);
			  if(errMsg.length() > 0) {
				  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Receviced error in decoding command name " + errMsg.toString()) ;
				  closeSession(methodName);
				  return false;
			  }

			  fileNameWithPath = cmonUtils.getFileNameByCommand(command, monParameters.getEnvVar());
			  if(cmonLog.debugLevel >= cmonLog.INFO) 
				  cmonLog.debugLog(className, methodName, "", "", logPrefix+"After executing the command, the filepath is - "+fileNameWithPath);

			  if(fileNameWithPath == null || fileNameWithPath.equals("")) 
			  {
				  logErrorMsg("LPS_E100", "Not able to get log file name through command - "+command) ;
				  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Not able to get log file name through command - "+command) ;
				  closeSession(methodName);
				  return false;
			  }
			  osname = System.getProperty("os.name").trim().toLowerCase();
			  // On Windows the separator is a backslash, so it is doubled to form the regex for
			  // one literal backslash. This path gets no '*' rewriting and no $(Instance)
			  // handling.
			  dirNames = fileNameWithPath.split(osname.startsWith("win") ? File.separator+File.separator : File.separator);
		  }
		  
		  if(fName) {
			  
			  if(cmonLog.debugLevel >= cmonLog.INFO) 
				  cmonLog.debugLog(className, methodName, "", "", logPrefix + "File path with file name - " + fileNameWithPath);
			  
			  StringBuffer errMsg = new StringBuffer();
			  fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", fileNameWithPath, true, errMsg);
			  
			  if(cmonLog.debugLevel >= cmonLog.INFO && debugLevel == 1)
			    cmonLog.debugLog(className, methodName, "decodeArgument=", "", fileNameWithPath);

			  // "Program Files (x86)" is checked first because it contains "Program Files"; the
			  // other order would leave "PROGRA~1 (x86)".
			  if(fileNameWithPath.indexOf("Program Files (x86)") > -1)
	        fileNameWithPath = fileNameWithPath.replace("Program Files (x86)", "PROGRA~2");
	      else if(fileNameWithPath.indexOf("Program Files") > -1)  
	        fileNameWithPath = fileNameWithPath.replace("Program Files", "PROGRA~1");
			  
			  
			  if(errMsg.length() > 0) {
				  logErrorMsg("LPS_E100", "Receviced error in decode command name " + errMsg.toString()) ;
				  cmonLog.errorLog(className, methodName, "", "", logPrefix+"Receviced error in decoding command name " + errMsg.toString()) ;
				  closeSession(methodName);
				  return false;
			  }
			  
			  // Turns a shell-style star into a regex wildcard. "app*.log" becomes "app.*.log",
			  // which also matches "app-1.log" because the dot is a regex wildcard.
			  fileNameWithPath = fileNameWithPath.replace("*", ".*");

			  osname = System.getProperty("os.name").trim().toLowerCase();
			  
			  if(cmonLog.debugLevel >= cmonLog.INFO) 
          cmonLog.debugLog(className, methodName, "", "", logPrefix+"File path after decoding is - "+fileNameWithPath+" ,OS Type - "+osname);
			  
			  if(osname.startsWith("win"))
			    dirNames = fileNameWithPath.split(File.separator+File.separator);
			  else
			    dirNames = fileNameWithPath.split(File.separator);
			  
			  if(debugLevel > 0)
			    cmonLog.debugLog(className, methodName, "", "", logPrefix+"Dir Names size -"+dirNames.length);
			  
			  // More than two pieces means more than one placeholder.
			  // "/a/$(Instance)/b/$(Instance).log" splits into three.
			  String[] p = fileNameWithPath.split("\\$\\(Instance\\)"); 
			  
			  if(p.length > 2)
			    usage("Multiple " + INSTANCE_PATTERN + " is not allowed in file path [" + fileNameWithPath + "]", methodName);
			  
			  
			  // Example: "/opt/$(Instance)/logs/a.log" yields dirNames ["", "opt", ".*", "logs",
			  // "a.log"] and instancePatternIndex 2, so every directory under /opt is a candidate
			  // until one is claimed.
			  if(fileNameWithPath.indexOf(INSTANCE_PATTERN) > -1) {
			    // $(Instance) is replaced with plain text to check that no other regex characters are used in that component
          for(int i = 0; i < dirNames.length ; i++) {
            if(dirNames[i].indexOf(INSTANCE_PATTERN) > -1) {
              String firstLineegx = dirNames[i].replace(INSTANCE_PATTERN,"instance");
              
              if(regex.matcher(firstLineegx).find())
                usage("Regex pattern is not allowed allowed at component containing $(Instance). File path - "+fileNameWithPath, methodName);
              
              if(instancePatternIndex == -1)
                instancePatternIndex = i;
              dirNames[i] = dirNames[i].replace(INSTANCE_PATTERN, ".*");
              break;
            }
          }
			  }
			}
			
			// If __journald is provided in logfileName provided by user, then readFrom will be set to journald
			if(fileNameWithPath.startsWith("__journald")) {
			  
			  readFrom = LOG_FROM_JOURANLD;
			  if(cmonLog.debugLevel >= cmonLog.INFO) 
          cmonLog.debugLog(className, methodName, "", "", logPrefix+"Logs will be read from journald. Socket = "+getSocketAddress());
			  
			  String[] serviceOptions = fileNameWithPath.split(":");
			  
			  if(serviceOptions.length > 1) {
			    String serviceOption = serviceOptions[1].trim();
			    
			    if(cmonLog.debugLevel >= cmonLog.INFO) 
            cmonLog.debugLog(className, methodName, "", "", logPrefix+"JourncalD Service Options are = "+serviceOption);
			    
  			  for(String service : serviceOption.split(" ")) {
  			    if(!service.equalsIgnoreCase("-u") && !service.trim().equals("")) { 
  			      jouServicetList.add(service);
            }
          }
  			  
  			  if(cmonLog.debugLevel >= cmonLog.INFO) 
            cmonLog.debugLog(className, methodName, "", "", logPrefix+"Arguments of JournalD are ="+jouServicetList);
			  }
			}
	      
		  	return true;
	  }catch(Exception e)
		  {
		  cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parseOption - ", e);
		  return false;
		  }
  }

	/**
	 * Returns the option's argument. An argument starting with '-' is taken to be the next option
	 * and goes through usage. The option letter appears in messages as its character code, for
	 * example 102 for 'f'.
	 */
	private String getAndCheckOptArg(boolean command, int c, Getopt g) {
	  String methodName = "getAndCheckOptArg";
		if(debugLevel > 3)
		  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called. Options = "+c);
		
		String optArg = g.getOptarg();
		
		if(command)
			usage("Duplicate " + c + " option.", methodName);

		if(optArg == null || optArg.startsWith("-"))
			usage("Invalid option argument - "+ optArg +", for option " + c, methodName);
		
		if(debugLevel > 2)
		  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Argument for option " + c + " is " + optArg);
		
		return optArg;
	}

	/**
	 * Reports the error three ways: the error log, an error status line to the peer, and a
	 * Critical event. Then it closes the session. In main mode that exits the JVM; otherwise
	 * control returns to the caller.
	 */
	private void usage(String msg, String parentMethodName) {
	  String methodName = "usage";
	  
	  if(cmonLog.debugLevel >= cmonLog.INFO) 
		  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called from "+parentMethodName);
	  
    cmonLog.errorLog(className, methodName, "", "", logPrefix+"Called from method - "+parentMethodName+". Error message for testRun - " + strTestRun + " ,Socket Address ["+getSocketAddress()+"]. Error - " + msg);
    logErrorMsg("LPS_E100", "Arguments are not correct" + msg) ;
    sendLogEvent("Critical", "Error:" + logPrefix + msg);
    closeSession(methodName);
	}

	/**
	 * Inbound sessions use the server's socket name, connected outbound ones use the manager's
	 * address, and everything else, including any error, gives "Console".
	 */
	public  String getSocketAddress() {
	  
	  try {
  	  
  	  if(server != null) {
        return server.clientSocketName;
      } else {
        String address = "";
        
        if(serverSendConFileMngr != null && serverSendConFileMngr.getConnection() != null)
          address =serverSendConFileMngr.getSocketAddress();
        else
          address = "Console";
        return address;
      }
	  }catch(Exception e) {
	    cmonLog.stackTraceLog(className, "getSocketAddress", "","", logPrefix+"Error in getting socket address - ", e);
	    
	  }
	  return "Console";
  }

	
	/**
	 * Cleanup runs in this order: close every tracked file and clear the map, release any instance
	 * claim, close the heartbeat reader or outbound connection, then destroy the server. In main
	 * mode the last step is System.exit(0). Errors are only logged.
	 */
	public  void closeSession(String reason) {
	  String methodName = "closeSession";
	  try
	  {
	    if(cmonLog.debugLevel >= cmonLog.INFO) 
	      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called from -" +reason+". Going to cleanup before shutdown");
	    
	    for(String key : lastModifiedFileMap.keySet()) {
	      lastModifiedFileMap.get(key).closeRAFObject(methodName);
	    }
	    
	    lastModifiedFileMap.clear();
	    
	    if(!instanceName.equals("NA")) {
	     synchronized (instanceSeqMap) {
	      if(instanceSeqMap.get(strTestRun) != null) {
	        Hashtable<String,String> instanceValueMap = instanceSeqMap.get(strTestRun);
	        if(instanceValueMap != null){
	          // With at most one claim left for the run, the whole run entry is dropped. Otherwise
	          // only this object's key is removed, so other objects keep their instances.
	          if(instanceValueMap.size() <=1) {
	            instanceSeqMap.remove(strTestRun);
	            if(cmonLog.debugLevel >= cmonLog.INFO) 
	              cmonLog.debugLog(className, methodName, "", "", logPrefix+"Removed entry for testRun - "+strTestRun+" from instanceSeqMap.");
	          } else {
	            // The entry is removed by the controller key and sequence id.
	            String key = controllerAddressKey+"_"+sequenceThreadID;
	            instanceSeqMap.get(strTestRun).remove(key);
	            if(cmonLog.debugLevel >= cmonLog.INFO) 
	              cmonLog.debugLog(className, methodName, "", "", logPrefix+"Removed entry for controller address_SeqID ["+key+" ,testRun - "+strTestRun+" from instanceSeqMap.");
	          }
	          
	        }
	      } else {
	        if(cmonLog.debugLevel >= cmonLog.INFO) 
            cmonLog.debugLog(className, methodName, "", "", logPrefix+" Entry for test run number - "+strTestRun+" does not exist in instanceSeqMap present at class level.");  
	      }
	     }
	    }
	    
	    if(server != null) {
	      if(br != null){
	        if(cmonLog.debugLevel >= cmonLog.INFO) 
	          cmonLog.debugLog(className, methodName, "", "", logPrefix+"Closing Buffered reader stream in case of Inbound.");
	        br.close();
	        br = null;
	      }
	    } else if(serverSendConFileMngr != null && serverSendConFileMngr.getConnection() != null ) {
	        if(cmonLog.debugLevel >= cmonLog.INFO) 
	          cmonLog.debugLog(className, methodName, "", "", logPrefix+"Closing connection in case of outbound.");
	        serverSendConFileMngr.closeConnection();
	    }

	    if(!isfromMain) {
	      if(server != null)
	        server.destroy();
	    } else 
	      System.exit(0);

	  }
	  catch(Exception e)
	  {
	    cmonLog.stackTraceLog(className, methodName, "","", logPrefix+"Exception in closeSession().",e);
	  }
	}
	
	/**
	 * Returns the peer's host address from the socket or connection, or null on any error. In that
	 * case the claim key becomes "null_" plus the sequence id.
	 */
	private String getIPAddress(){
	  
	  if(debugLevel > 3)
	    cmonLog.debugLog(className, "getIPAddress", "", "", logPrefix+"Method Called.");
		
	  String ip = "";
	  try {
	    String ipAddress = "";
	    
	    if(server != null)
	      ipAddress = server.clientSocket.getInetAddress().getHostAddress();
	    else
	      ipAddress = serverSendConFileMngr.getConnection().getRemoteHost();
	    
      if(cmonLog.debugLevel >= cmonLog.INFO) 
        cmonLog.debugLog(className, "getIPAddress", "", "", logPrefix+"IP Address from where request has arrived - " + ipAddress);
	    return ipAddress;
	  }catch(Exception e) {
	    cmonLog.errorLog(className, "getIPAddress", "", "", logPrefix+"Error in get IP address from where request has arrived - " + e.toString());
	  }
	  return null;
	}
	
  /**
   * Returns whether this object may read the file, claiming its instance if it has none yet. The
   * absolute path is split like dirNames, so names[instancePatternIndex] is the instance
   * component. For /opt/n1/logs/a.log with index 2 that is "n1". Holding the lock makes the check
   * and the claim one atomic step across threads.
   */
  private boolean getInstanceValueFromPath(File path) {
    synchronized (instanceSeqMap) {
	  if (debugLevel > 3)
        cmonLog.debugLog(className, "getInstanceValueFromPath", "", "", logPrefix+"Method Called. File - "+path.getAbsolutePath()+" ,instanceSeqMap - "+instanceSeqMap);

      try {
    	String[] names = path.getAbsolutePath().split(Pattern.quote(File.separator));
          controllerAddressKey = getIPAddress();
          String keyValue = controllerAddressKey + "_" + sequenceThreadID;
          Hashtable<String, String> instanceValueMap = instanceSeqMap.get(strTestRun);

    	      if(debugLevel > 2)
    	      cmonLog.debugLog(className, "getInstanceValueFromPath", "", "", logPrefix+"@@@@@@instanceSeqMap Map Data - "+instanceSeqMap);  
          if (instanceValueMap != null) {

            // This key has no claim yet. The loop below walks the other keys' claimed values; if
            // any one equals this file's instance, the method returns false and the file is
            // skipped.
            if (instanceValueMap.get(keyValue) == null) {
              Iterator<String> itr = instanceValueMap.keySet().iterator();

              // Instance is taken only when no entry holds it
              while (itr.hasNext()) {
                if (names[instancePatternIndex].equals(instanceValueMap.get(itr.next())))
                  return false;
              }

              if (debugLevel >= 3)
                cmonLog.debugLog(className, "getInstanceValueFromPath", "","", logPrefix+"@@@@@@instanceName - " + instanceName);

              // Once claimed, the placeholder and the ".*" component are replaced by the name.
              // Later scans then walk only this instance's directory.
              instanceName = names[instancePatternIndex];
              instanceValueMap.put(keyValue, instanceName);
              fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
              dirNames[instancePatternIndex] = instanceName;
              return true;
            } else {
              // A key that already holds a claim accepts only files under that same instance.
              if (names[instancePatternIndex].equals(instanceName))
                return true;
              else
                return false;
            }
          } else {
            // First object of this test run: it creates the run's map and claims the instance
            // without any comparison.
            instanceName = names[instancePatternIndex];
            instanceValueMap = new Hashtable();
            instanceValueMap.put(keyValue, instanceName);

            if (debugLevel >= 3)
              cmonLog.debugLog(className, "getInstanceValueFromPath", "", "", logPrefix+"@@@@@@instanceName - " + instanceName);
            
            instanceSeqMap.put(strTestRun, instanceValueMap);
            fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
            dirNames[instancePatternIndex] = instanceName;
            return true;
          }

      }catch(Exception e) {
        cmonLog.stackTraceLog(className, "getInstanceValueFromPath", "","", logPrefix+"Exception in getting instance - ",e);
      }
	      return false;
    }
  }

  /**
   * Sends the first tracked file's name, with spaces turned to underscores. For "my app.log" and
   * instance n1 that is "cm_get_file_rep:my_app.log,Instance=n1\n". It expects at least one entry;
   * with none, next() throws and the catch closes the session.
   */
  private void sendPreMessageAsFileName() throws Exception {
    String methodName = "sendPreMessageAsFileName";
    // cm_get_file_rep:<FILENAME>,Instance=<INSTANCE>
    try {
      
      if(cmonLog.debugLevel >= cmonLog.INFO) 
        cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called.");
      
      Map.Entry<String, LogFileInfo> entry = null;
      String logFileName = null;
      entry = lastModifiedFileMap.entrySet().iterator().next();
      
      if(!instanceName.equals("NA"))
        logFileName = "cm_get_file_rep:" + lastModifiedFileMap.get(entry.getKey()).getFileNameWithPath().getName().replace(" ", "_") + ",Instance="+ instanceName+"\n";
      else
        logFileName = "cm_get_file_rep:" + lastModifiedFileMap.get(entry.getKey()).getFileNameWithPath().getName().replace(" ", "_")+ "\n";
        
      // From here every log line carries the instance, sequence id and path.
      logPrefix  = "Instance = "+ instanceName + " ,SeqID = "+ sequenceThreadID+ ",FileNameWithPath - "+fileNameWithPath + " ,"+ logPrefix;
      
      if(isfromMain) {
        outTOClient.writeBytes(logFileName);
        outTOClient.flush();
      } else if(server != null) {
        outTOClient.writeBytes(logFileName);
        outTOClient.flush();
      } else
        serverSendConFileMngr.getConnection().sendRequest(logFileName);
        
      isFileNameSendToLPS = true;
      if(cmonLog.debugLevel >= cmonLog.INFO) 
        cmonLog.debugLog(className, methodName, "", "", logPrefix+"Response send to LPS - "+logFileName +", Socket = "+getSocketAddress());
    }catch(Exception e) {
      logErrorMsg("LPS_E100", "Exception in sending <cm_get_file_resp> message to LPS") ;
      cmonLog.stackTraceLog(className, methodName, "", "", logPrefix+"Exception in sending <cm_get_file_resp> message to LPS - ", e);
      closeSession(methodName);
    }
  }
  
	/**
	 * In main mode it returns a fixed text at once, so there is no wait. Inbound it blocks up to
	 * the socket timeout; outbound it reads from the managed connection only while connected and
	 * returns null otherwise.
	 */
	private String readHeartBeartMessage()  throws ConnectionException, Exception{
	  
	  if(debugLevel > 2)
      cmonLog.debugLog(className, "readHeartBeartMessage", "", "", logPrefix+"Method Called. Socket = "+getSocketAddress()+", log file path = "+fileNameWithPath);

	  if(isfromMain)
	    return "Reading Heart Beats";
	  
	  if(server != null) {
      return br.readLine();
    } else if(serverSendConFileMngr.getConnection() != null && serverSendConFileMngr.getConnection().isConnected()){
      return serverSendConFileMngr.getConnection().readResponseLine();
    } else
      return null;
	}

	/**
	 * Returns EXIT after closing the session when the peer sends null (end of stream) or any
	 * non-timeout error occurs. Timeouts are passed to getPostErrorStatus, and a line that does
	 * arrive resets the early-timeout counter.
	 */
	private int readHearBeatMessageFromLPS() {
	  String methodName = "readHearBeatMessageFromLPS";
	  if(debugLevel > 2)
      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called, Socket = "+getSocketAddress()+", Log File Path = "+fileNameWithPath);

	  String message = null;
	  long currTime = System.currentTimeMillis(); 
	  long timeSince = 0;
	  try {
      currTime = System.currentTimeMillis();
      message = readHeartBeartMessage();
      interuptTimeOutCount = 0;
      
      if(message == null){
        logErrorMsg("LPS_E100", "Heart Beat recieved \"null\" form LPS on Socket");
    	  if(cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "", "", logPrefix+"Heart Beat recieved \"null\" form LPS on Socket - "+getSocketAddress()+" ,"+" for TestRun= "+strTestRun+" may be TestRun is over.");
    	  closeSession(methodName);
    	  return EXIT;
      }
      
      if(debugLevel > 1)
        cmonLog.debugLog(className, methodName, "", "", logPrefix+"Heart Beat Message from LPS = "+message + " on Socket - "+getSocketAddress()+" ,for TestRun = "+strTestRun);
      
	  }catch(ConnectionException ce) {
    	  if(ce.getError().equals(ConnectionError.SOCKET_TIME_OUT)) {
    	    if(getPostErrorStatus(timeSince,currTime)==EXIT)
    	      return EXIT;
    	      
    	  } else {
    	    cmonLog.stackTraceLog(className, methodName, "","", logPrefix+"Error in reading Heart Beat from LPS. Socket =  "+getSocketAddress()+" . Test run ("+strTestRun+") may be over", ce);
    	    closeSession(methodName);
    	    return EXIT;
    	  }
      }catch(SocketTimeoutException te) {
        if(getPostErrorStatus(timeSince,currTime)==EXIT)
          return EXIT;
      }catch(Exception ex) {
        logErrorMsg("LPS_E100", "Heart Beat recieved \"null\" form LPS on Socket");
        cmonLog.stackTraceLog(className, methodName, "","", logPrefix+"Error in reading Heart Beat from LPS. Socket =  "+getSocketAddress()+") . Test run ("+strTestRun+") may be over", ex);
        closeSession(methodName);
        return EXIT;
      }

	  return TRUE;
  }

	/**
	 * Measures how long the read waited, from currTime until now. Example with readInterval 1000:
	 * a timeout after 200 ms increments the counter, while one after 1000 ms or more resets it.
	 * Reaching exactly interuptMaxTimeOutCounter closes the session.
	 */
	private byte getPostErrorStatus(long timeSince,long currTime) {
	  String methodName = "getPostErrorStatus";
    if(debugLevel > 1)
      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Sleep interval "+readInterval+" ms is over. Going to read file now.");
    
    long newTime = System.currentTimeMillis();
    timeSince = (newTime - currTime);
    if(timeSince < readInterval)
    {
      interuptTimeOutCount++;
      if(debugLevel > 1)
      {
        cmonLog.debugLog(className, methodName, "", "", logPrefix+"Socket (" + getSocketAddress() + ") timeout (" + timeSince + " ms) occurred before interval time (" + readInterval + " ms), so incremented counter = " + interuptTimeOutCount);
      }
      if(interuptMaxTimeOutCounter == interuptTimeOutCount)
      {
        if(debugLevel > 1)
          cmonLog.debugLog(className, methodName, "", "",logPrefix+ "Number of Socket Time outs (" + interuptTimeOutCount + ") is coming before interval more than max threshold (" + interuptMaxTimeOutCounter + ") , So may be connection is closed with LPS on Socket - " +getSocketAddress()+" , For TestRun = "+strTestRun);
        closeSession(methodName);
        return EXIT;            
      }
    } else
      interuptTimeOutCount = 0;
    
    return TRUE;
	}

	/**
	 * Writes the first currReadByteLength bytes of the buffer through whichever transport is
	 * active. The debug view shows up to the last 200 of them. A failed send closes the session.
	 */
	private void sendData(byte[] byte2Read, int currReadByteLength) {
	  if(debugLevel > 0) {
	    int max = 200;
	    if(currReadByteLength < 200)
	      max =  currReadByteLength;
	    if(cmonLog.debugLevel >= cmonLog.INFO) 
	      cmonLog.debugLog(className, "sendData", "", "", logPrefix+"Data = [" + new String(byte2Read, (currReadByteLength-max), max) + " Data Length = "+currReadByteLength+", Address = "+getSocketAddress()+", file path = "+fileNameWithPath);
	  }
	    
    try {
      if(isfromMain) {
        outTOClient.write(byte2Read, 0, currReadByteLength);
        outTOClient.flush();
      } else if(server != null) {
        outTOClient.write(byte2Read, 0, currReadByteLength);
        outTOClient.flush();
      } else
        serverSendConFileMngr.getConnection().sendRequest(byte2Read, 0, currReadByteLength);
    
    }catch (Exception ex) {
      cmonLog.stackTraceLog(className, "senData", "","", logPrefix+"Exception in sending Data - ",ex);
      closeSession("sendData");
    }
  }
	
	/**
	 * Main loop; each cycle first stops if the test run or the executor is over, unless -i was
	 * given. With files it sends the name once, forwards data, reads a heartbeat, sleeps and
	 * checks rollover. Without files it only reads a heartbeat and sleeps, then retries the scan.
	 */
	private void runOnce() {
	  String methodName = "runOnce";
	  if(debugLevel > 0)
      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called.");
	  try{
	    // Sized from -s here, so parseOption must have run before this.
	    byteArr = new byte[noOfBytesToRead];
				
	    if(isfromMain)
	      outTOClient = new DataOutputStream(System.out);
	    
	    while(true)
	    {
	      if(isCheckTR) {
	        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
	          if(cmonLog.debugLevel >= cmonLog.INFO) 
	            cmonLog.debugLog(className, methodName, "", "", logPrefix+"Test is over = "+strTestRun);
	          closeSession(methodName);
	          return;
	        }
	        
	        if(monitorExecutor != null && monitorExecutor.isMonitorOver()) {
	          if(cmonLog.debugLevel >= cmonLog.INFO) 
              cmonLog.debugLog(className, methodName, "", "", logPrefix+"Test is over = "+strTestRun+" by executor");
	          closeSession(methodName);
            return;
	        }
	      }
	      
	      if(getFileList() == TRUE){
              if(isFileNameSendToLPS==false) sendPreMessageAsFileName();
            if(readAndSendDataToLPS() == EXIT) return;
            if(readHearBeatMessageFromLPS() == EXIT) return;
            Thread.sleep(readInterval);
            if(checkFileRolloverAndCleanTime() == EXIT) return;
          }else{
	        if(readHearBeatMessageFromLPS() == EXIT)  return;              
            Thread.sleep(readInterval);
	      }
	      
	    }
	  }catch (Exception e) {
		  cmonLog.stackTraceLog(className, methodName, "","", logPrefix+logPrefix+"Exception - ",e);
	  }
	}

	/**
	 * For each tracked file still present, the length is compared with the saved offset. Example:
	 * offset 5000 with the file now 1200 bytes means it was replaced, so the new handle goes to
	 * resetForNewFile and headers are skipped again. Otherwise the temporary handle is closed.
	 * Files unmodified longer than fileCleanUpTime, or deleted, are closed and removed.
	 */
	private byte checkFileRolloverAndCleanTime() {
	  String methodName = "checkFileRolloverAndCleanTime";
	  
	  if(debugLevel > 3)
	    cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called.");

	  File logFile = null;
	  RandomAccessFile raf = null;
	  long fileLength = 0;
	  
	  try {
	    
	    for(Iterator<String> keyItr = lastModifiedFileMap.keySet().iterator(); keyItr.hasNext();) {
	      String key = keyItr.next();
	      logFile = lastModifiedFileMap.get(key).getFileNameWithPath();
	      
	     if(logFile.exists()) {
    	      raf = new RandomAccessFile(logFile, "r");
    	      fileLength = raf.length();
    	      
    	      if(debugLevel > 0) {
    	                   cmonLog.debugLog(className, methodName, "", "", logPrefix+"Currently fetch file from directory" +
    	                      	"(" + logFile.getAbsolutePath() + ") name as ( " + logFile.getName() +
    	                      	"),  hold Offset = " + lastModifiedFileMap.get(key).getOffset() + ", fetched file size = " + fileLength);
    	                   }
    	      
        	      if(fileLength < lastModifiedFileMap.get(key).getOffset()) {
        	        if(debugLevel > 0) {
        	          cmonLog.debugLog(className, methodName, "", "", logPrefix+"File ( " + logFile.getAbsolutePath() +
                      ") is replaced by new file as last offset (" 
                         + lastModifiedFileMap.get(key).getOffset() + ") is greater than current file size ("+fileLength+"). Going to read this file from the beggining (Setting offset to 0)");
        	          }
        	        
        	        // The open handle is passed on here and not closed, so the file's entry keeps
        	        // using it.
        	        lastModifiedFileMap.get(key).resetForNewFile(raf,headLinesToSkip,methodName);
        	        skipHeaderLines(lastModifiedFileMap.get(key), methodName);
        	        
        	      } else {
        	        raf.close();
        	        raf=null;
        	      }
        
        	      
        	   if((System.currentTimeMillis() -  lastModifiedFileMap.get(key).getFileNameWithPath().lastModified()) > fileCleanUpTime){
                if(debugLevel > 0) {
                  cmonLog.debugLog(className, methodName, "", "", logPrefix+"File removed from lastModifiedFileMap ["+key+"], File Modification time - "+lastModifiedFileMap.get(key).getFileNameWithPath().lastModified()+" ,cleanup Time - "+fileCleanUpTime);
                }

                lastModifiedFileMap.get(key).closeRAFObject(methodName);
                raf = null;
                // Removal goes through the iterator so the key-set loop stays valid.
                keyItr.remove();
                
              }
     }else{
       cmonLog.errorLog(className, methodName, "","", logPrefix+"File ["+key+"] doesnot exists. May be file is deleted.");
       lastModifiedFileMap.get(key).closeRAFObject(methodName);
       keyItr.remove();
     }
	    }
      
    	return TRUE;
	  }catch (Exception e) {
	    cmonLog.stackTraceLog(className, methodName, "","", logPrefix+"Exception - ", e);
	  }
    
	  return FALSE;
	}

	/**
	 * Keeps depth equal to the recursion level: raised for the child, restored once that subtree
	 * is done.
	 */
	private void incmtDepthAndCallFileListByPattern(File listedFile, TreeSet<File> fileTree){
	    depth++;
	    getFileListByPattern(listedFile, fileTree);
	    depth--;
	  }
	
	/**
	 * Walks from listedFile matching dirNames[depth] against children. A literal component is
	 * descended into without listing. A pattern lists the directory and fully matches names: files
	 * at the last component, directories before it. For "/var/log/app.*": "var" and "log" are
	 * descended directly, then /var/log is listed for app.* files. Returns null on error.
	 */
	private TreeSet<File> getFileListByPattern(File listedFile, TreeSet<File> fileTree) {
	  if(debugLevel > 3)
      cmonLog.debugLog(className, "getFileListByPattern", "", "", logPrefix+"Method Called.");
	  
	  try {
	    if(listedFile.isDirectory()) {
	      Matcher  m = regex.matcher(dirNames[depth]);
	      if(!m.find())
	        incmtDepthAndCallFileListByPattern(new File(listedFile+File.separator+dirNames[depth]),fileTree);
	      else if(listedFile.canRead())  {
	         for (File file : listedFile.listFiles()) {
	           if(depth == (dirNames.length-1)) { 
	             if(!file.isDirectory() && Pattern.matches(dirNames[depth], file.getName())){
	               if(debugLevel >= 5)
	                 cmonLog.debugLog(className, "getFileListByPattern", "", "", "File Added - "+file+" ,Modified Time - "+file.lastModified());
	               
    	           fileTree.add(file);
	             }
	           } else {
	             if(file.isDirectory() && Pattern.matches(dirNames[depth], file.getName()))
	               incmtDepthAndCallFileListByPattern(file,fileTree);
	           }
	         }
	      }
	    } else {
	      // Reached when a literal last component was descended into. For "/var/log/app.log",
	      // depth is 4 here and dirNames[3] "app.log" is compared with the name.
	      if(((depth-1) == (dirNames.length-1)) && (Pattern.matches(dirNames[depth-1], listedFile.getName()))) {
	        if(debugLevel >= 5)
            cmonLog.debugLog(className, "getFileListByPattern", "", "", "File Added - "+listedFile+" ,Modified Time - "+listedFile.lastModified());
	       fileTree.add(listedFile);
	      }
	    }
	    
	    return fileTree;
	  }catch(Exception ex) {
	    cmonLog.stackTraceLog(className, "getFileListByPattern", "","", logPrefix+"Exception in getting file List from path [" + fileNameWithPath + "], Exception", ex);
	    return null;    
	  }
	}
	
	/**
	 * Builds the file's tracking entry with an open handle and the header count from -h. It
	 * positions the handle at -B's offset when given, else at the entry's own offset, and then
	 * stores it by absolute path. On error the file is left untracked.
	 */
	private void addFileToMap(File file) {
	  String methodName = "addFileToMap";
	  if(debugLevel > 3)
	    cmonLog.debugLog(className, methodName, "", "", logPrefix + "Method Called. File - " + file.getAbsolutePath());
	  
	  try {
	    LogFileInfo logFileInfo = new LogFileInfo(cmonLog, debugLevel, logPrefix);
	    
	    logFileInfo.setFileNameWithPath(file);
	    logFileInfo.createRAFObj();
	    logFileInfo.setLinesToBeSkipped(headLinesToSkip);
	    
	    if(givenOffSet >= 0) {
	      logFileInfo.setOffset(givenOffSet);
	      logFileInfo.getRafLogFile().seek(givenOffSet);
	    }
	    
	    // Once all header lines have been skipped, the file is positioned at the stored offset
	    // when that lies past them (such as the end of the file), otherwise the offset is moved
	    // to just after them. If not all were skipped, the file stays where the skipping stopped.
	    if(headLinesToSkip > 0) {  
	      if(skipHeaderLines(logFileInfo, methodName)) {
	        if(logFileInfo.getOffset() > logFileInfo.getRafLogFile().getFilePointer())
	          logFileInfo.getRafLogFile().seek(logFileInfo.getOffset());
	        else
	          logFileInfo.setOffset(logFileInfo.getRafLogFile().getFilePointer());
	      }
	    } else {
	      logFileInfo.getRafLogFile().seek(logFileInfo.getOffset());
	    }
	    
	    lastModifiedFileMap.put(file.getAbsolutePath(), logFileInfo);

	    if(debugLevel > 2)
	      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Adding file to lastModifiedFileMap [Key - "+file+" ,Value - "+logFileInfo.toString());
	    
	  }catch(Exception ex) {
	    cmonLog.stackTraceLog(className, methodName, "","", logPrefix+"Error in adding file to lastModifiedFileList - ",ex);
	  }
	}
	
	/**
	 * Adds untracked files from a scan. Before the name is sent, only files with the same
	 * modification time as the set's first element are eligible, and with $(Instance) only those
	 * this object can claim. Afterwards, files modified at or after lastFileListFetchedTime are
	 * added.
	 */
	private void updateLastModifiedMap(TreeSet<File> sortedSetOfFiles, long timeStamp) {
	  String methodName =	"updateLastModifiedMap";
	  if(debugLevel > 3)
      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called. Size of total file fetched (sortedSetOfFiles) - "+sortedSetOfFiles.size());

	  try {
	    long lastModified = sortedSetOfFiles.first().lastModified();
	    
	    for(File file : sortedSetOfFiles) {
	      if(lastModifiedFileMap.get(file.getAbsolutePath()) == null) {
	        
	        if(debugLevel > 4)
	          cmonLog.debugLog(className, methodName, "", "", logPrefix+"File - "+file.getAbsolutePath()+" ,File Last Modified Time - "+file.lastModified()+" compared with timestamp - "+lastModified+" ,lastFileListFetchedTime - "+lastFileListFetchedTime);
	        
	        if(!isFileNameSendToLPS) {
	          if(file.lastModified() == lastModified) {
	            if((instancePatternIndex != -1) && (instancePatternIndex > -1 && !getInstanceValueFromPath(file))) {
                if(debugLevel > 0)
                  cmonLog.debugLog(className, methodName, "", "", logPrefix + "File not added in map - "+file.getAbsolutePath());
                
                continue;
	            }
	          
              addFileToMap(file);
	          }
	        } else {
	          if(file.lastModified() >= lastFileListFetchedTime)
	            addFileToMap(file);
          }
	      } 
	    }
	    
	    // With an instance placeholder, an empty map before the name is sent means every matching
	    // instance is claimed elsewhere, so the session ends.
	    if(!isFileNameSendToLPS)
	      if(instancePatternIndex > -1 && lastModifiedFileMap.size()==0) closeSession(methodName);
	    
	    if(debugLevel > 2)
	      cmonLog.debugLog(className, methodName, "", "", logPrefix + "LastModified List - "+lastModifiedFileMap);
	    
	    // The next window starts one second before this scan began: a scan at 10000 ms accepts
	    // later files modified at 9000 ms or after.
	    lastFileListFetchedTime = timeStamp - 1000;
	    
	    if(debugLevel > 0)
	      cmonLog.debugLog(className, methodName, "", "", "@@@@@@@@lastFileListFetchedTime - "+lastFileListFetchedTime);
	    
	  }catch(Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", logPrefix + "Error in updating lastModifiedFileMap - ", e);
    }
	}
	
  /**
   * Scans from "/" on Unix or from the drive on Windows, for example "C:" plus separator. Starting
   * depth 1 then selects the first real component. Returns FALSE when the scan fails or finds
   * nothing.
   */
  private byte getFileList() {
    if(debugLevel > 3)
      cmonLog.debugLog(className, "getFileList", "", "", logPrefix+"Method Called.");
    
    try {
      // Files are ordered, and ties removed, by CustomComparatorFile; updateLastModifiedMap relies
      // on that order through first().
      TreeSet<File> sortedSetOfFiles = new TreeSet<File>(new CustomComparatorFile());
      
      File logFile = null;
      if(osname.startsWith("win"))
        logFile = new File(dirNames[0]+File.separator);
      else
        logFile = new File(File.separator);
      
      long timeStamp = System.currentTimeMillis();
      sortedSetOfFiles = getFileListByPattern(logFile, sortedSetOfFiles);
        
      if(debugLevel >= 4)
        cmonLog.debugLog(className, "getFileList", "", "", logPrefix+"Number of files fetched - "+sortedSetOfFiles.size());

      if(debugLevel >= 5)
        cmonLog.debugLog(className, "getFileList", "", "", logPrefix+"List of files present - "+sortedSetOfFiles);
        
      if(debugLevel > 0)
        cmonLog.debugLog(className, "getFileList", "", "", logPrefix+"Time taken to get file list from path ["+fileNameWithPath+"] - "+(System.currentTimeMillis() - timeStamp));
      
      if(sortedSetOfFiles == null || sortedSetOfFiles.size() == 0) {
        logErrorMsg("LPS_E100","No files are fetched from path ["+fileNameWithPath+"]") ;
        if(cmonLog.debugLevel >= cmonLog.INFO) 
          cmonLog.debugLog(className, "getFileList", "", "", logPrefix+"No files are fetched from path ["+fileNameWithPath+"]" );
        
        return FALSE;
      }
      
      checkFileListLimit(sortedSetOfFiles);
      updateLastModifiedMap(sortedSetOfFiles, timeStamp);
      
      if(cmonLog.debugLevel >= cmonLog.INFO) 
        cmonLog.debugLog(className, "getFileList", "", "", logPrefix+"Size of last modified list - "+lastModifiedFileMap.size());
      
      return TRUE;
    } catch (Exception e) {
      cmonLog.errorLog(className, "getFileList", "", "", logPrefix+"Exception in getting fileList - "+e);
      return FALSE;
    }
  }
  
	/**
	 * Handles bytes held back from earlier chunks of this file. If they total
	 * maxNumPartialSendBytes or more, they are dropped with an Info event. If the current chunk
	 * contained a newline, they are sent in order before that chunk's complete lines, then
	 * cleared. Otherwise they stay held.
	 */
	private void sendPartialData(String file, boolean isFullData) {
	  String methodName = "sendPartialData";
	  if(debugLevel > 3)
	    cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called.");
	    
	  try {
	    LogFileInfo logFileInfo = lastModifiedFileMap.get(file);
	    
	    if(logFileInfo.getListOfPartialData() != null && logFileInfo.getListOfPartialData().size() != 0) {
	      if(debugLevel > 0)
	        cmonLog.debugLog(className, methodName, "", "", logPrefix+"File Name = "+logFileInfo.getFileNameWithPath() + ", Partail list size = "+logFileInfo.getListOfPartialData().size() + ", newLineFetched = "+isFullData+", total read partial data = "+logFileInfo.getTolalReadPartialDataChunkSize()+", maxNumPartialSendBytes = "+maxNumPartialSendBytes);
	      
        if(logFileInfo.getTolalReadPartialDataChunkSize() >= maxNumPartialSendBytes) {
          if(debugLevel > 0)
            cmonLog.debugLog(className, methodName, "", "", logPrefix+"Partial get exceed to Max limit " + logFileInfo.getTolalReadPartialDataChunkSize() + " for file = " + file + " ,so discarding the previous partial data.");
          
          sendLogEvent("Info", "Partial get exceed to Max limit " + logFileInfo.getTolalReadPartialDataChunkSize() + " for file = " + file);
          logFileInfo.clearPartialDataList("sendPartialData()");
        }

	      else if(isFullData) {
	        for(int i = 0; i < logFileInfo.getListOfPartialData().size();i++) {
            byte[] byte2Read= logFileInfo.getListOfPartialData().get(i);
            if(debugLevel > 0)
              cmonLog.debugLog(className, methodName, "", "", logPrefix+"Partial data =  "+new String(byte2Read, 0, byte2Read.length));
            
            sendData(byte2Read, byte2Read.length);
            logFileInfo.setCurrByteSent(byte2Read.length);
            logFileInfo.setTotalByteSent(byte2Read.length);
            sentBytesToLPS = sentBytesToLPS + logFileInfo.getTotalByteSent();
        	    
            if((i == (logFileInfo.getListOfPartialData().size()-1)))
            {
        	      logFileInfo.clearPartialDataList(methodName);
            }
  	      }
	      }
	    } else {
	      if(debugLevel > 0)
	        cmonLog.debugLog(className, methodName, "", "", logPrefix+"Partial Data List is either null or size is 0.");
	    }
  	  } catch(Exception e) {
  	    cmonLog.stackTraceLog(className, methodName, "", "", logPrefix+"Error in sending partial data - ", e);
  	  }
	}
	
  /**
   * The event is formatted by cmonUtils with the "$CAV_EVENT" tag and sent in-band on the same
   * stream as the file data.
   */
  private void sendLogEvent(String severity, String msg) {
    try {
      String logMsg = cmonUtils.get_ns_log_event(cmonLog, "$CAV_EVENT", severity, msg);
      
      if(debugLevel > 0)
        cmonLog.debugLog(className, "sendLogEvent", "", "", logPrefix+"Log event sent to LPS - "+logMsg);
      
      byte[] byte2Read = logMsg.getBytes();
      sendData(byte2Read, byte2Read.length);
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "sendLogEvent", "","", logPrefix+"Error in sending Event Log : severity = " + severity + ", msg = " + msg, ex);
    }
  }
  
  /**
   * Writes a status line such as "status=ERROR;Code=LPS_E100;msg=No files are fetched...\n" to the
   * error log and to the peer.
   */
  private void logErrorMsg(String errorCode,String errorMsg) {
	  if(cmonLog.debugLevel >= cmonLog.INFO) 
	      cmonLog.debugLog(className, "logErrorMsg", "", "", "Method called.");
	  
	  try{
	    StringBuilder sb = new StringBuilder();
		  
	    sb.append("status=ERROR;Code="+errorCode);
	    sb.append(";msg="+errorMsg);
	    sb.append("\n");
		  
	    if(cmonLog != null)
	      cmonLog.errorLog(className, "logErrorMsg", "", "", sb.toString());
	    
	      sendData(sb.toString().getBytes(), sb.length());
	  }catch(Exception e) {
		  cmonLog.stackTraceLog(className, "logErrorMsg", "","", "Exception in sending error", e);
	  }
  }
  
	/**
	 * For each tracked file, it finishes any pending header skip (skipping the file this cycle if
	 * lines remain). It then reads up to noOfCountToLoop chunks, sends them and saves the new
	 * offset. A send failure closes the session and returns EXIT; other exceptions return FALSE.
	 */
	private byte readAndSendDataToLPS() {
	  String methodName = "readAndSendDataToLPS";
	  if(debugLevel > 3)
      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called.");
	  
  try {
      if(debugLevel > 0)
        cmonLog.debugLog(className, methodName, "", "", logPrefix+"Total size of LAST MODIFIED FILE LIST - " + lastModifiedFileMap.size() + " ,Data = "+lastModifiedFileMap);

      
      for(String key : lastModifiedFileMap.keySet()) {
        boolean newLineFetched = false;
        int currReadByteLength = 0;
        int counter = 0;
        
      	LogFileInfo logFileInfo = lastModifiedFileMap.get(key);
        if(logFileInfo.getLinesToBeSkipped() != 0) {
          if(!skipHeaderLines(logFileInfo, methodName)) continue;
        }
        
        while(counter!=noOfCountToLoop && ((currReadByteLength = logFileInfo.getRafLogFile().read (byteArr)) != -1))
        {
          if(debugLevel > 2) {
      	  int max = 200;
                    if(currReadByteLength < 200)
                       max =  currReadByteLength;
                    if(cmonLog.debugLevel >= cmonLog.INFO) 
                      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Read Data = [" + new String(byteArr, (currReadByteLength-max), max) + "] Data Length = "+currReadByteLength+", file path = "+fileNameWithPath);
          }
            
            if(logFileInfo.isFirstTime()) {
              sendLogEvent("Info", "Going to read new file "+logFileInfo.getFileNameWithPath().getAbsolutePath()+", Offset = "+logFileInfo.getOffset());
              if(debugLevel > 0)
                cmonLog.debugLog(className, methodName, "", "", logPrefix+"Going to read new file "+logFileInfo.getFileNameWithPath().getAbsolutePath()+", Offset = "+logFileInfo.getOffset());
              
              logFileInfo.setFirstTime(false);
            }
            
            if(debugLevel > 3) {
              cmonLog.debugLog(className, methodName, "", "", logPrefix+"Counter Loop - " + counter);
              cmonLog.debugLog(className, methodName, "", "", logPrefix+"Number of files = "+lastModifiedFileMap.size()+",\nFile - "+key+" ,\nOffset - " + logFileInfo.getOffset() + " \nFile Size - " + logFileInfo.getFileNameWithPath().length() + "\ncurrBytesRead = "+currReadByteLength+" \nTotal Data = " + new String(byteArr, 0, currReadByteLength));
            }
            byte[] partialDataTmp = null;
            newLineFetched = false;
            
            
            // With several files, data after the last new line is kept back as partial data
            if(lastModifiedFileMap.size() > 1) {
              // Example: a 10-byte chunk "ab\ncd\nefgh" has its last newline at index 5. The 4
              // bytes "efgh" are held, and currReadByteLength becomes 6, so "ab\ncd\n" is sent.
              int index = currReadByteLength - 1;
      	      if(byteArr[index] != 10) {
  	    	        for(; index >= 0; index--){
  	    	          if(byteArr[index] == 10){
  	    	            newLineFetched = true;
  	    	            break;
  	    	          }
  	    	        }
  	    	        if(index > -1) {
    	    	        int byteSize = (currReadByteLength - (index + 1));
                  partialDataTmp = new byte[byteSize];
                  if(debugLevel > 0)
                    cmonLog.debugLog(className, methodName, "", "", logPrefix+"currReadByteLength = "+index+", partialDataSize = "+byteSize);
                  
    	    	        System.arraycopy(byteArr, index + 1, partialDataTmp, 0, byteSize);
                  
                  currReadByteLength = index + 1;
  	    	        }
    	    	      } else {
                if(byteArr[index] == 10 && currReadByteLength > 0) {
                  newLineFetched = true;
                  if(debugLevel > 0) {
                    cmonLog.debugLog(className, methodName, "", "", logPrefix+"New line fetched is at the end. No partial data received. "+",currReadByteLength = "+index);
                  } 
                }
      	      }
    	    	        
              // No newline in the whole chunk: all of it is held and nothing from this chunk is
              // sent now.
              if(index == -1) {
                partialDataTmp = new byte[currReadByteLength];
                System.arraycopy(byteArr, 0, partialDataTmp, 0, currReadByteLength);
                currReadByteLength = 0;
                if(debugLevel > 0)
                  cmonLog.debugLog(className, methodName, "", "", logPrefix+"No new line fetched in current sample to adding the entire current data to partial array "+",currReadByteLength = "+index+" ,currBytesRead - "+currReadByteLength);
              } 
              sendPartialData(key, newLineFetched);
            }
          try {
            if(currReadByteLength > 0) {
              if(debugLevel > 2)
                cmonLog.debugLog(className, methodName, "", "", logPrefix+"Current Bytes Sent - " + currReadByteLength);
              sendData(byteArr, currReadByteLength);
              
              logFileInfo.setCurrByteSent(currReadByteLength);
              logFileInfo.setTotalByteSent(currReadByteLength);
              sentBytesToLPS = sentBytesToLPS + logFileInfo.getTotalByteSent();
            }
                // Counts chunks read, whether or not any bytes were sent from them.
                counter++;
              if(debugLevel > 2) {
                cmonLog.debugLog(className, methodName, "", "", logPrefix+"Total bytes read is "+currReadByteLength+" (Max bytes to read is "+noOfBytesToRead+"). Iteration count is " + counter);
                cmonLog.debugLog(className, methodName, "", "", logPrefix+"LogData = "+new String(byteArr, 0, currReadByteLength));
              }
              
              if(partialDataTmp != null) {
                if(debugLevel > 0)
                  cmonLog.debugLog(className, methodName, "", "", logPrefix+"Partial Data received. Going to add in partial data list. PartialDataTmp = "+new String(partialDataTmp, 0, partialDataTmp.length));
              
                logFileInfo.addDataToPartialDataList(partialDataTmp);
              }
              
              if((System.currentTimeMillis() - logEventTimestamp) > fileCleanUpTime) {
                sendLogEventPeriodically(logFileInfo);
                logEventTimestamp = System.currentTimeMillis();
              }
          }catch (Exception two) {
        	  logErrorMsg("LPS_E100", "Error in sending file - ("+logFileInfo.getFileNameWithPath()+") , contents to LPS.") ;
        	  cmonLog.stackTraceLog(className, methodName, "","", logPrefix+"Error in sending file - ("+logFileInfo.getFileNameWithPath()+") , contents to LPS. Socket =  "+getSocketAddress()+". Test run may be over",two);
        	  closeSession(methodName);
        	  return EXIT;
          }
        }
  
        // The saved offset includes bytes held as partial data. They already sit in the partial
        // list and are not read again.
        logFileInfo.setOffset(logFileInfo.getRafLogFile().getFilePointer());
          
          if(debugLevel > 2)
            cmonLog.debugLog(className, methodName, "", "", logPrefix+"File - "+key+" ,File Offset set - "+logFileInfo.getOffset());
      }
  
  	return TRUE;
  	}
  	catch(Exception e3)
  	{	      
  	  cmonLog.stackTraceLog(className, methodName, "","", logPrefix+"Exception in reading data from file - ",e3);
  	  return FALSE;
  	}
	}

  /**
   * Resumes from the file's header counter and reads lines until headLinesToSkip is reached or the
   * file ends. It stores how many lines are still to skip and returns true when none are. Example:
   * with -h 5 and a 3-line file, 2 remain and the result is false until more lines are written.
   */
  private boolean skipHeaderLines(LogFileInfo logFileInfo, String parentMethodName) {
    if(debugLevel > 3)
      cmonLog.debugLog(className, "skipHeaderLines", "", "", logPrefix+"Method Called from - "+parentMethodName);
    
    try{
      String record = "";
      int counter = logFileInfo.getHeaderCounter();
      int linesToBeSkipped = logFileInfo.getLinesToBeSkipped();
      
      while(counter < headLinesToSkip && (record = logFileInfo.getRafLogFile().readLine())!= null) {
      counter++;
      logFileInfo.setHeaderCounter(counter);
      if(debugLevel > 1)
        cmonLog.debugLog(className, "skipHeaderLines", "", "", logPrefix+"Skipping header line " + counter + " ,Lines ToSkip - "+linesToBeSkipped);
        
      }
      
      if(record == null && debugLevel > 1)
        cmonLog.debugLog(className, "skipHeaderLines", "", "", logPrefix+"The given number of header is more than the total file content");
      
      if(debugLevel > 1)
        cmonLog.debugLog(className, "skipHeaderLines", "", "", logPrefix+headLinesToSkip + " lines ignored as header line");
      
      int lineLeftToBeSkipped = linesToBeSkipped;
      if(counter <= headLinesToSkip)
          lineLeftToBeSkipped = headLinesToSkip - counter;
      
      logFileInfo.setLinesToBeSkipped(lineLeftToBeSkipped);
      
      if(lineLeftToBeSkipped <= 0)
        return true;
      
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "skipHeaderLines", "","", logPrefix+logFileInfo+", Error in skipping header lines - ",e);
    }
    
    return false;

  }
  
	/**
	 * Too many matches raise an error log and a Critical event. The session is closed only before
	 * the file name has been sent; after that reading goes on.
	 */
	private void checkFileListLimit(TreeSet<File> sortedSetOfFiles) {
	  String methodName = "checkFileListLimit";
	  
	  if(debugLevel > 0)
      cmonLog.debugLog(className, methodName, "", "", logPrefix+"Method Called. Total Files fetched from fileNameWithPath ["+fileNameWithPath+"] - "+sortedSetOfFiles.size());
	  
	  try{
	    if(sortedSetOfFiles.size() > maxMatchedFilesLimit) {
	      cmonLog.errorLog(className, methodName, "", "", logPrefix+"Total Files fetched from fileNameWithPath ["+fileNameWithPath+"] - "+sortedSetOfFiles.size());
	      cmonUtils.ns_log_event("Critical", "Total Files fetched from fileNameWithPath ["+fileNameWithPath+"] - "+sortedSetOfFiles.size());
	      
	      if(!isFileNameSendToLPS) {
	        closeSession(methodName);
	      }
	    }
	  }catch(Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", logPrefix+"Exception in checking file size limit - ", e);
    }
	}
	
  /**
   * Standalone run: parses the arguments, then loops writing to standard output until the test is
   * over or closeSession exits the JVM.
   */
  public static void main(String[] args) {
  ReadAndSendLogData obj = new ReadAndSendLogData();
  obj.isfromMain = true;
  obj.parseOption(args);
  obj.runOnce();
  }

}
