/*
 * Extends the MySQL resource-usage sample with an idle-connection figure that is held as a number
 * rather than as text, and adds that figure to both output forms.
 */
package com.dorrerio.monitoring.db.mysql;

public class MySQLResourceUsageModelV2 extends MySQLResourceUsageModel
{
  private double idleConnection = 0;
  
  public double getIdleConnection()
  {
    return idleConnection;
  }

  public void setIdleConnection(double idleConnection)
  {
    this.idleConnection = idleConnection;
  }

  /**
   * Repeats the parent's columns and inserts idleConnection as the thirteenth, just before
   * uniqueConnections, giving fourteen values. The double prints in Java's form, so its default
   * shows as "0.0" while the text figures show "0".
   */
  @Override
  public String printResult()
  {
    return getPctConnectionUsed()+separator
        +getActiveThreads()+separator
        +getCachedThreads()+separator
        +getConnectedThreads()+separator
        +getOpenTables()+separator
        +getPctKeyCacheUsed()+separator
        +getPctQueryCahceUsed()+separator
        +getPctInnoDBBufferPoolUsed()+separator
        +getOpenedFiles()+separator
        +getSlowQueries()+separator
        +getMaxUsedConnections()+separator
        +getInnoDBBufferPoolPages()+separator
        +getIdleConnection()+separator
        +getUniqueConnections()+"\n";
  }

  /**
   * Starts with the same label as the parent's toString, so only the trailing idleConnection entry
   * tells the two apart in a log.
   */
  @Override
  public String toString()
  {
    return "MySQLResourceUsageModel [activeThreads=" + activeThreads
        + ", cachedThreads=" + cachedThreads
        + ", connectedThreads=" + connectedThreads
        + ", maxUsedConnections=" + maxUsedConnections
        + ", openTables=" + openTables
        + ", openedFiles=" + openedFiles
        + ", pctConnectionUsed=" + pctConnectionUsed
        + ", pctInnoDBBufferPoolUsed=" + pctInnoDBBufferPoolUsed
        + ", pctKeyCacheUsed=" + pctKeyCacheUsed
        + ", pctQueryCahceUsed=" + pctQueryCahceUsed
        + ", slowQueries=" + slowQueries
        + ", innoDBBufferPoolPages=" + innoDBBufferPoolPages
        + ", idleConnection=" + idleConnection
        + "]";
  }
  
}
