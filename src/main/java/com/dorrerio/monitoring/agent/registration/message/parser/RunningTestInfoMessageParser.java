/*
 * Splits the comma-separated "TR" value of an NDC response into individual test runs. Each run is
 * added to a RunningTestInfoMessage for this parser's NDC server. A missing "TR" is logged and
 * returns null.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;
import com.dorrerio.monitoring.agent.registration.message.RunningTestInfoMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class RunningTestInfoMessageParser implements NDCMessageParserStrategy
{

	private static final String className = "StartTestMessageParser";
	private CmonLog cmonLog;
	/**
	 * String.split treats this as a regular expression. A comma has no special meaning there, so
	 * the value splits on each literal comma.
	 */
	private String testRunDelimeter = ",";
	private NDCServerInfo ndcServerInfo = null;
	
	public RunningTestInfoMessageParser(CmonLog cmonLog, NDCServerInfo ndcInfo) {
		this.cmonLog = cmonLog;
		this.ndcServerInfo = ndcInfo;
	}

	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) 
	{
		cmonLog.debugLog(className , "parseMessage","","", "method called. Message Parameter Values map = " + parameterMap + ", NDC : " + ndcServerInfo);

		RunningTestInfoMessage runningTestInfoMessage = new RunningTestInfoMessage(ndcServerInfo);

		// test run parameter holds a delimited list of running test runs

		if(parameterMap.containsKey("TR"))
		{
                    String testRunStr = parameterMap.get("TR");
                    // "101,102" yields two runs. "101,,102" yields an empty string between them,
                    // which is added as a run. Trailing commas add no entries. Entries are not
                    // trimmed, so "101, 102" keeps the leading space on the second run.
                    String[] splittedTestRuns = testRunStr.split(this.testRunDelimeter);

                    for(String aTestRun : splittedTestRuns)
                        runningTestInfoMessage.addRunningTestRun(aTestRun);
	
                    cmonLog.debugLog(className , "parseMessage","","", "NDC Start Test Run Message : " + runningTestInfoMessage + ", NDC: " + ndcServerInfo);
                    return runningTestInfoMessage;
		}
		else
		{
                    cmonLog.errorLog(className ,"parseMessage","","", "Test Run in not available in NDC response message parameter map = " + parameterMap + ", NDC: " + ndcServerInfo);
                    return null;
		}
	}

}
