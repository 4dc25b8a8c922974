/*
 * Polls a statistics source through a data reader picked by database type and streams the metrics
 * it returns, one line per vector, to a client stream. It is driven from main (output to standard
 * output), from a server socket connection or from a MonitorExecutor. startMonitor takes the
 * command-line arguments, parseOption loads them into the configuration and inherited fields, and
 * runOnce then builds the reader and loops. Each cycle it fills ModelMap, has printData send it,
 * and sleeps out the rest of the interval. seqnVectorMap keeps vector ids across cycles, so
 * parseOption must succeed before runOnce, which reads the database type it stored.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


/**
 * Much of the state it uses (interval, maxRetryConnection, vectorPrefix, outToClient, isFromMain,
 * cmonLog) is inherited from cm_generic_monitor and set by parseOption or by the constructors.
 */
public class cm_redis_rest_monitor extends cm_generic_monitor implements Monitor {

  //Represent configuration file for Rest
   private Redis_configurtion configuration = new Redis_configurtion();

  
  // <key,value> are represent <vector,seqnid>
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();

  //Model class Map containing the vector and its corresponding fetched data
  
  private HashMap<String, Model> ModelMap = new HashMap<String, Model>();

  
  // Monitor parameter
  private MonParameters monParam = null;

  
  /**
   * Created anew on every runOnce call from the parsed database type, so it is null until runOnce
   * starts.
   */
  private RedisRestAbstractDataReader dataReader = null;

  /**
   * The next id handed to a vector the first time it appears. It only grows, so an id freed by a
   * DELETE_VECTOR line is never given out again.
   */
  private int vecSeqID = 0; // set the vector id

  /**
   * Used by main. monParam stays null here, so the loop in runOnce is stopped only by isFromMain,
   * test end or errors.
   */
  public cm_redis_rest_monitor() {
    className = "cm_redis_rest_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    configureLogsAndParam(null);// if server is null
  }

  /**
   * Output goes to the server's client socket; the arguments come from server.monParameters when
   * startMonitor runs.
   */
  public cm_redis_rest_monitor(Server server) {
    className = "cm_redis_rest_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Output is sent through the executor by Utils and logEvent rather than through a socket; the
   * arguments come from the executor's parameters.
   */
  public cm_redis_rest_monitor(MonitorExecutor executor) {
    className = "cm_redis_rest_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters()); // if Monitor Executor
  }

  /**
   * With isFromMain set, runOnce never breaks out on a null or interrupted monParam, so this run
   * ends only on test end or on an error.
   */
  public static void main(String[] args) {
    cm_redis_rest_monitor monitor = new cm_redis_rest_monitor();
    monitor.isFromMain = true;
    monitor.outToClient = new DataOutputStream(System.out);

    // Parsing monitor options
    if (!monitor.parseOption(args))
      return;
    // A single call that loops until the test ends or an error closes the monitor.
    monitor.runOnce();
  }

  // Starts the monitor, either from a socket connection or from a MonitorExecutor
  @Override
  public void startMonitor() {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try {
      String monitorArg = null;
      // A server takes priority: when one is set its socket stream becomes outToClient and its
      // arguments are used; otherwise the executor supplies the arguments.
      if (server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());

        monitorArg = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  ="
                + executor.getMonParameters().cmdArgs);
        monitorArg = executor.getMonParameters().cmdArgs;
      }

      // The argument string is split into an array so it can go through the same Getopt parsing
      // used for main's arguments.
      if (!parseOption(cmonUtils.convertStringTOStringArray(monitorArg))) {
        cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument .");
        return;
      }
      runOnce();
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);
      logEvent("Critical", "Exception to start the monitor: " + e.getMessage());
      closeMonitor();
    }
  }

  /**
   * parseOption calls this for a missing or unpaired mandatory option and then returns false
   * itself, so the monitor is already closed when startMonitor sees the failure.
   */
  @Override
  public void usage(String error) {
    logEvent("Critical", "Error:" + error);
    closeMonitor();
  }

  // Run monitor after each intervals
  @Override
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    try {
      // Counts failed reads within this runOnce call; it is compared with maxRetryConnection
      // below.
      int retry = 0; 
      // The database type set by -T selects the reader, so this fails if parseOption has not run
      // first.
      this.dataReader = RedisGenericFactory.getDataReader(configuration.getDataBaseType(), configuration, cmonLog);
      dataReader.initialize(configuration, cmonLog);
      for (;;) {
               // Only an embedded monitor (not started from main) leaves the loop, either because
               // it has no parameters or because its parameters report an interrupt.
               if (monParam == null) {
                  if (!isFromMain)
                    break;
               } else {
                  if (monParam.isInterrupted()) {
                    if (!isFromMain)
                      break;
                  }
                }
        // Marks the start of the cycle, so the sleep below subtracts the time spent reading and
        // sending.
        long startTime = System.currentTimeMillis();

          // Checked before each read so that no sample is sent after the test run is over.
          if (isTestOver()) {
            String data = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID+ ". Hence closing monitor.";
              Utils.logErrorMsg(className, outToClient, "ERR_E296", data, executor, cmonLog);
              
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);

            closeMonitor();
            return;
          }
          
          // A failed read below the limit does not skip the cycle: printData still sends whatever
          // ModelMap holds. With maxRetryConnection 3, the third failure closes the monitor.
          if (!dataReader.getAndSetData(ModelMap)) {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
              retry++;
              if (retry >= maxRetryConnection) {
                  String data = "Metric is not captured in maximum retry(" + retry + ") count. Hence monitor is gettig closed";
                  Utils.logErrorMsg(className, outToClient, "ERR_E308", data, executor, cmonLog);
              cmonLog.debugLog(className, "runOnce", "", "", "Metric is not captured and maximum retry(" + retry + ") occurred, So monitor is gettig closed");
              logEvent("Critical", "Error: Metric is not captured and maximum retry(" + retry + ") occurred, So monitor is gettig closed"); 
              closeMonitor();
              return;
              }
              
          }

        // A false result means printData has already closed the monitor, so the loop only logs and
        // returns.
        if (!printData()) { 
          cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
          logEvent("Critical", "caught error in print metrics, so closing monitor");
          return;
        }

        // Despite its name, this holds the elapsed time of the cycle, not a timestamp.
        long endTime = System.currentTimeMillis() - startTime;
        long sleepInt = interval;
        // Example: interval 10000 ms with 300 ms spent gives a 9700 ms sleep. If 10000 ms or more
        // was spent, sleepInt drops below 1 and the next cycle starts at once. If 0 ms was
        // measured, the full interval is slept.
        if (endTime > 0) { // putting Sleep
          sleepInt = interval - endTime;
          cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + endTime + ", sleep interval = " + sleepInt);
          if (sleepInt < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", 
                    "Time Taken in processing sample = " + endTime + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInt);
        Thread.sleep(sleepInt);
      }
  
    } catch (Exception e) {
      // Any failure in the loop, including an interrupted sleep, ends the monitor after sending
      // error ERR_E309.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce - ", e);
      logEvent("Critical", "Exception in running the monitor: " + e.getMessage());
      closeMonitor();
      return;
    }
  }

  // Print method to send data to NS
  private boolean printData() {
    try {
      // Records each vector sent in this cycle; vectors in seqnVectorMap that are absent here get
      // deleted further down.
      HashMap<String,String> vectorMap = new HashMap<String, String>();
      String data;
      
      // With more than one sample per cycle, the lines are framed by SAMPLE_BEGIN and SAMPLE_END.
      if (monParam != null) {
      if (monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN" + "\n");
      }
     
      // An empty map is logged as missing metrics, but the method still goes on to the delete step
      // and returns true, so the loop keeps running.
      if(ModelMap.size() > 0){
        // A "custom" entry sends only its own result, without ids, and adds nothing to vectorMap,
        // so every vector id still held is deleted below.
        if(ModelMap.containsKey("custom")) {
          cmonLog.debugLog(className, "printData", "", "", "Data sample = " + ModelMap.get("custom").printResult());
          sendData(ModelMap.get("custom").printResult()  + "\n");
          
        } else {
          // iterate in map for vector and its corresponding data
          for (String vector : ModelMap.keySet()) { 
            
            String vecName = vector; // vector name  
            // Check to see if this vector has already been sent.
            String suffix = "";
            boolean vecDefined = false;
            // A vector's first appearance takes the next id. Example: on the first cycle, vectors
            // db0 and db1 get 0 and 1 in iteration order.
            if (seqnVectorMap.get(vector) == null)
            {
              vecDefined = true;

              seqnVectorMap.put(vector, vecSeqID++);
            }
            
            // Every ModelMap key is marked here, so only vectors that have left ModelMap are
            // deleted later.
            if (vectorMap.get(vector) == null)
              vectorMap.put(vector, "");

            
            // Example: with prefix P, vector db0 is sent as P plus strVectorSeparator plus db0. An
            // empty prefix or NOPREFIX leaves the bare name.
            if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vecName = vectorPrefix + strVectorSeparator + vector;

            // The first line for a vector binds id to name ("0:db0|data"); later cycles send only
            // the id ("0|data"), so the receiver must keep that binding.
            if (vecDefined)
              data = seqnVectorMap.get(vector) + ":" + vecName + "|" + ModelMap.get(vector).printResult() + "\n";
            else 
              data = seqnVectorMap.get(vector) + "|" + ModelMap.get(vector).printResult() + "\n";  
                
             cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + data);          
             sendData(data);                  
          } 
       }   
        } else {
            cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for url " + configuration.getUrl());
            logEvent("Critical", "Metrics are not found for url " + configuration.getUrl());
      }
          
      // send delete ;
     
     
      Set<String> oldKeys = Utils.getKeySet(seqnVectorMap);
      
       StringBuffer delVec = new StringBuffer();
      
       
      // Vectors are removed from seqnVectorMap inside this loop, so a later reappearance of the
      // same name is treated as new and gets a fresh id.
      for (String vecName : oldKeys)
      { 
          // Example: if db1 (id 1) has vanished, "1:db1 " is appended. The unprefixed name is used
          // here even when a vector prefix was applied when it was defined.
          if (vectorMap.get(vecName) == null)
          {
            // This vector was not updated. So delete the vector. Append the SeqnId of this vector
            delVec.append(seqnVectorMap.get(vecName)).append(":").append(vecName).append(" ");

            seqnVectorMap.remove(vecName);
          }
        
      }

      // All deletions go out in one line, for example "DELETE_VECTOR|1:db1 2:db2 ", and only when
      // there is at least one.
      if (!(delVec.toString()).equals("")) {
        data = "DELETE_VECTOR|" + delVec.toString();

        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + data);

        sendData(data + "\n");
      }
      
      if (monParam != null) {
      if (monParam.getNumSamples() > 1)
        sendData("SAMPLE_END" + "\n");
      }
      
      return true;

    } catch (Exception e) { 
      // A send failure closes the monitor here, which is why runOnce only logs and returns on
      // false.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      closeMonitor();
      return false;
      
    }

  }

  /**
   * Fills the configuration and inherited settings from the arguments, then checks the mandatory
   * and paired options. It returns false after logging and closing whenever a check fails.
   */
  @Override
  public boolean parseOption(String[] args) {

    try {      
      boolean intervalOptionFound = false;
      boolean retryOptionFound = false;
      boolean userOptionFound = false;
      boolean passwordOptionFound = false;
      boolean urlOptionFound = false;
      boolean proxyHostOptionFound = false;
      boolean proxyPortOptionFound = false;
      boolean typeOptionFound = false;
      boolean vectorPrefixOption = false;

      // Each long option maps to the short letter handled in the switch, so --url and -u take the
      // same path.
      LongOpt[] longOpts = new LongOpt[10];
      longOpts[0] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOpts[1] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOpts[2] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOpts[3] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOpts[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[6] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longOpts[7] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[8] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'T'); // database type
      longOpts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');

      // A colon after a letter marks an option that takes a value; D alone is a flag.
      Getopt g = new Getopt(className, args, "r:i:U:P:H:p:T:u:X:D", longOpts);
      // With Getopt's own messages off, an unknown option comes back as '?' and is only logged
      // below.
      g.setOpterr(false); // We'll do our own error -handling

      int ch;
      while ((ch = g.getopt()) != -1) {
        switch (ch) {
          case 'u':
        	  configuration.setUrl(getAndCheckOptArg(urlOptionFound, ch, g));
            urlOptionFound = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argumen url = " + configuration.getUrl());
            break;
            
          case 'r':
            String retryVal = getAndCheckOptArg(retryOptionFound, ch, g);
            retryOptionFound = true;
            try {
              // Example: "-r abc" and "-r -5" both end as 60. "-r 0" is kept, so the first failed
              // read in runOnce closes the monitor.
              maxRetryConnection = Integer.parseInt(retryVal);
            } catch (NumberFormatException e) {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
            }

            if (maxRetryConnection < 0)
              maxRetryConnection = 60;

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument maxRetryConnection = " + maxRetryConnection);
            break;
          case 'i':
            String strInterval = getAndCheckOptArg(intervalOptionFound, ch, g);
            // The value is later passed to Thread.sleep, so it is used as milliseconds.
            interval = cmonUtils.ValidateInterval(strInterval);
            intervalOptionFound = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;
          case 'U':
            configuration.setUser(getAndCheckOptArg(userOptionFound, ch, g));
            userOptionFound = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the user name = " + configuration.getUser());
            break;
          case 'P':
            configuration.setPassword(getAndCheckOptArg(passwordOptionFound, ch, g));
            passwordOptionFound = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
            break;
          case 'T':
            configuration.setDataBaseType(getAndCheckOptArg(typeOptionFound, ch, g));
            typeOptionFound = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting dataBase type  = " + configuration.getDataBaseType());
            break;
          case 'p':
            configuration.setStrProxyPort(getAndCheckOptArg(proxyPortOptionFound, ch, g));
            proxyPortOptionFound = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Port = " + configuration.getStrProxyPort());
            break;
          case 'H':
            configuration.setProxyHost(getAndCheckOptArg(proxyHostOptionFound, ch, g));
            proxyHostOptionFound = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Host = " + configuration.getProxyHost());
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(vectorPrefixOption, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // NOPREFIX is turned into an empty prefix here, and printData also treats an empty
            // prefix as no prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vectorPrefixOption = true;
            break;
          case 'D':
            // Only switches debug logging on; there is no option to turn it off.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argumet debug Level = on");
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }

      }
      
      // Mandatory parameter
      
      if(!typeOptionFound)
      {
          // The type is checked before the URL, so when both are missing only the type error is
          // reported.
          Utils.logErrorMsg(className, outToClient, "ERR_E173", "Mandatory option Database type is missing", executor, cmonLog);
          usage("Database type is mandatory monitor parameter.. <-T/--statsName>");
          return false;
      }
      
      if (!urlOptionFound) {
      	Utils.logErrorMsg(className, outToClient, "ERR_E203", "Mandatory option URL [--url] is required", executor, cmonLog);
        usage("URL is mandatory monitor parameter.. <-u/--url>");
        return false;
      }
      
      // The user and password are optional but must come together; giving only one fails.
      if (((userOptionFound) || (passwordOptionFound))) {
        if (!((passwordOptionFound) && (userOptionFound))) {
          Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either [--user or --pwd] is missing", executor, cmonLog);
          usage("Either Username or password is missing.. ");
          return false;
        }
      }
      
      // The proxy host and port must likewise be given together or not at all.
      if (proxyHostOptionFound || proxyPortOptionFound) {
        if (!(proxyHostOptionFound && proxyPortOptionFound)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Either [--proxyUser or --proxyPassword] is missing", executor, cmonLog);
          usage("Either Proxy host or Proxy port is missing.. ");
          return false;
        }
      }
      
      
    } catch (Exception e) {
      // A parsing exception closes the monitor as well as returning false, so callers need not
      // close it again.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", e);
      closeMonitor();
      return false;
    }

    return true;
  }

}
