/*
 * Periodically lists Kubernetes pods with kubectl and runs one KubernetesExecutorPodService per
 * pod in a thread pool. It merges the per-vector ProcessDataDTO maps they return and writes
 * sequenced data lines, followed by DELETE_VECTOR messages for vectors that stay missing. A
 * constructor picks the parameter source (none, a Server or a MonitorExecutor). startMonitor then
 * reads the argument string, and parseOption fills the pod filter, the process patterns and the
 * kubeconfig prefix before runOnce starts sampling. The vector maps and podVsPidInfo persist
 * across samples, and each pod service receives this monitor when it is built.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

public class cm_kubernetes_ps_data extends cm_generic_monitor implements ProcessDataMonConstants, Monitor {

  /**
   * Replaced wholesale by parseOption from the -P pattern; a null or empty result makes
   * parseOption fail.
   */
  ArrayList<ProcessConfigDTO> procConfDTOList = new ArrayList<ProcessConfigDTO>(); //Stores all Process Info passed in argument.
  private MonParameters monParameters = null; // Monparameters for getting various parameters
  /**
   * Counts consecutive samples in which a vector was missing. It is reset to 0 whenever the vector
   * is present and dropped together with the vector once a delete is sent.
   */
  private HashMap<String, Integer> vecPersistMap = new HashMap<String, Integer>();
  /**
   * Maps each vector name to the sequence id it was announced with. Whether a name is a key
   * decides between sending the full "id:vector|" mapping or just "id|".
   */
  private ConcurrentHashMap<String, Integer> vecSeqMap = new ConcurrentHashMap<String, Integer>();
  /**
   * Cleared at the start of each sample and refilled with the union of every pod's result. Its
   * keys decide which announced vectors count as present.
   */
  private HashMap<String, ProcessDataDTO> currDataMap = new HashMap<String, ProcessDataDTO>();
  /**
   * Maps pod to vector to KubernetesVectorInfo. runOnce sweeps it after each sample, dropping pid
   * entries that were not refreshed since the previous sweep.
   */
  private ConcurrentHashMap<String, ConcurrentHashMap<String, KubernetesVectorInfo>> podVsPidInfo = new ConcurrentHashMap<String, ConcurrentHashMap<String, KubernetesVectorInfo>>();

  /**
   * Stays 100 unless setTicks finds a helper value or a parsable TICKS property.
   */
  private int ticks = 100;
  private String errMsg = "";
  /**
   * Being static, all instances in the JVM draw ids from one counter. A deleted vector that
   * reappears gets a new id and never its old one.
   */
  private static int seqNum = 0; //Used for sending sequence number with vector, global populated as it is assumed to always increase.

  private String clusterName = "default";
  /**
   * 1 selects a single pod by name, 2 filters rows with grep, 3 uses a label selector. Any other
   * value, including the default 0, lists every pod in all namespaces.
   */
  private int podType = 0;
  private String podValue = null;
  /**
   * parseOption appends the quoted kubeconfig path and a trailing space, so the prefix is complete
   * only after parseOption has returned true.
   */
  private String KUBECTL = "kubectl --kubeconfig ";  //kubectl --kubeconfig config-demo get nodes


  //kubectl get pods --all-namespaces -o='custom-columns=NODE:.spec.nodeName,PODS:.metadata.name,CONTAINERS:.spec.containers[*].name'

  private String podcContainerfilter = "-o='custom-columns=NODE:.spec.nodeName,PODS:.metadata.name,CONTAINERS:.spec.containers[*].name'";





  public String getKUBECTL() {
    return KUBECTL;
  }

  public void setKUBECTL(String kUBECTL) {
    KUBECTL = kUBECTL;
  }

  public String getClusterName() {
    return clusterName;
  }

  public void setClusterName(String clusterName) {
    this.clusterName = clusterName;
  }


  /**
   * Returns the live map that runOnce sweeps, not a copy.
   */
  public ConcurrentHashMap<String, ConcurrentHashMap<String, KubernetesVectorInfo>> getPodVsPidInfo() {
    return podVsPidInfo;
  }

  public void setPodVsPidInfo(ConcurrentHashMap<String, ConcurrentHashMap<String, KubernetesVectorInfo>> podVsPidInfo) {
    this.podVsPidInfo = podVsPidInfo;
  }

  /**
   * setTicks is not called here, so ticks keeps its default of 100.
   */
  public cm_kubernetes_ps_data() {
    super();
    this.className = "cm_kubernetes_ps_data";
    this.debugLogfileName = "cm_kubernetes_ps_data_debug";
    this.errorLogfileName = "cm_kubernetes_ps_data_error";
    configureLogsAndParam(null);

    monParameters = new MonParameters(6, cmonUtils, cmonLog, cmonConfig); //Used when started from main method
  }

  /**
   * Output later goes over the server's client socket, which startMonitor wraps. setTicks(null)
   * reads ticks from the TICKS system property.
   */
  public cm_kubernetes_ps_data(Server server) {
    super();
    this.className = "cm_kubernetes_ps_data";
    this.debugLogfileName = "cm_kubernetes_ps_data_debug";
    this.errorLogfileName = "cm_kubernetes_ps_data_error";
    this.server = server;

    configureLogsAndParam(server.monParameters);


    monParameters = server.monParameters;
    setTicks(null);
  }

  /**
   * Ticks come from the executor's ServerAgentHelper. No output stream is opened in startMonitor
   * on this path.
   */
  public cm_kubernetes_ps_data(MonitorExecutor executor) {
    super();
    this.className = "cm_kubernetes_ps_data";
    this.debugLogfileName = "cm_kubernetes_ps_data_debug";
    this.errorLogfileName = "cm_kubernetes_ps_data_error";
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());


    monParameters = executor.getMonParameters();
    setTicks(executor.getServerAgentHelper());
  }

  /**
   * When the helper is null and TICKS is unset, Integer.parseInt(null) throws
   * NumberFormatException. The catch then logs and keeps 100; a value such as "abc" ends the same
   * way.
   */
  private void setTicks(ServerAgentHelper helper) {
    try {
      if (helper != null) {
        this.ticks = helper.getTicks();
      } else {
        this.ticks = Integer.parseInt(System.getProperty("TICKS"));
      }
    } catch (NumberFormatException exception) {
      this.cmonLog.errorLog(this.className, "setTicks", "", "", "Error in getting ticks.");
      this.ticks = 100;
    }
  }

  public int getTicks() {
    return ticks;
  }

  /**
   * Logs the message together with the option summary, then closes the monitor.
   */
  public void usage(String message) {
    this.cmonLog.errorLog(this.className, "usage", "", "", message);

    this.logEvent("Critical", "Error:" + message + "Usage - " + this.className
            + "\n" + "For Kubernetes Process Monitor :- -P/--pattern process info pattern" + "\n"
            + "ProcessName|SearchCriteria|SearchAttribute|Occurrence|MonitorChild"
            + " \n " + "-C cluster Name -T SearchCriteria(1/2/3) -V podName/pattern/label -X--vecPrefix <vector prefix>" + "\n"
            + "Common Arguments :- " + "\n"
            + "-v--vecPersistCount <vector-persist count> -i--interval <interval> -d--isDebug <debug-level>");
    closeMonitor();
  }


  /**
   * Takes the argument string from the server or the executor, parses it and enters the sampling
   * loop. Any exception during setup is reported as ERR_E309 and closes the monitor. The loop in
   * runOnce has no break statement.
   */
  public void startMonitor() {
    if (this.cmonLog.debugLevel > 0)
      this.cmonLog.debugLog(this.className, "startMonitor", "", "", "Method called.");

    String args = null;
    try {
      if (server != null) {
        if (this.cmonLog.debugLevel > 0) {
          this.cmonLog.debugLog(this.className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        }
        // The stream is opened before parsing so that parse errors can be written back to the
        // client.
        this.outToClient = new DataOutputStream(this.server.clientSocket.getOutputStream());
        if (this.cmonLog.debugLevel > 0) {
          cmonLog.debugLog(this.className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        }
        args = this.server.monParameters.cmdArgs;

      } else {
        if (this.cmonLog.debugLevel > 0)
          this.cmonLog.debugLog(this.className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + this.executor.getMonParameters().cmdArgs);
        args = this.executor.getMonParameters().cmdArgs;
      }

      // A false result means parseOption has already logged the error and reported it.
      if (parseOption(this.cmonUtils.convertStringTOStringArray(args))) {
        if (this.cmonLog.debugLevel > 0)
          this.cmonLog.debugLog(this.className, "startMonitor", "", "", "Parsing of argument done successfully.");

        runOnce();
      } else {
        if (this.cmonLog.debugLevel > 0)
          this.cmonLog.debugLog(this.className, "startMonitor", "", "", "Error occured while argument parsing.");
        closeMonitor();
      }
    } catch (Exception e) {
      this.cmonLog.stackTraceLog(this.className, "startMonitor", "", "", "Exception - ", e);
      this.logEvent("Critical", "exception to start the mOnitor");
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E309", e.getMessage(), this.executor, this.cmonLog);
      closeMonitor();
    }
  }






  /**
   * Runs the kubectl command to list pods and creates a pod service for each listed pod.
   *
   * @return list of pod services, empty if no output, or null on error
   */
  private ArrayList<KubernetesExecutorPodService> getPodListByKubectl() {

    // Examples: podType 1 with podValue web-1 runs "get pod 'web-1'" in the kubeconfig's current
    // namespace. podType 3 with app=db appends "-l 'app=db'". Each value goes through shellQuote
    // before it reaches the command line.
    String command = getKUBECTL() + " get pods --all-namespaces " + podcContainerfilter;
    if (podType == 1) {
      command = getKUBECTL() + " get pod " + shellQuote(podValue) + " " + podcContainerfilter;
    } else if (podType == 2) {
      // grep also filters the header line, so the header survives only if it matches the pattern.
      command = getKUBECTL() + " get pods --all-namespaces " + podcContainerfilter + " | grep -e " + shellQuote(podValue);
    } else if (podType == 3) {
      command = getKUBECTL() + " get pods --all-namespaces " + podcContainerfilter + " -l " + shellQuote(podValue);
    }
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, "getPodListByKubectl", "", "", "method called  to run command =." + command);
    }
    ArrayList<KubernetesExecutorPodService> podList = new ArrayList<KubernetesExecutorPodService>();
    try {
      long startTime = System.currentTimeMillis();
      String output = this.cmonUtils.getRunCommandOutput(command, null);

      // Empty output yields an empty list rather than null. runOnce treats both alike: it sleeps a
      // full interval and tries again.
      if (output == null || output.equals("") || output.startsWith("\"message\":\"page not found\"")) {
        return podList;
      }

      // String.split drops trailing empty strings, so a final newline in the output adds no row.
      String[] retData = output.split("\n");
      // The first output line is the custom-columns header unless grep removed it. Each pod row
      // splits on whitespace into node, pod and container columns, in the order set by
      // podcContainerfilter. A row with fewer than three fields throws, and the whole list
      // becomes null.
      int firstRow = retData[0].trim().startsWith("NODE") ? 1 : 0;
      if (retData.length > firstRow) {
        // skip the first line only when it is the header
        for (int i = firstRow; i < retData.length; i++) {
          // The container column is comma-joined by [*], so it stays one field. Example: "node-a
          // web-1 app,sidecar" gives node "node-a", pod "web-1" and containers "app,sidecar".
          String[] podData = retData[i].split("\\s+");
          podList.add(new KubernetesExecutorPodService(this, cmonLog, cmonUtils, podData[0], podData[1], podData[2]));
        }
      }
      if (this.cmonLog.debugLevel > 2) {
        this.cmonLog.debugLog(this.className, "getPodListByKubectl", "", "", "Time taken in executing command is = " + (System.currentTimeMillis() - startTime) + " ms. and command oucome is = " + podList.toString());
      }
      return podList;
    } catch (Exception e) {
      this.cmonLog.stackTraceLog(this.className, "getPodListByKubectl", "", "",
              "Exception in running command = " + command + " = ", e);
      return null;
    }
  }


  /**
   * Each pass of the loop is one sample. It lists pods, runs their services, sends data and
   * deletes, sweeps stale pid entries, then sleeps for the rest of the interval.
   */
  public void runOnce() {
    if (this.cmonLog.debugLevel > 0) {
      this.cmonLog.debugLog(this.className, "runOnce", "", "", "Method called.");
    }
    ExecutorService executor = null;
    List<Future<HashMap<String, ProcessDataDTO>>> futures = null;
    Future<HashMap<String, ProcessDataDTO>> future = null;

    while (true) {
      long startTime = 0;
      try {
        startTime = System.currentTimeMillis();
        if (this.isTestOver()) {
          if (this.cmonLog.debugLevel > 2) {
            this.cmonLog.debugLog(this.className, "runOnce", "", "", "Test is over = " + this.strTestRun + ", Partiton Id = " + this.partitionID);
          }
          this.errMsg = "Test is over = " + this.strTestRun + ", Partiton Id = " + this.partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(this.className, outToClient, "ERR_E296", this.errMsg, this.executor, this.cmonLog);
          closeMonitor();
        }

        ArrayList<KubernetesExecutorPodService> callables = getPodListByKubectl();

        if (callables == null || callables.size() == 0) {
          if (this.cmonLog.debugLevel > 2) {
            this.cmonLog.debugLog(this.className, "runOnce", "", "", "No pods are up");
          }
          // With no pods, nothing is sent for this sample, not even the sample bracket.
          Thread.sleep(interval);//sleep for sent interval Sleeping thread then go to start of loop
          continue;
        }

        // Builds a new pool each sample, with one thread per pod up to 10: 3 pods use 3 threads
        // and 25 pods use 10. invokeAll returns only after every callable has finished, so each
        // future is done.
        executor = Executors.newFixedThreadPool(Math.min(10, callables.size()));
        futures = executor.invokeAll(callables);

        // Must run before the merge, or vectors from earlier samples would look present and never
        // reach the delete count.
        currDataMap.clear();
        // if numsamples > 1, send sample begin
        if (monParameters != null && monParameters.getNumSamples() > 1) {
          // Samples are bracketed only when more than one sample is configured; the matching
          // SAMPLE_END follows the delete message.
          this.sendData("SAMPLE_BEGIN" + "\n");
        }
        for (int index = 0; index < futures.size(); index++) {
          future = null;
          try {
            future = futures.get(index);
            if (future.isDone()) {
              // If the pod's callable threw, get throws ExecutionException. The catch below
              // handles it per future, so the remaining pods' data is still sent.
              HashMap<String, ProcessDataDTO> data = future.get();

              if (data == null || data.size() == 0) {
                if (this.cmonLog.debugLevel > 0) {
                  this.cmonLog.debugLog(this.className, "runOnce", "", "", "Data is either null or blank.");
                }
                continue;
              }

              // When two pods return the same vector key, both lines are sent but currDataMap
              // keeps the later value.
              currDataMap.putAll(data);

              for (Map.Entry<String, ProcessDataDTO> entryData : data.entrySet()) {
                String vector = entryData.getKey();
                //Generate Mapping String for new vectors only
                String out;
                // Example: a new vector A takes the current seqNum, say 7, and is sent as "7:A|"
                // followed by its data. Every later sample sends only "7|" followed by its data.
                if (vecSeqMap.get(vector) == null) {
                  vecSeqMap.put(vector, seqNum++);
                  out = vecSeqMap.get(vector) + ":" + vector + "|";
                } else {
                  out = vecSeqMap.get(vector) + "|";
                }
                out += entryData.getValue().getDataResultByGdf();
                sendData(out);
                // The sweep below drops any pid entry whose flag is still 1, so clearing the flag
                // here keeps this vector's data alive.
                entryData.getValue().setMarkedDeletable((byte) 0); //Unmark deletable old vector . vector is now active
              }
            }
          } catch (Exception e) {
            this.cmonLog.stackTraceLog(this.className, "runOnce", "", "", "Exception occured while returning result = ", e);
            future.cancel(false);
            future = null;
          }
        }
        // find vectors not present in current sample and send delete for them

        String vector;
        Set<String> currentVectors = Utils.getKeySet(vecSeqMap);// get all vectors present on getting result, either present or new

        StringBuffer deleteVector = new StringBuffer();
        for (Iterator<String> iterator = currentVectors.iterator(); iterator.hasNext(); ) {
          vector = iterator.next();

          // Every vector in vecSeqMap was present in the sample that announced it, so it already
          // has a count of 0. Example with -v 2: missing in the next sample gives 1 and the vector
          // is kept; missing in the one after gives 2 and it is deleted. With the default 0 it is
          // deleted at the first miss.
          if (currDataMap.get(vector) == null) {
            // incr vecotMap count
            if (vecPersistMap.get(vector) == null) {
              vecPersistMap.put(vector, 0);
            } else {
              vecPersistMap.put(vector, vecPersistMap.get(vector) + 1);
            }
          } else {
            // reset vecotMap count
            vecPersistMap.put(vector, 0);
          }
          // if missing for max persist count then add to delete list and remove from maps
          if (currDataMap.get(vector) == null && vecPersistMap.get(vector) >= maxVecPersistCount) {
            if (this.cmonLog.debugLevel > 0) {
              this.cmonLog.debugLog(this.className, "runOnce", "", "", "key=" + vector + ",Not found in current vector max occurance count=" + occuranceCountVecMap.get(vector) + "So sending delete vector.");
            }
            // Entries are "id:vector" separated by spaces. Example: "DELETE_VECTOR|7:A 9:B \n".
            deleteVector.append(vecSeqMap.get(vector)).append(":").append(vector).append(" ");
            // Removing the vector here means that, if it returns, it is announced again with a new
            // id.
            vecSeqMap.remove(vector);
            vecPersistMap.remove(vector);
          }
        }

        String delVecString;
        if (!deleteVector.toString().equals("")) {
          delVecString = "DELETE_VECTOR" + "|" + deleteVector.toString() + "\n";
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, "runOnce", "", "", "Sending Delete Vector Message to NS/NDE = " + delVecString);
          }
          this.sendData(delVecString);
        }

        // if numsamples > 1, send sample end
        if (monParameters != null && monParameters.getNumSamples() > 1) {
          this.sendData("SAMPLE_END" + "\n");
        }

        /*Marked ProcDataDto as Deletable which waiting for nexr sample and deleting its vector with mark as old data already set on above logic*/
        try {
          String pod, vec;
          Set<String> pods = Utils.getKeySet(this.podVsPidInfo);
          for (Iterator<String> podsIterator = pods.iterator(); podsIterator.hasNext(); ) {
            pod = podsIterator.next();
            Set<String> vecs = Utils.getKeySet(this.podVsPidInfo.get(pod));
            for (Iterator<String> vecsIterator = vecs.iterator(); vecsIterator.hasNext(); ) {
              vec = vecsIterator.next();
              Set<Integer> pids = Utils.getKeySet(this.podVsPidInfo.get(pod).get(vec).getPidVsProcDataMap());
              for (Iterator<Integer> pidsIterator = pids.iterator(); pidsIterator.hasNext(); ) {
                int pId = pidsIterator.next();
                ProcessDataDTO procDataDto = podVsPidInfo.get(pod).get(vec).getPidVsProcDataMap().get(pId);
                if (procDataDto.getMarkedDeletable() == 1) {
                  // remove from all map
                  podVsPidInfo.get(pod).get(vec).getPidVsProcDataMap().remove(Integer.valueOf(pId));
                  podVsPidInfo.get(pod).get(vec).getPidVsVectorMap().remove(Integer.valueOf(pId));
                  // A vector whose last pid is gone is left with a process count of -1.
                  if (podVsPidInfo.get(pod).get(vec).getPidVsProcDataMap().size() == 0) {
                    podVsPidInfo.get(pod).get(vec).setProcessCount(-1);
                  }
                } else {
                  procDataDto.reset(procDataDto.getMarkedDeletable());
                  procDataDto.setMarkedDeletable((byte) 1);
                }
              }
            }
          }
        } catch (Exception e) {
          this.cmonLog.errorLog(this.className, "runOnce", "", "", "Error in iterate pid map = " + e.getMessage());
        }

        // sleepTime is the remainder of the interval after processing. When processing took the
        // whole interval or longer, the next sample starts at once. A diffTime of 0 sleeps the
        // full interval.
        long diffTime = System.currentTimeMillis() - startTime;

        long sleepTime = interval;
        if (diffTime > 0) {
          // Example with interval 10000: 2500 ms of work sleeps 7500; 12000 ms gives -2000, and
          // the next sample starts at once. That continue still runs the finally block.
          sleepTime = interval - diffTime;

          if (this.cmonLog.debugLevel > 1) {
            this.cmonLog.debugLog(this.className, "runOnce", "", "", "Time Taken in processing sample = " + diffTime + "ms, sleep interval = " + sleepTime);
          }
          if (sleepTime < 1) {
            if (this.cmonLog.debugLevel > 1) {
              this.cmonLog.debugLog(this.className, "runOnce", "", "", "Time Taken in processing sample = " + diffTime + "ms is more than or equal interval, so monitor continue to next sample.");
            }
            continue;
          }

        }

        if (this.cmonLog.debugLevel > 1) {
          this.cmonLog.debugLog(this.className, "runOnce", "", "", "Thread Going to sleeping for = " + sleepTime);
        }
        Thread.sleep(sleepTime);//sleep for the rest of the interval
      } catch (Exception ex) {
        // Any exception in the sample closes the monitor and logs the stack trace.
        closeMonitor();
        this.cmonLog.stackTraceLog(this.className, "runOnce", "", "",
                "Exception Occurred", ex);
      } finally {
        // Runs on every path, including both continue statements, so each sample's pool is shut
        // down before the next one is built.
        futures = null;
        future = null;
        if (executor != null && (!executor.isShutdown())) {
          if (this.cmonLog.debugLevel >= CmonLog.INFO)
            this.cmonLog.debugLog(this.className, "runOnce", "", "", "Going to close executor service.");
          executor.shutdownNow();
        }
        executor = null;
      }
    }
  }


  /**
   * Returns true only when a usable -P pattern was parsed. In that case it has also appended the
   * kubeconfig path to KUBECTL. A non-numeric -T or -v value throws and is reported as ERR_E270.
   */
  public boolean parseOption(String[] args) {
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, "parseOption", "", "", "Method Called.");
    }
    try {
      // Reset on every parse, so without -v a vector is deleted at its first missing sample.
      maxVecPersistCount = 0;

      String pattern = "";

      int opt = 0;
      boolean printLevelSet = false;
      boolean patternSet = false;
      boolean podTypeSet = false;
      boolean podValueSet = false;
      boolean clusterSet = false;
      boolean vecPrefixSet = false;
      boolean intervalSet = false;
      boolean vecPersistCountSet = false;
      boolean debugLevelSet = false;
      String arg;

      //Specifying the option for the monitor
      LongOpt[] longoptions = {
              new LongOpt("pattern", LongOpt.REQUIRED_ARGUMENT, null, 'P'),
              new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i'),
              new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D'),
              new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X'),
              new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v'),
              new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd'),
              new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C'),
              new LongOpt("podType", LongOpt.REQUIRED_ARGUMENT, null, 'T'),
              new LongOpt("podValue", LongOpt.REQUIRED_ARGUMENT, null, 'V')};

      /*
       * string defining the option; ‘h’ no arg, ‘h:’ mandatory arg, ‘h::’ optional arg
       */
      Getopt getops = new Getopt(this.className, args, "P:i:T:V:v:X:C:d:D", longoptions);
      // Silences getopt's own messages. Unknown options come back as '?' and are ignored.
      getops.setOpterr(false);

      while ((opt = getops.getopt()) != -1) {
        switch (opt) {
          case 'P':
            pattern = getAndCheckOptArg(patternSet, opt, getops);
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseoption", "", "", "Setting pattern of new monitor = " + pattern);
            }
            patternSet = true;
            break;

          case 'T'://pod name or pattern by type

            podType = Integer.parseInt(getAndCheckOptArg(podTypeSet, opt, getops));
            podTypeSet = true;
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "pod type = " + podType);
            }
            break;
          case 'V':
            podValue = getAndCheckOptArg(podValueSet, opt, getops);
            podValueSet = true;
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "Pod ValuE = " + podValue);
            }
            break;

          case 'C':
            clusterName = getAndCheckOptArg(clusterSet, opt, getops);
            clusterSet = true;
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "Cluster Name = " + clusterName);
            }
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, opt, getops);
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "Setting vector prefix " + vectorPrefix);
            }
            break;

          case 'L':
            printLevel = getAndCheckOptArg(printLevelSet, opt, getops);

            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "printLevel = " + printLevel);
            }

            printLevelSet = true;
            break;

          case 'i':
            arg = getAndCheckOptArg(intervalSet, opt, getops);
            intervalSet = true;
            interval = this.cmonUtils.ValidateInterval(arg);
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "Sample Interval = " + interval);
            }
            break;


          case 'v':
            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, opt, getops));
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "Setting  search pattern for old monitor " + maxVecPersistCount);
            }
            vecPersistCountSet = true;
            break;

          case 'D':
            this.cmonConfig.addConfigParam("debugFlag", "on");
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "Debug Level = on");
            }
            break;

          case 'd':
            try {
              // A non-numeric debug level is logged and ignored, and parsing continues.
              this.cmonLog.debugLevel = Byte.parseByte(getAndCheckOptArg(debugLevelSet, opt, getops));
              if (this.cmonLog.debugLevel >= CmonLog.INFO) {
                this.cmonLog.debugLog(this.className, "parseOption", "", "", "Setting Debug Level = " + this.cmonLog.debugLevel);
              }
            } catch (NumberFormatException e) {
              this.cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Invalid Debug level passed.", e);
            }
            debugLevelSet = true;
            break;

          case '?':
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, "parseOption", "", "", "Ignoring invalid Option = " + (char) getops.getOptopt());
            }
            break;

          default:
            break;
        }
      }

      // Without -P the pattern stays "", parseAndSetprocessInfo returns null, and parsing fails.
      procConfDTOList = parseAndSetprocessInfo(pattern);
      if (procConfDTOList == null || procConfDTOList.isEmpty()) {
        Utils.logErrorMsg(this.className, outToClient, "ERR_E219", "Please pass formated process info", executor, this.cmonLog);
        usage("Please pass formated process info as of the below :-\n");
        closeMonitor();
        return false;
      }

      // Example: with -C prod and controller directory /w, the prefix becomes kubectl --kubeconfig
      // '/w/netHavoc/kubernetes/conf/prod_config'. Without -C the path is built from the topology
      // and cluster names in MonParameters.
      if (clusterSet)
        KUBECTL = KUBECTL + shellQuote(this.monParameters.getControllerWDir() + "/netHavoc/kubernetes/conf/" + clusterName + "_config") + " ";
      else
        KUBECTL = KUBECTL + shellQuote(this.monParameters.getControllerWDir() + "/mprof/" + this.monParameters.getTopoName() + "/cloud/kube/" + this.monParameters.getClusterName() + "_config") + " ";

      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      this.cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
      this.logEvent("Crtical", "Error in parsing Arguments.");
      closeMonitor();
      return false;
    }
  }


  /**
   * Parse process identifier string. 'searchPattern' may have multiple process info identifier string separated with
   * comma (,). On each process info identifier string we again parse with pipe(|) to get process name ans its
   * search attributes.
   *
   * @param searchPattern process info pattern
   * @return list of parsed process configs, or null if the pattern is empty or invalid
   */
  public ArrayList<ProcessConfigDTO> parseAndSetprocessInfo(String searchPattern) {
    // Example: "java|1|a%2Cb, nginx|2|worker" gives two configs, and the first one's attribute
    // decodes to "a,b". A literal comma must be encoded because entries are split on raw commas
    // first. URLDecoder also turns "+" into a space.
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, "parseAndSetprocessInfo", "", "", "Method called  for parsing of process config. process Pattern = " + searchPattern);
    }

    ArrayList<ProcessConfigDTO> colList = new ArrayList<ProcessConfigDTO>();
    try {
      if (searchPattern == null || searchPattern.equals("")) {
        return null;
      }

      String[] proInfo = searchPattern.split(",");
      for (int index = 0; index < proInfo.length; index++) {
        ProcessConfigDTO configDTO = new ProcessConfigDTO();

        // Only the first three fields are read; any later fields such as Occurrence are ignored.
        String[] configInfo = proInfo[index].trim().split("\\|");
        configDTO.setProcessName(configInfo[0].trim());
        // An entry with fewer than three fields throws ArrayIndexOutOfBoundsException. A
        // non-numeric mode throws NumberFormatException. Either makes the whole result null, while
        // an empty mode or attribute only skips that entry.
        if (!(configInfo[1].trim() == null || configInfo[1].trim().equals(""))) {
          configDTO.setSearchMode(Integer.parseInt(configInfo[1].trim()));
        } else {
          this.cmonLog.errorLog(this.className, "parseAndSetprocessInfo", "", "", "Invalid process pattern " + proInfo[index]);
          continue;
        }

        if (!(configInfo[2].trim() == null || configInfo[2].trim().equals(""))) {
          configDTO.setSearchAttribute(URLDecoder.decode(configInfo[2].trim()));
          colList.add(configDTO);
        } else {
          this.cmonLog.errorLog(this.className, "parseAndSetprocessInfo", "", "", "Invalid process pattern " + proInfo[index]);
        }
      }//end for loop
    } catch (NumberFormatException exception) {
      this.cmonLog.stackTraceLog(this.className, "parseAndSetprocessInfo", "", "", "NumberFormatException Occurred", exception);
      return null;
    } catch (Exception e) {
      this.cmonLog.stackTraceLog(this.className, "parseAndSetprocessInfo", "", "", "Exception Occurred", e);
      return null;
    }
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, "parseAndSetprocessInfo", "", "", "Configuration DTO " + colList);
    }
    return colList;
  }

  /**
   * Wraps the value in single quotes and turns each embedded quote into '\'', so O'x becomes
   * 'O'\''x'. Null becomes an empty quoted string.
   */
  private static String shellQuote(String value) {
    if (value == null) {
      return "''";
    }
    return "'" + value.replace("'", "'\\''") + "'";
  }

  /**
   * Runs standalone with output on standard out. parseOption builds the kubeconfig path from the
   * MonParameters made by the no-arg constructor.
   */
  public static void main(String[] args) {
    cm_kubernetes_ps_data obj = new cm_kubernetes_ps_data();
    obj.outToClient = new DataOutputStream(System.out);
    obj.isFromMain = true;
    if (obj.parseOption(args)) {
      obj.runOnce();
    } else {
      obj.closeMonitor();
    }
  }

}
