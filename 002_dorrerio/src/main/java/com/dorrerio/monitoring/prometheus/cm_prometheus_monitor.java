/*
 * Runs a Prometheus monitor: it turns command-line options into a PrometheusConfiguration and a
 * GenericRestConfiguration, picks a data reader by exporter type, and then repeats a sample cycle
 * until the parameters are interrupted. In each cycle the reader fetches and parses data, the
 * resulting metric lines are sent to the client, and the thread sleeps for whatever is left of the
 * interval. startMonitor and main both call parseOption before runOnce, because runOnce reads the
 * configuration and reader settings that parseOption builds. The Server and MonitorExecutor
 * constructors take an inline metric configuration from the shared parameters, and parseOption
 * hands it to the configuration.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.commons.http.GenericRestConfiguration;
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
import monitor.common.CmonLog;

public class cm_prometheus_monitor extends cm_http_monitor_ex {

  public static final String KUBERNETES_OVERL_ALL_SUMMARY_STATS = "OverallSummary";
  public static final String KUBERNETES_NAMESPACE_SUMMARY_STATS = "NamespaceSummary";
  public static final String KUBERNETES_POD_DEPLOYMENT_STATS = "KubernetesPodDeployment";
  public static final String APPLICATION_HEALTH_STATS = "ApplicationHealth";
  public static final String KUBERNETES_NODE_STATS = "KubernetesNode";

  /**
   * Created in runOnce from the exporter type and used for the whole sampling loop; it stays null
   * until runOnce runs.
   */
  private PrometheusDataReader dataReader = null;
  /**
   * Built fresh on every parseOption call, so settings from an earlier parse do not carry over;
   * runOnce requires it to be non-null.
   */
  private PrometheusConfiguration configuration = null;
  /**
   * Inline metric configuration copied from the monitor parameters at construction; parseOption
   * passes it to the configuration only when it is non-empty.
   */
  private String monConfig = null;
  /**
   * Taken from getGenericRestConfiguration at the start of parseOption and filled with the user,
   * password and proxy settings from the options.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Used by main, so there are no server or executor parameters; configureLogsAndParam gets null,
   * and newMonParam and monConfig are not set here.
   */
  public cm_prometheus_monitor() {
    className = "cm_prometheus_monitor";
    debugLogfileName = "cm_prometheus_monitor_debug";
    errorLogfileName = "cm_prometheus_monitor_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * The log file names are assigned before configureLogsAndParam is called with the server's
   * parameters.
   */
  public cm_prometheus_monitor(Server server) {
    className = "cm_prometheus_monitor";
    debugLogfileName = "cm_prometheus_monitor_debug";
    errorLogfileName = "cm_prometheus_monitor_error";
    this.server = server;
    this.newMonParam = server.monParameters;
    configureLogsAndParam(this.server.monParameters);
    // The config is copied before clearMonConfig runs, so this instance keeps its own reference
    // while the shared parameters object no longer holds it.
    monConfig = server.monParameters.getMonConfig();
    server.monParameters.clearMonConfig(); 
    setLogger(cmonLog);
  }
  
  /**
   * Follows the same steps as the Server constructor, but reads the parameters and the inline
   * config from the executor.
   */
  public cm_prometheus_monitor(MonitorExecutor executor) {
    className = "cm_prometheus_monitor";
    debugLogfileName = "cm_prometheus_monitor_debug";
    errorLogfileName = "cm_prometheus_monitor_error";
    this.executor = executor;
    this.newMonParam = executor.getMonParameters();
    configureLogsAndParam(this.executor.getMonParameters());
    monConfig = this.executor.getMonParameters().getMonConfig();
    this.executor.getMonParameters().clearMonConfig();
    setLogger(cmonLog);
  }

  /**
   * Default metric file used when no -f option is given; for example, a work path of /opt/cmon on
   * Unix gives /opt/cmon/bin/prometheus_metrics.json.
   */
  private String getPrometheusConfigFilePath() {
    return (CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + "prometheus_metrics.json");
  }

  /**
   * Turns the stored command string into an argument array and parses it; if parsing fails, it
   * returns without sampling, and usage has already reported the error. Any exception is logged as
   * ERR_E309 and the monitor is closed.
   */
  @Override
  public void startMonitor() {
    try {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
      if (!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) return;
      runOnce();
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor();
    }
  }
  
  /**
   * Returns true only when every option was read and all required options and option pairs are
   * present; on any failure it calls usage and returns false. Options given on the command line
   * override the inherited defaults seeded below.
   */
  @Override
  public boolean parseOption(String rgArgV[]) {
    // Fetched before the try block, so the user, password and proxy options below always have a
    // target object.
    genericRestConfig = getGenericRestConfiguration();
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "parseOption", "", "", "method called.");
    try {
      configuration = new PrometheusConfiguration();
      // Inherited defaults are copied into the configuration first, so an option that is missing
      // or has a bad number leaves these values in place.
      configuration.setInterval(interval);
      configuration.setVectorPrefix(vectorPrefix);
      configuration.setVectorSeperator(strVectorSeparator);
      configuration.setMaxRetryCount(maxRetryConnection);
      
      // Both a null and an empty config are skipped, so the configuration's own metric setting is
      // left as it was in those cases.
      if(monConfig != null && !monConfig.equals("")){
        configuration.setMonConfig(monConfig);
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "parseOption", "", "", "Prometheus Metric Configuration is loaded from CONFIG.");
      }
      // Each flag records that its option has already been seen and is passed to getAndCheckOptArg
      // with that option; the flags are also checked after the loop to enforce required options
      // and pairs.
      boolean bBaseRequestSet = false, bUserSet = false, bPwdSet = false, bIntervalSet = false, bVecPrefixSet = false;
      boolean bProxyUrlSet = false, bProxyUser = false, bProxyPwd = false, bMaxRetrySet = false, bExporterTypeSet = false, bVectorPersistCountSet = false, bMaxResponseGettingTime = false;
      boolean bThreadCountSet = false, bConfigFilePathSet = false;
      boolean isDebugLevel = false;
      boolean isShowDisabledGraph = false;
      boolean isDiscardThresholdVal = false;
      boolean isThresholdVal = false;
      boolean isTrimmingChar = false;
      boolean isJsonPrint = false;
      boolean isConfigMetricSet = false;
      boolean isPositiveFilter = false;
      boolean isNegativeFilter = false;
     
      // Incremented only when a non-empty filter string is parsed, so an empty -Y or -Z value does
      // not turn on filtering.
      int positiveFilterCount = 0;
      int negativeFilterCount = 0;
      ArrayList<String> positiveFilter = null;
      ArrayList<String> negativeFilter = null;
      
      boolean isVecRepl = false;
     
      // Long names map to the same characters as the short options, so --url and -U go to the same
      // switch case; the array size must match the 25 entries below.
      LongOpt[] longopts = new LongOpt[25];

      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[5] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[6] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[9] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[10] = new LongOpt("VecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[11] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[12] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[13] = new LongOpt("nThreads", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longopts[14] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[15] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[16] = new LongOpt("isShowDisabledGraph", LongOpt.NO_ARGUMENT, null, 'M');
      longopts[17] = new LongOpt("thresholdVal", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[18] = new LongOpt("isDiscardThresholdVal", LongOpt.NO_ARGUMENT, null, 'b');
      longopts[19] = new LongOpt("isLogJson", LongOpt.NO_ARGUMENT, null, 'j');
      longopts[20] = new LongOpt("configMetric", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
      longopts[21] = new LongOpt("excludeChar", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[22] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
      longopts[23] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longopts[24] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'R');

      // A letter followed by a colon takes an argument; e, M, b and j are switches with no
      // argument.
      Getopt g = new Getopt(this.className, rgArgV, "U:u:p:i:X:T:P:K:r:s:v:t:q:f:h:Q:n:D:Y:Z:R:eMbj", longopts);
      // Turns off Getopt's own error printing; an unknown option instead comes back as '?' and is
      // logged by the default case.
      g.setOpterr(false);

      int opt;
      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          case 'U': //Prometheus URL
            configuration.setBaseRequestURL(getAndCheckOptArg(bBaseRequestSet, opt, g));
            bBaseRequestSet = true;
            break;
          
          case 'u': //user name
            genericRestConfig.setUserName(getAndCheckOptArg(bUserSet, opt, g));
            bUserSet = true;
            break;
          
          case 'p': //user password
            genericRestConfig.setPassword(getAndCheckOptArg(bPwdSet, opt, g));
            bPwdSet = true;
            break;

          case 'i': //interval
            // The validated interval is stored in the inherited field, which runOnce uses to
            // compute sleep time, and also in the configuration.
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(bIntervalSet, opt, g));
            configuration.setInterval(interval);
            bIntervalSet = true;
            break;

          case 'T': //proxy url
            String pUrl = getAndCheckOptArg(bProxyUrlSet, opt, g);
            String prox[] = pUrl.split(":");
            if (prox.length < 2) {
              usage("Invalid Proxy URL: " + pUrl + ". Proxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(prox[0]);
            try {
              genericRestConfig.setProxyPort(Integer.parseInt(prox[1]));
            } catch (NumberFormatException pe) {
              usage("Invalid Poxy Port: " + prox[1] + ". Port should be numeric and value should be less then 65535.");
            }
            bProxyUrlSet = true;
            break;

          case 'K': //proxy user name
            genericRestConfig.setProxyUser(getAndCheckOptArg(bProxyUser, opt, g));
            bProxyUser = true;
            break;
          
          case 'P': //proxy password
            genericRestConfig.setProxyPassword(getAndCheckOptArg(bProxyPwd, opt, g));
            bProxyPwd = true;
            break;
          
          case 'X': // vector Prefix
            vectorPrefix = getAndCheckOptArg(bVecPrefixSet, opt, g);
            // NOPREFIX in any case means an empty prefix, since an empty string cannot easily be
            // passed as an option value.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) vectorPrefix = "";
            configuration.setVectorPrefix(vectorPrefix);
            bVecPrefixSet = true;
            break;
            
          case 'r': // maxretry count
            try {
              // As with the other numeric options, a NumberFormatException is only logged and the
              // option is still marked as seen, so the earlier value stays in effect.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(bMaxRetrySet, opt, g));
              configuration.setMaxRetryCount(maxRetryConnection);
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", ne);
            }
            bMaxRetrySet = true;
            break;
            
          case 's': //Exporter Type
            configuration.setExporterType(getAndCheckOptArg(bExporterTypeSet, opt, g));
            bExporterTypeSet = true;
            break;
            
          case 'v'://Set max Vector Persist Count
            try{
              maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(bVectorPersistCountSet, opt, g));
              configuration.setMaxVecPersistCount(maxVecPersistCount);
            }catch(NumberFormatException ne){
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Vector Persist Count passed.", ne);
            }
            bVectorPersistCountSet = true;
            break;
            
          case 't':
            try {
              configuration.setMaxResponseGetTime(Integer.parseInt(getAndCheckOptArg(bMaxResponseGettingTime, opt, g)));
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Response Getting Time passed.", ne);
            }
            bMaxResponseGettingTime = true;
            break;
            
          case 'e'://Encrypted Password
            // A plain switch: it marks the password given with -p as encrypted, whatever order the
            // two options appear in.
            genericRestConfig.setEncryptedPassword(true);
            break;
            
          case 'q':
            try{
              configuration.setThreadCount(Integer.parseInt(getAndCheckOptArg(bThreadCountSet, opt, g)));
            }catch(NumberFormatException ne){
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Thread count passed.", ne);
            }
            bThreadCountSet = true;
            break;
          
          case 'f':
            configuration.setMetricConfigFilePath(getAndCheckOptArg(bConfigFilePathSet, opt, g));
            bConfigFilePathSet = true;
            break;
            
          case 'n' :
            try {
              // Sets how many characters are excluded; a non-numeric value is logged and ignored,
              // and the option still counts as given.
              configuration.setExcludeNumOfChar(Integer.parseInt(getAndCheckOptArg(isTrimmingChar, opt, g)));
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Exclude Character Number passed.", ne);
            }
            isTrimmingChar = true;
            break;
            
          case 'D':
            try{
              // The value is parsed as a byte and applied to the logger at once, so debug checks
              // later in this method already use the new level. isDebugLevel is never set to true
              // here, so getAndCheckOptArg always receives false for -D.
              cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isDebugLevel, opt, g)));
            }catch(NumberFormatException ne){
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", ne);
            }
            break;
          
          case 'M':
            // The option turns the setting off, so disabled graphs are shown unless -M is given.
            configuration.setShowDisabledGraph(false);
            isShowDisabledGraph = true;
            break;
            
          case 'h':
            try {
              // If the value is not an integer, the configuration keeps its current threshold,
              // which the log message reads back.
              configuration.setDiscardGraphThresholdValue(Integer.parseInt(getAndCheckOptArg(isThresholdVal, opt, g)));
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid PCT Graph Threshold value passed. So setting default value = " + configuration.getDiscardGraphThresholdValue(), ne);
            }
            isThresholdVal = true;
            break;
          
          case 'Y':
            String strFilter = getAndCheckOptArg(isPositiveFilter, opt, g); 
            if(strFilter != null && !strFilter.equals("")){
              // Values are split on the pipe character and trimmed; for example, "a | b|c" becomes
              // [a, b, c]. A later -Y replaces the list rather than adding to it.
              String [] filterList = strFilter.split("\\|");
              positiveFilter = new ArrayList<String>();
              for(int i = 0 ; i < filterList.length; i++){
                positiveFilter.add(filterList[i].trim());
              }
              // The list is stored here, but it is checked and applied only after the loop, when
              // setFilters is called.
              configuration.setPositiveFilterList(positiveFilter);
              positiveFilterCount++;
            }
            
            isPositiveFilter=true;
            break;
          
          case 'Z':
            String strnegFilter = getAndCheckOptArg(isNegativeFilter, opt, g); 
            if(strnegFilter != null && !strnegFilter.equals("")){
              // Uses the same pipe-separated format as -Y, applied to the negative list.
              String [] filterList = strnegFilter.split("\\|");
              negativeFilter = new ArrayList<String>();
              for(int i = 0 ; i < filterList.length; i++){
                negativeFilter.add(filterList[i].trim());
              }
              configuration.setNegativeFilterList(negativeFilter);
              negativeFilterCount++;
            }
            
            isNegativeFilter=true;
            break;
            
          case 'j':
            configuration.setEnableLogDumpJSON(true);
            isJsonPrint = true;
            break;
          
          case 'Q':
            configuration.setConfigMetric(getAndCheckOptArg(isConfigMetricSet, opt, g));
            isConfigMetricSet = true;
            break;
        
                
          case 'R':
            try {
              // Only a NumberFormatException from setVectorReplaceSymbols is caught here; other
              // exceptions reach the outer catch.
              configuration.setVectorReplaceSymbols(getAndCheckOptArg(isVecRepl, opt, g));
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", ne);
            }
            isVecRepl = true;
            break;
            
          case 'b':
            // Like -M, this switch turns the setting off; without -b the configuration keeps its
            // own default.
            configuration.setDiscardGarbageValue(false);
            isDiscardThresholdVal = true;
            break;

          // Reached for '?' from unknown options or missing arguments; getOptopt holds the
          // offending character, and parsing continues.
          default:
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
        }
      }
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "parseOption", "", "", "Setting PROMETHEUS Base URL = " + configuration.getBaseRequestURL()
                                    + "\n Setting Username = " + genericRestConfig.getUserName()
                                    + "\n Setting thread count = " + configuration.getThreadCount()
                                    + "\n Setting Interval = " + interval
                                    + "\n Configured Exporter = " + configuration.getExporterType()
                                    + "\n Setting ConfigMetric = " + configuration.getConfigMetric()
                                    + "\n Setting Proxy Username = " + genericRestConfig.getProxyUser()
                                    + "\n Setting Vector Prefix = " + vectorPrefix
                                    + "\n Setting Prometheus Configuration file path = " + configuration.getMetricConfigFilePath()
                                    + "\n Setting Max Retry Connection : " + maxRetryConnection
                                    + "\n Setting Number of trimmed char = " + configuration.getExcludeNumOfChar()
                                    + "\n Setting Discard threshold value = " + configuration.getDiscardGraphThresholdValue()
                                    + "\n Setting Max number of Vector Persist = " + maxVecPersistCount
                                    + "\n Setting Max Response Get time = " + configuration.getMaxResponseGetTime()
                                    + "\n Setting Encrypted password true."
                                    + "\n Setting Disacard Pct graph threshold value as false."
                                    + "\n Setting Debug on for Dump JSON."
                                    + "\n Setting Debug Level = " + cmonLog.debugLevel
                                    + "\n Setting Show Disabled Graph Mode False."
                                    + ("\n Setting positive filter list = " + configuration.getPositiveFilterList()) 
                                    + ("\n Setting negative filter list = " + configuration.getNegativeFilterList()) 
                                    + ("\n Setting Vector replacement symbols = " + configuration.getVectorReplaceSymbols()));
      
      // The base URL and the exporter type are the only options that must be given; their checks
      // come after all options are read, so the order of options does not matter.
      if (!bBaseRequestSet) {
        usage("Prometheus base URL <-U/--url> is missing.");
        return false;
      }
      // Basic authentication needs both the user and the password, or neither; giving just one is
      // rejected.
      if ((bUserSet && !bPwdSet) || (!bUserSet && bPwdSet)) {
        usage("For Basic Authentication Username <-u/--user> and Password <-p/--pwd> are required.");
        return false;
      }
      if (!bExporterTypeSet) {
        usage("Prometheus Exporter <-s/--statsName> is missing.");
        return false;
      }

      // A proxy URL is accepted only together with both a proxy user and a proxy password; proxy
      // credentials without a URL are not checked.
      if (bProxyUrlSet && (!bProxyUser || !bProxyPwd)) {
        usage(
            "Monitor parameter proxy url <-T/--proxyUrl> should required <-K/--proxyUser> and <-P/--proxyPwd>."); 
        return false;
      }
      
      // Applied only after parsing, so an explicit -f always takes precedence over the work-path
      // default.
      if(!bConfigFilePathSet){
        configuration.setMetricConfigFilePath(getPrometheusConfigFilePath());
      }
      
      // setFilters returns true when the list is badly formed, which is treated as a failure. If
      // both -Y and -Z are given, the positive list is applied first and then the negative one.
      if(positiveFilterCount != 0){
        configuration.setFilterType(PrometheusConfiguration.POSITIVE_FILTER);
        if(configuration.setFilters(positiveFilter, cmonLog)){
          usage("Positive filter is not in correct format.");
          return false;
        }
      }
      
      if(negativeFilterCount != 0){
        configuration.setFilterType(PrometheusConfiguration.NEGATIVE_FILTER);
        if(configuration.setFilters(negativeFilter, cmonLog)){
          usage("Negative filter is not in correct format.");
          return false;
        }
      }
      
      
      
    } catch (Exception e) {
      // Any unexpected exception while parsing, such as one from a setter, is reported through
      // usage with its text, and the method returns false.
      usage(e.toString());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor arguments.", e);
      return false;
    }
    return true;
  }

  /**
   * Creates and initializes the data reader, builds the request URLs, and then loops once per
   * sample: fetch, send, and sleep for the rest of the interval. Startup failures close the
   * monitor and return; failures inside the loop are counted and reported.
   */
  @Override
  public void runOnce() {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try {
      // The exporter type given with -s selects which reader the factory returns.
      dataReader = PrometheusDataReaderFactory.getDataReaderFactory().getDataReader(configuration.getExporterType());
      
      StringBuilder errorMsg = new StringBuilder();
      // On failure, initialize is expected to write the reason into errorMsg, which is then
      // reported as ERR_E318.
      boolean isInitialize = dataReader.initialize(this, cmonConfig, cmonLog, cmonUtils, configuration, errorMsg);
      if (!isInitialize) {
        Utils.logErrorMsg(className, outToClient, "ERR_E318", errorMsg.toString(), executor, cmonLog);
        closeMonitor((byte) 0);
        return;
      }
      // The inline metric config is cleared only after initialize has read it, so a later change
      // must keep this after the initialize call.
      configuration.setMonConfig(null);
      // URLs are built once here, before the loop; if this fails, the monitor is closed without
      // taking any sample.
      boolean requestURLCreated = dataReader.metricURLParse();
      if (!requestURLCreated) {
        Utils.logErrorMsg(className, outToClient, "ERR_E247", "Unable to create URL for Exporter = " + configuration.getExporterType(), executor, cmonLog);
        logEvent("Critical", "Unable to create URL for Exporter = " + configuration.getExporterType());
        closeMonitor((byte) 0);
        return;
      }
      long sleepTime=0;
      long startTime = 0;
      int retryCount = 0;
      // && binds tighter than ||, so the loop runs while the parameters exist and are not
      // interrupted, or always when started from main.
      while (newMonParam != null && !newMonParam.isInterrupted() || isFromMain) {
        // Checked at the top of every cycle, so the thread executor is shut down and the monitor
        // closed as soon as the test run ends.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.", executor, cmonLog);
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          if(dataReader != null) dataReader.shutDownThreadExecutor();
          logEvent("Critical", "Error: Test is over = " + strTestRun);
          closeMonitor((byte) 0);
        }
        // Taken before fetching, so the time measured below covers fetching, building and sending
        // the sample.
        startTime = System.currentTimeMillis();
        boolean isDataAvailable = dataReader.parseAndSetData();
        
        ArrayList<StringBuilder> metricData = null;
        // When more than one sample is configured, each cycle's output is sent between
        // SAMPLE_BEGIN and SAMPLE_END markers.
        if(newMonParam != null && newMonParam.getNumSamples() > 1) sendData("SAMPLE_BEGIN\n");
        if (!isDataAvailable) {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          // Counts consecutive failed fetches only; a successful fetch resets it to zero, so
          // occasional failures never add up to the limit.
          retryCount++;
          logEvent("Major", "Monitor is retrying to capture data with Retry count = " + retryCount);
          
          // If vectors were sent before, a failed fetch sends delete messages for the vectors
          // recorded in vecSeqMap; an empty set and zero are passed as the other arguments.
          if(dataReader.vecSeqMap.size() > 0){
            ArrayList dVec = getDeleteVectorsFromSample(dataReader.vecSeqMap, new HashSet<>(), 0);
            if(dVec != null){
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "runOnce", "", "", "Sending Delete Vector Message = " + dVec);
              sendData(dVec);
            }
          }
              
          // With maxRetryConnection at 3, the third failure in a row shuts down the executor and
          // closes the monitor.
          if (retryCount >= maxRetryConnection) {
            if(dataReader != null) dataReader.shutDownThreadExecutor();
            Utils.logErrorMsg(className, outToClient, "ERR_E308", "Error: No data found and retry count has been exhausted So going to close monitor.", executor, cmonLog);
            logEvent("Critical", "Error: No data found and retry count has been exhausted So going to close monitor.");
            closeMonitor((byte) 0);
          }
        } else {
          retryCount = 0;
          // metricData is filled only on success and stays null on a failed fetch.
          metricData = dataReader.generateMetricData();
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "runOnce", "", "", "Successfully capture data is - " + metricData);
        }
        
        // A failed send is treated as critical and closes the monitor rather than being retried.
        boolean dataSend = sendData(metricData);
        if (!dataSend) {
          Utils.logErrorMsg(className, outToClient, "ERR_E278", "Unable to send data to NS/NDE.", executor, cmonLog);
          logEvent("Critical", "Error: Unable to send data to NS/NDE.");
          closeMonitor((byte) 0);
        }
        
        // Sent after the data so that it closes the SAMPLE_BEGIN sent earlier in the same cycle.
        if(newMonParam != null && newMonParam.getNumSamples() > 1) sendData("SAMPLE_END\n");
        
        // interval is compared with millisecond durations, so it is used as milliseconds; for
        // example, with 60000 and 2500 taken, the sleep is 57500.
        long timeTaken = System.currentTimeMillis() - startTime;
        sleepTime = interval;
        if(timeTaken > 0){
          // If processing took the whole interval or more, sleepTime falls below 1 and the next
          // cycle starts at once without sleeping.
          sleepTime = interval - timeTaken;
          if(sleepTime < 1){
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        if(cmonLog.debugLevel >= CmonLog.DEBUG) 
          cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + ", sleep interval = " + sleepTime);
        // When timeTaken is 0, sleepTime keeps the full interval.
        Thread.sleep(sleepTime);
      }
    } catch (Exception e) {
      // Any exception, including an interrupted sleep, ends the loop: the executor is shut down,
      // ERR_E277 is reported with the message, and the monitor is closed.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      if(dataReader != null) dataReader.shutDownThreadExecutor();
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      closeMonitor();
    }
  }
  
  /**
   * Reports the message as ERR_E270 and closes the monitor; it does not return a value, so callers
   * return false right after it.
   */
  @Override
  public void usage(String error) {
    Utils.logErrorMsg(className, outToClient, "ERR_E270", error, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /**
   * Entry point for running the monitor outside the agent; sampling starts only if the arguments
   * parse.
   */
  public static void main(String[] args) {
    cm_prometheus_monitor obj = new cm_prometheus_monitor();
    // Monitor output is written to standard output instead of a client connection.
    obj.outToClient = new DataOutputStream(System.out);
    // Makes the runOnce loop condition true even though newMonParam is never set on this path.
    obj.isFromMain = true;
    if (obj.parseOption(args)) obj.runOnce();
  }

}
