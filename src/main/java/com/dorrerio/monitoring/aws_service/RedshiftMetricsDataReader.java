/*
 * Collects the latest CloudWatch Redshift metrics for each cluster node into a map keyed by vector
 * name. It reads the configured regions, or every region in regionEndPoints when none is
 * configured. fetchMetrics first empties the map, then runs one task per region on
 * redShiftWorkerPool and waits for all of them to end. Each region task lists the metrics that
 * carry ClusterIdentifier and NodeID dimensions, and processMetricList reads them one after
 * another, filling one RedshitModel per node. getVectorDataModelMap exposes the map and
 * shutDownExecutor stops the pool.
 */
package com.dorrerio.monitoring.aws_service;

import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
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

public class RedshiftMetricsDataReader extends AWSDataReader {
	private Configuration configuration;
	private ExecutorService redShiftWorkerPool;
	private final String className = "RedshiftMetricsDataReader";
	/** Map Consist of Key as vector name , value as Model */
	private ConcurrentHashMap<String, AWSModel> vectorDataModelMap = new ConcurrentHashMap<String, AWSModel>();
	private final String nameSpace = "AWS/Redshift";

	public RedshiftMetricsDataReader(Configuration configuration) {
		this.configuration = configuration;
		// The 10 threads bound how many regions are read at once, and the threads are named from
		// "RedshiftMetricsDataReader_AWS/Redshift".
		this.redShiftWorkerPool = Executors.newFixedThreadPool(10,new NamedThreadFactory(className+"_"+nameSpace));
		
	}
	
	/**
	 * Empties the map so each fetch starts from nothing: a node that stops reporting drops out of
	 * the results, and a caller reading the map during a fetch can find it empty or partly filled.
	 */
	public void initModel() {
		
		vectorDataModelMap.clear();
	}

	@Override
	public void fetchMetrics() {
		
		if (cmonLog.debugLevel >= cmonLog.INFO) {
			cmonLog.debugLog(className, "fetchMetrics", "", "", "method called.");
		}
		try {
			// This must run before any region task is submitted; otherwise values a task had
			// already written could be wiped.
			initModel();
			ExecutorCompletionService<Object> reader = new ExecutorCompletionService<Object>(redShiftWorkerPool);
			int jobCount = 0;

			Set<String> awsRegionSet = configuration.getAWSRegionSet();
			//if the user configured no region, query all known regions

			if(awsRegionSet.isEmpty()) {
				// Uses the key set of regionEndPoints, so every known region is queried.
				awsRegionSet = regionEndPoints.keySet();
				if (cmonLog.debugLevel >= cmonLog.INFO) {
					cmonLog.debugLog(className, "fetchMetrics", "", "", "User does not provided Region, Default Regions are = " + awsRegionSet);
				}

			} else {
				if (cmonLog.debugLevel >= cmonLog.INFO) {
					cmonLog.debugLog(className, "fetchMetrics", "", "", "Provided Regions are = " + awsRegionSet);
				}
			}
			
			for( final String region : awsRegionSet) {
				reader.submit(new Callable<Object>() {
					public Object call() throws Exception {
						try {
							// Unknown regions are logged and skipped, and any exception in a
							// region task is caught here, so one failing region does not affect
							// the others.
							if(regionEndPoints.containsKey(region)) {
								retrieveClusterNodePerRegion(region);
							}else{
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
			// Takes one completion per submitted task, so fetchMetrics returns only after every
			// region task has ended; an interrupt is logged and the next take proceeds.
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
			cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in retrieving cluster node list = ", e);
		}

	}

	private void retrieveClusterNodePerRegion(String regionName) {
		if (cmonLog.debugLevel >= cmonLog.INFO) {
			cmonLog.debugLog(className, "retrieveClusterNodePerRegion", "", "", "method called.");
		}
		try {
			 AmazonCloudWatch cloudWatch = configuration.getAWSCloudWatch();
			 // The client is pointed at this region's endpoint before the listing and statistics
			 // calls use it.
			 cloudWatch.setEndpoint(regionEndPoints.get(regionName));
			 
			// Requests the metrics with ClusterIdentifier and NodeID dimensions; an exception from
			// listing or processing is logged for this region only.
			processMetricList(regionName, getMetrics(cloudWatch, nameSpace, "ClusterIdentifier", "NodeID"), cloudWatch);	
				
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "retrieveClusterNodePerRegion", "", "", "Exception in reteriving cluster node for reigon name = " + regionName, e);
		}
	}
	
	private void processMetricList(final String regionName ,List<Metric> list, AmazonCloudWatch cloudWatch) {
		if (cmonLog.debugLevel >= cmonLog.INFO) {
   		 	cmonLog.debugLog(className, "processMetricList", "", "", "method called to process metric list for region name =" + regionName);
   	 	}
		try {           	
	   	   final String vectorPrefix = configuration.getVectorPrefix();
	   	   final String vectorSeprator = configuration.getVectorSeprator();
       	  
	   	   // Metrics are handled one at a time on this region's thread. Keys contain the region
	   	   // and each region has one task, so no other task writes these keys during a fetch.
	   	   for( final Metric metric : list) {
	   		   RedshitModel  metricModel = null;
	   	    	String latestValue="";
	   	    	String vectorName;
	   	    	String vectorKey = "";
	   	    	List<Dimension> dimensionList =  metric.getDimensions();
	   	    	// Index 1 is read as the node id and index 0 as the cluster name. A metric with
	   	    	// fewer than two dimensions throws, and the outer catch then abandons the rest of
	   	    	// this region's list.
	   	    	String awsNodeId = dimensionList.get(1).getValue();
	   	    	String clusterName  = dimensionList.get(0).getValue();
 	   			GetMetricStatisticsResult metricStatisticsResult = cloudWatch.getMetricStatistics(createGetMetricStatisticsRequest(nameSpace, metric.getMetricName(),"Average",dimensionList));

 	   			String metricName = metric.getMetricName();
 	   			List<Datapoint> aws_node_datapoints = metricStatisticsResult.getDatapoints();
					
				// With no datapoints, vectorKey stays empty and metricModel stays null, so the
				// check below stores nothing for this metric.
				if (aws_node_datapoints != null && aws_node_datapoints.size()>0) 
				{
					Datapoint latestDatapoint = getLatestDatapoint(aws_node_datapoints);
					// Rounds half up to a whole number, so an average of 72.5 gives "73"; the two
					// latency metrics skip this and keep the unrounded average.
					latestValue = new BigDecimal(latestDatapoint.getAverage()).setScale(0, RoundingMode.HALF_UP).toString();
					   	    	// With prefix "rs", separator "_", region "us-west-2", node
					   	    	// "Compute-0" and cluster "c1" the name is
					   	    	// "rs_us-west-2_Compute-0_c1"; a null, empty or "NOPREFIX" prefix
					   	    	// drops the leading "rs_".
					   	    	if (vectorPrefix !=null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
					   	    		vectorName = vectorPrefix + vectorSeprator + regionName +vectorSeprator + awsNodeId + vectorSeprator + clusterName; 
					   	    	}else {	
					   	    		vectorName = regionName  +vectorSeprator + awsNodeId +vectorSeprator + clusterName;  
					   	    		 
					   	    	}
					   	    	// Strips every dot from the key, so a cluster "my.cluster"
					   	    	// contributes "mycluster".
					   	    	vectorKey = vectorName.replaceAll("\\.", "");
					   	    	// Reuses the model already stored for this node so each metric
					   	    	// adds one field to it; a new model starts with every field at its
					   	    	// default.
					   	    	if (!vectorDataModelMap.containsKey(vectorKey))
			       	    		{
			       	    			metricModel = new RedshitModel();
			       	    		}else
			       	    		{
			       	    			metricModel = (RedshitModel) vectorDataModelMap.get(vectorKey);
			       	    		}
				       	    	// Names are compared ignoring case; a name not in this chain
				       	    	// leaves the model unchanged, though the model is still stored.
				       	    	if( metricName.equalsIgnoreCase("WriteLatency"))
				       	    	{
				       	    		metricModel.setWriteLatency(latestDatapoint.getAverage());
				       	    	}else if( metricName.equalsIgnoreCase("MaintenanceMode"))
				       	    	{
				       	    		metricModel.setAwsMaintinanceMode(Byte.parseByte(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("WriteThroughput"))
				       	    	{
				       	    		metricModel.setWriteThroughPut(Double.parseDouble(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("CPUUtilization"))
				       	    	{
				       	    		metricModel.setCpuUtilization(Double.parseDouble(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("DatabaseConnections"))
				       	    	{
				       	    		// Long.parseLong accepts the value because latestValue has no
				       	    		// fraction after rounding.
				       	    		metricModel.setDataBaseConnection(Long.parseLong(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("WriteIOPS"))
				       	    	{
				       	    		metricModel.setWriteIOOps(Double.parseDouble(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("ReadLatency"))
				       	    	{
				       	    		metricModel.setReadLatency(latestDatapoint.getAverage());
				       	    	}else if( metricName.equalsIgnoreCase("NetworkTransmitThroughput"))
				       	    	{
				       	    		metricModel.setNetworkTransmitThoughPut(Double.parseDouble(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("ReadIOPS"))
				       	    	{
				       	    		metricModel.setReadIOOps(Double.parseDouble(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("ReadThroughput"))
				       	    	{
				       	    		metricModel.setReadThroughPut(Double.parseDouble(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("NetworkReceiveThroughput"))
				       	    	{
				       	    		metricModel.setNetworkRecieveThroughPut(Double.parseDouble(latestValue));
				       	    	}else if( metricName.equalsIgnoreCase("HealthStatus"))
				       	    	{
				       	    		metricModel.setAwsHealthStatus(Byte.parseByte(latestValue));
				       	    	} else if( metricName.equalsIgnoreCase("PercentageDiskSpaceUsed"))
				       	    	{
				       	    		metricModel.setDiskSpaceUsed(Double.parseDouble(latestValue));	
				       	    	}
		
				}
	   	    
	   	    	// Stores the new or updated model only when a datapoint produced a key.
	   	    	if (!vectorKey.equals("") && metricModel != null) {
	   	    	
	   	    		if (cmonLog.debugLevel >= cmonLog.INFO) {
	   	    			cmonLog.debugLog(className, "processMetricList", "", "", "Vector = " + vectorKey + ", Model = " + metricModel.toString() );
	   	    		}
	   	    		vectorDataModelMap.put(vectorKey, metricModel);
	   	    	}
	   	   }
	   	   //Print collected metrics on debug mode
	   	   if (cmonLog.debugLevel >= cmonLog.INFO) {
	      		 // Prints the whole map, so the output also holds nodes from other regions' tasks
	      		 // that have finished so far.
	      		 cmonLog.debugLog(className, "processMetricList", "", "", "collected metrics are =  [ " + vectorDataModelMap.toString() + " ]");
	      	}
       }catch (Exception e) {
    	   cmonLog.stackTraceLog(className, "processMetricList", "", "", "Exception in parsing metric list", e );
       }
       
       	
	}
	/**
	 * Returns the live map, which initModel empties at the start of each fetch.
	 */
	protected ConcurrentHashMap<String, AWSModel> getVectorDataModelMap() {
		return vectorDataModelMap;
	}
	
	@Override
	protected void shutDownExecutor() {
		// Queued region tasks still run, but a later fetchMetrics cannot submit and logs the
		// exception.
		redShiftWorkerPool.shutdown();
		
	}

	
}
