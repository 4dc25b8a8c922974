package com.dorrerio.monitoring.couchbase;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;

/**
 * RAM and disk totals of the whole cluster, in GB, and the used percentages. As in
 * CouchBaseNodeModel, every setter stores its field and also appends the value to dataList, which is
 * what printResult writes, so the order of the configured metrics is the order of the values.
 */
public class CouchBaseClusterModel implements Model
{
  private double ramTotal;
  private double ramUsed;
  private double ramUsedByData;
  private double ramQuotaTotal;
  private double ramQuotaUsed;
  private double quotaUsedPerNode;
  private double quotaTotalPerNode;
  private double ramUsedPCT;
  private double ramQuotaUsedPCT;
  private double hddTotal;
  private double hddUsed;
  private double hddUsedByData;
  private double hddQuotaTotal;
  private double hddFree;
  private double hddUsedPCT;
  private ArrayList<Double> dataList = new ArrayList<Double>();
  private String separator = " ";

  public double getRamTotal()
  {
    return ramTotal;
  }

  public void setRamTotal(double ramTotal)
  {
    this.ramTotal = ramTotal;
    dataList.add(ramTotal);
  }

  public double getRamUsed()
  {
    return ramUsed;
  }

  public void setRamUsed(double ramUsed)
  {
    this.ramUsed = ramUsed;
    dataList.add(ramUsed);
  }

  public void setRamUsedByData(double ramUsedByData)
  {
    this.ramUsedByData = ramUsedByData;
    dataList.add(ramUsedByData);
  }

  public double getRamQuotaTotal()
  {
    return ramQuotaTotal;
  }

  public void setRamQuotaTotal(double ramQuotaTotal)
  {
    this.ramQuotaTotal = ramQuotaTotal;
    dataList.add(ramQuotaTotal);
  }

  public double getRamQuotaUsed()
  {
    return ramQuotaUsed;
  }

  public void setRamQuotaUsed(double ramQuotaUsed)
  {
    this.ramQuotaUsed = ramQuotaUsed;
    dataList.add(ramQuotaUsed);
  }

  public void setQuotaUsedPerNode(double quotaUsedPerNode)
  {
    this.quotaUsedPerNode = quotaUsedPerNode;
    dataList.add(quotaUsedPerNode);
  }

  public void setQuotaTotalPerNode(double quotaTotalPerNode)
  {
    this.quotaTotalPerNode = quotaTotalPerNode;
    dataList.add(quotaTotalPerNode);
  }

  public void setRamUsedPCT(double ramUsedPCT)
  {
    this.ramUsedPCT = ramUsedPCT;
    dataList.add(ramUsedPCT);
  }

  public void setRamQuotaUsedPCT(double ramQuotaUsedPCT)
  {
    this.ramQuotaUsedPCT = ramQuotaUsedPCT;
    dataList.add(ramQuotaUsedPCT);
  }

  public double getHddTotal()
  {
    return hddTotal;
  }

  public void setHddTotal(double hddTotal)
  {
    this.hddTotal = hddTotal;
    dataList.add(hddTotal);
  }

  public double getHddUsed()
  {
    return hddUsed;
  }

  public void setHddUsed(double hddUsed)
  {
    this.hddUsed = hddUsed;
    dataList.add(hddUsed);
  }

  public void setHddUsedByData(double hddUsedByData)
  {
    this.hddUsedByData = hddUsedByData;
    dataList.add(hddUsedByData);
  }

  public void setHddQuotaTotal(double hddQuotaTotal)
  {
    this.hddQuotaTotal = hddQuotaTotal;
    dataList.add(hddQuotaTotal);
  }

  public void setHddFree(double hddFree)
  {
    this.hddFree = hddFree;
    dataList.add(hddFree);
  }

  public void setHddUsedPCT(double hddUsedPCT)
  {
    this.hddUsedPCT = hddUsedPCT;
    dataList.add(hddUsedPCT);
  }

  @Override
  public String printResult()
  {
    StringBuilder data = new StringBuilder();
    for (int i = 0; i < dataList.size(); i++)
    {
      if (i > 0)
        data.append(separator);
      if (Double.isNaN(dataList.get(i)))
        data.append("NaN");
      else
        data.append(Utils.fmtDouble(dataList.get(i)));
    }
    return data.toString();
  }

  @Override
  public String toString()
  {
    return "CouchBaseClusterModel " + dataList;
  }
}
