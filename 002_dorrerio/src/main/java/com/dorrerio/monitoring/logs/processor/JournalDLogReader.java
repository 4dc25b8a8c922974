/*
 * Starts a journalctl follower on its own thread and then supervises it from the calling thread
 * until one of several exit conditions is met. The command is "journalctl -f --no-pager" plus one
 * "-u" argument per service unit, and it runs inside a JournalDLogExtractor. The runOnce loop
 * checks whether the test run is over and whether the extractor has stopped, sends one
 * acknowledgement line, reads one heartbeat line, then sleeps. The peer is reached through a
 * Server's stream and reader, or through the ConnectionManager when server is null. Every exit
 * path goes through closeSession.
 */
package com.dorrerio.monitoring.logs.processor;

import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class JournalDLogReader 
{
	private static final String className = "JournalDLogReader";
	
	/**
	 * Taken from the Server in the constructor and null when server is null; it is only written to
	 * when server is non-null.
	 */
	private DataOutputStream outToClient = null; 
	private BufferedReader br = null;

	private String testRun = "NA";
	private long partitionId = 0;
	private byte byteBuff[] = null;
	private CmonLog cmonLog = null;
	private CmonConfig cmonConfig = null;
	private CmonUtils cmonUtils = null;
	/**
	 * Base command; getJournalCmdWithArgs builds on a local copy, so this field never changes.
	 */
	private String cmdName = "journalctl -f --no-pager";
	private ArrayList<String> serviceUnitList = null;
	private int noOfCountTOLoop = 10;
	private Server server = null;
	/**
	 * When true, closeSession ends the JVM with System.exit(0) instead of releasing the
	 * connection.
	 */
	private boolean isFromMain = false;
	private MonParameters monParameters = null;
	private int processId = -1;
	/**
	 * Milliseconds to pause between supervision passes; it is also the limit below which a socket
	 * timeout counts as early.
	 */
	public long interval = 1000;
	public int debugLevel = 0;
	private long sentBytesToLPS = 0;
	private int noOfBytesToRead = 16384;
	/**
	 * Number of consecutive early socket timeouts that ends the session; the counter is compared
	 * with == and grows by one at a time.
	 */
	private int interuptMaxTimeOutCounter = 100;
	private int interuptTimeOutCount = 0;
	/**
	 * Not used in this class; it is passed unchanged to the extractor as 60000 ms.
	 */
	private long checkForFileRolloverInterval = 60000; //1 min 
	/**
	 * False until an acknowledgement has been sent, then true, so runOnce sends the
	 * acknowledgement once.
	 */
	private boolean isFirstTime = false;
	/**
	 * Sent back in the acknowledgement line with spaces turned into underscores; it must be
	 * non-null before runOnce reaches sendAckMessage.
	 */
	private String fileNameWithPath = null; 
	private ConnectionManager journaldConnMngr = null;
	
	/**
	 * Only stores the collaborators, so nothing starts until runOnce. When server is null, the
	 * other methods dereference journaldConnMngr, so it must then be non-null.
	 */
	public JournalDLogReader(String testRun, long partitionId, CmonConfig cmonConfig, CmonLog cmonLog,
			CmonUtils cmonUtils, BufferedReader br, int noOfCountTOLoop, ArrayList<String> serviceUnitList,
			Server server, boolean isFromMain, MonParameters monParameters, 
			long interval, int debugLevel, int noOfBytesToRead, String fileNameWithPath, ConnectionManager journaldConnMngr) 
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "JournalDLogReader", "", "", 
					"Constructer called.");

		this.testRun = testRun;
		this.partitionId = partitionId;
		this.cmonConfig = cmonConfig;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.server = server;
		// server is null when the connection manager is used instead
		this.outToClient = (server != null) ? server.outTOClient : null;
		this.br = br;
		this.noOfCountTOLoop = noOfCountTOLoop;
		this.serviceUnitList = serviceUnitList;
		this.journaldConnMngr = journaldConnMngr;
		
		this.isFromMain = isFromMain;
		this.monParameters = monParameters;
		this.interval = interval;
		this.debugLevel = debugLevel;
		this.noOfBytesToRead = noOfBytesToRead;
		this.fileNameWithPath = fileNameWithPath;

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "JournalDLogReader", "", "",
					" TestRun = " + this.testRun + " Partition Id = " +  partitionId + 
					" noOfCountTOLoop = " + noOfCountTOLoop + " isFromMain = " + isFromMain + " interval = " + interval +
					" debugLevel = " + debugLevel + " noOfBytesToRead = " + noOfBytesToRead + " serviceUnitList = " + 
					serviceUnitList + "fileNameWithPath = " + fileNameWithPath);	
	}
	
	/**
	 * Returns a label for log lines: the client socket name, the manager's socket address, or
	 * "Console" when the manager holds no connection.
	 */
	public String getSocketAddress()
	{
		if(server != null)	
			return server.clientSocketName;
		else
		{
			if(journaldConnMngr.getConnection() != null)
				return journaldConnMngr.getSocketAddress();
			else return "Console";
		}
	}
	
	//Constructing Journal command with a "-u" argument for each service unit.
	public String getJournalCmdWithArgs()
	{
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getJournalCmdWithArgs", "", "", 
						"Method called. Server List = " + serviceUnitList);
			
			// Example: units ["sshd", "cron"] give "-u sshd -u cron ", which is trimmed and
			// appended as "journalctl -f --no-pager -u sshd -u cron". A null or empty list leaves
			// the base command unchanged.
			StringBuffer buffer = new StringBuffer();
			if(serviceUnitList != null && serviceUnitList.size() > 0)
			{
				for(String serviceUnit : serviceUnitList)
				{
					buffer.append("-u " + serviceUnit + " ");
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getJournalCmdWithArgs", "", "", 
								"Addig Service in journald command = " + serviceUnit);
				}
			}
			
			// The local copy shadows the field, so repeated calls never stack "-u" arguments onto
			// the stored command.
			String cmdName = this.cmdName;
			if(!buffer.toString().equals(""))
				cmdName = this.cmdName + " " + buffer.toString().trim();
			
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getJournalCmdWithArgs", "", "", 
						"Journal command with argument are = " + cmdName);
			
			return cmdName;
	}
	
	/**
	 * Blocks the caller until the test is over, the extractor stops, the acknowledgement fails,
	 * the heartbeat read signals EXIT, or an exception occurs. Each of these paths calls
	 * closeSession once.
	 */
	public void runOnce() 
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "runOnce", "", "", "method called. Socket = " + getSocketAddress());
		// create the read runnable
		JournalDLogExtractor journalDLogExtrator = new JournalDLogExtractor(cmonLog, cmonUtils, 
				outToClient, interval, noOfBytesToRead, noOfCountTOLoop,  getSocketAddress(), 
				testRun, checkForFileRolloverInterval, monParameters, getJournalCmdWithArgs(), debugLevel, journaldConnMngr);
		// The extractor does the reading and forwarding on this thread, while runOnce only polls
		// state and the heartbeat.
		Thread journalDLogExtractorRunnable = new Thread(journalDLogExtrator, "JournalDLogExtractor");
		// start the thread that should read the data
		journalDLogExtractorRunnable.start();

	    try
	    {
	      while(true)
	      {
	        // The test-over check comes first, so a finished run stops the command even while the
	        // peer keeps sending heartbeats.
	        if(cmonUtils.isTestOver(testRun, partitionId) == 1)
	        {
	        	if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "runOnce", "", "", 
							"Test is over = " + testRun + ", Socket = " + getSocketAddress());
	        	
	        	// The command is stopped and the extractor interrupted before the channel is
	        	// released, so the extractor is not left writing to a closed session.
	        	journalDLogExtrator.stopCmd();
	        	journalDLogExtrator.interrupt();
	        	
	        	closeSession();	        	
	        	break;
	        }
	        
	        // The extractor ended by itself, so only the session is closed here.
	        if(journalDLogExtrator.isStopThread())
	        {
	        	if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "runOnce", "", "", 
							"Jorunal Reader thread has been terminated. Socket = " + getSocketAddress());
	        	
	          	closeSession();
	        	break;
	        }
	        
	    	//Send the acknowledgement to LPS only once
	    	if(!isFirstTime)
	    	{
				// Retried on each pass until it succeeds, because isFirstTime only becomes true on
				// success. A failure ends the loop.
				if(sendAckMessage() == ServerSendFile.EXIT)
				{
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runOnce", "", "", 
								"Jorunal Reader thread has been terminated. Socket = " + getSocketAddress() +
								", intruppting reader thread");
					
					journalDLogExtrator.stopCmd();
					journalDLogExtrator.interrupt();

		        	closeSession();
		        	break;
				}
	    	}
	        	
			// EXIT comes from a null line, a non-timeout error, or too many early timeouts. A
			// timeout below the threshold continues the loop.
			if(readHearBeatMessageFromLPS() == ServerSendFile.EXIT)
	    	{
	    		if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "runOnce", "", "", 
							"Jorunal Reader thread has been terminated. Socket = " + getSocketAddress() +
							", intruppting reader thread");
				
				journalDLogExtrator.stopCmd();
				journalDLogExtractorRunnable.interrupt();

	        	closeSession();
	        	break;
	    	}
			// The pause is whatever ValidateInterval returns for the textual form of interval.
			Thread.sleep(cmonUtils.ValidateInterval(String.valueOf(interval))); 
	      } 
	    } catch (Exception ex) 
	    {
	    	// Any exception, including InterruptedException from the sleep, is logged and the
	    	// session is closed.
	    	cmonLog.stackTraceLog(className, "runOnce", "", "",
	          "Caught Exception in processing journald logs. Socket = " + getSocketAddress(), ex);
	        	
	    	closeSession();
	    }
	}
	
	/**
	 * Sends the acknowledgement message to LPS.
	 */
	private byte sendAckMessage()
	{
		// Example: path "/var/log/my app.log" is sent as "cm_get_file_rep:/var/log/my_app.log"
		// followed by a newline. If the manager has no connection, nothing is written, yet the
		// call still returns TRUE and marks the acknowledgement as sent.
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "sendAckMessage", "", "", 
					"Method called.");
		
		// This line is outside the try block, so a null fileNameWithPath throws out of this method
		// into runOnce's catch.
		String ackMessage = "cm_get_file_rep:" + fileNameWithPath.replace(" ", "_") + "\n";
		try
		{			
			if(server != null)
			{
				outToClient.writeBytes(ackMessage);				

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "firstTimeToReadFile", "", "", 
							"response send  :cm_get_file_rep:"	+ fileNameWithPath.replace(" ", "_") + "\n");

				// Flushes so the line is pushed out before the loop blocks on the heartbeat read.
				outToClient.flush();
			}
			else
			{
				if(journaldConnMngr.getConnection() != null)
					journaldConnMngr.getConnection().sendRequest(ackMessage);				
			}
			
			isFirstTime = true;
			
			// Any exception while writing skips this line and returns EXIT instead.
			return ServerSendFile.TRUE;
		} catch (Exception ex)
		{ 
			cmonLog.stackTraceLog(className, "sendAckMessage", "", "",
					"Exception in sending acknowdege message ="+ ackMessage, ex);			
		}
		return ServerSendFile.EXIT;
	}
	
	private String readHeartBeartMessage() throws ConnectException, Exception
	{
		// Returns one line from br when server is set, otherwise from the manager's connection. It
		// returns null when there is no live connection, which the caller treats as EXIT.
		if (debugLevel > 2)
		{
			cmonLog.debugLog(className, "readHeartBeartMessage", "", "", 
					"Method called. Socket = " +  getSocketAddress() + ", log file path = " + fileNameWithPath);

		}
		if(server != null)
			return br.readLine();
		else
		{
			if(journaldConnMngr.getConnection() != null && journaldConnMngr.getConnection().isConnected())
				return journaldConnMngr.getConnection().readResponseLine();
			else return null;
		}
	}
	
	/**
	 * This method will check for heart beat message from LPS
	 */
	private int readHearBeatMessageFromLPS() 
	{
		if (debugLevel > 2)
		{
			cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "", "", 
					"method called");
		}
		
		long sTime = System.currentTimeMillis();
		long eTime = 0;
		String hMessage = null;
		
		try 
		{
			// Taken just before the blocking read, so the timeout handler can measure how long the
			// read waited.
			sTime = System.currentTimeMillis();

			hMessage = readHeartBeartMessage();
			// Any read that returns, null included, clears the early-timeout count.
			interuptTimeOutCount = 0;

			if (hMessage == null) 
			{
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "",
							"", "Heart Beat recieved \"null\" form LPS on Socket - "
							+ getSocketAddress() + " for Journald , for TestRun= "
							+ testRun + " may be TestRun is over.");
				return ServerSendFile.EXIT;
			}
			else if (debugLevel > 2)
			{
				cmonLog.debugLog(className, "readHearBeatMessageFromLPS", "", "", 
						"Heart Beat Message from LPS = " + hMessage + " on Socket - " + getSocketAddress() + 
						" for Journald, for TestRun = " + testRun);
			}
		} catch (ConnectionException conEx) {
			// Only SOCKET_TIME_OUT is run through the timeout counter. Any other
			// ConnectionException ends the session.
			if (conEx.getError().equals(ConnectionError.SOCKET_TIME_OUT)) {
				if (getPostExceptionStatus(eTime, sTime) == ServerSendFile.EXIT) {
					return ServerSendFile.EXIT;
				}
			} else {
				cmonLog.stackTraceLog(className, "readHearBeatMessageFromLPS", "",
						"", "Connection error in reading Heart Beat from LPS. Socket =  "
								+ getSocketAddress() + " , Jorunald . Test run ("
								+ testRun + ") may be over", conEx);
				return ServerSendFile.EXIT;
			}
		} catch (SocketTimeoutException ste) {
			if (getPostExceptionStatus(eTime, sTime) == ServerSendFile.EXIT) {
				return ServerSendFile.EXIT;
			}
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "readHearBeatMessageFromLPS", "",
					"", "Error in reading Heart Beat from LPS. Socket =  "
							+ getSocketAddress() + " , Jorunald . Test run ("
							+ testRun + ") may be over", ex);

			return ServerSendFile.EXIT;
		}

		return ServerSendFile.TRUE;
	}
	
	/**
	 * The eTime argument is overwritten. Example: with interval 1000, a timeout after 200 ms
	 * raises the count, and the 100th consecutive early timeout returns EXIT. A timeout after 1000
	 * ms or more resets the count to 0. Any other result is 0, and callers only test it against
	 * EXIT.
	 */
	private byte getPostExceptionStatus(long eTime, long sTime) {
		if (debugLevel > 2) {
			cmonLog.debugLog(className, "getPostExceptionStatus", "", "",
					"Sleep interval " + interval + " ms is over. Going to read file now.");
		}

		eTime = System.currentTimeMillis();

		if (eTime - sTime < interval) {
			interuptTimeOutCount++;
			if (debugLevel > 2) {
				cmonLog.debugLog(className, "getPostExceptionStatus", "", "",
						"Socket (" + getSocketAddress() + ") timeout (" + (eTime - sTime) + " ms) occurred before interval time (" + interval + " ms)" +
						", so incremented counter = " + interuptTimeOutCount);
			}

			if (interuptMaxTimeOutCounter == interuptTimeOutCount) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getPostExceptionStatus", "", "",
							"Number of Socket Time outs (" + interuptTimeOutCount + ") "
									+ "is coming before interval more than max threshold ("
									+ interuptMaxTimeOutCounter + ") " + ", So may be connection is closed with LPS on Socket - "
									+ getSocketAddress() + " for Journald, For TestRun = " + testRun);

				return ServerSendFile.EXIT;
			}
		} else {
			interuptTimeOutCount = 0;// ReSet
		}

		return 0;
	}

	/**
	 * Closes br and nulls it so a second call skips it. It then destroys the Server or closes the
	 * manager's connection, unless isFromMain is set, in which case the JVM exits without that
	 * release. Exceptions are only logged.
	 */
	public void closeSession()
	{
		try 
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "closeSession", "", "", 
						"Method called. Going to cleanup before shutdown");
			
			if (br != null) // close the reader
			{							
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "closeSession", "", "", 
							"Closing Buffered reader stream.");
				
				br.close();
				br = null;
			}
			
			if (isFromMain == false)
			{	
				if(server != null)
					server.destroy();
				else
				{
					if(journaldConnMngr.getConnection() != null)
						journaldConnMngr.closeConnection();
				}
			} else 
			{
				System.exit(0);
			}
		} catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "closeSession", "", "", "Exception in closeSession()", ex);
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "closeSession", "", "",
						"Exception in closeSession()");
		}
	}
}
