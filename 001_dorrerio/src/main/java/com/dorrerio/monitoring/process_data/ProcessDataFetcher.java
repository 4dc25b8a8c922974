package com.dorrerio.monitoring.process_data;

import com.dorrerio.monitoring.common.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;
import monitor.common.FileDataExtractor;

/**
 * Per collection cycle, getPidAndCmdLineOfProcDir must run before getProcessInstanceInfoMap, and
 * that before getData. The first creates pidVsCmdLineMap, parentChildMap and newPidList, the
 * second creates processInstanceInfoMap, and both later methods dereference them.
 */
public class ProcessDataFetcher implements ProcessDataMonConstants {

  private String className = ProcessDataFetcher.class.getSimpleName();
  boolean isSearchPatternPresent = false;  //set when pattern is present
  boolean isChildMonitoringEnabled = false; //set when monitorChild is enabled
  int vecPersistCount = 5, nodePersistCount = 60;           //Conf keyword to send msg for delete vector      
  protected CmonLog cmonLog = null;
  protected CmonUtils cmonUtils = null;
  cm_ps_data_ex_v3 psDataEx = null;   //netStorm related data is in this Object
  FileDataExtractor dataExtractor = null;
  int seqId = 0;                //counter for vector numbers
  HashMap<Integer, String> pidVsCmdLineMap = null;
  HashMap<String, List<Integer>> parentChildMap = null;
  HashMap<String, ProcessInfoContainerDTO> processInstanceInfoMap = null;  //processInfoContainerDto contains List of ProcessPerInstanceInfo
  /**
   * Unlike the pid and parent maps, this map is not cleared per scan. An entry stays until getData
   * finds it marked -1.
   */
  ConcurrentHashMap<Integer, ProcessDataDTO> pidVsProcDataMap = new ConcurrentHashMap<Integer, ProcessDataDTO>(); //value is propertywise data Object
  /**
   * FIFO, so the sequence id freed first is handed out first.
   */
  Queue<Integer> seqIdReUsedQueue= new LinkedList<Integer>();  //this list maintain those sequence id which is not reported anymore. Hence we can reuse it when new process came.
  ArrayList<NewPidProcessInfoContainerDTO> newPidList = null;  //this structure used to add new pid and its ProcessInfoContainerDTO entry during traversal of processInstanceInfoMap. It will help us in avoiding infinite loop.
  private ArrayList<Boolean> newPidIsParentList = new ArrayList<Boolean>();  //isParent of each newPidList entry, same index

  public ProcessDataFetcher(CmonLog cmonLog, CmonUtils cmonUtils, cm_ps_data_ex_v3 psDataEx) {

    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.psDataEx = psDataEx;
    dataExtractor = new FileDataExtractor(cmonLog);
  }

  public int getVecPersistCount() {
    return vecPersistCount;
  }

  public void setVecPersistCount(int vecPersistCount) {
    this.vecPersistCount = vecPersistCount;
  }
  
  /* This method will return a pid corresponding to the command passed as argument */
  public int getPidUsingCommand(String command) {
    BufferedReader br = null;
    String s = "";
    String pid = null;
    // Running through /bin/sh -c lets the command use pipes and other shell syntax.
    String[] arg = {"/bin/sh", "-c", command};
    Process p;
    try {
      p = Runtime.getRuntime().exec(arg);
      if (p == null)
        return -1;
      br = new BufferedReader(new InputStreamReader(p.getInputStream()));

      // The first non-empty stdout line is taken as the pid. If there is none, pid stays null and
      // getPidAsInteger returns -1. The line must be digits only: " 123" or "123 x" also gives -1.
      while ((pid = br.readLine()) != null)
        if (!pid.equals(""))
          break;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getPidUsingCommand", "", "", "Exception Occurred", e);
      return -1;
    } finally {
      try {
        if (br != null)
          br.close();
      } catch (IOException e) {
        cmonLog.stackTraceLog(className, "getPidUsingCommand", "", "", "IOException Occurred", e);
      }
    }
    return getPidAsInteger(pid);
  }
  
  //it will fetch pid from file with passed file path
  public int getPidUsingFilePath(String filePath) {
    if (cmonLog.debugLevel > 0)
      cmonLog.debugLog(className, "getPidUsingFilePath", "", "", "Method called. filePath = " + filePath);
    try {
      // A missing file and an empty one both give -1.
      if(!(new File(filePath).exists()))  //If pid file not exist
        return -1;
      if(readfile(filePath).equals(""))  //If pid file exists but not having pid no in it
        return -1;
      // Only "\n" is stripped, so "1234\n" gives 1234, while "1234\r\n" or a trailing space fails
      // parsing and gives -1.
      return Integer.parseInt(readfile(filePath).replace("\n", ""));
    } catch (NumberFormatException nfe) {
      cmonLog.stackTraceLog(className, "getPidUsingFilePath", "", "", "NumberFormatException :", nfe);
      return -1;
    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "getPidUsingFilePath", "", "", "IOException Occurred while reading pid File " + filePath, e);
      return -1;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getPidUsingFilePath", "", "", "Exception Occurred while reading pid File " + filePath, e);
      return -1;
    }
  }

  /**
   * Marks the existing node for this pid as present and collects its data. A pid with no node is
   * only queued in newPidList and added after the caller's traversal, so the container list does
   * not grow while it is being iterated.
   */
  public void addAndUpateNewInstance(ProcessInfoContainerDTO processInforContainerDToObj, ProcessConfigDTO processConfigDTOObj, int pid, boolean isParent) {
    if (cmonLog.debugLevel > 3)
      cmonLog.debugLog(className, "addAndUpateNewInstance", "", "", "Method called.");
    boolean isPresent = false;
    ProcessPerInstanceInfo dataObj = null;
    try {
      if (processInforContainerDToObj.getProcessInfoObjList() != null) {
        for (ProcessPerInstanceInfo obj : processInforContainerDToObj.getProcessInfoObjList()) {
          // The condition also admits nodes whose pid has left pidVsCmdLineMap, but the check
          // below skips every node except the one with this pid.
          if (obj.getPid() == pid || pidVsCmdLineMap.get(obj.getPid()) == null ) {
            if (obj.getPid() != pid)    //only the entry having the same pid is reused
              continue;
            if (cmonLog.debugLevel > 3)
              cmonLog.debugLog(className, "addAndUpateNewInstance", "", "", "Reusing pid " + pid);
            // A pid already marked present in this cycle, such as a child listed twice or a pid
            // matched again, must not be collected twice.
            if (obj.isPresent()) {  //if process instance is already present then ignore it, because it may be child process and we have mutiple instances or child has duplicated and data is already collected
              isPresent = true;
              continue;
            }            
            if (obj.getPid() == pid)         //both having same pid so simply dataObj check its not null in below cond is enought to decide post data collection
              dataObj = obj;
            else
              dataObj = obj;                 //pid is reused for some other process&existing pid was already deleted then we  need to get old object on which we have to set new pid
            dataObj.setPid(pid);             //change pid and fetch data
            //set error log file name of this instance from the command line of its old pid
            if(!dataObj.getProcessType().equals(""))
              setErrorFile(dataObj.getOldPid(), dataObj);
            dataObj.setPresent(true);
            populateProcessData(pid); 
          }
        }
      }
      // Either an existing node took the pid or it was already counted; only an unknown pid falls
      // through to be queued.
      if (dataObj != null || isPresent)
        return;

      if (cmonLog.debugLevel > 3)
        cmonLog.debugLog(className, "addAndUpdateNewInstance", "", "", "New pid is " + pid);
      // addNewInstanceAndProcess reads the config from the container, so it must be set before
      // queuing.
      processInforContainerDToObj.setProcessConfigDto(processConfigDTOObj); // set in container because we need in processPerInstance info crete process object
      addNewInstanceInList(pid, processInforContainerDToObj);
      newPidIsParentList.add(isParent);

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "addAndUpateNewInstance", "", "", "Exception occurred :", e);
    }
  } 
  /**
   * Shared buffer for the alert text from getAndCheckProcValue. It is emptied after each logged
   * event so messages don't carry over to the next pid.
   */
  private StringBuilder builder = new StringBuilder();
  /**
   * Fills dataObj according to psDataEx.version. Version 1 gives CPU time, virtual memory and RSS.
   * Versions 2 and 4 add CPU and memory percentages and thread counts. Versions 3 and 5 also add
   * open file limits, count and percentage. Version 6 gives only I/O read, write, cancel and
   * delay. Any other version gives all of these.
   */
  private void populateProcessData(int pid, ProcessDataDTO dataObj) {
    if (cmonLog.debugLevel > 0)
      cmonLog.debugLog(className, "populateProcessData", "", "", "setting Data for pid " + pid);
    try {
      dataObj.getAndCheckProcValue(pid,builder);
      if (builder.length() > 0) {
        psDataEx.logEvent("Critical", builder.toString());
        builder.setLength(0);
      }

      // Marked filled here so populateProcessData(int) skips this pid if it shows up again before
      // getData clears the flag.
      dataObj.setDataFilled(true);
      dataObj.setElapsedTime(pid);
      if (psDataEx.version == 1) {
        dataObj.setCPUTime(pid);
        dataObj.setVirtualMemory(pid);
        dataObj.setRSS(pid);

      } else if (psDataEx.version == 2 || psDataEx.version == 4) {
        dataObj.setCPUTime(pid);
        dataObj.setVirtualMemory(pid);
        dataObj.setRSS(pid);
        dataObj.setCPUTimePCT();
        dataObj.setMemPct();
        dataObj.setThreadCounts(pid);

      } else if (psDataEx.version == 5 || psDataEx.version == 3) {
        dataObj.setCPUTime(pid);
        dataObj.setVirtualMemory(pid);
        dataObj.setRSS(pid);
        dataObj.setCPUTimePCT();
        dataObj.setMemPct();
        dataObj.setThreadCounts(pid);
        dataObj.setOpenFileHardLimit(pid);
        dataObj.setOpenFileSoftLimit(pid);
        dataObj.setOpenFileCount(pid);
        dataObj.setOpenFilePCT();
      } else if (psDataEx.version == 6) {
        dataObj.setIoRead(pid);
        dataObj.setIoWrite(pid);
        dataObj.setIoCancel(pid);
        dataObj.setIoDelay(pid);
      } else {
        dataObj.setCPUTime(pid);
        dataObj.setVirtualMemory(pid);
        dataObj.setRSS(pid);
        dataObj.setCPUTimePCT();
        dataObj.setMemPct();
        dataObj.setThreadCounts(pid);
        dataObj.setOpenFileHardLimit(pid);
        dataObj.setOpenFileSoftLimit(pid);
        dataObj.setOpenFileCount(pid);
        dataObj.setOpenFilePCT();
        dataObj.setIoRead(pid);
        dataObj.setIoWrite(pid);
        dataObj.setIoCancel(pid);
        dataObj.setIoDelay(pid);
      }
      dataObj.setMarkedDeletable((byte) 0); // pid has went in pidVsProcDataMap Map that its data is valid and can be used, hence set field in its ProcessData object as not deletable.

      if (cmonLog.debugLevel > 2)
        cmonLog.debugLog(className, "populateProcessData", "", "", "Setting Data for pid " + pid + " Data = " + dataObj);

      // The object is stored only when every step above succeeded. On an exception, a newly
      // created object is dropped and the pid has no data this cycle.
      pidVsProcDataMap.put(pid, dataObj);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setProcessData", "", "", "NumberFormatException Occurred :", e);
    }
  }

  /**
   * For every scanned pid and every config it matches, updates or creates the instance under the
   * config's process name; a pid matching several configs is listed under each. With monitorChild,
   * the pid's direct children from parentChildMap join the same container. Always returns true.
   */
  public boolean getProcessInstanceInfoMap(List<ProcessConfigDTO> processConfigDTOList) {
    /*Here we are generating Process Name wise structure. In this structure key is process name and value is ProcessInfoContainerDTO
     where ProcessInfoContainerDTO contains all ProcessPerInstanceInfo dto object related with perticular process.
     From this structure we can get data*/

    if (processInstanceInfoMap == null)
      processInstanceInfoMap = new HashMap<String, ProcessInfoContainerDTO>();

    if (cmonLog.debugLevel > 0) 
      cmonLog.debugLog(className, "getProcessInstanceInfoMap", "", "", "Method Called. processConfigDTOList = " + processConfigDTOList);
    ProcessInfoContainerDTO containerDTOObj = null;
    for (int pid : pidVsCmdLineMap.keySet()) {
      for (ProcessConfigDTO processConfigDTOObj : processConfigDTOList) {
        if (isSearchAttrMatched(processConfigDTOObj, pid, pidVsCmdLineMap.get(pid))) {
          
          // if data structure has entry then it ll be upated or a new instance will be added in it 
          containerDTOObj = processInstanceInfoMap.get(processConfigDTOObj.getProcessName());
          if (containerDTOObj != null) {
            if (cmonLog.debugLevel > 3)
              cmonLog.debugLog(className, "getProcessInstanceInfoMap", "", "", "Add and Update new instance for process Name " + processConfigDTOObj.getProcessName() + " with pid " + pid + "and processInfoContainerDTOObj = " + containerDTOObj);
            addAndUpateNewInstance(containerDTOObj, processConfigDTOObj, pid, true);
          } else {
            if (cmonLog.debugLevel > 3)
              cmonLog.debugLog(className, "getProcessInstanceInfoMap", "", "", "New entry in processInstanceInfoMap for process Name " + processConfigDTOObj.getProcessName() + " with pid " + pid);
            containerDTOObj = new ProcessInfoContainerDTO();            
            addAndUpateNewInstance(containerDTOObj, processConfigDTOObj, pid, true);            
            processInstanceInfoMap.put(processConfigDTOObj.getProcessName(), containerDTOObj);
          }
          // Only direct children are taken. A grandchild is added only if its own parent pid is
          // itself in pidVsCmdLineMap.
          if (!processConfigDTOObj.getMonitorChild() || parentChildMap.get(String.valueOf(pid)) == null)
            continue;
          List<Integer> childs = parentChildMap.get(String.valueOf(pid));
          for (int i = 0; i < childs.size(); i++) {
            addAndUpateNewInstance(containerDTOObj, processConfigDTOObj, childs.get(i), false);
          }
        }
      }
    }

    if (cmonLog.debugLevel > 3)
      cmonLog.debugLog(className, "getProcessInstanceInfoMap", "", "", "Size of newPidList =  " + newPidList.size());
    // Queued pids become nodes only after the map traversal. Each takes the first non-present node
    // of its container, or a new one.
    for (int i = 0; i < newPidList.size(); i++) {
      addNewInstanceAndProcess(newPidList.get(i).getPid(), newPidList.get(i).getProcessInfoContainerDto(), newPidIsParentList.get(i));   //if false then its child.
    }
    
    if (cmonLog.debugLevel > 2) 
      cmonLog.debugLog(className, "getProcessInstanceInfoMap", "", "", "Content of ProcessInstanceInfoMap  = " + processInstanceInfoMap);
    return true;
  }

  // Type: 0,1,2,3,4
  private boolean isSearchAttrMatched(ProcessConfigDTO processConfigDTOObj, int pid, String cmdLine) {
    // Returns false for an unknown mode or on any exception.
    if (cmonLog.debugLevel > 3)
      cmonLog.debugLog(className, "isSearchAttrMatched", "", "", "Method called. Search mode = " + processConfigDTOObj.getSearchMode() + ", pid = " + pid + ", cmdLine = " + cmdLine);
    // Modes 1 and 4 read the pid file or run the command again for each pid checked. During a full
    // /proc scan, a mode 4 config therefore runs its command once per process.
    boolean isMatchFlagFound = false;

    try {
      // Mode 0 compares the configured text with the pid as a string, so "0123" never matches 123.
      if (processConfigDTOObj.getSearchMode() == 0 && processConfigDTOObj.getSearchAttribute().equals(String.valueOf(pid))) {
        isMatchFlagFound = true;
        if (cmonLog.debugLevel > 2)
          cmonLog.debugLog(className, "isSearchAttrMatched", "", "", "Search Attribute " + processConfigDTOObj.getSearchAttribute() + " with search mode " + processConfigDTOObj.getSearchMode() + " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
      } else if (processConfigDTOObj.getSearchMode() == 1 && getPidUsingFilePath(processConfigDTOObj.getSearchAttribute()) == pid) // If search attribute is pid file path
      {
        isMatchFlagFound = true;
        if (cmonLog.debugLevel > 2)
          cmonLog.debugLog(className, "isSearchAttrMatched", "", "", "Search Attribute " + processConfigDTOObj.getSearchAttribute() + " with search mode " + processConfigDTOObj.getSearchMode() + " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
      } else if (processConfigDTOObj.getSearchMode() == 4 && getPidUsingCommand(processConfigDTOObj.getSearchAttribute()) == pid) // If search attribute is command
      {
        isMatchFlagFound = true;
        if (cmonLog.debugLevel > 2)
          cmonLog.debugLog(className, "isSearchAttrMatched", "", "", "Search Attribute " + processConfigDTOObj.getSearchAttribute() + " with search mode " + processConfigDTOObj.getSearchMode() + " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
      } else if (processConfigDTOObj.getSearchMode() == 3)  //fullword search
      {
        // Modes 3 and 2 go through the same matchPattern call; any difference between them comes
        // only from the patterns held in the config.
        if (matchPattern(processConfigDTOObj.getPattern(), cmdLine)) {
          isMatchFlagFound = true;
          if (cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "isSearchAttrMatched", "", "", "Search Attribute " + processConfigDTOObj.getSearchAttribute() + " with search mode " + processConfigDTOObj.getSearchMode() + " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
        }
      } else if (processConfigDTOObj.getSearchMode() == 2)  //substring search
      {
        if (matchPattern(processConfigDTOObj.getPattern(), cmdLine)) {
          isMatchFlagFound = true;
          if (cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "isSearchAttrMatched", "", "", "Search Attribute " + processConfigDTOObj.getSearchAttribute() + " with search mode " + processConfigDTOObj.getSearchMode() + " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
        }
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "isSearchAttrMatched", "", "", "Exception caught : ", e);
      return false;
    }

    return isMatchFlagFound;
  }

  /**
   * Fetch pid, cmd line of that pid from the search attribute and save it in map.
   * 
   * @param configList
   * @throws IOException
   */
  private void getAndSetPidInStructure(List<ProcessConfigDTO> configList, String procDir) throws IOException {
    
    // Used when neither pattern search nor child monitoring is set. Resolves each config's pid
    // directly for modes 4, 0 and 1 without scanning /proc; pattern modes 2 and 3 fall to the
    // invalid-mode branch here.
    if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "getAndSetPidInStructure", "", "", "Method called ");    
    try {
      String cmdLine = "";
      int pid;
      for (ProcessConfigDTO dtoObj : configList) {
        if (dtoObj.getSearchMode() == 4) {    //Taking pid by running command
          pid = getPidUsingCommand(dtoObj.getSearchAttribute());
          if (pid == -1) { //invalid pid by running command
            cmonUtils.ns_log_event("CRITICAL", "Pid is not found by executing command " + dtoObj.getSearchAttribute());
            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "Pid is not found by executing command " + dtoObj.getSearchAttribute());
            continue;
          }
          // readfile returns "" when /proc/<pid> is gone, so a resolved pid of an exited process
          // is logged and left out of the map.
          cmdLine = readfile(procDir + pid + "/cmdline");
          if (!cmdLine.equals(""))
            pidVsCmdLineMap.put(pid, cmdLine);
          else 
            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "pid " + pid + " is not running.  command executed = " + dtoObj.getSearchAttribute());
          if (cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "getAndSetPidInStructure", "", "", "setting pid and cmdLine in pidVsCmdLine Map" + pidVsCmdLineMap);
        } else if (dtoObj.getSearchMode() == 0) {  // Taking pid from search attribute
          pid = getPidAsInteger(dtoObj.getSearchAttribute());
          if (pid == -1) { //invalid pid 
            cmonUtils.ns_log_event("CRITICAL", "The given pid is not Integer = " + dtoObj.getSearchAttribute());
            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "The given pid is not Integer =" + dtoObj.getSearchAttribute());
            continue;
          }
          cmdLine = readfile(procDir + pid + "/cmdline");
          if (!cmdLine.equals(""))
            pidVsCmdLineMap.put(pid, cmdLine);
          else
            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "pid " + pid + " is not running.");
          if (cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "getAndSetPidInStructure", "", "", "setting pid and cmdLine in pidVsCmdLine Map = " + pidVsCmdLineMap);

        } else if (dtoObj.getSearchMode() == 1) {   //Taking pid from search atttribute as path
          int pid1 = getPidUsingFilePath(dtoObj.getSearchAttribute());
          if (pid1 == -1) { //invalid pid 
            cmonUtils.ns_log_event("CRITICAL", "Unable to get pid from file = " + dtoObj.getSearchAttribute());
            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "Unable to get pid from file = " + dtoObj.getSearchAttribute());
            continue;
          }          
          cmdLine = readfile(procDir + pid1 + "/cmdline");
          if (!cmdLine.equals(""))
            pidVsCmdLineMap.put(pid1, cmdLine);
          else 
            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "Pid = " + pid1 + " is not running. Process pid file path  = " + dtoObj.getSearchAttribute() + " is not exists.");
          if (cmonLog.debugLevel > 1)
            cmonLog.debugLog(className, "getAndSetPidInStructure", "", "", "setting pid and cmdLine in pidVsCmdLine Map" + pidVsCmdLineMap);
        } else {
          cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "Invalid search mode = " + dtoObj.getSearchMode() + " for search Attribute  = " + dtoObj.getSearchAttribute());
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetPidInStructure", "", "", "Exception Occurred :", e);
    }
  }

  /**
   * Rebuilds pidVsCmdLineMap and parentChildMap from scratch on each call; pidVsProcDataMap is not
   * touched. Returns false on any exception.
   */
  public boolean getPidAndCmdLineOfProcDir(List<ProcessConfigDTO> processConfigDTOList) {
    int pid;
    String procDir = "/proc/";
    String cmdLine;
    if (cmonLog.debugLevel > 0)
      cmonLog.debugLog(className, "getPidAndCmdLineOfProcDir", "", "", "Method called." + processConfigDTOList);
    try {

      if (pidVsCmdLineMap == null)        //It is for storing pid vs cmdLine of the matched processes
        pidVsCmdLineMap = new HashMap<Integer, String>();
      if (parentChildMap == null)
        parentChildMap = new HashMap<String, List<Integer>>(); //structure for parent child relation
      if (newPidList == null)
        newPidList = new ArrayList<NewPidProcessInfoContainerDTO>();

      if (cmonLog.debugLevel > 1)
        cmonLog.debugLog(className, "getPidAndCmdLineOfProcDir", "", "", "Going to clear pidVsCmdLine Map ,cmdHashcodeVsPid Map and pidVsProcDataMap and newPidList.");

      pidVsCmdLineMap.clear();
      parentChildMap.clear();
      newPidList.clear();
      newPidIsParentList.clear();

      // The full scan is the costly path: every /proc entry is read and checked against every
      // config.
      if (isSearchPatternPresent || isChildMonitoringEnabled) {  // scan all pids of proc dir and match their cmdLine with the search attribute
        // If listFiles returns null, the loop throws and the method returns false.
        for (File file : new File(procDir).listFiles()) {
          if (new File(file.getAbsolutePath()).isDirectory()) {
            // Non-numeric entries such as "self" give -1 and are skipped.
            pid = getPidAsInteger(file.getName());

            if (pid > -1) {
              cmdLine = null;
              File f = new File(file.getAbsolutePath() + "/cmdline");
              // /proc cmdline separates arguments with NUL bytes, so patterns are matched against
              // that raw string.
              if (f.exists())
                                		cmdLine = new String(Files.readAllBytes(Paths.get(f.getAbsolutePath())));

              // A kernel thread has an empty cmdline. Whitespace-only content is also normalized
              // to "".
              if (cmdLine == null || cmdLine.trim().isEmpty()) {
                cmdLine = "";
              }
              
              // A pid is stored once, under the first config it matches; getProcessInstanceInfoMap
              // still checks it against all configs.
              for (ProcessConfigDTO dtoObj : processConfigDTOList) {
                if (isSearchAttrMatched(dtoObj, pid, cmdLine)) {
                  pidVsCmdLineMap.put(pid, cmdLine);
                  break;
                }
              }
              // Taking the parent chile relation
              if (isChildMonitoringEnabled && new File(file.getAbsolutePath() + "/status").exists()) {

                // Read PPid from /proc/<pid>/status file.
                String parentId = "";
                // SunOS uses a separate reader. Elsewhere, the value of the PPid field is the
                // token after ':'.
                if (CmonUtils.getOSName().startsWith("sunos"))
                  parentId = SunOSDataFetcher.fetchSpecificBytesFromBinaryFile((byte) 12, file.getAbsolutePath() + "/status");
                else
                  parentId = cmonUtils.fetchspecificindexStrFromFile(file.getAbsolutePath() + "/status", "PPid", ":", 1);

                // When no parent id can be read, the pid is left out of parentChildMap.
                if (parentId.equals(""))
                  continue;

                if (parentChildMap.get(parentId) != null) {
                  parentChildMap.get(parentId).add(pid);
                } else {
                  List<Integer> childPidList = new ArrayList<Integer>();
                  childPidList.add(pid);
                  parentChildMap.put(parentId, childPidList);
                }
              }
            }
          }
        }
      } else {  // only the pids given by the search attributes are read
        getAndSetPidInStructure(processConfigDTOList, procDir);
      }
      if (cmonLog.debugLevel > 2)
        cmonLog.debugLog(className, "getPidAndCmdLineOfProcDir", "", "", "content of pidVsCmdLine map = " + pidVsCmdLineMap + "\n" + "content of parentchild map  = " + parentChildMap + "\n");
    } catch (IOException e) {
      cmonLog.stackTraceLog(className, "getPidAndCmdLineOfProcDir", "", "", "IOException Occurred", e);
      return false;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getPidAndCmdLineOfProcDir", "", "", "Exception Occured", e);
      return false;
    }
    return true;
  }
  
  /**
   * Builds one output line per present instance, plus a DELETE_VECTOR line for instances that have
   * been absent long enough. On an exception, including a null processInstanceInfoMap, returns the
   * lines added so far.
   */
  public ArrayList<String> getData(int ddfInterval) {
    Integer pid = 0;
    String result = "";
    ArrayList<String> dataList = new ArrayList<String>();
    try {
      // An empty map only logs an event, and the returned list is empty.
      if (processInstanceInfoMap.size() == 0) {
        psDataEx.logEvent("Major", "No process instances found.");
      }
      for (Map.Entry outerEntry : processInstanceInfoMap.entrySet()) {
        ProcessInfoContainerDTO infoContainerDTO = (ProcessInfoContainerDTO) outerEntry.getValue();

        LinkedList<ProcessPerInstanceInfo> infoList = infoContainerDTO.getProcessInfoObjList();
        if (infoList != null) {
          for (Iterator infoLItr = infoList.iterator(); infoLItr.hasNext();) { 
            
            ProcessPerInstanceInfo infoObj = (ProcessPerInstanceInfo) infoLItr.next();
            // A node with pid -1 stays in the list so a later new pid can take it over.
            if (infoObj.getPid() == -1) { // if pid of this node is deleted by merging method then no need to get data from map
              if (cmonLog.debugLevel > 2)
                                            cmonLog.debugLog(className, "getPidAndCmdLineOfProcDir", "", "", "Warning: Pid is deleted from perInstanceInfo we are not deleting as we will reuse. PerInstanceInfo = " + infoObj);
              infoObj.setPresent(false); // set false for next update
              continue;
            }
            ProcessDataDTO dataObj = (ProcessDataDTO) pidVsProcDataMap.get(infoObj.getPid());
            if (dataObj == null && infoObj.isPresent()) {
              if (cmonLog.debugLevel > 2)
                                            cmonLog.debugLog(className, "getData", "", "", "PID = " + infoObj.getPid() + ", pidVsProcDataMap = " + pidVsProcDataMap);
              continue;  // its not supposed to be null
            }
            
            // Cleared so the next cycle collects this pid again.
            String tempResult = null;
            if (dataObj != null) {
              dataObj.setDataFilled(false);
              dataObj.setProcessCrashReportData(infoObj.getErrorLogFile());
              tempResult = dataObj.getDataResultByGdf(ddfInterval);
            }
            if(infoObj.isPresent()) {
                            infoObj.setDelVecCount(0);                 //if it is present then no more intention to delete it
              if(infoObj.isIsfirstTime()) {
                // The vector name is sent only on the first report. For example, seqId 3 with
                // vector "tomcat" gives "3:tomcat|<data>", and later cycles give "3|<data>".
                result = infoObj.getSeqId() + ":" + infoObj.getVecName() + "|" + tempResult;
                infoObj.setIsfirstTime(false);
              }  else {
                result = infoObj.getSeqId() + "|" + tempResult;                
              }
              dataList.add(result);
              if(cmonLog.debugLevel > 2)
                                            cmonLog.debugLog(className, "getPidAndCmdLineOfProcDir", "", "", "Added data in the list for pid " + infoObj.getPid() + ", dataLine = " + dataList.get(dataList.size() - 1));
            } else {
              // Absent this cycle, so delVecCount grows by one for this getData call.
              infoObj.inrcDelVecCount();              
              // At exactly vecPersistCount (default 5), the data is marked -1 and one line such as
              // "DELETE_VECTOR|3:tomcat\n" is sent.
              if(infoObj.getDelVecCount() == vecPersistCount) {
                if (dataObj != null)
                  dataObj.setMarkedDeletable((byte) -1);
                String deleteVector = "DELETE_VECTOR|" + infoObj.getSeqId() + ":" + infoObj.getVecName() + "\n";
                dataList.add(deleteVector);
                if (cmonLog.debugLevel > 0)
                                                cmonLog.debugLog(className, "getData", "", "", "Sending delete vector messsage for " + deleteVector);
              } else if(infoObj.getDelVecCount() >= nodePersistCount) {   // if reached to a level that collector can reuse it 
                                            // Once the count reaches nodePersistCount (default
                                            // 60), the node is dropped, and its seqId and child
                                            // count go back to the queues for reuse.
                                            seqIdReUsedQueue.add(infoObj.getSeqId());                
                                            if(cmonLog.debugLevel > 0)
                                                cmonLog.debugLog(className, "getData", "", "", "Added sequence id = " + infoObj.getSeqId() + " in sequence ID reuse Queue. Elements in Queue is = " + seqIdReUsedQueue.toString());
                                            if((infoContainerDTO.getProcessIDChildCountMap() != null) && (infoContainerDTO.getProcessIDChildCountMap().get(infoObj.getPid()) != null)) {
                                                infoContainerDTO.getChildcountpreserver().add(infoContainerDTO.getProcessIDChildCountMap().get(infoObj.getPid()));
                                                if(cmonLog.debugLevel > 3)
                                                  cmonLog.debugLog(className, "getData", "", "", "Added child  id = " + infoContainerDTO.getChildcountpreserver().peek() + " in child ID reuse Queue.");
                                            }
                                            if((infoContainerDTO.getProcessIDChildCountMap() != null) && (infoContainerDTO.getProcessIDChildCountMap().get(infoObj.getPid()) != null))
                                                infoContainerDTO.getProcessIDChildCountMap().remove(infoObj.getPid());
                                            if((infoContainerDTO.getProcessIdDupCountMap() != null) && (infoContainerDTO.getProcessIdDupCountMap().get(infoObj.getPid()) != null))
                                                infoContainerDTO.getProcessIdDupCountMap().remove(infoObj.getPid());                
                                            // Removal goes through the iterator, which avoids
                                            // ConcurrentModificationException. The continue skips
                                            // setPresent because the node is gone.
                                            infoLItr.remove();                  //We can delete node no concerned if not marked
                                            continue;
              } else {
                // Any other absent count marks the data 1.
                if (dataObj != null)
                  dataObj.setMarkedDeletable((byte) 1);
                if (cmonLog.debugLevel > 0)
                                                cmonLog.debugLog(className, "getData", "", "", "Increased delete count for vector = " + infoObj.getVecName() + ", Sequence id = " + infoObj.getSeqId() + ", isPresent = " + infoObj.isPresent() + ", pid = " + infoObj.getPid() + ", del count = " + infoObj.getDelVecCount());
              }
            }
            // Every kept node starts the next cycle as absent until a discovery pass marks it
            // present again.
            infoObj.setPresent(false); // set false for next update
          }
        }
      }
      // Entries marked -1 leave the map here; the others are reset with their flag, 0 or 1.
      for (Integer key : Utils.getKeySet(pidVsProcDataMap)) {
        pid = key.intValue();                       //get all pids from  pidVsProcDataMap structure
        ProcessDataDTO procdata = pidVsProcDataMap.get(pid);
        if(procdata.getMarkedDeletable() == -1)
                                        pidVsProcDataMap.remove(pid);          // if marked as completely deletable then remove it
        else
                                        procdata.reset(procdata.getMarkedDeletable());   //rest data on the basis of flag set
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getData", "", "", "Exception caught while setting data : ", e);
    }
    return dataList;
  }
  
  public boolean isSearchPatternPresent() {
    return isSearchPatternPresent;
  }

  //If Search Pattern or monitor child is enable then We will parse all process of server, And read the status file and get command line from cmdline file path for it. But it will be 
  // time taking process if there is search pattern.
  public void setSearchPatternPresent(boolean isPresent) {
    isSearchPatternPresent = isPresent;
  }

  public boolean isChildMonitoringEnabled() {
    return isChildMonitoringEnabled;
  }

  // If child monitoring is enable then We will parse all process of server, And read the status file and get command line.
  public void setChildMonitoringEnabled(boolean isGoingToSetBoolean) {
    isChildMonitoringEnabled = isGoingToSetBoolean;
  }

  /**
   * Any non-numeric text, including null, gives -1, and so does the text "-1".
   */
  private int getPidAsInteger(String pidStr) {
    try {
      return Integer.parseInt(pidStr);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Returns "" for a null or empty name or a missing file, so callers cannot tell a missing file
   * from an empty one. Content is returned whole, with no trimming.
   */
  private String readfile(String fileName) throws IOException {
    if (fileName == null || fileName.equals("") || (!(new File(fileName).exists()))) {  // pid would not exists if child process has entry but parent pid has terminated and child are running as independent processes
      if (cmonLog.debugLevel > 1)
        cmonLog.debugLog(className, "readfile", "", "", "File not exists" + fileName);
      return "";
    }
    return new String(Files.readAllBytes(Paths.get(fileName)));
  }

  /**
   * Every pattern must be found somewhere in the command line (find, not a full match). An empty
   * list matches every command line.
   */
  private boolean matchPattern(ArrayList<Pattern> patternList, String cmdLine) {
    if (cmonLog.debugLevel > CmonLog.DEBUG)
      cmonLog.debugLog(className, "matchPattern", "", "", "matchPattern method called for command line =  " + cmdLine + " Pattern = " + patternList.toString());
    for (Pattern pattern : patternList) {
      Matcher mat = pattern.matcher(cmdLine);
      if (!mat.find())  // every pattern has to be found in the command line
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Gets ErrorFile name from command line passed with java binary. Only finds -XX:ErrorFile of java binary at present
   * 
   * @param pid
   * @param processPerInstanceInfoObj
   */
  private void setErrorFile(String pid, ProcessPerInstanceInfo processPerInstanceInfoObj) {
    // The default is /tmp/hs_err_pid<pid>.log; for example, pid "4321" gives
    // /tmp/hs_err_pid4321.log. The pid must be numeric, or parseInt throws to the caller.
    String cmdLine = "", errorFileName = "/tmp/hs_err_pid%p.log".replace("%p", pid);
    if (pidVsCmdLineMap.get(Integer.parseInt(pid)) != null)
      cmdLine = pidVsCmdLineMap.get(Integer.parseInt(pid));

    // The first word starting with -XX:ErrorFile wins. For example,
    // "-XX:ErrorFile=/var/log/err_%p.log" with pid 4321 gives /var/log/err_4321.log.
    String[] words = cmdLine.split("\\s+");
    for (String word : words) {
      if (word.startsWith("-XX:ErrorFile")) {
        errorFileName = word.split("\\=")[1].replace("%p", pid); // Get path from it
        break;
      }
    }
    processPerInstanceInfoObj.setErrorLogFile(errorFileName);
  }

  // Create new object of NewPidProcessInfoContainerDTO and then add it into
  // newPidList
  private void addNewInstanceInList(int pid, ProcessInfoContainerDTO processInfoContainerDTOObj) {
    // Deferred add: getProcessInstanceInfoMap drains newPidList only after it has finished
    // traversing processInstanceInfoMap.
    try {

      if (cmonLog.debugLevel > 0) {
        cmonLog.debugLog(className, "addNewInstanceInList", "", "", "Method called. Going to add new pid in newPidList =  " + pid + ", processInfoContainerDTOObj = " + processInfoContainerDTOObj);
      }
      NewPidProcessInfoContainerDTO newPidProcessInfoContainerDTOObj = new NewPidProcessInfoContainerDTO();
      newPidProcessInfoContainerDTOObj.setPid(pid);
      newPidProcessInfoContainerDTOObj.setProcessInfoContainerDto(processInfoContainerDTOObj);
      newPidList.add(newPidProcessInfoContainerDTOObj);

      if(cmonLog.debugLevel > 0)
        cmonLog.debugLog(className, "addNewInstanceInList", "", "", " NewPidList value is  = " + newPidList);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "addNewInstanceInList", "", "", "Exception in adding new pid to newPidList ", e);
    }

  }

  //This method add new pids as new node in the structure
  private void addNewInstanceAndProcess(int pid, ProcessInfoContainerDTO processInfoContainerDTOObj, boolean isParent) {
    try {
      
      ProcessPerInstanceInfo processPerInstanceInfoObj = null;
      if (cmonLog.debugLevel > 0)
        cmonLog.debugLog(className, "addNewInstanceAndProcess", "", "", "Adding new process with pid " + pid + ".Process Info Object List is " + processInfoContainerDTOObj.getProcessInfoObjList());
      // A node not present this cycle is reused with its seqId and vector name; only the pid, type
      // and command hash are replaced.
      if (processInfoContainerDTOObj.getProcessInfoObjList() != null) {
        for (ProcessPerInstanceInfo tempProcessPerInstanceInfoObj : processInfoContainerDTOObj.getProcessInfoObjList()) {
          if (!tempProcessPerInstanceInfoObj.isPresent()) {
            processPerInstanceInfoObj = tempProcessPerInstanceInfoObj;
            if (pidVsProcDataMap.get(processPerInstanceInfoObj.getPid()) != null)
              pidVsProcDataMap.get(processPerInstanceInfoObj.getPid()).setMarkedDeletable((byte) -1);
            if (cmonLog.debugLevel > 0)
                            cmonLog.debugLog(className, "addNewInstanceAndProcess", "", "", "Found available node = " + processPerInstanceInfoObj);
            break;
          }
        }
      }
      if (processPerInstanceInfoObj == null) {
        processPerInstanceInfoObj = new ProcessPerInstanceInfo();        
        // A freed seqId is reused before the counter advances, which keeps the ids compact.
        if(!seqIdReUsedQueue.isEmpty()) {           // if queue is not empty then reuse this seq id and poll the queue
                          if(cmonLog.debugLevel > 0)
                            cmonLog.debugLog(className, "addNewInstanceAndProcess", "", "", "Reusing sequence id  = " + seqIdReUsedQueue.peek() + " from Sequence Id Queue");
                          processPerInstanceInfoObj.setSeqId(seqIdReUsedQueue.poll());
        } else
          processPerInstanceInfoObj.setSeqId(seqId++);      // by default seqID will be 0 for this obj, set it by incrementing it. 
        String processName = processInfoContainerDTOObj.getProcessConfigDto().getProcessName();
        processInfoContainerDTOObj.addInList(processPerInstanceInfoObj);
        // With appliance monitoring, every instance uses the bare process name as its vector name.
        // Otherwise, the container builds the name from the pid, monitorChild and isParent.
        if (psDataEx.isApplianceMonEnabled)
          processPerInstanceInfoObj.setVecName(processName);
        else {
          if (cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "addNewInstanceAndProcess", "", "", "Going to update vector Name for pid = " + pid);
          //Set vector name
          processPerInstanceInfoObj.setVecName(processInfoContainerDTOObj.getAndSetVectorName(processName, pid, processInfoContainerDTOObj.getProcessConfigDto().getMonitorChild(), isParent));
        }
      }
      processPerInstanceInfoObj.setPresent(true);
      processPerInstanceInfoObj.setPid(pid);
      processPerInstanceInfoObj.setProcessType(cmonUtils.fetchspecificindexStrFromFile("/proc/" + pid + "/comm", "java", "\\s+", 0));

      // Child pids that matched no config are not in pidVsCmdLineMap, so their cmdline is read
      // from /proc. If the process has exited, that read throws and no data is collected for it.
      if (pidVsCmdLineMap.get(pid) != null) {
        if (cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "addNewInstanceAndProcess", "", "", "Setting hashcode = " + pidVsCmdLineMap.get(pid).hashCode() + "  for pid = " + pid + " in per Instance info Object");
        processPerInstanceInfoObj.setCmdLineHashCode(pidVsCmdLineMap.get(pid).hashCode());
      } else {
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")));
        processPerInstanceInfoObj.setCmdLineHashCode(cmdline.hashCode());
      }

      if (cmonLog.debugLevel > 0)
        cmonLog.debugLog(className, "addNewInstanceAndProcess", "", "", "Added new process with vector Name = " + processPerInstanceInfoObj.getVecName() + ", pid = " + pid + ", isParent = " + isParent);
      populateProcessData(pid);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "addNewInstanceAndProcess", "", "", "Exception caught while adding new instances : ", e);
    }
  }

  /**
   * Creates the data object for an unseen pid. A pid already filled this cycle is skipped, so a
   * pid listed under several processes is collected only once per cycle.
   */
  private void populateProcessData(int pid) {
    try {
      if (cmonLog.debugLevel > 0)
        cmonLog.debugLog(className, "populateProcessData", "", "", "Populating and processing data for  pid " + pid);
      ProcessDataDTO dataObj = null;
      if (pidVsProcDataMap.get(pid) == null) {
        // The factory gets the interval from psDataEx, and ticks are set before the first read.
        dataObj = ProcessDataDTOFactory.getDataDTO(cmonLog, cmonUtils, ((cm_ps_data_ex_v3)psDataEx).interval, dataExtractor);
        dataObj.setTicks(psDataEx.getTicks());
      } else
        dataObj = pidVsProcDataMap.get(pid);
      if (!dataObj.isDataFilled()) {
        populateProcessData(pid, dataObj);
      } else {
        if (cmonLog.debugLevel > 0)
          cmonLog.debugLog(className, "populateProcessData", "", "", " Data is already filled for  pid " + pid);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "populateProcessData", "", "", "Exception in populating data for pid " + pid, e);
    }
  }

}
