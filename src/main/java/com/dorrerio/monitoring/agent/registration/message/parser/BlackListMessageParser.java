/*
 * Turns an NDC blacklist response, given as a key/value parameter map, into an NDCBlackListMessage
 * for this parser's NDC server. The message carries a retry count, a retry interval in
 * milliseconds and a cluster mode byte. Both "clusterMode" and "retryPolicy" are required. A
 * missing key, a short policy or an unparsable number is logged and returns null, so the caller
 * never gets a partly filled message.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCBlackListMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class BlackListMessageParser implements NDCMessageParserStrategy 
{
	
	private static final String className = "BlackListMessageParser";
	private CmonLog cmonLog = null;
	private NDCServerInfo ndcServerInfo = null;

	public BlackListMessageParser(CmonLog cmonLog, NDCServerInfo ndcInfo) {
		this.cmonLog = cmonLog;
		this.ndcServerInfo = ndcInfo;
	}
	
	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) 
	{

		String clusterMode = parameterMap.get("clusterMode");   
		String retryPolicy = parameterMap.get("retryPolicy");   
		
		if( retryPolicy == null || clusterMode == null)
		{
			cmonLog.errorLog(className, "parseMessage","", "", "Message does not contains retry policy or cluster mode . Parameter Map = " + parameterMap + ", NDC: " + ndcServerInfo);
			return null;
		}
		
		// Retry policy format is count%interval
		String[] policies = retryPolicy.split("%");
		
		
		// Splitting "3%10" gives ["3","10"]. A policy with no '%' gives a single element and is
		// rejected here. Parts after the second are ignored.
		if( policies.length < 2 )
		{
			cmonLog.errorLog(className, "parseMessage","", "", "Message does not contains proper retry policy = " + parameterMap + ", NDC: " + ndcServerInfo);
			return null;
		}

		// These defaults never reach the constructor unchanged: any parse failure below returns
		// null, and success overwrites all three.
		int count = -1;
		int interval = 5000; 
		byte clusterModeFlag = 5; 

		try
		{
			count = Integer.parseInt(policies[0]);
			// Seconds are converted to milliseconds, so "3%10" gives count 3 and interval 10000.
			// This is int arithmetic, so a seconds value above Integer.MAX_VALUE/1000 wraps
			// around.
			interval = Integer.parseInt(policies[1]) * 1000;
			// Byte.parseByte accepts only -128..127. Anything else throws and is handled by the
			// catch below.
			clusterModeFlag = Byte.parseByte(clusterMode);

		}catch( Exception ex) 
		{
			cmonLog.stackTraceLog(className, "parseMessage","", "", "caught exception in parsing blacklist policy or cluster mode. Message = " + parameterMap, ex);
			return null;
		}

		NDCBlackListMessage blackListMsg = new NDCBlackListMessage(ndcServerInfo, count, interval, clusterModeFlag);
		cmonLog.debugLogAlways(className, "parseMessage","", "", "BlackList Message from NDC = " + blackListMsg);
		return blackListMsg;
	}

}
