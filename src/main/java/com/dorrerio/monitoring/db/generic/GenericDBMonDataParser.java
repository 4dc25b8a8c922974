/*
 * Turns each row of a JDBC result set into one map entry, keyed by a vector name and holding a
 * space-separated string of formatted metric values. The GenricDBConfiguration supplies the
 * monitor type, the vector column indexes, the default for blank vector parts, and an optional
 * list of metric mappings with value lookups and multiply or divide factors. With no mappings,
 * every non-vector column is emitted; with mappings, only the mapped columns are emitted, in list
 * order. Any failure is logged at a detail level that CmonLog.addUpdateErrorTime picks, and yields
 * null instead of a partial map.
 */
package com.dorrerio.monitoring.db.generic;

import com.dorrerio.monitoring.common.Utils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class GenericDBMonDataParser {
	private CmonLog cmonLog;
	private final String className = "GenericDBMonDataParser";
	private GenricDBConfiguration configuration;
	/**
	 * Goes between metric values within one row's output string, and never after the last one.
	 */
	private String separator = " ";
	/**
	 * Joins the prefix and each vector column value into a vector name; the constructor always
	 * replaces this initial value.
	 */
	private String vectorSeparator = "_";

	/**
	 * <b>Description : </b>Constructor for the class GenericDBMonDataParser
	 * 
	 * @param log
	 * @param configuration
	 * @param vectorSeparator
	 */
	public GenericDBMonDataParser(CmonLog log, GenricDBConfiguration configuration, String vectorSeparator) {
		this.cmonLog = log;
		this.configuration = configuration;
		this.vectorSeparator = vectorSeparator;
	}

	/**
	 * <b>Description : </b>This method is used to parse the DB data into a map of vector name to metric values
	 * 
	 * @param result
	 * @param resultError
	 * @return HashMap
	 * @throws SQLException
	 */
	public HashMap<String, String> getMonitorDatabyType(ResultSet result, StringBuffer resultError)
			throws SQLException {
		// Keys are vector names, so a later row with the same name replaces an earlier row's
		// entry; for CUSTOM_MONITOR every row gets the same key, so only the last row remains.
		HashMap<String, String> resultHashMap = new HashMap<String, String>();
		try {
			if (cmonLog.debugLevel >= cmonLog.INFO) {
				cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "method called.");
			}
			ResultSetMetaData resultSetMetaData;
			String resultSetValue = "";
			String vectorName = "";
			while (result.next()) {
				resultSetMetaData = result.getMetaData();

				if (cmonLog.debugLevel >= cmonLog.DEBUG) {
					cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "Resultset Metadata ="
							+ resultSetMetaData.toString());
				}

				StringBuffer resultValue = new StringBuffer();
				// Reset per row; if the monitor type is neither CUSTOM_MONITOR nor
				// DYNAMIC_MONITOR, the key stays the empty string.
				vectorName = "";

				if (configuration.getMonitorType().equals(GenricDBConfiguration.CUSTOM_MONITOR)) {
					if (configuration.getVectorPrefix() != null) {
						vectorName = configuration.getVectorPrefix();
					} else {
						vectorName = GenricDBConfiguration.CUSTOM_MONITOR;
					}
				} else if (configuration.getMonitorType().equals(GenricDBConfiguration.DYNAMIC_MONITOR)) {
					// Calculating vector name from the vector index list
					String resultVectorName = "";
					if (configuration.getVectorPrefix() != null) {
						// The prefix and separator are joined only to the first vector part (i ==
						// 0 below), so an empty index list leaves vectorName empty and drops the
						// prefix.
						resultVectorName = configuration.getVectorPrefix() + vectorSeparator;
					}
					ArrayList<Integer> vectorIndexList = configuration.getVectorIndexList();
					for (int i = 0; i < vectorIndexList.size(); i++) {
						int vectorIndex = vectorIndexList.get(i);
						// Only the upper bound is checked; on failure the message goes to both the
						// log and the caller's resultError buffer, and the whole call returns
						// null, discarding rows already parsed.
						if (vectorIndex > resultSetMetaData.getColumnCount()) {
							cmonLog.errorLog(className, "getMonitorDatabyType", "",
									"",
									"vector index should not be greater than column count ="
											+ resultSetMetaData.getColumnCount());
							resultError.append("vector index should not be greater than column count ="
									+ resultSetMetaData.getColumnCount());
							return null;
						}
						resultSetValue = result.getString(vectorIndex);
						if (cmonLog.debugLevel >= cmonLog.DEBUG) {
							cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "vectorName for index= "
									+ vectorIndex + " is :" + vectorName);
						}
						// Null, empty or "-" vector values are replaced by the configured default,
						// so the name never contains a blank part.
						if (resultSetValue == null || resultSetValue.equals("") || resultSetValue.equals("-")) {
							if (cmonLog.debugLevel >= cmonLog.DEBUG) {
								cmonLog.debugLog(className, "getMonitorDatabyType", "", "",
										"vectorName is null or empty. Hence asigning the defaultValue = "
												+ configuration.getDefaultValue());
							}
							resultSetValue = configuration.getDefaultValue();
						}
						// Example: prefix "db", separator "_", vector column values "orcl" and ""
						// with default "NA" gives "db_orcl_NA".
						if (i == 0) {
							vectorName = resultVectorName + resultSetValue;
						} else {
							vectorName += vectorSeparator + resultSetValue;
						}
						if (cmonLog.debugLevel >= cmonLog.DEBUG) {
							cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "Vector name found ="
									+ vectorName + ", Respective column in result set is =" + vectorIndex
									+ ", Vector Index = " + i);
						}
					}
				}

				if (configuration.getMetricMappingList().size() == 0) {
					// Column numbers are 1-based here, matching JDBC and the vector index list,
					// which is how the vector columns get skipped.
					for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
						ArrayList<Integer> vectorIndexList = configuration.getVectorIndexList();
						if (configuration.getMonitorType().equals(GenricDBConfiguration.DYNAMIC_MONITOR)
								&& vectorIndexList.indexOf(new Integer(i)) > -1) {
							continue;
						} else {
							if (resultValue.length() > 0) {
								resultValue.append(separator);
							}
							try {
								double columnValue = result.getDouble(i);
								// wasNull must be checked right after getDouble, because getDouble
								// returns 0 for SQL NULL and that would otherwise be reported as a
								// real zero.
								resultValue.append(result.wasNull() ? "NaN" : Utils.fmtDouble(columnValue));
							} catch (Exception e) {
								cmonLog.debugLog(className, "getMonitorDatabyType", "", "",
										"Exception Occuered while parsing value = " + result.getString(i)
												+ ". No Mapping is defined hence sending NaN.");
								resultValue.append("NaN");
							}
						}
					}
				} else {
					double dataValue = Double.NaN;
					String computedValue = "NaN";

					if (cmonLog.debugLevel >= cmonLog.DEBUG) {
						cmonLog.debugLog(className, "getMonitorDatabyType", "", "",
								"Sorted mapped property list =" + configuration.getMetricMappingList().toString());
					}

					for (int i = 0; i < configuration.getMetricMappingList().size(); i++) {
						int columnIndex = configuration.getMetricMappingList().get(i).getColumnIndex();
						HashMap<String, Double> fMap = configuration.getMetricMappingList().get(i).getFourmullaMap();
						dataValue = Double.NaN;
						resultSetValue = result.getString(columnIndex);

						if (cmonLog.debugLevel >= cmonLog.DEBUG) {
							cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "value = " + resultSetValue
									+ " for columnIndex = " + columnIndex);
						}

						try {
							if (configuration.getMetricMappingList().get(i).getMappingObj() != null) {
								// The raw string is replaced by its lookup result; a missing key
								// yields "null", which fails parsing below and so becomes NaN.
								resultSetValue = String.valueOf((Object) configuration.getMetricMappingList().get(i)
										.getMappingObj().get(resultSetValue));

								if (cmonLog.debugLevel >= cmonLog.DEBUG) {
									cmonLog.debugLog(className, "getMonitorDatabyType", "", "",
											"value = " + resultSetValue + " after applying mapping property. "
													+ "mapping property is "
													+ configuration.getMetricMappingList().get(i).getMappingObj());
								}
							}
							dataValue = Double.parseDouble(resultSetValue);

							if (cmonLog.debugLevel >= cmonLog.DEBUG) {
								cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "dataValue = " + dataValue
										+ " after parsing the value");
							}
						} catch (Exception e) {
							// Any parse or lookup failure for this column leaves NaN, so one bad
							// column does not stop the rest of the row.
							dataValue = Double.NaN;

							cmonLog.debugLog(className, "getMonitorDatabyType", "", "",
									"exception has been occured while parsing the dataValue. Hence asigning the value NaN to dataValue.");
						}

						computedValue = "NaN";
						if (!Double.isNaN(dataValue)) {
							computedValue = Utils.fmtDouble(dataValue);
						}

						if (cmonLog.debugLevel >= cmonLog.DEBUG) {
							cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "ResultCompute = "
									+ computedValue + " after formatting the data into double. ");
						}

						// Both factors are applied to the parsed dataValue, not to computedValue,
						// so when both are set the division replaces the multiplication. Example:
						// "250" with multiplyby 4 and divideby 1000 ends as the formatted 0.25,
						// not 1.
						if (fMap.get("multiplyby") != null) {
							if (cmonLog.debugLevel >= cmonLog.DEBUG) {
								cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "Data Value ="
										+ dataValue + " formulla =Multiply, And multiplier=" + fMap.get("multiplyby"));
							}
							computedValue = Utils.fmtDouble(dataValue * fMap.get("multiplyby"));
						}
						if (fMap.get("divideby") != null) {
							// A zero divisor is skipped, leaving the unscaled or multiplied value
							// in place.
							if (fMap.get("divideby") != 0.0) {
								if (cmonLog.debugLevel >= cmonLog.DEBUG) {
									cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "Data Value ="
											+ dataValue + " formulla =divideby, And divisor=" + fMap.get("divideby"));
								}
								computedValue = Utils.fmtDouble(dataValue / fMap.get("divideby"));
							}
						}
						resultValue.append(computedValue);
						// Appends the separator between mapped values only, so a row of N mappings
						// has N values and N-1 separators.
						if (i != configuration.getMetricMappingList().size() - 1) {
							resultValue.append(separator);
						}
					}
				}
				if (cmonLog.debugLevel >= cmonLog.DEBUG) {
					cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "Vector = " + vectorName
							+ "Resultant output=" + resultValue.toString());
				}
				// The vector name is the key; its row's formatted values are the value.
				resultHashMap.put(vectorName, resultValue.toString());
			}
			if (cmonLog.debugLevel >= cmonLog.DEBUG) {
				cmonLog.debugLog(className, "getMonitorDatabyType", "", "", "Resultant data map=" + resultHashMap);
			}
			return resultHashMap;
		} catch (Exception exception) {
			// The returned code decides between a full stack trace, a one-line error message, or
			// no log at all.
			int isPrint = cmonLog.addUpdateErrorTime(exception.getMessage());
			if (isPrint == cmonLog.PRINT_EXCEPTION) {
				cmonLog.stackTraceLog(className, "getMonitorDatabyType", "", "",
						"Exception in getting generic custom monitor data =", exception);
			} else if (isPrint == cmonLog.PRINT_ERROR_MESSAGE) {
				cmonLog.errorLog(className, "getMonitorDatabyType", "",
						"Exception in getting generic custom monitor data = ", exception.getMessage());
			}
			return null;
		}
	}
}
