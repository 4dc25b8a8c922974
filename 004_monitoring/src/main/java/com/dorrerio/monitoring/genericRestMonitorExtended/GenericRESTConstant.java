/*
 * Gathers constants for the generic REST monitor in an interface, so any class that implements or
 * imports it can read them unqualified. They cover request method names, time-unit suffixes,
 * provider keys, short codes 1 to 5 for token kinds, int size-unit codes 1 to 6, and placeholder
 * strings in {$...} and ${...} form.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

/**
 * Purpose - Constants for genericRestMonitor
 *  
 */
public interface GenericRESTConstant {
  String FIXED = "fixed"; 
  String DEFREPLACECHAR = ">"; 
  
  String DYNAMIC = "dynamic";
  String KEY = "key";
  
  int DERIVED = 2;
  
  /**
   * HIERARCHY holds the same ">" as DEFREPLACECHAR, so a test against either one also matches the
   * other.
   */
  String HIERARCHY = ">";
  
  
  //for element conversion form
  String CONVERTFROM = "BYTES";
  
  String HOURS = "h";
  String MINUTES = "m";
  String SECONDS = "s";
  String MILLISECONDS = "ms";
  String MICROSECONDS = "us";
  String NANOSECONDS = "ns";
  String GCP = "gcp";
  String AZURE = "azure";
  String ZULLU = "zullu";
  String M365 = "microsoft365";
  
  short TOKEN = 1;
  short FILETOKEN = 2;
  short URLTOKEN = 3;
  short TOKENAPI = 4;
  short TOKENAPIKKEY = 5;
  
  String POST_REQUEST = "POST";
  String GET_REQUEST = "GET";
  String PUT_REQUEST = "PUT";
  
  String START_TIME = "{$start_time}";
  String END_TIME = "{$end_time}";
  String ZONE = "{$ZONE}";
  String INTERVAL = "{$INTERVAL}";
  String URL_TOKEN = "{$TOKEN}";
  
  
  //size units
  int BITS = 1;
  int BYTES = 2;
  int KB = 3;
  int MB = 4;
  int GB = 5;
  int TB = 6;
  
  
  String SIZE = "size";
  String TIME = "time";
  
  //for replacing purpose to get value from Host, Port, Protocol
  String HOST = "${Host}";
  String PORT = "${Port}";
  String PROTOCOL = "${Protocol}";
  
  String NULL = "null";
  
  
  String CF = "cf";
  String KNOWN_TOKEN = "Api-Token";
  
  int THREAD_COUNT = 10;
}
