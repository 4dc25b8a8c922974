/*
 * Collects BigQuery dataset metrics for one project each cycle. It builds a Cloud Monitoring
 * timeSeries request URL for every enabled metric, runs the requests in parallel on the inherited
 * thread pool, and hands each returned time series to the BigQuery parser, which fills
 * vectorDataMap. It depends on initialize having created bigQueryDataParser and loaded
 * metricDetailList; generateMetricData in the base class then turns the filled map into sample
 * lines.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GCPBigQueryDatasetDataReader  extends GCPAbstarctDataReader
{
    
    /**
     * This field hides the base class field, so only methods declared here log under this name.
     */
    String className = "GCPBigQueryDatasetDataReader";
   
    
    /**
     * Returns true when the cycle ran, even if some metrics were skipped or returned nothing. It
     * returns false when an exception, such as one from a failed task, escapes.
     */
    @Override
    protected boolean parseAndSetData(String accessToken)
    {
        cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called. Stats Type = " + statsType + ", Interval = "+ interval + " ms, Project ID = " + GCPProjectID);
        try
        {
        	
        	// Both maps are emptied first so that a cycle reports only the vectors and tables seen
        	// in its own responses.
        	vectorDataMap.clear();
             
            String serverURL = null;
            JSONObject graphProp = null;
            ArrayList<GCPDataReaderService> threadTaskList = new ArrayList();
            bigQueryDataParser.all_table_map.clear();
            for(MetricsConfigProp metricEntry : metricDetailList)
            {
                serverURL = null;
                // Each metric computes its own end time, so entries late in a long list may get a
                // slightly later timestamp.
                String endTime = getCurrTimeInZuluForm();
                if(endTime == null)
                {	
                   cmonLog.errorLog(className, "parseAndSetData", "", "", "Current time is not generated as expected format");
                   continue;
                }
                
                if(!metricEntry.isDisableGraph())
                {
                    graphProp = (JSONObject)metricEntry.getGrapMetaJSON().get("graphMetaData");
                    String alignPeriod = graphProp.get("alignPeriod").toString();
                    
                    // A pick-last-sample metric bounds the query with the parser's start time as
                    // well as the end time, and it is skipped for the cycle if there is no start
                    // time. Other metrics send only the end time.
                    if(metricEntry.isPickLastSample())
                    {
                    	if(bigQueryDataParser.startTime == null)
                    	{
                    		cmonLog.errorLog(className, "parseAndSetData", "", "", "Start time is not generated");
                    		continue;
                    	}
                    	serverURL = "https://" + "content-monitoring.googleapis.com/v3/projects/" + GCPProjectID 
		                                        + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&" +
		                                        "filter=metric.type=\"" + metricEntry.getUrl() + "\"&" +
		                                        "aggregation.perSeriesAligner=" + metricEntry.getAlign() 
		                                        + "&interval.startTime=" + bigQueryDataParser.startTime + "&interval.endTime=" + endTime 
		                                        + "&aggregation.alignmentPeriod=" + alignPeriod + "s";
                    }
                    else
                    {
	                    // alignPeriod is sent in seconds, so a value of 60 becomes
	                    // aggregation.alignmentPeriod=60s.
	                    serverURL = "https://" + "content-monitoring.googleapis.com/v3/projects/" + GCPProjectID 
	                                        + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&" +
	                                        "filter=metric.type=\"" + metricEntry.getUrl() + "\"&" +
	                                        "aggregation.perSeriesAligner=" + metricEntry.getAlign() 
	                                        + "&interval.endTime=" + endTime 
	                                        + "&aggregation.alignmentPeriod=" + alignPeriod + "s";
                    }

                    cmonLog.debugLog(className, "parseAndSetData", "", "", "For metric '" + metricEntry.getUrl() + " BigTable Server URL = " + serverURL);
                }

                // A disabled graph leaves serverURL null and produces no task.
                if(serverURL != null)
                    threadTaskList.add(new GCPDataReaderService(serverURL, accessToken, cmonLog, metricEntry.getGrapMetaJSON()));
           }

            // A cycle that built no tasks has nothing to run.
            if(threadTaskList.isEmpty())
                return true;

            // The pool is created once, sized by the task count of the first cycle that built
            // tasks, and reused later.
            if(threadExecuter == null)
            { 
                cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + threadTaskList.size() + " threads.");
                threadExecuter = Executors.newFixedThreadPool(threadTaskList.size());
            }
            
            // invokeAll blocks until every task finishes and returns the futures in task order, so
            // isDone is true for each one. A task that threw makes get throw, which ends the whole
            // cycle with false and drops the remaining responses.
            List<Future<String>> response = threadExecuter.invokeAll(threadTaskList);
            for(int index = 0; index < response.size(); index++)
            {
                Future<String> myFuture = response.get(index);
                String strJson = null;

                if(myFuture.isDone())
                {
                    strJson = myFuture.get();

                    if(strJson == null || strJson.equals(""))
                        continue;

                    cmonLog.debugLog(className, "parseAndSetData", "", "", "Thread Response data = " + strJson);
                    JSONObject responseData = getJSONObject(strJson);

                    if(responseData == null || responseData.isEmpty())
                    {
                        cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + strJson + " hence excluding this response");
                        continue;
                    }

                    // The graph settings for each response are read back from its own MetaData
                    // object, not from the graphProp left over from building the URLs.
                    JSONObject metaDataJSON = (JSONObject)responseData.get("MetaData");

                    graphProp = (JSONObject)metaDataJSON.get("graphMetaData");
                    String perSeriesAligner = null;
                    if(graphProp.get("perSeriesAligner") != null)
                    {
                        perSeriesAligner = (String)graphProp.get("perSeriesAligner");
                    }

                    // A response without a timeSeries array is logged and skipped.
                    JSONArray timeSeriesArray = (JSONArray)responseData.get("timeSeries");

                    JSONObject timeSeriesData;
                    if(timeSeriesArray == null)
                    {
                        cmonLog.errorLog(className, "parseAndSetData", "", "", "Timeseries data sample not available.");
                        continue;
                    }

                    Iterator timeSerisIterator = timeSeriesArray.iterator();
                    while(timeSerisIterator.hasNext())
                    {
                        timeSeriesData = (JSONObject)timeSerisIterator.next();
                        // Each series is passed along with the full metric list, access token and
                        // sub stats type, and the parser decides how it goes into vectorDataMap.
                        bigQueryDataParser.parseAndSetMetricsStats(timeSeriesData, vectorDataMap, statsType, metricDetailList, graphProp, accessToken, GCPProjectID, subStatType);
                    }
                }
            } 
            return true;
         }
        catch(Exception ex)
        {
            cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occurs for state type =  " + statsType + " ,ProjectID = " + GCPProjectID + " ,Interval = " + interval, ex);
            return false;
        }
    }
}
