package com.dorrerio.monitoring.apache_nifi;

/**
 * Statistics of one NiFi component: a process group, a processor, a connection or a port. Sizes
 * are in KB. printResult writes the values of the given stats type, in a fixed order.
 */
public class ApacheNifiProcessGroupModel
{
  private String id;
  private String name;
  private int inputFiles;
  private double sizeOfInputFiles;
  private int outputFiles;
  private double sizeOfOutputFiles;
  private int queuedFiles;
  private double sizeOfQueuedFiles;
  private double bytesRead;
  private double bytesWrite;
  private int transferredFiles;
  private double bytesTransferred;
  private int activeThreadCount;
  private double completedTasks;
  private int runStatus;
  private String sourceName;
  private String destinationName;
  private String separator = " ";

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setInputFiles(int inputFiles)
  {
    this.inputFiles = inputFiles;
  }

  public void setSizeOfInputFiles(double sizeOfInputFiles)
  {
    this.sizeOfInputFiles = sizeOfInputFiles;
  }

  public void setOutputFiles(int outputFiles)
  {
    this.outputFiles = outputFiles;
  }

  public void setSizeOfOutputFiles(double sizeOfOutputFiles)
  {
    this.sizeOfOutputFiles = sizeOfOutputFiles;
  }

  public void setQueuedFiles(int queuedFiles)
  {
    this.queuedFiles = queuedFiles;
  }

  public void setSizeOfQueuedFiles(double sizeOfQueuedFiles)
  {
    this.sizeOfQueuedFiles = sizeOfQueuedFiles;
  }

  public void setBytesRead(double bytesRead)
  {
    this.bytesRead = bytesRead;
  }

  public void setBytesWrite(double bytesWrite)
  {
    this.bytesWrite = bytesWrite;
  }

  public void setTransferredFiles(int transferredFiles)
  {
    this.transferredFiles = transferredFiles;
  }

  public void setBytesTransferred(double bytesTransferred)
  {
    this.bytesTransferred = bytesTransferred;
  }

  public void setActiveThreadCount(int activeThreadCount)
  {
    this.activeThreadCount = activeThreadCount;
  }

  public void setCompletedTasks(double completedTasks)
  {
    this.completedTasks = completedTasks;
  }

  public void setRunStatus(int runStatus)
  {
    this.runStatus = runStatus;
  }

  public void setSourceName(String sourceName)
  {
    this.sourceName = sourceName;
  }

  public void setDestinationName(String destinationName)
  {
    this.destinationName = destinationName;
  }

  /**
   * processGroup: input files and size, output files and size, queued files and size, read,
   * written, transferred files and size, active threads.
   * processor: input files and size, output files and size, read, written, tasks, run status,
   * active threads.
   * connection: input files and size, output files and size, queued files and size.
   * port: input files and size, output files and size, run status, active threads.
   */
  public String printResult(String statsType)
  {
    String io = inputFiles + separator + sizeOfInputFiles + separator + outputFiles + separator + sizeOfOutputFiles;
    if (statsType.equalsIgnoreCase("processGroup"))
      return io + separator + queuedFiles + separator + sizeOfQueuedFiles + separator + bytesRead + separator + bytesWrite
          + separator + transferredFiles + separator + bytesTransferred + separator + activeThreadCount;
    if (statsType.equalsIgnoreCase("processor"))
      return io + separator + bytesRead + separator + bytesWrite + separator + completedTasks + separator + runStatus
          + separator + activeThreadCount;
    if (statsType.equalsIgnoreCase("connection"))
      return io + separator + queuedFiles + separator + sizeOfQueuedFiles;
    return io + separator + runStatus + separator + activeThreadCount;
  }

  @Override
  public String toString()
  {
    return "ApacheNifiProcessGroupModel [id=" + id + ", name=" + name + ", inputFiles=" + inputFiles
        + ", sizeOfInputFiles=" + sizeOfInputFiles + ", outputFiles=" + outputFiles + ", sizeOfOutputFiles="
        + sizeOfOutputFiles + ", queuedFiles=" + queuedFiles + ", sizeOfQueuedFiles=" + sizeOfQueuedFiles
        + ", bytesRead=" + bytesRead + ", bytesWrite=" + bytesWrite + ", transferredFiles=" + transferredFiles
        + ", bytesTransferred=" + bytesTransferred + ", activeThreadCount=" + activeThreadCount
        + ", completedTasks=" + completedTasks + ", runStatus=" + runStatus + ", sourceName=" + sourceName
        + ", destinationName=" + destinationName + "]";
  }
}
