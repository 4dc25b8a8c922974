/*
 * Builds one project-level storage summary from two Cloud Monitoring time-series queries,
 * total_bytes and object_count, run in parallel as GCPCallableService tasks. Each task result is
 * read as a map from request URL to response JSON, and the URL key decides how that JSON is
 * parsed. The bytes response gives bucket count, distinct location count and total size in GiB;
 * the object-count response gives the summed object count. All values go into one model named by
 * the project id under key 1, and shutDownExecuter runs in finally after either return.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

public class GCPStorageOverall extends GCPDataGenerator {
  
  String className = "GCPStorageOverall";
  
  /**
   * Returns null only when an exception escapes the outer try. A failing task just leaves its
   * graphs out, so the model can hold fewer than four graphs, or none.
   */
  public HashMap<Integer, List<GenericRestModel>> call()
  {
    try
    {
      /*Getting project id*/
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Method called.");
      String projectId = getProjectId();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Projecdt id = "+projectId);
      
      /*Calculating start time and end time*/
      String startTime = getCurrTimeInZuluForm(600L);
      String endTime = getCurrTimeInZuluForm(0L);
      
      /*Preparing URL for "total_bytes" metric*/
      String bytesSpcfcURL = "https://content-monitoring.googleapis.com/v3/projects/"+projectId+"/timeSeries?"+
                             "aggregation.crossSeriesReducer=REDUCE_NONE&"+
                             "filter=metric.type=\"storage.googleapis.com/storage/total_bytes\"&"+
                             "aggregation.perSeriesAligner=ALIGN_SUM&"+
                             "interval.startTime="+startTime+"&"+
                             "interval.endTime="+endTime+"&"+
                             "aggregation.alignmentPeriod=300s";
      
      // Same query for object_count; responses are told apart below by comparing keys with the
      // bytes URL string by value.
      String objCntSpcfcURL = "https://content-monitoring.googleapis.com/v3/projects/"+projectId+"/timeSeries?"+
                              "aggregation.crossSeriesReducer=REDUCE_NONE&"+
                              "filter=metric.type=\"storage.googleapis.com/storage/object_count\"&"+
                              "aggregation.perSeriesAligner=ALIGN_SUM&"+
                              "interval.startTime="+startTime+"&"+
                              "interval.endTime="+endTime+"&"+
                              "aggregation.alignmentPeriod=300s";
      //Making list of url to call
      List callableServiceList = new ArrayList<>();
      callableServiceList.add(new GCPCallableService(bytesSpcfcURL, gcpSrvcAcctMngr, monitorObj));
      callableServiceList.add(new GCPCallableService(objCntSpcfcURL, gcpSrvcAcctMngr, monitorObj));
      
      /*Storage capacity metric calling*/
      executerObj = Executors.newFixedThreadPool(callableServiceList.size());
      List<Future<Object>> futures = executerObj.invokeAll(callableServiceList);
      
      HashMap<Integer, List<GenericRestModel>>  dataMap = new HashMap<>();
      HashMap<String, String> dataMapFrmThread = null;
      List<Graph> graphList = new ArrayList<Graph>();
      
      for(int i =0; i < futures.size(); i++)
      {
        Object objResponse=null;
        try
        {
          Future<Object> future = futures.get(i);
          if(future.isDone() && future.get()!= null)
          {
            objResponse = future.get();
            // The cast is unchecked: a result that is not a map throws ClassCastException, which
            // the per-future catch logs before it moves on to the next future.
            dataMapFrmThread = (HashMap<String, String>)objResponse;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "call", "", "", "Response Map = "+dataMapFrmThread);
            
            if(dataMapFrmThread !=null)
            {
              int bucketCount;
              ArrayList<String> bucketNames;
              double totalBucketSize;
              ArrayList<Object> buckCntList;
              double bktTotalObjCnt;
              ArrayList<String> loctnList;
              HashSet<String> locationSet;
              
              for(String url : dataMapFrmThread.keySet())
              {
                // Any key other than the bytes URL is parsed as the object-count response.
                if(url.equals(bytesSpcfcURL))
                {
                  /*
                   * For Total bucket count
                   */
                  bucketNames = JsonPath.read(dataMapFrmThread.get(url), "$.timeSeries[*].resource.labels.bucket_name");
                  // A bucket may appear in several time series, so the number of distinct
                  // bucket_name labels is the bucket count.
                  bucketCount = new HashSet<>(bucketNames).size();
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "Total bucket = "+bucketCount);
                  graphList.add(new Graph(1, bucketCount));
                  
                  //Here we are counting the bucket sizes of each bucket here 
                  totalBucketSize = 0.0;
                  // Only the first point of each series is summed, giving one value per bucket;
                  // series of 1073741824 and 2147483648 bytes give 3221225472.
                  buckCntList = JsonPath.read(dataMapFrmThread.get(url), "$.timeSeries[*].points[0].value.doubleValue");
                  for(Object obj : buckCntList)
                  {
                    totalBucketSize+= Double.parseDouble(obj.toString());
                  }
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "Total bucket size = "+totalBucketSize+" bytes.");
                  // Converts bytes to GiB by dividing by 1024 three times: 3221225472 becomes 3.0.
                  totalBucketSize = (((totalBucketSize/1024)/1024)/1024);
                  graphList.add(new Graph(3, totalBucketSize));
                  
                  //For calculating the count of location of buckets
                  loctnList = JsonPath.read(dataMapFrmThread.get(url), "$.timeSeries[*].resource.labels.location");
                  locationSet = new HashSet<>();
                  
                  for(Object obj : loctnList)
                  {
                    locationSet.add(obj.toString());
                  }
                  
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "location list = "+locationSet);
                  // Graph 2 counts distinct location labels; three buckets in two locations give
                  // 2.
                  graphList.add(new Graph(2,locationSet.size()));
                }
                else
                {
                  /*
                   * For Total bucket object count 
                   */
                  bktTotalObjCnt = 0.0;
                  // Converting with toString and then parseDouble works whether each int64Value
                  // arrives as a JSON string or as a number; the sum becomes graph 4.
                  buckCntList = JsonPath.read(dataMapFrmThread.get(url), "$.timeSeries[*].points[0].value.int64Value");
                  for(Object obj : buckCntList)
                  {
                    bktTotalObjCnt+= Double.parseDouble(obj.toString());
                  }
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "call", "", "", "Total bucket object count = "+bktTotalObjCnt);
                  graphList.add(new Graph(4,bktTotalObjCnt));
                }
              }
            }
          }
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ",e);
        }
      }
      // The model is built even when both tasks failed, so callers get a project entry with an
      // empty graph list instead of null.
      GenericRestModel rstGrm = new GenericRestModel();
      rstGrm.setVectorName(projectId);
      rstGrm.setGraphList(graphList);
      
      List<GenericRestModel> vectorList = new ArrayList<>();
      vectorList.add(rstGrm);
      dataMap.put(1,vectorList);
      return dataMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      return null;
    }
    finally
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Going to close executor.");
      // Runs after both the normal return and the null return, so the pool created in this call is
      // handed to shutDownExecuter either way.
      shutDownExecuter();
    }
  }
}
