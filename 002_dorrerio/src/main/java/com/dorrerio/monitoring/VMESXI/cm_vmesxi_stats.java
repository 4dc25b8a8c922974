/*
 * Collects VMware ESXi performance statistics for virtual machines or for one host and sends them
 * as text lines to a client stream. The caller first runs parseOption, then initiateConnection to
 * open a VMWareESXiPerformanceProvider, and then runOnce. runOnce loops until the test is over: it
 * reconnects when needed, fetches a metric map through getPerfMapData, hands that map to a
 * VMESXiDataReader and prints the reader's lines. The perfDataMap field is replaced on each sample
 * and cleared after printing. The monitor can start from main, from a Server or from a
 * MonitorExecutor, which differ in where parameters and output come from.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class cm_vmesxi_stats extends cm_generic_monitor {

  /**
   * Full service URL built by mapURLStrToServiceURL from the -u value; the provider connects to
   * it, and host is cut out of it.
   */
  private String url;
  private String userName = ""; // User Name
  private String password = ""; // Password
  public String vmName = "all"; // VM Name to be selected for monitoring
  public String clusterName = "VMWare"; // Cluster Name
  public String host; // Host URL Name
  /**
   * Set by -e; initiateConnection then passes the password through cmonUtils.decryptText before
   * connecting.
   */
  private boolean isPasswordEncrypted = false; //flag used for password is already encrypted or not
  /**
   * True selects getVMMetrics and false selects getHostMetrics in getPerfMapData; parseOption
   * leaves it true unless -h was given.
   */
  private boolean vmMode = false; // flag used for VMmode
  private boolean retryFlag = false;
  private VMESXiDataReader vmDataReader = null;
  /**
   * Replaced on every sample by getPerfMapData, read by the data reader, then cleared in
   * printData.
   */
  HashMap<String, HashMap<String, Double>> perfDataMap = null;
  private String statsType = null;
  /**
   * Stays null when built by the no-argument constructor, so printData checks it before reading
   * the sample count.
   */
  private MonParameters monParam = null;

  /**
   * Created lazily in initiateConnection and reused across reconnects in runOnce.
   */
  private VMWareESXiPerformanceProvider vmPerfProvider = null;
  /**
   * Given to the data reader through setVectorIndexHashMap when runOnce builds the reader.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();

  //Constructor
  public cm_vmesxi_stats() {
    className = "cm_vmesxi_stats";
    debugLogfileName = "cm_vmesxi_stats_debug";
    errorLogfileName = "cm_vmesxi_stats_error";
    // Used by main; no server or executor is set, so monParam stays null and main assigns the
    // output stream itself.
    configureLogsAndParam(null);
  }

  //constructor
  public cm_vmesxi_stats(Server server) {
    className = "cm_vmesxi_stats";
    debugLogfileName = "cm_vmesxi_stats_debug";
    errorLogfileName = "cm_vmesxi_stats_error";

    this.server = server;

    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    // Output lines and error messages go to the server's client stream.
    this.outToClient = server.outTOClient;
  }

  public cm_vmesxi_stats(MonitorExecutor executor) {
    className = "cm_vmesxi_stats";
    debugLogfileName = "cm_vmesxi_stats_debug";
    errorLogfileName = "cm_vmesxi_stats_error";

    // Parameters, and later the command-line arguments read in startMonitor, come from the
    // executor.
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  //setting for service URL to connect ESXi server
  private String mapURLStrToServiceURL(String URLStr) 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "mapURLStrToServiceURL", "", "", "Method called. url = " + URLStr);
    try {
      String serviceURL = URLStr;
      if (!URLStr.startsWith("http"))          serviceURL = "https://" + URLStr;
      // A value that already ends in "sdk" is kept unchanged, so the method can be applied to a
      // full URL.
      if (!serviceURL.endsWith("sdk"))
        serviceURL = serviceURL + "/sdk";
      if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "mapURLStrToServiceURL", "", "", "Method returning with serviceURL = " + serviceURL);
      return serviceURL;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "mapURLStrToServiceURL", "", "", "Exception in mapping service URL", e);
    }
    // Returns an empty string only when the mapping threw.
    return "";
  }

  public void usage(String s) 
  {
    // Logs the message with code ERR_E202, then closes any open provider connection and the
    // monitor.
    Utils.logErrorMsg(className, outToClient, "ERR_E202", "Provide the mandatory required argument. " + s, executor, cmonLog);
    if(vmPerfProvider != null)  vmPerfProvider.closeConnection();
    closeMonitor();
  }

  //Parse the arguments given through command line
  public boolean parseOption(String[] args) 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Method Called."+args.length);

    try {
      // Each flag records that its option was seen and is passed to getAndCheckOptArg when the
      // option is read.
      boolean h1 = false;
      boolean U1 = false;
      boolean P1 = false;
      boolean v1 = false;
      boolean t1 = false;
      boolean i1 = false;
      boolean u1 = false;
      boolean r1 = false;
      boolean l1 = false;
      boolean X1 = false; //vecPrefix
      boolean C = false;
      int c;
      String arg;
      int encryptPwd = 0;
      // -r has a short form in the option string but no long form here.
      LongOpt[] longopts = new LongOpt[12];
      longopts[0] = new LongOpt("isHost", LongOpt.NO_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[3] = new LongOpt("vm", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[5] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[6] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[7] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[8] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[10] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[11] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C');

      // Letters followed by ':' take an argument; D, h and e take none.
      Getopt g = new Getopt(className, args, "U:P:v:t:l:i:u:r:C:X:Dhe", longopts);
      // Getopt prints nothing for bad options; they come back as '?' and are only logged below.
      g.setOpterr(false); // We'll do our own error handling

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'X':

            vectorPrefix = getAndCheckOptArg(X1, c, g);
            X1 = true;
            break;
          case 'v':

            vmName = getAndCheckOptArg(v1, c, g);
            vmMode = true;
            v1 = true;
            break;
          case 'C':

            clusterName = getAndCheckOptArg(C, c, g);
            C = true;
            break;
          case 'h':
            h1 = true;
            // -v sets vmMode true and -h sets it false, so when both are given the later one
            // decides the mode.
            vmMode = false;
            break;
          case 'l':
            arg = getAndCheckOptArg(l1, c, g);
            try
            {
              // A non-numeric value, or one outside the byte range, falls back to level 0.
              cmonLog.debugLevel = Byte.parseByte(arg);
            }
            catch(NumberFormatException e)
            {
              cmonLog.debugLog(className, "parseOption", "", "", "Wrong Format given for debug level "+arg+"Debug level should be numeric, so setting cmonLog.debugLevel to 0");
              cmonLog.debugLevel = 0;
            }
            l1 = true;
            break;
          case 'P':

            password = getAndCheckOptArg(P1, c, g);
            P1 = true;
            break;
          case 'U':

            userName = getAndCheckOptArg(U1, c, g);
            U1 = true;
            break;
          case 't':

            statsType = getAndCheckOptArg(t1, c, g);
            t1 = true;
            break;
          case 'r':
            String str = getAndCheckOptArg(r1, c, g);
            try 
            {
              // A non-numeric or negative retry count becomes 60.
              maxRetryConnection = Integer.parseInt(str);
            } 
            catch (NumberFormatException e) 
            {
              cmonLog.debugLog(className, "parseOption", "", "", "Wrong Format given for MaxRetryCount" + str + "MaxRetryCount should be numeric, so setting MaxRetryCount to 60");
              maxRetryConnection = 60;
            }
            if (maxRetryConnection < 0)
              maxRetryConnection = 60;
            r1 = true;
            break;
          case 'i':
            arg = getAndCheckOptArg(i1, c, g);
            i1 = true;
            // The result is treated as milliseconds; getPerfMapData divides it by 1000.
            interval = cmonUtils.ValidateInterval(arg);
            break;
          case 'u':           
            
            host = getAndCheckOptArg(u1, c, g); // set using url
            url = mapURLStrToServiceURL(host);
            host = url.substring(url.indexOf("//") + 2, url.indexOf("/sdk"));
            u1 = true;
            break;
          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            break;
          // No break here, so control falls into default, which only breaks.
          case 'e':
            isPasswordEncrypted = true;
            encryptPwd = 1;
          default:
            break;
        }
      }

      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "isVMMode = " + vmMode + " ,UserName = " + userName + " ,Password " + "****" + " ,VMNames = " + vmName + " ,ClusterName = " + clusterName + " , StatsType = " + statsType + " ,DebugLevel = " + cmonLog.debugLevel + " ,Interval = " + interval + " ,Host = " + host + " ,retryCount = " + maxRetryConnection + " ,VectorPrefix = " + vectorPrefix + " ,IsPasswordEncrypted = " + isPasswordEncrypted);

      // Without -h the monitor runs in VM mode, covering "all" VMs unless -v named one.
      if (!h1) {
        vmMode = true;
      }

      //To check mandatory arguments present or not 
      if((!U1) || (!P1) || (!u1) || (!t1))
      {
        // Only -U, -P, -u and -t are checked; usage also closes the monitor before false is
        // returned.
        usage("Mandatory option -U/--username <User Name>, -P/--password <Password>, -u/--url <connector URL>, -t/--type <stats Type>, -h/--host or -v/--vmname <VM name> ");
        return false;
      }
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E301", " Error in Parsing arguments" + e, executor, cmonLog);
    }
    // Reached only after an exception during parsing.
    return false;
  }

  public boolean initiateConnection() {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    
    // The provider is built once; later calls, such as reconnects from runOnce, only call
    // connectToEsx again.
    if (vmPerfProvider == null) {
      if(isPasswordEncrypted)
        vmPerfProvider = new VMWareESXiPerformanceProvider(userName, cmonUtils.decryptText(password), url, cmonLog, cmonLog.debugLevel, statsType, this);
      else
        vmPerfProvider = new VMWareESXiPerformanceProvider(userName, password, url, cmonLog, cmonLog.debugLevel, statsType, this);
    }

    // Success depends on connectToEsx alone; a failure is returned to the caller without closing
    // anything.
    if (vmPerfProvider.connectToEsx()) 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "initiateConnection", "", "", "connection has been established Successfully.");      
      return true;
    } else 
      return false;
  }

  private void printData() 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printData", "", "", "Method started");
  
    // Formatted output lines that the reader built from the last perfDataMap.
    ArrayList<String> result = vmDataReader.printResult();
    try {

      if (result != null) {
        // SAMPLE_BEGIN and SAMPLE_END wrap a sample's lines only when more than one sample is
        // configured.
        if (monParam != null && monParam.getNumSamples() > 1) 
          sendData("SAMPLE_BEGIN" + "\n");
        
        for(String resDataStr : result) 
        {
          if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printData", "", "", "Result = " + result);
          sendData(resDataStr);
        }

        if (monParam != null && monParam.getNumSamples() > 1) 
          sendData("SAMPLE_END" + "\n");
      }

      // Both collections are emptied after sending so the next sample starts from nothing.
      if (result != null) result.clear();
      if (perfDataMap != null) perfDataMap.clear();
    } catch (Exception e) {
      // A send failure is treated as the client closing the connection: the provider and the
      // monitor are closed.
      if (result != null) result.clear();
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm -" + e, executor, cmonLog);
      if(vmPerfProvider != null)  vmPerfProvider.closeConnection();
      closeMonitor();
    }

  }

  //start monitoring method
  public void runOnce() 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runOnce", "", "", "method called");
  
    try 
    {
      // One reader serves the whole run, configured with prefix, mode, stats type, cluster, host
      // and separator.
      vmDataReader = new VMESXiDataReader(cmonLog, vectorPrefix, vmMode, statsType, clusterName, host, cmonLog.debugLevel, strVectorSeparator);
      vmDataReader.setVectorIndexHashMap(indexResultMap);
      long prevTime = -1;
      while (!isTestOver()) 
      {
        // Start time of this sample, passed to sleepForInterval.
        long currTime = System.currentTimeMillis();
        try 
        {
          // Check for connection, if not connected then try to connect again
          if (!vmPerfProvider.isServerConnected()) 
          {
            // The connection is closed and reopened; if that fails the run ends, and if it
            // succeeds the loop waits an interval and skips printing this round.
            Utils.logErrorMsg(className, outToClient, "ERR_E219", "Connection breaked!!!. Going to establish connection with url: " + url, executor, cmonLog);
            vmPerfProvider.closeConnection();

            if(!initiateConnection())
              return;

            sleepForInterval(currTime, interval);
            continue;
          }
          else // connected
          // Fetch data from esxi server 
          if (!getPerfMapData())
          {
            // A null metric map from the provider ends the run.
            return;
          }
          vmDataReader.updatePerfDataMap(perfDataMap);
          if (!vmDataReader.getVMESXiData()) 
          {
            // False from the reader is reported as an unsupported stats type, and the monitor is
            // closed for good.
            Utils.logErrorMsg(className, outToClient, "ERR_E219", "Provided Statstype is not supported ", executor, cmonLog);
            closeMonitor();
            return;
          }
        }
        catch (Exception e) {
          // An exception in one sample is logged and the loop goes on, so printData still runs for
          // this round.
          logEvent("Major", "Caught exception- " + e + " .Will retry in next sample.");
        }
        printData();
        sleepForInterval(currTime, interval);
      }
    } 
    catch (Exception e) 
    {
      // Errors outside the per-sample try stop monitoring entirely.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E301", "Caught Error in fetching metrics  " + e + " .So closing monitor.", executor, cmonLog);
      if(vmPerfProvider != null)  vmPerfProvider.closeConnection();
      closeMonitor();
    }
    finally
    {
      // Runs on every exit, including the early returns, so the provider connection is always
      // closed.
      if(vmPerfProvider != null)  vmPerfProvider.closeConnection();
    }
  }

  // this method will call the getHostMetrics or getVMMetrics method based on vmMode
  private boolean getPerfMapData() throws Exception 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getPerfMapData", "", "", "Method Started");

    // With no provider the method returns true and leaves perfDataMap unchanged.
    if (vmPerfProvider != null) 
    {
      // Milliseconds to whole seconds, e.g. 60000 gives 60; integer division drops any remainder,
      // so 1500 gives 1.
      int seconds = (int) (interval / 1000);
      if (vmMode) 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getPerfMapData", "", "", "Method started for getting VM data");
        perfDataMap = vmPerfProvider.getVMMetrics(vmName, seconds);
        if (perfDataMap == null)
          return false;     
      } 
      else 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getPerfMapData", "", "", "Method started for getting Host data");
        perfDataMap = vmPerfProvider.getHostMetrics(seconds);
        if (perfDataMap == null)
          return false;
      }
    }
    // True means a non-null map was stored or no provider existed.
    return true;
  }

  public void startMonitor() 
  {
    try 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
      // Arguments come from the monitor parameters' command string instead of main's array.
      isFromMain = false;
      if (parseOption(cmonUtils.convertStringTOStringArray(monParam.getCmdArgs()))) 
      {
        if (initiateConnection())
          runOnce();
        else
          return;
      } 
      else 
      {
        // usage may already have closed the monitor when mandatory options were missing.
        closeMonitor();
      }
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  public static void main(String srgs[]) {

    cm_vmesxi_stats vm = new cm_vmesxi_stats();

    // Marks a standalone run, with output written to standard output.
    vm.isFromMain = true;
    vm.outToClient = new DataOutputStream(System.out);

    // Same order as startMonitor: parse, connect, then run; any failure simply ends main.
    if (vm.parseOption(srgs)) {
      if (vm.initiateConnection())
        vm.runOnce();
      else
        return;
    }
  }
}
