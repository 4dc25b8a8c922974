package com.dorrerio.monitoring.gcp.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Monitor that lists the objects of one Cloud Storage bucket and reports each parsed MySQL backup
 * entry as a vector, one sample per interval, until the test ends or too many samples fail.
 */
public class cm_gcp_mysql_backup_stats extends cm_http_monitor_ex implements Monitor
{
  private String GCPTokenPath;
  private String bucketName;
  private TokenDto GCPTokenDTOj = new TokenDto();
  HashMap<String, MysqlBackupModel> mySqlBackupdataMap = new HashMap<>();  // This map have the value of current sample
  /**
   * Keys are the parsed map keys, without the vector prefix. IDs come from vecSeqID and are never
   * reused, so a key that disappears and later returns gets a new ID.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();// This map is used for giving sequece number to each vectors 
  private int vecSeqID = 0; // This is used as sequnce generator for vectors
  private String requestURL = null;  // this variable is used for storing the complete request path 
  StorageJsonParser JsonParser = null;  // This object is used for parsing the response of the google
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;

  public cm_gcp_mysql_backup_stats()
  {
    className = "cm_gcp_mysql_backup_stats";
    debugLogfileName = "cm_gcp_mysql_backup_stats_debug";
    errorLogfileName = "cm_gcp_mysql_backup_stats_error";

    // No MonParameters here, so monParam stays null and printData never sends the
    // SAMPLE_BEGIN/SAMPLE_END markers when run from main.
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /* Constructor for configuring logs and MonParameters and construct monitor class on Server side */
  public cm_gcp_mysql_backup_stats(Server _server)
  {
    className = "cm_gcp_mysql_backup_stats";
    debugLogfileName = "cm_gcp_mysql_backup_stats_debug";
    errorLogfileName = "cm_gcp_mysql_backup_stats_error";

    this.server = _server;
    // Keeping monParam lets printData check getNumSamples() to decide whether to wrap each sample
    // in begin/end markers.
    monParam = _server.monParameters;
    configureLogsAndParam(_server.monParameters);
    setLogger(cmonLog);
  }

/* Constructor for configuring logs and MonParameters and construct monitor class on Client side */
  public cm_gcp_mysql_backup_stats(MonitorExecutor _executor)
  {
    className = "cm_gcp_mysql_backup_stats";
    debugLogfileName = "cm_gcp_mysql_backup_stats_debug";
    errorLogfileName = "cm_gcp_mysql_backup_stats_error";

    this.executor = _executor;
    monParam = _executor.getMonParameters();
    configureLogsAndParam(_executor.getMonParameters());
    setLogger(cmonLog);
  }

  public static void main(String args[])
  {
    cm_gcp_mysql_backup_stats obj = new cm_gcp_mysql_backup_stats();
    obj.isFromMain = true;
    // Standalone runs write samples to stdout instead of a client socket.
    obj.outToClient = new DataOutputStream(System.out);
    if (!obj.parseOption(args))
      return;

    obj.runOnce();
  }

  @Override
  public void startMonitor()
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try
    {
      String monArg = null;
      
      // A non-null server means output goes to the server's client socket; otherwise arguments
      // come from the executor and outToClient is left as already set.
      if (server != null) // executed from Netstorm
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        monArg = server.monParameters.cmdArgs;
      }
      else  // executed from MonitorExecutor
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);  
        monArg = executor.getMonParameters().cmdArgs;
      }

      //Parsing monitor option
      String args[] = cmonUtils.convertStringTOStringArray(monArg);
      if (!parseOption(args))
      { 
        cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument .");  
        return;
      }
      runOnce();
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);
      logEvent("Critical", "Exception to start the monitor: " + e.getMessage());
      closeMonitor();
    }
  }

  @Override
  public void usage(String errMsg)
  {
    logEvent("Critical", "Error:" + errMsg);
    closeMonitor();
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");
    try
    {
      long startTime = 0;
      long diff = 0;
      long finalsleepInterval = 0;
      // Failed samples add up over the whole run; a successful sample does not lower the count.
      // With maxRetryConnection 3, the third failed sample closes the monitor even if good samples
      // came between.
      int maxRetry = 0; // counts failed attempts to capture metrics
      /* Creating Json Parser*/
      JsonParser = new StorageJsonParser(cmonLog, strVectorSeparator);
      while (true)
      {
        startTime = System.currentTimeMillis();
        if (isTestOver())  // If test is complete, monitor will stop gracefully.
        {
          String errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor();
          break;
        }

        /* Generating Token from the service Account webKey file path */

        try 
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + GCPTokenPath + ", Test Run = " + strTestRun + ", Partition Id= " + partitionID);
          // GCPTokenDTOj is reused across iterations, so the token is regenerated into the same
          // object every sample.
          GCPTokenGenerator.getToken(GCPTokenPath, false, GCPTokenDTOj);
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
          // Clearing the token on failure keeps the previous cycle's token from passing the check
          // below. A missing token only logs, sleeps one interval and tries again; it never counts
          // toward maxRetry.
          GCPTokenDTOj.setGcpToken(null);
        }

        /* Generating Data*/
        if (GCPTokenDTOj.getGcpToken() != null && !GCPTokenDTOj.getGcpToken().equalsIgnoreCase(""))
        {
          // here we got the token , so calling function for getting and setting metrics data into map
          boolean status = getAndSetData();
          // On failure mySqlBackupdataMap may be empty, so printData still runs and reports no
          // metrics. It then sends DELETE_VECTOR for every vector it knew.
          if (!status) // When data could not be captured
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for generaing data", executor, cmonLog);
            maxRetry++;
            if (maxRetry >= maxRetryConnection)
            {
              String errMsg = "Metric is not captured in maximum retry(" + maxRetry + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
              cmonLog.debugLog(className, "runOnce", "", "", "Metric is not captured and maximum retry(" + maxRetry + ") occurred, So monitor is gettig closed");
              logEvent("Critical", "Error: Metric is not captured and maximum retry(" + maxRetry + ") occurred, So monitor is gettig closed");
              closeMonitor();
              break;
            }
          }

          // Calling method to to print the sytem related metrics
          if (!printData())
          {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            logEvent("Critical", "caught error in print metrics, so closing monitor");
            break;
          }

         /* The fixed time interval is used while generating the sample. This time interval is subtracted
             from the initial time and then thread is put to sleep on remaining time*/

          diff = (System.currentTimeMillis()-startTime);                             
          // Example: interval 10000 ms and 12000 ms spent on the sample gives -2000, so the next
          // sample starts at once without sleeping.
          finalsleepInterval = ((diff > 0)?(interval-diff):interval);
          if(diff > 0)
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + ", sleep interval = " + finalsleepInterval);
            if(finalsleepInterval < 1){
             cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + " is more then or equal inteval, so monitor continue to next sample.");
             continue;
            }
          }
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + finalsleepInterval);
          Thread.sleep(finalsleepInterval);
        } // End of if (token available)
        else
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + GCPTokenPath);
          logEvent("Critical", "Error in getting Token from file = " + GCPTokenPath + ", again will retry to generate access token after " + interval + "ms...");
          Thread.sleep(interval);
        }

      }// End of while(true) loop

    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  private boolean getAndSetData()
  {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called. Request URL = " + requestURL);
    try
    {
      // Clearing the parent map, this map have the data of current sample
      mySqlBackupdataMap.clear();

      String response = sendRequestToServer(requestURL);
      // Null covers a non-200 status as well as any exception inside sendRequestToServer.
      if (response == null)
      {
        String errMsg = "response return is blank form url = " + requestURL;
        Utils.logErrorMsg(className, outToClient, "ERR_E125", errMsg, executor, cmonLog);
        cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = " + requestURL + " hence sample is not captured");
        return false;
      }

      // Parsing the JSON Response and settingh the data into the parent Map
      if (JsonParser.parse(response, mySqlBackupdataMap, bucketName))
        return true;
      else
        return false;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + requestURL, e);
      return false;
    }
  }
  //Send Request to the server (always the configured request URL) and get the response
  @Override
  public String sendRequestToServer(String strURL)
  {
    // The strURL argument is not read; the request always goes to requestURL built in parseOption.
    cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Method called for  request URL = " + requestURL);
    HttpURLConnection httpCon = null;
    BufferedReader in = null;
    int retry = 0;
    try
    {
      URL url = new URL(requestURL);
      doSslHandshake();
      httpCon = (HttpURLConnection) url.openConnection();

      httpCon.setRequestMethod("GET");
      // The bearer token from the last getToken call authorizes the Cloud Storage request; it is
      // null only if token generation failed, which runOnce checks first.
      httpCon.setRequestProperty("Authorization","Bearer " + GCPTokenDTOj.getGcpToken()); //for getting data from bucketstorage
      
      int responseStatus = httpCon.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code for url " + requestURL + " is " + responseStatus);
      // Any status other than 200 falls through to the final return of null.
      if (responseStatus == 200)
      {
        in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        // readLine drops line breaks, so the returned JSON body is one line with the lines joined
        // together.
        while ((inputLine = in.readLine()) != null)
          response.append(inputLine);
        in.close();
        cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Response for request send to the URL = " + requestURL + " is  " + response);
        //return the response as JSON format
        return response.toString();
      }
      else
      {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Not got response for request to the url  " + requestURL + " and responseStatus code is  " + responseStatus);
      }

    }
     catch (Exception e)
    {
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in hitting the url  " + requestURL, e);
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing reader", e);
      }
      if (httpCon != null)
        httpCon.disconnect();
    }

    return null;
  }

  // Method to parse the parameter provided by Netstorm or user
  @Override
  public boolean parseOption(String args[])
  {
      // Fetched before the options are read so -H and -p can store their values in it.
      genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    try
    {

      boolean bIsBucketName = false, bIsInterval = false, bIsTokenPath = false,bIsMaxRetry=false, bIsProxyhost = false, bIsProxyPort = false;

      int opt;
      LongOpt[] longopts = new LongOpt[7];
      longopts[0] = new LongOpt("bucket", LongOpt.REQUIRED_ARGUMENT, null, 'B');
      longopts[1] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[3] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[5] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longopts[6] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'p');

      // (":" after the option indicates that option takes an argument)
      Getopt g = new Getopt(className, args, "B:T:r:i:L:H:p:D", longopts);
      // Unknown options reach case '?' and are only logged; they do not stop parsing.
      g.setOpterr(false); // We'll do our own error handling
      while ((opt = g.getopt()) != -1)
      {
        switch (opt)
        {
          case 'B': // Google bucketStorage name
            // The seen-flag is passed before being set, so the helper receives whether this option
            // already appeared.
            bucketName = getAndCheckOptArg(bIsBucketName, opt, g);
            bIsBucketName = true;
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting GCP bucketName = " + bucketName);
            break;

          case 'T': //GCP service account file path
            GCPTokenPath = getAndCheckOptArg(bIsTokenPath, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the GCP token Properties file path=" + GCPTokenPath);
            bIsTokenPath = true;
            break;

          case 'i': // interval  
            String interval1 = getAndCheckOptArg(bIsInterval, opt, g);
            interval = cmonUtils.ValidateInterval(interval1);
            bIsInterval= true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'r':// maxRetryConnection 
            String retry = getAndCheckOptArg(bIsMaxRetry, opt, g);
            bIsMaxRetry = true;
            try
            {
              /* If maxRetry is not a number then maxRetryConnection will get initialized by default value which is 60*/
              maxRetryConnection = Integer.parseInt(retry);
            }
            catch (NumberFormatException ne)
            {
              // Non-numeric or negative counts fall back to 60. Zero is kept, so the first failed
              // sample closes the monitor, because 1 >= 0.
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);

            }
            //setting default value
            if (maxRetryConnection < 0)
              maxRetryConnection = 60;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument maxRetryConnection = " + maxRetryConnection);
            break;

          case 'L' : 
            break;
          case 'H':
            genericRestConfig.setProxyHost(getAndCheckOptArg(bIsProxyhost, opt, g));
            bIsProxyhost = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Host = " + genericRestConfig.getProxyHost());
            break;

          case 'p':
            String ProxyPort = getAndCheckOptArg(bIsProxyPort, opt, g);
            bIsProxyPort = true;
            try
            {
              genericRestConfig.setProxyPort(Integer.parseInt(ProxyPort));
            }
            catch (Exception e)
            {
              cmonLog.debugLogStackTrace(className, "parseOption", "", "", "Exception in parsing proxy port", e);
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Port = " + ProxyPort);
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argumet debug Level = on");
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          default:
            break;
        }
      }

      /* Setting proxy JVM properties */
      if(bIsProxyhost && bIsProxyPort)
      {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting proxy host(https.proxyHost) : " +genericRestConfig.getProxyHost() + " and proxy port(https.proyPort) : " +genericRestConfig.getProxyPort() + "Jvm properties");
        System.setProperty("https.proxyHost",genericRestConfig.getProxyHost());
        System.setProperty("https.proxyPort",String.valueOf(genericRestConfig.getProxyPort()));
      }
      // The token path is checked before the bucket, so when both are missing only the token path
      // is reported.
      if (!bIsTokenPath)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E196", "Token File path <-T/--tokenFile> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage("Token File path is mandatory monitor parameter.. <-T/--tokenFile>");
        return false;
      }
      if (!bIsBucketName)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E164", "BucketName <-B/--bucketName> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage("bucketName is mandatory monitor parameter.. <-B/--bucketName>");
        return false;
      }

      /* Getting request URL */
      requestURL = "https://www.googleapis.com/storage/v1/b/" + bucketName + "/o";
      cmonLog.debugLogAlways(className, "getCompleteURLPath", "", "", "Request URL = " + requestURL);
      return true;
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in parsing argument ", e);
      closeMonitor();
      return false;
    }
  }

  private boolean printData()
  {
    try
    {
      // HashMap is used for storing the key, which is used to check that key is present in current sample or not.
      HashMap<String, String> tempPrintkeys = new HashMap<>();

      // Begin/end markers are sent only when more than one sample is configured.
      if (monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN\n");
      }

      if (mySqlBackupdataMap.size() > 0)
      {
        for (String key : mySqlBackupdataMap.keySet())
        {
          // Inserting the key to map for checking in case to cleaup the map
          if (tempPrintkeys.get(key) == null)
            tempPrintkeys.put(key, "");

          // Adding prefix in case prefix is provided by NS, other wise key is vector name
          String vectorName = key;
          // Example: prefix "P" and separator ">" turn key "db1" into vector "P>db1". An empty
          // prefix or "NOPREFIX" leaves the key as the name.
          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorName = vectorPrefix + strVectorSeparator + key;

          String fieldValues = "";
          String strToSend = "";
          // getting value from the backup model of this vector

          if (seqnVectorMap.get(key) == null)  // adding in map incase it is not found, means it is new
          {
            seqnVectorMap.put(key, vecSeqID++);
            fieldValues = mySqlBackupdataMap.get(key).printResult();
            strToSend = seqnVectorMap.get(key) + ":" + vectorName + "|" + fieldValues + "\n";
          }
          else
          {
            fieldValues = mySqlBackupdataMap.get(key).printResult();
            strToSend = seqnVectorMap.get(key) + "|" + fieldValues + "\n";
          }
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + strToSend);
          sendData(strToSend);

        }// End of For loop Identifier 
      }
      else
      {
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes " + requestURL);
        logEvent("Critical", "Metrics are not found for nodes " + requestURL);
      }
      // Checking the records which already existed but are not found in current sample
      Set<String> keySet = Utils.getKeySet(seqnVectorMap);
      StringBuffer vectorIDs = new StringBuffer();

      // We need tempPrintekys because we cannot remove from seqnVectorMap while iterating through keyset
      for (String key : keySet)
      {
        if (tempPrintkeys.get(key) == null) // key is not present in current response, So deleting it from seqenVectorMap
        {
          // The delete list uses the raw key, not the prefixed vector name, and leaves a trailing
          // space, for example "DELETE_VECTOR|0:db1 2:db3 ".
          vectorIDs.append(seqnVectorMap.get(key)).append(":").append(key).append(" ");
          seqnVectorMap.remove(key);
        }
      }
      if (!vectorIDs.toString().equals(""))
      {
        String vectorToDelete = "DELETE_VECTOR|" + vectorIDs.toString();
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + vectorToDelete);
        sendData(vectorToDelete + "\n");
      }
      if (monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_END\n");
      }
      return true;
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      // An error while printing closes the monitor and returns false, which makes runOnce leave
      // its loop.
      closeMonitor();
    }
    return false;
  }
}
