package monitor.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trace of what the agent does with test runs and monitors (starts, stops, heart beats, log
 * pruning): one line per event in cmon_trace.log beside the other logs. The file is rolled over
 * at the "maxTraceLogSize" parameter, in MB (1 by default).
 */
public class CmonTraceLog
{
  private static final String TRACE_LOG_FILE_NAME = "cmon_trace.log";
  private CmonConfig cmonConfig;

  public CmonTraceLog(CmonConfig cmonConfig)
  {
    this.cmonConfig = cmonConfig;
  }

  /**
   * Writes "time|testRun|monitor|id|message|detail". An id of -1 means the line is not about one
   * monitor instance.
   */
  public void monitorLog(String testRun, String monitorName, int id, String message, String detail)
  {
    String line = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) + "|" + testRun + "|" + monitorName + "|" + id + "|" + message + "|" + detail + "\n";
    int maxSize = 1;
    try
    {
      maxSize = Integer.parseInt(cmonConfig.getValue("maxTraceLogSize").trim());
    }
    catch (Exception e)
    {
      // not set or not a number: 1 MB
    }
    CmonLog.writeToFile(new CmonLog(TRACE_LOG_FILE_NAME, "", cmonConfig).getLogFilePath() + TRACE_LOG_FILE_NAME, line, maxSize * CmonLog.MB);
  }
}
