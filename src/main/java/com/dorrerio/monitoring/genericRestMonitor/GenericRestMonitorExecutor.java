/*
 * Post-processes collected metric data for a generic REST monitor in two ways. One path filters
 * which vectors stay in a vector map. The other translates raw string values into numbers through
 * configured patterns. setFilterData changes the caller's map in place: it first builds a list of
 * keys to remove, then removes them after iteration has finished. isDataFromPattern walks an
 * attribute's patterns in order and returns the first match's replacement value, the parsed raw
 * value when nothing matches, or the attribute's default when parsing fails. Both methods override
 * GenericRestMonitor.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dorrerio.monitoring.genericRestMonitor.GenericRestModel.Vectors.Metrics.MetricPath.Attribute;

import monitor.common.CmonLog;

public class GenericRestMonitorExecutor extends GenericRestMonitor{

	private String className = GenericRestMonitorExecutor.class.getSimpleName();
	private CmonLog cmonLog;

	public GenericRestMonitorExecutor(CmonLog cmonLog, long reportFrequency) {
		super(cmonLog,reportFrequency);
		this.cmonLog = cmonLog;
	}

	/**
	 * Apply filter on Vector List if any filter is configured.
	 * @param vectorList - vector list
	 * @param filter - filter configured
	 * @param filterOption - "true" for negative filter, "false" for positive filter
	 * @param addExtPrefix
	 */
	@Override
	public boolean setFilterData(LinkedHashMap<String, HashMap<Integer, Double>> vectorList, ArrayList<String> filter, String filterOption, String addExtPrefix) 
	{
		try
		{
			cmonLog.debugLogAlways(className, "setFilterData", "", "", "Method called.");
			String vectorName, allVecName;
			ArrayList<String> blockedList = new ArrayList<String>();
			ArrayList<String> allowedList = new ArrayList<String>();

			// The option is checked before any work. Anything other than "true" or "false"
			// (case-insensitive) returns false with the map untouched. A null option throws inside
			// the try and also ends in false.
			if(filterOption.equalsIgnoreCase("true"))
			{
				cmonLog.debugLog(className, "setFilterData", "", "", "Negative filter is configured.");
			}
			else if(filterOption.equalsIgnoreCase("false"))
			{
				cmonLog.debugLog(className, "setFilterData", "", "", "Positive filter is configured.");
			}
			else
			{
				cmonLog.errorLog(className, "setFilterData", "", "", "Filter value can be either true or false.");
				return false;
			}

			// Every filter entry is compared with every key. An empty filter list blocks nothing,
			// so the map is left unchanged in both modes.
			for(int i = 0; i < filter.size(); i++)
			{
				vectorName = filter.get(i);
				vectorName = vectorName.trim();

				Iterator<String> it = vectorList.keySet().iterator();
				while(it.hasNext())
				{
					// Full key is kept for removal, only its last path part is compared with the filter
					String vectorKey = it.next();
					// For example, the key "A>B>ext_cpu" yields "ext_cpu", and with a prefix
					// configured the text after the first underscore, "cpu". A key with no ">" or
					// no "_" passes through that step unchanged, because indexOf returns -1 and
					// adding 1 gives 0.
					allVecName = vectorKey.substring(vectorKey.lastIndexOf(">") + 1);
					allVecName = allVecName.trim();
					if(addExtPrefix != null && !addExtPrefix.equals(""))
					{
						allVecName = allVecName.substring(allVecName.indexOf("_") + 1);
					}

					if(filterOption.equalsIgnoreCase("true"))
					{
						// Negative mode blocks every key that matches a filter entry.
						if(allVecName.equals(vectorName) && blockedList.indexOf(vectorKey) == -1)
						{
							blockedList.add(vectorKey);
						}
					}
					else if(filterOption.equalsIgnoreCase("false"))
					{
						// In positive mode a key that matches any entry is taken back off the
						// block list and marked allowed, so a later entry can undo an earlier
						// block. With the filter ["cpu","mem"], the first pass allows "cpu" and
						// blocks "mem", and the second pass then rescues "mem". Keys that match no
						// entry stay blocked.
						if(allVecName.equals(vectorName))
						{
							if(blockedList.indexOf(vectorKey) != -1)
								blockedList.remove(vectorKey);

							allowedList.add(vectorKey);
						}
						else if(allowedList.indexOf(vectorKey) == -1)
						{
							if(blockedList.indexOf(vectorKey) == -1)
								blockedList.add(vectorKey);
						}
					}
				}
			}
			cmonLog.debugLog(className, "setFilterData", "", "", "vectors to be removed from vector list = " + blockedList);
			cmonLog.debugLog(className, "setFilterData", "", "", "vectorList before applying filter = " + vectorList);

			// Removal waits until all iteration is done so that the key iterator used above is
			// never invalidated.
			for(String removeVecName : blockedList)
			{
				vectorList.remove(removeVecName);
			}

			cmonLog.debugLog(className, "setFilterData", "", "", "vectorList after applying filter = " + vectorList);
			return true;
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, "setFilterData", "", "", "Exception while applying filter to vector list. Exception = " + e);
			cmonLog.stackTraceLog(className, "setFilterData", "", "", "Exception while applying filter to vector list", e);
			return false;
		}
	}


	/**
	 * Returns NaN when the attribute has no patterns. It returns null when the attribute index or
	 * its pattern configuration cannot be read, and the outer catch handles that case.
	 */
	@Override
	public Double isDataFromPattern(ArrayList<Attribute> modelAttr, int attrId, String graphValue) 
	{
		cmonLog.debugLog(className, "isDataFromPattern", "", "", "Method called.");
		try
		{    
			double retGraphData = Double.NaN;
			ArrayList<Attribute.DataFromPattern.Pattern> patterns = new ArrayList<Attribute.DataFromPattern.Pattern>();
			patterns.addAll(modelAttr.get(attrId).getDataFromPattern().getPattern());

			for(int i=0; i<patterns.size(); i++) 
			{
				String pValue1 = patterns.get(i).getpValue();
				cmonLog.debugLog(className, "isDataFromPattern", "", "", "Pattern value = " + pValue1);
				try
				{                 
					if(patterns.get(i).getUseAsRegex())
					{
						cmonLog.debugLog(className, "isDataFromPattern", "", "", "Going to match pattern as regular expression = " + patterns.get(i).getUseAsRegex());
						Pattern patternCompile = Pattern.compile(pValue1);
						Matcher matcher = patternCompile.matcher(graphValue) ;
						// find() matches anywhere in the value, so the pattern "ERR" matches
						// "ERROR: x".
						boolean isregex = matcher.find() ;
						if(isregex)
						{
							try
							{
								double updatedValue = Double.parseDouble(patterns.get(i).getUpdatedValue());
								cmonLog.debugLog(className, "isDataFromPattern", "", "", "Configured pattern match successfully as regex and set the updated value of graph data. updated value = " + updatedValue);
								return updatedValue;
							}
							catch(Exception e)
							{
								cmonLog.debugLog(className, "isDataFromPattern", "", "", "Exception in parse updatedValue of pattern. Exception = " +  e);
								// Unlike the string branch, this branch does not return: the
								// parsed raw value is kept and later patterns are still tried. A
								// non-numeric raw value throws here and goes to the default-value
								// handling below.
								retGraphData = Double.parseDouble(graphValue);
								cmonLog.debugLog(className, "isDataFromPattern", "", "", "Setting the graph value = " + graphValue);
							}
						}
						else
						{
							// Only a miss on the last pattern converts the raw value. Earlier
							// misses leave NaN and move on to the next pattern.
							if(i == (patterns.size() - 1))
								retGraphData = Double.parseDouble(graphValue);
						}
					}
					else
					{
						// Plain patterns must equal the whole value, ignoring case, so "up"
						// matches "UP".
						if(pValue1.equalsIgnoreCase(graphValue))
						{
							try
							{
								double updatedValue = Double.parseDouble(patterns.get(i).getUpdatedValue());
								cmonLog.debugLog(className, "isDataFromPattern", "", "", "Configured pattern match successfully as String and set the updatedValue of graph data. updatedValue = " + updatedValue);
								return updatedValue;
							}
							catch(Exception e)
							{
								cmonLog.debugLog(className, "isDataFromPattern", "", "", "Exception in parse updatedValue of pattern. Exception = " + e);
								retGraphData = Double.parseDouble(graphValue);
								cmonLog.debugLog(className, "isDataFromPattern", "", "", "Setting the graph value = " + graphValue);
								return retGraphData;
							}
						}
						// This is reached only after a non-match, because a match has already
						// returned above.
						if(i == (patterns.size() - 1))
							retGraphData = Double.parseDouble(graphValue);
						cmonLog.debugLog(className, "isDataFromPattern", "", "", "Not Matched in this pattern. Continue to match in next pattern.");   
					}
				}
				catch(Exception e)
				{
					// This is reached when a regex does not compile or the raw value is not
					// numeric. The first such failure ends the loop and falls back to the
					// attribute's default, and then to NaN if the default is not numeric either.
					cmonLog.errorLog(className, "isDataFromPattern", "", "", "Exception in parse graph value. Graph value = " + graphValue + ", Exception = " + e);
					try
					{
						retGraphData = Double.parseDouble(modelAttr.get(attrId).getDefValue());
						cmonLog.debugLog(className, "isDataFromPattern", "", "", "Setting the defGraphValue = " + graphValue);
						return retGraphData;
					}
					catch(Exception e2)
					{
						cmonLog.errorLog(className, "isDataFromPattern", "", "", "Exception in parse default graph value. defGraphValue = " + modelAttr.get(attrId).getDefValue() + ", Exception = " + e2);
						retGraphData = Double.NaN;
						cmonLog.debugLog(className, "isDataFromPattern", "", "", "Setting the graphValue = " + graphValue);
						return retGraphData;
					}
				}
			}
			// The log shows the raw input, not the value being returned.
			cmonLog.debugLog(className, "isDataFromPattern", "", "", "graphData returned = " + graphValue);
			return retGraphData;
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, "isDataFromPattern", "", "", "Exception occured while updating graph data from pattern. Exception = " + e);
			cmonLog.stackTraceLog(className, "isDataFromPattern", "", "", "Exception = ", e);
			return null;
		} 
	}



}
