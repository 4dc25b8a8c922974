/*
 * Parses text replies from the NDC server into typed response messages. Each reply is a prefix, a
 * colon, then semicolon-separated key=value pairs, and parseMessage chooses a handler by that
 * prefix. Server-info and status replies are filled in here field by field. SaaS-auth and config
 * replies are first turned into a key/value map and then handed, through NDCMessageParserContext,
 * to a strategy chosen by reply kind or by the numeric "type" key. The NDC server info, logger,
 * utils and config given to the constructor are shared by every handler and passed on to the
 * strategies, and a reply that cannot be parsed yields null.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.ConnectionProtocolDTO;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCServerInfoMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCServerStatusMessage;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * This class provides message parsing of 
 * ND control messages.
 */

public class ServerAgentMessageParser {
	private static final String className = "ServerAgentMessageParser";
	/**
	 * Values of the "type" key in config replies, 0 to 10, each selecting a strategy in
	 * parseNDCConfigMessage.
	 */
	private static byte START_TEST_RUN = 1;
	private static byte EMPTY_RESPONSE = 0;
	
	private static byte MONITOR_CONFIG = 2;
	private static byte PARTITION_SWITCH = 3;
	private static byte RUNTIME_CONFIG = 4;
	private static byte END_TEST_RUN = 5;	
	private static byte SERVER_COMMAND = 6;
	private static byte RUNNING_TEST_INFO = 7;
	private static byte CMON_VERSION = 8;
	private static byte REROUTE_CONNECTION = 9;
	private static byte BLACKLIST_MESSAGE = 10;
	/**
	 * Reply prefixes tested with startsWith; none is a prefix of another, so the order of the
	 * tests does not change which handler runs.
	 */
	private static String NDC_SERVER_STATUS_RESP = "cmon_ctrl_msg_resp";
	private static String NDC_SERVER_INFO_RESP = "cmon_ctrl_msg_rep";
	private static String NDC_TEST_CONFIG_RESP = "cmon_get_config_msg_resp";
    private static String NDC_SAAS_AUTH_MSG_RESP = "cav_saas_auth_agent_msg_rep";

	private CmonLog cmonLog = null;
    private CmonUtils cmonUtils = null;
    private CmonConfig cmonConfig = null;
	private NDCServerInfo ndcServerInfo = null;
		
	/**
	 * The constructor logs ndcServerInfo.getActiveNDCAddress(), so ndcServerInfo must be non-null.
	 */
	public ServerAgentMessageParser(NDCServerInfo ndcServerInfo, CmonLog cmonLog, CmonUtils cmonUtils, CmonConfig cmonConfig){
		super();
		this.ndcServerInfo = ndcServerInfo;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
        this.cmonConfig = cmonConfig;
		
		cmonLog.debugLogAlways(className, "Contructor", "", "","Message Parser initialized. NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
	}
	
	/**
	 * This method parses the message according to the type
	 * 
	 * @param message
	 * @return Response message with the parsed values.
	 */
	public NDCResponseMessage parseMessage(String message) {
		// message must be non-null because startsWith is called on it; a reply that matches no
		// prefix is logged and gives null.
		cmonLog.debugLog(className, "parseMessage", "", "","Message = " + message + ", NDC : " + ndcServerInfo);
		if (message.startsWith(NDC_SERVER_INFO_RESP))
			return parseNDControlMessage(message);
		else if (message.startsWith(NDC_SERVER_STATUS_RESP))
			return parseNDCStatusMessage(message);
		else if (message.startsWith(NDC_TEST_CONFIG_RESP))
			return parseNDCConfigMessage(message);
        else if (message.startsWith(NDC_SAAS_AUTH_MSG_RESP))
            return parseNDCSaasMessage(message);

		cmonLog.debugLog(className, "parseMessage", "", "","Invalid Message = " + message + ", NDC : " + ndcServerInfo);
		return null;
	}

	/**
	 * Handles SaaS-auth replies, which carry no type key, so the SaasMessageParser strategy is
	 * used for every one of them.
	 */
	private NDCResponseMessage parseNDCSaasMessage(String message){
        cmonLog.debugLog(className, "parseNDCSaasMessage", "", "","Message = " + message + ", NDC : " + ndcServerInfo);

        try{
            // Split at the first colon only, so colons inside values survive; a reply with no
            // colon has nothing to parse and returns null.
            String messageElements[] = message.split(":", 2);

            if(messageElements.length < 2){
                cmonLog.errorLog(className, "parseNDCSaasMessage", "", "","NDC response does not contains any parameter to perform. Message = " + message + ", NDC : " + ndcServerInfo);
                return null;
            }

            String messageParams[] = messageElements[1].split(";");

            String messageElement = null;
            HashMap<String, String> messageParARams = new HashMap<String, String>();

            // Each piece is cut at its first '=' and both sides are trimmed, e.g. "host =
            // h1;port=7892" gives {host=h1, port=7892}. Pieces without '=' are logged and skipped,
            // and a repeated key keeps its last value.
            for(int i=0 ; i < messageParams.length ; i++){
                messageElement = messageParams[i];
                if(messageElement.indexOf("=") < 0){
                    cmonLog.errorLog(className, "parseNDCSaasMessage", "", "","Parameter("+ messageElement +")  does not conatins parameter value. Message = " + message + ", NDC : " + ndcServerInfo);
                    continue;
                }
                messageParARams.put(messageElement.substring(0 , messageElement.indexOf("=")).trim(), messageElement.substring(messageElement.indexOf("=") + 1).trim());
            }

            NDCMessageParserContext messageParserContext = null;
            messageParserContext  = new NDCMessageParserContext(new SaasMessageParser(cmonLog, ndcServerInfo));

            if(messageParserContext == null){
                cmonLog.errorLog(className, "parseNDCSaasMessage", "", "","Invalid type form NDC response message = " + message + ", NDC [" + ndcServerInfo + "]" );
                return null;
            }

            // Any exception from the strategy or from the splitting above is logged by the catch
            // below and turns into null.
            return messageParserContext.parseMessage(messageParARams);
        }catch(Exception e ){
            cmonLog.stackTraceLog(className, "parseNDCSaasMessage", "", "","Caught exception in parsing NDC[" + ndcServerInfo + "] config message :" + message, e);
        }
        return null;
    }

	/**
	 * Handles config replies: builds the key/value map, reads its numeric type and delegates to
	 * the matching strategy; any exception in these steps is logged and gives null.
	 */
	private NDCResponseMessage parseNDCConfigMessage(String message) {
		cmonLog.debugLog(className, "parseNDCConfigMessage", "", "","Message = " + message + ", NDC : " + ndcServerInfo);

		try{
			String messageElements[] = message.split(":", 2);

			if(messageElements.length < 2){
				cmonLog.errorLog(className, "parseNDCConfigMessage", "", "","NDC response does not contains any parameter to perform. Message = " + message + ", NDC : " + ndcServerInfo);
				return null;
			}

			String messageParamElement = messageElements[1];
			String messageElement = null;
			String messageElementValue = null;
			int index = -1;
			HashMap<String, String> messageParARams = new HashMap<String, String>();
			// Each pass consumes one pair that ends in ';', so every pair, including the last,
			// must end with ';'. Text after the final ';' is ignored, e.g. "type=1;TR=5" yields
			// only type=1. Unlike the SaaS path, keys and values are not trimmed.
			while(messageParamElement.indexOf(";") != -1){
				index = messageParamElement.indexOf(";");
				messageElement = messageParamElement.substring(0, index);
				index = messageElement.indexOf("=");
				if(index == -1){
					cmonLog.errorLog(className, "parseNDCConfigMessage", "", "","Parameter("+ messageElement +")  does not conatins parameter value. Message = " + message + ", NDC : " + ndcServerInfo);
					// Drops the bad piece together with its ';' before the next pass.
					messageParamElement = messageParamElement.substring(messageElement.length() + 1);
					continue;
				}

				messageElementValue = messageElement.substring(index + 1);
				messageElement = messageElement.substring(0, index);
				/*if messageElement carry msg then no need to split it  */
                if(messageElement.equalsIgnoreCase("msg"))
                    messageElementValue = messageParamElement.substring(messageElement.length() + 1);

				messageParARams.put(messageElement, messageElementValue);
                if(messageElement.equalsIgnoreCase("msg"))
                    break;

				// index holds the key length, so key + value + 2 also covers the '=' and the ';'.
				// For "type=1;TR=5;" that is 4 + 1 + 2 = 7, leaving "TR=5;".
				messageParamElement = messageParamElement.substring(index + messageElementValue.length() + 2);
			}

			// A missing type, or one outside the byte range such as "300", returns null.
			if(!messageParARams.containsKey("type")){
				cmonLog.errorLog(className, "parseNDCConfigMessage", "", "","Type should be in NDC response message = " + message + ", NDC : " + ndcServerInfo);
				return null;
			}

			byte messageType = -1;
			try{
				messageType = Byte.parseByte(messageParARams.get("type"));
			}catch(Exception e){
				cmonLog.stackTraceLog(className, "parseNDCConfigMessage", "", "","Caught exception in converting message type(" + messageParARams.get("type") + ") into byte form message= " + message  + ", NDC [" + ndcServerInfo + "]", e);
				return null;
			}
			
			NDCMessageParserContext messageParserContext = null;

			// This check stands apart from the chain below; for type 0 no case in the chain
			// matches, so the empty-message strategy is kept.
			if(messageType == EMPTY_RESPONSE){
				messageParserContext  = new NDCMessageParserContext(new EmptyMessageParser(cmonLog, ndcServerInfo));
			}
			
			if(messageType == START_TEST_RUN){
				messageParserContext  = new NDCMessageParserContext(new StartTestMessageParser(cmonLog, ndcServerInfo));
			}else if(messageType == END_TEST_RUN){
				messageParserContext  = new NDCMessageParserContext(new EndTestMessageParser(cmonLog, ndcServerInfo));
			}else if(messageType == MONITOR_CONFIG){
				// MONITOR_CONFIG and RUNTIME_CONFIG (2 and 4) both use MonitorConfigMessageParser,
				// the only strategy here that also receives cmonUtils and cmonConfig.
				messageParserContext  = new NDCMessageParserContext(new MonitorConfigMessageParser(cmonLog, cmonUtils, cmonConfig, ndcServerInfo));
			}else if(messageType == PARTITION_SWITCH){
				messageParserContext  = new NDCMessageParserContext(new PatitionMessageParser(cmonLog, ndcServerInfo));
			}else if(messageType == RUNTIME_CONFIG){
				messageParserContext  = new NDCMessageParserContext(new MonitorConfigMessageParser(cmonLog, cmonUtils, cmonConfig, ndcServerInfo));
			}else if(messageType == SERVER_COMMAND){
				messageParserContext  = new NDCMessageParserContext(new RunCommandMessageParser(cmonLog, ndcServerInfo));
			}else if (messageType == RUNNING_TEST_INFO){
				messageParserContext  = new NDCMessageParserContext(new RunningTestInfoMessageParser(cmonLog, ndcServerInfo));
			} else if (messageType == CMON_VERSION) {
				messageParserContext  = new NDCMessageParserContext(new VersionMessageParser(cmonLog, ndcServerInfo));
			} else if (messageType == REROUTE_CONNECTION){
				messageParserContext  = new NDCMessageParserContext(new RerouteConnMessageParser(cmonLog, ndcServerInfo));
			} else if(messageType == BLACKLIST_MESSAGE){
				messageParserContext  = new NDCMessageParserContext(new BlackListMessageParser(cmonLog, ndcServerInfo));
			}

			// A type outside 0–10, e.g. 11 or -1, leaves no strategy and returns null.
			if(messageParserContext == null){
				cmonLog.errorLog(className, "parseNDCConfigMessage", "", "","Invalid type form NDC response message = " + message + ", NDC [" + ndcServerInfo + "]" );
				return null;
			}

			return messageParserContext.parseMessage(messageParARams);
		}catch(Exception e ){
			cmonLog.stackTraceLog(className, "parseNDCConfigMessage", "", "","Caught exception in parsing NDC[" + ndcServerInfo + "] config message :" + message, e);
		}

		return null; 
	}
	
	private NDCServerInfoMessage parseNDControlMessage(String message) {
		cmonLog.debugLogAlways(className, "parseNDControlMessage", "", "","method called. Message = " + message + ", NDC [" + ndcServerInfo + "]");
		// Unlike the other handlers this splits on every colon and reads only the second piece, so
		// text after a second colon is not parsed.
		String messageElem[] = message.split(":");
		
		if(messageElem.length < 2){
			cmonLog.errorLog(className, "parseNDControlMessage", "", "","Message does not cantains any response values. Message = " + message);
			return null;
		}
		String messageElem1[] = messageElem[1].split(";");
		
		NDCServerInfoMessage ndcMessage = new NDCServerInfoMessage(ndcServerInfo);
		
		// Pieces are matched by prefix, not by exact key, unknown keys are ignored, and values
		// come from getValueFromArray.
		for (String me1 : messageElem1) {
			if (me1.startsWith("tierName")) {
				ndcMessage.setTierName(getValueFromArray(me1));
			} else if (me1.startsWith("serverHost")) {
				ndcMessage.setServerName(getValueFromArray(me1));
			} else if (me1.startsWith("instance")) {
				ndcMessage.setIntanceName(getValueFromArray(me1));
			} else if (me1.startsWith("clusterMode")) {
				// A clusterMode that is not a valid byte is logged and left unset, and parsing
				// continues.
				try{
					ndcMessage.setClusterMode(Byte.parseByte(getValueFromArray(me1)));
				}catch(Exception e){
					cmonLog.stackTraceLog(className, "parseNDCStatusMessage", "", "","caught exception in parsing clusterMode kyeword from NDC, Message = " + message, e);
				}
			}
		}
		
		cmonLog.debugLogAlways(className, "parseNDControlMessage", "", "","Response Recieved from NDC [" + ndcServerInfo + "] : " + ndcMessage);
		return ndcMessage;
	}
	
	private NDCServerStatusMessage parseNDCStatusMessage(String message) {
		cmonLog.debugLogAlways(className, "parseNDCStatusMessage", "", "","method called. Message = " + message + ", NDC [" + ndcServerInfo + "]");
		// The split is limited to two parts so that the colons inside the supportedProtocols value
		// stay in place.
		String messageElem[] = message.split(":", 2);
		
		if(messageElem.length < 2){
			cmonLog.errorLog(className, "parseNDCStatusMessage", "", "","Message does not cantains any response values. Message = " + message);
			return null;
		}
		
		String messageElem1[] = messageElem[1].split(";");
		String param = null;
		NDCServerStatusMessage ndcMessage = new NDCServerStatusMessage(ndcServerInfo);
		// Prefix tests run in this order and the first match wins, so a piece starting with
		// "status" never reaches the later tests.
		for (String me1 : messageElem1) {
			if (me1.startsWith("result")) {
				ndcMessage.setResult(getValueFromArray(me1));
			} else if (me1.startsWith("status")) {
				ndcMessage.setStatus(getValueFromArray(me1));
			} else if (me1.startsWith("state")) {
				ndcMessage.setState(getValueFromArray(me1));
			} else if (me1.startsWith("clusterMode")) {
				try{
					ndcMessage.setClusterMode(Byte.parseByte(getValueFromArray(me1)));
				}catch(Exception e){
					cmonLog.stackTraceLog(className, "parseNDCStatusMessage", "", "","caught exception in parsing clusterMode kyeword from NDC, Message = " + message, e);
				}
			} else if (me1.startsWith("retryPolicy")) {
				// The value holds a count and a number of seconds separated by '%', e.g. "3%10"
				// sets max retry 3 and a retry interval of 10000 (seconds times 1000). A
				// non-numeric part is logged, and the fields from that part on are left unset.
				param = getValueFromArray(me1);
				String policyParam[] = param.split("%");
				try
				{
					ndcMessage.setMaxRetry(Integer.parseInt(policyParam[0]));
					ndcMessage.setRetryInterval(Long.parseLong(policyParam[1])*1000);
				} catch (NumberFormatException  ex) {
					cmonLog.debugLog(className, "parseNDCStatusMessage", "", "","Exception in parsing policy infomation, Policy = " + param);
					cmonLog.stackTraceLog(className, "parseNDCStatusMessage", "", "", "Exception in parsing retryPolicy = " + param, ex);
				}
			} else if (me1.startsWith("Version")) {
				ndcMessage.setVersion(getValueFromArray(me1));
			} else if (me1.startsWith("supportedProtocols")) {
				cmonLog.debugLogAlways(className, "parseNDCStatusMessage", "", "","NDC Supported Protocol param : " + me1);
				//cav_protocol0:HTTP,nuvo_protocol0:HTTP2
				String paramValue = me1.split("=", -1)[1];
				cmonLog.debugLogAlways(className, "parseNDCStatusMessage", "", "","NDC Supported Protocol Message List : " + paramValue);
				if(paramValue != null && !paramValue.equals("")){
					String[] protocolList = paramValue.split(",");
					if(protocolList.length > 0){
						ArrayList<ConnectionProtocolDTO> connectionProtocolList = new ArrayList<ConnectionProtocolDTO>();
						for (String protocolNameVal : protocolList) {
							String protocolName = protocolNameVal.split(":")[0];
							String protocolVal =protocolNameVal.split(":")[1];
							ConnectionProtocolDTO protocol = new ConnectionProtocolDTO(protocolName,protocolVal);
							connectionProtocolList.add(protocol);
						}
						cmonLog.debugLogAlways(className, "parseNDCStatusMessage", "", "","Supported Protocol list captured from NDC :"+ndcServerInfo.getNDCAddressByConnectingMode()+", List :"+connectionProtocolList);
						ndcMessage.setNdcProtocolList(connectionProtocolList);
					}
				}
			} else if (me1.startsWith(NDCServerStatusMessage.PROTO_VERSION)) {
				// getValueFromArray gives null when the piece has nothing after '=', and then the
				// field is left unset.
				param = getValueFromArray(me1);
				if (param != null) {
					ndcMessage.setProtoVersion(param);
				}
			} else if (me1.startsWith(NDCServerStatusMessage.ERROR_CODE)) {
				param = getValueFromArray(me1);
				if (param != null) {
					// Unlike clusterMode, a non-numeric errorCode is not caught inside this
					// method.
					ndcMessage.setErrorCode(Byte.parseByte(param));
				}
			} else if (me1.startsWith(NDCServerStatusMessage.ERROR_MSG)) {
				param = getValueFromArray(me1);
				if (param != null) {
					ndcMessage.setErrorMsg(param);
				}
			}	
		}
		
		cmonLog.debugLogAlways(className, "parseNDControlMessage", "", "","Response Recieved from NDC [" + ndcServerInfo + "] : " + ndcMessage);
		return ndcMessage;
	}
	
	/**
	 * Returns the text after the first '=', joins any later pieces without their '=' and trims the
	 * result, e.g. "k= a=b" gives "ab". "k" or "k=" returns null, because split drops trailing
	 * empty strings and leaves only one piece.
	 */
	public static String getValueFromArray(String str) {
		String result = null;
		String arr[] = str.split("=");
		if (arr.length > 1) {
			result = arr[1];
			for (int i = 2; i < arr.length; i++) {
				result = result + arr[i];
			}
		}
		if (result != null) {
			result = result.trim();
		}
		
		return result;
	}
}
