/*
 * Shared constants for reading per-process data from the Linux /proc filesystem. They cover the
 * codes for how a process is found, file-name suffixes, field labels in those files, zero-based
 * field positions and output format version numbers.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

public interface ProcessDataMonConstants
{
   
  /**
   * Byte codes selecting how the target process is located: by pid, pid file, plain pattern, regex
   * pattern or command.
   */
  final byte SEARCH_USING_PID = 0;
  final byte SEARCH_USING_FILE = 1;
  final byte SEARCH_USING_PATTERN = 2;
  final byte SEARCH_USING_PATTERN_REGEX = 3;
  final byte SEARCH_USING_COMMAND = 4;

  final String MONITOR_CHILD = "YES";
  final String DONT_MONITOR_CHILD = "NO";

  /**
   * Suffixes begin with a slash, so joining BASE_DIR, a pid and one of them gives a path such as
   * /proc/1234/io.
   */
  public static final String IO_FILE = "/io";
  public static final String PID_FILE = "/.pidfiles";
  public static final String CMDLINE_FILE = "/cmdline";
  public static final String CANCELLED_BYTES = "cancelled_write_bytes";
  public static final String READ_BYTES = "read_bytes";
  public static final String WRITE_BYTES = "write_bytes";
  public static final String LIMITS_FILE = "/limits";
  public static final String STATUS_FILE = "/status";
  public static final String STAT_FILE = "/stat";
  public static final String FILE_DESCRIPTOR = "/fd";
  public static final String MEM_INFO = "/meminfo";
  public static final String OCCURENCE_ALL = "ALL";
  final String BASE_DIR = "/proc/";

  //for status file
  public static final String RSS_STR = "VmRSS";
  public static final String THREAD_COUNT = "Threads";
  
  //for meminfo
  public static final String TOTAL_MEMORY = "MemTotal";

  public static final String OPEN_FILE_LIMIT_STR = "Max open files";
  public static final String UPTIME = "uptime";
  /**
   * Regex for splitting on one or more whitespace characters, so runs of spaces between fields
   * yield no empty tokens.
   */
  public static final String SPACE_DELIMETER = "\\s+";
  public static final String COLON_DELIMETER = ":";

  //considering index starts from zero
  public static final byte ZEROTH_INDEX = 0;
  public static final byte FIRST_INDEX = 1;
  public static final byte THIRD_INDEX = 3;
  public static final byte FOURTH_INDEX = 4;
  public static final byte THIRTEENTH_INDEX = 13;
  public static final byte FOURTEENTH_INDEX = 14;
  public static final byte TWENTY_FIRST_INDEX = 21;
  public static final byte TWENTY_SECOND_INDEX = 22;
  public static final byte FORTY_FIRST_INDEX = 41;

  //gdf versions
  public static final byte GDF_VERSION_1 = 1;
  public static final byte GDF_VERSION_2 = 2;
  public static final byte GDF_VERSION_3 = 3;
  public static final byte GDF_VERSION_4 = 4;
  public static final byte GDF_VERSION_5 = 5;
  public static final byte GDF_VERSION_6 = 6;
  public static final byte GDF_VERSION_7 = 7;

  static final String PROCESS_INFO = "/psinfo";
  final String COMM = "/comm"; 

  public static final String JAVAPROCESS = "java";
  
  /**
   * In the JVM's ErrorFile option, %p expands to the process id, so each crashing process writes
   * its own log.
   */
  public static final String ERRORDUMPPATH = "/tmp/hs_err_pid%p.log"; 
}
