/*
 * Holds one sample of shard statistics as doubles, filled through setters and emitted by
 * printResult as one space-separated line of formatted values. Every field starts at 0.0, so a
 * value that is never set prints as zero. printResult writes 28 of the 35 metrics in a fixed order
 * that differs from the declaration order, and divides three memory fields by 1048576. toString
 * instead names every metric field with Java's default number text, for logging.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class ReadisSharedModel implements Model {

  /**
   * Every metric is a double, which matches the Double.parseDouble results the reader stores
   * through the setters.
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
  /**
   * last_save_time appears in toString but printResult does not write it. The same holds for
   * main_thread_cpu_system, main_thread_cpu_user, no_of_expires, total_net_input_bytes,
   * total_net_output_bytes and used_memory_rss.
   */
  private double last_save_time;
  private double main_thread_cpu_system;
  private double main_thread_cpu_user;
  private double mem_frag_ratio;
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
  private double used_memory;
  private double used_memory_peak;
  private double used_memory_rss;
  private double write_hits;
  private double write_misses;
  /**
   * Equals 1024 * 1024 and is used only as the divisor in printResult. For example, used_memory
   * 52428800 divided by it prints as 50. It is an instance field, but no setter changes it.
   */
  private double MB = 1048576;

  /**
   * These accessors are plain field reads and writes with no checks. Negative, NaN or infinite
   * values are stored and printed as given.
   */
  public double getAof_rewrite_inprog() {
    return aof_rewrite_inprog;
  }

  public void setAof_rewrite_inprog(double aof_rewrite_inprog) {
    this.aof_rewrite_inprog = aof_rewrite_inprog;
  }

  public double getAvg_ttl() {
    return avg_ttl;
  }

  public void setAvg_ttl(double avg_ttl) {
    this.avg_ttl = avg_ttl;
  }

  public double getBlocked_clients() {
    return blocked_clients;
  }

  public void setBlocked_clients(double blocked_clients) {
    this.blocked_clients = blocked_clients;
  }

  public double getConnected_clients() {
    return connected_clients;
  }

  public void setConnected_clients(double connected_clients) {
    this.connected_clients = connected_clients;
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

  public double getInstantaneous_input_kbps() {
    return instantaneous_input_kbps;
  }

  public void setInstantaneous_input_kbps(double instantaneous_input_kbps) {
    this.instantaneous_input_kbps = instantaneous_input_kbps;
  }

  public double getInstantaneous_output_kbps() {
    return instantaneous_output_kbps;
  }

  public void setInstantaneous_output_kbps(double instantaneous_output_kbps) {
    this.instantaneous_output_kbps = instantaneous_output_kbps;
  }

  public double getLast_save_time() {
    return last_save_time;
  }

  public void setLast_save_time(double last_save_time) {
    this.last_save_time = last_save_time;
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

  /**
   * The fragmentation ratio is printed as stored, unlike the three memory sizes that printResult
   * scales by MB.
   */
  public double getMem_frag_ratio() {
    return mem_frag_ratio;
  }

  public void setMem_frag_ratio(double mem_frag_ratio) {
    this.mem_frag_ratio = mem_frag_ratio;
  }

  /**
   * Returns the raw stored value; the MB scaling happens only inside printResult.
   */
  public double getMem_size_lua() {
    return mem_size_lua;
  }

  public void setMem_size_lua(double mem_size_lua) {
    this.mem_size_lua = mem_size_lua;
  }

  public double getNo_of_expires() {
    return no_of_expires;
  }

  public void setNo_of_expires(double no_of_expires) {
    this.no_of_expires = no_of_expires;
  }

  public double getNo_of_keys() {
    return no_of_keys;
  }

  public void setNo_of_keys(double no_of_keys) {
    this.no_of_keys = no_of_keys;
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

  public double getRdb_changes_since_last_save() {
    return rdb_changes_since_last_save;
  }

  public void setRdb_changes_since_last_save(double rdb_changes_since_last_save) {
    this.rdb_changes_since_last_save = rdb_changes_since_last_save;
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

  public double getSync_full() {
    return sync_full;
  }

  public void setSync_full(double sync_full) {
    this.sync_full = sync_full;
  }

  public double getSync_partial_err() {
    return sync_partial_err;
  }

  public void setSync_partial_err(double sync_partial_err) {
    this.sync_partial_err = sync_partial_err;
  }

  public double getSync_partial_ok() {
    return sync_partial_ok;
  }

  public void setSync_partial_ok(double sync_partial_ok) {
    this.sync_partial_ok = sync_partial_ok;
  }

  public double getTotal_net_input_bytes() {
    return total_net_input_bytes;
  }

  public void setTotal_net_input_bytes(double total_net_input_bytes) {
    this.total_net_input_bytes = total_net_input_bytes;
  }

  public double getTotal_net_output_bytes() {
    return total_net_output_bytes;
  }

  public void setTotal_net_output_bytes(double total_net_output_bytes) {
    this.total_net_output_bytes = total_net_output_bytes;
  }

  public double getTotal_req() {
    return total_req;
  }

  public void setTotal_req(double total_req) {
    this.total_req = total_req;
  }

  /**
   * The getter returns the unscaled figure, while printResult shows it divided by MB.
   */
  public double getUsed_memory() {
    return used_memory;
  }

  public void setUsed_memory(double used_memory) {
    this.used_memory = used_memory;
  }

  public double getUsed_memory_peak() {
    return used_memory_peak;
  }

  public void setUsed_memory_peak(double used_memory_peak) {
    this.used_memory_peak = used_memory_peak;
  }

  public double getUsed_memory_rss() {
    return used_memory_rss;
  }

  public void setUsed_memory_rss(double used_memory_rss) {
    this.used_memory_rss = used_memory_rss;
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

  /**
   * Uses Java's default double text, so 1e7 appears as 1.0E7, whereas printResult formats each
   * value through Utils.fmtDouble.
   */
  @Override
  public String toString() {
    return "ReadisSharedModel [aof_rewrite_inprog=" + aof_rewrite_inprog + ", avg_ttl=" + avg_ttl + ", blocked_clients=" + blocked_clients + ", connected_clients=" +
        connected_clients + ", evicted_objects=" + evicted_objects + ", expired_objects=" + expired_objects + ", fork_cpu_system=" + fork_cpu_system
        + ", fork_cpu_user=" + fork_cpu_user + ", instantaneous_input_kbps=" + instantaneous_input_kbps + ", instantaneous_output_kbps=" + instantaneous_output_kbps
        + ", last_save_time=" + last_save_time + ", main_thread_cpu_system=" + main_thread_cpu_system + ", main_thread_cpu_user=" + main_thread_cpu_user
        + ", mem_frag_ratio=" + mem_frag_ratio + ", mem_size_lua=" + mem_size_lua + ", no_of_expires=" + no_of_expires + ", no_of_keys=" + no_of_keys + ", pubsub_channels="
        + pubsub_channels + ", pubsub_patterns=" + pubsub_patterns + ", rdb_changes_since_last_save=" + rdb_changes_since_last_save + ", read_hits=" + read_hits
        + ", read_misses=" + read_misses + ", shard_cpu_system=" + shard_cpu_system + ", shard_cpu_user=" + shard_cpu_user + ", sync_full=" + sync_full
        + ", sync_partial_err=" + sync_partial_err + ", sync_partial_ok=" + sync_partial_ok + ", total_net_input_bytes=" + total_net_input_bytes
        + ", total_net_output_bytes=" + total_net_output_bytes + ", total_req=" + total_req + ", used_memory=" + used_memory + ", used_memory_peak=" + used_memory_peak
        + ", used_memory_rss=" + used_memory_rss + ", write_hits=" + write_hits + ", write_misses=" + write_misses + "]";
  }
  
  /**
   * The position of each value is the layout of the output line. Each value is followed by one
   * space, so the result ends with a trailing space. Inserting or reordering an append shifts
   * every later position.
   */
  @Override
  public String printResult() {
    // The buffer is local to this call; a new one is built each time.
    StringBuffer strBuff = new StringBuffer();
    strBuff.append(Utils.fmtDouble(this.aof_rewrite_inprog) + " ");
    strBuff.append(Utils.fmtDouble(this.avg_ttl) + " ");
    strBuff.append(Utils.fmtDouble(this.blocked_clients) + " ");
    strBuff.append(Utils.fmtDouble(this.connected_clients) + " ");
    strBuff.append(Utils.fmtDouble(this.evicted_objects) + " ");
    strBuff.append(Utils.fmtDouble(this.expired_objects) + " ");
    // no_of_keys comes seventh, straight after expired_objects, out of declaration order.
    strBuff.append(Utils.fmtDouble(this.no_of_keys) + " ");
    strBuff.append(Utils.fmtDouble(this.fork_cpu_system) + " ");
    strBuff.append(Utils.fmtDouble(this.fork_cpu_user)+ " ");
    strBuff.append(Utils.fmtDouble(this.instantaneous_input_kbps)+ " ");
    strBuff.append(Utils.fmtDouble(this.instantaneous_output_kbps) + " ");
    strBuff.append(Utils.fmtDouble(this.mem_frag_ratio) + " ");
    // This and the next two values are divided by MB. mem_size_lua 2097152 prints as 2, and a
    // field left at 0 still prints as 0.
    strBuff.append(Utils.fmtDouble(this.mem_size_lua / this.MB) + " ");
    strBuff.append(Utils.fmtDouble(this.used_memory / this.MB) + " ");
    strBuff.append(Utils.fmtDouble(this.used_memory_peak / this.MB) + " ");
    // Channels are written before patterns here, the reverse of their declaration order.
    strBuff.append(Utils.fmtDouble(this.pubsub_channels) + " ");
    strBuff.append(Utils.fmtDouble(this.pubsub_patterns) + " ");
    strBuff.append(Utils.fmtDouble(this.rdb_changes_since_last_save) + " ");
    strBuff.append(Utils.fmtDouble(this.read_hits) + " ");
    strBuff.append(Utils.fmtDouble(this.read_misses) + " ");
    strBuff.append(Utils.fmtDouble(this.write_hits) + " ");
    strBuff.append(Utils.fmtDouble(this.write_misses) + " ");
    // The shard CPU values follow the write counters and come before the sync counters.
    strBuff.append(Utils.fmtDouble(this.shard_cpu_system) + " ");
    strBuff.append(Utils.fmtDouble(this.shard_cpu_user) + " ");
    strBuff.append(Utils.fmtDouble(this.sync_full) + " ");
    strBuff.append(Utils.fmtDouble(this.sync_partial_err) + " ");
    strBuff.append(Utils.fmtDouble(this.sync_partial_ok) + " ");
    // total_req is the 28th and final value, and the returned string ends with the space appended
    // after it.
    strBuff.append(Utils.fmtDouble(this.total_req) + " ");
    return strBuff.toString();
  
  }
}
