/*
 * Describes how one result column feeds one graph slot: the column and graph indexes, a map of
 * named numeric factors, and the raw JSON mapping object. Instances sort by graph index.
 */
package com.dorrerio.monitoring.db.generic;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class MappedProperty implements Comparable<MappedProperty>{

	private int columnIndex;
	private int graphIndex;
	/**
	 * Created with initial capacity 1 and replaced whole by the setter.
	 */
	private HashMap<String, Double> fourmullaMap = new HashMap<String, Double>(1);
	private JSONObject mappingObj;

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getGraphIndex() {
		return graphIndex;
	}

	public void setGraphIndex(int graphIndex) {
		this.graphIndex = graphIndex;
	}

	public HashMap<String, Double> getFourmullaMap() {
		return fourmullaMap;
	}

	public void setFourmullaMap(HashMap<String, Double> fourmullaMap) {
		this.fourmullaMap = fourmullaMap;
	}

	public JSONObject getMappingObj() {
		return mappingObj;
	}

	public void setMappingObj(JSONObject mappingObj) {
		this.mappingObj = mappingObj;
	}

	/**
	 * Orders by ascending graph index, for example graph index 2 against 5 gives -3, so 2 sorts
	 * first.
	 */
	@Override
	public int compareTo(MappedProperty obj) {
		int objIndex = obj.getGraphIndex();
		return (this.getGraphIndex() - objIndex);
	}

	@Override
	public String toString() {
		return "MappedProperty [columnIndex=" + columnIndex + ", graphIndex=" + graphIndex + ", fourmullaMap="
				+ fourmullaMap + ", mappingObj=" + mappingObj + "]";
	}
	
	

}
