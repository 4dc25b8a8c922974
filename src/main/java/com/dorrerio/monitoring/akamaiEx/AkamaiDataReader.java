/*
 * Base for readers that fill vectorDataMap and turn it into output lines. The expected order is
 * initialize, which injects the log, configuration, monitor object and utilities, then the
 * subclass's parseAndSetData, then generateMetricData. closeConnection nulls conn, so the next
 * parse reconnects. vecSeqMap and vecSeqCount persist across calls, so a vector name keeps the
 * number it was given the first time it appeared.
 */
package com.dorrerio.monitoring.akamaiEx;

import com.dorrerio.monitoring.common.Model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * This is a Abstract class for Data Reader. Extend this class to create Data Reader.
 */
public abstract class AkamaiDataReader
{
  private String className = "AkamaiDataReader";
  
  protected CmonLog cmonLog;
  /**
   * Refilled by the subclass on each pass, keyed by the raw vector key.
   */
  protected HashMap<String, Model> vectorDataMap = new HashMap<String, Model>();
  protected long vecSeqCount;
  /**
   * Maps each emitted vector name to its sequence number; entries are added here but never
   * removed.
   */
  protected HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
  protected AkamaiConfiguration config;
  protected Connection conn;
  protected cm_akamai_cp_stats monObj;
  protected CmonUtils cmonUtils;
  
  public void initialize(CmonLog cmonLog, AkamaiConfiguration config, cm_akamai_cp_stats monObj, CmonUtils cmonUtils)
  {
    this.cmonLog = cmonLog;
    this.config = config;
    this.monObj = monObj;
    this.cmonUtils = cmonUtils;
  }
  
  /* Parse JSON and set data in DataModel (CP Code wise) */
  protected abstract boolean parseAndSetData();
  protected abstract boolean createConnection();
  
  public void closeConnection()
  {
    try 
    {
      // conn is set to null even if it was already closed; if close throws, conn stays set.
      if(conn != null && !conn.isClosed())
      {
        conn.close();
      }
      conn = null;
    } 
    catch (SQLException e) 
    {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exception occured to close connection.", e);
    }  
  }
  
  public ArrayList<String> generateMetricData()
  {
    try
    {
      cmonLog.debugLog(className, "generateMetricData", "", "", "Vector Data Map = " + vectorDataMap);
      
      HashMap<String, String> availableVector = new HashMap<String, String>();
      // HashMap order is unspecified, so both the line order and which new name gets the next
      // number can vary between runs.
      Iterator it = vectorDataMap.entrySet().iterator();
      ArrayList<String> result = new ArrayList<String>();
      while (it.hasNext())
      {
        Map.Entry pair = (Map.Entry)it.next();
        String key = (String) pair.getKey();
        
        /* If the key contains different type of slash n symbols, just remove it to avoid invalid vector name */
        if(key.contains("\n") || key.contains("\r") || key.contains("\t"))
        {
          // The two-character pairs are removed first, then single characters. Example: "12\r\n3"
          // becomes "123".
          key = key.replace("\r\n", "").replace("\n\r", "").replace("\n", "").replace("\r", "").replace("\t", "");
        }
        String vectorName = cmonUtils.getReplacedCharString(key, config.getVectorReplaceSymbols());
        Model value = (Model) pair.getValue();
        
        // A key named custom_monitor, in any letter case, emits just its value line, with no
        // prefix and no number.
        if(!vectorName.equalsIgnoreCase("custom_monitor")) 
        {
          // The prefix is added after symbol replacement, so it is not itself subject to
          // replacement.
          if( config.getVectorPrefix() != null && !config.getVectorPrefix().equals(""))
            vectorName = config.getVectorPrefix() + config.getVectorSeperator() + vectorName;
          
          if(availableVector.get(vectorName) == null)
          {
            availableVector.put(vectorName, "");
          }
          // The first sighting emits "seq:name|data" and later passes emit "seq|data". Example:
          // the first vector ever seen gets "0:name|..." and afterwards "0|...".
          if(vecSeqMap.get(vectorName) == null) {
            // put vector with sequence
            vecSeqMap.put(vectorName, vecSeqCount++);
            result.add(vecSeqMap.get(vectorName) + ":" + vectorName + "|" + value.printResult());
          }
          else {
            // put value
            result.add( vecSeqMap.get(vectorName) + "|" + value.printResult());
          }
        }
        else
        {
          result.add(value.printResult());
        }
      }
      //available vector send to check for delete vector
      ArrayList<String> result2 = monObj.getDeleteVectorsFromSample(vecSeqMap, availableVector.keySet(), 4);
      if(result2 != null)
      {
        cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage for " + result2);
        result.addAll(result2);
      }
      
      return result;
    }
    catch(Exception e)
    {
      // Any failure discards the lines built so far, and the method returns null rather than a
      // partial list.
      cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception occured.", e);
    }
    return null;
  }
}
