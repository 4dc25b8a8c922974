/*
 * Runs the Windows ping command against one host at a fixed interval and reports the round-trip
 * delay and packet figures of each run. Options arrive as getopt-style arguments, from the Server
 * or MonitorExecutor parameters or from main, and are parsed into host, count, size and interval
 * before the command is built once. Each loop pass creates a fresh NetworkDelayModel, reads the
 * ping output line by line, fills the model from the two summary lines and sends its printResult
 * line through sendData. Consecutive command failures are counted against maxRetryConnection, and
 * the sleep between samples is shortened by the time the sample took.
 */
package com.dorrerio.monitoring.windows.network_delay;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class cm_windows_networkdelay_stats extends cm_generic_monitor
{
	/**
	 * Target host, placed last on the ping command line; stays null until -h/--host is parsed.
	 */
	private String host;
	/**
	 * Passed to ping as -n; stays 4 when -n is absent or its value does not parse as an int.
	 */
	private int icmpRequestCount = 4;
	/**
	 * Passed to ping as -l, the send buffer size in bytes; stays 32 when -l is absent or its value
	 * does not parse.
	 */
	private int icmpRequestSize = 32; 
  
	/**
	 * Sample filled by the two parse methods; runOnce replaces it with a new instance before each
	 * ping run, so a value missing from one run's output reads as zero rather than carrying over
	 * from the previous sample.
	 */
	private NetworkDelayModel modelObjNetworkDelay = null;
	
	//server constructor
	public cm_windows_networkdelay_stats(Server server)
	{
		// In all three constructors className and the two log names are set before
		// configureLogsAndParam is called.
		className = "cm_windows_networkdelay_stats";
		debugLogfileName = className + "_debug";
		errorLogfileName = className + "_error";
		this.server = server;
		configureLogsAndParam(server.monParameters);
	}
	
	//executor constructor
	public cm_windows_networkdelay_stats(MonitorExecutor executor)
	{
		className = "cm_windows_networkdelay_stats";
		debugLogfileName = className + "_debug";
		errorLogfileName = className + "_error";
		// Only the executor is kept here; startMonitor later takes the options from it and leaves
		// outToClient untouched.
		this.executor = executor;
		configureLogsAndParam(executor.getMonParameters());
	}

	public cm_windows_networkdelay_stats()
	{
		className = "cm_windows_networkdelay_stats";
		debugLogfileName = className + "_debug";
		errorLogfileName = className + "_error";
		// Used by main, which sets outToClient itself; no Server or MonitorExecutor parameters
		// exist, so null is passed.
		configureLogsAndParam(null);
	}
	
	@Override
	public void usage(String err) 
	{
	   // Logs the message as a Critical event and closes the monitor; parseOption calls it when -h
	   // is missing.
	   logEvent("Critical", err);
	   closeMonitor((byte)0);
	}

	@Override
	public boolean parseOption(String[] args)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Method Called." + args.length);
		try
		{ 
			String opt;	
			int cLong;
			boolean hFlag = false;
			boolean nFlag = false;
			boolean lFlag = false;
			boolean iFlag = false;
			// h, n, l and i take an argument (the colon) and D is a bare flag; the LongOpt table
			// maps the long names onto the same characters, so --count 10 and -n 10 take the same
			// branch.
			String getoptString = "h:n:l:i:D";
			LongOpt[] longopts = new LongOpt[5];
			longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');	// host
			longopts[1] = new LongOpt("count", LongOpt.REQUIRED_ARGUMENT, null, 'n');	// count
			longopts[2] = new LongOpt("size", LongOpt.REQUIRED_ARGUMENT, null, 'l');	// size
			longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');	// interval
			longopts[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');	// Debug
			Getopt g = new Getopt(className, args, getoptString, longopts);
			g.setOpterr(false); // We'll do our own error handling
			while ((cLong = g.getopt()) != -1)
			{
				switch (cLong)
				{
					case 'h':
						// Each option's flag records that it has been seen and is handed to
						// getAndCheckOptArg with the option character; the host flag is also what
						// the mandatory check after the loop tests.
						opt = getAndCheckOptArg(hFlag, cLong, g);
						host = opt;
						hFlag = true;
			            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Server host Name  = " + host);
						break; 
						
					case 'D':
			            cmonConfig.addConfigParam("debugFlag", "on");
			            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Debug = ON");
			            break;
			            
					case 'n':
						opt = getAndCheckOptArg(nFlag, cLong, g);
						try
						{
							// A value that fails to parse, for example -n abc, is logged and the
							// default 4 stays; the flag is still set.
							icmpRequestCount = Integer.parseInt(opt.trim());
							if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", " ICMP Request Count = " + icmpRequestCount);
						}catch (Exception e)
						{
							cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in getting ICMP Request Size.", e);
						}
						nFlag = true;
						break;
						
					case 'l':
						opt = getAndCheckOptArg(lFlag, cLong, g);
						try
						{
							// As with -n, a bad value is logged and the default 32 stays.
							icmpRequestSize = Integer.parseInt(opt.trim());
							if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", " Exception in getting ICMP Request Size. = " + icmpRequestSize);
						}catch (Exception e)
						{
							cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in getting ICMP Request Size.", e);
						}
						lFlag = true;
						break;
					
					case 'i':
						opt = getAndCheckOptArg(iFlag, cLong, g);
						iFlag = true;
						//Validate the time interval 	
						interval = cmonUtils.ValidateInterval(opt);
	
						if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Interval = " + interval);
						break;
						
					// With opterr off, an unknown option arrives as '?' and is only logged;
					// parsing continues with the next argument.
					case '?':
						if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
						break;
	
					default:
						break;
				}
			}
			
			//Check if mandatory option -h (Host) is present
			if (!hFlag)
				usage("Mandatory option -h/--host <Host IP> is missing");
						
		}catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
			logEvent("Critical", "Error in Parsing arguments");
			return false;
		}
		// Only an exception thrown during parsing makes this false; unparsable option values are
		// logged and do not.
		return true;
	}


	@Override
	public void startMonitor()
	{
		try
		{
			if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

			// Marks a run under a Server or MonitorExecutor thread, not from main.
			isFromMain = false;
			String cmdArgs = null;
			// With a Server the output stream comes from it; otherwise executor must be non-null
			// and outToClient is left as it is.
			if (server != null)
			{	
				if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);

				outToClient = server.outTOClient;

				cmdArgs = server.monParameters.cmdArgs;
			} else
			{
				if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
				cmdArgs = executor.getMonParameters().cmdArgs;
			}

			// Parse the command line arguments
			if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
				runOnce();
			else
				closeMonitor((byte)0);
			
		} catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
		}
	}

	@Override
	public void runOnce()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runOnce", "", "", "method called");

		try
		{
		
			// Built once before the loop, so host, count and size stay fixed for the life of this
			// run.
			List<String> command = createCommand();
			
			while (true)
			{
				// Checked at the top of every pass, before the next ping is started.
				if (isTestOver()) {
					if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runOnce", "", "", "Test is over.");
					closeMonitor((byte)0);
				}
				
				modelObjNetworkDelay = new NetworkDelayModel();
				long timeBeforeProcessingSample = System.currentTimeMillis();
			
				boolean commandStatusfalg = runCommand(command);
				
	            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runOnce", "", "", "commandStatusfalg is " + commandStatusfalg);
	                        
	            // currRetry counts consecutive failures: a successful run resets it to 0 and sends
	            // data, while a failed run skips printData.
	            if(commandStatusfalg)  
	            {
					currRetry = 0;
					printData();
				}
				else
				{
					currRetry++;
					cmonLog.errorLog(className, "runOnce", "", "", "Monitor is retrying to run command on server with attempt " + currRetry);
				}
	            
	        	// With maxRetryConnection of 3, three failed runs in a row close the monitor; a
	        	// success in between starts the count over.
	        	if(currRetry >= maxRetryConnection)
	        	{
	  			  cmonLog.errorLog(className, "runOnce", "", "", "Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
	  			  closeMonitor((byte)0);
	        	}
				
				long timeTaken = System.currentTimeMillis() - timeBeforeProcessingSample;
				long sleepInterval = this.interval;
				// Example: an interval of 10000 ms and a 2500 ms sample give a 7500 ms sleep; a
				// 12000 ms sample gives -2000, so the loop continues at once without sleeping. A
				// measured time of 0 leaves the full interval.
				if (timeTaken > 0)
				{	    
					sleepInterval = this.interval - timeTaken;
					if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms, sleep interval = " + sleepInterval);
					if (sleepInterval < 1)
					{
						if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms is more then or equal inteval, so monitor continue to next sample.");
						continue;
					}
				}
				
				if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
				Thread.sleep(sleepInterval);
			}
		} catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
			logEvent("Critical", "exception to start the mOnitor");
			closeMonitor();
		}
	}
	
	private void printData()
	{
		// Formats the current sample as one space-separated line ending in a newline.
		String line = modelObjNetworkDelay.printResult();
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "printData", "", "", "Sending output to NS/ND = " + line);

		try
		{
		  // A send failure closes the monitor instead of retrying, unlike a failed ping run.
		  sendData(line);
		} catch (Exception e)
		{
		   cmonLog.errorLog(className, "printData", "", "", "Unable to sendData.");
		   closeMonitor();
		}
	}
	
	// builds e.g. "ping -n 4 -l 32 <host>"
	private List<String> createCommand()
	{
		// Each argument is a separate list element, so ProcessBuilder passes the host as one
		// argument without any shell parsing.
		List<String> list = new ArrayList<String>();
		list.add("ping");
		list.add("-n");
		list.add(String.valueOf(this.icmpRequestCount));
		list.add("-l");
		list.add(String.valueOf(this.icmpRequestSize));
		list.add(this.host);
		if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "createCommand", "", "", "Running command = " + list);
		return list;
	}
	
	private boolean runCommand(List<String> command)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "runCommand", "", "", "method start to run the command.");
		Process p = null;
		try
		{
			String line;
			// Only standard output is read, and the loop runs until ping closes it.
			p = new ProcessBuilder(command).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while((line = reader.readLine()) != null)
			{
				// Matches the packet summary of Windows ping output, e.g. '    Packets: Sent = 4,
				// Received = 4, Lost = 0 (0% loss),'.
				if(line.indexOf(" Packets: Sent") > -1 && line.indexOf(" Received") > -1 && line.indexOf("Lost") > -1)
                {
					 parseAndSetNtwrkPacketsInfoModel(line);
                }
				// Matches the round-trip line, e.g. '    Minimum = 1ms, Maximum = 3ms, Average =
				// 2ms'; both checks look for English text, so output without these words leaves
				// the model at zero.
				if(line.indexOf("Minimum") > -1 && line.indexOf("Maximum") > -1 && line.indexOf("Average") > -1)
                {
					 parseAndSetNetwrkDelayInfoModel(line);
                }
			}
			// True once output ends, whether or not either summary line appeared; parse errors are
			// caught inside the parse methods and do not make it false.
			return true;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "runCommand", "", "", "Exception in running command.", e);
			return false;
		}
		finally
		{
			// The process is handed to closeResource on success and failure alike.
			CmonUtils.closeResource(cmonLog, p);
		}
	}
	
	private void parseAndSetNetwrkDelayInfoModel(String commandOutput)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "method called, command output is = . " + commandOutput);
                                               
		try
		{
			// Offsets assume the layout of the round-trip line: for '    Minimum = 1ms, Maximum =
			// 3ms, Average = 2ms' the first '=' plus 2 skips '= ', and the first 'ms' ends the
			// value, giving '1'.
			int startIndex = commandOutput.indexOf("=") + 2;
	        int endIndex = commandOutput.indexOf("ms");
	        String minNetworkDelay = commandOutput.substring(startIndex, endIndex);
	        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "minNetworkDealy Value Parsed from Command Ouput and set into model is " + minNetworkDelay);
	        modelObjNetworkDelay.setMinNetworkDelay(Double.parseDouble(minNetworkDelay.trim()));
	        
	        // 'Maximum = ' is 10 characters, and the 4 characters before 'Average' are 'ms, ',
	        // giving '3'.
	        startIndex = commandOutput.indexOf("Maximum") + 10;
	        endIndex = commandOutput.indexOf("Average") - 4;
	        String maxNetworkDelay = commandOutput.substring(startIndex, endIndex);
	        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "maxNetworkDealy Value Parsed from Command Ouput and set into model is " + maxNetworkDelay);
	        modelObjNetworkDelay.setMaxNetworkDelay(Double.parseDouble(maxNetworkDelay.trim()));
	        
	        
	        // 'Average = ' is again 10 characters and the last 2 characters are 'ms', giving '2';
	        // any text after that 'ms' would break the parse.
	        startIndex = commandOutput.indexOf("Average") + 10;
	        endIndex = commandOutput.length() - 2;
	        String avgNetworkDelay = commandOutput.substring(startIndex, endIndex);
	        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "avgNetworkDealy Value Parsed from Command Ouput and set into model is " + avgNetworkDelay);
	        modelObjNetworkDelay.setAvgNetworkDelay(Double.parseDouble(avgNetworkDelay.trim()));	        
		}
		catch(Exception e)
		{
			// A failure leaves the values not yet set at zero in this sample's model, and the run
			// still counts as successful.
			cmonLog.stackTraceLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "Exception in parsing command output", e);	
		}
        
	    
	}
	 
	
    private void parseAndSetNtwrkPacketsInfoModel(String commandOutput)
    {
    	if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetNtwrkPacketsInfoModel", "", "", "method called, command output is = . " + commandOutput);
        try
        {
        	// For '    Packets: Sent = 4, Received = 4, Lost = 0 (0% loss),', 'Received = ' is 11
        	// characters and the 2 before 'Lost' are ', ', giving '4'.
        	int startIndex = commandOutput.indexOf("Received") + 11;
	        int endIndex =  commandOutput.indexOf("Lost") - 2; 
	        String recieved = commandOutput.substring(startIndex, endIndex);
	        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetNtwrkPacketsInfoModel", "", "", "Total Packet recieved And Set Into Model is " + recieved.trim());
	        modelObjNetworkDelay.setTotalPacketRecvd(Integer.parseInt(recieved.trim()));
	        
	        // From '(0% loss' the value starts after '(' and stops 2 characters before 'loss',
	        // dropping '% ' to give '0'.
	        startIndex = commandOutput.indexOf("(") + 1;
	        endIndex = commandOutput.indexOf("loss") - 2;
	        String lostPct = commandOutput.substring(startIndex, endIndex);
	        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseAndSetNtwrkPacketsInfoModel", "", "", "Total Packet lost Pct And set Into Model is " + Double.parseDouble(lostPct.trim()));
	        modelObjNetworkDelay.setNetworkPacketLost(Double.parseDouble(lostPct.trim()));
        }
        catch(Exception e)
        {
        	cmonLog.stackTraceLog(className, "parseAndSetNtwrkPacketsInfoModel", "", "", "Exception in parsing Packet Info", e);
        }
	}

	public static void main(String[] args)
	{
		cm_windows_networkdelay_stats windows_networkstats = new cm_windows_networkdelay_stats();
		windows_networkstats.isFromMain = true;
		windows_networkstats.outToClient = new DataOutputStream(System.out);
		if (windows_networkstats.parseOption(args))
			windows_networkstats.runOnce();
	}

}
