/*
 * Counts TCP connections by state and sums their send and receive queue sizes, and holds the
 * local, foreign and exclude filter lists of IPPortInfo entries. Each setData call adds one to a
 * state slot in con_count_arr and adds both queue sizes to the running totals. toStringData and
 * printResult report the eleven state counts and the two totals. reset zeroes exactly those values
 * and leaves the filter lists and instName as they are. The filter lists start as null and are
 * created on the first add call.
 */
package com.dorrerio.monitoring.network;

import java.util.ArrayList;

public class TcpProperties 
{
  // For which host or port or both we will monitor 
  private ArrayList<IPPortInfo> localIpPortList = null;
  private ArrayList<IPPortInfo> foreignIpPortList = null;
  private ArrayList<IPPortInfo> excludeIpPortList = null;
    
  private String instName; 
  /**
   * State indices 1 through 11 select slots in con_count_arr; slot 0 is never read, written or
   * reset by any method here.
   */
  public static int ESTABLISHED_IDX = 1;
  public static int SYNSENT_IDX = 2;
  public static int SYNRCVD_IDX = 3;
  public static int FINWAIT1_IDX = 4;
  public static int FINWAIT2_IDX = 5;
  public static int TIMEWAIT_IDX = 6;
  public static int CLOSED_IDX = 7;
  public static int CLOSEWAIT_IDX = 8;
  public static int LASTACK_IDX = 9;
  public static int LISTEN_IDX = 10;
  public static int CLOSING_IDX = 11;
    
  /**
   * The mode field of IPPortInfo defaults to 0, so a new entry starts in IPPORT_MODE until setMode
   * is called.
   */
  public static int IPPORT_MODE = 0; // Check local/foreign port and ip present in that list
  public static int IP_MODE = 1;     // Check only local/foreign Ip present in that list
  public static int PORT_MODE = 2;   // Check only local/foreign port present in that list

  /**
   * There are 127 slots, but only slots 1..11 are reported or reset. If setCon_count_arr installs
   * an array with 11 or fewer elements, toStringData, printResult and reset throw
   * ArrayIndexOutOfBoundsException.
   */
  private int[] con_count_arr = new int[127];
  private long sendQueue = 0;
  private long receiveQueue = 0;
    
  public int[] getCon_count_arr() {
    return con_count_arr;
  }
  
  public void setCon_count_arr(int[] con_count_arr) {
    this.con_count_arr = con_count_arr;
  }
  
  /**
   * There is no bounds check, so any index outside the array length throws
   * ArrayIndexOutOfBoundsException.
   */
  public void addCon_count_arr(int index) {
    this.con_count_arr[index] += 1;
  }
  
  /**
   * Overwrites the running total (the int widens to long), which discards whatever addSendQueue
   * has summed so far.
   */
  public void setSendQueue(int sendQueue) {
    this.sendQueue = sendQueue;
  }
  
  /**
   * Accumulates across calls: adding 100 and then 250 gives 350.
   */
  public void addSendQueue(long queue) {
    this.sendQueue = queue + this.sendQueue;
  }
    
  public long getReceiveQueue() {
    return receiveQueue;
  }
  
  public void addReceiveQueue(long receiveQueue) {
    this.receiveQueue = receiveQueue + this.receiveQueue;
  }

  /**
   * Records one connection. For example, calling setData(ESTABLISHED_IDX, 10, 5) twice gives
   * established=2, sendQueue=20 and receiveQueue=10.
   */
  public void setData(int index, long sendQueue, long recvQueue) {
      addCon_count_arr(index);
      addSendQueue(sendQueue);
      addReceiveQueue(recvQueue);
  }

 /**
  * The labels are not in index order (listen and the queues come early), and slots outside 1..11
  * are omitted.
  */
 public String toStringData() {
    return "TcpStateDataModel [established=" + con_count_arr[ESTABLISHED_IDX] +
            ", synsent=" + con_count_arr[SYNSENT_IDX] +
            ", listen=" + con_count_arr[LISTEN_IDX] +
            ", sendQueue=" + sendQueue +
            ", receiveQueue=" + receiveQueue +
            ", synReceived=" + con_count_arr[SYNRCVD_IDX] +
            ", finWait=" + con_count_arr[FINWAIT1_IDX] +
            ", finWait2=" + con_count_arr[FINWAIT2_IDX] +
            ", timeWait=" + con_count_arr[TIMEWAIT_IDX] +
            ", closed=" + con_count_arr[CLOSED_IDX] +
            ", closedWait=" + con_count_arr[CLOSEWAIT_IDX] +
            ", lastack=" + con_count_arr[LASTACK_IDX] +
            ", closing=" + con_count_arr[CLOSING_IDX] +
            "]";
  }
 
 /**
  * Emits 13 space-separated values ending in a newline: state counts for indices 1 through 11 in
  * order, then sendQueue, then receiveQueue. A reader of this line depends on the position of each
  * value, so changing the order changes what each column means.
  */
 public String printResult() {
   StringBuilder data = new StringBuilder("");
   data.append(con_count_arr[ESTABLISHED_IDX]);
   data.append(" ");
   data.append(con_count_arr[SYNSENT_IDX]);
   data.append(" ");
   data.append(con_count_arr[SYNRCVD_IDX]);
   data.append(" ");
   data.append(con_count_arr[FINWAIT1_IDX]);
   data.append(" ");
   data.append(con_count_arr[FINWAIT2_IDX]);
   data.append(" ");
   data.append(con_count_arr[TIMEWAIT_IDX]);
   data.append(" ");
   data.append(con_count_arr[CLOSED_IDX]);
   data.append(" ");
   data.append(con_count_arr[CLOSEWAIT_IDX]);
   data.append(" ");
   data.append(con_count_arr[LASTACK_IDX]);
   data.append(" ");
   data.append(con_count_arr[LISTEN_IDX]);
   data.append(" ");
   data.append(con_count_arr[CLOSING_IDX]);
   data.append(" ");
   data.append(sendQueue);
   data.append(" ");
   data.append(receiveQueue);
   data.append("\n");
   return data.toString();
 }

 /**
  * Only slots 1..11 and the two totals are cleared, so any other slot written through
  * addCon_count_arr keeps its count across resets.
  */
 public void reset() {
    con_count_arr[ESTABLISHED_IDX] = 0;
    con_count_arr[SYNSENT_IDX] = 0;
    con_count_arr[SYNRCVD_IDX] = 0;
    con_count_arr[FINWAIT1_IDX] = 0;
    con_count_arr[FINWAIT2_IDX] = 0;
    con_count_arr[TIMEWAIT_IDX] = 0;
    con_count_arr[CLOSED_IDX] = 0;
    con_count_arr[CLOSEWAIT_IDX] = 0;
    con_count_arr[LASTACK_IDX] = 0;
    con_count_arr[LISTEN_IDX] = 0;
    con_count_arr[CLOSING_IDX] = 0;
    sendQueue = 0;
    receiveQueue = 0;
  }
 
 /**
  * An inner (non-static) class, so every instance is tied to an enclosing TcpProperties; outside
  * code obtains one through getNewIPPortInfoInst.
  */
 public class IPPortInfo
  {
    private int mode = 0; // Check the mode on which we need to monitor 
    /**
     * setIpPortHex stores the caller's array reference, and getIpPortHex returns that same array.
     */
    private byte IpPortHex[];
    
    public int getMode() {
      return mode;
    }
    public void setMode(int mode) {
      this.mode = mode;
    }
    public byte[] getIpPortHex() {
      return IpPortHex;
    }
    public void setIpPortHex(byte ipPortHex[]) {
      IpPortHex = ipPortHex;
    }
  }

  public ArrayList<IPPortInfo> getLocalIpPortList() {
    return localIpPortList;
  }

  public void setLocalIpPortList(ArrayList<IPPortInfo> localIpPortList) {
    this.localIpPortList = localIpPortList;
  }
  
  /**
   * getLocalIpPortList returns null until the first add or a set call; after the first add it
   * returns the lazily created list.
   */
  public void addLocalIpPortList(IPPortInfo localIpPortInfo) {
    if(localIpPortList == null){ //Create new list
      localIpPortList = new ArrayList<IPPortInfo>();
    }
    localIpPortList.add(localIpPortInfo); //Add information to local list
  }
 
  public String getInstName() {
    return instName;
  }

  public void setInstName(String instName) {
    this.instName = instName;
  }

  public ArrayList<IPPortInfo> getForeignIpPortList() {
    return foreignIpPortList;
  }
  
  public void setForeignIpPortList(ArrayList<IPPortInfo> foreignIpPortList) {
    this.foreignIpPortList = foreignIpPortList;
  }
   
   /**
    * Follows the same lazy-creation rule as the local list, applied to the foreign list.
    */
   public void addForeignIpPortList(IPPortInfo foreignIpPortInfo) {
    if(foreignIpPortList == null){ //Create new list
      foreignIpPortList = new ArrayList<IPPortInfo>();
    }
    foreignIpPortList.add(foreignIpPortInfo); //Add information to foreign list
  }
   
  public ArrayList<IPPortInfo> getExcludeIpPortList() {
    return excludeIpPortList;
  }
  
  public void setExcludeIpPortList(ArrayList<IPPortInfo> excludeIpPortList) {
    this.excludeIpPortList = excludeIpPortList;
  }
  
  /**
   * Follows the same lazy-creation rule, applied to the exclude list.
   */
  public void addExcludeIpPortList(IPPortInfo excludeIpPortInfo) {
    if(excludeIpPortList == null){ //Create new list
      excludeIpPortList = new ArrayList<IPPortInfo>();
    }
    excludeIpPortList.add(excludeIpPortInfo); //Add information to exclude list
  }
  
  /**
   * Creates an entry bound to this TcpProperties; the entry is not added to any list until one of
   * the add methods is called.
   */
  public IPPortInfo getNewIPPortInfoInst()
  {
    return new IPPortInfo();
  }
}
