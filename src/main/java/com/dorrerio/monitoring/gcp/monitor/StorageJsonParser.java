/*
 * Reads a cloud storage object listing in JSON and turns it into one MysqlBackupModel per backup
 * instance, keyed by project id, separator and instance name. parse first sorts each listed object
 * into a full or incremental entry, marking directory entries with their update time and file
 * entries with their size, and groups them by instance in metadataDetailsMap. It then uses
 * getLatestTimeByType to find each type's newest directory, compareCreationDate to decide whether
 * that directory is recent enough, and getSizeByType to total the file sizes beneath it.
 * compareCreationDate passes the chosen directory name back through the fullName and incName
 * fields, so it must run before the size step reads them.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class StorageJsonParser {

  private CmonLog cmonLog;
  private static String className = "StorageJsonParser";
  /**
   * Placed between the project id and the instance name to form each key written into the result
   * map.
   */
  private String strVectorSeparator = null;
  public final String FULL_BACKUP_TYPE = "full"; 
  public final String INCREMENTAL_BACKUP_TYPE = "incremental"; 
   
  long latestDirTime = 0;
  TimeZone utc = null;
  SimpleDateFormat dateFormat = null;
  /**
   * Maps an instance name to its entries; the first loop of parse fills it and the second loop
   * reads it.
   */
  HashMap<String, ArrayList<MetaData>> metadataDetailsMap = null;
  ArrayList<MetaData> metadataList = null;
  /**
   * Name of the directory that compareCreationDate matched to the newest full backup time; it is
   * only reassigned on a match, so otherwise it keeps the value from an earlier instance or call.
   */
  String fullName = null;
  String incName = null;

  public StorageJsonParser(CmonLog cmonlog, String vectorSeperator) {
    cmonLog = cmonlog;
    strVectorSeparator  = vectorSeperator;
    utc = TimeZone.getTimeZone("UTC");
    // Parses the storage object's updated value, a timestamp written with a literal Z, as UTC.
    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); 
    dateFormat.setTimeZone(utc);
    metadataDetailsMap = new HashMap<>();
    metadataList = new ArrayList<>();
  }

  /**
   * Returns true once every instance found has been written into map, and false if anything
   * throws, including a missing items array; entries already put into map before a failure stay
   * there.
   */
  public  boolean parse(String json, HashMap<String, MysqlBackupModel> map, String projectId) {
    cmonLog.debugLog(className, "parse", "", "", "method callled, JSON = "+json+", GCP project id = "+projectId);
    try {
      JSONParser parser = new JSONParser();
      JSONObject jsonObject = (JSONObject) parser.parse(json);

      JSONArray storageObjectArray = (JSONArray ) jsonObject.get("items");
      if(storageObjectArray == null) {
        cmonLog.debugLogAlways(className, "parse", "", "", "Responce Json item array is null " +jsonObject);
        cmonLog.errorLog(className, "parse", "", "", "Responce Json item array is null " +jsonObject);
      }

      String newEntry = null;
      String projName = null;

      // When items is missing, the error above is logged and iterating the null array then throws,
      // so parse returns false.
      for (Object metaDataObject : storageObjectArray) {
        JSONObject  storageObject = (JSONObject ) metaDataObject;       
        cmonLog.debugLog(className, "parse", "", "", "Json metadata Object = "+storageObject);        
        if(storageObject.get("name") != null) {
          newEntry = storageObject.get("name").toString();
          int newEntryLength = newEntry.length();
          cmonLog.debugLog(className, "parse", "", "", "Name of storage object = "+newEntry+", length of name string = "+newEntryLength);
          MetaData  metaData = new MetaData();          
          int index = -1;

          // full is tested first, so a name containing both markers is treated as full; index is
          // the position of the first occurrence of the marker.
          if(newEntry.contains(FULL_BACKUP_TYPE)) {
            metaData.setType(FULL_BACKUP_TYPE);
            index = newEntry.indexOf(FULL_BACKUP_TYPE);                           
          }  
          else if(newEntry.contains(INCREMENTAL_BACKUP_TYPE)) {
            index = newEntry.indexOf(INCREMENTAL_BACKUP_TYPE);
            metaData.setType(INCREMENTAL_BACKUP_TYPE);
          } else {
            cmonLog.debugLog(className, "parse", "", "", "Name : "+newEntry+" not contains full or incremental");
            continue;
          }

          //a parent backup directory name ends exactly 25 or 32 characters after the backup type marker
          if ((newEntryLength - index == 25) || (newEntryLength - index == 32)) {            
            // Under the length rule above, full followed by 21 characters gives 4 + 21 = 25, and
            // incremental followed by 21 characters gives 11 + 21 = 32; either length is accepted
            // for both types. The instance name is the path up to the first slash.
            projName = newEntry.substring(0, newEntry.indexOf("/"));          
            metaData.setParentDir(true);            
            GregorianCalendar cal = new GregorianCalendar(utc);
            // Directory entries keep their update time in epoch milliseconds, which is what
            // getLatestTimeByType and compareCreationDate compare.
            cal.setTime(dateFormat.parse(storageObject.get("updated").toString()));
            metaData.setUpdationTime(cal.getTimeInMillis());
            cmonLog.debugLog(className, "parse", "", "", "");           
          } else if ((newEntryLength - index) > 25){
            // Longer names are files inside a backup directory; they carry a size instead of an
            // update time and are grouped under projName as set by the last directory entry
            // processed before them.
            metaData.setParentDir(false);
            metaData.setSize(Long.parseLong(storageObject.get("size").toString()));           
          } else {
            cmonLog.debugLog(className, "parse", "", "", "Name does not contain any directory after full/incremental so ignoring this object ,Name = "+newEntry);
            continue;           
          }

          metaData.setName(storageObject.get("name").toString());
          cmonLog.debugLog(className, "parse", "", "", "MetaData Details "+metaData+"for Instance = "+projName);         
          // The first entry seen for an instance creates its list; later entries are appended to
          // it.
          if (metadataDetailsMap.get(projName) == null) {
            ArrayList<MetaData> list = new ArrayList<>();
            list.add(metaData);
            metadataDetailsMap.put(projName, list);
          } else {
            metadataDetailsMap.get(projName).add(metaData);
          }
        }        
      }

      //loop for which instance has which type of backup

      for (String lInsName : metadataDetailsMap.keySet()) {       
        // Each instance gets a fresh model whose statuses are 1 for a recent backup and 0
        // otherwise.
        MysqlBackupModel mysqlBackupModel = new MysqlBackupModel();

        //fetching latest full backup time for each instance
        long bakTime = getLatestTimeByType(FULL_BACKUP_TYPE, metadataDetailsMap.get(lInsName));

        //comparing latest backup date and bucket backup date for each instance 
        byte bakStatus = compareCreationDate(bakTime, FULL_BACKUP_TYPE, metadataDetailsMap.get(lInsName));
        mysqlBackupModel.setFullBakStatus(bakStatus);
        cmonLog.debugLog(className, "parse", "", "", "Full backup status = "+bakStatus);

        //fetching latest incremental backup time for each instance
        long incBakTime = getLatestTimeByType(INCREMENTAL_BACKUP_TYPE, metadataDetailsMap.get(lInsName));
        byte incBakStatus = compareCreationDate(incBakTime, INCREMENTAL_BACKUP_TYPE, metadataDetailsMap.get(lInsName));
        mysqlBackupModel.setIncrementalBakStatus( incBakStatus);
        cmonLog.debugLog(className, "parse", "", "", "incremental Backup Status = "+incBakStatus);

        //get Size of last successful full backup
        if(bakStatus == 1) {
          // Takes fullName from just after full/ up to, but not including, its last character. For
          // example, abc/full/x/ gives x, which then selects the files of that directory in
          // getSizeByType.
          String subStringInstance = (String) fullName.subSequence(fullName.indexOf("full/")+5, fullName.length()-1);

          double size = getSizeByType(FULL_BACKUP_TYPE, metadataDetailsMap.get(lInsName), lInsName, subStringInstance);
          mysqlBackupModel.setFullBakSize(size); 
          cmonLog.debugLog(className, "parse", "", "", "Full backup size = "+size);

        }

        //get Size of last successful incremental backup
        if(incBakStatus == 1) {
          // 12 is the length of incremental/, so the cut starts just after that marker, as in the
          // full case.
          String subStringInstance = (String) incName.subSequence(incName.indexOf("incremental/")+12, incName.length()-1);
          double size = getSizeByType(INCREMENTAL_BACKUP_TYPE, metadataDetailsMap.get(lInsName), lInsName, subStringInstance);
          mysqlBackupModel.setIncrementalBakSize(size);
          cmonLog.debugLog(className, "parse", "", "", "incremental Back up Size = "+size);

        }

        // Entries for the same project and instance in a later call overwrite the earlier model in
        // map.
        String vectorName = projectId+strVectorSeparator+lInsName;

        cmonLog.debugLogAlways(className, "parse", "", "", "Vectot name = "+vectorName+" ,Model object = "+mysqlBackupModel);
        map.put(vectorName, mysqlBackupModel);        
      }
      
    } catch (Exception e) {
      // A parse error, a bad date, a non-numeric size or a null updated or size field all end up
      // here.
      cmonLog.debugLogStackTrace(className, "parse", "", "", "Exception in parsing responce json = " , e);
      return false; 
    } finally {
      // These maps are fields, so they are emptied to stop entries leaking into the next parse
      // call, also when an exception returns early.
      metadataDetailsMap.clear();
      metadataList.clear();
    }       
    return true;
  }

  /**
   * Returns the largest update time among directory entries of the given type, or -1 if there are
   * none; on an exception, the maximum found so far is returned.
   */
  private long getLatestTimeByType(String type, ArrayList<MetaData> metaDataArray) {
    cmonLog.debugLog(className, "getLatestTimeByType", "", "", "Method Called ,Backup type = "+type+" , metadata list = "+metaDataArray);

    long latestUpdateTime = -1;
    try {
      for (MetaData metaData : metaDataArray) {
        if(metaData.getType().equals(type) && metaData.isParentDir()) {
          if(latestUpdateTime < metaData.getUpdationTime()) {
            latestUpdateTime = metaData.getUpdationTime();
          }
        }
      }
      cmonLog.debugLog(className, "getLatestTimeByType", "", "", "Last backup time = "+latestUpdateTime+" for type = "+type);
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className, "getLatestTimeByType", "", "", "Exception in calculating latest time for type = "+type, e);    
    }
    return latestUpdateTime;
  }

  /**
   * Adds up the sizes of file entries of this type whose name contains both instanceName followed
   * by a slash and subStringInstance. It returns 0 if none match and the partial sum if an
   * exception occurs; the caller widens the long result to double.
   */
  private long getSizeByType(String type, ArrayList<MetaData> metaDataArray, String instanceName, String subStringInstance) {
    cmonLog.debugLog(className, "getSizeByType", "", "", "Method Called ,Backup type = "+type+" , metadata list = "+metaDataArray);

    long bakSize = 0;
    try {
      for (MetaData metaData : metaDataArray) {
        if(metaData.getType().equals(type)) {
          if (!metaData.isParentDir()) {           
            if (metaData.getName().contains(instanceName+"/")) {
              if (metaData.getName().contains(subStringInstance)) {
                bakSize += metaData.getSize();
              }
            }
          }
        }
      }
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className, "getSizeByType", "", "", "Exception in calculating backup size for type = "+type, e);
    }
    return bakSize;

  }

  /**
   * Returns 1 when the newest directory time is under 24 hours (86400000 ms) old for full backups
   * or under one hour (3600000 ms) for incremental ones, and 0 otherwise. With no directory the
   * time is -1, so the age exceeds both limits and the result is 0. On a result of 1 it also
   * records the name of the entry whose update time equals that time, scanning every entry and
   * keeping the last match.
   */
  private byte compareCreationDate(long bucketCretionTime, String type, ArrayList<MetaData> metaDataArray) {
    cmonLog.debugLogAlways(className, "compareCreationDate", "", "", "Method called ,Bucket cretion time = "+bucketCretionTime+" type = "+type);    
    try {
      GregorianCalendar gcal = new GregorianCalendar(utc);
      long todaysTime = gcal.getTimeInMillis();
      // The age is the current UTC time minus the directory time; for example, a directory updated
      // 30 minutes ago gives 1800000 ms, which passes both limits.
      long backupTime = todaysTime - bucketCretionTime;
      if(type.equalsIgnoreCase(FULL_BACKUP_TYPE) && backupTime < 86400000l) {
        for (MetaData metaData : metaDataArray) {
          if (metaData.getUpdationTime() == bucketCretionTime) {
            fullName = metaData.getName();
          }
        }
        return 1;
      }     
      else if(type.equalsIgnoreCase(INCREMENTAL_BACKUP_TYPE) && backupTime < 3600000l) {
        for (MetaData metaData : metaDataArray) {
          if (metaData.getUpdationTime() == bucketCretionTime)
            incName = metaData.getName();
        }
        return 1;
      } else {
        return 0;
      }
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className, "compareCreationDate", "", "", "Exception in comparing date", e);
    }
    return 0;
  }

}
