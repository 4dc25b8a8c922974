/*
 * Polls the statistics of one queue on a TIBCO EMS server through the TibjmsAdmin API and writes
 * one line of thirteen space-separated values per interval. parseOption turns command-line options
 * into connection, credential, SSL and interval settings; startMonitor or main then call runOnce,
 * which connects, builds the value slots in setObject and loops over getDataForQueue,
 * parseQueueData and printResult. The admin connection, the latest QueueInfo and the previous
 * TibcoQueueInfo snapshot are instance state shared by these calls. The first successful fetch
 * only sets the baseline that the two delta columns subtract from. Failed fetches trigger up to
 * five reconnect attempts, and the connection is closed when runOnce ends.
 */
package com.dorrerio.monitoring.tibco;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;
import com.tibco.tibjms.admin.TibjmsAdminInvalidNameException;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.Hashtable;

import monitor.common.CmonGraphData;

public class cm_tibco_queue_stats extends cm_generic_monitor {
	

	/**
	 * Built only at the end of parseOption, once host and port are both valid; stays null if
	 * parsing fails.
	 */
	private String connectionName = null; // protocol://host:port
	private String userName = null;
	private String passwd = null;
	private String queueName = null;
	/**
	 * Cleared by the first successful getDataForQueue, which then reports nothing for that sample.
	 */
	private boolean isParsingFirstTime = true;
	private boolean isNotNeedToMakeConnection = false; // Set after a reconnect so runOnce skips connecting again.
	
	/**
	 * Created by setObject with thirteen slots whose index order is the column order of each
	 * output line. Indexes 2 and 4 are "rate" slots, the rest "cumulative".
	 */
	private  CmonGraphData arrFileFieldData[] = null;
	/**
	 * Replaced on each connectToTibcoServer call, which closes the previous connection first, and
	 * set to null by closeAdmin.
	 */
	private TibjmsAdmin admin = null;
	
	/**
	 * Holds the QueueInfo from the last successful getQueueDataObject; a failed fetch leaves the
	 * older object in place.
	 */
	private QueueInfo queueInfoObj = null;

    /**
     * Snapshot from the previous sample. parseQueueData subtracts its pending size and pending
     * count from the current ones, so it must be replaced only after parsing.
     */
    private TibcoQueueInfo prevQueueData = null;
	
	/**
	 * Set by -e. When true, both the user password and the SSL identity password go through
	 * cmonUtils.decryptText on every connect attempt, while the stored fields keep the given text.
	 */
	private boolean isPasswordEncrypted = false; 

	/**
	 * Null when the default constructor is used, so runOnce's loop then depends on isFromMain
	 * alone.
	 */
	private MonParameters monParam = null;
	
	String sslIdentityFile = null; /* -I sslIdentityFile*/
	String sslIdentityPassword = null; /* -P sslIdentityPwd */
	String sslTrustedCerts = null; /* -T sslTrustCert*/
	String sslIssuerCerts = null; /* -C sslIssuerCert */
	/**
	 * Defaults to true. connectToTibcoServer adds it to the SSL table only when an identity file
	 * and password are both set.
	 */
	boolean sslVerifyHostName = true; /* -V isSSLVerifyHost */
	
	/* Default Constructor */
	public cm_tibco_queue_stats() {
		className = "cm_tibco_topic_stats";
		this.debugLogfileName = "cm_tibco_queue_stats_debug";
		this.errorLogfileName = "cm_tibco_queue_stats_error";
		// Standalone path: with no server, executor or monitor parameters, main must set
		// isFromMain and outToClient itself.
		configureLogsAndParam(null);
	}

	/* When monitors run on inbound */
	public cm_tibco_queue_stats(Server server) {
		className = "cm_tibco_topic_stats";
		this.debugLogfileName = "cm_tibco_queue_stats_debug";
		this.errorLogfileName = "cm_tibco_queue_stats_error";
		// startMonitor later takes both the output stream and the command arguments from this
		// server.
		this.server = server;
		this.monParam = server.monParameters;
		configureLogsAndParam(server.monParameters);
	}

	/* When monitors run on outbound */
	public cm_tibco_queue_stats(MonitorExecutor executor) {
		className = "cm_tibco_topic_stats";
		this.debugLogfileName = "cm_tibco_queue_stats_debug";
		this.errorLogfileName = "cm_tibco_queue_stats_error";
		this.executor = executor;
		this.monParam = executor.getMonParameters();
		// server stays null on this path, so startMonitor reads the command arguments from these
		// parameters instead.
		configureLogsAndParam(executor.getMonParameters());
	}

	
	/* 	Options: -x protocol -h host -o port -u username -p passwd -q queue_name -i interval
	 *  -I sslIdentityFile -P sslIdentityPwd -T sslTrustCert -C sslIssuerCert -V true|false -D -e */
	@Override
	public boolean parseOption(String[] args) {

		// Each flag records that its option was seen and is handed to getAndCheckOptArg with the
		// option. Only the host, port and queue flags decide whether parsing succeeds.
		boolean isprotocol = false, ishost = false, isportnum = false, isusername = false, ispassword = false, isdsNameSet = false, isIntervalSet = false;
		boolean isSSLIndentityFile = false, isSSLIdentityPasswd = false, isSSLTrustCert = false, isSSLIssuerCert = false, isSSLVerifyHost = false;

		int port = 0;
		int c, encryptFlag = 0;
		String host = null;
		// Used when -x is absent.
		String protocol = "tcp";

		try {
			
			// Each long name maps to the same character as its short option, so --host and -h
			// reach the same case below.
			LongOpt[] longopts = new LongOpt[14];
			longopts[0] = new LongOpt("isSSLVerifyHost", LongOpt.REQUIRED_ARGUMENT, null, 'V');
			longopts[1] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'x');
			longopts[2] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
			longopts[3] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'o');
			longopts[4] = new LongOpt("sslIssuerCert", LongOpt.REQUIRED_ARGUMENT, null, 'C');
			longopts[5] = new LongOpt("sslTrustCert", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			longopts[6] = new LongOpt("sslIdentityPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
			longopts[7] = new LongOpt("sslIdentityFile", LongOpt.REQUIRED_ARGUMENT, null, 'I');
			longopts[8] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopts[9] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
			longopts[10] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
			longopts[11] = new LongOpt("queue", LongOpt.REQUIRED_ARGUMENT, null, 'q');
			longopts[12] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
			longopts[13] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			
			// A colon after a letter means that option takes an argument; D and e take none.
			Getopt g = new Getopt(className, args, "x:h:o:u:p:q:i:I:P:T:C:V:De", longopts);
			// Unknown options come back as '?' and are logged and skipped below rather than
			// printed by Getopt.
			g.setOpterr(false);//disable automatic error messages.

			// The same buffer serves both decodeArgument calls and is not reset between them, so
			// the length check after -p also counts anything left in it by -u.
			StringBuffer result = new StringBuffer();
			while ((c = g.getopt()) != -1) {

				switch (c) {

				case 'x':
					protocol = getAndCheckOptArg(isprotocol, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting protocolName = " + protocol);
					isprotocol = true;
					break;

				case 'h':
					host = getAndCheckOptArg(ishost, c, g); 
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting hostName = " + host);
					ishost = true;
					break;

				// A value that does not parse, such as "72a2", is logged and leaves isportnum
				// false, so the mandatory check after the loop fails.
				case 'o':
					String strPortNum = getAndCheckOptArg(isportnum, c, g);
					
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting strPortNum = " + strPortNum);
					try {
						port = Integer.parseInt(strPortNum);
						isportnum = true;

					} catch (NumberFormatException e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception while converting port into integer", e);
					}
					break;

				case 'u':
					userName = getAndCheckOptArg(isusername, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name = " + userName);
					
					// usage logs a Critical event and closes the monitor but does not leave the
					// loop; parsing goes on to the next option.
					userName = cmonUtils.decodeArgument("userName", userName, false, result);
					if (result.length() > 0) {
						usage("Invalid username - " + userName);
					}
					
					cmonLog.debugLogAlways(className, "parseOption", "", "", "the after decoding, user name - " + userName);
					
					isusername = true;
					break;

				case 'p':
					passwd = getAndCheckOptArg(ispassword, c, g);
					cmonLog.debugLog(className, "parseOption", "", "", "Password =  ********");
					
					passwd = cmonUtils.decodeArgument("passwd", passwd, false, result);
					if (result.length() > 0) {
						usage("Invalid password - ********");
					}
					
					cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, password - ********");
					
					ispassword = true;
					break;

				case 'q':
					queueName = getAndCheckOptArg(isdsNameSet, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting queueName = " + queueName );
					isdsNameSet = true;
					break;

				case 'i':
					String strInterval = getAndCheckOptArg(isIntervalSet, c, g);
					isIntervalSet = true;

					// Stored in milliseconds: the log divides by 1000 for seconds, and runOnce
					// passes it to Thread.sleep.
					interval = cmonUtils.ValidateInterval(strInterval);
					
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Final  interval = " + (interval / 1000) + " Seconds");
					break;
					
				case 'I':
					sslIdentityFile = getAndCheckOptArg(isSSLIndentityFile, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting sslIdentityFile = " + sslIdentityFile );
					isSSLIndentityFile = true;
					break;
					
				case 'P':
					sslIdentityPassword = getAndCheckOptArg(isSSLIdentityPasswd, c, g);
					cmonLog.debugLog(className, "parseOption", "", "", "Setting sslIdentityPassword = ********");
					isSSLIdentityPasswd = true;
					break;
					
				case 'T':
					sslTrustedCerts = getAndCheckOptArg(isSSLTrustCert, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting sslTrustedCerts = " + sslTrustedCerts);
					isSSLTrustCert = true;
					break;
					
				case 'C':
					sslIssuerCerts = getAndCheckOptArg(isSSLIssuerCert, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting sslIssuerCerts = " + sslIssuerCerts);
					isSSLIssuerCert = true;
					break;
					
				case 'V':
					String verifyHost = getAndCheckOptArg(isSSLVerifyHost, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting sslVerifyHost = " + verifyHost);
					// Only "true", in any case, keeps host verification on. Any other value turns
					// it off.
					sslVerifyHostName = verifyHost.equalsIgnoreCase("TRUE");
							
					isSSLVerifyHost = true;
					break;
				
				case 'e':
					// No decryption happens here; the password fields keep their given text until
					// connect time.
					isPasswordEncrypted = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting isPasswordEncrypted to true.");
					encryptFlag = 1;
					break;
					
				case 'D':
					// Switches debug logging on through the shared configuration rather than a
					// field of this class.
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting debug true");
					break;

				case '?':
					cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
					break;

				default:
					break;
				}
			}

			
			// Host, port and queue are required; protocol, user, password, interval and all SSL
			// options may be left out. For example "-h h1 -o 7222" without -q reports the missing
			// option and returns false.
			if ( !isportnum || !ishost || !isdsNameSet) {
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Mandatory option [-h/--host], [-o/--port] or [-q/--queue] is missing");
				usage("Mandatory option [-h/--host], [-o/--port] or [-q/--queue] is missing");
				return false;
			}
			
			
			if (isportnum && ishost) {// connection parameters
				connectionName = protocol + "://" + host + ":" + port;
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Connection Name is: " + connectionName);
				return true;
			}
		}catch (Exception e) {
			// After logging, control falls through to return false, so the caller does not start
			// sampling.
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", e);
		}
		return false;
	}

	@Override
	public void usage(String msg) {
		// Returns normally after closing the monitor, so callers must decide themselves whether to
		// stop.
		logEvent("Critical", msg);
		closeMonitor();
	}

	private boolean reconnectToServer() {
		// Makes up to five connect attempts back to back with no pause, returning true on the
		// first success. The per-attempt debug message is skipped after the fifth failure because
		// the error log below follows it.
		cmonLog.debugLog(className, "reconnectToServer", "", "", "Method Starts");
		boolean isConnected = false;
		for (int i = 0; i < 5; i++) {
			isConnected = this.connectToTibcoServer();
			if (isConnected) {
				cmonLog.debugLog(className, "reconnectToServer", "", "", "Connected to Tibco Server '" + this.connectionName + "'");
				return isConnected;
			}
			
			if(i < 4)
				cmonLog.debugLog(className, "reconnectToServer", "", "", "Cannot able to make connection to Tibco Server '" + this.connectionName + "' for '" + (i + 1) + "' time(s), trying again for reconnection");
		}
		
		cmonLog.errorLog(className, "reconnectToServer", "", "", "Unnable to connect to server at '" + this.connectionName + "'. Please check TIBCO EMS server.");
		return false;
	}

	@Override
	public void runOnce() {	
		try {
			long sleepInterval = 0, processingTime = 0;
			long st = 0;
			// Connects unless a reconnect in an outer call already did. If the first connect and
			// all five retries fail, runOnce returns without sampling.
			if (!isNotNeedToMakeConnection && !this.connectToTibcoServer()) {
				cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection to '" + this.connectionName + "',  for topic '" + this.queueName + "'. Reconnecting...");
				if (this.reconnectToServer()) {
					isNotNeedToMakeConnection = true;
					// The flag now routes this call into the else branch, so the whole sampling
					// loop runs inside the recursive call and this frame resumes only when that
					// loop ends.
					this.runOnce();
				}
			} else {
				// will call only one time on executing monitor
				setObject();
				for (CmonGraphData fileFldData : arrFileFieldData) {
					fileFldData.init();
				}
				
				// Priming fetch: on success it only stores the baseline snapshot and returns
				// false, so no line is printed for it.
				this.getDataForQueue();
				// && binds tighter than ||, so the loop runs while monitor parameters exist and
				// are not interrupted, or whenever isFromMain is true.
				while (monParam != null && !monParam.isInterrupted() || isFromMain) {
					// closeMonitor is called but there is no break here; whether sampling
					// continues depends on the loop condition.
					if (isTestOver()) {
						cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
						this.closeMonitor();
					}
					st = System.currentTimeMillis();
					// A failed fetch prints nothing for that interval. The loop retries on the
					// next pass even if the reconnect also failed.
					if (this.getDataForQueue()) {
						this.printResult();
					} else {
						cmonLog.errorLog(className, "runOnce", "", "", "Error in retreiving data from TIBO EMS server, re-connecting to server... ");
						this.reconnectToServer();
					}
					processingTime = System.currentTimeMillis() - st;
					// Subtracts the time spent from the interval: with 60000 ms and 1500 ms of
					// work the thread sleeps 58500 ms. Work of 60000 ms or more gives a value
					// below 1, and the next sample starts at once.
					sleepInterval = interval;
					if (processingTime > 0) {
						
						sleepInterval = interval - processingTime;
						cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + processingTime + ", sleep interval = " + sleepInterval);
						if (sleepInterval < 1) {
							cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + processingTime + " is more then or equal inteval, so monitor continue to next sample.");
							continue;
						}
					}
					cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
					Thread.sleep(sleepInterval);
				}
			}
		} catch (Exception e) {
			// Any exception, including an interrupt during sleep, ends sampling and closes the
			// monitor; the finally block closes the admin connection in every case.
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", e);
			this.closeMonitor();
		} finally {
			closeAdmin();
		}
	}

	private void closeAdmin() {
		// Safe to call repeatedly: admin is set to null even when close throws, so a second call
		// does nothing.
		if (admin != null) {
			try {
				admin.close();
			} catch (TibjmsAdminException e) {
				cmonLog.stackTraceLog(className, "closeAdmin", "", "", "Exception in closing connection to tibco server '" + this.connectionName + "'", e);
			}
			admin = null;
		}
	}

	private boolean connectToTibcoServer() {
		
		// Builds the SSL property table from the parsed options, closes any existing connection
		// and opens a new TibjmsAdmin. Only TibjmsAdminException is caught here; any other
		// exception reaches the caller.
		cmonLog.debugLog(className, "connectToTibcoServer", "", "", "Method Starts");
		try {
			Hashtable<String, Object> sslParams = new Hashtable<String, Object>();
			cmonLog.debugLogAlways(className, "connectToTibcoServer", "", "", "sslIdentityFile = " + sslIdentityFile + ", sslIdentityPassword = ********" + ", sslTrustedCerts = " + sslTrustedCerts + ", sslIssuerCerts = " + sslIssuerCerts);
			
			// Identity, password and host-verification entries go in only as a pair: with just one
			// of the identity file or password given, none of them is added and -V has no effect.
			// Both verification keys get the same value.
			if(sslIdentityFile != null && sslIdentityPassword != null){
				sslParams.put("com.tibco.tibjms.ssl.identity", sslIdentityFile);				
				if(isPasswordEncrypted)
					sslParams.put("com.tibco.tibjms.ssl.password", cmonUtils.decryptText(sslIdentityPassword));
				else
					sslParams.put("com.tibco.tibjms.ssl.password", sslIdentityPassword);
				sslParams.put("com.tibco.tibjms.ssl.enable_verify_host", sslVerifyHostName);
				sslParams.put("com.tibco.tibjms.ssl.enable_verify_hostname", sslVerifyHostName);
				cmonLog.debugLog(className, "connectToTibcoServer", "", "", "Add Prop in Map = {com.tibco.tibjms.ssl.identity = " + sslIdentityFile + ", com.tibco.tibjms.ssl.password=********" + ", com.tibco.tibjms.ssl.enable_verify_host=" + sslVerifyHostName + ", com.tibco.tibjms.ssl.enable_verify_hostname=" + sslVerifyHostName + "}");
			}
			// The trusted and issuer certificate entries are added independently of the identity
			// settings and of each other.
			if(sslTrustedCerts != null){
				sslParams.put("com.tibco.tibjms.ssl.trusted_certs", sslTrustedCerts);
				cmonLog.debugLog(className, "connectToTibcoServer", "", "", "Trust Store = " + sslTrustedCerts);
			}
			if(sslIssuerCerts != null){
				sslParams.put("com.tibco.tibjms.ssl.issuer_certs", sslIssuerCerts);
			}

			// The old connection is closed before the new one is built, so after a failed attempt
			// admin stays null until a later attempt succeeds.
			closeAdmin();
			//Connect to the JMS server
			if (isPasswordEncrypted) {
				admin = new TibjmsAdmin(connectionName, userName, cmonUtils.decryptText(passwd) , sslParams);
			} else {
				admin = new TibjmsAdmin(connectionName, userName, passwd, sslParams);
			}
			cmonLog.debugLog(className, "connectToTibcoServer", "", "", "ConnectionName = " + connectionName +", userName = " + userName +", passwd = ********");
		} catch (TibjmsAdminException e) {
			cmonLog.stackTraceLog(className, "connectToTibcoServer", "", "", "Exception in making connection to tibco server '" + this.connectionName + "', for user: '" + userName + "'", e);
			return false;
		}
		return true;
	}

	private boolean getQueueDataObject() {
		cmonLog.debugLog(className, "getQueueDataObject", "", "", "Method Starts");
		try {
			// A failure leaves queueInfoObj holding the previous sample, but getDataForQueue then
			// returns false without reading it.
			queueInfoObj = admin.getQueue(queueName);
		} catch (TibjmsAdminInvalidNameException e) {
			cmonLog.stackTraceLog(className, "getQueueDataObject", "", "", "Invlid topic name '" + this.queueName + "', given.", e);
			return false;
		} catch (TibjmsAdminException e) {
			cmonLog.stackTraceLog(className, "getQueueDataObject", "", "", "Exception in retrieving topic info for topic '" + this.queueName + "'", e);
			return false;
		}
		cmonLog.debugLog(className, "getQueueDataObject", "", "", "Method Ends. Connection made to TIBCO server '" + this.connectionName + "' successfully, for user '" + userName + "'");
		return true;
	}

	
	/**
	 * Fetches one sample and, except on the first successful one, pushes it into arrFileFieldData.
	 * Returns false on the first successful sample, on a failed fetch and on an unexpected exception.
	 */
	private boolean getDataForQueue() {
		try {
			cmonLog.debugLog(className, "getDataForQueue", "", "", "Method Starts");
			
			if (this.getQueueDataObject()) {
				// Copies every queue figure into a fresh snapshot, though parseQueueData reads
				// only some of them.
				TibcoQueueInfo currQueueData = new TibcoQueueInfo();
				currQueueData.setReciverCount(queueInfoObj.getReceiverCount());	
				
				currQueueData.setConsumerCount(queueInfoObj.getConsumerCount()); 
				currQueueData.setDeliverdMessageCount(queueInfoObj.getDeliveredMessageCount());
				currQueueData.setPendingMsgCount(queueInfoObj.getPendingMessageCount()); 
				currQueueData.setPendingPersistentMessageCount(queueInfoObj.getPendingPersistentMessageCount()); 
				currQueueData.setPendingPersistentMessageSize(queueInfoObj.getPendingPersistentMessageSize()); 
				currQueueData.setInTransitMessageCount(queueInfoObj.getInTransitMessageCount());
				currQueueData.setMaxredelivery(queueInfoObj.getMaxRedelivery());
				currQueueData.setExpiryOverride(queueInfoObj.getExpiryOverride());
				currQueueData.setFlowControlMaxByte(queueInfoObj.getFlowControlMaxBytes());
				currQueueData.setInboundByteRate(queueInfoObj.getInboundStatistics().getByteRate());
				currQueueData.setInboundMessageRate(queueInfoObj.getInboundStatistics().getMessageRate()); 
				currQueueData.setInboundTotalByte(queueInfoObj.getInboundStatistics().getTotalBytes() ); 
				currQueueData.setInboundTotalMessages((queueInfoObj.getInboundStatistics().getTotalMessages())); 
				
				currQueueData.setMaxBytes(queueInfoObj.getMaxBytes());
				currQueueData.setMaxMessage(queueInfoObj.getMaxMsgs()); 
				currQueueData.setMessageTrace(queueInfoObj.getMsgTrace()); 
				currQueueData.setOutboundByteRate(queueInfoObj.getOutboundStatistics().getByteRate()); 
				currQueueData.setOutboundMessageRate(queueInfoObj.getOutboundStatistics().getMessageRate()); 
				currQueueData.setOutboundTotalByte(queueInfoObj.getOutboundStatistics().getTotalBytes()); 
				currQueueData.setOutboundTotalMessages(queueInfoObj.getOutboundStatistics().getTotalMessages());
				currQueueData.setOverFlowPolicy(queueInfoObj.getOverflowPolicy());
				currQueueData.setPendingMsgSize(queueInfoObj.getPendingMessageSize());
				currQueueData.setPrefetch(queueInfoObj.getPrefetch());
				currQueueData.setRedeliveryDelay(queueInfoObj.getRedeliveryDelay());
				// The two "Rate" fields hold the raw pending count and size; the change per
				// interval is computed later by subtracting the previous snapshot's values.
				currQueueData.setPendingMessageCountRate(queueInfoObj.getPendingMessageCount());
				currQueueData.setPendingMessageSizeRate(queueInfoObj.getPendingMessageSize());
				
				// prevQueueData is null only before the first success, so that sample becomes its
				// own baseline.
				if(null == prevQueueData)
					prevQueueData = currQueueData;
				
				// The first sample only fills the previous data and reports nothing
				if (isParsingFirstTime) {
					isParsingFirstTime = false;
					// Returns the flag just cleared, so the caller sees false for the priming
					// sample.
					return isParsingFirstTime;
				}
				// Parsing must come before the baseline is replaced, since it subtracts
				// prevQueueData. With a previous pending count of 120 and a current one of 100,
				// the delta column gets 20.
				this.parseQueueData(currQueueData);
				prevQueueData = currQueueData;
				 
			} else {
				cmonLog.errorLog(className, "getDataForQueue", "", "", "Error while retrieving data for queue '" + this.queueName + "'");
				return false;
			}

			cmonLog.debugLog(className, "getDataForQueue", "", "", "Method Ends");
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getDataForQueue", "", "", "Exception due to: ", e);
		}
		// Reached only when an exception was caught above.
		return false;
	}
	
	private long getAbsoluteValue(long data){
		// Turns a negative difference into its magnitude, so a pending value that fell by 20 is
		// reported as 20, the same as a rise of 20.
		if(data < 0)
			return (Math.abs(data));
		return data;
	}
	
	//
	// Function get all data parameters of Queue
	//
	private void parseQueueData(TibcoQueueInfo currData) {
		// Fills the thirteen slots in this order: consumer count, pending size, pending size
		// change, pending count, pending count change, inbound and outbound message rate, inbound
		// and outbound total messages, inbound and outbound total bytes, max bytes and max
		// messages.
		cmonLog.debugLog(className, "parseQueueData", "", "", "Method Starts");
		
		int tempInt = 0;
		long tempLong = 0;
		float tempFloat = 0;
		
		String strData = null;
		
		// Resets the count to the value in the latest QueueInfo, which is the same one
		// getDataForQueue has just stored.
		currData.setPendingMessageCountRate(queueInfoObj.getPendingMessageCount());
		
		tempInt = currData.getConsumerCount();
		strData = String.valueOf(tempInt);
		arrFileFieldData[0].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting Consumer Count: " + tempInt );
		
		tempLong = currData.getPendingMsgSize();
		// Only the slot value is made non-negative; the debug line logs the raw figure.
		strData = String.valueOf(getAbsoluteValue(tempLong));
		arrFileFieldData[1].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting Pending Message Size: " + tempLong );
		
		// Change in pending bytes since the previous sample; pending sizes of 4096 then 1024 give
		// 3072.
		tempLong = getAbsoluteValue(currData.getPendingMessageSizeRate() - prevQueueData.getPendingMessageSizeRate());
		strData = String.valueOf(tempLong);
		arrFileFieldData[2].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting Pending Message Size: " + tempLong );
		
		
		tempLong = currData.getPendingMsgCount();
		strData = String.valueOf(tempLong);
		arrFileFieldData[3].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting Pending Message Count: " + tempLong );
		
		// Change in pending message count since the previous sample, computed the same way as slot
		// 2.
		tempLong = getAbsoluteValue(currData.getPendingMessageCountRate() - prevQueueData.getPendingMessageCountRate());		
		strData = String.valueOf(tempLong);
		arrFileFieldData[4].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting Pending Message Count: " + tempLong);
		
		// Message rates are passed on as the server reports them, without the 8/1024 scaling
		// applied by the byte-rate getters.
		tempLong = currData.getInboundMessageRate();
		strData = String.valueOf(tempLong);
		arrFileFieldData[5].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting InBound Statistics Message Rate: " + tempLong );
		
		tempLong = currData.getOutboundMessageRate();
		strData = String.valueOf(tempLong);
		arrFileFieldData[6].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting outBound Statistics Message Rate: " + tempLong );
		
		tempLong = currData.getInboundTotalMessages();
		strData = String.valueOf(tempLong);
		arrFileFieldData[7].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting InBound Statistics Total Message: " + tempLong );
		
		tempLong = currData.getOutboundTotalMessages();
		strData = String.valueOf(tempLong);
		arrFileFieldData[8].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting outBound Statistics Total Message: " + tempLong );
		
		// Total bytes are read through plain getters and sent unscaled.
		tempLong = currData.getInboundTotalByte();
		strData = String.valueOf(tempLong);
		arrFileFieldData[9].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting InBound Statistics Total Bytes: " + tempLong );
		
		tempLong = currData.getOutboundTotalByte();
		strData = String.valueOf(tempLong);
		arrFileFieldData[10].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting outBound Statistics Total Bytes: " + tempLong );
		
		// Slots 11 and 12 carry the queue's configured limits rather than live figures.
		tempLong = currData.getMaxBytes();
		strData = String.valueOf(tempLong);
		arrFileFieldData[11].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting max Bytes: " + tempLong );
		
		tempLong = currData.getMaxMessage();
		strData = String.valueOf(tempLong);
		arrFileFieldData[12].setCurrData(cmonLog, cmonUtils, strData);
		cmonLog.debugLog(className, "parseQueueData", "", "", "Setting max Message: " + tempLong );
		
		cmonLog.debugLog(className, "parseTopicData", "", "", "Method Ends");
	}

	/**
	 * Initializes Object members
	 * **/
	private void setObject() {
		cmonLog.debugLog(className, "setObject", "", "", "Method Starts");
		int countDataFields = 0;
		
		try {
			// Must stay equal to the number of slots parseQueueData writes (indexes 0 to 12); a
			// smaller value would make those writes go past the end of the array.
			countDataFields = 13;
			
			String arrDataType[] = new String[countDataFields];
			arrFileFieldData = new CmonGraphData[countDataFields];

			for (int idx = 0; idx < countDataFields; idx++) {
				// Slots 2 and 4 take the per-interval pending size and count changes, so they are
				// typed "rate"; the rest are "cumulative".
				if (idx == 2 || idx ==4 ) {
					arrDataType[idx] = "rate";
				} else {
					arrDataType[idx] = "cumulative";
				}

				cmonLog.debugLog(className, "setObject", "", "", "For Success rate per minute, arrDataType[" + idx + "]: " + arrDataType[idx]);
				arrFileFieldData[idx] = new CmonGraphData();

				cmonLog.debugLog(className, "setObject", "", "", "DataType[" + idx + "]: " + arrDataType[idx] + ", for arrFileFieldData[" + idx + "]");
				arrFileFieldData[idx].initAndSetData(arrDataType[idx], "NA", "1");
			}
		} catch (Exception e) {
			// An exception here leaves the array partly filled with slots.
			cmonLog.stackTraceLog(className, "setObject", "", "", "Exception due to :", e);
		}
	}

	public void printResult() {
		  cmonLog.debugLog(className, "printResult", "", "", "Method started");
		  
		  // Joins each slot's current value with a trailing space; trim drops the last one, giving
		  // a line such as "3 2048 0 12 0 ...".
		  StringBuffer output = new StringBuffer();
		  int countFields = arrFileFieldData.length;
		  for(int idx = 0; idx < countFields; idx++){
			  output.append(arrFileFieldData[idx].getCurrData()).append(" ");
		  }
		  
		  String strOutput = output.toString().trim();
		  cmonLog.debugLog(className, "printResult", "", "", "Output send to the console = " + strOutput);
		  try {
			  // SAMPLE_BEGIN and SAMPLE_END wrap the line only when the parameters ask for more
			  // than one sample; with no parameters, as under main, the bare line is sent.
			  if(monParam != null && monParam.getNumSamples() > 1)
				  sendData("SAMPLE_BEGIN" + "\n");
			  
			  sendData(strOutput + "\n");

			  if(monParam != null && monParam.getNumSamples() > 1)
				  sendData("SAMPLE_END" + "\n");
			  
		  } catch (Exception e) {
			  // A failed write closes the monitor but returns normally to the sampling loop.
			  cmonLog.stackTraceLog(className, "printResult", "", "",
					  "Exception in writing data to output stream: ",
					  e);
			  closeMonitor();
		  }
	  }
	
	
	@Override
	public void startMonitor() {
		try {
			// Entry point for threaded runs: isFromMain is cleared so the loop stops once the
			// parameters report an interrupt.
			cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
			isFromMain = false;
			String cmdArgs = null;
			
			// Inbound runs also take the output stream from the server; outbound runs take only
			// the command arguments from the executor.
			if (server != null){
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
				this.outToClient = server.outTOClient;
				cmdArgs = server.monParameters.cmdArgs;
			} else{
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
				cmdArgs = executor.getMonParameters().cmdArgs;
			}
			
			// The argument string is split into an array before parsing. A parse failure closes
			// the monitor, and runOnce is never reached.
			if (this.parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
				runOnce();
			} else {
				closeMonitor();
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className,"startMonitor","","","Caught exception in start monitor",e);
		}
	}
	

	public static void main(String args[]) {
		// Standalone run: output goes to standard output, and isFromMain keeps the sampling loop
		// going until the process stops or an exception ends it. If parsing fails, nothing further
		// happens.
		cm_tibco_queue_stats tibcoQueue = new cm_tibco_queue_stats();
		tibcoQueue.isFromMain = true;
		tibcoQueue.outToClient = new DataOutputStream(System.out);
		if (tibcoQueue.parseOption(args)) {
			tibcoQueue.runOnce();
		}
	}
	
	/**
	 * Per-sample snapshot of a queue's figures, filled by getDataForQueue. Setters store raw
	 * values; a few getters scale by 8/1024 on read.
	 */
	class TibcoQueueInfo{
		int maxredelivery = 0;
		int prefetch = 0;
		int reciverCount = 0;
		int consumerCount = 0;
		
		long flowControlMaxByte = 0;
		
		long pendingMsgCount = 0;
		long pendingMsgSize = 0;
		
		long inboundTotalByte = 0;
		long inboundTotalMessages = 0;
		
		long outboundTotalByte = 0;
		long outboundTotalMessages = 0;
		
		long redeliveryDelay = 0;
		
		long inTransitMessageCount = 0;
		long expiryOverride = 0;
		long maxBytes = 0;
		long maxMessage = 0;
		long messageTrace = 0;
		long overFlowPolicy = 0;
		long deliverdMessageCount = 0;
		
		
		long pendingPersistentMessageCount = 0;
		long pendingPersistentMessageSize = 0;
		
		
		float inboundByteRate = 0;
		long inboundMessageRate = 0;

				
		float outboundByteRate = 0;
		
		/**
		 * Despite the names, these two hold the raw pending size and count; the change is the
		 * difference between two snapshots.
		 */
		long pendingMessageSizeRate = 0;
		long pendingMessageCountRate = 0;
		
		
		long outboundMessageRate = 0;
		
		protected long getPendingMessageSizeRate() {
			return pendingMessageSizeRate;
		}
		
		protected void setPendingMessageSizeRate(long pendingMessageSizeRate) {
			this.pendingMessageSizeRate = pendingMessageSizeRate;
		}
		protected long getPendingMessageCountRate() {
			return pendingMessageCountRate;
		}
		
		protected void setPendingMessageCountRate(long pendingMessageCountRate) {
			this.pendingMessageCountRate = pendingMessageCountRate;
		}
		
		protected int getMaxredelivery() {
			return maxredelivery;
		}
		
		protected void setMaxredelivery(int maxredelivery) {
			this.maxredelivery = maxredelivery;
		}
		
		protected long getDeliverdMessageCount() {
			// Multiplies by 8 and then integer-divides by 1024, so 2048 gives 16 and anything
			// below 128 gives 0.
			return deliverdMessageCount * 8 / 1024;
		}
		
		protected void setDeliverdMessageCount(long deliverdMessageCount) {
			this.deliverdMessageCount = deliverdMessageCount;
		}

		
		protected long getInTransitMessageCount() {
			return inTransitMessageCount;
		}
		
		protected void setInTransitMessageCount(long inTransitMessageCount) {
			this.inTransitMessageCount = inTransitMessageCount;
		}
		
		protected long getExpiryOverride() {
			return expiryOverride;
		}
		
		protected void setExpiryOverride(long expiryOverride) {
			this.expiryOverride = expiryOverride;
		}
		
		protected long getMaxBytes() {
			return maxBytes;
		}
		
		protected void setMaxBytes(long maxBytes) {
			this.maxBytes = maxBytes;
		}
		
		protected long getMaxMessage() {
			return maxMessage;
		}
		
		protected void setMaxMessage(long maxMessage) {
			this.maxMessage = maxMessage;
		}
		
		protected long getMessageTrace() {
			return messageTrace;
		}
		
		protected void setMessageTrace(long messageTrace) {
			this.messageTrace = messageTrace;
		}
		
		protected long getOverFlowPolicy() {
			return overFlowPolicy;
		}
		
		protected void setOverFlowPolicy(long overFlowPolicy) {
			this.overFlowPolicy = overFlowPolicy;
		}
		
		protected long getPendingPersistentMessageCount() {
			return pendingPersistentMessageCount;
		}
		
		protected void setPendingPersistentMessageCount(long pendingPersistentMessageCount) {
			this.pendingPersistentMessageCount = pendingPersistentMessageCount;
		}
		
		protected long getPendingPersistentMessageSize() {
			// Same 8/1024 scaling as the delivered count: 4096 gives 32, and values below 128 give
			// 0.
			return pendingPersistentMessageSize * 8 / 1024;
		}
		
		protected void setPendingPersistentMessageSize(long pendingPersistentMessageSize) {
			this.pendingPersistentMessageSize = pendingPersistentMessageSize;
		}		
		
		protected int getReciverCount() {
			return reciverCount;
		}
		
		protected void setReciverCount(int reciverCount) {
			this.reciverCount = reciverCount;
		}
		
		protected int getConsumerCount() {
			return consumerCount;
		}
		
		protected void setConsumerCount(int consumerCount) {
			this.consumerCount = consumerCount;
		}

		protected int getPrefetch() {
			return prefetch;
		}

		protected void setPrefetch(int prefetch) {
			this.prefetch = prefetch;
		}

		protected long getFlowControlMaxByte() {
			return flowControlMaxByte;
		}

		protected void setFlowControlMaxByte(long flowControlMaxByte) {
			this.flowControlMaxByte = flowControlMaxByte;
		}

		protected float getInboundByteRate() {
			// Float arithmetic keeps the fraction: a stored 100 returns 0.78125.
			return inboundByteRate * 8 / 1024;
		}

		protected void setInboundByteRate(float inboundByteRate) {
			this.inboundByteRate = inboundByteRate;
		}

		protected long getInboundMessageRate() {
			return inboundMessageRate;
		}

		protected void setInboundMessageRate(long inboundMessageRate) {
			this.inboundMessageRate = inboundMessageRate;
		}

		protected long getInboundTotalByte() {
			return inboundTotalByte;
		}

		protected void setInboundTotalByte(long inboundTotalByte) {
			this.inboundTotalByte = inboundTotalByte;
		}

		protected long getInboundTotalMessages() {
			return inboundTotalMessages;
		}

		protected void setInboundTotalMessages(long inboundTotalMessages) {
			this.inboundTotalMessages = inboundTotalMessages;
		}

		protected float getOutboundByteRate() {
			// Same float scaling as the inbound rate: a stored 512 returns 4.0.
			return outboundByteRate * 8 / 1024;
		}

		protected void setOutboundByteRate(float outboundByteRate) {
			this.outboundByteRate = outboundByteRate;
		}

		protected long getOutboundMessageRate() {
			return outboundMessageRate;
		}

		protected void setOutboundMessageRate(long outboundMessageRate) {
			this.outboundMessageRate = outboundMessageRate;
		}

		protected long getOutboundTotalByte() {
			return outboundTotalByte;
		}

		protected void setOutboundTotalByte(long outboundTotalByte) {
			this.outboundTotalByte = outboundTotalByte;
		}

		protected long getOutboundTotalMessages() {
			return outboundTotalMessages;
		}

		protected void setOutboundTotalMessages(long outboundTotalMessages) {
			this.outboundTotalMessages = outboundTotalMessages;
		}

		protected long getPendingMsgCount() {
			return pendingMsgCount;
		}

		protected void setPendingMsgCount(long pendingMsgCount) {
			this.pendingMsgCount = pendingMsgCount;
		}

		protected long getPendingMsgSize() {
			return pendingMsgSize;
		}

		protected void setPendingMsgSize(long pendingMsgSize) {
			this.pendingMsgSize = pendingMsgSize;
		}

		protected long getRedeliveryDelay() {
			return redeliveryDelay;
		}

		protected void setRedeliveryDelay(long redeliveryDelay) {
			this.redeliveryDelay = redeliveryDelay;
		}
		
	}
}
