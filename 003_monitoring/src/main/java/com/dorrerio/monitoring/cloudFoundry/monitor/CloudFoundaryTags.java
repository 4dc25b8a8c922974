/*
 * Reads the entity section of a Cloud Foundry API response and copies two of its fields onto a
 * model the caller already holds. The entity name is stored in that model's tag map under the
 * caller's tag, and organization_guid becomes the model's organization ID.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class CloudFoundaryTags {

	String className = "CloudFoundaryTags";
	private CmonLog cmonLog = null;
	
	public CloudFoundaryTags(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}

	@SuppressWarnings("unchecked")
	public void parseTagJson(JSONObject resObject, String appName, GenericFoundaryModel parentModel, String tag) {
		cmonLog.debugLog(className,"parseTagJson","","","method called. AppName = " + appName + ", Response = " + resObject);
		// Any failure, such as a response with no entity object, is logged with the full response
		// and swallowed, so the model keeps whatever was set before the failure and the caller
		// gets no signal.
		try {
			JSONObject tagObj = (JSONObject) resObject.get("entity");
			Set<String> tagKeys = tagObj.keySet();
			for (String key : tagKeys) {
				if (key.equals("name")) {
					parentModel.addTagMap(tag, tagObj.get(key).toString());
				} else if (key.equals("organization_guid")) {
					parentModel.setOrganizationID(tagObj.get(key).toString());
				}
			}
			cmonLog.debugLog(className,"parseTagJson","","","Capture App process tags = " + parentModel);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className,"parseTagJson","","","Exception gettting in parsing tags = " + resObject,e);
		}
	}

}
