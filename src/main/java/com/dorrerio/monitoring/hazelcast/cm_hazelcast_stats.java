/*
 * Collects Hazelcast statistics over JMX and streams them as text lines to a client, either as a
 * standalone program or as a monitor started by a server or an executor. Startup goes through
 * parseOption, which picks between a newer option format and a legacy one (parseAllOptions);
 * initiateConnection then opens the MBean server connection, and runOnce loops. Each pass, runOnce
 * has a HazelcastDataReader read the chosen MBean type, sends the rows through printData, and
 * sleeps for whatever is left of the interval. Any exception in the loop goes to restartMonitor,
 * which sleeps, reconnects and calls runOnce again. The fields retryFlag and currRetry carry the
 * retry state across these calls, and the parsed filters and mbeanType feed the reader.
 */
package com.dorrerio.monitoring.hazelcast;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class cm_hazelcast_stats extends cm_jmx_monitor implements Monitor
{
  /**
   * Stats kind set by -S in the new format or -T in the legacy one; parseOption later accepts only
   * Map, MultiMap, ReplicatedMap, Cache, Queue, Topic, Executor or Codahale, compared
   * case-insensitively.
   */
  private String mbeanType;
  /**
   * Stays null unless a non-empty filter value is given; it is passed as is to
   * HazelcastDataReader, and parsing rejects setting it together with negativeFiltersList.
   */
  private ArrayList<String> positiveFiltersList = null;
  private ArrayList<String> negativeFiltersList = null;

  /**
   * Rebuilt at the start of every runOnce call, so after a reconnect the reader wraps the current
   * mbServerConnection rather than the old one.
   */
  private HazelcastDataReader hazelcastDataReader = null;

  // Map to store result in row column format.
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  
  /**
   * Long options for the new format; static, so the static block fills it once and all instances
   * share it.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  
  /**
   * Long options for the legacy format; several names map to different letters than in the new
   * list, e.g. statsName is 'T' here but 'S' there, posFilter is 'S' versus 's', and truststorePwd
   * is 'G' versus 'T'.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
  
  // short options used with the new argument format
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:s:N:f:QReD";
  
  /**
   * Stays null with the no-argument constructor, which is why the runOnce loop and printData check
   * it before use.
   */
  private MonParameters monParam = null;
  
  /**
   * The middle constructor argument becomes the LongOpt has_arg value: 1 means the option requires
   * a value, 0 marks a flag.
   */
  static
  {
    newArgumentsList.add(new ParseLongArgument("statsName",1, 'S'));
    newArgumentsList.add(new ParseLongArgument("interval",1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X')); 
    newArgumentsList.add(new ParseLongArgument("posFilter", 1, 's'));
    newArgumentsList.add(new ParseLongArgument("negFilter", 1, 'N'));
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
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
    
    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P')); 
    OldArgumentsList.add(new ParseLongArgument("interval",1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X')); 
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("posFilter", 1, 'S'));
    OldArgumentsList.add(new ParseLongArgument("negFilter", 1, 'N'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));  
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'G')); 
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y')); 
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z')); 
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K')); 
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
  }

  /**
   * Standalone constructor used by main; with no server or executor it configures logs from a null
   * parameter set.
   */
  public cm_hazelcast_stats()
  {
    super();
    
    className = "cm_hazelcast_stats";
    this.debugLogfileName = "cm_hazelcast_stats_debug";
    this.errorLogfileName = "cm_hazelcast_stats_error";

    configureLogsAndParam(null);
  }
  
  /**
   * Server-driven constructor; startMonitor later takes the command arguments and the output
   * socket from this server.
   */
  public cm_hazelcast_stats(Server server)
  {
    super();
    this.server = server;
    monParam = server.monParameters;

    className = "cm_hazelcast_stats";
    this.debugLogfileName = "cm_hazelcast_stats_debug";
    this.errorLogfileName = "cm_hazelcast_stats_error";
    
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Executor-driven constructor; the arguments later come from
   * executor.getMonParameters().cmdArgs.
   */
  public cm_hazelcast_stats(MonitorExecutor executor)
  {
    super();
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    
    className = "cm_hazelcast_stats";
    this.debugLogfileName = "cm_hazelcast_stats_debug";
    this.errorLogfileName = "cm_hazelcast_stats_error";
    
    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Returns false on empty args, on a missing or invalid stats name, on filters given in both
   * directions, or on any exception; true means mbeanType holds one of the accepted types.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLog(className, "parseOption", "", "", "Method Called. Number of arguments = " + args.length);
    
    if (args.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }
    
    try
    {
      // checking if specific parsing is enable
      boolean isSpecificParsing = isSpecificParsingEnable(args);
      
      // New format: the short letters come from the options field and the long names from
      // newArgumentsList. Generic and JMX options go to the two delegate parsers, and only -S, -s
      // and -N are handled here.
      if(isSpecificParsing)
      {
        //adding global options
        commandOptionsAsString = options;
        
        //creating long argument array
        longopts = new LongOpt[newArgumentsList.size()];
        
        //filling array with argument
        for(int i = 0; i < newArgumentsList.size(); i++)
        {
          ParseLongArgument tmpArg = newArgumentsList.get(i);
          longopts[i] = new LongOpt(tmpArg.getArgument(), tmpArg.getIsArgRequired(), null, tmpArg.getShortArgument());
        }
        
        //parsing monitor generic argument 
        if(!parseMonitorGenericParam(args))
          return false;
        
        //parsing jmx generic param option
        if(!parseJMXOption(args))
          return false;
        
        // Each flag records whether its option has been seen; it is handed to getAndCheckOptArg
        // and later drives the mandatory and mutual-exclusion checks.
        boolean mbeanTypeSet      = false;
        boolean isPositiveFilterSet  = false;
        boolean isNegetiveFilterSet  = false;
        
        String temparg;
        
        //parsing jmx monitor specific option
        int ch;
        // The same args are scanned again. Letters already handled by the delegate parsers are
        // valid here but match no case, so they fall through the switch unchanged.
        Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
        // Turns off Getopt's own error printing; an unknown option comes back as '?' and is only
        // logged as ignored.
        g.setOpterr(false);

        while ((ch = g.getopt()) != -1) // while loop
        {
          switch (ch)
          {
            case 'S':// mbean type
              temparg = getAndCheckOptArg(mbeanTypeSet, ch, g);
              mbeanType = temparg;
              
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type = " + mbeanType);
              mbeanTypeSet = true;
              break;
            case 's':// filter list
              temparg = getAndCheckOptArg(isPositiveFilterSet, ch, g);
              // An empty value leaves the list null, but the flag is still set, so -s "" together
              // with -N still fails the exclusion check. For example, "a,b" gives [a, b], and
              // "a,,b" gives three entries including an empty one.
              if(temparg != null && !"".equalsIgnoreCase(temparg))
              {
                String[] posArray = temparg.split(",");
                // A fresh list is created each time, so a second accepted -s replaces the earlier
                // filters instead of adding to them.
                positiveFiltersList = new ArrayList<String>();
                
                //adding positive filter list to positiveFiltersList
                for(int i = 0; i < posArray.length; i++)
                {
                  positiveFiltersList.add(posArray[i]);
                }
              }
              
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting positive filter list = " + temparg);
              isPositiveFilterSet = true;
              break;
              
            case 'N':// filter list
              temparg = getAndCheckOptArg(isNegetiveFilterSet, ch, g);
              if(temparg != null && !"".equalsIgnoreCase(temparg))
              {
                String[] negArray = temparg.split(",");
                negativeFiltersList = new ArrayList<String>();
                
                //adding negative filter list to negativeFiltersList
                for(int i = 0; i < negArray.length; i++)
                {
                  negativeFiltersList.add(negArray[i]);
                }
              }
              
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting negative filter list = " + temparg);
              isNegetiveFilterSet = true;
              break;
            case '?':// invalid option
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
              break;
          }
        }
        
        // check for mandatory fields
        if (!mbeanTypeSet)
        {
          usage("Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <Map, MultiMap, ReplicatedMap, Cache, Queue, Topic, Executor,Codahale>.");
          return false;
        }
        
        // Positive and negative filters are exclusive; usage raises a Critical event and closes
        // the monitor, and false is returned.
        if (isPositiveFilterSet && isNegetiveFilterSet)
        {
          usage("Option [-N <Negative Filter > And -s <Positive Filter> ] can not be used at the same time ");
          return false;
        }
      }
      else
      {
        // Legacy format: every option, including host, port, credentials and SSL settings, is
        // parsed in parseAllOptions.
        if(!parseAllOptions(args))
        {
          return false;
        }
      }
      
      // isFromMain is set only by main, so a server or executor run logs the thread message.
      if (!isFromMain)
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a Separate Thread.");
      else
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a standalone programme.");
      
      // Common check for both formats. For example, "-S map" passes because the comparison ignores
      // case, while "Set" fails with a usage event.
      if (!(mbeanType.equalsIgnoreCase("Map") || mbeanType.equalsIgnoreCase("MultiMap")||mbeanType.equalsIgnoreCase("ReplicatedMap") || mbeanType.equalsIgnoreCase("Cache") ||mbeanType.equalsIgnoreCase("Queue") || mbeanType.equalsIgnoreCase("Topic") || mbeanType.equalsIgnoreCase("Executor") || mbeanType.equalsIgnoreCase("Codahale")))
      {
        usage("Mandatory option [-S <mbeanType>] should be one of them <Map, MultiMap, ReplicatedMap, Cache, Queue, Topic, Executor, Codahale>.");
        return false;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Legacy parser: it builds its own long-option table and letter string, stores connection, SSL
   * and PID settings in inherited fields, and finishes by checking the stats name, the filter
   * exclusion and validateJMXArguments.
   */
  public boolean parseAllOptions(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
    
    try
    {
      //flags for cheking mandatory fields.
      boolean hostSet            = false;
      boolean portSet            = false;
      boolean userSet            = false;
      boolean pwdSet             = false;
      boolean mbeanTypeSet       = false;
      boolean vecPrefixSet       = false;
      boolean urlSet             = false;
      boolean intervalSet        = false;
      boolean retryCountset      = false;
      boolean trustStorePathSet  = false;
      boolean trustStorePwdSet   = false;
      boolean trustStoreTypeSet  = false;
      boolean keyStorePathSet    = false;
      boolean keyStorePwdSet     = false;
      boolean searchPatternSet   = false;    
      boolean occurenceIdSet     = false;
      boolean processIdSet       = false;
      boolean isPositiveFilterSet  = false;
      boolean isNegetiveFilterSet  = false;
      boolean pidFileSet         = false;
      
      longopts = new LongOpt[OldArgumentsList.size()];
      // 'D', 'R' and 'e' take no value, and every other letter needs one; here 'S' is the positive
      // filter and 'T' the stats name, the reverse of the new format.
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:Z:K:m:o:n:N:G:f:DRe";
      for(int k = 0; k <OldArgumentsList.size(); k++)
      {
        ParseLongArgument parseArg = OldArgumentsList.get(k);
        longopts[k] = new LongOpt(parseArg.getArgument(), parseArg.getIsArgRequired(), null, parseArg.getShortArgument());
      }
    
      String temparg;
      
      int ch;
      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      g.setOpterr(false);

      while ((ch = g.getopt()) != -1) // while loop
      {
        switch (ch)
        {
          // Same splitting as in the new format: an empty value keeps the list null but still
          // counts as set.
          case 'S':// filter list
            temparg = getAndCheckOptArg(isPositiveFilterSet, ch, g);
            if(temparg != null && !"".equalsIgnoreCase(temparg))
            {
              String[] posArray = temparg.split(",");
              positiveFiltersList = new ArrayList<String>();
              
              //adding positive filter list to positiveFiltersList
              for(int i = 0; i < posArray.length; i++)
              {
                positiveFiltersList.add(posArray[i]);
              }
            }
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting positive filter list = " + temparg);
            isPositiveFilterSet = true;
            break;
            
          case 'h':// server host
            hostName = getAndCheckOptArg(hostSet, ch, g);
            hostSet = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hazelcast server host = " + hostName);
            break;
          case 'p':// server port
            port = getAndCheckOptArg(portSet, ch, g);
            portSet = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hazelcast server JMX port = " + port);
            break;
          case 'U':
            userName = getAndCheckOptArg(userSet, ch, g);
            userSet = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hazelcast server user name = " + userName);
            break;
          case 'P':
            password = getAndCheckOptArg(pwdSet, ch, g);
            pwdSet = true;
            cmonLog.debugLog(className, "parseAllOptions", "", "", "hazelcast server password is set");
            break;
          case 'N':// filter list
            temparg = getAndCheckOptArg(isNegetiveFilterSet, ch, g);
            if(temparg != null && !"".equalsIgnoreCase(temparg))
            {
              String[] negArray = temparg.split(",");
              negativeFiltersList = new ArrayList<String>();
              
              //adding negative filter list to negativeFiltersList
              for(int i = 0; i < negArray.length; i++)
              {
                negativeFiltersList.add(negArray[i]);
              }
            }
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting negative filter list = " + temparg);
            isNegetiveFilterSet = true;
            break;
            
          case 'u':// url
            // The raw -u text is converted by mapURLStrToServiceURL before it is stored as
            // connectorURL.
            connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(urlSet, ch, g));
            urlSet = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            break;
            
          case 'i':// interval
            temparg = getAndCheckOptArg(intervalSet, ch, g);
            intervalSet = true;
            // The interval field receives the value returned by cmonUtils.ValidateInterval rather
            // than the raw text, which is only logged.
            interval = cmonUtils.ValidateInterval(temparg);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + temparg);
            break;
          case 'r':// max retry count
            temparg = getAndCheckOptArg(retryCountset, ch, g);
            retryCountset = true;
            try
            {
              // Non-numeric text falls back to 60, and the check below maps negatives to 60 too.
              // For example, "abc" gives 60, "-5" gives 60 and "0" stays 0.
              maxRetryConnection = Integer.parseInt(temparg);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + temparg);
            }
            catch(Exception e)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + temparg + ", Setting default value 60");
            }
             
            if(maxRetryConnection < 0)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + temparg + ", Setting default value 60");
            }
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
          break;
          case 'T':// mbean type
            mbeanType = getAndCheckOptArg(mbeanTypeSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + mbeanType);
            mbeanTypeSet = true;
            break;
          case 'X':// Vector Prefix
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // The literal NOPREFIX, in any case, means an empty vector prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vecPrefixSet = true;
            break;
          case 't':// Truststore
            trustStore = getAndCheckOptArg(trustStorePathSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            trustStorePathSet = true;
            break;
          case 'G':// Truststore Password
            trustStorePassword = getAndCheckOptArg(trustStorePwdSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password is set");
            trustStorePwdSet = true;
            break;
          case 'y':// Truststore Type
            trustStoreType = getAndCheckOptArg(trustStoreTypeSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            trustStoreTypeSet = true;
            break;
          case 'Z':// Keystore
            keyStore = getAndCheckOptArg(keyStorePathSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            keyStorePathSet = true;
            break;
          case 'K':// Keystore Password
            keyStorePassword = getAndCheckOptArg(keyStorePwdSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password is set");
            keyStorePwdSet = true;
            break;
          // Flags take no value, so repeating -e, -R or -D only sets the same state again.
          case 'e':// password encryption
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
            break;
          case 'R':// Two way SSL enabled
            isTwoWaySSLEnabled = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            break;
          case 'D':// debug log
            // -D works by writing debugFlag=on into the shared config rather than a field of this
            // class.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
            break;
          case 'm':// search pattern
            // -m may repeat: false is always passed as the already-set flag, and each decoded
            // value is appended to searchPatternList.
            String tempKey = cmonUtils.decode(getAndCheckOptArg(false, ch, g));
            searchPatternList.add(tempKey);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
            searchPatternSet = true;
            break;
          case 'o':// Occurence Id
            temparg = getAndCheckOptArg(occurenceIdSet, ch, g);
            try
            {
              // A non-numeric occurrence id is logged with its stack trace and replaced by 1.
              occurenceID = Integer.parseInt(temparg);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            }
            catch (Exception e)
            {
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + temparg + "), Setting Default value as 1.", e);
            }
            occurenceIdSet = true;
            break;
          case 'n':// jvm process ID
            processID = getAndCheckOptArg(processIdSet, ch, g);
            processIdSet = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            break;
          case 'f':// PID File path
            processIdFilePath = getAndCheckOptArg(pidFileSet, ch, g);
            pidFileSet = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + processIdFilePath);
            break;
            
          case '?':// invalid option
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

     // check for mandatory fields
      if (!mbeanTypeSet)
      {
        usage("Mandatory option [-T/--statsName <mbeanType>] is required and mbean type should be one of them <Map, MultiMap, ReplicatedMap, Cache, Queue, Topic, Executor, Codahale>.");
        return false;
      }
      
      if (isPositiveFilterSet && isNegetiveFilterSet)
      {
        usage("Option [-N/--negFilter <Negative Filter > And -S/--posFilter <Positive Filter> ] can not be used at the same time ");
        return false;
      }
      
      // Host, port, credential, SSL, search-pattern and PID presence are all judged by
      // validateJMXArguments; parsing succeeds only if it agrees.
      boolean valid = validateJMXArguments(hostSet, portSet, userSet, pwdSet, trustStorePathSet, trustStorePwdSet, keyStorePathSet, keyStorePwdSet, searchPatternSet, processIdSet, pidFileSet);
      if(!valid){
      	return false;
      	}
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }
  /**
   * Raises a Critical event with the message, then closes the connection and the monitor; callers
   * still return false themselves.
   */
  @Override
  public void usage(String errorMsg)
  {
    logEvent("Critical", errorMsg);
    closeConnection();
    closeMonitor();
  }

  /**
   * Sampling loop: it builds the reader, shares indexResultMap with it, and per pass reads, prints
   * and sleeps. It leaves the loop when printData fails or the loop condition ends, and hands any
   * exception to restartMonitor unless the monitor was interrupted.
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    
    // make instance of requirement class
    hazelcastDataReader = new HazelcastDataReader(cmonLog,mbServerConnection,positiveFiltersList,negativeFiltersList,vectorPrefix, mbeanType,strVectorSeparator,cmonUtils);

    // set column index hash map in hazelcastDataReader object.
    hazelcastDataReader.setVectorIndexHashMap(indexResultMap);

    try
    {
      // repeat loop until monitor is interrupted.
      while (monParam != null && !monParam.isInterrupted() || isFromMain)
      {
        // Test end is checked before each sample so that a finished test closes the connection and
        // the monitor.
        if (isTestOver())
        {
          closeConnection();
          closeMonitor();
        }

        // The start time lets the sleep below cover only the part of the interval not spent
        // collecting.
        long sampleStartTime = System.currentTimeMillis();
        // read data into table, for passed mbeantype.
        
        boolean isSupportedMbean = hazelcastDataReader.getMBeanData();
        // getMBeanData returns false for a stats type the reader does not handle, which is
        // reported as Critical and closes the monitor.
        if (!isSupportedMbean){
          logEvent("Critical", "Stats : " + mbeanType + " is not supported");
          closeConnection();
          closeMonitor();
        }
        // print data with all data received in all iteration.

        if (!printData())
          return;
        
        // After a successful sample following a reconnect, the retry state is reset, so
        // maxRetryConnection limits consecutive failures only, not the total over the run.
        if (retryFlag)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again.");
          retryFlag = false;
          currRetry = 0;
        }
        else
        {
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully.No connection failure Occured .");
        }

        long timeInCollectingData = (System.currentTimeMillis() - sampleStartTime);
        // For example, with interval 10000 ms and 2300 ms spent collecting, the thread sleeps 7700
        // ms; with 10500 ms spent, the value is -500 and the next sample starts at once.
        long cmdInterval = (interval - timeInCollectingData);
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeInCollectingData + ", sleep interval = " + cmdInterval);

        if (cmdInterval <= 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeInCollectingData + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + (cmdInterval) + " ms.");
        Thread.sleep(cmdInterval);
      }
    }
    catch (Exception e)
    {
      // Exceptions from reading, sleeping or the loop body end up here; the retry number shown is
      // the one the upcoming restart will use.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
      // A failure is retried unless the monitor has been interrupted, in which case it is closed.
      if (monParam != null && monParam.isInterrupted())
      {
        closeConnection();
        closeMonitor();
      }
      else
        restartMonitor();
    }
  }

  /**
   * Retry path: it sleeps one interval, checks for test end, marks retryFlag, checks the cap,
   * increments currRetry, reconnects and re-enters runOnce. Because runOnce calls back here on
   * failure, each retry runs one call deeper than the last.
   */
  public void restartMonitor()
  {
    cmonLog.debugLog(className, "restartMonitor", "", "", "Method started for retry count = " + (currRetry + 1));
    try
    {
      Thread.sleep(interval);
    }
    catch (InterruptedException e)
    {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");
    }

    // isTestOver returning 1 is the case treated as the test having ended.
    if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
    {
      cmonLog.debugLog(className, "restartMonitor", "", "", "Test is over = " + strTestRun);
      closeConnection();
      closeMonitor();
    }

    // Setting retryFlag before reconnecting makes a failing initiateConnection call restartMonitor
    // again instead of closing.
    retryFlag = true;

    // For example, with maxRetryConnection 3, calls made with currRetry 0, 1 and 2 pass, and the
    // fourth call, with currRetry 3, closes the connection and the monitor.
    if (currRetry >= maxRetryConnection)
    {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
      closeConnection();
      closeMonitor();
    }

    currRetry++;

    cmonLog.debugLog(className, "restartMonitor", "", "", "Making a new connection .");
    initiateConnection();

    cmonLog.debugLog(className, "restartMonitor", "", "", "Calling RunOnce method again.");
    runOnce();

  }

  /**
   * Sends one sample: it asks the reader for its formatted rows and writes each through sendData.
   * It returns false only when sending throws, which runOnce treats as a reason to stop.
   */
  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method started");

    // get result in form of arraay list object.
    ArrayList<String> list = hazelcastDataReader.printResult();

    try
    {
      // The SAMPLE_BEGIN/SAMPLE_END markers are written only when monParam exists and asks for
      // more than one sample, so a standalone run never emits them.
      if (monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN\n");
      }
      
      // A null result sends nothing between the markers and still counts as success.
      if (list != null)
      {
        for (String temp : list)
        {
          sendData(temp);
          cmonLog.debugLog(className, "printData", "", "", "Sending sample NS/NDE = " + temp);
        }
      }
      
      if (monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_END\n");
      }

      return true;
    }
    catch (Exception e)
    {
      // A send failure is read as the receiving side having closed the connection, so the monitor
      // shuts down rather than retrying.
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      closeMonitor();

      return false;
    }
  }

  /**
   * Opens the MBean server connection. On the first attempt (retryFlag false) a failure closes the
   * monitor, while during a retry it loops back through restartMonitor and its retry counter.
   */
  public void initiateConnection()
  {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    try
    {
      createMBeanServerConnection();
    }
    catch (Exception e)
    {
      if (!retryFlag)
      {
        closeConnection();
        closeMonitor();
      }
      else
        restartMonitor();
    }
  }

  /**
   * Entry point for server and executor runs: it picks the argument string and, for a server,
   * points outToClient at the client socket, then parses, connects and starts sampling. Any
   * exception closes the connection and the monitor.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");

      String args = null;

      if (server != null) // from server
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server.");
        
        // Only the server path sets outToClient here; the executor path leaves it as it was.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        args = server.monParameters.cmdArgs;
      }
      else
      // from executor
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor.");
        
        args = executor.getMonParameters().cmdArgs;
      }

      // The argument string is split into an array so both parsers can run Getopt over it; a parse
      // failure has already raised its own event.
      if (!parseOption(cmonUtils.convertStringTOStringArray(args)))
        return;

      initiateConnection();

      runOnce();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Standalone entry point: it marks the run as coming from main, so runOnce loops without
   * monParam, and writes samples to standard output before parsing, connecting and sampling.
   */
  public static void main(String[] args)
  {
    cm_hazelcast_stats obj = new cm_hazelcast_stats();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);

    if (obj.parseOption(args) == false)
      return;

    obj.initiateConnection();
    obj.runOnce();
  }
}
