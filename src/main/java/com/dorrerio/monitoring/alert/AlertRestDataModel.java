/*
 * Holds two alert count values and renders them through Utils.fmtDouble as one space-separated
 * text line for output.
 */
package com.dorrerio.monitoring.alert;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class AlertRestDataModel implements Model {
  
  private double count;
  private double countMin;
  
  public void setCountMin(double countMin){
    this.countMin = countMin;
  }
  
  public double getCount(){
    return count;
  }
  
  public double getCountMin(){
    return countMin;
  }
  
  public void setCount(double count){
    this.count = count;
  }
  
  @Override
  public String printResult() {
    StringBuffer stbf = new StringBuffer();
    stbf.append(Utils.fmtDouble(count)).append(" ").append(Utils.fmtDouble(countMin)).append("\n");
    return stbf.toString();
  }
  
}
