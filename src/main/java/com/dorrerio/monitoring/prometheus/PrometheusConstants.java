/*
 * JSON key names and fixed values read by PrometheusConfigFileParser, which implements this
 * interface to use them without qualification. Keys such as id, description and graph_name are
 * looked up both on a metrics entry and on each graph_names entry.
 */
package com.dorrerio.monitoring.prometheus;

public interface PrometheusConstants {
	public static final String MULTIPLY_BY = "multiply_by";
	public static final String DIVIDE_BY = "divide_by";
	public static final String MERGE_TYPE = "merge_type";
	public static final String GRAPH_TYPE = "graph_type";
	/**
	 * Allowed graph_type values; the parser compares them ignoring case.
	 */
	public static final String SUM = "Sum";
	public static final String AVERAGE = "Avg";
	public static final String RATE = "Rate";
	public static final String PCT = "Pct";
	public static final String IS_MULTI_METRICS = "isMultiMetrics";
	public static final String GRAPH_ID = "id";
	public static final String GRAPH_NAME = "graph_name";
	public static final String METRICS = "metrics" ;
	public static final String METRIC_KEY = "metric_key" ;
	public static final String GRAPH_NAMES = "graph_names" ;
	public static final String METRIC_URL = "metric_url";
	public static final String DESCRIPTION = "description";
	public static final String COUNT_BY_METRIC_ID = "count_by_metric_id";
	public static final String METRIC_MODE = "metric_mode";
	public static final String ENABLE_MODE = "enable";
	public static final String DISABLE_MODE = "disable";
	public static final String CACHED_METRIC_JSON ="cached_metric_json"; 
	public static final String VECTOR_METRIC_URL = "vector_metric_url";
	public static final String VECTOR_URL = "vector_url";
	public static final String VECTOR_NAME = "vector_name";
	/**
	 * Key read inside each vector_name entry, paired with default_value.
	 */
	public static final String VECTOR_KEY = "key";
	public static final String VECTOR_DEFAULT_VALUE = "default_value";
	public static final String TYPE ="type";
	public static final String STANDARD = "standard";
	public static final String CUSTOM = "custom";
	public static final String METRIC_ID = "metric_id";
	public static final String URL = "url";
	public static final String MIDDLE_URL = "middle_url";
}
