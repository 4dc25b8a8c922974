/*
 * Collects one container's metrics as a Callable, choosing by the configured stats type between a
 * JSON stats command, a block I/O command and a disk usage command. call runs that command, or
 * takes a fixed sample text when the shared dummyData flag is set, and hands the text to one of
 * three private parsers. Each parser writes model objects into a HashMap created by call: the
 * memory entry is keyed by the handle alone, and I/O and disk entries by the handle, ">" and a
 * device or mount name. call returns that map, or null when a response is null, the JSON parses to
 * null, or an exception escapes to it. Debug messages are written only when the log's debug level
 * is above INFO.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import java.util.HashMap;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One instance serves one container handle; the map it returns is built fresh on each call, so
 * instances share no parsed state.
 */
public class CFCallableService implements Callable<HashMap<String,CFModel>> {

	/**
	 * The command here is run only for the "ALL" stats type; the I/O and disk commands come from
	 * the configuration instead.
	 */
	private String cfContainerMetricsCmd, className = "CFCallableService";
	/**
	 * The handle is the key, or the key prefix, of every map entry; the separator joins it to a
	 * device or mount name, e.g. handle ">" "8_0".
	 */
	private String handle, vecSeparator = ">";
	protected CmonLog cmonLog;
	protected CmonUtils cmonUtils;
	CloudFoundaryConfiguration configuration;
	static int urlId = 1;

	/**
	 * Only stores its arguments; nothing is run or parsed until call.
	 */
	public CFCallableService(String cfContainerMetricsCmd, String handle, CmonLog cmonLog, CmonUtils cmonUtils, CloudFoundaryConfiguration configuration) {

		this.cfContainerMetricsCmd = cfContainerMetricsCmd;
		this.handle = handle;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.configuration = configuration;
	}

	/**
	 * The stats type is compared case-sensitively against "ALL" and "IO" but without case against
	 * "DISK". Any other value skips all three branches and returns an empty map, not null. An
	 * exception anywhere, a null stats type included, is logged and turns into a null result.
	 */
	@Override
	public HashMap<String, CFModel> call() throws Exception {
		if (cmonLog.debugLevel > CmonLog.INFO)
			cmonLog.debugLogAlways(className, "call", "", "", "Method called.");
		
		// Shared output map that the chosen parser fills in place.
		HashMap<String, CFModel> containerMetricTable = new HashMap<String, CFModel>();
		try {
			String metricsCmdResponse = null;

			// "ALL": the command prints one JSON object whose nested stat groups all go into one
			// CFMetricModel.
			if (configuration.getStatsType().equals("ALL")) 
			{

				CFMetricModel containerMetricModel = new CFMetricModel();

				JSONParser parser = new JSONParser();
				// With the flag set no command runs, so the parsing can be exercised without a
				// live container.
				if (cm_cloud_foundary_ex_stats.dummyData) {
					metricsCmdResponse = "{\"MemoryStat\":{\"active_anon\":30867456,\"active_file\":9981952,\"cache\":19570688,\"hierarchical_memory_limit\":4328521728,\"inactive_anon\":32460800,\"inactive_file\":9584640,\"mapped_file\":8450048,\"pgfault\":59659,\"pgmajfault\":866,\"pgpgin\":66304,\"pgpgout\":46066,\"rss\":63324160,\"total_active_anon\":30867456,\"total_active_file\":9981952,\"total_cache\":19570688,\"total_inactive_anon\":32460800,\"total_inactive_file\":9584640,\"total_mapped_file\":8450048,\"total_pgfault\":59659,\"total_pgmajfault\":866,\"total_pgpgin\":66304,\"total_pgpgout\":46066,\"total_rss\":63324160,\"total_unevictable\":0,\"unevictable\":0,\"swap\":471040,\"hierarchical_memsw_limit\":4328521728,\"total_swap\":471040,\"TotalUsageTowardLimit\":73310208},\"CPUStat\":{\"Usage\":8665128747,\"User\":3920000000,\"System\":3790000000},\"DiskStat\":{\"TotalBytesUsed\":650776791,\"TotalInodesUsed\":0,\"ExclusiveBytesUsed\":110592,\"ExclusiveInodesUsed\":0},\"NetworkStat\":{\"RxBytes\":0,\"TxBytes\":0},\"PidStat\":{\"Current\":43,\"Max\":1024},\"Age\":944924045138,\"CPUEntitlement\":243055067124}";
				} else
				{
					metricsCmdResponse = cmonUtils.getRunCommandOutput(cfContainerMetricsCmd, null);
				}
				if (cmonLog.debugLevel > CmonLog.INFO)
					cmonLog.debugLogAlways(className, "call", "", "", "response for metricCmd = " + metricsCmdResponse);

				// The cast fails with ClassCastException when the text is a JSON array; that lands
				// in the catch below and yields null.
				JSONObject json = (JSONObject) parser.parse(metricsCmdResponse);
				// The parser returns null for the JSON literal null, which is treated like a
				// missing response.
				if (json == null)
					return null;

				// The memory parser catches its own errors, so a bad field leaves the map empty
				// and call still returns it rather than null.
				parseAndSetMemoryData(json, containerMetricTable, containerMetricModel, handle);

				return containerMetricTable;
			} 
			else if (configuration.getStatsType().equals("IO")) 
			{
				// "IO": each output line has a device, a stat name and a byte count; per-device
				// models plus an all-devices sum are built.
				if (cmonLog.debugLevel > CmonLog.INFO)
					cmonLog.debugLogAlways(className, "call", "", "", "Method called for IO stats.");

				// Left null on purpose: the parser creates or looks up a model per line and
				// assigns it there.
				CloudFoundryIOModel ioContainerMetricModel = null;
				CloudFoundryIOModel allDeviceIOContainerMetricModel = new CloudFoundryIOModel();
				// "$sh" is replaced before "$handle", each occurrence of both, so the configured
				// template decides where the unique id and the handle go.
				String metricsIOCmd = configuration.getIoCmd().replace("$sh", CFGenericContainerParser.getUniqIdForCmd()).replace("$handle", handle);

				if (cmonLog.debugLevel > CmonLog.INFO)
					cmonLog.debugLogAlways(className, "call", "", "", "Command after replace handle. CMd =" + metricsIOCmd);

				if (cm_cloud_foundary_ex_stats.dummyData) {
					metricsCmdResponse = "8:0 Read 262144\r\n" + 
							"8:0 Write 0\r\n" + 
							"8:0 Sync 262144\r\n" + 
							"8:0 Async 0\r\n" + 
							"8:0 Total 262144\r\n" + 
							"7:0 Read 49336320\r\n" + 
							"7:0 Write 0\r\n" + 
							"7:0 Sync 49336320\r\n" + 
							"7:0 Async 0\r\n" + 
							"7:0 Total 49336320\r\n" + 
							"Total 49598464\r\n" + 
							"ERROR ahd hvhkd";
				} else
				{
					metricsCmdResponse = cmonUtils.getRunCommandOutput(metricsIOCmd, null);
				}
				if (cmonLog.debugLevel > CmonLog.INFO)
					cmonLog.debugLogAlways(className, "call", "", "", "response for ioCmd = " + metricsCmdResponse);

				// A null response returns null without adding even the all-devices entry.
				if (metricsCmdResponse == null)
					return null;

				// The all-devices model is filled as a running sum across every device line.
				parseAndSetIOData(metricsCmdResponse, containerMetricTable, ioContainerMetricModel, allDeviceIOContainerMetricModel);
				// Added after parsing whatever it holds, so this entry is present even when the
				// parser stopped part way through on an error.
				containerMetricTable.put(handle + vecSeparator + "AllDevices", allDeviceIOContainerMetricModel);
				return containerMetricTable;
			} 
			else if (configuration.getStatsType().equalsIgnoreCase("DISK")) 
			{
				// "DISK": the command prints a df-like table, one mount per row after a header
				// line.
				if (cmonLog.debugLevel > CmonLog.INFO)
					cmonLog.debugLogAlways(className, "call", "", "", "Method called for Disk Stats.");
				
				// Left null; the parser assigns a new or existing model for each row.
				CLoudFoundryDIskModel dISkContainerMetricModel = null;
				// Same substitution as for the I/O command, but from the disk template.
				String metricsDiskCmd = configuration.getDiskCmd().replace("$sh", CFGenericContainerParser.getUniqIdForCmd()).replace("$handle", handle);

				if (cmonLog.debugLevel > CmonLog.INFO)
					cmonLog.debugLogAlways(className, "call", "", "", "Command after replace handle. CMd =" + metricsDiskCmd);

				if (cm_cloud_foundary_ex_stats.dummyData) 
					metricsCmdResponse = "Filesystem     1M-blocks  Used Available Use Mounted on\r\n" + 
							"overlay              404     1       404   1 /\r\n" + 
							"tmpfs               8008     0      8008   0 /dev\r\n" + 
							"tmpfs               8008     0      8008   0 /dev/shm\r\n" + 
							"/dev/sda1         120439 39438     74841  35 /tmp/garden-init\r\n" + 
							"tmpfs               8008     0      8008   0 /sys/fs/cgroup\r\n" + 
							"tmpfs                  3     1         3   1 /etc/cf-instance-credentials\r\n" + 
							"tmpfs                 64     0        64   0 /dev/tty\r\n" + 
							"tmpfs               8008     0      8008   0 /sys/firmware";
				else
				{
					metricsCmdResponse = cmonUtils.getRunCommandOutput(metricsDiskCmd, null);
				}

				// A non-null response always returns the map, even when every row was skipped and
				// it stays empty.
				if (metricsCmdResponse != null) {

					parseAndSetDiskPartitionData(metricsCmdResponse, containerMetricTable, dISkContainerMetricModel);
					return containerMetricTable;
				} else
					return null;

			}
		} catch (Exception e) {
			// The whole poll is dropped: callers get null, not a partly filled map.
			cmonLog.stackTraceLog(className, "call", "", "", "Exception caught in while parsing data. Exception = ", e);

			return null; // If Error happen while parsing input fields than no need to parse after it
		}
		// Reached only when the stats type matched none of the three branches.
		return containerMetricTable;
	}

	/**
	 * Reads rows of size, used, available, percent used and mount point, and stores one model per
	 * mount under handle ">" mount. The first line is always skipped as a header, so output
	 * without a header loses its first mount. Errors are logged here, not thrown, keeping the rows
	 * parsed before the failure.
	 */
	private void parseAndSetDiskPartitionData(String metricsCmdResponse, HashMap<String, CFModel> containerMetricTable, CLoudFoundryDIskModel dISkContainerMetricModel) {
		if (cmonLog.debugLevel > CmonLog.INFO)
			cmonLog.debugLogAlways(className, "parseAndSetDiskPartitionData", "", "", "Method called.");

		try {

			// An empty response adds nothing and still counts as success.
			if (metricsCmdResponse != null && !metricsCmdResponse.equals("")) {
				// Splitting on "\n" alone leaves a "\r" at the end of CRLF lines; the trim below
				// removes it.
				String disconutputarr[] = metricsCmdResponse.split("\n");

				// Starts at 1 to pass over the header row.
				for (int i = 1; i < disconutputarr.length; i++) {
					String disktemp = disconutputarr[i].trim();
					if (disktemp == null || disktemp.equals(""))
						continue;

					// At most six fields, so a mount point with spaces stays whole in the last one.
					String diskvalue[] = disktemp.split("\\s+", 6);

					// Rows with fewer than six columns cannot hold a mount point and are ignored.
					if (diskvalue.length < 6)
						continue;

					// Lines starting with ERROR or DEBUG are messages mixed into the output, not
					// table rows.
					if (diskvalue[0].startsWith("ERROR") || diskvalue[0].startsWith("DEBUG"))
						continue;

					// The sixth column is the mount point, e.g. "/tmp/garden-init" from "/dev/sda1
					// 120439 39438 74841 35 /tmp/garden-init".
					String deviceName = diskvalue[5].trim();
					String key = null;
					if (deviceName != null && !deviceName.equals("")) {
						// isFilter returns true for mounts to keep; "/dev", "/dev/shm" and other
						// system mounts return false and are skipped.
						if (!isFilter(deviceName)) {
							continue;
						}
						// A mount seen again in the same response reuses its model, so the later
						// row's values overwrite the earlier ones.
						key = handle + vecSeparator + deviceName;
						//getting model object from container table
						if (containerMetricTable.get(key) == null) 
							dISkContainerMetricModel = new CLoudFoundryDIskModel();
						 else 
							dISkContainerMetricModel = (CLoudFoundryDIskModel) containerMetricTable.get(key);
					}
					
					if (key != null) {

						// Columns 1 to 4 map to size, used, available and percent used; column 5,
						// the mount, is the key, not a value.
						for (int j = 1; j < diskvalue.length - 1; j++)//Value of last index is not used
						{
							// A non-numeric column is skipped; the other columns and rows are still parsed.
							double value;
							try {
								// A value like "35%" fails here, so only that column is skipped
								// and percent used stays unset for the row.
								value = Double.parseDouble(diskvalue[j]);
							} catch (NumberFormatException nfe) {
								continue;
							}

							// Traced on the row above: size 120439, used 39438, available 74841,
							// percent used 35, under key handle ">" "/tmp/garden-init".
							if (j == 1) {

								dISkContainerMetricModel.setDiskSize(value);
							} else if (j == 2) {
								dISkContainerMetricModel.setDiskUsed(value);
							} else if (j == 3) {

								dISkContainerMetricModel.setDiskAvailable(value);
							} else if (j == 4) {
								dISkContainerMetricModel.setDiskUsedPct(value);
							}
						}
						// The model is put back even when no column parsed, so a kept mount always
						// gets an entry.
						containerMetricTable.put(key, dISkContainerMetricModel);
					}
				}
			}
			if (cmonLog.debugLevel > CmonLog.INFO)
				cmonLog.debugLogAlways(className, "parseAndSetIOData", "", "", "Succesfully parse disk partition data for statsType = " + configuration.getStatsType());
		} catch (Exception e) {

			// Rows parsed before the failure stay in the map that call returns.
			cmonLog.stackTraceLog(className, "parseAndSetDiskPartitionData", "", "", "Exception caught in while parsing disk partition data. Exception = ", e);

		}

	}

	/**
	 * Despite the name, true means keep: only mount points starting with "/dev", "/run" or "/boot"
	 * are rejected. The check is a prefix test, so "/devices" or "/runtime" would be rejected too.
	 */
	private boolean isFilter(String deviceName) {

		if (deviceName.startsWith("/dev") || deviceName.startsWith("/run") || deviceName.startsWith("/boot"))
			return false;
		return true;

	}

	/**
	 * Each line is "device stat bytes"; the per-device model gets the byte count for that stat,
	 * and the all-devices model adds it to its sum. Stats are matched without case against Read,
	 * Write, Sync, Async and Total; other stat names still create an entry for the device but set
	 * nothing. Errors are logged here and stop the remaining lines.
	 */
	private void parseAndSetIOData(String metricsIOCmdResponse, HashMap<String, CFModel> containerMetricTable, CloudFoundryIOModel iOContainerMetricModel, CloudFoundryIOModel allDeviceIOContainerMetricModel) {
		if (cmonLog.debugLevel > CmonLog.INFO)
			cmonLog.debugLogAlways(className, "parseAndSetIOData", "", "", "Method called.");

		try {

			// An empty response leaves both the map and the all-devices model untouched.
			if (metricsIOCmdResponse != null && !metricsIOCmdResponse.equals("")) {
				String ntemp = metricsIOCmdResponse;
				String metricsIOCmdResponseArr[] = ntemp.split("\n");
				for (String ioTemp : metricsIOCmdResponseArr) {

					// Trimming drops the "\r" left by splitting CRLF output on "\n".
					ioTemp = ioTemp.trim();
					if (ioTemp == null || ioTemp.equals(""))
						continue;

					// Splits on runs of whitespace, so column widths in the output do not matter.
					String ifaceKeyArr[] = ioTemp.split("\\s+");

					// Needs device, stat and value; a two-token summary such as "Total 49598464"
					// is skipped, and the all-devices total is summed from the device lines
					// instead.
					if (ifaceKeyArr.length < 3)
						continue;

					// Only the prefixes "ERR" and "DEB" are checked, so any first token starting
					// that way is skipped, including a three-token "ERROR ..." message that would
					// otherwise be read as a device line.
					if (ifaceKeyArr[0].startsWith("ERR") || ifaceKeyArr[0].startsWith("DEB"))
						continue;
					double value = 0.0;

					String deviceName = ifaceKeyArr[0].trim();
					String key = null;
					if (deviceName != null && !deviceName.equals("")) {
						// The major:minor device "8:0" becomes "8_0", giving the key handle ">"
						// "8_0".
						deviceName = deviceName.replace(":", "_");
						key = handle + vecSeparator + deviceName;
						//getting model object from container table
						if (containerMetricTable.get(key) == null) 
							iOContainerMetricModel = new CloudFoundryIOModel();
						 else 
							iOContainerMetricModel = (CloudFoundryIOModel) containerMetricTable.get(key);
					}
					//Removal of spaces from value
					String stat = ifaceKeyArr[1].trim();
					// A non-numeric value throws here; the catch ends the loop, and only lines
					// before it are kept.
					double statValue = Double.parseDouble(ifaceKeyArr[2].trim());

					if (stat.equalsIgnoreCase("Read")) {
						// A NaN sum counts as not yet set, so the first value replaces it; adding
						// to NaN would keep it NaN for good. Example: Read 262144 on 8:0 then Read
						// 49336320 on 7:0 gives an all-devices read of 49598464, provided the sum
						// starts as NaN or 0.
						if (!Double.isNaN(allDeviceIOContainerMetricModel.getReadBytes()))
							allDeviceIOContainerMetricModel.setReadBytes(allDeviceIOContainerMetricModel.getReadBytes() + statValue);
						else
							allDeviceIOContainerMetricModel.setReadBytes(statValue);

						// The per-device value is set, not added, so a repeated stat for the same
						// device keeps only the last line while the all-devices sum counts both.
						iOContainerMetricModel.setReadBytes(statValue);

					} else if (stat.equalsIgnoreCase("Write")) {

						if (!Double.isNaN(allDeviceIOContainerMetricModel.getWriteBytes()))
							allDeviceIOContainerMetricModel.setWriteBytes(allDeviceIOContainerMetricModel.getWriteBytes() + statValue);
						else
							allDeviceIOContainerMetricModel.setWriteBytes(statValue);

						iOContainerMetricModel.setWriteBytes(statValue);

					} else if (stat.equalsIgnoreCase("Sync")) {

						if (!Double.isNaN(allDeviceIOContainerMetricModel.getSyncBytes()))
							allDeviceIOContainerMetricModel.setSyncBytes(allDeviceIOContainerMetricModel.getSyncBytes() + statValue);
						else
							allDeviceIOContainerMetricModel.setSyncBytes(statValue);

						iOContainerMetricModel.setSyncBytes(statValue);

					} else if (stat.equalsIgnoreCase("Async")) {

						if (!Double.isNaN(allDeviceIOContainerMetricModel.getAsyncBytes()))
							allDeviceIOContainerMetricModel.setAsyncBytes(allDeviceIOContainerMetricModel.getAsyncBytes() + statValue);
						else
							allDeviceIOContainerMetricModel.setAsyncBytes(statValue);

						iOContainerMetricModel.setAsyncBytes(statValue);

					} else if (stat.equalsIgnoreCase("Total")) {

						if (!Double.isNaN(allDeviceIOContainerMetricModel.getIOBytes()))
							allDeviceIOContainerMetricModel.setIOBytes(allDeviceIOContainerMetricModel.getIOBytes() + statValue);
						else
							allDeviceIOContainerMetricModel.setIOBytes(statValue);

						iOContainerMetricModel.setIOBytes(statValue);

					}

					// The model fetched or created for this device is stored back under its key
					// after each line.
					containerMetricTable.put(key, iOContainerMetricModel);
				}

			}
			if (cmonLog.debugLevel > CmonLog.INFO)
				cmonLog.debugLogAlways(className, "parseAndSetIOData", "", "", "Succesfully parse io data for statsType = " + configuration.getStatsType());
		} catch (Exception e) {
			// The all-devices entry is still added by call after this returns.
			cmonLog.stackTraceLog(className, "parseAndSetIOData", "", "", "Exception caught in while parsing IO data. Exception = ", e);
		}
	}

	/**
	 * Copies the known numeric fields of the MemoryStat, CPUStat, DiskStat, NetworkStat and
	 * PidStat groups into one model and stores it under the handle alone, with no separator. A
	 * missing group or field is skipped. Any field that fails to parse ends the whole method
	 * before the put, so no memory entry is stored at all.
	 */
	private void parseAndSetMemoryData(JSONObject json, HashMap<String, CFModel> containerMetricTable, CFMetricModel containerMetricModel, String handle) {
		if (cmonLog.debugLevel > CmonLog.INFO)
			cmonLog.debugLogAlways(className, "parseAndFillMemoryData", "", "", "Method called.");

		try {
			// Unlike the groups below this is cast before any null check; a non-object value
			// throws ClassCastException and ends the method.
			JSONObject memoryStatJobj = (JSONObject) json.get("MemoryStat");
			if (memoryStatJobj != null) {

				// String.valueOf turns a missing key into the text "null", which is why each field
				// is also compared with "null" before parsing.
				String active_anon = String.valueOf(memoryStatJobj.get("active_anon"));
				// Numbers are read through their text form into doubles, so a value like
				// 4328521728 fits where an int would overflow.
				if (active_anon != null && !active_anon.equals("") && !active_anon.equals("null"))
					containerMetricModel.setActive_anon(Double.parseDouble(active_anon));

				String total_active_anon = String.valueOf(memoryStatJobj.get("total_active_anon"));
				if (total_active_anon != null && !total_active_anon.equals("") && !total_active_anon.equals("null"))
					containerMetricModel.setTotal_active_anon(Double.parseDouble(total_active_anon));

				String inactive_anon = String.valueOf(memoryStatJobj.get("inactive_anon"));
				if (inactive_anon != null && !inactive_anon.equals("") && !inactive_anon.equals("null"))
					containerMetricModel.setInactive_anon(Double.parseDouble(inactive_anon));

				String total_inactive_anon = String.valueOf(memoryStatJobj.get("total_inactive_anon"));
				if (total_inactive_anon != null && !total_inactive_anon.equals("") && !total_inactive_anon.equals("null"))
					containerMetricModel.setTotal_inactive_anon(Double.parseDouble(total_inactive_anon));

				String active_file = String.valueOf(memoryStatJobj.get("active_file"));
				if (active_file != null && !active_file.equals("") && !active_file.equals("null"))
					containerMetricModel.setActive_file(Double.parseDouble(active_file));

				String total_active_file = String.valueOf(memoryStatJobj.get("total_active_file"));
				if (total_active_file != null && !total_active_file.equals("") && !total_active_file.equals("null"))
					containerMetricModel.setTotal_active_file(Double.parseDouble(total_active_file));

				String inactive_file = String.valueOf(memoryStatJobj.get("inactive_file"));
				// The inactive_file value is passed to setInactive_files.
				if (inactive_file != null && !inactive_file.equals("") && !inactive_file.equals("null"))
					containerMetricModel.setInactive_files(Double.parseDouble(inactive_file));

				String total_inactive_file = String.valueOf(memoryStatJobj.get("total_inactive_file"));
				if (total_inactive_file != null && !total_inactive_file.equals("") && !total_inactive_file.equals("null"))
					containerMetricModel.setTotal_inactive_file(Double.parseDouble(total_inactive_file));

				String mapped_file = String.valueOf(memoryStatJobj.get("mapped_file"));
				if (mapped_file != null && !mapped_file.equals("") && !mapped_file.equals("null"))
					containerMetricModel.setMapped_file(Double.parseDouble(mapped_file));

				String total_mapped_file = String.valueOf(memoryStatJobj.get("total_mapped_file"));
				if (total_mapped_file != null && !total_mapped_file.equals("") && !total_mapped_file.equals("null"))
					containerMetricModel.setTotal_mapped_file(Double.parseDouble(total_mapped_file));

				String pgfault = String.valueOf(memoryStatJobj.get("pgfault"));
				if (pgfault != null && !pgfault.equals("") && !pgfault.equals("null"))
					containerMetricModel.setPgfault(Double.parseDouble(pgfault));

				String total_pgfault = String.valueOf(memoryStatJobj.get("total_pgfault"));
				if (total_pgfault != null && !total_pgfault.equals("") && !total_pgfault.equals("null"))
					containerMetricModel.setTotal_pgfault(Double.parseDouble(total_pgfault));

				String pgmajfault = String.valueOf(memoryStatJobj.get("pgmajfault"));
				if (pgmajfault != null && !pgmajfault.equals("") && !pgmajfault.equals("null"))
					containerMetricModel.setPgmajfault(Double.parseDouble(pgmajfault));

				String total_pgmajfault = String.valueOf(memoryStatJobj.get("total_pgmajfault"));
				if (total_pgmajfault != null && !total_pgmajfault.equals("") && !total_pgmajfault.equals("null"))
					containerMetricModel.setTotal_pgmajfault(Double.parseDouble(total_pgmajfault));

				String pgpgin = String.valueOf(memoryStatJobj.get("pgpgin"));
				if (pgpgin != null && !pgpgin.equals("") && !pgpgin.equals("null"))
					containerMetricModel.setPgpgin(Double.parseDouble(pgpgin));

				String total_pgpgin = String.valueOf(memoryStatJobj.get("total_pgpgin"));
				if (total_pgpgin != null && !total_pgpgin.equals("") && !total_pgpgin.equals("null"))
					containerMetricModel.setTotal_pgpgin(Double.parseDouble(total_pgpgin));

				String pgpgout = String.valueOf(memoryStatJobj.get("pgpgout"));
				if (pgpgout != null && !pgpgout.equals("") && !pgpgout.equals("null"))
					containerMetricModel.setPgpgout(Double.parseDouble(pgpgout));

				String total_pgpgout = String.valueOf(memoryStatJobj.get("total_pgpgout"));
				if (total_pgpgout != null && !total_pgpgout.equals("") && !total_pgpgout.equals("null"))
					containerMetricModel.setTotal_pgpgout(Double.parseDouble(total_pgpgout));

				String rss = String.valueOf(memoryStatJobj.get("rss"));
				if (rss != null && !rss.equals("") && !rss.equals("null"))
					containerMetricModel.setRss(Double.parseDouble(rss));

				String total_rss = String.valueOf(memoryStatJobj.get("total_rss"));
				if (total_rss != null && !total_rss.equals("") && !total_rss.equals("null"))
					containerMetricModel.setTotal_rss(Double.parseDouble(total_rss));

				String unevictable = String.valueOf(memoryStatJobj.get("unevictable"));
				if (unevictable != null && !unevictable.equals("") && !unevictable.equals("null"))
					containerMetricModel.setUnevictable(Double.parseDouble(unevictable));

				String total_unevictable = String.valueOf(memoryStatJobj.get("total_unevictable"));
				if (total_unevictable != null && !total_unevictable.equals("") && !total_unevictable.equals("null"))
					containerMetricModel.setTotal_unevictable(Double.parseDouble(total_unevictable));

				String swap = String.valueOf(memoryStatJobj.get("swap"));
				if (swap != null && !swap.equals("") && !swap.equals("null"))
					containerMetricModel.setSwap(Double.parseDouble(swap));

				String total_swap = String.valueOf(memoryStatJobj.get("total_swap"));
				if (total_swap != null && !total_swap.equals("") && !total_swap.equals("null"))
					containerMetricModel.setTotal_swap(Double.parseDouble(total_swap));

				String TotalUsageTowardLimit = String.valueOf(memoryStatJobj.get("TotalUsageTowardLimit"));
				if (TotalUsageTowardLimit != null && !TotalUsageTowardLimit.equals("") && !TotalUsageTowardLimit.equals("null"))
					containerMetricModel.setTotalUsageTowardLimit(Double.parseDouble(TotalUsageTowardLimit));

				String hierarchical_memory_limit = String.valueOf(memoryStatJobj.get("hierarchical_memory_limit"));
				// The hierarchical_memory_limit value goes to setHierarchical_limit.
				if (hierarchical_memory_limit != null && !hierarchical_memory_limit.equals("") && !hierarchical_memory_limit.equals("null"))
					containerMetricModel.setHierarchical_limit(Double.parseDouble(hierarchical_memory_limit));

				String hierarchical_memsw_limit = String.valueOf(memoryStatJobj.get("hierarchical_memsw_limit"));
				if (hierarchical_memsw_limit != null && !hierarchical_memsw_limit.equals("") && !hierarchical_memsw_limit.equals("null"))
					containerMetricModel.setHierarchical_memsw_limit(Double.parseDouble(hierarchical_memsw_limit));

				String cache = String.valueOf(memoryStatJobj.get("cache"));
				if (cache != null && !cache.equals("") && !cache.equals("null"))
					containerMetricModel.setCache(Double.parseDouble(cache));

				String total_cache = String.valueOf(memoryStatJobj.get("total_cache"));
				if (total_cache != null && !total_cache.equals("") && !total_cache.equals("null"))
					containerMetricModel.setTotal_cache(Double.parseDouble(total_cache));

			}
			// Each remaining group is looked up, then fetched again and cast; a missing group is
			// skipped without affecting the others.
			if (json.get("CPUStat") != null) {
				JSONObject CPUStatJobj = (JSONObject) json.get("CPUStat");
				if (CPUStatJobj != null) {

					String usage = String.valueOf(CPUStatJobj.get("Usage"));
					if (usage != null && !usage.equals("") && !usage.equals("null"))
						containerMetricModel.setUsage(Double.parseDouble(usage));

					String user = String.valueOf(CPUStatJobj.get("User"));
					if (user != null && !user.equals("") && !user.equals("null"))
						containerMetricModel.setUser(Double.parseDouble(user));

					String system = String.valueOf(CPUStatJobj.get("System"));
					if (system != null && !system.equals("") && !system.equals("null"))
						containerMetricModel.setSystem(Double.parseDouble(system));

				}
			}
			if (json.get("DiskStat") != null) {
				JSONObject DiskStatJobj = (JSONObject) json.get("DiskStat");
				if (DiskStatJobj != null) {

					String TotalBytesUsed = String.valueOf(DiskStatJobj.get("TotalBytesUsed"));
					if (TotalBytesUsed != null && !TotalBytesUsed.equals("") && !TotalBytesUsed.equals("null"))
						containerMetricModel.setTotalBytesUsed(Double.parseDouble(TotalBytesUsed));

					String TotalInodesUsed = String.valueOf(DiskStatJobj.get("TotalInodesUsed"));
					if (TotalInodesUsed != null && !TotalInodesUsed.equals("") && !TotalInodesUsed.equals("null"))
						containerMetricModel.setTotalInodesUsed(Double.parseDouble(TotalInodesUsed));

					String ExclusiveBytesUsed = String.valueOf(DiskStatJobj.get("ExclusiveBytesUsed"));
					if (ExclusiveBytesUsed != null && !ExclusiveBytesUsed.equals("") && !ExclusiveBytesUsed.equals("null"))
						containerMetricModel.setExclusiveBytesUsed(Double.parseDouble(ExclusiveBytesUsed));

					String ExclusiveInodesUsed = String.valueOf(DiskStatJobj.get("ExclusiveInodesUsed"));
					if (ExclusiveInodesUsed != null && !ExclusiveInodesUsed.equals("") && !ExclusiveInodesUsed.equals("null"))
						containerMetricModel.setExclusiveInodesUsed(Double.parseDouble(ExclusiveInodesUsed));

				}
			}
			if (json.get("NetworkStat") != null) {
				JSONObject NetworkStatJobj = (JSONObject) json.get("NetworkStat");
				if (NetworkStatJobj != null) {

					String RxBytes = String.valueOf(NetworkStatJobj.get("RxBytes"));
					if (RxBytes != null && !RxBytes.equals("") && !RxBytes.equals("null"))
						containerMetricModel.setRxBytes(Double.parseDouble(RxBytes));

					String TxBytes = String.valueOf(NetworkStatJobj.get("TxBytes"));
					if (TxBytes != null && !TxBytes.equals("") && !TxBytes.equals("null"))
						containerMetricModel.setTxBytes(Double.parseDouble(TxBytes));

				}
			}
			if (json.get("PidStat") != null) {
				JSONObject PidStatJobj = (JSONObject) json.get("PidStat");
				if (PidStatJobj != null) {

					String Current = String.valueOf(PidStatJobj.get("Current"));
					if (Current != null && !Current.equals("") && !Current.equals("null"))
						containerMetricModel.setCurrent(Double.parseDouble(Current));

					String Max = String.valueOf(PidStatJobj.get("Max"));
					if (Max != null && !Max.equals("") && !Max.equals("null"))
						containerMetricModel.setMax(Double.parseDouble(Max));

				}
			}

			// Stored only after every group has been read, so the entry is always complete or
			// absent.
			containerMetricTable.put(handle, containerMetricModel);

			if (cmonLog.debugLevel > CmonLog.INFO)
				cmonLog.debugLogAlways(className, "parseAndFillMemoryData", "", "", "Succesfully parse memory data for statsType = " + configuration.getStatsType());

		} catch (Exception e) {
			// The map stays without a memory entry; call returns it empty, not null.
			cmonLog.stackTraceLog(className, "parseAndFillMemoryData", "", "", "Exception occured while parssing memory data. statsType = " + configuration.getStatsType(), e);

		}

	}

}
