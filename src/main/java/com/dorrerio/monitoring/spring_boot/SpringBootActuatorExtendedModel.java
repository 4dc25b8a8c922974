/*
 * Holds a set of system, JVM and Tomcat metrics as 26 double fields and turns them into one line
 * of text. Every field starts as NaN, and clear() puts them back to NaN, so a metric that was
 * never set shows as NaN rather than zero. Callers fill the fields through the setters and then
 * call printResult(), which formats each value with fmtDouble and joins them with the separator in
 * a fixed column order. toString() gives a labelled listing of the same values, left unformatted.
 */
package com.dorrerio.monitoring.spring_boot;

import java.text.DecimalFormat;

/**
 * Implements SpringBootModel, whose two printResult overloads this class overrides.
 */
public class SpringBootActuatorExtendedModel implements SpringBootModel {

  //system
  private double system_load_average = Double.NaN;
  private double system_cpu_usage = Double.NaN;
  private double process_cpu_usage = Double.NaN;
  
  //JVM
  private double jvm_memory_committed = Double.NaN;
  private double jvm_gc_memory_allocated = Double.NaN;
  private double jv_max_memory = Double.NaN;
  private double jvm_memory_used = Double.NaN;
  private double jvm_gc_memory_promoted = Double.NaN;
  private double jvm_buffer_memory_used = Double.NaN;
  private double jvm_gc_max_data_size = Double.NaN;
  private double jvm_gc_live_data_size = Double.NaN;
  private double jvm_gc_pause = Double.NaN;
  private double jvm_threads_live = Double.NaN;
  private double jvm_buffer_total_capacity = Double.NaN;
  private double jvm_buffer_count = Double.NaN;

  //tomcat
  private double tomcat_global_request = Double.NaN;
  private double tomcat_sessions_created = Double.NaN;
  private double tomcat_sessions_expired = Double.NaN;
  private double tomcat_sessions_rejected = Double.NaN; 
  private double tomcat_sessions_active_current = Double.NaN;
  private double tomcat_cache_hit = Double.NaN;
  private double tomcat_cache_access = Double.NaN;
  private double tomcat_global_error = Double.NaN;
  private double tomcat_threads_current = Double.NaN;
  private double tomcat_threads_busy = Double.NaN;
  private double tomcat_avg_response_time = Double.NaN;
  
  /**
   * Resets all 26 metrics to NaN so a reused instance shows nothing left over from earlier setter
   * calls. jvm_gc_live_data_size is reset in the tomcat block, but it is still covered. A new
   * field has to be added here, in printResult and in toString to keep them in step.
   */
  public void clear () {
   //system
	 system_load_average = Double.NaN;
	 system_cpu_usage = Double.NaN;
	 process_cpu_usage = Double.NaN;
   //jvm
	 jvm_memory_committed = Double.NaN;
	 jvm_gc_memory_allocated = Double.NaN;
	 jv_max_memory = Double.NaN;
	 jvm_memory_used = Double.NaN;
	 jvm_gc_memory_promoted = Double.NaN;
	 jvm_buffer_memory_used = Double.NaN;
	 jvm_gc_max_data_size = Double.NaN;
	 jvm_gc_pause = Double.NaN;
	 jvm_threads_live = Double.NaN;
	 jvm_buffer_total_capacity = Double.NaN;
	 jvm_buffer_count = Double.NaN;
   //tomcat
	 tomcat_global_request = Double.NaN;
	 tomcat_sessions_created = Double.NaN;
	 tomcat_sessions_expired = Double.NaN;
	 tomcat_sessions_rejected = Double.NaN;  
	 tomcat_sessions_active_current = Double.NaN;
	 tomcat_cache_hit = Double.NaN;
	 tomcat_cache_access = Double.NaN;
	 tomcat_global_error = Double.NaN;
	 tomcat_threads_current = Double.NaN;
	 tomcat_threads_busy = Double.NaN;
	 jvm_gc_live_data_size = Double.NaN;
	 tomcat_avg_response_time = Double.NaN;
  }

  /**
   * Getters return the stored value as is, NaN included. Callers must test for an absent value
   * with Double.isNaN, because NaN never equals itself under ==.
   */
  public double getSystem_load_average() {
    return system_load_average;
  }

  /**
   * Setters store the value as given, with no range check. Passing Double.NaN marks the metric as
   * absent, the same as clear() does.
   */
  public void setSystem_load_average(double system_load_average) {
    this.system_load_average = system_load_average;
  }

  public double getSystem_cpu_usage() {
    return system_cpu_usage;
  }

  public void setSystem_cpu_usage(double system_cpu_usage) {
    this.system_cpu_usage = system_cpu_usage;
  }

  public double getProcess_cpu_usage() {
    return process_cpu_usage;
  }

  public void setProcess_cpu_usage(double process_cpu_usage) {
    this.process_cpu_usage = process_cpu_usage;
  }

  public double getJvm_memory_committed() {
    return jvm_memory_committed;
  }

  public void setJvm_memory_committed(double jvm_memory_committed) {
    this.jvm_memory_committed = jvm_memory_committed;
  }

  public double getJvm_gc_memory_allocated() {
    return jvm_gc_memory_allocated;
  }

  public void setJvm_gc_memory_allocated(double jvm_gc_memory_allocated) {
    this.jvm_gc_memory_allocated = jvm_gc_memory_allocated;
  }

  public double getJv_max_memory() {
    return jv_max_memory;
  }

  public void setJv_max_memory(double jv_max_memory) {
    this.jv_max_memory = jv_max_memory;
  }

  public double getJvm_memory_used() {
    return jvm_memory_used;
  }

  public void setJvm_memory_used(double jvm_memory_used) {
    this.jvm_memory_used = jvm_memory_used;
  }

  public double getJvm_gc_memory_promoted() {
    return jvm_gc_memory_promoted;
  }

  public void setJvm_gc_memory_promoted(double jvm_gc_memory_promoted) {
    this.jvm_gc_memory_promoted = jvm_gc_memory_promoted;
  }

  public double getJvm_buffer_memory_used() {
    return jvm_buffer_memory_used;
  }

  public void setJvm_buffer_memory_used(double jvm_buffer_memory_used) {
    this.jvm_buffer_memory_used = jvm_buffer_memory_used;
  }

  public double getJvm_gc_max_data_size() {
    return jvm_gc_max_data_size;
  }

  public void setJvm_gc_max_data_size(double jvm_gc_max_data_size) {
    this.jvm_gc_max_data_size = jvm_gc_max_data_size;
  }
  
  public double getJvm_gc_pause() {
    return jvm_gc_pause;
  }

  public void setJvm_gc_pause(double jvm_gc_pause) {
    this.jvm_gc_pause = jvm_gc_pause;
  }

  public double getJvm_threads_live() {
    return jvm_threads_live;
  }

  public void setJvm_threads_live(double jvm_threads_live) {
    this.jvm_threads_live = jvm_threads_live;
  }

  public double getJvm_buffer_total_capacity() {
    return jvm_buffer_total_capacity;
  }

  public void setJvm_buffer_total_capacity(double jvm_buffer_total_capacity) {
    this.jvm_buffer_total_capacity = jvm_buffer_total_capacity;
  }

  public double getJvm_buffer_count() {
    return jvm_buffer_count;
  }

  public void setJvm_buffer_count(double jvm_buffer_count) {
    this.jvm_buffer_count = jvm_buffer_count;
  }

  public double getTomcat_global_request() {
    return tomcat_global_request;
  }

  public void setTomcat_global_request(double tomcat_global_request) {
    this.tomcat_global_request = tomcat_global_request;
  }

  public double getTomcat_sessions_created() {
    return tomcat_sessions_created;
  }

  public void setTomcat_sessions_created(double tomcat_sessions_created) {
    this.tomcat_sessions_created = tomcat_sessions_created;
  }

  public double getTomcat_sessions_expired() {
    return tomcat_sessions_expired;
  }

  public void setTomcat_sessions_expired(double tomcat_sessions_expired) {
    this.tomcat_sessions_expired = tomcat_sessions_expired;
  }

  public double getTomcat_sessions_rejected() {
    return tomcat_sessions_rejected;
  }

  public void setTomcat_sessions_rejected(double tomcat_sessions_rejected) {
    this.tomcat_sessions_rejected = tomcat_sessions_rejected;
  }

  public double getTomcat_sessions_active_current() {
    return tomcat_sessions_active_current;
  }

  public void setTomcat_sessions_active_current(double tomcat_sessions_active_current) {
    this.tomcat_sessions_active_current = tomcat_sessions_active_current;
  }

  public double getTomcat_cache_hit() {
    return tomcat_cache_hit;
  }

  public void setTomcat_cache_hit(double tomcat_cache_hit) {
    this.tomcat_cache_hit = tomcat_cache_hit;
  }

  public double getTomcat_cache_access() {
    return tomcat_cache_access;
  }

  public void setTomcat_cache_access(double tomcat_cache_access) {
    this.tomcat_cache_access = tomcat_cache_access;
  }

  public double getTomcat_global_error() {
    return tomcat_global_error;
  }

  public void setTomcat_global_error(double tomcat_global_error) {
    this.tomcat_global_error = tomcat_global_error;
  }

  public double getTomcat_threads_current() {
    return tomcat_threads_current;
  }

  public void setTomcat_threads_current(double tomcat_threads_current) {
    this.tomcat_threads_current = tomcat_threads_current;
  }

  public double getTomcat_threads_busy() {
    return tomcat_threads_busy;
  }

  public void setTomcat_threads_busy(double tomcat_threads_busy) {
    this.tomcat_threads_busy = tomcat_threads_busy;
  }
  
  public double getJvm_gc_live_data_size() {
    return jvm_gc_live_data_size;
  }

  public void setJvm_gc_live_data_size(double jvm_gc_live_data_size) {
    this.jvm_gc_live_data_size = jvm_gc_live_data_size;
  }

  public double getTomcat_avg_response_time() {
    return tomcat_avg_response_time;
  }

  public void setTomcat_avg_response_time(double tomcat_avg_response_time) {
    this.tomcat_avg_response_time = tomcat_avg_response_time;
  }

  /**
   * A single space joins the columns in both printResult overloads, so changing it changes the
   * line format that every reader of those lines sees.
   */
  private String separator = " ";

  /**
   * NaN is handled before DecimalFormat, so the column always reads NaN whatever NaN symbol the
   * format would use. The pattern ###.### keeps every integer digit, adds no grouping separator
   * and keeps at most three fraction digits, rounding half-even and dropping trailing zeros. For
   * example, 1234.56789 gives 1234.568, 3.0 gives 3, and 0.5 gives .5 because no integer digit is
   * required. The decimal mark follows the default locale.
   */
  public String fmtDouble(double d) {
    try {
      if (Double.isNaN(d)) {
        return "NaN";
      }
      // A new DecimalFormat is built on each call; DecimalFormat is not thread-safe, so a shared
      // instance would need synchronisation.
      return new DecimalFormat("###.###").format(d);
    } catch (Exception e) {
      // If formatting throws, the value falls back to Double's own string form, such as
      // 1234.56789.
      return d + "";
    }
  }

  /**
   * Emits 26 columns in a fixed order (3 system, 12 JVM, 11 Tomcat) and ends with a newline. The
   * order follows the field declarations except that tomcat_threads_busy comes before
   * tomcat_threads_current. Anything that reads these lines by position depends on this order.
   */
  @Override
  public String printResult() {
    return fmtDouble(system_load_average) + separator + fmtDouble(system_cpu_usage) + separator + fmtDouble(process_cpu_usage) + separator + fmtDouble(jvm_memory_committed) + separator + fmtDouble(jvm_gc_memory_allocated) + separator + fmtDouble(jv_max_memory) + separator + fmtDouble(jvm_memory_used) + separator + fmtDouble(jvm_gc_memory_promoted) + separator + fmtDouble(jvm_buffer_memory_used) + separator + fmtDouble(jvm_gc_max_data_size) + separator + fmtDouble(jvm_gc_live_data_size) + separator + fmtDouble(jvm_gc_pause) + separator + fmtDouble(jvm_threads_live) + separator + fmtDouble(jvm_buffer_total_capacity) + separator + fmtDouble(jvm_buffer_count) + separator + fmtDouble(tomcat_global_request) + separator + fmtDouble(tomcat_sessions_created) + separator + fmtDouble(tomcat_sessions_expired) + separator + fmtDouble(tomcat_sessions_rejected) + separator + fmtDouble(tomcat_sessions_active_current) + separator + fmtDouble(tomcat_cache_hit) + separator + fmtDouble(tomcat_cache_access) + separator + fmtDouble(tomcat_global_error) + separator + fmtDouble(tomcat_threads_busy) + separator + fmtDouble(tomcat_threads_current) + separator + fmtDouble(tomcat_avg_response_time) + "\n";
  }
  
  /**
   * Produces the same 26 space-separated columns and trailing newline as printResult(), with each
   * column holding the literal Nan. That spelling differs from the NaN that fmtDouble writes,
   * which matters for case-sensitive parsers.
   */
  @Override
  public String printResult(String selectedGroups) {
    return "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + separator + "Nan" + "\n";
  }


  /**
   * Concatenates the raw doubles, so values keep full Double precision instead of fmtDouble's
   * three fraction digits. Unlike printResult, it labels each value and lists
   * tomcat_threads_current before tomcat_threads_busy.
   */
  @Override
  public String toString() {
    return "SpringBootActuatorExtendedModel [system_load_average=" + system_load_average + ", system_cpu_usage=" + system_cpu_usage + ", process_cpu_usage=" + process_cpu_usage + ", jvm_memory_committed=" + jvm_memory_committed + ", jvm_gc_memory_allocated=" + jvm_gc_memory_allocated + ", jv_max_memory=" + jv_max_memory + ", jvm_memory_used=" + jvm_memory_used + ", jvm_gc_memory_promoted=" + jvm_gc_memory_promoted + ", jvm_buffer_memory_used=" + jvm_buffer_memory_used + ", jvm_gc_max_data_size=" + jvm_gc_max_data_size + ", jvm_gc_live_data_size=" + jvm_gc_live_data_size + ", jvm_gc_pause=" + jvm_gc_pause + ", jvm_threads_live=" + jvm_threads_live + ", jvm_buffer_total_capacity=" + jvm_buffer_total_capacity + ", jvm_buffer_count=" + jvm_buffer_count + ", tomcat_global_request=" + tomcat_global_request + ", tomcat_sessions_created=" + tomcat_sessions_created + ", tomcat_sessions_expired=" + tomcat_sessions_expired + ", tomcat_sessions_rejected=" + tomcat_sessions_rejected + ", tomcat_sessions_active_current=" + tomcat_sessions_active_current + ", tomcat_cache_hit=" + tomcat_cache_hit + ", tomcat_cache_access=" + tomcat_cache_access + ", tomcat_global_error=" + tomcat_global_error + ", tomcat_threads_current=" + tomcat_threads_current + ", tomcat_threads_busy=" + tomcat_threads_busy + ", tomcat_avg_response_time=" + tomcat_avg_response_time + "]";
  }
}
