/*
 * Holds one group replication member's state and four transaction counters read as strings, and
 * formats them as one space-separated output line. Counters stay "NaN" until set, and the state
 * name is mapped to a numeric code only when printResult is called.
 */
package com.dorrerio.monitoring.db.mysql;

public class MySQLGroupReplicationModel implements MySQLModel
{
  /* Group replication statistics of a member in the group.

   Table : replication_group_members
   1)CHANNEL_NAME
   2)MEMBER_ID - member id
   3)MEMBER_STATE - state of member (ONLINE, OFFLINE, RECOVERING, ERROR, UNREACHABLE)

   Table : replication_group_member_stats
   1)CHANNEL_NAME
   2)MEMBER_ID 
   COUNT_TRANSACTIONS_IN_QUEUE
   COUNT_TRANSACTIONS_CHECKED
   COUNT_CONFLICTS_DETECTED
   COUNT_TRANSACTIONS_ROWS_VALIDATING */
         
   private String channelName;
   private String MEMBER_ID;
   /**
    * "NaN" marks a counter that was never filled, and appears as is in printResult output.
    */
   private  String COUNT_TRANSACTIONS_IN_QUEUE = "NaN";
   private  String  COUNT_TRANSACTIONS_CHECKED = "NaN";     
   private  String COUNT_CONFLICTS_DETECTED = "NaN";
   private  String COUNT_TRANSACTIONS_ROWS_VALIDATING = "NaN";
   /**
    * An empty state matches no known name and prints as "NaN"; a null state would throw in the
    * mapping.
    */
   private String memberState = "";
   /**
    * Placed between values in printResult output.
    */
   private String separator =  " ";
   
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

   public void setCOUNT_TRANSACTIONS_IN_QUEUE(
         String cOUNT_TRANSACTIONS_IN_QUEUE) {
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

   public void setCOUNT_TRANSACTIONS_ROWS_VALIDATING(
         String cOUNT_TRANSACTIONS_ROWS_VALIDATING) {
      COUNT_TRANSACTIONS_ROWS_VALIDATING = cOUNT_TRANSACTIONS_ROWS_VALIDATING;
   }
   
   //get member state
   private String getMemberStateByName()
   {
      // Case-insensitive mapping: OFFLINE 0, ONLINE 1, RECOVERING 2, ERROR 3, UNREACHABLE 4; any
      // other text gives "NaN".
      if(memberState.equalsIgnoreCase("OFFLINE"))
         return "0";
      else if(memberState.equalsIgnoreCase("RECOVERING"))
         return "2";
      else if(memberState.equalsIgnoreCase("ONLINE"))
         return "1";
      else if(memberState.equalsIgnoreCase("ERROR"))
         return "3";
      else if(memberState.equalsIgnoreCase("UNREACHABLE"))
         return "4";
      
      return "NaN";
   }
   
   /**
    * Channel name and member ID are not part of the line. Example: ONLINE with counters 0, 120, 2
    * and 5 gives "1 0 120 2 5" plus a newline.
    */
   public String printResult()
   {
      return getMemberStateByName() + separator + COUNT_TRANSACTIONS_IN_QUEUE + separator + COUNT_TRANSACTIONS_CHECKED + separator + 
             COUNT_CONFLICTS_DETECTED + separator + COUNT_TRANSACTIONS_ROWS_VALIDATING + "\n" ;
   }

   public String getMemberState() {
      return memberState;
   }

   public void setMemberState(String memberState) {
      this.memberState = memberState;
   }

}
