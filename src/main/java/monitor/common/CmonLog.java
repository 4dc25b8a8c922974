package monitor.common;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import com.dorrerio.commons.agent.api.Logger;

/**
 * Debug and error log of the agent or of one monitor. The files lie in the folder that the
 * "logFilePath" parameter of the CmonConfig names under the work folder (logs by default). A line
 * reads "time|class|method|field|field|message". debugLog writes only while debug is on (debugLevel
 * above 0 or the "debugFlag" parameter "on"); debugLogAlways, errorLog and stackTraceLog always
 * write. The "logDestinationMode" parameter sends the lines to the console ("console"), to the
 * console and the file ("both") or to the file (anything else). A file that grows past "maxLogSize"
 * MB is moved to name.prev and started again.
 */
public class CmonLog implements Logger
{
  /** Debug levels: a check such as debugLevel >= INFO is true once debug is on. */
  public static final byte FATAL = 0;
  public static final byte ERROR = 1;
  public static final byte WARN = 1;
  public static final byte INFO = 1;
  public static final byte DEBUG = 2;
  public static final byte TRACE = 3;

  /** What addUpdateErrorTime tells its caller to log for an error. */
  public static final int NO_PRINT = 0;
  public static final int PRINT_EXCEPTION = 1;
  public static final int PRINT_ERROR_MESSAGE = 2;

  static final long MB = 1024 * 1024;
  private static final ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<String, Object>();

  public byte debugLevel = 0;

  private CmonConfig cmonConfig;
  private String debugLogFileName;
  private String errorLogFileName;
  private String testRun = "NA";
  private long errorDumpTime = 30; // in minutes
  private HashMap<String, Long> errorTimeMap = new HashMap<String, Long>();

  public CmonLog(String debugLogFileName, String errorLogFileName, CmonConfig cmonConfig)
  {
    this.cmonConfig = cmonConfig;
    this.debugLogFileName = debugLogFileName;
    // With no error file name, errors go to the debug file.
    this.errorLogFileName = (errorLogFileName == null || errorLogFileName.trim().equals("")) ? debugLogFileName : errorLogFileName;
    try
    {
      String level = cmonConfig.getValue("debugLevel");
      if (level != null)
        debugLevel = Byte.parseByte(level.trim());
    }
    catch (NumberFormatException e)
    {
      debugLevel = 0;
    }
  }

  public void setDebugLevel(byte debugLevel)
  {
    this.debugLevel = debugLevel;
  }

  public boolean isDebugEnable()
  {
    return debugLevel > 0 || "on".equalsIgnoreCase(cmonConfig.getValue("debugFlag"));
  }

  public void setTestRun(String testRun)
  {
    this.testRun = testRun;
  }

  public String getTestRun()
  {
    return testRun;
  }

  /** Sets how long (in minutes) a repeated error is kept quiet before it is logged again. */
  public void setErrorDumpTime(long errorDumpTime)
  {
    this.errorDumpTime = errorDumpTime;
  }

  public long getErrorDumpTime()
  {
    return errorDumpTime;
  }

  /** The folder of the log files, ending with a separator. */
  public String getLogFilePath()
  {
    String logPath = cmonConfig.getValue("logFilePath");
    if (logPath == null || logPath.trim().equals(""))
      logPath = "logs";
    if (!new File(logPath).isAbsolute())
      logPath = CmonConfig.getCmonWorkPath() + File.separator + logPath;
    return logPath + File.separator;
  }

  public void debugLog(String className, String methodName, String field1, String field2, String message)
  {
    if (isDebugEnable())
      writeLine(debugLogFileName, className, methodName, field1, field2, message, null);
  }

  public void debugLogAlways(String className, String methodName, String field1, String field2, String message)
  {
    writeLine(debugLogFileName, className, methodName, field1, field2, message, null);
  }

  public void debugLogStackTrace(String className, String methodName, String field1, String field2, String message, Throwable e)
  {
    if (isDebugEnable())
      writeLine(debugLogFileName, className, methodName, field1, field2, message, e);
  }

  public void errorLog(String className, String methodName, String field1, String field2, String message)
  {
    writeLine(errorLogFileName, className, methodName, field1, field2, message, null);
  }

  public void stackTraceLog(String className, String methodName, String field1, String field2, String message, Throwable e)
  {
    writeLine(errorLogFileName, className, methodName, field1, field2, message, e);
  }

  public void debug(String className, String methodName, String message)
  {
    debugLog(className, methodName, "", "", message);
  }

  public void info(String className, String methodName, String message)
  {
    debugLog(className, methodName, "", "", message);
  }

  public void trace(String className, String methodName, String message)
  {
    if (debugLevel >= TRACE)
      debugLogAlways(className, methodName, "", "", message);
  }

  /** Debug line about the MBeans a JMX monitor reads. */
  public void logMbeanDebug(String className, String methodName, String message)
  {
    debugLog(className, methodName, "", "", message);
  }

  public void logAlways(String className, String methodName, String message)
  {
    debugLogAlways(className, methodName, "", "", message);
  }

  public void error(String className, String methodName, String message)
  {
    errorLog(className, methodName, "", "", message);
  }

  public void error(String className, String methodName, String message, Exception e)
  {
    stackTraceLog(className, methodName, "", "", message, e);
  }

  /**
   * Tells how to log an error: the first time a message is seen, PRINT_EXCEPTION (a stack trace);
   * again within the error dump time, NO_PRINT; again after it, PRINT_ERROR_MESSAGE (the message
   * only), and the clock of that message starts again.
   */
  public synchronized int addUpdateErrorTime(String errorMessage)
  {
    String key = String.valueOf(errorMessage);
    long now = System.currentTimeMillis();
    Long lastTime = errorTimeMap.get(key);
    if (lastTime == null)
    {
      errorTimeMap.put(key, now);
      return PRINT_EXCEPTION;
    }
    if (now - lastTime >= errorDumpTime * 60 * 1000)
    {
      errorTimeMap.put(key, now);
      return PRINT_ERROR_MESSAGE;
    }
    return NO_PRINT;
  }

  /** Deletes the files of the folder that were last written more than retentionTime ms ago. */
  public void clearLogs(long retentionTime, File logDir, CmonTraceLog cmonTraceLog)
  {
    File[] files = logDir.listFiles();
    if (files == null)
      return;
    long oldest = System.currentTimeMillis() - retentionTime;
    for (File file : files)
    {
      if (file.isFile() && file.lastModified() < oldest)
      {
        boolean deleted = file.delete();
        if (cmonTraceLog != null)
          cmonTraceLog.monitorLog("NA", "NA", -1, (deleted ? "Deleted old log file " : "Unable to delete old log file ") + file.getAbsolutePath(), "");
      }
    }
  }

  private void writeLine(String fileName, String className, String methodName, String field1, String field2, String message, Throwable e)
  {
    StringBuilder line = new StringBuilder();
    line.append(new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date())).append('|').append(className).append('|')
        .append(methodName).append('|').append(field1).append('|').append(field2).append('|').append(message);
    if (e != null)
    {
      StringWriter trace = new StringWriter();
      e.printStackTrace(new PrintWriter(trace));
      line.append(' ').append(trace.toString().trim());
    }
    line.append('\n');

    String mode = cmonConfig.getValue("logDestinationMode");
    boolean toConsole = "console".equalsIgnoreCase(mode) || "both".equalsIgnoreCase(mode);
    if (toConsole)
      System.out.print(line);
    if (toConsole && !"both".equalsIgnoreCase(mode))
      return;
    writeToFile(getLogFilePath() + fileName, line.toString(), cmonConfig.getLogFileSize() * MB);
  }

  /** Appends text to the file, moving a file past maxSize bytes to name.prev first. */
  static void writeToFile(String path, String text, long maxSize)
  {
    Object lock = fileLocks.computeIfAbsent(path, k -> new Object());
    synchronized (lock)
    {
      try
      {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
          dir.mkdirs();
        if (file.length() > maxSize)
        {
          File prev = new File(path + ".prev");
          prev.delete();
          file.renameTo(prev);
        }
        try (FileWriter writer = new FileWriter(file, true))
        {
          writer.write(text);
        }
      }
      catch (Exception ex)
      {
        System.err.print(text);
      }
    }
  }
}
