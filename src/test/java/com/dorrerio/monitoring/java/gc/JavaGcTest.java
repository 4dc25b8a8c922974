package com.dorrerio.monitoring.java.gc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/** cm_java_gc through its main, reading the unified GC log (-Xlog:gc) that a real JVM writes while it runs. */
class JavaGcTest
{
  /** The JVM whose GC log is read: a full collection every 200 ms for some seconds. */
  public static final class Collecting
  {
    public static void main(String[] args) throws Exception
    {
      for (int i = 0; i < 60; i++)
      {
        byte[][] garbage = new byte[64][];
        for (int j = 0; j < garbage.length; j++)
          garbage[j] = new byte[16 * 1024];
        System.gc();
        Thread.sleep(200);
      }
    }
  }

  @Test
  void sendsCollectionsAppendedToTheLogEachInterval() throws Exception
  {
    Path home = JavaMain.workFolder();
    Path log = home.resolve("gc.log");
    Process jvm = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-Xlog:gc:file=" + log,
        "-cp", System.getProperty("java.class.path"), Collecting.class.getName()).start();
    try
    {
      for (long end = System.currentTimeMillis() + 20000; (!Files.exists(log) || Files.size(log) == 0) && System.currentTimeMillis() < end; Thread.sleep(100))
        ;
      String out = JavaMain.run(home, 6000, cm_java_gc.class, "-f", log.toString(), "-j", "SUN", "-o", "2", "-i", "1000");
      // the samples printed whole before the run was ended
      String[] samples = out.substring(0, out.lastIndexOf('\n')).split("\n");
      assertTrue(samples.length >= 3, out);
      long cumulative = 0;
      for (String sample : samples)
      {
        String[] v = sample.split(" ");
        assertEquals(9, v.length, sample);
        long collections = Long.parseLong(v[0]);
        cumulative += collections;
        assertTrue(collections > 0, sample);
        assertEquals(cumulative, Long.parseLong(v[1]), sample);
        assertEquals(collections * 100, Long.parseLong(v[2]), sample);
        assertEquals(Double.parseDouble(v[3]) * 10, Double.parseDouble(v[5]), 0.001, sample);
      }
    }
    finally
    {
      jvm.destroyForcibly();
    }
  }

  /** One IBM 1.3.1 verbose GC cycle: freed bytes, free and total bytes after it, and its duration. */
  static String ibmCycle(int n, long freed, long free, long total, int ms)
  {
    return "<AF[" + n + "]: Allocation Failure. need 65552 bytes, 3 ms since last AF>\n"
        + "<GC(" + n + "): GC cycle started Thu Jul 20 10:10:1" + n + " 2006\n"
        + "<GC(" + n + "): freed " + freed + " bytes, " + (free * 100 / total) + "% free (" + free + "/" + total + "), in " + ms + " ms>\n"
        + "<GC(" + n + "): mark: " + (ms - 1) + " ms, sweep: 1 ms, compact: 0 ms>\n";
  }

  @Test
  void sendsTheIbmCyclesOfEachInterval() throws Exception
  {
    Path home = JavaMain.workFolder();
    Path log = home.resolve("verbosegc.log");
    Files.writeString(log, ibmCycle(1, 1000, 4096 * 1024, 8192 * 1024, 30));
    Process monitor = JavaMain.start(home, cm_java_gc.class, "-f", log.toString(), "-j", "IBM", "-o", "2", "-i", "1000");
    try (java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(monitor.getInputStream())))
    {
      String line = out.readLine(); // a first sample: the monitor has read the log to its end
      Files.writeString(log, ibmCycle(2, 2048 * 1024, 6144 * 1024, 8192 * 1024, 20) + ibmCycle(3, 1024 * 1024, 5120 * 1024, 8192 * 1024, 40), java.nio.file.StandardOpenOption.APPEND);
      int samples = 1;
      for (; line.startsWith("0 "); samples++)
        line = out.readLine();
      // 2 cycles, 2 in all, 2 per second (x100), 60 ms, 60 ms, 6% of the interval (x100), 6% of all the samples' time, free and used KB after the last
      assertEquals("2 2 200 60 60 600 " + 600 / samples + " 5120 3072", line);
    }
    finally
    {
      monitor.destroyForcibly();
    }
  }
}
