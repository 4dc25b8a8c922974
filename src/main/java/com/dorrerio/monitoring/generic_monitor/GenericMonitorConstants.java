/*
 * Shared codes for monitor mode, data format, formula operators, metric type and OS. Values repeat
 * across groups, such as 1 for CMD, STRING, MULTIPLE and UNIX, and "+" for ADD and POSITIVE, so a
 * code means something only beside the field it is compared with.
 */
package com.dorrerio.monitoring.generic_monitor;

public interface GenericMonitorConstants 
{
  public final static String CUSTOM_MONITOR = "custom_monitor";
  
  // Generic Monitor Mode
  public final static byte INVALID = 0;
  public final static String NOT_APPLICABLE = "NA";
  public final static byte CMD = 1;
  public final static byte REST = 2;
  public final static byte MBEAN = 3;
  public final static byte DB = 4;
  public final static byte SDK = 5;
  
  // Generic Data Format
  public final static byte STRING = 1;
  public final static byte KEY_VALUE = 2;
  public final static byte JSON = 3;
  public final static byte XML = 4;
  
  // Formula Options
  public final static String ADD = "+";
  public final static String DIV = "/";
  public final static String MUL = "*";
  public final static String SUB = "-";
  public final static String POSITIVE = "+";
  public final static String NEGATIVE = "-";
  
  //Metric type Options
  public final static byte MULTIPLE = 1;
  public final static byte MULTILEVEL = 2;

  // OS type
  public final static byte UNIX = 1;
  public final static byte WINDOWS = 2;
}
