/*
 * Periodically lists Kubernetes pods with kubectl, runs one KubernetesExecutorPodService task per
 * pod on a thread pool, and streams each returned process-data vector to the client through
 * sendData. startMonitor (or main) first calls parseOption, which sets the pod filter and process
 * patterns and appends the kubeconfig path to KUBECTL; runOnce then loops over samples until the
 * monitor is closed. Within each sample, vecSeqMap gives every vector key a sequence number,
 * vecPersistMap counts consecutive samples in which a key was missing so that DELETE_VECTOR can be
 * sent, and per-pid entries in podVsPidInfo are aged through a markedDeletable flag. parseOption
 * must run before runOnce, because KUBECTL holds no kubeconfig path until then.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class cm_kubernetes_ps_data extends cm_generic_monitor implements ProcessDataMonConstants, Monitor {

  /**
   * Process patterns parsed from the -P argument; parseOption replaces the whole list on each
   * successful parse.
   */
  ArrayList<ProcessConfigDTO> procConfDTOList = new ArrayList<>();

  private MonParameters monParameters = null;
  //Map to store count of how many sample vector have not been reported
  private HashMap<String, Integer> vecPersistMap = new HashMap<String, Integer>();

  /**
   * Vector key to sequence number, assigned the first time a key is reported; the entry is removed
   * when DELETE_VECTOR is sent, so a key that comes back later gets a new number.
   */
  private ConcurrentHashMap<String, Integer> vecSeqMap = new ConcurrentHashMap<String, Integer>();
  /**
   * Vectors returned in the current sample only; it is cleared before results are collected and is
   * then read by the vector delete logic.
   */
  private HashMap<String, ProcessDataDTO> currDataMap = new HashMap<String, ProcessDataDTO>();
  /**
   * Pod name to vector prefix to KubernetesVectorInfo, which holds the pid maps; runOnce prunes
   * pids whose data is still marked deletable at the end of a sample.
   */
  private ConcurrentHashMap<String, ConcurrentHashMap<String, KubernetesVectorInfo>> podVsPidInfo = new ConcurrentHashMap<String, ConcurrentHashMap<String, KubernetesVectorInfo>>();
  /**
   * Stays at 100 when neither the agent helper nor a numeric TICKS property supplies a value.
   */
  private int ticks = 100;
  private String errMsg = "";
  /**
   * Static, so sequence numbers are shared by every instance in the JVM; increments are done under
   * the class lock.
   */
  private static int seqNum = 0;
  private String clusterName = "default";

  /**
   * 0 lists all pods in all namespaces, 1 selects a pod by name, 2 greps the full listing for a
   * pattern, and 3 uses a label selector; any other value builds the same command as 0.
   */
  private int podType = 0;//pod type - pod name/pattern/label
  private String podValue = null;//pod name/pattern/label

  /**
   * parseOption appends the quoted kubeconfig path and a trailing space, so every command built in
   * getPodListByKubectl starts with a complete kubectl invocation.
   */
  private String KUBECTL = "kubectl --kubeconfig ";
  /**
   * Makes kubectl print three whitespace-separated columns (node, pod, containers), which
   * getPodListByKubectl reads by position.
   */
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

  public ConcurrentHashMap<String, ConcurrentHashMap<String, KubernetesVectorInfo>> getPodVsPidInfo() {
    return podVsPidInfo;
  }

  public void setPodVsPidInfo(ConcurrentHashMap<String, ConcurrentHashMap<String, KubernetesVectorInfo>> podVsPidInfo) {
    this.podVsPidInfo = podVsPidInfo;
  }

  /**
   * Used by main: builds its own MonParameters, and ticks keep the default of 100 because setTicks
   * is not called.
   */
  public cm_kubernetes_ps_data() {
    className = "cm_kubernetes_ps_data";
    debugLogfileName = "cm_kubernetes_ps_data_debug";
    errorLogfileName = "cm_kubernetes_ps_data_error";
    configureLogsAndParam(null);
    monParameters = new MonParameters(6, cmonUtils, cmonLog, cmonConfig);
  }

  /**
   * Ticks come from the TICKS system property, since no agent helper is passed to setTicks.
   */
  public cm_kubernetes_ps_data(Server server) {
    className = "cm_kubernetes_ps_data";
    debugLogfileName = "cm_kubernetes_ps_data_debug";
    errorLogfileName = "cm_kubernetes_ps_data_error";
    this.server = server;
    configureLogsAndParam(server.monParameters);
    monParameters = server.monParameters;
    setTicks(null);
  }

  /**
   * Ticks come from the executor's ServerAgentHelper; if that helper is null, setTicks falls back
   * to the TICKS property.
   */
  public cm_kubernetes_ps_data(MonitorExecutor executor) {
    className = "cm_kubernetes_ps_data";
    debugLogfileName = "cm_kubernetes_ps_data_debug";
    errorLogfileName = "cm_kubernetes_ps_data_error";
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    monParameters = executor.getMonParameters();
    setTicks(executor.getServerAgentHelper());
  }

  //setting tick value from the agent helper, else from the TICKS system property
  private void setTicks(ServerAgentHelper helper) {
    // Integer.parseInt(null) throws NumberFormatException, so a missing TICKS property also ends
    // in the catch and resets ticks to 100.
    try {
      if (helper != null) {
        ticks = helper.getTicks();
      } else {
        ticks = Integer.parseInt(System.getProperty("TICKS"));
      }
    } catch (NumberFormatException e) {
      cmonLog.errorLog(className, "setTicks", "", "", "Error in getting ticks.");
      ticks = 100;
    }
  }

  //public method to get ticks
  public int getTicks() {
    return this.ticks;
  }

  @Override
  public void usage(String error) {
    // Logs the error, raises a Critical event with the argument summary and then closes the
    // monitor, so a caller should not continue sampling after calling it.
    cmonLog.errorLog(className, "usage", "", "", error);
    logEvent("Critical", "Error:" + error + "Usage - " + className + "\n" + "For Kubernetes Process Monitor :- " + "-P/--pattern process info pattern\n" + "ProcessName|SearchCriteria|SearchAttribute|Occurrence|MonitorChild \n" + " -C cluster Name -T SearchCriteria(1/2/3) -V podName/pattern/label -X--vecPrefix <vector prefix>\n" + "Common Arguments :- \n" + "-v--vecPersistCount <vector-persist count> " + "-i--interval <interval> " + "-d--isDebug <debug-level>");

    closeMonitor();
  }

  @Override
  public void startMonitor() {
    if (cmonLog.debugLevel > 0) {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
    }

    // Takes the argument string from the Server when present, otherwise from the executor; a parse
    // failure or any exception closes the monitor, while a successful parse blocks here inside
    // runOnce.
    try {
      String cmdArgs = null;
      if (server != null) //method called from server 
      {
        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        }
        // From this point sendData output goes to the client socket instead of any earlier stream.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream()); // now output stream is redirected to clientsocket's output stream
        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        }
        cmdArgs = server.monParameters.cmdArgs;
      } else //If monitor is invoked using Monitor Executor
      {
        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
        }
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Parsing of argument done successfully.");
        }
        runOnce();
      } else {
        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Error occured while argument parsing.");
        } //unable to parse monitor arguments
        closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      closeMonitor();
    }
  }

  /**
   * Builds the kubectl command from podType and podValue, runs it, and turns each output row into
   * one task bound to this monitor. It returns an empty list for null, empty or "page not found"
   * output and null when an exception occurs; runOnce treats both results as "no pods".
   */
  private ArrayList<KubernetesExecutorPodService> getPodListByKubectl() {
    String commandToRun = this.getKUBECTL() + " get pods --all-namespaces " + podcContainerfilter;
    if (podType == 1) {
      commandToRun = this.getKUBECTL() + " get pod " + shellQuote(podValue)+" "+ podcContainerfilter;
    } else if (podType == 2) {
      // The pipe through grep can also filter out the header row, which is why the header is
      // detected below rather than always skipped.
      commandToRun = this.getKUBECTL() + " get pods --all-namespaces " + podcContainerfilter+" | grep " + shellQuote(podValue);
    } else if (podType == 3) {
      commandToRun = this.getKUBECTL() + " get pods --all-namespaces " + podcContainerfilter+" -l " + shellQuote(podValue);
    }

    cmonLog.debugLogAlways(className, "getPodListByKubectl", "", "", "method called  to run command =." + commandToRun);

    //Each output line after the header is: NODE POD CONTAINER
    ArrayList<KubernetesExecutorPodService> podServicelist = new ArrayList<KubernetesExecutorPodService>();

    try {
      long st = System.currentTimeMillis();
      String commandOutput = cmonUtils.getRunCommandOutput(commandToRun, null);

      // The "page not found" check only matches output that begins with that exact JSON fragment.
      if (commandOutput == null || commandOutput.equals("") || commandOutput.startsWith("\"message\":\"page not found\""))
      {
        return podServicelist;
      }

      String[] cmdOutputArr = commandOutput.split("\n");
      // Example: output "NODE PODS CONTAINERS\nn1 web-1 app" gives firstRow 1 and one task for
      // node n1, pod web-1, container app; grep output "n1 web-1 app" has no header, so firstRow
      // is 0 and the same row is still read.
      int firstRow = cmdOutputArr[0].trim().startsWith("NODE") ? 1 : 0;
      if (cmdOutputArr.length > firstRow) {
        // Starts at 1 to skip the header line, unless grep removed it.
        for (int i = firstRow; i < cmdOutputArr.length; i++) {
          String line = cmdOutputArr[i];
          // A row with fewer than three fields throws ArrayIndexOutOfBoundsException, which is
          // caught below and makes the whole call return null.
          String splittedValue[] = line.split("\\s+");
          podServicelist.add(new KubernetesExecutorPodService(this, cmonLog, cmonUtils, splittedValue[0], splittedValue[1], splittedValue[2]));
        }
      }

      if (cmonLog.debugLevel > 2) {
        cmonLog.debugLogAlways(className, "getPodListByKubectl", "", "", "Time taken in executing command is = " + (System.currentTimeMillis() - st) + " ms. and command oucome is = " + podServicelist.toString());
      }
      return podServicelist;
    } catch (Exception exception) {
      cmonLog.stackTraceLog(className, "getPodListByKubectl", "", "", "Exception in running command = " + commandToRun + " = ", exception);
      return null;
    }
  }

  @Override
  public void runOnce() {
    if (cmonLog.debugLevel > 0) {
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    }
    ExecutorService service = null;

    while (true) {
      long sampleStartTime = System.currentTimeMillis();

      try {
        if (isTestOver()) {
          if (cmonLog.debugLevel > 2) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          }
          errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          closeMonitor();
        }

        ArrayList<KubernetesExecutorPodService> podServicelist = getPodListByKubectl();

        // With no pods the loop sleeps a full interval and skips the SAMPLE markers, the delete
        // logic and the pruning, so existing vectors keep their numbers and persist counts.
        if (podServicelist == null || podServicelist.size() == 0) {
          if (cmonLog.debugLevel > 2) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "No pods are up");
          }
          Thread.sleep(interval);
          continue;
        }

        //one task per pod, run on at most 10 threads
        service = Executors.newFixedThreadPool(Math.min(10, podServicelist.size()));
        // invokeAll blocks until every task has completed or failed, so all futures are done when
        // the results are read below.
        List<Future<HashMap<String, ProcessDataDTO>>> workerThreadsScheduledTaskList = service.invokeAll(podServicelist);

        // Cleared only after the tasks finish and before their results are merged, so it holds
        // exactly this sample's vectors for the delete logic.
        currDataMap.clear();

        // SAMPLE_BEGIN and SAMPLE_END wrap a sample only when more than one sample is configured.
        if (monParameters != null && monParameters.getNumSamples() > 1) {
          sendData("SAMPLE_BEGIN" + "\n");
        }

        //reading return value of all the threads which have processed the data
        for (int i = 0; i < workerThreadsScheduledTaskList.size(); i++) {
          Future<HashMap<String, ProcessDataDTO>> futureObj = null;
          HashMap<String, ProcessDataDTO> classVsProcDTOMap = new HashMap<String, ProcessDataDTO>();
          try {
            futureObj = workerThreadsScheduledTaskList.get(i);
            if (futureObj.isDone()) {
              // get() rethrows a task failure as ExecutionException; the catch below logs it and
              // moves to the next pod, so one failing pod does not drop the others' data.
              classVsProcDTOMap = futureObj.get();
              if (classVsProcDTOMap == null || classVsProcDTOMap.size() == 0) {
                if (cmonLog.debugLevel > 0) {
                  cmonLog.debugLogAlways(className, "runOnce", "", "", "Data is either null or blank.");
                }
              } else {
                currDataMap.putAll(classVsProcDTOMap);

                //Now print all process data
                for (Map.Entry<String, ProcessDataDTO> entrySet : classVsProcDTOMap.entrySet()) {
                  String key = entrySet.getKey();

                  // The first line for a key carries "seq:key|data" and later lines carry
                  // "seq|data". Example: with seqNum at 5, a new key is sent as "5:key|..." and in
                  // the next sample as "5|...".
                  if (vecSeqMap.get(key) == null) {
                    synchronized (cm_kubernetes_ps_data.class) {
                      vecSeqMap.put(key, seqNum++);
                    }
                    sendData(vecSeqMap.get(key) + ":" + key + "|" + entrySet.getValue().getDataResultByGdf());
                  } else {
                    sendData(vecSeqMap.get(key) + "|" + entrySet.getValue().getDataResultByGdf());
                  }
                  // Clearing the flag marks this DTO as reported, so the pruning pass below keeps
                  // it for one more sample.
                  entrySet.getValue().setMarkedDeletable((byte) 0);
                }
              }
            }
          } catch (Exception e) {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception occured while returning result = ", e);
            futureObj.cancel(false);
          }
        }

        //Now handle  vector delete logic
        //Get vector keys which do not have data for consecutive samples
        Set<String> pidSet = Utils.getKeySet(vecSeqMap);
        StringBuffer vDeleteList = new StringBuffer();
        //Lookup in vecPersistMap and currDataMap to decide whether to send a Vector Delete Message
        for (String key : pidSet) {
          //if no vector found in current map then increase vector count not found and give delete vector message if vector count is greater than max vector persist count else in else case set vector count to 0
          if (currDataMap.get(key) == null) {
            // The first missed sample stores 0, so with maxVecPersistCount 0 (the default) a key
            // is deleted on its first miss, and with 2 it is deleted only on its third consecutive
            // miss (counts 0, 1, 2).
            if (vecPersistMap.get(key) == null) {
              vecPersistMap.put(key, 0);
            } else {
              vecPersistMap.put(key, vecPersistMap.get(key) + 1);
            }
          } else {
            // Any sample that contains the key resets the count, so only consecutive misses lead
            // to a delete.
            vecPersistMap.put(key, 0);
          }

          //Add key to vDelList
          //Check additionally is it used for last maxVecPersistCount Intervals
          if (currDataMap.get(key) == null && vecPersistMap.get(key) >= maxVecPersistCount) {
            if (cmonLog.debugLevel > 0) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "key=" + key + ",Not found in current vector max occurance count=" + occuranceCountVecMap.get(key) + "So sending delete vector.");
            }
            // Entries are space-separated "seq:key" pairs; removing the key from both maps means a
            // later reappearance is treated as a new vector.
            vDeleteList.append(vecSeqMap.get(key)).append(":").append(key).append(" ");
            //Remove Vectors from maps
            vecSeqMap.remove(key);
            vecPersistMap.remove(key);
          }
        }

        if (!vDeleteList.toString().equals("")) {
          String deleteMessage = "DELETE_VECTOR|" + vDeleteList.toString() + "\n";
          //sending delete vector message
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteMessage);
          sendData(deleteMessage);
        }

        if (monParameters != null && monParameters.getNumSamples() > 1) {
          sendData("SAMPLE_END" + "\n");
        }

        //deleting those process id data which are no longer present
        try {
          // A DTO whose flag is still 1 was not reported since the previous pass, so it is dropped
          // from both pid maps, and processCount becomes -1 once a prefix has no pids left. Every
          // other DTO is reset and flagged 1 again, so it must be reported in the next sample to
          // survive.
          Set<String> podSet = Utils.getKeySet(podVsPidInfo);
          for (String pod : podSet) {
            Set<String> vectorPrefixSet = Utils.getKeySet(podVsPidInfo.get(pod));
            for (String vectorPrefix : vectorPrefixSet) {
              Set<Integer> pidSetByvPrif = Utils.getKeySet(podVsPidInfo.get(pod).get(vectorPrefix).getPidVsProcDataMap());
              for (int pid : pidSetByvPrif) {
                ProcessDataDTO dto = podVsPidInfo.get(pod).get(vectorPrefix).getPidVsProcDataMap().get(pid);
                if (dto.getMarkedDeletable() == 1) {
                  podVsPidInfo.get(pod).get(vectorPrefix).getPidVsProcDataMap().remove(Integer.valueOf(pid));
                  podVsPidInfo.get(pod).get(vectorPrefix).getPidVsVectorMap().remove(Integer.valueOf(pid));
                  if (podVsPidInfo.get(pod).get(vectorPrefix).getPidVsProcDataMap().size() == 0) {
                    podVsPidInfo.get(pod).get(vectorPrefix).setProcessCount(-1);
                  }
                  continue;
                }
                dto.reset(dto.getMarkedDeletable());
                dto.setMarkedDeletable((byte) 1);
              }
            }
          }
        } catch (Exception e) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in iterate pid map = " + e.getMessage());
        }

        // Example: with an interval of 10000 ms and 2500 ms of processing, the loop sleeps 7500
        // ms; if processing takes 10000 ms or more, the next sample starts at once.
        long sampleProcessTime = (System.currentTimeMillis() - sampleStartTime);
        long currSampleTime = interval;

        if (sampleProcessTime > 0) {
          currSampleTime = interval - sampleProcessTime;
          if (cmonLog.debugLevel > 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleProcessTime + "ms, sleep interval = " + currSampleTime);
          }
          if (currSampleTime < 1) //no need to sleep here as Sample Time Taken is equal to more than Interval
          {
            if (cmonLog.debugLevel > 1) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleProcessTime + "ms is more than or equal interval, so monitor continue to next sample.");
            }
            continue;
          }
        }

        if (cmonLog.debugLevel > 1) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread Going to sleeping for = " + currSampleTime);
        }
        //Wait for the rest of the interval
        Thread.sleep(currSampleTime);
      } catch (Exception e) {
        // Any exception in the sample closes the monitor before the stack trace is logged.
        closeMonitor();
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception Occurred", e);
      } finally {
        // Runs on every pass, including the continue paths, so each sample's pool is shut down
        // before the next pool is created.
        if (service != null && !service.isShutdown()) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to close executor service.");
          service.shutdownNow();
        }
      }
    }
  }

  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");
    Getopt geto = null;
    int ch;
    String pattern = "";
    boolean printLevelSet = false;
    boolean searchPatternSet = false;
    boolean podTypeSet = false;
    boolean podValueSet = false;
    boolean clusterNameSet = false;
    boolean samplingIntervalSet = false;
    boolean maxVecPersistCountSet = false;
    boolean debugLevelSet = false;
    boolean vectorPrefixSet = false;

    //vectors are deleted as soon as they are missing from a sample, unless -v overrides it
    maxVecPersistCount = 0;

    LongOpt longopts[] = new LongOpt[14];
    longopts[0] = new LongOpt("pattern", LongOpt.REQUIRED_ARGUMENT, null, 'P');
    longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longopts[2] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
    longopts[3] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
    longopts[4] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
    longopts[5] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');
    longopts[6] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C');
    longopts[7] = new LongOpt("podType", LongOpt.REQUIRED_ARGUMENT, null, 'T');
    longopts[8] = new LongOpt("podValue", LongOpt.REQUIRED_ARGUMENT, null, 'V');

    // In the option string, letters followed by ':' take an argument and D takes none.
    geto = new Getopt(className, args, "P:i:T:V:v:X:C:d:D", longopts);
    geto.setOpterr(false);//disable default error reporting by getopt
    try {
      while ((ch = geto.getopt()) != -1) {
        switch (ch) {
          case 'i':
            String intervalArg = getAndCheckOptArg(samplingIntervalSet, ch, geto);
            samplingIntervalSet = true;
            interval = cmonUtils.ValidateInterval(intervalArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Sample Interval = " + interval);
            break;
          
          case 'd':
            try {
              // An invalid level is logged and the previous debug level stays in effect.
              cmonLog.debugLevel = Byte.parseByte(getAndCheckOptArg(debugLevelSet, ch, geto));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
            } catch (NumberFormatException be) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", be);
            }
            debugLevelSet = true;
            break;
          case 'L':
            printLevel = getAndCheckOptArg(printLevelSet, ch, geto);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "printLevel = " + printLevel);//ignore this value in all error function
            printLevelSet = true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level = on");
            break;

          case 'X':
            String prefixVector = getAndCheckOptArg(vectorPrefixSet, ch, geto);
            vectorPrefix = prefixVector;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting vector prefix " + vectorPrefix);
            break;
          case 'P':
            pattern = getAndCheckOptArg(searchPatternSet, ch, geto);
            cmonLog.debugLogAlways(className, "parseoption", "", "", "Setting pattern of new monitor = " + pattern);
            searchPatternSet = true;
            break;
            
          case 'T':
            podType = Integer.parseInt(getAndCheckOptArg(podTypeSet, ch, geto));
            podTypeSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "pod type = " + podType);
            break;

          case 'V':
            podValue = getAndCheckOptArg(podValueSet, ch, geto);
            podValueSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Pod ValuE = " + podValue);
            break;

          case 'v':
            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(maxVecPersistCountSet, ch, geto));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting  search pattern for old monitor " + maxVecPersistCount);
            maxVecPersistCountSet = true;
            break;
          case 'C':
            clusterName = getAndCheckOptArg(clusterNameSet, ch, geto);
            clusterNameSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Cluster Name = " + clusterName);
            break;
          
          //Invalid options are ignored
          case '?':
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid Option = " + (char) geto.getOptopt());
            break;
          default:
            break;
        }
      }
      
      // The -P pattern is required: if it is absent, the empty string makes parseAndSetprocessInfo
      // return null and the monitor closes.
      procConfDTOList = parseAndSetprocessInfo(pattern);
      if (procConfDTOList == null || procConfDTOList.isEmpty()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E219", "Please pass formated process info", executor, cmonLog);
        usage("Please pass formated process info as of the below :-\n");
        closeMonitor();
        return false;
      }
      // With -C the config is read from the controller's netHavoc/kubernetes/conf directory as
      // "<cluster>_config"; otherwise the path is built from the topology name and the cluster
      // name in MonParameters. Example: working directory /w with -C prod gives
      // '/w/netHavoc/kubernetes/conf/prod_config'.
      if(clusterNameSet){
      KUBECTL += shellQuote(monParameters.getControllerWDir() + "/netHavoc/kubernetes/conf/" + clusterName + "_config") + " ";
      }else {
       KUBECTL += shellQuote(monParameters.getControllerWDir() + "/mprof/" + monParameters.getTopoName() + "/cloud/kube/" + monParameters.getClusterName() + "_config") + " ";
      }
      return true;

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
      logEvent("Crtical", "Error in parsing Arguments.");
      closeMonitor();
      return false;
    }
  }

  /**
   * Method to parse and set process information for monitoring
   *
   * @param procInfo - ProcessName|SearchCriteria|SearchAttribute|Occurrence|MonitorChild
   * @return - list of parsed process configurations, or null if the info is
   * missing or could not be parsed
   *
   */
  public ArrayList<ProcessConfigDTO> parseAndSetprocessInfo(String procInfo) {
    // Example: "java|2|a%20b" yields process name java, search mode 2 and search attribute "a b".
    // Entries with an empty criteria or attribute field are logged and skipped, while an entry
    // with fewer than three fields or a non-numeric criteria makes the whole call return null.
    if (cmonLog.debugLevel > 0) {
      cmonLog.debugLogAlways(className, "parseAndSetprocessInfo", "", "", "Method called  for parsing of process config. process Pattern = " + procInfo);
    }
    ProcessConfigDTO procConfDTO = null;
    ArrayList<ProcessConfigDTO> configDTOLists = new ArrayList<>();
    try {
      //if process info is not set.
      if (procInfo == null || procInfo.equals("")) {
        return null;
      }

      //splitting string with "," as patterns for multiple search criteria process are comma seperated and assigning it values to array.
      String[] patternArr = procInfo.split(",");

      //traversing the SearchPattern
      for (int i = 0; i < patternArr.length; i++) {
        procConfDTO = new ProcessConfigDTO();

        // Commas separate entries and pipes separate fields, so neither character can appear raw
        // inside an attribute.
        String tempPattern = patternArr[i].trim();
        String[] processConfArr = tempPattern.split("\\|"); // splitting string with separator "|"

        //processConfArr -
        //0 - ProcessName
        //1 - SearchCriteria
        //2 - SearchAttribute
        procConfDTO.setProcessName(processConfArr[0].trim());

        if (processConfArr[1].trim() == null || processConfArr[1].trim().equals("")) {
          cmonLog.errorLog(className, "parseAndSetprocessInfo", "", "", "Invalid process pattern " + patternArr[i]);
        } else {
          procConfDTO.setSearchMode(Integer.parseInt(processConfArr[1].trim()));
          if (processConfArr[2].trim() != null && !processConfArr[2].trim().equals("")) {
            if (procConfDTO.getSearchMode() == 2) {
            } else if (procConfDTO.getSearchMode() == 3) {
            }

            // URL decoding turns %XX sequences and '+' into their characters, which lets an
            // attribute carry a comma or pipe as %2C or %7C without breaking the split.
            procConfDTO.setSearchAttribute(URLDecoder.decode(processConfArr[2].trim()));
            configDTOLists.add(procConfDTO);
          } else {
            cmonLog.errorLog(className, "parseAndSetprocessInfo", "", "", "Invalid process pattern " + patternArr[i]);
          }
        }
      }
    } catch (NumberFormatException nfe) {
      cmonLog.stackTraceLog(className, "parseAndSetprocessInfo", "", "", "NumberFormatException Occurred", nfe);
      return null;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseAndSetprocessInfo", "", "", "Exception Occurred", e);
      return null;
    }

    if (cmonLog.debugLevel > 2) {
      cmonLog.debugLogAlways(className, "parseAndSetprocessInfo", "", "", "Configuration DTO " + configDTOLists);
    }
    return configDTOLists;
  }

  //wraps a value in single quotes so the shell passes it as one literal argument
  private static String shellQuote(String value) {
    // Each embedded quote becomes '\'' (close, escaped quote, reopen). Example: a'b becomes
    // 'a'\''b'. A null value becomes 'null' through String.valueOf.
    return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
  }

  /**
   * Runs the monitor standalone: parses the command-line arguments directly and writes data lines
   * to standard output.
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
