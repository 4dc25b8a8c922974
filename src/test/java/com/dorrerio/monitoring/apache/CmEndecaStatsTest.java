package com.dorrerio.monitoring.apache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/** cm_endeca_stats through the agent, reading the request lines that an Endeca MDEX engine appends to its log. */
class CmEndecaStatsTest
{
  // fields by index: 4 response size, 5 duration, 6 processing time, 7 HTTP code, 9 queue (negative: idle threads), 11 request
  private static String request(String url, int size, int duration, int code)
  {
    return "1700000000 127.0.0.1 - 1 " + size + " " + duration + " " + (duration / 2) + " " + code + " 0 -3 0 " + url + "\n";
  }

  @Test
  void samplesOverallAndEachGivenUrlFromNewLogLines() throws Exception
  {
    Path log = Files.createTempDirectory("endeca").resolve("dgraph.reqlog");
    Files.writeString(log, request("/old", 1, 1, 200));
    try (Agent agent = new Agent(); Agent.Connection monitor = agent.startMonitor("cm_endeca_stats -f " + log + " -A All -U M:3,P:/search,V:Search"))
    {
      List<String> lines = new ArrayList<String>(List.of(monitor.readLine(), monitor.readLine())); // the first sample: the log read to its end
      Files.writeString(log, request("/search?q=a", 2048, 40, 200) + request("/search?q=b", 1024, 20, 404) + request("/browse", 512, 10, 200),
          StandardOpenOption.APPEND);
      while (lines.size() < 12 && (lines.size() < 2 || !lines.get(lines.size() - 2).startsWith("0|") || lines.get(lines.size() - 2).startsWith("0|0.0 ")))
        lines.add(monitor.readLine());
      // lines from before the start are skipped: the first samples are empty
      assertTrue(lines.get(0).startsWith("0:All|0.0 0.0 0.0 0.0 ") && lines.get(1).startsWith("1:Search|0.0 0.0 0.0 0.0 "), lines.toString());
      // then all three new requests count overall, the two starting with /search for Search: successful, failed, requests
      String[] all = lines.get(lines.size() - 2).substring(2).split(" "), search = lines.get(lines.size() - 1).substring(2).split(" ");
      assertEquals(List.of("2.0", "1.0", "3.0"), List.of(all[2], all[3], all[7]), lines.toString());
      assertEquals(List.of("1.0", "1.0", "2.0"), List.of(search[2], search[3], search[7]), lines.toString());
    }
  }

  @Test
  void aLineThatThrowsIsCountedOnceAndReadingMovesPastIt() throws Exception
  {
    Path log = Files.createTempDirectory("endeca").resolve("dgraph.reqlog");
    Files.writeString(log, "");
    // a -U without its M: mode throws on each line after the line counts overall
    try (Agent agent = new Agent(); Agent.Connection monitor = agent.startMonitor("cm_endeca_stats -f " + log + " -A All -U P:/search,V:Search"))
    {
      monitor.readLines(2);
      Files.writeString(log, request("/search?q=a", 1, 1, 200) + request("/search?q=b", 1, 1, 200), StandardOpenOption.APPEND);
      double requests = 0;
      for (String line : monitor.readLines(8))
        if (line.startsWith("0|"))
          requests += Double.parseDouble(line.substring(2).split(" ")[7]);
      // each of the two lines counts once over four samples, not the first one in every sample
      assertEquals(2.0, requests);
    }
  }
}
