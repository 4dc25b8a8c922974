/*
 * Collects the latest CloudWatch EC2 metrics for each instance into one shared map keyed by vector
 * name. It reads the configured regions, or every region in regionEndPoints when none is
 * configured. fetchMetrics runs one task per region on ec2WorkerPool, and each task lists the
 * metrics that carry an InstanceId dimension and passes them to processMetricList.
 * processMetricList runs one task per metric on metricWorkerPool, and the tasks for the same
 * instance fill a single EC2MetricModel in vectorDataModelMap, which getVectorDataModelMap
 * exposes. Once shutDownExecutor stops both pools, fetchMetrics can no longer submit work.
 */
package com.dorrerio.monitoring.aws_service;

import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EC2MetricsDataReader extends AWSDataReader {
	private Configuration configuration;
	private ExecutorService ec2WorkerPool;
	private static final String className = "EC2MetricsDataReader";
	/** Map Consist of Key as vector name , value as Model */
	private ConcurrentHashMap<String, AWSModel> vectorDataModelMap = new ConcurrentHashMap<String, AWSModel>(); 
	/**
	 * This pool is separate from ec2WorkerPool because region tasks block while they wait on
	 * metric tasks; on one shared pool, the waiting region tasks could hold every thread and
	 * starve the metric tasks they wait for.
	 */
	ExecutorService metricWorkerPool;
	
	public EC2MetricsDataReader(Configuration configuration) {
		this.configuration = configuration;
		// The 15 threads bound how many regions are read at once; the 50 threads bound how many
		// GetMetricStatistics calls run at once across all regions.
		this.ec2WorkerPool = Executors.newFixedThreadPool(15,new NamedThreadFactory(className));
		this.metricWorkerPool= Executors.newFixedThreadPool(50,new NamedThreadFactory(className));
		
	}
	
	@Override
	public void fetchMetrics() {
		if (cmonLog.debugLevel >= cmonLog.INFO) {
			cmonLog.debugLog(className, "fetchMetrics", "", "", "method called.");
		}
		try {
			ExecutorCompletionService<Object> reader = new ExecutorCompletionService<Object>(ec2WorkerPool);
			int jobCount = 0;

			Set<String> awsRegionSet = configuration.getAWSRegionSet();
			//if the user configured no region, query all known regions
			if(awsRegionSet.isEmpty()) {
				awsRegionSet = regionEndPoints.keySet();
			}
			
			for( final String region : awsRegionSet) {
				// Each region task catches its own exceptions, so a failing region is logged and
				// does not stop the others.
				reader.submit(new Callable<Object>() {
					public Object call() throws Exception {
						try {
							// A configured region with no entry in regionEndPoints is logged and
							// skipped rather than queried.
							if(regionEndPoints.containsKey(region)) {
								retrieveInstanceNodePerRegion(region);
							}else {
								cmonLog.errorLog(className, "fetchMetrics", "", "", "Given region is not valid region = "+ region);
							}
						
						} catch (Exception e) {
							cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in thred pool initialization =", e);
						}
						return null;
					}
				});
				jobCount++;
			}
			// Waits for exactly as many completions as tasks were submitted, so fetchMetrics
			// returns only after every region task has ended; an interrupt is logged and the loop
			// goes on to the next take.
			for (int i = 0; i < jobCount; i++) {
				try {
					Future<Object> future = reader.take();
					future.get();
				} catch (InterruptedException e) {
					cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in getting thread response = ", e);
				} catch (ExecutionException e) {
					cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in thread execution  = ", e);
				}
			}

		} catch (Exception e) {
			// This catch also receives the exception from a submit that fails after
			// shutDownExecutor has run.
			cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in retrieving cluster node list = ", e);
		}

	}
		

	private void retrieveInstanceNodePerRegion(String regionName) {
		if (cmonLog.debugLevel >= cmonLog.INFO) {
			cmonLog.debugLog(className, "retrieveInstanceNodePerRegion", "", "", "method called.");
		}
		try {
			 AmazonCloudWatch cloudWatch = configuration.getAWSCloudWatch();
			 cloudWatch.setEndpoint(regionEndPoints.get(regionName));
			 // Asks only for metrics with an InstanceId dimension; a null or empty list skips
			 // processing for this region.
			 List<Metric> metrics = getMetrics(cloudWatch, "AWS/EC2", "InstanceId");		
			 if(metrics!=null && metrics.size()> 0) {
				 processMetricList(regionName, metrics, cloudWatch);
			 }
			
				
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "retrieveInstanceNodePerRegion", "", "", "Exxeption in reteriving instance node for reigon name = " + regionName, e);
		}
	}
	
	private void processMetricList(final String regionName ,List<Metric> list, final AmazonCloudWatch cloudWatch) {
		if (cmonLog.debugLevel >= cmonLog.INFO) {
   		 	cmonLog.debugLog(className, "processMetricList", "", "", "method called.");
   	 	}
		try {           	
	   	   // The prefix and separator are read once per region and captured by every metric task.
	   	   final String vecPrefix = configuration.getVectorPrefix();
	   	   final String strVectorSeparator = configuration.getVectorSeprator();
       	   
	   	   ExecutorCompletionService<Object> reader = new ExecutorCompletionService<Object>(metricWorkerPool);
		   int jobCount = 0;

	   	   // Submits one task per metric, so an instance that reports CPUUtilization and NetworkIn
	   	   // yields two tasks writing different fields of the same model.
	   	   for( final Metric metric : list) {
	   		  reader.submit(new Callable<Object>() {
					public Object call() throws Exception {
						try {
							EC2MetricModel metricModel;
							String vectorName="";
	       	    			String ec2Instance =  null;
 		       	    		String metricname =  null;
 		       	    		String latestValue =  null;
		       	    		// The first dimension is taken as the instance id, because the listing
		       	    		// was requested by InstanceId.
		       	    		ec2Instance = metric.getDimensions().get(0).getValue();
		       	    		metricname= metric.getMetricName();
		       	    		GetMetricStatisticsRequest request = createGetMetricStatisticsRequest("AWS/EC2", metricname, "Average", metric.getDimensions());
		       	    		List<Datapoint> datapoints = cloudWatch.getMetricStatistics(request).getDatapoints();
		       	    		// With no datapoints the task stores nothing, so that metric's field
		       	    		// keeps its earlier value or the model's default.
		       	    		if (datapoints != null && !datapoints.isEmpty()) {
		       	    			Datapoint latestDatapoint = getLatestDatapoint(datapoints);
		       	    			// Rounds half up to a whole number: an average of 37.5 gives "38"
		       	    			// and 0.4 gives "0". The status checks then parse as bytes and the
		       	    			// other metrics come back as whole-valued doubles.
		       	    			latestValue = new BigDecimal(latestDatapoint.getAverage())
		       	    					.setScale(0, RoundingMode.HALF_UP).toString();
		       	    			
		       	    			// With prefix "mon", separator "_", region "us-east-1" and
		       	    			// instance "i-0abc" the name is "mon_us-east-1_i-0abc"; a null,
		       	    			// empty or "NOPREFIX" prefix gives "us-east-1_i-0abc".
		       	    			if (vecPrefix !=null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
	       	    					vectorName = vecPrefix + strVectorSeparator + regionName + strVectorSeparator + ec2Instance;
	       	    				 }else {
	       	    					 vectorName = regionName + strVectorSeparator + ec2Instance;
	       	    				 }
		       	    			//format vector name	
	       	    				vectorName = vectorName.replaceAll("\\.",""); 
	       	    				
	       	    				//metrics of one instance run in parallel, so they must all share one model
	       	    				if (!vectorDataModelMap.containsKey(vectorName))
	       	    				{
	       	    					// putIfAbsent lets only the first of several racing tasks
	       	    					// install a model, and the get that follows returns that same
	       	    					// instance to every task.
	       	    					vectorDataModelMap.putIfAbsent(vectorName, new EC2MetricModel());
	       	    				}
	       	    				metricModel = (EC2MetricModel) vectorDataModelMap.get(vectorName);
			       	    		 // Names are compared ignoring case; a metric missing from this
			       	    		 // chain is still fetched but changes no field.
			       	    		 if (metricname.equalsIgnoreCase("StatusCheckFailed_System")) 
				       		 	{
			       		 			metricModel.setSystemStatus(Byte.parseByte(latestValue));
			       	    			
				       		 	} else if (metricname.equalsIgnoreCase("StatusCheckFailed")) {
				       		 		metricModel.setOverAllStatus(Byte.parseByte(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("StatusCheckFailed_Instance")) {
				       		 		metricModel.setInstanceStatus(Byte.parseByte(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("CPUUtilization")) {
				       		 		metricModel.setCpuUsage(Double.parseDouble(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("DiskReadBytes")) {
				       		 		metricModel.setDiskReadBytes(Double.parseDouble(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("NetworkPacketsOut")) {
				       		 		metricModel.setNetworkPackOut(Double.parseDouble(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("NetworkPacketsIn")) {
				       		 		metricModel.setNetworkPackIN(Double.parseDouble(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("NetworkIn")) {
				       		 		metricModel.setNetworkIN(Double.parseDouble(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("NetworkOut")) {
				       		 		metricModel.setNetworkOUT(Double.parseDouble(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("DiskWriteOps")) {
				       		 		metricModel.setDiskWriteOps(Double.parseDouble(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("DiskReadOps")) {
				       		 		metricModel.setDiskReadOps(Double.parseDouble(latestValue));
				       		 	} else if (metricname.equalsIgnoreCase("DiskWriteBytes")) {
				       		 		metricModel.setDiskWriteBytes(Double.parseDouble(latestValue));
				       		 	}
			       	    			
			       	    		
		       	    			vectorDataModelMap.put(vectorName, metricModel);
		       	    		
				       	  	  
		       	    		}
	       	    

						} catch(Exception ex) {
							// Errors in one metric task are printed and swallowed, so the task
							// still completes and the other metrics are unaffected.
							ex.printStackTrace();
						}
						return null;
					}
		       	    		
				  });
	   		  
	   		jobCount++;
	   		  
	   	   }
	   	   //Print collected metrics on debug mode
	   	   if (cmonLog.debugLevel >= cmonLog.INFO) {
	      		 // This is logged before the jobs below are awaited, so it may show only part of
	      		 // this region's results.
	      		 cmonLog.debugLog(className, "processMetricList", "", "", "collected metrics are = " + vectorDataModelMap.toString());
	      	}
	   	   // Keeps the region task, and its thread in ec2WorkerPool, busy until every metric task
	   	   // it submitted has completed.
	   	   for (int i = 0; i < jobCount; i++) {
				try {
					Future<Object> future = reader.take();
					future.get();
				} catch (InterruptedException e) {
					cmonLog.stackTraceLog(className, "processMetricList", "", "", "Exception in getting thread response = ", e);
				} catch (ExecutionException e) {
					cmonLog.stackTraceLog(className, "processMetricList", "", "", "Exception in thread execution  = ", e);
				}
			}
       }catch (Exception e) {
    	   cmonLog.stackTraceLog(className, "processMetricList","","","Exception  =", e);
       }
       
       	
	}
	
	
	/**
	 * Returns the live map rather than a copy, so callers see updates made by tasks that are still
	 * running.
	 */
	protected ConcurrentHashMap<String, AWSModel> getVectorDataModelMap() {
		return vectorDataModelMap;
	}
	
	@Override
	protected void shutDownExecutor() {
		if (cmonLog.debugLevel >= cmonLog.INFO) {
   		 	cmonLog.debugLog(className, "shutDownExecutor", "", "", "method called.");
   	 	}
		// shutdown lets queued tasks finish but makes any later submit throw, which fetchMetrics
		// and processMetricList catch and log.
		ec2WorkerPool.shutdown();
		metricWorkerPool.shutdown();
		
	}

	
}
