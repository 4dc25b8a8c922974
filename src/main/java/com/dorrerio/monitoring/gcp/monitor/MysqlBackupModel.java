/*
 * Holds full and incremental backup statuses and sizes. Sizes are kept in bytes and shown in
 * megabytes, where MB is 1024*1024 = 1048576. printResult writes full status, incremental status,
 * full size in MB and incremental size in MB, separated by spaces.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class MysqlBackupModel implements Model 
{
  int fullBakStatus;
  int incrementalBakStatus;
  double fullBakSize;
  double incrementalBakSize;
  
  long dateInMilliSec;
  private long MB = 1024 * 1024;
  
  public int getFullBakStatus() 
  {
    return fullBakStatus;
  }
  public void setFullBakStatus(int fullBakStatus) 
  {
    this.fullBakStatus = fullBakStatus;
  }
  
  public int getIncrementalBakStatus() 
  {
    return incrementalBakStatus;
  }
  public void setIncrementalBakStatus(int incrementalBakStatus) 
  {
    this.incrementalBakStatus = incrementalBakStatus;
  }
  
  public double getFullBakSize() 
  {
    return fullBakSize;
  }
  public void setFullBakSize(double fullBakSize) 
  {
    this.fullBakSize = fullBakSize;
  }
  
  public double getIncrementalBakSize() 
  {
    return incrementalBakSize;
  }
  
  public void setIncrementalBakSize(double incrementalBakSize) 
  {
    this.incrementalBakSize = incrementalBakSize;
  }

  
  @Override
  public String toString() 
  {
    return "MysqlBackupModel [fullBakStatus=" + fullBakStatus + ", incrementalBakStatus=" + incrementalBakStatus + ", fullBakSize=" + fullBakSize + ", incrementalBakSize=" + incrementalBakSize + ", dateInMilliSec=" + dateInMilliSec + ", MB=" + MB + "]";
  }
  
  @Override
  public String printResult() 
  {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(fullBakStatus + " ");
    buffer.append(incrementalBakStatus + " ");
    // For example, 5242880 bytes divided by 1048576 gives 5.0 before formatting.
    buffer.append(Utils.fmtDouble(fullBakSize / MB) + " ");//convert byte to MB
    buffer.append(Utils.fmtDouble(incrementalBakSize / MB));//convert byte to MB
    
    return buffer.toString();
  }
}
