package com.dorrerio.monitoring.process_data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/** cm_ps_data_ex_v3 through the agent, reading this test JVM's /proc entries by its pid. */
class PsDataMonitorTest
{
  @Test
  void readsProcOfProcessByPid() throws Exception
  {
    long pid = ProcessHandle.current().pid();
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_ps_data_ex_v3 -p " + pid, 2);
      assertEquals(2, samples.size(), samples.toString());
      assertTrue(samples.get(0).startsWith("0:process|"), samples.toString());
      String[] first = samples.get(0).substring(samples.get(0).indexOf('|') + 1).split(" ");
      String[] second = samples.get(1).substring(samples.get(1).indexOf('|') + 1).split(" ");
      assertEquals(16, second.length, samples.toString());
      // elapsed seconds grow with the sample interval; virtual memory (MB) and threads come from /proc/<pid>
      assertEquals(Double.parseDouble(first[0]) + 1, Double.parseDouble(second[0]), 0.5, samples.toString());
      assertTrue(Double.parseDouble(second[2]) > 100, samples.toString());
      assertEquals((double) Thread.getAllStackTraces().size(), Double.parseDouble(second[6]), 30, samples.toString());
    }
  }

  @Test
  void patternWithEmptyOccurrenceAndChildFieldsIsMonitored() throws Exception
  {
    long pid = ProcessHandle.current().pid();
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_ps_data_ex_v3 -P jvm|0|" + pid + "||", 1);
      assertEquals(1, samples.size(), samples.toString());
      assertTrue(samples.get(0).contains("jvm|"), samples.toString());
    }
  }

  @Test
  void childThatAlsoMatchesThePatternIsOneVector() throws Exception
  {
    // a shell matching the pattern, its child shell matching it too, and that one's sleep
    String token = "psChild" + ProcessHandle.current().pid();
    Process tree = new ProcessBuilder("sh", "-c", "sh -c 'sleep 600; true' " + token + "; true", token).start();
    Agent.waitFor(() -> tree.descendants().count() == 2, 30000);
    // the pattern goes URL-encoded, so that the monitor's own command line does not match it
    try (Agent agent = new Agent(); Agent.Connection samples = agent.startMonitor("cm_ps_data_ex_v3 -P tree|2|" + token.replace("C", "%43") + "||YES"))
    {
      List<String> first = new ArrayList<String>();
      String line;
      // the first sample declares each vector ("seqId:name|"); the next three declare none
      while ((line = samples.readLine()).matches("\\d+:.*"))
        first.add(line);
      assertEquals(3, first.size(), first.toString());
      for (int i = 0; i < 9; i++, line = samples.readLine())
        assertTrue(line.matches("\\d+\\|.*"), line);
    }
    finally
    {
      tree.descendants().forEach(ProcessHandle::destroy);
      tree.destroy();
    }
  }

  @Test
  void solarisCpuTimeIsReadFromItsOwnPsinfoField() throws Exception
  {
    // a 64-bit little-endian psinfo_t: pr_start at 88 and pr_time (seconds, nanoseconds) at 104
    ByteBuffer psinfo = ByteBuffer.allocate(416).order(ByteOrder.LITTLE_ENDIAN);
    psinfo.putLong(88, 1700000000L).putLong(96, 5).putLong(104, 42).putLong(112, 7);
    byte[] buff = psinfo.array();
    assertEquals("1700000000", SunOSDataFetcher.fetchSpecificByteFromArr(SunOSDataFetcher.STARTTIMEOFFSET, buff));
    assertEquals("42", SunOSDataFetcher.fetchSpecificByteFromArr(SunOSDataFetcher.CPUTIMEOFFSET, buff));
  }
}
