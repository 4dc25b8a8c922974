package com.dorrerio.monitoring.apache_spark;

/**
 * One executor of an application, its metrics added up over the application ids that share the
 * application name. printResult writes them in the order they are read: active count, the
 * executor totals, the storage memory, the peak memory metrics, then the excluded count.
 */
public class SparkApplicationExecutorModel
{
  private int active = 0;
  private long rddBlocks = 0;
  private long memoryUsed = 0;
  private long diskUsed = 0;
  private long totalCores = 0;
  private long maxTasks = 0;
  private long activeTasks = 0;
  private long failedTasks = 0;
  private long completedTasks = 0;
  private long totalTasks = 0;
  private long totalDuration = 0;
  private long totalGCTime = 0;
  private long totalInputBytes = 0;
  private long totalShuffleRead = 0;
  private long totalShuffleWrite = 0;
  private int blacklistedCount = 0;
  private long maxMemory = 0;
  private long usedOnHeapStorageMemory = 0;
  private long usedOffHeapStorageMemory = 0;
  private long totalOnHeapStorageMemory = 0;
  private long totalOffHeapStorageMemory = 0;
  private long JVMHeapMemory = 0;
  private long JVMOffHeapMemory = 0;
  private long onHeapExecutionMemory = 0;
  private long offHeapExecutionMemory = 0;
  private long onHeapStorageMemory = 0;
  private long offHeapStorageMemory = 0;
  private long onHeapUnifiedMemory = 0;
  private long offHeapUnifiedMemory = 0;
  private long directPoolMemory = 0;
  private long mappedPoolMemory = 0;
  private long processTreeJVMVMemory = 0;
  private long processTreeJVMRSSMemory = 0;
  private long processTreePythonVMemory = 0;
  private long processTreePythonRSSMemory = 0;
  private long processTreeOtherVMemory = 0;
  private long processTreeOtherRSSMemory = 0;
  private long minorGCCount = 0;
  private long minorGCTime = 0;
  private long majorGCCount = 0;
  private long majorGCTime = 0;
  private int excludedCount = 0;
  private String separator = " ";

  public String printResult()
  {
    return active + separator + rddBlocks + separator + memoryUsed + separator + diskUsed + separator
        + totalCores + separator + maxTasks + separator + activeTasks + separator + failedTasks + separator
        + completedTasks + separator + totalTasks + separator + totalDuration + separator + totalGCTime
        + separator + totalInputBytes + separator + totalShuffleRead + separator + totalShuffleWrite
        + separator + blacklistedCount + separator + maxMemory + separator + usedOnHeapStorageMemory
        + separator + usedOffHeapStorageMemory + separator + totalOnHeapStorageMemory + separator
        + totalOffHeapStorageMemory + separator + JVMHeapMemory + separator + JVMOffHeapMemory + separator
        + onHeapExecutionMemory + separator + offHeapExecutionMemory + separator + onHeapStorageMemory
        + separator + offHeapStorageMemory + separator + onHeapUnifiedMemory + separator
        + offHeapUnifiedMemory + separator + directPoolMemory + separator + mappedPoolMemory + separator
        + processTreeJVMVMemory + separator + processTreeJVMRSSMemory + separator + processTreePythonVMemory
        + separator + processTreePythonRSSMemory + separator + processTreeOtherVMemory + separator
        + processTreeOtherRSSMemory + separator + minorGCCount + separator + minorGCTime + separator
        + majorGCCount + separator + majorGCTime + separator + excludedCount;
  }

  public int getActive()
  {
    return active;
  }

  public void setActive(int active)
  {
    this.active = active;
  }

  public long getRddBlocks()
  {
    return rddBlocks;
  }

  public void setRddBlocks(long rddBlocks)
  {
    this.rddBlocks = rddBlocks;
  }

  public long getMemoryUsed()
  {
    return memoryUsed;
  }

  public void setMemoryUsed(long memoryUsed)
  {
    this.memoryUsed = memoryUsed;
  }

  public long getDiskUsed()
  {
    return diskUsed;
  }

  public void setDiskUsed(long diskUsed)
  {
    this.diskUsed = diskUsed;
  }

  public long getTotalCores()
  {
    return totalCores;
  }

  public void setTotalCores(long totalCores)
  {
    this.totalCores = totalCores;
  }

  public long getMaxTasks()
  {
    return maxTasks;
  }

  public void setMaxTasks(long maxTasks)
  {
    this.maxTasks = maxTasks;
  }

  public long getActiveTasks()
  {
    return activeTasks;
  }

  public void setActiveTasks(long activeTasks)
  {
    this.activeTasks = activeTasks;
  }

  public long getFailedTasks()
  {
    return failedTasks;
  }

  public void setFailedTasks(long failedTasks)
  {
    this.failedTasks = failedTasks;
  }

  public long getCompletedTasks()
  {
    return completedTasks;
  }

  public void setCompletedTasks(long completedTasks)
  {
    this.completedTasks = completedTasks;
  }

  public long getTotalTasks()
  {
    return totalTasks;
  }

  public void setTotalTasks(long totalTasks)
  {
    this.totalTasks = totalTasks;
  }

  public long getTotalDuration()
  {
    return totalDuration;
  }

  public void setTotalDuration(long totalDuration)
  {
    this.totalDuration = totalDuration;
  }

  public long getTotalGCTime()
  {
    return totalGCTime;
  }

  public void setTotalGCTime(long totalGCTime)
  {
    this.totalGCTime = totalGCTime;
  }

  public long getTotalInputBytes()
  {
    return totalInputBytes;
  }

  public void setTotalInputBytes(long totalInputBytes)
  {
    this.totalInputBytes = totalInputBytes;
  }

  public long getTotalShuffleRead()
  {
    return totalShuffleRead;
  }

  public void setTotalShuffleRead(long totalShuffleRead)
  {
    this.totalShuffleRead = totalShuffleRead;
  }

  public long getTotalShuffleWrite()
  {
    return totalShuffleWrite;
  }

  public void setTotalShuffleWrite(long totalShuffleWrite)
  {
    this.totalShuffleWrite = totalShuffleWrite;
  }

  public int getBlacklistedCount()
  {
    return blacklistedCount;
  }

  public void setBlacklistedCount(int blacklistedCount)
  {
    this.blacklistedCount = blacklistedCount;
  }

  public long getMaxMemory()
  {
    return maxMemory;
  }

  public void setMaxMemory(long maxMemory)
  {
    this.maxMemory = maxMemory;
  }

  public long getUsedOnHeapStorageMemory()
  {
    return usedOnHeapStorageMemory;
  }

  public void setUsedOnHeapStorageMemory(long usedOnHeapStorageMemory)
  {
    this.usedOnHeapStorageMemory = usedOnHeapStorageMemory;
  }

  public long getUsedOffHeapStorageMemory()
  {
    return usedOffHeapStorageMemory;
  }

  public void setUsedOffHeapStorageMemory(long usedOffHeapStorageMemory)
  {
    this.usedOffHeapStorageMemory = usedOffHeapStorageMemory;
  }

  public long getTotalOnHeapStorageMemory()
  {
    return totalOnHeapStorageMemory;
  }

  public void setTotalOnHeapStorageMemory(long totalOnHeapStorageMemory)
  {
    this.totalOnHeapStorageMemory = totalOnHeapStorageMemory;
  }

  public long getTotalOffHeapStorageMemory()
  {
    return totalOffHeapStorageMemory;
  }

  public void setTotalOffHeapStorageMemory(long totalOffHeapStorageMemory)
  {
    this.totalOffHeapStorageMemory = totalOffHeapStorageMemory;
  }

  public long getJVMHeapMemory()
  {
    return JVMHeapMemory;
  }

  public void setJVMHeapMemory(long JVMHeapMemory)
  {
    this.JVMHeapMemory = JVMHeapMemory;
  }

  public long getJVMOffHeapMemory()
  {
    return JVMOffHeapMemory;
  }

  public void setJVMOffHeapMemory(long JVMOffHeapMemory)
  {
    this.JVMOffHeapMemory = JVMOffHeapMemory;
  }

  public long getOnHeapExecutionMemory()
  {
    return onHeapExecutionMemory;
  }

  public void setOnHeapExecutionMemory(long onHeapExecutionMemory)
  {
    this.onHeapExecutionMemory = onHeapExecutionMemory;
  }

  public long getOffHeapExecutionMemory()
  {
    return offHeapExecutionMemory;
  }

  public void setOffHeapExecutionMemory(long offHeapExecutionMemory)
  {
    this.offHeapExecutionMemory = offHeapExecutionMemory;
  }

  public long getOnHeapStorageMemory()
  {
    return onHeapStorageMemory;
  }

  public void setOnHeapStorageMemory(long onHeapStorageMemory)
  {
    this.onHeapStorageMemory = onHeapStorageMemory;
  }

  public long getOffHeapStorageMemory()
  {
    return offHeapStorageMemory;
  }

  public void setOffHeapStorageMemory(long offHeapStorageMemory)
  {
    this.offHeapStorageMemory = offHeapStorageMemory;
  }

  public long getOnHeapUnifiedMemory()
  {
    return onHeapUnifiedMemory;
  }

  public void setOnHeapUnifiedMemory(long onHeapUnifiedMemory)
  {
    this.onHeapUnifiedMemory = onHeapUnifiedMemory;
  }

  public long getOffHeapUnifiedMemory()
  {
    return offHeapUnifiedMemory;
  }

  public void setOffHeapUnifiedMemory(long offHeapUnifiedMemory)
  {
    this.offHeapUnifiedMemory = offHeapUnifiedMemory;
  }

  public long getDirectPoolMemory()
  {
    return directPoolMemory;
  }

  public void setDirectPoolMemory(long directPoolMemory)
  {
    this.directPoolMemory = directPoolMemory;
  }

  public long getMappedPoolMemory()
  {
    return mappedPoolMemory;
  }

  public void setMappedPoolMemory(long mappedPoolMemory)
  {
    this.mappedPoolMemory = mappedPoolMemory;
  }

  public long getProcessTreeJVMVMemory()
  {
    return processTreeJVMVMemory;
  }

  public void setProcessTreeJVMVMemory(long processTreeJVMVMemory)
  {
    this.processTreeJVMVMemory = processTreeJVMVMemory;
  }

  public long getProcessTreeJVMRSSMemory()
  {
    return processTreeJVMRSSMemory;
  }

  public void setProcessTreeJVMRSSMemory(long processTreeJVMRSSMemory)
  {
    this.processTreeJVMRSSMemory = processTreeJVMRSSMemory;
  }

  public long getProcessTreePythonVMemory()
  {
    return processTreePythonVMemory;
  }

  public void setProcessTreePythonVMemory(long processTreePythonVMemory)
  {
    this.processTreePythonVMemory = processTreePythonVMemory;
  }

  public long getProcessTreePythonRSSMemory()
  {
    return processTreePythonRSSMemory;
  }

  public void setProcessTreePythonRSSMemory(long processTreePythonRSSMemory)
  {
    this.processTreePythonRSSMemory = processTreePythonRSSMemory;
  }

  public long getProcessTreeOtherVMemory()
  {
    return processTreeOtherVMemory;
  }

  public void setProcessTreeOtherVMemory(long processTreeOtherVMemory)
  {
    this.processTreeOtherVMemory = processTreeOtherVMemory;
  }

  public long getProcessTreeOtherRSSMemory()
  {
    return processTreeOtherRSSMemory;
  }

  public void setProcessTreeOtherRSSMemory(long processTreeOtherRSSMemory)
  {
    this.processTreeOtherRSSMemory = processTreeOtherRSSMemory;
  }

  public long getMinorGCCount()
  {
    return minorGCCount;
  }

  public void setMinorGCCount(long minorGCCount)
  {
    this.minorGCCount = minorGCCount;
  }

  public long getMinorGCTime()
  {
    return minorGCTime;
  }

  public void setMinorGCTime(long minorGCTime)
  {
    this.minorGCTime = minorGCTime;
  }

  public long getMajorGCCount()
  {
    return majorGCCount;
  }

  public void setMajorGCCount(long majorGCCount)
  {
    this.majorGCCount = majorGCCount;
  }

  public long getMajorGCTime()
  {
    return majorGCTime;
  }

  public void setMajorGCTime(long majorGCTime)
  {
    this.majorGCTime = majorGCTime;
  }

  public int getExcludedCount()
  {
    return excludedCount;
  }

  public void setExcludedCount(int excludedCount)
  {
    this.excludedCount = excludedCount;
  }

  @Override
  public String toString()
  {
    return "SparkApplicationExecutorModel [active=" + active + ", rddBlocks=" + rddBlocks + ", memoryUsed="
        + memoryUsed + ", diskUsed=" + diskUsed + ", totalCores=" + totalCores + ", maxTasks=" + maxTasks
        + ", activeTasks=" + activeTasks + ", failedTasks=" + failedTasks + ", completedTasks="
        + completedTasks + ", totalTasks=" + totalTasks + ", totalDuration=" + totalDuration
        + ", totalGCTime=" + totalGCTime + ", totalInputBytes=" + totalInputBytes + ", totalShuffleRead="
        + totalShuffleRead + ", totalShuffleWrite=" + totalShuffleWrite + ", blacklistedCount="
        + blacklistedCount + ", maxMemory=" + maxMemory + ", usedOnHeapStorageMemory="
        + usedOnHeapStorageMemory + ", usedOffHeapStorageMemory=" + usedOffHeapStorageMemory
        + ", totalOnHeapStorageMemory=" + totalOnHeapStorageMemory + ", totalOffHeapStorageMemory="
        + totalOffHeapStorageMemory + ", JVMHeapMemory=" + JVMHeapMemory + ", JVMOffHeapMemory="
        + JVMOffHeapMemory + ", onHeapExecutionMemory=" + onHeapExecutionMemory + ", offHeapExecutionMemory="
        + offHeapExecutionMemory + ", onHeapStorageMemory=" + onHeapStorageMemory + ", offHeapStorageMemory="
        + offHeapStorageMemory + ", onHeapUnifiedMemory=" + onHeapUnifiedMemory + ", offHeapUnifiedMemory="
        + offHeapUnifiedMemory + ", directPoolMemory=" + directPoolMemory + ", mappedPoolMemory="
        + mappedPoolMemory + ", processTreeJVMVMemory=" + processTreeJVMVMemory + ", processTreeJVMRSSMemory="
        + processTreeJVMRSSMemory + ", processTreePythonVMemory=" + processTreePythonVMemory
        + ", processTreePythonRSSMemory=" + processTreePythonRSSMemory + ", processTreeOtherVMemory="
        + processTreeOtherVMemory + ", processTreeOtherRSSMemory=" + processTreeOtherRSSMemory
        + ", minorGCCount=" + minorGCCount + ", minorGCTime=" + minorGCTime + ", majorGCCount=" + majorGCCount
        + ", majorGCTime=" + majorGCTime + ", excludedCount=" + excludedCount + "]";
  }
}
