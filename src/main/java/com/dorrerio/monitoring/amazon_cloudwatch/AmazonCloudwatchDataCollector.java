/*
 * Collects CloudWatch metric statistics for one namespace from every configured account and region
 * client, and groups the values into one data model per vector key. parseAndSetData rebuilds the
 * shared resource-to-tag map when any client is due. It then runs one task per client on a cached
 * pool and waits on a latch until all of them finish. Each client task lists the namespace's
 * metrics, paging through next tokens. processMetricList then runs one task per metric on that
 * client's own pool, fetches its statistics and stores the value in the model for the metric's
 * vector. getMetrics and processMetricList are synchronized on the collector, so client tasks list
 * and process their metrics one client at a time. The vectorDataMap, resourceIDvsTagListMap and
 * tagVecMap maps are shared by all these tasks.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.DimensionFilter;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;
import com.amazonaws.services.cloudwatch.model.ListMetricsRequest;
import com.amazonaws.services.cloudwatch.model.ListMetricsResult;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.amazonaws.services.resourcegroupstaggingapi.model.Tag;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import monitor.common.CmonLog;

public class AmazonCloudwatchDataCollector extends AmazonCloudwatchDataReader {

  private String className = "AmazonCloudwatchDataCollector";
  private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  /**
   * Tag refresh interval in milliseconds: 5 * 60 * 1000 = 300000.
   */
  private long lookUpTime = 5 * 60 * 1000;
  
  @Override
  protected void initializeExecuterService()
  {
    // A cached pool starts a new thread whenever no idle one is free, so all client tasks of one
    // cycle can run at the same time.
    executorService =  Executors.newCachedThreadPool(new NamedThreadFactory(className));
  }

  @Override
  public boolean parseAndSetData() {

    if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called. AWS Namespace = " + config.getAwsNamespace());

    try {

      // Cleared at the start of each cycle, so only vectors from this cycle are counted and
      // printed.
      vectorDataMap.clear();

      int accountSize = configFileParser.getAccountConfigList().size();

      // With no accounts the method returns false before any client is touched.
      if (accountSize == 0) {

        return false;
      }

      if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "parseAndSetData", "", "", "Going to capture data for AWS Namespace = " + config.getAwsNamespace());

      // One count per client, released by the countDown at the end of each task's run.
      CountDownLatch latch = new CountDownLatch(cloudWatchClientList.size());
      monitorObj.monitorProcessesTiming.setThreadCount(cloudWatchClientList.size());
      boolean refreshTags = false;

      // A client is due if it has never looked up tags (-1) or its last lookup is at least 300000
      // ms old. For example, a lookup at time t is due again at t + 300000.
      for (AmazonCloudwatchClientDto clientDto : cloudWatchClientList) {
        
        //Refreshing resource id vs tags map every 5 min
        if(clientDto.getLastLookUpTime() == -1 || (System.currentTimeMillis() - clientDto.getLastLookUpTime()) >= lookUpTime)
          refreshTags = true;
      }

      // When any client is due, the tag map is cleared once and rebuilt from every client before
      // any metric task starts, so no client's tags are lost and the map is not changed while read.
      if(refreshTags)
      {
        resourceIDvsTagListMap.clear();
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetData", "", "", "ResourceID vs TagList Map got cleared.");

        for (AmazonCloudwatchClientDto clientDto : cloudWatchClientList) {
          //maping tag name with each dimention for current ResourceGroupsTaggingAPI client
          tagResourceMapping(clientDto.getResourceGroupsTaggingAPI());
          
          // Every client is stamped here, not only the due ones, so all clients share the same
          // five-minute refresh cycle.
          clientDto.setLastLookUpTime(System.currentTimeMillis());
        }
      }

      for (AmazonCloudwatchClientDto clientDto : cloudWatchClientList) {

        // Capturing Metric data
        executorService.execute(new Runnable() {
          public void run() {

            // Retry gate: a failed client is set to 1 and counts up once per cycle, and it fetches
            // again only when the count is a multiple of maxRetryConn. With maxRetryConn = 3, a
            // failure skips two cycles (1, 2) and fetches at 3. A success resets the count to 0,
            // so the client fetches every cycle.
            if ((clientDto.getRetryCount() % config.getMaxRetryConn()) == 0) {
              try {

                long getDataListTime = System.currentTimeMillis();
                List<Metric> list = getMetrics(clientDto.getAmazonCloudWatch(), clientDto.getAccountName(), clientDto.getRegion());
                monitorObj.monitorProcessesTiming.setGetDataListTime((int) (System.currentTimeMillis() - getDataListTime));

                getDataListTime = System.currentTimeMillis();
                // getMetrics returns null on error. An empty list is also treated as a failure and
                // sets the retry count.
                if (list != null && list.size() > 0) {

                  if (processMetricList(clientDto.getAccountName(), clientDto.getRegion(), list, clientDto.getAmazonCloudWatch(), clientDto))
                    clientDto.setRetryCount(0);
                  else
                    clientDto.setRetryCount(1);
                }
                else {
                  cmonLog.errorLog(className, "parseAndSetData", "", "", "Metric list are not found from Account = " + clientDto.getAccountName() + ", for Region = " + clientDto.getRegion());
                  clientDto.setRetryCount(1);
                }

                monitorObj.monitorProcessesTiming.setDataTime((int) (System.currentTimeMillis() - getDataListTime));

              }
              catch (Exception e) {
                cmonLog.errorLog(className, "parseAndSetData", "", "", "Unable to fetch data from Account = " + clientDto.getAccountName() + ", for Region = " + clientDto.getRegion());
                clientDto.setRetryCount(1);
              }
            }
            else
              clientDto.setRetryCount(clientDto.getRetryCount() + 1);

            latch.countDown();
          }
        });
      } //for (AmazonCloudwatchClientDto

      // Blocks until every client task has counted down, so the size read next covers all
      // accounts.
      latch.await();

      // all data registered

      monitorObj.monitorProcessesTiming.setTotalSubject(vectorDataMap.size());
      if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "parseAndSetData", "", "", "Data captured from all configured accounts = " + configFileParser.getAccountConfigList().size());

      // Returns true even if some clients failed. It returns false only when there are no accounts
      // or an exception escapes here.
      return true;

    }
    catch (Exception e) {

      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured.", e);
    }

    return false;
  }

  /**
   * Each configured dimension name becomes a DimensionFilter with no value, which narrows the
   * listing to metrics that carry those dimension names. Pages after the first are appended to the
   * first page's list. Any exception discards the partial result and returns null.
   */
  protected synchronized List<Metric> getMetrics(AmazonCloudWatch amazonCloudWatch, String accountName, String region) {

    if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "getMetrics", "", "", "Going to fetch metric list from Account = " + accountName + ", Region = " + region + ", AWS Namespace = " + config.getAwsNamespace());

    try {
      ListMetricsRequest request = new ListMetricsRequest();

      request.withNamespace(config.getAwsNamespace());

      if (configFileParser.getDimensionsMap() != null && configFileParser.getDimensionsMap().size() > 0) {

        List<DimensionFilter> list = new ArrayList<DimensionFilter>();

        for (String dimName : configFileParser.getDimensionsMap().keySet()) {

          DimensionFilter df = new DimensionFilter();
          df.withName(dimName);
          list.add(df);
        }

        request.withDimensions(list);
      }

      ListMetricsResult result = amazonCloudWatch.listMetrics(request);

      List<Metric> metricsList = result.getMetrics();

      // A non-null next token means more pages remain. The same request is resent with that token
      // until the token comes back null.
      while (result.getNextToken() != null) {
        request.setNextToken(result.getNextToken());

        result = amazonCloudWatch.listMetrics(request);

        metricsList.addAll(result.getMetrics());
      }

      return metricsList;
    }
    catch (Exception e) {

      cmonLog.errorLog(className, "getMetrics", "", "", "Unable to get metric list for Account = " + accountName + ", Region = " + region + ", AWS Namespace = " + config.getAwsNamespace()
          + ", Exception = " + e.getMessage());
    }
    return null;
  }

  /**
   * Returns true when the shared vector map is non-empty after all metric tasks finish. It returns
   * false on an exception or when the map is empty.
   */
  private synchronized boolean processMetricList(final String accountName, final String region, List<Metric> list, final AmazonCloudWatch amazonCloudWatch, final AmazonCloudwatchClientDto clientDto) {

    if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "processMetricList", "", "", "Going to process Metrics = " + list + ", for Account = " + accountName + ", Region = " + region + ", AWS Namespace = " + config.getAwsNamespace());

    try {

      // The per-client metric pool is created only on the first call, sized from this first metric
      // count, and reused in later cycles.
      if (clientDto.getExecutorServiceMeticDataPoint() == null) {

        clientDto.setExecutorPoolSize(list.size(), monitorObj.getNumPerThread(), monitorObj.getMaxPerThread());
        monitorObj.monitorProcessesTiming.setWorkerThreadStats(clientDto.getcurrThread(), monitorObj.getNumPerThread(), monitorObj.getMaxPerThread());
        if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "processMetricList", "", "", "Num thread (" + clientDto.getcurrThread() + ") for region = " + region + ", for Account = " + accountName + ", AWS Namespace = " + config.getAwsNamespace() + ", ThreadPerMetrics = " + monitorObj.getNumPerThread() + ", MaxThread = " + monitorObj.getMaxPerThread());
      }

      // One count per listed metric. Each early return below counts down before returning, and
      // every other path reaches the countDown after the catch.
      final CountDownLatch cdLatch = new CountDownLatch(list.size());

      for (final Metric metric : list) {

        clientDto.getExecutorServiceMeticDataPoint().execute(new Runnable() {
          public void run() {

            GetMetricStatisticsResult metricStatisticResult = null;

            try {

              String metricName = metric.getMetricName();

              AmazonCloudwatchMetricsDTO amazonCloudwatchMetricsDTO = configFileParser.getMetricConfigMap().get(metricName);

              // Listed metrics missing from the config are counted as unused and skipped.
              if (amazonCloudwatchMetricsDTO == null) {

                if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "processMetricList", "", "", "Metric (" + metricName + ") is not configured for namespace = " + config.getAwsNamespace());
                cdLatch.countDown();
                monitorObj.monitorProcessesTiming.setMetricsNotUsed(1);
                return;
              }

              // Metrics that are configured but disabled are skipped without counting.
              if (!amazonCloudwatchMetricsDTO.isMetricMode()) {

                if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "processMetricList", "", "", "Metric (" + amazonCloudwatchMetricsDTO.getGraphName() + ") is disabled for namespace = " + config.getAwsNamespace());
                cdLatch.countDown();
                return;
              }

              List<Dimension> dimensionsList = metric.getDimensions();

              // The vector key is the account, then the region, then one part for each configured
              // dimension name, joined by the separator. The dimension part is the metric's value,
              // or the configured map value when the metric lacks that dimension or has it empty.
              // For example, dimensions {InstanceId -> NA} give A<sep>R<sep>i-1 for InstanceId =
              // i-1, and A<sep>R<sep>NA when it is absent.
              StringBuilder vector = new StringBuilder(accountName + config.getVectorSeperator() + region);
              boolean noDimension = true;
              
              //If dimensions are configured then noDimension will be false
              if (configFileParser.getDimensionsMap() != null && configFileParser.getDimensionsMap().size() > 0) {

                noDimension = false;

                HashMap<String, String> tempMap = new HashMap<String, String>();

                for (Dimension dim : dimensionsList) {

                  tempMap.put(dim.getName(), dim.getValue());
                }

                String attName, attValue;

                for (String dimName : configFileParser.getDimensionsMap().keySet()) {

                  vector.append(config.getVectorSeperator());

                  attValue = tempMap.get(dimName);

                  if (attValue != null && ((String) attValue).equals("") == false)
                    vector.append(tempMap.get(dimName));
                  else {
                    attName = configFileParser.getDimensionsMap().get(dimName);
                    vector.append(attName);
                  }
                }

                tempMap = null;
              }

              // Dimension are available for metric and its not added by user.
              if (noDimension == true && dimensionsList.size() > 0) {

                cdLatch.countDown();
                return;
              }

              monitorObj.monitorProcessesTiming.setTotalMetrics(1);

              GetMetricStatisticsRequest metricStatisticsRequest = createGetMetricStatisticsRequest(metric, amazonCloudwatchMetricsDTO.getStatisticType());

              metricStatisticResult = amazonCloudWatch.getMetricStatistics(metricStatisticsRequest);

              double metricValue = Double.NaN;

              List<Datapoint> datapointList = metricStatisticResult.getDatapoints();

              // An empty result still stores NaN, so the vector's model is created and the metric
              // prints as NaN.
              if (datapointList == null || datapointList.isEmpty() == true) {
                if (cmonLog.debugLevel > 0) cmonLog.debugLog(className, "processMetricList", "", "", "Getting datapoint null/empty for Metric (" + metricName + "), So setting NaN for Vector = " + vector);
              }
              else {
                Datapoint dp = getLatestDatapoint(datapointList);
                metricValue = getDatapointValue(dp, amazonCloudwatchMetricsDTO.getStatisticType());
              }
              
              AmazonCloudwatchDataModel dataModel;

              String vectorName = vector.toString();

              // The first metric for a given vector makes its model, in one step on the map: the
              // tasks of a vector's metrics run at once.
              dataModel = (AmazonCloudwatchDataModel) vectorDataMap.computeIfAbsent(vectorName, name -> {
                
                //If tagVecMap does not contain current vector then tags will be added from its dimensions
                if(tagVecMap.get(vectorName) == null)
                {  
                  // Tags are attached only when the vector's model is created and the vector has
                  // no tag entry yet.
                  setTagsWithDimension(metric.getDimensions(), vectorName, metricName);
                }  
                
                return new AmazonCloudwatchDataModel(cmonLog, configFileParser);
              });

              // Another metric with the same name and vector overwrites the earlier value in the
              // model.
              dataModel.addGraphValue(metricName, metricValue, vectorName);
            }
            catch (Exception e) {
              cmonLog.errorLog(className, "processMetricList", "", "", "Exception occured to process Metrics for Account = " + accountName + ", Region = " + region + ", AWS Namespace = " + config.getAwsNamespace() + ", Exception = " + e.getMessage());

              // Throttling is recognised only by the "Rate exceeded" text in the exception
              // message.
              if (e.getMessage() != null && e.getMessage().contains("Rate exceeded"))
                monitorObj.monitorProcessesTiming.setExceedFailureCount(1);
              else
                monitorObj.monitorProcessesTiming.setOtherFailureCount(1);
            }

            cdLatch.countDown();
          }
        });
      } //for

      cdLatch.await();

      // The map is shared by all clients, so it can be non-empty because of vectors from other
      // clients processed earlier in this cycle.
      if (vectorDataMap.size() == 0) {

        cmonLog.errorLog(className, "processMetricList", "", "", "vectorDataMap is empty for Account = " + accountName + ", Region = " + region + ", AWS Namespace = " + config.getAwsNamespace());
        return false;
      }

      return true;

    }
    catch (Exception e) {

      cmonLog.errorLog(className, "processMetricList", "", "", "Exception occured to process Metrics for Account = " + accountName + ", Region = " + region + ", AWS Namespace = " + config.getAwsNamespace() + ", Exception = " + e.getMessage());
    }

    return false;
  }
  
  /**
   * Builds the tag JSON for a vector from every dimension value that is a key in the resource tag
   * map. Keys and values pass through Utils.encode. When two resources share a tag key, the later
   * dimension's value replaces the earlier one. Nothing is stored when the tag map is empty or no
   * tags match, so a later cycle, which creates the model again, tries again.
   */
  private void setTagsWithDimension(List<Dimension> dimList, String vectorName, String metricName)
  {
    if(cmonLog.debugLevel > 0) cmonLog.debugLog(className, "setTagsWithDimension", "", "", "Method Called.");  
    if(resourceIDvsTagListMap.size() > 0)
    {
      if(cmonLog.debugLevel > 0) cmonLog.debugLog(className, "setTagsWithDimension", "", "", "resourceIDvsTagListMap size = " + resourceIDvsTagListMap.size());  
      
      String tag_json = ""; 
      //TreeMap keeps the json keys sorted
      Map<String, String> tagMap = new TreeMap<String, String>();
      String resourceName;
      List<Tag> tagList;
      
      for(Dimension eachDimObj : dimList)
      {
        resourceName = eachDimObj.getValue();
        tagList = resourceIDvsTagListMap.get(resourceName);
        
        if(tagList != null) 
        {  
          for(Tag obj : tagList) tagMap.put(Utils.encode(obj.getKey()), Utils.encode(obj.getValue()));
        }
      }
      
      //If tag list will be found then will crete json
      if(tagMap.size() > 0)
      {
        //Collapse the doubled backslashes produced by gson
        //Exmple: tagKey = \some_tag tagVal = \val_something
        //gson give us json as : {"\\some_tag":"\\val_something"}
        tag_json = gson.toJson(tagMap).replace("\\\\", "\\");
        
        // The sorted TreeMap gives the same JSON for the same tags whatever order the dimensions
        // come in.
        if(cmonLog.debugLevel > 0) cmonLog.debugLog(className, "setTagsWithDimension", "", "", "for vector = " + vectorName + ", for Metric = " + metricName + ", Tag json output = " + tag_json);

        //Putting in tagVecMap for further metric processing
        tagVecMap.put(vectorName, new TagInfo(tag_json));
      }  
    }  
  }
  
}
