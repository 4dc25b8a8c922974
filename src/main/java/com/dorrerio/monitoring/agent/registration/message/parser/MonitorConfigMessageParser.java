/*
 * Parses an NDC monitor configuration response into one of two message types for this parser's NDC
 * server. It first requires "TR", a numeric "StartPartition" and a "msg" body. A body containing
 * "end_monitor" yields an NDCEndMonitorMessage naming the monitor in "Mon_idx". Any other body is
 * split into lines; each line is parsed into a MonParameters, and the list is wrapped in an
 * NDCMonitorConfigMessage. Each MonParameters takes the next value of the static counter
 * CavMonAgent.seqNum. Validation or parsing failures are logged and return null.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCEndMonitorMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCMonitorConfigMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class MonitorConfigMessageParser implements NDCMessageParserStrategy
{
	
	private static final String className = "MonitorConfigMessageParser";
	private CmonLog cmonLog;
	private CmonUtils cmonUtils;
	private CmonConfig cmonConfig;
	private NDCServerInfo ndcServerInfo = null;

	
	
	public MonitorConfigMessageParser(CmonLog cmonLog, CmonUtils cmonUtils, CmonConfig cmonConfig, NDCServerInfo ndcInfo) 
	{
		this.cmonLog = cmonLog;
		this.cmonConfig = cmonConfig;
		this.cmonUtils = cmonUtils;
		this.ndcServerInfo = ndcInfo;
	}

	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) 
	{
		cmonLog.debugLogAlways(className , "parseMessage", "", "", "method called. Message Parameter Values map = " + parameterMap + ", NDC : " + ndcServerInfo);
		// The outer catch turns any runtime failure into a logged null result instead of letting
		// it propagate, including failures from MonParameters.parseMonParams.
		try
		{
			// check for all parameters with their keys, if all available then create a message class object
			long partitionId = -1;
			long currentPartitionHash = 0;
			if( !parameterMap.containsKey("TR"))
			{
				cmonLog.errorLog(className ,"parseMessage", "", "", "Test Run in not available in NDC response message parameter map = " + parameterMap + ",  NDC : " + ndcServerInfo);
				return null;
			}
			// Unlike the end-test parser, this parser treats the partition as mandatory.
			if( !parameterMap.containsKey("StartPartition"))
			{
				cmonLog.errorLog(className, "parseMessage", "", "", "Partition Id in not available in NDC response message parameter map = " + parameterMap + ",  NDC : " + ndcServerInfo);
				return null;
			}

			String strPartitionId = parameterMap.get("StartPartition");
			try
			{
				partitionId = Long.parseLong(strPartitionId);
			}
			catch (Exception ex) 
			{
				cmonLog.stackTraceLog( className, "parseMessage", "", "", "Invalid partition id " + strPartitionId + ", Caught exception in converting into long", ex);
				return null;
			}


			if( !parameterMap.containsKey("msg"))
			{
				cmonLog.errorLog(className, "parseMessage", "", "", "Body should be exist in NDC : " + ndcServerInfo + " Monitor Config Message =" + parameterMap);
				return null;
			}
			if (parameterMap.containsKey("interval"))
			{
		    	long partitionHash = -1;
		    	String hash = parameterMap.get("interval");
				try
				{
					partitionHash = Long.parseLong(hash);
				}
				catch (Exception ex) 
				{
					cmonLog.stackTraceLog(className, "parseMessage", "", "", "Invalid progress interva; " + hash + ", Caught exception in converting into long", ex);
				}
			}
						
			String msgBody = parameterMap.get("msg");
			
			cmonLog.debugLogAlways( className, "parseMessage", "", "", "Message Body ==> "+msgBody);
			
			// This is a substring test. Any body containing "end_monitor" anywhere takes this
			// branch, even inside a configuration line, and then none of its configuration lines
			// are parsed.
			if(msgBody.contains("end_monitor") )
			{
				NDCEndMonitorMessage monitorConfigMsg = new NDCEndMonitorMessage(ndcServerInfo); 
				// Mon_idx is not validated. If it is absent, get returns null and that null is
				// passed to setMonitorID.
				monitorConfigMsg.setMonitorID(parameterMap.get("Mon_idx"));
				monitorConfigMsg.setPartitionId(partitionId);
				monitorConfigMsg.setTestRun(parameterMap.get("TR"));
				cmonLog.debugLogAlways( className, "parseMessage", "", "", "Monitor Config Message : " + monitorConfigMsg);
				return monitorConfigMsg;
			}
			
			
			NDCMonitorConfigMessage monitorConfigMsg = new NDCMonitorConfigMessage(ndcServerInfo); 
			
			// one monitor configuration per line
			String[] tokens = msgBody.split("\n");
			
			ArrayList<MonParameters> monitorList = new ArrayList<MonParameters>();
			
			// A body of "a\nb\n" gives two lines, because split drops trailing empty strings. An
			// empty line in the middle still becomes its own MonParameters.
			for(int i = 0; i< tokens.length ; i++)
			{
				// Each line consumes one sequence number, so a three-line body advances the shared
				// counter by three, even if the parse fails later.
				MonParameters monParams = new MonParameters(CavMonAgent.seqNum++, cmonUtils, cmonLog, cmonConfig);
				monParams.parseMonParams(tokens[i]);
				monitorList.add(monParams);
			}
			monitorConfigMsg.setMonitorList(monitorList);
			monitorConfigMsg.setPartitionId(partitionId);
			monitorConfigMsg.setTestRun(parameterMap.get("TR"));
			cmonLog.debugLogAlways( className, "parseMessage", "", "", "Monitor Config Message : " + monitorConfigMsg);
			return monitorConfigMsg;
		}
			catch (Exception e) 
			{
				cmonLog.stackTraceLog(className, "parseMessage", "", "", "Caught exception in parsing monitor config message from NDC : " + ndcServerInfo + ", Parameter Map =  " + parameterMap, e);
				return null;
			}

	}
}
