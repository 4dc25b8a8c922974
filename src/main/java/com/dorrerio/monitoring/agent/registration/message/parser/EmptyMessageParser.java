/*
 * Builds an NDCEmptyMessage bound to this parser's NDC server, for responses whose only content is
 * an optional "result" string. No path returns null, and no map content is rejected; the map is
 * only logged and checked for "result".
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCEmptyMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class EmptyMessageParser implements NDCMessageParserStrategy
{

	private static final String className = "StartTestMessageParser";
	private CmonLog cmonLog;
	private NDCServerInfo ndcServerInfo = null;
	
	public EmptyMessageParser(CmonLog cmonLog, NDCServerInfo ndcInfo) {
		this.cmonLog = cmonLog;
		this.ndcServerInfo = ndcInfo;
	}

	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) {
		
		cmonLog.debugLog(className ,"parseMessage","", "", "method called. Message Parameter Values map = " + parameterMap + ", NDC : " + ndcServerInfo);

		NDCEmptyMessage ndcStartTestmsg = new NDCEmptyMessage(ndcServerInfo);
    
		// If the key is present with a null value, setResult is still called with null. If the key
		// is absent, the message keeps whatever result NDCEmptyMessage starts with.
		if(parameterMap.containsKey("result"))
		{
			ndcStartTestmsg.setResult(parameterMap.get("result"));
		}
		
		cmonLog.debugLog(className ,"parseMessage","", "", "NDC Message : " + ndcStartTestmsg + ", NDC : " + ndcServerInfo);
		return ndcStartTestmsg;


	}

}
