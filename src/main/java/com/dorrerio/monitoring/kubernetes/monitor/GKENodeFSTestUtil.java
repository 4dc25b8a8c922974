/*
 * Polls a Kubernetes API server once a minute, listing the nodes and then fetching each ready
 * node's stats summary in parallel, and prints the parsed JSON. main parses the command-line
 * options into instance fields. getANDPrintNodeANDPodList then loads the bearer token if none was
 * given and loops forever. In each cycle generateNodeList fills nodeList, and generatePodList
 * reads that list to build per-node URLs that KuberDataReader tasks fetch. Every request goes
 * through sendRequestToServer, which reads the shared proxy, basic-auth and token fields on each
 * call, so options must be parsed before the loop starts.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import gnu.getopt.Getopt;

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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GKENodeFSTestUtil {
  
  String APIServerHostName;
  /**
   * Names of nodes whose Ready condition is True. The list is rebuilt only when a node response
   * contains an items array; otherwise the previous cycle's list stays.
   */
  ArrayList<String> nodeList = null;//parse node IP
  String nodeURL = null;
  private String proxyHost;
  private int proxyPort;
  private String proxyUser;
  private String proxyPassword;
  private String userName;
  private String KUBETOKEN;
  private String kubeTokenPath;
  private String password;
  
  /**
   * Counts nodes seen with Ready not True; nothing shown resets it, so it keeps growing across
   * polling cycles.
   */
  private int noRunningNodes;
  
  ArrayList<String> podURLList=null;
  /**
   * Created on the first pod cycle and reused by every later cycle.
   */
  private ExecutorService threadExecuter;
  
  
  private String className = "GKENodeFSTestUtil";
    
  /**
   * Reads the file at kubeTokenPath into KUBETOKEN, dropping every newline so that a trailing line
   * break does not end up in the Bearer header. If the path is null or the file cannot be opened,
   * the exception is printed and KUBETOKEN keeps its previous value.
   */
  private void setKubeToken()
  {
    try
    {
      File tokenFile = new File(kubeTokenPath);
      StringBuffer sbkubeToken = new StringBuffer();
      
      InputStream is = new FileInputStream(tokenFile);
      
      try 
      {
        // Each byte is cast straight to a char, so only single-byte characters come through
        // intact.
        while (is.available() > 0) 
        {
          char ch = (char) is.read();
          if (ch == '\n') 
          {
            // skip line breaks
            continue;
          }
          sbkubeToken.append(ch);
        }
      } 
      catch (Exception e)
      {
        e.printStackTrace();
      } 
      finally 
      {
        is.close();
        is = null;
      }

      KUBETOKEN = sbkubeToken.toString();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Replaces the process-wide default HTTPS socket factory before every request. The null key and
   * trust managers passed to init make SSLContext use the platform defaults.
   */
  private void doSslHandshake() {
    try 
    {
      // Install an SSL context backed by the platform's default trust managers
      try 
      {
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      } 
      catch (Exception e) 
      {
        e.printStackTrace();
      }
    } 
    catch (Exception e1) 
    {
      e1.printStackTrace();
    }
  }

  /**
   * Returns the response body as a string. It returns an empty string when the connection is not
   * HTTP, when the status is not 200, or when any exception occurs. Redirects are not followed, so
   * a 3xx answer also yields an empty string.
   */
  public String sendRequestToServer(String url) {
    String response = "";
    HttpURLConnection hc = null;
    StringBuffer sb ;
    InputStream inStream = null;
    byte[] buff = null;

    URLConnection conn;
    
    try
    {
      URL urlObj = new URL(url);
      doSslHandshake();
      
      if (proxyHost != null && !proxyHost.equals("")) {
        // Installs a JVM-wide authenticator that answers only proxy challenges, using proxyUser
        // and proxyPassword; parseOption exits unless both were given along with a proxy.
        Authenticator.setDefault(new Authenticator() {
           @Override
          public PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) return null;
            return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
          }
        });

        conn = (HttpURLConnection) urlObj.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
      } else {
        conn = urlObj.openConnection();
      }

      if (userName != null && !userName.equals(""))
      {
        byte[] bytesEncoded = Base64.encodeBytesToBytes((userName+":"+password).getBytes());
        String auth_value = new String(bytesEncoded);
        conn.setRequestProperty("Authorization", "Basic " + auth_value);
      }
      
      // This is set after the Basic header, so when a token exists it replaces the Basic
      // credentials on the same Authorization header.
      if(KUBETOKEN != null)
        conn.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);

      conn.setDoInput(true);// enable/disable
      conn.setUseCaches(false); // disable caching

      if (!(conn instanceof HttpURLConnection)) {
        return "";
      } else {
        hc = (HttpURLConnection) conn;
        hc.setInstanceFollowRedirects(false);

        // Reading a header makes the connection send the request; the values themselves are
        // discarded.
        hc.getHeaderField("Set-Cookie");
        hc.getHeaderField("Backend-Location");

        if ((hc.getResponseCode() != HttpURLConnection.HTTP_OK))
          return "";
      }

      inStream = conn.getInputStream();

      buff = new byte[1024];
      int hasRead = 0;
      sb = new StringBuffer("");
      while ((hasRead = inStream.read(buff)) != -1) {
        sb.append(new String(buff, 0, hasRead));
      }
      inStream.close();
     
      response = sb.toString();
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (inStream != null)
      {
        try
        {
          inStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      // disconnect also runs after the early empty-string returns, because those returns pass
      // through finally.
      if (hc != null)
        hc.disconnect();
    }
    return response;
  }
  
    
  public static void main(String[] arg)
  {

    GKENodeFSTestUtil nodeFSUtil = new GKENodeFSTestUtil();
    nodeFSUtil.parseOption(arg);
    nodeFSUtil.getANDPrintNodeANDPodList();
    
  }
  
  /**
   * Returns the option's argument even when the option is a duplicate, the argument is missing, or
   * it starts with a dash; these checks only print warnings. A later duplicate therefore
   * overwrites the earlier value.
   */
  public String getAndCheckOptArg(boolean flag, int key, Getopt g) 
  {
    if (flag)
    {
      System.out.println("Duplicate " + (char)key + " option.");
    }
    String value = g.getOptarg();
    if (value == null || value.startsWith("-"))
    {
      System.out.println("Invalid option argument - " + value + ", for option " + (char)key);
    }
    return value;
  }

  /**
   * Letters in the Getopt string that have no case below are accepted and ignored. The method
   * exits with status 0 when -h is missing, and with status -1 when a proxy is given without both
   * proxy user and proxy password. A username without a password, or the reverse, only prints a
   * warning.
   */
  private void parseOption(String[] args)
  {
    try
    {
      boolean serverNameSet = false, isProxyHost = false, tokenPathSet = false, userNameSet = false, passwordSet = false, proxyUserSet = false, proxyPasswordSet = false, tokenSet = false;

      Getopt g = new Getopt(className, args, "h:P:U:f:N:T:u:p:X:L:i:r:c:s:t:d:Z:O:ED");
      int val;
      while ((val = g.getopt()) != -1)
      {
        switch (val)
        {
        case 'h':
          APIServerHostName = getAndCheckOptArg(serverNameSet, val, g);
          serverNameSet = true;
          break;

        case 'N':
          proxyUser = getAndCheckOptArg(proxyUserSet, val, g);
          proxyUserSet = true;
          break;

        case 'T':
          proxyPassword = getAndCheckOptArg(proxyPasswordSet, val, g);
          proxyPasswordSet = true;
          break;

        case 'u':
          userName = getAndCheckOptArg(userNameSet, val, g);
          userNameSet = true;
          break;

        case 'p':
          password = getAndCheckOptArg(passwordSet, val, g);
          passwordSet = true;
          break;

        case 'f':
          kubeTokenPath = getAndCheckOptArg(tokenPathSet, val, g);
          tokenPathSet = true;
          break;

        case 'U':
          String proxyArg = getAndCheckOptArg(isProxyHost, val, g);
          String[] arrProxyAndPort = proxyArg.split(":");

          if((arrProxyAndPort.length < 2))
            System.out.println("Invalid Proxy URL: "+proxyArg+".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");

          proxyHost = arrProxyAndPort[0];

          try
          {
            if (arrProxyAndPort.length > 1)
              proxyPort = Integer.parseInt(arrProxyAndPort[1]);
          }
          catch(NumberFormatException ex)
          {
            System.out.println("Invalid Poxy Port: "+arrProxyAndPort[1]+"\r\nPort should be numeric and value should be less then 65535.");
          }
          isProxyHost = true;
          break;
          
        case 't': // for kube token
           KUBETOKEN = getAndCheckOptArg(tokenSet, val, g);
           tokenSet = true;
          break;

        case '?':
          System.out.println("Invalid option -" + (char) g.getOptopt());
          break;
        }
      }
      
      if (!serverNameSet) {
        System.out.println("Mandatory option -h <hostIP> is missing.");
        System.exit(0);
      }
      
      if (isProxyHost)
      {
        if( (proxyUserSet == false) || (proxyPasswordSet == false) )
        {
          System.out.println("Username and Password are required for proxy connection.");
          System.exit(-1);
        }
      }
      
      if( !(((userNameSet == true) && (passwordSet == true)) || ((userNameSet == false) && (passwordSet == false))) )
      {
        System.out.println("For basic authentication Username or Password is required.");
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }



  /**
   * Returns null for a null or blank response and for any parse failure. Because a newline is
   * appended first, the text can never end with a closing brace, so the span from the first
   * opening brace to the last closing brace is always cut out, dropping any surrounding text. With
   * no opening brace, substring throws and null is returned.
   */
  private JSONObject getJSONObject(String response) {
    JSONParser parser = null;
    JSONObject jobj = null;

    try
    {
      if (response == null || response.trim().equals(""))
        return null;

      if (!response.endsWith("\n"))
        response += "\n";

      String strWaitToFind = "{";
      String endString = "}";

      if (!response.startsWith(strWaitToFind) || !response.endsWith(endString))
      {
        response = response.substring(response.indexOf(strWaitToFind), response.lastIndexOf(endString) + 1);
      }

      parser = new JSONParser();

      jobj = (JSONObject) parser.parse(response);

    } catch (Exception ex)
    {
      return null;
    }
    return jobj;
  }
  
  /**
   * Adds a node to nodeList when its first Ready condition has status True; otherwise it
   * increments noRunningNodes. Any missing field, including a null jobj, throws into the catch,
   * which ends the walk and keeps the nodes added so far.
   */
  private void parseNodesIP(JSONObject jobj) 
  {
    try
    {
      if (jobj.containsKey("items")) {

        JSONArray namespacesAry = (JSONArray) jobj.get("items");

        Iterator<JSONObject> itr2 = namespacesAry.iterator();

        nodeList = new ArrayList<String> ();
        
        while (itr2.hasNext()) {
          JSONObject nodeDetail = itr2.next();
          JSONObject metadata = (JSONObject) nodeDetail.get("metadata");
          JSONObject jobj_spec = (JSONObject) nodeDetail.get("spec");
          Set<String>keys = jobj_spec.keySet();
          
          for (String keyName : keys)
          {
            if(keyName.equals("unschedulable"))
            {
              String unschedulable = String.valueOf(jobj_spec.get("unschedulable"));
              break;
            }
          }

          JSONObject jobj_labels = (JSONObject) metadata.get("labels");
          
          // region and zone labels are required on every node
          jobj_labels.get("failure-domain.beta.kubernetes.io/region").toString();
          jobj_labels.get("failure-domain.beta.kubernetes.io/zone").toString();
          String nodeName = metadata.get("name").toString();
          
          JSONObject jobj_status = (JSONObject) nodeDetail.get("status");
          JSONArray conditionsAry = (JSONArray) jobj_status.get("conditions");
          Iterator<JSONObject> itr3 = conditionsAry.iterator();
          
          // Conditions are checked in order until Ready is found; a node with no Ready condition
          // is neither listed nor counted.
          while (itr3.hasNext())
          {
            JSONObject condition = itr3.next();
            if("Ready".equalsIgnoreCase(condition.get("type").toString()))
            {
              String value = condition.get("status").toString();
              if(!"True".equalsIgnoreCase(value))
              {
                noRunningNodes++;
                break;
              }
              nodeList.add(nodeName);
              break;
            }
            
          }
          
        }
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * The parsed object is passed on even when it is null. parseNodesIP then fails inside its own
   * catch, so nodeList keeps the previous cycle's names and the message below reports those.
   */
  private void generateNodeList(String url)
  {
    try
    {
      String response = sendRequestToServer(url);
      JSONObject jobj = getJSONObject(response);
      if(jobj == null)
        System.out.println("NODE URL ="+ url+", Response ==="+response);
      parseNodesIP(jobj);
      if((nodeList == null) || (nodeList.size() == 0))
        System.out.println("NO Node can be generated from response");
      else
        System.out.println("Node List Generated As ="+nodeList.toString());
      
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * The token file is read only when -t supplied no token. A null token is reported, but the loop
   * still starts, so requests then go out without a Bearer header. Nodes are refreshed before pods
   * because generatePodList reads nodeList.
   */
  private void getANDPrintNodeANDPodList()
  {
    String nodeNameURL = "https://"+APIServerHostName+"/api/v1/nodes";

    if(KUBETOKEN == null)
      setKubeToken();

    if(KUBETOKEN == null)
    {
      System.out.println("Program Exiting due to token could not generated");
    }

    while(true)
    {
      generateNodeList(nodeNameURL);

      generatePodList();

      try
      {
        System.out.println("Sleeping for 1 Minute");
        Thread.sleep(1000 * 60);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
 
  
  /**
   * Builds one stats-summary URL per listed node, routed through the API server's node proxy path,
   * and fetches them concurrently. Results are taken in completion order, and the number printed
   * is a countdown, not the URL index: with three nodes it prints 3, 2, 1 regardless of which node
   * answered first.
   */
  private void generatePodList()
  {
    if (nodeList == null || nodeList.isEmpty())
      return;

    String podURL ;
    podURLList = new ArrayList<String>();
    for(String nodeName : nodeList)
    {
      podURL = "https://"+APIServerHostName+"/api/v1/proxy/nodes/"+nodeName+"/stats/summary";
      podURLList.add(podURL);
    }
    KuberDataReader kuberDataReader;
    // The first cycle's node count fixes the pool size; if later cycles list more nodes, the extra
    // tasks wait in the pool's queue.
    if (threadExecuter == null)
      threadExecuter = Executors.newFixedThreadPool(podURLList.size());

    int threadCount = 0;
    CompletionService<String> completionService = new ExecutorCompletionService<String>(threadExecuter);

    for (String podURL1 : podURLList)
    {
      kuberDataReader = new KuberDataReader(podURL1);
      completionService.submit(kuberDataReader);
      threadCount++;
    }

    String response;
    JSONObject jobj;
    while (threadCount > 0)
    {
      try
      {
        response = completionService.take().get();
        // An empty body gives a null object from getJSONObject, which is printed as null.
        if(response != null)
        {
          jobj = getJSONObject(response);
          System.out.println("JSON REPOSNE for POD GET URL NO "+threadCount +"AND RESPONSE ="+jobj);
        }
      }
      catch (InterruptedException ex)
      {
        ex.printStackTrace();
      }
      catch (ExecutionException e1)
      {
        e1.printStackTrace();
      }
      threadCount--;
    }
    
  }
  
  /**
   * Callable that fetches one URL through the enclosing instance, so it uses the same proxy and
   * auth fields.
   */
  class KuberDataReader implements Callable<String>
  {
    String url;
    KuberDataReader(String url)
    {
      this.url = url;
    }
    
   /**
    * sendRequestToServer catches its own exceptions, so a failed request normally returns an empty
    * string here rather than null.
    */
   @Override
    public String call() throws Exception
    {
      String response = null;
      try
      {
        response = sendRequestToServer(url);
      }
      catch(Exception ex)
      {
        // a failed request yields a null response
      }
      return response;
    }
  }


  
}
