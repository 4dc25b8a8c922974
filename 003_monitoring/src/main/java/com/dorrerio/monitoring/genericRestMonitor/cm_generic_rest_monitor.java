/*
 * Polls one HTTP endpoint, or runs one configured command, at a fixed interval and turns each
 * response into per-vector data lines written through sendData. Control runs from main or
 * startMonitor into parseOption, which fills a GenericRestConfiguration from getopt-style
 * arguments. It then enters runOnce, which parses the monitor request, resolves the vector prefix
 * and loops: fetchToken, optional URL time substitution, the request, XML-to-JSON conversion when
 * needed, data extraction into vectorMap, then createAndSendData. vectorMap holds only the current
 * sample, while vecSeqIdMap and delVectorMap carry vector ids and absence counts across samples.
 * delVectorFromSample uses them to emit NaN rows and DELETE_VECTOR lines, and TokenDTOj keeps a
 * token until its computed refresh time.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.jayway.jsonpath.JsonPath;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.iharder.Base64;

/**
 * The class can be built in three ways. The no-argument constructor is for standalone runs through
 * main, the Server constructor for agent-thread runs, and the MonitorExecutor constructor for
 * executor runs. The choice decides where startMonitor reads the argument string and where runOnce
 * finds the monitor request, the vector name and the interrupt flag.
 */
public class cm_generic_rest_monitor extends cm_http_monitor_ex implements Monitor {
  
   /**
    * Used as the class tag in every log call and as the program name in the usage text and the
    * Getopt parser.
    */
   private String className = "cm_generic_rest_monitor";

   private GenericRestConfiguration configuration;
   /**
    * Key is a vector name, or the literal "fixed" for a non-dynamic monitor. Value is that
    * vector's space-separated data values for the current sample. getAndSetData fills it, and
    * runOnce clears it at the end of a loop pass, so absence from this map means the vector was
    * missing in the current sample.
    */
   private HashMap<String, String> vectorMap = new HashMap<String, String>(); //Map to store vector data from response
   /**
    * Holds the numeric id given to a vector when it is first seen. An entry stays across samples
    * until the vector is listed in a DELETE_VECTOR line. Then it is removed, so a vector that
    * returns later gets a fresh id and a name line again.
    */
   private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();  // Map to store sequence id of vectors, populated in this monitor
   /**
    * Counts, per vector, how many samples in a row it has been missing. The entry is removed as
    * soon as the vector reappears in vectorMap, and it is set to 0 when the vector is put into a
    * DELETE_VECTOR line.
    */
   private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();// Map to store vector and there delete occurence count

   /**
    * Replaced by a new GenericRestGCPTokenGenerator each time a token for mode 4 with api "gcp"
    * has to be created or refreshed.
    */
   private GenericTokenGenerator genericRestGcpTokenGenerator = null;
   
    /*Variable to store monitor request from NS/NDE*/
   private String monitorRequest = "";
   
   /*Variable to generate Unique Sequence Id for each vector dynamically*/
   private int vecSeqID = 0;  

   /**
    * Set per vector inside createAndSendData. True means the line must carry the vector name
    * ("id:name|data"); false means the id alone is enough ("id|data").
    */
   boolean isFirstSample = true;
   /**
    * Number of space-separated values in the data of the first vector processed. For example, "10
    * 20 30" gives 3.
    */
   int graphCount = 0;
   /**
    * Lets graphCount and fixedDelVecStr be computed only once, from the first vector of the first
    * sample that is sent.
    */
   boolean checkGraphCount = true;
   /**
    * One NaN per graph followed by a space. For example, a graphCount of 3 builds "NaN NaN NaN ",
    * which is sent, trimmed, as the data for a vector that is missing from a sample.
    */
   StringBuffer fixedDelVecStr = new StringBuffer();


   /*Variable to store Token, its expire time and its buffer period*/
   private TokenDto TokenDTOj = new TokenDto();
   /**
    * Stays null with the no-argument constructor. The sampling loop then runs only because
    * isFromMain is set, and SAMPLE_BEGIN/SAMPLE_END framing is never sent.
    */
   private MonParameters monParam = null;

   /*Constructors*/
   public cm_generic_rest_monitor() {
     className = "cm_generic_rest_monitor";
     debugLogfileName = "cm_generic_rest_monitor_debug";
     errorLogfileName = "cm_generic_rest_monitor_error";

     // No runtime parameters exist in standalone mode, so logging is configured from null.
     // monitorRequest stays empty unless the -y option supplies it.
     configureLogsAndParam(null);
     setLogger(cmonLog);
   }

   /**
    * Takes the monitor parameters, the monitor request and later (in startMonitor) the output
    * stream from the Server. The vector name used for %tier% and %server% also comes from these
    * parameters.
    */
   public cm_generic_rest_monitor(Server server) {
     className = "cm_generic_rest_monitor";
     debugLogfileName = "cm_generic_rest_monitor_debug";
     errorLogfileName = "cm_generic_rest_monitor_error";

     this.server = server;
     monParam = server.monParameters;
     configureLogsAndParam(server.monParameters);
     monitorRequest = server.monParameters.getMonParameters();
     setLogger(cmonLog);
   }

   /**
    * Same setup as the Server constructor, but everything comes from the executor's parameters.
    * Because executor is non-null, getAndCheckRetry keeps retrying past the limit instead of
    * closing.
    */
   public cm_generic_rest_monitor(MonitorExecutor executor) {
     className = "cm_generic_rest_monitor";
     debugLogfileName = "cm_generic_rest_monitor_debug";
     errorLogfileName = "cm_generic_rest_monitor_error";

     this.executor = executor;
     monParam = executor.getMonParameters();
     configureLogsAndParam(executor.getMonParameters());
     monitorRequest = executor.getMonParameters().getMonParameters();
     setLogger(cmonLog);
   }


   /**
    * To print the usage of the monitor
    */
   
   
   @Override
   public void usage(String msg) {
     logEvent("Critical", msg);
     logEvent("Critical", "Usage - java " + className +
       " -r/--<url>, -f/--<reqType>, -g/--<reqBody>, -h/--<urlHeader>, -U/--<user>, -S/--<pwd>, -W/--<proxyUrl>, "
         + " -u/--<configuration.getProxyUser()>, -s/--<proxyPwd>, -o/--<readTimeout>, -K/--<tokenMode>, -I/--<tokenType>, -A/--<tokenSource>, "
         + "-t/--<tokenUrlHeader>, -T/--<tokenJsonTag>, -p/--<tokenExpJsonTag>, -b/--<isTokenBuffer>, -B/--<tokenBufferTime>, "
         + "-M/--<tokenTimeFormat>, -d/--<delayTime>, -c/--<vecPersistCount>, -X/--<vecPrefix>, -y/--<monConfig>, -i/--<interval>, "
         + "-R/--<maxRetryCount>, -e/--<isEncryptPwd>, -D/--<isDebug>, -C/--<cmd>, -a/--<tokenReqBody>, -q/--<tokenReqType>");
     // Every usage call ends in closeMonitor. The cross-checks in parseOption therefore treat any
     // call to usage as fatal for the monitor, not as a warning.
     closeMonitor();
   }

   /**
    * Main method of the monitor, monitor run starts from this point
    * First it will parse the monitor request from NS/NDE and then continuously hit the requestURL from the configuration and sending that data to NS/NDE
    * Monitor also fetch the token if configured
    */
   @Override
   public void runOnce() {
       // The whole run, including the sampling loop, is inside one try block. Any exception that
       // escapes logs a critical event and closes the monitor instead of continuing with the next
       // sample.
       try {
         String vectorName = null;  // This variable represents complete vector name from ptm side.
         cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");

         boolean isFirstResp = true;
         long startTime = System.currentTimeMillis();
         /*calling monitor request parser to parse monitor request and set all required fields*/
         GenericRestParser parser = new GenericRestParser(monitorRequest, cmonLog, interval);
         cmonLog.debugLog(className, "runOnce", "", "", "Going to parse Monitor Request.");
         String parseStatus = parser.parseStartMonitorMsg();

         cmonLog.debugLog(className, "runOnce", "", "", "Time taken in parsing  monitor request message = " +
           (System.currentTimeMillis() - startTime) + " millisecond");


         /*Checking that parsing of monitor request has been successfull or not*/
         if (parseStatus == null || parseStatus.equalsIgnoreCase("Incomplete configuration found")) {
           cmonLog.errorLog(className, "runOnce", "", "", "Get Invalid request from NS/NDE. ParseMonitorReqMsg = " + parseStatus);
           cmonLog.debugLog(className, "runOnce", "", "", "Getting invalid XML configuration. So please provide correct xml. Going to close monitor.");
           closeMonitor();
         }
         cmonLog.debugLog(className, "runOnce", "", "", "Monitor Request parsed successfully. Going to set Data.");

         /*Handling dynamic vector prefix configuration
          * If prefix contains %tier% and %server% tag and if their value is null or empty, then this monitor will automatically pick tier and server name
          * */
         if ((vectorPrefix != null) && (!vectorPrefix.equalsIgnoreCase(""))) {
           String tierName = null;
           String serverName = null;
           String serverHost = null;
           String tierTmp = null;

           /*Checking whether we have provided %tire% tag in our vectorPrex or not*/
           if (vectorPrefix.contains("%tier%")) {

             /*Getting vector name which is configure in runTime profile*/
             if (server != null) {
               vectorName = server.monParameters.getVectorName();
             } else if (executor != null) {
               vectorName = executor.getMonParameters().getVectorName();
             }


             /*If vector name from ptm side is null or blank, then monitor will set default tier name. 
              * Else take tier name from vector name from PTM side.
              * */
             if ((vectorName == null) || vectorName.equalsIgnoreCase("")) {
               cmonLog.debugLog(className, "runOnce", "", "", "Tier name is null or blank so setting default tier name = DefaultTier");
               tierName = "DefaultTier";
             } else {
               // The vector name is expected in the form tier>server. For example, "T1>S1" gives
               // tier "T1" and tierTmp "S1". A blank vector name falls back to "DefaultTier"
               // above.
               String[] vectorArr = vectorName.split(">");  // vector name is expected as tier>server
               tierName = vectorArr[0];
               tierTmp = vectorArr[1];
               cmonLog.debugLogAlways(className, "runOnce", "", "", "Setting tier name = " + tierName);
             }
             /*Setting final vector name*/
             vectorPrefix = vectorPrefix.replace("%tier%", tierName);
           }

           /*Checking whether %server% tag has been set in our vectorPrex or not*/
           if (vectorPrefix.contains("%server%")) {
             // The server name is chosen in this order: the CAV_HOST_NAME environment variable,
             // then the part after '>' in the vector name, then the host name from cmonUtils. For
             // example, with no environment value and vector name "T1>S1", %server% becomes "S1".
             serverName = System.getenv("CAV_HOST_NAME");
             if ((serverName == null || serverName.equalsIgnoreCase("")) && (vectorName != null) && (vectorName.split(">").length > 1)) {
               serverName = vectorName.split(">")[1];
               cmonLog.debugLogAlways(className, "runOnce", "", "", "Setting server name = " + serverName);
             }

             if (serverName == null || serverName.equalsIgnoreCase("")) {
               serverHost = cmonUtils.getHostName("HOST");  //if environment is null or blank then setting server host name as a server name
               cmonLog.debugLog(className, "runOnce", "", "", "Environment name is null or blank so setting server host name (" + serverHost + ") as server name.");
               serverName = serverHost;
             }

             cmonLog.debugLog(className, "runOnce", "", "", "Server name = " + serverName);
             /*Setting final vector name*/
             vectorPrefix = vectorPrefix.replace("%server%", serverName);
           }
         }

         /*Staring loop for sending request to server after every interval*/
         while ((monParam != null) && !monParam.isInterrupted()
           || isFromMain) {
           // Besides timing the sleep, this timestamp is the reference for the $start_time and
           // $end_time placeholders in sendRequestToServer, so both times are computed from when
           // the sample began.
           long samplingStartTime = System.currentTimeMillis();
           if (isTestOver()) {  // To check whether we have got any notification to stop running from controller
             cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
             closeMonitor();
           }
           
           cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to get token if configured.");
           /*fetch token if our configuration contains tokenMode > 0*/
           if (fetchToken()) {
             cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to send request to server and get response.");
             String urlResp = null;  

             /*Getting actual time for the provided api type*/
             String currTimeInZuluForm;
             
             // Only for token mode 4 with api "gcp", the request URL's ($currTimeZuluFmt)
             // placeholder gets the current time shifted by the delay interval, and
             // ($intervalInSec) gets the interval in seconds. For example, an interval of 60000 ms
             // becomes "60". The substituted URL is stored back into the configuration.
             if (configuration.getTokenMode() > 0) {   
               if (configuration.getTokenMode() == 4) {   
                 if (configuration.getTokenAPI().equalsIgnoreCase("gcp")) {  
                   /*set current zulu time which is hit to google k8 cluster*/
                   currTimeInZuluForm = GenericRestTimeConversion.getCurrTimeInZuluForm(configuration.getDelayInterval(), cmonLog);
                   if (currTimeInZuluForm == null || currTimeInZuluForm.equals("")) {
                     cmonLog.errorLog(className, "runOnce", "", "", "Error while getting zullu time.");
                     closeMonitor();
                   }
                   
                   String request = configuration.getRequestUrl().replace("($currTimeZuluFmt)", currTimeInZuluForm).replace("($intervalInSec)", String.valueOf((this.interval / 1000)));
                   configuration.setRequestUrl(request);
                 }
               }
             }
             
             // A configured command takes precedence over the URL. Its output is validated, parsed
             // and sent exactly like an HTTP response body.
             if (configuration.getCommand() != null) {
               urlResp = cmonUtils.getRunCommandOutput(configuration.getCommand(),null) ;
               cmonLog.debugLog(className, "runOnce", "", "", "Response received after running cmd = " + configuration.getCommand() +
                               ", Response = " + urlResp);
             } else {
               /*hiting server with requestURL and getting response*/
               urlResp = sendRequestToServer(configuration.getRequestUrl(), samplingStartTime);  //Getting response from url
            }
             
             // sendRequestToServer returns "" on any HTTP or I/O failure, so the empty check
             // covers those cases. Output starting with "ERROR:" or with the page-not-found
             // fragment is treated the same way. getAndCheckRetry may delete vectors or close the
             // monitor, and the counter is incremented afterwards.
             if ((urlResp == null) || urlResp.equals("") || urlResp.startsWith("ERROR:") || urlResp.startsWith("message\":\"page not found")) {//Server is not running, going to retry
               cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or server is down.");
               currRetry = getAndCheckRetry();
               currRetry++;
             } else {
               cmonLog.debugLogAlways(className, "runOnce", "", "", "Response got successfully for the requestURL = " + configuration.getRequestUrl());

               // The response format is detected only on the first usable response. If its first
               // character equals GenericRESTConstant.Xml, response type 1 is set, and every later
               // response is converted from XML to JSON before extraction. The empty check above
               // keeps charAt(0) from seeing an empty string.
               if (isFirstResp) {
                 if (urlResp.charAt(0) == GenericRESTConstant.Xml) {
                   configuration.setResponseType(1);
                 }
                 isFirstResp = false;
               }

               if (configuration.getResponseType() == 1) {
                 urlResp = parser.getGenericRestMonitorExecutor().parseXmlToJson(urlResp);
               }

               /*Parsing the response and extracting required data from response*/
               if (!parser.getGenericRestMonitorExecutor().getAndSetData(urlResp, vectorMap)) {
                 cmonLog.errorLog(className, "runOnce", "", "", "Monitor Data not set successfully.");
                 currRetry = getAndCheckRetry();
                 currRetry++;
               } else {
                 /*Sending data to NS/NDE if parsing of response has been done successfully*/
                 if (!createAndSendData()) {
                   cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
                   closeMonitor();
                 } else {
                   cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
                   currRetry = 0;
                 }
               }
             }
             
             
           } else {
             /*Token could not be fetched, so request will not be made in this sample*/
             cmonLog.errorLog(className, "runOnce", "", "", "Error in getting token.");

             /*Exiting form monitor if max retry count has been exceeded*/
             if (currRetry >= maxRetryConnection) {
               closeMonitor();
             }
             currRetry++;
           }
           
           cmonLog.debugLogAlways(className, "runOnce", "", "", "Current Retry Count = " + currRetry + ", Thread sleeping for = " + (this.interval));
           // The sleep is shortened by the time the sample took. For example, an interval of 60000
           // ms and a sample lasting 2500 ms gives a sleep of 57500 ms. If the sample took the
           // whole interval or longer, sleepInterval drops below 1 and the next sample starts at
           // once.
           long endTime = System.currentTimeMillis();
           long timeTaken = endTime - samplingStartTime;
           long sleepInterval = this.interval;
           if (timeTaken > 0) {
               sleepInterval = this.interval - timeTaken; // Reduce Time taken in getting sample
               cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = "+ timeTaken +", sleep interval = "+ sleepInterval);
               if(sleepInterval < 1){
                   //Time taken in processing sample is more then or equal inteval, monitor continue to next sample 
                   cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = "+ timeTaken +" is more then or equal inteval, so monitor continue to next sample.");
                   // vectorMap is cleared on both exit paths of the loop body, so the next sample
                   // starts empty. delVectorFromSample depends on this, because it reads any
                   // vector missing from the map as absent in that sample.
                   vectorMap.clear();
                   continue;
               }
           }
           cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepInterval + " millisecond.");
           vectorMap.clear();
           Thread.sleep(sleepInterval); //thread sleep
         }
       } catch (Exception e) {
         cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
         logEvent("Critical", "Not able to get data, please check the given url.");
         closeMonitor();
       }
   }

   /**
    * To check wheter max retry count has been exceeded or not
    * If exceeded then close monitor
    * @returns - int 
    */
   private int getAndCheckRetry() {
     //Exiting form monitor if max retry count has been exceeded or not
     if (currRetry >= maxRetryConnection) {
       // At or above the limit, closing happens only when currRetry equals maxRetryConnection and
       // there is no executor. With an executor, or once the count is already past the limit, it
       // only logs a critical event, and the caller keeps retrying until the test ends or a
       // response succeeds.
       if (((currRetry == maxRetryConnection) && (executor == null))) {
         logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
         closeMonitor();
       } else {
         logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");
       }
     } else {
       logEvent("Critical", "Either Response is Null/Partial or Server is down. URL = " + configuration.getRequestUrl() + ". so monitor will retry.");
       
       /*delete vector if last collected vector map is not same as current collected vector map*/
       if (currRetry > 0) {
         if (!delVectorFromSample()) {
           cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
         }
       }
     }
     // currRetry is returned unchanged; runOnce assigns it back and then increments it.
     return currRetry;
   }

   /**
    * Method to create data string from the map which contains data extracted from response.
    * Monitor also send delete vector data if needed.
    * @returns  boolean value depending on data successfully send or not
    */
   private boolean createAndSendData() {
     try {
       cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Method called.");

       // SAMPLE_BEGIN and SAMPLE_END wrap the data lines only when the parameters ask for more
       // than one sample. Without monParam, as in standalone runs, the lines are sent bare.
       if ((monParam != null) && (monParam.getNumSamples() > 1)) {
         sendData("SAMPLE_BEGIN\n");
       }

       // vectorMap is a HashMap, so the order in which vectors are sent is not defined and can
       // change between samples. Only the ids in vecSeqIdMap stay stable.
       for (String vector : vectorMap.keySet()) {
         // Reset to false for every vector and set back to true only when the vector receives a
         // new id below. The vector name is therefore sent only on its first appearance, or on its
         // first appearance after a deletion.
         isFirstSample = false;
         StringBuffer vectorData = new StringBuffer();
         
         // The graph count comes from whichever vector is processed first in the first sample
         // sent. Every vector is assumed to carry the same number of values, because this one NaN
         // string is reused for all missing vectors.
         if(checkGraphCount){
           graphCount = vectorMap.get(vector).toString().split(" ").length;
           for(int i = 0 ; i < graphCount ; i++){
             fixedDelVecStr.append(Double.NaN).append(" ");
           }
           checkGraphCount = false;
         }

         if (vecSeqIdMap.get(vector) == null) {
           // Ids are given as 0, 1, 2 and so on, in the order vectors are first seen. vecSeqID
           // only grows, so a vector that is deleted and later returns gets a new, higher id.
           vecSeqIdMap.put(vector, vecSeqID++);  // vector sequence id generation for distinct vector
           isFirstSample = true;
         }
         
         // A vector present in this sample clears its absence count, so the count in delVectorMap
         // measures only consecutive missing samples.
         if (delVectorMap.get(vector) != null) {
           delVectorMap.remove(vector);  
         }
         
         // The "fixed" key marks a non-dynamic monitor. With a prefix, the first line is
         // "0:prefix|data" and later lines are "0|data". Without a prefix, only the data line is
         // sent, with no id at all.
         if (vector.equals("fixed")) {
           if ((vectorPrefix != null) && (!vectorPrefix.equalsIgnoreCase(""))) {
             if (isFirstSample) {
               vectorData.append(vecSeqIdMap.get(vector) + ":" + vectorPrefix + "|" + vectorMap.get(vector) + "\n");
             } else {
               vectorData.append(vecSeqIdMap.get(vector) + "|" + vectorMap.get(vector) + "\n");
             }
           } else {
             vectorData.append(vectorMap.get(vector) + "\n");
           }
         } else {

           // For dynamic vectors, the first appearance sends "id:prefix<separator>vector|data", or
           // "id:vector|data" without a prefix. For example, with no prefix, vector "api" with id
           // 2 first sends "2:api|5 7", and later samples send "2|5 7".
           if (isFirstSample) {
             if ((vectorPrefix != null) && (!vectorPrefix.equalsIgnoreCase(""))) {
               vectorData.append(vecSeqIdMap.get(vector) + ":" + vectorPrefix + strVectorSeparator + vector + "|" + vectorMap.get(vector) + "\n");
             } else {
               vectorData.append(vecSeqIdMap.get(vector) + ":" + vector + "|" + vectorMap.get(vector) + "\n");
             }
           } else {
             vectorData.append(vecSeqIdMap.get(vector) + "|" + vectorMap.get(vector) + "\n");
           }
         }
         
         cmonLog.debugLog(className, "createAndSendData", "", "", "Sending Data = " + vectorData.toString());
         if ((vectorData == null) && (vectorData.toString() == "")) {
           continue;
         }
         sendData(vectorData.toString());
       }
       
       /*delete vector if last collected vector map is not same as current collected vector map*/
       if (!delVectorFromSample()) {
         cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
         return false;
       }

       if ((monParam != null) && (monParam.getNumSamples() > 1)) {
         sendData("SAMPLE_END\n");
       }

       return true;
     } catch (Exception e) {
       cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", e);
       cmonLog.errorLog(className, "createAndSendData", "", "", "Exception occur = " + e);
       return false;
     }

   }
   
   /**
    * Method to create delete vector data string from the map which contains data extracted from response
    * @returns value depending on data successfully send or not
    */
   public boolean delVectorFromSample() {
     try {
       cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");
       // Collects "id:name " entries for every vector due for deletion in this call, so a single
       // DELETE_VECTOR line covers them all.
       StringBuffer delVectorData = new StringBuffer();
       
       for (String delVector : vecSeqIdMap.keySet()) {
         StringBuffer delNanData = new StringBuffer();
         
         // If "fixed" is among the known vectors, the monitor is non-dynamic, and the method
         // returns true at that point without sending anything more.
         if (delVector.equalsIgnoreCase("fixed")) {
           cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");
           return true;
         }
         
         // Every known vector missing from the current sample gets a NaN row such as "4|NaN NaN
         // NaN". Its graphs therefore show a gap in each sample until the vector is deleted or
         // returns.
         if (vectorMap.get(delVector) == null) {
           delNanData.append(vecSeqIdMap.get(delVector) + "|" + fixedDelVecStr.toString().trim() + "\n");
         }

         if ((delNanData.toString() != null) && (!delNanData.toString().equals(""))) {
           cmonLog.debugLog(className, "createAndSendData", "", "", "Sending NaN data for deleted vector = " + delNanData.toString());
           sendData(delNanData.toString());
         }
         
         // With an occurrence count N above zero, deletion waits until the vector has been missing
         // N times in a row. With N=3, the counts go 1, 2, 3 over three missing samples, the
         // vector is listed on the third, and its count is reset to 0.
         if (configuration.getDelVectorOccurenceCount() > 0) {
           if (vectorMap.get(delVector) == null) {
             if (delVectorMap.get(delVector) == null) {
               delVectorMap.put(delVector, 1);
             } else {
               int count = delVectorMap.get(delVector); //if delVector already exist, then incrementing its count
               count = count + 1;
               delVectorMap.put(delVector, count);
             }
           }
           if ((delVectorMap.get(delVector) != null) && (delVectorMap.get(delVector).intValue() == configuration.getDelVectorOccurenceCount())) {
             delVectorData.append(vecSeqIdMap.get(delVector) + ":" + delVector + " ");
             delVectorMap.put(delVector, 0);
           }
           
         } else {
           if (vectorMap.get(delVector) == null) {
             delVectorData.append(vecSeqIdMap.get(delVector) + ":" + delVector + " ");
             delVectorMap.put(delVector, 0);
           }
         }
       }
       // All entries go into one line, and the prefix appears only once, at its start. For
       // example, vectors "api" (id 3) and "db" (id 4) produce "DELETE_VECTOR|" + prefix +
       // separator + "3:api 4:db".
       String delVector = delVectorData.toString().trim();

       if (!delVector.equals("")) {
         cmonLog.debugLog(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = " + delVector);
         if ((vectorPrefix != null) && (!vectorPrefix.equalsIgnoreCase(""))) {
           sendData("DELETE_VECTOR|" + vectorPrefix + strVectorSeparator + delVector + "\n");
         } else {
           sendData("DELETE_VECTOR|" + delVector + "\n");
         }

         // After a DELETE_VECTOR line is sent, vectors whose count is 0 lose their id. If they
         // reappear, createAndSendData gives them a new id and sends their name again. Their 0
         // entry stays in delVectorMap until they reappear.
         for (String delV : delVectorMap.keySet()) {
           if ((delVectorMap.get(delV).intValue() == 0) && (vecSeqIdMap.get(delV) != null)) {
             vecSeqIdMap.remove(delV);
           }
         }
       }
       return true;
     } catch (Exception e) {
       cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception = ", e);
       cmonLog.errorLog(className, "delVectorFromSampl", "", "", "Exception occur = " + e);
       return false;
     }
   }

   /**
    * Method to call different methods to fetch token as praivded by the user
    * @returns - boolean depending on whether given data fetched successfully or not
    */
   
   public boolean fetchToken() {
     try {
       cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");
       // A token mode of 0 or below skips all token handling, and the method returns true, so
       // requests go out with no token.
       if (configuration.getTokenMode() > 0) {
         /*setting the value of tokenMode = 1, 2
          * 1. Taking absolute token from the argument and sending it to request url as a header
          * 2. Fetching token from a file and sending it as a header in request url
          * */
         if ((configuration.getTokenMode() == 1) && (configuration.getTokenArgument() != null)) {
              cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");
           if (!setTokenToDTO(configuration.getTokenArgument())) {
             return false;
           }
         } else if ((configuration.getTokenMode() == 2) && (configuration.getTokenArgument() != null)) {
           cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");
           if (!setTokenUsingFilePath()) {   //Method to get token from a given file provided in commandline arguments
             cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
             return false;
           }

           /*fetching token from a given url
            * for token mode 3 the token url is given as the token argument
            * */
         } else if ((configuration.getTokenMode() == 3) && (configuration.getTokenArgument() != null)) {
           cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from TokenURL.");
           // In mode 3 the token URL is requested on every call, even while the stored token is
           // still valid; the response is only parsed when a refresh is due. The call uses the
           // two-string overload, whose second argument is written as the body only for PUT token
           // requests.
           String tokenResp = sendRequestToServer(configuration.getTokenArgument(), configuration.getTokenAPI());
           long startTime = System.currentTimeMillis();

            /*Token is only generated when token is null or token is expired*/
           if ((getToken() == null) || (System.currentTimeMillis() >= (TokenDTOj.getBufferPeriod() + TokenDTOj.getExpiration_Time()))) {
             if (getToken() == null) {
               cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
             }
             if ((getToken() != null) && getToken() != "") {
               cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Going to generate token again.");
             }
             try {
               /*Getting token if jsonPath is given*/
               if (configuration.getTokenURLJsonPath() != null && !configuration.getTokenURLJsonPath().equalsIgnoreCase("")) {
                 cmonLog.debugLog(className, "fetchToken", "", "", "Getting token using token path. Token path = " +
                   configuration.getTokenURLJsonPath());
                 // The expiration is first set to the current time. In buffer mode it is set again
                 // after the expiry path is read, and without an expiry path this value plus the
                 // buffer set from -B decides the next refresh.
                 TokenDTOj.setExpiration_Time(System.currentTimeMillis());

                 /*using jsonPath to read token from response given received from tokenURl*/
                 ArrayList<Object> tokenFromtokenJSONURL = JsonPath.read(tokenResp, configuration.getTokenURLJsonPath());
                 if ((tokenFromtokenJSONURL == null) || (tokenFromtokenJSONURL.get(0) == null) || (tokenFromtokenJSONURL.get(0).toString().equalsIgnoreCase(""))) {
                   cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token from tokenURL = " + configuration.getTokenArgument());
                   return false;
                 }
                 if (!setTokenToDTO(tokenFromtokenJSONURL.get(0).toString())) {
                   return false;
                 }
                 cmonLog.debugLog(className, "fetchToken", "", "", "Token set successfully. Updated token expiration time = " +
                   TokenDTOj.getExpiration_Time() + ", Buffer Period time = " + TokenDTOj.getBufferPeriod() + "ms.");
               }


               /*Getting token expire time if jsonPath is given*/
               if (configuration.getTokenExpireJsonPath() != null && !configuration.getTokenExpireJsonPath().equalsIgnoreCase("")) {
                 cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token expiration time from path = " + configuration.getTokenExpireJsonPath());
                 
                 /*using jsonPath to read token expire time given received from tokenURl*/
                 ArrayList<Object> tokenExpTimeFromtokenJSONURL = JsonPath.read(tokenResp, configuration.getTokenExpireJsonPath());
                 if ((tokenExpTimeFromtokenJSONURL == null) || (tokenExpTimeFromtokenJSONURL.get(0) == null) || (tokenExpTimeFromtokenJSONURL.get(0).toString().equalsIgnoreCase(""))) {
                   cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token Expire Time = " + configuration.getTokenExpireJsonPath());
                   return false;
                 }

                 
                 // The -b flag decides what the value at the expiry path means. With -b it is a
                 // buffer duration counted from now; without it, it is an absolute expiry time and
                 // the buffer becomes 0. Both are converted to milliseconds using the configured
                 // token time format.
                 if (configuration.isEnableBufferPeriod()) {
                   cmonLog.debugLog(className, "fetchToken", "", "", "Provided time is buffer time.");
                   TokenDTOj.setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(tokenExpTimeFromtokenJSONURL.get(0).toString(), configuration.getTokenTimeFormat()));
                   TokenDTOj.setExpiration_Time(System.currentTimeMillis());
                   cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period = " + TokenDTOj.getBufferPeriod() + "ms."
                     + "  Expiration time = " + TokenDTOj.getExpiration_Time());
                 } else {
                   cmonLog.debugLog(className, "fetchToken", "", "", "Provided time is expire time.");
                   TokenDTOj.setBufferPeriod(0);
                   TokenDTOj.setExpiration_Time(GenericRestTimeConversion.getTimeInMilliSecond(tokenExpTimeFromtokenJSONURL.get(0).toString(), configuration.getTokenTimeFormat()));
                   
                   cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period = " + TokenDTOj.getBufferPeriod() + "ms."
                     + " Expiration time = " + TokenDTOj.getExpiration_Time());
                 }
                 
                 cmonLog.debugLog(className, "fetchToken", "", "", "Expiration time set successfully.");
               }
               cmonLog.debug(className, "fetchToken", "Time taken in getting response from token url = " +
                 (System.currentTimeMillis() - startTime) + " millisecond");
             } catch (Exception e) {
               cmonLog.errorLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL using jsonPath");
               cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL. Exception = ", e);
               return false;
             }
           } else {
             cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
           }

         } else if ((configuration.getTokenMode() == 4) && (configuration.getTokenArgument() != null)) {
            cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for api = " + configuration.getTokenMode());
           if (configuration.getTokenAPI().equalsIgnoreCase("gcp")) {
             if (getToken() == null || (System.currentTimeMillis() >= (TokenDTOj.getExpiration_Time() - TokenDTOj.getBufferPeriod()))) {
               if (getToken() == null) {
                 cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
               } else if ((getToken() != null) && getToken() != "") {
                 cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
               }
               // A new generator is created for every refresh. setAccessToken writes the token and
               // its expiry into TokenDTOj, and a false result makes this sample fail as a token
               // error.
               genericRestGcpTokenGenerator = new GenericRestGCPTokenGenerator();
               if (!genericRestGcpTokenGenerator.setAccessToken(configuration, TokenDTOj, cmonLog)) {
                 cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
                 return false;
               }
               cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully.");
               cmonLog.debugLog(className, "fetchToken", "", "", "Expire time = " + TokenDTOj.getExpiration_Time());
             } else {
               cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
             }
           } else {
             cmonLog.errorLog(className, "", "", "", "Provided api type = " + configuration.getTokenMode() + " is not implemented yet.");
             return false;
           }
         }
       }
       cmonLog.debugLog(className, "fetchToken", "", "", "Update request URL = " + configuration.getRequestUrl());
       // A mode from 1 to 4 without a token argument, or a mode above 4, matches none of the
       // branches and also reaches this point, returning true.
       return true;
     } catch (Exception e) {
       cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = ", e);
       return false;
     }
   }

   /**
    * method to get token from the provided path. It will be called when our mode is == 2
    * @return
    */
   private boolean setTokenUsingFilePath() {
     try {
        cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");
       File file = new File(configuration.getTokenArgument());
       // A missing file returns false without logging here; fetchToken logs the error.
       if (!file.exists()) {
         return false;
       }
       StringBuffer token = new StringBuffer();
       InputStream in = new FileInputStream(file);
       try {
         // The file is read one byte at a time, and each byte is cast straight to a char, so
         // multi-byte characters are not decoded. Newline characters are dropped so that a token
         // file ending in '\n' still yields a usable token, but '\r' characters are kept.
         while ((in.available() > 0)) {
           char c = (char) in.read();
           if(c == '\n'){ /*New line characters are skipped*/
              cmonLog.debugLogAlways(className,"setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");
              continue;
            }
           token.append(c);
         }
       } catch (Exception e) {
         cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", e);
         return false;
       } finally {
         // The stream is closed in finally, so it is released even when reading fails and false is
         // returned.
         in.close();
       }
       if (!setTokenToDTO(token.toString())) {
         return false;
       }
     } catch (Exception e) {
       cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", e);
       return false;
     }
     return true;
   }
   

   /**
    * To parse command line arguments
    * Here monitor will parse command line argumets like url, username, password, tokenMode, tokenArgument etc
    * configuration object will be set with the provided value
    * @returs boolean to represent parsing status successfull or not
    */
   @Override
   public boolean parseOption(String[] args) {
     // The configuration object is fetched at the start of every parse. The token mode, URLs,
     // headers and credentials used by all later methods come only from the options handled below.
     configuration = getGenericRestConfiguration();
     try {
       // Each flag records whether its option appeared. The flags are passed to getAndCheckOptArg
       // and are used again in the cross-checks after the loop.
       boolean urlGiven = false; 
       boolean urlHeaderGiven = false;
       boolean userGiven = false;
       boolean pwdGiven = false;
       boolean proxyUrlGiven = false;
       boolean proxyUserGiven = false;
       boolean proxyPwdGiven = false;
       boolean ourReadTimeoutGiven = false;
       boolean tokenModeGiven = false;
       boolean tokenTypeGiven = false;
       boolean tokenSourceGiven = false;
       boolean tokenUrlHeaderGiven = false;
       boolean tokenJsonTagGiven = false;
       boolean tokenExpJsonTagGiven = false;
       boolean tokenBufferFlag = false;
       boolean ourBufferPeriodGiven = false;
       boolean tokenTimeFormatGiven = false;
       boolean delayTimeGiven = false;
       boolean delVectPersistGiven = false;
       boolean vectPrefixGiven = false;
       boolean monConfigGiven = false;
       boolean intervalGiven = false;
       boolean ourMaxRetryConnectionGiven = false;
       boolean ourReqTypeGiven = false;
       boolean ourReqBodyGiven = false;
       boolean ourCommandGiven = false;
       boolean tokenReqBodyGiven = false;
       boolean tokenReqTypeGiven = false;

       // The array holds one long option per slot, and its size must match the number of entries.
       // Each long name maps to the same letter used in the short option string, where a ':' after
       // a letter means that option takes an argument and e, D and b take none.
       LongOpt[] longopts = new LongOpt[30];
       longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r');
       longopts[1] = new LongOpt("urlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'h');
       longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
       longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'S');
       longopts[4] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'W');
       longopts[5] = new LongOpt("configuration.getProxyUser()", LongOpt.REQUIRED_ARGUMENT, null, 'u');
       longopts[6] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
       longopts[7] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
       longopts[8] = new LongOpt("tokenMode", LongOpt.REQUIRED_ARGUMENT, null, 'K');
       longopts[9] = new LongOpt("tokenType", LongOpt.REQUIRED_ARGUMENT, null, 'I');
       longopts[10] = new LongOpt("tokenSource", LongOpt.REQUIRED_ARGUMENT, null, 'A');
       longopts[11] = new LongOpt("tokenUrlHeader", LongOpt.REQUIRED_ARGUMENT, null, 't');
       longopts[12] = new LongOpt("tokenJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'T');
       longopts[13] = new LongOpt("tokenExpJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'p');
       longopts[14] = new LongOpt("isTokenBuffer", LongOpt.NO_ARGUMENT, null, 'b');
       longopts[15] = new LongOpt("tokenBufferTime", LongOpt.REQUIRED_ARGUMENT, null, 'B');
       longopts[16] = new LongOpt("tokenTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'M');
       longopts[17] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
       longopts[18] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
       longopts[19] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
       longopts[20] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
       longopts[21] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
       longopts[22] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R');
       longopts[23] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
       longopts[24] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
       longopts[25] = new LongOpt("reqType", LongOpt.REQUIRED_ARGUMENT, null, 'f');
       longopts[26] = new LongOpt("reqBody", LongOpt.REQUIRED_ARGUMENT, null, 'g');
       longopts[27] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'C');
       longopts[28] = new LongOpt("tokenReqBody", LongOpt.REQUIRED_ARGUMENT, null, 'a');
       longopts[29] = new LongOpt("tokenReqType", LongOpt.REQUIRED_ARGUMENT, null, 'q');

       // With opterr off, Getopt prints no messages of its own. Unknown options come back as '?'
       // and are only logged and ignored, so a typo does not stop the monitor.
       Getopt options = new Getopt(className, args, "r:h:U:S:W:u:s:o:K:I:A:t:T:p:B:M:d:c:X:y:i:R:f:g:C:a:q:eDb", longopts);
       options.setOpterr(false);
       int c;

       while ((c = options.getopt()) != -1) {
         switch (c) {
           case 'r'://url
            configuration.setRequestUrl(getAndCheckOptArg(urlGiven, c, options));            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "request URL = " + configuration.getRequestUrl());
            urlGiven = true;
            break;
            
           case 'f':  //request type
             configuration.setUrlRequestType(getAndCheckOptArg(ourReqTypeGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "request Type = " + configuration.getUrlRequestType());
             ourReqTypeGiven = true;
             break;
            
           case 'g':  //request body
             configuration.setURLRequestBody(getAndCheckOptArg(ourReqBodyGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "request Body = " + configuration.getURLRequestBody());
             ourReqBodyGiven = true;
             break;

           case 'h':  //urlHeader
             // Headers are separated by commas, and each one is later split at its first ':' into
             // name and value. For example, "Accept:application/json,X-Id:7" gives two headers, so
             // a header value cannot contain a comma.
             configuration.setURLHeadersList(Arrays.asList((getAndCheckOptArg(urlHeaderGiven, c, options).split(","))));  // Splitting with , if header is more than one
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL Headers = " + configuration.getURLHeadersList());
             urlHeaderGiven = true;
             break;

           case 'U'://user
             configuration.setUserName(getAndCheckOptArg(userGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting configuration.getUserName() = " + configuration.getUserName());
             userGiven = true;
             break;

           case 'S'://pwd
             configuration.setPassword(getAndCheckOptArg(pwdGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Password.");
             pwdGiven = true;
             break;

           case 'W'://proxyUrl
             // The proxy must be given as host:port. For example, "proxyhost:8080" sets the host
             // "proxyhost" and port 8080, while a value without ':' or with a non-numeric port
             // ends in usage.
             String polURL = getAndCheckOptArg(proxyUrlGiven, c, options);
             String[] proxyURLs = polURL.split(":");
             if (proxyURLs.length < 2)
               usage("Invalid Proxy URL: " + polURL + ".\r\n" + "Proxy Url should contain Proxy IP and Port as = IP:Port");
             configuration.setProxyHost(proxyURLs[0]);
             try {
               configuration.setProxyPort(Integer.parseInt(proxyURLs[1]));
             } catch (NumberFormatException e) {
               usage("Invalid Poxy Port: " + proxyURLs[1] + "\r\nPort should be numeric and value should be less then 65535.");
             }
             proxyUrlGiven = true;
             break;

           case 'u'://configuration.getProxyUser()
             configuration.setProxyUser(getAndCheckOptArg(proxyUserGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy configuration.getUserName() = " + configuration.getProxyUser());
             proxyUserGiven = true;
             break;

           case 's'://proxyPwd
             configuration.setProxyPassword(getAndCheckOptArg(proxyPwdGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Password.");
             proxyPwdGiven = true;
             break;

           case 'o'://readTimeout
             try {
               // An unparsable timeout keeps the previous urlTimeout, and the option counts as not
               // given.
               urlTimeout = Integer.parseInt(getAndCheckOptArg(ourReadTimeoutGiven, c, options));
               cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL response Timeout = " + urlTimeout);
               ourReadTimeoutGiven = true;
             } catch (Exception e) {
               cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
             }
             break;

           case 'K'://tokenMode
             // An invalid token mode is not caught here. The NumberFormatException reaches the
             // outer catch and makes the whole parse return false.
             configuration.setTokenMode(Short.parseShort(getAndCheckOptArg(tokenModeGiven, c, options)));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Token Mode is set to " + configuration.getTokenMode());
             tokenModeGiven = true;
             break;

           case 'I'://tokenType
             configuration.setTokenAPI(getAndCheckOptArg(tokenTypeGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Token API is set to " + configuration.getTokenAPI());
             tokenTypeGiven = true;
             break;

           case 'A'://tokenSource
             configuration.setTokenArgument(getAndCheckOptArg(tokenSourceGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Token argument passed.");
             tokenSourceGiven = true;
             break;

           case 't'://tokenUrlHeader
             configuration.setTokenRequestHeaders(Arrays.asList((getAndCheckOptArg(tokenUrlHeaderGiven, c, options).split(",")))); //splitting headers with , if multiple headers are provided
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url headers = " + configuration.getTokenRequestHeaders());
             tokenUrlHeaderGiven = true;
             break;

           case 'T'://tokenJsonTag
             configuration.setTokenURLJsonPath(getAndCheckOptArg(tokenJsonTagGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url json path = " +
               configuration.getTokenURLJsonPath());
             tokenJsonTagGiven = true;
             break;

           case 'p'://tokenExpJsonTag
             configuration.setTokenExpireJsonPath(getAndCheckOptArg(tokenExpJsonTagGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting tokenExpireJsonPath = " +
               configuration.getTokenExpireJsonPath());
             tokenExpJsonTagGiven = true;
             break;

           case 'b'://isTokenBuffer
             configuration.setEnableBufferPeriod(true);   
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Is buffer Period enable = " + configuration.isEnableBufferPeriod());
             tokenBufferFlag = true;
             break;

           case 'B'://tokenBufferTime
             configuration.setTokenBufferPeriod(getAndCheckOptArg(ourBufferPeriodGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expired period = " + configuration.getTokenBufferPeriod());
             ourBufferPeriodGiven = true;
             break;

           case 'M'://tokenTimeFormat
             configuration.setTokenTimeFormat(getAndCheckOptArg(tokenTimeFormatGiven, c, options)); // Providing timeFormat in epoch or zuluFormat
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expire time format = " +
               configuration.getTokenTimeFormat());
             tokenTimeFormatGiven = true;
             break;

           case 'c'://vecPersistCount
             configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(delVectPersistGiven, c, options)));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Delete vector occurence count = " + configuration.getDelVectorOccurenceCount());
             delVectPersistGiven = true;
             break;

           case 'X'://vecPrefix
             // "NOPREFIX", in any letter case, turns into an empty prefix, and runOnce and the
             // send methods then write vector names with no prefix.
             vectorPrefix = getAndCheckOptArg(vectPrefixGiven, c, options);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
             if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
               vectorPrefix = "";
             break;

           case 'y'://monConfig
             monitorRequest = getAndCheckOptArg(monConfigGiven, c, options);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
             monConfigGiven = true;
             break;

           case 'a'://tokenReqBody
             // The value is URL-decoded as UTF-8 before it is stored with setTokenAPI. Characters
             // such as braces and quotes can therefore be passed in encoded form, for example
             // "%7B%7D" for "{}".
             String decodedStr = URLDecoder.decode(getAndCheckOptArg(tokenReqBodyGiven, c, options), "UTF-8");
             configuration.setTokenAPI(decodedStr);
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting API token = " + configuration.getTokenAPI());
             tokenReqBodyGiven = true;
             break;

           case 'q'://tokenReqType
             configuration.setTokenRequestType(getAndCheckOptArg(tokenReqTypeGiven, c, options));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token type = " + configuration.getTokenRequestType());
             tokenReqTypeGiven = true;
            break;               

            // An unparsable retry count keeps the previous maxRetryConnection instead of failing
            // the parse.
            case 'R'://maxRetryCount
             try {
               maxRetryConnection = Integer.parseInt(getAndCheckOptArg(ourMaxRetryConnectionGiven, c, options));
               cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
             } catch (Exception e) {
               cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
             }
            break;

           case 'i'://interval
             try {
               // cmonUtils validates the interval text. If that throws, the previous interval is
               // kept and the option counts as not given.
               interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalGiven, c, options));
               cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
               intervalGiven = true;
             } catch (Exception e) {
               cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
             }
            break;

           case 'e'://isEncryptPwd
               configuration.setEncryptedPassword(true);
            break;
            
            case 'C'://command
             // The command is URL-decoded, so spaces can be passed as '+' or %20. For example,
             // "ls+-l" becomes "ls -l".
             configuration.setCommand(URLDecoder.decode(getAndCheckOptArg(ourCommandGiven, c, options),"UTF-8"));                            
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting command = " + configuration.getCommand());
             ourCommandGiven = true;
             break;
            
           case 'd'://delayTime
              try {
                 // Unlike the other numeric options, a bad delay value fails the whole parse. The
                 // delay is later subtracted from the sample time for $start_time and $end_time
                 // and for the Zulu time.
                 configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayTimeGiven, c, options))); 
                 cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully." +
                                 " Delay interval = " + configuration.getDelayInterval());
              } catch (Exception e) {
                 cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
                 return false;
              }
              break;

           case 'D': //isDebug 
           // Debug output is turned on by storing a flag in cmonConfig; no field on this class
           // changes.
           cmonConfig.addConfigParam("debugFlag", "on"); 
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
           break;
             
           case '?':
             cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) options.getOptopt());
             break;
           default:
             break;
         }

       }
       
       // After the loop, the options are cross-checked. A URL or a command is required, user and
       // password must be given together, and when a proxy is set its user and password must also
       // be given together.
       if(!urlGiven){
           if(!ourCommandGiven)
           usage("Mandatory option -r/--<url> or -C/--<cmd> is missing.");
       }  
       
       if((userGiven && !pwdGiven) || (!userGiven && pwdGiven)){
         usage("Either -U/--<user> or -S/--<pwd> is missing.");
       }

       if(proxyUrlGiven && ((proxyUserGiven && !proxyPwdGiven) || (!proxyUserGiven && proxyPwdGiven))){
         usage("Either -u/--<configuration.getProxyUser()> or -s/--<proxyPwd> is missing.");
       }

       // Token rules: -K requires -A. Modes 1 and 2 reject every token-URL tuning option. Mode 3
       // requires -T, exactly one of -p or -B, and -b whenever -B is used. Mode 4 requires -I, and
       // any other mode is rejected. Without -K, -A or -I alone is rejected.
       if(tokenModeGiven){
           if(!tokenSourceGiven)
           usage("-A/--<tokenSource> is mandatory option for token mode = " + configuration.getTokenMode());
           
           if((configuration.getTokenMode() != 1) && (configuration.getTokenMode() != 2)){
             if (configuration.getTokenMode() == 3) {
                 if(!tokenJsonTagGiven)
                 usage("-T/--<tokenJsonTag> is mandatory option for token mode = " + configuration.getTokenMode());

               if ((tokenExpJsonTagGiven && ourBufferPeriodGiven) || (!tokenExpJsonTagGiven && !ourBufferPeriodGiven) ){
                 usage("Either use -p<tokenExpirationJsonPath> or -B/--<tokenBufferTime> for token mode = " + configuration.getTokenMode());
               }
               
               if (ourBufferPeriodGiven && !tokenBufferFlag ){
                 usage("-b/--<isTokenBuffer> is required in case of buffer period is configured.");
               }

             } else if (configuration.getTokenMode() == 4) {
               if(!tokenTypeGiven){
                 usage("-I/--<tokenType> is missing.");
               }
             } else {
               usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
             }
           } else {
             if(ourBufferPeriodGiven || tokenBufferFlag || tokenTimeFormatGiven || tokenUrlHeaderGiven || tokenJsonTagGiven || tokenExpJsonTagGiven )
              usage("-B/--<tokenBufferTime> or -b/--<isTokenBuffer> or -t/--<tokenUrlHeader> or -M/--<tokenTimeFormat> or -T/--<tokenJsonTag> or -p/--<tokenExpJsonTag> is not required for token mode = " + configuration.getTokenMode());
           }
       } else {
         if (tokenSourceGiven || tokenTypeGiven){
          usage("-K/--<tokenMode> is mandatory if -A/--<tokenSource> or -I/--<tokenType> is used.");
         }
       }
       
       // Token request headers are only sent to a token URL, so -t is accepted only together with
       // token mode 3.
       if(tokenUrlHeaderGiven){
         if(!tokenModeGiven){
           usage("-K/--<tokenMode> is mandatory option if token headers are passed.");
         } else {
           if(configuration.getTokenMode() != 3){
             usage("If -t/--<tokenUrlHeader> is passed then -K/--<tokenMode> can only be 3.");
           }
         }
       }
       
       // The -B value is converted to milliseconds once, here, and stored in TokenDTOj. In mode 3
       // with -B and no -p, each refresh sets the expiration to the fetch time, so the next
       // refresh comes one buffer period later.
       if(ourBufferPeriodGiven){
         if(!tokenBufferFlag){
           usage("-b/--<isTokenBuffer> is required in case of buffer period is configured.");
         } else {
           TokenDTOj.setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(configuration.getTokenBufferPeriod(), configuration.getTokenTimeFormat()));
         }
       }

       
       return true;
     } catch (Exception e) {
       cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " +
         e);
       cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
       return false;
     }
   }

   /**
    * Starting point of monitor
    */
   @Override
   public void startMonitor() {
     try {
       cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
       String args = null;
       // Agent and executor runs clear isFromMain, so the sampling loop stops only through the
       // monitor parameters' interrupt flag.
       isFromMain = false;
       // Only the Server path takes its output stream here. The executor path reads just the
       // argument string from its parameters.
       if (server != null) {
         cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
         outToClient = server.outTOClient;
         args = server.monParameters.cmdArgs;
       } else {
         cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
         args = executor.getMonParameters().cmdArgs;
       }

       // The single argument string is split into an array before parsing. runOnce runs only on a
       // successful parse and keeps this thread busy in its sampling loop.
       if (parseOption(cmonUtils.convertStringTOStringArray(args))) {
         runOnce();
       } else {
         cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
         usage("Error in parsing arguments. Argument - " + args);
         closeMonitor();
       }
     } catch (Exception e) {
       cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
     }
   }

   /**
    * Method to connect to server and fetch the response using url/requeST
    * @param ourUrl
    * @param samplingStartTime
    * @return
    */
   public String sendRequestToServer(String ourUrl, long samplingStartTime) {
     cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + ourUrl);
     int respCode = 0;
     URLConnection conn = null;
     String urlResp = "";
     URL url = null;
     /*Here substituting start time and time interval in our request url*/
     String publicUrl = ourUrl;
     try {
       // Time placeholders in the URL are substituted only for GET requests. With a sample start
       // of 1000000 ms, a delay of 5000 and an interval of 60000, $start_time becomes 935000,
       // $end_time becomes 995000 and $interval becomes 60000.
       if (configuration.getUrlRequestType().equalsIgnoreCase("GET")){
         if (publicUrl.indexOf("$start_time") != -1) {   
           publicUrl = publicUrl.replaceAll("\\$start_time", Long.toString(samplingStartTime-configuration.getDelayInterval()-interval));    
         }
         if (publicUrl.indexOf("$end_time") != -1) {   
           publicUrl = publicUrl.replaceAll("\\$end_time", Long.toString(samplingStartTime-configuration.getDelayInterval()));    
         }
         if (publicUrl.indexOf("$interval") != -1) {   
           publicUrl = publicUrl.replaceAll("\\$interval", Long.toString(interval));    
         }

         cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updated URL = " + publicUrl);
       }
       url = new URL(publicUrl);
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
       // doSslHandshake runs before every request, before the connection is opened.
       doSslHandshake();
       /*Creating connection object as per the weather proxy is enabled or not*/
       if ((configuration.getProxyHost() != null) && (!configuration.getProxyHost().equals(""))) {
         cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + configuration.getProxyHost() +
           ", Proxy Port is = " + configuration.getProxyPort() + ", Proxy configuration.getUserName() = " +
           configuration.getProxyUser());
         /*--Setting proxy configuration.getUserName() and its password*/
         Authenticator.setDefault(new Authenticator() {
             @Override
             public PasswordAuthentication getPasswordAuthentication() {
               if (getRequestorType() != RequestorType.PROXY) return null;
               return new PasswordAuthentication(configuration.getProxyUser(),
                 configuration.getProxyPassword().toCharArray());
             }
           });
         conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP,
             new InetSocketAddress(configuration.getProxyHost(),
             configuration.getProxyPort())));
       } else {
         conn = url.openConnection();
       }
       // The connect timeout is fixed at 60 seconds in this method, and the -o value is used as
       // the read timeout.
       conn.setConnectTimeout(60000);
       conn.setReadTimeout(urlTimeout);
       // Basic authentication sends the Base64 form of "user:password". It is set before the token
       // headers below, which replace it whenever a token exists.
       if ((configuration.getUserName() != null) && (!configuration.getUserName().equals(""))) {
         byte[] encrpted = Base64.encodeBytesToBytes((configuration.getUserName() + ":" +
           configuration.getPassword()).getBytes());
         String app_auth = new String(encrpted);
         conn.setRequestProperty("Authorization", "Basic " + app_auth);
       }
       
       // A stored token is sent as "Bearer <token>" in Authorization, overwriting any Basic value
       // under the same key, and also raw in an Authentication header.
       if (getTokenFromDTO() != null){
         conn.setRequestProperty("Authorization", "Bearer" + " " + getTokenFromDTO());
         conn.setRequestProperty("Authentication", getTokenFromDTO());
       }
       
       conn.setUseCaches(false);

       // A POST with a body URL-decodes the body and substitutes the same time placeholders as the
       // GET URL, plus $tzone, which becomes the JVM default time zone id such as "UTC". The
       // Content-length comes from the default-charset bytes, while writeBytes writes only the low
       // eight bits of each char.
       if (configuration.getUrlRequestType().equalsIgnoreCase("POST") && configuration.getURLRequestBody() != null){
         //decoding request body
         cmonLog.debugLog(className, "sendRequestToServer", "", "", "request type = " + configuration.getUrlRequestType() + ", Request Body = " + 
                         configuration.getURLRequestBody() + " After decoding request body = " + URLDecoder.decode(configuration.getURLRequestBody(),"UTF-8"));
         conn.setDoOutput(true);
         conn.setRequestProperty("Content-Type", "application/json");
         String body = URLDecoder.decode(configuration.getURLRequestBody(),"UTF-8");
         cmonLog.debugLog(className, "sendRequestToServer", "", "", "currentTime = " + samplingStartTime   +", Delay Interval = "+  configuration.getDelayInterval() + ", interval = "+interval);
         
         if (body.indexOf("$start_time") != -1) {
           body = body.replaceAll("\\$start_time", Long.toString(samplingStartTime-configuration.getDelayInterval()-interval));   
           cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updating request body, startTime = " + (samplingStartTime - configuration.getDelayInterval() - interval)); 
         }
         
         if (body.indexOf("$end_time") != -1) {
          
           body = body.replaceAll("\\$end_time", Long.toString(samplingStartTime-configuration.getDelayInterval()));  
           
           cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updating request body, endTime = " + (samplingStartTime- configuration.getDelayInterval())); 
         }
         if (body.indexOf("$interval") != -1) {
           body = body.replaceAll("\\$interval", Long.toString(interval));
           cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updating request body, interval = " + interval); 
         }
         if (body.indexOf("$tzone") != -1) {   
           body = body.replaceAll("\\$tzone", Calendar.getInstance().getTimeZone().getID());
           cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updating request body, timeZone = " +  Calendar.getInstance().getTimeZone().getID()); 
         }
         
         cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updated request Body = "+ body );
         conn.setRequestProperty("Content-length", String.valueOf(body.getBytes().length));
         DataOutputStream outs = new DataOutputStream(conn.getOutputStream());
         outs.writeBytes(body);
         outs.flush();
         outs.close();
       } else{
         conn.setDoInput(true);
       }
       
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + publicUrl);
       
       // A URL whose connection is not HTTP, such as a file URL, gives an empty result, which
       // runOnce treats as a failed sample.
       if (!(conn instanceof HttpURLConnection))
         return "";

       HttpURLConnection httpConn = (HttpURLConnection)conn;
       // Which header list is added depends on which configured URL is being called: the request
       // URL gets the URL headers, and the token URL gets the token headers. Each header is split
       // at its first ':' only, so "Authorization:Bearer a:b" keeps "Bearer a:b" as the value.
       if(ourUrl.equalsIgnoreCase(configuration.getRequestUrl())){
         if(configuration.getURLHeadersList() != null){
           for(String header : (List<String>) (List) configuration.getURLHeadersList()){
             String[] headerArr = header.split(":", 2);
             httpConn.setRequestProperty(headerArr[0], headerArr[1]);
           }
           cmonLog.debugLog(className, "sendRequestToServer", "", "", "Adding response url headers in base url successfully.");
         }
       } else if (ourUrl.equalsIgnoreCase(configuration.getTokenArgument())){  //setting headers for token mode = 3
         if(configuration.getTokenRequestHeaders() != null){
           for(String header : (List<String>) (List) configuration.getTokenRequestHeaders()){
             String[] headerArr = header.split(":", 2);
             httpConn.setRequestProperty(headerArr[0], headerArr[1]);
           }
           cmonLog.debugLog(className, "sendRequestToServer", "", "", "Adding token url headers in token url successfully.");
         }
       }
       
       httpConn.setInstanceFollowRedirects(false);
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " +
         HttpURLConnection.getFollowRedirects());
       // Reading a response header makes HttpURLConnection send the request and read the response
       // headers. Every request property therefore has to be set before this point.
       String cookies = httpConn.getHeaderField("Set-Cookie");
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " +
         cookies);
       String appServer = httpConn.getHeaderField("Backend-Location");
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " +
         appServer);

       respCode = httpConn.getResponseCode();
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " +
         respCode);
       
       // Any status other than 200, including other 2xx codes, is logged as critical and returned
       // as "", which the callers treat as a failed request.
       if (respCode != 200) {
         cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " +
           respCode);
         logEvent("Critical", "bad Response code :" + respCode + " from URL = " + publicUrl);
         return "";
       }

       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " +
         respCode);
         
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " +
         url.toString());

       // The body is read until end of stream in 1 KB chunks. The collected bytes are decoded
       // once with the platform default charset.
       InputStream is = conn.getInputStream();
       byte buffer[] = new byte[1024];
       StringBuffer sbuf = new StringBuffer("");
       ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
       int bytesRead = 0;
       try {
         while ((bytesRead = is.read(buffer)) != -1)
           bytesOut.write(buffer, 0, bytesRead);
       } finally {
         is.close();
       }
       sbuf.append(new String(bytesOut.toByteArray()));

       urlResp = sbuf.toString();
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + urlResp);

     } catch (MalformedURLException e) {
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + e);
       cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
       logEvent("Critical", "MalformedURLException :" + publicUrl);
       return "";
     } catch (IOException e) {
       cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
       return "";
     } catch (Exception e) {
       cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection=" +
         " :" + respCode);
       cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
       logEvent("Critical", "Unable to establish connection to the url :" + publicUrl);
       return "";
     } finally {
       // The connection is disconnected in finally, on the success path and on every error path.
       if (conn instanceof HttpURLConnection) {
         ((HttpURLConnection) conn).disconnect();
       }
     }

     return urlResp;
   }

   /**
    * To connect to server and get response
    * Overloaded method for the put call. 
    * @param String ourUrl - URL
    * @param String putBody - PUT request body if exist. 
    * @retuen
    */
   	@Override
   	public String sendRequestToServer(String ourUrl,String putBody) {
		int respCode = 0;
		HttpURLConnection conn = null;
		HttpURLConnection httpConn = null;
		String urlResp = "";
		URL url = null;
		DataOutputStream outs = null;
		
		try {
		    // This system property is global to the JVM and is set again on every call. It allows
		    // restricted headers such as Host, which this method may set below, to be sent.
		    System.setProperty("sun.net.http.allowRestrictedHeaders", "true");  //Allows setting restricted headers such as Host
		    long startTime = System.currentTimeMillis();
		    url = new URL(ourUrl);
		    
		    /*Using key store and trust store for the connection if given by the user*/
		    
		    if (configuration.getKeystoreFile() != null) {
		      System.setProperty("javax.net.ssl.keyStore", configuration.getKeystoreFile());  // File path of .jks file (full path)
		      if (configuration.getKeystoreFile() != null)
		         System.setProperty("javax.net.ssl.keyStorePassword", getDecryptedPassword(configuration.getKeystorePassword()));   //passord of .jks file

		      if (configuration.getTruststoreFile() != null)
		         System.setProperty("javax.net.ssl.trustStore", configuration.getTruststoreFile());   //trust store file.jks path

		      if (configuration.getTruststorePassword() != null)
		         System.setProperty("javax.net.ssl.trustStorePassword", getDecryptedPassword(configuration.getTruststorePassword()));   //password for trust store file
		    } else {
		      doSslHandshake();
		    }
		    
		    /*Creating connection source weather proxy is enabled or not*/
		    if ((configuration.getProxyHost() != null) && (!configuration.getProxyHost().equals(""))) {
		      /*--Setting proxy configuration.getUserName() and its password*/
		      if ((configuration.getProxyUser() != null) && (!configuration.getProxyUser().equals(""))) {
		         Authenticator.setDefault(new Authenticator() {
		           @Override
		           public PasswordAuthentication getPasswordAuthentication() {
		             if (getRequestorType() != RequestorType.PROXY) return null;
		             return new PasswordAuthentication(configuration.getProxyUser(), configuration.getProxyPassword().toCharArray()); //Using configured proxy user and proxy password
		           }
		         });
		      }
		      conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(configuration.getProxyHost(), configuration.getProxyPort())));
		    } else {
		      conn = (HttpURLConnection)url.openConnection();  //Setting connection object for the URL
		    }

		    
		    /*--Setting username and its password*/
		    if ((configuration.getUserName() != null) && (!configuration.getUserName().equals(""))) {
		      byte[] encrpted = Base64.encodeBytesToBytes((configuration.getUserName() + ":" +
		        configuration.getPassword()).getBytes());
		      String app_auth = new String(encrpted);
		      conn.setRequestProperty("Authorization", "Basic " + app_auth);
		    }
		    
	
		    conn.setUseCaches(false);
		    /*  Providing request body for POST and PUT token request types.*/
		    if (configuration.getTokenRequestType().equalsIgnoreCase("POST") && configuration.getURLRequestBody() != null){
		      conn.setDoOutput(true);
		      conn.setRequestProperty("Content-Type", "text/xml");
		      conn.setRequestProperty("Content-length", String.valueOf(configuration.getURLRequestBody().getBytes().length));
		      outs = new DataOutputStream(conn.getOutputStream());
		      outs.writeBytes(configuration.getURLRequestBody());
		      outs.flush();
		      
		    } else if (configuration.getTokenRequestType().equalsIgnoreCase("PUT")) {
		       conn.setDoOutput(true);
		       conn.setRequestProperty("Content-Type", "application/json");
		       conn.setRequestMethod("PUT");
		       outs = new DataOutputStream(conn.getOutputStream());
		       if (putBody != null && !putBody.equals(""))
		          outs.write(putBody.getBytes());
		       outs.flush();     
		    } else{
		      conn.setDoInput(true);
		    }

		    if (!(conn instanceof HttpURLConnection))  //Not continue if connection is not an HttpURLConnection
		       return "";

		    httpConn = conn;
		    
		    /*--Setting header for the host*/
		    if((configuration.getURLHeadersList()!=null) && (!configuration.getURLHeadersList().equals(""))) {
		      for (String header : (List<String>) (List) configuration.getURLHeadersList()) {
		        String[] headerArr = header.split(":", 2);
		        if ((headerArr.length == 2) && headerArr[0].trim().equalsIgnoreCase("Host"))
		          conn.setRequestProperty("Host", headerArr[1].trim());
		      }
		    }

		    httpConn.setInstanceFollowRedirects(false);
		    // This method takes its connect timeout from urlTimeout and its read timeout from
		    // urlReadTimeout. The other request method uses a fixed 60-second connect timeout and
		    // urlTimeout for reading.
		    httpConn.setConnectTimeout(urlTimeout);
		    httpConn.setReadTimeout(urlReadTimeout);
		    respCode = httpConn.getResponseCode();  //Server response code
		    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code (" + respCode +
		       ") for URL = " + ourUrl);
		    
		    /*Tracking min, max and average time taken in getting the response*/
		    long endTime = System.currentTimeMillis();
		    long time = endTime - startTime;
		    minUrlRespVal = Math.min(minUrlRespVal, time);
		    urlRespcount++;
		    urlRespSumTime += time;
		    
		    if (time > maxUrlRespVal) {
		        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from "+ maxUrlRespVal +", to "+ time +", average time ="+ (urlRespSumTime/urlRespcount) +", min time ="+ minUrlRespVal);
		        maxUrlRespVal = time;
		    }
		    
		    cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + (urlRespSumTime/urlRespcount) +", min time ="+ minUrlRespVal);
		    
		    /*Response code 200 means request is succeed*/
		    if (respCode != 200) {
		      cmonLog.errorLog(className, "sendRequestToServer", "", "", "Bad response status code (" + respCode +
		         ") for URL = " + ourUrl);
		      logEvent("Critical", "Bad Response status code (" + respCode +
		         ") for URL =" + ourUrl);
		      
		      return "";
		    }

		    // Reading the response data
		    InputStream is = conn.getInputStream();
		    // The body is read in 10 KB chunks, and each chunk is turned into text on its own
		    // using the platform default charset.
		    byte buffer[] = new byte[10 * 1024];
		    StringBuilder sbuf = new StringBuilder("");
		    int bytesRead = 0;
		    while ((bytesRead = is.read(buffer)) != -1)  //input stream reading in 10KB length buffer
		       sbuf.append(new String(buffer, 0, bytesRead));  //store read bytes in string builder

		    is.close();  //Closing input stream

		    urlResp = sbuf.toString();
		    
		    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content length (" + urlResp.length() +
		       ") for URL = " + ourUrl);
		  } catch (MalformedURLException e) {
		    cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + e);
		    cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
		    logEvent("Critical", "MalformedURLException :" + ourUrl);
		    return "";
		  } catch (IOException e) {
		    cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
		    return "";
		  } catch (Exception e) {
		    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection=" + " :" + respCode);
		    cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
		    logEvent("Critical", "Unable to establish connection to the url :" + ourUrl);
		    return "";
		  } finally {    
		    // The output stream opened for POST or PUT is closed in finally, and a close error is
		    // only logged. The connection is then disconnected if it was reached.
		    if(outs!=null){
		      try{
		        outs.close();  // Closing Put type post call object
		      }catch(IOException e){
		        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Exception - "+ e);
		      }
		    }
		    if(httpConn!=null){
		      httpConn.disconnect();
		    }
		  }
		  return urlResp;
	}

   /**
    * Main function where monitor is originated
    * It will create instance of the monitor class and called further method
    * @param args
    */
   public static void main(String[] args) {
     // Standalone runs use the no-argument constructor and set isFromMain, so the loop does not
     // depend on monitor parameters. Output goes to standard output, and a failed parse ends the
     // program without sampling.
     cm_generic_rest_monitor cm_inst = new cm_generic_rest_monitor();
     cm_inst.isFromMain = true;
     cm_inst.outToClient = new DataOutputStream(System.out);

        if (!cm_inst.parseOption(args))
          return;
       cm_inst.runOnce();
   }

}
