package com.dorrerio.monitoring.cassandra;

/**
 * One thread pool scope (path and scope, e.g. "request" and "ReadStage") and its task counters:
 * active, pending, completed, currently blocked and total blocked tasks, each 0 until read from
 * the ThreadPools metric beans.
 */
public class TPStats
{
  private String path;
  private String scope;
  private Object activeTasks = 0;
  private Object pendingTasks = 0;
  private Object completedTasks = 0;
  private Object currentlyBlockedTasks = 0;
  private Object totalBlockedTasks = 0;

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public String getScope()
  {
    return scope;
  }

  public void setScope(String scope)
  {
    this.scope = scope;
  }

  public Object getActiveTasks()
  {
    return activeTasks;
  }

  public void setActiveTasks(Object activeTasks)
  {
    this.activeTasks = activeTasks;
  }

  public Object getPendingTasks()
  {
    return pendingTasks;
  }

  public void setPendingTasks(Object pendingTasks)
  {
    this.pendingTasks = pendingTasks;
  }

  public Object getCompletedTasks()
  {
    return completedTasks;
  }

  public void setCompletedTasks(Object completedTasks)
  {
    this.completedTasks = completedTasks;
  }

  public Object getCurrentlyBlockedTasks()
  {
    return currentlyBlockedTasks;
  }

  public void setCurrentlyBlockedTasks(Object currentlyBlockedTasks)
  {
    this.currentlyBlockedTasks = currentlyBlockedTasks;
  }

  public Object getTotalBlockedTasks()
  {
    return totalBlockedTasks;
  }

  public void setTotalBlockedTasks(Object totalBlockedTasks)
  {
    this.totalBlockedTasks = totalBlockedTasks;
  }

  @Override
  public String toString()
  {
    return "TPStats [path=" + path + ", scope=" + scope + ", activeTasks=" + activeTasks + ", pendingTasks="
        + pendingTasks + ", completedTasks=" + completedTasks + ", currentlyBlockedTasks="
        + currentlyBlockedTasks + ", totalBlockedTasks=" + totalBlockedTasks + "]";
  }
}
