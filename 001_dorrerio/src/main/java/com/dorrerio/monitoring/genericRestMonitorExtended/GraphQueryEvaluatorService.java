/*
 * Evaluates one JsonPath query against a REST response as a Runnable and turns the matched values
 * into Graph samples keyed by subject strings. The result goes into a shared map under the query's
 * list index. run parses the response once per request URL into a shared DocumentContext cache and
 * reads the query as a Jackson node. It then takes either the mapped path, where alternating key
 * text and values become subjects such as 'k1>k2', or the default path, where each match becomes a
 * number by conversion, a pattern or its first numeric token. Values can be reduced with sum, avg,
 * min, max, count, first or last. The latch is counted down when run ends, whether it succeeded or
 * failed, so a waiting caller can gather every query's result.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Each instance handles one query. The constructor used decides whether attribute or
 * oevrallAttribute is set, and the other stays null; that later selects processGraphData or
 * processOverAllGraphData.
 */
public class GraphQueryEvaluatorService implements Runnable{

  /**
   * Key under which run stores this query's result in queryIdGraphMap, so each evaluator writes
   * its own entry.
   */
  int queryListIndex;
  /**
   * Output map shared with the caller; run adds one entry, and nothing is added when evaluation
   * throws.
   */
  Map<Integer, Map<String, Graph>> queryIdGraphMap;
  String response;
  String query;
  /**
   * Counted down exactly once per run, in the finally block.
   */
  CountDownLatch latch;
  Attribute attribute;
  OverallMetricAttribute oevrallAttribute;
  CmonLog cmonLog;
  private String className = GraphQueryEvaluatorService.class.getSimpleName();
  /**
   * Metric-level operation name, used when the attribute has no operation of its own or has
   * 'none'.
   */
  String operation;
  private GenericRestConfiguration genericRestConf;
  /**
   * Carries across captureKeyAndValues calls within one run. It is true once a value node was
   * added, so the next text node knows a subject's values are complete.
   */
  private boolean wasLastNodeAValue;

  /**
   * Both public constructors call this first, so wasLastNodeAValue starts false.
   */
  private GraphQueryEvaluatorService(){
    wasLastNodeAValue = false;
  }

  public GraphQueryEvaluatorService(String operation, Attribute attribute, int queryListIndex, Map<Integer, Map<String, Graph>> queryIdGraphMap, String response, String query, CountDownLatch latch,CmonLog cmonLog,  GenericRestConfiguration genericRestConf){
    this();
    this.queryListIndex = queryListIndex;
    this.queryIdGraphMap = queryIdGraphMap;
    this.response = response;
    this.query = query;
    this.latch = latch;
    this.attribute = attribute;
    this.cmonLog = cmonLog;
    this.operation = operation;
    this.genericRestConf = genericRestConf;
  }

  /**
   * Overall-metric variant: attribute stays null, so run takes the default path and
   * processOverAllGraphData.
   */
  public GraphQueryEvaluatorService(String operation,OverallMetricAttribute overallMetricAttribute, int queryListIndex, Map<Integer, Map<String, Graph>> queryIdGraphMap, String response, String query, CountDownLatch latch, CmonLog cmonLog, GenericRestConfiguration genericRestConf){
    this();
    this.queryListIndex = queryListIndex;
    this.queryIdGraphMap = queryIdGraphMap;
    this.response = response;
    this.query = query;
    this.latch = latch;
    this.oevrallAttribute = overallMetricAttribute;
    this.cmonLog = cmonLog;
    this.operation = operation;
    this.genericRestConf = genericRestConf;
  }

  @Override
  public void run() {
    
    try{
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "run", "", "", "Method called.");
     
      // Parsed documents are cached per request URL in a map shared across evaluators, so several
      // queries over one response can reuse a single parse.
      Map<String, DocumentContext> urlVsParsedResponseMapping = cm_generic_rest_monitor_extended.getUrlVsParsedResponseMapping();
      DocumentContext documentContext = urlVsParsedResponseMapping.get(genericRestConf.getRequestUrl());
      
      // On a cache miss the raw response is parsed with the shared configuration and stored for
      // later evaluators of the same URL.
      if(documentContext == null)
      {
        Configuration conf = GenericRestDataGeneratorUtility.conf;
        documentContext = JsonPath.using(conf).parse(response);
        urlVsParsedResponseMapping.put(genericRestConf.getRequestUrl(), documentContext);
      }
      
      // Reading straight into JsonNode relies on the shared configuration producing Jackson nodes;
      // the empty Predicate array supplies no filter predicates.
      JsonNode graphQueryValueNode =  documentContext.read(query, new Predicate[0]);
      Map<String, Graph> graphSubjectValueMap = null;
      
      // Mapped parsing needs attribute settings, so it is taken only when an attribute is present
      // and asks for it. Overall-metric evaluators always use the default path.
      if(attribute != null && attribute.isUseMappedPathQuery()){
        graphSubjectValueMap = parseRespAndCreateMappedMetricDataMap(graphQueryValueNode);
      }else{
        graphSubjectValueMap = parseRespAndCreateDefaultMetricDataMap(graphQueryValueNode);
      }
      // Reached only when parsing succeeded; any exception skips this put and is logged below.
      queryIdGraphMap.put(queryListIndex, graphSubjectValueMap);  
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "","Exception = ", e);
    } finally{
      // The caller's wait on the latch depends on this countdown happening on every path.
      latch.countDown();
    }    
  }

  /**
   * Collects each child of the query result as text and turns the texts into Graph values via
   * processGraphData or processOverAllGraphData. It then keys them by the query string, adding an
   * index suffix when there is more than one.
   */
  private Map<String, Graph> parseRespAndCreateDefaultMetricDataMap(JsonNode graphQueryValueNode) {

    ArrayList<String> graphRespValsList = null;
    if(graphQueryValueNode != null)
      graphRespValsList = new ArrayList<>();

    Map<String, Graph> graphSubjectMetricData = new LinkedHashMap<>();

    // All three branches read the node's children the same way. A scalar result has no children,
    // so its list stays empty and becomes a single NaN graph downstream.
    if(graphQueryValueNode.isContainerNode()){
      if(graphQueryValueNode.isArray()){
        Iterator<JsonNode> elements = graphQueryValueNode.iterator();
        while(elements.hasNext()){
          JsonNode elm = elements.next();
          graphRespValsList.add(elm.asText());
        }
      }else{
        Iterator<JsonNode> elements = graphQueryValueNode.iterator();
        while(elements.hasNext()){
          JsonNode element = elements.next();
          graphRespValsList.add(element.asText());
        }
      }
    }else{
      Iterator<JsonNode> elements = graphQueryValueNode.iterator();
      while(elements.hasNext()){
        JsonNode element = elements.next();
        graphRespValsList.add(element.asText());
      }
    }

    ArrayList<Graph> graphDataList = new ArrayList<>();
    // attribute is null only for overall-metric evaluators.
    if(attribute != null)
      processGraphData(graphRespValsList, attribute, graphDataList);
    else
      processOverAllGraphData(graphRespValsList, oevrallAttribute, graphDataList);
    // At least one graph is present here. Example: query '$.a' yielding three graphs stores them
    // as '$.a0', '$.a1' and '$.a2', while a single graph keeps '$.a' as its key.
    if(graphDataList.size() > 1)
      for(int i =0; i < graphDataList.size(); i++)
        graphSubjectMetricData.put(query+i, graphDataList.get(i));
    else
      graphSubjectMetricData.put(query, graphDataList.get(0));

    return graphSubjectMetricData;
  }

  /**
   * Pases Json response mapped path queries. The parsing is done so that different key-paths and their corresponding values can be made available through <code>Map</code>.
   * @param graphQueryValueNode - Root JsonNode which is parsed for supplied query.
   */
  private Map<String, Graph> parseRespAndCreateMappedMetricDataMap(JsonNode graphQueryValueNode) {

    // Subjects are inserted in order. Earlier ones are written by captureKeyAndValues when a new
    // key begins, and the last one is written below, after the loop.
    Map<String, Graph> graphSubjectValueMap = new LinkedHashMap<>();

    // The subject and values in progress; captureKeyAndValues flushes and resets them each time
    // text follows values.
    StringBuilder graphSubject = new StringBuilder();
    List<Graph> graphDataList = new ArrayList<>();
    // Json response is expected. 
    if(graphQueryValueNode.isContainerNode()){
      if(graphQueryValueNode.isArray()){
        Iterator<JsonNode> elements = graphQueryValueNode.iterator();
        while(elements.hasNext())
        {
          // parse further on basis of node type.
          JsonNode elm = elements.next();
          // Example with operation sum and sample count 1: elements 'host', 'cpu', 10, 20, 'mem',
          // 5 build subject 'host>cpu' and collect 10 and 20. On 'mem', 'host>cpu' is stored with
          // 30; 'mem' then collects 5, which is stored after the loop.
          captureKeyAndValues(elm, graphSubject, graphDataList, graphSubjectValueMap); 
        }
      }else{
        Iterator<JsonNode> elements = graphQueryValueNode.iterator();
        while(elements.hasNext()){
          JsonNode element = elements.next();
          captureKeyAndValues(element, graphSubject, graphDataList, graphSubjectValueMap); 
        }
      }
    }else{
      Iterator<JsonNode> elements = graphQueryValueNode.iterator();
      while(elements.hasNext()){
        JsonNode element = elements.next();
        captureKeyAndValues(element, graphSubject, graphDataList, graphSubjectValueMap); 
      }
    }
    //Take operation but give priority to attribute level operation. If it is not provided, use default operation.
    // Reduced only when values were seen: an empty response, or one ending with key text, leaves none.
    if(graphDataList.size() > 0)
      getDataAfterOperation((attribute.getOperation() != null && ! attribute.getOperation().equals("none")) ? attribute.getOperation() : operation, graphDataList, attribute.getExpSampleCount());

    // Only the final in-progress subject is decided here. It is stored when both subject text and
    // values exist; otherwise it is dropped and only subjects flushed earlier are returned.
    if(graphSubject.toString().length() == 0 || graphDataList.size() == 0){
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "parseRespAndCreateMappedMetricDataMap", "", "","Looks like empty response received, graphQueryValueNode = "+graphQueryValueNode);
    }else{
      // Only the first reduced graph is kept. With a sample count above one, values 1, 2, 3, 4
      // summed in groups of two give 3 and 7, and only 3 is stored.
      graphSubjectValueMap.put(graphSubject.toString(), graphDataList.get(0));
    }
    return graphSubjectValueMap;
  }

  /**
   * capture key and values form Json response.
   * @param elm - current node
   * @param graphSubject - collects the key-path subject
   * @param graphDataList - gathers graph data in a list.
   * @param graphSubjectValueMap - Map collecting graph subject and graphData list
   */
  private void captureKeyAndValues(JsonNode elm, StringBuilder graphSubject, List<Graph> graphDataList, Map<String, Graph> graphSubjectValueMap) 
  {
    // Numbers and booleans append a value under the attribute's index and mark the last node as a
    // value.
    if(elm.isDouble()){
      graphDataList.add(new Graph(attribute.getIndex(), elm.asDouble())); 
      wasLastNodeAValue = true;
    }else if(elm.isInt()){
      graphDataList.add(new Graph(attribute.getIndex(), elm.asInt())); 
      wasLastNodeAValue = true;
    }else if(elm.isLong()){
      graphDataList.add(new Graph(attribute.getIndex(), elm.asLong()));
      wasLastNodeAValue = true;
    }else if(elm.isBoolean()){
      // true becomes 1.0 and false 0.0, so booleans can be graphed.
      graphDataList.add(new Graph(attribute.getIndex(), elm.asBoolean() ? 1.0 : 0.0));
      wasLastNodeAValue = true;
    }else if(elm.isTextual()){ // order is important
      //check the previous node has a value instead of missing some key and values like : k1:v1, k2:v2,k3,k4:v3 //k3 is ignored
      if(wasLastNodeAValue){
        getDataAfterOperation((attribute.getOperation() != null && ! attribute.getOperation().equals("none")) ? attribute.getOperation() : operation, graphDataList, attribute.getExpSampleCount());
        // A repeated subject replaces the earlier entry, since the map is keyed by subject text.
        graphSubjectValueMap.put(graphSubject.toString(), graphDataList.get(0));
        graphSubject.setLength(0);
        graphDataList.clear();
      }
      
      // Key parts are joined with '>', e.g. 'db' then 'reads' gives 'db>reads'.
      if(graphSubject.length() != 0)
        graphSubject.append(">").append(elm.asText());
      else
        graphSubject.append(elm.asText());
      wasLastNodeAValue = false;
    }else{
      // Any other node kind, such as null, an object or a nested array, is logged and counted as a
      // NaN value, so it still closes the subject like a number.
      cmonLog.errorLog(className, "captureKeyAndValues", "", "","Unknown JSON type found, adding NaN value, last subject value = "+graphSubject.toString()+", Current node value is: "+elm);
      graphDataList.add(new Graph(attribute.getIndex(), Double.NaN));
      wasLastNodeAValue = true;
    }
  }

  /**
   * Turns each text into a number for an Attribute using the first rule that applies: convert
   * from/to, a configured pattern, or the first numeric token. It then applies the attribute's
   * operation, or else the metric-level one, across all values.
   */
  private void processGraphData(List<String> graphRespValsList, Attribute attribute, List<Graph> graphDataList) {
    if(cmonLog.debugLevel >= CmonLog.DEBUG){
      cmonLog.debugLog(className, "processGraphData", "", "", "Method called.");
    }

    String graphDataVal = null;
    double graphVal = 0d;

    // No matched values still yields one NaN graph, so callers always have an element 0.
    if(graphRespValsList.isEmpty()){
      graphDataList.add(new Graph(attribute.getIndex(), Double.NaN));
    }else if(attribute.getConvertFrom() != null && attribute.getConvertTo() != null){

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", ""
            , "", "Graph data is cofigured using convert from and convert to.");

      String convertFrom = attribute.getConvertFrom();
      String convertTo = attribute.getConvertTo();

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", ""
            , "", "Covert from = "+convertFrom+", and convert to = "+convertTo);

      for (String actualData : graphRespValsList) {
        String convertedData = null;
        // A null conversion result, or text that is not a double, becomes NaN, keeping one graph
        // per input value.
        convertedData = GenericRestGraphDataUtility.getConvertedData(actualData, convertTo, convertFrom, cmonLog);
        try{
          if(convertedData != null)
          {
            graphVal = Double.parseDouble(convertedData);
            graphDataList.add(new Graph(attribute.getIndex(), graphVal));
          }else{
            graphVal = Double.NaN;
            graphDataList.add(new Graph(attribute.getIndex(), Double.NaN));
          }
        }catch(NumberFormatException ne){

          graphDataList.add(new Graph(attribute.getIndex(), Double.NaN));
        }
      }
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", "", "", "graphDataList after applying convert to and convert from = "+graphDataList );

    }else if(attribute.getDataFromPattern() != null && attribute.getDataFromPattern().getValue()){ 
      // getting data from some pattern, so pattern support

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", ""
            , "", "Graph data is cofigured from some pattern.");

      for (String graphData : graphRespValsList) { 
        // The helper receives the pattern, the text and the attribute's default value, and returns
        // the double to graph.
        double getVal = GenericRestGraphDataUtility.getDataFromPattern(attribute.getDataFromPattern().getPattern(), graphData, attribute.getDefValue(), cmonLog);
        graphDataList.add(new Graph(attribute.getIndex(), getVal));
      }
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        this.cmonLog.debugLog(className, "processGraphData", "", "", "Graph data list after applying pattern = "+graphDataList);
    }else{ //no convert to and convert from and not from pattern

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", ""
            , "", "Neither data from pattern nor convert data is applied. So going to convert graph data to double.");

      for (String actualGraphData : graphRespValsList) {

        // Takes the first number with its sign, e.g. "Latency: 12.5ms" gives 12.5.
        Pattern p = Pattern.compile("-?[0-9]*\\.?[0-9]+");
        Matcher m = p.matcher(actualGraphData);
        if(m.find()){
          graphDataVal = m.group();
          graphVal = Double.parseDouble(graphDataVal);
          graphDataList.add(new Graph(attribute.getIndex(), graphVal));
        }else{
          graphDataList.add(new Graph(attribute.getIndex(), Double.NaN));
        }
      }
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        this.cmonLog.debugLog(className, "processGraphData", "", "", "Graph data list = "+graphDataList);

    }

    // The attribute's operation wins unless it is absent or 'none'. Otherwise the metric-level
    // operation, if any, reduces the list; with neither, every value is kept. Mapped queries never
    // reach here, so the reduction treats the whole list as one group.
    if(attribute.getOperation() != null && !attribute.getOperation().equals("none")){
      getDataAfterOperation(attribute.getOperation(), graphDataList, attribute.getExpSampleCount());
    }else if(operation != null){
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", "", "", "Metric level operation is configured. Operation = "+operation);
      getDataAfterOperation(operation, graphDataList, attribute.getExpSampleCount());
    }
  }

  /**
   * Same conversion as processGraphData, driven by an OverallMetricAttribute, with only the
   * metric-level operation applied.
   */
  private void processOverAllGraphData(ArrayList<String> graphRespValsList,
      OverallMetricAttribute graphAttribute, ArrayList<Graph> graphDataList) {
    if(cmonLog.debugLevel >= CmonLog.DEBUG){
      cmonLog.debugLog(className, "processGraphData", "", "", "Method called.");
    }

    String graphDataVal = null;
    double graphVal = 0d;

    if(graphRespValsList.isEmpty()){
      graphDataList.add(new Graph(graphAttribute.getIndex(), Double.NaN));
    }else if(graphAttribute.getConvertFrom() != null && graphAttribute.getConvertTo() != null){

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", ""
            , "", "Graph data is cofigured using convert from and convert to.");

      String convertFrom = graphAttribute.getConvertFrom();
      String convertTo = graphAttribute.getConvertTo();

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", ""
            , "", "Covert from = "+convertFrom+", and convert to = "+convertTo);

      for (String actualData : graphRespValsList) {
        String convertedData = null;
        convertedData = GenericRestGraphDataUtility.getConvertedData(actualData, convertTo, convertFrom, cmonLog);
        try{
          if(convertedData != null)
          {
            graphVal = Double.parseDouble(convertedData);
            graphDataList.add(new Graph(graphAttribute.getIndex(), graphVal));
          }else{
            graphVal = Double.NaN;
            graphDataList.add(new Graph(graphAttribute.getIndex(), Double.NaN));
          }
        }catch(NumberFormatException ne){

          graphDataList.add(new Graph(graphAttribute.getIndex(), Double.NaN));
        }
      }
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", "", "", "graphDataList after applying convert to and convert from = "+graphDataList );

    }else if(graphAttribute.getDataFromPattern() != null && graphAttribute.getDataFromPattern().getValue()){ 
      // getting data from some pattern, so pattern support

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", ""
            , "", "Graph data is cofigured from some pattern.");

      for (String graphData : graphRespValsList) { 
        // The default value is narrowed with intValue(), so any fraction in it is dropped.
        double getVal = GenericRestGraphDataUtility.getDataFromPattern(graphAttribute.getDataFromPattern().getPattern(), graphData, graphAttribute.getDefValue().intValue(), cmonLog);
        graphDataList.add(new Graph(graphAttribute.getIndex(), getVal));
      }
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        this.cmonLog.debugLog(className, "processGraphData", "", "", "Graph data list after applying pattern = "+graphDataList);
    }else{ //no convert to and convert from and not from pattern

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", ""
            , "", "Neither data from pattern nor convert data is applied. So going to convert graph data to double.");

      for (String actualGraphData : graphRespValsList) {

        // Same first-number pattern as above: '.5 s' gives 0.5, '1,234' gives 1, and text with no
        // digits gives NaN.
        Pattern p = Pattern.compile("-?[0-9]*\\.?[0-9]+");
        Matcher m = p.matcher(actualGraphData);
        if(m.find()){
          graphDataVal = m.group();
          graphVal = Double.parseDouble(graphDataVal);
          graphDataList.add(new Graph(graphAttribute.getIndex(), graphVal));
        }else{
          graphDataList.add(new Graph(graphAttribute.getIndex(), Double.NaN));
        }
      }
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        this.cmonLog.debugLog(className, "processGraphData", "", "", "Graph data list = "+graphDataList);

    }

    // Passing a sample count of 1 makes the overload's first test true, so it never reads
    // attribute, which is null for overall evaluators.
    if(operation != null){
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "processGraphData", "", "", "Metric level operation is configured. Operation = "+operation);
      getDataAfterOperation(operation, graphDataList, 1);
    }
  }

  /**
   * Iterates over all the list elements and converts to the <code>expSampleCount</code> based list.
   * <code>expSampleCount</code> is considered for each new sublist for separate subList<code>Graph</code> is prapared which represent data of each iteration of the multi-value keys.
   * @param operation - Operation which needs to be applied any sublist of <code>List<Graph</code>> on provided index.
   * @param graphDataList - List of collected data.
   * @param expSampleCount - Number of items to be grouped into a single <code>Graph</code> object.
   */
  public void getDataAfterOperation(String operation, List<Graph> graphDataList, int expSampleCount) {

    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getDataAfterOperation", "", "", "Method called with additional parameter, expSampleCount = "+expSampleCount);

    // Results go to a separate list. In the single-group case the group is graphDataList itself,
    // which the two-argument overload changes and which is cleared below, so the results must be
    // held elsewhere first.
    List<Graph> dataList = new ArrayList<>();
    List<List<Graph>> multiGraphDataList = null;
    List<Graph> groupedList = null;

    // Grouping happens only for mapped queries with a sample count other than 1; otherwise the
    // whole list is one group.
    if(expSampleCount == 1 || !attribute.isUseMappedPathQuery()){
      multiGraphDataList = new ArrayList<>(1);
      multiGraphDataList.add(graphDataList);
    }else {   // group the values into sublists of expSampleCount items each
      multiGraphDataList = new ArrayList<>();
      // Example: five values with expSampleCount 2 form groups [v0,v1], [v2,v3] and [v4]; with
      // 'sum' the list becomes three graphs. The last, possibly shorter, group is added after the
      // loop.
      for(int i = 0; i < graphDataList.size(); i++){
        if(i % expSampleCount == 0){ // then create new object
          if(groupedList != null){
            multiGraphDataList.add(groupedList);
          }
          groupedList = new ArrayList<>();
        }
        groupedList.add(graphDataList.get(i)); // collect element
      }
      multiGraphDataList.add(groupedList);
    }

    for(List<Graph> subList : multiGraphDataList){
      dataList.addAll(getDataAfterOperation(operation, subList));
    }
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getDataAfterOperation", "", "", "Original graphDataList size = "+graphDataList.size()+", and transformed dataList size ="+dataList.size()+", with expSampleCount = "+expSampleCount);

    // The caller's list is replaced in place, so callers see the reduced values through the same
    // reference.
    graphDataList.clear();
    graphDataList.addAll(dataList);
  }

  /**
   * Reduces one group to a single Graph that keeps the first element's id. It returns the same
   * list object after changing it in place.
   */
  public List<Graph> getDataAfterOperation(String operation, List<Graph> graphDataList) {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getDataAfterOperation", "", "", "Method called.");

    double value = 0.0;
    // Copied from element 0 before the try; the copy is both the result holder and the fallback in
    // the index catch.
    Graph graphDataWithValue = new Graph(graphDataList.get(0).getGraphId(), graphDataList.get(0).getGraphValue());

    try{
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getDataAfterOperation", "", "", "Operation configured = "+operation);
      // Reduction happens only for more than one value (or count) with a non-NaN first value. A
      // single value under another operation, or a NaN first value, returns the list unchanged.
      if((graphDataList.size() > 1 || "count".equalsIgnoreCase(operation)) && !Double.isNaN(graphDataList.get(0).getGraphValue())){
        // 'none' leaves the list as it is, even when the condition above holds.
        if(!operation.equalsIgnoreCase("none")){
          if(operation.equalsIgnoreCase("sum")){
            // Example: values 2, 4, 6 give sum 12 and avg 4; a NaN after the first value makes
            // both sum and avg NaN.
            for(Graph gd : graphDataList){
              value += gd.getGraphValue();
            }
          }else if(operation.equalsIgnoreCase("avg")){
            for(Graph gd : graphDataList){
              value += gd.getGraphValue();
            }
            value = value / graphDataList.size();
          }else if(operation.equalsIgnoreCase("min")){
            // Comparisons with NaN are false, so min and max skip NaN values after the first: 3,
            // NaN, 1 gives min 1.
            value = graphDataList.get(0).getGraphValue();
            for(Graph gd : graphDataList){
              if(value > gd.getGraphValue()){
                value = gd.getGraphValue();
              }
            }
          }else if(operation.equalsIgnoreCase("max")){
            value = graphDataList.get(0).getGraphValue();
            for(Graph gd : graphDataList){
              if(value < gd.getGraphValue()){
                value = gd.getGraphValue();
              }
            }
          }else if(operation.equalsIgnoreCase("count"))
            value = graphDataList.size();
          else if(operation.equalsIgnoreCase("first"))
            value = graphDataList.get(0).getGraphValue();
          else if(operation.equalsIgnoreCase("last"))
            value = graphDataList.get(graphDataList.size() - 1).getGraphValue();

          // A name matching none of the branches leaves value at 0.0, so the group collapses to a
          // single 0.
          graphDataWithValue.setGraphValue(value);
          graphDataList.clear();
          graphDataList.add(graphDataWithValue);

          return graphDataList;
        }
      }
    }catch(IndexOutOfBoundsException ce){
      // On an index error the group is replaced by the copy of its first element.
      cmonLog.stackTraceLog(className, "getDataAfterOperation", "", "", "Getting index 0 value.", ce);
      graphDataList.clear();
      graphDataList.add(graphDataWithValue);
    }catch(Exception e){
      // Other exceptions are only logged, and the list is returned in whatever state it reached.
      cmonLog.stackTraceLog(className, "getDataAfterOperation", "", "", "Exception = ", e);
    }

    return graphDataList;
  }

  /**
   * Builds 136 graphs and runs the grouped reduction with 'last' and a group size of 2 on an
   * instance made through the private constructor. It prints the list before and after.
   */
  public static void main(String[] args) {
    CmonConfig cmonConfig =  new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");
    CmonLog cmonLog = new CmonLog("MyLogs", "", cmonConfig);
    List<Graph> metricDataList = new ArrayList<Graph>();
    populateDummyData(metricDataList,136);
    String operation = "last";
    int opExpSampleCnt = 2;
    System.out.println("Initial list size is: "+metricDataList.size()+", list = "+metricDataList);
    GraphQueryEvaluatorService graphQueryEvaluatorService = new GraphQueryEvaluatorService();
    graphQueryEvaluatorService.cmonLog = cmonLog;

    graphQueryEvaluatorService.getDataAfterOperation(operation, metricDataList, opExpSampleCnt);
    System.out.println("Transformed list size is: "+metricDataList.size()+", list = "+metricDataList);
  }

  /**
   * Adds limit graphs whose id and value both equal their position, from 0 to limit-1.
   */
  private static void populateDummyData(List<Graph> metricDataList, int limit) {
    for(int i = 0; i < limit; i++){
      metricDataList.add(new Graph(i, i));
    }
  }
}
