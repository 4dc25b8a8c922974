/*
 * Runs a Tomcat JMX statistics monitor: it parses command-line options, connects to the server's
 * MBean server and writes metric lines to a client output stream. startMonitor (or main) calls
 * parseOption, which chooses between the newer option scheme and the older one in parseAllOptions,
 * then calls initiateConnection. After that it calls either printVector, for a one-shot listing of
 * vectors, or runOnce, for the repeating sample loop. Each pass reads data through a
 * TomcatDataReader that shares this object's connection, vector prefix, stats type and index map.
 * Connection failures go through restartMonitor, which sleeps one interval, reconnects and
 * re-enters runOnce while counting attempts against maxRetryConnection.
 */
package com.dorrerio.monitoring.tomcat;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class cm_apache_tomcat_stats extends cm_jmx_monitor implements Monitor
{

  /**
   * Built fresh by runOnce and printVector, so after a reconnect the new reader picks up the
   * current mbServerConnection rather than the one that failed.
   */
  private TomcatDataReader tdrObj = null;
  /**
   * The same map instance is handed to every TomcatDataReader this object creates, so whatever a
   * reader stores in it survives restarts within one monitor.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  /**
   * Set only from -S/--statsName; once parseOption returns true it holds one of service, cache,
   * session, threadpool or servlet, in any letter case.
   */
  private String mbeanType;

  /**
   * Both lists are static and filled once when the class loads, so every instance shares them; in
   * each entry the middle value 1 or 0 matches Getopt LongOpt's REQUIRED_ARGUMENT or NO_ARGUMENT.
   */
  static private ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  static private ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Short options for the newer scheme: a letter followed by a colon takes a value, while the
   * trailing Q, R, e and D are bare flags, so -e here is a switch, not a password.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:f:m:n:z:QReD";

  /**
   * Stays null when the monitor is built by the no-argument constructor for main; runOnce and
   * printData both check for null before using it.
   */
  private MonParameters monParam = null;

  static
  {
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S')); // List Name
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));  // -i flag
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));  //retry
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));  //debug
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X')); // Vector Prefix

    //For new JMX Connection arguments
    newArgumentsList.add(new ParseLongArgument("host", 1, 'h')); // Domain Entry
    newArgumentsList.add(new ParseLongArgument("port", 1, 'p')); // Port Entry
    newArgumentsList.add(new ParseLongArgument("user", 1, 'U')); // User name
    newArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));  //Password
    // In this scheme -e is only a flag; the older list below gives the same letter a value holding
    // the encrypted truststore password.
    newArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));  //Is encyrpt password
    newArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't')); //Truststore
    newArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T')); //Truststore Password
    newArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));  //Truststore type
    newArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));  //Keystore
    newArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));   // Keystore password
    newArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R')); //Two way SSL
    newArgumentsList.add(new ParseLongArgument("url", 1, 'u')); //service URL

    //for pid monitor
    newArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    newArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    newArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));// for shifting from old argument to new argument
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));


    //For Old Argument Parsing
    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h')); // Domain Entry
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p')); // Port Entry
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U')); // User name
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));  //Password
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));  // -i flag
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));  //debug
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u')); //service URL
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));  //retry
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X')); // Vector Prefix
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 'S')); // List Name
    // Unlike the newer scheme, -e here takes a value, and parseAllOptions stores it as the
    // truststore password.
    OldArgumentsList.add(new ParseLongArgument("encryptTrustPwd", 1, 'e'));  // EncyrptPassword
    OldArgumentsList.add(new ParseLongArgument("encryptPwd", 1, 'c')); //Encrypted Password
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't')); //Truststore
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T')); //Truststore Password
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));  //Truststore type
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));  //Keystore
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));   // Keystore password
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R')); //Two way SSL
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
  }

  /**
   * Used by main: with no Server or MonitorExecutor, monParam stays null and the sample loop
   * relies on isFromMain instead.
   */
  public cm_apache_tomcat_stats()
  {
    className = "cm_apache_tomcat_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    configureLogsAndParam(null);
  }

  /**
   * Entry point for a socket client; startMonitor later opens outToClient on this server's client
   * socket.
   */
  public cm_apache_tomcat_stats(Server server)
  {
    this.server = server;
    className = "cm_apache_tomcat_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Entry point for executor-driven runs; startMonitor reads the command arguments from the
   * executor when no Server was given.
   */
  public cm_apache_tomcat_stats(MonitorExecutor executor)
  {
    this.executor = executor;
    className = "cm_apache_tomcat_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }


  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called. Number of arguments = " + args.length);

    // An empty argument array fails at once, before either parser runs and without closing the
    // monitor.
    if (args.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try
    {     
      //For new option parsing
      if(this.isSpecificParsingEnable(args))
      {
        // Newer-scheme branch: the inherited option string and long-option table are filled in
        // before parseMonitorGenericParam and parseJMXOption receive the same args.
        commandOptionsAsString = options;
        longopts = new LongOpt[newArgumentsList.size()];

        for (int i = 0; i < newArgumentsList.size(); i++)
        {
          ParseLongArgument pa = newArgumentsList.get(i);
          longopts[i] = new LongOpt(pa.getArgument(), pa.getIsArgRequired(), null, pa.getShortArgument());
        }

        //Call both parse method for parsing JMX and Generic parameters
        if(!parseMonitorGenericParam(args))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing argumnets", executor, cmonLog);
          return false;
        }
        if(!parseJMXOption(args))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing argumnets", executor, cmonLog);
          return false;
        }
        
        int opt;
        boolean isStatsSet = false;
        // A second scan over the same args, in which only -S is acted on; every other recognised
        // option falls through the switch, having been handled by the two calls above.
        Getopt getopt = new Getopt(className, args, commandOptionsAsString, longopts);

        // With opterr off, Getopt prints nothing for an unknown option and returns '?', which the
        // loop logs and skips.
        getopt.setOpterr(false); // We'll do our own error handling
        while ((opt = getopt.getopt()) != -1)
        {
          switch (opt)
          {
            case 'S':

              // isStatsSet is passed in so getAndCheckOptArg can tell whether -S has already been
              // seen.
              mbeanType = getAndCheckOptArg(isStatsSet, opt, getopt);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor stats type = " + mbeanType);
              isStatsSet = true;
              break;

            case '?':
             
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
              break;
          }
        }//Option loop
        
        //validate stats type
        if(!isStatsSet)
        {
          // usage closes the connection and the monitor before this method returns false.
          usage("Mandatory option [-S/--statsName <mbeanType>] is required and stats type should be one of them <service, cache, session, threadpool, servlet>.");
          return false;
        }

      }

      //parsing as old parameter parsing
      else
      {  
        // Older-scheme branch; parseAllOptions does its own validation and only returns true with
        // -S set, so mbeanType is non-null below.
        if(!parseAllOptions(args))
          return false;
      }
     
      //validate stats type
      if (!(mbeanType.equalsIgnoreCase("service") || mbeanType.equalsIgnoreCase("servlet")|| mbeanType.equalsIgnoreCase("cache") || mbeanType.equalsIgnoreCase("session") || mbeanType.equalsIgnoreCase("threadpool")))
      {
        // Both schemes reach this check. Names are compared ignoring case, so "ThreadPool" passes
        // while "jvm" lands here and closes the monitor through usage.
        usage("Mandatory option [-S <mbeanType>] should be one of them <service, servlet, cache, session, threadpool>.");
        return false;
      }

      return true;
    }
    catch (Exception e)
    {
      // Any exception thrown by either scheme's parsing ends here as an ERR_E270 message and a
      // false return.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing command line arguments :- ", e);
      return false;
    }

  }


/**
 * Older option scheme: scans every option into the inherited connection fields, then applies the
 * cross-option rules below in order and stops at the first one that fails.
 */
public boolean parseAllOptions(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");

    try
    {
      int opt;

      // One flag per option, passed to getAndCheckOptArg and then used by the cross-option checks
      // after the loop.
      boolean isHostSet = false, isPortSet = false, isUserSet = false, isPwdSet = false,
              isStatsSet = false, isVectorPrefixSet = false, isServiceUrlSet = false, isIntervalSet = false,
              isEncryptPwdSet = false, isRetrySet= false, isEncryptTrustPwdSet = false,
              isTrustStoreSet = false, isTrustStorePwdSet = false, isTrustStoreTypeSet = false,
              isKeyStoreSet = false, isKeyStorePwdSet = false, isSearchPattern = false,
              isOccurenceSet = false, isProcessId = false, isPidFileSet = false;
      longopts =  new LongOpt[OldArgumentsList.size()];
      // Differs from the newer string: c and e both take values, and Q is absent, so -Q is
      // reported as '?' under this scheme.
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:Z:K:o:n:m:f:e:c:DR";
 
      // Construct the longopts

      for (int i = 0; i < OldArgumentsList.size(); i++)
      {
        ParseLongArgument pa = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(pa.getArgument(), pa.getIsArgRequired(), null, pa.getShortArgument());
      }

      Getopt getopt = new Getopt(className, args, commandOptionsAsString, longopts);

      getopt.setOpterr(false); // We'll do our own error handling
      while ((opt = getopt.getopt()) != -1)
      {
        switch (opt)
        {
          case 'h':
            
                hostName = getAndCheckOptArg(isHostSet, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache tomcat host = " + hostName);
                isHostSet = true;
        
            break;

          case 'p':
           
                port = getAndCheckOptArg(isPortSet, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache tomcat JMX port = " + port);
                isPortSet = true;
           
            break;

          case 'U':
            
                userName = getAndCheckOptArg(isUserSet, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache tomcat user name = " + userName);
                isUserSet = true;
            
            break;

          case 'P':
           
                password = getAndCheckOptArg(isPwdSet, opt, getopt);
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Apache tomcat password = ******");
                isPwdSet = true;
           
            break;

          //client may pass encrypted password instead of plain text password
          case 'c':
            
                // Reuses the password field, so -c and -P write the same value; the check after
                // the loop rejects giving both.
                password = getAndCheckOptArg(isEncryptPwdSet, opt, getopt);
                isPasswordEncrypted = true;
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Encrypted password = ******");
                isEncryptPwdSet = true;
            
            break;

          case 'u':
           
                // The raw URL string goes through mapURLStrToServiceURL before it is stored, and
                // the stored result is what gets logged.
                connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(isServiceUrlSet, opt, getopt));
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
                isServiceUrlSet = true;
          
            break;

          case 'i':
              String interval = getAndCheckOptArg(isIntervalSet, opt, getopt);
              isIntervalSet = true;
              // The log line below prints the raw string, while this.interval keeps the converted
              // value that the runOnce sleep and restartMonitor use.
              this.interval = cmonUtils.ValidateInterval(interval); // validating interval and converting into milisecond
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + interval);
            
            break;

          case 'o':
            
              String strOccurence = getAndCheckOptArg(isOccurenceSet, opt, getopt);
              try
              {
                occurenceID = Integer.parseInt(strOccurence);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
              }
              catch (Exception e)
              {
                // A value that does not parse falls back to 1; for example "-o x" gives
                // occurenceID 1 and a stack trace in the log.
                occurenceID = 1;
                cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + strOccurence + "), Setting Default value as 1.", e);
              }
              isOccurenceSet = true;
          
            break;

          case 'D':
            
                cmonConfig.addConfigParam("debugFlag", "on");
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
            
            break;

          case 'r':
            
                String retry = getAndCheckOptArg(isRetrySet, opt, getopt);
                isRetrySet = true;
                try
                {
                  maxRetryConnection = Integer.parseInt(retry);
                  cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + retry);
                }
                catch (Exception e)
                {
                  // Non-numeric input falls back to 60; for example "abc" becomes 60, "-5" parses
                  // and is caught by the check below, and "3" stays 3.
                  maxRetryConnection = 60;
                  cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + retry + ", Setting default value 60");
                }
                if (maxRetryConnection < 0)
                {
                  maxRetryConnection = 60;
                  cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + retry + ", Setting default value 60");
                }
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);

            break;

          case 'S':
            
            mbeanType = getAndCheckOptArg(isStatsSet, opt, getopt);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument stats type= " + mbeanType);
            isStatsSet = true;
            
            break;

          case 'X':
              
                vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
                isVectorPrefixSet = true;
                // The comparison ignores case, so both "NOPREFIX" and "noprefix" leave an empty
                // prefix.
                if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                  vectorPrefix = "";
           
            break;

          case 'R':
              
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
                isTwoWaySSLEnabled = true;
            
            break;

          case 't':
               
                trustStore = getAndCheckOptArg(isTrustStoreSet, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
                isTrustStoreSet = true;
           
            break;

          case 'e':
            // Client may pass encrypted trust password instead of plain text password
           
                trustStorePassword = getAndCheckOptArg(isEncryptTrustPwdSet, opt, getopt);
                // An encrypted truststore password also marks the whole run as encrypted, which
                // triggers the ERR_E343 checks and the warning below.
                isPasswordEncrypted = true;
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Encrypted Trust Store password = ******");
                isEncryptTrustPwdSet = true;
               
            break;

          case 'T':
           
                trustStorePassword = getAndCheckOptArg(isTrustStorePwdSet, opt, getopt);
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");
                isTrustStorePwdSet = true;
            
            break;

          case 'y':
           
                trustStoreType = getAndCheckOptArg(isTrustStoreTypeSet, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
                isTrustStoreTypeSet = true;
           
            break;

          case 'Z':
           
                keyStore = getAndCheckOptArg(isKeyStoreSet, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
                isKeyStoreSet = true;
           
            break;

          case 'K':
            
                keyStorePassword = getAndCheckOptArg(isKeyStorePwdSet, opt, getopt);
                cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
                isKeyStorePwdSet = true;
            
            break;
          
          case 'm' :
            // Adding search pattern in the list

            String search = getAndCheckOptArg(false, opt, getopt);
              search = cmonUtils.decode(search);
              searchPatternList.add(search);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
              isSearchPattern = true;
            break;

          case 'n':
            // Getting process Id
           
                processID = getAndCheckOptArg(isProcessId, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
                isProcessId = true;
           
            break;

          case 'f':
           
                processIdFilePath = getAndCheckOptArg(isPidFileSet, opt, getopt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + processIdFilePath);
                isPidFileSet = true;
           
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
            break;
        }//End of Switch
      }


        //-h, -n, -m, -f are not mandatory fields but one of them should be present
        if (!isHostSet && !isProcessId && !isSearchPattern && !isPidFileSet) {
          // Reached only when none of -h, -n, -m or -f appeared; a port given without a host does
          // not satisfy this rule.
          Utils.logErrorMsg(className, outToClient, "ERR_E352", "Mandatory Option is missing from anyone [--host/-h and --port/-p] or [--processId/-n] or [--searchPattern/-m] or [--processIdFilePath/-f]", executor, cmonLog);

          usage("Mandatory Option is missing from anyone [--host/-h and --port/-p] or [--processId/-n] or [--searchPattern/-m] or [--processIdFilePath/-f]");
          return false;
        }

       //-S is also mandatory arguments, so validate this
        if (!isStatsSet) {
          // Mandatary option is missing
          usage("Mandatory option [-S <mbeanType>] is required and mbean type should be one of them <service, cache, session, threadpool, servlet>.");
          return false;
        }

      //Validate password and encrypted password : with checking for encrypted values
      if (isUserSet || isPwdSet || isEncryptPwdSet) {
        // Credential rules, for example: -U with -P or with -c passes, -P with -c fails here with
        // ERR_E342, and -P without -U or -U without a password fails below with ERR_E341.
        if (isPwdSet && isEncryptPwdSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E342", "Both [-c/--encryptedPassword] and [-P/--password] options cannot be used together, give either one of them", executor, cmonLog);
          usage("Both [-c/--encryptedPassword] and [-P/--password] options cannot be used together, give either one of them");
          return false;
        }
        if (!(isUserSet && (isEncryptPwdSet || isPwdSet))) {
          Utils.logErrorMsg(className, outToClient, "ERR_E341", "Either both username and password should be specified or none of them should be specified", executor, cmonLog);
          usage("Either both username and password should be specified or none of them should be specified.");
          return false;
        }
      }
      //Validate truststore and truststore password : with checking for encrypted values
      if (isTrustStoreSet || isTrustStorePwdSet || isEncryptTrustPwdSet) {
        // The same pairing applies to the truststore: -t with -T or with -e passes, -T and -e
        // together give ERR_E342, and -T or -e without -t gives ERR_E314.
        if (isTrustStorePwdSet && isEncryptTrustPwdSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E342", "Both [-T/--trustStorePassword] and [-e/--encryptedTrustStorePassword] options cannot be used together, give either one of them", executor, cmonLog);
          usage("Both [-T/--trustStorePassword] and [-e/--encryptedTrustStorePassword] options cannot be used together, give either one of them");
          return false;
        }
        if (!(isTrustStoreSet && (isTrustStorePwdSet || isEncryptTrustPwdSet))) {
          Utils.logErrorMsg(className, outToClient, "ERR_E314", "Either both trutstore and truststore password should be specified or none of them should be specified", executor, cmonLog);
          usage("Either both trutstore and truststore password should be specified or none of them should be specified.");
          return false;
        }

      }

      if (isPasswordEncrypted)
      {
        // Encrypted login password plus a truststore requires the truststore password in encrypted
        // form as well; -c -t -T fails here.
        if (isEncryptPwdSet && isTrustStoreSet && !isEncryptTrustPwdSet)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E343", "Encryption is enabled, Provide encrypted trustStore password with option:  [-e/--encryptedTrustStorePassword]", executor, cmonLog);
          usage("Encryption is enabled, Provide encrypted trustStore password with option:  [-e/--encryptedTrustStorePassword]");
          return false;
        }
      }

      // The reverse case: an encrypted truststore password with a user name requires -c, so -e -U
      // -P fails with ERR_E343.
      if (isEncryptTrustPwdSet && isUserSet && !isEncryptPwdSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E343", "Encryption is enbaled, Provide encrypted password", executor, cmonLog);
        usage("Encryption is enbaled, Provide encrypted password with option:  [-c/--encryptedPassword].");
        return false;
      }

      if (isPasswordEncrypted)
      {
        cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Warning: Encryption is enabled. key store password should be encrypted.");
      }

      // Final validation of the connection options; its result becomes this method's return value.
      if (validateJMXArguments(isHostSet, isPortSet, false, false, false, false, isKeyStoreSet, isKeyStorePwdSet,isSearchPattern, isProcessId, isPidFileSet))
      {
        return true;
      }
      else
      {
        return false;
      }


    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      // Unlike parseOption's own handler, this one also raises a critical event and closes the
      // monitor before returning false.
      closeMonitor();
      return false;
    }
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    // A new reader is built on each entry, including re-entry from restartMonitor after a
    // reconnect, so it uses the current connection.
    tdrObj = new TomcatDataReader(cmonLog, vectorPrefix, mbeanType, strVectorSeparator, mbServerConnection, indexResultMap, cmonUtils);
    try
    {

      // Runs while the monitor parameters report no interrupt, or indefinitely when started from
      // main; apart from interruption, it ends only at test end, a failed send or an exception.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {

        long startTime = System.currentTimeMillis();
        // Checked at the start of every pass, so the monitor shuts down before collecting another
        // sample once the test is over.
        if (isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          closeConnection();
          closeMonitor();
          return;
        }
        if (tdrObj.getMBeanData())
        {
          // printData has already closed the connection and monitor when it returns false, so this
          // just leaves the loop.
          if (printData() == false)
            return;
        }
        // Any pass that finishes without an exception clears the retry state, even one where
        // getMBeanData returned false, so currRetry counts only consecutive reconnects.
        if (retryFlag)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again.");
          retryFlag = false;
          currRetry = 0;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully. No connection failure Occured .");
        long endTime = System.currentTimeMillis();
        long sampleTime = endTime - startTime;
        // For example, with an interval of 10000 ms and a pass taking 2500 ms, the thread sleeps
        // 7500 ms; a pass taking 12000 ms gives -2000, so the next pass starts at once.
        long sleepTime = interval - sampleTime;

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + sampleTime + ", sleep interval = " + sleepTime);
        if (sleepTime > 0)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
          Thread.sleep(sleepTime);
        }
        else
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleTime + " is more then or equal inteval, so monitor continue to next sample.");
        }

      }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
      logEvent("Critical", "Caught exception in runOnce, may be connection is termineted form server");
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exception in runOnce, may be connection is termineted form server", e);
      // On a first failure the monitor reconnects through restartMonitor; if the failure comes on
      // the first pass after a reconnect, while retryFlag is still true, the monitor closes
      // instead.
      if (!retryFlag)
      {
        restartMonitor();
        return;
      }
      closeConnection();
      closeMonitor();
    }
  }

  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
      String cmdArgs;
      if (server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        // Socket clients get their output stream opened here; in the executor branch outToClient
        // is left as it is.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      // The argument string is split into an array and parsed first; the connection is only
      // attempted when parsing succeeds.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {

        initiateConnection();
        // A print level of "header" asks for one listing of the vectors, after which the monitor
        // closes; any other level runs the sampling loop.
        if (printLevel.equals("header"))
        {
          printVector();
        }
        else
        {
          runOnce();
        }
      }
      else
      {
        cmonLog.errorLog(className, "startMonitor", "", "", "program could not parse the monitor cmd ags.");
        closeConnection();
        closeMonitor();
      }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      closeConnection();
      closeMonitor();
    }
  }

  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method started");
    // The reader's result is fetched once, before the try, and is written one entry at a time; a
    // null result writes nothing but still sends the sample markers.
    ArrayList result = tdrObj.printResult();
    try
    {
      // The SAMPLE_BEGIN and SAMPLE_END markers wrap a pass only when the monitor parameters ask
      // for more than one sample, so a run started from main never sends them.
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      if (result != null)
      {
        cmonLog.debugLog(className, "printData", "", "", "Result = " + result);
        for (String metric : (ArrayList<String>) result)
        {
          cmonLog.debugLog(className, "printData", "", "", "Result = " + result);
          sendData(metric);
        }
      }
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    }
    catch (Exception e)
    {
      // A failed write is treated as the peer having closed the connection: the monitor shuts
      // down, and the false return ends runOnce.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      closeMonitor();
      return false;
    }
    return true;
  }

  private void restartMonitor()
  {
    cmonLog.debugLog(className, "restartMonitor", "", "", "Method Started for retryCount : " + currRetry + " ," + maxRetryConnection);
    // Stops once currRetry reaches the limit; for example, with a limit of 3 the fourth
    // consecutive reconnect attempt closes the monitor, and a limit of 0 closes it at once.
    if (currRetry >= maxRetryConnection)
    {
      cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
      closeConnection();
      closeMonitor();
      return;
    }
    try
    {
      // Waits one sampling interval before reconnecting; if the sleep is interrupted, the
      // exception is logged and the reconnect goes ahead.
      Thread.sleep(interval);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in retry interval", ex);
    }
    // Setting the flag before reconnecting makes a further connection failure in
    // initiateConnection call this method again, which counts another attempt.
    retryFlag = true;
    currRetry++;
    initiateConnection();
    runOnce();
  }

  public void initiateConnection()
  {
    cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Method Started");
    try
    {
      createMBeanServerConnection();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in creating connection to Tomcat server - ", e);
      // On the first connect a failure is final; during a retry it goes back to restartMonitor,
      // whose retry count eventually stops the cycle.
      if (!retryFlag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
        closeConnection();
        closeMonitor();
      }
      else
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
        restartMonitor();
      }
    }
  }

  private void printVector()
  {
    cmonLog.debugLogAlways(className, "printVector", "", "", "Method called.");
    // Builds its own reader, like runOnce, so header mode works without the sampling loop ever
    // running.
    tdrObj = new TomcatDataReader(cmonLog, vectorPrefix, mbeanType, strVectorSeparator, mbServerConnection, indexResultMap, cmonUtils);
    try
    {
      String tempvector = null;

      if (tdrObj.getMBeanData())
      {
        tempvector = tdrObj.printVector();
      }

      cmonLog.debugLog(className, "printVector", "", "", "result vectors" + tempvector);
      // The vector string is null when getMBeanData returns false or the reader yields nothing;
      // the client then gets a warning line instead.
      if (tempvector != null)
        sendData(tempvector);
      else
      {
        sendData("Warning: No vectors.\n");
        cmonLog.debugLogAlways(className, "printVector", "", "", "Not able to generate vectors.");
      }

      // Header mode is one-shot: after the vectors or the warning are sent, the ERR_E298 notice is
      // logged and the monitor closes.
      Utils.logErrorMsg(className, outToClient, "ERR_E298", "Closing monitor after printing vector", executor, cmonLog);
      closeConnection();
      closeMonitor();
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E298", e.getMessage(), executor, cmonLog);
      logEvent("Critical", "Caught exception in printing vectors, may be connection is termineted form server");
      cmonLog.stackTraceLog(className, "printVector", "", "", "Caught exception in printing vectors, may be connection is termineted form server", e);
      closeConnection();
      closeMonitor();

    }
  }

  public static void main(String[] args)
  {
    //this is required when you are directly running the monitor from command line.
    cm_apache_tomcat_stats cm_proc = new cm_apache_tomcat_stats();
    // Makes the runOnce loop keep going without monitor parameters, and sends all output to
    // standard output.
    cm_proc.isFromMain = true;
    cm_proc.outToClient = new DataOutputStream(System.out);

    // Mirrors startMonitor's path: parse, connect, then print either the vector listing or the
    // samples.
    if (cm_proc.parseOption(args) == true)
    {
      cm_proc.initiateConnection();
      /*
       * If print level is header then only print vector. Otherwise, call runOnce to collect and generate samples.
       */
      if (cm_proc.printLevel.equals("header"))
      {
        cm_proc.printVector();
      }
      else
      {
        cm_proc.runOnce();
      }
    }
  }

  @Override
  public void usage(String msg)
  {
    // Every caller returns false right after calling this, but the monitor is already closed here,
    // so a usage error ends the run.
    logEvent("Critical", "Error:" + msg);
   
    closeConnection();
    closeMonitor();

  }
}
