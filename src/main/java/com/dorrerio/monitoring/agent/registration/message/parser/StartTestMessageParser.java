/*
 * Builds an NDCTestRunMessage from the key/value map of a config reply whose type selects the
 * start-test strategy. "TR" is required, and a StartPartition that does not parse aborts with
 * null. interval, result and limit are optional and are copied when present.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCTestRunMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class StartTestMessageParser implements NDCMessageParserStrategy {
	
	private static final String className = "StartTestMessageParser";
	private CmonLog cmonLog;
	private NDCServerInfo ndcServerInfo = null;
	
	public StartTestMessageParser(CmonLog cmonLog, NDCServerInfo ndcServerInfo){
		this.cmonLog = cmonLog;
		this.ndcServerInfo = ndcServerInfo;
	}
	
	public NDCResponseMessage parseMessage(
			HashMap<String, String> messageParARams) {
		cmonLog.debugLog(className, "parseMessage", "", "","method called. Message Parameter Values map = " + messageParARams + ", NDC : " + ndcServerInfo);
		
		NDCTestRunMessage ndcTestRunMessage = new NDCTestRunMessage(ndcServerInfo);
		
		
		// Without a TR key no test run can be set, so null is returned.
		if(messageParARams.containsKey("TR"))
			ndcTestRunMessage.setTestRun(messageParARams.get("TR"));
		else{
			cmonLog.errorLog(className, "parseMessage", "", "","Test Run in not available in NDC response message parameter map = " + messageParARams + ", NDC : " + ndcServerInfo);
			return null;
		}
		
		// StartPartition must parse as a long; a bad value is logged and null is returned, rather
		// than a message without a partition.
		if(messageParARams.containsKey("StartPartition")){
			long partitionId = -1;
			String pidAsString = messageParARams.get("StartPartition");
			try{
				partitionId = Long.parseLong(pidAsString);
			}catch(Exception e){
				cmonLog.stackTraceLog(className, "parseMessage", "", "","Invalid partition id " + pidAsString + ", Caught exception in converting into long", e);
				return null;
			}
			
			ndcTestRunMessage.setPartitionId(partitionId);
		}
		
		// A non-numeric interval is logged and 0 is stored instead, so the message is still
		// returned.
		if(messageParARams.containsKey("interval")){
			long interval = 0;
			String intervalAsString = messageParARams.get("interval");
			try{
				interval = Long.parseLong(intervalAsString);
			}catch(Exception e){
				cmonLog.stackTraceLog(className, "parseMessage", "", "","Invalid progress interva; " + intervalAsString + ", Caught exception in converting into long", e);
			}
			
			ndcTestRunMessage.setProgressInterval(interval);
		}

		// result and limit are copied as raw strings without any check.
		if(messageParARams.containsKey("result")){
			ndcTestRunMessage.setResult(messageParARams.get("result"));
		}
		
		if(messageParARams.containsKey("limit")){
			ndcTestRunMessage.setLicenseDevice(messageParARams.get("limit"));
		}
		
		cmonLog.debugLog(className, "parseMessage", "", "","NDC Start Test Run Message : " + ndcTestRunMessage + ", NDC : " + ndcServerInfo);
		return ndcTestRunMessage;
	}
	
}
