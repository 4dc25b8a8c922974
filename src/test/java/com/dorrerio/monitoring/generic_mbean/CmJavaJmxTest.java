package com.dorrerio.monitoring.generic_mbean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_java_jmx through the agent, reading the java.lang MBeans of a JVM (the agent's own) over its JMX port. */
class CmJavaJmxTest
{
  @Test
  void samplesThreadingAndOperatingSystemOfJvm() throws Exception
  {
    int jmxPort = JavaMain.freePort();
    try (Agent agent = new Agent(JavaMain.workFolder(), List.of("-Dcom.sun.management.jmxremote.port=" + jmxPort,
        "-Dcom.sun.management.jmxremote.authenticate=false", "-Dcom.sun.management.jmxremote.ssl=false", "-Djava.rmi.server.hostname=127.0.0.1")))
    {
      // new-style options (-Q): -S names the stats; total started >= peak >= live >= daemon
      for (String line : agent.runMonitor("cm_java_jmx -Q -S Threading -h 127.0.0.1 -p " + jmxPort, 2))
      {
        String[] v = line.split(" ");
        assertEquals(4, v.length, line);
        assertTrue(Long.parseLong(v[0]) >= Long.parseLong(v[1]) && Long.parseLong(v[1]) >= Long.parseLong(v[2])
            && Long.parseLong(v[2]) >= Long.parseLong(v[3]), line);
      }

      // old-style options: -t names the stats; sizes in MB, processors in the ninth column
      com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
      List<String> lines = agent.runMonitor("cm_java_jmx -t OperatingSystem -h 127.0.0.1 -p " + jmxPort, 1);
      String[] v = lines.get(0).split(" ");
      assertEquals(10, v.length, lines.get(0));
      assertEquals(os.getTotalMemorySize() / 1048576.0, Double.parseDouble(v[6]), 0.01);
      assertEquals(String.valueOf(os.getAvailableProcessors()), v[8]);
    }
  }

  @Test
  void retriesOfALostJvmReturnToTheSamplingLoop() throws Exception
  {
    JmxHost jvm = new JmxHost("jmxrmi").add("java.lang:type=Threading", Map.of("TotalStartedThreadCount", 9L, "PeakThreadCount", 5,
        "ThreadCount", 4, "DaemonThreadCount", 2, "CurrentThreadCpuTime", 0L, "CurrentThreadUserTime", 0L));
    try (Agent agent = new Agent(); Agent.Connection samples = agent.startMonitor("cm_java_jmx -Q -S Threading -h 127.0.0.1 -p " + jvm.port + " -i 200 -r 10"))
    {
      assertEquals("9 5 4 2", samples.readLine());
      jvm.close();
      // with the JVM gone each retry fails again; each failure is caught by the runOnce the monitor started
      Path errors = agent.home.resolve("logs/cm_java_jmx_error_1234_cm_java_jmx.log");
      Agent.waitFor(() -> Agent.read(errors).split("\\|Exception in runOnce ").length > 3, 30000);
      String[] failures = Agent.read(errors).split("\\|Exception in runOnce ");
      for (int i = 1; i < failures.length; i++)
        assertFalse(failures[i].split("\\n\\d\\d/")[0].contains("restartMonitor"), "failure " + i + " nested under restartMonitor");
    }
  }
}
