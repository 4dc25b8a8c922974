package com.dorrerio.monitoring.weblogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.JmxHost;

import weblogic.management.runtime.ExecuteThread;

/**
 * cm_weblogic_monitor through the agent: t3 reaches the domain runtime MBean server (a JMX RMI
 * host through the t3 stand-in), which lists two servers' runtimes with their thread pools, JVMs
 * and data sources.
 */
class CmWeblogicMonitorTest
{
  static final class Thread implements ExecuteThread, Serializable
  {
    private static final long serialVersionUID = 1L;
    private final boolean stuck;

    Thread(boolean stuck)
    {
      this.stuck = stuck;
    }

    @Override
    public String getName()
    {
      return "t";
    }

    @Override
    public String getWorkManagerName()
    {
      return null;
    }

    @Override
    public String getCurrentRequest()
    {
      return null;
    }

    @Override
    public int getServicedRequestTotalCount()
    {
      return 0;
    }

    @Override
    public boolean isStuck()
    {
      return stuck;
    }

    @Override
    public boolean isHogger()
    {
      return false;
    }

    @Override
    public boolean isIdle()
    {
      return !stuck;
    }

    @Override
    public boolean isStandby()
    {
      return false;
    }
  }

  private static void server(JmxHost host, String name, long completed) throws Exception
  {
    String pool = "com.bea:Name=ThreadPoolRuntime,ServerRuntime=" + name + ",Type=ThreadPoolRuntime";
    String jvm = "com.bea:Name=" + name + ",ServerRuntime=" + name + ",Type=JVMRuntime";
    String app = "com.bea:Name=shop,ServerRuntime=" + name + ",Type=ApplicationRuntime", web = "com.bea:Name=" + name + "_shop,Type=WebAppComponentRuntime";
    host.add("com.bea:Name=" + name + ",Type=ServerRuntime", Map.of("Name", name, "ListenAddress", "host/127.0.0.1", "ThreadPoolRuntime", new ObjectName(pool),
        "JVMRuntime", new ObjectName(jvm), "ApplicationRuntimes", new ObjectName[] { new ObjectName(app) }));
    host.add(app, Map.of("ComponentRuntimes", new ObjectName[] { new ObjectName(web) }));
    host.add(web, Map.of("Type", "WebAppComponentRuntime", "ComponentName", "shop.war", "OpenSessionsCurrentCount", 3, "OpenSessionsHighCount", 5,
        "SessionsOpenedTotalCount", 40));
    host.add(jvm, Map.of("HeapFreeCurrent", 1048576L, "HeapFreePercent", 50, "HeapSizeCurrent", 2097152L, "HeapSizeMax", 4194304L, "Uptime", 9000L));
    String ds = "com.bea:Name=orders,ServerRuntime=" + name + ",Type=JDBCDataSourceRuntime";
    host.add("com.bea:Name=" + name + ",ServerRuntime=" + name + ",Location=" + name + ",Type=JDBCServiceRuntime",
        Map.of("JDBCDataSourceRuntimeMBeans", new ObjectName[] { new ObjectName(ds) }));
    Map<String, Object> dsValues = new HashMap<String, Object>(Map.of("State", "Running"));
    for (String attribute : ("ActiveConnectionsAverageCount ActiveConnectionsCurrentCount ActiveConnectionsHighCount ConnectionsTotalCount CurrCapacity "
        + "CurrCapacityHighCount FailedReserveRequestCount FailuresToReconnectCount HighestNumAvailable HighestNumUnavailable LeakedConnectionCount NumAvailable "
        + "NumUnavailable PrepStmtCacheAccessCount PrepStmtCacheHitCount PrepStmtCacheMissCount ReserveRequestCount WaitSecondsHighCount "
        + "WaitingForConnectionCurrentCount WaitingForConnectionFailureTotal WaitingForConnectionTotal WaitingForConnectionSuccessTotal "
        + "WaitingForConnectionHighCount PrepStmtCacheAddCount PrepStmtCacheDeleteCount PrepStmtCacheCurrentSize").split(" "))
      dsValues.put(attribute, 1);
    dsValues.put("Name", "orders");
    host.add(ds, dsValues);
    Map<String, Object> values = new HashMap<String, Object>(Map.of("CompletedRequestCount", completed, "ExecuteThreadIdleCount", 4, "ExecuteThreadTotalCount", 6,
        "HoggingThreadCount", 0, "MinThreadsConstraintsCompleted", 7L, "MinThreadsConstraintsPending", 0, "PendingUserRequestCount", 1, "QueueLength", 2,
        "SharedCapacityForWorkManagers", 65536, "StandbyThreadCount", 1));
    values.put("Throughput", 2.5);
    values.put("ExecuteThreads", new ExecuteThread[] { new Thread(true), new Thread(false), new Thread(true) });
    host.add(pool, values);
  }

  @Test
  void samplesTheThreadPoolOfEachServer() throws Exception
  {
    try (JmxHost host = new JmxHost("weblogic.management.mbeanservers.domainruntime"); Agent agent = new Agent())
    {
      server(host, "AdminServer", 120L);
      server(host, "ms1", 30L);
      host.add("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean",
          Map.of("ServerRuntimes", new ObjectName[] { new ObjectName("com.bea:Name=AdminServer,Type=ServerRuntime"), new ObjectName("com.bea:Name=ms1,Type=ServerRuntime") }));
      String options = "cm_weblogic_monitor -h 127.0.0.1 -p " + host.port + " -U weblogic -P secret -m ";
      List<String> samples = agent.runMonitor(options + "ThreadPoolRuntime", 4);
      // completed, idle, total, hogging, min-threads completed and pending, pending user requests,
      // queue, shared capacity, standby, throughput and the stuck threads
      assertEquals(4, samples.size());
      assertTrue(samples.get(0).matches("0:\\S*AdminServer\\|120 4 6 0 7 0 1 2 65536 1 2\\.5 2"), samples.get(0));
      assertTrue(samples.get(1).matches("1:\\S*ms1\\|30 4 6 0 7 0 1 2 65536 1 2\\.5 2"), samples.get(1));
      assertEquals(List.of("0|120 4 6 0 7 0 1 2 65536 1 2.5 2", "1|30 4 6 0 7 0 1 2 65536 1 2.5 2"), samples.subList(2, 4));

      // with -s, only the servers named
      samples = agent.runMonitor(options + "ThreadPoolRuntime -s AdminServer", 2);
      assertTrue(samples.get(0).matches("0:\\S*AdminServer\\|120 .*") && samples.get(1).startsWith("0|120 "), samples.toString());
      samples = agent.runMonitor(options + "JVMRuntime -s ms1", 2);
      assertTrue(samples.get(0).matches("0:\\S*ms1\\|1 50 2 4 9") && samples.get(1).equals("0|1 50 2 4 9"), samples.toString());
      samples = agent.runMonitor(options + "JDBCDataSourceRuntimeMBeans -s ms1", 2);
      assertTrue(samples.get(0).matches("0:\\S*ms1\\S*orders\\|1 .* 1") && samples.get(1).startsWith("0|1 "), samples.toString());
      // sessions of the web application of the one server named: open now, open at most, opened in all
      samples = agent.runMonitor(options + "WebAppComponentRuntime -s ms1", 2);
      assertEquals(List.of("0:ms1_shop|3 5 40", "0|3 5 40"), samples);
    }
  }

  @Test
  void sampleConnectionListsTheDataSourcesOfEachServer() throws Exception
  {
    try (JmxHost host = new JmxHost("weblogic.management.mbeanservers.domainruntime"))
    {
      host.add("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean",
          Map.of("ServerRuntimes", new ObjectName[] { new ObjectName("com.bea:Name=AdminServer,Type=ServerRuntime") }));
      host.add("com.bea:Name=AdminServer,Type=ServerRuntime", Map.of("Name", "AdminServer"));
      String ds = "com.bea:Name=orders,ServerRuntime=AdminServer,Type=JDBCDataSourceRuntime";
      host.add("com.bea:Name=AdminServer,ServerRuntime=AdminServer,Location=AdminServer,Type=JDBCServiceRuntime",
          Map.of("JDBCDataSourceRuntimeMBeans", new ObjectName[] { new ObjectName(ds) }));
      host.add(ds, Map.of("Name", "orders"));
      String out = JavaMain.run(JavaMain.workFolder(), 30000, weblogic_monitor_sample_connection.class, "127.0.0.1", String.valueOf(host.port), "weblogic", "secret");
      assertEquals("SERVER_NAME = AdminServer\norders\n", out);
    }
  }
}
