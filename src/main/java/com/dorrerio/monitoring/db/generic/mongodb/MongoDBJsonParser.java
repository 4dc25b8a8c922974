/*
 * Turns a MongoDB monitor configuration JSON string into a MongoDBConfiguration. It uses
 * json-simple to walk the tree and Gson for the metric-source block. A caller builds the parser
 * with the JSON text and a CmonLog, then calls monConfigJsonParser, which fills the config object
 * created in the constructor and returns it. The top level supplies vector column ids, a data
 * separator and a type. Each entry of the Queries array becomes a MongoDBQueryConfiguration
 * holding its query variants, an optional metric source and its metrics. Keys are read only when
 * present, and a parse or conversion failure is logged with the input and rethrown.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import com.google.gson.Gson;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MongoDBJsonParser {

	/**
	 * Used only as the class label passed to every log call.
	 */
	private String className = "MongoDBJsonParser";
  	/**
  	 * Created in each constructor and filled by monConfigJsonParser; because this same instance is
  	 * returned, a second call on one parser writes into the object returned before.
  	 */
  	private MongoDBConfiguration config = null;
    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    private String monConfigJson;
    private CmonLog cmonLog = null;
    
    public MongoDBJsonParser(CmonLog cmonLog)
    {
      this.cmonLog = cmonLog;
      config = new MongoDBConfiguration();
    }
    
    /**
     * Supplies the JSON text that monConfigJsonParser reads.
     */
    public MongoDBJsonParser(String monConfigJson, CmonLog cmonLog) throws Exception
    {
      this.monConfigJson = monConfigJson;
      this.cmonLog = cmonLog;
      config = new MongoDBConfiguration();
    }
  
  /*This function is used to parse the mongo monitor config json*/
  public MongoDBConfiguration monConfigJsonParser() throws Exception
  {
    // Returns null when the parse result is null, otherwise the filled config. A ParseException
    // from malformed text, a ClassCastException when a section has the wrong JSON shape, or a
    // NumberFormatException from a numeric field is logged with the input and rethrown.
    String methodName = "monConfigJsonParser";
    
    // The guard skips building the message, which embeds the whole JSON, unless debug logging is
    // on.
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
    {
      cmonLog.debugLog(className, methodName, "","","Method Called. monConfigJson = " + monConfigJson);
    }

    try
    {
      Gson gson = new Gson();
      
      JSONParser parser = new JSONParser();  
      // A top-level JSON array instead of an object fails the cast below with a
      // ClassCastException, which the catch logs and rethrows.
      Object obj = parser.parse(monConfigJson);
      JSONObject jsonObject = (JSONObject)obj;

      // A null parse result is logged and returns null rather than an empty config, so callers
      // must check for null.
      if(jsonObject == null)
      {
        cmonLog.errorLog(className, methodName, "","","monConfigJson = " + monConfigJson + " is not in JSON format");
        return null;
      }
    
      // "VecIdx" must be a JSON array; each element goes to the config as parsed (json-simple
      // yields whole numbers as Long), one call per element in array order.
      if(jsonObject.get("VecIdx") != null)
      {
        JSONArray vecColArray = (JSONArray)jsonObject.get("VecIdx");
        int size = vecColArray.size();
        
        for(int i = 0; i < size; i++)
        {
          config.setVecColID(vecColArray.get(i));  
        }
      }
    
      if(jsonObject.get("DataSep") != null)
      {
        config.setDataSeperator(jsonObject.get("DataSep").toString()); 
      }
    
      if(jsonObject.get("Type") != null)
      {
        config.setType(jsonObject.get("Type").toString());
      }
      
      if(jsonObject.get("Queries") != null)//Queries section
      {
        JSONArray queriesArray = (JSONArray)jsonObject.get("Queries");
        
        int size = queriesArray.size();
        
        // Each Queries entry gets its own MongoDBQueryConfiguration, which collects its query
        // variants, metric source and metrics before being handed to the config at the end of the
        // iteration.
        for(int i = 0; i < size; i++)
        {
          MongoDBQueryConfiguration queryConf = new MongoDBQueryConfiguration();
          
          JSONObject queriesObject = (JSONObject)queriesArray.get(i);
          
          // Here "Query" is an array of variant objects, while the "Query" key inside each variant
          // carries the query text itself.
          if(queriesObject.get("Query") != null) //Query section
          {
            JSONArray jsonQueryArray = (JSONArray)queriesObject.get("Query");
            
            for(int j = 0; j < jsonQueryArray.size(); j++)
            {
              JSONObject queryObject = (JSONObject)jsonQueryArray.get(j);
            
              MongoDBQueryInfo queryInfo = new MongoDBQueryInfo();
              
              // Numbers arrive as Long, so toString then parseInt turns "Min": 3 into 3; a
              // fractional value such as 3.5 becomes "3.5" and parseInt throws.
              if(queryObject.get("Min") != null)
              {
                queryInfo.setMinVer(Integer.parseInt(queryObject.get("Min").toString()));
              }
              
              if(queryObject.get("Max") != null)
              {
                queryInfo.setMaxVer(Integer.parseInt(queryObject.get("Max").toString()));
              }  
              
              if(queryObject.get("EveryTime") != null)
              {
                // Boolean.parseBoolean yields true only for "true" in any letter case, so a JSON
                // true gives true while "yes" or 1 gives false.
                queryInfo.setExecuteEveryTime(Boolean.parseBoolean(queryObject.get("EveryTime").toString()));
              }
              
              if(queryObject.get("ExcOnce") != null)
              {
                queryInfo.setExecuteOnce(Boolean.parseBoolean(queryObject.get("ExcOnce").toString()));
              }

              if(queryObject.get("Fltr") != null)
              {
                // The filter is kept as the raw JSONArray, with no conversion of its elements.
                queryInfo.setFilter((JSONArray)queryObject.get("Fltr"));
              }
              
              if(queryObject.get("ExecAt") != null)
              {
                queryInfo.setExecAt(queryObject.get("ExecAt").toString());
              }
                            
              if(queryObject.get("PQuery") != null)
              {
                queryInfo.setPredefinedQuery(queryObject.get("PQuery").toString());
              }

              if(queryObject.get("Query") != null)//this is actual query
              {
                queryInfo.setQuery(queryObject.get("Query").toString());
              }

              // Called once for every variant in the Query array.
              queryConf.setQueryInfo(queryInfo);
              
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
              {
                cmonLog.debugLog(className, methodName, "","","Query Configuration after parsing query= " + queryConf.toString());
              }
            }
          }    
                      
          /*******METRIC SOURCE SECTION AT QUERY LEVEL******/
          if(queriesObject.get("MetrcSrc") != null)//"MetricSources"
          {
            // Gson fills MongoDBMetricSourceInfo fields by matching key names to field names; the
            // JSONObject is turned back into text first because fromJson is given a string here.
            queryConf.setMetricSrcInfo(gson.fromJson(((JSONObject)queriesObject.get("MetrcSrc")).toJSONString(),MongoDBMetricSourceInfo.class));
            
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
            {
              cmonLog.debugLog(className, methodName, "","","Query Configuration after parsing  metric source= " + queryConf.toString());
            }
          }
          
          /*******METRICS SECTION AT QUERY LEVEL******/
          int nanValueCount = 0;
          
          // nanValueCount starts at zero for each Queries entry and counts the metrics whose
          // publish flag ends up true.
          if(queriesObject.get("Metrics") != null)//MetricsArray
          {
            JSONArray metricsArray = (JSONArray)queriesObject.get("Metrics");
            int metricsArraySize = metricsArray.size();
            
            for(int k = 0 ; k < metricsArraySize; k++)
            {
              JSONObject metricsObject = (JSONObject)metricsArray.get(k);
              MongoDBMetricInfo metricInfo = new MongoDBMetricInfo();
              
              if(metricsObject.get("Key") != null)//"Projection"
              {
                metricInfo.setKey(metricsObject.get("Key").toString());
              }
              
              if(metricsObject.get("DId") != null)//"DestinationId"
              {
                // Same Long-to-int conversion as "Min"; a fractional id throws
                // NumberFormatException.
                metricInfo.setDestinationId(Integer.parseInt(metricsObject.get("DId").toString()));
              }

              if(metricsObject.get("Enc") != null)//"Encode"
              {
                metricInfo.setEncode(Boolean.parseBoolean(metricsObject.get("Enc").toString()));
              }
              
              if(metricsObject.get("Dec") != null)//"Decode"
              {
                metricInfo.setDecode(Boolean.parseBoolean(metricsObject.get("Dec").toString()));
              }
              
              if(metricsObject.get("Agrthm") != null)//"Algorithm" in case of md5
              {
                metricInfo.setAlgorithm(metricsObject.get("Agrthm").toString());
              }
              
              if(metricsObject.get("MxSz") != null)//"maxSize" as convert to md5
              {
                metricInfo.setMaxSize(Integer.parseInt(metricsObject.get("MxSz").toString()));
              }
              
              if(metricsObject.get("AltVal") != null)//"AlternateValue"
              {
                metricInfo.setAlternateValue(metricsObject.get("AltVal").toString());
              }
              
              if(metricsObject.get("Desc") != null)//"Description"
              {
                metricInfo.setDesc(metricsObject.get("Desc").toString());
              }


              if(metricsObject.get("ExcKey") != null)//"ExlcudeProjections"
              {
                // The array length goes with every element so the metric can size its array on the
                // first call; for example ["a","b"] allocates two slots and fills index 0, then 1.
                // An empty array skips the loop and leaves the exclusion list null.
                JSONArray excludeKeyArray = (JSONArray)metricsObject.get("ExcKey");
                int excludeKeySize = excludeKeyArray.size();
                
                for(int j = 0; j < excludeKeySize; j++)
                {
                  metricInfo.setExcludeKey(excludeKeyArray.get(j).toString(), excludeKeySize, j);
                }
              }
              
              if(metricsObject.get("IsMD5") != null)//"ConvertToMD5"
              {
                metricInfo.setConvertToMD5(Boolean.parseBoolean(metricsObject.get("IsMD5").toString()));
              }

              if(metricsObject.get("MD5ID") != null)//ConvertToMD5ID
              {
                metricInfo.setConvertToMD5ID(Integer.parseInt(metricsObject.get("MD5ID").toString()));
              }
              
              if(metricsObject.get("RepFiltr") != null)//ReplaceFilter
              {
                // Filled by index exactly like ExcKey above.
                JSONArray replaceFilterArray = (JSONArray)metricsObject.get("RepFiltr");
                int replaceFilterSize = replaceFilterArray.size();
                
                for(int j = 0; j < replaceFilterSize; j++)
                {
                  metricInfo.setReplaceFilter(replaceFilterArray.get(j).toString(), replaceFilterSize, j);
                }
              }
              
              if(metricsObject.get("RepPttrn") != null)//ReplacePattern
              {
                metricInfo.setReplacePattern(metricsObject.get("RepPttrn").toString());
              }
              
              if(metricsObject.get("PubMetrc") != null)//PublishMetric
              {
                metricInfo.setPublishMetric(Boolean.parseBoolean(metricsObject.get("PubMetrc").toString()));
                
              }
              
              if(metricsObject.get("Div") != null)//DivideBy
              {
                // Double.parseDouble takes whole or fractional text, for example "Div": 1024 gives
                // "1024" and then 1024.0.
                metricInfo.setDivideBy(Double.parseDouble(metricsObject.get("Div").toString()));
              }
              
              if(metricsObject.get("Mul") != null)//MultiplyBy
              {
                metricInfo.setMultiplyBy(Double.parseDouble(metricsObject.get("Mul").toString()));
              }
              
              if(metricsObject.get("Add") != null)//AddBy
              {
                metricInfo.setAddBy(Double.parseDouble(metricsObject.get("Add").toString()));
              }
              
              if(metricsObject.get("Diff") != null)//DiffBy
              {
                metricInfo.setDiffBy(Double.parseDouble(metricsObject.get("Diff").toString()));
              }
              
              if(metricsObject.get("Append") != null)//Append
              {
                metricInfo.setAppend(metricsObject.get("Append").toString());
              }
              
              if(metricsObject.get("RepBy") != null)//ReplaceBy
              {
                JSONObject replaceByObject = (JSONObject)metricsObject.get("RepBy");
                
                // The JSONObject is a map, so each source key appears once; every pair is copied
                // into the metric with both sides converted to text.
                for(Object key : replaceByObject.keySet())
                {
                  metricInfo.setReplaceBy(key.toString(), replaceByObject.get(key).toString());
                }
              }
              
              if(metricsObject.get("Mapping") != null)//Mapping
              {
                JSONObject mappingMapObject = (JSONObject)metricsObject.get("Mapping");
                
                for(Object key : mappingMapObject.keySet())
                {
                  metricInfo.setMappingMap(key.toString(), mappingMapObject.get(key).toString());
                }
              }
              
              // The publish flag defaults to true, so a metric with no "PubMetrc" is counted;
              // three metrics with one "PubMetrc": false give a count of 2.
              if(metricInfo.isPublishMetric())
              {
                nanValueCount++;
              }
              
              queryConf.setMetricInfo(metricInfo);
              
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
              {
                cmonLog.debugLog(className, methodName, "","","Query Configuration after parsing metrics = " + queryConf.toString());
              }
            }    
          }
          
          /*Calculate Nan count on basis of Publish Metrics flag*/
          config.setNanValueCount(nanValueCount);
          
          // Hands the finished entry to the config after that entry's count has been passed on.
          config.setQueryConfig(queryConf);
        }
      }
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
      {
        cmonLog.debugLog(className, methodName, "","","MongoDB Configuration after parsing = " + config.toString());
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className,methodName,"","","Exception in parsing monConfigJson  - " + monConfigJson + " ",ex);
      // Rethrowing after logging leaves the error to the caller, and the partly filled config is
      // not returned from this call.
      throw ex;
    }
    return config;
  }
}
