/*
 * Holds nine replication status values as strings, each defaulting to "0", and renders them as one
 * space-separated line ending in a newline. Callers set the values through the setters and then
 * call printResult. Nothing is converted, so text and numbers pass through exactly as given.
 * toString labels the same nine values by name for diagnostics.
 */
package com.dorrerio.monitoring.db.mysql;

public class MySQLReplicationModel implements MySQLModel {
    private String slaveIoState = "0";
    private String slaveIoRunning = "0";
    private String slaveSqlRunning = "0";
    private String secondBehindMaster = "0";
    private String sqlDaley = "0";
    private String sqlRemainingDelay = "0";
    /**
     * The setters for these three capitalised fields assign without "this.". That works because
     * each parameter name differs in case from its field name.
     */
    private String RelayLogSpace = "0";
    private String SlaveSqlRunningState = "0";
    private String MasterRetryCount = "0";
    
    public String getSqlDaley() {
      return sqlDaley;
    }

    public void setSqlDaley(String sqlDaley) {
      this.sqlDaley = sqlDaley;
    }

    public String getSqlRemainingDelay() {
      return sqlRemainingDelay;
    }

    public void setSqlRemainingDelay(String sqlRemainingDelay) {
      this.sqlRemainingDelay = sqlRemainingDelay;
    }

    public String getRelayLogSpace() {
      return RelayLogSpace;
    }

    public void setRelayLogSpace(String relayLogSpace) {
      RelayLogSpace = relayLogSpace;
    }

    public String getSlaveSqlRunningState() {
      return SlaveSqlRunningState;
    }

    public void setSlaveSqlRunningState(String slaveSqlRunningState) {
      SlaveSqlRunningState = slaveSqlRunningState;
    }

    public String getMasterRetryCount() {
      return MasterRetryCount;
    }

    public void setMasterRetryCount(String masterRetryCount) {
      MasterRetryCount = masterRetryCount;
    }

    /**
     * Although declared among the methods, this field is initialised with the other fields when an
     * instance is created, so printResult always sees a single space.
     */
    private String separator = " ";
    public MySQLReplicationModel() {
        
    }
    
    public String getSlaveIoState() {
        return slaveIoState;
    }

    public void setSlaveIoState(String slaveIoState) {
        this.slaveIoState = slaveIoState;
    }

    public String getSlaveIoRunning() {
        return slaveIoRunning;
    }

    public void setSlaveIoRunning(String slaveIoRunning) {
        this.slaveIoRunning = slaveIoRunning;
    }

    public String getSlaveSqlRunning() {
        return slaveSqlRunning;
    }

    public void setSlaveSqlRunning(String slaveSqlRunning) {
        this.slaveSqlRunning = slaveSqlRunning;
    }

    public String getSecondBehindMaster() {
        return secondBehindMaster;
    }

    public void setSecondBehindMaster(String secondBehindMaster) {
        this.secondBehindMaster = secondBehindMaster;
    }
    

  /**
   * Emits RelayLogSpace fifth, ahead of sqlDaley and sqlRemainingDelay, even though it is declared
   * after them. With the defaults the result is nine zeros separated by spaces. A value containing
   * spaces adds extra positions to the line.
   */
  @Override
  public String printResult() {
    return getSlaveIoState() + (separator) +
        getSlaveIoRunning() + (separator) +
        getSlaveSqlRunning() + (separator) +
        getSecondBehindMaster() + (separator)  +
        getRelayLogSpace() + (separator)  +
        getSqlDaley() + (separator)  +
        getSqlRemainingDelay() + (separator)  +
        getSlaveSqlRunningState() + (separator)  +
        getMasterRetryCount() +  "\n";
 
  }

  
  @Override
  public String toString() {
    return "MySQLReplicationModel [slaveIoState=" + slaveIoState + ", slaveIoRunning=" + slaveIoRunning
        + ", slaveSqlRunning=" + slaveSqlRunning + ", secondBehindMaster=" + secondBehindMaster   
        + ", sqlDaley=" + sqlDaley + ", sqlRemainingDelay=" + sqlRemainingDelay + ", RelayLogSpace="
        + RelayLogSpace + ", SlaveSqlRunningState=" + SlaveSqlRunningState + ", MasterRetryCount=" + MasterRetryCount 
        + "]";
  }
}
