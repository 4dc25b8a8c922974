/*
 * Checks whether a Cloud Storage bucket can be written to and read from with a service-account
 * access token, and reports the two results as permission flags on each polling cycle. The options
 * are parsed first. Then runOnce loops: it fetches a token into the shared TokenDto, uploads a
 * small probe object, and reads back either a user-named object or the probe. It deletes the probe
 * if the upload worked, and sends the model's result to the client stream. The bucket name, the
 * token and the CloudStorageModel are fields shared by the request methods, so parseOption must
 * run before runOnce. The loop ends when token retries run out, when data collection or printing
 * fails, or when the test or the executor reports that it is over.
 */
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

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class cm_gcp_storage_bucket_permission_stats extends cm_http_monitor_ex implements Monitor {

  private String className = "cm_gcp_storage_bucket_permission_stats";

  private String bucketName = null;

  private String fileNameToRead = null;

  private OutputStream os = null;

  private String GCPTokenPath;

  /**
   * Name of the probe object that writeObjInBucket uploads and delFileFrmBucket removes; it is
   * also read back when no -F object is given.
   */
  private String fileToWrite = "example.dat";

  /**
   * Status bytes returned by the three request methods and stored as they are in the model;
   * read_stat starts at 0, which equals ERROR, so a skipped read is reported as no read
   * permission.
   */
  private byte SUCCESS = 1;
  private byte ERROR = 0;
  
  /**
   * Delay in milliseconds between cycles and between token retries: 300 * 1000 = 300000 ms, five
   * minutes, until -i replaces it.
   */
  long interval = 300 * 1000;

  String strProxyPort = null;
  String proxyHost = null;

  /**
   * Reused across cycles; runOnce clears it before each getAndSetData call so that one cycle's
   * flags never carry into the next.
   */
  CloudStorageModel gcpModel = new CloudStorageModel();

  /**
   * Filled in place by GCPTokenGenerator.getToken each cycle; every bucket request reads its
   * bearer token from here, so a token must be fetched before any bucket call.
   */
  TokenDto GCPTokenDTOj = new TokenDto();

  /**
   * Stays null on the main() path, which turns off the sample markers in printData.
   */
  private MonParameters monParam = null;

  private GenericRestConfiguration genericRestConfig = null;

  /**Constructor to initialize members of class using Server */
  public cm_gcp_storage_bucket_permission_stats(Server pserver) {

    className = "cm_gcp_storage_bucket_permission_stats";
    debugLogfileName = "cm_gcp_storage_stats_debug";
    errorLogfileName = "cm_gcp_storage_stats_error";

    // Only this path sets server, which startMonitor and isTestRunOver use to pick the socket
    // stream and the heartbeat check instead of the executor.
    server = pserver;
    monParam = pserver.monParameters;
    configureLogsAndParam(pserver.monParameters);

    printLevel = "data";
    setLogger(cmonLog);
  }

  public cm_gcp_storage_bucket_permission_stats(MonitorExecutor pexecutor) {

    className = "cm_gcp_storage_bucket_permission_stats";
    debugLogfileName = "cm_gcp_storage_stats_debug";
    errorLogfileName = "cm_gcp_storage_stats_error";

    // On this path server stays null, so startMonitor reads its arguments from the executor and
    // does not open a socket stream.
    executor = pexecutor;
    monParam = pexecutor.getMonParameters();
    configureLogsAndParam(pexecutor.getMonParameters());

    printLevel = "data";
    setLogger(cmonLog);
  }

  /**Constructor used when running from main() */
  public cm_gcp_storage_bucket_permission_stats() {
    className = "cm_gcp_storage_bucket_permission_stats";
    debugLogfileName = "cm_gcp_storage_stats_debug";
    errorLogfileName = "cm_gcp_storage_stats_error";

    // Runs with no parameters when standalone; main sets the output stream itself.
    configureLogsAndParam(null);

    printLevel = "data";
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor() {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try {
      String Parameters = "";

      /* If we are not running it from main() then it will run from monitor executer */
      if (server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        // Results go to the client socket, and outToClient wraps it so that sendData and the error
        // logger can write to it.
        os = server.clientSocket.getOutputStream();

        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        outToClient = new DataOutputStream(os);

        Parameters = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        Parameters = executor.getMonParameters().cmdArgs;
      }

      //parse the properties
      String args[] = cmonUtils.convertStringTOStringArray(Parameters);

      // runOnce blocks in its polling loop until the monitor closes, so startMonitor returns only
      // after monitoring ends; every path that makes parseOption return false has already closed
      // the monitor.
      if (parseOption(args))
        runOnce();

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);
      logEvent("Critical", "exception to start the monitor");
      closeMonitor();
    }
  }

  @Override
  public boolean parseOption(String[] args) {

    cmonLog.debugLogAlways(className, "parseOption", "" ,"", "method called.");
	
	//getting Generic Rest configuration
    genericRestConfig = getGenericRestConfiguration();
	
    try {
      // Each flag records that an option has been seen and is passed to getAndCheckOptArg on that
      // option's next occurrence; the bucket and token flags also drive the mandatory checks after
      // the loop.
      boolean isBucketOpt = false, isfileOpt = false, isintervalOpt = false,
          isTokenPathOpt = false, isMaxRetryOpt = false, isProxyHost = false, isProxyPort = false;

      LongOpt[] longopts = new LongOpt[8];

      longopts[0] = new LongOpt("bucket", LongOpt.REQUIRED_ARGUMENT, null, 'B');
      longopts[1] = new LongOpt("tokenUrl", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longopts[2] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[3] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[6] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longopts[7] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'p');

      /* 3rd arg in constructor is the option string; a letter followed by ':' takes an argument. */
      Getopt g = new Getopt(className, args, "B:F:T:i:r:H:p:D", longopts);
      // With opterr off, Getopt returns unknown options as '?' and they are only logged below.
      g.setOpterr(false); // We'll do our own error handling

      int c;
      String arg;

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'B':
            // -B names the bucket that is used in every request URL.
            bucketName = getAndCheckOptArg(isBucketOpt, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "" ,"", "Setting MonParameter Bucket Name = " + bucketName);
            isBucketOpt = true;
            break;

          case 'D':
            // -D takes no argument and only switches the debug flag on in the monitor config.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argumet debug Level = on");
            break;
          case 'F':
            // -F (long form tokenUrl) sets the object to read; when it is absent, the read check
            // falls back to the probe object.
            fileNameToRead = getAndCheckOptArg(isfileOpt, c, g);
            cmonLog.debugLogAlways(className, "parseOption","", "", "Setting MonParameter File Name = " + fileNameToRead);
            isfileOpt = true;
            break;
          case 'H':
            proxyHost = getAndCheckOptArg(isProxyHost, c, g);
            isProxyHost = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Host = " + proxyHost);
            break;
          case 'T':
            // -T gives the path passed to GCPTokenGenerator.getToken on every cycle.
            GCPTokenPath = getAndCheckOptArg(isTokenPathOpt, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the GCS token Properties file path=" + GCPTokenPath);
            isTokenPathOpt = true;
            break;
          case 'i':
            arg = getAndCheckOptArg(isintervalOpt, c, g);
            // The -i value goes through cmonUtils.ValidateInterval before it becomes the sleep
            // between cycles and between token retries.
            interval = cmonUtils.ValidateInterval(arg);
            isintervalOpt = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'p':
            strProxyPort = getAndCheckOptArg(isProxyPort, c, g);
            isProxyPort = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Port = " + strProxyPort);
            break;
          case 'r':
            arg = getAndCheckOptArg(isMaxRetryOpt, c, g);
            isMaxRetryOpt = true;
            try {
              // Non-numeric and negative values both fall back to 60, so "-r abc" and "-r -5" give
              // 60; "-r 0" is kept and leaves no token retries if currRetry starts at 0.
              maxRetryConnection = Integer.parseInt(arg);
            } catch (NumberFormatException ne) {
              maxRetryConnection = 60;
            }

            if (maxRetryConnection < 0) {
              maxRetryConnection = 60;
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument maxRetryConnection = " + maxRetryConnection);
            break;

          case '?':
            // An unknown option does not stop parsing; the loop goes on to the next option.
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      // The https.proxyHost and https.proxyPort system properties are set only when both -H and -p
      // are given; either one alone is parsed and logged but has no effect. These properties apply
      // to later HTTPS connections across the whole JVM, not only this monitor.
      if (isProxyHost && isProxyPort) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting proxy host : " + proxyHost + " and proxy port : " + strProxyPort);

        System.setProperty("https.proxyHost", proxyHost);
        System.setProperty("https.proxyPort", strProxyPort);
      }

      // The bucket is checked before the token path, so when both are missing only the bucket
      // error is reported; usage closes the monitor, and false tells startMonitor to skip runOnce.
      if (!isBucketOpt) {
        Utils.logErrorMsg(className, outToClient, "ERR_E164", "BucketName <-B/--bucketName> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage("Bucket Name is mandatory monitor parameter.. <-B/--bucket>");
        return false;
      }

      if (!isTokenPathOpt) {
        Utils.logErrorMsg(className, outToClient, "ERR_E196", "Token File path <-T/----serviceAccFile> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage("Token File path is mandatory monitor parameter.. <-T/--serviceAccFile>");
        return false;
      }

    } catch (Exception e) {
      // Exceptions from getAndCheckOptArg or the interval validation land here, and the monitor is
      // closed before false is returned.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", e);
      closeMonitor();
      return false;
    }
    return true;
  }

  private byte readFileFrmBucket(String fileName) {
    cmonLog.debugLog(className, "readFileFrmBucket", "", "", "Method Called ,Bucket name = " + bucketName + " file name = " + fileName);
    int responseCode = 0;

    try {
      // The object name is URL-encoded as a single path segment, so a slash becomes %2F, and
      // URLEncoder's '+' for a space becomes %20 (for example "my file.txt" becomes
      // "my%20file.txt"); alt=media asks for the object's content rather than its metadata.
      String strURLForReadFileFrmBucket = "https://www.googleapis.com/storage/v1/b/" + bucketName + "/o/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") + "?alt=media";
      cmonLog.debugLog(className, "readFileFrmBucket", "", "", "URL for read file in bucket = " + strURLForReadFileFrmBucket);

      URL urlObj = new URL(strURLForReadFileFrmBucket);

      doSslHandshake();

      HttpURLConnection connObj = (HttpURLConnection) urlObj.openConnection();

      connObj.setRequestMethod("GET");
      connObj.setRequestProperty("Authorization", "Bearer " + GCPTokenDTOj.getGcpToken());

      // Only the status code is used; the body is never read, so the connection is dropped
      // straight away.
      responseCode = connObj.getResponseCode();
      connObj.disconnect();
      cmonLog.debugLog(className, "readFileFrmBucket", "", "", "Response code for read file = " + fileName + " From bucket = " + bucketName + " , is = " + responseCode);

      // Only 200 counts as readable; 404 gets its own not-found log, and other codes such as 403
      // fall through to the generic failure after the try block.
      if (responseCode == 200) {
        cmonLog.debugLog(className, "readFileFrmBucket", "", "", fileName + "File read successfully from bucket " + bucketName);
        return SUCCESS;
      } else if (responseCode == 404) {
        cmonLog.errorLog(className, "readFileFrmBucket", "", "", " File : " + fileName + " or bucket : " + bucketName + " is not found ,Responce code is : " + responseCode);
        cmonLog.debugLogAlways(className, "readFileFrmBucket", "", "", " File : " + fileName + " or bucket : " + bucketName + " is not found ,Responce code is : " + responseCode);
        return ERROR;
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readFileFrmBucket", "", "", "Exception in read file name =" + fileName + " From bucket = " + bucketName, e);
      return ERROR;
    }
    cmonLog.errorLog(className, "readFileFrmBucket", "", "", fileName + "File not read successfully from bucket " + bucketName + " Responce code is : " + responseCode);
    cmonLog.debugLogAlways(className, "readFileFrmBucket", "", "", fileName + "File not read successfully from bucket " + bucketName + " Responce code is : " + responseCode);
    return ERROR;
  }

  private byte writeObjInBucket(String fileName) {
    cmonLog.debugLog(className, "writeObjInBucket", "", "", "Method Called , Bucket name = " + bucketName + " ,File name = " + fileName);

    try {
      // Simple media upload: the object name is taken as is in the name query parameter, and the
      // request body becomes the object's content.
      String url = "https://www.googleapis.com/upload/storage/v1/b/" + bucketName + "/o?uploadType=media&name=" + fileName;
      cmonLog.debugLog(className, "writeObjInBucket", "", "", "URL for writing file in bucket = " + url);

      URL urlObj = new URL(url);

      doSslHandshake();

      HttpsURLConnection connObj = (HttpsURLConnection) urlObj.openConnection();

      //per called method is post method
      connObj.setRequestMethod("POST");
      connObj.setDoOutput(true);
      connObj.setRequestProperty("Authorization", "Bearer " + GCPTokenDTOj.getGcpToken());

      connObj.setDoInput(true);

      // Fixed content for the probe object; only whether the upload is accepted matters.
      StringBuffer paramsValue = new StringBuffer();
      paramsValue.append("Example Systems Inc.");
      cmonLog.debugLog(className, "writeObjInBucket", "", "", "Data to write in file = " + paramsValue.toString());

      OutputStream outStream = connObj.getOutputStream();
      // getBytes with no argument encodes with the platform default charset.
      outStream.write(paramsValue.toString().getBytes());

      outStream.flush();
      outStream.close();

      // Asking for the status after the body stream is closed sends the request and waits for the
      // reply.
      int responseCode = connObj.getResponseCode();
      cmonLog.debugLog(className, "writeObjInBucket", "", "", "Response code for write data in file = " + fileName + " From bucket = " + bucketName + " ,is = " + responseCode);

      // Only 200 counts as a successful write, and the reply body is drained and logged; any other
      // code falls through to the failure logs and ERROR.
      if (responseCode == 200) {
        InputStream is = connObj.getInputStream();
        byte[] chunk = new byte[1024];
        int chunkLength = 0;
        StringBuffer strbuff = new StringBuffer("");
        while ((chunkLength = is.read(chunk)) != -1) {
          strbuff.append(new String(chunk, 0, chunkLength));
        }
        is.close();

        cmonLog.debugLog(className, "writeObjInBucket", "", "", "Object successfully writen in file = " + fileName + " in bucket = " + bucketName);
        cmonLog.debugLog(className, "writeObjInBucket", "", "", "Response from File = " + strbuff.toString());

        return SUCCESS;
      }
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className, "writeObjInBucket", "", "", "Exception in writing data in file ", e);
      return ERROR;
    }
    cmonLog.debugLogAlways(className, "writeObjInBucket", "", "", "Object successfully not writen in file = " + fileName + " in bucket = " + bucketName);
    cmonLog.errorLog(className, "writeObjInBucket", "", "", "Object successfully not writen in file = " + fileName + " in bucket = " + bucketName);
    return ERROR;
  }

  private byte delFileFrmBucket() {
    cmonLog.debugLog(className, "delFileFrmBucket", "", "", "Method Called ,File name = " + fileToWrite + " From bucket = " + bucketName);
    try {

      // The delete targets fileToWrite, the probe object, whose name is not URL-encoded here.
      String URLPath = "https://www.googleapis.com/storage/v1/b/" + bucketName + "/o/" + fileToWrite;
      cmonLog.debugLog(className, "writeObjInBucket", "", "", "URL for Delete file in bucket = " + URLPath);

      URL urlObj = new URL(URLPath);

      doSslHandshake();

      HttpURLConnection connObj = (HttpURLConnection) urlObj.openConnection();

      connObj.setRequestMethod("DELETE");
      connObj.setRequestProperty("Authorization", "Bearer " + GCPTokenDTOj.getGcpToken());

      int responseCode = connObj.getResponseCode();
      connObj.disconnect();
      cmonLog.debugLog(className, "delFileFrmBucket", "", "", "Response code for delete file = " + fileToWrite + " From bucket = " + bucketName + " ,is = " + responseCode);

      // Both 200 and 204 count as deleted; other codes fall through to the failure logs.
      if (responseCode == 200 || responseCode == 204) {
        cmonLog.debugLog(className, "delFileFrmBucket", "", "", fileToWrite + " successfuly deleted from bucket = " + bucketName);
        return SUCCESS;
      }
    } catch (MalformedURLException e) {
      // MalformedURLException and ProtocolException are subtypes of IOException, so all three
      // handlers behave alike; an exception outside IOException goes up to getAndSetData's catch.
      cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " + fileToWrite + " from bucket = " + bucketName, e);
      return ERROR;
    } catch (ProtocolException e) {
      cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " + fileToWrite + " from bucket = " + bucketName, e);
      return ERROR;
    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " + fileToWrite + " from bucket = " + bucketName, e);
      return ERROR;
    }
    cmonLog.errorLog(className, "delFileFrmBucket", "", "", fileToWrite + " not deleted successfuly from bucket = " + bucketName);
    cmonLog.debugLogAlways(className, "delFileFrmBucket", "", "", fileToWrite + " not deleted successfuly from bucket = " + bucketName);
    return ERROR;
  }

  private boolean getAndSetData() {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");

    try {

      // The write is always tried first, and its result decides which object, if any, is read.
      // Write fails without -F: no read, and read_stat stays 0 (ERROR). Write fails with -F: the
      // -F object is read. Write succeeds with -F: the -F object is read. Write succeeds without
      // -F: the probe just written is read back.
      byte write_stat = writeObjInBucket(fileToWrite);
      byte read_stat = 0;

      if (write_stat == ERROR) {
        // An empty -F value is treated the same as no value.
        if (fileNameToRead != null && !fileNameToRead.equalsIgnoreCase("")) {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Write permisson is not available for bucket(" + bucketName + "),  Reading file(" + fileNameToRead + ") from bucket(" + bucketName + ").");
          read_stat = readFileFrmBucket(fileNameToRead);
        } else
          cmonLog.debugLog(className, "getAndSetData", "", "", "write and read permisson is not available for bucket(" + bucketName + ")");
      } else {
        if (fileNameToRead != null && !fileNameToRead.equalsIgnoreCase("")) {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Reading user given file ( " + fileNameToRead + " ) from  bucket  (" + bucketName + " )");
          read_stat = readFileFrmBucket(fileNameToRead);
        } else {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Reading previously writen file ( " + fileToWrite + " ) from  bucket  (" + bucketName + " )");
          read_stat = readFileFrmBucket(fileToWrite);
        }
      }

      // The flags are stored before the cleanup delete, so a failed delete does not change what is
      // reported.
      gcpModel.setReadPermisson(read_stat);
      gcpModel.setWritePermisson(write_stat);
      
      // The probe is removed only when it was created, and the result of delFileFrmBucket is
      // ignored.
      if(write_stat == SUCCESS)
        delFileFrmBucket();
    
    } catch (Exception e) {
      // The request methods catch their own errors and return ERROR, so false here comes only from
      // an exception that gets past them or from the model calls.
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics data = ", e);
      return false;
    }
    return true;
  }

  private boolean printData() {
    cmonLog.debugLog(className, "printData", "", "", "Method called. ");

    try {

      // The markers wrap the result only when more than one sample is configured; with monParam
      // null, as under main(), the result is sent bare.
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      // printResult formats the flags that getAndSetData set in this cycle.
      sendData(gcpModel.printResult());
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    } catch (Exception e) {
      // A print failure closes the monitor here, and runOnce then breaks out of its loop.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      closeMonitor();
      return false;
    }
    return true;
  }

  @Override
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");
    try {

      // Each iteration is one cycle: fetch a token, collect, print, check for the end, sleep.
      // Every exit path closes the monitor before breaking.
      while (true) {
        try {
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + GCPTokenPath);
          // A fresh token is fetched every cycle, so no token is used for longer than one
          // interval.
          GCPTokenGenerator.getToken(GCPTokenPath, false, GCPTokenDTOj);
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
          // Clearing the token sends a thrown exception down the same retry path as an empty
          // token.
          GCPTokenDTOj.setGcpToken(null);
        }

        // A null token and an empty token are both treated as a failed fetch.
        if (GCPTokenDTOj.getGcpToken() == null || GCPTokenDTOj.getGcpToken().equalsIgnoreCase("")) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + GCPTokenPath);

          logEvent("Critical", "Error in getting Token from file = " + GCPTokenPath + ", again will retry to generate access token after " + interval + "ms...");

          // currRetry is not reset in this method after a successful fetch, so failures add up
          // over the whole run. For example, with maxRetryConnection 60, currRetry starting at 0
          // and the default 300000 ms interval, the first 60 failed fetches each sleep five
          // minutes and the 61st closes the monitor.
          if (currRetry < maxRetryConnection) {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for making connection", executor, cmonLog);

            currRetry++;

            cmonLog.debugLog(className, "runOnce", "", "", "Connection is not made with GCP storage server It will retry on next inteval (" + interval + " ms). Retry Count = " + currRetry);
            logEvent("Critical", "Connection is not made with GCP storage server It will retry on next inteval (" + interval + " ms). Retry Count = " + currRetry);

            Thread.sleep(interval);
            // continue skips data collection and goes straight back to fetching a token.
            continue;
          } else {
            //Metric is not captured in maximum retry(<Current retry>) count. Hence monitor is gettig closed
            String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);

            cmonLog.debugLog(className, "runOnce", "", "", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
            logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
            closeMonitor();
            break;
          }

        }

        // The model is cleared so that the reported flags come only from this cycle.
        gcpModel.clear();
        //Now call function to get data
        boolean statusOfData = getAndSetData();

        if (statusOfData) {
          //print the data
          boolean statusOfPrint = printData();
          if (statusOfPrint == false) {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            closeMonitor();
            break;
          }
        } else {
          // Reached only when getAndSetData caught an exception; a denied permission still counts
          // as success and is reported as a flag.
          Utils.logErrorMsg(className, outToClient, "ERR_E304", "Caught error in getting metrics", executor, cmonLog);

          cmonLog.debugLog(className, "runOnce", "", "", "caught error in getting metrics from GCS url =  ,so closing monitor");
          logEvent("Critical", "Error in getting node metrics from url, so closing monitor");

          closeMonitor();
          break;
        }

        //Check for test run over and readable message cheking from NS
        if (isTestRunOver())
          break;

        //Thread sleep for some time (interval)
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // The sleep comes after the end check, so a finished test is noticed right after a cycle
        // instead of after a full wait.
        Thread.sleep(interval);
      }
    } catch (Exception e) {
      // This also catches an InterruptedException from either sleep, which closes the monitor as
      // well.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      closeMonitor();
    }
  }

  /**
   * Closes the monitor when the test run is over, when the heartbeat from the client socket
   * reports the connection closed, or when the executor reports the monitor over, and then returns
   * true. Exceptions are only logged, so a failed check does not stop the polling loop.
   */
  private boolean isTestRunOver() {
    cmonLog.debugLog(className, "isTestRunOver", "", "", "Method Called.");

    try {
      //Check whether test is over or not, if test is over it returns 1 else 0
      if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
        //Test is over = <Test Run>, Partiton Id = <PartitonId>. Hence closing monitor.
        String msg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
        Utils.logErrorMsg(className, outToClient, "ERR_E296", msg, executor, cmonLog);

        cmonLog.debugLog(className, "isTestRunOver", "", "", "Test is over = " + strTestRun);
        closeMonitor();
        return true;
      }

      /* Now Read from client's socket */
      if (server != null) {
        // Only the socket path reads a heartbeat; a CONNECTION_CLOSED result ends the monitor, and
        // any other value lets the loop go on.
        int retValue = server.readHearBeatMessageFromNS();

        if (retValue == Server.CONNECTION_CLOSED) {
          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS.", executor, cmonLog);

          cmonLog.debugLog(className, "isTestRunOver", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return true;
        }
      } else {
        // On the executor path, the executor's own over flag takes the place of the heartbeat and
        // is logged with the same error code.
        if (executor != null) {
          if (executor.isMonitorOver() == true) {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS.", executor, cmonLog);

            cmonLog.debugLog(className, "isTestRunOver", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return true;
          }
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "isTestRunOver", "", "", "Exception - ", e);
    }
    return false;
  }

  @Override
  public void usage(String msg) {
    // parseOption calls this when a mandatory option is missing; the monitor is closed at once,
    // and parseOption then returns false.
    logEvent("Critical", "Error Usage : " + msg);
    closeMonitor();
  }

  public static void main(String[] args) {
    // Standalone run with neither a server nor an executor, so isTestRunOver checks only whether
    // the test is over.
    cm_gcp_storage_bucket_permission_stats Obj = new cm_gcp_storage_bucket_permission_stats();
    Obj.isFromMain = true;
    Obj.os = System.out; //Instead of sending the Data to client if running from main() method, sending it to System.out
    Obj.outToClient = new DataOutputStream(Obj.os);

    // parseOption is called directly here, because startMonitor needs a server or an executor to
    // supply the argument string.
    Obj.parseOption(args);

    Obj.runOnce();
  }

}
