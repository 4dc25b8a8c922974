package com.dorrerio.monitoring.process_data;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Tracks per-process counters used to give each process instance a distinct vector name.
 */
public class ProcessInfoContainerDTO {
  /**
   * Starts at -1, so the first counted call brings it to 0 and the first vector gets no numeric
   * suffix.
   */
  private int processCount = -1;
  private int childCount = 0;
  private LinkedList<ProcessPerInstanceInfo> processInfoObjList = null;
  private HashMap<Integer, Integer> processIdDupCountMap = null;
  private HashMap<Integer, Integer> processIDChildCountMap = null; 
  private Queue<Integer> childcountpreserver = null;
  private ProcessConfigDTO processConfigDto = null; 
  /**this function returns the queue of preserved child ids */
  public Queue<Integer> getChildcountpreserver() {
    return childcountpreserver;
  }
  /**This function is used for getting processCount*/
  public int getProcessCount() {
    return processCount;
  }
  
  /**This function increments the processcount if the flag is set*/
  public void incVecCount(boolean isIncCount) {
    if(isIncCount)
      processCount ++;
  }
  
  /**This function is used for setting the processcount*/
  public void setProcessCount(int processCount) {
    this.processCount = processCount;
  }
  
  /**this function get the ProcessInfo list*/
  public LinkedList<ProcessPerInstanceInfo> getProcessInfoObjList() {
    return processInfoObjList;
  }

  
  /**This Function is used for getting vector name*/
  public String getAndSetVectorName(String vectorName, int processId, boolean isMtrcTypeFix, boolean isInitialMap) {
    incVecCount(isInitialMap);
    // This must run before the check below: it creates the map entry for processId, so the get on
    // the next lines never returns null.
    int processDupId = getProcessDupId(processId);
    
    if(processCount > 0) {
      // Only the first occurrence of a process id gets the count suffix; repeats are told apart by
      // "_dup" instead.
      if(processIdDupCountMap.get(processId) == 0)  //to apply vector naming if we have more than one vector that time vector naming apply in 2nd occurance of process in config (apply for normal Process only)
        vectorName += "_" + processCount;
    }
    
    if (processDupId > 0)
      vectorName += "_dup" + processDupId;
    
    if (isMtrcTypeFix && !isInitialMap) {
      vectorName += "_C" + getProcessChildId(processId);
    }
    return vectorName;
  }

  /**This function add the object in list
   * @param ObjPerinst*/
  public void addInList(ProcessPerInstanceInfo ObjPerinst) {
    try {
      if(processInfoObjList == null)
        processInfoObjList = new LinkedList<ProcessPerInstanceInfo>();

      processInfoObjList.add(ObjPerinst);
    } catch(Exception ex) {
    }
  }
  
  /**This Function is used to get the dupid */
  public int getProcessDupId (int processId){
    // The first call for an id stores 0, and each later call adds 1, so the results are 0, 1, 2
    // and so on per id.
    try {
      if(processIdDupCountMap != null && processIdDupCountMap.get(processId) != null )
        processIdDupCountMap.put(processId, (processIdDupCountMap.get(processId) + 1));
      else {
        if(processIdDupCountMap == null)
	  processIdDupCountMap = new HashMap<Integer, Integer>();
        
        processIdDupCountMap.put(processId, 0);
      }
    } catch(Exception ex) {}
    return processIdDupCountMap.get(processId);
  }
  /**
   * Gives each process id a fixed child id. Ids waiting in childcountpreserver are reused first,
   * in FIFO order; otherwise new ids are numbered from 1 upward.
   */
  public int getProcessChildId (int processId) {
    if(processIDChildCountMap == null || processIDChildCountMap.get(processId) == null) {
      if(childcountpreserver == null)
        childcountpreserver = new LinkedList<Integer>();
      
      if(processIDChildCountMap == null)
        processIDChildCountMap = new HashMap<Integer, Integer>();

      if(!getChildcountpreserver().isEmpty()) {
        processIDChildCountMap.put(processId, (Integer)getChildcountpreserver().poll());
      } else {
        processIDChildCountMap.put(processId, ++childCount);
      }
    }
    return processIDChildCountMap.get(processId) ;
  }
  
  //*For Dup Count*/
  public void setProcessIdDupCountMap(HashMap<Integer, Integer> processIdDupCountMap) {
    this.processIdDupCountMap = processIdDupCountMap;
  }
  
  public HashMap<Integer, Integer> getProcessIdDupCountMap() {
    return processIdDupCountMap;
  }
  
  /*** For Child count Map **/
  public HashMap<Integer, Integer> getProcessIDChildCountMap() {
    return processIDChildCountMap;
  }

  public void setProcessIDChildCountMap(HashMap<Integer, Integer> processIDChildCountMap) {
    this.processIDChildCountMap = processIDChildCountMap;
  }
 
  public ProcessConfigDTO getProcessConfigDto() {
    return processConfigDto;
  }
  public void setProcessConfigDto(ProcessConfigDTO processConfigDto) {
    this.processConfigDto = processConfigDto;
  }
  @Override
  public String toString() {
    return "ProcessInfoContainerDTO [processCount=" + processCount + ", childCount=" + childCount + ", processInfoObjList=" + processInfoObjList + ", processIdDupCountMap=" + processIdDupCountMap + ", processIDChildCountMap="
        + processIDChildCountMap + ", childcountpreserver=" + childcountpreserver + ", processConfigDto=" + processConfigDto + "]";
  }

  
}
