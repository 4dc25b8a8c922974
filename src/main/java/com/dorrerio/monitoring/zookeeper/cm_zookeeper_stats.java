/*
 * Polls a ZooKeeper server for statistics over TCP and forwards them to the monitoring client
 * stream. The server is reached with a text command, "mntr" by default. Each cycle of runOnce
 * opens a fresh socket, writes the command and reads the reply until the server closes it. It then
 * parses the reply's tab-separated key/value lines into one shared model object and prints that
 * model. The class runs in three modes: inside an agent thread (Server), under a MonitorExecutor,
 * or standalone through main writing to System.out. In the first two, startMonitor must run first
 * so parseOption applies the command-line arguments before the loop starts. Consecutive failed
 * cycles are counted, and the monitor closes once the count reaches the retry limit.
 */
package com.dorrerio.monitoring.zookeeper;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * Logging, interval, retry counters, outToClient, server, executor and isFromMain are used here
 * without being declared, so they come from the superclass chain; this class adds only the
 * connection target, the command and the model.
 */
public class cm_zookeeper_stats extends cm_generic_monitor implements Monitor
{
	/**
	 * Set only by main, to System.out; getAndSetData declares its own local os, which shadows this
	 * field.
	 */
	private OutputStream os = null; 
	/**
	 * A single model instance is reused for every cycle: getAndSetData clears and refills it, and
	 * printData formats whatever it holds at that moment.
	 */
	private ZooKeeperCutsomModel modelOBJ = new ZooKeeperCutsomModel(); 
	/**
	 * Host, port and command keep these defaults unless -h, -p or -c override them in parseOption.
	 */
	private String ZookeeperHostName    = "127.0.0.1";
	private int ZookeeperPort           = 2181;
	/**
	 * The command carries its own trailing newline; a value given with -c replaces it verbatim and
	 * nothing is appended.
	 */
	private String zookeeperCommand = "mntr\n";
	/**
	 * Null in standalone mode, where runOnce keeps looping only because isFromMain is true.
	 */
	private MonParameters monParam = null;

	/**
	 * Agent-thread mode: keeping server lets startMonitor take the arguments and output stream
	 * from it and lets runOnce check heartbeats.
	 */
	public cm_zookeeper_stats(Server server)
	{
	  className = "cm_zookeeper_stats"; 
	  debugLogfileName = "cm_zookeeper_stats_debug.log"; 
	  errorLogfileName = "cm_zookeeper_stats_error.log";
	  this.server = server;
	  monParam = server.monParameters;
	  configureLogsAndParam(server.monParameters);	
	}

	/**
	 * Executor mode leaves server null, so startMonitor and runOnce take their executor branches
	 * instead.
	 */
	public cm_zookeeper_stats(MonitorExecutor executor)
	{
	  className = "cm_zookeeper_stats"; 
    debugLogfileName = "cm_zookeeper_stats_debug.log"; 
    errorLogfileName = "cm_zookeeper_stats_error.log";
	
	  this.executor = executor;
		monParam = executor.getMonParameters();
	  configureLogsAndParam(executor.getMonParameters());	
	}

	/*
	 * A constructor without any parameter when running as standalone script
	 */
	public cm_zookeeper_stats()
	{
	  className = "cm_zookeeper_stats"; 
	  debugLogfileName = "cm_zookeeper_stats_debug.log"; 
	  errorLogfileName = "cm_zookeeper_stats_error.log";
	  // No parameters exist yet in standalone mode; main sets isFromMain and outToClient after
	  // construction.
	  configureLogsAndParam(null);	
	}

	/**
	 * Applies short or long options to the connection and loop settings and returns true; any
	 * exception escaping the loop is reported and yields false, which both callers answer with
	 * closeMonitor. Each option's flag records whether it was already seen and is passed to
	 * getAndCheckOptArg.
	 */
	@Override
	public boolean parseOption(String args[]) 
	{
	  cmonLog.debugLog(className, "parseOption","","", "Method Called." + args.length);
    boolean h_flag = false;
    boolean p_flag = false;
    boolean i_flag = false;
    boolean r_flag = false;
    boolean c_flag = false;
    String value;

    try 
    {
      // The long names mirror the short string "h:p:i:r:c:D"; a colon after a letter means that
      // option takes a value, so only -D is a bare switch.
      LongOpt[] longopts = new LongOpt[6];
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[4] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

      Getopt g = new Getopt(className, args, "h:p:i:r:c:D", longopts);
      g.setOpterr(false); // We'll do our own error handling

      int c;

      while ((c = g.getopt()) != -1) 
      {
        switch (c) 
        {
          case 'h':
            value = getAndCheckOptArg(h_flag, c, g);
            ZookeeperHostName = value;
            cmonLog.debugLogAlways(className, "parseOption", "","", "Setting host = " + ZookeeperHostName);
            h_flag =true;
            break;
            
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "","", "Setting the debug on");
            break;
     
          case 'p':
            value = getAndCheckOptArg(p_flag, c, g);
            try
            {
              // A non-numeric port is only logged and leaves the previous value in place, either
              // 2181 or an earlier -p.
              ZookeeperPort = Integer.parseInt(value);
            }
            catch (Exception e)
            {
              cmonLog.errorLog(className, "parseOption","","", "Error in prsing port value = " + value + " hence setting default port = " + ZookeeperPort);
            }
            cmonLog.debugLogAlways(className, "parseOption", "","", "Setting port = " + ZookeeperPort);
            p_flag =true;
            break;

          case 'c':
            value = getAndCheckOptArg(c_flag, c, g);
            zookeeperCommand = value;
            cmonLog.debugLogAlways(className, "parseOption", "","", "Setting command = " + zookeeperCommand);
            c_flag =true;
            break;

	        case 'i':
            value = getAndCheckOptArg(i_flag, c, g);
            // This log runs before interval is reassigned, so it shows the old interval, not the
            // new one.
            cmonLog.debugLogAlways(className, "parseOption", "","", "Setting interval = " + interval);
            i_flag =true;
            interval = cmonUtils.ValidateInterval(value);
            break;
            
          case 'r':
            value = getAndCheckOptArg(r_flag, c, g);
            r_flag = true;
            cmonLog.debugLogAlways(className, "parseOption", "","", "retryCount =" + value);
            try
            {
              // Invalid or negative input falls back to 60, but 0 is accepted; with 0, the first
              // failed cycle finds currRetry == 0 == maxRetryConnection and closes the monitor at
              // once.
              maxRetryConnection = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
              maxRetryConnection = 60;
            }
            if(maxRetryConnection < 0)
              maxRetryConnection = 60;
            break;

          // With opterr turned off, Getopt returns '?' for an unknown option instead of printing;
          // getOptopt gives the offending character, which is logged and skipped.
          case '?':
            int ec;
            ec = g.getOptopt();
            cmonLog.debugLog(className, "parseOption","","", "Ignoring invalid option = " + (char)ec);
            break;

          default:
            // do nothing.
        }
      }
      if (isFromMain)
        cmonLog.debugLog (className, "parseOption", "","", "Method called.And This is running as a Separate Thread.");
      else
        cmonLog.debugLog (className, "parseOption","","", "Method called.And This is running as a standalone programme.");

      return true;
    } 
    catch (Exception e) 
    {
    	// Reports through the client stream and the event log before returning false.
    	Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
    	cmonLog.stackTraceLog(className, "parseOption","","", "Exception",e);
      logEvent("Critical", "Error in Parsing arguments");
      return false;
    }
	}

	/**
	 * Entry point for agent and executor modes: it takes the raw argument string from whichever
	 * owner is set, splits it, parses it, then runs the polling loop on the calling thread.
	 */
	@Override
	public void startMonitor()
	{
	  try
	  {
	    // False makes runOnce depend on monParam interruption rather than looping unconditionally.
	    isFromMain = false;
	    String cmdArgs = null; 
      String args[] = null;
	    
	    if (this.server != null)
	    {
	      cmonLog.debugLogAlways(className, "startMonitor", "","", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);

	      // Only the agent-thread branch sets outToClient here; in executor mode it keeps whatever
	      // value it already had.
	      outToClient = server.outTOClient;
	      cmdArgs = server.monParameters.cmdArgs;
	    }
	    else
	    {
	      cmonLog.debugLog(className, "startMonitor", "","", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
	      cmdArgs =  executor.getMonParameters().cmdArgs ;
	    }
	    args = cmonUtils.convertStringTOStringArray(cmdArgs);
	    
	    if(!this.parseOption(args))
	    {
	      closeMonitor();
	    }

	    runOnce();
	  }
	  catch (Exception e)
	  {
      cmonLog.stackTraceLog(className, "startMonitor", "","", "Caught exception in start monitor", e);
	  }
	}

	@Override
	public void runOnce()
	{
	  cmonLog.debugLog(className, "runOnce", "","", "method called");
	  try 
	  {
	    // Keeps looping while parameters exist and are not interrupted, or forever in standalone
	    // mode. Each pass does a test-over check, fetch, print or retry, a shutdown check, then a
	    // sleep.
	    while((monParam != null && !monParam.isInterrupted()) || isFromMain)
	    {
	    	
 	      if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "","", "Test is over = " + strTestRun);
          closeMonitor();
        } 
 	      
 	      Model model = getAndSetData();
 	      if (model != null)
 	      {
 	        // A success resets the counter, so only consecutive failures count toward the limit.
 	        currRetry = 0;
 	        printData();
 	      }//first if
 	      else
 	      {
          // The limit is checked before incrementing. With maxRetryConnection = 3, failures raise
          // currRetry to 1, 2 and 3; the fourth consecutive failure sees 3 == 3 and closes, so the
          // limit equals the number of tolerated failures.
          if (currRetry == maxRetryConnection) // Need monitor restart
          {
            /*If monitor is failed to print data for more then monitor_restart time , so stop it*/
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "","", "Current retry (" +currRetry + ") exceed maximum retry limit " +  maxRetryConnection + ". So closing monitor.");
            closeMonitor();
            return;
          }
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          currRetry++;
          logEvent("Critical", "zookeper Server (" + ZookeeperHostName + ":" + ZookeeperPort + ") Stats are not able to captured. Current Retry Count = " + currRetry);
 	      }
	      
	      // read Message from NetStorm in case of monitor shall be closed by some command from Netstorm side
        // only if Monitor is running as a separate thread of AgentThread
        if (server != null)
        {
          // In agent mode the heartbeat is read once per cycle; a closed connection ends the loop.
          // In executor mode, isMonitorOver plays the same role in the branch below.
          if (server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "","", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }
        else if(executor != null && executor.isMonitorOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "","", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return;
        }

        // Thread.sleep takes milliseconds, so interval is held in milliseconds here.
        cmonLog.debugLog(className, "runOnce", "","", "Thread sleeping for = " + interval);
 	      Thread.sleep(interval);
	    }
	    
	  } 
	  catch (Exception e) 
	  {
      // Any exception, including an InterruptedException from the sleep, ends the loop, and the
      // monitor is not closed here.
      cmonLog.stackTraceLog(className, "runOnce", "","", "Exception in runOnce", e);
	  }
  }

	/**
	 * Formats the shared model and sends it. When more than one sample is configured, the result
	 * is framed by SAMPLE_BEGIN and SAMPLE_END lines. A send failure closes the monitor.
	 */
	private void printData() 
  {
    cmonLog.debugLog(className, "printData","","","Method started");
    String result = modelOBJ.printResult();
    cmonLog.debugLog(className, "printData","","","resultant data to print data is = [ " + result + " ]");

    try
    {
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if (result != null)
      {
        cmonLog.debugLog(className, "printData","","","Result = " + result);
        sendData(result);
      }

      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData","","","Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }//printData
	
	/**
	 * Makes one complete request/response exchange on a new socket and fills modelOBJ from the
	 * reply. It returns modelOBJ on success and null on any failure, and runOnce counts a null as
	 * a retry. The finally block closes whatever was opened on every path, including the early
	 * returns.
	 */
	private Model getAndSetData() 
	{
		cmonLog.debugLog(className, "getAndSetData", "", "", "method called .");
		String socketInfo = null;
		Socket socket = null;
		InputStream is = null;
		OutputStream os = null;
		// model is never assigned a non-null value, so reaching the final return after the catch
		// always yields null.
		Model model = null;
    String notAvailable = "NA";
		try
		{
		  if ((socket = buildConnectionToZooKeeper(socket)) == null)
		  {
		    cmonLog.errorLog(className, "getAndSetData", "","", "Error in openening socket with host = " + ZookeeperHostName + " port = " + ZookeeperPort);
	      return null;
		  }

      socketInfo = socket.toString();
			is = socket.getInputStream(); 
			os = socket.getOutputStream(); 

      if (!runCommand(os, socketInfo)) // write command onto OutputStream
      {
        cmonLog.errorLog(className, "getAndSetData", "","", "Error in  running command with host = " + ZookeeperHostName + " port = " + ZookeeperPort
                 + " where command name =" + zookeeperCommand);
        return null;
      }


      String commandOutPut = null;
      // readCommandOutPut reads until end of stream, so this step depends on the server closing
      // the connection after answering; no read timeout is set on the socket.
      if ((commandOutPut = readCommandOutPut(is, socketInfo)) == null) // read command output from InputStream
      {
        cmonLog.errorLog(className, "getAndSetData", "","", "Error in  getting command output with host = " + ZookeeperHostName + " port = " + ZookeeperPort
                 + " where command name =" + zookeeperCommand + ", Socket = " + socketInfo);
        return null;
      }

      cmonLog.debugLog(className, "getAndSetData", "","", "command output = [ " + commandOutPut + " ]" );

      String []tmpArr = null;
      String []tmpNames = new String[2];
      // The model is cleared before each parse, and only keys present in this reply are set again.
      modelOBJ.clear();
      for (String subLine : commandOutPut.split("\n"))
      {
        //to ignore line start with zk_version or blank line
        if(subLine.startsWith("zk_version") || subLine == null || subLine.equals("") )
          continue;
        // Each line is expected as key TAB value. A recognized key with no tab leaves a
        // one-element array, and a non-numeric value fails parseDouble; either exception aborts
        // the whole cycle through the catch below. Unrecognized keys are ignored.
        tmpArr = subLine.split("\t");

        // Both sides are interned, so == here compares content the same way equals would.
        if(tmpArr[0].intern() == "zk_avg_latency".intern())
        {
          double avgLatency = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setAvgLatency(avgLatency);
        }
        else if (tmpArr[0].intern() == "zk_max_latency".intern())
        {
          double maxLatency = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setMaxLatency(maxLatency);
        }
        else if (tmpArr[0].intern() == "zk_min_latency".intern())
        {
          double minLatency = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setMinLatency(minLatency);
        }
        else if (tmpArr[0].intern() == "zk_packets_received".intern())
        {
          double pcktRcv = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setPcktRcv(pcktRcv);
        }
        else if (tmpArr[0].intern() == "zk_packets_sent".intern())
        {
          double pcktSent = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setPcktSent(pcktSent);
        }
        else if (tmpArr[0].intern() == "zk_num_alive_connections".intern())
        {
          double aliveConnection = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setAliveConnection(aliveConnection);
        }
        else if (tmpArr[0].intern() == "zk_outstanding_requests".intern())
        {
          double outstndReq = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setOutstndReq(outstndReq);
        }
        else if (tmpArr[0].intern() == "zk_server_state".intern())
        {
          // State names map to codes: follower 1, leader 2, observer 3, readonly 4, standalone 5.
          // Any other state leaves setServerState uncalled for this cycle.
          String serverState_s = tmpArr[1].toString(); 
          if (serverState_s.intern() == "follower".intern())
          {

            modelOBJ.setServerState((byte)1); 
          }
          else if (serverState_s.intern() == "leader".intern())
          {
            modelOBJ.setServerState((byte)2); 
          }
          else if (serverState_s.intern() == "observer".intern())
          {
            modelOBJ.setServerState((byte)3); 
          }
          else if (serverState_s.intern() == "readonly".intern())
          {
            modelOBJ.setServerState((byte)4); 
          }
          else if (serverState_s.intern() == "standalone".intern())
          {
            modelOBJ.setServerState((byte)5); 
          }
        }
        else if (tmpArr[0].intern() == "zk_znode_count".intern())
        {
          double nodeCount = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setNodeCount(nodeCount);
        }
        else if (tmpArr[0].intern() == "zk_watch_count".intern())
        {
          double watchCount = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setWatchCount(watchCount);
        }
        else if (tmpArr[0].intern() == "zk_ephemerals_count".intern())
        {
          double empheralCount = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setEmpheralCount(empheralCount);
        }
        else if (tmpArr[0].intern() == "zk_approximate_data_size".intern())
        {
          double aproxDataSize = Double.parseDouble(tmpArr[1].toString());
          // Divides the byte count by 1024; for example, 2048 bytes is stored as 2.0.
          aproxDataSize = (double)aproxDataSize/1024; //convert byte to Kb
          modelOBJ.setAproxDateSize(aproxDataSize);
        }
        else if (tmpArr[0].intern() == "zk_followers".intern())
        {
          double followers = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setFollowers(followers);
        }
        else if (tmpArr[0].intern() == "zk_synced_followers".intern())
        {
          double syncedFollowers = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setSyncedFollowers(syncedFollowers);
        }
        else if (tmpArr[0].intern() == "zk_pending_syncs".intern())
        {
          double pendingSync = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setPendingSyncs(pendingSync);
        }
        else if (tmpArr[0].intern() == "zk_open_file_descriptor_count".intern())
        {
          double openFileDecCount = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setOpenFileDecCount(openFileDecCount);
        }
        else if (tmpArr[0].intern() == "zk_max_file_descriptor_count".intern())
        {
          double maxFileDesCount = Double.parseDouble(tmpArr[1].toString());
          modelOBJ.setMaxFileDecCount(maxFileDesCount);
        }
      }//for
      
			cmonLog.debugLog(className, "getAndSetData","","","set data in model object = " + modelOBJ.toString());
			return modelOBJ;
		} 
		catch (Exception e) 
		{
			// The failure is reported, and the null result makes runOnce count this cycle as a
			// retry.
			Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
            cmonLog.debugLogStackTrace(className, "getAndSetData", "","", "Exception in getting and setting data from  command ", e);
	    	model = null;
		}
		finally
		{
		  closeResources(socket, is, os);
		}

		return model;
	}//getAndSetData
	
	/**
	 * Closes the input stream, the output stream, then the socket, skipping nulls. All three share
	 * one try, so an exception from an earlier close skips the later ones and is only logged.
	 */
	public void closeResources(Socket socket, InputStream is, OutputStream os)
	{
	  cmonLog.debugLogAlways(className, "closeResources","","","Method called .");
	  try 
	  {
	    if (is != null)
	      is.close();

	    if (os != null)
	      os.close();

	    if (socket != null)
        socket.close();
	  } 
	  catch (Exception e) 
	  {
      cmonLog.debugLogStackTrace(className, "closeResources", "","","Exception in closing connection ", e);
	  }
	}

  /**
   * Reads lines until the server closes the stream and rejoins them with "\n", so every line, the
   * last included, ends with a newline. An empty reply returns "", which the parse loop skips
   * entirely, so the cycle counts as a success with a cleared model. Exceptions yield null, and
   * the log entries use the label getCommandOutPut.
   */
  private String readCommandOutPut(InputStream InputStream, String socketInfo) 
  {
    cmonLog.debugLog(className, "getCommandOutPut", "","","method called. Socket = " + socketInfo);
    BufferedReader br = null;
    String inline = null;

    try 
    {
      br = new BufferedReader(new InputStreamReader(InputStream));
      inline = null;
      StringBuffer buff = new StringBuffer();
      while((inline = br.readLine()) != null)
      {
        buff.append(inline).append("\n");
      }
      return buff.toString();
    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getCommandOutPut", "","","Exception in getting command output. Socket = " + socketInfo, e); 
    }

   return null;
  }

  private boolean runCommand(OutputStream outputStream, String socketInfo) 
  {
    cmonLog.debugLog(className, "runCommand", "","","method called. Socket = " + socketInfo);
    BufferedWriter bw = null;
    try 
    {
      // The writer uses the platform default charset and is flushed but not closed, so the socket
      // stays open for reading the reply.
      bw = new BufferedWriter(new OutputStreamWriter(outputStream));
      bw.write(zookeeperCommand);
      bw.flush();
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "runCommand", "","","Exception in executing command. Socket = " + socketInfo, e);
    }

    return false;
  }

  /**
   * The incoming socket argument is overwritten. The Socket constructor either connects or throws,
   * and any exception is logged and turns into null.
   */
  private Socket buildConnectionToZooKeeper(Socket socket) 
  {
    try
    {
      socket = new Socket(ZookeeperHostName, ZookeeperPort);
      if (!socket.isConnected())
        return null;
      return socket;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "buildConnectionToZooKeeper", "","","Exception in creating connection to zookeeper", e); 
    }
    return null;
  }

  /**
   * Standalone mode: output goes to System.out through a DataOutputStream, and isFromMain keeps
   * runOnce looping until closeMonitor stops it or an exception ends the loop.
   */
  public static void main(String args[])
  {
    cm_zookeeper_stats zooKeeperMon = new cm_zookeeper_stats();
    zooKeeperMon.isFromMain = true;

    zooKeeperMon.os = System.out;
    zooKeeperMon.outToClient = new DataOutputStream(zooKeeperMon.os);

    if(!zooKeeperMon.parseOption(args))
      zooKeeperMon.closeMonitor();
    zooKeeperMon.runOnce();
  }

  /**
   * Records the message as a critical event and then closes the monitor.
   */
  @Override
  public void usage(String args){
      logEvent("Critical", "Error:" + args);
      closeMonitor();
  }

}
