package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.monitoring.agent.TestRunMgr;

import java.text.SimpleDateFormat;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;

/**
 * Forwards start, heartbeat and end messages for one test run and partition to TestRunMgr, and
 * tracks when the next heartbeat is due.
 */
public class TestHeartBeatMessanger {
	
	
	private String className= "TestHeartBeatMessanger";
	/**
	 * SimpleDateFormat keeps mutable state, so getDateAsString must not run on one instance from
	 * several threads at once.
	 */
	private SimpleDateFormat simpleDateFormat= new  SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss");
	private int seqNo=0;
	/**
	 * In milliseconds: 30000 is 30 seconds.
	 */
	private int hearBeatInterval= 30000;
	private long nextHeartBeatTime=0;
	private int maxHeartBeatCount=30;
	private TestRunMgr testRunMgr=null;
	private String testRun;
	private long partitionID=0;
	private CmonTraceLog cmonTraceLog=null;
	private CmonLog cmonLog=null;
	private String device;

	/*get the sequence number of the next heartbeat message*/
	public int getHBSeqNo()
	{
		// Post-increment, so the first heartbeat gets 0. Past Integer.MAX_VALUE the value wraps to
		// negative.
		return seqNo++;
	}


	/*get the heartbeat interval in milliseconds*/
	public int getHeartBeatInterval()
	{
		return hearBeatInterval;
	}

	/* testRunMgr: get object of TestRunMgr to get test run specific objects*/
	public TestHeartBeatMessanger(TestRunMgr testRunMgr, String testRunNo, long partitionID,String clientInfo,CmonLog cmonLog)
	{
		this.cmonLog=cmonLog;
		testRun = testRunNo;
		
		this.partitionID=partitionID;
		this.testRunMgr=testRunMgr;
		device=clientInfo;
		// A null testRunMgr throws here.
		cmonTraceLog=testRunMgr.getMonitorLogObject();
	}

	/*pass the start test run message to the test run manager*/
	public void sendStartTestMessage()
	{
		cmonLog.debugLogAlways(className, "processControlMessage", "", "", "Start Test Run " + testRun);
		cmonTraceLog.monitorLog(testRun, "NA", -1, "Received start test run message from NS. Start Test Run = " + testRun + ", Partition Id = "+ partitionID, "");
		testRunMgr.processStartTestRunMsgFromNetStorm(testRun,hearBeatInterval,partitionID,maxHeartBeatCount,device);
	}

	/*pass a heartbeat message to the test run manager and schedule the next one*/
	public void sendHeatBeatMessage()
	{
		cmonLog.debugLog(className, "processControlMessage", "", "", "Running Test Run " + testRun);

		// The sequence number advances before the next due time is computed.
		testRunMgr.processHeartBeatMsgFromNetstorm(testRun,hearBeatInterval,getHBSeqNo(),partitionID,maxHeartBeatCount);
		calculateNextHeartbeartTime();
	}

	public void sendEndTestRunMessage()
	{
		cmonLog.debugLogAlways(className, "processControlMessage", "", "", "End Test Run Got " + testRun);
		cmonTraceLog.monitorLog(testRun, "NA", -1, "Received end test run message from NS. End Test Run = " + testRun + ", Partition Id = "+ partitionID, "");
		testRunMgr.procTestRunEndMsgFromNetStorm(testRun,partitionID);
		
	}

	/* get the time of the next heartbeat.
	 * Note:- this time will be in milisecond*/
	public long getNextHeartBeatInterval()
	{
		// Despite the name, this is an absolute time in epoch milliseconds, and 0 until the first
		// heartbeat is sent.
		return nextHeartBeatTime;
	}

	/* Calculate the next heartbeat Time. The first time it is the current system time plus heartBeat interval (in mili second), afterwards the interval is added to the previous time*/
	private void calculateNextHeartbeartTime() {
		cmonLog.debugLog(className, "calculateNextHeartbeartTime", "", "", "method called, Test Run = " + testRun + ", Partition Id = "+partitionID);

		// After the first heartbeat, the interval is added to the previous due time rather than to
		// the current time, so late sends do not shift the schedule. Example: first sent at T
		// gives T+30000, then T+60000.
		if( nextHeartBeatTime==0)
			nextHeartBeatTime=System.currentTimeMillis() + hearBeatInterval;
		else
			nextHeartBeatTime+=hearBeatInterval;

		cmonLog.debugLog(className, "calculateNextHeartbeartTime", "", "", "Next hearbeat will be sent on "+ getDateAsString(nextHeartBeatTime) + ", Test Run = " + testRun+", Parition Id = "+ partitionID);
	}

	public String getDateAsString(long timeStamp) {
		String strDate = "NA";
		try {
			// 0 means not yet scheduled and is shown as "NA".
			if (timeStamp == 0)
				return strDate;
			strDate = simpleDateFormat.format(timeStamp);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getDateAsString", "", "", "Caught exception in converting timestamp ("+ timeStamp + ") into date string", e);
		}
		return strDate;
	}

}
