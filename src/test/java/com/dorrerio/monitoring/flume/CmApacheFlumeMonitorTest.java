package com.dorrerio.monitoring.flume;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_apache_flume_monitor through the agent against a Flume agent's channel MBean over JMX. */
class CmApacheFlumeMonitorTest
{
  @Test
  void samplesChannelsWithNamesMadePlain() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("org.apache.flume.channel:type=/c1.main", Map.of("ChannelCapacity", 100L, "ChannelFillPercentage", 12.5, "ChannelSize", 12L,
          "EventPutAttemptCount", 40L, "EventPutSuccessCount", 38L, "EventTakeAttemptCount", 30L, "EventTakeSuccessCount", 26L));

      List<String> lines = agent.runMonitor("cm_apache_flume_monitor -S channel -h 127.0.0.1 -p " + jmx.port, 2);
      assertEquals(List.of("0:c1_main|100 12.5 12 40 38 30 26", "0|100 12.5 12 40 38 30 26"), lines);

      // run on its own, its main keeps sampling to standard output
      Process main = JavaMain.start(JavaMain.workFolder(), cm_apache_flume_monitor.class, "-S", "channel", "-h", "127.0.0.1", "-p", String.valueOf(jmx.port), "-i", "1000");
      try (BufferedReader out = new BufferedReader(new InputStreamReader(main.getInputStream())))
      {
        assertEquals(lines, List.of(out.readLine(), out.readLine()));
      }
      finally
      {
        main.destroyForcibly();
      }
    }
  }
}
