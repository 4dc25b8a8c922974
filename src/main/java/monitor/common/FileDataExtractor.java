package monitor.common;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a small text file (such as /proc/[pid]/stat or /proc/[pid]/status) and gives its
 * whitespace separated values counted from a start point: setStartIndex moves the start past a key
 * or a character, and getLongValueByIndex(n) gives the n-th value after it (0 is the first).
 */
public class FileDataExtractor
{
  private String className = "FileDataExtractor";
  private CmonLog cmonLog;
  private String data = "";
  private int startIndex = 0;

  public FileDataExtractor(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  /** Reads the whole file; returns the number of characters read, or -1 when it can't be read. */
  public int readFile(String fileName)
  {
    try
    {
      data = new String(Files.readAllBytes(Paths.get(fileName)));
      startIndex = 0;
      return data.length();
    }
    catch (Exception e)
    {
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "readFile", "", "", "Unable to read file " + fileName + ", error = " + e);
      data = "";
      return -1;
    }
  }

  /** Moves the start just past the key, searched from the current start; returns it, or -1. */
  public int setStartIndex(String key)
  {
    int index = data.indexOf(key, startIndex);
    if (index < 0)
      return -1;
    startIndex = index + key.length();
    return startIndex;
  }

  /** Moves the start just past the last such character; returns it, or -1. */
  public int setStartIndex(char ch)
  {
    int index = data.lastIndexOf(ch);
    if (index < startIndex)
      return -1;
    startIndex = index + 1;
    return startIndex;
  }

  public long getLongValueByIndex(int index)
  {
    return Long.parseLong(getValueByIndex(index));
  }

  public double getDoubleValueByIndex(int index)
  {
    return Double.parseDouble(getValueByIndex(index));
  }

  public void resetIndex()
  {
    startIndex = 0;
  }

  public void reset()
  {
    data = "";
    startIndex = 0;
  }

  private String getValueByIndex(int index)
  {
    return data.substring(startIndex).trim().split("\\s+")[index];
  }
}
