/*
 * Collects Apache MQ broker, topic or queue metrics over JMX and streams them to a client once per
 * interval. Each metric set is sent as a line tagged with a stable numeric vector ID. The monitor
 * can be driven by a Server, whose socket carries the output, by a MonitorExecutor, or standalone
 * through main, which writes to standard output. startMonitor parses the command string, checks
 * that a connection can be made, closes it, and then hands over to runOnce. runOnce reconnects and
 * loops: clear, read through BrokerDataReader, printData, check whether the test is over, then
 * sleep for the rest of the interval. vecSeqIDMap and vecSeqIDs persist across samples, so a key
 * keeps its ID for the life of the instance.
 */
package com.dorrerio.monitoring.apache_mq;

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
import java.util.Set;

/**
 * Fields such as hostName, port, interval, mbServerConnection, outToClient and cmonLog are used
 * here but declared in cm_jmx_monitor, so this class shares that state with the base parsing and
 * connection helpers.
 */
public class cm_apache_mq_mon extends cm_jmx_monitor implements Monitor
{
  /**
   * Chosen by -S and, after a successful parseOption, exactly one of broker, topic or queue; it is
   * handed to BrokerDataReader to pick what is read.
   */
  private String statsType;
  /**
   * Null until runOnce builds it, which is why clear checks for null before touching its map.
   */
  private BrokerDataReader brokerDataReader = null; 
  /**
   * Maps each vector key to its sequence ID; entries are only ever added here, so a key that
   * vanishes and later returns keeps its old ID.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Next ID to hand out, starting at 0 and post-incremented; if the first sample has keys A and B,
   * they get 0 and 1 in HashMap iteration order.
   */
  private int vecSeqIDs;
 
  /**
   * Short options for the new-style path: a letter followed by a colon takes an argument, while Q,
   * R, e and D are bare flags.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:QReD";
  
  /**
   * Long options for the new-style path; the middle value is passed straight to LongOpt as
   * has_arg, so 1 means an argument is required and 0 means none.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<>();
  /**
   * Long options for the old-style path; unlike the new list, keystoreFile maps to lowercase 'k'
   * here, and there is no 'Q' entry.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<>();
  private MonParameters monParam = null;

  /**
   * Runs once at class load and fills both lists; they are static, so every instance shares them
   * and the parsing code only reads them.
   */
  static 
  {
   
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S')); //for statsType
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    
    newArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    newArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    newArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    newArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    newArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e')); //use for password
 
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
    // 'Q' and 'Z' exist only in the new list and in the new option string, so the old-style parser
    // never recognises them.
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));

    //Old Arguments  
    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));   
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 'S')); //for statsType
    OldArgumentsList.add(new ParseLongArgument("encryptTruststorPwd", 0, 'e'));
 
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    // Must stay in step with the 'k' in the old-style option string in parseAllOptions, otherwise
    // --keystoreFile would reach a case that does not exist.
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'k'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));    
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
  }
  
/*
  scenariao 1 : Running cm_apache_mq_mon from terminal with command option as string. - Command Options as string is parsed.
  scenariao 2 : Running cm_apache_mq_mon from tr or automation or from cmd by using arguments. then command args will be sent from tr. 
  thus different-2 parsing is needed.
 */
  
  public cm_apache_mq_mon(Server server) 
  {
    // Server-driven constructor; outToClient is opened later in startMonitor from the server
    // socket, and monParam is kept so printData can read getNumSamples.
    this.server = server;
    this.monParam = server.monParameters;
    debugLogfileName = "cm_apache_mq_mon_debug";
    errorLogfileName = "cm_apache_mq_mon_error";
    className = "cm_apache_mq_mon";
    // The log file names and className are assigned first, so they are already in place when
    // configureLogsAndParam runs.
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Executor-driven constructor; in this mode startMonitor takes cmdArgs from the executor, and
   * server stays null.
   */
  public cm_apache_mq_mon(MonitorExecutor executor) 
  {
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    debugLogfileName = "cm_apache_mq_mon_debug";
    errorLogfileName = "cm_apache_mq_mon_error";
    className = "cm_apache_mq_mon";
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Used by main; with no server, executor or monParam, printData never wraps samples in
   * SAMPLE_BEGIN and SAMPLE_END.
   */
  public cm_apache_mq_mon() 
  {
    debugLogfileName = "cm_apache_mq_mon_debug";
    errorLogfileName = "cm_apache_mq_mon_error";
    className = "cm_apache_mq_mon";
    configureLogsAndParam(null);
  }

  @Override
  public void startMonitor() 
  {
    cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method Called.");
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");

      String cmdArgs = null;
      // A non-null server selects the socket path, which also opens the output stream; otherwise
      // the executor supplies the arguments and outToClient is left as it is.
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        //Creating outputstream to send data to cmon client
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // The single cmdArgs string is turned into an argument array. On failure, parseOption has
      // already logged the cause, and in most cases has closed the monitor through usage or
      // closeMonitor, so this method just returns.
      if(!parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {
        return;
      }
      
      //creating connection using jmx
      if(!initiateConnection())
        return;
      // runOnce opens its own connection, so this one is closed first
      closeConnection();
      
      //Taking data and print data 
      runOnce();
    }
    catch(Exception e)
    {
       // Any exception from socket setup, parsing, connecting or the sampling loop ends up here,
       // reports ERR_E309 and shuts down both the connection and the monitor.
       Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
       cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
       closeConnection();//its closing the connection.
       closeMonitor();//its closing the monitor
    }
  }
  
  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called. Number of arguments = " + args.length);
    
    //If no arguments is sent from tr, then return false.
    if(args.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }
    
    try 
    {
      // New-style parsing. The base class handles the generic and JMX options, and this method
      // reads only -S itself.
      if(isSpecificParsingEnable(args))
      {
        // commandOptionsAsString and longopts are set before parseMonitorGenericParam and
        // parseJMXOption are called on the same args.
        commandOptionsAsString = options;

        //adding the long option in gnu.getopt
        longopts =  new LongOpt[newArgumentsList.size()];
        // Builds one LongOpt per list entry in list order; with a null flag buffer, getopt returns
        // the short character, so long and short forms reach the same case.
        for(int i=0; i< newArgumentsList.size(); i++)
        {
          ParseLongArgument temp = newArgumentsList.get(i);
          longopts[i] = new LongOpt(temp.getArgument(), temp.getIsArgRequired(), null, temp.getShortArgument());
        }

        if(!parseMonitorGenericParam(args))
          return false;
        
        if(!parseJMXOption(args))
          return false;
   
        boolean isStatsTypeSet = false;
        // A new Getopt scans args again from the start, independently of the earlier generic and
        // JMX passes, and this time only -S is acted on.
        Getopt getoption = new Getopt(className, args, commandOptionsAsString, longopts);
        // Turning off opterr stops getopt from printing its own messages; unknown options come
        // back as '?' and are logged and skipped.
        getoption.setOpterr(false);
         
        int ch;
        // getopt returns -1 once options run out; recognised letters other than S have no case
        // here and fall through untouched.
        while((ch = getoption.getopt()) != -1) 
        {
          switch(ch) 
          {
            case 'S':
             // isStatsTypeSet tells getAndCheckOptArg whether -S was already seen, so the helper
             // can handle a repeated option.
             statsType = getAndCheckOptArg(isStatsTypeSet, ch, getoption);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "StatsType = " + statsType);
             isStatsTypeSet = true;

             break;
              
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getoption.getOptopt()); //ignore other option
              break;
          }
        }
        
        // Without -S nothing can be collected, so ERR_E310 is reported and usage closes the
        // connection and the monitor.
        if(isStatsTypeSet == false) //stats type is mandatory for collecting the data.
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E310", "Mandatory option [--statsType ] is missing.", executor, cmonLog);
          usage("Mandatory option [-S/ --statsName <statstype>] is required.");
          return false;
        }
      }
      else
      {
        // Old-style path: every option is parsed locally, and parseAllOptions also checks the JMX
        // arguments.
        if(!parseAllOptions(args))
          return false;
      }

      // isFromMain is set to true only by main, so this branch logs that the monitor is running as
      // a thread of the hosting process.
      if (isFromMain == false) 
      {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called, And This monitor program is running as a Cmon process's Thread.");
      } 
      else
      {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called, And This monitor program is running as a standalone programme.");
      }

      //Only Broker, Topic, and Queue are supported
      if(statsType.equals("broker") || statsType.equals("topic") || statsType.equals("queue"))
      {
      }
      else
      {
        // Reached for any statsType that is not exactly broker, topic or queue; the comparison is
        // case-sensitive, so "Queue" is rejected.
        Utils.logErrorMsg(className, outToClient, "ERR_E307", "Supported statsTypes are : [broker, topic and queue]", executor, cmonLog);
        usage("StatsType should be <broker, topic, queue>");
        return false;
      }
    }
    catch(Exception e)
    {
      // Any exception during parsing is reported as ERR_E270, raised as an event, and followed by
      // closing the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog); 
      cmonLog.errorLog(className, "parseOption", "", "", "Error in parsing arguments." + e.toString());
      logEvent("Crictical", "Error in parsing arguments.");
      closeMonitor();
      return false;
    }
    // True only when the chosen parsing path succeeded and -S held a supported value.
    return true;
  }
  
  //this is the code for old arguments, used when specific parsing is not enabled
  public boolean parseAllOptions(String[] args)
  {
    // Old-style parser: fills the inherited connection, SSL, vector and retry fields straight from
    // the arguments.
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
    try 
    {
      // Each flag records whether its option has been seen; the flag is passed to
      // getAndCheckOptArg on each use and later to validateJMXArguments.
      boolean isHostSet = false;
      boolean isPortSet = false;
      boolean isUserNameSet = false;
      boolean isPasswordSet = false;
      boolean isTrustStoreSet = false;
      boolean isTrustStorePwdSet = false;
      boolean isServiceURLSet = false;
      boolean istrustStoreTypeSet = false;
      boolean isVecPrefixSet = false;
      boolean isStatsTypeSet = false;
      boolean isRetryCountSet = false;
      boolean isIntervalSet = false;
      int discardCount = 0;
      boolean isKeyStoreSet = false;
      boolean isKeyStorePwdSet = false;
      boolean isSearchPatternSet = false;
      boolean isOccValSet = false;
      boolean isProcessIdSet = false;
      boolean isProcessIdFileSet = false;


       //adding the long option in gnu.getopt
      longopts =  new LongOpt[OldArgumentsList.size()];
      // Must list the same letters as OldArgumentsList; a letter missing here would never be
      // matched by its long form.
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:k:K:m:o:n:f:DRe";
      for(int i =0; i< OldArgumentsList.size(); i++)
      {
        ParseLongArgument temp = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(temp.getArgument(), temp.getIsArgRequired(), null, temp.getShortArgument());
      }
      
      Getopt getoption = new Getopt(className, args, commandOptionsAsString, longopts);
       
      int ch;
      while((ch = getoption.getopt()) != -1) 
      {
        switch(ch) 
        {
          case 'h':
            hostName = getAndCheckOptArg(isHostSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache Active MQ host = " + hostName);
            isHostSet = true;
            break;
          case 'p':
            port = getAndCheckOptArg(isPortSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache Active MQ JMX port = " + port);
            isPortSet = true;
            break;          
          case 'U':
            userName = getAndCheckOptArg(isUserNameSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache Active MQ user name = " + userName);
            isUserNameSet = true;
            break;
          case 'P':
            password = getAndCheckOptArg(isPasswordSet, ch, getoption);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Apache Active MQ password = " + password);
            isPasswordSet = true;
            break;
          case 't':  
            trustStore = getAndCheckOptArg(isTrustStoreSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            isTrustStoreSet = true;
            break;
          case 'T':  
            trustStorePassword = getAndCheckOptArg(isTrustStorePwdSet, ch, getoption);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = " + trustStorePassword);
            isTrustStorePwdSet = true;
            break;
          case 'y':  
            trustStoreType = getAndCheckOptArg(istrustStoreTypeSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            istrustStoreTypeSet = true;
            break;
          case 'u':  
            // The raw -u text goes through mapURLStrToServiceURL before it is stored in
            // connectorURL.
            connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(isServiceURLSet, ch, getoption));
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            isServiceURLSet = true;
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVecPrefixSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // "NOPREFIX" in any letter case becomes an empty prefix, which printData treats as
            // having no prefix at all.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            isVecPrefixSet = true;
            break;
            
          case 'S': 
            statsType = getAndCheckOptArg(isStatsTypeSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + statsType);
            isStatsTypeSet = true;
            break;
       
          case 'r':
            String tempStr = getAndCheckOptArg(isRetryCountSet, ch, getoption);
            isRetryCountSet = true;

            try
            {
              // A non-numeric value falls back to 60, and so does a negative one at the next
              // check. For example, "-r abc" and "-r -5" both give 60, while "-r 0" makes
              // initiateConnection give up on the first failure.
              maxRetryConnection = Integer.parseInt(tempStr);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + tempStr);
            }
            catch(Exception e)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + tempStr + ", Setting default value 60");
            }

            if(maxRetryConnection < 0)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + tempStr + ", Setting default value 60");
            }

            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
          break;
            
          case 'i':
            tempStr = getAndCheckOptArg(isIntervalSet, ch, getoption);
            isIntervalSet = true;

            // ValidateInterval turns the text into the interval, which runOnce and
            // initiateConnection pass to Thread.sleep as milliseconds.
            interval = cmonUtils.ValidateInterval(tempStr);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + tempStr);
          break;
          
          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
          break;
          
          case 'D':
            // Debug is switched on through a config parameter rather than a field, so it takes
            // effect wherever cmonConfig is read.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
          break;
          
          case 'R':
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            isTwoWaySSLEnabled = true;
          break;
          
          case 'k':
            keyStore = getAndCheckOptArg(isKeyStoreSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            isKeyStoreSet = true;
          break;
          
          case 'K':
            keyStorePassword = getAndCheckOptArg(isKeyStorePwdSet, ch, getoption);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = " + keyStorePassword);
            isKeyStorePwdSet = true;
          break;
          
          case 'm': //Search Pattern
            // The flag passed is always false, so -m may repeat; "-m a -m b" decodes and appends
            // two entries to searchPatternList.
            String tmpStr = getAndCheckOptArg(false, ch, getoption);
            String searchPattern = cmonUtils.decode(tmpStr); 
            
            searchPatternList.add(searchPattern);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
            isSearchPatternSet = true;
          break;

          case 'o':   //Occurance ID
            String occVal = getAndCheckOptArg(isOccValSet, ch, getoption);

            //Setting default value
            try
            {
              // A non-numeric occurrence value falls back to 1 and logs a stack trace instead of
              // failing the parse.
              occurenceID = Integer.parseInt(occVal);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            }
            catch(Exception e)
            {
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + occVal + "), Setting Default value as 1.", e);
            }
            isOccValSet = true;
            break;

          case 'n':   //JVM Process ID
            processID = getAndCheckOptArg(isProcessIdSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            isProcessIdSet = true;

           break;

          case 'f':   //Process ID file path
            processIdFilePath = getAndCheckOptArg(isProcessIdFileSet, ch, getoption);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process id file path = " + processIdFilePath);
            isProcessIdFileSet = true;

          break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getoption.getOptopt()); //ignore other option
            break;
        }
      }
      // Only the presence of -S is checked here; parseOption checks its value after this method
      // returns.
      if(isStatsTypeSet == false) //stats type is mandatory for collecting the data.
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E310", "Mandatory option [--statsType ] is missing.", executor, cmonLog);
        usage("Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <broker, topic, queue>.");
        return false;
      }
      
      //check and validate the argument required for jmx
      if(!validateJMXArguments(isHostSet, isPortSet, isUserNameSet, isPasswordSet, isTrustStoreSet, isTrustStorePwdSet, isKeyStoreSet, isKeyStorePwdSet, isSearchPatternSet, isProcessIdSet, isProcessIdFileSet))
          return false;
    } 
    catch(Exception e) 
    {
      // Any exception ends parsing with ERR_E270, a critical event and closeMonitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog); 
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();//its closing the monitor
      return false;
    }
    return true;
  }
  
  /**
   * Overrides the base usage so that bad input ends the monitor: it logs the error as an event,
   * then closes the connection and the monitor.
   */
  @Override
  public void usage(String error)
  {
     //overriding usage for doing clean exit from here.
    logEvent("Critical", "Error = " + error);
    closeConnection();//its closing the connection.
    closeMonitor();//its closing the monitor
  }
  
  //Retries the connection until it succeeds, the retry limit is exceeded or the test is over
  public boolean initiateConnection()
  { 
    // Loops until it connects, runs out of retries, or finds the test over. With
    // maxRetryConnection 3, it fails and counts to 1, 2 and 3 with one sleep each, and the fourth
    // failure sees 3 < 3 false and gives up. That makes four attempts and three sleeps.
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Called.");
        
    while(true) 
    {
      try 
      {
        createMBeanServerConnection();
        
        // The counter is reset on success, so each later reconnect from runOnce gets the full
        // retry budget again.
        currRetry = 0;
        
        cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server["+ hostName + ":" + port + "]");
        return true;
      } 
      catch(Exception e) 
      {
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", e);
                 
        if(currRetry < maxRetryConnection) 
        {
          currRetry++;
          cmonLog.errorLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + " Retry Count = " + currRetry);
          logEvent("Critical", "Unable to connect to " + hostName + ":" + port + " Retry Count = " + currRetry);
  
          try 
          {
            // An interrupted sleep is only logged, and the loop goes on to the test-over check and
            // the next attempt.
            Thread.sleep(interval);//wait for one interval before retrying
           } 
           catch(Exception ex) 
           {
             cmonLog.errorLog(className, "initiateConnection", "", "", "Caught Exception in establishing connection with server [" + hostName + ":" + port + "] - " + ex.toString());
           } 

           // The test-over check is made only on the failure path, after each wait.
           if(isTestOver())
           {
             cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + ". Test is Over.");
             return false;
          }
        } 
        else 
        {
          cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server [" + hostName + ":" + port + "]. Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);

          String message = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
          Utils.logErrorMsg(className, outToClient, "ERR_E308", message, executor, cmonLog);
          // The monitor is closed here, yet false is still returned; callers also close the
          // connection and monitor on false.
          closeMonitor();//its closing the monitor
          return false;
        }
      }//end of catch
      
    }//end of while   
  }
  
  @Override
  public void runOnce() 
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try 
    {
      // runOnce always makes its own connection, which is why startMonitor closes its trial one
      // first; under main, this is the first connection.
      if(!initiateConnection())
      {
        String message = "Error in making connection with Apache Server [" + hostName + ":" + port + "]";
        Utils.logErrorMsg(className, outToClient, "ERR_E275", message, executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection with Apache Server [" + hostName + ":" + port);
        closeConnection();//its closing the connection.
        closeMonitor();//its closing the monitor
        return;
      }
      
      // A new reader is built on each runOnce call, using the inherited strVectorSeparator to
      // build vector keys.
      brokerDataReader = new BrokerDataReader(cmonLog, statsType, strVectorSeparator);//getting reference of Broker Class
        
      long startTime; //Sample start time
      long diffTime;  //Sample difference 
      // Status from getAndSetData: 1 means data is ready to print, 0 means the MBean was not
      // found, and any other value is treated as a lost connection.
      byte getDataStatus;
        
      while(true) 
      {
        startTime = System.currentTimeMillis();
        
        // Emptying the reader's map first keeps entries from an earlier sample from being printed
        // again.
        clear();
        
        getDataStatus = brokerDataReader.getAndSetData(mbServerConnection);
         
        if(getDataStatus == 1)
        {
          if(!printData())
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", "Error in sending data to NetStorm. Closing monitor.", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data to NetStorm. Closing monitor...");
            closeConnection();//its closing the connection.
            closeMonitor();//its closing the monitor
            return;
          }
        }
        else if(getDataStatus == 0)
        {
          // Nothing is printed for this sample; the loop still goes on to the test-over check and
          // the sleep.
          cmonLog.errorLog(className, "runOnce", "", "", "MBean Object not found for - " + statsType);
          logEvent("Crtical", "MBean Object not found for - " + statsType);
        }
        else
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Connection is not established with Apache MQ Server[" + hostName + ":" + port + "] or Metrics are not found related to monitor");
          logEvent("Critical", "Connection is not established with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor.");
          
          // The stale connection is closed before reconnecting. initiateConnection then retries
          // with a reset budget, and if it still fails the monitor is shut down.
          closeConnection();//its closing the connection.
          
          if(!initiateConnection())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in establising connection with Apache MQ Server [" + hostName + ":" + port);
            String message = "Error in making connection with Apache Server [" + hostName + ":" + port + "]";
            Utils.logErrorMsg(className, outToClient, "ERR_E275", message, executor, cmonLog);
            closeConnection();//its closing the connection.
            closeMonitor();//its closing the monitor
            return;
          }
        }
    
        // Checked on every pass after the data step, so the loop ends within one interval of the
        // test finishing.
        if(isTestOver())
        {
          String message = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", message, executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);  
          closeConnection();
          closeMonitor();
          return;
        }
    
        // Sleep for remaining time of interval
        diffTime = System.currentTimeMillis() - startTime;
        // diffTime becomes the time left in the interval. With an interval of 10000 ms and 2500 ms
        // of processing, it sleeps 7500; with 12000 ms of processing, it gets -2000 and skips the
        // sleep.
        diffTime = (interval - diffTime);
        
        // interval minus the remaining time gives back the elapsed processing time, 2500 in the
        // first example.
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + (interval - diffTime) + ", sleep interval = " + diffTime);
        
        // A late sample starts the next one at once instead of sleeping.
        if (diffTime <= 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + (interval - diffTime) + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + diffTime + " ms.");
        Thread.sleep(diffTime);
      }//end of while loop
    }
    catch(Exception e) 
    {
      // Any exception, including an interrupted sleep, ends the loop for good: ERR_E277 is
      // reported and both connection and monitor are closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", e);
      closeConnection();//its closing the connection.
      closeMonitor();//its closing the monitor
    }
  }
  
  /* Clear the data for next sample  */
  private void clear() 
  {
    // Only the reader's per-sample map is emptied; vecSeqIDMap is kept, so vector IDs stay stable.
    cmonLog.debugLog(className, "clear", "", "", "Method Called.");
    
    try 
    {
      if(brokerDataReader != null) 
        brokerDataReader.getDataMap().clear();
    } 
    catch(Exception e) 
    {
      cmonLog.errorLog(className, "clear", "", "", "Error in re- initializing the model class data - " + e.toString());
    }
  }
  
  private boolean printData() 
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    
    try 
    {
      HashMap<String, ApacheMQModel> keysMap = brokerDataReader.getDataMap();
      
      // Holds every key present in this sample; together with vecSeqIDMap it lets
      // getDeleteVectorsFromSample build the delete message.
      HashMap<String, String> deleteMap = new HashMap<String, String>();
      // Samples are wrapped in SAMPLE_BEGIN and SAMPLE_END only when monParam exists and asks for
      // more than one sample.
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
     for(String key: (Set<String>) keysMap.keySet()) 
      {
        boolean isNewVector = false;
        String tmpKey = key;

        ApacheMQModel apacheMQModel = keysMap.get(key);
         
        // A key seen for the first time gets the next ID and is flagged as new, and that flag
        // decides the line format below.
        if(vecSeqIDMap.get(key) == null) 
        {  
          isNewVector = true;
          vecSeqIDMap.put(key, vecSeqIDs++);
        }  
        
        //mark this vector as present in the current sample
        if(deleteMap.get(key) == null)
          deleteMap.put(key, "");
        
        //adding the prefix in vector
        if(vectorPrefix != null && !vectorPrefix.equals(""))
          tmpKey = vectorPrefix + strVectorSeparator + tmpKey;
        
        try
        {
          // A new vector sends its name once, as "ID:prefix+separator+key|values"; after that it
          // sends only "ID|values". For example, the first sample sends "4:...|..." and later
          // samples send "4|...".
          if(isNewVector)  
          {  
            cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm = " + vecSeqIDMap.get(key) + ":" + tmpKey + "|" + apacheMQModel.printResult().toString());
            sendData(vecSeqIDMap.get(key) + ":" + tmpKey + "|" + apacheMQModel.printResult().toString());
          }  
          else  
          {  
            cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm = " + vecSeqIDMap.get(key) + "|" + apacheMQModel.printResult().toString());
            sendData(vecSeqIDMap.get(key) + "|" + apacheMQModel.printResult().toString());
          }
        }
        catch(Exception ex)
        {
          // A failed send stops the loop at once, so the remaining keys, the delete message and
          // SAMPLE_END are all skipped, and runOnce then shuts down.
          cmonLog.errorLog(className, "printData", "", "", "Error in sending data to NetStorm.");
          return false;
        }
      }
      
      //Generating data for delete vector
      String deleteVectorsFromSample = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, deleteMap);
      // An empty string means no vector dropped out of this sample, so no delete message is sent.
      if(!deleteVectorsFromSample.equals(""))
      {
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectorsFromSample);
        sendData(deleteVectorsFromSample);
      }

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
      return true;
    }
    catch(Exception e) 
    {
      // Failures outside the per-key sends, such as sending SAMPLE_BEGIN, end here and return
      // false.
      cmonLog.errorLog(className, "printData", "", "", "Caught error in sending data - " + e.toString());
    }
    return false;
  }
  
  public static void main(String[] args) 
  {
    // Standalone entry point: output goes to standard output, and runOnce is called directly
    // without startMonitor, connecting by itself.
    cm_apache_mq_mon obj = new cm_apache_mq_mon();
    obj.isFromMain = true;
    // Wrapping System.out lets printData use the same sendData path as a socket client.
    obj.outToClient = new DataOutputStream(System.out);
       
    if(obj.parseOption(args))
    {
      obj.runOnce();//take data and print data
    }
  }
}
