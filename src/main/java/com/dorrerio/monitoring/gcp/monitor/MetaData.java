package com.dorrerio.monitoring.gcp.monitor;

/**
 * One object of a backup bucket: its name, its backup type (full or incremental), whether it is
 * the parent directory of a backup, its update time in ms (parent directories) and its size in
 * bytes (files).
 */
public class MetaData
{
  private String name;
  private String type;
  private boolean parentDir;
  private long updationTime;
  private long size;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public boolean isParentDir()
  {
    return parentDir;
  }

  public void setParentDir(boolean parentDir)
  {
    this.parentDir = parentDir;
  }

  public long getUpdationTime()
  {
    return updationTime;
  }

  public void setUpdationTime(long updationTime)
  {
    this.updationTime = updationTime;
  }

  public long getSize()
  {
    return size;
  }

  public void setSize(long size)
  {
    this.size = size;
  }

  @Override
  public String toString()
  {
    return "MetaData [name=" + name + ", type=" + type + ", parentDir=" + parentDir + ", updationTime="
        + updationTime + ", size=" + size + "]";
  }
}
