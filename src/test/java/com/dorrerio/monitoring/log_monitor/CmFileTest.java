package com.dorrerio.monitoring.log_monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
    Process monitor = JavaMain.start(JavaMain.workFolder(), cm_file.class, "-f", log.toString(), "-F", "2", "-i", "1000");
    try (BufferedReader out = new BufferedReader(new InputStreamReader(monitor.getInputStream())))
    {
      // lines there at the start are not counted; the field (1-based) of the two new lines is averaged
      String read = "", line;
      for (int n = 0; n < 30 && (line = out.readLine()) != null && !line.contains("No data available since last time in the file. Filename = f.log"); n++)
        read += line + "\n";
      Files.writeString(log, "c 9 z\nd 11 w\n", StandardOpenOption.APPEND);
      line = null;
      for (int n = 0; n < 30 && (line = out.readLine()) != null && !line.equals("10.0"); n++)
        read += line + "\n";
      assertEquals("10.0", line, read);
      assertTrue(read.lines().noneMatch("6.0"::equals), read);
    }
    finally
    {
      monitor.destroyForcibly();
    }
  }

  @Test
  void linesOverTheLineLimitAreReadOnTheNextPass() throws Exception
  {
    Path log = dir.resolve("g.log");
    Files.writeString(log, "a 5 x\n");
    // -l 3: at most three lines a pass; the fourth line waits for the next pass
    Process monitor = JavaMain.start(JavaMain.workFolder(), cm_file.class, "-f", log.toString(), "-F", "2", "-i", "1000", "-l", "3");
    try (BufferedReader out = new BufferedReader(new InputStreamReader(monitor.getInputStream())))
    {
      String read = "", line;
      for (int n = 0; n < 30 && (line = out.readLine()) != null && !line.contains("No data available since last time in the file. Filename = g.log"); n++)
        read += line + "\n";
      Files.writeString(log, "c 9 z\nd 11 w\ne 13 v\nf 15 u\n", StandardOpenOption.APPEND);
      line = null;
      for (int n = 0; n < 30 && (line = out.readLine()) != null && !line.equals("11.0"); n++)
        read += line + "\n";
      assertEquals("11.0", line, read);
      for (int n = 0; n < 30 && (line = out.readLine()) != null && !line.matches("\\d+\\.\\d+"); n++)
        read += line + "\n";
      assertEquals("15.0", line, read);
    }
    finally
    {
      monitor.destroyForcibly();
    }
  }
}
