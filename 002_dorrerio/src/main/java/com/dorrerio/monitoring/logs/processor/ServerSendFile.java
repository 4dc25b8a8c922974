/*
 * Tails a log file and streams newly appended bytes to a peer: a Server's socket, a
 * ConnectionManager connection, or standard output when started from main. Paths beginning
 * "__journald" are handed to JournalDLogReader instead. startSendFile tokenizes the arguments, and
 * parseOption validates them and resolves the directory and name pattern, optionally claiming an
 * $(Instance) value through the shared CavMonAgent.instanceSeqMap. runOnce then polls:
 * setLatestFile opens the newest match, getAndSetDataFromFile sends bytes from the saved offset, a
 * heartbeat read paces each poll, and checkFileRollover detects truncation or a newer file.
 * closeSession releases the file, the map entry and the connection whenever a step returns EXIT.
 */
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

/**
 * Nearly every field is mutable per-session state, written by parseOption and then read and
 * updated by the polling steps of runOnce.
 */
public class ServerSendFile {
  private static String className = "ServerSendFile";

  /**
   * Status codes shared by the polling helpers. TRUE means found or proceed, FALSE means nothing
   * new or not ready, and EXIT means closeSession has already run, so the caller must return at
   * once. TRUE is 0, so these are plain codes compared with ==, not booleans.
   */
  public static byte TRUE = 0, FALSE = 1, EXIT = 2; 
  /**
   * Poll interval in ms, also used as the socket read timeout. startSendFile() replaces it with
   * monParameters.getFrequency() and raises values under 10 to 1000.
   */
  long interval = 1 * 1000;
  /**
   * Header line count from -h. resetForNewFile copies it into linesToBeSkipped for every newly
   * opened file.
   */
  private int hedNum = 0;
  /**
   * offSet is the byte position in the current file where the next read starts. givenOffSet (-o)
   * becomes the start position of the first file only when -i has disabled the test-run check.
   */
  private long offSet = 0, givenOffSet = 0;
  /**
   * Header lines already skipped in the current file. It can grow across several polls until it
   * equals linesToBeSkipped.
   */
  private int headerCounter = 0;
  /**
   * 1 before the first successful open, 0 once reading has started, and above 1 after a failed
   * attempt or a vanished file. Only the value 1 starts reading at the file's end; any other value
   * starts at offset 0.
   */
  private int isFirstTime = 1; // first time firstTimeToReadFile()
  /**
   * noOfBytesToRead (-s) sizes byteBuff, and noOfCountTOLoop (-n) caps the buffer reads sent per
   * poll. With the defaults, at most 16384 * 10 = 163840 bytes go out per interval.
   */
  private int noOfBytesToRead = 16384, noOfCountTOLoop = 10;
  /**
   * Allocated in runOnce after parsing, so that it uses the -s size.
   */
  private byte[] byteBuff;
  private String debugLogfileName = "ServerSendFile_debug", errorLogfileName = "ServerSendFile_error", logfileNameExtn = ".log";
  /**
   * Set after the first cm_get_file_rep message and never cleared, so the name header goes out
   * once per session even when a newer file is opened later.
   */
  private boolean isFileNameSendToLPS = false;
  /**
   * Set by usage(). parseOption checks it only after the whole getopt loop, then returns false.
   */
  private boolean isOptionError = false;

  /**
   * Non-null only through the Server constructor. When set, output goes to its stream and
   * heartbeats come from br.
   */
  private Server server = null;
  /**
   * Supplies test run, partition id, arguments, frequency and environment for the command lookup.
   */
  public MonParameters monParameters = null;
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  /**
   * Heartbeat line reader in server mode; closeSession closes it and sets it to null.
   */
  private BufferedReader br = null;

  /**
   * Each keeps "NA" when the matching system property or parameter is absent. strTestRun is what
   * isTestOver is asked about.
   */
  private String strTestRun = "NA", strVectorName = "NA", strWorkDirectory = "NA",  fileNameWithPath = "", fileName = "", filePath = "";

  /**
   * Argument tokens handed to parseOption.
   */
  private String[] arrMessage = null;
  // addAll replaces the current content instead of adding to it
  private TreeSet sortedSetOfFiles = new TreeSet(new CustomComparator()){
    // Clearing before adding lets each setLatestFile call rebuild the set from a fresh directory
    // listing. Deleted files therefore drop out, and last() is always the newest file present now.
    public boolean addAll(Collection c) {
      super.clear();
      return super.addAll(c);
    }
  };
  /**
   * Byte stream to the peer. It is taken from the Server in startSendFile() and wraps standard
   * output in runOnce when started from main.
   */
  private DataOutputStream outTOClient = null;
  private OutputStream out;
  /**
   * isfromMain is set only by main(): output goes to standard output, heartbeats are simulated by
   * sleeping, and closeSession exits the JVM. isFileUpdate records that a poll consumed data since
   * the last periodic check.
   */
  private boolean isfromMain = false,isFileUpdate=false;
  /**
   * Header lines still to skip in the current file, after checkAndSkipHeaderLine has accounted for
   * those already present.
   */
  public int linesToBeSkipped = 0;
  /**
   * Rollover check period in ms (-r). runOnce divides it by interval to get a poll count, e.g.
   * 60000 / 1000 = 60 polls.
   */
  private long checkForFileRolloverInterval = 1 * 60 * 1000;
  /**
   * This class's own verbosity, set by -L and overridden by -Z; it is separate from
   * cmonLog.debugLevel.
   */
  private int debugLevel = 0;  // 1 -> Normal Mode/Info Mode
                          // 2 -> Debug Mode/Trace Mode
                          /// by default debug is zero, means error
  private int interuptMaxTimeOutCounter = 100;  // Max early socket timeouts before the session is closed
  /**
   * Consecutive early socket timeouts. It resets to 0 after a heartbeat line arrives or after a
   * timeout that lasted the full interval.
   */
  private int interuptTimeOutCount = 0;
  /**
   * Cleared by -i. This skips the test-run and executor checks, and the first read then starts at
   * givenOffSet instead of the file end.
   */
  private boolean isCheckTR = true;
  /**
   * logIntervalCount counts polls since the last byte-total log. Whenever it is a multiple of
   * checkLogIntervalCount, sentBytesToLPS is logged and both are reset.
   */
  private long logIntervalCount = 0, checkLogIntervalCount = 0, sentBytesToLPS = 0; // count decide the interval to display log message 
  /**
   * Newest matching file currently being read. Null means none is held, which makes setLatestFile
   * open the newest match afresh.
   */
  private File lastFile;
  /**
   * Read handle on lastFile; resetForNewFile closes it and drops it before a new one is assigned.
   */
  private RandomAccessFile rafLogFile;
  /**
   * Stored by startSendFile(Socket, String).
   */
  private Socket clientSocket = null;
  private long lastModificationDate;
  /**
   * Passed with strTestRun to isTestOver.
   */
  private long partitionID = 0;
  private String dumpFile = null;
  /**
   * preDate is the date of the last day-change check in runOnce; a differing weekday signals a new
   * day.
   */
  private Date preDate = null, nextDate = null;
  /**
   * Non-null only through the executor constructor. Together with server, it decides whether
   * getPartitionID reads a system property or monParameters.
   */
  private ServerSendFileEexecutor executor;
  /**
   * When set, its isMonitorOver() is checked alongside isTestOver and ends the session just the
   * same.
   */
  private MonitorExecutor monitorExecutor = null;
  private static byte LOG_FROM_FILE = 1, LOG_FROM_JOURANLD = 2 ;
  /**
   * parseOption switches this to journald when the path starts with "__journald", and
   * startSendFile() dispatches on it.
   */
  private byte readFrom = LOG_FROM_FILE;
  /**
   * Tokens after the ':' in a journald path, with -u and empty tokens removed.
   */
  ArrayList <String> jouServicetList = new ArrayList <String>();
  /**
   * Instance resolved from an $(Instance) placeholder. "NA" means none, so no Instance= suffix is
   * sent and closeSession has no map entry to remove.
   */
  private String instanceName = "NA";
  /**
   * The peer's IP, extended to IP_sequenceThreadID once an instance is claimed; this is the key of
   * this session's instanceSeqMap entry.
   */
  private String controllerAddressKey = null;
  /**
   * From -O. It is the first index tried in the sorted instance list, so monitors with different
   * ids start at different instances.
   */
  private int sequenceThreadID = 0;
  /**
   * Placeholder text searched for in the directory part and the file-name part of the path.
   */
  private static final String INSTANCE_PATTERN = "$(Instance)";
  /**
   * Managed connection used for timeout, reads, writes and peer address whenever server is null.
   */
  private ConnectionManager serverSendConFileMngr;
  /**
   * Used by main(). It builds its own config and logs with a "logs" path. With no server or
   * connection, output goes to standard output and heartbeats become sleeps.
   */
  public ServerSendFile() {
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");
    // Both server and executor are still null here, so the partition id comes from the
    // MON_PARTITION_IDX property.
    partitionID=getPartitionID(); 
    cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
  }


  /**
   * Executor entry point. All socket I/O later goes through serverSendConFileMngr, and the
   * partition id is taken directly from monParameters.
   */
  public ServerSendFile(ServerSendFileEexecutor executor, MonParameters monParameters, CmonLog cmonLog, CmonConfig cmonConfig, ConnectionManager serverSendConFileMngr, MonitorExecutor monitorExecutor) {
    this.executor = executor;
    this.monitorExecutor = monitorExecutor;
    this.monParameters = monParameters;
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
    this.serverSendConFileMngr=serverSendConFileMngr;
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    strTestRun = monParameters.getTestRun();

    if (debugLevel > 0) {
      cmonLog.debugLog(className, "ServerSendFile", "", "","Test run number = " + strTestRun);
    }

    partitionID = monParameters.getMonPartitionID();

    // The work directory and vector name are read from system properties only when they are set;
    // otherwise they keep "NA".
    if (System.getProperty("MON_NS_WDIR") != null) {
      strWorkDirectory = System.getProperty("MON_NS_WDIR");
    }

    if (debugLevel > 0) {
      cmonLog.debugLog(className, "ServerSendFile", "", "","fetch the netstorm work directory = " + strWorkDirectory);
    }

    if (System.getProperty("VECTOR_NAME") != null) {
      strVectorName = System.getProperty("VECTOR_NAME");
    }

    if (debugLevel > 0) {
     cmonLog.debugLog(className, "ServerSendFile", "", "","fetch the vector name = " + strVectorName);
    }
  }// End of  ServerSendFile


  /**
   * Monitor-server entry point. Output is later taken from server.outTOClient, and heartbeat lines
   * are read from br.
   */
  public ServerSendFile(Server server, MonParameters monParameters, CmonLog cmonLog, CmonConfig cmonConfig, BufferedReader br) {


    if (debugLevel>0) {
      cmonLog.debugLog(className,"ServerSendFile", "", "", "Method called.");
    }

    this.server = server;
    this.monParameters = monParameters;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    this.br = br;

    // The test run comes from the server's own parameters, not from the monParameters argument.
    strTestRun = server.monParameters.getTestRun();
    if (debugLevel > 0) {
      cmonLog.debugLog(className,"ServerSendFile", "", "", "Test run number = " + strTestRun);
    }
    // server is assigned by now, so getPartitionID takes the id from monParameters.
    partitionID=getPartitionID();

    if (System.getProperty("MON_NS_WDIR") != null) {
      strWorkDirectory = System.getProperty("MON_NS_WDIR");
    }

    if (debugLevel > 0) {
      cmonLog.debugLog(className,"ServerSendFile", "", "", "fetch the netstorm work directory = " + strWorkDirectory);
    }

    if (System.getProperty("VECTOR_NAME") != null) {
      strVectorName = System.getProperty("VECTOR_NAME");
    }

    if (debugLevel > 0) {
      cmonLog.debugLog(className,"ServerSendFile", "", "", "fetch the vector name = " + strVectorName);
    }
  }// End of constructor

  /**
   * Standalone mode (no server, no executor) parses MON_PARTITION_IDX and gives -1 when the
   * property is absent or not numeric, e.g. "abc" gives -1. Otherwise monParameters supplies the
   * id.
   */
  public long getPartitionID() {
    long partitionID = -1;
    if(server == null && executor == null){
      if (System.getProperty("MON_PARTITION_IDX") != null) {
        String strTmpPartitionID = System.getProperty("MON_PARTITION_IDX");
        try{
          partitionID = Long.parseLong(strTmpPartitionID);
        }catch(Exception ex){
          partitionID = -1;
        }
      }
    } else{
      partitionID = monParameters.getMonPartitionID();
    }

    return partitionID;
  }

  // Start ServerSendFile with the given command
  public void startSendFile(Socket clientSocket, String cmd) {
    // This variant only stores the socket and parses the command; unlike startSendFile() it never
    // starts the polling loop.
    this.clientSocket = clientSocket;
    String s = "";

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "startSendFile","", "", "Method called.");
    }

    try {
      ArrayList argsList=cmonUtils.getCommandTokensList(cmd);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className,"startSendFile", "", "","Total number of tokens:" + argsList.size());
      }
      Object[] objArray=argsList.toArray();
      // Converts the token list into the String[] form that Getopt needs.
      arrMessage = Arrays.copyOf(objArray,objArray.length,String[].class);



      parseOption(arrMessage);    
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "startSendFile", "", "", "Exception - ", e);
    }
  }// End of startSendFile


  // Start ServerSendFile using the arguments of the monitor parameters
  public void startSendFile() {


    String s = "";
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "startSendFile","", "", "Method called.");
    }

    try{
      // The default timeout of 1000 ms is applied before parsing; it is applied again below once
      // the configured frequency is known.
      if(server != null){   //server is Monitor Sever
        server.clientSocket.setSoTimeout((int)interval);
        outTOClient = server.outTOClient;
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startSendFile","", "", "Client Socket timeout set as - " + interval);
        }
      }
      else{   // monitor run form Executor
        serverSendConFileMngr.getConnection().setConnectionTimeOut((int)interval);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startSendFile","", "", "Client Socket timeout set as - " + interval);
        }
      }

      // Options come from the monitor parameters, trimmed and split into tokens by cmonUtils.
      String arguments = monParameters.getCmdArgs().trim();

       if(debugLevel > 0){
        cmonLog.debugLog(className, "startSendFile","", "", monParameters.getCmdArgs() + " agrument come from Lps.");
      }

      ArrayList argsList=cmonUtils.getCommandTokensList(arguments);
      if (debugLevel > 0) {
        cmonLog.debugLog(className,"startSendFile", "", "","Total number of tokens:" + argsList.size());
      }

      arrMessage = copyObjArrayToStringArray(argsList.toArray());

      // False means parseOption already reported the problem, and has usually closed the session,
      // so nothing is read.
      if(parseOption(arrMessage) == false)  {  
        return;
      }
      // A frequency of 5000, for example, gives a 5 s poll and a 5 s read timeout. Values under 10
      // fall back to 1000.
      interval = monParameters.getFrequency();

      if (interval < 10) { 
        cmonLog.errorLog(className, "startSendFile", "", "", "Warning: File content check interval too small. It should be >= 10 ms. Setting it to 1000 ms.");
        interval = 1000;
      }
      if(server != null) {
        server.clientSocket.setSoTimeout((int)interval);
      } else {
        serverSendConFileMngr.getConnection().setConnectionTimeOut((int)interval);
      }

      // Journald mode hands every parsed setting to JournalDLogReader. File mode runs runOnce,
      // which returns only when the session ends.
      if(readFrom == LOG_FROM_JOURANLD){
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className,"startSendFile","","", " Capture logs from JournalDLogReader");
        }
        new JournalDLogReader(strTestRun,partitionID,cmonConfig,cmonLog,cmonUtils,br,noOfCountTOLoop,jouServicetList,server,isfromMain,monParameters,interval,debugLevel,noOfBytesToRead,fileNameWithPath,serverSendConFileMngr).runOnce(); 
      }else{
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className,"startSendFile","","", "Capture log from runOnce");
        }
        runOnce();
      }
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className,"startSendFile","","", "Test is over = "+strTestRun);
      }
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "startSendFile", "", "", "Exception - ", e);
    }
  }// End of startSendFile


  /**
   * Turns Getopt options into fields and then resolves the log location. Exactly one of -c (a
   * command that yields the path) or -f (the path itself) is required. Returns false after
   * reporting through logErrorMsg or usage, usually with the session closed. True means fileName
   * and filePath are ready (file mode) or jouServicetList is filled (journald).
   */
  public boolean parseOption(String[] argus) {



    if (cmonLog.debugLevel >= CmonLog.INFO ) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    }

    String cFlag = "";
    String f = "";
    boolean is_c = false;
    boolean is_f = false;
    boolean is_s = false;
    boolean is_n = false;
    boolean is_h = false;
    boolean is_r = false;
    boolean is_L = false;
    boolean is_O = false;
    boolean is_o = false;
    boolean is_d = false;
    boolean is_Z = false;
    int Zval = 0;
    char ch;
    Getopt g = new Getopt("ServerSendFile", argus, "c:f:d:s:n:h:r:L:Z:o:O:iDW");          // If any option is added, add it here with ':' as per need
    // Stops Getopt from printing its own messages. Unknown options and options missing their
    // argument both come back as '?', which is ignored below.
    g.setOpterr(false);

    while ((ch = (char)g.getopt()) != (char)-1)  {
      switch (ch) {
        case 's':  // -s <number of bytes to read at a time>
          // getAndCheckOptArg reports duplicates and bad arguments through usage() but still
          // returns the text. A non-numeric -s value throws NumberFormatException out of
          // parseOption.
          String tmp = getAndCheckOptArg(is_s, ch, g); 
          is_s =true;
          noOfBytesToRead = Integer.parseInt(tmp);
          break;
        case 'c':
          cFlag = getAndCheckOptArg(is_c, ch, g);
          is_c = true;                   
          break;
        case 'f':
          fileNameWithPath = getAndCheckOptArg(is_f, ch, g);                              
          is_f = true;
          break;              
        case 'd':  // For dump file
          dumpFile = getAndCheckOptArg(is_d, ch, g); 
          is_d = true;
          break;
        case 'n':  // -n <number> For number of time to read a log file (Check file)
          String n = getAndCheckOptArg(is_n, ch, g); 
          is_n = true;
          noOfCountTOLoop = Integer.parseInt(n);
          break;
        case 'h':  // -h <number of line to skip in header>
          String h = getAndCheckOptArg(is_h, ch, g); 
          is_h = true;
          hedNum = Integer.parseInt(h);
          break;
        case 'r':  // -r  <ms> File Change check interval
          String r = getAndCheckOptArg(is_r, ch, g);
          is_r = true;
          try{
            // If -r is not numeric, the error is logged and the previous rollover period, 60000 ms
            // by default, is kept.
            checkForFileRolloverInterval = Integer.parseInt(r);
          }catch(Exception ex){
            cmonLog.errorLog(className, "parseOption", "", "", "Rollover interval should be numeric value, Value : "  + r);
          }
          break;
        case 'i':  // Ignoring TR  i = Ignore
          // Takes no argument, so it does not go through getAndCheckOptArg.
          isCheckTR = false;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Option -i is given to ignore TR File");
          } 
          boolean i = true;
          break;
        case 'L':  // -L <debug level>
          String l = getAndCheckOptArg(is_L, ch, g); 
          is_L = true;
          try{
             debugLevel = Integer.parseInt(l);
          }catch(Exception e){
            cmonLog.errorLog(className, "parseOption", "", "", "Debug level should be numeric value, Value : "  + l);
          }
          break;    
        case 'o':
          f = getAndCheckOptArg(is_o, ch, g);
          is_o = true;
          try{
            // A non-numeric -o value falls back to offset 0.
            givenOffSet = Long.parseLong(f);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Given offset Value : "  + givenOffSet);
            }
          }catch(Exception ex){
            givenOffSet = 0;
            cmonLog.errorLog(className, "parseOption", "", "", "Given offset should be numeric value, Value : "  + givenOffSet);
          }
          break;
        case 'D':
          // -D only sets the config's debugFlag; it does not change debugLevel.
          cmonConfig.addConfigParam("debugFlag", "on");
          break;
        case 'Z':
          String z = getAndCheckOptArg(is_Z, ch, g);
          is_Z = true;
          try{
            // Stored for now and applied after the loop, so -Z overrides -L whatever their order.
            Zval = Integer.parseInt(z);
          }catch(Exception ex){
            cmonLog.errorLog(className, "parseOption", "", "", "Debug level should be numeric value, Value (-Z) : "  + Zval);
          }
          break;
        case 'W':
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring -W Option.");
          } 
          break;
        case '?':
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)ch);
          } 
          break;
        case 'O':  // -O <sequence thread id>
          String oVal = getAndCheckOptArg(is_O, ch, g); 
          // -O is parsed without a try, so a non-numeric value throws out of parseOption.
          sequenceThreadID = Integer.parseInt(oVal);
          is_O = true;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Sequence Thread Id - " + sequenceThreadID);
          } 
          break;
      }// End of options
    }// End of parsing
    // Any usage() call during the loop ends parsing here. usage has already sent the error and
    // closed the session.
    if(isOptionError) {
      return false;
    }


    // -c and -f are mutually exclusive and one of them is mandatory.
    if(is_c == false && is_f == false) {
      cmonLog.errorLog(className, "parseOption", "", "","Mandatory option [-c/-f]"  + "  is missing" );
      usage("Mandatory option [-c/-f]" + " is missing");
      return false;
    }

    if(is_f && is_c) {
      cmonLog.errorLog(className, "parseOption", "", "", "Either [-c] or [-f]"  + " can be given, all can not be used together");
      usage("Either [-c] or [-f]" + " can be used");
      return false;
    }
    // put the value of Z in debug level
    if(is_Z){
      debugLevel = Zval;
    }
    // The -c value is decoded by cmonUtils and resolved to a path through getFileNameByCommand
    // with the monitor's environment. A null or empty path aborts with LPS_E100.
    if(is_c){
      if (debugLevel > 0)           {                             
        cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - "+ cFlag);
      }

      StringBuffer errorResult =new StringBuffer();
      String decodecFlag = cmonUtils.decodeArgument("cmdName",cFlag,true,errorResult); 

      if(errorResult.length()>0){
        logErrorMsg("LPS_E100","Get the error in decode command name "+errorResult.toString());
        cmonLog.errorLog(className, "parseOption", "", "", "Get the error in decode command name "+errorResult.toString());
        closeSession();
        return false;
      }

      fileNameWithPath = cmonUtils.getFileNameByCommand(decodecFlag, monParameters.getEnvVar());                                               

      if (debugLevel > 0) {
        cmonLog.debugLog(className, "parseOption", "", "", "After executing the command, the filepath is - "+ fileNameWithPath);
      }  
      if ((fileNameWithPath == null ) || ( fileNameWithPath.equals(""))) {
        logErrorMsg("LPS_E100","Not able to get log file name through command - "+decodecFlag);
        cmonLog.errorLog(className, "parseOption", "", "", "Not able to get log file name through command - "+decodecFlag);
        closeSession();
        return false;
      }    
    }// End of is_C


    if(is_f) {
      if (debugLevel > 0) {
        cmonLog.debugLog(className, "parseOption", "", "", "the file path is - "+ fileNameWithPath);
      }

        StringBuffer errorResult =new StringBuffer();
        // Decoding happens before the Program Files rewriting; the decode error is only checked
        // afterwards.
        fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath",fileNameWithPath,true,errorResult);  
        if (cmonLog.debugLevel >= CmonLog.INFO && debugLevel == 1) {          
          cmonLog.debugLog(className, "parse option", "decodeArgument=", "", fileNameWithPath);
        }

        // The "(x86)" form is checked first because "Program Files" also occurs inside it.
        // Otherwise the shorter match would be replaced first and leave the "(x86)" suffix behind.
        if(fileNameWithPath.indexOf("Program Files (x86)") > -1){
          fileNameWithPath = fileNameWithPath.replace("Program Files (x86)", "PROGRA~2");
        }else if(fileNameWithPath.indexOf("Program Files") > -1){
          fileNameWithPath = fileNameWithPath.replace("Program Files", "PROGRA~1");
        }

        if(errorResult.length()>0){
          logErrorMsg("LPS_E100","Get the error in decode file path "+errorResult.toString());
          cmonLog.errorLog(className, "parseOption", "", "", "Get the error in decode file path "+errorResult.toString());
          closeSession();
          return false;
        }


        if (debugLevel >0) {
          cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - "+ fileNameWithPath);
        }
    }
    // Journald mode: for "__journald:-u svc1 svc2" the text after the first ':' is split on
    // spaces, and each token other than -u is kept, giving [svc1, svc2]. Only the part between the
    // first and second ':' is used.
    if(fileNameWithPath.startsWith("__journald")){
      readFrom =  LOG_FROM_JOURANLD;
      if (debugLevel > 0) {
        cmonLog.debugLog(className, "parseOption", "", "", "Logs will be read from journald. Socket = " + getSocketAddress());
      }
      String args[] = fileNameWithPath.split(":");
      if(args.length > 1){
        String userArgs = args[1].trim();
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseOption", "", "", "JourncalD Service Options are = " + userArgs);
        }
        String journaldArgus[] = userArgs.split(" ");
        for(String journaldArg : journaldArgus){
          if(!journaldArg.equalsIgnoreCase("-u") && !journaldArg.trim().equals(""))
            jouServicetList.add(journaldArg);
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseOption", "", "", "Arguments of JournalD are =" + jouServicetList);
        }
      }// End of if(args.length > 1)
    }

    if(readFrom == LOG_FROM_FILE){
      // Splits at the last separator into directory and name pattern, e.g.
      // /var/log/app/access_*.log gives /var/log/app and access_*.log. A path with no separator
      // leaves filePath empty and fails the absolute check below.
      int i = fileNameWithPath.lastIndexOf(File.separator);
      if(i!= -1){
        if (debugLevel > 0) {
          cmonLog.debugLog(className, "parseOption", "", "", "Specific path is given, use current directory");
        }
        fileName = fileNameWithPath.substring(i + 1, fileNameWithPath.length()); 
        filePath = fileNameWithPath.substring(0, i);


        // A placeholder in the directory takes precedence over one in the file name. The resolver
        // substitutes the claimed instance into fileNameWithPath, and "NA" stops the monitor
        // through usage().
        if(filePath.indexOf(INSTANCE_PATTERN) > -1){
          instanceName = getInstanceFromDirPath();
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", " Auto generated instance name - " + instanceName);
          }
          if(instanceName.equals("NA")){
            usage("Unable to fetch the instance name from " +fileNameWithPath +", so monitor is not started.");
            return false;
          } 
        } else if (fileName.indexOf(INSTANCE_PATTERN) > -1){
          instanceName = getInstanceFromFileName();
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Auto generated instance name - "+instanceName);
          } 
          if(instanceName.equals("NA")) {
            usage("Unable to fetch the instance name from " +fileNameWithPath +", so monitor is not started.");
            return false;
          }
        }
      }

      // Only absolute paths are accepted. The check runs on the full path after any instance
      // substitution.
      if (!(new File(fileNameWithPath).isAbsolute())) {
        logErrorMsg("LPS_E100","Not able to get log file name.");
        cmonLog.errorLog(className, "Error in getting file name ", "", "","Not able to get log file name. ");
        closeSession();
        return false;
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)  {
        cmonLog.debugLog(className, "parseOption", "", "", "Setting File path = "+filePath+", fileName = "+fileName);
      }
    }else{
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "parseOption", "", "", "Logs will be captured from journald. Socket = " + getSocketAddress());
      }
    }
    return true;
  }// End of parseOption()



  /*
  ** This method will return the instance name if user has given the file name in following format
  **   logs/access_$(Instance).log
  **   logs/access_$(Instance)*.log
  */
  private String getInstanceFromFileName() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "Method Called. File Name - "+fileName+","
                                   + " Directory Path - "+filePath+", Instance Pattern = "+INSTANCE_PATTERN+","
                                   + " Index of instance patttern in filename - "+fileName.indexOf(INSTANCE_PATTERN));
    } 

    // Lists filePath for names matching fileName, with the placeholder treated as '*', and sorts
    // them. Starting at sequenceThreadID and wrapping around, it takes the first candidate not
    // already mapped for this peer IP in instanceSeqMap, records it, and returns the instance;
    // otherwise it returns "NA".
    try{
      String tmpFilePathWithName = fileNameWithPath;
      if(fileName.indexOf(INSTANCE_PATTERN) < 0){
        return "NA";
      }
      String fileNamePattern = fileName.replace(INSTANCE_PATTERN, "*"); // If exact match is required


      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "Exact Match Pattern - "+fileNamePattern);
      } 

      // Get files from file path
      File files[] = (new File(filePath)).listFiles(new CustomFileFilter(fileNamePattern));

      List<FileModel> fileList = new ArrayList<FileModel>();
      File topFile = null;
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "Total number of files fetched - "+files.length+" from file path ["+filePath+"]");
      } 

      // listFiles gives null when filePath is not a readable directory. The resulting exception is
      // caught below and yields "NA".
      for(File file : files){
        fileList.add(new FileModel(file.getName(), filePath, file));
      }


      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "Sequence thread id - "+sequenceThreadID+", Size of file list - " + fileList.size() +", "+
                     "Files present are - "+fileList);
      } 

      // Check if first file available using only N thread id or not
      if(fileList.size() > 0){
        // FileModel's own ordering decides which candidate each sequence id lands on.
        Collections.sort(fileList);

        // A sequence id at or beyond the candidate count, e.g. id 3 with 3 files, returns "NA"
        // with an error.
        if(fileList.size() > sequenceThreadID){  
          // Fetch the instance from fileList
          controllerAddressKey = getIPAddress();
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "instanceSeqMap size present in CavMonAgent class - "+CavMonAgent.instanceSeqMap.size());
          } 
          for(int i=0; i < fileList.size(); i++){   // Iterate up to file list size and try to fetch insatnce name one by one
            String instanceName = getInstance(i, fileList,"fileName"); 
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "Instance name fetched - "+instanceName);
            } 

            int instanceExistsCount = 0;
            for(String key : CavMonAgent.instanceSeqMap.keySet()){
              String controllerAddress[] = key.split("_");
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "Key of instanceSeqMap - "+key+","+
                              " fileNameWithPath - "+fileNameWithPath+", controllerAddress - "+controllerAddressKey);
              } 
              // getInstance has already substituted this candidate into fileNameWithPath. A map
              // value equal to that path, under a key whose part before '_' is this peer's IP,
              // means the candidate is taken. The path is then restored to the placeholder form so
              // the next candidate can be substituted.
              if(CavMonAgent.instanceSeqMap.get(key).equals(fileNameWithPath) && controllerAddress[0].equals(controllerAddressKey)){  // If key already exist
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "Instance ["+instanceName + "] fetched is already assigned to ["+key+"] "+
                                 "having corresponding value ["+CavMonAgent.instanceSeqMap.get(key)+"]");
                  
                } 
                fileNameWithPath = tmpFilePathWithName; // this line is to avoild replace instance if already instance name was picked by previous thread.
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "FileNameWithPath value - "+fileNameWithPath);
                }
                break;
              } else {
                instanceExistsCount++;
              }
            }
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "getInstanceFromFileName", "", "", "instanceExistsCount - "+instanceExistsCount);
            }
            // The count reaches the map size only when no key broke the loop. With an empty map, 0
            // >= 0, so the first candidate is claimed immediately.
            if(instanceExistsCount >= CavMonAgent.instanceSeqMap.size()){   // If Instance not exist in the map 
              // The key becomes "<ip>_<sequenceThreadID>", and closeSession later removes it.
              controllerAddressKey = controllerAddressKey +"_"+ sequenceThreadID;
              // Adding if instance not already added in map
              fileName = this.fileName.replace(INSTANCE_PATTERN, instanceName);                 
              fileNameWithPath = this.fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className , "getInstanceFromFileName", "", "", "Adding in instanceSeqMap. Key - "+controllerAddressKey+
                                         " Value - "+fileNameWithPath +", and fileName - "+fileName);
              } 
              CavMonAgent.instanceSeqMap.put(controllerAddressKey, fileNameWithPath);
              return instanceName; 
            }
          } // End of instance fetch for
          return "NA";
        } else{
          cmonLog.errorLog(className , "getInstanceFromFileName", "", "", " Sequence id - "+sequenceThreadID+" is greater than the directory fetched"
                                     +" from ["+fileNameWithPath+"]");
          return "NA";
        }
      }else{
        return "NA";
      }
    } catch (Exception e) {
      cmonLog.errorLog(className , "getInstanceFromFileName", "", "", "Error in fetching instance name from file name - "+e.toString());
      return "NA";
    }
  }



  /**
   * Uses candidate sequenceThreadID + i, wrapping once. With 3 models, id 2 and i 1 give 3, which
   * wraps to 0; one subtraction is enough because both values are below the size. The chosen
   * instance replaces the placeholder in this.fileNameWithPath. On any exception the result is
   * "NA".
   */
  private String getInstance(int i, List<FileModel> listOfFileModel, String source) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className , "getInstance", "", "", "Method Called to fetch instance name from - " + source);
    } 
    String instanceName="NA";
    try{
      i = sequenceThreadID + i;

      if(i >= listOfFileModel.size()){
        i = i-listOfFileModel.size();  // Reassigning to get from 0 index
      }
      if (cmonLog.debugLevel >= CmonLog.INFO){
        cmonLog.debugLog(className , "getInstance", "", "", "Index to fetch the insatnce name from list - " + i);
      }

      if(source.equals("fileName")) { 
        int pos = fileName.indexOf(INSTANCE_PATTERN);
        String remainingPathPattern = fileName.substring(pos + INSTANCE_PATTERN.length()).replace("*","");
        String actualFilePath = listOfFileModel.get(i).getInstanceName();   // Fetch the instance path from list of file models
        instanceName  = actualFilePath;
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getInstanceName", "", "", "Instance Name fetched from list - "+ actualFilePath + " Pattern to skip from end - "+
                          remainingPathPattern + " Starting Index for the instance pattern  = "+pos);
        }

        // Cuts the pattern's literal prefix and suffix off the model's name. For pattern
        // access_$(Instance).log and name access_web1.log, the prefix length is 7 and the suffix
        // is ".log", leaving web1.
        instanceName = instanceName.substring(fileName.substring(0, pos).replace("*", "").length(), instanceName.length()-remainingPathPattern.length());
        if (cmonLog.debugLevel >= CmonLog.INFO){
          cmonLog.debugLog(className , "getInstanceName", "", "", "Exact Instance Name - "+ instanceName +" matching the user condition - "+ fileName);
        }
        this.fileNameWithPath = this.fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className , "getInstanceName", "", "", "FileNameWithPath after replacing instance pattern with "
                                     + "instance fetched from list -  " + fileNameWithPath);
        }
      } else if(source.equals("directory")){
        // For directory candidates the model already carries the bare instance, as cut out by
        // getInstanceFromDirPath.
        String actualFilePath = listOfFileModel.get(i).getInstanceName();
        instanceName = actualFilePath;
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className , "getInstanceName","", "", "Exact Instance Name - "+ instanceName+" matching the user condition - "+filePath);
        }

        fileNameWithPath = fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className , "getInstanceName" ,"", "","FileNameWithPath after replacing instance pattern with instance fetched from list -  "+fileNameWithPath);
        }
      }    
    } catch(Exception ex){
      cmonLog.errorLog(className , "getInstanceName", "", "", "Error in fetching instance name from ["+source+"]. Error - "+ex.toString());
      instanceName="NA";
    }
    return instanceName;
  }




  /* Example of file path:-
     logs/$(Instance)/*.log
   */
  private String getInstanceFromDirPath() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Method Called. File Path - " + filePath +
                              " Index of $(Instance) pattern in filepath is - " + filePath.indexOf(INSTANCE_PATTERN) +
                               ", Pattern = " + INSTANCE_PATTERN);
    }
    try {
      // Walks back from the placeholder to the preceding separator. For
      // /data/logs/app_$(Instance)/current this gives baseDir /data/logs, instancePattern
      // app_$(Instance) and remainingPathPattern /current.
      int startingIndex = filePath.indexOf(INSTANCE_PATTERN);
      String tmpFilePathWithName = fileNameWithPath;

      int currentIndex = startingIndex;
      for(int i = currentIndex; i >= 0; i--){
        if(File.separatorChar == filePath.charAt(i)){
          startingIndex = i;
          break;
        }
      }
      String baseDir = filePath.substring(0, startingIndex);
      String remainingPath = filePath.substring(startingIndex +1);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Index of file seperator before the instance pattern - "
                        + startingIndex + " Root Directory Path - " +
                        baseDir + " Remaining Path - " + remainingPath);
      }

      String remainingPathPattern = null;
      String instancePattern = null;
      if(remainingPath.contains(File.separator)){
        instancePattern = remainingPath.substring(0, remainingPath.indexOf(File.separator));
        remainingPathPattern = remainingPath.substring(remainingPath.indexOf(File.separator));
      }else{
        instancePattern = remainingPath;
        // With nothing after the placeholder directory, a bare separator is appended, so each
        // candidate path is the directory itself.
        remainingPathPattern = File.separator;
      }

      String exactMatchPattern = instancePattern.replace(INSTANCE_PATTERN, "*");
      // For app_$(Instance), prefixLen is 4 and suffixLen is 15 - 4 - 11 = 0, so directory
      // app_web1 yields web1.
      int prefixLen = instancePattern.indexOf(INSTANCE_PATTERN);
      int suffixLen = instancePattern.length() - prefixLen - INSTANCE_PATTERN.length();

      if (cmonLog.debugLevel >= CmonLog.INFO){
        cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Instance Pattern - " + instancePattern + "Exact Match Pattern - "
                        + exactMatchPattern);
      }

      File baseFolder = new File(baseDir);

      // If parent directory of instance is not exist
      if (!baseFolder.exists()) {
        cmonLog.errorLog(className , "getInstanceFromDirPath", "", "", "Root directory [" + baseDir + "] is not exist");
        return "NA";
      }

      File[] fileList = baseFolder.listFiles(new CustomFileFilter(exactMatchPattern));

      if(fileList == null || fileList.length == 0){
        cmonLog.errorLog(className , "getInstanceFromDirPath", "", "", "No directories found for Base Directory - " + baseFolder.getAbsolutePath());
      }
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className ,"", "getInstanceFromDirPath", "", "Number of directories are found - " + fileList.length);
      }
      List<FileModel> listOfFileModel = new ArrayList<FileModel>();

      // A directory becomes a candidate only if its resolved subpath exists and holds at least one
      // file matching fileName. The FileModel records the instance, that path and the newest match
      // in it.
      for (int i = 0; i < fileList.length; i++) { // check each directory
        if(fileList[i].isDirectory()){
          String actualFilePath = fileList[i].getAbsolutePath() + remainingPathPattern;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Found Directory Path = " + fileList[i].getAbsolutePath() 
                            + " for pattern Pattern = " + instancePattern);
          }

          // Local set that shadows the field; it only finds the newest matching file within this
          // one directory.
          TreeSet sortedSetOfFiles = new TreeSet(new CustomComparator()){
            public boolean addAll(Collection c) {
              super.clear();
              return super.addAll(c);
            }
          };
          File fl = new File(actualFilePath);

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "New file path - " + actualFilePath);
          }
          if(!fl.exists()){
            cmonLog.errorLog(className , "getInstanceFromDirPath", "", "", "Directory(" + actualFilePath + ") is not exist");
            continue;
          }else{
            sortedSetOfFiles.addAll(Arrays.asList(fl.listFiles(new CustomFileFilter(fileName))));
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Size of sorted file list - " +
                            sortedSetOfFiles.size());
          }
          if(sortedSetOfFiles.size() > 0){
            listOfFileModel.add(new FileModel(fileList[i].getName().substring(prefixLen, fileList[i].getName().length() - suffixLen), actualFilePath,  (File) sortedSetOfFiles.last()));
          }
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Sequence thread id - "+sequenceThreadID+" Directory List Size -"
                                                                     + " " + listOfFileModel .size() + " Directory List - "+listOfFileModel );
      }

      if(listOfFileModel.size() > 0){     // Only if files present in list
        Collections.sort(listOfFileModel);
        // filePath is first set to the sequence id's directory. It is replaced at claim time by
        // the directory at (sequenceThreadID + i) % size, the same index getInstance used.
        if(listOfFileModel.size() > sequenceThreadID){  
          // Fetch the instance from fileList
          filePath = listOfFileModel.get(sequenceThreadID).getDirPath();
          controllerAddressKey = getIPAddress();
          for(int i=0; i < listOfFileModel.size(); i++){
            String instanceName = getInstance(i, listOfFileModel,"directory"); 
            if (cmonLog.debugLevel >= CmonLog.INFO){
              cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Instance name fetched - " + instanceName);
            }
            int instanceExistsCount = 0;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className , "getInstanceFromDirPath","", "", "instanceSeqMap size present in CavMonAgent class - "+CavMonAgent.instanceSeqMap.size());
            }
            for(String key : CavMonAgent.instanceSeqMap.keySet()){
              String controllerAddress[] = key.split("_");
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Key of instanceSeqMap - " + key + ", " +
                                "fileNameWithPath - " + fileNameWithPath+ ", controllerAddress - " + controllerAddressKey);
              }
              // Same ownership test as in getInstanceFromFileName: an existing entry for this IP
              // with the substituted path means the candidate is taken, so the placeholder path is
              // restored.
              if(CavMonAgent.instanceSeqMap.get(key).equals(fileNameWithPath) && controllerAddress[0].equals(controllerAddressKey)) {  // If key already exist
                cmonLog.debugLog(className , "getInstanceFromDirPath","", "", "Instance ["+instanceName + "] fetched is already assigned to ["+key+"] "+
                               "having corresponding value ["+CavMonAgent.instanceSeqMap.get(key)+"]");
                this.fileNameWithPath = tmpFilePathWithName;
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className , "getInstanceFromDirPath","", "", "fileNameWithPath - " + fileNameWithPath);
                }
                break;
              } else {
                instanceExistsCount++;
              }
            }
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className , "getInstanceFromDirPath","", "", "instanceExistsCount - " + instanceExistsCount);
            }
            // Claims the instance: the filePath and fileNameWithPath of the chosen directory are
            // recorded under "<ip>_<sequenceThreadID>".
            if(instanceExistsCount >= CavMonAgent.instanceSeqMap.size()){   // If Instance not exist in the map 
              controllerAddressKey = controllerAddressKey+"_"+sequenceThreadID; 
              filePath = listOfFileModel.get((sequenceThreadID + i) % listOfFileModel.size()).getDirPath();
              fileNameWithPath = this.fileNameWithPath.replace(INSTANCE_PATTERN, instanceName);
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className , "getInstanceFromDirPath", "", "", "Adding in instanceSeqMap. Key - " + controllerAddressKey + 
                       " Value - " + fileNameWithPath);
              }        
              CavMonAgent.instanceSeqMap.put(controllerAddressKey, fileNameWithPath);
              return instanceName; 
            }
          } // End of instance fetch for
          return "NA";
        } else{
          cmonLog.errorLog(className , "getInstanceFromDirPath", "", "", "Sequence id - "+sequenceThreadID+" is greater than the directory fetched"
                         +" from ["+fileNameWithPath+"]");
          return "NA";
        }
      }else{
        return "NA";
      }
    } catch(Exception ex){
      cmonLog.errorLog(className, "getInstanceFromDirPath", "", "", "Error in fetching instance name from directory path - "+ex.toString());
      return "NA";
    }
  }



  /**
   * Peer IP from the server socket or from the managed connection; null if it cannot be read.
   */
  private String getIPAddress(){
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className , "getIPAddress", "", "", "Method Called.");
    }
    String controllerAddress = "";
    try{
      if(server != null)
        controllerAddress = server.clientSocket.getInetAddress().getHostAddress();
      else
        controllerAddress = serverSendConFileMngr.getConnection().getRemoteHost();

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className , "getIPAddress", "", "", "IP Address from where request has arrived - " + controllerAddress);
      }
      return controllerAddress;
    }catch(Exception ex){
      cmonLog.errorLog(className , "getIPAddress", "", "", "Error in get IP address from where request has arrived - " + ex.toString());
    }
    return null;
  }


  /**
   * Reports a repeated option, a missing argument, or an argument starting with '-' (so "-o -5" is
   * rejected) through usage(). The argument is still returned, and parseOption only stops after
   * the loop.
   */
  private String getAndCheckOptArg(boolean is_x, int ch, Getopt g) {                           
    if (debugLevel > 0 ) {
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + ch);
    } 

    String  m = g.getOptarg();
    if(is_x) {
      usage("Duplicate " + ch + " option.");
    }
    if(m == null || (m != null && m.startsWith("-"))) {
      usage("Invalid option argument - " + m + ", for option " + ch);
    }

    if (debugLevel > 0 ) {
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + ch + " is " + m);
    } 

    return m;
  }// End of getAndCheckOptArg


  /**
   * Marks the option error, sends an LPS_E100 line to the peer, logs, and closes the session. It
   * may run more than once during a single parse.
   */
  private void usage(String s) {
    isOptionError = true;
    logErrorMsg("LPS_E100", "Arguments are not correct" +s);
    cmonLog.errorLog(className, "usage", "", "", s);
    closeSession();
  }

  /**
   * Teardown for every terminal path: it closes the open log file, drops this session's
   * instanceSeqMap claim, closes the reader or managed connection, then destroys the server, or
   * exits the JVM in main() mode. Exceptions are logged, not rethrown, so callers still return
   * EXIT or false afterwards.
   */
  public void closeSession() {
    try{
      if (debugLevel > 0) {
        cmonLog.debugLog(className, "closeSession","","", "Method called. Going to cleanup before shutdown");
      }
      if (rafLogFile != null) {
        if (debugLevel > 0) {
          cmonLog.debugLog(className, "closeSession", "", "", "Closing currently open file - "+lastFile.getAbsolutePath());
        }
        rafLogFile.close();
      }

      // Only a session that resolved an instance owns a map entry, so this frees the instance for
      // another monitor.
      if(!instanceName.equals("NA")){
        if (CavMonAgent.instanceSeqMap.containsKey(controllerAddressKey)) {
          CavMonAgent.instanceSeqMap.remove(controllerAddressKey);
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "closeSession", "", "", "Removed entry for " + controllerAddressKey);
        }
      }
      if(server != null) {
        if (br != null) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "closeSession", "", "", "Closing Buffered reader stream.");
          }
          br.close();
          br = null;
        }
      } else {
        if(serverSendConFileMngr != null && serverSendConFileMngr.getConnection() != null){
          serverSendConFileMngr.closeConnection();
        }
      }

      // System.exit is reached only on the main() path; the executor path ends with the connection
      // already closed.
      if(isfromMain == false) {
        if(server != null) {  
          server.destroy(); 
        }
      }  else
        System.exit(0);  
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "closeSession", "", "", "Exception in closeSession()", e);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeSession", "", "" ,"Exception in closeSession()"); 
      }
    }
  }// End of closeSession

  // Reset for laod a new file for reading
  private void resetForNewFile() throws Exception {
    if (debugLevel > 0) {
      cmonLog.debugLog(className, "resetForNewFile", "", "", "Method started"); 
    }
    // Restarts per-file reading state: offset 0, header skipping counted again from hedNum, and
    // the previous handle closed and dropped. Callers open and assign the new handle afterwards.
    offSet = 0; 
    headerCounter = 0;
    linesToBeSkipped = hedNum;
    if(rafLogFile != null) {
      rafLogFile.close();
    }
    rafLogFile = null;
  }


  /**
   * runOnce calls this every maxCheckCount polls when no data was read since the last check. It
   * returns TRUE when the file has vanished, so runOnce reopens it. It returns FALSE to keep
   * reading, including after truncation handling or a switch to a newer file, and EXIT if
   * setLatestFile closed the session.
   */
  private int checkFileRollover(File checkFilePath){
    if (debugLevel > 0) {
      cmonLog.debugLog(className, "checkFileRollover", "", "", "Method started");
    }

    RandomAccessFile rafTmpLastFile = null;
    try{
      if(lastFile.exists()) {
        rafTmpLastFile = new RandomAccessFile(lastFile, "r");
        long currentFileSize = rafTmpLastFile.length();


        if (debugLevel > 0) {
          cmonLog.debugLog(className, "checkFileRollover", "", "", "Currently fetch file from directory("+filePath+") name as ( "+lastFile.getName()+"),  hold Offset = " +offSet+", fetched file size = " +currentFileSize);
        }

        // A size below the saved offset means the file was truncated or replaced in place. For
        // example, offset 5000 and size 200 cause it to be read again from 0.
        if(currentFileSize < offSet) {
          if (debugLevel > 0) {
        	cmonLog.debugLog(className, "checkFileRollover", "", "", "File ( "+lastFile.getAbsolutePath()+") is replaced by new file as last offset ("+offSet+") is greater than current file size ("+currentFileSize+"). Going to read this file from the beggining (Setting offset to 0)"); 
          }
          resetForNewFile();
          // The probe handle becomes the reading handle, so it is not closed. The catch block
          // skips closing it for the same reason.
          rafLogFile = rafTmpLastFile;
        } else {

          rafTmpLastFile.close();          
          // If lastFile's name differs from fileName, fileName is a wildcard pattern, so the
          // directory is rescanned. A newer match is opened from offset 0, and FALSE is still
          // returned so polling continues on it.
          if(!lastFile.getName().equals(fileName)){   // if user has given regular expression then we need to compare the file name only

            // check if new file come after
            if(debugLevel > 0) {
              cmonLog.debugLog(className, "checkFileRollover",  "", "", "Reqular expression is given, comparing the current File "+lastFile.getAbsolutePath());
            }

            int status = setLatestFile(checkFilePath);
            if(status == EXIT){
              return EXIT;
            }
          }
        }        
        return FALSE;
      }else{
        cmonLog.errorLog(className, "checkFileRollover",  "", "", "Warning: File ( "+lastFile.getAbsolutePath()+")"
                       + " is no longer existing. It is either removed or renamed. File will read again when created");

        // Any value other than 1 makes firstTimeToReadFile start a re-created file at offset 0,
        // not at its end.
        isFirstTime = 2; // For already reading a file again
        // allow file to be read again when created again
        lastFile = null;
        resetForNewFile();
      }
      return TRUE;
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "checkFileRollover", "", "", "Exception in checking file rollover for file - " + lastFile, e);
      try {
        if(rafTmpLastFile != null && rafTmpLastFile != rafLogFile)
          rafTmpLastFile.close();
      } catch(Exception ex) {
      }
      // After an error, TRUE (reopen) is returned only if no file is held any more.
      return (lastFile == null) ? TRUE : FALSE;
    }
  }// checkFileRollover 


  /**
   * Waits up to the socket timeout for one line from the peer. A line resets the early-timeout
   * counter, and null means the peer closed, which ends the session. A timeout is judged by
   * getPostErrorStatus. Other connection errors end the session; any other failure first sends
   * LPS_E101.
   */
  private int readHearBeatMessageFromLPS(){
    if (debugLevel > 1) {
      cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "", "", "method called, Socket = " + getSocketAddress() + ", Log File Path = " + fileNameWithPath);
    }
    String fdata = "";
    long previousTime = 0;
    long currentTimeMillis = System.currentTimeMillis();
    try{
      // Reading of heart beat to keep the connection alive
      currentTimeMillis = System.currentTimeMillis();
      fdata = readHeartBeartMessage();
      interuptTimeOutCount = 0;
      if (fdata == null)  {
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "", "", "Heart Beat recieved \"null\" form LPS on Socket - " + getSocketAddress() + " for file - " + lastFile + " , for TestRun= " + strTestRun + " may be TestRun is over.");
        }

        // When the Test will over, monitor recieved null on the socket
        closeSession();  
        return EXIT;
      }
      if (debugLevel > 1) {
        cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "", "", "Heart Beat Message from LPS = " + fdata + " on Socket - " + getSocketAddress() + " for file - " + lastFile + " ,for TestRun = " + strTestRun);
      }
    }catch(ConnectionException e){
      if(e.getError().equals(ConnectionError.SOCKET_TIME_OUT)){
        if(getPostErrorStatus(previousTime, currentTimeMillis) == EXIT){
          return EXIT;
        }
      } else {
        cmonLog.stackTraceLog(className, "readHearBeatMessageFromLPS", "", "", "Error in reading Heart Beat from LPS. Socket =  " + getSocketAddress(), e);
        closeSession();
        return EXIT;
      }
    } catch (SocketTimeoutException ex) {
      if(getPostErrorStatus(previousTime, currentTimeMillis) == EXIT){
        return EXIT;
      }
    } catch (Exception ex) {

      logErrorMsg("LPS_E101", "Error in reading Heart Beat from LPS");
      cmonLog.stackTraceLog(className, "readHearBeatMessageFromLPS", "", "", "Error in reading Heart Beat from LPS. Socket =  " + getSocketAddress() + " , File as - (" + lastFile + ") . Test run ("+ strTestRun + ") may be over" , ex);
      closeSession();
      return EXIT;
    }
    return TRUE;
  }

  /**
   * A timeout shorter than interval counts as early. With interval 1000, a read that gave up after
   * 200 ms increments the counter, and the 100th consecutive early timeout closes the session. A
   * timeout lasting the full interval resets the count.
   */
  private byte getPostErrorStatus(long previousTime,long currentTimeMillis){
    if (debugLevel > 1) {
      cmonLog.debugLog(className, "getPostErrorStatus", "", "", "Sleep interval "+interval+" ms is over. Going to read file now.");
    }

    long timeNow = System.currentTimeMillis();
    if((timeNow - currentTimeMillis) < interval){   // If the socket timeout came before the full interval
      interuptTimeOutCount++;
      if(debugLevel > 1) {
        cmonLog.debugLog(className, "getPostErrorStatus","","", "Socket (" + getSocketAddress() + ") timeout ("+ (timeNow - currentTimeMillis) + " ms) occurred before"+ " interval time ("+interval+" ms), so incremented counter = "+interuptTimeOutCount);
      }
      if(interuptMaxTimeOutCounter == interuptTimeOutCount){
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getPostErrorStatus","","", "Number of Socket Time outs (" + interuptTimeOutCount +") is coming before interval more than max threshold ("+interuptMaxTimeOutCounter+") , So may be connection is closed with LPS on Socket - "+getSocketAddress()+ " for file - " + lastFile.getAbsolutePath() + " , For TestRun = "+strTestRun);
        }
        closeSession();  
        return EXIT;
      }
    }else{
      interuptTimeOutCount = 0;
    }
    return TRUE;
  }// End of getPostErrorStatus


  private void runOnce() {
    if (debugLevel > 0) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    }
    // Sized here because -s is known only after parseOption.
    byteBuff = new byte[noOfBytesToRead];

    if(preDate == null){
      preDate = new Date();
    }
    File checkFilePath = new File(filePath);

    int status = TRUE; 
    long maxCheckCount = 0;

    // Polls between periodic checks, e.g. 60000 / 1000 = 60. An interval longer than the rollover
    // period gives 0, which is raised to 1 because the loop takes check_count modulo this value.
    maxCheckCount  =  checkForFileRolloverInterval/interval;
    if(maxCheckCount == 0){            // Check interval is less than check rollover interval, so set roll over interval same as check interval
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "runOnce","", "", "check rollover interval("+checkForFileRolloverInterval+") is less "+
                      "than intveral("+interval+"), so log check rollover interval would be same as interval"); 
      }
      maxCheckCount = 1;
    }

    // The byte-total log uses the same period, and this also keeps its modulo divisor at 1 or
    // more.
    checkLogIntervalCount = maxCheckCount;

    // main() mode wraps standard output as the client stream.
    if(isfromMain == true) {

      PrintStream out = System.out;
      outTOClient = new DataOutputStream(out);
    }

    try {
      interuptTimeOutCount = 0;
      // Main reading loop
      while(true) {
        // Check for Test Run 
        if(isCheckTR) {
          // isTestOver returning 1, or the executor reporting the monitor over, closes the
          // session. Both checks are skipped under -i.
          int rv = cmonUtils.isTestOver(strTestRun, partitionID);
          if(rv == 1) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className , "runOnce", "", "", "Test is over = "+strTestRun);
            }
            closeSession();
            return;
          }
          
          if(monitorExecutor != null && monitorExecutor.isMonitorOver()){
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className , "runOnce", "", "", "Test is over = "+strTestRun +" by executor");
            }
            closeSession();
            return;
          }
        }

        // Outer loop: it keeps trying to open the newest match. FALSE means there is no file yet,
        // so the else branch waits on a heartbeat read, which paces the retry by the socket
        // timeout, and tries again.
        int tmpStatus = firstTimeToReadFile(checkFilePath);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className , "runOnce", "", "", "First Time Read File Return VALUE ="+tmpStatus);
        }
        if (tmpStatus == EXIT) {
          return;
        }else if(tmpStatus == TRUE) {

          isFirstTime = 0;
          int check_count = 0;
          isFileUpdate=false;
          interuptTimeOutCount = 0;
          int isCriticalTime = 0;
          // At interval 1000 this is 600 polls. After a day change, checks run every 5000 /
          // interval polls (5 at 1 s) for that many polls, then return to the normal rollover
          // period.
          long maxCriticalCount = 600000/interval;   // number of intervals in 10 minutes
          //  Read content form last file
          while(true) {
            check_count = check_count + 1;

            // Check whether day is changed or not
            if(preDate.getDay() != new Date().getDay()){
              Date tmpDate = new Date();
              preDate = tmpDate;
              maxCheckCount  =  5000/interval;
              if(maxCheckCount == 0){
                maxCheckCount = 1;
              }else{
                if(cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "runOnce", "", "", "Day("+preDate.toString()+") has been changed to "+tmpDate.toString()
                          +", so log file rollover interval would be 5 secs for 10 minutes, if log interval is more then 5 secs.");
                }
              }
              // isCriticalTime counts polls since the day change, and check_count restarts so the
              // faster period begins cleanly.
              isCriticalTime = 1; 
              check_count = 1;
              if(debugLevel > 1) { 
                cmonLog.debugLog(className, "runOnce","", "","isCriticalTime = " + isCriticalTime + ", loopCount = " + check_count + ", maxCriticalCount = " + maxCriticalCount);
              }
            }

            if(isCriticalTime > 0) {
              isCriticalTime = isCriticalTime + 1;
              if(debugLevel > 1) { 
                cmonLog.debugLog(className, "runOnce", "", "", "After day("+preDate.toString()+") change, isCriticalTime = " + isCriticalTime + ", loopCount = " + check_count + ", maxCriticalCount = " + maxCriticalCount);
              }
              if(maxCriticalCount == isCriticalTime){
                isCriticalTime = 0;
                maxCheckCount  =  checkForFileRolloverInterval/interval;
                if(maxCheckCount == 0){
                  maxCheckCount = 1;
                }
                if(cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "runOnce", "", "", "After day("+preDate.toString()+"), 10 minutes in compeled,"
                                +" so check file rollover interval will as previous = "+checkForFileRolloverInterval+" ms.");
                }
              }
            }

            // On every maxCheckCount-th poll the end-of-test checks are repeated. The rollover
            // check runs only if no poll since the last check read data; otherwise the flag is
            // just cleared, which defers the check by one period.
            if(check_count%maxCheckCount == 0) {
              if(isCheckTR) {
                int rv = cmonUtils.isTestOver(strTestRun, partitionID);
                if(rv == 1) {
                  if(debugLevel > 0) { 
                    cmonLog.debugLog(className, "runOnce", "", "", "Test is over = "+strTestRun);
                  }
                  closeSession();
                  return;
                }
                if(monitorExecutor != null && monitorExecutor.isMonitorOver()){
                  if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className , "runOnce", "", "", "Test is over = "+strTestRun +" by executor");
                  }
                  closeSession();
                  return;
                }
              }

              // check for rollover
              if(!isFileUpdate){
                
                 status = checkFileRollover(checkFilePath);
                 // TRUE means the file vanished, so control breaks to the outer loop to reopen it
                 // when it reappears.
                 if(status == TRUE){
                  break;
                 }else if(status == EXIT){
                  return;
                 }
              }else{
                isFileUpdate=false;
              }
            }

            // reading file content
            status = getAndSetDataFromFile(cmonUtils,cmonLog);

            if(status == EXIT){
              return;
            }else{

              // After reading of log file
              status = readHearBeatMessageFromLPS();

              if(status == EXIT){
                return;
              }
            }
             Thread.sleep(interval);
          }// end of reading loop
          // File has to be fetched again
          interuptTimeOutCount = 0;
        } else {
          // Raises isFirstTime above 1, so a file that appears later is read from its start.
          isFirstTime++;
          if(readHearBeatMessageFromLPS() == EXIT){
            return;
          }
        }
      }// End of reading loop
    } catch (Exception e) {
      // Any unexpected exception sends LPS_E102 and closes the session.
      logErrorMsg("LPS_E102", "Error in runOnce. " + e.getMessage());
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Error in runOnce", e);
      closeSession();
      return;
    }
  } // End of runOnce



  /**
   * Requires filePath to be an existing directory; otherwise it reports, closes the session and
   * returns EXIT. setLatestFile opens the newest match, and the name header is sent once per
   * session. The start offset is set last: on the very first open it is the current end of file,
   * or givenOffSet under -i; on later opens it is 0. FALSE means nothing new was opened.
   */
  public int firstTimeToReadFile(File checkFilePath) {
    if (debugLevel > 0) {
      cmonLog.debugLog(className, "firstTimeToReadFile", "", "", "method called");
    }

    if(!(checkFilePath.exists())) {
      logErrorMsg("LPS_E100","Path not found - '" + filePath +"'");
      cmonLog.errorLog(className, "Path not found - '" + filePath +"'", "", "", "Given Path for file does not exist. Path - " + filePath);
      closeSession();
      return EXIT;

    }else if(!(checkFilePath.isDirectory())) {

      logErrorMsg("LPS_E100","Given path is not a directory. Path - '" + filePath +"'");
      cmonLog.errorLog(className, "firstTimeToReadFile", "", "", "Given path is not a directory. Path - " + filePath);
      closeSession();
      return EXIT;
    }


    if(debugLevel > 0) {
      cmonLog.debugLog(className, "firstTimeToReadFile","", "", "fetch the file name " + fileName +" in retry count = "+isFirstTime);

    }    

    int status=setLatestFile(checkFilePath);

    if(status == EXIT){
      return EXIT;
    }

    if(status == FALSE){
      return FALSE;
    }
    try {
      if (isFileNameSendToLPS == false) {
        sendPreMessageAsFileName();
      }
    } catch (Exception ex) {
      logErrorMsg("LPS_E100", "Caught Exception in sending access log response message to Socket = " + getSocketAddress() + ".\n" +ex.getMessage());
      cmonLog.stackTraceLog(className, "firstTimeToReadFile", "", "", "Caught Exception in sending access log response message to Socket = " + getSocketAddress() + "\r\nException - ",ex);
      closeSession();
      return EXIT;
    }


    if(isFirstTime == 1) {
      // Counts header lines already present, so linesToBeSkipped holds only those still to arrive.
      // For example, -h 5 on a 3-line file leaves 2 lines to skip later.
      if(hedNum != 0) {
        linesToBeSkipped = checkAndSkipHeaderLine();      
        if(debugLevel > 1) {
          cmonLog.debugLog(className, "firstTimeToReadFile", "", "", "no of lines to be skipped:"+linesToBeSkipped);
        }
      }

      if(isCheckTR){
        // Starting at the end means content written before monitoring began is not sent.
        offSet = lastFile.length(); //This should be first time only
      }else{
       offSet = givenOffSet;
      }
    } else {

      offSet = 0; 
    }


    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "firstTimeToReadFile", "", "", "File name is "+ lastFile.getName() +" with initial size of "+offSet);
    }

    return TRUE;
  }// End of firstTimeToReadFile

  /**
   * Label for logs and error text: the server's client name, the manager's address, or "Console".
   */
  public String getSocketAddress(){
    if(server != null){
      return server.clientSocketName;
    } else if(serverSendConFileMngr != null && serverSendConFileMngr.getConnection() != null){
      return serverSendConFileMngr.getSocketAddress();
    }else{
      return "Console";
    }
  }
  /**
   * Writes one slice to the peer in the usual order: server stream, then managed connection, else
   * standard output. Failures propagate to the caller.
   */
  private void sendData(byte[] fetchedBuff, int sizeToWrite) throws Exception{
    if(debugLevel > 0) {
      cmonLog.debugLog(className, "sendData", "", "", "Method called. Data Length = " + sizeToWrite + ", Address = " + getSocketAddress()+ ", file path = " + fileNameWithPath);
    }

    if(server != null) {
      outTOClient.write(fetchedBuff, 0, sizeToWrite);
      outTOClient.flush();
    } else if(serverSendConFileMngr != null) {
      serverSendConFileMngr.getConnection().sendRequest(fetchedBuff, 0, sizeToWrite);
    } else {
      System.out.write(fetchedBuff, 0, sizeToWrite);
      System.out.flush();
    }
  }

  private String readHeartBeartMessage()throws ConnectionException,Exception {

    if(debugLevel > 1) {
      cmonLog.debugLog(className, "readHeartBeartMessage", "", "", "Method called. Socket = " + getSocketAddress() + ", log file path = "
                                                                           + fileNameWithPath);
    }

    if(server != null) {
      return br.readLine();
    }else if(isfromMain) {
      Thread.sleep(interval);
      return "";
    }else if(serverSendConFileMngr.getConnection()!=null && serverSendConFileMngr.getConnection().isConnected()){
      return serverSendConFileMngr.getConnection().readResponseLine();
    }
    return null;
  }

  private void sendPreMessageAsFileName() throws Exception {
    String message = null;
    // Format: cm_get_file_rep:<name with spaces replaced by underscores>[,Instance=<instance>]
    // followed by a newline. "my app.log" with instance web1 gives
    // cm_get_file_rep:my_app.log,Instance=web1.
    if (!(this.instanceName.equals("NA")))
      message = "cm_get_file_rep:" + lastFile.getName().replace(" ", "_") + ",Instance=" + instanceName + "\n";
    else
      message = "cm_get_file_rep:" + lastFile.getName().replace(" ", "_") + "\n";

    if(server != null) {
      outTOClient.writeBytes(message);
      outTOClient.flush();
    } else if(serverSendConFileMngr != null) {
      serverSendConFileMngr.getConnection().sendRequest(message);
    } else {
      System.out.print(message);
      System.out.flush();
    }

    isFileNameSendToLPS = true;
    if (debugLevel > 1) {
      cmonLog.debugLog(className, "sendPreMessageAsFileName", "", "", "response send  :" + message + ", Socket = " + getSocketAddress());
    }
  }

  /**
   * Reads up to hedNum lines of lastFile through its own stream and returns the shortfall: 0 when
   * all header lines exist, otherwise hedNum minus the lines read. Errors are logged and return 0.
   */
  private int checkAndSkipHeaderLine() {
    try{
      if(debugLevel > 1) {
        cmonLog.debugLog(className, "checkAndSkipHeaderLine", "", "", "Method called");
      }
      FileInputStream fin = new FileInputStream(lastFile);

      BufferedReader br = new BufferedReader(new InputStreamReader(fin));
      String strLine;
      int count = 0;
      while ((strLine = br.readLine()) != null) {
        count = count + 1;
        if(count == hedNum){
          break;
        }
      }
      br.close();
      fin.close();

      if(debugLevel > 1) {
        cmonLog.debugLog(className, "checkAndSkipHeaderLine", "", "", "no of lines read:"+count);
      }
      return (count == hedNum)? 0 : hedNum - count;

    }catch(Exception ex){ 
      cmonLog.stackTraceLog(className, "checkAndSkipHeaderLine", "", "","Caught exception in Skipping Header Line from file - "+ lastFile.getAbsolutePath(), ex );
      return 0;
    }
  } // End Of checkAndSkipHeaderLine 


  /**
   * Formats "status=ERROR;Code=<code>;msg=<text>" plus a newline, logs it, and sends it to the
   * peer through sendData. Send failures are only logged, never rethrown.
   */
  private void logErrorMsg(String eCode, String errMsg) {        

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "logErrorMsg", "", "","Method called.");
    }

    try {
      StringBuilder sb = new StringBuilder();
      sb.append("status=ERROR;Code=" + eCode).append(";msg=" + errMsg).append("\n");
      if (cmonLog != null) {
        cmonLog.errorLog(className, "logErrorMsg", "", "", sb.toString());
      }
      byte[] msgBytes = sb.toString().getBytes();
      sendData(msgBytes, msgBytes.length);
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "logErrorMsg","", "", "Exception in sending error", ex);
    }
  }// end of logErrorMsg


  /**
   * Reads from offSet: it first skips pending header lines, then reads up to noOfCountTOLoop
   * buffers and sends each one, saving the new file pointer as offSet. EXIT is returned only when
   * a send failed and the session was closed. Read errors are logged and TRUE returned, so the
   * next poll starts again from the last saved offset.
   */
  public int getAndSetDataFromFile(CmonUtils cmonUtils,CmonLog cmonLog){
    if(debugLevel > 1) {
      cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Method started, Socket = " + getSocketAddress() + ", log file path = " + fileNameWithPath);
    }

    try {
        try {
          // An empty file has nothing to send, so the offset stays where it is.
          if((rafLogFile).length() == 0){
            return TRUE;
          }
        } catch (IOException e) {
          cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception caught in retriving length of log file = " + lastFile.getAbsolutePath(), e);
        }

        if(debugLevel > 1) {
          cmonLog.debugLog(className, "getAndSetDataFromFile","", "", "Going to read from file - "+ lastFile.getName());
        }
        // seek file-pointer position to offset
        (rafLogFile).seek(offSet);

        if(debugLevel > 1) {
          cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);
        }

        //handle the single line start seek
        if((headerCounter!=linesToBeSkipped)&&(linesToBeSkipped!=0)){
          String data="";
          while ((headerCounter!=linesToBeSkipped)&&((data = (rafLogFile).readLine()) != null)) {
            isFileUpdate=true;
            headerCounter= headerCounter+1;
            if(debugLevel > 1) {
              cmonLog.debugLog(className, "getAndSetDataFromFile","","", "Skipping header line "+ headerCounter );
            }
          }
          if(data == null) {
            if(debugLevel > 1) { 
              cmonLog.debugLog(className, "getAndSetDataFromFile", "", "","The given number of header is more than the total file content");          
            }
          }
          if(debugLevel > 1) {
            cmonLog.debugLog(className, "getAndSetDataFromFile","","", hedNum+ " lines ignored as header line");
          }
        }
        if(debugLevel > 1) {
          cmonLog.debugLog(className, "getAndSetDataFromFile","","", "Starting reading of file ...");
        }            
        //handle the single line stop seek

        try {
          int bytesReadInLoop = 0, loopCount = 0;  

          // Read and send data up to noOfCountTOLoop times or until no more data in file
          while((loopCount!=noOfCountTOLoop) && (bytesReadInLoop = (rafLogFile).read(byteBuff)) != -1) {
	      isFileUpdate=true;
	      lastModificationDate = lastFile.lastModified();
            loopCount = loopCount + 1;

            if(debugLevel > 1 && cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Total bytes read is "+bytesReadInLoop+" (Max bytes to read is "+noOfBytesToRead+"). Iteration count is "+loopCount);
            }
            // The running byte total is kept only at debug level 1 and above, for the periodic log
            // below.
            if (debugLevel > 0) {
              sentBytesToLPS = sentBytesToLPS + bytesReadInLoop;
            }

            if(debugLevel > 2) {
              cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "LogData = " + new String(byteBuff, 0, bytesReadInLoop));
            }

            try{
              sendData(byteBuff,bytesReadInLoop);
            } catch(Exception ex){
              logErrorMsg("LPS_E102", "Error in sending file - (" + lastFile.getAbsolutePath() + ") , contents to LPS");
              cmonLog.stackTraceLog(className, "getAndSetDataFromFile","", "", "Error in sending file - (" + lastFile.getAbsolutePath() + ") , contents to LPS. Socket =  " + getSocketAddress() + ". Test run may be over", ex);
              closeSession();
              return EXIT;
            }
          }// End of while one time bytes
          // The saved position covers skipped header lines and all bytes sent in this poll.
          offSet = (rafLogFile).getFilePointer(); // Save the current offset
          if(debugLevel > 0){
            // checkLogIntervalCount is at least 1 because runOnce sets it before the loop starts.
            if(logIntervalCount % checkLogIntervalCount == 0){
              String strSocketDetails = "";
              if(server != null) {
                strSocketDetails = server.clientSocket.toString();
              } else {
                if(serverSendConFileMngr.getConnection()!=null){
                  strSocketDetails = serverSendConFileMngr.getConnection().getRemoteHost()+":"+serverSendConFileMngr.getConnection().getRemotePort();
                }
              }
              if(debugLevel > 1) {
                cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Total bytes ("+sentBytesToLPS+") sent to LPS in interval "+ checkForFileRolloverInterval +" ms. File = "
                    + lastFile.getAbsolutePath() + ", File Pointer = " + (rafLogFile).getFilePointer()   + ", " + strSocketDetails);
              }
              sentBytesToLPS = 0;
              logIntervalCount = 0;
            }
            logIntervalCount++;
            if(debugLevel > 1) {
              cmonLog.debugLog(className, "getAndSetDataFromFile","","", "Reading of file - ("+lastFile.getAbsolutePath() + ") is over and send data on socket - "+ getSocketAddress() + " .Saving offset with Offset = " + offSet);
            }
          }
        } catch(Exception e){
          cmonLog.stackTraceLog(className,"getAndSetDataFromFile","", "", "Exception - In reading the file - (" + lastFile.getAbsolutePath() + ")."+"Socket - "+ getSocketAddress(), e);
        }
    } catch(Exception e){
      cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", e);
    }
    return TRUE;
  }// End f getAndSetDataFromFile


  // check file in directory and set the latest file
  public int setLatestFile(File checkFilePath) {
    try{

      if (debugLevel > 1) {
        cmonLog.debugLog(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = " + fileName);
      }


      // CustomComparator orders by modification time, then name, so last() is the most recently
      // modified match. If the directory cannot be listed, the exception ends the session with
      // EXIT.
      sortedSetOfFiles.addAll(Arrays.asList(checkFilePath.listFiles(new CustomFileFilter(fileName))));

      if (debugLevel > 1) {
        cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);
      }
      // No match sends LPS_E100 to the peer on every such call and forgets lastFile.
      if(sortedSetOfFiles.size() <= 0){

        logErrorMsg("LPS_E100","No file found with given specific expression(" + fileName + ") in the path -  '" + filePath +"'");
        cmonLog.errorLog(className, "setLatestFile",  "", "", "No file found with given specific expression(" + fileName + ") in the path - " + filePath);

        lastFile = null;
        return FALSE;
      }
      // If no file found previously then set last file
      if(lastFile==null){

        if (debugLevel > 1) {
          cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = "+lastFile+" so going to update lastFile");
        }
        lastFile =  (File)sortedSetOfFiles.last();
        lastModificationDate = lastFile.lastModified();
        if(debugLevel > 0) {
          cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = "+lastFile+" open for read mode");
        }
        resetForNewFile();
        rafLogFile = new RandomAccessFile(lastFile, "r");
        return TRUE;
      }else{

        // A different newest file replaces the current one and is read from offset 0. If it is the
        // same file, FALSE is returned and reading carries on.
        if (sortedSetOfFiles.last().equals(lastFile) != true) // if new file is come
        {
          lastFile = (File) sortedSetOfFiles.last();
          lastModificationDate = lastFile.lastModified();
          if(debugLevel > 0) {
            cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = "+lastFile+" open for read mode");
          }
          resetForNewFile();
          rafLogFile = new RandomAccessFile(lastFile, "r");
          return TRUE;
        }
      }  
      return FALSE;
    } catch (Exception ex) {
      logErrorMsg("LPS_E100", "Exception in sending latest file = " + getSocketAddress()+ ".\n" +ex.getMessage());
      cmonLog.stackTraceLog(className, "setLatestFile","", "", "Exception - In setLatestFile", ex);
      closeSession();
      return EXIT; 
    }
  }// end of setLatestFile


  /**
   * Orders files oldest to newest by lastModified, breaking ties by name. It returns 0 only for
   * the same timestamp and the same name, so the TreeSet keeps distinct files that share a time.
   */
  class CustomComparator implements Comparator<File> {
    @Override
      public int compare(File f1, File f2) {
        long f1_last_modification_date = f1.lastModified(); // Using this method we get time in long 
        long f2_last_modification_date = f2.lastModified();
        if(f1_last_modification_date < f2_last_modification_date) {
          return -1;
        } else if(f1_last_modification_date > f2_last_modification_date) {
          return 1;
        } else {
          if(f1.getName().equals(f2.getName()) != true) {
            return f1.getName().compareTo(f2.getName());
          } else {
            return 0;
          }
        }
      }//compare
  }//CustomComparator


  /**
   * Matches whole names case-insensitively against a regex built from a name pattern. The other
   * characters are used as regex syntax as given.
   */
  class CustomFileFilter implements FilenameFilter {

    String fileNamePattern = "";

    public  CustomFileFilter(String fName) {

      // Each '*' becomes a repeated character class, so "access_*.log" matches any run of
      // characters between "access_" and the ending.
      fileNamePattern  =  fName.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    @Override
      public boolean accept(File dir, String name)
      {
        boolean result = false;

        // Create a Pattern object
        Pattern pattern = Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE);

        // Now create matcher object.
        Matcher m = pattern.matcher(name);

        if (m.matches()){
          result=true;
        }

        return(result);
      }
  }//CustomFileFilter



  // This function copy Objects array to String array.
  public String[] copyObjArrayToStringArray(Object[] arr){
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className , "copyObjArrayToStringArray", "", "", "Method Called");
    }

    String[] newArr = new String[arr.length];
    for(int i=0; i < arr.length;i++){
      newArr[i] = String.valueOf(arr[i]);
    }
    return newArr;
  }


  /**
   * Standalone entry point: it parses the command-line options and tails the file to standard
   * output. Because isfromMain is set, any step that closes the session also exits the JVM.
   */
  public static void main(String[] args) {
    ServerSendFile API= new ServerSendFile();
    API.isfromMain = true;
    API.parseOption(args);
    API.runOnce();
  }

}// End of ServerSendFile
