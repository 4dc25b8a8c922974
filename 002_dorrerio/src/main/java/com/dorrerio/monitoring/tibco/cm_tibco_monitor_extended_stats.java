/*
 * Collects TIBCO EMS statistics on a timed loop and streams them to the client as one line per
 * monitored item. parseOption fills a ConnectionConfiguration from command-line style options and
 * rejects a run that lacks a vector prefix, host, port or a known destination type. runOnce then
 * repeats until isTestOver() is true. Each cycle opens the TibjmsAdmin connection if needed, asks
 * a data generator chosen from the configuration to fill modelDataMap, prints it, clears it and
 * sleeps. seqVecDataMap lives across cycles, so each key keeps the id it was given when first
 * printed. startMonitor runs parseOption and then runOnce, in that order.
 */
package com.dorrerio.monitoring.tibco;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;

import monitor.common.CmonLog;

public class cm_tibco_monitor_extended_stats extends cm_generic_monitor implements Monitor{

  /**
   * Maps each vector key to the id it received when first printed. Entries are never removed, so a
   * key that disappears and later returns reuses its old id.
   */
  private HashMap<String, Long> seqVecDataMap = new HashMap<String, Long>();
  /**
   * Next id to hand out. It starts at 0 and is post-incremented, so the first new key gets 0, the
   * next gets 1, and so on.
   */
  long seqIdCount = 0;
  /**
   * Return codes from printData. SUCCESS is also passed to checkAndUpdateRetryCount when a
   * connection attempt fails.
   */
  private static final byte EXIT = -1;
  private static final byte SUCCESS = 1;
  
  ConnectionConfiguration configuration = null;
  /**
   * Filled by the data generator during a cycle and cleared at the end of that cycle, so each
   * cycle prints only what was fetched in it.
   */
  private HashMap<String, TibcoModel> modelDataMap = new HashMap<String, TibcoModel>();
  
  /**
   * Standalone constructor used by main. It sets neither newMonParam nor outToClient here, and
   * main assigns outToClient after parsing.
   */
  public cm_tibco_monitor_extended_stats() {
    className = "cm_tibco_monitor_extended_stats";
    debugLogfileName = "cm_tibco_monitor_extended_stats_debug";
    errorLogfileName = "cm_tibco_monitor_extended_stats_error";
    configuration = new ConnectionConfiguration();
    configureLogsAndParam(null);
  }

  /**
   * Takes the monitor parameters from the executor and keeps the executor for error reporting
   * through Utils.logErrorMsg.
   */
  public cm_tibco_monitor_extended_stats(MonitorExecutor executor) {
    className = "cm_tibco_monitor_extended_stats";
    debugLogfileName = "cm_tibco_monitor_extended_stats_debug";
    errorLogfileName = "cm_tibco_monitor_extended_stats_error";
    configuration = new ConnectionConfiguration();
    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Takes the parameters and the client output stream from the server, so sendData writes to that
   * server's client.
   */
  public cm_tibco_monitor_extended_stats(Server server) {
    className = "cm_tibco_monitor_extended_stats";
    debugLogfileName = "cm_tibco_monitor_extended_stats_debug";
    errorLogfileName = "cm_tibco_monitor_extended_stats_error";
    configuration = new ConnectionConfiguration();
    this.server = server;
    newMonParam = server.monParameters;
    this.outToClient = server.outTOClient;
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Any exception escaping the parse or the loop is logged, reported as a Critical event and
   * closes the monitor. A false result from parseOption returns quietly because usage has already
   * closed the monitor.
   */
  @Override
  public void startMonitor() {
    String arr[] = null;
    
    try {
      arr = cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs);
      if(!parseOption(arr)) {
        return;
      }
      
      runOnce();
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "Monitor is closed due to exception:" + e.toString());
      closeMonitor();
    }
  }
  

  
  /**
   * This method is used to parse the arguments 
   * @param args
   */
  @Override
  public boolean parseOption(String[] args) {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    }
    // Each boolean records that its option has been seen and is passed to getAndCheckOptArg before
    // being set. The checks after the loop read host, port and vectorPrefixFlag to enforce the
    // mandatory options.
    int opt = 0;
    int sslVerifyHost;
    int passwordEncrypted = 0;
    
    boolean vectorPrefixFlag = false;
    boolean userName = false;
    boolean passWord = false;
    boolean host = false;
    boolean port = false;
    boolean sslIdentityFile = false;
    boolean identityPassword = false;
    boolean trustedCACertsPath = false;
    boolean sslPrivatekey = false;
    boolean ssLHost = false;
    boolean protocol = false;
    boolean sslVendor = false;
    boolean intervalFlag = false;
    boolean destTypeFlag = false;
    boolean maxRetryFlag = false;
    boolean debugLevelFlag = false;
    
    
    try {
      // Long names map to the same characters as the short option string. isEncryptPwd is the only
      // one that takes no argument.
      LongOpt[] longOption = {
          new LongOpt("isSSLVerifyHost", LongOpt.REQUIRED_ARGUMENT, null, 'Z'),
          new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'N'),
          new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'H'),
          new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p'),
          new LongOpt("sslIdentityFile", LongOpt.REQUIRED_ARGUMENT, null, 'K'),
          new LongOpt("sslIdentityPwd", LongOpt.REQUIRED_ARGUMENT, null, 'S'),
          new LongOpt("sslTrustCert", LongOpt.REQUIRED_ARGUMENT, null, 'T'),
          new LongOpt("sslPrivateKey", LongOpt.REQUIRED_ARGUMENT, null, 't'),
          new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i'),
          new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U'),
          new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P'),
          new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r'),
          new LongOpt("sslVendor", LongOpt.REQUIRED_ARGUMENT, null, 'M'),
          new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X'),
          new LongOpt("sslHost", LongOpt.REQUIRED_ARGUMENT, null, 'd'),
          new LongOpt("destMode", LongOpt.REQUIRED_ARGUMENT, null, 'C'),
          new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D'),
          new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e'),
        };

      // A letter followed by ':' requires an argument, and 'e' takes none, matching the long
      // table. With setOpterr(false) getopt prints nothing itself, so unknown options reach the
      // default branch and are only logged.
      Getopt g = new Getopt(className, args, "U:P:H:p:K:S:T:t:d:Z:N:M:X:i:C:r:D:e", longOption);
      g.setOpterr(false);
      // Collects decoding errors from decodeArgument for -P. Any text here fails the whole parse.
      StringBuffer errBuff = new StringBuffer();
      
      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          //Dest type
          case 'C':
            configuration.setDestinationType(getAndCheckOptArg(destTypeFlag, opt, g));
            destTypeFlag = true;
            break;

          //Vector Prefix
          case 'X':
            this.vectorPrefix = getAndCheckOptArg(vectorPrefixFlag, opt, g);
            configuration.setVectorPrefix(this.vectorPrefix);
            vectorPrefixFlag = true;
            break;
          
          //debugLevel
          case 'D':
            // Byte.parseByte throws on non-numeric input or on values outside -128..127. The outer
            // catch then reports it through usage and the parse fails.
            this.cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugLevelFlag, opt, g)));
            break;
            
            //Interval
          case 'i':
            this.interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalFlag, opt, g));
            intervalFlag = true;
            break;

          //Maximum Retry Connection
          case 'r':
            // Unlike the port, a bad retry count is only logged, and maxRetryConnection keeps
            // whatever value it already had.
            try {
              this.maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryFlag, opt, g));
            } catch (Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Error in parsing retryCount, hence is default set.");
            }
            maxRetryFlag = true;
            break; 
            
          //HostName
          case 'H':
            configuration.setHostName(getAndCheckOptArg(host, opt, g));
            host = true;
            break;
          
          //port
          case 'p':
            try {
              // A bad port is reported through usage and fails the whole parse.
              configuration.setPortNumber(Integer.parseInt(getAndCheckOptArg(port, opt, g)));
            } catch (Exception e) {
              cmonLog.debugLogStackTrace(className, "parseOption", "", "", "Exception in parsing port number:- ", e);
              usage("Invalid value for option [-p/--port] Port Number");
              return false;
            }
            port = true;
            break;
            
          //SSl Identity File
          case 'K':
            configuration.setSslIdentityFile(getAndCheckOptArg(sslIdentityFile, opt, g));
            sslIdentityFile = true;
            break;
            
            //Identity Password
          case 'S':
            configuration.setIdentityPassword(getAndCheckOptArg(identityPassword, opt, g));
            identityPassword = true;
            break;
            
          //Trusted CA certs
          case 'T':
            configuration.setTrustedCACertsPath(getAndCheckOptArg(trustedCACertsPath, opt, g));
            trustedCACertsPath = true;
            break;
            
          //Private Key
          case 't':
            configuration.setSslPrivatekey(getAndCheckOptArg(sslPrivatekey, opt, g));
            sslPrivatekey = true;
            break;
           
            //ssl Host
          case 'd':
            configuration.setSsLHostName(getAndCheckOptArg(ssLHost, opt, g));
            ssLHost = true;
            break;
            
            //ssl verify host name
          case 'Z':
            // Only "false" (in any case) or "0" turns verification off. For example, "FALSE" gives
            // false, while "no" or "1" gives true.
            String verifyHostValue = getAndCheckOptArg(false, opt, g);
            configuration.setSslVerifyHostName(!"false".equalsIgnoreCase(verifyHostValue) && !"0".equals(verifyHostValue));
            sslVerifyHost = 1;
            break;
            
          //Protocol
          case 'N':
            configuration.setProtocolName(getAndCheckOptArg(protocol, opt, g));
            protocol = true;
            break;
            
          //User Name
          case 'U':
            configuration.setUserName(getAndCheckOptArg(userName, opt, g));
            userName = true;
            break;
            
          //SSL Vendor
          case 'M':
            configuration.setSslVendor(getAndCheckOptArg(sslVendor, opt, g));
            sslVendor = true;
            break;
            
          //Password
          case 'P':
            // The argument arrives encoded and is decoded before it is stored.
            String encodedPwd = getAndCheckOptArg(passWord, opt, g);
            String decodedPwd = cmonUtils.decodeArgument("passwd", encodedPwd, false, errBuff);
            if (errBuff.length() > 0) {
              usage("Error in doecode Password " + errBuff.toString());
              return false;
            }
            
            configuration.setPassword(decodedPwd);
            passWord = true;
            break;
            
          //Passwords are encrypted
          case 'e':
            // Recorded here and applied after all options are read, so -e may come before or after
            // -P, -S or -t.
            passwordEncrypted = 1;
            break;
          // Options getopt does not recognise arrive here and are skipped, not rejected.
          default:
            if (this.cmonLog.debugLevel >= CmonLog.INFO)
              this.cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
      
      // -e on its own has no effect. At least one of -P, -t or -S must also have been given for
      // the configuration to be marked as encrypted.
      if (passwordEncrypted == 1 && (passWord || sslPrivatekey || identityPassword)) {
        configuration.setPasswordEncrypted(true);
      }
      
      // Passwords are masked in the debug dump, while every other parsed setting is printed as
      // stored.
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "parseOption", "", "",
            "User Name = " + configuration.getUserName() + 
            "\n Password =  " + "****" +
            "\n Setting the hostName = "+ configuration.getHostName() +
            "\n Setting the maxRetryConnection = "+maxRetryConnection+
            "\n Setting the portNumber = "+configuration.getPortNumber() +
            "\n Setting the sslIdentityFile = " +configuration.getSslIdentityFile() +
            "\n Setting the identityPassword = "+"****" +
            "\n Setting the trustedCACertsPath = "+configuration.getTrustedCACertsPath() +
            "\n Setting the sslPrivatekey = "+configuration.getSslPrivatekey() +
            "\n Setting the sslHostNameToBeVerify = "+configuration.isSslVerifyHostName()+
            "\n Setting the sslHostName = "+configuration.getSsLHostName() +
            "\n Setting the protocol = "+configuration.getProtocolName() +
            "\n Setting the sslVendor = "+configuration.getSslVendor()+ 
            "\n Setting the vector Prefix = "+vectorPrefix+ 
            "\n Setting debug level ="+this.cmonLog.debugLevel+
            "\n Setting interval = "+interval+
            "\n Setting isPasswordEncrypted to "+configuration.isPasswordEncrypted()+
            "\n Setting the destination type = "+configuration.getDestinationType());
      }
      
      //Vector Prefix
      if(!vectorPrefixFlag) {
        // Mandatory checks run in order: vector prefix, then host, then port, then destination
        // type. Only the first missing one is reported.
        usage("Mandatory option [-X/--vecPrefix] vectorPrefix is missing");
        return false;
      }
        
      //Host is mandatory
      if(!host) {
        usage("Mandatory option [-H/--host] HostName is missing");
        return false;
      }
      
      //Port is mandatory
      if(!port) {
        usage("Mandatory option [-p/--port] Port Number is missing");
        return false;
      }
      
      // String.valueOf turns a null destination type into "null", so a missing -C fails here
      // instead of throwing. The comparison is case-sensitive, so "queue" is rejected.
      if (!String.valueOf(configuration.getDestinationType()).equals("Queue") && !String.valueOf(configuration.getDestinationType()).equals("Topic") && !String.valueOf(configuration.getDestinationType()).equals("Producer") && !String.valueOf(configuration.getDestinationType()).equals("Consumer") && !String.valueOf(configuration.getDestinationType()).equals("Route") && !String.valueOf(configuration.getDestinationType()).equals("Durable") && !String.valueOf(configuration.getDestinationType()).equals("Connection")) {
        usage("Mandatory option [-C <destType>] should be one of them <Queue,Topic, Producer, Consumer,Route, Durable,  Connection>.");
        return false;
      }
    }catch(Exception e) {
      // Reached by exceptions from option handling, for example a bad -D value. The failure is
      // reported and parsing stops.
      usage(e.toString());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing due to: ", e);
      return false;
    }
    
    return true;
  }
  
  /**
   * Reuses one connection and one data generator across cycles. Each cycle records beginTime so
   * sleepForInterval can pace the next cycle against the interval. The finally block closes the
   * connection and the monitor on every exit path.
   */
  @Override
  public void runOnce() {   
    if(cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "runOnce", "", "","Method called.");
    }
    
    TibjmsAdmin tibjmsAdmin = null;
    // Set before the loop so the configuration already carries the separator when the generator is
    // built from it.
    configuration.setVectorSeparator(strVectorSeparator);
    ITibcoDataGenerator tibcoDataGenerator = null;
    
    try {
      while(!isTestOver()) {
        long beginTime = System.currentTimeMillis();
        
        // The connection is opened lazily, both on the first cycle and after a failed fetch has
        // set it to null. A successful connect resets currRetry.
        if(tibjmsAdmin == null) {
          try{
            tibjmsAdmin = configuration.initializeTibcoAdmin(cmonLog, cmonUtils);
            currRetry = 0;
          }catch(Exception exception) {
            // checkAndUpdateRetryCount decides whether to give up. False ends runOnce, and the
            // finally block still closes the monitor. True skips to the next cycle without
            // fetching data.
            if(!checkAndUpdateRetryCount(exception.toString(), SUCCESS, beginTime, interval)) {
              return;
            }
            else {
              continue;
            }
          }
        }
        
        if(tibcoDataGenerator == null) {
          // Created once, on the first connected cycle, from the configuration. That includes the
          // destination type already validated by parseOption.
          tibcoDataGenerator = TibcoDataGenProducerFactory.getTibcoDataGenrator(configuration);
        }
        
        //Get and set data into the model map
        try{
          // A failed fetch drops the connection so the next cycle reconnects, and skips this
          // cycle's output.
          tibcoDataGenerator.getAndSetData(cmonLog, tibjmsAdmin, configuration, modelDataMap);
        }catch(Exception exception) {
          logEvent("Major", exception.toString());
          try {
            tibjmsAdmin.close();
          } catch (TibjmsAdminException e) {
            // Ignored; the connection is reopened on the next cycle.
          }
          tibjmsAdmin = null;
          // Paces the retry like a normal cycle before the next reconnect attempt.
          sleepForInterval(beginTime, interval);
          continue;
        }
        
        //If map has data
        if(modelDataMap.size() > 0) {
          // SAMPLE_BEGIN and SAMPLE_END wrap the lines only when more than one sample is
          // configured. They are skipped when there are no parameters.
          if(newMonParam != null && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_BEGIN" + "\n");
          // A send failure inside printData ends monitoring: the connection is closed and the
          // method returns at once.
          if(printData(modelDataMap) == EXIT) {
            if(tibjmsAdmin != null)
              tibjmsAdmin.close();
            tibjmsAdmin = null;
            closeMonitor();
            return;
          }
          if(newMonParam != null && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_END" + "\n");
        }else {
          logEvent("Info", "No data present.");
        }
        // Cleared on both paths, data and no data, so items missing from the next fetch produce no
        // line.
        modelDataMap.clear();
        sleepForInterval(beginTime, interval);
      }
    }catch (Exception e) {
      // Any unexpected exception in the loop is reported to the client with code ERR_E277 before
      // the finally block cleans up.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce:-", e);
    }finally{
      if(tibjmsAdmin != null) {
        try {
          tibjmsAdmin.close();
          tibjmsAdmin = null;
        } catch (TibjmsAdminException e) {
          tibjmsAdmin = null;
        }
      }
      closeMonitor();
    }
  }

  
  /**
   * Writes one line per map entry. The first time a key is seen it gets the next id and the line
   * is "id:key|values". After that only "id|values" is sent. For example, a first key "Q1" is sent
   * as "0:Q1|…" and then as "0|…" on later cycles. Any exception returns EXIT.
   */
  private byte printData(HashMap<String, TibcoModel> map) {
    if(cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "printData", "", "", "Method called to print data =" + map);
    }
    
    try {
      for(String key : map.keySet()) {
        TibcoModel tempTibcoModel = map.get(key);
        
        if(seqVecDataMap.get(key) == null) {
          seqVecDataMap.put(key, seqIdCount++);
          sendData(seqVecDataMap.get(key) + ":" + key +  "|" + tempTibcoModel.printResult());
          
          if(cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "printData", "", "", "Sending data to NS: " + seqVecDataMap.get(key) + ":" + key +  "|" + tempTibcoModel.printResult());
          }
        }else {
          sendData(seqVecDataMap.get(key)  +  "|" + tempTibcoModel.printResult());
          
          if(cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "printData", "", "", "Sending data to NS: " + seqVecDataMap.get(key)  +  "|" + tempTibcoModel.printResult());
          }
        }
        
      }
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in sending data to NS :- ", e);
      return EXIT;
    }
    
    return SUCCESS;
  }
  
  /**
   * Reports the reason with code ERR_E270 and closes the monitor with status 0. That is why
   * callers return false right after calling it.
   */
  @Override
  public void usage(String reason) {
    Utils.logErrorMsg(className, outToClient, "ERR_E270", reason, executor, cmonLog);
    closeMonitor((byte) 0);
  }
  
  /**
   * Runs from the command line. Output goes to standard output, wrapped in a DataOutputStream.
   */
  public static void main(String[] args) {
    cm_tibco_monitor_extended_stats tibCOMon = new cm_tibco_monitor_extended_stats();
    tibCOMon.parseOption(args);
    tibCOMon.outToClient = new DataOutputStream(System.out);
    tibCOMon.runOnce();
  }
}
