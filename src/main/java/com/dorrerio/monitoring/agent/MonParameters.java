/*
 * Holds the settings of one monitor request and turns them into a launch command and an
 * environment list. parseMonParams takes the request string and splits off the message type before
 * the first colon. It feeds each semicolon-separated key=value pair to setAllDataValue, which sets
 * fields and collects every pair as an environment entry. It then adds agent-wide entries, builds
 * the command in genMonCmdWithArgs, decides in checkIfRunAsThread whether a known Java monitor
 * runs inside the agent, and names the server thread. Each step reads fields set by the steps
 * before it, so that order must hold. The temp directory, the once-only HTTP client jar load and
 * its lock are static state shared by all instances.
 */
package com.dorrerio.monitoring.agent;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Equality and hashing look only at monitorId and running. Most other fields are filled by
 * parseMonParams from a single request. The fields cmdArgs, strPgmPath, bolRunAsThread,
 * ThreadProgram, server, cmonUtils and cmonConfig are public, so other classes can change them
 * between calls.
 */
public class MonParameters
{
  /**
   * Class name passed as the first argument of every log call made here, so log lines from this
   * class can be told apart.
   */
  private static String className = "MonParameters";

 //Define vars
  private CmonLog cmonLog = null; 
  /**
   * Helper that setPgmPath, setCmdArgs and the batch-job setters use to decode incoming argument
   * values before storing them.
   */
  public CmonUtils cmonUtils = null;
  /**
   * Configuration store whose debugFlag entry setCavMonDebugEnable reads and replaces at runtime.
   */
  public CmonConfig cmonConfig = null;

  /**
   * The whole request string last given to parseMonParams, type prefix included, kept unparsed for
   * getMonParameters.
   */
  private String strMonParams = "";
  /**
   * Sampling interval. It stays -1 until a MON_FREQUENCY pair arrives and is copied into
   * -DMON_FREQUENCY and into the /interval: option that genMonCmdWithArgs builds.
   */
  private int frequency = -1;
  /**
   * Default kept until a CAV_EPOCH_DIFF pair replaces it through Long.valueOf. A non-numeric value
   * throws inside setAllDataValue, and this default stays.
   */
  private long cav_epoch_diff = 1388534400;
  /**
   * Sample count from SAMPLE_COUNT; it stays 1 when the request omits it.
   */
  private int numSamples = 1;
  /**
   * The server-side constructor sets this to 1, and a later MON_OPTION pair overrides it.
   */
  private int option = 0;
  /**
   * Access mode from MON_ACCESS. genMonCmdWithArgs only checks for the value 2, which routes the
   * launch through the remote shell wrapper with IP, user and password.
   */
  private int access = 0;
  /**
   * Timeout in milliseconds: setAllDataValue multiplies the MON_TIMEOUT seconds by 1000, so "30"
   * is stored as 30000. A value of -1 means none was received.
   */
  private int mon_timeout = -1;
  /**
   * Start delay in milliseconds, converted from MON_CHECK_START_DELAY seconds the same way, so "5"
   * becomes 5000.
   */
  private int mon_check_start_delay = 0;
  /**
   * Check count from MON_CHECK_COUNT, -1 until received.
   */
  private int mon_check_count = -1;
  private int counter = 1;
  /**
   * Test run number, "NA" until MON_TEST_RUN arrives. setAllDataValue also hands it to the logger,
   * and genMonCmdWithArgs passes it as -DMON_TEST_RUN and as /trnum:.
   */
  private String strTestRun = "NA";
  /**
   * Program path after setPgmPath has decoded it. Whether it contains "java" decides the
   * Java-specific branches in genMonCmdWithArgs, passUniqueOptsToJava, checkIfRunAsThread and
   * setThreadNames.
   */
  public String strPgmPath = "";
  
  /**
   * Message type: the text before the first colon of the request, or the whole request when it has
   * no colon. It selects which requests get parsed in full and how the command is built.
   */
  private String type = "";
  /**
   * Remote host, user and password from the MON_REMOTE_* pairs. genMonCmdWithArgs puts them on the
   * command line only when access is 2.
   */
  private String remIP = "";
  private String remUserName = "";
  /**
   * The password is written as **** in setAllDataValue's log lines, in the masked environment list
   * and in toString.
   */
  private String remPassword = "";
  /**
   * Program arguments. The script-monitor path in genMonCmdWithArgs may append options to them,
   * and checkIfRunAsThread may cut off everything up to and including the matched monitor name.
   */
  public String cmdArgs = "";
  /**
   * checkIfRunAsThread overwrites this with ThreadProgram when the monitor is to run inside the
   * agent.
   */
  private String pgmName = "";

  /**
   * Server names from MON_CAVMON_SERVER_NAME and MON_NS_SERVER_NAME. The first one fills /remote:
   * for the script monitor in genMonCmdWithArgs.
   */
  private String strCavMonServerName = "";
  private String strServerName = "";

  /**
   * Version text from MON_NS_VER, passed as -DMON_NS_VER to Java monitors that are launched with
   * -D options.
   */
  private String NSVer = "0.0.0.0";

  /**
   * Becomes true only after checkIfRunAsThread matches a known monitor name. genMonCmdWithArgs and
   * setThreadNames branch on it.
   */
  public boolean bolRunAsThread = false;
 
  /**
   * Stays 0 unless BJ_SUCCESS_CRITERIA is set. For init_check_monitor, setThreadNames uses 0 to
   * tell a plain check monitor from a batch job.
   */
  private int batchJobSuccessCrit = 0;
  /**
   * Batch job log file, search pattern and check command. Each one is decoded through
   * cmonUtils.decodeArgument on the way in.
   */
  private String batchJobLogFile = "";
  private String batchJobSearchPattern = "";
  private String batchJobCheckCmd = "";
  /**
   * Set only by setHashCode from the HashCode pair and returned by getHashCode; the hashCode()
   * method below does not use it.
   */
  private int hashCode = -1; // Hash code of monitor instance defined by netstorm 
  /**
   * Origin server name from ORIGIN_CMON; setOriginCmon logs each change.
   */
  private String originCmon = "";
  /**
   * Heartbeat interval from ProgressMsec and heartbeat sequence number from SeqNum, both -1 until
   * received.
   */
  private int hbInterval = -1;
  private int hbseqNo = -1;
  
  /**
   * Vector name from VECTOR_NAME. genMonCmdWithArgs fills it from getMonName when it is blank,
   * before writing -DVECTOR_NAME.
   */
  private String strVectorName = "";
  /**
   * Monitor name from MON_NAME. getMonName falls back to the vector name while this is empty.
   */
  private String strMonName = "";
  /**
   * Separator between hierarchy levels, ">" unless MON_VECTOR_SEPARATOR replaces it. It is
   * exported both as -DMON_VECTOR_SEPARATOR and as an environment entry.
   */
  private String strMonVectorSeperator = ">";
  /**
   * Partition indexes. Their setters accept only positive values, so 0 means none was received or
   * the text did not parse.
   */
  private long partitionIDx = 0;
  private long currPartitionIDx = 0;
  /**
   * Sequence number given at construction; setSeqNum can replace it.
   */
  private int seqNum;
  /**
   * Built once per parse by genMonCmdWithArgs. checkIfRunAsThread runs after it and does not
   * rebuild it.
   */
  private String strMonCmdWithArgs = ""; // monitor command + monitor args

  /**
   * Running flag. The server-side constructor sets it and setMonNotRunning clears it. It is one of
   * the two fields equals and hashCode use.
   */
  boolean running = false;
  /**
   * Creation time of a server-side instance, and the time setMonNotRunning was called, both in
   * epoch milliseconds. Each is 0 when it was never set.
   */
  private long startMonTime;
  long endMonTime;

  /**
   * Server and client socket of the handling connection. setMonNotRunning clears both, and
   * setThreadNames needs server to be non-null.
   */
  public Server server = null;
  private Socket clientSocket = null;

  /**
   * Operating system name. The code compares it with the lowercase prefixes "win" and "sunos" to
   * pick classpath separators, default paths and quoting.
   */
  private String osname = CmonUtils.getOSName();
  /**
   * Environment entries in key=value form. It is null until parseMonParams handles one of its
   * listed types, and each such parse replaces it with a new list.
   */
  ArrayList<String> arrListEnvVar = null;
  /**
   * Array copy of arrListEnvVar made at the end of parseMonParams and returned by getEnvVar.
   */
  private String[] strEnvVar = null;

  /**
   * Names that setThreadNames gives to the handling thread, one per kind of request.
   */
  private final String ThreadType_SERVER_ADMIN = "ServerAdmin";
  private final String ThreadType_SEND_FILE = "SendFile";
  private final String ThreadType_SEND_CSV_DATA = "SendCSVData";
  private final String ThreadType_SEND_NET_DIAGNOSIS_DATA = "SendNDData";
  private final String ThreadType_CAVMON_STATS = "CavmonStats";
  public final String ThreadType_JAVA_MONITOR = "JavaMonitor";
  public final String ThreadType_MONITOR_AS_THREAD = "JavaMonitorAsThread";
  private final String ThreadType_FILE_DIR_LIST = "DirListing";
  private final String ThreadType_ND_BOOT_STRAP = "NDBootStrapConfig";
  private final String ThreadType_ND_DATA_HANDLER = "NDDataHandler";
  private final String ThreadType_ND_MESSAGE_HANDLER = "NDMessageHandler";
  private final String ThreadType_ND_DATA_HANDLER_LOG4J = "NDDataHandlerLOG4J";
  private final String ThreadType_ND_DATA_HANDLER_AUTOSENSOR = "NDDataHandlerAutoSensor";
  private final String ThreadType_CheckMon = "CheckMonitor";
  private final String ThreadType_BatchJob = "BatchJob";
  private final String ThreadType_CavMonControl = "CavMonControl";
  /**
   * Static, so it can be read without an instance. setThreadNames falls back to it when no other
   * case matches.
   */
  public final static String ThreadType_STAND_ALONE = "Stand Alone Monitor";

  //variables for net diagnostics processes
  private String NDCollectorIP = "";
  /**
   * Ports start at -1 and are filled from request pairs. setBCIAgentPort ignores any port that is
   * not positive.
   */
  private int NDCollectorPort = -1;
  private String NDBCIAgentHost = "";
  private int NDBCIAgentPort = -1;
  private String NDController = "";
  /**
   * Test run id, application name and tier name, filled from the testIdx, appName and tierName
   * pairs.
   */
  private String NDTestRun = "";
  private String NDAppName = "";
  private String NDTierName = "";

  /**
   * Short program name matched by checkIfRunAsThread; empty until a match is made.
   */
  public String ThreadProgram = ""; 

  /**
   * Stays -1 until HB_MISS_COUNT arrives; a non-numeric value sets 0.
   */
  private int hbMissCount = -1;
  /**
   * Level last set through CAV_MON_DEBUG_LEVEL; it is also copied into the logger.
   */
  private int debugLevel = CmonLog.FATAL;
  /**
   * The default of 300000 ms is five minutes; setMonHbReadInterval replaces it.
   */
  private long monHbReadInterval = 300000; // in millisecond
  /**
   * Monitor id from MON_ID, "NA" until then. It is one of the two fields equals and hashCode
   * compare.
   */
  private String monitorId = "NA";
  /**
   * True only for instances made by the constructor that takes a socket and server. parseMonParams
   * renames the server thread only when it is true.
   */
  private boolean isFromServerThread = false;
  /**
   * Monitor configuration after setMonConfig has URL-decoded it. passUniqueOptsToJava re-encodes
   * it into --monConfig for process launches, and clearMonConfig drops it.
   */
  private String monConfig;
  /**
   * Controller working directory; the default stays until MON_NS_WDIR arrives.
   */
  private String controllerWDir = "/home/dorrerio/work";
  /**
   * Id of the thread running the monitor, as text; "NA" until setThreadID is called.
   */
  private String monThreadId = "NA";
  private Monitor monitorIntf = null;
  /**
   * Only setMonitorRunType changes it, and only to 1. checkIfRunAsThread considers running inside
   * the agent only while it is 0, and passUniqueOptsToJava merges classpaths when it is 1.
   */
  private byte monitorRunType = 0; // Default Monitor Run Type (0 = thread). Either Run as Process (1) or Run as Thread
  private byte operationType = 0; // Currently 0 for request for Init Monitor Req and 1 for Req forUpdate Monitor
  private String gMonId;

  /**
   * Named constants for the codes that operationType holds.
   */
  public static byte CM_INIT_REQ = 0;
  public static byte CM_UPDATE_REQ = 1;
  static boolean isHttpClientLoaded = false; // Static variable, once httpClient is loaded it is shared among all monitor threads.
  static Object httpLockObj = new Object(); // lock object used while loading httpClient jars.
  /**
   * Topology and cluster names from TOPO and CLUSTER, and the value of MON_GDF.
   */
  private String topoName = null;
  private String clusterName = null;
  private String gdfName = null;
  /**
   * URLs of the jars found on a monitor's classpath when it runs as a thread. It starts empty, and
   * passUniqueOptsToJava replaces it.
   */
  private URL[] jarUrlArr = new URL[0];
  /**
   * Volatile, so a value set by one thread is seen by another thread that calls isInterrupted.
   */
  private volatile boolean isInterrupted = false;
  /**
   * Value of the "limit" pair from the request.
   */
  private String licenseDevice;

  public boolean isInterrupted() {
    return isInterrupted;
  }

  public String getLicenseDevice() {
    return licenseDevice;
  }

  public void setLicenseDevice(String licenseDevice) {
    this.licenseDevice = licenseDevice;
  }

  public void setInterrupted(boolean isInterrupted) {
    this.isInterrupted = isInterrupted;
  }

  /**
   * Returns the stored array itself, not a copy, so callers share it with this object.
   */
  public URL[] getJarUrlArr() {
    return jarUrlArr;
  }

  public void setJarUrlArr(URL[] jarUrlArr) {
    this.jarUrlArr = jarUrlArr;
  }

  public String getTopoName() {
    return topoName;
  }

  public void setTopoName(String topoName) {
    this.topoName = topoName;
  }

  public String getClusterName() {
    return clusterName;
  }

  public void setClusterName(String clusterName) {
    this.clusterName = clusterName;
  }

  public byte getOperationType() {
    return operationType;
  }

  public void setOperationType(byte operationType) {
    this.operationType = operationType;
  }

  public String getgMonId() {
    return gMonId;
  }

  public void setgMonId(String gMonId) {
    this.gMonId = gMonId;
  }

  /**
   * Server-side constructor. It marks the monitor as running, stamps the start time, sets option
   * to 1 and records that the instance came from a server thread, so parseMonParams will later
   * rename that server's thread.
   */
  MonParameters(int seqNum, Socket clientSocket, Server server, CmonUtils cmonUtils, CmonLog cmonLog, CmonConfig cmonConfig)
  {
    this.seqNum = seqNum;
    setOption(1);
    this.clientSocket = clientSocket;
    this.server = server;
    this.cmonUtils = cmonUtils;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    running = true;  
    startMonTime = System.currentTimeMillis();
    osname = CmonUtils.getOSName();

    isFromServerThread = true;
  }

  /**
   * Constructor for callers without a connection. running stays false, option and start time stay
   * 0, and parsing never renames a thread.
   */
  public MonParameters(int seqNum, CmonUtils cmonUtils, CmonLog cmonLog, CmonConfig cmonConfig)
  {
    this.seqNum = seqNum;
    this.cmonUtils = cmonUtils;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;

    isFromServerThread = false;
  }

  public String getMonitorId() {
    return monitorId;
  }

  public boolean isFromServerThread() {
    return isFromServerThread;
  }

  public void setMonitorId(String monitorId) {
    this.monitorId = monitorId;
  }
  
  public void setCmonLog(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }

  public void setMonitorIntf(Monitor monitorIntf) {
    this.monitorIntf = monitorIntf;
  }

  /**
   * Stores the id as a string so getThreadId can return "NA" before any id is set.
   */
  public void setThreadID(long threadId) {
    this.monThreadId = String.valueOf(threadId);
  }

  public String getThreadId() {
    return this.monThreadId;
  }

  public Monitor getMonitorIntf() {
    return monitorIntf;
  }
  
  public CmonLog getCmonLog() {
    return cmonLog;
  }
  
  public int getHBMissCount()
  {
    return hbMissCount;
  }

  public int getDebugLevel()
  {
    return debugLevel;
  }

  /**
   * Reads the agent-wide static temp directory, so every instance sees the same value and a change
   * made through any instance applies to all.
   */
  public String getTmpDirPath()
  {
    return CavMonAgent.strTmpDirPath;
  }

  public int getFrequency()
  {
    return frequency;
  }

  

  public long getCav_epoch_diff()
  {
    return cav_epoch_diff;
  }

  public int getOption() {
    return option;
  }

  public int getAccess() {
    return access;
  }

  public int getMon_timeout() {
    return mon_timeout;
  }

  public int getMon_check_start_delay() {
    return mon_check_start_delay;
  }

  public int getMon_check_count() {
    return mon_check_count;
  }

  public int getCounter() {
    return counter;
  }

  public String getTestRun() {
    return strTestRun;
  }

  public String getPgmPath() {
    return strPgmPath;
  }

  public String getType() {
    return type;
  }

  public String getRemIP() {
    return remIP;
  }

  public String getRemUserName() {
    return remUserName;
  }

  public String getRemPassword() {
    return remPassword;
  }

  public String getCmdArgs() {
    return cmdArgs;
  }

  /**
   * Empty until parseMonParams has built the command for one of its listed types.
   */
  public String getMonCmdWithArgs() {
    return strMonCmdWithArgs;
  }

  public int getSeqNum()
  {
    return seqNum;
  }

  public String getVectorName()
  {
    return strVectorName;
  }

  /**
   * Falls back to the vector name when no MON_NAME was given. For example, vector "App>Host" with
   * an empty monitor name returns "App>Host".
   */
  public String getMonName()
  {
    if (strMonName.equals(""))
      return strVectorName;
    else
      return strMonName;
  }

  public String getMonVectorSeperator()
  {
    return strMonVectorSeperator;
  }

  public long getMonPartitionID()
  {
    return partitionIDx;
  }

  public long getMonCurrPartitionIDx()
  {
    return currPartitionIDx;
  }
  
  public String getServerName()
  {
    return strServerName;
  }

  public String getCavMonServerName()
  {
    return strCavMonServerName;
  }

  public Socket getClientSocket()
  {
    return clientSocket;
  }

  /**
   * Null until parseMonParams has processed one of its listed message types.
   */
  public String[] getEnvVar()
  {
    return strEnvVar;
  }

  public long getStartMonTime() {
    return startMonTime;
  }

  public long getEndMonTime() {
    return endMonTime;
  }

  public String getMonParameters() {
    return strMonParams;
  }

  public boolean isMonRunning() {
    return running;
  }

  public int getBatchJobSuccessCriteria()
  {
    return batchJobSuccessCrit;
  }

  public String getBatchJobLogFile()
  {
    return batchJobLogFile;
  }

  public String getBatchJobSearchPattern()
  {
    return batchJobSearchPattern;
  }
  
  public String getBatchJobCheckCommand()
  {
    return batchJobCheckCmd;
  }

  public int getHbInterval() {
    return hbInterval;
  }

  public int getHbSeqNo() {
    return hbseqNo;
  }

  public String getPgmName()
  {
    return pgmName;
  }

  public void setPgmName(String pName)
  {
    pgmName = pName;
  }

  /**
   * Marks the monitor stopped, drops its connection references and stamps the end time. running
   * takes part in equals and hashCode, so an instance held in a hash-based collection has to be
   * removed before this call for later lookups to find it.
   */
  public void setMonNotRunning() {
    running = false;
    clientSocket = null;
    server = null;
    endMonTime = System.currentTimeMillis();// Monitor killed time
  }
  
  /**
   * Parses the miss count and uses 0 when the text is not a number, so "abc" gives 0. The field
   * changes, and a line is logged, only when the value differs from the current one, so repeated
   * identical updates are silent.
   */
  public void setHBMissCount(String countStr)
  {
    int count;

    try {
      count = Integer.parseInt(countStr);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setHBMissCount", "", "", "Exception: while converting HB MissCount to integer, therfore setting it to '0'", ex);
        count = 0;
    }

    if(hbMissCount != count) {// This can be change at runtime
      hbMissCount = count; 
      cmonLog.debugLogAlways(className, "setHBMissCount", "", "", "Heartbeat Miss Count change to '" + hbMissCount + "'");
    }
  }  

  /**
   * Parses the level and passes it to the logger. On text that is not a number, the previous level
   * stays and an error is logged.
   */
  public void setDebugLevel(String debugStr)
  {
    try {
      debugLevel = Integer.parseInt(debugStr);
      // The logger keeps a byte, so values above 127 wrap around: 300 becomes 44.
      cmonLog.debugLevel = (byte)debugLevel;
      
      cmonLog.debugLog(className, "setDebugLevel", "", "", "Setting debuglevel = " + debugLevel);
    } catch (NumberFormatException ex) {
      cmonLog.errorLog(className, "setDebugLevel", "", "", "Unable to set debuglevel = " + debugStr);
    }
  }

  /**
   * Compares the new flag with the config's current debugFlag and writes it only when it differs.
   * cavDebug must not be null, since equals is called on it.
   */
  public void setCavMonDebugEnable(String cavDebug)
  {
    cmonLog.debugLogAlways(className, "setCavMonDebugEnable", "", "", "Previous Value: '" + cmonConfig.getValue("debugFlag") + "', New Value: '" + cavDebug + "'");
    if (!cavDebug.equals(cmonConfig.getValue("debugFlag"))) {// This can be change at runtime 
      cmonConfig.addConfigParam("debugFlag", cavDebug);
      cmonLog.debugLogAlways(className, "setCavMonDebugEnable", "", "", "Cavmon Debug change to '" + cavDebug + "'");
    }
  }

  /**
   * Replaces the static temp directory shared by all instances and by the command builders,
   * logging only when the path changes. tmpPath must not be null.
   */
  public void setTmpDirPath(String tmpPath)
  {
    if (!tmpPath.equals(CavMonAgent.strTmpDirPath)) { // This can be change at runtime 
      CavMonAgent.strTmpDirPath = tmpPath;
      cmonLog.debugLogAlways(className, "setTmpDirPath", "", "", "Temp Dir Path for logs change to '" + CavMonAgent.strTmpDirPath + "'");
    }
  }  

  public void setFrequency(int frequency)
  {
    this.frequency = frequency;
  }


  public void setCav_epoch_diff(long cav_epoch_diff)
  {
    this.cav_epoch_diff = cav_epoch_diff;
  }
  public void setOption(int option) {
    this.option = option;
  }

  public void setAccess(int access) {
    this.access = access;
  }

  public void setMon_timeout(int mon_timeout) {
    this.mon_timeout = mon_timeout;
  }

  public void setMon_check_start_delay(int mon_check_start_delay) {
    this.mon_check_start_delay = mon_check_start_delay;
  }

  public void setMon_check_count(int monCheckCount) {
    this.mon_check_count = monCheckCount;
  }

  public void setCounter(int counter) {
    this.counter = counter;
  }

  public void setTestRun(String test) {
    strTestRun = test;
  }

  /**
   * Parses the HashCode pair. Any parse failure, including a null string, leaves -1.
   */
  public void setHashCode(String hashCodeStr)
  {
    try {
      hashCode = Integer.parseInt(hashCodeStr);
    } catch (Exception ex) {
      hashCode = -1; 
    }
  }

  public int getHashCode()
  {
    return hashCode;
  }

  public String getOriginCmon()
  {
    return originCmon;
  }

  public long getMonHbReadInterval()
  {
    return monHbReadInterval; // in millisecond
  }
  /**
   * Logs the new origin at debug level before storing it.
   */
  public void setOriginCmon(String origin)
  {
    cmonLog.debugLog(className, "setOriginCmon", "", "", "Setting origin server = " + origin);

    originCmon = origin; 
  }

  /**
   * Decodes the program path through cmonUtils.decodeArgument before storing it; the buffer passed
   * in is discarded afterwards.
   */
  public void setPgmPath(String pgmpath) {
    StringBuffer strBuffer = new StringBuffer();
    strPgmPath = cmonUtils.decodeArgument("ProgramName", pgmpath, false, strBuffer);
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setRemIP(String remIP) {
    this.remIP = remIP;
  }

  public void setRemUserName(String remUserName) {
    this.remUserName = remUserName;
  }

  public void setRemPassword(String remPassword) {
    this.remPassword = remPassword;
  }

  /**
   * Reads type to decide whether to decode, so type must be set first. parseMonParams sets it
   * before it walks the pairs.
   */
  public void setCmdArgs(String cmdArgs) {

    
    StringBuffer strBuffer = new StringBuffer();

    // Arguments are stored raw for every type except init_check_monitor. For init_check_monitor
    // they are decoded unless they contain one of the listed monitor names, which keeps them raw
    // too. So init_check_monitor with "-x 1" is decoded, while any other type with "-x 1" is
    // stored as is.
    if (!getType().equals("init_check_monitor") || cmdArgs.indexOf("cm_access_log_stats") != -1 || cmdArgs.indexOf("cm_custom_access_log_stats") != -1 || cmdArgs.indexOf("cm_websphere_liberty_stats") != -1 || cmdArgs.indexOf("cm_apigee_stats") != -1 || cmdArgs.indexOf("cm_weblogic_monitor") != -1 || cmdArgs.indexOf("cm_aws_service_monitor") != -1) {
      this.cmdArgs = cmdArgs;
    } else {
      this.cmdArgs = cmonUtils.decodeArgument("ProgramArgs", cmdArgs, false, strBuffer);
    }
  }

  public void setMonCmdWithArgs(String monCmdWithArgs) {
    this.strMonCmdWithArgs = monCmdWithArgs;
  }
  
  public void setSeqNum(int num) {
    this.seqNum = num;
  }

  public void setMonName(String monName)
  {
    strMonName = monName;
  }

  public void setVectorName(String vectorName)
  {
    strVectorName = vectorName;
  }

  public void setCavMonServerName(String name) {
    strCavMonServerName = name;
  }

  public void setServerName(String name) {
    strServerName = name;
  }

  public void setClientSocket(Socket clientSocket)
  {
    this.clientSocket = clientSocket;
  }

  public void setBatchJobSuccessCriteria(int criteria)
  {
    this.batchJobSuccessCrit = criteria;
  }

  /**
   * Each batch-job setter decodes its value through cmonUtils.decodeArgument before storing it,
   * and the buffer is discarded.
   */
  public void setBatchJobLogFile(String logFile)
  {
    StringBuffer strBuffer = new StringBuffer();
    this.batchJobLogFile = cmonUtils.decodeArgument("BatchJobLogFile", logFile, false, strBuffer);
  }

  public void setBatchJobSearchPattern(String pattern)
  {
    StringBuffer strBuffer = new StringBuffer();
    this.batchJobSearchPattern = cmonUtils.decodeArgument("BatchJobPattern", pattern, false, strBuffer);
  }

  public void setBatchJobCheckCommand(String cmd)
  {
    StringBuffer strBuffer = new StringBuffer();
    this.batchJobCheckCmd = cmonUtils.decodeArgument("BatchJobCheckCmd", cmd, false, strBuffer);
  }

  public void setHbInterval(int hbInt) {
    hbInterval = hbInt;
  }

  public void setNDCollectorPort(int port) {
    NDCollectorPort = port;
  }

  public int getNDCollectorPort() {
    return NDCollectorPort;
  }

  public void setNDCollectorIP(String ip) {
    NDCollectorIP = ip;
  }

  public String getNDCollectorIP() {
    return NDCollectorIP;
  }

  public void setHbSeqNo(int seq) {
    hbseqNo = seq;
  }

  public void setMonHbReadInterval(long monIntv) {
    monHbReadInterval = monIntv;
  }

  /**
   * Names the server's thread after the kind of request. It needs server to be non-null, which
   * holds for server-side instances. Cases are tried from top to bottom: fixed type names first,
   * then a program path containing "java", then the remaining data request types, then the
   * stand-alone default.
   */
  private void setThreadNames() {
    cmonLog.debugLog(className, "setThreadNames", "", "", "Type: " + getType() + ", pgmPath: " + getPgmPath() + ", bolRunAsThread: " + bolRunAsThread);

    if (getType().equals("cavmon_stats")) {
      server.getServerThread().setName(ThreadType_CAVMON_STATS);
    } else if (getType().equals("java_object_req")) { 
      server.getServerThread().setName(ThreadType_FILE_DIR_LIST);
    } else if (getType().equals("nd_boot_strap_config")) { 
      server.getServerThread().setName(ThreadType_ND_BOOT_STRAP);
    } else if (getType().equals("START_SESSION") ||
               getType().equals("START_SESSION_FORCED")) { 
      server.getServerThread().setName(ThreadType_SERVER_ADMIN); //this thread is as Client Request Handler
    } else if (getType().equals("cm_get_file_req")) {  
      server.getServerThread().setName(ThreadType_SEND_FILE); //this thread is as Client Request Handler
    } else if (getType().equals("cm_get_csv_req")) {  
      server.getServerThread().setName(ThreadType_SEND_CSV_DATA); //this thread is as Client Request Handler
    } else if (getType().equals("send_net_diagnostics_data")) {
      server.getServerThread().setName(ThreadType_SEND_NET_DIAGNOSIS_DATA);
    } else if (getType().equals("init_check_monitor")) { 
      // init_check_monitor is split by the batch success criterion: 0 gives CheckMonitor and any
      // other value gives BatchJob.
      if (batchJobSuccessCrit == 0)
        server.getServerThread().setName(ThreadType_CheckMon);
      else
        server.getServerThread().setName(ThreadType_BatchJob);
    }else if (getType().equals("test_run_starts") || getType().equals("test_run_running") || getType().equals("end_test_run")) {
      server.getServerThread().setName(ThreadType_CavMonControl);
    } else if (getPgmPath().contains("java")) {
      cmonLog.debugLog(className, "setThreadNames", "", "", "Setting the name of thread monitor. getPgmPath() = " + getPgmPath() + ", bolRunAsThread = " + bolRunAsThread);
      if(bolRunAsThread)
        server.getServerThread().setName(ThreadType_MONITOR_AS_THREAD);
      else
        server.getServerThread().setName(ThreadType_JAVA_MONITOR);
    } else if (getType().equals("nd_data_msg_req")) {
      server.getServerThread().setName(ThreadType_ND_DATA_HANDLER);
    } else if (getType().equals("app_log_data_req")) {
      server.getServerThread().setName(ThreadType_ND_DATA_HANDLER_LOG4J);
    } else if (getType().equals("auto_sensor_thread_hotspot_data_req")) {
      server.getServerThread().setName(ThreadType_ND_DATA_HANDLER_AUTOSENSOR);
    } else if (getType().equals("nd_control_req")) {
      server.getServerThread().setName(ThreadType_ND_MESSAGE_HANDLER);
    } else {
      // Any type not matched above ends up with the stand-alone name. That includes init_monitor
      // or cm_init_monitor whose program path lacks "java", and the proxy connection types.
      server.getServerThread().setName(ThreadType_STAND_ALONE);
    }

    cmonLog.debugLog(className, "setThreadNames", "", "", "Method Ends. Server Name: " + server.getServerThread().getName());
  }
  
  /**
   * Builds the final Java command from the launcher prefix passJava and the request arguments. It
   * drops arguments that would repeat the -D options genMonCmdWithArgs already added, resolves the
   * classpath for process or thread mode, and maps a short monitor name to its full class name. It
   * then appends the result and, in process mode, the encoded monitor config. On any exception it
   * returns passJava followed directly by the unfiltered arguments.
   */
  private String passUniqueOptsToJava(String passJava, String cmdArgs) {
    try {
      cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "Method Called. passJava = " + passJava + ", cmdArgs = " + cmdArgs);
      StringBuffer javaArgs = new StringBuffer(passJava);
      // Arguments are split on single spaces, so a quoted value containing spaces is treated as
      // several tokens, and two spaces in a row give an empty token.
      String[] cmdArgsArray = cmdArgs.split(" ");
      // The rebuilt string starts with a space, and each kept token adds another, so "a b" becomes
      // "  a b". The later trim and split remove the leading spaces again.
      String tempArgs = " ";

      // Checking argument passed by Netstorm to avoid duplicacy.
      for(int j = 0; j < cmdArgsArray.length; j++){
        // Tokens are matched with indexOf, so any token that contains one of these five option
        // prefixes is dropped, not only one that starts with it.
        if(cmdArgsArray[j].indexOf("-DCAV_MON_HOME=") != -1){
          cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "-DCAV_MON_HOME found in cmdArgs passed by Netstorm. Removing it.");
          continue;
        }else if(cmdArgsArray[j].indexOf("-DMON_TEST_RUN=") != -1){
          cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "-DMON_TEST_RUN found in cmdArgs passed by Netstorm. Removing it.");
          continue;
        }else if(cmdArgsArray[j].indexOf("-DVECTOR_NAME=") != -1){
          cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "-DVECTOR_NAME found in cmdArgs passed by Netstorm. Removing it.");
          continue;
        }else if(cmdArgsArray[j].indexOf("-DMON_VECTOR_SEPARATOR=") != -1){
          cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "-DMON_VECTOR_SEPARATOR found in cmdArgs passed by Netstorm. Removing it.");
          continue;
        }else if(cmdArgsArray[j].indexOf("-DMON_PARTITION_IDX=") != -1){
          cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "-DMON_PARTITION_IDX found in cmdArgs passed by Netstorm. Removing it.");
          continue;
        }else {
          tempArgs = tempArgs + " " + cmdArgsArray[j];
          cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "Appended arg = " + cmdArgsArray[j] + ", tempArgs = " + tempArgs);
        }
      }

      // Classpath and class-name handling applies only when the program path contains "java".
      // Otherwise the filtered arguments are appended unchanged.
      if (getPgmPath().indexOf("java") != -1) {
        cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "tempArgs == " + tempArgs);
        String[] argArray = tempArgs.trim().split(" ");
        boolean foundPckg = false;
        for (int i = 0; i < argArray.length; i++) {
          String arguments = argArray[i];
          cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "Argument = " + arguments + " for Program = " + cmdArgs);
          // Any token containing "-cp" counts as the classpath flag, and the token after it is
          // taken as the classpath. A flag that is the last token is ignored.
          if (arguments.indexOf("-cp") != -1) {

            cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "classpath configured with monitorRunType = " + monitorRunType);
            if (i+1 < argArray.length) {
              String classPath = argArray[i+1];
              cmonLog.debugLogAlways(className, "passUniqueOptsToJava", "", "", "classpath configured (" + classPath + ") with monitorRunType = " + monitorRunType);

              // In process mode the monitor's classpath is merged with the agent's own and swapped
              // into the arguments. tempArgs.replace replaces every occurrence of that classpath
              // text.
              if (monitorRunType == 1) {  // As a process
                String uniqueJars = getUniqueJars(classPath);
                cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "RUN_AS_PROCESS: Configured classpath (" + classPath + ") New classpath (" + uniqueJars + ") for cmdArgs = " + cmdArgs);
                
                tempArgs = tempArgs.replace(classPath, uniqueJars);
                cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "RUN_AS_PROCESS: cmdArgs passed by Netstorm. tempArgs = " + tempArgs + ", for cmdArgs = " + cmdArgs);
              } else { //As thread
                // In thread mode the classpath is not kept on a command line. Each entry other
                // than "." is expanded to jar URLs, and a failure on one entry is logged and
                // skipped so the other entries still load.
                String[] pathArray = null; // to split classpath
                if (osname.startsWith("win"))
                  pathArray = classPath.split(";");
                else
                  pathArray = classPath.split(":");

                ArrayList<URL> jarUrls = new ArrayList<URL>();
                for (String path : pathArray) {
                  if (!path.equals(".")) {
                    cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "RUN_AS_THREAD: Jar loading = " + path);
                    try {
                      jarUrls.addAll(Arrays.asList(AgentJarLoad.listDirToLoadJar(path)));
                    } catch (Exception e) {
                      cmonLog.stackTraceLog(className, "passUniqueOptsToJava", "", "", "RUN_AS_THREAD: Exception in Jar loading = " + path, e);
                    }
                  }
                }
                // The collected URLs replace jarUrlArr even when none were found, so a previous
                // set is discarded.
                setJarUrlArr(jarUrls.toArray(new URL[0]));
              }
            }
          }else if (arguments.startsWith("com.dorrerio.monitoring")) {
              // Program name already contains the full package, so nothing needs to be mapped.
              cmonLog.debugLogAlways(className, "passUniqueOptsToJava", "", "", "Program name contains Absolute path = " + arguments);
              foundPckg = true;
              break; // break the loop because Program name is with Absolute path
          } else {
              // Map the monitor name to its class name with package.
              String monitorNameWithPackage = MonitorMapping.getMonPrgmName(arguments);
              cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "monitorNameWithPackage =  " + monitorNameWithPackage);
              if (monitorNameWithPackage != null)
              {
                tempArgs = tempArgs.replace(arguments, monitorNameWithPackage);
                cmonLog.debugLogAlways(className, "passUniqueOptsToJava", "", "", "For Monitor (" + arguments + ") program name with arguements = " + tempArgs);
                foundPckg = true;
                break; // No need to iterate loop because if class found mapping file just we have formed java cmd with its package
              } 

            }
          }

          // Only logs when neither a package-qualified name nor a mapping was found; the arguments
          // are used anyway.
          if (!foundPckg)
            cmonLog.errorLog(className, "passUniqueOptsToJava", "", "", "Either program name is not given or it does not exits in package in " + toString());
      } //end of java check

      //contd with tempArgs
      javaArgs.append(tempArgs);
      // The config is added only for process launches. It was URL-decoded on arrival and is
      // URL-encoded again here so that it travels as one token.
      if(monitorRunType == 1 && monConfig != null && monConfig.length() > 0)
        javaArgs.append(" --monConfig ").append(URLEncoder.encode(monConfig, "UTF-8"));

      cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "cmdArgs passed by Netstorm. tempArgs = " + tempArgs + ", javaArgs = " + javaArgs);
      return javaArgs.toString();
    } catch (Exception ex) {
      cmonLog.debugLog(className, "passUniqueOptsToJava", "", "", "Error Occured while checking validating passed by Netstorm. passJava = " + passJava + ", cmdArgs = " + cmdArgs);
      cmonLog.stackTraceLog(className, "passUniqueOptsToJava", "", "", "Error Occured while validating arguments passed by Netstorm. passJava = " + passJava + ", cmdArgs = " + cmdArgs, ex);
      // The fallback returns passJava followed directly by the unfiltered arguments, with no space
      // added between them.
      return(passJava + cmdArgs);
    }
  }

  /**
   * Merges the monitor classpath with the agent's java.class.path into one list without
   * duplicates, using ";" on Windows and ":" elsewhere. A HashSet holds the entries, so the order
   * of the result is not the input order. For example, "a.jar:b.jar" with agent path "b.jar:c.jar"
   * gives a.jar, b.jar and c.jar once each, in set order. If the agent path is missing or anything
   * throws, the input classpath is returned unchanged.
   */
  private String getUniqueJars(String classPath) {
    cmonLog.debugLogAlways(className, "getUniqueJars", "", "", "Class Path = " + classPath + ", for = " + this.cmdArgs);
    try {
      Set<String> keySet = new HashSet<String>();

      String[] elements = null;
      if (osname.startsWith("win"))
        elements = classPath.split(";");
      else
        elements = classPath.split(":");

      for (String str : elements) {
        keySet.add(str);
      }

      String matchedClassPath = System.getProperty("java.class.path");
      cmonLog.debugLogAlways(className, "getUniqueJars", "", "", "class path from system properties = " + matchedClassPath);

      // Without the agent's classpath there is nothing to merge, so the monitor's classpath is
      // used as given.
      if (matchedClassPath == null) {
        return classPath;
      }

      elements = null;
      if (osname.startsWith("win"))
      elements = matchedClassPath.split(";");
      else
      elements = matchedClassPath.split(":");

      for (String str : elements) {
        keySet.add(str);
      }

      // Joins the set with the OS separator, putting no separator before the first entry.
      Iterator iterator = keySet.iterator();
      String elementString = null;
      while (iterator.hasNext()) {
        if (elementString == null) {
          elementString = (String) iterator.next();
        } else {
          if (osname.startsWith("win"))
            elementString += ";" + (String) iterator.next();
          else
            elementString += ":" + (String) iterator.next();
        }
      }
      cmonLog.debugLog(className, "getUniqueJars", "", "", "All jars which are used in classPath = " + elementString);
      return elementString;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getUniqueJars", "", "", "Exception in getting all jars used in classPath ", e);
      return classPath;
    }
  }

  /**
   * Uses the CAV_MON_HOME system property, falling back to a fixed install directory chosen by the
   * OS prefix.
   */
  private String getCavMonHomePath() {
    String cavMonHomePath = System.getProperty("CAV_MON_HOME");
    if(cavMonHomePath == null)
    {
      if (osname.startsWith("win"))
        cavMonHomePath = "C:\\opt\\cavisson\\monitors";
      else
        cavMonHomePath = "/opt/dorrerio/monitors";
    }
    cmonLog.debugLog(className, "getCavMonHomePath", "", "", "cavMonHomePath = " + cavMonHomePath + ", os = " + osname);
    return(cavMonHomePath);
  }

  /*
   * This funtion generates the final command string with monitor request arguments
   */
  private void genMonCmdWithArgs()
  {
    cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Method called. Monitor is " + getPgmPath());

    // Stays empty for non-Java programs and for Java monitors running as threads, so those
    // commands get no -D options.
    String passJava = ""; 
                       
    if (getPgmPath().indexOf("java") >= 0) {
      // On a fresh object bolRunAsThread is still false here, since parseMonParams calls
      // checkIfRunAsThread after this method. It is true only if an earlier parse on the same
      // object, or another class, set it.
      if (!bolRunAsThread) {      
        // On Windows the agent's own classpath goes first, after -cp. Elsewhere no classpath is
        // added here.
        if (osname.startsWith("win"))
          passJava = "-cp " + System.getProperty("java.class.path") + " ";


        // The vector name must be non-blank before it is written into -DVECTOR_NAME, so the
        // monitor name fills it.
        if (getVectorName().trim().equals(""))
          setVectorName(getMonName());

        
        // When the OS name starts with "sunos", the vector name, separator and monitor name are
        // wrapped in double quotes. Elsewhere they are inserted bare.
        if (osname.startsWith("sunos"))
          passJava += "-DCAV_MON_HOME=" + getCavMonHomePath() + " -DMON_TEST_RUN=" + getTestRun() + " -DVECTOR_NAME=\"" + getVectorName() + "\" -DCAV_MON_TMP_DIR=" + CavMonAgent.strTmpDirPath + " -DMON_FREQUENCY=" + getFrequency() + " -DMON_NS_VER=" + NSVer + " -DMON_VECTOR_SEPARATOR=\"" + getMonVectorSeperator() + "\" -DMON_PARTITION_IDX=" + getMonPartitionID() +  " -DMON_NAME=\"" + getMonName() + "\"";
        else
          passJava += "-DCAV_MON_HOME=" + getCavMonHomePath() + " -DMON_TEST_RUN=" + getTestRun() + " -DVECTOR_NAME=" + getVectorName() + " -DCAV_MON_TMP_DIR=" + CavMonAgent.strTmpDirPath + " -DMON_FREQUENCY=" + getFrequency() + " -DMON_NS_VER=" + NSVer + " -DMON_VECTOR_SEPARATOR=" + getMonVectorSeperator() + " -DMON_PARTITION_IDX=" + getMonPartitionID() + " -DMON_NAME=" + getMonName();
        
      }

      cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Set java " + passJava);
    }

    // These three types get the full launch handling. Any other type is joined as program path,
    // Java options and arguments with single spaces.
    if (type.equals("cm_init_monitor") ||
        type.equals("init_check_monitor") || 
        type.equals("cm_get_csv_req")) {
        if (getAccess() == 2) // access = 2 set for remote crendential
          setMonCmdWithArgs(Server.SHELL_FOR_REMOTE + " " + getPgmPath() + " " + getRemIP() + " " + getRemUserName() + " " + getRemPassword() + " " + passJava + " " + getCmdArgs());
        else {
          cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Setting getPgmPath = " + getPgmPath() + ", passJava = " + passJava + ", getCmdArgs = " + getCmdArgs());
          // Java options go right after "java " in the program path, so they come before any class
          // name or jar written there. For example, "/usr/bin/java -Xmx64m" becomes "/usr/bin/java
          // -D... -Xmx64m". When "java " is absent, they are appended at the end.
          StringBuffer monCommand = new StringBuffer(getPgmPath());
          if (monCommand.indexOf("java ") != -1)
          {
            monCommand.insert(monCommand.indexOf("java ") + "java ".length(), " " + passJava);
          }
          else
             monCommand.append(" " + passJava);

          cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Set command " + monCommand + " " + getCmdArgs());
          // The script monitor gets interval, partition and test-run options from this request
          // when its arguments lack them. With frequency 10, partition 0 and test run "NA", the
          // arguments "/x" become "/x /interval:10 /parnum:0 /trnum:NA".
          if(getPgmPath().trim().equals("CavMonCScript.exe")){
            String windowCmdArgs = getCmdArgs();
            cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Window monitor = " + windowCmdArgs);
            
             if(getCmdArgs().indexOf("/interval:") < 0){
               cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Window monitor = " + windowCmdArgs + ", Adding interval = " + getFrequency());
               windowCmdArgs = windowCmdArgs + " /interval:" + getFrequency();
             }
             if(getCmdArgs().indexOf("/parnum") < 0){
               cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Window monitor = " + windowCmdArgs + ", Adding Partition ID = " + getMonPartitionID());
               windowCmdArgs = windowCmdArgs + " /parnum:" + getMonPartitionID();
             }
             if(getCmdArgs().indexOf(" /trnum:") < 0){
               cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Window monitor = " + windowCmdArgs + ", Adding Test RUN = " + getTestRun());
               windowCmdArgs = windowCmdArgs + " /trnum:" + getTestRun();
             }
             // When a version tag is present, ">" in the hierarchy prefix is replaced by "@@#". If
             // no /remote: is given, the server name and the vector name, with the same
             // replacement, are appended as /remote: and /hierarchyPrefix:.
             if(getCmdArgs().indexOf(" /ver:") > 0){
               cmonLog.debugLog(className, "genMonCmdWithArgs", "", "", "Window monitor = " + windowCmdArgs + ", Version tag recevied");
               String[] array = windowCmdArgs.split(" ");
               for(int i = 0; i < array.length; i++){
                 if(array[i].indexOf("/hierarchyPrefix:") >= 0){
                   // Only the text between the first and second colon of the token is kept. For
                   // example, "/hierarchyPrefix:A>B" becomes "/hierarchyPrefix:A@@#B".
                   String hirarchStr = array[i].split(":")[1].trim();
                   hirarchStr = hirarchStr.replace(">", "@@#");
                   windowCmdArgs = windowCmdArgs.replace(array[i], "/hierarchyPrefix:" + hirarchStr);
                   break;
                 }
               }
               if(getCmdArgs().indexOf("/remote:") < 0){
                windowCmdArgs = windowCmdArgs + " /remote:" + getCavMonServerName();
                windowCmdArgs = windowCmdArgs + " /hierarchyPrefix:" + getVectorName().replace(">", "@@#");
               }
             }
            cmonLog.debugLogAlways(className, "genMonCmdWithArgs", "", "", " Setting Cmd Args for VBS  = " + windowCmdArgs);
            // The rebuilt arguments go through setCmdArgs, so for init_check_monitor they may be
            // decoded under the rules there.
            setCmdArgs(windowCmdArgs);
          }
          // Every local launch of these three types ends here, so argument filtering and
          // class-name mapping run on all of them.
          setMonCmdWithArgs(passUniqueOptsToJava(monCommand.toString(), getCmdArgs()));
        }
    } else {
      // Types outside the three above skip filtering and mapping entirely; empty parts still leave
      // their separating spaces.
      setMonCmdWithArgs(getPgmPath() + " " + passJava + " " + getCmdArgs());
    }
  }

  /**
   * Appends agent-wide entries after the request's own pairs. A key such as MON_VECTOR_SEPARATOR
   * or CAV_MON_TMP_DIR can therefore appear twice, with the request's copy first. arrListEnvVar
   * must already exist; parseMonParams creates it before calling this method. A property that is
   * not set shows up as the text "null", e.g. "JAVA_HOME=null".
   */
  public void setCommonProperties() {

    if(System.getProperty("java.class.path") != null) 
    {
      String classPath = "java.class.path=" + System.getProperty("java.class.path");
      arrListEnvVar.add(classPath);
    }
    
    // CLASSPATH comes from the system property when that is set, otherwise from the process
    // environment, and is left out when neither exists.
    if(System.getProperty("CLASSPATH") != null) 
    {
      String classPath = "CLASSPATH=" + System.getProperty("CLASSPATH");
      arrListEnvVar.add(classPath);
    }
    else if(System.getenv("CLASSPATH") != null)
    {
      String classPath = "CLASSPATH=" + System.getenv("CLASSPATH");
      arrListEnvVar.add(classPath);
    }

    // PATH prefers a system property of that name over the process environment.
    String path = "PATH=" + (System.getProperty("PATH") != null ? System.getProperty("PATH") : System.getenv("PATH"));
    arrListEnvVar.add(path);
    // CAV_MON_HOME here comes from the system property only, without the OS default that
    // getCavMonHomePath supplies.
    String home = "CAV_MON_HOME=" + System.getProperty("CAV_MON_HOME");
    arrListEnvVar.add(home);
    String javaHome="JAVA_HOME=" + System.getProperty("JAVA_HOME");
    arrListEnvVar.add(javaHome);
    String tmpDir = "CAV_MON_TMP_DIR=" + CavMonAgent.strTmpDirPath;
    arrListEnvVar.add(tmpDir);
    String sudoAccess = "CMON_SUDO_ACCESS=" + System.getProperty("CMON_SUDO_ACCESS");
    arrListEnvVar.add(sudoAccess);
    String monVectSep = "MON_VECTOR_SEPARATOR=" + getMonVectorSeperator();
    arrListEnvVar.add(monVectSep);
    String user = "HOME=" + System.getenv("HOME");
    arrListEnvVar.add(user);

    cmonLog.debugLog(className, "setCommonProperties", "", "", "Set Properties = " + maskedEnvList());
  }

  /**
   * Copy of the environment list for logging, with any MON_REMOTE_PASSWD value shown as ****.
   */
  private String maskedEnvList() {
    ArrayList<String> masked = new ArrayList<String>();
    for (String env : arrListEnvVar)
      masked.add(env.startsWith("MON_REMOTE_PASSWD=") ? "MON_REMOTE_PASSWD=****" : env);
    return masked.toString();
  }

  public int getNumSamples()
  {
    return numSamples;
  }

  public void setNumSamples(int numSamples) {
    this.numSamples = numSamples;
  }

  public String getGdfName() {
    return gdfName;
  }

  public void setGdfName(String gdfName) {
    this.gdfName = gdfName;
  }

  /**
   * Applies one key=value pair. A known key updates its field through the setter chain, and then
   * every pair, known or not, is appended as an environment entry. Numeric keys go through
   * Integer.parseInt or Long.valueOf. A bad number throws before the append, so that pair sets
   * nothing, is missing from the environment, and only an error is logged.
   */
  private void setAllDataValue(String first, String second)
  {
    // Keep the remote password out of the logs
    String logValue = first.equals("MON_REMOTE_PASSWD") ? "****" : second;
    cmonLog.debugLog(className, "setAllDataValue", "", "", "Method called. fieldName = " + first + ", dataValue = " + logValue);

    try {  
      if (first.equals("MON_TEST_RUN")) {
        this.setTestRun(second); 
        // The logger is also given the test run, so its later lines carry it.
        this.cmonLog.setTestRun(this.getTestRun());
      } else if(first.equals("MON_NS_WDIR")) {
        this.setControllerWDir(second);
      } else if(first.equals("CAV_MON_TMP_DIR")) { 
        this.setTmpDirPath(second);
      } else if(first.equals("CAV_MON_DEBUG")) { 
        this.setCavMonDebugEnable(second);
      } else if(first.equals("CAV_MON_DEBUG_LEVEL")) { 
        this.setDebugLevel(second);
      } else if(first.equals("IS_PROCESS")) {
        // Only "1" switches to process mode; any other value leaves the current mode as it is.
        setMonitorRunType(second);
      } else if(first.equals("HB_MISS_COUNT")) 
        this.setHBMissCount(second);
      else if (first.equals("limit"))
      {
         this.setLicenseDevice(second);
      }
      else if (first.equals("MON_NS_VER")) 
      {
        if (!NSVer.equals(second))
          NSVer = second; 
      }
      else if (first.equals("HashCode")) {
        this.setHashCode(second);
      }
      else if (first.equals("MON_ID")) {
        this.setMonitorId(second);
      }
      else if (first.equals("G_MON_ID")) {
        this.setgMonId(second);
      }
      else if (first.equals("ORIGIN_CMON")) {
        this.setOriginCmon(second);
      }
      else if (first.equals("nsWDir")) {
        this.setCurrentNDController(second);
      } else if (first.equals("testIdx")) {
        this.setNDTestRunID(second);
      } else if (first.equals("appName")) {
        this.setNDApplicationName(second);
      } else if (first.equals("tierName")) {
        this.setNDTierName(second);
      } else if (first.equals("ndAppServerHost") || first.equals("bci_agent_ip")) {
        this.setBCIAgentIP(second);
      } else if (first.equals("ndlPort") || first.equals("bci_agent_port")) {
        // Both key spellings set the same port, and setBCIAgentPort keeps it only when it is
        // positive.
        this.setBCIAgentPort(Integer.parseInt(second));
      } else if (first.equals("MON_FREQUENCY"))
        this.setFrequency(Integer.parseInt(second));
      else if (first.equals("TOPO")) {
        this.setTopoName(second);
      } else if (first.equals("CLUSTER")) {
        this.setClusterName(second);
      }
      else if (first.equals("SAMPLE_COUNT"))
        this.setNumSamples(Integer.parseInt(second));
       else if (first.equals("CONFIG")) {
	       // The config arrives URL-encoded, and setMonConfig decodes it.
	       this.setMonConfig(second);
       }	
      else if (first.equals("MON_PGM_NAME"))
        setPgmPath(second);
      else if (first.equals("MON_OPTION"))
        setOption(Integer.parseInt(second));
      else if (first.equals("MON_ACCESS")) 
        setAccess(Integer.parseInt(second));
      else if (first.equals("MON_REMOTE_IP")) 
        setRemIP(second);
      else if (first.equals("MON_REMOTE_USER_NAME"))
        setRemUserName(second);
      else if (first.equals("MON_REMOTE_PASSWD"))
        setRemPassword(second);
      else if (first.equals("MON_PGM_ARGS"))
        setCmdArgs(second);
      else if (first.equals("MON_TIMEOUT"))
        setMon_timeout(Integer.parseInt(second) * 1000);
      else if (first.equals("MON_CHECK_START_DELAY"))
        setMon_check_start_delay(Integer.parseInt(second) * 1000);
      else if (first.equals("MON_CHECK_COUNT")) 
        setMon_check_count(Integer.parseInt(second));
      else if (first.equals("MON_NAME"))
        setMonName(second);
      else if (first.equals("VECTOR_NAME")) 
        setVectorName(second);  // VectorName is used for env variable - VECTOR_NAME
      else if (first.equals("MON_CAVMON_SERVER_NAME")) 
        setCavMonServerName(second);
      else if (first.equals("MON_NS_SERVER_NAME")) 
        setServerName(second);
      else if (first.equals("BJ_SUCCESS_CRITERIA")) 
        setBatchJobSuccessCriteria(Integer.parseInt(second));
      else if (first.equals("BJ_LOG_FILE")) 
        setBatchJobLogFile(second);
      else if (first.equals("BJ_SEARCH_PATTERN"))
        setBatchJobSearchPattern(second);
      else if (first.equals("BJ_CHECK_CMD")) 
        setBatchJobCheckCommand(second);
      else if (first.equals("SeqNum")) 
        setHbSeqNo(Integer.parseInt(second));
      else if (first.equals("ProgressMsec"))
        setHbInterval(Integer.parseInt(second));
      else if (first.equals("NDCollectorIP") || first.equals("ndCollectorIP"))
        setNDCollectorIP(second);
      else if (first.equals("NDCollectorPort") || first.equals("ndCollectorPort"))
        setNDCollectorPort(Integer.parseInt(second));
      else if (first.equals("MON_VECTOR_SEPARATOR"))
        setMonVectorSeperator(second);
      else if (first.equals("MON_PARTITION_IDX"))
        setMonPartitionID(second);
      else if (first.equals("CUR_PARTITION_IDX"))
        setMonCurrPartitionID(second);
      else if (first.equals("MON_GDF"))
        setGdfName(second);
      else if (first.equals("CAV_EPOCH_DIFF"))
        setCav_epoch_diff(Long.valueOf(second));
      
      // Appended only after the field update succeeded, so the environment matches what was
      // applied.
      String property = first + "=" + second;
      arrListEnvVar.add(property);
      cmonLog.debugLog(className, "setAllDataValue", "", "", "Add env variable to arrayList = " + first + "=" + logValue);
    }catch(Exception ex){
      // Any failure, such as a non-numeric value, is logged here and the rest of the request keeps
      // being parsed.
      cmonLog.errorLog(className, "setAllDataValue", "", "", "Exception in setAllDataValue() - " + ex);
    }
  } 

  /**
   * Process mode is set only by the exact text "1"; there is no path back to thread mode (0) here.
   */
  private void setMonitorRunType(String data)
  {
    if(data.equals("1"))// Runnig as Process, For Process case = 1 sent from netstorm
      monitorRunType = 1;
  }

  private void setControllerWDir(String wDir)
  {
    this.controllerWDir = wDir;
  }

  public String getControllerWDir()
  {
    return this.controllerWDir;
  }

  /**
   * Decodes the URL-encoded config as UTF-8. On failure the previous monConfig is kept and the
   * stack trace is logged.
   */
  private void setMonConfig(String config)
  {
    try {
      monConfig = URLDecoder.decode(config, "UTF-8");
      cmonLog.debugLog(className, "setMonConfig", "", "", "Decoded Monitor Config Request = " + monConfig);
    }catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setMonConfig", "", "", "Unable to decode monitor config request. Exception = ", e);
    }	    
  }

  public String getMonConfig()
  {
    return monConfig;
  }

  /**
   * Drops the config so later launches built by passUniqueOptsToJava do not pass --monConfig.
   */
  public void clearMonConfig()
  { 
    monConfig = null;
  }   


  private void setMonVectorSeperator(String monVectSep)
  {
    strMonVectorSeperator = monVectSep;
  }
  

  /**
   * Accepts only positive ids: "7" sets 7, "0" or "-3" leave the previous value, and "x" resets it
   * to 0.
   */
  private void setMonPartitionID(String idx)
  {
    cmonLog.debugLog(className, "setMonPartitionID", "", "", "DataValue = " + idx);
    try {
      long id = Long.parseLong(idx);
      if (id > 0)
        partitionIDx = id;
    } catch (Exception ex) {
      cmonLog.errorLog(className, "setMonPartitionID", "", "", "Partition id is not in long format " + idx);
      partitionIDx = 0;
    } 
  }
  /**
   * Same rule for the current partition: positive values replace it, other numbers are ignored,
   * and unparsable text resets it to 0.
   */
  private void setMonCurrPartitionID(String idx)
  {
    cmonLog.debugLog(className, "setMonCurrPartitionID", "", "", "DataValue = " + idx);
    try {
      long id = Long.parseLong(idx);
      if (id > 0)
        currPartitionIDx = id;
    } catch (Exception ex) {
      cmonLog.errorLog(className, "setMonCurrPartitionID", "", "", "Curr Partition id is not in long format " + idx);
      currPartitionIDx = 0;
    }
  }

  /**
   * Ports of 0 or below are ignored, so the field keeps -1 or the last good port.
   */
  private void setBCIAgentPort(int port)
  {
    if (port > 0)
      NDBCIAgentPort = port;
  }

  public String getNDBCIAgentHost() {
    return NDBCIAgentHost;
  }

  public int getNDBCIAgentPort() {
    return NDBCIAgentPort;
  }

  public String getNDController() {
    return NDController;
  }

  public String getNDTestRun() {
    return NDTestRun;
  }

  public String getNDAppName() {
    return NDAppName;
  }

  public String getNDTierName() {
    return NDTierName;
  }

  private void setBCIAgentIP(String ip)
  {
    NDBCIAgentHost = ip;
  }

  private void setNDTierName(String tierName) {
    NDTierName = tierName;
  }

  private void setNDApplicationName(String appName) {
    NDAppName = appName;
  }

  private void setNDTestRunID(String runId) {
    NDTestRun = runId;
  }

  private void setCurrentNDController(String workDir) {
  }


  /**
   * Decides whether a Java monitor runs inside the agent as a thread. The arguments are searched
   * for known monitor names only when monitorRunType is 0 and the program path contains "java",
   * and the first name in the chain that is found wins. On a match, ThreadProgram and pgmName get
   * that name, bolRunAsThread becomes true, and cmdArgs keeps only what follows the name. For
   * example, "-cp x.jar cm_java_gc_ex -i 5" gives idx 10 and length 13, so cmdArgs becomes "-i 5".
   */
  private void checkIfRunAsThread() {
    cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "Method Started. getPgmPath = " + getPgmPath() + " Command arguments= " + cmdArgs);
    int idx = 0;
    int nameLen = 0;
    
    if (monitorRunType == 0 && getPgmPath().contains("java")) {
      // Names that extend another name, such as a _v2 or _ex form, are checked before the shorter
      // name, because indexOf on the shorter name would also find the longer one. Moving an entry
      // can change which program is chosen, e.g. cm_server_health_stats_v2 must stay above
      // cm_server_health_stats.
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "Program path contains Only Java.");
      //If command args contain a known monitor name, run it as thread
      if ((idx = cmdArgs.indexOf("cm_weblogic_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_weblogic_monitor is to be run as thread");
        ThreadProgram = "cm_weblogic_monitor";
      } else if ((idx = cmdArgs.indexOf("cm_java_gc_ex")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_java_gc_ex is to be run as thread");
        ThreadProgram = "cm_java_gc_ex";
      } else if ((idx = cmdArgs.indexOf("cm_coherence_ex")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_coherence_ex is to be run as thread");
        ThreadProgram = "cm_coherence_ex";
      } else if ((idx = cmdArgs.indexOf("cm_tibco_svc_time")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_tibco_svc_time is to be run as thread");
        ThreadProgram = "cm_tibco_svc_time";
      } else if ((idx = cmdArgs.indexOf("cm_ibm_mq_ex_stats_v2")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_ibm_mq_ex_stats_v2 is to be run as thread");
        ThreadProgram = "cm_ibm_mq_ex_stats_v2"; 
      } else if ((idx = cmdArgs.indexOf("cm_ibm_mq_ex_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_ibm_mq_ex_stats is to be run as thread");
        ThreadProgram = "cm_ibm_mq_ex_stats";
      } else if ((idx = cmdArgs.indexOf("cm_tibco_queue_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_tibco_queue_stats is to be run as thread");
        ThreadProgram = "cm_tibco_queue_stats";
      } else if ((idx = cmdArgs.indexOf("cm_tibco_topic_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_tibco_topic_stats is to be run as thread");
        ThreadProgram = "cm_tibco_topic_stats";
      } else if ((idx = cmdArgs.indexOf("cm_oracle_awr_mon_ex")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_oracle_awr_mon_ex is to be run as thread");
        ThreadProgram = "cm_oracle_awr_mon_ex";
      } else if ((idx = cmdArgs.indexOf("cm_oracle_awr_mon")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_oracle_awr_mon is to be run as thread");
        ThreadProgram = "cm_oracle_awr_mon";
      } else if ((idx = cmdArgs.indexOf("cm_spring_dm_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_spring_dm_stats is to be run as thread");
        ThreadProgram = "cm_spring_dm_stats";
      } else if ((idx = cmdArgs.indexOf("cm_snmp_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_snmp_monitor is to be run as thread");
        ThreadProgram = "cm_snmp_monitor";
      } else if ((idx = cmdArgs.indexOf("cm_multiline_accesslog_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_multiline_accesslog_monitor is to be run as thread");
        ThreadProgram = "cm_multiline_accesslog_monitor";
      } else if ((idx = cmdArgs.indexOf("cm_cassandra_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_cassandra_stats is to be run as thread");
        ThreadProgram = "cm_cassandra_stats";
      } else if ((idx = cmdArgs.indexOf("cm_endeca_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_endeca_stats is to be run as thread");
        ThreadProgram = "cm_endeca_stats";
      } else if ((idx = cmdArgs.indexOf("cm_fcc_app_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_fcc_app_stats is to be run as thread");
        ThreadProgram = "cm_fcc_app_stats";
      } else if ((idx = cmdArgs.indexOf("cm_apache_solr_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apache_solr_stats is to be run as thread");
        ThreadProgram = "cm_apache_solr_stats";
      } else if ((idx = cmdArgs.indexOf("cm_elastic_search_stats")) != -1) {  
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_elastic_search_stats is to be run as thread");
        ThreadProgram = "cm_elastic_search_stats";
      } else if ((idx = cmdArgs.indexOf("cm_etcd_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_etcd_stats is to be run as thread");
        ThreadProgram = "cm_etcd_stats";
      } else if ((idx = cmdArgs.indexOf("cm_open_api_stats_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_open_api_stats_monitor is to be run as thread");
        ThreadProgram = "cm_open_api_stats_monitor";
      } else if ((idx = cmdArgs.indexOf("cm_websphere_time")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_websphere_time is to be run as thread");
        ThreadProgram = "cm_websphere_time";
      } else if ((idx = cmdArgs.indexOf("cm_java_gc_jmx")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_java_gc_jmx is to be run as thread");
        ThreadProgram = "cm_java_gc_jmx";
      } else if ((idx = cmdArgs.indexOf("cm_jboss_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_jboss_stats is to be run as thread");
        ThreadProgram = "cm_jboss_stats";
      } else if ((idx = cmdArgs.indexOf("cm_rabbit_mq_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_rabbit_mq_stats is to be run as thread");
        ThreadProgram = "cm_rabbit_mq_stats";
      } else if ((idx = cmdArgs.indexOf("cm_jboss_eap_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_jboss_eap_stats is to be run as thread");
        ThreadProgram = "cm_jboss_eap_stats";
      } else if ((idx = cmdArgs.indexOf("cm_jboss7_as_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_jboss7_as_stats is to be run as thread");
        ThreadProgram = "cm_jboss7_as_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_java_jmx")) != -1) {  
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_java_jmx is to be run as thread");
        ThreadProgram = "cm_java_jmx"; 
      } else if ((idx = cmdArgs.indexOf("cm_windows_networkdelay_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_windows_networkdelay_stats is to be run as thread");
        ThreadProgram = "cm_windows_networkdelay_stats";
      } else if ((idx = cmdArgs.indexOf("cm_windows_cpu_load_info")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_windows_cpu_load_info is to be run as thread");
        ThreadProgram = "cm_windows_cpu_load_info";
      } else if ((idx = cmdArgs.indexOf("cm_apache_solr_mbean_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apache_solr_mbean_stats is to be run as thread");
        ThreadProgram = "cm_apache_solr_mbean_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_hadoop_service_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_hadoop_service_stats is to be run as cmon thread.");
        ThreadProgram = "cm_hadoop_service_stats";
      } else if ((idx = cmdArgs.indexOf("cm_apache_tomcat_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apache_tomcat_stats is to be run as cmon thread.");
        ThreadProgram = "cm_apache_tomcat_stats";
      } else if ((idx = cmdArgs.indexOf("cm_container_ps_data_stats_ex")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_container_ps_data_stats_ex is to be run as cmon thread.");
        ThreadProgram = "cm_container_ps_data_stats_ex";
      } else if ((idx = cmdArgs.indexOf("cm_container_ps_data_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_container_ps_data_stats is to be run as cmon thread.");
        ThreadProgram = "cm_container_ps_data_stats";
      } else if ((idx = cmdArgs.indexOf("cm_kafka_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kafka_stats is to be run as cmon thread.");
        ThreadProgram = "cm_kafka_stats";
      } else if ((idx = cmdArgs.indexOf("cm_redis_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_redis_stats is to be run as cmon thread.");
        ThreadProgram = "cm_redis_stats";
      } else if ((idx = cmdArgs.indexOf("cm_zookeeper_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_zookeeper_stats is to be run as cmon thread.");
        ThreadProgram = "cm_zookeeper_stats";
      } else if ((idx = cmdArgs.indexOf("cm_async_server_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_async_server_stats is to be run as cmon thread.");
        ThreadProgram = "cm_async_server_stats";
      } else if ((idx = cmdArgs.indexOf("cm_server_health_stats_v2")) != -1) {
       cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_server_health_stats is to be run as cmon thread.");
       ThreadProgram = "cm_server_health_stats_v2";
      } else if ((idx = cmdArgs.indexOf("cm_server_health_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_server_health_stats is to be run as cmon thread.");
        ThreadProgram = "cm_server_health_stats";
      } else if ((idx = cmdArgs.indexOf("cm_vmesxi_stats")) != -1) {  
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_vmesxi_stats is to be run as thread");
        ThreadProgram = "cm_vmesxi_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_hadoop_stats")) != -1) {  
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_hadoop_stats is to be run as thread");
        ThreadProgram = "cm_hadoop_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_custom_access_log_stats")) != -1) {  
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_custom_access_log_stats is to be run as thread");
        ThreadProgram = "cm_custom_access_log_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_aws_service_monitor")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_aws_service_monitor is to be run as thread.");
        ThreadProgram = "cm_aws_service_monitor";  
      } else if ((idx = cmdArgs.indexOf("cm_mongo_db_monitor_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_mongo_db_monitor_stats is to be run as thread.");
        ThreadProgram = "cm_mongo_db_monitor_stats";  
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_cron_job_stats_ex")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_cron_job_stats_ex is to be run as thread.");
        ThreadProgram = "cm_kubernetes_cron_job_stats_ex";  
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_cron_job_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_cron_job_stats is to be run as thread.");
        ThreadProgram = "cm_kubernetes_cron_job_stats";  
      } else if ((idx = cmdArgs.indexOf("cm_oracle_pos_trx_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_oracle_pos_trx_stats is to be run as thread.");
        ThreadProgram = "cm_oracle_pos_trx_stats";    
      } else if ((idx = cmdArgs.indexOf("cm_spring_boot_monitor")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_spring_boot_monitor is to be run as thread.");
        ThreadProgram = "cm_spring_boot_monitor";  
      } else if ((idx = cmdArgs.indexOf("cm_nginx_monitor")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_nginx_monitor is to be run as thread.");
        ThreadProgram = "cm_nginx_monitor";    
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_containers_stats_ex")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_containers_stats_ex is to be run as thread.");
        ThreadProgram = "cm_kubernetes_containers_stats_ex";  
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_containers_stats")) != -1) {   
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_containers_stats is to be run as thread.");
        ThreadProgram = "cm_kubernetes_containers_stats";
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_image_processor_mon")) != -1) {   
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_image_processor_mon is to be run as thread.");
        ThreadProgram = "cm_kubernetes_image_processor_mon";
      } else if ((idx = cmdArgs.indexOf("cm_apache_nifi_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apache_nifi_stats is to be run as thread");
        ThreadProgram = "cm_apache_nifi_stats";
      } else if ((idx = cmdArgs.indexOf("cm_websphere_liberty_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_websphere_liberty_stats is to be run as thread");
        ThreadProgram = "cm_websphere_liberty_stats";
      } else if ((idx = cmdArgs.indexOf("cm_azkaban_job_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_azkaban_job_stats is to be run as thread");
        ThreadProgram = "cm_azkaban_job_stats";
      } else if ((idx = cmdArgs.indexOf("cm_integration_point_thread_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_integration_point_thread_stats is to be run as thread");
        ThreadProgram = "cm_integration_point_thread_stats";
      } else if ((idx = cmdArgs.indexOf("cm_haproxy_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_haproxy_stats is to be run as thread");
        ThreadProgram = "cm_haproxy_stats";
      } else if ((idx = cmdArgs.indexOf("cm_netty_access_log_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_netty_access_log_stats is to be run as thread");
        ThreadProgram = "cm_netty_access_log_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_hazelcast_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_hazelcast_stats is to be run as thread");
        ThreadProgram = "cm_hazelcast_stats";
      } else if ((idx = cmdArgs.indexOf("cm_apigee_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apigee_stats is to be run as thread");
        ThreadProgram = "cm_apigee_stats";
      } else if ((idx = cmdArgs.indexOf("cm_oracle_db_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_oracle_db_stats is to be run as thread");
        ThreadProgram = "cm_oracle_db_stats";
      } else if ((idx = cmdArgs.indexOf("cm_ibm_cloudant_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_ibm_cloudant_stats is to be run as thread");
        ThreadProgram = "cm_ibm_cloudant_stats";
      } else if ((idx = cmdArgs.indexOf("cm_ibm_db2_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_ibm_db2_stats is to be run as thread");
        ThreadProgram = "cm_ibm_db2_stats";
      } else if ((idx = cmdArgs.indexOf("cm_postgreSQL_db_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_postgreSQL_db_stats is to be run as thread");
        ThreadProgram = "cm_postgreSQL_db_stats";
      } else if ((idx = cmdArgs.indexOf("cm_mssql_db_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_mssql_db_stats is to be run as thread");
        ThreadProgram = "cm_mssql_db_stats";
      } else if ((idx = cmdArgs.indexOf("cm_hystrix_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_hystrix_stats is to be run as thread");
        ThreadProgram = "cm_hystrix_stats";
      } else if ((idx = cmdArgs.indexOf("cm_mysql_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_mysql_stats is to be run as thread");
        ThreadProgram = "cm_mysql_stats";
      } else if ((idx = cmdArgs.indexOf("cm_oracledb_atg_order_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_oracledb_atg_order_stats is to be run as thread");
        ThreadProgram = "cm_oracledb_atg_order_stats";
      } else if ((idx = cmdArgs.indexOf("cm_oracledb_atg_cart_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_oracledb_atg_cart_stats is to be run as thread");
        ThreadProgram = "cm_oracledb_atg_cart_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_oracledb_atg_batch_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_oracledb_atg_batch_stats is to be run as thread");
        ThreadProgram = "cm_oracledb_atg_batch_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_oracledb_atg_channel_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_oracledb_atg_channel_stats is to be run as thread");
        ThreadProgram = "cm_oracledb_atg_channel_stats"; 
      } else if ((idx = cmdArgs.indexOf("cm_ehcache_mon")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_ehcache_mon is to be run as thread");
        ThreadProgram = "cm_ehcache_mon";
      } else if ((idx = cmdArgs.indexOf("cm_gigaspace_db_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_gigaspace_db_stats is to be run as thread");
        ThreadProgram = "cm_gigaspace_db_stats";
      } else if ((idx = cmdArgs.indexOf("cm_cpu_container_stats_ex")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_cpu_container_stats_ex is to be run as cmon thread.");
        ThreadProgram = "cm_cpu_container_stats_ex";
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_stats_ex")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_stats_ex is to be run as cmon thread.");
        ThreadProgram = "cm_kubernetes_stats_ex";
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_node_stats_ex")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_node_stats_ex is to be run as cmon thread.");
        ThreadProgram = "cm_kubernetes_node_stats_ex";
      } else if((idx = cmdArgs.indexOf("cm_horizontal_pod_autoscalers_ex")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_horizontal_pod_autoscalers_ex is to be run as cmon thread.");
        ThreadProgram = "cm_horizontal_pod_autoscalers_ex";
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_node_stats")) != -1) {    
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_node_stats is to be run as thread");
        ThreadProgram = "cm_kubernetes_node_stats";
      } else if ((idx = cmdArgs.indexOf("cm_kubernetes_stats")) != -1) {    
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_stats is to be run as thread");
        ThreadProgram = "cm_kubernetes_stats";
      } else if((idx = cmdArgs.indexOf("cm_horizontal_pod_autoscalers")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_horizontal_pod_autoscalers is to be run as thread");
        ThreadProgram = "cm_horizontal_pod_autoscalers";
      } else if((idx = cmdArgs.indexOf("cm_bloom_reach_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_bloom_reach_stats is to be run as thread");
        ThreadProgram = "cm_bloom_reach_stats";
      } else if((idx = cmdArgs.indexOf("cm_gigaspaces_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_gigaspaces_stats is to be run as thread");
        ThreadProgram = "cm_gigaspaces_stats";
      } else if((idx = cmdArgs.indexOf("cm_netforest_search_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_netforest_search_stats is to be run as thread");
        ThreadProgram = "cm_netforest_search_stats";
      } else if((idx = cmdArgs.indexOf("cm_cloud_foundary_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_cloud_foundary_monitor is to be run as thread");
        ThreadProgram = "cm_cloud_foundary_monitor";
      } else if((idx = cmdArgs.indexOf("cm_couch_base_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_couch_base_monitor is to be run as thread");
        ThreadProgram = "cm_couch_base_monitor";
      } else if((idx = cmdArgs.indexOf("cm_jetty_server_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_jetty_server_stats is to be run as thread");
        ThreadProgram = "cm_jetty_server_stats";
      } else if((idx = cmdArgs.indexOf("cm_consul_mon")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_consul_mon is to be run as thread");
        ThreadProgram = "cm_consul_mon";
      } else if((idx = cmdArgs.indexOf("cm_gke_cbp_accesslog")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_gke_cbp_accesslog is to be run as thread");
        ThreadProgram = "cm_gke_cbp_accesslog";
      } else if((idx = cmdArgs.indexOf("cm_generic_db_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_generic_db_monitor is to be run as thread");
        ThreadProgram = "cm_generic_db_monitor";
      } else if((idx = cmdArgs.indexOf("cm_prometheus_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_prometheus_monitor is to be run as thread");
        ThreadProgram = "cm_prometheus_monitor";
      } else if((idx = cmdArgs.indexOf("cm_apache_mq_mon")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apache_mq_mon is to be run as thread");
        ThreadProgram = "cm_apache_mq_mon";
      }else if((idx = cmdArgs.indexOf("cm_azkaban_jmx_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_azkaban_jmx_monitor is to be run as thread");
        ThreadProgram = "cm_azkaban_jmx_monitor";
      } else if((idx = cmdArgs.indexOf("cm_hikari_cp_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_hikari_cp_monitor is to be run as thread");
        ThreadProgram = "cm_hikari_cp_monitor";
      } else if((idx = cmdArgs.indexOf("cm_vault")) != -1 || (idx = cmdArgs.indexOf("cm_statsc")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "VaultMonitorAdaptor is to be run as thread");
        ThreadProgram = "VaultMonitorAdaptor";
        // Both prefixes map to one adaptor, so the length to cut is measured from the argument
        // itself up to the next space or the end, not from ThreadProgram. For example, "cm_vault_x
        // -a 1" gives nameLen 10 and leaves "-a 1".
        nameLen = (cmdArgs.indexOf(' ', idx) != -1 ? cmdArgs.indexOf(' ', idx) : cmdArgs.length()) - idx;
      } else if((idx = cmdArgs.indexOf("cm_apache_flume_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apache_flume_monitor is to be run as thread");
        ThreadProgram = "cm_apache_flume_monitor";
      } else if((idx = cmdArgs.indexOf("cm_apache_solr_browse_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apache_solr_browse_monitor is to be run as thread");
        ThreadProgram = "cm_apache_solr_browse_monitor";
      } 
      else if((idx = cmdArgs.indexOf("cm_tibco_monitor_extended_stats")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_tibco_monitor_extended_stats is to be run as thread");
        ThreadProgram = "cm_tibco_monitor_extended_stats";
      }else if((idx = cmdArgs.indexOf("cm_infinispan_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_infinispan_monitor is to be run as thread");
        ThreadProgram = "cm_infinispan_monitor";
      }else if((idx = cmdArgs.indexOf("cm_redis_rest_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_redis_rest_monitor is to be run as thread");
        ThreadProgram = "cm_redis_rest_monitor";
      }else if((idx = cmdArgs.indexOf("cm_apigee_tx_stats")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apigee_tx_stats is to be run as thread");
        ThreadProgram = "cm_apigee_tx_stats";
      }else if((idx = cmdArgs.indexOf("cm_akamai_tx_stats")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_akamai_tx_stats is to be run as thread");
        ThreadProgram = "cm_akamai_tx_stats";
      }else if((idx = cmdArgs.indexOf("cm_alert_rest_stats")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_alert_rest_stats is to be run as thread");
        ThreadProgram = "cm_alert_rest_stats";
      }else if((idx = cmdArgs.indexOf("cm_kafka_replication_v2")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kafka_replication_v2 is to be run as thread");
        ThreadProgram = "cm_kafka_replication_v2";
      }else if((idx = cmdArgs.indexOf("cm_kafka_replication_v3")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kafka_replication_v3 is to be run as thread");
        ThreadProgram = "cm_kafka_replication_v3";
      }else if((idx = cmdArgs.indexOf("cm_kafka_replication")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kafka_replication is to be run as thread");
        ThreadProgram = "cm_kafka_replication";
      }else if((idx = cmdArgs.indexOf("cm_elastic_search_generic_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_elastic_search_generic_monitor is to be run as thread");
        ThreadProgram = "cm_elastic_search_generic_monitor";
      }else if((idx = cmdArgs.indexOf("cm_jboss_as_jmx_stats")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_jboss_as_jmx_stats is to be run as thread");
        ThreadProgram = "cm_jboss_as_jmx_stats";
      }else if((idx = cmdArgs.indexOf("cm_postgres_accesslog")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_postgres_accesslog is to be run as thread");
        ThreadProgram = "cm_postgres_accesslog";
      }else if((idx = cmdArgs.indexOf("cm_jira_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_jira_monitor is to be run as thread");
        ThreadProgram = "cm_jira_monitor";
      }else if((idx = cmdArgs.indexOf("cm_consul_health_stats")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_consul_health_stats is to be run as thread");
        ThreadProgram = "cm_consul_health_stats";
      }else if((idx = cmdArgs.indexOf("cm_generic_jmx_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_generic_jmx_monitor is to be run as thread");
        ThreadProgram = "cm_generic_jmx_monitor";
      }else if((idx = cmdArgs.indexOf("cm_generic_rest_monitor_extended")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_generic_rest_monitor_extended is to be run as cmon thread.");
        ThreadProgram = "cm_generic_rest_monitor_extended";
      }else if((idx = cmdArgs.indexOf("cm_kubernetes_cluster")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_cluster is to be run as cmon thread.");
        ThreadProgram = "cm_kubernetes_cluster";
      }else if((idx = cmdArgs.indexOf("cm_generic_rest_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_generic_rest_monitor is to be run as thread");
        ThreadProgram = "cm_generic_rest_monitor";
      }else if((idx = cmdArgs.indexOf("cm_generic_nosql_db_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_generic_nosql_db_monitor is to be run as thread");
        ThreadProgram = "cm_generic_nosql_db_monitor";
      }else if((idx = cmdArgs.indexOf("cm_kafka_lag_monitor")) != -1) {
	cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kafka_lag_monitor is to be run as thread");
        ThreadProgram = "cm_kafka_lag_monitor";
      }else if((idx = cmdArgs.indexOf("cm_amazon_cloudwatch_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_amazon_cloudwatch_monitor is to be run as thread");
        ThreadProgram = "cm_amazon_cloudwatch_monitor";
      }else if ((idx = cmdArgs.indexOf("cm_akamai_cp_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_akamai_cp_stats is to be run as thread");
        ThreadProgram = "cm_akamai_cp_stats";
      }else if ((idx = cmdArgs.indexOf("cm_ibm_datapower_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_ibm_datapower_monitor is to be run as thread");
        ThreadProgram = "cm_ibm_datapower_monitor";
      }else if ((idx = cmdArgs.indexOf("cm_cpu_container_stats")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_cpu_container_stats is to be run as cmon thread.");
        ThreadProgram = "cm_cpu_container_stats";
      }else if ((idx = cmdArgs.indexOf("cm_ps_data_ex_v3")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_ps_data_ex_v3 is to be run as cmon thread.");
        ThreadProgram = "cm_ps_data_ex_v3";
      }else if ((idx = cmdArgs.indexOf("cm_yarn_rest_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_yarn_rest_monitor is to be run as cmon thread.");
        ThreadProgram = "cm_yarn_rest_monitor";
      }else if ((idx = cmdArgs.indexOf("cm_generic_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_generic_monitor is to be run as cmon thread.");
        ThreadProgram = "cm_generic_monitor";
      }else if ((idx = cmdArgs.indexOf("cm_kafka_topic_msg_count_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kafka_topic_msg_count_monitor is to be run as cmon thread.");
        ThreadProgram = "cm_kafka_topic_msg_count_monitor";
      }else if ((idx = cmdArgs.indexOf("cm_db_monitor_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_db_monitor_stats is to be run as cmon thread.");
        ThreadProgram = "cm_db_monitor_stats";
      }else if ((idx = cmdArgs.indexOf("cm_aws_ecs_container_stats")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_aws_ecs_container_stats is to be run as cmon thread.");
        ThreadProgram = "cm_aws_ecs_container_stats";
      }else if ((idx = cmdArgs.indexOf("cm_statsd_monitor")) != -1) {
        cmonLog.debugLogAlways(className, "checkIfRunAsThread", "", "", "cm_statsd_monitor is to be run as cmon thread.");
        ThreadProgram = "cm_statsd_monitor";
      }else if((idx = cmdArgs.indexOf("cm_azure_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_azure_monitor is to be run as cmon thread.");
        ThreadProgram = "cm_azure_monitor";
      }else if((idx = cmdArgs.indexOf("cm_gcp_extended_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_gcp_extended_monitor is to be run as cmon thread.");
        ThreadProgram = "cm_gcp_extended_monitor";
      }
      else if ((idx = cmdArgs.indexOf("cm_synthetic_monitor")) != -1) {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_synthetic_monitor is to be run as cmon thread.");
        ThreadProgram = "cm_synthetic_monitor";
      }
     else if ((idx = cmdArgs.indexOf("cm_kubernetes_overall_stats")) != -1) {
       cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_overall_stats is to be run as cmon thread.");
       ThreadProgram = "cm_kubernetes_overall_stats";
     }
     else if ((idx = cmdArgs.indexOf("cm_kubernetes_ps_data")) != -1) {
       cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_ps_data is to be run as cmon thread.");
       ThreadProgram = "cm_kubernetes_ps_data";
     }
       else if ((idx = cmdArgs.indexOf("cm_new_relic_monitor")) != -1) {
         cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_new_relic_monitor is to be run as cmon thread.");
         ThreadProgram = "cm_new_relic_monitor";
      }
     else if ((idx = cmdArgs.indexOf("cm_kubernetes_container_havoc_stats")) != -1) {
       cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_container_havoc_stats is to be run as cmon thread.");
       ThreadProgram = "cm_kubernetes_container_havoc_stats";
         }
     else if ((idx = cmdArgs.indexOf("cm_kubernetes_docker_stats")) != -1) {
       cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_docker_stats is to be run as cmon thread.");
       ThreadProgram = "cm_kubernetes_docker_stats";
     }else if ((idx = cmdArgs.indexOf("cm_generic_mongodb_monitor")) != -1) {
       cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_generic_mongodb_monitor is to be run as cmon thread.");
       ThreadProgram = "cm_generic_mongodb_monitor";
     }else if ((idx = cmdArgs.indexOf("cm_dynatrace_monitor")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_dynatrace_monitor is to be run as cmon thread.");
        ThreadProgram = "cm_dynatrace_monitor";
      } 
     else if ((idx = cmdArgs.indexOf("cm_cloud_foundary_ex_stats")) != -1) {
       cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_cloud_foundary_ex_stats is to be run as cmon thread.");
       ThreadProgram = "cm_cloud_foundary_ex_stats";
     }
     else if ((idx = cmdArgs.indexOf("cm_ibm_cloud_havoc_stats")) != -1) {
       cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_ibm_cloud_havoc_stats is to be run as cmon thread.");
       ThreadProgram = "cm_ibm_cloud_havoc_stats";
    }
    else if ((idx = cmdArgs.indexOf("cm_apache_spark_rest_monitor")) != -1) {
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_apache_spark_rest_monitor is to be run as cmon thread.");
      ThreadProgram = "cm_apache_spark_rest_monitor";
    }
    else if ((idx = cmdArgs.indexOf("cm_airflow_dag_monitor")) != -1) {
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_airflow_dag_monitor is to be run as cmon thread.");
      ThreadProgram = "cm_airflow_dag_monitor";
    }
    else if ((idx = cmdArgs.indexOf("cm_kubernetes_remote_cpu_container_stats")) != -1) {
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_remote_cpu_container_stats is to be run as cmon thread.");
      ThreadProgram = "cm_kubernetes_remote_cpu_container_stats";
    }
    else if ((idx = cmdArgs.indexOf("cm_kubernetes_host_network_stats")) != -1) {
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_kubernetes_host_network_stats is to be run as cmon thread.");
      ThreadProgram = "cm_kubernetes_host_network_stats";
    }
    else if ((idx = cmdArgs.indexOf("cm_containerd_stats")) != -1) {
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_containerd_stats is to be run as cmon thread.");
      ThreadProgram = "cm_containerd_stats";
    }else if((idx = cmdArgs.indexOf("cm_tcp_states_count"))!= -1) {
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_tcp_states_count is to be run as cmon thread.");
      ThreadProgram = "cm_tcp_states_count";
    }
    else if ((idx = cmdArgs.indexOf("cm_snowflake_db")) != -1) { 
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "cm_snowflake_db is to be run as cmon thread.");
        ThreadProgram = "cm_snowflake_db";
      }
    // MonitorFactory names these three too; cm_java_gc is matched as a whole word, as cm_java_gc_ex, _jmx and _azul hold it.
    else if ((idx = cmdArgs.indexOf("cm_kafka_consumer_lag_monitor")) != -1) {
      ThreadProgram = "cm_kafka_consumer_lag_monitor";
    } else if ((idx = cmdArgs.indexOf("cm_azul_gc_ex")) != -1) {
      ThreadProgram = "cm_azul_gc_ex";
    } else if ((idx = cmdArgs.matches("(?s).*\\bcm_java_gc\\b.*") ? cmdArgs.indexOf("cm_java_gc") : -1) != -1) {
      ThreadProgram = "cm_java_gc";
    }
    else {
        cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "Not running as a thread.");
        return;
      }
      // Reached only when a branch matched, since the no-match branch returned above.
      bolRunAsThread = true;
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "Program Name = " + pgmName + ", Arguments before change = " + cmdArgs);
      // nameLen is non-zero only for the adaptor case; otherwise the matched name's own length is
      // used.
      int len = nameLen > 0 ? nameLen : ThreadProgram.length();
      pgmName = ThreadProgram;
      // When text follows the name, one more character is skipped for the separating space. When
      // the name ends the string, the result is empty. Any text before the name is dropped in both
      // cases.
      if(cmdArgs.length() > (idx + len ))
        cmdArgs = cmdArgs.substring((idx + len + 1));// +1 for space
      else
        cmdArgs = cmdArgs.substring((idx + len));
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "Program Name - " + pgmName + ", Arguments after change = " + cmdArgs);
    } else {
      cmonLog.debugLog(className, "checkIfRunAsThread", "", "", "Not running as a thread.");
    }
  }

  /*
    This method will be used to load httpClient jars and will share this among all monitors on need basis.
    At first time request when this will in finds that httpClient is not possibly loaded and will load this
    jar and after loading thi jar this will set static var true.After this method is called always check this
    var as it will tell this method that this jar has already been loaded and do not need to load this jar.                
  */
  private boolean initializeHttpClient() {
    boolean loaded;
    // The flag is checked again under the lock, so two threads arriving together load the jars
    // only once. If loading throws, the flag stays false and the next call tries again.
    synchronized (httpLockObj) {
         if (!isHttpClientLoaded) {// It will be called only once.
        cmonLog.debugLogAlways(className, "initializeHttpClient", "", "", "Method called.");
        try {
          // Both jars are loaded from the custom/lib folder under the work path. If the first load
          // throws, the second is not attempted.
          AgentJarLoad.loadJar(CmonConfig.getCmonWorkPath() + File.separator + "custom" + File.separator + "lib" + File.separator + "httpclient-4.5.2.jar");
          AgentJarLoad.loadJar(CmonConfig.getCmonWorkPath() + File.separator + "custom" + File.separator + "lib" + File.separator + "httpcore-4.4.4.jar");
          isHttpClientLoaded = true;
          cmonLog.debugLogAlways(className, "initializeHttpClient", "", "", "HttpClient successfully loaded.");
        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "initializeHttpClient", "", "", "Exception occur while loading httpCLient. Exception = ", ex);
        }
       }
      // Read under the lock, so the return value reflects the state at the end of this call.
      loaded = isHttpClientLoaded;
    }

    return loaded;
  }
  /*
   * parses command line parameters
   */
  public void parseMonParams(String cmdStr)
  {
    String strCmd = "";
    
    // Stored for every request, including end_monitor and types that are not parsed further.
    strMonParams = cmdStr;

    // Only the first colon separates type from data, so values may contain further colons. For
    // example, "cm_init_monitor:MON_NAME=a:b" gives type cm_init_monitor and data "MON_NAME=a:b".
    int index = cmdStr.indexOf(":");
    if (index != -1)
    {
      type = cmdStr.substring(0, index);
      strCmd = cmdStr.substring(index + 1);
    }
    else
      type = cmdStr;

    cmonLog.debugLog(className, "parseMonParams", "", "", "Mon type = " + type + ", data = " + strCmd);
    // end_monitor carries nothing to parse and returns before the HTTP client load and before any
    // field changes.
    if (type.equals("end_monitor")) { 
      return; 
    }

    // The static flag is read first, so once the jars are loaded later calls skip the lock. A
    // failed load is only logged, and parsing continues.
    if (!isHttpClientLoaded && !initializeHttpClient())
    {
      cmonLog.debugLogAlways(className, "parseMonParams", "", "", "HTTP Client not loaded successfully");
    }

    // The data part is split on ";" by CmonUtils.strToArrayData, and each resulting element is
    // then treated as one key=value pair.
    String[] strArgs = CmonUtils.strToArrayData(strCmd, ";");

    // Types outside this list set only type and strMonParams; their fields, environment and
    // command keep their previous values.
    if (type.equals("init_monitor") ||
        type.equals("nd_data_msg_req") ||
        type.equals("nd_control_req") ||
        type.equals("auto_sensor_thread_hotspot_data_req") ||
        type.equals("app_log_data_req") ||
        type.equals("cm_init_monitor") || 
        type.equals("init_check_monitor") || 
        type.equals("START_SESSION") ||
        type.equals("START_SESSION_FORCED") ||
        type.equals("cm_get_file_req") ||
        type.equals("send_net_diagnostics_data") ||
        type.equals("end_test_run") ||
        type.equals("java_object_req") ||
        type.equals("nd_boot_strap_config") ||
        type.equals("cavmon_stats") ||
        type.equals("test_run_running") || 
        type.equals("test_run_starts") || 
        type.equals("ProxyDataConnection") ||
        type.equals("ProxyControlConnection") ||
        type.equals("cm_get_csv_req")) {
      cmonLog.debugLog(className, "parseMonParams", "", "", "Message type = " + type);
      // A new list for each parse, so entries from an earlier request on the same object are
      // discarded.
      arrListEnvVar = new ArrayList<String>(); // Used to set env variables for the monitor

      //create environment variable array
      for (int i = 0; i < strArgs.length; i++) {
        // Each element must contain "=". The key is the text before the first "=" and the value is
        // everything after it, so "A=b=c" gives key A and value "b=c".
        String leftSubStr = strArgs[i].substring(0, strArgs[i].indexOf("="));
        String rightSubStr = strArgs[i].substring(strArgs[i].indexOf("=") + 1);

        if (rightSubStr == null)
          rightSubStr = "";

        setAllDataValue(leftSubStr, rightSubStr);
      }
      // Agent-wide entries are added after all request pairs.
      setCommonProperties();
   
      // Copies the list into the array returned by getEnvVar; later additions to the list do not
      // reach this array.
      strEnvVar = new String[arrListEnvVar.size()];
      Object[] arr = arrListEnvVar.toArray();
      for (int i = 0; i < arr.length; i++)
        strEnvVar[i] = arr[i].toString();
     
      cmonLog.debugLog(className, "parseMonParams", "", "", "Monitor command name = " + getPgmPath());
      // The order matters. genMonCmdWithArgs needs the fields set above. checkIfRunAsThread then
      // rewrites pgmName and cmdArgs without rebuilding the command. setThreadNames reads the
      // bolRunAsThread value that checkIfRunAsThread sets.
      genMonCmdWithArgs();
      checkIfRunAsThread();
      //setting thread name
      if(isFromServerThread)
        setThreadNames();
    }
  }

  /**
   * Consistent with equals: only monitorId and running feed the result. 1231 and 1237 stand for
   * true and false, the same values Boolean.hashCode uses.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((monitorId == null) ? 0 : monitorId.hashCode());
    result = prime * result + ((running) ? 1231 : 1237);
    return result;
  }

  /**
   * Equal when the classes match exactly, monitorId is equal or null in both, and running is the
   * same. A subclass instance never equals a MonParameters.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    MonParameters other = (MonParameters) obj;
    if (monitorId == null) {
      if (other.monitorId != null) {
        return false;
      }
    } else if (!monitorId.equals(other.monitorId)) {
      return false;
    }
    if (running != other.running) {
      return false;
    }
    return true;
  }

  /**
   * Logs the masked environment list, then returns the main fields with the remote password
   * written as ****. passUniqueOptsToJava also uses it inside its missing-package error message.
   */
  @Override
  public String toString() {
    cmonLog.debugLog(className, "parseMonParams", "", "", "arrListEnvVar=" + (arrListEnvVar == null ? null : maskedEnvList()));
    return "MonParameters [frequency=" + frequency + ", option=" + option + ", access=" + access + ", mon_timeout=" + mon_timeout
            + ", mon_check_start_delay=" + mon_check_start_delay + ", mon_check_count=" + mon_check_count + ", counter=" + counter
            + ", strTestRun=" + strTestRun + ", strPgmPath=" + strPgmPath + ", type=" + type + ", remIP=" + remIP + ", remUserName="
            + remUserName + ", remPassword=****" + ", cmdArgs=" + cmdArgs + ", pgmName=" + pgmName + ", strCavMonServerName="
            + strCavMonServerName + ", strServerName=" + strServerName + ", NSVer=" + NSVer + ", bolRunAsThread=" + bolRunAsThread
            + ", originCmon=" + originCmon + ", hbInterval=" + hbInterval + ", hbseqNo=" + hbseqNo + ", strVectorName=" + strVectorName
            + ", strMonName=" + strMonName + ", strMonVectorSeperator=" + strMonVectorSeperator + ", partitionIDx=" + partitionIDx
            + ", seqNum=" + seqNum + ", strMonCmdWithArgs=" + strMonCmdWithArgs + ", running=" + running + ", startMonTime=" + startMonTime
            + ", endMonTime=" + endMonTime + ", server=" + server + ", clientSocket=" + clientSocket + ", ThreadProgram=" + ThreadProgram
            + ", hbMissCount=" + hbMissCount + ", debugLevel=" + debugLevel + ", monHbReadInterval=" + monHbReadInterval + ", monitorId=" + monitorId
            + ", isFromServerThread=" + isFromServerThread + ", controllerWDir=" + controllerWDir + ", monThreadId=" + monThreadId
            + ", cav_epoch_diff=" + cav_epoch_diff +"]";
  }
}
