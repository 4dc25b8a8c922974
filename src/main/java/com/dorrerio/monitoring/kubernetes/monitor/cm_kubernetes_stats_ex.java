/*
 * Polls a Kubernetes API server on a fixed interval and streams statistics to a client as numbered
 * vectors. startMonitor or main runs parseOption, then either printVector sends one header line of
 * id:name pairs and closes, or runOnce loops through a token refresh, printData, a heartbeat check
 * and a sleep. printData picks a fetcher by statsType: the pod list, per-namespace or per-node pod
 * counts, pod states, or the node list expanded by getAllNodesData, which fans per-node requests
 * out over a thread pool through KuberDataReader. Each vector name maps to an id in
 * indexResultMap, ids come from the ever-growing vecSeqID, and names missing from a sample are
 * announced in a DELETE_VECTOR line. Every HTTP call goes through a sendRequestToServer that
 * returns an empty string on failure, and callers read that as no data.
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
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesPodStateModel;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesPodStats;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesVolumeStats;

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
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.iharder.Base64;
import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*cm_kubernetes_stats_ex class provides the functionality to collect k8s stats and provide it in form of vector*/
/**
 * A monitor that polls Kubernetes data selected by statsType and reports each node, pod, container
 * or element as a vector with a numeric id.
 *
 * Collects Kubernetes statistics for the kind named by statsType by calling the API server at
 * hostIp. The result shape depends on that kind; see getAllNodesData.
 *
 * This monitor fetches one Kubernetes stats type, chosen by -s, from the host given by -h.
 * parseOption validates the option combinations before any request is sent.
 *
 * Gathers pod counts from the pods endpoint and groups them per namespace or per node, depending
 * on statsType. Nodes are read first to look up each node's region and zone.
 */
public class cm_kubernetes_stats_ex extends cm_generic_monitor implements Monitor
{
  private String hostIp = "";
  private int port = 10255;
  /**
   * Joined in front of every vector name except the single cluster vector, with strVectorSeparator
   * between, when it is non-empty and not NOPREFIX. -X NOPREFIX stores an empty string, so no
   * prefix is added.
   */
  private String vecPrefix = ""; 
  /**
   * Full URL of the list the current stats type starts from, set by getMetricRequestURL.
   * getInternalIpFromNodeUrl, getPodsStateData and getPodsPerElement read it instead of taking a
   * URL argument. That is why getPodsPerElement points it at the node list and back, and why
   * getIpAndNameFromPodUrl resets it to the pod list.
   */
  private String baseURLPath; // url

  /**
   * Raw output stream: the client socket's stream under a Server, or System.out from main.
   * outToClient wraps it as a DataOutputStream.
   */
  private OutputStream os = null; //to write the result to client

  /**
   * Created on the first getAllNodesData call with one thread per URL of that call, then reused
   * for every later sample. If the cluster grows, the extra node requests queue on the same
   * threads. closeMonitor shuts it down.
   */
  private ExecutorService threadExecuter;
    
  /**
   * Default token location, replaced by -f. setKubeToken reads it, and runOnce rereads it whenever
   * the file's modification time moves past lastModifiedTime.
   */
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Bearer token for every request. It comes from -t, from the file at kubeTokenPath, or from
   * GCPTokenGenerator when -A is given. When set, its Authorization header replaces any Basic
   * header built from -u and -p, because both use setRequestProperty on the same key.
   */
  private String KUBETOKEN = null;
  /**
   * Service account file given with -A. With it, runOnce regenerates the token on every pass
   * instead of reading the token file.
   */
  private String ServiceAccPath = "";
  /**
   * Set by -v. Only "v2", in any case, switches per-node summary requests to the
   * /api/v1/nodes/<name>/proxy form; any other value uses /api/v1/proxy/nodes/<name>.
   */
  private String KubeVersion="";
  /**
   * Compared case-insensitively everywhere. parseOption rejects any value outside its eleven
   * accepted names before a request is sent.
   */
  private String statsType = ""; // stats type - clusterStats, nodeStats


  // for basic authentication
  private String userName;
  /**
   * Basic authentication password from -p. getPassword decrypts it first when -E was given.
   */
  private String password;

  /**
   * When non-empty, every request goes through an HTTP proxy at proxyHost:proxyPort, both taken
   * from -U in the form host:port.
   */
  String proxyHost;
  private int proxyPort;
  /**
   * Proxy credentials from -N and -T. The default Authenticator hands them out only for proxy
   * challenges, and decrypts the password when -E is set.
   */
  private String proxyUser;
  private String proxyPassword;
  /**
   * Set by -E. It applies to both password and proxyPassword, which then pass through
   * cmonUtils.decryptText before use.
   */
  boolean isEncryptedPassword = false;
  String encryptedKey = "<encryption-key>";

  /**
   * Sent as the second value of the cluster stats line.
   *
   * Incremented per not-Ready node on every parse and never reset in this class, so it accumulates
   * across calls.
   */
  int noRunningNodes = 0;

  /**
   * Next vector id. It is only ever incremented, so an id freed by a DELETE_VECTOR is not handed
   * out again; a name that returns gets a new id.
   */
  int vecSeqID = 0;
  // k8s pod start time date format 2017-07-31T09:34:32Z
  String podDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  /**
   * Zone used when parsing pod start times. It must match the literal 'Z' in podDateFormat.
   *
   * Pod timestamps are read with podDateFormat in this zone unless -Z sets another.
   */
  String timeZone = "UTC"; //default timzone is GMT/UTC time zone

  /**
   * Prepended to hostIp to form the node list URL.
   *
   * hostIp is appended right after this prefix, so it must hold only the host (and any port), with
   * no scheme and no trailing slash.
   */
  private String urlPrefix = "https://"; 

  /**
   * Set by -A. It switches token handling in runOnce and printVector from the token file to
   * GCPTokenGenerator.
   */
  boolean AFlag = false;
  boolean vFlag = false;
  /**
   * Output holder filled by GCPTokenGenerator.getToken. runOnce reads getGcpToken from it after
   * each generation.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * Attempts left when token generation fails. runOnce decrements it on each failure and sets it
   * back to 10 after a success.
   */
  int checkRetryCounter = 10;
  /**
   * Set by -n. With it, ip vectors carry the pod namespace; without it, the namespace segment is
   * "__".
   */
  boolean isNameSpaceAvailable = false;
  /**
   * Set by -w. It is the first segment of most vector names and the whole name of the cluster
   * vector. parsePodsPerElement also builds its Overall entry from it.
   */
  String clusterName = "default";
  /**
   * Modification time of the token file at its last read. -t sets it to -1, which stops runOnce
   * from reloading the file, so a literal token is kept.
   */
  double lastModifiedTime;

  /**
   * Maps each vector name to its index for the life of this instance, so a name seen again on a
   * later call keeps its first index. For example, A and B get 0 and 1; a later B and C give B 1
   * and C 2.
   *
   * Maps a vector name to its id. A name present here has already been announced with its name.
   */
  private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>(100);

  /**
   * Counts consecutive samples in which a known vector was missing. It is used only by the
   * grace-period types.
   */
  //It keeps the count of a particular pod instance in the entire test. Key is tag name and value is the number of unique instances encountered.
private HashMap<String, Integer> occuranceCountVecMap = new HashMap<String, Integer>(100);

  /**
   * Serves as both the retry limit for empty samples and the grace count before a missing vector
   * is deleted.
   *
   * The default of 5 is replaced by -O.
   */
  private int maxVecPersistCount = 5; //When a particular instance or vector is missing, this count decides in how many samples a particular vector changes will be persisted in the table file.
 
  /**
   * Consecutive samples that produced no data. printData closes the monitor when this already
   * equals maxVecPersistCount, and resets it to 0 only after a sample gets through every empty
   * check.
   */
  private int waitUpToNSample = 0;
  /**
   * Maps a node name to the region/zone text appended to ip vector names.
   *
   * Node name to region + separator + zone. Filled by getNodeNameTimeMap; entries for the
   * same node are overwritten.
   */
  HashMap<String,String> regionZoneMap = new HashMap<String,String>(); //It cahces the region zone relationship if fetcehd from OPENSHIFT CLUSTER.
  /**
   * Null only when built with the no-argument constructor; printData then never sends SAMPLE_BEGIN
   * or SAMPLE_END.
   */
  private MonParameters monParam = null;


/**
 * Server mode. startMonitor later writes to the server's client socket, and closeMonitor ends the
 * run through server.endMonitorThread.
 */
public cm_kubernetes_stats_ex(Server server)
{
  this.server = server;
  monParam = server.monParameters;
  className = "cm_kubernetes_stats_ex";
  debugLogfileName = "cm_kubernetes_stats_ex_debug";
  errorLogfileName = "cm_kubernetes_stats_ex_error";
  configureLogsAndParam(server.monParameters);
}

/**
 * Used by main. No server or executor is set, so closeMonitor ends the process with System.exit.
 */
public cm_kubernetes_stats_ex()
{
  className = "cm_kubernetes_stats_ex";
  debugLogfileName = "cm_kubernetes_stats_ex_debug";
  errorLogfileName = "cm_kubernetes_stats_ex_error";
  configureLogsAndParam(null);
}

/**
 * Executor mode. Options come from the executor's parameters, startMonitor opens no socket stream,
 * and the loop stops when executor.isMonitorOver reports true.
 */
public cm_kubernetes_stats_ex(MonitorExecutor executor)
{
  this.executor = executor;
  monParam = executor.getMonParameters();
  className = "cm_kubernetes_stats_ex";
  debugLogfileName = "cm_kubernetes_stats_ex_debug";
  errorLogfileName = "cm_kubernetes_stats_ex_error";
  configureLogsAndParam(executor.getMonParameters());
}

/**
 * Called before each request. It replaces the process-wide default SSL socket factory and hostname
 * verifier of HttpsURLConnection. Connections take these defaults when they are created, so the
 * change reaches every HTTPS connection this JVM opens afterwards.
 */
private void doSslHandshake()
{
  cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
  //set JVM if TLS1.2, by default it start with TLS1 and onwards.
  try 
  {
    System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");

    // Create a trust manager that does not validate certificate chains
    TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() 
    {
      @Override
      public java.security.cert.X509Certificate[] getAcceptedIssuers() 
      {
        return null;
      }
      @Override
      public void checkClientTrusted(X509Certificate[] certs, String authType)
      {
      }
      @Override
      public void checkServerTrusted(X509Certificate[] certs, String authType)
      {
      }
    }};

    try 
    {  
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, trustAllCerts, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      HostnameVerifier hv = new HostnameVerifier() //to resolve peer name not verify issue.
      {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
          return true;
        }
      };
      HttpsURLConnection.setDefaultHostnameVerifier(hv);

    } 
    catch (Exception e) 
    { 
      cmonLog.stackTraceLog(className, "doSslHandshake", "" ,"", "Exception in ssl handshake: - ", e);   
    }
  }
  catch (Exception e) 
  {
    cmonLog.stackTraceLog(className, "doSslHandshake", "" ,"", "Caught Exception : - ", e);
  }
}

/**
 * Sends one GET request and returns the body. It returns an empty string when the URL is
 * malformed, the connection is not HTTP, the status is not 200, or an exception occurs. Along the
 * way it updates the inherited response-time counters that appear in debug logs. KuberDataReader
 * has its own copy of this method for pool threads.
 */
public String sendRequestToServer(String requestUrl)
{
  cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + requestUrl);

  HttpURLConnection urlConnection = null;
  URLConnection conn = null;
  InputStream in = null;
  int statusCode = 0;
  String response = "";

  try
  {
    long startTime = System.currentTimeMillis();
    URL url = new URL(requestUrl);

    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());

    doSslHandshake();

    // Proxy branch: credentials are registered with a JVM-wide Authenticator and the connection is
    // opened through an HTTP proxy.
    if(proxyHost != null && !proxyHost.equals(""))
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyHost + ", Proxy Port is = " + proxyPort + ", Proxy Username = " + proxyUser + ", Proxy Password is = " + "****");
      Authenticator.setDefault(new Authenticator() 
      {
        @Override
        public PasswordAuthentication getPasswordAuthentication()
        {
          // Returning null for non-proxy challenges keeps the proxy credentials from being sent to
          // the API server itself.
          if (getRequestorType() != RequestorType.PROXY) return null;
          if(isEncryptedPassword) 
            return new PasswordAuthentication(proxyUser, cmonUtils.decryptText(proxyPassword).toCharArray());
          else
            return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
        }
      });

      conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
    }
    else
    {
      conn = url.openConnection();
    }

    //setting authenication
    if(userName != null && !userName.equals(""))
    {
      // Basic credentials are the Base64 of "user:password"; for example "admin:pw" becomes
      // "YWRtaW46cHc=". getPassword decrypts the password first when -E is set.
      byte[] encoding = Base64.encodeBytesToBytes((userName + ":" + getPassword()).getBytes());
      String authHeader = new String(encoding);
      conn.setRequestProperty("Authorization", "Basic " + authHeader);
    }
     
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());

    // Overwrites the Basic header above when both are configured, so the token takes precedence.
    if (KUBETOKEN != null)
    {
      conn.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);
    }

    conn.setDoInput(true);
    conn.setUseCaches(false);

    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestUrl);
    // openConnection can return a non-HTTP connection for other schemes, such as file:. Such
    // requests return an empty string.
    if (conn instanceof HttpURLConnection)
    {
      urlConnection = (HttpURLConnection) conn;
      // Redirects are not followed, so a 3xx answer falls into the non-200 branch below and yields
      // an empty string.
      urlConnection.setInstanceFollowRedirects(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + urlConnection.getFollowRedirects() + "");
    }
    else
    {
      return "";
    }

    // Both timeouts are in milliseconds. They must be set before the first header read below,
    // because that read sends the request.
    urlConnection.setConnectTimeout(urlTimeout);
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);

    urlConnection.setReadTimeout(urlReadTimeout);
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);

    // Reading any header connects and sends the request. This cookie and the Backend-Location
    // value are only logged.
    String cookie = urlConnection.getHeaderField("Set-Cookie");
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);

    String location = urlConnection.getHeaderField("Backend-Location");
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + location);
   
    statusCode = urlConnection.getResponseCode(); 
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);

    // Covers connecting and receiving the status line; reading the body below is not included.
    long responseTime = (System.currentTimeMillis() - startTime);

    // These counters are shared with the KuberDataReader copy of this method, which updates them
    // under a lock on this instance.
    minUrlRespVal = Math.min(minUrlRespVal, responseTime);
    urlRespcount++;
    urlRespSumTime = urlRespSumTime + responseTime;
    
    if (responseTime > maxUrlRespVal)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + responseTime + ", average time =" + (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);
      maxUrlRespVal = responseTime;
    }
  
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" +  (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);
    // Any status other than 200 is logged as a Critical event and treated as no data.
    if (statusCode != HttpURLConnection.HTTP_OK)
    {
      cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + statusCode);
      logEvent("Critical", "bad Response code :" + statusCode +" from URL:"+ requestUrl);
      return "";
    }
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);

    in = conn.getInputStream();
    int read;
    byte[] tmp = new byte[1024];
    StringBuilder strBuffer = new StringBuilder("");
    // The body is read in 1024-byte chunks until end of stream and joined into one string.
    while ((read = in.read(tmp)) != -1)
    {
      strBuffer.append(new String(tmp,0,read));  
    }

    in.close();

    response = strBuffer.toString();
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is received. ");
  }
  catch(MalformedURLException e)
  {
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + e.toString());
    cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
    logEvent("Critical", "MalformedURLException :" + requestUrl);
  }
  catch(IOException e)
  {
    cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
    return "";
  }
  catch(Exception e)
  {
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + statusCode);
    cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
    logEvent("Critical", "Unable to establish connection to the url :"+ requestUrl);
    return "";
  }
  finally
  {
    // Closes the stream when an exception struck after it was opened. On success it was already
    // closed above.
    if (in != null)
    {
      try
      {
        in.close();
      }
      catch(IOException e)
      {
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing stream - ", e);
      }
    }
  }

  return response;
}

/**
 * Reads the token file into KUBETOKEN and drops newline characters, so a trailing line break does
 * not end up in the Authorization header. It records the file's modification time for the reload
 * check in runOnce. If the file does not exist, KUBETOKEN keeps its previous value; on the first
 * call that value is null, and runOnce then closes the monitor.
 */
private void setKubeToken() 
{
  cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
  try
  {
    File file = new File(kubeTokenPath);
    if(file.exists() == false)
    {
      cmonLog.errorLog(className, "setKubeToken", "", "", "File not exist");
      return;
    }

    StringBuffer token = new StringBuffer();
    InputStream in = new FileInputStream(file);
    try
    {
      while (in.available() > 0) // Read bytes till the buffer is not empty bytes in the stream.
      {
        char chrt = (char) in.read();//read the character 
        if(chrt == '\n') 
        {
          cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
          continue;
        }
        token.append(chrt);//append the character to the line
      }

      // Stored so that runOnce rereads the token only when the file's modification time becomes
      // later than this.
      lastModifiedTime = file.lastModified();

    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E295", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", e);
    }
    finally 
    {
      in.close();
    }

    KUBETOKEN = token.toString();
    cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed successfully.");
  }
  catch(Exception e)
  {
    Utils.logErrorMsg(className, outToClient, "ERR_E237", e.getMessage(), executor, cmonLog); 
    cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
  }
}

/**
 * Chooses the starting list. The four pod-based types (ip, podsPerNode, podsPerNamespace,
 * podState) read the pod list. Every other type reads the node list, which getAllNodesData then
 * expands per node.
 */
private void getMetricRequestURL()
{
  cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");

  try
  {
    if (statsType.equalsIgnoreCase("ip") || statsType.equalsIgnoreCase("podsPerNode") || statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podState"))
    {
      baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
    }
    else
    {
      baseURLPath = urlPrefix + hostIp + "/api/v1/nodes";
    }
    
    cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Url is - " + baseURLPath);
  }  
  catch(Exception ex)
  {
    cmonLog.stackTraceLog(className, "getMetricRequestURL", "", "" , "Exception - ",ex);
  }
}

/**
 * Reports a usage error as a Critical event and closes the monitor. In main mode that exits the
 * process.
 */
@Override
public void usage(String err)
{
  logEvent("Critical", "Error:"+ err);
  closeMonitor();
}

/**
 * Main polling loop. Each pass refreshes the token if needed, stops if the test is over, sends one
 * sample through printData, checks the heartbeat or executor state, and sleeps for interval
 * milliseconds.
 */
@Override
public void runOnce()
{
  cmonLog.debugLog(className, "runOnce", "" ,"" , "Method called.");

  try
  {
    // A token given with -t is already set, so the file is read only when neither -t nor -A
    // supplied one.
    if(KUBETOKEN == null && !AFlag)
      setKubeToken();
    
    // Without a token from the file, and without -A to generate one, no request could
    // authenticate, so the monitor closes.
    if(KUBETOKEN == null && !AFlag)
      closeMonitor();

    // baseURLPath must be set before printData, because its fetchers read it.
    getMetricRequestURL(); 
  
    while(true) 
    {   
      if(AFlag)
      {
        try
        {
          cmonLog.debugLog(className, "runOnce", "", "" , "Generating Access Token For = " + ServiceAccPath);
          // Runs on every pass, so each sample is sent with a newly generated token.
          GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "runOnce", "", "" , "Exception in generating Token ", e);
          TokenDTOObj.setGcpToken(null);
        }     

        // A failed generation sleeps one interval and retries through continue. With the counter
        // starting at 10, the eleventh consecutive failure closes the monitor.
        if(TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase("")) 
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + ServiceAccPath);
          logEvent("Critical", "Error in getting Token from file = " + ServiceAccPath + ", again will retry to generate access token after " + interval + "ms...");
          Thread.sleep(interval);

          if(checkRetryCounter > 0)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);
            checkRetryCounter--;
            continue;  
          }
  
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          closeMonitor();
        }
        
        // A successful generation restores the full retry budget for later failures.
        checkRetryCounter  = 10;
        KUBETOKEN = TokenDTOObj.getGcpToken();
        cmonLog.debugLog(className, "runOnce", "", "" , "Generating Access Token For = " + ServiceAccPath);
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Token generated from SA Json file.");
      }
      else 
      {
	if (kubeTokenPath != null)
	{
	  File file = new File(kubeTokenPath);
	  // Reloads only when the recorded time is not the -1 set by -t and the file is newer than at
	  // the last read. A missing file keeps the current token.
	  if (file.exists() && lastModifiedTime != -1 && lastModifiedTime < file.lastModified())
	  {
	    cmonLog.debugLogAlways(className, "runOnce", "", "", "File lasModifiedTime is " + lastModifiedTime + "   file modified time is " + file.lastModified());
	    logEvent("Info", "Token File has been modified ");
	    setKubeToken();
	  }
	}
      }

      // A result of 1 means the test is over, as the message below states, and the monitor closes.
      if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) //in case of paritionId, it will check for that partition tier id, not current 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
        cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
        closeMonitor();
      }
  
      printData();
      // parseNodesIP adds to noRunningNodes for each not-Ready node while printData runs. Clearing
      // it here makes the cluster line report the count from one sample only.
      noRunningNodes = 0;

      if(server != null)
      {
        // A closed connection to NS ends the loop after closing the monitor.
        if(server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          break;
        }
      }
      else if (executor != null)
      {
        // Executor mode has no heartbeat read here; the executor's own flag ends the loop instead.
        if(executor.isMonitorOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          break;
        }
      }
        
      cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval); 
      Thread.sleep(interval); 
    } 
  }
  catch(Exception e)
  {
    Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
    cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e); 
    logEvent("Critical", "Not able to get data, please check the given url.");
    closeMonitor();
  } 
}

/**
 * Entry point under a Server or MonitorExecutor. It binds the output, parses the options string,
 * then runs either the header path or the polling loop.
 */
@Override
public void startMonitor()
{
  cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
  
  try 
  {
    String strMonitorArgs = null;
    if (server != null)
    {
      cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
      // Under a Server, samples go to the client socket. In executor mode outToClient is not set
      // here.
      os = server.clientSocket.getOutputStream();

      cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
      outToClient = new DataOutputStream(os);

      strMonitorArgs = server.monParameters.cmdArgs;
    }
    else
    {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
      strMonitorArgs = executor.getMonParameters().cmdArgs;   
    }

    // The single options string is split into an argv-style array for Getopt.
    String options[] = cmonUtils.convertStringTOStringArray(strMonitorArgs);
    parseOption(options); 

    // printLevel comes from the inherited configuration. "header" sends the vector list once
    // instead of polling.
    if(printLevel.equalsIgnoreCase("header"))
      printVector();
    else
      runOnce();     
  } 
  catch(Exception e)
  {
    Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
    cmonLog.stackTraceLog(className, "startMonitor", "", "" , "Exception - " , e);
    logEvent("Critical", "exception to start the mOnitor");
    closeMonitor();
  }
}

/**
 * Shuts down the node request pool and ends the run in whichever mode started it: the server's
 * monitor thread, the executor's thread, or the whole process when run from main.
 */
@Override
public void closeMonitor()
{
  cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");

  // The pool exists only after a getAllNodesData call, and the isShutdown test skips a second
  // shutdown when close is reached more than once.
  if ((threadExecuter != null) && (!threadExecuter.isShutdown()))
    threadExecuter.shutdown();
  
  if (server != null)
  {
    cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
    server.endMonitorThread(strTestRun);
  }
  else if(executor != null)
  {
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
    executor.endMonitorThread();
  } else
  {
    cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
    System.exit(0);
  }
}


    // Builds the indexed vector list for the configured stats type, sends it and closes the monitor.
    private void printVector() {
        // Header names leave out clusterName, and the fileSystem and network names carry region,
        // zone and node ahead of namespace and pod. Ids still come from the shared indexResultMap
        // and vecSeqID, so a name keeps its id for the rest of the instance.
        cmonLog.debugLog(className, "printVector", "", "", "Method Called.");
        try {
            // With -A the token comes from the service account file, as in runOnce.
            if (AFlag)
                KUBETOKEN = GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
            else
                setKubeToken();
            // With no token the monitor closes. In main mode that ends the process before any
            // request.
            if (KUBETOKEN == null) {
                closeMonitor();
            }
            getMetricRequestURL();
            
            // At most one of these three is filled, chosen by statsType. If all three are still
            // null, the fetch failed.
            Set<KubernetesNodeStats> nodeStatsObject = null;
            Set<KubernetesPodStats> podStatsObject = null;
            HashMap<String, ArrayList<Integer>> podsPerElementObject = null;
            if (statsType.equalsIgnoreCase("ip")) {
                podStatsObject = getIpAndNameFromPodUrl();
            } else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) {
                podsPerElementObject = getPodsPerElement();
            } else {
                nodeStatsObject = getInternalIpFromNodeUrl();
            }
            if (nodeStatsObject == null && podStatsObject == null && podsPerElementObject == null) {
                cmonLog.errorLog(className, "printVector", "", "", "Unable to get running node from url = " + baseURLPath);
                logEvent("Critical", "No data found that starts with given URL - " + baseURLPath); // adding event when data not found for respective monitor type
                closeMonitor();
            }

            StringBuffer strbuff = new StringBuffer();
            // Header names for nodeStats are region, zone and node joined by strVectorSeparator,
            // after vecPrefix when one is set.
            if (statsType.equalsIgnoreCase("nodeStats")) {
                KubernetesNodeStats vectorObject = null;
                Iterator iterator = nodeStatsObject.iterator();
                while (iterator.hasNext()) {
                    String nodeStatsKey1 = "";
                    vectorObject = (KubernetesNodeStats) iterator.next();
                    String nodeName = vectorObject.getNodeName();
                    String regionName = vectorObject.getRegionName();
                    String zoneName = vectorObject.getZoneName();

                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        nodeStatsKey1 = vecPrefix + strVectorSeparator + regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName;
                    } else {
                        nodeStatsKey1 = regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName;
                    }
                    // A name seen before keeps its id; otherwise vecSeqID assigns the next one.
                    if (!indexResultMap.containsKey(nodeStatsKey1)) {
                        indexResultMap.put(nodeStatsKey1, vecSeqID++);
                    }
                    // Entries are "id:name" separated by spaces; the single newline added at the
                    // end completes the header line.
                    strbuff.append(indexResultMap.get(nodeStatsKey1) + ":" + nodeStatsKey1 + " ");
                }
            } else if (statsType.equalsIgnoreCase("fileSystem")) {
                String strkey = "";
                // For fileSystem, getAllNodesData returns a list built from each Ready node's
                // stats summary and filled in with resource limits and requests.
                ArrayList<KuberContainerFSstats> kuberContainerFSstats = (ArrayList) getAllNodesData(nodeStatsObject);
                if (kuberContainerFSstats == null || kuberContainerFSstats.size() == 0) {
                    cmonLog.errorLog(className, "printVector", "", "", "Unable to get Container FS stats  = " + baseURLPath);
                    logEvent("Critical", "No data found that starts with given Container list- " + kuberContainerFSstats);
                    closeMonitor();
                }
                for (KuberContainerFSstats fsstats : kuberContainerFSstats) {
                    strkey = fsstats.getRegionName() + strVectorSeparator + fsstats.getZoneName() + strVectorSeparator + fsstats.getNodeName() + strVectorSeparator + fsstats.getNameSpace() + strVectorSeparator + fsstats.getPodName() + strVectorSeparator + fsstats.getContainerName();
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        strkey = vecPrefix + strVectorSeparator + strkey;
                    }
                    if (!indexResultMap.containsKey(strkey)) {
                        indexResultMap.put(strkey, vecSeqID++);
                    }
                    strbuff.append(indexResultMap.get(strkey) + ":" + strkey + " ");
                }
            } else if (statsType.equalsIgnoreCase("deploymentReplicas")) {
                String strkey = "";
                // For deploymentReplicas, getAllNodesData returns a map keyed by namespace and
                // deployment name.
                HashMap<String, ArrayList<Integer>> kuberDeploymentiStats = (HashMap<String, ArrayList<Integer>>) getAllNodesData(nodeStatsObject);
                if (kuberDeploymentiStats.size() == 0) {
                    cmonLog.errorLog(className, "printVector", "", "", "Unable to get any replicas stats  = " + baseURLPath);
                    logEvent("Critical", "No data found for any replicas stats");
                    closeMonitor();
                }
                for (Map.Entry<String, ArrayList<Integer>> entry : kuberDeploymentiStats.entrySet()) {
                    strkey = entry.getKey();
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        strkey = vecPrefix + strVectorSeparator + strkey;
                    }
                    if (!indexResultMap.containsKey(strkey)) {
                        indexResultMap.put(strkey, vecSeqID++);
                    }
                    strbuff.append(indexResultMap.get(strkey) + ":" + strkey + " ");
                }

            } else if (statsType.equalsIgnoreCase("ip")) {
                // The ip type sends a warning line in place of header vectors.
                strbuff.append("Warning: No vectors.\n");
            } else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) {
                // Keys are the names built by parsePodsPerElement: clusterName plus namespace, or
                // clusterName, region, zone and node. In namespace mode the Overall entry is
                // included.
                Iterator<Map.Entry<String, ArrayList<Integer>>> entries = podsPerElementObject.entrySet().iterator();
                String hash_map_key = "";
                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<Integer>> entry = entries.next();
                    hash_map_key = entry.getKey();
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        hash_map_key = vecPrefix + strVectorSeparator + hash_map_key;
                    }
                    if (!indexResultMap.containsKey(hash_map_key)) {
                        indexResultMap.put(hash_map_key, vecSeqID++);
                    }
                    strbuff.append(indexResultMap.get(hash_map_key) + ":" + hash_map_key + " ");
                }

            } else {
                String strkey = "";
                // parseOption allows header mode for only seven types, and the other six are
                // handled above, so this branch serves network.
                ArrayList<KuberPodNetworkStats> kuberPodNetworkStats = (ArrayList) getAllNodesData(nodeStatsObject);
                if (kuberPodNetworkStats == null || kuberPodNetworkStats.size() == 0) {
                    cmonLog.errorLog(className, "printVector", "", "", "Unable to get Network stats  = " + baseURLPath);
                    logEvent("Critical", "No data found that starts with given network list- " + kuberPodNetworkStats);
                    closeMonitor();
                }
                for (KuberPodNetworkStats netstats : kuberPodNetworkStats) {
                    // Network header names run region, zone, node, namespace, pod.
                    strkey = netstats.getRegionName() + strVectorSeparator + netstats.getZoneName() + strVectorSeparator + netstats.getNodeName() + strVectorSeparator + netstats.getNameSpace() + strVectorSeparator + netstats.getPodName();
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        strkey = vecPrefix + strVectorSeparator + strkey;
                    }
                    if (!indexResultMap.containsKey(strkey)) {
                        indexResultMap.put(strkey, vecSeqID++);
                    }
                    strbuff.append(indexResultMap.get(strkey) + ":" + strkey + " ");
                }
            }
            strbuff.append('\n');
            cmonLog.debugLog(className, "printVector", "", "", "Vector is: " + strbuff.toString());
            // The header line is sent once and the monitor closes; no samples follow in header
            // mode.
            sendData(strbuff.toString());
            closeMonitor();
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E298", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printVector", "", "", "Connection closed by Netstorm -", e);
            logEvent("Critical", "Connection closed by netstorm"); // adding event while any error occurs in monitor process
            closeMonitor();
        }
    }


  //This method is responsible for parsing and reporting stats
  private  void printData()
  {
    // Fetches one sample for statsType and writes one line per vector: "id:name|values" the first
    // time a name appears, "id|values" afterwards. It then compares the names seen in this sample
    // with every known name. Names that dropped out go into a DELETE_VECTOR line, either at once
    // or after a grace period. Empty fetches count toward waitUpToNSample and can close the
    // monitor.
    cmonLog.debugLog(className, "printData","", "", "Method Called.");
    // Set once SAMPLE_BEGIN has gone out, so the finally block pairs it with SAMPLE_END on every
    // exit path, including early returns.
    boolean sampleBegun = false;
    
    try
    {
      Set<KubernetesPodStats> ipNameSet = null;
      Set<KubernetesNodeStats> intIps1 = null;
      HashMap<String, ArrayList<Integer>> podPerElement = null;
      HashMap<String, KubernetesPodStateModel> podState = null;
      
      if (statsType.equalsIgnoreCase("ip"))
      {
        ipNameSet = getIpAndNameFromPodUrl();
      }
      else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode"))
      {
        podPerElement = getPodsPerElement();
      }
      else if(statsType.equalsIgnoreCase("podState"))
      {
        podState=getPodsStateData();
      }
      else
      {
        // Every remaining type starts from the list of Ready nodes.
        intIps1 = getInternalIpFromNodeUrl();
      }

      // An empty fetch returns without touching any vectors. With maxVecPersistCount 5, five empty
      // samples raise waitUpToNSample from 0 to 5, and the sixth finds it equal to 5 and closes
      // the monitor.
      if (intIps1 == null && ipNameSet == null && podPerElement == null && podState==null)
      {
        if(waitUpToNSample == maxVecPersistCount)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
          closeMonitor(); 
        }
        waitUpToNSample++;
        logEvent("Critical", "No data found that starts with given URL - " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        cmonLog.errorLog(className, "printData","", "", "Unable to get running node from url = " + baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
        return;
      }
      
      //Place seen keys in hashmap and then compare with known vectors and delete if not seen in current sample.
      HashMap<String,String> allKeys = new HashMap<String,String>();
      
        // starting sample
        if (monParam != null && monParam.getNumSamples() > 1)
        {
          // Sample brackets are sent only when more than one sample is configured.
          String message = "SAMPLE_BEGIN\n";
          sendData(message);
          sampleBegun = true;
        }
      
        // kubernetes node stats
        if (statsType.equalsIgnoreCase("nodeStats"))
        {
          for(KubernetesNodeStats k : intIps1)
          {
            // nodeStats names are clusterName, region, zone and node; the values come from the
            // node model's printResult.
            String vecName = clusterName + strVectorSeparator + k.getRegionName() + strVectorSeparator + k.getZoneName() + strVectorSeparator + k.getNodeName();
             if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
                vecName = vecPrefix + strVectorSeparator + vecName;

             // allKeys collects every name seen in this sample for the deletion pass at the end.
             if(allKeys.get(vecName) == null)
              allKeys.put(vecName,"");
             
             // A name not yet known gets the next id. Its first line carries the name so the
             // receiver can bind the id to it.
             if(!(indexResultMap.containsKey(vecName)))
             {
                indexResultMap.put(vecName , vecSeqID++);
                cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
                String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
                sendData(message);
            }
             else
             {
                cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + "data = " + k.printResult());
                // Known names send only the id and the values.
                String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
                 sendData(message);
             }
          }
        }
        
        
        // kubernetes Network stats
        else if (statsType.equalsIgnoreCase("network"))
        {
          // Network stats come from the per-node stats summaries that getAllNodesData fetches in
          // parallel.
          ArrayList<KuberPodNetworkStats> stats = (ArrayList<KuberPodNetworkStats>)getAllNodesData(intIps1);
          
          // An empty list counts as an empty sample and follows the same close-after-limit rule as
          // above.
          if(stats == null || stats.size() == 0)
          {
            if(waitUpToNSample == maxVecPersistCount)
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
              closeMonitor(); 
            }
            waitUpToNSample++;
            
            logEvent("Critical", "No data found that starts with given network list- "+ stats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
            cmonLog.errorLog(className, "printData","", "", "Unable to get Network stats= "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
            return;
          }
          
          KuberPodNetworkStats k = null ;
          for(Iterator<KuberPodNetworkStats> p = stats.iterator(); p.hasNext();)
          {
            k=p.next();
            // Network names are clusterName, namespace and pod. The region, zone and node fields
            // of the model are not part of the name.
            String vecName = clusterName + strVectorSeparator + k.getNameSpace() + strVectorSeparator + k.getPodName();
            
             if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
                vecName = vecPrefix + strVectorSeparator + vecName;

             if(allKeys.get(vecName) == null)
              allKeys.put(vecName,"");
             
             if(!(indexResultMap.containsKey(vecName)))
             {
                indexResultMap.put(vecName , vecSeqID++);
                cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
                String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
                sendData(message);
             }
             else
             {
               cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
               String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
               sendData(message);
             }
          }
        }
        
       // kubernetes FileSystem stats
        else if (statsType.equalsIgnoreCase("fileSystem"))
        {
          // File system stats arrive as one entry per container.
          ArrayList<KuberContainerFSstats> stats = (ArrayList<KuberContainerFSstats>)getAllNodesData(intIps1);
          
          if(stats == null || stats.size() == 0)
          {
            if(waitUpToNSample == maxVecPersistCount)
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
              closeMonitor(); 
            }
            waitUpToNSample++;
            
            logEvent("Critical", "No data found that starts with given Container list- "+ stats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
            cmonLog.errorLog(className, "printData","", "", "Unable to get Container FS stats  = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
            return;
          }
          
          KuberContainerFSstats k = null ;
          for(Iterator<KuberContainerFSstats> p = stats.iterator(); p.hasNext();)
          {
            k=p.next();
            // Names are clusterName, namespace, pod and container.
            String vecName = clusterName + strVectorSeparator + k.getNameSpace() + strVectorSeparator + k.getPodName() + strVectorSeparator + k.getContainerName();
            
             if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
                vecName = vecPrefix + strVectorSeparator + vecName;

             if(allKeys.get(vecName) == null)
              allKeys.put(vecName,"");
             
             if(!(indexResultMap.containsKey(vecName)))
             {
                indexResultMap.put(vecName , vecSeqID++);
                cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
                String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
                sendData(message);
             }
             else
             {
               cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
               String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
               sendData(message);
             }
          }
        }
        // Deployment Stats Replicas
        else if (statsType.equalsIgnoreCase("deploymentReplicas"))
        {
          // Values per deployment are desired, available, updated and unavailable replicas, at
          // indexes 0 to 3.
          HashMap<String,ArrayList<Integer>> k = (HashMap<String,ArrayList<Integer>>) getAllNodesData(intIps1);
          
          if(k.size() == 0)
          {
            if(waitUpToNSample == maxVecPersistCount)
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
              closeMonitor(); 
            }
            waitUpToNSample++;
            
            logEvent("Critical", "No data found for any replicas stats"+ baseURLPath + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
            cmonLog.errorLog(className, "printData","", "", "Unable to get any replicas stats  = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
            return;
          }
          
          
          String vecName;
          for(Map.Entry<String, ArrayList<Integer>> p : k.entrySet())
          {
            // Names are clusterName, namespace and deployment name.
            vecName = clusterName + strVectorSeparator + p.getKey();
            ArrayList<Integer> data = p.getValue();
            
            if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
               vecName = vecPrefix + strVectorSeparator + vecName;

            if(allKeys.get(vecName) == null)
              allKeys.put(vecName,"");
            
            if(!(indexResultMap.containsKey(vecName)))
            {
               indexResultMap.put(vecName , vecSeqID++);
               cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2));
               // Indexes 0, 1, 3, 2 are written, so the line reads desired, available,
               // unavailable, updated. For 3 desired, 2 available and 3 updated it sends "3 2 1
               // 3".
               String message = indexResultMap.get(vecName) + ":" + vecName + "|" + data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2) + "\n";
               sendData(message);
            }
            else
            {
              cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2));
              String message = indexResultMap.get(vecName) + "|" + data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2) + "\n";
              sendData(message);
            }
            
          }
          
        }
        
        else if (statsType.equalsIgnoreCase("ip"))
        {
          // getNodeNameTimeMap also refills regionZoneMap, which the names below read.
          HashMap<String,String> nodeNameTimeMap = getNodeNameTimeMap();
              
          if(nodeNameTimeMap == null)
          {
            cmonLog.errorLog(className, "printData", "","","nodeTimeMap is null hence returning. ");
            return;
          }
          
          for(KubernetesPodStats k : ipNameSet)
          {
            String vecName;
            String nodeName = k.getNodeName();
            // Pods whose node is missing from the node list are logged and left out of this
            // sample.
            if(nodeNameTimeMap.get(nodeName) == null)
            {
              cmonLog.errorLog(className, "printData", "","","Node name = " + nodeName + " not found in nodeTimemap = " + nodeNameTimeMap);
              continue;
            }
            // The node's creationTimestamp leads the name.
            String podSequence = nodeNameTimeMap.get(nodeName);
            String region_zone = regionZoneMap.get(nodeName);
            // The "__" placeholder stands in for the namespace unless -n was given.
            String nameSpace = "__";
            if(isNameSpaceAvailable)
               nameSpace =  k.getPodNameSpace();
              
            // ip names run: node creation time, node IP, node name, pod start time, pod IP, pod
            // name and container id. Namespace and region/zone are appended below.
            vecName = podSequence + strVectorSeparator + k.getNodeIp() + strVectorSeparator + k.getNodeName() + strVectorSeparator + k.getPodStartTimeStamp() 
                   + strVectorSeparator + k.getPodIp() + strVectorSeparator + k.getPodName() + strVectorSeparator + k.getContainerId();
            
             if( isNameSpaceAvailable)
             {
               // printData namespace in vector name
              vecName = vecName + strVectorSeparator + nameSpace + strVectorSeparator + region_zone ;
             }
             
             else
             {
               String namespace = "__";
               
                // printData namespace in vector name
               vecName = vecName + strVectorSeparator + namespace + strVectorSeparator + region_zone;
             }
             
                
         // if prefix is given then add it to vecName
         if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
           vecName = vecPrefix + strVectorSeparator + vecName;
         
         
         // If there is new vector then assign new vector id
         if(allKeys.get(vecName) == null)
           allKeys.put(vecName,"");
         
         if(indexResultMap.get(vecName) == null)
         {
           indexResultMap.put(vecName , vecSeqID++);
           String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
           cmonLog.debugLog(className, "printData", "","","Sending vector as : " + message);
           sendData(message);

         }
         else
         {
           cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
           String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
           sendData(message);
         }
       }
      }
      
     // pods Per Namespace or pods per node
      else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode"))
      {
        // Each key is one namespace or node entry from parsePodsPerElement. Its value list holds
        // counts in the order Running, Succeeded, Pending, Failed, Unknown.
        for (String n : podPerElement.keySet())
        {
           String vecName = n;
         // if prefix is given then add it to vecName
         if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
           vecName = vecPrefix + strVectorSeparator + vecName;

         // total sums all five phase counts; pods in any other phase are not counted.
         int total = podPerElement.get(n).get(0) + podPerElement.get(n).get(1) + 
             podPerElement.get(n).get(2) + podPerElement.get(n).get(3) + podPerElement.get(n).get(4); 

         
         if(allKeys.get(vecName) == null)
           allKeys.put(vecName, "");
         
         double running = 0,notRunning=0;
         
         // Guards the division: an entry with no counted pods reports 0 for both percentages.
         if(total > 0)
         {
           // The two percentages are the shares of index 2 (Pending) and index 3 (Failed). For
           // counts 6, 1, 2, 1, 0 the total is 10, and they come out as 20.0 and 10.0 before
           // fmtDouble.
           running = ((double) (podPerElement.get(n)).get(2) / total) * 100;
           notRunning = ((double) (podPerElement.get(n)).get(3) / total) * 100;
         }
             
         // key not assigned, new key
         if (!(indexResultMap.containsKey(vecName))) 
         {
           indexResultMap.put(vecName, vecSeqID++);

           cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + total + " " + podPerElement.get(n).get(0) + " " + podPerElement.get(n).get(1) 
                        + " " + podPerElement.get(n).get(2) + " " + podPerElement.get(n).get(3)+ " "+ Utils.fmtDouble(running) +" "+ Utils.fmtDouble(notRunning) + " "+podPerElement.get(n).get(4));
           // Values go out as total, the counts at indexes 0 to 3, the two percentages, then the
           // count at index 4.
           String message = indexResultMap.get(vecName) + ":" + vecName + "|" + total + " " + podPerElement.get(n).get(0) + " " + podPerElement.get(n).get(1) + " " + podPerElement.get(n).get(2) + " " + podPerElement.get(n).get(3)
           +" "+Utils.fmtDouble(running) + " "+ Utils.fmtDouble(notRunning)+ " "+ podPerElement.get(n).get(4) + "\n";
           sendData(message);          
         } 
         
         else
         {
            cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + total + " " + podPerElement.get(n).get(0) + " " + podPerElement.get(n).get(1) 
                   + " " + podPerElement.get(n).get(2)  + " " + podPerElement.get(n).get(3) + " " + Utils.fmtDouble(running) +" "+ Utils.fmtDouble(notRunning) + " " +podPerElement.get(n).get(4));
            String message = indexResultMap.get(vecName) + "|" + total + " " + podPerElement.get(n).get(0) + " " + podPerElement.get(n).get(1) + " " + podPerElement.get(n).get(2) + " " + podPerElement.get(n).get(3)
                +" "+Utils.fmtDouble(running) +" "+  Utils.fmtDouble(notRunning)+" "+podPerElement.get(n).get(4) + "\n";
            sendData(message);
          }
       
        }
      }
      
      else if(statsType.equalsIgnoreCase("podState"))
      {
        // podState keys are namespace and pod name; clusterName is prepended here.
        for (String k : podState.keySet()) 
        {
          String vecName=clusterName + strVectorSeparator + k;

          // if prefix is given then add it to vecName
          if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
            vecName = vecPrefix + strVectorSeparator + vecName;
          
          if(allKeys.get(vecName) == null)
             allKeys.put(vecName,"");

          if(indexResultMap.get(vecName) == null)
          {
            indexResultMap.put(vecName , vecSeqID++);
            String message = indexResultMap.get(vecName) + ":" + vecName + "|" + podState.get(k).printResult() + "\n";
            cmonLog.debugLog(className, "printData", "","",message);
            sendData(message);
          }
          else
          {
            String message = indexResultMap.get(vecName) + "|" + podState.get(k).printResult() + "\n";
            cmonLog.debugLog(className, "printData", "","",message);
            sendData(message);
          }
        }
      }
      
      //Kubernetes Volume Metrics
      else if (statsType.equalsIgnoreCase("volume"))
      {
        // Volume stats come as one entry per pod volume from the per-node summaries.
        ArrayList<KubernetesVolumeStats> stats = (ArrayList<KubernetesVolumeStats>)getAllNodesData(intIps1);
        
        if(stats == null || stats.size() == 0)
        {
          if(waitUpToNSample == maxVecPersistCount)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
            closeMonitor(); 
          }
          waitUpToNSample++;
          
          logEvent("Critical", "No data found that starts with given volume list- "+ stats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData","", "", "Unable to get volume stats = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
          return;
        }
        
        KubernetesVolumeStats k = null ;
        for(Iterator<KubernetesVolumeStats> p = stats.iterator(); p.hasNext();)
        {
          k=p.next();
          // Names are clusterName, node, namespace, pod and volume name.
          String vecName = clusterName + strVectorSeparator + k.getNodeName() + strVectorSeparator + k.getNameSpace() + strVectorSeparator + k.getPodName()
          + strVectorSeparator + k.getVolumeName();
          
           if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
              vecName = vecPrefix + strVectorSeparator + vecName;

           if(allKeys.get(vecName) == null)
            allKeys.put(vecName,"");
           
           if(indexResultMap.get(vecName) == null)
           {
             indexResultMap.put(vecName , vecSeqID++);
             cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
             String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
             sendData(message);
           }
           else
           {
             cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
             String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
             sendData(message);
           }
        }
      }
      //Memory Stats Monitor
      else if (statsType.equalsIgnoreCase("memory"))
      {
        // Memory stats come as one entry per pod from the per-node summaries.
        ArrayList<KubernetesMemoryStats> stats = (ArrayList<KubernetesMemoryStats>)getAllNodesData(intIps1);
        
        if(stats == null || stats.size() == 0)
        {
          if(waitUpToNSample == maxVecPersistCount)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit",executor,cmonLog);
            closeMonitor(); 
          }
          waitUpToNSample++;
          
          logEvent("Critical", "No data found that starts with given memory list- "+ stats + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData","", "", "Unable to get memory stats = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
          return;
        }
        
        KubernetesMemoryStats k = null ;
        for(Iterator<KubernetesMemoryStats> p = stats.iterator(); p.hasNext();)
        {
          k=p.next();
          // Names are clusterName, node, namespace and pod.
          String vecName = clusterName + strVectorSeparator + k.getNodeName() + strVectorSeparator + k.getNameSpace() + strVectorSeparator + k.getPodName();
          
           if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
              vecName = vecPrefix + strVectorSeparator + vecName;

           if(allKeys.get(vecName) == null)
            allKeys.put(vecName,"");
           
           if(indexResultMap.get(vecName) == null)
           {
             indexResultMap.put(vecName , vecSeqID++);
             cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", vector name = "  + vecName + ", data = " + k.printResult());
             String message = indexResultMap.get(vecName) + ":" + vecName + "|" + k.printResult() + "\n";
             sendData(message);
           }
           else
           {
             cmonLog.debugLog(className, "printData", "","","Vector id = " + indexResultMap.get(vecName) + ", data = " + k.printResult());
             String message = indexResultMap.get(vecName) + "|" + k.printResult() + "\n";
             sendData(message);
           }
        }
      }
      
      // kubernetes cluster stats
      else
      {
        // The remaining type is cluster. For it getAllNodesData returns int[7]: the Ready node
        // count, the five pod phase counts and the container count.
        int [] k = (int[]) getAllNodesData(intIps1);
        
        if(k == null)
        {
          if(waitUpToNSample == maxVecPersistCount)
          {
            closeMonitor(); 
          }
          waitUpToNSample++;
          
          logEvent("Critical", "No data found that starts with given node list- "+ k + " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount);
          cmonLog.errorLog(className, "printData","", "", "Unable to get cluster stats  = "  + baseURLPath+ " retry count = " + waitUpToNSample + " Max Retry Count = " + maxVecPersistCount); 
        }

         // The cluster vector is named by clusterName alone and takes no vecPrefix.
         String vecName = clusterName;

         if(allKeys.get(vecName) == null)
          allKeys.put(vecName,"");
         
         if(indexResultMap.get(vecName) == null)
         {
           indexResultMap.put(vecName , vecSeqID++);
           // Line order: Ready nodes, not-Ready nodes from noRunningNodes, then Running,
           // Succeeded, Pending, Failed and Unknown pods, and containers.
           sendData(indexResultMap.get(vecName) + ":" + vecName + "|" + k[0] + " " + noRunningNodes + " " + k[1] + " " + k[2] + " " + k[3] + " " + k[4] + " " + k[5] + " " + k[6] + "\n");
         }
         else
         {
           sendData(indexResultMap.get(vecName) + "|" + k[0] + " " + noRunningNodes + " " + k[1] + " " + k[2] + " " + k[3] + " " + k[4] + " " + k[5] + " " + k[6] + "\n");
         }
      }
      
      // getting all known vector names
      Set<String> oldVecList = Utils.getKeySet(indexResultMap);
      
   // Comparing new key set with old one and update occurrence table and if occurrence count reaches maxVecPersistCount then it is deleted
         StringBuffer vecList = new StringBuffer();
         // These five types keep a missing name for a grace period; every other type deletes it in
         // the same sample.
         if(statsType.equalsIgnoreCase("network") || statsType.equalsIgnoreCase("fileSystem") || statsType.equalsIgnoreCase("podState") || statsType.equalsIgnoreCase("volume") || statsType.equalsIgnoreCase("memory"))
         {
          for(String s:oldVecList)
          {
            if(allKeys.get(s) == null)
            {
              // The first missing sample stores 0, and each later one adds 1. With
              // maxVecPersistCount 5, a name reaches 5 on its sixth consecutive missing sample and
              // is deleted then.
              if(occuranceCountVecMap.get(s)==null)
              {
                occuranceCountVecMap.put(s,0);
              }
              else
              {
                occuranceCountVecMap.put(s,occuranceCountVecMap.get(s) + 1);  
              }
            }  
            else
            {
              // Any sample that contains the name resets its count, so only consecutive misses add
              // up.
              occuranceCountVecMap.put(s,0);
            }  
            if(allKeys.get(s) == null && occuranceCountVecMap.get(s) >= maxVecPersistCount)
            {
              cmonLog.debugLog(className, "printData", "","","key=" + s + ",Not found in current vector max occurance count="+occuranceCountVecMap.get(s) + "So sending delete vector.");
              vecList.append(indexResultMap.get(s)).append(":").append(s).append(" ");
              // Removing the name frees nothing in vecSeqID, so if the name returns it is
              // announced again with a new id.
              indexResultMap.remove(s);
              occuranceCountVecMap.put(s,0); //after deleting this vector reset its count
            }  
          }
         }
         else
         {
           // Without a grace period, any known name absent from this sample is deleted right away.
           for(String s:oldVecList)
           {
             if(allKeys.get(s) == null)
             {
               vecList.append(indexResultMap.get(s)).append(":").append(s).append(" ");
               indexResultMap.remove(s);
             }
           }  
         }
      
      
      // Preparing message with DELETE VECTOR header
      if(!vecList.toString().equals(""))
      {
        // All deleted entries go in one line as space-separated "id:name" pairs.
        String message = "DELETE_VECTOR|" + vecList.toString() + "\n";
        cmonLog.debugLogAlways(className, "printData", "","","Sending Delete Vector Message to NS/NDE = " + message);
        sendData(message);  
      }
    
      // Reached only after data was sent, so counting of empty samples starts over.
      waitUpToNSample = 0;
    }
    catch(Exception e)
    {
      cmonLog.debugLog(className, "printData","", "", "exception occured in printing attributes.");
      cmonLog.stackTraceLog(className, "printData","", "", "Exception - ",e);
      logEvent("Critical","Not able to generate data, please check the given url.");
    }
    
    finally{
    
    // Runs after early returns and exceptions too, so SAMPLE_END follows every SAMPLE_BEGIN.
    try{
      // sample end is sent on every exit path once the sample has begun
       if (sampleBegun)
       {
         String message = "SAMPLE_END\n";
         sendData(message);
       }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "printData","", "", "Exception in SAMPLE_END ", e);
      }
    
    }
  }

        

        // k8s pod state
        private HashMap<String,KubernetesPodStateModel> getPodsStateData()
        {
          // Builds one state model per pod from the pod list at baseURLPath, keyed by namespace
          // and pod name. It returns null when the request fails, the body is not JSON, the items
          // array is empty, or parsing throws; printData counts that as an empty sample. A
          // response without items gives an empty map.
          cmonLog.debugLog(className, "getPodsStateData", "", "", "method called.");
          String phase = "";
          
          try
          {
            String strResponse = sendRequestToServer(baseURLPath);
            if("".equals(strResponse))
              return null;
            
            JSONObject response = getJSONObject(strResponse);
            if(response == null)
            {
              cmonLog.errorLog(className, "getPodsStateData", "", "", "Response is not in JSON format.");
              return null;
            }

            HashMap<String,KubernetesPodStateModel> podVectorValueMap = new HashMap<String,KubernetesPodStateModel>();
            if(response.get("items") == null)
              return podVectorValueMap;
            
            JSONArray itemArr = (JSONArray) (response.get("items"));
            if(!itemArr.isEmpty())
            {
              for(Iterator itItemArr = itemArr.iterator(); itItemArr.hasNext(); )
              {
                String nameSpace = "";
                String strReady = "NaN";
                KubernetesPodStateModel podStateModel = null;

                JSONObject objItem = (JSONObject) itItemArr.next();
                if(objItem.get("metadata") != null)
                {
                  JSONObject objMetadata = (JSONObject) objItem.get("metadata");
                  
                  // A pod without a namespace is filed under default_namespace.
                  if(objMetadata.get("namespace") != null)
                    nameSpace = objMetadata.get("namespace").toString();
                   else
                     nameSpace = "default_namespace";
                  
                  // Pods without a name are left out.
                  if(objMetadata.get("name") != null)
                  {
                    String podName = objMetadata.get("name").toString();
                    String vector = nameSpace + strVectorSeparator + podName;
                    cmonLog.debugLog(className, "getPodsStateData", "", "","Namespace = " + nameSpace + ", Pod name = "+ podName + ", vector = " + vector );
                    
                    //set default podStateModel object
                    podStateModel = new KubernetesPodStateModel();
                    
                    JSONObject objStatus = (JSONObject) objItem.get("status");
                    if(objStatus.get("phase") != null)
                    {
                      phase = objStatus.get("phase").toString();
                      cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod phase = " + phase);
                      // Phases map to codes: Running 1, Pending 2, Failed 3, Unknown 4, Succeeded
                      // 5. Any other phase leaves the model's value unchanged.
                      if(phase.equalsIgnoreCase("Running"))
                        podStateModel.setPhase(1.0);
                      else if(phase.equalsIgnoreCase("Pending"))
                        podStateModel.setPhase(2.0);
                      else if(phase.equalsIgnoreCase("Failed"))
                        podStateModel.setPhase(3.0);
                      else if(phase.equalsIgnoreCase("Unknown"))
                        podStateModel.setPhase(4.0);
                      else if(phase.equalsIgnoreCase("Succeeded"))
                        podStateModel.setPhase(5.0);
                      cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod phase = " + phase + ", value = " + podStateModel.getPhase());
                    }                      
                    if(objStatus.get("conditions") != null)
                    {
                      JSONArray conditions = (JSONArray) objStatus.get("conditions");
                      if(!conditions.isEmpty())
                      {
                        for(Iterator itConditons = conditions.iterator(); itConditons.hasNext(); )
                        {
                          JSONObject objCond = (JSONObject) itConditons.next();
                          if(objCond.get("type") != null)
                          {
                            String condition = objCond.get("type").toString();
                            cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod condition " + condition);
                            int condVal = 0;
                            // Condition status maps to False 0, True 1, Unknown 2; a missing or
                            // different status stays 0.
                            if(objCond.get("status") != null)
                            {
                              String status = objCond.get("status").toString();
                              if(status.equalsIgnoreCase("False"))
                                condVal = 0;
                              else if(status.equalsIgnoreCase("True"))
                                condVal = 1;
                              else if(status.equalsIgnoreCase("Unknown"))
                                condVal = 2;
                              cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod condition " + condition + ", status = " + status + ", value = " + condVal);
                            }
                            // calculate all pods state vector values
                            if(condition.equalsIgnoreCase("Initialized"))
                              podStateModel.setInitialized(condVal);
                            if(condition.equalsIgnoreCase("Ready"))
                              podStateModel.setReady(condVal);
                            if(condition.equalsIgnoreCase("ContainersReady"))
                              podStateModel.setContainersReady(condVal);
                            if(condition.equalsIgnoreCase("PodScheduled"))
                              podStateModel.setPodScheduled(condVal);
                          }
                        }
                      }
                    }
                    
                    // add all calculated vector into podVectorMap against vector name
                    podVectorValueMap.put(vector, podStateModel);
                  }
                }            
              }
            }
            else
            {
              cmonLog.errorLog(className, "getPodsStateData", "", "", "Item array is empty");
              return null;
            }
            return podVectorValueMap;
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "getPodsStateData", "", "", "Caught Exception: " , ex);
          }
          
          return null;
        }

          

        /**
         * Reads the node list and returns a map of node name to creationTimestamp, refilling
         * regionZoneMap on the way. Region and zone come from the failure-domain beta labels, with
         * default_region and default_zone as fallbacks. It returns null on an empty response,
         * non-JSON, a body without items, or any parse error.
         */
        private HashMap<String,String> getNodeNameTimeMap()
        {
          cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "method called.");
          
          HashMap<String,String> nodenameTimeMap = new HashMap<String,String>();

          try
          {
            // Built directly rather than through baseURLPath, which holds the pod list for the ip
            // type.
            String url = urlPrefix + hostIp + "/api/v1/nodes";
            String strResponse = sendRequestToServer(url);
            if("".equals(strResponse))
              return null;

            JSONObject response = getJSONObject(strResponse);
            if(response == null)
            {
              cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
              return null;
            }
            
            if(!response.containsKey("items"))
            {
              cmonLog.errorLog(className, "getNodeNameTimeMap", "", "", "response is invalid for url = " + url + " response = " + response);
              return null;
            }

            JSONArray arr = (JSONArray) response.get("items");
            Iterator itr = arr.iterator();
            while(itr.hasNext())
            {
              JSONObject ob = (JSONObject) itr.next();
              JSONObject meta = (JSONObject) ob.get("metadata");
              String nodeName = meta.get("name").toString();
              String creationTime = meta.get("creationTimestamp").toString();

              JSONObject labels = (JSONObject) meta.get("labels");
              String region = "default_region";
              Object obj = labels.get("failure-domain.beta.kubernetes.io/region");
              if(obj != null)
              {
                region = obj.toString();
              }
              String zone = "default_zone";
              obj = labels.get("failure-domain.beta.kubernetes.io/zone");
              if(obj != null)
              {
                zone = obj.toString();
              }
              // Stored with strVectorSeparator between region and zone, so the text drops straight
              // into the ip vector name.
              regionZoneMap.put(nodeName, region + strVectorSeparator + zone);
              nodenameTimeMap.put(nodeName, creationTime);
            }
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "getNodeNameTimeMap", "", "", "Exception in parsing node response ", ex);
            return null;
          }

          cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "Node time map = " + nodenameTimeMap);
          return nodenameTimeMap;
        }

        
        /*
        This method uses to set kuber container FS stats.
        */
        private void setKuberContainerFSStats(JSONObject status,
                        ArrayList<KuberContainerFSstats> kuberContainerFSstatsList, Set<KubernetesNodeStats> nodeStats)
        {
              // Turns one node's stats summary into one file system entry per container. The
              // node's region and zone are looked up in nodeStats by exact name. A node not found
              // there, which includes every node that was not Ready, adds nothing.
              cmonLog.debugLog(className, "setKuberContainerFSStats", "", "","method called. where node list  = " + nodeStats.toString());

          try
          {
            JSONObject nodeObject = (JSONObject) status.get("node");
            String nodeName = nodeObject.get("nodeName").toString();
            
            String regionName = "";
            String zoneName = "";
            /*
             * 
                              "pods": [
                                {
                                    "podRef": {
                                        "name": "heapster-745201126-0m4fg",
                                        "namespace": "kube-system",
                                        "uid": "85bc1576-3176-11e7-8413-42010af0006f"
                                        },
                                    "cpu": {},
                                    "memory": {},
                                    "network": {}
                                
                                }
              
              ]*/
            
            if(nodeStats != null && nodeStats.size() > 0)
            {
              for(KubernetesNodeStats ns : nodeStats)
              {
                if(ns.getNodeName() != null && ns.getNodeName().equals(nodeName))
                {
                  regionName = ns.getRegionName();
                  zoneName = ns.getZoneName();
                  cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "node name = " + nodeName + " belongs to region = " + regionName + " where zone is = " + zoneName);
                  break;
                }
              }
            }

            if(regionName.equals("") || zoneName.equals(""))
            {
              cmonLog.errorLog(className, "setKuberContainerFSStats", "", "", "no region and zone found for node name = " + nodeName + " hence excluding furthur processing for this node.");
              return;
            }
            
            JSONArray pods = (JSONArray) status.get("pods");
            cmonLog.debugLog(className, "setKuberContainerFSStats", "", "","Number of pods:- " + pods.size() + " in node - "  + nodeName);
            
            Iterator itr = pods.iterator();
            while(itr.hasNext())
            {
              JSONObject podsObj = (JSONObject) itr.next();
              JSONObject podRef = null;
              JSONArray containers = null;
              KuberContainerFSstats kuberContainerFSstats = null;
              JSONObject rootfs=null;
              if(podsObj.get("podRef") != null)
              {
                podRef = (JSONObject) podsObj.get("podRef");
                if(podRef.get("name") != null)
                {
                  String podName = podRef.get("name").toString();
                  if(podRef.get("namespace") != null)
                  {
                    String nameSpace = podRef.get("namespace").toString();

                    //container object on the node
                    if(podsObj.get("containers") != null)
                    {
                      containers = (JSONArray) podsObj.get("containers");
                      int len = containers.size();
                      cmonLog.debugLog(className, "setKuberContainerFSStats", "", "","Number of containers are- " + len + " in pod : - "  + podName);
                      Iterator contItr = containers.iterator();
                      while(contItr.hasNext())
                      {
                        kuberContainerFSstats = new KuberContainerFSstats();
                        JSONObject cntrObj = (JSONObject) contItr.next();                        
                        // set container fs stats in MB and node info
                        kuberContainerFSstats.setRegionName(regionName);
                        kuberContainerFSstats.setZoneName(zoneName);
                        kuberContainerFSstats.setNodeName(nodeName);
                        kuberContainerFSstats.setNameSpace(nameSpace);
                        kuberContainerFSstats.setPodName(podName);
                        kuberContainerFSstats.setContainerName(cntrObj.get("name").toString());
                        rootfs = (JSONObject) cntrObj.get("rootfs");
                        // rootfs byte counts are stored in MB, for example 2147483648 bytes as
                        // 2048.0; inode counts stay raw.
                        kuberContainerFSstats.setAvailableBytes(getByteToMB(Utils.getDoubleValueFromObject(rootfs.get("availableBytes").toString())));
                        kuberContainerFSstats.setCapacityBytes(getByteToMB(Utils.getDoubleValueFromObject(rootfs.get("capacityBytes").toString())));
                        kuberContainerFSstats.setInodesFree(Utils.getDoubleValueFromObject(rootfs.get("inodesFree").toString()));
                        kuberContainerFSstats.setInodes(Utils.getDoubleValueFromObject(rootfs.get("inodes").toString()));
                        // Resource limits and requests are added later by
                        // setContainerResourceMetrics, which matches on node, namespace, pod and
                        // container.
                        kuberContainerFSstatsList.add(kuberContainerFSstats);
                      }
                    }  
                  }
                }
              }
            }
          }
          catch(Exception e)
          {
            cmonLog.stackTraceLog(className, "setKuberContainerFSStats", "", "","Caught Exception json obj =" + status.toJSONString(), e);
          }
        }


        /**
         * Adds one entry per deployment from a deployments list response, keyed by namespace and
         * name. getAllNodesData requests the same deployments URL once per node, so the same keys
         * are written several times per sample, and the last response handled wins.
         */
        private void setKuberDeploymentReplicas(JSONObject status,  HashMap<String,ArrayList<Integer>> repMap)
        {
          cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","method called.");
          try
          {
            JSONObject objItem = null;
            JSONArray items = (JSONArray) status.get("items"); // get all deployments
            cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","Number of all deployments- " + items.size());
            
            Iterator itr = items.iterator();
            while(itr.hasNext())
            {
              String replicaName = "";
              objItem = (JSONObject) itr.next();
              if(objItem.containsKey("metadata"))
        	{
                  replicaName = ((JSONObject)objItem.get("metadata")).get("name").toString();
                  String nameSpace = ((JSONObject)objItem.get("metadata")).get("namespace").toString();
                  String replicaVectorName = nameSpace + strVectorSeparator + replicaName;
                	
                  cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Replica Name getting as: - " + replicaName + " and pod name space = " + nameSpace);
                  
                  // Four zeros are placed first. add(index, value) inserts rather than replaces,
                  // so each value read pushes the zeros right, and indexes 0 to 3 end up as
                  // desired, available, updated, unavailable. For replicas 3, available 2 and
                  // updated 3 the list becomes [3, 2, 3, 1, 0, 0, 0, 0]. A missing key leaves a
                  // zero in its slot.
                  ArrayList<Integer> replicaList = new ArrayList<Integer>(4);
                  replicaList.add(0,0);
                  replicaList.add(1,0);
                  replicaList.add(2,0);
                  replicaList.add(3,0);
                  JSONObject deploymentStatus = null;
                  if(objItem.containsKey("status"))
                  {
                    deploymentStatus = (JSONObject) objItem.get("status");
                    if(deploymentStatus.containsKey("replicas"))
                    {
                      String replicas = deploymentStatus.get("replicas").toString();
                      cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","Number of desired replicas-  " + replicas);
                      replicaList.add(0,Utils.getIntValueFromObject(replicas));
                    }
                    if(deploymentStatus.containsKey("availableReplicas"))
                    {
                      String availableReplicas = deploymentStatus.get("availableReplicas").toString();
                      cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of available replicas-  " + availableReplicas);
                      replicaList.add(1,Utils.getIntValueFromObject(availableReplicas));
                    }
                    if(deploymentStatus.containsKey("updatedReplicas"))
                    {
                      String updatedReplicas = deploymentStatus.get("updatedReplicas").toString();
                      cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","Number of updated replicas-  " + updatedReplicas);
                      replicaList.add(2,Utils.getIntValueFromObject(updatedReplicas));
                    }
                  }
                  int unAvailableReplicas = 0;
                  try
                  {
                    // Unavailable is desired minus available, clamped at 0, so 3 desired and 2
                    // available give 1.
                    unAvailableReplicas = replicaList.get(0) - replicaList.get(1);
                    if(unAvailableReplicas < 0)
                      unAvailableReplicas =0;
                  }
                  catch(Exception ex)
                  {
                    cmonLog.stackTraceLog(className, "setKuberDeploymentReplicas", "", "","Getting  Exception: - ", ex);
                  }
                  cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "","Number of unavailable replicas-  " + unAvailableReplicas);
                  replicaList.add(3,unAvailableReplicas);
                  repMap.put(replicaVectorName, replicaList);
        	}
            }                                             	
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "setKuberDeploymentReplicas", "", "", "Caught Exception", ex);
          }
          
        }

        
        
        private double getByteToGB(double Bytes)
        {
          return (Bytes/(1024 * 1024)/1024);
        }

        
        /**
         * Divides by 1048576; 10485760 bytes gives 10.0.
         */
        private double getByteToMB(double Bytes)
        {
          return (Bytes/(1024 * 1024));
        }

        
        private void setKuberClusterStats(JSONObject objItemArrJson, int[] inArr)
        {
          cmonLog.debugLog(className, "setKuberClusterStats", "", "", "method called.");
          try
          {
            JSONObject objItem = null;
            JSONArray itemArr = (JSONArray) objItemArrJson.get("items"); // get all pods
            JSONObject objStatusJson = null;
            Iterator dplItr = itemArr.iterator();
            
            while(dplItr.hasNext())
            {
              objItem = (JSONObject) dplItr.next();
              objStatusJson = (JSONObject) objItem.get("status");
              // get phase
              String phase = objStatusJson.get("phase").toString();
              if("Running".equalsIgnoreCase(phase))
                inArr[1]++;
              else if("Succeeded".equalsIgnoreCase(phase))
                inArr[2]++;
              else if("Pending".equalsIgnoreCase(phase))
                inArr[3]++;
              else if("Failed".equalsIgnoreCase(phase))
                inArr[4]++;
              else if("Unknown".equalsIgnoreCase(phase))
                inArr[5]++;
              
              // check containers is there or not in this pod
              if(objStatusJson.containsKey("containerStatuses"))
              {
                JSONArray contStatJsonArr = (JSONArray) objStatusJson.get("containerStatuses");
                int containerInPodSizes = contStatJsonArr.size();
                inArr[6] = inArr[6] + containerInPodSizes;
              }
            }
            
            cmonLog.debugLog(className, "setKuberClusterStats", "", "", "Number of running pods:- " + inArr[1]);
            cmonLog.debugLog(className, "setKuberClusterStats", "", "", "Total containers in list - " + inArr[6]);
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "setKuberClusterStats", "", "", "Caught Exception", ex);
          }
        
        }

        
        /*
          This method uses to set pod network stats
         */
        private void setPodNetworkStats(JSONObject status, ArrayList<KuberPodNetworkStats> kuberStatList, Set<KubernetesNodeStats> nodeStats)
        {
          // Turns one node's stats summary into one network entry per pod, with pod uptime in
          // hours. The node lookup in nodeStats ignores case, unlike the file system path. A node
          // not found there contributes nothing.
          cmonLog.debugLog(className, "setPodNetworkStats", "", "", "method called.");
          try
          {
            JSONObject nodeObject = (JSONObject) status.get("node");
            String nodeName = nodeObject.get("nodeName").toString();
            
            String regionName = "";
            String zoneName = "";
            for(KubernetesNodeStats ns : nodeStats)
            {
              if(ns.getNodeName().equalsIgnoreCase(nodeName))
              {
                regionName = ns.getRegionName();
                zoneName = ns.getZoneName();
                cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Found region  = " + regionName + ", zone name =" + zoneName  + ", for pod object's node name = " +nodeName) ;

                break;
              }
            }
            if(regionName.equals("") || zoneName.equals(""))
            {
              cmonLog.errorLog(className, "setPodNetworkStats", "", "", "Node  = " + nodeName + " , does not having zone and region info in node list hence excluding it'z response.");
              return;
            }

            JSONArray pods = (JSONArray) status.get("pods");
            cmonLog.debugLog(className, "setPodNetworkStats", "", "","Number of pods:- " + pods.size() + " in node - "  + nodeName);
            
            KuberPodNetworkStats kuberPodSats = null;
            Iterator itr = pods.iterator();
            while(itr.hasNext())
            {
              JSONObject podsObj = (JSONObject) itr.next();              
              JSONObject podRef = (JSONObject) podsObj.get("podRef");
              kuberPodSats = new  KuberPodNetworkStats();
              // set node and pod info
              kuberPodSats.setNodeName(nodeName);
              kuberPodSats.setPodName(podRef.get("name").toString());
              
              // startTime is required. A pod without it throws, and the outer catch drops the rest
              // of this node's pods.
              String startTime = podsObj.get("startTime").toString();
              cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Got pod start time from json response = " + startTime);
              
             
              try
              {
                // Parsed with podDateFormat in timeZone. A parse failure is logged, and the pod is
                // still added without an uptime.
                SimpleDateFormat df = new SimpleDateFormat(podDateFormat);
                df.setTimeZone(TimeZone.getTimeZone(timeZone));
                Date d = df.parse(startTime);

                // get timestamp of startTime
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                long startTimeStamp = calendar.getTimeInMillis();
 
                Calendar cal = Calendar.getInstance();
                long currTimeStamp = cal.getTimeInMillis();
 
                long elapsedtimeInMillSec = currTimeStamp - startTimeStamp;

                cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Start Time = " + startTimeStamp  + ", currTime Time = " + currTimeStamp + ", elapsedtime Time = " + elapsedtimeInMillSec);

                // Milliseconds to hours: 5400000 ms elapsed gives 1.5.
                double elapsedTime = (elapsedtimeInMillSec/(double)1000)/3600;
                // set pod uptime in hours.
                kuberPodSats.setPodUpTime(String.valueOf(elapsedTime));
              }
              catch(Exception ex)
              {
                cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "Exception in setting pod uptime = ", startTime, ex);
              }
              
              kuberPodSats.setRegionName(regionName);
              kuberPodSats.setZoneName(zoneName);
              kuberPodSats.setNameSpace(podRef.get("namespace").toString());
              cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Going to set data into model for region = "+ regionName + " , zone =" + zoneName + " , nodename =" + nodeName + ", namespace = " + kuberPodSats.getNameSpace() + " and pod name =" + kuberPodSats.getPodName());
              
              // Without a network block, all four values are sent as NaN.
              if(podsObj.get("network") == null)
              {
                kuberPodSats.setRecievedBytes("NaN");
                kuberPodSats.setRecievedErrors("NaN");
                kuberPodSats.setTransBytes("NaN");
                kuberPodSats.setTransErrors("NaN");
              }
              else
              {
                //Network Stats
                JSONObject objNetwork = (JSONObject)podsObj.get("network");
                Set<String> key = objNetwork.keySet();
                // Keys other than the four below are ignored.
                for(String k : key)
                {
                  if(k.equals("rxBytes"))
                  {
                    double rxBytesVal = Utils.getDoubleValueFromObject(objNetwork.get(k).toString());
                    rxBytesVal = rxBytesVal/128; //We have to store KB/s so divide bytes/s by 128 to convert into kb/s due to 1024/8 = 128
                    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received KB:- " + rxBytesVal);
                    kuberPodSats.setRecievedBytes(String.valueOf(rxBytesVal));
                  }
                  else if(k.equals("rxErrors"))
                  {
                    double rxErrorsVal = Utils.getDoubleValueFromObject(objNetwork.get(k).toString());
                    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received Errors:- " + rxErrorsVal);
                    kuberPodSats.setRecievedErrors(String.valueOf(rxErrorsVal));
                  }
                  else if(k.equals("txBytes"))
                  {
                    double txBytesVal = Utils.getDoubleValueFromObject(objNetwork.get(k).toString());
                    txBytesVal = txBytesVal/128; //We have to store KB/s so divide bytes/s by 128 to convert into kb/s due to 1024/8 = 128
                    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction KB:- " + txBytesVal);
                    kuberPodSats.setTransBytes(String.valueOf(txBytesVal));
                  }
                  else if(k.equals("txErrors"))
                  {
                    double txErrorsVal = Utils.getDoubleValueFromObject(objNetwork.get(k).toString());
                    cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction Errors:- " + txErrorsVal);
                    kuberPodSats.setTransErrors(String.valueOf(txErrorsVal)); 
                  }  
                }   
              }

                kuberStatList.add(kuberPodSats);
            }
          }
          catch(Exception e)
          {
            cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "","Caught Exception where json response =" + status.toJSONString() + "===========", e);
          }
        }


  /**
   * Fetches the whole pod list and adds its counts into overAllNodesValue through
   * parseOverAllPods. It returns false on an empty response, non-JSON or an exception, and leaves
   * the counts as they were.
   */
  private boolean getOverAllPods (int[] overAllNodesValue) {
    cmonLog.debugLog(className, "getOverAllPods", "", "", "method called. Stats Type = " + statsType);
    String url = null, responseJson = "";

    try {
      url = urlPrefix + hostIp + "/api/v1/pods";

      responseJson = sendRequestToServer(url);

      if ("".equals(responseJson)) {
        return false;
      }

      JSONObject jsonObject = getJSONObject(responseJson);

      if(jsonObject == null) {
        cmonLog.errorLog(className, "getOverAllPods", "", "", "Response is not in JSON format.");

        return false;
      }


      return parseOverAllPods(jsonObject,overAllNodesValue);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getOverAllPods", "", "", "Caught Exception: ", e);
    }
    return false;

  }


  /**
   * Counts each pod's phase into slots 1 to 5 (Running, Succeeded, Pending, Failed, Unknown) and
   * adds the length of containerStatuses to slot 6. Slot 0 is not touched. A body without items
   * counts nothing and still returns true.
   */
  private boolean parseOverAllPods(JSONObject podData, int[] overAllNodesValue) {
    cmonLog.debugLog(className, "parseOverAllPods", "", "", "method called.");

    try {
      if (podData.containsKey("items")) {
        JSONArray items = (JSONArray) podData.get("items");

        String phase;
        JSONObject spec, status;
        Object podAge = null, containerNames = null, podIps = null;
        String name = "unassigned";
        JSONArray containerStatuses;

        for (Object Object : items) {
          JSONObject data = (JSONObject) Object;

          spec = (JSONObject) data.get("spec");
          name = "unassigned";
          
          // The node name is only used in debug lines; pods with no node show as unassigned.
          if(spec.get("nodeName") != null) {
        	  name = spec.get("nodeName").toString(); 
          }

          status = (JSONObject) data.get("status");
          phase = status.get("phase").toString();

          if (phase.equalsIgnoreCase("Running")) {
        	  overAllNodesValue[1]++;
            cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: "+name+" Running Pods :"+ overAllNodesValue[1]+"podStatus"+phase);
          } else if (phase.equalsIgnoreCase("Succeeded")) {
        	  overAllNodesValue[2]++;
            cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Succeeded Pods :"+ overAllNodesValue[2]+"podStatus"+phase);
          } else if (phase.equalsIgnoreCase("Pending")) {
        	  overAllNodesValue[3]++;
            cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Pending Pods :"+ overAllNodesValue[3]+"podStatus"+phase);
          } else if (phase.equalsIgnoreCase("Failed")) {
        	  overAllNodesValue[4]++;
            cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Failed Pods :"+ overAllNodesValue[4]+" podStatus"+phase);
          } else if (phase.equalsIgnoreCase("Unknown")) {
        	  overAllNodesValue[5]++;
            cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Unknown Pods :"+ overAllNodesValue[5]+"podStatus"+phase);
          }

          if(status.containsKey("containerStatuses")) {
        	  containerStatuses = (JSONArray) status.get("containerStatuses");
        	  overAllNodesValue[6] += containerStatuses.size();
          cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Container :"+ overAllNodesValue[6]+"podStatus"+phase);
          }
        }  // Items For-Each
      }  // If items in data

      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOverAllPods", "", "", "Caught Exception in parsing over all cluster stats", e);
    }

    return false;
  }


  /**
   * Expands the Ready node list into per-node requests and merges the answers into the result
   * shape for statsType. cluster gets int[7], network, fileSystem, volume and memory get a list of
   * entries, and deploymentReplicas gets a map. Requests run in parallel on threadExecuter and are
   * handled in completion order. Any exception returns null.
   */
  private Object getAllNodesData(Set<KubernetesNodeStats> nodeStatsList) {
    cmonLog.debugLog(className, "getAllNodesData", "", "", "method called.with node list - " + nodeStatsList);

    
    try {
    	
    	// cluster needs only the node count and one pod list request, so it returns here without
    	// using the pool.
    	if(statsType.equalsIgnoreCase("cluster")){
    		
    		int[] overAllNodesValue = new int[7];
        	
        	//total nodes
        	overAllNodesValue[0] = nodeStatsList.size();
        	
        	//running pods       	
        	overAllNodesValue[1] = 0;
        	
        	//Succeeded Pods
        	overAllNodesValue[2] = 0;
        	
        	//pending pods
        	overAllNodesValue[3] = 0;
        	
        	//failed pods
        	overAllNodesValue[4] = 0;
        	
        	//Unknown pods
        	overAllNodesValue[5] = 0;
        	
        	//conatainers
        	overAllNodesValue[6] = 0;
        	
    		// A failed pod fetch is only logged; the array still goes out with the node count and
    		// zero pod counts.
    		if(getOverAllPods(overAllNodesValue) == false) {
    	          cmonLog.errorLog(className, "getAllNodesData", "", "", "Error in fetching pods from kubernates. Stats type =  " + statsType + ", URL = " + (urlPrefix + hostIp + "/api/v1/pods"));
    	    }
        	return overAllNodesValue;  
    		
    	}
    	
      // One URL per Ready node. The order of the set decides submission order only.
      ArrayList<String> urls = new ArrayList<String>();

      // Iterate over all nodes and create urls
      for (KubernetesNodeStats node : nodeStatsList) {
        String url = "";

        
        if(statsType.equalsIgnoreCase("cluster")){
        	url = urlPrefix + hostIp + "/api/v1/proxy/nodes/" + node.getNodeName() + "/pods";
        } else if(statsType.equalsIgnoreCase("deploymentReplicas")) {
          // deploymentReplicas uses the cluster-wide deployments list, which is the same for every
          // node.
          url = urlPrefix + hostIp + "/apis/apps/v1/deployments";
        } else {
    		  // Kube version "v2" uses the nodes/<name>/proxy path, older versions the proxy/nodes/<name> path
    		  if(KubeVersion.equalsIgnoreCase("v2")){
    			// Kubelet stats summary, reached through the API server's node proxy.
    			url = urlPrefix + hostIp +  "/api/v1/nodes/" + node.getNodeName() + "/proxy/stats/summary";	
    		  } else{
    			 
    			  url = urlPrefix + hostIp + "/api/v1/proxy/nodes/" + node.getNodeName() + "/stats/summary";
    			  
    		  }        	  
    	  }
        

        cmonLog.debugLog(className, "getAllNodesData", "", "", "Created url  = " + url + " to hand over to new thread.");
        urls.add(url);
      }

      // The pool is sized once. A node list with no entries at this first call makes
      // newFixedThreadPool throw, which the catch turns into null.
      if (threadExecuter == null) {
        cmonLog.debugLogAlways(className, "getAllNodesData", "", "", "Creating thread pool with " + urls.size() + " threads.");
        threadExecuter = Executors.newFixedThreadPool(urls.size());
      }

      ArrayList<KuberPodNetworkStats> podNetworkStats = new ArrayList<KuberPodNetworkStats>();
      ArrayList<KuberContainerFSstats> podFileSystemStats = new ArrayList<KuberContainerFSstats>();
      HashMap<String, ArrayList<Integer>> deploymentReplicas = new HashMap<String, ArrayList<Integer>>();
      ArrayList<KubernetesVolumeStats> podVolumeStats = new ArrayList<KubernetesVolumeStats>();
      ArrayList<KubernetesMemoryStats> podMemoryStats = new ArrayList<KubernetesMemoryStats>();


      CompletionService<String> cs = new ExecutorCompletionService<String>(threadExecuter);
      int count = 0, submitRqCnt = 0;

      for (String url : urls) {
        // Each URL becomes a KuberDataReader whose call runs the inner sendRequestToServer on a
        // pool thread.
        KuberDataReader je = new KuberDataReader(url);

        cs.submit(je);
        count++;
        submitRqCnt++;
      }

      cmonLog.debugLog(className, "getAllNodesData", "", "", "Total number of request sent=" + submitRqCnt);
      while (count > 0) {
        // take blocks until the next request finishes, so results are merged in completion order.
        // count reaches 0 once every submitted request has been taken.
        Future<String> future = cs.take();
        String response = future.get(); // Retrieves the result.

        // A null result from call is logged and skipped.
        if (response == null) {
          cmonLog.errorLog(className, "getAllNodesData", "", "", "Response for component is not found, hence not going to set data.");
        } else {
          JSONObject jsonObject = getJSONObject(response);

          if(statsType.equalsIgnoreCase("network")) {
            setPodNetworkStats(jsonObject, podNetworkStats, nodeStatsList);
          } else if(statsType.equalsIgnoreCase("fileSystem")) {
            setKuberContainerFSStats(jsonObject, podFileSystemStats, nodeStatsList);
          } else if(statsType.equalsIgnoreCase("deploymentReplicas")) {
            setKuberDeploymentReplicas(jsonObject, deploymentReplicas);
          } else if(statsType.equalsIgnoreCase("volume")) {
        	  setKuberVolumeStats(jsonObject,podVolumeStats);
          } else if(statsType.equalsIgnoreCase("memory")) {
        	  setKuberMemoryStats(jsonObject, podMemoryStats);
          }
        }
        count--;
      }

      // Step : Set resource metrics with container FSStats
      if(statsType.equalsIgnoreCase("network")) {
        return podNetworkStats;
      } else if(statsType.equalsIgnoreCase("fileSystem")) {
        // File system entries receive CPU and memory limits and requests from the pod list before
        // they are returned.
        setContainerResourceMetrics(podFileSystemStats);

        return podFileSystemStats;
      } else if(statsType.equalsIgnoreCase("deploymentReplicas")) {
        return deploymentReplicas;
      } else if(statsType.equalsIgnoreCase("volume")) {
          return podVolumeStats;
      } else if(statsType.equalsIgnoreCase("memory")) {
          return podMemoryStats;
      } else {
          return  null;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "", "Caught Exception", e);
    }
    
    return null;
  }


  /**
   * Adds one memory entry per pod in one node's stats summary that has a podRef name and a memory
   * block. The node name falls back to unassigned. Byte and fault counts are stored as read,
   * without unit conversion.
   */
  private void setKuberMemoryStats(JSONObject responseJson, ArrayList<KubernetesMemoryStats> memoryStats) {
	    cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "method called.");
	    try {
	       JSONObject node,podRef,memoryObj;
	        JSONArray pods;
	        String podName = "",nodeName = "unassigned";
	        String  namespace = "default_namespace";
	        if(responseJson.get("node") != null) {
	    		node = (JSONObject) responseJson.get("node");
	    		if(node.get("nodeName") != null) {
	    			nodeName = node.get("nodeName").toString();
	    		}
	    	}
	    	if(responseJson.get("pods") != null) {
	    		pods = (JSONArray) responseJson.get("pods");
	    		cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Number of pods:- " + pods.size() + " in node - " + nodeName );
	    		if(pods.isEmpty() == false) {
	    			for(Object pod : pods) {
	    				JSONObject memoryData = (JSONObject) pod;
	    				if(memoryData.get("podRef") != null) {
	    					podRef = (JSONObject) memoryData.get("podRef");
	    					if(podRef.get("name") != null) {
	    						podName = podRef.get("name").toString();
	    						if(podRef.get("namespace") != null) {
	    						 namespace = podRef.get("namespace").toString();
	    						}
	    						
	    						if(memoryData.get("memory") != null) {
	    							/**
	    							 *  creating object for memory
	    							 */
	    							memoryObj = (JSONObject) memoryData.get("memory");
	    							if(memoryObj.equals("") == false && memoryObj != null){
	    								Set memoryObjKeys = memoryObj.keySet();
	        							KubernetesMemoryStats memoryStat = new KubernetesMemoryStats();
										memoryStat.setNodeName(nodeName);
										memoryStat.setPodName(podName);
										memoryStat.setNameSpace(namespace);
										cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Going to set data into model for nodename =" + memoryStat.getNodeName()+", namespace = "+memoryStat.getNameSpace()+" and pod name ="+memoryStat.getPodName());
	        							// Only the six known keys are copied; any others are
	        							// ignored.
	        							for(Object memoryObjKey : memoryObjKeys){
	        								if(memoryObjKey.equals("usageBytes")){
	        									double usageBytesVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Usage Bytes :- " + usageBytesVal);
	        									memoryStat.setUsageBytes(usageBytesVal);
	        								}else if(memoryObjKey.equals("workingSetBytes")) {
	        									double workingSetBytesVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "WorkingSet Bytes :- " + workingSetBytesVal);
	        									memoryStat.setWorkingSetBytes(workingSetBytesVal);
	        								}else if(memoryObjKey.equals("rssBytes")) {
	        									double rssBytesVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Rss Bytes :- " + rssBytesVal);
	        									memoryStat.setRssBytes(rssBytesVal);
	        								}else if(memoryObjKey.equals("pageFaults")) {
	        									double pageFaultVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Page Faults :- " + pageFaultVal);
	        									memoryStat.setPageFaults(pageFaultVal);
	        								}else if(memoryObjKey.equals("majorPageFaults")) {
	        									double majorPageFaultVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Major Page Faults :- " + majorPageFaultVal);
	        									memoryStat.setMajorPageFaults(majorPageFaultVal);
	        								}else if(memoryObjKey.equals("availableBytes")) {
	        									double availableBytesVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Available Bytes :- " + availableBytesVal);
	        									memoryStat.setAvailableBytes(availableBytesVal);
	        								}
	        							}
	        							memoryStats.add(memoryStat);
	    							}
	    						}	    						
	    					}
	    				}
	    				
	    						
	    			}
	    		}
	    	}
	    }catch(Exception e){
	    	cmonLog.stackTraceLog(className, "setKuberMemoryStats", "", "", "Caught Exception where json response =" + responseJson.toJSONString() +"=" , e);
	    }
  }

  /**
   * Adds one entry per element of each pod's volume array in one node's stats summary. Each entry
   * carries the node, namespace and pod names, with byte and inode counts as read.
   */
  private void setKuberVolumeStats(JSONObject responseJson, ArrayList<KubernetesVolumeStats> volumeStats) {
	    cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "method called.");
	    try {
	    	JSONObject node,podRef,volumeObj;
	    	JSONArray pods, volume;
	    	String podName = "",nodeName = "unassigned";
		    String  namespace = "default_namespace";
	    	if(responseJson.get("node") != null) {
	    		node = (JSONObject) responseJson.get("node");
	    		if(node.get("nodeName") != null) {
	    			nodeName = node.get("nodeName").toString();
	    		}
	    	}
	    	if(responseJson.get("pods") != null) {
	    		pods = (JSONArray) responseJson.get("pods");
	    		if(pods.isEmpty() == false) {
	    			cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Number of pods:- " + pods.size() + " in node - " + nodeName );
		    		for(Object pod : pods) {
		    			JSONObject podData = (JSONObject) pod;
		    			if(podData.get("podRef") != null) {
		    				podRef = (JSONObject) podData.get("podRef");
		    				if(podRef.get("name") != null) {
		    					podName = podRef.get("name").toString();
		    					if(podRef.get("namespace") != null) {
		    						 namespace = podRef.get("namespace").toString();
		    						}
		    					if(podData.get("volume") != null) {
		    						volume = (JSONArray) podData.get("volume");
		    						if(volume.isEmpty()==false) {
		    							// Each volume gets its own stats object, so a pod with
		    							// three volumes adds three entries.
		    							for(int i=0;i<volume.size();i++){
		    								volumeObj = (JSONObject) volume.get(i);
		    								Set volumeObjKeys = volumeObj.keySet();
		    								KubernetesVolumeStats volumeStace = new KubernetesVolumeStats();
											volumeStace.setNodeName(nodeName);
											volumeStace.setPodName(podName);
											volumeStace.setNameSpace(namespace);
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Going to set data into model for nodename =" + volumeStace.getNodeName()+", namespace = "+volumeStace.getNameSpace()+" and pod name ="+volumeStace.getPodName());
		    								for(Object volumeObjKey : volumeObjKeys){
		    									if(volumeObjKey.equals("availableBytes")){
		    										double availableBytesVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Available Bytes :- " + availableBytesVal);
		    										volumeStace.setAvailableBytes(availableBytesVal);		    										
		    									}else if(volumeObjKey.equals("capacityBytes")) {
		    										double capacityBytesVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Capacity Bytes :- " + capacityBytesVal);
		    										volumeStace.setCapacityBytes(capacityBytesVal);		    										
		    									}else if(volumeObjKey.equals("usedBytes")) {
		    										double usedBytesVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Used Bytes :- " + usedBytesVal);
		    										volumeStace.setUsedBytes(usedBytesVal);		    										
		    									}else if(volumeObjKey.equals("inodesFree")) {
		    										double inodesFreeVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes free :- " + inodesFreeVal);
		    										volumeStace.setIndexNodesFree(inodesFreeVal);		    										
		    									}else if(volumeObjKey.equals("inodes")) {
		    										double inodesVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes :- " + inodesVal);
		    										volumeStace.setIndexNodes(inodesVal);		    										
		    									}else if(volumeObjKey.equals("inodesUsed")) {
		    										double inodesUsedVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index nodes Used :- " + inodesUsedVal);
		    										volumeStace.setIndexNodesUsed(inodesUsedVal);		    										
		    									}else if(volumeObjKey.equals("name")) {
		    										if(volumeObj.get(volumeObjKey) != null && volumeObj.get(volumeObjKey).equals("") == false){
		    											String volumeName = volumeObj.get(volumeObjKey).toString();
			        									volumeStace.setVolumeName(volumeName);
			        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name :- " + volumeStace.getVolumeName());
		    										} else {
		    											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name is null or blank so we will skip the vector for nodename =" + volumeStace.getNodeName()+", namespace = "+volumeStace.getNameSpace()+" and pod name ="+volumeStace.getPodName());
		    										}
		    										
		    									}
		    								}
		    								volumeStats.add(volumeStace);
		    							}
		    						}
		    					}
		    				}
		    			}
		    			
		    			
		    		}
	    		}
	    	}
	    	
	    }catch(Exception e) {
	    	cmonLog.stackTraceLog(className, "setKuberVolumeStats", "", "", "Caught Exception where json response =" + responseJson.toJSONString() +"=" , e);
	    }
  }


  /**
   * This function is used to set the resource metrics in file system stats objects
   * @param list container file system stats to update
   * @return true if the pods response was processed, false otherwise
   */
  private boolean setContainerResourceMetrics(ArrayList<KuberContainerFSstats> list){

    // Fetches the pod list and, for each container in a pod spec, finds the file system entry with
    // the same node, pod, namespace and container. It copies that container's resource limits and
    // requests into the entry. Memory goes through getMemoryConvertedUnits to bytes, and CPU
    // through getCpuConvertedUnits to millicores. Entries with no match keep their defaults.
    cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "method called, File sytem stats list =" + list);

    try {
      //hitting url for api pods to get its resource metrics
      String urlToGetReousrces = urlPrefix + hostIp + "/api/v1/pods";

      //sending request to server url
      String response = sendRequestToServer(urlToGetReousrces);

      if( "".equals(response)){
        cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "response for url =" + urlToGetReousrces + " is not found.");
        return false;
      }

      //converting response into json object
      JSONObject jsonOBJ = getJSONObject(response);

      if(jsonOBJ == null){
        cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "Response is not in JSON format.");
        return false;
      }

      //gettin items
      JSONArray jArray = (JSONArray) jsonOBJ.get("items");

      //iterating value for a json object
      for (Iterator iterator = jArray.iterator(); iterator.hasNext();){
        JSONObject investor = (JSONObject) iterator.next();

        //getting metadata
        JSONObject metadataJsonOBJ = (JSONObject) investor.get("metadata");
        String podName = (String)metadataJsonOBJ.get("name");
        String nameSpace = (String)metadataJsonOBJ.get("namespace");

        //getting spec
        JSONObject specJSONoject = (JSONObject) investor.get("spec");

        String nodeName = (String)specJSONoject.get("nodeName");

        //getting all container in spec as json array
        JSONArray containers = (JSONArray) specJSONoject.get("containers");

        //iterating over containers to get container name,memory and cpu resource
        for (Iterator iterator1 = containers.iterator(); iterator1.hasNext();){
          JSONObject containerJsonOBJ = (JSONObject) iterator1.next();
          String containerName = (String)containerJsonOBJ.get("name");

          //compare it with stats file system object name variables
          for(KuberContainerFSstats fsContainerStat : list) {
            // All four names must match exactly; the loop stops at the first matching entry.
            if(fsContainerStat.getNodeName().equals(nodeName) && fsContainerStat.getPodName().equals(podName) && fsContainerStat.getNameSpace().equals(nameSpace) && fsContainerStat.getContainerName().equals(containerName)){
              cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Resource found for node name = " + nodeName + " , pod name =" + podName + " , name space = " + nameSpace + " , container name = " + containerName);
              //getting resources from container json obj
              JSONObject resourceJsonOBJ = (JSONObject) containerJsonOBJ.get("resources");

              JSONObject limitJsonOBJ = null;
              JSONObject requestJsonOBJ = null;

              //for getting resources object
              Object memoryResourceObj = null; 
              Object cpuResourceObj = null;

              //getting keys from resource json object
              Set<String> resKeys = resourceJsonOBJ.keySet();

              cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Resource json =" + resourceJsonOBJ);

              for(String key : resKeys){
                //finding limit key
                if(key.equals("limits")){
                  limitJsonOBJ = (JSONObject) resourceJsonOBJ.get("limits");
                }
                //finding request
                if(key.equals("requests")){
                  requestJsonOBJ = (JSONObject) resourceJsonOBJ.get("requests");
                }             
              }

              //getting limit
              if(limitJsonOBJ != null){
                // getting key set from limit json obj
                Set<String> limitResKeySet = limitJsonOBJ.keySet();

                cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limitJsonOBJ = " + limitJsonOBJ + " and keyset =" + limitResKeySet);

                for(String limitKey : limitResKeySet){
                  cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limit key = " + limitKey);
                    if(limitKey.equals("memory")){
                      memoryResourceObj = limitJsonOBJ.get(limitKey);
                      // A memory value of "512Mi" is stored as 536870912 bytes.
                      fsContainerStat.setMemoryLimit(getMemoryConvertedUnits((String)memoryResourceObj));
                    }else if(limitKey.equals("cpu")){
                      cpuResourceObj = limitJsonOBJ.get(limitKey);
                      // A CPU value of "500m" is stored as 500, and "2" as 2000.
                      fsContainerStat.setCpuLimit(getCpuConvertedUnits((String)cpuResourceObj));
                    }
                }//for loop end
              }//if limitJsonOBJ!= null end

              //getting request resource
              if(requestJsonOBJ != null){
                //getting reserKeySet from requestJsonOBJ
                Set<String> requestResKeySet = requestJsonOBJ.keySet();

                cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "requestJsonOBJ = " + requestJsonOBJ + " and requestResKeySet =" + requestResKeySet);

                for(String requestKey : requestResKeySet){
                  cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "reqKey key = " + requestKey);

                  if(requestKey.equals("memory")){
                    memoryResourceObj = requestJsonOBJ.get(requestKey);
                    fsContainerStat.setMemoryRequest(getMemoryConvertedUnits((String)memoryResourceObj));
                  }else if(requestKey.equals("cpu")){
                    cpuResourceObj = requestJsonOBJ.get(requestKey);
                    fsContainerStat.setCpuRequest(getCpuConvertedUnits((String)cpuResourceObj));
                  }
                }//end of for loop of getting resErrkey set
              }//if requestJsonOBJ != null condition end
              break;
            }//end of if condition when node = match and podname match and namespace match and container name match
          }//end of for loop on list of file system object for modifying CPU and memory request 
        }//end of containers for loop
      }//end of for loop items
      cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "List of conatiner stats object = " + list);
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setContainerResourceMetrics", "", "", "Exception in getting conatiner resource metrics", e);
    }
    return false;
  }

  @Override
  public boolean parseOption(String[] args) {
    // Reads the Getopt options into fields, then checks combinations: -h is required, -s must name
    // a known type, header mode allows only seven types, at most one of -f, -t and -A may be
    // given, and -u and -p go together. Each failed check goes through usage. A number that does
    // not parse in -O, -r, -o or -R throws to the catch, which returns false before those checks
    // run.
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try {
      int opt;

      boolean hFlag = false;
      boolean PFlag = false;
      boolean UFlag = false;
      boolean fFlag = false;
      boolean uFlag = false;
      boolean pFlag = false;
      boolean XFlag = false;
      boolean iFlag = false;
      boolean NFlag = false;
      boolean TFlag = false;
      boolean sFlag = false;
      boolean tFlag = false;
      boolean dFlag = false;
      boolean ZFlag = false;
      boolean OFlag = false; 
      boolean RFlag = false;
      boolean oFlag = false;
      boolean RlFlag = false;
      boolean aFlag = false;
      boolean CFlag = false;

      // Long names map onto the same letters as the short option string below. D, E and n take no
      // argument.
      LongOpt[] longOptions = new LongOpt[25];
      longOptions[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longOptions[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOptions[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOptions[3] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOptions[4] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOptions[5] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOptions[6] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOptions[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOptions[8] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOptions[9] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOptions[10] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOptions[11] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOptions[12] = new LongOpt("timeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longOptions[13] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longOptions[14] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');
      longOptions[15] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOptions[16] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longOptions[17] = new LongOpt("isNamespace", LongOpt.NO_ARGUMENT, null, 'n');
      longOptions[18] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOptions[19] = new LongOpt("serviceAccFile",LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longOptions[20] = new LongOpt("apiVersion",LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longOptions[21] = new LongOpt("cluster",LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longOptions[22] = new LongOpt("isDebug",LongOpt.NO_ARGUMENT, null, 'D');
      longOptions[23] = new LongOpt("isEncryptPwd",LongOpt.NO_ARGUMENT, null, 'E');
      longOptions[24] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');



      // Ignore errors printed by getopt
      Getopt g = new Getopt(className, args, "h:P:U:f:N:T:u:p:X:i:r:w:s:t:d:Z:O:o:R:a:A:v:nED", longOptions);
      // Getopt's own messages are turned off. Unknown options arrive as '?' and are only logged.
      g.setOpterr(false); //We will print our own error

      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          case 'h':
            hostIp = getAndCheckOptArg(hFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + hostIp);
            hFlag=true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;    
          case 'P':
            String mytport = getAndCheckOptArg(PFlag, opt, g);
            try {
              // Only the numeric format is checked here; the value is stored as given.
              port = Integer.parseInt(mytport);
            } catch (NumberFormatException ex) {
              usage("Port should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the port  = " + port);
            PFlag=true;
            break;
          case 'U':
            String str = getAndCheckOptArg(UFlag, opt, g);
            // -U expects host:port; for example "proxy:3128" gives host proxy and port 3128.
            String proxy[] = str.split(":");
            if (proxy.length < 2) {
              usage("Invalid Proxy URL: " + str + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            proxyHost = proxy[0];
            try {
              proxyPort = Integer.parseInt(proxy[1]);
            } catch (NumberFormatException ex) {
              usage("Invalid Poxy Port: " + proxy[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + str);
            UFlag=true;
            break;
          case 'f':
            kubeTokenPath = getAndCheckOptArg(fFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath); 
            fFlag=true;
            break;
          case 'u':
            userName = getAndCheckOptArg(uFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + userName);
            uFlag=true;
            break;
          case 'p':
            password = getAndCheckOptArg(pFlag, opt, g);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password.");
            pFlag=true;
            break;
          case 'E':
            isEncryptedPassword = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Encrypted Password.");
            break;
          case 'X':
            vecPrefix = getAndCheckOptArg(XFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vecPrefix);
            // NOPREFIX is stored as an empty string, which the name builders treat as no prefix.
            if (vecPrefix.equalsIgnoreCase("NOPREFIX")) {
              vecPrefix = ""; 
            }
            XFlag=true;
            break;
          case 'i':
            String mytinterval = getAndCheckOptArg(iFlag, opt, g);
            iFlag=true;
            interval = cmonUtils.ValidateInterval(mytinterval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            break;
          case 'N':
            proxyUser = getAndCheckOptArg(NFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + proxyUser);
            NFlag=true;
            break;
          case 'T':
            proxyPassword = getAndCheckOptArg(TFlag, opt, g);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password.");
            TFlag=true;
            break;
          case 's':
            statsType = getAndCheckOptArg(sFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stats type = " + statsType);
            sFlag = true;
            break;
          case 't':
            KUBETOKEN = getAndCheckOptArg(tFlag, opt, g);
            // -1 tells runOnce not to reload the token from kubeTokenPath.
            lastModifiedTime = -1;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
            tFlag=true;
            break;
          case 'd':
            podDateFormat = getAndCheckOptArg(dFlag,opt,g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the podDateFormat  = " + podDateFormat);
            dFlag=true;
            break;
          case 'a':
            urlPrefix = getAndCheckOptArg(aFlag,opt,g);
            urlPrefix = urlPrefix+"://";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + urlPrefix);
            aFlag=true;
            break; 
          case 'Z':
            timeZone = getAndCheckOptArg(ZFlag,opt,g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the timeZone  = " + timeZone);
            ZFlag=true;
            break;
          case 'O':
            // Sets both the grace count for deleting vectors and the limit on empty samples.
            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(OFlag, opt, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter  = " + maxVecPersistCount);
            OFlag = true;
            break;
          case 'r':
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(RFlag, opt, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
            RFlag = true;
            break;
          case 'o':
            int connTimeout = Integer.parseInt(getAndCheckOptArg(oFlag, opt, g));
            // Given in seconds and stored in milliseconds, so 30 becomes 30000. Zero or a negative
            // value keeps the existing timeout.
            if(connTimeout > 0)
              urlTimeout = connTimeout*1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            oFlag=true;
            break;
          case 'n':
            isNameSpaceAvailable = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "NameSpace = " + isNameSpaceAvailable);
            break;
          case 'R':
            // The read timeout follows the same seconds-to-milliseconds rule.
            int readTimeOut = Integer.parseInt(getAndCheckOptArg(RlFlag, opt, g));
            if(readTimeOut > 0)
              urlReadTimeout = readTimeOut*1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
            RlFlag=true;
            break;
          case 'A':
            ServiceAccPath = getAndCheckOptArg(AFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
            AFlag=true;
            break;
          case 'v':
            KubeVersion = getAndCheckOptArg(vFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting version of kubernetes  = " + KubeVersion);
            vFlag=true;
            break;
          case 'w':
            clusterName = getAndCheckOptArg(CFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster name is  = " + clusterName);
            CFlag=true;
            break; 
          case '?':
            // Unknown options are ignored
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
      if(!hFlag){
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option -h/--host <hostIP> is missing", executor, cmonLog );
        usage("Mandatory option -h/--host <hostIP> is missing.");
      }
      // Names are compared ignoring case, so "Network" is accepted too.
      if(!(statsType.equalsIgnoreCase("network") || statsType.equalsIgnoreCase("cluster") || statsType.equalsIgnoreCase("fileSystem") || statsType.equalsIgnoreCase("nodeStats") || statsType.equalsIgnoreCase("deploymentReplicas") || statsType.equalsIgnoreCase("ip") || statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode") || statsType.equalsIgnoreCase("volume") || statsType.equalsIgnoreCase("podState") || statsType.equalsIgnoreCase("memory")))
      {
        usage("Stats Type should be " + "networks/cluster/fileSystem/nodeStats/deploymentReplicas/ip/podsPerNamespace/podsPerNode/volume/podState/memory.");
      }

      // Header mode builds names only for these seven types.
      if (!(statsType.equalsIgnoreCase("network") || statsType.equalsIgnoreCase("fileSystem") || statsType.equalsIgnoreCase("deploymentReplicas") || statsType.equalsIgnoreCase("nodeStats") || statsType.equalsIgnoreCase("ip") || statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) && printLevel.equalsIgnoreCase("header"))
      {
        usage("Stats Type header only applicable for " + "network" + "/" + "fileSystem" + "/" + "nodeStats" + "/" + "deploymentReplicas" + "/" + "ip" + "/" + "podsPerNamespace" + "/" + "podsPerNode" + " stats");
      }

      // Token sources exclude each other: any two of -f, -t and -A fail.
      if( fFlag && tFlag || fFlag && AFlag || tFlag && AFlag){
        Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog );
        usage("Applicable only for one kubetoken");
      }

      // Username and password must be given together.
      if((uFlag && !pFlag) || (!uFlag && pFlag)){
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "For basic authentication Username or Password is required", executor, cmonLog );
        usage("For basic authentication Username or Password is required.");
      }

      //appending stats type to keep className unique
      className = className+"-"+statsType;

      // className now carries the stats type, such as cm_kubernetes_stats_ex-network, for log
      // lines.
      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
  }


  /**
   * Returns the Basic password, decrypting it on each call when -E is set. Pool threads call it
   * through the inner sendRequestToServer as well.
   */
  public synchronized String getPassword() {
    cmonLog.debugLog(className, "getPassword", "", "", "method called");
    if (isEncryptedPassword)
      return cmonUtils.decryptText(password);
    else
      return password;
  }



  /**
   * this method returns JSON OBJ fromm JSON string response
   * @param responseText response text holding a JSON object
   * @return parsed JSON object, or null if the response is empty or cannot be parsed
   */
  private JSONObject getJSONObject(String responseText) {
    // Parses a body into a JSONObject after cutting it to the span from the first { to the last }.
    // It returns null for null, blank, brace-less or unparsable text.
    cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + responseText);

    try {
      if(responseText == null || responseText.trim().equals("")){
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }

      // From here the text always ends with a newline, so the check below always takes the
      // extracting branch.
      if(!responseText.endsWith("\n")) {
        responseText = responseText + "\n";
      }

      String startDelimiter = "{", endDelimiter = "}", fromString;
      if (!responseText.startsWith(startDelimiter) || !responseText.endsWith(endDelimiter)) {
        // Extract response data
        int start = responseText.indexOf(startDelimiter), end = responseText.lastIndexOf(endDelimiter);
        // For "{"items":[]}" plus a newline the span is the whole object. With no { at all,
        // indexOf gives -1 and substring throws, and the method returns null.
        fromString = responseText.substring(start, end + 1);
      } else {
        fromString = responseText;
      }

      JSONParser jsonSimpleParser = new JSONParser();
      JSONObject jsonObj = (JSONObject) jsonSimpleParser.parse(fromString);
      cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format ");
      return jsonObj;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
    }
    return null;
  }



  /**
   * Fetches the list at baseURLPath, which callers point at the node list, and returns the Ready
   * nodes from parseNodesIP. It returns null for an empty response, non-JSON, no Ready nodes or an
   * exception; printData treats null as an empty sample.
   */
  private Set<KubernetesNodeStats> getInternalIpFromNodeUrl() {
		final String method = "getInternalIpFromNodeUrl";

		cmonLog.debugLog(className, method, "", "", "method called.");
		
		try {
			
			// All nodes
			String strJSONOut = sendRequestToServer(baseURLPath);
			
			if("".equals(strJSONOut)) {
				return null;
			}
			
			JSONObject jsonOut = getJSONObject(strJSONOut);
			if (jsonOut == null) {
				cmonLog.errorLog(className, method, "", "", "Response is not in JSON format.");
				return null;
			}
			
			// parseNodesIP also counts not-Ready nodes in noRunningNodes as a side effect.
			Set<KubernetesNodeStats> nodeSet = parseNodesIP(jsonOut);
			if (nodeSet == null || nodeSet.size() == 0) {
			    cmonLog.errorLog(className, method, "", "", "Getting error in finding internal ip of nodes." );
				return null;
			}
			
			return nodeSet;
			
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, method, "", "", "Caught Exception: ", e);
		}
		return null;
	}


    /**
     * Builds pod counts per namespace or per node. It needs the pod list and also the node list,
     * because nodes supply the region and zone in per-node names.
     */
    private HashMap<String, ArrayList<Integer>> getPodsPerElement() {
      final String method = "getPodsPerElement";

      cmonLog.debugLog(className, method, "", "", "method called.");
      try {
        
        // All pods
        String strJSONOut = sendRequestToServer(baseURLPath);
        
        // Case when request response is empty then return
        if("".equals(strJSONOut)) {
          return null;
        }
        
        JSONObject jsonOut = getJSONObject(strJSONOut);
        if (jsonOut == null) {
            cmonLog.errorLog(className, method, "", "", "Response is not in JSON format.");
            return null;
        }
        
        // All nodes
        baseURLPath = urlPrefix + hostIp + "/api/v1/nodes";
        // getInternalIpFromNodeUrl reads baseURLPath, so the field is pointed at the node list for
        // this call and set back to the pod list right after.
        Set<KubernetesNodeStats> nodeSet = getInternalIpFromNodeUrl();

        // Back to all pods
        baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
        if (nodeSet == null) { 
        	cmonLog.errorLog(className, method, "", "", "Node objects details could not found for url = " + baseURLPath + " hence skip furhter processing.");
        	return null;
        }
        
        // Returns HashMap of pods per namespace or per node based on stats type
        HashMap<String, ArrayList<Integer>> podsPerElemMap = parsePodsPerElement(jsonOut, nodeSet);
        
        // An empty map, such as one from a pod list with no items, is reported as an invalid
        // response and returns null.
        if (podsPerElemMap == null || podsPerElemMap.size() == 0) {
          cmonLog.errorLog(className, method, "", "", "Getting error in finding namespaces or nodes in pod list. Invalid response received from url = " + baseURLPath + " Response = " + jsonOut);
          logEvent("CRITICAL", "Invalid json response received from url = " + baseURLPath + " Response is dumped in file = " + errorLogfileName);
          return null;
        }
        
        return podsPerElemMap;
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, method, "", "", "Caught Exception: ", e);
      }
      return null;
    }


    /**
     * Fetches Running pods with their IPs, retrying every interval until parsePodStats yields at
     * least one. Empty bodies, non-JSON, no usable pods and exceptions each raise retry. Once
     * retry reaches maxRetryConnection, the next pass closes the monitor. It returns only a
     * non-empty set.
     */
    private Set<KubernetesPodStats> getIpAndNameFromPodUrl() {
		
		final String method = "getIpAndNameFromPodUrl";

		cmonLog.debugLog(className, method, "", "", "method called.");
    	int retry = 0 ;
		while (true) {
			try {

				baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
				String strJSONOut = sendRequestToServer(baseURLPath);

				// Empty response
				if(strJSONOut == null || strJSONOut.equals(""))
				{
					if(retry >= maxRetryConnection)
					{
						Utils.logErrorMsg(className, outToClient, "ERR_E293","Current retry exceed maximum retry limit", executor, cmonLog);
						cmonLog.debugLogAlways(className, method, "", "", "Monitor retry to get data from URL= "+baseURLPath+" has been reached to maximum limit =" + maxRetryConnection + ", hence closing monitor");
						closeMonitor();
					} else {
						cmonLog.debugLogAlways(className, method, "", "", "Monitor is retrying to get data from URL= "+baseURLPath+" with retry ="+retry);
						retry++;
					}
					Thread.sleep(interval);
				} else {

					// Even a non-empty body closes the monitor when earlier passes have already
					// used up the retry budget.
					if(retry >= maxRetryConnection)
					{
						Utils.logErrorMsg(className, outToClient, "ERR_E293","Current retry exceed maximum retry limit", executor, cmonLog);
						cmonLog.debugLogAlways(className, method, "", "", "Monitor retry to get Expected JSON data from URL= "+baseURLPath+" has been reached to maximum limit =" + maxRetryConnection + ", hence closing monitor");
						closeMonitor();
					}

					JSONObject jsonOut = getJSONObject(strJSONOut);
					if (jsonOut == null) {
							cmonLog.errorLog(className, method, "", "", "Response is not in JSON format : " + jsonOut);
							retry++;
							cmonLog.debugLogAlways(className, method, "", "", "Monitor is retrying to get data Expected JSON data from URL= "+baseURLPath+" with retry ="+retry);
							Thread.sleep(interval);
							continue;
					}

					Set<KubernetesPodStats> extractedPodStats = parsePodStats(jsonOut);
					if (extractedPodStats == null || extractedPodStats.size() == 0 ) {
					    cmonLog.errorLog(className, method, "", "", "Getting error in finding ip and names of pods and nodes in json." + jsonOut );
						retry++;
						cmonLog.debugLogAlways(className, method, "", "", "Monitor is retrying to get data Expected JSON data from URL= "+baseURLPath+" with retry ="+retry);
						Thread.sleep(interval);
						continue;
					}

					return extractedPodStats;
				
				}
			
			} catch (Exception e) {
				cmonLog.stackTraceLog(className, method, "", "", "Caught Exception: ", e);
				retry++;
				cmonLog.debugLogAlways(className, method, "", "", "Monitor is retrying to get data Expected JSON data from URL= "+baseURLPath+" with retry ="+retry);
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e1) {
					cmonLog.stackTraceLog(className, method, "", "", "Caught Exception Sleeping thread: ", e);
				}
			}

		}
	}


	// Extract node stats of the ready nodes
	private Set<KubernetesNodeStats> parseNodesIP(JSONObject jsonInput) {
		
		// Returns one KubernetesNodeStats per node whose Ready condition is True, with region and
		// zone from labels, the unschedulable flag, and CPU, memory and pod capacity and
		// allocatable values. A node whose Ready status is anything else adds 1 to noRunningNodes.
		// A node with no Ready condition is neither kept nor counted. A body without items returns
		// null.
		final String method = "parseNodesIP";

		cmonLog.debugLog(className, method, "", "", "method called.");
		
		try {
			Set<KubernetesNodeStats> nodeObjSet = null;
			String nodeName = null;
			String zoneName =null;
			String regionName =null;
			KubernetesNodeStats nodeObj = null;
 
			// Checking 'items' is available to proceed further for each node in 'items' array
			if (jsonInput.containsKey("items")) {
				JSONArray itemsArr = (JSONArray) jsonInput.get("items");
				cmonLog.debugLog(className, method, "", "", "Number of nodes running is - " + itemsArr.size());
				
				Iterator<JSONObject> nodesIterator = itemsArr.iterator();
				
				nodeObjSet = new HashSet<KubernetesNodeStats>();
				// Iterate each Node JSON object
				while(nodesIterator.hasNext()) {
					
					JSONObject nodeJsonObj = nodesIterator.next();
					
					JSONObject metaDataJSON = (JSONObject)nodeJsonObj.get("metadata");
					JSONObject specJSON = (JSONObject)nodeJsonObj.get("spec");
					cmonLog.debugLog(className, method, "", "", "Spec Response = "  + specJSON);

					// unschedulable appears only when set. When it is absent the node is recorded
					// as 0.
					Set set = specJSON.keySet();
					String nodeSchedulable = null;
					for (Object key : set) {
						String keyName = (String) key;
						if (keyName.equals("unschedulable")) {
							nodeSchedulable = String.valueOf(specJSON.get("unschedulable"));
							cmonLog.debugLog(className, method, "", "", "unSchedulable  = "  + nodeSchedulable);
							break;
						}
					}
					
					JSONObject labelJson = (JSONObject) metaDataJSON.get("labels");
					
					// Check if zone/region key is present, else use default names
					regionName = "default_region";
					// Nodes without the failure-domain labels get default_region and default_zone.
					Object tempVal = labelJson.get("failure-domain.beta.kubernetes.io/region");
					if(tempVal != null) {
						regionName = tempVal.toString();
					}
					zoneName = "default_zone";
					 tempVal = labelJson.get("failure-domain.beta.kubernetes.io/zone");
					if(tempVal != null) {
						zoneName = tempVal.toString();
					}
					// Get Node Name
					nodeName = metaDataJSON.get("name").toString();
										
					// Conditions from the 'status' JSON object
					JSONObject statusJSON = (JSONObject)nodeJsonObj.get("status");
					JSONArray conditionsArr = (JSONArray) statusJSON.get("conditions");
					
					Iterator<JSONObject> conditionsIterator = conditionsArr.iterator();
					// Iterate each condition and check if type is Ready and extract status accordingly
					while(conditionsIterator.hasNext()) {
						JSONObject condJsonObj = conditionsIterator.next();
						if("Ready".equalsIgnoreCase(condJsonObj.get("type").toString())) {
							// Case when node is not in Ready state, just ignore this node for stats
							if(!("True".equalsIgnoreCase(condJsonObj.get("status").toString()))) {
								noRunningNodes++;
								break;
							}
				        	
				        	nodeObj = new KubernetesNodeStats();
				            nodeObj.setNodeName(nodeName);
				            nodeObj.setZoneName(zoneName);
				            nodeObj.setRegionName(regionName);
				            // unschedulable
				            if(nodeSchedulable != null && nodeSchedulable.equals("true")) {
				            	nodeObj.setSchedulable((byte)1);
				            } else {
				            	nodeObj.setSchedulable((byte)0);
				            }
				            // Node.capacity.cpu, Node.capacity.memory
				            // Capacity.cpu can be in count or milliValue 
							if(statusJSON.containsKey("capacity")) {
								JSONObject capacityJsonObj = (JSONObject) statusJSON.get("capacity");
								// CPU is stored in millicores, so a capacity of "4" becomes 4000
								// and "3920m" stays 3920.
								int capCPU = getCpuConvertedUnits(capacityJsonObj.get("cpu").toString());
								cmonLog.debugLog(className, method, "", "", "Capacity CPU:- " + capCPU);
								nodeObj.setCpuCapacity(capCPU);
								// Capacity.Memory can be in Ki,Mi,Gi
								double capMemory = getMemoryConvertedUnits(capacityJsonObj.get("memory").toString());
								cmonLog.debugLog(className, method, "", "", "Capacity Memory:- " + capMemory);
								nodeObj.setMemoryCapacity(capMemory);
								double capPods = Utils.getDoubleValueFromObject(capacityJsonObj.get("pods").toString());
								cmonLog.debugLog(className, method, "", "", "Capacity Pods:- " + capPods);
								nodeObj.setPodCapacity(capPods);
							}
							
							if(statusJSON.containsKey("allocatable")) {
								JSONObject allocatableJsonObj = (JSONObject) statusJSON.get("allocatable");
								// Allocatable.cpu can be in count or milliValue format
								int allocatableCpu = getCpuConvertedUnits(allocatableJsonObj.get("cpu").toString());
								cmonLog.debugLog(className, method, "", "", "Allocatable CPU:- " + allocatableCpu);
								nodeObj.setAllocatableCpu(allocatableCpu);
								
								// Allocatable.memory can be in Ki,Mi,Gi format
								double allocatableMemory = getMemoryConvertedUnits(allocatableJsonObj.get("memory").toString());
								cmonLog.debugLog(className, method, "", "", "Allocatable Memory:- " + allocatableMemory);
								nodeObj.setAllocatableMemory(allocatableMemory);
								
								double allocatablePod = Utils.getDoubleValueFromObject(allocatableJsonObj.get("pods").toString());
								cmonLog.debugLog(className, method, "", "", "Allocatable Pods:- " + allocatablePod);
								nodeObj.setAllocatablePod(allocatablePod);
							}
							
				            // Only the first Ready condition of a node is considered; the loop
				            // stops after it.
				            nodeObjSet.add(nodeObj);
														
							// Here, no need to iterator more
							break;
						}
					}
				}
				
			}
		
			return nodeObjSet;
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, method, "", "", "Caught Exception", e);
		}
		return null;
	}

	 
	// Method will parse pod list and generate data for each namespace|node
	private HashMap<String, ArrayList<Integer>> parsePodsPerElement(JSONObject jsonInput, Set<KubernetesNodeStats> nodeObjSet) {
		
		// Counts pods by phase into one list per element: per namespace as clusterName plus
		// namespace, or per node as clusterName, region, zone and node. In namespace mode a
		// clusterName Overall entry also sums every pod. Region and zone come from nodeObjSet by
		// exact node name, so pods on nodes that are not Ready, or not yet scheduled, use
		// default_region and default_zone.
		final String method = "parsePodsPerElement";

		cmonLog.debugLog(className, method, "", "", "method called. Node List = " + nodeObjSet);

		try {
		  HashMap<String, ArrayList<Integer>> podPerElemMap = new HashMap<String, ArrayList<Integer>>();
			String podStatus = null;
			String vecName = null;
			String resNodeName =null;
			String resNodeRegion = "default_region";
			String resNodeZone = "default_zone";
			String resPodNamespace = "default_namespace";
      String overAllName = clusterName;
      String overAllDes = clusterName;
      
			
			// Checking 'items' is available to proceed further for each pod in 'items' array
			if (jsonInput.containsKey("items")) {
				JSONArray itemsArr = (JSONArray) jsonInput.get("items");
				Iterator<JSONObject> nodesIterator = itemsArr.iterator();
			
				// Iterate each Pod JSON object
				while(nodesIterator.hasNext()) {
					JSONObject podJsonObj = nodesIterator.next();				
					JSONObject metaJsonObj = (JSONObject) podJsonObj.get("metadata");
					
					// Defaults are reset for each pod so that values from the previous pod do not
					// carry over.
					resNodeRegion = "default_region";
					resNodeZone = "default_zone";
					 resPodNamespace = "default_namespace";
					if((metaJsonObj.get("namespace"))!=null)
					{
						 resPodNamespace = metaJsonObj.get("namespace").toString();
					}
					// Pod name is read but not mapped anywhere
					metaJsonObj.get("name").toString();
					 
					
					// Get node name of the pod
					JSONObject specJsonObj = (JSONObject) podJsonObj.get("spec");
					// Pods not yet placed on a node are grouped under the node name unassigned.
					if(specJsonObj.get("nodeName") != null) {
						resNodeName = specJsonObj.get("nodeName").toString(); 
					} else {
						resNodeName = "unassigned";
					}
					
					// Find region and Zone of the node 
					Iterator<KubernetesNodeStats> nodeIterator = nodeObjSet.iterator() ;
					while (nodeIterator.hasNext()){
						KubernetesNodeStats node = nodeIterator.next();
						if(node.getNodeName().equals(resNodeName)){
							resNodeRegion=node.getRegionName();
							resNodeZone=node.getZoneName();
							cmonLog.debugLog(className, method, "", "", "found node name = " + resNodeName + " , pod name space = " + resPodNamespace + ", in node repsonse object, hence mapping it's region name = " + resNodeRegion 
									+ ", zone name = "+ resNodeZone +" , from node reposne object");
							break;
						}
						
					}
					if(statsType.equalsIgnoreCase("podsPerNamespace")) {
						vecName = clusterName + strVectorSeparator + resPodNamespace;
            // The Overall key is clusterName, the separator, then the word Overall.
            overAllName = overAllDes + strVectorSeparator + "Overall";
					} else {
						vecName = clusterName + strVectorSeparator + resNodeRegion + strVectorSeparator + resNodeZone + strVectorSeparator + resNodeName;
						cmonLog.debugLog(className, method, "", "", "vec name = " + vecName);
           
					}
					
					// Counts of Running, Succeeded, Pending, Failed and Unknown pods
					if(podPerElemMap.get(vecName) == null) {
						// Five counters in the order Running, Succeeded, Pending, Failed, Unknown.
						// A pod in any other phase leaves its entry at all zeros.
						ArrayList<Integer> valsList = new ArrayList<Integer>(5);
						valsList.add(0,0);
						valsList.add(1,0);
						valsList.add(2,0);
						valsList.add(3,0);
						valsList.add(4,0);
						podPerElemMap.put(vecName,valsList);
					}

          // The lowercase spelling still matches, because equalsIgnoreCase is used.
          if(statsType.equalsIgnoreCase("podspernamespace")) {
              if(podPerElemMap.get(overAllName) == null) {
                ArrayList<Integer> valsList = new ArrayList<Integer>(5);
                valsList.add(0,0);
                valsList.add(1,0);
                valsList.add(2,0);
                valsList.add(3,0);
                valsList.add(4,0);
                podPerElemMap.put(overAllName,valsList);
         
          }
        }
					JSONObject statusJsonObj = (JSONObject) podJsonObj.get("status");
					podStatus = statusJsonObj.get("phase").toString();
					
					if(podStatus.equalsIgnoreCase("Running")) {
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						// valList is the list stored in the map, so set updates it in place; the
						// put that follows stores the same list again.
						valList.set(0, (valList.get(0).intValue() +1));
						podPerElemMap.put(vecName,valList);
						
            // Update overall pod count of the cluster
	          if(statsType.equalsIgnoreCase("podsPerNamespace")) {
	            ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
	            overAllvalsList.set(0,overAllvalsList.get(0)+1);
	            cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
	          }

						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1) + " "+valList.get(2) + " "+valList.get(3) + " "+valList.get(4) + " podStatus" + podStatus);
						
					} else if(podStatus.equalsIgnoreCase("Succeeded")){
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(1, (valList.get(1).intValue() +1));
						podPerElemMap.put(vecName,valList);
						
            // Update overall pod count of the cluster
            if(statsType.equalsIgnoreCase("podsPerNamespace")) {
              ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
              overAllvalsList.set(1,overAllvalsList.get(1)+1);
              cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
            }
						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1) + " "+valList.get(2) + " "+valList.get(3) + " "+valList.get(4) + " podStatus" + podStatus);	


					}else if(podStatus.equalsIgnoreCase("Pending")){
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(2, (valList.get(2).intValue() +1));
						podPerElemMap.put(vecName,valList);
						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1)+ " "+valList.get(2)+ " "+valList.get(3) + " "+valList.get(4) + " podStatus" + podStatus);
						
            // Update overall pod count of the cluster
            if(statsType.equalsIgnoreCase("podsPerNamespace")) {
              ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
              overAllvalsList.set(2,overAllvalsList.get(2)+1);
              cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
            }

					}else if(podStatus.equalsIgnoreCase("Failed")){
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(3, (valList.get(3).intValue() +1));
						podPerElemMap.put(vecName,valList);
						
						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1)+ " "+valList.get(2)+ " "+valList.get(3) +  " "+valList.get(4) + " podStatus" + podStatus);
						
            // Update overall pod count of the cluster
            if(statsType.equalsIgnoreCase("podsPerNamespace")) {
              ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
              overAllvalsList.set(3,overAllvalsList.get(3)+1);
              cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
            }

					}else if(podStatus.equalsIgnoreCase("Unknown")){
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(4, (valList.get(4).intValue() +1));
						podPerElemMap.put(vecName,valList);
						
						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1)+ " "+valList.get(2)+ " "+valList.get(3) +  " "+valList.get(4)+ " podStatus" + podStatus);
            
            // Update overall pod count of the cluster
            if(statsType.equalsIgnoreCase("podsPerNamespace")) {
              ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
              overAllvalsList.set(4,overAllvalsList.get(4)+1);
              cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
            }
            
					}	
				} // end-while
			}
		
			return podPerElemMap;
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, method, "", "", "Caught Exception", e);
		}
		return null;
	}


   /**
    * Builds the pod stats from the items of a pod list response.
    *
    * @param podStats pod list response
    * @return running pods found, or null on error
    */
   private Set<KubernetesPodStats> parsePodStats(JSONObject podStats)
   { 
     // Keeps only Running pods that have a name, namespace, node name, start time, host IP and pod
     // IP; a pod missing any of these is skipped.
     cmonLog.debugLog(className, "parsePodStats", "", "","method called.");
     try
     {
       Set<KubernetesPodStats> podStatsSet = null;
       if(podStats.containsKey("items"))
       {
         JSONArray podItems =  (JSONArray) podStats.get("items");// get all pods info as array
         Iterator<JSONObject> podIterator = podItems.iterator();
         podStatsSet = new HashSet<KubernetesPodStats>();
         while(podIterator.hasNext())
         {
             KubernetesPodStats kubernetesPodStats = new KubernetesPodStats();
           JSONObject node = podIterator.next();
           JSONObject metadata = (JSONObject) node.get("metadata");
           if(metadata == null)
           {
             cmonLog.errorLog(className, "parsePodStats", "", "", "Meta data recived for = " + node);
             continue;
           }
           
           if(metadata.get("name") == null)
           {
             cmonLog.debugLogAlways(className, "parsePodStats", "", "", "name not available for = " + node);
             cmonLog.errorLog(className, "parsePodStats", "", "", "name not available for = " + node);
             continue;
           }
           String podName = metadata.get("name").toString();
           kubernetesPodStats.setPodName(podName);
           cmonLog.debugLog(className, "parsePodStats", "", "", "podname of this pod is - " + podName);
           
           if(metadata.get("namespace") == null)
           {
           cmonLog.debugLogAlways(className, "parsePodStats", "", "", "namespace not available for = " + node);
             cmonLog.errorLog(className, "parsePodStats", "", "", "namespace not available for = " + node);
             continue;
           }
           kubernetesPodStats.setPodNameSpace(metadata.get("namespace").toString());
           cmonLog.debugLog(className, "parsePodStats", "", "", "podnamespace of this pod name = "+ kubernetesPodStats.getPodName()+" is = "+kubernetesPodStats.getPodNameSpace());
           
           JSONObject spec = (JSONObject) node.get("spec");
           if(spec.get("nodeName") == null)
           {
             cmonLog.debugLogAlways(className, "parsePodStats", "", "", "nodeName not available for = " + node);
             cmonLog.errorLog(className, "parsePodStats", "", "", "nodeName not available for = " + node);
             continue;
           }
           String nodeName = spec.get("nodeName").toString();
           kubernetesPodStats.setNodeName(nodeName);
           cmonLog.debugLog(className, "parsePodStats", "", "", "nodename of this pod is - " + nodeName);
           
           JSONObject status = (JSONObject) node.get("status");
           if(status.get("startTime") == null)
           {
             cmonLog.debugLogAlways(className, "parsePodStats", "", "", " Start time not available for = " + node );
             cmonLog.errorLog(className, "parsePodStats", "", "", " Start time not available for = " + node );
             continue;
           }
           String podStartTime = status.get("startTime").toString();// Get start time of pod
           kubernetesPodStats.setPodStartTimeStamp(podStartTime);
           cmonLog.debugLog(className, "parsePodStats", "", "", "pod " + podName + " start time = " + podStartTime);
           
           // The phase is compared case-sensitively here, unlike elsewhere in this class.
           if(!status.get("phase").toString().equals("Running"))
           {
             cmonLog.debugLog(className, "parsePodStats", "", "", "pod name =" + podName + " and node name =" + nodeName + " is not in running state hence excluding this node.");
             continue;
           }
           
           if(status.get("hostIP") == null)
           {
             continue;
           
           }
           String nodeIP = status.get("hostIP").toString();
           kubernetesPodStats.setNodeIp(nodeIP);
           cmonLog.debugLog(className, "parsePodStats", "", "", "nodeIP of this pod is - " + nodeIP);
           
           if(status.get("podIP") == null)
           {
           cmonLog.debugLogAlways(className, "parsePodStats", "", "", "podIP not available for = " + node );
             cmonLog.errorLog(className, "parsePodStats", "", "", " podIP not available for = " + node );
             continue;
           }
           String podIP = status.get("podIP").toString();
           kubernetesPodStats.setPodIp(podIP);
           cmonLog.debugLog(className, "parsePodStats", "", "", "podIP of this pod is - " + podIP);
           
          //  to get containerID 
            JSONArray  containerArr =  (JSONArray) status.get("containerStatuses");
            Iterator<JSONObject> containerIterator = containerArr.iterator();
            while(containerIterator.hasNext())
            {
            	 JSONObject container = containerIterator.next();
            	 String fullContainerId = container.get("containerID").toString();
            	 int idx = fullContainerId.lastIndexOf('/');
            	 String containerId;
            	 if(idx!=-1)
            		containerId = fullContainerId.substring(idx+1);
            	 else
            		containerId = fullContainerId;
           	 
            	 // Each container overwrites the previous id, so the last container in
            	 // containerStatuses wins.
            	 kubernetesPodStats.setContainerId(containerId);
           }            
           podStatsSet.add(kubernetesPodStats);
         }
       }  
       return podStatsSet;
       
       
     }
     catch (Exception ex)
     {
       cmonLog.stackTraceLog(className, "parsePodStats", "", "", "Caught Exception", ex);
     }
     return null;
   }


 /**
  * Converts a binary-suffix quantity to bytes, e.g. "512Mi" = 512 × 1024 × 1024 = 536870912.
  * Decimal suffixes such as "M" or "G" and plain numbers are converted too; unparsable text returns
  * 0 rather than failing.
  */
 private double getMemoryConvertedUnits(String memoryWithUnitS)
 {
   cmonLog.debugLog(className, "getMemoryConvertedUnits","","", "method called with input- "+memoryWithUnitS);
   try
   {
     // Two-letter binary suffixes are tested before the one-letter decimal ones.
     if(memoryWithUnitS.endsWith("Ki"))
     {
       return Double.parseDouble(memoryWithUnitS.split("Ki")[0])*1024;
     }
     else if(memoryWithUnitS.endsWith("Mi"))
     {
       return Double.parseDouble(memoryWithUnitS.split("Mi")[0])*1024*1024;
     }
     else if(memoryWithUnitS.endsWith("Gi"))
     {
       return Double.parseDouble(memoryWithUnitS.split("Gi")[0])*1024*1024*1024;
     }
     else if(memoryWithUnitS.endsWith("Ti"))
     {
       return  Double.parseDouble(memoryWithUnitS.split("Ti")[0])*1024*1024*1024*1024;
     }
     else if(memoryWithUnitS.endsWith("Pi"))
     {
       return  Double.parseDouble(memoryWithUnitS.split("Pi")[0])*1024*1024*1024*1024*1024;
     }
     else if(memoryWithUnitS.endsWith("Ei"))
     {
       return  Double.parseDouble(memoryWithUnitS.split("Ei")[0])*1024*1024*1024*1024*1024*1024;
     }
     else if(memoryWithUnitS.endsWith("k"))
     {
       // Decimal suffixes use powers of 1000: "100M" becomes 100000000 and "2G" becomes
       // 2000000000.
       return Double.parseDouble(memoryWithUnitS.split("k")[0])*1000;
     }
     else if(memoryWithUnitS.endsWith("M"))
     {
       return Double.parseDouble(memoryWithUnitS.split("M")[0])*1000*1000;
     }
     else if(memoryWithUnitS.endsWith("G"))
     {
       return Double.parseDouble(memoryWithUnitS.split("G")[0])*1000*1000*1000;
     }
     else if(memoryWithUnitS.endsWith("T"))
     {
       return Double.parseDouble(memoryWithUnitS.split("T")[0])*1000*1000*1000*1000;
     }
     else if(memoryWithUnitS.endsWith("P"))
     {
       return Double.parseDouble(memoryWithUnitS.split("P")[0])*1000*1000*1000*1000*1000;
     }
     else if(memoryWithUnitS.endsWith("E"))
     {
       return Double.parseDouble(memoryWithUnitS.split("E")[0])*1000*1000*1000*1000*1000*1000;
     }
     else
     {
       try
       {
         // Text with no suffix, such as "134217728", is taken as bytes.
         return Double.parseDouble(memoryWithUnitS);
       }
       catch(NumberFormatException nfe)
       {
         cmonLog.errorLog(className, "getMemoryConvertedUnits","","", "Unable to find unit for input- "+memoryWithUnitS);
         return 0;
       }
     }
   }
   catch(Exception ex)
   {
     cmonLog.stackTraceLog(className, "getMemoryConvertedUnits","","", "Caught Exception ",ex);
     return 0;
   }
 }

 
 /**
  * Returns millicores: "250m" gives 250 and "2" gives 2000. Fractional cores such as "0.5" do not
  * parse as an int and return 0, as does any other unparsable text.
  */
 private int getCpuConvertedUnits(String cpuWithUnitS)
 {
   cmonLog.debugLog(className, "getCpuConvertedUnits","","", "method called with input- "+cpuWithUnitS);
   try
   {
     if(cpuWithUnitS.endsWith("m"))
     {
       return Integer.parseInt(cpuWithUnitS.split("m")[0]);
     }
     else
     {
       return Integer.parseInt(cpuWithUnitS)*1000;
     }
   }
   catch(Exception ex)
   {
     cmonLog.stackTraceLog(className, "getCpuConvertedUnits","","", "Caught Exception ",ex);
     return 0;
   }
 }

   /**
    * Runs the monitor from the command line: prints the vector header when the
    * print level is "header", otherwise runs the monitor once.
    * 
    * @param args
    */
   public static void main(String[] args)
   {
      // Standalone run: output goes to standard out, and closeMonitor exits the process.
      cm_kubernetes_stats_ex cm_kubernetes_stats = new cm_kubernetes_stats_ex();
      cm_kubernetes_stats.os = System.out;
      cm_kubernetes_stats.outToClient = new DataOutputStream(cm_kubernetes_stats.os);
      cm_kubernetes_stats.isFromMain = true;
      // Errors found by the validation checks reach usage, which in this mode exits the process.
      cm_kubernetes_stats.parseOption(args);

      if (cm_kubernetes_stats.printLevel.equalsIgnoreCase("header"))
      {
         cm_kubernetes_stats.printVector();
      }
      else
      {
         cm_kubernetes_stats.runOnce();
      }

   }

    
    /**
     * Callable for one per-node URL, run on threadExecuter. It has its own doSslHandshake and
     * sendRequestToServer, and the counters it shares with the outer instance are updated under
     * that instance's lock.
     */
    class KuberDataReader implements Callable<String>
    {
      String url;
      KuberDataReader(String url)
      {
        super();
        this.url = url;
      }

      @Override
      public String call() throws Exception
      {
        String response = null;
        try
        {
          cmonLog.debugLog(className, "call", "", "", "Thread called = " + Thread.currentThread().getName() + " for handling http request for url = " + url);
          response = sendRequestToServer(url);
          cmonLog.debugLog(className, "call", "", "", "Response found for url =" + url);
        }
        catch(Exception ex)
        {
        }
        // Null only if the request threw before returning; the inner sendRequestToServer returns
        // an empty string on its own failures.
        return response;
      }

    /**
     * HttpsURLConnection's default socket factory is process-wide. This replaces whichever factory
     * was installed last, including the one from the outer doSslHandshake, for connections opened
     * afterwards on any thread.
     */
    private void doSslHandshake()
    {
       cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
       try 
       {
       // Install an SSL context backed by the platform's default trust managers
       SSLContext sc;
       try
       {
          sc = SSLContext.getInstance("SSL");
          sc.init(null, null, new SecureRandom());
          HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
       catch (Exception ex)
       {
          cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", ex);
       }
      }
	catch (Exception ex)
	{
		cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", ex);
	}
    	
       
    }
    
    /**
     * Pool-thread copy of the outer request method. It handles proxy, authentication, timeouts and
     * status the same way and returns the body or an empty string.
     */
    private String sendRequestToServer(String requestUrl)
    {
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + requestUrl);
    int responseStatusCode = 0;
    URLConnection connection = null;
    URL url = null;
    String responseContent = "";

    try
    {
      long urlResponceStartTime = System.currentTimeMillis();

      url = new URL(requestUrl);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());

      /* Create connection */
      Proxy proxy = null;
      // set proxy server if used

      doSslHandshake();
      if (proxyHost != null && !proxyHost.equals(""))
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyHost + ", Proxy Port is = " + proxyPort + ", Proxy Username = " + proxyUser);

        Authenticator.setDefault(new Authenticator() 
        {
          @Override
          public PasswordAuthentication getPasswordAuthentication()
          {
        	if (getRequestorType() != RequestorType.PROXY) return null;
        	if(isEncryptedPassword)
                return new PasswordAuthentication(proxyUser, cmonUtils.decryptText(proxyPassword).toCharArray());
        	else
        		return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
          }
        });
        
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
        connection = (HttpURLConnection)url.openConnection(proxy);
      }
      else
         connection = url.openConnection();

      if (userName != null && !userName.equals(""))
      {
        String authString = userName + ":" + getPassword();
        byte[] authEncBytes = Base64.encodeBytesToBytes(authString.getBytes());
        String credentials = new String(authEncBytes);
        connection.setRequestProperty("Authorization", "Basic " + credentials);
      }
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());

      if (KUBETOKEN != null)
      {
          connection.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);
      }

      connection.setDoInput(true);
      connection.setUseCaches(false);

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestUrl);

      // Non-HTTP connections return an empty string, after the headers have been set.
      if (!(connection instanceof HttpURLConnection))
        return "";

      HttpURLConnection httpConnection = (HttpURLConnection)connection;
      httpConnection.setInstanceFollowRedirects(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
      httpConnection.setConnectTimeout(urlTimeout);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);

      // Set Read Timeout in msecs
      httpConnection.setReadTimeout(urlReadTimeout);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);

      String headerCookie = httpConnection.getHeaderField("Set-Cookie");
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + headerCookie);
      
      String backend_Location = httpConnection.getHeaderField("Backend-Location");
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backend_Location);

      responseStatusCode = httpConnection.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseStatusCode);

      long urlResponceEndTime = System.currentTimeMillis() - urlResponceStartTime;
      // Several pool threads can finish requests at once, so the shared min, max, sum and count
      // fields are updated under the outer instance's lock.
      synchronized (cm_kubernetes_stats_ex.this)
      {
      // Calculate the min max time to get response
      minUrlRespVal = Math.min(minUrlRespVal, urlResponceEndTime);
      urlRespcount++;
      urlRespSumTime += urlResponceEndTime;

      if (urlResponceEndTime > maxUrlRespVal)
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + urlResponceEndTime + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);

        maxUrlRespVal = urlResponceEndTime;
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);
      }

      if (responseStatusCode != HttpURLConnection.HTTP_OK)
      {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseStatusCode);
        logEvent("Critical", "bad Response code :" + responseStatusCode + " from URL:" + requestUrl);

        return "";
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseStatusCode);

      // Get Response	
      InputStream is = connection.getInputStream();
      byte[] buffer = new byte[1024];
      StringBuffer sb = new StringBuffer("");
      int noOfBytesRead;
      // The body is read in 1024-byte chunks until end of stream.
      while ((noOfBytesRead = is.read(buffer)) != -1)
          sb.append(new String(buffer, 0, noOfBytesRead));
      is.close();

      responseContent = sb.toString();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content received.");
      return responseContent;
    }
    catch (MalformedURLException ex)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + ex);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", ex);
      logEvent("Critical", "MalformedURLException :" + requestUrl);
      return "";
    }
    catch (IOException ex)
    {
       cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      return "";
    }
    catch (Exception ex)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseStatusCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
      logEvent("Critical", "Unable to establish connection to the url :" + requestUrl);
      return "";
    }
    }

    
}
}
