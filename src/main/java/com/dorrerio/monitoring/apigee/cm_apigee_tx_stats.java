/*
 * Polls a statistics endpoint once per interval with a bearer token and streams the parsed values
 * to the monitoring client as numbered vectors. It runs standalone through main, writing to
 * standard output, or inside the agent through startMonitor, which reads its argument string from
 * a Server or a MonitorExecutor. Both paths call parseOption before runOnce, because parsing fills
 * the configuration and proxy settings that every request reads. In each runOnce pass a token is
 * fetched, getAndSetData fills dataMap through the JSON parser, and printData writes one line per
 * key, using seqnVectorMap to keep vector IDs stable across samples. Failed passes count toward
 * maxRetryConnection, and the monitor closes when that limit is reached.
 */
package com.dorrerio.monitoring.apigee;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

public class cm_apigee_tx_stats extends cm_http_monitor_ex implements Monitor
{
  /**
   * Start of the next time window kept by updateUrlTime. Its first call sets it, and each later
   * call moves it forward by one interval.
   */
  private Date prevTime = null;
  private Date currentTime = null;
  /**
   * Only updateUrlTime reads this flag, to choose between a fresh delayed window and a window
   * built from prevTime. runOnce sets it true after a token failure and false after any other
   * outcome.
   */
  private boolean isFirstTime = true;
  /**
   * Milliseconds that the first time window lags behind the current time. The default of 120000 is
   * two minutes; -M replaces it with a value given in minutes.
   */
  private long delayInterval = 120000;
  /**
   * Divisor that turns the millisecond interval into the whole seconds used in the query string.
   */
  private long millisecond = 1000;  //1 second
  /**
   * Maps each key to its vector ID. A key keeps its ID for as long as it keeps appearing. If
   * deletion removes the key and it comes back later, it gets a new ID, because vecSeqID only
   * grows.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<>();
  private int vecSeqID = 0;
  /**
   * Holds one sample. It is cleared at the start of each getAndSetData call and filled by the JSON
   * parser, so a failed fetch leaves it empty.
   */
  private HashMap<String, DataModel> dataMap = new HashMap<>();
  private ApigeeTXJsonParser JsonParser = null;
  private ApigeeTxConfiguration configuration = null;
  private MonParameters monParam = null;
  /**
   * Set on the first line of parseOption. sendRequestToServer reads its proxy host to decide
   * whether to go through a proxy, so parseOption must run before any request.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Used by main. monParam stays null, so the runOnce loop continues only because isFromMain is
   * set, and printData sends no SAMPLE_BEGIN or SAMPLE_END markers.
   */
  public cm_apigee_tx_stats()
  {
    className = "cm_apigee_tx_stats";
    debugLogfileName = "cm_apigee_tx_stats_debug";
    errorLogfileName = "cm_apigee_tx_stats_error";
    // Log and parameter setup runs first because the configuration and the parser below receive
    // cmonUtils, cmonLog and strVectorSeparator as they stand after this call.
    configureLogsAndParam(null);
    configuration = new ApigeeTxConfiguration(cmonUtils, className, cmonLog);
    JsonParser = new ApigeeTXJsonParser(cmonLog, strVectorSeparator);
    setLogger(cmonLog);
  }

  /**
   * Used when the agent hands over a client connection. startMonitor later writes samples to this
   * server's socket and reads its command arguments.
   */
  public cm_apigee_tx_stats(Server ser)
  {
    className = "cm_apigee_tx_stats";
    debugLogfileName = "cm_apigee_tx_stats_debug";
    errorLogfileName = "cm_apigee_tx_stats_error";
    server = ser;
    monParam = ser.monParameters;
    configureLogsAndParam(ser.monParameters);
    configuration = new ApigeeTxConfiguration(cmonUtils, className, cmonLog);
    JsonParser = new ApigeeTXJsonParser(cmonLog, strVectorSeparator);
    setLogger(cmonLog);
  }

  /**
   * Used when a MonitorExecutor starts the monitor. server stays null, so startMonitor takes the
   * argument string from the executor instead.
   */
  public cm_apigee_tx_stats(MonitorExecutor mon_exec)
  {
    className = "cm_apigee_tx_stats";
    debugLogfileName = "cm_apigee_tx_stats_debug";
    errorLogfileName = "cm_apigee_tx_stats_error";
    executor = mon_exec;
    monParam = mon_exec.getMonParameters();
    configureLogsAndParam(mon_exec.getMonParameters());
    configuration = new ApigeeTxConfiguration(cmonUtils, className, cmonLog);
    JsonParser = new ApigeeTXJsonParser(cmonLog, strVectorSeparator);
    setLogger(cmonLog);
  }
  
  /**
   * Standalone entry point. Samples go to standard output, and the loop keeps running until the
   * test ends or the retry limit is reached, because isFromMain keeps the runOnce loop condition
   * true.
   */
  public static void main(String[] args)
  {
    cm_apigee_tx_stats apigee_tx_stat = new cm_apigee_tx_stats();
    apigee_tx_stat.isFromMain = true;
    apigee_tx_stat.outToClient = new DataOutputStream(System.out);

    if (!apigee_tx_stat.parseOption(args))
      return;

    apigee_tx_stat.runOnce();
  }

  public void startMonitor()
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try
    {
      String[] monitorArgument;
      String monitorArgs = null;
      if (server != null)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        // outToClient is set before parseOption runs, because parseOption writes its error
        // messages through it.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        monitorArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        monitorArgs = executor.getMonParameters().cmdArgs;
      }

      // The single argument string is split into an argv-style array so Getopt can read it.
      monitorArgument = cmonUtils.convertStringTOStringArray(monitorArgs);

      // When a mandatory option is missing, parseOption has already called usage, which closes the
      // monitor, so this branch only logs and returns.
      if (!parseOption(monitorArgument))
      {
        cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument ." );
        return;
      }
      runOnce();
    } // try
    catch (Exception ex)
    {
      // Any failure while starting is reported to the client, logged as a Critical event, and ends
      // with closeMonitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E274", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", ex);
      logEvent("Critical", "Exception to start the monitor: " + ex.getMessage());
      closeMonitor();
    }
  }

  /**
   * Logs the full option list as a Critical event, then closes the monitor. The callers in
   * parseOption still return false after this call.
   */
  public void usage(String msg)
  {
    cmonLog.errorLog(className, "usage", "", "", msg);
    logEvent("Critical", "Error: Usage - " + className + " -t/tokenUrl <token URL>, "
                   + "-U/--tokenUser <Basic username>, "
                   + "-P/--tokenPwd <Basic password>, "
                   + "-u/--user <username>, "
                   + "-p/--pwd <password>, "
                   + "-a/--url <apigeeURL>, "
                   + "-E/--env <Environment>, "
                   + "-o/--org <Organization Name>, -Y/--proxyUrl <Proxy URL>, -N/--proxyUser <Proxy user>, "
                   + "-T/--proxyPwd <Proxy password>, -r/--maxRetryCount <retry>, -D/--isDebug <Enable debug log>, "
                   + "-i/--interval <interval>, -e/--isEncryptPwd <Encrypted password>, -X/--vecPrefix <Vector prefix>, "
                   + "-z/--timeZone <Timezone>, -C/--connTimeout <connection timeout> "
                   + "-R/--readTimeout <Read timeout>, -M/--delayTime <Delay time>, "
                   + "-d/--isVecDelete <Is vector delete>");

    logEvent("Critical", "Error:" + msg);
    closeMonitor();
  }

  /**
   * Main sampling loop. Each pass checks whether the test is over, fetches a token, then fetches
   * and prints one sample. A failure at any step raises currRetry, a fully successful pass resets
   * it to zero, and the monitor closes once currRetry reaches maxRetryConnection. An exception
   * that escapes the loop, including an interrupt during sleep, is logged and ends the method.
   */
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    
    // Cleared when no token comes back, and set true again in the same pass once that failure is
    // logged, so every pass starts with it true.
    boolean isTokenFlag = true;
    try
    {
      // && binds tighter than ||, so this reads as (monParam is not null and not interrupted) or
      // isFromMain. A standalone run is never stopped by this condition.
      while (monParam != null && !(monParam.isInterrupted()) || isFromMain)
      {
        long CurrDate = System.currentTimeMillis();

        if (isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor();
          return;
        }
        // A null token means token generation failed for this pass. The pass still goes through
        // the retry accounting below.
        String accessToken = configuration.getApigeeAuthToken();
        if (accessToken == null)
        {
          isTokenFlag = false;
          cmonLog.debugLog(className, "runOnce", "", "",
          "Token is not generated, so monitor is waiting  for = " + interval + " ms. again retry for access token");
        }
        // Short-circuit order matters here. With no token, neither getAndSetData nor printData
        // runs. printData runs only after getAndSetData succeeds, so a failed fetch sends no
        // sample lines.
        if(!isTokenFlag || (!getAndSetData(accessToken) || !printData()))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          currRetry ++; //incrementing current retry count
          if(!isTokenFlag)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Error in getting token from URL = "+ configuration.getApigeeTokenURL() + ", so monitor will retry, currRetry = "+currRetry);
            logEvent("Critical", "Error in getting token from URL = "+ configuration.getApigeeTokenURL() + ", so monitor will retry, currRetry = "+currRetry);
            isTokenFlag = true; //re initializing, will be updated next sample
            isFirstTime = true;
          }
          else
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Error in getting data from url = "+ configuration.getApigeeURL()  + ", so monitor will retry, currRetry = "+currRetry);
            logEvent("Critical", "Error in getting data from url = "+ configuration.getApigeeURL() + ", so monitor will retry, currRetry = "+currRetry);
            isFirstTime = false;
          }

          // Example: with maxRetryConnection 3, three failing passes in a row close the monitor,
          // but one successful pass in between resets the count. A limit of 0 closes the monitor
          // on the first failure.
          if (currRetry >= maxRetryConnection) // if it exceed then close monitor
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "max retry count is exceed the limit of maxRetryConnection = " + maxRetryConnection);
            cmonLog.errorLog(className, "runOnce", "", "", "max retry count is exceed the limit of maxRetryConnection = " + maxRetryConnection);
            logEvent("Critical", "max retry count is exceed the limit of maxRetryConnection = " + maxRetryConnection);
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            closeMonitor();
            return;
          }
        }
        else
        {
 		//Reseting currentRetry on success
          currRetry = 0;
          // Reached only when the token, the fetch and the print all succeeded in this pass.
          isFirstTime = false;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Resetting  Retry count = " + currRetry);
        }
        long endTime = System.currentTimeMillis();

        // Elapsed time of this pass, used below to keep the starts of passes about one interval
        // apart.
        long timePerSample = (endTime - CurrDate);

        long sleepInt = interval;
        if (timePerSample > 0)
        {
          // Example: with interval 60000 and a pass that took 1500 ms, the sleep is 58500 ms. A
          // pass that took 61000 ms gives -1000, so the next pass starts at once without sleeping.
          sleepInt = interval - timePerSample;
          cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timePerSample + ", sleep interval = " + sleepInt);
          if (sleepInt < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timePerSample + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Monitor sleeping for = " + interval + " ms.");
        Thread.sleep(sleepInt);

      }  //while loop
    }
    catch (Exception exp)
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce - ", exp);
    }
  }

  /**
   * Sends a GET carrying the bearer token and returns the body only for status 200. Every failure
   * path returns an empty string, which getAndSetData treats as failure: a non-200 status, a
   * malformed URL, an I/O error, any other exception, or a connection that is not HTTP.
   */
  public String sendRequestToServer(String url,String accessToken)
  {
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + url);
    int statusCode = 0;
    String responseContent = null;
    String responseString = "";
    
    try
    {
      URL urlClient = new URL(url);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + urlClient.toString());

      URLConnection connection = null;

          //Handling SSL if found
          doSslHandshake();

          // Whether to use a proxy is decided from genericRestConfig, but the proxy address and
          // credentials are read from configuration. parseOption copies each proxy value into
          // both.
          if ((genericRestConfig.getProxyHost() == null) || (genericRestConfig.getProxyHost().equals("")))
          {
            connection = (URLConnection) urlClient.openConnection();
          }
          else
          {
            //using proxy setting
            cmonLog.debugLog(className, "sendRequestToServer", "", "",
                    "ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " + genericRestConfig.getProxyUser() + ", Proxy Password is = ****");
            // The proxy port comes from configuration and is only meaningful when -Y supplied host
            // and port together.
            final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(configuration.getProxyHost(), configuration.getProxyPort()));
            
            //Handling Authntication
            if ((configuration.getProxyUser() != null) && !configuration.getProxyUser().equalsIgnoreCase(""))
            {
              // Authenticator.setDefault is JVM-wide; these proxy credentials answer only a
              // proxy's authentication challenge.
              Authenticator.setDefault(new Authenticator()
                              {
                                public PasswordAuthentication getPasswordAuthentication()
                                {
                                 if (getRequestorType() != RequestorType.PROXY) return null;
                                 return (new PasswordAuthentication(configuration.getProxyUser(), configuration.getProxyPassword().toCharArray()));
                                }
                              });
            }
            connection = (URLConnection) (HttpURLConnection) urlClient.openConnection(proxy);
          }

          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + urlClient.toString());
      // The token passed in by runOnce goes on every data request as a Bearer Authorization
      // header.
      connection.setRequestProperty("Authorization", "Bearer " + accessToken);
      connection.setDoInput(true);
      connection.setUseCaches(false);

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + url);

      // Only HTTP connections are configured and read. Any other connection type falls through to
      // the empty-string return at the end.
      if (connection instanceof HttpURLConnection)
      {
        HttpURLConnection httpUrlConnection = (HttpURLConnection) connection;

        // Redirects are not followed for this connection, so a 3xx answer fails the 200 check
        // below.
        httpUrlConnection.setInstanceFollowRedirects(false);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + httpUrlConnection.getFollowRedirects());

        // Both timeouts are set before the getHeaderField call below, because reading a header
        // opens the connection and sends the request. A timeout set after that point would not
        // apply to this request.
        httpUrlConnection.setConnectTimeout(urlTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);

        //Setup the read timeout
        httpUrlConnection.setReadTimeout(urlReadTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);

        // Read response headers
        String cookieHeader = httpUrlConnection.getHeaderField("Set-Cookie");
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookieHeader);
        String backendLocationHeader = httpUrlConnection.getHeaderField("Backend-Location");
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocationHeader);

        statusCode = httpUrlConnection.getResponseCode();
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode );
        // Any status other than 200 counts as failure and returns an empty body, including other
        // 2xx codes.
        if(statusCode != 200)
        {
          //unable to connect to server. hence print empty.
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + statusCode);
          logEvent("Critical", "bad Response code :" + statusCode + " from URL:" + url);
          return responseString;
        }
        else
        {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);
          InputStream is = connection.getInputStream();
          // The body is read in 1024-byte chunks. Each chunk is decoded with the platform default
          // charset and appended in order.
          byte[] resbyteStream = new byte[1024];
          StringBuffer responseBuffer = new StringBuffer("");
          int i = 0;
          try
          {
            while ((i = is.read(resbyteStream)) != -1)
            {
              responseBuffer.append(new String(resbyteStream, 0, i));
            }
          }
          catch (IOException readEx)
          {
            // On a read failure the connection is dropped and the exception is rethrown to the
            // IOException handler below, which logs it and returns an empty string. The finally
            // block still closes the stream.
            httpUrlConnection.disconnect();
            throw readEx;
          }
          finally
          {
            is.close();
          }
          responseContent = responseBuffer.toString();
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + responseContent);

          return responseContent;
        }
      }// end of if
    }
    catch (MalformedURLException me)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + me);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", me);
      logEvent("Critical", "MalformedURLException :" + url);
      return responseString;
    }
    catch (IOException ie)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ie);
      logEvent("Critical", "Error in making connection from URL:" + url);
    }
    catch (Exception e)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + statusCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "Unable to establish connection to the url :" + url);
    }
    // Reached after the IOException or general handler, or when the connection was not HTTP.
    return responseString;
  }
  
    //Parse the response in JSON object and store in dataMap
  private boolean getAndSetData(String accessToken)
  {
    // dataMap is cleared first, so after any failure below it is left empty rather than holding
    // the previous sample.
    String url = null;
      try
      {
        //clear datamap before set
        dataMap.clear(); 

        // Example: with interval 60000 and org set to myorg, the query is
        // ?from=-60s&to=now&select=tps&interval=60s&groupBy=env&org=myorg. Both the look-back and
        // the interval parameter equal one sampling interval.
        url = configuration.getApigeeURL() + "?from=-" + (interval / millisecond) + "s&to=now&select=tps&interval=" + (interval / millisecond) + "s&groupBy=env&org=" + configuration.getOrgName(); 

        cmonLog.debugLogAlways(className, "getAndSetData", "", "", "method called, Request URL = " + url);

        String response = sendRequestToServer(url,accessToken); //send request to node and get the response

        // An empty body is what sendRequestToServer returns on every failure, so this check covers
        // bad status codes, timeouts and connection errors. Returning false lets runOnce count a
        // retry.
        if ((response == null) || "".equals(response))
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = " + url + " hence closing monitor");
          return false;
        }
        // The parser fills dataMap in place, and its boolean result becomes the result of this
        // method.
        return JsonParser.parseJson(getJSONObject(response),dataMap);  //pass the json object and dataMap for storign data on map.

      }
      catch(Exception ex)
      {
        cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + url, ex);
      }
      return false;
  }

  /**
   * Writes one sample: an optional SAMPLE_BEGIN, one line per dataMap key, an optional
   * DELETE_VECTOR line, then an optional SAMPLE_END. It returns true even when dataMap is empty,
   * and false only when an exception was caught and the monitor was closed.
   */
  private boolean printData()
  {
    try
    {
      // Records the keys present in this sample. Deletion below removes any seqnVectorMap key that
      // is not found here.
      HashMap<String, String> printKeyNameMap = new HashMap<>();  //creating print Frame map for checking metrics are present or not from current print (used for delete vector logic)

      char c = '\n';
      String str = null;
      String vName = null;
      String msgData = null;

      //Sending SAMPLE_BEGIN message to NS/NDE
      if ((monParam != null) && (monParam.getNumSamples() > 1))
      {
        // Sample markers are sent only when agent parameters ask for more than one sample. A
        // standalone run has monParam null and sends bare data lines.
        str = "SAMPLE_BEGIN" + c;
        sendData(str);
      }

      //printing receiving data from Nodes
      if (dataMap.size() > 0)
      {
        for (String key : dataMap.keySet())
        {
          // The first sighting of a key fixes its ID. Example: keys first seen in the order dev,
          // prod get IDs 0 and 1, and later samples reuse those IDs.
          if (seqnVectorMap.get(key) == null) //checking if the metric contains in map
          {
            seqnVectorMap.put(key, vecSeqID++);     //putting it in seqnVectorMap and updating seq ID.
          }

          if (printKeyNameMap.get(key) == null) //if metric not present, putting it on the printKeyNameMap
          {
            printKeyNameMap.put(key, "");
          }

          vName = key;
          // The NOPREFIX test matters only when vectorPrefix was set some other way, because
          // parseOption already turns NOPREFIX into an empty string.
          if ((vectorPrefix != null) && (!vectorPrefix.equals("")) && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
          {
            vName = vectorPrefix + strVectorSeparator + key;  //modifying name in case of prefix present
          }

          //Sending the msgData(data) to NS/NDE in this format: "VECTOR_ID:VECTOR_NAME| <DataModel.printResult()> "
          msgData = seqnVectorMap.get(key) + ":" + vName + "|" + (dataMap.get(key).printResult()) + c;
          // Example: key prod with ID 1 and no prefix yields 1:prod| followed by that DataModel's
          // printResult text and a newline.
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + msgData);
          sendData(msgData);
        }
      }
      else
      {
        // An empty dataMap is logged but not treated as failure. With deletion enabled, every
        // known vector is then deleted below, because none appear in printKeyNameMap.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes " + configuration.getApigeeURL());
        logEvent("Critical", "Metrics are not found for nodes" + configuration.getApigeeURL());
      }

      //vector deletion.
      
      if(configuration.isDeleteVector())
      {
        // This block runs only when -d was given.
        Set<String> setKey = seqnVectorMap.keySet();     // getting key set from seqnVectorMap
        StringBuffer vectorID_Names = new StringBuffer();

        // Entries are removed through the iterator, which is the way to delete from seqnVectorMap
        // while walking its key set without a ConcurrentModificationException.
        Iterator<String> keyIterator = setKey.iterator();
        while (keyIterator.hasNext())
        {
          String vName1 = keyIterator.next();
          //checking if key not peresent in printFrameName, if not then we are removing it from map alson and making it deleteMsg
          if (printKeyNameMap.get(vName1) == null)
          {
            // Example: if dev (ID 0) and qa (ID 2) were absent from this sample, the message
            // becomes DELETE_VECTOR|0:dev 2:qa with a trailing space, and both keys lose their
            // IDs.
            vectorID_Names.append(seqnVectorMap.get(vName1)).append(":").append(vName1).append(" ");
            keyIterator.remove();
          }
        }

        //Sending the deleteVectorMsg to NS/NDE in this format: "DELETE_VECTOR|<seqnVectorMap.get(Name)>:<Name>"
        if (!vectorID_Names.toString().equals(""))
        {
          String deleteVectorMsg = "DELETE_VECTOR|" + vectorID_Names.toString();
          cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorMsg);
          sendData(deleteVectorMsg + c);
        }
      }

      //Sending SAMPLE_END message to NS/NDE
      if ((monParam != null) && (monParam.getNumSamples() > 1))
      {
        str = "SAMPLE_END" + c;
        sendData(str);
      }
      
      return true; //successfully printed
    }
    catch (Exception e)
    {
      // A print failure closes the monitor and then returns false, so runOnce also counts a retry.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      closeMonitor();
    }
    return false;
  }

  /**
   * Returns a from~to range for a time-window query. On the first call the range spans one
   * interval ending delayInterval before now. Example: interval 60000 and delay 120000 at 10:05:00
   * give 10:02:00~10:03:00, and prevTime is left at 10:02:00. Each later call returns
   * prevTime~prevTime+interval and then saves that end as prevTime.
   */
  private String updateUrlTime()
  {
    cmonLog.debugLog(className, "updateUrlTime", "", "", "Method Called.");
    String timeRanges = "";
    try
    {
      // If isFirstTime is already false while prevTime is still null, the NullPointerException is
      // caught below and an empty string is returned.
      if (!isFirstTime)
      {
        //Getting current time by adding time spent to previous time
        currentTime = new Date(prevTime.getTime() + interval);

        //Getting first component of time range
        timeRanges = convertDateToString(new Date(prevTime.getTime())) + "~";

        //Getting second component of time range
        timeRanges += convertDateToString(currentTime);

        cmonLog.debugLog(className, "updateUrlTime", "", "", "Time Ranges get is :- " + timeRanges);
        // Moving prevTime to the end of this range means the next call starts where this range
        // stopped.
        prevTime = currentTime;
      }
      else
      {
        //from delayinterval to interval up to date time
        prevTime = new Date(System.currentTimeMillis() - interval - delayInterval);

        //Getting first component of time range
        timeRanges = convertDateToString(prevTime) + "~";

        //Getting second component of time range
        timeRanges += convertDateToString(new Date(System.currentTimeMillis() - delayInterval));
        cmonLog.debugLog(className, "updateUrlTime", "", "", "Time Ranges get is for first sample :- " + timeRanges);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "updateUrlTime", "", "", "Exception - ", e);
    }
    return timeRanges;
  }

  /**
   * Formats the date as MM/dd/yyyy HH:mm:ss in the configured zone, then replaces the space with
   * '+', the form-encoded space, so the value fits in a query string. Any exception yields an
   * empty string. TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
   */
  public String convertDateToString(Date date)
  {
    try
    {
      DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      df.setTimeZone(TimeZone.getTimeZone(configuration.getTimeZone()));
      String reportDate = df.format(date).replace(" ", "+");
      return reportDate;
    }
    catch (Exception e)
    {
    }
    return "";
  }
    
  /**
   * Reads options into configuration, genericRestConfig and inherited fields, then checks the
   * required options and pairing rules. On a rule break it calls usage and returns false. On an
   * exception, such as a non-numeric -C or -R value, it calls closeMonitor and returns false. It
   * must run before runOnce, because sendRequestToServer reads genericRestConfig, which is fetched
   * on the first line here.
   */
  public boolean parseOption(String args[])
  {
    genericRestConfig = getGenericRestConfiguration();
    try
    {
      // Each flag records that its option was seen. The flag is passed to getAndCheckOptArg with
      // its option, and the required options and pairings are checked after the loop.
      boolean isTokenUrl = false, isTokenUser = false, isTokenPwd = false, isUser = false, isPwd = false, isOrg = false, isEnv = false;
      boolean isProxyUrl = false, isProxyUser = false, isProxyPwd = false, isApigeeUrl = false;
      int isEncryptPwdFlag = 0;
      boolean isRetry = false, isInterval = false, isVecPrefix = false, isTimeZone = false;
      boolean isConnTimeout = false;
      boolean isReadTimeout = false, isDelayTime = false;
      int isisVecDeleteFlag = 0;

      //Apigee
      LongOpt[] longOptions = new LongOpt[21];
      longOptions[0] = new LongOpt("tokenUrl", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOptions[1] = new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOptions[2] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOptions[3] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOptions[4] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOptions[5] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOptions[6] = new LongOpt("env", LongOpt.REQUIRED_ARGUMENT, null, 'E');
      longOptions[7] = new LongOpt("org", LongOpt.REQUIRED_ARGUMENT, null, 'o');

      //Proxy
      longOptions[8] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
      longOptions[9] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOptions[10] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
            
      //other
      longOptions[11] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOptions[12] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      
      longOptions[13] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOptions[14] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longOptions[15] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOptions[16] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longOptions[17] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOptions[18] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOptions[19] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      
      longOptions[20] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'd');
            
      // A colon after a letter marks an option that takes a value; D, e and d take none. Each long
      // option maps to the same character as its short form, so both spellings reach the same
      // case.
      Getopt g = new Getopt(className, args, "t:U:P:u:p:a:o:N:T:r:i:Y:E:X:z:R:M:C:Ded", longOptions);
      // Getopt's own error printing is turned off. An unknown option comes back as '?' and is only
      // logged, not rejected.
      g.setOpterr(false);

      int opti = 0;
      String sOptarg = null;

      while ((opti = g.getopt()) != -1)
      {
        switch (opti)
        {
          // getopt returns 0 only for a long option that has a flag buffer. None is defined here,
          // so this case only guards.
          case 0:
            break;
          case 't':   //Apigee Token URL
            sOptarg = getAndCheckOptArg(isTokenUrl, opti, g);
            configuration.setApigeeTokenURL(sOptarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Apigee Token URL = " + configuration.getApigeeTokenURL());
            isTokenUrl = true;
            break;
          case 'U':   //Basic Auth Token User Name
            sOptarg = getAndCheckOptArg(isTokenUser, opti, g);
            configuration.setBaseAuthhUsername(sOptarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Basic Auth User Name = " + configuration.getBaseAuthhUsername());
            isTokenUser = true;
            break;
          case 'P':   //Basic Auth Token Password
            sOptarg = getAndCheckOptArg(isTokenPwd, opti, g);
            configuration.setBaseAuthpassword(sOptarg);
            cmonLog.debugLog(className, "parseOption", "", "", "Basic Auth Password = ****");
            isTokenPwd = true;
            break;
          case 'u':   //Apigee User Name
            sOptarg = getAndCheckOptArg(isUser, opti, g);
            configuration.setApigeeUser(sOptarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Apigee User Name = " + configuration.getApigeeUser());
            isUser = true;
            break;
          case 'p':   //Apigee Password
            sOptarg = getAndCheckOptArg(isPwd, opti, g);
            configuration.setApigeePassword(sOptarg);
            cmonLog.debugLog(className, "parseOption", "", "", "Apigee Password = ****");
            isPwd = true;
            break;
          case 'e':   //if password is encrypted
            configuration.setPasswordEncrypted(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Password encryption is enabled");
            isEncryptPwdFlag = 1;
            break;
          case 'a':   //Apigee URL
            sOptarg = getAndCheckOptArg(isApigeeUrl, opti, g);
            configuration.setApigeeURL(sOptarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Apigee URL = " + configuration.getApigeeURL());
            isApigeeUrl = true;
            break;
          case 'E': //Apigee Environment
            sOptarg = getAndCheckOptArg(isEnv, opti, g);
            configuration.setEnvName(sOptarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Environment name = " + configuration.getEnvName());
            isEnv = true;
            break;
          case 'o':   //Apigee Organization name
            sOptarg = getAndCheckOptArg(isOrg, opti, g);
            configuration.setOrgName(sOptarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Apigee Organization name = " + configuration.getOrgName());
            isOrg = true;
            break;         
          case 'N':   //ProxyUser
            sOptarg = getAndCheckOptArg(isProxyUser, opti, g);
            genericRestConfig.setProxyUser(sOptarg);
            configuration.setProxyUser(genericRestConfig.getProxyUser());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            isProxyUser = true;
            break;
          case 'T':   //ProxyPwd
            sOptarg = getAndCheckOptArg(isProxyPwd, opti, g);
            genericRestConfig.setProxyPassword(sOptarg);
            configuration.setProxyPassword(genericRestConfig.getProxyPassword());
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ****");
            isProxyPwd = true;
            break;
          case 'Y':   //Proxy
            sOptarg = getAndCheckOptArg(isProxyUrl, opti, g);
            // Example: host:8080 splits into the host and port 8080. A value with no colon gives a
            // single part, which triggers usage.
            String[] tempProxyURL = sOptarg.split(":");
            if (tempProxyURL.length < 2)
              usage("Proxy Url should contain Proxy IP and Port as = IP:Port");

            genericRestConfig.setProxyHost(tempProxyURL[0]);
            try
            {
              genericRestConfig.setProxyPort(Integer.parseInt(tempProxyURL[1]));
            }
            catch (NumberFormatException ne)
            {
              usage("Port should be numeric and value should be less then 65535.");
            }
            
            // The proxy values are copied into configuration because sendRequestToServer reads the
            // address and credentials from there.
            configuration.setProxyHost(genericRestConfig.getProxyHost());
            configuration.setProxyPort(genericRestConfig.getProxyPort());
            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + sOptarg);
            isProxyUrl = true;
            break;
          case 'r':   //MaxRetry count
            String tempRetry = getAndCheckOptArg(isRetry, opti, g);
            try
            {
              // A non-numeric or negative count falls back to 60. Zero is kept, which makes
              // runOnce close on the first failed pass.
              maxRetryConnection = Integer.parseInt(tempRetry);
            }
            catch (Exception ex)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Exception in parsing retry count. so setting default retry count to 60.");
              maxRetryConnection = 60;
            }
            if (maxRetryConnection < 0)
              maxRetryConnection = 60;
            
            isRetry = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the retry count = " + maxRetryConnection);
            break;
            
          case 'i':
            {
              String sInterval2 = getAndCheckOptArg(isInterval, opti, g);
              isInterval = true;
              // ValidateInterval turns the text into the millisecond interval used both for
              // sleeping and for the query's seconds.
              interval = cmonUtils.ValidateInterval(sInterval2);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
              break;
            }
          case 'M':   //setting the delay time for historic data
            String sDelayInterval = getAndCheckOptArg(isDelayTime, opti, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the previous interval(minute)  = " + sDelayInterval);

            try
            {
              // Example: -M 2 gives 2 * 1000 * 60 = 120000 ms, the same as the default. A
              // non-numeric value sets 0, so the first window ends at the current time.
              delayInterval = Long.parseLong(sDelayInterval); // we get delay time in minute , so we convert it in milli second;
              delayInterval = delayInterval * 1000 * 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the delayed interval  = " + delayInterval);
            }
            catch (Exception pe)
            {
              //setting previous interval
              delayInterval = 0;     //making delayinterval 0, so it will fetch the histroy data from current time
              cmonLog.errorLog(className, "parseOption", "", "", "Previous Interval set by default as: - " + delayInterval);
            }
            isDelayTime = true;
            break;
          case 'z':   //TimeZone
            sOptarg = getAndCheckOptArg(isTimeZone, opti, g);
            configuration.setTimeZone(sOptarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the time zone = " + configuration.getTimeZone());
            isTimeZone = true;
            break;
          case 'd': //delete vector
            configuration.setDeleteVector(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Enabeling delete vector");
            isisVecDeleteFlag = 1;
            break;
          case 'C':   //Connection Timeout
            String connTimeoutStr = getAndCheckOptArg(isConnTimeout, opti, g);
            // A non-numeric value throws here and reaches the outer catch, which closes the
            // monitor. The -R case below behaves the same way.
            urlTimeout = Integer.parseInt(connTimeoutStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Connection Timeout = " + urlTimeout);
            isConnTimeout = true;
            break;
          case 'R':   //Read Timeout
            String readTimeoutStr = getAndCheckOptArg(isReadTimeout, opti, g);
            urlReadTimeout = Integer.parseInt(readTimeoutStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Read Timeout = " + urlReadTimeout);
            isReadTimeout = true;
            break;
          case 'D':
            // Set arguments given from command line
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'X':   //vector Prefix
            vectorPrefix = getAndCheckOptArg(isVecPrefix, opti, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            {
              // NOPREFIX is stored as an empty string, which printData treats as no prefix.
              vectorPrefix = "";
            }
            isVecPrefix = true;
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
          default:
        }
      }
     
      //Invalid usages of monitor
      if (!isTokenUser || !isTokenPwd)
      {
        // The Basic token credentials are mandatory, but neither the token URL (-t) nor the data
        // URL (-a) is checked by these rules.
        Utils.logErrorMsg(className, outToClient, "ERR_E370", "Mandatory option [-U/--tokenUser <Basic username> or -P/--tokenPwd <Basic password>] is missing", executor, cmonLog);
        usage("Mandatory option [-U/--tokenUser <Basic username> or -P/--tokenPwd <Basic password>] is missing");
        return false;
      }
      if (!isOrg || !isEnv)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E369", "Mandatory option [-o/--org <Organization Name> or -E/--env <Environment Name>] is missing.", executor, cmonLog);
        usage("Mandatory option [-o/--org <Organization Name> or -E/--env <Environment Name>] is missing.");
        return false;
      }
       
      // The proxy username and password must be given together. A proxy URL alone, with neither
      // credential, passes this check.
      if ((!isProxyUser && isProxyPwd) || (isProxyUser && !isProxyPwd))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E123", "[-N/--proxyUser <proxy Username> and -T/--proxyPwd <Proxy Password> are required for proxy connection.", executor, cmonLog);
        usage("[-N/--proxyUser <proxy Username> and -T/--proxyPwd <Proxy Password> are required for proxy connection.");
        return false;
      }

      // Same pairing rule for the -u and -p credentials: both or neither.
      if ((isUser && !isPwd) || (!isUser && isPwd))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "For authentication Username and Password is required.", executor, cmonLog);
        usage("For authentication Username and Password is required.");
        return false;
      }
      return true;
    }
    catch (Exception ex)
    {
      // Any parsing exception is reported to the client, and the monitor is closed before false is
      // returned.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", ex);
      closeMonitor();
      return false;
    }
  }
}
