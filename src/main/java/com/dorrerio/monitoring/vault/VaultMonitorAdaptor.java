/*
 * Runs a monitor that relays raw text from a remote distributor over TCP to the monitor's client
 * output. startMonitor takes the argument string from either a Server or a MonitorExecutor, and
 * parseOption turns it into host, port, interval and print settings. runOnce then loops: it
 * connects when no socket is open, stops when the test run is over, and otherwise reads one chunk
 * and forwards it. Connection state lives in the socket and stream fields, which closeConnection
 * clears to null so that the loop reconnects. Each stop path ends in closeMonitor, which ends the
 * monitor thread or, in a run started from main, exits the process.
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

public class VaultMonitorAdaptor extends cm_generic_monitor implements Monitor {
  private String hostname;
  private int port;
  /**
   * Program path sent as the first word of the init message; it stays NA when the no-argument
   * constructor is used.
   */
  private String porgramName = "NA";
  /**
   * Sent after the program path in the init message; startMonitor replaces it, so a run started
   * from main sends NA here.
   */
  private String programArgs = "NA";
  private Socket vaultSocket = null;
  private DataOutputStream outputStream = null;
  private DataInputStream inputStream = null;
 /**
  * Receive buffer reused for every read, allocated at chunkSize by runOnce before its loop starts.
  */
 private byte dataBuff[] = null;
 private int chunkSize = 1024 * 1024 * 2; //2 MB in bytes
 

  public VaultMonitorAdaptor(Server server) {
    this.server = server;
    className = "VaultMonitorAdaptor";
    debugLogfileName = "cm_vault_monitor_adaptor_debug";
    errorLogfileName = "cm_vault_monitor_adaptor_error";
    configureLogsAndParam(server.monParameters);
    
    this.porgramName = server.monParameters.getPgmPath();
  }
  
  /**
   * Used by main: no Server or executor is set, so closeMonitor depends on isFromMain to exit
   * rather than end a thread.
   */
  public VaultMonitorAdaptor() {
    className = "VaultMonitorAdaptor";
    debugLogfileName = "VaultMonitorAdaptor_debug";
    errorLogfileName = "VaultMonitorAdaptor_error";
    configureLogsAndParam(null);
  }

  public VaultMonitorAdaptor(MonitorExecutor executor) {
    this.executor = executor;
    className = "VaultMonitorAdaptor";
    debugLogfileName = "VaultMonitorAdaptor_debug";
    errorLogfileName = "VaultMonitorAdaptor_error";
    configureLogsAndParam(executor.getMonParameters());
    
    this.porgramName = executor.getMonParameters().getPgmPath();
  }

  /**
   * Retries until a socket opens and the init line is written. It returns false once currRetry
   * reaches maxRetryConnection, when the test run is over, or if the wait between attempts throws.
   * With maxRetryConnection 3, failures at retries 0, 1 and 2 raise currRetry to 3, so the third
   * failure returns false.
   */
  private boolean makeConnection() {

    cmonLog.debugLogAlways(className, "makeConnection", "", "", "method called. Host = " + hostname + ", Port = " + port);

    while(true) {
      try {
    	cmonLog.debugLogAlways(className, "makeConnection", "", "", "making connection to vault distributer with current retry = " + currRetry + ", max retry = " + maxRetryConnection);  
    	  
        // Releases the previous socket and its streams before a new connection replaces them.
        if(vaultSocket != null)
          closeConnection(); 

        vaultSocket = new Socket(hostname, port);
        // The read timeout equals the interval in milliseconds, so readAndSendData returns at
        // least once per interval and runOnce can check for the end of the test; with an interval
        // of 0 or less, no timeout is set and a read waits for data.
        if(interval > 0)
          vaultSocket.setSoTimeout((int)interval);
        cmonLog.debugLogAlways(className, "makeConnection", "", "", "Connection is made with (" + hostname + ":" + port + "). Socket = " + vaultSocket.toString());

        inputStream = new DataInputStream(vaultSocket.getInputStream());
        outputStream = new DataOutputStream(vaultSocket.getOutputStream());

        // The interval is sent in whole seconds: 10000 ms gives -i 10, and integer division makes
        // 1500 ms give -i 1.
        String initMessage = porgramName + " " + programArgs + " -i " + (interval / 1000) + "\n";
        cmonLog.debugLogAlways(className, "makeConnection", "", "", "Sending init message(" + initMessage + ") to vault distributer on socket = " + vaultSocket.toString());

        // Encodes with the platform default charset; no reply is awaited before reading starts.
        outputStream.write(initMessage.getBytes());

        // Resetting the counter gives each later outage the full retry budget again.
        currRetry = 0;

        return true;
      } catch (Exception ex) {

        logEvent("Critical", "Connection is not made with vault (" + hostname + ":" + port + "). Current Retry = " + currRetry + ", Max Retry = " + maxRetryConnection);
        cmonLog.stackTraceLog(className, "makeConnection", "", "", "Caught exception in making connection with(" + hostname + ":" + port + "), Current retry = " + currRetry + ", max retry = " + maxRetryConnection, ex);

        currRetry++;

        if(currRetry >= maxRetryConnection) {
          cmonLog.debugLogAlways(className, "makeConnection", "", "", "Current retry(" + currRetry + ") is exceeded to max limit(" + maxRetryConnection + "),so vault adaptor is closing " );
          return false;
        }

        if(isTestOver()) {
          cmonLog.errorLog(className, "makeConnection", "", "", "Testrun is over, but connection is not made with (" + hostname + ":" + port + "). Monitor is exiting..");
          return false;
        }

        try {
          cmonLog.debugLogAlways(className, "makeConnection", "", "", "Connection will retry after interval = " + interval + " ms.");
          Thread.sleep(interval);
        } catch (Exception ex1) {
          cmonLog.stackTraceLog(className, "makeConnection", "", "", "Caught exception in waiting for next interval to make connection", ex1);
          return false;
        }
      }
    }
  }

  /**
   * Closes the output stream, the input stream, then the socket, nulling each one so that runOnce
   * sees vaultSocket as null and reconnects.
   */
  private void closeConnection() {
    cmonLog.debugLogAlways(className, "closeConnection", "", "", "method called");
    try {
      if(outputStream != null) {
        outputStream.close();
        outputStream = null;
      }
      if(inputStream != null) {
        inputStream.close();
        inputStream = null;
      }

      if(vaultSocket != null) {
        vaultSocket.close();
        vaultSocket = null;
      }
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "caught exception in closing connection wiht vault distributer with Host = " + hostname + ", port = " + port, ex);
    }
  }

  @Override
  public void closeMonitor() {

    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");
    
    closeConnection();
    
    if(!isFromMain) {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");

      if(server != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      } else if(executor != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }
    } else {
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }
  }

  @Override
  public void startMonitor() {
    try {
    	cmonLog.debugLog(className, "startMonitor", "", "", "method called");
    
    	if(server != null) {
            cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
    		
    		this.outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
    	    programArgs = server.monParameters.cmdArgs;
    	} else {
            cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
    		
    		programArgs = executor.getMonParameters().cmdArgs;
    	}

    	if(!parseOption( cmonUtils.convertStringTOStringArray(programArgs))) {
    		return;
    	}
    
    	runOnce();

    } catch(Exception ex) {
    	cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in starting vault monitor adaptor - ", ex);
    	closeMonitor();
    }
  }

  @Override
  public void usage(String msg) {

    cmonLog.errorLog(className, "usage", "", "", msg);

    logEvent("Critical", "Error: Usage - " + porgramName + " -h <ip:port> [ -i Interval in seconds] [-D]");
    logEvent("Critical", "Error:" + msg);
    closeMonitor();
  }

  /**
   * Returns true to keep runOnce looping and false to stop the monitor. A read timeout returns
   * true with nothing sent. Any other read error closes the connection and returns true, so the
   * next pass reconnects. A positive byte count forwards those bytes, decoded with the default
   * charset, as one string. End of stream or a send failure returns false, and every branch leaves
   * the loop on its first pass.
   */
  private boolean readAndSendData() {

	cmonLog.debug(className, "readAndSendData", "method called, Socket = " + vaultSocket.toString());
	
    int read = 0;

    while(true) {
      try {

        try {
          read = inputStream.read(dataBuff);
        } catch(SocketTimeoutException exx) {
        	cmonLog.debugLog(className, "readAndSendData", "", "", "Timeout(" + interval + " ms) occurred, no data read from vault distributor from = " + vaultSocket.toString());
        	return true;
        } catch(Exception ex) {
          cmonLog.stackTraceLog(className, "readAndSendData", "", "", "Caught exception in reading from vault", ex);
          closeConnection();
          return true;
        }

        if(read > 0) {
            cmonLog.debugLog(className, "readAndSendData", "", "", "Number of bytes(" + read + ") read from vault distributor on socket = " + vaultSocket.toString());

            sendData(new String(dataBuff, 0, read));
            return true;
        } else {
          break;
        }
      } catch (Exception ex) {
    	  cmonLog.stackTraceLog(className, "readAndSendData", "", "", "Caught Exception in read or send metrics values.  Socket = " + vaultSocket.toString(), ex);
      	  return false;
      }
    }

    // Reached only after the loop breaks on a read of zero or -1.
    if(read <= 0) {
    	cmonLog.debug(className, "readAndSendData", "No bytes read from socket = " + vaultSocket.toString() + ", hence closing monitor");	
      return false;
    }

    return true;
  }


  @Override
  public void runOnce() {

    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called. Host = " + hostname + ", Port = " + port);

    try {
      // One buffer serves the whole run; each read delivers whatever has arrived, up to 2 MB, not
      // whole messages.
      dataBuff = new byte[chunkSize];

      while(true) {

    	if(vaultSocket == null && !makeConnection()) { //this will be true first time and in next iteratin if socket is closed
          closeMonitor();
          break;
        }

        // Checked after connecting and after every read or timeout, so with a timeout set, the end
        // of a test is noticed within about one interval.
        if(isTestOver()) {
          closeMonitor();
          break;
        }

        boolean status = readAndSendData();
        if(!status)
        {
         closeMonitor();
         break;
        }
      }

  
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exeption in runing vault monitor adaptor", ex);
      closeMonitor();
    }
  }

  @Override
  public boolean parseOption(String[] args) {

    String optargStr;

    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    try {

      boolean hostnameIsSet = false; 
      boolean intervalIsSet = false; 
      boolean printLevelIsSet = false; 
      boolean vectorPrefixIsSet = false; 

      Getopt g = new Getopt(className, args, "h:i:L:X:D");

      int c;

      while ((c = g.getopt()) != -1) {

        switch (c) {

          case 'h': {
            optargStr = getAndCheckOptArg(hostnameIsSet, c, g);
            String[] ipPort = optargStr.split(":");
            if(ipPort.length < 2) {
              cmonLog.errorLog(className, "parseOption", "", "", "Mandatory options IP or Port is not defined in option -h <ip:port>. Argument value =" + optargStr);
              usage("Mandatory options IP or Port is not defined in option -h <ip:port>.");
              return false;
            }
            hostname = ipPort[0];
            try {
              port = Integer.parseInt(ipPort[1]);
            } catch(Exception ex) {
              usage("Given port(" + ipPort[1] + ") is not valid.");
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught exception in parsing port = " + ipPort[1], ex);
              return false;
            }

            if(port < 1 || port > 65535) {
              cmonLog.errorLog(className, "parseOption", "", "",  "Given port(" + port + ") range is invalid.");
              usage("Given port(" + port + ") range is invalid.");
              return false;
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host/ip  = " + hostname + ", port = " + port);
            hostnameIsSet = true;
            break;
          }

          case 'i': { // Interval - in sec
            optargStr = getAndCheckOptArg(intervalIsSet, c, g);
            intervalIsSet = true;
            // Marked as set before validation; the socket timeout, the retry sleep and the init
            // message all use the stored value as milliseconds.
            interval = cmonUtils.ValidateInterval(optargStr);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            break;
          }

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'L':
            printLevel = getAndCheckOptArg(printLevelIsSet, c, g);
            printLevelIsSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the printLevel = " + printLevel);
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vectorPrefixIsSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // NOPREFIX in any case is stored as an empty prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorPrefix = "";
            vectorPrefixIsSet = true;
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Invalid option");
            // usage closes the monitor, so parsing stops here.
            usage("Invalid option -" + (char)g.getOptopt());
            return false;

          default:
            break;
        }
      }

      if(!hostnameIsSet) {
        usage("Mandatory option [-h <ip:port>] is missing.");
        return false;
      }

      return true;

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught exception in parsing arugments", ex);
    }

    return false;
  }

  /**
   * Standalone entry: metrics go to standard output, isFromMain makes closeMonitor exit the
   * process, and a failed parse also exits with status 0.
   */
  public static void main(String[] args) {

    VaultMonitorAdaptor adaptor = new VaultMonitorAdaptor();
    adaptor.outToClient = new DataOutputStream(System.out);
    adaptor.isFromMain = true;

    if(!adaptor.parseOption(args))
      System.exit(0);

    adaptor.runOnce();
  }
}
