/*
 * Polls an HAProxy statistics page in CSV form on a fixed interval and writes one numbered data
 * line per proxy or server to the monitor's output stream. parseOption must run first, because it
 * sets the URL, the stats type, the filters and the credentials; then runOnce loops: it clears
 * dataMap, and printData fetches and parses the CSV through parseCSVAndGetData, parseHeaderLine
 * and parseAndSetDataIntoModel into HaproxyModel rows grouped by proxy name. printData keeps the
 * rows of the chosen FRONTEND or BACKEND type, applies the filters and prefix, and gives each
 * vector a sequence id kept in seqnVectorMap across cycles. Vectors absent from a cycle go to
 * getDeleteVectorsFromSample.
 */
package com.dorrerio.monitoring.haproxy;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

/**
 * Runs as a monitor under the agent through the Server or MonitorExecutor constructors, or
 * standalone through main. Per-cycle state lives in dataMap and currentVectorMap, while
 * seqnVectorMap and vecSequenceId persist for the monitor's lifetime.
 */
public class cm_haproxy_stats extends cm_http_monitor_ex
{
  //command line options
  private String baseURLPath = "";

  //if option -p or --posFilter is used
  private boolean isFilterOptionUsed = false;
  
  //if option n or --negFilter is used
  private boolean isNegativeFilteroptionUsed = false;

  /**
   * Holds "FRONTEND" or "BACKEND" once parseOption has upper-cased the -s value, and stays empty
   * before that. printData compares it with case-sensitive equals, so it must keep this exact
   * form.
   */
  private String statsType = "";
  
  // Map for Each Statistic Type and Metric Data List
  private HashMap<String, ArrayList<HaproxyModel>> dataMap = new HashMap<String, ArrayList<HaproxyModel>> ();
  
  //maintains sequence number for each vector and used also for delete vectors
  private HashMap<String, Long> seqnVectorMap = new HashMap<String, Long> ();
  /**
   * Next id to hand out to a vector not yet seen, incremented after use, so the first vector gets
   * 0. Ids are never reused, even after a vector is deleted.
   */
  private long vecSequenceId = 0;
  
  /**
   * Filled by either -p or -n from a comma-separated argument; parseOption rejects using both, so
   * the list always belongs to just one mode. Each entry is expected in the M:<mode>|V:<name> form
   * parsed by isVectorMatch.
   */
  private ArrayList<String> filteredList = new ArrayList<String> ();
  private String errMsg = "";
  
  /**
   * Obtained from getGenericRestConfiguration at the start of parseOption, which then fills in
   * credentials and proxy settings from the options; it stays null until parseOption runs.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Agent mode: takes the monitor parameters and the client output stream from the Server object,
   * so data goes back over the server's connection.
   */
  public cm_haproxy_stats(Server serverObj)
  {
    super();
    className = "cm_haproxy_stats";
    debugLogfileName = "cm_haproxy_stats_debug";
    errorLogfileName = "cm_haproxy_stats_error";
    this.server  = serverObj;
    newMonParam = server.monParameters;
    
    // Log setup needs className and the log file names, so they are assigned before this call.
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
    
    outToClient = server.outTOClient;
  }
  
  /**
   * Executor mode: the parameters come from the executor, and unlike the Server constructor no
   * output stream is taken here.
   */
  public cm_haproxy_stats(MonitorExecutor monExecutor)
  {
    super();
    className = "cm_haproxy_stats";
    debugLogfileName = "cm_haproxy_stats_debug";
    errorLogfileName = "cm_haproxy_stats_error";
    this.executor = monExecutor;
    newMonParam = executor.getMonParameters();
    
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
  /**
   * Used by main; newMonParam stays unset, so printData's checks against null skip the
   * SAMPLE_BEGIN and SAMPLE_END markers.
   */
  public cm_haproxy_stats()
  {
    super();
    className = "cm_haproxy_stats";
    debugLogfileName = "cm_haproxy_stats_debug";
    errorLogfileName = "cm_haproxy_stats_error";    
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  //Logs the given error as critical event and closes the monitor
  @Override
  public void usage(String errMsg)
  {
    // Every invalid-option path in parseOption goes through here, so a bad argument ends the
    // monitor after the message is logged as a critical event.
    logEvent("Critical", "Error:" +  errMsg);
    closeMonitor((byte)0);
  }
  
  //store the current Vectors and metric's value in it
  private HashMap<String, String> currentVectorMap = new HashMap<String, String> ();
  
  //HA Proxy URL to get csv string 
  private String getMetricRequestURL()
  {
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");
    
    // Adds the ";csv" suffix only when it is missing, so "/stats" becomes "/stats;csv" and
    // "/stats;csv" is left as is. The -U value may be given either way.
    String urlPath = null;
    // Append ;csv if it is not already there
    if(baseURLPath.endsWith(";csv"))
      urlPath = baseURLPath;
    else
      urlPath = baseURLPath+";csv";
    
    if (cmonLog.debugLevel > 3)
      cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Complete HA Proxy URL to dump response = "+urlPath);
    
    return urlPath;
  }
  
  //Send vectors, metric list and Values
  //It will fetch Data from HA Proxy URL and send it 
  private void printData(long startTime)
  {
    // Runs one sample: fetch and parse, emit a line for each matching vector, then emit deletions
    // for vectors missing from this cycle. On a failed fetch, checkAndUpdateRetryCount decides
    // whether to go on to the deletion step or return at once; a return skips SAMPLE_END.
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    
    try
    {
      // The begin and end markers are only written when more than one sample is configured, and
      // both use the same condition so they stay paired on the normal path.
      if( newMonParam !=null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
      //if csv response is parsed, means success
      if(parseCSVAndGetData())
      {
        // A successful fetch resets the retry counter. currentVectorMap is cleared only here, so
        // after a failed fetch it still holds the previous cycle's vectors when the deletion list
        // is built.
        currRetry = 0;
        currentVectorMap.clear();
        
        Set vectorKeys = dataMap.keySet();
        
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "printData", "", "", "dataMap =  "+dataMap);
        
        boolean isVectorMatched = false;
        // dataMap keys are proxy names (pxname); each value holds every CSV row of that proxy in
        // file order: the FRONTEND row, server rows and the BACKEND row.
        for(String key : (Set<String>)vectorKeys)
        {
          // The flag is reset for each proxy. It becomes true only if the proxy has a row whose
          // svname equals the stats type exactly. Proxies without such a row are skipped entirely,
          // even if they have server rows.
          isVectorMatched = false;
          ArrayList<HaproxyModel> tempDataList = dataMap.get(key);
          ArrayList<HaproxyModel> addAllModels = new ArrayList<HaproxyModel> ();
          for(HaproxyModel model: tempDataList)
          {
            String serviceType = model.getServiceName();
            // In FRONTEND mode only the FRONTEND row is kept. In BACKEND mode every row except
            // FRONTEND is kept, so the BACKEND summary and each server row each become a vector.
            // For example, web with rows FRONTEND, s1 and BACKEND yields [s1, BACKEND].
            if(statsType.equals("FRONTEND"))
            {
              if(serviceType.equals("FRONTEND"))
                addAllModels.add(model);
              else if(serviceType.equals("BACKEND"))
                continue;
            }
            else
            {
              //BACKEND option
              if(serviceType.equals("FRONTEND"))
                continue;
              else
                addAllModels.add(model);
            }
            if(statsType.equals(serviceType))
            {
              isVectorMatched = true;
              if(cmonLog.debugLevel > 3)
                cmonLog.debugLog(className, "printData", "", "", "Service Name matches as: - "+statsType);
            }
          }
          if(!isVectorMatched)
            continue;
          
          if(cmonLog.debugLevel > 3)
            cmonLog.debugLog(className, "printData", "", "", "Vector are matches with given stats type as - "+addAllModels);

          // Frontend vectors are named by proxy alone, since a proxy has one FRONTEND row. Backend
          // vectors join proxy and service with strVectorSeparator, so one proxy gives one vector
          // per server plus one for its BACKEND row.
          for(int i=0; i < addAllModels.size(); i++)
          {
            String vectorName = "";
            if(statsType.equalsIgnoreCase("FRONTEND"))
              vectorName = addAllModels.get(i).getProxyName();
            else
              vectorName = addAllModels.get(i).getProxyName() + strVectorSeparator+addAllModels.get(i).getServiceName();
            
            // Filters are matched against the name before the prefix is added, so filter entries
            // must not include the -X prefix. With -p, only matching names pass; with -n, matching
            // names are dropped.
            if(isFilterOptionUsed)
            {
              if(!isfilterListContainsVector(vectorName)) //if vector not containas in filter. then ignore
                continue;
            }
            else if (isNegativeFilteroptionUsed)
            {
              if(isfilterListContainsVector(vectorName))
                continue;
            }

            // An empty prefix, including the one produced by -X NOPREFIX, leaves the name
            // unchanged.
            if (vectorPrefix != null && !vectorPrefix.equals(""))
            {
              vectorName = vectorPrefix + strVectorSeparator + vectorName;
              if (cmonLog.debugLevel > 3)
                cmonLog.debugLog(className, "printData", "", "", "Added Vector Prefix : - "+vectorPrefix+" ,Now Vector name as - "+vectorName);
            }
            
            // Records that the vector was seen this cycle; the key set is later compared with
            // seqnVectorMap to find vectors to delete.
            if (!currentVectorMap.containsKey(vectorName))
              currentVectorMap.put(vectorName, "");
            
            String tmpStr = ""; // Vector Name
            // The first time a vector appears its line carries "id:name", and later cycles send
            // just the id. For example, the first vector ever seen is sent as "0:web|..." and then
            // as "0|..." in each following cycle.
            if(seqnVectorMap.containsKey(vectorName)) //if vector already exists
              tmpStr = seqnVectorMap.get(vectorName)+"";
            else
            {
              seqnVectorMap.put(vectorName, vecSequenceId++);
              tmpStr = seqnVectorMap.get(vectorName)+":"+vectorName;
            }
            String dataStr = "";
            // The output columns follow the stats type: FRONTEND uses the no-argument printResult,
            // and BACKEND passes the type so the model can choose its backend layout. The NaN
            // lines for deletions use the same split.
            if(statsType.equalsIgnoreCase("FRONTEND"))
              dataStr = (tmpStr+"|"+addAllModels.get(i).printResult()+"\n");
            else
              dataStr = (tmpStr+"|"+addAllModels.get(i).printResult(statsType)+"\n");
            
            sendData(dataStr);
             if(cmonLog.debugLevel > 3)
                cmonLog.debugLog(className, "printData", "", "", "Data send to NS = "+dataStr);
          }
        }
      }
      else
      {
        // call check and update counter to keep move further in case of errors
        if (!checkAndUpdateRetryCount("Error in getting response" , (byte)1, startTime, interval))
          return;
      }
      
      //vectors deletion logic for which vector data could not get
      String[] allCurrentVectors = null;
      ArrayList<String> deleteList = null;
      // The NaN placeholder line is built from a fresh model using the same layout as this cycle's
      // data lines, so deleted vectors get a row of the right shape.
      if(statsType.equalsIgnoreCase("FRONTEND"))
        deleteList = getDeleteVectorsFromSample(seqnVectorMap, currentVectorMap.keySet(), new HaproxyModel().printNaNResult());
      else
        deleteList = getDeleteVectorsFromSample(seqnVectorMap, currentVectorMap.keySet(), new HaproxyModel().printNaNResult(statsType));
      
      if (deleteList != null)
        sendData(deleteList);
      
      if (newMonParam !=null && newMonParam.getNumSamples() > 1)  
        sendData("SAMPLE_END\n"); 
    }
    catch(Exception e)
    {
      // Any exception while building or writing data is reported with code ERR_E278 and closes the
      // monitor with status 1, which also ends the runOnce loop through isTestOver.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception  in writing to socket: ", e);
      closeMonitor((byte)1);
    }
  }
  
  /**
   * Fetches the CSV and fills dataMap; returns false on an empty or null response, a pending
   * event, a response with no data line, a short header or an exception. It returns true once
   * parsing completes, even if every data line was skipped.
   */
  private boolean parseCSVAndGetData()
  {
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "parseCSVAndGetData", "", "", "Method called ");
    
    String responseStr = null;
    String urlPath = null;
    try
    {
      urlPath = getMetricRequestURL();
      // sendRequestToServer is inherited, and the credentials and proxy set in genericRestConfig
      // during parseOption presumably apply here.
      responseStr = sendRequestToServer(urlPath);
      
      //if response is corrupted or empty
      if(responseStr == null || responseStr.isEmpty() || isEventPresent())
      {
        logEvent("Critical", getEventRespMsg("Response is either empty or null."));
        return false;
      }
      String lines[] = responseStr.split("\n");
      // The header check only writes a debug line; a first line that does not start with "#
      // pxname" is still treated as the header below.
      if(lines[0].startsWith("# pxname"))
      {
        if (cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseCSVAndGetData", "", "", "Header Line found of csv data as : - "+lines[0]);
      }
      // Fewer than two lines means at most a header and no rows. This is a critical event, and the
      // caller then counts a retry.
      if(lines.length < 2)
      {
        logEvent("Critical", "Not able to get response from the given URL: " + responseStr);
        cmonLog.errorLog(className, "parseCSVAndGetData", "", "", "No data found of HAporoxy. output as: - "+responseStr);
        return false;
      }
      int[] headerIdxArr = parseHeaderLine(lines[0]); // It returns mapped index of csv header columns
      if(headerIdxArr == null)
        return false;
      else
      {
        // Now Number of lines for data is lines -1
        if(parseAndSetDataIntoModel(lines, headerIdxArr))
        {
          return true;
        }
        else
          return false;
      }  
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseCSVAndGetData", "", "", "Exception in parsing Response Str ("+responseStr+") for URL = "+urlPath , e);
      logEvent("Critical", "Exception in parsing Response Str ("+responseStr+") for URL = "+urlPath +", Exception = "+e);
      return false;
    }
  }
  
  //method parse the header line and store index
  private int[] parseHeaderLine(String headerLine)
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "parseHeaderLine", "", "", "Method called with header - "+headerLine);

    // Returns, for each of the 25 required names in staticHeader order, the column index where it
    // appears in headerLine. parseAndSetDataIntoModel reads fields through this table, so slot 0
    // is pxname, slot 17 is status, and so on.
    try
    {
      // Sequence of the required HA Proxy csv columns:
      // pxname, svname, req_tot, lbtot, stot, scur, ereq, dreq, dresp, hrsp_1xx, hrsp_2xx, hrsp_3xx, hrsp_4xx, hrsp_5xx, hrsp_other, bin, bout, status, rtime, econ, eresp,qcur, qtime, wredis, wretr
      // Now make a array of detected header index
      
      int[] headerIdxArr =  new int[25];
      // The header must have at least 25 fields or null is returned. Names are matched exactly, so
      // "# pxname" must keep its leading "# ".
      String[] headerFields = headerLine.split(",");
      // Total Count is 25
      if(headerFields.length < 25)
      {
        logEvent("Critical", "Header Line has smaller length than expected(25) " + headerLine);
        cmonLog.errorLog(className, "parseHeaderLine", "", "", "Header Line has smaller length than expected(25). " + headerLine);
        return null;
      }
      
      String[] staticHeader = {"# pxname", "svname", "req_tot", "lbtot", "stot", "scur", "ereq", "dreq", "dresp", "hrsp_1xx", "hrsp_2xx", "hrsp_3xx", "hrsp_4xx", "hrsp_5xx", "hrsp_other", "bin", "bout", "status", "rtime", "econ", "eresp","qcur", "qtime", "wredis", "wretr"};
      
      // When a required name is absent its slot keeps the default 0, so that field is read from
      // the first column. If a name appears twice, the later column wins because the inner loop
      // keeps overwriting.
      for(int i=0; i < staticHeader.length; i++)
      {
        for(int j=0; j < headerFields.length; j++)
        {
          if(headerFields[j].equals(staticHeader[i]))
          {
            headerIdxArr[i] = j;
          }
        }
      }
      return headerIdxArr;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseHeaderLine", "", "", "Caught Exception in parse header line.", e);
      return null;
    }
  }
  
  /**
   * Splits a data line so that empty fields survive: a space is inserted between two adjacent
   * commas, so "a,,b" becomes "a, ,b" and splits to ["a"," ","b"]. The single-space field is what
   * parseAndSetDataIntoModel treats as an empty value. String.split still drops trailing empty
   * strings.
   */
  private String[] splitUsingCommaSeparator(String line)
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "splitUsingSeparator", "", "", "method called . Separator as - ','  Line as - "+line);
    
    char[] arr = null;
    try
    {
       //Padding space between two consecutive commas for null values 
      arr = line.toCharArray();
      StringBuilder strBldr = new StringBuilder();

      for (int i = 0; i < arr.length; i++)   //padding space between two consecutive commas for null values 
      {
        if (arr[i] == ',')
        {
          if (arr[i-1] == ',')
            strBldr.append(" ,");
          else
            strBldr.append(',');
        }
        else
          strBldr.append(arr[i]);
      }
      String dataStr = strBldr.toString();
      if(cmonLog.debugLevel > 3)
        cmonLog.debugLog(className, "splitUsingSeparator", "", "", "After append space between comma Line as - "+dataStr);
      
      return dataStr.split(",");
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "splitUsingSeparator", "", "", "Caught execpetion as: - ", e);
      return null;
    }
  }
  
  // It will parse CSV data and set value into it's model
  private boolean parseAndSetDataIntoModel(String[] lines, int[] headerIdxArr)
  { 
    if(cmonLog.debugLevel > 3)
      cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Method called ");
    
    try
    {
      String[] dataFields = null;
      String line = null;
      int headerLength = 0;
      int dataLength = -1;
      for(int lineNo = 0; lineNo < lines.length; lineNo++)
      {
        line = lines[lineNo];
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "csv Line parse loop current line as - "+line);
        
        dataFields = lines[lineNo].split(",");
        dataLength = dataFields.length;
        
        if(lineNo == 0)
        {
          headerLength = dataLength;
          continue; //go to next line. because it is header line
        }
        
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Header Length ("+headerLength+") and data length ("+dataLength+")."+
                          "There may be multiple commas ',,,,,' in line. so making it readable putting space between them.");
        
        dataFields = splitUsingCommaSeparator(line);
        dataLength = dataFields.length;
        
        if (headerLength != dataLength)
        {
          cmonLog.errorLog(className, "parseAndSetDataIntoModel", "", "", "Header Length ("+headerLength+") and data length ("+dataLength+") is mismatch. so ignoring line - "+line);
          continue;
        }
        // Now vector name with proxy name and service name
        String proxyName = dataFields[headerIdxArr[0]];
        if(" ".equals(proxyName))
          continue;
        
        String serviceName = dataFields[headerIdxArr[1]];
        if(" ".equals(serviceName))
          continue;
        HaproxyModel haproxyModel = new HaproxyModel();
        haproxyModel.setProxyName(proxyName);
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "proxy name = "+proxyName);
        haproxyModel.setServiceName(serviceName);
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "service name = "+serviceName);
        
        // For each numeric field, a single space marks an empty CSV value; the setter is then not
        // called and the model keeps its default for that metric.
        String reqTot = dataFields[headerIdxArr[2]];
        if(!" ".equals(reqTot))
          haproxyModel.setReq_tot(Double.parseDouble(reqTot));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "request rate = "+reqTot);
        String lbtot = dataFields[headerIdxArr[3]];
        if(!" ".equals(lbtot))
          haproxyModel.setLbtot(Double.parseDouble(lbtot));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "request rate back= "+lbtot);
        String stot = dataFields[headerIdxArr[4]];
        if(!" ".equals(stot))
          haproxyModel.setStot(Double.parseDouble(stot));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "session total = "+stot);
        String scur = dataFields[headerIdxArr[5]];
        if(!" ".equals(scur))
          haproxyModel.setScur(Double.parseDouble(scur));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "current Session = "+scur);
        String ereq = dataFields[headerIdxArr[6]];
        if(!" ".equals(ereq))
          haproxyModel.setEreq(Double.parseDouble(ereq));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request Error Count = "+ereq);
        String dreq = dataFields[headerIdxArr[7]];
        if(!" ".equals(dreq))
          haproxyModel.setDreq(Double.parseDouble(dreq));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request Denied Count = "+dreq);
        String dresp = dataFields[headerIdxArr[8]];
        if(!" ".equals(dresp))
          haproxyModel.setDresp(Double.parseDouble(dresp));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Response Denied Count = "+dresp);
        String hrsp1xx = dataFields[headerIdxArr[9]];
        if(!" ".equals(hrsp1xx))
          haproxyModel.setHrsp_1xx(Double.parseDouble(hrsp1xx));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 1XX Count = "+hrsp1xx);
        String hrsp2xx = dataFields[headerIdxArr[10]];
        if(!" ".equals(hrsp2xx))
          haproxyModel.setHrsp_2xx(Double.parseDouble(hrsp2xx));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 2XX Count = "+hrsp2xx);
        String hrsp3xx = dataFields[headerIdxArr[11]];
        if(!" ".equals(hrsp3xx))
          haproxyModel.setHrsp_3xx(Double.parseDouble(hrsp3xx));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 3XX Count = "+hrsp3xx);
        String hrsp4xx = dataFields[headerIdxArr[12]];
        if(!" ".equals(hrsp4xx))
          haproxyModel.setHrsp_4xx(Double.parseDouble(hrsp4xx));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 4XX Count = "+hrsp4xx);
        String hrsp5xx = dataFields[headerIdxArr[13]];
        if(!" ".equals(hrsp5xx))
          haproxyModel.setHrsp_5xx(Double.parseDouble(hrsp5xx));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 5XX Count = "+hrsp5xx);
        String hrspOther = dataFields[headerIdxArr[14]];
        if(!" ".equals(hrspOther))
          haproxyModel.setHrsp_others(Double.parseDouble(hrspOther));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request Others Count = "+hrspOther);
        String bin = dataFields[headerIdxArr[15]];
        // Byte counters are divided by 128.0 before being stored, for example bin 1280 is stored
        // as 10.0, and bout is treated the same way.
        if(!" ".equals(bin))
          haproxyModel.setBin(Double.parseDouble(bin)/128.0);
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Recieved bytes = "+bin);

        String bout = dataFields[headerIdxArr[16]];
        if(!" ".equals(bout))
          haproxyModel.setBout(Double.parseDouble(bout)/128.0);
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Sent bytes = "+bout);
        
        String status = dataFields[headerIdxArr[17]];
        // Status is mapped to a number: UP gives 2 and DOWN gives 1, case-insensitive. Any other
        // text, including an empty field, gives 3.
        if("UP".equalsIgnoreCase(status))
          haproxyModel.setServerStatus(2);
        else if ("DOWN".equalsIgnoreCase(status))
          haproxyModel.setServerStatus(1);
        else
          haproxyModel.setServerStatus(3);
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Server stauts = "+status);
        String rtime = dataFields[headerIdxArr[18]];
        if(!" ".equals(rtime))
          haproxyModel.setRtime(Double.parseDouble(rtime));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Average Response Time = "+rtime);
        String econ = dataFields[headerIdxArr[19]];
        if(!" ".equals(econ))
          haproxyModel.setEcon(Double.parseDouble(econ));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request errors count (Backend) = "+econ);
        String eresp = dataFields[headerIdxArr[20]];
        if(!" ".equals(eresp))
          haproxyModel.setEresp(Double.parseDouble(eresp));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Response Error count = "+eresp);
        String qcur = dataFields[headerIdxArr[21]];
        if(!" ".equals(qcur ))
          haproxyModel.setQcur(Double.parseDouble(qcur));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Unsigned request in queue = "+qcur);
        String qtime = dataFields[headerIdxArr[22]];
        if(!" ".equals(qtime))
          haproxyModel.setQtime(Double.parseDouble(qtime));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Avg time spent in queue = "+qtime);
        String wredis = dataFields[headerIdxArr[23]];
        if(!" ".equals(wredis))
          haproxyModel.setWredis(Double.parseDouble(wredis));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Redispatched Requests = "+wredis);
        String wretr = dataFields[headerIdxArr[24]];
        if(!" ".equals(wretr))
          haproxyModel.setWretr(Double.parseDouble(wretr));
        if(cmonLog.debugLevel > 3)
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Connection retry = "+wretr);
        
        // Rows are appended under their proxy name in CSV order; runOnce clears dataMap before
        // each cycle so rows never accumulate across samples.
        if (!dataMap.containsKey(proxyName))
        {
          ArrayList<HaproxyModel> tempList = new ArrayList<HaproxyModel> ();
          tempList.add(haproxyModel);

          dataMap.put(proxyName, tempList);
        }
        else
        {
          ArrayList<HaproxyModel> tempList = dataMap.get(proxyName);
          tempList.add(haproxyModel);
          dataMap.put(proxyName, tempList);
        }
      }
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetDataIntoModel", "", "", "Exception is coming in parse and set data into model - ", e);
      return false;
    }
  }
  
  /**
   * Main loop: each cycle records the start time, clears the parsed rows, emits a sample, and
   * sleeps for what remains of the interval, measured from startTime. Any exception escaping the
   * loop is reported with ERR_E277 and ends the loop.
   */
  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try
    {
      while(!isTestOver())
      {
        long startTime = System.currentTimeMillis();
        dataMap.clear();
        printData(startTime); // Method to send data on output stream 
        //Sleep for interval
        sleepForInterval(startTime, interval);
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured.",e);
      logEvent("Critical", "Exception = "+e);
    }
  }
  
  /**
   * Agent entry point: the argument string from the monitor parameters is split into an array and
   * parsed, and sampling starts only if parsing succeeds.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
      {
        runOnce();
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  /**
   * Parses options with GNU Getopt and fills fields and genericRestConfig. maxVecPersistCount
   * defaults to 30 before parsing, so -C overrides it. Each option passes its "already seen" flag
   * to getAndCheckOptArg. After the loop, required options and option combinations are checked,
   * and any violation goes through usage, which closes the monitor, then returns false.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    genericRestConfig = getGenericRestConfiguration();
    maxVecPersistCount = 30;
    try
    {
      //flags for checking unique option
      boolean isBaseUrlSet = false;
      boolean isIntervalSet = false;
      boolean isStatsType = false;
      boolean isVecPrefixSet = false;
      boolean isTheresholdSet = false;
      boolean isNegFilterSet = false;
      boolean isUserSet = false;
      boolean isPwdSet = false;
      boolean isProxyUserSet = false;
      boolean isProxyPwdSet = false;
      boolean isProxyUrlSet = false;
      boolean isMaxVecPerryCountSet = false;
      boolean isMaxConRetrySet = false;
      boolean isDebugLevelSet = false;
      
      int encryptFlag = 0; //for encryption flag
      
      LongOpt[] longopts = new LongOpt[15];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[3] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[4] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[5] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[6] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[7] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[8] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[9] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[10] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[11] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[12] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[13] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[14] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      
      //U - haProxy Url String, i - interval, s - stats type, X - vector Prefix, p - positive filter, n - negative filter, u - User,  
      //P - Password, e - isEncryptPwd, K - proxy user, N - proxy password, T - proxy URL, C - vector persistance count, 
      //r - retry connection count, D - debug level
      Getopt getOpt = new Getopt(className, args,"U:i:s:X:L:p:n:u:P:K:N:T:C:r:D:e", longopts);
      // Turns off Getopt's own error printing; unknown options are instead logged in the default
      // branch using getOptopt.
      getOpt.setOpterr(false);
      int c;
      
      while((c = getOpt.getopt()) != -1)
      {
        switch (c)
        {
          case 'U': // Url without ;csv.
            String str = getAndCheckOptArg(isBaseUrlSet, (char)c, getOpt);
            baseURLPath = str;
            isBaseUrlSet = true;
            break;
            
          case 'i': // Send data in seconds
            str = getAndCheckOptArg(isIntervalSet, (char)c, getOpt);
            isIntervalSet = true;
            interval = cmonUtils.ValidateInterval(str);
            break;
            
          // Any capitalisation of Frontend or Backend is accepted and stored upper-case; any other
          // value calls usage, which closes the monitor.
          case 's':  // Frontend or backend
            str = getAndCheckOptArg(isStatsType, (char)c, getOpt);
            statsType = str;
            if(statsType.equalsIgnoreCase("Frontend"))
               statsType = "FRONTEND";
            else if(statsType.equalsIgnoreCase("Backend"))
              statsType = "BACKEND";
            else
              usage("Invalid option value - " + statsType + ", Type should be Frontend or Backend."); 
            isStatsType = true;
            break;
            
          // The literal NOPREFIX in any case turns off the prefix, which printData checks for as
          // an empty string.
          case 'X':
            str = getAndCheckOptArg(isVecPrefixSet, (char)c, getOpt);
            vectorPrefix = str;
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            isVecPrefixSet = true;
            break;
            
          // An empty or blank value still marks -p as given, so combining it with -n still fails
          // the check after the loop, although no filtering is enabled.
          case 'p':   // Positive filter used. to filter out unwanted vectors
            str = getAndCheckOptArg(isTheresholdSet, (char)c, getOpt);
            if(str != null && !str.trim().isEmpty())
            {
              isFilterOptionUsed = true;
              String[] fList = str.split(",");
              for(int index =0; index < fList.length; index++)
                filteredList.add(fList[index]);
            }
            isTheresholdSet = true;
            break;
            
          case 'n':   // negative filter used. to filter out unwanted vectors
            str = getAndCheckOptArg(isNegFilterSet, (char)c, getOpt);
            if(str != null && !str.trim().isEmpty())
            {
              isNegativeFilteroptionUsed = true;
              String[] fList = str.split(",");
              for(int index =0; index < fList.length; index++)
                filteredList.add(fList[index]);
            }
            isNegFilterSet = true;
            break;
            
          case 'r':
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMaxConRetrySet, (char) c, getOpt));
            isMaxConRetrySet = true;
            break;
            
          case 'u':
            genericRestConfig.setUserName(getAndCheckOptArg(isUserSet, (char) c, getOpt));
            isUserSet = true;
            break;
            
          case 'P': // set password
            genericRestConfig.setPassword(getAndCheckOptArg(isPwdSet, (char) c, getOpt));
            isPwdSet = true;
            break;
            
          case 'e':
            genericRestConfig.setEncryptedPassword(true);
            encryptFlag = 1;
            break;
            
          case 'K': // set proxy user
            genericRestConfig.setProxyUser(getAndCheckOptArg(isProxyUserSet, (char) c, getOpt));
            isProxyUserSet = true;
            break;
            
          case 'N': // set proxy password
            genericRestConfig.setProxyPassword(getAndCheckOptArg(isProxyPwdSet, (char) c, getOpt));
            isProxyPwdSet = true;
            break;
            
          // Expects host:port, for example proxyhost:8080 gives host proxyhost and port 8080. A
          // missing port or a non-numeric port calls usage.
          case 'T': //set proxy url
            str = getAndCheckOptArg(isProxyUrlSet, (char) c, getOpt);;
            String proxy[] = str.split(":");
            if (proxy.length < 2)
            {
              usage("Invalid Proxy URL: " + str + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(proxy[0]);
            try
            {
              genericRestConfig.setProxyPort(Integer.parseInt(proxy[1]));
            }
            catch (NumberFormatException e)
            {
              usage("Invalid Poxy Port: " + proxy[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            isProxyUrlSet = true;
            break;
            
          case 'C':
            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(isMaxVecPerryCountSet, (char) c, getOpt));
            isMaxVecPerryCountSet = true;
            break;
            
          case 'D': //set debug log level
            cmonLog.debugLevel = (byte)Integer.parseInt(getAndCheckOptArg(isDebugLevelSet, (char) c, getOpt));
            break;
            
          default:
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "+(char)getOpt.getOptopt());
            break;
        }
      }
      
      // Passwords are masked in this dump. Both filter labels print the same filteredList, because
      // one list serves whichever filter mode is active.
      if(cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = " + cmonLog.debugLevel + ", baseURLPath = "+
                         baseURLPath + ", statsType = " + statsType + ", strInterval = " + interval + ", maxRetryConnection = "+maxRetryConnection + ", vectorPrefix = " + vectorPrefix+
                         ", posFilter = "+filteredList+ ", negFilter = "+filteredList+ ", user = "+ genericRestConfig.getUserName()+ ", pwd = ****"+
                         ", proxyUrl = "+genericRestConfig.getProxyHost()+", proxyUrl = "+genericRestConfig.getProxyPort()+", proxyUser = "+genericRestConfig.getProxyUser()+
                         ", proxyPwd = ****"+", maxVecPersistCount = "+maxVecPersistCount);
      
      //checking mandatory options
      if(!isBaseUrlSet || !isStatsType)
      {
        usage("Mandatory option [-U/--host <server Host:Port URL>] or [-s/--statsName stats type] is missing");
        return false;
      }
      //checking options is used at the same time 
      if(isTheresholdSet && isNegFilterSet)
      {
        usage("Option [-n/--negFilter <Negative Filter > And -p/--posFilter <Positive Filter> ] can not be used at the same time.");
        return false;
      }
      
      // Basic credentials must come as a pair: exactly one of -u and -P is rejected.
      if((isUserSet || isPwdSet) && !(isUserSet && isPwdSet))
      {
        usage("Either both user name and password should be specified and none of them should be specified");
        return false;
      }
      
      // A proxy URL without both proxy credentials is rejected, while credentials without -T are
      // allowed.
      if (isProxyUrlSet && !(isProxyUserSet && isProxyPwdSet))
      {
        usage("Option -K /--proxyUser <proxyUserName> and -N/--proxyPwd <proxyPasssword> is required for proxy connection.");
        return false;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      usage("Exception in parsing monitor paramters = "+e.toString());
      return false;
    }
    return true;
  }
  
//if filter list contains this vector
  private boolean isfilterListContainsVector(String vector)
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "Method Called.");
    
    // Returns true on the first filter entry that matches; entries are trimmed, so spaces after
    // the commas in -p or -n are ignored.
    boolean foundVector = false;
    for(int index = 0; index < filteredList.size(); index++)
    {
      if(isVectorMatch(filteredList.get(index).toString().trim(), vector))
      {
        if(cmonLog.debugLevel > 2)
          cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "found vector - "+vector);
        
        foundVector = true;
        break;
      }
    }
    if(foundVector)
      return true;
    else
      return false;
  }
  
  //this method used to check Filter vector matches with the vector received from Monitor
  //return true if filter vector matches. [flter=vector]
  private boolean isVectorMatch(String filterVector , String receivedVector)
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "isVectorMatch", "", "", "Method Called.with Given filter - "+filterVector+ " and Got vector from monitor - "+receivedVector );
    
    // Each filter entry is split on "|" into a mode part and a name part, each of which is then
    // split on ":". A name containing ":" or "|" therefore fails the format checks and never
    // matches. A non-numeric mode throws and is caught, which also gives false.
    try
    {
      // Filter format should be as M:<mode>|V:VectorName
      // M can be 1, 2, 3, 4 or 5 for Pattern, Exact, Start String, End String or Sub String respectively. V means Vector name followed by string or pattern
      String str[] = filterVector.split("\\|");   
      if(str.length != 2)
      {
        cmonLog.errorLog(className, "isVectorMatch", "", "", "Vector Filter format should be as - M:0|V:VectorName ,ex - M:0|V:vector1");
        return false;
      }
      
      String mode[] = str[0].split(":");
      String vector[] = str[1].split(":");
      
      if( mode.length != 2 || vector.length != 2)
        return false;
      
      if(!mode[0].equalsIgnoreCase("M") || !vector[0].equalsIgnoreCase("V"))
      {
        cmonLog.errorLog(className, "isVectorMatch", "", "", "Vector Filter format should be as - M:0|V:VectorName ,ex - M:0|V:vector1");
        return false;
      }
      
      int modeNo =  Integer.parseInt(mode[1]);
      String vectorName = vector[1];
      
      if(cmonLog.debugLevel > 3)
        cmonLog.debugLog(className, "isVectorMatch", "", "", "Mode as - "+modeNo+" Vector name as - "+vectorName);
      
      // Filter =  Pattern  
      if(modeNo == 1)
      {
        PatternMatcher pm = new PatternMatcher(vectorName);
        if(matchPattern(receivedVector, pm))
          return true;
        else
          return false;
      }
        // Filter = Exact
      else if(modeNo ==2)
      {
        if(vectorName.equals(receivedVector))
          return true;
        return  false;
      }
       // filter  = Start String
      else if (modeNo ==3)
      {
        if(receivedVector.startsWith(vectorName))
          return true;
        return false;
      }
      // Filter  = End String
      else if (modeNo ==4)
      {
        if(receivedVector.endsWith(vectorName))
          return true;
        return false;
      }
      // Filter = Sub String
      else if (modeNo ==5)
      {
        if(receivedVector.contains(vectorName))
          return true;
        return false;
      }
      else
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "isVectorMatch", "", "", "Given mode : "+modeNo+" is not supported it should between 1-5.");
        
        cmonLog.errorLog(className, "isVectorMatch", "", "", "Given mode  : "+modeNo+" is not supported it should between 1-5.");
        return false;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "isVectorMatch", "", "", "Caught Exception as - ", e);
      return false;
    }
  }
  
  /**
   * Turns a filter with "*" wildcards into a regular expression for matchPattern.
   */
  class PatternMatcher
  {
    private String patternToMatch;
    
    public PatternMatcher(String pattern)
    {
      // Only "*" is rewritten, to a repeated character class; every other regex metacharacter in
      // the filter keeps its regex meaning. For example, "web*" becomes "web" followed by the
      // class and "*".
      String wildcards = pattern.replace("*","[a-zA-z0-9\\s\\W.]*"); //added '.' also because on '.' it failed to match, and this pattern should match to vector name only
      patternToMatch = wildcards;
      
    }
    
    public String getPatternToMatch()
    {
      return patternToMatch;
    }
  }
  
  /**
   * Compiles the pattern on each call and uses matches(), so the whole vector name must fit the
   * pattern, not just a part of it.
   */
  private boolean matchPattern(String compareString, PatternMatcher pm)
  {
    boolean matched = true;
    Pattern pattern = Pattern.compile(pm.getPatternToMatch());
    Matcher m = pattern.matcher(compareString);
    
    if (!(m.matches()))
    {
      if (cmonLog.debugLevel > 2)
        cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + pm.getPatternToMatch() + "', is Not Found.");
      matched = false;
    }
    else
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + pm.getPatternToMatch() + "', is Found.");
    }
    return matched;
  }
  
  /**
   * Standalone run: output goes to standard output and isFromMain is set before parsing, then
   * sampling starts only if the options are valid.
   */
  public static void main(String args[])
  {
    cm_haproxy_stats hMon =  new cm_haproxy_stats();
    hMon.outToClient = new DataOutputStream(System.out);
    hMon.isFromMain = true;
    if(hMon.parseOption(args))
      hMon.runOnce();
  }
}
