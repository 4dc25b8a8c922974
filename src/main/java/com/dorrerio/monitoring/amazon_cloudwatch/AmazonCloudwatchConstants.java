/*
 * Defines the JSON key names read from the account and metric config files, the CloudWatch
 * statistic names, and the byte codes returned by parseAccountConfiguration. Classes implementing
 * this interface use the constants unqualified.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

public interface AmazonCloudwatchConstants {

  /*Keys and values used in the account and metric config files*/
  public static final String NAMESPACE = "namespace";
  /**
   * This key and the next two are required for an account entry to be loaded.
   */
  public static final String ACCOUNT_NAME = "account_name";
  public static final String ACCESS_KEY_ID = "access_key_id";
  public static final String SECRET_ACCESS_KEY = "secret_access_key";
  public static final String PROXY = "proxy";
  /**
   * The proxy fields are read from the account object itself, next to the proxy key, not from a
   * nested object.
   */
  public static final String PROXY_HOST = "host";
  public static final String PROXY_PORT = "port";
  public static final String PROXY_USER = "user";
  public static final String PROXY_PASSWORD = "password";
  public static final String REGION = "region";
  public static final String EXCLUDE_NAMESPACE = "exclude_namespace";
  public static final String STATISTICS_TYPE = "statistic";
  public static final String DIMENSIONS = "dimensions";
  /**
   * Dimension and tag entries share the same key and default_value names.
   */
  public static final String DIMENSION_KEY = "key";
  public static final String DIMENSION_DEFAULT_VALUE = "default_value";
  public static final String METRICS = "metrics";
  public static final String GRAPH_NAME = "graph_name";
  public static final String GRAPH_ID = "id";
  public static final String METRIC_NAME = "metric_name";
  public static final String MULTIPLY_BY = "multiply_by";
  public static final String DIVIDE_BY = "divide_by";
  public static final String METRIC_MODE = "metric_mode";
  /**
   * The parser compares only against DISABLE, ignoring case.
   */
  public static final String ENABLE = "Enable";
  public static final String DISABLE = "Disable";
  public static final String TAGS = "tags";
  public static final String TAG_KEY = "key";
  public static final String TAG_DEFAULT_VALUE = "default_value";

  /**
   * These match the standard CloudWatch statistic names.
   */
  public static final String AVERAGE = "Average";
  public static final String SUM = "Sum";
  public static final String MAXIMUM = "Maximum";
  public static final String MINIMUM = "Minimum";
  public static final String SAMPLE_COUNT = "SampleCount";
  
  /**
   * The return codes of parseAccountConfiguration, with NOT_EXIST also covering parse and read
   * failures.
   */
  public static final byte MODIFIED = 1;
  public static final byte NOT_MODIFIED = 0;
  public static final byte NOT_EXIST = -1;

}
