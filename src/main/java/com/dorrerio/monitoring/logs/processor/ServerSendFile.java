package com.dorrerio.monitoring.logs.processor;

import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.agent.registration.executor.ServerSendFileEexecutor;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ServerSendFile {
	/**
	 * Passed as the first argument of every log call so entries can be traced to this class.
	 */
	private static String className = "ServerSendFile";
	/**
	 * Status codes returned by the loop helpers. TRUE is 0 and is not a boolean, so compare
	 * against these constants and never test the result as a condition.
	 */
	public static byte TRUE = 0;
	/**
	 * FALSE means "nothing new yet, keep going". runOnce treats it as "retry" when opening a file
	 * and as "continue reading" after a rollover check.
	 */
	public static byte FALSE = 1;
	/**
	 * EXIT means the session is finished. In the shown methods every path that yields EXIT has
	 * already called closeSession, so callers only return.
	 */
	public static byte EXIT = 2;
	/**
	 * Milliseconds between read passes, also used as the socket read timeout. startSendFile
	 * replaces it with monParameters.getFrequency(), and values under 10 become 1000.
	 */
	long interval = 1000;

	/**
	 * Number of header lines (-h) to skip at the start of each newly opened file; 0 disables
	 * skipping.
	 */
	private int hedNum = 0;
	/**
	 * Byte position in the current file where the next read starts. It is saved from the file
	 * pointer after every read pass and reset to 0 when a new file is adopted.
	 */
	private long offSet = 0;
	/**
	 * Header lines already skipped in the current file. It persists across passes, so a header
	 * still being written is finished on a later pass.
	 */
	private int headerCounter = 0;
	/**
	 * Attempt marker for opening a file. 1 means the initial attempt, 0 is set once a file is
	 * open, each failed attempt adds one, and checkFileRollover sets 2 when the file vanishes.
	 * Only the value 1 makes firstTimeToReadFile start at the end or at -o instead of byte 0.
	 */
	private int isFirstTime = 1;
	/**
	 * Start offset from -o. It is used only when -i turned off the test-run check; a non-numeric
	 * value leaves 0.
	 */
	private long givenOffSet = 0;
	/**
	 * Chunk size in bytes (-s). runOnce allocates byteBuff with this size once, so later changes
	 * do not resize the buffer.
	 */
	private int noOfBytesToRead = 16 * 1024;
	private byte[] byteBuff;
	/**
	 * Maximum chunks read per pass (-n). With the defaults, one pass sends at most 16384 × 10 =
	 * 163840 bytes, and the rest waits for the next pass.
	 */
	private int noOfCountTOLoop = 10;
	/**
	 * Log file names used only by the no-argument constructor, which builds its own CmonLog.
	 */
	private String debugLogfileName = "ServerSendFile_debug";
	private String errorLogfileName = "ServerSendFile_error";
	private String logfileNameExtn = ".log";
	/**
	 * Set after the cm_get_file_rep header is sent and never cleared here, so switching to a newer
	 * file does not send a second header.
	 */
	private boolean isFileNameSendToLPS = false;
	/**
	 * Set by usage(); parsing continues afterwards, but parseOption then returns false.
	 */
	private boolean isOptionError = false;

	private Server server = null;
	public MonParameters monParameters = null;
	private CmonLog cmonLog = null;
	private CmonConfig cmonConfig = null;
	private CmonUtils cmonUtils = null;
	/**
	 * Line reader for heartbeats in Server mode. closeSession closes it and sets it to null.
	 */
	private BufferedReader br = null;
	/**
	 * These stay "NA" unless the test run comes from monParameters or the system properties
	 * MON_NS_WDIR and VECTOR_NAME are set.
	 */
	private String strTestRun = "NA";
	private String strVectorName = "NA";
	private String strWorkDirectory = "NA";
	/**
	 * fileNameWithPath is the full spec as given or produced by -c. fileName is its last path
	 * component and may contain * wildcards. filePath is the directory part.
	 */
	private String fileNameWithPath = "";
	private String fileName = "";
	private String filePath = "";
	/**
	 * Tokens of the last parsed command string, in the order handed to Getopt.
	 */
	private String[] arrMessage = null;
	//use for sorting File Object according to their last modfied timestamp
	//addAll replaces the current content of the set
	private TreeSet sortedSetOfFiles = new TreeSet(new CustomComparator()) {
		@Override
		public boolean addAll(Collection c) {
			super.clear();
			return super.addAll(c);
		}
	};
	/**
	 * Output stream used when running under a Server or from main. In main mode runOnce wraps
	 * System.out in it.
	 */
	private DataOutputStream outTOClient = null;
	private OutputStream out;
	/**
	 * True only when started through main. It sends output to standard output, turns the heartbeat
	 * into a sleep, and makes closeSession call System.exit(0).
	 */
	private boolean isfromMain = false;

	/**
	 * Set whenever a pass reads header lines or data, and cleared when a due rollover check is
	 * skipped because of it. A rollover check therefore runs only after a full check period with
	 * no reads.
	 */
	private boolean isFileUpdate = false;
	/**
	 * Header lines still to skip in the current file. resetForNewFile and firstTimeToReadFile set
	 * it, and getAndSetDataFromFile compares headerCounter against it.
	 */
	public int linesToBeSkipped = 0;

	/**
	 * Rollover check period in milliseconds (-r), 60000 by default. runOnce divides it by interval
	 * to get a pass count, e.g. 60000 / 1000 = every 60th pass.
	 */
	private long checkForFileRolloverInterval = 1 * 60 * 1000;

	/**
	 * Set by -L, or by -Z, which overrides -L whatever their order. Logging grows with level:
	 * above 0, above 1, and above 2 adds the sent data itself.
	 */
	private int debugLevel = 0;
	/**
	 * Number of consecutive read timeouts that return sooner than interval before
	 * getPostErrorStatus ends the session.
	 */
	private int interuptMaxTimeOutCounter = 100;
	/**
	 * Consecutive early timeouts so far. It is reset by any heartbeat line, by a full-length
	 * timeout and at the start of each runOnce phase.
	 */
	private int interuptTimeOutCount = 0;
	/**
	 * Cleared by -i. When false, the test-over checks are skipped and reading starts at
	 * givenOffSet instead of the current end of file.
	 */
	private boolean isCheckTR = true;
	/**
	 * Pass counter and period for the throughput log line. The period equals the rollover pass
	 * count, which runOnce keeps at 1 or more so the modulo never divides by zero.
	 */
	private long logIntervalCount = 0, checkLogIntervalCount = 0;
	/**
	 * Bytes sent since the last throughput log line; it is counted only when debugLevel is above
	 * 0.
	 */
	private long sentBytesToLPS = 0;
	/**
	 * The file currently followed, or null when none is open or the previous one was removed.
	 */
	private File lastFile;
	/**
	 * Read handle on lastFile. It is replaced through resetForNewFile, which closes the old handle
	 * first.
	 */
	private RandomAccessFile rafLogFile;
	/**
	 * Assigned only by the two-argument startSendFile; the other code paths use
	 * server.clientSocket or the connection manager.
	 */
	private Socket clientSocket = null;
	private long lastModificationDate;
	/**
	 * Partition index passed to isTestOver. -1 means the system property was absent or not a
	 * number.
	 */
	private long partitionID = 0;
	/**
	 * Value of -d; it is stored here and not read anywhere else in this class.
	 */
	private String dumpFile = null;
	/**
	 * preDate and nextDate are compared by day of week to detect a passing midnight and tighten
	 * the rollover checks.
	 */
	private Date preDate = null;
	private Date nextDate = null;
	private ServerSendFileEexecutor executor;
	/**
	 * When set, its isMonitorOver() ends the session alongside the test-run check.
	 */
	private MonitorExecutor monitorExecutor = null;
	
	/**
	 * Values for readFrom. parseOption switches to the journald reader when the spec starts with
	 * __journald.
	 */
	private static byte LOG_FROM_FILE = 1;
	private static byte LOG_FROM_JOURANLD = 2;
	
	private byte readFrom = LOG_FROM_FILE;
	
	/* service names passed to journald when logs are read from journald */
	ArrayList<String> jouServicetList = new ArrayList<String>();

	/**
	 * "NA" unless a $(Instance) placeholder was resolved. Any other value is appended to the
	 * header and makes closeSession release the instanceSeqMap entry.
	 */
	private String instanceName = "NA";
	/**
	 * Key in CavMonAgent.instanceSeqMap: the peer's IP address, and after a successful claim that
	 * address followed by "_" and sequenceThreadID.
	 */
	private String controllerAddressKey = null;
	/**
	 * Index (-O) into the sorted list of candidate instances. It picks this session's instance and
	 * is the first position tried when others are already taken.
	 */
	private int sequenceThreadID = 0;
	
	/**
	 * Replaced by * to build the match pattern, then by the resolved instance name in
	 * fileNameWithPath.
	 */
	private static final String INSTANCE_PATTERN = "$(Instance)";

	/**
	 * Connection used for all I/O when no Server is given; getConnection() may return null, which
	 * several methods check.
	 */
	private ConnectionManager serverSendConFileMngr;

	
  /**
   * Standalone constructor for main. It sets logFilePath to "logs", and since server and executor
   * are null, getPartitionID reads MON_PARTITION_IDX from the system properties.
   */
  public ServerSendFile() {
  	cmonConfig = new CmonConfig();
  	cmonConfig.addConfigParam("logFilePath", "logs");

	  // Must run before any test-over check, because isTestOver receives this partition.
	  partitionID = getPartitionID();
 	  cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig);
	  cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
  }

  /**
   * Server mode: the Server's socket, output stream and the given reader carry all traffic. The
   * test run is read from server.monParameters, not from the monParameters argument.
   */
  public ServerSendFile(Server server, MonParameters monParameters, CmonLog cmonLog, CmonConfig cmonConfig, BufferedReader br) {
  	
  	if (debugLevel > 0)
  		cmonLog.debugLogAlways(className, "ServerSendFile", "", "", "Method called.");
  	
	  this.server = server;
	  this.monParameters = monParameters;
	  this.cmonLog = cmonLog;
	  this.cmonConfig = cmonConfig;
	  this.cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);

	  this.br = br;

	  strTestRun = server.monParameters.getTestRun();
	  if (debugLevel > 0)
	  	cmonLog.debugLogAlways(className, "ServerSendFile", "", "", "Test run number = " + strTestRun);
	  
	  // Because this.server is now set, getPartitionID takes the partition from monParameters
	  // instead of the system property.
	  partitionID = getPartitionID();
	  
	  // Optional environment context read from system properties; without them the "NA" defaults
	  // remain.
	  if (System.getProperty("MON_NS_WDIR") != null)
		  	strWorkDirectory = System.getProperty("MON_NS_WDIR");
    if (debugLevel > 0)
      cmonLog.debugLogAlways(className, "ServerSendFile", "", "", "fetch the netstorm work directory = " + strWorkDirectory);
	  
    if (System.getProperty("VECTOR_NAME") != null)
	  		strVectorName = System.getProperty("VECTOR_NAME");  
    if (debugLevel > 0)
	  	cmonLog.debugLogAlways(className, "ServerSendFile", "", "", "fetch the vector name = " + strVectorName);
  }
  
  /**
   * Connection-manager mode: data and heartbeats go through serverSendConFileMngr. The partition
   * comes straight from monParameters.
   */
  public ServerSendFile(ServerSendFileEexecutor executor, MonParameters monParameters, CmonLog cmonLog, CmonConfig cmonConfig, ConnectionManager serverSendConFileMngr, MonitorExecutor monitorExecutor) {
    this.executor = executor;
    this.monitorExecutor = monitorExecutor;
    this.monParameters = monParameters;
    this.cmonConfig = cmonConfig;
	  this.cmonLog = cmonLog;
    
    this.serverSendConFileMngr = serverSendConFileMngr;
    
	  this.cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
	  
	  strTestRun = monParameters.getTestRun();
	  if (debugLevel > 0)
	  	cmonLog.debugLogAlways(className, "ServerSendFile", "", "", "Test run number = " + strTestRun);
	  
    partitionID = monParameters.getMonPartitionID();
    
    if (System.getProperty("MON_NS_WDIR") != null)
		  	strWorkDirectory = System.getProperty("MON_NS_WDIR");
    if (debugLevel > 0) 
      cmonLog.debugLogAlways(className, "ServerSendFile", "", "", "fetch the netstorm work directory = " + strWorkDirectory);
	  
	  if (System.getProperty("VECTOR_NAME") != null)
  		strVectorName = System.getProperty("VECTOR_NAME");  
	  if (debugLevel > 0)
  		cmonLog.debugLogAlways(className, "ServerSendFile", "", "", "fetch the vector name = " + strVectorName);
  }
  
  /**
   * Returns -1 when the property is missing or unparsable, e.g. "3" gives 3 and "x" gives -1. With
   * a Server or executor present it uses monParameters, which must then be non-null.
   */
  public long getPartitionID() {
    long partID = -1;
    if(server == null && executor == null) {
      if (System.getProperty("MON_PARTITION_IDX") != null) {
        String strPartID = System.getProperty("MON_PARTITION_IDX");
        try {
          partID = Long.parseLong(strPartID);
        } catch (Exception ex) {
          partID = -1;
        }
      }
    } else {
      partID = monParameters.getMonPartitionID();
    }
    return partID;
  }

  /**
   * Only records the socket and parses the options from lastMessage; it does not start reading.
   * Any exception, including a non-numeric option value, is logged.
   */
  public void startSendFile(Socket sock, String lastMessage) {
	  
	  this.clientSocket = sock;
	  String monInputArgs = "";

		cmonLog.debugLogAlways(className, "startSendFile", "", "", "Method called.");
		

	    try {
	    	// Getting token from the message
				ArrayList<String> cmdArgsTokensList = cmonUtils.getCommandTokensList(lastMessage);
				cmonLog.debugLog(className, "startSendFile", "", "", "Total number of tokens:" + cmdArgsTokensList.size());
					
					Object objArr[] = cmdArgsTokensList.toArray();
          // Copies into a String[] so Getopt gets string tokens; a non-String element would throw
          // and be logged by the catch below.
          arrMessage = Arrays.copyOf(objArr, objArr.length, String[].class);
					// parse the option and set the values into monParameter class
					parseOption(arrMessage);
				} catch (Exception ex) {
					cmonLog.stackTraceLog(className, "startSendFile", "", "", "Exception - ", ex);
				}
  }
  
  /**
   * Entry point for a registered session. It sets the read timeout, parses
   * monParameters.getCmdArgs(), applies the configured frequency, then runs the journald reader or
   * runOnce until the session ends.
   */
  public void startSendFile() {
	  String monInputArgs = "";

	  cmonLog.debugLog(className, "startSendFile", "", "", "Method called.");
	  
	  try {
	  	
	  	// The timeout is set once with the default interval here and again after the frequency is
	  	// known.
	  	if (server != null) {
		    server.clientSocket.setSoTimeout((int)interval);
		    outTOClient = server.outTOClient;
				cmonLog.debugLogAlways(className, "startSendFile", "", "", "Client Socket timeout set as - " + interval);

	    } else {

	      serverSendConFileMngr.getConnection().setConnectionTimeOut((int)interval);
			  cmonLog.debugLogAlways(className, "startSendFile", "", "", "Client Socket timeout set as - " + interval);
	    }
	  	
			// getCmdArgs() must be non-null, since trim() runs on it directly.
			monInputArgs = monParameters.getCmdArgs().trim(); 
			if (debugLevel > 0)
				cmonLog.debugLogAlways(className, "startSendFile", "", "", monParameters.getCmdArgs() + " agrument come from Lps.");
			// Getting token from the monInputArgs
			ArrayList<String> cmdArgsTokensList = cmonUtils.getCommandTokensList(monInputArgs);
			if (debugLevel > 0)
				cmonLog.debugLogAlways(className, "startSendFile", "", "", "Total number of tokens:" + cmdArgsTokensList.size());
					
			Object objArr[] = cmdArgsTokensList.toArray();
			// copyObjArrayToStringArray maps each token through String.valueOf, so a null token
			// becomes "null".
			arrMessage = copyObjArrayToStringArray(objArr);
			// parse the option and set the values into monParameter class
			if(!parseOption(arrMessage))
			{
				return;
			}				 
			// Example: a frequency of 5 is below 10 and becomes 1000, while 2000 is kept as is.
			interval = monParameters.getFrequency();
			if(interval < 10) {
				cmonLog.errorLog(className, "startSendFile", "", "", "Warning: File content check interval too small. It should be >= 10 ms. Setting it to 1000 ms.");
				interval = 1000; //make 1000 ms; 
			}
			// Re-applied because interval may have changed. Each heartbeat read then blocks for at
			// most one interval, which paces the loop.
			if (server != null)
			  server.clientSocket.setSoTimeout((int)interval);
			else
			  serverSendConFileMngr.getConnection().setConnectionTimeOut((int)interval);

			if (readFrom == LOG_FROM_JOURANLD) {
				/* Log will be captured from JournalD. */
				
				cmonLog.debugLogAlways(className, "startSendFile", "", "", " Capture logs from JournalDLogReader");
				// The journald reader receives the parsed state, including the service names
				// gathered from the spec, and takes over the session.
				JournalDLogReader jouReader = new JournalDLogReader(strTestRun, partitionID, cmonConfig, cmonLog, cmonUtils, br, noOfCountTOLoop,
																													 jouServicetList, server, isfromMain, monParameters, interval, debugLevel, noOfBytesToRead, fileNameWithPath, serverSendConFileMngr);
				
				jouReader.runOnce();
				cmonLog.debugLogAlways(className, "startSendFile", "", "", "Test is over = " + strTestRun);
			} else {

				cmonLog.debugLogAlways(className, "startSendFile", "", "", "Capture log from runOnce");
				runOnce();
				cmonLog.debugLogAlways(className, "startSendFile", "", "", "Test is over = " + strTestRun);
			}
			
	  } catch (Exception ex) {
	  	cmonLog.stackTraceLog(className, "startSendFile", "", "", "Exception - ", ex);
	  }
  }
  

  /**
   * Parses the options, resolves the log path and fills the fields above. It returns false after
   * the session was closed for a missing, conflicting or undecodable path, and also when usage()
   * reported any option error. A non-numeric -O, -n, -h or -s value throws NumberFormatException
   * to the caller.
   */
  public boolean parseOption(String[] args) {
	  
		cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

		String cmdName = "";

	  // create our command flags
	  boolean isCmdFlg = false;
	  boolean isFileFlg = false;
	  boolean isSeqThreadFlg = false;
	  boolean isNOAFlag = false;
	  boolean isHNUMFlag = false;
	  boolean isRFlag = false;
	  boolean isLFlag = false;
	  boolean isZFlag = false;
		int isTRFlag = 0;
		boolean isSFlag = false;  
		boolean isOFlag = false;  
	  boolean isdumpFileFlag = false;  
	  
	  // debug level given with -Z
	  int debug = 0;

	  // getopt
      Getopt g = new Getopt("ServerSendFile", args, "c:f:d:s:n:h:r:L:Z:o:O:iDW");
      // Letters followed by a colon take an argument; i, D and W are plain flags. With error
      // printing off, unknown options and missing arguments arrive as '?'.
      g.setOpterr(false);

      int c;
	  while (((c = g.getopt()) != -1)) {
		switch (c) {
			case 'c':
		    // getAndCheckOptArg reports a duplicate through usage() but still returns the value,
		    // so a repeated option overwrites the earlier one.
		    cmdName = getAndCheckOptArg(isCmdFlg, c, g);
				isCmdFlg = true;
		    break;
		    
			case 'f':
		    fileNameWithPath = getAndCheckOptArg(isFileFlg, c, g);
				isFileFlg = true;
		    break;
		    
			case 'O':
        String seqValue = getAndCheckOptArg(isSeqThreadFlg, c, g);
				isSeqThreadFlg = true;
		    // Not guarded: a non-numeric value throws out of parseOption.
		    sequenceThreadID = Integer.parseInt(seqValue);
		    cmonLog.debugLogAlways(className, "parseOption", "", "", "Sequence Thread Id - " + sequenceThreadID); 
 		    break;
 		    
			case 'n':
		    String noOfCnt = getAndCheckOptArg(isNOAFlag, c, g);
				isNOAFlag = true;
		    noOfCountTOLoop = Integer.parseInt(noOfCnt);
		    break;
		    
			case 'h':
				String hnum = getAndCheckOptArg(isHNUMFlag, c, g);
				isHNUMFlag = true;
				hedNum = Integer.parseInt(hnum);
		    break;
		    
			case 'W':
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring -W Option."); 
		    break;

			case 'r':
			  	String rValue = getAndCheckOptArg(isRFlag, c, g);
				isRFlag = true;
				try {
				  	// Milliseconds. An invalid value is logged and the 60000 default is kept.
				  	checkForFileRolloverInterval = Integer.parseInt(rValue);
				  } catch (Exception ex) {
					cmonLog.errorLog(className, "parseOption", "", "",
						    "Rollover interval should be numeric value, Value : " + rValue);
				  }
		    break;
		    
			case 'L':
			  	String dValue = getAndCheckOptArg(isLFlag, c, g);
				isLFlag = true;
				try {
				  	debugLevel = Integer.parseInt(dValue);
				  } catch (Exception ex) {
					cmonLog.errorLog(className, "parseOption", "", "",
						    "Debug level should be numeric value, Value : " + dValue);
				  }
		    break;
		   
			case 'Z':
			  	String minioLevel = getAndCheckOptArg(isZFlag, c, g);
				isZFlag = true;
				
				try {
					// Held in a local and applied only after all options are read, so -Z wins over
					// -L regardless of order.
					debug = Integer.parseInt(minioLevel);
				} catch (Exception ex) {
					cmonLog.errorLog(className, "parseOption", "", "", "Debug level should be numeric value, Value (-Z) : " + minioLevel);
				}
		    break;
		    
			case 'd':
				dumpFile = getAndCheckOptArg(isdumpFileFlag, c, g);
				isdumpFileFlag = true;
		    break;
		    
			case 's':
				String sValue = getAndCheckOptArg(isSFlag, c, g);
				isSFlag = true;
				noOfBytesToRead = Integer.parseInt(sValue);
		    break;
		    
		    case 'o':
				String givenOffSetValue = getAndCheckOptArg(isOFlag, c, g);
				try {
					givenOffSet = Long.parseLong(givenOffSetValue);
				    cmonLog.debugLogAlways(className, "parseOption", "", "", "Given offset Value : " + givenOffSet);
				} catch (Exception ex) {
					// An unparsable offset falls back to 0, i.e. the file is read from the
					// beginning when -i is also given.
					givenOffSet = 0;
					cmonLog.errorLog(className, "parseOption", "", "", "Given offset should be numeric value, Value : " + givenOffSetValue);
				}
				isOFlag = true;
		    break;
		    
			case 'i':
		    // Turns off the test-over checks and makes the -o offset the starting point; isTRFlag
		    // is not read afterwards.
		    isTRFlag = 1;
				isCheckTR = false;
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Option -i is given to ignore TR File");
					
		    break;
		    
			case 'D':
			  	// Only sets a config flag; the debug level here is unaffected.
			  	cmonConfig.addConfigParam("debugFlag", "on");
		    break;
		    
			case '?':
			 	cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)c);
		    	break;
		  }
	  }
	  
	  // check for options
	  if (!isCmdFlg && !isFileFlg) {
		  // Exactly one of -c or -f is required; neither and both are rejected through usage().
		  cmonLog.errorLog(className, "parseOption", "", "", "Mandatory option [-c/-f]  is missing");
		  usage("Mandatory option [-c/-f] is missing");
		  return false;
	  } else if (isFileFlg && isCmdFlg) {
		  cmonLog.errorLog(className, "parseOption", "", "", "Either [-c] or [-f] can be given, all can not be used together");
		  usage("Either [-c] or [-f] can be used");
		  return false;
	  }
	  
	  if(isZFlag)
		  	debugLevel = debug;
	  
	  	if (isCmdFlg) {
			if (debugLevel > 0)
				cmonLog.debugLogAlways(className, "parseOption", "", "", "the given command name is - " + cmdName);
			
			StringBuffer errorMsg = new StringBuffer();
			// decodeArgument signals failure by writing into errorMsg, so the buffer length is
			// checked rather than the result.
			cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, errorMsg);
		
			if(errorMsg.length() > 0) {
			    logErrorMsg("LPS_E100", "Get the error in decode command name " + errorMsg.toString());
				cmonLog.errorLog(className, "parseOption", "", "", "Get the error in decode command name " + errorMsg.toString());
				closeSession();
				return false;
			}

			// run the command to get the file path
		    fileNameWithPath = cmonUtils.getFileNameByCommand(cmdName, monParameters.getEnvVar());
			if (debugLevel > 0)
				cmonLog.debugLogAlways(className, "parseOption", "", "", "After executing the command, the filepath is - " + fileNameWithPath);
			
			if (fileNameWithPath == null || fileNameWithPath.equals("")) {
				logErrorMsg("LPS_E100", "Not able to get log file name through command - " + cmdName);
				cmonLog.errorLog(className, "parseOption", "", "", "Not able to get log file name through command - " + cmdName);
				closeSession();
				return false;
			}
	   }
	  
		if (isFileFlg) {
		    if (debugLevel > 0)
				cmonLog.debugLogAlways(className, "parseOption", "", "", "the file path is - " + fileNameWithPath);
		    
		    StringBuffer errorMsg = new StringBuffer();		    	
		    fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", fileNameWithPath, true, errorMsg);
		    
		    if (debugLevel == 1)
						cmonLog.debugLog(className, "parse option", "decodeArgument=", "", fileNameWithPath);
		    			
		    // "Program Files (x86)" is tested first because it contains "Program Files". The other
		    // order would give e.g. "C:\PROGRA~1 (x86)\app\x.log" instead of
		    // "C:\PROGRA~2\app\x.log".
		    if( fileNameWithPath.indexOf("Program Files (x86)") > -1)
		    {
		    	fileNameWithPath = fileNameWithPath.replace("Program Files (x86)", "PROGRA~2");
		    }
		    else if( fileNameWithPath.indexOf("Program Files") > -1)
		    {
		    	fileNameWithPath = fileNameWithPath.replace("Program Files", "PROGRA~1");
		    }
		    			
		    // Decoding errors are checked only after the replacement; both steps work on the same
		    // string.
		    if(errorMsg.length() > 0) {
			    logErrorMsg("LPS_E100", "Get the error in decode file path " + errorMsg.toString());
					cmonLog.errorLog(className, "parseOption", "", "", "Get the error in decode file path " + errorMsg.toString());
					closeSession();
					return false;
				}
		    
		    if (debugLevel > 0) 
			    cmonLog.debugLogAlways(className, "parseOption", "", "", "the after decoding, file path is - " + fileNameWithPath);
		}
	  		
		/* __journald would be the file name when we are reading log from JournalD */
		if (fileNameWithPath.startsWith("__journald") ) {

      // Only the text after the first colon is used. Example: "__journald: -u sshd -u cron" gives
      // the list [sshd, cron], since each -u and empty token is dropped.
      readFrom = LOG_FROM_JOURANLD;
			cmonLog.debugLogAlways(className, "parseOption", "", "", "Logs will be read from journald. Socket = " + getSocketAddress());
			
			String type[] = fileNameWithPath.split(":");
			if(type.length > 1) {
	    		String jouParam = type[1].trim();
				cmonLog.debugLogAlways(className, "parseOption", "", "", "JourncalD Service Options are = " + jouParam);
	    		String []ww = jouParam.split(" ");

				for (String wwText : ww) {
					if(wwText.equalsIgnoreCase("-u") )
						continue;
					if(wwText.trim().equals(""))
						continue;
					jouServicetList.add(wwText);
				}
				cmonLog.debugLogAlways(className, "parseOption", "", "",  "Arguments of JournalD are =" +jouServicetList);
			}
		}
		
    if (readFrom == LOG_FROM_FILE) {

      int fileIndex = fileNameWithPath.lastIndexOf(File.separator);
      // split into directory and file name when a separator is present
      if(fileIndex != -1) {
          if (debugLevel > 0) 
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Specific path is given, use current directory");
          fileName = fileNameWithPath.substring(fileIndex + 1, fileNameWithPath.length());
          filePath = fileNameWithPath.substring(0, fileIndex);

          // A placeholder in the directory part is handled first; only when the directory has none
          // is the file name checked.
          if (filePath.indexOf(INSTANCE_PATTERN) > -1) { // get instance name from directory
              instanceName = getInstanceFromDirPath();//-f /home/netstorm/logs/$(Instance)/logs/*valsvrlog*
              cmonLog.debugLogAlways(className, "parseOption", "", "", " Auto generated instance name" + " - " + instanceName);

              if (instanceName.equals("NA")) {
                  usage("Unable to fetch the instance name from " + fileNameWithPath + ", so monitor is not started.");
                  return false;
              }
          } else if (fileName.indexOf(INSTANCE_PATTERN) > -1) {  // get instance name from file name
              instanceName = getInstanceFromFileName(); //-f /home/netstorm/logs/logs/*$(Instance)*vallog
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Auto generated instance name" + " - " + instanceName);

              if (instanceName.equals("NA")) {
                  usage("Unable to fetch the instance name from " + fileNameWithPath + ", so monitor is not started.");
                  return false;
              }
          }
      }

      // check for absolute path
      File filetemp = new File(fileNameWithPath);
      // Checked after instance resolution, so it applies to the path with the instance name filled
      // in.
      if (!filetemp.isAbsolute()) {

          logErrorMsg("LPS_E100", "Not able to get log file name.");
          cmonLog.errorLog(className, "Error in getting file name ", "", "", "Not able to get log file name. ");
          closeSession();
          return false;
      }
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting File path = " + filePath + ", fileName = " + fileName);
    } else
    	cmonLog.debugLogAlways(className, "parseOption", "", "", "Logs will be captured from journald. Socket = " + getSocketAddress());
	  
	  // isOptionError catches usage() calls that did not return early, such as a duplicate or
	  // dash-prefixed argument.
	  return !isOptionError;
  }

	  /*
     * Method to get the instance from file name with pattern given by user.
     * */
    private String getInstanceFromFileName() {

      // Lists files matching fileName with the placeholder turned into *, sorts them by
      // FileModel's natural order, and claims the first candidate from sequenceThreadID onward
      // that no other session from the same IP holds. On success it writes the instance into
      // fileName and fileNameWithPath and records the claim; otherwise it returns "NA".
      cmonLog.debugLogAlways(className, "getInstanceFromFileName", "",
        "", "Method Called. File Name - " + fileName + ", Directory Path - " + filePath+", Instance Pattern = "+INSTANCE_PATTERN+", Index of instance patttern in filename - "+fileName.indexOf(INSTANCE_PATTERN));
      try {
        String originalFileName = fileName;
        String originalFilePathWithName = fileNameWithPath;

        //apply matching condition on given file inputed by user
        int fileIdx = fileName.indexOf(INSTANCE_PATTERN);
        if (fileIdx < 0)
          return "NA";

        // Example: "app_$(Instance).log" becomes "app_*.log", which CustomFileFilter turns into a
        // regular expression.
        String exactMatchPattern = fileName.replace(INSTANCE_PATTERN, "*");
        cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "Exact Match Pattern - " + exactMatchPattern);

        //apply match condition
        File[] files = new File(filePath).listFiles(new CustomFileFilter(exactMatchPattern));
        // If filePath cannot be listed, files is null, the length access below throws, and the
        // catch returns "NA".
        List<FileModel> dirList = new ArrayList<FileModel>();
        FileModel fileObj = null;
        cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "Total number of files fetched - " + files.length + " from file path [" + filePath + "]");
        for (File f1 : files) {
          dirList.add(new FileModel(f1.getName(), filePath, f1));
        }

        cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "Sequence thread id - " + sequenceThreadID + ", Size of file list - " + dirList.size() + ", Files present are - " + dirList);

        if (dirList.size() <= 0)
          return "NA";

        // The sort fixes the order, so sessions with sequence ids 0, 1, 2… map to stable positions
        // in the list.
        Collections.sort(dirList);

        //Assign files according to their sequence id: 0,1,2,3....
        if (dirList.size() > sequenceThreadID) {

          // The peer's address scopes the claim, so identical paths requested from different IPs
          // do not block each other.
          controllerAddressKey = getIPAddress();

          cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "instanceSeqMap size present in CavMonAgent class - " + CavMonAgent.instanceSeqMap.size());
          // Tries every candidate at most once, starting at position sequenceThreadID and wrapping
          // around (see getInstance).
          for (int i = 0; i < dirList.size(); i++) {
            String instanceName = getInstance(i, dirList, "fileName");

            cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "Instance name fetched - " + instanceName);
            //Check if instance already assigned to a particular sequence id
            // or 1 ip can be assigned to each sequence number once
            int instanceExistsCount = 0;
            // getInstance has already written the candidate into fileNameWithPath. If some entry
            // for this IP holds that path, the candidate is taken and the path is restored for the
            // next try.
            for (String key : CavMonAgent.instanceSeqMap.keySet()) {
              String[] strIP = key.split("_");
              cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "Key of instanceSeqMap - " + key + ", fileNameWithPath - " + fileNameWithPath + ", controllerAddress - " + controllerAddressKey);
              if (CavMonAgent.instanceSeqMap.get(key).equals(fileNameWithPath) && strIP[0].equals(controllerAddressKey)) {
                cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "Instance [" + instanceName + "] fetched is already assigned to [" + key + "] having corresponding value [" + CavMonAgent.instanceSeqMap.get(key) + "]");
                fileNameWithPath = originalFilePathWithName;
                cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "FileNameWithPath value - " + fileNameWithPath);
                break;
              }
              instanceExistsCount++;
            }
            cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "instanceExistsCount - " + instanceExistsCount);
            // The count reaches the map size only when no key broke the loop, i.e. the candidate
            // is free; an empty map claims the first candidate.
            if (instanceExistsCount >= CavMonAgent.instanceSeqMap.size()) {
              // The key becomes the IP followed by "_" and the sequence id. closeSession removes
              // this key so the instance can be claimed again.
              controllerAddressKey = controllerAddressKey + "_" + sequenceThreadID;
              fileName = fileName.replace(INSTANCE_PATTERN, instanceName);
              fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
              cmonLog.debugLogAlways(className, "getInstanceFromFileName", "", "", "Adding in instanceSeqMap. Key - " + controllerAddressKey + " Value - " + fileNameWithPath + ", and fileName - " + fileName);
              CavMonAgent.instanceSeqMap.put(controllerAddressKey, fileNameWithPath);
              return instanceName;
            }
          }
        } else {
          cmonLog.errorLog(className, "getInstanceFromFileName", "", "", " Sequence id - " + sequenceThreadID + " is greater than the directory fetched from [" + fileNameWithPath + "]");
          return "NA";
        }
        // Reached when every candidate is already held by another session from the same IP.
        return "NA";
      } catch (Exception e) {
        cmonLog.errorLog(className, "getInstanceFromFileName", "", "", "Error in fetching instance name from file name - " + e.toString());
        return "NA";
      }
    }

    /**
     * Chooses candidate sequenceThreadID + i, wrapping once. Example: with 3 entries, seq 2 and i
     * 1, the index 3 becomes 0. It also writes the name into fileNameWithPath, so callers must
     * restore that field when they reject the candidate.
     */
    private String getInstance(int i, List<FileModel> fileList, String caller) {

      cmonLog.debugLogAlways(className, "getInstance", "", "", "Method Called to fetch instance name from - " + caller);
      String instanceName = "NA";

      try {
        int index = sequenceThreadID + i;
        if (index >= fileList.size())
          index = index - fileList.size();

        cmonLog.debugLogAlways(className, "getInstance", "", "", "Index to fetch the insatnce name from list - " + index);
        if (caller.equals("fileName")) {
          // The prefix and suffix lengths are taken from the pattern without its * characters,
          // then cut from the stored name.
          int instanceStIndx = fileName.indexOf(INSTANCE_PATTERN);
          String stSkipPattern = fileName.substring(instanceStIndx + INSTANCE_PATTERN.length()).replace("*", "");
          String fullName = fileList.get(index).getInstanceName();
          cmonLog.debugLogAlways(className, "getInstanceName", "", "", "Instance Name fetched from list - " + fullName + " Pattern to skip from end - " + stSkipPattern + " Starting Index for the instance pattern  = " + instanceStIndx);

          // Example: for pattern "app_$(Instance).log" and a stored name "app_east.log", the
          // 4-character prefix "app_" and 4-character suffix ".log" are removed, leaving "east".
          instanceName = fullName.substring(fileName.substring(0, instanceStIndx).replace("*", "").length(), fullName.length() - stSkipPattern.length());

          cmonLog.debugLogAlways(className, "getInstanceName", "", "", "Exact Instance Name - " + instanceName + " matching the user condition - " + fileName);

          fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
          cmonLog.debugLogAlways(className, "getInstanceName", "", "", "FileNameWithPath after replacing instance pattern with instance fetched from list -  " + fileNameWithPath);

        } else if (caller.equals("directory")) {
          // For directories the stored name is already trimmed to the instance part by
          // getInstanceFromDirPath, so it is used as is.
          instanceName = fileList.get(index).getInstanceName();
          cmonLog.debugLogAlways(className, "getInstanceName", "", "", "Exact Instance Name - " + instanceName + " matching the user condition - " + filePath);
          fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
          cmonLog.debugLogAlways(className, "getInstanceName", "", "", "FileNameWithPath after replacing instance pattern with instance fetched from list -  " + fileNameWithPath);
        }
        return instanceName;
      } catch (Exception e) {
        cmonLog.errorLog(className, "getInstanceName", "", "", "Error in fetching instance name from [" + caller + "]. Error - " + e.toString());
        return "NA";
      }
    }

    /**
     * Resolves a placeholder in the directory part. It lists sibling directories matching the
     * placeholder segment, keeps those holding a file that matches fileName, and claims one the
     * same way as getInstanceFromFileName. On success filePath points at the chosen directory and
     * fileNameWithPath carries the instance name.
     */
    private String getInstanceFromDirPath() {
      cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Method Called. File Path - " + filePath + " Index of " + INSTANCE_PATTERN + " pattern in filepath is - " + filePath.indexOf(INSTANCE_PATTERN) + ", Pattern = " + INSTANCE_PATTERN);
      try {
        
        int indexInstPattern = filePath.indexOf(INSTANCE_PATTERN);
        String originalFilePathWithName = fileNameWithPath;
        //find the index of file seperator before the instance pattern
        for (int i = indexInstPattern; i >= 0; i--) {
          // Walks back to the separator before the placeholder. Example: in
          // "/logs/$(Instance)/app" the '$' is at 6 and '/' at 5, giving base "/logs" and
          // remainder "$(Instance)/app".
          if (File.separatorChar == filePath.charAt(i)) {
            indexInstPattern = i;
            break;
          }
        }
        // Assumes a separator precedes the placeholder; filePath comes from an absolute spec split
        // at its last separator.
        String baseDirPath = filePath.substring(0, indexInstPattern);
        String exactPattern = filePath.substring(indexInstPattern + 1);
        cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Index of file seperator before the instance pattern - " + indexInstPattern + " Root Directory Path - " + baseDirPath + " Remaining Path - " + exactPattern);
        String instancePath = null;
        String instancePattern = null;
        String UnchangedPartOfPath;
        
        //Get the first directory to check for exact match condition
        if (exactPattern.contains(File.separator)) {
          // Only the first segment of the remainder holds the placeholder; the rest, e.g. "/app",
          // is appended unchanged to each matching directory.
          instancePattern = exactPattern.substring(0, exactPattern.indexOf(File.separator));
          UnchangedPartOfPath = exactPattern.substring(exactPattern.indexOf(File.separator));
          
        } else {
          instancePattern = exactPattern;
          UnchangedPartOfPath = File.separator;
        }
        
        String exactMatchPattern = instancePattern.replace(INSTANCE_PATTERN, "*");
        // Example: for "srv-$(Instance)-a", prefixLen is 4 and suffixLen 2, so the directory
        // "srv-east-a" yields substring(4, 8) = "east".
        int prefixLen = instancePattern.indexOf(INSTANCE_PATTERN);
        int suffixLen = instancePattern.length() - prefixLen - INSTANCE_PATTERN.length();

        cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Instance Pattern - " + instancePattern + "Exact Match Pattern - " + exactMatchPattern);

        //apply match condition
        File[] dirArray = null;
        File baseDir = new File(baseDirPath);

        // A missing base directory yields "NA", which makes parseOption stop through usage().
        if (!baseDir.exists()) {
          cmonLog.errorLog(className, "getInstanceFromDirPath", "", "", "Root directory [" + baseDirPath + "] is not exist");
          return "NA";
        }
        dirArray = baseDir.listFiles(new CustomFileFilter(exactMatchPattern));
        if (dirArray == null || dirArray.length == 0) {
          cmonLog.errorLog(className, "getInstanceFromDirPath", "", "", "No directories found for Base Directory - " + baseDir.getAbsolutePath());
        }
        cmonLog.debugLogAlways(className, "", "getInstanceFromDirPath", "", "Number of directories are found - " + dirArray.length);
        //List to store the directories matching the instance pattern as well as user condition.
        List<FileModel> dirList = new ArrayList<FileModel>();
        
        // Only directories count; plain files matching the segment are skipped.
        for (File f : dirArray) {
          if (f.isDirectory()) {
        	  
          instancePath = (f.getAbsolutePath() + UnchangedPartOfPath);

          cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Found Directory Path = " + f.getAbsolutePath() + " for pattern Pattern = " + instancePattern);

          // A local set that shadows the field, so this scan does not disturb the file list used
          // by setLatestFile.
          TreeSet sortedSetOfFiles = new TreeSet(new CustomComparator()) {
            @Override
            public boolean addAll(Collection c) {
              super.clear();
              return super.addAll(c);
            }
          };
          
          //Again check for given condition on user defined condition file name
          File dirPath = new File(instancePath);
          
          cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "New file path - " + instancePath);
          if (!dirPath.exists()) {
            cmonLog.errorLog(className, "getInstanceFromDirPath", "", "", "Directory(" + instancePath + ") is not exist");
          } else {
            // Within each instance directory the same fileName pattern is applied, and last()
            // picks the newest match.
            sortedSetOfFiles.addAll(Arrays.asList(dirPath.listFiles(new CustomFileFilter(fileName))));
            cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Size of sorted file list - " + sortedSetOfFiles.size());
            // Directories without a matching file are dropped, so only instances that already have
            // a log become candidates.
            if (sortedSetOfFiles.size() > 0)
            dirList.add(new FileModel(f.getName().substring(prefixLen, f.getName().length() - suffixLen), instancePath, (File) sortedSetOfFiles.last()));

          }
         }
        }
         cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Sequence thread id - " + sequenceThreadID + " Directory List Size - " + dirList.size() + " Directory List - " + dirList);

        if (dirList.size() <= 0)
          return "NA";

        // sort the dirList
        Collections.sort(dirList);

        //Assign directories according to their sequence id: 0,1,2,3....
        if (dirList.size() > sequenceThreadID) {

          // Set provisionally; a successful claim below overwrites it with the claimed directory.
          filePath = dirList.get(sequenceThreadID).getDirPath();

          controllerAddressKey = getIPAddress();

          // Same claim loop as in getInstanceFromFileName: skip candidates whose path this IP
          // already holds and claim the first free one.
          for (int i = 0; i < dirList.size(); i++) {
            String instanceName = getInstance(i, dirList, "directory");

            cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Instance name fetched - " + instanceName);
            int instanceExistsCount = 0;
            cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "instanceSeqMap size present in CavMonAgent class - " + CavMonAgent.instanceSeqMap.size());
            for (String key : CavMonAgent.instanceSeqMap.keySet()) {
              String[] strIP = key.split("_");
              cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Key of instanceSeqMap - " + key + ", fileNameWithPath - " + fileNameWithPath + ", controllerAddress - " + controllerAddressKey);
              if (CavMonAgent.instanceSeqMap.get(key).equals(fileNameWithPath) && strIP[0].equals(controllerAddressKey)) {
                cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Instance [" + instanceName + "] fetched is already assigned to [" + key + "] having corresponding value [" + CavMonAgent.instanceSeqMap.get(key) + "]");
                fileNameWithPath = originalFilePathWithName;
                cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "fileNameWithPath - " + fileNameWithPath);
                break;
              }
              instanceExistsCount++;
            }
            cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "instanceExistsCount - " + instanceExistsCount);
            if (instanceExistsCount >= CavMonAgent.instanceSeqMap.size()) {
              controllerAddressKey = controllerAddressKey + "_" + sequenceThreadID;
              //Replace Instance pattern with instance fetched from directory name
              filePath = dirList.get((sequenceThreadID + i) % dirList.size()).getDirPath();
              fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
              cmonLog.debugLogAlways(className, "getInstanceFromDirPath", "", "", "Adding in instanceSeqMap. Key - " + controllerAddressKey + " Value - " + fileNameWithPath);
              CavMonAgent.instanceSeqMap.put(controllerAddressKey, fileNameWithPath);
              return instanceName;
            }
          }
        } else {
          cmonLog.errorLog(className, "getInstanceFromDirPath", "", "", "Sequence id - " + sequenceThreadID + " is greater than the directory fetched from [" + fileNameWithPath + "]");
          return "NA";
        }

      } catch (Exception ex) {
        cmonLog.errorLog(className, "getInstanceFromDirPath", "", "", "Error in fetching instance name from directory path - " + ex.toString());
        return "NA";
      }
      return "NA";
    }

    /**
     * Returns the peer's address from the Server socket or the connection, or null if that lookup
     * throws.
     */
    private String getIPAddress() {
      cmonLog.debugLogAlways(className, "getIPAddress", "", "", "Method Called.");
      String clientIPAddress = "";
      try {

        if(server != null)
          clientIPAddress = server.clientSocket.getInetAddress().getHostAddress();	
        else
          clientIPAddress = serverSendConFileMngr.getConnection().getRemoteHost();

        cmonLog.debugLogAlways(className, "getIPAddress", "", "", "IP Address from where request has arrived - " + clientIPAddress);

        return clientIPAddress;
      } catch (Exception ex) {
        cmonLog.errorLog(className, "getIPAddress", "", "", "Error in get IP address from where request has arrived - " + ex.toString());
        return null;
      }
    }

  /**
	 * Get the argument of an option.
	 * Report a duplicate switch when the option was already given.
	 * @param isFlagSet	Whether the option has already been used in the command.
	 * @param opt Option for which argument needs to be found.
	 * @param g Getopts object.
	 * @return Return the option argument.
	 */
  private String getAndCheckOptArg(boolean isFlagSet, int opt, Getopt g) {
	  // opt is an int, so messages show the character code, e.g. 102 for 'f'.
	  if (debugLevel > 0) cmonLog.debugLogAlways(className, "getAndCheckOptArg", "", "", "Method called. opt = " + opt);
	  String mainOptionArg = g.getOptarg();
	  
	  // usage() closes the session but does not stop parsing; the argument is still returned.
	  if(isFlagSet)
	  	usage("Duplicate " + opt + " option.");
	  
	  // An argument starting with '-' is treated as a missing value, so negative numbers such as
	  // "-o -5" are reported through usage().
	  if (mainOptionArg == null || mainOptionArg.startsWith("-"))
		usage("Invalid option argument - " + mainOptionArg + ", for option " + opt);

	  if (debugLevel > 0)
		  cmonLog.debugLogAlways(className, "getAndCheckOptArg", "", "", "Argument for option " + opt + " is " + mainOptionArg);

	  return mainOptionArg;
  }

  /**
   * Records the error, sends status=ERROR with code LPS_E100 to the peer and closes the session.
   * In main mode closeSession exits the process, so parsing ends there.
   */
  private void usage(String usageString) {
    isOptionError = true;
    logErrorMsg("LPS_E100", "Arguments are not correct" + usageString);
    cmonLog.errorLog(className, "usage", "", "", usageString);
    closeSession();
  }

  /**
   * Releases resources in order: the file handle, the claimed instance slot, then the reader or
   * connection. Last it destroys the Server or, in main mode, exits the JVM with status 0.
   * Exceptions are logged and not rethrown.
   */
  public void closeSession() {
	  try {
	  	cmonLog.debugLogAlways(className, "closeSession", "", "", "Method called. Going to cleanup before shutdown");
	    
	    if(rafLogFile != null) {
	      if (debugLevel > 0)
		   cmonLog.debugLogAlways(className, "closeSession", "", "", "Closing currently open file - " + lastFile.getAbsolutePath());
	    	rafLogFile.close();
	    }

			// Frees the instanceSeqMap slot so another session from the same IP can claim this
			// instance.
			if(!instanceName.equals("NA")) {

				if(CavMonAgent.instanceSeqMap.containsKey(controllerAddressKey))
				CavMonAgent.instanceSeqMap.remove(controllerAddressKey);
				cmonLog.debugLogAlways(className, "closeSession", "", "", "Removed entry for " + controllerAddressKey);
			}

	    // In Server mode only the reader is closed here, and server.destroy() below handles the
	    // rest.
	    if(server != null) {
				if(br != null) {
					cmonLog.debugLogAlways(className, "closeSession", "", "", "Closing Buffered reader stream.");
					br.close();
					br = null;
				}
			} else if (serverSendConFileMngr != null && serverSendConFileMngr.getConnection() != null) {

				serverSendConFileMngr.closeConnection();
			}
	    
			// In main mode the process ends here, so no code after a closeSession call runs.
			if(isfromMain == false) {

				if(server != null)
				server.destroy();
			} else
				System.exit(0);
	    
            
    } catch (Exception ex) {
  		cmonLog.stackTraceLog(className, "closeSession", "", "", "Exception in closeSession()", ex);
  		cmonLog.debugLogAlways(className, "closeSession", "", "", "Exception in closeSession()");
    }
  }

  /**
   * Resets the read position and header counters for a newly adopted file and closes the old
   * handle. Callers assign the new handle only after this call, since doing it first would close
   * the new handle too.
   */
  private void resetForNewFile() throws Exception {
	if (debugLevel > 0) 
		cmonLog.debugLogAlways(className, "resetForNewFile", "", "", "Method started");
	offSet = 0;
	headerCounter = 0;
	// Each new file gets its own header skip, e.g. with -h 2 the first two lines of every adopted
	// file are not sent.
	linesToBeSkipped = hedNum;
		
	if(rafLogFile != null)
		rafLogFile.close();

	rafLogFile = null;
  }

  /**
   * Returns FALSE to keep reading (same file, restarted truncated file or switched newer file),
   * TRUE when the followed file is gone and runOnce must search again, and EXIT when the session
   * was closed. Any exception returns TRUE only if lastFile is already null.
   */
  private int checkFileRollover(File checkFilePath) {
  	if (debugLevel > 0)
		cmonLog.debugLogAlways(className, "checkFileRollover", "", "", "Method started");

  	RandomAccessFile rafTempFile = null;
  	try {
  		if (lastFile.exists()) {
  	    	rafTempFile = new RandomAccessFile(lastFile, "r");
  	    	long size = rafTempFile.length ();

			if (debugLevel > 0)
				cmonLog.debugLogAlways(className, "checkFileRollover", "", "",
			    "Currently fetch file from directory(" + filePath + ") name as ( " + lastFile.getName()
			        + "),  hold Offset = " + offSet + ", fetched file size = " + size);
	    	
  	         // A size below the saved offset means the file was truncated or replaced in place.
  	         // Example: offset 5000 and size 1200 make the read restart at 0 on a fresh handle.
  	         if(size < offSet) { 
				if (debugLevel > 0)				
					cmonLog.debugLogAlways(className, "checkFileRollover", "", "", "File ( " + lastFile.getAbsolutePath() + ") is replaced by new file as last offset ("
						+ offSet + ") is greater than current file size (" + size + "). Going to read this file from the beggining (Setting offset to 0)");
	    		 
              // Reset closes the old handle before the temporary one on the same path becomes
              // current.
              resetForNewFile();
	    		rafLogFile = rafTempFile;
  	    	}
  	    	else {
  	    		rafTempFile.close();
  	    		rafTempFile = null;
  	    		
				// An exact file name without wildcards cannot have a newer sibling, so no
				// directory listing is needed.
				if (lastFile.getName().equals(fileName))
					return FALSE;

				if (debugLevel > 0)
					cmonLog.debugLogAlways(className, "checkFileRollover", "", "", "Reqular expression is given, comparing the current File " + lastFile.getAbsolutePath());

				// setLatestFile may switch lastFile to a newer match starting at offset 0. That
				// still returns FALSE here so the reading loop continues.
				if (setLatestFile(checkFilePath) == EXIT)
    				return EXIT;
    		}
  	    	return FALSE;
      } else {
	    	// lastFile does not exist anymore
						
		    cmonLog.errorLog(className, "checkFileRollover", "", "",
			    "Warning: File ( " + lastFile.getAbsolutePath() + ") is no longer existing. It is either removed or renamed. File will read again when created");
		    
		    // Marks the next open as a re-open, so firstTimeToReadFile starts the new file at
		    // offset 0 rather than at its end.
		    isFirstTime = 2;
		    lastFile = null;
	    	
	    	resetForNewFile();
	    }
		
	} catch (Exception ex) {
		cmonLog.stackTraceLog(className, "checkFileRollover", "", "", "Exception in checking file rollover for file - " + lastFile, ex);
		// The temporary handle is closed unless it was already adopted as rafLogFile.
		if (rafTempFile != rafLogFile)
			CmonUtils.closeResource(rafTempFile);
		return (lastFile == null) ? TRUE : FALSE;
	}
  	
	return TRUE;
  }

  /**
   * Reads one heartbeat line and maps the result to TRUE or EXIT. A read timeout is the normal
   * case when the peer is quiet, and getPostErrorStatus judges it. A null line means the peer
   * closed, and any other failure also ends the session.
   */
  private int readHearBeatMessageFromLPS()
  {
	  // reads the heartbeat sent by LPS on the connection
	  
	  if(debugLevel > 1)
		  cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "", "", "method called, Socket = " +getSocketAddress()+ ", Log File Path = " + fileNameWithPath);
		
	    long beforeReadTime = System.currentTimeMillis();
	    long endTime = 0;
	    try
	    {
	      beforeReadTime = System.currentTimeMillis();
	      String heartBeatFromLPS = readHeartBeartMessage(); 
	      // A line arrived, so the run of early timeouts is broken.
	      interuptTimeOutCount = 0;
	      if(heartBeatFromLPS == null)
	      {
	        cmonLog.debugLogAlways(className, "readHearBeatMessageFromLPS", "", "", "Heart Beat recieved \"null\" form LPS on Socket - " + getSocketAddress()+ " for file - " + lastFile + " , for TestRun= " + strTestRun+ " may be TestRun is over.");
	        closeSession();
	        return EXIT;
	      }
	      if(debugLevel > 1)
	        cmonLog.debugLogAlways(className, "readHearBeatMessageFromLPS", "", "", "Heart Beat Message from LPS = " + heartBeatFromLPS + " on Socket - " + getSocketAddress()+ " for file - " + lastFile + " ,for TestRun = " + strTestRun);
	    } catch (ConnectionException e) {
	      // Only a timeout is tolerated; any other connection error closes the session.
	      if(e.getError().equals(ConnectionError.SOCKET_TIME_OUT)){
	        if(getPostErrorStatus(beforeReadTime, endTime) == EXIT)
	        return EXIT;
	      } else {
	        cmonLog.stackTraceLog(className, "readHearBeatMessageFromLPS", "", "", "Error in reading Heart Beat from LPS. Socket =  " + getSocketAddress(), e);
	        closeSession();
	        return EXIT;
	      }
	    } catch ( SocketTimeoutException ex) { // thrown by br.readLine on socket timeout
	    	if(getPostErrorStatus(beforeReadTime, endTime) == EXIT)
	         return EXIT;
		} catch (Exception ex) {
	    	 logErrorMsg("LPS_E101", "Error in reading Heart Beat from LPS");
	    	 cmonLog.stackTraceLog(className, "readHearBeatMessageFromLPS", "", "", "Error in reading Heart Beat from LPS. Socket =  " + getSocketAddress() + " , File as - (" + lastFile + ") . Test run (" + strTestRun + ") may be over", ex);
	         closeSession();
	         return EXIT;//we will close connection for LPS side)
	    }
	  return TRUE;
  }
  
  /**
   * Counts timeouts that returned sooner than interval, which happens when the connection no
   * longer blocks. Example: with interval 1000, a timeout after 3 ms adds one, and 100 such in a
   * row end the session. A timeout lasting the full interval resets the count.
   */
  private byte getPostErrorStatus(long beforeReadTime, long endTime)
  {

	    if(debugLevel > 1)
	      cmonLog.debugLogAlways(className, "getPostErrorStatus", "", "", "Sleep interval " + interval + " ms is over. Going to read file now.");
	    endTime = System.currentTimeMillis();

	    if (endTime - beforeReadTime < interval)// TIMEOUT occurred before interval reached
	    {
	      interuptTimeOutCount++;
	      if(debugLevel > 1)
	        cmonLog.debugLogAlways(className, "getPostErrorStatus", "", "", "Socket ("+ getSocketAddress() + ") timeout (" + (endTime - beforeReadTime) + " ms) occurred before interval time ("+ interval + " ms), so incremented counter = " + interuptTimeOutCount);
	      if(interuptMaxTimeOutCounter == interuptTimeOutCount)// threashold crossed  
	      {
	        cmonLog.debugLogAlways(className, "getPostErrorStatus", "", "", "Number of Socket Time outs ("+interuptTimeOutCount+") is coming before interval more than max threshold (" + interuptMaxTimeOutCounter + ") , So may be connection is closed with LPS on Socket - " + getSocketAddress()+ " for file - " + lastFile.getAbsolutePath() + " , For TestRun = " + strTestRun);
	        closeSession();
	        return EXIT;
	      }
	    } else
	      interuptTimeOutCount = 0;
	    return TRUE;

  }

  /**
   * Main reading loop, returning only when the session ends. The outer part retries opening the
   * newest matching file; once one is open, each pass does an optional rollover or test-over
   * check, sends new bytes, reads a heartbeat and sleeps for interval.
   */
  private void runOnce() {
	  
	  if (debugLevel > 0)
		  cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
	  
	  // Allocated once per run with the -s size; all passes reuse it.
	  byteBuff = new byte[noOfBytesToRead];
		if(preDate == null)
		preDate = new Date();
	  File checkFilePath = new File(filePath);
	  byte retValTR = TRUE;
	  // number of loop iterations between two file rollover checks
	  long checkRollOverIntervalLoops = (checkForFileRolloverInterval) / interval;

	  // Example: a rollover interval of 60000 and an interval of 120000 give 0 by integer
	  // division, which is raised to 1 so the modulo below never divides by zero.
	  if (checkRollOverIntervalLoops == 0) {
	    cmonLog.debugLogAlways(className, "runOnce", "", "", "check rollover interval(" + checkForFileRolloverInterval + ") is less than intveral(" + interval + "), so log check rollover interval would be same as interval");
	    
	    checkRollOverIntervalLoops = 1;
      }
	  
	   // The throughput log reuses this period, so at debug levels above 0 it appears about once
	   // per rollover interval.
	   checkLogIntervalCount = checkRollOverIntervalLoops;    
	  try {
		  
		  // In main mode the data goes to standard output instead of a socket.
		  if(isfromMain == true){
		  		 PrintStream pStream= System.out;
	  	     outTOClient = new DataOutputStream(pStream);
		  }
		  
		// Labelled so a TRUE from checkFileRollover can leave the reading loop and search for a
		// file again.
		MainLoop: 
		  while (true) {
			  interuptTimeOutCount = 0;
			  // Retry loop: when no file can be opened yet, the heartbeat read waits up to one
			  // interval before the next attempt, and an EXIT heartbeat ends the run.
			  do {
					if (isCheckTR) {
						// A result of 1 from isTestOver means the test run has finished.
						if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
						  closeSession();
							return;
						}
										
						if (monitorExecutor != null && monitorExecutor.isMonitorOver()) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + " by executor");
							closeSession();
							return;
					}
							}			
				  
				  	// TRUE means a file is open and positioned, FALSE means no file yet, and EXIT
				  	// means the session is closed.
				  	int retVal = firstTimeToReadFile(checkFilePath);
				  cmonLog.debugLog(className, "runOnce", "", "", "First Time Read File Return VALUE =" + retVal);
					if(retVal == EXIT)
				  return;
				  
					if(retVal == TRUE)
						{
						// From now on a re-open after removal starts new files at offset 0.
						isFirstTime = 0;
						int mainLoopCount = 0;
						isFileUpdate = false;
						interuptTimeOutCount = 0;
						
						int isCriticalTime = 0;
						// Ten minutes expressed as passes, e.g. 600 with a 1000 ms interval.
						long maxCriticalCount = ((10*60*1000)/interval);// 10 min with less loop count
						while (true) {
							mainLoopCount++;
							nextDate = new Date();
							
							// getDay() is the day of the week, so a change means midnight has
							// passed. For the next ten minutes rollover is checked about every 5
							// seconds to catch files rotated at day change.
							if(preDate.getDay() != nextDate.getDay())//day changed: check file rollover more often for 10 minutes
								{
								preDate = nextDate;
								// Example: with a 1000 ms interval the check runs every 5 passes.
								// Intervals over 5000 give 0, which becomes 1, i.e. every pass.
								checkRollOverIntervalLoops = ((5*1000)/interval);//5 sec frequent chek for 10 minutes
								if(checkRollOverIntervalLoops == 0)
									checkRollOverIntervalLoops = 1;
								else
									cmonLog.debugLogAlways(className, "runOnce", "", "", "Day("+ preDate.toString() +") has been changed to " + nextDate.toString() + ", so log file rollover interval would be 5 secs for 10 minutes, if log interval is more then 5 secs.");
								
								isCriticalTime = 1;
								// Restarts the pass count so the new, shorter period lines up with
								// the modulo below.
								mainLoopCount = 1;
								if(debugLevel > 1)
									cmonLog.debugLogAlways(className, "runOnce", "", "", "isCriticalTime = " + isCriticalTime+ ", loopCount = " + mainLoopCount + ", maxCriticalCount = " + maxCriticalCount);
							}
							
							if(isCriticalTime > 0)
							{
								// Counts passes since the day change. When it reaches
								// maxCriticalCount the normal period is restored.
								isCriticalTime++;
								if(debugLevel > 1)
								{
									cmonLog.debugLogAlways(className, "runOnce", "", "", "After day("+ preDate.toString() +") change, isCriticalTime = " + isCriticalTime+ ", loopCount = " + mainLoopCount + ", maxCriticalCount = " + maxCriticalCount);
								}
								if(maxCriticalCount == isCriticalTime)
								{
									isCriticalTime = 0;
									checkRollOverIntervalLoops = ((checkForFileRolloverInterval)/interval);
									if(checkRollOverIntervalLoops == 0)
										checkRollOverIntervalLoops = 1;
									
									cmonLog.debugLogAlways(className, "runOnce", "", "", "After day("+ preDate.toString() +"), 10 minutes in compeled, so check file rollover interval will as previous = " + (checkForFileRolloverInterval)+ " ms.");	
								}
							}
							
							// Both the test-over and the rollover checks run only on passes where
							// the count is a multiple of the period.
							if(mainLoopCount%(checkRollOverIntervalLoops) == 0) {
	
								if (isCheckTR) {
									if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
							    if (debugLevel > 0) 
										cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
							   closeSession();
							    return;

							}
										
							if (monitorExecutor != null && monitorExecutor.isMonitorOver()) {
							   cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + " by executor");
								closeSession();
								return;
													}
						} 

							  // Skipped when data was read since the last due point. An actively
							  // written file is thus checked only after a full period without new
							  // data.
							  if (isFileUpdate == false) {
								  retVal = checkFileRollover(checkFilePath);
								  if (retVal == TRUE)
										continue MainLoop;
									else if (retVal == EXIT)
									return;
							  } else
								isFileUpdate = false;
							  }
							
							// Sends whatever was appended since offSet; EXIT means sending failed
							// and the session is closed.
							retVal = getAndSetDataFromFile(cmonUtils, cmonLog);
							if(retVal == EXIT)
									return;
						
							/**
							 * read the heartbeat from LPS on every loop
							 */
							retVal = readHearBeatMessageFromLPS();
							
							// The heartbeat read blocks for up to one interval, and the sleep adds
							// another interval. A quiet pass therefore lasts about twice interval.
							if(retVal == EXIT)
								return;
							// sleep for the monitor interval
							Thread.sleep(interval);
						}
					}
				  else
				     isFirstTime++;
		
			  } while (readHearBeatMessageFromLPS() != EXIT);
			  // Reached when the retry loop sees EXIT from the heartbeat, i.e. the session is
			  // closed.
			  return;
		  }
		
	} catch (Exception ex) {
		// Any unexpected exception reports code LPS_E102 to the peer and closes the session.
		logErrorMsg("LPS_E102", "Error in runOnce. " + ex.getMessage());
		cmonLog.stackTraceLog(className, "runOnce", "", "", "Error in runOnce", ex);
		closeSession();
	}
	
  }

  /**
   * Checks that filePath is an existing directory, opens the newest matching file and, if the
   * header was not sent yet, sends it. It then sets the start offset: on the initial attempt the
   * end of file (or -o with -i) after the header lines are accounted for, otherwise 0.
   */
  public int firstTimeToReadFile(File checkFilePath) {

		if (debugLevel > 0)
			cmonLog.debugLogAlways(className, "firstTimeToReadFile", "", "", "method called");

		// Path problems end the session at once rather than being retried.
		if (!checkFilePath.exists()) {
			logErrorMsg("LPS_E100", "Path not found - '" + filePath + "'");
			cmonLog.errorLog(className, "Path not found - '" + filePath + "'", "", "",
			    "Given Path for file does not exist. Path - " + filePath);
			closeSession();
			return EXIT;// cavmonagent exit from this session because problem in path
		}

		if (!checkFilePath.isDirectory()) {
			logErrorMsg("LPS_E100", "Given path is not a directory. Path - '" + filePath + "'");

			cmonLog.errorLog(className, "firstTimeToReadFile", "", "",
			    "Given path is not a directory. Path - " + filePath);
			closeSession();
			return EXIT;// cavmonagent exit from this session because problem in path
		}

		if (debugLevel > 0)
			cmonLog.debugLogAlways(className, "firstTimeToReadFile", "", "",
		    "fetch the file name " + fileName + " in retry count = " + isFirstTime);

		// FALSE here means no matching file exists yet. setLatestFile has already sent a "No file
		// found" error to the peer, and that repeats on every retry.
		int retVal = setLatestFile(checkFilePath);
		if (retVal == EXIT)
			return EXIT;

		if (retVal == FALSE)
			return FALSE;

		// The header must precede any data, because the peer receives the file name from it.
		if (!isFileNameSendToLPS) {
			try {
				sendPreMessageAsFileName();
			} catch (Exception ex) {
				logErrorMsg("LPS_E100", "Caught Exception in sending access log response message to Socket = " + getSocketAddress() + ".\n"+ ex.getMessage());

				cmonLog.stackTraceLog(className, "firstTimeToReadFile", "", "",
			    "Caught Exception in sending access log response message to Socket = " + getSocketAddress() + "\r\nException - ",
			    ex);
				closeSession();
				return EXIT;// cavmonagent exit from this session
			}
		}
		// go to the end of the log file and set offset
		// we will skip header only for the first time only.
		if (isFirstTime == 1) {
			// checkAndSkipHeaderLine returns how many header lines the file still lacks. Lines
			// already present lie before the end offset and are never sent.
			if (hedNum != 0) {
				linesToBeSkipped = checkAndSkipHeaderLine();
				if (debugLevel > 1)
					cmonLog.debugLogAlways(className, "firstTimeToReadFile", "", "", "no of lines to be skipped:" + linesToBeSkipped);
			}

			// With the test-run check on, only lines written from now on are sent. With -i,
			// reading starts at -o, which defaults to 0 and thus the whole file.
			if (isCheckTR)//case of TR running or given offset
				offSet = lastFile.length();
			else
				offSet = givenOffSet;

		} else {
			// A file that appeared after startup, or replaced a removed one, is sent from its
			// first byte.
			offSet = 0;
		}

		cmonLog.debugLogAlways(className, "firstTimeToReadFile", "", "", "File name is " + lastFile.getName() + " with initial size of " + offSet);

		return TRUE;// proceed
	}

  /**
   * A label for log messages: the Server's client name, the connection's address, or "Console"
   * when neither exists.
   */
  public String getSocketAddress(){
	  if(server != null)
	  return server.clientSocketName;
	  if(serverSendConFileMngr != null && serverSendConFileMngr.getConnection() != null)
	  return serverSendConFileMngr.getSocketAddress();
	  return "Console";	  
  }
  
  private void sendData(byte[] buff, int size) throws Exception {
	  
	  if (debugLevel > 0)
		  cmonLog.debugLog(className, "sendData", "", "", "Method called. Data Length = " + size + ", Address = " + getSocketAddress()+ ", file path = " + fileNameWithPath);

    // Server and main mode write straight to the stream and flush, so each chunk leaves
    // immediately. Otherwise the connection manager sends the bytes.
    if(server != null || isfromMain) {
	
		outTOClient.write(buff, 0, size);
    outTOClient.flush();
    } else {

     serverSendConFileMngr.getConnection().sendRequest(buff, 0, size);
    }
  }
  
  /**
   * Returns the next heartbeat line, or null when the peer or connection is gone. In Server mode a
   * read timeout throws SocketTimeoutException, which the caller handles.
   */
  private String readHeartBeartMessage() throws ConnectionException, Exception {
	  
	  if (debugLevel > 1) 
		  cmonLog.debugLog(className, "readHeartBeartMessage", "", "", "Method called. Socket = " + getSocketAddress()+ ", log file path = " + fileNameWithPath);
	    
	  /**
	   * If user kill the client then server got null message, so we will finish session at that time
	   */
	    if(server != null) {
			   return br.readLine();
	    } else if (isfromMain) {
	    	// Main mode has no peer, so a sleep stands in for the heartbeat wait and an empty,
	    	// non-null line keeps the loop going.
	    	Thread.sleep(interval);
	    	return "";
	    } else {
					// Without a live connection the method returns null, which the caller treats
					// as the end of the session.
					if(serverSendConFileMngr != null && serverSendConFileMngr.getConnection() != null && serverSendConFileMngr.getConnection().isConnected()){

						return serverSendConFileMngr.getConnection().readResponseLine();
					}
	    		return null;
	    }
  }
	  
  private void sendPreMessageAsFileName() throws Exception {
		
		String responseMessage = null;
		// Example: file "app log.txt" with instance east gives
		// "cm_get_file_rep:app_log.txt,Instance=east" plus a newline, since spaces become
		// underscores.
		if(!instanceName.equals("NA"))
		responseMessage = "cm_get_file_rep:" + lastFile.getName().replace(" ", "_") + ",Instance=" + instanceName + "\n";
		else
		responseMessage = "cm_get_file_rep:" + lastFile.getName().replace(" ", "_") + "\n";

    if(server != null || isfromMain) {
			  // writeBytes writes only the low byte of each character of the message.
			  outTOClient.writeBytes(responseMessage);
			  outTOClient.flush();
    } else {

	serverSendConFileMngr.getConnection().sendRequest(responseMessage);
    }
		isFileNameSendToLPS = true;
	  
		cmonLog.debugLogAlways(className, "sendPreMessageAsFileName", "", "", "response send  :" + responseMessage + ", Socket = " + getSocketAddress());
  }
  
  /**
   * Counts up to hedNum lines in the current file and returns how many are still missing. Example:
   * hedNum 3 and a one-line file give 2, which are then skipped from later data. It returns 0 when
   * the file already holds them all or when reading fails.
   */
  private int checkAndSkipHeaderLine() {
  	try {
			if (debugLevel > 1)
				cmonLog.debugLogAlways(className, "checkAndSkipHeaderLine", "", "", "Method called");

			FileInputStream fins = new FileInputStream(lastFile);
			BufferedReader brLogFile = new BufferedReader(new InputStreamReader(fins));

			String fileContent = "";
			int numberOfHeader = 0;
			while (numberOfHeader != hedNum) {
	    	fileContent = brLogFile.readLine();
				if (fileContent == null) //header
					break;
				numberOfHeader++;
			}

			brLogFile.close();
			fins.close();

			if (debugLevel > 1)
				cmonLog.debugLogAlways(className, "checkAndSkipHeaderLine", "", "", "no of lines read:" + numberOfHeader);

			if (numberOfHeader == hedNum)
				return 0;
			else {// file doest not have more than this line
				return hedNum - numberOfHeader;
			}
		} catch (Exception ex) {
    		cmonLog.stackTraceLog(className, "checkAndSkipHeaderLine", "", "", "Caught exception in Skipping Header Line from file - " + lastFile.getAbsolutePath(),
			    ex);
    	}
    	return 0;
  }
  
  /**
   * Sends "status=ERROR;Code=<code>;msg=<msg>" plus a newline to the peer and writes it to the
   * error log. A failed send is only logged, so callers go on to closeSession as planned.
   */
  private void logErrorMsg(String code, String msg) {
	  cmonLog.debugLogAlways(className, "logErrorMsg", "", "", "Method called.");
	    try {
	    	
	    	StringBuilder errorResponse = new StringBuilder();
			errorResponse.append("status=ERROR;Code=" + code).append(";msg="+ msg).append("\n");
	    	
    		if(cmonLog != null)
    			cmonLog.errorLog(className, "logErrorMsg", "", "", errorResponse.toString());
    		// getBytes() uses the platform default charset.
    		byte[] msgBytes = errorResponse.toString().getBytes();
    		sendData(msgBytes, msgBytes.length);
	    } catch (Exception ex) {
    		cmonLog.stackTraceLog(className, "logErrorMsg", "", "", "Exception in sending error", ex);
	    }
  }

  /**
   * One read pass: seek to offSet, skip any remaining header lines, then send up to
   * noOfCountTOLoop chunks and save the new file pointer as offSet. It returns EXIT only when
   * sending fails; read errors are logged and return TRUE.
   */
  @SuppressWarnings({ "unused", "resource" })
  public int getAndSetDataFromFile(CmonUtils cmonUtils, CmonLog cmonLog) {
	  
	  if (debugLevel > 1)
		  cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Method started, Socket = " + getSocketAddress()+ ", log file path = " + fileNameWithPath);
	  
	  	try {
		    long length = 0;
		    try {
		      // An empty file has nothing to send. This is also the normal state right after
		      // truncation to zero.
		      length = rafLogFile.length ();
		      if(length == 0)
		      return TRUE;
		    } catch(IOException e) {
		      cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception caught in retriving length of log file = " + lastFile.getAbsolutePath(), e);
		    }
	    
            if (debugLevel > 1)
		     cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Going to read from file - " + lastFile.getName());

			// The handle is repositioned every pass because offSet may have been reset by a
			// rollover or a new file.
			rafLogFile.seek(offSet);
			if (debugLevel > 1)
			    cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);

			// read only linesToBeSkipped and then onward we will read file
		    if (headerCounter != linesToBeSkipped && (linesToBeSkipped != 0)) {
		    	// Header lines are consumed with readLine, which moves the file pointer past them
		    	// so they are not sent. If the file ends early, headerCounter keeps its place for
		    	// the next pass.
		    	String lineRead = "";
		    	while (headerCounter != linesToBeSkipped) {
		    		lineRead = rafLogFile.readLine();
		    		if (lineRead == null)
		    			break;

		    		isFileUpdate = true;
		    		headerCounter++;
						if (debugLevel > 1)
				cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Skipping header line " + headerCounter);

		    	}
			
		    	if(lineRead == null && (debugLevel > 1))
			cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "",	"The given number of header is more than the total file content");
					if (debugLevel > 1)
			cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", hedNum + " lines ignored as header line");
			}
		    // we will start from the offset
			if (debugLevel > 1)
		cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Starting reading of file ...");
			try {
				int noOfByteRead = 0;
				int iterationCount = 0;

			    // The iteration count is checked first, so no extra chunk is read and lost once
			    // the cap is reached. Unread data stays in the file for the next pass.
			    while ((iterationCount != noOfCountTOLoop)
			        && (noOfByteRead = rafLogFile.read(byteBuff)) != -1) {
					// Marks activity so the next due rollover check is skipped.
					isFileUpdate = true;
			    	//setting the modification time of the file
			    	lastModificationDate = lastFile.lastModified();
			    	iterationCount++;

					if (debugLevel > 1)
			cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Total bytes read is " + noOfByteRead + " (Max bytes to read is " + noOfBytesToRead + "). Iteration count is " + iterationCount);
			    	if(debugLevel > 0)
			    		sentBytesToLPS += noOfByteRead;
			    	if(debugLevel > 2)
						cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "LogData = " + new String(byteBuff, 0, noOfByteRead));
			    	try{
			    		// Only noOfByteRead bytes are sent, so a short last chunk does not carry
			    		// stale buffer contents.
			    		sendData(byteBuff, noOfByteRead);
			    	} catch(Exception ex){
			        logErrorMsg("LPS_E102","Error in sending file - (" + lastFile.getAbsolutePath() + ") , contents to LPS");
			        cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Error in sending file - (" + lastFile.getAbsolutePath() + ") , contents to LPS. Socket =  " + getSocketAddress()+ ". Test run may be over", ex);
				 closeSession();
				return EXIT;
			    	}
			    }
				
			    /**
			     * we store current offset which will be used in next reading of the file
			     */
			    offSet = rafLogFile.getFilePointer();
				
				 // The throughput line is logged on the first pass (the count starts at 0) and
				 // then every checkLogIntervalCount passes.
				 if(debugLevel > 0)
				 {
				    // checkLogIntervalCount is at least 1 here because runOnce sets it from the
				    // clamped rollover period.
				    if ((logIntervalCount%checkLogIntervalCount) == 0)
				    {
				 	   String ipAddress = "";
						if (server != null)
				 	 ipAddress = server.clientSocket.toString();
					else if (serverSendConFileMngr.getConnection() != null)
						ipAddress = serverSendConFileMngr.getConnection().getRemoteHost()+":"+serverSendConFileMngr.getConnection().getRemotePort();
								
					cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Total bytes (" + sentBytesToLPS + ") sent to LPS in interval "+ checkForFileRolloverInterval + " ms. File = " + lastFile.getAbsolutePath() + ", File Pointer = " + rafLogFile.getFilePointer() + ", " + ipAddress);
					sentBytesToLPS = 0;
					logIntervalCount = 0;
				 }
				 logIntervalCount++;		
			   }
			     
			    if (debugLevel > 1)
			   	    	cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Reading of file - (" + lastFile.getAbsolutePath() + ") is over and send data on socket - " + getSocketAddress()+ " .Saving offset with Offset = " + offSet);
			    	
			} catch(Exception ex){
				  cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In reading the file - (" + lastFile.getAbsolutePath() + ").Socket - " + getSocketAddress(), ex);
			}
			return TRUE;
		    } catch (Exception ex) {
		    	cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", ex);
		    }

		    return TRUE;
  }

  /**
   * Lists files matching fileName in checkFilePath and adopts the newest one if no file is open or
   * a newer one appeared, returning TRUE. It returns FALSE when nothing matches or the newest is
   * already followed, and EXIT after any exception, including a directory that cannot be listed.
   */
  public int setLatestFile(File checkFilePath) {
	  try {
		  
		  if (debugLevel > 1)
			  cmonLog.debugLogAlways(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = " +fileName);
		  
		  // addAll replaces the previous listing, so last() reflects only the current directory
		  // contents.
		  sortedSetOfFiles.addAll(Arrays.asList(checkFilePath.listFiles(new CustomFileFilter(fileName))));
		  if (debugLevel > 1) 
			  cmonLog.debugLogAlways(className, "setLatestFile", "", "", "Fetched file list = " +sortedSetOfFiles);
		  
		  // With no match, lastFile is cleared so the next open is treated as a fresh search.
		  if(sortedSetOfFiles.size() <= 0) {
			  logErrorMsg("LPS_E100", "No file found with given specific expression(" + fileName + ") in the path -  '" + filePath + "'");
			  cmonLog.errorLog(className, "setLatestFile", "", "", "No file found with given specific expression(" + fileName + ") in the path - " + filePath);
			  
			  lastFile = null;
			  return FALSE;
		  }

		  /**
		   * else update current open file to the latest file in the File List
		   */
		  if (lastFile == null) {
			  if (debugLevel > 1)
				  cmonLog.debugLogAlways(className, "setLatestFile", "", "", "lastFile = " + lastFile + " so going to update lastFile");
			  
			  // Opening a file resets offset and header state first. firstTimeToReadFile then
			  // decides whether to start at the end or at 0.
			  lastFile = (File) sortedSetOfFiles.last();
			  lastModificationDate = lastFile.lastModified();
			  if (debugLevel > 0)	  
				  cmonLog.debugLogAlways(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
			  
			  resetForNewFile();
			  rafLogFile = new RandomAccessFile(lastFile, "r");
			  return TRUE;
		  }// if lastFile == null
		  else {
			  // A different newest file means the log rolled over. The old handle is closed and
			  // the new file is read from byte 0.
			  if (!sortedSetOfFiles.last().equals(lastFile) // next file is present, so switch and assume that lastFile is closed
					  ) {
				  lastFile = (File) sortedSetOfFiles.last();
				  lastModificationDate = lastFile.lastModified();
				  if (debugLevel > 0)	  
					  cmonLog.debugLogAlways(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
				  
				  resetForNewFile();
				  rafLogFile = new RandomAccessFile(lastFile, "r");
				  return TRUE;
			  }
		  }//else
		  // The newest match is the file already being followed, so nothing changes.
		  return FALSE;
	  } catch (Exception ex) {
		  // The error goes to the peer before the session is closed.
		  logErrorMsg("LPS_E100", "Exception in sending latest file = " + getSocketAddress() + ".\n"+ ex.getMessage());
		  cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", ex);
		  closeSession();
			  return EXIT;
	  }
  }
  
  /**
   * Orders files by last-modified time, oldest first, and by name when the times are equal.
   * Example: a.log at 100 and b.log at 200 give [a.log, b.log], so last() is b.log.
   */
  class CustomComparator implements Comparator<File> {  
			 @Override  
			 public int compare(File f1, File f2) {  
			     long t1 = f1.lastModified();  
			     long t2 = f2.lastModified();  
			     
			     if( t1 < t2 )  // older file first
				        return -1;  
				    else if( t1 > t2 )  // newer file last
				        return 1;  
				    else
				    {
				    	// Two files compare equal only with the same time and the same name, and
				    	// then the TreeSet keeps just one of them.
				    	if(f1.getName().equals(f2.getName()))
					    	return 0;
				    	else
				    		return f1.getName().compareTo(f2.getName());
				    }  
			 }  
    
  }
  
  /**
   * Accepts names that match a wildcard pattern, with each * replaced by a repeated character
   * class. The whole name must match, ignoring case, and all other characters keep their
   * regular-expression meaning.
   */
  class CustomFileFilter implements FilenameFilter {
	
	  	String fileNamePattern = "";
	  	public CustomFileFilter(String pattern) {

		// Done once per filter, while the regular expression itself is compiled on each accept
		// call.
		fileNamePattern = pattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
	  }

			 @Override  
			 public boolean accept(File f1, String f2) {  
	     
					 boolean isMatched = false;
     
	         Pattern pattern = Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE);
		    
					 Matcher matcher = pattern.matcher(f2);
	         // matches() requires the whole name to fit, so "app*" accepts "app.log" but not
	         // "myapp.log".
	         isMatched = matcher.matches();
	     
					 if((isMatched == true))
							return true;
     
					 return false;
			 }  
    
  }
  
  /**
   * Converts the tokens to strings for Getopt; String.valueOf turns a null element into "null"
   * instead of failing.
   */
  public String[] copyObjArrayToStringArray(Object[] oArray)
	{
		cmonLog.debugLogAlways(className, "copyObjArrayToStringArray", "", "", "Method Called");
		String strArray[] = new String[oArray.length];
		for (int i = 0; i < oArray.length; i++) {
			strArray[i] = String.valueOf(oArray[i]);
		}
		return strArray;
	}
  
  
  /**
   * Runs a standalone session that writes to standard output, with the test-run check on unless -i
   * is given. Every false return from parseOption comes after closeSession, which exits the
   * process in this mode, so runOnce starts only after parsing succeeded.
   */
  public static void main(String args[])
  {
	ServerSendFile tool = new ServerSendFile();
	tool.isfromMain = true;
    tool.parseOption(args);
    tool.runOnce(); 
  }
}
