/*
 * Carries the settings for one MSSQL metric: the source column it comes from, the destination ID
 * it goes to, and how it is scaled, typed, size-limited and published. The constructor fixes both
 * IDs, and setters fill in the rest. Most setters are plain assignments, but setMaxSize scales its
 * argument, and setReplaceBy and setDerivedMetricID append to lists instead of replacing a value.
 * The getters for those lists return the list objects this instance holds, so changes made through
 * them reach this instance.
 */
package com.dorrerio.monitoring.db.mssql;

import java.util.ArrayList;

/**
 * This will hold metric meta data
 */

public class MSSQLMetricMetaData {
	private int desinationID = -1;
	private int columnID = -1;
	private String formula = null;
	/**
	 * Both factors start at 1 and are stored as given; nothing in this class applies them.
	 */
	private double divideBy = 1, multiplyBy = 1;
	private String description = null;
	private String dataType = null;
	private int maxSize = 0;
	/**
	 * Multiplier used by setMaxSize; it is 1000, not 1024, and has no setter.
	 */
	private int KBToBytes = 1000;
	/**
	 * Metrics are published unless setPublishMetric(false) is called.
	 */
	private boolean publishMetric = true;
	
	private boolean encode = false;
	private String alternateVal = null;
	private String graphType = null;
	
	/**
	 * Both lists start empty and only grow: each set call appends, duplicates included, and
	 * nothing in this class removes entries.
	 */
	private ArrayList<String> replaceByList = new ArrayList< String >();
	private ArrayList<String> derivedMetricID = new ArrayList< String >();
	
	/**
	 * This is the only constructor, so the -1 defaults of both IDs are always overwritten.
	 */
	public MSSQLMetricMetaData (int columnID, int desinationID) {
		this.columnID = columnID;
		this.desinationID = desinationID;
	}

	//DerivedMetrics
	public void setGraphType(String graphType){
	    this.graphType = graphType;		
	}
		
	public String getGraphType(){
	    return this.graphType;		
	}
	
	//DerivedMetrics
	public void setAlternateVal(String alternateVal){
	    this.alternateVal = alternateVal;		
	}
	
	public String getAlternateVal(){
	    return this.alternateVal;		
	}
	
	//To store dependent metrics
	public void setDerivedMetricID(String metricId) {
	  // Appends instead of overwriting, so calling this with "A" and then "B" leaves [A, B].
	  this.derivedMetricID.add(metricId);
	}
		
	public ArrayList<String> getDerivedMetricID() {
	  return this.derivedMetricID;
	}
	//For encoding and decoding
	public void setEncodeStatus(boolean encode) {
	  this.encode = encode;
	}
	
	public boolean getEncodeStatus() {
	  return this.encode;
	}
	
	public void setReplaceBy(String replaceBy) {
		this.replaceByList.add(replaceBy);
	}
	
	public ArrayList<String> getReplaceBy() {
		return this.replaceByList;
	}
	
	public void setPublishMetric(boolean publishMetric) {
		this.publishMetric = publishMetric;
	}
	
	public boolean getPublishMetric() {
		return this.publishMetric;
	}
	
	public void setMaxSize(int size) {
		// Input is taken in thousands: setMaxSize(4) stores 4000, and arguments above 2147483
		// exceed the int range, so the product wraps around.
		this.maxSize = size * KBToBytes;
	}
	
	public int getMaxSize() {
		return this.maxSize;
	}
	
	
	public String getDataType() {
		return dataType;
	}
	
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	public int getDesinationID() {
		return desinationID;
	}
	
	public void setDesinationID(int desinationID) {
		this.desinationID = desinationID;
	}
	
	public int getColumnID() {
		return columnID;
	}
	
	public void setColumnID(int columnID) {
		this.columnID = columnID;
	}
	
	public String getFormula() {
		return formula;
	}
	
	public void setFormula(String formula) {
		this.formula = formula;
	}
	
	public double getDivideBy() {
		return divideBy;
	}
	
	public void setDivideBy(double divideBy) {
		this.divideBy = divideBy;
	}
	
	public double getMultiplyBy() {
		return multiplyBy;
	}
	
	public void setMultiplyBy(double multiplyBy) {
		this.multiplyBy = multiplyBy;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String toString() {
		// Leaves out alternateVal, graphType and derivedMetricID, so two objects that differ only
		// in those fields print the same text.
		return "MSSQLMetricMetaData [desinationID = " + desinationID + ", columnID = " + columnID + ", formula = " + formula + ", divideBy = " + divideBy + ", multiplyBy = " + multiplyBy +", description = " + description +
				", DataType = " + dataType + ", maxSize = " + maxSize + ", publishMetric = " + publishMetric + ", encode = " + encode + ", replaceByList = " + replaceByList +"]";
	}
}
