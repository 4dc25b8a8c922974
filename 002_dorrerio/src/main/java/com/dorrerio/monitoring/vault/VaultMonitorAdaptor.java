/*
 * Relays a byte stream from a remote vault distributer to the monitor's output: it parses the `-h
 * ip:port` and interval options, opens a socket and sends a one-line init command, then forwards
 * every chunk it reads through sendData. It runs under a Server, under a MonitorExecutor, or
 * stand-alone from main writing to standard output. runOnce drives the cycle of connect, test-over
 * check and read, and the socket and stream fields are shared state that closeConnection nulls so
 * the next pass reconnects. Every exit path ends in closeMonitor, which stops the monitor thread
 * or, when run from main, exits the process.
 */
package com.dorrerio.monitoring.vault;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import monitor.common.CmonLog;

public class VaultMonitorAdaptor extends cm_generic_monitor implements Monitor {

  private String hostname;
  private int port;
  /**
   * Stays "NA" for the no-argument constructor used by main, so the init message then starts with
   * "NA".
   */
  private String porgramName = "NA";
  /**
   * Filled from cmdArgs only in startMonitor; main never calls it, so a stand-alone run sends "NA"
   * here.
   */
  private String programArgs = "NA";
  /**
   * Null means "not connected"; runOnce and makeConnection test this to decide whether to open a
   * new socket.
   */
  private Socket vaultSocket = null;  //Socket from where data will come
  private DataOutputStream outputStream = null;
  private DataInputStream inputStream = null;
  /**
   * Allocated once per runOnce with chunkSize bytes and reused for every read, so each forwarded
   * string holds at most chunkSize bytes.
   */
  private byte[] dataBuff = null;
  /**
   * 2 * 1024 * 1024 = 2097152 bytes.
   */
  private int chunkSize = 2 * 1024 * 1024; //2 MB
  
  
  /**
   * Uses the Server's parameters for logging and program path; startMonitor later also takes the
   * client socket's output stream from this Server.
   */
  public VaultMonitorAdaptor(Server server) {
    this.server = server;
    className = "VaultMonitorAdaptor";
    debugLogfileName = "cm_vault_monitor_adaptor_debug";
    errorLogfileName = "cm_vault_monitor_adaptor_error";
    configureLogsAndParam(server.monParameters);

    //Set program name
    porgramName = server.monParameters.getPgmPath();
  }

  /**
   * Used by main: no Server or executor is set, so closeMonitor can only stop the run through
   * System.exit.
   */
  public VaultMonitorAdaptor() {
    className = "VaultMonitorAdaptor";
    debugLogfileName = "VaultMonitorAdaptor_debug";
    errorLogfileName = "VaultMonitorAdaptor_error";
    configureLogsAndParam(null);
  }

  /**
   * Same as the Server constructor, but startMonitor does not set outToClient on this path.
   */
  public VaultMonitorAdaptor(MonitorExecutor executor) {
    this.executor = executor;
    className = "VaultMonitorAdaptor";
    debugLogfileName = "VaultMonitorAdaptor_debug";
    errorLogfileName = "VaultMonitorAdaptor_error";
    configureLogsAndParam(executor.getMonParameters());

    //Set program name
    porgramName = executor.getMonParameters().getPgmPath();
  }
  
  /**This frame method is used to make connection
   * @return true if connection is made, false if retries are exhausted or test is over
   */
  private boolean makeConnection() {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "makeConnection", "", "","method called. Host = " + hostname + ", Port = " + port);
    
    // Each failed attempt raises currRetry and sleeps one interval; the loop leaves only on
    // success, on reaching maxRetryConnection, when the test is over, or when the sleep fails.
    while (true) { //Infinite loop
      try {
        cmonLog.debugLog(className, "makeConnection", "", "","making connection to vault distributer with current retry = " + currRetry + ", max retry = " + maxRetryConnection);
  
        //make socket connection
        if (vaultSocket != null) closeConnection();  //Second time
  
        vaultSocket = new Socket(hostname, port);
        // Bounds each blocking read to the poll interval so readAndSendData can return on a
        // timeout and let runOnce check isTestOver; with interval 0 or less, reads block until
        // data or end of stream.
        if(interval > 0) vaultSocket.setSoTimeout((int)interval); //Blocking time for read method of socket inputstream
        cmonLog.debugLog(className, "makeConnection", "", "","Connection is made with (" + hostname + ":" + port + "). Socket = " + vaultSocket.toString());
        inputStream = new DataInputStream(vaultSocket.getInputStream()); 
        outputStream = new DataOutputStream(vaultSocket.getOutputStream());
        
        //Send commad line to vault distributer
        String initMessage = porgramName + " " +  programArgs + " -i " + (interval / 1000) + '\n';
        cmonLog.debugLog(className, "makeConnection", "", "","Sending init message(" + initMessage + ") to vault distributer on socket = " + vaultSocket.toString());
        outputStream.write(initMessage.getBytes());
        
        // A successful connect resets the counter, so a later reconnect after a broken stream gets
        // the full retry budget again.
        currRetry = 0;  //Reset retry after make connection
        return true;
      } catch (Exception e) {
        logEvent("Critical", "Connection is not made with vault (" + hostname + ":" + port + "). Current Retry = " + currRetry + ", Max Retry = " + maxRetryConnection);
        cmonLog.stackTraceLog(className, "makeConnection", "", "","Caught exception in making connection with(" + hostname + ":" + port + "), Current retry = " + currRetry + ", max retry = " + maxRetryConnection, e);
        currRetry++;

        //if retry could not be made
        if (currRetry >= maxRetryConnection) {
          cmonLog.debugLog(className, "makeConnection", "", "","Current retry(" + currRetry + ") is exceeded to max limit(" + maxRetryConnection + "),so vault adaptor is closing ");
          return false;
        }

        if (isTestOver()) {
          cmonLog.errorLog(className, "makeConnection", "", "","Testrun is over, but connection is not made with (" + hostname + ":" + port + "). Monitor is exiting..");
          return false;
        }

        //wait for interval before next 
        try {
          cmonLog.debugLog(className, "makeConnection", "", "","Connection will retry after interval = " + interval + " ms.");
          Thread.sleep(interval);
        } catch (Exception e1) {
          cmonLog.stackTraceLog(className, "makeConnection", "", "","Caught exception in waiting for next interval to make connection", e1);
          return false;
        }
      }
    }
  }
  
  /**This method is used to closed connection
   */
  private void closeConnection() {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "closeConnection", "", "","method called");

    try {
      
      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
      }
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
      if (vaultSocket != null) {
        vaultSocket.close();
        vaultSocket = null;
      }
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "","caught exception in closing connection wiht vault distributer with Host = " + hostname + ", port = " + port, e);
    }
  }
  
  /**This is a frame work method.
   */
  @Override
  public void closeMonitor() {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "closeMonitor", "", "","method called");

    // Connection is released first, because the System.exit branch below never returns.
    closeConnection();

    //stop monitor thread
    if (!isFromMain) {
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread.");
      if (server != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      } else if (executor != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }
    } else {
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running from main method.");
      System.exit(0);
    }
  }

  /**This frame method is used to start Monitor.
   * This parses the arguments of the adaptor, then makes connection with vault
   * and forwards the data read from it
   */
  @Override
  public void startMonitor() {
    try {
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "startMonitor", "", "","method called"); 
      
      String args[] = null;
      
      if (server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "","Method called from Server, Args = " + server.monParameters.cmdArgs);
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());

        programArgs = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "","Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        programArgs = executor.getMonParameters().cmdArgs;
      }

      args = cmonUtils.convertStringTOStringArray(programArgs);
      if (!parseOption(args)) return;

      runOnce();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "","Caught exception in starting vault monitor adaptor - ", e);
      closeMonitor();
    }
  }

  /**This frame method is used to print help messages for using this monitor
   * @param message - messages to print for user 
   */
  @Override
  public void usage(String message) {
    cmonLog.errorLog(className, "usage", "", "",message);
    logEvent("Critical", "Error: Usage - " + porgramName + " -h <ip:port> [ -i Interval in seconds] [-D]");
    logEvent("Critical", "Error:" + message);
    closeMonitor();
  }
  
  /**This method is used to read data buff and send it on.
   * @return true if monitor should keep running, false other wise
   */
  private boolean readAndSendData() {
    int numBytesRead = 0;
    
    cmonLog.debug(className, "readAndSendData", "method called, Socket = " + vaultSocket.toString());
    
    try {
      do {
        try {
          // With a 2 MB buffer, read returns -1 at end of stream rather than 0, which is what ends
          // the loop below.
          numBytesRead = inputStream.read(dataBuff);
        }catch (SocketTimeoutException e) {
          cmonLog.debugLog(className, "readAndSendData", "", "", "Timeout(" + interval + " ms) occurred, no data read from vault distributor from = " + vaultSocket.toString());
          return true; //Did not read any data
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "readAndSendData", "", "", "Caught exception in reading from vault", e);
          closeConnection();  //Connection may be broken, so close this
          return true;
        }
        
        //No data read, so stop reading
        if(numBytesRead <= 0) {
          break;
        }
        
        cmonLog.debugLog(className, "readAndSendData", "", "","Number of bytes(" + numBytesRead + ") read from vault distributor on socket = " + vaultSocket.toString());
        
        //send read data
        sendData(new String(dataBuff, 0, numBytesRead));
        
        
      } while(true);
      
      // Always true on this path, because the do-while is left only through that break.
      if(numBytesRead <= 0) {
        cmonLog.debug(className, "readAndSendData", "No bytes read from socket = " + vaultSocket.toString() + ", hence closing monitor");
        return false;
      }
      
      return true;
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "readAndSendData", "", "","Caught Exception in read or send metrics values.  Socket = " + vaultSocket.toString(), e);
      return false;
    } 
  }

  /**This frame method reads data from vault distributer until the connection ends or the test is over
   */
  @Override
  public void runOnce() {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runOnce", "", "", "method called. Host = " + hostname + ", Port = " + port);

    try {
      dataBuff = new byte[chunkSize];

      do {
        //connect if not connected
        if (vaultSocket == null) {  //for first time
          // Runs on the first pass and after readAndSendData has closed a broken connection, which
          // set vaultSocket back to null.
          if(!makeConnection()) { //if not able to make connection, then quit monitor
            closeMonitor();
            return;
          }
        }
        
        //test run check
        if (isTestOver()) {
          closeMonitor();
          return;
        }

      } while (readAndSendData()); //loop terminate when no data is read or sending fails

      closeMonitor();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exeption in runing vault monitor adaptor", e);
      closeMonitor();
    }
  }

  /**This frame method is used to parse arguments passed to VaultMonitorAdaptor
   * @param args - Arguments String array 
   */
  @Override
  public boolean parseOption(String[] args) {
    String oArg;
    boolean hostSet, intervalSet, printLevelSet, vectorPrefixSet;
    hostSet = intervalSet = printLevelSet = vectorPrefixSet = false;
    int tempPort = 0;

    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    try {
      Getopt optArg = new Getopt(className, args, "h:i:L:X:D");
      int op;

      while ((op = optArg.getopt()) != -1) {
        switch (op) {
          case 'h':
            oArg = getAndCheckOptArg(hostSet, op, optArg);
            String token[] = oArg.split(":");

            if (token.length < 2) {
              cmonLog.errorLog(className, "parseOption", "", "","Mandatory options IP or Port is not defined in option -h <ip:port>. Argument value =" + oArg);
              usage("Mandatory options IP or Port is not defined in option -h <ip:port>.");
              return false;
            } else {
              hostname = token[0];
              try {
                tempPort = Integer.parseInt(token[1]);
                port = tempPort;
              } catch (Exception e) {
                usage("Given port(" + token[1] + ") is not valid.");
                cmonLog.stackTraceLog(className, "parseOption", "", "","Caught exception in parsing port = " + token[1], e);
                return false;
              }

              // Valid TCP ports are 1 to 65535, so "host:0" or "host:70000" fails here after
              // parsing.
              if ((port < 1) || (port > 65535)) {
                cmonLog.errorLog(className, "parseOption", "", "","Given port(" + port + ") range is invalid.");
                usage("Given port(" + port + ") range is invalid.");
                return false;
              } else {
                cmonLog.debugLog(className, "parseOption", "", "","Setting the host/ip  = " + hostname + ", port = " + port);
              }
              hostSet = true;
            }
            break;
          case 'i':
            oArg = getAndCheckOptArg(intervalSet, op, optArg);
            intervalSet = true;
            // Stored in milliseconds, which makeConnection uses as the socket read timeout and
            // retry sleep and divides by 1000 for the init message.
            interval = cmonUtils.ValidateInterval(oArg);
            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "","Setting the interval(ms) = " + interval);

            break;
          // Getopt returns '?' for an unknown option or a missing value, and getOptopt gives the
          // offending option character.
          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "","Invalid option");
            usage("Invalid option -" + (char) optArg.getOptopt());
            return false;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "","Setting the debug on");
            break;
          case 'L':
            printLevel = getAndCheckOptArg(printLevelSet, op, optArg);
            printLevelSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "","Setting the printLevel = " +  printLevel);
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(vectorPrefixSet, op, optArg);
            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "","Setting the vectorPrefix = " + vectorPrefix);
            // The keyword NOPREFIX (any case) means an empty prefix, since an empty string cannot
            // easily be passed as an option value.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX")) vectorPrefix = "";
            vectorPrefixSet = true;
            break;
            
        }
      }

      if (!hostSet) {
        usage("Mandatory option [-h <ip:port>] is missing.");
        return false;
      } else {
        return true;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught exception in parsing arugments", e);
      return false;
    }
  }

  /**This is main method
   * @param args
   */
  public static void main(String[] args) {
    VaultMonitorAdaptor adaptor = new VaultMonitorAdaptor();
    // Stand-alone output goes to standard output, and isFromMain makes closeMonitor end the
    // process rather than a thread.
    adaptor.outToClient = new DataOutputStream(System.out);
    adaptor.isFromMain = true;

    // On a parse failure usage has normally already exited through closeMonitor; this exit covers
    // failures that return false without calling usage.
    if (!adaptor.parseOption(args)) System.exit(0);

    adaptor.runOnce();
  }
}
