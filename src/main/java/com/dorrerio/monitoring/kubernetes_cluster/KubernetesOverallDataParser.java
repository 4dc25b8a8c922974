/*
 * Turns a pod list in Kubernetes API JSON into resource limit and request figures keyed by a
 * seven-segment vector path, cluster>region>zone>node>namespace>pod>container, with "Overall" in
 * the levels being summed. getAndSetData walks each pod's containers, converts CPU quantities to
 * cores and memory quantities to bytes, and passes each through getConvertedData, which can
 * rescale it using the unit table loaded by getUnitConfigMap. It then rounds the result with
 * fmtDouble. Each container row is folded into pod, namespace, node and cluster totals through
 * getCurrentModel and calculateAndGetOverallModel. The unit table and its file handle are static
 * and shared by all instances, while the reload timestamp belongs to each instance.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesOverallDataParser {

	private String className = "KubernetesPodsOverallDataParser";
	cm_kubernetes_cluster_overall_stats monitorObj = null;
	CmonLog cmonLog = null;
	/**
	 * Joins the segments of every vector key; a regionZone value already contains one, so it fills
	 * two segments.
	 */
	private String vecSeperator = ">";
	
	long tokenFilelastModifiedTime = -1;

	/**
	 * Created on the first getUnitConfigMap call from the work path and then shared by every
	 * instance, since it is static.
	 */
	protected static File metricUnitConfigFile = null;
	/**
	 * Modification time of the unit file at its last load; starting at -1 makes the first lookup
	 * through each new instance reload the file.
	 */
	long lastModifiedTime = -1;
	private String CORE="core";
	private String SIZE="size";
	private String OVERALL = "Overall";
	private String cluster ;
	private String region ;
	private String zone ;

	
	/**
	 * Category name mapped to (unit name mapped to multiplier), filled by getUnitConfigMap; shared
	 * across instances and also used as the lock while reloading.
	 */
	protected static HashMap<String, HashMap<String, Double>> unitConfigMap = new HashMap<String, HashMap<String, Double>>();

	
	 /**
	  * Keeps the cluster name that leads every key, and the region and zone used for nodes absent
	  * from the node map passed to getAndSetData.
	  */
	 public KubernetesOverallDataParser(cm_kubernetes_cluster_overall_stats mObj, CmonLog log, String cluster2, String region2, String zone2) 
	 {
	  this.monitorObj = mObj;
	  this.cmonLog = log;
	  this.cluster = cluster2;
	  this.region = region2;
	  this.zone= zone2;
	 }

	/**
	 * Fills dataMap from a pod list and returns true, or false when the JSON has no items array or
	 * any step throws; a throw can leave dataMap partly filled. Container rows are put, so they
	 * replace an earlier row with the same key. The four aggregate keys instead add each new row
	 * onto whatever the map already holds for them, including entries left by earlier calls with
	 * the same map.
	 */
	public boolean getAndSetData(JSONObject jsonObject, 
			LinkedHashMap<String,KubernetesOverallModel> dataMap, HashMap<String, String> nodeRegionZoneMap)
	{
		cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Method called.");
		
		try 
		{
		 if(jsonObject.get("items") == null )
		 {
		  return false;
		 }

		 // Cluster-wide total key: the cluster name followed by six Overall segments, the same
		 // seven-segment shape as a container key.
		 String clusterOverallKey = cluster + vecSeperator + 
				                 OVERALL + vecSeperator + 
				                 OVERALL + vecSeperator + 
				                 OVERALL + vecSeperator + 
				                 OVERALL+vecSeperator+
				                 OVERALL+vecSeperator +
				                 OVERALL;
		 
		 JSONObject metadata = null;
		 JSONObject spec = null;
		 JSONObject container = null;
	         JSONObject resources;
	         JSONObject limits;
	         JSONObject requests;
	         KubernetesOverallModel model;

		 Object items = null;
		 Object metadataObj = null;
		 Object specObj = null;
		 Object containersObj = null;
		 Object requestsObj = null;
		 Object limitsObj = null;
		 Object resourcesObj;

		 String key;
     double cpuConvertedUnits;
		 double memoryConvertedUnits;
		 
		 items = ((JSONObject) jsonObject ).get("items");
		 JSONArray arr = (JSONArray) items;

		 for(int i=0; i<arr.size(); i++)
		 {
		  if(arr.get(i)!=null)
		  {
		   // Defaults used when the pod omits nodeName or namespace; a pod with no name adds no
		   // rows because of the check before the keys are built.
		   String nodeFlag = "unassigned";
		   String namespaceFlag = "default_namespace";
		   String podNameFlag = null;
		   String containerNameFlag = null;
		   
		   metadataObj = ((JSONObject) arr.get(i)).get("metadata");
		   if(metadataObj!=null)
		   {
			   metadata = (JSONObject)metadataObj;
			   if(metadata.get("name")!=null)
			   {
				   podNameFlag = metadata.get("name").toString();
			   }
			   if(metadata.get("namespace")!=null)
			   {
				   namespaceFlag = metadata.get("namespace").toString();
			   }
		   }
		   specObj = ((JSONObject) arr.get(i)).get("spec");
		   // A pod without a spec contributes nothing at any level.
		   if(specObj!=null)
		   {
			spec = (JSONObject)specObj;
			if(spec.get("nodeName")!=null)
			{
				 nodeFlag = spec.get("nodeName").toString();
			}

			// fall back to the monitor's region and zone when the node is not mapped
			String regionZone = region+vecSeperator+zone;
			if(nodeRegionZoneMap != null && nodeRegionZoneMap.get(nodeFlag) != null)
			{
				regionZone = nodeRegionZoneMap.get(nodeFlag).toString();
			}

			resources = null;
			limits = null;
			requests = null;
			
			// Node total: Overall in the namespace, pod and container segments.
			String prefix_CtnodeFlag = cluster+vecSeperator+
                regionZone+vecSeperator+
              nodeFlag+vecSeperator+
              OVERALL+vecSeperator+
              OVERALL+vecSeperator+
              OVERALL;
			
			// Namespace total within one node: Overall in the pod and container segments.
			String prefix_CtnameSpaceFlag = cluster+vecSeperator+
                    regionZone+vecSeperator+
                    nodeFlag+vecSeperator+
                    namespaceFlag+vecSeperator+
                    OVERALL+vecSeperator+
                    OVERALL;

			String prefix_CTcontainerNameFlag=null;

			if(spec.get("containers")!=null)
			{
			containersObj = spec.get("containers");
			if(containersObj!=null)
			{
				// Pod total: Overall only in the container segment.
				prefix_CTcontainerNameFlag = cluster+vecSeperator+
						regionZone+vecSeperator+
						nodeFlag+vecSeperator+
						namespaceFlag+vecSeperator+
						podNameFlag+vecSeperator+
						OVERALL;
				
				JSONArray containerArr = (JSONArray) containersObj;

				for(int j=0; j<containerArr.size(); j++)
				{
					// NaN marks a limit or request the container does not declare, so
					// calculateAndGetOverallModel can skip it instead of adding it.
					Double limitCpu = Double.NaN;
					Double limitMemory = Double.NaN;
					Double requestCpu = Double.NaN;
					Double requestMemory = Double.NaN;

					if(containerArr.get(j)!=null)
					{
						container = (JSONObject)containerArr.get(j);
						if(container.get("resources")!=null)
						{
							resourcesObj = container.get("resources");

							if(resourcesObj!=null)
							{
								resources= (JSONObject)resourcesObj;
								if(resources.get("limits")!=null)
								{
									limitsObj = resources.get("limits");

									if(limitsObj!=null)
									{
										limits= (JSONObject)limitsObj;
										if(limits.get("cpu")!=null)
										{
											 // The core count is turned into a string such as
											 // "0.25", which has no text after its digits, so
											 // getConvertedData returns it unchanged; a CPU value
											 // that failed to parse arrives here as -1 and is
											 // carried through.
											 cpuConvertedUnits = getCpuConvertedUnits(limits.get("cpu").toString());
											limitCpu = getConvertedData(cpuConvertedUnits+"",CORE);
										}
										if(limits.get("memory")!=null)
										{
											 // Unrecognised or unparsable memory quantities arrive
											 // as 0.0 rather than NaN, so they count as zero in
											 // the totals.
											 memoryConvertedUnits = getMemoryConvertedUnits(limits.get("memory").toString());
											 limitMemory = getConvertedData(memoryConvertedUnits+"",SIZE);
										}
									
									}
								}
								if(resources.get("requests")!=null)
								{
									requestsObj = resources.get("requests");

									if(requestsObj!=null)
									{
										requests =(JSONObject)requestsObj;
										if(requests.get("cpu")!=null)
										{
											cpuConvertedUnits = getCpuConvertedUnits(requests.get("cpu").toString());
                                            requestCpu = getConvertedData(cpuConvertedUnits+"",CORE);
										}
										if(requests.get("memory")!=null)
										{
											  memoryConvertedUnits = getMemoryConvertedUnits(requests.get("memory").toString());
											  requestMemory = getConvertedData(memoryConvertedUnits+"",SIZE);
										
										}
									}
								}
							}

						}

						// A container without a name produces no row and adds nothing to any
						// total, even if it declares resources.
						if(container.get("name")!=null)
						{
							containerNameFlag = container.get("name").toString();
							model = new KubernetesOverallModel();

							// Values are rounded to three decimals here, so every total is a sum
							// of rounded container values.
							model.setLimit_cpu(fmtDouble(limitCpu));
							model.setLimit_memory(fmtDouble(limitMemory));
							model.setRequest_cpu(fmtDouble(requestCpu));
							model.setRequest_memory(fmtDouble(requestMemory));					

							// Only podNameFlag can be null at this point, since node and namespace
							// were defaulted and the container name was just set.
							if(nodeFlag!=null && namespaceFlag!=null && podNameFlag !=null && containerNameFlag !=null)
							{
							  key = cluster+vecSeperator+
							    regionZone+vecSeperator+
							    nodeFlag+vecSeperator+
							    namespaceFlag+vecSeperator+
							    podNameFlag+vecSeperator+
							    containerNameFlag;

							  // A duplicate container key replaces the earlier row, while its
							  // values are still added to every total below.
							  dataMap.put(key, model);

							  // Each aggregate key follows the same pattern: the first container
							  // seeds it with a copy from getCurrentModel, so later sums never
							  // alter that container's row, and each further container replaces it
							  // with a new summed model.
							  if(dataMap.get(prefix_CTcontainerNameFlag) == null)
							  {
							   dataMap.put(prefix_CTcontainerNameFlag, getCurrentModel(model));
							  }
							  else
							  {
								  KubernetesOverallModel newModel = dataMap.get(prefix_CTcontainerNameFlag);
								  newModel = calculateAndGetOverallModel(newModel, model);
								  dataMap.put(prefix_CTcontainerNameFlag, newModel);
								  
							  }
							  
						       if(dataMap.get(prefix_CtnameSpaceFlag) == null)
							   {
									dataMap.put(prefix_CtnameSpaceFlag, getCurrentModel(model));
							   }
								else
								{
									  KubernetesOverallModel newModel = dataMap.get(prefix_CtnameSpaceFlag);
									  newModel = calculateAndGetOverallModel(newModel, model);
									  dataMap.put(prefix_CtnameSpaceFlag, newModel);
								}
							  
							  if(dataMap.get(prefix_CtnodeFlag) == null)
							  {
									dataMap.put(prefix_CtnodeFlag, getCurrentModel(model));
							  }
						      else
						      {
								  KubernetesOverallModel newModel = dataMap.get(prefix_CtnodeFlag);
								  newModel = calculateAndGetOverallModel(newModel, model);
								  dataMap.put(prefix_CtnodeFlag, newModel);
						      }

							  
						      // Cluster total; for example, containers with limit_cpu 0.5, NaN and
						      // 0.25 leave 0.75 here.
						      if(dataMap.get(clusterOverallKey) == null)
						      {
								 dataMap.put(clusterOverallKey, getCurrentModel(model));
						      }
							  else
							  {
								KubernetesOverallModel newModel =  dataMap.get(clusterOverallKey);
								newModel = calculateAndGetOverallModel(newModel, model);
								dataMap.put(clusterOverallKey, newModel);
							  }
							}
						 }
					}
				}
			}
			}
		   }
		  }
		 }
		 cmonLog.debugLog(className, "getAndSetData", "", "", "vectorDataMap = "+dataMap);
		 return true;
		}
		catch(Exception ex) 
		{
		 cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occur while getting data. Exception = ",ex);
		 return false;
		} 
	}
	
	/**
	 * Parses a CPU quantity into cores. "250m" gives 0.25, "500000u" gives 0.5, a plain "2"
	 * gives 2 and a plain "0.5" gives 0.5. A value that cannot be parsed returns -1.
	 */
	private double getCpuConvertedUnits(String value)
	{
		long cpuVal=0;
		try
		{
			// The suffix must follow an integer: "0.5m" throws in Long.parseLong and yields -1,
			// while "500000000n" gives 0.5 and "1000000000000p" gives 1.0.
			if(value.endsWith("m"))
			{
				cpuVal= Long.parseLong(value.split("m")[0]);
				return cpuVal/1000.0;
			}
			else if(value.endsWith("u"))
			{
				cpuVal= Long.parseLong(value.split("u")[0]);
				return cpuVal/1000000.0;
			}
			else if(value.endsWith("n"))
			{
				cpuVal= Long.parseLong(value.split("n")[0]);
				return cpuVal/1000000000.0;
			}
			else if(value.endsWith("p"))
			{
				cpuVal= Long.parseLong(value.split("p")[0]);
				return cpuVal/1000000000000.0;
			}
			
			// With no recognised suffix, the whole string is parsed as a decimal number of cores.
			return Double.parseDouble(value);
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception to convert ("+value+") to Integer", e);
			return -1;
		}
	}
	
	/**
	 * Converts memory with a binary suffix (Ki up to Ei), a decimal suffix (k up to E) or no
	 * suffix into bytes. "512Mi" gives 536870912. Any other suffix is logged and returns 0.0, not NaN.
	 */
	private double getMemoryConvertedUnits(String value)
	{
		cmonLog.debugLog(className, "getMemoryConvertedUnits", "", "", "method called with input- "+value);
		try 
		{
			// Two-letter binary suffixes are tested before the single-letter decimal ones; each
			// branch strips the suffix with split and multiplies, so "1.5Gi" gives 1610612736 and
			// "2k" gives 2000.
			if(value.endsWith("Ki")) {
				return (Double.parseDouble(value.split("Ki")[0]) * 1024.0);
			}else if(value.endsWith("Mi")) {
				return (Double.parseDouble(value.split("Mi")[0]) * 1024.0 * 1024.0);
			}else if(value.endsWith("Gi")) {
				return (Double.parseDouble(value.split("Gi")[0]) * 1024.0 * 1024.0 * 1024.0);
			}else if(value.endsWith("Ti")) {
				return (Double.parseDouble(value.split("Ti")[0]) * 1024.0 * 1024.0 * 1024.0 * 1024.0);
			}else if(value.endsWith("Pi")) {
				return (Double.parseDouble(value.split("Pi")[0]) * 1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0);
			}else if(value.endsWith("Ei")) {
				return (Double.parseDouble(value.split("Ei")[0]) * 1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0);
			}else if(value.endsWith("k")) {
				return (Double.parseDouble(value.split("k")[0]) * 1000.0);
			}else if(value.endsWith("M")) {
				return (Double.parseDouble(value.split("M")[0]) * 1000.0 * 1000.0);
			}else if(value.endsWith("G")) {
				return (Double.parseDouble(value.split("G")[0]) * 1000.0 * 1000.0 * 1000.0);
			}else if(value.endsWith("T")) {
				return (Double.parseDouble(value.split("T")[0]) * 1000.0 * 1000.0 * 1000.0 * 1000.0);
			}else if(value.endsWith("P")) {
				return (Double.parseDouble(value.split("P")[0]) * 1000.0 * 1000.0 * 1000.0 * 1000.0 * 1000.0);
			}else if(value.endsWith("E")) {
				return (Double.parseDouble(value.split("E")[0]) * 1000.0 * 1000.0 * 1000.0 * 1000.0 * 1000.0 * 1000.0);
			}else if(value.matches("[0-9.]+")) {
				return Double.parseDouble(value);
			}else {
				cmonLog.errorLog(className, "getMemoryConvertedUnits", "", "", "Unable to find unit for input- "+ value);
				return 0.0;
			}
		}
		catch(Exception e) 
		{
			cmonLog.stackTraceLog(className, "getMemoryConvertedUnits", "", "", "Caught Exception ", e);
			return 0.0;
		}
	}
	
	/**
	 * Builds a new model. Each of its four fields is the sum of the two inputs when both are
	 * numbers, the single non-NaN value when only one is, and NaN when neither is; for example,
	 * old request_memory 128.0 and new NaN give 128.0. Neither input is changed. If a getter
	 * throws, the fields set so far are kept and the rest stay as a new KubernetesOverallModel has
	 * them.
	 */
	private KubernetesOverallModel calculateAndGetOverallModel(KubernetesOverallModel oldModel, KubernetesOverallModel newModel)
	{
		cmonLog.debugLog(className, "calculateAndGetOverallModel", "", "", "Methos called.");
		
		KubernetesOverallModel model = new KubernetesOverallModel();
		
		try
		{
			if(!oldModel.getLimit_cpu().isNaN() && !newModel.getLimit_cpu().isNaN()) {
				model.setLimit_cpu(oldModel.getLimit_cpu() + newModel.getLimit_cpu());
			}else if(!oldModel.getLimit_cpu().isNaN()) {
				model.setLimit_cpu(oldModel.getLimit_cpu());
			}else {
				model.setLimit_cpu(newModel.getLimit_cpu());
			}
			
			if(!oldModel.getLimit_memory().isNaN() && !newModel.getLimit_memory().isNaN()) {
				model.setLimit_memory(oldModel.getLimit_memory() + newModel.getLimit_memory());
			}else if(!oldModel.getLimit_memory().isNaN()) {
				model.setLimit_memory(oldModel.getLimit_memory());
			}else {
				model.setLimit_memory(newModel.getLimit_memory());
			}
			
			if(!oldModel.getRequest_cpu().isNaN() && !newModel.getRequest_cpu().isNaN()) {
				model.setRequest_cpu(oldModel.getRequest_cpu() + newModel.getRequest_cpu());
			}else if(!oldModel.getRequest_cpu().isNaN()) {
				model.setRequest_cpu(oldModel.getRequest_cpu());
			}else {
				model.setRequest_cpu(newModel.getRequest_cpu());
			}
			
			if(!oldModel.getRequest_memory().isNaN() && !newModel.getRequest_memory().isNaN()) {
				model.setRequest_memory(oldModel.getRequest_memory() + newModel.getRequest_memory());
			}else if(!oldModel.getRequest_memory().isNaN()) {
				model.setRequest_memory(oldModel.getRequest_memory());
			}else {
				model.setRequest_memory(newModel.getRequest_memory());
			}
			
		}
		catch(Exception e) 
		{
			cmonLog.stackTraceLog(className, "calculateAndGetOverallModel", "", "", "Exception occur in calculateAndGetOverallModel. Exception = ", e);
		}
		
		return model;
	}
	
	/**
	 * Copies the four values into a fresh model, so an aggregate entry is never the same object as
	 * a container row in the map.
	 */
	private KubernetesOverallModel getCurrentModel(KubernetesOverallModel newModel)
	{
		cmonLog.debugLog(className, "getCurrentModel", "", "", "Method called.");
		KubernetesOverallModel model = new KubernetesOverallModel();
		
		try 
		{
			model.setLimit_cpu(newModel.getLimit_cpu());
			model.setLimit_memory(newModel.getLimit_memory());
			model.setRequest_cpu(newModel.getRequest_cpu());
			model.setRequest_memory(newModel.getRequest_memory());
		}
		catch(Exception e) 
		{
			cmonLog.stackTraceLog(className, "calculateAndGetOverallModel", "", "", "Exception occur in calculateAndGetOverallModel. Exception = ", e);
		}
		
		return model;
	}
	

	/**
	 * Takes the first run of digits and dots as the number and the trimmed text after it as the
	 * unit. If the unit is non-empty and listed under category in the unit table, the result is
	 * the number times its multiplier, further divided by 1048576 for the size category; "4 X"
	 * with X mapped to 1073741824 under size gives 4096.0. Otherwise the whole string is parsed as
	 * it stands, so "0.25" returns 0.25. No digits, or any parse failure, including a unit with no
	 * table entry, gives NaN.
	 */
	public Double getConvertedData(String value, String category)
	{
		cmonLog.debugLog(className, "getConvertedData", "", "", "Method called.");
		try
		{
			Pattern p = Pattern.compile("[0-9." + "]+");
			Matcher m = p.matcher(value);

			if(!m.find())
			{           
				return Double.NaN;
			}

			String number = m.group();
			String unit = value.substring(number.length()).trim();

			if(!unit.equalsIgnoreCase("") || unit.length() > 0) 
			{
				HashMap<String, HashMap<String, Double>> map = getUnitConfigMap();
				if(map != null) 
				{
					if((HashMap<String, Double>) map.get(category) != null) {
						HashMap<String, Double>  unitConfMap = (HashMap<String, Double>) map.get(category);
						if(unitConfMap.get(unit) != null)
						{
							double newValue = Double.parseDouble(number) * (Double)unitConfMap.get(unit); 

							if(category.equalsIgnoreCase(SIZE))
							{
								newValue = newValue / (1024*1024);

								value = Double.toString(newValue);
							}
							else
							{
								value = Double.toString(newValue);
							}
						}
					}
				}
			}
			return Double.parseDouble(value);
		}
		catch(Exception ex) 
		{
			cmonLog.stackTraceLog(className, "getConvertedData", "", "", "Exception occured while converting data. Exception = ", ex);
			return Double.NaN;
		}
	}

		
		/**
		 * Returns the shared unit table, reloading it from UnitConversionConfig.json in the work
		 * path's bin directory when the file is newer than this instance's last load. The time is
		 * checked again after taking the lock, so a caller that waited skips a reload already done
		 * through this instance. The conversion object is read as category, then unit, then
		 * number. Reloaded categories replace their old entries, but categories dropped from the
		 * file stay. A missing file returns the table as it is, possibly empty; an IOException
		 * returns null, and a non-numeric multiplier throws to the caller.
		 */
		public HashMap<String, HashMap<String, Double>> getUnitConfigMap() 
		{
			try 
			{
				if(metricUnitConfigFile == null)
				{
					metricUnitConfigFile = new File(CmonConfig.getCmonWorkPath()+"/bin/UnitConversionConfig.json");
				}

				//read config file only if it is modified
				if (metricUnitConfigFile.exists())
				{
					if(metricUnitConfigFile.lastModified() > lastModifiedTime )
					{
						synchronized(unitConfigMap) 
						{
							if(metricUnitConfigFile.lastModified() > lastModifiedTime )
							{
								LinkedHashMap<String, LinkedHashMap<String, Object>> unitConf = (LinkedHashMap<String, LinkedHashMap<String, Object>>) JsonPath.read(metricUnitConfigFile, "$.conversion");		      

								//category
								for(Object category : unitConf.keySet()) 
								{
									HashMap<String, Double> mergedUnitConf = new HashMap<String, Double>();

									for (Object unit : unitConf.get(category).keySet())
									{
										mergedUnitConf.put(unit.toString(),Double.parseDouble(unitConf.get(category).get(unit).toString()));
									}

									unitConfigMap.put(category.toString(), mergedUnitConf);							
								}

								lastModifiedTime = metricUnitConfigFile.lastModified();
							}
						}
					}
				}
				return unitConfigMap;    
			}
			catch (IOException e) 
			{
				cmonLog.errorLog(className, "getUnitConfigMap", "", "", "Exception occur while getting unitConfigMap for metricUnitConfigFile = " + metricUnitConfigFile + ", unitConfigMap = " + unitConfigMap);
			}
			return null;
		}

		/**
		 * Rounds to at most three decimals with DecimalFormat's default half-even rounding and
		 * parses the text back; 0.12345 gives 0.123 and 1536.0 stays 1536.0. NaN and negative
		 * values, such as the -1 from a failed CPU parse, are returned untouched. If formatting or
		 * parsing throws, the input is returned; a null input throws inside the try and so comes
		 * back as null.
		 */
		public static Double fmtDouble(Double d) 
		{
			try 
			{
				if(d < 0 || d.isNaN()) {
					return d;
				}

				DecimalFormat twoDForm = new DecimalFormat("###.###");		
				return Double.parseDouble(twoDForm.format(d));
			} 
			catch (Exception e) 
			{
				return d;
			}
		}

}
