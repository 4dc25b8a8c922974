package com.dorrerio.monitoring.log_monitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.JavaMain;

/** cm_file through its main: the average of a numeric field over the lines appended to a file. */
class CmFileTest
{
  @TempDir
  Path dir;

  @Test
  void averagesFieldOfAppendedLines() throws Exception
  {
    Path log = dir.resolve("f.log");
    Files.writeString(log, "a 5 x\nb 7 y\n");
    new Thread(() -> {
      try
      {
        Thread.sleep(2500);
        Files.writeString(log, "c 9 z\nd 11 w\n", StandardOpenOption.APPEND);
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    }).start();
    String out = JavaMain.run(JavaMain.workFolder(), 6000, cm_file.class, "-f", log.toString(), "-F", "2", "-i", "1000");
    // lines there at the start are not counted; the field (1-based) of the two new lines is averaged
    assertTrue(out.contains("No data available since last time in the file. Filename = f.log"), out);
    assertTrue(out.lines().anyMatch("10.0"::equals), out);
    assertTrue(out.lines().noneMatch("6.0"::equals), out);
  }
}
