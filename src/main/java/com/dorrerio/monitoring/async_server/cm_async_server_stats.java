/*
 * Runs a polling monitor that reads one family of async-server statistics over JMX and streams
 * them as numbered vector samples. Arguments come in one of two styles: a newer one that leans on
 * inherited generic and JMX parsers and handles only the stats name itself, or an older one that
 * parseAllOptions reads end to end. Both paths then check the stats name and default the port.
 * runOnce connects with retries, builds an AsyncServerDataReader on the live connection, and each
 * interval asks it for data that printData sends. A failed read closes the connection, reconnects
 * and rebuilds the reader, while a finished test or a failed reconnect shuts the monitor down.
 */
package com.dorrerio.monitoring.async_server;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Connection, parsing and logging fields such as hostName, port, interval, currRetry and
 * mbServerConnection are not declared here, so they come from the JMX monitor base class and are
 * shared with its methods.
 */
public class cm_async_server_stats  extends cm_jmx_monitor implements Monitor  {
  	
    /**
     * Both parse paths apply this only when a host is set and port is still the empty string, so
     * -h given without -p connects on 9019.
     */
    private String ASYNC_DEFAULT_PORT = "9019";
    /**
     * Accepted stats names. parseOption checks statsType against all seventeen ignoring case, and
     * the four message-style ones also demand print level data when matched exactly.
     */
    public static String MESSAGESTATS = "message";
    public static String SERVICESTATS = "service";
    public static String RESPONCESTATS = "e2eresponce";
    public static String SPARK_MESSAGE_STATS ="sparkmessage";
    public static String SPARK_SERVICE_STATS ="sparkservice";
    public static String CAMEL_MESSAGE_STATS ="camelmessage";
    public static String CAMEL_SERVICE_STATS ="camelservice";
    public static String OPTIMIZER_MESSAGE_STATS ="optimizermessage";
    public static String OPTIMIZER_SERVICE_STATS ="optimizerservice";
    public static String ONERA_MESSAGE_STATS ="oneramessage";
    public static String ONERA_SERVICE_STATS ="oneraservice";
    public static String DELTARED_MESSAGE_STATS ="deltaredmessage";
    public static String DELTARED_SERVICE_STATS ="deltaredservice";
    public static String SMS_MESSAGE_STATS ="smsmessage";
    public static String SMS_SERVICE_STATS ="smsservice";
    public static String INV_MESSAGE_STATS ="invmessage";
    public static String INV_SERVICE_STATS ="invservice";
    
    /**
     * Stays null with the no-arg constructor, so runOnce and printData then skip the interrupt
     * check and the sample framing that read it.
     */
    private MonParameters monParam = null;
    
    /**
     * Filled from -S in the new style or -s in the old style, and passed to every
     * AsyncServerDataReader that runOnce builds.
     */
    String statsType = "";
    
    /**
     * Built with the current mbServerConnection, so runOnce builds a new one after every reconnect
     * instead of reusing this one.
     */
    AsyncServerDataReader dataReader = null;
   
    // Vector name -> sequence id assigned when the vector was first sent
    private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();   
    
    /**
     * Option table for the newer argument style; parseOption turns it into LongOpts.
     */
    private static ArrayList<ParseLongArgument> newArgumentsList;
    /**
     * Option table for the older style, used only by parseAllOptions. Some letters mean different
     * things than in the new table, so the two tables are not interchangeable.
     */
    private static ArrayList<ParseLongArgument> OldArgumentsList;
    
    /**
     * Next id to hand out in printData. It starts at 0, grows by one for each vector name not seen
     * before and is never reset here, so ids stay stable across reconnects.
     */
    private int vecSeqIDs;
    
   /**
    * Short option spec for the new style: a letter followed by ':' takes a value, so -S, -i and -h
    * need arguments while Q, R, e and D are plain flags.
    */
   private String options="S:X:i:r:h:p:I:U:P:t:T:y:Z:K:u:o:m:n:f:QReD";
    
  /**
   * Fills both option tables once, at class load. Each LongOpt gets a null flag, so getopt returns
   * the short letter for a long option and one switch serves both forms: --statsName message
   * reaches case 'S' in the new style or case 's' in the old.
   */
  static
  {
    newArgumentsList = new ArrayList<ParseLongArgument>();
   
    //Monitor generic options
    newArgumentsList.add(new ParseLongArgument("statsName", LongOpt.REQUIRED_ARGUMENT, 'S'));
    // Generic options shared by both styles, here with statsName on uppercase 'S'.
    newArgumentsList.add(new ParseLongArgument("vecPrefix", LongOpt.REQUIRED_ARGUMENT, 'X'));
    newArgumentsList.add(new ParseLongArgument("interval", LongOpt.REQUIRED_ARGUMENT, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", LongOpt.NO_ARGUMENT, 'D'));
    
   //JMX specific options
    newArgumentsList.add(new ParseLongArgument("host", LongOpt.REQUIRED_ARGUMENT, 'h'));
    newArgumentsList.add(new ParseLongArgument("port", LongOpt.REQUIRED_ARGUMENT, 'p'));
    newArgumentsList.add(new ParseLongArgument("user", LongOpt.REQUIRED_ARGUMENT, 'U'));
    newArgumentsList.add(new ParseLongArgument("pwd", LongOpt.REQUIRED_ARGUMENT, 'P'));
    newArgumentsList.add(new ParseLongArgument("isEncryptPwd", LongOpt.NO_ARGUMENT, 'e'));
    newArgumentsList.add(new ParseLongArgument("truststoreFile", LongOpt.REQUIRED_ARGUMENT, 't'));
    newArgumentsList.add(new ParseLongArgument("truststorePwd", LongOpt.REQUIRED_ARGUMENT, 'T'));
    newArgumentsList.add(new ParseLongArgument("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, 'y'));
    newArgumentsList.add(new ParseLongArgument("keystoreFile", LongOpt.REQUIRED_ARGUMENT, 'Z'));
    newArgumentsList.add(new ParseLongArgument("keystorePwd", LongOpt.REQUIRED_ARGUMENT, 'K'));
    newArgumentsList.add(new ParseLongArgument("isTwoWaySSL", LongOpt.NO_ARGUMENT, 'R'));
    newArgumentsList.add(new ParseLongArgument("url", LongOpt.REQUIRED_ARGUMENT, 'u'));
    newArgumentsList.add(new ParseLongArgument("searchPattern", LongOpt.REQUIRED_ARGUMENT, 'm'));
    newArgumentsList.add(new ParseLongArgument("index", LongOpt.REQUIRED_ARGUMENT, 'o'));
    newArgumentsList.add(new ParseLongArgument("pid", LongOpt.REQUIRED_ARGUMENT, 'n'));
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", LongOpt.NO_ARGUMENT, 'Q'));
    newArgumentsList.add(new ParseLongArgument("pidFile", LongOpt.REQUIRED_ARGUMENT, 'f'));
    
    // In the older table statsName is lowercase 's', 'I' is the two-way SSL flag and 'R' takes a
    // connection retry interval, whereas the new table uses 'S' and makes 'R' the SSL flag.
    OldArgumentsList = new ArrayList<ParseLongArgument>();
    
    //JMX specific options
    OldArgumentsList.add(new ParseLongArgument("host", LongOpt.REQUIRED_ARGUMENT, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", LongOpt.REQUIRED_ARGUMENT, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", LongOpt.REQUIRED_ARGUMENT, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", LongOpt.REQUIRED_ARGUMENT, 'P'));
    OldArgumentsList.add(new ParseLongArgument("interval", LongOpt.REQUIRED_ARGUMENT, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", LongOpt.NO_ARGUMENT, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", LongOpt.REQUIRED_ARGUMENT, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, 'r'));
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", LongOpt.REQUIRED_ARGUMENT, 'X'));
    OldArgumentsList.add(new ParseLongArgument("statsName", LongOpt.REQUIRED_ARGUMENT, 's'));
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", LongOpt.NO_ARGUMENT, 'e'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", LongOpt.REQUIRED_ARGUMENT, 't'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", LongOpt.REQUIRED_ARGUMENT, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", LongOpt.REQUIRED_ARGUMENT, 'Z'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", LongOpt.REQUIRED_ARGUMENT, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", LongOpt.NO_ARGUMENT, 'I'));
    OldArgumentsList.add(new ParseLongArgument("connInterval", LongOpt.REQUIRED_ARGUMENT, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", LongOpt.REQUIRED_ARGUMENT, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", LongOpt.REQUIRED_ARGUMENT, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", LongOpt.REQUIRED_ARGUMENT, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", LongOpt.REQUIRED_ARGUMENT, 'f'));
 
  }
 
  //Constructor
  public cm_async_server_stats(Server server) 
  {
    // Server-driven instance; startMonitor later writes samples to this server's client socket.
    this.server = server;
    monParam = server.monParameters;
    className = "cm_async_server_stats";
    debugLogfileName = "cm_async_server_stats_debug";
    errorLogfileName = "cm_async_server_stats_error";

    configureLogsAndParam(server.monParameters);
  }
  
  public cm_async_server_stats()
  {
    // Used by main. With no server or executor, monParam stays null and the logs are set up with
    // null parameters.
    className = "cm_async_server_stats";
    debugLogfileName = "cm_async_server_stats_debug";
    errorLogfileName = "cm_async_server_stats_error";

    configureLogsAndParam(null);
  }

  //Constructor
  public cm_async_server_stats(MonitorExecutor executor)
  { 
    // Executor-driven instance; startMonitor reads the argument string from the executor's
    // parameters.
    this.executor = executor;

    monParam = executor.getMonParameters();
    className = "cm_async_server_stats";
    debugLogfileName = "cm_async_server_stats_debug";
    errorLogfileName = "cm_async_server_stats_error";

    configureLogsAndParam(executor.getMonParameters());
  }
    
  //Make a connection to the async server
  public boolean initiateConnection(boolean retry)
  {

    // Tries to open the JMX connection until it works, the retry budget runs out or the test ends.
    // With retry false, one failure returns false at once. With retry true and maxRetryConnection
    // 3, each failure moves currRetry to 1, 2, then 3 and sleeps one interval; the fourth failure
    // finds 3 < 3 false and returns false, so there are four attempts in all.
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
   
    while(true)
    {
      try{  
          //call the function to make JMX connetion 
          createMBeanServerConnection();
        // Reset on success so that a later reconnect from runOnce gets the full retry budget
        // again.
        currRetry = 0;
        cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server[" + hostName + ":" + port + "]");

        return true;
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in creating connection to Async server - ", e);
        // Without retries the caller gets false on the first failure, with no sleep and no event
        // logged.
        if(!retry)
        {
          return false;
        }
        
        if((currRetry < maxRetryConnection))  
        {
          currRetry++;
          cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with server[" + hostName + ":" + port + "], It will retry on next inteval(" + interval + " ms). Retry Count = " + currRetry);
          logEvent("Critical", "Connection is not made with server[" + hostName + ":" + port + "], It will retry on next inteval(" + interval + " ms). Retry Count = " + currRetry);

          try {
            Thread.sleep(interval); // wait one interval before retrying
          }catch(Exception ex) {
            // An interrupted sleep is only logged; the loop still goes on to the test-over check
            // and the next attempt.
            cmonLog.debugLogStackTrace(className, "initiateConnection", "", "", "Exception in thread sleep = ", ex);
          }
          //Check if test is over
          if(isTestOver()){
            cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with server[" + hostName + ":" + port + "], Beause testrun is over");
            return false;
          }
        } 
        else 
        {
          // With maxRetryConnection 0 the very first failure lands here.
          cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          return false;
        }
      }
    }  
  }

  //Parse the command line argument
  @Override
  public boolean parseOption(String args[])
  {
    // Picks one of the two argument styles, validates the stats name and defaults the port. It
    // returns true only when sampling may start; on false, usage or the catch block has already
    // closed the monitor or logged the error.
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called. Number of arguments = " + args.length);
    
    // An empty array fails before any parsing. args must not be null, because its length is read
    // first.
    if(args.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false; 
    }
   
    try{
        // For handling of new arguments
        if(isSpecificParsingEnable(args))
        {
          // New style: sets the shared option spec and long options from this class's tables
          // before the inherited parsers run and before the getopt loop below.
          commandOptionsAsString =options;
          longopts = new LongOpt[newArgumentsList.size()];
          for(int i = 0; i < newArgumentsList.size(); i++) 
          {
            ParseLongArgument argument = newArgumentsList.get(i);
            longopts[i] = new LongOpt(argument.getArgument(), argument.getIsArgRequired(), null, argument.getShortArgument());
          }
        } 
        else // for handling of old arguments
        {
          // Old style: parseAllOptions reads every option itself. The same checks as the new path
          // then run, and the method returns without reaching the new-style code below.
          if(!this.parseAllOptions(args))
            return false;

          // intern() with != compares exact, case-sensitive text. So when statsType is exactly
          // message, e2eresponce, sparkmessage or camelmessage, the print level must be data in
          // any case. A value like Message skips this rule but still passes the case-insensitive
          // name check below.
          if(!((statsType.intern() != MESSAGESTATS.intern()) && (statsType.intern() != RESPONCESTATS.intern())
              && (statsType.intern() != SPARK_MESSAGE_STATS.intern()) && (statsType.intern() != CAMEL_MESSAGE_STATS.intern())) && !printLevel.equalsIgnoreCase("data"))
          {
            usage("Print Level should be data.");
            return false;
          }

          // Rejects any name that isn't one of the seventeen constants, ignoring case.
          if(!statsType.equalsIgnoreCase(MESSAGESTATS) && !statsType.equalsIgnoreCase(SERVICESTATS) && !statsType.equalsIgnoreCase(RESPONCESTATS)
          &&!statsType.equalsIgnoreCase(SPARK_SERVICE_STATS) && !statsType.equalsIgnoreCase(SPARK_MESSAGE_STATS)
          && !statsType.equalsIgnoreCase(CAMEL_MESSAGE_STATS) && !statsType.equalsIgnoreCase(CAMEL_SERVICE_STATS)
          &&!statsType.equalsIgnoreCase(OPTIMIZER_MESSAGE_STATS) && !statsType.equalsIgnoreCase(OPTIMIZER_SERVICE_STATS)
          &&!statsType.equalsIgnoreCase(ONERA_MESSAGE_STATS) && !statsType.equalsIgnoreCase(ONERA_SERVICE_STATS)
          &&!statsType.equalsIgnoreCase(DELTARED_MESSAGE_STATS) && !statsType.equalsIgnoreCase(DELTARED_SERVICE_STATS)
          &&!statsType.equalsIgnoreCase(SMS_MESSAGE_STATS) && !statsType.equalsIgnoreCase(SMS_SERVICE_STATS)
          &&!statsType.equalsIgnoreCase(INV_MESSAGE_STATS) && !statsType.equalsIgnoreCase(INV_SERVICE_STATS))
          {
            usage("Mandatory option [-S/--statsName <mbeanType>] should be one of them <message, service, e2eresponce, sparkservice, sparkmessage, camelmessage, camelservice, optimizermessage, optimizerservice, oneramessage, oneraservice, deltaredmessage, deltaredservice, smsmessage, smsservice, invmessage, invservice>.");
            return false;    
          }
          // Runs only when hostName is non-null and port is the empty string; otherwise the given
          // port is kept.
          if(hostName != null && port.equals("")) // using default port
          {
            cmonLog.debugLog(className, "parseOption", "", "", "Using default port for connection  = " + ASYNC_DEFAULT_PORT);
            port = ASYNC_DEFAULT_PORT;
          }
          return true; 
        }
        
        // Inherited parsers handle the generic and JMX options. A false from either ends parsing
        // before the stats name is read.
        if(!parseMonitorGenericParam(args))
          return false;
         
        if(!parseJMXOption(args))
          return false;

        boolean  isStatNameSet = false;

        // A fresh Getopt scans args from the start. Only -S is acted on here; other recognised
        // letters match no case and are passed over.
        Getopt getopt = new Getopt(className, args, commandOptionsAsString, longopts);
        // Turns off getopt's own error printing, so an unknown option comes back as '?' and is
        // only logged below.
        getopt.setOpterr(false);

        int val;

        while((val = getopt.getopt()) != -1) 
        {
          switch(val) 
          {
            // getAndCheckOptArg gets the flag saying whether -S was already seen along with the
            // option, so it can act on a repeated -S.
            case 'S':  //statsName
              statsType = getAndCheckOptArg(isStatNameSet, val, getopt);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "StatsType = " + statsType);
              isStatNameSet = true;
            break;
 
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getopt.getOptopt()); 
            break;  
          }
        }
         
        //check mandatory option
       if(!isStatNameSet)
       {
         // A missing stats name is fatal: usage logs the error and closes the monitor.
         usage("Mandatory option [-s/--statsName <mbeanType>] is required and mbean type should be one of them <message, service, e2eresponce, sparkservice, sparkmessage, camelmessage, camelservice, optimizermessage, optimizerservice, oneramessage, oneraservice, deltaredmessage, deltaredservice, smsmessage, smsservice, invmessage, invservice>.");
         return false;
       }

      // Same exact-match print level rule as in the old-style path.
      if(!((statsType.intern() != MESSAGESTATS.intern()) && (statsType.intern() != RESPONCESTATS.intern())
          && (statsType.intern() != SPARK_MESSAGE_STATS.intern()) && (statsType.intern() != CAMEL_MESSAGE_STATS.intern())) && !printLevel.equalsIgnoreCase("data"))
      {
        usage("Print Level should be data.");
        return false;
      }

      // Same case-insensitive check of the name against all seventeen constants.
      if(!statsType.equalsIgnoreCase(MESSAGESTATS) && !statsType.equalsIgnoreCase(SERVICESTATS) && !statsType.equalsIgnoreCase(RESPONCESTATS)
      &&!statsType.equalsIgnoreCase(SPARK_SERVICE_STATS) && !statsType.equalsIgnoreCase(SPARK_MESSAGE_STATS)
      && !statsType.equalsIgnoreCase(CAMEL_MESSAGE_STATS) && !statsType.equalsIgnoreCase(CAMEL_SERVICE_STATS)
      &&!statsType.equalsIgnoreCase(OPTIMIZER_MESSAGE_STATS) && !statsType.equalsIgnoreCase(OPTIMIZER_SERVICE_STATS)
      &&!statsType.equalsIgnoreCase(ONERA_MESSAGE_STATS) && !statsType.equalsIgnoreCase(ONERA_SERVICE_STATS)
      &&!statsType.equalsIgnoreCase(DELTARED_MESSAGE_STATS) && !statsType.equalsIgnoreCase(DELTARED_SERVICE_STATS)
      &&!statsType.equalsIgnoreCase(SMS_MESSAGE_STATS) && !statsType.equalsIgnoreCase(SMS_SERVICE_STATS)
      &&!statsType.equalsIgnoreCase(INV_MESSAGE_STATS) && !statsType.equalsIgnoreCase(INV_SERVICE_STATS))
      {
        usage("Mandatory option [-S/--statsName <mbeanType>] should be one of them <message, service, e2eresponce, sparkservice, sparkmessage, camelmessage, camelservice, optimizermessage, optimizerservice, oneramessage, oneraservice, deltaredmessage, deltaredservice, smsmessage, smsservice, invmessage, invservice>.");
        return false;    
      }

      // Same port default as the old style: only when a host is set and port is empty.
      if(hostName != null && port.equals("")) // using default port
      {
        cmonLog.debugLog(className, "parseOption", "", "", "Using default port for connection  = " + ASYNC_DEFAULT_PORT);
        port = ASYNC_DEFAULT_PORT;
      }

      return true; 
      }catch(Exception e){
        // Any exception while parsing raises a critical event and closes the monitor, so the
        // caller sees false and never starts sampling.
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
        logEvent("Critical", "Error in Parsing arguments");
        closeMonitor();
        return false;
      }
  }
  
  /**
   * Parses the older argument style in one pass, filling the inherited connection fields. It then
   * requires a stats name and lets validateJMXArguments judge the mix of host, port, credentials,
   * stores, search pattern, pid and pid file. It does not check which stats name was given;
   * parseOption does that afterwards.
   */
  public boolean parseAllOptions(String args[])
  {
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
    
    try
    {
      // Each flag records whether its option was seen. It is passed to getAndCheckOptArg for that
      // option, and most flags go on to validateJMXArguments.
      boolean isHostSet = false;
      boolean isPortSet = false;
      boolean isUserSet = false;
      boolean isPwdSet = false;
      boolean isStatNameSet = false;
      boolean isPrefixSet = false;
      boolean isServiceURLset =  false;
      boolean isIntervalSet = false;
      boolean isRetrySet = false;
      boolean isTrustStoreSet = false;
      boolean isTrustStorePwdSet = false;
      boolean isTrustStoreTypeSet = false;
      boolean isKeyStoreSet = false;
      boolean isKeyStorePwdSet = false;
      boolean isSearchSet = false;
      boolean isOccurenceSet = false;
      boolean isJVMIdSet = false;
      boolean isRetryIntervalSet = false;
      boolean isPidFileSet = false;
      
      //Constuct array for Long_Option 
      longopts = new LongOpt[OldArgumentsList.size()];

      // Both s and S appear in this spec, but only 's' has a case below, so -S is consumed and
      // ignored in this style.
      commandOptionsAsString = "h:p:U:P:s:S:i:u:r:X:t:T:y:Z:K:m:o:n:R:f:DIe";

      // Rebuilt on each call from the old table, replacing any long options set earlier.
      for(int i = 0; i < OldArgumentsList.size(); i++) 
      {
        ParseLongArgument argument = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(argument.getArgument(), argument.getIsArgRequired(), null, argument.getShortArgument());
      }

      Getopt getopt = new Getopt(className, args, commandOptionsAsString, longopts);
      getopt.setOpterr(false);

      int val;

      while((val = getopt.getopt()) != -1) 
      {
        switch(val) 
        {
          case 'h':  //host name
            hostName = getAndCheckOptArg(isHostSet, val, getopt);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Async Server host name = " + hostName);
            isHostSet = true;
           break;

           case 'p':  //port number
             port = getAndCheckOptArg(isPortSet, val, getopt);
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Async Server JMX port = " + port);
             isPortSet = true;
           break;

           case 'U':   //user name
             userName = getAndCheckOptArg(isUserSet, val, getopt); 
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Async Server user name = " + userName);
             isUserSet = true;
           break;

           case 'P':  //password
             password = getAndCheckOptArg(isPwdSet, val, getopt); 
             cmonLog.debugLog(className, "parseAllOptions", "", "", "Async Server password = ******");
             isPwdSet = true;
           break;

           case 's':  //statsType 
             statsType = getAndCheckOptArg(isStatNameSet, val, getopt);
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + statsType);
             isStatNameSet = true;
           break;

           case 'X':  //string vector prefix 
             vectorPrefix = getAndCheckOptArg(isPrefixSet, val, getopt);
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
             // NOPREFIX, in any case, stands for no prefix; printData then sends bare vector
             // names.
             if(vectorPrefix.equalsIgnoreCase("NOPREFIX")) 
                 vectorPrefix = "";
             isPrefixSet = true;
          break;
        
          case 't':  // trust sotre
             trustStore = getAndCheckOptArg(isTrustStoreSet, val, getopt);
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
             isTrustStoreSet = true;
           break;

            case 'T': // trust store password
               trustStorePassword = getAndCheckOptArg(isTrustStorePwdSet, val, getopt);
               cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");
               isTrustStorePwdSet = true;
            break;

           case 'y':  // trust store type
             trustStoreType = getAndCheckOptArg(isTrustStoreTypeSet, val, getopt);
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
             isTrustStoreTypeSet = true;
           break;

           case 'Z': // key store 
               keyStore = getAndCheckOptArg(isKeyStoreSet, val, getopt);
               cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
               isKeyStoreSet = true;
            break;

          case 'K': // key store password
            keyStorePassword = getAndCheckOptArg(isKeyStorePwdSet, val, getopt);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
            isKeyStorePwdSet = true;
          break;

          case 'i': //Interval
            String inter = getAndCheckOptArg(isIntervalSet, val, getopt);
            isIntervalSet = true;
            // ValidateInterval turns the text into the interval that runOnce and
            // initiateConnection sleep on between samples and retries.
            interval =  cmonUtils.ValidateInterval(inter);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + inter);
          break;

          case 'r': //Number of retry
          // A value that doesn't parse, or a negative one, becomes 60, while 0 is kept and means
          // no retries. So -r abc and -r -5 both give 60, and -r 0 stays 0.
          String connRetry =  getAndCheckOptArg(isRetrySet, val, getopt);
          isRetrySet = true;
          try
          {
            maxRetryConnection = Integer.parseInt(connRetry);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + connRetry);
          }catch(Exception e)
          {
            maxRetryConnection = 60;   // Default value is set as 60 for max retry
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + connRetry + ", Setting default value 60");
          }

          if(maxRetryConnection < 0)
          {
            maxRetryConnection = 60;   // Default value is set as 60 for max retry
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + connRetry + ", Setting default value 60");
          }
          cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
          break;

          // In this style 'I' turns on two-way SSL; in the new style 'R' plays that role.
          case 'I': //Enable Two way SSL
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
             isTwoWaySSLEnabled = true;
           break;

           case 'u':  //URL
             // The given text is mapped to a service URL before it is stored and logged.
             connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(isServiceURLset, val, getopt));
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
             isServiceURLset = true;
           break;
           
           case 'e':  //encrypt password
             isPasswordEncrypted = true;
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
           break;

           case 'D':  //debug
             // Debug logging is switched on in the shared config as soon as -D is seen, not after
             // parsing ends.
             cmonConfig.addConfigParam("debugFlag", "on");
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = " + "on"); 
           break;

           case 'm': //Search Pattern
             // Passes false instead of a seen flag, so -m may repeat. Each value is decoded and
             // appended, so two -m options give a two-item pattern list.
             String pattern = cmonUtils.decode(getAndCheckOptArg(false, val, getopt));
             searchPatternList.add(pattern);
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
             isSearchSet = true;
           break;

           case 'o': //Occurence ID
             String occur = getAndCheckOptArg(isOccurenceSet, val, getopt);
             try
             {
               occurenceID = Integer.parseInt(occur);
               cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID); 
             }catch(Exception e)
             {
               // An occurrence id that doesn't parse falls back to 1 with a stack trace in the
               // log, and parsing goes on.
               occurenceID = 1;
               cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + occur + "), Setting Default value as 1.", e);
             }
             isOccurenceSet = true;
           break;

           case 'n': // Process ID
             processID = getAndCheckOptArg(isJVMIdSet, val, getopt);
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID); 
             isJVMIdSet = true;
           break;

           case 'f': //Pid File
             processIdFilePath = getAndCheckOptArg(isPidFileSet, val, getopt);
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process id file path = " + processIdFilePath);
             isPidFileSet = true;
           break;

           case 'R':
             {
               // In this style 'R' takes the monitor retry interval, which cmonUtils validates
               // before it is stored.
               String monitorRetryIntervalStr = getAndCheckOptArg(isRetryIntervalSet, val, getopt);
               monitorRetryInterval = cmonUtils.ValidateMonitorRetryInterval(monitorRetryIntervalStr);
               cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "monitor retry interval = " + monitorRetryInterval + " ms.");
               isRetryIntervalSet = true;
               break;
             }

           // Unknown options are logged and skipped; they never fail the parse.
           case '?':
             cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getopt.getOptopt());
           break;
        }
      }
      
      // statsName is the only option this method itself requires; all other rules sit in
      // validateJMXArguments.
      if(!isStatNameSet)
      {
        usage("Mandatory option [-s/--statsName <mbeanType>] is required and mbean type should be one of them <message, service, e2eresponce, sparkservice, sparkmessage, camelmessage, camelservice, optimizermessage, optimizerservice, oneramessage, oneraservice, deltaredmessage, deltaredservice, smsmessage, smsservice, invmessage, invservice>.");
        return false;
      } 
      if(!this.validateJMXArguments(isHostSet, isPortSet, isUserSet, isPwdSet, isTrustStoreSet, isTrustStorePwdSet, isKeyStoreSet, isKeyStorePwdSet, isSearchSet, isJVMIdSet, isPidFileSet))
      {
        return false;
      }
      return true;
     } catch(Exception e) {
         // As in parseOption, an exception raises a critical event, closes the monitor and returns
         // false.
         cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
         logEvent("Critical", "Error in Parsing arguments");
         closeMonitor();
         return false;
     } 
  }

  //Logs the usage error and stops the monitor
  @Override
  public void usage(String errMsg) {
    // Logs the message as a critical event, then closes the connection and the monitor. Every
    // caller here returns false right after calling it.
    logEvent("Critical", "Error:" + errMsg);
    closeConnection();
    closeMonitor();
  }
  
  /**
   * Standalone entry point. Samples go to standard output, and isFromMain keeps runOnce looping
   * even though monParam is null, until the test ends or an error closes the monitor.
   */
  public static void main(String args[])
  { 
    cm_async_server_stats monitor = new cm_async_server_stats();
    monitor.isFromMain = true;
    monitor.outToClient = new DataOutputStream(System.out);
    if (monitor.parseOption(args))
      monitor.runOnce();
  }
  
  /**
   * Entry point when a server or executor runs the monitor. It takes the argument string from
   * whichever one was given, splits it into an array and parses it, and only on success runs the
   * sampling loop on the calling thread.
   */
  @Override
  public void startMonitor()
  {
    String stringArgs = null;
    try {
      cmonLog.debugLog(className, "startMonitor", "", "", "method called");

      if(server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        // Samples go straight to the requesting client's socket; the executor path doesn't set
        // outToClient here.
        outToClient =  new DataOutputStream(server.clientSocket.getOutputStream());
        stringArgs = server.monParameters.cmdArgs;
      } 
      else 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);

        stringArgs = executor.getMonParameters().cmdArgs;
      }

      // A false from parsing has already been logged, so the method just returns without sampling.
      if(!this.parseOption(cmonUtils.convertStringTOStringArray(stringArgs)))
        return;

     	this.runOnce();
    } catch (Exception ex) {
      // An exception here, such as a failure to get the socket stream, closes both the connection
      // and the monitor.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor exception - ", ex);
      closeConnection();
      closeMonitor();
    }
  }

  /*
  *Connects to the server and sends metric samples every interval until stopped
  */
  @Override
  public void runOnce()
  {
    // Samples once per interval until stopped. Each failed read leads to a full reconnect, and a
    // reconnect that fails after its retries ends the monitor.
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try
    {
    	// The first connect uses retries; if it still fails, the monitor is closed before any
    	// sample is sent.
    	if(!this.initiateConnection(true))
   		{
   			cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting Async server with host = " + hostName + " port = " + port);
   			closeConnection();
   			closeMonitor();
   			return;
    	}

      // Created after the first connect and again after each reconnect, which makes a new
      // connection, and reused for the samples in between.
      dataReader = new AsyncServerDataReader(cmonLog, cmonUtils, vectorPrefix, mbServerConnection, statsType, strVectorSeparator);

      // Runs while the parameters report no interrupt, or without that limit when started from
      // main. The test-over check and the failure paths are the other ways out.
      while((monParam!=null && !monParam.isInterrupted()) || isFromMain) 
      {
        // Start time of this sample, used below to keep samples about one interval apart.
        long beginTime = System.currentTimeMillis();

        // A false result means the read failed or found no metrics, and either case leads to a
        // reconnect.
        if(dataReader.getAndSetData())
        {
          printData();
        }else
        {
          cmonLog.errorLog(className, "printVector", "", "", "Connection is not made with server[" + hostName + ":" + port + "]"
              + " or Metrics are not found related to monitor");
          logEvent("Critical", "Connection is not made with server[" + hostName + ":" + port + "]"
              + " or Metrics are not found related to monitor.");
          closeConnection();
          // Reconnects with the full retry budget, since a successful connect resets currRetry.
          if(!this.initiateConnection(true))
          {
            cmonLog.errorLog(className, "getAndSetData", "", "", "Error in connecting Async server with host = " + hostName + " port = " + port);
            closeConnection();
            closeMonitor();
            return;
          }
          // The old reader holds the closed connection, so a new one is built on the new one.
          // indexResultMap is left as it is, so vector ids carry over.
          dataReader = new AsyncServerDataReader(cmonLog, cmonUtils, vectorPrefix, mbServerConnection, statsType, strVectorSeparator);
        }
          //Check if test is over
          if(isTestOver())
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
            closeConnection();
            closeMonitor();
            return;
          }

          long diffTime = System.currentTimeMillis() - beginTime;
          // Sleeps only for what is left of the interval: with interval 10000 and a sample taking
          // 1200 ms, sleepTime is 8800. A sample taking 10500 ms gives -500, and the next sample
          // starts at once.
          long sleepTime = interval - diffTime;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + diffTime + ", sleep interval = " + sleepTime);

          if(sleepTime <= 0)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diffTime + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }

          cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
          Thread.sleep(sleepTime);

      }
    }catch(Exception ex){
      // Any other exception, including an interrupted sleep, closes the connection and the monitor
      // and leaves the loop.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
      closeConnection();
      closeMonitor();
    }
  }
  
  /**
   * Sends one sample from the reader's latest data. The first time a name appears, its line is
   * id:name with prefix and separator, so the receiver can map the id to the name; after that only
   * the id is sent. Returns false only after an exception has closed the monitor, a result runOnce
   * doesn't check.
   */
  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method started");
    try
    {
      HashMap<String, Model> dataMap = dataReader.getDataMap();
      // Names present in this sample. Together with indexResultMap it goes to
      // getDeleteVectorsFromSample to build a delete message.
      HashMap<String, String> deleteVector = new HashMap<String, String>();
      
      // SAMPLE_BEGIN and SAMPLE_END brackets are sent only when monParam exists and more than one
      // sample per interval is requested.
      if(monParam != null && monParam.getNumSamples()>1)
        sendData("SAMPLE_BEGIN\n");

      if(dataMap.size() > 0) {
		// A custom entry takes over the whole sample: only its printResult is sent, other entries
		// are skipped, and no ids or delete message are produced.
		if(dataMap.containsKey("custom")){
		  Model s = dataMap.get("custom");
		  sendData(s.printResult());
		}
        else {                     
          int isNewString = 0;
          for(Map.Entry<String, Model> entry: dataMap.entrySet()) 
          {
            // Reset for each entry, so only names new to indexResultMap get the long form.
            isNewString = 0;

            if(!indexResultMap.containsKey(entry.getKey())) //newly added
            {
              isNewString = 1;
              // Post-increment, so the first new name gets 0 and the next 1. HashMap iteration
              // order isn't fixed, so when several names are new in one sample their ids follow no
              // set order.
              indexResultMap.put(entry.getKey(), vecSeqIDs++);
            }

            if(!deleteVector.containsKey(entry.getKey())) //newly added
              deleteVector.put(entry.getKey(), ""); // delete vector enry  

            String dataSample = "";
            // With prefix App and names Queue1 and Queue2 new in the first sample, the lines are
            // 0:App, the separator, Queue1|data and 1:App, the separator, Queue2|data. The next
            // sample sends just 0|data and 1|data.
            if(vectorPrefix!=null && !vectorPrefix.equalsIgnoreCase("")) 
            {
                if(isNewString == 1)
                    dataSample = indexResultMap.get(entry.getKey()) + ":" + vectorPrefix + strVectorSeparator + entry.getKey() + "|" + entry.getValue().printResult();
                else
                    dataSample = indexResultMap.get(entry.getKey()) + "|" + entry.getValue().printResult();

                cmonLog.debugLog(className, "printData", "", "", "dataSample = " + dataSample);
            } 
            else 
            {
                // With no prefix the new-name form is id:name|data, as in 0:Queue1|data, and later
                // samples send 0|data.
                if(isNewString == 1)
                    dataSample = indexResultMap.get(entry.getKey()) + ":" + entry.getKey() + "|" + entry.getValue().printResult();
                else
                    dataSample = indexResultMap.get(entry.getKey()) + "|" + entry.getValue().printResult();

                cmonLog.debugLog(className, "printData", "", "", "dataSample = " + dataSample);
            }

            sendData(dataSample);
          }

          String deleteVectorStr  = cmonUtils.getDeleteVectorsFromSample(indexResultMap,  deleteVector);

          // An empty string means there is nothing to delete, so no message is sent.
          if(!deleteVectorStr.equals(""))
          {
            cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectorStr);
            sendData(deleteVectorStr);
          }
        }
      } else {
        // An empty map only raises a critical event; the framing lines are still sent when
        // enabled.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
        logEvent("Critical", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
      }

      if(monParam != null && monParam.getNumSamples()>1)
        sendData("SAMPLE_END\n");
     }catch(Exception ex){
       // Any exception, such as a failed write, is logged as the receiver closing the connection,
       // and the connection and monitor are closed.
       cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", ex);
       logEvent("Critical", "Connection closed by netstorm");
       closeConnection();
       closeMonitor();
       return false;
     }  
     return true;
  }
  
}
