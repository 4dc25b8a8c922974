/*
 * Decides when a topology directory's Tier.conf and Server.conf have changed, and builds a map
 * from tier name to that tier's servers. The map is built from tiers whose names match a
 * caller-supplied wildcard pattern. isTopologyModified compares each file's last-modified time
 * against the value stored on the previous check. parseTierFilePattern fills the shared
 * tierNameMap from Tier.conf with matching tier ids. It then hands that map to getTierServerMap,
 * which scans Server.conf and groups servers under each matching tier's name. Both parsers skip
 * lines that start with '#', empty lines, and lines with too few '|'-separated fields.
 */
package com.dorrerio.monitoring.server_health;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

public class TopologyFileParser 
{
	private CmonLog cmonLog = null;
	private String topology = null;
	private final static String className = "TopologyFileParser";
	/**
	 * Maps tier id to tier name for the most recent parseTierFilePattern call; it is cleared at
	 * the start of each parse, so a later call replaces the earlier selection.
	 */
	private HashMap<String, String> tierNameMap = new HashMap<String, String>();
	
	boolean status = false;
	/**
	 * -1 means the file has not been seen yet, so the first successful check records the time and
	 * reports the file as modified.
	 */
	long lastTierModificationTime = -1;
	long lastServerModificationTime = -1;

	public TopologyFileParser(CmonLog cmonLog, String topology)
	{
		this.cmonLog = cmonLog;
		this.topology = topology;
	}
	//Check for server file modification
	private boolean isServerFileModified()
	{
		final String mName = "isServerFileModified";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, mName, "", "", "Method called.");
		try
		{
			String confFileName = (topology + File.separator + "Server.conf");
			File serverFile = new File(confFileName);
			if(!serverFile.exists())
			{
				cmonLog.errorLog(className, mName, "", "", "server File :" + confFileName+", is not present any more, hence reloading configuration");
				return false;
			}
			// First sighting: store the timestamp and return true so the caller does its initial
			// load.
			if(lastServerModificationTime == -1)
			{
				lastServerModificationTime = new File(confFileName).lastModified();
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, mName, "", "", "Topology Last Modification time :-" + lastServerModificationTime);
				return true;
				
			}
			else
			{
				// Only a strictly newer timestamp counts. A file whose time is unchanged or moved
				// backwards returns false and keeps the stored value.
				if(new File(confFileName).lastModified() > lastServerModificationTime)
				{
					this.lastServerModificationTime = new File(confFileName).lastModified();
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, mName, "", "", "Server File has been changed so setting new server Last Modification time = " + lastServerModificationTime);
					return true;
				}
			}
			return false;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "isTierFileModified", "", "", "Exception in checking topology last modification time :", e);
			return false;
		}
	}
	
	//Checking for Tier Modification
	private boolean isTierFileModified()
	{
		final String mName = "isTierFileModified";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, mName, "", "", "Method called.");
		try
		{
			String confFileName = (topology + File.separator + "Tier.conf");
			File tierFile = new File(confFileName);
			if(!tierFile.exists())
			{
				cmonLog.errorLog(className, mName, "", "", "Tier File :" + confFileName+", is not present any more, hence reloading configuration");
				return false;
			}
			// Same sentinel logic as the server check: the first call records the time and reports
			// a change.
			if(lastTierModificationTime == -1)
			{
				this.lastTierModificationTime = new File(confFileName).lastModified();
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, mName, "", "", "Topology Last Modification time :-" + lastTierModificationTime);
				return true;
			}
			else
			{
				if(new File(confFileName).lastModified() > lastTierModificationTime)
				{
					this.lastTierModificationTime = new File(confFileName).lastModified();
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, mName, "", "", "Tier File is changed so setting new Tier Last Modification time = " + lastTierModificationTime);
					return true;
				}
			}
			return false;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, mName, "", "", "Exception in checking topology last modification time :", e);
			return false;
		}
	}
	
	public boolean isTopologyModified()
	{
		final String mName = "isTopologyModified";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, mName, "", "", "Method called.");
		try
		{
			// The || short-circuits, so when Tier.conf reports a change, isServerFileModified is
			// not called on that pass and its stored time is not updated. On the very first call
			// only the tier timestamp is recorded; the server timestamp stays -1 until a later
			// call, which will then report true.
			if((isTierFileModified() || isServerFileModified()))
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, mName, "", "", "Exception in checking topology last modification time :", e);
			return false;
		}
	}
	/**
	 * Returns false, after logging, when the path is missing or is a directory; both parsers use
	 * this to return null before opening a reader.
	 */
	private boolean checkValidFile(File file)
	{
		final String mName = "checkValidFile";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, mName, "", "", "Check validity of file :" + file.getAbsolutePath());
		
		if(!file.exists())
		{
			cmonLog.errorLog(className, mName, "", "", "Error:- " + file.getAbsolutePath() + " is not present at this path.");
			return false;
		}
		if(file.isDirectory())
		{
			cmonLog.errorLog(className, mName, "", "", "Error:- " + file.getAbsolutePath() + " is a directory.");
			return false;
		}
		return true;
	}
	/**
	 * Accepts null so it can run from finally blocks where the reader may never have been opened;
	 * a close failure is logged, not rethrown.
	 */
	private void closeResources(BufferedReader bReader) 
	{
		final String mName = "closeResources";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, mName, "", "", "Method called.");
		if(bReader != null)
		{
			try {
				bReader.close();
			} catch (IOException e) {
				cmonLog.stackTraceLog(className, mName, "", "", "Exception in parseTierFilePattern :- ", e);
			}
		}
	}

	/**
	 * Returns null when Tier.conf is invalid or reading throws; otherwise returns whatever
	 * getTierServerMap returns, which can itself be null if Server.conf is invalid.
	 */
	public HashMap<String, ArrayList<ServerData>> parseTierFilePattern(String tierPattern) 
	{
		final String mName = "parseTierFilePattern";
		if(cmonLog.debugLevel >= CmonLog.INFO)
		{
			cmonLog.debugLog(className, mName, "", "", "Topology : " + topology + ", Tier Pattern :- " + tierPattern);
		}
		BufferedReader bReader = null;
	
		try
		{
			tierNameMap.clear();
			File file = new File(topology + File.separator + "Tier.conf");
			if(!checkValidFile(file))
			{
				cmonLog.errorLog(className, mName, "", "", "Tier file  " + topology + File.separator + "Tier.conf validation failed.");
				return null;
			}
			bReader = new BufferedReader(new FileReader(file));
			String line = null;
			while( (line = bReader.readLine()) != null)
			{
				if (line.startsWith("#") || line.length() == 0)
				  continue ;
				// split drops trailing empty strings, so "AppTier|" yields one field and is
				// rejected below rather than giving an empty id.
				String[] tierArray = line.split("\\|");
				if(tierArray.length < 2)
				{
					cmonLog.errorLog(className, mName, "", "", "Tier entry in the tier line is not in proper format :" + line);
					continue;
				}
				String tierName = tierArray[0];
				String tierId = tierArray[1];
				if(tierName == null || tierName.equals("") || tierId == null || tierId.equals(""))
					continue;
				// A fresh pattern is built and compiled for every line. Example: pattern "App*"
				// becomes the regex App followed by the wildcard class, which matches "AppTier" or
				// "apptier" ignoring case. Other regex metacharacters in the pattern keep their
				// regex meaning.
				CustomTierPattern customTierPattern = new CustomTierPattern(tierPattern);
				boolean matchedStatus = customTierPattern.macth(tierName);
				
				if(!matchedStatus)
					continue;
				
				// A repeated tier id keeps the name from the last matching line.
				tierNameMap.put(tierId, tierName);
			}
			
			
			//check for tier map and then find it's server
			HashMap<String, ArrayList<ServerData>> tierServerMap = getTierServerMap(tierNameMap);
			return tierServerMap;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, mName, "", "", "TException in parsing tier file for topology : " + topology + " : ", e);
		}
		finally{
			closeResources(bReader);
		}
		return null;
	}
	/**
	 * Server.conf lines need at least four '|' fields, and field index 3 is looked up as a tier
	 * id. Example: with {"3"->"AppTier"}, the line "a|b|c|3" adds ServerData("a","b") to the list
	 * under "AppTier". Returns null if the file is invalid. If reading throws, the partial map
	 * built so far is returned.
	 */
	private HashMap<String, ArrayList<ServerData>> getTierServerMap(HashMap<String, String> tierNameMap) 
	{
		final String mName = "getTierServerMap";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, mName, "", "", "Matched tier map : " + tierNameMap.toString());
		BufferedReader bReader = null;
		HashMap<String, ArrayList<ServerData>> tierServerMap = new HashMap<String, ArrayList<ServerData>>();
		
		try
		{
			File file = new File(topology + File.separator + "Server.conf");
			if(!checkValidFile(file))
				return null;
			bReader = new BufferedReader(new FileReader(file));
			String line = null;
			while( (line = bReader.readLine()) != null)
			{
				if (line.startsWith("#") || (line.length() == 0))
				  continue ;
				String[] serverTierArray = line.split("\\|");
				//tier id is read from the fourth field
				if(serverTierArray.length < 4)
				{
					cmonLog.errorLog(className, mName, "", "", "Tier entry in the tier line is not in proper format :" + line);
					continue;
				}
				String tierId = serverTierArray[3];
				ServerData serverData = null;
				String tierName;
				//check for tierID if it is present in the tier name map
				if((tierName = tierNameMap.get(tierId)) != null) 
				{
					// Lines whose first or second field is empty are skipped even when the tier
					// matches.
					if(serverTierArray[0] == null || serverTierArray[0].equals("") || serverTierArray[1] == null || serverTierArray[1].equals(""))
						continue;
					//create server data object
					serverData = new ServerData(serverTierArray[0], serverTierArray[1]);
					//create tier server map
					ArrayList<ServerData> tempServerList = null;
					if( (tempServerList = tierServerMap.get(tierName)) == null)
						tempServerList = new ArrayList<ServerData>();
					tempServerList.add(serverData);
					// The put is needed only the first time a tier name is seen; afterwards it
					// re-stores the same list instance.
					tierServerMap.put(tierName, tempServerList);
					
				}
			}
			
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, mName, "", "", "Exception in parsing tier server map :- ", e);	
		}
		finally
		{
			closeResources(bReader);	
		}
		return tierServerMap;
	}
	
	class CustomTierPattern 
	{
		
		String tierPattern = "";
		
		public CustomTierPattern(String tierFilePattern) 
		{
			// Every '*' becomes a character class that, with \s and \W included, accepts any
			// character except line terminators, repeated zero or more times.
			tierPattern = tierFilePattern.replace("*", "[a-zA-Z0-9_\\s\\W.]*");
		}
		
		public boolean macth(String tierName)
		{
			// matches() requires the whole tier name to fit the pattern, so "App*" does not match
			// "MyAppTier".
			Pattern pattern = Pattern.compile(tierPattern, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(tierName);
		    return matcher.matches();
		}
		
	}

	public String getTopology() {
		return topology;
	}

	public void setTopology(String topology) {
		this.topology = topology;
	}
}
