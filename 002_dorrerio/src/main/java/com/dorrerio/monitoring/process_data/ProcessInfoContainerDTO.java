/*
 * Tracks the processes found for one monitor configuration and gives each a vector name.
 * getAndSetVectorName combines three counters. processCount is raised only for first processes and
 * starts at -1, so the first one counts as 0. A per-pid duplicate count is kept by
 * getProcessDupId, and a per-pid child number comes from getProcessChildId, which reuses numbers
 * queued in childcountpreserver before issuing new ones. The maps and the queue are created lazily
 * on first use.
 */
package com.dorrerio.monitoring.process_data;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class ProcessInfoContainerDTO
{
  private int processCount = -1;
  private int childCount = 0;
  private LinkedList<ProcessPerInstanceInfo> processInfoObjList = null;
  private HashMap<Integer, Integer> processIdDupCountMap = null;
  private HashMap<Integer, Integer> processIDChildCountMap = null;
  private Queue<Integer> childcountpreserver = null;
  private ProcessConfigDTO processConfigDto = null;

  /**
   * Returns the live queue, so numbers a caller adds are handed out by getProcessChildId before
   * fresh ones; it stays null until getProcessChildId first sees a new pid.
   */
  public Queue<Integer> getChildcountpreserver()
  {
    return childcountpreserver;
  }

  public int getProcessCount()
  {
    return processCount;
  }

  public void incVecCount(boolean isFirstProcess)
  {
    if(isFirstProcess)
      ++processCount;
  }

  public void setProcessCount(int processCount)
  {
    this.processCount = processCount;
  }

  public LinkedList<ProcessPerInstanceInfo> getProcessInfoObjList()
  {
    return processInfoObjList;
  }

  /**
   * Example with vecName app: first process pid 100 gives processCount 0 and dup 0, so app; first
   * process pid 200 gives app_1; pid 200 again as a non-first, non-child process gives dup 1, so
   * app_dup1; a non-first child pid 300 gives app_1_C1 when no child numbers are queued.
   */
  public String getAndSetVectorName(String vecName, int pid,
      boolean isChildProcess, boolean isFirstProcess)
  {
    incVecCount(isFirstProcess);

    // Must run before the lookup below: it stores 0 for a new pid, so the unboxing get never sees
    // null.
    int duplicateProcessId = getProcessDupId(pid);

    // The count suffix is added only the first time a pid is seen and only after the first
    // process.
    if(getProcessCount() > 0
        && processIdDupCountMap.get(pid) == 0)
    {
      vecName = vecName + "_" + getProcessCount();
    }

    if(duplicateProcessId > 0)
    {
      vecName = vecName + "_dup" + duplicateProcessId;
    }

    if(isChildProcess)
    {
      // A child that is also a first process keeps its name without a child suffix.
      if(!isFirstProcess)
      {
        vecName = vecName + "_C" + getProcessChildId(pid);
      }// If its a child process and process with duplicate pid like x_2
    }

    return vecName;
  }

  public void addInList(ProcessPerInstanceInfo processInfoOgj)
  {
    try
    {
      if(processInfoObjList == null)
      {
        processInfoObjList = new LinkedList<ProcessPerInstanceInfo>();
      }

      processInfoObjList.add(processInfoOgj);
    } catch (Exception e)
    {

    }
  }

  /**
   * Returns 0 the first time a pid is seen and one more on each later call, so calling it twice
   * for the same pid changes the answer.
   */
  public int getProcessDupId(int pid)
  {
    try
    {
      if(processIdDupCountMap != null
          && processIdDupCountMap.get(pid) != null)
      {
        processIdDupCountMap
            .put(pid, processIdDupCountMap.get(pid) + 1);
      } else
      {
        if(processIdDupCountMap == null)
        {
          processIdDupCountMap = new HashMap<Integer, Integer>();
        }
        processIdDupCountMap.put(pid, 0);
      }
    } catch (Exception ex)
    {

    }

    return processIdDupCountMap.get(pid);
  }

  /**
   * Assigns a child number once per pid and returns that same number afterwards; a new pid takes
   * the head of childcountpreserver if it holds any, otherwise the next value of childCount,
   * starting at 1.
   */
  public int getProcessChildId(int pid)
  {
    if(processIDChildCountMap == null
        || processIDChildCountMap.get(pid) == null)
    {
      if(this.childcountpreserver == null)
      {
        this.childcountpreserver = new LinkedList<Integer>();
      }
      if(processIDChildCountMap == null)
      {
        processIDChildCountMap = new HashMap<Integer, Integer>();
      }

      if(!this.getChildcountpreserver().isEmpty())
      {
        processIDChildCountMap.put(pid, this
            .getChildcountpreserver().poll());
      } else
      {
        processIDChildCountMap.put(pid, ++childCount);
      }
    }

    return processIDChildCountMap.get(pid);
  }

  public void setProcessIdDupCountMap(
      HashMap<Integer, Integer> processIdDupCountMap)
  {
    this.processIdDupCountMap = processIdDupCountMap;
  }

  public HashMap<Integer, Integer> getProcessIdDupCountMap()
  {
    return processIdDupCountMap;
  }

  public HashMap<Integer, Integer> getProcessIDChildCountMap()
  {
    return processIDChildCountMap;
  }

  public void setProcessIDChildCountMap(
      HashMap<Integer, Integer> processIDChildCountMap)
  {
    this.processIDChildCountMap = processIDChildCountMap;
  }

  public ProcessConfigDTO getProcessConfigDto()
  {
    return processConfigDto;
  }

  public void setProcessConfigDto(ProcessConfigDTO processConfigDto)
  {
    this.processConfigDto = processConfigDto;
  }

  @Override
  public String toString()
  {
    return "ProcessInfoContainerDTO [processCount=" + processCount
        + ", childCount=" + childCount + ", processInfoObjList="
        + processInfoObjList + ", processIdDupCountMap="
        + processIdDupCountMap + ", processIDChildCountMap="
        + processIDChildCountMap + ", childcountpreserver="
        + childcountpreserver + ", processConfigDto=" + processConfigDto
        + "]";
  }

}
