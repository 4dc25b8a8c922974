/*
 * Runs a JMX monitor for JBoss EAP statistics: it reads options, opens an MBean server connection,
 * then repeatedly collects MBean data through a JBossDataReader and writes each result line to
 * outToClient. Options come in one of two layouts, chosen by isSpecificParsingEnable, and fill
 * fields such as jbossQuery, mbeanType and the three filter names that runOnce later hands to the
 * reader. Entry is startMonitor, for the server or executor path, or main, for standalone runs;
 * both parse, connect, then call runOnce. A failure inside runOnce either closes the monitor or,
 * once retryFlag is set, goes to restartMonitor, which sleeps, reconnects and calls runOnce again
 * until maxRetryConnection is used up.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;
import com.dorrerio.monitoring.jboss.ga.JBossDataReader;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
  * Name    : cm_jboss_eap_stats
  * Purpose : This class extends cm_jmx_monitor and used for executing Jboss EAP server Monitors utility.
**/
public class cm_jboss_eap_stats extends cm_jmx_monitor implements Monitor {
 /**
  * The only domain the new option layout accepts for -q, and also the default value of jbossQuery.
  */
 public static final String DOMAIN = "jboss.as";

 /**
  * The old layout's -n option overwrites this with any value, without comparing it to DOMAIN.
  */
 private String jbossQuery = DOMAIN;
 /**
  * Has no default, so parsing fails unless the stats option is given: -S in the new layout, -T in
  * the old one.
  */
 private String mbeanType;
 /**
  * Together with appName and servletName, passed to setFilterOption in runOnce; "*" stays in place
  * when the option is absent.
  */
 private String threadPoolName = "*";
 private String appName = "*";
 private String servletName = "*";
 /**
  * Replaced by a new reader on every runOnce call, including calls made from restartMonitor after
  * a reconnect.
  */
 private JBossDataReader jBossDataReader = null;
 /**
  * The same map instance is handed to each new reader, so whatever the reader stores in it
  * survives when runOnce rebuilds the reader.
  */
 private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();

 /**
  * Static, so both lists are filled once by the static blocks below and shared by every instance;
  * their entries become the LongOpt array given to Getopt.
  */
 private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
 private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
 /**
  * Short-option string for the new layout, where a letter followed by ':' takes a value; Q, R, e
  * and D take none.
  */
 private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:q:w:a:f:s:QReD";
 /**
  * Stays null when the no-argument constructor is used, which printData checks before reading the
  * sample count.
  */
 private MonParameters monParam = null;
 static {
   // Each entry holds the long name, 1 if a value is required or 0 if not, and the short letter
   // that Getopt returns for that long name.
   newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
   newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
   newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
   newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
   newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
   newArgumentsList.add(new ParseLongArgument("threadPool", 1, 'w'));
   newArgumentsList.add(new ParseLongArgument("appName", 1, 'a'));
   newArgumentsList.add(new ParseLongArgument("servlet", 1, 's'));
   newArgumentsList.add(new ParseLongArgument("domain", 1, 'q'));
   newArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
   newArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
   newArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
   newArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
   newArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
   newArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
   newArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
   newArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
   newArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
   newArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
   newArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
   newArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
   newArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
   newArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
   newArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
   newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
 }

 static {
   // Same long names as the new layout, but many map to other letters: statsName is 'T' here and
   // 'S' there, and 'S' here means searchPattern.
   OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
   OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
   OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
   OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
   OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
   OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
   OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
   OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
   OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
   OldArgumentsList.add(new ParseLongArgument("statsName", 1, 'T'));
   OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
   OldArgumentsList.add(new ParseLongArgument("threadPool", 1, 't'));
   OldArgumentsList.add(new ParseLongArgument("appName", 1, 'a'));
   OldArgumentsList.add(new ParseLongArgument("servlet", 1, 's'));
   OldArgumentsList.add(new ParseLongArgument("domain", 1, 'n'));
   OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 'g'));
   OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'G'));
   OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
   OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
   OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
   OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
   OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'S'));
   OldArgumentsList.add(new ParseLongArgument("index", 1, 'c'));
   OldArgumentsList.add(new ParseLongArgument("pid", 1, 'o'));
   OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
 }

 /********************************************************************************
  *  public cm_jboss_eap_stats(Server server)
  ********************************************************************************/
 public cm_jboss_eap_stats(Server server) {
   // A non-null server makes startMonitor take its arguments and output socket from the server.
   this.server = server;
   monParam = server.monParameters;

   // className is the tag in every log call and the program name given to Getopt.
   className = "cm_jboss_eap_stats";
   debugLogfileName = "cm_jboss_eap_stats_debug";
   errorLogfileName = "cm_jboss_eap_stats_error";

   configureLogsAndParam(server.monParameters);
 }

 /********************************************************************************
   * public cm_jboss_eap_stats(MonitorExecutor executor)
  ********************************************************************************/
 public cm_jboss_eap_stats(MonitorExecutor executor) {
   // server stays null on this path, so startMonitor reads the command arguments from the executor
   // instead.
   this.executor = executor;
   monParam = executor.getMonParameters();

   className = "cm_jboss_eap_stats";
   debugLogfileName = "cm_jboss_eap_stats_debug";
   errorLogfileName = "cm_jboss_eap_stats_error";

   configureLogsAndParam(executor.getMonParameters());
 }

 /********************************************************************************
  *   public cm_jboss_eap_stats()
  ********************************************************************************/
 public cm_jboss_eap_stats(){
   // Used by main; server, executor and monParam all stay null, so printData never writes the
   // sample markers.
   className = "cm_jboss_eap_stats";
   debugLogfileName = "cm_jboss_eap_stats_debug";
   errorLogfileName = "cm_jboss_eap_stats_error";

   configureLogsAndParam(null);
 }

 /************************************************************************************
  *  public boolean parseOption(String[] args)
  ************************************************************************************/
 @Override
 public boolean parseOption(String[] args) {
   cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called. Number of arguments = " + args.length);
   // An empty argument array is rejected before any parsing, and the monitor is not closed on this
   // path.
   if(args.length == 0) {
     cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
     return false;
   }

   try {
     // Picks the layout: true means the new letters in options and newArgumentsList, false means
     // parseAllOptions with the old letters.
     if(isSpecificParsingEnable(args)) {
       // Both inherited fields are set before parseMonitorGenericParam and parseJMXOption are
       // called, and are reused by the Getopt built below.
       commandOptionsAsString = this.options;
       longopts = new LongOpt[newArgumentsList.size()];

       for (int iArgIndex = 0; iArgIndex < newArgumentsList.size(); iArgIndex++) {
         ParseLongArgument argument = newArgumentsList.get(iArgIndex);
         longopts[iArgIndex] = new LongOpt(argument.getArgument(), argument.getIsArgRequired(), null, argument.getShortArgument());
       }

       // Either inherited pass failing stops parsing; this method then scans the same args again
       // with its own Getopt for the JBoss-specific options.
       if(!parseMonitorGenericParam(args))
         return false;

       if(!parseJMXOption(args))
         return false;

       boolean isDomainNameSet = false;
       boolean isMbeanTypeSet = false;
       boolean isThreadPoolNameSet = false;
       boolean isAppNameSet = false;
       boolean isServletNameSet = false;
       
       // A fresh Getopt starts again from the first argument, and setOpterr(false) stops it
       // printing its own messages, so bad options only come back as '?'.
       Getopt getopt = new Getopt(className, args, commandOptionsAsString, longopts);
       getopt.setOpterr(false);
       int code = 0;

       while ((code = getopt.getopt()) != -1) {
         switch (code) {
         case 'q':
            this.jbossQuery = getAndCheckOptArg(isDomainNameSet, code, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting JBoss Query Type = " + jbossQuery);
            // Only jboss.as is accepted. Any other value goes through usage(), which closes the
            // monitor, and parsing stops.
            if (!(DOMAIN.equals(this.jbossQuery))) {
              // usage logs a critical event and closes both the connection and the monitor, so
              // returning false here ends the monitor.
              usage("Invalid jboss -q/--name <Domain Name> is given. Domain name should be " + DOMAIN + " ");
              return false;
            }   
            isDomainNameSet = true;
            break;
          case 's':
             // Each option hands its "already set" flag to getAndCheckOptArg, then sets that flag
             // so later repeats of the same letter are passed true.
             this.servletName = getAndCheckOptArg(isServletNameSet, code, getopt);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type= " + this.servletName);
             isServletNameSet = true;
             break;
          case 'a':
             this.appName = getAndCheckOptArg(isAppNameSet, code, getopt);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type= " + this.appName);
             isAppNameSet = true;
             break;
          case 'w':
             this.threadPoolName = getAndCheckOptArg(isThreadPoolNameSet, code, getopt);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting thread pool name= " + this.threadPoolName);
             isThreadPoolNameSet = true;
             break;
          case 'S':
             this.mbeanType = getAndCheckOptArg(isMbeanTypeSet, code, getopt);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type= " + this.mbeanType);
             isMbeanTypeSet = true;
             break;
          // These letters are consumed here with no effect, so this pass leaves the values read by
          // the earlier inherited passes untouched.
          case 'h':
          case 'p':
          case 'U':
          case 'P':
          case 'u':
          case 'r':
          case 'X':
          case 't':
          case 'T':
          case 'g':
          case 'G':
          case 'y':
          case 'Z':
          case 'K':
          case 'm':
          case 'o':
          case 'n':
          case 'D':
          case 'R':
          case 'e':
          case 'f':
            break;
          // Getopt returns '?' for unknown options and, because the option string has no leading
          // ':', for a missing required value as well; continue simply moves on to the next
          // option.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
            continue;
         }
       } 

       // The stats type is the only option this layout requires here; usage closes the monitor
       // before false is returned.
       if(!isMbeanTypeSet) {
         usage("-S/--statsName <mbean type> is mandatory option");
         return false;
       }

     } else {
       // The old layout reads every option, connection options included, in one pass.
       if(!parseAllOptions(args))
         return false;
     }

     // isFromMain is set to true only by main, so this just logs which way the monitor was
     // started.
     if (!isFromMain) {
       cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a Separate Thread.");
     } else {
       cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a standalone programme.");
     }
   } catch (Exception exception) {
     // Any exception during parsing ends the same way: an ERR_E270 message, a stack trace, a
     // critical event and a closed monitor.
     Utils.logErrorMsg(className, outToClient, "ERR_E270", exception.getMessage(), executor, cmonLog);
     cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", exception);
     logEvent("Critical", "Error in Parsing arguments");
     closeMonitor();
     return false;
   }

   return true;
 }

 /************************************************************************************
  * public boolean parseAllOptions(String[] args)
  ************************************************************************************/
 public boolean parseAllOptions(String[] args) {
   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
   try {
    // One presence flag per option; each is passed to getAndCheckOptArg when its option is read
    // and later to validateJMXArguments.
    boolean userNameSet = false;
    boolean passwordSet = false;
    boolean intervalSet = false;
    boolean vectorPrefixSet = false;
    boolean maxRetrySet = false;
    boolean mbeanTypeSet = false;
    boolean TrustStorePasswordSet = false;
    boolean KeyStorePasswordSet = false;
    boolean isServiceUrlSet = false;
    boolean isTrustStoreSet = false;
    boolean isTrustStoreTypeSet = false;
    boolean isKeyStoreSet = false;
    boolean isHostnameSet = false;
    boolean isPortSet = false;
    boolean isSearchPatternSet = false;
    boolean isOccurenceIDSet = false;
    boolean isProcessIDSet = false;
    boolean isThreadPoolNameSet = false;
    boolean isAppNameSet = false;
    boolean isServletNameSet = false;
    boolean isJbossVMSet = false;
    boolean isProcessIdFileSet = false;

    // longopts has exactly one LongOpt per OldArgumentsList entry, in list order.
    longopts = new LongOpt[OldArgumentsList.size()];
    // The old layout's letter set; it differs from the options field, for example 'c' for index
    // and 'g'/'G' for the trust store.
    commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:G:g:y:Z:K:m:o:n:c:f:a:s:DRe";

    for (int iArgIndex = 0; iArgIndex < OldArgumentsList.size(); iArgIndex++) {
      ParseLongArgument argument = OldArgumentsList.get(iArgIndex);
      longopts[iArgIndex] = new LongOpt(argument.getArgument(), argument.getIsArgRequired(), null, argument.getShortArgument());
    }

    Getopt getopt = new Getopt(className, args, commandOptionsAsString, longopts);
    getopt.setOpterr(false);
    int code = 0;

    while ((code = getopt.getopt()) != -1) {
      switch (code) {
       case 'h':
         this.hostName = getAndCheckOptArg(isHostnameSet, code, getopt);
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "jboss server host = " + this.hostName);
         isHostnameSet = true;
         break;
       case 'p':
         this.port = getAndCheckOptArg(isPortSet, code, getopt);
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "jboss server JMX port = " + this.port);
         isPortSet = true;
         break;
       case 'U':
         this.userName = getAndCheckOptArg(userNameSet, code, getopt);
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "jboss server user name = " + this.userName);
         userNameSet = true;
         break;
       case 'P':
         this.password = getAndCheckOptArg(passwordSet, code, getopt);
         cmonLog.debugLog(className, "parseAllOptions", "", "", "jboss server password is set");
         passwordSet = true;
         break;
       case 'R':
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
         this.isTwoWaySSLEnabled = true;
         break;
       case 'S':  //Here search pattern can be more than one, so it is kept in a list
         // Always passes false as the set flag, so -S can be repeated; each value goes through
         // cmonUtils.decode and is appended to searchPatternList.
         String tempStringValue = cmonUtils.decode(getAndCheckOptArg(false, code, getopt));
         this.searchPatternList.add(tempStringValue);
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + this.searchPatternList);
         isSearchPatternSet = true;
         break;
       case 'o':
         this.processID = getAndCheckOptArg(isProcessIDSet, code, getopt);
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + this.processID);
         isProcessIDSet = true;
         break;
       case 'n':
         // Unlike -q in the new layout, any value is accepted and stored as the query domain.
         this.jbossQuery = getAndCheckOptArg(isJbossVMSet, code, getopt);
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Type = " + this.jbossQuery);
         isJbossVMSet = true;
         break;
       case 't':
          this.threadPoolName = getAndCheckOptArg(isThreadPoolNameSet, code, getopt);
          // The new-layout 't' means truststoreFile, but here 't' is the thread pool name.
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting thread pool name= " + this.threadPoolName);
          isThreadPoolNameSet = true;
          break;
      case 'a':
         this.appName = getAndCheckOptArg(isAppNameSet, code, getopt);
         cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type= " + this.appName);
         isAppNameSet = true;
         break;
      case 's':
          this.servletName = getAndCheckOptArg(isServletNameSet, code, getopt);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type= " + this.servletName);
          isServletNameSet = true;
          break;
      case 'f':
          this.processIdFilePath = getAndCheckOptArg(isProcessIdFileSet, code, getopt);
          cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + this.processIdFilePath);
          isProcessIdFileSet = true;
          break;
       case 'u':
         this.connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(isServiceUrlSet, code, getopt));
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + this.connectorURL);
         isServiceUrlSet = true;
         break;
       case 'r':
         // The flag is set before parsing the number, so a repeated -r counts as a repeat even
         // when the first value was bad.
         String tempMaxCount = getAndCheckOptArg(maxRetrySet, code, getopt);
         maxRetrySet = true;
         try {
           this.maxRetryConnection = Integer.parseInt(tempMaxCount); //Setting Max limit provided by user
           cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + tempMaxCount);
         } catch (Exception e) {
           // A value that is not an integer falls back to 60; for example "-r abc" gives 60.
           this.maxRetryConnection = 60; //Setting default value of 60
           cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + tempMaxCount + ", Setting default value 60");
         }

         // Negative values also fall back to 60, so "-r -5" gives 60, while "-r 0" keeps 0 and
         // makes the first restartMonitor call give up at once, since 0 >= 0.
         if (this.maxRetryConnection < 0) {
           this.maxRetryConnection = 60; //Setting default value of 60
           cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + tempMaxCount + ", Setting default value 60");
         }

         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + this.maxRetryConnection);
         break;
       case 'i':
         String tempInterval = getAndCheckOptArg(intervalSet, code, getopt);
         intervalSet = true;
         // runOnce subtracts milliseconds from interval and passes the difference to Thread.sleep,
         // so the validated interval is used as milliseconds.
         this.interval = cmonUtils.ValidateInterval(tempInterval);
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + tempInterval);
         break;
       case 'X':
         this.vectorPrefix = getAndCheckOptArg(vectorPrefixSet, code, getopt);
         cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + this.vectorPrefix);
         // NOPREFIX in any letter case turns into an empty prefix, so vectors are written without
         // one.
         if (this.vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
           this.vectorPrefix = "";
         }
         vectorPrefixSet = true;
         break;
        case 'T':
          this.mbeanType = getAndCheckOptArg(mbeanTypeSet, code, getopt);
          cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + this.mbeanType);
          mbeanTypeSet = true;
          break;
        case 'D':
          // -D does not set a field; it puts debugFlag=on into the shared configuration.
          cmonConfig.addConfigParam("debugFlag", "on");
          cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
          break;
        case 'g':
          this.trustStore = getAndCheckOptArg(isTrustStoreSet, code, getopt);
          cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + this.trustStore);
          isTrustStoreSet = true;
          break;
        case 'G':
          this.trustStorePassword = getAndCheckOptArg(TrustStorePasswordSet, code, getopt);
          cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password is set");
          TrustStorePasswordSet = true;
          break;
        case 'K':
          this.keyStorePassword = getAndCheckOptArg(KeyStorePasswordSet, code, getopt);
          cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password is set");
          KeyStorePasswordSet = true;
          break;
        case 'y':
          this.trustStoreType = getAndCheckOptArg(isTrustStoreTypeSet, code, getopt);
          cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + this.trustStoreType);
          isTrustStoreTypeSet = true;
          break;
        case 'Z':
          this.keyStore = getAndCheckOptArg(isKeyStoreSet, code, getopt);
          cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + this.keyStore);
          isKeyStoreSet = true;
          break;
        case 'e':
          this.isPasswordEncrypted = true;
          cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
          break;
        case 'c':
          String tempIndex = getAndCheckOptArg(isOccurenceIDSet, code, getopt);

         try {
           // A non-numeric index such as "x" falls back to 1, and a stack trace is logged.
           this.occurenceID = Integer.parseInt(tempIndex);
           cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + this.occurenceID);
         } catch (Exception e) {
           this.occurenceID = 1;
           //Setting default value as 1    
           cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + tempIndex + "), Setting Default value as 1.", e);
         }
 
         isOccurenceIDSet = true;
         break;
        case '?':
          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getopt.getOptopt()); 
          continue;
       }
    }

    // The old layout's message names -T, since 'S' here is the search pattern.
    if (!mbeanTypeSet) {
      usage("-T/--statsName <mbean type> is mandatory option");
      return false;
    }
    
    if (!isServiceUrlSet) {
      // Used only when -u is absent; the template keeps {0} and {1} in place of host and port.
      this.connectorURL = "service:jmx:remoting-jmx://{0}:{1}";
      cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting the serviceUrl = " + this.connectorURL);
    }

    // Every presence flag is passed on, so validateJMXArguments can tell which connection options
    // were given.
    boolean retValue = validateJMXArguments(isHostnameSet, isPortSet, userNameSet, passwordSet, isTrustStoreSet, TrustStorePasswordSet, isKeyStoreSet, KeyStorePasswordSet, isSearchPatternSet, isProcessIDSet, isProcessIdFileSet);
   if(retValue == false) {
     return false;
   }
   } catch (Exception e) {
     // Mirrors parseOption's failure handling: error message, critical event, closed monitor,
     // false.
     Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
     cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
     logEvent("Critical", "Error in Parsing arguments");
     closeMonitor();
     return false;
   }

   return true;
 }

 /********************************************************************************
  *   public void usage(String msg)
  ********************************************************************************/
 @Override
 public void usage(String msg) {
   // Closes both the connection and the monitor; callers return false right after, so nothing runs
   // once usage has been called.
   logEvent("Critical", msg);
   closeConnection();
   closeMonitor();
 }

 /********************************************************************************
   * public void runOnce()
  ********************************************************************************/
 @Override
 public void runOnce() {
   cmonLog.debugLog(className, "runOnce", "", "", "method called");

   // Built from the current mbServerConnection, so a call made after restartMonitor reconnects
   // picks up the new connection; two constructor arguments are passed as null.
   jBossDataReader = new JBossDataReader(cmonLog,
                                                       jbossQuery,
                                                       mbServerConnection,
                                                       null,
                                                       null,
                                                       vectorPrefix,
                                                       mbeanType,
		                                                   strVectorSeparator,
                                                       cmonUtils);  
 
   jBossDataReader.setVectorIndexHashMap(indexResultMap);
   // Filters are applied before the first getMBeanData call, so every sample uses the same thread
   // pool, application and servlet filters.
   jBossDataReader.setFilterOption(threadPoolName, appName, servletName);
    
   try {
     // The loop ends only by returning (test over, unsupported stats, failed send) or by an
     // exception reaching the catch below.
     while (true) {
       if(isTestOver()) {
         Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
         closeConnection();
         closeMonitor();
         return;
       }

       long startSampleStartTime = System.currentTimeMillis();
         
       // A false result is treated as a stats type the server does not support, so the monitor
       // closes without trying to reconnect.
       if(!(jBossDataReader.getMBeanData())) {
         Utils.logErrorMsg(className, outToClient, "ERR_E307", "Stat type is not supported", executor, cmonLog);
         logEvent("Critical", "Stats : " + mbeanType + " of " + jbossQuery + " is not supported");
         closeConnection();
         closeMonitor();
         return;
       }
      
       // printData has already closed the connection and monitor when it returns false.
       if(!printData()) //printing data to the output stream
         return;
         
       cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
       // A sample that succeeds after a reconnect resets currRetry to 0, so each later failure
       // gets the full maxRetryConnection budget again.
       if (retryFlag) {
         cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again.");
         retryFlag = false;
         currRetry = 0;
       } else {
         cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully.No connection failure Occured .");
       }

       long endSampleTime = System.currentTimeMillis();
       long timeTaken = endSampleTime - startSampleStartTime;
       // Sleep time is what is left of the interval after this sample; for interval 10000 and
       // timeTaken 1200 it sleeps 8800 ms, while timeTaken 12000 gives -2000 and the next sample
       // starts at once.
       long sampleSleepTime = interval - timeTaken;
       
       cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeTaken + ", sleep interval = " + sampleSleepTime);
       if(sampleSleepTime <= 0) {
         cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
       } else {
         cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sampleSleepTime + " ms.");
         Thread.sleep(sampleSleepTime);
       }
     }
   } catch (Exception exception) {
     Utils.logErrorMsg(className, outToClient, "ERR_E277", exception.getMessage(), executor, cmonLog);
     cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", exception);
     // The event reports currRetry + 1 because currRetry counts retries already made.
     logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
     // Only an exception raised while retryFlag is set leads to restartMonitor, which calls
     // runOnce again, so each retry adds another runOnce call on the stack.
     if (!retryFlag) { //If retry flag is not set, this is the first failure, so the monitor is closed.
       closeConnection();
       closeMonitor();
     } else {
       restartMonitor();
     }
   }
 }

 /********************************************************************************
   * public void restartMonitor()
  ********************************************************************************/
 public void restartMonitor() {
   // Called from runOnce's catch and from initiateConnection while retryFlag is true.
   cmonLog.debugLog(className, "restartMonitor", "", "", "Method started for retry count = " + (currRetry + 1));
   try {
     //Sleeping for interval before retrying
     Thread.sleep(interval);
   } catch (InterruptedException exception) {
     cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");
   }

   //Checking if Test is Over or not, if over then close the monitor.
   if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
     Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
     cmonLog.debugLog(className, "restartMonitor", "", "", "Test is over = " + strTestRun);
     closeConnection();
     closeMonitor();
     return;
   }

   // Set before the limit check, so a connection failure in initiateConnection or runOnce below
   // comes back here instead of closing at once.
   retryFlag = true;    // Making retry_Flag true bcoz from here exception will be failed connection exception bcoz this is the retry method call
   //If current retry exceed the maximum limit for retrying
   if (currRetry >= maxRetryConnection) {
     Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
     cmonLog.errorLog(className, "restartMonitor", "", "","Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
     closeConnection();
     closeMonitor();
     return;
   }
   currRetry++;   //incrementing the retry value.

   cmonLog.debugLog(className, "restartMonitor", "", "", "Making a new connection .");
   //initiateConnection after sleeping.
   initiateConnection();
   //Now calling runOnce() again for data collection
   cmonLog.debugLog(className, "restartMonitor", "", "", "Calling RunOnce method again.");
   runOnce();
 }

 /********************************************************************************
   * private boolean printData()
  ********************************************************************************/
 private boolean printData() {
   cmonLog.debugLog(className, "printData", "", "", "Method started");
   // Called outside the try, so an exception from printResult is not caught here but reaches
   // runOnce's catch.
   ArrayList<String> result = jBossDataReader.printResult();

   try {
     // SAMPLE_BEGIN and SAMPLE_END enclose the lines only when more than one sample was
     // configured; the standalone run has no monParam and writes neither.
     if (monParam != null && monParam.getNumSamples() > 1) {
       sendData("SAMPLE_BEGIN\n");
     }
     
     // A null or empty result writes nothing between the markers, and the sample still counts as
     // printed.
     if (result != null && result.size() > 0) {
       cmonLog.debugLog(className, "printData", "", "", "Result = " + result.toString());

       for (String strResult : result) {
         sendData(strResult);
       }
     }

     if (monParam != null && monParam.getNumSamples() > 1) {
       sendData("SAMPLE_END\n");
     }
   } catch (Exception exception) {
     // Any send failure means the receiving side closed the stream, so the monitor is closed and
     // false tells runOnce to stop.
     Utils.logErrorMsg(className, outToClient, "ERR_E284", exception.getMessage(), executor, cmonLog);
     cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", exception);
     logEvent("Critical", "Connection closed by netstorm");
     closeConnection();
     closeMonitor();
     return false;
   }
   return true;
 }

 /********************************************************************************
   * public void initiateConnection()
  ********************************************************************************/
 public void initiateConnection() {
   cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
   try {
     //creating MBeanServerConnection
     createMBeanServerConnection();
   } catch (Exception exp) {
     Utils.logErrorMsg(className, outToClient, "ERR_E301", exp.getMessage(), executor, cmonLog);
     
     // If it is a firstTimeConnection and occur at intitiate time then close and exit monitor
     if (!retryFlag) {
       closeConnection();
       closeMonitor();
     } else {    
       //If it is not a firstTimeConnection and occur at mean while then restart monitor
       restartMonitor();
     }
   }
 }

 /******************************************************************************************
   * Start monitor function.
  ******************************************************************************************/
 @Override
 public void startMonitor() {
   try{
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");

      String conTimeArgs = null;

      // Only the server path opens outToClient on the client socket; on the executor path
      // outToClient keeps whatever value it already had.
      if(server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        conTimeArgs = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        conTimeArgs = executor.getMonParameters().cmdArgs;
      }

     // The single command string is split into an array; a parse failure has already logged or
     // closed as needed, so the method just returns.
     if(!(parseOption(cmonUtils.convertStringTOStringArray(conTimeArgs))))
       return;

     initiateConnection();
     // A failed first connection has already closed the monitor.
     if (jmxc == null)
       return;

      // runOnce blocks in its sampling loop until the test ends or the monitor closes.
      runOnce();
    } catch (Exception exception) {
      // Anything thrown during startup but not caught below reaches this handler, which logs
      // ERR_E274 and closes the connection and the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E274", exception.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", exception);
      closeConnection();
      closeMonitor();
    }
 }

 /************************************************************************************
  * main function
  ***********************************************************************************/
 public static void main(String args[]) {
   cm_jboss_eap_stats monitor = new cm_jboss_eap_stats();
   // Marks a standalone run, which parseOption only uses to pick its log message.
   monitor.isFromMain = true;
   // Standalone output goes to standard output through the same DataOutputStream that sendData
   // writes to.
   monitor.outToClient = new DataOutputStream(System.out);

   if(monitor.parseOption(args)) {
     monitor.initiateConnection();
     // jmxc is checked for the same reason as in startMonitor: a failed first connection has
     // already closed the monitor.
     if (monitor.jmxc != null)
       monitor.runOnce();
   }

 }
}
