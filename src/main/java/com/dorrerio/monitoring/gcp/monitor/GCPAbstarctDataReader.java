/*
 * Loads GCP metric definitions from a JSON config file, picks a response parser for the stats
 * type, and turns parsed per-vector results into text sample lines. A caller runs initialize
 * first, which sets the shared fields, loads metricDetailList and builds one parser. A subclass's
 * parseAndSetData then refills vectorDataMap each cycle, and generateMetricData reads that map to
 * emit lines. indexResultMap and delVecMap outlive cycles, so vector ids and delete counts carry
 * over from one call to the next. getCurrTimeInZuluForm and getJSONObject are helpers that
 * subclasses use when building requests and reading responses.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Subclasses supply parseAndSetData, which must fill vectorDataMap from API responses using the
 * parser that initialize created.
 */
abstract class GCPAbstarctDataReader
{
  /**
   * A subclass may declare its own className field, which hides this one; methods defined here
   * still log under this value.
   */
  protected String className = "GCPAbstarctDataReader";
  protected CmonLog cmonLog;
  private CmonUtils cmonUtils;
  private CmonConfig cmonConfig;
  // ExecutorService Store available Thread Pool
  ExecutorService threadExecuter;

  /**
   * Seconds by which getCurrTimeInZuluForm shifts the time back for the stats types it lists; it
   * is multiplied by 1000 there.
   */
  protected long timeDelay;
  GCPBigqueryDataParser bigQueryDataParser;
  protected String statsType, GCPProjectID;
  /**
   * Poll interval in milliseconds; initialize derives intervalInSec from it, and that value is the
   * default alignPeriod for each metric.
   */
  protected long interval;
  /**
   * Stays 60 until initialize recomputes it from interval.
   */
  protected int intervalInSec;
  private String strVectorSeparator;
  protected GCPPubSubDataParser pubSubDataParser;
  protected GCPComponentDataParser componentDataParser;
  GCPBigtableDataParser dataParser;
  boolean configfileStatus;
  private String configFilePath;
  /**
   * Next id to hand out; it starts at 0 and is incremented once for each vector name that
   * generateMetricData sees for the first time.
   */
  private int vecSeqId;
  /**
   * A delete string is emitted only after it has been counted more than this many times; see
   * generateMetricData.
   */
  private byte delVecCount;
  protected String subStatType;
  
  
  /**
   * Holds one entry per config array element that loaded; loadbMetricFromConfig only appends to
   * it.
   */
  protected ArrayList<MetricsConfigProp> metricDetailList;
  /**
   * Maps each vector name to its parsed model for the current cycle; the subclass fills it and
   * generateMetricData reads it.
   */
  protected HashMap<String, GCPModel> vectorDataMap ;
  /**
   * Maps each vector name to the numeric id it was first emitted with; it is kept across cycles so
   * later lines can carry only the id.
   */
  private HashMap<String, Integer> indexResultMap;
  /**
   * Maps each delete string to the number of times it has been returned; this holds back emitting
   * deletions.
   */
  HashMap<String, Integer>  delVecMap ;

  protected abstract boolean parseAndSetData(String accessToken);
  
  
  GCPAbstarctDataReader()
  {
	  metricDetailList = new ArrayList();
	  this.vectorDataMap = new HashMap();
	  this.indexResultMap = new HashMap();
	  this.delVecMap = new HashMap<>();
	  this.statsType = null;
	  this.GCPProjectID = null;
	  this.interval = 0;
	  this.intervalInSec = 60;
	  this.threadExecuter  = null;
	  this.cmonLog = null;
	  this.cmonConfig = null;
	  this.dataParser = null;
	  this.bigQueryDataParser = null;
	  this.configfileStatus = false;
	  this.configFilePath = null;
	  this.strVectorSeparator = null;
	  this.subStatType = null;
	  
	  
  }
 
  /**
   * Stores the settings, loads metric definitions, and then creates the parser for the stats type.
   * The fields must be set before the loader and getCurrTimeInZuluForm run, because both read
   * statsType, intervalInSec and timeDelay. The parser is created even when loading fails, and the
   * load result is what gets returned.
   */
  boolean initialize(CmonLog cmonLog, CmonUtils cmonUtils, long timeDelay, String statsType, long interval, String ProjectID, String strVectorSeparator, CmonConfig cmonConfig, String configFilePath, byte delVecCount, String subStatType) 
  {
	  this.cmonLog = cmonLog;
	  this.cmonUtils = cmonUtils;
	  this.timeDelay = timeDelay;
	  this.statsType = statsType;
	  this.interval = interval;
	  // The cast applies to interval before the division, so 60000 ms gives 60 and any value under
	  // 1000 ms gives 0.
	  this.intervalInSec = (int)this.interval/1000;
	  this.GCPProjectID = ProjectID;
	  this.strVectorSeparator = strVectorSeparator;
	  this.cmonConfig = cmonConfig;
	  this.configFilePath = configFilePath;
	  this.delVecCount = delVecCount;
	  this.subStatType = subStatType;
	  
	  configfileStatus = loadbMetricFromConfig();
	  
	  
    // Pub/Sub types get a parser with no start time, and the four BigQuery types get one seeded
    // with the current, possibly delayed, UTC time. Every other stats type gets the component
    // parser.
    if(statsType.equalsIgnoreCase("pubsub_subscription") || statsType.equalsIgnoreCase("pubsub_topic") || statsType.equalsIgnoreCase("bigquery_global") || statsType.equalsIgnoreCase("bigquery_global_ex") || statsType.equalsIgnoreCase("bigquery_dataset") || statsType.equalsIgnoreCase("bigquery_dataset_ex"))
    {
	    if(statsType.equalsIgnoreCase("pubsub_subscription") || statsType.equalsIgnoreCase("pubsub_topic"))
	    	pubSubDataParser = new GCPPubSubDataParser(cmonLog, strVectorSeparator);
	    
	    else if(statsType.equalsIgnoreCase("bigquery_global") || statsType.equalsIgnoreCase("bigquery_dataset") || statsType.equalsIgnoreCase("bigquery_global_ex") || statsType.equalsIgnoreCase("bigquery_dataset_ex"))
	    	bigQueryDataParser = new GCPBigqueryDataParser(cmonLog, getCurrTimeInZuluForm(), strVectorSeparator);
	}  
	    
    else
    {
    	componentDataParser = new GCPComponentDataParser(cmonLog, getCurrTimeInZuluForm(), strVectorSeparator);
    }
    return configfileStatus;
  }

  /**
   * Reads the metric config and appends one MetricsConfigProp per array element, returning true
   * only when the whole array was read. A plain entry missing GRAPH_NAME, id, url or align, or a
   * component entry with no url, stops the load with false and leaves earlier entries in the list.
   * A non-numeric number or an absent array throws, is caught, and also gives false.
   */
  private boolean loadbMetricFromConfig()
  {
    cmonLog.debugLog(className, "loadbMetricFromConfig", "", "", "Method called , stats type = " + statsType);
    try
    {
      JSONParser recordParser = new JSONParser();
      JSONObject jRecordObject = null;
      JSONArray jMetricArray = null;
      
      String metricConfFile = null;
      // An explicit path wins. Otherwise the file under the work path's bin folder is chosen by
      // stats type: the BigQuery types read one file and every other type reads the other.
      if(configFilePath != null)
    	metricConfFile = configFilePath;
      
      else if(statsType.equalsIgnoreCase("bigquery_dataset") || statsType.equalsIgnoreCase("bigquery_dataset_ex") || statsType.equalsIgnoreCase("bigquery_global") || statsType.equalsIgnoreCase("bigquery_global_ex"))
      	metricConfFile = CmonConfig.getCmonWorkPath() + "/bin/gcp_bigquery_metrics.json";
      
      else	  	  
    	metricConfFile = CmonConfig.getCmonWorkPath() + "/bin/gcp_component_metrics.json";
      
      cmonLog.debugLog(className, "loadbMetricFromConfig", "", "", "Metric Config Path = " + metricConfFile + ", state type = " + statsType);
      File nfMetricFile = new File(metricConfFile);

      if(!nfMetricFile.exists() || nfMetricFile.isDirectory())
      {
        cmonLog.debugLogAlways(className, "loadbMetricFromConfig", "", "", "gcp_component_metrics.json file not exist or directory. So closing monitor for state type = " + statsType);
        cmonLog.errorLog(className, "loadbMetricFromConfig", "", "", "gcp_component_metrics.json file not exist or directory. So closing monitor for state type = " + statsType);
        return false;
      }
      try(FileReader metricReader = new FileReader(nfMetricFile))
      {
        jRecordObject = (JSONObject)recordParser.parse(metricReader);
      }
      JSONObject metricsPropJSON = null;
      // bigquery_global_ex reads the array keyed by subStatType instead of the stats type, so one
      // file can hold several sub-lists.
      if(statsType.equalsIgnoreCase("bigquery_global_ex"))
    	  jMetricArray = (JSONArray)jRecordObject.get(subStatType);
      else
    	  jMetricArray = (JSONArray)jRecordObject.get(statsType);

      MetricsConfigProp metricConfig = null;
      Iterator metricIterator = jMetricArray.iterator();

      String Url = null;
      String align = null;
      String graphName = null;
      int id;
      
      while(metricIterator.hasNext())
      {
        metricsPropJSON = (JSONObject)metricIterator.next();

        // A null element is logged and skipped instead of failing the load.
        if(metricsPropJSON == null)
        {
          cmonLog.errorLog(className, "loadbMetricFromConfig", "", "", "metricsPropJSON is null");
          continue;
        }

        cmonLog.debugLog(className, "loadbMetricFromConfig", "", "", "Metric property json Object : " + metricsPropJSON);
        
        boolean componentURL = false;	//this flag used for components metric data
        // These defaults apply when an entry leaves a setting out: no scaling, enabled, every
        // sample, and an align period equal to the poll interval in seconds, such as 60 for a
        // 60000 ms interval.
        int multiplyBy = 1;
        int divideBy = 1;
        boolean disbable = false;
        boolean pickLastSample = false;
        String alignPeriod = String.valueOf(intervalInSec);
        
        // Only an explicit isComponentURL value marks an entry as a component group; parseBoolean
        // reads any text other than true, in any case, as false.
        if(metricsPropJSON.get("isComponentURL") != null)
    		componentURL = Boolean.parseBoolean(metricsPropJSON.get("isComponentURL").toString());
          
        metricConfig = new MetricsConfigProp(componentURL);

        // A plain entry describes exactly one graph with its own url and align.
        if(!componentURL)
        {
	        if(metricsPropJSON.get("GRAPH_NAME") == null || metricsPropJSON.get("GRAPH_NAME").toString().equalsIgnoreCase("") ||
	           metricsPropJSON.get("id") == null || metricsPropJSON.get("id").toString().equalsIgnoreCase("") ||
	           metricsPropJSON.get("url") == null || metricsPropJSON.get("url").toString().equalsIgnoreCase("") ||
	           metricsPropJSON.get("align") == null || metricsPropJSON.get("align").toString().equalsIgnoreCase(""))
	        {
	          cmonLog.errorLog(className, "loadbMetricFromConfig", "", "", "One of the property(GRAPH_NAME, id, url, align, disable) is not available or null for object = " + metricsPropJSON);
	          return false;  
	        }
	        
	        if(metricsPropJSON.get("multiplyBY") != null && !metricsPropJSON.get("multiplyBY").toString().equalsIgnoreCase(""))
	        	multiplyBy = Integer.parseInt(metricsPropJSON.get("multiplyBY").toString());
	        if(metricsPropJSON.get("divideBy") != null && !metricsPropJSON.get("divideBy").toString().equalsIgnoreCase(""))
	        	divideBy = Integer.parseInt(metricsPropJSON.get("divideBy").toString());
	        
	        if(metricsPropJSON.get("disable") != null && !metricsPropJSON.get("disable").toString().equalsIgnoreCase(""))
	        	disbable = Boolean.parseBoolean(metricsPropJSON.get("disable").toString().trim());
	        
	        if(metricsPropJSON.get("pickLastSample") != null && !metricsPropJSON.get("pickLastSample").toString().equalsIgnoreCase(""))
	        	pickLastSample = Boolean.parseBoolean(metricsPropJSON.get("pickLastSample").toString().trim());
	        
	        if(metricsPropJSON.get("alignPeriod") != null && !metricsPropJSON.get("alignPeriod").toString().equalsIgnoreCase(""))
	        	alignPeriod = metricsPropJSON.get("alignPeriod").toString();
	        
          Url = metricsPropJSON.get("url").toString().trim();
          align = metricsPropJSON.get("align").toString().trim();
          graphName = metricsPropJSON.get("GRAPH_NAME").toString().trim();
          
          metricConfig.setUrl(Url);
          metricConfig.setAlign(align);
          id = Integer.parseInt(metricsPropJSON.get("id").toString().trim());
          
          metricConfig.addGraph(graphName, id, multiplyBy, divideBy, disbable, pickLastSample,alignPeriod);
        }
        
        else
        {
        	// A component entry shares one url across the graphs in its Component_metrics array.
        	// That array must be present, or the iterator call throws and the load returns false.
        	if(metricsPropJSON.get("url") == null || metricsPropJSON.get("url").toString().equalsIgnoreCase(""))
        	{
	        	cmonLog.debugLogAlways(className, "loadbMetricFromConfig", "", "", "URL not found for state type = " + statsType);
	        	cmonLog.errorLog(className, "loadbMetricFromConfig", "", "", "URL not found for state type = " + statsType);
	        	return false;
        	}
        	
        	Url = metricsPropJSON.get("url").toString().trim();
        	metricConfig.setUrl(Url);
        	
        	JSONArray componentMetricsJSON = (JSONArray)metricsPropJSON.get("Component_metrics");
        	Iterator componentMetricsIterator = componentMetricsJSON.iterator();
        	
        	while(componentMetricsIterator.hasNext())
        	{
        		JSONObject componentMetricsProp;
        		componentMetricsProp = (JSONObject)componentMetricsIterator.next();
        		
        		 if(componentMetricsProp.get("GRAPH_NAME") == null || componentMetricsProp.get("GRAPH_NAME").toString().equalsIgnoreCase("") ||
        			componentMetricsProp.get("id") == null || componentMetricsProp.get("id").toString().equalsIgnoreCase("")) 
        		 {
        			 cmonLog.errorLog(className, "loadbMetricFromConfig", "", "", "One of the property(GRAPH_NAME, id) is null");
        			 // Unlike a plain entry, a component graph missing GRAPH_NAME or id is skipped
        			 // and the rest of the group still loads.
        			 continue;
        		 }
        		// Each component metric starts from the defaults; a setting it leaves out is not
        		// taken from the metric before it.
        		multiplyBy = 1; divideBy = 1; disbable = false; pickLastSample = false;
        		if(componentMetricsProp.get("multiplyBY") != null && !componentMetricsProp.get("multiplyBY").toString().equalsIgnoreCase(""))
 		        	multiplyBy = Integer.parseInt(componentMetricsProp.get("multiplyBY").toString());
 		        if(componentMetricsProp.get("divideBy") != null && !componentMetricsProp.get("divideBy").toString().equalsIgnoreCase(""))
 		        	divideBy = Integer.parseInt(componentMetricsProp.get("divideBy").toString());
 		        
 		       if(componentMetricsProp.get("disable") != null && !componentMetricsProp.get("disable").toString().equalsIgnoreCase(""))
		        	disbable = Boolean.parseBoolean(componentMetricsProp.get("disable").toString().trim());
		        
		        if(componentMetricsProp.get("pickLastSample") != null && !componentMetricsProp.get("pickLastSample").toString().equalsIgnoreCase(""))
		        	pickLastSample = Boolean.parseBoolean(componentMetricsProp.get("pickLastSample").toString().trim());

		        // The align period is read from the enclosing entry, not from the component
		        // object, so all graphs of one group share it.
		        if(metricsPropJSON.get("alignPeriod") != null && !metricsPropJSON.get("alignPeriod").toString().equalsIgnoreCase(""))
		        	alignPeriod = metricsPropJSON.get("alignPeriod").toString();
		        
 		        graphName = componentMetricsProp.get("GRAPH_NAME").toString().trim();
 		        id = Integer.parseInt(componentMetricsProp.get("id").toString().trim());
        		 metricConfig.addGraph(graphName, id, multiplyBy, divideBy, disbable, pickLastSample,alignPeriod);
        	}
        }        
        cmonLog.debugLog(className, "loadbMetricFromConfig", "", "", "Graph Metric " + metricConfig);
        // Entries are added in file order, and subclasses build their requests in that same order.
        this.metricDetailList.add(metricConfig);
      }
      return true;
    }
    catch(Exception ex)
    {
      // Parse errors, cast failures and bad numbers all end here with false.
      cmonLog.debugLogStackTrace(className, "loadbMetricFromConfig", "", "", "Exception in retriving data from metrics_conf file ", ex);
      return false;
    }
  }
  
  /**
   * Calls shutdown, which stops the pool from accepting new tasks and lets submitted ones finish
   * without waiting for them; the field stays set.
   */
  public void shutDownExecutor()
  {
	  if(this.threadExecuter != null)
	  {
		  this.threadExecuter.shutdown();
	  }
  }
  
  /**
   * Formats the current UTC time with milliseconds and a literal Z, shifted back by timeDelay
   * seconds for the listed stats types; it returns null if anything throws.
   */
  protected String getCurrTimeInZuluForm()
  {
    cmonLog.debugLogAlways(className, "getCurrTimeInZuluForm", "", "", " Method Called.");
    String timeStampZuluFormat = null;
    try
    {
      GregorianCalendar currentTime = null;
      SimpleDateFormat sdf;

      TimeZone tz = TimeZone.getTimeZone("UTC");
      sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      sdf.setTimeZone(tz);
      currentTime = new GregorianCalendar(tz);
      // For these types a timeDelay of 120 moves the time back 120000 ms, so a 12:05:00.000 clock
      // yields 12:03:00.000Z. Other types use the unshifted time.
      if(statsType.equalsIgnoreCase("bigtable_cluster") || statsType.equalsIgnoreCase("bigquery_global") || statsType.equalsIgnoreCase("bigquery_dataset") || statsType.equalsIgnoreCase("bigquery_dataset_ex") || statsType.equalsIgnoreCase("bigquery_global_ex") 
    	 || statsType.equalsIgnoreCase("storage_stats") || statsType.equalsIgnoreCase("pubsub_subscription") || statsType.equalsIgnoreCase("pubsub_topic") || statsType.equalsIgnoreCase("dataproc_custom_hdfs_yarn") || statsType.equalsIgnoreCase("compute_engine")
    	 || statsType.equalsIgnoreCase("cloud_sql") || statsType.equalsIgnoreCase("dataflow") || statsType.equalsIgnoreCase("datastore") || statsType.equalsIgnoreCase("agent_cpu_load") || statsType.equalsIgnoreCase("agent_cpu_usage")
    	 || statsType.equalsIgnoreCase("agent_disk") || statsType.equalsIgnoreCase("spanner_method") || statsType.equalsIgnoreCase("spanner_node") || statsType.equalsIgnoreCase("spanner_system"))
      { 
    	  currentTime.setTimeInMillis((currentTime.getTimeInMillis() - (timeDelay*1000)));
      }
      timeStampZuluFormat = sdf.format(currentTime.getTime());
      cmonLog.debugLogAlways(className, "getCurrTimeInZuluForm", "", "", "Current time in Zulu format =  " + timeStampZuluFormat );
    }
    catch(Exception ex)
    {
      timeStampZuluFormat = null;
      cmonLog.stackTraceLog(className, "getCurrTimeInZuluForm", "", "", "Exception in ", ex);
    }
    return timeStampZuluFormat;
  }
  
  /**
   * Parses a response string into a JSONObject and tolerates text before the first brace or after
   * the last one. It returns null for null, blank, unparseable or non-object input.
   */
  protected JSONObject getJSONObject(String strJsonObj)
  {
    cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + strJsonObj);
    try
    {
      JSONParser jsonParser = new JSONParser();
      Object jsonObject = null;

      if(strJsonObj == null || strJsonObj.trim().equals(""))
      {
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }
      
      if(!strJsonObj.endsWith("\n"))
      	strJsonObj += "\n";
      
      String openBraket = "{";
      String closeBraket = "}";        
      // A newline is ensured just above, so the text no longer ends with a closing brace and is
      // cut to run from the first '{' through the last '}'. With no '{' the substring call throws
      // and the catch returns null.
      if(!(strJsonObj.startsWith(openBraket) && strJsonObj.endsWith(closeBraket)))
        strJsonObj =   strJsonObj.substring(strJsonObj.indexOf(openBraket), strJsonObj.lastIndexOf(closeBraket)+1);
        
      
      // A JSON array or scalar fails this cast, is caught, and gives null.
      jsonObject = (JSONObject)jsonParser.parse(strJsonObj);
      cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + (JSONObject)jsonObject);

      return (JSONObject)jsonObject;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
      return null;
    }
  }
  
  /**
   * Builds one text line per vector in vectorDataMap, plus at most one delete line, and returns
   * them. The list is empty when the map is empty, and the method returns null on any exception.
   */
  protected ArrayList<String> generateMetricData()
  {
    cmonLog.debugLog(className, "generateMetricData", "", "", "method called.");
    ArrayList<String> metricData = new ArrayList();
    try
    {
      //HashMap containing current vector
      HashMap<String, String> sampledVectors = new HashMap();
      String dataSample = "";
      
      if(vectorDataMap.size()>0)
      {
        Iterator<Map.Entry<String, GCPModel>> vector = vectorDataMap.entrySet().iterator();        
        while(vector.hasNext())
        {
          Map.Entry<String, GCPModel> vectorEntry = vector.next();
          String vectorName = vectorEntry.getKey();
          GCPModel modelObj = vectorEntry.getValue();
  
          if(!sampledVectors.containsKey(vectorName))
            sampledVectors.put(vectorName, "");
  
          // A vector's first line carries its new id and its name, for example '0:name|data',
          // while later cycles send only '0|data' for that same name.
          if(!indexResultMap.containsKey(vectorName))
          {
            indexResultMap.put(vectorName, vecSeqId++);
            dataSample =  indexResultMap.get(vectorName) + ":" + vectorName +  '|' + modelObj.printResult() + '\n';
          }
          else
          {
            dataSample =indexResultMap.get(vectorName) + "|" + modelObj.printResult() + '\n';
          }
          cmonLog.debugLog(className, "generateMetricData", "", "", "dataSample = " + dataSample);
          metricData.add(dataSample);	
        }
  
        // sampledVectors holds only this cycle's names, and indexResultMap holds every name that
        // has been given an id. Both are passed to cmonUtils, and its result, when non-empty, is
        // the candidate delete line.
        String deletedData = cmonUtils.getDeleteVectorsFromSample(indexResultMap, sampledVectors);
  
        //sending delete vector
        if(deletedData != null && !deletedData.equals(""))
        { 
          // A delete string is emitted only once its count exceeds delVecCount. With delVecCount 2
          // it is held back on its first and second appearance and sent on the third and every
          // later one, because nothing here resets the count.
          if(!delVecMap.containsKey(deletedData))
          {
            delVecMap.put(deletedData, 1);
          }
          else
          {
            delVecMap.put(deletedData, delVecMap.get(deletedData) + 1);
            if(delVecMap.get(deletedData) > delVecCount)
            {
              cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage for " + deletedData);
              metricData.add(deletedData);
            }
          }
        }		
      }
      else
      {
        cmonLog.errorLog(className, "generateMetricData", "", "", "Metrics are not found related toMonitor");
      }
      return metricData;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception in generating metrics data for state type =  " + statsType + " ,ProjectID = " + GCPProjectID + " ,Interval = " + interval, ex);
      return null;
    }
  }
}
