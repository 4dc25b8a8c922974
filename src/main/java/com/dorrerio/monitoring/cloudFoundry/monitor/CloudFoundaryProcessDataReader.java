/*
 * Parses a list of application process instances into process models and adds them to a map
 * supplied by the caller, keyed by application name, host and instance index. Each instance's
 * usage figures, quotas, uptime, type, index and state are copied onto its model, and every model
 * gets the parent model's tag map, so tags must already be gathered on the parent. Success is
 * reported as true, and any parse failure as false after it is logged.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CloudFoundaryProcessDataReader extends AbstarctDataReader {

	public CloudFoundaryProcessDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
		this.className = "CloudFoundaryProcessDataReader";
	}
	
	@SuppressWarnings("unchecked")
	public boolean parseProcessJson(JSONObject resObject, String appName, Map<String, GenericFoundaryModel> resultMap, String delimiter,
			GenericFoundaryModel parentModel) throws Exception {

		cmonLog.debugLog(className,"parseProcessJson","","","method called. AppName = " + appName + ", Response = " + resObject);
		try {
			// A missing resources array throws here, and the method returns false without adding
			// anything.
			JSONArray processArray = (JSONArray) resObject.get("resources");
			for (int processCount = 0; processCount < processArray.size(); processCount++) {
				JSONObject processObj = (JSONObject) processArray.get(processCount);
				Set<String> processKeys = processObj.keySet();
				CloudFoundaryProcessModel processModel = new CloudFoundaryProcessModel();
				String processGuid = "";
				// When an instance omits index or host, these defaults go straight into the map
				// key.
				String instanceIndex = "";
				String host = "Unknown";
				for (String key : processKeys) {
					// Only cpu, mem and disk are read from the usage object; any other usage
					// fields are ignored.
					if (key.equals("usage")) {
						JSONObject usageObj = (JSONObject) processObj.get("usage");
						Set<String> usagekeys = usageObj.keySet();
						for (String usagekey : usagekeys) {
							if (usagekey.equals("cpu")) {
								String usageValue = usageObj.get(usagekey).toString();
								cmonLog.debugLog(className,"parseProcessJson","","","cpu percentage = " + usageValue);
								processModel.setProcssCpuPct(Double.parseDouble(usageValue));
							}
							else if (usagekey.equals("mem")) {
								String usageValue = usageObj.get(usagekey).toString();
								cmonLog.debugLog(className,"parseProcessJson","","","process memory = " +  usageValue);
								processModel.setProcssMemory(Double.parseDouble(usageValue));
							}else if (usagekey.equals("disk")) {
								String usageValue = usageObj.get(usagekey).toString();
								cmonLog.debugLog(className,"parseProcessJson","","","Disk = " + usageValue);
								processModel.setProcssDisk(Double.parseDouble(usageValue));
							}
						}
					}

					if (key.equals("type")) {
						String value = processObj.get(key).toString();

						cmonLog.debugLog(className,"parseProcessJson","","","Type = " + value);
						processModel.setProcssType(value);
					}

					if (key.equals("index")) {
						instanceIndex = processObj.get(key).toString();
						cmonLog.debugLog(className,"parseProcessJson","","","Index = " + instanceIndex);
						processModel.setProcssIndex(instanceIndex);
					}

					if (key.equals("uptime")) {
						String value = processObj.get(key).toString();
						cmonLog.debugLog(className,"parseProcessJson","","","Uptime = " + value);
						// Uptime, the quotas and the usage figures are all parsed as doubles from
						// their string form, so a non-numeric value aborts the rest of the list.
						processModel.setProcssUptime(Double.parseDouble(value));
					}
					
					if (key.equals("mem_quota")) {
						String value = processObj.get(key).toString();
						cmonLog.debugLog(className,"parseProcessJson","","","Memory quota = " + value);
						processModel.setProcssMemQuota(Double.parseDouble(value));
					}
					
					if (key.equals("disk_quota")) {
						String value = processObj.get(key).toString();
						cmonLog.debugLog(className,"parseProcessJson","","","Disk quota = " + value);
						processModel.setProcssdiskQuota(Double.parseDouble(value));
					}
					if (key.equals("host")) {
						host = processObj.get(key).toString();
						cmonLog.debugLog(className,"parseProcessJson","","","Host Name = " + host);
					}
					if (key.equals("state")) {
						String value = processObj.get(key).toString();
						cmonLog.debugLog(className,"parseProcessJson","","","Process State = " + value);
						processModel.setState(value);
					}
				}
				processModel.setTagMap(parentModel.getTagMap());
				resultMap.put(appName + delimiter + host + delimiter + "Instance_" + instanceIndex, processModel);
			}
			cmonLog.debugLog(className,"parseProcessJson","","","Capture App process Models = " + resultMap);
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className,"parseProcessJson","","","Exception in parsing process Data = ",e);
			// Models put into resultMap before the failing element stay there, so a false result
			// can leave the map partly filled.
			return false;
		}
	}
}
