/*
 * Runs a JMX sampler for one Hadoop-family stats type. It parses command options, opens an MBean
 * server connection through the inherited JMX monitor code, then repeatedly reads MBean data with
 * a HadoopDataReader and writes the resulting lines to the client stream. isSpecificParsingEnable
 * chooses between two option layouts: in the newer one -S names the stats type and the inherited
 * helpers parse the JMX options, while in the older one, handled by parseAllOptions, -T names it
 * and -G carries the trust store password. Callers run parseOption, then initiateConnection, then
 * runOnce, as startMonitor and main do. On a sampling failure, restartMonitor waits one interval,
 * reconnects and re-enters runOnce, tracking attempts in the shared currRetry and retryFlag fields
 * until maxRetryConnection is reached.
 */
package com.dorrerio.monitoring.hadoop.jmx;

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

/**
 * Only mbeanType, the reader, the option tables and monParam are declared here; the host,
 * credential, SSL, interval, retry and connection fields that the methods below set and read come
 * from cm_jmx_monitor.
 */
public class cm_hadoop_stats extends cm_jmx_monitor implements Monitor 
{
    /**
     * Stats type taken from -S in the newer layout or -T in the older one; parseOption accepts
     * only the eleven names it compares case-insensitively, and runOnce passes the value to
     * HadoopDataReader.
     */
    private String mbeanType;
    /**
     * Rebuilt at the start of every runOnce call, so it always reads through the current
     * mbServerConnection, including one reopened by restartMonitor.
     */
    private HadoopDataReader hadoopDataReader = null;
    /**
     * Long-option table for the newer layout; each entry gives the long name, 1 if the option
     * takes a value or 0 if it is a flag, and the short letter Getopt returns for it. It is
     * static, shared by all instances and filled once in the static block.
     */
    private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
    /**
     * Long-option table for the older layout used by parseAllOptions, in the same entry format,
     * but statsName maps to 'T' and truststorePwd to 'G', so the same letter means different
     * things in the two layouts.
     */
    private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
    
    /**
     * Short-option spec for the newer layout: a letter followed by a colon takes a value, and Q,
     * R, e and D are flags. It is stored in commandOptionsAsString before the generic and JMX
     * parsers run and is reused by the -S pass.
     */
    private String options = "L:S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:QReD";
    /**
     * Parameters of the launching server or executor; the no-argument constructor leaves this
     * null, which makes printData skip the SAMPLE_BEGIN/SAMPLE_END markers.
     */
    private MonParameters monParam = null;

    static {
        //new arguments 
        newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
        newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
        newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
        newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
        newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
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
        newArgumentsList.add(new ParseLongArgument("vecPersistCount", 1, 'v'));

        
        //old arguments 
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
     * Used when a Server launches the monitor; startMonitor then writes results to this server's
     * client socket and reads the command arguments from server.monParameters.
     */
    public cm_hadoop_stats(Server server) 
    {
        this.server = server;
        monParam = server.monParameters;
        className = "cm_hadoop_stats";
        debugLogfileName = "cm_hadoop_stats_debug";
        errorLogfileName = "cm_hadoop_stats_error";
        configureLogsAndParam(server.monParameters);
    }

    /**
     * Used when a MonitorExecutor launches the monitor; server stays unset, so startMonitor takes
     * its command arguments from the executor and opens no socket stream itself.
     */
    public cm_hadoop_stats(MonitorExecutor executor) 
    {
        this.executor = executor;
        monParam = executor.getMonParameters();
        className = "cm_hadoop_stats";
        debugLogfileName = "cm_hadoop_stats_debug";
        errorLogfileName = "cm_hadoop_stats_error";
        configureLogsAndParam(executor.getMonParameters());
    }

    /**
     * Used by main for standalone runs; no server, executor or parameters are set, so monParam
     * stays null and configureLogsAndParam receives null.
     */
    public cm_hadoop_stats() 
    {
        className = "cm_hadoop_stats";
        debugLogfileName = "cm_hadoop_stats_debug";
        errorLogfileName = "cm_hadoop_stats_error";
        configureLogsAndParam(null);
    }

    /**
     * Fills the inherited connection and sampling fields from args. It returns true only when
     * parsing succeeded and mbeanType is one of the eleven supported names. It returns false on
     * empty args, a missing or unknown stats type, a failing sub-parser or any exception; in the
     * usage and exception cases the monitor has been closed before false comes back.
     */
    @Override
    public boolean parseOption(String[] args) 
    {
        cmonLog.debugLog(className, "parseOption", "", "", "Method Called. Number of arguments = " + args.length);

        // An empty array is rejected before either layout is tried.
        if(args.length == 0)
        {
            cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
            return false;
        }

        try 
        {
            // Newer layout: the inherited helpers parse the generic and JMX options, and this
            // method handles only -S/--statsName itself.
            if (isSpecificParsingEnable(args)) 
            {
                commandOptionsAsString = options;
                // longopts is filled from the newer table before parseMonitorGenericParam and
                // parseJMXOption run; its size follows the list, so each entry added in the static
                // block gets a slot here.
                longopts = new LongOpt[newArgumentsList.size()];
                ParseLongArgument monType = null;
                boolean isSet = false;

                for (int i = 0; i < newArgumentsList.size(); i++) 
                {
                    monType = newArgumentsList.get(i);
                    longopts[i] = new LongOpt(monType.getArgument(), monType.getIsArgRequired(), null, monType.getShortArgument());
                }

                if(!parseMonitorGenericParam(args))
                    return false;

                if(!parseJMXOption(args))            
                    return false;

                int c;
                // This second pass over the same args has a one-entry long-option table, so
                // --statsName is the only long name recognised. Other short letters from the full
                // spec still come back from getopt but are ignored, because the switch has cases
                // only for 'S' and '?'.
                LongOpt[] longopts1 = new LongOpt[1];
                longopts1[0] = new LongOpt("statsName", 1, null, 'S');
                Getopt g = new Getopt(className, args, commandOptionsAsString, longopts1);
                // With Getopt's own error printing off, unknown options arrive as '?' and are
                // logged below instead of being printed.
                g.setOpterr(false);

                while ((c = g.getopt())!= -1) 
                {
                    switch (c) 
                    {
                        case 'S':
                            // isSet tells getAndCheckOptArg whether -S was already seen in this
                            // pass.
                            mbeanType = getAndCheckOptArg(isSet, c, g);
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type= " + mbeanType);
                            isSet = true;
                            break;

                        case '?': // Used for random or mismatch argument - usually specified without argument
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
                            break;
                    }
                }

                // Without -S no MBean set can be chosen, so usage closes the monitor and parsing
                // fails.
                if (!isSet) 
                {
                    usage("Mandatory option [-S/--statsName <statsType>] is required and mbean type should be one of them <NameNode, DataNode, NodeManager, ResourceManager, ResourceManagerQueue, Master, zookeeper, region, historyserverjvm, historyserverrpc, historyserverugi>.");
                    return false;
                }
            } 
            else 
            {
                if(!parseAllOptions(args))            
                return false;
            }
            
            // main sets isFromMain to true, so this tells a standalone run apart from one started
            // through startMonitor.
            if(!isFromMain)
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a Separate Thread.");
            else
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a standalone programme.");

            // Both branches return earlier when no stats type option was seen. The comparison
            // ignores case: -S namenode passes, while -S JobTracker reaches usage and returns
            // false.
            if(mbeanType.equalsIgnoreCase("NameNode") || mbeanType.equalsIgnoreCase("DataNode") || mbeanType.equalsIgnoreCase("NodeManager") || mbeanType.equalsIgnoreCase("ResourceManager") || mbeanType.equalsIgnoreCase("ResourceManagerQueue") || mbeanType.equalsIgnoreCase("Master") || mbeanType.equalsIgnoreCase("zookeeper") || mbeanType.equalsIgnoreCase("region") || mbeanType.equalsIgnoreCase("historyserverjvm") || mbeanType.equalsIgnoreCase("historyserverugi") || mbeanType.equalsIgnoreCase("historyserverrpc"))
                 return true;
            else
            {
                usage("Mandatory option [-T/--statsName <mbeanType>] should be one of them <NameNode, DataNode, NodeManager, ResourceManager, ResourceManagerQueue, Master, zookeeper, region, historyserverjvm, historyserverrpc, historyserverugi>.");
                return false;
            }
        } 
        catch(Exception e) 
        {
            // Any exception during parsing logs ERR_E270, records a critical event and closes the
            // monitor before reporting failure.
            Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
            logEvent("Critical", "Error in Parsing arguments");
            closeMonitor();
            return false;
        }
    }

     
    /**
     * Parses the older layout in a single Getopt pass and writes each value straight into the
     * inherited connection, SSL, retry, interval and search fields. One boolean per option records
     * whether it was seen. These flags go to getAndCheckOptArg when an option repeats, and at the
     * end to validateJMXArguments, which judges whether the combination is enough. Returns false
     * when -T is missing, validation fails or an exception occurs.
     */
    public boolean parseAllOptions(String[] args)
    {
        cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
        try
        {
          boolean isHostSet = false, isPortSet = false, isUserNameSet = false, isPasswordSet = false, isMBeanTypeSet = false, isVetoreSet = false, isSerURLSet = false, isIntervalSet = false;
          boolean isRetrySet = false,isTrustStoreSet = false, isTrustorePwdSet = false, isTrustoreTypeSet =false , isKeyStorSet = false;
          boolean isKeyStorPwdSet = false, isSearchPsetSet = false, isOccurrenceSet = false, isProcessIdSet = false, isprocessIdFilePath = false;
          int c;
          String str;
          
          longopts = new LongOpt[OldArgumentsList.size()];
          // Short-option spec for this layout: letters followed by a colon need a value, and D, R
          // and e are flags. A letter from OldArgumentsList that is absent here would come back as
          // '?' when given in short form.
          commandOptionsAsString = "h:p:U:P:i:u:r:X:t:T:y:Z:K:m:o:n:G:f:DRe";
          ParseLongArgument config = null;

          for (int i = 0; i < OldArgumentsList.size(); i++) 
          {
              config = OldArgumentsList.get(i);
              longopts[i] = new LongOpt(config.getArgument(), config.getIsArgRequired(), null, config.getShortArgument());
          }
          
          Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);            
          g.setOpterr(false);
          
          while ((c = g.getopt()) != -1) 
          {
            switch (c) 
            {
                case 'h':
                   // Passing isHostSet tells getAndCheckOptArg whether -h appeared before; every
                   // valued option below follows the same pattern with its own flag.
                   hostName = getAndCheckOptArg(isHostSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hadoop server host = " + hostName);
                   isHostSet = true;
                   break;

                case 'p':
                   port = getAndCheckOptArg(isPortSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hadoop server JMX port = " + port);
                   isPortSet = true;
                   break;

                case 'U':
                   userName = getAndCheckOptArg(isUserNameSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hadoop server user name = " + userName);
                   isUserNameSet = true;
                   break;

                case 'P':           
                   password = getAndCheckOptArg(isPasswordSet, c, g);
                   cmonLog.debugLog(className, "parseAllOptions", "", "", "hadoop server password = ****");
                   isPasswordSet = true;
                   break;
               
                // -e takes no value; it only sets isPasswordEncrypted, whether it comes before or
                // after -P.
                case 'e':            
                   isPasswordEncrypted = true;
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
                   break;

                case 'G':
                   trustStorePassword = getAndCheckOptArg(isTrustorePwdSet, c, g); 
                   cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ****");
                   isTrustorePwdSet = true;
                   break;
              
                case 'K':
                   keyStorePassword = getAndCheckOptArg(isKeyStorPwdSet, c, g);
                   cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ****");
                   isKeyStorPwdSet = true;
                   break;

                case 'Z':
                   keyStore = getAndCheckOptArg(isKeyStorSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
                   isKeyStorSet = true;
                   break;                        

                case 'R':
                   isTwoWaySSLEnabled = true;
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
                   break;
                  
                case 't':
                   trustStore = getAndCheckOptArg(isTrustStoreSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
                   isTrustStoreSet = true;
                   break;

                case 'y':
                   trustStoreType = getAndCheckOptArg(isTrustoreTypeSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
                   isTrustoreTypeSet = true;
                   break;

                // In this layout -T is the stats type, and the trust store password uses -G
                // instead.
                case 'T':
                   mbeanType = getAndCheckOptArg(isMBeanTypeSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + mbeanType);
                   isMBeanTypeSet = true;
                   break;

                case 'r':
                   // The retry limit falls back to 60 when the value is not an integer or is
                   // negative: -r abc gives 60 and -r -5 gives 60, while -r 0 is kept as 0.
                   str = getAndCheckOptArg(isRetrySet, c, g);
                   isRetrySet = true;
                   try
                   {
                       maxRetryConnection = Integer.parseInt(str);
                       cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + str );
                   }catch(Exception e) { 
                       maxRetryConnection = 60 ;
                       cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + str + ", Setting default value 60" );
                   }
                    
                   if(maxRetryConnection < 0)
                   {
                       maxRetryConnection = 60;
                       cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + str + ", Setting default value 60" );
                   }
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
                   break ;

                case 'u':
                   // The raw -u value goes through mapURLStrToServiceURL before it is stored in
                   // connectorURL, so the log shows the mapped form.
                   connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(isSerURLSet, c, g)); 
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
                   isSerURLSet = true;
                   break;

                case 'i':
                   str = getAndCheckOptArg(isIntervalSet, c, g);
                   isIntervalSet = true;
                   // ValidateInterval turns the text into the interval that runOnce and
                   // restartMonitor sleep on; the log shows the raw text, not the validated value.
                   interval = cmonUtils.ValidateInterval(str);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + str);
                   break;

                case 'X':
                   vectorPrefix = getAndCheckOptArg(isVetoreSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
                   // The literal NOPREFIX, in any case, means no prefix; it becomes an empty
                   // string after the original value has been logged.
                   if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                       vectorPrefix = "";
                   isVetoreSet = true;
                   break;

                case 'n':
                   processID = getAndCheckOptArg(isProcessIdSet, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = "+ processID);
                   isProcessIdSet = true;
                   break;

                case 'm':
                   // -m may be repeated: false is always passed as the seen-flag, and each decoded
                   // pattern is appended to searchPatternList, so -m a -m b yields two entries.
                   String pattern = getAndCheckOptArg(false, c, g);
                   pattern = cmonUtils.decode(pattern);
                   searchPatternList.add(pattern);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
                   isSearchPsetSet = true;
                   break;

                case 'o':
                   str = getAndCheckOptArg(isOccurrenceSet, c, g);
                   try
                   {
                       // A non-numeric occurrence index falls back to 1; for example -o first
                       // gives 1.
                       occurenceID = Integer.parseInt(str);
                       cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = "+ occurenceID);
                   }
                   catch (Exception e)
                   {
                       occurenceID = 1;
                       cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + str + "), Setting Default value as 1.", e);
                   }
                   isOccurrenceSet = true;
                   break;

                case 'D':
                   // -D turns debug logging on through the config rather than through a field, so
                   // it has no seen-flag.
                   cmonConfig.addConfigParam("debugFlag", "on");
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
                   break;

                case 'f':
                   processIdFilePath  = getAndCheckOptArg(isprocessIdFilePath, c, g);
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + processIdFilePath);
                   isprocessIdFilePath = true;                         
                   break;
                  
                // With error printing off, unknown options and valued options given without a
                // value come back as '?'. They are logged and skipped, and the parse does not fail
                // because of them.
                case '?':
                   cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
                   break;
            }
         }
        
       // The stats type is the only option this method requires itself; the name is checked
       // against the supported list later, in parseOption.
       if(!isMBeanTypeSet)
       {
     	   usage("Mandatory option [-T/--statsName <statsType>] is required and mbean type should be one of them <NameNode, DataNode, NodeManager, ResourceManager, ResourceManagerQueue, Master, zookeeper, region, historyserverjvm, historyserverrpc, historyserverugi>.");
    	   return false;
       }    
        
       // Receives which host, port, credential, SSL store, search pattern, pid and pid file
       // options were seen, and returns false when the inherited rules reject that combination.
       if(!validateJMXArguments(isHostSet, isPortSet, isUserNameSet, isPasswordSet, isTrustStoreSet, isTrustorePwdSet, isKeyStorSet, isKeyStorPwdSet, isSearchPsetSet, isProcessIdSet, isprocessIdFilePath))
			return false;
       
       return true;
}catch(Exception e) 
    {
        Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
        logEvent("Critical", "Error in Parsing arguments");
        closeMonitor();
        return false;
    }
    }
     
    /**
     * Logs the given reason as an error and as a critical event, adds the full option summary as
     * another critical event, then closes both the JMX connection and the monitor. Each caller in
     * this class returns false straight after calling it.
     */
    @Override
    public void usage(String outString) 
    {      
        cmonLog.errorLog(className, "usage", "", "", outString);
        logEvent("Critical", outString);

        logEvent("Critical", "Error: Usage - " + className
                + " -h/--host <host/IP>, -p/--port <port>, -U/--user <userName>, -P/--pwd <password>, -T/--statsName <cache>,"
                + " -i/--interval <Interval in milli-seconds>, -D/--debug-on <to enable debug log>, -r/--maxRetryCount <retry count>,"
                + " -X/--vecPrefix <prefix>, -t/--truststoreFile <Trust Store file>, -T/--truststorePwd <Trust Store Password>,"
                + " -y/--truststoreFileType <Trust Store Type>, -Z/--keystoreFile <Key Store>, -K/--keystorePwd <Key Store Password>,"
                + " -e/--isEncryptPwd <Encrypted JMX Password>, -R/--isTwoWaySSL <Two Way SSL Enable>,  -u/--url <JMX URL connector>,"
                + " -n/--pid <Process ID>, -m/--searchPattern <Search Pattern>, -o/--index <Occurrence ID>, -f/--pidFile <Process Id file path>");            
        // The connection is closed before the monitor.
        closeConnection();
        closeMonitor();
    }

    /**
     * Sampling loop: each pass reads MBean data, sends it, then sleeps for whatever is left of
     * interval. It leaves by closing the monitor when the test is over, the stats type is
     * unsupported or sending fails. Any exception instead goes to restartMonitor, which reconnects
     * and calls runOnce again, so retries nest inside this call instead of returning to the
     * caller.
     */
    @Override
    public void runOnce() 
    {
        cmonLog.debugLog(className, "runOnce", "", "", "method called");
        // The reader takes the stats type, vector separator, prefix and interval set during
        // parsing, so parseOption must have succeeded before this runs.
        hadoopDataReader = new HadoopDataReader(cmonLog, mbServerConnection, mbeanType, strVectorSeparator, vectorPrefix, interval, cmonUtils);
        try 
        {
            while (true) 
            {
                // Checked at the top of every pass, so a finished test stops sampling before
                // another read.
                if (isTestOver()) 
                {
                    Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
                    closeConnection();
                    closeMonitor();
                    return;
                }
            
                long start_time = System.currentTimeMillis();  
                
                // false from getMBeanData is treated as an unsupported stats type and ends the
                // monitor without retrying, unlike an exception.
                if(!hadoopDataReader.getMBeanData())
                {
                    logEvent("Critical", "Stats : " + mbeanType + " is not supported");
                    closeConnection();
                    closeMonitor();
                    return;
                }

                // printData has already closed the connection and monitor when it returns false,
                // so this only leaves the loop.
                if(!printData())
                    return;
                
                // A complete sample after a reconnect clears retryFlag and sets currRetry back to
                // 0, so the retry limit counts restarts since the last good sample, not failures
                // over the whole run.
                if(retryFlag)
                {
                    cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again.");
                    retryFlag = false;
                    currRetry = 0;
                }
                else
                    cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully.No connection failure Occured .");

                // Sleep time is interval minus the time spent on this sample: with interval 10000
                // and 1200 ms spent, the thread sleeps 8800 ms; with 10500 ms spent the result is
                // -500 and the next sample starts at once.
                long timeTaken = System.currentTimeMillis() - start_time;
                long timeToSleep = interval - timeTaken;
                cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeTaken + ", sleep interval = " + timeToSleep);

                if (timeToSleep <= 0) 
                {
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
                    continue;
                }

                cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + timeToSleep + " ms.");
                //Thread is just sleeping for some time before next sampling 
                Thread.sleep(timeToSleep);
            }
        } 
        catch (Exception e) 
        {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
            logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
            // Without retryFlag, a failure closes the connection and starts a reconnect attempt.
            // Once a retry has started, further failures lead to another reconnect attempt.
            if(!retryFlag)
            {
              // ERR_E277 goes to the client only for this first failure.
              Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
              closeConnection();      
              restartMonitor();
            }
            else
            {
              restartMonitor();
            }
        }
    }
    
    /**
     * Waits one interval and stops if the test is over or the retry limit is reached; otherwise it
     * raises currRetry, reconnects and re-enters runOnce. retryFlag is set before the limit check,
     * so later failures in runOnce and initiateConnection take the retry path. With
     * maxRetryConnection 3 and currRetry at 0 after a good sample, the calls see 0, 1 and 2 and
     * reconnect, and the fourth sees 3 and closes the monitor.
     */
    public void restartMonitor()
    {
      cmonLog.debugLog(className, "restartMonitor", "", "", "Method started for retry count = " + currRetry);
      try
      {
         // The one-interval pause comes before anything else; an interrupted sleep is only logged
         // and the retry goes ahead.
         Thread.sleep(interval);
      } catch (InterruptedException e) { cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval."); }
      
      //Checking if test is over or not
      if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
        cmonLog.debugLog(className, "restartMonitor", "", "", "Test is over = " + strTestRun);
        closeMonitor();
        return;
      }
      retryFlag = true;
      //Comparing with the maximum retry limit
      if(currRetry >= maxRetryConnection)
      {
       Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);   
       cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for "+ currRetry +" time. Maximum limit '"+ maxRetryConnection +"' reached for retrying a new connection. Closing the Monitor.");
       closeMonitor();
       return;
      }
          
      // currRetry rises before the reconnect attempt, so the count includes an attempt that then
      // fails inside initiateConnection.
      currRetry++;
          
      //making a new connection with the mbean
      cmonLog.debugLog(className, "restartMonitor", "", "", "Making a new connection .");
      // If this connect fails, initiateConnection finds retryFlag set and calls restartMonitor
      // again, which applies the same limit check.
      initiateConnection();
      cmonLog.debugLog(className, "restartMonitor", "", "", "Calling RunOnce method again.");
      // Re-entering runOnce rebuilds the HadoopDataReader around the new connection.
      this.runOnce();
    }
     

    /**
     * Sends the reader's formatted lines to the client in order. They are framed by SAMPLE_BEGIN
     * and SAMPLE_END only when monParam exists and asks for more than one sample. A null or empty
     * list sends only those markers, if they apply. Any send failure closes the connection and
     * monitor and returns false, so runOnce stops.
     */
    private boolean printData()
    {
        cmonLog.debugLog(className, "printData", "", "", "Method started");
        // printResult is called outside the try block, so an exception from it reaches runOnce's
        // catch and triggers a reconnect instead of the close path below.
        ArrayList<String> values = hadoopDataReader.printResult();
        try 
        {
            if(monParam != null && monParam.getNumSamples() > 1)
                this.sendData("SAMPLE_BEGIN\n");

            if(values != null && values.size() > 0)
            {
                for (String result : values) 
                {
                    cmonLog.debugLog(className, "printData", "", "", "Result = " + result);
                    this.sendData(result);
                }
            }

            if(monParam != null && monParam.getNumSamples() > 1)
                this.sendData("SAMPLE_END\n");
        } 
        catch (Exception e) 
        {
            Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
            logEvent("Critical", "Connection closed by netstorm");
            closeConnection();
            closeMonitor();
            return false;
        }
        return true;
    }

    /**
     * Opens the MBean server connection through the inherited createMBeanServerConnection. If the
     * first connection fails while retryFlag is still false, the monitor is closed; during a
     * retry, control goes back to restartMonitor, which counts the attempt against the limit.
     */
    public void initiateConnection()
    {
        cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started" );
        try
        {
            createMBeanServerConnection();
        } catch (Exception e) 
            {
                Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
                if(!retryFlag)
                {
                    Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
                    closeConnection();
                    closeMonitor();
                }
                else
                    restartMonitor();
            }     
    }
    
    /**
     * Entry point under a Server or MonitorExecutor: it picks the output stream and command string
     * from whichever launched it, then runs parseOption, initiateConnection and runOnce in that
     * order. runOnce loops until the test ends or the monitor is closed, so this call blocks for
     * that time.
     */
    @Override
    public void startMonitor()
    {
        try 
        {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
          String cmdAruguments = null;
          // server is set only by the Server constructor; otherwise the command string comes from
          // the executor and outToClient is not assigned here.
          if (server != null) {
             cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server.");
             outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
             cmdAruguments = server.monParameters.cmdArgs;
          } 
          else 
           {
             cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor.");
             cmdAruguments = executor.getMonParameters().cmdArgs;
          }
          
          // The whole argument list arrives as one string and is split into an array first; a
          // false parse result returns at once, because parseOption has already logged the reason.
          if (!this.parseOption(cmonUtils.convertStringTOStringArray(cmdAruguments))) 
          {
             return;
          }
          initiateConnection();
          runOnce();
      } catch (Exception e) 
           {
          Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
          cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
          closeConnection();
          closeMonitor();
      }
    }
    
    /**
     * Standalone run: it parses the command-line args, writes samples to standard output through a
     * DataOutputStream, then connects and samples until the monitor stops. No Server or executor
     * is involved, so monParam is null and samples are sent without SAMPLE_BEGIN/SAMPLE_END
     * markers.
     */
    public static void main(String[] args)
    {
        cm_hadoop_stats cmHadoop = new cm_hadoop_stats();    
        cmHadoop.isFromMain = true;
        cmHadoop.outToClient = new DataOutputStream(System.out);
        if(!cmHadoop.parseOption(args))
            return;     
        
        cmHadoop.initiateConnection();
        cmHadoop.runOnce();
    }
}
