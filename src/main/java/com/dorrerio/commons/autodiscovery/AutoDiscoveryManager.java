package com.dorrerio.commons.autodiscovery;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * Auto discovery of the agent (keyword AD=1): while on, a thread looks at the processes of the
 * host once a minute and writes each process that starts or ends, with its command, to the
 * auto discovery log.
 */
public class AutoDiscoveryManager implements Runnable
{
  private String className = "AutoDiscoveryManager";
  private static final long DISCOVERY_INTERVAL = 60000;

  private CmonLog cmonLog;
  private Thread discoveryThread = null;
  private volatile boolean running = false;
  private Map<Long, String> knownProcesses = new HashMap<Long, String>();

  public AutoDiscoveryManager(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  // called on every keyword update while AD is 1, so a running discovery is left as it is
  public synchronized void startAutoDiscovery()
  {
    if(running)
      return;
    running = true;
    discoveryThread = new Thread(this, "AutoDiscovery");
    discoveryThread.setDaemon(true);
    discoveryThread.start();
    cmonLog.debugLogAlways(className, "startAutoDiscovery", "", "", "Auto discovery started.");
  }

  public synchronized void stopAutoDiscovery()
  {
    if(!running)
      return;
    running = false;
    discoveryThread.interrupt();
    cmonLog.debugLogAlways(className, "stopAutoDiscovery", "", "", "Auto discovery stopped.");
  }

  @Override
  public void run()
  {
    while(running)
    {
      discover();
      try
      {
        Thread.sleep(DISCOVERY_INTERVAL);
      }
      catch(InterruptedException e)
      {
        return;
      }
    }
  }

  void discover()
  {
    Map<Long, String> current = new HashMap<Long, String>();
    ProcessHandle.allProcesses().forEach(p -> current.put(p.pid(), p.info().commandLine().orElse(p.info().command().orElse(""))));

    for(Map.Entry<Long, String> entry : current.entrySet())
    {
      if(!knownProcesses.containsKey(entry.getKey()))
        cmonLog.debugLogAlways(className, "discover", "", "", "Discovered process pid = " + entry.getKey() + ", command = " + entry.getValue());
    }
    for(Map.Entry<Long, String> entry : knownProcesses.entrySet())
    {
      if(!current.containsKey(entry.getKey()))
        cmonLog.debugLogAlways(className, "discover", "", "", "Process ended pid = " + entry.getKey() + ", command = " + entry.getValue());
    }
    knownProcesses = current;
  }
}
