package com.dorrerio.monitoring.java.gc_jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_java_gc_jmx through the agent, reading the GC and memory pool MBeans of this test's JVM over JMX RMI. */
class JavaGcJmxTest
{
  @Test
  void sendsGcDataOfTheJvmFromTheSecondPoll() throws Exception
  {
    int port = JavaMain.freePort();
    Registry registry = LocateRegistry.createRegistry(port);
    JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), null, ManagementFactory.getPlatformMBeanServer());
    jmx.start();
    Thread collector = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted())
      {
        System.gc();
        try
        {
          Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
          return;
        }
      }
    });
    collector.start();
    try (Agent agent = new Agent())
    {
      List<String> lines = agent.runMonitor("cm_java_gc_jmx -h 127.0.0.1 -p " + port + " -j SunHotSpot8 -i 1000", 2);
      String[] first = lines.get(0).trim().split(" ");
      String[] second = lines.get(1).trim().split(" ");
      assertEquals(51, first.length, lines.get(0));
      // old collections (System.gc) in each interval, and their running total
      assertTrue(Long.parseLong(first[4]) > 0, lines.get(0));
      assertTrue(Long.parseLong(second[4]) > Long.parseLong(first[4]), lines.get(1));
      assertEquals(Long.parseLong(second[3]) + Long.parseLong(second[4]), Long.parseLong(second[5]), lines.get(1));
      // heap committed, used and used percent
      double heapUsedPct = Double.parseDouble(second[35]);
      assertEquals(100 * Double.parseDouble(second[34]) / Double.parseDouble(second[33]), heapUsedPct, 0.01, lines.get(1));
    }
    finally
    {
      collector.interrupt();
      jmx.stop();
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }
}
