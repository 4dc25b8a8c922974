/*
 * Performs one authorized HTTP GET as a task for an executor and returns its body as a JSON
 * string, or null on any failure. call() sends the request with the bearer token, keeps the body
 * only for status 200, and parses it. It then adds the caller's graph metadata under "MetaData" so
 * the caller can tie the response back to its graph.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GCPDataReaderService implements Callable<String>
{
   String url;
  String GCPToken = null;
  protected CmonLog cmonLog = null;
  
  String className = "GCPDataReaderService";
  /**
   * The graph metadata is returned inside the response, because invokeAll results carry no other
   * link to the metric that produced them.
   */
  JSONObject metadata = null;

  GCPDataReaderService(String urlString, String GCPToken, CmonLog log, JSONObject metadata)
  {
    this.url = urlString;
    this.GCPToken = GCPToken;
    this.cmonLog = log;
    this.metadata = metadata;
  }

  /**
   * Because a newline is always appended first, the text never ends with "}", so the substring is
   * always taken. For example, "{\"a\":1}" becomes "{\"a\":1}\n" and is cut back to "{\"a\":1}".
   * Text with no braces makes substring throw, and the catch returns null.
   */
  protected JSONObject getJSONObject(String response)
  {
    cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + response);

    try
    {
      if (response == null || response.trim().equals(""))
      {
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }

      if (!response.endsWith("\n")) response += "\n";

      String openSlash = "{";
      String closeSlash = "}";

      // trim anything around the outermost braces
      if(!response.startsWith(openSlash) || !response.endsWith(closeSlash))
        response = response.substring(response.indexOf(openSlash), response.lastIndexOf(closeSlash) + 1);

      JSONParser parser = new JSONParser();
      JSONObject jsonObject = (JSONObject) parser.parse(response);

      cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + jsonObject);
      return jsonObject;
    }
    catch(Exception exp)
    {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", exp);
      return null;
    }
  }

 

  /**
   * The process-wide default socket factory is replaced for every HttpsURLConnection, using a new
   * context built with the default key and trust managers. This runs again on every request.
   */
  private void doSslHandshake()
  {
    cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");

    try
    {
      // Install an SSL context using the default trust managers
      try
      {
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", e);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
    }
  }

  /**
   * Returns the body only for status 200. Any other status or an exception returns null, and the
   * connection is disconnected in finally either way.
   */
  private String sendRequestToServer(String requestURL)
  {
    cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Method called for  request URL = " + requestURL);

    URL url = null;
    HttpURLConnection connection = null;
    BufferedReader reader = null;
    int responseStatus = 0;
    try
    {
      url = new URL(requestURL);
      doSslHandshake();
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      connection.setRequestProperty("Authorization", "Bearer " + this.GCPToken);

      // send out the request and returns the response code.
      responseStatus = connection.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code for url " + requestURL + " is " + responseStatus);

      if(responseStatus == 200)
      {
        // get data into the buffer so that the connection can be freed.
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        String line = null;
        StringBuffer response = new StringBuffer();

        while((line = reader.readLine()) != null)
        {
          // readLine drops line breaks, so the lines are joined with no separator. JSON parsing is
          // unaffected except inside multi-line string values.
          response.append(line);
        }

        reader.close();
        cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Response for request send to the URL = " + requestURL + " is  " + response);

        return response.toString();
      }
      else
      {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Not got response for request to the url  " + requestURL + " and responseStatus code is  " + responseStatus);
        return null;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in hitting the url  " + requestURL, e);
      return null;
    }
    finally
    {
      try
      {
        if(reader != null)
          reader.close();
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing reader for url  " + requestURL, e);
      }
      if(connection != null)
        connection.disconnect();
    }
  }
  /**
   * Returns null when the request fails, the body is empty, or the body cannot be parsed.
   * Otherwise it returns the re-serialized JSON.
   */
  @Override
  public String call() throws Exception
  {
    String responseJSONString = null;
    JSONObject jsonObject = null;
    responseJSONString = sendRequestToServer(this.url);

    if(responseJSONString == null || responseJSONString.equals(""))
      return null;
    else
      jsonObject = getJSONObject(responseJSONString);
    
    if(jsonObject == null)
      return null;

    // This replaces any MetaData key in the response. If metadata is null the key maps to null,
    // and the reader then skips this response.
    jsonObject.put("MetaData", metadata);
    responseJSONString = jsonObject.toJSONString();
    return responseJSONString;
  }
}
