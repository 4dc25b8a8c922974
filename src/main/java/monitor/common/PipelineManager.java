package monitor.common;

/**
 * State of the NetForest log pipelines that the agent runs in its embedded Ruby agent: the
 * session command NetForestCMD sets running and reload, and NFIntegration starts and stops them.
 */
public class PipelineManager
{
  public static volatile boolean running = false;
  public static volatile boolean reload = false;

  public static void setRunning()
  {
    running = true;
  }

  public static void stopPipelines()
  {
    running = false;
    reload = false;
  }
}
