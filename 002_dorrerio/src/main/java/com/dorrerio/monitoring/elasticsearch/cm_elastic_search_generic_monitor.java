/*
 * Reads the monitor's arguments, then polls an Elasticsearch endpoint at a fixed interval and
 * writes each sample to the client stream. It can be started in three ways: standalone through
 * main, under a Server, or under a MonitorExecutor. startMonitor takes the argument string from
 * whichever owner is present. parseOption must succeed before runOnce, because it builds the
 * shared ElasticsearchConfiguration that both parsers read. runOnce loads the metric metadata,
 * builds the request URL once, and then loops until the test ends, retries run out or an exception
 * occurs. Many inherited fields (host, port, interval, proxy settings) are filled in by
 * parseOption and read by runOnce.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

import monitor.common.CmonConfig;

/**
 * Extends cm_http_monitor, which supplies the logging objects, the connection and proxy fields,
 * sendData and closeMonitor that this class uses.
 */
public class cm_elastic_search_generic_monitor extends cm_http_monitor {

  // ============ Elastic Search entities Name =======================
  public static String EC_CLUSTER = "Cluster";
  /**
   * These four constants are the only stats names parseOption accepts. The comparison ignores
   * case, so "node" or "CLUSTER" also pass.
   */
  public static String EC_NODE = "Node";
  public static String EC_INDEX = "index";
  public static String EC_NODE_THREADPOOL = "Threadpool";

 /**
   * This is the configuration object which will be near whole for processing, passed to parser for further parse url and data for particular type.
   */
 ElasticsearchConfiguration configuration = null;
 
 /**
  * Taken from the Server or executor. It stays null in standalone mode, which turns off the
  * SAMPLE_BEGIN/SAMPLE_END markers in runOnce.
  */
 private MonParameters monParam = null;


 /**
   * Constructor used when the monitor is run standalone, without ServerAgent or MonitorExecutor.
   */
  public cm_elastic_search_generic_monitor(){
    // className is used as the tag in every log call and as the program name passed to Getopt.
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName = "cm_elastic_search_generic_monitor_debug";
    errorLogfileName = "cm_elastic_search_generic_monitor_error";
    // Passing null means no owner parameters are available. monParam also stays null on this path.
    configureLogsAndParam(null);
  }

 /**
   * This is constructor when monitor will be used and controlled by ServerAgent.
   */
  public cm_elastic_search_generic_monitor(Server server){
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName = "cm_elastic_search_generic_monitor_debug";
    errorLogfileName = "cm_elastic_search_generic_monitor_error";
    this.server = server;
    // Kept as a field so runOnce can check getNumSamples later without going back through server.
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * This is constructor when monitor will be controlled through a MonitorExecutor Object.
   */
  public cm_elastic_search_generic_monitor(MonitorExecutor executor){
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName = "cm_elastic_search_generic_monitor_debug";
    errorLogfileName = "cm_elastic_search_generic_monitor_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    // Same setup as the Server constructor, but the parameters come from the executor.
    // startMonitor later reads cmdArgs from it because server is null here.
    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * cm_elastic_search_generic_monitor's method to initialize parse option's variables with argument string.
   * @param args
   */
  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLog(className, "parseOption", "",  "",  "Method called"); 
    
    // A fresh configuration is built on every call, seeded from the inherited defaults. Options
    // parsed below then overwrite individual values.
    configuration = new ElasticsearchConfiguration();
    configuration.setInterval(interval);
    configuration.setMaxRetryConnection(maxRetryConnection);
    configuration.setVectorPrefix(vectorPrefix);
    configuration.setConfigFile(getElasticsearchConfigFilePath());
    configuration.setVectorSeperator(strVectorSeparator);
    String option = "";
    // Each flag records whether its option has already been seen. It is passed to
    // getAndCheckOptArg on the next occurrence, and the mandatory checks after the loop read the
    // host, port and type flags.
    boolean hostOptionSet = false;
    boolean portOptionSet = false;
    boolean typeOptionSet = false;
    boolean intervalOptionSet = false;
    boolean vectorPrefixOptionSet = false;
    boolean retryCountSet = false;
    boolean elasticconfigSet = false;
    boolean urlPrefixOptionSet = false;
    boolean connTimeoutOptionSet = false;
    
    boolean keystoreFileOptionSet = false;
    boolean keystorePasswordOptionSet = false;
    boolean truststoreFileOptionSet = false;
    boolean truststorePasswordOptionSet = false;
    boolean proxyURLOptionSet = false;
    boolean proxyUserSet = false;
    boolean proxyPasswordSet = false;
    boolean maxVecPersistCountSet = false;
 
    int noOfArgs = 0;
    try{

      // The array size must match the number of entries below (20). Each long name maps to the
      // same character as its short form, so both spellings reach the same switch case.
      LongOpt[] longopts = new LongOpt[20]; 
      longopts[0]  = new LongOpt( "host"                 ,  LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1]  = new LongOpt( "port"                 ,  LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2]  = new LongOpt( "statsName"            ,  LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[3]  = new LongOpt( "interval"             ,  LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4]  = new LongOpt( "vecPrefix"            ,  LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[5]  = new LongOpt( "maxRetryCount"        ,  LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[6]  = new LongOpt( "isDebug"              ,  LongOpt.NO_ARGUMENT, null, 'D');
      longopts[7]  = new LongOpt( "configFile"           ,  LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[8]  = new LongOpt( "protocol"             ,  LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[9] = new LongOpt("connTimeout"           ,  LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[10] = new LongOpt("keystoreFile"          ,  LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[11] = new LongOpt("keystorePwd"           ,  LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[12] = new LongOpt("truststoreFile"        ,  LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[13] = new LongOpt("truststorePwd"         ,  LongOpt.REQUIRED_ARGUMENT, null, 'x');
      longopts[14] = new LongOpt("proxyUrl"              ,  LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[15] = new LongOpt("proxyUser"             ,  LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[16] = new LongOpt("proxyPwd"              ,  LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longopts[17] = new LongOpt("vecRepl"               ,  LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[18] = new LongOpt("isEncryptPwd"          ,  LongOpt.NO_ARGUMENT,       null, 'e'); 
      longopts[19] = new LongOpt("vecPersistCount"       ,  LongOpt.REQUIRED_ARGUMENT, null, 'V');    
   
      // In the option string, a letter followed by ':' takes an argument. D and e are bare
      // switches, matching their NO_ARGUMENT long forms.
      Getopt g = new Getopt(className, args, "h:p:t:i:X:r:f:u:o:K:k:T:x:U:y:z:v:V:De", longopts);
      //this will not print error logs.
      g.setOpterr(false); 
        
      //THis method will return only the options and it will go through all the options   
      int c = 0;
  
      // getopt returns -1 once the options are used up. Options not listed come back as '?', which
      // is only logged, so unknown flags do not stop parsing.
      while ((c = g.getopt()) != -1) {
        switch(c){
            case 'h':
            option = getAndCheckOptArg(hostOptionSet, c, g);
            host = option;
            //Setting the value of host
            configuration.setHost(host);
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Host/IP for Elasticsearch = " + host);
            hostOptionSet = true;
            break;

            case 'p':
            option = getAndCheckOptArg(portOptionSet, c, g);
            port = option;
            //Setting the port at configuration
            configuration.setPort(port);
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Port for Elasticsearch = " + port);
            portOptionSet = true;
            break;
                    
            case 't':
            option = getAndCheckOptArg(typeOptionSet, c, g);
            //Setting type at configuration
            configuration.setStatsType(option);
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Stats type for Elasticsearch = " + option);
            typeOptionSet = true;
            break;

            case 'i':
            try{
              option = getAndCheckOptArg(intervalOptionSet, c, g);
              // If validation throws, interval keeps the value it had before, and the catch only
              // logs it.
              interval = cmonUtils.ValidateInterval(option);
              cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting interval = " + interval);
             }catch(Exception e){
                cmonLog.debugLogAlways(className, "parseOption",  "",   "",  "Invalid interval passed so setting default interval = " + interval);
              }
              intervalOptionSet = true;
            break;

            case 'X':
            option = getAndCheckOptArg(vectorPrefixOptionSet, c, g);
            //Setting Vector prefix
            vectorPrefix = option;
            configuration.setVectorPrefix(vectorPrefix);
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting Vector Prefix = " + vectorPrefix);
            vectorPrefixOptionSet = true;
            break;

            case 'r':
            try{
              option = getAndCheckOptArg(retryCountSet, c, g);
              // A non-numeric value leaves maxRetryConnection unchanged. runOnce compares its
              // consecutive failure count against this value.
              maxRetryConnection = Integer.parseInt(option);
              cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting Maximum Retry Count = " + maxRetryConnection);
            }catch(Exception e){
              cmonLog.debugLogAlways(className,  "parseOption",  "",  "",  "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }
            retryCountSet = true;
            break;

            case 'D':
            // Turns debug logging on for the rest of the run. No argument is read.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting the debug on");
            break;

            case 'f':
            option = getAndCheckOptArg(elasticconfigSet, c, g);
            // Overrides the default metrics file path that was set before the loop.
            configuration.setConfigFile(option);
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting Configuration file path = " + option);
            elasticconfigSet = true;
            break;

            case 'u':
            option = getAndCheckOptArg(urlPrefixOptionSet, c, g);
            configuration.setUrlPrefix(option + "://");
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting URL Prefix = " + option);
            urlPrefixOptionSet = true;
            break;

            case 'o':
            try{
              option = getAndCheckOptArg(connTimeoutOptionSet, c, g);
              urlTimeout = Integer.parseInt(option);
              cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting URL Timeout = " + urlTimeout);
            }catch(Exception e){
              cmonLog.debugLogAlways(className,  "parseOption",  "",  "",  "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
            }
            connTimeoutOptionSet = true;
            break;
            
            case 'K':
            option = getAndCheckOptArg(keystoreFileOptionSet, c, g);
            keystoreFile = option;
            configuration.setKeystoreFile(keystoreFile);
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Keystore File = " + configuration.getKeystoreFile());
            keystoreFileOptionSet = true;
            break;
            
            case 'k':
            option = getAndCheckOptArg(keystorePasswordOptionSet, c, g);
            keystorePassword = option;
            configuration.setKeystorePassword(keystorePassword);
            // Password options log only a masked value through debugLog.
            cmonLog.debugLog(className, "parseOption", "",  "",  "Keystore Password = ******");
            keystorePasswordOptionSet = true;
            break;
            
            case 'T':
            option = getAndCheckOptArg(truststoreFileOptionSet, c, g);
            truststoreFile = option;
            configuration.setTruststoreFile(truststoreFile);
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Truststore File = " + configuration.getTruststoreFile());
            truststoreFileOptionSet = true;
            break;
            
            case 'x':
            option = getAndCheckOptArg(truststorePasswordOptionSet, c, g);
            truststorePassword = option; 
            configuration.setTruststorePassword(truststorePassword);
            cmonLog.debugLog(className, "parseOption", "",  "",  "TrustStore Password = ******");
            truststorePasswordOptionSet = true;
            break; 
            
            case 'U':
            option = getAndCheckOptArg(proxyURLOptionSet, c, g);
            String [] split = option.split(":");
            if(split.length < 2)
              usage("Invalid Proxy URL: " + option + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            proxyHost = split[0];
            try{
             proxyPort = Integer.parseInt(split[1]);
            }catch(NumberFormatException e){
             usage("Invalid Poxy Port: " + split[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting Proxy URL = " + option);
            proxyURLOptionSet = true;
            break; 
             
            case 'y':
            option = getAndCheckOptArg(proxyUserSet, c, g);
            proxyUser = option;
            cmonLog.debugLogAlways(className, "parseOption", "",  "",  "Setting Proxy User = " + proxyUser);
            proxyUserSet = true;
            break;
            
            case 'z':
            option = getAndCheckOptArg(proxyPasswordSet, c, g);
            proxyPassword = option;
            cmonLog.debugLog(className, "parseOption", "",  "",  "Setting Proxy Password = ******");
            proxyPasswordSet = true;
            break;
            
            case 'e':
            // Only sets a flag. The proxy password is decrypted after the loop, so -e may come
            // before or after -z.
            isEncryptedPassword = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Encrypted password.");
            break;
            
            case 'V':
            option = getAndCheckOptArg(maxVecPersistCountSet, c, g);
            // Unlike -i, -r and -o, this parse is not wrapped in its own try. A non-numeric value
            // throws to the outer catch, and parseOption returns false.
            maxVecPersistCount  = Integer.parseInt(option);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting max vector persist count = " + maxVecPersistCount);
            maxVecPersistCountSet = true;
            break;

            case '?':
            cmonLog.debugLog(className, "parseOption",  "",  "",  "Ignoring invalid option = " + (char) g.getOptopt());
            break;

            default:
          }
        }

      // Logged after the loop, so it shows the configuration with every parsed override applied.
      cmonLog.debugLogAlways(className, "parseOption",  "",  "",  "Given monitor parameters are as = " + configuration.toString());
      
      //Host and port are mandatory for monitor
      if(!hostOptionSet || !portOptionSet) {
        // Both host and port must be present. The error is reported to the client and the usage
        // text is sent before returning false.
        Utils.logErrorMsg(className, outToClient, "ERR_E181", "Mandatory option [-h/--host] and [-p/--port] are required", executor, cmonLog);
        usage("Mandatory option [-h/--host] and [-p/--port] are required.");
        return false;
      }

      //Stats name is mandatory for monitor
      if(!typeOptionSet) {
        usage("Mandatory option [-t/--statsName] is required.");
        return false;
      }

      // The empty branch means "accepted". For example, "-t threadpool" matches EC_NODE_THREADPOOL
      // and falls through, while "-t shard" gets usage and false.
      if(configuration.getStatsType().equalsIgnoreCase(EC_CLUSTER) || configuration.getStatsType().equalsIgnoreCase(EC_NODE) || configuration.getStatsType().equalsIgnoreCase(EC_INDEX) ||
               configuration.getStatsType().equalsIgnoreCase(EC_NODE_THREADPOOL)){
      
      }else {
        usage("Stats Name should be Cluster, Node, index, Threadpool");
        return false;
      }

      //if proxy url is given below parameters are also required
      if(proxyURLOptionSet){
        // A proxy is copied into the configuration only when user and password were both given. A
        // proxy URL alone makes parseOption fail.
        if (proxyUserSet && proxyPasswordSet){
          configuration.setProxyHost(proxyHost);
          configuration.setProxyPort(proxyPort);
          configuration.setProxyUsername(proxyUser);
  
          //if given user-password combination is encrypted then decrypt password and then authenticate
          if(isEncryptedPassword) configuration.setProxyPassword(cmonUtils.decryptText(proxyPassword));
          else configuration.setProxyPassword(proxyPassword);
      }else{
        Utils.logErrorMsg(className, outToClient, "ERR_E190", "Monitor parameter proxy url -U <proxyUrl> should required -y <proxyUser> and -z <proxyPassword>", executor, cmonLog);
         usage("Monitor parameter proxy url -U <proxyUrl> should required -y <proxyUser> and -z <proxyPassword>.");
         return false;
       }
    }
    // Reached only when every check passed. Any exception thrown inside the try, including from a
    // callee, ends in the catch below and returns false.
    return true;
    }catch(Exception e){
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "ParseOption", "", "", "Exception occured during parsing argumentes.", e);
      return false;
    }
  }
  
  /**
   * This method is going to prompt required arguments for the monitor
   * @param String string message which will be flush through monitor flow.
   */
  @Override
  public void usage(String strMessage)
  {
    // The caller's specific message is logged first, then the general usage line, and then
    // closeMonitor ends the monitor.
    logEvent("Critical", "Error Usage  : " + strMessage);

    strMessage = "Usage -" +  className + " -h/--host <Host> -p/--port <port number> -t/--type <Cluster|Node|Threadpool|index> -L/--pritnLevel <header|data> -X/vectorPrefix <vector prefix>" 
    + "-i <Interval in seconds> -D [to enable debug log]";
    logEvent("Critical", strMessage);
    closeMonitor((byte) 0);
  }

  /**
   * Returns the configured config file, or elasticsearch_metrics.json under the bin directory of the cmon work path
   * when none is set.
   */
  private String getElasticsearchConfigFilePath(){
    // When the configuration has no file set, the default is built from the cmon work path, the
    // bin folder and elasticsearch_metrics.json.
    if(configuration.getConfigFile() == null) return (CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + "elasticsearch_metrics.json");
    return configuration.getConfigFile();
  }

  /**
   * This Method will have a parseOption to get all monitor's arguments.
   */
  @Override
  public void startMonitor(){
    try{
      cmonLog.debugLogAlways(className, "startMonitor", "",  "", "Method called."); 
      // Marks the run as owned by a Server or executor, unlike main, which sets the flag to true.
      isFromMain = false;
      String strTrimedMonitorArgs = null;
      // The Server takes precedence when it is present. Only the Server path replaces outToClient;
      // the executor path keeps the current stream.
      if(server != null){
        cmonLog.debugLogAlways(className, "startMonitor", "",  "",  "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        strTrimedMonitorArgs = server.monParameters.cmdArgs;
      }else {
        cmonLog.debugLogAlways(className, "startMonitor", "",  "",  "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        strTrimedMonitorArgs = executor.getMonParameters().cmdArgs;
      }
      // The whole argument string is split into an array so the same parseOption can serve main's
      // args. On failure the monitor is closed instead of started.
      if(parseOption(cmonUtils.convertStringTOStringArray(strTrimedMonitorArgs))){
        runOnce();
      }else closeMonitor((byte) 0);
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "startMonitor", "",  "",  "Caught exception in start monitor", ex);
    }
  }

  /**
   * Collects and sends samples every interval until the test is over.
   */
  @Override
  public void runOnce(){
    cmonLog.debugLogAlways(className, "runOnce", "",  "", "method called");
    int retryCount = 0;
    try{
      // Reads the metric metadata from configuration.getConfigFile(). If this fails, the monitor
      // closes before any request is made.
      ElasticsearchConfigFileParser parser = new ElasticsearchConfigFileParser(cmonLog, configuration);
      boolean isConfigParsed = parser.parseMetricMetaData();
      //Error in parsing configuration file
      if(!isConfigParsed){ 
        Utils.logErrorMsg(className, outToClient, "ERR_E110", "Error in parsing configuration file", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "",  "", "Error in parsing configuration file = " + configuration.getConfigFile());
        closeMonitor((byte) 0);
        return;
      }
      ElasticsearchDataParser dataParser = new ElasticsearchDataParser(cmonUtils, cmonLog, configuration, this);
      // The URL is built once, before the loop, and every sample after that reuses it.
      boolean isURLMaked = dataParser.makeURL();
      if(!isURLMaked){ 
        cmonLog.errorLog(className, "runOnce", "",  "", "Error in making URL for " + configuration.getStatsType());
        closeMonitor((byte) 0);
        return;
      }
      while (true) 
      {
        // Checked at the top of each pass, so the monitor stops at the next sample after the test
        // ends, not during a sleep.
        if(isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "",  "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor((byte) 0);
          return;
        } 
        
        // Marks the start of the sample so its processing time can be taken off the interval
        // sleep.
        long timeBeforeSample = System.currentTimeMillis();
        
        /**
         * When parser occured error in parsing response then caller(monitor) reauest data again.
         */
         
        boolean flag = dataParser.parseAndSetData(); 
        ArrayList dataBuffer = null;
        //This will be carried out on receiving error from parseAndSetData
        if(!flag) { 
          // Failures are counted in a row. For example, with maxRetryConnection 3, the third
          // failure in a row closes the monitor, and a success in between resets the count. A
          // value of 0 or less closes on the first failure.
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          retryCount++;
          cmonLog.errorLog(className, "runOnce", "",  "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
          //Close the monitor once the retry count is exhausted
          if(retryCount >= maxRetryConnection){ 
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "",  "", "No data found and retry count has been exhausted So going to close monitor.");
            closeMonitor((byte) 0);
            return;
          }
        }
        //If data is parsed successfully then execution passes from here
        else{
          // A good sample clears earlier failures, so only failures in a row count against the
          // limit.
          retryCount = 0;
          dataBuffer = dataParser.generateMetricData();
          cmonLog.debugLog(className, "runOnce", "",  "", "Successfully capture data is - " + dataBuffer);
        }
        
        //sending the sample run data - begin
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n");
        //sending the response data
	sendData(dataBuffer);
        //sending the sample run data - end
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      
        // The sleep aims to keep samples one interval apart. For example, with interval 10000 and
        // a sample taking 2500, the loop sleeps 7500. A sample taking 10000 or more gives
        // sleepTime below 1, and the loop starts the next sample at once.
        long timeAfterSample = System.currentTimeMillis();
        // If the measured time is 0 or less, the full interval is used as the sleep.
        long sleepTime = interval;
        long timeTakenInSample = timeAfterSample - timeBeforeSample;

        //there is some time that has elasped while executing the code
        if(timeTakenInSample > 0) {
          sleepTime = interval - timeTakenInSample;
          cmonLog.debugLogAlways(className, "runOnce", "",  "", "Time Taken in processing sample = " + timeTakenInSample + ", sleep interval = " + sleepTime);

          if(sleepTime < 1) {
            //this means that it takes more then 1 sample sleep time to collect single sample data
            cmonLog.debugLogAlways(className, "runOnce", "", "",  "Time Taken in processing sample = " + timeTakenInSample + " is more then or equal inteval, so monitor continue to next sample.");
            // Skips Thread.sleep, so a slow endpoint is polled back to back without a pause.
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "",  "Thread sleeping for = " + sleepTime);
        //Suspending monitor's main thread for sleep time intervel
        Thread.sleep(sleepTime);
      }
    }catch(Exception ex)
    {
      // Any exception, including an interrupt during sleep, ends the loop. The exception is
      // reported to the client, its stack is logged, and the monitor closes.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "",  "Exception in runOnce = ", ex);
      closeMonitor();
    }
  }
  
  /**
   * This main method will be called when we need to run monitor independent & freely.
   */
  public static void main(String[] args){
    // The standalone path uses the no-argument constructor, so no owner parameters are set.
    cm_elastic_search_generic_monitor instance = new cm_elastic_search_generic_monitor();
    instance.isFromMain = true;
    // Without a Server, samples are written to standard output.
    instance.outToClient = new DataOutputStream(System.out);
    if(instance.parseOption(args)){
      instance.runOnce();
    }else instance.closeMonitor();
  }
}
