/*
 * Parses a list of application tasks into task models keyed by application name and task name.
 * Each model takes its state, memory and disk size from the resource and gets the parent model's
 * tag map. Results go into the caller's map, and the return value tells whether parsing finished.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CloudFoundaryTaskDataReader extends AbstarctDataReader {
	
	public CloudFoundaryTaskDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
		this.className = "CloudFoundaryTaskDataReader";
	}
	
	@SuppressWarnings("unchecked")
	public boolean parseTaskJson(JSONObject resObject, String appName, Map<String, GenericFoundaryModel> resultMap, String delimiter,
			GenericFoundaryModel parentModel) throws Exception {
		String mName = "parseTaskJson";
		cmonLog.debugLog(className,mName,"","","method called. AppName = " + appName + ", Response = " + resObject);
		try {

			JSONArray appArray = (JSONArray) resObject.get("resources");
			for (int appCount = 0; appCount < appArray.size(); appCount++) {
				JSONObject taskObj = (JSONObject) appArray.get(appCount);
				Set<String> taskKeys = taskObj.keySet();
				CloudFoundaryTaskModel taskModel = new CloudFoundaryTaskModel();
				// Tasks without a name all map to appName plus delimiter plus Unknown, so only the
				// last unnamed task stays in the map.
				String taskName = "Unknown";
				for (String key : taskKeys) {
					if (key.equals("state")) {
						String state = taskObj.get(key).toString();
						cmonLog.debugLog(className,mName,"","","State = " + state);
						taskModel.setState(state);
					}else if (key.equals("memory_in_mb")) {
						// Memory and disk must be whole numbers: a value such as 256.5 makes
						// Long.parseLong throw, and the catch turns that into false.
						long value = Long.parseLong(taskObj.get(key).toString());
						cmonLog.debugLog(className,mName,"","","Memory = " + value);
						taskModel.setMemory_in_mb(value);
					}else if (key.equals("disk_in_mb")) {
						long value = Long.parseLong(taskObj.get(key).toString());
						cmonLog.debugLog(className,mName,"","","Disk = " + value);
						taskModel.setDisk_in_mb(value);
					}else if (key.equals("name")) {
						taskName = taskObj.get(key).toString();
						cmonLog.debugLog(className,mName,"","","TaskName = " + taskName);
					}
				}
				taskModel.setTagMap(parentModel.getTagMap());
				resultMap.put(appName + delimiter + taskName, taskModel);
			}
			cmonLog.debugLog(className,mName,"","","Capture App Task Models = " + resultMap);
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className,mName,"","","Exception in parsing Task Data = ",e);
			// As with processes, entries added before a failure remain in resultMap.
			return false;
		}
	}

}
