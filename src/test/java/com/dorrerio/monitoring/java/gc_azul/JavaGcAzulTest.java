package com.dorrerio.monitoring.java.gc_azul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/** cm_java_gc_azul through its main, reading the cycle rows appended to an Azul GC log after its start. */
class JavaGcAzulTest
{
  @Test
  void sendsNewRowsFirstAndOldRowsSecond() throws Exception
  {
    Path home = JavaMain.workFolder();
    Path log = home.resolve("azul_gc.log");
    String header = "0.1:[GCH\n0.1:[GCH label heap gens info pages pause inter intra gc threads\n";
    Files.writeString(log, header);
    Process monitor = JavaMain.start(home, cm_java_gc_azul.class, "-f", log.toString(), "-i", "1000");
    StringBuilder out = new StringBuilder();
    Thread reader = new Thread(() -> {
      try
      {
        out.append(new String(monitor.getInputStream().readAllBytes()));
      }
      catch (Exception e)
      {
        // ended
      }
    });
    reader.start();
    for (int i = 0; i < 12; i++)
    {
      Thread.sleep(300);
      Files.writeString(log, header + "1.0:[GC New -1:10 20:30:40:50:60:70:80:90:]\n1.1:[GC Old -2:1000 2000:3000:4000:5000:6000:7000:8000:9000:]\n", StandardOpenOption.APPEND);
    }
    monitor.destroyForcibly().waitFor();
    reader.join(5000);
    String sample = out.toString().lines().filter(line -> !line.startsWith("Event:")).findFirst().orElse("");
    String[] v = sample.split(" ");
    // 43 fields of each generation, each as average, minimum, maximum and count
    assertEquals(2 * 43 * 4, v.length, out.toString());
    // the first field of the New row (10 20 ...), then of the Old row (1000 2000 ...)
    assertEquals(10, Double.parseDouble(v[0]), sample);
    assertEquals(10, Double.parseDouble(v[2]), sample);
    assertTrue(Double.parseDouble(v[3]) >= 1, sample);
    assertEquals(80, Double.parseDouble(v[7 * 4]), sample);
    assertEquals(1000, Double.parseDouble(v[43 * 4]), sample);
    assertEquals(8000, Double.parseDouble(v[43 * 4 + 7 * 4]), sample);
  }

  @Test
  void sendsRowsAppendedAfterTheHeadersOnLaterReads() throws Exception
  {
    Path home = JavaMain.workFolder();
    Path log = home.resolve("azul_gc.log");
    Files.writeString(log, "0.1:[GCH\n0.1:[GCH label heap gens info pages pause inter intra gc threads\n");
    Thread writer = new Thread(() -> {
      try
      {
        for (int i = 0; i < 20; i++)
        {
          Thread.sleep(300);
          Files.writeString(log, "1.0:[GC New -1:10 20:30:40:50:60:70:80:90:]\n", StandardOpenOption.APPEND);
        }
      }
      catch (Exception e)
      {
        // ended
      }
    });
    writer.start();
    String out = JavaMain.run(home, 6000, cm_java_gc_azul.class, "-f", log.toString(), "-i", "1000");
    writer.join();
    // the headers come once, at the file's start; the rows after them are read from the saved offset
    String sample = out.lines().filter(line -> !line.startsWith("Event:")).findFirst().orElse("");
    assertEquals("10.0", sample.split(" ")[0], out);
  }
}
