/*
 * Picks the Solaris implementation when the OS name from CmonUtils starts with "sunos", and the
 * Linux one for any other OS, passing every argument through unchanged.
 */
package com.dorrerio.monitoring.process_data;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;
import monitor.common.FileDataExtractor;

public class ProcessDataDTOFactory 
{
  public static ProcessDataDTO getDataDTO(CmonLog cmonLog, CmonUtils cmonUtils, long previousData, FileDataExtractor fileDataExtractor)
  {
    if(CmonUtils.getOSName().startsWith("sunos"))
      return new ProcessDataDTOSolaris(cmonLog, cmonUtils, previousData, fileDataExtractor);
    else
      return new ProcessDataDTOLinux(cmonLog, cmonUtils, previousData, fileDataExtractor);
  }
}
