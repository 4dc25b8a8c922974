/*
 * Polls endpoint statistics from an application server over JMX and writes them, one line per
 * named vector, to a connected client or to standard output. parseOption, reached through
 * startMonitor or main, checks the arguments and requires the stats type endPoint. runOnce then
 * connects with bounded retries and loops: JBossASJmxDataReader fetches a sample, printData writes
 * it, and the thread sleeps for the rest of the interval. Vector IDs assigned in printData are
 * kept across samples in vecSeqIDMap, so later samples send only the numeric ID. Each failure
 * inside runOnce, and the end of the test, ends with the connection and the monitor closed.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;

import monitor.common.CmonLog;

/**
 * Runs as a monitor in three modes chosen by the constructor: standalone through main, from a
 * Server that owns a client socket, or from a MonitorExecutor. Fields inherited from
 * cm_jmx_monitor, such as hostName, port, interval and mbServerConnection, drive the connection
 * and the timing.
 */
public class cm_jboss_as_jmx_stats extends cm_jmx_monitor implements Monitor
{
    /**
     * Taken from -S/--statsName; parseOption accepts only endPoint (any case). The value is passed
     * to the data reader and appears in not-found messages.
     */
    private String statsType = null;
    
    /**
     * Created in runOnce only after the first successful connection, and printData reads its data
     * map, so printData must not run before that point.
     */
    private JBossASJmxDataReader jbossASJmxDataReader = null;
    /**
     * Maps each vector name to the numeric ID it was first sent with. An entry is added the first
     * time a name appears and is kept for later samples, which then send the ID alone.
     */
    private  HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
    /**
     * Next ID to hand out; it starts at 0 and is post-incremented, so vectors get 0, 1, 2 in the
     * order they are first met.
     */
    private int vecSeqIDs;
    
    /**
     * getopt spec: a letter followed by a colon takes an argument (for example -S endPoint), while
     * R, e and D are bare flags. Only S is acted on in this class's own switch; the other letters
     * are accepted there without action.
     */
    private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:ReD";
    
    /**
     * Set only by the Server and executor constructors. It stays null in standalone mode, which
     * turns off the SAMPLE_BEGIN/SAMPLE_END markers in printData.
     */
    private MonParameters monParam = null;

    /**
     * Standalone constructor used by main; it passes null to configureLogsAndParam because no
     * monitor parameters exist in this mode.
     */
    public cm_jboss_as_jmx_stats()
    {
      className = "cm_jboss_as_jmx_stats";
      debugLogfileName = "cm_jboss_as_jmx_stats_debug";
      errorLogfileName = "cm_jboss_as_jmx_stats_error";
      configureLogsAndParam(null);
    }

    /**
     * Server-mode constructor: it keeps the server so that startMonitor can read its cmdArgs and
     * write to its client socket.
     */
    public cm_jboss_as_jmx_stats(Server selfServer)
    {
      this.server = selfServer;
      this.monParam = selfServer.monParameters;
      
      className = "cm_jboss_as_jmx_stats";
      debugLogfileName = "cm_jboss_as_jmx_stats_debug";
      errorLogfileName = "cm_jboss_as_jmx_stats_error";
      configureLogsAndParam(selfServer.monParameters);
    }

    //constructor : used when started from Monitor Executor
    public cm_jboss_as_jmx_stats(MonitorExecutor executor)
    {
    	// The executor and its parameters are stored before configureLogsAndParam runs, as in the
    	// Server constructor; startMonitor later reads cmdArgs from the same executor.
    	this.executor = executor;
    	this.monParam = executor.getMonParameters();
    	
        className = "cm_jboss_as_jmx_stats";
        debugLogfileName = "cm_jboss_as_jmx_stats_debug";
        errorLogfileName = "cm_jboss_as_jmx_stats_error";
        configureLogsAndParam(executor.getMonParameters());
    }

    /**
     * Reports an option error as a Critical event, then shuts down the connection and the monitor.
     * The callers in parseOption still return false afterwards, so no sampling follows a usage
     * error.
     */
    @Override
    public void usage(String msg)
    {
      logEvent("Critical", "Error:" + msg);
      closeConnection();
      closeMonitor();
    }

    /**
     * Tries to open mbServerConnection until it succeeds, the retries run out, the retry sleep is
     * interrupted, or the test ends. currRetry is reset only on success, so with
     * maxRetryConnection = 3 and currRetry starting at 0 there are up to four attempts, separated
     * by monitorRetryInterval ms.
     */
    private boolean initiateConnection()
    {
     if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "initiateConnection", "", "","Method called to initiate connection with jmx server.");

      while (true)
      {
        try
        {
          createMBeanServerConnection();

          // Resetting here gives each later reconnect from runOnce a full retry budget again.
          currRetry = 0;

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "initiateConnection", "", "","Connection made with server [" + hostName + ":" + port + "]");

          return true;
        }
        catch (Exception e)
        { 
          Utils.logErrorMsg(className, outToClient, "ERR_E301", e.getMessage(), executor, cmonLog);
          
          cmonLog.stackTraceLog(className, "initiateConnection", "", "","Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", e);
          // Once currRetry reaches maxRetryConnection, the else branch gives up without another
          // attempt.
          if (currRetry < maxRetryConnection)
          {
            currRetry++;            
            cmonLog.errorLog(className, "initiateConnection", "", "","Unable to connect to server " + hostName + ":" + port + " Retry Count = " + currRetry);
            logEvent("Critical", "Unable to connect to " + hostName + ":" + port + " Retry Count = " + currRetry);

            try
            {
              Thread.sleep(monitorRetryInterval);
            }
            catch (Exception ex)
            {
              cmonLog.errorLog(className, "initiateConnection", "", "","Caught Exception in establishing connection with server [" + hostName + ":" + port + "] - " + ex.toString());
              // Restores the interrupt flag that the catch consumed, so the calling thread can
              // still see it, then abandons connecting.
              Thread.currentThread().interrupt();
              return false;
            }
            // Checked after each wait, so a finished test does not keep retrying the server.
            if (isTestOver())
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                 cmonLog.debugLog(className, "initiateConnection", "", "","Unable to connect to server " + hostName + ":" + port + ". Test is Over.");
              return false;
            }
          }
          else
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.debugLog(className, "initiateConnection", "", "","Unable to connect to server [" + hostName + ":" + port + "]. Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
            logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
            return false;
          }
        }
      }
    }

  

    /**
     * Main sampling loop. It returns only after closing the monitor: on a failed connect or
     * reconnect, a failed write, an exception, or the end of the test.
     */
    @Override
    public void runOnce()
    {
    	if(cmonLog.debugLevel >= CmonLog.INFO) 
    		cmonLog.debugLog(className, "runOnce", "", "","Method called.");
      try
      {
    	//Initiating connection to the server on specified hostname and port
        if (!initiateConnection())
        {
          cmonLog.errorLog(className, "runOnce", "", "","Error in making connection with Jboss Server ["+hostName + ":" +port+"]");
          closeConnection();
          closeMonitor();
          return;
        }
       
        // Built once after the connection exists; the same reader is reused for every sample,
        // including samples taken after a reconnect.
        jbossASJmxDataReader = new JBossASJmxDataReader(cmonLog,statsType);
        byte retValue ;

        while (true)
        {
         long now = System.currentTimeMillis();
         // Return codes handled below: 1 means data is ready for printData; 0 means the MBean for
         // statsType was not found, which is logged before the loop moves to the next sample; any
         // other value is treated as a lost connection or missing metrics and triggers a
         // reconnect.
         retValue =  jbossASJmxDataReader.getAndSetData(mbServerConnection);
         if(retValue == 1)
         { 
          if (!printData()) 
          {
           // printData has already closed the JMX connection when it returns false, so only the
           // monitor is closed here.
           cmonLog.errorLog(className, "runOnce", "", "","Error in sending data to NetStorm. Closing monitor...");
           closeMonitor();
           return;
          }
         }
         else if(retValue==0)
         {
           cmonLog.errorLog(className, "runOnce", "", "","MBean Object not found for - "+statsType); 
           logEvent("Critical", "MBean Object not found for - "+statsType); 
         }
         else
         {
           cmonLog.errorLog(className, "runOnce", "", "","Connection is not established with Jboss Server["+hostName+":"+port+"]"+" or Metrics are not found related to monitor");
           logEvent("Critical", "Connection is not established with server["+hostName+":"+port+"] or Metrics are not found related to monitor.");
           // If this reconnect fails, the monitor stops. If it succeeds, the current sample is
           // skipped and the loop goes on.
           if(!initiateConnection())
           {
             cmonLog.errorLog(className, "runOnce", "", "","Error in establising connection with Jboss Server ["+hostName + ":" +port);
             closeConnection();
             closeMonitor();
             return;
           }
         }
          // The end of the test is checked once per sample, after the data has been handled.
          if (isTestOver())
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            if(cmonLog.debugLevel >= CmonLog.INFO)
                 cmonLog.debugLog(className, "runOnce", "", "","Test is over = " + strTestRun);
                closeConnection();
                closeMonitor();
                 return;
          }
          // The elapsed time is subtracted so that samples start on a fixed period: with an
          // interval of 10000 and 1500 ms of work, the thread sleeps 8500 ms.
          now = System.currentTimeMillis() - now;                // This is time spent in processing sample
          long sleepTime = interval - now;
          if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "","Time taken in processing sample = " + now + ", sleep interval = " + sleepTime);
          // If processing took the whole interval or longer (for example 12000 ms of work against
          // 10000), the next sample starts at once with no sleep.
          if(sleepTime <= 0)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "","Time Taken in processing sample = " + now + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
          else
          {
              if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "","Thread is sleeping for " + sleepTime + " ms.");
            // An interrupt here throws InterruptedException, which falls into the catch below and
            // closes the monitor.
            Thread.sleep(sleepTime);
          }
        }
      } 
      catch (Exception e)
      {
       // Any exception that escapes the loop ends the monitor rather than triggering a retry.
       Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);

       cmonLog.stackTraceLog(className, "runOnce", "", "","Caught Exception in runOnce - ", e);
       closeConnection();
       closeMonitor();
       return;
      }
     
    }

    /**
     * Send all collected data to NetStorm
     */
    private boolean printData()
    {
    	// Writes one line per vector in the current sample, registering unseen vectors first. It
    	// returns false only when something in the try throws, and by then the JMX connection has
    	// been closed.
    	if(cmonLog.debugLevel >= CmonLog.INFO)
    		cmonLog.debugLog(className, "printData", "", "","Method Called.");
      try
      {
        // An empty map is only logged below and still returns true, so runOnce keeps polling.
        HashMap<String, JbossASJmxModel> dataMap = jbossASJmxDataReader.getDataMap();
        //Checking if mbean is registered and data is calculated  
        if (dataMap.size() > 0)
        {
          //wrap the sample in markers when more than one sample is requested
          if(monParam != null && monParam.getNumSamples() > 1)
            sendData("SAMPLE_BEGIN\n");

          HashMap<String, String> sampleMap = new HashMap<String,String>();

          for (String key : dataMap.keySet())
          {
            JbossASJmxModel model = dataMap.get(key);
            String vectorName;
            // The vector name is prefix + strVectorSeparator + key, unless the prefix is null,
            // empty or NoPrefix (any case), in which case the bare key is used.
            if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix"))
              vectorName = vectorPrefix + strVectorSeparator + key;
            else //no prefix applied, vector name is the key itself
              vectorName = key;

            //This is in case no vector has been created earlier, then create new vector for each instance
            if(vecSeqIDMap.get(vectorName) == null)
            {
              // On first sighting the ID is registered and the line carries both the ID and the
              // name, as in 0:name|data. Later samples send 0|data only, so the receiver has to
              // keep the earlier mapping.
              vecSeqIDMap.put(vectorName,vecSeqIDs++);
              sendData(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + model.printResult().toString());
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "printData", "", "","Send data to Netstorm = " + vecSeqIDMap.get(vectorName) + ":" + vectorName +"|"+model.printResult().toString());
            }
          else
          {
            sendData(vecSeqIDMap.get(vectorName)+"|"+model.printResult().toString());
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "printData", "", "","Send data to Netstorm = " + vecSeqIDMap.get(vectorName) + "|"+model.printResult().toString());
            }

            // Records the names present in this sample; the helper below receives this set
            // together with the full ID map.
            if(sampleMap.get(vectorName) == null)
              sampleMap.put(vectorName,"");

          }

          // Only a non-empty result is written, and it is logged as the delete-vector message.
          String strBuffer = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap,sampleMap);

          if(!strBuffer.equals(""))
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "printData", "", "","Sending delete vector messsage for " + strBuffer);

            sendData(strBuffer);
          }

          //close the sample when more than one sample is requested
          if(monParam != null && monParam.getNumSamples() > 1)
            sendData("SAMPLE_END\n");
        }
        else
        {
          cmonLog.errorLog(className, "printData", "", "","Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
          logEvent("Critical", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
        }
      }
      catch (Exception e)
      {
       // Any failure while writing is treated as the client having closed the stream: the JMX
       // connection is closed, and returning false tells runOnce to stop.
       Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
       
       cmonLog.stackTraceLog(className, "printData", "", "","Connection closed by Netstorm -", e);
       logEvent("Critical", "Connection closed by netstorm");
       closeConnection();
       return false;
      }
      return true;
    }
    
    /**
     * Reads the arguments in order: the generic monitor parser, the JMX parser, then this class's
     * own getopt pass for -S. A false result from either earlier parser aborts. The method
     * succeeds only when -S/--statsName is given with endPoint (case ignored).
     */
    @Override
    public boolean parseOption(String[] args)
    {
    	if(cmonLog.debugLevel >= CmonLog.INFO)
    		cmonLog.debugLog(className, "parseOption", "", "","Method called.");
    	
		//check if no option is provided from command line or from Monitor Executor
		if(args.length == 0)
		{
			Utils.logErrorMsg(className, outToClient, "ERR_E359", "Command Options as String (Argument Mapping) can not be blank.", executor, cmonLog);
			
			cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
			return false;
		}
		
    	try
    	{
    		// Assigned before the generic and JMX parsers are called, and used below as the Getopt
    		// spec.
    		commandOptionsAsString = options;
			
			if (!parseMonitorGenericParam(args))
				return false;
			
			if(!parseJMXOption(args))
    			return false;
    		
    		
    		int c;
    		boolean statsTypeSet = false;
    		LongOpt[] longopts = new LongOpt[1];
    		// --statsName is an alias for -S, so both forms reach case 'S'.
    		longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');

    		Getopt g = new Getopt(className, args, commandOptionsAsString,longopts);
    		// Turns off getopt's own messages; unknown options come back as '?' and are only
    		// logged.
    		g.setOpterr(false); // We'll do our own error handling

    		while ((c = g.getopt()) != -1)
    		{
    			switch(c)
    			{
    			case 'S' : statsType = getAndCheckOptArg(statsTypeSet,c,g);
    					   if(cmonLog.debugLevel >= CmonLog.INFO)
    						 cmonLog.debugLog(className, "parseOption", "", "","Monitor stats type = " + statsType);
    					   statsTypeSet = true;
    					   break;
    			case '?' : if(cmonLog.debugLevel >= CmonLog.INFO)
    						 cmonLog.debugLog(className, "parseOption", "", "","Ignoring invalid option = " + (char)g.getOptopt());
    					   break;
    			}
    		}
    		
    		// check if any mandatory parameter is missing, and display usage message
    		if(!statsTypeSet)
    		{
    			usage("Mandatory option [-S/--statsName <mbeanType>] is required.");
    			return false;
    		}
    		
    		// Reached only when -S was present, so the equality check runs on a value that has
    		// been set.
    		if(!statsType.equalsIgnoreCase("endPoint"))
    		{
    			usage("Mandatory option [-S/--statsName <mbeanType>] should be endPoint.");
    			return false;
    		}
    		
    		return true;
    	
    	}
    	catch(Exception e)
    	{
    		cmonLog.stackTraceLog(className, "parseOption", "", "","Exception in parsing command line arguments :- ", e);
    		return false;
    	}
	}

	/* (non-Javadoc)
	 * @see com.dorrerio.monitoring.agent.Monitor#startMonitor()
     * This method is called from server to start monitor execution and from Monitor Executor for registration and for monitor execution
	 */
	@Override
	public void startMonitor()
	{
		// Entry point for both Server and executor modes. It takes the argument string from
		// whichever one is set, parses it, then runs the sampling loop on the calling thread until
		// the loop ends.
		try
		{
			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLog(className, "startMonitor", "", "","method called");
			String args = null;
			
			// check if monitor is called from Server for execution
			if (server != null)
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "startMonitor", "", "","Method started from Server,Args ="+server.monParameters.cmdArgs);
				// In Server mode, output goes to the client socket; in executor mode, outToClient
				// is not set here.
				outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
				args = server.monParameters.cmdArgs;
			}
			// check if monitor is called from Monitor Executor for registration or execution
			else if (executor != null)
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "startMonitor", "", "","Method started from Monitor Executor,Args ="+executor.getMonParameters().cmdArgs);
				args = executor.getMonParameters().cmdArgs;
			}
			
			// parse options using command argument string and monitor call mode (Static or Monitor Executor)
		      if (!parseOption(cmonUtils.convertStringTOStringArray(args)))
		        return;
		      
		      // Start execution of a monitor
		      runOnce();
		}
		catch (Exception e)
		{
		      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
		      
		      cmonLog.stackTraceLog(className, "startMonitor", "", "","Exception - ", e);
		      logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());
		      closeConnection();
		      closeMonitor();
		}
	}
	
	/**
	 * Standalone entry: marks the instance as started from main, sends output to standard output,
	 * and starts sampling only if parsing the command-line arguments succeeds.
	 */
	public static void main(String[] args)
	{	    
		cm_jboss_as_jmx_stats coh = new cm_jboss_as_jmx_stats();
		
		coh.isFromMain = true;
		coh.outToClient = new DataOutputStream(System.out);
		
		if(coh.parseOption(args))
			coh.runOnce();
	}
}
