package monitor.common;

import java.io.File;
import java.util.Hashtable;

/**
 * Settings of one agent or monitor: named string parameters (logFilePath, debugFlag, debugLevel,
 * maxLogSize, maxTraceLogSize, logDestinationMode, logsRetentionPeriod, ...) and the work folder
 * CAV_MON_HOME. The logs read their parameters from here each time they write, so a change made at
 * run time takes effect at once.
 */
public class CmonConfig
{
  /** Default size in MB of a debug or error log file before it is rolled over. */
  private static final int DEFAULT_LOG_FILE_SIZE = 10;

  private Hashtable<String, String> configParams = new Hashtable<String, String>();

  public CmonConfig()
  {
    // Debug is off until an option turns it on; callers compare this value without a null check.
    configParams.put("debugFlag", "off");
  }

  public void addConfigParam(String name, String value)
  {
    if (name == null)
      return;
    if (value == null)
      configParams.remove(name);
    else
      configParams.put(name, value);
  }

  /** Returns the value of the parameter, or null when it was never set. */
  public String getValue(String name)
  {
    return configParams.get(name);
  }

  /** Returns the value of a parameter that names a path under the work folder, as a full path. */
  public String getValueWithPath(String name)
  {
    String value = getValue(name);
    if (value == null)
      return null;
    if (new File(value).isAbsolute())
      return value;
    return getCmonWorkPath() + File.separator + value;
  }

  /** Sets the size limit (in MB) of the debug and error log files. */
  public void setLogFileSize(String size)
  {
    addConfigParam("maxLogSize", size);
  }

  /** Returns the size limit (in MB) of the debug and error log files. */
  public int getLogFileSize()
  {
    try
    {
      int size = Integer.parseInt(getValue("maxLogSize").trim());
      if (size > 0)
        return size;
    }
    catch (Exception e)
    {
      // not set or not a number: the default applies
    }
    return DEFAULT_LOG_FILE_SIZE;
  }

  /**
   * The work folder: the CAV_MON_HOME system property, else the CAV_MON_HOME environment variable,
   * else the current directory.
   */
  public static String getCmonWorkPath()
  {
    String path = System.getProperty("CAV_MON_HOME");
    if (path == null || path.trim().equals(""))
      path = System.getenv("CAV_MON_HOME");
    if (path == null || path.trim().equals(""))
      path = System.getProperty("user.dir");
    return path;
  }
}
