package com.dorrerio.monitoring.akamaiEx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;

/** cm_akamai_cp_stats through the agent, reading the CP code reports that a collector stored in a MySQL-compatible table (a real MariaDB). */
class CmAkamaiCpStatsTest
{
  @Test
  void samplesOffloadOfEachCpCodeAndOverall() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost(); Agent agent = new Agent())
    {
      db.execute("create database akamai", "create table akamai.cp_report (CP_CODE varchar(20), JSON_RESPONSE text)",
          "insert into akamai.cp_report values ('1001', '[{\"Edge Requests\":\"50\",\"Origin Requests\":\"40\"},{\"Edge Requests\":\"200\",\"Origin Requests\":\"50\"}]'),"
              + " ('1002', '[{\"Edge Requests\":\"100\",\"Origin Requests\":\"50\"}]')");
      List<String> lines = agent.runMonitor("cm_akamai_cp_stats -h 127.0.0.1 -p " + db.port + " -d akamai -t cp_report -U root -P x", 6);
      // edge and origin requests of each code's last report, the offload %, and their sums as overall in every sample
      // (the query time, last, varies)
      List<String> values = lines.stream().map(l -> l.substring(0, l.lastIndexOf(' '))).toList();
      List<String> first = values.subList(0, 3);
      String[] expected = { "1001|200 50 75", "1002|100 50 50", "overall|300 100 66.667" };
      for (String vector : expected)
        assertEquals(1, first.stream().filter(l -> l.endsWith(":" + vector)).count(), vector + " in " + first);
      for (String line : first)
      {
        String id = line.substring(0, line.indexOf(':'));
        assertEquals(id + line.substring(line.indexOf('|')), values.subList(3, 6).stream().filter(l -> l.startsWith(id + "|")).findFirst().get());
      }
    }
  }

  @Test
  void samplesACpCodeWithNoOriginRequestsAsFullyOffloaded() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost(); Agent agent = new Agent())
    {
      db.execute("create database akamai", "create table akamai.cp_report (CP_CODE varchar(20), JSON_RESPONSE text)",
          "insert into akamai.cp_report values ('1001', '[{\"Edge Requests\":\"200\",\"Origin Requests\":\"0\"}]')");
      List<String> lines = agent.runMonitor("cm_akamai_cp_stats -h 127.0.0.1 -p " + db.port + " -d akamai -t cp_report -U root -P x", 2);
      // every request served at the edge: 100 % offload, in the code's vector and overall
      List<String> values = lines.stream().map(l -> l.substring(l.indexOf(':') + 1, l.lastIndexOf(' '))).sorted().toList();
      assertEquals(List.of("1001|200 0 100", "overall|200 0 100"), values);
    }
  }
}
