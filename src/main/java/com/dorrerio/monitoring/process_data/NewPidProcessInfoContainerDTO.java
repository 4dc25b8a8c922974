/*
 * Pairs a process id with its ProcessInfoContainerDTO. The pid reads 0 and the container reads
 * null until their setters are called, and toString prints both.
 */
package com.dorrerio.monitoring.process_data;

public class NewPidProcessInfoContainerDTO 
{
  private int pid;
  private ProcessInfoContainerDTO processInfoContainerDto = null;
  
  public int getPid() 
  {
    return pid;
  }
  
  public void setPid(int pid) 
  {
    this.pid = pid;
  }

  public ProcessInfoContainerDTO getProcessInfoContainerDto() 
  {
    return processInfoContainerDto;
  }

  public void setProcessInfoContainerDto(ProcessInfoContainerDTO processInfoContainerDto) 
  {
    this.processInfoContainerDto = processInfoContainerDto;
  }
  
  @Override
  public String toString() 
  {
    return "NewPidProcessInfoContainerDTO [pid="+ pid + ", processInfoContainerDto=" + processInfoContainerDto + "]";
  }
}
