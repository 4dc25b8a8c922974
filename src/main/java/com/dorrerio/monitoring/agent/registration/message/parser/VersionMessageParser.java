/*
 * Builds an NDCCmonVersionMessage from the key/value parameters of a version-check message, tied
 * to the NDC server it came from. cmon_version and cmon_nf_version are required, and the method
 * returns null when either is absent. force_update is optional and only logged when it is missing.
 * Any exception during parsing is logged and also produces null, so callers must treat null as an
 * invalid message.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCCmonVersionMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class VersionMessageParser implements NDCMessageParserStrategy {
	private final static String className = "VersionMessageParser";
	private CmonLog cmonLog = null;
	private NDCServerInfo ndcServerInfo = null;

	public VersionMessageParser(CmonLog cmonLog, NDCServerInfo ndcServerInfo) {
		this.cmonLog = cmonLog;
		this.ndcServerInfo = ndcServerInfo;
	}

	/**
	 * Method parse to parse NDCVersion Check message.
	 * 
	 * @param parameterMap message parameters
	 * @return NDCCmonVersionMessage, or null if the message is invalid
	 */
	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) {
		cmonLog.debugLog(className, "parseMessage", "", "", "mehtod called. Parameter Map = " + parameterMap + ", NDC: " + ndcServerInfo);

		try {

			if (parameterMap.get("cmon_version") == null) {
				cmonLog.errorLog(className, "parseMessage", "", "", "Message does  not contains request version. Parameter Map = " + parameterMap + ", NDC: " + ndcServerInfo);
				return null;
			}
			
			if (parameterMap.get("cmon_nf_version") == null) {
				cmonLog.errorLog(className, "parseMessage", "", "", "Message does not contains request version. Parameter Map = " + parameterMap + ", NDC: " + ndcServerInfo);
				return null;
			}
			
			// A missing force_update is logged as an error, but parsing continues and
			// setForceUpdate is simply not called.
			if (parameterMap.get("force_update") == null) {
				cmonLog.errorLog(className, "parseMessage", "", "", "Message does not contains forceUpgrade Info. Parameter Map = " + parameterMap + ", NDC: " + ndcServerInfo);
			}

			NDCCmonVersionMessage ndcMessage = new NDCCmonVersionMessage(ndcServerInfo);
			ndcMessage.setVersion(parameterMap.get("cmon_version"));
			ndcMessage.setNfCmonVersion(parameterMap.get("cmon_nf_version"));

			try {
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text, such as "yes" or "1", sets false.
				if(parameterMap.get("force_update") != null)
					ndcMessage.setForceUpdate(Boolean.parseBoolean(parameterMap.get("force_update")));
			} catch(Exception e) {
				cmonLog.stackTraceLog(className, "parseMessage", "", "", "Caught exception in converting force upgrade type =" + parameterMap.get("force_update"), e);
			}	
			cmonLog.debugLog(className, "parseMessage", "", "", "NDC message after parsing = " + ndcMessage);
			return ndcMessage;
		} catch (Exception e) {
			cmonLog.errorLog(className, "parseMessage", "", "", "Exception in parsing cmon version = " + e);
		}
		// Reached only after an exception in the outer try.
		return null;
	}

}
