/*
 * Polls an Elasticsearch REST endpoint for one kind of statistics (cluster, node, index or thread
 * pool) and streams the resulting metric vectors to the client at a fixed interval. It can be
 * created by main, by an inbound Server or by an outbound MonitorExecutor. main and startMonitor
 * first call parseOption to fill the shared GenericRestConfiguration and the stats type, then call
 * runOnce. runOnce reads the metric metadata named by monitorConfigRequest, builds the request URL
 * through ElasticsearchDataParser, and loops until the test is over, retrying failed polls through
 * checkAndUpdateRetryCount. Setup errors are reported with an error code and close the monitor.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import monitor.common.CmonLog;

public class cm_elastic_search_generic_monitor  extends cm_http_monitor_ex 
{                    
	// Accepted stats type values
	public static String EC_CLUSTER = "Cluster";
	public static String EC_NODE = "Node";
	public static String EC_INDEX = "index";
	public static String EC_NODE_THREADPOOL = "Threadpool";

  /**
   * This is separate from the private field of the superclass. It stays null until parseOption
   * points it at the superclass's configuration, so runOnce must only run after parseOption.
   */
  private GenericRestConfiguration genericRestConfig=null;
  /**
   * Starts as the monConfig parameter when one is supplied, is replaced by a -y option, and is
   * handed by runOnce to the config file parser.
   */
  private String monitorConfigRequest = null;
  /**
   * Receives the stats type from -s, then is replaced in runOnce by the result of
   * parseMetricMetaData.
   */
  ElasticsearchConfiguration configuration = null;
  
  /**
   * Used by main: no server or executor is attached, so log setup gets null parameters, and
   * setLogger shares cmonLog with the HTTP delegate.
   */
  public cm_elastic_search_generic_monitor() {
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName = "cm_elastic_search_generic_monitor_debug";
    errorLogfileName = "cm_elastic_search_generic_monitor_error";
    configuration = new ElasticsearchConfiguration();
    configureLogsAndParam(null);
    setLogger(cmonLog);  
  }
  
 
  /**
   * Inbound start: takes the parameters, the client output stream and the monitor config from the
   * server before log setup.
   */
  public  cm_elastic_search_generic_monitor(Server serverObj) //For inbound
  {
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName ="cm_elastic_search_generic_monitor_debug";
    errorLogfileName ="cm_elastic_search_generic_monitor_error";
    this.server = serverObj;
    this.newMonParam = serverObj.monParameters;
    
    monitorConfigRequest = serverObj.monParameters.getMonConfig();
    outToClient = server.outTOClient;
    configuration = new ElasticsearchConfiguration();
    configureLogsAndParam(serverObj.monParameters);
    setLogger(cmonLog);
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread");    
  }
  
  /**
   * Outbound start: takes the parameters and the monitor config from the executor; no output
   * stream is set here.
   */
  public cm_elastic_search_generic_monitor(MonitorExecutor executor) //call by outbound
  {
    className = "cm_elastic_search_generic_monitor";
    debugLogfileName = "cm_elastic_search_generic_monitor_debug";
    errorLogfileName = "cm_elastic_search_generic_monitor_error";
    this.executor = executor;
    this.newMonParam = executor.getMonParameters();
    configuration = new ElasticsearchConfiguration();
    monitorConfigRequest = executor.getMonParameters().getMonConfig();
    configureLogsAndParam(executor.getMonParameters());
   setLogger(cmonLog);
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread");    
  }

  
  
  /**
   * Reads the command-line options into genericRestConfig, configuration and inherited fields,
   * then enforces the required options. It returns false on any rejected value or missing option,
   * after usage has reported the problem and closed the monitor. Every exception, such as a
   * non-numeric -A, -D or -V value, lands in the outer catch with the same result.
   */
  @Override
  public boolean parseOption( String parameterLine[] )
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called");
    
    genericRestConfig = getGenericRestConfiguration();
    
    try
    {
      // Each flag records that its option was seen and is passed to getAndCheckOptArg. urlSet,
      // statsTypeSet and the three proxy flags also drive the checks after the loop.
      boolean urlSet = false;
      boolean keystoreFileSet = false;
      boolean keystorePwdSet = false;
      boolean truststoreFileSet = false;
      boolean truststorePwdSet = false;
      boolean proxyUrlSet = false;
      boolean proxyUserSet = false;
      boolean proxyPwdSet = false;
      
      boolean intervalSet = false;
      boolean vecPrefixSet = false;
      boolean maxRetrySet = false;
      boolean connTimeoutSet = false;    
      boolean monConfigSet = false;
      boolean debugLevelSet=false;      
      boolean vecPersistSet=false;
      boolean statsTypeSet=false;
      
      boolean userSet=false;
      boolean pwdSet=false;
      boolean authModeSet = false;
      


      LongOpt[] longopts = new LongOpt[20];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[3] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[4] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[6] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[7] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[8] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[9] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[10] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'x');
      longopts[11] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[12] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[13] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longopts[14] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[15] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'V');    
      longopts[16] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[17] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'L');
      longopts[18] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');   
      longopts[19] = new LongOpt("authMode", LongOpt.REQUIRED_ARGUMENT, null, 'A');  
            	
      // A letter followed by a colon takes an argument; only -e is a bare switch. Long names map
      // to the same letters, so --url x and -r x are handled alike.
      Getopt g = new Getopt(className, parameterLine, "r:i:L:P:A:X:R:D:y:o:K:k:T:x:U:u:z:V:s:e", longopts);
      g.setOpterr(false); // We'll do our own error handling
      int code;
      String optarg;

      // Getopt returns unknown options as '?'. They reach the default case and are only logged,
      // not rejected.
      while ((code = g.getopt()) != -1)
      {
        switch (code)
        {
	  
	case 'A':  			/*Auth mode*/
          optarg = getAndCheckOptArg(authModeSet, code, g);
          genericRestConfig.setAuthMode(Integer.parseInt(optarg));
          authModeSet = true;
          break;  
          
 
          case 'r':
            optarg = getAndCheckOptArg(urlSet, code, g);
            genericRestConfig.setBaseURL(optarg);
            urlSet = true;
            break;

          // If reading or validating fails, interval keeps its current value and the option still
          // counts as seen.
          case 'i':
            try // if the option is invalid then we will send the default value
            {
              optarg = getAndCheckOptArg(intervalSet, code, g);
              interval = cmonUtils.ValidateInterval(optarg);
            } catch (Exception e)
            {
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            intervalSet = true;
            break;
             
          case 'K':
            optarg = getAndCheckOptArg(keystoreFileSet, code, g);
            genericRestConfig.setKeystoreFile(optarg);
            keystoreFileSet = true;
            break;

          case 'k':
            optarg = getAndCheckOptArg(keystorePwdSet, code, g);
            genericRestConfig.setKeystorePassword(optarg);
            keystorePwdSet = true;
            break;

          case 'T':
            optarg = getAndCheckOptArg(truststoreFileSet, code, g);
            genericRestConfig.setTruststoreFile(optarg);
            truststoreFileSet = true;
            break;

          case 'x':
            optarg = getAndCheckOptArg(truststorePwdSet, code, g);
            genericRestConfig.setTruststorePassword(optarg);
            truststorePwdSet = true;
            break;

          case 'U':                                /*Proxy Url*/
            optarg = getAndCheckOptArg(proxyUrlSet, code, g);
            // Proxy host comes together with the proxy port as host:port

            String proxyUrl[] = optarg.split(":");
            // The value is split on every colon: host:3128 gives host and port 3128, a value with
            // no colon is rejected, and anything after a second colon is ignored.
            if (proxyUrl.length < 2) {
              usage("Invalid Proxy URL: " + optarg + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
              return false;
            }
        
            genericRestConfig.setProxyHost(proxyUrl[0]);
            try {
              // A non-numeric port fails here after the host has already been stored; the method
              // still returns false.
              genericRestConfig.setProxyPort(Integer.parseInt(proxyUrl[1]));
              proxyUrlSet = true;
            } catch (NumberFormatException e) {
              usage("Invalid Poxy Port: " + proxyUrl[1] + "\r\nPort should be numeric and value should be less then 65535.");
              return false;
            }
            break;

          case 'u':
            optarg = getAndCheckOptArg(proxyUserSet, code, g);
           genericRestConfig.setProxyUser(optarg);
            proxyUserSet = true;
            break;

          case 'z':
            optarg = getAndCheckOptArg(proxyPwdSet, code, g);
           genericRestConfig.setProxyPassword(optarg);
            proxyPwdSet = true;
            break;
            
          case 'X':
            optarg = getAndCheckOptArg(vecPrefixSet, code, g);
            vectorPrefix = optarg;
            vecPrefixSet = true;
            break;

          // Here, and for -o below, a non-numeric value keeps the existing maxRetryConnection or
          // urlTimeout and is only logged at INFO.
          case 'R':
            try // if the option is invalid then we will send the default value
            {
              optarg = getAndCheckOptArg(maxRetrySet, code, g);
              maxRetryConnection = Integer.parseInt(optarg);
            } catch (Exception e)
            {
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }
            maxRetrySet = true;
            break;
            
          case 'o':
            try // if the option is invalid then we will send the default value
            {
              optarg = getAndCheckOptArg(connTimeoutSet, code, g);
              urlTimeout = Integer.parseInt(optarg);
             
            } catch (Exception e)
            {
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
            }
            connTimeoutSet = true;
            break;
            
            case 'D':
            int debugLevelValue;
            optarg = getAndCheckOptArg(debugLevelSet, code, g); 
            debugLevelValue = Integer.parseInt(optarg);
            // Going through Byte.parseByte limits the level to -128..127; a larger number throws
            // and ends parsing through the outer catch.
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLevelValue))); 
            debugLevelSet=true;
	  
            break;
            
          case 'y':
            optarg = getAndCheckOptArg(monConfigSet, code, g);
            // Decodes with the platform default charset: %XX escapes become characters and plus
            // signs become spaces, so a%2Fb+c yields a/b c.
            monitorConfigRequest= URLDecoder.decode(optarg);
            monConfigSet=true;
            
            break;    
            
            case 'e':
              // This is a bare switch, so repeating it is harmless and no flag tracks it.
              genericRestConfig.setEncryptedPassword(true);
              break;
              
              case 'V':
                optarg= getAndCheckOptArg(vecPersistSet, code, g);
                maxVecPersistCount = Integer.parseInt(optarg);
                vecPersistSet = true;
                break;  
                
        case 'L':                                             
           optarg = getAndCheckOptArg(userSet, code, g);
           genericRestConfig.setUserName(optarg);
           userSet = true;
            
            break;  
        
        case 'P':                                             
           optarg = getAndCheckOptArg(pwdSet, code, g);
           genericRestConfig.setPassword(optarg);
           pwdSet = true;
            
          break;
             
              case 's':
                optarg= getAndCheckOptArg(statsTypeSet, code, g);
                configuration.setStatsType(optarg);
                statsTypeSet = true;
                break;  
          
          default:
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      // Passwords are masked with asterisks; the other values, including the proxy user, are
      // logged as given.
      if (cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: Elasticsearch URL = " + genericRestConfig.getBaseURL() +  
           "Keystore File = " +genericRestConfig.getKeystoreFile() + "\n Keystore Password = " + "****" + " Truststore File = " + genericRestConfig.getTruststoreFile() + " Truststore Password = " +                  
            "****" + " proxyHost = " + genericRestConfig.getProxyHost() + " proxyPort = " + genericRestConfig.getProxyPort() + 
            "\n proxyUsername = " + genericRestConfig.getProxyUser() + " proxyPassword = " + "****" + " interval = " + interval +  
            " Vector Prefix = " + vectorPrefix + "\n Max Retry Count = " + maxRetryConnection +
            " URL timeout =" + urlTimeout + " Configuration file path = " + monitorConfigRequest + 
            " Debug log= " + cmonLog.debugLevel + "\n isEncryptedPassword= " + genericRestConfig.isEncryptedPassword() + " Vector persist count = "+maxVecPersistCount+
            "Stats Type = " + configuration.getStatsType());

      // If any manadatory option is not passed then print error msg 
      
    
        
      if (urlSet == false) {
        // Required options are checked in this order: URL, stats type present, stats type valid,
        // proxy credentials. Only the first failure is reported.
        usage("Mandatory option [-r/--url] is required.");
        return false;
      }
      
       if(statsTypeSet == false) 
      {
       usage("Mandatory option [-s/--statsName] is required.");
       return false;
      }
       
      // Compared ignoring case, so node passes but Nodes is rejected.
      if(!configuration.getStatsType().equalsIgnoreCase(EC_CLUSTER) &&
         !configuration.getStatsType().equalsIgnoreCase(EC_NODE) && 
         !configuration.getStatsType().equalsIgnoreCase(EC_INDEX) && 
         !configuration.getStatsType().equalsIgnoreCase(EC_NODE_THREADPOOL))
      {
        usage("Stats Name should be Cluster, Node, index, Threadpool");
        return false;
      }
      
      //If proxy url is set then proxy user and proxy password are required.
      if (proxyUrlSet == true && (proxyUserSet == false || proxyPwdSet == false ))
      { 
        usage("Monitor parameter proxy url -U <proxyUrl> should required -u <proxyUser> and -z <proxyPassword>.");
        return false;
      } 
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "ParseOption", "", "", "Exception occured during parsing argumentes.", e);
      usage(e.toString());
      return false;
    }
    return true;
  }


  /**
   * Passes msg, with error code ERR_E181, the client stream and the executor, to
   * Utils.logErrorMsg, then closes the monitor with status 0. Callers of usage therefore just
   * return false.
   */
  @Override
  public void usage(String msg) 
  {
    Utils.logErrorMsg(className, outToClient, "ERR_E181", msg, executor, cmonLog);
    closeMonitor((byte) 0);
   }
 
 
   /**
    * Used for Server or executor starts: converts the stored cmdArgs string to an argument array
    * and runs the poll loop only when parsing succeeds. A failed parse has already closed the
    * monitor inside usage. An exception is reported as a usage error that shows the raw arguments.
    */
   @Override
  public void startMonitor()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
   try
    {
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
       runOnce();
    } 
    catch (Exception e) 
    {
        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
        usage("Error in parsing arguments. Argument - " + newMonParam.cmdArgs);
    }
  }

  /**
   * Sets up the parsers, then polls until isTestOver returns true. Setup failures close the
   * monitor at once. Poll failures and empty results go to checkAndUpdateRetryCount, and a false
   * result from it ends the loop. Any other exception logs a Critical event and closes the
   * monitor.
   */
  @Override
  public void runOnce() 
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "method called");
    
    try
    {
        // Built with the current configuration, which still holds the stats type from -s, before
        // parseMetricMetaData returns the configuration used from here on.
        ElasticsearchConfigFileParser elasticSearchFileParser = new ElasticsearchConfigFileParser(cmonLog, configuration, genericRestConfig);
        try {
            configuration = elasticSearchFileParser.parseMetricMetaData(monitorConfigRequest);
        } catch (Exception ex) {
           Utils.logErrorMsg(className, outToClient, "ERR_E306", ex.toString(), executor, cmonLog);
           closeMonitor((byte) 0);
           return;
        }
        // Receives this monitor along with the configuration and REST settings; makeURL must
        // succeed before any polling starts.
        ElasticsearchDataParser elasticSearchDataParser = new ElasticsearchDataParser(cmonUtils, cmonLog, configuration, genericRestConfig, this);
        if(!elasticSearchDataParser.makeURL())
        {
          closeMonitor((byte) 0);
          return;
        }
         

        while (!isTestOver())
        {
          // Taken at the start of each cycle and passed to both the retry check and
          // sleepForInterval.
          long startTime = System.currentTimeMillis();
          ArrayList vectors;
          
          try 
          {
              elasticSearchDataParser.parseAndSetData();
          } 
           catch (Exception e)
          {
           // A false result stops polling. A true result starts the next cycle with continue,
           // without reaching sleepForInterval here.
           if(!checkAndUpdateRetryCount(e.toString(), (byte)1, startTime, interval))
                return;
                          continue;
          }

          
          vectors = elasticSearchDataParser.generateMetricData();
          
          if(cmonLog.debugLevel > 2)
          {
              cmonLog.debugLog(className, "runOnce", "", "", "Successfully capture data is - " + vectors);
          }
          // Null or empty output is treated like a failed poll; if the retry check allows it, the
          // loop moves on without sleeping here.
          if (vectors == null || vectors.isEmpty())
          {
             if(!checkAndUpdateRetryCount("The datamap is empty, response getting from URL may be null", (byte) 1, startTime, interval))
                  return;
          } 
          else 
          {
              // With more than one sample per report, the vectors are wrapped between SAMPLE_BEGIN
              // and SAMPLE_END lines. A null newMonParam sends them unwrapped.
              if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                  String sampleBegin = "SAMPLE_BEGIN\n";

                  sendData(sampleBegin);
              }

              sendData(vectors);

              if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                  String sampleEnd = "SAMPLE_END\n";

                    sendData(sampleEnd);
              }

                    // Cleared only after data has been sent, so the retry count reflects failures
                    // since the last successful cycle.
                    currRetry = 0;

              sleepForInterval(startTime, interval);
          }
        }

    } 
    catch (Exception e)
    {
      logEvent("Critical", e.toString());
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      closeMonitor();
    }
      
    
  } 
  
  
  /**
   * Runs standalone with output to standard output. isFromMain is set before parsing, and the
   * monitor is closed when parsing fails.
   */
  public static void main(String args[])
  {
    cm_elastic_search_generic_monitor obj = new cm_elastic_search_generic_monitor();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);
    
    if(obj.parseOption(args))
      obj.runOnce();
    else
      obj.closeMonitor();
  
  } 
}
