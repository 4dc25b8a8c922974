package com.dorrerio.monitoring.process_data;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

//Purpose: The class is used to fetch objects of classes implementing ProcessDataDTO interface , depending on current OS.
public class ProcessDataDTOFactory 
{
  /**
   * Only an OS name starting with lowercase "sunos" gets the Solaris DTO. Every other OS name gets
   * the Linux one.
   */
  public static ProcessDataDTO getDataDTO(CmonLog cmonLog, CmonUtils cmonUtils, long ticks)
  {
    if (CmonUtils.getOSName().startsWith("sunos"))
      return new ProcessDataDTOSolaris(cmonLog, cmonUtils, ticks);
    
    return new ProcessDataDTOLinux(cmonLog, cmonUtils, ticks);
  }
}
