package com.dorrerio.monitoring.generic_monitor;

/**
 * The script a command monitor runs: its file name, the local file it is written to and, on a
 * remote host, the path it is uploaded to.
 */
public class ScriptConfiguration
{
  private String scriptName;
  private String sourceFilePath;
  private String destPath;

  public String getScriptName()
  {
    return scriptName;
  }

  public void setScriptName(String scriptName)
  {
    this.scriptName = scriptName;
  }

  public String getSourceFilePath()
  {
    return sourceFilePath;
  }

  public void setSourceFilePath(String sourceFilePath)
  {
    this.sourceFilePath = sourceFilePath;
  }

  public String getDestPath()
  {
    return destPath;
  }

  public void setDestPath(String destPath)
  {
    this.destPath = destPath;
  }

  @Override
  public String toString()
  {
    return "ScriptConfiguration [scriptName=" + scriptName + ", sourceFilePath=" + sourceFilePath
        + ", destPath=" + destPath + "]";
  }
}
