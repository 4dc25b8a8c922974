package com.dorrerio.monitoring.kubernetes.monitor;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import java.io.DataOutputStream;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_stats_ex extends cm_generic_monitor implements Monitor
{
   private OutputStream os = null;

   private String userName = null;
   String proxyHost;
   private int proxyPort;
   private String proxyUser;
   private String proxyPassword;
   boolean isEncryptedPassword = false;

   /**
    * Builds the pod stats from the items of a pod list response.
    *
    * @param podStats pod list response
    * @return running pods found, or null on error
    */
   private Set<KubernetesPodStats> parsePodStats(JSONObject podStats)
   { 
     cmonLog.debugLog(className, "parsePodStats", "", "","method called.");
     // Any exception while walking the items discards the whole result and returns null, not a
     // partial set.
     try
     {
       // Stays null when the response has no items key; an empty items array gives an empty set.
       Set<KubernetesPodStats> podStatsSet = null;
       if(podStats.containsKey("items"))
       {
         JSONArray podItems =  (JSONArray) podStats.get("items");// get all pods info as array
         Iterator<JSONObject> podIterator = podItems.iterator();
         podStatsSet = new HashSet<KubernetesPodStats>();
         // A pod is skipped when metadata, name, namespace, nodeName or startTime is missing, when
         // its phase is not Running, or when hostIP or podIP is missing. Only a missing hostIP is
         // skipped without a log line.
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
           	 
            	 // Called once per container, in the order of containerStatuses.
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
  * Decimal suffixes such as "M" or "G", plain numbers and unparsable text all return 0 rather than
  * failing.
  */
 private double getMemoryConvertedUnits(String memoryWithUnitS)
 {
   cmonLog.debugLog(className, "getMemoryConvertedUnits","","", "method called with input- "+memoryWithUnitS);
   try
   {
     if(memoryWithUnitS.endsWith("Ki"))
     {
       // The parsed value is a double, so the whole chain multiplies in double and even "8Ei" does
       // not overflow.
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
     else
     {
        cmonLog.errorLog(className, "getMemoryConvertedUnits","","", "Unable to find unit for input- "+memoryWithUnitS);
       return 0;
     }
   }
   catch(Exception ex)
   {
     cmonLog.stackTraceLog(className, "getMemoryConvertedUnits","","", "Caught Exception ",ex);
     return 0;
   }
 }
 
 /**
  * Returns millicores: "250m" gives 250 and "2" gives 2000. A fractional value such as "0.5" fails
  * Integer.parseInt and returns 0.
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
      cm_kubernetes_stats_ex cm_kubernetes_stats = new cm_kubernetes_stats_ex();
      cm_kubernetes_stats.os = System.out;
      // From the command line, all output goes to stdout through outToClient.
      cm_kubernetes_stats.outToClient = new DataOutputStream(cm_kubernetes_stats.os);
      cm_kubernetes_stats.isFromMain = true;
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
   
    private String KUBETOKEN = null;
    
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
        // Exceptions are swallowed here. A caller must treat both null and "" as a failed request.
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
        return response;
      }

    /**
     * Replaces the JVM-wide default SSL socket factory on every call, so it affects every
     * HttpsURLConnection opened afterwards in this process. It must run before openConnection,
     * because an HttpsURLConnection takes the default factory when it is created.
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
          // Null key and trust managers make init fall back to the platform defaults.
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
     * Returns the body of a 200 response, or "" on any failure; never null.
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

        // The Authenticator is JVM-wide and is replaced on each proxied request. When
        // isEncryptedPassword is set, the password is decrypted each time a challenge is answered.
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

      // When a token is set, this replaces any Basic Authorization header set above, because
      // setRequestProperty overwrites an existing value for the same key. The bearer token
      // therefore always wins over user name and password.
      if (KUBETOKEN != null)
      {
          connection.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);
      }

      connection.setDoInput(true);
      connection.setUseCaches(false);

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestUrl);

      // Non-HTTP URLs return "" before any timing or status check.
      if (!(connection instanceof HttpURLConnection))
        return "";

      HttpURLConnection httpConnection = (HttpURLConnection)connection;
      // Redirects are not followed, so a 3xx response fails the 200 check below and yields "".
      httpConnection.setInstanceFollowRedirects(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
      // Both timeouts must be set before the getHeaderField call below, since the first header
      // read opens the connection and sends the request.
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

      // Elapsed milliseconds from before the URL is built until the status line is read; the body
      // download is not included.
      long urlResponceEndTime = System.currentTimeMillis() - urlResponceStartTime;
      // Calculate the min max time to get response
      minUrlRespVal = Math.min(minUrlRespVal, urlResponceEndTime);
      // The count is raised before any average is computed, so the divisions below never divide by
      // zero.
      urlRespcount++;
      urlRespSumTime += urlResponceEndTime;

      if (urlResponceEndTime > maxUrlRespVal)
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + urlResponceEndTime + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);

        maxUrlRespVal = urlResponceEndTime;
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);

      // Any status other than 200, including other 2xx codes, returns "" and raises a Critical
      // event.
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
       // IOExceptions, including connect and read timeouts, return "" without raising an event.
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
