/*
 * Defines the numeric and string codes for connection results, version checks, NDC switching,
 * test-close acknowledgements and connection types. The groups reuse values: for example, -1 means
 * BREAK_CONNECTION, CURRENT_NDC_VERSION_NOT_FOUND and NO_ACKNOWLEGDE. A code therefore only has
 * meaning when compared against the constants of the group it came from.
 */
package com.dorrerio.monitoring.agent.registration.constants;

public interface ServerAgentStatus 
{
  public static final byte BREAK_CONNECTION = -1;
  public static final byte REROUTE_CONNECTION = 4;
  /**
   * createConnection results are checked against SUCCESS, and any other value counts as failure
   * for the retry loop in LPSMonExecutor.
   */
  public static final byte SUCCESS = 1;
  public static final byte FAIL = -2;
  public static final byte TIME_OUT = 0;
  
  /**
   * The value is in milliseconds: 300000 ms is 300 s, which is the 5 minutes the trailing comment
   * gives.
   */
  public static final int maxDataConnectTime = 300000; //5min
  
  //NDC Version Messages
  public static final byte CURRENT_NDC_VERSION_NOT_FOUND = -1;
  public static final byte CURRENT_CMON_VERSION_NOT_FOUND = -2;
  public static final byte INVALID_NDC_VERSION = -3;
  public static final byte INVALID_CMON_VERSION = -4;
  /**
   * Version-check codes run from -4 to 2, with 0 meaning the versions match.
   */
  public static final byte SAME_VERSION = 0;
  public static final byte NEED_TO_UPGRADE_CMON = 1;
  public static final byte ERROR = 2;
  
  //DC Message 
  public static final String SWITCH_NDC = "0";
  public static final String ACTIVE_NDC = "1";
  
  public static final int NDC_BACKUP_AVAILABLE = 0;
  
  
  //////////////// Kill Test Message  /////////////////////////////////////
  public static final byte NO_RUNNING_TEST = 0;
  public static final byte ACKNOWLEGED_FOR_CLOSE = 1;
  public static final byte ALREADY_CONNECTED = 2;
  public static final byte NO_ACKNOWLEGDE = -1;
  
  
  //Connection types
  public static final String DATA_CONNECTION = "data";
  public static final String CONTROL_CONNECTION = "control";
  public static final String SERVER_SESSION_CONNECTION = "serverSession";
  
  public static final String SERVER_SEND_FILE_CONNECTION = "Server_Send_File";
  
  public static final String AUTO_CMON_BUILD_UPGRADE = "AUTO_CMON_BUILD_UOGRADE";
  
  
}
