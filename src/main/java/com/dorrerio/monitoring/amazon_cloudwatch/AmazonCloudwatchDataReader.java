/*
 * Reads CloudWatch metric statistics for each configured account and region and turns the
 * collected values into vector messages. initialize must run first: it loads the shared
 * region-to-endpoint map, creates the config parser and parses the metric file.
 * updateAccountConfiguration then re-reads the accounts and, when they changed, rebuilds one
 * client bundle per enabled account and region pair. Subclasses start the executor and fetch data.
 * generateMetricData reads vectorDataMap and tagVecMap and gives each new vector a sequence id,
 * which it keeps in vecSeqMap across calls.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.Metric;
import com.amazonaws.services.resourcegroupstaggingapi.AWSResourceGroupsTaggingAPI;
import com.amazonaws.services.resourcegroupstaggingapi.AWSResourceGroupsTaggingAPIClientBuilder;
import com.amazonaws.services.resourcegroupstaggingapi.model.GetResourcesRequest;
import com.amazonaws.services.resourcegroupstaggingapi.model.GetResourcesResult;
import com.amazonaws.services.resourcegroupstaggingapi.model.ResourceTagMapping;
import com.amazonaws.services.resourcegroupstaggingapi.model.Tag;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class AmazonCloudwatchDataReader implements AmazonCloudwatchConstants {
	/**
	 * Used only as the source tag in log calls.
	 */
	private String className = "AmazonCloudwatchDataReader";
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;

  /**
   * Keyed by the raw vector name, before symbol replacement and prefixing; generateMetricData
   * applies both when it builds messages.
   */
  protected  Map<String, Model> vectorDataMap = new ConcurrentHashMap<String, Model>();
  /**
   * Next id to hand out; it only grows, so an id is never reused, even after its vector is
   * deleted.
   */
  protected long vecSeqCount=0;
  /**
   * Keyed by the final vector name, after replacement and prefixing. An entry means the vector's
   * name line has already been sent, so later lines carry only the id.
   */
  protected HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
  //Map to keep vector name with its tag line
  protected Map<String, TagInfo>  tagVecMap = new ConcurrentHashMap<String, TagInfo>();
  
	protected AmazonCloudwatchConfiguration config = null;
  protected AmazonCloudwatchConfigFileParser configFileParser = null;
  protected ExecutorService executorService;
  
  /**
   * Static and shared by every reader instance; createRegionEndpointMap fills it once per process.
   */
  public static Map<String, String> regionEndpointMap = new HashMap<String, String>();
  /**
   * Maps a resource id, taken from the end of its ARN, to its tag list; tagResourceMapping
   * overwrites entries and never removes them.
   */
  public Map<String, List<Tag>> resourceIDvsTagListMap = new ConcurrentHashMap<String, List<Tag>>();
  /**
   * One entry per enabled account and region whose CloudWatch client could be built;
   * updateCloudwatchClientConnection replaces the whole list.
   */
  protected List<AmazonCloudwatchClientDto> cloudWatchClientList = new ArrayList<AmazonCloudwatchClientDto>();

  public static long lastModifiedTimeOfConfigFile = 0;
	protected cm_amazon_cloudwatch_monitor monitorObj = null;
	
	/**
	 * Method to initialize configuration parameters
	 * @return
	 */
  public boolean initialize(CmonLog cmonLog, CmonUtils cmonUtils, AmazonCloudwatchConfiguration config, cm_amazon_cloudwatch_monitor monitorObj) {
    // These fields must be set before createRegionEndpointMap, which reads config and cmonLog.
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.config = config;
    this.monitorObj = monitorObj;
    
    // A failure here is only logged and initialization goes on; only a metric-file parse failure
    // makes initialize return false.
    if(!createRegionEndpointMap())
    cmonLog.errorLog(className, "initialize", "", "", "Unable to update Region-Endpoint Map.");
    
    //create Config File Parser obj
    configFileParser = new AmazonCloudwatchConfigFileParser(cmonLog, config, cmonUtils);
    
    //parse Config File
    if(!configFileParser.configureMetricsMetaData()){
    	cmonLog.errorLog(className, "initialize", "", "", "Unable to parse AWS Metric Configuration file.");
    	return false;
    }
    //encodeType method is called for Encoding repeating strings
    Utils.encodeType();
    return true;
	}
  
  /**
   * this function is use to get latest accounts configuration
   */
  public byte updateAccountConfiguration(){
  	// Status -1 clears the account list, and 1 disables excluded accounts and rebuilds the
  	// clients; any other value is returned unchanged and leaves the clients as they are.
  	byte status = configFileParser.parseAccountConfiguration();
  	if(status == -1)
  		configFileParser.getAccountConfigList().clear();
  	else if(status == 1){
  		for (AmazonAccountConfig accountConfig : configFileParser.getAccountConfigList()) {
  			if(accountConfig.getExcludeNamespaceList() != null){
  				// An account whose exclude list holds this reader's namespace is flagged disabled,
  				// so updateCloudwatchClientConnection builds no client for it.
  				if(accountConfig.getExcludeNamespaceList().contains(config.getAwsNamespace())){
  	        cmonLog.errorLog(className, "updateAccountConfiguration", "", "", "Configured Namespace (" + config.getAwsNamespace() + ") is disabled for Account = " + accountConfig.getAccountName());
  	        accountConfig.setDisable(true);
  				}
  			}
  		}
  		
    	//rebuild Cloudwatch client connections
    	if(status == 1){
    		// An empty client list after the rebuild is reported as -1, the same code as a parse
    		// failure.
    		if(!updateCloudwatchClientConnection())
    		return -1;
    	}
  	}
  	return status;
  }
  
  /**
   * Method to read Region to Endpoint mapping data from property file
   */
  private boolean createRegionEndpointMap(){
  	// Locking the static map means concurrent readers load the file only once.
  	synchronized (regionEndpointMap) {
  		try{
  			// A non-empty map means an earlier call already loaded it, so later edits to the file
  			// are not picked up in this process.
  			if(regionEndpointMap.size() != 0){
  				if (cmonLog.debugLevel >= CmonLog.INFO)
  					cmonLog.debugLog(className, "createRegionEndpointMap", "", "", "Amazon Cloudwatch Region-Endpoint map = " + regionEndpointMap);
  				return true;
  			}
  			BufferedReader reader = new BufferedReader(new FileReader(config.getRegionEndpointFile()));
  			String line;
  			String keyType[];

  			while ((line = reader.readLine()) != null) {
  				if (!line.startsWith("#") && line.trim().length() != 0) {
  					// The limit of 2 keeps any later '=' in the value, so "a=b=c" gives key "a"
  					// and value "b=c"; a line with no '=' is skipped.
  					keyType = line.split("=", 2);
  					if (keyType.length == 2) {
  						// Putting in Map
  						regionEndpointMap.put(keyType[0].trim(), keyType[1].trim());
  					}
  				}
  			}
  			if (cmonLog.debugLevel >= CmonLog.INFO)
  				cmonLog.debugLog(className, "createRegionEndpointMap", "", "", "Amazon Cloudwatch Region-Endpoint map = " + regionEndpointMap);
  			reader.close();
  			return true;
  		} catch (Exception e) {
  			cmonLog.stackTraceLog(className, "createRegionEndpointMap", "", "", "Unable to create RegionEndpointMap from Property file = " + config.getRegionEndpointFile(), e);
  			return false;
  		}
  	}
  	
  }
  
  /**
   * This function is use to start executor service for querying Cloudwatch data
   */
  protected abstract void initializeExecuterService();

  /**
	 * This function is used to get Amazon Cloudwatch Data 
	 * @return
	 */
	protected abstract boolean parseAndSetData();
	
  
  /**
   * Shutdown all thread executors
   */
  public void shutDownThreadExecutor(){
  	if (cmonLog.debugLevel >= CmonLog.INFO)
    cmonLog.debugLog(className, "shutDownThreadExecutor","", "",  "Closing executorService.");
    // The null check covers a subclass that never started its executor, and the isShutdown check
    // avoids a repeated shutdown.
    if (executorService != null && !executorService.isShutdown()) {
      executorService.shutdown();
    }
    // Each client bundle also owns an executor, which is stopped here.
    for (AmazonCloudwatchClientDto cwClientdto : cloudWatchClientList) {
      cwClientdto.shutDownThreadExecutor();
    }
  }
	
  /**
   * Method to create and get connection with Amazon Cloudwatch
   * @return
   */
  public synchronized AmazonCloudWatch getAWSCloudWatch(AmazonAccountConfig accountConfig) {
    AmazonCloudWatch cloudWatch = null;
    try {
    if(cmonLog.debugLevel > 0)
      cmonLog.debugLog(className, "getAWSCloudWatch", "", "", "Initiate connection for Account = " + accountConfig.getAccountName());
      // A new client is built on every call and none is cached; the region is not set here, and
      // the caller sets the endpoint.
      BasicAWSCredentials basicAWSCred = new BasicAWSCredentials(accountConfig.getAccessKeyID(), accountConfig.getSecretAccessKey());
      // The proxy branch is taken for any non-null host, even an empty one; the stored proxy
      // password is decrypted through cmonUtils first.
      if (accountConfig.getProxyhost() == null) {
        cloudWatch = new AmazonCloudWatchClient(basicAWSCred);
      } else {
        if(cmonLog.debugLevel>0)
          cmonLog.debugLog(className, "getAWSCloudWatch", "", "", "Initiate connection with proxy = " + accountConfig.getProxyhost());
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setProxyHost(accountConfig.getProxyhost());
        clientConfig.setProxyPort(accountConfig.getProxyPort());
        clientConfig.setProxyUsername(accountConfig.getProxyUserName());
        clientConfig.setProxyPassword(cmonUtils.decryptText(accountConfig.getProxyPassword()));
        cloudWatch = new AmazonCloudWatchClient(basicAWSCred, clientConfig);
      }
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAWSCloudWatch", "", "", "Connection Established with Account = " + accountConfig.getAccountName());
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getAWSCloudWatch", "", "", "Error to establish connection with Amazon Cloudwatch for Account = " + accountConfig.getAccountName(), ex);
    }
    // Returns null if building the client threw; updateCloudwatchClientConnection skips that
    // region.
    return cloudWatch;
  }

  /**
   * Method to store Cloudwatch information of specific namespace for all regions
   */
  protected synchronized boolean updateCloudwatchClientConnection() {
  	// The old clients are shut down and dropped first, so the list reflects only the current
  	// enabled accounts and regions.
  	for (AmazonCloudwatchClientDto cwClientdto : cloudWatchClientList) {
  		// Each old bundle's executor and both of its clients are shut down before the list is
  		// cleared, so a rebuild does not keep the old clients running.
  		cwClientdto.shutDownThreadExecutor();
  		cwClientdto.getAmazonCloudWatch().shutdown();
  		cwClientdto.getResourceGroupsTaggingAPI().shutdown();
  	}
  	cloudWatchClientList.clear();
  	
  	for(AmazonAccountConfig accountConfig : configFileParser.getAccountConfigList()){
  		// Accounts disabled by updateAccountConfiguration's namespace exclusion are skipped.
  		if(accountConfig.isDisable())
  			continue;
  		
  		for(String region : accountConfig.getRegionList()){
  			try{
            // Each region gets its own CloudWatch client, built from the same account credentials.
            AmazonCloudWatch cloudWatchObj = getAWSCloudWatch(accountConfig);
            BasicAWSCredentials basicAWSCred = new BasicAWSCredentials(accountConfig.getAccessKeyID(), accountConfig.getSecretAccessKey());
            AWSStaticCredentialsProvider credsProvider = new AWSStaticCredentialsProvider(basicAWSCred);
            // The tagging client gets its region from the builder, while the CloudWatch client's
            // region comes from the endpoint map below.
            AWSResourceGroupsTaggingAPI resourceGrpTaggingAPIObj = AWSResourceGroupsTaggingAPIClientBuilder.standard().withRegion(region).withCredentials(credsProvider).build();

  	   		// A region is skipped when no CloudWatch client could be built.
  	   		if(cloudWatchObj == null)
  	   			continue;
  	   		

  	   		// The region name must appear in the endpoint file, because the endpoint is looked up
  	   		// by it.
  	   		cloudWatchObj.setEndpoint(regionEndpointMap.get(region));

      		AmazonCloudwatchClientDto dto = new AmazonCloudwatchClientDto();
      		dto.setAccountName(accountConfig.getAccountName());
      		dto.setRegion(region);
      		dto.setAmazonCloudWatch(cloudWatchObj);
      		dto.setResourceGroupsTaggingAPI(resourceGrpTaggingAPIObj);
      		
      		cloudWatchClientList.add(dto);
  			}catch(Exception e){
  	  		// A failure in one region is logged, and the loop goes on with the other regions and
  	  		// accounts.
  	  		cmonLog.stackTraceLog(className, "updateCloudwatchClientConnection", "", "", "Exception occured for Account = " + accountConfig.getAccountName() + ", Region = " + region, e);
  			}
  		}
  	}
  	// False when no pair produced a client, including when every account is disabled or none is
  	// configured.
  	if(cloudWatchClientList.size() == 0)
  		return false;
  	
  		return true;
  }
  
  /**
   * Method to check tag with resource Id
   * @param resourceGrpTaggingAPIObj
   */
  public void tagResourceMapping(AWSResourceGroupsTaggingAPI resourceGrpTaggingAPIObj){
  	// For each resource type key in the parser's tags map, pages through GetResources and records
  	// the tags of every returned resource. Any exception logs only its message and stops the walk;
  	// pages already read stay in resourceIDvsTagListMap.
  	try{
  	  if(cmonLog.debugLevel >= CmonLog.INFO)
  	  	cmonLog.debugLog(className, "tagResourceMapping", "", "", "Method Called.");
  	  
  	  if(configFileParser.getTagsMap() != null && configFileParser.getTagsMap().size() > 0) {
  	    for(String resourceName : configFileParser.getTagsMap().keySet()){
  	      String paginationToken = null;
  	      do {
  	        // The first request has a null token and so asks for the first page.
  	        GetResourcesRequest tagResourceRequest = new GetResourcesRequest().withResourceTypeFilters(resourceName).withPaginationToken(paginationToken);
  	        GetResourcesResult tagResourceResp = resourceGrpTaggingAPIObj.getResources(tagResourceRequest);
  	        List<ResourceTagMapping> tagResourceMappingList = tagResourceResp.getResourceTagMappingList();
  	        extractResourceIds(tagResourceMappingList);
  	        // A null or empty token ends paging for this resource type.
  	        paginationToken = tagResourceResp.getPaginationToken();
  	      } while (paginationToken != null && !paginationToken.isEmpty());
  	    }	
  	  } else{
  	    if(cmonLog.debugLevel >= CmonLog.INFO)
  	      cmonLog.debugLog(className, "tagResourceMapping", "", "", "No instance found for resource name = " + config.getAwsNamespace());
  	  }
  	} catch(Exception e){
  		cmonLog.errorLog(className, "tagResourceMapping", "", "", "Exception occured for NameSapce = " + config.getAwsNamespace() +", Message =" + e.getMessage());
  	}
  }
  
  /**
   * Method to map each resource Id to its tag list
   * @param tagResourceMappingList
   */
	private void extractResourceIds(List<ResourceTagMapping> tagResourceMappingList) {
    // The new tag list replaces any earlier one for the same id, so ARNs that end in the same id
    // share one entry.
    for (ResourceTagMapping resourceTagMapping : tagResourceMappingList) {
      String resourceId = extractResourceIdFromArn(resourceTagMapping.getResourceARN());
      resourceIDvsTagListMap.put(resourceId, resourceTagMapping.getTags());
    }
  }
  
	/**
	 * Method to get resource Id from last part of ARN
	 * @param arn
	 * @return
	 */
  private String extractResourceIdFromArn(String arn) {
    // For example, "arn:aws:ec2:us-east-1:123456789012:instance/i-0abc" has last part
    // "instance/i-0abc", which gives "i-0abc"; a last part with no slash is returned whole.
    String[] arnParts = arn.split(":");
    String resourceIDPart = arnParts[arnParts.length - 1];
    if (resourceIDPart.contains("/")) {
      return resourceIDPart.substring(resourceIDPart.lastIndexOf("/") + 1);
    } else {
      return resourceIDPart;
    }
	} 
  
  /**
   * Method to create GetMetricStatisticsRequest
   * @param metric
   * @param statisticsType
   * @return
   */
  protected GetMetricStatisticsRequest createGetMetricStatisticsRequest(Metric metric, String statisticsType){
  	// The request covers a 5-minute window that ends delayTime minutes before the current UTC
  	// time, with 60-second periods, so it returns up to five datapoints. With delay 10 at 12:00
  	// the window is 11:45 to 11:50.
  	if(cmonLog.debugLevel > 0)
  		cmonLog.debugLog(className, "createGetMetricStatisticsRequest", "", "", "Metric = " + metric + ", statisticsType = " + statisticsType);
  	
  	return new GetMetricStatisticsRequest()
      .withStartTime(DateTime.now(DateTimeZone.UTC).minusMinutes(config.getDelayTime() + 5).toDate())
      .withNamespace(metric.getNamespace())
      .withDimensions(metric.getDimensions())
      .withPeriod(60)
      .withMetricName(metric.getMetricName())
      .withStatistics(statisticsType)
      .withEndTime(DateTime.now(DateTimeZone.UTC).minusMinutes(config.getDelayTime()).toDate());
  }
  
  /**
   * Method to compare Data point to get latest data point among list of data points
   *
   */
  private class DatapointComparator implements Comparator<Datapoint> {
    /**
     * Orders datapoints newest first, with a null datapoint or null timestamp placed last. A
     * datapoint at 10:01 compared with one at 10:03 gives a positive result, so 10:03 comes first.
     */
    public int compare(Datapoint datapoint1, Datapoint datapoint2) {
      if (getTimestamp(datapoint1) == null && getTimestamp(datapoint2) == null){
        return 0;
      }else if (getTimestamp(datapoint1) == null && getTimestamp(datapoint2) != null){
        return 1;
      }else if (getTimestamp(datapoint1) != null && getTimestamp(datapoint2) == null){
        return -1;
      }
      // Negating the natural Date order gives the descending order.
      return -1 * getTimestamp(datapoint1).compareTo(getTimestamp(datapoint2));
    }
    private Date getTimestamp(Datapoint datapoint) {
      return datapoint != null ? datapoint.getTimestamp() : null;
    }
  }
  
  /**
   * Method to get latest data point.
   * @param DataPointList
   * @return
   */
  protected Datapoint getLatestDatapoint(List<Datapoint> DataPointList) {
  	if(cmonLog.debugLevel > 0)
  		cmonLog.debugLog(className, "getLatestDatapoint", "", "", "datapoints = " + DataPointList);
  	
    // Null for a null or empty list. Otherwise the caller's list is sorted in place with
    // DatapointComparator, and its first element, the newest, is returned; a single-element list
    // is returned without sorting.
    Datapoint latestDatapoint = null;
    if (DataPointList != null && !DataPointList.isEmpty()) {
      if (DataPointList.size() > 1) {
      	Collections.sort(DataPointList, new DatapointComparator());
      }
      //get latest data point
      latestDatapoint = DataPointList.get(0);
    }
    return latestDatapoint; 
  }
  
  /**
   * Metode to get data point value as per configured statistic type
   * @param datapoint
   * @return
   */
  public static Double getDatapointValue(Datapoint datapoint, String statisticType) {
    // Matches the statistic name case-insensitively, and any other name gives NaN. Unboxing throws
    // a NullPointerException if the datapoint lacks the requested statistic or is null.
    double datapointValue = Double.NaN;
    if(statisticType.equalsIgnoreCase("Average")) {
    	datapointValue = datapoint.getAverage();
    }else if(statisticType.equalsIgnoreCase("Sum")) {
    	datapointValue = datapoint.getSum();
    }else if(statisticType.equalsIgnoreCase("Minimum")) {
    	datapointValue = datapoint.getMinimum();
    }else if(statisticType.equalsIgnoreCase("Maximum")) {
    	datapointValue = datapoint.getMaximum();
    }else if(statisticType.equalsIgnoreCase("SampleCount")) {
    	datapointValue = datapoint.getSampleCount();
    }
    return datapointValue;
  }
  
 /**
  * Method to generate data into a buffer
  */
	public ArrayList<String> generateMetricData() {
		// Builds one message per entry in vectorDataMap. A vector seen for the first time gets a
		// new id and the line "id:name|[tagLine|]data", and a known vector sends "id|data". Delete
		// messages from monitorObj are added at the end, and null is returned if anything throws.
		try {
			// Create data Buffer
			Set<String> currentVectors = new HashSet<String>();
			Iterator<Map.Entry<String, Model>> it = vectorDataMap.entrySet().iterator();
			ArrayList<String> sendMessageList = new ArrayList<String>(); // contains message which are to be send towards NDE
			String vectorName;
			Model model;
			while (it.hasNext()) {
				Map.Entry<String, Model> pairs = (Map.Entry<String, Model>) it.next();
				String tempvectorName = pairs.getKey(); // to get vector name
				// Symbols are replaced before the custom_monitor check and before prefixing, so
				// both act on the replaced name.
				vectorName = cmonUtils.getReplacedCharString(tempvectorName, config.getVectorReplaceSymbols());
				model = (Model) pairs.getValue(); // to get model object for getting data
				// custom_monitor entries get no id and send their printResult text as it is.
				if (!vectorName.equalsIgnoreCase("custom_monitor")) { // if vector is not CUSTOM_MONITOR
				  if(config.getVectorPrefix() != null && !config.getVectorPrefix().equals("")){
	          // For example, prefix "aws", separator ">" and name "i-1" give "aws>i-1"; with an
	          // empty or null prefix the name is left alone.
	          vectorName = config.getVectorPrefix() + config.getVectorSeperator() + vectorName;
	        }
					if (!currentVectors.contains(vectorName)) {
						currentVectors.add(vectorName);
					}
					// vector got tags for the first time: delete old vector so it is added again with its tag line
					if (tagVecMap.get(vectorName) != null && tagVecMap.get(vectorName).isFirstTime()) {
						// Clearing the flag makes this delete-and-re-add happen only once for each
						// TagInfo.
						tagVecMap.get(vectorName).setFirstTime(false);
						if (vecSeqMap.get(vectorName) != null) {
							// The delete uses the old id, for example "DELETE_VECTOR|5:name".
							// Removing the entry makes the next block give the vector a new id and
							// send its tag line.
							sendMessageList.add("DELETE_VECTOR|" + vecSeqMap.get(vectorName) + ":" + vectorName + "\n");
							vecSeqMap.remove(vectorName);
						}
					}
					if (vecSeqMap.get(vectorName) == null) {
						// Post-increment, so the first vector gets id 0; with a count of 7 the
						// vector gets 7 and the count becomes 8.
						vecSeqMap.put(vectorName, vecSeqCount++);
						if (tagVecMap.get(vectorName) != null) {
							sendMessageList.add(vecSeqMap.get(vectorName) + ":" + vectorName + "|" + tagVecMap.get(vectorName).getTagLine() + "|" + model.printResult());
						} else {
							sendMessageList.add(vecSeqMap.get(vectorName) + ":" + vectorName + "|" + model.printResult());
						}
					} else {
						// A known vector sends only its id and the data.
						sendMessageList.add(vecSeqMap.get(vectorName) + "|" + model.printResult());
					}
				} else { // if vector is CUSTOM_MONITOR
					sendMessageList.add(model.printResult());
				}
			}
			// code to create delete vector message
			ArrayList<String> deleteVecList = monitorObj.getDeleteVectorsFromSample(vecSeqMap, currentVectors , nanMetricCount());
			if (deleteVecList != null) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "generateMetricData", "", "", "Sending delete vector messsage = " + deleteVecList);
				sendMessageList.addAll(deleteVecList);
			}
			return sendMessageList;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception occured.", ex);
			// Failure returns null, not an empty list.
			return null;
		}
	}
	
	/**
	 * Method to get nan metric count
	 * @return
	 */
	private int nanMetricCount(){
		// Counts the configured metrics whose metricMode is true, which is the default in
		// AmazonCloudwatchMetricsDTO.
		int metricCount = 0;
		for(AmazonCloudwatchMetricsDTO metricsDTO : configFileParser.getMetricConfigMap().values()){
			if(metricsDTO.isMetricMode()){
				metricCount++;
			}
		}
		return metricCount;
	}
	
	/**
	 * Inner class to get Tag Information
	 */
	public class TagInfo {
		/**
		 * Starts true, so the first generateMetricData pass that sees this tag info deletes and
		 * re-adds the vector with its tag line.
		 */
		private boolean isFirstTime = true;
		
		private String tagLine;
		
		public TagInfo(String tagLine) {
			this.tagLine  = tagLine;
		}
		
		public boolean isFirstTime() {
			return isFirstTime;
		}

		public void setFirstTime(boolean isFirstTime) {
			this.isFirstTime = isFirstTime;
		}

		public String getTagLine() {
			return tagLine;
		}

		/**
		 * Changing the tag line does not reset isFirstTime, so the new line is not re-sent for a
		 * vector that already has an id.
		 */
		public void setTagLine(String tagLine) {
			this.tagLine = tagLine;
		}
		
	}
}
