/*
 * Runs as a background thread that reads a JSON alert configuration file and keeps at most one
 * event poller thread running for it. The outer loop parses the file into one shared
 * CFAlertConfigProp. The inner loop then, once a minute, starts a poller when the config is
 * enabled and none is running, or flags the running one to stop when it is disabled. When the file
 * is saved again or deleted, every poller is told to stop and the file is read again. A missing
 * file or an interrupted sleep ends the thread.
 */
package com.dorrerio.monitoring.cloudFoundry.events;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CloudFoundryEventCaptureManager extends Thread
/* Class which manages running all CloudFoundry event pollers and their lifecycle                */
{
	private static String className = "CloudFoundryEventCaptureManager";
	private String cloudFoundryAlertConfigPath = null;
	private CmonLog cmonLog = null;
	private CmonUtils cmonUtils = null;
	/**
	 * Pause between checks: 1 * 60 * 1000 = 60000 ms, which waitingToCheck logs as 60.0 seconds.
	 */
	private long alertConfigCheckInterval = 1 * 60 * 1000;
	/**
	 * Wall-clock time taken just before the last parse, compared against the file's last-modified
	 * time to spot later edits.
	 */
	private long lastModifiedTime = 0;
	private CmonTraceLog cmonTraceLog = null;
	/**
	 * Created on the first read and then cleared and refilled on each later read, so every poller
	 * built from it shares this one object.
	 */
	private CFAlertConfigProp alertConfigProp = null;
	private CmonConfig cmonConfig = null;
	/**
	 * Keyed by the config object, so an entry means a poller was started for it and not yet
	 * removed here; this stops a second poller from starting on later passes.
	 */
	private HashMap<CFAlertConfigProp,CloudFoundryEventPoller> runningPollerThreadMap = new HashMap<CFAlertConfigProp,CloudFoundryEventPoller>();
	
	public CloudFoundryEventCaptureManager(CmonLog cmonLog, CmonUtils cmonUtils, CmonTraceLog cmonTraceLog, String cloudFoundryAlertConfigPath)
	{
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.cmonTraceLog = cmonTraceLog;
		this.cloudFoundryAlertConfigPath = cloudFoundryAlertConfigPath;
	}
	
	@Override
	public void run()
	{
		Thread cloudFoundryEventPoller;
		
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "run", "", "", "method called Cloud Foundry Alert  Config file = " + cloudFoundryAlertConfigPath);
		
		// With no path there is nothing to watch, so the thread ends before entering any loop.
		if(cloudFoundryAlertConfigPath == null)
		{
			cmonLog.errorLog(className, "run", "", "", "Cloud Foundry Alert Config file path is null. Cloud Foundry Event Capture thread is stopped");
			return;
		}
		
		 try{
	    	while(true)
	    	{
	    		// Checked on each outer pass; a file deleted after a good read first breaks the
	    		// inner loop through isAlertConfigModified and then ends the thread here.
	    		if(!(new File(cloudFoundryAlertConfigPath).exists()))
	    		{
	    			cmonLog.errorLog(className, "run", "", "", "Cloud Foundry Alert Config file does not exist, so exiting Cloud Foundry Event Capture thread...");
	    			return;
	    		}
	    		
	    		// A failed read, such as bad JSON or a missing required key, does not end the
	    		// thread: the else branch sleeps and the file is tried again.
	    		if(readAndSetAlertConfigProp())
	    		{
	    			if(cmonLog.debugLevel >= CmonLog.INFO)
	    				cmonLog.debugLog(className, "run", "", "", "Completed reading Config file.");
	    				
	    				while(true)
	    				{
	    					// Start a poller only for an enabled config that has no map entry yet.
	    					if(!alertConfigProp.isDisable() && !(runningPollerThreadMap.containsKey(alertConfigProp)))
	    					{
	    						//config is enabled and no poller is running for it, so start one
	    						CloudFoundryEventPoller CloudFoundryEventPoller = new CloudFoundryEventPoller(cmonLog, cmonUtils, cmonTraceLog, alertConfigProp);
	    						// The poller is a Runnable, run on its own thread named after the
	    						// config's string form.
	    						cloudFoundryEventPoller = new Thread(CloudFoundryEventPoller, "CloudFoundryEventPoller " + alertConfigProp);
	    						cloudFoundryEventPoller.start();

	    						// Recording the poller lets later passes see that it is running
	    						// and reach it to stop it.
	    						runningPollerThreadMap.put(alertConfigProp, CloudFoundryEventPoller);
	    					}
	    					else if(runningPollerThreadMap.get(alertConfigProp) != null)
	    					{
	    						// This reference is the poller started for the current config,
	    						// used to flag or check its stop state.
	    						CloudFoundryEventPoller compression = runningPollerThreadMap.get(alertConfigProp);
	    						if(alertConfigProp.isDisable())
	    						{
	    							cmonLog.debugLog(className, "run", "", "", "Master Prop (" + alertConfigProp + ") is disabled, so stopping running master ip thread.. ");
	    							compression.setThreadToStop(true);
	    						}
	    						
	    						// The stop flag may have been set just above or set on the poller
	    						// some other way; removing the entry lets a later pass start a
	    						// fresh poller if the config is enabled.
	    						if(compression.isThreadToStop())
	    						{
	    							runningPollerThreadMap.remove(alertConfigProp);
	    							if(cmonLog.debugLevel >= CmonLog.INFO)
	    								cmonLog.debugLog(className, "run", "", "", "For Cloud foundry alert generating[" + alertConfigProp + "] is stopped. Removed from map, it will try again after =  " + alertConfigCheckInterval + " ms.");
	    						}
	    					}
	    					
	    					// An interrupted sleep returns false and ends the thread.
	    					if(!waitingToCheck())
	    						return;
	    						
	    					// A newer file time or a deleted file leaves the inner loop, after
	    					// which every poller is stopped and the outer loop rereads or exits.
	    					if(isAlertConfigModified())
	    						break;
	    				}//end of while(true)
	    				
	    				//Stopping all the running event pollers
	    				stopAllEventPoller();
	    		}
	    		else //Sleep if conf file not found or have some issue
	    		{
	    			// Retry reading after one interval, so a file fixed on disk gets picked up.
	    			if(!waitingToCheck())
	    				return;
	    		}
	    	}
	    }catch(Exception e)
		{
	    	cmonLog.stackTraceLog(className, "run", "", "", "caught exception in running kubernetes event capture manager", e);
		}
	}
	
	/**
	 * Flags every recorded poller to stop and empties the map, so the next read starts from no
	 * running pollers; it does not wait for the threads to finish.
	 */
	private void stopAllEventPoller()
	{
		Iterator<CFAlertConfigProp> iterator;
		
		cmonLog.debugLog(className, "stopAllEventPoller", "", "", "method called. Current Even Poller = "+ runningPollerThreadMap);
		try{
			iterator = runningPollerThreadMap.keySet().iterator();
			CloudFoundryEventPoller CloudFoundryEventPoller;
			CFAlertConfigProp alertConfigProp; 

			//stopping all the running pollers
			while(iterator.hasNext())
			{
				alertConfigProp = iterator.next();
				CloudFoundryEventPoller = runningPollerThreadMap.get(alertConfigProp);
				CloudFoundryEventPoller.setThreadToStop(true);
				// Removing through the iterator avoids the ConcurrentModificationException that
				// map.remove would raise during the loop.
				iterator.remove();
				
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "stopAllEventPoller", "", "", "Stopping Event Poller  " + alertConfigProp);
			}
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "stopAllEventPoller", "", "", "Caught exception in stopping event poller. Current Even Poller = "+ runningPollerThreadMap, e);
		}
	}
	
	/**
	 * Returns true if the file is gone or its last-modified time is after lastModifiedTime. For
	 * example, a read at time 1000 followed by a save stamped 1500 gives true.
	 */
	private boolean isAlertConfigModified()
	{
		File file = new File(cloudFoundryAlertConfigPath);
		if(!file.exists())
			return true;
		if(file.lastModified() > lastModifiedTime)
			return true;
		return false;
	}
	
	/**
	 * Sleeps one check interval; returns false only when the sleep throws, such as on interrupt.
	 */
	private boolean waitingToCheck()
	{
		try
		{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "run", "", "", "Monitor Cloud Foundry  Alert Configuration, Cloud Foundry Event Capture Manager is sleeping for  " + ((double)alertConfigCheckInterval / 1000) + " seconds.");
			
			//wait for one min
			Thread.sleep(alertConfigCheckInterval);
			return true;
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in waiting to check alert config file", e);
			return false;
		}
	}
	
	/**
	 * Parses the config file into alertConfigProp and returns true only if every step succeeds.
	 * Any parse error, missing nested object or bad number is caught and yields false, which can
	 * leave the object partly filled.
	 */
	@SuppressWarnings({ "unchecked" })
	private boolean readAndSetAlertConfigProp()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "method called. Alert Config File = " + cloudFoundryAlertConfigPath );
		
		JSONParser parser = null;
		try
		{
			parser = new JSONParser();
			// Taken before the parse, so a save made while the file is being read is still newer
			// and triggers another read.
			lastModifiedTime = System.currentTimeMillis();
			FileReader configReader = new FileReader(cloudFoundryAlertConfigPath);
			JSONObject jsonObject = null;
			try
			{
				jsonObject = (JSONObject) parser.parse(configReader);
			}
			finally
			{
				// The reader is closed even when parsing throws.
				configReader.close();
			}
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Json Data read from " + cloudFoundryAlertConfigPath);
			
			if (alertConfigProp == null) 
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "rALeadAndSetAlertConfigProp", "", "", "Creating Alert Config object");			
				alertConfigProp = new CFAlertConfigProp();
			}  
			else 
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Clearling Alert Config object");	
				// Reusing the object clears values from the previous read, so keys removed from
				// the file do not linger.
				alertConfigProp.clear();
			}
		
			JSONObject cfPropData = (JSONObject) jsonObject.get("Global_Params");
			// Without Global_Params the method returns false with the object only cleared.
			if (cfPropData == null)
			{
				cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Global_Params should be available in alert config file...");
				return false;
			}
			if (cfPropData != null)
			{
				JSONObject cfAlertConfigProp = (JSONObject)cfPropData;
				cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "CF Alert Config Prop keys = " + cfAlertConfigProp.keySet());
				
				String alertURLFromFile = (String)cfAlertConfigProp.get("Alert_rest_endpoint");
				String disable = (String)cfAlertConfigProp.get("disable");
				String policyName = (String)cfAlertConfigProp.get("Policy_Name");
				String testRun = (String)cfAlertConfigProp.get("TestRun_Number");
				String debugLevel = (String)cfAlertConfigProp.get("Alert_Debug_Level");
				String ruleName = (String)cfAlertConfigProp.get("Rule_Name");
				String severity = (String)cfAlertConfigProp.get("Severity");
				String interval = (String)cfAlertConfigProp.get("Interval");
				String refreshToken = (String)cfAlertConfigProp.get("RefreshToken");
				String clientID = (String)cfAlertConfigProp.get("ClientId");
				String clientSecret = (String)cfAlertConfigProp.get("ClientSecret");
				String authenticationEndPoint = (String)cfAlertConfigProp.get("authorization_endpoint");
				String cloudfoundryURL = (String)cfAlertConfigProp.get("CFUrl");
				String userName = (String)cfAlertConfigProp.get("UserName");
				String password = (String)cfAlertConfigProp.get("UserPassword");
				String baseUrl = (String)cfAlertConfigProp.get("BaseUrl");
				
				// Default_Tier_Server_Instance must be present; without it the lookups below throw
				// and the read returns false.
				JSONObject tsi = (JSONObject)cfAlertConfigProp.get("Default_Tier_Server_Instance");
				String tierName = (String)tsi.get("Tier");
				String serverName = (String)tsi.get("Server");
				String instanceName = (String)tsi.get("Instance");
									
				// Only the client secret is optional and falls back to an empty string; the six
				// values checked next are required.
				if(clientSecret == null)
					clientSecret = "";
				if(alertURLFromFile == null || clientID == null || authenticationEndPoint == null || cloudfoundryURL == null || userName == null || password == null)
				{
					cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Alert Url or UAAOAuthClient or authorization_endpoint or username or password  should be available in alert config file...");
					return false;
				}
				alertConfigProp.setToken(refreshToken);
				alertConfigProp.setAlertURL(alertURLFromFile);
				alertConfigProp.setClientId(clientID);
				alertConfigProp.setClientSecret(clientSecret);
				alertConfigProp.setAuthEndPoint(authenticationEndPoint);
				alertConfigProp.setCFUrl(cloudfoundryURL);
				alertConfigProp.setUserName(userName);
				alertConfigProp.setPassword(password);	
				alertConfigProp.setBaseUrl(baseUrl);	
				alertConfigProp.setDefaultTier(tierName);	
				alertConfigProp.setDefaultServer(serverName);	
				alertConfigProp.setDefaultInstance(instanceName);	
							
				if(disable != null)
				{
					// Any value other than "true" (case-insensitive) gives false, so for example
					// "yes" leaves the config enabled.
					boolean val = Boolean.parseBoolean(String.valueOf(disable));
					alertConfigProp.setDisable(val);
				}
				
				if(policyName != null)
					alertConfigProp.setPolicyName(policyName);

				if(testRun != null)
					alertConfigProp.setTestRunNum(testRun);

				if(debugLevel != null)
				{
					// The level must fit a byte: "4" gives 4, while "200" throws and the read
					// returns false.
					byte level = Byte.parseByte(debugLevel);
					alertConfigProp.setDebugLevel(level);
				}
				
				if(ruleName != null)
					alertConfigProp.setRuleName(ruleName);

				if(severity != null)
					alertConfigProp.setSeverity(severity);

				
				//Interval is given in seconds in the config file, the poller sleeps in milliseconds as long value
				long convertingIntervalIntoMSecs = Long.parseLong(String.valueOf(interval)) * 1000;
				// For example "30" gives 30000 ms. A missing Interval becomes the text "null",
				// which fails to parse and makes the read return false.
				alertConfigProp.setInterval(convertingIntervalIntoMSecs); //converting to milisecond
				
				//set server type and severity
				JSONArray cfAlertConfigTypeSeverity = null;
				JSONObject cfAlertConfigTypeSeverityJSON = null;
				
				cfAlertConfigTypeSeverity = (JSONArray)cfPropData.get("Mapping_Global_Severity");
				
				HashMap<String,CFTypeSeverity> typeSverityMap = new HashMap<String,CFTypeSeverity>();
				
				// Mapping_Global_Severity must be present; a missing array makes this loop throw.
				for(Object obj : cfAlertConfigTypeSeverity)
				{
					CFTypeSeverity typeSeverity = new CFTypeSeverity();
					cfAlertConfigTypeSeverityJSON = (JSONObject)obj;
					
					// Only the first entry for each type is kept: if two entries share a type, the
					// second is skipped.
					if(typeSverityMap.get(cfAlertConfigTypeSeverityJSON.get("type")) == null)
					{
						typeSeverity.setPolicyName((String)cfAlertConfigTypeSeverityJSON.get("Policy_Name"));
						typeSeverity.setSeverity((String)cfAlertConfigTypeSeverityJSON.get("severity"));
						typeSeverity.setTierName((String)cfAlertConfigTypeSeverityJSON.get("Tier"));
						typeSeverity.setServerName((String)cfAlertConfigTypeSeverityJSON.get("Server"));
						typeSeverity.setInstanceName((String)cfAlertConfigTypeSeverityJSON.get("Instance"));
						typeSverityMap.put((String)cfAlertConfigTypeSeverityJSON.get("type"), typeSeverity);
					}
				}
			alertConfigProp.setTypeSeverityMap(typeSverityMap);
			
			//set filter option
			JSONObject cfAlertConfigFilterJson = (JSONObject)cfPropData.get("filter");
			String filterOrgGUID = ((String)cfAlertConfigFilterJson.get("organization_guid"));
			List<String> orgGUIDList = new ArrayList<String>();
			// A comma-separated value such as "a,b" becomes ["a","b"]. A missing or empty value
			// gives an empty list. The filter object itself must be present.
			if(filterOrgGUID != null && !filterOrgGUID.equals(""))
			{
				String[] orgGUIDArray = filterOrgGUID.split(",");
				for(String str: orgGUIDArray)
				{
					orgGUIDList.add(str);
				}
			}
			alertConfigProp.setOrgGUID(orgGUIDList);
			
			String filterSpaceGUID = ((String)cfAlertConfigFilterJson.get("space_guid"));
			List<String> spaceGUIDList = new ArrayList<String>();
			if(filterSpaceGUID != null && !filterSpaceGUID.equals(""))
			{
			String[] spaceGUIDArray = filterSpaceGUID.split(",");
			for(String str: spaceGUIDArray)
			{
				spaceGUIDList.add(str);
			}
			}
			alertConfigProp.setSpaceGUID(spaceGUIDList);
			
			String filterGUID = ((String)cfAlertConfigFilterJson.get("guid"));
			List<String> gUIDList = new ArrayList<String>();
			if(filterGUID != null && !filterGUID.equals(""))
			{
			String[] gUIDArray = filterGUID.split(",");
			for(String str: gUIDArray)
			{
				gUIDList.add(str);
			}
			}
			alertConfigProp.setgUID(gUIDList);
		} //end of reading JSON Object
		
		cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Configuration property  = " + alertConfigProp);
		
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "readAndSetAlertConfigProp", "", "", "Caught exception in reading or parsing alert config file", e);
			return false;
		}
		
		// Reached only after every section above was read without error.
		return true;
	}
}
