/*
 * Builds an NDCRerouteConnMessage carrying a new NDC host and port from a response map. Host and a
 * numeric port are required; if either is missing, or the port is bad, the parser returns null.
 * Protocol, retry policy and cluster mode are optional. A missing or malformed optional value is
 * logged, and the message is still returned with that field left at its starting value.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCRerouteConnMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class RerouteConnMessageParser implements NDCMessageParserStrategy 
{
	private static final String className = "ReroutConnMessageParser";
	private CmonLog cmonLog = null;
	private NDCServerInfo ndcServerInfo = null;

	public RerouteConnMessageParser(CmonLog cmonLog, NDCServerInfo ndcInfo) {
		this.cmonLog = cmonLog;
		this.ndcServerInfo = ndcInfo;
	}
	
	@Override
	public NDCResponseMessage parseMessage(HashMap<String, String> parameterMap) 
	{

		String ndcHost = parameterMap.get("ndcHost");   
		String ndcPortStr = parameterMap.get("ndcPort");   
		String protocolType = parameterMap.get("protocolType");   
		String clusterMode = parameterMap.get("clusterMode");   
		String retryPolicy = parameterMap.get("retryPolicy");   

		if( ndcHost == null )
		{
			cmonLog.errorLog(className, "parseMessage","", "", "Message does not contains NDC Host. Parameter Map = " + parameterMap + ", NDC: " + ndcServerInfo);
			return null;
		}
		if( ndcPortStr == null )
		{
			cmonLog.errorLog(className, "parseMessage","", "", "Message does not contains NDC Port. Parameter Map = " + parameterMap + ", NDC: " + ndcServerInfo);
			return null;
		}
		
		//Parses the ndc port
		int ndcPort = -1;
		try
		{
			// Only the number format is checked. Any int is accepted, including 0, negative values
			// and values above 65535.
			ndcPort = Integer.parseInt(ndcPortStr);
		}catch( NumberFormatException nex)
		{
			cmonLog.stackTraceLog(className, "parseMessage","", "", "Caught exception in converting port(" + ndcPortStr + ") to integer value", nex);
			return null;
		}
		
		
		// The message is created before the optional fields, so a failure in one optional field
		// skips only its own setter and does not drop the whole message.
		NDCRerouteConnMessage resMsg = new NDCRerouteConnMessage(ndcServerInfo, ndcHost, ndcPort);
		
		//Sets the protocol type
		if( protocolType != null )
                    resMsg.setReRouteNDCProtocol(protocolType);
		else
                    cmonLog.errorLog(className, "parseMessage", "", "","Message does not contains NDC Protocol. So setting TCP as default. Parameter Map = "+parameterMap+", NDC: " +ndcServerInfo);
		
		//Parses the retry policy. Format is like 5%2, i.e. count%interval in seconds
		if( retryPolicy != null )
		{
                    // Uses the same count%interval format as the blacklist policy: "5%2" sets
                    // count 5 and interval 2000 ms.
                    String[] policies = retryPolicy.split("%");
                    try
                    {
                        // A policy without '%' is ignored here, leaving the retry count and
                        // interval unchanged.
                        if(policies.length > 1)
                        {
                            resMsg.setMaxRetryCount(Integer.parseInt(policies[0]));
                            // If this parse throws, setMaxRetryCount has already run. The message
                            // then holds the new count with its starting interval. The
                            // multiplication is done in long, so it does not wrap for any value
                            // that fits in a long after scaling.
                            resMsg.setRetryInterval(Long.parseLong(policies[1]) * 1000);
                        }
                    }catch(NumberFormatException nex)
                    {
                        cmonLog.debugLogAlways(className, "parseMessage", "", "", "Exception in parsing policy infomation, Policy = "+retryPolicy);
                	cmonLog.stackTraceLog(className, "parseMessage", "", "", "Exception in parsing retryPolicy = " + retryPolicy, nex);
                    }
		}
		if( clusterMode != null )
		{
                    try
                    {
                        // An out-of-range value such as "200" throws here and leaves the cluster
                        // mode unset, while the message is still returned.
                        resMsg.setClusterMode(Byte.parseByte(clusterMode));
                    }catch(Exception ex )
                    {
                        cmonLog.debugLogAlways( className, "parseNDCStatusMessage", "", "", "Exception in parsing cluster mode = "+clusterMode);
                        cmonLog.stackTraceLog(className, "parseNDCStatusMessage", "", "", "Exception in parsing cluster mode  = "+clusterMode, ex );    
                    }
		}
		cmonLog.debugLogAlways(className, "parseMessage", "", "", "NDC message after parsing = " + resMsg);
		return resMsg;
	}
}
