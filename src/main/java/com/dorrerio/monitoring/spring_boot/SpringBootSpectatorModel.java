package com.dorrerio.monitoring.spring_boot;

import com.dorrerio.monitoring.common.Utils;

//This class is used to model for spectator values
public class SpringBootSpectatorModel implements SpringBootModel {
  private double responseTime;

  public double getResponseTime() {
    return responseTime;
  }

  public void setResponseTime(double responseTime) {
    this.responseTime = responseTime;
  }

  @Override
  public String toString() {
    String value = "SpringBootSpectatorModel [responseTime=" + responseTime + "]";

    return value;
  }

  //This functions is used for printing the result of SpringBootSpectatorModel data.
  @Override
  public String printResult() {
    // One field only, the response time in seconds as the reader set it.
    return Utils.fmtDouble(responseTime) + "\n";
  }
  
  @Override
  public String printResult(String Nan) {
    // A single NaN field, matching printResult(). The argument is not read.
    return "NaN" + "\n";
  }
}
