package com.dorrerio.monitoring.gigaspace_db;

import com.dorrerio.monitoring.common.Utils;

/**
 * The cache hit rates of one cache by level: department, division, major class, SKU, style and
 * subclass, printed in that order.
 */
public class GauseDynamicModel implements GigaSpaceDBModel
{
  private double department = 0;
  private double division = 0;
  private double majorClasses = 0;
  private double sku = 0;
  private double style = 0;
  private double subClass = 0;
  private String separator = " ";

  public void setDepartment(double department)
  {
    this.department = department;
  }

  public void setDivision(double division)
  {
    this.division = division;
  }

  public void setMajorClasses(double majorClasses)
  {
    this.majorClasses = majorClasses;
  }

  public void setSku(double sku)
  {
    this.sku = sku;
  }

  public void setStyle(double style)
  {
    this.style = style;
  }

  public void setSubClass(double subClass)
  {
    this.subClass = subClass;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(department) + separator + Utils.fmtDouble(division) + separator
        + Utils.fmtDouble(majorClasses) + separator + Utils.fmtDouble(sku) + separator
        + Utils.fmtDouble(style) + separator + Utils.fmtDouble(subClass);
  }

  @Override
  public String toString()
  {
    return "GauseDynamicModel [department=" + department + ", division=" + division + ", majorClasses="
        + majorClasses + ", sku=" + sku + ", style=" + style + ", subClass=" + subClass + "]";
  }
}
