/*
 * Collects project-wide Cloud Storage figures from the Cloud Monitoring time-series API: bucket
 * count, distinct bucket locations, total stored size in GB and total object count. call() builds
 * two query URLs over the same time window and runs them in parallel on the inherited executerObj.
 * It matches each response to its query by the request URL used as the map key. All figures land
 * as graphs on one GenericRestModel named after the project, returned under key 1, and the pool is
 * shut down on every exit.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Relies on cmonLog, gcpSrvcAcctMngr, monitorObj, executerObj and shutDownExecuter inherited from
 * GCPDataGenerator.
 */
public class GCPStorageOverall extends GCPDataGenerator {

	String className = "GCPStorageOverall";
	
	@Override
	public HashMap<Integer, List<GenericRestModel>> call()
	{
		try 
		{
			cmonLog.debugLog(className, "call", "", "", "Method called.");
			
			String projectId = getProjectId(); 
			cmonLog.debugLog(className, "call", "", "", "Projecdt id = "+projectId);
			// Both queries share this startTime and endTime, so the size and count figures
			// describe the same window.
			String startTime = getCurrTimeInZuluForm(600L);
			
			String endTime = getCurrTimeInZuluForm(0L);
			
			//URL to get total bucket size.
			String bytesReqUrl = "https://content-monitoring.googleapis.com/v3/projects/"+ projectId +"/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"storage.googleapis.com/storage/total_bytes\"&aggregation.perSeriesAligner=ALIGN_SUM&interval.startTime="+ startTime +"&interval.endTime="+ endTime +"&aggregation.alignmentPeriod=300s";
			
			//URL to get total object count.
			String objCountReqUrl = "https://content-monitoring.googleapis.com/v3/projects/" + projectId +"/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"storage.googleapis.com/storage/object_count\"&aggregation.perSeriesAligner=ALIGN_SUM&interval.startTime="+ startTime +"&interval.endTime="+ endTime +"&aggregation.alignmentPeriod=300s";
			
			//Creating list of callable
		    List<GCPCallableService> gcpCallableObjList = new ArrayList<GCPCallableService>();
		    
		    gcpCallableObjList.add(new GCPCallableService(bytesReqUrl, gcpSrvcAcctMngr, monitorObj));
		    gcpCallableObjList.add(new GCPCallableService(objCountReqUrl, gcpSrvcAcctMngr, monitorObj));
		   
		    // One thread per request, here two, so both queries run at the same time.
		    executerObj = Executors.newFixedThreadPool(gcpCallableObjList.size());
		    
		    //This callable service is going to return <request URL, response> pairs
			List<Future<HashMap<String,String>>> metricRetrivalFutureList = executerObj.invokeAll(gcpCallableObjList);
			
			//Hash map to hold output data.
			HashMap<Integer,List<GenericRestModel>> gcpOverallMetricData = new HashMap<Integer, List<GenericRestModel>>();
			
			List<Graph> gcpOverallRawDataList = new ArrayList<Graph>();
		
			//processing response form metric
		    for(int i=0; i< metricRetrivalFutureList.size() ; i++ )
		    {
		    	Graph graphObj = null;
		    	Future<HashMap<String, String>> metricFutureObj = metricRetrivalFutureList.get(i);
		    	
		    	try 
		    	{
		    		// invokeAll returns only after every task has finished, so isDone is true
		    		// here; a task that threw makes get() throw, which the catch below logs before
		    		// moving on to the next future.
		    		if(metricFutureObj.isDone() && metricFutureObj.get() != null)
		    		{
		    			HashMap<String, String> futureData = metricFutureObj.get();
		    			
		    			cmonLog.debugLog(className, "call", "", "", "Response Map = "+futureData);
		    			
		    			if(futureData != null)
		    			{
		    				Set<String> respLinkSet = futureData.keySet();
		    				// Equality with bytesReqUrl selects the size branch, and any other key
		    				// is treated as the object-count response.
		    				for(String storageLink: respLinkSet)
		    				{
		    					//it means this data is for bucket size
		    					if(storageLink.equals(bytesReqUrl))
		    					{
		    						// A bucket may appear in several series, so distinct bucket_name labels are counted.
		    						Set<String> totalBuckets = new HashSet<String>(JsonPath.read(futureData.get(storageLink), "$.timeSeries[*].resource.labels.bucket_name"));
		    						cmonLog.debugLog(className, "call", "", "", "Total bucket = "+totalBuckets.size());
		    						
		    						//No of buckets
		    						graphObj= new Graph(1, totalBuckets.size());
		    		    			gcpOverallRawDataList.add(graphObj);
		    		    			
		    		    			//Total bucket size in GB
		    		    			double totalBytesSize = 0.0;
		    		    			// Only the first point of each series is taken, and the points
		    		    			// are summed across series, e.g. buckets at 1073741824 and
		    		    			// 2147483648 bytes give 3221225472 bytes.
		    		    			List<Object> totalBytesSizeList = JsonPath.read(futureData.get(storageLink), "$.timeSeries[*].points[0].value.doubleValue");
		    		    			for (Object byteSize : totalBytesSizeList) {
		    		    				totalBytesSize += Double.parseDouble(byteSize.toString());
		    		    			} 
		    		    			cmonLog.debugLog(className, "call", "", "", "Total bucket size = " + totalBytesSize+" bytes.");
		    		    			// Dividing by 1024 three times turns 3221225472 bytes into
		    		    			// 3.0.
		    		    			graphObj = new Graph(3,(totalBytesSize / 1024.0 / 1024.0 / 1024.0));
		    		    			gcpOverallRawDataList.add(graphObj);
		    		    			
		    		    			//Number of distinct bucket locations
		    		    			List<String> locationList =  JsonPath.read(futureData.get(storageLink), "$.timeSeries[*].resource.labels.location");
		    		    			// The set drops repeats, so three buckets in two locations
		    		    			// give a location count of 2.
		    		    			Set<String> locationFinalList = new HashSet<String>();
		    		    			
		    		    			for(Object location: locationList)
		    		    				locationFinalList.add(location.toString());
		    		    			
		    		    			cmonLog.debugLog(className, "call", "", "", "location list = "+locationFinalList);
		    		    			// Graph ids so far are 1 for bucket count, 3 for total size
		    		    			// and 2 for location count, added in that order; id 4 comes
		    		    			// from the other response.
		    		    			graphObj=new Graph(2, locationFinalList.size());
		    		    			gcpOverallRawDataList.add(graphObj);
		    					}
		    					else
		    					{	
		    						//This data is for total objects in bucket.
		    						double totalBytesCount = 0.0;
		    						// Each entry goes through toString and parseDouble, so a value
		    						// delivered either as a JSON string or as a number is summed
		    						// the same way.
		    						List<Object> totalObjects = JsonPath.read(futureData.get(storageLink), "$.timeSeries[*].points[0].value.int64Value");
		    						for (Object objectCount : totalObjects) {
		    							totalBytesCount += Double.parseDouble(objectCount.toString());
		    						} 
		    						cmonLog.debugLog(className, "call", "", "", "Total bucket object count = " + totalBytesCount);
		    						graphObj=new Graph(4, totalBytesCount);
		    						gcpOverallRawDataList.add(graphObj);
		    					}
		    				}
		    			}
		    		}
		    	}
		    	catch (Exception e) 
		    	{
		    		cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
		    		// A failed response only leaves its graphs out of the list instead of aborting
		    		// the whole call.
		    		continue;
		    	}
	    		
		    }
		    
		    //Creating Generic Rest Model object 
			GenericRestModel overallRawDataObj = new GenericRestModel();
			
			//setting data to generic model object
			overallRawDataObj.setVectorName(projectId);
			// If both responses failed, the model is still returned, with an empty graph list.
			overallRawDataObj.setGraphList(gcpOverallRawDataList);
			
			//Adding generic raw data object to list of generic data object
			List<GenericRestModel> overallMetricData =  new ArrayList<GenericRestModel>();
			
			//Adding overall raw data to raw data list
			overallMetricData.add(overallRawDataObj);
			
			//Adding raw data list to gcp metric data object which will be returned 
			gcpOverallMetricData.put(1, overallMetricData);
			
			return gcpOverallMetricData;
		}
		catch (Exception e) 
		{ 
			cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
		}
		finally
		{
			cmonLog.debugLog(className, "call", "", "", "Going to close executor."); 
			// Runs before the result or null leaves the method, so the pool is released on success
			// and failure alike.
			shutDownExecuter();
		}
		// Reached only when an exception escaped the outer try, for example an interrupted
		// invokeAll.
		return null;
	}

}
