/*
 * Gathers resource statistics for one container handle and returns them as a map of CFModel
 * values; an executor runs it through call(). The configured stats type picks one of three paths:
 * ALL parses a JSON document of memory, CPU, disk, network and process counters; IO parses
 * per-device byte counts; DISK parses a filesystem usage table. Each path runs a shell command (or
 * takes a literal string when the dummyData flag is set), checks for a null response, and hands
 * the text to a private parser. The parser fills the map that call() then returns. Keys are the
 * handle alone for ALL, and handle>device or handle>mount point for the other two.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import java.util.HashMap;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CFCallableService implements Callable<HashMap<String,CFModel>>{
	/**
	 * Tag passed as the first argument of every debug, event and stack-trace log call, so log
	 * lines can be traced to this class.
	 */
	private String className = "CFCallableService";
	/**
	 * Full command for the ALL path, run exactly as given; the IO and DISK paths build their
	 * commands from configuration templates instead.
	 */
	private String cfContainerMetricsCmd;
	/**
	 * Container identifier; it prefixes every map key and replaces the $handle placeholder in the
	 * IO and DISK command templates.
	 */
	private String handle;
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  CloudFoundaryConfiguration configuration;
  /**
   * Joins the handle and the device name for the AllDevices key; the other keys write the same ">"
   * as a literal, so changing this alone would split the key scheme.
   */
  private String vecSeparator = ">";
  static int urlId = 1;
  /**
   * Receives Warning and Major events for null responses and exceptions, alongside the debug log.
   */
  cm_http_monitor_ex httpObj;
  
  /**
   * Only stores references, so the collaborators must be fully set up before call() runs, not
   * before construction.
   */
  public CFCallableService(String cfContainerMetricsCmd, String handle, CmonLog cmonLog, CmonUtils cmonUtils, CloudFoundaryConfiguration configuration, cm_http_monitor_ex httpObj){
  	this.cfContainerMetricsCmd = cfContainerMetricsCmd;
  	this.handle = handle;
  	this.cmonLog = cmonLog;
  	this.cmonUtils = cmonUtils;
  	this.configuration = configuration;
  	this.httpObj = httpObj;
  }

	/**
	 * Returns three kinds of result. A populated map means success. An empty map comes back when
	 * the stats type matches none of the branches. Null is returned when the command response is
	 * null, when the ALL parse yields null, or when any exception escapes a branch. Callers must
	 * handle all three.
	 */
	@Override
	public HashMap<String, CFModel> call() throws Exception {
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "call", "", "", "Method called.");
		try{
			HashMap<String,CFModel> parseCFStatsDataMap = new HashMap<>();
			// This comparison is case-sensitive, as is the IO check, while the DISK check ignores
			// case; "all" or "io" would fall through to the empty map.
			if(configuration.getStatsType().equals("ALL"))
			{			
				CFMetricModel cfModel = new CFMetricModel();
				JSONParser parser = new JSONParser();
	      JSONObject json1 = null;
	      String response = null;
	      // When the static dummyData flag is set, the response is the literal below and no
	      // command is run.
	      if(cm_cloud_foundary_ex_stats.dummyData)
	      {
	    		response = "{\"MemoryStat\":{\"active_anon\":30867456,\"active_file\":9981952,\"cache\":19570688,\"hierarchical_memory_limit\":4328521728,\"inactive_anon\":32460800,\"inactive_file\":9584640,\"mapped_file\":8450048,\"pgfault\":59659,\"pgmajfault\":866,\"pgpgin\":66304,\"pgpgout\":46066,\"rss\":63324160,\"total_active_anon\":30867456,\"total_active_file\":9981952,\"total_cache\":19570688,\"total_inactive_anon\":32460800,\"total_inactive_file\":9584640,\"total_mapped_file\":8450048,\"total_pgfault\":59659,\"total_pgmajfault\":866,\"total_pgpgin\":66304,\"total_pgpgout\":46066,\"total_rss\":63324160,\"total_unevictable\":0,\"unevictable\":0,\"swap\":471040,\"hierarchical_memsw_limit\":4328521728,\"total_swap\":471040,\"TotalUsageTowardLimit\":73310208},\"CPUStat\":{\"Usage\":8665128747,\"User\":3920000000,\"System\":3790000000},\"DiskStat\":{\"TotalBytesUsed\":650776791,\"TotalInodesUsed\":0,\"ExclusiveBytesUsed\":110592,\"ExclusiveInodesUsed\":0},\"NetworkStat\":{\"RxBytes\":0,\"TxBytes\":0},\"PidStat\":{\"Current\":43,\"Max\":1024},\"Age\":944924045138,\"CPUEntitlement\":243055067124}";
	      }
	      else
	      {
	    		// The second argument is passed as null; the output text is parsed below as one
	    		// JSON object.
	    		response = cmonUtils.getRunCommandOutput(cfContainerMetricsCmd, null);
	      }
				
	      if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "response for metricCmd = " + response);
				
				// A response that parses to something other than an object throws
				// ClassCastException, and malformed text throws a parse exception; both reach the
				// outer catch, so call() returns null.
				json1 = (JSONObject) parser.parse(response);
				// The parser returns null for the JSON literal null; that case becomes a Warning
				// event and a null result rather than an empty map.
				if(json1 == null)
				{
					httpObj.logEvent("Warning", httpObj.getEventRespMsg("Response from command : " + cfContainerMetricsCmd + " is null."));
					return null;
				}
				// The map gets the handle entry only if every field parses; on failure the method
				// logs and leaves the map empty, so an empty map is returned here.
				parseAndSetMemoryData(json1, parseCFStatsDataMap, cfModel, handle);
				return parseCFStatsDataMap;
			}	
			else if(configuration.getStatsType().equals("IO"))
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Method called for IO stats.");
				CloudFoundryIOModel ioModel = null;
				CloudFoundryIOModel totalIOModel = new CloudFoundryIOModel();
				// $sh is replaced first, then $handle, so the command receives the generated
				// unique id and this container's handle.
				String ioCmd = configuration.getIoCmd().replace("$sh", CFGenericContainerParser.getUniqIdForCmd()).replace("$handle", handle);
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Command after replace handle. CMd =" + ioCmd);
				String response = null;
				if(cm_cloud_foundary_ex_stats.dummyData)
				{
					response = "8:0 Read 262144\r\n8:0 Write 0\r\n8:0 Sync 262144\r\n8:0 Async 0\r\n8:0 Total 262144\r\n7:0 Read 49336320\r\n7:0 Write 0\r\n7:0 Sync 49336320\r\n7:0 Async 0\r\n7:0 Total 49336320\r\nTotal 49598464\r\nERROR ahd hvhkd";
				}
				else
				{
					response = this.cmonUtils.getRunCommandOutput(ioCmd, null);
				}
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "response for ioCmd = " + response);
				
				// Only a null response stops here; an empty string goes to the parser, adds no
				// device entries, and still yields the AllDevices entry below.
				if(response == null)
				{
					httpObj.logEvent("Warning", httpObj.getEventRespMsg("Response from command : " + ioCmd + " is null."));
					return null;
				}
				// ioModel is null on entry and serves only as the parser's working variable;
				// totalIOModel collects the sums across all devices.
				parseAndSetIOData(response, parseCFStatsDataMap, ioModel, totalIOModel);
				// Added after parsing in every case, so the result always holds an AllDevices
				// entry, even when no device line matched.
				parseCFStatsDataMap.put(handle + vecSeparator + "AllDevices", totalIOModel);
				return parseCFStatsDataMap;
			}
			else if(configuration.getStatsType().equalsIgnoreCase("DISK"))
			{
				// The DISK branch is reached with any letter case, unlike ALL and IO.
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Method called for Disk Stats.");
				CLoudFoundryDIskModel diskModel = null;
				// Built from the disk template with the same two placeholder substitutions as the
				// IO command.
				String diskCmd = configuration.getDiskCmd().replace("$sh", CFGenericContainerParser.getUniqIdForCmd()).replace("$handle", handle);
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Command after replace handle. CMd =" + diskCmd);
				String response = null;
				if(cm_cloud_foundary_ex_stats.dummyData)
				{
					response = "Filesystem     1M-blocks  Used Available Use Mounted on\r\noverlay              404     1       404   1 /\r\ntmpfs               8008     0      8008   0 /dev\r\ntmpfs               8008     0      8008   0 /dev/shm\r\n/dev/sda1         120439 39438     74841  35 /tmp/garden-init\r\ntmpfs               8008     0      8008   0 /sys/fs/cgroup\r\ntmpfs                  3     1         3   1 /etc/cf-instance-credentials\r\ntmpfs                 64     0        64   0 /dev/tty\r\ntmpfs               8008     0      8008   0 /sys/firmware";
				}
				else
				{
					response = this.cmonUtils.getRunCommandOutput(diskCmd, null);
				}
				if(response == null)
				{
					httpObj.logEvent("Warning", httpObj.getEventRespMsg("Response from command : " + diskCmd + " is null."));
					return null;
				}
				// diskModel is null here and is reassigned per line inside the parser.
				parseAndSetDiskPartitionData(response, parseCFStatsDataMap, diskModel);
				return parseCFStatsDataMap;	
			}
			// Reached only for an unrecognised stats type, giving an empty but non-null map.
			return parseCFStatsDataMap;
		}catch(Exception e){
			// Any exception thrown in a branch, including one from the command runner, is logged
			// twice (as an event and as a stack trace) and turns into a null result.
			httpObj.logEvent("Major", httpObj.getEventRespMsg("Exception caught in while parsing data. Exception = " + e.toString()));
			cmonLog.stackTraceLog(className, "call", "", "", "Exception caught in while parsing data. Exception = ", e);
		}
		return null;
	}
	
	/**
	 * Reads a df-style table: header first, then one row per filesystem with size, used,
	 * available, use percent and mount point. Each row that survives the filters becomes a
	 * CLoudFoundryDIskModel under handle>mountpoint.
	 */
	private void parseAndSetDiskPartitionData(String response, HashMap<String,CFModel> parseCFStatsDataMap, CLoudFoundryDIskModel diskModel)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseAndSetDiskPartitionData", "", "", "Method called.");
		
		try
		{
			if(response != null && !response.equals(""))
			{
				// Splitting on \n alone leaves a trailing \r on CRLF output; the trim on each line
				// removes it before splitting into fields.
				String[] diskDataArray = response.split("\n");
				
				// first line is the header, skip it
				for(int index=1; index<diskDataArray.length; index++)
				{
					String line = diskDataArray[index].trim();
					if(line != null && !line.equals(""))
					{
						// A limit of 6 yields at most six fields, so whitespace inside the mount
						// point stays in the last field instead of making extra columns.
						String[] lineArray = line.split("\\s+", 6);
						// Short lines and ERROR/DEBUG diagnostic lines are skipped. The sixth
						// field, including any spaces in it, is taken as the mount point.
						if(lineArray.length >= 6 && !lineArray[0].startsWith("ERROR") && !lineArray[0].startsWith("DEBUG"))
						{
							String partition = lineArray[5].trim();
							String disKey = null;
							// Mount points rejected by isFilter leave disKey null, and the whole
							// row is then ignored.
							if(partition != null && !partition.equals("") && isFilter(partition))
							{
								disKey = handle + ">" + partition;
								// A mount point seen earlier in the same output reuses its model,
								// so later rows for it overwrite the earlier values one column at
								// a time.
								if(parseCFStatsDataMap.get(disKey) == null)
								{
									diskModel = new CLoudFoundryDIskModel();
								}
								else
								{
									diskModel = (CLoudFoundryDIskModel) parseCFStatsDataMap.get(disKey);
								}
							}
							
							if(disKey != null)
							{
								// With six fields this visits indexes 1 to 4, the numeric columns;
								// index 0 (filesystem) and index 5 (mount point) are never parsed
								// as numbers.
								for(int innerIndex=1; innerIndex<lineArray.length-1; innerIndex++)
								{
									// A non-numeric column is skipped; the other columns and
									// lines are still parsed.
									double value;
									try
									{
										value = Double.parseDouble(lineArray[innerIndex]);
									}
									catch(NumberFormatException nfe)
									{
										continue;
									}
									
									// For the row "/dev/sda1 120439 39438 74841 35
									// /tmp/garden-init", the model under handle>/tmp/garden-init
									// gets size 120439, used 39438, available 74841 and used
									// percent 35.
									if(innerIndex == 1)
									{
										diskModel.setDiskSize(value);
									}
									else if(innerIndex == 2)
									{
										diskModel.setDiskUsed(value);
									}
									else if(innerIndex == 3)
									{
										diskModel.setDiskAvailable(value);
									}
									else if(innerIndex == 4)
									{
										diskModel.setDiskUsedPct(value);
									}
								}
								// Stored again even when the model came from the map, which is
								// harmless because it is the same object.
								parseCFStatsDataMap.put(disKey, diskModel);
							}
						}
					}
				}
			}
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "parseAndSetIOData", "", "", "Succesfully parse disk partition data for statsType = " + configuration.getStatsType());
			
		}
		catch(Exception ex)
		{
			// An exception stops all remaining rows, but entries already put stay in the map, so
			// call() can return a partial result.
			httpObj.logEvent("Major", httpObj.getEventRespMsg("Exception caught in while parsing disk partition data. Exception = " + ex.toString()));
			cmonLog.stackTraceLog(className, "parseAndSetDiskPartitionData", "", "", "Exception caught in while parsing disk partition data. Exception = ", ex);
		}
	}
	
	/**
	 * Returns false for mount points that should be excluded. The checks are plain prefix matches:
	 * "/dev", "/dev/shm" and "/devices" are all rejected, as is anything under /run or /boot,
	 * while "/" and "/tmp/garden-init" are kept.
	 */
	private boolean isFilter(String mountedOn)
	{	
		if(mountedOn.startsWith("/dev") || mountedOn.startsWith("/run") || mountedOn.startsWith("/boot"))
			return false;
		else
			return true;		
	}

/**
 * this method is used for parsing IO data. 
 * @param response
 * @param parseCFStatsDataMap
 * @param ioModel
 * @param totalIOModel
 */
	private void parseAndSetIOData(String response, HashMap<String,CFModel> parseCFStatsDataMap, CloudFoundryIOModel ioModel, CloudFoundryIOModel totalIOModel)
	{
		// Each input line has the form device, operation, bytes. The bytes are set on the device's
		// model and also added to the matching total in totalIOModel; lines with fewer than three
		// fields, such as a bare "Total n" line, are skipped.
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseAndSetIOData", "", "", "Method called.");
		try
		{
			if(response != null && !response.equals(""))
			{
				//8:0 Read 262144
				//10:64 Write 45678
				String[] lineByLine = response.split("\n");
				for(String line : lineByLine)
				{
					line = line.trim();
					if(line != null && !line.equals(""))
					{
						String[] valuesArray = line.split("\\s+");
						double value = 0;
						// Lines whose first field starts with ERR or DEB are diagnostic output and
						// are skipped whatever their length.
						if(valuesArray.length >= 3 && !valuesArray[0].startsWith("ERR") && !valuesArray[0].startsWith("DEB"))
						{
							String datavaluesArr = valuesArray[0].trim();
							String key = null;
							if(datavaluesArr != null && !datavaluesArr.equals(""))
							{
								// The colon in a major:minor device id is turned into an
								// underscore, so "8:0" becomes the key handle>8_0.
								datavaluesArr = datavaluesArr.replace(":", "_");
								key = handle + ">" + datavaluesArr;
								// Lines for one device share one model, so its Read, Write, Sync,
								// Async and Total lines all fill the same object.
								if(parseCFStatsDataMap.get(key) == null)
								{
									ioModel = new CloudFoundryIOModel();
								}
								else
								{
									ioModel = (CloudFoundryIOModel) parseCFStatsDataMap.get(key);
								}
							}
							String dataReadType = valuesArray[1].trim();
							// A non-numeric third field throws NumberFormatException, which ends
							// parsing of every remaining line through the catch below.
							value = Double.parseDouble(valuesArray[2].trim());
							if(dataReadType.equalsIgnoreCase("Read"))
							{
								// A NaN total is replaced rather than added to, because NaN plus
								// any value stays NaN. Reads of 262144 on 8:0 and 49336320 on 7:0
								// give a total of 49598464.
								if(!Double.isNaN(totalIOModel.getReadBytes()))
									totalIOModel.setReadBytes(totalIOModel.getReadBytes() + value);
								else
									totalIOModel.setReadBytes(value);
								// The device value is set, not added, so a repeated Read line for
								// the same device keeps only the last value, while the total
								// counts both.
								ioModel.setReadBytes(value);
							}
							else if(dataReadType.equalsIgnoreCase("Write"))
							{
								if(!Double.isNaN(totalIOModel.getWriteBytes()))
									totalIOModel.setWriteBytes(totalIOModel.getWriteBytes() + value);
								else
									totalIOModel.setWriteBytes(value);
								ioModel.setWriteBytes(value);
							}
							else if(dataReadType.equalsIgnoreCase("Sync"))
							{
								if(!Double.isNaN(totalIOModel.getSyncBytes()))
									totalIOModel.setSyncBytes(totalIOModel.getSyncBytes() + value);
								else
									totalIOModel.setSyncBytes(value);
								ioModel.setSyncBytes(value);
							}
							else if(dataReadType.equalsIgnoreCase("Async"))
							{
								if(!Double.isNaN(totalIOModel.getAsyncBytes()))
									totalIOModel.setAsyncBytes(totalIOModel.getAsyncBytes() + value);
								else
									totalIOModel.setAsyncBytes(value);
								ioModel.setAsyncBytes(value);
							}
							else if(dataReadType.equalsIgnoreCase("Total"))
							{
								if(!Double.isNaN(totalIOModel.getIOBytes()))
									totalIOModel.setIOBytes(totalIOModel.getIOBytes() + value);
								else
									totalIOModel.setIOBytes(value);
								ioModel.setIOBytes(value);
							}
							// The model is stored even when the operation word matches no branch,
							// so an unknown operation still creates an entry for its device.
							parseCFStatsDataMap.put(key, ioModel);
						}
					}
				}
			}
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "parseAndSetIOData", "", "", "Succesfully parse io data for statsType = " + configuration.getStatsType());
			
		}
		catch(Exception ex)
		{
			// Entries already put before the failure stay in the map, and call() still adds
			// AllDevices and returns it.
			httpObj.logEvent("Major", httpObj.getEventRespMsg("Exception caught in while parsing IO data. Exception = " + ex));
			cmonLog.stackTraceLog(className, "parseAndSetIOData", "", "", "Exception caught in while parsing IO data. Exception = ", ex);
		}
	}

/**
 * this method is used for parsing Memory data. 
 * @param json
 * @param parseCFStatsDataMap
 * @param cfModel
 * @param handle
 */
	private void parseAndSetMemoryData(JSONObject json, HashMap<String,CFModel> parseCFStatsDataMap, CFMetricModel cfModel, String handle)
	{
		// Copies each known counter from the MemoryStat, CPUStat, DiskStat, NetworkStat and
		// PidStat sections into one CFMetricModel. Missing sections and missing keys leave those
		// fields untouched.
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseAndFillMemoryData", "", "", "Method called.");
		try
		{
			// A missing MemoryStat section skips all memory fields, but the remaining sections are
			// still read.
			JSONObject memoryStat = (JSONObject) json.get("MemoryStat");
			String value;
			if(memoryStat != null)
			{
				// String.valueOf turns a missing key into the text "null", which the check below
				// skips; a number such as 30867456 is parsed to the double 3.0867456E7.
				value = String.valueOf(memoryStat.get("active_anon"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setActive_anon(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_active_anon"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_active_anon(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("inactive_anon"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setInactive_anon(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_inactive_anon"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_inactive_anon(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("active_file"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setActive_file(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_active_file"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_active_file(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("inactive_file"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setInactive_files(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_inactive_file"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_inactive_file(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("mapped_file"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setMapped_file(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_mapped_file"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_mapped_file(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("pgfault"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setPgfault(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_pgfault"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_pgfault(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("pgmajfault"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setPgmajfault(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_pgmajfault"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_pgmajfault(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("pgpgin"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setPgpgin(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_pgpgin"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_pgpgin(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("pgpgout"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setPgpgout(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_pgpgout"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_pgpgout(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("rss"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setRss(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_rss"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_rss(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("unevictable"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setUnevictable(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_unevictable"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_unevictable(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("swap"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setSwap(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_swap"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_swap(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("TotalUsageTowardLimit"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotalUsageTowardLimit(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("hierarchical_memory_limit"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setHierarchical_limit(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("hierarchical_memsw_limit"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setHierarchical_memsw_limit(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("cache"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setCache(Double.parseDouble(value));

				value = String.valueOf(memoryStat.get("total_cache"));
				if(value != null && !value.equals("") && !value.equals("null"))
					cfModel.setTotal_cache(Double.parseDouble(value));
			}

			// Unlike the memory section, each remaining section is looked up twice; a non-object
			// value fails the cast and ends parsing.
			if(json.get("CPUStat") != null)
			{
				JSONObject CPUStat = (JSONObject) json.get("CPUStat");
				if(CPUStat != null)
				{
					value = String.valueOf(CPUStat.get("Usage"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setUsage(Double.parseDouble(value));

					value = String.valueOf(CPUStat.get("User"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setUser(Double.parseDouble(value));

					value = String.valueOf(CPUStat.get("System"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setSystem(Double.parseDouble(value));
				}
			}

			if(json.get("DiskStat") != null)
			{
				JSONObject DiskStat = (JSONObject) json.get("DiskStat");
				if(DiskStat != null)
				{
					value = String.valueOf(DiskStat.get("TotalBytesUsed"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setTotalBytesUsed(Double.parseDouble(value));

					value = String.valueOf(DiskStat.get("TotalInodesUsed"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setTotalInodesUsed(Double.parseDouble(value));

					value = String.valueOf(DiskStat.get("ExclusiveBytesUsed"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setExclusiveBytesUsed(Double.parseDouble(value));

					value = String.valueOf(DiskStat.get("ExclusiveInodesUsed"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setExclusiveInodesUsed(Double.parseDouble(value));
				}
			}

			if(json.get("NetworkStat") != null)
			{
				JSONObject NetworkStat = (JSONObject) json.get("NetworkStat");
				if(NetworkStat != null)
				{
					value = String.valueOf(NetworkStat.get("RxBytes"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setRxBytes(Double.parseDouble(value));

					value = String.valueOf(NetworkStat.get("TxBytes"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setTxBytes(Double.parseDouble(value));
				}
			}

			if(json.get("PidStat") != null)
			{
				JSONObject PidStat = (JSONObject) json.get("PidStat");
				if(PidStat != null)
				{
					value = String.valueOf(PidStat.get("Current"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setCurrent(Double.parseDouble(value));

					value = String.valueOf(PidStat.get("Max"));
					if(value != null && !value.equals("") && !value.equals("null"))
						cfModel.setMax(Double.parseDouble(value));
				}
			}
			// Put only after every section parses; any exception above skips it, and the handle
			// has no entry at all.
			parseCFStatsDataMap.put(handle, cfModel);
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "parseAndFillMemoryData", "", "", "Succesfully parse memory data for statsType = " + configuration.getStatsType());
		}
		catch(Exception ex)
		{
			// The event text gives only the stats type, not the exception; the detail is in the
			// stack-trace log.
			httpObj.logEvent("Major", httpObj.getEventRespMsg("Exception occured while parssing memory data. statsType = " + configuration.getStatsType()));	
			cmonLog.stackTraceLog(className, "parseAndFillMemoryData", "", "", "Exception occured while parssing memory data. statsType = " + configuration.getStatsType(), ex);
		}
	}
}
