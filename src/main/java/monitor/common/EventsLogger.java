package monitor.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps the Kubernetes events that the agent captures in kubernetes_events.log beside the other
 * logs, one line per event with its fields joined by '|'. Made disabled (when no Kubernetes alert
 * configuration exists), it writes nothing.
 */
public class EventsLogger
{
  private static final String EVENTS_LOG_FILE_NAME = "kubernetes_events.log";
  private CmonConfig cmonConfig;
  private CmonLog cmonLog;
  private boolean enabled;

  public EventsLogger(CmonConfig cmonConfig, CmonLog cmonLog)
  {
    this(cmonConfig, cmonLog, true);
  }

  public EventsLogger(CmonConfig cmonConfig, CmonLog cmonLog, boolean enabled)
  {
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
    this.enabled = enabled;
  }

  public void logKubernetesEvent(String[] events)
  {
    if (!enabled || events == null)
      return;
    String line = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(new Date()) + "|" + String.join("|", events) + "\n";
    CmonLog.writeToFile(cmonLog.getLogFilePath() + EVENTS_LOG_FILE_NAME, line, cmonConfig.getLogFileSize() * CmonLog.MB);
  }
}
