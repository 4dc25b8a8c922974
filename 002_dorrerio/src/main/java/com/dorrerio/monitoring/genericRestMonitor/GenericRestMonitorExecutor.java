/*
 * Filters a map of vectors by name and turns raw graph strings into numbers, as two overrides of
 * the superclass. setFilterData shortens each vector key to its last '>' segment and compares it
 * with a list of filter entries. It then removes, in place, either the matching vectors (negative
 * filter) or every vector that matches no entry (positive filter). isDataFromPattern walks one
 * attribute's ordered pattern list and returns the replacement number of the first pattern that
 * matches the raw value. Failing that, it falls back to the raw value itself, then to the
 * attribute's default, then to NaN. The two methods share only the logger field and the class name
 * used in log lines.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

public class GenericRestMonitorExecutor extends GenericRestMonitor {
	private String className = "GenericRestMonitorExecutor";
	/**
	 * Kept alongside the copy handed to the superclass so this class can read debugLevel. Debug
	 * lines are written only when debugLevel is at least CmonLog.INFO, while error lines are
	 * written regardless.
	 */
	private CmonLog cmonLog;

	public GenericRestMonitorExecutor(CmonLog cmonLog, long startTime) {
		super(cmonLog, startTime);
		this.cmonLog = cmonLog;
	}

	/**
	 * Mutates vectorList in place and reports success. It returns false when negativeFilter is
	 * anything other than "true" or "false" (case ignored), or when any exception is raised, such
	 * as a null negativeFilter or filterList. A failure inside the matching loops leaves
	 * vectorList unchanged, since removal happens only afterwards.
	 */
	@Override
	public boolean setFilterData(LinkedHashMap<String, HashMap<Integer, Double>> vectorList, ArrayList<String> filterList,
			String negativeFilter, String separatorValue) {
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setFilterData", "", "", "Method called.");
			ArrayList<String> nFilter = new ArrayList<String>();
			ArrayList<String> pFilter = new ArrayList<String>();

			// checking the value of negative filter
			if (negativeFilter.equalsIgnoreCase("true")) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setFilterData", "", "", "Negative filter is configured.");
			} else if (negativeFilter.equalsIgnoreCase("false")) {
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "setFilterData", "", "", "Positive filter is configured.");
				}
			} else {
				cmonLog.errorLog(className, "setFilterData", "", "",
						"Filter value can be either true or false.");
				return false;
			}

			// With an empty filterList nothing is collected and nothing is removed, even in
			// positive mode where a vector would otherwise need a match to stay.
			for (int i = 0; i < filterList.size(); i++) {
				String f = filterList.get(i);
				f = f.trim();
				for (String vec : vectorList.keySet()) {
					// Only the text after the last '>' is compared: "DB0008>Table>City" becomes
					// "City", and a key with no '>' is used whole because lastIndexOf returns -1.
					String smallVec = vec.substring(vec.lastIndexOf(">") + 1);// DB0008>Table>City
					smallVec = smallVec.trim();
					if (separatorValue != null && !separatorValue.equals("")) {
						// With any non-empty separatorValue, everything up to and including the
						// first underscore is dropped: "Host_City" becomes "City". A name with no
						// underscore stays as is, because indexOf gives -1 and the substring
						// starts at 0.
						smallVec = smallVec.substring(smallVec.indexOf("_") + 1);
					}

					if (!negativeFilter.equalsIgnoreCase("true")) {
						if (negativeFilter.equalsIgnoreCase("false")) {
							// Positive mode keeps only vectors whose short name equals at least
							// one entry. Trace with entries ["City", "Town"] and keys ending in
							// City, Town and Village: the "City" pass puts City into pFilter and
							// Town and Village into nFilter. The "Town" pass moves Town from
							// nFilter to pFilter, so only Village is removed.
							if (smallVec.equals(f)) {
								if (nFilter.indexOf(vec) != -1)
									nFilter.remove(vec);

								pFilter.add(vec);
							} else {
								if (pFilter.indexOf(vec) == -1 && nFilter.indexOf(vec) == -1)
									nFilter.add(vec);
							}
						}
					} else {
						if (smallVec.equals(f) && nFilter.indexOf(vec) == -1) {
							nFilter.add(vec);
							// Keeps scanning vectors for this entry after a match. One entry
							// therefore removes every vector that shares the same last part.
						}
					}
				}
			}

			// Removal waits until both loops finish, because removing keys from vectorList while
			// iterating its keySet would throw ConcurrentModificationException.
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setFilterData", "", "", "vectors to be removed from vector list = " + nFilter);
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setFilterData", "", "", "vectorList before applying filter = " + vectorList);
			// finally removing vectors from vectorList if it fulfill the filter criteria
			for (String rv : nFilter)
				vectorList.remove(rv);
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setFilterData", "", "", "vectorList after applying filter = " + vectorList);

			return true;
		} catch (Exception e) {
			cmonLog.errorLog(className, "setFilterData", "", "",
					"Exception while applying filter to vector list. Exception = " + e);
			cmonLog.stackTraceLog(className, "setFilterData", "", "", "Exception while applying filter to vector list", e);
		}
		return false;
	}

	/**
	 * Returns the updatedValue of the first pattern matching graphValue, else graphValue parsed,
	 * else the attribute's defValue parsed, else NaN. An empty pattern list gives NaN. Null comes
	 * back only when setup fails, for example when patternIndex is out of range or the attribute
	 * has no pattern list.
	 */
	@Override
	public Double isDataFromPattern(ArrayList<GenericRestModel.Vectors.Metrics.MetricPath.Attribute> attribute,
			int patternIndex, String graphValue) {
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "isDataFromPattern", "", "", "Method called.");
		String regex=null;
		try {
			double updatedValue = Double.NaN;

			ArrayList<GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern> pattern = new ArrayList<GenericRestModel.Vectors.Metrics.MetricPath.Attribute.DataFromPattern.Pattern>(
					attribute.get(patternIndex).getDataFromPattern().getPattern());

			// Example with patterns [("UP", plain, "1"), ("DOWN|ERR", regex, "0")]. "up" matches
			// the first ignoring case and gives 1.0. "ERROR" skips it and the regex finds "ERR",
			// giving 0.0. "42" matches neither, so the last pattern parses it to 42.0. "n/a" fails
			// that parse and falls back to defValue.
			for (int i = 0; i < pattern.size(); i++) {
				regex = pattern.get(i).getpValue();

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "isDataFromPattern", "", "", "Pattern value = " + regex);

				try {
					if (pattern.get(i).getUseAsRegex()) { // user enter a regex or String
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "isDataFromPattern", "", "",
									"Going to match pattern as regular expression = " + pattern.get(i).getUseAsRegex());

						// find() accepts a match anywhere in graphValue, not only the whole
						// string.
						Pattern p = Pattern.compile(regex); // compile the regex as a regular expression
						Matcher m = p.matcher(graphValue);// get a matcher object by matching it with our input data

						if (m.find()) {
							try {

								double graphData = Double.parseDouble(pattern.get(i).getUpdatedValue());
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "isDataFromPattern", "", "",
											"Configured pattern match successfully as regex and set the updated value of graph data. updated value = " + graphData);
								return graphData;
							} catch (Exception e) {
								// pattern matched but can not parse the updated graph data, so setting data
								// from GraphData instead of updatedGraphData.
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "isDataFromPattern", "", "",
											"Exception in parse updatedValue of pattern. Exception = " + e);
								// Unlike the plain-text branch, this path does not return, so the
								// loop goes on and a later pattern can still return its own value.
								updatedValue = Double.parseDouble(graphValue);

								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "isDataFromPattern", "", "", "Setting the graph value = " + graphValue);
							}
						} else if (i == pattern.size() - 1) { // last pattern, and control reaches here means data from
																// Pattern does not matches
							updatedValue = Double.parseDouble(graphValue);
						}
					} else {
						if (regex.equalsIgnoreCase(graphValue)) { // String matched
							try {
								double graphData = Double.parseDouble(pattern.get(i).getUpdatedValue());
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "isDataFromPattern", "", "",
											"Configured pattern match successfully as String and set the updatedValue of graph data. updatedValue = " + graphData);
								return graphData;
							} catch (Exception e) {
								// pattern matched but can not parse the upted graph data, so setting data from
								// GraphData instead of updatedGraphData.
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "isDataFromPattern", "", "",
											"Exception in parse updatedValue of pattern. Exception = " + e);
								updatedValue = Double.parseDouble(graphValue);
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "isDataFromPattern", "", "", "Setting the graph value = " + graphValue);
								return updatedValue;
							}
						} else {
							if (i == pattern.size() - 1) // last pattern, and control reaches here means data from
															// Pattern does not matches
								updatedValue = Double.parseDouble(graphValue);
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "isDataFromPattern", "", "",
										"Not Matched in this pattern. Continue to match in next pattern.");
						}
					}
				} catch (Exception e) {
					// Reached for an invalid regex, a null pValue, or a graphValue that has to be
					// parsed but is not a number. No further patterns are tried; defValue is
					// parsed instead, with NaN when that also fails.
					cmonLog.errorLog(className, "isDataFromPattern", "", "",
							"Exception in parse graph value. Graph value = " + graphValue + ", Exception = " + e);
					try {
						updatedValue = Double.parseDouble(attribute.get(patternIndex).getDefValue());
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "isDataFromPattern", "", "", "Setting the defGraphValue = " + graphValue);
						return updatedValue;
					} catch (Exception e1) {
						cmonLog.errorLog(className, "isDataFromPattern", "", "",
								"Exception in parse default graph value. defGraphValue = " + attribute.get(patternIndex).getDefValue()
										+ ", Exception = " + e1);
						updatedValue = Double.NaN;
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "isDataFromPattern", "", "", "Setting the graphValue = " + graphValue);
						return updatedValue;
					}

				}
			}

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "isDataFromPattern", "", "", "graphData returned = " + graphValue);
			return updatedValue;

		} catch (Exception e) {
			cmonLog.errorLog(className, "isDataFromPattern", "", "",
					"Exception occured while updating graph data from pattern. Exception = " + e);
			cmonLog.stackTraceLog(className, "isDataFromPattern", "", "", "Exception = ", e);
		}
		return null;
	}
}
