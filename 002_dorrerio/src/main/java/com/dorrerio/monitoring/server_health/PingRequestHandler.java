/*
 * Checks whether a host answers ping by running the operating system's ping command, and turns its
 * exit code and summary line into a JSONObject with "Connected", "status" and "responseTime".
 * call() adds server, host, tier and a fixed instance name. Only the constructor that takes a
 * ServerConfig enables caching: with it, calls before the stored timestamp return the cached
 * response, and each fresh result pushes the timestamp forward by the ping interval. The other two
 * constructors leave serverOBJect and tierName null, so every call pings and "tier" is null.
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
	public String requestURL = "";
	private CmonLog cmonLog;
	private String serverName = "";
	private CmonUtils cmonUtils;
	private static String className = PingRequestHandler.class.getSimpleName();
	private String host = "";
	private int packets;
	/**
	 * Passed to the non-Windows -i option and read by ping as seconds. It keeps 0.2 when the first
	 * constructor is used.
	 */
	private double pingPacktInterval = 0.2;
	private String tierName;
	private ServerConfig serverOBJect;
	/**
	 * Set just before the process starts, so responseTime measures the ping run itself.
	 */
	private long startTimeInMillis = 0;

	public PingRequestHandler(String host, CmonLog cmonLog, CmonUtils cmonUtils, String serverName, int packets) {
		this.host = host;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.serverName = serverName;
		this.packets = packets;
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "PingRequestHandler", "", "", "host = " + host + ",serverName = " + serverName);
		}
	}

	public PingRequestHandler(String host, CmonLog cmonLog, CmonUtils cmonUtils, String serverName, int packets, double pingPacktInterval) {
		this.host = host;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.serverName = serverName;
		this.packets = packets;
		this.pingPacktInterval = pingPacktInterval;
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "PingRequestHandler", "", "", "host = " + host + ",serverName = " + serverName + ", PingPacktInterval :-" + pingPacktInterval);
		}
	}

	public PingRequestHandler(String host, ServerConfig serverOBJect, CmonLog cmonLog, CmonUtils cmonUtils, String serverName, int packets, double pingPacktInterval, String tierName) {
		this.host = host;
		this.serverOBJect = serverOBJect;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.serverName = serverName;
		this.packets = packets;
		this.pingPacktInterval = pingPacktInterval;
		this.tierName = tierName;
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "PingRequestHandler", "", "", "tierName: " + tierName + "host = " + this.host + ",serverName = " + this.serverName + ", PingPacktInterval :-" + this.pingPacktInterval + ", packetToCapture :" + packets);
		}
	}

	private JSONObject pingRequestToServer() {
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "pingRequestToServer", "", "", "Method called to get response for request host = " + host);
		boolean responseStatus = false;
		Process p = null;
		try {
			String line = "";
			String pingCommand;
			// Windows produces "ping -n 3 host". Other systems produce, for example, "ping -c 3
			// host -i 0.2". Runtime.exec splits this string on whitespace.
			if (System.getProperty("os.name").startsWith("Windows"))
				pingCommand = "ping -n " + packets + " " + host;
			else
				pingCommand = "ping -c " + packets + " " + host + " -i " + pingPacktInterval;

			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "pingRequestToServer", "", "", "Executing ping request: " + pingCommand);
			}
			startTimeInMillis = System.currentTimeMillis();
			try {
				p = Runtime.getRuntime().exec(pingCommand);
			} catch (Exception e) {
				cmonLog.stackTraceLog(className, "pingRequestToServer", "", "", "Exception in executing process using rutime utility =", e);
				if (p != null) {
					p.waitFor();
					p.destroy();
				}
			}

			BufferedReader input = null;
			if (p != null) {
				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			}
			String output = "";
			ArrayList<String> pingRequestOutput = new ArrayList<String>();
			if (input != null) {
				// All standard output is read before waitFor, so a full output pipe cannot leave
				// the process stuck.
				while ((line = input.readLine()) != null) {
					pingRequestOutput.add(line);
				}
				input.close();
			}

			// Stays -1 when no process started, and any exit value other than 0 counts as failure
			// without parsing.
			int IntResultReturned = -1;
			if (p != null) {
				p.waitFor();
				IntResultReturned = p.exitValue();
				p.destroy();
			}
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "pingRequestToServer", "", "", "Ping status code for host[" + host + "] is " + IntResultReturned);
			}

			if (IntResultReturned == 0) {
				for (String s : pingRequestOutput) {
					if (s.contains("ping: unknown host")) {
						responseStatus = false;
						break;
					} else if (s.indexOf("received") > -1 || s.indexOf("Received") > -1) {
						try {
							String[] res = s.split(",");
							String tmpStatus = "";
							if (System.getProperty("os.name").startsWith("Windows")) {
								tmpStatus = res[1].trim().split("=")[1].trim();
								if (Integer.parseInt(tmpStatus) > 0) {
									responseStatus = true;
								}
							} else {
								tmpStatus = res[1].trim().split(" ")[0].trim();
								if (Integer.parseInt(tmpStatus) > 0) {
									responseStatus = true;
								}
							}
							// Only the first summary line is used. A parse failure sets the status
							// to false and also stops the scan.
							break;
						} catch (Exception e) {
							responseStatus = false;
							cmonLog.stackTraceLog(className, "pingRequestToServer", "", "", "caught exception in parsing ping[" + host + "] output = " + pingRequestOutput, e);
							break;
						}
					} else if (s.indexOf("Packets: Sent") > -1) {
						// windows summary line
						break;
					}
				}
			} else
				responseStatus = false;
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "pingRequestToServer", "", "", "Request host = " + host + " , PingRequest status = " + responseStatus);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "pingRequestToServer", "", "", "Exception in ping request for host - " + host, e);
			// Waits for and destroys the process before falling through, so the JSON below is
			// still built with the status false.
			if (p != null) {
				try {
					p.waitFor();
				} catch (InterruptedException e1) {
					cmonLog.stackTraceLog(className, "pingRequestToServer", "", "", "caught exception in ping request for [" + host + "]", e1);
				}
				p.destroy();
			}
			responseStatus = false;
		}
		// A JSON object is returned on every path, with "Connected" as a boolean and "status" as
		// "1" or "0".
		JSONObject json = new JSONObject();
		json.put("Connected", responseStatus);
		if (responseStatus)
			json.put("status", "1");
		else
			json.put("status", "0");
		json.put("responseTime", System.currentTimeMillis() - startTimeInMillis);

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "pingRequestToServer", "", "", "Returning response.");
		return json;
	}

	public JSONObject call() throws Exception {
		JSONObject jsonObject = null;
		try {
			// serverOBJect is null unless the third constructor was used, and in that case every
			// call pings.
			if (serverOBJect != null && System.currentTimeMillis() < serverOBJect.getCallTimeStamp())
				return serverOBJect.getHttpResponse();
			jsonObject = pingRequestToServer();
			if (serverOBJect != null)
				serverOBJect.setCallTimeStamp(System.currentTimeMillis() + serverOBJect.getPingInterval());
			if (jsonObject != null && !jsonObject.isEmpty()) {
				jsonObject.put("server", serverName);
				jsonObject.put("host", host);
				jsonObject.put("tier", tierName);
				jsonObject.put("instance", "SYSTEM");
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "call", "", "", "caught exception in execution request = " + requestURL, e);
		}
		// Also runs after a caught exception, so the cached response may become null or a partly
		// filled result.
		if (serverOBJect != null)
			serverOBJect.setHttpResponse(jsonObject);
		return jsonObject;
	}

}
