package com.dorrerio.monitoring.generic_mbean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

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
}
