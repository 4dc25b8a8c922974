/*
 * Turns a map of string parameters from an NDC response into a partition-switch message tied to
 * the server info given at construction. parseMessage fills a fresh message from the test run, two
 * partition ids parsed as longs and a result string. It logs the input and the built message. A
 * missing test run or an unparsable id makes it return null instead of a partial message.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCPartitionSwitchMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

/**
 * Builds a partition-switch message. "TR" is required, while "StartPartition", "Partition" and
 * "result" are optional.
 */
public class PatitionMessageParser implements NDCMessageParserStrategy
{

	private static final String className = "PatitionMessageParser";
	private CmonLog cmonLog;
	private NDCServerInfo ndcServerInfo = null;
	
	/**
	 * Both values are kept for every later parse; the server info goes into each built message and
	 * each log line.
	 */
	public PatitionMessageParser(CmonLog cmonLog, NDCServerInfo ndcInfo) {
		this.cmonLog = cmonLog;
		this.ndcServerInfo = ndcInfo;
	}

	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) 
	{
		cmonLog.debugLog(className , "parseMessage","","", "method called. Message Parameter Values map = " + parameterMap + ", NDC : " + ndcServerInfo);

		// A new message is made per call, so nothing carries over between parses.
		NDCPartitionSwitchMessage ndcStartTestmsg = new NDCPartitionSwitchMessage(ndcServerInfo);

		// test run is mandatory, partition ids and result are optional

		if(parameterMap.containsKey("TR"))
		{
			ndcStartTestmsg.setTestRun(parameterMap.get("TR"));
		}
		else
		{
			cmonLog.errorLog(className ,"parseMessage","","", "Test Run in not available in NDC response message parameter map = " + parameterMap + ", NDC : " + ndcServerInfo);
			// Null is returned rather than a message without a test run.
			return null;
		}
		// A malformed start partition rejects the whole message.
		if (parameterMap.containsKey("StartPartition")) 
		{
	    	long partitionId = -1;
			String strPartitionId = parameterMap.get("StartPartition");
			try
			{
				// Long.parseLong accepts "12" as 12 but throws on "12a", " 12" or a key mapped to
				// null; the catch turns any of these into a null result.
				partitionId = Long.parseLong(strPartitionId);
			}
			catch (Exception ex) 
			{
				cmonLog.stackTraceLog(className, "parseMessage", "", "", "Invalid partition id " + strPartitionId + ", Caught exception in converting into long", ex);
				return null;
			}
			// The setter runs only after a successful parse, so an absent key leaves the message's
			// own default untouched.
			ndcStartTestmsg.setPartitionId(partitionId);
		}
		// The new partition comes from "Partition", separately from the start partition read
		// above.
		if (parameterMap.containsKey("Partition")) 
		{
	    	long partitionId = -1;
			String strPartitionId = parameterMap.get("Partition");
			try
			{
				// Uses the same parse rules, so a bad "Partition" discards the message even when
				// "StartPartition" parsed.
				partitionId = Long.parseLong(strPartitionId);
			}
			catch (Exception ex) 
			{
				cmonLog.stackTraceLog(className, "parseMessage", "", "", "Invalid partition id " + strPartitionId + ", Caught exception in converting into long", ex);
				return null;
			}
			ndcStartTestmsg.setNewPartitonId(partitionId);
		}
		
		// The result is copied as given, without validation.
		if(parameterMap.containsKey("result"))
		{
			ndcStartTestmsg.setResult(parameterMap.get("result"));
		}
		
		
			
		cmonLog.debugLog(className ,"parseMessage","","", "NDC Partiton Switch Test Run Message : " + ndcStartTestmsg + ", NDC : " + ndcServerInfo);
		// Reached only when the test run was present and every present id parsed.
		return ndcStartTestmsg;
	}

}
