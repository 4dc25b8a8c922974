/*
 * Polls a JBoss HTTP management interface at a fixed interval and writes one sample of metric
 * lines per poll for one stats type: JDBC pool, JDBC prepared statements, transactions or the HTTP
 * connector. parseOption reads the host, port, stats type, credentials, proxy, filters and prefix;
 * startMonitor or main then enters runOnce, which calls printData in a loop until the test is over
 * or retries run out. printData either lists data sources with getAllDataSource and then fetches
 * each one with getDataSourceStats, or fetches a single object with getCustomMonStats, and every
 * fetch goes through getRequestJSON and sendRequestToServer. Vector indexes live in indexResultMap
 * and vecSeqCount, and the last sample in prevResultMap, all of which persist from one sample to
 * the next. closeMonitor ends the run through the server, the executor or System.exit, depending
 * on which constructor built the object.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor;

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
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Runs as a blocking loop on the caller's thread. Connection settings such as host, port, proxy
 * and credentials are inherited fields that parseOption fills in before runOnce starts.
 */
public class cm_jboss7_as_stats extends cm_http_monitor implements Monitor {

  /**
   * getRequestJSON starts every URL it builds with this scheme, and no shown code changes it.
   */
  private String urlPrefix = "http://";
  /**
   * Set by -s/--statsName and left empty until parsing. printData uses it to choose both the fetch
   * path and the model class each result is cast to.
   */
  private String statsType = "";
  /**
   * Data source name mapped to "data-source" or "xa-data-source". The value selects the URL path
   * segment used in getRequestJSON.
   */
  private HashMap<String, String> dataSources = new HashMap<String, String>();
  /**
   * Used only as a statsName inside getRequestJSON to list every data source. parseOption does not
   * accept it as a stats type.
   */
  private String DATA_SOURCE = "DataSource";
  /**
   * All of these names are compared with equalsIgnoreCase, so "JDBCPOOL" and "jdbcpool" select the
   * same branch.
   */
  private String DATA_SOURCE_POOL = "jdbcpool";
  private String DATA_SOURCE_PREPARED_STATEMENT = "jdbcps";
  private String TRANSACTION = "transaction";
  private String SERVICE = "service";
  
  /**
   * Null or empty means no positive filter is applied.
   */
  private ArrayList<String> positiveFiltersList = null;
  /**
   * When this list has entries it decides filtering on its own, and positiveFiltersList is never
   * consulted.
   */
  private ArrayList<String> negativeFiltersList = null;

  //Contains vector name as key along with index
  private HashMap<String,Integer> indexResultMap = new HashMap<String,Integer>();

  //To store the result into hashmap to get Delta value for prev samples
  HashMap<String, Model> prevResultMap = null;

  // For increasing the number index in vector
  private int vecSeqCount;

  /**
   * Null in main mode, which means printData writes no SAMPLE_BEGIN or SAMPLE_END markers there.
   */
  private MonParameters monParam = null;
  
  /**
   * Server mode: output is sent over the server's client socket once startMonitor runs.
   */
  public cm_jboss7_as_stats(Server server) {
    // A non-null server makes startMonitor take its arguments and output socket from the server
    // and makes closeMonitor call server.endMonitorThread.
    this.server = server;
    this.monParam = server.monParameters; 
    this.className = "cm_jboss7_as_stats";
    this.debugLogfileName = "cm_jboss7_as_stats_debug";
    this.errorLogfileName = "cm_jboss7_as_stats_error";
    // Each of the three constructors sets the same log file names before this call. Only the
    // source of the parameters differs.
    configureLogsAndParam(server.monParameters);
  }
  
  public cm_jboss7_as_stats(MonitorExecutor executor) {
    // Executor mode. startMonitor reads cmdArgs from the executor, and closeMonitor calls
    // executor.endMonitorThread because server stays null.
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    this.className = "cm_jboss7_as_stats";
    this.debugLogfileName = "cm_jboss7_as_stats_debug";
    this.errorLogfileName = "cm_jboss7_as_stats_error";
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Main mode: no server or executor, so closeMonitor calls System.exit.
   */
  public cm_jboss7_as_stats() {
    this.className = "cm_jboss7_as_stats";
    this.debugLogfileName = "cm_jboss7_as_stats_debug";
    this.errorLogfileName = "cm_jboss7_as_stats_error";
    // No parameter object is passed, which matches monParam staying null in this mode.
    configureLogsAndParam(null);
  }

  /**
   * Returns the response body as a String, or "" on every failure: a bad URL, a non-HTTP
   * connection, a status other than 200, or any exception. Callers hand the result straight to
   * JSON parsing and do not inspect status codes.
   */
  @Override
  public String sendRequestToServer(String strUrl) {

    cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Method called for request = " + strUrl);
    URL urlConnection = null;
    URLConnection connection = null;
    InputStream in = null;
    String content = "";
    int response_code = 0;
    try {
      // A malformed URL, including the null URL getRequestJSON produces for an unknown stats name,
      // ends here with a Critical event and "".
      urlConnection = new URL(strUrl);
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Making connection using URL = " + urlConnection.toString());
    } catch (MalformedURLException e1) {
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "MalformedURLException is = " + e1);
      cmonLog.stackTraceLog(this.className, "sendRequestToServer", "", "", "MalformedURLException - ", e1);
      logEvent("Critical", "MalformedURLException :" + strUrl);
      return "";
    }

    try {
      // Runs before any connection is opened, so whatever it sets up applies to this request
      // whether or not a proxy is used.
      doSslHandshake();

      // An empty or missing proxy host means a direct connection, and the proxy port and
      // credentials are then not used.
      if (this.proxyHost == null || proxyHost.equals("")) {
        connection = urlConnection.openConnection();
      } else {
        cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "ProxyIP is = " + this.proxyHost + ", Proxy Port is = " + this.proxyPort +
                    ", Proxy Username = " + this.proxyUser + ", Proxy Password is = ****");
        Authenticator authenticator = new Authenticator() {

          @Override
          public PasswordAuthentication getPasswordAuthentication() {
            return (new PasswordAuthentication(proxyUser, getProxyPassword().toCharArray()));
          }
        };
        Authenticator.setDefault(authenticator);
        // The proxy is an HTTP proxy at proxyHost:proxyPort, both taken from the -U option in
        // host:port form.
        connection = (HttpURLConnection) urlConnection.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxyHost, this.proxyPort)));
      }
      // setDefault is process-wide. This replaces the authenticator installed just above, so it
      // answers a proxy request with the proxy user and password, any other with the basic-auth user.
      Authenticator.setDefault(new Authenticator() {

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
          if (getRequestorType() == RequestorType.PROXY)
            return new PasswordAuthentication(proxyUser, getProxyPassword().toCharArray());
          return new PasswordAuthentication(userName, getPassword().toCharArray());
        }
      });
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Successfully connected using URL = " + urlConnection.toString());

      connection.setDoInput(true);
      connection.setUseCaches(false);

      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Request send to following URL = " + strUrl);

      // This happens only if the URL scheme yields a connection that is not HTTP; nothing is
      // logged in that case.
      if (! (connection instanceof HttpURLConnection)) {
        return "";
      }

      HttpURLConnection httpConnection = (HttpURLConnection) connection;

      // Redirects are not followed, so any 3xx ends in the non-200 branch and returns "".
      httpConnection.setInstanceFollowRedirects(false);
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
      // Reading a header field makes HttpURLConnection send the request. These header values are
      // only logged.
      String setCookie = httpConnection.getHeaderField("Set-Cookie");
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + setCookie);

      String backendLocation = httpConnection.getHeaderField("Backend-Location");
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocation);

      // The status code is read after the header fields, so the request has already been sent by
      // this point.
      response_code = httpConnection.getResponseCode();
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Response status code is = " + response_code);

      // Only 200 counts as success. For example, 401 from a wrong basic-auth password or 404 for a
      // missing data source returns "", which the callers treat as no data.
      if (response_code != HttpURLConnection.HTTP_OK) {
        cmonLog.errorLog(this.className, "sendRequestToServer", "", "", "bad response status code is = " + response_code);
        logEvent("Critical", "bad Response code :" + response_code + " from URL:" + strUrl);
        return "";
      }

      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Response status code is = " + response_code);


      in = connection.getInputStream();
      // The whole body is read into memory in 1024-byte chunks.
      byte[] r = new byte[1024];
      StringBuffer buf = new StringBuffer("");

      int len;
      while ( (len = in.read(r)) != -1) {
        buf.append(new String(r, 0, len));
      }
      in.close();
      content = buf.toString();
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Response content is = " + content);
      return content;

    } catch (IOException e) {
      cmonLog.stackTraceLog(this.className, "sendRequestToServer", "", "", "Exception - ", e);
      return "";
    } catch (Exception e) {
      cmonLog.debugLog(this.className, "sendRequestToServer", "", "", "Unable to establish connection= :" + response_code);
      cmonLog.stackTraceLog(this.className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "Unable to establish connection to the url :" + strUrl);
      return "";
    } finally {
      // The stream is closed again in finally so that it is also released when reading throws
      // partway through.
      try {
        if (in != null)
          in.close();
      } catch (IOException e) {
        cmonLog.stackTraceLog(this.className, "sendRequestToServer", "", "", "Exception in closing input stream - ", e);
      }
    }
  }

  /**
   * Builds the management URL for one statsName, fetches it and parses it. Returns the JSON
   * object, or null when the request fails, the body cannot be parsed or anything throws.
   * dataSourceName and dataSourceType are used only for jdbcpool and jdbcps.
   */
  public JSONObject getRequestJSON(String statsName, String dataSourceName, String dataSourceType) {
    String strUrl = null;
    try {

      StringBuffer buffer = new StringBuffer(200);

      // Lists every configured data source under both the "data-source" and "xa-data-source" keys.
      // getAllDataSource reads that response.
      if (statsName.equalsIgnoreCase(DATA_SOURCE)) {
        buffer.append(urlPrefix).append(this.host).append(":").append(this.port).append("/management/subsystem/datasources/data-source/");
      } else if(statsName.equalsIgnoreCase(DATA_SOURCE_POOL)) {
        if (dataSourceType == "data-source")
          buffer.append(urlPrefix).append(this.host).append(":").append(this.port).append("/management/subsystem/datasources/data-source/").append(dataSourceName).append("/statistics/pool?include-runtime=true");
        else
          buffer.append(urlPrefix).append(this.host).append(":").append(this.port).append("/management/subsystem/datasources/xa-data-source/").append(dataSourceName).append("/statistics/pool?include-runtime=true");
      } else if(statsName.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT)) {
        if (dataSourceType == "data-source")
          buffer.append(urlPrefix).append(this.host).append(":").append(this.port).append("/management/subsystem/datasources/data-source/").append(dataSourceName).append("/statistics/jdbc?include-runtime=true");
        else
          buffer.append(urlPrefix).append(this.host).append(":").append(this.port).append("/management/subsystem/datasources/xa-data-source/").append(dataSourceName).append("/statistics/jdbc?include-runtime=true");
      } else if(statsName.equalsIgnoreCase(TRANSACTION)) {
        // Transactions and the HTTP connector are single objects, so their URLs take no data
        // source name.
        buffer.append(urlPrefix).append(this.host).append(":").append(this.port).append("/management/subsystem/transactions/?include-runtime=true");
      } else if(statsName.equalsIgnoreCase(SERVICE)) {
        buffer.append(urlPrefix).append(this.host).append(":").append(this.port).append("/management/subsystem/web/connector/http?include-runtime=true");
      }

      // Unknown stats name leaves no URL
      strUrl = buffer.length() > 0 ? buffer.toString() : null;
      cmonLog.debugLogAlways(this.className, "getRequestJSON", "", "", "Getting response for stats type- " + this.statsType + " from URL: " + strUrl);
      // A failed request reaches getJSONObject as "", and a null or unparsable result comes back
      // to the caller as null.
      JSONObject response = getJSONObject(sendRequestToServer(strUrl));
      if(response != null) {
        return response;
      } else {
        cmonLog.errorLog(this.className, "getRequestJSON", "", "", "Unable to get JSON from URL: " + strUrl);
        return null;
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(this.className, "getRequestJSON", "", "", "Unable to get JSON response from URL: " + strUrl, e);
    }

    return null;
  }

  /**
   * Fills dataSources with the data sources listed now, so a removed one is no longer queried.
   * Returns false only when the listing request fails or parsing throws; an
   * empty listing still returns true.
   */
  private boolean getAllDataSource() {
    // Called at the start of every jdbcpool or jdbcps sample, so the set of data sources is
    // refreshed each time before any per-source request is made.
    JSONObject json = null;
    JSONObject noXADataSource = null;
    JSONObject xaDataSource = null;
    int availableNoXADS = 0;
    int availableXADS = 0;
    
    try {

      // On failure the method returns before the clear below, so the previous contents of
      // dataSources stay in place. printData still fails this sample.
      json = getRequestJSON(DATA_SOURCE, null, null);
      
      if(json == null) {
        return false;
      }
      // Cleared only after a successful listing, so a data source removed on the server stops
      // being queried. Its vector is then reported through the delete message in printData.
      this.dataSources.clear();

      //Getting available Non XA Data Source from response
      noXADataSource = (JSONObject) json.get("data-source");
      
      // A response without a "data-source" key is not an error; it only means there are no non-XA
      // sources.
      if(noXADataSource != null) {
          for(Object temp : noXADataSource.keySet()) {
              // XA entries are written after non-XA ones, so a name present in both sections maps
              // to "xa-data-source".
              this.dataSources.put((String) temp, "data-source");
          }
      } else {
          cmonLog.debugLogAlways(this.className, "getAllDataSource", "", "", "No NON-XA Data Source found.");
      }
      
      //getting available xa data source from response
      xaDataSource = (JSONObject) json.get("xa-data-source");
      
      if(xaDataSource != null) {
          for(Object temp : xaDataSource.keySet()) {
              this.dataSources.put((String) temp, "xa-data-source");
          }
      } else {
          cmonLog.debugLogAlways(this.className, "getAllDataSource", "", "", "No XA Data Source found.");
      }
      
      if(availableNoXADS != 0) {
          if(availableXADS != 0) {
              cmonLog.debugLog(this.className, "getAllDataSource", "", "", "No DataSources are available.");
              return false;
          }
      }
        
      // An empty map still reaches here and returns true. getDataSourceStats then returns null and
      // printData fails the sample.
      cmonLog.debugLog(this.className, "getAllDataSource", "", "", "Available Data Sources are = " + this.dataSources);
    } catch (Exception e) {
    	cmonLog.stackTraceLog(this.className, "getAllDataSource", "", "", "Caught Exception in getting data sources", e);
        return false;
    }
    return true;
  }

  /**
   * Handles only service and transaction. The single result is stored under "custom_monitor",
   * which becomes the vector name. On failure it returns an empty map, which printData treats as
   * no data.
   */
  private HashMap<String, Model> getCustomMonStats() {
      // Used for the two single-object stats types. Only one entry is ever stored, so the output
      // has exactly one vector named "custom_monitor", plus any prefix.
      JSONObject response = null;
      // A new parser is built for each call and keeps no state between samples. History reaches
      // the parser only through prevResultMap.
      JBoss7asDataParser dataParser = new JBoss7asDataParser(this.cmonLog) ;
      HashMap<String, Model> statsMap = null;
      Model stats = null;
      try {
    	  cmonLog.debugLog(this.className, "getCustomMonStats", "", "", "method called. Stats Type- " + this.statsType);
          statsMap = new HashMap<String, Model>();

          // The map is created before the branches, so if statsType matches neither branch the
          // method returns an empty map rather than null.
          if(this.statsType.equalsIgnoreCase(SERVICE)) {      // for HTTP Connector we are getting only HTTP connector stats
              response = getRequestJSON(SERVICE, null, null);

              if(response != null) {
            	  // Receives the previous sample's map and the interval, which the service parser
            	  // can use to derive per-interval values.
            	  stats = dataParser.parseServiceJsonData(response, prevResultMap, statsMap, this.interval);
            	  statsMap.put("custom_monitor", stats);
              } else {
            	  cmonLog.errorLog(this.className, "getCustomMonStats", "", "", "Unable to get json response.");
              }
          } else if(statsType.equalsIgnoreCase(TRANSACTION)) {
              response = getRequestJSON(TRANSACTION, null, null);

              if(response != null) {
            	  // Transaction stats are parsed from the current response alone and get no
            	  // previous sample or interval.
            	  stats = dataParser.parseTransJsonData(response);
            	  statsMap.put("custom_monitor", stats);
              } else {
            	  cmonLog.errorLog(this.className, "getCustomMonStats", "", "", "Unable to get json response.");
              }
          }
      } catch (Exception e) {
    	  cmonLog.stackTraceLog(this.className, "getCustomMonStats", "", "", "Caught Exception in getting Stats of stats type- " + this.statsType, e);
      }

      return statsMap;
  }

  /**
   * One request per known data source, keyed by its name. Sources whose request fails are left
   * out; returns null when none succeed.
   */
  private HashMap<String, Model> getDataSourceStats() {

    // Makes one request per entry in dataSources, as refreshed by getAllDataSource earlier in the
    // same sample.
    JSONObject response = null;
    String dataSourceName = null;
    Model stats = null;
    JBoss7asDataParser dataParser = new JBoss7asDataParser(this.cmonLog) ;
    HashMap<String, Model> statsMap = null;
    try {

      cmonLog.debugLog(this.className, "getDataSourceStats", "", "", "method called. Stats Type- " + this.statsType + ", Number fo data-sources -> " + this.dataSources);

      for (Iterator<String> itr = this.dataSources.keySet().iterator(); itr.hasNext(); ) {
        dataSourceName = (String) itr.next();
        // statsType is passed as the statsName, so it is either jdbcpool or jdbcps here. The
        // stored type picks the data-source or xa-data-source path.
        response = getRequestJSON(this.statsType, dataSourceName, this.dataSources.get(dataSourceName));

        if(response != null) {
          // The parser receives the stats type, and printData later casts the result to the pool
          // or prepared-statement model to match it.
          stats = dataParser.parseJdbcData(response, this.statsType);
          cmonLog.debugLog(this.className, "getDataSourceStats", "", "", "Jdbc Prepared statement stats for data-source " + dataSourceName);
          if(statsMap == null) {
            // The map is created lazily, so null means no source answered. An exception partway
            // through returns whatever was gathered before it.
            statsMap = new HashMap<String, Model>();
          }
          statsMap.put(dataSourceName, stats);
        }
      }

      if(statsMap == null) {
        cmonLog.debugLogAlways(this.className, "getDataSourceStats", "", "", "Data Source Metrics are not found for current sample");
      }
    } catch (Exception e) {
    	cmonLog.stackTraceLog(this.className, "getDataSourceStats", "", "", "Caught Exception in getting Data Source Stats", e);
    }
    return statsMap;
  }

  @Override
  public void usage(String errMessage) {
    logEvent("Critical", "Error:" + errMessage);
    closeMonitor();
  }

  @Override
  public void runOnce() {
    cmonLog.debugLog(this.className, "runOnce", "", "", "Method called.");
    // Counts consecutive failed samples only. Any successful sample resets it to zero.
    int retryConnection = 0;
    try {
      for (;;) {
        // Before printing data check test status
        if (!isTestOver()) {
          // A false return covers both fetch failures and formatting exceptions inside printData.
          if (printData() == false) {
            retryConnection++;
            cmonLog.debugLog(this.className, "runOnce", "", "", "Unable to get data. Retry count- " + retryConnection);
            // With maxRetryConnection at 3, three failed samples in a row close the monitor, while
            // two failures followed by a success start the count again. A limit of 0 or less
            // closes on the first failure.
            if (retryConnection >= this.maxRetryConnection) {
              Utils.logErrorMsg(this.className, this.outToClient, "ERR_E293", "Current retry exceed maximum retry limit", this.executor, this.cmonLog);
              cmonLog.errorLog(this.className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");
              closeMonitor();
              return;
            }
          } else {
            //reinitialize the retry connection
            retryConnection = 0;
            cmonLog.debugLog(this.className, "runOnce", "", "", "Successfully captured data.");
          }
        } else {
          Utils.logErrorMsg(this.className, this.outToClient, "ERR_E296", "Test is over hence closing the monitor", this.executor, this.cmonLog);
          cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Test is over = " + this.strTestRun + ", Partiton Id = " + this.partitionID);
          closeMonitor();
          return;
        }
        cmonLog.debugLog(this.className, "runOnce", "", "", "Thread sleeping for = " + this.interval);
        // The sleep follows every iteration, successful or not, so a failed sample is retried
        // after one full interval.
        Thread.sleep(this.interval);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E277", e.getMessage(), this.executor, this.cmonLog);
      cmonLog.stackTraceLog(this.className, "runOnce", "", "", "Monitor is closed due to caught exception in runOnce ", e);
      logEvent("Critical", "Monitor is closed due to caught exception. JBoss Server : " + this.host + ":" + this.port);
      closeMonitor();
      return;
    }
  }

  @Override
  public void startMonitor() {
    cmonLog.debugLog(this.className, "startMonitor", "", "", "Method called.");
    String cmdArgs = null;
    try {
      // If monitor is started as server
      if (server != null) {
        cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs + ", socket = " + server.clientSocketName);
        cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "DataOutputStream from socket = " + server.clientSocketName);
        // Data output stream
        this.outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmdArgs = server.monParameters.cmdArgs;
      } else { // Monitor started by executor
        cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "Method called from MonitorExecutor = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // Arguments arrive as a single string and are split into an array before getopt-style
      // parsing.
      if (!this.parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
        cmonLog.errorLog(this.className, "startMonitor", "", "", "Monitor is not started due to caught error in parsing monitor arguements: " + cmdArgs + ", So closing monitor.");
        closeMonitor();
        return;
      }
      // Blocks until the test ends or the retries run out. closeMonitor is called from inside
      // runOnce on those paths.
      runOnce();
    } catch (Exception e) {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E274", e.getMessage(), this.executor, this.cmonLog);
      cmonLog.stackTraceLog(this.className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }

  @Override
  public void closeMonitor() {
    cmonLog.debugLogAlways(this.className, "closeMonitor", "", "", "method called.");
    // Server mode is checked first, then executor mode. System.exit is reached only when neither
    // is set, which happens only after the no-argument constructor.
    if (server != null) {
      cmonLog.debugLog(this.className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      server.endMonitorThread(strTestRun);
    } else if (executor != null) {
      cmonLog.debugLogAlways(this.className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();
    } else {
      // Started from main method
      cmonLog.debugLog(this.className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }
  }

  /**
   * Returns true when the vector should be skipped. A non-empty negative list skips only exact,
   * untrimmed matches. Otherwise a non-empty positive list skips every name that does not match
   * one entry after both sides are trimmed. With no lists, nothing is skipped.
   */
  private boolean isPostiveAndNegativeFilter(String vecName)
  {
      cmonLog.debugLog(this.className, "isPostiveAndNegativeFilter","", "","Method started. vector Name " + vecName); 
 
      int found = 0;
         
      //negative filter case
      if(negativeFiltersList != null && negativeFiltersList.size() != 0) { 
       for (int i = 0; i < negativeFiltersList.size() ; i++) {
         if (vecName.equals(negativeFiltersList.get(i))) {
            found = 1;
            cmonLog.debugLog(this.className, "isPostiveAndNegativeFilter","", "","found negative vector - " + vecName);
            break;
          }
        }
       
        if (found != 0) {
          return true;
        }

        return false;
      }

      //positive filter case
      if(positiveFiltersList != null && positiveFiltersList.size() != 0) { 
        for (int i = 0; i < positiveFiltersList.size() ; i++) {
          // Trimming here means the positive entry " ExampleDS" from "-S a, ExampleDS" still
          // matches "ExampleDS". The negative branch above does not trim, so that same spaced
          // entry would match nothing there.
          if (vecName.trim().equals( positiveFiltersList.get(i).toString().trim())) {
            found = 1;
            cmonLog.debugLog(this.className, "check","", "","found positive vector - " + vecName);
            break;
          }
        }
       
        if (found != 0) {
          return  false;
        }

        return true;
      }

      return false;
  }

  /**
   * Collects one sample and writes it: optional SAMPLE_BEGIN, one line per vector, a delete-vector
   * line, then SAMPLE_END. Returns false on any failure so runOnce can count retries.
   */
  private boolean printData() {
    // Returns true only when a sample was built and sent. A fetch failure returns false before any
    // output, so those paths write no SAMPLE_BEGIN.
    cmonLog.debugLog(this.className, "printData", "", "", "Method Called.");
    HashMap<String, Model> statsMap = null;
    boolean sampleOpen = false;

    try {
      // jdbcpool and jdbcps need the current list of data sources before per-source requests can
      // be built.
      if(this.statsType.equalsIgnoreCase(this.DATA_SOURCE_POOL)
              || this.statsType.equalsIgnoreCase(this.DATA_SOURCE_PREPARED_STATEMENT)) {

        if(!getAllDataSource()) {
          cmonLog.errorLog(this.className, "printData", "", "", "Unable to get info for data-source.");
          logEvent("Critical", "Unable to get info for data-source.");
          return false;
        }

        statsMap = getDataSourceStats();

      } else if(this.statsType.equalsIgnoreCase(this.TRANSACTION) || this.statsType.equalsIgnoreCase(this.SERVICE)) {
        statsMap = getCustomMonStats();
      }

      // Null comes from getDataSourceStats when no source answered. An empty map comes from a
      // failed getCustomMonStats. Both count as a failed sample.
      if(statsMap == null || statsMap.size() == 0) {
        cmonLog.errorLog(this.className, "printData", "", "", "Unable to get info for stats type- " + this.statsType);
        logEvent("Critical", "Unable to get info for stats type- " + this.statsType);
        return false;
      }

      ArrayList<String> attributeValue = new ArrayList<String>();
      Model dataObject = null;
      String vectorName = null;
      
      // Collects the names of vectors reported in this sample. Only the keys are used, for delete
      // detection.
      HashMap<String, String> currVectorMap = new HashMap<String, String>();
      
      // Sample markers are written only when more than one sample is configured.
      if (monParam != null) {
        // With 1 or fewer samples configured, lines are sent with no surrounding markers.
        if (monParam.getNumSamples() > 1) {
          sendData("SAMPLE_BEGIN\n");
          sampleOpen = true;
        }
      }

      // HashMap order is not fixed, so vector lines can appear in any order within a sample. Each
      // line carries its index, so order does not matter to the receiver.
      for (Map.Entry e : statsMap.entrySet()) {
        dataObject = (Model) e.getValue();
        String dsName = (String)e.getKey();
        
        vectorName = dsName;

        // Example: prefix "Srv" turns "ExampleDS" into "Srv" + strVectorSeparator + "ExampleDS".
        // An empty prefix leaves the name unchanged.
        if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
           vectorName = vectorPrefix + strVectorSeparator + vectorName;

        // Filters see the prefixed name, so filter values must carry the prefix too. Skipped
        // vectors are never indexed or recorded for this sample.
        if (isPostiveAndNegativeFilter(vectorName) == true)
            continue;
        
        // Each new vector takes the next index from vecSeqCount and keeps it while it stays in
        // indexResultMap. The first report carries "index:name", later ones only the index. With
        // vecSeqCount at 0, "ExampleDS" is sent as "0:ExampleDS|..." and afterwards as "0|...".
        if (indexResultMap.get(vectorName) == null) {
          // Post-increment hands out the current count and then advances it, so indexes run 0, 1,
          // 2 in order of first appearance. No shown code decrements vecSeqCount or reuses an
          // index.
          indexResultMap.put(vectorName, vecSeqCount++);

          if(this.statsType.equalsIgnoreCase(this.DATA_SOURCE_POOL)) {
            // The cast must match the model the parser builds for this stats type. A mismatch
            // throws, which is caught below and makes the sample fail.
            attributeValue.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" + 
            		((JBossJdbcPoolModel) dataObject).printResult(true) + "\n");
          } else if(this.statsType.equalsIgnoreCase(this.DATA_SOURCE_PREPARED_STATEMENT)) {
            attributeValue.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" +
            		((JBossJdbcPreparedStatementModel) dataObject).printResult() + "\n");
          } else if(this.statsType.equalsIgnoreCase(TRANSACTION)) {
            attributeValue.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" +
            		((JBossTransactionModel) dataObject).printResult() + "\n");
          } else if(this.statsType.equalsIgnoreCase(SERVICE)) {
            attributeValue.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" +
            		((JBossServiceModel) dataObject).printResult() + "\n");
          }
        } else { // Vector already indexed, so only the index is sent
          if(this.statsType.equalsIgnoreCase(this.DATA_SOURCE_POOL)) {
              // printResult(true) is used for the pool model on both the first and later lines.
              // The other three models take no argument.
              attributeValue.add(indexResultMap.get(vectorName) + "|" + 
              		((JBossJdbcPoolModel) dataObject).printResult(true) + "\n");
          } else if(this.statsType.equalsIgnoreCase(this.DATA_SOURCE_PREPARED_STATEMENT)) {
              attributeValue.add(indexResultMap.get(vectorName) + "|" +
              		((JBossJdbcPreparedStatementModel) dataObject).printResult() + "\n");
          } else if(this.statsType.equalsIgnoreCase(TRANSACTION)) {
              attributeValue.add(indexResultMap.get(vectorName) + "|" +
              		((JBossTransactionModel) dataObject).printResult() + "\n");
          } else if(this.statsType.equalsIgnoreCase(SERVICE)) {
        	  attributeValue.add(indexResultMap.get(vectorName) + "|" +
            		((JBossServiceModel) dataObject).printResult() + "\n");
          }
        }

        // building key map
        if (currVectorMap.get(vectorName) == null) {
          currVectorMap.put(vectorName, "");
        }
      }

      // Compares indexed vectors with the ones seen this sample to build the delete message for
      // vectors that disappeared.
      String delVector = cmonUtils.getDeleteVectorsFromSample(indexResultMap, currVectorMap);

      // An empty or null result means every indexed vector was seen in this sample.
      if (delVector != null && !delVector.equals("")) {
        cmonLog.debugLog(this.className, "printData", "", "", "Sending delete vector messsage for " + delVector);
        attributeValue.add(delVector);
      }

      // Nothing is sent until the whole sample is built. An exception while building sends none of
      // the metric lines, though SAMPLE_BEGIN may already have gone out.
      for (String msg: attributeValue) {
        cmonLog.debugLog(this.className, "printData", "", "", "Sending Metric to NS/NDC : " + msg);
        sendData(msg);
      }

      // Replaced only after sending, so the service parser receives the previous sample's map for
      // its delta values.
      prevResultMap = statsMap;

    } catch (Exception e) {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E284", e.getMessage(), this.executor, this.cmonLog);
      cmonLog.debugLog(this.className, "printData", "", "", "exception occured in printing attributes.");
      cmonLog.stackTraceLog(this.className, "printData", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to generate data, please check the given url.");
      return false;
    } finally {
      try {
        // SAMPLE_END is sent only if SAMPLE_BEGIN was, and it is sent even when building the
        // sample threw afterwards, so the markers stay paired.
        if (sampleOpen) {
          sendData("SAMPLE_END\n");
        }
      } catch(Exception e) {
        cmonLog.stackTraceLog(this.className, "printData", "", "", "Exception in finally printData in sendData", e);
      }
    }

    return true;
  }

  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLog(this.className, "parseOption", "", "", "Method called.");
    try {

      // Each flag is set after its option is read and is passed to getAndCheckOptArg. The
      // required-option and pairing checks after the loop rely on them.
      boolean hostSet,
              portSet, proxyUrlSet,
              userSet, pwdSet, vecPrefixSet, intervalSet,
              proxyUserSet, proxyPwdSet, statsNameSet,
              posFilterSet, negFilterSet, maxRetrySet;

      hostSet =
      portSet = proxyUrlSet = userSet = pwdSet = vecPrefixSet = intervalSet = proxyUserSet
      = proxyPwdSet = statsNameSet = posFilterSet = negFilterSet = maxRetrySet = false;

      // Long names map onto the same letters as the short options, so "--port 9990" and "-P 9990"
      // take the same case.
      LongOpt[] longOpts = new LongOpt[15];

      longOpts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT,
                                null,
                                'h');
      longOpts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT,
                                null,
                                'P');
      longOpts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT,
                                null,
                                'u');
      longOpts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT,
                                null,
                                'p');

      longOpts[4] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT,
                                null,
                                'N');
      longOpts[5] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT,
                                null,
                                'T');
      longOpts[6] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT,
                                null,
                                'U');
      longOpts[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT,
            null,
            'i');

      longOpts[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT,
                                null,
                                'D');

      longOpts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT,
                                null,
                                'X');
     
      longOpts[10] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT,
              null,
              'm');

      longOpts[11] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT,
              null,
              's');
      
      longOpts[12] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT,
              null,
              'S');
      longOpts[13] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT,
              null,
              'F');
      longOpts[14] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT,
              null,
              'e');
      // 'e' and 'D' take no argument; every other letter needs one. With opterr off, unknown
      // options come back as '?' and are only logged.
      Getopt getOpt = new Getopt(this.className, args, "h:P:U:N:T:u:p:X:i:s:S:F:m:eD", longOpts);
      getOpt.setOpterr(false); //turns off the automatic err messages

      for (int c;
           (c = getOpt.getopt()) != -1; ) {
        switch (c) {

          case 'h':
            this.host = getAndCheckOptArg(hostSet,
                c, getOpt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the host  = " + this.host);
            hostSet = true;
            break;

          // Only marks the stored password as encrypted. getPassword decrypts it each time it is
          // called.
          case 'e':
              this.isEncryptedPassword = true;
              cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Encrypted Password.");
              break;
          case 'm':
            // A non-numeric value throws NumberFormatException here. It is not caught locally, so
            // it reaches the outer catch and makes parsing return false without calling usage.
            this.maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetrySet,
                                c, getOpt));
            maxRetrySet = true;
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting max Retry Connection = " + this.maxRetryConnection);
           break;
          case 'P': {

            String portNum = getAndCheckOptArg(portSet,
                c,
                getOpt);

            try {
              // The round trip through int normalizes the text, so "08080" is stored as "8080".
              // Non-numeric input ends parsing.
              this.port = String.valueOf(Integer.parseInt(portNum));
            } catch (NumberFormatException nfEx) {
              usage("Port should be numeric and value should be less then 65535.");
              return false;
            }
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the port  = " + this.port);
            portSet = true;
          }
          break;
          case 's':
            // Stored as given. The check against the four accepted stats types happens after the
            // loop ends.
            this.statsType = getAndCheckOptArg(statsNameSet,
                    c, getOpt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the stats type- " + this.statsType);
            statsNameSet = true;
            break;
          case 'S':
            {
              String filterVec = getAndCheckOptArg(posFilterSet,
                            c, getOpt);

              // Comma-separated values, each kept untrimmed. An empty argument leaves the list
              // null, which means no filter. A repeated option replaces the list.
              if (filterVec!= null && !"".equalsIgnoreCase(filterVec)) {

                  // For example, "-S DS1,DS2" gives ["DS1", "DS2"]. Entries are compared against
                  // prefixed vector names.
                  String splitArr[] = filterVec.split(",");
                  this.positiveFiltersList = new ArrayList<String>();
                  int ln = splitArr.length;
                  for(int i = 0; i < ln; i++) {

                    this.positiveFiltersList.add(splitArr[i]);
                  }
               }

              cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting positive filter list = " + filterVec);
              posFilterSet = true;

            }
          break;

          case 'F': {

            String filterVec = getAndCheckOptArg(negFilterSet,
                            c, getOpt);
            //Create ArrayList of name of vector which has to be skipped
           if (filterVec!= null && !"".equalsIgnoreCase(filterVec)) {
                 String splitArr[] = filterVec.split(",");
                 this.negativeFiltersList = new ArrayList<String>();
                 int ln = splitArr.length;
                 for(int i = 0; i < ln; i++) {
                   this.negativeFiltersList.add(splitArr[i]);
                 }
           }

           cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting negative filter list = " + filterVec);
           negFilterSet = true;

          }
          break;
          case 'X':
            // Stored as given unless it is NOPREFIX in any letter case. printData also skips an
            // empty or NOPREFIX prefix.
            this.vectorPrefix = getAndCheckOptArg(vecPrefixSet,
                    c, getOpt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the vectorPrefix = " + this.vectorPrefix);

            // NOPREFIX is stored as an empty prefix, so vector names go out unprefixed.
            if (this.vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              this.vectorPrefix = "";
            }

            vecPrefixSet = true;
          break;
          case 'u':
            this.userName = getAndCheckOptArg(userSet,
                c, getOpt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Username = " + this.userName);
            userSet = true;
            break;

          case 'p':
            this.password = getAndCheckOptArg(pwdSet,
                c, getOpt);
            cmonLog.debugLog(this.className, "parseOption", "", "", "Setting the Password = ****");
            pwdSet = true;
            break;

          case 'i': {
          String intervalStr = getAndCheckOptArg(intervalSet,
                                  c, getOpt);
            intervalSet = true;
            // Stored in milliseconds, as runOnce passes it straight to Thread.sleep.
            this.interval = cmonUtils.ValidateInterval(intervalStr);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the interval(ms) = " + this.interval);
          }
          break;

          case 'N':

            this.proxyUser = getAndCheckOptArg(proxyUserSet,
                    c, getOpt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Proxy Username = " + this.proxyUser);
            proxyUserSet = true;

            break;

          case 'T':

            this.proxyPassword = getAndCheckOptArg(proxyPwdSet,
                    c, getOpt);
            cmonLog.debugLog(this.className, "parseOption", "", "", "Setting the Proxy Password = ****");
            proxyPwdSet = true;

            break;

          case 'U': {

            String url = getAndCheckOptArg(proxyUrlSet,
                                  c, getOpt);

            // "proxyhost:3128" gives host "proxyhost" and port 3128. In "a:1:2" everything after
            // the second part is ignored, so the port is 1.
            String[] proxyHostParam = url.split(":");
            if (proxyHostParam.length < 2) {
              usage(
                  "Proxy Url should contain Proxy IP and Port as = IP:Port");
              return false;
            } else {
              this.proxyHost = proxyHostParam[0];
              try {
                this.proxyPort = Integer.parseInt(proxyHostParam[1]);
              } catch (NumberFormatException nfEx) {
                usage(
                    "Port should be numerica and value should be less then 65535.");
                return false;
              }
              cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Proxy Url=" + url);
              proxyUrlSet = true;
            }
            break;
          }

          case 'D':
            // Turns on debug logging through the shared configuration rather than a field of this
            // class.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the debug on");
            break;
          // Unknown options are skipped, and parsing continues with the next argument.
          case '?':
            cmonLog.debugLog(this.className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
        }//End of switch
      }

      // These three checks run only after every option is read, so options can appear in any
      // order.
      if (!(hostSet && portSet && statsNameSet)) {
        Utils.logErrorMsg(this.className, this.outToClient, "ERR_E306", "Mandatory option [-h/--host <hostName> -p/--port <port> -s/--statsName <statsType>] is missing", this.executor, this.cmonLog);
        usage("Mandatory option [-h/--host <hostName> -p/--port <port> -s/--statsName <statsType>] is missing.");
        return false;
      }

      // Case-insensitive. "DataSource" is not accepted here because it only lists data sources and
      // is not a stats type of its own.
      if(!(this.statsType.equalsIgnoreCase("jdbcpool") || this.statsType.equalsIgnoreCase("jdbcps")
              || this.statsType.equalsIgnoreCase("transaction") || this.statsType.equalsIgnoreCase("service"))) {

        usage("-s/--statsName <statsType> should be one of them (jdbcpool | jdbcps | transaction | service)");
        return false;
      }


      // Check proxy options
      if (proxyUrlSet == true &&
          !(proxyUserSet == true && proxyPwdSet == true)) {
        Utils.logErrorMsg(this.className, this.outToClient, "ERR_E195", "Username and Password are required for proxy connection", this.executor, this.cmonLog);
        usage("Username and Password are required for proxy connection.");
        return false;
      }

      // Basic authentication needs both user and password, or neither.
      if ( (userSet == true && pwdSet == false) ||
          (userSet == false && pwdSet == true)) {
        Utils.logErrorMsg(this.className, this.outToClient, "ERR_E148", "For basic authentication Username or Password is required", this.executor, this.cmonLog);
        usage(
            "For basic authentication Username or Password is required.");
        return false;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E270", e.getMessage(), this.executor, this.cmonLog);
      cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Exception in parseOption", e);
      return false;
    }

    return true;
  }

  @Override
  public synchronized String getPassword() {
    cmonLog.debugLog(this.className, "getPassword", "", "", "method called");
    if (this.isEncryptedPassword == true ) {
      String pass = cmonUtils.decryptText(this.password);
      return pass;
    }
    return this.password;
  }

  public static void main(String[] args) {
    // Standalone run: output goes to stdout, and closeMonitor ends the process.
    cm_jboss7_as_stats jboss7_as_stats = new cm_jboss7_as_stats();
    // Standalone run with stdout as the output stream. The result of parseOption is not checked,
    // but every failed check that calls usage has already ended the process through closeMonitor
    // before runOnce.
    jboss7_as_stats.outToClient = new DataOutputStream(System.out);
    jboss7_as_stats.parseOption(args);
    jboss7_as_stats.isFromMain = true;
    jboss7_as_stats.runOnce();
  }
}
