/*
 * Parses a JSON array of executors and folds each one's counters into models keyed by application
 * name and executor id. Values are added onto any existing model, so a repeated key, or a map
 * reused across calls, keeps growing the totals. Boolean flags become counts of true values. The
 * caller owns the map and gets the same instance back.
 */
package com.dorrerio.monitoring.apache_spark;

import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*
 * This class is used for parsing JSON data of executors
 */
public class SparkAppExecutorProcessDataReader  extends AbstarctDataReader {

	/**
	 * Sets the inherited logger, which parseExecutorJson reads before anything else, and the class
	 * name put on log lines.
	 */
	public SparkAppExecutorProcessDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
		className = "SparkAppExecutorProcessDataReader";
	}
	
	/** @param :- response, application name, application ids and executor models
	 * @ uses :- This method is used to parse JSON data and add it to the executor models
	 * @ return:- Return model   
	 * **/
	public Map<String,SparkApplicationExecutorModel> parseExecutorJson(String response,String applicationName,String appIds,Map<String, SparkApplicationExecutorModel> model) throws Exception{
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "parseJobJson", "", "", "method called. Response = " + response);
		}
		SparkApplicationExecutorModel spe = null;
		try {
			// The response must be a JSON array; any other top-level value fails the cast and goes
			// to the catch.
			JSONArray jobs = (JSONArray) parser.parse(response);
			for (int i = 0; i < jobs.size(); i++) {
				JSONObject exec = (JSONObject)jobs.get(i);
				
				String executorId = exec.get("id").toString();
				String applicationNameAndIdAndExecutorId = null;
				// Spaces in the application name become underscores, and colons, spaces and '>' in
				// the executor id become underscores. For example, "My App" with executor "host:1"
				// gives "My_App>host_1".
				applicationNameAndIdAndExecutorId = applicationName.replaceAll(" ", "_") + ">"
						+ executorId.replaceAll(":", "_").replaceAll(" ", "_").replaceAll(">", "_");
				
				// The same key reuses its model, whether it repeats within one response or across
				// calls, so values add up.
				if (model.get(applicationNameAndIdAndExecutorId) == null) {
					spe = new SparkApplicationExecutorModel();
					model.put(applicationNameAndIdAndExecutorId, spe);
				} else {
					spe = model.get(applicationNameAndIdAndExecutorId);
				}
				
				// Counts one when the text is "true" in any letter case; any other value leaves
				// the count unchanged.
				if(exec.get("isActive") != null) {
					boolean isActive = Boolean.parseBoolean(exec.get("isActive").toString());
					if(isActive == true)
						spe.setActive(spe.getActive()+1);
				}
				
				// Each numeric field is skipped when absent and otherwise parsed as a long from
				// its text. A value like 1.5 throws NumberFormatException and aborts the rest of
				// the response.
				if(exec.get("rddBlocks") != null)
					spe.setRddBlocks(spe.getRddBlocks()+Long.parseLong(exec.get("rddBlocks").toString()));
				
				if(exec.get("memoryUsed") != null)
					spe.setMemoryUsed(spe.getMemoryUsed()+Long.parseLong(exec.get("memoryUsed").toString()));
				
				if(exec.get("diskUsed") != null)
				spe.setDiskUsed(spe.getDiskUsed()+Long.parseLong(exec.get("diskUsed").toString()));
				
				if(exec.get("totalCores") != null)
				spe.setTotalCores(spe.getTotalCores()+Long.parseLong(exec.get("totalCores").toString()));
				
				if(exec.get("maxTasks") != null)
				spe.setMaxTasks(spe.getMaxTasks()+Long.parseLong(exec.get("maxTasks").toString()));
				
				if(exec.get("activeTasks") != null)
				spe.setActiveTasks(spe.getActiveTasks()+Long.parseLong(exec.get("activeTasks").toString()));
				
				if(exec.get("failedTasks") != null)
				spe.setFailedTasks(spe.getFailedTasks()+Long.parseLong(exec.get("failedTasks").toString()));
				
				if(exec.get("completedTasks") != null)
				spe.setCompletedTasks(spe.getCompletedTasks()+Long.parseLong(exec.get("completedTasks").toString()));
				
				if(exec.get("totalTasks") != null)
				spe.setTotalTasks(spe.getTotalTasks()+Long.parseLong(exec.get("totalTasks").toString()));
				
				if(exec.get("totalDuration") != null)
				spe.setTotalDuration(spe.getTotalDuration()+Long.parseLong(exec.get("totalDuration").toString()));
				
				if(exec.get("totalGCTime") != null)
				spe.setTotalGCTime(spe.getTotalGCTime()+Long.parseLong(exec.get("totalGCTime").toString()));
				
				if(exec.get("totalInputBytes") != null)
				spe.setTotalInputBytes(spe.getTotalInputBytes()+Long.parseLong(exec.get("totalInputBytes").toString()));
				
				if(exec.get("totalShuffleRead") != null)
				spe.setTotalShuffleRead(spe.getTotalShuffleRead()+Long.parseLong(exec.get("totalShuffleRead").toString()));
				
				if(exec.get("totalShuffleWrite") != null)
				spe.setTotalShuffleWrite(spe.getTotalShuffleWrite()+Long.parseLong(exec.get("totalShuffleWrite").toString()));
				
				if(exec.get("isBlacklisted") != null) {
					boolean isBlacklisted = Boolean.parseBoolean(exec.get("isBlacklisted").toString());
					if(isBlacklisted ==true)
						spe.setBlacklistedCount(spe.getBlacklistedCount()+1);
				}
				if(exec.get("maxMemory") != null)
				spe.setMaxMemory(spe.getMaxMemory()+Long.parseLong(exec.get("maxMemory").toString()));
				
				// memoryMetrics gets no empty default, so an executor without it throws and is
				// handled by the catch below.
				JSONObject memoryMetrics = (JSONObject)exec.get("memoryMetrics");
				
				if(memoryMetrics.get("usedOnHeapStorageMemory") != null)
				spe.setUsedOnHeapStorageMemory(spe.getUsedOnHeapStorageMemory()+Long.parseLong(memoryMetrics.get("usedOnHeapStorageMemory").toString()));
				
				if(memoryMetrics.get("usedOffHeapStorageMemory") != null)
				spe.setUsedOffHeapStorageMemory(spe.getUsedOffHeapStorageMemory()+Long.parseLong(memoryMetrics.get("usedOffHeapStorageMemory").toString()));
				
				if(memoryMetrics.get("totalOnHeapStorageMemory") != null)
				spe.setTotalOnHeapStorageMemory(spe.getTotalOnHeapStorageMemory()+Long.parseLong(memoryMetrics.get("totalOnHeapStorageMemory").toString()));
				
				if(memoryMetrics.get("totalOffHeapStorageMemory") != null)
				spe.setTotalOffHeapStorageMemory(spe.getTotalOffHeapStorageMemory()+Long.parseLong(memoryMetrics.get("totalOffHeapStorageMemory").toString()));
				
				//PEAK MEMORY
				JSONObject peakMemoryMetrics = (JSONObject)exec.get("peakMemoryMetrics");
				// The empty object makes every peak lookup below return null, so the peak fields
				// stay unchanged.
				if(peakMemoryMetrics == null)
					peakMemoryMetrics = new JSONObject();
				
				// Peaks are summed across executors and calls, so the model holds totals of peak
				// values, not a maximum.
				if(peakMemoryMetrics.get("JVMHeapMemory") != null)
				spe.setJVMHeapMemory(spe.getJVMHeapMemory()+Long.parseLong(peakMemoryMetrics.get("JVMHeapMemory").toString()));
				
				if(peakMemoryMetrics.get("JVMOffHeapMemory") != null)
				spe.setJVMOffHeapMemory(spe.getJVMOffHeapMemory()+Long.parseLong(peakMemoryMetrics.get("JVMOffHeapMemory").toString()));
				
				if(peakMemoryMetrics.get("OnHeapExecutionMemory") != null)
				spe.setOnHeapExecutionMemory(spe.getOnHeapExecutionMemory()+Long.parseLong(peakMemoryMetrics.get("OnHeapExecutionMemory").toString()));
				
				if(peakMemoryMetrics.get("OffHeapExecutionMemory") != null)
				spe.setOffHeapExecutionMemory(spe.getOffHeapExecutionMemory()+Long.parseLong(peakMemoryMetrics.get("OffHeapExecutionMemory").toString()));
				
				if(peakMemoryMetrics.get("OnHeapStorageMemory") != null)
				spe.setOnHeapStorageMemory(spe.getOnHeapStorageMemory()+Long.parseLong(peakMemoryMetrics.get("OnHeapStorageMemory").toString()));
				
				if(peakMemoryMetrics.get("OffHeapStorageMemory") != null)
				spe.setOffHeapStorageMemory(spe.getOffHeapStorageMemory()+Long.parseLong(peakMemoryMetrics.get("OffHeapStorageMemory").toString()));
				
				if(peakMemoryMetrics.get("OnHeapUnifiedMemory") != null)
				spe.setOnHeapUnifiedMemory(spe.getOnHeapUnifiedMemory()+Long.parseLong(peakMemoryMetrics.get("OnHeapUnifiedMemory").toString()));
				
				if(peakMemoryMetrics.get("OffHeapUnifiedMemory") != null)
				spe.setOffHeapUnifiedMemory(spe.getOffHeapUnifiedMemory()+Long.parseLong(peakMemoryMetrics.get("OffHeapUnifiedMemory").toString()));
				
				if(peakMemoryMetrics.get("DirectPoolMemory") != null)
				spe.setDirectPoolMemory(spe.getDirectPoolMemory()+Long.parseLong(peakMemoryMetrics.get("DirectPoolMemory").toString()));
				
				if(peakMemoryMetrics.get("MappedPoolMemory") != null)
				spe.setMappedPoolMemory(spe.getMappedPoolMemory()+Long.parseLong(peakMemoryMetrics.get("MappedPoolMemory").toString()));
				
				if(peakMemoryMetrics.get("ProcessTreeJVMVMemory") != null)
				spe.setProcessTreeJVMVMemory(spe.getProcessTreeJVMVMemory()+Long.parseLong(peakMemoryMetrics.get("ProcessTreeJVMVMemory").toString()));
				
				if(peakMemoryMetrics.get("ProcessTreeJVMRSSMemory") != null)
				spe.setProcessTreeJVMRSSMemory(spe.getProcessTreeJVMRSSMemory()+Long.parseLong(peakMemoryMetrics.get("ProcessTreeJVMRSSMemory").toString()));
				
				if(peakMemoryMetrics.get("ProcessTreePythonVMemory") != null)
				spe.setProcessTreePythonVMemory(spe.getProcessTreePythonVMemory()+Long.parseLong(peakMemoryMetrics.get("ProcessTreePythonVMemory").toString()));
				
				if(peakMemoryMetrics.get("ProcessTreePythonRSSMemory") != null)
				spe.setProcessTreePythonRSSMemory(spe.getProcessTreePythonRSSMemory()+Long.parseLong(peakMemoryMetrics.get("ProcessTreePythonRSSMemory").toString()));
				
				if(peakMemoryMetrics.get("ProcessTreeOtherVMemory") != null)
				spe.setProcessTreeOtherVMemory(spe.getProcessTreeOtherVMemory()+Long.parseLong(peakMemoryMetrics.get("ProcessTreeOtherVMemory").toString()));
				
				if(peakMemoryMetrics.get("ProcessTreeOtherRSSMemory") != null)
				spe.setProcessTreeOtherRSSMemory(spe.getProcessTreeOtherRSSMemory()+Long.parseLong(peakMemoryMetrics.get("ProcessTreeOtherRSSMemory").toString()));
				
				// GC counts and times are read from the peak metrics object and summed in the same
				// way.
				if(peakMemoryMetrics.get("MinorGCCount") != null)
				spe.setMinorGCCount(spe.getMinorGCCount()+Long.parseLong(peakMemoryMetrics.get("MinorGCCount").toString()));
				
				if(peakMemoryMetrics.get("MinorGCTime") != null)
				spe.setMinorGCTime(spe.getMinorGCTime()+Long.parseLong(peakMemoryMetrics.get("MinorGCTime").toString()));
				
				if(peakMemoryMetrics.get("MajorGCCount") != null)
				spe.setMajorGCCount(spe.getMajorGCCount()+Long.parseLong(peakMemoryMetrics.get("MajorGCCount").toString()));
				
				if(peakMemoryMetrics.get("MajorGCTime") != null)
				spe.setMajorGCTime(spe.getMajorGCTime()+Long.parseLong(peakMemoryMetrics.get("MajorGCTime").toString()));
				
				// Counted apart from isBlacklisted; an executor reporting both as true raises both
				// counts.
				if(exec.get("isExcluded") != null) {
					boolean isExcluded = Boolean.parseBoolean(exec.get("isExcluded").toString());
					if(isExcluded == true)
						spe.setExcludedCount(spe.getExcludedCount()+1);
				}
				
			}
			// Returns the caller's map with every executor of this response merged in.
			return model;
			
		}  
		catch (Exception e) {
			// Logs the full response with the stack trace and rethrows. Models updated before the
			// failing executor keep their changes.
			cmonLog.stackTraceLog(className, "parseExecutorJson", "", "", "Caught exception in parsing response = " + response, e);
			throw e;
		}
	}
	
}
