package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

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

public class cm_kubernetes_stats_ex extends cm_generic_monitor implements Monitor
{
  private String hostIp = "";
  private int port = 10255;
  private String vecPrefix = ""; 
  private String baseURLPath;

  private OutputStream os = null; //to write the result to client

  private ExecutorService threadExecuter;
    
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  private String KUBETOKEN = null;
  private String ServiceAccPath = "";
  private String KubeVersion="";
  private String statsType = "";


  // for basic authentication
  private String userName;
  private String password;

  String proxyHost;
  private int proxyPort;
  private String proxyUser;
  private String proxyPassword;
  boolean isEncryptedPassword = false;
  String encryptedKey = "<encryption-key>";

  int noRunningNodes = 0;

  int vecSeqID = 0;
  String podDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  String timeZone = "UTC";

  private String urlPrefix = "https://"; 

  boolean AFlag = false;
  boolean vFlag = false;
  private TokenDto TokenDTOObj = new TokenDto();
  int checkRetryCounter = 10;
  boolean isNameSpaceAvailable = false;
  String clusterName = "default";
  double lastModifiedTime;

  private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>(100);

  //It keeps the count of a particular pod instance in the entire test. Key is tag name and value is the number of unique instances encountered.
private HashMap<String, Integer> occuranceCountVecMap = new HashMap<String, Integer>(100);

  private int maxVecPersistCount = 5; //When a particular instance or vector is missing, this count decides in how many samples a particular vector changes will be persisted in the table file.
 
  private int waitUpToNSample = 0;
  HashMap<String,String> regionZoneMap = new HashMap<String,String>(); //It cahces the region zone relationship if fetcehd from OPENSHIFT CLUSTER.
  private MonParameters monParam = null;


public cm_kubernetes_stats_ex(Server server)
{
  this.server = server;
  monParam = server.monParameters;
  className = "cm_kubernetes_stats_ex";
  debugLogfileName = "cm_kubernetes_stats_ex_debug";
  errorLogfileName = "cm_kubernetes_stats_ex_error";
  configureLogsAndParam(server.monParameters);
}

public cm_kubernetes_stats_ex()
{
  className = "cm_kubernetes_stats_ex";
  debugLogfileName = "cm_kubernetes_stats_ex_debug";
  errorLogfileName = "cm_kubernetes_stats_ex_error";
  configureLogsAndParam(null);
}

public cm_kubernetes_stats_ex(MonitorExecutor executor)
{
  this.executor = executor;
  monParam = executor.getMonParameters();
  className = "cm_kubernetes_stats_ex";
  debugLogfileName = "cm_kubernetes_stats_ex_debug";
  errorLogfileName = "cm_kubernetes_stats_ex_error";
  configureLogsAndParam(executor.getMonParameters());
}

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

    if(proxyHost != null && !proxyHost.equals(""))
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyHost + ", Proxy Port is = " + proxyPort + ", Proxy Username = " + proxyUser + ", Proxy Password is = " + "****");
      Authenticator.setDefault(new Authenticator() 
      {
        @Override
        public PasswordAuthentication getPasswordAuthentication()
        {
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
      byte[] encoding = Base64.encodeBytesToBytes((userName + ":" + getPassword()).getBytes());
      String authHeader = new String(encoding);
      conn.setRequestProperty("Authorization", "Basic " + authHeader);
    }
     
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());

    if (KUBETOKEN != null)
    {
      conn.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);
    }

    conn.setDoInput(true);
    conn.setUseCaches(false);

    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestUrl);
    if (conn instanceof HttpURLConnection)
    {
      urlConnection = (HttpURLConnection) conn;
      urlConnection.setInstanceFollowRedirects(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + urlConnection.getFollowRedirects() + "");
    }
    else
    {
      return "";
    }

    urlConnection.setConnectTimeout(urlTimeout);
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);

    urlConnection.setReadTimeout(urlReadTimeout);
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);

    String cookie = urlConnection.getHeaderField("Set-Cookie");
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);

    String location = urlConnection.getHeaderField("Backend-Location");
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + location);
   
    statusCode = urlConnection.getResponseCode(); 
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);

    long responseTime = (System.currentTimeMillis() - startTime);

    minUrlRespVal = Math.min(minUrlRespVal, responseTime);
    urlRespcount++;
    urlRespSumTime = urlRespSumTime + responseTime;
    
    if (responseTime > maxUrlRespVal)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + responseTime + ", average time =" + (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);
      maxUrlRespVal = responseTime;
    }
  
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" +  (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);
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

  return response;
}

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

@Override
public void usage(String err)
{
  logEvent("Critical", "Error:"+ err);
  closeMonitor();
}

@Override
public void runOnce()
{
  cmonLog.debugLog(className, "runOnce", "" ,"" , "Method called.");

  try
  {
    if(KUBETOKEN == null && !AFlag)
      setKubeToken();
    
    if(KUBETOKEN == null && !AFlag)
      closeMonitor();

    getMetricRequestURL(); 
  
    while(true) 
    {   
      if(AFlag)
      {
        try
        {
          cmonLog.debugLog(className, "runOnce", "", "" , "Generating Access Token For = " + ServiceAccPath);
          GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "runOnce", "", "" , "Exception in generating Token ", e);
          TokenDTOObj.setGcpToken(null);
        }     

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
	  if (file.exists() && lastModifiedTime != -1 && lastModifiedTime < file.lastModified())
	  {
	    cmonLog.debugLogAlways(className, "runOnce", "", "", "File lasModifiedTime is " + lastModifiedTime + "   file modified time is " + file.lastModified());
	    logEvent("Info", "Token File has been modified ");
	    setKubeToken();
	  }
	}
      }

      if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) //in case of paritionId, it will check for that partition tier id, not current 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
        cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
        closeMonitor();
      }
  
      printData();
      noRunningNodes = 0;

      if(server != null)
      {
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

    String options[] = cmonUtils.convertStringTOStringArray(strMonitorArgs);
    parseOption(options); 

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

@Override
public void closeMonitor()
{
  cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");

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
}
