/*
 * Turns one JSON response into graph values for a single query and runs as one of several parallel
 * tasks that share a latch. run() parses the response once per request URL through a shared cache,
 * reads the query, and reduces the selected nodes to Graph values on one of two paths. The default
 * path converts each node's text to a double. The mapped path builds "subject>subject" keys from
 * text nodes and attaches the numeric values that follow them. Both paths can then reduce the
 * values with sum, avg, min, max, count, first or last, and the result is stored in the shared map
 * under this task's index.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

//For Single & Multi Json Data
public class GraphQueryEvaluatorService implements Runnable
{
  /**
   * Key under which this task's result goes into queryIdGraphMap, so tasks sharing that map each
   * write their own entry.
   */
  int queryListIndex;
  Map<Integer, Map<String, Graph>> queryIdGraphMap;
  String response;
  String query;
  /**
   * Counted down once when run() finishes, whether or not it succeeded.
   */
  CountDownLatch latch;
  /**
   * Exactly one of attribute and oevrallAttribute is set, depending on the constructor used. A
   * null attribute sends the default path to processOverAllGraphData.
   */
  Attribute attribute;
  OverallMetricAttribute oevrallAttribute;
  CmonLog cmonLog;
  private String className = "GraphQueryEvaluatorService";
  String operation;// it can be sum,avg,min,max,count,first,last or none
  // Note: All data received from response are converted to doubles
  private GenericRestConfiguration genericRestConf;
  
  /**
   * Carries state between captureKeyAndValues calls: true when the previous node was a value, so
   * the next text node starts a new subject and the pending one is flushed first.
   */
  private boolean wasLastNodeAValue = false;

  /**
   * Leaves every field null; within this class only main uses it, and main sets cmonLog itself
   * before calling a method that logs.
   */
  private GraphQueryEvaluatorService()
  {
	  
  }
  
  public GraphQueryEvaluatorService(String operation, Attribute attribute, int queryListIndex, Map<Integer, Map<String, Graph>> queryIdGraphMap, String response, String query, CountDownLatch latch, CmonLog cmonLog,GenericRestConfiguration genericRestConf)
  {
    super();
    this.queryListIndex = queryListIndex;
    this.queryIdGraphMap = queryIdGraphMap;
    this.response = response;
    this.query = query;
    this.latch = latch;
    this.attribute = attribute;
    this.cmonLog = cmonLog;
    this.operation = operation;
    this.genericRestConf=genericRestConf;
  }
  
  public GraphQueryEvaluatorService(String operation, OverallMetricAttribute attribute, int queryListIndex, Map<Integer, Map<String, Graph>> queryIdGraphMap, String response, String query, CountDownLatch latch, CmonLog cmonLog, GenericRestConfiguration genericRestConf)
  {
    super();
    this.queryListIndex = queryListIndex;
    this.queryIdGraphMap = queryIdGraphMap;
    this.response = response;
    this.query = query;
    this.latch = latch;
    this.oevrallAttribute = attribute;
    this.cmonLog = cmonLog;
    this.operation = operation;
    this.genericRestConf=genericRestConf;
  }

  /**
   * The result map is stored only on success; an exception is logged and leaves no entry for
   * queryListIndex.
   */
  public void run()
  {
    try
    {
      cmonLog.debugLog(className, "run", "",  "", "Method called.");
      
      //Parsing Json, for every querry graph has been configured
      Map reqIdVsParsedResponseMapping =cm_generic_rest_monitor_extended.getUrlVsParsedResponseMapping();
      // Parsed documents are cached by request URL in a map shared through
      // cm_generic_rest_monitor_extended, so other queries on the same URL reuse the parse instead
      // of parsing the response text again.
      DocumentContext parsedJsonNode = (DocumentContext) reqIdVsParsedResponseMapping.get(genericRestConf.getRequestUrl());
      if(parsedJsonNode == null)
      {
        // On a cache miss the raw response is parsed with the shared JsonPath configuration and
        // the result is stored for later lookups.
        parsedJsonNode = JsonPath.using(GenericRestDataGeneratorUtility.conf).parse(response);
        reqIdVsParsedResponseMapping.put(genericRestConf.getRequestUrl(),parsedJsonNode);
      }
      
      // The JsonPath result is read as a Jackson JsonNode; the methods below take it apart node by
      // node.
      JsonNode graphQueryValueNode = parsedJsonNode.read(query);

      Map<String, Graph> graphDataMap = null;

      // The mapped path runs only for a per-attribute task whose attribute asks for it;
      // overall-metric tasks always take the default path.
      if (attribute != null && attribute.isUseMappedPathQuery())
        graphDataMap = parseRespAndCreateMappedMetricDataMap(graphQueryValueNode);
      else 
        graphDataMap = parseRespAndCreateDefaultMetricDataMap(graphQueryValueNode);
      
      queryIdGraphMap.put(queryListIndex, graphDataMap);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "run", "", "", "Exception = ", e);
    }
    finally
    {
      // Done in finally so a waiting thread is released even when parsing or evaluation throws.
      latch.countDown();
    }

  }

  /**
   * Collects each selected node's text, converts it to graph values, and keys the map by the query
   * string. Several results get the query with an index appended.
   */
  private Map<String, Graph> parseRespAndCreateDefaultMetricDataMap(JsonNode nodeList)
  {
    //configuring operation at Vectorlevel
    ArrayList<String> nodeValuesList = null;
    Map<String, Graph> graphValueMap = null;

    // The list is created only for a non-null node, but the container check below dereferences the
    // node in any case.
    if (nodeList != null)
    {
      nodeValuesList = new ArrayList<String>();
    }


    graphValueMap = new LinkedHashMap<String, Graph>();
    // Every branch does the same thing: it iterates the node's children and keeps their text. A
    // scalar JsonNode has no children in Jackson, so it yields an empty list, and that becomes a
    // single NaN graph later.
    if (nodeList.isContainerNode())
    {
      if (nodeList.isArray())
      {
        for (JsonNode elem : nodeList)
        {
          nodeValuesList.add(elem.asText());
        }
      }
      else
      {
        for (JsonNode elem : nodeList)
        {
          nodeValuesList.add(elem.asText());
        }
      }
    }
    else
    {
      for (JsonNode elem : nodeList)
      {
        nodeValuesList.add(elem.asText());
      }
    }
    // now our list of data is ready so we will process it and get graph data in a
    // list
    ArrayList<Graph> graphDataList = new ArrayList<Graph>();
    // A non-null attribute selects per-attribute conversion and operations; otherwise the overall
    // attribute is used, and only the vector-level operation applies.
    if (attribute != null)
    {
      processGraphData(nodeValuesList, attribute, graphDataList);
    }
    else
    {
      processOverAllGraphData(nodeValuesList, oevrallAttribute, graphDataList);
    }
    
    // The list always has at least one graph here, because an empty input produces a NaN graph.
    // For example, three results for query q get the keys "q0", "q1" and "q2", while one result is
    // stored under "q" itself.
    if (graphDataList.size() > 1)
    {
      for (int count = 0; count < graphDataList.size(); count++)
      {
        graphValueMap.put(query + count, graphDataList.get(count));
      }
    }
    else
    {
      graphValueMap.put(query, graphDataList.get(0));
    }
    return graphValueMap;
  }
  
  /**
   * Walks the selected nodes in order, treating text nodes as subject parts and numeric or boolean
   * nodes as values. Each subject maps to one reduced value. For example, with avg and an expected
   * sample count of 2, ["host1","cpu",5,7,"host2","cpu",3] gives "host1>cpu" = 6 and "host2>cpu" =
   * 3.
   */
  private Map<String, Graph> parseRespAndCreateMappedMetricDataMap(JsonNode nodeList)
  {
    Map<String, Graph> graphValueMap = new LinkedHashMap<String, Graph>();
    // tmpPath and valueList hold the subject and values still being collected; captureKeyAndValues
    // flushes them into graphValueMap whenever a new subject begins.
    StringBuilder tmpPath = new StringBuilder();
    List<Graph> valueList = new ArrayList<Graph>();

    if (nodeList.isContainerNode())
    {
      if (nodeList.isArray())
      {
        for (JsonNode elem : nodeList)
        {
          captureKeyAndValues(elem, tmpPath, valueList, graphValueMap);
        }
      }
      else
      {
        for (JsonNode elem : nodeList)
        {
          captureKeyAndValues(elem, tmpPath, valueList, graphValueMap);
        }
      }
    }
    else
    {
      for (JsonNode elem : nodeList)
      {
        captureKeyAndValues(elem, tmpPath, valueList, graphValueMap);
      }
    }
    //at the last there should be only one key and its value
    getDataAfterOperation((attribute.getOperation() != null && !attribute.getOperation().equals("none")) ? attribute.getOperation() : operation, valueList, attribute.getExpSampleCount());

    // The last subject has no following text node to flush it, so it is reduced and added here. An
    // empty subject or an empty value list means nothing usable was selected.
    if(tmpPath.toString().length() == 0 || valueList.size() == 0)
      cmonLog.debugLog(className, "parseRespAndCreateMappedMetricDataMap", "", "", "Looks like empty response received, graphQueryValueNode = " + nodeList);
    else
      graphValueMap.put(tmpPath.toString(), valueList.get(0));

    return graphValueMap;
  }

  /**
   * Sorts the node by its JSON type: numbers and booleans (as 1 or 0) become values, text extends
   * or starts a subject, and any other type, such as null or an object, adds NaN and logs an
   * error.
   */
  private void captureKeyAndValues(JsonNode elem, StringBuilder tmpPath, List<Graph> valueList, Map<String, Graph> graphValueMap)
  {
    if (elem.isDouble())
    {
      valueList.add(new Graph(attribute.getIndex(), elem.asDouble()));
      wasLastNodeAValue = true;
    }
    else if (elem.isInt())
    {
      valueList.add(new Graph(attribute.getIndex(), elem.asInt()));
      wasLastNodeAValue = true;
    }
    else if (elem.isLong())
    {
      valueList.add(new Graph(attribute.getIndex(), elem.asLong()));
      wasLastNodeAValue = true;
    }
    else if (elem.isBoolean())
    {
      valueList.add(new Graph(attribute.getIndex(), elem.asBoolean() ? 1 : 0));
      wasLastNodeAValue = true;
    }
    else if (elem.isTextual())
    {
      // Text that follows a value ends the current subject. Its values are reduced first, and only
      // the first graph of the reduced list is kept for the key.
      if (wasLastNodeAValue)
      {
        //subject has ended, metric value was not found, so going to add graph to overall list
        //applying operation at Attribute level
        getDataAfterOperation((attribute.getOperation() != null && !attribute.getOperation().equals("none")) ? attribute.getOperation() : operation, valueList, attribute.getExpSampleCount());
        graphValueMap.put(tmpPath.toString(), valueList.get(0));
        //now reset the state
        tmpPath.setLength(0);
        valueList.clear();
      }

      // Consecutive text nodes join into one subject with ">", so "host1" then "cpu" gives
      // "host1>cpu".
      if (tmpPath.length() != 0)
      {
        tmpPath.append(">").append(elem.asText());
      }
      else
      {
        tmpPath.append(elem.asText());
      }
      wasLastNodeAValue = false;
    }
    else
    {
      cmonLog.errorLog(className, "captureKeyAndValues", "", "", "Unknown JSON type found, adding NaN value, last subject value = " + tmpPath.toString() + ", Current node value is: " + elem);
      valueList.add(new Graph(attribute.getIndex(), Double.NaN));
      wasLastNodeAValue = true;
    }
  }
  
  /**
   * Fills graphList with one Graph per input string, using the first matching mode: convertFrom
   * with convertTo, then a data-from pattern, then a plain number match. An empty input gives a
   * single NaN graph. The list is then reduced by the attribute's own operation, or else the
   * task's operation.
   */
  private void processGraphData(List<String> graphDataList, Attribute attribute, List<Graph> graphList)
  {
    double dataFromPatFindDua= 0.0;
    String data = null;
    cmonLog.debugLog(className, "processGraphData", "", "", "Method called.");

    if (graphDataList.isEmpty())
    {
      graphList.add(new Graph(attribute.getIndex(), Double.NaN));
    }
    else
    { // List is not empty
      // Conversion needs both convertFrom and convertTo. A null result or unparseable text from
      // the converter becomes NaN rather than being dropped, so the graph count still matches the
      // input count.
      if (attribute.getConvertFrom() != null && attribute.getConvertTo() != null)
      {
        cmonLog.debugLog(className, "processGraphData", "", "", "Graph data is cofigured using convert from and convert to.");
        // get the covert from
        String convertFrom = attribute.getConvertFrom();
        // get the convert to
        String convertTo = attribute.getConvertTo();
        cmonLog.debugLog(className, "processGraphData", "", "", "Covert from = " + convertFrom + ", and convert to = " + convertTo);

        for (String val : graphDataList)
        {
          String value = null;
          value = GenericRestGraphDataUtility.getConvertedData(val, convertTo, convertFrom, cmonLog);

          try
          {
            if (value != null)
            {
              graphList.add(new Graph(attribute.getIndex(), Double.parseDouble(value)));
            }
            else
              graphList.add(new Graph(attribute.getIndex(), Double.NaN));
          }
          catch (NumberFormatException ne)
          {
            graphList.add(new Graph(attribute.getIndex(), Double.NaN));
          }
        }
        cmonLog.debugLog(className, "processGraphData", "", "", "graphDataList after applying convert to and convert from = " + graphList);
      }
      else if (attribute.getDataFromPattern() != null && attribute.getDataFromPattern().getValue())
      {// data from pattern is specified
        cmonLog.debugLog(className, "processGraphData", "", "", "Graph data is cofigured from some pattern.");

        for (String val : graphDataList)
        {

          // The pattern utility receives the attribute's default value, which it can use when the
          // pattern yields nothing.
          dataFromPatFindDua =
              GenericRestGraphDataUtility.getDataFromPattern(attribute.getDataFromPattern().getPattern(), val, attribute.getDefValue(), cmonLog);
          graphList.add(new Graph(attribute.getIndex(), dataFromPatFindDua));

        }

        cmonLog.debugLog(className, "processGraphData", "", "", "Graph data list after applying pattern = " + graphList);
      }
      else
      {
        /* No specific case so converting graph data to double */
        cmonLog.debugLog(className, "processGraphData", "", "",
            "Neither data from pattern nor convert data is applied. So going to convert graph data to double.");

        // The same regular expression is compiled again for each value. Text such as "1,234"
        // matches only "1", because the comma ends the match.
        for (String value : graphDataList)
        {
          // Takes the first number with its sign, e.g. "12.5ms" gives 12.5 and "-3" gives -3.0.
          // Text with no digit gives NaN.
          Pattern pattern = Pattern.compile("-?[0-9]*\\.?[0-9]+");
          Matcher matcher = pattern.matcher(value);

          if (matcher.find())
          {
            data = matcher.group();
            double finalGraphData = parseNumberOrNaN(data);
            graphList.add(new Graph(attribute.getIndex(), finalGraphData));
            matcher = null;
            data = null;
          }
          else
            graphList.add(new Graph(attribute.getIndex(), Double.NaN));

        }
        cmonLog.debugLog(className, "processGraphData", "", "", "Graph data list = " + graphList);
      }
    }
    //applying operation at Attribute level
    if(attribute.getOperation() != null && !attribute.getOperation().equals("none"))
    {
      // getting exp sample count at attribute level and operation at attribute level, avg of 5 min
      getDataAfterOperation(attribute.getOperation(), graphList, attribute.getExpSampleCount());
    }
    else if(operation != null)//no operation at attribute level, now applying operation at vector level if it is configured
    {
      cmonLog.debugLog(className, "processGraphData", "", "", "Metric level operation is configured. Operation = " + operation);
      // The attribute's expected sample count sets the group size even when the operation comes
      // from the vector level.
      getDataAfterOperation(operation, graphList, attribute.getExpSampleCount());
    }
  }

  /** Text that does not parse as a number gives NaN. */
  private static double parseNumberOrNaN(String data)
  {
    try
    {
      return Double.parseDouble(data);
    }
    catch (NumberFormatException ne)
    {
      return Double.NaN;
    }
  }

  /**
   * Works like processGraphData but takes its settings from the overall metric attribute. The
   * pattern default is narrowed with intValue(), and only the task's operation applies.
   */
  private void processOverAllGraphData(ArrayList<String> graphDataList, OverallMetricAttribute attribute, ArrayList<Graph> graphList)
  {
    double dataFromPatFindDua= 0.0;
    String data = null;
    cmonLog.debugLog(className, "processGraphData", "", "", "Method called.");

    if (graphDataList.isEmpty())
    {
      graphList.add(new Graph(attribute.getIndex(), Double.NaN));
    }
    else
    { // List is not empty
      if (attribute.getConvertFrom() != null && attribute.getConvertTo() != null)
      {
        cmonLog.debugLog(className, "processGraphData", "", "", "Graph data is cofigured using convert from and convert to.");
        // get the covert from
        String convertFrom = attribute.getConvertFrom();
        // get the convert to
        String convertTo = attribute.getConvertTo();
        cmonLog.debugLog(className, "processGraphData", "", "", "Covert from = " + convertFrom + ", and convert to = " + convertTo);

        for (String val : graphDataList)
        {
          String value = null;

          value = GenericRestGraphDataUtility.getConvertedData(val, convertTo, convertFrom, cmonLog);

          try
          {
            if (value != null)
            {
              graphList.add(new Graph(attribute.getIndex(), Double.parseDouble(value)));
            }
            else
              graphList.add(new Graph(attribute.getIndex(), Double.NaN));
          }
          catch (NumberFormatException ne)
          {
            graphList.add(new Graph(attribute.getIndex(), Double.NaN));
          }
        }
        cmonLog.debugLog(className, "processGraphData", "", "", "graphDataList after applying convert to and convert from = " + graphList);
      }
      else if (attribute.getDataFromPattern() != null && attribute.getDataFromPattern().getValue())
      {// data from pattern is specified
        cmonLog.debugLog(className, "processGraphData", "", "", "Graph data is cofigured from some pattern.");

        for (String val : graphDataList)
        {

          dataFromPatFindDua =
              GenericRestGraphDataUtility.getDataFromPattern(attribute.getDataFromPattern().getPattern(), val, attribute.getDefValue().intValue(), cmonLog);
          graphList.add(new Graph(attribute.getIndex(), dataFromPatFindDua));

        }

        cmonLog.debugLog(className, "processGraphData", "", "", "Graph data list after applying pattern = " + graphList);
      }
      else
      {
        /* No specific case so converting graph data to double */
        cmonLog.debugLog(className, "processGraphData", "", "",
            "Neither data from pattern nor convert data is applied. So going to convert graph data to double.");

        for (String value : graphDataList)
        {
          Pattern pattern = Pattern.compile("-?[0-9]*\\.?[0-9]+");
          Matcher matcher = pattern.matcher(value);

          if (matcher.find())
          {
            data = matcher.group();
            double finalGraphData = parseNumberOrNaN(data);
            graphList.add(new Graph(attribute.getIndex(), finalGraphData));
            matcher = null;
            data = null;
          }
          else
            graphList.add(new Graph(attribute.getIndex(), Double.NaN));

        }
        cmonLog.debugLog(className, "processGraphData", "", "", "Graph data list = " + graphList);
      }
    }
    //applying operation if it is configured, as particular metric name at vector level is given we have to apply operation only on particular values of a vector
    if(operation != null)
    {
      cmonLog.debugLog(className, "processGraphData", "", "", "Metric level operation is configured. Operation = " + operation);
      // The group size is the whole list, so the operation reduces all values to one graph. For
      // example, sum over 4, 5 and 6 gives a single 15.
      getDataAfterOperation(operation, graphList, graphList.size());
    }
  }
  
  /**
   * Populate dataList after applying operation
   *
   * @param operation
   * @param dataList
   * @param expSampleCount
   */
  public void getDataAfterOperation(String operation, List<Graph> dataList, int expSampleCount)
  {
    // Splits dataList into consecutive groups of expSampleCount, reduces each group to one graph,
    // and replaces the list contents in place. For example, 5 values with a count of 2 give groups
    // [v0,v1], [v2,v3] and [v4], so 3 results. A count of 1 leaves the list unchanged, except
    // that the operation count makes each value 1.
    cmonLog.debugLog(className, "getDataAfterOperation", "", "", "Method called with additional parameter, expSampleCount = " + expSampleCount);
    // The group size must be positive: a zero count with a non-empty list throws
    // ArithmeticException from the modulo below.
    List<Graph> resultantList = null;
    // With groups of one, every operation other than count returns its single value unchanged, so
    // the grouping work is skipped.
    if (expSampleCount == 1 && !"count".equalsIgnoreCase(operation))
      return;

    resultantList = new ArrayList<Graph>();
    List<List<Graph>> list = new ArrayList<List<Graph>>();
    List<Graph> tmpGraphList = null;
    for (int count = 0; count < dataList.size(); count++)
    {
      // A new group starts at each multiple of expSampleCount; the finished group is saved before
      // the next one begins.
      if (count % expSampleCount == 0)
      {
        if (tmpGraphList != null)
          list.add(tmpGraphList);

        tmpGraphList = new ArrayList<Graph>();
      }
      tmpGraphList.add(dataList.get(count));
    }

    // The final group may be shorter than expSampleCount and is still reduced on its own.
    if (tmpGraphList != null)
      list.add(tmpGraphList);

    for (List<Graph> lst : list)
    {
      resultantList.addAll(getDataAfterOperation(operation, lst));
    }
    cmonLog.debugLog(className, "getDataAfterOperation", "", "", "Original graphDataList size = " + dataList.size() + ", and transformed dataList size ="
        + resultantList.size() + ", with expSampleCount = " + expSampleCount);

    // The caller's list is replaced in place, so references to it see the reduced values.
    dataList.clear();
    dataList.addAll(resultantList);
  }

  /**
   * Populate dataList after applying operation
   *
   * @param operation
   * @param graphList
   * @return
   */
  public List<Graph> getDataAfterOperation(String operation, List<Graph> graphList)
  {
    cmonLog.debugLog(className, "getDataAfterOperation", "", "", "Method called.");
    // The result copies the first graph's id and value; it is read before the try, so an empty
    // list throws from here instead of reaching the catch.
    Graph grp = new Graph(graphList.get(0).getGraphId(), graphList.get(0).getGraphValue());

    try
    {
      cmonLog.debugLog(className, "getDataAfterOperation", "", "", "Operation configured = " + operation);

      // A single graph is returned unchanged unless the operation is count, which turns it into 1.
      if (graphList.size() <= 1 && !"count".equalsIgnoreCase(operation))
        return graphList;

      // Only the first value is checked. A group that starts with NaN is returned unreduced, so
      // [NaN, 2, 3] with sum stays three graphs. A later NaN passes into sum and avg, but min and
      // max skip it because comparisons with NaN are false.
      if (Double.isNaN(graphList.get(0).getGraphValue()))
        return graphList;

      double data = 0.0;
      // Names are matched ignoring case. Any name not listed leaves data at 0.0, so the group
      // collapses to one graph of value 0.
      if (operation.equalsIgnoreCase("none"))
      {
        return graphList;
      }
      else if (operation.equalsIgnoreCase("sum"))
      {
        // data value

        for (Graph grph : graphList)
          data += grph.getGraphValue();
      }
      else if (operation.equalsIgnoreCase("avg"))
      {
        for (Graph grph : graphList)
          data += grph.getGraphValue();

        // For example, values 2, 4 and 9 sum to 15, and dividing by 3 gives 5.0.
        data = data / graphList.size();
      }
      else if (operation.equalsIgnoreCase("min"))
      {
        data = graphList.get(0).getGraphValue();
        for (Graph grph : graphList)
        {
          if (data > grph.getGraphValue())
            data = grph.getGraphValue();
        }
      }
      else if (operation.equalsIgnoreCase("max"))
      {
        data = graphList.get(0).getGraphValue();
        for (Graph grph : graphList)
        {
          if (data < grph.getGraphValue())
            data = grph.getGraphValue();
        }
      }
      else if (operation.equalsIgnoreCase("count"))
      {
        // Counts the graphs in the group, NaN values included, so a group of three gives 3.0.
        data = graphList.size();
      }
      else if (operation.equalsIgnoreCase("first"))
      {
        data = graphList.get(0).getGraphValue();
      }
      else if (operation.equalsIgnoreCase("last"))
      {
        data = graphList.get(graphList.size() - 1).getGraphValue();
      }

      // The group list is emptied and refilled with the single reduced graph, which keeps the
      // first graph's id.
      grp.setGraphValue(data);
      // clearing the dataList
      graphList.clear();
      graphList.add(grp);
    }
    catch (IndexOutOfBoundsException e)
    {
      // Whatever the index error, the list is reset to the graph copied from the first element.
      cmonLog.stackTraceLog(className, "getDataAfterOperation", "", "", "Getting index 0 value.", e);
      // clearing the dataList
      graphList.clear();
      graphList.add(grp);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "getDataAfterOperation", "", "", "Exception = ", ex);
    }
    return graphList;
  }
  
  /**
   * Standalone check of grouped reduction: 136 graphs reduced by "last" in groups of 2 leave 68
   * graphs holding the values 1, 3, 5, up to 135.
   */
  public static void main(String[] args)
  {
    CmonConfig cmonConf = new CmonConfig();
    cmonConf.addConfigParam("logFilePath", "logs");
    CmonLog log = new CmonLog("MyLogs", "", cmonConf);
    
    List<Graph> dataList = new ArrayList<Graph>();
    populateDummyData(dataList, 136);
    String operation = "last";
    int expSampleCount = 2;
    
    System.out.println("Initial list size is: " + dataList.size() + ", list = " + dataList);
    
    GraphQueryEvaluatorService grQryEvaltor = new GraphQueryEvaluatorService();
    grQryEvaltor.cmonLog = log;
    
    // Only cmonLog is set on this instance, and the grouped reduction uses no other field.
    grQryEvaltor.getDataAfterOperation(operation, dataList, expSampleCount);
    System.out.println("Transformed list size is: " + dataList.size() + ", list = " + dataList);
  }
  
  /**
   * Each graph gets the same number as both id and value, from 0 up to sampleCount - 1, so the
   * reduced output is easy to check by eye.
   */
  private static void populateDummyData(List<Graph> dataList, int sampleCount)
  {
    for (int count = 0; count < sampleCount; count++)
    {
      dataList.add(new Graph(count, count));
    }
  }
}
