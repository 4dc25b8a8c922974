package com.dorrerio.monitoring.generic_monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/** cm_generic_monitor through the agent: a command's text output (monitor type 1, string output) split into vectors and metrics. */
class CmGenericMonitorTest
{
  @Test
  void samplesColumnsOfCommandOutput() throws Exception
  {
    try (Agent agent = new Agent())
    {
      String config = "{\"input\":{\"actionStr\":\"printf 'web1 3 4\\\\nweb2 5 6\\\\n'\"},\"output\":{\"delimiter\":\" \",\"vecConf\":{\"vectors\":[{\"key\":\"1\"}]},"
          + "\"metricConf\":[{\"name\":\"a\",\"key\":\"2\"},{\"name\":\"b\",\"key\":\"3\"}]}}";
      List<String> lines = agent.runMonitor("cm_generic_monitor -t 1 -o 1 -m " + URLEncoder.encode(config, StandardCharsets.UTF_8), 4);
      // column 1 names each line's vector, columns 2 and 3 are its metrics
      assertEquals(List.of("0:web1|3 4 ", "1:web2|5 6 ", "0|3 4 ", "1|5 6 "), lines);
    }
  }

  @Test
  void samplesACommandWithMoreErrorOutputThanAPipeHolds() throws Exception
  {
    try (Agent agent = new Agent())
    {
      String config = "{\"input\":{\"actionStr\":\"seq 20000 >&2; echo web1 3\"},\"output\":{\"delimiter\":\" \",\"vecConf\":{\"vectors\":[{\"key\":\"1\"}]},"
          + "\"metricConf\":[{\"name\":\"a\",\"key\":\"2\"}]}}";
      List<String> lines = agent.runMonitor("cm_generic_monitor -t 1 -o 1 -m " + URLEncoder.encode(config, StandardCharsets.UTF_8), 2);
      assertEquals(List.of("0:web1|3 ", "0|3 "), lines);
    }
  }
}
