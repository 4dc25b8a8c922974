/*
 * Polls a ZooKeeper server over plain TCP and reports selected statistics as one line per cycle.
 * Each cycle opens a fresh socket, writes a text command (default "mntr\n"), reads tab-separated
 * key/value lines into zooKeeperVariables, converts the server state to a number and sends the
 * values joined by the separator. The map is shared state: its insertion order fixes the column
 * order, and printData resets every value to "0" after sending it. A constructor must seed the map
 * and configure logging first, parseOption then sets host, port, interval and retries, and runOnce
 * loops until isTestOver reports true.
 */
package com.dorrerio.monitoring.zookeeper;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import monitor.common.CmonLog;


public class cm_zookeeper_stats extends cm_generic_monitor implements Monitor {

  /**
   * Assigned only in main, where System.out is wrapped as outToClient; getAndSetData declares its
   * own local os, which hides this field.
   */
  private OutputStream os = null;

  private String ZookeeperHostName = "127.0.0.1";
  private int ZookeeperPort = 2181;
  private String zookeeperCommand = "mntr\n";
  /**
   * Milliseconds, applied with setSoTimeout as the read timeout on each socket, not as a connect
   * timeout.
   */
  private int connectionTimeOut = 30000;
  
  /**
   * A LinkedHashMap keeps the insertion order of the 17 keys seeded in each constructor, so output
   * columns always appear in that order; only these keys are ever updated from the response.
   */
  private Map<String, String> zooKeeperVariables = new LinkedHashMap<String, String>();
  /**
   * Reused across cycles and cleared at the start of each printData call.
   */
  private StringBuilder resultString = new  StringBuilder();

  /**
   * Takes the parameters and the client output stream from the server before logs are configured
   * from the same parameters.
   */
  public cm_zookeeper_stats(Server server) {
    className = "cm_zookeeper_stats";
    debugLogfileName = "cm_zookeeper_stats_debug";
    errorLogfileName = "cm_zookeeper_stats_error";
    zooKeeperVariables.put("zk_avg_latency", "0");
    zooKeeperVariables.put("zk_max_latency", "0");
    zooKeeperVariables.put("zk_min_latency", "0");
    zooKeeperVariables.put("zk_packets_received", "0");
    zooKeeperVariables.put("zk_packets_sent", "0");
    zooKeeperVariables.put("zk_num_alive_connections", "0");
    zooKeeperVariables.put("zk_outstanding_requests", "0");
    zooKeeperVariables.put("zk_server_state", "0");
    zooKeeperVariables.put("zk_znode_count", "0");
    zooKeeperVariables.put("zk_watch_count", "0");
    zooKeeperVariables.put("zk_ephemerals_count", "0");
    zooKeeperVariables.put("zk_approximate_data_size", "0");
    zooKeeperVariables.put("zk_followers", "0");
    zooKeeperVariables.put("zk_synced_followers", "0");
    zooKeeperVariables.put("zk_pending_syncs", "0");
    zooKeeperVariables.put("zk_open_file_descriptor_count", "0");
    zooKeeperVariables.put("zk_max_file_descriptor_count", "0");
    this.server = server;
    newMonParam = server.monParameters;
    outToClient = server.outTOClient;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Takes only the parameters from the executor; outToClient is not assigned in this constructor.
   */
  public cm_zookeeper_stats(MonitorExecutor executor) {
    className = "cm_zookeeper_stats";
    debugLogfileName = "cm_zookeeper_stats_debug";
    errorLogfileName = "cm_zookeeper_stats_error";
    zooKeeperVariables.put("zk_avg_latency", "0");
    zooKeeperVariables.put("zk_max_latency", "0");
    zooKeeperVariables.put("zk_min_latency", "0");
    zooKeeperVariables.put("zk_packets_received", "0");
    zooKeeperVariables.put("zk_packets_sent", "0");
    zooKeeperVariables.put("zk_num_alive_connections", "0");
    zooKeeperVariables.put("zk_outstanding_requests", "0");
    zooKeeperVariables.put("zk_server_state", "0");
    zooKeeperVariables.put("zk_znode_count", "0");
    zooKeeperVariables.put("zk_watch_count", "0");
    zooKeeperVariables.put("zk_ephemerals_count", "0");
    zooKeeperVariables.put("zk_approximate_data_size", "0");
    zooKeeperVariables.put("zk_followers", "0");
    zooKeeperVariables.put("zk_synced_followers", "0");
    zooKeeperVariables.put("zk_pending_syncs", "0");
    zooKeeperVariables.put("zk_open_file_descriptor_count", "0");
    zooKeeperVariables.put("zk_max_file_descriptor_count", "0");
    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Used by main for standalone runs; logging is configured with null parameters.
   */
  public cm_zookeeper_stats() {
    className = "cm_zookeeper_stats";
    debugLogfileName = "cm_zookeeper_stats_debug";
    errorLogfileName = "cm_zookeeper_stats_error";
    zooKeeperVariables.put("zk_avg_latency", "0");
    zooKeeperVariables.put("zk_max_latency", "0");
    zooKeeperVariables.put("zk_min_latency", "0");
    zooKeeperVariables.put("zk_packets_received", "0");
    zooKeeperVariables.put("zk_packets_sent", "0");
    zooKeeperVariables.put("zk_num_alive_connections", "0");
    zooKeeperVariables.put("zk_outstanding_requests", "0");
    zooKeeperVariables.put("zk_server_state", "0");
    zooKeeperVariables.put("zk_znode_count", "0");
    zooKeeperVariables.put("zk_watch_count", "0");
    zooKeeperVariables.put("zk_ephemerals_count", "0");
    zooKeeperVariables.put("zk_approximate_data_size", "0");
    zooKeeperVariables.put("zk_followers", "0");
    zooKeeperVariables.put("zk_synced_followers", "0");
    zooKeeperVariables.put("zk_pending_syncs", "0");
    zooKeeperVariables.put("zk_open_file_descriptor_count", "0");
    zooKeeperVariables.put("zk_max_file_descriptor_count", "0");
    configureLogsAndParam(null);
  }

  @Override
  public boolean parseOption(String[] args) {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method Called.");
    }
    
    try {
        boolean host_set = false;
        boolean port_set = false;
        boolean interval_set = false;
        boolean retry_set = false;
        boolean cmd_set = false;
        boolean debug_set = false;
        
        // Each long name maps to the same character code that the switch below handles for its
        // short form.
        LongOpt[] longoptions = new LongOpt[7];
        longoptions[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
        longoptions[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
        longoptions[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null,'i');
        longoptions[3] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
        longoptions[4] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
        longoptions[5] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
        longoptions[6] = new LongOpt("timeout",LongOpt.REQUIRED_ARGUMENT, null,'t');

        Getopt g = new Getopt(className, args, "h:p:i:r:c:D:", longoptions);
        g.setOpterr(false); // We'll do our own error handling
        int c;
        String arg;
        while ((c = g.getopt()) != -1) {
          switch (c) {
          case 'h':
            ZookeeperHostName = getAndCheckOptArg(host_set, c, g);
            host_set = true;
            break;

          case 'p':
            // A non-numeric value is logged and leaves ZookeeperPort unchanged; for example
            // "--port abc" keeps 2181 unless an earlier valid value replaced it.
            arg = getAndCheckOptArg(port_set, c, g);
            try {
              ZookeeperPort = Integer.parseInt(arg);
            }catch(Exception ex){
              cmonLog.errorLog(className, "parseOption", "", "", "Error in prsing port value = "+arg+" hence setting default port = "+ZookeeperPort);
            }
            port_set = true;
            break;
            
          case 'i':
            arg = getAndCheckOptArg(interval_set, c, g);
            interval_set = true;
            interval = cmonUtils.ValidateInterval(arg);
            break;
            
          case 'r':
            // Non-numeric or negative values fall back to 60; for example "-r -5" gives 60, while
            // "-r 0" stays 0.
            arg = getAndCheckOptArg(retry_set, c, g);
            retry_set = true;
            try {
              maxRetryConnection = Integer.parseInt(arg);
            } catch (NumberFormatException ex) {
              maxRetryConnection = 60;
            }
            if(maxRetryConnection < 0)
              maxRetryConnection = 60;
            break;

          case 'c':
            zookeeperCommand = getAndCheckOptArg(cmd_set, c, g);
            cmd_set = true;
            break;

          case 'D':
            // A non-numeric level throws NumberFormatException, which reaches the outer catch and
            // makes parseOption return false.
            cmonLog.debugLevel = (byte)Integer.parseInt(getAndCheckOptArg(debug_set, c, g));
            debug_set = true;
            break;
            
          // With opterr off, Getopt returns '?' for an unknown option; it is only logged, and
          // parsing goes on with the next argument.
          case '?':
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "+(char)g.getOptopt());
            }
            break;
          default:
            break;
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseOption", "", "", "ZookeeperHostName = "+ZookeeperHostName+", ZookeeperPort = "+ZookeeperPort+", zookeeperCommand = "+zookeeperCommand+", interval = "+interval);
        }
      } catch (Exception e) {
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing " + e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception : ", e);
        closeMonitor((byte) 0);
        return false;
      }
      return true;
  }

  @Override
  public void startMonitor() {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "startMonitor", "", "", "method called");
    }
      try {
        // Marks the run as driven by the agent rather than by main.
        isFromMain = false;
       
        // The command-argument string is split into an array for Getopt; sampling starts only if
        // every option parsed.
        if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
          runOnce();
        }


      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      }

  }

  @Override
  public void runOnce() {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    }
    
    long startTime = -1;
    while (!isTestOver()) {
      // Captured before the fetch so that both the retry check and sleepForInterval receive this
      // iteration's start time.
      long lastTime = System.currentTimeMillis();
      try {

        // method to connect to ZooKeper and get result.
        getAndSetData();

        // print all the parameter on the data output stream.
        printData();

        // Reset the current retry count.
        currRetry = 0;

      } catch (Exception e) {
        // Checks whether current retry count is exceeds maximum retry count or not.
        checkAndUpdateRetryCount("", (byte) 1, lastTime, interval);
      }
      sleepForInterval(lastTime, interval);
    }
    // Reached once isTestOver reports true.
    closeMonitor();
  }
  
  /**
   * This method is used to get the values for the parameters which are read from zookeeper end, 
   * so that we get write value on NS dashboard end.
   */
  private void getAndSetMapping(){
    String value = null;
    if(!zooKeeperVariables.get("zk_server_state").equals("0")){
      value = zooKeeperVariables.get("zk_server_state");
      if(value.equals("follower")){
        zooKeeperVariables.put("zk_server_state", "1");
      }else if(value.equals("leader")){
        zooKeeperVariables.put("zk_server_state", "2");
      }else if(value.equals("observer")){
        zooKeeperVariables.put("zk_server_state", "3");
      }else if(value.equals("readonly")){
        zooKeeperVariables.put("zk_server_state", "4");
      }else if(value.equals("standalone")){
        zooKeeperVariables.put("zk_server_state", "5");
      }
    }
  }

  /**
   * This method is used to create a result string to print on pipe.
   */
  private void printData() {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "printData", "", "", "Method started");
    }
    
     // Clears the previous cycle's line so only this cycle's values are sent.
     resultString.setLength(0);
     getAndSetMapping();
    
    // Each value is appended followed by the separator, including the last one; putting an
    // existing key does not change the structure of the LinkedHashMap, so resetting during
    // iteration is allowed, and a key missing from the next response is then reported as "0".
    for (Map.Entry<String, String> entry : zooKeeperVariables.entrySet()) {
      resultString.append(entry.getValue()).append(separator);
      //reset variables
      zooKeeperVariables.put(entry.getKey(), "0");
    }

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "printData", "", "", "resultant data to print data is = [ " + resultString+" ]");
    }

    try {
      // The map always holds 17 entries, so this check always passes.
      if (resultString.length() > 0 ) {
        //if only one sample is required then sample tags will not be present.
        if (newMonParam != null && newMonParam.getNumSamples() > 1) {
          // The begin and end tags are written only when more than one sample is configured.
          sendData("SAMPLE_BEGIN\n");
        }
        sendData(resultString.toString()+"\n");
        if (newMonParam != null && newMonParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      }
    } catch (Exception e) {
      // A failed send is logged, the monitor is closed and the method returns without rethrowing.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by netstorm" + e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      closeMonitor();
      return;
    }

  }

  /**
   * Returns true or throws; the finally block closes the socket and its streams on both paths, so
   * every cycle opens a new connection.
   */
  private boolean getAndSetData() throws Exception {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called .");
    }
    Socket socket = null;
    InputStream inputStram = null;
    // Local variable that hides the os field; only this socket stream is written to here.
    OutputStream os = null;
    try {
        socket = buildConnectionToZooKeeper(socket);
       String socketDesc = socket.toString();       
       inputStram = socket.getInputStream(); 
       os = socket.getOutputStream();
       // The command must be written and flushed before reading, since the reply is a response to
       // it.
       runCommand(os,socketDesc);
       readCommandOutPut(inputStram,socketDesc);
      return true;
    } catch (Exception e) {
      throw e;
    } finally {
      // Runs even when connecting fails, so null arguments are possible and closeResources checks
      // each one.
      closeResources(socket, inputStram, os);
    }
  }

  /**
   * This method is used to close all the resources after reading the result.
   * @param socket
   * @param inputStream
   * @param os
   */
  public void closeResources(Socket socket, InputStream inputStream, OutputStream os) {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
    cmonLog.debugLog(className, "closeResources", "", "", "Method called .");
    }
    try {
      if (inputStream != null) {
        inputStream.close();
      }
      if (os != null) {
        os.close();
      }
      if (socket != null) {
        socket.close();
      }
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className, "closeResources", "", "", "Exception in closing connection ", e);
    }
  }
  
  /**
   * This method is used to read command output 
   * @param inputStream
   * @param socketDesc
   * @return
   * @throws Exception
   */
  private boolean readCommandOutPut(InputStream inputStream,String socketDesc) throws Exception { 
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "readCommandOutPut", "", "", "method called. Socket = "+socketDesc);
    }
    
    try {
        BufferedReader br = null;
        br = new BufferedReader(new InputStreamReader(inputStream));
        String line=null;
        String[] lineArr = null;
        int lineNo = 0;
        while ((line = br.readLine()) != null) {
              // Counted before the empty-line check, so a reply made only of blank lines still
              // counts as a response.
              lineNo++;
              lineArr = null;
              if(line.isEmpty()){
                continue;
              }              
              lineArr = line.split("\t");
              if(zooKeeperVariables.get(lineArr[0]) != null){
                zooKeeperVariables.put(lineArr[0], lineArr[1]);
              }
        }                 
        if(lineNo == 0){
          throw new Exception("Response is empty from the command");
        }
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "readCommandOutPut", "", "", "set data in zooKeeperVariables = "+zooKeeperVariables.toString());        
        }
      } catch (Exception e) {
      throw e;
    }
    return true;
  }
  
  /**
   * This method is used to run command to zooKeper
   * @param oS
   * @param socketDesc
   * @throws Exception
   */
  private void runCommand(OutputStream oS, String socketDesc) throws Exception {   
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "runCommand", "", "", "method called. Socket = "+socketDesc+", zookeeperCommand = "+zookeeperCommand);
    }  
    try {
      BufferedWriter bW = new BufferedWriter(new OutputStreamWriter(oS));
      bW.write(zookeeperCommand);
      bW.flush();
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * This method is used to build connection
   * @param socket
   * @return
   * @throws Exception
   */
  private Socket buildConnectionToZooKeeper(Socket socket) throws Exception {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
    cmonLog.debugLog(className, "buildConnectionToZooKeeper", "", "", "Method Called. COnnecting with zookeeper on host: "+ZookeeperHostName +" port: "+ZookeeperPort);
    }
    try {
      socket = new Socket(ZookeeperHostName, ZookeeperPort);
      socket.setSoTimeout(connectionTimeOut);
      if(!socket.isConnected()){
        new Exception("Not able to connect with Zookeper Server with Host:Port = "+ZookeeperHostName+":"+ZookeeperPort);
      }
    } catch (Exception e) {
      throw e;
    }
    return socket;
  }
  
    /**
     * Runs the monitor standalone, writing results to standard output through a DataOutputStream
     * set as outToClient.
     */
    public static void main(String[] args) {

    cm_zookeeper_stats p = new cm_zookeeper_stats();
    p.isFromMain = true;
    p.os = System.out;
    p.outToClient = new DataOutputStream(p.os);
    if(!p.parseOption(args))
      p.closeMonitor();
    p.runOnce();
  }

  @Override
  public void usage(String errorMessage) {
    logEvent("Critical", "Error:" + errorMessage);
    closeMonitor();
  }
  
}
