/*
 * Runs one JSONPath query against a REST response on its own thread and publishes the distinct
 * results under the query's index in a map shared with the caller. The parsed document is cached
 * per request URL in a map from cm_generic_rest_monitor_extended, so later evaluators of the same
 * URL reuse it instead of parsing again. Array results are flattened: object elements add their
 * field names and other elements add their text, in first-seen order. Success or failure, each
 * evaluator counts the latch down exactly once, and a failure stores null for its index.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import monitor.common.CmonLog;

public class QueryEvaluatorService implements Runnable {
  private int queryIndex;
  /**
   * Keyed by queryIndex, and each evaluator writes only its own key.
   */
  private Map<Integer, LinkedHashSet<String>> queryIndexVsValuesMap;
  private String response;
  private String query;
  private CountDownLatch latch;
  private String className = QueryEvaluatorService.class.getSimpleName();
  private CmonLog cmonLog;
  private GenericRestConfiguration genericRestConf;

  public QueryEvaluatorService(int queryIndex, Map<Integer, LinkedHashSet<String>> queryIndexVsValuesMap,
      String response, String query, CountDownLatch latch, CmonLog cmonLog, GenericRestConfiguration genericRestConf) {
    this.queryIndex = queryIndex;
    this.queryIndexVsValuesMap = queryIndexVsValuesMap;
    this.response = response;
    this.query = query;
    this.latch = latch;
    this.cmonLog = cmonLog;
    this.genericRestConf = genericRestConf;
  }
  
  @Override
  public void run() {
    try {
      cmonLog.debugLog(className, "run", "", "", "method called.");
      JsonNode queryValue = null;
      LinkedHashSet<String> values = null;
      Map<String, DocumentContext> url2JsonDocumentMap = cm_generic_rest_monitor_extended.getUrlVsParsedResponseMapping();
      // reuse the parsed document of this URL if one is cached
      DocumentContext documentContext = url2JsonDocumentMap.get(genericRestConf.getRequestUrl());
      if (documentContext == null) {
        // The read below is assigned to a JsonNode, so this configuration is expected to yield
        // Jackson nodes; any other result type throws and ends in the catch block.
        documentContext = JsonPath.using(GenericRestDataGeneratorUtility.conf).parse(response);
        url2JsonDocumentMap.put(genericRestConf.getRequestUrl(), documentContext);
      }

      queryValue = documentContext.read(query);
      if (queryValue != null) {
        cmonLog.debugLog(className, "run", "", "", "Query value node is not null.");
        values = new LinkedHashSet<String>();
      }

      // A container node is an array or an object; anything else is handled as a single scalar.
      if (queryValue.isContainerNode()) {
        cmonLog.debugLog(className, "run", "", "", "Query value node is container node.");
        if (queryValue.isArray()) {
          cmonLog.debugLog(className, "run", "", "", "Query value node is array.");
          Iterator<JsonNode> iterator = queryValue.iterator();
          cmonLog.debugLog(className, "run", "", "", "Going to iterate over each query value node in node array.");
          for (int index = 1; iterator.hasNext(); index++) {
            JsonNode node = iterator.next();
            // Example: [{"a":1,"b":2},"x"] yields {"a","b","x"}, because object elements
            // contribute their keys and not their values.
            if (node.isObject()) {
              Iterator<String> iter = node.fieldNames();
              while (iter.hasNext()) {
                values.add(iter.next());
              }
            } else {
              // The LinkedHashSet drops repeats while keeping order, so [1,1,2] yields {"1","2"}.
              values.add(node.asText());
            }
          }
        } else {
          // For an object result, the iterator walks its field values, and each value adds its
          // text.
          cmonLog.debugLog(className, "run", "", "", "Query value node is not array.");
          Iterator<JsonNode> iterator = queryValue.iterator();
          for (int index = 1; iterator.hasNext(); index++) {
            JsonNode node = iterator.next();
            values.add(node.asText());
          }
        }
      } else {
        cmonLog.debugLog(className, "run", "", "", "Query value is text.");
        values.add(queryValue.asText());
      }
      cmonLog.debugLog(className, "run", "", "", "Query response set = " + values);
      queryIndexVsValuesMap.put(queryIndex, values);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Exception occured while executing query. Exception = ", e);
      // A null entry, rather than an empty set, marks this index as failed.
      queryIndexVsValuesMap.put(queryIndex, null);
    } finally {
      cmonLog.debugLog(className, "run", "", "", "Going to countdown the latch.");
      // Runs in finally so that a failed query still releases its count on the latch.
      latch.countDown();
    }
  }
}
