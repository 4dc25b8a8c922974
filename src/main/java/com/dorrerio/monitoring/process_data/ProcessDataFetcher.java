/*
 * Finds monitored processes under /proc and turns their per-process readings into data lines for a
 * monitor, one cycle at a time. Each cycle, getPidAndCmdLineOfProcDir rebuilds the
 * pid-to-command-line and parent-to-children maps, either by scanning /proc against the search
 * configs or by resolving pids from the search attributes. getProcessInstanceInfoMap then files
 * matched pids and their children into per-process-name containers, reuses nodes or queues new
 * pids, and fills one data object per pid. getData emits one line per present node, ages absent
 * nodes into delete-vector messages and removal, and prunes the data map. The containers, the data
 * map, the sequence counter and the reuse queue persist across cycles.
 */
package com.dorrerio.monitoring.process_data;

import com.dorrerio.monitoring.common.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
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

/**
 * One instance keeps the whole monitoring state, so the three public steps must be called on the
 * same object in this order: getPidAndCmdLineOfProcDir, getProcessInstanceInfoMap, getData. Each
 * step reads structures that the previous one filled.
 */
public class ProcessDataFetcher implements ProcessDataMonConstants
{
                    /*
                     * parentChildMap Structure.
                     *  ____________________________________________________
                     * |       Parent Pid       |  list of Pid of children  |
                     * ---------------------------------------------------- 
                     *  |       ppid-1           | pid-1 , pid-2 , pid-3     | 
                     * --------------------------------------------------- -
                     */
    private String className = "ProcessDataFetcher";
    /**
     * When this is true, or when child monitoring is on, getPidAndCmdLineOfProcDir reads every
     * /proc entry instead of resolving pids from the search attributes. On the other path, pattern
     * modes 2 and 3 get no pids of their own.
     */
    boolean isSearchPatternPresent = false;
    /**
     * Also forces the full /proc scan, and makes that scan read each process's parent pid into
     * parentChildMap. Without it, parentChildMap stays empty after the clear and no children are
     * added to any container.
     */
    boolean isChildMonitoringEnabled = false;
    int vecPersistCount = 5; // Number of interval after which wait for vector to come back is given up and delete the vector.
    int nodePersistCount = 60; // Number of interval after which wait for node to be reused..
    /**
     * Logging and helper services; cmonUtils also raises CRITICAL events and reads single fields
     * out of files for this class.
     */
    protected CmonLog cmonLog = null;
    protected CmonUtils cmonUtils = null;
    /**
     * Supplies the data version and the appliance flag, read by populateProcessData and
     * addNewInstanceAndProcess, and the interval and tick value used when a data object is
     * created.
     */
    cm_ps_data_ex_v3 cm_ps_data_ex_v3 = null;
    /**
     * Next fresh sequence id. It grows only when seqIdReUsedQueue is empty, so freed ids are
     * handed out before new ones.
     */
    int seqId = 0;
    /**
     * Cleared and refilled each cycle by getPidAndCmdLineOfProcDir. Values are the raw /proc
     * cmdline text, NUL separators included.
     */
    HashMap<Integer, String> pidVsCmdLineMap = null; // structure contain pid as key and value is command line.
    /**
     * Keys are parent pids held as strings, so lookups build the key with String.valueOf(pid) and
     * must match the text read from the status file exactly.
     */
    HashMap<String, List<Integer>> parentChildMap = null; // Structure containing parent as a key and child's pids as value 
    /**
     * Created once and not cleared in this file, so nodes, their sequence ids and their vector
     * names survive from cycle to cycle for getData to walk.
     */
    HashMap<String, ProcessInfoContainerDTO> processInstanceInfoMap = null; // Structure to map process Name to its container DTO, used to get data from each ProcessDataDTO and storing for each PID and its vector.
    /**
     * An entry lives until getData's closing pass finds it marked -1. The mark is 0 after a fill,
     * 1 for an absent node below the thresholds, and -1 once the vector is deleted or the node is
     * taken over by another pid.
     */
    ConcurrentHashMap<Integer, ProcessDataDTO> pidVsProcDataMap = new ConcurrentHashMap<Integer, ProcessDataDTO>(); // Structure to map pid to it's Data
    
    /**
     * FIFO of sequence ids freed when getData drops a node; addNewInstanceAndProcess polls it
     * before falling back to seqId.
     */
    Queue<Integer> seqIdReUsedQueue = new LinkedList<Integer>(); // Queue to store Used/reuses sequence id able to get again in reused if needed.
    /**
     * Cleared each cycle; each entry pairs a queued pid with the container it must join in the
     * second pass of getProcessInstanceInfoMap.
     */
    ArrayList<NewPidProcessInfoContainerDTO> newPidList = null; // structure to plug in new pids, 
    /**
     * Cleared together with newPidList at the start of each cycle and appended right after it,
     * which keeps the two lists index-aligned.
     */
    private ArrayList<Boolean> newPidIsParentList = new ArrayList<Boolean>(); // isParent of each newPidList entry, same index


    /**
     * Only stores the collaborators; the lookup maps and newPidList are created by
     * getPidAndCmdLineOfProcDir. Called earlier, getProcessInstanceInfoMap throws on the null
     * pidVsCmdLineMap, and getData returns an empty list until processInstanceInfoMap exists.
     */
    public ProcessDataFetcher(CmonLog cmonLog, CmonUtils cmonUtils, cm_ps_data_ex_v3 cm_ps_data_ex_v3)
    {
        this.cmonLog = cmonLog;
        this.cmonUtils = cmonUtils;
        this.cm_ps_data_ex_v3 = cm_ps_data_ex_v3;
    }

 /*
     * @see getter and setters of vector persist count.
     */
    public int getVecPersistCount()
    {
        return vecPersistCount;
    }

    /**
     * Read live by getData and addNewInstanceAndProcess, so a change applies from the next node
     * examined. addNewInstanceAndProcess skips its isFirstTime reset while the value is not
     * positive.
     */
    public void setVecPersistCount(int vecPersistCount)
    {
        this.vecPersistCount = vecPersistCount;
    }
    /*
     * This function will extract pid, if search mode is 4, using executing a specified command i.e. ps -aef|grep java..
     */

    public int getPidUsingCommand(String command) 
    {

        // Runs the command through /bin/sh -c, so pipes and other shell syntax work, and takes the
        // first non-empty output line as the pid. Output "\n4321\n" gives 4321, while text such as
        // "4321 java" fails to parse and gives -1.
        BufferedReader bufferedReader = null;
        String data = "";
        String line = null;
        try 
        {
            Process fileProcess = Runtime.getRuntime().exec(new String[]
                    {
                        "/bin/sh", "-c", command
                    });

            if (fileProcess == null)
                return -1;

            bufferedReader = new BufferedReader(new InputStreamReader(fileProcess.getInputStream()));
            // Stops at the first non-empty line. If the stream ends first, line is null,
            // Integer.parseInt throws NumberFormatException inside getPidAsInteger, and the result
            // is -1.
            while ((line = bufferedReader.readLine()) != null) 
            {
                 if(line.equals(""))
                    continue;
                else
                    break;
            }

        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getPidUsingCommand", "", "", "Exception Occurred", e);
            // Any failure to start the command or read its output yields -1, the same value
            // callers treat as pid not found.
            return -1;
        }finally
        {
            try 
            {
                // A failure while closing the reader is only logged; the line already read is
                // still parsed and returned.
                if(bufferedReader != null) bufferedReader.close();
            }
            catch(IOException e)
            {
                cmonLog.stackTraceLog(className, "getPidUsingCommand", "", "", "IOException Occurred", e);
            }
            
        }
        return getPidAsInteger(line);
    }

    /*
     * This function will give Pid using file, this file has be provided user.
     * It will return -1 if pid is not valid.
     */
   
    public int getPidUsingFilePath(String file) 
    {
         // Returns the pid written in the file, with newlines removed: a file holding "4321\n"
         // gives 4321. A missing file, an empty file or unparsable content gives -1, and every
         // exception is logged and mapped to -1.
         if(cmonLog.debugLevel>0)cmonLog.debugLogAlways(className, "getPidUsingFilePath", "", "", "Method called. filePath = "+file);
        try 
        {
            File f = new File(file);

            if (!f.exists())
                return -1;

            // readfile is called twice, once for the emptiness test and again for the parse, so a
            // file that changes in between is parsed as it reads the second time.
            if (readfile(file).equals(""))  return -1;

            // Only "\n" is stripped, so a trailing "\r" or space makes parseInt throw and the
            // method return -1.
            return Integer.parseInt(readfile(file).replace("\n", ""));
        } 
        catch (NumberFormatException e) 
        {
            cmonLog.stackTraceLog(className, "getPidUsingFilePath", "", "", "NumberFormatException :", e);
            return -1;
        }
        catch(IOException io)
        {
            cmonLog.stackTraceLog(className, "getPidUsingFilePath", "", "", "IOException Occurred while reading pid File "+file, io);
            return -1;
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "getPidUsingFilePath", "", "", "Exception Occurred while reading pid File "+file, e);
            return -1;
        }
        
    }

    /**
     * First pass for one matched pid. If a node in the container already holds the pid, that node
     * is refreshed in place and nothing is queued; otherwise the pid is queued once per container,
     * with its isParent flag, for addNewInstanceAndProcess. getProcessInstanceInfoMap passes true
     * for a matched pid and false for its children, and every exception here is logged and
     * swallowed.
     */
    public void addAndUpateNewInstance(ProcessInfoContainerDTO processInfoContainerDto, ProcessConfigDTO processConfigDto, int pid, boolean isParent) {
        
        if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "addAndUpateNewInstance","","","Method called.");
        ProcessPerInstanceInfo processPerInstanceInfo = null;
        try
        {
            if ( processInfoContainerDto.getProcessInfoObjList() != null)
            {
                for(ProcessPerInstanceInfo processPerInstanceInfoObj :  processInfoContainerDto.getProcessInfoObjList())
                {                    
                   // The condition holds exactly when the node's pid equals pid, whatever
                   // pidVsCmdLineMap holds, so only a node already holding this pid is taken here.
                   if((processPerInstanceInfoObj.getPid() == pid || pidVsCmdLineMap.get(processPerInstanceInfoObj.getPid()) == null) && processPerInstanceInfoObj.getPid() == pid)
                   {
                        if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "addAndUpateNewInstance","","","Reusing pid "+pid);
                        // A node already marked present in this collection is taken but not touched again.
                        if (processPerInstanceInfoObj.isPresent()) { processPerInstanceInfo = processPerInstanceInfoObj; continue; }


                        if(processPerInstanceInfoObj.getPid() == pid )
                        {
                            processPerInstanceInfo = processPerInstanceInfoObj; 
                        }
                        else
                        {
                            processPerInstanceInfo = processPerInstanceInfoObj; // First reuse it then set it again.
                        }

                        processPerInstanceInfo.setPid(pid);

                        // Nodes whose process type is non-empty, as set from /proc/<pid>/comm in
                        // addNewInstanceAndProcess, get their error log path rebuilt from the
                        // command line before the data refresh.
                        if (! processPerInstanceInfo.getProcessType().equals("")) // process with HotSpot jvm
                        {              
                            // A non-numeric old pid string makes setErrorFile throw
                            // NumberFormatException, which ends this call in the catch below
                            // before the node is marked present.
                            setErrorFile(processPerInstanceInfo.getOldPid(), processPerInstanceInfo);
                        }
                        processPerInstanceInfo.setPresent(true); // setting present to tru so his entry will not be deleted .
                        // populateProcessData(int) reuses this pid's object from pidVsProcDataMap,
                        // so the node keeps reporting the same data object it had in earlier
                        // cycles.
                        populateProcessData(pid);
                   }
                }
            }

            // processPerInstanceInfo is set only when some node already held the pid, so a
            // non-null value means the pid needs no new node.
            if (processPerInstanceInfo != null) return; // Done with adding and updating new instance.

            if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "addAndUpdateNewInstance","","","New pid is "+pid);
            // A pid both matched and a child of a matched pid is queued once.
            for (NewPidProcessInfoContainerDTO queuedPid : newPidList)
            {
                if (queuedPid.getPid() == pid && queuedPid.getProcessInfoContainerDto() == processInfoContainerDto) return;
            }
            // The config is attached here because addNewInstanceAndProcess reads the process name
            // and the child flag from it. Configs with the same process name share one container,
            // and the config queued last is the one kept.
            processInfoContainerDto.setProcessConfigDto(processConfigDto);

            // The two appends must stay paired, since getProcessInstanceInfoMap reads
            // newPidIsParentList by the same index as newPidList.
            addNewInstanceInList(pid, processInfoContainerDto);
            newPidIsParentList.add(isParent);
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "addAndUpateNewInstance","","","Exception occurred :", e);
        }

       
    }

    /**
     * Reads the metrics chosen by cm_ps_data_ex_v3.version into processData and stores it under
     * pid. Version 1 reads CPU time, virtual memory and RSS; 2 and 4 add CPU and memory
     * percentages and thread counts; 3 and 5 further add the open-file limits, count and
     * percentage; 6 reads only the I/O counters; any other value reads everything.
     */
    private void populateProcessData(int pid, ProcessDataDTO processData) 
    {
        
        if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "populateProcessData","","","setting Data for pid "+pid);
        try
        {
            // The flag is set first, so populateProcessData(int) skips this pid for the rest of
            // the cycle even if a read below throws. getData clears the flag after reporting.
            processData.setDataFilled(true);
            processData.setElapsedTime(pid);
            if (cm_ps_data_ex_v3.version == 1) 
            { // version 1
                processData.setCPUTime(pid);
                processData.setVirtualMemory(pid);
                processData.setRSS(pid);

            } else if (cm_ps_data_ex_v3.version == 2 || cm_ps_data_ex_v3.version == 4) { // version 2
                processData.setCPUTime(pid);
                processData.setVirtualMemory(pid);
                processData.setRSS(pid);
                // The percentage setters take no pid and, in every branch that has them, run after
                // the CPU, memory and open-file reads of that branch.
                processData.setCPUTimePCT();
                processData.setMemPct();

                processData.setThreadCounts(pid);

            } else if (cm_ps_data_ex_v3.version == 5 || cm_ps_data_ex_v3.version == 3) { // version 5
                processData.setCPUTime(pid);
                processData.setVirtualMemory(pid);
                processData.setRSS(pid);
                processData.setCPUTimePCT();
                processData.setMemPct();

                processData.setThreadCounts(pid);

                processData.setOpenFileHardLimit(pid);
                processData.setOpenFileSoftLimit(pid);

                processData.setOpenFileCount(pid);

                processData.setOpenFilePCT();
            } else if (cm_ps_data_ex_v3.version == 6) { //version 6 for io monitoring only
                processData.setIoRead(pid);
                processData.setIoWrite(pid);
                processData.setIoCancel(pid);
                processData.setIoDelay(pid);
            } else {
                processData.setCPUTime(pid);
                processData.setVirtualMemory(pid);
                processData.setRSS(pid);
                processData.setCPUTimePCT();
                processData.setMemPct();

                processData.setThreadCounts(pid);

                processData.setOpenFileHardLimit(pid);
                processData.setOpenFileSoftLimit(pid);

                processData.setOpenFileCount(pid);

                processData.setOpenFilePCT();

                processData.setIoRead(pid);
                processData.setIoWrite(pid);
                processData.setIoCancel(pid);
                processData.setIoDelay(pid);

            }
             // A fill overwrites any earlier mark, so an entry marked -1 earlier in this cycle
             // survives getData's pruning if its pid is filled again afterward.
             processData.setMarkedDeletable((byte) 0); // clear the deletion mark
             if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "populateProcessData","","","Setting Data for pid "+pid+ " Data = "+processData);
            // A new object enters pidVsProcDataMap only here; if a read above throws first, that
            // object is dropped. For an existing object, the put stores the same object again.
            pidVsProcDataMap.put(pid, processData);
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "setProcessData","","","NumberFormatException Occurred :", e);
        }
    }
    /*
     * This function will categorize the pids of pidVsCmdLineMap according to process Names.
     *  It will return a structure, processInstanceInfoMap, which contain a map of process name and its container(ProcessInfoContainerDto)
     *  if there are more than one instance of single process, then this processInfoContainerDto contain a List of objects of
     *  PerInstanceInfo,which will contain the info of each pid and its sequence id. 
     *  
     */

    public boolean getProcessInstanceInfoMap(List<ProcessConfigDTO> processConfigDTOList) 
    {
        // Two passes per cycle. First, every pid in pidVsCmdLineMap is tested against every
        // config, and matched pids, plus their children when the config monitors children, go
        // through addAndUpateNewInstance. Then each queued pid is given a node by
        // addNewInstanceAndProcess. A pid matching two configs is handled once for each.
        if (processInstanceInfoMap == null)
        {
            processInstanceInfoMap = new HashMap<String, ProcessInfoContainerDTO>();
        }
        if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "getProcessInstanceInfoMap", "", "", "Method Called. processConfigDTOList = "+processConfigDTOList);
        ProcessInfoContainerDTO processInfoContainerDTOObj=null;

        // Matching is run again here because pidVsCmdLineMap records only that some config
        // matched. For modes 1 and 4, each test reads the pid file or runs the command again, once
        // per pid and config pair.
        for (Integer pid : pidVsCmdLineMap.keySet()) 
        {
            for(ProcessConfigDTO processConfigDTO : processConfigDTOList)
            {
                if (isSearchAttrMatched(processConfigDTO, pid, pidVsCmdLineMap.get(pid))) 
                {
                    processInfoContainerDTOObj = processInstanceInfoMap.get(processConfigDTO.getProcessName());
                    if ( processInfoContainerDTOObj != null) // entry found hence we need to add the pid in existing List.
                    {
                        if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "getProcessInstanceInfoMap", "", "", "Add and Update new instance for process Name "+processConfigDTO.getProcessName()+" with pid "+pid+ "and processInfoContainerDTOObj = "+processInfoContainerDTOObj);
                        addAndUpateNewInstance(processInfoContainerDTOObj, processConfigDTO, pid, true); // this method will add new instance and update if anything is changed.
                    } 
                    else // creating a new Entry
                    {
                        if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "getProcessInstanceInfoMap", "", "", "New entry in processInstanceInfoMap for process Name "+processConfigDTO.getProcessName()+" with pid "+pid);
                        processInfoContainerDTOObj = new ProcessInfoContainerDTO();
                        // processInfoContainerDTOObj now names the new container, which the child
                        // loop below also fills; the container is put in the map after its first
                        // pid was queued.
                        addAndUpateNewInstance(processInfoContainerDTOObj, processConfigDTO, pid, true); // adding new pid in ProcessInfoContainerDTO

                        processInstanceInfoMap.put(processConfigDTO.getProcessName(), processInfoContainerDTOObj);
                    }
                    // Only direct children listed in parentChildMap are added, not their
                    // descendants, and that map is filled only when child monitoring is enabled.
                    if(processConfigDTO.getMonitorChild() && (parentChildMap.get(String.valueOf(pid))) != null)
                    {
                        List<Integer> childpids = parentChildMap.get(String.valueOf(pid));

                        for(int j = 0; j < childpids.size(); j++)
                        {
                           
                            // Children join the parent's container with isParent false, even when
                            // no config matched them and they have no entry in pidVsCmdLineMap.
                            addAndUpateNewInstance(processInfoContainerDTOObj, processConfigDTO, childpids.get(j), false);
                            
                        }
                    }
                    
                }
            }
        }
        if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "getProcessInstanceInfoMap", "", "", "Size of newPidList =  "+newPidList.size());
        // Runs only after every pid was tested, so all nodes refreshed in place are already marked
        // present and cannot be taken as free nodes by a new pid.
        for(int i = 0; i < newPidList.size(); i++)
        {
            // isParent is the one the pid was matched with: false for a child of a matched process.
            addNewInstanceAndProcess(newPidList.get(i).getPid(), newPidList.get(i).getProcessInfoContainerDto(), newPidIsParentList.get(i));
        }
        if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "getProcessInstanceInfoMap", "", "", "Content of ProcessInstanceInfoMap  = "+processInstanceInfoMap);
        return true;

    }

    /*
     * Based on the configuration information this method will set the flag for search atrribute for later processing.
     */

    private boolean isSearchAttrMatched(ProcessConfigDTO processConfigDTO, int pid, String cmdLine) 
    {
        // Decides whether one pid and its command line belong to one config. Mode 0 compares the
        // attribute text with the pid, so "0123" does not match pid 123. Mode 1 reads the pid from
        // the attribute file, and mode 4 runs the attribute as a shell command. Modes 2 and 3
        // require every pattern to be found in the command line; any other mode gives false.
        if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "isSearchAttrMatched", "", "", "Method called. Search mode = "+processConfigDTO.getSearchMode()+", pid = "+pid+", cmdLine = "+cmdLine);
        boolean searchAttrMatched = false;

        try
        {
             // A null attribute in mode 0 throws NullPointerException, and the catch returns
             // false.
             if (processConfigDTO.getSearchMode() == 0 && processConfigDTO.getSearchAttribute().equals(String.valueOf(pid))) 
            {
                searchAttrMatched = true;
                if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "isSearchAttrMatched", "", "", "Search Attribute "+processConfigDTO.getSearchAttribute()+" with search mode "+processConfigDTO.getSearchMode()+ " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
            } 
            else if (processConfigDTO.getSearchMode() == 1 && getPidUsingFilePath(processConfigDTO.getSearchAttribute()) == pid) 
            {
                searchAttrMatched = true;
                if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "isSearchAttrMatched", "", "", "Search Attribute "+processConfigDTO.getSearchAttribute()+" with search mode "+processConfigDTO.getSearchMode()+ " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
            }
            else if(processConfigDTO.getSearchMode() == 4 && getPidUsingCommand(processConfigDTO.getSearchAttribute()) == pid)
            {
                searchAttrMatched = true;
                if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "isSearchAttrMatched", "", "", "Search Attribute "+processConfigDTO.getSearchAttribute()+" with search mode "+processConfigDTO.getSearchMode()+ " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
            }
            else if (processConfigDTO.getSearchMode() == 3) 
            {
                if (matchPattern(processConfigDTO.getPattern(), cmdLine)) 
                {
                    searchAttrMatched = true;
                    if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "isSearchAttrMatched", "", "", "Search Attribute "+processConfigDTO.getSearchAttribute()+" with search mode "+processConfigDTO.getSearchMode()+ " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
                }
                
            }
            else if(processConfigDTO.getSearchMode() == 2) // match and command line pattern
            {
                if (matchPattern(processConfigDTO.getPattern(), cmdLine)) 
                {
                    searchAttrMatched = true;
                    if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "isSearchAttrMatched", "", "", "Search Attribute "+processConfigDTO.getSearchAttribute()+" with search mode "+processConfigDTO.getSearchMode()+ " is matched with pid of pidVsCmdLine Map hence making Match Flag true.");
                }
            }
            return searchAttrMatched;
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "isSearchAttrMatched", "", "", "Exception caught : ", e);
            return false;
        }
    }
    /*
     * This method will get the pid using any one of the following methods. According to search attribute
     *  used to get pid
     *  1. given pid itself
     *  2. fetch the pid from file.
     *  3. fetch pid using command.
     *  It will also get the cmd line from the pid and set it in pidVsCmdLineMap structure.
     *  Structure contain pid as key and value is command line.
     */

    private void getAndSetPidInStructure(List<ProcessConfigDTO> processConfigDTOList, String DIR) throws IOException
    {
        // Used when no /proc scan is needed: for each config of mode 4, 0 or 1, it resolves one
        // pid and records it with its command line. DIR is joined directly with the pid, so it
        // needs a trailing slash, as in "/proc/". An empty command line, as for a pid that is not
        // running, is logged and not recorded.
        if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "getAndSetPidInStructure","","","Method called "); 
        try 
        {
            for (ProcessConfigDTO processConfigDto : processConfigDTOList) 
            {
                String commandLine = "";
                if (processConfigDto.getSearchMode() == 4) 
                {
                    int pidActual = getPidUsingCommand(processConfigDto.getSearchAttribute());
                    if (pidActual == -1) 
                    {
                            cmonUtils.ns_log_event("CRITICAL", "Pid is not found by executing command " + processConfigDto.getSearchAttribute());
                            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "Pid is not found by executing command " + processConfigDto.getSearchAttribute());
                            // continue moves on to the next config, so one unresolved config does
                            // not stop the others; an exception, by contrast, ends the loop for
                            // all remaining configs.
                            continue;
                   } else 
                   {
                        commandLine = readfile(DIR + pidActual + "/cmdline");
                    
                        // readfile returns an empty string when /proc/<pid>/cmdline is missing,
                        // which is how a pid that is not running is detected here and in the two
                        // branches below.
                        if(!commandLine.equals(""))
                        {
                           pidVsCmdLineMap.put(pidActual, commandLine);
                        }
                        else
                        {
                            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "pid "+pidActual+" is not running.  command executed = "+processConfigDto.getSearchAttribute());
                        }    
                        if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "getAndSetPidInStructure","","","setting pid and cmdLine in pidVsCmdLine Map" + pidVsCmdLineMap);
                   }
                } else if (processConfigDto.getSearchMode() == 0) { //pid

                    // Mode 0 takes the attribute itself as the pid; null or text such as "abc"
                    // parses to -1 and is reported as not an integer.
                    int pid = this.getPidAsInteger(processConfigDto.getSearchAttribute());
                    if (pid == -1) 
                    {
                            cmonUtils.ns_log_event("CRITICAL", "The given pid is not Integer = " + processConfigDto.getSearchAttribute());
                            cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "The given pid is not Integer =" + processConfigDto.getSearchAttribute());
                            continue;
                    } else 
                    {
                        commandLine = readfile(DIR + pid + "/cmdline");
                        if(!commandLine.equals(""))
                        {
                            pidVsCmdLineMap.put(pid, commandLine);
                            
                        }
                        else
                        {
                            cmonLog.errorLog(className, "getAndSetPidInStructure","","","pid "+pid+ " is not running.");
                        }
                        if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "getAndSetPidInStructure","","","setting pid and cmdLine in pidVsCmdLine Map = " + pidVsCmdLineMap);
                    }

                } 
                else if (processConfigDto.getSearchMode() == 1) 
                { // pid file

                    int pid = getPidUsingFilePath(processConfigDto.getSearchAttribute());
                    if(pid == -1) // unable to get pid from file.
                    {
                        cmonUtils.ns_log_event("CRITICAL", "Unable to get pid from file = " + processConfigDto.getSearchAttribute());
                        cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "Unable to get pid from file = " + processConfigDto.getSearchAttribute());
                        continue;
                    } 
                    else 
                    {
                        commandLine = readfile(DIR + pid + "/cmdline");
                        if(!commandLine.equals(""))
                        {
                            pidVsCmdLineMap.put(pid, commandLine);
                        }
                        else
                        {
                            cmonLog.errorLog(className, "getAndSetPidInStructure","","","Pid = "+pid+" is not running. Process pid file path  = "+processConfigDto.getSearchAttribute()+" is not exists." );
                        }
                        if(cmonLog.debugLevel>1) cmonLog.debugLogAlways(className, "getAndSetPidInStructure","","","setting pid and cmdLine in pidVsCmdLine Map" + pidVsCmdLineMap);
                    }

                } else 
                {
                    // Besides unknown numbers, pattern modes 2 and 3 end here, since their pids
                    // come only from the /proc scan.
                    cmonLog.errorLog(className, "getAndSetPidInStructure", "", "", "Invalid search mode = " + processConfigDto.getSearchMode() + " for search Attribute  = " + processConfigDto.getSearchAttribute());
                }

            }
        } catch (Exception e) 
        {
            cmonLog.stackTraceLog(className, "getAndSetPidInStructure", "", "", "Exception Occurred :", e);
        }
    }

    /*
     * When a search pattern is present or child monitoring is enabled, this function will read all /proc/pid/cmdline
     * and match it with all the searchAttributes; based on the match of search Attribute with cmd line
     * it makes an entry in pidVsCmdLineMap. With child monitoring it also records the parent pid of every process.
     * Otherwise the pids are resolved from the search attributes directly.
     */

    public boolean getPidAndCmdLineOfProcDir(List<ProcessConfigDTO> processConfigDTOList) 
    {
        // Returns false only when an exception reaches the outer catches, for example when /proc
        // cannot be listed and listFiles gives null. Every other outcome, including no matches at
        // all, returns true.
        if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "getPidAndCmdLineOfProcDir", "", "", "Method called."+processConfigDTOList);
        try {

            // Created on the first call only; the same objects are emptied below at the start of
            // each later cycle.
            if (pidVsCmdLineMap == null) 
            {
                pidVsCmdLineMap = new HashMap<Integer, String>();
            }
             if(parentChildMap == null)
            {
                parentChildMap = new HashMap<String, List<Integer>>();
            }
            if (newPidList == null) 
            {
                newPidList = new ArrayList<NewPidProcessInfoContainerDTO>();
            }
            //clearing pidVsCmdLine Map on or before every data collection.

            if(cmonLog.debugLevel>1) cmonLog.debugLogAlways(className, "getPidAndCmdLineOfProcDir", "", "", "Going to clear pidVsCmdLine Map ,cmdHashcodeVsPid Map and pidVsProcDataMap and newPidList.");
            // Clearing drops the previous cycle's pids, so a process that exited stops matching.
            // pidVsProcDataMap and processInstanceInfoMap are kept, because getData needs them to
            // age absent nodes.
            pidVsCmdLineMap.clear();
            parentChildMap.clear();
            newPidList.clear();
            newPidIsParentList.clear();
            
            if(isSearchPatternPresent == true || isChildMonitoringEnabled == true)
            {
                // Entries that are not directories, or whose names do not parse as integers, such
                // as "self", are skipped by the check below.
                File folder = new File("/proc/");
                File[] listPids = folder.listFiles();
                int pidActual = -1, ppid = -1;
                for (File file : listPids)
                {
                    // continue if not a pid directory
                    if (!(new File(file.getAbsolutePath()).isDirectory()) || (pidActual = getPidAsInteger(file.getName())) <= -1) 
                    {
                        continue;
                    }
                    
                 
                    // cmdLine stays null when the cmdline file is missing and then becomes an
                    // empty string, so configs are still tested, and modes 0, 1 and 4 can match a
                    // process without arguments.
                    String cmdLine = null ;
                    File f = new File(file.getAbsolutePath() + "/cmdline");
                    if (f.exists()) {
                         Path path = Paths.get(f.getAbsolutePath());
                         try
                         {
                             // The raw bytes, decoded with the platform default charset, keep the
                             // NUL separators between arguments, and the patterns of modes 2 and 3
                             // are matched against that raw text.
                             cmdLine = new String(Files.readAllBytes(path));
                         }
                         catch (IOException e)
                         {
                             // the process exited since the check above
                             continue;
                         }
                    }
                    if(cmdLine != null &&  !cmdLine.equals(""))
                    {

                        cmdLine.hashCode();
                    }
                    else{

                        cmdLine = "";
                    }
                    
                    // The first matching config breaks out of the loop, so each pid is stored once
                    // here; getProcessInstanceInfoMap later tests it against every config again.
                    for (ProcessConfigDTO processConfigDTO : processConfigDTOList) 
                    {
                        if (isSearchAttrMatched(processConfigDTO, pidActual, cmdLine)) 
                        {
                                pidVsCmdLineMap.put(pidActual, cmdLine);
                                break;
                        }
                    }
                    // Parent pids are gathered for every process, matched or not, because the
                    // children of a matched process need not match any config themselves.
                    if (isChildMonitoringEnabled == true) 
                    {
                        
                        String statusFile = file.getAbsolutePath() + "/status";
                        f = new File(statusFile);
                        if(f.exists())
                        {
                            String ppidString;
                            // On an OS name starting with sunos, the value comes from
                            // SunOSDataFetcher reading the status file as bytes. Elsewhere, the
                            // PPid line is split on ":" and field 1 is taken.
                            if (CmonUtils.getOSName().startsWith("sunos")) 
                            {
                                ppidString = SunOSDataFetcher.fetchSpecificBytesFromBinaryFile((byte)12, statusFile);

                            }
                            else 
                            {
                                // refer the file /proc/[pid]/status
                                ppidString = cmonUtils.fetchspecificindexStrFromFile(statusFile, "PPid", ":", 1);
                            }
                            // An empty result means no parent was read, and the process is left
                            // out of parentChildMap.
                            if(!ppidString.equals(""))
                            {
                                // Each distinct parent string gets one child list: processes 200
                                // and 201, both with parent 100, give "100" mapped to [200, 201].
                                if(parentChildMap.get(ppidString) == null)
                                {
                                    ArrayList<Integer> childList = new ArrayList<Integer>();
                                    childList.add(pidActual);
                                    parentChildMap.put(ppidString, childList);
                                }
                                else 
                                {
                                    parentChildMap.get(ppidString).add(pidActual);
                                }
                            }
                        }
                    }
                }
               
            }
            else
            {
                // On this path, only configs of modes 0, 1 and 4 add pids, and parentChildMap
                // stays empty.
                getAndSetPidInStructure(processConfigDTOList, "/proc/");
            }
            if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "getPidAndCmdLineOfProcDir", "", "", "content of pidVsCmdLine map = "+pidVsCmdLineMap+"\ncontent of parentchild map  = "+parentChildMap+"\n");
            return true;
        
       }catch(IOException io)
        {
            cmonLog.stackTraceLog(className, "getPidAndCmdLineOfProcDir","","","IOException Occurred", io);
            return false;
        }
       catch (Exception e) 
       {
            cmonLog.stackTraceLog(className, "getPidAndCmdLineOfProcDir","","","Exception Occured", e);
            return false;
       }
        

    }

    /*
     * This method builds the data lines and delete vector messages for all monitored instances.
     */

    public ArrayList<String> getData(int interval)
    {
        
        
        // A present node with data yields "seqId|data", or "seqId:vecName|data" on its first
        // report. An absent node counts one more absent cycle: at vecPersistCount it sends
        // "DELETE_VECTOR|seqId:vecName", and at nodePersistCount it is removed and its sequence id
        // freed. With the defaults 5 and 60, the message goes on the fifth absent cycle and the
        // node goes on the sixtieth.
        ArrayList<String> dataList = new ArrayList<String>();
        String dataLine = null;
            try
            {
                // A null processInstanceInfoMap, before the first getProcessInstanceInfoMap,
                // throws here, and the catch returns the empty list.
                for(Map.Entry<String, ProcessInfoContainerDTO> processInfoContainerDTOObj : processInstanceInfoMap.entrySet())
                {
                    ProcessInfoContainerDTO processInfoContainerDtoObj = processInfoContainerDTOObj.getValue();
                    LinkedList<ProcessPerInstanceInfo> processInfoObjList = processInfoContainerDtoObj.getProcessInfoObjList();
                    if(processInfoObjList != null)
                    {
                        Iterator<ProcessPerInstanceInfo> perinstanceInfoIter= processInfoObjList.iterator();
                        while(perinstanceInfoIter.hasNext()) 
                        {
                            ProcessPerInstanceInfo processPerInstanceInfoObj = perinstanceInfoIter.next();
                            if( processPerInstanceInfoObj.getPid() == -1) // if node is to be abandoned as pid is deleted. 
                            {
                                if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "getPidAndCmdLineOfProcDir","","","Warning: Pid is deleted from perInstanceInfo we are not deleting as we will reuse. PerInstanceInfo = "+processPerInstanceInfoObj);
                               processPerInstanceInfoObj.setPresent(false);
                               continue;
                            }
                           // Looked up by the node's current pid, so a node taken over this cycle
                           // reports the new pid's data.
                           ProcessDataDTO processDataObj =  pidVsProcDataMap.get(processPerInstanceInfoObj.getPid());
                            // A present node with no data is left as is; an absent one goes on counting
                            // its absence after its data entry was dropped.
                            if(processDataObj == null && processPerInstanceInfoObj.isPresent())
                            {
                                 if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className,"getData","","","PID = "+processPerInstanceInfoObj.getPid()+", pidVsProcDataMap = "+pidVsProcDataMap);
                                 // There is no data to report; the node is only marked not present
                                 // so it is matched again next cycle.
                                 processPerInstanceInfoObj.setPresent(false);
                                 continue;
                            }
                            else
                            {
                                // The line is formatted whenever data exists, but only the present
                                // branch below adds it to the output; clearing dataFilled lets the
                                // next cycle fill this pid again.
                                if(processDataObj != null)
                                {
                                    processDataObj.setDataFilled(false); // mark it false.
                                    processDataObj.setProcessCrashReportData(processPerInstanceInfoObj.getErrorLogFile()); // copying hs_err_file from processPerInstanceInfo.
                                    dataLine = processDataObj.getDataResultByGdf(interval);
                                }
                                if(processPerInstanceInfoObj.isPresent())
                                {
                                    // A node seen again restarts its absence count, so both
                                    // thresholds below need consecutive absent cycles.
                                    processPerInstanceInfoObj.setDelVecCount(0);
                                    // The vector name goes out only on a node's first line, or
                                    // again after addNewInstanceAndProcess sets the flag on a node
                                    // whose vector was deleted.
                                    if(processPerInstanceInfoObj.isIsfirstTime())
                                    {
                                    
                                        dataLine = processPerInstanceInfoObj.getSeqId()+":"+processPerInstanceInfoObj.getVecName()+"|"+dataLine;
                                        processPerInstanceInfoObj.setIsfirstTime(false);
                                    }
                                    else
                                    {
                                        dataLine = processPerInstanceInfoObj.getSeqId()+"|"+dataLine;
                                    }
                                    dataList.add(dataLine);
                                    if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className,"getPidAndCmdLineOfProcDir","","","Added data in the list for pid "+ processPerInstanceInfoObj.getPid()+", dataLine = "+dataList.get(dataList.size()-1));
                                }
                                else
                                {
                                    // The first test is equality with vecPersistCount, so the
                                    // delete message is sent once, on exactly that count, while
                                    // the count keeps rising afterward.
                                    processPerInstanceInfoObj.inrcDelVecCount();
                                    if (processPerInstanceInfoObj.getDelVecCount() == vecPersistCount) 
                                    {
                                        // A mark of -1 makes the closing pass below remove this
                                        // pid's data object from pidVsProcDataMap.
                                        if(processDataObj != null)
                                            processDataObj.setMarkedDeletable((byte) -1);
                                        dataLine = "DELETE_VECTOR|"+processPerInstanceInfoObj.getSeqId()+":" + processPerInstanceInfoObj.getVecName() + "\n";
                                        dataList.add(dataLine);
                                        if(cmonLog.debugLevel>0)cmonLog.debugLogAlways(className, "getData", "", "", "Sending delete vector messsage for "+dataLine);
                                    }
                                    else if( processPerInstanceInfoObj.getDelVecCount() >= nodePersistCount)
                                    {
                                        // After nodePersistCount absent cycles, the node's
                                        // sequence id goes to the reuse queue and the node leaves
                                        // the list, so a later pid gets a new node that may carry
                                        // this id.
                                        seqIdReUsedQueue.add(processPerInstanceInfoObj.getSeqId());
                                        if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "getData", "", "", "Added sequence id = "+processPerInstanceInfoObj.getSeqId()+" in sequence ID reuse Queue. Elements in Queue is = "+seqIdReUsedQueue.toString());
                                        
                                        // The container's child count for this pid, if any, is
                                        // saved in its preserver queue before that map entry is
                                        // removed, and the pid's duplicate count is removed as
                                        // well.
                                        if(!(processInfoContainerDtoObj.getProcessIDChildCountMap() == null) &&  (processInfoContainerDtoObj.getProcessIDChildCountMap().get(processPerInstanceInfoObj.getPid())) != null)
                                        {
                                           processInfoContainerDtoObj.getChildcountpreserver().add(processInfoContainerDtoObj.getProcessIDChildCountMap().get(processPerInstanceInfoObj.getPid()));
                                           if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "getData", "", "", "Added child  id = "+processInfoContainerDtoObj.getChildcountpreserver().peek()+" in child ID reuse Queue.");
                                        }

                                        if(!(processInfoContainerDtoObj.getProcessIDChildCountMap() == null) && (processInfoContainerDtoObj.getProcessIDChildCountMap().get(processPerInstanceInfoObj.getPid())) != null)
                                        {
                                            processInfoContainerDtoObj.getProcessIDChildCountMap().remove(processPerInstanceInfoObj.getPid());
                                        }
                                        if(!(processInfoContainerDtoObj.getProcessIdDupCountMap() == null) && (processInfoContainerDtoObj.getProcessIdDupCountMap().get(processPerInstanceInfoObj.getPid()))!= null)
                                        {
                                           processInfoContainerDtoObj.getProcessIdDupCountMap().remove(processPerInstanceInfoObj.getPid());
                                        }
                                        // Removing through the iterator keeps this loop over the
                                        // LinkedList valid; a direct list removal here would make
                                        // the next call to next throw
                                        // ConcurrentModificationException.
                                        perinstanceInfoIter.remove(); // remove it from list as we have already added its sequence id to re use Queue.

                                        // continue skips the setPresent(false) below, which the
                                        // removed node no longer needs.
                                        continue;               
                                    }
                                    else 
                                    {
                                        // mark node as deletable.
                                        if(processDataObj != null)
                                            processDataObj.setMarkedDeletable((byte) 1);
                                        if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "getData", "", "", "Increased delete count for vector = "+processPerInstanceInfoObj.getVecName()+", Sequence id = "+processPerInstanceInfoObj.getSeqId()+", isPresent = "+processPerInstanceInfoObj.isPresent()+", pid = "+processPerInstanceInfoObj.getPid()+", del count = "+processPerInstanceInfoObj.getDelVecCount());
                                        
                                    }
                                
                                }
                            }
                            
                            // Every node that reached this point leaves the cycle not present. It
                            // counts as present next time only if addAndUpateNewInstance or
                            // addNewInstanceAndProcess marks it again. A node skipped by the
                            // null-data continue above is marked not present there.
                            processPerInstanceInfoObj.setPresent(false); // this flag is now false , in next cycle it is becoming false, only gets marked true if we get any pid for that object.
                        
                        }
                    
                    }
                }
                 // Closing pass over the data map: entries marked -1, by a deleted vector or by a
                 // node taken over by another pid, are removed, and every other entry has reset
                 // called with its own mark of 0 or 1.
                 for(Integer pid : Utils.getKeySet(pidVsProcDataMap))
                 {
                     ProcessDataDTO processdataObj =  pidVsProcDataMap.get(pid);
                     if(processdataObj.getMarkedDeletable() == -1) // marked for deletion 
                     {
                            pidVsProcDataMap.remove(pid);
                     }
                     else
                     {
                         processdataObj.reset(processdataObj.getMarkedDeletable());
                     }
                 }
                
            }
            catch(Exception e)
            {
                cmonLog.stackTraceLog(className, "getData","","","Exception caught while setting data : ", e);
            }
       
        // On an exception, the lines gathered so far are still returned, and the closing pass over
        // pidVsProcDataMap may not have run.
        return dataList;
    }

    public boolean isSearchPatternPresent() 
    {
        return isSearchPatternPresent;
    }

    /**
     * Read when getPidAndCmdLineOfProcDir chooses between the /proc scan and direct resolution, so
     * a change applies from the next cycle.
     */
    public void setSearchPatternPresent(boolean isSearchPatternPresent) 
    {
        this.isSearchPatternPresent = isSearchPatternPresent;
    }

    public boolean isChildMonitoringEnabled() 
    {
        return isChildMonitoringEnabled;
    }

    /**
     * Read by the same choice in getPidAndCmdLineOfProcDir, and also decides there whether parent
     * pids are collected, so a change applies from the next cycle.
     */
    public void setChildMonitoringEnabled(boolean isChildMonitoringEnabled) 
    {
        this.isChildMonitoringEnabled = isChildMonitoringEnabled;
    }

    /**
     * Returns -1 for null, empty or non-numeric text, such as "self" or "12a". Text such as "-7"
     * parses to -7, which the /proc scan rejects with its <= -1 test.
     */
    private int getPidAsInteger(String pidStr) 
    {
        try 
        {
            return Integer.parseInt(pidStr);

        } catch (NumberFormatException e) {
            return -1;

        }

    }

    /**
     * Returns "" for a null or empty path or a missing file, so callers cannot tell a missing file
     * from an empty one; otherwise it returns the whole content decoded with the platform default
     * charset. A file deleted between the exists check and the read makes readAllBytes throw an
     * IOException to the caller.
     */
    private String readfile(String filePath) throws IOException
    {
        if(filePath == null || filePath.equals("") || (!new File(filePath).exists()))
        {
            if(cmonLog.debugLevel>1) cmonLog.debugLogAlways(className, "readfile", "", "", "File not exists"+filePath);
            return "";
        }
        
        byte[] data = Files.readAllBytes(Paths.get(filePath));
        return new String(data);
    }

    /**
     * Every pattern must be found somewhere in the command line, using find rather than a full
     * match; the first miss returns false. An empty pattern list returns true and so matches every
     * command line. Patterns "java" and "Main" match any line containing both, in either order.
     */
    private boolean matchPattern(ArrayList<Pattern> patterns, String commandline) 
    {
        if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "matchPattern", "", "", "matchPattern method called for command line =  "+commandline+" Pattern = "+patterns.toString());
        for (Pattern pattern : patterns) 
        {
            Matcher match = pattern.matcher(commandline);
            if (!match.find()) 
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the node's error log path for the given pid string. The default is
     * /tmp/hs_err_pid<pid>.log, so pid "4321" gives /tmp/hs_err_pid4321.log. A -XX:ErrorFile=
     * argument in that pid's recorded command line wins, with %p replaced the same way, so
     * -XX:ErrorFile=/var/err_%p.log gives /var/err_4321.log. Without a recorded command line, the
     * default is kept.
     */
    private void setErrorFile(String pid, ProcessPerInstanceInfo processPerInstanceInfo) 
    {
        String cmdLine = "";
        if(pidVsCmdLineMap.get(Integer.parseInt(pid)) != null)
        {
            cmdLine = pidVsCmdLineMap.get(Integer.parseInt(pid));
        }
        String errorFile = "/tmp/hs_err_pid%p.log";
        errorFile = errorFile.replace("%p", pid);
        // Arguments are split on whitespace and NUL bytes, since /proc cmdline separates arguments
        // with NUL.
        String[] params = cmdLine.split("[\\s\\x00]+");
        for (String p : params) 
        {
            if (p.startsWith("-XX:ErrorFile")) {
                // Only the text between the first and second "=" is kept; an argument with no "="
                // throws ArrayIndexOutOfBoundsException, which reaches the caller's catch.
                errorFile = p.split("\\=")[1];
                errorFile = errorFile.replace("%p", pid);
                break;
            }
        }
        processPerInstanceInfo.setErrorLogFile(errorFile);
        
    }

    /**
     * Wraps the pid and its target container in one queue entry for the second pass; a failure
     * here is only logged.
     */
    private void addNewInstanceInList(int pid, ProcessInfoContainerDTO processInfoContainerDTOObj)
    {
        try
        {
            if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "addNewInstanceInList","","","Method called. Going to add new pid in newPidList =  "+pid+", processInfoContainerDTOObj = "+processInfoContainerDTOObj);
            NewPidProcessInfoContainerDTO newProcessPerInfoObj = new NewPidProcessInfoContainerDTO();
            newProcessPerInfoObj.setPid(pid);
            newProcessPerInfoObj.setProcessInfoContainerDto(processInfoContainerDTOObj);
            newPidList.add(newProcessPerInfoObj);
            if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "addNewInstanceInList","",""," NewPidList value is  = "+newPidList);
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "addNewInstanceInList","","","Exception in adding new pid to newPidList ", e);
        }
        
    }
    /*
     * Add new instance and populate its vector name.
     * get the pid from newPidList structure and populate its details.
     */

    private void addNewInstanceAndProcess(int pid, ProcessInfoContainerDTO processInfoContainerDTOObj, boolean isParent)
    {
        // Gives a queued pid a node. The first node of its container not marked present is taken
        // over, keeping its sequence id and vector name; otherwise a new node is appended with a
        // recycled or fresh sequence id and a newly derived vector name. The node is then marked
        // present with the pid, its process type and its command-line hash, and its data is
        // filled.
        try
        {
            ProcessPerInstanceInfo systemProcessPerInstanceInfo = null;
            if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "addNewInstanceAndProcess","","","Adding new process with pid "+pid+".Process Info Object List is "+processInfoContainerDTOObj.getProcessInfoObjList());
            if(processInfoContainerDTOObj.getProcessInfoObjList() != null)
            {
                for (Iterator<ProcessPerInstanceInfo> processPerInstanceInfoIter = processInfoContainerDTOObj.getProcessInfoObjList().iterator(); processPerInstanceInfoIter.hasNext();)
                {
                    ProcessPerInstanceInfo processPerInstanceInfo = processPerInstanceInfoIter.next();
                    if(!processPerInstanceInfo.isPresent())
                    {
                        // Nodes still present were refreshed this cycle by addAndUpateNewInstance
                        // or by an earlier call of this method, so only absent nodes are free.
                        systemProcessPerInstanceInfo = processPerInstanceInfo;
                        // A node whose vector was deleted declares it again.
                        if (vecPersistCount > 0 && processPerInstanceInfo.getDelVecCount() >= vecPersistCount) processPerInstanceInfo.setIsfirstTime(true);
                        // The data of the pid the node held goes at the end of this getData.
                        if(pidVsProcDataMap.get(processPerInstanceInfo.getPid()) != null)
                            pidVsProcDataMap.get(processPerInstanceInfo.getPid()).setMarkedDeletable((byte) -1);
                        if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "addNewInstanceAndProcess","","","Found available node = "+systemProcessPerInstanceInfo);
                        break;
                    }
                }
            }
            if(systemProcessPerInstanceInfo == null)
            {
                systemProcessPerInstanceInfo = new ProcessPerInstanceInfo();
            
                // Recycled ids come first, in the order getData freed them. With an empty queue
                // and seqId at 7, the node gets 7 and seqId becomes 8.
                if(!seqIdReUsedQueue.isEmpty())
                {
                    if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "addNewInstanceAndProcess","","","Reusing sequence id  = "+seqIdReUsedQueue.peek()+" from Sequence Id Queue");
                    systemProcessPerInstanceInfo.setSeqId(seqIdReUsedQueue.poll());
                }
                else 
                {    
                    systemProcessPerInstanceInfo.setSeqId(seqId++);
                }
                String processName = processInfoContainerDTOObj.getProcessConfigDto().getProcessName();
                processInfoContainerDTOObj.addInList(systemProcessPerInstanceInfo);
                // In appliance mode the vector name is the process name itself; otherwise the
                // container derives it from the name, the pid, the child-monitoring flag and
                // isParent.
                if (cm_ps_data_ex_v3.isApplianceMonEnabled == true) 
                {
                    systemProcessPerInstanceInfo.setVecName(processName);
                } else 
                {
                    if(cmonLog.debugLevel>2) cmonLog.debugLogAlways(className, "addNewInstanceAndProcess","","","Going to update vector Name for pid = "+pid);
                    systemProcessPerInstanceInfo.setVecName(processInfoContainerDTOObj.getAndSetVectorName(processName, pid, processInfoContainerDTOObj.getProcessConfigDto().getMonitorChild(), isParent));
                }
            }
            systemProcessPerInstanceInfo.setPresent(true);
            systemProcessPerInstanceInfo.setPid(pid);
        
            // The value is read from /proc/<pid>/comm; addAndUpateNewInstance later sets an error
            // log path only for nodes where it is non-empty.
            systemProcessPerInstanceInfo.setProcessType(cmonUtils.fetchspecificindexStrFromFile("/proc/" + pid + "/comm", "java", "\\s+", 0)); 

            // Children added through parentChildMap may have no entry in pidVsCmdLineMap, so their
            // command line is read from /proc directly. If that process has exited, readAllBytes
            // throws and the catch logs it; no data is filled, though the node stays marked
            // present with the new pid.
            if(pidVsCmdLineMap.get(pid)  != null)
            {
                if(cmonLog.debugLevel>3) cmonLog.debugLogAlways(className, "addNewInstanceAndProcess","","","Setting hashcode = "+pidVsCmdLineMap.get(pid).hashCode()+"  for pid = "+pid+" in per Instance info Object");
                systemProcessPerInstanceInfo.setCmdLineHashCode(pidVsCmdLineMap.get(pid).hashCode());
            }
            else
            {
                byte[] data = Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline"));
                systemProcessPerInstanceInfo.setCmdLineHashCode(new String(data).hashCode());
            }
             if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "addNewInstanceAndProcess","","","Added new process with vector Name = "+systemProcessPerInstanceInfo.getVecName()+", pid = "+pid+", isParent = "+isParent);
            // Filling the data here puts the pid into pidVsProcDataMap, so getData can report it
            // in the same cycle.
            populateProcessData(pid);
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "addNewInstanceAndProcess","","","Exception caught while adding new instances : ", e);
        }
    }

    /**
     * Takes this pid's data object from pidVsProcDataMap, or makes one from the factory with the
     * configured interval and ticks, then fills it unless it was already filled this cycle.
     */
    private void populateProcessData(int pid) 
    {
        try
        {
            if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "populateProcessData","","","Populating and processing data for  pid "+pid);
            ProcessDataDTO processData = null ;
            if(pidVsProcDataMap.get(pid) == null)
            {
                processData = ProcessDataDTOFactory.getDataDTO(cmonLog, cmonUtils,((cm_ps_data_ex_v3)cm_ps_data_ex_v3).interval);
                processData.setTicks(cm_ps_data_ex_v3.getTicks());
            }
            else
            {
                 processData = pidVsProcDataMap.get(pid);
            }
            
            // getData sets dataFilled back to false after reporting, so each pid is read at most
            // once per cycle, even when several containers or configs hold it.
            if(processData.isDataFilled() == false)
               {
                    populateProcessData(pid, processData);
               }
            else
            {
                if(cmonLog.debugLevel>0) cmonLog.debugLogAlways(className, "populateProcessData","",""," Data is already filled for  pid "+pid);
            }
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "populateProcessData","","","Exception in populating data for pid "+pid, e);
        }
    }
}
