/*
 * Polls a Kubernetes API server for horizontal pod autoscaler data and passes it to sendData as
 * numbered vectors. parseOption reads command-line options into fields and the shared REST
 * configuration. startMonitor or main then dispatches: printVector runs when printLevel equals
 * "header" and sends one line of vector ids and names; otherwise runOnce loops, fetching and
 * printing a sample every interval. Each fetch goes through getAndSetData, which calls
 * sendRequestToServer with a bearer token and fills nodedataMap through HPAutoScalarJsonParser.
 * The token comes from a token file, the -t option or a service account file. seqnVectorMap keeps
 * one id per key across samples, so printData can send a name only once and announce keys that
 * have vanished.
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
 * Fields such as interval, vectorPrefix, urlTimeout, maxRetryConnection, cmonLog and outToClient
 * are assigned here but not declared here, so they come from the superclass chain.
 */
public class cm_horizontal_pod_autoscalers extends cm_http_monitor_ex implements Monitor {

  /**
   * Default file read by setKubeToken. It is used only when no -t token and no -A file were given,
   * and -f replaces it.
   */
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Bearer token; null means none is known yet. It is set by -t, by setKubeToken or by the service
   * account flow, and sendRequestToServer sends it whenever it is non-null.
   */
  private String KUBETOKEN;
  /**
   * Holds the -U value. When -I is given, getCompleteURLPath overwrites it with a URL built from
   * the host.
   */
  private String nodeURL;
  private String nodeIP;
  /**
   * Service account file given with -A. GCPTokenGenerator.getToken reads it whenever AFlag is set.
   */
  private String ServiceAccPath = "";
  /**
   * Next id for a key seen for the first time. It only increases, so an id removed by
   * DELETE_VECTOR is not handed out again in the same run.
   */
  private int vecSeqID = 0;
  /**
   * Format and zone are passed unchanged to HPAutoScalarJsonParser on each fetch.
   */
  private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssX";
  private String timeZone = "UTC";
  private String urlPrefix = "https://";
  /**
   * These three are fields rather than locals because printVector and runOnce read AFlag after
   * parsing, and parseOption rejects any two of them set together.
   */
  boolean tFlag = false;
  boolean fFlag = false;
  boolean AFlag = false;

  /**
   * Filled by GCPTokenGenerator.getToken; runOnce reads getGcpToken from it after each attempt.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Key to parsed model for the latest response only; getAndSetData clears it before every fetch.
   */
  HashMap<String, HPAutoScalarModel> nodedataMap = new HashMap<>();
  /**
   * Key to vector id. An entry lives as long as its key keeps appearing in samples; printData
   * removes it once the key is missing.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap();

  /**
   * Used when a Server runs the monitor. startMonitor later takes the argument string and output
   * stream from server, and runOnce reads heartbeats through it.
   */
  public cm_horizontal_pod_autoscalers(Server server) {
    this.server = server;
    monParam = server.monParameters;
    debugLogfileName = "cm_horizontal_pod_autoscalers_debug";
    errorLogfileName = "cm_horizontal_pod_autoscalers_error";
    className = "cm_horizontal_pod_autoscalers";
    printLevel = "data";
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Used when a MonitorExecutor runs the monitor. server stays null, so startMonitor takes
   * arguments from the executor and runOnce ends when executor.isMonitorOver() is true.
   */
  public cm_horizontal_pod_autoscalers(MonitorExecutor executor) {
    this.executor = executor;
    monParam = executor.getMonParameters();
    debugLogfileName = "cm_horizontal_pod_autoscalers_debug";
    errorLogfileName = "cm_horizontal_pod_autoscalers_error";
    className = "cm_horizontal_pod_autoscalers";
    printLevel = "data";
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Used by main. monParam stays null, so printData never sends the SAMPLE_BEGIN and SAMPLE_END
   * markers.
   */
  public cm_horizontal_pod_autoscalers() {
    debugLogfileName = "cm_horizontal_pod_autoscalers_debug";
    errorLogfileName = "cm_horizontal_pod_autoscalers_error";
    className = "cm_horizontal_pod_autoscalers";
    printLevel = "data";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  private String getCompleteURLPath() {
    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "method called.");
    if (nodeIP != null) {
      nodeURL = urlPrefix + nodeIP + "/apis/autoscaling/v1/horizontalpodautoscalers";
    }
    cmonLog.debugLog(className, "getCompleteURLPath", "", "", "Request URL = " + nodeURL);
    return nodeURL;
  }

  /**
   * Sends one sample. Each key is sent as "id|values", or as "id:name|values" the first time it
   * gets an id, followed by a DELETE_VECTOR line for ids whose key is absent. It returns false
   * only on an exception.
   */
  private boolean printData() {
    try {
      // Collects the keys printed in this sample; the stale-id pass below compares seqnVectorMap
      // against it.
      HashMap<String, String> activeNodeMap = new HashMap();
      // The begin and end markers wrap the sample only when more than one sample is configured.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      if (nodedataMap.size() > 0) {
        for (String nodeName : nodedataMap.keySet()) {
          String VectName = "";
          if (activeNodeMap.get(nodeName) == null) {
            activeNodeMap.put(nodeName, "");
          }
          VectName = nodeName;
          // A non-empty prefix other than NOPREFIX is joined to the key with strVectorSeparator;
          // with prefix "k8s" and key "web" the name is "k8s", the separator, then "web".
          if (vectorPrefix != null && !vectorPrefix.equals("") && (!vectorPrefix.equalsIgnoreCase("NOPREFIX"))) {
            VectName = vectorPrefix + strVectorSeparator + nodeName;
          }
          String response = "";
          // Post-increment stores the old counter value. With keys a and b in the first sample
          // this sends "0:a|..." and "1:b|..."; in later samples a is sent as "0|...".
          if (seqnVectorMap.get(nodeName) == null) {
            seqnVectorMap.put(nodeName, vecSeqID++);
            response = seqnVectorMap.get(nodeName) + ":" + VectName + "|" + nodedataMap.get(nodeName).printResult() + "\n";
          } else {
            response = seqnVectorMap.get(nodeName) + "|" + nodedataMap.get(nodeName).printResult() + "\n";
          }
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + response);
          sendData(response);
        }
      } else {
        // With no data only a critical event is logged, but the stale-id pass below still runs, so
        // every known id is deleted in this sample.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes " + getCompleteURLPath());
        logEvent("Critical", "Metrics are not found for nodes" + getCompleteURLPath());
      }
      // Ids whose key was not printed are listed and removed. If b vanished, the line is
      // "DELETE_VECTOR|1:b ". The bare key is used here, without the prefix.
      Set<String> vectSet = Utils.getKeySet(seqnVectorMap);
      StringBuffer str = new StringBuffer();
      for (String vect : vectSet) {
        if (activeNodeMap.get(vect) == null) {
          str.append(seqnVectorMap.get(vect)).append(":").append(vect).append(" ");
          seqnVectorMap.remove(vect);
        }
      }
      // The delete line is sent only when at least one id went stale.
      if (!str.toString().equals("")) {
        String response = "DELETE_VECTOR|" + str.toString();
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + response);
        sendData(response + "\n");
      }
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      // On any failure while sending, the monitor is closed and false is returned; runOnce then
      // leaves its loop.
      closeMonitor();
      return false;
    }
  }

  /**
   * Header mode fetches data once, sends a single line of "id:name " pairs or a warning, and then
   * calls closeMonitor whether or not it succeeded.
   */
  private void printVector() {
    cmonLog.debugLog(className, "printVector", "", "", "method called.");
    try {
      // With -A the token comes from the service account file, as in runOnce.
      if (AFlag) {
        KUBETOKEN = GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
      }
      // The token file is read only when no token is known yet and -A is not in use.
      if (KUBETOKEN == null && !AFlag) {
        if (!setKubeToken()) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
          logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
          closeMonitor();
        }
      }
      // This second check also catches the case where getToken returned null under -A.
      if (KUBETOKEN == null) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
        logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
        closeMonitor();
      }
      // A header line is sent only when parsing succeeded and produced at least one entry;
      // otherwise the warning line is sent.
      if (getAndSetData() && (nodedataMap.size() > 0)) {
        Set<String> nodeSetRes = nodedataMap.keySet();
        StringBuffer strBuff = new StringBuffer();
        for (String nodename : nodeSetRes) {
          // Ids are assigned here in the same way as in printData, so both methods give a key the
          // same number.
          if (seqnVectorMap.get(nodename) == null) {
            seqnVectorMap.put(nodename, vecSeqID++);
          }
          String VectName = nodename;
          if (vectorPrefix != null && !vectorPrefix.equals("") && (!vectorPrefix.equalsIgnoreCase("NOPREFIX"))) {
            VectName = vectorPrefix + strVectorSeparator + nodename;
          }
          strBuff.append(seqnVectorMap.get(nodename)).append(":").append(VectName).append(" ");
        }
        // With keys a and b and no prefix, the line is "0:a 1:b " followed by a newline.
        sendData(strBuff.toString() + "\n");
      } else {
        sendData("Warning: No vectors.\n");
        cmonLog.debugLogAlways(className, "printVector", "", "", "Sending warning as no  vectors");
        logEvent("Critical", "Metrics are not found for nodes" + getCompleteURLPath() + ", Sending warning as no  vectors.");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in print vector = ", e);
    }
    // This call sits outside the try, so it runs after both success and exception.
    closeMonitor();
  }

  @Override
  public boolean parseOption(String[] args) {
    // Fetched before parsing because -T, -p, -u, -N and -P write into this object, and
    // sendRequestToServer reads it later.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    try {
      boolean iFlag = false;
      boolean uFlag = false;
      boolean XFlag = false;
      boolean IFlag = false;
      boolean UFlag = false;
      boolean TFlag = false;
      boolean pFlag = false;
      boolean NFlag = false;
      boolean PFlag = false;
      boolean RFlag = false;
      boolean RrFlag = false;
      boolean oFlag = false;
      boolean rFlag = false;

      // Each long option maps to the short letter in the same getopt string. Only isDebug takes no
      // argument.
      LongOpt[] longopts = new LongOpt[17];
      longopts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');   //vector prefix name
      longopts[2] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'I');   //Host
      longopts[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');     // URL
      longopts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');    // Proxy password
      longopts[5] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');  //Username
      longopts[6] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');// Password
      longopts[7] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');// Proxy Username
      longopts[8] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');  //Proxy IP:Port
      longopts[9] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o'); //url timeout
      longopts[10] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');  //url read timeout
      longopts[11] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');      // URL protocol
      longopts[12] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r'); //Max conn
      longopts[13] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A'); //serviceAccFilePath
      longopts[14] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f'); //kubetoken file path
      longopts[15] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't'); //kubetoken
      longopts[16] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

      Getopt g = new Getopt(className, args, "i:X:I:U:f:t:T:u:p:P:N:o:R:a:A:r:D", longopts);
      // setOpterr(false) keeps getopt from printing its own errors; an unknown option comes back
      // as '?' and is logged and ignored below.
      g.setOpterr(false);

      int c;
      while ((c = g.getopt()) != -1) {

        switch (c) {
          case 'i':
            String inter = getAndCheckOptArg(iFlag, c, g);

            iFlag = true;
            // The validated value is later passed to Thread.sleep in runOnce, so it is in
            // milliseconds.
            interval = cmonUtils.ValidateInterval(inter);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(XFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // NOPREFIX in any case is stored as an empty string, which printData and printVector
            // treat as no prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            XFlag = true;
            break;

          case 'I':
            nodeIP = getAndCheckOptArg(IFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeIP = " + nodeIP);
            IFlag = true;
            break;

          case 'U':
            nodeURL = getAndCheckOptArg(UFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeURL = " + nodeURL);
            UFlag = true;
            break;

          case 'f':
            kubeTokenPath = getAndCheckOptArg(fFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
            fFlag = true;
            break;

          case 'A':
            ServiceAccPath = getAndCheckOptArg(AFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
            AFlag = true;
            break;
          case 't':
            KUBETOKEN = getAndCheckOptArg(tFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token =******");
            tFlag = true;
            break;
          case 'T':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(TFlag, c, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ******");
            TFlag = true;
            break;

          case 'p':
            genericRestConfig.setPassword(getAndCheckOptArg(pFlag, c, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
            pFlag = true;
            break;

          case 'u':
            genericRestConfig.setUserName(getAndCheckOptArg(uFlag, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
            uFlag = true;
            break;

          case 'N':
            genericRestConfig.setProxyUser(getAndCheckOptArg(NFlag, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            NFlag = true;
            break;

          case 'P':
            String proxyIP = getAndCheckOptArg(PFlag, c, g);
            String[] ProxyIPPort = proxyIP.split(":");
            if (ProxyIPPort.length < 2) {
              usage("Invalid Proxy URL: " + proxyIP + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(ProxyIPPort[0]);
            try {
              genericRestConfig.setProxyPort(Integer.parseInt(ProxyIPPort[1]));
            } catch (NumberFormatException ne) {
              usage("Invalid Poxy Port: " + ProxyIPPort[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyIP);
            PFlag = true;
            break;

          case 'o':
            // The value is given in seconds and stored in milliseconds, for example 5 becomes
            // 5000. Zero or a negative value leaves the current timeout unchanged.
            int usrTime = Integer.parseInt(getAndCheckOptArg(RFlag, c, g));
            if (usrTime > 0) {
              urlTimeout = usrTime * 1000;
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            RFlag = true;
            break;

          case 'R':
            // The same seconds-to-milliseconds rule applies to the read timeout; for example 10
            // becomes 10000.
            int ReadTime = Integer.parseInt(getAndCheckOptArg(RrFlag, c, g));
            if (ReadTime > 0) {
              urlReadTimeout = ReadTime * 1000;
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
            RrFlag = true;
            break;

          case 'a':
            // The option takes a bare scheme such as "http"; the separator is added here.
            urlPrefix = getAndCheckOptArg(oFlag, c, g);
            urlPrefix = urlPrefix + "://";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + urlPrefix);
            oFlag = true;
            break;

          case 'r':
            // This limit governs both consecutive failed fetches and consecutive failed token
            // attempts in runOnce.
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(rFlag, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
            rFlag = true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

        }

      }
      // Only one token source may be given: a token file, a literal token or a service account
      // file.
      if ((fFlag && tFlag) || (fFlag && AFlag) || (tFlag && AFlag)) {
        usage("Applicable only for one kubetoken");
      }
      // A host or a URL is required, because getCompleteURLPath needs one of them to build the
      // request URL.
      if (!IFlag && !UFlag) {
        usage(" Option either [-I/--host <I>] or [-U/--url <url>] is mandatory monitor parameters.");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", e);
      closeMonitor();
      return false;
    }
    return true;
  }

  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      isFromMain = false;
      String args = null;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        // Under a Server the output stream comes from the server; main uses System.out instead.
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {  // Running thru api call
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }
      parseOption(cmonUtils.convertStringTOStringArray(args));
      if (printLevel.equals("header")) {
        printVector();
      } else {
        runOnce();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Returns true only when the response is non-empty and the parser reports success. A blank
   * response, a parse failure or an exception returns false, which runOnce counts as a retry.
   */
  private boolean getAndSetData() {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    String urlString = getCompleteURLPath();
    try {
      // The map is cleared first, so a failed fetch leaves no data from the previous sample for
      // printData.
      nodedataMap.clear();
      String rowContentFromServer = sendRequestToServer(getCompleteURLPath());
      // sendRequestToServer returns "" for a non-200 status and for every caught exception, so an
      // empty string means the fetch failed.
      if ("".equals(rowContentFromServer)) {
        cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = " + urlString + " hence closing monitor");
        return false;
      }
      nodedataMap.clear();
      HPAutoScalarJsonParser parser = new HPAutoScalarJsonParser(cmonLog, dateTimeFormat, timeZone);
      // parse fills nodedataMap in place and returns whether it succeeded.
      boolean isSuccess = parser.parse(rowContentFromServer, nodedataMap);
      if (isSuccess) {
        return true;
      }
      return false;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + urlString, e);
      return false;
    }
  }

  /**
   * Reads the token file byte by byte and drops every '\n', so "abc\n" becomes "abc" and no
   * newline ends up in the Authorization header. Returns false if the file is missing or reading
   * fails.
   */
  private boolean setKubeToken() {
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    try {
      File tokenFile = new File(kubeTokenPath);
      if (!tokenFile.exists()) {
        return false;
      }
      StringBuffer buff = new StringBuffer();
      InputStream in = new FileInputStream(tokenFile);
      try {
        while (in.available() > 0) {
          char c = (char) in.read();
          if (c != '\n') {
            buff.append(c);
          } else {
            cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
          }
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", e);
        return false;
      } finally {
        // finally closes the stream even when the read loop throws.
        in.close();
      }
      KUBETOKEN = buff.toString();
      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed=******");
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
      return false;
    }
  }

  @Override
  public void runOnce() {
    int urlRetryCount = 0, count = 0;
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try {
      // The token file is read once, before the loop; a -t token is used as given.
      if (KUBETOKEN == null && !AFlag) {
        if (!setKubeToken()) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
          logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
          closeMonitor();
        }
      }
      while (true) {
        // Under -A a fresh token is generated on every pass.
        if (AFlag) {
          try {
            cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + ServiceAccPath);
            GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
          } catch (Exception e) {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
            TokenDTOObj.setGcpToken(null);
          }
          // An empty or null token sleeps one interval and retries. With -r 3, the first three
          // consecutive failures continue the loop, and the fourth reaches closeMonitor once count
          // equals 3.
          if (TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase("")) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + ServiceAccPath);
            logEvent("Critical", "Error in getting Token from file = " + ServiceAccPath+ ", again will retry to generate access token after " + interval + "ms...");
            Thread.sleep(interval);
            if (count < maxRetryConnection) {
              count++;
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is retrying connection from URL = " + count);
              continue;
            } else {
              closeMonitor();
            }
          } else {
            // A good token resets the failure count, so the limit applies to failures in a row.
            count = 0;
          }
          KUBETOKEN = TokenDTOObj.getGcpToken();
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + ServiceAccPath);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Token generated from SA Json file = ******");
        }
        // isTestOver returning 1 leads to closeMonitor.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        // A successful fetch resets the fetch retry count. If printData fails, the loop ends.
        if (getAndSetData()) {
          urlRetryCount = 0;
          boolean printFlag = printData();
          if (!printFlag) {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            closeMonitor();
            break;
          }
        } else {
          // A failed fetch sends no sample this pass. With -r 2, the first two consecutive
          // failures are counted, and the third calls closeMonitor.
          if (urlRetryCount < maxRetryConnection) {
            urlRetryCount++;
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is retrying connection from URL = " + urlRetryCount);
          } else {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in getting node metrics from heaster url, so closing monitor");
            logEvent("Critical", "Error in getting node metrics from heaster url, so closing monitor");
            closeMonitor();
          }
        }
        // Under a Server, a closed heartbeat connection ends the loop; under an executor,
        // isMonitorOver does. When run from main neither object exists, so only the test-over
        // check, print failures and exceptions lead out of the loop.
        if (this.server != null) {
          int readHearBeatMessageFromNS = server.readHearBeatMessageFromNS();
          if (readHearBeatMessageFromNS == Server.CONNECTION_CLOSED) {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        } else {
          if (executor != null) {
            if (executor.isMonitorOver()) {
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
              closeMonitor();
              break;
            }
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        Thread.sleep(interval);
      }
    } catch (Exception e) {
      // Any exception ends the loop here, including an InterruptedException from Thread.sleep.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  @Override
  public String sendRequestToServer(String sUrl) {
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + sUrl);
    int responseCode = 0;
    URL url = null;
    String sampleData = "";
    try {
      long begTime = System.currentTimeMillis();

      url = new URL(sUrl);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
      URLConnection con = null;
      doSslHandshake();

      //use proxy if required
      if ((genericRestConfig.getProxyHost() != null) && (!genericRestConfig.getProxyHost().equals(""))) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "",
                "ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " + genericRestConfig.getProxyUser() + ", Proxy Password is = ******");
        // Creating an authenticator
        Authenticator authenticator = new Authenticator() {
          public PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) return null;
            // A proxy that asks for credentials needs a password set with -T, because toCharArray
            // is called on it.
            return (new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray()));
          }
        };
        // Authenticator.setDefault replaces the JVM-wide default authenticator. The proxy
        // credentials answer only a proxy's authentication request.
        Authenticator.setDefault(authenticator);
        con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
      } else {
        con = url.openConnection();
      }

      if (genericRestConfig.getUserName() != null && !genericRestConfig.getUserName().equals("")) {
        byte[] encodedB64 = null;
        String b64;
        // The Basic value is the base64 of "user:password"; for example user "u" and password "p"
        // encode "u:p".
        encodedB64 = Base64.encodeBytesToBytes((genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword()).getBytes());
        b64 = new String(encodedB64);
        con.setRequestProperty("Authorization", "Basic " + b64);
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());
      // Bearer token overrides basic authentication when present
      if (KUBETOKEN != null) {
        con.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);
      }
      con.setDoInput(true);
      con.setUseCaches(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + sUrl);

      // A connection that is not HTTP skips the request entirely, and the method returns the empty
      // sampleData.
      if (con instanceof HttpURLConnection) {
        HttpURLConnection urlCon = (HttpURLConnection) con;
        // Redirects are not followed, so a 3xx status reaches the non-200 branch below and yields
        // "".
        urlCon.setInstanceFollowRedirects(false);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + urlCon.getFollowRedirects());
        urlCon.setConnectTimeout(urlTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);
        urlCon.setReadTimeout(urlReadTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);
        // To get the cookie from response. Read Cookie in response with name "Set-Cookie"
        String cookie = urlCon.getHeaderField("Set-Cookie");
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);
        // To get the Backend Location in response. Read the header value with name "Backend-Location"
        String backendLoc = urlCon.getHeaderField("Backend-Location");
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLoc);
        responseCode = urlCon.getResponseCode();
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

        long endTime = System.currentTimeMillis();
        // The time runs from before the URL was built until the status arrived, so it includes the
        // handshake and the connection setup.
        long timeToGetURLResp = endTime - begTime;

        // The average is sum divided by count in integer arithmetic; 120 ms and 135 ms average to
        // 127.
        minUrlRespVal = Math.min(minUrlRespVal, timeToGetURLResp);
        urlRespcount++;
        urlRespSumTime += timeToGetURLResp;

        if (timeToGetURLResp > maxUrlRespVal) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + timeToGetURLResp + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);
        }
        maxUrlRespVal = Math.max(maxUrlRespVal, timeToGetURLResp);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);
        // Any status other than 200, including 204, returns "", which getAndSetData treats as a
        // failure.
        if (responseCode != HttpURLConnection.HTTP_OK) {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);
          logEvent("Critical", "bad Response code :" + responseCode + " from URL:" + sUrl);
          return "";
        } else {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);
          InputStream ios = con.getInputStream();
          byte[] buffer = new byte[1024];
          StringBuffer respBuf = new StringBuffer("");
          int rc = 0;
          // The body is read in 1024-byte chunks, and each chunk is converted with the platform
          // default charset.
          while ((rc = ios.read(buffer)) != -1) {
            respBuf.append(new String(buffer, 0, rc));
          }
          ios.close();
          sampleData = respBuf.toString();
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + sampleData);
        }
      }
    } catch (MalformedURLException ex) {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + ex);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", ex);
      logEvent("Critical", "MalformedURLException :" + sUrl);
      return "";
    } catch (IOException ex) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      logEvent("Critical", "Error in making comnnection from URL:" + sUrl);
      return "";
    } catch (Exception ex) {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      logEvent("Critical", "Unable to establish connection to the url :" + sUrl);
      return "";
    }
    return sampleData;
  }

  @Override
  public void usage(String message) {
    logEvent("Critical", "Error:" + message);
    closeMonitor();
  }

  /**
   * Standalone run writing to System.out. parseOption's result is ignored, and monParam stays
   * null, so samples carry no begin or end markers.
   */
  public static void main(String[] args) {
    cm_horizontal_pod_autoscalers cmm = new cm_horizontal_pod_autoscalers();
    cmm.outToClient = new DataOutputStream(System.out);
    cmm.isFromMain = true;
    cmm.parseOption(args);
    if (cmm.printLevel.equalsIgnoreCase("header")) {
      cmm.printVector();
    } else {
      cmm.runOnce();
    }
  }

}
