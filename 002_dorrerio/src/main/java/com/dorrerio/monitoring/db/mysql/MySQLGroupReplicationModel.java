/*
 * Holds one group replication member's status as strings and renders it as a single
 * space-delimited line of five values: a numeric code for the member state, then the four
 * transaction and conflict counters. The counters start as "NaN" and the state as empty, so a
 * model whose setters were never called prints "NaN NaN NaN NaN NaN". The channel name and member
 * id are stored and returned but are not part of the printResult output.
 */
package com.dorrerio.monitoring.db.mysql;

public class MySQLGroupReplicationModel implements MySQLModel {
  
  private String channelName;
  private String  MEMBER_ID;
  private String  COUNT_TRANSACTIONS_IN_QUEUE = "NaN";
  private String  COUNT_TRANSACTIONS_CHECKED = "NaN";
  private String  COUNT_CONFLICTS_DETECTED = "NaN";
  private String  COUNT_TRANSACTIONS_ROWS_VALIDATING = "NaN";
  private String memberState = "";
  
  private String separator = " ";
  
  public static int grpReplNaNCount = 5;
  
  public MySQLGroupReplicationModel() {
    
  }

  public String getChannelName() {
    return channelName;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  public String getMEMBER_ID() {
    return MEMBER_ID;
  }

  public void setMEMBER_ID(String mEMBER_ID) {
    MEMBER_ID = mEMBER_ID;
  }

  public String getCOUNT_TRANSACTIONS_IN_QUEUE() {
    return COUNT_TRANSACTIONS_IN_QUEUE;
  }

  public void setCOUNT_TRANSACTIONS_IN_QUEUE(String cOUNT_TRANSACTIONS_IN_QUEUE) {
    COUNT_TRANSACTIONS_IN_QUEUE = cOUNT_TRANSACTIONS_IN_QUEUE;
  }

  public String getCOUNT_TRANSACTIONS_CHECKED() {
    return COUNT_TRANSACTIONS_CHECKED;
  }

  public void setCOUNT_TRANSACTIONS_CHECKED(String cOUNT_TRANSACTIONS_CHECKED) {
    COUNT_TRANSACTIONS_CHECKED = cOUNT_TRANSACTIONS_CHECKED;
  }

  public String getCOUNT_CONFLICTS_DETECTED() {
    return COUNT_CONFLICTS_DETECTED;
  }

  public void setCOUNT_CONFLICTS_DETECTED(String cOUNT_CONFLICTS_DETECTED) {
    COUNT_CONFLICTS_DETECTED = cOUNT_CONFLICTS_DETECTED;
  }

  public String getCOUNT_TRANSACTIONS_ROWS_VALIDATING() {
    return COUNT_TRANSACTIONS_ROWS_VALIDATING;
  }

  public void setCOUNT_TRANSACTIONS_ROWS_VALIDATING(String cOUNT_TRANSACTIONS_ROWS_VALIDATING) {
    COUNT_TRANSACTIONS_ROWS_VALIDATING = cOUNT_TRANSACTIONS_ROWS_VALIDATING;
  }
  
  /**
   * Maps the state name, ignoring case, to a code: OFFLINE 0, ONLINE 1, RECOVERING 2, ERROR 3,
   * UNREACHABLE 4. For example, "online" gives "1", while empty or any other text gives "NaN". A
   * null memberState would throw NullPointerException here.
   */
  private String getMemberStateByName() {
    if (memberState.equalsIgnoreCase("OFFLINE")) {
      return "0";
    }
    else if(memberState.equalsIgnoreCase("RECOVERING")) {
      return "2";
    }
    else if(memberState.equalsIgnoreCase("ONLINE")) {
      return "1";
    }
    else if(memberState.equalsIgnoreCase("ERROR")) {
      return "3";
    }
    else if(memberState.equalsIgnoreCase("UNREACHABLE")) {
      return "4";
    }
    return "NaN";
  }
  
  /**
   * The order is fixed: state code first, then queue, checked, conflicts and rows validating, with
   * a newline at the end.
   */
  public String printResult() {
    return getMemberStateByName() + (separator) +
           COUNT_TRANSACTIONS_IN_QUEUE + (separator) + 
           COUNT_TRANSACTIONS_CHECKED  + (separator) + 
           COUNT_CONFLICTS_DETECTED + (separator) + 
           COUNT_TRANSACTIONS_ROWS_VALIDATING + "\n";
  }

  public String getMemberState() {
    return memberState;
  }

  public void setMemberState(String memberState) {
    this.memberState = memberState;
  }

}
