/*
 * One configured metric: the response tag to read, the graph id that keys its value, and the
 * factors the raw number is multiplied and divided by.
 */
package com.dorrerio.monitoring.ibm.datapower;

public class DatapowerDTO
{
  private String attribute;
  private int id;
  /**
   * Both factors start at 1 until a setter replaces them, leaving raw values unscaled.
   */
  private double multiplyBy = 1;
  private double devideBy = 1;
  
  public String getAttribute()
  {
    return attribute;
  }
  public void setAttribute(String attribute)
  {
    this.attribute = attribute;
  }
  public int getId()
  {
    return id;
  }
  public void setId(int id)
  {
    this.id = id;
  }
  public double getMultiplyBy()
  {
    return multiplyBy;
  }
  public void setMultiplyBy(double multiplyBy)
  {
    this.multiplyBy = multiplyBy;
  }
  public double getDevideBy()
  {
    return devideBy;
  }
  public void setDevideBy(double devideBy)
  {
    this.devideBy = devideBy;
  } 
  
  @Override
  public String toString()
  {
    return "Attribute = " +attribute+" "+ "graph id= "+id+" "+ "mutiplyBy = "+getMultiplyBy()+" "+ "DivideBY = "+devideBy;
  }
  
}
