/*
 * Polls a YARN scheduler REST endpoint and streams per-queue metrics to the monitor's output.
 * parseOption must run first: it reads the base URL, interval, retry count, stats type, vector
 * prefix and debug level, and stores the REST configuration that runOnce uses. runOnce then loops
 * until the test is over, fetching the base URL plus "/ws/v1/cluster/scheduler", converting XML
 * replies to JSON, and asking the reader chosen by statsType to fill dataMap. Each key gets a
 * numeric id the first time it is seen; later samples send only the id, and keys that drop out are
 * reported through a delete-vector message.
 */
package com.dorrerio.monitoring.yarn;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.XML;

public class cm_yarn_rest_monitor extends cm_http_monitor_ex implements Monitor{
	
	protected String monitorRequest;
	protected String statsType;

	/**
	 * Key to id, assigned on first sighting and kept for the life of the monitor; vecSeqID holds
	 * the next id to hand out.
	 */
	protected HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
	protected HashMap<String, Object> dataMap = new HashMap<String, Object>();
	/**
	 * Keys seen in the current sample only; values are always empty strings. It is compared with
	 * vecSeqIdMap to find keys that disappeared.
	 */
	protected HashMap<String, String> currVectorMap = new HashMap<String, String>();

	protected Integer vecSeqID = 0;
  
  protected String CAPACITY_STATS = "capacity";
	protected String FAIR_STATS = "fair";
	
	/**
	 * Assigned in parseOption; if runOnce runs without it, getBaseURL throws and the outer catch
	 * closes the monitor.
	 */
	private GenericRestConfiguration genericRestConfig = null;
	
	/**
	 * Used by main: names the log files, configures with no parameters and has neither server nor
	 * executor.
	 */
	public cm_yarn_rest_monitor() {
	  debugLogfileName = "cm_yarn_rest_monitor_debug";
	  errorLogfileName = "cm_yarn_rest_monitor_error";
	  className = "cm_yarn_rest_monitor";
	  configureLogsAndParam(null);
	  setLogger(cmonLog);

	}
	
	/**
	 * Constructor
	 * @param server
	 */
	public cm_yarn_rest_monitor(Server server)
	{
	  debugLogfileName = "cm_yarn_rest_monitor_debug";
    errorLogfileName = "cm_yarn_rest_monitor_error";
    className = "cm_yarn_rest_monitor";
	  
	  // The server supplies both the parameters and the stream that sendData output goes to.
	  this.server = server;
    newMonParam = server.monParameters;
    
		configureLogsAndParam(server.monParameters);
		setLogger(cmonLog);
		outToClient = server.outTOClient;
	}
	
	public cm_yarn_rest_monitor(MonitorExecutor executor)
  {
	  debugLogfileName = "cm_yarn_rest_monitor_debug";
    errorLogfileName = "cm_yarn_rest_monitor_error";
    className = "cm_yarn_rest_monitor";
	  
	  // Unlike the server form, this does not set outToClient.
	  this.executor = executor;
    newMonParam = executor.getMonParameters();
		configureLogsAndParam(executor.getMonParameters());
		setLogger(cmonLog);
  }
	
	@Override
	public void startMonitor()
	{
		try
		{
			// runOnce starts only if parsing succeeded; on failure parseOption has already called
			// usage, which closes the monitor.
			if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
			  runOnce(); 
		}
		catch(Exception e)
		{
	    Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor", executor, cmonLog);
		    cmonLog.stackTraceLog(className, "startMonitor", "", "" ,"Caught exception in start monitor", e);
		}
		
	}
	
	@Override
	public void usage(String errMsg)
	{
	  Utils.logErrorMsg(className, outToClient, "ERR_E203", errMsg, executor, cmonLog);
    // Reports the message and closes with status 0.
    closeMonitor((byte)0);
	}
	
	@Override
	public void runOnce()
	{
		if(cmonLog.debugLevel >= 1)
		  cmonLog.debugLog(className, "runOnce", "", "", "method called");
		
		String appUrl;
		long currTime =0;
		String resp1;
		AbstarctDataReader processDataReader = null;
		
		try 
		{
		  appUrl = genericRestConfig.getBaseURL() + "/ws/v1/cluster/scheduler";
			
			// Reader type comes from the -s option through YarnFactory.
			processDataReader = YarnFactory.getDataReader(statsType, cmonLog);
			 
			 while(!isTestOver()){
			   currTime = System.currentTimeMillis();

			   resp1 = sendRequestToServer(appUrl, null);
				 
				 // A reply starting with "<" is treated as XML and converted with org.json, so the
				 // reader always receives JSON text.
				 if(resp1 != null && resp1.startsWith("<")){
				   if(cmonLog.debugLevel >= 3)
						 cmonLog.debugLog(className, "runOnce", "", "", "Response returned in XML. So going to convert response in json. Response = " + resp1);
				   
				   resp1 = XML.toJSONObject(resp1).toString();
				 }
				 
				 // Null or empty text, a pending event, an "ERROR:" prefix or a page-not-found
				 // message all count as a failed attempt and skip the rest of the iteration; any
				 // other reply resets currRetry to 0.
				 if((resp1 == null || resp1.isEmpty()) || isEventPresent()|| resp1.startsWith("ERROR:") || resp1.contains("message\":\"page not found"))
				 {
				   checkAndUpdateRetryCount(getEventRespMsg("No response found from App URL = " + appUrl), (byte)1, currTime, interval);
				   cmonLog.errorLog(className, "runOnce", "", "", "No response found from App URL = " + appUrl);
				   continue;
				 }
				 else
					 currRetry = 0;
				
				currVectorMap.clear();
				dataMap.clear();

				
			  try
				{
					processDataReader.parseResponseJson(resp1, vectorPrefix, dataMap);
				}
				catch(Exception e)
				{
					// A parse failure logs a Critical event, waits out the interval and skips the
					// sample; SAMPLE_BEGIN has not been sent yet, so begin and end markers stay
					// paired.
					logEvent("Critical", e.getMessage());
					sleepForInterval(currTime, interval);
					continue;
				}
				
				// Sample markers wrap the output only when more than one sample is configured.
				if(newMonParam != null && newMonParam.getNumSamples() > 1)  // Sample
			    sendData("SAMPLE_BEGIN\n");
				
				if(dataMap.size() > 0)
				{
					// The two branches differ only in the model cast, which must match the
					// reader's class or ClassCastException ends the loop through the outer catch.
					if(processDataReader instanceof YarnCapacityProcessDataReader)
					{
						for(Map.Entry<String, Object> entry:dataMap.entrySet())
				        {
							YarnCapacityModel data = (YarnCapacityModel)entry.getValue();
		
							// Example: a first sample with keys A and B and vecSeqID at 0 sends
							// "0:A|..." and "1:B|..." (order follows HashMap iteration); later
							// samples send "0|..." and "1|...", so each name goes out once.
							if(vecSeqIdMap.get(entry.getKey()) == null)
				            {	
								vecSeqIdMap.put(entry.getKey(), vecSeqID++);
								sendData(vecSeqIdMap.get(entry.getKey()) + ":" + (String)entry.getKey() + "|" + data.printResult() + "\n");
				            }else{
				            	sendData(vecSeqIdMap.get(entry.getKey()) + "|" + data.printResult() + "\n");
				            }
							currVectorMap.put((String)entry.getKey(), "");
				        }
					}else if (processDataReader instanceof YarnFairProcessDataReader) {

						for(Map.Entry<String, Object> entry:dataMap.entrySet())
				        {
							YarnFairModel data = (YarnFairModel)entry.getValue();
		
							if(vecSeqIdMap.get(entry.getKey()) == null)
				            {	
								vecSeqIdMap.put(entry.getKey(), vecSeqID++);
								sendData(vecSeqIdMap.get(entry.getKey()) + ":" + (String)entry.getKey() + "|" +data.printResult() + "\n");
				            }
				            else
				            {
				            	sendData(vecSeqIdMap.get(entry.getKey()) + "|" + data.printResult() + "\n");
				            }
							currVectorMap.put((String)entry.getKey(), "");
				        }
					}	
				} else {
				  // With nothing parsed, currVectorMap stays empty for the delete-vector step
				  // below.
				  logEvent("Minor", "Metrics are not found related to Yarn monitor [Base url = " + genericRestConfig.getBaseURL() + "]");
				  cmonLog.errorLog(className, "runOnce", "", "", "No data found for sample for app URL or app Process URL");
				}
				
				// Built from every known id against the keys of this sample, and sent only when
				// non-empty.
				String vectorData = cmonUtils.getDeleteVectorsFromSample(vecSeqIdMap, currVectorMap);
				if(vectorData.length() > 0){
				  if(cmonLog.debugLevel >= 3)
				    cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " +vectorData );
          sendData(vectorData+"\n"); 
				}
				
				if(newMonParam != null && newMonParam.getNumSamples() > 1)  // Sample
				  sendData("SAMPLE_END\n");

				 // Sleep is measured from the time taken at the top of the iteration.
				 sleepForInterval(currTime, interval);
			 }

			 closeMonitor();

			} catch (Exception e) {
			  Utils.logErrorMsg(className, outToClient, "ERR_E203", "Exception in runOnce", executor, cmonLog);
				cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
				 closeMonitor();
			}
		
	}
	
	@Override
	public boolean parseOption(String[] args)
	{
	  // Fetched before option parsing so the -u case can write the URL into it.
	  genericRestConfig = getGenericRestConfiguration();
		try 
		{
			boolean isInSet = false, isRtSet = false, isUrlSet = false, isPrefSet = false;
			boolean isMtrSet = false, isDbgSet = false;

			LongOpt[] longopts = new LongOpt[6];
			longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
			longopts[1] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
			longopts[2] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
			longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			//Capacity or Fair
			longopts[4] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 's');
			longopts[5] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT,  null, 'X');

			// Every letter in the short-option string has a colon, so each needs an argument,
			// matching the long options; with opterr off, unknown options fall to the default case
			// and are only logged.
			Getopt g = new Getopt(className, args,"u:r:D:i:s:X:", longopts);
			g.setOpterr(false); // We'll do our own error handling
			int ch;
			
			while ((ch = g.getopt()) != -1)
			{
				switch (ch)
				{
				case 'i':
					interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isInSet, ch, g));
					isInSet = true;
					break;

				case 'r':
					try 
					{
						// Negative or non-numeric values fall back to 60, for example "-r -5" or
						// "-r abc" both give 60.
						maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isRtSet, ch, g));
						if(maxRetryConnection < 0)
							maxRetryConnection = 60;
					}
					catch (NumberFormatException e) {
						maxRetryConnection = 60;
						cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
					}
					isRtSet = true;
					break;
				
				case 's':
				  statsType = getAndCheckOptArg(isMtrSet, ch, g);
				  isMtrSet = true;
				  break;
				
				case 'u':
				  genericRestConfig.setBaseURL(getAndCheckOptArg(isUrlSet, ch, g));
					isUrlSet = true;
					break;

				case 'X':
					vectorPrefix = getAndCheckOptArg(isPrefSet, ch, g);
					// "NOPREFIX" in any letter case means an empty prefix.
					if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorPrefix = "";
					isPrefSet = true;
					break;

				case 'D':
				  cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isDbgSet, ch, g)));
					break;
					
				default:
					if(cmonLog.debugLevel >= 1)
				    cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
					break;
				}

			}
			
			// Only the URL is required; other options keep their prior values when omitted.
			if(!isUrlSet){
			  usage("URL is mandatory monitor parameter.. <-u/--url>");
			  return false; 
			}
			
			if(cmonLog.debugLevel >= 1)
			  cmonLog.debugLog(className, "parseOption", "", "", "Argument url = " + genericRestConfig.getBaseURL() + "Setting the interval = " + 
								interval + "Setting statsType  = " + statsType + "Argument Vector Prefix = " + vectorPrefix +"debug Level = " + cmonLog.debugLevel + " maxRetryConnection = " + maxRetryConnection);
			
			return true;

		} catch (Exception e) {
			// Any parse error, such as a bad -D byte, reports through usage, which closes the
			// monitor, then returns false.
			usage("Exception in parsing monitor paramters = " + e.getMessage());
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", e);
		}
		return false;
	}
	
	public static void main(String args[])
  {
	  cm_yarn_rest_monitor yarnMonitor = new cm_yarn_rest_monitor();
	  // Running standalone writes the data lines to standard output.
	  yarnMonitor.isFromMain = true;
	  yarnMonitor.outToClient = new DataOutputStream(System.out);
	  if(yarnMonitor.parseOption(args))
	    yarnMonitor.runOnce();
  }
}
