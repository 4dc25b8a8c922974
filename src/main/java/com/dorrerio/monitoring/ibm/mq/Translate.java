package com.dorrerio.monitoring.ibm.mq;

import com.ibm.mq.constants.MQConstants;

// This class translates the codes returned from the MQ queries to more readable values

public class Translate {
  
  // monitoringTypeToString returns the monitoring level based on the numeric code
  public static String monitoringTypeToString(int monitoringType) {
    String result;
   
    // Case labels must be compile-time constants, so only constant MQConstants fields fit here.
    // Two labels with the same value would stop compilation.
    switch(monitoringType) {
      case MQConstants.MQMON_OFF: result = "OFF"; break;
      case MQConstants.MQMON_NONE: result = "NONE"; break;
      case MQConstants.MQMON_Q_MGR: result = "QMGR"; break;
      case MQConstants.MQMON_LOW: result = "LOW"; break;
      case MQConstants.MQMON_MEDIUM: result = "MEDIUM"; break;
      case MQConstants.MQMON_HIGH: result = "HIGH"; break;
      // Codes not listed here, including ones added to MQ later, give "UNKNOWN" and never null.
      default: result = "UNKNOWN"; break;
    }
    return result;
  }
 
  // platformToString returns the IBM MQ platform based on the numeric code
  public static String platformToString(int platform) {
    String result;
   
    switch(platform) {
      case MQConstants.MQPL_UNIX: result = "UNIX"; break;
      case MQConstants.MQPL_WINDOWS_NT: result = "WINDOWS NT"; break;
      case MQConstants.MQPL_WINDOWS: result = "WINDOWS"; break;
      case MQConstants.MQPL_NSK: result = "NSK"; break;
      case MQConstants.MQPL_VMS: result = "VMS"; break;
      case MQConstants.MQPL_OS400: result = "OS400"; break;
      case MQConstants.MQPL_ZOS: result = "ZOS"; break;
      case MQConstants.MQPL_VSE: result = "VSE"; break;
      case MQConstants.MQPL_OS2: result = "OS2"; break;
      // As above, unlisted platform codes fall back to "UNKNOWN", so callers never receive null.
      default: result = "UNKNOWN"; break;
    }
    return result;
  }
}
