/*
 * Turns one Cloud Monitoring time-series JSON object for BigQuery into graph values on a DataModel
 * kept in the caller's vectorMap. parseAndSetMetricsStats builds a vector name from resource and
 * metric labels, fetches or creates the model for that name, scales each int64, double or
 * distribution-mean point value and adds it under the graph id from the config. When the config
 * sets pickLastSample, it also records the series' interval start time through getStartTime and
 * getStartTimeInMillisecond, and moves the startTime field to the earliest kept time through
 * getTimeInZuluFmt. all_table_map and the start-time list live on the parser, so they build up
 * across calls on one instance.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GCPBigqueryDataParser {
	public final String className = "GCPBigqueryDataParser";

	CmonLog cmonLog = null;
	/**
	 * Default joiner for vector name parts; the constructor replaces it with the caller's
	 * separator.
	 */
	String strVectorSeparator = "_";
	String prevVecname = null;
	/**
	 * Running sum per short metric name of the values seen on single-table dataset vectors; this
	 * same map is handed to every DataModel created here.
	 */
	HashMap<String, Double> all_table_map = new HashMap<>();

	int intervalInSec;
	/**
	 * Holds -1 until a call reads the config id; after that it keeps the id from the latest call.
	 */
	int graphId = -1;
	/**
	 * multiplyBY and divideBy are reset to 1 on each call and then set from the config when it
	 * holds that key.
	 */
	int multiplyBY = 1;
	int divideBy = 1;
	/**
	 * Start time given at construction; with pickLastSample on, it is replaced by the earliest
	 * kept sample start in yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form.
	 */
	protected String startTime = null;

	/**
	 * Keyed by short metric name, an underscore and the config's aliner value.
	 */
	HashMap<String, ArrayList<Long>> startTimeMap = new HashMap<>();

	/**
	 * The one list that every startTimeMap key refers to, so additions and trims made through any
	 * key land in this list.
	 */
	ArrayList<Long> startTimeInMillSecList = new ArrayList<>();

	public GCPBigqueryDataParser(CmonLog cmonLog, String trqStartTime, String strVectorSeparator) {
		this.cmonLog = cmonLog;
		this.startTime = trqStartTime;

		this.strVectorSeparator = strVectorSeparator;
	}

	/**
	 * Returns true only when the series yields a vector name, a metric type and a points array and
	 * nothing throws; every other path returns false, and only the true path stores the model in
	 * vectorMap. The metricType argument picks the vector name layout for bigquery_global_ex and
	 * is then overwritten with the metric object's full type string.
	 */
	public boolean parseAndSetMetricsStats(JSONObject timeSeriesObjects, HashMap<String, GCPModel> vectorMap,
			String statsType, ArrayList<MetricsConfigProp> metricsConfigList, JSONObject configJsonObject,
			String jobNumber, String taskNumber, String metricType) {

		cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "",
				"Responce json  = " + timeSeriesObjects + " Statstype = " + statsType);
		String tableId = null;
		String method_name = null;
		String response_code = null;
		try {
			if (timeSeriesObjects == null) {
				cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "",
						"TimeSeries object is null. For state type = " + statsType);
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "",
						"TimeSeries object is null. For state type = " + statsType);
				return false;
			}

			// metricObject may be null; the dataset branch guards it, but later uses such as the
			// type check then throw and end in the catch with false.
			JSONObject metricObject = (JSONObject) timeSeriesObjects.get("metric");

			// Only tableId from these labels is used later, to put the table into the dataset
			// vector name.
			if ((timeSeriesObjects.get("metric") != null) && (statsType.equalsIgnoreCase("bigquery_dataset")
					|| statsType.equalsIgnoreCase("bigquery_dataset_ex"))) {
				JSONObject metricLabelsObject = (JSONObject) metricObject.get("labels");
				if (metricLabelsObject != null) {
					if (metricLabelsObject.get("table") != null) {
						tableId = (String) metricLabelsObject.get("table");
					}
					if (metricLabelsObject.get("method") != null) {
						method_name = (String) metricLabelsObject.get("method");
					}
					if (metricLabelsObject.get("response_code") != null) {
						response_code = (String) metricLabelsObject.get("response_code");
					}
				}
			}

			if (timeSeriesObjects.get("resource") == null) {
				cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "",
						"Resource object is null. For state type = " + statsType);
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "",
						"Resource object is null. For state type = " + statsType);
				return false;
			}

			JSONObject resourceObject = (JSONObject) timeSeriesObjects.get("resource");
			JSONObject resourceLabelsObject = (JSONObject) resourceObject.get("labels");
			// An empty name after the branches rejects the series; this happens for any stats type
			// outside the four BigQuery ones, and for a bigquery_global_ex metricType outside the
			// five handled.
			String vectorName = "";
			if (statsType.equalsIgnoreCase("bigquery_global")
					|| statsType.equalsIgnoreCase("bigquery_global_ex")) {

				// Used when the resource labels hold no location.
				String locationValue = "global";

				String job_type = null;
				String statement_type = null;
				String priority = null;
				String reservation = null;

				if (!resourceObject.containsKey("type")) {
					cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "",
							"Type not available in resource object , State type = " + statsType);
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "",
							"Type not available in resource object , State type = " + statsType);
					return false;
				}

				String typeValue = resourceObject.get("type").toString();
				// A null resource labels object throws here and the call returns false through the
				// catch.
				if (resourceLabelsObject.get("project_id") == null) {
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "",
							"project_id is not available for state type = " + statsType);
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "",
							"project_id is not available for state type = " + statsType);
					return false;
				}

				String projectIdValue = resourceLabelsObject.get("project_id").toString();
				if (resourceObject.get("labels") != null) {
					JSONObject resourceLabelObject = (JSONObject) resourceObject.get("labels");
					if (resourceLabelObject.get("location") != null) {
						locationValue = resourceLabelObject.get("location").toString();
					}
					
				}

				if (metricObject.get("labels") != null) {
					JSONObject metricLabelsObject = (JSONObject) metricObject.get("labels");
					if (metricLabelsObject.get("priority") != null)
						priority = metricLabelsObject.get("priority").toString();

					if (metricLabelsObject.get("reservation") != null)
						reservation = metricLabelsObject.get("reservation").toString();

					if (metricLabelsObject.get("job_type") != null)
						job_type = metricLabelsObject.get("job_type").toString();

					if (metricLabelsObject.get("statement_type") != null)
						statement_type = metricLabelsObject.get("statement_type").toString();
				}

				// A resource type of <unspecified> rejects the series, but only after all labels
				// have been read.
				if (typeValue.equals("<unspecified>")) {
					return false;
				}

				// Vector name layout depends on the metric type
				if (statsType.equalsIgnoreCase("bigquery_global_ex")) {

					// With separator _, project p, location l, job type QUERY and reservation r
					// this gives p_l_QUERY_r; a label absent from the metric appears as the text
					// null.
					if (metricType.equalsIgnoreCase("bq_reservation_slots")) {
						vectorName = projectIdValue + strVectorSeparator + locationValue + strVectorSeparator + job_type
								+ strVectorSeparator + reservation;
					} else if (metricType.equalsIgnoreCase("bq_project_slot")) {
						vectorName = projectIdValue;
					} else if (metricType.equalsIgnoreCase("bq_jobType_slot")) {
						vectorName = projectIdValue + strVectorSeparator + job_type;
					} else if (metricType.equalsIgnoreCase("bq_scanned_stmt")) {
						vectorName = projectIdValue + strVectorSeparator + locationValue + strVectorSeparator
								+ statement_type + strVectorSeparator + priority;
					} else if (metricType.equalsIgnoreCase("bq_priority_stats")) {
						vectorName = projectIdValue + strVectorSeparator + locationValue + strVectorSeparator
								+ priority;
					}
				} else {
					// Plain bigquery_global names join project id and resource type, for example
					// p_T for a resource of type T.
					vectorName = resourceLabelsObject.get("project_id") + strVectorSeparator
							+ resourceObject.get("type");
				}
			} else if (statsType.equalsIgnoreCase("bigquery_dataset")
					|| statsType.equalsIgnoreCase("bigquery_dataset_ex")) {

				if (resourceLabelsObject.get("dataset_id") == null) {
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "",
							"Dataset id is not available for state type = " + statsType);
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "",
							"Dataset id is not available for state type = " + statsType);
					return false;
				}

				if (resourceLabelsObject.get("project_id") == null) {
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "",
							"project_id is not available for state type = " + statsType);
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "",
							"project_id is not available for state type = " + statsType);
					return false;
				}

				// A series with a table label gives p_d_t; without one it becomes the dataset-wide
				// p_d_AllTables vector, which the point loop handles separately.
				if (tableId != null) {
					vectorName = resourceLabelsObject.get("project_id") + strVectorSeparator
							+ resourceLabelsObject.get("dataset_id") + strVectorSeparator + tableId;
				} else {
					vectorName = resourceLabelsObject.get("project_id") + strVectorSeparator
							+ resourceLabelsObject.get("dataset_id") + strVectorSeparator
							+ "AllTables";
				}
			}

			if (vectorName.equalsIgnoreCase("")) {
				cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "Vector Name = " + vectorName
						+ " ,for Json object = " + timeSeriesObjects + " ,and state type = " + statsType
						+ " so ignoring this object");
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "Vector Name = " + vectorName
						+ " ,for Json object = " + timeSeriesObjects + " ,and state type = " + statsType
						+ " so ignoring this object");
				return false;

			} else {
				cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "",
						", state type = " + statsType + ",Vector Name = " + vectorName);
			}

			DataModel model = null;

			// New models receive the shared all_table_map; an existing entry is cast to DataModel,
			// so a different GCPModel under this name throws and the call returns false.
			if (vectorMap.get(vectorName) == null) {
				model = new DataModel(metricsConfigList, all_table_map, statsType);
			} else {
				model = (DataModel) vectorMap.get(vectorName);	
			}

			model.setVectorName(vectorName);
			if (metricObject.get("type") == null) {
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "",
						"'Type' is null in metric object = " + metricObject + "statsType = " + statsType);
				return false;
			}

			metricType = metricObject.get("type").toString();
			// Keeps the text after the last slash, so a/b/c becomes c; a type with no slash is
			// kept whole.
			model.setMetricsName(metricType.substring(metricType.lastIndexOf("/") + 1, metricType.length()));
			cmonLog.debugLog(className, "parseAndSetpubSubStats", "", "",
					"Metric Name : " + model.getMetricsName());

			if (timeSeriesObjects.get("points") == null) {
				cmonLog.errorLog(className, "parseAndSetpubSubStats", "", "", "'point' object is null in timeSeries object = "
						+ timeSeriesObjects + ", statsType = " + statsType);
				return false;
			}

			// Keep last sample present in api and ignore duplicate sample
			if (configJsonObject.get("pickLastSample") != null
					&& Boolean.parseBoolean(configJsonObject.get("pickLastSample").toString())) {

				// With no aliner in the config the key ends in null, for example c_null.
				String startTimeMapKey = model.getMetricsName() + "_" + configJsonObject.get("aliner");

				// Null here skips all start-time tracking for this call.
				String startTimeInSecondWithoutFractal = getStartTime(timeSeriesObjects, model.getMetricsName());
				cmonLog.debugLog(className, "parseAndSetContainerStats", "", "",
						"New start time to add in list = " + startTimeInSecondWithoutFractal);

				if (startTimeInSecondWithoutFractal != null) {
					cmonLog.debugLog(className, "parseAndSetContainerStats", "", "",
							" start time" + startTimeInSecondWithoutFractal + " is going to convert in to millisecond.");
					long millisecondToAdd = getStartTimeInMillisecond(startTimeInSecondWithoutFractal);

					cmonLog.debugLog(className, "parseAndSetContainerStats", "", "",
							"Adding start time to ArrayList = " + millisecondToAdd);
					// A UTC timestamp with any fraction precision parses. A string that does not
					// parse yields 0, and after sorting that 0 becomes the earliest entry.
					startTimeInMillSecList.add(millisecondToAdd);

					// Every key is mapped to the same shared list on each call.
					startTimeMap.put(startTimeMapKey, startTimeInMillSecList);
					cmonLog.debugLog(className, "parseAndSetContainerStats", "", "",
							"Table count metrice start time List = " + startTimeInMillSecList);

					ArrayList<Long> sortList = startTimeMap.get(startTimeMapKey);
					// Sorts ascending in place; sortList is the same list object, so it sees the
					// new order.
					Collections.sort(startTimeMap.get(startTimeMapKey)); // sorting ArrayList

					// Once over five entries the two earliest are dropped: six sorted times t1..t6
					// leave t3..t6, and t3 then becomes startTime.
					if (sortList.size() > 5) {
						cmonLog.debugLog(className, "parseAndSetContainerStats", "", "",
								"Before removing elements from sorted arraylist = " + sortList);
						sortList.subList(0, 2).clear(); // clear first two elements.
						cmonLog.debugLog(className, "parseAndSetContainerStats", "", "",
								"After removing elements from sorted arraylist = " + sortList);
					}

					if (sortList.size() > 0) {
						// getTimeInZuluFmt returns null on failure, and that null would then
						// replace startTime.
						this.startTime = getTimeInZuluFmt(sortList.get(0));
						cmonLog.debugLog(className, "parseAndSetContainerStats", "", "",
								"Start time going to use in url = " + this.startTime);
					}
				}
			}

			// The config must carry an integer id; a missing or non-integer id throws and the call
			// returns false.
			graphId = Integer.parseInt(configJsonObject.get("id").toString());
			// Value stored for this graph before this call's points, or 0 when none; it is added
			// back after the loop.
			Double lastPrevHistoricalValue = (Double) model.getGraphDataMap().get(graphId);
			if (lastPrevHistoricalValue == null) {
				lastPrevHistoricalValue = (double) 0;
			}

			multiplyBY = 1;
			divideBy = 1;
			// Scaling applies only to values above 1, so 0 or negative settings leave values
			// unscaled.
			if (configJsonObject.get("multiplyBY") != null) {
				multiplyBY = Integer.parseInt(configJsonObject.get("multiplyBY").toString());
			}

			if (configJsonObject.get("divideBy") != null) {
				divideBy = Integer.parseInt(configJsonObject.get("divideBy").toString());
			}

			JSONArray pointsArray = (JSONArray) timeSeriesObjects.get("points");
			for (Iterator pointObjectIter = pointsArray.iterator(); pointObjectIter.hasNext();) {
				JSONObject pointObject = (JSONObject) pointObjectIter.next();
				// A point may hold more than one of the three value kinds; each present kind is
				// scaled and added on its own.
				JSONObject value = (JSONObject) pointObject.get("value");
				double valToAdd = 0.0;

				if (value.get("int64Value") != null) {
					// Multiply wins over divide: with multiplyBY 1000 and divideBy 60 a value of 2
					// becomes 2000, and the divisor is ignored.
					if (multiplyBY > 1) {
						valToAdd = Double.parseDouble(value.get("int64Value").toString()) * multiplyBY;
					} else if (divideBy > 1) {
						valToAdd = Double.parseDouble(value.get("int64Value").toString()) / divideBy;
					} else {
						valToAdd = Double.parseDouble(value.get("int64Value").toString());
					}

					// Table name to calculate running sum of all table.
					if (!vectorName.contains("AllTables")
							&& (statsType.equalsIgnoreCase("bigquery_dataset")
									|| statsType.equalsIgnoreCase("bigquery_dataset_ex"))) {
						// Adds the point to the per-metric running total, so table values 3 then 4
						// for one metric leave 7 in all_table_map.
						double valueofTable = valToAdd;
						if (all_table_map.containsKey(model.getMetricsName())) {
							valueofTable += all_table_map.get(model.getMetricsName());
							all_table_map.put(model.getMetricsName(), valueofTable);
						} else {
							all_table_map.put(model.getMetricsName(), valToAdd);
						}
						model.addGraphValue(graphId, valToAdd);

					} else if (vectorName.contains("AllTables")
							&& (statsType.equalsIgnoreCase("bigquery_dataset")
									|| statsType.equalsIgnoreCase("bigquery_dataset_ex"))) { // Add Alltable Vector
						// Only the model's own name becomes AllTables; its vectorMap key stays the
						// full project_dataset_AllTables name.
						model.setVectorName("AllTables");
						model.addGraphValue(graphId, valToAdd);
					} else {
						model.addGraphValue(graphId, valToAdd);
					}
				}

				// Same scaling and table handling as the int64 case above.
				if (value.get("doubleValue") != null) {
					if (multiplyBY > 1) {
						valToAdd = Double.parseDouble(value.get("doubleValue").toString()) * multiplyBY;
					} else if (divideBy > 1) {
						valToAdd = Double.parseDouble(value.get("doubleValue").toString()) / divideBy;
					} else {
						valToAdd = Double.parseDouble(value.get("doubleValue").toString());
					}

					if (!vectorName.contains("AllTables")
							&& (statsType.equalsIgnoreCase("bigquery_dataset")
									|| statsType.equalsIgnoreCase("bigquery_dataset_ex"))) {
						double valueofTable = valToAdd;

						if (all_table_map.containsKey(model.getMetricsName())) {
							valueofTable += all_table_map.get(model.getMetricsName());
							all_table_map.put(model.getMetricsName(), valueofTable);
						} else {
							all_table_map.put(model.getMetricsName(), valToAdd);
						}
						model.addGraphValue(graphId, valToAdd);

					} else if (vectorName.contains("AllTables")
							&& (statsType.equalsIgnoreCase("bigquery_dataset")
									|| statsType.equalsIgnoreCase("bigquery_dataset_ex"))) { // Add Alltable Vector
						model.setVectorName("AllTables");
						model.addGraphValue(graphId, valToAdd);
					} else {
						model.addGraphValue(graphId, valToAdd);
					}

				}

				// Distribution points contribute only their mean, and only when present, and never
				// touch all_table_map.
				if (value.get("distributionValue") != null) {
					JSONObject distributionVal = (JSONObject) value.get("distributionValue");
					if (distributionVal.get("mean") != null) {
						if (multiplyBY > 1) {
							valToAdd = Double.parseDouble(distributionVal.get("mean").toString()) * multiplyBY;
						} else if (divideBy > 1) {
							valToAdd = Double.parseDouble(distributionVal.get("mean").toString()) / divideBy;
						} else {
							valToAdd = Double.parseDouble(distributionVal.get("mean").toString());
						}
						model.addGraphValue(graphId, valToAdd);
					}
				}
			}

			// add previous value in current graph data map
			Double currentValue = (Double) model.getGraphDataMap().get(graphId);
			// A null value after the loop skips re-adding the earlier total.
			if (currentValue != null) {
				model.addGraphValue(graphId, (lastPrevHistoricalValue + currentValue));
			}

			// Stores or replaces the model under the full vector name.
			vectorMap.put(vectorName, model);
			cmonLog.debugLog(className, "", "", "", "VectorData Map = " + vectorMap + ", statsType = " + statsType);
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAndSetContainerStats", "", "", "Exception occurs - ", e);
			return false;
		}
	}

	/**
	 * Method to convert time millisecond to DI fmt of Zulu
	 * 
	 * @param trqStartTime in millisecond
	 * @return start time in Zulu format, or null on failure
	 */
	private String getTimeInZuluFmt(Long trqStartTime) {
		cmonLog.debugLog(className, "getTimeInZuluFmt", "", "", "Method called . Start time = " + trqStartTime);
		try {

			String strStartTime = "";
			TimeZone tz = TimeZone.getTimeZone("UTC");
			// Formats UTC milliseconds with a three-digit fraction and a literal Z. This is a
			// form that getStartTimeInMillisecond parses.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			df.setTimeZone(tz);
			// The calendar only carries the milliseconds into a Date; the formatter's own UTC zone
			// decides the printed fields.
			GregorianCalendar startTimeCal = new GregorianCalendar(tz);
			startTimeCal.setTimeInMillis(trqStartTime);
			strStartTime = df.format(startTimeCal.getTime());
			return strStartTime;

		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "getTimeInZuluFmt", "", "", "Exception in parsing start time in Zulu format ", ex);
			return null;
		}
	}

	/**
	 * Returns points[index].interval.startTime as the raw string; an empty points array throws
	 * inside get and is caught, giving null like the other missing-field cases.
	 */
	private String getStartTime(JSONObject timeSeriesObj, String metricName) {
		cmonLog.debugLogAlways(className, "getStartTime", "", "",
				"Method called. Metric Name = " + metricName + " ,Time series Object = " + timeSeriesObj);

		try {
			JSONArray pointArray = (JSONArray) timeSeriesObj.get("points");
			cmonLog.debugLog(className, "getStartTime", "", "",
					"Time series point array = " + pointArray + " ,Array size = " + pointArray.size()
							+ ", Metric Name = " + metricName);

			// Ignoring previous last older Sample
			int index = 0;
			if (pointArray.size() >= 2) {
				index = 1;
			}

			JSONObject pointObject = null;

			// No point object at the chosen index
			if ((pointObject = (JSONObject) pointArray.get(index)) == null) {
				return null;
			}

			// Re-reads the same element the check above already assigned.
			pointObject = (JSONObject) pointArray.get(index);
			cmonLog.debugLog(className, "getStartTime", "", "",
					"Point Object = " + pointObject + ", metric name = " + metricName);

			if (!pointObject.containsKey("interval")) {
				return null;
			}

			JSONObject intervalJsonObject = (JSONObject) pointObject.get("interval");
			if (intervalJsonObject.get("startTime") == null) {
				return null;
			}

			String startTimeInSecondWithoutFractal = (String) intervalJsonObject.get("startTime");
			cmonLog.debugLog(className, "getStartTime", "", "", " Start time = " + startTimeInSecondWithoutFractal);
			return startTimeInSecondWithoutFractal;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "getStartTime", "", "", "Exception occurs - ", ex);
			return null;
		}
	}

	/**
	 * Parses an ISO-8601 instant ending in Z through Instant.parse; a DateTimeParseException gives
	 * 0, the epoch, instead of an error.
	 */
	private long getStartTimeInMillisecond(String strStartTime) {

		cmonLog.debugLog(className, "getStartTimeInMillisecond", "", "",
				"Start time in Zulu format = " + strStartTime);

		try {
			long startTimeInMillis = Instant.parse(strStartTime).toEpochMilli();

			cmonLog.debugLog(className, "getStartTimeInMillisecond", "", "", " start time in Zulu format = " + strStartTime
					+ " , Millisecond = " + startTimeInMillis);

			return startTimeInMillis;
		} catch (DateTimeParseException ex) {
			cmonLog.debugLogStackTrace(className, "getStartTimeInMillisecond", "", "",
					"Exception in parsing Zulu format start time to millisecond", ex);
			return 0;
		}
	}
}
