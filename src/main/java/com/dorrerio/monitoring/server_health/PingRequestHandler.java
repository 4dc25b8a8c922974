/*
 * Checks whether a host answers the system ping command, run as a Callable task, and reports the
 * result as JSON. pingRequestToServer builds an OS-specific ping command line, reads all of its
 * output, and requires exit code 0 plus a received-packet count above zero. call() wraps this with
 * the same cache-until-due-time scheme as the HTTP handler, but only when a ServerConfig was
 * given. Only the third constructor sets the ServerConfig and tier. With the other two, every call
 * pings and "tier" is null.
 */
package com.dorrerio.monitoring.server_health;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class PingRequestHandler implements Callable<JSONObject>, ServerHealthConfigurationConstants {

  /**
   * Used only in call()'s error log message.
   */
  public String requestURL = "";
  private CmonLog cmonLog;
  private String serverName = "";
  private CmonUtils cmonUtils;
  private static String className = "PingRequestHandler";
  private String host = "";
  private int packets;
  /**
   * Default gap between packets in seconds, passed as -i only on non-Windows systems.
   */
  private double pingPacktInterval = .2;
  private String tierName;
  private ServerConfig serverOBJect;
  /**
   * Set just before the process is launched, so "responseTime" covers the whole ping run including
   * reading its output.
   */
  private long startTimeInMillis = 0;

  public PingRequestHandler(String host, CmonLog cmonLog, CmonUtils cmonUtils, String serverName,
      int packetToCapture) {
    this.host = host;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.serverName = serverName;
    this.packets = packetToCapture;
    cmonLog.debugLog(className, "PingRequestHandler", "", "",
        "host = " + this.host + ",serverName = " + this.serverName);
  }

  public PingRequestHandler(String host, CmonLog cmonLog, CmonUtils cmonUtils, String serverName,
      int packetToCapture, double pingPacktInterval) {
    this.host = host;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.serverName = serverName;
    this.packets = packetToCapture;
    this.pingPacktInterval = pingPacktInterval;

    cmonLog.debugLog(className, "PingRequestHandler", "", "",
        "host = " + this.host + ",serverName = " + this.serverName + ", PingPacktInterval :-"
            + this.pingPacktInterval);
  }

  public PingRequestHandler(String host, ServerConfig serverOBJect, CmonLog cmonLog,
      CmonUtils cmonUtils, String serverName, int packetToCapture, double pingPacktInterval,
      String tierName) {
    this.host = host;
    this.serverOBJect = serverOBJect;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.serverName = serverName;
    this.packets = packetToCapture;
    this.pingPacktInterval = pingPacktInterval;
    this.tierName = tierName;

    cmonLog.debugLog(className, "PingRequestHandler", "", "",
        "tierName: " + this.tierName + "host = " + this.host + ",serverName = " + this.serverName
            + ", PingPacktInterval :-" + this.pingPacktInterval + ", packetToCapture :"
            + this.packets);
  }

  private JSONObject pingRequestToServer() {
    cmonLog.debugLog(className, "pingRequestToServer", "", "",
        "Method called to get response for request host = " + this.host);

    boolean pingStatus = false; // by default
    Process p = null;

    try {
      String command = "";

      // For checking for windows or Linux for pinging...
      if (System.getProperty("os.name").startsWith("Windows")) {
        command = "ping -n " + this.packets + " " + this.host;
      }
      else {
        command = "ping -c " + this.packets + " " + this.host + " -i " + this.pingPacktInterval;
      }

      cmonLog.debugLog(className, "pingRequestToServer", "", "",
          "Executing ping request: " + command);
      startTimeInMillis = System.currentTimeMillis();
      try {
        // If launching fails, p stays null. The later steps then skip reading, returnVal stays -1,
        // and the result is a failure.
        p = Runtime.getRuntime().exec(command);
      }
      catch (Exception ex) {
        cmonLog.stackTraceLog(className, "pingRequestToServer", "", "",
            "Exception in executing process using rutime utility =", ex);
        if (p != null) {
          p.waitFor();
          p.destroy();
        }
      }

      BufferedReader stdInput = null;

      if (p != null) {
        stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
      }

      String s = "";

      // reading output stream of the command
      ArrayList<String> output = new ArrayList<String>();
      if (stdInput != null) {
        // All standard output is read before waitFor, so the process cannot block on a full output
        // pipe. Standard error is not read.
        while ((s = stdInput.readLine()) != null) {
          output.add(s);
        }
        stdInput.close();
      }

      int returnVal = -1;

      if (p != null) {
        p.waitFor();
        returnVal = p.exitValue();
        p.destroy();
      }

      cmonLog.debugLog(className, "pingRequestToServer", "", "",
          "Ping status code for host[" + this.host + "] is " + returnVal);

      // A non-zero exit code is treated as unreachable without looking at the output.
      if (returnVal == 0) {

        for (String str : output) {
          if (str.contains("ping: unknown host")) {
            pingStatus = false;
            break;
          }

          // Only the first summary line is parsed. On Linux, "3 packets transmitted, 3 received,
          // 0% packet loss" splits on "," into " 3 received", whose first word 3 is above zero. On
          // Windows, "Packets: Sent = 3, Received = 3, Lost = 0" gives " Received = 3", and the
          // part after "=" is 3.
          if (str.indexOf("received") > -1 || str.indexOf("Received") > -1) {
            try {
              String tmp1[] = str.split(",");
              String tmp2[] = null;
              if (System.getProperty("os.name").startsWith("Windows")) {
                tmp2 = tmp1[1].trim().split("=");
                if (Integer.parseInt(tmp2[1].trim()) > 0) {
                  pingStatus = true;
                }
              }
              else {
                tmp2 = tmp1[1].trim().split(" ");
                if (Integer.parseInt(tmp2[0].trim()) > 0) {
                  pingStatus = true;
                }
              }
              break;
            }
            catch (Exception ex) {
              cmonLog.stackTraceLog(className, "pingRequestToServer", "", "",
                  "caught exception in parsing ping[" + host + "] output = " + output, ex);
              pingStatus = false;
              break;
            }
          }
          else if (str.indexOf("Packets: Sent") > -1) {
            str.split(" ");
            break;
          }
        } // for loop end
      }
      else {
        pingStatus = false;
      }
      cmonLog.debugLog(className, "pingRequestToServer", "", "",
          "Request host = " + host + " , PingRequest status = " + pingStatus);

    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "pingRequestToServer", "", "",
          "Exception in ping request for host - " + host, ex);
      // handle of process destroy
      if (p != null) {
        try {
          p.waitFor();
        }
        catch (InterruptedException e) {
          cmonLog.stackTraceLog(className, "pingRequestToServer", "", "",
              "caught exception in ping request for [" + host + "]", e);
        }
        p.destroy();
      }
      pingStatus = false;
    }

    // "Connected" is the boolean result, and "status" repeats it as "1" or "0".
    JSONObject jSonObj = new JSONObject();
    jSonObj.put("Connected", pingStatus);
    if (pingStatus)
      jSonObj.put("status", "1");
    else
      jSonObj.put("status", "0");
    jSonObj.put("responseTime", System.currentTimeMillis() - startTimeInMillis);
    cmonLog.debugLog(className, "pingRequestToServer", "", "", "Returning response.");

    return jSonObj;
  }

  /**
   * The cache and its ping interval apply only when a ServerConfig exists. "instance" is always
   * "SYSTEM" for ping results. Exceptions are logged rather than thrown, and whatever jSonObj
   * holds (null on an early failure) is still cached.
   */
  @Override
  public JSONObject call() throws Exception {

    JSONObject jSonObj = null;

    try {
      if (serverOBJect != null && System.currentTimeMillis() < serverOBJect.getCallTimeStamp()) {
        return serverOBJect.getHttpResponse();
      }
      jSonObj = pingRequestToServer();
      if (serverOBJect != null)
        serverOBJect.setCallTimeStamp(System.currentTimeMillis() + serverOBJect.getPingInterval());
      if(jSonObj != null && !jSonObj.isEmpty()){
        // Adding server name in json object
        jSonObj.put("server", this.serverName);
        jSonObj.put("host", host);
        jSonObj.put("tier", tierName);
        jSonObj.put("instance", "SYSTEM");
      }
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "call", "", "",
          "caught exception in execution request = " + requestURL, e);
    }

    if (serverOBJect != null)
      serverOBJect.setHttpResponse(jSonObj);

    return jSonObj;
  }

}
