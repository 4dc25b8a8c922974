/*
 * Runs an Elasticsearch statistics monitor that turns command-line options into an
 * ElasticsearchConfiguration and a GenericRestConfiguration, checks them, then polls at a fixed
 * interval and sends the metric data it builds to the client output. It can start in three ways:
 * main runs standalone and writes to standard output, while the Server and MonitorExecutor
 * constructors lead to startMonitor, which reads the argument string from MonParameters.
 * parseOption must run before runOnce, because runOnce hands the configuration it filled to
 * ElasticsearchConfigFileParser, which reads metric metadata, and to ElasticsearchDataParser,
 * which builds the URL, fetches and parses the response and produces the data lines.
 */
package com.dorrerio.monitoring.elasticsearch;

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

import monitor.common.CmonConfig;

public class cm_elastic_search_generic_monitor extends cm_http_monitor_ex
{
  /**
   * The four accepted values of -t/--statsName; parseOption compares them ignoring case, so
   * "cluster" or "INDEX" also pass.
   */
  public static String EC_CLUSTER = "Cluster";
  public static String EC_NODE = "Node";
  public static String EC_INDEX = "index";
	public static String EC_NODE_THREADPOOL = "Threadpool";
  
  /**
   * Holds host, port, TLS store and proxy settings as parsed; the proxy values are copied into
   * configuration only after the check that proxy URL, user and password were all given.
   */
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Filled by parseOption and shared with the config-file parser and data parser in runOnce; it
   * stays null until parseOption has run.
   */
  ElasticsearchConfiguration configuration = null;

  /**
   * Stays null for the no-argument constructor used by main, which turns off the interrupt-based
   * loop condition and the sample markers in runOnce.
   */
  private MonParameters monParam = null;

  /**
   * Used by main; no server or executor is set, so configureLogsAndParam gets null and monParam
   * stays null.
   */
  public cm_elastic_search_generic_monitor()
  {
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName = "cm_elastic_search_generic_monitor_debug";
    errorLogfileName = "cm_elastic_search_generic_monitor_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Inbound use: the server's MonParameters supply both the logging setup and the argument string
   * that startMonitor later parses.
   */
  public cm_elastic_search_generic_monitor(Server server)
  {
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName = "cm_elastic_search_generic_monitor_debug";
    errorLogfileName = "cm_elastic_search_generic_monitor_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Outbound use: the executor supplies the MonParameters; startMonitor later reads its cmdArgs
   * from the same executor.
   */
  public cm_elastic_search_generic_monitor(MonitorExecutor executor)
  {
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName = "cm_elastic_search_generic_monitor_debug";
    errorLogfileName = "cm_elastic_search_generic_monitor_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Returns false only when an exception reaches the outer catch, for example a non-numeric -p or
   * -V value; checks that fail call usage instead.
   */
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called");

    // Values copied here come from inherited fields as they are now; the -i and -r cases below
    // update only the monitor's own fields, not these copies.
    configuration = new ElasticsearchConfiguration();
    configuration.setInterval(this.interval);
    configuration.setMaxRetryConnection(this.maxRetryConnection);
    configuration.setVectorPrefix(this.vectorPrefix);
    // Must follow the assignment above, because getElasticsearchConfigFilePath reads configuration
    // and would throw on null.
    configuration.setConfigFile(getElasticsearchConfigFilePath());
    configuration.setVectorSeperator(this.strVectorSeparator);

    genericRestConfig = getGenericRestConfiguration();

    try {
      // Each flag records whether its option was already seen and is passed to getAndCheckOptArg
      // along with the option character.
      boolean hostSet = false, portSet = false, statsNameSet = false, intervalSet = false, vecPrefixSet = false, maxRetrySet = false,
              configFileSet = false, protocolSet = false, connTimeoutSet = false, keystoreFileSet = false,
              keystorePwdSet = false, truststoreFileSet = false, truststorePwdSet = false, proxyUrlSet = false,
              proxyUserSet = false, proxyPwdSet = false;
      int count = 0;
      boolean vecPersistCountSet = false;

      // Get all the options
      LongOpt[] longopts = new LongOpt[20];

      // Set options name
      longopts[count++] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      // The array holds exactly 20 entries, one per option defined here, so adding an option means
      // enlarging it as well.
      longopts[count++] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[count++] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[count++] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[count++] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[count++] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[count++] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[count++] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[count++] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[count++] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[count++] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[count++] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[count++] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[count++] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'x');
      longopts[count++] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[count++] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[count++] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longopts[count++] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[count++] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[count++] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'V');


      // A trailing colon marks an option that takes an argument; D and e come last with none,
      // matching NO_ARGUMENT in their long forms.
      String optionsString = "h:p:t:i:X:r:f:u:o:K:k:T:x:U:y:z:v:V:De";
      // call getopt() to parse the arguments
      Getopt g = new Getopt(className, args, optionsString, longopts);
      // With error printing off, an unknown option comes back as '?' and is only written to the
      // debug log below.
      g.setOpterr(false); // We'll do our own error handling

      int ch;
      // parse all options and set the value
      while ((ch = g.getopt()) != -1) {
        switch (ch) {
          case 'h':
            genericRestConfig.setHost(getAndCheckOptArg(hostSet, ch, g));
            configuration.setHost(genericRestConfig.getHost());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for Elasticsearch = " + genericRestConfig.getHost());
            hostSet = true;
            break;
          case 'p':
            // The argument is fetched twice, once parsed as an int for the REST settings and once
            // kept as a string for configuration.
            genericRestConfig.setPort(Integer.parseInt((getAndCheckOptArg(portSet, ch, g))));
            configuration.setPort(getAndCheckOptArg(portSet, ch, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for Elasticsearch = " + genericRestConfig.getPort());
            portSet = true;
            break;
          case 't':
            String statsType = getAndCheckOptArg(statsNameSet, ch, g);
            configuration.setStatsType(statsType);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats type for Elasticsearch = " + statsType);
            statsNameSet = true;
            break;
          case 'i':
            try {
              // If validation throws, interval keeps its earlier value, as the log line in the
              // catch reports.
              this.interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, ch, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + this.interval);
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + this.interval);
            }
            intervalSet = true;
            break;
          case 'X':
            this.vectorPrefix = getAndCheckOptArg(vecPrefixSet, ch, g);
            configuration.setVectorPrefix(this.vectorPrefix);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector Prefix = " + vectorPrefix);
            vecPrefixSet = true;
            break;
          case 'r':
            try {
              // A non-numeric count leaves maxRetryConnection unchanged rather than failing the
              // parse.
              this.maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetrySet, ch, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }
            maxRetrySet = true;
            break;
          case 'D':
            // Debug logging is switched on through the shared config parameter, not through a
            // field of this class.
            this.cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'f':
            String configFile = getAndCheckOptArg(configFileSet, ch, g);
            configuration.setConfigFile(configFile);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Configuration file path = " + configFile);
            configFileSet = true;
            break;
          case 'u':
            String protocol = getAndCheckOptArg(protocolSet, ch, g);
            configuration.setUrlPrefix(protocol + "://");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Prefix = " + protocol);
            protocolSet = true;
            break;
          case 'o':

            try {
              // As with interval and retry count, a bad value only logs and keeps the current
              // urlTimeout.
              this.urlTimeout = Integer.parseInt(getAndCheckOptArg(connTimeoutSet, ch, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
            }
            connTimeoutSet = true;
            break;
          case 'K':
            genericRestConfig.setKeystoreFile(getAndCheckOptArg(keystoreFileSet, ch, g));
            configuration.setKeystoreFile(genericRestConfig.getKeystoreFile());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Keystore File = " + configuration.getKeystoreFile());
            keystoreFileSet = true;
            break;
          case 'k':
            genericRestConfig.setKeystorePassword(getAndCheckOptArg(keystorePwdSet, ch, g));
            configuration.setKeystorePassword(genericRestConfig.getKeystorePassword());
            // Passwords go only to the conditional debug log, and the value is masked.
            cmonLog.debugLog(className, "parseOption", "", "", "Keystore Password = ******");
            keystorePwdSet = true;
            break;
          case 'T':
            genericRestConfig.setTruststoreFile(getAndCheckOptArg(truststoreFileSet, ch, g));
            configuration.setTruststoreFile(genericRestConfig.getTruststoreFile());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Truststore File = " + configuration.getTruststoreFile());
            truststoreFileSet = true;
            break;
          case 'x':
            genericRestConfig.setTruststorePassword(getAndCheckOptArg(truststorePwdSet, ch, g));
            configuration.setTruststorePassword(genericRestConfig.getTruststorePassword());
            cmonLog.debugLog(className, "parseOption", "", "", "TrustStore Password = ******");
            truststorePwdSet = true;
            break;
          case 'U':
            String proxyUrl = getAndCheckOptArg(proxyUrlSet, ch, g);
            String[] ipPort = proxyUrl.split(":");
            if (ipPort.length < 2) {
              usage("Invalid Proxy URL: " + proxyUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(ipPort[0]);

            try {
              genericRestConfig.setProxyPort(Integer.parseInt(ipPort[1]));
            } catch (NumberFormatException e) {
              usage("Invalid Poxy Port: " + ipPort[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy URL = " + proxyUrl);
            proxyUrlSet = true;
            break;
          case 'y':
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, ch, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy User = " + genericRestConfig.getProxyUser());
            proxyUserSet = true;
            break;
          case 'z':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, ch, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy Password = ******");
            proxyPwdSet = true;
            break;
          case 'V':
            // Unlike interval and retry count, this parse has no local catch, so a bad value ends
            // parsing through the outer catch and the method returns false.
            this.maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, ch, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting max vector persist count = " + maxVecPersistCount);
            vecPersistCountSet = true;
            break;
          case 'e':
            // The flag is checked only for the proxy password further down; keystore and
            // truststore passwords are copied into configuration as given.
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Encrypted password.");
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          default:
            break;
        }
      }

      // Logs the collected configuration before the mandatory checks, so rejected settings still
      // show up in the log.
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Given monitor parameters are as = " + configuration.toString());

      // Host and port are checked together; a missing one of them gives the same error code and
      // usage message.
      if (!hostSet || !portSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E181", "Mandatory option [-h/--host] and [-p/--port] are required", executor, cmonLog);
        usage("Mandatory option [-h/--host] and [-p/--port] are required.");
      }

      if (!statsNameSet) {
        usage("Mandatory option [-t/--statsName] is required.");
      }
      
			// A stats type passes if it equals any of the four constants ignoring case; anything
			// else goes to usage.
			if( !configuration.getStatsType().equalsIgnoreCase(EC_CLUSTER) && 
					!configuration.getStatsType().equalsIgnoreCase(EC_NODE) && 
					!configuration.getStatsType().equalsIgnoreCase(EC_INDEX) &&
					!configuration.getStatsType().equalsIgnoreCase(EC_NODE_THREADPOOL))
			{
				usage("Stats Name should be Cluster, Node, index, Threadpool"); // if user given wrong stats type 
			}

      
      

      // Proxy settings only reach configuration when -U, -y and -z are all present; -y or -z
      // without -U is accepted and left unused.
      if (proxyUrlSet) {
        if (proxyUserSet && proxyPwdSet) {
          configuration.setProxyHost(genericRestConfig.getProxyHost());
          configuration.setProxyPort(genericRestConfig.getProxyPort());
          configuration.setProxyUsername(genericRestConfig.getProxyUser());
          // With -e the stored proxy password is taken as encrypted and decrypted before use;
          // otherwise it is copied as given.
          if (genericRestConfig.isEncryptedPassword())
            configuration.setProxyPassword(cmonUtils.decryptText(genericRestConfig.getProxyPassword()));
          else
            configuration.setProxyPassword(genericRestConfig.getProxyPassword());
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E190", "Monitor parameter proxy url -U <proxyUrl> should required -y <proxyUser> and -z <proxyPassword>", executor, cmonLog);
          usage("Monitor parameter proxy url -U <proxyUrl> should required -y <proxyUser> and -z <proxyPassword>.");
        }

      }
    } catch (Exception e) {
      // Any exception from the parsing above, including a bad number or an exception raised from
      // inside usage, is reported with its message and makes the method return false.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "ParseOption", "", "", "Exception occured during parsing argumentes.", e);
      return false;
    }
    return true;
  }

  /**
   * Reports the problem and the expected syntax as Critical events, then closes the monitor with
   * status 0.
   */
  public void usage(String errMessage)
  {
    logEvent("Critical", "Error Usage  : " + errMessage);
    logEvent("Critical", "Usage -" + className + " -h/--host <Host> -p/--port <port number> -t/--type <Cluster|Node|Threadpool|index> -L/--pritnLevel <header|data> -X/vectorPrefix <vector prefix>"
            + "-i <Interval in seconds> -D [to enable debug log]");
    closeMonitor((byte) 0);
  }

  /**
   * This method will return the path of Elasticsearch config file
   * @return string containing the path of Elasticsearch config file.
   */
  private String getElasticsearchConfigFilePath()
  {
    // Returns a default file named elasticsearch_metrics.json in the bin folder under the work
    // path when configuration has no config file; otherwise it returns the path already set.
    if (configuration.getConfigFile() == null) {
      return CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + "elasticsearch_metrics.json";
    } else {
      return configuration.getConfigFile();
    }
  }

  /**
   * This method will be called where server is creating the object of this class for Inbound/Outbound monitor, and run in seperate thread
   */
  public void startMonitor()
  {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      
      // Clearing this flag makes the runOnce loop depend only on monParam not being interrupted.
      isFromMain = false;
      String args = null;

      // The server is set only by the Server constructor, so its presence tells inbound from
      // outbound.
      if (server != null) //for inbound monitor
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread");
        // Only the inbound path takes the client stream from the server here; the outbound path
        // uses whatever outToClient already holds.
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else //for outbound monitor
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread");
        args = executor.getMonParameters().cmdArgs;
      }

      // The single argument string is split into an array so the same parseOption serves both
      // thread mode and main.
      boolean isSuccess = parseOption(cmonUtils.convertStringTOStringArray(args));
      if (isSuccess) {
        runOnce();
      } else
        closeMonitor((byte) 0);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  public void runOnce()
  {

    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called");

    try {

      // Reads the metric metadata from the config file named in configuration before the data
      // parser is built.
      ElasticsearchConfigFileParser parseConfig = new ElasticsearchConfigFileParser(cmonLog, configuration);

      if (!parseConfig.parseMetricMetaData()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E110", "Error in parsing configuration file", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Error in parsing configuration file = " + configuration.getConfigFile());
        closeMonitor((byte) 0);
      }

      ElasticsearchDataParser esDataParser = new ElasticsearchDataParser(cmonUtils, cmonLog, configuration, this);
      
      // The URL depends on the stats type chosen in parseOption.
      boolean isSuccess = esDataParser.makeURL();
      
      if (!isSuccess) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in making URL for " + configuration.getStatsType());
        closeMonitor((byte) 0);
      }
    
      boolean isGenerated = false;
      int retryCount = 0;
      // In thread mode the loop ends when monParam reports an interrupt; when started from main,
      // isFromMain keeps it going until the test is over or the monitor closes.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        
        // Checked at the start of every sample, so a finished test stops the monitor before
        // another fetch is made.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor((byte) 0);
          return;
        }

        // Taken before fetching so that fetch and send time can be subtracted from the interval
        // below.
        long now = System.currentTimeMillis();   // This is used for sleep interval capture

        // fetch and parse the response
        isGenerated = esDataParser.parseAndSetData();
        ArrayList dataBuffer = null;

        // On a failed fetch dataBuffer stays null and is still passed to sendData below.
        if (!isGenerated) {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          retryCount++;
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);

          // Counts consecutive failures only, since a success resets the count; with
          // maxRetryConnection 3 the third failure in a row closes the monitor.
          if (retryCount >= maxRetryConnection) {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");
            closeMonitor((byte) 0);
          }

        } else { //Response is generated Start capturing data
          retryCount = 0;
          dataBuffer = esDataParser.generateMetricData();
          cmonLog.debugLog(className, "runOnce", "", "", "Successfully capture data is - " + dataBuffer);
        }

        // Begin and end markers wrap the data only when more than one sample is configured; with a
        // null monParam, as under main, they are never sent.
        if (monParam != null && monParam.getNumSamples() > 1) // if it is not configured -m 1
          sendData("SAMPLE_BEGIN\n");

        sendData(dataBuffer);
        
        if (monParam != null && monParam.getNumSamples() > 1) // if it is not configured -m 1
          sendData("SAMPLE_END\n");
        
         // Time difference between data capturing and sleep interval
        long sampleProcessingTime = System.currentTimeMillis() - now;

        // The interval is passed straight to Thread.sleep, so it is used here in milliseconds.
        long sleepTime = interval;

        // When processing takes under a millisecond this block is skipped and the full interval is
        // slept.
        if (sampleProcessingTime > 0) {

          // Keeps samples at the interval's pace, for example an interval of 60000 and 1500 ms of
          // processing gives a sleep of 58500.
          sleepTime = interval - sampleProcessingTime;

          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleProcessingTime + ", sleep interval = " + sleepTime);

          // With an interval of 10000 and 12000 ms of processing, sleepTime is -2000, so the next
          // sample starts without sleeping.
          if (sleepTime < 1) // if processing took the whole interval
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleProcessingTime + " is more then or equal inteval, so monitor continue to next sample.");
            continue; // start next sample
          }
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepTime);
        Thread.sleep(sleepTime);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      // Any exception, including an interrupted sleep, reports the message and closes the monitor
      // through the no-argument closeMonitor.
      closeMonitor();
    }
  }

  /**
   * Runs standalone with the no-argument constructor, sends output to standard output and reaches
   * the fetch loop only if parsing succeeds.
   */
  public static void main(String[] args)
  {
    cm_elastic_search_generic_monitor esearch = new cm_elastic_search_generic_monitor();
    // Must be set before runOnce, because with no MonParameters this flag alone keeps the polling
    // loop running.
    esearch.isFromMain = true;
    esearch.outToClient = new DataOutputStream(System.out);

    boolean isSuccess = esearch.parseOption(args);
    if (isSuccess)
      esearch.runOnce();
    else
      esearch.closeMonitor();
  }
}
