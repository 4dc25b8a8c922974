/*
 * Loads a JSON health-check configuration file into tier objects that hold PING, HTTP and SOCKET
 * server checks, alongside three shared global settings objects keyed "HTTP", "SOCKET" and "PING".
 * A caller polls isConfigurationFileModified, which checks the path and compares the file's
 * "appliedChanges" value with the stored time, and then calls parseMonitorConfigJson to rebuild
 * the tier map and the set of check types in use. The monitor-level "prop" block is applied to the
 * global objects before any tier in "cfg" is read. A tier is built either from its own "servers"
 * list or, in pattern mode, from server lists returned by the topology parser. Exceptions raised
 * while parsing are logged and turned into small byte status codes.
 */
package com.dorrerio.monitoring.server_health;

import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ServerHealthCHKConfigParser  implements IHealthCheckConstants, ServerHealthConfigurationConstants{

	private CmonLog cmonLog;
	private String className = "ServerHealthCHKConfigParser";
	/**
	 * Shared default settings per check type, filled from the monitor-level "prop" block and
	 * passed to every ServerConfig built for that type. They are created once in the constructor
	 * and never reset, so a setting removed from the file keeps its last parsed value until a new
	 * parser instance is made.
	 */
	private HashMap<String, IConfiguration> globalConfigPropMap = new HashMap();
	/**
	 * Result of the last parse, keyed by tier name. It is rebuilt by parseMonitorConfigJson and
	 * returned by reference from getTierConfigPropMap.
	 */
	private HashMap<String, TierConfiguration> tierConfigPropMap = new HashMap();	
	private String configFilePath = null;
	/**
	 * Starts at -1 so that on the first poll any "appliedChanges" of 0 or more counts as modified,
	 * including the 0 used when the key is absent. Later it holds either the last accepted
	 * "appliedChanges" value or the clock time of the last parse.
	 */
	private long lastConfigFileModificationTime = -1;
	/**
	 * Upper-case check types such as "HTTP" found in the last parse, each mapped to true; the map
	 * is cleared at the start of every parse.
	 */
	private HashMap<String, Boolean> healthChkMap = new HashMap();
	private TopologyFileParser topologyFileParser = null;
	/**
	 * Value of "mUrl" from the last file that had one. It stays null until then and is not cleared
	 * when a later file omits it.
	 */
	private String maintenanceURL = null;
	/**
	 * File length seen at the last accepted change. It is only used in a log line and does not
	 * affect the result of isConfigurationFileModified.
	 */
	private long previousFileSize=0;
	/**
	 * Fallback interval given to HTTP, PING and SOCKET servers whose "prop" block has no usable
	 * "interval" value.
	 */
	private long interval ;

	public String getMaintenanceURL() {
		return maintenanceURL;
	}

	/**
	 * Builds the parser without reading the file; the first parseMonitorConfigJson call loads it.
	 * topologyFileParser may be null, in which case pattern-enabled tiers are skipped and
	 * isTologyModified returns -2.
	 */
	public ServerHealthCHKConfigParser(CmonLog cmonLog, String configFilePath, TopologyFileParser topologyFileParser, long interval) {
		this.cmonLog = cmonLog;
		this.configFilePath = configFilePath;
		this.topologyFileParser = topologyFileParser;
		this.interval = interval;
		initGlobalProps(); //To set defaults global properties data.
	}

	/**
	 * To init global defaults properties 
	 */
	private void initGlobalProps() {
		// These keys are the ones the global parsers and server builders look up before casting to
		// the concrete types, so each key must stay paired with the type created here.
		globalConfigPropMap.put("HTTP", new HTTPConfiguration() );
		globalConfigPropMap.put("SOCKET", new SocketConfiguration());
		globalConfigPropMap.put("PING", new PingConfiguration());
	}

	/**
	 * To Check Value is not null or empty String and not equal to NA and -1
	 */
	private boolean checkNullAndEmpty(String data) {
		// Accepts a value only when it is non-null, non-empty and not one of the sentinels "NA" or
		// "-1". The comparison is case-sensitive, so "na" or " " counts as a real value. Example:
		// "-1" gives false, "0" gives true.
		if (data != null && !data.equals("") && !data.equals("NA") && !data.equals("-1"))
			return true;
		else
			return false;
	}

	//1 if valid, 0 if File not exists, -1 if directory
	private byte validateConfigFilePath(String configFilePath) {
		// Checks only existence and whether the path is a directory. An existing but unreadable
		// file still returns 1 and fails later when it is read. Both callers return the 0 or -1
		// code unchanged.
		cmonLog.debugLogAlways(className, "validateConfigFilePath", "", "", "method called. Confif File Path = " + configFilePath);
		File file = new File(configFilePath);
		if (!file.exists()) {
			cmonLog.errorLog(className, "validateConfigFilePath", "", "",
					"Config file(" + configFilePath + ") get deleted.");
			return 0;
		} else if (file.isDirectory()) {
			cmonLog.errorLog(className, "validateConfigFilePath", "", "",
					"Config file(" + configFilePath + ") is a directory.");
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * Applies per-server HTTP overrides from one "servers" entry: credentials come from the top
	 * level, and proxy, timeouts, interval and status codes come from "prop". Proxy and timeout
	 * values go to the object returned by getConfigProperty(), which the caller built from the
	 * global "HTTP" settings. Any exception is logged and ends the method, so fields after the
	 * failing one are not applied.
	 */
	private void parseAndSetHTTPServerConfig(JSONObject json, ServerConfig httpConfig, String serverName, String url) {
		cmonLog.debugLog(className, "parseAndSetHTTPServerConfig", "", "", "Method called. Server Name :" + serverName + ", URL :" + url);
		try {
			// Values are cast to String, so the file must give them as JSON strings. A number such
			// as 30 instead of "30" makes the cast throw, and the rest of this entry's overrides
			// are skipped.
			String userName = (String) json.get("user");
			if (checkNullAndEmpty(userName)) {
				httpConfig.setHttpUserName(userName);
			}
			
			String password = (String) json.get("pwd");
			if (checkNullAndEmpty(password)) {
				httpConfig.setHttpPassword(password);
			}
			
			JSONObject httpProperty = (JSONObject) json.get("prop");
			if(httpProperty != null)
			{
				JSONObject proxyObj = (JSONObject) httpProperty.get("proxy");
				if(proxyObj != null)
				{
					String proxyUrl = (String) proxyObj.get("url");
					if (checkNullAndEmpty(proxyUrl)) {
						((HTTPConfiguration)httpConfig.getConfigProperty()).setProxyURL(proxyUrl);
					}
					
					String proxyUserName = (String) proxyObj.get("user");
					if (checkNullAndEmpty(proxyUserName)) {
						((HTTPConfiguration)httpConfig.getConfigProperty()).setProxyUserName(proxyUserName);
					}

					String proxyPwd = (String) proxyObj.get("pwd");
					if (checkNullAndEmpty(proxyPwd)) {
						((HTTPConfiguration)httpConfig.getConfigProperty()).setProxyPwd(proxyPwd);
					}
				}
				// A value that is not an integer, such as "10s", throws from parseInt to the outer
				// catch, so "rto", "interval" and "sc" of this entry are then not applied.
				String connectionTimeOut = (String) httpProperty.get("cto");
				if (checkNullAndEmpty(connectionTimeOut)) {
					((HTTPConfiguration)httpConfig.getConfigProperty()).setHttpConnectionTimeOUT(Integer.parseInt(connectionTimeOut));
				}
				
				String respTimeOUT = (String) httpProperty.get("rto");
				if (checkNullAndEmpty(respTimeOUT)) {
					((HTTPConfiguration)httpConfig.getConfigProperty()).setHttpRespTimeOUT(Integer.parseInt(respTimeOUT));
				}
				
				// Example: "60" sets 60, while "NA", "-1", "" or a missing key falls back to the
				// constructor's interval.
				String serverInterval = (String) httpProperty.get("interval");
				if (checkNullAndEmpty(serverInterval)) {
					httpConfig.setUrlInterval(Long.parseLong(serverInterval));
				} else
					httpConfig.setUrlInterval(interval);
			}
			
			String httpStutsCode = (String) httpProperty.get("sc");
			if (checkNullAndEmpty(httpStutsCode)) {
				cmonLog.debugLog(className, "parseAndSetHTTPServerConfig", "", "",
						" HTTP Status Code : " + httpStutsCode);
				// Tokens are not trimmed. Example "2xx,404,700,abc": "2xx" adds the bounds 200 and
				// 300, 404 is added as a single code, 700 is logged as out of range, and "abc"
				// logs a parse exception. Each bad token is skipped on its own. A token with a
				// leading space, such as " 404", fails parseInt and is skipped as well.
				String[] stsArray = httpStutsCode.split(",");
				if (stsArray != null && stsArray.length > 0) {
					for(int i = 0; i < stsArray.length; i++)
					{
						if(stsArray[i].equalsIgnoreCase("1xx")){
							httpConfig.addHttpStatusCodeByIndex((short)100, (short)200);
						}else if(stsArray[i].equalsIgnoreCase("2xx")){
							httpConfig.addHttpStatusCodeByIndex((short)200, (short)300);
						}else if(stsArray[i].equalsIgnoreCase("3xx")){
							httpConfig.addHttpStatusCodeByIndex((short)300, (short)400);
						}else if(stsArray[i].equalsIgnoreCase("4xx")){
							httpConfig.addHttpStatusCodeByIndex((short)400, (short)500);
						}else if(stsArray[i].equalsIgnoreCase("5xx")){
							httpConfig.addHttpStatusCodeByIndex((short)500, (short)600);
						}else {
							// The inner try keeps one bad token from aborting the remaining tokens
							// and the final log line.
							try{
								int code = Integer.parseInt(stsArray[i]);
								if( code >= 100 && code < 600)
									httpConfig.addHttpStatusCode((short)code);
								else
									cmonLog.debugLogAlways(className, "parseAndSetHTTPServerConfig", "", "", "JOSN contains Invalid Status Code = " +  stsArray[i]);
							}catch(Exception e){
								cmonLog.stackTraceLog(className, "parseAndSetHTTPServerConfig", "", "", "Exception in parsing status code", e);
							}
						}
					}
				}
			}
			
			cmonLog.debugLog(className, "parseAndSetHTTPServerConfig", "", "",
					"Server OBJEct created :" + httpConfig.toString());

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAndSetHTTPServerConfig", "", "", "Exception :", e);
		}
	}
	
	/**
	 * Applies per-server ping overrides from "prop": the check interval "interval", the packet
	 * count "pkt", and "i", which is passed to setIntervalToGetPckt. Without a "prop" object the
	 * method returns before setting anything, so no ping interval is set for that server here.
	 */
	private void parseAndSetPingServerConfig(JSONObject json, ServerConfig pingObj, String serverName, String hostName) {
		cmonLog.debugLog(className, "parseAndSetPingServerConfig", "", "", "Method called for server :" + serverName +", host :"+hostName);
		try {
			String pckt = null;
			// This local shadows the field of the same name, which is why the fallback below uses
			// this.interval.
			String interval = null;
			
			JSONObject jsonObj = (JSONObject) json.get("prop");
			if (jsonObj == null)
				return;
			
			pckt = (String) jsonObj.get("pkt");
			interval = (String) jsonObj.get("i");
			String pingInterval = (String) jsonObj.get("interval");
			if (checkNullAndEmpty(pingInterval)) {
				pingObj.setPingInterval(Long.parseLong(pingInterval));
			} else
				pingObj.setPingInterval(this.interval);
			
			// "pkt" and "i" each have their own try, so one failing value leaves the other
			// applied. "interval" has no inner try, so a non-numeric value there jumps to the
			// outer catch and skips both.
			if (checkNullAndEmpty(pckt)) {
				try {
					int cpkt = Integer.parseInt(pckt);
					((PingConfiguration)pingObj.getConfigProperty()).setPacketToCapture(cpkt);
				} catch (Exception e) {
					cmonLog.stackTraceLog(className, "parseAndSetPingServerConfig", "", "", "Exception :", e);
				}
			}

			if (checkNullAndEmpty(interval)) {
				try {
					double i = Double.parseDouble(interval);
					// Zero is replaced by 0.2, so "0" becomes 0.2 while "0.5" stays 0.5. Any other
					// value that passes checkNullAndEmpty, including "-1.0", is kept as given.
					if(i == 0){
						cmonLog.debugLog(className, "parseAndSetPingServerConfig", "", "", "Method called for server :" + serverName +", host :"+hostName+"" + "Setting interval :"+0.2);
						i = 0.2;
					}
					((PingConfiguration)pingObj.getConfigProperty()).setIntervalToGetPckt(i);
				} catch (Exception e) {
					cmonLog.stackTraceLog(className, "parseAndSetPingServerConfig", "", "", "Exception :", e);
				}
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAndSetPingServerConfig", "", "", "Exception in parseAndSetPingServerConfig", e);
		}
	}

	/**
	 * Reads no file timestamp: it parses the whole JSON and returns its "appliedChanges" value. It
	 * returns -1 when the JSON cannot be read, parsed or converted, 0 when "appliedChanges" is
	 * absent or a sentinel, and otherwise the parsed number. Example: "appliedChanges":"5000"
	 * returns 5000, and "appliedChanges":"NA" returns 0.
	 */
	private long getConfigFileLastModificationTime(File configFile) {

		cmonLog.debugLog(className, "getConfigFileLastModificationTime", "", "",
				"Method called ," + "To check last modification time of File path = " + configFile.getAbsolutePath());
		try (FileReader reader = new FileReader(configFile.getAbsolutePath())) {
			JSONObject root = null;
			JSONParser parser = new JSONParser();
			Object object = parser.parse(reader);
			// JSONParser returns null for a document that is only the literal null, which is the
			// case handled in the else branch.
			if(object != null)
				root = (JSONObject) object;
			else{
				cmonLog.errorLog(className, "getConfigFileLastModificationTime", "", "", "Monitor Configuration JSON is not well formattted. Hence stop further Monitor processing.");
				return -1;
			}
			
			if (root.get("appliedChanges") == null) {
				return 0;
			}
			
			// A numeric "appliedChanges" written without quotes, such as 5000, fails this cast,
			// ends in the catch and returns -1.
			String appliedChanges = (String) root.get("appliedChanges");
			cmonLog.debugLogAlways(className, "getConfigFileLastModificationTime", "", "", "Applied Changes =" + appliedChanges);
			
			if(appliedChanges == null || appliedChanges.equals("-1") || appliedChanges.equals("NA") || appliedChanges.equals(""))
			{
				return 0;
			}
			
			// A non-numeric string such as "abc" throws here and also yields -1.
			long lastModificationTime = Long.valueOf(appliedChanges);
			return lastModificationTime;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getConfigFileLastModificationTime", "", "",
					"Exception in parsing Monitor config JSon :- ", e);
			try{
				// On failure the raw file is logged to help locate the error. The regex below
				// first replaces every "pwd" string value with ****, including values that contain
				// escaped quotes. Other fields, such as "user", are logged as they are.
				String content = new String(Files.readAllBytes(Paths.get(configFile.getAbsolutePath())));
				// "pwd" values are masked.
				content = content.replaceAll("(\"pwd\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*\"", "$1****\"");
				cmonLog.errorLog(className, "getConfigFileLastModificationTime", "", "", "File content in exception case. Content: " +  content);
			}catch(Exception ex){
				cmonLog.stackTraceLog(className, "getConfigFileLastModificationTime", "", "", "Unable to read file content.", ex);
			}
		}
		return -1;

	}

	//1 - modified, -2 - Not modified, -1 - Config Path not valid or not parsable, 0 - config file path get deleted
	public byte isConfigurationFileModified() {
		// Poll entry point. The path is checked first, then "appliedChanges" is read, and 1 is
		// returned only when that value is strictly greater than the stored one. Example: with -1
		// stored and the file saying 5000, the call returns 1 and stores 5000; the next poll with
		// 5000 returns -2. The file size is read and logged but plays no part in the result.
		cmonLog.debugLog(className, "isConfigurationFileModified", "", "", "Method called.");
		byte isPathValid = validateConfigFilePath(configFilePath);
		
		if(isPathValid == -1 || isPathValid == 0)
			return isPathValid;
		
		long currentLastModificationTime = getConfigFileLastModificationTime(new File(configFilePath));
		long newSize = new File(configFilePath).length();
		
		if(currentLastModificationTime == -1)
			return -1;

		cmonLog.debug(className, "isConfigurationFileModified", "Current Modification  Time : "
				+ currentLastModificationTime + ", Last modification time :" + lastConfigFileModificationTime);
		
		if (currentLastModificationTime > lastConfigFileModificationTime) {
      if(newSize!=previousFileSize)
      {
        cmonLog.debugLogAlways(className, "isConfigurationFileModified", "", "", "Current File Size = " + newSize + "and Previous file size =" + previousFileSize);
        this.previousFileSize=newSize;
      }
			cmonLog.debugLogAlways(className, "isConfigurationFileModified", "", "", "Config file has been modified." + " Current TS = "
					+ currentLastModificationTime + ", Last TS = " + lastConfigFileModificationTime);
			// Storing the value here makes later polls return -2 until "appliedChanges" grows
			// again. A following parseMonitorConfigJson call overwrites it with the clock time.
			lastConfigFileModificationTime = currentLastModificationTime;
			return 1;
		} else {
			return -2;
		}
	}

	/**
	 * Rebuilds the parsed state from the file. It returns 1 on success, and 0 when the file is
	 * missing or any exception escapes, including malformed JSON. It returns -1 when the path is a
	 * directory, the root is null, or a global property block fails. Global blocks under "prop"
	 * are applied before tiers because every server built afterwards is created from those global
	 * objects.
	 */
	public byte parseMonitorConfigJson() {
		cmonLog.debugLog(className, "parseMonitorConfigJson", "", "", "Method called.");
		try {
			// healthChkMap is cleared before the path check but tierConfigPropMap only after it.
			// So when the file is missing or is a directory, the previous tiers stay available
			// while the check-type map is empty.
			healthChkMap.clear();
			byte result = validateConfigFilePath(configFilePath);
			if(result == -1 || result == 0)
				return result;
			
			tierConfigPropMap.clear(); //whenever it will parse json then clear previous JSON data.

			JSONParser parser = new JSONParser();
			Object object;
			try (FileReader reader = new FileReader(new File(configFilePath))) {
				object = parser.parse(reader);
			}
			JSONObject json = null;

			if(object != null)
				json = (JSONObject) object;
			else{
				cmonLog.errorLog(className, "parseMonitorConfigJson", "", "", "Health check Configuration file(" + configFilePath + ") is not JSON formet. Hence stop further Monitor processing...");
				return -1;
			}
			
			// Stores the clock time, not "appliedChanges", so isConfigurationFileModified reports
			// a later change only if the file's "appliedChanges" exceeds this number. Example: a
			// parse at 1,000,000 with a file value of 5000 makes later polls return -2.
			lastConfigFileModificationTime = System.currentTimeMillis();

			JSONObject monitorLevelProperty = (JSONObject) json.get("prop");
			JSONArray cfg = (JSONArray) json.get("cfg");

			// Set maintenance URL and global properties at monitor level
			if(monitorLevelProperty != null) {
				// String.valueOf accepts a string or any other JSON value for "mUrl".
				if(monitorLevelProperty.get("mUrl") != null)
					maintenanceURL = String.valueOf(monitorLevelProperty.get("mUrl"));
				
				JSONObject jsonPingConfig = (JSONObject) monitorLevelProperty.get("ping");
				// Only -1 aborts the parse, and by then tierConfigPropMap is already cleared, so
				// the caller is left with no tiers. The 0 returned for an absent block is treated
				// as success.
				byte pingResultStatus = parseGlobalConfigPingProperty(jsonPingConfig);
				if(pingResultStatus == -1)
					return pingResultStatus;

				JSONObject jsonHTTPConfig = (JSONObject) monitorLevelProperty.get("http");
				byte httpResultStatus = parseGlobalHttpConfigProperty(jsonHTTPConfig);
				if(httpResultStatus == -1)
					return httpResultStatus;
				
				JSONObject jsonSocketConfig = (JSONObject) monitorLevelProperty.get("socket");
				byte socketResultStatus = parseGlobalSocketConfigProperty(jsonSocketConfig);
				if(socketResultStatus == -1)
					return socketResultStatus;
			}
				
			// Iterating Tier json array
			if (cfg != null) {
				// Each "cfg" entry must be a JSON object. Anything else throws a
				// ClassCastException that ends the whole parse with 0, leaving the tiers parsed so
				// far in place.
				Iterator cfgIterator = cfg.iterator();
				while (cfgIterator.hasNext()) {
					JSONObject obj = (JSONObject) cfgIterator.next();
					String tierName = (String) obj.get("tier");
					if (!checkNullAndEmpty(tierName)) {
						cmonLog.debugLogAlways(className, "parseMonitorConfigJson", "", "",
								"Skiiping as Tier Name is not configure in json object :- " + obj);
						continue;
					}
					
					//if tier active state is NA(not configured) or not true
					String tierStatus = String.valueOf(obj.get("active"));
					if (!checkNullAndEmpty(tierStatus)) {
						cmonLog.debugLogAlways(className, "parseMonitorConfigJson", "", "",
								" Tier Name :" + tierName + ", This tier active-inactive state is not defined hence skipping.");
						continue;
					} else if(!tierStatus.equalsIgnoreCase("true")) {
						cmonLog.debugLogAlways(className, "parseMonitorConfigJson", "", "",
								"Tier Name :" + tierName + ", is not an active tier hence skipping.");
						continue;
					}
					
					// "isPatternEnable" may be a boolean or a string; either one printed as "true"
					// turns on pattern mode.
					String patternStatus = obj.get("isPatternEnable") == null ? null : String.valueOf(obj.get("isPatternEnable"));
					JSONArray serverArray = (JSONArray) obj.get("servers");
					if (serverArray == null) {
						cmonLog.debugLogAlways(className, "parseMonitorConfigJson", "", "", "Tier Name :" + tierName
								+ " does not configure for server objects in configuration json, hence skipping");
						continue;
					}

					// In pattern mode the "tier" value is a pattern passed to the topology parser.
					// The resulting tiers are keyed by the names that parser returns, not by this
					// value.
					if (patternStatus != null && patternStatus.equalsIgnoreCase("true")) {
						if (topologyFileParser != null) {
							
							HashMap<String, ArrayList<ServerData>> serverMap = topologyFileParser.parseTierFilePattern(tierName);
							
							if(serverMap == null || serverMap.size() == 0) {
								cmonLog.errorLog(className, "parseMonitorConfigJson", "", "",
										"Error in parsing server details for topology " + topologyFileParser.getTopology()
												    + ", Tier Pattern :" + tierName + ", hence skipping.");
								continue;
							}

							// With a "URL" value every matched server gets an HTTP check built
							// from it; without one, each gets a PING check. The whole server map
							// is rebuilt once per "servers" entry, each time replacing the same
							// tier keys, so only the last entry's "in" value remains in effect.
							String urlPattern = (String) obj.get("URL");
							Iterator serverIterator = serverArray.iterator();

							while (serverIterator.hasNext()) {
								JSONObject serverObj = (JSONObject) serverIterator.next();
								
								configureTierConfigProperty(serverMap, urlPattern, serverObj);
							}

						} else {
							// Without a topology parser, pattern tiers are skipped without a log
							// line.
							continue;
						}

					} else {
						// In a non-pattern tier, one TierConfiguration collects every accepted
						// server. getAndSetServerDataInTier stores it under its name whenever a
						// server reaches the end of that method. A tier whose servers are all
						// skipped never appears, and a later "cfg" entry with the same name
						// replaces it.
						TierConfiguration tierObj = new TierConfiguration(tierName);
						tierObj.setAvtiveTier(true);
						
						// Parsing all servers
						Iterator it = serverArray.iterator();
						while (it.hasNext()) {
							JSONObject serverObj = (JSONObject) it.next();
							getAndSetServerDataInTier(serverObj, tierObj);
						}
					}
				}
			}
			return 1;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseMonitorConfigJson", "", "", "Exception in parsing config JSON :-", e);
		}
		return 0;
	}

	/**
	 * Validates one "servers" entry and adds the matching ServerConfig to the tier, chosen by "t"
	 * (PING, HTTP or SOCKET, in any case). Entries missing a required field return early without
	 * touching tierConfigPropMap. Any other value of "t" adds no server but still stores the tier.
	 * Any exception is logged and drops only this entry.
	 */
	private void getAndSetServerDataInTier(JSONObject serverObj, TierConfiguration tierObj) {

		cmonLog.debug(className, "getAndSetServerDataInTier", "Tier Name :" + tierObj.getTierName()
				+ ", server configured :" + serverObj);
		try {
			String serverName = (String) serverObj.get("dn");
			if (!checkNullAndEmpty(serverName)) {
				cmonLog.debugLogAlways(className, "getAndSetServerDataInTier", "", "",
						"Skipping server as Server Display Name is not configured :- " + serverObj);
				return;
			}
			
			String serverHealthType = (String) serverObj.get("t");
			if (!checkNullAndEmpty(serverHealthType)) {
				cmonLog.debugLogAlways(className, "getAndSetServerDataInTier", "", "",
						"Skipping server as Health check type is not configured :- " + serverObj.toString());
				return;
			} else {
				// The type is recorded as in use before the "active" and host checks, so a type
				// appears in healthChkMap even when every server of that type is skipped.
				if (healthChkMap.get(serverHealthType) == null) {
					healthChkMap.put(serverHealthType.toUpperCase(), true);
				}
			}

			// A missing or sentinel "active" defaults to true. Only "false", in any case, disables
			// the server, so other text such as "no" keeps it active.
			String serverStatus = (String) serverObj.get("active");
			if (!checkNullAndEmpty(serverStatus)) {
				cmonLog.debugLogAlways(className, "getAndSetServerDataInTier", "", "",
						"Default server as Health check type setting :- true");
				serverStatus = "true";
			}
			
			if (serverStatus.equalsIgnoreCase("false")) {
				cmonLog.debugLogAlways(className, "getAndSetServerDataInTier", "", "",
						"Tier Name : " + tierObj.getTierName() + ", Server Name :" + serverName + ", Config Status :"
								+ serverStatus + ", hence skipping.");
				return;
			}
			
			//if server name is NA(not configured)
			if (!checkNullAndEmpty(serverName)) {
				cmonLog.debugLogAlways(className, "getAndSetServerDataInTier", "", "", "Tier Name : "
						+ tierObj.getTierName() + ", Server Name :" + serverName + ", is not configured hence skipping.");
				return;
			}
			
			if (serverHealthType.equalsIgnoreCase("PING")) {
				
				// Every PING ServerConfig is created from the single global PING settings object.
				// Per-server values are then set through getConfigProperty() in
				// parseAndSetPingServerConfig.
				PingConfiguration pingProp = (PingConfiguration) globalConfigPropMap.get("PING");  //getting ping JSON Property configuration
				
				ServerConfig pingServerObj = new ServerConfig("PING", pingProp);
				pingServerObj.setServerDispName(serverName);
				pingServerObj.setActive(true); 
				
				String hostName = (String) serverObj.get("host");
				if (!checkNullAndEmpty(hostName)) {
					cmonLog.debugLogAlways(className, "getAndSetServerDataInTier", "", "",
							"Tier Name : " + tierObj.getTierName() + ", server name :" + serverName + ", Host Name :"
									+ hostName + ", is not configured hence skipping.");
					return;
				}
				
				pingServerObj.setHostName(hostName);
				parseAndSetPingServerConfig(serverObj, pingServerObj, serverName, hostName);
				tierObj.addServer(pingServerObj);
			} else if (serverHealthType.equalsIgnoreCase("HTTP")) {
				String httpURL = (String) serverObj.get("url");
				if (!checkNullAndEmpty(httpURL)) {
					cmonLog.debugLogAlways(className, "getAndSetServerDataInTier", "", "",
							"Tier Name : " + tierObj.getTierName() + ", server name :" + serverName + ", HTTP URL :"
									+ httpURL + ", is not configured hence skipping.");
					return;
				}
				
				HTTPConfiguration httpPropForURL = (HTTPConfiguration) globalConfigPropMap.get("HTTP");
				ServerConfig httpServerObj = new ServerConfig("HTTP", httpPropForURL);
				
				// An HTTP entry without a usable "in" is dropped without a log line.
				String instanceName = (String) serverObj.get("in");
				if (!checkNullAndEmpty(instanceName)) {
					return;
				}
				httpServerObj.setInstanceName(instanceName);
				httpServerObj.setHttpURL(httpURL);
				if(serverObj.get("searchType") != null)
				{
					httpServerObj.setSearchType(serverObj.get("searchType").toString());
				}
				if(serverObj.get("searchString") != null)
				{
					httpServerObj.setSearchString(serverObj.get("searchString").toString());
				}
				if(serverObj.get("postBody") != null)
				{
					// postBody is URL-decoded as UTF-8, so "a+b%3D1" is stored as "a b=1". A
					// malformed escape such as "%G1" throws and drops the server.
					httpServerObj.setPostBody(URLDecoder.decode(serverObj.get("postBody").toString(),"UTF-8"));
				}
				JSONObject httpProperty = (JSONObject) serverObj.get("prop");
				// The interval set here is set again in parseAndSetHTTPServerConfig, which treats
				// "NA" and "-1" as absent.
				if(httpProperty != null && httpProperty.get("interval") != null)
				{
					httpServerObj.setUrlInterval(Long.parseLong(httpProperty.get("interval").toString()));
				} 
					else
					{
						httpServerObj.setUrlInterval(interval);
					}
				if(serverObj.get("urlHeader") != null)
				{
					httpServerObj.setUrlHeader(serverObj.get("urlHeader").toString());
				}	
				if(serverObj.get("method") != null)
				{
					httpServerObj.setRequestMethod(serverObj.get("method").toString());
				}
				if(serverObj.get("isNegativeSearchString") != null)
				{
					// Only "true", in any case, sets the flag; any other present value sets false,
					// and a missing key leaves it unset here.
					if(serverObj.get("isNegativeSearchString").toString().equalsIgnoreCase("true"))
					{
						httpServerObj.setNegativeSearchString(true);
					} else {
						httpServerObj.setNegativeSearchString(false);
					}
				}
				httpServerObj.setServerDispName(serverName);
				parseAndSetHTTPServerConfig(serverObj, httpServerObj, serverName, httpURL);
				tierObj.addServer(httpServerObj);
				
			} else if (serverHealthType.equalsIgnoreCase("SOCKET")) {
				
				String instanceName = (String) serverObj.get("in");
				String hostName = (String) serverObj.get("host");
				String portNumber = (String) serverObj.get("port");

				// "host", "port" and "in" are all required, and a missing one drops the entry
				// without a log line. The port is kept as a string.
				if (!checkNullAndEmpty(hostName) || !checkNullAndEmpty(portNumber) || !checkNullAndEmpty(instanceName))
					return;
				
				IConfiguration socketPropForServer = globalConfigPropMap.get("SOCKET");
				ServerConfig socketServerObj = new ServerConfig("SOCKET", socketPropForServer);
				socketServerObj.setHostName(hostName);
				socketServerObj.setPortNumber(portNumber);
				socketServerObj.setInstanceName(instanceName);
				socketServerObj.setServerDispName(serverName);
				parseAndSetSocketServerConfig(serverObj, socketServerObj, serverName, instanceName);
				tierObj.addServer(socketServerObj);
			}
			
			cmonLog.debugLog(className, "parseMonitorConfigJson", "", "",
					"Tier Name : " + tierObj.getTierName() + ", Tier Object :-" + tierObj.toString());
			
			// Reached after each accepted server, so the same tier object is put repeatedly under
			// the same key.
			tierConfigPropMap.put(tierObj.getTierName(), tierObj);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getAndSetServerDataInTier", "", "",
					"Exception found in setting server data into tier :-", e);
		}
	}
	
	// setting server name data
	private void configureTierConfigProperty(HashMap<String, ArrayList<ServerData>> serverMap, String urlPattern,
			JSONObject monitorObj) {
		// Builds tiers from the topology server map for one pattern-mode "servers" entry. Each key
		// of serverMap becomes its own TierConfiguration and replaces any earlier tier of that
		// name. PING servers use the topology server name as host and its display name as label.
		// HTTP servers use the server name both for URL substitution and as label.
		cmonLog.debugLog(className, "configureTierConfigProperty", "", "",
				"Server map created from topolgy :-" + topologyFileParser.getTopology() + " , tier-server map :" + serverMap);
		
		try {
			//when it will have URL pattern then health type would always be HTTP
			String healthChkType = "PING";
			if(urlPattern != null)
				healthChkType = "HTTP";
			
			if (healthChkMap.get(healthChkType) == null) {
				healthChkMap.put(healthChkType, true);
			}
			
			for (String tierName : serverMap.keySet()) {
				TierConfiguration tierObj = new TierConfiguration(tierName);
				ArrayList<ServerData> serverData = serverMap.get(tierName);
				
				Iterator<ServerData> it = serverData.iterator();
				while (it.hasNext()) {
					ServerData sd = it.next();
					if(healthChkType.equalsIgnoreCase("PING"))
					{
						PingConfiguration pingProp = (PingConfiguration) globalConfigPropMap.get("PING");  //getting ping JSON Property configuration
						
						ServerConfig pingServerObj = new ServerConfig("PING", pingProp);
						pingServerObj.setServerDispName(sd.getServerDisplayName());
						pingServerObj.setActive(true); // hard coded status as always true
						pingServerObj.setHostName(sd.getServerName());
						tierObj.addServer(pingServerObj);
					} else {
						String httpURL = urlPattern;
						
						HTTPConfiguration httpPropForURL = (HTTPConfiguration) globalConfigPropMap.get("HTTP");
						ServerConfig httpServerObj = new ServerConfig("HTTP", httpPropForURL);
						// "in" falls back to "HTTPINSTANCE" here, whereas in
						// getAndSetServerDataInTier a missing "in" drops the server.
						String instanceName = (String) monitorObj.get("in");
						if (checkNullAndEmpty(instanceName)) {
							httpServerObj.setInstanceName(instanceName);
						} else {
							httpServerObj.setInstanceName("HTTPINSTANCE");
						}
						httpServerObj.setHttpURL(httpURL.replace("<${Server}>", sd.getServerName()));
						httpServerObj.setServerDispName(sd.getServerName());
						tierObj.addServer(httpServerObj);
					}
				}
				tierConfigPropMap.put(tierObj.getTierName(), tierObj);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "configureTierConfigProperty", "", "",
					"Exception in setting tier pattern data :-", e);
		}
	}

	/**
	 * Returns 0 when the "socket" block is absent and 1 once it is read. It returns -1 only when
	 * the outer catch runs, which aborts parseMonitorConfigJson.
	 */
	private byte parseGlobalSocketConfigProperty(
			JSONObject socketPropertyJson) {
		
		cmonLog.debugLog(className, "parseGlobalSocketConfigProperty", "", "", "method called. JSON = " + socketPropertyJson);
		
		try {
			if (socketPropertyJson == null) {
				return 0;
			}

			SocketConfiguration socketPropertyObj = (SocketConfiguration) globalConfigPropMap
					.get("SOCKET");
			// A non-string "cto", such as the number 10, fails this cast outside the inner try and
			// yields -1. A string that is not an integer, such as "ten", is caught by the inner
			// try, and the method still returns 1.
			String connTimeOut = (String) socketPropertyJson
					.get("cto");
			try {
				if (checkNullAndEmpty(connTimeOut))
					socketPropertyObj.setSockTimeOut(Integer
							.parseInt(connTimeOut));
				else {
					cmonLog.debugLogAlways(className, "parseGlobalSocketConfigProperty", "", "", "Socket Timeout is not configured."
									+ " Monitor would used default time-out 10 secs.");
				}
			} catch (Exception e) {
				cmonLog.stackTraceLog(className,
						"parseGlobalSocketConfigProperty", "", "",
						"Invalid Socket time out."
								+ ", Monitor would default time-out 10 secs.", e);
			}

			cmonLog.debugLog(className, "parseGlobalSocketConfigProperty", "", "", "Global Socket Configured OBject : " + socketPropertyObj.toString());

			return 1;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className,
					"parseGlobalSocketConfigProperty", "", "",
					"Exception in parsing global Socket Config. JSON = "
							+ socketPropertyJson, e);
		}
		return -1;
	}

	/**
	 * Applies the monitor-level "http" block to the shared HTTP settings. Proxy fields are set one
	 * by one, so a partial proxy block updates only the usable fields and logs the rest.
	 */
	private byte parseGlobalHttpConfigProperty(
			JSONObject jsonHTTPConfig) {
		
		cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Method called. JSON = " + jsonHTTPConfig);
		
		try {
			if(jsonHTTPConfig == null)
				return 0;
			
			JSONObject proxyObj = (JSONObject) jsonHTTPConfig.get("proxy");
			
			HTTPConfiguration httpPropertyObj = (HTTPConfiguration) globalConfigPropMap.get("HTTP");
			if (proxyObj != null) {
				
				String proxyURL = (String) proxyObj.get("url");
				if(checkNullAndEmpty(proxyURL))
					httpPropertyObj.setProxyURL(proxyURL);
				else
					cmonLog.debugLogAlways(className, "parseGlobalHttpConfigProperty", "", "", "Proxy URL value is not provided in json object : " + proxyObj);
					
				String proxyUserName = (String) proxyObj.get("user");
				if(checkNullAndEmpty(proxyUserName))
					httpPropertyObj.setProxyUserName(proxyUserName);
				else
					cmonLog.debugLogAlways(className, "parseGlobalHttpConfigProperty", "", "", "Proxy User value is not provided in json object : " + proxyObj);
					
				String proxyPwd = (String) proxyObj.get("pwd");
				if(checkNullAndEmpty(proxyPwd))
					httpPropertyObj.setProxyPwd(proxyPwd);
				else
					cmonLog.debugLogAlways(className, "parseGlobalHttpConfigProperty", "", "", "Proxy PWD value is not provided in json object : " + proxyObj);
			}
			
			// Unlike "tp" and single status codes, "cto" and "rto" have no inner try. A
			// non-numeric value returns -1 and so aborts parseMonitorConfigJson.
			String jsonHttpConnTimeOut = (String) jsonHTTPConfig.get("cto");
			if(checkNullAndEmpty(jsonHttpConnTimeOut))
				httpPropertyObj.setHttpConnectionTimeOUT(Integer.parseInt(jsonHttpConnTimeOut));

			String jsonHttpRespTimeOut = (String) jsonHTTPConfig.get("rto");
			if(checkNullAndEmpty(jsonHttpRespTimeOut))
				httpPropertyObj.setHttpRespTimeOUT(Integer.parseInt(jsonHttpRespTimeOut));
			
			//Setting Thread Pool Count 
			String threadPoolCountStr = (String) jsonHTTPConfig.get("tp");
			if (checkNullAndEmpty(threadPoolCountStr)) {
				try{
					int count = Integer.parseInt(threadPoolCountStr);
					httpPropertyObj.setHttpThreadPoolCount(count);
				}catch(Exception e){
					cmonLog.stackTraceLog(className, "parseGlobalHttpConfigProperty", "", "", "Exception in parsing HTTP TP count, Default Size(5) would used.", e);
				}
			}
			
			String globalStatusCodeValues = (String) jsonHTTPConfig.get("sc");
			if (checkNullAndEmpty(globalStatusCodeValues)) {
				cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Global HTTP Status Code : " + globalStatusCodeValues);
				// Uses the same token rules as the per-server "sc" parsing, but ranges go to
				// fillStatusCodeArray and single codes to setIndexedStatusCode on the global
				// object. Example "5xx,429": the bounds 500 and 600 are filled, then 429 is set.
				String[] stsArray = globalStatusCodeValues.split(",");
				if (stsArray != null && stsArray.length > 0) {
					for(int i = 0; i < stsArray.length; i++)
					{
						if(stsArray[i].equalsIgnoreCase("1xx")){
							httpPropertyObj.fillStatusCodeArray(100,200);
						}else if(stsArray[i].equalsIgnoreCase("2xx")){
							httpPropertyObj.fillStatusCodeArray(200,300);
						}else if(stsArray[i].equalsIgnoreCase("3xx")){
							httpPropertyObj.fillStatusCodeArray(300,400);
						}else if(stsArray[i].equalsIgnoreCase("4xx")){
							httpPropertyObj.fillStatusCodeArray(400,500);
						}else if(stsArray[i].equalsIgnoreCase("5xx")){
							httpPropertyObj.fillStatusCodeArray(500,600);
						}else {
							try{
								int code = Integer.parseInt(stsArray[i]);
								if( code >= 100 && code < 600)
									httpPropertyObj.setIndexedStatusCode(code);
								else
									cmonLog.debugLogAlways(className, "parseGlobalHttpConfigProperty", "", "", "JOSN contains Invalid Status Code = " +  stsArray[i]);
							}catch(Exception e){
								cmonLog.stackTraceLog(className, "parseGlobalHttpConfigProperty", "", "", "Exception in parsing status code", e);
							}
						}
					}
				}
			}
			
			cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Global HTTP JSON Configured OBject :" + httpPropertyObj.toString());
			return 1;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseGlobalHttpConfigProperty", "", "", "Exception in parseGlobalHttpConfigProperty : " + jsonHTTPConfig, e);
		}
		return -1;
	}

	/**
	 * An absent "ping" block returns 1, while the socket and HTTP parsers return 0;
	 * parseMonitorConfigJson treats both as success. Each field has its own try, so one bad value
	 * leaves the others applied. An "i" of 0 is kept as 0 here, while the per-server parser turns
	 * 0 into 0.2.
	 */
	private byte parseGlobalConfigPingProperty(JSONObject jsonPingConfig) {
		cmonLog.debugLog(className, "", "", "parseGlobalConfigPingProperty", "Method called. JSON = " + jsonPingConfig);
		
		try {
			if(jsonPingConfig != null){
				PingConfiguration pingObj = (PingConfiguration) globalConfigPropMap.get("PING");
				String jsonPingPackets = (String) jsonPingConfig.get("pkt");
				
				if(checkNullAndEmpty(jsonPingPackets)) {
					try{
						pingObj.setPacketToCapture(Integer.parseInt(jsonPingPackets));
					}catch(Exception e){
						cmonLog.stackTraceLog(className, "parseGlobalConfigPingProperty", "", "",
								"Exception in parsing pingPackets. Default packet size(3) would used.", e);
					}
				}
					
				String jsonPingInterval = (String) jsonPingConfig.get("i");
				if(checkNullAndEmpty(jsonPingInterval)) {
					try{
						pingObj.setIntervalToGetPckt(Double.parseDouble(jsonPingInterval));
					}catch(Exception e){
						cmonLog.stackTraceLog(className, "parseGlobalConfigPingProperty", "", "",
								"Exception in parsing ping packets interval. Default interval(200 ms) would used. ", e);
					}
				}	
				
				String jsonPingMaxThread = (String) jsonPingConfig.get("tp"); 
				if(checkNullAndEmpty(jsonPingMaxThread)) {
					try{
						pingObj.setPingMaxThread(Integer.parseInt(jsonPingMaxThread));
					}catch(Exception e){
						cmonLog.stackTraceLog(className, "parseGlobalConfigPingProperty", "", "",
								"Exception in parsing ping packets interval. Default interval(200 ms) would used. ", e);
					}
				}
			
				cmonLog.debugLog(className, "parseGlobalConfigPingProperty", "", "","Global PING JOSN Config Property object :" + pingObj);
			}
			return 1;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseGlobalConfigPingProperty", "", "", "Exception in parsing global ping property :", e);
		}
		return -1;
	}

	/**
	 * Per-server socket overrides; an entry without "prop" is read as an empty "prop". A missing
	 * "cto" makes parseInt throw, which is logged, and the timeout stays as it was.
	 */
	private void parseAndSetSocketServerConfig(JSONObject json, ServerConfig socketObj, String serverName, String instanceName) {
		cmonLog.debugLog(className, "parseAndSetSocketServerConfig", "", "", "Method called. Server Name :" + serverName + ", instanceName :" + instanceName);
		try {
			
			JSONObject jsonObj = json.get("prop") == null ? new JSONObject() : (JSONObject) json.get("prop");
			String socketInterval = (String) jsonObj.get("interval");
			// An "interval" such as "15" sets 15, and an absent or sentinel value falls back to
			// the constructor's interval. A non-numeric string throws to the outer catch before
			// the timeout is read.
			if (checkNullAndEmpty(socketInterval)) {
				socketObj.setSocketInterval(Long.parseLong(socketInterval));
			} else
				socketObj.setSocketInterval(interval);
			
			try {
				String connTimeOut = (String) jsonObj.get("cto");
				((SocketConfiguration)socketObj.getConfigProperty()).setSockTimeOut(Integer.parseInt(connTimeOut));
			} catch (Exception e1) {
				cmonLog.stackTraceLog(className, "parseAndSetSocketServerConfig", "", "", "Exception :- ", e1);
				int socketTimeOut = ((SocketConfiguration)socketObj.getConfigProperty()).getSockTimeOut();
				((SocketConfiguration)socketObj.getConfigProperty()).setSockTimeOut(socketTimeOut);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAndSetSocketServerConfig", "", "", "Exception in parsing data : ", e);
		}
	}

	/**
	 * Returns the live field, not a copy. The next parse clears and refills this same object, so
	 * callers holding it see the change.
	 */
	public HashMap<String, TierConfiguration> getTierConfigPropMap() {
		return tierConfigPropMap;
	}

	/**
	 * Same live-map behaviour. A map passed to setHealthChkMap becomes the one that later parses
	 * clear and refill.
	 */
	public HashMap<String, Boolean> getHealthChkMap() {
		return healthChkMap;
	}

	public void setHealthChkMap(HashMap<String, Boolean> healthChkMap) {
		this.healthChkMap = healthChkMap;
	}

	//-2 - no topology configured
	//1 - topology configured
	public byte isTologyModified() {
		// Returns 1 whenever a topology is set, whether or not the topology parser reports a
		// change; that report only adds a log line. -2 means there is no parser or no topology.
		cmonLog.debugLogAlways(className, "isTologyModified", "", "", "method called.");
		
		if(topologyFileParser == null || topologyFileParser.getTopology() == null)
			return -2;

		if(topologyFileParser.isTopologyModified()){
			cmonLog.debugLogAlways(className, "isTologyModified", "", "", "Topology File is modified");
		}
		return 1;
	}
	
	/**
	 * Live map of the three shared settings objects that the global parsers update in place.
	 */
	public HashMap<String, IConfiguration> getGlobalConfigPropMap() {
		return globalConfigPropMap;
	}
}
