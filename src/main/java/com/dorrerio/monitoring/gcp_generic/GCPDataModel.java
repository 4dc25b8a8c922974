package com.dorrerio.monitoring.gcp_generic;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;

/**
 * This class holds Data for one Project
 *
 */
public class GCPDataModel implements Model {

  /**
   * Holds values in the order the parser added them. printResult writes them space-separated on
   * one line, so this order is the column order.
   */
  private ArrayList<Double> dataList;

  public GCPDataModel() {

    dataList = new ArrayList<Double>();
  }

  /**
   * Adding value to DataList method
   * @param val - will be added to DataList
   */
  public void addGraphValue(double val) {
    dataList.add(val);
  }

  /**
   * To print result
   */
  @Override
  public String printResult() {

    StringBuilder dataBuilder = new StringBuilder();
    for(double data : dataList) {

      // NaN skips the formatter and is written as Double.toString gives it.
      if(!Double.isNaN(data))
        dataBuilder.append(Utils.fmtDouble(data)).append(" ");
      else
        dataBuilder.append(data).append(" ");
    }
    dataBuilder.append("\n");
    return dataBuilder.toString();
  }
  
  /**
   * To print NaN in place of every value
   */
  public String printNanResult() {

    StringBuilder dataBuilder = new StringBuilder();
    for(double data : dataList) {

      if(!Double.isNaN(data))
        dataBuilder.append(Double.NaN).append(" ");
      else
        dataBuilder.append(data).append(" ");
    }
    dataBuilder.append("\n");
    return dataBuilder.toString();
  }

  @Override
  public String toString() {

    return "GCPDataModel [dataList=" + dataList + "]";
  }
}
