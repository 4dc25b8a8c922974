/*
 * Names the short string keys for server health settings, server entries, health check types and
 * ping, socket and HTTP result fields. As interface fields they are implicitly public static
 * final, and implementers such as ServerHealthAbstractUtil can use them unqualified.
 */
package com.dorrerio.monitoring.server_health;

/**
 * This interface is used for Server Health configuration
 */
public interface ServerHealthConfigurationConstants
{
  //Login
  String USERNAME = "user";
  String PASSWORD = "pwd";
  String PROPERTY ="prop";
  String URL = "url";
  
  //Proxy
  String PROXY ="proxy";
  /**
   * These hold the same values as URL, USERNAME and PASSWORD, so within one map either constant of
   * a pair reaches the same entry.
   */
  String PROXY_URL = "url";
  String PROXY_USERNAME = "user";
  String PROXY_PASSWORD = "pwd";
  
  //Timeout
  String CONN_TIMEOUT = "cto";
  String RESP_TIMEOUT = "rto";
  String INTERVAL ="interval";
  String STATUS_CODE="sc";
  
  //Ping
  String PING_PACKET_COUNT="pkt";
  /**
   * Distinct from INTERVAL, which is the longer key "interval".
   */
  String PING_INTERVAL ="i";
  //configuration
  String APPLIED_CHANGES ="appliedChanges";
  String CONFIG_OBJ ="cfg";
  String MAINTENANCE_URL ="mUrl";
  
  //Server
  String TIER ="tier";
  String IS_PATTERN_ENABLE ="isPatternEnable";
  String DISPLAY_NAME ="dn";
  String HEALTHCHECK_TYPE ="t";
  String HOST ="host";
  String PORT = "port";
  String INSTANCE ="in";
  String SEARCH_TYPE = "searchType";
  String SEARCH_STRING ="searchString";
  String POST_BODY ="postBody";
  String URL_HEADER ="urlHeader";
  String METHOD ="method";
  String IS_NEGATIVE_SEARCH_STRING = "isNegativeSearchString";
  
  //ServerHealth Thread Pool 
  String THREADPOOL_COUNT = "tp";
  //Type of ServerHealth
  String PING = "ping";
  String HTTP = "http";
  String SOCKET = "socket";

  String ACTIVE_KEY = "active";
  String SERVERS = "servers";
  String SERVER = "server";

  //ping, socket and http response keys
  String RESP_TIME ="responseTime";
  String INSTANCE_KEY ="instance";
  String STATUS = "status";
  String RESPONSE ="response";

  
}
