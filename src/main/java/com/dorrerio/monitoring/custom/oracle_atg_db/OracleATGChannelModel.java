package com.dorrerio.monitoring.custom.oracle_atg_db;

import com.dorrerio.monitoring.common.Utils;

/**
 * The orders of one channel in the last interval, in the order of the five channel queries:
 * BOPUS, standard shipped and total shipped orders; cash back amount and order count; redeemed
 * order count and coupon amount; RED, OMS, CSC and total cancelled orders and total placed orders;
 * average items per order. printResult writes them in that order, ending the line.
 */
public class OracleATGChannelModel
{
  private long bopusOrder = 0;
  private long standardOrderShipped = 0;
  private long totalShippedOrder = 0;
  private int cashBackAmount = 0;
  private int cashBackOrderCount = 0;
  private int reddenOrderCount = 0;
  private int redeemCouponAmount = 0;
  private long redCancelledOrder = 0;
  private long omsCancelledOrder = 0;
  private long cscCancelledOrder = 0;
  private long totalCancelledOrder = 0;
  private long totalOrderPlaced = 0;
  private double averageItemPerOrder = 0;
  private String separator = " ";

  public long getBopusOrder()
  {
    return bopusOrder;
  }

  public void setBopusOrder(long bopusOrder)
  {
    this.bopusOrder = bopusOrder;
  }

  public long getStandardOrderShipped()
  {
    return standardOrderShipped;
  }

  public void setStandardOrderShipped(long standardOrderShipped)
  {
    this.standardOrderShipped = standardOrderShipped;
  }

  public long getTotalShippedOrder()
  {
    return totalShippedOrder;
  }

  public void setTotalShippedOrder(long totalShippedOrder)
  {
    this.totalShippedOrder = totalShippedOrder;
  }

  public void setCashBackAmount(int cashBackAmount)
  {
    this.cashBackAmount = cashBackAmount;
  }

  public void setCashBackOrderCount(int cashBackOrderCount)
  {
    this.cashBackOrderCount = cashBackOrderCount;
  }

  public void setReddenOrderCount(int reddenOrderCount)
  {
    this.reddenOrderCount = reddenOrderCount;
  }

  public void setRedeemCouponAmount(int redeemCouponAmount)
  {
    this.redeemCouponAmount = redeemCouponAmount;
  }

  public void setRedCancelledOrder(long redCancelledOrder)
  {
    this.redCancelledOrder = redCancelledOrder;
  }

  public void setOmsCancelledOrder(long omsCancelledOrder)
  {
    this.omsCancelledOrder = omsCancelledOrder;
  }

  public void setCscCancelledOrder(long cscCancelledOrder)
  {
    this.cscCancelledOrder = cscCancelledOrder;
  }

  public void setTotalCancelledOrder(long totalCancelledOrder)
  {
    this.totalCancelledOrder = totalCancelledOrder;
  }

  public void setTotalOrderPlaced(long totalOrderPlaced)
  {
    this.totalOrderPlaced = totalOrderPlaced;
  }

  public void setAverageItemPerOrder(double averageItemPerOrder)
  {
    this.averageItemPerOrder = averageItemPerOrder;
  }

  /* Resets every value before the next sample. */
  public void clear()
  {
    bopusOrder = 0;
    standardOrderShipped = 0;
    totalShippedOrder = 0;
    cashBackAmount = 0;
    cashBackOrderCount = 0;
    reddenOrderCount = 0;
    redeemCouponAmount = 0;
    redCancelledOrder = 0;
    omsCancelledOrder = 0;
    cscCancelledOrder = 0;
    totalCancelledOrder = 0;
    totalOrderPlaced = 0;
    averageItemPerOrder = 0;
  }

  public String printResult()
  {
    return bopusOrder + separator + standardOrderShipped + separator + totalShippedOrder + separator + cashBackAmount + separator
        + cashBackOrderCount + separator + reddenOrderCount + separator + redeemCouponAmount + separator + redCancelledOrder
        + separator + omsCancelledOrder + separator + cscCancelledOrder + separator + totalCancelledOrder + separator
        + totalOrderPlaced + separator + Utils.fmtDouble(averageItemPerOrder) + "\n";
  }

  @Override
  public String toString()
  {
    return "OracleATGChannelModel [bopusOrder=" + bopusOrder + ", standardOrderShipped="
        + standardOrderShipped + ", totalShippedOrder=" + totalShippedOrder + ", cashBackAmount="
        + cashBackAmount + ", cashBackOrderCount=" + cashBackOrderCount + ", reddenOrderCount="
        + reddenOrderCount + ", redeemCouponAmount=" + redeemCouponAmount + ", redCancelledOrder="
        + redCancelledOrder + ", omsCancelledOrder=" + omsCancelledOrder + ", cscCancelledOrder="
        + cscCancelledOrder + ", totalCancelledOrder=" + totalCancelledOrder + ", totalOrderPlaced="
        + totalOrderPlaced + ", averageItemPerOrder=" + averageItemPerOrder + "]";
  }
}
