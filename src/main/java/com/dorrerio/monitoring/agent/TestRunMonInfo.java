package com.dorrerio.monitoring.agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonTraceLog;

public class TestRunMonInfo
{              private   String        strTestRun;           // test run name
 private   int         totalMon;             // Total number of monitor, for this test run, this agent should run
 private   int         numRunningMon;        // Number of monitor that are running currently
 private   String      startDateTime;
 private long allMonEndTime;
 private  int  hbInterval=10 * 1000;        // Heart beat interval
 private  int  hbLastSeqNum = -1;           // Sequence number of last heart beat command processed
 private  long hbLastTimeStamp = -1;        // Time stamp the last heart beat command processed
 
 private int maxHBMissCount = 0;            // Max heat beat missed before we kill monitors for this test run
private CmonTraceLog  cmonTraceLog;        // We need trace log to print what is hapening, such as delete Mon, heart beat etc.
 private Map<String,String> deviceMap = new HashMap<>();

public  boolean testRunning = true;    // Whether this test run is still considered running

 /**
 * List to store the Monitor Info for deleting Monitors at the ent of the Test
 */
 private ArrayList <MonParameters> listOfMonInfo = new ArrayList<MonParameters>();

 /**
  * Returns the live list, not a copy.
  */
 public ArrayList <MonParameters> getListOfMonInfo()
 { 
  return listOfMonInfo;
 }

 /**
  * Every heartbeat field is supplied here, and the end time is stamped at creation.
  */
 public TestRunMonInfo(String strTestName, int hbInterval, int hbLastSeqNum, long hbTimeStamp,
                       int maxHBMissCount, CmonTraceLog cmonTraceLog)
 {
   this.strTestRun   = strTestName;

   this.hbInterval  = hbInterval;
   this.hbLastSeqNum  = hbLastSeqNum;
   this.hbLastTimeStamp = hbTimeStamp;
   this.maxHBMissCount = maxHBMissCount;
   this.cmonTraceLog = cmonTraceLog;
   setAllMonEndTime();
 }

 /**
  * Heartbeat fields keep their defaults here (10 s interval, sequence and time stamp -1), and
  * allMonEndTime stays 0 until setAllMonEndTime is called.
  */
 public TestRunMonInfo(String strTestName, MonParameters monParam, int maxHBMissCount, CmonTraceLog cmonTraceLog)
 {
   this.strTestRun   = strTestName;
   addMonInfo(monParam);

   this.maxHBMissCount = maxHBMissCount;
   this.cmonTraceLog = cmonTraceLog;
 }

public String getTestRun ()
{
  return strTestRun;
} 

public Map<String,String> getDeviceMap() {
  return deviceMap;
}

public void setDeviceMap(Map<String,String> deviceMapParams) {
  // Stores the caller's map itself, so later changes the caller makes show up here.
  deviceMap=deviceMapParams;
}

// This returns total number of Mon
public int getTotalMon()
{
  return totalMon;
}

// This returns number of running Mon
public int getRunningMon()
{
  return numRunningMon;
}

public String getDateTime ()
{
   return startDateTime;
}

 public int getHbInterval() {
	 return hbInterval;
 }
 public int getHbLastSeqNum() {
	 return hbLastSeqNum;
 }
 public long getHbLastTimeStamp() {
	 return hbLastTimeStamp;
 }

public int getMaxHBMissCount() {
		return maxHBMissCount;
}

public void setAllMonEndTime()
{
	allMonEndTime = System.currentTimeMillis();
}
public void setHbInterval(int hbInterval){
	this.hbInterval = hbInterval;
}
public void setHbLastSeqNum(int hbLastSeqNum) {
	this.hbLastSeqNum = hbLastSeqNum;
	// Recording a sequence number also stamps the current time as the last heartbeat time.
	this.hbLastTimeStamp = System.currentTimeMillis();
}
public void setHbTimeStamp(long hbLastTimeStamp) {
	this.hbLastTimeStamp = hbLastTimeStamp;
}
public void setMaxHBMissCount(int maxHBMissCount) {
	this.maxHBMissCount = maxHBMissCount;
}

/**
 * This method is used to add Monitor Info obj into the list of Monitor Info 
 */
public void addMonInfo (MonParameters monInfo)
{
  // Duplicates are not checked; adding the same monitor twice counts it twice.
  listOfMonInfo.add(monInfo);
  totalMon++;
  numRunningMon++;
}

/**
 * This method is used to mark a monitor as not running and reduce the running monitor count
 */
public void deleteMonInfo (MonParameters monInfo)
{
  // Makes repeated deletes harmless: only the first delete of a running monitor can lower the
  // count.
  if(monInfo.isMonRunning()==false) //it means monitor already marked as not running
  { cmonTraceLog.monitorLog(strTestRun, monInfo.getPgmName(), monInfo.getSeqNum(), "Warning: Monitor already mark as not running for Mon ID = " + monInfo.getMonitorId() + "..", "");
    return;
  }

  int index = listOfMonInfo.indexOf(monInfo);
  
  // The monitor is marked not running even when it is absent from the list.
  monInfo.setMonNotRunning(); //now mark as monitor not running

  if(index > -1) //it means monitor exist into list
  { cmonTraceLog.monitorLog(strTestRun, monInfo.getPgmName(), monInfo.getSeqNum(), "Mon ID = " + monInfo.getMonitorId() + ", Total Running monitors = " + numRunningMon, "");
    // The logged total is the value before this decrement.
    numRunningMon--; // We decerement it only once as we can delete many time due to deleteMon or MonExited
  }
}

/**
 * This method is used to check if all monitors of this test run are over
 * Output: return true if no monitor is running
 *         else return false
 */
public boolean areAllMonOver()
{ 
  // The check uses <= so a count that has gone below zero still reads as all over.
  if(numRunningMon <= 0)
     return true;
  return false;
}
public long getAllMonEndTime()
{
  return allMonEndTime;
}
}
