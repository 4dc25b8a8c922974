/*
 * Shared constants for monitor results, access modes, request names, retry and run modes;
 * interface fields are implicitly static and final.
 */
package com.dorrerio.monitoring.agent;

public interface MonitorStatesIntref {

  public final int SUCCESS = 1;
  public final int INIT_MONITOR = 2;
  public final int END_MONITOR = 3;
  public final int IGNORE = 4;
  public final int CONNECTION_CLOSED = 5;
  public final int END_TEST_RUN = 6;

  /**
   * Access modes form their own group and reuse 1, like SUCCESS; failure codes are negative, from
   * -1 to -4.
   */
  public final int RUN_LOCAL_ACCESS = 1;
  public final int RUN_REMOTE_ACCESS = 2;
  
	public final int FAIL = -1;

  public final int SEND_FAIL = -2;

  public final int PGM_ERROR = -3;

  public final int FIRE_FAIL = -4;
  
  public final String STR_INIT_CHECK_MONITOR     = "init_check_monitor";
  public final String ERR_MON_EXCEPTION  =  "Error: Exception in reading monitor output\n";
  public final String ERR_MON_CMD_EXITED =  "Error: Monitor command exited\n";
  
	public final String STR_CM_GET_FILE_REQ = "cm_get_file_req";
  public final String STR_CM_GET_CSV_REQ = "cm_get_csv_req";
  public final String STR_SM_REQ = "cm_synthetic_monitor";

  public final byte MONITOR_RETRY = 1;
  public final byte MONITOR_NOT_RETRY = 0;

  public final byte RUN_AS_THREAD = 0;
  public final byte RUN_AS_PROCESS = 1;

}
