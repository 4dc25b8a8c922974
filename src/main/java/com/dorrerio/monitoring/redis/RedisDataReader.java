/*
 * Turns one sample of Redis metrics, given as a string map, into a text report for one configured
 * stats type. Each sampling cycle calls captureMetrics, which picks a setter by statsType and
 * parses the map into a fresh current model. It then calls printResult, which formats that model.
 * Where a previous sample exists, printResult also derives per-second rates, percentages and
 * differences, then moves the current model into the previous slot. The first printResult for a
 * type prints 0 in every column that needs a previous sample. Database and replication output is
 * written per vector, with sequence ids kept in the caller-supplied vecSeqIDMap, which is shared
 * state across calls.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import redis.clients.jedis.Jedis;

/**
 * Holds one statsType for its whole life, and captureMetrics only ever fills the model fields for
 * that type, so the other model fields stay null.
 */
public class RedisDataReader {

	private CmonLog cmonLog = null;
	/**
	 * Compared case-insensitively with the redisStats constants in both captureMetrics and
	 * printResult. A value matching none makes captureMetrics return true with nothing parsed, and
	 * printResult return null.
	 */
	private String statsType;
	private final static String className = "RedisDataReader";
	/**
	 * Sampling period. The rate formulas multiply a difference by 1000 and divide by this value,
	 * so it is used as milliseconds; e.g. 500 more commands over an interval of 10000 give 50 per
	 * second.
	 */
	private long interval;
	/**
	 * Previous and current pairs for the four scalar types. The setters replace the current model
	 * on every capture, and printResult copies the current reference into the previous slot after
	 * printing, so the previous model is the last printed sample.
	 */
	private RedisPerformaceMetricsModel prevPerfModel = null;
	private RedisPerformaceMetricsModel currPerfModel = null;
	private RedisSystemMetricsModel currSysModel = null;
	private RedisSystemMetricsModel prevSysModel = null;
	private RedisActivityMetricsModel currActivityMetricsModel = null;
	private RedisActivityMetricsModel prevActivityMetricsModel = null;
	private RedisCacheMetricsModel curCacheMetricsModel = null;
	private RedisCacheMetricsModel prevCacheMetricsModel = null;
	/**
	 * Reused across samples instead of being replaced; setRedisSlaveStats calls init() on it
	 * before filling it again.
	 */
	private RedisSlaveMetricModel slaveModelObj = null;
	
	/**
	 * Printed in place of every column that needs a previous sample, and as the replication values
	 * on the first sample.
	 */
	private static final int DEFAULT_VALUE=0;
	
	/**
	 * Keyed by the part of each input key before '|'. It is cleared rather than replaced on each
	 * capture.
	 */
	private HashMap<String, RedisDataBaseModel> resultMap = null; // it will contain current sample data for data base stats
	/**
	 * A new map is built on every capture, so the map saved as the previous sample keeps the older
	 * sample's objects.
	 */
	private HashMap<String, RedisReplicationModel> currReplicationModelMap = null ;// it will contain current sample data for replication stats
	private HashMap<String, RedisReplicationModel> prevRedisReplicationModelMap = null ;// it will contain previous sample data for replication stats
	/**
	 * Names of the vectors printed in the current sample. printResult rebuilds it for database
	 * stats, and for replication after the first sample, then passes it with vecSeqIDMap to
	 * getDeleteVectorsFromSample.
	 */
	HashMap<String, String> currentVectorMap = null;
	/**
	 * Vector name to sequence id. It is supplied by the caller and is added to in place whenever a
	 * new vector name appears.
	 */
	private HashMap<String, Integer> vecSeqIDMap = null;
	/**
	 * Used only by getBlockedSlavesPct, and only when the server role reads as 1.
	 */
	private int totalSlaves =0;// it will contain total number of salves.
	private CmonUtils cmonUtils = null;
	/**
	 * When false, the performance line gets three extra slow-log columns.
	 */
	private boolean isSlowLogDisable = true;
	/**
	 * Next id handed to a newly seen vector. It starts at 0 for each instance and is
	 * post-incremented, so ids follow the order in which names first appear.
	 */
	private int vecSeqId;
	/**
	 * Used only by setRedisDataBaseStats, for the dbSize request.
	 */
	private Jedis client = null;
	/**
	 * Supplies the stats-type constants and the event logger used when a sample fails.
	 */
	private cm_redis_stats redisStats = null;

	/**
	 * Stores references only; nothing is read from Redis until a capture runs.
	 */
	public RedisDataReader(CmonLog cmonLog, String statsType, long interval, HashMap<String, Integer> vecSeqIDMap,int totalSlaves
			,CmonUtils cmonUtils,boolean isSlowLogDisable,Jedis client,cm_redis_stats redisStats) {
		this.cmonLog = cmonLog;
		this.statsType = statsType;
		this.interval = interval;
		this.vecSeqIDMap = vecSeqIDMap;
		this.totalSlaves = totalSlaves;
		this.cmonUtils = cmonUtils;
		this.isSlowLogDisable = isSlowLogDisable;
		this.client= client;
		this.redisStats = redisStats;
	}

	/**
	 * Returns the chosen setter's result, so false means the sample could not be stored. At least
	 * one successful capture of the same type must come before printResult, which reads the
	 * current model of its type without null checks.
	 */
	public boolean captureMetrics(Map<String, String> map) {

		if (cmonLog.debugLevel > 1) {
			cmonLog.debugLog(className, "captureMetrics", "", "", "Method Started . Metric Map = "
					+ map);
		}

		if (this.statsType.equalsIgnoreCase(redisStats.REDIS_PERFORMANCE_STATS)) {
			if (this.setPerfMetrics(map) == false) return false;
		}
		else if (this.statsType.equalsIgnoreCase(redisStats.REDIS_SYSTEM_STATS)) {
			if (this.setRedisSystemMetrics(map) == false) return false;
		}else if (this.statsType.equalsIgnoreCase(redisStats.REDIS_ACTIVITY_STATS)) {
			if (this.setRedisActivityMertics(map) == false) return false;
		}
		else if (this.statsType.equalsIgnoreCase(redisStats.REDIS_CACHE_STATS)) { 
			if (this.setRedisCacheMetrics(map) == false) return false;
		}else if (this.statsType.equalsIgnoreCase(redisStats.REDIS_SLAVE_STATS)) { 
			if (this.setRedisSlaveStats(map) == false) return false;
		}
		else if (this.statsType.equalsIgnoreCase(redisStats.REDIS_DB_STATS)) { 
			if (this.setRedisDataBaseStats(map) == false) return false;
		}
		else if (this.statsType.equalsIgnoreCase(redisStats.REDIS_REPLICATION_STATS)) {
			if (this.setRedisReplicationStats(map) == false) return false;
		}
		// An unmatched statsType falls through to here and counts as success, with nothing parsed.
		return true;
	}

	/**
	 * Expects one master_repl_offset entry plus one entry per slave, keyed as 'x|name' with the
	 * slave's offset as value. E.g. {master_repl_offset=5000, a|s1=4800} yields a model under 's1'
	 * with slave offset 4800 and master offset 5000. A non-numeric value, or a key without '|',
	 * throws, and the method returns false.
	 */
	private boolean setRedisReplicationStats(Map<String, String> map) {
		
		if (cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "setRedisReplicationStats", "", "", "method called. where info map = "+map);
		
		// Any exception rejects the whole sample, but currReplicationModelMap may already hold the
		// slaves parsed before the failure.
		try {
			long masterOffset = 0L;

			// A new map every sample, so the reference that printResult saved as the previous map
			// is left untouched.
			currReplicationModelMap = new HashMap<String, RedisReplicationModel>();

			
			if(map.containsKey("master_repl_offset")) {
				String value = map.get("master_repl_offset");
				
				if(cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisReplicationStats", "", "", "master_repl_offset = " + value);
				
				// A non-numeric offset throws NumberFormatException, which the catch below turns
				// into a false return.
				masterOffset = Long.parseLong(value);
				// The removal also changes the caller's map.
				map.remove("master_repl_offset"); // NOTE: Removing because in case of master replication offset it is not in format key|value
			}
			
			for (String key : map.keySet()) {
				String arr[]  = key.split("\\|");

				RedisReplicationModel replModel = new RedisReplicationModel();
				replModel.setSlaveOffset(Long.parseLong(map.get(key)));
				// Every slave model carries the same master offset, which getSyncDelayed and
				// getReplicationBacklogPct later compare with slave offsets.
				replModel.setMasterReplOffset(masterOffset);

				// Only the second segment becomes the key, so two input keys with the same second
				// segment overwrite each other and the later iteration wins.
				currReplicationModelMap.put(arr[1], replModel);
			}

			// A map that held only master_repl_offset, or nothing at all, ends here.
			if (currReplicationModelMap.size() <= 0) {
				redisStats.logEvent("Major", "No data present in INFO command for Redis Replication stats. So will retry in next sample.");
				cmonLog.errorLog(className, "setRedisReplicationStats", "", "", "No data present in INFO command for Redis Replication stats. So will retry in next sample.");
				return false;
			}
			
			if(cmonLog.debugLevel > 3)
				cmonLog.debugLog(className, "setRedisReplicationStats", "", "", "Slave Replication Model Map = " + currReplicationModelMap);
			
		} catch (Exception e) {
			redisStats.logEvent("Major","Unable to set Redis monitoring metrics in structure due to " + e.getMessage());
			cmonLog.stackTraceLog(className, "setRedisReplicationStats", "", "", "Exception in setting data =", e);
			return false;
		}

		return true;
	}

	/**
	 * Groups keys of the form 'db|field' into one RedisDataBaseModel per db part. The fields keys,
	 * expires and avg_ttl are stored; any other field still creates the model. E.g. db0|keys=10
	 * and db0|expires=2 give one model for db0 with 10 total keys and 2 expired keys.
	 */
	private boolean setRedisDataBaseStats(Map<String, String> map) {
		
		if (cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "setRedisDataBaseStats", "", "", "method called. where info map = "+map);
		
		RedisDataBaseModel dbModel;
		try {

			if (resultMap == null) {
				resultMap = new HashMap<String, RedisDataBaseModel>();
			} else {
				// Clearing keeps the same map object, so the databases printed last time are
				// dropped before this sample's entries go in.
				resultMap.clear();
			}
			for (String key : map.keySet()) {
				
				String arr[] = key.split("\\|");
				
				// A db already seen in this loop gets its existing model back, so its fields
				// accumulate across entries.
				if(resultMap.get(arr[0]) == null)
					dbModel = new RedisDataBaseModel(interval);
				else
					dbModel = resultMap.get(arr[0]);
				
				// Interning both sides makes == compare content, since String.intern returns one
				// shared instance for each distinct value.
				if (arr[1].intern() == "keys".intern()) {
					dbModel.setTotalKeys(Double.parseDouble(map.get(key)));
				} else if (arr[1].intern() == "expires".intern()) {
					dbModel.setExpiredKeys(Double.parseDouble(map.get(key)));
				} else if (arr[1].intern() == "avg_ttl".intern()) {
					dbModel.setAvgTimeToLive(Double.parseDouble(map.get(key)));
				}
				// Sends a DBSIZE request for every map entry. Each model receives the key count of
				// the database currently selected on this Jedis connection, not a count for its
				// own db part.
				dbModel.setDbSize(Double.parseDouble(client.dbSize().toString()));// total size of the current db
				resultMap.put(arr[0], dbModel);
			}
			
			// Reached with an empty input map. An exception instead leaves resultMap partly filled
			// and returns false from the catch.
			if(!(resultMap.size() > 0)){
				redisStats.logEvent("Major", "No data present in INFO command for Redis DataBase stats. So will retry in next sample.");
				cmonLog.errorLog(className, "setRedisReplicationStats", "", "", "No data present in INFO command for Redis DataBase stats. So will retry in next sample.");
				return false;
			}


		} catch (Exception e) {
			redisStats.logEvent("Major", "Unable to set Redis monitoring metrics in structure due to " + e.getMessage());
			cmonLog.stackTraceLog(className, "setRedisDataBaseStats", "", "","Exception in setting data =", e);
			return false;
		}
		return true;
	}

	/**
	 * Returns false only when an exception escapes. Missing keys leave whatever the constructor or
	 * init() set on the model.
	 */
	private boolean setRedisSlaveStats(Map<String, String> map) {
		if (cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "setRedisSlaveStats", "", "", "method called and map ="+map);

		try {

			if (slaveModelObj == null) {
				slaveModelObj = new RedisSlaveMetricModel();
			} else {
				slaveModelObj.init();
			}

			// Each value goes through convertingValueIntoDouble, so blank or non-numeric text is
			// stored as 0 rather than failing the sample.
			if(map.containsKey("rdb_changes_since_last_save"))
				slaveModelObj.setNumberOfChangesSinceLastDump(convertingValueIntoDouble(map.get("rdb_changes_since_last_save")));

			if(map.containsKey("master_last_io_seconds_ago")){
				double lastMaster=convertingValueIntoDouble(map.get("master_last_io_seconds_ago"));
				if(!(lastMaster<0)) // negative value means no interaction with master yet
					slaveModelObj.setTimePassedLastMastrInteraction(lastMaster);
			}

			if(map.containsKey("master_link_down_since_seconds"))
				slaveModelObj.setTimePssedLastLinkDown(convertingValueIntoDouble(map.get("master_link_down_since_seconds")));

		}catch (Exception e) {
			redisStats.logEvent("Major", "Unable to set Redis monitoring metrics in structure due to " + e.getMessage());
			cmonLog.stackTraceLog(className, "setRedisCacheMetrics","", "", "Exception in setting value into model = ", e);
			return false;
		}
		return true;
	}

	/**
	 * Parse errors never reach the catch here, because convertingValueIntoDouble handles its own;
	 * only the model or the logger can throw.
	 */
	private boolean setRedisCacheMetrics(Map<String, String> map) {
		if (cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "setRedisSlaveStats", "", "","method called to set redis cache metrics into the model where model is "+map);

		try {
			// Each metric is set only when its key is present. Absent keys keep the values of a
			// newly created model.
			this.curCacheMetricsModel = new RedisCacheMetricsModel();

			if(map.containsKey("keyspace_misses")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisCacheMetrics", "", "", "Setting value into model of keyspace_misses = "+ map.get("keyspace_misses"));
				this.curCacheMetricsModel.setKeyspaceMiss(convertingValueIntoDouble(map.get("keyspace_misses")));
			}

			if(map.containsKey("keyspace_hits")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisCacheMetrics", "", "", "Setting value into model of keyspace_hits = "+ map.get("keyspace_hits"));
				this.curCacheMetricsModel.setKeySpaceHits(convertingValueIntoDouble(map.get("keyspace_hits")));
			}

			// The same 'keys' entry also feeds the total key count of the activity model.
			if(map.containsKey("keys")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisCacheMetrics", "", "", "Setting value into model of keys = "+ map.get("keys"));
				this.curCacheMetricsModel.setTotalKeySpaces(convertingValueIntoDouble(map.get("keys")));
			}
			if(map.containsKey("rejected_connections")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisCacheMetrics", "", "", "Setting value into model of rejected_connections = "+ map.get("rejected_connections"));
				this.curCacheMetricsModel.setRejectedConnection(convertingValueIntoDouble(map.get("rejected_connections")));
			}

			if(map.containsKey("expires")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisCacheMetrics", "", "", "Setting value into model of expires = "+ map.get("expires"));
				this.curCacheMetricsModel.setKeyPendingExpiration(convertingValueIntoDouble(map.get("expires")));
			}

			if(map.containsKey("total_connections_received")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisCacheMetrics", "", "", "Setting value of total_connections_received ="+ convertingValueIntoDouble(map.get("total_connections_received")));
				this.curCacheMetricsModel.setConnectionRecieved(convertingValueIntoDouble(map.get("total_connections_received")));

			}
			// Stored as converted. printResult prints it without fmtDouble, and replaces a
			// negative value with NaN.
			if (map.containsKey("rdb_last_bgsave_time_sec")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisCacheMetrics","", "","Setting value of rdb_last_bgsave_time_sec ="+ map.get("rdb_last_bgsave_time_sec"));
				this.curCacheMetricsModel.setRdbLastBgSaveTimeSec(convertingValueIntoDouble(map.get("rdb_last_bgsave_time_sec")));
			}
		}catch (Exception e) {
			redisStats.logEvent("Major", "Unable to set Redis monitoring metrics in structure due to " + e.getMessage());
			cmonLog.stackTraceLog(className, "setRedisCacheMetrics","", "", "Exception in setting value into model = ", e);
			return false;
		}
		return true;
	}

	/**
	 * Parses connection, key and replication counters plus the role text into a fresh model.
	 * evicted_keys and expired_keys are cumulative counters and only become per-second rates in
	 * printResult.
	 */
	private boolean setRedisActivityMertics(Map<String, String> map) {
		if (cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "setRedisActivityMertics", "", "","method called to set redis activity metrics into the model.");

		try {

			this.currActivityMetricsModel = new RedisActivityMetricsModel();

			if(map.containsKey("evicted_keys")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "","setting value of key = evicted_keys into model is = "+map.get("evicted_keys"));
				this.currActivityMetricsModel.setEvictedKeys(convertingValueIntoDouble(map.get("evicted_keys")));
			}
			if(map.containsKey("connected_clients")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "","setting value of key = connected_clients into model is = "+map.get("connected_clients"));
				this.currActivityMetricsModel.setConnectedClient(convertingValueIntoDouble(map.get("connected_clients")));
			}
			if(map.containsKey("expired_keys")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "","setting value of key = expired_keys into model is = "+map.get("expired_keys"));
				this.currActivityMetricsModel.setExpiredkeys(convertingValueIntoDouble(map.get("expired_keys")));
			}
			if(map.containsKey("connected_slaves")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "","setting value of key = connected_slaves into model is = "+map.get("connected_slaves"));
				this.currActivityMetricsModel.setConnectedSlave(convertingValueIntoDouble(map.get("connected_slaves")));
			}
			if(map.containsKey("blocked_clients")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "","setting value of key = blocked_clients into model is = "+map.get("blocked_clients"));
				this.currActivityMetricsModel.setBlockClient(convertingValueIntoDouble(map.get("blocked_clients")));
			}
			if(map.containsKey("client_longest_output_list")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "","setting value of key = client_longest_output_list into model is = "+map.get("client_longest_output_list"));
				this.currActivityMetricsModel.setClientLongestOutputList(convertingValueIntoDouble(map.get("client_longest_output_list")));
			}
			if(map.containsKey("client_biggest_input_buf")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "","setting value of key = client_biggest_input_buf into model is = "+map.get("client_biggest_input_buf"));
				this.currActivityMetricsModel.setClientBiggestInputBuf(convertingValueIntoDouble(map.get("client_biggest_input_buf")));
			}

			if(map.containsKey("keys")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "", "Setting value into model of keys = "+ map.get("keys"));
				this.currActivityMetricsModel.setTotalKeySpaces(convertingValueIntoDouble(map.get("keys")));
			}

			// The role is passed on as the raw string, while printResult and getBlockedSlavesPct
			// read getServerRole back as a number compared with 1.
			if(map.containsKey("role")){
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setRedisActivityMertics", "", "", "Setting value into model of role = "+ map.get("role"));
				this.currActivityMetricsModel.setServerRole(map.get("role"));
			}

		}catch (Exception e) {
			redisStats.logEvent("Major", "Unable to set Redis monitoring metrics in structure due to"+ e.getMessage());
			cmonLog.stackTraceLog(className, "setRedisActivityMertics", "", "","Exception in setting value into model = ", e);
			return false;
		}
		return true;
	}

	/**
	 * Memory counters are divided by 1024*1024 to turn bytes into megabytes; e.g. used_memory
	 * 10485760 gives 10.0. CPU times and uptime are stored as read, and the CPU and sync-lag
	 * values become differences in printResult.
	 */
	private boolean setRedisSystemMetrics(Map<String, String> map) {

		try {
			if (cmonLog.debugLevel > 1)
				cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","method called. Sys Metrics Map = " + map);

			currSysModel = new RedisSystemMetricsModel();

			if(map.containsKey("used_memory")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of used_memory = "+ map.get("used_memory"));
				currSysModel.setUsedMemory((convertingValueIntoDouble(map.get("used_memory")))/(1024*1024));
			}

			if(map.containsKey("mem_fragmentation_ratio")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of mem_fragmentation_ratio = "+ map.get("mem_fragmentation_ratio"));
				currSysModel.setMemoryFragMentationRatio(convertingValueIntoDouble(map.get("mem_fragmentation_ratio")));
			}

			if(map.containsKey("used_cpu_user")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of used_cpu_user = "+ map.get("used_cpu_user"));
				currSysModel.setUserCpuTime(convertingValueIntoDouble(map.get("used_cpu_user")));
			}

			if(map.containsKey("used_cpu_sys")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of used_cpu_sys = "+ map.get("used_cpu_sys"));
				currSysModel.setSystemCpuTime(convertingValueIntoDouble(map.get("used_cpu_sys")));
			}

			if(map.containsKey("used_memory_rss")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of used_memory_rss = "+ map.get("used_memory_rss"));
				currSysModel.setUsedMemoryRss((convertingValueIntoDouble(map.get("used_memory_rss")))/(1024*1024));
			}

			if(map.containsKey("used_memory_peak")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of used_memory_peak = "+ map.get("used_memory_peak"));
				currSysModel.setUsedMemoryPeak((convertingValueIntoDouble(map.get("used_memory_peak")))/(1024*1024));
			}

			if(map.containsKey("used_memory_lua")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of used_memory_lua = "+ map.get("used_memory_lua"));
				currSysModel.setUsedMemoryLua(convertingValueIntoDouble(map.get("used_memory_lua"))/(1024*1024));
			}

			if(map.containsKey("uptime_in_seconds")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of uptime_in_seconds = "+ map.get("uptime_in_seconds"));
				currSysModel.setUpTimeInSeconds(convertingValueIntoDouble(map.get("uptime_in_seconds")));
			}

			if(map.containsKey("uptime_in_days")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of uptime_in_days = "+ map.get("uptime_in_days"));
				currSysModel.setUpTimeInDays(convertingValueIntoDouble(map.get("uptime_in_days")));
			}

			if(map.containsKey("used_cpu_sys_children")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of used_cpu_sys_children = "+ map.get("used_cpu_sys_children"));
				currSysModel.setUsedSysUserChildren(convertingValueIntoDouble(map.get("used_cpu_sys_children")));
			}

			if(map.containsKey("used_cpu_user_children")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of used_cpu_user_children = "+ map.get("used_cpu_user_children"));
				currSysModel.setUsedCpuUserChildren(convertingValueIntoDouble(map.get("used_cpu_user_children")));
			}

			if(map.containsKey("master_sync_last_io_seconds_ago")) {
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "setRedisSystemMetrics", "", "","setting in current model value of master_sync_last_io_seconds_ago = "+ map.get("master_sync_last_io_seconds_ago"));
				// An empty value is skipped, leaving the initial value rather than the 0 that
				// convertingValueIntoDouble would give.
				if(!map.get("master_sync_last_io_seconds_ago").equals(""))
					currSysModel.setIoSyncLagTime(convertingValueIntoDouble(map.get("master_sync_last_io_seconds_ago")));
			}

			return true;

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "", "", "", "Exception in setting Redis System Metrics into Model is = ", e);
			redisStats.logEvent("Major","Unable to set Redis monitoring metrics in structure due to " + e.getMessage());
		}
		// Only reached after an exception, which has been logged and reported as a Major event.
		return false;
	}

	/**
	 * Parse failures never escape. Blank text returns 0 with a debug log, text that
	 * Double.parseDouble rejects returns 0 with an error log, and a null argument fails on equals
	 * inside the try and also returns 0. E.g. '3.5' gives 3.5 and 'abc' gives 0.
	 */
	public double convertingValueIntoDouble(String val) {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "convertingValueIntoDouble","", "", "method called to Conerting value " + val+ " to number");
		}
		double value = 0;
		try {
			// The blank case logs through debugLog without any debugLevel check.
			if (val.equals("")) {
				cmonLog.debugLog(className, "convertingValueIntoDouble","", "", "parsed value from InfoMap is blank. Hence setting it's value to '"+ value + "' ");
			} else {
				value = Double.parseDouble(val);
			}
		} catch (Exception e) {
			cmonLog.errorLog(className, "convertingValueIntoDouble", "", "","parsed value from InfoMap = " + val+ " is not a number hence setting it's value to '"+ value + "' ");
		}
		return value;
	}

	/**
	 * Reads cumulative command, connection, network-byte and replication-sync counters into a
	 * fresh model; the byte totals become KB per second in printResult. The slowLogQuiers and
	 * TotalSlowLogQueryTime keys are read the same way, and are printed only when isSlowLogDisable
	 * is false.
	 */
	private boolean setPerfMetrics(Map<String, String> map) {
		try {
			if (cmonLog.debugLevel > 1)
				cmonLog.debugLog(className, "setPerfMetrics", "", "","method called. Perf Metrics Map = " + map);

			currPerfModel = new RedisPerformaceMetricsModel();

			if (map.containsKey("total_commands_processed")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of total_commands_processed ="+ convertingValueIntoDouble(map.get("total_commands_processed")));
				currPerfModel.setTotalcommandProcessed(convertingValueIntoDouble(map.get("total_commands_processed")));
			}	
			if (map.containsKey("total_connections_received")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of total_connections_received ="+ convertingValueIntoDouble(map.get("total_connections_received")));
				currPerfModel.setConnectionRecieved(convertingValueIntoDouble(map.get("total_connections_received")));
			}
			if (map.containsKey("total_net_input_bytes")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of total_net_input_bytes ="+ convertingValueIntoDouble(map.get("total_net_input_bytes")));
				currPerfModel.setInboundTraffic(convertingValueIntoDouble(map.get("total_net_input_bytes")));
			}
			if (map.containsKey("total_net_output_bytes")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of total_net_output_bytes ="+ convertingValueIntoDouble(map.get("total_net_output_bytes")));
				currPerfModel.setOutboundTraffic(convertingValueIntoDouble(map.get("total_net_output_bytes")));
			}

			if (map.containsKey("sync_full")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of sync_full ="+ convertingValueIntoDouble(map.get("sync_full")));
				currPerfModel.setFullSynchronizations(convertingValueIntoDouble(map.get("sync_full")));
			}

			if (map.containsKey("sync_partial_ok")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of sync_partial_ok ="+ convertingValueIntoDouble(map.get("sync_partial_ok")));
				currPerfModel.setPartialOkSynchronizations(convertingValueIntoDouble(map.get("sync_partial_ok")));
			}

			if (map.containsKey("sync_partial_err")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of sync_partial_err ="+ convertingValueIntoDouble(map.get("sync_partial_err")));
				currPerfModel.setPartialErrorSynchronizations(convertingValueIntoDouble(map.get("sync_partial_err")));
			}

			if (map.containsKey("latest_fork_usec")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of latest_fork_usec ="+ convertingValueIntoDouble(map.get("latest_fork_usec")));
				currPerfModel.setLatesForkOperation(convertingValueIntoDouble(map.get("latest_fork_usec")));
			}

			if (map.containsKey("migrate_cached_sockets")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","Setting value of migrate_cached_sockets ="+ convertingValueIntoDouble(map.get("migrate_cached_sockets")));
				currPerfModel.setMigrateCachedSockets(convertingValueIntoDouble(map.get("migrate_cached_sockets")));
			}

			if (map.containsKey("slowLogQuiers")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","setting value of slowLogQuiers ="+ convertingValueIntoDouble(map.get("slowLogQuiers")));
				currPerfModel.setSlowLogQueryExecuted(convertingValueIntoDouble(map.get("slowLogQuiers")));
			}

			if (map.containsKey("TotalSlowLogQueryTime")) {
				if (this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "setPerfMetrics","", "","setting value of TotalSlowLogQueryTime ="+ convertingValueIntoDouble(map.get("TotalSlowLogQueryTime")));
				currPerfModel.setTotalSlowLogQueryExecutionTime(convertingValueIntoDouble(map.get("TotalSlowLogQueryTime")));
			}

			return true;

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "setPerfMetrics", "", "","Exception while setting data into model : ", e);
			redisStats.logEvent("Major","Unable to set Redis monitoring metrics in structure due to " + e.getMessage());
			return false;
		}
	}

	/**
	 * Builds one space-separated line for the scalar types, or one line per vector for database
	 * and replication stats, and returns null when nothing was appended. separator and prefix only
	 * shape vector names. Every branch except slave and database moves the current sample into the
	 * previous slot after printing; those two keep no previous sample.
	 */
	public String printResult(String separator, String prefix) {

		if(cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "printResult", "", "", "Method Started");

		// The buffer's length decides the null return at the end.
		StringBuffer result = new StringBuffer();
		
		
		if (this.statsType.equalsIgnoreCase(redisStats.REDIS_PERFORMANCE_STATS)) {

			if(cmonLog.debugLevel > 4)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = "+this.statsType+"Where current model is "+currPerfModel);

			// First sample: the commands-per-second column and both traffic columns print 0, while
			// the cumulative counters print as they are.
			if(this.prevPerfModel == null){
				result.append(Utils.fmtDouble(DEFAULT_VALUE) + " "+ Utils.fmtDouble(currPerfModel.getConnectionRecieved()) + " "+ Utils.fmtDouble(currPerfModel.getTotalcommandProcessed()) + " "+
						Utils.fmtDouble(DEFAULT_VALUE) + " "+ Utils.fmtDouble(DEFAULT_VALUE)+ " "+ Utils.fmtDouble(currPerfModel.getFullSynchronizations()) + " "+ Utils.fmtDouble(currPerfModel.getPartialOkSynchronizations()) + " "+ 
						Utils.fmtDouble(currPerfModel.getPartialErrorSynchronizations()) + " "+ Utils.fmtDouble(currPerfModel.getLatesForkOperation()) + " "+ Utils.fmtDouble(currPerfModel.getMigrateCachedSockets()));
				// The three zero slow-log columns keep the column count equal to later samples.
				// This line ends with a space before the newline.
				if(!isSlowLogDisable){
					result.append(" "+Utils.fmtDouble(DEFAULT_VALUE)+" "+Utils.fmtDouble(DEFAULT_VALUE)+" "+Utils.fmtDouble(DEFAULT_VALUE)+" ");
				}
				result.append("\n");
				this.prevPerfModel = currPerfModel;
			}
			else{
				// The command rate is the difference times 1000 over interval. Traffic is a plain
				// subtraction divided by 1024*interval, then times 1000; e.g. 2048000 more input
				// bytes over 10000 give 200 KB per second.
				result.append(Utils.fmtDouble((Utils.getPositiveDifferenceValue(currPerfModel.getTotalcommandProcessed(),prevPerfModel.getTotalcommandProcessed())*1000)/interval) + " "+ // Per Sec
						Utils.fmtDouble(currPerfModel.getConnectionRecieved())+ " "+
						Utils.fmtDouble(currPerfModel.getTotalcommandProcessed())+ " "+
						Utils.fmtDouble(((currPerfModel.getInboundTraffic()-prevPerfModel.getInboundTraffic())/(1024*interval))*1000) +" "+   //KB per second
						Utils.fmtDouble(((currPerfModel.getOutboundTraffic()-prevPerfModel.getOutboundTraffic())/(1024*interval))*1000) +" "+   //KB per second
						Utils.fmtDouble(currPerfModel.getFullSynchronizations())+ " "+
						Utils.fmtDouble(currPerfModel.getPartialOkSynchronizations())+ " "+
						Utils.fmtDouble(currPerfModel.getPartialErrorSynchronizations())+ " "+
						Utils.fmtDouble(currPerfModel.getLatesForkOperation())+" "+
						Utils.fmtDouble(currPerfModel.getMigrateCachedSockets()));
				// Slow-log columns are the count, its percentage of the commands processed since
				// the previous sample, and the average time per slow query. E.g. a total time of
				// 300 over 5 queries gives 60; with no slow queries, the literal 0.0 avoids
				// dividing by zero.
				if(!isSlowLogDisable){
					result.append(" "+Utils.fmtDouble(currPerfModel.getSlowLogQueryExecuted()) +" "+ // slowlog stats 
							Utils.fmtDouble(getSlowLogPct(currPerfModel.getSlowLogQueryExecuted(),currPerfModel.getTotalcommandProcessed(),prevPerfModel.getTotalcommandProcessed()))+" ");
					if(currPerfModel.getSlowLogQueryExecuted() > 0)
						result.append(Utils.fmtDouble(currPerfModel.getTotalSlowLogQueryExecutionTime()/currPerfModel.getSlowLogQueryExecuted()));
					else
						result.append("0.0");
				}
				result.append("\n");
				this.prevPerfModel = currPerfModel;
			}
		} else if(this.statsType.equalsIgnoreCase(redisStats.REDIS_SYSTEM_STATS)) {

			if(cmonLog.debugLevel > 4)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = "+this.statsType+"Where current model is "+currSysModel);

			// On the first sample, the user CPU, system CPU and sync-lag columns and the two
			// child-CPU columns print 0, because later samples print them as differences.
			if (this.prevSysModel == null) {
				result.append(Utils.fmtDouble(currSysModel.getUsedMemory()) + " "+ Utils.fmtDouble(currSysModel.getMemoryFragMentationRatio()) + " "+ Utils.fmtDouble(DEFAULT_VALUE) +" "+
						Utils.fmtDouble(DEFAULT_VALUE) + " "+ Utils.fmtDouble(DEFAULT_VALUE) +" "+ Utils.fmtDouble(currSysModel.getUsedMemoryRss()) + " "+
						Utils.fmtDouble(currSysModel.getUsedMemoryPeak()) + " "+ Utils.fmtDouble(currSysModel.getUsedMemoryLua()) + " "+ Utils.fmtDouble(currSysModel.getUpTimeInSeconds()) + " "+
						Utils.fmtDouble(currSysModel.getUpTimeInDays()) +" "+ Utils.fmtDouble(DEFAULT_VALUE) + " "+ Utils.fmtDouble(DEFAULT_VALUE)+"\n");
				prevSysModel = currSysModel;
			} else {
				if(cmonLog.debugLevel > 4)
					cmonLog.debugLog(className, "printResult", "", "", "previous Model is [ "+prevSysModel+" ]");
				// Memory, fragmentation and uptime columns print the current value; the CPU times
				// and the sync lag print the difference from the previous sample.
				result.append(Utils.fmtDouble(currSysModel.getUsedMemory()) + " "+ Utils.fmtDouble(currSysModel.getMemoryFragMentationRatio()) +" "+
						Utils.fmtDouble(Utils.getPositiveDifferenceValue(currSysModel.getUserCpuTime(),prevSysModel.getUserCpuTime())) + " "+
						Utils.fmtDouble(Utils.getPositiveDifferenceValue(currSysModel.getSystemCpuTime(),prevSysModel.getSystemCpuTime())) +" "+
						Utils.fmtDouble(Utils.getPositiveDifferenceValue(currSysModel.getIoSyncLagTime(),prevSysModel.getIoSyncLagTime())) +" "+
						Utils.fmtDouble(currSysModel.getUsedMemoryRss()) + " "+
						Utils.fmtDouble(currSysModel.getUsedMemoryPeak()) + " "+ Utils.fmtDouble(currSysModel.getUsedMemoryLua()) + " "+
						Utils.fmtDouble(currSysModel.getUpTimeInSeconds()) + " "+ Utils.fmtDouble(currSysModel.getUpTimeInDays()) +" "+
						Utils.fmtDouble(Utils.getPositiveDifferenceValue(currSysModel.getUsedSysUserChildren(),prevSysModel.getUsedSysUserChildren())) +" "+
						Utils.fmtDouble(Utils.getPositiveDifferenceValue(currSysModel.getUsedCpuUserChildren(),prevSysModel.getUsedCpuUserChildren()))+"\n");
				prevSysModel = currSysModel;
			}
		} else if(this.statsType.equalsIgnoreCase(redisStats.REDIS_SLAVE_STATS)){
			
			if(cmonLog.debugLevel > 4)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = "+this.statsType+"Where current model is "+slaveModelObj.toString());

			// Three current values and no previous sample. slaveModelObj is reused, so this prints
			// whatever the last setRedisSlaveStats call left in it.
			result.append(Utils.fmtDouble(slaveModelObj.getNumberOfChangesSinceLastDump())+" "+Utils.fmtDouble(slaveModelObj.getTimePassedLastMastrInteraction())+" "+Utils.fmtDouble(slaveModelObj.getTimePssedLastLinkDown())+"\n");

		}else if(this.statsType.equalsIgnoreCase(redisStats.REDIS_ACTIVITY_STATS)){
			
			if(cmonLog.debugLevel > 4)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = "+this.statsType+"Where current model is "+currSysModel);

			// First sample: evicted per second, expired per second and both key percentages print
			// 0. The blocked-slaves percentage needs no previous sample, so it is computed
			// already.
			if(this.prevActivityMetricsModel == null){

				result.append(Utils.fmtDouble(DEFAULT_VALUE)+ " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getConnectedClient()) + " "+
						Utils.fmtDouble(DEFAULT_VALUE) + " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getConnectedSlave()) + " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getBlockClient()) + " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getClientLongestOutputList()) + " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getClientBiggestInputBuf()) + " " +
						Utils.fmtDouble(DEFAULT_VALUE)+" " +
						Utils.fmtDouble(DEFAULT_VALUE)+" "+
						Utils.fmtDouble(this.currActivityMetricsModel.getServerRole())+" "+
						Utils.fmtDouble(getBlockedSlavesPct(this.currActivityMetricsModel)));
				result.append("\n");
				this.prevActivityMetricsModel = this.currActivityMetricsModel;
			}else{
				if(this.cmonLog.debugLevel > 4)
					this.cmonLog.debugLog(className, "printResult", "", "", "previous Model is [ "+this.prevActivityMetricsModel+" ]");

				// Evicted and expired counts become per-second rates in the same way as the
				// command rate; e.g. 30 more expired keys over an interval of 10000 give 3.
				result.append(Utils.fmtDouble(((Utils.getPositiveDifferenceValue(this.currActivityMetricsModel.getEvictedKeys(),this.prevActivityMetricsModel.getEvictedKeys())*1000)/interval))+ " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getConnectedClient()) + " "+
						Utils.fmtDouble((Utils.getPositiveDifferenceValue(this.currActivityMetricsModel.getExpiredkeys(),this.prevActivityMetricsModel.getExpiredkeys())*1000)/interval) + " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getConnectedSlave()) + " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getBlockClient()) +" "+
						Utils.fmtDouble(this.currActivityMetricsModel.getClientLongestOutputList())+ " "+
						Utils.fmtDouble(this.currActivityMetricsModel.getClientBiggestInputBuf())+" "+
						Utils.fmtDouble(getExpiredKeyPct(this.currActivityMetricsModel,this.prevActivityMetricsModel)) +" "+
						Utils.fmtDouble(getEvictedKeyPct(this.currActivityMetricsModel,this.prevActivityMetricsModel)) +" "+
						Utils.fmtDouble(this.currActivityMetricsModel.getServerRole()) +" "+
						Utils.fmtDouble(getBlockedSlavesPct(this.currActivityMetricsModel)));
				result.append("\n");
				this.prevActivityMetricsModel = this.currActivityMetricsModel;
			}
		} 
		else if(this.statsType.equalsIgnoreCase(redisStats.REDIS_CACHE_STATS)){
			if(cmonLog.debugLevel > 3)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = "+this.statsType+"Where current model is "+curCacheMetricsModel);
			
			// First sample prints 0 for both rates, the hit rate, key pending expiration, the miss
			// rate and the rejection percentage. Total keys and rejected connections print their
			// current values.
			if(this.prevCacheMetricsModel == null){
				result.append(Utils.fmtDouble(DEFAULT_VALUE)+ " "+
						Utils.fmtDouble(DEFAULT_VALUE) + " "+
						Utils.fmtDouble(this.curCacheMetricsModel.getTotalKeySpaces()) + " "+
						Utils.fmtDouble(DEFAULT_VALUE) + " "+
						Utils.fmtDouble(this.curCacheMetricsModel.getRejectedConnection()) + " "+ 
						Utils.fmtDouble(DEFAULT_VALUE) + " "+
						Utils.fmtDouble(DEFAULT_VALUE) +" "+
						Utils.fmtDouble(DEFAULT_VALUE));
				
				// A negative bgsave time prints as the text NaN. Other values are appended
				// directly by StringBuffer rather than through fmtDouble.
				if(this.curCacheMetricsModel.getRdbLastBgSaveTimeSec() < 0)
					result.append(" ").append("NaN");
				else
					result.append(" ").append(this.curCacheMetricsModel.getRdbLastBgSaveTimeSec());
				result.append("\n");
				this.prevCacheMetricsModel = this.curCacheMetricsModel;
			}else{
				// Misses and hits per second use the same times-1000-over-interval rate. The hit
				// rate, miss rate and rejection percentage then come from the helper methods over
				// the same two samples.
				result.append(Utils.fmtDouble(((Utils.getPositiveDifferenceValue(this.curCacheMetricsModel.getKeyspaceMiss(),this.prevCacheMetricsModel.getKeyspaceMiss())*1000)/interval))+ " "+
						Utils.fmtDouble(((Utils.getPositiveDifferenceValue(this.curCacheMetricsModel.getKeySpaceHits(),this.prevCacheMetricsModel.getKeySpaceHits())*1000)/interval)) + " "+
						Utils.fmtDouble(this.curCacheMetricsModel.getTotalKeySpaces()) + " "+
						Utils.fmtDouble(getCacheHitRateStats(this.curCacheMetricsModel,this.prevCacheMetricsModel)) + " "+
						Utils.fmtDouble(this.curCacheMetricsModel.getRejectedConnection()) +" "+
						Utils.fmtDouble(this.curCacheMetricsModel.getKeyPendingExpiration()) +" "+
						Utils.fmtDouble(getCacheMissRateStats(this.curCacheMetricsModel,this.prevCacheMetricsModel))+ " "+
						Utils.fmtDouble(getRejConnectionStats(this.curCacheMetricsModel,this.prevCacheMetricsModel)));
				
				if(this.curCacheMetricsModel.getRdbLastBgSaveTimeSec() < 0)
					result.append(" ").append("NaN");
				else
					result.append(" ").append(this.curCacheMetricsModel.getRdbLastBgSaveTimeSec());
				result.append("\n");
				this.prevCacheMetricsModel = this.curCacheMetricsModel;
			}
			
		}else if(this.statsType.equalsIgnoreCase(redisStats.REDIS_DB_STATS)){
			if(cmonLog.debugLevel > 4)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = "+this.statsType);

			// Each database becomes a vector line. The first time a name is seen it prints as
			// 'id:name|data', and later as 'id|data'.
			RedisDataBaseModel model = null;String key = null;String vectorName=null;
			if(this.currentVectorMap == null)
				currentVectorMap = new HashMap<String, String>();

			// Cleared before the loop so that it lists only the vectors present in this sample.
			this.currentVectorMap.clear();

			// resultMap stays null until a database capture has run, so this branch needs one
			// first.
			if(this.resultMap.size() > 0){// will check data is available or not 
				// iterate over the map and print data
				for(Map.Entry<String, RedisDataBaseModel> entry : resultMap.entrySet()){
					model = entry.getValue();
					key =  entry.getKey();
					vectorName = key;
					// A prefix is applied only when it is non-null, non-empty and not NOPREFIX in
					// any letter case; e.g. prefix P, separator > and key db0 give P>db0.
					if(prefix != null && !prefix.equals("") && !prefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = prefix + separator + key;

					if(this.currentVectorMap.get(vectorName) == null)
						this.currentVectorMap.put(vectorName, "");

					if(this.vecSeqIDMap.get(vectorName) == null){
						// Post-increment: the first new vector from this instance gets id 0 and
						// the next gets 1. The id stays in vecSeqIDMap for later samples.
						this.vecSeqIDMap.put(vectorName, vecSeqId++);
						if(cmonLog.debugLevel > 4)
							cmonLog.debugLog(className, "printResult", "", "", "result, Index = "+this.vecSeqIDMap.get(vectorName)+" ,vector Name = "+vectorName+" ,data = "+model);
						result.append(this.vecSeqIDMap.get(vectorName)).append(":").append(vectorName).append("|").append(model.printResult());
					}else{
						if(cmonLog.debugLevel > 4)
							cmonLog.debugLog(className, "printResult", "", "", "result, Index = "+this.vecSeqIDMap.get(vectorName)+" ,data = "+model);
						result.append(this.vecSeqIDMap.get(vectorName)).append("|").append(model.printResult());
					}
				}

				// Receives every known id together with this sample's names. A non-empty result is
				// appended after the data lines.
				String delMsg = this.cmonUtils.getDeleteVectorsFromSample(this.vecSeqIDMap, this.currentVectorMap);
				if(!delMsg.equals("")){
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "printResult", "", "", "Sending delete vector message for "+delMsg);
					result.append(delMsg);
				}
			}
			else{
				if(this.cmonLog.debugLevel > 3)
					this.cmonLog.debugLog(className, "printResult", "", "", "Monitor is not able to capture metrics from info command");
			}
		}else if(this.statsType.equalsIgnoreCase(redisStats.REDIS_REPLICATION_STATS)){
			
			if(cmonLog.debugLevel > 4)
				cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = "+this.statsType);
			
			String key = null; 
			String vectorName = null;
			
			// First replication sample: every slave prints 0 for both columns. No delete-vector
			// message is built, because currentVectorMap is not filled in this branch.
			if(this.prevRedisReplicationModelMap == null){
				
				// print the data as 0 value
				if(this.currReplicationModelMap.size() > 0){

					for(Map.Entry<String, RedisReplicationModel> entry : this.currReplicationModelMap.entrySet()){
						key = entry.getKey();
						vectorName = key;
						if(prefix != null && !prefix.equals("") && !prefix.equalsIgnoreCase("NOPREFIX"))
							vectorName = prefix + separator + key;

						if(this.vecSeqIDMap.get(vectorName) == null){
							this.vecSeqIDMap.put(vectorName, vecSeqId++);
							if(cmonLog.debugLevel > 4)
								cmonLog.debugLog(className, "printResult", "", "", "result, Index = "+this.vecSeqIDMap.get(vectorName)+" ,vector Name = "+vectorName);
							result.append(this.vecSeqIDMap.get(vectorName)).append(":").append(vectorName).append("|").append((int)DEFAULT_VALUE).append(" ").append("0\n");
						}else{
							if(cmonLog.debugLevel > 4)
								cmonLog.debugLog(className, "printResult", "", "", "result, Index = "+this.vecSeqIDMap.get(vectorName));
							result.append(this.vecSeqIDMap.get(vectorName)).append("|").append((int)DEFAULT_VALUE).append(" ").append("0\n");
						}
					}	
				}

				// Set even when the current map is empty, so the next sample takes the other
				// branch.
				this.prevRedisReplicationModelMap =  this.currReplicationModelMap;
			}else{
				
				RedisReplicationModel model=null;
				double syncDelayed = 0;
				double replicationBackLogPct = 0;

				if(this.currentVectorMap == null)
					this.currentVectorMap = new HashMap<String, String>();

				this.currentVectorMap.clear();

				if(currReplicationModelMap.size() > 0){
					
					for(Map.Entry<String, RedisReplicationModel> entry : this.currReplicationModelMap.entrySet()){
						
						// Reset for each slave, so a slave missing from the previous sample prints
						// 0 for both values instead of the last slave's results.
						syncDelayed = 0;
						replicationBackLogPct = 0;
						
						key = entry.getKey();
						
						model = entry.getValue();
						
						// Looks up the same slave name in the previous map; a newly seen slave has
						// no earlier offsets to compare with.
						RedisReplicationModel prevData = this.prevRedisReplicationModelMap.get(entry.getKey());
						if(prevData != null){
							syncDelayed = getSyncDelayed(model,prevData,key);
							replicationBackLogPct = getReplicationBacklogPct(model, prevData, key);
							if(cmonLog.debugLevel > 4)
								cmonLog.debugLog(className, "printResult", "", "", "Sync Delayed = "+syncDelayed+" ,Reply BackLog = "+replicationBackLogPct);
						}
						
						vectorName = key;
						
						if(prefix != null && !prefix.equals("") && !prefix.equalsIgnoreCase("NOPREFIX"))
							vectorName = prefix + separator + key;
						
						if(this.currentVectorMap.get(vectorName) == null)
							this.currentVectorMap.put(vectorName, "");
						
						if(this.vecSeqIDMap.get(vectorName) == null){
							this.vecSeqIDMap.put(vectorName, vecSeqId++);
							if(cmonLog.debugLevel > 4)
								cmonLog.debugLog(className, "printResult", "", "", "result, Index = "+this.vecSeqIDMap.get(vectorName)+" ,vector Name = "+vectorName);
							// syncDelayed is appended raw, so it prints as 1.0 or 0.0, while the
							// backlog percentage goes through fmtDouble.
							result.append(this.vecSeqIDMap.get(vectorName)).append(":").append(vectorName).append("|").append(syncDelayed).append(" ").append(Utils.fmtDouble(replicationBackLogPct)+"\n");
						}else{
							if(cmonLog.debugLevel > 4)
								cmonLog.debugLog(className, "printResult", "", "", "result, Index = "+this.vecSeqIDMap.get(vectorName));
							result.append(this.vecSeqIDMap.get(vectorName)).append("|").append(syncDelayed).append(" ").append(Utils.fmtDouble(replicationBackLogPct)+"\n");
						}
					}
					
					// Same delete-vector step as in the database branch, built from this sample's
					// names.
					String delMsg = this.cmonUtils.getDeleteVectorsFromSample(this.vecSeqIDMap, this.currentVectorMap);
					if(!delMsg.equals("")){
						if(cmonLog.debugLevel > 4)
							cmonLog.debugLog(className, "printResult", "", "", "Sending delete vector message for "+delMsg);
						result.append(delMsg);
					}
				}
				prevRedisReplicationModelMap =  currReplicationModelMap;
			}

		}

		// An empty buffer, e.g. for an unmatched statsType or no database data, returns null
		// rather than an empty string.
		if(result.length() == 0)
			return null;
		return result.toString();
	}

	/**
	 * Computes (master - current slave) / (master - previous slave) * 100, the part still left of
	 * the gap the slave had at the last sample. E.g. master 5000, slave now 4800 and slave before
	 * 4000 give 200/1000*100 = 20. Either difference being 0 gives 0. vectorName only appears in
	 * the log.
	 */
	private double getReplicationBacklogPct(RedisReplicationModel currModel,RedisReplicationModel	prevModel,String vectorName) {
		if(cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "getReplicationBacklogPct", "", "", "Method called. Vector Name = "+vectorName+". Current Model = "+currModel+", Prev Model = "+prevModel);
		
		double result = 0;
		
		try{
			long currSlaveReplOffset = currModel.getSlaveOffset();
			long currMasterReplOffset = currModel.getMasterReplOffset();
			long prevSlaveReplOffset = prevModel.getSlaveOffset();
			
			if(cmonLog.debugLevel > 3)
				cmonLog.debugLog(className, "getReplicationBacklogPct", "", "", " Current slave replicationOffset = "+currSlaveReplOffset+" ,Current Master replicationOffset = "+currMasterReplOffset+" ,Previous slave replicationOffset = "+prevSlaveReplOffset);
			
			// The first check covers a fully caught-up slave; the second keeps the division away
			// from a zero denominator.
			if(currMasterReplOffset - currSlaveReplOffset == 0)
				result = 0;
			else if(currMasterReplOffset - prevSlaveReplOffset == 0)
				result = 0;
			else
				result = ((currMasterReplOffset - currSlaveReplOffset) * 1.0) / (currMasterReplOffset - prevSlaveReplOffset) * 100;

			if(cmonLog.debugLevel > 4)
				cmonLog.debugLog(className, "getReplicationBacklogPct", "", "", "repiction Backlog percentage = "+result);
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "getReplicationBacklogPct", "", "","Exception in calculating Blocked slave percentage = ", e);
		}
		return result;
	}

	/**
	 * Returns 1 when the slave's current offset is still below the master offset of the previous
	 * sample, meaning it has not reached where the master was one interval earlier. E.g. a
	 * previous master offset of 5000 and a current slave offset of 4800 give 1. Otherwise, or on
	 * an exception, it returns 0.
	 */
	private double getSyncDelayed(RedisReplicationModel currentDataPoint, RedisReplicationModel prevModel, String key){
		
		if(cmonLog.debugLevel > 4)
			cmonLog.debugLog(className, "getSyncDelayed", "", "", "Method called. Vector Name = "+key+". Current Model = "+currentDataPoint+", Prev Model = "+prevModel);

		try{
			if(cmonLog.debugLevel > 3)
				cmonLog.debugLog(className, "getSyncDelayed", "", "", "current slave offset = "+currentDataPoint.getSlaveOffset()+", previos master offset = "+prevModel.getMasterReplOffset());

			if(currentDataPoint.getSlaveOffset() < prevModel.getMasterReplOffset())
				return 1;

		}catch(Exception e){
			cmonLog.stackTraceLog(className, "getBlockedSlave", "", "","Exception in calculating SyncDelayed = ", e);
		}
		return 0;
	}

	/**
	 * Only for role 1: (totalSlaves - connected slaves) / totalSlaves * 100. Any other role, or a
	 * totalSlaves of 0, gives 0.
	 */
	private double getBlockedSlavesPct(RedisActivityMetricsModel currMModel) {

		if(cmonLog.debugLevel > 4)
			cmonLog.debugLog(className, "getBlockedSlave", "", "", "Method called.");
		double result = 0;

		try{
			if(currMModel.getServerRole() == 1){// if role of current server is master then only one can calculate the blocked slave percentage.
				if(this.totalSlaves == 0)
					return result;
				result = ((this.totalSlaves - currMModel.getConnectedSlave())/this.totalSlaves)*100;
			}else
				result = 0;

			if(cmonLog.debugLevel > 3)
				cmonLog.debugLog(className, "getBlockedSlave", "", "", "Block slave percentage = "+result);
		}catch(Exception e){
			cmonLog.errorLog(className, "getBlockedSlave", "", "", "Error in calculationg the Blocked slave percentage ");
			cmonLog.stackTraceLog(className, "getBlockedSlave", "", "","Exception in calculating Blocked slave percentage = ", e);
		}
		return result;
	}

	/**
	 * Computes diffEvicted / (diffTotal + diffEvicted + diffExpired) * 100 over the differences
	 * between samples. With differences of 10 evicted, 30 expired and 60 total keys it gives
	 * 10/100*100 = 10. No new evictions returns 0 without dividing.
	 */
	private double getEvictedKeyPct(RedisActivityMetricsModel currActModel,
			RedisActivityMetricsModel prevActModel) {

		if(cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "getEvictedKey", "", "", "Method called. Total number of keys = "+currActModel.getTotalKeySpaces());

		double result = 0;
		try{

			double diffExpiredKeys =Utils.getPositiveDifferenceValue(currActModel.getExpiredkeys(),prevActModel.getExpiredkeys());
			double diffEvictedKeys =Utils.getPositiveDifferenceValue(currActModel.getEvictedKeys(),prevActModel.getEvictedKeys());
			double diffTotalKeyspace = Utils.getPositiveDifferenceValue(currActModel.getTotalKeySpaces(),prevActModel.getTotalKeySpaces());

			if(this.cmonLog.debugLevel > 3){
				if(this.cmonLog.debugLevel >= CmonLog.INFO){
					this.cmonLog.debugLog(className, "getEvictedKey", "", "","Current Sampe Evicted Key = "+currActModel.getEvictedKeys()+"Previous Sampe Evicted Keys = "+prevActModel.getEvictedKeys());
				}
				if(this.cmonLog.debugLevel >= CmonLog.INFO){
					this.cmonLog.debugLog(className, "getEvictedKey", "", "","Current Sampe Expired Key = "+currActModel.getExpiredkeys()+"Previous Sampe Expired Keys = "+prevActModel.getExpiredkeys());
				}
				if(this.cmonLog.debugLevel >= CmonLog.INFO){
					this.cmonLog.debugLog(className, "getEvictedKey", "", "","Current Sampe Total Key = "+currActModel.getTotalKeySpaces()+"Previous Sampe Total Keys = "+prevActModel.getTotalKeySpaces());
				}
			}
			if(diffEvictedKeys == 0)
				return 0;
			result = ((diffEvictedKeys/(diffTotalKeyspace+diffEvictedKeys+diffExpiredKeys)) * 100) ;
			if(this.cmonLog.debugLevel > 3)
				this.cmonLog.debugLog(className, "getEvictedKey", "", "", "Expired Key Percentage = "+result);
		}catch (Exception e) {
			this.cmonLog.errorLog(className, "getEvictedKey", "", "", "Error in calculationg the expired key percentage ");
			this.cmonLog.stackTraceLog(className, "getEvictedKey", "", "","Exception in calculating expired key percentage = ", e);
		}
		return result;
	}

	/**
	 * Expired keys since the previous sample, as a percentage of the previous total key count;
	 * e.g. 50 over 1000 gives 5. A zero expired difference returns 0 first. A previous total of 0
	 * with expirations is a floating division by zero, which yields Infinity rather than an
	 * exception.
	 */
	private double getExpiredKeyPct(RedisActivityMetricsModel currActModel,
			RedisActivityMetricsModel prevActModel) {

		if(cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "getExpiredKey", "", "", "Method called. Total number of keys = "+currActModel.getTotalKeySpaces());

		double result = 0;
		try{
			double diffExpiredKeys =Utils.getPositiveDifferenceValue(currActModel.getExpiredkeys(),prevActModel.getExpiredkeys());
			if(this.cmonLog.debugLevel > 3)
				this.cmonLog.debugLog(className, "getEvictedKey", "", "","Current Sampe Expired Key = "+currActModel.getExpiredkeys()+"Previous Sampe Expired Keys = "+prevActModel.getExpiredkeys());
			if(diffExpiredKeys == 0)
				return 0;
			result = ((diffExpiredKeys/prevActModel.getTotalKeySpaces()) * 100) ;
			if(this.cmonLog.debugLevel > 3)
				this.cmonLog.debugLog(className, "getExpiredKey", "", "", "Expired Key Percentage = "+result);
		}catch (Exception e) {
			this.cmonLog.errorLog(className, "getExpiredKey", "", "", "Error in calculationg the expired key percentage ");
			this.cmonLog.stackTraceLog(className, "getExpiredKey", "", "","Exception in calculating expired key percentage = ", e);
		}
		return result;
	}

	/**
	 * Slow-log queries as a percentage of the commands processed between samples; e.g. 5 over 500
	 * gives 1. No slow queries returns 0 before dividing.
	 */
	private double getSlowLogPct(double queryExecuted, double currPrefModelGetTotalcommandProcessed, double prevPefModelGetTotalcommandProcessed) {
		if(cmonLog.debugLevel > 1)
			cmonLog.debugLog(className, "getSlowLogPct", "", "", "Method called. slowlogQuery = "+queryExecuted+" ,currentCommandProcessed"+currPrefModelGetTotalcommandProcessed+"previous total command processed = "+prevPefModelGetTotalcommandProcessed);
		double result = 0;
		try{
			if((queryExecuted) == 0)// if there is no slow log query then return 0
				return 0;
			// If slow queries were counted but the command difference is 0, this double division
			// yields Infinity, not an exception.
			result = queryExecuted / Utils.getPositiveDifferenceValue(currPrefModelGetTotalcommandProcessed, prevPefModelGetTotalcommandProcessed)*100;
		}catch (Exception e) {
			this.cmonLog.errorLog(className, "getSlowLogPct", "", "", "Eroor in calculationg the slowlog pct");
			this.cmonLog.stackTraceLog(className, "getSlowLogPct", "", "", "Exception in calculating slowlog pct = ",e);
		}
		return result;
	}

	/**
	 * Computes hits / (hits + misses) * 100 over the differences between samples; e.g. 90 hits and
	 * 10 misses give 90.
	 */
	private double getCacheHitRateStats(RedisCacheMetricsModel currCacheModel, RedisCacheMetricsModel prevCacheModel) {
		if(this.cmonLog.debugLevel > 1)
			this.cmonLog.debugLog(className, "getCacheHitRateStats", "", "","method called to calculate cache hit rate.");
		double result = 0;
		try{
			double diffCacheHits =Utils.getPositiveDifferenceValue(currCacheModel.getKeySpaceHits(),prevCacheModel.getKeySpaceHits());
			double diffCacheMiss = Utils.getPositiveDifferenceValue(currCacheModel.getKeyspaceMiss(),prevCacheModel.getKeyspaceMiss());
			if( Double.isNaN((diffCacheHits) /(diffCacheHits+diffCacheMiss) ))// if previous 0 and current 0 then send 0 instead of nan.
				result = 0;
			else
				result = (diffCacheHits) /(diffCacheHits+diffCacheMiss) *100 ;
		}catch (Exception e) {
			this.cmonLog.errorLog(className, "getCacheHitRateStats", "", "", "Eroor in calculationg the cacheHit rate");
			this.cmonLog.stackTraceLog(className, "getCacheHitRateStats", "", "", "Exception in calculating cache hit rate = ",e);
		}
		return result;
	}

	/**
	 * Computes misses / (misses + hits) * 100. A zero miss difference returns 0 first, which also
	 * avoids 0/0 when there were no hits either. E.g. 10 misses and 90 hits give 10.
	 */
	private double getCacheMissRateStats(RedisCacheMetricsModel currCacheModel, RedisCacheMetricsModel prevCacheModel) {
		if(this.cmonLog.debugLevel > 4)
			this.cmonLog.debugLog(className, "getCacheMissRateStats", "", "","method called to calculate cache Miss rate.");
		double result = 0;
		try{
			double diffCacheHits =Utils.getPositiveDifferenceValue(currCacheModel.getKeySpaceHits(),prevCacheModel.getKeySpaceHits());
			double diffCacheMiss = Utils.getPositiveDifferenceValue(currCacheModel.getKeyspaceMiss(),prevCacheModel.getKeyspaceMiss());
			if((diffCacheMiss == 0))
				result = 0;
			else
				result = (diffCacheMiss/(diffCacheMiss+diffCacheHits)) *100 ;               
		}catch (Exception e) {
			this.cmonLog.errorLog(className, "getCacheMissRateStats", "", "", "Error in calculationg the cacheMiss rate");
			this.cmonLog.stackTraceLog(className, "getCacheMissRateStats", "", "", "Exception in calculating cache Miss rate = ",e);
		}
		return result;
	}

	/**
	 * Rejected connections between samples as a share of rejected plus received connections; e.g.
	 * 5 rejected and 95 received give 5. No new rejections give 0 without dividing.
	 */
	private double getRejConnectionStats(RedisCacheMetricsModel currCacheModel, RedisCacheMetricsModel prevCacheModel) {
		double result = 0;
		try{
			double rejectionBetSample = Utils.getPositiveDifferenceValue(currCacheModel.getRejectedConnection(), prevCacheModel.getRejectedConnection());
			double totalConnBetSample = Utils.getPositiveDifferenceValue(currCacheModel.getConnectionRcvd(),prevCacheModel.getConnectionRcvd());
			if(this.cmonLog.debugLevel > 4)
				this.cmonLog.debugLog(className, "getRejConnectionStats", "","", "Total Rejections = "+rejectionBetSample+", Total Recv Connections = "+totalConnBetSample);
			if(rejectionBetSample == 0)
				result = 0;
			else
				result = (rejectionBetSample/(rejectionBetSample+totalConnBetSample))*100;
			if(this.cmonLog.debugLevel > 3)
				this.cmonLog.debugLog(className, "getRejConnectionStats", "", "", "Total Rejections %= "+result);
		}catch (Exception e) {
			this.cmonLog.errorLog(className, "getRejConnectionStats", "", "", "Error in calculationg the rejected connection precentage");
			this.cmonLog.stackTraceLog(className, "getRejConnectionStats", "", "", "Exception in calculating rejected connection percentage = ",e);
		}
		return result;
	}
}
