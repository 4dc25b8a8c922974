/*
 * Evaluates one JsonPath query against a REST response as a Runnable task and stores the resulting
 * strings in a shared map under the task's query index. The parsed document is cached per request
 * URL in a map obtained from cm_generic_rest_monitor_extended, so later queries on the same URL
 * reuse it instead of parsing again. When the task ends, with or without an error, it counts down
 * a latch so that a waiting caller can collect every query's result.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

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
   * Shared with the other tasks; each task writes only its own queryIndex key. A null value marks
   * a failed query, while an empty set marks a query that matched nothing.
   */
  private Map<Integer, LinkedHashSet<String>> queryIndexVsValuesMap;
  private String response;
  private String query;
  private CountDownLatch latch;
  private String className = "QueryEvaluatorService"; 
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
    JsonNode qryNode;
    LinkedHashSet<String> querySet;
    Iterator<JsonNode> qryItr;
    JsonNode qryValNode;
    Iterator<String> fieldNameItr;
    try {
      cmonLog.debugLog(className, "run", "", "", "method called.");
      querySet = null;
      // perform query execution on response string
      Map<String, DocumentContext> urlVsParsedResponseMapping = cm_generic_rest_monitor_extended.getUrlVsParsedResponseMapping();
      // The response is parsed only when no document is cached for this URL, and the new document
      // is stored for later queries.
      DocumentContext docContextObj = urlVsParsedResponseMapping.get(genericRestConf.getRequestUrl());
      
      if(docContextObj == null)
      {
        docContextObj = JsonPath.using(GenericRestDataGeneratorUtility.conf).parse(response);
        urlVsParsedResponseMapping.put(genericRestConf.getRequestUrl(), docContextObj);
      }
      
      // A result that is not a JsonNode fails the cast and is handled by the catch below.
      qryNode = docContextObj.read(query);
      
      if(qryNode != null) {
        cmonLog.debugLog(className, "run", "", "", "Query value node is not null.");
        // LinkedHashSet keeps values in first-seen order and drops duplicates.
        querySet = new LinkedHashSet<String>();
      }
      
      if(qryNode == null) {
        querySet = new LinkedHashSet<String>();
      } else if(qryNode.isContainerNode()) {
        cmonLog.debugLog(className, "run", "", "", "Query value node is container node.");
        if(qryNode.isArray()) {
          cmonLog.debugLog(className, "run", "", "", "Query value node is array.");
          qryItr = qryNode.iterator();
          cmonLog.debugLog(className, "run", "", "", "Going to iterate over each query value node in node array.");
          while(qryItr.hasNext()) {
            qryValNode = qryItr.next();
            // Object elements contribute their field names, not their values; for example
            // [{"a":1,"b":2},"x"] gives {a, b, x}.
            if(qryValNode.isObject()) {
              fieldNameItr = qryValNode.fieldNames();
              while(fieldNameItr.hasNext()) {
                querySet.add(fieldNameItr.next());
              }
            } else {
              querySet.add(qryValNode.asText());
            }
          }
        } else {
          cmonLog.debugLog(className, "run", "", "", "Query value node is not array.");
          // For an object this iterates its values, so {"a":1,"b":"x"} gives {1, x}; nested
          // containers add an empty string through asText.
          qryItr = qryNode.iterator();
          while(qryItr.hasNext()) {
            qryValNode = qryItr.next();
            querySet.add(qryValNode.asText());
          }
        }
      } else {
        cmonLog.debugLog(className, "run", "", "", "Query value is text.");
        // A value node has no children, so the loop adds nothing and only the node's own text is
        // kept; for example 5 gives {5}.
        qryItr = qryNode.iterator();
        while(qryItr.hasNext()) {
          qryValNode = qryItr.next();
          querySet.add(qryValNode.asText());
        }
        querySet.add(qryNode.asText());
      }
      
      cmonLog.debugLog(className, "run", "", "", "Query response set = " + querySet);
      queryIndexVsValuesMap.put(queryIndex, querySet);
    
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Exception occured while executing query. Exception = ", e);
      queryIndexVsValuesMap.put(queryIndex, null);
    } finally {
      cmonLog.debugLog(className, "run", "", "", "Going to countdown the latch.");
      // Runs in finally so the latch reaches zero even after an exception; otherwise the waiting
      // caller would block.
      latch.countDown();
    }
  }
}
