/*
 * Polls the JBoss 7 HTTP management interface for one kind of statistics and writes the results as
 * vector lines to the client output stream. The kinds are JDBC pool, JDBC prepared statement,
 * transaction or web connector. parseOption must run first, because it loads genericRestConfig and
 * statsType, which every request and branch reads. runOnce then calls printData once per interval
 * until the test is over. For the two JDBC kinds, printData refreshes the data source list and
 * then requests each source's statistics; for the other two kinds it makes a single request.
 * getRequestJSON builds each URL and sendRequestToServer performs the request. Across samples the
 * monitor keeps indexResultMap, which assigns each vector a fixed index, and prevResultMap, which
 * holds the last sample sent.
 */
package com.dorrerio.monitoring.jboss.eap;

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
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class cm_jboss7_as_stats  extends cm_http_monitor_ex
{

  /**
   * Scheme placed in front of host and port in every management URL that getRequestJSON builds.
   */
  private String urlPrefix = "http://";
  /**
   * Set by -s and compared case-insensitively against the constants below to choose a branch; it
   * stays empty until parseOption runs.
   */
  private String statsType="";
  /**
   * Maps each data source name to "data-source" or "xa-data-source". getAllDataSource rebuilds it
   * every sample, and getDataSourceStats passes each value on as rootName so the request uses the
   * matching URL path.
   */
  private Map<String,String> dataSources = new HashMap<String,String>();
  /**
   * Only used as a request type, asking getRequestJSON for the list of data sources; it is never a
   * valid statsType.
   */
  private String DATA_SOURCE= "DataSource";
  private String DATA_SOURCE_POOL = "jdbcpool";
  private String DATA_SOURCE_PREPARED_STATEMENT = "jdbcps";
  private String TRANSACTION = "transaction";
  private String SERVICE = "service";
  /**
   * Stays null until parseOption calls getGenericRestConfiguration; both sendRequestToServer and
   * getRequestJSON dereference it.
   */
  private GenericRestConfiguration genericRestConfig=null;
  /**
   * Both filter lists are built from comma-separated -S and -F values and stay null when the
   * option is absent or empty.
   */
  private List<String> positiveFiltersList = null;
  private List<String> negativeFiltersList = null;
  /**
   * Maps each vector name to its index and lives for the whole run, so a vector keeps the index
   * given when it first appeared. A null name, which occurs for transaction or service stats
   * without a prefix, is also stored as a HashMap key.
   */
  private Map<String, Integer> indexResultMap = new HashMap<String, Integer>();
  /**
   * The statsMap of the last sample that was sent; the service parser receives it together with
   * interval.
   */
  Map<String,Model> prevResultMap = null;
  /**
   * Next index to hand out, starting at 0: the first vector seen gets 0, the next new one gets 1,
   * and so on.
   */
  private int vecSeqCount;
  
  /**
   * Used when the monitor runs inside a Server. It takes its parameters and output stream from
   * that context, and server being non-null later makes closeMonitor end only this monitor thread.
   */
  public cm_jboss7_as_stats(Server serverCtx)
  {
    className = "cm_jboss7_as_stats";
    debugLogfileName = "cm_jboss7_as_stats_debug";
    errorLogfileName = "cm_jboss7_as_stats_error";
    server = serverCtx;
    newMonParam = serverCtx.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient = serverCtx.outTOClient;
    newMonParam.clearMonConfig();
  }
  
  /**
   * Used under a MonitorExecutor. It sets no output stream here, and executor being non-null makes
   * closeMonitor call executor.endMonitorThread.
   */
  public cm_jboss7_as_stats(MonitorExecutor serverExec)
  {
    className = "cm_jboss7_as_stats";
    debugLogfileName = "cm_jboss7_as_stats_debug";
    errorLogfileName = "cm_jboss7_as_stats_error";
    executor = serverExec;
    newMonParam = serverExec.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    newMonParam.clearMonConfig();
  }
 
  /**
   * Standalone constructor used by main. It sets neither server nor executor, so closeMonitor
   * falls through to System.exit(0); the MonParameters are created here from cmonUtils, cmonLog
   * and cmonConfig.
   */
  public cm_jboss7_as_stats()
  {
    className = "cm_jboss7_as_stats";
    debugLogfileName = "cm_jboss7_as_stats_debug";
    errorLogfileName = "cm_jboss7_as_stats_error";
    configureLogsAndParam(null);
    newMonParam = new MonParameters(1, cmonUtils,cmonLog, cmonConfig);
  }

  /*
   * Does the SSL handshake, opens a connection to the given URL (through the proxy if one is
   * configured) and returns the response body. An empty string is returned on any failure,
   * on a non-200 response code or when the connection is not HTTP.
   */
  @Override
  public String sendRequestToServer(String strURL)
  {
    int bread = 0;
    URLConnection urlConnection;
    String content = "";

    if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + strURL);

    InputStream is = null;
    StringBuffer strbuff = new StringBuffer("");
    try
    {
      URL url = new URL(strURL);

      if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());

      String proxyHost = null;

      // The handshake step runs before the connection is opened, on every request.
      doSslHandshake();

      // The proxy is used only when a proxy host was given with -U; otherwise the connection opens
      // directly.
      if ((genericRestConfig.getProxyHost() != null) && (!genericRestConfig.getProxyHost().equals("")))
      {
        if (cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " + genericRestConfig.getProxyUser() + ", Proxy Password is = ****");

        Authenticator.setDefault(new Authenticator()
        {
          @Override
          public PasswordAuthentication getPasswordAuthentication()
          {
            return (new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray()));
          }
        });

        // Builds an HTTP-type proxy from the host and port taken from the -U option, e.g.
        // "gateway:8080" gives host gateway and port 8080.
        urlConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
      }
      else
        urlConnection = url.openConnection();

      // Answers a proxy request with the proxy user and password, and any other request with the
      // basic-auth user and getPassword(), which decrypts the password when -e was given.
      Authenticator.setDefault(new Authenticator()
        {

          @Override
          protected PasswordAuthentication getPasswordAuthentication()
          {
            if (getRequestorType() == Authenticator.RequestorType.PROXY)
              return (new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray()));
            return (new PasswordAuthentication(genericRestConfig.getUserName(), getPassword().toCharArray()));
          }
        });

      // Both settings must be applied before the connection is made, which happens at the first
      // header read below.
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);

      if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + strURL);

      // A non-HTTP connection returns "" at once, without reading anything and without raising an
      // event.
      if(urlConnection instanceof HttpURLConnection)
      {
         HttpURLConnection conn = (HttpURLConnection) urlConnection;

         // Seting the follow redirection to false and getting the redirected cookie in the setCookieValue variable
         conn.setInstanceFollowRedirects(false);

         // Calling getHeaderField on an HttpURLConnection connects and sends the request, so the
         // response code read next belongs to that same exchange. The cookie and Backend-Location
         // values are only logged.
         if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());

         // Getting the cookie in the redirected response of the request
         String setCookieValue = conn.getHeaderField("Set-Cookie");

         if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + setCookieValue);

         // Getting the backend-location in the redirected response of the request
         String backendLocation = conn.getHeaderField("Backend-Location");

         if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocation);

         int responseCode = conn.getResponseCode();

         if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

         // Only status 200 is read. Because redirects are not followed, a 302 from the server also
         // takes this path: it is logged, a Critical event is raised and "" is returned.
         if(responseCode != 200) //response code other then success
         {
           cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);

           logEvent("Critical", ", Response code :" + responseCode + ", Response = " + conn.getResponseMessage() + "URL = " + strURL);
         
           return "";
         }
         else if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);
      }
      else
        return "";
     
     // The stream is also stored in is so that the finally block can close it if reading throws
     // part way through.
     InputStream iStream = is = urlConnection.getInputStream();
     // The body is read in 1024-byte chunks until read returns -1; a 2500-byte body arrives as
     // 1024, 1024 and 452 bytes.
     byte[] data = new byte[1024];
      
     int dataSize = 0;
       
    //Read bytes from input stream
      while ((dataSize = iStream.read(data)) != -1) {
         strbuff.append(new String(data, 0, dataSize));
      }
      
      iStream.close();
     content = strbuff.toString();
       
      if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + content);      
      
    }
    catch (MalformedURLException me)
    {
      // Every failure, whether a bad URL, an I/O error or anything else, is logged, reported as a
      // Critical event and turned into an empty result, so callers never see an exception from
      // here.
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", me);
      logEvent("Critical", "URL = " + strURL +" , Exception = " + me);

      return "";
    }
    catch (IOException ie)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ie);
      logEvent("Critical", "URL = " + strURL +" , Exception = " + ie);

      return "";
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "URL = " + strURL +" , Exception = " + e);

      return "";
    }
    finally
    {
      // Runs on every exit path, including the early returns, and only logs a failure to close.
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
          cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing input stream - ", e);
        }
      }
    }
    
    return content;
  }
  
  public JSONObject getRequestJSON(String dataSourceType,String dataSourceName,String rootName) throws Exception{
    
    String jsonURL = null;
    try{
        
        // The listing URL has no include-runtime parameter and no source name; dataSourceName and
        // rootName are ignored for this kind.
        if(dataSourceType.equalsIgnoreCase(DATA_SOURCE))
        	jsonURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/data-source/";
        else if(dataSourceType.equalsIgnoreCase(DATA_SOURCE_POOL)){
        	// rootName is the kind that getAllDataSource stored. The "data-source" value selects
        	// the non-XA path, and anything else selects the xa-data-source path.
        	if(rootName == "data-source")
        		jsonURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/data-source/" + dataSourceName + "/statistics/pool?include-runtime=true";
        	else
        		jsonURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/xa-data-source/" + dataSourceName + "/statistics/pool?include-runtime=true";            
        }
        else if(dataSourceType.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT)){
        	if(rootName == "data-source")
        		jsonURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/data-source/" + dataSourceName + "/statistics/jdbc?include-runtime=true";
        	else
        		jsonURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/xa-data-source/" + dataSourceName +"/statistics/jdbc?include-runtime=true";
        }	
        else if(dataSourceType.equalsIgnoreCase(TRANSACTION))
        	jsonURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/transactions/?include-runtime=true";
        else if(dataSourceType.equalsIgnoreCase(SERVICE))
        	jsonURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/web/connector/http?include-runtime=true";
         
        // The body is handed to getJSONObject even when it is "" after a failed request; a null
        // result takes the else branch below.
        JSONObject jsObj = getJSONObject(sendRequestToServer(jsonURL));
        
        if(jsObj != null)
              return jsObj;
        else 
        {
                cmonLog.errorLog(className,"getRequestJSON","","","Unable to get JSON from URL: " + jsonURL);
                logEvent("Critical","Not able to get response." + jsonURL);
                return null;
        }
    }
    catch(Exception ex){
        cmonLog.stackTraceLog(className, "getRequestJSON","", "","Unable to get JSON response from URL: " + jsonURL,ex);
        throw ex;
    }
      
  }
  
  
  /**
   * Fills dataSources from the listing response. It returns false when the request gave no JSON or
   * when neither a "data-source" nor an "xa-data-source" object is present, and true otherwise.
   * Exceptions are logged and rethrown to printData.
   */
  private boolean getAllDataSource() throws Exception
  {
     try{ 
    
        JSONObject dataSourceJsonObject = getRequestJSON(DATA_SOURCE,null,null);
        
        if (dataSourceJsonObject == null)
           return false;
        
        // Cleared only after a response has arrived. On a null response the old names stay in the
        // map, but printData throws before reading them.
        dataSources.clear();
        
        boolean isFound = false;
        // The children of the top-level "data-source" object are keyed by source name. Only the
        // names are kept; their contents are not read.
        JSONObject dataSourceObject = (JSONObject) dataSourceJsonObject.get("data-source");	
	if(dataSourceObject != null){
		 Set<?> set = dataSourceObject.keySet();
                 Iterator<?> iter = set.iterator();     
                 while (iter.hasNext()) {
                      String key = (String) iter.next();
                      // The map was cleared above, so it holds only the names listed now.
                      dataSources.put(key, "data-source");
                 }
		// Set even when the object has no children. In that case dataSources stays empty,
		// getDataSourceStats returns null and printData throws.
		isFound = true;	
	}else{
              if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getAllDataSource","", "", "No NON-XA Data Source found.");
	}
	// XA sources are added second, so a name listed under both objects ends up mapped to
	// "xa-data-source".
	dataSourceObject = (JSONObject) dataSourceJsonObject.get("xa-data-source");	
	if(dataSourceObject != null){
		 Set<?> set = dataSourceObject.keySet();
                 Iterator<?> iter = set.iterator();     
                 while (iter.hasNext()) {
                       String key = (String) iter.next();
                       dataSources.put(key, "xa-data-source");
                 }
		isFound = true;	
	}else{
			if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getAllDataSource", "", "", "No XA Data Source found.");
	}
	// Returns false only when both objects are absent from the response.
	if(isFound == false)
	{
	    if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getAllDataSource", "", "", "No DataSources are available."); 
	    return false;
	}
	  
	if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getAllDataSource", "", "", "Available Data Sources are = " + dataSources);
	  
	return true;
      
      }
     catch (Exception ex)
     {
        cmonLog.stackTraceLog(className, "getAllDataSource", "", "", "Caught Exception in getting data sources", ex);
	 throw ex;
     } 	
  }
  
  /**
   * Returns a map holding at most one entry, stored under a null key, for the transaction or
   * service stats type. A failed request or any other statsType yields an empty map. On an
   * exception it returns whatever had been built, which is empty, so printData then reports the
   * sample as missing.
   */
  private Map<String,Model> getCustomMonStats()
  { 
      if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getCustomMonStats", "", "", "Method started");
        
      JBoss7asDataParser parser = new JBoss7asDataParser(cmonLog);
      Map<String,Model> statsMap = null;
      
      JSONObject jsObj = null;
 
      try 
      {
          if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getCustomMonStats", "", "", "method called. Stats Type- "+statsType);
          statsMap = new HashMap<String,Model>();
          // The service parser receives the previous sample, the interval and the map being
          // filled; the transaction parser receives only the JSON.
          if(statsType.equalsIgnoreCase(SERVICE))
          {
            jsObj = getRequestJSON(SERVICE,null,null);
            // The null key means the vector name is empty unless a prefix is set, in which case
            // printData uses the prefix alone as the name.
            if(jsObj != null)
                statsMap.put(null,parser.parseServiceJsonData(jsObj,prevResultMap,statsMap,interval));  
            else
                cmonLog.errorLog(className, "getCustomMonStats", "", "","Unable to get json response.");
          }
          else if(statsType.equalsIgnoreCase(TRANSACTION))
          {
            jsObj = getRequestJSON(TRANSACTION,null,null);
              if(jsObj != null)
                  statsMap.put(null,parser.parseTransJsonData(jsObj)); 
              else
                  cmonLog.errorLog(className, "getCustomMonStats", "", "","Unable to get json response.");
          }
          return statsMap;
        }
        catch(Exception ex)
        {
            cmonLog.stackTraceLog(className, "getCustomMonStats", "", "","Caught Exception in getting Stats of stats type- "+statsType, ex); 
            return statsMap;
        }
  }
    
  /**
   * Sends one statistics request per known data source and collects one Model per source name. It
   * returns null when no source answered. An exception, which getRequestJSON rethrows, stops the
   * loop, and the sources collected so far are returned.
   */
  private Map<String,Model> getDataSourceStats()
  {
      if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getDataSourceStats", "", "", "Method started");	
      
      JBoss7asDataParser parser = new JBoss7asDataParser(cmonLog);
      Map<String,Model> dsPollStats = null;
      
      try 
      {
            
          JSONObject jsonObj = null; 
          // Iterates over the map that getAllDataSource has just rebuilt, so the request order
          // follows HashMap order, not the server's listing.
          for (String sourceName : dataSources.keySet()) 
          {
              jsonObj = getRequestJSON(statsType,sourceName,dataSources.get(sourceName));
              // A source that did not answer is skipped, leaving it out of this sample.
              if(jsonObj == null)
                 continue;
              // printData later casts each model to JBossJdbcPoolModel or
              // JBossJdbcPreparedStatementModel according to statsType, so the parser must return
              // the class that matches the type passed here.
              Model model = parser.parseJdbcData(jsonObj,statsType);
              if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getDataSourceStats", "", "", "Jdbc Prepared statement stats for data-source "+ sourceName);
           
              if(dsPollStats == null)
                   dsPollStats = new HashMap<String,Model>();
             dsPollStats.put(sourceName, model);
          }  
            
          // Null here means no source produced a model; printData treats it like an empty map and
          // throws.
          if(dsPollStats == null)
              if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getDataSourceStats","", "", "Data Source Metrics are not found for current sample");
          return dsPollStats;
      }
      catch(Exception ex)
      {
          cmonLog.stackTraceLog(className, "getDataSourceStats", "", "", "Caught Exception in getting Data Source Stats", ex);
          return dsPollStats;
      }
  }
  
  /**
   * Reports the message to the client with code ERR_PARSE and then calls the closeMonitor overload
   * that takes a byte.
   */
  @Override
  public void usage(String command)
  {
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", command, executor, cmonLog);
    closeMonitor((byte)0);
  }
  
  /**
   * Calls printData once per interval until isTestOver is true. When printData throws,
   * checkAndUpdateRetryCount decides whether to stop the loop or continue, and continue goes
   * straight to the next iteration without the sleep. An exception outside that inner try, such as
   * an interrupted sleep, ends the loop through usage.
   */
  @Override
  public void runOnce()
  {
    long loopTime;
    
    if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "runOnce","", "", "method called."); 
    
    try {
      // loopTime is taken at the start of each pass and handed to the retry check together with
      // the interval.
      while (!isTestOver())
      {
        loopTime = System.currentTimeMillis();
        
        // printData reports every Exception with ERR_E284 in its own catch block and then
        // rethrows it to this retry handling.
        try 
        {
          printData();
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Monitor is closed due to caught exception in runOnce ", e);
          // A false result from the retry check ends the loop, and runOnce then returns without
          // calling usage.
          if (!checkAndUpdateRetryCount(e.toString(), (byte)1, loopTime, interval))
            break;
          else
            continue;
        }

        if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "runOnce", "",  "", "Thread sleeping for = " + interval);
        
        // The sleep is a fixed interval after each successful sample, so the time printData takes
        // is added on top of the interval.
        Thread.sleep(interval);
      }
    } catch (Exception e) 
    {
      // Reached for exceptions thrown outside the inner try, including InterruptedException from
      // the sleep.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Monitor is closed due to caught exception in runOnce ", e);
      usage("Monitor is closed due to caught exception. " + e.toString());
    }
  }
  
  /* Parses the command line arguments and starts the monitor. */
  @Override
  public void startMonitor()
  {
    boolean success;

    try 
    {
      // Parse the command line arguments.
      success = parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs));
      
      // Start the actual monitor execution.
      if (success)
        runOnce();
      else
        return;
    } catch (Exception ex) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in startMonitor ", ex);
    }
  }
  
  /**
   * Picks the shutdown path from how the monitor was constructed: the Server context, the
   * MonitorExecutor, or, for the no-argument constructor used by main, process exit.
   */
  @Override
  public void closeMonitor()
  {
    if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "closeMonitor", "", "","method called."); 
    // server is checked first, so if both server and executor were set only the server thread
    // would be ended.
    if (server != null)
    {
      if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread."); 
      server.endMonitorThread(strTestRun);
    }
    else if (executor != null)
    {
      if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread."); 
      executor.endMonitorThread();
    }
    else
    {
      if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running from main method."); 
      System.exit(0);
    }
  }
  
  /**
   * Returns true when the vector must be skipped. A non-empty negative list takes precedence, and
   * the positive list is then not consulted: a name on the negative list is skipped and every
   * other name is kept. With only a positive list, names not on it are skipped. With neither list,
   * nothing is skipped.
   */
  private boolean isPostiveAndNegativeFilter(String vectorName)
  {
       byte debugLevel = cmonLog.debugLevel;
       
       if(debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "Method started. vector Name " + vectorName);
       
       // The negative comparison is exact, without trimming, so a list entry " ds1" does not match
       // the name "ds1".
       if(negativeFiltersList != null && negativeFiltersList.size()!=0){
    	    boolean isFound = false;
            for(int i=0; i<negativeFiltersList.size();i++)
            {
               if(negativeFiltersList.get(i).equals(vectorName))
               {
                   if(debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "","", "found negative vector - " + vectorName); 
                   isFound =  true;
                   break;
               }
            }
        
            if(isFound)
                return true;
            else
                return false;
       }else if(positiveFiltersList != null && positiveFiltersList.size()!=0){
           // The positive comparison trims both sides, so " ds1" does match "ds1". A null name
           // never matches and is therefore skipped whenever a positive list is in force.
           boolean isFound = false;
        
            for(int i=0;i<positiveFiltersList.size();i++){
                   if(vectorName != null && vectorName.trim().equals(positiveFiltersList.get(i).toString().trim()))                
                   {
                           if(debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "check", "", "", "found positive vector - " + vectorName);
                           isFound = true;
                           break;
                   }
            }
            if(isFound)
                   return false;
           else
                   return true;
       }
       // Reached only when both lists are null or empty.
       return false;
  }
  
  /**
   * Builds one sample from the stats for the current type and sends it as lines. A name seen for
   * the first time produces "index:name|data"; a name already indexed produces "index|data". These
   * lines are followed by the delete-vector message and, when more than one sample is configured,
   * wrapped in SAMPLE_BEGIN and SAMPLE_END. A missing or empty sample throws, and every exception
   * is reported with ERR_E284 and rethrown to runOnce.
   */
  private void printData()  throws Exception
  {
    if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "printData","", "", "Method started");
    
    String vectorName = null;
    Map<String,Model> statsMap = null;
    boolean sampleOpen = false;
      
    try 
    {		
      // For the JDBC types the list of data sources is fetched again each sample, so sources added
      // or removed on the server are picked up.
      if(statsType.equalsIgnoreCase(DATA_SOURCE_POOL) || statsType.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT))
      {
          if(!getAllDataSource())
          {
              cmonLog.errorLog(className, "printData", "", "", "Unable to get info for data-source.");
              throw(new Exception("Unable to get info for data-source."));
          }
          statsMap = getDataSourceStats();
      }
      else if(statsType.equalsIgnoreCase(TRANSACTION) || statsType.equalsIgnoreCase(SERVICE))
          statsMap = getCustomMonStats();
        
      // Both null, which getDataSourceStats can return, and an empty map fall through to the throw
      // at the end.
      if(statsMap != null && statsMap.size() != 0)
      {
            //Inform monitor about start of sample 
            List<String> resultVectorList = new ArrayList<String>();
            
            // Collects the names sent in this sample, so the delete-vector step can compare them
            // against every name ever indexed. Vectors removed by the filter are never added.
            Map<String,String> indexVectorMap = new HashMap<String,String>();
            // sampleOpen records that SAMPLE_BEGIN went out, so that the finally block can close
            // the sample if sending fails part way through.
            if(newMonParam != null && newMonParam.getNumSamples() > 1){
              sendData("SAMPLE_BEGIN\n");
              sampleOpen = true;
            }  
 
            
            Set<String> indexSet = statsMap.keySet();
            Iterator<String> indexItr = indexSet.iterator();
            
            while(indexItr.hasNext())
            {
                String statsKey = indexItr.next();
                vectorName = statsKey;
                
                // "NOPREFIX" is already turned into "" by parseOption but is checked here as well.
                // With prefix JB, key ExampleDS becomes JB, then strVectorSeparator, then
                // ExampleDS; a null key becomes just JB.
                if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                {
                    if (vectorName != null)
                        vectorName = vectorPrefix + strVectorSeparator + vectorName;
                    else
                        vectorName = vectorPrefix;
                }
                
                //Check for positive and negative filters.
                if(isPostiveAndNegativeFilter(vectorName)){
                	// A filtered vector gets no index, sends no line and is not recorded in
                	// indexVectorMap.
                	continue;
                }
                
                // First sighting: the vector receives the next index, and its line carries both
                // the index and the name. For example, if ExampleDS is the first vector it is sent
                // as 0:ExampleDS| followed by the model output.
                if(indexResultMap.get(vectorName) == null)
                {
                    indexResultMap.put(vectorName, vecSeqCount++);
                    // The pool model is printed with printResult(true) and the other models with
                    // printResult(); each branch's cast assumes the model class that matches
                    // statsType.
                    if(statsType.equalsIgnoreCase(DATA_SOURCE_POOL))
                    	resultVectorList.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" + ((JBossJdbcPoolModel)statsMap.get(statsKey)).printResult(true) + "\n");
                    else if(statsType.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT))
                    	resultVectorList.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" + ((JBossJdbcPreparedStatementModel)statsMap.get(statsKey)).printResult() + "\n");
                    else if(statsType.equalsIgnoreCase(TRANSACTION))
                    	if (vectorName != null)
                            resultVectorList.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" + ((JBossTransactionModel)statsMap.get(statsKey)).printResult() + "\n");
                        else
                            resultVectorList.add(((JBossTransactionModel)statsMap.get(statsKey)).printResult() + "\n");
                    else if(statsType.equalsIgnoreCase(SERVICE))
                    	if (vectorName != null)
                            resultVectorList.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" + ((JBossServiceModel)statsMap.get(statsKey)).printResult() + "\n");
                        else
                            resultVectorList.add(((JBossServiceModel)statsMap.get(statsKey)).printResult() + "\n");       
                }
                else //Send metrics
                {
                    // Later samples send only the stored index and the data. A null name, which
                    // can only come from the transaction or service types, sends the data without
                    // any index on the first and on later samples alike.
                    if(statsType.equalsIgnoreCase(DATA_SOURCE_POOL))
                        resultVectorList.add(indexResultMap.get(vectorName) + "|" + ((JBossJdbcPoolModel)statsMap.get(statsKey)).printResult(true) + "\n");	
                    else if(statsType.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT))
                        resultVectorList.add(indexResultMap.get(vectorName) + "|" + ((JBossJdbcPreparedStatementModel)statsMap.get(statsKey)).printResult() + "\n");
                    else if(statsType.equalsIgnoreCase(TRANSACTION))
                    { 
                        if (vectorName != null)
                           resultVectorList.add(indexResultMap.get(vectorName) + "|" + ((JBossTransactionModel)statsMap.get(statsKey)).printResult() + "\n");	
                        else
                           resultVectorList.add(((JBossTransactionModel)statsMap.get(statsKey)).printResult() + "\n");
                    }
                    else if(statsType.equalsIgnoreCase(SERVICE))
                    {
                        if (vectorName != null)
                            resultVectorList.add(indexResultMap.get(vectorName) + "|" + ((JBossServiceModel)statsMap.get(statsKey)).printResult() + "\n");
                        else
                            resultVectorList.add(((JBossServiceModel)statsMap.get(statsKey)).printResult() + "\n");
                    }

                }
                
                //Update current sample vector map 
                if(indexVectorMap.get(vectorName) == null)
                    indexVectorMap.put(vectorName,"");
            }
            //delete vector message come here
            String toDelMsg = cmonUtils.getDeleteVectorsFromSample(this.indexResultMap, indexVectorMap);
            // The message is built from the full index map and this sample's names; a non-empty
            // result is sent after all data lines.
            if(toDelMsg != null && !toDelMsg.equals("")){
                      if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " +toDelMsg);

                      resultVectorList.add(toDelMsg);
            }

            // Each line is sent on its own. A failing send is only logged, so the remaining lines
            // are still attempted and the sample is still treated as sent.
            for(String msg : resultVectorList)
            {
                if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "printData", "", "", "Sending Metric to NS/NDC : " +msg);

                try 
                {
                  sendData(msg);
                }
                catch (Exception e)
                {
                   cmonLog.stackTraceLog(className, "printData", "", "", "Exception - ", e);
                }
            }
            
            // The previous-sample map is replaced only when a non-empty sample reached this point;
            // a failed sample leaves the older one for the next service parse.
            prevResultMap = statsMap;
            if(newMonParam != null && newMonParam.getNumSamples() > 1){
              // The flag is cleared before sending, so that if this send throws, the finally block
              // does not send SAMPLE_END a second time.
              sampleOpen = false;
              sendData("SAMPLE_END\n");
            }  
        }
      else
      {
          cmonLog.errorLog(className, "printData", "", "", "Unable to get info for stats type- " + statsType);
          throw(new Exception("Unable to get info for stats type."));
      }
    }
    catch(Exception ex)
    {
       // Every failure in this method, including the ones thrown above, ends here, is reported
       // with ERR_E284 and is then rethrown to the caller.
       Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
       cmonLog.stackTraceLog(className, "printData", "", "", "Exception - ", ex);
       throw ex;
    }
    finally
    {
      // Closes a sample that was begun but not ended. A failure of sendData here is only logged,
      // so it cannot mask the outcome above.
      try
      {
        // Runs only when SAMPLE_BEGIN was sent and SAMPLE_END was not, i.e. after an exception in
        // between.
        if(sampleOpen && newMonParam != null && newMonParam.getNumSamples() > 1){
           sendData("SAMPLE_END\n");
        }  
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData in sendData", e);
      }
    }
  }

  /* Parse the options sent by monitor on commandline or file.   */
  @Override
  public boolean parseOption(String[] argv)
  {
    // Returns true only when every option was read and the final checks pass. Each failure calls
    // usage first and then returns false.
    LongOpt[] longopts;

    // The REST configuration is fetched here, so every request method depends on parseOption
    // having run.
    genericRestConfig = getGenericRestConfiguration();
    
    byte debugLevel = cmonLog.debugLevel;
    if (debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "parseOption", "", "", "Method Called.");
    try 
    {
      // Declare flags for all the options to know if the given option is repeated more than once.
      boolean ho = false, po = false, puo = false, un = false, pw = false, vp = false, intr = false, uno = false, pwo = false, st=false,  pf =false, nf=false, rtr=false, dl=false;

      // The array holds exactly the 15 long options filled in below; adding an option means
      // growing this size.
      longopts = new LongOpt[15];
        
      int c = 0;
      longopts[c++] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[c++] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[c++] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[c++] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[c++] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[c++] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[c++] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[c++] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[c++] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[c++] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[c++] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[c++] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[c++] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[c++] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longopts[c++] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

        
      // Every short option in this string except e takes an argument; the long options map to the
      // same letters.
      Getopt g = new Getopt(className, argv, "h:P:U:N:T:u:p:X:i:s:S:F:m:D:e", longopts);
      int ch = -1;
      g.setOpterr(false); // We'll do our own error handling

      //
      // Parse all the command line arguments
      //
      while ((ch = g.getopt()) != -1)
      {
        switch (ch)
        {
          // Each flag passed to getAndCheckOptArg records whether the option was already seen, and
          // it is set only after the value has been stored.
          case 'h': // host
            genericRestConfig.setHost(getAndCheckOptArg(ho, ch, g));
            ho = true;
            break;   
            
          // A non-numeric port ends parsing through usage and returns false.
          case 'P': // Port
            try
            {
              genericRestConfig.setPort(Integer.parseInt(getAndCheckOptArg(po, ch, g)));
              po = true;
              break;
            }
            catch (NumberFormatException nfe)
            {
              usage("Invalid Poxy Port: " + getAndCheckOptArg(po, ch, g) + "\r\nPort should be numeric and value should be less then 65535.");
              return false;
            }
    
          case 'U': // Proxy URL
            // Expects IP:Port. "gateway:8080" sets host gateway and port 8080; "gateway" alone
            // gives a single part and is rejected; parts after the second are ignored.
            String proxyData[] = getAndCheckOptArg(puo, ch, g).split(":");
    
            if (proxyData.length < 2)
            {
              usage("Invalid Proxy URL: " + getAndCheckOptArg(puo, ch, g) + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
              return false;
            }
            genericRestConfig.setProxyHost(proxyData[0]);
    
            try
            {
              genericRestConfig.setProxyPort(Integer.parseInt(proxyData[1]));
              puo = true;
              break;
            }
            catch (NumberFormatException nfe)
            {
              usage("Invalid Poxy Port: " + proxyData[1] + "\r\nPort should be numeric and value should be less then 65535.");
              return false;
            }
    
          case 'N':  // Proxy User
            genericRestConfig.setProxyUser(getAndCheckOptArg(uno, ch, g));
            uno = true;
            break;
    
          case 'T':   // Proxy Password
            genericRestConfig.setProxyPassword(getAndCheckOptArg(pwo, ch, g));
            pwo = true;
            break;
    
          case 'u':   // Basic auth UserName
            genericRestConfig.setUserName(getAndCheckOptArg(un, ch, g));
            un = true;
            break;
    
          case 'p':   // Basic auth Password
            genericRestConfig.setPassword(getAndCheckOptArg(pw, ch, g));
            pw = true;
            break;
            
          case 'i'://Interval
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intr, ch, g));
            intr = true;
            break;
            
          case 'X':   // Vector Prefix
            vectorPrefix = getAndCheckOptArg(vp, ch, g);
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vp = true;
            break;
  
          // The value is checked against the four allowed stats types only after all options are
          // read.
          case 's':
            statsType = getAndCheckOptArg(st, ch, g);
            st = true;
            break;
            
          case 'S':  //Positive Filter.
            String positiveFilter = getAndCheckOptArg(pf, ch, g);
            if(positiveFilter != null && !"".equalsIgnoreCase(positiveFilter))
            {
            	// Entries are kept exactly as split on commas, untrimmed. A repeated -S or -F
            	// option builds a new list in place of the old one.
            	String[] positiveVectors = positiveFilter.split(",");        	
            	positiveFiltersList = new ArrayList<String>();
            	for(int j=0;j<positiveVectors.length;j++)
            	positiveFiltersList.add(positiveVectors[j]);
            }
            pf = true;
            break;
          
          case 'F':  //Negative Filter.
        	 String negativeFilter = getAndCheckOptArg(nf, ch, g);
             if(negativeFilter != null && !"".equalsIgnoreCase(negativeFilter))
             {
            	 String[] negativeVectors = negativeFilter.split(",");        	
            	 negativeFiltersList = new ArrayList<String>();
            	 for(int j=0;j<negativeVectors.length;j++)
            		 negativeFiltersList.add(negativeVectors[j]);
             }            	 
             nf = true;
             break;
           
           case 'm': // Get the control connection Retry Max Count value
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(rtr, ch, g));
              rtr = true;
              break;
          case 'D': //Getting debug level
              // The value is parsed as an int and then as a byte, so a number outside -128..127
              // such as 200 throws NumberFormatException; the outer catch then calls usage and
              // returns false.
              cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(Integer.parseInt(getAndCheckOptArg(dl, ch, g)))));
              dl = true;
              break;  
          // Has no repeat flag; it only marks the password so that getPassword decrypts it.
          case 'e':
        	  genericRestConfig.setEncryptedPassword(true);
        	  break;
  		
          // Unknown options are logged and otherwise ignored, and parsing continues.
          default:
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
      
      if(cmonLog.debugLevel > CmonLog.TRACE) 
      {
    	  cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: JBoss DebugLevel = " + cmonLog.debugLevel + " StatsType = " + statsType + " Host = " + genericRestConfig.getHost() +
    			  " Port = " + genericRestConfig.getPort() + " Interval = " + interval + " Vector prefix = " + vectorPrefix + " Maximum Retry Count = " + maxRetryConnection + 
    			  " Proxy User = " + genericRestConfig.getProxyUser() + " Proxy Password = ****" + " Interval = " + interval + " Proxy Url = " + genericRestConfig.getProxyHost() 
    			  + ":" + genericRestConfig.getProxyPort() + " UserName = " + genericRestConfig.getUserName() + " Password = ****" + " isPasswordEncrypted = " 
    			  + genericRestConfig.isEncryptedPassword());
      }
      
  
      // Host, port and stats name are mandatory; they are checked before the proxy and basic-auth
      // pairs.
      if(!ho || !po || !st)
      {
         usage("Mandatory option [-h/--host <hostName> -p/--port <port> -s/--statsName <statsType>] is missing.");
         return false; 
      }
      else if(!statsType.equalsIgnoreCase("jdbcpool") && !statsType.equalsIgnoreCase("jdbcps") && !statsType.equalsIgnoreCase("transaction") && !statsType.equalsIgnoreCase("service"))
      {
    	 // The stats type is compared case-insensitively, so "JDBCPool" is accepted and the
    	 // branches in printData still match it.
    	 usage("-s/--statsName <statsType> should be one of them (jdbcpool | jdbcps | transaction | service)");
    	 return false;
      }
      else if(puo && (!uno || !pwo))
      {
        // A proxy address requires both a proxy user and a proxy password.
        usage("Username and Password are required for proxy connection.");
        return false;
      }
      else if((un && !pw) || (!un && pw))
      {
        // Basic auth needs either both user and password or neither of them.
        usage("For basic authentication Username or Password is required.");
        return false;
      }
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parseOption", e);
      usage(e.toString());
      return false;
    }
    
    return true;
  }

  /**
   * Called by the default Authenticator for each server challenge. It returns the -p value,
   * decrypted through cmonUtils when -e was given.
   */
  @Override
  public synchronized String getPassword() 
  {
    byte debugLevel = cmonLog.debugLevel;
    if (debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "getPassword", "", "", "method called");                 
    
    if(genericRestConfig.isEncryptedPassword())
      return cmonUtils.decryptText(genericRestConfig.getPassword());
    else
      return genericRestConfig.getPassword();
  }
  
  /**
   * Runs the monitor standalone on the calling thread, with metrics written to standard output;
   * closeMonitor then exits the process because neither server nor executor is set.
   */
  public static void main(String[] args)
  {
    cm_jboss7_as_stats jboss = new cm_jboss7_as_stats();
    // Set before parseOption, so that messages reported through usage during parsing have a stream
    // to go to.
    jboss.outToClient = new DataOutputStream(System.out);
    jboss.parseOption(args);
    jboss.isFromMain = true;
    jboss.runOnce();
  }
}
