package com.dorrerio.monitoring.consul;

import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

public class ConsulDataModel implements ConsulModel {

	private String className = "ConsulDataModel";
	/**
	 * Keys are metric ids, and values must parse as doubles.
	 */
	private HashMap<Integer, String> dataMap = new HashMap<Integer, String>();
	private String seperator = " ";
	private String statstype;
	private CmonLog cmonLog;

	public ConsulDataModel(String statstype, CmonLog cmonLog) {
		this.statstype = statstype;
		this.cmonLog = cmonLog;
	}

	public HashMap<Integer, String> getDataMap() {
		return dataMap;
	}

	public void setDataMap(HashMap<Integer, String> dataMap) {
		this.dataMap = dataMap;
	}

	@Override
	public void init() {
		// Replaces the map rather than clearing it, so a map fetched earlier via getDataMap keeps
		// its old entries.
		this.dataMap = new HashMap<Integer, String>();
	}

	/*
	 * DataMap format will be in id,value. Ids will be in increment order but
	 * not in sequential. Gaps will be filled with ZERO.
	 */
	@Override
	public String printResult() {
		StringBuffer data = new StringBuffer();

		Set<Integer> set = dataMap.keySet();
		List<Integer> masterKeyList = new ArrayList<Integer>(set);
		//collection method to sort the id's
		Collections.sort(masterKeyList);
		// Sized by the largest id plus one. An empty map gives an empty line, and a negative id fails in
		// the loop below.
		String[] metricArray = new String[masterKeyList.isEmpty() ? 1 : masterKeyList.get(masterKeyList.size() - 1) + 1];

		for(Map.Entry<Integer, String> entry : dataMap.entrySet()) {
			// A value that is not numeric throws NumberFormatException.
			metricArray[entry.getKey()] = Utils.fmtDouble(Double.parseDouble(entry.getValue()));
		}

		// Starts at 1, so id 0 is never printed. For example, ids 1 and 3 give three
		// space-separated fields, the middle one fmtDouble(0.0).
		for (int index = 1; index < metricArray.length; index++) {
			String metricValue = metricArray[index];

			if (metricValue == null)
				metricValue = Utils.fmtDouble(0.0);

			if (index == 1)
				data.append(metricValue);
			else
				data.append(seperator).append(metricValue);

		}

		data.append("\n");

		return data.toString();
	}

	@Override
	public String toString() {
		return "ConsulDataModel [dataMap=" + dataMap + "]";
	}

}
