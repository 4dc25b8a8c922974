/*
 * Holds one sample of Redis database statistics as 34 double metric fields plus a megabyte
 * divisor. RedisDdbsDataReader fills these fields through the setters, using the last entry of a
 * JSON intervals array, and stores the sample in the map as a Model. Fields that are never set
 * stay 0. printResult turns the sample into one line of space-separated values formatted by
 * Utils.fmtDouble, with the two memory sizes divided by MB. toString lists every field raw under
 * its name.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Implements Model so a reader can store it in a HashMap<String, Model>; the reader in this
 * package puts it under the key custom.
 */
public class RedisBdbsModel implements Model{

	
	/**
	 * Every metric is a double so values parsed with Double.parseDouble fit without casting. None
	 * has an initializer, so each starts at 0 and keeps 0 when the reader finds no such key.
	 */
	private double avg_latency;
	private double avg_other_latency;
	private double conns;
	private double egress_bytes;
	private double evicted_objects;
	private double expired_objects;
	private double fork_cpu_system;
	private double fork_cpu_user;
	private double ingress_bytes;
	private double instantaneous_ops_per_sec;
	private double main_thread_cpu_system;
	private double main_thread_cpu_user;
	/**
	 * A ratio, printed without scaling, unlike the two memory fields.
	 */
	private double mem_frag_ratio;
	/**
	 * Kept as received; only printResult divides it by MB.
	 */
	private double mem_size_lua;
	private double monitor_sessions_count;
	private double no_of_keys;
	private double other_req;
	private double other_res;
	private double pubsub_channels;
	private double pubsub_patterns;
	private double read_hits;
	private double read_misses;
	private double read_req;
	private double read_res;
	private double shard_cpu_system;
	private double shard_cpu_user;
	private double total_connections_received;
	private double total_req;
	private double total_res;
	/**
	 * Also kept as received and divided by MB only in printResult.
	 */
	private double used_memory;
	private double write_hits;
	private double write_misses;
	private double write_req;
	private double write_res;
	/**
	 * Divisor of 1024 * 1024 = 1048576 used by printResult. The int product is computed first and
	 * then widened to double, which is exact at this size.
	 */
	private double MB = 1024 * 1024;
	
	
	
	/**
	 * Accessors are plain reads and writes with no validation. A setter accepts any double,
	 * including NaN or negatives, and the last call wins.
	 */
	public double getAvg_latency() {
		return avg_latency;
	}
	public void setAvg_latency(double avg_latency) {
		this.avg_latency = avg_latency;
	}
	public double getAvg_other_latency() {
		return avg_other_latency;
	}
	public void setAvg_other_latency(double avg_other_latency) {
		this.avg_other_latency = avg_other_latency;
	}
	public double getConns() {
		return conns;
	}
	public void setConns(double conns) {
		this.conns = conns;
	}
	public double getEgress_bytes() {
		return egress_bytes;
	}
	public void setEgress_bytes(double egress_bytes) {
		this.egress_bytes = egress_bytes;
	}
	public double getEvicted_objects() {
		return evicted_objects;
	}
	public void setEvicted_objects(double evicted_objects) {
		this.evicted_objects = evicted_objects;
	}
	public double getExpired_objects() {
		return expired_objects;
	}
	public void setExpired_objects(double expired_objects) {
		this.expired_objects = expired_objects;
	}
	public double getFork_cpu_system() {
		return fork_cpu_system;
	}
	public void setFork_cpu_system(double fork_cpu_system) {
		this.fork_cpu_system = fork_cpu_system;
	}
	public double getFork_cpu_user() {
		return fork_cpu_user;
	}
	public void setFork_cpu_user(double fork_cpu_user) {
		this.fork_cpu_user = fork_cpu_user;
	}
	public double getIngress_bytes() {
		return ingress_bytes;
	}
	public void setIngress_bytes(double ingress_bytes) {
		this.ingress_bytes = ingress_bytes;
	}
	public double getInstantaneous_ops_per_sec() {
		return instantaneous_ops_per_sec;
	}
	public void setInstantaneous_ops_per_sec(double instantaneous_ops_per_sec) {
		this.instantaneous_ops_per_sec = instantaneous_ops_per_sec;
	}
	public double getMain_thread_cpu_system() {
		return main_thread_cpu_system;
	}
	public void setMain_thread_cpu_system(double main_thread_cpu_system) {
		this.main_thread_cpu_system = main_thread_cpu_system;
	}
	public double getMain_thread_cpu_user() {
		return main_thread_cpu_user;
	}
	public void setMain_thread_cpu_user(double main_thread_cpu_user) {
		this.main_thread_cpu_user = main_thread_cpu_user;
	}
	public double getMem_frag_ratio() {
		return mem_frag_ratio;
	}
	public void setMem_frag_ratio(double mem_frag_ratio) {
		this.mem_frag_ratio = mem_frag_ratio;
	}
	public double getMem_size_lua() {
		return mem_size_lua;
	}
	public void setMem_size_lua(double mem_size_lua) {
		this.mem_size_lua = mem_size_lua;
	}
	public double getMonitor_sessions_count() {
		return monitor_sessions_count;
	}
	public void setMonitor_sessions_count(double monitor_sessions_count) {
		this.monitor_sessions_count = monitor_sessions_count;
	}
	public double getNo_of_keys() {
		return no_of_keys;
	}
	public void setNo_of_keys(double no_of_keys) {
		this.no_of_keys = no_of_keys;
	}
	public double getOther_req() {
		return other_req;
	}
	public void setOther_req(double other_req) {
		this.other_req = other_req;
	}
	public double getOther_res() {
		return other_res;
	}
	public void setOther_res(double other_res) {
		this.other_res = other_res;
	}
	public double getPubsub_channels() {
		return pubsub_channels;
	}
	public void setPubsub_channels(double pubsub_channels) {
		this.pubsub_channels = pubsub_channels;
	}
	public double getPubsub_patterns() {
		return pubsub_patterns;
	}
	public void setPubsub_patterns(double pubsub_patterns) {
		this.pubsub_patterns = pubsub_patterns;
	}
	public double getRead_hits() {
		return read_hits;
	}
	public void setRead_hits(double read_hits) {
		this.read_hits = read_hits;
	}
	public double getRead_misses() {
		return read_misses;
	}
	public void setRead_misses(double read_misses) {
		this.read_misses = read_misses;
	}
	public double getRead_req() {
		return read_req;
	}
	public void setRead_req(double read_req) {
		this.read_req = read_req;
	}
	public double getRead_res() {
		return read_res;
	}
	public void setRead_res(double read_res) {
		this.read_res = read_res;
	}
	public double getShard_cpu_system() {
		return shard_cpu_system;
	}
	public void setShard_cpu_system(double shard_cpu_system) {
		this.shard_cpu_system = shard_cpu_system;
	}
	public double getShard_cpu_user() {
		return shard_cpu_user;
	}
	public void setShard_cpu_user(double shard_cpu_user) {
		this.shard_cpu_user = shard_cpu_user;
	}
	public double getTotal_connections_received() {
		return total_connections_received;
	}
	public void setTotal_connections_received(double total_connections_received) {
		this.total_connections_received = total_connections_received;
	}
	public double getTotal_req() {
		return total_req;
	}
	public void setTotal_req(double total_req) {
		this.total_req = total_req;
	}
	public double getTotal_res() {
		return total_res;
	}
	public void setTotal_res(double total_res) {
		this.total_res = total_res;
	}
	public double getUsed_memory() {
		return used_memory;
	}
	public void setUsed_memory(double used_memory) {
		this.used_memory = used_memory;
	}
	public double getWrite_hits() {
		return write_hits;
	}
	public void setWrite_hits(double write_hits) {
		this.write_hits = write_hits;
	}
	public double getWrite_misses() {
		return write_misses;
	}
	public void setWrite_misses(double write_misses) {
		this.write_misses = write_misses;
	}
	public double getWrite_req() {
		return write_req;
	}
	public void setWrite_req(double write_req) {
		this.write_req = write_req;
	}
	public double getWrite_res() {
		return write_res;
	}
	public void setWrite_res(double write_res) {
		this.write_res = write_res;
	}
	
	
	/**
	 * Prints raw field values under their names in declaration order with no MB scaling. A
	 * used_memory of 52428800 appears here as that number, while printResult shows 50.
	 */
	@Override
	public String toString() {
		return "RedisBdbsModel [avg_latency=" + avg_latency + ", avg_other_latency=" + avg_other_latency + ", conns="
				+ conns + ", egress_bytes=" + egress_bytes + ", evicted_objects=" + evicted_objects
				+ ", expired_objects=" + expired_objects + ", fork_cpu_system=" + fork_cpu_system + ", fork_cpu_user="
				+ fork_cpu_user + ", ingress_bytes=" + ingress_bytes + ", instantaneous_ops_per_sec="
				+ instantaneous_ops_per_sec + ", main_thread_cpu_system=" + main_thread_cpu_system
				+ ", main_thread_cpu_user=" + main_thread_cpu_user + ", mem_frag_ratio=" + mem_frag_ratio
				+ ", mem_size_lua=" + mem_size_lua + ", monitor_sessions_count=" + monitor_sessions_count
				+ ", no_of_keys=" + no_of_keys + ", other_req=" + other_req + ", other_res=" + other_res
				+ ", pubsub_channels=" + pubsub_channels + ", pubsub_patterns=" + pubsub_patterns + ", read_hits="
				+ read_hits + ", read_misses=" + read_misses + ", read_req=" + read_req + ", read_res=" + read_res
				+ ", shard_cpu_system=" + shard_cpu_system + ", shard_cpu_user=" + shard_cpu_user
				+ ", total_connections_received=" + total_connections_received + ", total_req=" + total_req
				+ ", total_res=" + total_res + ", used_memory=" + used_memory + ", write_hits=" + write_hits
				+ ", write_misses=" + write_misses + ", write_req=" + write_req + ", write_res=" + write_res + "]";
	}

	/**
	 * Builds the line in a fixed column order that differs from declaration order. The order runs:
	 * latencies, connections, traffic, evictions and expiries, fork CPU, ops, memory ratio and Lua
	 * size, sessions, keys, request and response counts, hit and miss counts, pub/sub, shard CPU,
	 * total connections, used memory. Anything that parses the line depends on this order, so
	 * inserting or moving a column shifts every later one.
	 */
	@Override
	public String printResult() {
		
		// A local buffer, so each call starts empty and nothing carries over between calls.
		StringBuffer buffer = new StringBuffer();
		
		// Every value, the last included, is followed by one space, so the line ends with a
		// trailing space and no newline. RedisDataBaseModel.printResult, by contrast, ends in a
		// newline.
		buffer.append(Utils.fmtDouble(avg_latency) + " ");
		buffer.append(Utils.fmtDouble(avg_other_latency) + " ");
		buffer.append(Utils.fmtDouble(conns) + " ");
		buffer.append(Utils.fmtDouble(egress_bytes) + " ");
		buffer.append(Utils.fmtDouble(evicted_objects) + " ");
		buffer.append(Utils.fmtDouble(expired_objects) + " ");
		buffer.append(Utils.fmtDouble(fork_cpu_system) + " ");
		buffer.append(Utils.fmtDouble(fork_cpu_user) + " ");
		buffer.append(Utils.fmtDouble(ingress_bytes) + " ");
		buffer.append(Utils.fmtDouble(instantaneous_ops_per_sec) + " ");
		buffer.append(Utils.fmtDouble(mem_frag_ratio) + " ");
		// Scaled before formatting: a stored 2097152 is passed to fmtDouble as 2.0.
		buffer.append(Utils.fmtDouble(mem_size_lua/MB) + " ");
		buffer.append(Utils.fmtDouble(monitor_sessions_count) + " ");
		buffer.append(Utils.fmtDouble(no_of_keys) + " ");
		// Requests and responses come in total, read, write, other order, each as a req then res
		// pair.
		buffer.append(Utils.fmtDouble(total_req) + " ");
		buffer.append(Utils.fmtDouble(total_res) + " ");
		buffer.append(Utils.fmtDouble(read_req) + " ");
		buffer.append(Utils.fmtDouble(read_res) + " ");
		buffer.append(Utils.fmtDouble(write_req) + " ");
		buffer.append(Utils.fmtDouble(write_res) + " ");
		buffer.append(Utils.fmtDouble(other_req) + " ");
		buffer.append(Utils.fmtDouble(other_res) + " ");
		// Hit and miss counts follow as read hits, read misses, write hits, write misses.
		buffer.append(Utils.fmtDouble(read_hits) + " ");
		buffer.append(Utils.fmtDouble(read_misses) + " ");
		buffer.append(Utils.fmtDouble(write_hits) + " ");
		buffer.append(Utils.fmtDouble(write_misses) + " ");
		buffer.append(Utils.fmtDouble(pubsub_channels) + " ");
		buffer.append(Utils.fmtDouble(pubsub_patterns) + " ");
		buffer.append(Utils.fmtDouble(shard_cpu_system) + " ");
		buffer.append(Utils.fmtDouble(shard_cpu_user) + " ");
		buffer.append(Utils.fmtDouble(total_connections_received) + " ");
		// Last of the 32 columns; 52428800 becomes 50 before formatting.
		buffer.append(Utils.fmtDouble(used_memory/MB) + " ");
		
		return buffer.toString();
		
	}

}
