package com.dorrerio.monitoring.apigee;

import com.dorrerio.monitoring.common.Utils;

/**
 * The transactions of one env/org/region vector in the last interval. NaN when the last data
 * point had no value.
 */
public class DataModel
{
  private double transactions = 0;

  public double getTransactions()
  {
    return transactions;
  }

  public void setTransactions(double transactions)
  {
    this.transactions = transactions;
  }

  public String printResult()
  {
    if (Double.isNaN(transactions))
      return "nan";
    return Utils.fmtDouble(transactions);
  }

  @Override
  public String toString()
  {
    return "DataModel [transactions=" + transactions + "]";
  }
}
