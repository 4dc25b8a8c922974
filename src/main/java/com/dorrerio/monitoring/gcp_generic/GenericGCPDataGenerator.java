/*
 * Base for generators that poll a monitoring REST API and turn the results into sample lines.
 * initialize must run first, because the logger, configuration and token it stores are used by the
 * other methods. A subclass's parseAndSetData fills vectorDataMap through getJSONdata, which sends
 * an authenticated GET and parses the body. generateMetricData then converts the map into lines
 * and gives each vector name a sequence number that stays fixed across calls. Vectors absent from
 * a sample are reported with NaN values and, after a configured count of consecutive misses, with
 * a DELETE_VECTOR line.
 */
package com.dorrerio.monitoring.gcp_generic;

import dorrerio.utils.gcp.TokenDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class GenericGCPDataGenerator {

  private String className = "GenericGCPDataGenerator";

  /**
   * Filled by the subclass for each sample; insertion order sets the output line order.
   */
  protected LinkedHashMap<String, GCPDataModel> vectorDataMap = new LinkedHashMap<String, GCPDataModel>();
  /**
   * Next sequence number to hand out, starting at 0; never decremented, so a deleted name that
   * returns gets a new number.
   */
  protected int vecSeqCount;
  /**
   * Maps each vector name sent so far to its sequence number; entries persist across calls until
   * deleted.
   */
  protected HashMap<String, Integer> vecSeqMap = new HashMap<String, Integer>();
  protected HashMap<String, Integer> occuranceCountVecMap = new HashMap<String, Integer>();
  /**
   * Holds the model from a vector's first appearance; it is not updated later and is used only to
   * build NaN lines.
   */
  private HashMap<String, GCPDataModel> allVectorDataMap = new HashMap<String, GCPDataModel>();

  protected ExecutorService executerObj = null; 
  protected GCPConfiguration config;
  protected TokenDto tokenDto;
  protected cm_gcp_generic_monitor monitorObj;
  protected CmonLog cmonLog;
  
  public void initialize(CmonLog cmonLog, GCPConfiguration config, cm_gcp_generic_monitor monitorObj, TokenDto tokenDto)
  {
    this.cmonLog = cmonLog;
    this.config = config;
    this.tokenDto = tokenDto;
    this.monitorObj = monitorObj;
  }
  
  protected abstract boolean parseAndSetData();
  
  /**
   * Returns the response body with line breaks removed on HTTP 200, and null after logging on any
   * other code or on an exception. The token is fetched from tokenDto on every request rather than
   * kept here.
   */
  private String sendRequestToServer(String urlString)
  {
    URL url =  null;
    HttpURLConnection connection = null;
    InputStreamReader inputStreamReader =  null;
    String msgString = null;

    try
    {
      url = new URL(urlString);
      doSslHandshake();
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      connection.setRequestProperty("Authorization", "Bearer " + tokenDto.getGcpToken());

      int respCode = connection.getResponseCode();
      if(respCode == 200)
      {
         inputStreamReader = new InputStreamReader(connection.getInputStream());
         BufferedReader in = new BufferedReader(inputStreamReader);
         String line;
         StringBuilder response = new StringBuilder();
         while ((line = in.readLine()) != null) {
           response.append(line);
         }
         in.close();
         
         return response.toString();
      }
      else
      {
        cmonLog.errorLog(className,"sendRequestToServer", "", "","Bad response code " + respCode + " for URL = " + urlString);
        return null;
      }
    }
    catch(Exception e){
      cmonLog.stackTraceLog(className,"sendRequestToServer", "", "","Exception occured for URL = " + urlString, e);
    }
    finally {
      if(connection !=  null){
        connection.disconnect();
        url =  null;
      }
    }
    return msgString;
  }

  /**
   * Installs a new default socket factory for every HttpsURLConnection in the JVM before each
   * request; failures are only logged, so the request goes on with whichever factory was already
   * set.
   */
  private void doSslHandshake() {
    try {
    try {
      // Uses the platform default trust managers and hostname verification
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    } catch (Exception e) {
      cmonLog.stackTraceLog(className,"doSslHandshake", "", "","Exception in ssl handshake: - ", e);
    }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className,"doSslHandshake", "", "","Caught Exception : - ", e);
    }
  }

  /**
   * Returns one string per vector plus an optional NaN/delete block, or null when nothing was
   * produced or an exception occurred.
   */
  public ArrayList<String> generateMetricData() {
    try {
      cmonLog.debugLog(className,"generateMetricData", "", "","Vector Data Map = " + vectorDataMap);
      HashMap<String, String> vecList = new HashMap<String, String>();
      Iterator<Map.Entry<String, GCPDataModel>> itrDataMap = vectorDataMap.entrySet().iterator();
      Map.Entry<String, GCPDataModel> vecUniqueDataObj = null;
      ArrayList<String> rd = new ArrayList<String>();

      while(itrDataMap.hasNext()){
        vecUniqueDataObj = itrDataMap.next();

        String vecName = vecUniqueDataObj.getKey();
        // Each character of getVecReplace is a separate delimiter, and the tokens are rejoined
        // with underscores; with delimiters "/." the key "a/b.c" becomes "a_b_c". A name that
        // yields one token stays as it is, so "/abc" keeps its slash.
        StringTokenizer st = new StringTokenizer(vecName, config.getVecReplace());
        int noOfToken = st.countTokens();
        if(noOfToken > 1){
          String finalStr = "";
          StringBuilder result = new StringBuilder();
          while(st.hasMoreElements()){
            for(int i = 0; i < noOfToken; i++){
              if(i == 0)
                result.append(st.nextToken());
              else
                result.append("_").append(st.nextToken());
            }
          }
          finalStr = result.toString();
          vecName = finalStr;
        }
        GCPDataModel v = vecUniqueDataObj.getValue();                    

        // Names containing custom_monitor skip sequencing and presence tracking and are emitted as
        // the bare model output.
        if(!vecName.contains("custom_monitor")){
          if(vecList.get(vecName) == null)
            vecList.put(vecName, "");

          // A first sighting emits "id:name|values" to declare the name, and later samples send
          // only "id|values"; the first vector gives "0:name|..." and then "0|...".
          if(vecSeqMap.get(vecName) == null){
            vecSeqMap.put(vecName, vecSeqCount++);
            allVectorDataMap.put(vecName, v);
            rd.add(vecSeqMap.get(vecName) + ":" +vecName + "|" + v.printResult());
          }else{
            rd.add(vecSeqMap.get(vecName) + "|" + v.printResult());
          }   
        }else{
          rd.add(v.printResult());
        }
      }
      String vecRmv = getDeleteVectorsFromSample(vecList);
      if(!vecRmv.equals(""))
        rd.add(vecRmv);

      if(rd.size() >= 1)
        return rd;
      else
        return null;
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className,"generateMetricData", "", "","Exception occured.", e);
      return null;
    }
  }

  /**
   * Parse errors propagate as ParseException, a body that parses to a non-object value throws
   * ClassCastException, and an empty object returns null like an empty body.
   */
  protected JSONObject getJSONdata(String url) throws ParseException
  {
    String respStr =  sendRequestToServer(url);
    if(respStr == null || respStr.equals(""))
    {
      cmonLog.errorLog(className, "getJSONdata", "","", "Response is empty/incorrect for URL = " + url);
      return null;
    }
    
    JSONParser parser = new JSONParser();
    JSONObject jsonObj = (JSONObject)parser.parse(respStr);
    if(jsonObj == null || jsonObj.isEmpty())
    {
      cmonLog.errorLog(className, "getJSONdata", "","", "Response JSON is empty/incorrect for URL = " + url);
      return null;
    }
      
    return jsonObj;
  }

  /**
   * Walks every sequenced name, raising the miss counter of an absent one and resetting a present
   * one to 0. A name gets its sequence number in the same call that resets its counter, so its
   * first miss counts 1. With getVecDelCount 3, misses one and two emit NaN lines, and the third
   * emits a delete entry and drops the name from vecSeqMap and allVectorDataMap.
   */
  public String getDeleteVectorsFromSample(HashMap<String, String> vecList)
  {
    String vecRemoveStr = "";
    String nanStr = "";

    try {
      // Handling custom vector removal
      StringBuilder removedVectorList = new StringBuilder();

      Iterator<String> itrVecData = vecSeqMap.keySet().iterator();
      while(itrVecData.hasNext()){
        String vecName = itrVecData.next();
        if(vecList.get(vecName) == null){
          if(occuranceCountVecMap.get(vecName) == null){
            occuranceCountVecMap.put(vecName, 0);
          }else{
            occuranceCountVecMap.put(vecName, occuranceCountVecMap.get(vecName) + 1);
          }
        }else{
          occuranceCountVecMap.put(vecName, 0);
        }

        if(vecList.get(vecName) == null && occuranceCountVecMap.get(vecName) >= config.getVecDelCount()){
          cmonLog.debugLog(className,"getDeleteVectorsFromSample", "", "","key = " +vecName+ ", Not found in current vector max occurance count="+occuranceCountVecMap.get(vecName) +", So sending delete vector.");
          removedVectorList.append(vecSeqMap.get(vecName)).append(":").append(vecName).append(" ");
          // Removing through the iterator keeps the walk valid while entries leave vecSeqMap.
          itrVecData.remove();
          allVectorDataMap.remove(vecName);
          occuranceCountVecMap.put(vecName, 0);
        }else if(vecList.get(vecName) == null){
          nanStr += vecSeqMap.get(vecName) + "|" + allVectorDataMap.get(vecName).printNanResult() + "\n";
        }            
      }

      if(nanStr.length() > 0){
        // The result may hold several newline-terminated lines, and generateMetricData adds it as
        // a single list element.
        return nanStr + (removedVectorList.length() > 0 ? "DELETE_VECTOR|" + removedVectorList.toString() + "\n" : "");
      }

      if(removedVectorList.toString().equals(""))
        vecRemoveStr = "";
      else
        vecRemoveStr = "DELETE_VECTOR|" + removedVectorList.toString() + "\n";
      return vecRemoveStr;

    }catch (Exception e) {
      cmonLog.stackTraceLog(className,"getDeleteVectorsFromSample", "", "","Exception occured.", e);
      return "";
    }
  }
  
  /**
   * Returns the current UTC time minus getTimeDelay seconds, with milliseconds, or null on
   * exception; a delay of 120 at 10:05:00.000 gives "...T10:03:00.000Z".
   */
  protected String getCurrTimeInZuluForm()
  {
    TimeZone tz = null;
    SimpleDateFormat sdf = null;
    GregorianCalendar calobj = null;
    long endTime = 0;
    String currTimeInZuluForm = null;
    

    cmonLog.debugLogAlways(className,"getCurrTimeInZuluForm", "", "", " Method Called.");
    try
    {
      tz = TimeZone.getTimeZone ("UTC");
      sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      sdf.setTimeZone(tz);
      calobj = new GregorianCalendar(tz);
      endTime = calobj.getTimeInMillis();
      
      // to adjust time lag in GCP
      calobj.setTimeInMillis(endTime - (config.getTimeDelay() * 1000L));
      currTimeInZuluForm = sdf.format(calobj.getTime());
      cmonLog.debugLogAlways(className,"getCurrTimeInZuluForm", "", "", "Current time in Zulu format = "+ currTimeInZuluForm);
      
      return currTimeInZuluForm;

    }
    catch(Exception e){
      cmonLog.stackTraceLog(className,"getCurrTimeInZuluForm", "", "","Exception in ", e);
      return null;
    }
    finally{
      sdf = null; 
      calobj = null;
    }
  }
  
  /**
   * shutdownNow tries to interrupt running tasks, and nulling the field makes a second call do
   * nothing.
   */
  protected void shutDownExecuter()
  {
    if(executerObj != null)
    {
      executerObj.shutdownNow();
      executerObj = null;
    }
  }
}
