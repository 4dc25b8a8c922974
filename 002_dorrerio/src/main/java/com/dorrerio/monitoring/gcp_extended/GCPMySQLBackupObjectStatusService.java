/*
 * Lists every object in one Cloud Storage bucket through the JSON API, following nextPageToken
 * until no page remains, and turns the listing into one GenericRestModel per instance prefix.
 * Objects whose names contain "full" or "incremental" become MetaData entries, grouped in
 * metaDataDetailsMap by the text before the first "/": directory entries carry an update time and
 * file entries carry a size. For each group, call() asks getLatestTimeByType for the newest
 * directory time, compareCreationDate for a freshness status, and getSizeByType for the summed
 * file size of that newest directory. compareCreationDate leaves the newest directory name in
 * fullName or incName, which call() reads right after, so those two calls must keep that order.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * The map, fullName and incName are per instance and shared by everything one call() does.
 */
public class GCPMySQLBackupObjectStatusService implements Callable<List<GenericRestModel>>
{
  private GCPServiceAccountManager gcpSrvcAcctMngr;
  private String bucketName;
  private String project_id;
  private CmonLog cmonLog;
  private String className = "GCPMySQLBackupObjectStatusService";
  private cm_gcp_extended_monitor monitorObj;

  public static final String FULL_BACKUP_TYPE = "full";
  public static final String INCREMENTAL_BACKUP_TYPE = "incremental";

  /**
   * Shared by all instances; parses the "updated" field of directory entries in UTC, with literal
   * T and Z and milliseconds.
   */
  private static SimpleDateFormat dateFormat = null;
  private static TimeZone utc = null;

  /**
   * Instance prefix to its entries; filled while paging, read per key, and cleared only at the end
   * of a pass that reaches the graphs.
   */
  private HashMap<String, ArrayList<MetaData>> metaDataDetailsMap = null;

  static
  {
    utc = TimeZone.getTimeZone("UTC");
    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    dateFormat.setTimeZone(utc);
  }

  /**
   * Name of the newest fresh directory entry of each type, set by compareCreationDate and used to
   * build the nameKey passed to getSizeByType.
   */
  String fullName = null;
  String incName = null;

  public GCPMySQLBackupObjectStatusService(CmonLog cmonLog, String project_id, String bucketName, GCPServiceAccountManager gcpSrvcAcctMngr, cm_gcp_extended_monitor monitorObj)
  {
    this.gcpSrvcAcctMngr = gcpSrvcAcctMngr;
    this.bucketName = bucketName;
    this.cmonLog = cmonLog;
    this.monitorObj = monitorObj;
    this.project_id = project_id;
    this.metaDataDetailsMap = new HashMap<>();
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<GenericRestModel> call()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "call", "", "", "method called");

    try
    {
      String baseUrl = "https://www.googleapis.com/storage/v1/b/" + bucketName + "/o";
      String pageToken = null;
      MetaData metaDataDetails = null;
      // i, instanceName and metaDataList outlive each loop pass, so a file entry is filed under
      // the instance of the most recent directory entry; before any directory entry has been seen
      // that is null.
      int i = -1;
      String instanceName = null;
      ArrayList<MetaData> metaDataList = null;
      do
      {
      // The first page has no query; later pages pass the previous response's token, URL-encoded.
      String url = pageToken == null ? baseUrl : baseUrl + "?pageToken=" + URLEncoder.encode(pageToken, "UTF-8");

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Object status request URL = " + url);

      // The token is taken from the account manager's current TokenDto on every page, not once per
      // listing.
      String urlResponse = monitorObj.sendRequestToServer(url, gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Object status request URL response = " + urlResponse);

      JSONParser p = new JSONParser();
      JSONObject jsonObj = (JSONObject) p.parse(urlResponse);
      JSONArray itemsJsonArray = (JSONArray) jsonObj.get("items");
      // A page without an items array ends the whole call with null, even a later page; results
      // gathered so far are not returned and the map is not cleared on this path.
      if(itemsJsonArray == null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO )
          cmonLog.debugLog(className, "call", "", "", "Responce Json item array is null "+jsonObj);
        return null;
      }
      Iterator<JSONObject> itr = itemsJsonArray.iterator();

      while(itr.hasNext())
      {
        JSONObject nameJsonObj = (JSONObject)itr.next();

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Json metadata Object = " + nameJsonObj);

        // Objects without a name are ignored
        if(nameJsonObj.get("name")==null){
        continue;
        }

        String name = nameJsonObj.get("name").toString();
        int nameLength = name.length();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Name of storage object = " + name + ", length of name string = "+nameLength);

        metaDataDetails = new MetaData();

        // "full" is tested first, so a name holding both words is typed as full and i points at
        // the first "full".
        if(name.contains("full"))
        {
          i = name.indexOf("full");
          metaDataDetails.setType("full");
        }
        else if(name.contains("incremental"))
        {
          i = name.indexOf("incremental");
          metaDataDetails.setType("incremental");
        }
        else
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parse", "", "", "Name : " + name + " not contains full or incremental");

          continue;
        }

        // A name is a backup directory entry when exactly 21 characters follow the type word. That
        // gives 4+21 = 25 for "full" and 11+21 = 32 for "incremental". For example, "db1/full/"
        // plus 21 more characters has length 34, i = 4, and 34 - 4 = 30 is not accepted. Each
        // type accepts only its own value.
        int dirLength = FULL_BACKUP_TYPE.equals(metaDataDetails.getType()) ? 25 : 32;
        if(nameLength - i == dirLength)
        {
          // Only directory entries set the instance name and update time; for "db1/full/..." the
          // key is "db1".
          instanceName = name.substring(0, name.indexOf("/"));
          metaDataDetails.setParentDir(true);
          Calendar updateTime = new GregorianCalendar(utc);
          updateTime.setTime(dateFormat.parse(nameJsonObj.get("updated").toString()));
          metaDataDetails.setUpdationTime(updateTime.getTimeInMillis());
        }
        else if(nameLength - i > dirLength)
        {
          metaDataDetails.setParentDir(false);
          metaDataDetails.setSize(Long.parseLong(nameJsonObj.get("size").toString()));
        }
        else
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Name does not contain any directory after full/incremental so ignoring this object ,Name = " + name);

          continue;
        }
        metaDataDetails.setName(nameJsonObj.get("name").toString());

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parse", "", "", "MetaData Details " + metaDataDetails + "for Instance = " + instanceName);

        // The first entry for an instance creates its list; later ones append.
        if(metaDataDetailsMap.get(instanceName) == null)
        {
          metaDataList = new ArrayList<>();
          metaDataList.add(metaDataDetails);
          metaDataDetailsMap.put(instanceName, metaDataList);
        }
        else
          metaDataDetailsMap.get(instanceName).add(metaDataDetails);
      }
      // A response without nextPageToken gives null and ends the loop.
      pageToken = (String) jsonObj.get("nextPageToken");
      }
      while(pageToken != null);

      long lastFullBackupTime = -1;
      long lastIncrementalBackupTime = -1;

      byte fullBackupStatus;
      byte incrementalBackupStatus;

      double lastFullBackupSize = 0;
      double lastIncrementalBackupSize = 0;

      List<GenericRestModel> graphModels = new ArrayList<>();

      // Each instance yields graph 1 and 2 for full and incremental status (1 fresh, 0 not), and
      // graph 3 and 4 for their sizes, which stay 0 when the status is 0.
      for(String key : metaDataDetailsMap.keySet())
      {
        GenericRestModel grm = new GenericRestModel();
        lastFullBackupSize = 0;
        lastIncrementalBackupSize = 0;
        lastFullBackupTime = getLatestTimeByType(FULL_BACKUP_TYPE, metaDataDetailsMap.get(key));
        fullBackupStatus = compareCreationDate(lastFullBackupTime, FULL_BACKUP_TYPE, metaDataDetailsMap.get(key));
        grm.addGraph(new Graph(1, fullBackupStatus));

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Full backup status = " + fullBackupStatus);

        lastIncrementalBackupTime = getLatestTimeByType(INCREMENTAL_BACKUP_TYPE, metaDataDetailsMap.get(key));
        incrementalBackupStatus = compareCreationDate(lastIncrementalBackupTime, INCREMENTAL_BACKUP_TYPE, metaDataDetailsMap.get(key));
        grm.addGraph(new Graph(2, incrementalBackupStatus));

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "incremental Backup Status = " + incrementalBackupStatus);
        if(fullBackupStatus == 1)
        {
          // Status 1 means compareCreationDate has just set fullName for this instance. The text
          // between "full/" and the last character is the directory name looked for in file names;
          // with 21 characters after "full", the first being "/", 19 characters remain.
          String nameKey = fullName.subSequence(fullName.indexOf("full/") + 5, fullName.length() - 1).toString();
          lastFullBackupSize = getSizeByType(FULL_BACKUP_TYPE, metaDataDetailsMap.get(key), key, nameKey);

          if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Full backup size = " + lastFullBackupSize);
        }
        if(incrementalBackupStatus == 1)
        {
          // Same for incremental: 12 skips "incremental/" and the final character is dropped.
          String nameKey = incName.subSequence(incName.indexOf("incremental/") + 12, incName.length() - 1).toString();
          lastIncrementalBackupSize = getSizeByType(INCREMENTAL_BACKUP_TYPE, metaDataDetailsMap.get(key), key, nameKey);

          if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "incremental Back up Size = " + lastIncrementalBackupSize);
        }
        grm.addGraph(new Graph(3, lastFullBackupSize));
        grm.addGraph(new Graph(4, lastIncrementalBackupSize));
        // Joins project, bucket and instance with ">", e.g. p1>b1>db1.
        String vectorName = project_id+">"+bucketName+">"+key;
        grm.setVectorName(vectorName);

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Vectot name = " + vectorName + " ,Model object = " + grm);

        graphModels.add(grm);
      }
      // Cleared so the next call() on this instance starts from an empty map.
      metaDataDetailsMap.clear();
      return graphModels;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured. Exception = ", e);
      return null;
    }
  }

  /**
   * Returns the largest update time among directory entries of the given type, or -1 when there is
   * none; on an exception it returns the largest found so far.
   */
  private long getLatestTimeByType(String type, ArrayList<MetaData> metaDataDetailsList)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getLatestTimeByType", "", "", "Method Called ,Backup type = " + type + " , metadata list = " + metaDataDetailsList);

    long updStamp = -1;

    try
    {
      for(MetaData metaDataDetails : metaDataDetailsList)
        if(  (metaDataDetails.getType()).equals(type) && (metaDataDetails.isParentDir()) && (updStamp < metaDataDetails.getUpdationTime()) )
          updStamp = metaDataDetails.getUpdationTime();

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getLatestTimeByType", "", "", "Last backup time = " + updStamp + " for type = " + type);

      return updStamp;
    }
    catch(Exception e)
    {
      cmonLog.debugLogStackTrace(className, "getLatestTimeByType", "", "", "Exception in calculating latest time for type = " + type, e);
      return updStamp;
    }
  }

  /**
   * Sums the sizes of file entries of the type whose name holds both the instance prefix plus "/"
   * and the directory name, so files of other directories of the instance count only if their
   * names contain that directory name; returns 0 when none match.
   */
  private long getSizeByType(String type, ArrayList<MetaData> metaDataDetailsList, String key, String nameKey)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getSizeByType", "", "", "Method Called ,Backup type = " + type + " , metadata list = " + metaDataDetailsList);

    long size = 0;

    try
    {
      for(MetaData metaDataDetails : metaDataDetailsList)
        if( metaDataDetails.getType().equals(type) && !metaDataDetails.isParentDir() && metaDataDetails.getName().contains(key+"/") && metaDataDetails.getName().contains(nameKey))
          size += metaDataDetails.getSize();

      return size;
    }
    catch(Exception e)
    {
      cmonLog.debugLogStackTrace(className, "getSizeByType", "", "", "Exception in calculating backup size for type = " + type, e);
      return size;
    }
  }

  /**
   * Returns 1 when millis is less than one day old for full or one hour old for incremental, else
   * 0. For millis -1 the difference is about the current epoch time, far beyond both windows, so
   * the result is 0. On a fresh result it records the name of the last entry whose update time
   * equals millis.
   */
  private byte compareCreationDate(long millis, String type, ArrayList<MetaData> metaDataDetailsList)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "compareCreationDate", "", "", "Method called ,Bucket cretion time = " + millis + " type = " + type);

    try
    {
      Calendar currentDate = new GregorianCalendar(utc);
      long currentDateMillis = currentDate.getTimeInMillis();
      long diff = currentDateMillis - millis;

      // 24*60*60*1000 is 86,400,000 ms and the incremental window 60*60*1000 is 3,600,000 ms: a
      // full directory updated 2 hours ago gives 1, an incremental one of the same age gives 0.
      if(type.equalsIgnoreCase("full") && (diff < 24 * 60 * 60 * 1000))
      {
        for(MetaData metaDataDetails : metaDataDetailsList)
          if(metaDataDetails.getUpdationTime() == millis)
            fullName = metaDataDetails.getName();

        return 1;
      }
      else if(type.equalsIgnoreCase("incremental") && (diff < 60 * 60 * 1000))
      {
        for(MetaData metaDataDetails : metaDataDetailsList)
          if(metaDataDetails.getUpdationTime() == millis)
            incName = metaDataDetails.getName();

        return 1;
      }
      else
        return 0;
    }
    catch(Exception e)
    {
      cmonLog.debugLogStackTrace(className, "compareCreationDate", "", "", "Exception in comparing date", e);
      return 0;
    }
  }
}
