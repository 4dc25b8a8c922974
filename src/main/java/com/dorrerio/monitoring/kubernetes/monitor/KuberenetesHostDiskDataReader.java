/*
 * Parses a diskstats file under a configurable base directory into one KubernetesHostDiskStats
 * object per device, keyed by an optionally prefixed device name. parseData clears and refills one
 * instance-level map, filters devices through isExcluded and closes its readers through
 * closeOpenStream. A missing or unreadable file yields an empty map. Any exception during parsing
 * logs a Critical event through the generic monitor and yields null.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.cm_generic_monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

public class KuberenetesHostDiskDataReader
{
   private String kubernetMetricDirPath ;
   private CmonLog cmonLog;
   private final String className = "KuberenetesHostDiskDataReader";
   /**
    * Reused across calls and cleared at the start of each parse, so the map returned by one call
    * is the same object that the next call empties and refills.
    */
   private HashMap<String, KubernetesModel> modelDataMap = new HashMap<String, KubernetesModel>();
   /**
    * Minimum number of tokens a line needs; the parser reads indexes 2 through 13, and any tokens
    * beyond those are ignored.
    */
   private final byte MAX_FILE_COUNTER = 14;
  
   private String vectorPrefix;
   private String  strVectorSeparator ;
   
   private String procBaseFilePath = null;
   private cm_generic_monitor cm_kubernetes_containers_stats_ex;
   
   private Set<Pattern> excludePatternSet;

   public KuberenetesHostDiskDataReader(String kubernetMetricDirPath,CmonLog cmonLog, String vectorPrefix, String strVectorSeparator, String procBaseFilePath, cm_generic_monitor cm_kubernetes_containers_stats_ex, Set<Pattern> excludePatternSet)
   {
     this.kubernetMetricDirPath = kubernetMetricDirPath;
     this.cmonLog = cmonLog;
     this.vectorPrefix = vectorPrefix;
     this.strVectorSeparator  = strVectorSeparator ;
     this.procBaseFilePath = procBaseFilePath; 
     this.cm_kubernetes_containers_stats_ex = cm_kubernetes_containers_stats_ex;  
     this.excludePatternSet = excludePatternSet;
   }
   
   /**
    * Closes whichever readers were opened; a failure while closing is logged and not rethrown, so
    * it cannot replace the result of parseData.
    */
   private void closeOpenStream(FileReader fr, BufferedReader br)
   {
     final String methodName = "closeOpenStream";
     
     if (cmonLog.debugLevel >= cmonLog.INFO)
         cmonLog.debugLog(className, methodName, "", "", "method called.");
     
     try
     {
       if(fr != null)
       {
         fr.close();
       }
       if(br != null)
       {
         br.close();
       }
     }
     catch(Exception e)
     {
       cmonLog.stackTraceLog(className, methodName, "", "", "Exception in closing stream  = ", e);
     }
   }

   public HashMap<String, KubernetesModel> parseData()
   {
     final String methodName = "parseData";
     
     if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, methodName, "", "", "method called.");

    
     FileReader fr = null;
     BufferedReader br = null;
     try
     { 
       //clearing data
       modelDataMap.clear();

       File f = new File(procBaseFilePath + File.separator + "diskstats");
       
       // Requires a readable regular file; otherwise an error is logged and the map, already
       // cleared, is returned empty rather than null.
       if(f.exists() && !f.isDirectory() && f.canRead()) 
       {
         if (cmonLog.debugLevel >= cmonLog.INFO)
           cmonLog.debugLog(className, methodName, "", "", "going to read file = " + f.getAbsolutePath());
         
         fr = new FileReader(f);
         br = new BufferedReader(fr);
         String line = null;
         
         KubernetesHostDiskStats hostDiskObj = null;
         
         ArrayList<String> arrList = new ArrayList<>();
         
         while ((line = br.readLine()) != null) 
         {
           arrList.clear();
           if (cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, methodName, "", "", "Line found =" + line);
           
           // Splitting on a single space leaves empty strings wherever spaces repeat; dropping
           // them keeps token positions stable, so "   8   0 sda 10" gives the tokens 8, 0, sda
           // and 10.
           for(String value : line.split(" "))  
           {
              //empty words we are ignoring
              if(!value.isEmpty()) 
                arrList.add(value);
           }
           if(arrList.size() >= MAX_FILE_COUNTER)
           {
              // Index 2 is the device name; the first two tokens are not used.
              if(isExcluded((String)arrList.get(2)))
              {
                cmonLog.debugLog(className, methodName, "", "", "Device name = " + (String)arrList.get(2) + " is excluded hence ignoring it.");
                continue;
              }
        	  
        	  
        	   hostDiskObj = new KubernetesHostDiskStats();

        	   hostDiskObj.setDeviceName((String)arrList.get(2));
              
        	   // Eleven counters at indexes 3 to 13 are parsed as doubles; a non-numeric token
        	   // throws, which abandons the whole parse and returns null instead of the devices
        	   // read so far.
        	   hostDiskObj.setReadCompletedSucc(Double.parseDouble((String)arrList.get(3)));
        	   hostDiskObj.setReadMerged(Double.parseDouble((String)arrList.get(4)));
        	   hostDiskObj.setSectorRead(Double.parseDouble((String)arrList.get(5)));
        	   hostDiskObj.setTimeSpentReading(Double.parseDouble((String)arrList.get(6)));
              
        	   hostDiskObj.setWriteCompleted(Double.parseDouble((String)arrList.get(7)));
        	   hostDiskObj.setWriteMerged(Double.parseDouble((String)arrList.get(8)));
        	   hostDiskObj.setSectorWritten(Double.parseDouble((String)arrList.get(9)));
        	   hostDiskObj.setTimeSpentWrtng(Double.parseDouble((String)arrList.get(10)));

        	   hostDiskObj.setIoOPSProgress(Double.parseDouble((String)arrList.get(11)));
        	   hostDiskObj.setTimeSpentDoingIOS(Double.parseDouble((String)arrList.get(12)));
        	   hostDiskObj.setTimeWeigthingIOS(Double.parseDouble((String)arrList.get(13)));
      
           }
           else
           {
               cmonLog.errorLog(className, methodName, "", "", "Invalid line found hence ignoring line =" + line);
               continue;
           }
           
           String strNetworkName = hostDiskObj.getDeviceName();
           
           // The prefix is skipped when it is null, empty or NOPREFIX in any letter case; with
           // prefix "node1" and separator "_", device sda is stored as node1_sda.
           if(vectorPrefix != null && ! vectorPrefix.equals("") && ! vectorPrefix.equalsIgnoreCase("NOPREFIX"))
             strNetworkName =  vectorPrefix + strVectorSeparator + strNetworkName; 
           
           // A later line with the same key replaces the earlier entry.
           if(strNetworkName != null && ! strNetworkName.equals(""))
        	   modelDataMap.put(strNetworkName, (KubernetesHostDiskStats) hostDiskObj);
           
          }
       }
       else
       {
         cmonLog.errorLog(className, methodName, "", "", "file does not exist on the path = " + kubernetMetricDirPath );
       }
       return modelDataMap;
     }
     catch(Exception e)
     {
       cm_kubernetes_containers_stats_ex.logEvent("Critical", "Unable to parse data. Error: " + e);
       cmonLog.stackTraceLog(className, methodName, "", "", "Exception in data parsing =", e);
     } 
     finally
     {
       closeOpenStream(fr, br); 
     }
     
     return null;
   }
   
   /**
    * Uses matches(), so a pattern must cover the whole device name: "loop.*" excludes loop0, while
    * "loop" alone does not.
    */
   private boolean isExcluded(String strDev)
    {
      for(Pattern strPattern : excludePatternSet)
      {
        if (strPattern.matcher(strDev).matches()) 
          return true;
      }
      return false;
    }
}
