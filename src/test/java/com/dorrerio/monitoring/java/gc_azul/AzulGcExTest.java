package com.dorrerio.monitoring.java.gc_azul;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/** cm_azul_gc_ex through its main, tailing an Azul GC log with New and Old cycle lines. */
class AzulGcExTest
{
  /** A GC line of the given kind and running count whose 43 values are first, first + 1, ... */
  static String gcLine(String kind, int count, int first)
  {
    return "1.5: [GC " + kind + " GC-" + count + ":" + IntStream.range(first, first + 43).mapToObj(String::valueOf).collect(Collectors.joining(" ")) + "\n";
  }

  @Test
  void sendsTheCountsAndValuesOfTheLastNewAndOldLines() throws Exception
  {
    Path home = JavaMain.workFolder();
    Path log = home.resolve("azul_gc.log");
    Files.writeString(log, "#  [GCH    label   heap usage\n" + gcLine("New", 7, 1) + gcLine("New", 8, 11) + gcLine("Old", 3, 101));

    String out = JavaMain.run(home, 4000, cm_azul_gc_ex.class, "-f", log.toString(), "-i", "1000");

    String[] v = out.trim().split("\n")[0].split(" ");
    assertEquals(6 + 43 + 43, v.length, out);
    // per interval: 2 New lines, 1 Old line; cumulative: the counts the last lines carry
    assertEquals("2 1 3 8 3 11", String.join(" ", Arrays.copyOfRange(v, 0, 6)));
    assertEquals(11, Double.parseDouble(v[6]));
    assertEquals(11 + 42, Double.parseDouble(v[6 + 42]));
    assertEquals(101, Double.parseDouble(v[6 + 43]));
    assertEquals(101 + 42, Double.parseDouble(v[6 + 85]));
  }
}
