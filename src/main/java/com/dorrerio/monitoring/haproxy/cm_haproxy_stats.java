/*
 * Polls a stats page over HTTP for CSV output, turns each data row into a HaproxyModel grouped by
 * proxy name, and writes one sample line per selected frontend or backend vector to the output
 * stream on a fixed interval. startMonitor (or main) calls parseOption first, which fills the URL,
 * stats type, filters and credentials that every later step reads, then runOnce loops. Each pass
 * goes runOnce → printData → parseCSVAndGetData → parseHeaderLine and parseAndSetDataIntoModel,
 * and these share dataMap (rebuilt each pass) and seqnVectorMap (kept across passes). Vectors
 * known earlier but missing from a pass are handed to getDeleteVectorsFromSample.
 */
package com.dorrerio.monitoring.haproxy;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class cm_haproxy_stats extends cm_http_monitor_ex 
{
  
  /**
   * Filter entries from -p or -n. Both options add to this one list, and parseOption refuses to
   * accept both together, so the list holds only one kind.
   */
  private ArrayList <String> filteredList = new ArrayList<String>(); 
  private String baseURLPath = "", errMsg = "";
  
  private boolean isFilterOptionUsed = false, isNegativeFilteroptionUsed=false;
  
  /**
   * Empty until parseOption runs; -s then sets it to exactly "FRONTEND" or "BACKEND", and
   * printData compares it case-sensitively against each row's service name.
   */
  private String statsType = "";
  /**
   * Proxy name mapped to the rows read for that proxy, kept in CSV order. runOnce clears it before
   * every sample because parseAndSetDataIntoModel only appends.
   */
  private HashMap<String, ArrayList<HaproxyModel>> dataMap = new HashMap<String, ArrayList<HaproxyModel>>();
  
  /**
   * Full vector name (with any prefix) mapped to its numeric id. It survives across samples so
   * that a vector keeps the same id and absent vectors can be detected.
   */
  private HashMap<String, Long> seqnVectorMap = new HashMap<String, Long>();

  /**
   * Next id to hand out; each vector seen for the first time takes the current value, after which
   * it is incremented.
   */
  private long vecSequenceId = 0;
  
  /**
   * Null when built by the no-argument constructor, in which case runOnce keeps looping only
   * because main sets isFromMain.
   */
  private MonParameters monParam = null;
  
  /**
   * Obtained at the start of parseOption; credential and proxy options are written into it as they
   * are parsed.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Inbound entry point: keeps the server so startMonitor later takes its output stream and
   * command arguments from it.
   */
  public cm_haproxy_stats(Server server){
    this.className = "cm_haproxy_stats";
    this.debugLogfileName = "cm_haproxy_stats_debug";
    this.errorLogfileName = "cm_haproxy_stats_error";
    
    this.server = server;
    monParam = server.monParameters;
    
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }
  
  /**
   * Outbound entry point: server stays unset here, which is what makes startMonitor read the
   * arguments from this executor instead.
   */
  public cm_haproxy_stats(MonitorExecutor executor){
    this.className = "cm_haproxy_stats";
    this.debugLogfileName = "cm_haproxy_stats_debug";
    this.errorLogfileName = "cm_haproxy_stats_error";
    
    this.executor = executor;
    monParam = executor.getMonParameters();
    
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
   /**
    * Used by main; with no parameters passed to configureLogsAndParam, monParam stays null and
    * SAMPLE_BEGIN/SAMPLE_END are never written.
    */
   public cm_haproxy_stats(){
   
     this.className = "cm_haproxy_stats";
     this.debugLogfileName = "cm_haproxy_stats_debug";
     this.errorLogfileName = "cm_haproxy_stats_error";

     configureLogsAndParam(null);
     setLogger(cmonLog);
  }

  @Override
  public void usage(String reason)
  {
    // Every validation failure in parseOption ends here, logging a Critical event and then closing
    // the monitor.
    logEvent ("Critical", "Error:" + reason);
    closeMonitor((byte)0);
  }
  
  private String getMetricRequestURL(){
    cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");
    
    String metricRequestPath = null, completeUrl ;
     
     // Appends ";csv" only when it is not already present, so a path "/stats" becomes "/stats;csv"
     // while "/stats;csv" is used unchanged.
     if(baseURLPath.endsWith(";csv")){
       metricRequestPath = baseURLPath;
     }else{
       metricRequestPath = baseURLPath + ";csv";
     }
     completeUrl = metricRequestPath;

    cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Complete HA Proxy URL to dump response = "+completeUrl);
    
     return completeUrl;
  }

  /**
   * Collects and sends one sample. Returns the updated retry count
   * (incremented on failure, reset to 0 on success).
   */
  private int printData(int retryCount)
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    
    try
    {
      // The begin and end markers are written only when more than one sample is configured, and
      // they bracket the data lines, the delete messages and the failure path alike.
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
      // A failed fetch or parse counts against the retry budget instead of closing the monitor at
      // once.
      if(!parseCSVAndGetData()){
        retryCount++;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
        cmonLog.errorLog(className, "runOnce", "", "","Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
        // With an empty set of present vectors and a NaN argument of 0, every vector known from
        // earlier samples is passed for deletion.
        if(seqnVectorMap.size() > 0)
        {
          /* Send the delete vector message for which we are not getting the stats. */
          ArrayList deleteVectorMessageList = getDeleteVectorsFromSample(seqnVectorMap, new HashSet<String>(), 0); 
          if(deleteVectorMessageList != null)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message = " + deleteVectorMessageList);
            sendData(deleteVectorMessageList); 
          }
        }
        
        // With maxRetryConnection of 3, the third failure in a row closes the monitor; any success
        // between resets the count.
        if(retryCount >= maxRetryConnection)
        {
          cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count (" + retryCount + ") has been exhausted So going to close monitor.");
          logEvent("Critical", "No data found and retry count (" + retryCount + ") has been exhausted So going to close monitor.");
          closeMonitor((byte)0);
        }
      }
      else{
        // One successful parse clears the run of failures, so only consecutive failures count
        // toward the limit.
        retryCount = 0;
        // Collects the names sent in this sample; only its key set is used, as the list of vectors
        // present now.
        HashMap<String, String> vectorList = new HashMap<String, String>();
        String vectorName = null, sampleString = "";
        
        Set<String> vectList = dataMap.keySet();
        
        cmonLog.debugLog(className, "printData", "", "", "dataMap =  "+dataMap);
        
        // Each proxy is handled separately, and a proxy contributes rows only when it has a row
        // whose service name equals the chosen stats type.
        for(String vList : vectList){
          boolean isVectorExists = false;
          
          ArrayList<HaproxyModel> dataList = dataMap.get(vList);
          ArrayList<HaproxyModel> filteredDataList = new ArrayList<HaproxyModel>(); ;
          for(HaproxyModel model : dataList)
          {  
             String serviceName = model.getServiceName();

             // For FRONTEND only the FRONTEND row is kept; server rows fall through without being
             // added. For BACKEND the FRONTEND row is skipped and the BACKEND row plus every
             // server row are kept, so proxy "web" with rows FRONTEND, s1 and BACKEND yields s1
             // and BACKEND.
             if(statsType.equals("FRONTEND"))
             {
               if(serviceName.equals("FRONTEND"))
                 filteredDataList.add(model);
               else if(serviceName.equals("BACKEND"))
                 continue;
             }
             else
             {
               if(serviceName.equals("FRONTEND"))
                 continue;
               
               filteredDataList.add(model);
             }
             
             // This check is reached for FRONTEND rows and for all kept BACKEND-mode rows, but
             // only an exact match on "FRONTEND" or "BACKEND" sets the flag.
             if(statsType.equals(serviceName))
             {
               isVectorExists = true;
               cmonLog.debugLog(className, "printData", "", "", "Service Name matches as: - "+statsType);
             }
          }
          
          // A proxy with no row of the chosen type (for example a frontend-only proxy in BACKEND
          // mode) sends nothing, even if server rows were collected.
          if(!isVectorExists)
            continue;
          cmonLog.debugLog(className, "printData", "", "", "Vector are matches with given stats type as - "+filteredDataList);
          
          for(int k=0; k< filteredDataList.size(); k++)
          {
            vectorName = "";

            // FRONTEND vectors are named by proxy alone; BACKEND vectors join proxy and service,
            // such as "web" + strVectorSeparator + "s1".
            if(statsType.equalsIgnoreCase("FRONTEND"))
              vectorName = filteredDataList.get(k).getProxyName();
            else
              vectorName = filteredDataList.get(k).getProxyName() + strVectorSeparator + filteredDataList.get(k).getServiceName();

            /* if filter option is used than chek filter list contains vector name or not. and send sample*/
            if(isFilterOptionUsed){
              // The filter is tested against the name before any vector prefix is added, so filter
              // values must not include the prefix.
              if(!isfilterListContainsVector(vectorName)){
                continue;
              }
            }
            else if(isNegativeFilteroptionUsed){
              if(isfilterListContainsVector(vectorName)){
                 continue; 
              }
            }

            // The prefix is added after filtering, and the prefixed form is the key used for ids
            // and delete tracking.
            if(vectorPrefix != null && !vectorPrefix.equals(""))
            {
              vectorName = vectorPrefix + strVectorSeparator + vectorName;
              cmonLog.debugLog(className, "printData", "", "", "Added Vector Prefix : - "+vectorPrefix + " ,Now Vector name as - "+vectorName);
            }
            

            // Two rows that produce the same name are both sent, but they are recorded once here.
            if(!vectorList.containsKey(vectorName))
              vectorList.put(vectorName, "");

            String seqnNo = "";

            // A new vector is sent once as "id:name" and then by id only. The first new vector
            // gets "0:web", and later samples send "0|..." for it.
            if(seqnVectorMap.containsKey(vectorName))
              seqnNo = seqnVectorMap.get(vectorName) + "";
            else{
              seqnVectorMap.put(vectorName, vecSequenceId++);
              seqnNo = seqnVectorMap.get(vectorName)+":"+vectorName;
            }
            
            sampleString = "";
            
            // FRONTEND rows use the no-argument printResult, while backend rows pass the stats
            // type so the model can choose the columns for that type.
            if(statsType.equalsIgnoreCase("FRONTEND"))
              sampleString = seqnNo+"|"+filteredDataList.get(k).printResult()+"\n";
            else
              sampleString = seqnNo+"|"+filteredDataList.get(k).printResult(statsType)+"\n";
           
            sendData(sampleString);
            cmonLog.debugLog(className, "printData", "", "", "Data send to NS = "+sampleString);
          }
          
        }
        
        ArrayList deleteVectorMessageList = null;
        
        // The NaN string built from an empty model is passed with the same FRONTEND/BACKEND choice
        // as the data lines, so its field layout matches what was sent.
        if(statsType.equalsIgnoreCase("FRONTEND")) 
          deleteVectorMessageList = getDeleteVectorsFromSample(seqnVectorMap, vectorList.keySet(), new HaproxyModel().printNaNResult()); 
        else
          deleteVectorMessageList = getDeleteVectorsFromSample(seqnVectorMap, vectorList.keySet(), new HaproxyModel().printNaNResult(statsType)); 

        if(deleteVectorMessageList != null)
        {
          sendData(deleteVectorMessageList); 
          cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Msg = " + deleteVectorMessageList);
        }
        
      }
      // Reached on both the success and the failure path, so a begin marker always has its end
      // unless an exception occurs.
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");

    }
    catch(Exception e)
    {
      // Any exception while building or sending a sample is reported and closes the monitor; no
      // retry is counted for it.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception  in writing to socket: ",e);
      closeMonitor((byte)0);
    }
    // Returned so that runOnce carries the count into the next call, since printData keeps no
    // retry state itself.
    return retryCount;
  }
  
  /**
   * This method send the serverIp+port to the server with get request and get stats data from server 
   * and parse the data and create the vector list according and put to data map.
   * @return
   */
  private boolean parseCSVAndGetData(){
    cmonLog.debugLog(className, "parseCSVAndGetData", "", "", "Method called ");
    
    String responseStr = null;
    String[] csvDataLine = null;
    String completeUrl = null;
    
    try{
       // The URL always ends in ";csv" when requested.
       completeUrl = getMetricRequestURL();
      
      responseStr = sendRequestToServer(completeUrl);

      // Only a null response is treated as a failure here; an empty string goes on to the
      // line-count check.
      if(responseStr == null){
          cmonLog.errorLog(className, "parseCSVAndGetData", "", "", "Response is blank for URL = " + completeUrl);
          return false;
        }
      
      csvDataLine = responseStr.split("\n");
      
      // The header prefix only changes logging; a response without it is still parsed, and
      // parseHeaderLine then decides.
      if(csvDataLine[0].startsWith("# pxname"))
        cmonLog.debugLog(className, "parseCSVAndGetData", "", "", "Header Line found of csv data as : - "+csvDataLine[0]);

      // A header with no data rows is a failure, which sends the caller into the retry path.
      if(csvDataLine.length < 2)
      {
        cmonLog.errorLog(className, "parseCSVAndGetData", "", "", "No data found of HAporoxy. output as: - " + responseStr);
        return false;
      }
      
      
      
      // Column positions are looked up by name once per response, so the column order may vary
      // between responses.
      int[] headerIndexArray = parseHeaderLine(csvDataLine[0]);
      if(headerIndexArray == null)
        return false;
      
      /* Parse and set data to model variables*/
     if(parseAndSetDataIntoModel(csvDataLine, headerIndexArray)){
       return true;
     }
     else{
       return false;
     }
    
    }catch(Exception e){
      // Exceptions not caught in the helpers are turned into a false result plus a Critical event,
      // so the retry logic in printData still applies.
      cmonLog.stackTraceLog(className, "parseCSVAndGetData", "", "", "Exception in parsing Response Str (" + responseStr + ") for URL = " + completeUrl, e);
      logEvent("Critical", "Exception in parsing Response Str (" + responseStr + ") for URL = " + completeUrl+ ", Exception = " + e);
      return false;
    }
    
    
   }
   
     /**
      * This method parse the header Line and get index position of each important variable index in csv output.
      * @param headerLine
      * @return
      */
   private int[] parseHeaderLine(String headerLine){
      cmonLog.debugLog(className, "parseHeaderLine", "", "", "Method called with header - "+headerLine);
      try{
         // The array order fixes the index meaning used by parseAndSetDataIntoModel: position 0 is
         // the proxy name, 1 the service name, 17 the status, and so on up to 24.
         String[] possibleHeaderArray = new String[]{"# pxname", "svname", "req_tot", "lbtot", "stot", "scur", "ereq", "dreq", "dresp", "hrsp_1xx", "hrsp_2xx", "hrsp_3xx", "hrsp_4xx", "hrsp_5xx", "hrsp_other", "bin", "bout", "status", "rtime", "econ", "eresp", "qcur", "qtime", "wredis", "wretr"};
         int[] indexArray = new int[possibleHeaderArray.length];

         /* Parse header line and get index of each variable*/
         String[] splitedValues = headerLine.split(",");
         
         // The header must have at least 25 comma-separated fields; this checks only the count,
         // not that each name is present.
         if(splitedValues.length < possibleHeaderArray.length)
         {
           cmonLog.errorLog(className, "parseHeaderLine", "", "", "Header Line has smaller length than expected("+possibleHeaderArray.length+"). "+headerLine);
           return null;
         }
         
         // For each wanted name every column is scanned, so when a name appears twice the last
         // column wins. A name that is never found keeps the default index 0.
         for(int i = 0; i< possibleHeaderArray.length; i++){
           for(int j = 0; j < splitedValues.length; j++){
             if(splitedValues[j].equals(possibleHeaderArray[i])){
               indexArray[i] = j;
             }
           }
         }
         
       return indexArray;
       }catch(Exception ex)
       {
         cmonLog.stackTraceLog(className, "parseHeaderLine", "", "", "Caught Exception in parse header line.",ex);
         return null;
       }
   }
   
   /**
    * Puts a space between adjacent commas so that empty fields survive String.split, which would
    * otherwise give fewer fields. Example: "a,,b" becomes "a, ,b" and splits into "a", " ", "b",
    * which is why callers test fields against " ".
    */
   private String[] splitUsingCommaSeparator(String line)
   {
     cmonLog.debugLog(className, "splitUsingSeparator", "", "", "method called . Separator as - ','  Line as - "+line);
     String newLine = null;
     try
     {
       char[] lineCharArray = line.toCharArray();
       StringBuffer buff = new StringBuffer();
       
       for(int i=0; i< lineCharArray.length; i++)
       {
         if(lineCharArray[i] == ',')
         {
           // Only empty fields that follow a comma are filled; "a,,," becomes "a, , ," and splits
           // into "a", " ", " " because String.split drops the final empty field.
           if(lineCharArray[i-1] == ',')
           {
             buff.append(" ,");
           }
           else
             buff.append(',');
         }
         else
           buff.append(lineCharArray[i]);
       }
       newLine = buff.toString();
       
       cmonLog.debugLog(className, "splitUsingSeparator", "", "", "After append space between comma Line as - "+newLine);
       // Returns null when an exception occurs, for example on a line whose first character is a
       // comma.
       return newLine.split(",");
     }
     catch(Exception ex)
     {
       cmonLog.stackTraceLog(className, "splitUsingSeparator", "", "", "Caught execpetion as: - ",ex);
       return null;
     }
   }
   
   /**
    * This method Parse and set data into model 
    */
   private boolean parseAndSetDataIntoModel(String[] csvLines, int[] headerIndex){
     cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Method called ");
     
     // headerLength comes from the header line at index 0 and is compared with every later row.
     int headerLength = 0, currentDataLength = -1;
     try{

        for(int i = 0; i < csvLines.length; i++){

          String currentLine = csvLines[i];
          cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "csv Line parse loop current line as - "+currentLine);
          
          // The plain split length is used only for the header; data rows are measured after empty
          // fields are filled in.
          int currentLineLength = csvLines[i].split(",").length;
         
          if(i == 0){
            headerLength = currentLineLength;
          }else{
            
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Header Length ("+headerLength+") and data length ("+currentLineLength +").There may be multiple commas ',,,,,' in line. so making it readable putting space between them.");
            
            // A trailing comma is dropped by split in both header and data, so a row matches when
            // its filled field count equals the header's.
            String[] splitedLine = splitUsingCommaSeparator(currentLine);
            currentDataLength = splitedLine.length;
            
            // Malformed rows are skipped one at a time and do not fail the whole parse.
            if(headerLength != currentDataLength){
               cmonLog.errorLog(className, "parseAndSetDataIntoModel", "", "", "Header Length ("+headerLength+") and data length ("+currentDataLength +") is mismatch. so ignoring line - "+currentLine);
               continue;
            }
            
            HaproxyModel model = new HaproxyModel();
            String proxyName = "";
          
             // headerIndex[0] is the "# pxname" column; a row with an empty proxy or service name
             // is dropped, since both are needed to build vector names.
             proxyName = splitedLine[headerIndex[0]];  /* Fetch proxy name */
             if(" ".equals(proxyName))
               continue;
             
             
             String serviceName= splitedLine[headerIndex[1]];
             if(" ".equals(serviceName))
              continue;
             
              model.setProxyName(proxyName);
              cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "proxy name = "+proxyName);
            
              model.setServiceName(serviceName);
              cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "service name = "+serviceName);
              
            // Each numeric field follows the same rule: the " " marker for an empty field leaves
            // the model's default, and any other text must parse as a double or the whole parse
            // fails.
            String reqRate = splitedLine[headerIndex[2]];
            if(!" ".equals(reqRate))
              model.setReq_tot(Double.parseDouble(reqRate));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "request rate = "+reqRate);
            
            String reqRateback = splitedLine[headerIndex[3]];
            if(!" ".equals(reqRateback))
              model.setLbtot(Double.parseDouble(reqRateback));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "request rate back= "+reqRateback);
            
            String sessionTotal = splitedLine[headerIndex[4]];
            if(!" ".equals(sessionTotal))
              model.setStot(Double.parseDouble(sessionTotal));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "session total = "+sessionTotal);
             
            String sessionCurrent = splitedLine[headerIndex[5]]; 
            if(!" ".equals(sessionCurrent))
              model.setScur(Double.parseDouble(sessionCurrent));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "current Session = "+sessionCurrent);
            
            String requestErrorCount = splitedLine[headerIndex[6]]; 
            if(!" ".equals(requestErrorCount))
              model.setEreq(Double.parseDouble(requestErrorCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request Error Count = "+requestErrorCount);
            
            String requestDeniedCount = splitedLine[headerIndex[7]]; 
            if(!" ".equals(requestDeniedCount))
              model.setDreq(Double.parseDouble(requestDeniedCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request Denied Count = "+requestDeniedCount);
            
            String responseDeniedCount = splitedLine[headerIndex[8]]; 
            if(!" ".equals(responseDeniedCount))
              model.setDresp(Double.parseDouble(responseDeniedCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Response Denied Count = "+responseDeniedCount);

            String response1xxCount = splitedLine[headerIndex[9]]; 
            if(!" ".equals(response1xxCount))
              model.setHrsp_1xx(Double.parseDouble(response1xxCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 1XX Count = "+response1xxCount);

            String response2xxCount = splitedLine[headerIndex[10]]; 
            if(!" ".equals(response2xxCount))
              model.setHrsp_2xx(Double.parseDouble(response2xxCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 2XX Count = "+response2xxCount);

            String response3xxCount = splitedLine[headerIndex[11]]; 
            if(!" ".equals(response3xxCount))
              model.setHrsp_3xx(Double.parseDouble(response3xxCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 3XX Count = "+response3xxCount);

            String response4xxCount = splitedLine[headerIndex[12]]; 
            if(!" ".equals(response4xxCount))
              model.setHrsp_4xx(Double.parseDouble(response4xxCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 4XX Count = "+response4xxCount);

            String response5xxCount = splitedLine[headerIndex[13]]; 
            if(!" ".equals(response5xxCount))
              model.setHrsp_5xx(Double.parseDouble(response5xxCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request 5XX Count = "+response5xxCount);

            String responseOtherCount = splitedLine[headerIndex[14]]; 
            if(!" ".equals(responseOtherCount))
              model.setHrsp_others(Double.parseDouble(responseOtherCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request Others Count = "+responseOtherCount);
            
            // Byte counters are divided by 128 before storing, so 1280 becomes 10.0; bout at 503
            // is scaled the same way.
            String RecivedBytes = splitedLine[headerIndex[15]]; 
            if(!" ".equals(RecivedBytes))
              model.setBin(Double.parseDouble(RecivedBytes)/128);
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Recieved bytes = "+RecivedBytes);

            String SentBytes = splitedLine[headerIndex[16]]; 
            if(!" ".equals(SentBytes))
              model.setBout(Double.parseDouble(SentBytes)/128);
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Sent bytes = "+SentBytes);

            // Status text is mapped to a number without regard to case: UP gives 2, DOWN gives 1,
            // and anything else, including an empty field, gives 3.
            String ServerStatus = splitedLine[headerIndex[17]]; 
            if("UP".equalsIgnoreCase(ServerStatus))
              model.setServerStatus(2);
            else if("DOWN".equalsIgnoreCase(ServerStatus))
              model.setServerStatus(1);
            else
              model.setServerStatus(3);
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Server stauts = "+ServerStatus);

            String AverageResponseTime = splitedLine[headerIndex[18]]; 
            if(!" ".equals(AverageResponseTime))
              model.setRtime(Double.parseDouble(AverageResponseTime));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Average Response Time = "+AverageResponseTime);

            String requestErrorsCount = splitedLine[headerIndex[19]]; 
            if(!" ".equals(requestErrorsCount))
              model.setEcon(Double.parseDouble(requestErrorsCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Request errors count (Backend) = "+requestErrorsCount);

            String responseErrorCount = splitedLine[headerIndex[20]]; 
            if(!" ".equals(responseErrorCount))
              model.setEresp(Double.parseDouble(responseErrorCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Response Error count = "+responseErrorCount);

            String unsignedRequestinQueue = splitedLine[headerIndex[21]]; 
            if(!" ".equals(unsignedRequestinQueue))
              model.setQcur(Double.parseDouble(unsignedRequestinQueue));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Unsigned request in queue = "+unsignedRequestinQueue);

            String avgTimeSpentinQueue = splitedLine[headerIndex[22]]; 
            if(!" ".equals(avgTimeSpentinQueue))
              model.setQtime(Double.parseDouble(avgTimeSpentinQueue));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Avg time spent in queue = "+avgTimeSpentinQueue);

            String reDispatchedRequests = splitedLine[headerIndex[23]]; 
            if(!" ".equals(reDispatchedRequests))
              model.setWredis(Double.parseDouble(reDispatchedRequests));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Redispatched Requests = "+reDispatchedRequests);

            String retryRequestCount = splitedLine[headerIndex[24]]; 
            if(!" ".equals(retryRequestCount))
              model.setWretr(Double.parseDouble(retryRequestCount));
            cmonLog.debugLog(className, "parseAndSetDataIntoModel", "", "", "Connection retry = "+retryRequestCount);
            
            // Rows are grouped under their proxy name in CSV order, which is the order printData
            // later sends them in.
            if(!dataMap.containsKey(proxyName))
            {
              ArrayList<HaproxyModel> modelList = new ArrayList<HaproxyModel>();
              modelList.add(model);
              dataMap.put(proxyName, modelList);
            }
            else{
              dataMap.get(proxyName).add(model);
            }
          }
        }
        
      // True even when every data row was skipped, in which case dataMap stays empty and the
      // sample sends no data lines.
      return true;
      
    }
    catch(Exception ex)
    {
      // Rows added before the failing row stay in dataMap until the next runOnce pass clears it,
      // but printData ignores them because this returns false.
      cmonLog.stackTraceLog(className, "parseAndSetDataIntoModel", "", "", "Exception is coming in parse and set data into model - ",ex);
      return false;
    }
   }
   
   /**
     * This method runs the sampling loop until the monitor is interrupted.
     * 
     */
    @Override
    public void runOnce()
    {
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
      // sleepInterval and processedTimeInMillis are recomputed each pass; retryCount carries over
      // through printData's return value.
      long sleepInterval = 0, processedTimeInMillis = 0;
      int retryCount = 0;

      try
      {
        // Runs while the monitor is not interrupted, or without end when started from main, where
        // monParam is null.
        while((monParam != null && !monParam.isInterrupted()) || isFromMain)
        {
          // Close the monitor once the test run is over.
          if(isTestOver())
          {          
            // The test-over check comes before each sample, so a finished run closes the monitor
            // without collecting again.
            errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
            Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", errMsg);
            closeMonitor((byte)0);
          }
          
          processedTimeInMillis = System.currentTimeMillis();
          // Must happen before printData, because parsing appends to the lists already held in the
          // map.
          dataMap.clear();
          retryCount = printData(retryCount);
          processedTimeInMillis = System.currentTimeMillis() - processedTimeInMillis;
          
          // Subtracts the processing time from the interval: with interval 10000 and 2500 ms
          // spent, the thread sleeps 7500 ms.
          sleepInterval = interval;
          // When the measured time is 0 ms the full interval is used.
          if(processedTimeInMillis > 0){
            sleepInterval = interval - processedTimeInMillis; 
            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = "+processedTimeInMillis+", sleep interval = "+sleepInterval);
              
            // When processing takes the whole interval or longer (10000 of 10000 gives 0) the next
            // sample starts at once, without sleeping.
            if(sleepInterval < 1){
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = "+processedTimeInMillis+" is more then or equal inteval, so monitor continue to next sample.");
              continue;
            }
          }
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = "+sleepInterval);
          Thread.sleep(sleepInterval);
        }
      }
      catch(Exception e)
      {
        // An exception, including an interrupted sleep, ends the loop; it is logged as Critical
        // but the monitor is not closed here.
        Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured." , e);
        logEvent ("Critical", "Exception = " + e);
      }
    }
    
    /**
     * This method start exectuing of monitor.
     */
    @Override
    public void startMonitor()
    {
      try
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
        
        // Thread mode; the command arguments come from the server when one was given to the
        // constructor, otherwise from the executor.
        isFromMain = false;
        String[] monParameters = null;
        String cmdArgs = null;

        if(server != null)
        {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
          // Only the inbound path takes its output stream from the server; on the executor path
          // outToClient is not set here.
          outToClient = server.outTOClient;
          cmdArgs = server.monParameters.cmdArgs;
        }
        else
        {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
          cmdArgs = executor.getMonParameters().cmdArgs;
        }

        // The single argument string is split into an array for Getopt.
        monParameters = cmonUtils.convertStringTOStringArray(cmdArgs);
        // Sampling starts only when option parsing did not throw; hard validation failures close
        // the monitor through usage before this returns.
        if(parseOption(monParameters))
          runOnce();
        else
          closeMonitor((byte)0);
      }
      catch(Exception e)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      }
    }
    
/**
  *  This method Parse command line arguments
  */
   @Override
   public boolean parseOption(String[] args)
   {
      // Fetched first so that the -u, -P, -e, -K, -N and -T cases can write into it.
      genericRestConfig = getGenericRestConfiguration();
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

      int encryptionFlag = 0;
      String proxyUrl, optValue;
      
      // Default of 30 set before parsing, so a -C value always overrides it.
      maxVecPersistCount = 30;

      try
      {
        boolean urlDefined = false, intervalDefined=false, statsDefined=false, vecPrefixDefined=false, posFilDefined=false, negFilDefined=false, userNameSet = false, passwordSet = false, proxyUserNameSet = false, proxyPwdSet = false, proxyUrlSet = false, isVecPersistCountSet = false, isMaxRetrycountSet = false;

        // Fifteen long options, each mapped to the same single-letter code used in the short
        // option string.
        LongOpt[] longopts = new LongOpt[15];
        longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
        longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
        longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
        longopts[3] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null,'X');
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
        longopts[14] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
        
        // Letters followed by ':' take an argument, while -D and -e are flags.
        Getopt g = new Getopt(className, args, "U:i:s:X:L:p:n:u:P:K:N:T:C:r:De", longopts);
        // Getopt's own messages are turned off; unknown options arrive as '?' and are only logged.
        g.setOpterr(false); // We'll do our own error handling
        int c;

        while ((c = g.getopt()) != -1)
        switch (c)
        {
            case 'U':
             // The defined flag passed to getAndCheckOptArg lets it detect the option being given
             // twice.
             baseURLPath = getAndCheckOptArg(urlDefined, c, g);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the baseURLPath=" + baseURLPath);
             urlDefined = true;
             break;
            case 'i':
             optValue = getAndCheckOptArg(intervalDefined, c, g);
             intervalDefined = true;
             // The interval is checked by ValidateInterval and then used as milliseconds in
             // runOnce's sleep arithmetic.
             interval = cmonUtils.ValidateInterval(optValue);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
             break;   
            case 's':
             // The value is matched without regard to case and stored in upper case, since
             // printData compares it exactly. Any value other than frontend or backend goes to
             // usage.
             statsType = getAndCheckOptArg(statsDefined,c, g);
              
              if(statsType.equalsIgnoreCase("Frontend"))
                statsType = "FRONTEND";
              else if(statsType.equalsIgnoreCase("Backend"))
                statsType = "BACKEND";
              else
                usage("Invalid option value - "+statsType+", Type should be Frontend or Backend.");
                
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the stats type = " + statsType);
              statsDefined = true;
              
              break;
            case 'X':
              vectorPrefix = getAndCheckOptArg(vecPrefixDefined, c, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = "+vectorPrefix);
              
              // "NOPREFIX" (any case) clears the prefix, so printData adds none.
              if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                vectorPrefix = "";
              vecPrefixDefined = true;
              break;
             case 'p':
                optValue = getAndCheckOptArg(posFilDefined, c, g);
                // A blank value leaves the filter off, so "-p ''" behaves as if -p were absent,
                // though posFilDefined is still set.
                if(optValue != null && !optValue.trim().isEmpty())
                {
                isFilterOptionUsed = true;
                // Entries are split on commas, so one entry cannot contain a comma. Each entry
                // must have the form "M:<mode>|V:<name>", which isVectorMatch checks when
                // matching.
                String split[] = optValue.split(",");

                for(int i=0; i < split.length; i++){
                  filteredList.add(split[i]);
                }
                }
                 cmonLog.debugLogAlways(className, "parseOption", "", "", "Positive filter List = " +filteredList);

                 posFilDefined = true;
                 break;
       case 'n':
                optValue = getAndCheckOptArg(negFilDefined, c, g);
                if(optValue != null && !optValue.trim().isEmpty())
                {
                isNegativeFilteroptionUsed = true;
                String split[] = optValue.split(",");

                for(int i=0; i < split.length; i++){
                  filteredList.add(split[i]);
                }
                }
                 cmonLog.debugLogAlways(className, "parseOption", "", "", "Negative filter List = " +filteredList);

                 negFilDefined = true;
                 break;
            case 'u':
              genericRestConfig.setUserName(getAndCheckOptArg(userNameSet, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Username = " + genericRestConfig.getUserName());
              userNameSet = true;
             break;
             case 'P':
              genericRestConfig.setPassword(getAndCheckOptArg(passwordSet, c, g));
              cmonLog.debugLog(className, "parseOption", "", "", "Password = ********");
              passwordSet = true;
              break;
           // Flag only; it marks the password given with -P as encrypted in the REST
           // configuration, and encryptionFlag is set but not read in this method.
           case 'e':
              genericRestConfig.setEncryptedPassword(true);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Password is Encrypted");
              encryptionFlag = 1;
              break;
            case 'K':
              genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserNameSet, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy user name = " + genericRestConfig.getProxyUser());
              proxyUserNameSet= true;
              break;
             case 'N':
              genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, c, g));
              cmonLog.debugLog(className, "parseOption", "", "", "Proxy password = ********");
              proxyPwdSet = true;
              break;
            case 'T':
              proxyUrl = getAndCheckOptArg(proxyUrlSet, c, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy URL = " + proxyUrl);
              // The value must be "host:port", such as "host:8080"; a missing port or a
              // non-numeric port goes to usage.
              String arr[] = proxyUrl.split(":");
              if(arr.length < 2)
                usage("Invalid Proxy URL: " + proxyUrl +"." +"\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
              genericRestConfig.setProxyHost(arr[0]);
              try{
                genericRestConfig.setProxyPort(Integer.parseInt(arr[1]));
              }catch(NumberFormatException e){
                usage("Invalid Poxy Port: " + arr[1] +"\r\nPort should be numeric and value should be less then 65535.");
              }
              proxyUrlSet = true;
              break;
            case 'C':
              // A non-numeric value throws NumberFormatException, which the outer catch turns into
              // a false return.
              maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(isVecPersistCountSet, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting VectorPersistCount = " + maxVecPersistCount);
              isVecPersistCountSet = true;
             break;   
             case 'r':
              // Sets the consecutive-failure limit that printData compares against.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMaxRetrycountSet, c, g));;
              isMaxRetrycountSet=true;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the maxRetryConnection = "+maxRetryConnection);
              break;
            case 'D':
              // Debug logging is switched on through configuration rather than through a field of
              // this class.
              cmonConfig.addConfigParam("debugFlag", "on");
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
              break; 
            // Unknown options are logged and skipped, and parsing goes on.
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
              break;

        }

        // URL and stats type are both required; without them usage logs and closes the monitor.
        if(!urlDefined || !statsDefined){
          Utils.logErrorMsg(className, outToClient, "ERR_E182", "Mandatory option [-U/--host <server Host:Port URL>] or [-s/--statsName stats type] is missing", executor, cmonLog);
          usage("Mandatory option [-U/--host <server Host:Port URL>] or [-s/--statsName stats type] is missing");
        }
          
          // Positive and negative filters exclude each other because they share filteredList and
          // printData checks the positive flag first.
          if(posFilDefined && negFilDefined){
            errMsg = "Option [-n/--negFilter <Negative Filter > And -p/--posFilter <Positive Filter> ] can not be used at the same time.";
            Utils.logErrorMsg(className, outToClient, "ERR_E216", errMsg, executor, cmonLog);
            usage(errMsg);
          }
         
          // User name and password must be given together; one without the other is rejected.
          if(userNameSet || passwordSet)
          {
            if(!userNameSet || !passwordSet)
            { 
              Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either both user name and password should be specified and none of them should be specified", executor, cmonLog);
              usage("Either both user name and password should be specified and none of them should be specified");
            }
          }
          
          // A proxy URL needs both proxy credentials.
          if(proxyUrlSet && (!proxyUserNameSet || !proxyPwdSet)) {
            Utils.logErrorMsg(className, outToClient, "ERR_E190", "Option -K /--proxyUser <proxyUserName> and -N/--proxyPwd <proxyPasssword> is required for proxy connection.", executor, cmonLog);
            usage("Option -K /--proxyUser <proxyUserName> and -N/--proxyPwd <proxyPasssword> is required for proxy connection.");
          }
          
          // Reached once all checks have been made; any check that failed has already gone through
          // usage.
          return true;
      }
      catch(Exception e)
      {
        // Only thrown exceptions reach here; the false result makes startMonitor close the
        // monitor.
        Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
        return false;
      }
  }
   
   /**
     * This method check the vector list is contains filtered vector or not.
     * if contains than return true otherwise false.
     * @param vectorName
     * @return
     */
    private boolean isfilterListContainsVector(String vectorName){
      cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "Method Called.");
      // Returns true on the first entry that matches, after trimming spaces from the entry; an
      // empty list gives false.
      boolean isVectorFound = false;
      
      for (int j=0; j< filteredList.size(); j++){
          // Each entry is parsed again for every vector, so a malformed entry logs an error on
          // every call and never matches.
          if(isVectorMatch(filteredList.get(j).toString().trim(), vectorName)){
            cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "found vector - "+vectorName);
            isVectorFound = true;
            break;
          }
     }
     
     if(isVectorFound){
       return true;
     }
     return false;
    }
    
     private boolean isVectorMatch(String filterValue, String vectName){
     
      cmonLog.debugLog(className, "isVectorMatch", "", "", "Method Called.with Given filter - "+filterValue +" and Got vector from monitor - "+vectName);
      
      // Stays 0 when parsing fails, and 0 is not among the supported modes 1 to 5.
      int mode = 0;
      String vectorName = "";
      
      try{
        // "M:3|V:web" splits into "M:3" and "V:web"; an entry with more than one '|' gives more
        // than two parts and is rejected.
        String[] strFilter = filterValue.split("\\|");
        if(strFilter.length != 2){
          cmonLog.errorLog(className, "isVectorMatch", "", "", "Vector Filter format should be as - M:0|V:VectorName ,ex - M:0|V:vector1");
          return false;
        }
        
        /* Fetching mode and vector name for filter*/
        
        String[] strMode = strFilter[0].split(":");
        // Each half must hold exactly one ':', so a vector name containing ':' cannot be filtered.
        if(strMode.length != 2)
          return false;
        
        String[] strVName = strFilter[1].split(":");
        if(strVName.length != 2)
          return false;
        
        // A mode that is not numeric, such as "M:x", throws here and the catch returns false.
        if(strMode[0].equalsIgnoreCase("M") && strVName[0].equalsIgnoreCase("V"))
        {
           mode = Integer.parseInt(strMode[1]);
           vectorName = strVName[1];
           
        }
        else
        {
          cmonLog.errorLog(className, "isVectorMatch", "", "", "Vector Filter format should be as - M:0|V:VectorName ,ex - M:0|V:vector1");
          return false;
        }
        
        cmonLog.debugLog(className, "isVectorMatch", "", "", "Mode as - "+mode+" Vector name as - "+vectorName);

        // Modes: 1 glob, 2 exact, 3 starts with, 4 ends with, 5 contains. Example: "M:3|V:web"
        // matches "web" + strVectorSeparator + "s1".
        if(mode == 1) /* glob pattern */
        {
             if(matchPattern(vectName, new PatternMatcher(vectorName))){
                return true;
             }
          }
         else if(mode == 2) /* exact */
         { 
           if(vectorName.equals(vectName))
            return true;
         }
         else if(mode == 3) /* starts with */
         {
           if(vectName.startsWith(vectorName))
             return true;
         }
         else if(mode == 4)  /* ends with */
         {
           if(vectName.endsWith(vectorName))
             return true;
         }
         else if(mode == 5) /* contains */
         {
           if(vectName.contains(vectorName))
             return true;
         }
         else
         {
           // An unknown mode rejects the vector; for a negative filter this means the vector is
           // still sent.
           cmonLog.debugLogAlways(className, "isVectorMatch", "", "", "Given mode : "+mode+" is not supported it should between 1-5.");
           cmonLog.errorLog(className, "isVectorMatch", "", "", "Given mode  : "+mode+" is not supported it should between 1-5.");
           return false;
         }   
          
         return false;
      }
      catch(Exception e){
        cmonLog.stackTraceLog(className, "isVectorMatch", "", "", "Caught Exception as - ",e);
        return false;
      }
    }
    
    /* Turns a '*' glob into a regular expression. */
    class PatternMatcher {
      /**
       * Holds the filter with each '*' already replaced by a regular expression.
       */
      private String patternToMatch;

      public PatternMatcher(String patternToMatch) {
          // Only '*' is rewritten; any other regular-expression characters in the filter keep
          // their regex meaning, so '.' matches any single character.
          this.patternToMatch = patternToMatch.replace("*", "[a-zA-z0-9\\s\\W.]*");
      }

      public String getPatternToMatch(){
          return patternToMatch;
      }
    }
  
    /**
     * This method matches Pattern.
     * @param vectorName
     * @param matcher
     * @return
     */
    private boolean matchPattern(String vectorName, PatternMatcher matcher) {
      // The result is fully decided by the matches() check below.
      boolean isVectorMatch = true;

      // Matcher to find the pattern in the line
      Pattern p = Pattern.compile(matcher.getPatternToMatch());
      // matches() needs the whole vector name to fit, so "web*" matches names starting with "web"
      // but "web" alone does not match "myweb".
      Matcher m = p.matcher(vectorName);

      // The pattern is compiled again on every call, since nothing caches it between vectors.
      if (!m.matches()) {
        cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + matcher.getPatternToMatch() + "', is Not Found.");
        isVectorMatch = false;
      }
      else {
          cmonLog.debugLog(className, "matchPattern", "", "", "Pattern '" + matcher.getPatternToMatch() + "', is Found.");
          isVectorMatch = true;
      }
      return isVectorMatch;
    } 
     
  /**
   * Stand-alone run: writes samples to standard output with arguments from the command line.
   */
  public static void main(String[] args)
  {  
    cm_haproxy_stats obj = new cm_haproxy_stats();
    // Standard output becomes outToClient, so sent samples go to the console.
    obj.outToClient = new DataOutputStream(System.out);
    // Lets runOnce keep looping although monParam is null in this mode.
    obj.isFromMain = true; 
    
    // runOnce is entered only when parseOption returns true, that is, when no exception occurred
    // while parsing the options.
    if(obj.parseOption(args))
      obj.runOnce();
   
   }
}
