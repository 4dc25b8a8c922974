/*
 * Starts the monitoring agent process. main builds the agent, whose constructor sets up the
 * config, the debug, error and trace logs, the event logger and a PID file. It then parses
 * command-line options into mostly static settings; on Windows it also reads the
 * CAV_MON_AGENT_OPTS line of sys/cmon.env, which can override them. Listener starts the test-run
 * manager, the server agent manager, and the Kubernetes, GCP and Cloud Foundry event capture
 * managers when their JSON files exist under sys, plus an optional NetForest thread and proxy
 * client. In listen mode it binds a server socket with retries and runs each accepted connection
 * as a Server on its own thread in a shared group; otherwise it waits on the server agent manager
 * thread, and stopCavMonAgent closes the socket, interrupts the tracked threads and exits.
 */
package com.dorrerio.monitoring.agent;

import com.dorrerio.monitoring.agent.proxy.ProxyClient;
import com.dorrerio.monitoring.agent.proxy.ProxyServer;
import com.dorrerio.monitoring.agent.registration.ServerAgentManager;
import com.dorrerio.monitoring.cloudFoundry.events.CloudFoundryEventCaptureManager;
import com.dorrerio.monitoring.gcp.events.GCPEventCaptureManager;
import com.dorrerio.monitoring.kubernetes.events.KubernetesEventCaptureManager;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;
import monitor.common.EventsLogger;

public class CavMonAgent {

  /**
   * Tag passed as the class argument of the log calls in this class.
   */
  private static String className = "CavMonAgent";
  private static final int DEFAULT_PORT = 7891;
  /**
   * Listening port, also handed to ProxyClient; starts at 7891 and is replaced by -p/--port.
   */
  public static int port = DEFAULT_PORT;
  /**
   * Bind address from -i; while null, Listener binds the wildcard address on port.
   */
  private static String listenIP = null;
  /**
   * Passed to TestRunMgr when it is created; set by -T, so checkArgs must run before Listener.
   */
  private int testRunKeepAliveTime = 5;
  
  /**
   * Copied into config after parsing; -P forces console, and -W can replace it with Console, Both
   * or LogFile.
   */
  private String logDestinationMode = "logFile";
	
  /**
   * Heartbeat miss limit from -H; main reports heartbeat as disabled in listen mode when it is 0
   * or less.
   */
  public static int maxHBMisCount = 0;
  
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  private CmonTraceLog cmonTraceLog = null;
  /**
   * Set by -Z and stored in config; an unparsable value falls back to 1.
   */
  public int maxTraceLogSize = 1; // In MBs
  /**
   * Set by -G and stored in config; an unparsable value falls back to 10.
   */
  public int maxLogSize = 10;     // In MBs
  /**
   * Created by startTestRunMgr and then handed to ServerAgentManager, ProxyClient and each Server,
   * so it must exist before any of them is built.
   */
  TestRunMgr testRunMgr = null;
  Thread testRunMgrThread;
  Thread ServerAgentMgrThread;
  
	/**
	 * Opened and bound by Listener; its accept call yields one SocketChannel per client. Closed
	 * and nulled by stopCavMonAgent.
	 */
	private ServerSocketChannel cavMonAgentSSC = null;
	private ServerSocket cavMonAgentSS = null;
	
	public static ConcurrentHashMap<String, ProxyServer> proxyServerMap = new ConcurrentHashMap<String, ProxyServer>();
	
  /**
   * Created in Listener and shared by ProxyClient and by every accepted-connection thread.
   */
  static ThreadGroup serverThreadGroup = null;

	static Vector vecCmonStatsDetails = new Vector();
	public static String gcpAlertConfigFile = "gcp_alert_config.json";
	 
	
  /**
   * Id handed to each new Server; Listener reads it per connection and increments it after
   * starting that thread, so ids run 1, 2, 3 and so on.
   */
  public static int seqNum = 1;
	private String execShell;
	private String logsRetentionPeriod = "3";
	public static int CavStatDebugFlag = 0; 
	
	public static String strTmpDirPath = System.getProperty("CAV_MON_HOME") +"/logs";
	/**
	 * Set by -P; when non-null, Listener starts a ProxyClient toward it, and checkArgs exits
	 * unless hostName is non-blank.
	 */
	public static String proxyHost = null;
	public static String hostName = "";
	public String debugLevel = "0";
  /**
   * Limit set by -m; zero, negative or unparsable values become 100.
   */
  public static int maxServerSessionLimit = 100;
  public static AtomicInteger serverSessionCount = new AtomicInteger(0);
  public static int monSocketTimeOut = 100;
  //Time Stamp of CavMonAgent Start
  public static long startTimeStamp;
  /**
   * Only -F 1 sets this; another integer leaves it unchanged (false by default) and a non-number
   * forces false.
   */
  public static boolean enableNFAgent = false;
  
  NFIntegration nfIntegation;
  Thread nfIntegationThread;
  
  /**
   * -o 0 clears it; when false, Listener opens no socket and only waits for the ServerAgentManager
   * thread.
   */
  public static boolean isListenModeEnabled = true;
  
  public static String kubernetesAlertConfigFile = "kubernetes_alert_config.json";
  public static String cfAlertConfigFile = "cf_alert_config.json";
  
  /**
   * Built once by the constructor; its third argument is false when
   * sys/kubernetes_alert_config.json is absent.
   */
  public static EventsLogger eventLogger = null;
  
  /**
   * Milliseconds; -r takes seconds and multiplies by 1000 when the value is above 0, so -r 30
   * gives 30000 and -r 0 keeps 60000.
   */
  public static int serverSessionTimeout = 60*1000;//in miliseconds
  /**
   * Set by -q; values of zero or less and non-numbers keep the current value.
   */
  public static int maxServerSessionTimeout = 20;
  
  public static Hashtable<String, String> instanceSeqMap = new Hashtable<String, String>();

	/**
	 * Set by -M, default 1; a non-number makes checkArgs exit through its outer catch.
	 */
	public static int untrustedCertificateMode = 1;

  /**
   * Static logs with their own file names, opened by the constructor and reachable without an
   * agent instance.
   */
  public static CmonLog nsu_cmonLog = null;
  public static CmonLog autoDiscovery_cmonLog = null;

  /**
   * Builds the shared config and logs in a fixed order: logFilePath is added before any CmonLog is
   * created, and cmonLog must exist before createCmonPidFile and CmonUtils, which log through it
   * or receive it.
   */
  CavMonAgent() {
	  
	  // Lets the JDK HttpURLConnection send headers it normally restricts; set first so it is in
	  // place before any HTTP connection is made.
	  System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
	  
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");
		
    cmonLog = new CmonLog("CavMonAgentDebug.log", "CavMonAgentError.log", cmonConfig);
    nsu_cmonLog = new CmonLog("nsu_server_admin_debug.log", "nsu_server_admin_error.log", cmonConfig);
		autoDiscovery_cmonLog = new CmonLog("autodiscovery_debug.log", "autodiscovery_error.log", cmonConfig);    

    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);

    createCmonPidFile();

    cmonLog.debugLogAlways(className, "main", "", "", "CavMonAgent started");

    cmonTraceLog = new CmonTraceLog(cmonConfig);
    cmonTraceLog.monitorLog("NA", "NA", -1, "CavMonAgent started", "");

    System.out.println("CavMonAgent started");
	  startTimeStamp = System.currentTimeMillis();
	  
	  // The presence of this file picks which EventsLogger constructor is used; Listener checks
	  // the same path to decide on the Kubernetes capture manager.
	  File dir = new File(CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + kubernetesAlertConfigFile);
	  
	  if(!dir.exists()) {
		eventLogger = new EventsLogger(cmonConfig, cmonLog, false);
	  } else {
	    eventLogger = new EventsLogger(cmonConfig, cmonLog);
	  }
  }

  /**
   * Writes the current PID to ../sys/cmon.pid, resolved against the working directory. An existing
   * file has its old contents logged and is then overwritten, since FileWriter truncates it.
   * Failures are only logged, so startup goes on without a PID file.
   */
  private void createCmonPidFile() {
    
    File file;
    FileWriter fw = null;
    BufferedWriter bw = null;
    try {
      file = new File("../sys/cmon.pid");
      if (!file.exists())
        file.createNewFile();
      else
        cmonLog.debugLogAlways(className, "createCmonPidFile", "", "", "Going to delete pid file with PID = " + new String(Files.readAllBytes(Paths.get(file.getAbsolutePath()))));
      
      fw = new FileWriter(file);
      bw = new BufferedWriter(fw);
      
      long pid = CmonUtils.getPID();
      cmonLog.debugLogAlways(className, "createCmonPidFile", "", "", "Cmon started with PID = " + pid);
      bw.write(pid + "");
      bw.flush();
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createCmonPidFile", "", "", "Caught Exception: In delete or create file", e);
    } finally {
      if (fw != null)
        try {
          fw.close();
        } catch (IOException e) {
          cmonLog.stackTraceLog(className, "createCmonPidFile", "", "", "Caught Exception: In close stream", e);
        }
      if (bw != null)
        try {
          bw.close();
        } catch (IOException e) {
          cmonLog.stackTraceLog(className, "createCmonPidFile", "", "", "Caught Exception: In close stream", e);
        }
    }
  }
  
  /**
   * Static entry point to the event logger the constructor built; any exception is printed and not
   * passed to the caller.
   */
  public static void logKubernetesEvent(String[] events) {
	  
	  try {
		  eventLogger.logKubernetesEvent(events);
	  } catch(Exception exp) {
		exp.printStackTrace();
	  }
  }

  /**
   * Prints the option summary and always exits with -1; checkArgs calls it for unknown options and
   * for a repeat of -i, -d, -Z, -o, -L or -G within one call.
   */
  public void usage() {
    System.out.println("Usage :CavMonAgent [-p port number] [-d] [-C 1 OR 0 To enable(1) or disable(0) CavStats debugLog]" + "[-S size of ByteBuffer used to handle NDData in gb or mb or gb or kb or b] [-H  maxHBMissCount] [-o or --listenMode 0/1]\n");
    System.out.println("gb- Giga Bytes");
    System.out.println("mb- Mega Bytes");
    System.out.println("kb- Killo Bytes");
    System.out.println("b-  Bytes");

    System.exit(-1);
  }

  /**
   * Parses one argument array with GNU getopt into fields and config params. The *Set counters are
   * local, so repeats are caught only within one call; main may call this twice on Windows, and
   * the second array then overrides the first. A parse error that escapes a case, such as a
   * non-number for -p, -T, -H, -C or -M, reaches the outer catch, which logs and exits with -1.
   */
  private void checkArgs(String args[]) {
    int portsSet = 0;
    int debugFlagSet = 0;
    int listenIPSet = 0;
    int testRunKeepAliveTimeSet = 0;
    int debugLevelSet = 0;
    int listenModeSet = 0;
    int maxTraceLogSizeSet = 0;
    int maxLogSizeSet = 0;

    try {
      LongOpt longOpts[] = new LongOpt[23];
      longOpts[0] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[1] = new LongOpt("listenIP", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[2] = new LongOpt("testRunKeepAliveTime", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOpts[3] = new LongOpt("maxHBMisCount", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      
      longOpts[4] = new LongOpt("NDBufferSize", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longOpts[5] = new LongOpt("NDBufferCount", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOpts[6] = new LongOpt("CavmonStatsDebugFlag", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      
      longOpts[7] = new LongOpt("debugFlag", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longOpts[8] = new LongOpt("shell", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOpts[9] = new LongOpt("logsRetentionPeriod", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longOpts[10] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOpts[11] = new LongOpt("hostName", LongOpt.REQUIRED_ARGUMENT, null, 'h');

      longOpts[12] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'L');
      longOpts[13] = new LongOpt("logDestinationMode", LongOpt.REQUIRED_ARGUMENT, null, 'W');
      longOpts[14] = new LongOpt("monitorSocketTimeOut", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOpts[15] = new LongOpt("maxServerSessionLimit", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      
      longOpts[16] = new LongOpt("serverSessionTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOpts[17] = new LongOpt("maxServerSessionTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longOpts[18] = new LongOpt("enableNFAgent", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longOpts[19] = new LongOpt("listenMode", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longOpts[20] = new LongOpt("maxTraceLogSize", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longOpts[21] = new LongOpt("maxLogSize", LongOpt.REQUIRED_ARGUMENT, null, 'G');
      longOpts[22] = new LongOpt("untrustedCertificateMode", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      /**
       * Below code is for optional option. Following syntax will be used
       * Case A: abc:x:z:    // This means abc is no opetion, x and z are required option.
       * Case B: ax::z       // This means a, z is no option. and x is optional argument 
       *                        (optional argument must come immediate after option in command line)
       *                        (e.g -l100 gives 100, -l 100 gives null)
       */

      cmonLog.debugLogAlways(className, "checkArgs", "", "", "Args = " + Arrays.toString(args));
      // A letter followed by a colon needs an argument; d takes none, so -d alone turns debug on.
      // Long names map onto the same letters through longOpts.
      Getopt g = new Getopt("CavMonAgent", args, "p:P:i:T:H:h:S:N:C:l:s:L:W:t:m:F:o:Z:G:r:q:M:d", longOpts);

      int c;
      // getopt returns -1 when the options end and '?' for an unknown option, which falls to
      // default and exits through usage.
      while ((c = g.getopt()) != -1) {
        switch (c) {

          case 'p': {
            portsSet = 1;
            String strPort = g.getOptarg().trim();
            cmonLog.debugLogAlways(className, "checkArgs", "", "", "Port given - " + strPort);
            port = Integer.parseInt(strPort);
            break;
          }

          case 'i':
            // -i may appear once per call; a second one exits through usage.
            if (listenIPSet != 0)
              usage();
            listenIP = g.getOptarg();
            listenIPSet = 1;
            break;

	  	      case 'T': {
              testRunKeepAliveTimeSet = 1;
              testRunKeepAliveTime = Integer.parseInt(g.getOptarg());
              break;
          }
            
          case 'H': {
			  maxHBMisCount = Integer.parseInt(g.getOptarg());
			  cmonLog.debugLogAlways(className, "checkArgs", "", "", "maxHBMisCount = " + maxHBMisCount);
			  break;
          }

          case 'h': {
	        hostName = g.getOptarg();
	        cmonLog.debugLogAlways(className, "checkArgs", "", "", "host Name = " + hostName);
	        break;
          }
          case 'd':
            if (debugFlagSet != 0)
              usage();
            debugFlagSet = 1;
            cmonConfig.addConfigParam("debugFlag", "on");
            break;
			case 'P':{
			        proxyHost = g.getOptarg();
					// -P forces console logging, but a -W that comes later in the array can still
					// change the mode.
					logDestinationMode = "console";
			        cmonLog.debugLogAlways(className, "checkArgs", "", "", "proxy host = " + proxyHost);
			        break;
			}
			case 'M':{
				untrustedCertificateMode =Integer.parseInt(g.getOptarg());
			} break;
		
			case 'W':{
					String mode = g.getOptarg();
					cmonLog.debugLogAlways(className, "checkArgs", "", "", "logDestinationMode = " + mode);
					
					// Console and Both match in any case, LogFile only in exact case. So -W both
					// is kept, while -W logfile falls to the else branch, which picks console if
					// -P came earlier and logFile otherwise.
					if(mode.trim().equalsIgnoreCase("Console") || mode.trim().equalsIgnoreCase("Both") || mode.trim().equals("LogFile"))
						logDestinationMode = mode;
					//By default if proxy is given it will have console mode
					else 
					{
								if(proxyHost !=null)
							           logDestinationMode = "console";
								else
										logDestinationMode = "logFile";
					}

					break;
				
			}
			
			case 's' : {
			  execShell = g.getOptarg();
			  cmonConfig.addConfigParam("Shell", execShell);
              cmonLog.debugLogAlways(className, "checkArgs", "", "", "options. execShell= " + execShell);
              break;
			}
					
            case 'Z':
                if (maxTraceLogSizeSet != 0)
                    usage();

                try {
                    // A bad number falls back to 1 MB; the final value is stored in config as a
                    // string.
                    maxTraceLogSize = Integer.parseInt(g.getOptarg());
                } catch (Exception e) {
                    cmonLog.errorLog(className, "checkArgs", "", "", "Invalid max trace log size, taking as default 1 MB");
                    maxTraceLogSize = 1;
                }
                
                cmonLog.debugLogAlways(className, "checkArgs", "", "", "Max Trace Log Size = " + maxTraceLogSize);
                maxTraceLogSizeSet = 1;
                cmonConfig.addConfigParam("maxTraceLogSize", String.valueOf(maxTraceLogSize));
                break;
            case 'o': 
                if (listenModeSet != 0)
                    usage();
                
          		String listenModeArg = g.getOptarg();
				try {
					// Only 0 disables listen mode and any other integer enables it; a non-number
					// logs and leaves the current value, which is true unless an earlier call
					// cleared it.
					if(Integer.parseInt(listenModeArg) == 0) { //Listen Mode is FALSE
						isListenModeEnabled = false;
						cmonLog.debugLogAlways(className, "checkArgs", "", "", "Setting listem mode is as FALSE");
					}else { //Setting TRUE for other values
						isListenModeEnabled = true;
						cmonLog.debugLogAlways(className, "checkArgs", "", "","Setting listem mode is as TRUE");
					}
				} catch(Exception e) {
					cmonLog.debugLogAlways(className, "cheeckArgs", "", "", "Invalid option for listen mode = " + listenModeArg + ", Making default option as TRUE.");
				}
				
                listenModeSet = 1;
                break;
			case 'l': {
			
				logsRetentionPeriod = g.getOptarg();
		    
				cmonLog.debugLogAlways(className, "checkArgs", "", "", "options. logsRetentionPeriod= " + logsRetentionPeriod);
				break;
			}
        case 'F':
          try {
            if(Integer.parseInt(g.getOptarg()) == 1) { //For NF Agent Enable
              enableNFAgent = true;
            }
          } catch(Exception e) {
            cmonLog.errorLog(className, "checkArgs", "", "", "Invalid option for NetForest Enable Argument, So disabling NetForest Agent");
            enableNFAgent = false;
          }  
          break;
			case 'C':
          CavStatDebugFlag = Integer.parseInt(g.getOptarg());
			    break;

			case 'L':{
				if (debugLevelSet != 0)
					usage();
				// Kept as a string and copied into config as given; no range is checked here.
				debugLevel = g.getOptarg();
				debugLevelSet = 1;
				cmonConfig.addConfigParam("debugLevel", debugLevel);
        break;
			}
			
			case 't':
				try {
  			    // A non-number keeps the previous timeout, 100 unless set before.
  			    monSocketTimeOut = Integer.parseInt(g.getOptarg());
				} catch (NumberFormatException exp) {
					//use default socket time out value
					break;
				}
	      break;	

        case 'm': 
            
            try {
                // Zero or negative values are replaced by 100 right after parsing, and a parse
                // failure also sets 100.
                maxServerSessionLimit = Integer.parseInt(g.getOptarg());
                //setting to default value, if given value is not positive
                if(maxServerSessionLimit <= 0) {
                    cmonLog.debugLogAlways(className, "checkArgs", "", "", "Given Max Server Session Limit is - " + maxServerSessionLimit + "so setting default Max Server Session Limit is 100.");
                    maxServerSessionLimit = 100;
                }
                
                cmonLog.debugLogAlways(className, "checkArgs", "", "", "Max Server Session Limit = " + maxServerSessionLimit);
            } catch (NumberFormatException exp) {
                cmonLog.stackTraceLog (className, "checkArgs", "", "", "Caught Exception: In parsing Limit of Maximum Server Session , so setting default value is 100.", exp);
                maxServerSessionLimit = 100;
            }
          break;
        
        case 'r' : 
        	String serverSessionTimeOut = g.getOptarg();
        	
        	try {
        		int value = Integer.parseInt(serverSessionTimeOut);
        		if(value > 0)
        		    serverSessionTimeout = value *1000;
        		cmonLog.debugLogAlways(className, "checkArgs", "", "", "User Option: Server Session Timeout = " + (serverSessionTimeout / 1000) + " secs.");
        	} catch (NumberFormatException e) {
				cmonLog.debugLogAlways(className, "checkArgs", "", "", "Invalid format of Server Session Timeout value = " + serverSessionTimeOut + ". Setting default value 60 secs.");
			}  
        	break;
        
        case 'q' : 
        	String maxServerSessionTimeOut = g.getOptarg();
        	try {
        		int value = Integer.parseInt(maxServerSessionTimeOut);
        		if(value > 0)
        		    maxServerSessionTimeout = value;
        		cmonLog.debugLogAlways(className, "checkArgs", "", "", "User Option: Max Server Session Timeout = " + maxServerSessionTimeout);	
        	} catch (NumberFormatException e) {
				cmonLog.debugLogAlways(className, "checkArgs", "", "", "Invalid format of Max Server Session Timeout value = " + maxServerSessionTimeOut + ". Setting default value 20");
			}

          break;  
          
          case 'G':
        	// Max Log Size  
        	if (maxLogSizeSet != 0)
              usage();

            try {
            	// Same handling as -Z, with a fallback of 10 MB stored in config as maxLogSize.
            	maxLogSize = Integer.parseInt(g.getOptarg());
            } catch (Exception e) {
              cmonLog.errorLog(className, "checkArgs", "", "", "Invalid log size, taking as default 10 MB");
              maxLogSize = 10;
            }
            
            cmonLog.debugLogAlways(className, "checkArgs", "", "", "Max Log Size = " + maxLogSize);
            maxLogSizeSet = 1;
            cmonConfig.addConfigParam("maxLogSize", String.valueOf(maxLogSize));
            break;

          case 'S':
          case 'N':
            // -S and -N are only logged; their values are not stored.
            cmonLog.debugLogAlways(className, "checkArgs", "", "", "Option " + (char) c + " = " + g.getOptarg());
            break;

          default:
            usage();
        }
      }

      // Log NetForest status
      if(enableNFAgent) {
        cmonLog.debugLogAlways(className, "checkArgs", "", "", "NetForest Agent is enabled");
      } else {
        cmonLog.debugLogAlways(className, "checkArgs", "", "", "NetForest Agent is disabled");
      }

      // Written after the loop so the final mode, after any -P and -W interplay, is what reaches
      // config.
      cmonConfig.addConfigParam("logDestinationMode", logDestinationMode);
	         cmonConfig.addConfigParam("logsRetentionPeriod", logsRetentionPeriod);

			 // A proxy connection needs the origin host name from -h; without it the agent exits
			 // with -1.
			 if (proxyHost != null && hostName.trim().equals("")) {
				        
						 System.out.println("Error: To connect proxy Cmon, Origin host Name is required.");
						 System.exit(-1);
			 }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "checkArgs", "", "", "Exception", e);
      System.exit(-1);
    }
  }

  // For constructing unique ServersThread ID. Always a positive int. 1,2,,,,,
  public static int getSeqNum() {
    return seqNum;
  }
  
  /**
   * Advances the same counter that Listener also increments directly after each connection.
   */
  public static void getNextSeqNum() {
    seqNum++;
  }
  
  // For BufferSize
  private int GetBuffSize(String buf) {

    //methode reads the NDbuffer Size with unit and return according unit value of NDBuffer size
    cmonLog.debugLog(className, "FindBufSize", "", "", "Method called.Found SizeBuffer with Unit is = " + buf);
    // Converts a size string with an optional unit to bytes. It checks for gigabyte markers first,
    // then megabyte, kilobyte and byte, and parses the text before the unit letter. The order
    // matters: 16mb also contains b but matches the megabyte branch first. Any parse failure logs
    // and exits the process.
    int BufSize = 0;

    try {

      // Example: 1g splits on g to 1 and gives 1 * 1024 * 1024 * 1024 = 1073741824.
      if (buf.indexOf("gb") != -1 || buf.indexOf("Gb") != -1 || buf.indexOf("g") != -1 || buf.indexOf("GB") != -1 || buf.indexOf("G") != -1) {
        cmonLog.debugLog(className, "FindBufSize", "", "", "Found BufferSize with Gega bytes Unit ");
        if (buf.indexOf("g") != -1)
          BufSize = Integer.parseInt(buf.split("g")[0].toString()) * 1024 * 1024 * 1024;
        else
          BufSize = Integer.parseInt(buf.split("G")[0].toString()) * 1024 * 1024 * 1024;
      }

      else if (buf.indexOf("mb") != -1 || buf.indexOf("MB") != -1 || buf.indexOf("Mb") != -1 || buf.indexOf("m") != -1 || buf.indexOf("M") != -1) {
        // Example: 512m gives 512 * 1024 * 1024 = 536870912; a lowercase m is split on when
        // present, else M.
        cmonLog.debugLog(className, "FindBufSize", "", "", "Found BufferSize with Mega bytes Unit ");
        if (buf.indexOf("m") != -1)
          BufSize = Integer.parseInt(buf.split("m")[0].toString()) * 1024 * 1024;
        else
          BufSize = Integer.parseInt(buf.split("M")[0].toString()) * 1024 * 1024;
      }

      else if (buf.indexOf("kb") != -1 || buf.indexOf("KB") != -1 || buf.indexOf("k") != -1 || buf.indexOf("K") != -1 || buf.indexOf("Kb") != -1) {
        // Example: 4k gives 4 * 1024 = 4096; an uppercase K is split on when present, else k.
        cmonLog.debugLog(className, "FindBufSize", "", "", "Found BufferSize with Killo bytes Unit ");
        if (buf.indexOf("K") != -1)
          BufSize = Integer.parseInt(buf.split("K")[0].toString()) * 1024;
        else
          BufSize = Integer.parseInt(buf.split("k")[0].toString()) * 1024;
      }

      else if (buf.indexOf("b") != -1 || buf.indexOf("B") != -1 || buf.indexOf("bytes") != -1 || buf.indexOf("Bytes") != -1) {

        // Example: 100b splits on b to 100 bytes.
        cmonLog.debugLog(className, "FindBufSize", "", "", "Found BufferSize with bytes Unit ");

        if (buf.indexOf("b") != -1)
          BufSize = Integer.parseInt(buf.split("b")[0].toString());
        else
          BufSize = Integer.parseInt(buf.split("B")[0].toString());
      } else { // No unit given, value is taken as bytes
        // No unit letter matched, so the whole string must be a plain integer byte count.
        cmonLog.debugLog(className, "FindBufSize", "", "", "Found BufferSize with No Unit ");
        try {
          BufSize = Integer.parseInt(buf);

        } catch (Exception e) {
          cmonLog.errorLog(className, "FindSize", "", "", "Unable to convert into integer .Passed Size of buffer with unit =" + buf);
          cmonLog.stackTraceLog(className, "FindSize", "", "", "Exception", e);
          System.exit(-1);
      }
    }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "FindSize", "", "", "Exception", e);
      System.exit(-1);
    }


    return (BufSize);
  }

  /**
   * ServerAgentManager receives testRunMgr, so startTestRunMgr must run first. The thread is kept
   * so Listener can join it and stopCavMonAgent can interrupt it.
   */
  private void startServerAgentManager() {
    cmonLog.debugLogAlways(className, "startServerAgentManager", "", "", "Method called. Starting Server Agent Manager...");
    ServerAgentManager testingAgent = new ServerAgentManager(cmonLog, cmonConfig, cmonTraceLog, cmonUtils, testRunMgr);
    ServerAgentMgrThread= new Thread(testingAgent, "ServerAgentManager");
    ServerAgentMgrThread.start();
  }

  /**
   * Runs on a named thread with no reference kept, so stopCavMonAgent does not interrupt it and
   * only the process exit ends it.
   */
  private void startKubernetesEventCaptureManager(String configFilePath) {
     
  	 cmonLog.debugLogAlways(className, "startKubernetesEventCaptureManager", "", "", "Method called. Starting Kubernetes Event Capture  Manager...");
  	 KubernetesEventCaptureManager kubernetesEventCaptureManag = new KubernetesEventCaptureManager(cmonLog, cmonUtils, cmonTraceLog, configFilePath);
  	 new Thread(kubernetesEventCaptureManag, "KubernetesEventCaptureManager").start();
   }

  /**
   * Uses testRunKeepAliveTime, so options must be parsed first; the thread is kept so
   * stopCavMonAgent can interrupt it.
   */
  private void startTestRunMgr() {
    cmonLog.debugLog(className, "startTestRunMgr", "", "", "Method called. Start Test Manager. Miss Count= " + maxHBMisCount);
    testRunMgr = new TestRunMgr(cmonConfig, cmonLog, cmonTraceLog, testRunKeepAliveTime);
    testRunMgrThread= new Thread(testRunMgr, "TestRunMgr");
    testRunMgrThread.start();
  }
  
  /**
   * Called only when -F 1 set enableNFAgent; the thread is kept for interruption at shutdown.
   */
  private void startNetForestAgent() {
    cmonLog.debugLogAlways(className, "startNetForest", "", "", "Method called. Start NetForest Agent. NetForest Status = " + enableNFAgent);
    nfIntegation = new NFIntegration(cmonLog);
    nfIntegationThread = new Thread(nfIntegation, "NetForestAgent");
    nfIntegationThread.start();
  }
  /**
   * Same pattern as the Kubernetes manager, started when sys/gcp_alert_config.json exists.
   */
  private void startGCPEventCaptureManager(String configFilePath) {
	     
	  	 cmonLog.debugLogAlways(className, "startGCPEventCaptureManager", "", "", "Method called. Starting Gcp Event Capture  Manager...");
	  	 GCPEventCaptureManager gcpEventCaptureManager = new GCPEventCaptureManager(cmonLog, cmonUtils, cmonTraceLog, configFilePath);
	  	 new Thread(gcpEventCaptureManager, "GCPEventCaptureManager").start();
	  }
  
  /**
   * Same pattern again, started when sys/cf_alert_config.json exists.
   */
  private void startCloudFoundryEventCaptureManager(String configFilePath) {
	     
	  	 cmonLog.debugLogAlways(className, "startCloudFoundryCaptureManager", "", "", "Method called. Starting Cloud Foundry Event Capture  Manager...");
	  	 CloudFoundryEventCaptureManager cloudFoundryEventCaptureManag = new CloudFoundryEventCaptureManager(cmonLog, cmonUtils, cmonTraceLog, configFilePath);
	  	 new Thread(cloudFoundryEventCaptureManag, "CloudFoundryEventCaptureManager").start();
	  }
  
  // For starting Server Mode (CAVMON)
  //
  private void Listener() {
    // Startup order is stats and certificates, then TestRunMgr before ServerAgentManager because
    // the latter takes testRunMgr. Next come the optional event capture managers, NetForest, the
    // thread group and proxy client, and last the listening socket. Any exception that escapes,
    // including one from accept, logs and calls stopCavMonAgent.
    try {
      //
      // Create Server Session
      //
      cmonLog.debugLog(className, "Listener", "", "", "Method called. Creating CavMonAgent Server Socket. Port = " + port + " Max MisCount in a row = " + maxHBMisCount);
      cmonTraceLog.monitorLog("NA", "NA", -1, "CavMonAgent started with process id = " + cmonUtils.getPID(), "");
      cmonTraceLog.monitorLog("NA", "NA", -1, "CavMonAgent Start TimeStamp = " + startTimeStamp, "");

      // Constructed only for what its constructor does; the reference is not kept.
      new CavMonStats();
  //  copy the CavMonAgent SSL certificate files from samples into certs
	copyCmonSSLCertificate();
      cmonLog.debugLog(className, "Listener", "", "", "CavMonStats Object created successfully");
      startTestRunMgr();    
      startServerAgentManager();
      
	    File file = new File(CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + kubernetesAlertConfigFile);
	    
		// Each of the three JSON files under sys is checked on its own; a missing file only skips
		// that manager.
		if(file.exists()) {
       cmonLog.debugLog(className, "Listener", "", "", "kubernetes_alert_config.json file exist.");
			 startKubernetesEventCaptureManager(file.getAbsolutePath());
	    } else {
		   cmonLog.debugLog(className, "Listener", "", "", "kubernetes_alert_config.json file not exist.");
	    }
		
		
		File gcpFile = new File(CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + gcpAlertConfigFile);
	   
		if(gcpFile.exists()){
			 cmonLog.debugLog(className, "Listener", "", "", "gcp_alert_config.json file exist.");
			 startGCPEventCaptureManager(gcpFile.getAbsolutePath());
		}else{
			 cmonLog.debugLog(className, "Listener", "", "", "gcp_alert_config.json file not exist.");
		}
		
		
		file = new File(CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + cfAlertConfigFile);
		if(file.exists()) {
			 cmonLog.debugLogAlways(className, "Listener", "", "", "cf_alert_config.json file exist.");
			 startCloudFoundryEventCaptureManager(file.getAbsolutePath());
		} else {
			 cmonLog.debugLog(className, "Listener", "", "", "cf_alert_config.json file not exist.");
		}
		
		//NetForest Agent starting
		if(enableNFAgent) {
		  startNetForestAgent();
		}
		
			// Created before ProxyClient, which receives it, and before any Server thread is
			// placed in it.
			serverThreadGroup = new ThreadGroup("SERVER_THREAD_GROUP");
      // With -P the agent also runs a proxy client toward proxyHost on the same port, whether or
      // not listen mode is on.
      if(proxyHost != null) {
        cmonLog.debugLog(className, "Listener", "", "", "Proxy Host Server is provided, cmon will be proxy for all monitors. Proxy host " + proxyHost);
        ProxyClient proxyClient = new ProxyClient(proxyHost, port, cmonLog, cmonConfig, cmonUtils, testRunMgr, cmonTraceLog, serverThreadGroup, hostName );
        proxyClient.start();
      }

	  //Without listen mode, only wait for the Server Agent Manager thread
      if(isListenModeEnabled) {
        //
        // Retry opening the server socket a few times, 5 seconds apart.
        //
        int maxTrialCount = 5;
        // maxTrialCount is tested with post-decrement, so failures see 5, 4, 3, 2 and 1 and retry,
        // and the sixth failure sees 0 and stops the agent: up to six bind attempts, 5 seconds
        // apart.
        while(true) {
      	  try {
        	  // Opened as a channel so accept returns SocketChannels; the backlog is 100 with or
        	  // without listenIP.
        	  cavMonAgentSSC = ServerSocketChannel.open();
        	  cavMonAgentSS = cavMonAgentSSC.socket();
        	  
        	  if (listenIP == null)
        		  cavMonAgentSS.bind(new InetSocketAddress(port), 100);
        	  else {
        		  cmonLog.debugLog(className, "Listener", "", "", "listenIP = "+ listenIP);
        		  cavMonAgentSS.bind(new InetSocketAddress(listenIP, port),100);
        	  }
        	  break;
    		} catch(Exception e) {
				// The failed channel is closed so the next attempt opens a fresh one.
				try { if (cavMonAgentSSC != null) cavMonAgentSSC.close(); } catch (IOException e2) { }
				// On Windows the error names the processes already listening on the port, as found
				// by getServiceNameByPort.
				String os = System.getProperty("os.name").trim().toLowerCase();	
				if (os != null && os.startsWith("win"))
				{
					StringBuilder serviceName = new StringBuilder();
					
					getServiceNameByPort(port, serviceName);

					cmonLog.errorLog(className, "Listener", "", "", "Error: Failed to run CavMonAgent because port "+ port + " is already in use by service "+ serviceName + ". Set another port in /sys/cmon.env (Eg: CAV_MON_AGENT_OPTS=\"-p 7891\") Or free the same and retry to start CavMonAgent");
				}
    			cmonLog.errorLog(className, "Listener", "", "", "Exception in opening ServerSocket() for host = " + listenIP + " and port = " + port );
    			cmonLog.stackTraceLog(className, "Listener", "", "", "Exception", e);
    			try {
        			if(maxTrialCount-- == 0) {
        				cmonLog.errorLog(className, "Listener", "", "", "No more tries left. Exiting ...");
        				stopCavMonAgent();
        			}
    				cmonLog.errorLog(className, "Listener", "", "", "Trying again after 5 seconds");
        			Thread.sleep(5 * 1000);
    			} catch (Exception e1) {
        			//Ignore the exception
    			}
    		}
        }

      //
      // Always wait for connection from NS/client
      //
      while(true) {
    	  cmonLog.debugLog(className, "Listener", "", "", "CavMonAgent waiting for connection from NetStorm/Client");
        // Blocks until a client connects. The loop has no normal exit, so the code after it runs
        // only when listen mode is off.
        SocketChannel socketChannel = cavMonAgentSSC.accept();
        Socket socket = socketChannel.socket();
        cmonLog.debugLog(className, "Listener", "", "", "New connection received NetStorm/Client address " + socket.getInetAddress() + ":" + socket.getPort());    
         
        cmonLog.debugLog(className, "Listener", "", "", "Starting Server thread for new connection");

        // Each connection gets the current seqNum as its id; seqNum is advanced once the thread
        // has started.
        Server server = new Server(socket, socketChannel, seqNum, testRunMgr, cmonConfig, cmonLog, cmonTraceLog);

        // The thread joins serverThreadGroup and is named before start; Server is given a handle
        // to its own thread.
        Thread myThread = new Thread(serverThreadGroup, server);
        server.setServerThread(myThread);
        server.getServerThread().setName("Stand Alone Monitor");
        myThread.start();
        server.setServerThread(myThread);
        seqNum++;
      }
      }
      cmonLog.debugLogAlways(className, "Listener", "", "", "CavMonAgent listen mode is OFF.");
      // Without a listening socket the main thread blocks here until the ServerAgentManager thread
      // ends.
      ServerAgentMgrThread.join();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "Listener", "", "", "Exception", e);
      cmonLog.debugLogAlways(className, "Listener", "", "", "Exception - " + e +". Shutting down CavMonAgent");
      stopCavMonAgent();
    }
  }

	/**
	 * Fills pServiceName with the image names of processes listening on pPort, using Windows
	 * netstat and tasklist. For each netstat row with at least five whitespace tokens, the last
	 * token is taken as the PID and tasklist filtered to that PID is read. Header lines are
	 * skipped, and a row's first token is kept when its second token equals the PID. Errors are
	 * logged, and both child processes are destroyed in finally.
	 */
	private void getServiceNameByPort(int pPort, StringBuilder pServiceName)
	{
		String className = "CavMonAgent";
		String method = "getServiceNameByPort";

		cmonLog.debugLog(className, method, "", "", "Method Called .");

		String cmd = "netstat -nao | findstr :" + pPort + " | findstr LISTENING";
		Process runtimeProcess = null;
		Process pr1 = null;

		try
		{
			StringBuffer out = new StringBuffer();
			runtimeProcess = cmonUtils.startCommand(cmd, className, out, null);

			if (runtimeProcess != null)
			{
				BufferedReader rprocIn = new BufferedReader(new InputStreamReader(runtimeProcess.getInputStream()));
				String sLine = "";
				int pid = 0;
				String cmdNetStat = "";
				int  isfirst = 1;

				while ((sLine = rprocIn.readLine()) != null) 
				{
					String tokens[] = sLine.split("\\s+");

					if (tokens.length >= 5) 
					{
						pid = Integer.parseInt(tokens[tokens.length - 1]);
						cmdNetStat = "tasklist /fi \"pid eq "+pid+"\"";

					       // Only one tasklist process is held at a time; the previous one is
					       // destroyed before the next starts.
					       if (pr1 != null)
					         pr1.destroy();
					       pr1 = cmonUtils.startCommand(cmdNetStat, className, out, null);
  						   if (pr1 != null) 
                           {
					            BufferedReader rprocIn1 = new BufferedReader(new InputStreamReader(pr1.getInputStream()));
					            String sLine1 = "";

					            while ((sLine1 = rprocIn1.readLine()) != null)
					            {
						           if(sLine1.startsWith("Image Name") || sLine1.startsWith("=="))
						             continue;

						            String token1[] = sLine1.split("\\s+");
	
									if(token1.length >= 3)  //[javaw.exe =   3888 Console                    1     42,384 K]
									{
										if(Integer.parseInt(token1[1]) == pid)
										{
											// isfirst puts a separator only between names, so two
											// matches give name1, name2.
											if(isfirst == 0)
												pServiceName.append(", ");
											else
												isfirst = 0;
															
											pServiceName.append(token1[0]);
										}
									}
							   }
						   }
					}
				  }
					
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "Listener", "", "", "Exception in getting service name ", e);
		}finally {
			if(pr1 != null)
				pr1.destroy();

			if(runtimeProcess != null)
				 runtimeProcess.destroy();
		}
	}

	// Copy the sample CavMonAgent SSL certificate files into the certs directory
	private  void copyCmonSSLCertificate() {       
	// Copies each entry of certs/samples into certs under the same name, skipping names that
	// already exist there, so existing files in certs are not overwritten. A missing samples
	// directory logs an error and returns. A failed copy of one file is logged and the loop goes
	// on to the next.
	try {  
		String copyFromCertPath =  CmonConfig.getCmonWorkPath() +File.separator+"certs"+File.separator+"samples";
		String CopyTocertPath	=     CmonConfig.getCmonWorkPath()+File.separator+"certs";
		
		cmonLog.debugLog(className, "copyCmonSSLCertificate", "", "", "Method called. Sample certificate path = " + copyFromCertPath + ", main certificates path = " + CopyTocertPath);
		File srcFile = new File(copyFromCertPath);
		if (!srcFile.exists()) {
			cmonLog.errorLog(className, "copyCmonSSLCertificate", "", "", "SSL certificates path : " + srcFile.getAbsolutePath() + " does not exsist.");
			return;
		}
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith("")) {
					return true;
				} else {
					return false;
				}
			}
		};
		File[] listfilesCert = srcFile.listFiles(filter);
		for (File certFile : listfilesCert) {
			File existFile = new File(CopyTocertPath + File.separator + certFile.getName());
			if (existFile.exists()) {
				cmonLog.debugLogAlways(className, "copyCmonSSLCertificate", "", "", "File(" + certFile.getName() + ") already exist. so this  would not copy from samples");
				continue;
			}
			File dir_out = new File(new File(CopyTocertPath), certFile.getName());
			InputStream in = null;
			OutputStream out = null;
			try {
				// Opening  certification   file  for reading 
				in = new FileInputStream(certFile);
				out = new FileOutputStream(dir_out);

				// Copying the content from one certification file to another
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read signals end of stream.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				cmonLog.debugLogAlways(CopyTocertPath, "copyCmonSSLCertificate", "", "", "Copy of SSl certificate file :" + dir_out.getAbsolutePath() + " is successfull.");
			} catch (Exception ex) {
				cmonLog.stackTraceLog(className, "copyCmonSSLCertificate", "", "", "Exception in writting Cmon certficate files on file output stream :- ", ex);
			} finally {
				try {
					in.close();
					out.close();
				} catch (Exception e) {
					cmonLog.stackTraceLog(className, "copyCmonSSLCertificate", "", "", "Exception in Cmon certficate files :- ", e);
				}
			}
		}
	} catch (Exception t) {
		cmonLog.stackTraceLog(className, "copyCmonSSLCertificate", "", "", "Exception in Cmon certficate files :- ", t);
	}

}

  /**
   * Parses the command line and reports heartbeat status from those values alone. On Windows it
   * then reparses the CAV_MON_AGENT_OPTS options from sys/cmon.env, whose values override earlier
   * ones. Finally it logs properties and runs Listener, which in listen mode does not return
   * normally.
   */
  public static void main(String args[]) {
    CavMonAgent server = new CavMonAgent();
    server.checkArgs(args);

  	if (isListenModeEnabled) 
    {
		// Heartbeat is reported as enabled for any miss count above 0.
		if (maxHBMisCount > 0)
		{
			System.out.println("Hearbeat is enabled with Heartbeat miss count " + maxHBMisCount +"" +
				".");
		} else {
			System.out.println("Heartbeat is disabled.");
		}
	  }


    String os = System.getProperty("os.name").trim().toLowerCase();
    if(os != null && os.startsWith("win")) 
    {
        String[] cmonOptions = server.readCmonOpts();
        if( cmonOptions!= null && cmonOptions.length>0)
            server.checkArgs(cmonOptions);
    }

    server.cmonUtils.logAllProperties();
    server.Listener();
  }

  /**
   * True when sys/cmon.env exists under the work path.
   */
  private boolean isCmonEnvFileExist() 
  {
    String methodName = "isCmonPropertyFileExist";
    cmonLog.debugLog(className, methodName, "", "", "Method Called");
    File cmonEnvProperty = null;

    cmonEnvProperty = new File(getCmonEnvFilePath());
        if(!cmonEnvProperty.exists()) 
            return false;

        return true;
    }

    /**
     * Single source of the cmon.env path, shared by the existence check and the reader.
     */
    public String getCmonEnvFilePath()
    {
    String cmonEnvFilePath = CmonConfig.getCmonWorkPath() + File.separator+ "sys" + File.separator+ "cmon.env";
    return cmonEnvFilePath;
    }

    /**
     * Returns the options from the first CAV_MON_AGENT_OPTS line of sys/cmon.env, or null if the
     * file is missing or reading fails. Lines starting with # and blank lines are skipped. The
     * line is split at its first =, quotes are dropped and the rest is split on whitespace, so
     * CAV_MON_AGENT_OPTS="-p 7891" gives [-p, 7891].
     */
    private String[] readCmonOpts()
    {
        String methodName = "readCmonOpts";
        cmonLog.debugLog(className, methodName, "", "", "Method Called.");

        String options[] = null;
        BufferedReader buffReader = null;

        try
        {
            if(!isCmonEnvFileExist())
                return options;

      cmonLog.debugLogAlways(className, methodName, "", "", "cmon.env file exists.");
            buffReader = new BufferedReader(new FileReader(getCmonEnvFilePath()));
            try
            {
                String readLine;
                while ((readLine = buffReader.readLine()) != null)
                {
                    cmonLog.debugLogAlways(className, methodName, "", "", "line - " + readLine);

                    if(readLine.startsWith("#"))
                        continue;

                    if(readLine.trim().length() == 0)
                        continue;

                    // The first matching line ends the scan even if it has no =, in which case
                    // options stays null.
                    if(readLine.startsWith("CAV_MON_AGENT_OPTS"))
                    {
                        String tkn[] = readLine.split("=",2);
                        if(tkn.length == 2)
                        {
                            options = tkn[1].replace("\"","").split("\\s+");
                        }
                        break;
                    }

                }
            }catch(Exception ex)
            {
                cmonLog.errorLog(className, methodName, "", "", "Error in getting options from cmon.env - " + ex);
                options = null;
            }
            finally
            {
                buffReader.close();
            }
        }catch(Exception ex)
        {
            cmonLog.errorLog(className, methodName, "", "", "Exception - " + ex);
            return null;
        }
        return options;
    }

  /**
   * Closes the server channel and its socket, interrupts the test-run, server agent and NetForest
   * threads, then exits with -1. Event capture and Server threads are not interrupted; they end
   * with the process.
   */
  public void stopCavMonAgent() {
	  try {  
		  cmonLog.debugLog(className, "stopCavMonAgent", "", "", "Method called");
			if (cavMonAgentSSC != null){        
				cavMonAgentSSC.close();
			}
			cavMonAgentSSC = null;
			if (cavMonAgentSS != null){        
				cavMonAgentSS.close();
			}
			cavMonAgentSS = null;
			if(testRunMgr != null)
			  testRunMgrThread.interrupt();
			ServerAgentMgrThread.interrupt();
			if(nfIntegationThread != null)
			  nfIntegationThread.interrupt();
			System.exit(-1);
	  } catch (Exception e) {
		  cmonLog.stackTraceLog(className, "stopCavMonAgent", "", "", "Exception", e);
	  }
  }
}
