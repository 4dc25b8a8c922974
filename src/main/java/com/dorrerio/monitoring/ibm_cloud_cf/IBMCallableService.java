/*
 * Collects one kind of metric for a single app instance as a Callable, so that many instances can
 * run together in a thread pool. call() picks a branch by configuration.getStatsType() and fills
 * the $appName and $instanceId placeholders in the matching configured command. It runs that
 * command through cmonUtils and hands the text output to a parse method for CPU, memory, IO or
 * disk. Each parser writes models into one map whose keys join appName, instanceId and, for IO and
 * disk, a device or mount point with ">". A null response or any exception in call() yields null
 * instead of a map.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class IBMCallableService implements Callable<HashMap<String, IBMCloudModel>>
{
  /**
   * Tag passed as the first argument to every log call in this class.
   */
  private String className = "IBMCallableService";  
  private String appName;
  private String instanceId; //Representing 0,1,2 etc.

  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;

  IBMCloudConfiguration configuration;
  /**
   * Joins the parts of every map key, so a device entry looks like app>0>8_0 and a plain instance
   * entry like app>0.
   */
  private String vecSeparator = ">";

  public IBMCallableService(String appName, String instanceId, CmonLog cmonLog, CmonUtils cmonUtils, IBMCloudConfiguration configuration) 
  {
    this.appName = appName;
    this.instanceId = instanceId;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;    
    this.configuration = configuration;    
  }

  @Override
  public HashMap<String, IBMCloudModel> call() throws Exception 
  {
    cmonLog.debugLogAlways(className, "call", "", "", "Method called.");

    try
    {
      String metricResponse = null;
      String ioCmd = null;

      IBMCloudIOModel ioModel = null;
      IBMCloudIOModel allDiskModel = null;
  
      // Every key the parsers put here starts with appName>instanceId, so maps from different
      // instances can be merged without clashing.
      HashMap<String, IBMCloudModel> dataMap = new HashMap<String, IBMCloudModel> ();

      if (configuration.getStatsType().equals("CPU"))
      {
         // When the shared cm_ibm_cloud_havoc_stats.dummyData flag is set, the fixed literal is
         // parsed and no command runs; the same switch appears in every branch.
         if(cm_ibm_cloud_havoc_stats.dummyData) 
         {
           metricResponse = "29493248600\n" +
                            "0\n" +
                            "29505959082";
         } 
         else 
         {
          // String.replace swaps every occurrence of each placeholder textually, so a command may
          // use $appName or $instanceId more than once.
          String metricCmd = configuration.getCpuUsageCmd().replace("$appName", appName).replace("$instanceId", instanceId);
          metricResponse = cmonUtils.getRunCommandOutput(metricCmd, null, configuration.getEnvArr());  
        }
        cmonLog.debugLog(className, "call", "", "", "response for metricCmd = " + metricResponse);
                       
        // A null response returns null so the caller can skip this instance.
        if(metricResponse == null)
        {
          return null;
        }

        parseAndSetCPUData(metricResponse, dataMap);

        cmonLog.debugLogAlways(className, "call", "", "", "appName = " +  appName + "_" + instanceId + ", dataMap = " + dataMap);

        return dataMap;
      }
      else if(configuration.getStatsType().equalsIgnoreCase("DISK"))
      {
        cmonLog.debugLog(className, "call", "", "", "Method called for Disk Stats.");
        // Starts as null; parseAndSetDiskPartitionData creates or looks up a separate model per
        // mount point, so this variable is never filled in call().
        IBMCloudDiskModel diskModel = null;

        String metricCmd = configuration.getDiskCmd().replace("$appName", appName).replace("$instanceId", instanceId);
        cmonLog.debugLogAlways(className, "call", "", "", "Command after replace app-name & instanceIdx. Cmd =" + metricCmd);
        
        if(cm_ibm_cloud_havoc_stats.dummyData) 
         {
           metricResponse = "Invoking 'cf ssh cmon-app -i 0 -c df -hm | tr -d %'...\r\n" +
                          "\r\n" +
                          "Filesystem     1M-blocks  Used Available Use Mounted on\r\n" +
                          "overlay              404     1       404   1 /\r\n" +
                          "tmpfs               8008     0      8008   0 /dev\r\n" +
                          "tmpfs               8008     0      8008   0 /dev/shm\r\n" +
                          "/dev/sda1         120439 39438     74841  35 /tmp/garden-init\r\n" +
                          "tmpfs               8008     0      8008   0 /sys/fs/cgroup\r\n" +
                          "tmpfs                  3     1         3   1 /etc/cf-instance-credentials\r\n" +
                          "tmpfs                 64     0        64   0 /dev/tty\r\n" +
                          "tmpfs               8008     0      8008   0 /sys/firmware";
        }
        else
        {
          metricResponse = cmonUtils.getRunCommandOutput(metricCmd, null, configuration.getEnvArr());
        }

        if(metricResponse == null)
        {
          return null;
        }

        cmonLog.debugLog(className, "call", "", "", "response for metricCmd = " + metricResponse);                       
        
        parseAndSetDiskPartitionData(metricResponse, dataMap, diskModel);
        
        return dataMap;
       
      }
      else if(configuration.getStatsType().equals("IO"))
      {
        cmonLog.debugLog(className, "call", "", "", "Method called for IO stats.");

        metricResponse = null;
        ioModel = null;
        // Sums each byte type over all devices; it is stored under the AllDevices key after
        // parsing, even when no device line was parsed.
        allDiskModel = new IBMCloudIOModel();
        
        ioCmd = configuration.getIoCmd().replace("$appName", appName).replace("$instanceId", instanceId);

        cmonLog.debugLogAlways(className, "call", "", "", "Command after replace handle. CMd =" + ioCmd);        
        if(cm_ibm_cloud_havoc_stats.dummyData)
        {
          metricResponse = "Invoking 'cf ssh cmon-app -i 0 -c cat /sys/fs/cgroup/blkio/blkio.throttle.io_service_bytes'...\r\n" +
                           "\r\n" +
                           "8:0 Read 262144\r\n" +
                           "8:0 Write 0\r\n" +
                           "8:0 Sync 262144\r\n" +
                           "8:0 Async 0\r\n" +
                           "8:0 Total 262144\r\n" +
                           "7:0 Read 49336320\r\n" +
                           "7:0 Write 0\r\n" +
                           "7:0 Sync 49336320\r\n" +
                           "7:0 Async 0\r\n" +
                           "7:0 Total 49336320\r\n" +
                           "Total 49598464\r\n" +
                           "ERROR ahd hvhkd";
        }
        else
        {
         metricResponse = cmonUtils.getRunCommandOutput(ioCmd, null, configuration.getEnvArr());
       }
        cmonLog.debugLog(className, "call", "", "", "response for ioCmd = " + metricResponse);

        if(metricResponse == null)
        {
          return null;
        }
        
        parseAndSetIOData(metricResponse, dataMap, ioModel, allDiskModel);

        // Stored after parsing so that the totals include every device line; the per-device
        // entries were already put by parseAndSetIOData.
        dataMap.put(appName + vecSeparator + instanceId + vecSeparator + "AllDevices", allDiskModel);
        
        return dataMap;
      }
      else if(configuration.getStatsType().equals("MEMORY"))
      {
        cmonLog.debugLog(className, "call", "", "", "Method called for Memory stats.");

        metricResponse = null;

        String metricCmd = configuration.getMemoryCmd().replace("$appName", appName).replace("$instanceId", instanceId);

       cmonLog.debugLogAlways(className, "call", "", "", "Command after replace handle. Cmd =" + metricCmd);
       if(cm_ibm_cloud_havoc_stats.dummyData)
       {
          metricResponse = "Invoking 'cf ssh cmon-app -i 0 -c cat /sys/fs/cgroup/memory/memory.usage_in_bytes'...\r\n" +
                           "\r\n" +
                           "102785024";
       }
       else
       {
         metricResponse = cmonUtils.getRunCommandOutput(metricCmd, null, configuration.getEnvArr());
       }
       cmonLog.debugLog(className, "call", "", "", "response for memoryCmd = " + metricResponse);
       
       // A fresh IBMCloudMemoryModel is created for each call and handed to the parser, which
       // stores it in dataMap.
       if (metricResponse != null)
       {
         parseAndSetMemoryData(metricResponse, dataMap, new IBMCloudMemoryModel());
       }
       else
         return null;
        
       return dataMap;
      }

      // Reached only when the stats type matches none of the four branches, returning the empty
      // map.
      return dataMap;
    }
    catch(Exception ex)
    {
      // Also catches NumberFormatException thrown by the CPU and memory parsers, which do not
      // catch it themselves, so one bad value drops this instance's whole result.
      cmonLog.stackTraceLog(className, "call", "", "", "Exception caught in while parsing data. Exception = ", ex);
      return null;
     }    
  }
  
  /**
   * This method will fetch data from response and set data in model 
   * @param metricResponse
   * @param dataMap
   */
  private void parseAndSetMemoryData(String metricResponse, HashMap<String, IBMCloudModel> dataMap, IBMCloudMemoryModel memoryModel) 
  {
    cmonLog.debugLogAlways(className, "parseAndSetMemoryData", "", "", "Method called..");

    // The first two lines are skipped. A non-empty line at index 2 gives memory usage and one at
    // index 3 the usage limit; a non-empty line at any later index ends the loop, as does a line
    // starting with FAILED. Blank lines are skipped but still occupy their index, so a blank at
    // index 2 makes the next value the limit. Example: "Invoking...", "", "102785024" sets usage
    // to 102785024 and leaves the limit unset.
    String[] tempArr = metricResponse.split("\n");
    String tempResp;

    for (int i = 2; i < tempArr.length; i++) 
    {
      cmonLog.debugLog(className, "call", "", "", "response line = " + tempArr[i]);

      tempResp = tempArr[i].trim();
      if (tempResp.startsWith("FAILED"))
        break;

      if (tempResp != null && !tempResp.equals("")) 
      {
        if (i == 2)
        {
          memoryModel.setMemory_usage(Double.parseDouble(tempResp));
        }
        else if (i == 3)
        {
          memoryModel.setMemory_usage_limit(Double.parseDouble(tempResp));
        }
        else
          break;
      }
    }
    
    // The model is stored under appName>instanceId even when no line was parsed.
    dataMap.put(appName + vecSeparator + instanceId, (IBMCloudModel) memoryModel);
   }

  /**
   * This method will fetch data from response and set data in model 
   * @param metricResponse
   * @param dataMap
   */
  private void parseAndSetCPUData(String metricResponse, HashMap<String, IBMCloudModel> dataMap) 
  {
    cmonLog.debugLogAlways(className, "parseAndSetCPUData", "", "", "Method called.");

    IBMCloudCPUModel cpuModel = new IBMCloudCPUModel();    
    if(metricResponse != null) {
      // Lines from index 2 on are read: index 2 sets CPU usage, 3 system and 4 user. Non-empty
      // lines past index 4 are only checked for FAILED. Example: "Invoking...", "", "1200" sets
      // usage to 1200 and leaves system and user unset. A non-numeric line at index 2 to 4 throws
      // to call().
      String[] tempArr = metricResponse.split("\n");
      String tempResp;

      for (int i = 2; i < tempArr.length; i++) 
      {
        cmonLog.debugLog(className, "parseAndSetCPUData", "", "", "response line = " + tempArr[i]);
        
        tempResp = tempArr[i].trim();
        if (tempResp.startsWith("FAILED"))
          break;

        if (tempResp != null && !tempResp.equals("")) 
        {
          if (i == 2)
            cpuModel.setCpuUsage(Double.parseDouble(tempResp));
          else if (i == 3)
            cpuModel.setCpuSystem(Double.parseDouble(tempResp));
          else if (i == 4)
            cpuModel.setCpuUser(Double.parseDouble(tempResp));
          }  
        }
    } 

    // Stored even when no value was parsed, so every instance that gave a response has an entry.
    dataMap.put(appName + vecSeparator + instanceId, cpuModel);
  }

  /**
   * This method will fetch data from response and set data in model
   * @param metricResponse
   * @param dataMap
   * @param ioModel
   */
  private void parseAndSetIOData(String metricResponse, HashMap<String, IBMCloudModel> dataMap, IBMCloudIOModel ioModel,
   IBMCloudIOModel allDiskModel) 
  {
    cmonLog.debugLogAlways(className, "parseAndSetIOData", "", "", "Method called.");

    try 
    {
      if(metricResponse != null && !metricResponse.equals("")) 
      {
          // Each line from index 2 on is expected as device, byte type and count, such as "8:0
          // Read 262144". A line starting with FAILED stops parsing.
          String[] tempArr = metricResponse.split("\n");
          String tempResp;
          String key = null;

          for (int i = 2; i < tempArr.length; i++) 
          {
            tempResp = tempArr[i].trim();
            if (tempResp.startsWith("FAILED"))
              break;        

            if(tempResp != null && !tempResp.equals(""))
            {
              String[] values = tempResp.split("\\s+");

              // Lines with fewer than three fields, like "Total 49598464", and lines whose first
              // field starts with ERR or DEB are skipped.
              if (values.length >= 3 && (!values[0].startsWith("ERR"))
                        && (!values[0].startsWith("DEB"))) {
 
              double value = 0;

              String tempDeviceVal = values[0].trim();
              if(tempDeviceVal != null && !tempDeviceVal.equals("")){

                // Colons become underscores, so device 8:0 is stored under appName>instanceId>8_0.
                // An existing model for the key is reused, so all byte types of one device collect
                // in one model.
                String tempDiskDeviceName = tempDeviceVal.replace(":", "_");
                key = appName + vecSeparator + instanceId + vecSeparator + tempDiskDeviceName;
                if (dataMap.get(key) == null)
                  ioModel = new IBMCloudIOModel();
                else
                  ioModel = (IBMCloudIOModel) dataMap.get(key);
              }

              String tempByteType = values[1].trim();
              try
              {
                // A non-numeric count skips the whole line, and nothing for it is stored or added
                // to the totals.
                value = Double.parseDouble(values[2].trim());             
              }
              catch (NumberFormatException ne) 
              {
                continue;
              }

              //Setting total across all disk partition
              if(tempByteType.equalsIgnoreCase("Read")){
                // While the total is NaN the value replaces it; after that values are added.
                // Example: "8:0 Read 262144" then "7:0 Read 49336320" give a read total of
                // 49598464, while each device keeps its own value.
                if (!Double.isNaN(allDiskModel.getReadBytes()))
                  allDiskModel.setReadBytes(allDiskModel.getReadBytes() + value);
                else
                  allDiskModel.setReadBytes(value);
                 // The per-device value is set, not added, so a repeated type line for the same
                 // device keeps only the last value.
                 ioModel.setReadBytes(value);
              }
              else if(tempByteType.equalsIgnoreCase("Write")) 
              {
                if (!Double.isNaN(allDiskModel.getWriteBytes()))
                  allDiskModel.setWriteBytes(allDiskModel.getWriteBytes() + value);
                else
                  allDiskModel.setWriteBytes(value);
                 ioModel.setWriteBytes(value);
              }      
              else if(tempByteType.equalsIgnoreCase("Sync")) 
              {
                if (!Double.isNaN(allDiskModel.getSyncBytes()))
                  allDiskModel.setSyncBytes(allDiskModel.getSyncBytes() + value);
                else
                  allDiskModel.setSyncBytes(value);
                ioModel.setSyncBytes(value);
              }       
              else if(tempByteType.equalsIgnoreCase("Async")) 
              {
                if (!Double.isNaN(allDiskModel.getAsyncBytes()))
                  allDiskModel.setAsyncBytes(allDiskModel.getAsyncBytes() + value);
                else
                  allDiskModel.setAsyncBytes(value);
                ioModel.setAsyncBytes(value);
              }            
              else if(tempByteType.equalsIgnoreCase("Total")) 
              {
                if (!Double.isNaN(allDiskModel.getIOBytes()))
                  allDiskModel.setIOBytes(allDiskModel.getIOBytes() + value);
                else
                  allDiskModel.setIOBytes(value);
               
                ioModel.setIOBytes(value);
              }
              // Put runs for any type name, including ones matching no branch above, so a device
              // entry exists once any numeric line for it is seen.
              dataMap.put(key, (IBMCloudModel) ioModel);
            }
          }
        }
      }

      cmonLog.debugLog(className, "parseAndSetIOData", "", "", "Succesfully parse io data for statsType = " + configuration.getStatsType());
    } 
    catch (Exception e) 
    {
      // The exception is logged and swallowed, so call() still returns the entries parsed before
      // the failure together with the AllDevices totals.
      cmonLog.stackTraceLog(className, "parseAndSetIOData", "", "", "Exception caught in while parsing IO data. Exception = ", e);
    }
  }
  
  /**
   * This method will fetch data from response and set data in model
   * @param metricResponse
   * @param dataMap
   * @param diskModel
   */
  private void parseAndSetDiskPartitionData(String metricResponse, HashMap<String, IBMCloudModel> dataMap,  IBMCloudDiskModel diskModel) 
  {
    cmonLog.debugLogAlways(className, "parseAndSetDiskPartitionData", "", "", "Method called.");

    try 
    {
      if (metricResponse != null && !metricResponse.equals("")) 
      {
        // Output is expected in df layout: command echo, blank line, header, then one row per
        // filesystem. Fewer than three lines, or a header starting with FAILED, leaves the map
        // without disk entries.
        String[] tempArr = metricResponse.split("\n");
        String tempResp;
        String key = null;
        
        // First two lines are command and extra empty line, third line is tab separated headers. Skipping the same since
        //we are only reading data from the mountPoint
        if (tempArr.length < 3
            || tempArr[2].trim().startsWith("FAILED")) 
        {
          return;
        }

        for (int i = 3; i < tempArr.length; i++) 
        {
          tempResp = tempArr[i].trim();
          if(tempResp != null && !tempResp.equals("")) 
          {
            // At most six fields, so a mount point with spaces stays whole in the last one.
            String[] values = tempResp.split("\\s+", 6);

            if (values.length >= 6 && (!values[0].startsWith("ERROR"))
                    && (!values[0].startsWith("DEBUG"))) 
            {
              double value = 0;

              String tempDeviceVal = values[5].trim();
              if(tempDeviceVal != null && !tempDeviceVal.equals("")) 
              {
                // The mount point becomes the key, such as appName>0>/tmp/garden-init; a repeated
                // mount point reuses and overwrites the same model.
                key = appName + vecSeparator + instanceId + vecSeparator + tempDeviceVal;
                if (dataMap.get(key) == null)
                  diskModel = new IBMCloudDiskModel();
                else
                  diskModel = (IBMCloudDiskModel) dataMap.get(key);
              }

              // Columns 1 to 4 are parsed, and the last column is excluded. The use column must
              // already be a bare number without the percent sign; "35%" is skipped.
              for(int j = 1; j < (values.length - 1); j++) {  
                // A non-numeric column is skipped; the other columns and rows are still parsed.
                try {
                  value = Double.parseDouble(values[j]);
                } catch (NumberFormatException nfe) {
                  continue;
                }
                // Example: "/dev/sda1 120439 39438 74841 35 /tmp/garden-init" sets size 120439,
                // used 39438, available 74841 and used percent 35, in the units the command
                // prints.
                if (j == 1)
                  diskModel.setDiskSize(value);
                else if (j == 2)
                  diskModel.setDiskUsed(value);
                else if (j == 3)
                  diskModel.setDiskAvailable(value);
                else if (j == 4)
                  diskModel.setDiskUsedPct(value);
              }

              dataMap.put(key, (IBMCloudModel) diskModel);
            }
          }
        }
      }

      cmonLog.debugLog(className, "parseAndSetDiskPartitionData", "", "", "Succesfully parse disk partition data for statsType = " + configuration.getStatsType());
    }
    catch (Exception e) 
    {
      // Swallowed like the IO parser's exceptions, so rows parsed before a failure stay in the
      // map.
      cmonLog.stackTraceLog(className, "parseAndSetDiskPartitionData", "", "", "Exception caught in while parsing disk partition data. Exception = ", e);
    } 
  }
}
