/*
 * Lists every object in one Cloud Storage bucket, following page tokens, and turns the names
 * containing "full" or "incremental" into backup directory and file entries grouped by the name
 * prefix before the first "/". For each group it then reports four graphs: whether the newest full
 * directory was updated within 24 hours, whether the newest incremental one was updated within an
 * hour, and the summed file sizes inside each of those newest directories. The grouping map is
 * filled during paging and cleared after the models are built. compareCreationDate must run before
 * the size step, because it stores the newest directory names in the fullName and incName fields
 * that call() then reads.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.gcp.monitor.MetaData;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GCPMySQLBackupObjectStatusService implements Callable<List<GenericRestModel>>{

  private GCPServiceAccountManager gcpSrvcAcctMngr;
  private String bucketName;
  private String project_id;
  private CmonLog cmonLog;
  private String className = "GCPMySQLBackupObjectStatusService";
  private cm_gcp_extended_monitor monitorObj;
  public static final String FULL_BACKUP_TYPE = "full";
  public static final String INCREMENTAL_BACKUP_TYPE = "incremental";

  private static SimpleDateFormat dateFormat = null;
  private static TimeZone utc = null;
  static {
    utc = TimeZone.getTimeZone("UTC");
    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    dateFormat.setTimeZone(utc);
  }

  private HashMap<String, ArrayList<MetaData>> metaDataDetailsMap = null;// structure will be <instanceName,MetaData Details>

  /**
   * Only stores its arguments and creates an empty grouping map; no request is made until call()
   * runs.
   */
  public GCPMySQLBackupObjectStatusService(CmonLog cmonLog, String project_id, String bucketName, GCPServiceAccountManager gcpSrvcAcctMngr, cm_gcp_extended_monitor monitorObj) {
    this.gcpSrvcAcctMngr = gcpSrvcAcctMngr;
    this.bucketName = bucketName;
    this.cmonLog = cmonLog;
    this.monitorObj = monitorObj;
    this.project_id = project_id;
    this.metaDataDetailsMap = new HashMap<String, ArrayList<MetaData>>();
  }

  @Override
  public List<GenericRestModel> call() {
    cmonLog.debugLogAlways(className, "call", "", "", "method called");
    try {
      String baseUrl = "https://www.googleapis.com/storage/v1/b/" + this.bucketName + "/o";
      String pageToken = null;
      int startIndex = -1;
      String repName = null;
      MetaData metaData = null;
      do {
      // Pages after the first add the previous page's token, URL-encoded because tokens can
      // contain characters that are not valid in a query string.
      String url = pageToken == null ? baseUrl : baseUrl + "?pageToken=" + URLEncoder.encode(pageToken, "UTF-8");
      cmonLog.debugLog(className, "call", "", "", "Object status request URL = " + url);
      String resonse = monitorObj.sendRequestToServer(url, gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      cmonLog.debugLog(className, "call", "", "", "Object status request URL response = " + resonse);

      JSONParser parser = new JSONParser();
      JSONObject jsonResponse = (JSONObject) parser.parse(resonse);

      // Respose json contain items json array
      JSONArray jsonArray = (JSONArray) jsonResponse.get("items");
      if (jsonArray == null) {
        cmonLog.debugLogAlways(className, "call", "", "", "Responce Json item array is null " + jsonResponse);
        // A page without an items array (as in an empty listing) makes the whole call return null
        // instead of a list, even if earlier pages were parsed.
        return null;
      }

      @SuppressWarnings("rawtypes")
      Iterator it = jsonArray.iterator();
      JSONObject json = null;
      while (it.hasNext()) {
        JSONObject fileJson = (JSONObject) it.next();
        cmonLog.debugLog(className, "call", "", "", "Json metadata Object = " + fileJson);

        if (fileJson.get("name") != null) {
          String name = fileJson.get("name").toString();
          int length = name.length();
          cmonLog.debugLog(className, "call", "", "", "Name of storage object = " + name + ", length of name string = " + length);

          metaData = new MetaData();
          // "full" is checked first, so a name containing both keywords is typed as full, and
          // startIndex is the first occurrence of the keyword.
          if (name.contains("full")) {
            startIndex = name.indexOf("full");
            metaData.setType(FULL_BACKUP_TYPE);
          } else if (name.contains("incremental")) {
            startIndex = name.indexOf("incremental");
            metaData.setType(INCREMENTAL_BACKUP_TYPE);
          } else {
            cmonLog.debugLog(className, "parse", "", "", "Name : " + name + " not contains full or incremental");
            continue;
          }

          // A directory entry has exactly 25 characters from "full" or 32 from "incremental". That
          // is the keyword, '/', a 19-character name and one closing character, e.g. 4+1+19+1 = 25
          // and 11+1+19+1 = 32. Each keyword accepts only its own length.
          int dirLength = FULL_BACKUP_TYPE.equals(metaData.getType()) ? 25 : 32;
          // Example: "db1/full/" plus 19 characters plus "/" is 3+1+4+1+19+1 = 29 long with
          // startIndex 4, so 29-4 = 25 marks it as a directory and its group becomes "db1".
          if (length - startIndex == dirLength) {
            repName = name.substring(0, name.indexOf("/"));
            metaData.setParentDir(true);
            GregorianCalendar calendar = new GregorianCalendar(utc);
            // SimpleDateFormat keeps internal state and is a static shared across instances, so
            // parsing is locked on the formatter itself.
            synchronized (dateFormat) {
              calendar.setTime( dateFormat.parse(fileJson.get("updated").toString()) );
            }
            metaData.setUpdationTime(calendar.getTimeInMillis());
          } else {
            // Only names longer than the directory entry are treated as files inside a backup directory.
            if (length - startIndex < dirLength) {
              cmonLog.debugLog(className, "call", "", "", "Name does not contain any directory after full/incremental so ignoring this object ,Name = " + name);
              continue;
            }
            // A file entry does not set repName, so it is filed under the group of the last
            // directory entry met before it in the listing, which depends on listing order.
            metaData.setParentDir(false);
            // The object size arrives as a JSON string, hence toString before parsing to long.
            metaData.setSize(Long.parseLong(fileJson.get("size").toString()));
          }
          metaData.setName(fileJson.get("name").toString());
          cmonLog.debugLog(className, "parse", "", "", "MetaData Details " + metaData + "for Instance = " + repName);

          // The first entry for a group creates its list; later entries append to it.
          if (metaDataDetailsMap.get(repName) == null) {
            ArrayList<MetaData> list = new ArrayList<MetaData>();
            list.add(metaData);
            metaDataDetailsMap.put(repName, list);
          } else {
            metaDataDetailsMap.get(repName).add(metaData);
          }
        }

      }
      // The last page has no nextPageToken, so the cast yields null and paging stops.
      pageToken = (String) jsonResponse.get("nextPageToken");
      } while (pageToken != null);
      double sizeFull = 0;
      double sizeIncre = 0;

      List<GenericRestModel> genericModelList = new ArrayList<GenericRestModel>();
      GenericRestModel genericRestModel = null;
      for(String instanceName : metaDataDetailsMap.keySet()){
        genericRestModel =  new GenericRestModel();
        sizeFull = 0;
        sizeIncre = 0;

        // Passing the newest full directory time into compareCreationDate also stores that
        // directory's name in fullName for the size step below.
        byte fullBackupStatus = compareCreationDate(getLatestTimeByType(FULL_BACKUP_TYPE, metaDataDetailsMap.get(instanceName)), FULL_BACKUP_TYPE, metaDataDetailsMap.get(instanceName));
        genericRestModel.addGraph(new Graph(1, fullBackupStatus));
        cmonLog.debugLog(className, "call", "", "", "Full backup status = "+fullBackupStatus);

        byte incrementalbackupStatus = compareCreationDate(getLatestTimeByType(INCREMENTAL_BACKUP_TYPE, metaDataDetailsMap.get(instanceName)), INCREMENTAL_BACKUP_TYPE, metaDataDetailsMap.get(instanceName));
        genericRestModel.addGraph(new Graph(2, incrementalbackupStatus));
        cmonLog.debugLog(className, "call", "", "", "incremental Backup Status = "+incrementalbackupStatus);

        if(fullBackupStatus == 1){
          // For a stored name "db1/full/" + 19 characters + "/", this keeps only the 19 characters
          // by starting after "full/" (5 characters) and dropping the final closing character.
          String fullStrName = (String) fullName.subSequence(fullName.indexOf("full/") + 5, fullName.length()-1);
          sizeFull = getSizeByType(FULL_BACKUP_TYPE,metaDataDetailsMap.get(instanceName), instanceName, fullStrName);
          cmonLog.debugLog(className, "call", "", "", "Full backup size = "+sizeFull);
        }
        if(incrementalbackupStatus == 1){
          // Same slicing for incremental: skip "incremental/" (12 characters) and drop the last
          // character.
          String incStrName = (String) incName.subSequence(incName.indexOf("incremental/") + 12, incName.length()-1);
          sizeIncre = getSizeByType(INCREMENTAL_BACKUP_TYPE,metaDataDetailsMap.get(instanceName), instanceName, incStrName);
          cmonLog.debugLog(className, "call", "", "", "incremental Back up Size = "+sizeIncre);
        }
        // Sizes stay 0 when the matching status is 0, because the size lookup only runs for a
        // recent backup.
        genericRestModel.addGraph(new Graph(3, sizeFull));
        genericRestModel.addGraph(new Graph(4, sizeIncre));
        // Vector names take the form project>bucket>group, e.g. "p1>b1>db1".
        String vecName = this.project_id + ">" + this.bucketName + ">" + instanceName;
        genericRestModel.setVectorName(vecName);

        cmonLog.debugLogAlways(className, "call", "", "", "Vectot name = "+vecName+" ,Model object = "+genericRestModel);
        genericModelList.add(genericRestModel);
      }
      // Clearing lets the next call() on this instance start from an empty grouping instead of
      // adding to old entries.
      metaDataDetailsMap.clear();
      return genericModelList;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured. Exception = ",e);
    }
    return null;
  }

  /**
   * Returns the largest update time among directory entries of the given type, or -1 when the
   * group has none.
   */
  private long getLatestTimeByType(String backupType, ArrayList<MetaData> metaDataList) {
    cmonLog.debugLog(className, "getLatestTimeByType", "", "", "Method Called ,Backup type = "+backupType+" , metadata list = "+ metaDataList);
    long frstFullBackup = -1;
    try {
      for (MetaData metaData : metaDataList) {
        if (metaData.getType().equals(backupType) && metaData.isParentDir()) {
          if (frstFullBackup < metaData.getUpdationTime()) {
            frstFullBackup = metaData.getUpdationTime();
          }
        }
      }
      cmonLog.debugLog(className, "getLatestTimeByType", "", "", "Last backup time = "+frstFullBackup+" for type = "+backupType);
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className, "getLatestTimeByType", "", "", "Exception in calculating latest time for type = "+backupType, e);
    }
    return frstFullBackup;
  }

  // returns total size of backup by calculationg size of all files, having parent directory name as last updated directory name.
  private long getSizeByType(String backupType, ArrayList<MetaData> metaDataList, String instanceName, String updatedDir) { // Full/Incremental
    cmonLog.debugLog(className, "getSizeByType", "", "", "Method Called ,Backup type = "+backupType+" , metadata list = "+ metaDataList);
    long sizeOfBackUps = 0;
    try {
      for (MetaData md : metaDataList) {
        // Matching is by substring, so a file counts when its name contains both "group/" and the
        // 19-character directory name anywhere.
        if (md.getType().equals(backupType) && md.isParentDir() == false && md.getName().contains(instanceName+"/") && md.getName().contains(updatedDir)) {
          sizeOfBackUps += md.getSize();
        }
      }
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className, "getSizeByType", "", "", "Exception in calculating backup size for type = "+backupType,e);
    }
    return sizeOfBackUps;
  }

  /**
   * Written by compareCreationDate and read by call(); they are instance fields, so a value from
   * an earlier group remains until a later recent match overwrites it.
   */
  String incName = null;
  String fullName = null;

  /**
   * Returns 1 when the given time is recent enough for the backup type and 0 otherwise, including
   * on error.
   */
  private byte compareCreationDate(long bucketCreationTime, String backupType, ArrayList<MetaData> metaDataList) {
    cmonLog.debugLogAlways(className, "compareCreationDate", "", "", "Method called ,Bucket cretion time = "+bucketCreationTime+" type = "+backupType);
    try{
      GregorianCalendar calendar = new GregorianCalendar(utc);
      long currentTime = calendar.getTimeInMillis();
      // A time of -1 from getLatestTimeByType gives a difference far above both limits, so a group
      // with no directory of that type gets 0.
      long diferenceMillis = currentTime - bucketCreationTime;

      // current time - creation time of backup
      if (backupType.equalsIgnoreCase(FULL_BACKUP_TYPE)) {
        // 24*60*60*1000 = 86,400,000 ms; entries whose time equals the newest time set fullName,
        // with the last match in list order winning.
        if (diferenceMillis < (24 * 60 * 60 * 1000)) {// 24hours
          for(MetaData metadata : metaDataList){
            if(metadata.getUpdationTime() == bucketCreationTime){
              fullName = metadata.getName();
            }
          }
          return 1;
        }
        return 0;
      } else if (backupType .equalsIgnoreCase(INCREMENTAL_BACKUP_TYPE)) {
        // 60*60*1000 = 3,600,000 ms, the one-hour limit for incremental backups.
        if (diferenceMillis < (60 * 60 * 1000)) {// An hour
          for(MetaData metadata : metaDataList){
            if(metadata.getUpdationTime() == bucketCreationTime){
              incName = metadata.getName();
            }
          }
          return 1;
        }
        return 0;
      }
    }catch(Exception e){
      cmonLog.debugLogStackTrace(className, "compareCreationDate", "", "", "Exception in comparing date", e);
    }
    return 0;
  }
}
