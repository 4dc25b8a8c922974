/*
 * Builds a Prometheus range query URL from the configured metric pattern, label filters and
 * interval, then fetches it and passes each series in the JSON result to a parser chosen by
 * exporter type. metricURLParse writes the URL into the completeUrl field, and parseAndSetData
 * sends that same field, so metricURLParse must run first. Both methods catch exceptions, log them
 * and return false. parseAndSetData fills a fresh vectorDataMap on every call.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PrometheusKubernetesSummaryReader extends PrometheusDataReader
{
  private final String className = "PrometheusKubernetesSummaryReader";
  
  /**
   * Holds the query URL across calls. metricURLParse appends to this one builder and
   * parseAndSetData sends its text, so the two methods share it.
   */
  StringBuilder completeUrl = new StringBuilder();

  /**
   * Joins the base URL, the middle URL and a label selector. For example, metric "cpu*" with
   * positive filter "namespace=a,b*" produces {__name__=~"cpu.*",namespace=~"a|b.*"} followed by
   * the range. Returns false after logging if any step throws.
   */
  @Override
  protected boolean metricURLParse() 
  {
    try
    {
      // The metric pattern becomes a regex match on __name__, with each * widened to .* so it
      // matches any run of characters.
      completeUrl.append(proConfiguration.getBaseRequestURL())
               .append(proConfiguration.getMiddleURL())
               .append("{__name__=~\"").append(proConfiguration.getConfigMetric().replace("*",".*"))
               .append("\"");
      
      // Positive filters are appended before negative ones. A null list is skipped, and an empty
      // list adds nothing.
      if (proConfiguration.getPositiveFilterList() != null)
      {
          completeUrl = getVectorWiseURL(completeUrl, proConfiguration.getPositiveFilterList(), PrometheusConfiguration.POSITIVE_FILTER);
      }
      
      if (proConfiguration.getNegativeFilterList() != null)
      {
        completeUrl = getVectorWiseURL(completeUrl, proConfiguration.getNegativeFilterList(), PrometheusConfiguration.NEGATIVE_FILTER);
      }
      // The braces close only after every filter matcher has been written inside them.
      completeUrl.append("}");

      // Appends the lookback range: the configured interval divided by 1000, with an s suffix for
      // seconds.
      completeUrl.append("[" + (proConfiguration.getInterval()/1000L)+ "s]");
      
      cmonLog.debugLogAlways(className, "metricURLParse", "", "", "URL= " + completeUrl + ", for Exporter [" + proConfiguration.getExporterType() + "]");
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "metricURLParse", "", "",
                             "Exception occured to make URL", e);
      return false;
    }
  }

  /**
   * Appends one label matcher per filter string of the form key=values. POSITIVE_FILTER gives =~
   * and any other type gives !~. Within the values, commas become regex alternation and * becomes
   * .*, so "pod=web*,api" as a negative filter appends ,pod!~"web.*|api". Returns the builder it
   * was given, or null after logging if a filter throws.
   */
  private StringBuilder getVectorWiseURL(StringBuilder completeUrl, ArrayList<String> filterList, byte filterType)
  {
    try
    {
      String vectorKey;
      cmonLog.debugLogAlways(className, "getVectorWiseURL", "", "", "Filter List " + filterList);
      for (String filterString : filterList)
      {
        completeUrl.append(",");
        // The key is the text before the first =. A filter with no = has no [1] element, so the
        // value lookup below throws and control goes to the catch.
        vectorKey = filterString.split("=")[0];
        completeUrl.append(vectorKey);
        if (filterType == PrometheusConfiguration.POSITIVE_FILTER)
        {
          completeUrl.append("=~\"");
          cmonLog.debugLogAlways(className, "getVectorWiseURL", "", "", "Applied Positive filter for vectorKey = "+vectorKey);
        }
        else
        {
          completeUrl.append("!~\"");
          cmonLog.debugLogAlways(className, "getVectorWiseURL", "", "", "Applied Negative filter for vectorKey = "+vectorKey);
        }
        completeUrl.append(filterString.split("=")[1].replace(",", "|").replace("*", ".*")).append("\"");
      }
      return completeUrl;
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "getVectorWiseURL", "", "", "Exception", ex);
    }
    return null;
  }

  /**
   * Sends the URL built by metricURLParse, then checks the body, the JSON conversion and the
   * status field in turn. It returns false at the first failure. On success, each element of
   * data.result is parsed into vectorDataMap.
   */
  @Override
  protected boolean parseAndSetData()
  {
    try
    {
      // Replaced on every call so series from an earlier response do not carry over.
      vectorDataMap = new HashMap<>();
      PrometheusJSONDataParser jsonDataParser = new PrometheusJSONDataParser();

      // The time logged below covers both the request and the JSON conversion.
      long tmStartTime = System.currentTimeMillis();
      String body = monitor.sendRequestToServer(completeUrl.toString());
      
      // A null or empty body counts as a failed request, and nothing is parsed.
      if(body == null||body.equals(""))
      {
     
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Error to get Response from URL = " + completeUrl);
        return false;
      } 
      
      // The full response body is logged only at debug level 3 or higher.
      if (cmonLog.debugLevel >= 3) cmonLog.debugLog(className, "parseAndSetData", "", "", "Exporter [" + proConfiguration.getExporterType() + "] URL [" + completeUrl + "] Response = " + body);
      
      JSONObject jsonResp = monitor.getJSONObject(body);
      if (jsonResp == null || jsonResp.isEmpty())
      {
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + body + " hence excluding this response");
        return false;
      }

      cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Time taken (" + (System.currentTimeMillis() - tmStartTime) + " ms) to get Response from Prometheus Server and convert it to JSONObject for URL = " + completeUrl);

      // A response without a status key makes toString() throw, and the outer catch turns that
      // into a false return.
      String status = jsonResp.get("status").toString();
      
      if(status != null && status.equalsIgnoreCase("success"))
      {
        // Expects data.result to be an array of series. Another shape throws a cast or null error,
        // which is caught below.
        JSONObject dataJSON = (JSONObject) jsonResp.get("data");
        JSONArray resultAry = (JSONArray)dataJSON.get("result");

        Iterator<JSONObject> iterator = resultAry.iterator();
        
        // The exporter type, compared without case, picks the parser. OverallSummary and
        // NamespaceSummary each have their own method, and only NamespaceSummary gets the vector
        // separator. Every other type goes to the deployment-pod parser, which receives the whole
        // configuration.
        if(proConfiguration.getExporterType().equalsIgnoreCase("OverallSummary"))
        {
          while (iterator.hasNext())
          {
            jsonDataParser.parseAndSetProMetrics(iterator.next(), vectorDataMap, proConfiguration.getExporterType(), cmonLog, proConfiguration.getBaseRequestURL());
          }
        }
        else if(proConfiguration.getExporterType().equalsIgnoreCase("NamespaceSummary"))
        {
          while (iterator.hasNext())
          {
            jsonDataParser.parseAndSetNodeMetrics(iterator.next(), vectorDataMap, proConfiguration.getExporterType(), cmonLog, proConfiguration.getBaseRequestURL(),proConfiguration.getVectorSeperator());
          }
        }else
        {
          while (iterator.hasNext())
          {
            jsonDataParser.parseAndSetDeploymentPods(iterator.next(), vectorDataMap, proConfiguration, cmonLog);
          }
        }
        
        // Also true when the result array is empty, because the loops then simply do nothing.
        return true;
      }
      else
      {
        // Any status other than success is logged with the URL and reported as false.
        cmonLog.errorLog(className, "parseAndSetData", "", "", "status of URL : '"+ completeUrl + "' is " +status);
        return false;
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occurs in exporter Type - " + proConfiguration.getExporterType(), ex);
      return false;
    }
  }
}
