/*
 * Collects metrics from a Prometheus exporter and writes them as samples to the output stream
 * inherited from the HTTP monitor base class. A constructor fixes the launch mode: standalone
 * through main, inbound with a Server, or outbound with a MonitorExecutor. Each mode keeps the
 * monitor parameters and any metric configuration text supplied with them. startMonitor fetches
 * the argument string for that mode and hands it to parseOption, which fills a
 * PrometheusConfiguration and the shared GenericRestConfiguration. runOnce runs only if parsing
 * returns true; it gets a reader for the configured exporter type, initializes it and then loops
 * collecting, sending and sleeping, counting consecutive failed samples.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import monitor.common.CmonConfig;

public class cm_prometheus_monitor extends cm_http_monitor_ex
{

  /**
   * Chosen in runOnce from the exporter type and null before that, which is why the error paths
   * check it before shutting down its threads.
   */
  private PrometheusDataReader dataReader = null;
  /**
   * Created anew on every parseOption call and read by runOnce, so parseOption must run before
   * runOnce.
   */
  private PrometheusConfiguration configuration = null;
  /**
   * Metric configuration text copied from the monitor parameters at construction, before the
   * constructor calls clearMonConfig on them.
   */
  private String monConfig = null;
  /**
   * Its isInterrupted flag ends the collection loop in runOnce; it stays null after the
   * no-argument constructor, so standalone runs depend on isFromMain instead.
   */
  private MonParameters monParam = null;
  private String errMsg = "";
  /**
   * Holds credentials and proxy settings; parseOption obtains it from getGenericRestConfiguration
   * and fills it from the -u, -p, -K, -P, -T and -e options.
   */
  private GenericRestConfiguration genericRestConfig = null;

  public final static String KUBERNETES_OVERL_ALL_SUMMARY_STATS = "OverallSummary";
  public final static String KUBERNETES_NAMESPACE_SUMMARY_STATS = "NamespaceSummary";
  public final static String KUBERNETES_POD_DEPLOYMENT_STATS = "KubernetesPodDeployment";
  public final static String APPLICATION_HEALTH_STATS = "ApplicationHealth";
  public final static String KUBERNETES_NODE_STATS = "KubernetesNode";

  /**
   * Standalone constructor used by main; it passes null to configureLogsAndParam and leaves
   * server, executor and monParam null.
   */
  public cm_prometheus_monitor()
  {
    className = "cm_prometheus_monitor";  
    debugLogfileName = "cm_prometheus_monitor_debug"; 
    errorLogfileName = "cm_prometheus_monitor_error";
    configureLogsAndParam(null);
    
    setLogger(this.cmonLog);
  }
  
  /**
   * Inbound constructor; keeping the Server lets startMonitor take the output stream and arguments
   * from it.
   */
  public cm_prometheus_monitor(Server server)
  {
    className = "cm_prometheus_monitor";  
    debugLogfileName = "cm_prometheus_monitor_debug";
    errorLogfileName = "cm_prometheus_monitor_error";
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    // The text is read before clearMonConfig is called; swapping the two steps would leave
    // monConfig holding whatever remains after clearing.
    monConfig = server.monParameters.getMonConfig();
    server.monParameters.clearMonConfig();
    setLogger(cmonLog);
  }
  
  /**
   * Outbound constructor with the same steps as the inbound one, reading the parameters from the
   * executor; server stays null, and startMonitor uses that to tell the modes apart.
   */
  public cm_prometheus_monitor(MonitorExecutor executor)
  {
    className = "cm_prometheus_monitor";  
    debugLogfileName = "cm_prometheus_monitor_debug";
    errorLogfileName = "cm_prometheus_monitor_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    monConfig = executor.getMonParameters().getMonConfig();
    executor.getMonParameters().clearMonConfig();
    setLogger(cmonLog);
  }
  
  /**
   * Default metric file path used when no -f option is given: the work path, then bin, then
   * prometheus_metrics.json, joined with the platform separator, so on a Unix-like system a work
   * path of /opt/w gives /opt/w/bin/prometheus_metrics.json.
   */
  private String getPrometheusConfigFilePath()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(CmonConfig.getCmonWorkPath());
    sb.append(File.separator);
    sb.append("bin");
    sb.append(File.separator);
    sb.append("prometheus_metrics.json");
    return sb.toString();
  }

  /**
   * Entry point for threaded runs, in both inbound and outbound mode.
   */
  public void startMonitor()
  {
    try 
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      // With isFromMain false, the loop in runOnce continues only while monParam is present and
      // not interrupted.
      isFromMain = false;
      String args = null;

      // A null server is taken to mean outbound mode, and the executor is then used without a null
      // check.
      if(server != null) // inbound mode
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        // Only inbound mode assigns outToClient here.
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      // cmonUtils splits the argument string into an array for Getopt; if parsing fails the
      // monitor is closed with code 0 instead of collecting.
      if(parseOption(cmonUtils.convertStringTOStringArray(args)))
        runOnce();
      else
        closeMonitor((byte) 0);

    }
    catch (Exception ex) 
    {
      // Anything thrown in this method is reported under ERR_E309 and its stack trace is logged.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  /**
   * Returns true only when option handling and the checks after it finish without throwing. Values
   * go into three places: the configuration, the inherited fields interval, vectorPrefix,
   * maxRetryConnection and maxVecPersistCount, and genericRestConfig. Failed checks are reported
   * through usage.
   */
  public boolean parseOption(String[] nargv)
  {
    boolean retVal = false;
    genericRestConfig = getGenericRestConfiguration();
      
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    try {
        // Seeds the configuration from the inherited defaults so that options left out keep those
        // values; options seen in the loop overwrite them.
        configuration = new PrometheusConfiguration();
        configuration.setInterval(interval);
        configuration.setVectorPrefix(vectorPrefix);
        configuration.setVectorSeperator(strVectorSeparator);
        configuration.setMaxRetryCount(maxRetryConnection);
        // Configuration text from the parameters is applied only when it is non-empty.
        if(monConfig != null && !monConfig.equals(""))
        {
          configuration.setMonConfig(monConfig);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Prometheus Metric Configuration is loaded from CONFIG.");  
        }
        
        ArrayList<String> positiveFilterList = null; 
        ArrayList<String> negativeFilterList = null; 
        
        // Each flag records that its option has been seen and is handed to getAndCheckOptArg; the
        // checks after the loop read the URL, credential, stats name, proxy and config file flags.
        boolean baseURLSet = false;        
        boolean usernameSet = false;
        boolean passwSet = false;
        boolean intervalSet = false;
        boolean vectorPrefixSet = false;
        boolean proxyUrlSet = false;
        boolean proxyUserSet = false;
        boolean proxyPassSet = false;
        boolean maxRetryCountSet = false;
        boolean statsNameSet = false;
        boolean vecPersistCountSet = false;
        boolean readTimeout = false;
        boolean nThreads = false;
        boolean configFileSet = false;
        boolean debugLevelSet = false;
        boolean thresholdVal = false;

        // Minus one means the option was not given and one means it was; these three only record
        // the choice.
        int showDisabledGraphSet = -1;
        int discardGarbageSet = -1;
        int logJsonSet = -1;

        // Incremented for each non-empty filter option; a nonzero count makes the code after the
        // loop set the filter type. Two -Y options count as two, but the list from the last one
        // replaces the earlier list.
        int positiveFilterSet = 0;
        int negativeFilterSet = 0;
        boolean configMetricSet = false;
        boolean excludeNumCharSet = false;
        boolean posFilterSet = false;
        boolean negFilterSet = false;
        boolean vectorRepSymbolsSet = false;
        
        // Each long name maps to the short letter in its LongOpt, so the switch below handles both
        // forms; the array size has to match the number of entries.
        LongOpt[] long_options = new LongOpt[26];

        long_options[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
        long_options[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
        long_options[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
        long_options[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');
        long_options[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
        long_options[5] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');        
        long_options[6] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
        long_options[7] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');        
        long_options[8] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');        
        long_options[9] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
        long_options[10] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
        long_options[11] = new LongOpt("VecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
        long_options[12] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'q');        
        long_options[13] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e'); 
        long_options[14] = new LongOpt("nThreads", LongOpt.REQUIRED_ARGUMENT, null, 't'); 
        long_options[15] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f'); 
        long_options[16] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd'); 
        long_options[17] = new LongOpt("isShowDisabledGraph", LongOpt.NO_ARGUMENT, null, 'M');
        long_options[18] = new LongOpt("thresholdVal", LongOpt.REQUIRED_ARGUMENT, null, 'h');
        long_options[19] = new LongOpt("isDiscardThresholdVal", LongOpt.NO_ARGUMENT, null, 'b');
        long_options[20] = new LongOpt("isLogJson", LongOpt.NO_ARGUMENT, null, 'j');

        long_options[21] = new LongOpt("configMetric", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
        long_options[22] = new LongOpt("excludeChar", LongOpt.REQUIRED_ARGUMENT, null, 'n');
        long_options[23] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
        long_options[24] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
        long_options[25] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'R');

        // A letter followed by a colon takes an argument, while D, e, M, b and j take none; this
        // string has to stay in step with long_options.
        Getopt g = new Getopt(className, nargv, "U:u:p:i:X:T:P:K:r:s:v:t:q:f:h:Q:n:d:Y:Z:R:DeMbj", long_options);
        // With opterr off, unknown options reach the '?' case instead of being printed by Getopt.
        g.setOpterr(false); // We'll do our own error handling

        int c;
        // getopt returns -1 once all options have been consumed.
        while ((c = g.getopt()) != -1) 
        {
          switch (c) 
          {
          //Prometheus base URL     
          case 'U':
            String baseURL = null;
            baseURL = getAndCheckOptArg(baseURLSet, c, g);
            // A null or empty URL is not stored, but the flag is still set below, so the
            // missing-URL check after the loop passes.
            if(baseURL != null && !baseURL.equals("")) 
            {
                configuration.setBaseRequestURL(baseURL);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting PROMETHEUS Base URL = " + baseURL);
            }
            baseURLSet = true;
            break;

            //Prometheus User
          case 'u':
                // Stored as returned, with no check for an empty value.
                genericRestConfig.setUserName(getAndCheckOptArg(usernameSet, c, g));
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Username = " + genericRestConfig.getUserName());
                usernameSet = true;
                break;
              //Prometheus Password  
            case 'p':
              genericRestConfig.setPassword(getAndCheckOptArg(passwSet, c, g));
              passwSet = true;
              break;
            //Prometheus Proxy UserName
            case 'K':
              genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Username = " + genericRestConfig.getProxyUser());
              proxyUserSet = true;
              break;
            //Prometheus Proxy Password
            case 'P':
              genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPassSet, c, g));
              proxyPassSet = true;
              break;
            //Prometheus Proxy URL
            case 'T':
              String proxyUrl = getAndCheckOptArg(proxyUrlSet, c, g);
              String[] arr = proxyUrl.split(":");
              if(arr.length < 2)
              {
                  usage("Invalid Proxy URL: "+proxyUrl+". Proxy Url should contain Proxy IP and Port as = IP:Port");
              }

              genericRestConfig.setProxyHost(arr[0]);
              try
              {
                genericRestConfig.setProxyPort(Integer.parseInt(arr[1]));
              }
              catch(NumberFormatException ne)
              {
                usage("Invalid Poxy Port: "+arr[1]+". Port should be numeric and value should be less then 65535.");
              }
              proxyUrlSet = true;
              break;
            // Monitor interval
            case 'i':            
              // The validated value is also the loop period in runOnce, which subtracts
              // millisecond durations from it, so it is treated as milliseconds there.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, c, g));
              configuration.setInterval(interval);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Interval = " + interval);
              intervalSet = true;
              break;
            // Prometheus Debug on/off    
            case 'D':
              // Sets debugFlag on through the configuration parameters; this option takes no
              // argument.
              cmonConfig.addConfigParam("debugFlag", "on");
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
              break;
            // Prometheus default Prefix    
            case 'X':
              // The value NOPREFIX, in any letter case, becomes an empty prefix.
              vectorPrefix = getAndCheckOptArg(vectorPrefixSet, c, g); 
              if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                  vectorPrefix = "";
                
              configuration.setVectorPrefix(vectorPrefix);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector Prefix = " + vectorPrefix);
              vectorPrefixSet = true;
              break; 
              //Retry Count //Number of time to retry in case response not found
            case 'r':
              try
              { 
                // A non-numeric value is logged and the earlier count stays; this count also
                // limits consecutive failed samples in runOnce.
                maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryCountSet, c, g));
                configuration.setMaxRetryCount(maxRetryConnection);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection : " + maxRetryConnection);
              }
              catch(NumberFormatException ne)
              {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", ne);
              }              
              maxRetryCountSet = true;
              break;  
              //Agent Vector Persist Count
            case 'v':
              try
              {
                // A non-numeric value is logged and the earlier persist count stays.
                maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, c, g));
                configuration.setMaxVecPersistCount(maxVecPersistCount);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max number of Vector Persist = " + maxVecPersistCount);
              }
              catch(NumberFormatException ne)
              {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Vector Persist Count passed.", ne);
              }
              vecPersistCountSet = true;
              break;  
              //Read timeout
            case 'q':
              try
              {
                // The read timeout is stored as the maximum response get time; a non-numeric value
                // leaves the configuration default.
                int maxResponseGetTime = Integer.parseInt(getAndCheckOptArg(readTimeout, c, g));
                configuration.setMaxResponseGetTime(maxResponseGetTime);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Response Get time = " + maxResponseGetTime);
              }
              catch(NumberFormatException ne)
              {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Response Getting Time passed.", ne);
              }
                
              readTimeout = true;
              break;
            //Prometheus Stats Name
            case 's':              
                // The exporter type picks the reader through the factory in runOnce, which is why
                // the check after the loop requires it.
                String statsName = getAndCheckOptArg(statsNameSet, c, g);
                configuration.setExporterType(statsName);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Configured Exporter = " + statsName);
                statsNameSet = true;
                break;   
            case 'f':
              String configFilePath = getAndCheckOptArg(configFileSet, c, g);
              // An explicit path replaces the default built by getPrometheusConfigFilePath.
              configuration.setMetricConfigFilePath(configFilePath);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Prometheus Configuration file path = " + configFilePath);
              configFileSet = true;
              break;
            //Prometheus encrypted password    
            case 'e':
              // Marks the stored password as encrypted; this option takes no argument.
              genericRestConfig.setEncryptedPassword(true);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Encrypted password.");
              break;
              //Prometheus thread Count     
            case 't':
              try
              {
                // A non-numeric thread count is logged and the configuration keeps its own value.
                int threadCount = Integer.parseInt(getAndCheckOptArg(nThreads, c, g));
                configuration.setThreadCount(threadCount);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting thread count = " +threadCount);
              }
              catch (NumberFormatException e)
              {
               cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Thread count passed.", e);
              }
              nThreads = true;
              break;
            case 'd':
              try 
              {
                String debugLevel = getAndCheckOptArg(debugLevelSet, c, g);
                // Byte.parseByte accepts -128 to 127, so "3" enables the level-3 sample logging in
                // runOnce, while "300" throws NumberFormatException and the earlier level stays.
                cmonLog.debugLevel = Byte.parseByte(debugLevel);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
              } 
              catch (NumberFormatException e)
              {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", e);
              }
              debugLevelSet = true;
              break;

              //Prometheus Display Disabled Graph 		
            case 'M':   // Turn off showing disabled graphs
              // Flag option with no argument; it only switches the setting off.
              configuration.setShowDisabledGraph(false);
              showDisabledGraphSet = 1;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Show Disabled Graph Mode False.");
              break;
              //Prometheus Threshold value
            case 'h':   
              try
              { 
                // On a non-numeric value the configuration keeps its current threshold, which the
                // log message reports.
                int value = Integer.parseInt(getAndCheckOptArg(thresholdVal, c, g));
                configuration.setDiscardGraphThresholdValue(value);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Discard threshold value = " + value);
              }
              catch(NumberFormatException ne)
              {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid PCT Graph Threshold value passed. So setting default value = " +configuration.getDiscardGraphThresholdValue(), ne);
              }
              thresholdVal = true;
              break;
            case 'b':   // Turn off discarding of garbage values
              // Flag option with no argument; it turns off discarding of garbage values in the
              // configuration.
              configuration.setDiscardGarbageValue(false);
              discardGarbageSet = 1;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Disacard Pct graph threshold value as false.");
              break;
            case 'j':
              // Flag option with no argument; it turns on JSON dump logging in the configuration.
              configuration.setEnableLogDumpJSON(true);
              logJsonSet = 1;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug on for Dump JSON.");
              break;  
            // Important Vector Config Parameters
            case 'Q':
              // The whole argument is passed on unsplit.
              String configMetricList = getAndCheckOptArg(configMetricSet, c, g);
              configuration.setConfigMetric(configMetricList);
              configMetricSet = true;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ConfigMetric = " + configMetricList);
              break;

            case 'n':
              try
              { 
                // A non-numeric count is logged and the configuration keeps its value.
                int value = Integer.parseInt(getAndCheckOptArg(excludeNumCharSet, c, g));
                configuration.setExcludeNumOfChar(value);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Number of trimmed char = " + value);
              }
              catch(NumberFormatException ne)
              {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Exclude Character Number passed.", ne);
              }
              excludeNumCharSet = true;
              break;
            case 'Y':   // Positive Filter 
              // Splits on '|' and trims each part, so "a | b|c" gives [a, b, c]; a later -Y
              // replaces the list from an earlier one.
              String positiveFilterInfo = getAndCheckOptArg(posFilterSet, c, g);
              if(positiveFilterInfo != null && !positiveFilterInfo.equals("")) 
              {
                String[] temp = positiveFilterInfo.split("\\|");
                positiveFilterList = new ArrayList<>();
                 
                for(int i = 0; i < temp.length; i++)
                  positiveFilterList.add(temp[i].trim());

                configuration.setPositiveFilterList(positiveFilterList);
                positiveFilterSet++;
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting positive filter list = " + positiveFilterInfo);
              }
              posFilterSet = true; 
              break;   

            case 'Z': //Negative Filter
              // Split and trimmed the same way as the positive filter, on '|'.
              String neativeFilterInfo = getAndCheckOptArg(negFilterSet, c, g);
              if(neativeFilterInfo != null && !neativeFilterInfo.equals("")) 
              {
                String[] temp = neativeFilterInfo.split("\\|");
                negativeFilterList = new ArrayList<>();
                 
                for(int i = 0; i < temp.length; i++)
                  negativeFilterList.add(temp[i].trim());
                
                configuration.setNegativeFilterList(negativeFilterList);
                negativeFilterSet++;
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting negative filter list = " + neativeFilterInfo);
              }
              negFilterSet = true; 
              break;  
            case 'R': //Vector Replace Symbols
              try
              { 
                // Stored exactly as given.
                String repSymbols = getAndCheckOptArg(vectorRepSymbolsSet, c, g);
                configuration.setVectorReplaceSymbols(repSymbols);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector replacement symbols = " + repSymbols);
              }
              catch(NumberFormatException ne)
              {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", ne);
              }
              vectorRepSymbolsSet = true;
              break;                  
            // Getopt returns '?' for an unknown option, and also for a required argument that is
            // missing; these are logged and skipped.
            case '?':
                cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
                break;
          }
        }

        cmonLog.debugLogAlways(className, "parseOption", "", "", "Configured Monitor Arguments = " + configuration.toString());

        // Checks run after all options are read: base URL, credentials given together, stats name,
        // and proxy credentials whenever a proxy URL is set.
        if(!baseURLSet)
        {
            Utils.logErrorMsg(className, outToClient, "ERR_E203", "Prometheus base URL <-U/--url> is missing.", executor, cmonLog);
            usage("Prometheus base URL <-U/--url> is missing.");
        }
          
        // Exclusive or: both user and password must be given, or neither.
        if((usernameSet && !passwSet) || (!usernameSet && passwSet))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either [--user or --pwd] is missing", executor, cmonLog);
          usage("For Basic Authentication Username <-u/--user> and Password <-p/--pwd> are required.");
        }

        if(!statsNameSet)
        {
         usage("Prometheus Exporter <-s/--statsName> is missing.");
        }
        // A proxy URL needs both the proxy user and the proxy password.
        if(proxyUrlSet && (!proxyUserSet || !proxyPassSet)){
            Utils.logErrorMsg(className, outToClient, "ERR_E190", "Monitor parameter proxy url <-T/--proxyUrl> should required <-K/--proxyUser> and <-P/--proxyPwd>.", executor, cmonLog);
            usage("Monitor parameter proxy url <-T/--proxyUrl> should required <-K/--proxyUser> and <-P/--proxyPwd>.");
        }

        if(!configFileSet)
        {        
            configuration.setMetricConfigFilePath(getPrometheusConfigFilePath());
        }    
          
        // When both filter kinds are given, setFilterType is called twice and the negative type is
        // the last one set; setFilters returning true is treated as a format error.
        if(positiveFilterSet != 0)
        {
           configuration.setFilterType(PrometheusConfiguration.POSITIVE_FILTER);
            
           if(configuration.setFilters(positiveFilterList, cmonLog)) 
           {
              Utils.logErrorMsg(className, outToClient, "ERR_E221", "Positive filter is not in correct format.", executor, cmonLog);
              usage("Positive filter is not in correct format.");
           }
        }
        
        if(negativeFilterSet != 0)
        {
           configuration.setFilterType(PrometheusConfiguration.NEGATIVE_FILTER);
            
           if(configuration.setFilters(negativeFilterList, cmonLog)) 
           {
              Utils.logErrorMsg(className, outToClient, "ERR_E208", "Negative filter is not in correct format.", executor, cmonLog);
              usage("Negative filter is not in correct format.");
           }
        }
          
        // Reached only when nothing above threw.
        retVal = true;      
    } 
    catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor arguments.", e);
    }
    return retVal;
  }

  /**
   * Order matters: get the reader from the factory, initialize it, drop the configuration text,
   * build the metric URLs, then loop. Each setup failure is reported and the monitor is closed.
   */
  public void runOnce() 
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try 
    {
      dataReader = PrometheusDataReaderFactory.getDataReaderFactory().getDataReader(configuration.getExporterType());

      StringBuilder errMsg = new StringBuilder();
      // initialize writes its failure reason into errMsg, and that reason is both logged as an
      // error and raised as a Critical event.
      if (!dataReader.initialize(this, cmonConfig, cmonLog, cmonUtils, configuration, errMsg)) 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E318", errMsg.toString(), executor, cmonLog);
        logEvent("Critical", errMsg.toString());
        closeMonitor((byte) 0);
        return;
      }
      // Cleared only after a successful initialize, so the reader has had the configuration text
      // before it is dropped.
      configuration.setMonConfig(null);
      
      if(!dataReader.metricURLParse())
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E247", "Unable to create URL for Exporter = " + configuration.getExporterType(), executor, cmonLog);
        logEvent("Critical", "Unable to create URL for Exporter = " + configuration.getExporterType());    
        closeMonitor((byte) 0);
        return;
      }      
      
      // Counts consecutive failed samples; it is reset to zero after each success.
      int retryCount = 0;
      
      // Since && binds tighter than ||, this reads as (monParam present and not interrupted) or
      // isFromMain, so standalone runs ignore interruption.
      while (monParam != null && !monParam.isInterrupted() || isFromMain) 
      {
          if(isTestOver()) 
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.", executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);

            if(dataReader != null)
              dataReader.shutDownThreadExecutor();

            logEvent("Critical", "Error: Test is over = " + strTestRun);
            closeMonitor((byte) 0);
          }
          // Start time of the sample, used below to shorten the sleep.
          long startTime = System.currentTimeMillis();
          ArrayList finalData = null;
          boolean isSetData = dataReader.parseAndSetData();
          // SAMPLE_BEGIN and SAMPLE_END wrap the data only when more than one sample is
          // configured.
          if (monParam != null && monParam.getNumSamples() > 1) 
          {
            sendData("SAMPLE_BEGIN\n");
          }
          // A failed sample raises the retry count, logs a Major event and, when vectors are
          // already registered in vecSeqMap, sends the delete message built from them.
          if(!isSetData)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
            retryCount++;
            //generate event
            logEvent("Major", "Monitor is retrying to capture data with Retry count = " + retryCount);
            if(dataReader.vecSeqMap.size() > 0 )
            {
              // getDeleteVectorsFromSample is called only when vecSeqMap has entries, and a null
              // result sends nothing.
              ArrayList deleteVecFromSample = getDeleteVectorsFromSample(dataReader.vecSeqMap, new HashSet<>(),0);
              // Send delete vector message
              if(deleteVecFromSample != null) {
                cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message = " + deleteVecFromSample);
                sendData(deleteVecFromSample); 
              }
            }
            // With maxRetryConnection 3, the third consecutive failure reaches this branch; a
            // success in between resets the count.
            if(retryCount >= maxRetryConnection) 
            {
              if(dataReader != null)
                dataReader.shutDownThreadExecutor();

              Utils.logErrorMsg(className, outToClient, "ERR_E308", "Error: No data found and retry count has been exhausted So going to close monitor.", executor, cmonLog);
              logEvent("Critical", "Error: No data found and retry count has been exhausted So going to close monitor.");
              closeMonitor((byte) 0);
            }
          }
          else
          {
            retryCount = 0;
            // On success the reader turns the parsed data into output lines; the full sample is
            // logged only at debug level 3 or above.
            finalData = dataReader.generateMetricData();
            if(cmonLog.debugLevel >= 3)
              cmonLog.debugLog(className, "runOnce", "", "", "Successfully capture data is - " + finalData);
          } 

          // Runs after both a failed and a successful sample; a false result from sendData is
          // treated as critical.
          if(!sendData(finalData))
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", "Unable to send data to NS/NDE.", executor, cmonLog);
            logEvent("Critical", "Error: Unable to send data to NS/NDE.");
            closeMonitor((byte) 0);         
          }

          if (monParam != null && monParam.getNumSamples() > 1) 
          { // if maxsamples > 1 then write sample end
            sendData("SAMPLE_END\n");
          }
          // Sleep time is the interval minus the time spent: with an interval of 10000 and 2500
          // spent it sleeps 7500; with 10000 or more spent the result is below 1 and the next
          // sample starts at once; with 0 spent it sleeps the full interval.
          long tmpInterval = System.currentTimeMillis() - startTime;
          long sleepInterval = interval;

          if(tmpInterval > 0)
          {
            sleepInterval = interval - tmpInterval;
            if(sleepInterval < 1)
            {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " +tmpInterval+ " is more then or equal inteval, so monitor continue to next sample.");
              continue;
            }
          }
          
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " +tmpInterval+ ", sleep interval = "+sleepInterval);
          Thread.sleep(sleepInterval);
      }
    } 
    catch (Exception e) 
    {
      // Any exception stops the reader's threads when a reader exists, is reported under ERR_E277
      // and closes the monitor through the no-argument closeMonitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      if(dataReader != null)
        dataReader.shutDownThreadExecutor();
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      closeMonitor();
    }
  }

  /**
   * Raises a Critical event with the message and closes the monitor with code 0; control then
   * returns to the caller.
   */
  public void usage(String errMsg) 
  {
    logEvent("Critical", "Error Usage : " + errMsg);
    closeMonitor((byte) 0);
  }

  /**
   * Standalone run: standard output is the data stream, and isFromMain keeps the loop going
   * because monParam is null here.
   */
  public static void main(String[] args) 
  {
    cm_prometheus_monitor obj = new cm_prometheus_monitor();
    
    obj.outToClient = new DataOutputStream(System.out);
    obj.isFromMain = true;
    if(obj.parseOption(args))
        obj.runOnce();
  }
}
