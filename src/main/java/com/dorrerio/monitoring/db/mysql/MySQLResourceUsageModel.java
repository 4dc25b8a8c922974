/*
 * Holds one sample of MySQL resource-usage figures as text and turns them into a single
 * separator-joined line for output. Each figure is filled through its setter, then printResult
 * joins them in a fixed column order, while toString gives a labelled form for logs. Every figure
 * starts as "0", so a figure that is never set still fills its column and the column count stays
 * the same.
 */
package com.dorrerio.monitoring.db.mysql;

public class MySQLResourceUsageModel implements MySQLModel
{
  /**
   * Each figure is kept exactly as given; nothing here parses or checks it, so a null passed to a
   * setter appears as "null" in printResult's line.
   */
  protected String pctConnectionUsed = "0";
  protected String activeThreads = "0";
  protected String cachedThreads = "0";
  protected String connectedThreads = "0";
  protected String openTables = "0";
  protected String pctKeyCacheUsed = "0";
  protected String pctQueryCahceUsed = "0";
  protected String pctInnoDBBufferPoolUsed = "0";
  protected String openedFiles = "0";
  protected String slowQueries = "0";
  protected String maxUsedConnections = "0";
  protected String innoDBBufferPoolPages = "0";
  protected String uniqueConnections = "0";
  /**
   * Put between columns by printResult and by the subclass's override; it is protected and not
   * final, so a subclass can change it, which changes every gap in the line at once.
   */
  protected String separator = " ";
  
  public String getPctConnectionUsed()
  {
    return pctConnectionUsed;
  }
  
  public void setPctConnectionUsed(String pctConnectionUsed)
  {
    this.pctConnectionUsed = pctConnectionUsed;
  }
  
  public String getActiveThreads()
  {
    return activeThreads;
  }
  
  public void setActiveThreads(String activeThreads)
  {
    this.activeThreads = activeThreads;
  }
  
  public String getCachedThreads()
  {
    return cachedThreads;
  }
  
  public void setCachedThreads(String cachedThreads)
  {
    this.cachedThreads = cachedThreads;
  }
  
  public String getConnectedThreads()
  {
    return connectedThreads;
  }
  
  public void setConnectedThreads(String connectedThreads)
  {
    this.connectedThreads = connectedThreads;
  }
  
  public String getOpenTables()
  {
    return openTables;
  }
  
  public void setOpenTables(String openTables)
  {
    this.openTables = openTables;
  }
  
  public String getPctKeyCacheUsed()
  {
    return pctKeyCacheUsed;
  }
  
  public void setPctKeyCacheUsed(String pctKeyCacheUsed)
  {
    this.pctKeyCacheUsed = pctKeyCacheUsed;
  }
  
  public String getPctQueryCahceUsed()
  {
    return pctQueryCahceUsed;
  }
  
  public void setPctQueryCahceUsed(String pctQueryCahceUsed)
  {
    this.pctQueryCahceUsed = pctQueryCahceUsed;
  }
  
  public String getPctInnoDBBufferPoolUsed()
  {
    return pctInnoDBBufferPoolUsed;
  }
  
  public void setPctInnoDBBufferPoolUsed(String pctInnoDBBufferPoolUsed)
  {
    this.pctInnoDBBufferPoolUsed = pctInnoDBBufferPoolUsed;
  }
  
  public String getOpenedFiles()
  {
    return openedFiles;
  }
  
  public void setOpenedFiles(String openedFiles)
  {
    this.openedFiles = openedFiles;
  }
  
  public String getSlowQueries()
  {
    return slowQueries;
  }
  
  public void setSlowQueries(String slowQueries)
  {
    this.slowQueries = slowQueries;
  }
  
  public String getMaxUsedConnections()
  {
    return maxUsedConnections;
  }
  
  public void setMaxUsedConnections(String maxUsedConnections)
  {
    this.maxUsedConnections = maxUsedConnections;
  }

  public String getInnoDBBufferPoolPages() {
    return innoDBBufferPoolPages;
  }

  public void setInnoDBBufferPoolPages(String innoDBBufferPoolPages) {
    this.innoDBBufferPoolPages = innoDBBufferPoolPages;
  }
  
  public String getUniqueConnections()
  {
    return uniqueConnections;
  }
  
  public void setUniqueConnections(String uniqueConnections)
  {
    this.uniqueConnections = uniqueConnections;
  }

  /**
   * Builds one line of thirteen values in fixed order, each followed by separator except the last,
   * which is followed by a newline. With the defaults this gives "0 0 0 0 0 0 0 0 0 0 0 0 0" and a
   * newline. Anything reading the output depends on this order, so adding, removing or moving a
   * getter here shifts every later column.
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
        +getUniqueConnections()+"\n";
  }


/**
 * Names twelve of the figures, in an order unlike printResult's; uniqueConnections appears only in
 * printResult's output.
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
      + "]";
}

  
}
