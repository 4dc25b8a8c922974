package com.dorrerio.monitoring.cassandra;

/**
 * The dropped message count of one message scope, 0 until read from its DroppedMessage bean.
 */
public class MSGTPStats
{
  private String scope;
  private long count = 0;

  public String getScope()
  {
    return scope;
  }

  public void setScope(String scope)
  {
    this.scope = scope;
  }

  public long getCount()
  {
    return count;
  }

  public void setCount(long count)
  {
    this.count = count;
  }

  @Override
  public String toString()
  {
    return "MSGTPStats [scope=" + scope + ", count=" + count + "]";
  }
}
