package com.dorrerio.monitoring.apache_spark;

import java.util.HashMap;

/**
 * The stages of one application that share a stage name: the running flag and the latest attempt
 * of each stage per application id, and the metrics of all their entries added together.
 * printResult writes the metrics in the order they are read: active stages, active tasks,
 * failed tasks, duration in ms, then the task metrics and the peak executor memory metrics.
 */
public class SparkApplicationStageModel
{
  private String appName;
  private String vector;
  private String stageName;
  private HashMap<String, HashMap<String, Integer>> appIDstageAttemptId = new HashMap<String, HashMap<String, Integer>>();
  private HashMap<String, Boolean> appIDIsRunning = new HashMap<String, Boolean>();
  private int numRunningTasks = 0;
  private int numActiveTasks = 0;
  private int numFailedTasks = 0;
  private long duration = 0;
  private long executorDeserializeTime = 0;
  private long executorDeserializeCpuTime = 0;
  private long executorRunTime = 0;
  private long executorCpuTime = 0;
  private long resultSize = 0;
  private long jvmGcTime = 0;
  private long resultSerializationTime = 0;
  private long memoryBytesSpilled = 0;
  private long diskBytesSpilled = 0;
  private long peakExecutionMemory = 0;
  private long inputBytes = 0;
  private long inputRecords = 0;
  private long outputBytes = 0;
  private long outputRecords = 0;
  private long shuffleRemoteBlocksFetched = 0;
  private long shuffleLocalBlocksFetched = 0;
  private long shuffleFetchWaitTime = 0;
  private long shuffleRemoteBytesRead = 0;
  private long shuffleRemoteBytesReadToDisk = 0;
  private long shuffleLocalBytesRead = 0;
  private long shuffleReadBytes = 0;
  private long shuffleReadRecords = 0;
  private long shuffleWriteBytes = 0;
  private long shuffleWriteTime = 0;
  private long shuffleWriteRecords = 0;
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
  private String separator = " ";

  public String printResult()
  {
    return numRunningTasks + separator + numActiveTasks + separator + numFailedTasks + separator + duration
        + separator + executorDeserializeTime + separator + executorDeserializeCpuTime + separator
        + executorRunTime + separator + executorCpuTime + separator + resultSize + separator + jvmGcTime
        + separator + resultSerializationTime + separator + memoryBytesSpilled + separator + diskBytesSpilled
        + separator + peakExecutionMemory + separator + inputBytes + separator + inputRecords + separator
        + outputBytes + separator + outputRecords + separator + shuffleRemoteBlocksFetched + separator
        + shuffleLocalBlocksFetched + separator + shuffleFetchWaitTime + separator + shuffleRemoteBytesRead
        + separator + shuffleRemoteBytesReadToDisk + separator + shuffleLocalBytesRead + separator
        + shuffleReadBytes + separator + shuffleReadRecords + separator + shuffleWriteBytes + separator
        + shuffleWriteTime + separator + shuffleWriteRecords + separator + JVMHeapMemory + separator
        + JVMOffHeapMemory + separator + onHeapExecutionMemory + separator + offHeapExecutionMemory
        + separator + onHeapStorageMemory + separator + offHeapStorageMemory + separator + onHeapUnifiedMemory
        + separator + offHeapUnifiedMemory + separator + directPoolMemory + separator + mappedPoolMemory
        + separator + processTreeJVMVMemory + separator + processTreeJVMRSSMemory + separator
        + processTreePythonVMemory + separator + processTreePythonRSSMemory + separator
        + processTreeOtherVMemory + separator + processTreeOtherRSSMemory + separator + minorGCCount
        + separator + minorGCTime + separator + majorGCCount + separator + majorGCTime;
  }

  public String getAppName()
  {
    return appName;
  }

  public void setAppName(String appName)
  {
    this.appName = appName;
  }

  public void setVector(String vector)
  {
    this.vector = vector;
  }

  public String getStageName()
  {
    return stageName;
  }

  public void setStageName(String stageName)
  {
    this.stageName = stageName;
  }

  public HashMap<String, HashMap<String, Integer>> getAppIDstageAttemptId()
  {
    return appIDstageAttemptId;
  }

  public HashMap<String, Boolean> getAppIDIsRunning()
  {
    return appIDIsRunning;
  }

  public int getNumRunningTasks()
  {
    return numRunningTasks;
  }

  public void setNumRunningTasks(int numRunningTasks)
  {
    this.numRunningTasks = numRunningTasks;
  }

  public int getNumActiveTasks()
  {
    return numActiveTasks;
  }

  public void setNumActiveTasks(int numActiveTasks)
  {
    this.numActiveTasks = numActiveTasks;
  }

  public int getNumFailedTasks()
  {
    return numFailedTasks;
  }

  public void setNumFailedTasks(int numFailedTasks)
  {
    this.numFailedTasks = numFailedTasks;
  }

  public long getDuration()
  {
    return duration;
  }

  public void setDuration(long duration)
  {
    this.duration = duration;
  }

  public long getExecutorDeserializeTime()
  {
    return executorDeserializeTime;
  }

  public void setExecutorDeserializeTime(long executorDeserializeTime)
  {
    this.executorDeserializeTime = executorDeserializeTime;
  }

  public long getExecutorDeserializeCpuTime()
  {
    return executorDeserializeCpuTime;
  }

  public void setExecutorDeserializeCpuTime(long executorDeserializeCpuTime)
  {
    this.executorDeserializeCpuTime = executorDeserializeCpuTime;
  }

  public long getExecutorRunTime()
  {
    return executorRunTime;
  }

  public void setExecutorRunTime(long executorRunTime)
  {
    this.executorRunTime = executorRunTime;
  }

  public long getExecutorCpuTime()
  {
    return executorCpuTime;
  }

  public void setExecutorCpuTime(long executorCpuTime)
  {
    this.executorCpuTime = executorCpuTime;
  }

  public long getResultSize()
  {
    return resultSize;
  }

  public void setResultSize(long resultSize)
  {
    this.resultSize = resultSize;
  }

  public long getJvmGcTime()
  {
    return jvmGcTime;
  }

  public void setJvmGcTime(long jvmGcTime)
  {
    this.jvmGcTime = jvmGcTime;
  }

  public long getResultSerializationTime()
  {
    return resultSerializationTime;
  }

  public void setResultSerializationTime(long resultSerializationTime)
  {
    this.resultSerializationTime = resultSerializationTime;
  }

  public long getMemoryBytesSpilled()
  {
    return memoryBytesSpilled;
  }

  public void setMemoryBytesSpilled(long memoryBytesSpilled)
  {
    this.memoryBytesSpilled = memoryBytesSpilled;
  }

  public long getDiskBytesSpilled()
  {
    return diskBytesSpilled;
  }

  public void setDiskBytesSpilled(long diskBytesSpilled)
  {
    this.diskBytesSpilled = diskBytesSpilled;
  }

  public long getPeakExecutionMemory()
  {
    return peakExecutionMemory;
  }

  public void setPeakExecutionMemory(long peakExecutionMemory)
  {
    this.peakExecutionMemory = peakExecutionMemory;
  }

  public long getInputBytes()
  {
    return inputBytes;
  }

  public void setInputBytes(long inputBytes)
  {
    this.inputBytes = inputBytes;
  }

  public long getInputRecords()
  {
    return inputRecords;
  }

  public void setInputRecords(long inputRecords)
  {
    this.inputRecords = inputRecords;
  }

  public long getOutputBytes()
  {
    return outputBytes;
  }

  public void setOutputBytes(long outputBytes)
  {
    this.outputBytes = outputBytes;
  }

  public long getOutputRecords()
  {
    return outputRecords;
  }

  public void setOutputRecords(long outputRecords)
  {
    this.outputRecords = outputRecords;
  }

  public long getShuffleRemoteBlocksFetched()
  {
    return shuffleRemoteBlocksFetched;
  }

  public void setShuffleRemoteBlocksFetched(long shuffleRemoteBlocksFetched)
  {
    this.shuffleRemoteBlocksFetched = shuffleRemoteBlocksFetched;
  }

  public long getShuffleLocalBlocksFetched()
  {
    return shuffleLocalBlocksFetched;
  }

  public void setShuffleLocalBlocksFetched(long shuffleLocalBlocksFetched)
  {
    this.shuffleLocalBlocksFetched = shuffleLocalBlocksFetched;
  }

  public long getShuffleFetchWaitTime()
  {
    return shuffleFetchWaitTime;
  }

  public void setShuffleFetchWaitTime(long shuffleFetchWaitTime)
  {
    this.shuffleFetchWaitTime = shuffleFetchWaitTime;
  }

  public long getShuffleRemoteBytesRead()
  {
    return shuffleRemoteBytesRead;
  }

  public void setShuffleRemoteBytesRead(long shuffleRemoteBytesRead)
  {
    this.shuffleRemoteBytesRead = shuffleRemoteBytesRead;
  }

  public long getShuffleRemoteBytesReadToDisk()
  {
    return shuffleRemoteBytesReadToDisk;
  }

  public void setShuffleRemoteBytesReadToDisk(long shuffleRemoteBytesReadToDisk)
  {
    this.shuffleRemoteBytesReadToDisk = shuffleRemoteBytesReadToDisk;
  }

  public long getShuffleLocalBytesRead()
  {
    return shuffleLocalBytesRead;
  }

  public void setShuffleLocalBytesRead(long shuffleLocalBytesRead)
  {
    this.shuffleLocalBytesRead = shuffleLocalBytesRead;
  }

  public long getShuffleReadBytes()
  {
    return shuffleReadBytes;
  }

  public void setShuffleReadBytes(long shuffleReadBytes)
  {
    this.shuffleReadBytes = shuffleReadBytes;
  }

  public long getShuffleReadRecords()
  {
    return shuffleReadRecords;
  }

  public void setShuffleReadRecords(long shuffleReadRecords)
  {
    this.shuffleReadRecords = shuffleReadRecords;
  }

  public long getShuffleWriteBytes()
  {
    return shuffleWriteBytes;
  }

  public void setShuffleWriteBytes(long shuffleWriteBytes)
  {
    this.shuffleWriteBytes = shuffleWriteBytes;
  }

  public long getShuffleWriteTime()
  {
    return shuffleWriteTime;
  }

  public void setShuffleWriteTime(long shuffleWriteTime)
  {
    this.shuffleWriteTime = shuffleWriteTime;
  }

  public long getShuffleWriteRecords()
  {
    return shuffleWriteRecords;
  }

  public void setShuffleWriteRecords(long shuffleWriteRecords)
  {
    this.shuffleWriteRecords = shuffleWriteRecords;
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

  @Override
  public String toString()
  {
    return "SparkApplicationStageModel [appName=" + appName + ", vector=" + vector + ", stageName="
        + stageName + ", appIDstageAttemptId=" + appIDstageAttemptId + ", appIDIsRunning=" + appIDIsRunning
        + ", numRunningTasks=" + numRunningTasks + ", numActiveTasks=" + numActiveTasks + ", numFailedTasks="
        + numFailedTasks + ", duration=" + duration + ", executorDeserializeTime=" + executorDeserializeTime
        + ", executorDeserializeCpuTime=" + executorDeserializeCpuTime + ", executorRunTime="
        + executorRunTime + ", executorCpuTime=" + executorCpuTime + ", resultSize=" + resultSize
        + ", jvmGcTime=" + jvmGcTime + ", resultSerializationTime=" + resultSerializationTime
        + ", memoryBytesSpilled=" + memoryBytesSpilled + ", diskBytesSpilled=" + diskBytesSpilled
        + ", peakExecutionMemory=" + peakExecutionMemory + ", inputBytes=" + inputBytes + ", inputRecords="
        + inputRecords + ", outputBytes=" + outputBytes + ", outputRecords=" + outputRecords
        + ", shuffleRemoteBlocksFetched=" + shuffleRemoteBlocksFetched + ", shuffleLocalBlocksFetched="
        + shuffleLocalBlocksFetched + ", shuffleFetchWaitTime=" + shuffleFetchWaitTime
        + ", shuffleRemoteBytesRead=" + shuffleRemoteBytesRead + ", shuffleRemoteBytesReadToDisk="
        + shuffleRemoteBytesReadToDisk + ", shuffleLocalBytesRead=" + shuffleLocalBytesRead
        + ", shuffleReadBytes=" + shuffleReadBytes + ", shuffleReadRecords=" + shuffleReadRecords
        + ", shuffleWriteBytes=" + shuffleWriteBytes + ", shuffleWriteTime=" + shuffleWriteTime
        + ", shuffleWriteRecords=" + shuffleWriteRecords + ", JVMHeapMemory=" + JVMHeapMemory
        + ", JVMOffHeapMemory=" + JVMOffHeapMemory + ", onHeapExecutionMemory=" + onHeapExecutionMemory
        + ", offHeapExecutionMemory=" + offHeapExecutionMemory + ", onHeapStorageMemory="
        + onHeapStorageMemory + ", offHeapStorageMemory=" + offHeapStorageMemory + ", onHeapUnifiedMemory="
        + onHeapUnifiedMemory + ", offHeapUnifiedMemory=" + offHeapUnifiedMemory + ", directPoolMemory="
        + directPoolMemory + ", mappedPoolMemory=" + mappedPoolMemory + ", processTreeJVMVMemory="
        + processTreeJVMVMemory + ", processTreeJVMRSSMemory=" + processTreeJVMRSSMemory
        + ", processTreePythonVMemory=" + processTreePythonVMemory + ", processTreePythonRSSMemory="
        + processTreePythonRSSMemory + ", processTreeOtherVMemory=" + processTreeOtherVMemory
        + ", processTreeOtherRSSMemory=" + processTreeOtherRSSMemory + ", minorGCCount=" + minorGCCount
        + ", minorGCTime=" + minorGCTime + ", majorGCCount=" + majorGCCount + ", majorGCTime=" + majorGCTime
        + "]";
  }
}
