/*
 * Accepts an NDC run-command response only when it has both "req_id" and "msg" and the body
 * contains "START_SESSION". It then returns an NDCRunCommandMessage that carries just the request
 * id; the body is checked but not stored. Any other case, and any exception, is logged and yields
 * null.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCRunCommandMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class RunCommandMessageParser implements NDCMessageParserStrategy
{
	
	private static final String className = "RunCommandMessageParser";
	private CmonLog cmonLog = null;
	private NDCServerInfo ndcServerInfo = null;

	public RunCommandMessageParser(CmonLog cmonLog, NDCServerInfo ndcInfo) {
		this.ndcServerInfo = ndcInfo;
		this.cmonLog = cmonLog;
	}
	
	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) {
		
		
		cmonLog.debugLog(className, "parseMessage","", "", "mehtod called. Parameter Map = " + parameterMap + ", NDC: " + ndcServerInfo);
		
		// If "msg" is present with a null value, contains throws, and the catch below turns that
		// into a null result.
		try
		{
			
			if(!parameterMap.containsKey("req_id") || !parameterMap.containsKey("msg")  )
			{
				cmonLog.errorLog(className, "parseMessage","", "", "Run Command Message does not contains request id or body parameter. Parameter Map = "+ parameterMap +", NDC: " + ndcServerInfo);
				return null;
			}
			
			String messageBody = parameterMap.get("msg");
			// This is a substring match, so "START_SESSION" anywhere in the body passes and the
			// text around it is ignored.
			if (!messageBody.contains("START_SESSION"))
			{
				cmonLog.errorLog(className, "parseMessage","", "", "\"START_SESSION\" does not come in NDC message. Parameter Map = "+ parameterMap +", NDC: " + ndcServerInfo);
				return null;
			}
			NDCRunCommandMessage ndcRunCmnd = new NDCRunCommandMessage(ndcServerInfo);
	    
			ndcRunCmnd.setRequestId(parameterMap.get("req_id"));
			
			return ndcRunCmnd;
		}
		catch(Exception ex )
		{
			cmonLog.stackTraceLog(className, "parseMessage","", "", "Caught exception in parsing run command message from NDC: " + ndcServerInfo +", Parameter Map "+parameterMap, ex );
			return null;
		}
	}

}
