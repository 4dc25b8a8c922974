package com.dorrerio.monitoring.accesslog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/**
 * cm_custom_access_log_stats through the agent: the log's old lines are skipped, the request
 * appended after the start is timed from OPEN to WRITE/WRITTEN_AMOUNT and counted under its
 * filter's vector; a request outside the prefix filter is not counted.
 */
class CmCustomAccessLogStatsTest
{
  @TempDir
  Path dir;

  @Test
  void countsTheRequestsAppendedToTheLog() throws Exception
  {
    Path log = dir.resolve("access.log");
    String old = "2024-05-01 09:00:00.000 INFO nio 0x09, L:/a - R:/b WRITE: DefaultHttpResponse a b 500\n";
    Files.writeString(log, old);
    try (Agent agent = new Agent(); Agent.Connection samples = agent.startMonitor("cm_custom_access_log_stats -f " + log + " -F M:3|U:/api|V:Api -i 1000"))
    {
      String first = samples.readLine();
      assertTrue(first.startsWith("0:Api|0.0 0.0 0.0 0.0 "), first);
      Files.writeString(log, String.join("\n",
          "2024-05-01 10:00:00.100 INFO nio 0x01, L:/a - R:/b x y z OPEN",
          "2024-05-01 10:00:00.150 INFO nio 0x01, L:/a - R:/b RECEIVED: DefaultHttpRequest GET HTTP /api/items",
          "2024-05-01 10:00:00.300 INFO nio 0x01, L:/a - R:/b WRITE: DefaultHttpResponse a b 200",
          "2024-05-01 10:00:00.400 INFO nio 0x01, L:/a - R:/b WRITTEN_AMOUNT: 120",
          "2024-05-01 10:00:01.000 INFO nio 0x02, L:/a - R:/b x y z OPEN",
          "2024-05-01 10:00:01.050 INFO nio 0x02, L:/a - R:/b RECEIVED: DefaultHttpRequest GET HTTP /other",
          "2024-05-01 10:00:01.100 INFO nio 0x02, L:/a - R:/b WRITE: DefaultHttpResponse a b 404",
          "2024-05-01 10:00:01.200 INFO nio 0x02, L:/a - R:/b WRITTEN_AMOUNT: 10", ""), StandardOpenOption.APPEND);
      List<String> next = new ArrayList<String>();
      for (int i = 0; i < 4; i++)
        next.add(samples.readLine());
      // response time (avg min max count) from OPEN to WRITTEN_AMOUNT, the rate, the total count,
      // then per status class a time from OPEN to WRITE and a rate: one 2XX, no 4XX
      assertTrue(next.stream().anyMatch(l -> l.matches("0\\|300\\.0 300\\.0 300\\.0 1\\.0 1\\.0 1 0\\.0 0\\.0 0\\.0 0\\.0 0 200\\.0 200\\.0 200\\.0 1\\.0 1 0\\.0 0\\.0 0\\.0 0\\.0 0 0\\.0 0\\.0 0\\.0 0\\.0 0 .*")), next.toString());
    }
  }

  @Test
  void takesTheStatusFromTheFieldThatTheOptionNames() throws Exception
  {
    // a response line with fewer fields than the default one, its status in field 10
    Path log = dir.resolve("short.log");
    Files.writeString(log, "2024-05-01 09:00:00.000 INFO nio 0x09, L:/a - R:/b WRITE: DefaultHttpResponse 500\n");
    try (Agent agent = new Agent(); Agent.Connection samples = agent.startMonitor("cm_custom_access_log_stats -f " + log + " -F M:3|U:/api|V:Api -C 10 -i 1000"))
    {
      samples.readLine();
      Files.writeString(log, String.join("\n",
          "2024-05-01 10:00:00.100 INFO nio 0x01, L:/a - R:/b x y z OPEN",
          "2024-05-01 10:00:00.150 INFO nio 0x01, L:/a - R:/b RECEIVED: DefaultHttpRequest GET HTTP /api/items",
          "2024-05-01 10:00:00.300 INFO nio 0x01, L:/a - R:/b WRITE: DefaultHttpResponse 200",
          "2024-05-01 10:00:00.400 INFO nio 0x01, L:/a - R:/b WRITTEN_AMOUNT: 120", ""), StandardOpenOption.APPEND);
      List<String> next = new ArrayList<String>();
      for (int i = 0; i < 4; i++)
        next.add(samples.readLine());
      // counted as one 2XX, timed from OPEN to WRITE
      assertTrue(next.stream().anyMatch(l -> l.matches("0\\|300\\.0 300\\.0 300\\.0 1\\.0 1\\.0 1 0\\.0 0\\.0 0\\.0 0\\.0 0 200\\.0 200\\.0 200\\.0 1\\.0 1 .*")), next.toString());
    }
  }
}
