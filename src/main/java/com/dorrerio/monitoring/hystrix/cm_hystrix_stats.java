/*
 * Reads Hystrix metrics from an HTTP stream and writes them to the client output as lines of
 * sequence-numbered vectors. It starts either from main, with command-line arguments and standard
 * output, or from startMonitor, which takes the argument string from a Server or a
 * MonitorExecutor. Both paths call parseOption and then runOnce. parseOption sets the URL, stats
 * type, filters, prefix, interval and proxy settings that getInputStreamForUrl and printData read
 * later, so it must run first. runOnce opens the stream once, hands it to a reader thread, then
 * calls printData on a timed cycle until the loop condition fails, the test is over or an
 * exception is raised.
 */
package com.dorrerio.monitoring.hystrix;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Polls a Hystrix stats stream. A reader thread fills threadPoolMap and commandDataMap from the
 * URL. Every interval printData sends one line per vector, and then the entries sent leave both maps.
 */
public class cm_hystrix_stats extends cm_http_monitor_ex {

  /**
   * Prefixes split from the -p or -n option value; both options append to this one list, and
   * isfilterListContainsVector compares vector names against it by prefix.
   */
  private ArrayList<String> filteredList = new ArrayList<String>();
  /**
   * Stream URL from the -U option, with delay=4000 added when the given URL has no delay
   * parameter; also used in error logs.
   */
  private String baseURLPath = "";
  /**
   * Set only when -p gets a non-empty value; printData checks the negative flag first, so if both
   * flags were set the negative rule would apply.
   */
  private boolean isFilterOptionUsed = false;
  private boolean isNegativeFilteroptionUsed = false;
  /**
   * Concurrent maps, because HystrixDataReaderThread writes them while printData iterates them and
   * runOnce removes the entries sent.
   */
  private ConcurrentHashMap<String, Model> threadPoolMap = new ConcurrentHashMap<String, Model>(); 
  /**
   * Keyed by command name; printData casts each value to HystrixCommandModel, whose getThreadPool
   * name is used as a key into threadPoolMap.
   */
  private ConcurrentHashMap<String, Model> commandDataMap = new ConcurrentHashMap<String, Model>(); 
  /**
   * Maps each vector name, prefix included, to an id taken from vecSequenceId; it is not cleared
   * between samples, so a vector keeps its id across intervals and only its first line carries the
   * name.
   */
  private HashMap<String, Long> seqnVectorMap = new HashMap<String, Long>();
  private long vecSequenceId = 0;
  /**
   * Null when the no-argument constructor used by main built this object; then printData sends no
   * SAMPLE_BEGIN/SAMPLE_END markers and the runOnce loop depends on isFromMain.
   */
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Set by -t; printData takes the command branch on a case-insensitive match with COMMAND_STATS
   * and the threadpool branch for any other value.
   */
  private String statsType = null;

  /**
   * Compared case-insensitively against the -t value in parseOption and printData.
   */
  public static String COMMAND_STATS = "command";
  public static String THREAD_POOL_STATS = "threadpool";

  /**
   * Used by main; with no Server or executor, configureLogsAndParam gets null and monParam stays
   * null.
   */
  public cm_hystrix_stats() {
    super();
    className = "cm_hystrix_stats";
    debugLogfileName = "cm_hystrix_stats_debug";
    errorLogfileName = "cm_hystrix_stats_error";

    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Server path: keeps the server so startMonitor can take its output stream and argument string
   * from it.
   */
  public cm_hystrix_stats(Server s) {
    super();
    className = "cm_hystrix_stats";
    debugLogfileName = "cm_hystrix_stats_debug";
    errorLogfileName = "cm_hystrix_stats_error";
    server = s;
    monParam = s.monParameters;

    configureLogsAndParam(s.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Executor path: this constructor does not set server, so startMonitor reads the argument string
   * from the executor.
   */
  public cm_hystrix_stats(MonitorExecutor e) {

    super();
    className = "cm_hystrix_stats";
    debugLogfileName = "cm_hystrix_stats_debug";
    errorLogfileName = "cm_hystrix_stats_error";
    executor = e;
    monParam = e.getMonParameters();
    configureLogsAndParam(e.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Logs the caller's message, then the full option list, then calls closeMonitor with 0; it
   * returns nothing, so each caller decides whether to go on afterwards.
   */
  @Override
  public void usage(String usageString)
  {
    logEvent("Critical", "Usage: " + usageString);
    logEvent("Critical", "Usage: " + className + " -p/--posFilter <positive filter>, -n/--negFilter <negative filter>, -t/--statsName <Stats name>, -U/--url <URL>, -P/--proxyUrl <Proxy URL>, -N/--proxyUser <Proxy user>, -T/--proxyPwd <Proxy password> -D/--isDebug <Enable debug log> -i/--interval <Interval>, -e/--isEncryptPwd <Enable password encryption> -X/--vecPrefix <Vector prefix>");
    closeMonitor((byte)0);
  }

  /**
   * Builds one sample. For the chosen stats type it walks the map, skips names by filter, adds the
   * prefix and sends one line per vector. It then asks getDeleteVectorsFromSample which known
   * vectors are absent from this sample and sends a delete message for them. An IOException closes
   * the monitor here; other exceptions go up to runOnce.
   */
  private void printData() throws Exception {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    try {
      // Names sent in this sample, compared with seqnVectorMap afterwards to find vectors to
      // delete.
      HashMap<String, String> hashCurrSamples = new HashMap<String, String>();

      // The sample markers wrap the output only when more than one sample is configured.
      if ((monParam != null) && (monParam.getNumSamples() > 1))
        sendData("SAMPLE_BEGIN" + "\n");

      String vectorName = null;
      String strResult = null;

      //Verify the stats type
      if(statsType.equalsIgnoreCase(COMMAND_STATS)){

        if (!commandDataMap.isEmpty()) {
          // iterate all entries ang print that value
          for(Map.Entry<String, Model> entry : commandDataMap.entrySet())
          {
            vectorName = entry.getKey();

            // Negative filter skips names that start with a listed prefix; positive keeps only
            // those. Example: with list [orders] and -n, 'ordersCmd' is skipped and 'payCmd' is
            // sent; with -p the reverse.
            if (isNegativeFilteroptionUsed)
            {
              if(isfilterListContainsVector(vectorName))
                continue;

            }else if(isFilterOptionUsed)
            {
              if (!isfilterListContainsVector(vectorName))
                continue;
            }

            // The prefix and separator are added after filtering, so filters match the bare name
            // while ids and delete tracking use the prefixed name.
            if(vectorPrefix != null && !vectorPrefix.equals("")){
                String vectorNamePrefix = vectorPrefix + strVectorSeparator + vectorName;
                vectorName = vectorNamePrefix;
            }
            HystrixCommandModel commModel = (HystrixCommandModel)entry.getValue();

            HystrixThreadPoolModel threadModel = null;
            String threadName = commModel.getThreadPool();

            // When the command's pool has no entry in this sample, a new HystrixThreadPoolModel
            // supplies the pool part, so a line is still sent for the command.
            if(threadPoolMap.containsKey(threadName))
              threadModel = (HystrixThreadPoolModel)threadPoolMap.get(threadName);
            else
              threadModel = new HystrixThreadPoolModel();

            String result = null;

            // remember the vectors present in this sample
            if ((!hashCurrSamples.containsKey(vectorName)) ) 
              hashCurrSamples.put(vectorName, "");




            // A name seen for the first time takes the next id and is sent as 'id:name|data';
            // later samples send only 'id|data'. Example: with vecSequenceId at 3, new name X
            // gives '3:X|...' and the counter becomes 4.
            if ((!seqnVectorMap.containsKey(vectorName))) {
              seqnVectorMap.put(vectorName, vecSequenceId);
              vecSequenceId++;
              result = seqnVectorMap.get(vectorName) + ":" + vectorName + "|" + commModel.printResult() + " " + threadModel.printResult() + "\n";
            } else {
              result = seqnVectorMap.get(vectorName) + "|" + commModel.printResult() + " " + threadModel.printResult() + "\n";
            }
            // The line holds the command metrics, a space, then the pool metrics.
            sendData(result); //Sending data to NS
            cmonLog.debugLog(className, "printData", "", "", "Hystric Metrics[" + result + "] Sent to NS/NDE");
          }
        } else{
          // An empty command map logs only an error; the delete check below still runs, with an
          // empty set of current names.
          cmonLog.errorLog(className, "printData", "", "", "Unable to generate data for URL = " + baseURLPath);
        }
        //Threadpool stats
      } else if(!threadPoolMap.isEmpty()) {
        // iterate all entries ang print that value
        for(Map.Entry<String, Model> entry : threadPoolMap.entrySet()) 
        {
          // Threadpool branch, taken for any stats type other than command: the same filter,
          // prefix and id steps, with only the pool model's printResult in the line.
          vectorName = entry.getKey();

          if (isNegativeFilteroptionUsed)
          {
            if(isfilterListContainsVector(vectorName))
              continue;

          }else if(isFilterOptionUsed)
          {
            if (!isfilterListContainsVector(vectorName))
              continue;
          }

          if(vectorPrefix != null && !vectorPrefix.equals("")){
              String vectorNamePrefix = vectorPrefix + strVectorSeparator + vectorName;
              vectorName = vectorNamePrefix;
          }
          Model model = entry.getValue();
          strResult = model.printResult();

          // remember the vectors present in this sample
          if ((!hashCurrSamples.containsKey(vectorName))) 
            hashCurrSamples.put(vectorName, "");

          String result = null;
          if ((!seqnVectorMap.containsKey(vectorName))) {
            seqnVectorMap.put(vectorName, vecSequenceId);
            vecSequenceId++;
            result = seqnVectorMap.get(vectorName) + ":" + vectorName + "|" + strResult + "\n";
          } else {
            result = seqnVectorMap.get(vectorName) + "|" + strResult + "\n";
          }
          sendData(result); //Sending data to NS
        }
      } else{
        cmonLog.errorLog(className, "printData", "", "", "Unable to generate data for URL = " + baseURLPath);
      } 

      // A null result means there is no vector to delete.
      ArrayList<String> tmpDelArray = getDeleteVectorsFromSample(seqnVectorMap, hashCurrSamples.keySet(), 0);
      if (tmpDelArray != null) {
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + tmpDelArray);
        sendData(tmpDelArray);
      }

      if ((monParam != null) && (monParam.getNumSamples() > 1))
        sendData("SAMPLE_END" + "\n");
    } catch (IOException e) {
      // A failed write to the client ends the monitor here instead of going up to runOnce.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception  in writing to socket: ", e);
      closeMonitor(); 
    }
  }

  /**
   * Opens the URL, through an HTTP proxy when a proxy host is configured, and returns the response
   * stream only for status 200. Any other status or any exception is logged and gives null, which
   * runOnce treats as fatal. A connection that is not an HttpURLConnection also gives null,
   * because the stream is taken only inside that branch.
   */
  private InputStream getInputStreamForUrl(String urlString) {
    InputStream in = null;
    try {
      URL url = new URL(urlString);
      cmonLog.debugLog(className, "getInputStreamForUrl", "", "", "Making connection with URL = " + urlString);
      URLConnection connection = null;
      doSslHandshake();
      // Set the proxy if it is not null
      if ((genericRestConfig.getProxyHost() != null) && (!genericRestConfig.getProxyHost().equals(""))) {
        //Register authenticator
        Authenticator authenticator = new Authenticator() {
          // Answers only proxy authentication requests, using the -N user and -T password, and
          // returns null for any other requestor type.
          public PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) return null;
            return (new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray()));
          }
        };

        // Authenticator.setDefault replaces the process-wide default, so it applies to every
        // connection in this JVM that asks for credentials.
        Authenticator.setDefault(authenticator);

        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort()));

        connection = (HttpURLConnection)url.openConnection(proxy);
      } else {
        connection = url.openConnection();
      }

      cmonLog.debugLog(className, "getInputStreamForUrl", "", "", "Successfully connected using URL = " + urlString);

      // set require connection properties
      connection.setDoInput(true); // enable read from server
      connection.setUseCaches(false);  // no cache

      if (connection instanceof HttpURLConnection) {
        //disable redirect of URL
        HttpURLConnection httpConnection = (HttpURLConnection)connection;
        // Redirects are not followed, so a 3xx reply counts as a bad status and gives null.
        httpConnection.setInstanceFollowRedirects(false);
        int statusCode = httpConnection.getResponseCode();
        cmonLog.debugLog(className, "getInputStreamForUrl", "", "", "Response status code is = " + statusCode);
        if (statusCode == HttpURLConnection.HTTP_OK) {
          in = connection.getInputStream();
        } else {
          logEvent("Critical", "getInputStreamForUrl: Bad Response code = " + statusCode + " from URL =" + urlString);
        }
      }
    } catch(Exception ex) {
      logEvent("Critical", "getInputStreamForUrl: Unable to establish connection to the url = " + urlString);
    }
    return in;
  }

  /**
   * Opens the stream once, starts the reader thread on it, then repeats the print-and-sleep cycle;
   * a null stream closes the monitor before any thread starts.
   */
  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    InputStream in = null;

    try {

      // Create the input stream from the url
      in = getInputStreamForUrl(baseURLPath);

      if (in == null) {
        Utils.logErrorMsg(className, outToClient, "ERR_E301", "Unable to get InputStream from URL", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Unable to get InputStream from URL =  " + baseURLPath + ", so going to close monitor...");
        closeMonitor();
        return;
      }

      // Start data reader thread
      new HystrixDataReaderThread(in, cmonLog, threadPoolMap, commandDataMap, statsType).start();

      // Runs while monParam reports no interrupt, or without limit when started from main; in both
      // cases isTestOver can end the loop.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain == true) {
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          closeMonitor((byte)0);
          return;
        }
        long startTime = System.currentTimeMillis(); // stores single intervals data collection start time(in milli seconds)
        // Snapshots are taken before printData, so the removal below drops only entries present
        // when printing began; remove(key, value) keeps an entry the reader thread has replaced
        // since then, and that newer value is sent in the next interval.
        Map<String, Model> printedThreadPools = new HashMap<String, Model>(threadPoolMap);
        Map<String, Model> printedCommands = new HashMap<String, Model>(commandDataMap);
        printData();
        //Clear Map, removing only the entries taken before printing
        for (Map.Entry<String, Model> entry : printedThreadPools.entrySet())
          threadPoolMap.remove(entry.getKey(), entry.getValue());
        for (Map.Entry<String, Model> entry : printedCommands.entrySet())
          commandDataMap.remove(entry.getKey(), entry.getValue());

        // Example: with an interval of 10000 ms and 250 ms spent, the sleep is 9750 ms; if 10000
        // ms or more were spent, sleepTime is below 1 and the next sample starts at once. When
        // endTime is 0, the full interval is used.
        long endTime = System.currentTimeMillis() - startTime; // time taken in data collection(in milli seconds)
        long sleepTime = this.interval;
        if(endTime > 0) {
          sleepTime = this.interval - endTime;
          cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + endTime + ", sleep interval = " + sleepTime);
          if (sleepTime < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + endTime + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Monitor sleeping for = " + sleepTime + " ms.");

        Thread.sleep(sleepTime);
      }
    } catch (Exception ex) {
      // Any exception, including one from printData or an interrupted sleep, ends the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", ex);
      closeMonitor();
    } finally {
      // The stream that was handed to the reader thread is closed on every exit from runOnce.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in closing input stream:", e);
        }
      }
    }
  }

  /**
   * Entry point when run inside the agent. When server is set it also supplies outToClient;
   * otherwise arguments come from the executor. A false parseOption closes the monitor with 0, and
   * a true one runs runOnce on the calling thread.
   */
  @Override
  public void startMonitor() { 

    try {
      // Method called to start the monitor externally (outside of main)
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      String monParamsStr = null;
      isFromMain = false;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " +  server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        monParamsStr = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " +  executor.getMonParameters().cmdArgs);
        monParamsStr = executor.getMonParameters().cmdArgs;
      }

      if (!parseOption(cmonUtils.convertStringTOStringArray(monParamsStr))) {
        closeMonitor((byte)0);
      } else {
        runOnce();
      }
    }  catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  } 

  /**
   * Reads short and long options with Getopt into fields and genericRestConfig, then checks
   * required and conflicting options. It returns false for a missing or unknown -t value and for
   * any exception. The URL, filter and proxy checks call usage and do not return false themselves.
   */
  @Override
  public boolean parseOption(String [] args) {
    // Fetched first so the -e, -N, -P and -T cases can write into it.
    genericRestConfig = getGenericRestConfiguration();

    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    boolean urlOption = false;
    boolean intervalOption = false;
    boolean vecSeparator = false;
    boolean posFilterOPtion = false;
    boolean negFilterOption = false;
    boolean proxyPasswordOpt = false;
    boolean proxyUrlOpt = false;
    boolean proxyUserOpt = false;
    boolean statsNameOption = false;

    try {
      LongOpt[] longOpts = new LongOpt[11];
      longOpts[0] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[1] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longOpts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOpts[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOpts[4] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOpts[5] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOpts[6] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOpts[7] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[8] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longOpts[10] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');

      // Letters followed by ':' take an argument; D and e are flags, matching the NO_ARGUMENT long
      // options.
      Getopt g = new Getopt(className, args, "U:i:X:p:n:N:T:P:t:De", longOpts);
      int c;
      String arg;

      // Getopt's own error printing is off; unknown options come back as '?' and are logged and
      // ignored.
      g.setOpterr(false);

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'p':
            arg = getAndCheckOptArg(posFilterOPtion, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Positive Filter = " + arg);
            // The value is split on commas, and each piece becomes a prefix; example 'orders,pay'
            // adds orders and pay.
            if(!(arg == null) && !arg.equals(""))
            {
              isFilterOptionUsed = true;
              String[] temp;
              String delimiter = ",";
              temp = arg.split(delimiter);
              for(int i =0; i<temp.length; i++)
                filteredList.add(temp[i]);
            }
            posFilterOPtion = true;
            break;

          case 'n':
            arg = getAndCheckOptArg(negFilterOption, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Negative Filter = " + arg);
            if(!(arg == null) && !arg.equals(""))
            {
              isNegativeFilteroptionUsed = true;
              String[] temp;
              String delimiter = ",";
              temp = arg.split(delimiter);
              for(int i =0; i<temp.length; i++)
                filteredList.add(temp[i]);
            }
            negFilterOption = true;
            break;

          case 'U':
            arg = getAndCheckOptArg(urlOption, c, g);
            if (!arg.contains("delay=")) {
              //Add delay
              baseURLPath = arg + (arg.contains("?") ? "&" : "?") + "delay=4000";
            } else {
              baseURLPath = arg;
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the baseURLPath = " + baseURLPath);
            urlOption = true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'i':
            arg = getAndCheckOptArg(intervalOption, c, g);
            interval = cmonUtils.ValidateInterval(arg);
            intervalOption = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;
          case 't':
            statsType = getAndCheckOptArg(statsNameOption, c, g);
            statsNameOption = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "statsType = " + statsType);
            break;
          case 'e':
            genericRestConfig.setEncryptedPassword(true);
            break;

          case 'N':
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserOpt, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Given Hystrix server proxy user name [ " + genericRestConfig.getProxyUser() + " ]");
            proxyUserOpt = true;
            break;

          case 'P':
            String proxyInfo = getAndCheckOptArg(proxyUrlOpt, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Given Hystrix server proxy URL is [ " + proxyInfo + " ]");
            // Expects host:port; example 'proxyhost:3128' gives host proxyhost and port 3128.
            // Fewer than two parts, or a port that is not an integer, calls usage.
            String[] tempProxyIP = proxyInfo.split(":");
            if (tempProxyIP.length < 2) {
              usage("Invalid Proxy URL: " + proxyInfo + ". Proxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(tempProxyIP[0]);
            try {
              genericRestConfig.setProxyPort(Integer.parseInt(tempProxyIP[1]));
            } catch (NumberFormatException exception) {
              usage("Invalid Poxy Port: " + tempProxyIP[1] + ". Port should be numeric and value should be less then 65535.");
            }
            proxyUrlOpt = true;
            break;

          case 'T':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPasswordOpt, c, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting proxy password = ********");
            proxyPasswordOpt = true;
            break;

          case 'X':
            arg = getAndCheckOptArg(vecSeparator, c, g);
            vectorPrefix = arg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // NOPREFIX, in any letter case, clears the prefix so printData adds none.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix="";

            vecSeparator = true;
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());       
            break;
        }
      }
      
      if (!urlOption) {
     
      Utils.logErrorMsg(className, outToClient, "ERR_E182", "Mandatory option [-U/--url <server Host:Port URL>] is missing", executor, cmonLog);
       usage("Mandatory option [-U/--url <server Host:Port URL>] is missing");
      }

      if (posFilterOPtion && negFilterOption) {

        Utils.logErrorMsg(className, outToClient, "ERR_E216", "Option [-n/--negFilter <Negative Filter > And -p/--posFilter <Positive Filter> ] can not be used at the same time ", executor, cmonLog);
        usage("Option [-n/--negFilter <Negative Filter > And -p/--posFilter <Positive Filter> ] can not be used at the same time ");
      }

      // The stats type is rejected unless it is command or threadpool, ignoring case, so the two
      // branches in printData cover every accepted value.
      if(!statsNameOption)
      {
        usage("Mandatory option -t/--statsName [threadpool or command] is missing.");
        return false;
      }else if(statsType != null && !statsType.equalsIgnoreCase(COMMAND_STATS) && !statsType.equalsIgnoreCase(THREAD_POOL_STATS))
      {
        usage("Incorrect Stats type = " + statsType + ". Stats type (-t/--statsName) should be threadpool or command.");
        return false;
      }

      // A proxy needs both user and password, because the authenticator in getInputStreamForUrl
      // passes both.
      if (proxyUrlOpt) {
        if (!proxyUserOpt || !proxyPasswordOpt) {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Proxy Username [ -N/--proxyUser <proxyUserName>] and Proxy Password [ -T/--proxyPwd <proxyPassword> ] are required for proxy connection.", executor, cmonLog);
          usage("Proxy Username [ -N/--proxyUser <proxyUserName>] and Proxy Password [ -T/--proxyPwd <proxyPassword> ] are required for proxy connection.");
        }
      }
    } catch(Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }
    return true;
  }

  /**
   * Returns true when the trimmed name starts with any trimmed list entry, stopping at the first
   * match; an empty list gives false.
   */
  private boolean isfilterListContainsVector(String vector){

    cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "Method Called.");
    boolean isfound = false;
    for(int i=0; i < filteredList.size(); i++){
                                                                                                                                            
      if(vector.trim().startsWith(filteredList.get(i).toString().trim())){
        cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "found vector - " + vector);
        isfound = true;
        break;
      }
    }
    if(isfound)
      return true;
    else
      return false;
  }


  /**
   * Standalone run: isFromMain keeps runOnce looping without monParam, and output goes to standard
   * output through a DataOutputStream; runOnce runs only if parseOption returns true.
   */
  public static void main(String[] args) {
    try {
      cm_hystrix_stats monitor = new cm_hystrix_stats();
      monitor.isFromMain = true;

      //Set outToClient
      monitor.outToClient = new DataOutputStream(System.out);
      if(monitor.parseOption(args)) {
        monitor.runOnce();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
