/*
 * Runs a polling collector that reads statistics over HTTP and writes them as metric lines to an
 * output stream at a fixed interval. It can start from main, from a Server, or from a
 * MonitorExecutor, and the constructor used decides where its parameters and output stream come
 * from. parseOption must run first: it fills the shared DatapowerConfigProperty and
 * GenericRestConfiguration from the arguments. runOnce then parses the XML config file with
 * DataPowerXmlParser and builds a DatapowerReader from both objects. It loops, fetching through
 * the reader and sending through printData, until the test is over or retries run out.
 */
package com.dorrerio.monitoring.ibm.datapower;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.List;

import monitor.common.CmonLog;

public class cm_ibm_datapower_monitor extends cm_http_monitor_ex implements Monitor
{
  /**
   * Holds host, port, URL path, stats type, domain, proxy URL and config file path; parseOption
   * fills it, and runOnce hands it to both the parser and the reader.
   */
  private DatapowerConfigProperty dataPowerConfigProperty;
  /**
   * Stays null until parseOption assigns it, so runOnce passes null to the reader if parseOption
   * was never called.
   */
  private GenericRestConfiguration configuration=null;  
  
  /**
   * Used by main; no monitor parameters are passed, so newMonParam stays unset and printData
   * writes no sample markers unless something else sets it.
   */
  public cm_ibm_datapower_monitor()
  {
    className = "cm_ibm_datapower_monitor";
    debugLogfileName = "cm_ibm_datapower_monitor_debug";
    errorLogfileName = "cm_ibm_datapower_monitor_error";
    
    dataPowerConfigProperty = new DatapowerConfigProperty();
    
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  /**
   * Takes both the monitor parameters and the client output stream from the server; newMonParam is
   * what printData and startMonitor later read.
   */
  public cm_ibm_datapower_monitor(Server server)
  {
    className = "cm_ibm_datapower_monitor";
    debugLogfileName = "cm_ibm_datapower_monitor_debug";
    errorLogfileName = "cm_ibm_datapower_monitor_error";
    
    dataPowerConfigProperty = new DatapowerConfigProperty();
    
    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
    outToClient = server.outTOClient;

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }

  /**
   * Unlike the Server constructor, this one takes only the parameters from the executor and does
   * not assign outToClient here.
   */
  public cm_ibm_datapower_monitor(MonitorExecutor executor)
  {
    className = "cm_ibm_datapower_monitor";
    debugLogfileName = "cm_ibm_datapower_monitor_debug";
    errorLogfileName = "cm_ibm_datapower_monitor_error";
    
    dataPowerConfigProperty = new DatapowerConfigProperty();
    
    this.executor = executor;
    newMonParam = executor.getMonParameters();
   
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
     cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }
  
  /**
   * Standalone entry point that writes metrics to standard output; a failed parse has already gone
   * through usage, which closes the monitor, before closeMonitor is called here.
   */
  public static void main(String args[])
  {
    cm_ibm_datapower_monitor mon = new cm_ibm_datapower_monitor();
    mon.outToClient = new DataOutputStream(System.out);
    mon.isFromMain = true;
    // Parse monitor arguments
    if(mon.parseOption(args) )
      mon.runOnce();
    else    //Not parsing option properly
      mon.closeMonitor();
  }
  
  /**
   * Method to print the gen data to the output stream
   * @param retrivedData metric lines to send
   * @return true if all lines were sent, false on error
   */
  public boolean printData(List<String> retrivedData)
  {
    // With more than one sample configured the batch is wrapped in markers, e.g. numSamples 3
    // sends SAMPLE_BEGIN, each line, SAMPLE_END; with 1 sample or no parameters only the lines go
    // out.
    try
    {
      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
      for (String line : retrivedData)
      {
        if (cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "printData", "", "", "Sending Metric to NS/NDC = " + line);
        
        sendData(line);
      }
      
      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    }
    catch (Exception ex)
    {
      // An exception part-way through can leave some lines already sent; the false return makes
      // runOnce close the monitor.
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing and sending data.", ex);
      return false;
    }
    return true;
  }
  
  @Override
  public void usage(String msg)
  {
    // Logged under the method name parseOption whatever the caller, since runOnce also uses this
    // path when the config file fails to parse.
    cmonLog.errorLog(className, "parseOption", "", "", "Exception = " + msg);
    logEvent("Critical", "Error:" + msg );
    // Closing here means every caller that returns false after usage has already shut the monitor
    // down.
    closeMonitor((byte)0);
  }
  
  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");
    
    try
    {
      DataPowerXmlParser parser = new DataPowerXmlParser(cmonLog, dataPowerConfigProperty, this);
      // Without a parsed config file the reader cannot be built, so the loop never starts.
      if (!parser.configXmlParser(dataPowerConfigProperty.getConfigFilePath()))
      {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in parsing configuration file hence closing Monitor.please check configuration file "+dataPowerConfigProperty.getConfigFilePath());
        usage("Error in parsing configuration file hence closing Monitor.");
        return;
      }
      
      DatapowerReader reader = new DatapowerReader(cmonLog, dataPowerConfigProperty, this, parser,configuration);
      
      while (!isTestOver())
      {
        //get current time stamp
        long startTime = System.currentTimeMillis();

        List<String> retrivedData = reader.getAndSetData();

        
        // A null result counts as a failed fetch; checkAndUpdateRetryCount decides whether to keep
        // trying, and continue skips both printing and the sleepForInterval call below.
        if (retrivedData == null)
        {
          if (!checkAndUpdateRetryCount("Getting null response.", (byte)1, startTime, interval))
            return;
          continue;
        }
        // Resetting after each success means only consecutive failures count toward the retry
        // limit.
        currRetry = 0;
        
        if (!printData(retrivedData))
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor.");
          closeMonitor();
          return;
        }
        
        // Receives the time captured before the fetch rather than the current time.
        sleepForInterval(startTime, interval);
      }
    }
    catch (Exception e)
    {
      logEvent("Critical", "Not able to get data, please check the given url."+e.toString());
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
    }
    finally
    {
      // Runs on every exit, including the early returns above, so closeMonitor is also reached
      // after usage or the explicit close has already run.
      closeMonitor();
    }
  }
  
  @Override
  public void startMonitor()
  {
    try
    {
      // Rebuilds an argv-style array from the stored argument string so the thread path reuses the
      // same parsing as main.
      String args[] = cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs);
      if(parseOption(args))
        runOnce();
    }
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", ex);
    }
  }
  
  @Override
  public boolean parseOption(String args[])
  {
    // A fresh configuration is fetched on each call, and the POST request type is set on it before
    // any option is read.
    configuration=getGenericRestConfiguration();
    try
    {
      LongOpt[] longopts;
      Getopt mgetopt;
      
      // Each flag is passed to getAndCheckOptArg to record whether its option was already seen,
      // and later checks use the flags to enforce mandatory and dependent options.
      boolean statsNameSet = false;
      boolean intervalSet = false;
      boolean hostSet = false;
      boolean portSet = false;
      boolean userSet = false;
      boolean passwordSet = false;
      boolean urlPathSet = false;
      boolean vecPersistCountSet = false;
      boolean configFileSet = false;
      
      boolean proxyUrlSet = false;
      boolean proxyPasswordSet = false;
      boolean proxyUserSet = false;
      boolean domainSet = false;
      boolean maxRetryCountSet = false;
      boolean debugLevelSet = false;
      configuration.setUrlRequestType("POST");
      // Sixteen long options, each mapped to the same letter used in the short option string
      // below.
      longopts = new LongOpt[16];
      longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[2] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[3] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');    
      longopts[4] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[5] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[6] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[7] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[8] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[9] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[10] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longopts[11] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[12] = new LongOpt("domain", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[13] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[14] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[15] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      // A colon after a letter means that option takes a value; e is a bare switch.
      commandOptionsAsString = "h:p:u:U:P:S:c:C:i:K:w:T:d:r:D:e";  // "e" for encrypted password
      mgetopt = new Getopt(className, args, commandOptionsAsString, longopts);
      // Suppresses Getopt's own error printing; unknown options instead reach the default branch
      // and are only logged.
      mgetopt.setOpterr(false);
      int ch = -1;
      while ((ch = mgetopt.getopt()) != -1)
      {
        switch (ch)
        {
          case 'h':
            dataPowerConfigProperty.setHost(getAndCheckOptArg(hostSet, ch, mgetopt));
            hostSet = true;
            break;

          case 'p':
            dataPowerConfigProperty.setPort(getAndCheckOptArg(portSet, ch, mgetopt));
            portSet = true;
            break;
         
          case 'C':
            dataPowerConfigProperty.setConfigFilePath(getAndCheckOptArg(configFileSet, ch, mgetopt));
            configFileSet = true;
            break;
            
          case 'U':
            configuration.setUserName(getAndCheckOptArg(userSet, ch, mgetopt));
            userSet = true;
            break;

          case 'P':
            configuration.setPassword(getAndCheckOptArg(passwordSet, ch, mgetopt));
            passwordSet = true;
            break;

          // Only marks the password as encrypted, and repeating the switch has no further effect.
          case 'e':
            configuration.setEncryptedPassword(true);
            break;

          case 'u':
            dataPowerConfigProperty.setUrlPath(getAndCheckOptArg(urlPathSet, ch, mgetopt));
            urlPathSet = true;
            break;

          case 'i':
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, ch, mgetopt));
            intervalSet = true;
            break;

          case 'S':
            dataPowerConfigProperty.setStatsType( getAndCheckOptArg(statsNameSet, ch, mgetopt));
            statsNameSet = true;
            break;

          case 'c':
            try
            {
              // A non-numeric value leaves maxVecPersistCount at its previous value, and the flag
              // is still set.
              maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, ch, mgetopt));
            }
            catch (NumberFormatException ex)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Max Vector Persist Count. So setting default Max Vector Persist Count = " + maxVecPersistCount, ex);
            }
            vecPersistCountSet = true;
            break;

          case 'd':
            dataPowerConfigProperty.setDomainName(getAndCheckOptArg(domainSet, ch, mgetopt));
            domainSet = true;
            break;
            
          case 'K':
            configuration.setProxyUser(getAndCheckOptArg(proxyUserSet, ch, mgetopt));
            proxyUserSet = true;
            break;
            
          case 'w':
            configuration.setProxyPassword(getAndCheckOptArg(proxyPasswordSet, ch, mgetopt));
            proxyPasswordSet = true;
            break;
            
          case 'T':
            dataPowerConfigProperty.setProxyUrl(getAndCheckOptArg(proxyUrlSet, ch, mgetopt));
            proxyUrlSet = true;
            break;
            
          case 'r':
            try
            {
              // As with -c, a bad number keeps the previous maxRetryConnection value.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryCountSet, ch, mgetopt));
            }
            catch (NumberFormatException ex)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", ex);
            }
            maxRetryCountSet = true;
            break;
            
          case 'D':
            // Not guarded by its own catch, so a non-numeric level falls to the outer catch and
            // fails the whole parse; numeric values are narrowed to a byte, e.g. 300 becomes 44.
            cmonLog.debugLevel = (byte) Integer.parseInt(getAndCheckOptArg(debugLevelSet, ch, mgetopt));
            debugLevelSet = true;
            break;
            
          default:
            if (cmonLog.debugLevel >= CmonLog.INFO)
             cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) mgetopt.getOptopt());
        }
      }
      
      // Passwords are logged only as asterisks or null, never as their values.
      if (cmonLog.debugLevel >= 1)
       cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = " + cmonLog.debugLevel +
                ", host = " + dataPowerConfigProperty.getHost() +
                ", port = " + dataPowerConfigProperty.getPort() + 
                ", url = " +dataPowerConfigProperty.getUrlPath() +
                ", user = " +configuration.getUserName() +
                ", pwd = " + (configuration.getPassword() != null ? "******" : null) +
                ", statsName = " + dataPowerConfigProperty.getStatsType() +
                ", configFile = " + dataPowerConfigProperty.getConfigFilePath()+
                ", proxyUser = " + configuration.getProxyUser()+
                ", proxyPwd = " + (configuration.getProxyPassword() != null ? "******" : null) +
                ", proxyUrl = " + dataPowerConfigProperty.getProxyUrl()+
                ", domain = " + dataPowerConfigProperty.getDomainName() +
                ", interval = " + interval +
                ", maxRetryCount = " + maxRetryConnection +
                ", isEncryptPwd = " + configuration.isEncryptedPassword() + 
                ", vecPersistCount = " +maxVecPersistCount);

     //make config option mandatory
      if (!configFileSet)
      {
        usage("-C/--configFile <config xml file path> is mandatory argument");
        return false;
      }
      
     // check proxy arguments   
      if(proxyUrlSet)
      {
        if (!proxyUserSet || !proxyPasswordSet)
        {
          usage("Option -K/--proxyUser <proxyUserName> and -P/--proxyPwd <proxyPasssword> is required for proxy connection.");
          return false;
        }
        // Only the first two parts are used, e.g. host:8080 gives host "host" and port 8080, and
        // a:1:2 gives port 1; a value with no colon fails.
        String temp[] = dataPowerConfigProperty.getProxyUrl().split(":");
        if(temp.length<2)
        {
          usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
          return false;
        }
        configuration.setProxyHost(temp[0]);
        try 
        { 
          // A non-numeric port such as host:abc throws here and ends the parse through usage.
          configuration.setProxyPort(Integer.parseInt(temp[1]));
        } 
        catch (NumberFormatException e) 
        { 
          usage("proxy Port "+temp[1]+" should be numeric and value should be less then 65535.");
          return false;
        }
      }
      
     // check host and port option when url is null  
      if (!urlPathSet && (!hostSet || !portSet))
      {
        usage("-h/--host and -p/--port is the  mandatory option");
        return false;
      }
        
      //make statsName option mandatory
      if (!statsNameSet)
      {
        usage("-S/--statsName is mandatory option");
        return false;
      }
      
      // A missing domain is allowed; the property object keeps whatever default it already has.
      if( !domainSet && cmonLog.debugLevel > 3 )
      { 
        cmonLog.debugLog(className, "parseOption", "", "", "Setting domain name default as user has not given domain name");
      }
      
      return true;
    }
    catch (Exception ex)
    {
      // Catches anything unhandled above, including a bad -D value, and reports it through usage.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", ex);
      usage("Error in parsing Arguments.");
      return false;
    }
  }
}
