/*
 * Polls the Kubernetes autoscaling v1 horizontalpodautoscalers endpoint over HTTP or HTTPS and
 * writes the parsed metrics to the client stream as numbered vector lines. parseOption first loads
 * command-line options into fields and the shared REST configuration. startMonitor or main then
 * calls either printVector, which sends the vector list once, or runOnce, which loops and sleeps
 * interval between samples. Each pass refreshes the bearer token and calls getAndSetData, which
 * runs sendRequestToServer and then HPAutoScalarJsonParser to fill nodedataMap, and then
 * printData. seqnVectorMap and vecSeqID persist across samples, so a vector keeps its id until a
 * sample no longer contains it.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.dorrerio.monitoring.gcp.monitor.HPAutoScalarJsonParser;
import com.dorrerio.monitoring.gcp.monitor.HPAutoScalarModel;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.iharder.Base64;

/**
 * Monitor that can be run by a Server connection, by a MonitorExecutor or from main; the
 * constructor used decides whether server or executor is set, and later code checks server first
 * and falls back to executor.
 */
public class cm_horizontal_pod_autoscalers_ex extends cm_http_monitor_ex implements Monitor {

  /**
   * Default is the standard path where Kubernetes mounts a pod's service account token; -f
   * replaces it.
   */
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Bearer token put on every request; set by -t, read from the token file by setKubeToken, or
   * generated from the service account file when -A is given; null until one of these sets it.
   */
  private String KUBETOKEN;

  /**
   * Request URL taken from -U, but getCompleteURLPath rebuilds it from nodeIP whenever -I was
   * given, so -I wins when both options are present.
   */
  private String nodeURL;
  private String nodeIP;

  /**
   * Service account file from -A, handed to GCPTokenGenerator.getToken each time a token is
   * needed.
   */
  private String ServiceAccPath = "";
  /**
   * Next vector id to hand out; it is only ever incremented, so an id freed by a deleted vector is
   * not reused.
   */
  private int vecSeqID = 0;
  /**
   * Date pattern and time zone are passed unchanged to the JSON parser in getAndSetData.
   */
  private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssX";
  private String timeZone = "UTC";
  private String urlPrefix = "https://";
  /**
   * Each is set when -t, -f or -A is seen; parseOption allows at most one of them, and AFlag also
   * switches runOnce and printVector to generated tokens.
   */
  boolean tFlag = false, fFlag = false, AFlag = false;
  /**
   * Shared holder that GCPTokenGenerator.getToken fills; runOnce reads the token back from it
   * after each call.
   */
  private TokenDto TokenDTOObj = new TokenDto();

  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Parsed result of the latest response, keyed by whatever key the parser assigns; it is cleared
   * at the start of each getAndSetData, so a failed fetch leaves it empty.
   */
  HashMap<String, HPAutoScalarModel> nodedataMap = new HashMap<String, HPAutoScalarModel>();
  /**
   * Maps each vector name sent so far to its id; it survives across samples and printData prunes
   * names that a sample no longer contains.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();

  /**
   * Middle part of every vector name; -w overrides the default.
   */
  String clusterName = "default";
  /**
   * Token file modification time (ms) at the last read, 0 until the first read. runOnce reloads
   * the token when the file's time is later; -1, set by -t, turns the reload off.
   */
  double lastModifiedTime;

  /**
   * Used when a Server hosts the monitor; monParam and the log setup come from the server's
   * parameters, and printLevel is set to "data" before configureLogsAndParam runs.
   */
  public cm_horizontal_pod_autoscalers_ex(Server server)
  {
    this.server = server;
    monParam = server.monParameters;

    debugLogfileName = "cm_horizontal_pod_autoscalers_ex_debug";
    errorLogfileName = "cm_horizontal_pod_autoscalers_ex_error";

    className = "cm_horizontal_pod_autoscalers_ex";

    printLevel = "data";

    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Same set-up for a MonitorExecutor host; server stays null, which later code uses to pick the
   * executor's argument and end-of-run checks.
   */
  public cm_horizontal_pod_autoscalers_ex(MonitorExecutor executor)
  {
    this.executor = executor;
    monParam = executor.getMonParameters();

    debugLogfileName = "cm_horizontal_pod_autoscalers_ex_debug";
    errorLogfileName = "cm_horizontal_pod_autoscalers_ex_error";

    className = "cm_horizontal_pod_autoscalers_ex";

    printLevel = "data";

    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Used by main; configureLogsAndParam receives null and monParam stays null, so printData never
   * wraps samples in SAMPLE_BEGIN and SAMPLE_END.
   */
  public cm_horizontal_pod_autoscalers_ex()
  {

    debugLogfileName = "cm_horizontal_pod_autoscalers_ex_debug";
    errorLogfileName = "cm_horizontal_pod_autoscalers_ex_error";

    className = "cm_horizontal_pod_autoscalers_ex";

    printLevel = "data";

    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  private String getCompleteURLPath()
  {
    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "method called.");

    if(nodeIP != null) {
      nodeURL = urlPrefix + nodeIP + "/apis/autoscaling/v1/horizontalpodautoscalers";
    }

    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "Request URL = " + nodeURL);

    return nodeURL;
  }

  /**
   * Writes one sample from nodedataMap: the first time a vector name is seen it sends
   * "id:name|metrics", and later samples send only "id|metrics". Returns false after an exception,
   * having already called closeMonitor.
   */
  private boolean printData()
  {
    String nodeName;

    try
    {
      String data = null;
      String vectorName = "";
      HashMap<String, String> avlVectorMap = new HashMap<String, String>();

      // When more than one sample per message is configured, the lines are bracketed by
      // SAMPLE_BEGIN and SAMPLE_END; monParam is null when started from main.
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if (nodedataMap.size() > 0) {
        for (String nd : nodedataMap.keySet()) {
          nodeName = nd;

          // Example: prefix "east", cluster "prod" and key "web" give "east" + strVectorSeparator
          // + "prod" + strVectorSeparator + "web"; an empty or NOPREFIX prefix leaves "prod" +
          // strVectorSeparator + "web".
          vectorName = clusterName + strVectorSeparator + nodeName;

          //If vector prefix given then add vector prefix
          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }

          // Records the names present in this sample; the delete pass below compares the stored
          // names against this map.
          if(avlVectorMap.get(vectorName) == null)
            avlVectorMap.put(vectorName, "");

          // A new name takes the current vecSeqID and is sent with its name, e.g. with vecSeqID 3
          // the line is "3:name|metrics" and the counter moves to 4.
          if (seqnVectorMap.get(vectorName) == null) {
            seqnVectorMap.put(vectorName, vecSeqID++);

            data = seqnVectorMap.get(vectorName) + ":" + vectorName + "|" + nodedataMap.get(nodeName).printResult() + "\n";
          } else {
            //returns all metrics
            data = seqnVectorMap.get(vectorName) + "|" + nodedataMap.get(nodeName).printResult() + "\n";
          }
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + data);
          sendData(data);
        }
      }
      else
      {
        // With an empty map no data lines are sent, and the delete pass below then removes every
        // stored vector.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes " + getCompleteURLPath());
        logEvent("Critical", "Metrics are not found for nodes" + getCompleteURLPath());
      }

      /* For vector handling */
      StringBuffer deleteVectorData = new StringBuffer();
      // Any stored name missing from this sample is reported once and dropped, so it gets a fresh
      // id if it comes back. Example: stored {A=0, B=1} and a sample with only A send
      // "DELETE_VECTOR|1:B " followed by a newline.
      Set<String> storedVectorSet = Utils.getKeySet(seqnVectorMap);
      for (String strVec : storedVectorSet) {
          if (avlVectorMap.get(strVec) == null) {
              deleteVectorData.append(seqnVectorMap.get(strVec)).append(":").append(strVec).append(" ");

              // as vectors got deleted, hence remove these vectors
              seqnVectorMap.remove(strVec);
          }
      }

      // Sent only when at least one vector was removed in this pass.
      if (!deleteVectorData.toString().equals("")) {
          deleteVectorData.insert(0, "DELETE_VECTOR|");
          cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorData);
          sendData(deleteVectorData.toString() + "\n");
      }

      if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");

    } catch (Exception ex) {
      // A failure in sendData or printResult ends the monitor here; runOnce also calls
      // closeMonitor and returns when this method returns false.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", ex);
      closeMonitor();//sending connection_close to ns
      return false;
    }
    return true;
  }

  /**
   * Sends the vector list once and then closes. It loads a token, fetches one sample and writes
   * every "id:name" pair on a single line, or sends a warning if nothing came back. closeMonitor
   * runs at the end in every case, including after an exception.
   */
  private void printVector()
  {
    StringBuffer vectorMessage = null;
    Set<String> vecSet;
    cmonLog.debugLog(className, "printVector", "", "", "method called.");
    try {
        // With -A the token comes from the service account file, as in runOnce.
        if(AFlag) {
          KUBETOKEN = GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
        }
        // Without -A and without -t, the token has to come from the token file.
        if(KUBETOKEN == null && AFlag == false) {
          if (!setKubeToken()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
            logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
            closeMonitor();//sending connection_close to ns/executor
          }
        }

        // Checked again because both the generated token and the file read can leave the token
        // null.
        if (KUBETOKEN == null) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
          logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
          closeMonitor();//sending connection_close to ns/executor
        }

        // getAndSetData clears and refills nodedataMap, so the names listed here match the current
        // response.
        if(getAndSetData() && nodedataMap.size() > 0) {
          vecSet = nodedataMap.keySet();
          vectorMessage = new StringBuffer();
          for(String vec : vecSet) {
            // Ids come from the same counter and map as printData, stored under the key vec.
            // Example: with an empty map and keys a and b, the line holds "0:" plus the full name
            // of the first key in map order, a space, then "1:" plus the full name of the other.
            if(seqnVectorMap.get(vec) == null) {
              seqnVectorMap.put(vec, vecSeqID ++);
            }
            String vectorName = clusterName + strVectorSeparator + vec;
            //If vector prefix given then add vector prefix
            if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorName = vectorPrefix + strVectorSeparator + vectorName;
            }
            vectorMessage.append(seqnVectorMap.get(vec)).append(":").append(vectorName).append(" ");
          }
          sendData(vectorMessage.toString() + "\n");
        } else {
          sendData("Warning: No vectors.\n");
          cmonLog.debugLogAlways(className, "printVector", "", "", "Sending warning as no  vectors");
          logEvent("Critical", "Metrics are not found for nodes" + getCompleteURLPath() +", Sending warning as no  vectors.");

        }

    } catch(Exception ex) {
        Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in print vector = ", ex);
    }
    closeMonitor();//sending connection_close to ns/executor
  }

  /**
   * Reads options with GNU getopt into fields and genericRestConfig; each option passes its
   * seen-flag to getAndCheckOptArg. After the loop it requires at most one of -f, -t and -A, and
   * at least one of -I and -U. usage reports the error and calls closeMonitor without throwing.
   * Returns false only when an exception escapes, e.g. Integer.parseInt on a non-numeric -o, -R or
   * -r value.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    // Fetched first so that the -u, -p, -T, -N and -P cases below write into the same
    // configuration that sendRequestToServer reads.
    genericRestConfig = getGenericRestConfiguration();

    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");

    try
    {
      boolean intervalOption = false, vectorPrefixOption = false,
              urlOption = false, hostOption = false, proxyPwdOption = false, usernameOption = false, passwordOption = false,
              proxyUserOption = false, proxyUrlOption = false, connectionTimeOption = false, readTimeOption = false,
              protocolOption = false, retryCountOption = false, clusterOption = false;
      String tempBuff;
      int urlTimeoutVal;

      LongOpt longopts[] = new LongOpt[18];

      longopts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[2] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[4] = new LongOpt("proxyPwd",LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[5] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[6] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[7] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[8] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[9] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[10] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[11] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[12] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[13] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longopts[14] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[15] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[16] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[17] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

      // A letter followed by a colon takes an argument and D is a bare flag; setOpterr(false)
      // stops getopt from printing its own errors and leaves unknown options to the '?' case.
      Getopt getOpt = new Getopt(className, args, "i:X:I:U:f:t:T:u:p:P:N:o:R:a:w:A:r:D", longopts);
      getOpt.setOpterr(false);

      int retVal;

      while ((retVal = getOpt.getopt()) != -1)
      {
        switch (retVal)
        {
          case 'i':
            String statusInterval = getAndCheckOptArg(intervalOption, retVal, getOpt);
            intervalOption = true;
            // The validated value is later passed directly to Thread.sleep in runOnce, so it is in
            // milliseconds.
            interval = cmonUtils.ValidateInterval(statusInterval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
          break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vectorPrefixOption, retVal, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // NOPREFIX becomes an empty prefix, which printData and printVector both treat as no
            // prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                vectorPrefix = "";

            vectorPrefixOption = true;
          break;

          case 'I':
            nodeIP = getAndCheckOptArg(hostOption, retVal, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeIP = " + nodeIP);
            hostOption = true;
          break;

          case 'U':
            nodeURL = getAndCheckOptArg(urlOption, retVal, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeURL = " + nodeURL);
            urlOption = true;
          break;
          case 'f':
            //Get the token file name with complete path.
            kubeTokenPath = getAndCheckOptArg(fFlag, retVal, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
            fFlag = true;
          break;
          case 't':
            KUBETOKEN = getAndCheckOptArg(tFlag, retVal, getOpt);
            // A token given on the command line must not be replaced by a file read, so -1 turns
            // off the reload check in runOnce.
            lastModifiedTime = -1;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token =******");
            tFlag = true;
          break;
          case 'T':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdOption, retVal, getOpt));
            proxyPwdOption = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ******");
          break;

          case 'u':
            genericRestConfig.setUserName(getAndCheckOptArg(usernameOption, retVal, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
            usernameOption = true;
          break;

          case 'p':
            genericRestConfig.setPassword(getAndCheckOptArg(passwordOption, retVal, getOpt));
            passwordOption = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
          break;

          case 'N':
              genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserOption, retVal, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            proxyUserOption = true;
          break;

          case 'P':
              String proxy = getAndCheckOptArg(proxyUrlOption, retVal, getOpt);
            // Expects host:port, e.g. "proxyhost:3128" gives host "proxyhost" and port 3128.
            String proxyUrlTemp[] = proxy.split(":");
            if (proxyUrlTemp.length < 2) {
              usage("Invalid Proxy URL: " + proxy + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(proxyUrlTemp[0]);
            try {
                genericRestConfig.setProxyPort(Integer.parseInt(proxyUrlTemp[1]));
            } catch (NumberFormatException npe) {
              usage("Invalid Poxy Port: " + proxyUrlTemp[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            proxyUrlOption = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxy);
          break;

          case 'o':
            tempBuff = getAndCheckOptArg(connectionTimeOption, retVal, getOpt);
            // The value is in seconds: -o 5 gives urlTimeout 5000 ms, while zero or a negative
            // value keeps the existing timeout.
            urlTimeoutVal = Integer.parseInt(tempBuff);
            if (urlTimeoutVal > 0)
              urlTimeout = urlTimeoutVal * 1000 ;

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            connectionTimeOption = true;
          break;

          case 'R':
            tempBuff = getAndCheckOptArg(readTimeOption, retVal, getOpt);
            // Same rule for the read timeout: -R 30 gives urlReadTimeout 30000 ms.
            urlTimeoutVal = Integer.parseInt(tempBuff);
            if (urlTimeoutVal > 0)
              urlReadTimeout = urlTimeoutVal * 1000 ;

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
            readTimeOption = true;
          break;

          case 'a':
            urlPrefix = getAndCheckOptArg(protocolOption, retVal, getOpt);
            urlPrefix += "://";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + urlPrefix);
            protocolOption = true;
          break;

          case 'r':
            // Bounds both the fetch retries and the token retries in runOnce.
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(retryCountOption, retVal, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
            retryCountOption = true;
          break;

          case 'w':
            clusterName = getAndCheckOptArg(clusterOption, retVal, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Cluster name is  = " + clusterName);
            clusterOption = true;
          break;

          case 'A':
            ServiceAccPath = getAndCheckOptArg(AFlag, retVal, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
            AFlag = true;
          break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
          break;

          // With opterr off, getopt returns '?' for an unknown option, and it is logged and
          // skipped rather than failing the parse.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
          break;

          default:
          break;
        }
      }
      // Example: -f together with -t fails here, as does -t together with -A.
      if(fFlag && tFlag || fFlag && AFlag || tFlag && AFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
        usage("Applicable only for one kubetoken");
      }

      // getCompleteURLPath needs one of these to build a request URL.
      if(!hostOption && !urlOption) {
        Utils.logErrorMsg(className, outToClient, "ERR_E289", " Option either [-I <I>] or [-U <url>] is mandatory monitor parameters.", executor, cmonLog);
        usage(" Option either [-I <I>] or [-U <url>] is mandatory monitor parameters.");
      }
    } catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", e);
      closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Entry point for hosted runs: it takes the argument string from the server or the executor,
   * parses it, and then calls printVector at header level or runOnce otherwise. Only the server
   * path sets outToClient here.
   */
  @Override
  public void startMonitor() {
    String cmdArgs = null;
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");

      // Marks the run as hosted rather than started from main.
      isFromMain = false;
      if(server!= null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      String[] args = cmonUtils.convertStringTOStringArray(cmdArgs);

      parseOption(args);

      if(printLevel.equals("header")) {
        printVector();
      } else
        runOnce();
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  /**
   * Fetches the URL once and parses the body into nodedataMap. Returns false on an empty body,
   * which is what sendRequestToServer returns on a non-200 code or an error, when the parser
   * reports failure, or on an exception.
   */
  private boolean getAndSetData() {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    String response;
    String urlPath = getCompleteURLPath();
    try {
      // Cleared before the request so that a failed fetch leaves no stale entries for printData.
      nodedataMap.clear();
      response = sendRequestToServer(getCompleteURLPath());

      if("".equals(response)) {
        cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = " + urlPath + " hence closing monitor");
        return false;
      }

      nodedataMap.clear();
      HPAutoScalarJsonParser parser = new HPAutoScalarJsonParser(cmonLog, dateTimeFormat, timeZone);
      if (!parser.parse(response, nodedataMap))
        return false;

    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E283", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + urlPath, ex);
      return false;
    }
    return true;
  }

  /**
   * Reads the token file into KUBETOKEN, dropping newline characters so a trailing newline does
   * not reach the Authorization header. Returns false if the file is missing or the read fails,
   * leaving KUBETOKEN unchanged. Stores the file's modification time so runOnce can tell when the
   * file changes.
   */
  private boolean setKubeToken() {
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    try {
      File tokenFile = new File(kubeTokenPath);
      if(tokenFile.exists() == false) {
        return false;
      }

      StringBuffer strToken = new StringBuffer();
      InputStream istr = new FileInputStream(tokenFile);

      try {
        // Reads one byte at a time while available reports data, and casts each byte to a char.
        while (istr.available() > 0) {
          char ch = (char)istr.read();
          if (ch == '\n') {
            cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
          } else {
            strToken.append(ch);
          }
        }

        lastModifiedTime = tokenFile.lastModified();

      } catch(Exception ex) {
        Utils.logErrorMsg(className, outToClient, "ERR_E132", ex.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", ex);
        return false;
      } finally {
        // Closed in finally so the stream is released even when the read fails.
        istr.close();
      }
      KUBETOKEN = strToken.toString();

      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed from file = " + kubeTokenPath);

    } catch(Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E132", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", ex);
      return false;
    }
    return true;
  }

  /**
   * Main loop. Each pass refreshes the token, checks whether the test is over, fetches and prints
   * a sample, counts failed fetches, checks the heartbeat or the executor, and then sleeps
   * interval.
   */
  @Override
  public void runOnce()
  {
    int currentTry = 0, currentToken = 0;

    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try {
      // With -t the token is already set and this file read is skipped; with -A the token is
      // generated inside the loop instead.
      if(KUBETOKEN == null) {
        if(AFlag == false) {
          if (!setKubeToken()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
            logEvent("Critical","Error in getting Token from file = " + kubeTokenPath);
            closeMonitor();//sending connection_close to ns
          }
        }
      }
      while (true) {
        // With -A a new token is generated on every pass; on failure it sleeps interval and
        // retries, counting currentToken. With maxRetryConnection 3, the fourth straight failure
        // reports the limit and calls closeMonitor, and a success resets the count to 0.
        if(AFlag) {
          try {
            cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + ServiceAccPath);
            GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
          } catch(Exception ex) {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", ex);
            TokenDTOObj.setGcpToken(null);
          }

          if(TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase("")) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + ServiceAccPath);
            logEvent("Critical", "Error in getting Token from file = " + ServiceAccPath + ", again will retry to generate access token after "+ interval +"ms...");
            Thread.sleep(interval);
            if(currentToken < maxRetryConnection) {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is retrying connection from URL = " + ++currentToken);
              continue;
            } else {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
              closeMonitor();//sending connection_close to ns
            }
          } else {
            currentToken = 0;
          }
          KUBETOKEN = TokenDTOObj.getGcpToken();
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + ServiceAccPath);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Token generated from SA Json file = " + ServiceAccPath);
        } else {
          // Without -A, the token file is re-read only when its modification time is later than at
          // the last read, and never once -t has set lastModifiedTime to -1.
          if(kubeTokenPath != null) {
            File tokenFile = new File(kubeTokenPath);
            //Reload the token when the file changed after it was last read
            if(tokenFile.exists() && (lastModifiedTime != -1) && (lastModifiedTime < tokenFile.lastModified())) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "File lasModifiedTime is " + lastModifiedTime + "   file modified time is " + tokenFile.lastModified());
              logEvent("Info", "Token File has been modified ");
              setKubeToken();
            }
          }
        }

        //Check if test is over or not, if it is over then close the monitor
        if (cmonUtils.isTestOver (strTestRun, partitionID) == 1) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor ();
        }

        //get data and print metrics
        if (getAndSetData()) {
          /* be sure to set the current tries to zero */
          currentTry = 0;
          // currentTry was reset above, so the retry count only tracks consecutive failed fetches.
          if (!printData()) {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            closeMonitor();//sending connection_close to ns
            return;
          }
        }
        else {
          // Example: with maxRetryConnection 2, two failed fetches in a row are retried and the
          // third reaches the limit branch.
          if(currentTry < maxRetryConnection) {
            currentTry++;
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is retrying connection from URL = " + currentTry);
          } else {
            //log error
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in getting node metrics from heaster url, so closing monitor");
            logEvent("Critical","Error in getting node metrics from heaster url, so closing monitor");
            closeMonitor();//sending connection_close to ns
          }
        }
        // When a Server hosts the monitor, a closed heartbeat read ends the loop; when an executor
        // hosts it, isMonitorOver ends the loop. From main neither is set and the loop keeps
        // going.
        if(server!= null) {
          int heartbeatcode;
          if((heartbeatcode = server.readHearBeatMessageFromNS()) == Server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();//sending connection_close to ns/executor
            return;
          }
        } else {
          if(executor != null) {
            if(executor.isMonitorOver()) {
              Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
              closeMonitor();//sending connection_close to ns/executor
              return;
            }
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // interval is used as milliseconds here, the same value validated by -i.
        Thread.sleep(interval);
      }
    } catch (Exception ex) {
      // Any exception ends the loop, including an InterruptedException from either sleep.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();//sending connection_close to ns
      return;
    }
  }

  /**
   * Performs one request and returns the body as a string, or "" on a non-200 code or any error;
   * errors are logged and reported as events rather than thrown. It also keeps the min, max and
   * average response time across calls.
   */
  @Override
  public String sendRequestToServer(String url)
  {
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + url);
    int responseCode = 0;
    String response = "" ;
    try
    {
      URLConnection connection;
      long startTime = System.currentTimeMillis();
      URL sendUrl = new URL(url);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + sendUrl.toString());
      HttpURLConnection httpConn = null;

      // The SSL set-up from the base class runs before each connection is opened.
      doSslHandshake();

      if (genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals(""))
      {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " +
                  genericRestConfig.getProxyUser());
          // Authenticator.setDefault is JVM-wide; these proxy credentials answer only a
          // proxy's authentication challenge.
          Authenticator.setDefault(new Authenticator() {
              @Override
              public PasswordAuthentication getPasswordAuthentication()
              {
                  if (getRequestorType() != RequestorType.PROXY) return null;
                  return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
              }
          });
          // The request goes through the HTTP proxy given by -P.
          connection = (HttpURLConnection) sendUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
      }
      else
          connection = sendUrl.openConnection();

      //If we have userName and password then set the header into request
      if (genericRestConfig.getUserName() != null && !genericRestConfig.getUserName().equals("")) {
          // Encodes "user:password" from -u and -p in Base64 for a Basic Authorization header.
          byte[] encodeBytes = Base64.encodeBytesToBytes((genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword()).getBytes());
          String encodedPassword = new String(encodeBytes);
          connection.setRequestProperty("Authorization", "Basic " + encodedPassword);
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + sendUrl.toString());

      // setRequestProperty replaces an existing value for the same key, so when a token is present
      // the Bearer header takes the place of the Basic header set above.
      if (KUBETOKEN != null)
          connection.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);

      connection.setDoInput(true);
      connection.setUseCaches(false);

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + url);

      if(connection instanceof HttpURLConnection) {
        httpConn = (HttpURLConnection) connection;
        // Redirects are not followed, so a 3xx response fails the HTTP_OK check below.
        httpConn.setInstanceFollowRedirects(false);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
        // Timeouts must be set before getHeaderField, because that call opens the connection and
        // sends the request.
        httpConn.setConnectTimeout(urlTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);
        httpConn.setReadTimeout(urlReadTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);
        String cookie_value = httpConn.getHeaderField("Set-Cookie");
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie_value);
        String backEndLocation = httpConn.getHeaderField("Backend-Location");
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backEndLocation);

        responseCode = httpConn.getResponseCode();

        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

        // The time covers the SSL set-up, the connect and the wait for the status. Example: 120 ms
        // and then 80 ms give max 120, min 80 and average 100.
        long timeMillis = (System.currentTimeMillis() - startTime);
        minUrlRespVal = Math.min(minUrlRespVal, timeMillis);
        urlRespcount++;
        urlRespSumTime += timeMillis;
        if(timeMillis > maxUrlRespVal) {
          cmonLog.debugLog(className, "sendRequestToServer", "","", "Max time of getting response increased from " + maxUrlRespVal + ", to " + timeMillis + ", average time =" + urlRespSumTime/urlRespcount + ", min time =" + minUrlRespVal);
          maxUrlRespVal = timeMillis;
        }
        cmonLog.debugLog(className, "sendRequestToServer", "","", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + urlRespSumTime/urlRespcount + ", min time =" + minUrlRespVal);

        // A non-200 code returns the empty string, which getAndSetData treats as a failed fetch.
        if(responseCode != HttpURLConnection.HTTP_OK) {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);
          logEvent("Critical", "bad Response code :" + responseCode + " from URL:" + url);
          return response;
        }
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);
        InputStream is = connection.getInputStream();
        byte[] buff = new byte[1024];
        int bytesread;
        StringBuffer responseBuff = new StringBuffer("");
        // Each chunk is decoded with the platform default charset.
        while((bytesread = is.read(buff)) != -1) {
          responseBuff.append(new String(buff, 0, bytesread));
        }
        is.close();

        response = responseBuff.toString();
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + response);
      }
    }
    catch (MalformedURLException ex) {
      // Each handler only logs and reports; execution falls through to return the empty response.
      Utils.logErrorMsg(className, outToClient, "ERR_E290", ex.getMessage(), executor, cmonLog);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + ex);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", ex);
      logEvent("Critical", "MalformedURLException :" + url);
    }
    catch (IOException ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E276", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      logEvent("Critical", "Error in making comnnection from URL:" + url);
    }
    catch(Exception ex){
      Utils.logErrorMsg(className, outToClient, "ERR_E276", ex.getMessage(), executor, cmonLog);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      logEvent("Critical", "Unable to establish connection to the url :" + url);
    }
    return response;
  }

  /**
   * Reports the message as a critical event and calls closeMonitor; it returns normally, so the
   * caller goes on after it.
   */
  @Override
  public void usage(String message)
  {
    logEvent("Critical", "Error:" + message);
    closeMonitor();//sending connection_close to ns
  }

  /**
   * Standalone run: options come from the command line, output goes to standard output, and
   * printLevel decides whether printVector or runOnce runs.
   */
  public static void main(String[] args)
  {
    cm_horizontal_pod_autoscalers_ex cm_nfs_stats = new cm_horizontal_pod_autoscalers_ex();
    cm_nfs_stats.outToClient = new DataOutputStream(System.out);
    cm_nfs_stats.isFromMain = true;
    cm_nfs_stats.parseOption(args);

    if(cm_nfs_stats.printLevel.equalsIgnoreCase("header"))
      cm_nfs_stats.printVector();
      else
      cm_nfs_stats.runOnce();
  }

}
