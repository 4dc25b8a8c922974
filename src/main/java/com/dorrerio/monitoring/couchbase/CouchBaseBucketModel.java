/*
 * Holds one sample of bucket statistics as named double fields and also records every value passed
 * to a setter in an ordered list. Each setter overwrites its field and appends to that list, so
 * the list grows in the order the setters are called, not in the order the fields are declared.
 * printResult turns the list into one space-separated line, while toString reports the field
 * values by name. Callers that want a fixed column order must call the setters in that order, once
 * each, before printing.
 */
package com.dorrerio.monitoring.couchbase;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;

/**
 * Implements Model through printResult; every setter also feeds the shared dataList that
 * printResult reads.
 */
public class CouchBaseBucketModel implements Model
{
  /**
   * Fields never set keep the Java default of 0.0, and their getters return it. They add nothing
   * to dataList, so an unset metric still appears in toString but leaves no column in printResult.
   */
  private double ram, rawRam, quotaPercentUsed, opsPerSec, diskFetches, itemCount, diskUsed, dataUsed, memUsed, totalDiskSize;
  private double docsFragmentation, couchViewsFragmentation, cacheMissRatio, cmdGet, cmdSet, deleteHits, casHits;
  private double vbActiveResidentItemsRatio, epTmpOomErrors, epMemLowWat, epMemHighWat;
  private double diskCreatesPerSec, diskUpdatesPerSec, diskReadsPerSec, diskWriteQueueSize;
  private double couchDocsDataSize, couchDocsActualDiskSize, couchViewsDataSize, couchViewsActualDiskSize, couchViewsReadsPerSec;
  private double avgDiskUpdateTime, avgDiskCommitTime, avgBgWaitTime, xdcOps, epDcpReplicaItemsRemaining;

  /**
   * Append-only record of setter arguments in call order, and the only source printResult reads. A
   * value set twice appears twice, and nothing in this class removes entries.
   */
  private ArrayList<Double> dataList = new ArrayList<Double>();
  /**
   * Scratch buffer for printResult; it is package-visible and rebuilt from empty on every call, so
   * its content reflects only the last print.
   */
  String data = "";
  
  public double getRam()
  {
    return ram;
  }
  public void setRam(double ram)
  {
    this.ram = ram;
    // Storing the field and appending are separate effects: getRam returns the newest value while
    // the list keeps every value. For example, setRam(1) then setRam(3) leaves ram at 3 and the
    // list holding 1 and 3.
    dataList.add(ram);
  }
  
  public double getRawRam()
  {
    return rawRam;
  }  
  public void setRawRam(double rawRam)
  {
    this.rawRam = rawRam;
    dataList.add(rawRam);
  }  
  
  public double getQuotaPercentUsed()
  {
    return quotaPercentUsed;
  }  
  public void setQuotaPercentUsed(double quotaPercentUsed)
  {
    this.quotaPercentUsed = quotaPercentUsed;
    dataList.add(quotaPercentUsed);
  }  

  public double getOpsPerSec()
  {
    return opsPerSec;
  }  
  public void setOpsPerSec(double opsPerSec)
  {
    this.opsPerSec = opsPerSec;
    dataList.add(opsPerSec);
  }

  public double getDiskFetches()
  {
    return diskFetches;
  }  
  public void setDiskFetches(double diskFetches)
  {
    this.diskFetches = diskFetches;
    dataList.add(diskFetches);
  }  
  
  public double getItemCount()
  {
    return itemCount;
  }
  public void setItemCount(double itemCount)
  {
    this.itemCount = itemCount;
    dataList.add(itemCount);
  }
  
  public double getDiskUsed()
  {
    return diskUsed;
  }  
  public void setDiskUsed(double diskUsed)
  {
    this.diskUsed = diskUsed;
    dataList.add(diskUsed);
  }  
  
  public double getDataUsed()
  {
    return dataUsed;
  }
  public void setDataUsed(double dataUsed)
  {
    this.dataUsed = dataUsed;
    dataList.add(dataUsed);
  }
  
  public double getMemUsed()
  {
    return memUsed;
  }
  public void setMemUsed(double memUsed)
  {
    this.memUsed = memUsed;
    dataList.add(memUsed);
  }
  
  public double getTotalDiskSize()
  {
    return totalDiskSize;
  }
  public void setTotalDiskSize(double totalDiskSize)
  {
    this.totalDiskSize = totalDiskSize;
    dataList.add(totalDiskSize);
  }
  
  public double getDocsFragmentation()
  {
    return docsFragmentation;
  }
  public void setDocsFragmentation(double docsFragmentation)
  {
    this.docsFragmentation = docsFragmentation;
    dataList.add(docsFragmentation);
  }
  
  public double getCouchViewsFragmentation()
  {
    return couchViewsFragmentation;
  }
  public void setCouchViewsFragmentation(double couchViewsFragmentation)
  {
    this.couchViewsFragmentation = couchViewsFragmentation;
    dataList.add(couchViewsFragmentation);
  }
  
  public double getCacheMissRatio()
  {
    return cacheMissRatio;
  }
  public void setCacheMissRatio(double cacheMissRatio)
  {
    this.cacheMissRatio = cacheMissRatio;
    dataList.add(cacheMissRatio);
  }
  
  public double getCmdGet()
  {
    return cmdGet;
  }
  public void setCmdGet(double cmdGet)
  {
    this.cmdGet = cmdGet;
    dataList.add(cmdGet);
  }
  
  public double getCmdSet()
  {
    return cmdSet;
  }
  public void setCmdSet(double cmdSet)
  {
    this.cmdSet = cmdSet;
    dataList.add(cmdSet);
  }
  
  public double getDeleteHits()
  {
    return deleteHits;
  }
  public void setDeleteHits(double deleteHits)
  {
    this.deleteHits = deleteHits;
    dataList.add(deleteHits);
  }
  
  public double getCasHits()
  {
    return casHits;
  }
  public void setCasHits(double casHits)
  {
    this.casHits = casHits;
    dataList.add(casHits);
  }
  
  public double getVbActiveResidentItemsRatio()
  {
    return vbActiveResidentItemsRatio;
  }
  public void setVbActiveResidentItemsRatio(double vbActiveResidentItemsRatio)
  {
    this.vbActiveResidentItemsRatio = vbActiveResidentItemsRatio;
    dataList.add(vbActiveResidentItemsRatio);
  }
  
  public double getEpTmpOomErrors()
  {
    return epTmpOomErrors;
  }
  public void setEpTmpOomErrors(double epTmpOomErrors)
  {
    this.epTmpOomErrors = epTmpOomErrors;
    // NaN is accepted here as in every setter; it is stored unchanged and later printed as the
    // literal token NaN.
    dataList.add(epTmpOomErrors);
  }
  
  public double getEpMemLowWat()
  {
    return epMemLowWat;
  }
  public void setEpMemLowWat(double epMemLowWat)
  {
    this.epMemLowWat = epMemLowWat;
    dataList.add(epMemLowWat);
  }
  
  public double getEpMemHighWat()
  {
    return epMemHighWat;
  }
  public void setEpMemHighWat(double epMemHighWat)
  {
    this.epMemHighWat = epMemHighWat;
    dataList.add(epMemHighWat);
  }
  
  public double getDiskCreatesPerSec()
  {
    return diskCreatesPerSec;
  }
  public void setDiskCreatesPerSec(double diskCreatesPerSec)
  {
    this.diskCreatesPerSec = diskCreatesPerSec;
    dataList.add(diskCreatesPerSec);
  }
  
  public double getDiskUpdatesPerSec()
  {
    return diskUpdatesPerSec;
  }
  public void setDiskUpdatesPerSec(double diskUpdatesPerSec)
  {
    this.diskUpdatesPerSec = diskUpdatesPerSec;
    dataList.add(diskUpdatesPerSec);
  }
  
  public double getDiskReadsPerSec()
  {
    return diskReadsPerSec;
  }
  public void setDiskReadsPerSec(double diskReadsPerSec)
  {
    this.diskReadsPerSec = diskReadsPerSec;
    dataList.add(diskReadsPerSec);
  }
  
  public double getDiskWriteQueueSize()
  {
    return diskWriteQueueSize;
  }
  public void setDiskWriteQueueSize(double diskWriteQueueSize)
  {
    this.diskWriteQueueSize = diskWriteQueueSize;
    dataList.add(diskWriteQueueSize);
  }
  
  public double getCouchDocsDataSize()
  {
    return couchDocsDataSize;
  }
  public void setCouchDocsDataSize(double couchDocsDataSize)
  {
    this.couchDocsDataSize = couchDocsDataSize;
    dataList.add(couchDocsDataSize);
  }
  
  public double getCouchDocsActualDiskSize()
  {
    return couchDocsActualDiskSize;
  }
  public void setCouchDocsActualDiskSize(double couchDocsActualDiskSize)
  {
    this.couchDocsActualDiskSize = couchDocsActualDiskSize;
    dataList.add(couchDocsActualDiskSize);
  }
  
  public double getCouchViewsDataSize()
  {
    return couchViewsDataSize;
  }
  public void setCouchViewsDataSize(double couchViewsDataSize)
  {
    this.couchViewsDataSize = couchViewsDataSize;
    dataList.add(couchViewsDataSize);
  }
  
  public double getCouchViewsActualDiskSize()
  {
    return couchViewsActualDiskSize;
  }
  public void setCouchViewsActualDiskSize(double couchViewsActualDiskSize)
  {
    this.couchViewsActualDiskSize = couchViewsActualDiskSize;
    dataList.add(couchViewsActualDiskSize);
  }
  
  public double getCouchViewsReadsPerSec()
  {
    return couchViewsReadsPerSec;
  }
  public void setCouchViewsReadsPerSec(double couchViewsReadsPerSec)
  {
    this.couchViewsReadsPerSec = couchViewsReadsPerSec;
    dataList.add(couchViewsReadsPerSec);
  }
  
  public double getAvgDiskUpdateTime()
  {
    return avgDiskUpdateTime;
  }
  public void setAvgDiskUpdateTime(double avgDiskUpdateTime)
  {
    this.avgDiskUpdateTime = avgDiskUpdateTime;
    dataList.add(avgDiskUpdateTime);
  }
  
  public double getAvgDiskCommitTime()
  {
    return avgDiskCommitTime;
  }
  public void setAvgDiskCommitTime(double avgDiskCommitTime)
  {
    this.avgDiskCommitTime = avgDiskCommitTime;
    dataList.add(avgDiskCommitTime);
  }
  
  public double getAvgBgWaitTime()
  {
    return avgBgWaitTime;
  }
  public void setAvgBgWaitTime(double avgBgWaitTime)
  {
    this.avgBgWaitTime = avgBgWaitTime;
    dataList.add(avgBgWaitTime);
  }
  
  public double getXdcOps()
  {
    return xdcOps;
  }
  public void setXdcOps(double xdcOps)
  {
    this.xdcOps = xdcOps;
    dataList.add(xdcOps);
  }
  
  public double getEpDcpReplicaItemsRemaining()
  {
    return epDcpReplicaItemsRemaining;
  }
  public void setEpDcpReplicaItemsRemaining(double epDcpReplicaItemsRemaining)
  {
    this.epDcpReplicaItemsRemaining = epDcpReplicaItemsRemaining;
    // Although this setter is declared last, its value lands last in the printed line only if it
    // is also called last, because position depends solely on call order.
    dataList.add(epDcpReplicaItemsRemaining);
  }
  
  @Override
  public String printResult()
  {
    // Reset first so a second call starts from empty instead of appending to the previous output.
    data = "";
    // Walks the list by index; an empty list skips the loop and the method returns just a newline.
    for(int i = 0; i < dataList.size(); i++)
    {
      // Every entry but the last is followed by a space, so there is no trailing separator; with a
      // single entry only the else branch runs.
      if(i != (dataList.size() - 1))
      {
        // NaN is written literally instead of going through Utils.fmtDouble, so every missing
        // metric yields the same token.
        if(!Double.isNaN(dataList.get(i)))
          data = data + Utils.fmtDouble(dataList.get(i)) + " ";
        else
          data = data + "NaN" + " ";
      }
      else
      {
        if(!Double.isNaN(dataList.get(i)))
          data = data + Utils.fmtDouble(dataList.get(i));
        else
          data = data + "NaN";          
      }
    }
    
    // Worked case: a list of 2.0, NaN, 5.0 yields the formatted 2.0, a space, NaN, a space, the
    // formatted 5.0 and then the newline, one record per call.
    return data + "\n";
  }
  
  /**
   * Reports current field values, including 0.0 for unset fields and only the latest value for
   * fields set more than once, so it can differ from printResult.
   */
  @Override
  public String toString()
  {
    return "CouchBaseBucketModel [ram=" + ram + ", rawRam=" + rawRam + ", quotaPercentUsed=" + quotaPercentUsed + ", opsPerSec=" + opsPerSec + ", diskFetches=" + diskFetches + ", itemCount=" + itemCount + ", diskUsed=" + diskUsed + ", dataUsed=" + dataUsed + ", memUsed=" + memUsed + ", totalDiskSize=" + totalDiskSize
        + ", docsFragmentation=" + docsFragmentation + ", couchViewsFragmentation=" + couchViewsFragmentation + ", cacheMissRatio=" + cacheMissRatio + ", cmdGet=" + cmdGet + ", cmdSet=" + cmdSet + ", deleteHits=" + deleteHits + ", casHits=" + casHits + ", vbActiveResidentItemsRatio=" + vbActiveResidentItemsRatio
        + ", epTmpOomErrors=" + epTmpOomErrors + ", epMemLowWat=" + epMemLowWat + ", epMemHighWat=" + epMemHighWat + ", diskCreatesPerSec=" + diskCreatesPerSec + ", diskUpdatesPerSec=" + diskUpdatesPerSec + ", diskReadsPerSec=" + diskReadsPerSec + ", diskWriteQueueSize=" + diskWriteQueueSize + ", couchDocsDataSize=" + couchDocsDataSize
        + ", couchDocsActualDiskSize=" + couchDocsActualDiskSize + ", couchViewsDataSize=" + couchViewsDataSize + ", couchViewsActualDiskSize=" + couchViewsActualDiskSize + ", couchViewsReadsPerSec=" + couchViewsReadsPerSec + ", avgDiskUpdateTime=" + avgDiskUpdateTime + ", avgDiskCommitTime=" + avgDiskCommitTime + ", avgBgWaitTime=" + avgBgWaitTime
        + ", xdcOps=" + xdcOps + ", epDcpReplicaItemsRemaining=" + epDcpReplicaItemsRemaining + "]";
  }
}
