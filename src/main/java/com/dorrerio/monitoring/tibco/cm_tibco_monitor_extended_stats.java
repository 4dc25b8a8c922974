/*
 * Reads command-line style options into a ConnectionConfiguration, opens a TibjmsAdmin connection
 * to a TIBCO EMS server and repeatedly pulls statistics through a data generator, sending one line
 * per entry to the output stream. startMonitor takes the argument string from the Server or the
 * MonitorExecutor, and runs runOnce only after parseOption returns true. main does the same with
 * the process arguments and writes to standard output. runOnce loops until the monitor parameters
 * report an interruption, or indefinitely when started from main, reconnecting when the admin
 * handle is null. printData gives each new key a sequence id the first time it appears, so later
 * samples send only that id.
 */
package com.dorrerio.monitoring.tibco;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;

public class cm_tibco_monitor_extended_stats extends cm_generic_monitor implements Monitor
{ 
  /**
   * Maps each key returned by the generator to its sequence id; ids come from seqIdCount starting
   * at 0 and are kept for the life of this object, so a key keeps the same id across samples.
   */
  private HashMap<String, Long> seqVecDataMap = new HashMap<String, Long>();
  long seqIdCount = 0;
  /**
   * Return codes of printData; on EXIT runOnce closes the admin connection and the monitor.
   */
  private static final byte EXIT = -1;
  private static final byte SUCCESS = 1;
  /**
   * Stays null with the no-argument constructor, in which case runOnce keeps looping only through
   * isFromMain and never sends SAMPLE_BEGIN/SAMPLE_END markers.
   */
  private MonParameters monParam = null;   // This is used to check if report test is running or not.
  /**
   * Filled by parseOption, then used by runOnce to open the admin connection and to choose the
   * data generator.
   */
  ConnectionConfiguration configuration = null; 
   
  /**
   * Used by main; with neither server nor executor set, the caller must assign outToClient itself.
   */
  public cm_tibco_monitor_extended_stats()
  {
    debugLogfileName = "cm_tibco_monitor_extended_stats_debug";
    errorLogfileName = "cm_tibco_monitor_extended_stats_error";
    configureLogsAndParam(null);
    configuration = new ConnectionConfiguration();
  }
  
  /**
   * Monitor parameters come from the executor, and their interrupted state is what ends the
   * runOnce loop.
   */
  public cm_tibco_monitor_extended_stats(MonitorExecutor monitorExecutor)
  {
  	executor = monitorExecutor;
    debugLogfileName = "cm_tibco_monitor_extended_stats_debug";
    errorLogfileName = "cm_tibco_monitor_extended_stats_error";
    monParam = monitorExecutor.getMonParameters();
    configureLogsAndParam(monitorExecutor.getMonParameters());
    configuration = new ConnectionConfiguration();
  }
  
  /**
   * With a server, startMonitor writes samples to that server's client socket.
   */
  public cm_tibco_monitor_extended_stats(Server server)
  {
  	this.server = server;
    debugLogfileName = "cm_tibco_monitor_extended_stats_debug";
    errorLogfileName = "cm_tibco_monitor_extended_stats_error";
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    configuration = new ConnectionConfiguration();
  }
  
  /**
   * Parses the configured arguments and then blocks in runOnce until the loop ends.
   */
  public void startMonitor() 
  {   
    try 
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
    
      String cmdArgs = null;
      
      // The server takes precedence over the executor, and only the server path opens the output
      // stream here.
      if(server != null) 
      {
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream()); 
        cmdArgs = server.monParameters.cmdArgs;
      }
      else if(executor != null) 
        cmdArgs = executor.getMonParameters().cmdArgs;
      
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "cmon UTILS " + cmonUtils + ", CmdARGS :" + cmdArgs);
    
      // A missing mandatory option has already logged a Critical event and closed the monitor
      // inside usage, so this just returns.
      if (! parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) 
        return;
      runOnce();
    }
    catch (Exception e) 
    {
      // Any failure while opening the socket stream or running the loop ends in a Critical event
      // and a closed monitor.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());
      closeMonitor();
    }
  }

  /**
   * Returns true only when -X, -H and -p are all present and -C names a known destination type;
   * the flag passed to getAndCheckOptArg for each option tells it whether that option was already
   * seen.
   */
  public boolean parseOption(String[] args) 
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    boolean usernameSet = false;
    boolean passwordSet = false;
    boolean hostSet = false;
    boolean portSet = false;
    boolean vectorNameSet = false;
    
    boolean sslIdentityFileSet = false;
    boolean sslIdentityPasswordSet =false;
    boolean sslTrustedCACertsPathSet = false;
    boolean sslPrivateKeySet = false;
    boolean sslHostNameSet = false;
    int flagOption = 0;  //for setting true in if condition when the following options are present 
    
    boolean protocolSet = false;
    boolean sslVendorSet = false;
    boolean intervalSet = false;  
    boolean destinationModeSet = false; // for setting the mode of dest
    boolean retryCountSet = false;
    boolean passwordEncrypted = false;

    String tempOptArg = null;
 
    try
    {
      // Each code equals the character code of its short option letter, so -H and --host both come
      // back from getopt as 72 ('H') and share one case.
      final int OPT_SSL_HOSTNAME_TO_BE_VERIFY = 90;
      final int OPT_TRUSTED_CA_CERTS_PATH = 84;
      final int OPT_PROTOCOL = 78;
      final int OPT_SSL_IDENTITY_FILE = 75;      
      final int OPT_SSL_IDENTITY_PASSWORD = 83;
      final int OPT_INTERVAL = 105;
      final int OPT_USERNAME = 85;
      final int OPT_PASSWORD = 80;  
      final int OPT_MAX_RETRY_COUNT = 114;
      final int OPT_SSL_VENDOR = 77;
      final int OPT_SSL_HOSTNAME = 100;
      final int OPT_SSL_PRIVATEKEY = 116;
      final int OPT_PORT = 112;
      final int OPT_HOST = 72;
      final int OPT_VECTOR_PREFIX = 88;
      final int OPT_DEST_TYPE= 67;
      final int OPT_DEBUG_FLAG = 68;
      final int OPT_SSLPASSWORD_ENCRYPT = 101;
       LongOpt[] longOpts = new LongOpt[18];
      longOpts[0] = new LongOpt("isSSLVerifyHost"           , LongOpt.REQUIRED_ARGUMENT, null, OPT_SSL_HOSTNAME_TO_BE_VERIFY);
      longOpts[1] = new LongOpt("protocol"                  , LongOpt.REQUIRED_ARGUMENT, null, OPT_PROTOCOL);
      longOpts[2] = new LongOpt("host"                      , LongOpt.REQUIRED_ARGUMENT, null, OPT_HOST);
      longOpts[3] = new LongOpt("port"                      , LongOpt.REQUIRED_ARGUMENT, null, OPT_PORT);
      longOpts[4] = new LongOpt ("sslIdentityFile"           , LongOpt.REQUIRED_ARGUMENT, null, OPT_SSL_IDENTITY_FILE);
      longOpts[5] = new LongOpt ("sslIdentityPwd"           , LongOpt.REQUIRED_ARGUMENT, null, OPT_SSL_IDENTITY_PASSWORD);
      longOpts[6] = new LongOpt ("sslTrustCert"          , LongOpt.REQUIRED_ARGUMENT, null, OPT_TRUSTED_CA_CERTS_PATH);
      longOpts[7] = new LongOpt ("sslPrivateKey"            , LongOpt.REQUIRED_ARGUMENT, null, OPT_SSL_PRIVATEKEY);
      longOpts[8] = new LongOpt("interval"                 , LongOpt.REQUIRED_ARGUMENT, null, OPT_INTERVAL);
      longOpts[9] = new LongOpt("user"                      , LongOpt.REQUIRED_ARGUMENT, null, OPT_USERNAME);
      longOpts[10] = new LongOpt("pwd"                       , LongOpt.REQUIRED_ARGUMENT, null, OPT_PASSWORD);
      longOpts[11] = new LongOpt("maxRetryCount"              , LongOpt.REQUIRED_ARGUMENT, null, OPT_MAX_RETRY_COUNT);
      longOpts[12] = new LongOpt("sslVendor"                  , LongOpt.REQUIRED_ARGUMENT, null, OPT_SSL_VENDOR);
      longOpts[13] = new LongOpt("vecPrefix"                  , LongOpt.REQUIRED_ARGUMENT, null, OPT_VECTOR_PREFIX);
      longOpts[14] = new LongOpt("sslHost"                 , LongOpt.REQUIRED_ARGUMENT, null, OPT_SSL_HOSTNAME);
      longOpts[15] = new LongOpt("destMode"                  , LongOpt.REQUIRED_ARGUMENT, null, OPT_DEST_TYPE);
      longOpts[16] = new LongOpt("isDebug"                  , LongOpt.NO_ARGUMENT, null, OPT_DEBUG_FLAG);
      longOpts[17] = new LongOpt("isEncryptPwd"             , LongOpt.NO_ARGUMENT, null, OPT_SSLPASSWORD_ENCRYPT);
      // A colon after a letter means the option takes an argument; only e and D take none,
      // matching the two NO_ARGUMENT long options.
      Getopt g = new Getopt (className, args, "U:P:H:p:K:S:T:t:d:Z:N:M:X:i:C:r:eD", longOpts);
      // With error printing off, an unknown option comes back as '?' and is only logged, so it
      // never fails the parse.
      g.setOpterr(false); // We'll do our own error handling
      int ch;
      // Filled by decodeArgument; a non-empty buffer after the call means the password could not
      // be decoded.
      StringBuffer excpMesg = new StringBuffer();
      while ((ch = g.getopt()) != -1) 
      {
        switch(ch) 
        {
          case OPT_DEBUG_FLAG:  //for debug option
            cmonConfig.addConfigParam("debugFlag","on");
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting debug true");
            break;  
          case OPT_USERNAME :   //  [-U]
            tempOptArg = getAndCheckOptArg(usernameSet, ch, g);
            configuration.setUserName(tempOptArg);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "User Name = "+configuration.getUserName());
            usernameSet = true;
            break;
          case OPT_PASSWORD : // [-P]
            tempOptArg = getAndCheckOptArg(passwordSet, ch, g);
            cmonLog.debugLog(className,"parseOption", "", "", "Password =  ******");
            // The password is decoded before it is stored, so the configuration never holds the
            // raw argument.
            tempOptArg= cmonUtils.decodeArgument("passwd", tempOptArg, false, excpMesg); 
            if(excpMesg.length() > 0) 
              cmonUtils.showEventsAndExit("Error in doecode Password ", null, "Major" , "Get the error - " + excpMesg.toString());
            configuration.setPassword(tempOptArg);
            passwordSet = true;
            break;
          case OPT_PORT :  //[-p]
            try
            {
              // A port that is not a number is reported through usage and fails the whole parse.
              int portNo = Integer.parseInt(getAndCheckOptArg(portSet, ch, g)); 
              cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the portNumber = "+portNo);
              configuration.setPortNumber(portNo);
              
            }
            catch (Exception e)
            {
              cmonLog.debugLogStackTrace(className,"parseOption","","","Exception in parsing port number:- ",e);
              usage("Invalid value for option [-p/--port] Port Number");
              return false;
            }
            portSet = true;
            break;
          case OPT_HOST : //  [-H]
            tempOptArg = getAndCheckOptArg(hostSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the hostName = "+tempOptArg);
            configuration.setHostName(tempOptArg);
            hostSet = true;
            break;
          case OPT_VECTOR_PREFIX : // [-X]
            vectorPrefix = getAndCheckOptArg(vectorNameSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the vector Prefix = "+ vectorPrefix);
            configuration.setVectorPrefix(vectorPrefix);
            vectorNameSet= true;
            break;
          case OPT_DEST_TYPE :        // [-C for choosing the mode of method]
            tempOptArg = getAndCheckOptArg(destinationModeSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the destination type = "+tempOptArg);
            configuration.setDestinationType(tempOptArg);
            destinationModeSet = true;
            break;
            
          case OPT_SSL_VENDOR: 
            tempOptArg = getAndCheckOptArg(sslVendorSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the sslVendor = "+ tempOptArg);
            configuration.setSslVendor(tempOptArg);
            sslVendorSet = true;
            break;
            
          case OPT_PROTOCOL:
            tempOptArg = getAndCheckOptArg(protocolSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the protool = "+ tempOptArg);
            configuration.setProtocolName(tempOptArg);
            protocolSet= true;
            break;
          case OPT_SSL_IDENTITY_FILE:  //[-K]
            tempOptArg = getAndCheckOptArg(sslIdentityFileSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the sslIdentityFile = "+ tempOptArg);
            configuration.setSslIdentityFile(tempOptArg);
            sslIdentityFileSet = true;
            break;
          case  OPT_SSL_IDENTITY_PASSWORD: // [-S]   
            tempOptArg = getAndCheckOptArg(sslIdentityPasswordSet, ch, g);
            cmonLog.debugLog(className,"parseOption", "", "", "Setting the identityPassword = ******");
            configuration.setIdentityPassword(tempOptArg);
            sslIdentityPasswordSet = true;
            break;
          case OPT_TRUSTED_CA_CERTS_PATH :  // [-T]
            tempOptArg = getAndCheckOptArg(sslTrustedCACertsPathSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the trustedCACertsPath = "+ tempOptArg);
            configuration.setTrustedCACertsPath(tempOptArg);
            sslTrustedCACertsPathSet = true;
            break;
          case OPT_SSL_PRIVATEKEY: // [-t]
            tempOptArg = getAndCheckOptArg(sslPrivateKeySet, ch, g);
            cmonLog.debugLog(className,"parseOption", "", "", "Setting the sslPrivatekey = ******");
            configuration.setSslPrivatekey(tempOptArg);
            sslPrivateKeySet =true;
            break;
          case OPT_SSL_HOSTNAME_TO_BE_VERIFY:  // [-Z]
            tempOptArg = getAndCheckOptArg(false, ch, g);
            // Verification is off only for "false" in any case or "0"; any other value, for
            // example "no", turns it on.
            configuration.setSslVerifyHostName(!"false".equalsIgnoreCase(tempOptArg) && !"0".equals(tempOptArg));
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the sslHostNameToBeVerify = " + configuration.isSslVerifyHostName());
            flagOption =1;
            break;
          case  OPT_SSL_HOSTNAME:
            tempOptArg = getAndCheckOptArg(sslHostNameSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the sslHostName = "+ tempOptArg);
            configuration.setSsLHostName(tempOptArg);;
            sslHostNameSet = true;
            break;
          // Recorded here and applied after all options are read, so -e may come before or after
          // -P, -t or -S.
          case OPT_SSLPASSWORD_ENCRYPT :
            passwordEncrypted = true;
            break;
          // A non-numeric retry count is only logged, so maxRetryConnection keeps the value it
          // already had.
          case OPT_MAX_RETRY_COUNT :   
            try 
            {
              tempOptArg = getAndCheckOptArg(retryCountSet, ch, g);
              maxRetryConnection =Integer.parseInt(tempOptArg);
              cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the maxRetryConnection = "+ maxRetryConnection);
            } 
            catch (Exception ex) 
            {
              cmonLog.errorLog(className, "parseOption","","","Error in parsing retryCount, hence is default set.");
            }
            retryCountSet=true;
            break;
          case OPT_INTERVAL: //   interval for [-i] 
            tempOptArg = getAndCheckOptArg(intervalSet, ch, g);
            cmonLog.debugLogAlways(className,"parseOption","","","Setting interval = "+tempOptArg);
            intervalSet = true;
            // The validated value is later passed to Thread.sleep in runOnce, so it is a delay in
            // milliseconds between samples.
            interval = cmonUtils.ValidateInterval(tempOptArg);
            break; 
            
          case '?':
            cmonLog.debugLog(className,"parseOption","","","Ignoring invalid option = "+((char)g.getOptopt()));
            break;
          default:
            break;
         }
       }
      // Only meaningful once a password-type option has been given
      if (passwordEncrypted && (passwordSet || sslPrivateKeySet || sslIdentityPasswordSet))
      {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting isPasswordEncrypted to true.");
        configuration.setPasswordEncrypted(true);
        flagOption =1;
      }
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor Connection Configuration :" + configuration.toString());
        
      // Every usage call logs a Critical event and closes the monitor, and the parse fails.
      if(!vectorNameSet) {
         usage("Mandatory option [-X/--vecPrefix] vectorPrefix is missing");
         return false;
      }
      if(!hostSet) {
        usage("Mandatory option [-H/--host] HostName is missing");
        return false;
      }
      if(!portSet) {
        usage("Mandatory option [-p/--port] Port Number is missing");
        return false;
      }
      // String.valueOf turns a missing destination type into "null", so an absent -C fails this
      // check instead of throwing; the match is case-sensitive, so "queue" is rejected.
      if ( ! (String.valueOf(configuration.getDestinationType()).equals("Queue") ||
              String.valueOf(configuration.getDestinationType()).equals("Topic") ||
              String.valueOf(configuration.getDestinationType()).equals("Producer") || 
              String.valueOf(configuration.getDestinationType()).equals("Consumer") ||
              String.valueOf(configuration.getDestinationType()).equals("Route") || 
              String.valueOf(configuration.getDestinationType()).equals("Durable") || 
              String.valueOf(configuration.getDestinationType()).equals("Connection"))) {
       usage("Mandatory option [-C <destType>] should be one of them <Queue,Topic, Producer, Consumer,Route, Durable,  Connection>.");
       return false;
      }
    
      return true; 
    }
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing due to: ", e);
    }
    // Reached only when an exception escapes the option loop or the checks.
    return false;
  }
 
  /**
   * Each pass reconnects if needed, checks whether the test is over, fetches one sample, sends it
   * and sleeps; the loop exits on interruption, on test end or through an exception.
   */
  public void runOnce() 
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    // The separator is copied into the configuration before any generator is created from it.
    configuration.setVectorSeparator(strVectorSeparator);
    
    int retryAttempt = 0;
    TibjmsAdmin     admin = null;
    ITibcoDataGenerator obj = null;
    try 
    {  
      
      // A null result is not fatal here; the loop below retries the connection.
      admin = configuration.initializeTibcoAdmin(cmonLog, cmonUtils);
      while((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        // With maxRetryConnection 3 and the server down, passes 1 to 3 each try once; once
        // retryAttempt reaches 3 the next pass takes the branch that closes the monitor.
        if(admin == null && retryAttempt < maxRetryConnection){
          retryAttempt++;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Previous Admin connection has been break, hence making new connection with attempt =" + retryAttempt);
          admin = configuration.initializeTibcoAdmin(cmonLog, cmonUtils);
          if(admin != null)
            retryAttempt = 0; 
        }
        else if(retryAttempt >= maxRetryConnection)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Maximum retry attempt has been reached =" + retryAttempt + ", hence closing the monitor");
          closeMonitor();
        } 
        // Checked on every pass, after the reconnect attempt and before any data is fetched; the
        // connection is closed before returning.
        if(isTestOver())
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = "+ strTestRun);
          configuration.closeConection(cmonLog, admin);
          return;
        }
         
        // Created once, on the first pass, from the configuration, and then reused for every later
        // sample.
        if(obj == null)
          obj = TibcoDataGenProducerFactory.getTibcoDataGenrator(configuration); 
          
        HashMap<String, TibcoModel> finalData = obj.getAndSetData(cmonLog, admin, configuration);
        // Begin and end markers are sent under the same condition, so they always come in pairs
        // around a sample.
        if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
            
        // An empty or null sample sends nothing between the markers and counts as a retry.
        if(finalData == null || finalData.size() == 0)
        {
          retryAttempt++;
          cmonLog.errorLog(className, "runOnce", "", "", "No Data has been genrated. Monitor is not going to print sample. Monitor retry with :" + currRetry);
        }
        else
        {
          retryAttempt = 0;
          // After a send failure the handle is cleared, so the next pass goes through the
          // reconnect branch.
          if(printData(finalData) == EXIT){
            if(admin != null){
              admin.close();
            }
            admin = null;
            closeMonitor();
          }
        }
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
        
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = "+ interval);
        // An interrupt during the sleep throws, which lands in the catch below, closing the admin
        // connection and the monitor.
        Thread.sleep(interval);
      }
      // Reached when the monitor parameters report an interruption, which ends the loop normally.
      configuration.closeConection(cmonLog, admin);
    }  
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "runOnce","","","Exception in runOnce:-",e);
      try {
        if(admin != null){
          admin.close();
          admin = null;
        }
      } catch (TibjmsAdminException e1) {admin = null;}
      closeMonitor();
    }
  }

  /**
   * A key seen for the first time is sent as "id:key|result"; later samples send "id|result". For
   * example, "Q1" first goes out as "0:Q1|..." and afterwards as "0|...". Keys are sent in HashMap
   * iteration order.
   */
  private byte printData(HashMap<String, TibcoModel> finalData)
  {
    cmonLog.debugLog(className, "printData", "", "", "Method called to print data =" + finalData);
    try
    {
    for (String strKey : finalData.keySet()) 
    {
      TibcoModel obj = finalData.get(strKey);
      if(seqVecDataMap.get(strKey) == null)
      {
        // The post-increment stores the current count and then advances it, so ids run 0, 1, 2 in
        // the order keys are first seen.
        seqVecDataMap.put(strKey, seqIdCount++);
        sendData(seqVecDataMap.get(strKey) + ":" + strKey + "|" + obj.printResult());
        cmonLog.debugLog(className, "printData", "", "", "Sending data to NS: " + seqVecDataMap.get(strKey) + ":" + strKey + "|" + obj.printResult());
      }
      else
      {
        sendData(seqVecDataMap.get(strKey) + "|" + obj.printResult());
        cmonLog.debugLog(className, "printData", "", "", "Sending data to NS: " + seqVecDataMap.get(strKey) + "|" + obj.printResult());
      }
    }
    return SUCCESS;
    }catch(Exception e)
    {
      // An exception from sendData or printResult stops the loop partway; lines already sent stay
      // sent, and EXIT is returned.
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in sending data to NS :- ", e);
    }
    return EXIT;
  }

  /**
   * Logs a Critical event and closes the monitor; callers return false afterwards to stop the
   * parse.
   */
  public void usage(String error) 
  {
    logEvent("Critical", "Error:" + error);
    closeMonitor();
    return;
  }
  
  /**
   * Runs the monitor standalone with the process arguments, writing samples to standard output.
   */
  public static void main(String[] args) 
  {
    cm_tibco_monitor_extended_stats monitor = new cm_tibco_monitor_extended_stats();
    // With no monitor parameters in this mode, this flag is what keeps the runOnce loop going.
    monitor.isFromMain = true;
  
   //parse command line
    monitor.parseOption(args);

    // Open output stream after parsing
    monitor.outToClient = new DataOutputStream(System.out);
    // The output stream is assigned just before this call, since runOnce sends samples through
    // outToClient.
    monitor.runOnce();
  
  }
}
