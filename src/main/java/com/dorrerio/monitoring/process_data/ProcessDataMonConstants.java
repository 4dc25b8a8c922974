/*
 * Shared constants for process monitoring: lookup modes, per-process file names and line labels,
 * split delimiters and field indexes, report format versions, and a few fixed names and paths.
 */
package com.dorrerio.monitoring.process_data;

public interface ProcessDataMonConstants
{
  /**
   * Byte codes 0 to 4 for how a process is looked up: by pid, file, pattern, regular expression or
   * command.
   */
  public static final byte SEARCH_USING_PID = 0;
  public static final byte SEARCH_USING_FILE = 1;
  public static final byte SEARCH_USING_PATTERN = 2;
  public static final byte SEARCH_USING_PATTERN_REGEX = 3;// For Regular
                                                          // Expression
  public static final byte SEARCH_USING_COMMAND = 4;

  public static final String MONITOR_CHILD = "YES";
  public static final String DONT_MONITOR_CHILD = "NO";
  /**
   * File names start with a slash so they can be appended straight after BASE_DIR and a pid, as
   * ProcessDataDTOSolaris does to form /proc/1234/psinfo.
   */
  public static final String IO_FILE = "/io";
  public static final String PID_FILE = "/.pidfiles";

  public static final String CMDLINE_FILE = "/cmdline";
  /**
   * Line labels, colon included where present, for locating a value inside a text file.
   */
  public static final String CANCELLED_BYTES = "cancelled_write_bytes:";
  public static final String READ_BYTES = "read_bytes:";
  public static final String WRITE_BYTES = "write_bytes:";
  public static final String LIMITS_FILE = "/limits";
  public static final String STATUS_FILE = "/status";
  public static final String STAT_FILE = "/stat";
  public static final String FILE_DESCRIPTOR = "/fd";
  public static final String MEM_INFO = "/meminfo";
  public static final String OCCURENCE_ALL = "ALL";
  public static final String BASE_DIR = "/proc/";

  public static final String RSS_STR = "VmRSS:";
  public static final String THREAD_COUNT = "Threads";
  public static final String TOTAL_MEMORY = "MemTotal:";
  public static final String OPEN_FILE_LIMIT_STR = "Max open files";
  public static final String UPTIME = "uptime";

  /**
   * Regex for one or more whitespace characters, suited to String.split; the colon delimiter is a
   * plain character.
   */
  public static final String SPACE_DELIMETER = "\\s+";
  public static final String COLON_DELIMETER = ":";
  /**
   * Field positions into split results, each named after its value.
   */
  public static final byte ZEROTH_INDEX = 0;
  public static final byte FIRST_INDEX = 1;
  public static final byte THIRD_INDEX = 3;
  public static final byte FOURTH_INDEX = 4;
  public static final byte THIRTEENTH_INDEX = 13;
  public static final byte FOURTEENTH_INDEX = 14;
  public static final byte TWENTY_FIRST_INDEX = 21;
  public static final byte TWENTY_SECOND_INDEX = 22;
  public static final byte FORTY_FIRST_INDEX = 41;

  /**
   * Format versions read by ProcessDataDTOSolaris.getDataResultByGdf; version 7 has no branch
   * there and gets the full fifteen-value line.
   */
  public static final byte GDF_VERSION_1 = 1;
  public static final byte GDF_VERSION_2 = 2;
  public static final byte GDF_VERSION_3 = 3;
  public static final byte GDF_VERSION_4 = 4;
  public static final byte GDF_VERSION_5 = 5;
  public static final byte GDF_VERSION_6 = 6;
  public static final byte GDF_VERSION_7 = 7;
  
  public static final String PROCESS_INFO = "/psinfo";
  public static final String COMM = "/comm";
  public static final String JAVAPROCESS = "java";
  /**
   * A pattern holding a %p token, not a literal file name.
   */
  public static final String ERRORDUMPPATH = "/tmp/hs_err_pid%p.log";
}
