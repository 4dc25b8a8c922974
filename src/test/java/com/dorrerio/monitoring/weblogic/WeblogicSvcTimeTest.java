package com.dorrerio.monitoring.weblogic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.JavaMain;

/** weblogic_svc_time through its main, on a tab-separated log that the test appends to while it runs. */
class WeblogicSvcTimeTest
{
  @TempDir
  Path dir;

  @Test
  void serviceTimesOfTheLinesAppendedInEachSample() throws Exception
  {
    Path log = Files.writeString(dir.resolve("access.log"), "before\tstart\t9.0\n");
    Process monitor = JavaMain.start(JavaMain.workFolder(), weblogic_svc_time.class, "-f", log.toString(), "-t", "3", "-i", "1000");
    try (BufferedReader out = new BufferedReader(new InputStreamReader(monitor.getInputStream())))
    {
      // the first sample comes one interval after the start, and the lines already there are skipped
      assertEquals("0.0 0.0 0.0 0.0 0.0", out.readLine());
      Files.writeString(log, "GET\t/a\t0.5\nGET\t/b\t1.5\nGET\t/c\tslow\nshort\tline\n", StandardOpenOption.APPEND);
      String sample;
      while ((sample = out.readLine()).equals("0.0 0.0 0.0 0.0 0.0"))
        ;
      // requests/s, average, min, max, count: the line without a number and the short one are left out
      assertEquals("2.0 1.0 0.5 1.5 2.0", sample);
      assertEquals("0.0 0.0 0.0 0.0 0.0", out.readLine());
    }
    finally
    {
      monitor.destroyForcibly();
    }
  }

  @Test
  void lineStillBeingWrittenIsReadWhenItEnds() throws Exception
  {
    Path log = Files.writeString(dir.resolve("access.log"), "");
    Process monitor = JavaMain.start(JavaMain.workFolder(), weblogic_svc_time.class, "-f", log.toString(), "-t", "3", "-i", "1000");
    try (BufferedReader out = new BufferedReader(new InputStreamReader(monitor.getInputStream())))
    {
      assertEquals("0.0 0.0 0.0 0.0 0.0", out.readLine());
      Files.writeString(log, "GET\t/a\t0.5\nGET\t/b\t1.", StandardOpenOption.APPEND);
      String sample;
      while ((sample = out.readLine()).equals("0.0 0.0 0.0 0.0 0.0"))
        ;
      assertEquals("1.0 0.5 0.5 0.5 1.0", sample);
      Files.writeString(log, "5\n", StandardOpenOption.APPEND);
      while ((sample = out.readLine()).equals("0.0 0.0 0.0 0.0 0.0"))
        ;
      assertEquals("1.0 1.5 1.5 1.5 1.0", sample);
    }
    finally
    {
      monitor.destroyForcibly();
    }
  }
}
