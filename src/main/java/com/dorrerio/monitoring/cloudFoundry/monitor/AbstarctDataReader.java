/*
 * Turns a list response of applications into a map from application GUID to a new app model. Each
 * resource's entity supplies state, name, space GUID, memory and disk quota, and its metadata
 * supplies the GUID. Subclasses inherit this parsing and must assign the shared log field before
 * calling it, because the field starts out null.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import java.util.HashMap;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public abstract class AbstarctDataReader  {
	 protected CmonLog cmonLog = null;
	 protected String className = "AbstarctDataReader";

	 @SuppressWarnings("unchecked")
	 public HashMap<String, GenericFoundaryModel> parseAppData(JSONObject resObject) {
	   cmonLog.debugLog(className,"parseAppData","","","method called. Response = " + resObject);
	   HashMap<String, GenericFoundaryModel> dataMap = new HashMap<String, GenericFoundaryModel>();
	     try {
	       JSONObject entityObj;
	       JSONObject metaDataObj;
	       JSONArray appArray = (JSONArray) resObject.get("resources");
	       // Each element of resources yields one model, and looping over the keys lets entity and
	       // metadata appear in either order.
	       for (int appCount = 0; appCount < appArray.size(); appCount++) {
	         JSONObject appObj = (JSONObject) appArray.get(appCount);
	         Set<String> appKeys = appObj.keySet();
	         CloudFoundaryAppModel appModel = new CloudFoundaryAppModel();
	         String appGuid = "";
	         String spaceGuid = "";

	         for (String key : appKeys) {
	           if (key.equals("entity")) {
	             entityObj = (JSONObject) appObj.get("entity");
	             Set<String> entityKeys = entityObj.keySet();
	             for (String entityKey : entityKeys) {
	               if (entityKey.equals("state")) {

	                 appModel.setState(entityObj.get(entityKey).toString());
	               } else if (entityKey.equals("name")) {

	                 appModel.setAppName(entityObj.get(entityKey).toString());
	               } else if (entityKey.equals("space_guid")) {

	                 appModel.setSpace_guid(entityObj.get(entityKey).toString());
	               } 
	               
	               else if (entityKey.equals("memory")) {
	                 // Numbers are read through their string form, so a JSON integer such as 1024
	                 // becomes 1024.0; a non-numeric value throws and ends the whole parse, not
	                 // just this application.
	                 appModel.setMemory(Double.parseDouble(entityObj.get(entityKey).toString()));
	               } else if (entityKey.equals("disk_quota")) {
	                 appModel.setDiskQuota(Double.parseDouble(entityObj.get(entityKey).toString()));
	               }
	             }
	           } else if (key.equals("metadata")) {
	             metaDataObj = null;
	             if (appObj.get("metadata") != null) {
	               metaDataObj = (JSONObject) appObj.get("metadata");
	             }

	             if (metaDataObj != null && metaDataObj.get("guid") != null) {
	               appGuid = metaDataObj.get("guid").toString();
	               appModel.setAppGUID(appGuid);
	             }
	           }
	         }

	         // Resources without a metadata GUID are dropped, and a repeated GUID replaces the
	         // model stored for it earlier.
	         if (appGuid != null && !appGuid.equals("")) {
	           dataMap.put(appGuid, appModel);
	         }
	       }

	       cmonLog.debugLog(className,"parseAppData","","","CF Apps Models = " + dataMap);
	       return dataMap;
	     } catch (Exception e) {
	    	 cmonLog.stackTraceLog(className,"parseAppData","","","Caught exception in parsing response = " + resObject,e);
	       // Any exception yields null instead of a partly filled map, so callers must check for
	       // null before using the result.
	       return null;
	     }
	   }
	}
