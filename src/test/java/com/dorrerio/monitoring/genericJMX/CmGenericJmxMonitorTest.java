package com.dorrerio.monitoring.genericJMX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** The generic JMX monitor through the agent: a request naming MBeans by pattern, one vector each. */
class CmGenericJmxMonitorTest
{
  @Test
  void samplesAttributesOfMatchedBeansAsDynamicVectors() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("gjmx:type=Pool,name=a", Map.of("Active", 3, "Idle", 5L));
      jmx.add("gjmx:type=Pool,name=b", Map.of("Active", 7, "Idle", 1.5));
      String request = "<Monitor monitorName=\"pools\"><Mbeans><Beans objectName=\"gjmx:type=Pool,*\">"
          + "<Attribute name=\"Active\" index=\"1\"/><Attribute name=\"Idle\" index=\"3\"/><Vectors type=\"dynamic\" defString=\"{name}\"/>"
          + "</Beans></Mbeans></Monitor>";
      List<String> lines = agent.runMonitor("cm_generic_jmx_monitor -h 127.0.0.1 -p " + jmx.port + " -s '" + request + "'", 4);

      // first sample names each vector, the next gives its id alone; a missing index is NaN
      String first = String.join("\n", lines.subList(0, 2));
      assertTrue(first.matches("(?s).*\\d:a\\|3 NaN 5 .*") && first.matches("(?s).*\\d:b\\|7 NaN 1.5 .*"), first);
      assertEquals(lines.get(0).split(":")[0] + "|" + lines.get(0).split("\\|")[1], lines.get(2));
    }
  }
}
