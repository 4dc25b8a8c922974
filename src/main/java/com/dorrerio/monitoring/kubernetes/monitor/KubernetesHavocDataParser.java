/*
 * Turns a Kubernetes pod-list JSON into per-container cpu and memory limit and request values
 * keyed by a '>'-separated vector name, and keeps a token in the TokenDto passed in. fetchToken
 * picks one token source from the monitor object and stores it through setToken, and getToken
 * reads it back from the same DTO. getAndSetData walks items, spec and containers, converts each
 * quantity with getConvertedData, rounds it with fmtDouble and takes the container id from the
 * matching status entry. Unit factors come from a JSON file that getUnitConfigMap reloads into a
 * static map whenever the file's modification time moves forward.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesHavocDataParser 
{	
	private String className = "KubernetesHavocDataParser";

	//Global Variable
	cm_kubernetes_container_havoc_stats  monitorObj = null;
	CmonLog cmonLog = null;
	/**
	 * Shared by every instance: unit type name from the config file, mapped to unit suffix and
	 * then to its multiplier; getConvertedData looks types up with CORE and SIZE, and only
	 * getUnitConfigMap writes it, under a lock on this map.
	 */
	protected static HashMap<String, HashMap<String,Double>> unitConfigMap = new HashMap<String, HashMap<String,Double>>();
	
	// vector path
	private String vecSeperator = ">";
	
	//token
	long tokenFilelastModifiedTime = -1;
	private TokenDto TokenDTOObj = null;
	
	//Unit
	protected static File metricUnitConfigFile = null;
	/**
	 * Kept per instance although the map is static, so each new parser reloads the file on its
	 * first lookup; -1 makes any existing file count as newer.
	 */
	long lastModifiedTime = -1;
	
	/**
	 * Leading parts of every vector name; region and zone are used only when the node has no entry
	 * in the node map.
	 */
	private String cluster;
	private String region;
	private String zone;

	// cpu unit type
	private String CORE = "core";
    /**
     * CORE and SIZE select the config sub-map; SIZE also makes getConvertedData divide by
     * 1024*1024 so memory ends up in MB.
     */
    private String SIZE = "size";
	
	public KubernetesHavocDataParser( cm_kubernetes_container_havoc_stats monitObj , CmonLog cmonLog, TokenDto TokenDTOObj, String cluster, String region, String zone)
	{
			this.monitorObj = monitObj;
			this.cmonLog = cmonLog;
			this.TokenDTOObj = TokenDTOObj;
			
			this.cluster = cluster;
			this.region = region;
			this.zone = zone;
	}	
	
	/**Fetches the token in the way the monitor provides it: directly as KUBETOKEN, from a token file
	 * (re-read on each file modification) or generated for a service account.
	 * @return
	 */	
	public boolean fetchToken()
	{
		// Only the first configured source is used. A direct KUBETOKEN is stored only while no
		// token is held, so once set it is not replaced by this method; the service-account token
		// is regenerated on expiry. With no source configured the method returns true without
		// setting a token.
		try
		{
			cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");
			
			if(monitorObj.KUBETOKEN != null  && !monitorObj.KUBETOKEN.equals(""))
			{
				cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");
				
				if(getToken() == null || getToken().equals(""))
				{
					if(!setToken(monitorObj.KUBETOKEN))
					{
						return false;
					}
				}
				return true;
			}
			else if(monitorObj.kubeTokenPath != null && !monitorObj.kubeTokenPath.equals(""))
			{
				cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");

				if(!setTokenUsingFilePath(monitorObj.kubeTokenPath))
				{
					cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
					return false;
				}
				return true;
			}
			else if(monitorObj.ServiceAccPath != null && !monitorObj.ServiceAccPath.equals(""))
			{
				cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for serviceAccount = " + monitorObj.ServiceAccPath);
				
				if(getToken() == null)
				{
					cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
				}
				else
				{
					// The reuse window ends a buffer period before expiry: with expiration
					// 1,000,000 ms and buffer 60,000 ms the stored token is reused until the clock
					// reaches 940,000 ms, then a new one is generated.
					if(getToken() != null && System.currentTimeMillis() < (TokenDTOObj.getExpiration_Time() - TokenDTOObj.getBufferPeriod()))
					{
						cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
						return true;
					}
					else if(getToken() != null)
					{
						cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
					}
				}

				String gcpToken = GCPTokenGenerator.getToken(monitorObj.ServiceAccPath, false, TokenDTOObj);
				
				if(gcpToken == null || gcpToken.equals(""))
				{
					cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
					return false;
				}
				setToken(gcpToken);
				cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully. Expire time = " + TokenDTOObj.getExpiration_Time());
			}//ServiceAccPath
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = " , e);
			return false;
		}
		return true;
	}//fetchToken
	
	/**Reads the token from the given file when the file was modified since the last read.
	 * @param path
	 * @return
	 */
	private boolean setTokenUsingFilePath(String path)
	{
		try
		{
			cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");
			File file = new File(path);
			//check if file exist
			if(!file.exists())
				return false;
			
			// Skips the read when the recorded time is at least the file's current one; the time
			// is recorded only after setToken succeeds below, so a failed read is retried on the
			// next call.
			if(tokenFilelastModifiedTime != -1 && tokenFilelastModifiedTime >= file.lastModified() )
			{
					return true;
			}
		
			cmonLog.debugLogAlways(className, "runOnce", "", "", "File lasModifiedTime is "+tokenFilelastModifiedTime +
					", file modified time is "+file.lastModified() + ". Going to update token after token file modified.");
			
			StringBuffer sb = new StringBuffer();
			InputStream inputstream = new FileInputStream(file);
			try
			{ 
				// Reads one byte at a time, cast to char, and drops each '\n' so line breaks in
				// the file do not become part of the token.
				while(inputstream.available() > 0)
				{
					int c = inputstream.read();
					if(  (char)c  == '\n' )
					{
						cmonLog.debugLogAlways(className, "setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");
						// newline characters are not part of the token
						continue;
					}	
					sb.append((char)c);
				}
			}
			catch(Exception e)
			{
				cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", e);
				return false;
			}
			finally
			{
				inputstream.close();
			}
			String TokenFilePath = sb.toString();
			if(!setToken(TokenFilePath))
			{
				return false;
			}
			tokenFilelastModifiedTime = file.lastModified();
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", e);
			return false;
		}
		return true;
	}
	
	/**This function set Token
	 * @param kubernetesToken
	 * @return
	 */
	public boolean setToken(String kubernetesToken)
	{
		try
		{
			cmonLog.debugLog(className, "setToken", "", "", "Going to set token.");
			TokenDTOObj.setGcpToken(kubernetesToken);
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, "setToken", "", "", "Exception occur in setting token. Exception = " + e);
			return false;
		}
		return true;
	}
	
	// return Token
	public String getToken()
	{	
		try
		{
			cmonLog.debugLog(className, "getToken", "", "", "Going to get token from token dto.");
			// Returns null when reading the DTO throws; fetchToken treats a null token as none
			// held yet.
			return TokenDTOObj.getGcpToken();
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, "getToken", "", "", "Exception in getting token. Exception = " + e);
			return null;
		}
	}	
	
	public boolean getAndSetData(JSONObject podDataObj , LinkedHashMap<String, KubernetesOverallModel> vectorDataMap, HashMap<String, String> nodeNameDataMap)
	{
		cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Method called.");
		try
		{
			if(podDataObj.get("items") == null)
			{
				// pod not exist
				return false;
			}
			JSONArray podList = (JSONArray)podDataObj.get("items");
			
			for(int i =0; i< podList.size(); i++)
			{
				if(podList.get(i) == null)
				{
					continue;
				}
				String nodeName = "unassigned";
				String podName = null; 
				JSONObject items = (JSONObject)podList.get(i);
				
				if(items.get("metadata") != null)
				{
					JSONObject metadata = (JSONObject)items.get("metadata");
					if(metadata.get("name") != null)
					{
						// get pod name
						 podName = metadata.get("name").toString();
					}
				}
				
				if(items.get("spec") != null)
				{
					JSONObject spec = (JSONObject)items.get("spec");
					if(spec.get("nodeName") != null)
					{
						 nodeName = spec.get("nodeName").toString();
					}
					// The default zone part is region>zone; a node found in nodeNameDataMap
					// replaces it with the map's value.
					String zoneName = region + vecSeperator + zone; 
					if(nodeNameDataMap != null && nodeNameDataMap.get(nodeName) != null)
					{
						zoneName = nodeNameDataMap.get(nodeName).toString();
					}
					
					if(spec.get("containers") != null)
					{	
						JSONArray containers = (JSONArray)spec.get("containers");
						
						for(int j =0; j< containers.size(); j++)
						{
							// All four start as NaN, and fmtDouble passes NaN through, so a
							// missing limit or request is stored as NaN rather than 0.
							Double cpuLimit_cpu = Double.NaN;
							Double cpuLimit_memory = Double.NaN;
							Double cpuRequest_cpu = Double.NaN;
							Double cpuRequest_memory = Double.NaN;
							if(containers.get(j) == null)
							{
								continue;
							}
							
							JSONObject containerObj = (JSONObject)containers.get(j);
							
							if(containerObj.get("resources") != null)
							{
								JSONObject resources = (JSONObject)containerObj.get("resources");
								if(resources.get("limits") != null)
								{	
									JSONObject limits = (JSONObject)resources.get("limits");
									if(limits.get("cpu") != null)
									{
										cpuLimit_cpu = getConvertedData(limits.get("cpu").toString() , CORE);
									}
									if(limits.get("memory") != null)
									{
										cpuLimit_memory = getConvertedData(limits.get("memory").toString() , SIZE);
									}
								}
								
								if(resources.get("requests") != null)
								{
									JSONObject requests = (JSONObject)resources.get("requests");
									if(requests.get("cpu") != null)
									{
										cpuRequest_cpu = getConvertedData(requests.get("cpu").toString() , CORE); 
									}
									if(requests.get("memory") != null)
									{
										cpuRequest_memory = getConvertedData(requests.get("memory").toString() , SIZE); 
									}
								}
							}//resources
							
							if(containerObj.get("name") != null)
							{
								String containerName = containerObj.get("name").toString();
								KubernetesOverallModel model = new KubernetesOverallModel();
								// Add limit request for pod and container
								model.setLimit_cpu(fmtDouble(cpuLimit_cpu));
								model.setLimit_memory(fmtDouble(cpuLimit_memory));
								model.setRequest_cpu(fmtDouble(cpuRequest_cpu));
								model.setRequest_memory(fmtDouble(cpuRequest_memory));
								
								// Without a status object no id can be found, so the container is
								// left out of the map.
								if(items.get("status") != null)
								{
									JSONObject status = (JSONObject)items.get("status");
									String containerId = "unknown";
									if(status.get("containerStatuses") != null)
									{
										JSONArray containerStatus = (JSONArray)status.get("containerStatuses");
										// The first status whose name equals the container's name,
										// ignoring case, supplies the id; the prefix up to '://'
										// is dropped, and an id without that prefix or empty after
										// it leaves the value unknown, which keeps the container
										// out of the map.
										for(int k=0; k<containerStatus.size(); k++)
										{
											JSONObject containerName2 =(JSONObject)containerStatus.get(k);
											
											if(containerName2.get("name") != null  && 
													containerName2.get("name").toString().equalsIgnoreCase(containerName))
											{
												if(containerName2.get("containerID") != null)
												{
													String[] containerIdArray = containerName2.get("containerID").toString().split("://");
													if(containerIdArray.length >1 && containerIdArray[1].length() > 0)
													{
														containerId = containerIdArray[1];
													}
												}
												break;
											}
										}// containerStatus for loop end
									}// status check
									// vector name formation
									if(nodeName != null && podName != null && containerName != null && !containerId.equalsIgnoreCase("unknown") )
										vectorDataMap.put(cluster + vecSeperator + zoneName + vecSeperator + nodeName + vecSeperator + podName + vecSeperator + containerName + ":" + containerId, model);
									else
										cmonLog.debugLog(className, "", "", "", "Not getting containerId for pod = " + items);
								}//get status node
							}// get container name
						}//for each containers block
					}// get containers node
				}// get Spec
			}// for each pod
			
			
			cmonLog.debugLog(className, "getAndSetData", "", "", "vectorDataMap = " + vectorDataMap);
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occur while getting data. Exception = " , e);
			return false;
		}
		return true;
	}
    
    public Double getConvertedData(String data , String unitType)
	{
    	cmonLog.debugLog(className, "getConvertedData", "", "", "Method called.");
    	
    	try
    	{
        	// The first run of digits and dots is the number and the trimmed rest is the unit:
        	// "500m" gives value 500 and unit m, "1.5" gives 1.5 and an empty unit. The unit is
        	// cut off by the number's length from the start, so the number has to lead the string.
        	Pattern pattern = Pattern.compile("[0-9.]+");
        	Matcher matcher = pattern.matcher(data);
        	if (matcher.find()) 
        	{
				String metricValue = matcher.group();
				String result = data.substring(metricValue.length()).trim();
				// With no unit, or a unit missing from the config, the whole string is parsed as
				// it is. "2" gives 2.0, a unitless memory value in bytes is given in MB, and an unknown
				// suffix throws and yields NaN.
				if (!result.equalsIgnoreCase("") || result.length() > 0) 
				{
					String unitName = result;
					HashMap<String, HashMap<String, Double>> unitConfigObjMap = getUnitConfigMap();
					if (unitConfigObjMap != null && unitConfigObjMap.get(unitType) != null)
					{
						HashMap<String, Double> unitConfigMap = unitConfigObjMap.get(unitType);
						if (unitConfigMap.get(unitName) != null) 
						{
							// Example with a hypothetical factor: if the size map held Mi as
							// 1048576, "512Mi" becomes 512*1048576 = 536870912 bytes, which the
							// division below turns back into 512.0 MB.
							double convertData = Double.parseDouble(metricValue) * unitConfigMap.get(unitName);
							
							// For converting memory data to MB. This will help to plot graph in MB.
							if(unitType.equalsIgnoreCase(SIZE))
							{
								convertData = convertData / (1024*1024);
							}
							data = Double.toString(convertData);
						}
					}
				}
				else if (unitType.equalsIgnoreCase(SIZE))
				{
					// Plain byte count, converted to MB like the other memory values.
					return Double.parseDouble(data) / (1024*1024);
				}
				return Double.parseDouble(data);
        	}
        	return Double.NaN;
    	}
    	catch(Exception e)
    	{
    		cmonLog.stackTraceLog(className, "getConvertedData", "", "", "Exception occured while converting data. Exception = " , e);
    		return Double.NaN;
    	}
	}
    
    /**
     * Reloads only when the file exists and its modification time is newer than the one this
     * instance last loaded; the time is checked again inside the lock so two threads sharing this
     * instance do not both reload. Each reload replaces the sub-map of every unit type present
     * under $.conversion, and types absent from the file keep their earlier sub-map. A missing
     * file leaves the map as it was, possibly empty. An IOException returns null, which
     * getConvertedData handles by parsing the string as it is, while a non-numeric factor throws
     * out to the caller's catch.
     */
    public HashMap<String, HashMap<String, Double>> getUnitConfigMap()  
	{
		try {
			if (metricUnitConfigFile == null)
				metricUnitConfigFile = new File(CmonConfig.getCmonWorkPath() + "/bin/UnitConversionConfig.json");

			if (metricUnitConfigFile.exists() && metricUnitConfigFile.lastModified() > lastModifiedTime) {
				synchronized (unitConfigMap) {
					if (metricUnitConfigFile.lastModified() > lastModifiedTime) {
						LinkedHashMap<String, ?> unitConfigMap = JsonPath.read(metricUnitConfigFile, "$.conversion");
						for (Object unitType : unitConfigMap.keySet()) {
							HashMap<String, Double> unitMap = new HashMap<String, Double>();
							for (Object unitKey : ((LinkedHashMap<String, ?>) unitConfigMap.get(unitType)).keySet())
								unitMap.put(unitKey.toString(),
										Double.parseDouble(((LinkedHashMap<String, ?>) unitConfigMap.get(unitType))
												.get(unitKey).toString()));
							KubernetesHavocDataParser.unitConfigMap.put(unitType.toString(), unitMap);
						}
						lastModifiedTime = metricUnitConfigFile.lastModified();
					}
				}
			}
		}
		catch(IOException e)
		{
			cmonLog.errorLog(className, "getUnitConfigMap", "", "", "Exception occur while getting unitConfigMap for metricUnitConfigFile = " + metricUnitConfigFile + ", unitConfigMap = " + unitConfigMap);
			return null;
		}
		return unitConfigMap;
	}
	
	
    /**
     * Rounds to at most three decimals, e.g. 0.12345 becomes 0.123 and 2.0 stays 2.0; negative
     * values and NaN are returned unchanged, and when the formatted text cannot be parsed back, or
     * num is null, the catch hands back the input unrounded.
     */
    public static Double fmtDouble(Double num){
		try{
			if(num < 0 || num.isNaN())
				return num;
			
			DecimalFormat df = new DecimalFormat("###.###"); 
			
			return Double.parseDouble(df.format(num)); 
		}catch (Exception e) {
			return num;
		}
	}
}
