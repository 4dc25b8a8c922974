/*
 * Runs one collection cycle: posts the configured request body to the management endpoint, hands
 * the XML reply to DataPowerXmlParser, and turns the resulting vector map into output lines. Each
 * vector key gets a sequence number the first time it appears, and vecSeqIdMap and vecSeq keep
 * that number bound to the key across cycles, so later cycles emit short id-prefixed lines.
 * configXmlParser must have run first so the request body and metric definitions exist.
 */
package com.dorrerio.monitoring.ibm.datapower;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

public class DatapowerReader
{

  private String className = "DatapowerReader";
  private CmonLog cmonLog;
  private DatapowerConfigProperty dataPowerConfigProperty;
  private cm_ibm_datapower_monitor cm_ibm_datapower_monitor;
  private DataPowerXmlParser XmlParser;
  /**
   * Next id to hand out, starting at 0 and growing by one per new vector key.
   */
  private long vecSeq;
  /**
   * Vector key to its assigned id; nothing here clears it, so ids last for the object's lifetime.
   */
  private HashMap<String, Long> vecSeqIdMap = new HashMap<String, Long>();
  protected Map<String, Long> occuranceCountVecMap = new HashMap<String, Long>();

  private GenericRestConfiguration configuration = null;

  public DatapowerReader(CmonLog cmonLog, DatapowerConfigProperty dataPowerConfigProperty,cm_ibm_datapower_monitor ibm_datapower_monitor ,DataPowerXmlParser XmlParser, GenericRestConfiguration configuration)
  {
    this.cmonLog = cmonLog;
    this.dataPowerConfigProperty = dataPowerConfigProperty;
    this.cm_ibm_datapower_monitor = ibm_datapower_monitor;
    this.XmlParser = XmlParser;
    this.configuration = configuration;

  }

  /**
   * Returns the lines for one cycle, or null when the request body is unset or empty, the reply is
   * empty, parsing fails or any exception occurs. Events are logged for a missing body, for
   * exceptions, and for an empty reply when isEventPresent is true.
   */
  public List<String> getAndSetData()
  {
    if(cmonLog.debugLevel > 2) 
      cmonLog.debugLog(className, "getAndSetData", "", "", "Method called for stats type = " + dataPowerConfigProperty.getStatsType());
    try
    {
      //path = proto://<ip_address>:<port>
      String path = null;
      String response = null;
      // An explicit URL path wins; otherwise host and port build an https URL to
      // /service/mgmt/current, and with neither the path stays null.
      if(dataPowerConfigProperty.getUrlPath() != null)
        path = dataPowerConfigProperty.getUrlPath();
      else if(dataPowerConfigProperty.getHost() != null && dataPowerConfigProperty.getPort()!= null)
        path = "https://"+dataPowerConfigProperty.getHost()+":"+dataPowerConfigProperty.getPort()+"/service/mgmt/current";
      
      //request BOdy file path
      String reqBodyPath = dataPowerConfigProperty.getRequestBody();
      
      System.out.println("req bpody - "+reqBodyPath);
      if(reqBodyPath == null || reqBodyPath.equals(""))
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Request Body File is empty");
        cm_ibm_datapower_monitor.logEvent("Warning", "Request Body File is empty, Hence closing monitor.");
        return null;
      }
      if (cmonLog.debugLevel > 3)
        cmonLog.debugLog(className, "getAndSetData", "", "", "read request body from configuration property = " + reqBodyPath);
     
      configuration.setURLRequestBody(dataPowerConfigProperty.getRequestBody());
      response = cm_ibm_datapower_monitor.sendRequestToServer(configuration, path, null);
      
      if (response == null || response.isEmpty())
      {
        if (cm_ibm_datapower_monitor.isEventPresent())
          cm_ibm_datapower_monitor.logEvent("Major", cm_ibm_datapower_monitor.getEventRespMsg("Received empty or null response from server."));
        cmonLog.errorLog(className, "getAndSetData", "", "", "Received empty or null response from server." + response);
        return null;
      }
      
      if(cmonLog.debugLevel > 3){
        cmonLog.debugLog(className, "getAndSetData", "", "", "Going to parse received response = "+ response);
      }
      //send raw response to be parsed to dataPower XML parser, dropping the vectors of the last one
      XmlParser.getVectorDataMap().clear();
      if(!XmlParser.parseRespXmlAndSetData(response))
        return null;
      //set generate metrics and return
      return generateMetrics();

    }
    catch(Exception e)
    {
      cm_ibm_datapower_monitor.logEvent("Warning", "Getting exception " + e.toString());
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occured = ", e);
    }
    return null;
  }

  /*
   * Generate metrics by appending vector name to attribute value and return strings(metrics)
   * 
   * */
  Map<String, String> currentVectorMap = new HashMap<String, String>();

  /**
   * Builds one line per vector key. A first-seen key gets the next id and a line
   * "id:domain|values" when monType is custom, otherwise "id:domain>key|values"; a known key gets
   * "id|values". For example, a new key eth0 in domain default with a non-custom type and values
   * "2.0 " yields "0:default>eth0|2.0 \n", and the next cycle yields "0|2.0 \n". Returns null if
   * anything throws.
   */
  public List<String> generateMetrics()
  {
    if(cmonLog.debugLevel > 2) 
      cmonLog.debugLog(className, "generateMetrics", "", "", "Method called. ");
    List<String> list;
    try{
      currentVectorMap.clear();
      list = new ArrayList<String>();//send metrics to write into file

      // vectorDataMap holds the keys of the latest response only.
      for(String key : XmlParser.getVectorDataMap().keySet())
      {
        if(currentVectorMap.get(key) == null)
          currentVectorMap.put(key, "");
        if(vecSeqIdMap.get(key) == null)
        {
          vecSeqIdMap.put(key, vecSeq ++);
          if(dataPowerConfigProperty.getMonType().equalsIgnoreCase("custom"))
            list.add(vecSeqIdMap.get(key)+":"+dataPowerConfigProperty.getDomainName()+"|"+XmlParser.getVectorDataMap().get(key)+"\n" );
          else
            list.add(vecSeqIdMap.get(key) + ":" + dataPowerConfigProperty.getDomainName()+">"+key +"|" + XmlParser.getVectorDataMap().get(key) + "\n");
        }
        else
          list.add(vecSeqIdMap.get(key) + "|" + XmlParser.getVectorDataMap().get(key) + "\n");
      }

      // The keys seen in this response are passed with the full id map to the monitor, and any
      // lines it returns are appended after the data lines.
      Set<String> curSet = currentVectorMap.keySet();
      List<String> deletList = cm_ibm_datapower_monitor.getDeleteVectorsFromSample(vecSeqIdMap, curSet, 0);
      if(deletList != null && !deletList.isEmpty())
        list.addAll(deletList);
      return list;
    } catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "generateMetrics", "", "", "Exception occured = ", ex);
      return null;
    }
  }
}
