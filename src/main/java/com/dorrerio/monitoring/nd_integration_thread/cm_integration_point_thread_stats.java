/*
 * Polls a URL for live-service thread stats and streams them as indexed data lines to a client
 * stream. parseOption reads the URL, service filter, vector prefix, interval and flags. runOnce
 * then loops, each pass calling printData, which fetches JSON, lets getAndSetLiveServicesStats
 * fill dataMap with one LiveServicesModel per kept service, and writes one line per entry. dataMap
 * is cleared after every pass, while indexResultMap and count persist, so each vector keeps the
 * index it got when first seen. It runs either from main, writing to standard output, or through
 * startMonitor with a Server or MonitorExecutor.
 */
package com.dorrerio.monitoring.nd_integration_thread;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;

/*
 * Purpose : cm_integration_point_thread_stats monitor used to get details of all IntegrationPointTheradStats.
 */

public class cm_integration_point_thread_stats extends cm_http_monitor_ex
{
      /**
       * Set by -s; when true, each line carries the active-thread status as a third field.
       */
      private boolean showStatus = false;
	  private String baseURLPath = "";
	  /**
	   * Service names to report; an empty list lets every service through, and an entry "All" does
	   * the same.
	   */
	  private ArrayList<String> serviceList = new ArrayList<String>();
	  private HashMap<String, InegrationPointThreadStatsModel> dataMap = new HashMap<String, InegrationPointThreadStatsModel>();
	  /**
	   * Maps a vector name to its output index across samples; count supplies the next index,
	   * starting at 0.
	   */
	  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
	  private int count;
	  
	  private MonParameters monParam = null;  
	  private GenericRestConfiguration genericRestConfig = null;
	  
	  /**
	   * Used by main: no Server or executor is given, so monParam stays null and printData never
	   * writes sample markers.
	   */
	  public cm_integration_point_thread_stats()
	  {
	        className = "cm_integration_point_thread_stats";
	        debugLogfileName = "cm_integration_point_thread_stats_debug";
	        errorLogfileName = "cm_integration_point_thread_stats_error";
	    	configureLogsAndParam(null);
	        setLogger(cmonLog);
	  }
	  
	  public cm_integration_point_thread_stats(Server server ){
	        className = "cm_integration_point_thread_stats";
	        debugLogfileName = "cm_integration_point_thread_stats_debug";
	        errorLogfileName = "cm_integration_point_thread_stats_error";
	        this.server = server;
	        monParam = server.monParameters; 
	        configureLogsAndParam(server.monParameters);
	        setLogger(cmonLog);
	  }
	  
	  public cm_integration_point_thread_stats(MonitorExecutor monitorExecutor)
	  {
	        className = "cm_integration_point_thread_stats";
	        debugLogfileName = "cm_integration_point_thread_stats_debug";
	        errorLogfileName = "cm_integration_point_thread_stats_error";
	        this.executor = monitorExecutor;
	        monParam = monitorExecutor.getMonParameters();
	        configureLogsAndParam(monitorExecutor.getMonParameters()); 
	        setLogger(cmonLog);
	  }
	  
	  /**
	   * Logs a critical event and closes the monitor; parseOption calls it when -U is missing.
	   */
	  @Override
	  public void usage(String errMsg)
	  {
			logEvent ("Critical", "Error:"+errMsg);
			
			//Close connection
			closeMonitor();
	  }

	  /**
	   * Returns true for an empty list, for any entry equal to "All" ignoring case, or for an
	   * entry equal to the name once both are trimmed, compared case-sensitively. Example: the
	   * list [" svcA", "svcB"] lets "svcA" through but not "SVCA".
	   */
	  private boolean isfilterListContainsVector(String strVector)
	  {
	    cmonLog.debugLog(className,"isfilterListContainsVector", "", "","Method Called.");
		  
	    boolean found= false;

	    if (serviceList != null && serviceList.size() > 0)
	    {   
	      for(int i = 0; i < serviceList.size(); i++)
	      { 
	    	if(serviceList.get(i).trim().equalsIgnoreCase("All") || strVector.trim().equals(serviceList.get(i).trim()))
	    	{ //If the filterList contains An "All", no need to check further. Set found flag as true and break the loop.
	    	   cmonLog.debugLog(className,"isfilterListContainsVector", "", "","found vector - "+ strVector);
	    	   found = true;
	    	   break;
	    	}
	      }
		
	      if(found)
	        return true;
		else
		  return false;
	    }
	    else
	    {
	      return true;
	    }
	  }
	  
	  /**
	   * Example: in the first sample where vector "svc1" appears, with count at 0, it sends
	   * "0:svc1|" followed by the fields; later samples send "0|" and the fields. Indices follow
	   * the HashMap iteration order of the sample where each vector first appears. If the fetch
	   * returns null or parsing fails, no data lines are sent.
	   */
	  private void printData() throws Exception
	  {
	    cmonLog.debugLog(className,"printData", "", "","Method Called.");

	    try 
	    {

          JSONObject jsonObject = getJSONObjectFromURL(baseURLPath);
	    
	      // Markers bracket a sample only when more than one sample is configured.
	      if((monParam != null) && (monParam.getNumSamples() > 1))
	          sendData("SAMPLE_BEGIN\n");   

	      if( jsonObject != null && parseJSONObjectAndGetData(jsonObject))
          {        
			  for (Map.Entry<String, InegrationPointThreadStatsModel> entry : dataMap.entrySet()) 
		      {
				String vecName = entry.getKey();
				InegrationPointThreadStatsModel IPTSmodel = (InegrationPointThreadStatsModel) entry.getValue();
				String resultString = ""; 
				
				if(!indexResultMap.containsKey(vecName))
				{
					 indexResultMap.put(vecName, count++);
			         resultString = indexResultMap.get(vecName)+":"+vecName+"|"+ IPTSmodel.printResult(showStatus)+ "\n";
			         cmonLog.debugLog(className, "printData", "", "", "Data as: " + resultString);
		             sendData(resultString);
		        }
				else
				{
					resultString = indexResultMap.get(vecName)+"|"+ IPTSmodel.printResult(showStatus)+"\n";
					cmonLog.debugLog(className, "printData", "", "", "Data as: " + resultString);
		            sendData(resultString); 
				}
		      }
		  }

	      if((monParam != null) && (monParam.getNumSamples() > 1))
	        sendData("SAMPLE_END\n");   
	    } 
	    catch (Exception e)
	    {
	      // Any failure here, including a socket write, closes the monitor.
	      cmonLog.stackTraceLog(className,"printData", "", "", "Exception  in writing to socket: ", e);
	      closeMonitor();
	    }
	  }
	  
	  /**
	   * Logs, writes err as raw bytes to the client stream, then closes the monitor.
	   */
	  private void showErrorAndExit(String err, Exception e)
	  {
		  cmonLog.debugLog(className,"showErrorAndExit", "", "", "Method called. err = "+err+", Exception = "+e);
       
		  if(e != null)
		    cmonLog.stackTraceLog(className,"showErrorAndExit", "", "", "Exception - ", e);
       
		  if(err != null)
		    cmonLog.errorLog(className,"showErrorAndExit", "", "", "Error: "+err);
      
		  try{
			  outToClient.write(err.getBytes());  
		  } catch(IOException ex) {
			  cmonLog.stackTraceLog(className,"showErrorAndExit", "", "", "Error in writing data to client", ex);
		  }
		  closeMonitor();
	  }
      
	  /**
	   * Only a JSONObject is parsed; any other type gives false. An exception is logged and also
	   * raised as a critical event naming the URL.
	   */
	  private boolean parseJSONObjectAndGetData(Object json){
	    cmonLog.debugLog(className,"parseJSONObjectAndGetData", "", "", "Method called ");

	    try{
          boolean status = false;

          if(json instanceof JSONObject){
            JSONObject jsonObject = (JSONObject)json;
            status = getAndSetLiveServicesStats(jsonObject);
          }
          
          return status;
          
	    }catch(Exception ex){
	    	cmonLog.stackTraceLog(className,"parseJSONObjectAndGetData", "", "", "Exception in parsing Response Str = "+ json, ex);
	    	logEvent ("Critical", "Error in parsing response data form following url "+baseURLPath);
	    }
	    return false;
	  }
     
	  /**
	   * Expects LiveServicesDetails, holding LiveServices, which maps each service name to an
	   * attribute object. If either level is absent, the call on null throws and the method
	   * returns false. Otherwise it returns true, even when no service was added.
	   */
	  private boolean getAndSetLiveServicesStats(JSONObject jsonObject) {
		  
		cmonLog.debugLog(className,"getAndSetLiveServicesStats", "", "", "Method called ");
			
		try{
		
		  JSONObject liveServicesDetails = (JSONObject) jsonObject.get("LiveServicesDetails");
		  JSONObject liveServices = (JSONObject) liveServicesDetails.get("LiveServices");
		  
		  Set entrySet = liveServices.keySet();
	
		  Iterator itr = entrySet.iterator();
		  
		  while(itr.hasNext())
		  {
             String key = itr.next().toString();
			 String vecName = key;
			 
			 // Filtering uses the raw key, so the service list must name services without the
			 // prefix.
			 if(!isfilterListContainsVector(vecName)) continue;

			 if ((vectorPrefix != null) && (!vectorPrefix.equals("")))
		    	  vecName = vectorPrefix + strVectorSeparator + vecName;
			 
	         LiveServicesModel liveServicesMetricsModel = new LiveServicesModel();
		     JSONObject valueAttr = (JSONObject) liveServices.get(key);
		        
		     // A service enters dataMap only when ActiveThreadsStatus reads "true" or "false",
		     // ignoring case. Any other value drops the service without a log, and a missing
		     // status is logged as an error.
		     if(valueAttr.get("ActiveThreadsStatus") != null)
		     {  
		    	String threadStatus = valueAttr.get("ActiveThreadsStatus").toString();
		    	 if(threadStatus.equalsIgnoreCase("true") || threadStatus.equalsIgnoreCase("false"))
			     {
		    		if(threadStatus.equalsIgnoreCase("true"))
		    		  liveServicesMetricsModel.setActiveThreadStatus(1);
		    	    else
		    		  liveServicesMetricsModel.setActiveThreadStatus(0);
						 
					cmonLog.debugLog(className,"getAndSetLiveServicesStats", "", "", "threadStatus = " + threadStatus);
						
				    // Both numbers are parsed from their string form, so JSON numbers and numeric
				    // strings both work. An absent field leaves 0; a non-numeric one throws, so
				    // the method returns false, and services already added stay in dataMap.
				    if(valueAttr.get("threadCountLimit") != null){
				    	double threadCountLmt = Double.parseDouble(valueAttr.get("threadCountLimit").toString());
				    	liveServicesMetricsModel.setThreadCountLimit(threadCountLmt);
						cmonLog.debugLog(className, "getAndSetLiveServicesStats", "", "", "threadCountLimit = "+threadCountLmt);
				    }
				    
			        if(valueAttr.get("ActiveThreads") != null){
				      double activeThreads = Double.parseDouble(valueAttr.get("ActiveThreads").toString());
				      liveServicesMetricsModel.setActiveThreads(activeThreads);
						cmonLog.debugLog(className, "getAndSetLiveServicesStats", "", "", "activeThreads = "+activeThreads);
					}
		
				    dataMap.put(vecName, liveServicesMetricsModel);
			      }
		         }
	    	else 
			 cmonLog.errorLog(className, "getAndSetLiveServicesStats", "", "" ,"ActiveThreadsStatus "+ valueAttr.get("ActiveThreadsStatus")  + " for valueAttr : "+valueAttr);		
		  } 
		
		  return true;
		  
		}catch (Exception e) {
			cmonLog.stackTraceLog(className,"getDBConnectionStats", "", "", "Exception is coming to get Live Service Thread Status- ", e);	
		}
		return false;
	  }
	 
	  
      /**
       * Loops while monParam is present and not interrupted, or with no such check when started
       * from main. Each pass prints one sample, clears dataMap, then sleeps for whatever remains
       * of the interval.
       */
      @Override
      public  void runOnce() {
      
     	cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
     	
        long start_time;
        long proc_time_taken;
        long sleep_interval;
      
     	try {
	  
            while(((monParam != null) && (!monParam.isInterrupted())) || (isFromMain == true))
		    	 {
		    		 if (isTestOver()) 
		    		 {
		    			 cmonLog.debugLog(className, "runOnce", "", "", "Test is over = "+strTestRun);
		    			 closeMonitor();
		    		 }
		    		
		    		start_time = System.currentTimeMillis();
		         
		    		printData();
		    		dataMap.clear();
		  	
		            proc_time_taken = System.currentTimeMillis() - start_time;
		           
		            sleep_interval = interval;
		        
		            // Example: an interval of 10000 with 300 ms of processing gives a 9700 ms
		            // sleep. Processing of 10000 ms or more gives a value below 1, so the next
		            // sample starts at once. A processing time of 0 sleeps the full interval.
		            if (proc_time_taken > 0) {
		                sleep_interval = interval - proc_time_taken;
		        				
                        if (sleep_interval < 1) {
                    	   cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + proc_time_taken + "ms is more then or equal inteval, so monitor continue to next sample.");
		            	   continue;
                        }
		            }
		           
                    cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " +proc_time_taken+"ms, sleep interval = "+ sleep_interval);
		            //sleep for the rest of the interval
		            Thread.sleep(sleep_interval);
		        }    
		  }
     	  catch (Exception e) {
     		cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);

     		// An exception from any pass ends the loop and is reported through showErrorAndExit.
     		showErrorAndExit("Exception - ", e); 
     	  }
      }
      
	  /**
	   * With a Server, both the arguments and the output stream come from it; otherwise only the
	   * arguments come from the executor. isFromMain is false here, so the loop runs only while
	   * monParam is not interrupted.
	   */
	  @Override
	  public void startMonitor()
	  {
	    try
	    {
	      cmonLog.debugLogAlways(className,"startMonitor", "", "", "Method called.");

	      isFromMain = false;
	      String cmdArgs = null;
		      
		  if(server != null){
			      
		     cmonLog.debugLogAlways(className,"startMonitor", "", "", "Inbound: Running as separate Thread args = "+server.monParameters.cmdArgs);
		     outToClient = server.outTOClient;
		     cmdArgs =  server.monParameters.cmdArgs;
		  }
	      else
	      {
		     cmonLog.debugLogAlways(className,"startMonitor", "", "", "Outbound: Running as separate Thread args = "+executor.getMonParameters().cmdArgs);
		     cmdArgs =  executor.getMonParameters().cmdArgs;
		  }

	      // The polling loop runs only if option parsing succeeds; otherwise the monitor is
	      // closed.
	      if(parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
		  {
		    //Execute and get data
		    runOnce();  
		  }
		  else
		  {
		    closeMonitor(); 
		  }
        } 
	    catch(Exception e)
	    {
	      cmonLog.stackTraceLog(className,"startMonitor", "", "", "Caught exception in start monitor", e);
	    } 
	  }

	  @Override
	  public boolean parseOption(String[] args)
	  {
        genericRestConfig = getGenericRestConfiguration();
	  
	    cmonLog.debugLog(className,"parseOption", "", "", "Method called.");
	    
	    try
	    {
	      boolean urlFlag = false; 
		  boolean integrationPointsFlag = false;
		  boolean vecPrefixFlag = false;
		  boolean intervalFlag = false;
		  
	      LongOpt[] longopts = new LongOpt[6];
	      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
	      longopts[1] = new LongOpt("service", LongOpt.REQUIRED_ARGUMENT, null, 'P');
	      longopts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
	      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
          longopts[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
          longopts[5] = new LongOpt("isStatus", LongOpt.NO_ARGUMENT, null, 's');
	      //Command line arguments are parsed using Getopt class
          
          Getopt opt = new Getopt(className, args,"U:P:X:i:sD", longopts);
	      // With error output silenced, unknown options come back as '?' and are only logged.
	      opt.setOpterr(false);
		  
          int c;
	      while ((c = opt.getopt()) != -1)
	      {
	        switch(c)
		    {
			   case 'U':
	             baseURLPath = getAndCheckOptArg(urlFlag, c, opt);
	             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the baseURLPath="+baseURLPath);
		         urlFlag = true;
		    
		         break;
		       case 'P':
	        	  String services = getAndCheckOptArg(integrationPointsFlag, c, opt);
			      
	        	  // A comma list such as "svcA,svcB" replaces the whole filter; items are kept
	        	  // untrimmed because trimming happens at comparison. A blank value leaves the
	        	  // earlier list in place.
	        	  if ((services != null) && (!services.trim().equals("")))
	              {
	        		  String arr[] = services.split(",");
	        	 
	        		  serviceList = new ArrayList<String>();
	        	  
	        		  for(int i=0;i<arr.length;i++)
	        		  {
	        			String  int_Points = arr[i];
	        			serviceList.add(int_Points);
	        		  }
	              }
			
	        	  cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Services= "+serviceList);
	        	  integrationPointsFlag =true;
	        	  break;
		    
	          case 'X':
			       vectorPrefix = getAndCheckOptArg(vecPrefixFlag, c, opt);
			       cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = "+vectorPrefix);

			       // NOPREFIX is stored as empty, and an empty prefix leaves vector names bare in
			       // getAndSetLiveServicesStats.
			       if(vectorPrefix.equalsIgnoreCase("NOPREFIX")) vectorPrefix="";
			       vecPrefixFlag = true;
			     
			       break;
		   
			  case 'i':
		           String interval = null;
		 		   interval = getAndCheckOptArg(intervalFlag, c, opt);
		 		   intervalFlag = true;
		 		   // The checked value becomes the interval that runOnce measures against elapsed
		 		   // milliseconds.
		 		   this.interval = cmonUtils.ValidateInterval(interval);
		 		   cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the interval = "+ this.interval);
		 		    
		 		   break;
		 		    
			  case 'D':
                   cmonConfig.addConfigParam("debugFlag", "on");
			       cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the debug on");
				   break;
	
              case 's':
                   cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting the show status= true");
                   showStatus = true;
                   break;
				
			   case '?':
	             cmonLog.debugLog(className,"parseOption", "", "", "Ignoring invalid option = "+  (char)opt.getOptopt());
				 break;
		    }
	      }
	     
		  // A missing -U triggers usage, but the method still returns true; it returns false only
		  // when an exception is caught.
		  if(!urlFlag)
		  { 
			  usage("Mandatory option [-U/--url <server Host:Port URL>] is missing");
		  }
        
	    }
	    catch(Exception e)
	    {
	       cmonLog.stackTraceLog(className,"parseOption", "", "", "Exception", e);
		   return false;
	    }
	    
	    return true;
	  }
	  
	  /**
	   * Standalone entry: output goes to standard output, and isFromMain keeps the loop running
	   * without monParam.
	   */
	  public static void main(String args[]){
	    cm_integration_point_thread_stats gmon =  new cm_integration_point_thread_stats();
	    gmon.isFromMain = true;
	    gmon.outToClient = new DataOutputStream(System.out);
	    if(gmon.parseOption(args))
	      gmon.runOnce();
	  }   
  
   }
