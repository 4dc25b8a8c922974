package com.dorrerio.monitoring.java.gc_ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/** cm_java_gc_ex through the agent, reading a GC log that grows while it runs. */
class JavaGcExMonitorTest
{
  @TempDir
  Path dir;

  @Test
  void countsCollectionsAppendedToGcLog() throws Exception
  {
    Path log = dir.resolve("gc.log");
    Files.writeString(log, "CommandLine flags: -XX:+PrintGCDetails -XX:+UseParallelGC\n"
        + "0.512: [GC (Allocation Failure) [PSYoungGen: 33280K->5104K(38400K)] 33280K->5112K(125952K), 0.0054000 secs] [Times: user=0.01 sys=0.00, real=0.01 secs]\n");
    try (Agent agent = new Agent(); Agent.Connection monitor = agent.startMonitor("cm_java_gc_ex -f " + log))
    {
      List<String> samples = new ArrayList<String>();
      samples.add(monitor.readLine()); // the first sample: the monitor has read the log to its end
      Files.writeString(log, "1.020: [GC (Allocation Failure) [PSYoungGen: 38384K->5096K(38400K)] 38392K->10240K(125952K), 0.0100000 secs] [Times: user=0.02 sys=0.00, real=0.01 secs]\n", StandardOpenOption.APPEND);
      for (String line = ""; samples.size() < 10 && line != null && !line.startsWith("60.0 "); samples.add(line))
        line = monitor.readLine();
      // before the append: no collection counted, the young generation as the first record left it (38400K, 33280K used)
      assertTrue(samples.get(0).startsWith("0.0 0.0 0.0 0 "), samples.toString());
      assertTrue(samples.get(0).contains(" 38400 33280 86.667 "), samples.toString());
      // the appended minor collection: one a second is 60 a minute, and the heap after it
      String counted = samples.stream().filter(s -> s.startsWith("60.0 0.0 60.0 1 0 1 ")).findFirst().orElse(null);
      assertTrue(counted != null, samples.toString());
      assertTrue(counted.endsWith(" 125952 38392 30.481 ") || counted.endsWith(" 125952 38392 30.481"), counted);
    }
  }
}
