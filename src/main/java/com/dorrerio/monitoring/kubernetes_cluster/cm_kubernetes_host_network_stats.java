/*
 * Periodically reads a Linux-style network device counter file and turns each interface row into a
 * vector named by cluster, region, zone, node and interface, written out through sendData.
 * startMonitor takes the argument string from the Server or the MonitorExecutor, parseOption
 * applies it, and runOnce loops over getAndSetData, a liveness check and a sleep of interval.
 * seqnVectorMap and vecSeqID persist across cycles, so a vector's full name is sent only when it
 * first appears, later samples carry just its numeric ID, and a DELETE_VECTOR message is sent when
 * it disappears. main runs the same parse-and-loop path standalone.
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
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
* Reads the host network interface counters (default /host/proc/net/dev)
* and sends one vector per interface.
*               options: 
*                  -i interval
*                  -X vector prefix (NOPREFIX for none)
*                  -f path of the net dev file
*                  -c cluster name
*                  -D debug on
* Vectors: Cluster/Region/Zone/Node/Interface
*/
public class cm_kubernetes_host_network_stats extends cm_generic_monitor implements Monitor{

  /**
   * Next ID for a newly seen vector; it only increases, so IDs of deleted vectors are not handed
   * out again.
   */
  private int vecSeqID = 0;
  /**
   * Full vector name to its numeric ID, kept across cycles so repeat samples send only the ID.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap();
  
  /**
   * Replaced by the executor's cluster name in that constructor, and later by -c, because
   * parseOption runs after construction.
   */
  private String cluster = "default";
  
  /**
   * Stays null when built standalone; runOnce then loops only because isFromMain is true, and no
   * SAMPLE markers are sent.
   */
  private MonParameters monParam=null;
  
  /**
   * Replaced by the -f option.
   */
  private String hostproc = "/host/proc/net/dev";

  //-----------------------------------------------------------------------
  //Constructor called by the server agent.
  public cm_kubernetes_host_network_stats(Server server) 
  {
    className = "cm_kubernetes_host_network_stats";
    debugLogfileName = "cm_kubernetes_host_network_stats_debug";
    errorLogfileName = "cm_kubernetes_host_network_stats_error";
    this.server = server;
    // Kept so runOnce can poll isInterrupted and getAndSetData can read getNumSamples.
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }
  
  public cm_kubernetes_host_network_stats(MonitorExecutor executor) 
  {
    className = "cm_kubernetes_host_network_stats";
    debugLogfileName = "cm_kubernetes_host_network_stats_debug";
    errorLogfileName = "cm_kubernetes_host_network_stats_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    // Only a non-null cluster name replaces "default".
    if(executor.getServerAgentHelper().getClusterName() != null)
      cluster = executor.getServerAgentHelper().getClusterName();
  }

  //-----------------------------------------------------------------------
  //Constructor used when run standalone from main
  public cm_kubernetes_host_network_stats() {
    className = "cm_kubernetes_host_network_stats";
    debugLogfileName = "cm_kubernetes_host_network_stats_debug";
    errorLogfileName = "cm_kubernetes_host_network_stats_error";
    // Standalone runs have no monitor parameters, hence null.
    configureLogsAndParam(null);
  }

  @Override
  public void startMonitor() 
  {
    String cmdArgs;
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      // With isFromMain false, the runOnce loop ends only on interruption of monParam or one of
      // its breaks.
      isFromMain = false;

      if(server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        // Only the Server path sets the output stream here.
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      String[] temp = cmonUtils.convertStringTOStringArray(cmdArgs);
      parseOption(temp);
      // Blocks until the sampling loop ends, so startMonitor returns only then.
      runOnce();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  //-----------------------------------------------------------------------
  //new style for parsing command line, where i:X:c:f:D

  @Override
  public boolean parseOption(String args[]) 
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    String arg;
    int c;
    boolean gotInterval = false;
    boolean gotVec = false;
    boolean gotHostproc = false;
    boolean gotCluster = false;
    try {
      LongOpt[] longopts = new LongOpt[18];
      longopts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[2] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[3] = new LongOpt("hostproc", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[4] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'c');

      // In "i:X:c:f:D" a trailing colon marks an option that needs a value; -D takes none.
      Getopt g = new Getopt(className, args, "i:X:c:f:D", longopts);
      // Getopt's own error printing is off; unknown options arrive as '?' and are logged below.
      g.setOpterr(false);
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'i':
            // The got flag is passed in before it is set, so the helper is told whether this
            // option was already seen.
            arg = getAndCheckOptArg(gotInterval, c, g);
            gotInterval = true;
            interval = cmonUtils.ValidateInterval(arg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(gotVec, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // NOPREFIX, in any case, yields an empty prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            gotVec = true;
            break;
          case 'c':
            cluster = getAndCheckOptArg(gotCluster, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting cluster = " + cluster);
            gotCluster = true;
            break;
          case 'f':
            hostproc = getAndCheckOptArg(gotHostproc, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting kubeFile = " + hostproc);
            gotHostproc = true;
            break;              
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          default:
        }
      }
    } catch (Exception e) {
      // Any parsing exception closes the monitor and reports false.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", e);
      closeMonitor();     
      return false;
    }
    return true;
  }

  //---------------------------------------------------------------------

  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try {
      // Runs while parameters exist and are not interrupted, or indefinitely when started from
      // main.
      while((monParam!= null && !monParam.isInterrupted()) || isFromMain) {
        if(1 == cmonUtils.isTestOver(strTestRun, partitionID)){
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        
        if(!getAndSetData()) // if false the file is missing or reading/sending failed, so closing monitor
        {
          cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
          closeMonitor();
          break;
        }
        
        if (server != null)
        {
          // Server mode checks the heartbeat once per cycle; a closed connection ends the loop.
          if (server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
          {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        }
        else
        {
          // Executor mode ends the loop once the executor reports the monitor is over.
          if (executor != null && executor.isMonitorOver())
          {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // Thread.sleep treats interval as milliseconds.
        Thread.sleep(interval);
      }
    } catch (Exception e) {
      // Also reached when the sleep is interrupted; the monitor is closed either way.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }
  
   @Override
   public void usage(String s) 
   {
     // Reports the message as a Critical event, then stops the monitor.
     logEvent("Critical", "Error:" + s);
     closeMonitor();
   }

  public static void main(String[] args){
    cm_kubernetes_host_network_stats cmtk = new cm_kubernetes_host_network_stats();
    // Gives the output stream a destination when there is no server or executor.
    cmtk.outToClient = new DataOutputStream(System.out);
    cmtk.isFromMain = true;
    cmtk.parseOption(args);
    cmtk.runOnce();
  }
  
  //Reads the network interface counters from the net dev file and sends them.
  private boolean getAndSetData()
  {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
 
    // Declared outside the try so the finally block can close them.
    FileReader fr = null;
    BufferedReader br = null;
    try{
      String sCurrentLine;
      //To know about delete vector
      HashMap<String, String> aMapPresentCurrently = new HashMap();
    
      // SAMPLE_BEGIN and SAMPLE_END frame a cycle only when more than one sample is configured.
      if (monParam != null && monParam.getNumSamples() > 1) 
        sendData("SAMPLE_BEGIN\n");
      
      File aFile = new File(hostproc);
      // A missing file returns false, which makes runOnce close the monitor.
      if (!aFile.exists()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", "File does not exists " + hostproc, executor, cmonLog);
        cmonLog.errorLog(className, "getAndSetData", "", "", "no file is exists = " + hostproc);
        return false;
      }
       
      fr = new FileReader(aFile);
      br = new BufferedReader(fr);
      
      while ((sCurrentLine = br.readLine()) != null) {
        // Skips the two heading lines of the counter file, which carry these words.
        if(sCurrentLine.contains("Inter") || sCurrentLine.contains("face"))
          continue;
        
        // Each line must yield at least 17 fields; a shorter one throws, and the catch turns that
        // into false.
        String[] values = sCurrentLine.trim().split("\\s+");
        
        // values[0] loses its last character, the colon: for "eth0: 2048 10 0 0 0 0 0 0 4096 20 0
        // 0 0 0 0 0" the name ends in eth0 and the data starts "2.0 10" and has "4.0 20" as its
        // ninth and tenth fields.
        String strVectName = cluster + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getRegion(cmonLog) + 
                  strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getZone(cmonLog) + strVectorSeparator + 
                  KubernetesNodeRegionZone.getGenericFactory().getNode(cmonLog) + strVectorSeparator + values[0].substring(0, values[0].length() - 1);
        
        // Receive columns 1-8 and transmit columns 9-16; the byte counts are divided by 1024.
        String strVectData = (Double.parseDouble(values[1]) / 1024)+ " "+values[2]+" "+values[3]+" "+values[4]+" "+values[5]+
                " "+values[6]+" "+values[7]+" "+values[8]+" "+
		(Double.parseDouble(values[9]) / 1024)+ " "+values[10]+" "+values[11]+" "+values[12]+" "+values[13]+
                " "+values[14]+" "+values[15]+" "+values[16];
         
        // The value is unused; the key alone marks the vector as present in this read.
        if (aMapPresentCurrently.get(strVectName) == null)
            aMapPresentCurrently.put(strVectName, "");

        // A new name gets the current vecSeqID, which is then incremented: the first interface
        // gets 0, the second 1.
        if (seqnVectorMap.get(strVectName) == null) {
          seqnVectorMap.put(strVectName, vecSeqID++);
          // First sighting sends "ID:name|data" so the receiver learns the name behind the ID.
          sendData(seqnVectorMap.get(strVectName) + ":" + strVectName + "|" + strVectData + "\n");
        } else {
          // Known vectors send only "ID|data".
          sendData(seqnVectorMap.get(strVectName) + "|" + strVectData + "\n");
        }
      }
        
      Set<String> keys = Utils.getKeySet(seqnVectorMap);
      StringBuffer sbDeleteString = new StringBuffer();
      for (String key : keys) {
        // A name not seen in this read is queued as "ID:name " and dropped from the map, so if it
        // reappears it gets a new ID.
        if (aMapPresentCurrently.get(key) == null) {
          sbDeleteString.append(seqnVectorMap.get(key)).append(":").append(key).append(" ");
          seqnVectorMap.remove(key);
        }
      }
  
      // The delete message is sent only when at least one vector vanished.
      if (!sbDeleteString.toString().equals("")) {
        String deleteVectorMessage = "DELETE_VECTOR|" + sbDeleteString.toString();
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorMessage);
        sendData(deleteVectorMessage + "\n");
      } 
      
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
      
      // Return value decides whether runOnce keeps looping.
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in reading file " + hostproc, e);
      return false;
    } finally {
      // A return inside finally replaces the method's result, so a close failure makes even a
      // successful read report false.
      try {
        if(fr != null)
          fr.close();
          
        if(br != null)
          br.close();
        
      } catch (IOException e) {
        cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception closing stream of file " + hostproc, e);
        return false;
      }
    }
  }
}
