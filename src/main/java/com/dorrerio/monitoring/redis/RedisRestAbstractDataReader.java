/*
 * Base for readers that fetch text by HTTP GET and leave subclasses to fill a map of models from
 * it. initialize stores the configuration and log first. sendRequestToServer then builds the
 * request, adding Basic authentication when a user is configured, and returns the body only on
 * status 200, otherwise null.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import monitor.common.CmonLog;

import net.iharder.Base64;

import org.json.simple.JSONObject;

public abstract class RedisRestAbstractDataReader extends cm_http_monitor_ex {

  private Redis_configurtion configurtion = null;
  private String className = "GenericRestAbstractDataReader";

  /**
   * Subclasses implement both methods; nothing in this class calls them, so their order is set by
   * the subclass.
   */
  protected abstract boolean parseAndSetData(JSONObject serverResponse, HashMap<String,Model> modelData);

  protected abstract boolean getAndSetData(HashMap<String,Model> modelData);

  /**
   * Must run before sendRequestToServer. Without a stored configuration, the user lookup throws
   * inside the try block, the exception is logged and the request returns null.
   */
  public void initialize(Redis_configurtion redis_configurtion, CmonLog cmonlog) {
    configurtion = redis_configurtion;
    cmonLog = cmonlog;
  }

  @Override
  public String sendRequestToServer(String urlToHit) {
    cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Method called for request URL = " + urlToHit);
    BufferedReader reader = null;
    StringBuffer response = null;
    int responseStatusCode = 0;
    try {
      URL url = new URL(urlToHit);
      doSslHandshake();
      HttpURLConnection con = (HttpURLConnection) url.openConnection();
      con.setRequestMethod("GET");
      // A null or empty user sends no Authorization header. A null password is still concatenated
      // as the text null.
      if ((configurtion.getUser() != null) && (!configurtion.getUser().equals(""))) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "UserName = " + configurtion.getUser());
        // For user a and password b, the string a:b encodes to YTpi and is sent as Basic YTpi.
        // getBytes uses the platform default charset.
        byte[] encryptByte = Base64.encodeBytesToBytes(new String(configurtion.getUser() + ":" + configurtion.getPassword()).getBytes());
        String encryptedHeader = new String(encryptByte);
        con.setRequestProperty("Authorization", "Basic " + encryptedHeader); // For basic Authentication.
      }
      
      // getResponseCode sends the request. Any status other than 200 is logged, and the method
      // returns null.
      responseStatusCode = con.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code for url " + urlToHit + " is " + responseStatusCode);
      if (responseStatusCode == 200) {
        reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
        response = new StringBuffer();
        String inputLine = "";
        // readLine drops line terminators, so a body spread over several lines comes back joined
        // with no newline between the lines.
        while ((inputLine = reader.readLine()) != null) {
          response.append(inputLine);
        }
        reader.close();
        cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Response for request send to the URL = " + urlToHit + " is  " + response);
        return response.toString();
      } else {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Not got response for request to the url  " + urlToHit + " and responseStatus code is  " + responseStatusCode);
        return null;
      }
    } catch (Exception exception) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in hitting the url  " + urlToHit, exception);
    } finally {
      if (reader != null) {
        try {
          // Closes the reader when an exception skipped the close above. Closing an already closed
          // BufferedReader has no effect.
          reader.close();
        } catch (Exception closeException) {
        }
      }
    }
    // Reached only after an exception, so callers get null both for a failed request and for a
    // non-200 status.
    return null;
  }

  @Override
  public void usage(String whatIsWrong) {

  }

  @Override
  public boolean parseOption(String[] arg) {
    return false;
  }

  @Override
  public void runOnce() {

  }

  @Override
  public void startMonitor() {

  }

}
