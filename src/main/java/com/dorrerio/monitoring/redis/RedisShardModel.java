package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Holds one sample of shard metrics, all as doubles, and renders it through the Model interface.
 * Every field starts at zero and clear() sets it back to zero. A metric that was never set for a
 * sample therefore prints as 0 rather than being left out, so printResult() always yields the same
 * number of columns.
 */
public class RedisShardModel implements Model {
	
	/**
	 * Counts and flags are stored as doubles like the ratios and sizes, so every value goes
	 * through the same Utils.fmtDouble path when printed.
	 */
	private double aof_rewrite_inprog;
	private double avg_ttl;
	private double blocked_clients;
	private double connected_clients;
	private double evicted_objects;
	private double expired_objects;
	private double fork_cpu_system;
	private double fork_cpu_user;
	private double instantaneous_input_kbps;
	private double instantaneous_output_kbps;
	private double last_save_time;
	private double main_thread_cpu_system;
	private double main_thread_cpu_user;
	/**
	 * A plain ratio; printResult() prints it as stored, without the MB scaling applied to the
	 * memory sizes below.
	 */
	private double mem_frag_ratio;
	/**
	 * Held in bytes; printResult() divides it by MB, so setters must be given bytes, not
	 * megabytes.
	 */
	private double mem_size_lua;
	
	private double no_of_expires;
	
	private double no_of_keys;
	
	private double pubsub_channels;
	private double pubsub_patterns;
	private double rdb_changes_since_last_save;
	private double read_hits;
	private double read_misses;
	
	private double shard_cpu_system;
	private double shard_cpu_user;
	private double sync_full;
	private double sync_partial_err;
	private double sync_partial_ok;
	private double total_net_input_bytes;
	private double total_net_output_bytes;
	private double total_req;
	/**
	 * Held in bytes, like used_memory_peak; both are divided by MB when printed.
	 */
	private double used_memory;
	private double used_memory_peak;
	private double used_memory_rss;
	private double write_hits;
	private double write_misses;
	/**
	 * Bytes per megabyte, 1024 * 1024 = 1048576. clear() does not touch it, so the MB conversion
	 * in printResult() still holds after a reset.
	 */
	private double MB=((double)1024 * (double)1024);
	
	
	/**
	 * @return the aof_rewrite_inprog
	 */
	public double getAof_rewrite_inprog() {
		return aof_rewrite_inprog;
	}
	/**
	 * @param aof_rewrite_inprog the aof_rewrite_inprog to set
	 */
	public void setAof_rewrite_inprog(double aof_rewrite_inprog) {
		this.aof_rewrite_inprog = aof_rewrite_inprog;
	}
	/**
	 * @return the avg_ttl
	 */
	public double getAvg_ttl() {
		return avg_ttl;
	}
	/**
	 * @param avg_ttl the avg_ttl to set
	 */
	public void setAvg_ttl(double avg_ttl) {
		this.avg_ttl = avg_ttl;
	}
	/**
	 * @return the blocked_clients
	 */
	public double getBlocked_clients() {
		return blocked_clients;
	}
	/**
	 * @param blocked_clients the blocked_clients to set
	 */
	public void setBlocked_clients(double blocked_clients) {
		this.blocked_clients = blocked_clients;
	}
	/**
	 * @return the connected_clients
	 */
	public double getConnected_clients() {
		return connected_clients;
	}
	/**
	 * @param connected_clients the connected_clients to set
	 */
	public void setConnected_clients(double connected_clients) {
		this.connected_clients = connected_clients;
	}
	/**
	 * @return the evicted_objects
	 */
	public double getEvicted_objects() {
		return evicted_objects;
	}
	/**
	 * @param evicted_objects the evicted_objects to set
	 */
	public void setEvicted_objects(double evicted_objects) {
		this.evicted_objects = evicted_objects;
	}
	/**
	 * @return the expired_objects
	 */
	public double getExpired_objects() {
		return expired_objects;
	}
	/**
	 * @param expired_objects the expired_objects to set
	 */
	public void setExpired_objects(double expired_objects) {
		this.expired_objects = expired_objects;
	}
	/**
	 * @return the fork_cpu_system
	 */
	public double getFork_cpu_system() {
		return fork_cpu_system;
	}
	/**
	 * @param fork_cpu_system the fork_cpu_system to set
	 */
	public void setFork_cpu_system(double fork_cpu_system) {
		this.fork_cpu_system = fork_cpu_system;
	}
	/**
	 * @return the fork_cpu_user
	 */
	public double getFork_cpu_user() {
		return fork_cpu_user;
	}
	/**
	 * @param fork_cpu_user the fork_cpu_user to set
	 */
	public void setFork_cpu_user(double fork_cpu_user) {
		this.fork_cpu_user = fork_cpu_user;
	}
	/**
	 * @return the instantaneous_input_kbps
	 */
	public double getInstantaneous_input_kbps() {
		return instantaneous_input_kbps;
	}
	/**
	 * @param instantaneous_input_kbps the instantaneous_input_kbps to set
	 */
	public void setInstantaneous_input_kbps(double instantaneous_input_kbps) {
		this.instantaneous_input_kbps = instantaneous_input_kbps;
	}
	/**
	 * @return the instantaneous_output_kbps
	 */
	public double getInstantaneous_output_kbps() {
		return instantaneous_output_kbps;
	}
	/**
	 * @param instantaneous_output_kbps the instantaneous_output_kbps to set
	 */
	public void setInstantaneous_output_kbps(double instantaneous_output_kbps) {
		this.instantaneous_output_kbps = instantaneous_output_kbps;
	}
	/**
	 * @return the last_save_time
	 */
	public double getLast_save_time() {
		return last_save_time;
	}
	/**
	 * @param last_save_time the last_save_time to set
	 */
	public void setLast_save_time(double last_save_time) {
		this.last_save_time = last_save_time;
	}
	/**
	 * @return the main_thread_cpu_system
	 */
	public double getMain_thread_cpu_system() {
		return main_thread_cpu_system;
	}
	/**
	 * @param main_thread_cpu_system the main_thread_cpu_system to set
	 */
	public void setMain_thread_cpu_system(double main_thread_cpu_system) {
		this.main_thread_cpu_system = main_thread_cpu_system;
	}
	/**
	 * @return the main_thread_cpu_user
	 */
	public double getMain_thread_cpu_user() {
		return main_thread_cpu_user;
	}
	/**
	 * @param main_thread_cpu_user the main_thread_cpu_user to set
	 */
	public void setMain_thread_cpu_user(double main_thread_cpu_user) {
		this.main_thread_cpu_user = main_thread_cpu_user;
	}
	/**
	 * @return the mem_frag_ratio
	 */
	public double getMem_frag_ratio() {
		return mem_frag_ratio;
	}
	/**
	 * @param mem_frag_ratio the mem_frag_ratio to set
	 */
	public void setMem_frag_ratio(double mem_frag_ratio) {
		this.mem_frag_ratio = mem_frag_ratio;
	}
	/**
	 * @return the mem_size_lua
	 */
	public double getMem_size_lua() {
		return mem_size_lua;
	}
	/**
	 * @param mem_size_lua the mem_size_lua to set
	 */
	public void setMem_size_lua(double mem_size_lua) {
		this.mem_size_lua = mem_size_lua;
	}
	/**
	 * @return the no_of_expires
	 */
	public double getNo_of_expires() {
		return no_of_expires;
	}
	/**
	 * @param no_of_expires the no_of_expires to set
	 */
	public void setNo_of_expires(double no_of_expires) {
		this.no_of_expires = no_of_expires;
	}
	/**
	 * @return the no_of_keys
	 */
	public double getNo_of_keys() {
		return no_of_keys;
	}
	/**
	 * @param no_of_keys the no_of_keys to set
	 */
	public void setNo_of_keys(double no_of_keys) {
		this.no_of_keys = no_of_keys;
	}
	/**
	 * @return the pubsub_channels
	 */
	public double getPubsub_channels() {
		return pubsub_channels;
	}
	/**
	 * @param pubsub_channels the pubsub_channels to set
	 */
	public void setPubsub_channels(double pubsub_channels) {
		this.pubsub_channels = pubsub_channels;
	}
	/**
	 * @return the pubsub_patterns
	 */
	public double getPubsub_patterns() {
		return pubsub_patterns;
	}
	/**
	 * @param pubsub_patterns the pubsub_patterns to set
	 */
	public void setPubsub_patterns(double pubsub_patterns) {
		this.pubsub_patterns = pubsub_patterns;
	}
	/**
	 * @return the rdb_changes_since_last_save
	 */
	public double getRdb_changes_since_last_save() {
		return rdb_changes_since_last_save;
	}
	/**
	 * @param rdb_changes_since_last_save the rdb_changes_since_last_save to set
	 */
	public void setRdb_changes_since_last_save(double rdb_changes_since_last_save) {
		this.rdb_changes_since_last_save = rdb_changes_since_last_save;
	}
	/**
	 * @return the read_hits
	 */
	public double getRead_hits() {
		return read_hits;
	}
	/**
	 * @param read_hits the read_hits to set
	 */
	public void setRead_hits(double read_hits) {
		this.read_hits = read_hits;
	}
	/**
	 * @return the read_misses
	 */
	public double getRead_misses() {
		return read_misses;
	}
	/**
	 * @param read_misses the read_misses to set
	 */
	public void setRead_misses(double read_misses) {
		this.read_misses = read_misses;
	}
	/**
	 * @return the shard_cpu_system
	 */
	public double getShard_cpu_system() {
		return shard_cpu_system;
	}
	/**
	 * @param shard_cpu_system the shard_cpu_system to set
	 */
	public void setShard_cpu_system(double shard_cpu_system) {
		this.shard_cpu_system = shard_cpu_system;
	}
	/**
	 * @return the shard_cpu_user
	 */
	public double getShard_cpu_user() {
		return shard_cpu_user;
	}
	/**
	 * @param shard_cpu_user the shard_cpu_user to set
	 */
	public void setShard_cpu_user(double shard_cpu_user) {
		this.shard_cpu_user = shard_cpu_user;
	}
	/**
	 * @return the sync_full
	 */
	public double getSync_full() {
		return sync_full;
	}
	/**
	 * @param sync_full the sync_full to set
	 */
	public void setSync_full(double sync_full) {
		this.sync_full = sync_full;
	}
	/**
	 * @return the sync_partial_err
	 */
	public double getSync_partial_err() {
		return sync_partial_err;
	}
	/**
	 * @param sync_partial_err the sync_partial_err to set
	 */
	public void setSync_partial_err(double sync_partial_err) {
		this.sync_partial_err = sync_partial_err;
	}
	/**
	 * @return the sync_partial_ok
	 */
	public double getSync_partial_ok() {
		return sync_partial_ok;
	}
	/**
	 * @param sync_partial_ok the sync_partial_ok to set
	 */
	public void setSync_partial_ok(double sync_partial_ok) {
		this.sync_partial_ok = sync_partial_ok;
	}
	/**
	 * @return the total_net_input_bytes
	 */
	public double getTotal_net_input_bytes() {
		return total_net_input_bytes;
	}
	/**
	 * @param total_net_input_bytes the total_net_input_bytes to set
	 */
	public void setTotal_net_input_bytes(double total_net_input_bytes) {
		this.total_net_input_bytes = total_net_input_bytes;
	}
	/**
	 * @return the total_net_output_bytes
	 */
	public double getTotal_net_output_bytes() {
		return total_net_output_bytes;
	}
	/**
	 * @param total_net_output_bytes the total_net_output_bytes to set
	 */
	public void setTotal_net_output_bytes(double total_net_output_bytes) {
		this.total_net_output_bytes = total_net_output_bytes;
	}
	/**
	 * @return the total_req
	 */
	public double getTotal_req() {
		return total_req;
	}
	/**
	 * @param total_req the total_req to set
	 */
	public void setTotal_req(double total_req) {
		this.total_req = total_req;
	}
	/**
	 * @return the used_memory
	 */
	public double getUsed_memory() {
		return used_memory;
	}
	/**
	 * @param used_memory the used_memory to set
	 */
	public void setUsed_memory(double used_memory) {
		this.used_memory = used_memory;
	}
	/**
	 * @return the used_memory_peak
	 */
	public double getUsed_memory_peak() {
		return used_memory_peak;
	}
	/**
	 * @param used_memory_peak the used_memory_peak to set
	 */
	public void setUsed_memory_peak(double used_memory_peak) {
		this.used_memory_peak = used_memory_peak;
	}
	/**
	 * @return the used_memory_rss
	 */
	public double getUsed_memory_rss() {
		return used_memory_rss;
	}
	/**
	 * @param used_memory_rss the used_memory_rss to set
	 */
	public void setUsed_memory_rss(double used_memory_rss) {
		this.used_memory_rss = used_memory_rss;
	}
	/**
	 * @return the write_hits
	 */
	public double getWrite_hits() {
		return write_hits;
	}
	/**
	 * @param write_hits the write_hits to set
	 */
	public void setWrite_hits(double write_hits) {
		this.write_hits = write_hits;
	}
	/**
	 * @return the write_misses
	 */
	public double getWrite_misses() {
		return write_misses;
	}
	/**
	 * @param write_misses the write_misses to set
	 */
	public void setWrite_misses(double write_misses) {
		this.write_misses = write_misses;
	}
	/**
	 * Debug view that lists every field by name, including ones printResult() leaves out, so it is
	 * not a substitute for the printed line.
	 */
	@Override
	public String toString() {
		return "ReadisSharedModel [aof_rewrite_inprog=" + aof_rewrite_inprog + ", avg_ttl=" + avg_ttl
				+ ", blocked_clients=" + blocked_clients + ", connected_clients=" + connected_clients
				+ ", evicted_objects=" + evicted_objects + ", expired_objects=" + expired_objects
				+ ", fork_cpu_system=" + fork_cpu_system + ", fork_cpu_user=" + fork_cpu_user
				+ ", instantaneous_input_kbps=" + instantaneous_input_kbps + ", instantaneous_output_kbps="
				+ instantaneous_output_kbps + ", last_save_time=" + last_save_time + ", main_thread_cpu_system="
				+ main_thread_cpu_system + ", main_thread_cpu_user=" + main_thread_cpu_user + ", mem_frag_ratio="
				+ mem_frag_ratio + ", mem_size_lua=" + mem_size_lua + ", no_of_expires=" + no_of_expires
				+ ", no_of_keys=" + no_of_keys + ", pubsub_channels=" + pubsub_channels + ", pubsub_patterns="
				+ pubsub_patterns + ", rdb_changes_since_last_save=" + rdb_changes_since_last_save + ", read_hits="
				+ read_hits + ", read_misses=" + read_misses + ", shard_cpu_system=" + shard_cpu_system
				+ ", shard_cpu_user=" + shard_cpu_user + ", sync_full=" + sync_full + ", sync_partial_err="
				+ sync_partial_err + ", sync_partial_ok=" + sync_partial_ok + ", total_net_input_bytes="
				+ total_net_input_bytes + ", total_net_output_bytes=" + total_net_output_bytes + ", total_req="
				+ total_req + ", used_memory=" + used_memory + ", used_memory_peak=" + used_memory_peak
				+ ", used_memory_rss=" + used_memory_rss + ", write_hits=" + write_hits + ", write_misses="
				+ write_misses + "]";
	}
	
	/**
	 * Builds one line of 28 space-separated values whose position, not a label, identifies each
	 * metric. The order here is the output contract and does not follow field declaration order.
	 * Adding, removing or moving an append shifts every later column for whatever reads this line.
	 */
	@Override
	public String printResult()
	{
		// Each value is followed by a single space, including the last one, so the returned line
		// ends with a space.
		StringBuffer buffer = new StringBuffer();

		// space-separated metric values; memory sizes are reported in MB
		buffer.append( Utils.fmtDouble(aof_rewrite_inprog) + " " );
		buffer.append( Utils.fmtDouble(avg_ttl) + " ");
		buffer.append( Utils.fmtDouble(blocked_clients) + " ");
		buffer.append( Utils.fmtDouble(connected_clients) + " ");
		buffer.append( Utils.fmtDouble(evicted_objects) + " ");
		buffer.append( Utils.fmtDouble(expired_objects) + " ");
		// Printed right after expired_objects even though it is declared much later; moving it
		// would swap columns with the fork CPU values.
		buffer.append( Utils.fmtDouble(no_of_keys) + " ");
		buffer.append( Utils.fmtDouble(fork_cpu_system) + " ");
		buffer.append( Utils.fmtDouble(fork_cpu_user) + " ");
		buffer.append( Utils.fmtDouble(instantaneous_input_kbps) + " ");
		buffer.append( Utils.fmtDouble(instantaneous_output_kbps) + " ");
		buffer.append( Utils.fmtDouble(mem_frag_ratio) + " ");
		// Byte counts become megabytes before formatting, e.g. 52428800 / 1048576 = 50.0. A zero
		// byte count prints as zero megabytes.
		buffer.append( Utils.fmtDouble(mem_size_lua/MB) + " ");
		buffer.append( Utils.fmtDouble(used_memory/MB) + " ");
		buffer.append( Utils.fmtDouble(used_memory_peak/MB) + " ");
		buffer.append( Utils.fmtDouble(pubsub_channels) + " ");
		buffer.append( Utils.fmtDouble(pubsub_patterns) + " ");
		buffer.append( Utils.fmtDouble(rdb_changes_since_last_save) + " ");
		buffer.append( Utils.fmtDouble(read_hits) + " ");
		buffer.append( Utils.fmtDouble(read_misses) + " ");

		// The columns continue directly after read_misses; the blank line above does not add a
		// separator or a column.
		buffer.append( Utils.fmtDouble(write_hits) + " ");
		buffer.append( Utils.fmtDouble(write_misses) + " ");
		buffer.append( Utils.fmtDouble(shard_cpu_system) + " ");
		buffer.append( Utils.fmtDouble(shard_cpu_user) + " ");
		buffer.append( Utils.fmtDouble(sync_full) + " ");
		buffer.append( Utils.fmtDouble(sync_partial_err) + " ");
		buffer.append( Utils.fmtDouble(sync_partial_ok) + " ");
		// Last column of the line. New metrics appended after it keep all existing column
		// positions unchanged.
		buffer.append( Utils.fmtDouble(total_req) + " ");
		
		return buffer.toString();
	}
	
	/**
	 * Resets every metric to zero so that values from an earlier sample cannot leak into the next
	 * printResult(). The MB constant is deliberately not part of the reset.
	 */
	public void clear() // reset all metrics to zero
	{
		aof_rewrite_inprog=0;
		avg_ttl=0;
		blocked_clients=0;
		connected_clients=0;
		evicted_objects=0;
		expired_objects=0;
		fork_cpu_system=0;
		fork_cpu_user=0;
		instantaneous_input_kbps=0;
		instantaneous_output_kbps=0;
		last_save_time=0;
		main_thread_cpu_system=0;
		main_thread_cpu_user=0;
		mem_frag_ratio=0;
		mem_size_lua=0;
		no_of_expires=0;
		no_of_keys=0;
		pubsub_channels=0;
		pubsub_patterns=0;
		rdb_changes_since_last_save=0;
		read_hits=0;
		read_misses=0;
		shard_cpu_system=0;
		shard_cpu_user=0;
		sync_full=0;
		sync_partial_err=0;
		sync_partial_ok=0;
		total_net_input_bytes=0;
		total_net_output_bytes=0;
		total_req=0;
		used_memory=0;
		used_memory_peak=0;
		used_memory_rss=0;
		write_hits=0;
		write_misses=0;
		
	}

}
