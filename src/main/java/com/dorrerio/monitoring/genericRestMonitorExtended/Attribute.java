/*
 * Plain bean holding one attribute's settings for the extended REST monitor: operation, name,
 * index, type, default value, unit conversion, sample count and optional pattern-based data. Its
 * only logic is the field defaults.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

public class Attribute {

  /**
   * Defaults when no setter runs are operation "last", index 1, type 1, one expected sample,
   * useSingleInQuery 0 and mapped-path query off. defValue starts at 0.0, and the String fields
   * and dataFromPattern start at null.
   */
  private String operation = "last";
  private String name;
  private int index = 1; //by default
  private int type = 1;
  private double defValue;
  private String convertTo;
  private String convertFrom;
  private DataFromPattern dataFromPattern;
  private int  useSingleInQuery = 0;
  private int expSampleCount = 1;
  private boolean useMappedPathQuery = false;
  
  public int getUseSingleInQuery() {
	return useSingleInQuery;
}

public void setUseSingleInQuery(int useSingleInQuery) {
	this.useSingleInQuery = useSingleInQuery;
}

public String getOperation() 
  {
		return operation;
	}
	
	public void setOperation(String operation) 
	{
	 	this.operation = operation; 	
	}
	
	public String getName() 
	{
	  return name;
	}
	
	public void setName(String name)
	{	 	
	  this.name = name;
	}
	
	/**
	 * Index and type are stored as int but exposed as Integer. Passing null to either setter
	 * therefore throws NullPointerException on unboxing, and the getters never return null.
	 */
	public Integer getIndex() 
	{
	  return index;
	}
	
	public void setIndex(Integer index) 
	{
	  this.index = index;
	}
	
	public Integer getType()
	{
	  return type;
	}
	
	public void setType(Integer type) 
	{
	  this.type = type;
	}
	
	public double getDefValue() 
	{
	  return defValue;
	}
	
	public void setDefValue(double defValue)
	{
	  this.defValue = defValue;
	}
	
	public String getConvertTo() {
		return convertTo;
	}

	public void setConvertTo(String convertTo) {
		this.convertTo = convertTo;
	}

	public String getConvertFrom() {
		return convertFrom;
	}

	public void setConvertFrom(String convertFrom) {
		this.convertFrom = convertFrom;
	}

	public DataFromPattern getDataFromPattern() {
		return dataFromPattern;
	}

	public void setDataFromPattern(DataFromPattern dataFromPattern) {
		this.dataFromPattern = dataFromPattern;
	}

	public int getExpSampleCount() {
	  return expSampleCount;
	}

	public void setExpSampleCount(int expSampleCount) {
	  this.expSampleCount = expSampleCount;
	}


	public boolean isUseMappedPathQuery() {
		return useMappedPathQuery;
	}

	public void setUseMappedPathQuery(boolean useMappedPathQuery) {
		this.useMappedPathQuery = useMappedPathQuery;
	}

	/**
	 * Lists every field except useSingleInQuery.
	 */
	@Override
  public String toString() {
    return "Attribute [operation=" + operation + ", name=" + name + ", index=" + index + ", type=" + type + ", defValue="
        + defValue + ", convertTo=" + convertTo + ", convertFrom=" + convertFrom + ", dataFromPattern=" + dataFromPattern + ", useMappedPathQuery=" + useMappedPathQuery + ", expSampleCount = " + expSampleCount + "]";
  }
	
}
