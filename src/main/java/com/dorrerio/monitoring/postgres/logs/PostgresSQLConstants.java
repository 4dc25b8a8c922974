/*
 * Holds the default file name and the exact JSON key strings that PostgreSQLJsonParser looks up,
 * plus further string values. Lookups on the parsed JSON use exact map keys, so a configuration
 * must spell each key precisely as written here, including case.
 */
package com.dorrerio.monitoring.postgres.logs;

public class PostgresSQLConstants {
  
  /**
   * The parser resolves this name under the work path's bin folder when it is given no JSON text.
   */
  public static final String POSTGRESS_CONFIGURATION_FILE = "PostgreSQLAccessLogConfiguration.json";
  /**
   * The top-level object in the configuration; when it is absent, the parse returns the
   * configuration unchanged.
   */
  public static final String POSTGRESS_LOGS = "POSTGRESS_LOGS";
  /**
   * The value is stored as text through toString, whatever its JSON type.
   */
  public static final String DATA_SEPERATOR = "DataSeperator";
  public static final String VECTOR_COLUMN_ID = "VectorColumnID";
  public static final String METRICS = "Metrics";
  public static final String COLUMN_ID = "ColumnID";
  public static final String DESTINATION_ID = "DestinationID";
  public static final String FETCH_DATA = "FetchData";
  public static final String ENCODE = "Encode";
  public static final String DESCRIPTION = "Description";
  public static final String ALTERNATE_VALUE = "AlternateValue";
  public static final String CONVERT_TO_MD5 = "ConvertToMD5";
  public static final String CONVERT_TO_MD5_ID = "ConvertToMD5ID";
  /**
   * A configuration must use this exact text, for example "ConvertTotHascode": true, or the flag
   * keeps its default of false.
   */
  public static final String CONVERT_TO_HASHCODE = "ConvertTotHascode";
  public static final String HASHCODE_ID = "HasCodeID";
  /**
   * The value is in KB; the metric setter multiplies it by KBToBytes, 1000 by default.
   */
  public static final String MAX_SIZE = "MaxSize";
  public static final String ADD_BY = "AddBy";
  public static final String SUBTRACT_BY = "SubtractBy";
  public static final String MULTIPLY_BY = "MultiplyBy";
  public static final String DIVIDE_BY = "DivideBy";
  public static final String DATATYPE = "Datatype";
  public static final String CONVERT_TO = "ConvertTo";
  public static final String PUBLISH_METRIC = "PublishMetric";
  public static final String GRAPH_TYPE = "GraphType";
  public static final String REPLACE_BY = "ReplaceBy";
  public static final String FORMULA = "Formula";
  public static final String DERIVED_METRIC_ID = "DerivedMetricID";
  public static final String START_PATTERN = "StartPattern";
  public static final String END_PATTERN = "EndPattern";
  /**
   * The value is read as a true/false flag.
   */
  public static final String SKIP_START_PATTERN_LEN = "SkipStartPatternLen";
  public static final String SPLITBY = "SplitBy";
  public static final String FETCH_DATA_ON_SPLIT = "FetchDataOnSplit";
  public static final String PREFIX_APPEND = "PrefixAppend";
  public static final String CONVERT_DIGEST = "ConvertDigest";
  public static final String DIGEST_LIST = "DigestList";
  public static final String DIGEST_REPLACE_PATTERN = "ReplacePattern";
  public static final String DECODE_VAL = "Decode";
  public static final String SPACE = "space";
  public static final String MULTISPACE = "multispace";
  public static final String NOSPACE = "nospace";
  public static final String NEWLINE = "newline";
  public static final String CARRAIGE_RETURN = "carriagereturn";
  public static final String NEWLINE_CARRAIGE_RETURN = "newlinecarriagereturn";
  public static final String HTML_DECODE = "HtmlDecode";
  public static final String TIER = "${TIER}";
  public static final String SERVER = "${SERVER}";

  
}
