/*
 * Builds the text request lines the agent sends to an NDC server. Each line is a command name, a
 * colon and semicolon-separated key=value pairs, with host, instance, tier, auth token and
 * protocol version read from ServerAgentHelper. Values are concatenated without escaping, so the
 * layout holds only while they contain no ';' or newline.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;

public class NDCMessages {
  public static String getLPSConnAckMessage(ServerAgentHelper helper, String testRun, String monitorId)
  {
    // Example: testRun "1234" and monitorId "M1" give
    // "cmon_post_lps_rep:TR=1234;MonitorId=M1;Server=" followed by the helper's host, token and
    // protocol version.
    String lpsMsg = "cmon_post_lps_rep:" +
                    "TR=" + testRun + ";MonitorId=" + monitorId + ";Server=" + helper.getCmonHost() + 
                    ";authtoken=" + helper.getAuthToken() + ";protoVer=" + helper.getProtoVersion() + ";\n";
    return lpsMsg;
  }
  
  public static String getConfigMessage()
  {
    return "cmon_get_config_msg_req" + "\n";
  }
  
  public static String getRunCommandResponseMessage(String id, ServerAgentHelper helper)
  {
    // The type is fixed at 6 and the body at SESSION_STARTED; only the id and the helper values
    // vary.
    String runCommResponseMsg = "cmon_post_data_req:type=" + 6 + ";id=" + id + 
                                ";authtoken=" + helper.getAuthToken() +
                                ";protoVer=" + helper.getProtoVersion() + ";body=SESSION_STARTED;\n";
    return runCommResponseMsg;
  }
  
  public static String getDataConnectionMessage(ServerAgentHelper helper, String testRun)
  {
    String postDataMsg = "cmon_data_msg_req:" + "Tier=" + helper.getTierName() + ";Server=" + helper.getCmonHost() + ";Instance=" + helper.getInstanceName() +
                        ";testrun=" + testRun + ";authtoken=" + helper.getAuthToken() +
                        ";protoVer=" + helper.getProtoVersion() + ";\n";
    return postDataMsg;
  }
  
  public static String getPrePostDataMessage(String testRun)
  {
    // Unlike the other builders, this one stops at "Data=" with no newline, leaving the data and
    // the line end to be appended.
    String msg =  "cmon_post_data_req:" + "TR=" + testRun + ";" + "TS=" + System.currentTimeMillis() + ";Data=";
    return msg;
  } 
  
  public static String getDataHearBeatMessage()
  {
    String msg = "cmon_post_data_req:" + "TS=" + System.currentTimeMillis() + ";HB;\n";
    return msg;
  }  
  
  public static String getBuildUpgradeReqMessage(String tier, String server, String instance, String cmonVersion, byte NFNewVersionTrace)
  {
    String msg = "cmon_build_upgrade_req:" + "tier=" + tier + ";server=" + server + ";instance=" + instance + ";cmon_version=" +cmonVersion + ";NF=" + NFNewVersionTrace + ";\n";
    return msg;
  }   
  
  public static String getBuildDownloadReqMessage(String status, String message)
  {
    String msg = "cmon_build_download_req:" + "status=" + status + ";message=" + message + ";\n";
    return msg;
  } 
  
  public static String getUpgradeToolReqMessage()
  {
    String msg = "cmon_upgrade_tool_req" + "\n";
    return msg;
  }
}
