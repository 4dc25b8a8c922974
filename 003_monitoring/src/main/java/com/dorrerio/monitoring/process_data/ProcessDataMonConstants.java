/*
 * Constants shared by the process-data monitors: codes for how a process is searched for, YES/NO
 * flags for monitoring child processes, path pieces and field labels for files under /proc, split
 * delimiters, field positions and GDF format version numbers.
 */
package com.dorrerio.monitoring.process_data;

public interface ProcessDataMonConstants {

/*
 * searchBy having categorised value 
 */
 byte SEARCH_USING_PID = 0x00//0
    ,SEARCH_USING_FILE = 0x01 //1
    ,SEARCH_USING_PATTERN  = 0x02 //2
    ,SEARCH_USING_PATTERN_REGEX = 0x03 //3
    ,SEARCH_USING_COMMAND = 0x04 //4
  ;
 String MONITOR_CHILD = "YES";
 String DONT_MONITOR_CHILD = "NO";
  
 
 /*
  * File Name Constants
  */
 String  IO_FILE = "/io"
      ,PID_FILE = "/.pidfiles"
      ,CMDLINE_FILE = "/cmdline"
      ,CANCELLED_BYTES = "cancelled_write_bytes"
      ,READ_BYTES = "read_bytes"
      ,WRITE_BYTES = "write_bytes"   
      ,LIMITS_FILE = "/limits"
      ,STATUS_FILE = "/status"
      ,STAT_FILE = "/stat"
      ,FILE_DESCRIPTOR = "/fd"
      ,MEM_INFO = "/meminfo";

 String  OCCURENCE_ALL = "ALL";
 
 /**
  * BASE_DIR ends with a slash and the file constants begin with one, so pid 123 with STATUS_FILE
  * gives "/proc/123/status".
  */
 String BASE_DIR = "/proc/";
 String   RSS_STR = "VmRSS"
         ,THREAD_COUNT = "Threads"
         ,TOTAL_MEMORY = "MemTotal"
         ,OPEN_FILE_LIMIT_STR = "Max open files"
         ,UPTIME = "uptime";
 
 /**
  * This is a regular expression for one or more whitespace characters, meant for String.split
  * rather than as a literal separator.
  */
 String SPACE_DELIMETER = "\\s+";
 
 /*
  * String Tokenizer Delimeter 
  */
 String COLON_DELIMETER = ":";
 
 /*
  * Indexes of file elements.
  */
 byte   ZEROTH_INDEX = 0
       ,FIRST_INDEX = 1
       ,THIRD_INDEX = 3
       ,FOURTH_INDEX = 4
       ,THIRTEENTH_INDEX = 13
       ,FOURTEENTH_INDEX = 14
       ,TWENTY_FIRST_INDEX = 21
       ,TWENTY_SECOND_INDEX = 22
       ,FORTY_FIRST_INDEX = 41;
 
  byte  GDF_VERSION_1 = 1
      ,GDF_VERSION_2 = 2
      ,GDF_VERSION_3 = 3
      ,GDF_VERSION_4 = 4
      ,GDF_VERSION_5 = 5
      ,GDF_VERSION_6 = 6
      ,GDF_VERSION_7 = 7;
  
  String   PROCESS_INFO = "/psinfo" , COMM = "/comm" , JAVAPROCESS = "java", ERRORDUMPPATH= "/tmp/hs_err_pid%p.log";
  
 }
