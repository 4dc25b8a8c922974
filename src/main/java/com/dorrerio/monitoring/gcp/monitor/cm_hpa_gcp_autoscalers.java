/*
 * Polls the Compute Engine aggregated autoscalers endpoint for one project on a fixed interval and
 * streams one metric vector per returned entry over the monitor output. A run starts in
 * startMonitor (hosted) or main (standalone): both call parseOption, then runOnce loops until the
 * test ends or retries run out. Each pass of runOnce calls getAndSetData to get a token and refill
 * hpaGCPdataMap through HPAGCPJsonParser, then printData to write those entries. seqnVectorMap and
 * vecSeqID persist across samples, so a vector keeps the same ID, and vectors missing from a
 * sample are reported through getDeleteVectorsFromSample.
 */
package com.dorrerio.monitoring.gcp.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class cm_hpa_gcp_autoscalers extends cm_http_monitor_ex {
  private  String GCPTokenPath;
  private String projectName;


  /**
   * Current sample's parsed data, keyed by the unprefixed vector name; getAndSetData clears it
   * before each request, so only entries from the latest response are printed.
   */
  HashMap<String, HPAGCPModel> hpaGCPdataMap = new HashMap<String, HPAGCPModel>();
  /**
   * Next vector ID to hand out; it only grows, so a name that is dropped and later returns gets a
   * fresh ID.
   */
  private long vecSeqID = 0;
  /**
   * Token holder passed to GCPTokenGenerator.getToken on every sample; getAndSetData nulls its
   * token when generation throws, so a token from an earlier sample is not used after a failure.
   */
  TokenDto GCPTokenDTOj = new TokenDto();
  /**
   * Prefixed vector name to its ID, kept for the monitor's lifetime; the first send of a name
   * includes the name, and later sends use only the ID.
   */
  private HashMap<String, Long> seqnVectorMap = new HashMap<String, Long>();
  /**
   * Request URL, built once at the start of runOnce from projectName.
   */
  String GCPurl = null;

  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Hosted by a server; outToClient is taken from the server later, in startMonitor.
   */
  public cm_hpa_gcp_autoscalers(Server server) {
    debugLogfileName = "cm_hpa_gcp_autoscalers_debug";
    errorLogfileName = "cm_hpa_gcp_autoscalers_error";
    className = "cm_hpa_gcp_autoscalers";

    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }


  public cm_hpa_gcp_autoscalers(MonitorExecutor executor) {
    debugLogfileName = "cm_hpa_gcp_autoscalers_debug";
    errorLogfileName = "cm_hpa_gcp_autoscalers_error";
    className = "cm_hpa_gcp_autoscalers";

    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }


  /**
   * Used by main, so monParam stays null and printData writes no SAMPLE_BEGIN/SAMPLE_END markers.
   */
  public cm_hpa_gcp_autoscalers() {
    debugLogfileName = "cm_hpa_gcp_autoscalers_debug";
    errorLogfileName = "cm_hpa_gcp_autoscalers_error";
    className = "cm_hpa_gcp_autoscalers";
    configureLogsAndParam(null);

    setLogger(cmonLog);
  }


  /**
   * Writes one line per entry in hpaGCPdataMap and returns false after closing the monitor on any
   * exception, which makes runOnce stop. For example, if vecSeqID is 5 and a key is new, it gets
   * ID 5 and the line "5:<key>|<result>"; in the next sample the same key is sent as "5|<result>".
   */
  private boolean printData() {
    try {
      // Collects every key seen in this sample; only its key set is used, to tell
      // getDeleteVectorsFromSample which known vectors are still present.
      HashMap<String, String> abandonedMapp = new HashMap<String, String>();
      // Sample markers are sent only when more than one sample is configured; a null monParam
      // skips them.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      if(hpaGCPdataMap.size() > 0){
        for (String key : hpaGCPdataMap.keySet()) {
          // Holds the unprefixed key for the map lookups, because key itself is reassigned to the
          // prefixed form used for IDs and output.
          String dataKey = key;
          // either have prefix or Add prefix
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            key = vectorPrefix + strVectorSeparator + key;
          if (abandonedMapp.get(key) == null) {
            abandonedMapp.put(key, "");
          }

          String metric = "";
          if (seqnVectorMap.get(key) == null) {
            seqnVectorMap.put(key, vecSeqID++);
            metric = seqnVectorMap.get(key) + ":" + key + "|" + hpaGCPdataMap.get(dataKey).printResult() + "\n";
          } else {
            metric = seqnVectorMap.get(key) + "|" + hpaGCPdataMap.get(dataKey).printResult() + "\n";
          }
          sendData(metric);
        }
      } else {
        // With an empty map nothing is added to abandonedMapp, so every vector in seqnVectorMap
        // becomes a candidate for deletion below.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes " + GCPurl);
      }
      //send message for delete vectors
      ArrayList<String> deletedVectorsMsg = getDeleteVectorsFromSample(seqnVectorMap, abandonedMapp.keySet(), 0);
      // A null result means no delete message is sent.
      if (deletedVectorsMsg != null) {
        cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage for " + deletedVectorsMsg);
        sendData(deletedVectorsMsg);
      }
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", ex);
      closeMonitor((byte) 0);
      return false;
    }
    return true;
  }


  /**
   * Reads each option through getAndCheckOptArg, passing that option's already-set flag, then
   * requires -f and -J. It returns false after usage has logged the problem and closed the
   * monitor, and also on any exception.
   */
  @Override
  public boolean parseOption(String[] args) {
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    boolean intervalSet, projectNameSet, tokenFileSet, proxyPwdSet, userNameSet, pwdSet, proxyUserSet, proxyUrlSet,vecPrefixSet;

    try {
      intervalSet = projectNameSet = tokenFileSet = proxyPwdSet = userNameSet = pwdSet = proxyUserSet = proxyUrlSet =vecPrefixSet= false;

      final LongOpt[] longOpts = new LongOpt[10];
      longOpts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOpts[2] = new LongOpt("project", LongOpt.REQUIRED_ARGUMENT, null, 'J');
      longOpts[3] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOpts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOpts[5] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOpts[6] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[7] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOpts[8] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOpts[9] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

      Getopt g = new Getopt(className, args, "i:X:J:f:t:T:u:p:P:N:D", longOpts);
      // Stops getopt printing its own error, so unknown options come back as '?' and are only
      // logged.
      g.setOpterr(false);
      int ch = 0;
      while ((ch = g.getopt()) != -1) {
        switch (ch) {
          case 'i':
            String intervalString = getAndCheckOptArg(intervalSet, ch, g);
            intervalSet = true;
            // The validated value is used in runOnce as the sleep time in milliseconds.
            interval = cmonUtils.ValidateInterval(intervalString);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;
          case 'X':
            //To set the vector prefix if any
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // NOPREFIX becomes empty, which printData treats as no prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vecPrefixSet = true;
            break;
          case 'J':
            projectName = getAndCheckOptArg(projectNameSet, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "GCP  Project Name = " + projectName);
            projectNameSet = true;
            break;
          case 'f':
            GCPTokenPath = getAndCheckOptArg(tokenFileSet, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the GCP token Properties file path=" + GCPTokenPath);
            tokenFileSet = true;
            break;
          case 'T':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, ch, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ******");
            proxyPwdSet = true;
            break;
          case 'u':
            genericRestConfig.setUserName(getAndCheckOptArg(userNameSet, ch, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
            userNameSet = true;
            break;
          case 'p':
            genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, ch, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
            pwdSet = true;
            break;
          case 'N':
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, ch, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            proxyUserSet = true;
            break;
          case 'P': {
            String proxyUrl = getAndCheckOptArg(proxyUrlSet, ch, g);
            String[] proxyArr = proxyUrl.split(":");
            if (proxyArr.length < 2) {
              usage("Invalid Proxy URL: " + proxyUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(proxyArr[0]);
            try {
              genericRestConfig.setProxyPort(Integer.parseInt(proxyArr[1]));
            } catch (NumberFormatException ex) {
              usage("Invalid Poxy Port: " + proxyArr[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyUrl);
            proxyUrlSet = true;
            break;
          }
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      // These checks run after the loop, so the options may appear in any order.
      if (!tokenFileSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E196", "Token File path <-T/--tokenFile> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage(" Option either [-f/--tokenFile <GCP Token Properties filepath] is mandatory monitor parameters.");
        return false;
      }

      if (!projectNameSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E188", "ProjectId <-J/--projectId> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage(" Option either [-J/--projectName <projectName] is mandatory monitor parameters.");
        return false;
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", ex);
      closeMonitor();
      return false;
    }
    return true;
  }


  /**
   * Takes the command-line string from the server or the executor, turns it into an argument array
   * and runs the sampling loop only if parsing succeeds. Only the server path sets outToClient
   * here.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String cmd = null;
      String cmdlineOptions;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        this.outToClient = server.outTOClient;
        cmdlineOptions = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        cmdlineOptions = executor.getMonParameters().cmdArgs;
      }

      // cmdLineOption in string format
      String[] args = cmonUtils.convertStringTOStringArray(cmdlineOptions);
      if (parseOption(args)) {
        runOnce();
      } else {
        closeMonitor((byte) 0);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }


  /**
   * Returns true only when a non-empty token was obtained, the response was non-blank and the
   * parser reported data. The token step comes first, so a bad token file skips the HTTP request
   * and raises a Critical event.
   */
  private boolean getAndSetData() {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    boolean isDataFoundg;
    try {
      cmonLog.debugLog(className, "getAndSetData", "", "", "Generating Access Token For = " + GCPTokenPath);
      GCPTokenGenerator.getToken(GCPTokenPath, false, GCPTokenDTOj);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in generating Token ", ex);
      GCPTokenDTOj.setGcpToken(null);
    }
    if (GCPTokenDTOj.getGcpToken() == null || GCPTokenDTOj.getGcpToken().equalsIgnoreCase("")) {
      isDataFoundg = false;
      logEvent("Critical", "Error in getting Token from file = " +
          GCPTokenPath + ", again will retry to generate access token after " + interval + "ms...");
      return isDataFoundg;
    }
    try {
      // Clearing before the request means a failed or blank response leaves the map empty, not
      // filled with the previous sample.
      hpaGCPdataMap.clear();
      String jsonResponse = sendRequestToServer(GCPurl, GCPTokenDTOj.getGcpToken());
      if ("".equals(jsonResponse)) {
        cmonLog.errorLog(className, "getAndSetData", "", "", "response is blank form url = " + GCPurl);
        return false;
      }
      HPAGCPJsonParser hpaJsonParser = new HPAGCPJsonParser(cmonLog);
      // The parser's return value decides success, so a response that parses to no data counts as
      // a failed sample.
      isDataFoundg = hpaJsonParser.parse(jsonResponse, hpaGCPdataMap);
      if (!isDataFoundg) {
        return false;
      }
    } catch (Exception ex) {
      isDataFoundg = false;
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + GCPurl, ex);
    }
    return isDataFoundg;
  }


  /**
   * Loops until the test is over or the monitor closes. A successful sample resets the retry
   * counter. A failed one sends deletes for all known vectors and increments the counter, and the
   * monitor closes when the counter reaches maxRetryConnection. With a limit of 3, for example,
   * the third failure in a row closes it.
   */
  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try {
      // The URL does not change during the run, so projectName must already be set by parseOption.
      GCPurl = "https://www.googleapis.com/compute/v1/projects/" + projectName + "/aggregated/autoscalers?key";
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Request URL = " + GCPurl);
      int counter = 0;
      while (true) {
        // Checked before each sample, so the end of the test is noticed within one interval.
        if (isTestOver()) {
          String errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor((byte) 0);
          return;
        }
        long currentTime = System.currentTimeMillis();

        // generates data and send on socket
        if (getAndSetData()) {
          counter = 0;
          boolean isPrinted = printData();
          if (!isPrinted) {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            closeMonitor((byte) 0);
            return;
          }
        } else {
          String errorMsg = "Monitor is retrying for generaing data";
          Utils.logErrorMsg(className, outToClient, "ERR_E293", errorMsg, executor, cmonLog);
          counter++;
          logEvent("Major", "Monitor is retrying to capture data with Retry count = " + counter);
          ArrayList<String> deletedVectorsMsg = null;
          if (this.seqnVectorMap.size() > 0) {
            // Passing an empty set marks every known vector as absent, so consumers stop showing
            // stale values while data is missing.
            deletedVectorsMsg = getDeleteVectorsFromSample(this.seqnVectorMap, new HashSet<String>(), 0);
            if (deletedVectorsMsg != null) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message = " + deletedVectorsMsg);
              sendData(deletedVectorsMsg);
            }
          }
          if (counter>= maxRetryConnection) {
            String retryCountErrorMsg = "Metric is not captured in maximum retry(" + counter + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", retryCountErrorMsg, executor, cmonLog);
            logEvent("Critical", "No data found and retry count has been exhausted So going to close monitor.");
            closeMonitor((byte) 0);
            return;
          }
        }

        //Calculate sleep interval to achieve even interval
        long timeSpentInSample = System.currentTimeMillis() - currentTime;
        long sleepIntrvl = interval;
        // A sample measured at 0 ms keeps the full interval.
        if (timeSpentInSample > 0) {
          sleepIntrvl = interval - timeSpentInSample;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeSpentInSample + ", sleep interval = " + sleepIntrvl);
          if (sleepIntrvl < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeSpentInSample + " is more then or equal inteval, "
                + "so monitor continue to next sample.");
            continue;
          }
        }
        //put thread to sleep
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepIntrvl);
        Thread.sleep(sleepIntrvl);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      closeMonitor();
    }
  }


  /**
   * Logs the message as a Critical event and closes the monitor; callers still return false
   * afterwards.
   */
  @Override
  public void usage(String msg) {
    logEvent("Critical", "Error Usage : " + msg);
    closeMonitor((byte) 0);
  }


  /**
   * Runs standalone: output goes to standard output, and runOnce is called directly without
   * startMonitor.
   */
  public static void main(String[] args) {
    cm_hpa_gcp_autoscalers monitor = new cm_hpa_gcp_autoscalers();
    monitor.outToClient = new DataOutputStream(System.out);
    monitor.isFromMain = true;
    if (monitor.parseOption(args)) {
      monitor.runOnce();
    }
  }

}
