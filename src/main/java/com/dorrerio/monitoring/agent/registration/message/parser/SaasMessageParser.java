/*
 * Builds an NDCSaasMessage from the key/value map that ServerAgentMessageParser extracts from a
 * SaaS authentication reply. It copies each known key onto the message and converts the error
 * code, status and port into numbers. Optional keys that are missing leave their fields unset. A
 * missing host or port makes the parse return null.
 */
package com.dorrerio.monitoring.agent.registration.message.parser;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.message.NDCResponseMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCSaasMessage;

import java.util.HashMap;

import monitor.common.CmonLog;

public class SaasMessageParser implements NDCMessageParserStrategy{
    private static final String className = "StartTestMessageParser";
    private CmonLog cmonLog;
    private NDCServerInfo ndcServerInfo = null;

    /**
     * Keys looked up in the parameter map; matching is exact and case-sensitive because the caller
     * only trims keys before putting them in a plain HashMap.
     */
    private String AUTH_TOKEN = "authtoken";
    private String PROJECT_NAME = "project_name";
    private String PROTOCOL = "supportedProtocols";

    private String PROTO_VERSION = "protoVer";
    private String ERROR_CODE = "errorcode";
    private String ERROR_MSG = "errormsg";
    private String STATUS = "status";
    private String HOST = "host";
    private String PORT = "port";
    private String STATUS_OK = "OK";
    
    /**
     * Byte error codes 1 to 5, the same type that the errorcode parameter is parsed into.
     */
    public static byte INVALID_PROJECT_KEY = 1;
    public static byte INVALID_SAAS_SERVER = 2;
    public static byte INCOMPLETE_FIELDS = 3;
    public static byte ERROR_IN_GEN_AUTH_TOKEN = 4;
    public static byte INVALID_AUTH_TOKEN = 5;

    public SaasMessageParser(CmonLog cmonLog, NDCServerInfo ndcServerInfo){
        this.cmonLog = cmonLog;
        this.ndcServerInfo = ndcServerInfo;
    }

    public NDCResponseMessage parseMessage(HashMap<String, String> messageParARams) {
        cmonLog.debugLog(className, "parseMessage", "", "", "method called. Message Parameter Values map = " + messageParARams + ", NDC : " + ndcServerInfo);

        NDCSaasMessage ndcSaaSMessage = new NDCSaasMessage(ndcServerInfo);

        // A missing auth token is only logged and parsing continues, so the returned message can
        // lack a token.
        if(messageParARams.get(AUTH_TOKEN) != null)
            ndcSaaSMessage.setAuthtoken(messageParARams.get(AUTH_TOKEN));
        else{
            cmonLog.errorLog(className, "parseMessage", "", "", "Not getting auth key in NDC response message parameter map = " + messageParARams + ", NDC : " + ndcServerInfo);
        }

        if(messageParARams.get(PROJECT_NAME) != null)
            ndcSaaSMessage.setProjName(messageParARams.get(PROJECT_NAME));

        if(messageParARams.get(PROTOCOL) != null)
            ndcSaaSMessage.setProtocol(messageParARams.get(PROTOCOL));

        if(messageParARams.get(PROTO_VERSION) != null)
            ndcSaaSMessage.setProtoVer(messageParARams.get(PROTO_VERSION));

        // Byte.parseByte accepts only -128 to 127; a non-numeric or larger value throws, and the
        // calling ServerAgentMessageParser catches that and returns null.
        if(messageParARams.get(ERROR_CODE) != null)
            ndcSaaSMessage.setErrorCode(Byte.parseByte(messageParARams.get(ERROR_CODE)));

        if(messageParARams.get(ERROR_MSG) != null)
            ndcSaaSMessage.setErrorMsg(messageParARams.get(ERROR_MSG));

        // "OK" in any case gives status code 0, any other text gives 1, and an absent status
        // leaves the code unset.
        if(messageParARams.get(STATUS) != null)
            if(messageParARams.get(STATUS).equalsIgnoreCase(STATUS_OK))
               ndcSaaSMessage.setStatusCode((byte)0);
            else
               ndcSaaSMessage.setStatusCode((byte)1);

        // Host and port are both required: without either, null is returned and the partly filled
        // message is discarded.
        if(messageParARams.get(HOST) != null){
            ndcSaaSMessage.setHost(messageParARams.get(HOST));
        }else{
            cmonLog.errorLog(className, "parseMessage", "", "", "Not getting Main NDC HOST in SAAS response message parameter map = " + messageParARams + ", NDC : " + ndcServerInfo);
            return null;
        }

        if(messageParARams.get(PORT) != null){
            // A port outside 1–65535 is only logged, and the message is still returned with that
            // number. After a parse failure the message is also returned, with the port left as
            // NDCSaasMessage already had it.
            try{
                ndcSaaSMessage.setPort(Integer.parseInt(messageParARams.get(PORT)));
                //Check if NS/NDE Port is valid or not
                if ((ndcSaaSMessage.getPort() < 1) || (ndcSaaSMessage.getPort() > 65535)) {
                    cmonLog.errorLog(className, "updateAgentKeywords", "", "","NS/NDE Controller Port (" + ndcSaaSMessage.getPort() + ") is not valid");
                    cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "","NS/NDE Controller Port (" + ndcSaaSMessage.getPort() + ") is not valid");
                }
            }catch(Exception e){
                cmonLog.debugLogStackTrace(className, "updateAgentKeywords", "", "","NS/NDE Controller Port (" + ndcSaaSMessage.getPort() + ") is not valid", e);
            }
        }else{
            cmonLog.errorLog(className, "parseMessage", "", "", "Not getting Main NDC Port in SAAS response message parameter map = " + messageParARams + ", NDC : " + ndcServerInfo);
            return null;
        }

        return ndcSaaSMessage;
    }
}
