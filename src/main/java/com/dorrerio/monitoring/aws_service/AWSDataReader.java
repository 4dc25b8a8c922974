/*
 * Abstract base for readers that pull metric data from CloudWatch; subclasses supply the fetching,
 * the result map and executor shutdown, while this class offers shared helpers. The helpers build
 * a statistics request over a fixed recent time window, list a namespace's metrics across all
 * result pages, and pick the newest datapoint from a list. initialize must run before any helper,
 * because each helper reads the logger's debug level first. A static, read-only map gives each
 * supported region name its CloudWatch monitoring host.
 */
package com.dorrerio.monitoring.aws_service;

import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.DimensionFilter;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.ListMetricsRequest;
import com.amazonaws.services.cloudwatch.model.ListMetricsResult;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Reads required AWS metrics from Cloud Watch.
 */
public abstract class AWSDataReader {
    /**
     * Null until initialize sets it; every helper below dereferences it on its first line, so
     * calling one earlier throws NullPointerException.
     */
    public CmonLog cmonLog;
    /**
     * Class name.
     */
    private static final String classsName = "AWSDataReader";
    /**
     * Common Region Specifier
     **/
    protected final static Map<String, String> regionEndPoints;

    static {
        // Built once at class load; each key is a region name and each value is that region's
        // monitoring host, e.g. "eu-west-1" maps to "monitoring.eu-west-1.amazonaws.com". A region
        // not listed here gives null from get.
        Map<String, String> regionEndPointsTemp = new HashMap<String, String>();

        regionEndPointsTemp.put("us-east-1", "monitoring.us-east-1.amazonaws.com");
        regionEndPointsTemp.put("us-east-2", "monitoring.us-east-2.amazonaws.com");
        regionEndPointsTemp.put("us-west-1", "monitoring.us-west-1.amazonaws.com");
        regionEndPointsTemp.put("us-west-2", "monitoring.us-west-2.amazonaws.com");
        regionEndPointsTemp.put("ca-central-1", "monitoring.ca-central-1.amazonaws.com");
        regionEndPointsTemp.put("ap-south-1", "monitoring.ap-south-1.amazonaws.com");
        regionEndPointsTemp.put("ap-northeast-2", "monitoring.ap-northeast-2.amazonaws.com");
        regionEndPointsTemp.put("ap-southeast-1", "monitoring.ap-southeast-1.amazonaws.com");
        regionEndPointsTemp.put("ap-southeast-2", "monitoring.ap-southeast-2.amazonaws.com");
        regionEndPointsTemp.put("ap-northeast-1", "monitoring.ap-northeast-1.amazonaws.com");
        regionEndPointsTemp.put("eu-central-1", "monitoring.eu-central-1.amazonaws.com");
        regionEndPointsTemp.put("eu-west-1", "monitoring.eu-west-1.amazonaws.com");
        regionEndPointsTemp.put("eu-west-2", "monitoring.eu-west-2.amazonaws.com");
        regionEndPointsTemp.put("sa-east-1", "monitoring.sa-east-1.amazonaws.com");

        // Wrapping makes the shared map read-only, so any put or remove on it throws
        // UnsupportedOperationException.
        regionEndPoints = Collections.unmodifiableMap(regionEndPointsTemp);
    }

    /**
     * Initializes AWS Data Reader
     */
    public void initialize(CmonLog cmonLog) {
        this.cmonLog = cmonLog;
    }

    /**
     * Fetches metric data from AWS.
     */
    public abstract void fetchMetrics();

    /**
     * This method returns latest data which is processed in fetchMetrics method
     */
    protected abstract ConcurrentHashMap<String, AWSModel> getVectorDataModelMap();

    /**
     * Creates GetMetricStatisticsRequest.
     *
     * @param namespace
     * @param metricName
     * @param statistic
     * @param dimensions
     * @return
     */
    protected GetMetricStatisticsRequest createGetMetricStatisticsRequest(String namespace, String metricName, String statistic, List<Dimension> dimensions) {
        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(classsName, "createGetMetricStatisticsRequest", "", "", "method called.");

        // Asks for one-minute buckets from ten to five minutes before now in UTC, so at most five
        // datapoints come back; at 12:00 UTC the window is 11:50 to 11:55. The two ends are read
        // from the clock separately.
        return new GetMetricStatisticsRequest()
                .withStartTime(DateTime.now(DateTimeZone.UTC).minusMinutes(10).toDate())
                .withNamespace(namespace)
                .withDimensions(dimensions)
                .withPeriod(60)
                .withMetricName(metricName)
                .withStatistics(statistic)
                .withEndTime(DateTime.now(DateTimeZone.UTC).minusMinutes(5).toDate());
    }

    /**
     * This method returns all metrics of a namespace filtered by the given dimension names
     *
     * @param amazonCloudWatch
     * @param namespace
     * @param dimensionNames
     * @return
     */
    protected List<Metric> getMetrics(AmazonCloudWatch amazonCloudWatch, String namespace, String... dimensionNames) {
        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(classsName, "getMetrics", "", "", "Method called. NameSpace = " + namespace);

        List<Metric> metrics = null;
        try {
        ListMetricsRequest listMetricRequest = new ListMetricsRequest();
        List<DimensionFilter> dimensionFilters = new ArrayList<DimensionFilter>();
        // Each name becomes a filter with a name and no value, so a metric matches when it carries
        // that dimension with any value; no names gives an empty filter list.
        for (String dimensionName : dimensionNames) {
        	  DimensionFilter dimensionFilter = new DimensionFilter();
                  dimensionFilter.withName(dimensionName);
                  dimensionFilters.add(dimensionFilter);
		}
      
        listMetricRequest.withNamespace(namespace);        
        listMetricRequest.withDimensions(dimensionFilters);
        // Retrieve all metrics, following the next token over all pages

        metrics = Lists.newArrayList();
        // The first page's list becomes the result, and the loop resends the same request with
        // each next token, appending every further page until no token is returned.
        ListMetricsResult listMetricsResult = amazonCloudWatch.listMetrics(listMetricRequest);
        metrics = listMetricsResult.getMetrics();
        while (listMetricsResult.getNextToken() != null) {
            listMetricRequest.setNextToken(listMetricsResult.getNextToken());
            listMetricsResult = amazonCloudWatch.listMetrics(listMetricRequest);
            metrics.addAll(listMetricsResult.getMetrics());
        }
        } catch (Exception ex) {
        // Any failure, including on a later page, logs the stack trace and returns null instead of
        // the pages already read, so callers must check for null.
        cmonLog.stackTraceLog(classsName, "getMetrics", "", "", "Exception in getting metric list = ", ex);
            metrics = null;
        }

        return metrics;
    }

    /**
     * This method releases executorService
     */
    protected abstract void shutDownExecutor();


    /**
     * This method returns the AWS data point with the latest time stamp.
     *
     * @param datapointList
     * @return
     */
    protected Datapoint getLatestDatapoint(List<Datapoint> datapointList) {
        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(classsName, "getLatestDatapoint", "", "", "method called.");

        Datapoint latestDatapoint = null;
        // A null or empty list yields null.
        if (datapointList != null && !datapointList.isEmpty()) {
            if (datapointList.size() > 1) {
                // Sorts the caller's list in place, newest first, so index 0 is the result;
                // timestamps 10:01, 10:03 and null become 10:03, 10:01, null and 10:03 is
                // returned. A single element skips the sort.
                Collections.sort(datapointList, new DatapointComparator());
            }
            latestDatapoint = datapointList.get(0);
        }
        return latestDatapoint;
    }

    /**
     * This timestamp based comparator for AWS data points. The data point has the latest time is the smallest.
     * The null object is the largest.
     */
    private class DatapointComparator implements Comparator<Datapoint> {
        @Override
        public int compare(Datapoint x, Datapoint y) {
            if (getTimestamp(x) == null && getTimestamp(y) == null) return 0;
            if (getTimestamp(x) == null && getTimestamp(y) != null) return 1;
            if (getTimestamp(x) != null && getTimestamp(y) == null) return -1;
            // Negating the natural Date order puts later times first; a null datapoint and a null
            // timestamp both count as null and sort after all timestamped points.
            return -1 * getTimestamp(x).compareTo(getTimestamp(y));
        }

        private Date getTimestamp(Datapoint dp) {
            return dp != null ? dp.getTimestamp() : null;
        }
    }

}
