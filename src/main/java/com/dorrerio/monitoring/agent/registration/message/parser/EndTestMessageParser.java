/*
 * Converts an NDC end-test response map into an NDCEndTestMessage for this parser's NDC server.
 * "TR" is required, while "StartPartition" and "result" are optional. A StartPartition that is
 * present but not a valid long still fails the whole parse. Each failure is logged and returns
 * null, so the caller gets either a complete message or none.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCEndTestMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class EndTestMessageParser implements NDCMessageParserStrategy
{

	private static final String className = "EndTestMessageParser";
	private CmonLog cmonLog;
	private NDCServerInfo ndcServerInfo = null;
	
	public EndTestMessageParser(CmonLog cmonLog, NDCServerInfo ndcInfo) {
		this.cmonLog = cmonLog;
		this.ndcServerInfo = ndcInfo;
	}

	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) 
	{
		cmonLog.debugLog(className , "parseMessage","","", "method called. Message Parameter Values map = " + parameterMap + ", NDC : " + ndcServerInfo);

		// The message is created before validation, so an early null return just discards it.
		NDCEndTestMessage ndcStartTestmsg = new NDCEndTestMessage(ndcServerInfo);

		// test run is mandatory, partition id and result are optional

		if(parameterMap.containsKey("TR"))
		{
			ndcStartTestmsg.setTestRun(parameterMap.get("TR"));
		}
		else
		{
			cmonLog.errorLog(className ,"parseMessage","","", "Test Run in not available in NDC response message parameter map = " + parameterMap + ", NDC : " + ndcServerInfo);
			return null;
		}
		// When the key is absent, setPartitionId is not called and the message keeps its own
		// starting partition value.
		if (parameterMap.containsKey("StartPartition")) 
		{
	    	long partitionId = -1;
			String strPartitionId = parameterMap.get("StartPartition");
			try
			{
				// Long.parseLong throws NumberFormatException for null, empty or non-numeric text
				// such as "12a", and the catch turns that into a null result.
				partitionId = Long.parseLong(strPartitionId);
			}
			catch (Exception ex) 
			{
				cmonLog.stackTraceLog(className, "parseMessage", "", "", "Invalid partition id " + strPartitionId + ", Caught exception in converting into long", ex);
				return null;
			}
			ndcStartTestmsg.setPartitionId(partitionId);
		}
		
		if(parameterMap.containsKey("result"))
		{
			ndcStartTestmsg.setResult(parameterMap.get("result"));
		}
		
		
			
		cmonLog.debugLog(className ,"parseMessage","","", "NDC End Test Run Message : " + ndcStartTestmsg + ", NDC : " + ndcServerInfo);
		return ndcStartTestmsg;

	}

}
