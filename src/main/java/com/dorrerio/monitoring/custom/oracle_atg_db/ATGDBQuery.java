/*
 * Loads a database URL, a driver name and a set of SQL query strings for one database type from a
 * JSON file in the monitor's work path, then hands them out by numeric query id. A caller builds
 * an instance with a dbType key and calls loadbQueryFromConfig once. It reads getURL, getDriver
 * and getQuery only when that call returns true. loadbQueryFromConfig picks and parses the file
 * and passes the parsed tree to getQueryFromJson, which fills the URL and driver fields and the
 * queryMap that getQuery reads. Until a load gets that far, the getters return null.
 */
package com.dorrerio.monitoring.custom.oracle_atg_db;

import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.HashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Each instance is bound to one dbType for its lifetime. A second load overwrites the queryMap
 * entries it finds non-empty but does not clear the map, so older entries for empty values stay.
 */
public class ATGDBQuery {
  private String className="ATGDBQuery";
  private CmonConfig cmonConfig = null;
  private CmonLog cmonLog  = null;
  
  /**
   * Key used to pick the sub-object under both the config and the query sections of the JSON; it
   * is matched as an exact, case-sensitive map key.
   */
  private String dbType = null;
  /**
   * Set only when the JSON url value is non-null and non-empty; otherwise it keeps its previous
   * value, which is null on a fresh instance.
   */
  private String URL = null; 
  private String driver = null; 
  
  /**
   * Maps a query id constant to its URL-decoded SQL text; getQuery boxes its byte argument, so it
   * must be called with one of the constants below, e.g. getQuery(ATGDBQuery.PROCESS_REVENUE).
   */
  private HashMap<Byte,String> queryMap = new HashMap<Byte,String>();
  
  /**
   * Query ids used as queryMap keys; each one pairs with the JSON key of the same spelling under
   * query.<dbType>. No constant has the value 6.
   */
  public static final byte PROCESS_REVENUE = 1;
  public static final byte ORDERS_BASED_ON_CHANNEL_AND_STATE = 2;
  public static final byte CART_DB_CHANNEL_AND_TOTAL_ORDER = 3;
  public static final byte CART_DB_STATUS_ORDER = 4;
  public static final byte CURRENT_CARTSIZE = 5;
  public static final byte AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE = 7;
  public static final byte AVG_PER_CHANNEL_CART_SIZE = 8;
  public static final byte AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE = 9;
  public static final byte AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE = 10;
  public static final byte ESK_260_JOB_PROCESSED_ORDER = 11;
  public static final byte ESK_260_JOB_SCHEDULED_ORDER = 12;
  public static final byte ESK_260_JOB_SUBMITTED_ORDER = 13;
  public static final byte ESK_260_JOB_CREATED_ORDER = 14;
  public static final byte QUERY_CASHBACK_ORDER = 15;
  public static final byte QUERY_ORDER_SHIPPING = 16;
  public static final byte QUERY_AVERAGE_ITEM_PER_ORDER = 17;
  public static final byte QUERY_CASH_REDEEM = 18;
  public static final byte QUERY_CANCIL_ORDER = 19;
  public static final byte MOSAIC_CART_ORDER = 20;
  /**
   * Chooses which JSON file loadbQueryFromConfig reads; the three-argument constructor leaves it
   * false.
   */
  private boolean perfData = false;
  
   /**
    * Only stores its arguments; nothing is read until loadbQueryFromConfig is called.
    */
   public ATGDBQuery(String dbType, CmonLog cmonLog, CmonConfig cmonConfig) {
      this.dbType = dbType;
      this.cmonLog = cmonLog;
      this.cmonConfig = cmonConfig;
   }
   
   /**
    * Same as the three-argument constructor, but perfData true makes the load read the _v1 JSON
    * file instead.
    */
   public ATGDBQuery(String dbType, CmonLog cmonLog, CmonConfig cmonConfig, boolean perfData) {
      this.dbType = dbType;
      this.cmonLog = cmonLog;
      this.cmonConfig = cmonConfig;
      this.perfData = perfData;
   }
   
   /**
    * Expects the parsed root to be a JSONObject whose config.<dbType> holds url and driver and
    * whose query.<dbType> holds one entry per query name. A missing section or a node of the wrong
    * type throws, and the catch turns that into false. The url is checked before the driver, so a
    * missing driver still leaves URL set.
    */
   private boolean getQueryFromJson(Object obj) {
     try {
      JSONObject parser=(JSONObject) obj;
      cmonLog.debugLogAlways(className,"getQueryFromJson","","","method called, Configuration = "+parser);
      JSONObject configParser=(JSONObject)parser.get("config");
      JSONObject dbTypeObject=(JSONObject)configParser.get(dbType);
      
      // equalsIgnoreCase("") matches only the empty string, so a value made only of spaces passes
      // and is stored as is.
      if(dbTypeObject.get("url") !=null && !(dbTypeObject.get("url").toString().equalsIgnoreCase(""))) {
        URL = dbTypeObject.get("url").toString();
      }else{
        cmonLog.debugLogAlways(className,"getQueryFromJson","","","URL is not present in generic_otg_query_config.json file , For dbType = "+dbType);
        return false;
      }
      
      if(dbTypeObject.get("driver") !=null && !(dbTypeObject.get("driver").toString().equalsIgnoreCase(""))) {
        driver = dbTypeObject.get("driver").toString();
      }else{
        cmonLog.debugLogAlways(className,"getQueryFromJson","","","driver is not present in generic_otg_query_config.json file  , For dbType = "+dbType);
        return false;
      }
      
      // The query section is read only after url and driver both pass, so a config lacking either
      // leaves queryMap unchanged.
      JSONObject queryParser=(JSONObject)parser.get("query");
      JSONObject dbTypeQuery=(JSONObject)queryParser.get(dbType);
      
      String query=null; 

      // A present, non-empty value is URL-decoded before it is stored, so the JSON can hold
      // percent-encoded SQL with + for spaces; for example SELECT+COUNT%28*%29 becomes SELECT
      // COUNT(*). An empty value just skips this id. A missing key makes get return null and
      // toString throw, so the load returns false after the earlier ids are already stored. Each
      // block below follows the same pattern for its own key.
      if(dbTypeQuery.get("PROCESS_REVENUE").toString() !=null && !(dbTypeQuery.get("PROCESS_REVENUE").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("PROCESS_REVENUE").toString());
        queryMap.put(PROCESS_REVENUE,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for PROCESS_REVENUE : "+query);
      }

      if(dbTypeQuery.get("ORDERS_BASED_ON_CHANNEL_AND_STATE").toString() !=null && !(dbTypeQuery.get("ORDERS_BASED_ON_CHANNEL_AND_STATE").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("ORDERS_BASED_ON_CHANNEL_AND_STATE").toString());
        queryMap.put(ORDERS_BASED_ON_CHANNEL_AND_STATE,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for ORDERS_BASED_ON_CHANNEL_AND_STATE : "+query);
      }
      
      if(dbTypeQuery.get("CART_DB_CHANNEL_AND_TOTAL_ORDER").toString() !=null && !(dbTypeQuery.get("CART_DB_CHANNEL_AND_TOTAL_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("CART_DB_CHANNEL_AND_TOTAL_ORDER").toString()); 
        queryMap.put(CART_DB_CHANNEL_AND_TOTAL_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for CART_DB_CHANNEL_AND_TOTAL_ORDER : "+query);
      }

      if(dbTypeQuery.get("CART_DB_STATUS_ORDER").toString() !=null && !(dbTypeQuery.get("CART_DB_STATUS_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("CART_DB_STATUS_ORDER").toString());
        queryMap.put(CART_DB_STATUS_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for CART_DB_STATUS_ORDER : "+query);
      }

      if(dbTypeQuery.get("CURRENT_CARTSIZE").toString() !=null && !(dbTypeQuery.get("CURRENT_CARTSIZE").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("CURRENT_CARTSIZE").toString());
        queryMap.put(CURRENT_CARTSIZE,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for CURRENT_CARTSIZE : "+query);
      }

      if(dbTypeQuery.get("AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE").toString() !=null && !(dbTypeQuery.get("AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE").toString());
        queryMap.put(AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE : "+query);
      }

      if(dbTypeQuery.get("AVG_PER_CHANNEL_CART_SIZE").toString() !=null && !(dbTypeQuery.get("AVG_PER_CHANNEL_CART_SIZE").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("AVG_PER_CHANNEL_CART_SIZE").toString());
        queryMap.put(AVG_PER_CHANNEL_CART_SIZE,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for AVG_PER_CHANNEL_CART_SIZE : "+query);
      }

      if(dbTypeQuery.get("AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE").toString() !=null && !(dbTypeQuery.get("AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE").toString());
        queryMap.put(AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE : "+query);
      }

      if(dbTypeQuery.get("AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE").toString() !=null && !(dbTypeQuery.get("AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE").toString());
        queryMap.put(AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE : "+query);
      }

      if(dbTypeQuery.get("ESK_260_JOB_PROCESSED_ORDER").toString() !=null && !(dbTypeQuery.get("ESK_260_JOB_PROCESSED_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("ESK_260_JOB_PROCESSED_ORDER").toString());
        queryMap.put(ESK_260_JOB_PROCESSED_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for ESK_260_JOB_PROCESSED_ORDER : "+query);
      }

      if(dbTypeQuery.get("ESK_260_JOB_SCHEDULED_ORDER").toString() !=null && !(dbTypeQuery.get("ESK_260_JOB_SCHEDULED_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("ESK_260_JOB_SCHEDULED_ORDER").toString());
        queryMap.put(ESK_260_JOB_SCHEDULED_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for ESK_260_JOB_SCHEDULED_ORDER : "+query);
      }

      if(dbTypeQuery.get("ESK_260_JOB_SUBMITTED_ORDER").toString() !=null && !(dbTypeQuery.get("ESK_260_JOB_SUBMITTED_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("ESK_260_JOB_SUBMITTED_ORDER").toString());
        queryMap.put(ESK_260_JOB_SUBMITTED_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for ESK_260_JOB_SUBMITTED_ORDER : "+query);
      }

      if(dbTypeQuery.get("ESK_260_JOB_CREATED_ORDER").toString() !=null && !(dbTypeQuery.get("ESK_260_JOB_CREATED_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("ESK_260_JOB_CREATED_ORDER").toString());
        queryMap.put(ESK_260_JOB_CREATED_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for ESK_260_JOB_CREATED_ORDER : "+query);
      }

      if(dbTypeQuery.get("QUERY_CASHBACK_ORDER").toString() !=null && !(dbTypeQuery.get("QUERY_CASHBACK_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("QUERY_CASHBACK_ORDER").toString());
        queryMap.put(QUERY_CASHBACK_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for QUERY_CASHBACK_ORDER : "+query);
      }

      if(dbTypeQuery.get("QUERY_ORDER_SHIPPING").toString() !=null && !(dbTypeQuery.get("QUERY_ORDER_SHIPPING").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("QUERY_ORDER_SHIPPING").toString());
        queryMap.put(QUERY_ORDER_SHIPPING,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for QUERY_ORDER_SHIPPING : "+query);
      }

      if(dbTypeQuery.get("QUERY_AVERAGE_ITEM_PER_ORDER").toString() !=null && !(dbTypeQuery.get("QUERY_AVERAGE_ITEM_PER_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("QUERY_AVERAGE_ITEM_PER_ORDER").toString());
        queryMap.put(QUERY_AVERAGE_ITEM_PER_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for QUERY_AVERAGE_ITEM_PER_ORDER : "+query);
      }

      if(dbTypeQuery.get("QUERY_CASH_REDEEM").toString() !=null && !(dbTypeQuery.get("QUERY_CASH_REDEEM").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("QUERY_CASH_REDEEM").toString());
        queryMap.put(QUERY_CASH_REDEEM,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for QUERY_CASH_REDEEM : "+query);
      }

      if(dbTypeQuery.get("QUERY_CANCIL_ORDER").toString() !=null && !(dbTypeQuery.get("QUERY_CANCIL_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("QUERY_CANCIL_ORDER").toString());
        queryMap.put(QUERY_CANCIL_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for QUERY_CANCIL_ORDER : "+query);
      }

      if(dbTypeQuery.get("MOSAIC_CART_ORDER").toString() !=null && !(dbTypeQuery.get("MOSAIC_CART_ORDER").toString().equalsIgnoreCase(""))) {
        query = URLDecoder.decode(dbTypeQuery.get("MOSAIC_CART_ORDER").toString());
        queryMap.put(MOSAIC_CART_ORDER,query);
        cmonLog.debugLog(className,"getQueryFromJson","","","Query for MOSAIC_CART_ORDER : "+query);
      }
      
      cmonLog.debugLog(className,"getQueryFromJson","","","Getting configuration form generic_atg_query_config.json file [ DBType = "+dbType+"Url = "+URL+"driver = "+driver+"]");
      // Reaching here means url and driver were set and every query key was present, though some
      // of them may have been empty and skipped.
      return true;
     }catch(Exception ex) {
        cmonLog.errorLog(className,"getQueryFromJson","","","Exception in parsing generic_atg_query_config.json file."+ex);
        cmonLog.debugLogStackTrace(className,"getQueryFromJson","","","Exception in parsing generic_otg_query_config.json file :",ex);
        return false;
     }
  }
  
  /**
   * Builds the file path from CmonConfig.getCmonWorkPath(), checks that it exists and is not a
   * directory, and then parses it and returns getQueryFromJson's result. A missing path returns
   * false without parsing. Parse and I/O errors are logged and also give false.
   */
  public boolean loadbQueryFromConfig(){
    cmonLog.debugLog(className,"loadbQueryFromConfig","","","Method called.");
    try{
      String jsonFilePath = "";
      
      // perfData true selects generic_atg_query_config_v1.json; otherwise
      // generic_atg_query_config.json is read. Both are in the bin folder of the work path.
      if(perfData)
        jsonFilePath = CmonConfig.getCmonWorkPath() + "/bin/generic_atg_query_config_v1.json";
      else
        jsonFilePath = CmonConfig.getCmonWorkPath() + "/bin/generic_atg_query_config.json";
      cmonLog.debugLogAlways(className,"loadbQueryFromConfig","","","method calledConfiguration file = "+jsonFilePath );
      JSONParser parser=new JSONParser();
      File queryFile = new File(jsonFilePath);
      
      if (!queryFile.exists() || queryFile.isDirectory()) {
        cmonLog.debugLogAlways(className, "loadbQueryFromConfig" , "", "", "generic_otg_query_config.json file not exist or directory. So closing monitor.");
        cmonLog.errorLog(className , "loadbQueryFromConfig" , "", "", "generic_otg_query_config.json file not exist or directory. So closing monitor");
        return false;
      } 
      
      FileReader reader = new FileReader(queryFile);
      boolean status;
      // The finally closes the reader even when parse throws; the exception then reaches the outer
      // catch and the method returns false.
      try {
        status = getQueryFromJson(parser.parse(reader));
      } finally {
        reader.close();
      }
      cmonLog.debugLog(className,"loadbQueryFromConfig","","","Status = "+status+" reading query from generic_atg_query_config.json file");
      return status;
      
    }catch (Exception ex) {
      cmonLog.errorLog(className,"loadbQueryFromConfig","","","Exception in parsing generic_otg_query_config.json file."+ex);
      cmonLog.debugLogStackTrace(className,"loadbQueryFromConfig","","","Exception in parsing generic_otg_query_config.json file :",ex);
      return false;
    }
  }
  
  /**
   * Returns null for any id that has no entry: its JSON value was empty, the load stopped before
   * reaching it, or no load has been done.
   */
  public String getQuery(byte queryId){
       return queryMap.get(queryId);
  }
  
  /**
   * Null until a load gets past the url check.
   */
  public String getURL(){
       return URL;
  }
  
  /**
   * Null until a load gets past the driver check, which comes after the url check.
   */
  public String getDriver(){
       return driver;
  }
  

   
}
