/*
 * Reads a /proc/net/dev style file, by default from a host mount, once per interval and writes one
 * metric line per network interface to the output stream. A constructor takes parameters from a
 * server, an executor or nothing (for main); startMonitor then hands the argument string to
 * parseOption, and runOnce loops until the test ends, calling getAndSetData on each pass. Each
 * interface becomes a vector named from cluster, region, zone, node and interface. seqnVectorMap
 * gives each vector a sequence ID so its full name is sent only the first time, while
 * currentVectorMap holds the names seen in the current pass so that vanished ones can be reported
 * as deleted.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.KubernetesNodeRegionZone;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import monitor.common.CmonLog;

public class cm_kubernetes_host_network_stats extends cm_generic_monitor implements Monitor {

  /**
   * Next sequence ID to hand out; it grows by one for each new vector and is not reused by this
   * object.
   */
  private long vecSeqID=0;
  private String cluster = "default";
  private String clusterIP ="kubernetes:443";
  private MonParameters monParam = null;
  /**
   * Default file path, replaced by the -f or --hostproc option.
   */
  private String hostproc = "/host/proc/net/dev";

  private HashMap<String, Long> seqnVectorMap = new HashMap<String, Long>(); //This Map is must, by this we get to know if vectors is new added then we will send vector name otherwise we will send only SeqID
  private Set<String> currentVectorMap  = new HashSet<String>();//This is needed to know existing and current vectors in sample to detect the delete vectors

  public cm_kubernetes_host_network_stats(Server server) {
    className = "cm_kubernetes_host_network_stats";
    debugLogfileName = "cm_kubernetes_host_network_stats_debug";
    errorLogfileName = "cm_kubernetes_host_network_stats_error";
    this.server = server;
    this.monParam = server.monParameters;
    this.outToClient = server.outTOClient;
    configureLogsAndParam(server.monParameters);
  }

  public cm_kubernetes_host_network_stats(MonitorExecutor monitorExecutor) {
    className = "cm_kubernetes_host_network_stats";
    debugLogfileName = "cm_kubernetes_host_network_stats_debug";
    errorLogfileName = "cm_kubernetes_host_network_stats_error";
    this.executor = monitorExecutor;
    this.monParam = monitorExecutor.getMonParameters();
    configureLogsAndParam(monitorExecutor.getMonParameters());
    if(executor.getServerAgentHelper().getClusterName() != null){
      cluster = executor.getServerAgentHelper().getClusterName();
      // The cluster host and port replace the defaults only when a cluster name is available;
      // clusterIP is the key later used to look up region, zone and node.
      clusterIP = executor.getServerAgentHelper().getKubeHost() +":"+executor.getServerAgentHelper().getKubePort();
    }

  }

  public cm_kubernetes_host_network_stats() {
    className = "cm_kubernetes_host_network_stats";
    debugLogfileName = "cm_kubernetes_host_network_stats_debug";
    errorLogfileName = "cm_kubernetes_host_network_stats_error";
    configureLogsAndParam(null);
  }

  public void startMonitor() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      isFromMain = false;
      // If parseOption returns false it has already closed the monitor, so the collection loop is
      // not started.
      if (parseOption(cmonUtils.convertStringTOStringArray(monParam.getCmdArgs())))
        runOnce();

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  public boolean parseOption(String[] args) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "method called.");

    String input = null;
    try {
      boolean isInterval = false;
      boolean isVectorPrefix = false;
      boolean isHostProc = false;
      boolean isCluster = false;
      LongOpt[] longopts = new LongOpt[18];
      longopts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[2] = new LongOpt("isDebug", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[3] = new LongOpt("hostproc", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[4] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      // In the short option string, i, X, c and f take an argument and D does not.
      Getopt g = new Getopt(className, args, "i:X:c:f:D", longopts);
      int code;
      // Turning off Getopt's own error output lets unknown options reach the '?' case below, where
      // they are only logged.
      g.setOpterr(false);
      while ((code = g.getopt()) != -1) {
        switch (code) {
          case 'i':   // Interval string
            // getAndCheckOptArg receives whether this option was already seen, before the flag is
            // set for it.
            input = getAndCheckOptArg(isInterval, code, g);
            isInterval = true;
            interval = cmonUtils.ValidateInterval(input);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'X':   // vectorPrefix
            vectorPrefix = getAndCheckOptArg(isVectorPrefix, code, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // The match is case-insensitive, so "noprefix" also clears the prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))//Case in which user explicitly wants no vector prefix
              vectorPrefix = "";
            isVectorPrefix = true;
            break;

          case 'D':   // isDebug
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'f':
            hostproc = getAndCheckOptArg(isHostProc, code, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting kubeFile = " + hostproc);
            isHostProc = true;
            break;
          case 'c':
            cluster = getAndCheckOptArg(isCluster, code, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting cluster = " + cluster);
            isCluster = true;
            break;

          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
        }
      }
    } catch (Exception e) {
      // Any exception while parsing closes the monitor and reports failure to the caller.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", e);
      closeMonitor();
      return false;
    }
    return true;
  }

    public void runOnce() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    }
    try {
      long startTime = -1;
      // Each pass records its start time, which is passed to sleepForInterval together with the
      // interval.
      while (!isTestOver()) {
        startTime = System.currentTimeMillis();
        // A false result, from a missing file or a read or parse error, stops the monitor for good
        // instead of retrying on the next interval.
        if (!getAndSetData()) {
          cmonLog.errorLog(className, "runOnce", "", "", "Caught error in print metrics, so closing monitor");
          closeMonitor();
          return;
        }
        sleepForInterval(startTime, interval);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  public void usage(String msg) {
    logEvent("Critical", "Error:" + msg);
    closeMonitor();
  }

  public static void main(String[] args) {
    cm_kubernetes_host_network_stats kubr = new cm_kubernetes_host_network_stats();
    // When run from main, metric lines go to standard output.
    kubr.outToClient = new DataOutputStream(System.out);
    kubr.isFromMain = true;
    kubr.parseOption(args);
    kubr.runOnce();
  }

  /**
   * Reads the host network stats file and sends one line per interface, with the vector name
   * for a new vector or only its sequence ID for a known one, followed by any deleted vectors.
   * 
   * @return false if the file is missing or could not be read, true otherwise
   */
  private boolean  getAndSetData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    }

    FileReader reader = null;
    BufferedReader breader = null;
    try {
      // Cleared on every pass so that it holds only the vectors of this sample, which the delete
      // detection below depends on.
      currentVectorMap.clear();//Clear Current Vector Map of all existing entries
      // SAMPLE_BEGIN and SAMPLE_END wrap the pass only when more than one sample is configured;
      // from main monParam is null, so no markers are sent.
      if(monParam != null && monParam.getNumSamples() > 1){
          sendData("SAMPLE_BEGIN\n");
      }
      File file = new File(hostproc);
      // A missing file is reported to the client with code ERR_E293 and makes the pass fail.
      if(!file.exists()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", "File does not exists. File: " + hostproc, executor, cmonLog);
        cmonLog.errorLog(className, "getAndSetData", "", "", "no file is exists = " + hostproc);
        return false;
      }
      
      reader = new FileReader(file);
      breader = new BufferedReader(reader);
      String line = null;

      // Updating vector one by one
      while ((line = breader.readLine()) != null) {
    	  // Skips the two header lines of the file, which contain "Inter" and "face".
    	  if (line.contains("Inter") || line.contains("face")) {
    		    continue; // ignore header lines
    	  }
        // For "  eth0: 2048 10 0 0 0 0 0 0 4096 20 0 0 0 0 0 0", trimming and splitting give 17
        // words: words[0] is "eth0:", words[1] holds received bytes and words[9] holds transmitted
        // bytes.
        String [] words = line.trim().split("\\s+");

        String recomposeLine = "";
        // Drops the trailing colon, so "eth0:" becomes "eth0".
        String cleanInterface =  words[0].substring(0,words[0].length()-1);
        // Region, zone and node come from the factory keyed by clusterIP and are looked up again
        // for each line.
        String vector = cluster+strVectorSeparator+KubernetesNodeRegionZone.getGenericFactory(clusterIP).getRegion(cmonLog)+strVectorSeparator
			+KubernetesNodeRegionZone.getGenericFactory(clusterIP).getZone(cmonLog)+strVectorSeparator+KubernetesNodeRegionZone.getGenericFactory(clusterIP).getNode(cmonLog)
			+strVectorSeparator+cleanInterface;
        // Byte counts are divided by 1024, so 2048 becomes 2.0 and 4096 becomes 4.0.
        double receiveBytes = Double.parseDouble(words[1]) / 1024.0;
        double transmitBytes = Double.parseDouble(words[9]) / 1024.0;
        // Builds 16 space-separated values: received bytes divided by 1024, seven more receive
        // counters, transmitted bytes divided by 1024, then seven more transmit counters; a line
        // with fewer than 17 words throws and fails the pass.
        recomposeLine = receiveBytes + " " +words[2] +" "+words[3] +" "+words[4]+" "+words[5]+" "+words[6]+" "+words[7]+" "+words[8]+" "+ 
        		transmitBytes +" "+words[10]+" "+words[11]+" "+words[12]+" "+words[13]+" "+words[14]+" "+words[15]+" "+words[16];
        if (!currentVectorMap.contains(vector)) {
          currentVectorMap.add(vector);
        }

        // Sending Vector name or ID
        if (seqnVectorMap.get(vector) == null) {
          // The post-increment gives the first vector ID 0 and leaves vecSeqID at 1.
          seqnVectorMap.put(vector, vecSeqID++);
          sendData(seqnVectorMap.get(vector) + ":" + vector + "|" + recomposeLine + "\n");
        } else {
          sendData(seqnVectorMap.get(vector) + "|" + recomposeLine + "\n");
        }
      } // while close

      //Find deleted vectors, if any
      ArrayList<String> deleteVectorList = getDeleteVectorsFromSample(seqnVectorMap, currentVectorMap,16);
      // The helper compares every vector ever sent with this pass's set; the 16 matches the value
      // count of each line, and null means there is nothing to report.
      if (deleteVectorList != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "runOnce", "", "", "Sending Delete Vector Message = " + deleteVectorList);
        }
        sendData(deleteVectorList);
      }
    // Sent only when no exception occurred, since an exception jumps straight to the catch block.
    if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
    }
    } /*
     * End of try
     */ catch (Exception ex) {
      // Number parsing errors and short lines land here too, and the false result makes runOnce
      // close the monitor.
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in reading file " + hostproc, ex);
      return false;
    } finally {
      // Both readers are closed whether the pass succeeded or failed.
      try {
        if (reader != null) {
          reader.close();
        }
        if (breader != null) {
          breader.close();
        }
      } catch (IOException ex) {
        cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception closing stream of file " + hostproc, ex);
        // A return inside finally replaces any earlier result, so a failure while closing turns a
        // successful pass into false.
        return false;
      }
    }//finally close
    return true;
  }
}
