package com.dorrerio.monitoring.azkaban_jmx;

/**
 * The connection and thread figures of an Azkaban executor or web server container: connection
 * durations (average, maximum, minimum, total), requests per connection (average, maximum,
 * minimum), accepted, open, maximum and minimum open connections, threads and idle threads.
 */
public class ContainerDataModel implements AzkabanModel
{
  private long averageConnectionsDuration;
  private long maximumConnectionsDuration;
  private long minimumConnectionsDuration;
  private long totalConnectionsDuration;
  private long averageRequestsConnection;
  private long maximumRequestsConnection;
  private long minimumRequestsConnection;
  private int acceptedConnections;
  private int openConnections;
  private int maximumOpenConnections;
  private int minimumOpenConnections;
  private int threads;
  private int idleThreads;
  private String separator = " ";

  public void setAverageConnectionsDuration(long averageConnectionsDuration)
  {
    this.averageConnectionsDuration = averageConnectionsDuration;
  }

  public void setMaximumConnectionsDuration(long maximumConnectionsDuration)
  {
    this.maximumConnectionsDuration = maximumConnectionsDuration;
  }

  public void setMinimumConnectionsDuration(long minimumConnectionsDuration)
  {
    this.minimumConnectionsDuration = minimumConnectionsDuration;
  }

  public void setTotalConnectionsDuration(long totalConnectionsDuration)
  {
    this.totalConnectionsDuration = totalConnectionsDuration;
  }

  public void setAverageRequestsConnection(long averageRequestsConnection)
  {
    this.averageRequestsConnection = averageRequestsConnection;
  }

  public void setMaximumRequestsConnection(long maximumRequestsConnection)
  {
    this.maximumRequestsConnection = maximumRequestsConnection;
  }

  public void setMinimumRequestsConnection(long minimumRequestsConnection)
  {
    this.minimumRequestsConnection = minimumRequestsConnection;
  }

  public void setAcceptedConnections(int acceptedConnections)
  {
    this.acceptedConnections = acceptedConnections;
  }

  public void setOpenConnections(int openConnections)
  {
    this.openConnections = openConnections;
  }

  public void setMaximumOpenConnections(int maximumOpenConnections)
  {
    this.maximumOpenConnections = maximumOpenConnections;
  }

  public void setMinimumOpenConnections(int minimumOpenConnections)
  {
    this.minimumOpenConnections = minimumOpenConnections;
  }

  public void setThreads(int threads)
  {
    this.threads = threads;
  }

  public void setIdleThreads(int idleThreads)
  {
    this.idleThreads = idleThreads;
  }

  @Override
  public String printResult()
  {
    return averageConnectionsDuration + separator + maximumConnectionsDuration + separator
        + minimumConnectionsDuration + separator + totalConnectionsDuration + separator
        + averageRequestsConnection + separator + maximumRequestsConnection + separator
        + minimumRequestsConnection + separator + acceptedConnections + separator + openConnections
        + separator + maximumOpenConnections + separator + minimumOpenConnections + separator + threads
        + separator + idleThreads + "\n";
  }

  @Override
  public String toString()
  {
    return "ContainerDataModel [averageConnectionsDuration=" + averageConnectionsDuration
        + ", maximumConnectionsDuration=" + maximumConnectionsDuration + ", minimumConnectionsDuration="
        + minimumConnectionsDuration + ", totalConnectionsDuration=" + totalConnectionsDuration
        + ", averageRequestsConnection=" + averageRequestsConnection + ", maximumRequestsConnection="
        + maximumRequestsConnection + ", minimumRequestsConnection=" + minimumRequestsConnection
        + ", acceptedConnections=" + acceptedConnections + ", openConnections=" + openConnections
        + ", maximumOpenConnections=" + maximumOpenConnections + ", minimumOpenConnections="
        + minimumOpenConnections + ", threads=" + threads + ", idleThreads=" + idleThreads + "]";
  }
}
