package com.dorrerio.monitoring.custom.oracle_atg_db;

/**
 * The batch orders of one client in the last interval. printResult writes created, processed,
 * scheduled and submitted orders and the backlog, in that order, ending the line.
 */
public class OracleATGDBBatchOrderModel
{
  private String clientID;
  private String vectorName;
  private int createdOder = 0;
  private int processedOrder = 0;
  private int scheduledOrder = 0;
  private int submittedOrder = 0;
  private int backLogOrder = 0;
  private String separator = " ";

  public void setClientID(String clientID)
  {
    this.clientID = clientID;
  }

  public String getVectorName()
  {
    return vectorName;
  }

  public void setVectorName(String vectorName)
  {
    this.vectorName = vectorName;
  }

  public int getCreatedOder()
  {
    return createdOder;
  }

  public void setCreatedOder(int createdOder)
  {
    this.createdOder = createdOder;
  }

  public int getProcessedOrder()
  {
    return processedOrder;
  }

  public void setProcessedOrder(int processedOrder)
  {
    this.processedOrder = processedOrder;
  }

  public int getScheduledOrder()
  {
    return scheduledOrder;
  }

  public void setScheduledOrder(int scheduledOrder)
  {
    this.scheduledOrder = scheduledOrder;
  }

  public int getSubmittedOrder()
  {
    return submittedOrder;
  }

  public void setSubmittedOrder(int submittedOrder)
  {
    this.submittedOrder = submittedOrder;
  }

  public int getBackLogOrder()
  {
    return backLogOrder;
  }

  public void setBackLogOrder(int backLogOrder)
  {
    this.backLogOrder = backLogOrder;
  }

  /* Resets the counts before the next sample; the client and vector name stay. */
  public void clear()
  {
    createdOder = 0;
    processedOrder = 0;
    scheduledOrder = 0;
    submittedOrder = 0;
    backLogOrder = 0;
  }

  public String printResult()
  {
    return createdOder + separator + processedOrder + separator + scheduledOrder + separator + submittedOrder + separator
        + backLogOrder + "\n";
  }

  @Override
  public String toString()
  {
    return "OracleATGDBBatchOrderModel [clientID=" + clientID + ", vectorName=" + vectorName
        + ", createdOder=" + createdOder + ", processedOrder=" + processedOrder + ", scheduledOrder="
        + scheduledOrder + ", submittedOrder=" + submittedOrder + ", backLogOrder=" + backLogOrder + "]";
  }
}
