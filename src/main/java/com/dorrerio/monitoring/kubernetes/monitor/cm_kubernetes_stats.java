/*
 * Polls a Kubernetes API server over HTTP(S) and streams one kind of cluster statistic, chosen by
 * -s, as numbered vector lines to a monitoring server socket, to an executor or to standard
 * output. parseOption fills the shared connection, auth and format fields. After that, printVector
 * sends a one-time header of vector ids and names, or runOnce loops: refresh the GCP token when -A
 * is given, call printData, check for shutdown, sleep for interval. printData fetches nodes or
 * pods and fans per-node summary requests out to a thread pool through getAllNodesData. It then
 * parses the JSON into stats objects and writes new, updated and deleted vectors. indexResultMap
 * is the state kept across passes: it maps each vector name to a stable id that later lines refer
 * to.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.dorrerio.monitoring.kubernetes_cluster.KuberContainerFSstats;
import com.dorrerio.monitoring.kubernetes_cluster.KuberPodNetworkStats;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesMemoryStats;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesNodeStats;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesPodStats;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesVolumeStats;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Runs as a monitor thread under a Server or a MonitorExecutor, or standalone from main.
 * closeMonitor picks the matching shutdown path from whichever of server and executor is set.
 */
public class cm_kubernetes_stats extends cm_generic_monitor implements Monitor {
  
  private String hostIp = "";
  private int port = 10255; 
  /**
   * Prepended with strVectorSeparator to every vector name when non-empty. parseOption turns
   * NOPREFIX into an empty string, and the name builders also test for NOPREFIX.
   */
  private String vecPrefix  = "";
  /**
   * Main list URL chosen by getMetricRequestURL: the pods list for ip, podsPerNode and
   * podsPerNamespace, the nodes list for every other type. getPodsPerElement points it at the
   * nodes list briefly and then restores it.
   */
  private String baseURLPath;
  /**
   * Client socket stream in server mode, or System.out when started from main; it is wrapped into
   * outToClient.
   */
  private OutputStream os = null;
  /**
   * Fixed pool for per-node HTTP requests. getAllNodesData creates it on first use and
   * closeMonitor shuts it down.
   */
  private ExecutorService threadExecuter;
   /**
    * Default in-pod service-account token file. -f replaces it, and setKubeToken reads it when
    * neither -t nor -A supplied a token.
    */
   private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Sent as a Bearer Authorization header on every request when non-null. It is set by -t, by
   * setKubeToken, or on every runOnce pass from the GCP token when -A is given.
   */
  private String KUBETOKEN = null;
  /**
   * Service-account file given with -A and handed to GCPTokenGenerator.getToken.
   */
  private String ServiceAccPath = "";
  /**
   * Set by -v. Only the value v2, in any case, changes the node summary URL to the
   * /api/v1/nodes/<name>/proxy/stats/summary form.
   */
  private String KubeVersion = "";
  /**
   * Stats kind from -s. parseOption accepts network, cluster, fileSystem, nodeStats,
   * deploymentReplicas, ip, podsPerNamespace, podsPerNode, volume and memory, and every comparison
   * ignores case.
   */
  private String statsType = "";
  /**
   * Basic-auth user. parseOption requires -u and -p together, and the Basic header they produce is
   * replaced by the Bearer header whenever KUBETOKEN is set.
   */
  private String userName;
  /**
   * Basic-auth password, passed through cmonUtils.decryptText by getPassword when -E is given.
   */
  private String password;
   /**
    * Proxy host taken from the part of -U before the first colon. A null or empty host means
    * requests connect directly.
    */
   String proxyHost;
   /**
    * Proxy port parsed from the part of -U after the first colon.
    */
   private int proxyPort;
  /**
   * Proxy user handed back by the Authenticator installed in sendRequestToServer, which answers
   * only proxy challenges.
   */
  private String proxyUser;
  /**
   * Proxy password handed back by the same Authenticator, decrypted first when isEncryptedPassword
   * is set.
   */
  private String proxyPassword;
  /**
   * Set by -E. Both getPassword and the proxy Authenticator then pass the stored password through
   * cmonUtils.decryptText before using it.
   */
  boolean isEncryptedPassword = false;
  String encryptedKey = "<ENCRYPTION_KEY>";
  /**
   * Count of nodes whose Ready condition is not True. parseNodesIP adds to it during a poll,
   * printData prints it as the second cluster field, and runOnce resets it after each printData.
   */
  int noRunningNodes = 0;
  /**
   * Next vector id to hand out. It only grows, so an id released by a delete is never given to
   * another name during this run.
   */
  int vecSeqID = 0;
  /**
   * Pattern used to parse each pod's startTime for network stats; -d overrides it.
   */
  String podDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'" ;
  /**
   * Time zone the startTime pattern is read in; -Z overrides it.
   */
  String timeZone =  "UTC";
  private String urlPrefix = "https://";
  //set when a service account file is given
  boolean AFlag = false;
  /**
   * Passed to getAndCheckOptArg as the already-seen flag for -v and set after -v is read.
   */
  boolean vFlag = false;
  /**
   * Holder filled by GCPTokenGenerator.getToken; its getGcpToken value becomes KUBETOKEN.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * Remaining token-generation retries in runOnce; each success sets it back to 10.
   */
  int checkRetryCounter = 10;
  /**
   * Set by -n. Only the value 1 has an effect: it appends the pod namespace to ip vector names.
   */
  int nameSpace = 0;
  
  //this is common for every stats type
  private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>(100);
  /**
   * For each vector name, how many polls in a row it has been missing. Only network and fileSystem
   * use it, because those types delete a vector only after a delay.
   */
  private HashMap<String, Integer> occuranceCountVecMap = new HashMap<String, Integer>(100);
  /**
   * One limit serves two rules: how many missing polls a network or fileSystem vector survives
   * before deletion, and how many failed polls printData tolerates before closing the monitor. -O
   * overrides it.
   */
  private int maxVecPersistCount = 5;
  /**
   * Consecutive polls that produced no data. printData closes the monitor when it reaches
   * maxVecPersistCount and resets it after every pass that runs to the end.
   */
  private int waitUpToNSample = 0;
  /**
   * Parameters of the hosting server or executor. It is null when run from main, and then the
   * SAMPLE_BEGIN and SAMPLE_END markers are never sent.
   */
  private MonParameters monParam = null;
  
  /**
   * Server mode: startMonitor later wires output to server.clientSocket, and runOnce stops when
   * the NS heartbeat reports a closed connection.
   */
  public cm_kubernetes_stats(Server server) {
  
    this.server = server;
    monParam = server.monParameters;
    className = "cm_kubernetes_stats";
    debugLogfileName = "cm_kubernetes_stats_debug";
    errorLogfileName = "cm_kubernetes_stats_error";
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Standalone mode used by main. With neither server nor executor set, closeMonitor ends the
   * process with System.exit(0).
   */
  public cm_kubernetes_stats() {
    className = "cm_kubernetes_stats";
    debugLogfileName = "cm_kubernetes_stats_debug";
    errorLogfileName = "cm_kubernetes_stats_error";
    configureLogsAndParam(null);
  }
  
  /**
   * Executor mode: options come from executor.getMonParameters().cmdArgs, and runOnce stops once
   * executor.isMonitorOver returns true.
   */
  public cm_kubernetes_stats(MonitorExecutor executor) {
    
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_kubernetes_stats";
    debugLogfileName = "cm_kubernetes_stats_debug";
    errorLogfileName = "cm_kubernetes_stats_error";
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Replaces the socket factory of an HTTPS connection. It has to run before the connection is
   * used, which is why sendRequestToServer calls it right after opening and before any header or
   * status access.
   */
  private void doSslHandshake(HttpsURLConnection conn) {
    cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
    try {
      TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager () {
          public X509Certificate[] getAcceptedIssuers () {
            return null;
          }
          public void checkClientTrusted (X509Certificate[] certs, String authType) {
          }
          public void checkServerTrusted (X509Certificate[] certs, String authType) {
          }
      }
      };
      try {

        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new java.security.SecureRandom());
        conn.setSSLSocketFactory(sc.getSocketFactory());
      }
      catch (Exception e) {
        cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - " ,e);
      }
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - " ,e);
    }
  }

  /**
   * Performs one GET and returns the whole body as text, or an empty string on every failure path:
   * bad URL, I/O error, non-200 status or a non-HTTP connection. Callers therefore test for an
   * empty string, not null. It also updates the inherited response-time figures min, max, count
   * and sum.
   */
  public String sendRequestToServer(String strUrl) {
   
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + strUrl );
    HttpURLConnection httpCon = null;
    URL url = null;
    URLConnection conn = null;
    
    int responseCode = 0;
    Map headrs = null;
    String returnString = "";
    long startTime;
    try {
      startTime = System.currentTimeMillis();
      url  = new URL(strUrl);

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
      conn = null;
      
      // With a proxy configured, a process-wide default Authenticator is installed on every call.
      // It returns null for server challenges, so it only ever supplies proxy credentials.
      if (proxyHost != null && !proxyHost.equals("")) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyHost +", Proxy Port is = " + proxyPort + ", Proxy Username = " + proxyUser + ", Proxy Password is = ******");
        Authenticator.setDefault(new Authenticator() {
          public PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) return null;
            
            if (isEncryptedPassword)
              return new PasswordAuthentication(proxyUser, cmonUtils.decryptText(proxyPassword).toCharArray());
            else
            return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
          }
        });
        // The cast is needed because openConnection returns URLConnection. A proxy given by -U is
        // always used as an HTTP proxy.
        conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
      } else // not to used proxy
        conn = url.openConnection();
      if (conn instanceof HttpsURLConnection)
        doSslHandshake((HttpsURLConnection) conn);
      
      // Basic credentials are the base64 of user:password; for example user a and password b give
      // YTpi.
      if (userName != null && !userName.equals("")) {
      String userPassword = userName + ":" + getPassword();//"username:password";
      byte[] encoding = Base64.encodeBytesToBytes(userPassword.getBytes());
      String authString = new String(encoding);
      conn.setRequestProperty("Authorization", "Basic " + authString);
      
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());

      // setRequestProperty replaces an existing value, so when both basic auth and a token are
      // configured, only the Bearer header is sent.
      if(KUBETOKEN != null){
        conn.setRequestProperty("Authorization", "Bearer "+KUBETOKEN);
      }
      conn.setDoInput(true);
      conn.setUseCaches(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + strUrl);
      
      // Only HTTP(S) connections go further; any other scheme returns an empty result at once.
      if (conn instanceof HttpURLConnection) {
        httpCon = (HttpURLConnection) conn;
      }
      else 
        return "";

      // Redirects are not followed, so a 3xx answer fails the 200 check below and the call returns
      // an empty string.
      httpCon.setInstanceFollowRedirects(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);
      // Timeouts must be set before getHeaderField, because that first header access opens the
      // connection and sends the request.
      httpCon.setConnectTimeout(urlTimeout);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);
      httpCon.setReadTimeout(urlReadTimeout);
      String strCookies = httpCon.getHeaderField("Set-Cookie");
      
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + strCookies);
      String strBackendLocation = httpCon.getHeaderField("Backend-Location");
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + strBackendLocation);
      
      responseCode = httpCon.getResponseCode();

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

      // The elapsed time covers connecting and waiting for the status, not reading the body. For
      // example, a 120 ms call when the max is 300 ms leaves the max at 300 and adds 120 to the
      // sum used for the average.
      long reponseTime = (System.currentTimeMillis() - startTime);
      minUrlRespVal = Math.min(minUrlRespVal, reponseTime);
      urlRespcount++;
      urlRespSumTime += reponseTime;
      if(reponseTime > maxUrlRespVal ) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " +  maxUrlRespVal + ", to " + reponseTime + ", average time =" + (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);
        maxUrlRespVal = reponseTime;
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal+ ", average time =" + (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);
      // Any status other than 200, including 204 and redirects, is treated as failure and raised
      // as a Critical event.
      if (responseCode != 200 ) {
      cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);
      logEvent("Critical", "bad Response code :" + responseCode + " from URL:" + strUrl);
        return "";
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);
      InputStream instream = conn.getInputStream();
      try {

      byte[] b = new byte[1024];
      
      StringBuilder contentBuffer = new StringBuilder("");
      int length = 0 ;
      
      // The body is read in 1024-byte chunks until end of stream, and the finally below closes the
      // stream even if a read fails.
      while ((length = instream.read(b)) != -1) {
        String str = new String(b, 0, length);
        contentBuffer.append(str);
      }
      
        returnString = contentBuffer.toString();
      } finally {
        instream.close();
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is received. ");
    } catch (MalformedURLException ex) {
      // A malformed URL ends in the still-empty returnString being returned after the event is
      // logged.
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + ex);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - " ,ex);
      logEvent("Critical", "MalformedURLException :" + strUrl);
    } catch (IOException ex) {
      // I/O failures are only logged, and the call also ends with an empty string.
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - " ,ex);
    } catch (Exception ex) {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - " ,ex);
      logEvent("Critical", "Unable to establish connection to the url :" + strUrl);
      return "";
    }
    return returnString;
  }

 /**
  * Loads KUBETOKEN from kubeTokenPath and drops every newline character, so a file holding abc
  * followed by a newline gives abc. If the file cannot be opened, the exception is logged and
  * KUBETOKEN keeps its earlier value.
  */
 private void setKubeToken(){
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    try{
    FileInputStream fis = null;
    File file = new File(kubeTokenPath);
    StringBuffer fileContents = new StringBuffer();
    fis = new FileInputStream(file);
    try {
      // available() is the loop condition, so reading stops once the stream reports no more bytes.
      // Each byte is cast straight to a char.
      while (fis.available() > 0) {
        char ch = (char) fis.read();
        if(ch == '\n')
        {
          cmonLog.debugLogAlways(className, "setKubeToken" , "", "", "New line found in token, hence skipping this line.");
          continue;/*Skip New line*/
        }
        fileContents.append(ch);
      }
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file " ,e);
    }
    finally {
      fis.close();
    }
      KUBETOKEN = fileContents.toString();
      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed=******");
    }catch(Exception e){
     cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
   }}
 
 /**
  * Sets baseURLPath from statsType. It must run after parseOption and before the first fetch,
  * because getInternalIpFromNodeUrl, getPodsPerElement and getIpAndNameFromPodUrl all request
  * baseURLPath.
  */
 private void getMetricRequestURL() {
   cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");
   try {
     if (statsType.equalsIgnoreCase("ip") || statsType.equalsIgnoreCase("podsPerNode") || statsType.equalsIgnoreCase("podsPerNamespace"))
       baseURLPath = this.urlPrefix +hostIp + "/api/v1/pods";
     else
       baseURLPath = this.urlPrefix + hostIp + "/api/v1/nodes";

     cmonLog.debugLog(className, "getMetricRequestURL" , "", "", "Url is - " + baseURLPath);
   } catch (Exception e) {
     cmonLog.stackTraceLog(className, "getMetricRequestURL", "", "", "Exception - ",e);
   }
 }
  
  /**
   * Reports a configuration error as a Critical event and shuts down through closeMonitor;
   * parseOption calls it for every invalid or missing option.
   */
  public void usage(String err) {
    logEvent("Critical", "Error:" + err);
   closeMonitor();
  }
  
  /**
   * Polling loop used when printLevel is not header. It first makes sure a token exists unless -A
   * was given, then repeats: refresh the GCP token, stop if the test is over, printData, reset
   * noRunningNodes, check the hosting side for shutdown, sleep interval ms. An exception escaping
   * the loop is logged, reported as Critical and closes the monitor.
   */
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try {
    // A token from -t skips the file read, and with -A the token is produced inside the loop
    // instead. If the file read still leaves it null, closeMonitor is called.
    if(KUBETOKEN == null && !AFlag) {
      setKubeToken();
    }
      if(KUBETOKEN == null && !AFlag) {
        this.closeMonitor();
      }
      getMetricRequestURL();
      while (true)
      {
        // With -A a fresh token is generated on every pass, so the token used for requests is
        // renewed once per interval.
        if (AFlag)
        {
          try
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = "+ServiceAccPath);
            GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
          } catch (Exception e) {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
            TokenDTOObj.setGcpToken(null);
          }
          // A null or empty token counts as failure, and the pass is retried after a sleep without
          // polling. The counter starts at 10, so ten failures in a row are retried and the
          // eleventh calls closeMonitor.
          if ((TokenDTOObj.getGcpToken() == null) || (TokenDTOObj.getGcpToken().equalsIgnoreCase("")))
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = "+ServiceAccPath);
            logEvent("Critical", "Error in getting Token from file = "+ServiceAccPath + ", again will retry to generate access token after "+ interval +"ms...");
            Thread.sleep(interval);
            if (checkRetryCounter > 0) {
               checkRetryCounter--;
               continue;
            }
            closeMonitor();
          }
          // A successful generation restores the full retry budget for the next run of failures.
          checkRetryCounter = 10;
          KUBETOKEN = TokenDTOObj.getGcpToken();
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = "+ServiceAccPath);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Token generated from SA Json file = ******");
        } 
        // isTestOver returns 1 once the test run named by strTestRun has ended, and the monitor
        // then shuts down.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = "+strTestRun);
          closeMonitor();
          
        }
        
        printData();
        // Reset after printData so the next poll counts not-ready nodes from zero; parseNodesIP
        // only ever adds to it.
        noRunningNodes = 0;
        
        // Server mode watches the NS heartbeat, and executor mode asks executor.isMonitorOver.
        // Either signal ends the loop through closeMonitor and break.
        if (this.server != null)
        {
          int read = server.readHearBeatMessageFromNS();
          if (read == Server.CONNECTION_CLOSED) {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        }
        else {
          if ((executor != null) && (executor.isMonitorOver())) {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }

        }
       
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // interval is in ms, as set from -i through cmonUtils.ValidateInterval.
        Thread.sleep(interval);
      }
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - " ,e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      this.closeMonitor();
    }
  }

  /**
   * Entry point when hosted. It wires output, reads the option string from the hosting side and
   * parses it, then runs either the one-time header path or the polling loop.
   */
  public void startMonitor() {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try {
      String args;
      
      if (server != null)
      {
      cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
      // In server mode every line sent goes out over the NS client socket through outToClient.
      os = server.clientSocket.getOutputStream();
      cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
      outToClient = new DataOutputStream(os);
      args = server.monParameters.cmdArgs;
      }else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  ="+ executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }
      // The single option string is split into an argv-style array before Getopt parsing.
      parseOption(cmonUtils.convertStringTOStringArray(args));
      
      // header sends only the vector list through printVector, which closes the monitor itself
      // when it is done.
      if (printLevel.equalsIgnoreCase("header"))
        printVector();
      else
        runOnce();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - " ,ex);
      logEvent("Critical", "exception to start the mOnitor");
      this.closeMonitor();
    }
  }
  
  /**
   * Stops the request pool, then ends the monitor in the mode it runs in: server thread, executor
   * thread, or the whole JVM when started from main. shutdown lets requests already submitted
   * finish rather than interrupting them.
   */
  public void closeMonitor() {
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");

    // The isShutdown check keeps repeated closeMonitor calls from shutting the pool down a second
    // time.
    if ((threadExecuter != null) && !threadExecuter.isShutdown())
      threadExecuter.shutdown();
    
    if (server != null)
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      server.endMonitorThread(strTestRun);
    } else if (executor != null) {
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();
    }
    else {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      // Exit status 0 is used whatever the reason for closing.
      System.exit(0);
    }
  }
  
  /**
   * Header mode. It obtains a token and fetches the current nodes, pods or pod counts, assigns ids
   * through indexResultMap, sends one line of id:name pairs separated by spaces and closes the
   * monitor. parseOption refuses header for cluster, volume and memory, so the final else branch
   * serves network.
   */
  private void printVector() 
  {
    cmonLog.debugLog(className, "printVector", "", "", "Method Called.");
    try {
      // The GCP token is fetched once here without retries; without -A the token file is read.
      if (AFlag) {
        GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
        KUBETOKEN = TokenDTOObj.getGcpToken();
      } else
        setKubeToken();
      if(KUBETOKEN == null) {
        closeMonitor();
      }
      getMetricRequestURL();
      Set<KubernetesNodeStats> nodeList = null;
      Set<KubernetesPodStats> podList = null;
      HashMap<String, ArrayList<Integer>> elementsListMap = null;
      
      
      // Exactly one source is fetched per stats type, following the same choice as printData.
      if(statsType.equalsIgnoreCase("ip")) { 
        podList = getIpAndNameFromPodUrl();
       } else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) {
         elementsListMap = getPodsPerElement();
       } else {
         nodeList = getInternalIpFromNodeUrl(); 
       } 
      
      // All three being null means the fetch failed; no header can be built, so the monitor is
      // closed.
      if (nodeList == null  && podList == null && elementsListMap == null ) {
        cmonLog.errorLog(className, "printVector", "", "", "Unable to get running node from url = " + baseURLPath);
        logEvent("Critical", "No data found that starts with given URL - " + baseURLPath );
        closeMonitor();
      
      }
      StringBuffer vectorString = new StringBuffer();
      //sample print while getting header request
      if (statsType.equalsIgnoreCase("nodeStats")) {

        // Names are region, zone and node joined by strVectorSeparator, with the prefix in front
        // when one is set.
        for (KubernetesNodeStats stats : nodeList) {
          String vecName = "";
          
          String nodeName = stats.getNodeName();
          String regionName = stats.getRegionName();
          String zoneName = stats.getZoneName();
          
          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName;
          } else {
            vecName = regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName;
          }
          // A name already in the map keeps its id, so a duplicate name in one list still gets a
          // single id.
          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, vecSeqID++);
          }
          vectorString.append(indexResultMap.get(vecName) + ":" + vecName + " ");
        }
      } else if (statsType.equalsIgnoreCase("fileSystem")) {
        // getAllNodesData returns an Object whose real type depends on statsType. For fileSystem
        // it is the container list, already filled with resource requests and limits.
        ArrayList<KuberContainerFSstats> containerFSList = (ArrayList<KuberContainerFSstats>) getAllNodesData(nodeList);
        if (containerFSList == null || containerFSList.size() == 0) {
          cmonLog.errorLog(className, "printVector", "", "", "Unable to get Container FS stats  = " + baseURLPath);
          logEvent("Critical", "No data found that starts with given Container list- " + containerFSList );
          closeMonitor();
        }
        for (KuberContainerFSstats stats : containerFSList) {
          String vecName = "";

          String regionName = stats.getRegionName();
          String zoneName = stats.getZoneName();
          String nodeName = stats.getNodeName();
          String nameSpace = stats.getNameSpace();
          String PodName = stats.getPodName();
          String containerName = stats.getContainerName();
          

          vecName = regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName + strVectorSeparator
              + nameSpace + strVectorSeparator + PodName + strVectorSeparator + containerName;

          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + vecName;
          }
          
          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, vecSeqID++);
          }

          vectorString.append(indexResultMap.get(vecName) + ":" + vecName + " ");
        }  
      } else if (statsType.equalsIgnoreCase("deploymentReplicas")) {
        // For deploymentReplicas the keys are namespace and deployment name joined by
        // strVectorSeparator.
        HashMap<String, ArrayList<Integer>> replicasMap = (HashMap<String, ArrayList<Integer>>) getAllNodesData(nodeList);
        if ( replicasMap.size() == 0 ) {
          cmonLog.errorLog(className, "printVector", "", "", "Unable to get any replicas stats  = " + baseURLPath);
          logEvent("Critical", "No data found for any replicas stats");
          closeMonitor();
        }
        for ( Map.Entry<String, ArrayList<Integer>> entry: replicasMap.entrySet()){
          String vecName = "";
          vecName = entry.getKey();
          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + vecName;
          }
          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, vecSeqID++);
          }
          vectorString.append(indexResultMap.get(vecName) + ":" + vecName + " ");
        }
       } else if (statsType.equalsIgnoreCase("ip")) {
          vectorString.append("Warning: No vectors.\n");
         
       }else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) {
         // Keys come from parsePodsPerElement: region, zone and namespace or node.
         // podsPerNamespace adds a region, OverAll, namespace total for each namespace.
         for ( String NSName : elementsListMap.keySet()){
           String vecName = NSName;
           if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
             vecName = vecPrefix + strVectorSeparator + vecName;
           }
           if (!indexResultMap.containsKey(vecName)) {
             indexResultMap.put(vecName, vecSeqID++); 
           }
         vectorString.append(indexResultMap.get(vecName) + ":" + vecName + " ");  
       }
       }else {
  
        // Among the header-capable types only network reaches here; its names are region, zone,
        // node, namespace and pod.
        ArrayList<KuberPodNetworkStats> podNetstats = (ArrayList<KuberPodNetworkStats>) getAllNodesData(nodeList);
        if (podNetstats == null || podNetstats.size() == 0) {
          cmonLog.errorLog(className, "printVector", "", "", "Unable to get Network stats  = " + baseURLPath);
          logEvent("Critical", "No data found that starts with given network list- " + podNetstats );
          closeMonitor();
        }
        for (KuberPodNetworkStats stats : podNetstats) {
          String vecName = "";

          String regionName = stats.getRegionName();
          String zoneName = stats.getZoneName();
          String nodeName = stats.getNodeName();
          String nameSpace = stats.getNameSpace();
          String PodName = stats.getPodName();

          vecName = regionName + strVectorSeparator+ zoneName + strVectorSeparator+ nodeName+ strVectorSeparator+ nameSpace + strVectorSeparator
              + PodName;

          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + vecName;
          }

          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, vecSeqID++);
          }

          vectorString.append(indexResultMap.get(vecName) + ":" + vecName + " ");
        }  
      }
      //need to append '\n' at end of line
      vectorString.append('\n');
      // The trailing newline added above ends the header record before it is sent.
      cmonLog.debugLog(className, "printVector", "", "", "Vector is: " +vectorString.toString());
      sendData(vectorString.toString());
      
      // Header mode is one-shot, so the monitor closes right after sending.
      closeMonitor();
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Connection closed by Netstorm -" ,e);
      logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }
  
  /**
   * Runs one poll. It fetches the source for statsType, writes one line per vector, then sends
   * DELETE_VECTOR for names that vanished. A new name goes out as id:name|data and a known one as
   * id|data, so the receiver learns each name once. When the hosting side asks for more than one
   * sample, the lines are framed by SAMPLE_BEGIN and SAMPLE_END.
   */
  private void printData() 
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    boolean sampleBegun = false;
    try {
      
      Set<KubernetesNodeStats> nodeList = null;
      Set<KubernetesPodStats> podList = null;
      HashMap<String, ArrayList<Integer>> elementsListMap = null;
      
      if (statsType.equalsIgnoreCase("ip")) { 
        podList = getIpAndNameFromPodUrl();
       } else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) {
         elementsListMap = getPodsPerElement();
       } else {
         nodeList = getInternalIpFromNodeUrl(); 
       } 
      
      // With the default limit of 5, failed polls 1 to 5 raise the counter to 5 and the sixth
      // failure calls closeMonitor. A pass that completes resets it.
      if (nodeList == null  && podList == null && elementsListMap == null ) {
        if (waitUpToNSample == maxVecPersistCount) {
          closeMonitor();
        }
        waitUpToNSample++;
        String log = "No data found that starts with given URL - " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount;
        logEvent("Critical", log);
        cmonLog.errorLog(className, "printData", "", "", "Unable to get running node from url = " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        return;
      }
      
      // Names seen in this poll; at the end they are compared with indexResultMap to find vectors
      // to delete.
      HashMap<String, String> presentVector = new HashMap<String, String>(); 
      // The marker is sent only after the fetch succeeded, so a failed fetch produces no empty
      // sample.
      if((monParam != null ) && (monParam.getNumSamples() > 1 ) ) {
        sendData("SAMPLE_BEGIN\n");
        sampleBegun = true;
      }
          //sample print while getting data
        if (statsType.equalsIgnoreCase("nodeStats")) {
          // Each ready node's printResult becomes one line, named by region, zone and node.
          for (KubernetesNodeStats stats : nodeList) {
            String vecName = "";
            
            String regionName = stats.getRegionName();
            String zoneName = stats.getZoneName();
            String nodeName = stats.getNodeName();
                        
            vecName = regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName;
  
            if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
              vecName = vecPrefix + strVectorSeparator + vecName;
            }
  
            if(presentVector.get(vecName) == null)
              presentVector.put(vecName, "");
            
            // A first sighting gets the next id and the name travels with the data; later polls
            // send only the id.
            if (!indexResultMap.containsKey(vecName)) {
              indexResultMap.put(vecName, vecSeqID++);
              cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", vector name = " + vecName + ", data = " + stats.printResult());
              sendData(indexResultMap.get(vecName) + ":" + vecName + "|" + stats.printResult() + "\n");
            } else {
              cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + "data = " + stats.printResult());
              sendData(indexResultMap.get(vecName) + "|" + stats.printResult() + "\n");
            }
          }
        } else if (statsType.equalsIgnoreCase("network")) {
          // Per-pod network and uptime figures gathered from every node's stats summary.
          ArrayList<KuberPodNetworkStats> podNetstats = (ArrayList<KuberPodNetworkStats>) getAllNodesData(nodeList);
          if (podNetstats == null || podNetstats.size() == 0) {
            if (waitUpToNSample == maxVecPersistCount) {
              closeMonitor();
            }
            waitUpToNSample++;
            logEvent("Critical", "No data found that starts with given network list- " + podNetstats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
            cmonLog.errorLog(className, "printData", "", "", "Unable to get Network stats= " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
            return;
          }
          for (KuberPodNetworkStats stats : podNetstats) {
            String vecName = "";
            
            String regionName = stats.getRegionName();
            String zoneName = stats.getZoneName();
            String nodeName = stats.getNodeName();
            String nameSpace = stats.getNameSpace();
            String PodName = stats.getPodName();

            vecName = regionName + strVectorSeparator + zoneName + strVectorSeparator+ nodeName + strVectorSeparator+ nameSpace + strVectorSeparator
                + PodName;
  
            if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
              vecName = vecPrefix + strVectorSeparator + vecName;
            }
  
            if(presentVector.get(vecName) == null)
              presentVector.put(vecName, "");
            
            if (!indexResultMap.containsKey(vecName)) {
              indexResultMap.put(vecName, vecSeqID++);
              cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", vector name = " + vecName + ", data = " + stats.printResult());
              sendData(indexResultMap.get(vecName) + ":" + vecName + "|" + stats.printResult() + "\n");
            } else {
              cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", data = " + stats.printResult());
              sendData(indexResultMap.get(vecName) + "|" + stats.printResult() + "\n");
            }
          }
        }else if (statsType.equalsIgnoreCase("volume")) {
          // Volume names are node, namespace, pod and volume; unlike the other branches they
          // include no region or zone.
          ArrayList<KubernetesVolumeStats> volumeStatList = (ArrayList <KubernetesVolumeStats>) getAllNodesData(nodeList);
        if(volumeStatList == null || volumeStatList.size() == 0) {
          if (waitUpToNSample == maxVecPersistCount) {
            closeMonitor();
          }
          waitUpToNSample++;
          logEvent("Critical", "No data found that starts with given volume list- " + volumeStatList + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData", "", "", "Unable to get volume stats = " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        }
        for(KubernetesVolumeStats stats : volumeStatList) {
          String vecName = "";
          String nodeName = stats.getNodeName();
          String PodName = stats.getPodName();
          String nameSpace = stats.getNameSpace();
          String volumeName = stats.getVolumeName();
          vecName = nodeName + strVectorSeparator+ nameSpace + strVectorSeparator + PodName + strVectorSeparator + volumeName;
          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + vecName;
          }
          if(presentVector.get(vecName) == null)
            presentVector.put(vecName, "");
          if(indexResultMap.get(vecName) == null) {
            indexResultMap.put(vecName, vecSeqID++);
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", vector name = " + vecName + ", data = " + stats.printResult());
            sendData(indexResultMap.get(vecName) + ":" + vecName +  "|" + stats.printResult() + "\n");
          } else {
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) +  ", data = " + stats.printResult());
            sendData(indexResultMap.get(vecName) +  "|" + stats.printResult() + "\n");
          }
        }
      } else if (statsType.equalsIgnoreCase("memory")) {
        // One vector per pod with memory figures, named by node, namespace and pod.
        ArrayList<KubernetesMemoryStats> memoryStatList = (ArrayList <KubernetesMemoryStats>) getAllNodesData(nodeList);
        if(memoryStatList == null || memoryStatList.size() == 0) {
          if (waitUpToNSample == maxVecPersistCount) {
            closeMonitor();
          }
          waitUpToNSample++;
          logEvent("Critical", "No data found that starts with given memory list- " + memoryStatList + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData", "", "", "Unable to get memory stats = " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        }
        for(KubernetesMemoryStats stats : memoryStatList) {
          String vecName = "";
          String nodeName = stats.getNodeName();
          String PodName = stats.getPodName();
          String nameSpace = stats.getNameSpace();
          vecName = nodeName + strVectorSeparator+ nameSpace + strVectorSeparator + PodName;
          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + vecName;
          }
          if(presentVector.get(vecName) == null) {
            presentVector.put(vecName, "");
          }
          if(indexResultMap.get(vecName) == null) {
            indexResultMap.put(vecName, vecSeqID++);
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", vector name = " + vecName + ", data = " + stats.printResult());
            sendData(indexResultMap.get(vecName) + ":" + vecName +  "|" + stats.printResult() + "\n");
          } else {
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) +  ", data = " + stats.printResult());
            sendData(indexResultMap.get(vecName) +  "|" + stats.printResult() + "\n");
          }
        }
      }else if (statsType.equalsIgnoreCase("fileSystem")) {
        // One vector per container, named by region, zone, node, namespace, pod and container.
        ArrayList<KuberContainerFSstats> containerFSList = (ArrayList<KuberContainerFSstats>) getAllNodesData(nodeList);
        if (containerFSList == null || containerFSList.size() == 0) {
          if (waitUpToNSample == maxVecPersistCount) {
            closeMonitor();
          }
          waitUpToNSample++;
          logEvent("Critical", "No data found that starts with given Container list- " + containerFSList + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData", "", "", "Unable to get Container FS stats  = " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        }
        for (KuberContainerFSstats stats : containerFSList) {
          String vecName = "";

          String regionName = stats.getRegionName();
          String zoneName = stats.getZoneName();
          String nodeName = stats.getNodeName();
          String nameSpace = stats.getNameSpace();
          String PodName = stats.getPodName();
          String containerName = stats.getContainerName();

          vecName = regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName + strVectorSeparator+ nameSpace + strVectorSeparator
              + PodName + strVectorSeparator + containerName;

          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + vecName;
          }

          if(presentVector.get(vecName) == null)
            presentVector.put(vecName, "");
          
          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, vecSeqID++);
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", vector name = " + vecName + ", data = " + stats.printResult());
            sendData(indexResultMap.get(vecName) + ":" +  vecName + "|" + stats.printResult() + "\n");
          } else {
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", data = " + stats.printResult());
            sendData(indexResultMap.get(vecName) + "|" + stats.printResult() + "\n");
          }
        }
      } else  if (statsType.equalsIgnoreCase("deploymentReplicas")) {
        // The values in each replica list are printed in the index order 0, 1, 3, 2.
        HashMap<String, ArrayList<Integer>> replicasMap = (HashMap<String, ArrayList<Integer>>)getAllNodesData(nodeList);
        if ( replicasMap.size() == 0 ) {
          if (waitUpToNSample == maxVecPersistCount) {
            closeMonitor();
          }
          waitUpToNSample++;
          logEvent("Critical", "No data found for any replicas stats" + baseURLPath + " retry count = " +waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData", "", "", "Unable to get any replicas stats  = " + baseURLPath + " retry count = " +waitUpToNSample+ " Max Retry Count = " + maxVecPersistCount); 
        }
        for ( Map.Entry<String, ArrayList<Integer>> entry: replicasMap.entrySet()){
          String vecName = "";
          vecName = entry.getKey();
          ArrayList<Integer> list = entry.getValue();
          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
              vecName = vecPrefix + strVectorSeparator +vecName;
            }
          if(presentVector.get(vecName) == null)
            presentVector.put(vecName, "");
          
          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, vecSeqID++);
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", vector name = " + vecName + ", data = " + list.get(0) + " " + list.get(1) + " " + list.get(3) + " " + list.get(2));
            sendData(indexResultMap.get(vecName) + ":" + vecName + "|" + list.get(0) + " " + list.get(1) + " " + list.get(3) + " " + list.get(2) + "\n");
          } else {
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", data = " + list.get(0) + " " + list.get(1) + " " + list.get(3) + " " + list.get(2));
            sendData(indexResultMap.get(vecName)  + "|" + list.get(0) + " " + list.get(1) + " " + list.get(3) + " " + list.get(2) + "\n");
          }
        }
      }else if (statsType.equalsIgnoreCase("ip")) {
        // Node creation timestamps keyed by node name; they become the first part of each ip
        // vector name.
        HashMap<String, String> nodeTimeMap = getNodeNameTimeMap();
        if (nodeTimeMap == null) {
          cmonLog.errorLog(className, "printData", "", "", "nodeTimeMap is null hence returning. ");
          return; 
        }
        for (KubernetesPodStats stats : podList) {
          String vecName = "";
          String nodeName = stats.getNodeName();
          // Pods on nodes missing from the map are skipped for this poll, so a known name among
          // them is deleted below.
          if (nodeTimeMap.get(nodeName) == null) {
            cmonLog.errorLog(className, "printData", "", "", "Node name = " + nodeName + " not found in nodeTimemap = " +nodeTimeMap);
            continue;
          }
          String nodeTimeASPerResponse = nodeTimeMap.get(nodeName);
          // Start time and container id are part of the name, so a restarted pod shows up as a new
          // vector and its old name is deleted in the same poll.
          vecName = nodeTimeASPerResponse + strVectorSeparator+ stats.getNodeIp() + strVectorSeparator + stats.getNodeName() 
              + strVectorSeparator + stats.getPodStartTimeStamp() + strVectorSeparator + stats.getPodIp() + strVectorSeparator 
              + stats.getPodName() + strVectorSeparator + stats.getContainerId();
          // -n 1 appends the namespace, so the same pod has a different name with and without that
          // option.
          if (nameSpace == 1) {
             vecName = vecName + strVectorSeparator + stats.getPodNameSpace();
           }
          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + vecName;
          }
          
          if(presentVector.get(vecName) == null)
            presentVector.put(vecName, "");

          if (indexResultMap.get(vecName) == null) {
            indexResultMap.put(vecName, vecSeqID++);
            String printString = indexResultMap.get(vecName) + ":" + vecName + "|" + stats.printResult() + "\n" ;
            cmonLog.debugLog(className, "printData", "", "", "Sending vector as : " + printString);
            sendData(printString);
          } else {
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName) + ", data = " + stats.printResult());
            sendData(indexResultMap.get(vecName) + "|" + stats.printResult() + "\n");
          }
        }
      } else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) {
        for (String NSNames : elementsListMap.keySet()) {
          String vecName = NSNames;
          
          if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecName = vecPrefix + strVectorSeparator + vecName;
          }
          // The total is the sum of the five phase slots: running, succeeded, pending, failed and
          // unknown.
          int overAllPodCount = elementsListMap.get(NSNames).get(0) + elementsListMap.get(NSNames).get(1) + elementsListMap.get(NSNames).get(2) + elementsListMap.get(NSNames).get(3) + elementsListMap.get(NSNames).get(4) ;
          if(presentVector.get(vecName) == null)
          presentVector.put(vecName, "");
          double pendingPodsPercentage =  0 ;
          double failedPodsPercentage =  0;
          // The check avoids dividing by zero for an entry whose pods all had other phases.
          // Example: counts 6, 1, 2, 1, 0 give a total of 10, pending 20 percent and failed 10
          // percent.
          if( overAllPodCount > 0 ) {
            pendingPodsPercentage = ((double) elementsListMap.get(NSNames).get(2)  / overAllPodCount) * 100.0 ;
            failedPodsPercentage =  ((double) elementsListMap.get(NSNames).get(3) / overAllPodCount) * 100.0;
          }
          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, vecSeqID++);
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName)+ ", vector name = " + vecName + ", data = " + (overAllPodCount) + " "+ elementsListMap.get(NSNames).get(0)+ " "+ elementsListMap.get(NSNames).get(1) + " "+ elementsListMap.get(NSNames).get(2)+ " "+ elementsListMap.get(NSNames).get(3)+ " " + Utils.fmtDouble(pendingPodsPercentage) + " " +  Utils.fmtDouble(failedPodsPercentage) + " " + elementsListMap.get(NSNames).get(4));
            // Field order: total, running, succeeded, pending, failed, pending percent, failed
            // percent, unknown.
            sendData(indexResultMap.get(vecName) + ":" + vecName + "|" + (overAllPodCount) + " "+ elementsListMap.get(NSNames).get(0) + " "+elementsListMap.get(NSNames).get(1) + " "+ elementsListMap.get(NSNames).get(2) + " "+ elementsListMap.get(NSNames).get(3)+ " " + Utils.fmtDouble(pendingPodsPercentage) + " " +  Utils.fmtDouble(failedPodsPercentage) + " " + elementsListMap.get(NSNames).get(4) +"\n");
          } else {
            cmonLog.debugLog(className, "printData", "", "", "Vector id = " + indexResultMap.get(vecName)+ ", data = " + (overAllPodCount) + " " + elementsListMap.get(NSNames).get(0)+ " "+elementsListMap.get(NSNames).get(1) + " "+ elementsListMap.get(NSNames).get(2) + " "+ elementsListMap.get(NSNames).get(3)+ " " + Utils.fmtDouble(pendingPodsPercentage) + " " +  Utils.fmtDouble(failedPodsPercentage) + " " + elementsListMap.get(NSNames).get(4) );
            sendData(indexResultMap.get(vecName) + "|" + (overAllPodCount) + " "+elementsListMap.get(NSNames).get(0)+ " "+ elementsListMap.get(NSNames).get(1) + " "+ elementsListMap.get(NSNames).get(2)+ " "+ elementsListMap.get(NSNames).get(3)+ " " + Utils.fmtDouble(pendingPodsPercentage) + " " +  Utils.fmtDouble(failedPodsPercentage) + " " + elementsListMap.get(NSNames).get(4)+ "\n");
          }
        }
      }else{
        // The cluster line has no vector name; it is one record of eight numbers.
        int[] clusterStatList = (int[]) getAllNodesData(nodeList); 
        if(clusterStatList == null){
          if (waitUpToNSample == maxVecPersistCount) {
            closeMonitor();
          }
          waitUpToNSample++;
          logEvent("Critical", "No data found that starts with given network list- " + clusterStatList + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData", "", "", "Unable to get cluster stats  = " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        }
        // Order: ready nodes, not-ready nodes, running, succeeded, pending, failed and unknown
        // pods, then containers. For example, 3 ready nodes, 1 not ready, 8 running and 2 pending
        // pods with 20 containers give 3 1 8 0 2 0 0 20.
        sendData(clusterStatList[0] + " " + noRunningNodes + " "+ clusterStatList[1] + " "+ clusterStatList[2] + " "+ clusterStatList[3] + " "+ clusterStatList[4] + " "+ clusterStatList[5] + " "+ clusterStatList[6] + "\n");
      }
      
      // Every known name that did not appear in this poll is a candidate for deletion.
      Set<String> currentSet = Utils.getKeySet(indexResultMap);
      StringBuffer deleteMessage = new StringBuffer();
      // Network and fileSystem delete a missing name only after a run of absent polls. With the
      // default 5, the counter reads 0, 1, 2, 3, 4, 5 on the first six missing polls, so the sixth
      // sends the delete. Seeing the name again resets the counter to 0.
      if(statsType.equalsIgnoreCase("network") || statsType.equalsIgnoreCase("filesystem")) {
        for(String key : currentSet) {
          if(presentVector.get(key) == null) {
            if(occuranceCountVecMap.get(key) == null) {
              occuranceCountVecMap.put(key, 0);
            } else {
              occuranceCountVecMap.put(key, occuranceCountVecMap.get(key) + 1);
            }
          } else {
            occuranceCountVecMap.put(key, 0);
          }
          if(presentVector.get(key) == null &&  occuranceCountVecMap.get(key) >= maxVecPersistCount) {
            //need to set vector id
            cmonLog.debugLog(className, "printData", "", "", "key="+ key+ ",Not found in current vector max occurance count="+occuranceCountVecMap.get(key) + "So sending delete vector.");
            deleteMessage.append(indexResultMap.get(key)).append(":").append(key).append(" ");
            indexResultMap.remove(key);
            occuranceCountVecMap.put(key, 0);
          }
        } 
     } else {
        // Every other type deletes a vector on the first poll in which it is missing.
        for (String key : currentSet)
          if (presentVector.get(key) == null) {
            //need to set vector id
            deleteMessage.append(indexResultMap.get(key)).append(":").append(key).append(" ");
            indexResultMap.remove(key);  
           }
      }
      // All deletions of one poll go in a single record: DELETE_VECTOR| followed by id:name pairs
      // and a newline.
      if (!(deleteMessage.toString().equals(""))) {
        deleteMessage = deleteMessage.insert(0, "DELETE_VECTOR|");
        deleteMessage.append("\n");
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteMessage.toString());
        sendData(deleteMessage.toString());
      }
      // Reached only when the pass ran through, so the next failure starts counting from one
      // again.
      waitUpToNSample = 0;
    }catch (Exception e) {
      cmonLog.debugLog(className, "printData", "", "", "exception occured in printing attributes.");
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception - " ,e);
      logEvent("Critical", "Not able to generate data, please check the given url.");
    }finally {
      // Runs on every exit once SAMPLE_BEGIN went out, including early returns and exceptions, so
      // the receiver always sees a closed sample.
      try {
        if(sampleBegun) {
          sendData("SAMPLE_END\n");
        }
      }catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in SAMPLE_END " ,e);
      }
    }
  }
  
  /**
   * Requests the node list and maps each node's metadata.name to its creationTimestamp text. It
   * returns null when the request fails, the body is not a JSON object, items is missing or a node
   * lacks either field.
   */
  private HashMap<String, String> getNodeNameTimeMap() {
    
    cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "method called.");
    JSONObject nodeResponse = null;
    String urlString ="";
    HashMap<String, String> returnMap = new HashMap<String, String>();  
    try{
      urlString = this.urlPrefix +hostIp +"/api/v1/nodes";
      String contentJson = sendRequestToServer(urlString);
      if ("".equals(contentJson)) {
        return null;
      }
      nodeResponse = getJSONObject(contentJson);
      if (nodeResponse == null) {
        cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
        return null;
      }
      
      if (!nodeResponse.containsKey("items")) {
        cmonLog.errorLog(className, "getNodeNameTimeMap", "", "", "response is invalid for url = "+ urlString + " response = " + nodeResponse);
        return null;
      }
      JSONObject metaData;
      JSONArray jsonArray = (JSONArray) nodeResponse.get("items");
      Iterator nodeIterator = jsonArray.iterator();
      while (nodeIterator.hasNext()) {
        // A node without metadata.name or creationTimestamp throws here, and the whole map is
        // dropped in favour of null.
        metaData = ((JSONObject)((JSONObject) nodeIterator.next()).get("metadata"));
        returnMap.put(metaData.get("name").toString(), metaData.get("creationTimestamp").toString());
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getNodeNameTimeMap", "", "", "Exception in parsing node response ", e);
      return null;
    }
    cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "Node time map = " + returnMap);
    return returnMap;
  }
  
  /**
   * Turns one node's stats summary into one KuberContainerFSstats per container, taking region and
   * zone from the matching entry in nodeNameList. rootfs available and capacity bytes are stored
   * in MB and inode counts as they are; for example 2147483648 available bytes become 2048.0.
   */
  private void setKuberContainerFSStats(JSONObject fsJsonOBJ, ArrayList<KuberContainerFSstats> containerList, Set<KubernetesNodeStats> nodeNameList) {
    
    cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "method called. where node list  = " + nodeNameList.toString());
    String nodeName = "";
    String nameSpace = "";
    String podName = "";
    String containerName = "";
    String regionName = "";
    String zoneName = "";
    
    try {
      
      JSONArray metaGenericInfo;
      JSONObject metaObj;
      JSONArray PodArray;
      
     JSONObject nodeObj = (JSONObject) fsJsonOBJ.get("node"); 
     nodeName = (String)nodeObj.get("nodeName").toString();
     
     // Node names are matched exactly. A node not in the list, or one without region or zone, is
     // skipped entirely.
     if ((nodeNameList != null) && (nodeNameList.size() > 0)) {
       for(KubernetesNodeStats nodeStats : nodeNameList) {
         if (nodeStats.getNodeName() == null) {
           continue;
         }
         if (nodeStats.getNodeName().equals(nodeName)) {
           regionName = nodeStats.getRegionName();
           zoneName = nodeStats.getZoneName();
           cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "node name = " + nodeName + " belongs to region = " + regionName + " where zone is = " + zoneName);
           break;
         }
       }
       
     }
     
     if ((regionName.equals(""))|| (zoneName.equals(""))) {
       cmonLog.errorLog(className, "setKuberContainerFSStats", "", "", "no region and zone found for node name = " + nodeName + " hence excluding furthur processing for this node.");
       return;
     }
              
     PodArray = (JSONArray) fsJsonOBJ.get("pods");
     cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "Number of pods:- " + PodArray.size() + " in node - " + nodeName);
     
     Iterator podIterator = PodArray.iterator();
     
     while (podIterator.hasNext()) {
       
       JSONObject podObj = (JSONObject) podIterator.next();
       // Reset for every pod so a field missing from one pod cannot carry over from the previous
       // one.
       nameSpace = ""; 
       podName = "";
       containerName = ""; 
         
       // Pods without podRef, a name or a namespace add no rows.
       if (podObj.get("podRef") != null) { 
       metaObj = (JSONObject) podObj.get("podRef");
       
         if(metaObj.get("name") != null) 
           podName = metaObj.get("name").toString(); 
         else 
           continue;
         
         if (metaObj.get("namespace") != null) 
           nameSpace = metaObj.get("namespace").toString(); 
         else 
           continue;
         
         if (podObj.get("containers") != null) {
           
           metaGenericInfo = (JSONArray) podObj.get("containers");
           int containersCount = metaGenericInfo.size();
           cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "Number of containers are- " + containersCount + " in pod : - " + podName);
         Iterator containerIterator = metaGenericInfo.iterator();
         
         while (containerIterator.hasNext())  {
           
           KuberContainerFSstats containerFSstats = new KuberContainerFSstats();
           JSONObject containerObj = (JSONObject) containerIterator.next();
           containerFSstats.setRegionName(regionName);
           containerFSstats.setZoneName(zoneName);
           containerFSstats.setNodeName(nodeName);
           containerFSstats.setNameSpace(nameSpace); 
           containerFSstats.setPodName(podName);
           containerName = containerObj.get("name").toString();
           containerFSstats.setContainerName(containerName);       
           
           // A container without rootfs or one of these four keys throws, and the catch below
           // drops the rest of this node's response; rows already added stay.
           JSONObject rootFsObj = (JSONObject) containerObj.get("rootfs");
           containerFSstats.setAvailableBytes(getByteToMB(Utils.getDoubleValueFromObject(rootFsObj.get("availableBytes").toString())));
           containerFSstats.setCapacityBytes(getByteToMB(Utils.getDoubleValueFromObject(rootFsObj.get("capacityBytes").toString())));                   
           containerFSstats.setInodesFree(Utils.getDoubleValueFromObject(rootFsObj.get("inodesFree").toString()));
           containerFSstats.setInodes(Utils.getDoubleValueFromObject(rootFsObj.get("inodes").toString()));
           
           containerList.add(containerFSstats); 
         }
       }
     }
   }    
  }catch (Exception ex) {
    cmonLog.stackTraceLog(className, "setKuberContainerFSStats", "", "", "Caught Exception json obj =" + fsJsonOBJ.toJSONString(), ex);
  }
 }   
  
  /**
   * Parses a deployment list and stores, under namespace and name joined by strVectorSeparator, a
   * list of replica figures read from status.replicas, availableReplicas and updatedReplicas, plus
   * an unavailable count. Deployments without metadata are ignored, and a later response with the
   * same key replaces the earlier list.
   */
  private void setKuberDeploymentReplicas(JSONObject replicasJsonOBJ, HashMap<String, ArrayList<Integer>>  replicasMap) {   
    cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "method called.");

    JSONArray metaGenericInfo;
    JSONObject deploymentsOBJ;  
    String replicasName;
    String replicasNameSpace;
    
    try {
      // items must be a JSON array; a response without it throws and nothing is stored.
      metaGenericInfo = (JSONArray) replicasJsonOBJ.get("items");
      cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of all deployments- " + metaGenericInfo.size());
      Iterator replicasIterator = metaGenericInfo.iterator();
      
      while (replicasIterator.hasNext()) {
        deploymentsOBJ = (JSONObject) replicasIterator.next();
        int unAvailableReplicas = 0;
        if (deploymentsOBJ.containsKey("metadata")) {
          replicasName = ((JSONObject) deploymentsOBJ.get("metadata")).get("name").toString();
          replicasNameSpace = ((JSONObject) deploymentsOBJ.get("metadata")).get("namespace").toString();
          String keyName =  replicasNameSpace + strVectorSeparator + replicasName;
          cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Replica Name getting as: - " + replicasName + " and pod name space = " + replicasNameSpace);
          ArrayList<Integer> list = new ArrayList<Integer>(4);
          
          list.add(0, 0);
          list.add(1, 0);
          list.add(2, 0);
          list.add(3, 0);
          
          if (deploymentsOBJ.containsKey("status")) {
            JSONObject statusObj = (JSONObject) deploymentsOBJ.get("status");
            
            if (statusObj.containsKey("replicas")) {
              String desiredReplicasString = statusObj.get("replicas").toString();
              cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of desired replicas-  " + (desiredReplicasString));
              list.add(0, Utils.getIntValueFromObject(desiredReplicasString));
            }
           
            if (statusObj.containsKey("availableReplicas")) {
              String availableReplicasString = statusObj.get("availableReplicas").toString();
              cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of available replicas-  " + availableReplicasString);
              list.add(1, Utils.getIntValueFromObject(availableReplicasString));
            }
            
            if (statusObj.containsKey("updatedReplicas")) {
              String updatedReplicasString = statusObj.get("updatedReplicas").toString(); 
              cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of updated replicas-  " + updatedReplicasString);
              list.add(2, Utils.getIntValueFromObject(updatedReplicasString));
            }  
          }
          //When available replicas are more than desired replicas, unavailable replicas are kept at 0
          try {
            // Example: status with replicas 5 and availableReplicas 3 gives 2 unavailable.
            unAvailableReplicas = list.get(0) - (list.get(1));
            if (unAvailableReplicas < 0) {
              unAvailableReplicas = 0;
            }
          }catch (Exception ex) {
            cmonLog.stackTraceLog(className, "setKuberDeploymentReplicas", "", "", "Getting  Exception: - ", ex);
          }
          
          cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of unavailable replicas-  " + unAvailableReplicas);
          list.add(3,unAvailableReplicas);
          replicasMap.put(keyName, list);
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setKuberDeploymentReplicas", "", "", "Caught Exception", ex);
    }
  }
  
  
  /**
   * Bytes to binary gigabytes: 3221225472 bytes give 3.0.
   */
  private double getByteToGB(double byteValue) {
    double MBValue = byteValue/(1024*1024);
    return MBValue/1024;
  }
  
  /**
   * Bytes to binary megabytes: 1048576 bytes give 1.0.
   */
  private double getByteToMB(double byteValue) {
    return byteValue/(1024*1024);
  }
  
  /**
   * Counts pods by phase into slots 1 to 5 and their containerStatuses into slot 6, the same
   * layout that parseOverAllPods fills. Slot 0 is left untouched, and phases outside the five
   * names change nothing.
   */
  private void setKuberClusterStats(JSONObject clusterStatsOBJ, int[] clusterStatList) {

    cmonLog.debugLog(className, "setKuberClusterStats", "", "", "method called.");
    JSONArray phaseNodesArray;
    JSONObject justifyOBJ;
    JSONObject statusOBJ;
    JSONArray metaGenericInfo;
    String phase;
    try {

      metaGenericInfo = (JSONArray) clusterStatsOBJ.get("items");
      Iterator clusterSttistics = metaGenericInfo.iterator();

      while (clusterSttistics.hasNext()) {
        justifyOBJ = (JSONObject) clusterSttistics.next();
        statusOBJ = (JSONObject) justifyOBJ.get("status");
        // A pod without status.phase throws here, which stops counting for the rest of the list.
        phase = statusOBJ.get("phase").toString();
        if ("Running".equalsIgnoreCase(phase))
           clusterStatList[1]++;
        else if ("Succeeded".equalsIgnoreCase(phase))
           clusterStatList[2]++;
        else if ("Pending".equalsIgnoreCase(phase))
           clusterStatList[3]++;
        else if ("Failed".equalsIgnoreCase(phase))
           clusterStatList[4]++;
        else if ("Unknown".equalsIgnoreCase(phase))
           clusterStatList[5]++;
          // Containers are counted from containerStatuses, so a pod not yet reporting statuses
          // adds none.
          if (statusOBJ.containsKey("containerStatuses")) {
           phaseNodesArray = (JSONArray) statusOBJ.get("containerStatuses");
           clusterStatList[6] += phaseNodesArray.size();
        } 

      }
      cmonLog.debugLog(className, "setKuberClusterStats", "", "", "Number of running pods:- " + clusterStatList[1]);
      cmonLog.debugLog(className, "setKuberClusterStats", "", "", "Total containers in list - " + clusterStatList[6]);

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setKuberClusterStats", "", "", "Caught Exception", ex);
    }
  }
  
  /**
   * Turns one node's stats summary into one KuberPodNetworkStats per pod, with region and zone
   * from nodeList, uptime in hours and the network counters. Node names are matched ignoring case
   * here, unlike the fileSystem path.
   */
  private void setPodNetworkStats(JSONObject podAlaOBJ, ArrayList<KuberPodNetworkStats> podSpecificStats, Set<KubernetesNodeStats> nodeList) {
    
    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "method called.");
    
    String nodeName = "";
    String nameSpace = "";
    String podName = "";
    String startTimeAsPerJSON = "";
    String regionName = "";
    String zoneName = "";
    
    try {
    JSONObject metaObj;
    JSONObject metaLag;
    JSONArray PodArray;   
    
    JSONObject nodeObj = (JSONObject) podAlaOBJ.get("node"); 
    nodeName = (String)nodeObj.get("nodeName").toString();
    
    for (KubernetesNodeStats nodeArray : nodeList) {
      
      if (nodeArray.getNodeName().equalsIgnoreCase(nodeName)) {
        regionName = nodeArray.getRegionName();
        zoneName = nodeArray.getZoneName();
        cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Found region  = " + regionName + ", zone name =" + zoneName + ", for pod object's node name = " + nodeName);
        break;
      }
    } 
    
    if ((regionName.equals("") ) || (zoneName.equals(""))) {
      cmonLog.errorLog(className, "setPodNetworkStats", "", "", "Node  = " + nodeName + " , does not having zone and region info in node list hence excluding it'z response.");
      return;
    }
    
    PodArray = (JSONArray) podAlaOBJ.get("pods");
    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Number of pods:- " + PodArray.size() + " in node - " + nodeName);
    
    Iterator metaAllInfo = PodArray.iterator();
    
    while (metaAllInfo.hasNext()) {
      
      JSONObject thirdObj = (JSONObject) metaAllInfo.next();
      
      
      // podRef, its name and namespace, and startTime are required. A pod lacking one throws, and
      // the outer catch ends processing of the rest of this node.
      metaObj = (JSONObject) thirdObj.get("podRef");
      KuberPodNetworkStats podNwstats = new KuberPodNetworkStats();
      podNwstats.setNodeName(nodeName);
      podName = (String)metaObj.get("name").toString();
      podNwstats.setPodName(podName);
     
      startTimeAsPerJSON = (String)thirdObj.get("startTime").toString();
      cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Got pod start time from json response = " + startTimeAsPerJSON);
      
    
      try {
        // startTime is read with podDateFormat in timeZone, and uptime is now minus start, in
        // hours: a pod started 5,400,000 ms ago gets 1.5. A parse failure is logged and leaves
        // uptime unset.
        SimpleDateFormat formatter = new SimpleDateFormat(podDateFormat);
        formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date podStartDate = formatter.parse(startTimeAsPerJSON);
        Calendar cal = Calendar.getInstance();
        cal.setTime(podStartDate);
        long currentTimeInLong= System.currentTimeMillis();
        long podStartTimeInLong = cal.getTimeInMillis();
        long podUpTime = currentTimeInLong - podStartTimeInLong;
        
        cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Start Time = "+podStartTimeInLong + ", currTime Time = " + podStartTimeInLong +", elapsedtime Time = "+ podStartTimeInLong);
        
        podNwstats.setPodUpTime(String.valueOf((((podUpTime)/1000.0)/3600)));
      }catch (Exception e) {
        cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "Exception in setting pod uptime = " ,startTimeAsPerJSON ,e);
      }
        
      podNwstats.setRegionName(regionName);
      podNwstats.setZoneName(zoneName);
      nameSpace = (String)metaObj.get("namespace").toString();
      podNwstats.setNameSpace(nameSpace);
      
      cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Going to set data into model for region = " +regionName + " , zone =" +zoneName + " , nodename =" + nodeName + ", namespace = " + podNwstats.getNameSpace() + " and pod name =" + podNwstats.getPodName());
      if (thirdObj.get("network") == null) {
        podNwstats.setPodUpTime("NaN");
      } else {
      metaLag = (JSONObject)thirdObj.get("network");
      Set set = metaLag.keySet();
      
      for (String metaKeyset : (Set<String>) set ) {
        
       if (metaKeyset.equals("rxBytes")) {
         // Byte counters are divided by 128, so 1280 rx bytes become 10.0; error counters are kept
         // as plain counts.
         String recievedBytes = Utils.getDoubleValueFromObject(metaLag.get(metaKeyset).toString()) /128 + "";
         cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received KB:- " + recievedBytes);
         podNwstats.setRecievedBytes(recievedBytes);
       } else if (metaKeyset.equals("rxErrors")) {
         String recievedError = Utils.getDoubleValueFromObject(metaLag.get(metaKeyset).toString()) + "";
         cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received Errors:- " + recievedError);
         podNwstats.setRecievedErrors(recievedError);
       } else if(metaKeyset.equals("txBytes")) {
         String transBytes = Utils.getDoubleValueFromObject(metaLag.get(metaKeyset).toString()) /128 + "";
         cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction KB:- " + transBytes);
         podNwstats.setTransBytes(transBytes);
       } else if(metaKeyset.equals("txErrors")) {
         String transErrors = Utils.getDoubleValueFromObject(metaLag.get(metaKeyset).toString()) + "";
         cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction Errors:- " + transErrors);
         podNwstats.setTransErrors(transErrors);
       }
      }
      }
     podSpecificStats.add(podNwstats);
    }  
    
    }catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "", "Caught Exception where json response =" + podAlaOBJ.toJSONString() +"===========", ex);
    }
  }
   
  /**
   * Turns one node's stats summary into one KubernetesVolumeStats per entry in each pod's volume
   * array, keeping byte and inode figures unconverted. A node without nodeName is labelled
   * unassigned.
   */
  private void setKuberVolumeStats(JSONObject podAlaOBJ, ArrayList<KubernetesVolumeStats> volumeStatList) {   
    cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "method called.");

    String nodeName = "";
    String podName = "";
    String nameSpace = "default_namespace";

    try {
      JSONObject metaObj;
      JSONArray PodArray;   
      
      JSONObject nodeObj = (JSONObject) podAlaOBJ.get("node"); 
      if(nodeObj.get("nodeName") != null)
      nodeName = (String)nodeObj.get("nodeName").toString();
      else
      nodeName = "unassigned";
      PodArray = (JSONArray) podAlaOBJ.get("pods");
      cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Number of pods:- " + PodArray.size() + " in node - " + nodeName);
      Iterator metaAllInfo = PodArray.iterator();
      JSONObject thirdObj;
     
      while (metaAllInfo.hasNext()) {
        thirdObj = (JSONObject) metaAllInfo.next();
        metaObj = (JSONObject) thirdObj.get("podRef");
        // podName and nameSpace are only overwritten when present, so a podRef lacking one keeps
        // the previous pod's value or the initial default_namespace.
        if(metaObj.get("name") != null) 
          podName = (String)metaObj.get("name").toString();
        if(metaObj.get("namespace") != null)
          nameSpace = (String)metaObj.get("namespace").toString();
        // Pods without a volume array add no rows.
        JSONArray volume = (JSONArray)thirdObj.get("volume");
        if(volume == null || volume.equals("")) {
          continue;
        }
        for(int i = 0; i < volume.size(); i++) {
          JSONObject volJSON = (JSONObject)volume.get(i);
          Set set = volJSON.keySet();
          KubernetesVolumeStats volumeStat = new KubernetesVolumeStats();
          volumeStat.setNodeName(nodeName);
          volumeStat.setPodName(podName);
          volumeStat.setNameSpace(nameSpace);
          cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Going to set data into model for nodename =" + volumeStat.getNodeName() + ", namespace = " + volumeStat.getNameSpace() + " and pod name =" + volumeStat.getPodName());
          // Keys are matched by name and unknown keys are ignored; a figure absent from the entry
          // is left unset on the stats object.
          for(String volumeStats: (Set<String>) set) {
            
            if(volumeStats.equals("availableBytes")) { 
              double availableBytes = Utils.getDoubleValueFromObject(volJSON.get(volumeStats).toString());
              cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Available Bytes :- " + availableBytes);
              volumeStat.setAvailableBytes(availableBytes);
            } else if(volumeStats.equals("capacityBytes")) {
              double capacityBytes = Utils.getDoubleValueFromObject(volJSON.get(volumeStats).toString());
              cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Capacity Bytes :- " + capacityBytes);
              volumeStat.setCapacityBytes(capacityBytes);
            } else if(volumeStats.equals("usedBytes")) {
              double usedBytes = Utils.getDoubleValueFromObject(volJSON.get(volumeStats).toString());
              cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Used Bytes :- " + usedBytes);
              volumeStat.setUsedBytes(usedBytes);
            } else if(volumeStats.equals("inodesFree")) {
              double usedBytes = Utils.getDoubleValueFromObject(volJSON.get(volumeStats).toString());
              cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes free :- " + usedBytes);
              volumeStat.setIndexNodesFree(usedBytes);
            } else if(volumeStats.equals("inodes")) {
              double usedBytes = Utils.getDoubleValueFromObject(volJSON.get(volumeStats).toString());
              cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes :- " + usedBytes);
              volumeStat.setIndexNodes(usedBytes);
            } else if(volumeStats.equals("inodesUsed")) {
              double usedBytes = Utils.getDoubleValueFromObject(volJSON.get(volumeStats).toString());
              cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index nodes Used :- " + usedBytes);
              volumeStat.setIndexNodesUsed(usedBytes);
            } else if(volumeStats.equals("name")) {
              String volumeName = volJSON.get(volumeStats).toString();
              cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name :- " + volumeName);
              volumeStat.setVolumeName(volumeName);
            }
          }
          volumeStatList.add(volumeStat);
        }
      } 
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setKuberVolumeStats", "", "", "Caught Exception where json response =" + podAlaOBJ.toJSONString() +"=", ex);
    }
  }
  
  /**
   * Fetches the cluster-wide pod list and lets parseOverAllPods add its counts into the array. It
   * returns false when the request or JSON conversion fails, or when parsing stops on an error;
   * counts made before that error remain.
   */
  private boolean getOverAllPods(int[] overAllPodList) {

    cmonLog.debugLog(className, "getOverAllPods", "", "", "method called. Stats Type = " + statsType);
    
    String urlString = "";
    String contentJson;
    JSONObject nodeResponse;
    try {
      urlString = this.urlPrefix + hostIp + "/api/v1/pods";
      contentJson = sendRequestToServer(urlString);
      if ("".equals(contentJson)) {
        return false;
      }
      nodeResponse = getJSONObject(contentJson);
      if (nodeResponse == null) {
        cmonLog.errorLog(className, "getOverAllPods", "", "", "Response is not in JSON format.");
        return false;
      }

      return parseOverAllPods(nodeResponse, overAllPodList); 
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getOverAllPods", "", "", "Caught Exception: ", ex);
      return false;
    }   
  }
  
  /**
   * Adds each pod's phase to slots 1 to 5 (running, succeeded, pending, failed, unknown) and its
   * number of containerStatuses to slot 6. Pods in other phases are not counted. A response
   * without items changes nothing and still returns true.
   */
  private boolean parseOverAllPods(JSONObject jsonObject, int[] overAllPodList ) {
    cmonLog.debugLog(className, "parseOverAllPods", "", "", "method called.");
     JSONObject metaOBJOne;
     JSONObject metaOBJTwo;
    JSONObject metaOBJThree;
   String podName;
   String podStatus;
    try {
      if (jsonObject.containsKey("items")) {
      JSONArray jsonArray = (JSONArray) jsonObject.get("items");
            
      Iterator runningPodsNode = jsonArray.iterator();

      while (runningPodsNode.hasNext()) {

        metaOBJOne = (JSONObject) runningPodsNode.next();
        podName = null;
        podStatus = null;
        
        // podName holds spec.nodeName, or unassigned, and is only used in log text.
        metaOBJTwo = (JSONObject) metaOBJOne.get("spec");
        if (metaOBJTwo.get("nodeName") != null) 
           podName = metaOBJTwo.get("nodeName").toString();
        else 
          podName = "unassigned";

        // A pod missing status or phase throws, and the catch returns false with the counts made
        // so far kept.
        metaOBJThree = (JSONObject) metaOBJOne.get("status");
        podStatus = (String) metaOBJThree.get("phase").toString();

           if (podStatus.equalsIgnoreCase("Running")) {
          overAllPodList[1]++;
          cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + podName + " Running Pods :" + overAllPodList[1] + "podStatus" + podStatus);
        } else if (podStatus.equalsIgnoreCase("Succeeded")) {
          overAllPodList[2]++;
          cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + podName + " Succeeded Pods :" + overAllPodList[2] + "podStatus" + podStatus);
        } else if (podStatus.equalsIgnoreCase("Pending")) {
          overAllPodList[3]++;
          cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + podName + " Pending Pods :" + overAllPodList[3] + "podStatus" + podStatus);
        } else if (podStatus.equalsIgnoreCase("Failed")) {
          overAllPodList[4]++;
          cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + podName + " Failed Pods :" + overAllPodList[4] + " podStatus" + podStatus);
        } else if (podStatus.equalsIgnoreCase("Unknown")) {
          overAllPodList[5]++;
          cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + podName + " Unknown Pods :" + overAllPodList[5] + "podStatus" + podStatus);
        }

              if (metaOBJThree.containsKey("containerStatuses")) {
          JSONArray metaCOntainer = (JSONArray) metaOBJThree.get("containerStatuses");
          overAllPodList[6] += metaCOntainer.size();
          cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + podName + " Container :" + overAllPodList[6] + "podStatus" + podStatus);

        }
      }
    }
    }
      catch (Exception ex) {
        cmonLog.stackTraceLog(className, "parseOverAllPods", "", "", "Caught Exception in parsing over all cluster stats", ex);
        return false;
      }
    return true;
 }
  
  /**
   * Gathers the per-type data behind printData and printVector. cluster returns an int[7] built
   * from the pod list. Every other type builds one URL per node, runs the requests on
   * threadExecuter, parses each body on the calling thread as it completes, and returns the list
   * or map for statsType. The result is null on an exception or for a type with no branch here.
   */
  private Object getAllNodesData(Set<KubernetesNodeStats> nodeList) {

    cmonLog.debugLog(className, "getAllNodesData", "", "", "method called.with node list - " + nodeList);
    String urlString = "";
    try {
      if (statsType.equalsIgnoreCase("cluster")) {
        int[] overAllPodList = new int[7];
        // Slot 0 is the number of ready nodes, since nodeList holds only nodes whose Ready
        // condition is True.
        overAllPodList[0] = nodeList.size();
        overAllPodList[1] =0;
        overAllPodList[2] =0;
        overAllPodList[3] =0;
        overAllPodList[4] =0;
        overAllPodList[5] =0;
        overAllPodList[6] =0;

        // On failure the array is still returned, so the cluster line reports zero pods instead of
        // being skipped.
        if (!getOverAllPods(overAllPodList)) {
          cmonLog.errorLog(className, "getAllNodesData", "", "", "Error in fetching pods from kubernates. Stats type =  " + statsType + ", URL = " + this.urlPrefix +hostIp + "/api/v1/pods");
        }
        return overAllPodList;
      }

      ArrayList<String> urlList = new ArrayList<String>();
      for (KubernetesNodeStats stats : nodeList) {
        urlString = "";
        
        if (statsType.equalsIgnoreCase("cluster")) {
          urlString = this.urlPrefix +hostIp + "/api/v1/proxy/nodes/"+stats.getNodeName()+"/pods";
        } else if (statsType.equalsIgnoreCase("deploymentReplicas")) { 
          urlString = this.urlPrefix +hostIp + "/apis/extensions/v1beta1/deployments";
        } else {
          // -v v2 selects /api/v1/nodes/<node>/proxy/stats/summary; any other value uses
          // /api/v1/proxy/nodes/<node>/stats/summary.
          if (KubeVersion.equalsIgnoreCase("v2"))
           urlString =this.urlPrefix +  hostIp + "/api/v1/nodes/" + stats.getNodeName()+ "/proxy/stats/summary";
          else
           urlString = this.urlPrefix +hostIp + "/api/v1/proxy/nodes/" + stats.getNodeName()+ "/stats/summary";
        }
        cmonLog.debugLog(className, "getAllNodesData", "", "", "Created url  = " + urlString + " to hand over to new thread.");
        urlList.add(urlString);
      }

      // The pool is sized from the node count of the first call. Later polls with more nodes queue
      // the extra requests on the same threads.
      if(threadExecuter == null) {
        cmonLog.debugLogAlways(className, "getAllNodesData", "", "", "Creating thread pool with " + urlList.size() + " threads.");
        // printData returns before reaching here when the node set is null, and
        // getInternalIpFromNodeUrl gives null rather than an empty set, so from printData the pool
        // gets at least one thread.
        threadExecuter = Executors.newFixedThreadPool(urlList.size());
      }

      ArrayList<KuberPodNetworkStats> podNetstats = new ArrayList<KuberPodNetworkStats>();
      ArrayList<KuberContainerFSstats> containerList = new ArrayList<KuberContainerFSstats>();
      ArrayList<KubernetesVolumeStats> volumeStatList = new ArrayList<KubernetesVolumeStats>();
      ArrayList<KubernetesMemoryStats> memoryStatList = new ArrayList<KubernetesMemoryStats>();
      HashMap<String, ArrayList<Integer>> replicasMap = new HashMap<String, ArrayList<Integer>>();
      int req = 0;
      // The completion service hands responses back in the order they finish, not in node order.
      CompletionService<String> cs = new ExecutorCompletionService<String>(threadExecuter);
      for (String url : urlList) {
        cs.submit(new KuberDataReader(url));
        req++;
      }
      cmonLog.debugLog(className, "getAllNodesData", "", "", "Total number of request sent=" + req);
      JSONObject response = null;
      // req counts outstanding responses, and each take blocks until one more finishes. All
      // parsing happens here on one thread, so pool threads never touch the result lists.
      while (req > 0) {
        String fsData = cs.take().get();
        if (fsData == null) {
          cmonLog.errorLog(className, "getAllNodesData", "", "", "Response for component is not found, hence not going to set data.");
          req--;
          continue;
        }
        // The setters below read fields directly from response; a body that fails conversion gives
        // null here.
        response = getJSONObject(fsData);
        if (statsType.equalsIgnoreCase("network")) {

           setPodNetworkStats(response, podNetstats, nodeList);
        } else if (statsType.equalsIgnoreCase("fileSystem")) {
           setKuberContainerFSStats(response, containerList, nodeList);  
           
        } else if (statsType.equalsIgnoreCase("deploymentReplicas")) {

           setKuberDeploymentReplicas(response,replicasMap);
        } else if (statsType.equalsIgnoreCase("volume")) {
           setKuberVolumeStats(response, volumeStatList);

        } else if (statsType.equalsIgnoreCase("memory")) {

           setKuberMemoryStats(response, memoryStatList);
        }
        req--;
      }
      
      if (statsType.equalsIgnoreCase("network")) {
       return  podNetstats;
      } else if (statsType.equalsIgnoreCase("fileSystem")) {
        // Container rows get their requests and limits from a second request for the pod list
        // before being returned.
        setContainerResourceMetrics(containerList);
        return containerList;
      } else if (statsType.equalsIgnoreCase("deploymentReplicas")) {
        return replicasMap;
      } else if ( statsType.equalsIgnoreCase("volume")) {
        return volumeStatList;
      } else if ( statsType.equalsIgnoreCase("memory")) {
        return memoryStatList;
      } 
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getAllNodesData", "", "", "Caught Exception", ex);
    }
    return null;
  }
  
  /**
   * Turns one node's stats summary into one KubernetesMemoryStats per pod with a memory object.
   * Usage, working set, rss, page faults, major page faults and available bytes are stored
   * unconverted. As in setKuberVolumeStats, pod name and namespace carry over from the previous
   * pod when missing.
   */
  private void setKuberMemoryStats(JSONObject memoryOBJ, ArrayList<KubernetesMemoryStats> memoryStatList) {

    cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "method called.");

    String nodeName = "";
    String podName = "";
    String nameSpace = "default_namespace";

    try {
      JSONObject metaObj;
      JSONArray PodArray;   
      
      JSONObject nodeObj = (JSONObject) memoryOBJ.get("node"); 
      if(nodeObj.get("nodeName") != null)
      nodeName = (String)nodeObj.get("nodeName").toString();
      else
      nodeName = "unassigned";
      PodArray = (JSONArray) memoryOBJ.get("pods");
      cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Number of pods:- " + PodArray.size() + " in node - " + nodeName);
      Iterator metaAllInfo = PodArray.iterator();
      JSONObject thirdObj;
     
      while (metaAllInfo.hasNext()) {
        thirdObj = (JSONObject) metaAllInfo.next();
        metaObj = (JSONObject) thirdObj.get("podRef");
        if(metaObj.get("name") != null) 
          podName = (String)metaObj.get("name").toString();
        if(metaObj.get("namespace") != null)
          nameSpace = (String)metaObj.get("namespace").toString();
        JSONObject memory = (JSONObject)thirdObj.get("memory");
        // Pods without a memory object add no rows.
        if(memory == null || memory.equals("")) {
          continue;
        }
        Set set = memory.keySet();
        
          KubernetesMemoryStats memoryStat = new KubernetesMemoryStats();
          memoryStat.setNodeName(nodeName);
          memoryStat.setPodName(podName);
          memoryStat.setNameSpace(nameSpace);
          cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Going to set data into model for nodename =" + memoryStat.getNodeName() + ", namespace = " + memoryStat.getNameSpace() + " and pod name =" + memoryStat.getPodName());
          for(String memoryStats: (Set<String>) set) {
            
            if(memoryStats.equals("usageBytes")) { 
              double usageBytes = Utils.getDoubleValueFromObject(memory.get(memoryStats).toString());
              cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Usage Bytes :- " + usageBytes);
              memoryStat.setUsageBytes(usageBytes);
            } else if(memoryStats.equals("workingSetBytes")) {
              double workingSetBytes = Utils.getDoubleValueFromObject(memory.get(memoryStats).toString());
              cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "WorkingSet Bytes :- " + workingSetBytes);
              memoryStat.setWorkingSetBytes(workingSetBytes);
            } else if(memoryStats.equals("rssBytes")) {
              double rssBytes = Utils.getDoubleValueFromObject(memory.get(memoryStats).toString());
              cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Rss Bytes :- " + rssBytes);
              memoryStat.setRssBytes(rssBytes);
            } else if(memoryStats.equals("pageFaults")) {
              double pageFaults = Utils.getDoubleValueFromObject(memory.get(memoryStats).toString());
              cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Page Faults :- " + pageFaults);
              memoryStat.setPageFaults(pageFaults);
            } else if(memoryStats.equals("majorPageFaults")) {
              double majorPageFaults = Utils.getDoubleValueFromObject(memory.get(memoryStats).toString());
              cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Major Page Faults :- " + majorPageFaults);
              memoryStat.setMajorPageFaults(majorPageFaults);
            } else if(memoryStats.equals("availableBytes")) {
              double availableBytes = Utils.getDoubleValueFromObject(memory.get(memoryStats).toString());
              cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Available Bytes :- " + availableBytes);
              memoryStat.setAvailableBytes(availableBytes);
            }
          }
          memoryStatList.add(memoryStat);
      } 
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setKuberMemoryStats", "", "", "Caught Exception where json response =" + memoryOBJ.toJSONString() +"=", ex);
    }
  }

  
  /**
   * Requests the pod list and copies each container's resources.requests and resources.limits onto
   * the fileSystem row matching node, pod, namespace and container name. Memory becomes bytes and
   * CPU millicores: requests cpu 100m and memory 70Mi give 100 and 73400320. It returns false when
   * the request, JSON conversion or parsing fails; rows updated before a failure keep their
   * values.
   */
  private boolean setContainerResourceMetrics(ArrayList<KuberContainerFSstats> containerlist) {
    
    cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "method called, File sytem stats list =" + containerlist);
    String urlString = "";
    String contentJson;
    JSONObject nodeResponse;
    JSONArray metaObj;
    try{
      urlString = this.urlPrefix + hostIp + "/api/v1/pods";
      contentJson = sendRequestToServer(urlString);
      if ("".equals(contentJson)) {
        cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "response for url =" + urlString + " is not found.");
        return false;
      }
      nodeResponse = getJSONObject(contentJson);
      if (nodeResponse == null) {
        cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "Response is not in JSON format.");
        return false;
      }
      
      // Every pod in the cluster is scanned, including pods on nodes that produced no fileSystem
      // rows.
      metaObj = (JSONArray) nodeResponse.get("items");
      Iterator pods = metaObj.iterator();
      JSONObject podObj; 
      JSONObject metaData;
      
      String NS; 
      String PODName;
      JSONObject spec;
      String nodeName;
      JSONArray containers;
      JSONObject containerName;
      String containerNameString;
      JSONObject resourceObj;
      while (pods.hasNext()) {
        podObj = (JSONObject) pods.next();
        metaData =(JSONObject)  podObj.get("metadata");
        
        PODName = (String) metaData.get("name"); 
        NS = (String)metaData.get("namespace");
        spec = (JSONObject) podObj.get("spec");
        // nodeName is null for a pod not yet placed on a node, and then no row matches it.
        nodeName = (String)spec.get("nodeName");
        containers = (JSONArray) spec.get("containers");
        Iterator containerNames = containers.iterator();
        while (containerNames.hasNext()) {
          containerName = (JSONObject)containerNames.next();
          containerNameString = (String)containerName.get("name");
          for (KuberContainerFSstats obj : containerlist) { 
             // The first matching row takes the values and the search stops; rows that match no
             // container keep their defaults.
             if ((obj.getNodeName().equals(nodeName)) && (obj.getPodName().equals(PODName)) && (obj.getNameSpace().equals(NS)) && (obj.getContainerName().equals(containerNameString))) { 
               cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Resource found for node name = " + nodeName + " , pod name =" + PODName + " , name space = " + NS + " , container name = " + containerNameString);

               resourceObj = (JSONObject) containerName.get("resources");
               JSONObject limitJsonOBJ = null;
               JSONObject requestJsonOBJ = null;
               Set<String> limitResKeySet = null;
               Set<String> requestResKeySet = null;
               Set<String> resourceKeyset = resourceObj.keySet();
               //{"requests":{"cpu":"100m","memory":"70Mi"},"limits":{"cpu":"100m","memory":"100Mi"}}
               cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Resource json =" + resourceObj); 
               
               // Either section may be absent; only the limits and requests keys are read.
               for (String key : (Set<String>) resourceKeyset) {
                 if (key.equals("limits")) {
                   limitJsonOBJ = (JSONObject) resourceObj.get("limits");
                 }
                 if (key.equals("requests")) {
                   requestJsonOBJ = (JSONObject) resourceObj.get("requests");
                 }
               }
               if(limitJsonOBJ != null){
                 limitResKeySet = limitJsonOBJ.keySet();
                 cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limitJsonOBJ = " + limitJsonOBJ + " and keyset =" + limitResKeySet);
                 for (String limit : (Set<String>) limitResKeySet) {
                    cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limit key = " + limit);
                    if(limit.equals("memory"))
                    {
                      // For example, limits memory 100Mi becomes 104857600 and cpu 500m becomes
                      // 500.
                      double memoryLim = getMemoryConvertedUnits((String)limitJsonOBJ.get("memory"));
                      obj.setMemoryLimit(memoryLim);
                    }else if(limit.equals("cpu"))
                    {
                      int cpuLim = getCpuConvertedUnits((String)limitJsonOBJ.get(limit));
                      obj.setCpuLimit(cpuLim);  
                    }
                 }
               }
               if(requestJsonOBJ != null){
                 requestResKeySet = requestJsonOBJ.keySet();
                 cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "requestJsonOBJ = " + requestJsonOBJ + " and requestResKeySet =" + requestResKeySet);
                 for (String key1 : (Set<String>) requestResKeySet) {
                   cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "reqKey key = " + key1);
                   if(key1.equals("memory"))
                   {
                     double memoryReq = getMemoryConvertedUnits((String)requestJsonOBJ.get(key1));
                     obj.setMemoryRequest(memoryReq);
                   }else if(key1.equals("cpu"))
                   {
                     int cpuReq = getCpuConvertedUnits((String)requestJsonOBJ.get(key1));
                     obj.setCpuRequest(cpuReq);
                   }
                 }
               }
               break;
             }
          }
        }
      }
      cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "List of conatiner stats object = " +  containerlist);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setContainerResourceMetrics", "", "", "Exception in getting conatiner resource metrics" ,e);
      return false;
    }
    return true;
  }
   
  /**
   * Parses the command options with Getopt into the fields above, then checks the combinations. -h
   * is required, -s must be a known type, header output is refused for cluster, volume and memory,
   * at most one of -f, -t and -A may be given, and -u and -p only go together. Each failed check
   * goes through usage. A thrown exception is logged and returns false.
   */
  public boolean parseOption(String[] args) {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try {
      Getopt g = null;
      //Flag for valid argument and mandatory argument
      boolean hostFlag = false;    
      boolean portFlag = false;
      boolean proxyUrlFlag = false;
      boolean kTokenFileFlag = false;
      boolean userFlag = false;
      boolean pwdFlag = false;
      boolean vPrefixFlag = false;
      boolean intervalFlag = false;
      boolean proxyUsernameFlag = false;
      boolean proxyPasswordFlag = false;
       boolean statsTypeFlag = false;
       boolean kTokenFlag = false;
       boolean pTimeFormatFlag = false;
       boolean pTimeZoneFlag = false;
       boolean vExpiryLimitFlag = false;
       boolean vMaxRetyLimitFlag = false;
       boolean uTimeoutFlag = false;
       boolean nFlag = false;
       boolean rFlag = false;
       boolean isProtocol = false;
      // The long names map to the same letters as the short ones, so --host x and -h x are
      // equivalent.
      LongOpt[] longopts = new LongOpt[24];

      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[4] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[5] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[6] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[8] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[9] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[10] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[11] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');        
      longopts[12] = new LongOpt("timeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'd');        
      longopts[13] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');    
      longopts[14] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');
      longopts[15] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[16] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[17] = new LongOpt("namespace", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[18] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[19] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null,'A');
      longopts[20] = new LongOpt("apiVersion", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[21] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[22] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'E');
      longopts[23] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');

      int aFlag = 0;

      // A letter followed by ':' takes an argument; E and D are bare switches.
      g = new Getopt(className, args, "h:P:U:f:N:T:u:p:X:i:r:c:s:t:d:Z:O:o:R:a:A:v:n:ED", longopts);
      g.setOpterr(false); // We'll do our own error handling
      
      while ((aFlag = g.getopt()) != -1) {
        switch (aFlag) {
        //This case is for host option
        case 'h':
          // getAndCheckOptArg receives the option's flag as it stood before this occurrence, and
          // the flag is set only afterwards.
          hostIp = getAndCheckOptArg(hostFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + hostIp);
          hostFlag = true;
          break;
        //this case is for the port option
        case 'P':
          String strPort = getAndCheckOptArg(portFlag, aFlag, g);
          try {
            // A non-numeric port goes to usage, and port keeps its previous value, 10255 by
            // default.
            port = Integer.parseInt(strPort);
          } catch (NumberFormatException ex) {
            usage("Port should be numeric and value should be less then 65535.");
          }
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the port  = " + port);
          portFlag = true;
          break;
        case 'U':
          String proxyUrl = getAndCheckOptArg(proxyUrlFlag, aFlag, g);
          String temp[] = proxyUrl.split(":");
          if(temp.length < 2) {
            usage("Invalid Proxy URL: "+proxyUrl+".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
          }
          proxyHost = temp[0];
          try {
            proxyPort = Integer.parseInt(temp[1]);
          } catch (NumberFormatException ex) {
            usage("Invalid Poxy Port: "+temp[1]+"\r\nPort should be numeric and value should be less then 65535.");
          }
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url="+proxyUrl);
          proxyUrlFlag = true;
          break;
        case 'f':
          kubeTokenPath  = getAndCheckOptArg(kTokenFileFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
          kTokenFileFlag = true;
          break;
        case 'u':
          userName = getAndCheckOptArg(userFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + userName);
          userFlag = true;
          break;
        case 'p':
          password = getAndCheckOptArg(pwdFlag, aFlag, g);
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
          pwdFlag = true;
          break;
        case 'X': 
          vecPrefix = getAndCheckOptArg(vPrefixFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = "+ vecPrefix);
          // NOPREFIX becomes an empty prefix here, so no name gets a prefix.
          if(vecPrefix.equalsIgnoreCase("NOPREFIX")) {
           vecPrefix = ""; 
          }
          vPrefixFlag = true;
          break;  
        case 'i':
          String strInterval = getAndCheckOptArg(intervalFlag, aFlag, g);
          intervalFlag = true;
          // cmonUtils.ValidateInterval turns the text into the ms that runOnce and the retry loops
          // sleep.
          interval = cmonUtils.ValidateInterval(strInterval);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = "+interval);
          break;
        case 'N':
          proxyUser = getAndCheckOptArg(proxyUsernameFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = "+ proxyUser);
          proxyUsernameFlag = true;
          break;
        case 'T':
          proxyPassword = getAndCheckOptArg(proxyPasswordFlag, aFlag, g);
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ******");
          proxyPasswordFlag = true;
          break;
        case 'E':
          isEncryptedPassword = true;
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the Encrypted Password.");
          break;
        case 's':
          statsType = getAndCheckOptArg(statsTypeFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stats type = " + statsType);
          statsTypeFlag = true;
          break;
        case 't':
          KUBETOKEN = getAndCheckOptArg(kTokenFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token =******");
          kTokenFlag = true;
          break;
        case 'd': 
          podDateFormat  = getAndCheckOptArg(pTimeFormatFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the podDateFormat  = " + podDateFormat);
          pTimeFormatFlag = true;
          break;    
        case 'Z':
          timeZone = getAndCheckOptArg(pTimeZoneFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the timeZone  = " + timeZone);    
          pTimeZoneFlag = true;
          break;
        case 'O':
          // With -O 0, the first missing poll deletes a network or fileSystem vector and the first
          // failed poll closes the monitor.
          maxVecPersistCount =  Integer.parseInt(getAndCheckOptArg(vExpiryLimitFlag, aFlag, g));
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter  = " + maxVecPersistCount); 
          vExpiryLimitFlag = true;
          break;      
        case 'r':
          // Limit on the retries made by getIpAndNameFromPodUrl before it calls closeMonitor.
          maxRetryConnection = Integer.parseInt(getAndCheckOptArg(vMaxRetyLimitFlag, aFlag, g));
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
          vMaxRetyLimitFlag = true;
          break;
        case 'o': 
          // Given in seconds and stored in ms, so -o 30 gives 30000. Zero or a negative value
          // keeps the previous urlTimeout.
          int timeout = Integer.parseInt(getAndCheckOptArg(uTimeoutFlag, aFlag, g));
          if (timeout > 0)
            urlTimeout = timeout * 1000;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
          uTimeoutFlag = true;
          break;
        case 'R': 
          // The read timeout follows the same seconds-to-ms rule and keeps its previous value for
          // zero or less.
          int readtimeout = Integer.parseInt(getAndCheckOptArg(rFlag, aFlag, g));
          if (readtimeout > 0)
            urlReadTimeout = readtimeout * 1000;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
          rFlag = true;
          break;
        case 'n': 
          // Only 1 has an effect: it adds the namespace to ip vector names.
          nameSpace = Integer.parseInt(getAndCheckOptArg(nFlag, aFlag, g));
          cmonLog.debugLogAlways(className, "parseOption", "", "", "NameSpace = "+nameSpace); 
          nFlag = true;
          break;
        case 'v':
          KubeVersion = getAndCheckOptArg(vFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting version of kubernetes  = " + KubeVersion);
          vFlag = true;
          break;
        case 'A':
          ServiceAccPath = getAndCheckOptArg(AFlag, aFlag, g);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
          AFlag = true;
            break;
        case 'D':
          cmonConfig.addConfigParam("debugFlag", "on");
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
             break;       
        case 'a':
          urlPrefix = getAndCheckOptArg(isProtocol, aFlag, g);
          urlPrefix = urlPrefix + "://";
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + urlPrefix);
          isProtocol = true;
          break; 
        case '?':
          // Because opterr is off, Getopt reports unknown options as '?' without printing, and
          // they are logged and skipped here.
          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          break;
        default:
          break;   
        }
      }

      //Checking of mandatory and valid options   
      if(!hostFlag) {
        usage("Mandatory option -h/--host <hostIP> is missing.");
      }
      
      //Checking of mandatory and valid options   
      if(!statsType.equalsIgnoreCase("network") && !statsType.equalsIgnoreCase("cluster") && !statsType.equalsIgnoreCase("fileSystem") && !statsType.equalsIgnoreCase("nodeStats") && !statsType.equalsIgnoreCase("deploymentReplicas") && !statsType.equalsIgnoreCase("ip") && !statsType.equalsIgnoreCase("podsPerNamespace") && !statsType.equalsIgnoreCase("podsPerNode") && !statsType.equalsIgnoreCase("volume") && !statsType.equalsIgnoreCase("memory")) {
          // An empty or unrecognised -s value ends here.
          usage("Stats Type should be networks/cluster/fileSystem/nodeStats/deploymentReplicas/ip/podsPerNamespace/podsPerNode/volume/memory.");
      }
      
      // Header output is refused for cluster, volume and memory; printVector has no branch of its
      // own for these three.
      if(!statsType.equalsIgnoreCase("network") && !statsType.equalsIgnoreCase("fileSystem") && !statsType.equalsIgnoreCase("deploymentReplicas") && !statsType.equalsIgnoreCase("nodeStats") && !statsType.equalsIgnoreCase("ip") && !statsType.equalsIgnoreCase("podsPerNamespace") && !statsType.equalsIgnoreCase("podsPerNode")) {
        if(printLevel.equalsIgnoreCase("header"))
          usage("Stats Type header only applicable for network/fileSystem/nodeStats/deploymentReplicas/ip/podsPerNamespace/podsPerNode stats");
      }
      // Only one token source may be given: -f, -t or -A.
      if((kTokenFileFlag && kTokenFlag) || (kTokenFileFlag && AFlag) || (kTokenFlag && AFlag)){
        usage("Applicable only for one kubetoken");
      }

      // Basic auth needs both -u and -p; one without the other goes to usage.
      if((userFlag && !pwdFlag) || (!userFlag && pwdFlag)){
        usage("For basic authentication Username or Password is required.");
      }
      // For example, -s network makes log lines carry cm_kubernetes_stats-network.
      className = className +  "-"+statsType;

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }
    return true;
  }
   
  /**
   * Returns the basic-auth password, decrypted with cmonUtils.decryptText when -E was given. It is
   * synchronized and is also called from pool threads through KuberDataReader.
   */
  public synchronized String getPassword()  {
    cmonLog.debugLog(className, "getPassword", "", "", "method called");
    if(isEncryptedPassword)
      return cmonUtils.decryptText(password);
    else
      return password;
  }
  
  /**
   * Converts a response body to a JSONObject, or null when the body is null, blank, lacks a brace
   * or does not parse. Text outside the first '{' and the last '}' is discarded, so a body of
   * xx{"a":1}yy parses as {"a":1}.
   */
  private JSONObject getJSONObject(String response) {
   
    cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + response);
    JSONObject jsonObject = null;
    try {

      if ( response == null || response.trim().equals("")) {
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }
      
      // Because a newline is appended here, the text never ends with '}', so the slice below is
      // always taken. A body missing either brace ends in an exception and null.
      if(!response.endsWith("\n")) {
        response = response + "\n";
      }
      
      String startStr = "{";
      String endStr = "}";

      if(! (response.startsWith(startStr) && response.endsWith(endStr) ) ){
        response = response.substring(response.indexOf(startStr), response.lastIndexOf(endStr) + 1);
      }
      
      JSONParser parser = new JSONParser();
      jsonObject = (JSONObject) parser.parse(response);
      cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format " );

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array" ,ex);
      return null;
    }  
    return jsonObject;
  }
  
  /**
   * Requests baseURLPath, which must point at the nodes list at that moment, and returns the ready
   * nodes from parseNodesIP. Null stands for every failure: empty response, non-JSON body, no
   * items, no ready node or an exception.
   */
  private Set<KubernetesNodeStats> getInternalIpFromNodeUrl() {
    
    cmonLog.debugLog(className, "getInternalIpFromNodeUrl", "", "", "method called.");
    
    String contentJson;
    JSONObject nodeResponse;
    Set<KubernetesNodeStats> retList = null;
    try {
      contentJson = sendRequestToServer(baseURLPath);
      if ("".equals(contentJson)) {
        return null;
      }
      nodeResponse = getJSONObject(contentJson);
      if (nodeResponse == null) {
        cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
        return null;
      }
    
      // Every call adds the not-ready nodes to noRunningNodes again, which is why runOnce resets
      // that counter after each poll.
      retList = parseNodesIP(nodeResponse);
      if (retList == null || retList.size() == 0) {
        cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Getting error in finding internal ip of nodes.");
        return null;    
      }     
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getInternalIpFromNodeUrl", "", "", "Caught Exception: ", ex);
      return null;
    }  
    return retList;
  }
  
  /**
   * Builds the pod counts for podsPerNamespace and podsPerNode from the pod list at baseURLPath,
   * using the node list for region and zone. It returns null when either request fails or no entry
   * can be built; an unusable pod list is also raised as a Critical event.
   */
  private HashMap<String, ArrayList<Integer>> getPodsPerElement() {
    
    cmonLog.debugLog(className, "getPodsPerElement", "", "", "method called.");
    
    String contentJson;
    JSONObject nodeResponse;
    HashMap<String, ArrayList<Integer>> retList = null;
    Set<KubernetesNodeStats> nodeList;
    try {
      contentJson = sendRequestToServer(baseURLPath);
      if ("".equals(contentJson)) {
        return null;
      }
      nodeResponse = getJSONObject(contentJson);
      if (nodeResponse == null) {
        cmonLog.errorLog(className, "getPodsPerElement", "", "", "Response is not in JSON format.");
        return null;
      }
        // baseURLPath points at the nodes list only for the next call and is set back to the pods
        // list right after, because getInternalIpFromNodeUrl always requests baseURLPath.
        baseURLPath = this.urlPrefix + hostIp +"/api/v1/nodes";
    
        nodeList = getInternalIpFromNodeUrl();
        baseURLPath = this.urlPrefix +hostIp + "/api/v1/pods";
        
      // Without ready nodes the pods cannot be placed in regions, so the whole poll is dropped.
      if (nodeList == null) {
        cmonLog.errorLog(className, "getPodsPerElement", "", "", "Node objects details could not found for url = "+this.baseURLPath + " hence skip furhter processing.");
        return null;
      }
      retList = parsePodsPerElement(nodeResponse, nodeList);
      if (retList == null || retList.size() == 0) {
        cmonLog.errorLog(className, "getPodsPerElement", "", "", "Getting error in finding namespaces or nodes in pod list. Invalid response received from url = "+baseURLPath+" Response = "+nodeResponse);
        logEvent("CRITICAL", "Invalid json response received from url = "+baseURLPath+" Response is dumped in file = "+ errorLogfileName);
        return null;
      }       
    }catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getPodsPerElement", "", "", "Caught Exception: ", ex);
      return null;
    }  
    return retList;
  }
  
  /**
   * Fetches the pod list and returns the running pods with their IPs, retrying every interval ms
   * until that succeeds. Each empty response, non-JSON body, empty parse or exception raises the
   * retry count, and once it reaches maxRetryConnection closeMonitor is called. The count is
   * local, so every call starts again at zero.
   */
  private Set<KubernetesPodStats> getIpAndNameFromPodUrl() {
    
    cmonLog.debugLog(className, "getIpAndNameFromPodUrl", "", "", "method called.");
    String contentJson;
    JSONObject podResponse;
    Set<KubernetesPodStats> retList;
    int minRetryConnection = 0;	

    // Each failed attempt sleeps interval ms before trying again; only a non-empty parse result
    // leaves the loop.
    while (true) {  
      try {
        contentJson = sendRequestToServer(baseURLPath);
                
        // sendRequestToServer signals every failure with an empty string, so that is the failure
        // test here.
        if ( contentJson == null || contentJson.equals("")) {
          if (minRetryConnection >= maxRetryConnection) {
            cmonLog.debugLogAlways(className, "getIpAndNameFromPodUrl","","","Monitor retry to get data from URL= "+ this.baseURLPath + " has been reached to maximum limit =" +  maxRetryConnection + ", hence closing monitor");
            closeMonitor();
          } else {
            cmonLog.debugLogAlways(className, "getIpAndNameFromPodUrl", "", "","Monitor is retrying to get data from URL= "+ this.baseURLPath + " with retry =" + minRetryConnection);
            minRetryConnection++;
          }
          Thread.sleep(interval);
          continue;
        }
      
        if (minRetryConnection >= maxRetryConnection) {
          cmonLog.debugLogAlways(className, "getIpAndNameFromPodUrl","","","Monitor retry to get Expected JSON data from URL= "+ this.baseURLPath + " has been reached to maximum limit =" + maxRetryConnection+ ", hence closing monitor");
          closeMonitor();
        }
        podResponse = getJSONObject(contentJson);
        if (podResponse == null) {
          cmonLog.errorLog(className, "getIpAndNameFromPodUrl", "", "", "Response is not in JSON format : " + podResponse);
          minRetryConnection++;
          cmonLog.debugLogAlways(className, "getIpAndNameFromPodUrl","","","Monitor is retrying to get data Expected JSON data from URL= "+ this.baseURLPath + " with retry =" + minRetryConnection);
          Thread.sleep(interval);
          continue;
        }
      
        retList = parsePodStats(podResponse);
        if (retList == null || retList.size() == 0) {
          cmonLog.errorLog(className, "getIpAndNameFromPodUrl", "", "", "Getting error in finding ip and names of pods and nodes in json." + podResponse);
          minRetryConnection++;
          cmonLog.debugLogAlways(className, "getIpAndNameFromPodUrl","","","Monitor is retrying to get data Expected JSON data from URL= "+ this.baseURLPath + " with retry =" + minRetryConnection);
          Thread.sleep(interval);
          continue;
        }
        return retList;
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "getIpAndNameFromPodUrl", "", "", "Caught Exception: ",ex);
        minRetryConnection++;
        cmonLog.debugLogAlways(className, "getIpAndNameFromPodUrl","","","Monitor is retrying to get data Expected JSON data from URL= "+ this.baseURLPath + " with retry =" + minRetryConnection);
        try {
          Thread.sleep(interval);
        }catch (InterruptedException e) {
         cmonLog.stackTraceLog(className, "getIpAndNameFromPodUrl", "", "", "Caught Exception Sleeping thread: " ,ex);
        }
      }
    }
  }  
  
  /**
   * Reads the node list and returns one KubernetesNodeStats per node whose Ready condition has
   * status True. A node whose Ready status is anything else adds one to noRunningNodes and is left
   * out; a node with no Ready condition is neither counted nor returned. Null means there was no
   * items key or parsing threw.
   */
  private Set<KubernetesNodeStats> parseNodesIP(JSONObject jsonObject) {
   String regionName;
   String zoneName;
   String nodeName;
   JSONObject specObj;
   byte unscheduleableNode;
    cmonLog.debugLog(className, "parseNodesIP", "", "", "method called.");
    try {
      Set<KubernetesNodeStats> retList = null;
      JSONObject metaOBJOne;
      JSONObject metaOBJTwo;
      JSONObject metaOBJThree;

      if (jsonObject.containsKey("items")) {

        JSONArray jsonArray = (JSONArray) jsonObject.get("items");
        cmonLog.debugLog(className, "parseNodesIP","","","Number of nodes running is - "+jsonArray.size());

        Iterator runningPodsNode = jsonArray.iterator();
        retList = new HashSet<KubernetesNodeStats>();
        while (runningPodsNode.hasNext()) {
          unscheduleableNode = 0;
          String unscheduleString = null;
          regionName = null;
          zoneName = null;
          nodeName = null;          
          
          metaOBJOne = (JSONObject)runningPodsNode.next();
          metaOBJTwo = (JSONObject)metaOBJOne.get("metadata");
          
          specObj = (JSONObject)metaOBJOne.get("spec");
          cmonLog.debugLog(className, "parseNodesIP",  "", "", "Spec Response = " + specObj);
          Set<String> keySet = specObj.keySet();
          // The key may be absent; unscheduleString then stays null and the node is stored with 0.
          for(String key : (Set<String>) keySet ) {
            if (key.equals("unschedulable")) {
              unscheduleString = String.valueOf(specObj.get("unschedulable"));
              cmonLog.debugLog(className, "parseNodesIP",  "", "", "unSchedulable  = " + unscheduleString);
              break;
            }
          } 
         
          JSONObject metaOBJLabel = (JSONObject) metaOBJTwo.get("labels");
          // Region and zone come from the failure-domain.beta.kubernetes.io labels, with
          // default_region and default_zone when a label is missing.
          regionName = "default_region";
          Object regionNameObj = metaOBJLabel.get("failure-domain.beta.kubernetes.io/region");
          if(regionNameObj != null) 
            regionName = regionNameObj.toString();
          zoneName = "default_zone";  
          Object zoneNameObj = metaOBJLabel.get("failure-domain.beta.kubernetes.io/zone");
          if(zoneNameObj != null) 
            zoneName = zoneNameObj.toString();
          nodeName = (String)metaOBJTwo.get("name").toString();

          metaOBJTwo = (JSONObject) metaOBJOne.get("status");

          JSONArray statusConditions = (JSONArray) metaOBJTwo.get("conditions");

          Iterator nodeAddresses = statusConditions.iterator();
          while (nodeAddresses.hasNext()){
            metaOBJThree = (JSONObject) nodeAddresses.next();
            String addressType = (String) metaOBJThree.get("type").toString();
            //Node is in ready state
            if ("Ready".equalsIgnoreCase(addressType)) {
              if (!"True".equalsIgnoreCase((String) metaOBJThree.get("status").toString())) {
                noRunningNodes++;
                break;
              }
              KubernetesNodeStats nodeStats = new KubernetesNodeStats();
              nodeStats.setNodeName(nodeName);
              nodeStats.setZoneName(zoneName);
              nodeStats.setRegionName(regionName);
              // setSchedulable receives 1 when spec.unschedulable is the text true, and 0
              // otherwise.
              if(unscheduleString != null && unscheduleString.equals("true"))
                unscheduleableNode = 1;
              nodeStats.setSchedulable(unscheduleableNode);
              
              JSONObject statusOBJ1;        
              // CPU becomes millicores and memory bytes: cpu 4 and memory 16Gi give 4000 and
              // 17179869184. The pods figure is kept as a plain number.
              if(metaOBJTwo.containsKey("capacity")) {  
               statusOBJ1 = (JSONObject)metaOBJTwo.get("capacity");
               int cpuCapacity = getCpuConvertedUnits(statusOBJ1.get("cpu").toString());
               cmonLog.debugLog(className, "parseNodesIP", "", "", "Capacity CPU:- " +cpuCapacity);
               nodeStats.setCpuCapacity(cpuCapacity);
               double memoryCapacity = getMemoryConvertedUnits(statusOBJ1.get("memory").toString());
               cmonLog.debugLog(className, "parseNodesIP", "", "", "Capacity Memory:- " +memoryCapacity);
               nodeStats.setMemoryCapacity(memoryCapacity);
               double podCapacity = Utils.getDoubleValueFromObject(statusOBJ1.get("pods").toString());
               cmonLog.debugLog(className, "parseNodesIP", "", "", "Capacity Pods:- " +podCapacity);
               nodeStats.setPodCapacity(podCapacity);
              }
              if(metaOBJTwo.containsKey("allocatable")) {  
                statusOBJ1 = (JSONObject)metaOBJTwo.get("allocatable");
                int cpuAvailable = getCpuConvertedUnits(statusOBJ1.get("cpu").toString());
                cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable CPU:- " +cpuAvailable);
                nodeStats.setAllocatableCpu(cpuAvailable);
                double memoryAvailable = getMemoryConvertedUnits(statusOBJ1.get("memory").toString());
                cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable Memory:- " +memoryAvailable);
                nodeStats.setAllocatableMemory(memoryAvailable);
                double podAvailable = Utils.getDoubleValueFromObject(statusOBJ1.get("pods").toString());
                cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable Pods:- " +podAvailable);
                nodeStats.setAllocatablePod(podAvailable);
               }
              retList.add(nodeStats);
              // Only the first Ready condition of a node is used; later conditions are not
              // examined.
              break;
            }
          }//while condition status ends
        }
      }
      return retList;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseNodesIP", "", "", "Caught Exception", ex);
    }
    return null;
  }
  

  /**
   * Counts pods by phase into five-slot lists: running, succeeded, pending, failed, unknown.
   * podsPerNamespace keys by region, zone and namespace and also totals per region and namespace
   * under a key whose middle part is OverAll; podsPerNode keys by region, zone and node. Pods on
   * nodes missing from nodeList, including those shown as unassigned, fall under default_region
   * and default_zone.
   */
  private HashMap<String, ArrayList<Integer>> parsePodsPerElement(JSONObject jsonObject, Set<KubernetesNodeStats> nodeList)
  {
    
    cmonLog.debugLog(className, "parsePodsPerElement", "", "", "method called. Node List = "+nodeList); 
    

    JSONObject metaOBJOne;
    JSONObject metaOBJTwo;

    try {
      HashMap<String, ArrayList<Integer>> retMap = new HashMap<String, ArrayList<Integer>>();
      if (jsonObject.containsKey("items")) {

        JSONArray jsonArray = (JSONArray) jsonObject.get("items");

        Iterator runningPodsNode = jsonArray.iterator();
        while (runningPodsNode.hasNext()) {
          String regionName = "default_region";
          String zoneName = "default_zone";
          String podStatus = null;
          
          String vectorName = "";
          String podName = "";
          String keyName = "";
          metaOBJOne = (JSONObject) runningPodsNode.next();
          String nameSpace = "default_namespace";
          String nodeName = "unassigned";
          
          metaOBJTwo = (JSONObject) metaOBJOne.get("metadata");
          if(metaOBJTwo.get("namespace") != null) {
            nameSpace = (String) metaOBJTwo.get("namespace").toString();
          }
           podName = (String) metaOBJTwo.get("name").toString();

          metaOBJTwo = (JSONObject) metaOBJOne.get("spec");
          if (metaOBJTwo.get("nodeName") != null) {
            nodeName = (String) metaOBJTwo.get("nodeName").toString();
          }
          // Nodes are matched by exact name. nodeList holds only ready nodes, so pods on a
          // not-ready node also get the default region and zone.
          for (KubernetesNodeStats node : nodeList) {
            if (node.getNodeName().equals(nodeName) ) {
              regionName = node.getRegionName();
              zoneName = node.getZoneName();
              cmonLog.debugLog(className, "parsePodsPerElement", "", "", "found node name = " + nodeName + " , pod name space = " + nameSpace + ", in node repsonse object, hence mapping it's region name = " + regionName +", zone name = " + zoneName +" , from node reposne object");
              break;
            }
          } 
          
          if(statsType.equalsIgnoreCase("podsPerNamespace")) {          
            vectorName = regionName +strVectorSeparator + zoneName +strVectorSeparator + nameSpace;
            // For example, a pod in namespace web on a node in r1 and z1 counts under r1, z1, web
            // and under r1, OverAll, web.
            keyName = regionName + strVectorSeparator + "OverAll" + strVectorSeparator + nameSpace;
          } else {
            vectorName = regionName +strVectorSeparator + zoneName + strVectorSeparator + nodeName;
            cmonLog.debugLog(className, "parsePodsPerElement", "", "", "vec name = "+vectorName); 
          }
          // The entry is created before the phase check, so a pod in any other phase still yields
          // a vector whose counts are all zero.
          if (retMap.get(vectorName) == null) {
             ArrayList<Integer> podCount = new ArrayList<Integer>(5);
             podCount.add(0, 0);
              podCount.add(1, 0);
              podCount.add(2, 0);
              podCount.add(3, 0);
              podCount.add(4, 0);
              retMap.put(vectorName, podCount);
           } 
          if (statsType.equalsIgnoreCase("podspernamespace") && (retMap.get(keyName) == null) ) {
            ArrayList<Integer> podCount = new ArrayList<Integer>(5);
            podCount.add(0, 0);
            podCount.add(1, 0);
            podCount.add(2, 0);
            podCount.add(3, 0);
            podCount.add(4, 0);
            retMap.put(keyName, podCount);
          }
  
          metaOBJTwo = (JSONObject) metaOBJOne.get("status");
          podStatus = (String) metaOBJTwo.get("phase").toString();                        
            if (podStatus.equalsIgnoreCase("Running")) {
              ArrayList<Integer> podCount = retMap.get(vectorName);
              podCount.set(0, (podCount.get(0)+1));
              retMap.put(vectorName, podCount);
              if(statsType.equalsIgnoreCase("podsPerNamespace")) {
                ArrayList<Integer> keyCount = retMap.get(keyName);
                keyCount.set(0, (keyCount.get(0)+1));
                cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+ keyName +" Values :"+keyCount.get(0) +" " +keyCount.get(1) +" " +keyCount.get(2)+" " +keyCount.get(3)+" " +keyCount.get(4));
              }
              cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+ vectorName +" Values :"+podCount.get(0) +" " +podCount.get(1) +" " +podCount.get(2)+" " +podCount.get(3)+" " +podCount.get(4) + " podStatus"+ podStatus);
            }else if (podStatus.equalsIgnoreCase("Succeeded")) {
              ArrayList<Integer> podCount = retMap.get(vectorName);
              podCount.set(1, (podCount.get(1)+1));
              retMap.put(vectorName, podCount);
              if(statsType.equalsIgnoreCase("podsPerNamespace")) {
                ArrayList<Integer> keyCount = retMap.get(keyName);
                keyCount.set(1, (keyCount.get(1)+1));
                cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+ keyName +" Values :"+keyCount.get(0) +" " +keyCount.get(1) +" " +keyCount.get(2)+" " +keyCount.get(3)+" " +keyCount.get(4));
              }
              cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+ vectorName +" Values :"+podCount.get(0) +" " +podCount.get(1) +" " +podCount.get(2)+" " +podCount.get(3)+" " +podCount.get(4) +" podStatus" + podStatus);
            }else if (podStatus.equalsIgnoreCase("Pending")) {
              ArrayList<Integer> podCount = retMap.get(vectorName);
              podCount.set(2, (podCount.get(2)+1));
              retMap.put(vectorName, podCount);
              cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+vectorName+" Values :"+podCount.get(0) +" " +podCount.get(1) +" " +podCount.get(2)+" " +podCount.get(3)+" " +podCount.get(4) + " podStatus" + podStatus);
              if(statsType.equalsIgnoreCase("podsPerNamespace")) {
                podCount = retMap.get(keyName);
                podCount.set(2, (podCount.get(2)+1));
                cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+keyName +" Values :"+podCount.get(0) +" " +podCount.get(1) +" " +podCount.get(2)+" " +podCount.get(3)+" " +podCount.get(4));
              }
            }else if (podStatus.equalsIgnoreCase("Failed")) {
              ArrayList<Integer> podCount = retMap.get(vectorName);
              podCount.set(3, (podCount.get(3)+1));
              retMap.put(vectorName, podCount);
              cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+ vectorName +" Values :"+podCount.get(0) +" " +podCount.get(1) +" " +podCount.get(2)+" " +podCount.get(3)+" " +podCount.get(4) + " podStatus" + podStatus);
              if(statsType.equalsIgnoreCase("podsPerNamespace")) {
                podCount = retMap.get(keyName);
                podCount.set(3, (podCount.get(3)+1));
                cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+keyName +" Values :"+podCount.get(0) +" " +podCount.get(1) +" " +podCount.get(2)+" " +podCount.get(3)+" " +podCount.get(4));
              }
            }else if (podStatus.equalsIgnoreCase("Unknown")) {
              ArrayList<Integer> podCount = retMap.get(vectorName);
              podCount.set(4, (podCount.get(4)+1));
              retMap.put(vectorName, podCount);
              cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+vectorName +" Values :"+podCount.get(0) +" " +podCount.get(1) +" " +podCount.get(2)+" " +podCount.get(3)+" " +podCount.get(4) +" podStatus" + podStatus );
              if(statsType.equalsIgnoreCase("podsPerNamespace")) {
                podCount = retMap.get(keyName);
                podCount.set(4, (podCount.get(4)+1));
                cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: "+keyName +" Values :"+podCount.get(0) +" " +podCount.get(1) +" " +podCount.get(2)+" " +podCount.get(3)+" " +podCount.get(4));
              }
            }
        }
      }
      return retMap;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parsePodsPerElement", "", "", "Caught Exception", ex);
    }
    return null;
  }
  
  /**
   * Returns one KubernetesPodStats per pod in phase Running that has a name, namespace, nodeName,
   * startTime, hostIP and podIP; any other pod is skipped. A running pod without containerStatuses
   * ends the whole parse with null, as does a response without items.
   */
  private Set<KubernetesPodStats> parsePodStats(JSONObject jsonObject) {
    cmonLog.debugLog(className, "parsePodStats","","","method called.");
    try {
      JSONObject metaOBJOne;
      JSONObject metaOBJTwo;
      JSONObject metaOBJThree;

     
      Set<KubernetesPodStats> retList = null;

      if (jsonObject.containsKey("items")) {

        JSONArray jsonArray = (JSONArray) jsonObject.get("items");
        
        Iterator runningPodsNode = jsonArray.iterator();
        
        retList = new HashSet<KubernetesPodStats>();

        while (runningPodsNode.hasNext()) {
          KubernetesPodStats podStats = new KubernetesPodStats();
          metaOBJOne = (JSONObject) runningPodsNode.next();
          
          metaOBJTwo = (JSONObject) metaOBJOne.get("metadata");
          if (metaOBJTwo == null) {
            cmonLog.errorLog(className, "parsePodStats", "","", "Meta data recived for = " + metaOBJOne);    
            continue;
          }
          if (metaOBJTwo.get("name") == null) {
            cmonLog.debugLogAlways(className, "parsePodStats","","","name not available for = " + metaOBJOne);
            cmonLog.errorLog(className, "parsePodStats","","","name not available for = " + metaOBJOne);
            continue;           
          }
          String podName = (String) metaOBJTwo.get("name").toString();
          podStats.setPodName(podName);
          cmonLog.debugLog(className, "parsePodStats","","","podname of this pod is - "+podName);  
          if (metaOBJTwo.get("namespace") == null) {
            cmonLog.debugLogAlways(className, "parsePodStats","","","namespace not available for = " + metaOBJOne);
            cmonLog.errorLog(className, "parsePodStats","","","namespace not available for = " + metaOBJOne);
            continue;
          }
          podStats.setPodNameSpace((String) metaOBJTwo.get("namespace").toString());
          cmonLog.debugLog(className, "parsePodStats","","","podnamespace of this pod name = "+podStats.getPodName() + " is = "+podStats.getPodNameSpace());
          
          metaOBJTwo = (JSONObject) metaOBJOne.get("spec");
          if (metaOBJTwo.get("nodeName") == null) {
            cmonLog.debugLogAlways(className, "parsePodStats","","","nodeName not available for = " + metaOBJOne);
            cmonLog.errorLog(className, "parsePodStats","","","nodeName not available for = " + metaOBJOne);
            continue;
          }
          String nodeName = (String) metaOBJTwo.get("nodeName").toString();
          podStats.setNodeName(nodeName);
           cmonLog.debugLog(className, "parsePodStats","","","nodename of this pod is - "+nodeName); 
          metaOBJTwo = (JSONObject) metaOBJOne.get("status");
          if (metaOBJTwo.get("startTime") == null) {
            cmonLog.debugLogAlways(className, "parsePodStats","",""," Start time not available for = " + metaOBJOne);
            cmonLog.errorLog(className, "parsePodStats","",""," Start time not available for = " + metaOBJOne);
            continue;
          }
          String startTimeAsPerJSON = (String) metaOBJTwo.get("startTime").toString();
          podStats.setPodStartTimeStamp(startTimeAsPerJSON);
          
         cmonLog.debugLog(className, "parsePodStats","","","pod "+podName +" start time = "+startTimeAsPerJSON); 
          if (!metaOBJTwo.get("phase").toString().equals("Running")) {
            cmonLog.debugLog(className, "parsePodStats","","","pod name ="+podName+ " and node name ="+nodeName+" is not in running state hence excluding this node.");
            continue;
          }
          
          // Pods without hostIP are dropped without a log line.
          if (metaOBJTwo.get("hostIP") == null) {
            continue;
          }
          String nodeIP = (String) metaOBJTwo.get("hostIP").toString();
          podStats.setNodeIp(nodeIP);
         
          cmonLog.debugLog(className, "parsePodStats","","","nodeIP of this pod is - "+nodeIP); 
          if (metaOBJTwo.get("podIP") == null) {
            cmonLog.debugLogAlways(className, "parsePodStats","","","podIP not available for = " + metaOBJOne);
            cmonLog.errorLog(className, "parsePodStats","",""," podIP not available for = " + metaOBJOne);
            continue;
          } 
          String podIp = (String) metaOBJTwo.get("podIP").toString();
          podStats.setPodIp(podIp);
          
          cmonLog.debugLog(className, "parsePodStats","","","podIP of this pod is - "+podIp); 
          metaOBJTwo = (JSONObject) metaOBJOne.get("status");
          JSONArray containersStatus = (JSONArray) metaOBJTwo.get("containerStatuses");
          Iterator containerAndId = containersStatus.iterator();
          while (containerAndId.hasNext()) {
            metaOBJThree = (JSONObject) containerAndId.next();
            String containerId = metaOBJThree.get("containerID").toString();
            int index = containerId.lastIndexOf('/');
            String shortContainerId = "null";
            if(index != -1)
              shortContainerId = containerId.substring(index + 1);
            else
              shortContainerId = containerId;
            podStats.setContainerId(shortContainerId);
          }
          retList.add(podStats);
        }
      }
      return retList;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parsePodStats", "", "", "Caught Exception", ex);
    }
    return null;
  }

  /**
   * Converts a Kubernetes quantity to bytes. Binary suffixes Ki to Ei use powers of 1024, decimal
   * suffixes k to E powers of 1000, and a bare number is taken as is: 70Mi gives 73400320 and 1G
   * gives 1000000000. Any other form, such as a milli suffix, logs an error and gives 0.0, and so
   * does a parse failure.
   */
  private double getMemoryConvertedUnits(String metric) {
    
    cmonLog.debugLog(className, "getMemoryConvertedUnits", "", "","method called with input- " + metric);
    try {
      if (metric.endsWith("Ki")) {
        return (Double.parseDouble(metric.split("Ki")[0]) * 1024);
      } else if (metric.endsWith("Mi")) {
        return (Double.parseDouble(metric.split("Mi")[0]) * 1024 * 1024);
      } else if (metric.endsWith("Gi")) {
        return (Double.parseDouble(metric.split("Gi")[0]) * 1024 * 1024 * 1024);
      } else if (metric.endsWith("Ti")) {
        return (Double.parseDouble(metric.split("Ti")[0]) * 1024 * 1024 * 1024 * 1024);
      } else if (metric.endsWith("Pi")) {
        return (Double.parseDouble(metric.split("Pi")[0]) * 1024 * 1024 * 1024 * 1024 * 1024);
      } else if (metric.endsWith("Ei")) {
        return (Double.parseDouble(metric.split("Ei")[0]) * 1024 * 1024 * 1024 * 1024 * 1024 * 1024);
      } else if (metric.endsWith("k")) {
        return (Double.parseDouble(metric.split("k")[0]) * 1000);
      } else if (metric.endsWith("M")) {
        return (Double.parseDouble(metric.split("M")[0]) * 1000 * 1000);
      } else if (metric.endsWith("G")) {
        return (Double.parseDouble(metric.split("G")[0]) * 1000 * 1000 * 1000);
      } else if (metric.endsWith("T")) {
        return (Double.parseDouble(metric.split("T")[0]) * 1000 * 1000 * 1000 * 1000);
      } else if (metric.endsWith("P")) {
        return (Double.parseDouble(metric.split("P")[0]) * 1000 * 1000 * 1000 * 1000 * 1000);
      } else if (metric.endsWith("E")) {
        return (Double.parseDouble(metric.split("E")[0]) * 1000 * 1000 * 1000 * 1000 * 1000 * 1000);
      } else if (metric.matches("[0-9.]+")) {
        return Double.parseDouble(metric);
      } else {
        cmonLog.errorLog(className, "getMemoryConvertedUnits", "", "", "Unable to find unit for input- " + metric);
        return 0.0;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getMemoryConvertedUnits", "", "", "Caught Exception ",ex);
      return 0.0;
    }
  }
  
  /**
   * Converts a CPU quantity to millicores: 250m gives 250 and 2 gives 2000. A fractional core
   * count such as 0.5 does not parse as an int, so it is logged and gives 0.
   */
  private int getCpuConvertedUnits(String metric) {
    
    cmonLog.debugLog(className, "getCpuConvertedUnits", "", "","method called with input- " + metric );
    try {
      if (metric.endsWith("m")) {
        return Integer.parseInt(metric.split("m")[0]);
      } else {
        return Integer.parseInt(metric) * 1000;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception ",ex);
      return 0;
    }
  }
  
   /**
    * Standalone run: vector lines go to System.out, the command-line arguments are parsed, and
    * then the header path or the polling loop runs. In this mode closeMonitor ends the JVM.
    */
   public static void main(String args[]) {
  
     cm_kubernetes_stats obj = new cm_kubernetes_stats();
     obj.os = System.out;
     obj.outToClient = new DataOutputStream(obj.os);
     obj.isFromMain = true;
  
  
     obj.parseOption(args);
     if (obj.printLevel.equalsIgnoreCase("header")) { 
       obj.printVector();
     } else {
       obj.runOnce();
     }
  
     }

  /**
   * Task run on threadExecuter that fetches one URL and returns its body to getAllNodesData. Its
   * request code follows the outer sendRequestToServer and updates the shared response-time
   * figures under a lock on the enclosing monitor, since several tasks run at once.
   */
  class KuberDataReader implements Callable<String> {
    String url;
    KuberDataReader(String url) {
      super();
      this.url = url;
    }

    /**
     * Exceptions are swallowed and give null, which getAllNodesData logs and skips.
     */
    @Override
    public String call() throws Exception {
      
      String response = null;
      
      try {
      cmonLog.debugLog(className, "call", "", "", "Thread called = " + Thread.currentThread().getName() + " for handling http request for url = " + url);
      response = sendRequestToServer(url);
      cmonLog.debugLog(className, "call", "", "", "Response found for url =" + url);
      }catch (Exception e) {
        
      }
      return response;
    }
    
    /**
     * Same socket-factory replacement as the outer method, applied to connections opened on pool
     * threads.
     */
    private void doSslHandshake(HttpsURLConnection conn) {
      cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
      try {
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager () {
            public X509Certificate[] getAcceptedIssuers () {
              return null;
            }
            public void checkClientTrusted (X509Certificate[] certs, String authType) {
            }
            public void checkServerTrusted (X509Certificate[] certs, String authType) {
            }
          }
        };
        try {

          SSLContext sc = SSLContext.getInstance("SSL");
          sc.init(null, trustAllCerts, new java.security.SecureRandom());
          conn.setSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e) {
          cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - " ,e);
        }
      }
      catch (Exception e) {
        cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - " ,e);
      }
    }

    /**
     * Returns the body, or an empty string on failure, which getJSONObject later turns into null.
     */
    private String sendRequestToServer(String strUrl) {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + strUrl );
      HttpURLConnection httpCon = null;
      URL url = null;
      URLConnection conn = null;
      
      int responseCode = 0;
      Map headrs = null;
      String returnString = "";
      long startTime;
      try {
        startTime = System.currentTimeMillis();
        url  = new URL(strUrl);

        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
        conn = null;
        
        if (proxyHost != null && !proxyHost.equals("")) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyHost +", Proxy Port is = " + proxyPort + ", Proxy Username = " + proxyUser + ", Proxy Password is = ******");
          // Each task installs a process-wide default Authenticator that answers from the same
          // shared proxy fields.
          Authenticator.setDefault(new Authenticator() {
            public PasswordAuthentication getPasswordAuthentication() {
              if (getRequestorType() != RequestorType.PROXY) return null;
              
              if (isEncryptedPassword)
                return new PasswordAuthentication(proxyUser, cmonUtils.decryptText(proxyPassword).toCharArray());
              else
              return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
            }
          });
          conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        } else // not to used proxy
          conn = url.openConnection();
        if (conn instanceof HttpsURLConnection)
          doSslHandshake((HttpsURLConnection) conn);
        
        if (userName != null && !userName.equals("")) {
        String userPassword = userName + ":" + getPassword();//"username:password";
        byte[] encoding = Base64.encodeBytesToBytes(userPassword.getBytes());
        String authString = new String(encoding);
        conn.setRequestProperty("Authorization", "Basic " + authString);
        
        }
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());

        // As in the outer method, the Bearer header replaces the Basic one when both are
        // configured.
        if(KUBETOKEN != null){
          conn.setRequestProperty("Authorization", "Bearer "+KUBETOKEN);
        }
        conn.setDoInput(true);
        conn.setUseCaches(false);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + strUrl);
        
        if (conn instanceof HttpURLConnection) {
          httpCon = (HttpURLConnection) conn;
        }
        else 
          return "";

        httpCon.setInstanceFollowRedirects(false);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
        httpCon.setConnectTimeout(urlTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);
        httpCon.setReadTimeout(urlReadTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);
        String strCookies = httpCon.getHeaderField("Set-Cookie");
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + strCookies);
        String strBackendLocation = httpCon.getHeaderField("Backend-Location");
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + strBackendLocation);
        
        responseCode = httpCon.getResponseCode();

        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

        long reponseTime = (System.currentTimeMillis() - startTime);
        // Several pool threads reach this point at once; locking on the enclosing instance keeps
        // min, max, count and sum consistent with each other.
        synchronized (cm_kubernetes_stats.this) {
        minUrlRespVal = Math.min(minUrlRespVal, reponseTime);
        urlRespcount++;
        urlRespSumTime += reponseTime;
        if(reponseTime > maxUrlRespVal ) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " +  maxUrlRespVal + ", to " + reponseTime + ", average time =" + (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);
          maxUrlRespVal = reponseTime;
        }
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal+ ", average time =" + (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);
        }
        // A non-200 response is raised as a Critical event from the pool thread and returns an
        // empty string.
        if (responseCode != 200 ) {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);
        logEvent("Critical", "bad Response code :" + responseCode + " from URL:" + strUrl);
          return "";
        }
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);
        InputStream instream = conn.getInputStream();

        byte[] b = new byte[1024];
        
        StringBuffer contentBuffer = new StringBuffer("");
        int length = 0 ;
        
        // The body is read in 1024-byte chunks into a buffer local to this call, so concurrent
        // tasks do not share it.
        while ((length = instream.read(b)) != -1) {
          String str = new String(b, 0, length);
          contentBuffer.append(str);
        }
        
        instream.close();
        returnString = contentBuffer.toString();
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content received.");
      } catch (MalformedURLException ex) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + ex);
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - " ,ex);
        logEvent("Critical", "MalformedURLException :" + strUrl);
      } catch (IOException ex) {
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - " ,ex);
      } catch (Exception ex) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseCode);
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - " ,ex);
        logEvent("Critical", "Unable to establish connection to the url :" + strUrl);
        return "";
      }
      return returnString;
    }
  }
}
