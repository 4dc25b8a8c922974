/*
 * Fetches a file from the NDC over a download-subtype connection, unpacks it with tar, and deletes
 * the downloaded copy. It also provides a helper that runs a command to read a port number.
 * downloadFileViaUploadConnection retries the connection and sends the upload request. It then
 * reads an acknowledgement carrying the file size and passes that size to ftpFile. ftpFile creates
 * the target file and either lets the connection do the transfer or reads chunks through
 * readInputStream until the size is used up. untarFile and deltarFile both use smConfig's download
 * path, so extraction must run before deletion. Every public helper reports failure to its caller
 * through a return value and appends the error text to the caller's StringBuilder.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class SMUtility {

  /**
   * Tag passed as the class argument of every log call in these static helpers.
   */
  static String className = "SMUtility";
  /**
   * Completion message sent to the NDC once the whole file has been received; the trailing newline
   * ends the line on the wire.
   */
  static final String CMD_EXECUTED_SUCCESSFULY = "Command executed successfully\n";


  /**
   * This method is used to download a file from NDC over a download connection.
   * 
   * @param monitorExecutor MonitorExecutor object
   * @param server
   * @param logObject CmonLog object
   * @param smConfig SMConfiguration object
   * @param msg
   * @return - true on success otherwise false
   */
  public static boolean downloadFileViaUploadConnection(MonitorExecutor monitorExecutor, Server server, CmonLog logObject, SMConfiguration smConfig, StringBuilder msg) {
    // In this object we keep connection object
    ConnectionManager connectionManager = null;
    try {
      if (logObject.debugLevel >= CmonLog.DEBUG)
        logObject.debugLog(className, "downloadFileViaUploadConnection", "", "", "Method called.");

      connectionManager = new ConnectionManager(monitorExecutor.getNdcServerInfo(), logObject, monitorExecutor.getCmonTraceLog(), monitorExecutor.getServerAgentHelper(), monitorExecutor.getCmonUtils(), monitorExecutor.getTestRunObserver(), Constants.ConnectionSubType.DOWNLOADFILE);
      // The loop has no exit condition and ends only by return or exception. With maxRetry = 3,
      // attempts 1 to 3 fail and sleep, and attempt 4 fails and gives up, so there are maxRetry +
      // 1 connection attempts and maxRetry sleeps in total.
      for (int retryCnt = 1; ; retryCnt++) {
        int retVal = connectionManager.createConnection();
        // If connection is made, send the upload request and download the file
        if (retVal == 1) {
          if (logObject.debugLevel >= CmonLog.INFO) {
            logObject.debugLog(className, "downloadFileViaUploadConnection", "", "", "Connection made with NDC [" + monitorExecutor.getNdcServerInfo().getActiveNDCAddress() + "], Socket = " + connectionManager.getSocketAddress());
          }
          if (logObject.debugLevel >= CmonLog.DEBUG) {
            logObject.debugLog(className, "downloadFileViaUploadConnection", "", "", "Going to send upload request message to NDC.");
          }
          if (sendOutputOnDownloadConn(connectionManager, smConfig.getUploadReqMsg(), logObject, msg) == false) {
            if (logObject.debugLevel >= CmonLog.DEBUG) {
              logObject.debugLog(className, "downloadFileViaUploadConnection", "", "", "Upload request message sent failed to NDC.");
            }
            return false;
          }
          // Read acknowledgement message
          String response = null;
          // The ack is read on the same connection right after the request. Failing to send has
          // already returned false, so a response is read only when the request went out.
          response = connectionManager.getConnection().readResponseLine();
          if (logObject.debugLevel >= CmonLog.INFO) {
            logObject.debugLog(className, "downloadFileViaUploadConnection", "", "", "Acknowledgement message received from NDC = " + response);
          }
        
          // A null, empty or "Error"-containing ack is failure. The raw response, which may be
          // "null", becomes the caller's message.
          if (response == null || response.equals("") || response.indexOf("Error") != -1) {
            msg.append(response);
            return false;
          }
          // Get file size from the ack message
          String fileSize = response.split(":")[1].split(";")[0].split("=")[1];
          if (logObject.debugLevel >= CmonLog.DEBUG)
            logObject.debugLog(className, "downloadFileViaUploadConnection", "", "", "Uploaded file size = " + fileSize);
          
          // fileSize comes from splitting the ack. For example, "OK:size=2048;x" gives
          // "size=2048;x", then "size=2048", then "2048". A malformed ack throws at the split or
          // at Long.parseLong, and the catch below turns that into false.
          int returnValue = ftpFile(connectionManager, null, smConfig.getDownlodFileAbsolutePath(), Long.parseLong(fileSize), logObject, msg);
          // Every non-SUCCESS code from ftpFile collapses to false. The specific reason has
          // already been appended to msg.
          if (returnValue != Server.SUCCESS)
            return false;
        
          return true;
        } else {
          // If connection not made wait and retry till maxretry are values.
          if (retryCnt > smConfig.getMaxRetry()) {
            logObject.errorLog(className, "downloadFileViaUploadConnection", "", "", "Max retry count (" + smConfig.getMaxRetry() + ") is exceed. Connection is not made with NDC [" + monitorExecutor.getNdcServerInfo().getActiveNDCAddress() + "], Request Id = " + monitorExecutor.getMonParameters().getMonitorId());
            msg.append("Connection not made with NDC " + monitorExecutor.getNdcServerInfo().getActiveNDCAddress());
            return false;
          }
          try {
            // When backup NDC servers exist, the retry policy's interval overwrites the one stored
            // in smConfig. That new value stays for any later use of the same smConfig.
            if (monitorExecutor.getNdcServerInfo().getBackupNDCServerList().size() > 0)
              smConfig.setRetryInterval(monitorExecutor.getNdcServerInfo().getRetryPolicy().getRetyrInterval());
            // An interrupted or failed sleep is only logged. The loop still goes on to the next
            // attempt.
            Thread.sleep(smConfig.getRetryInterval());
          } catch (Exception ex) {
            logObject.errorLog(className, "startMonitor", "", "", "Caught error in waiting thread to make connection with NDC [" + monitorExecutor.getNdcServerInfo().getActiveNDCAddress() + "], Monitor Id = " + monitorExecutor.getMonParameters().getMonitorId());
          }
        }
      }
    } catch (Exception e) {
      // Covers failures from connection setup, size parsing and I/O alike. The exception's message
      // is handed back through msg.
      logObject.stackTraceLog(className, "downloadFileViaUploadConnection", "", "", "Exception = ", e);
      msg.append(e.getMessage());
      return false;
    } finally {
      // Close connection object
      if (connectionManager != null && connectionManager.getConnection() != null) {
        connectionManager.closeConnection();
        if (logObject.debugLevel >= CmonLog.INFO) {
          logObject.debugLog(className, "downloadFileViaUploadConnection", "", "", "Download file connection closed successfully.");
        }
      }
    }
  }

  /**
   * This method is used to send output on the download connection.
   * 
   * @param connectionManager ConnectionManager object
   * @param output - message text
   * @param logObject CmonLog object
   * @param msg
   * @return - true on success otherwise false
   */
  private static boolean sendOutputOnDownloadConn(ConnectionManager connectionManager, String output, CmonLog logObject, StringBuilder msg) {
    try {
      if (logObject.debugLevel >= CmonLog.TRACE)
        logObject.debugLog(className, "sendOutputOnDownloadConn", "", "", "Method called.");
      if (logObject.debugLevel >= CmonLog.INFO) {
        logObject.debugLog(className, "sendOutputOnDownloadConn", "", "", "Sending message to NDC. Message = " + output);
      }
      // Any exception becomes false with its message appended to msg. Each caller maps that false
      // to its own result, boolean or Server.SEND_FAIL.
      connectionManager.getConnection().sendRequest(output);
      return true;
    } catch (Exception e) {
      msg.append(e.getMessage());
      logObject.stackTraceLog(className, "sendOutputOnDownloadConn", "", "", "Error occured while sending message to NDC.", e);
      return false;
    }
  }

  /**
   * Receives a file over the download connection and writes it to the given path.
   * 
   * @param connectionManager - ConnectionManager Object
   * @param server - server
   * @param ftpToFile
   * @param ftpFileSize
   * @param logObject - CmonLog object
   * @param msg
   * @return - Server.SUCCESS on success, otherwise Server.SEND_FAIL, Server.CONNECTION_CLOSED or Server.FAIL
   */
  private static int ftpFile(ConnectionManager connectionManager, Server server , String ftpToFile, long ftpFileSize, CmonLog logObject, StringBuilder msg) {

    // Counts zero-byte, timed-out reads. It is never reset after a successful read, so the limit
    // applies to the total number of timeouts over the whole transfer, not to consecutive ones.
    int seTimeout = 0;
    FileOutputStream fileOutputStream = null;
    BufferedOutputStream bufferedOutputStream = null;

    // Stays null, so readInputStream always takes its connection-based branch when called from
    // here.
    InputStream is = null;
    if (logObject.debugLevel >= CmonLog.DEBUG)
      logObject.debugLog(className, "ftpFile", "", "", "Method called.");

    if (logObject.debugLevel >= CmonLog.INFO) {
      logObject.debugLog(className, "ftpFile", "", "", "File name = " + ftpToFile + ", file size (in bytes) = " + ftpFileSize);
    }
    try {
      File fp = new File(ftpToFile);
      if (fp.exists()) {
        if (logObject.debugLevel >= CmonLog.DEBUG)
          logObject.debugLog(className, "ftpFile", "", "", "File to be downloaded already exist with the same name, So going to delete previous one, file name = " + ftpToFile);
        // Deleting an older file of the same name guarantees that the bytes written below start
        // from an empty file.
        fp.delete();
      }

      // A path with no parent directory makes getParentFile return null. The resulting exception
      // ends in Server.FAIL.
      if (!(fp.getParentFile()).exists()) {
        if (logObject.debugLevel >= CmonLog.INFO)
          logObject.debugLog(className, "ftpFile", "", "", "File path = " + ftpToFile + " not exist, creating whole path.");
        (fp.getParentFile()).mkdirs();
      }

      fp.createNewFile();

      // Acknowledge to NDC that the file has been created
      if (sendOutputOnDownloadConn(connectionManager, "FTP_FILE_CREATED\n", logObject, msg) == false) {
        logObject.errorLog(className, "ftpFile", "", "", "Error occured in sending acknowledgement message to NDC over download connection. Acknowledge message = FTP_FILE_CREATED\n");
        return Server.SEND_FAIL;
      }

      // Non-socket connections transfer the file themselves; wait for the transfer status
      if (server == null && connectionManager.getConnectionType() != Constants.ConnectionType.SOCKET) {
        // Hands the created file and the expected byte count to the connection, which fills the
        // file itself on this path.
        connectionManager.getConnection().setFileProperties(fp, ftpFileSize);
        while (true) {
          String line = connectionManager.getConnection().readResponseLine();
          // Control lines are read one at a time. CLOSE_SESSION ends the wait whatever the
          // transfer state is.
          if (line.startsWith("CLOSE_SESSION"))
            break;
          // The status is checked only after a line arrives, so a completed transfer is noticed on
          // the next received line.
          if (connectionManager.getConnection().getFTPStatus()) {
            if (sendOutputOnDownloadConn(connectionManager, CMD_EXECUTED_SUCCESSFULY, logObject, msg) == false) {
              logObject.errorLog(className, "ftpFile", "", "", "Error in sendOutput(), Socket = " + getSocketAddress(connectionManager) + ", FTP File Name = " + ftpToFile + ", File Size = " + ftpFileSize);
              return Server.SEND_FAIL;
            }
            return Server.SUCCESS;
          }
          if (line.startsWith("KEEP_ALIVE")) {
            // Nothing to do for keep alive messages
          }
        }
        // Reached only through CLOSE_SESSION. This returns success without sending the completion
        // message only if the transfer has completed; otherwise it returns FAIL.
        if (connectionManager.getConnection().getFTPStatus())
          return Server.SUCCESS;
        logObject.errorLog(className, "ftpFile", "", "", "Session closed before file transfer completed, Socket = " + getSocketAddress(connectionManager) + ", FTP File Name = " + ftpToFile + ", File Size = " + ftpFileSize);
        msg.append("Session closed before file transfer completed, Socket = " + getSocketAddress(connectionManager));
        return Server.FAIL;
      }

      // Read stream one by one and write it in file
      final byte[] buffer = new byte[65536];
      int readCnt = 0;

      fileOutputStream = new FileOutputStream(fp);
      bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buffer.length);

      while (true) {
        // Also handles a declared size of zero, which sends the completion message without reading
        // anything. Because the test is <= 0, a read that overshoots the declared size also ends
        // the loop.
        if (ftpFileSize <= 0) {
          if (sendOutputOnDownloadConn(connectionManager, CMD_EXECUTED_SUCCESSFULY, logObject, msg) == false) {
            logObject.errorLog(className, "ftpFile", "", "", "Error in sending message to NDC. Message = " + msg);
            return Server.SEND_FAIL;
          }
          return Server.SUCCESS;
        }
        // non-ssh and non-ssl FTPs are assumed here -- just read the buffer to limit of buffer

        // Read stream one by one and write it in file
        readCnt = readInputStream(connectionManager, buffer, is, logObject);
        if (logObject.debugLevel >= CmonLog.DEBUG) {
          logObject.debugLog(className, "ftpFile", "", "", "Number of bytes read from server =" + readCnt);
        }

        // readInputStream returns 0 for a socket timeout, not for an empty read.
        if (readCnt == 0) {
          seTimeout++;
          if (logObject.debugLevel >= CmonLog.INFO) {
            logObject.debugLog(className, "ftpFile", "", "", "Current Session timeouts = " + seTimeout + " with timeout = " + CavMonAgent.serverSessionTimeout + " ms. Socket : " + getSocketAddress(connectionManager));
          }
          // For example, with a limit of 5, the fifth timeout counted during the transfer returns
          // CONNECTION_CLOSED.
          if (seTimeout >= CavMonAgent.maxServerSessionTimeout) {
            logObject.errorLog(className, "ftpFile", "", "", "Max Connection time outs(" + seTimeout + ") has been occurred with " + CavMonAgent.serverSessionTimeout + " ms, closing this session of Socket : " + getSocketAddress(connectionManager) + ", FTP File Name = " + ftpToFile + ", File Size = " + ftpFileSize);
            msg.append("Max connection timeout has been occurred. SO closing socket. Socket = " + getSocketAddress(connectionManager));
            return Server.CONNECTION_CLOSED;
          }
          continue; // loop will continue
        
        }  else if (readCnt < 0) {
          // A negative count means the peer closed the stream or the read failed in another way.
          logObject.errorLog(className, "ftpFile", "", "", "Connection is closed from other side in file transfer, Socket = " + getSocketAddress(connectionManager) + ", FTP File Name = " + ftpToFile + ", File Size = " + ftpFileSize);
          msg.append("Connection is closed from other side in file transfer, Socket = " + getSocketAddress(connectionManager));
          return Server.CONNECTION_CLOSED;
        }

        bufferedOutputStream.write(buffer, 0, readCnt);
        // Flushing after each chunk keeps the file on disk in step with the bytes received so far.
        bufferedOutputStream.flush();
        // For example, a 100000-byte file read as 65536 bytes and then 34464 bytes reaches 0 after
        // two chunks.
        ftpFileSize = ftpFileSize - readCnt;

        if (logObject.debugLevel >= CmonLog.DEBUG) {
          logObject.debugLog(className, "ftpFile", "", "", "Number of bytes write to file = " + readCnt + ", remaining file size = " + ftpFileSize);
        }
      }
    } catch (Exception e) {
      // Covers file creation, directory creation and stream write errors. The caller sees
      // Server.FAIL with the exception text in msg.
      logObject.stackTraceLog(className, "ftpFile", "", "", "Exception in ftpFile, Socket = " + getSocketAddress(connectionManager) + ", FTP File Name = " + ftpToFile + ", File Size = " + ftpFileSize, e);
      msg.append(e.getMessage());
      return Server.FAIL;
    } finally {
      // A failed close returns FAIL from the finally block. Under Java semantics this replaces any
      // value already being returned, including SUCCESS.
      try {
        if (bufferedOutputStream != null)
          bufferedOutputStream.close();
          bufferedOutputStream = null;
        if (fileOutputStream != null)
          fileOutputStream.close();
          fileOutputStream = null;
      } catch (IOException e) {
        logObject.stackTraceLog(className, "ftpFile", "", "", "Exception in closing file output stream", e);
        return Server.FAIL;
      }
    }
  }
  
  
  /**
   * This method is used to read a byte stream. It is called by {@link #ftpFile}.
   * 
   * @param connectionManagaer
   * @param buffer
   * @param is - InputStream object
   * @param logObject CmonLog object
   * @return - returns -1 on failure and 0 on time out and other number of bytes read
   */
  public static int readInputStream(ConnectionManager connectionManagaer, byte[] buffer, InputStream is, CmonLog logObject) {
    if (logObject.debugLevel >= CmonLog.INFO)
      logObject.debugLog(className, "readInputStream", "", "", "Method called.");

    // Two read sources exist. A null stream reads through the manager's connection, and otherwise
    // the given stream is used directly.
    if (is == null) {
      try {
        // A ConnectionException tagged SOCKET_TIME_OUT maps to 0 (retry), and any other tag maps
        // to -1 (closed). The caller's loop relies on exactly this three-way split.
        return connectionManagaer.getConnection().readResponse(buffer);
      } catch (ConnectionException e) {
        if (e.getError().equals(ConnectionError.SOCKET_TIME_OUT)) {
          logObject.errorLog(className, "readInputStream", "", "", "Time-out Exception in reading stream from = " + getSocketAddress(connectionManagaer));
          return 0;
        } else {
          logObject.stackTraceLog(className, "readStream", "", "", "Exception in reading input stream =", e);
          return -1;
        }
      }
    } else {
      try {
        // InputStream.read returns -1 at end of stream, which passes straight through as the
        // closed signal. A read timeout is turned into 0 instead of an exception.
        return is.read(buffer);
      } catch (SocketTimeoutException ste) {
        logObject.errorLog(className, "readStream", "", "", "Time-out Exception in reading input stream from = " + getSocketAddress(connectionManagaer));
        return 0;
      } catch (Exception e) {
        logObject.stackTraceLog(className, "readStream", "", "", "Exception in reading stream =", e);
        return -1;
      }
    }
  }

  /**
   * Used only to label log and error messages. It joins the remote host with the local port and
   * falls back to "NA" when the connection is not available.
   */
  public static String getSocketAddress(ConnectionManager connectionManager) {
    try {
      return connectionManager.getConnection().getRemoteHost() + ":" + connectionManager.getConnection().getLocalPort();
    } catch (ConnectionException e) {
    }
    return "NA";
  }

  /**
   * This method is used to untar the downloaded tar file into the gen base directory.
   * 
   * @param monitorExecutor MonitorExecutor object
   * @param smConfig SMConfiguration object
   * @param logObject CmonLog object
   * @param msg
   * @return - true on success otherwise false
   */
  public static boolean untarFile(MonitorExecutor monitorExecutor, SMConfiguration smConfig, CmonLog logObject, StringBuilder msg){

    try {
      if (logObject.debugLevel >= CmonLog.DEBUG)
        logObject.debugLog(className, "untarFile", "", "", "Method called.");
      // An empty buffer passed as startCommand's third argument.
      StringBuffer host = new StringBuffer();
      // The command string is built by concatenation from the configured download path and the gen
      // base directory.
      String tarCommand = "tar -xvzf " + smConfig.getDownlodFileAbsolutePath() + " -C " + monitorExecutor.getServerAgentHelper().getGenBaseDir();
      if (logObject.debugLevel >= CmonLog.INFO)
        logObject.debugLog(className, "untarFile", "", "", "Going to run command to untar tar file. Untar command = " + tarCommand);
      Process process = monitorExecutor.getCmonUtils().startCommand(tarCommand, "untarFile", host, null);
      // Any non-empty text returned here is treated as a failed extraction and becomes the
      // caller's message.
      String cmdError = monitorExecutor.getCmonUtils().getAndLogCmdError(tarCommand, process, true);
      if (logObject.debugLevel >= CmonLog.TRACE) {
        logObject.debugLog(className, "untarFile", "", "", "Output of untar command = " + cmdError);

      }

      // If getting any type of error, we report it and stop.
      if (cmdError != null && !cmdError.equals("")) {
        msg.append(cmdError);
        return false;
      }

      if (logObject.debugLevel >= CmonLog.TRACE)
        logObject.debugLog(className, "untarFile", "", "", "Untar of tar file done successfully!");

    } catch (Exception e) {
      logObject.stackTraceLog(className, "untarFile", "", "", "Exception in untarFile. Exception = ", e);
      msg.append(e.getMessage());
      return false;
    }
    return true;
  }

    /**
     * This method is used to get the CavMain port.
     * 
     * @param monitorExecutor MonitorExecutor object
     * @param cmonUtils CmonUtils object
     * @param logObject CmonLog object
     * @param msg
     * @return - the port on success otherwise -1
     */
    public static int getCavMainPort(MonitorExecutor monitorExecutor, CmonUtils cmonUtils, CmonLog logObject, StringBuilder msg) {
      Process process = null;
      BufferedReader readPort = null;
      try {
        if (logObject.debugLevel >= CmonLog.DEBUG)
          logObject.debugLog(className, "getCavMainPort", "", "", "Method called.");
        // An empty argument buffer, so the command runs without arguments.
        StringBuffer commandLineArgs = new StringBuffer();

       
        if (logObject.debugLevel >= CmonLog.INFO) {
          logObject.debugLog(className, "getCavMainPort", "", "", "NS WDIR path set in environment = " + System.getenv("NS_WDIR"));
        }

        String cavMainPort = "nsu_get_cavmain_port";
 
        if (logObject.debugLevel >= CmonLog.INFO) {
          logObject.debugLog(className, "getCavMainPort", "", "", "Cav men binary path = " + cavMainPort);
        }

           process = cmonUtils.startCommand(cavMainPort, "cavMainPort", commandLineArgs, null);
           // Error output is checked before stdout is read. Any non-empty error text returns -1
           // without looking at the port line.
           String cmdError = cmonUtils.getAndLogCmdError(cavMainPort, process, true );
           if (cmdError != null && !cmdError.equals("")) {
                logObject.errorLog(className, "getCavMainPort", "", "", "Error msg received in running CavMainGen port shell. Error message = " + cmdError);
                msg.append(cmdError);
                return -1;
          }

          // Only the first line of the command's standard output is read.
          readPort = new BufferedReader(new InputStreamReader(process.getInputStream()));
          String portLine = readPort.readLine();
          if (logObject.debugLevel >= CmonLog.INFO)
            logObject.debugLog(className, "getCavMainPort", "", "", "CavMainGen port msg = " + portLine);
          // For example, "port = 7891" splits on "=" into " 7891", which trims to 7891. A null
          // line, a missing "=" or a non-numeric value throws, and the catch below returns -1.
          return Integer.parseInt(portLine.split("=")[1].trim());

      }
        catch (Exception e) {
        logObject.stackTraceLog(className, "getCavMainPort", "", "", "Exception occur while getting CavMainGen port. Exception = ", e);
        msg.append(e.getMessage());
        return -1;
        
       } finally {
        try {
          if (readPort != null)
            readPort.close();
        } catch (IOException e) {
          logObject.stackTraceLog(className, "getCavMainPort", "", "", "Exception in closing process output reader", e);
        }
        // The process is destroyed on every exit path, after its output reader is closed.
        if (process != null)
          process.destroy();
       }
  }

  /**
   * This method deletes the downloaded file.
   * 
   * @param smConfig SMConfiguration object
   * @param logObject CmonLog object
   * @param msg
   * @return - true on success otherwise false
   */
  public static boolean deltarFile(SMConfiguration smConfig, CmonLog logObject, StringBuilder msg) {

    try {
      if (logObject.debugLevel >= CmonLog.DEBUG)
        logObject.debugLog(className, "deltarFile", "", "", "Method called.");
      // Uses the same path that the download wrote to and that untarFile extracted from.
      File file = new File(smConfig.getDownlodFileAbsolutePath());
      // delete's boolean result is not checked, so true is returned whether or not the file
      // existed or was removed. Only an exception yields false.
      if (file.exists())
        file.delete();
    } catch (Exception e) {
      msg.append(e.getMessage());
      return false;
    }
    return true;
  }
}
