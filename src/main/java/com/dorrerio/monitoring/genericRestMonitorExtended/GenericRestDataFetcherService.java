/*
 * Fetches one response for a generic REST monitor as a Callable task and passes it to
 * getAndSetData, inherited from GenericRestDataGenerator. The response comes from a shell command
 * when the monitor-wide configuration defines one, and otherwise from an HTTP request made with
 * the given token. It is stored in the inherited response field and stripped of non-ASCII and
 * control characters. It is then converted from XML to JSON if it starts with "<" before being
 * passed on with the previous vector name and split URL index. Any failure or empty result yields
 * null.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.XML;

public class GenericRestDataFetcherService extends GenericRestDataGenerator implements Callable<HashMap<Integer, List<GenericRestModel>>> {
  
  private GenericRestConfiguration genericRestConf;
  private String className = GenericRestDataFetcherService.class.getSimpleName();
  private CmonUtils cmonUtils;
  private String token;
  private String previousVecName;
  private int splittedURLIdx;
  
  /**
   * This constructor fills the inherited monitor reference, logger and vector URL object as well
   * as this class's own fields.
   */
  public GenericRestDataFetcherService(int splittedURLIdx, GenericRestConfiguration genericRestConf, cm_generic_rest_monitor_extended ref, CmonUtils cmonUtils, String token, String previousVecName, CmonLog cmonLog, Vector graphObjURL)
  {
    this.genericRestConf = genericRestConf;
    this.cm_generic_rest_monitor_extended_obj = ref;
    this.cmonUtils = cmonUtils;
    this.token = token;
    this.previousVecName = previousVecName;
    this.cmonLog = cmonLog;
    this.vectorURLObj = graphObjURL;
    this.splittedURLIdx = splittedURLIdx;
  }
  
  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception
  {
    try{ 
      cmonLog.debugLog(className, "call", "", "", "Method called."); 
      
      // Command mode is decided by the monitor's shared configuration, not by genericRestConf. In
      // that mode the request URL string itself is run as the command.
      if (cm_generic_rest_monitor_extended_obj.configuration.getCommand()!= null) 
      { 
        cmonLog.debugLog(className, "call", "", "", "Going to get response from request command = " + genericRestConf.getRequestUrl());
        response = cmonUtils.getRunCommandOutput(genericRestConf.getRequestUrl(), null);
        cmonLog.debugLog(className, "call", "", "", "Command Response = " + response);
      }
      else
      {
        cmonLog.debugLog(className, "call", "", "", "Going to get response from request URL = " + genericRestConf.getRequestUrl());
        long start = System.nanoTime();
        response = cm_generic_rest_monitor_extended_obj.sendRequestToServer(genericRestConf,token);
        // The elapsed nanoseconds divided by 1,000,000 give milliseconds.
        cmonLog.debugLogAlways(className , "call", "", "", "Time Taken in getting the URL response using  sendRequestToServer " +(System.nanoTime() - start)/ 1000000);
       }
      
      // A response that is null, empty, starts with "ERROR:" or starts with the page-not-found
      // marker is treated as no data.
      if (response == null || response.equals("") || response.startsWith("ERROR:") || response.startsWith("message\":\"page not found"))
      {
        cmonLog.debugLog(className, "call", "", "", "Response is either null or blank.");
        return null;
      }

      cmonLog.debugLogAlways(className, "call", "", "", "Response is not null. Response length = " + response.length());

      long t1 = System.currentTimeMillis();
      // Cleaning and trimming happen before the format check so that leading whitespace or stray
      // bytes cannot hide a leading "<".
      response = removeExtraContent(response);

      long t2 = System.currentTimeMillis();
      cmonLog.debugLogAlways(className, "call", "", "", "Time Taken in removing Extra content from response " + (t2-t1));

      //Response returned in XML. So going to convert response in json
      if (response.startsWith("<"))
      {
        cmonLog.debugLog(className, "call", "", "", "Response returned in XML. So going to convert response in json.");
        org.json.JSONObject obj = XML.toJSONObject(response);
        response = obj.toString();
      }
      else if(response.length() == 2)
      {
        cmonLog.debugLog(className, "call", "", "", "Response received from the server is blank/empty. So going to return null.");
        return null;
      } 

      return this.getAndSetData(cm_generic_rest_monitor_extended_obj, previousVecName, splittedURLIdx, genericRestConf);
    }
    catch(Exception e){
      cmonLog.stackTraceLog(className , "call", "", "", "Exception occured = ", e);
    }

    return null;
  }
  
  
  // Strips non-ASCII and control characters from the response
  private String removeExtraContent(String reponse)
  {
    cmonLog.debugLog(className, "removeExtraContent", "", "", "Method called.");
    // Non-ASCII characters are removed first, then control characters other than CR, LF and tab.
    // The final \p{C} pass also removes CR, LF and tab, so "{\"a\":1}\r\n" becomes "{\"a\":1}".
    return reponse.replaceAll("[^\\x00-\\x7F]", "").replaceAll("[\\p{Cntrl}&&[^\r\n\t]]","").replaceAll("\\p{C}", "").trim();
  }
  
}
