/*
 * Collects bucket storage metrics for the configured project from the monitoring timeSeries API
 * and stores them as one four-value GCPDataModel in vectorDataMap under the project ID. It runs
 * two summed queries, total bytes and then object count, and both end at the delayed UTC time from
 * getCurrTimeInZuluForm. Bucket and location names come only from the first query's series, and
 * each query's series values are summed. A missing response, an empty series list or a thrown
 * exception makes the call return false.
 */
package com.dorrerio.monitoring.gcp_generic;

import java.util.HashSet;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GCPStorageDataParser extends GenericGCPDataGenerator{

  private String className = "GCPStorageDataParser";
  
  @Override
  protected boolean parseAndSetData() {
    
    JSONObject resObj = null,timeSeriesObj = null,pointObj = null,valueObj = null;
    
    String[] query = null;
    String url = null, currTimeInZuluForm = null;
    // unusedBytes sums the total_bytes doubleValue fields and objectCount sums the object_count
    // int64Value fields; both start at zero on each call.
    double unusedBytes = 0, objectCount = 0;
    JSONArray timeSeriesArray = null,pointArray = null;
    Set<String> uniqueBucketName = new HashSet<String>();
    Set<String> loc = new HashSet<String>();
    GCPDataModel vectorDataModelObj;
    
    currTimeInZuluForm = getCurrTimeInZuluForm();
    
    
    query = new String[2];
    query[0] = "storage.googleapis.com/storage/total_bytes";
    query[1] = "storage.googleapis.com/storage/object_count";
    
    try
    { 
      // Cleared before querying, so an early false return leaves the map empty rather than holding
      // the previous sample.
      vectorDataMap.clear();
      for(int i = 0; i < query.length; i++)
      {
        url = "https://content-monitoring.googleapis.com/v3/projects/" + config.getProjectID() + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\""+query[i]+"\"&aggregation.perSeriesAligner=ALIGN_SUM&interval.endTime=" +
            currTimeInZuluForm +"&aggregation.alignmentPeriod=420s";

        resObj = getJSONdata(url);
        if(resObj == null)
          return false;

        cmonLog.debugLog(className,"parseAndSetData", "", "","URL = "+ url +", Response = "+ resObj);
       
        timeSeriesArray = (JSONArray) resObj.get("timeSeries");
        // One empty query aborts the whole sample, including totals already summed from the first
        // query.
        if(timeSeriesArray == null || timeSeriesArray.size() < 1)
        {
          cmonLog.errorLog(className,"parseAndSetData", "", "","TimeSeries array is getting null or size 0 For URL = "+ url);
          return false;
        }
        
        for(int j = 0; j < timeSeriesArray.size(); j++)
        {
          timeSeriesObj = (JSONObject) timeSeriesArray.get(j);
          if(timeSeriesObj == null)
            continue;
          
          // Labels are read only on the total_bytes pass; object_count series are never read for
          // names.
          if(timeSeriesObj.get("resource") != null && i == 0)
          {
            resObj = (JSONObject) timeSeriesObj.get("resource");
            // On the first pass, a series lacking resource labels, a location or (below) a
            // bucket_name continues here, so its byte value is not summed either.
            if(resObj == null || resObj.get("labels") == null)
              continue;

            resObj = (JSONObject) resObj.get("labels");
            if(resObj == null || resObj.get("location") == null)
              continue;

            String location = resObj.get("location").toString();
            //handle null value location
            if(!location.equals(" "))
              loc.add(location);

            if(resObj == null || resObj.get("bucket_name") == null)
              continue;

            String bucketname = resObj.get("bucket_name").toString();
            //handle null value bucketname
            if(!bucketname.equals(" "))
              uniqueBucketName.add(bucketname);
          }
          
          if(timeSeriesObj.get("points") != null)
          {
            pointArray = (JSONArray) timeSeriesObj.get("points"); 
            // Only the first point is read; an empty points array throws, and the catch below
            // turns that into a false return.
            pointObj = (JSONObject) pointArray.get(0);
            if(pointObj == null || pointObj.get("value") == null)
              continue;
            
            valueObj = (JSONObject) pointObj.get("value");
            if(valueObj != null && i == 0)
              unusedBytes += Double.parseDouble(valueObj.get("doubleValue").toString());
            else if(valueObj != null)
              objectCount += Double.parseDouble(valueObj.get("int64Value").toString());
            
          }
          else
            cmonLog.errorLog(className,"parseAndSetData", "", "","points is null in Bucket Obj = "+ timeSeriesObj);
            
        }
      } 
      
      vectorDataModelObj = new GCPDataModel();
      //add values in graph
      //Unique bucket names
      vectorDataModelObj.addGraphValue(uniqueBucketName.size());
      //Number of location
      vectorDataModelObj.addGraphValue(loc.size());
      //Bucket bytes converted to TB by dividing with (1024*1024*1024*1024)
      vectorDataModelObj.addGraphValue((double)unusedBytes/1099511627776.0);
      //Total objects Count
      vectorDataModelObj.addGraphValue(objectCount);
      
      // Keyed by project ID, so each successful call leaves exactly one vector, named after the
      // project.
      vectorDataMap.put(config.getProjectID(), vectorDataModelObj);  
    }
    catch(Exception e)
    { 
      cmonLog.stackTraceLog(className,"parseAndSetData", "", "", "Exception occured.", e);
      return false;
    }
    return true;  
  }
}
