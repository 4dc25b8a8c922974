/*
 * Holds three shared pool figures as strings, with no default, so each is null until set. toString
 * is the only formatting method: it returns null when MemoryUsage is unset, otherwise it puts each
 * value through cm_oracle_awr_mon_ex.validateStrAsDouble and joins them with spaces.
 */
package com.dorrerio.monitoring.db.oracle;

import com.dorrerio.monitoring.db.oracle_rac.cm_oracle_awr_mon_ex;

public class SharedPoolStats
{
  private String MemoryUsage;
  private String PercentageSQLExecGreaterThanOne;
  private String MemoryForSQLExecGreaterThanOne;
  
  public String getMemoryUsage()
  {
    return MemoryUsage;
  }
  public void setMemoryUsage(String memoryUsage)
  {
    MemoryUsage = memoryUsage;
  }
  public String getPercentageSQLExecGreaterThanOne()
  {
    return PercentageSQLExecGreaterThanOne;
  }
  public void setPercentageSQLExecGreaterThanOne(String percentageSQLExecGreaterThanOne)
  {
    PercentageSQLExecGreaterThanOne = percentageSQLExecGreaterThanOne;
  }
  public String getMemoryForSQLExecGreaterThanOne()
  {
    return MemoryForSQLExecGreaterThanOne;
  }
  public void setMemoryForSQLExecGreaterThanOne(String memoryForSQLExecGreaterThanOne)
  {
    MemoryForSQLExecGreaterThanOne = memoryForSQLExecGreaterThanOne;
  }
  
  /**
   * Calling this writes back to the fields. Each value for which validateStrAsDouble returns false
   * is replaced with "0", so later getters return the replaced value.
   */
  @Override
  public String toString()
  {
    // Only MemoryUsage decides the null result. The other two fields can still be null at this
    // point, and are then handed to validateStrAsDouble.
    if(MemoryUsage == null)
      return null;
    
    if(!cm_oracle_awr_mon_ex.validateStrAsDouble(MemoryUsage, "MemoryUsage"))
      MemoryUsage = "0";
    
    if(!cm_oracle_awr_mon_ex.validateStrAsDouble(PercentageSQLExecGreaterThanOne, "PercentageSQLExecGreaterThanOne"))
      PercentageSQLExecGreaterThanOne = "0";
    
    if(!cm_oracle_awr_mon_ex.validateStrAsDouble(MemoryForSQLExecGreaterThanOne, "MemoryForSQLExecGreaterThanOne"))
      MemoryForSQLExecGreaterThanOne = "0";
    // Example: MemoryUsage "12.5", a percentage that fails the check, and "3" give "12.5 0 3".
    return MemoryUsage + " " + PercentageSQLExecGreaterThanOne + " " +  MemoryForSQLExecGreaterThanOne;
  }
}
