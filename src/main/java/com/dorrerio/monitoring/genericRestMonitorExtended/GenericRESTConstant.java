/*
 * Shared constants for the extended REST monitor, reached by implementing or naming this
 * interface: unit strings, token kinds, request methods, URL placeholders, size units and a thread
 * count.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

public interface GenericRESTConstant {
  public static final String FIXED = "fixed";
  /**
   * DEFREPLACECHAR and HIERARCHY share the value ">".
   */
  public static final String DEFREPLACECHAR = ">";
  public static final String DYNAMIC  = "dynamic";
	
  public static final String KEY = "key";
  public static final int DERIVED = 2; 
  public static final String HIERARCHY = ">";
  public static final String CONVERTFROM = "BYTES";
  /**
   * HOURS through MILLISECONDS equal the unit strings getTimeInMilliSecond recognises;
   * MICROSECONDS and NANOSECONDS are not among them.
   */
  public static final String HOURS = "h";
  public static final String MINUTES = "m";
  public static final String SECONDS = "s";
  public static final String MILLISECONDS = "ms";
  public static final String MICROSECONDS = "us"; // micro second
  public static final String NANOSECONDS = "ns";
  public static final String GCP = "gcp";
  public static final String AZURE = "azure";
  public static final String ZULLU = "zullu";
  public static final String M365 = "microsoft365";
  
  /**
   * Token source codes 1 to 4 are shorts, separate from the int size codes below, which also start
   * at 1.
   */
  public static final short TOKEN = 1;
  public static final short FILETOKEN = 2;
  public static final short URLTOKEN = 3;
  public static final short TOKENAPI = 4;
 
  public static final String POST_REQUEST = "POST";
  public static final String GET_REQUEST = "GET";
  public static final String PUT_REQUEST = "PUT";

  /**
   * These placeholders use the {$name} form, while HOST, PORT and PROTOCOL below use ${Name}, so
   * matching needs the exact string.
   */
  public static final String START_TIME = "{$start_time}";
  public static final String END_TIME = "{$end_time}";
  public static final String ZONE = "{$ZONE}";
  public static final String INTERVAL = "{$INTERVAL}";
  public static final String URL_TOKEN = "{$TOKEN}";
  
  /**
   * Size units rise in order from 1 for bits to 6 for terabytes.
   */
  public static final int BITS = 1;
  public static final int BYTES = 2;
  public static final int KB = 3;
  public static final int MB = 4;
  public static final int GB = 5;
  public static final int TB = 6;
  
  public final static String SIZE = "size";
  public final static String TIME = "time";
  
  public static final String HOST = "${Host}";
  public static final String PORT = "${Port}";
  public static final String PROTOCOL = "${Protocol}";
  
  public static final String NULL = "null";
  
  public static final String CF = "cf";
  
  public static final String KNOWN_TOKEN = "Api-Token";
  
  public static final int THREAD_COUNT = 10;
  
}
