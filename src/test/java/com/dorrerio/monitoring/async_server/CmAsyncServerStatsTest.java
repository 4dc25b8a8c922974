package com.dorrerio.monitoring.async_server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_async_server_stats through the agent against a server's response-time timer MBeans over JMX. */
class CmAsyncServerStatsTest
{
  @Test
  void samplesEndToEndResponseTimesEachInterval() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      Map<String, Object> timer = new LinkedHashMap<String, Object>();
      String[] names = { "Count", "Min", "Max", "Mean", "StdDev", "50thPercentile", "75thPercentile", "95thPercentile", "98thPercentile",
          "99thPercentile", "999thPercentile", "SnapshotSize", "MeanRate", "OneMinuteRate", "FiveMinuteRate", "FifteenMinuteRate" };
      for (int i = 0; i < names.length; i++)
        timer.put(names[i], (double) (i + 1));
      jmx.add("oic.response_time:name=orders.create.latency", timer);
      jmx.add("metrics:name=orders.messages.processing.timeTaken", timer);

      List<String> lines = agent.runMonitor("cm_async_server_stats -s e2eresponce -h 127.0.0.1 -p " + jmx.port, 2);
      // vector from the first two tokens of the timer's name; the monitor keeps sampling after the first
      assertEquals("0:orders>create|1 2 3 4 5 6 7 8 9 10 11 12 ", lines.get(0));
      assertEquals("0|1 2 3 4 5 6 7 8 9 10 11 12 ", lines.get(1));
      // service timer: percentiles, mean, std dev, max (Max 3), min (Min 2), then the rates
      assertEquals("6 7 8 9 10 11 4 5 3 2 1 13 16 15 14", agent.runMonitor("cm_async_server_stats -s service -h 127.0.0.1 -p " + jmx.port, 1).get(0));
    }
  }

  @Test
  void sendsMessageRatesBesideACounterWithoutRates() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("metrics:name=app.asyncsrv.messages.in", Map.of("Count", 40L, "MeanRate", 2.0, "FifteenMinuteRate", 3.0, "FiveMinuteRate", 4.0, "OneMinuteRate", 5.0));
      jmx.add("metrics:name=app.asyncsrv.messages.dropped", Map.of("Count", 7L));
      // per second (Count), mean, 15, 5 and 1 minute rates; the counter has no rates to send
      assertEquals("0:asyncsrv.messages.in|40 2 3 4 5", agent.runMonitor("cm_async_server_stats -s message -h 127.0.0.1 -p " + jmx.port, 1).get(0));
    }
  }
}
