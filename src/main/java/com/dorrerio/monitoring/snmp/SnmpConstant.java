/*
 * Shared constants: mode and pattern codes, the SNMP version numbers compared against
 * SnmpProperties, and the OIDs used for the discovery and host-name queries.
 */
package com.dorrerio.monitoring.snmp;

public interface SnmpConstant {
  public static final byte METRIC_MODE = 0; 
  public static final byte SUBJECT_MODE = 1;
  public static final byte TAG_MODE = 2;
  
  public static final byte NO_PATTERN = 0;
  public static final byte REGEX_MODE = 1;
  public static final byte EQUALS_MODE = 2;
  public static final byte STARTWITH_MODE = 3;
  public static final byte CONTAINS_MODE = 4;

  /**
   * SnmpConInfo chooses the v3 setup only for 3; every other version uses the community setup.
   */
  public static final int version3 = 3;
  public static final int version2c = 2;
  
  public static final int DERIVED = 2;
  
  public static final String networkdiscoveryoid = ".1.3.6.1.2.1.1.2.0";
  public static final String Hostnameoid = ".1.3.6.1.2.1.1.5.0";
  public static final String limit = "NumberOfNetworkDevices";
}
