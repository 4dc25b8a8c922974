/*
 * Polls one TIBCO EMS topic through the TibjmsAdmin API and writes its statistics as one line of
 * 19 space-separated values per sample to the monitor output stream. Two entry points lead in.
 * main reads command-line arguments and writes to standard output. startMonitor takes its
 * arguments, and for inbound runs its stream, from a Server or a MonitorExecutor. Both call
 * parseOption, which fills the connection, credential, SSL and topic fields, and then runOnce,
 * which connects, creates the CmonGraphData slots and loops getDataForTopic, parseTopicData and
 * printResult once per interval. The admin connection, the slot array and the first-sample flag
 * are instance state shared across these calls, and runOnce closes the connection when it leaves.
 */
package com.dorrerio.monitoring.tibco;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;
import com.tibco.tibjms.admin.TibjmsAdminInvalidNameException;
import com.tibco.tibjms.admin.TopicInfo;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.Hashtable;

import monitor.common.CmonGraphData;

/**
 * This monitor is used for retrieving topic related stats
 */
public class cm_tibco_topic_stats extends cm_generic_monitor
{
	/*
	 * Command Line options
	 */
	private String connectionName = null;
  /**
   * Set only in parseOption after decodeArgument. With -e/--isEncryptPwd, passwd is run through
   * cmonUtils.decryptText at connect time. If the option is absent it stays null and is passed to
   * TibjmsAdmin as null.
   */
  private String userName = null;
  private String passwd = null;
  /**
   * Mandatory. It is looked up again on every sample, so a topic removed on the server shows up as
   * a failed sample rather than a stale value.
   */
  private String topicName = null;
  /**
   * The identity file and its password are sent to the server only when both are set. The trusted
   * and issuer certificate paths are each sent on their own when non-null.
   */
  String sslIdentityFile = null;
  String sslIdentityPassword = null;
  String sslTrustedCerts = null;
  String sslIssuerCerts = null;
  /**
   * Defaults to true, so host verification stays on unless -V/--isSSLVerifyHost gives a value
   * other than "true".
   */
  boolean 	sslVerifyHostName = true;

	/**
	 * This flag tells whether this is first sample for which monitor parsing and processing is taking place
	 */
	private boolean isParsingFirstTime = true;
	
	/**
	 * This flag tells whether not to make connection again, in case make connection to tibco is success in very first sample
	 */
	private boolean isNotNeedToMakeConnection= false;
	
	/*
	 * This arrray contains data as per header file for all the filed
	 */
	private CmonGraphData[] arrFileFieldData = null;

	/**
	 * This is the object of Tibco Admin using which we can make connection to tibco server
	 */
	private TibjmsAdmin admin = null;
	
	/**
	 * This is the object of topic info we get from Data Object and used for fetching data for corresponding topic
	 */
	private TopicInfo topicInfoObj = null;
	
	/**
	 * This flag tells whether given password is encrypted or NOT
	 */
	private boolean isPasswordEncrypted = false;
	
	/**
	 * This Object of monParameter, to get test run, partition id
	 */
	private MonParameters monParam = null;
	
	/**
	 * This is constructor used when monitor is run from main.
	 */
	public cm_tibco_topic_stats()
	{
		// Standalone constructor: with no server or executor, monParam stays null, and the
		// sampling loop in runOnce keeps running only because main sets isFromMain.
		super();
		className = "cm_tibco_topic_stats";
		this.debugLogfileName = "cm_tibco_topic_stats_debug";
		this.errorLogfileName = "cm_tibco_topic_stats_error";
		configureLogsAndParam(null);
	}

	/**
	 * This constructor is invoked when monitor is run as thread (In Inbound Monitors).
	 * @param server
	 */
	public cm_tibco_topic_stats(Server server)
	{
		super();
		className = "cm_tibco_topic_stats";
		this.debugLogfileName = "cm_tibco_topic_stats_debug";
		this.errorLogfileName = "cm_tibco_topic_stats_error";
		// startMonitor later reads the output stream and the argument string from this server.
		// monParam feeds the loop's interrupt check and the sample markers in printResult.
		this.server = server;
		monParam = server.monParameters;
		configureLogsAndParam(server.monParameters);
	}
	
	/**
	 * This constructor is invoked when monitor is run through a monitor executor (Outbound Monitors).
	 * @param executor
	 */
	public cm_tibco_topic_stats(MonitorExecutor executor)
	{
		super();
		className = "cm_tibco_topic_stats";
		this.debugLogfileName = "cm_tibco_topic_stats_debug";
		this.errorLogfileName = "cm_tibco_topic_stats_error";
		// startMonitor reads only the argument string from the executor. No output stream is taken
		// from it in this class.
		this.executor = executor;
		monParam = executor.getMonParameters();
		configureLogsAndParam(executor.getMonParameters());
	
	}
  	
  /**
   * Parses the monitor options and builds the connection name from protocol, host and port.
   * @return false if a mandatory option is missing, else true
   */
	@Override
	public boolean parseOption(String[] args)
	{
		// Each flag records that an option was seen and is handed to getAndCheckOptArg with that
		// option. Only the host, port and topic flags decide the method's result.
		boolean protocolPresent = false;
		boolean hostPresent = false;
		boolean portPresent = false;
		boolean uNamePresent = false;
		boolean passwdPresent = false;
		boolean topicNamePresent = false;
		boolean intervalPresent = false;
		boolean sslIdentityFilePresent = false;
		boolean sslIdentityPasswordPresent = false;
		boolean sslTrustedCertsPresent = false;
		boolean sslIssuerCertsPresent = false;
		boolean sslVerifyHostNamePresent = false;
		
		int opt = 0;

		// Port stays 0 and host stays null until their options parse. Protocol falls back to "tcp"
		// when -x/--protocol is not given.
		int tibcoPortNum = 0;
		String tibcoHostName = null;
		String protocol = "tcp";

		try
		{
			//Indexed by long name
      final LongOpt[] longopts = new LongOpt[14];
      // Each long name maps to the same character as its short form in the option string below, so
      // --host and -h reach the same case. In that string, letters followed by ':' take an
      // argument, and D and e are bare flags.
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
      longopts[11] = new LongOpt("topic", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[12] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[13] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			
      Getopt gopt = new Getopt(className, args, "x:h:o:u:p:t:i:I:P:T:C:V:De", longopts);
      
      gopt.setOpterr(false); // Avoid error msg printing in default stream

			// One buffer collects decoding errors for both the user name and the password. Text in
			// it after either decode ends the run through showEventsAndExit.
			StringBuffer errBuf = new StringBuffer();
			
			while ((opt = gopt.getopt()) != -1)
			{
				switch (opt)
				{
          
					case 'x': // Protocol Name will be used later

						protocol = getAndCheckOptArg(protocolPresent, opt, gopt);
						cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting protocolName = " + protocol);
						protocolPresent = true;
						break;

					case 'h':

						String strTibcoHostName = getAndCheckOptArg(hostPresent, opt, gopt);
						tibcoHostName = strTibcoHostName;
						cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting hostName = " + tibcoHostName);
						hostPresent = true;
						break;

					case 'o':
						
						// A port that does not parse as an integer, such as "72x2", is logged and
						// leaves portPresent false. The mandatory check below then fails and
						// parseOption returns false.
						String strPortNum = getAndCheckOptArg(portPresent, opt, gopt);
						cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting strPortNum = " + strPortNum);
						try
						{
							tibcoPortNum = Integer.parseInt(strPortNum);
							portPresent = true;
						} catch(NumberFormatException e)
						{
							cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Exception while converting port into integer", e);
						}
						break;

					case 'u':

						userName = getAndCheckOptArg(uNamePresent, opt, gopt);
						cmonLog.debugLogAlways(this.className, "parseOption", "", "", "User Name = " + userName);
            
            // decode the user name option here
            userName = cmonUtils.decodeArgument("userName", userName, false, errBuf);
            if(errBuf.length() > 0)
            {
              cmonUtils.showEventsAndExit("Error in doecode user name ", null, "Major", "Get the error - " + errBuf.toString());
            }
            cmonLog.debugLog(this.className, "parseOption", "", "", "the after decoding, user name - " + userName);              
            
						uNamePresent = true;
						break;

					case 'p':

						passwd = getAndCheckOptArg(passwdPresent, opt, gopt);
						cmonLog.debugLog(this.className, "parseOption", "", "", "Password =  ****");
            
            // decode the password option here
            passwd = cmonUtils.decodeArgument("passwd", passwd, false, errBuf);
            if(errBuf.length() > 0)
            {
              cmonUtils.showEventsAndExit("Error in doecode Password ", null, "Major", "Get the error - " + errBuf.toString());
            }
           
            cmonLog.debugLog(this.className, "parseOption", "", "", "the after decoding, password - ****");
						passwdPresent = true;
						break;

					case 't':

						topicName = getAndCheckOptArg(topicNamePresent, opt, gopt);
						cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting topicName = " + topicName);
						topicNamePresent = true;
						break;

					case 'i':

						String strInterval = getAndCheckOptArg(intervalPresent, opt, gopt);
						cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting interval = " + strInterval);
						intervalPresent = true;

						// ValidateInterval turns the text into the interval field, which the class
						// treats as milliseconds: the log line divides it by 1000, and
						// Thread.sleep receives it directly.
						interval = cmonUtils.ValidateInterval(strInterval);
						cmonLog.debugLog(this.className, "parseOption", "", "", "Final  interval = " + interval / 1000 + " Seconds");
						break;

          case 'I':
            sslIdentityFile = getAndCheckOptArg(sslIdentityFilePresent, opt, gopt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting sslIdentityFile = " + sslIdentityFile);
            sslIdentityFilePresent = true;
            break;
            
          case 'P':
            sslIdentityPassword = getAndCheckOptArg(sslIdentityPasswordPresent, opt, gopt);
            cmonLog.debugLog(this.className, "parseOption", "", "", "Setting sslIdentityPassword = ****");
            sslIdentityPasswordPresent = true;
            break;

          case 'T':
            sslTrustedCerts  = getAndCheckOptArg(sslTrustedCertsPresent, opt, gopt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting sslTrustedCerts = " + sslTrustedCerts);
            sslTrustedCertsPresent = true;
            break;

          case 'C':
            sslIssuerCerts = getAndCheckOptArg(sslIssuerCertsPresent, opt, gopt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting sslIssuerCerts = " + sslIssuerCerts);
            sslIssuerCertsPresent = true;
            break;

          case 'V':
            String strVerifyHost = getAndCheckOptArg(sslVerifyHostNamePresent, opt, gopt);
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting sslVerifyHost = " + strVerifyHost);
    				
            // Only "true" in any letter case keeps host verification on. Any other value turns it
            // off.
            sslVerifyHostName = strVerifyHost.equalsIgnoreCase("TRUE");
            
            sslVerifyHostNamePresent = true;
            break;
            
          case 'D':// for debug logs

            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting debug true");
            break;
            
          // Only sets a flag. Decryption of both the login password and the SSL identity password
          // happens later, in connectToTibcoServer.
          case 'e' :
				  	  isPasswordEncrypted = true;
				  	  cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting isPasswordEncrypted to true.");
				  	  break;
          
					// With opterr off, Getopt reports unknown options as '?'. They are logged and
					// skipped instead of failing the parse.
					case '?':// for invalid argument
						cmonLog.debugLog(this.className, "parseOption", "", "", "Ignoring invalid option = " + (char) gopt.getOptopt());
						break;
					default:
						break;
				}
			}

			// Port counts as present only if it parsed. If any of the three is missing, usage logs
			// a Critical event and closes the monitor, and the false result keeps both callers
			// from reaching runOnce.
			if (!(portPresent && hostPresent && topicNamePresent))
			{
				cmonLog.debugLog(this.className, "parseOption", "", "", "Mandatory option [-h/--host], [-o/--port] or [-t/--topic] is missing");

				usage("Mandatory option [-h/--host], [-o/--port] or [-t/--topic] is missing");

				return false;
			}

			if(portPresent && hostPresent)
			{
				this.connectionName = protocol + "://" + tibcoHostName + ":" + tibcoPortNum;
				cmonLog.debugLog(this.className, "parseOption", "", "", "Connection Name is: " + this.connectionName);
			}

		} catch (Exception e)
		{
			cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Exception due to: ", e);
		}
		return true;
	}

	@Override
	public void usage(String errorMessage)
	{
		// In this class it is reached only from the mandatory-option check in parseOption.
		logEvent("Critical", errorMessage);
		closeMonitor();
	}
	
	/**
	 * Calls connectToTibcoServer up to five times. It sleeps one interval after each of the first
	 * four failures but not after the fifth, so the worst case waits four intervals before
	 * returning false. An interrupt during a sleep is logged, and the next attempt starts at once.
	 */
	private boolean reconnectToServer()
	{
		cmonLog.debugLog(this.className, "reconnectToServer", "", "", "Method Starts");
		for(int i = 0; i < 5; i++)
		{
			if(connectToTibcoServer())
			{
				cmonLog.debugLog(this.className, "reconnectToServer", "", "", "Connected to Tibco Server '" + this.connectionName + "'");
				return true;
			}else
			{
				if(i < 4)
				{
					cmonLog.debugLog(this.className, "reconnectToServer", "", "", "Cannot able to make connection to Tibco Server '" + this.connectionName + "' for '" + (i + 1) + "' time(s), trying again for reconnection");
					try
					{
						cmonLog.debugLog(this.className, "reconnectToServer", "", "", "Thread sleeping for = " + this.interval);
						Thread.sleep(this.interval);
					}catch (InterruptedException e)
					{
						cmonLog.stackTraceLog(this.className, "reconnectToServer", "", "", "Exception due to: ", e);
					}
				}
			}
		}		
		cmonLog.errorLog(this.className, "reconnectToServer", "", "", "Unnable to connect to server at '" + this.connectionName + "'. Please check TIBCO EMS server.");
		return false;
	}

	/**
	 * this method is invoked every time for fetching data
	 */
	@Override
	public void runOnce()
	{
		// Runs the whole life of a monitor: connect, set up the slots, prime the first sample,
		// then sample until stopped. The connection is always released in the finally block.
		try
		{
			// The short-circuit matters. On the recursive call made after a successful reconnect,
			// the flag is true, so the admin created by reconnectToServer is reused instead of
			// connecting again.
			if(isNotNeedToMakeConnection || connectToTibcoServer())
			{
				// Next, setObject must build arrFileFieldData before init and before
				// parseTopicData writes into it by position. The following getDataForTopic call
				// only clears isParsingFirstTime: it fills no slots, and its result is ignored.
				cmonLog.debugLog(this.className, "runOnce", "", "", "Connection created to TIBCO server.");
	
				// Create the CmonGraphData objects for all the fields
				setObject();
				
				//initialize these object using init method
				for (CmonGraphData cgdObj: arrFileFieldData)
					cgdObj.init();
	
				//Retrieve Data for Topic in first Samples.
				getDataForTopic();
				// From main, monParam is null and isFromMain keeps the loop going. In threaded
				// runs the loop stops once monParam reports an interrupt.
				while(((monParam != null) && !monParam.isInterrupted()) || isFromMain)
				{
					if(isTestOver())
					{
						cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " +  partitionID);
						closeMonitor();
					}
					
					// The time spent on one sample is subtracted from the interval to keep a
					// steady period. With an interval of 10000 ms and 2500 ms spent, the sleep is
					// 7500 ms. With 12000 ms spent, the result is -2000, so the next sample starts
					// at once. A measured 0 ms leaves the full interval.
					long timeTaken = System.currentTimeMillis();
					
					if (getDataForTopic())
					{
						printResult();
						
					}
					else
					{
						// A failed sample prints nothing. The loop still sleeps and then retries
						// the topic on the same connection.
						cmonLog.errorLog(this.className, "runOnce", "", "", "Error in retreiving data from TIBO Topic '" + this.topicName + "'");
					}
					
					timeTaken = System.currentTimeMillis() - timeTaken;
					
					long sleepInterval = interval;
					if(timeTaken > 0)
					{
						sleepInterval =interval - timeTaken;
						cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + ", sleep interval = " + sleepInterval);
						if(sleepInterval < 1) // Do not sleep i.e handle over run in next interval
						{
							cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
							continue;
						}
					}
					cmonLog.debugLog(this.className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
					Thread.sleep(sleepInterval);
				}
			}else
			{
				// When the first connect fails, reconnectToServer retries. On success, runOnce
				// calls itself with the flag set, so setup and sampling run again over that
				// connection. If every retry fails, the method just ends.
				cmonLog.errorLog(this.className, "runOnce", "", "", "Error in making connection to '" + this.connectionName + "',  for topic '" + this.topicName + "'. Reconnecting...");
				if(reconnectToServer())
				{
					this.isNotNeedToMakeConnection = true;
					runOnce();
				}
			}
		}catch (Exception e)
		{
			cmonLog.stackTraceLog(this.className, "runOnce", "", "", "Exception due to: ", e);
		}finally
		{
			// admin holds the connection from whichever connect succeeded last. Closing it here
			// ends the session whether the loop finished normally or by an exception.
			if(this.admin != null)
			{
				try
				{
					this.admin.close();
				}catch (Exception e)
				{
					cmonLog.stackTraceLog(this.className, "runOnce", "", "", "Exception in closing connection: ", e);
				}
			}
		}
	}

	/**
	 * it will create an Admin object through which user can get info regrading store and destination
	 * @return: if connection will made then will return true, else false
	 */
	private boolean connectToTibcoServer()
	{
		// Builds the SSL property table, then creates a new TibjmsAdmin from the connection name,
		// user, password and properties. If the constructor throws TibjmsAdminException, admin
		// keeps its earlier value and the method returns false.
		cmonLog.debugLog(this.className, "connectToTibcoServer", "", "", "Method Starts");
		try
		{
			Hashtable<String, Object> propsObj = new Hashtable<String, Object>();

			cmonLog.debugLogAlways(this.className, "connectToTibcoServer", "", "", "sslIdentityFile = " + sslIdentityFile + ", sslIdentityPassword = ****, sslTrustedCerts = " + sslTrustedCerts +  ", sslIssuerCerts = " + sslIssuerCerts);
			// Host verification keys are set only inside this block. Without both an identity file
			// and its password, the server receives neither those keys nor the identity.
			if (sslIdentityFile != null && sslIdentityPassword != null)
			{
				propsObj.put("com.tibco.tibjms.ssl.identity", sslIdentityFile);
				if(isPasswordEncrypted)
					propsObj.put("com.tibco.tibjms.ssl.password", cmonUtils.decryptText(sslIdentityPassword));
				else 
					propsObj.put("com.tibco.tibjms.ssl.password", sslIdentityPassword);
				// The enable_verify_host and enable_verify_hostname keys both receive the same
				// Boolean taken from -V.
				propsObj.put("com.tibco.tibjms.ssl.enable_verify_host", sslVerifyHostName);
				propsObj.put("com.tibco.tibjms.ssl.enable_verify_hostname", sslVerifyHostName);
				
				cmonLog.debugLog(this.className, "connectToTibcoServer", "", "", "Add Prop in Map = {com.tibco.tibjms.ssl.identity = " + sslIdentityFile + ", com.tibco.tibjms.ssl.password=****, com.tibco.tibjms.ssl.enable_verify_host=" + sslVerifyHostName + ", com.tibco.tibjms.ssl.enable_verify_hostname=" + sslVerifyHostName + "}");
			}

			if (sslTrustedCerts != null)
			{
				propsObj.put("com.tibco.tibjms.ssl.trusted_certs", sslTrustedCerts);
				cmonLog.debugLog(this.className, "connectToTibcoServer", "", "", "Trust Store = " + sslTrustedCerts);
			}

			if (sslIssuerCerts != null)
			{
				propsObj.put("com.tibco.tibjms.ssl.issuer_certs", sslIssuerCerts);
			}
			
			// The stored password stays in its given form. It is decrypted on each connect,
			// including every attempt made by reconnectToServer.
			if(isPasswordEncrypted)
			  this.admin = new TibjmsAdmin(this.connectionName, this.userName, cmonUtils.decryptText(this.passwd), propsObj);
			else
			  this.admin = new TibjmsAdmin(this.connectionName, this.userName, this.passwd, propsObj);
			
		} catch (TibjmsAdminException e)
		{
			cmonLog.stackTraceLog(this.className, "connectToTibcoServer", "", "", "Exception in making connection to tibco server '" + this.connectionName + "', for user: '" + this.userName + "'", e);
			return false;
		}
		cmonLog.debugLog(this.className, "connectToTibcoServer", "", "", "Method Ends. Connection made to TIBCO server '" + this.connectionName + "' successfully, for user '" + this.userName + "'");
		return true;
	}
	
	/**
	 * this method will give Topic Data Object for corresponding Topic.
	 * from this object we will get data by calling getter methods.
	 * @return: if topic data object will succesfully retrieved the it will return true
	 */
	private boolean getTopicDataObject()
	{
		// Asks the server for the current TopicInfo of topicName and stores it for
		// getDataForTopic. An invalid name or any other admin error is logged and returns false,
		// and the previous topicInfoObj stays in place.
		cmonLog.debugLog(this.className, "getTopicDataObject", "", "", "Method Starts");
		try
		{
			this.topicInfoObj = this.admin.getTopic(this.topicName);
			
		} catch (TibjmsAdminInvalidNameException eInvName)
		{
			cmonLog.stackTraceLog(this.className, "getTopicDataObject", "", "", "Invalid topic name '" + this.topicName + "', given.", eInvName);
			return false;
		} catch (TibjmsAdminException e)
		{
			cmonLog.stackTraceLog(this.className, "getTopicDataObject", "", "", "Exception in retrieving topic info for topic '" + this.topicName + "'", e);
			return false;
		}
		cmonLog.debugLog(this.className, "getTopicDataObject", "", "", "Method Ends. Data for TIBCO Topic '" + this.topicName + "' is retrive successfully.");
		return true;
	}
	
	/**
	 * this method will parse all the data from object, return by getTopicDataObject method.
	 * and it will store data in Tibco Topic Info object
	 * @return: it will return true if data parse correctly otherwise false
	 */
	private boolean getDataForTopic()
	{
		// Copies each value of the fetched TopicInfo, including its inbound and outbound
		// statistics, into a fresh TibcoTopicInfo before any slot is touched. Any exception raised
		// during the copy or in parseTopicData is caught here and turned into false, so one bad
		// sample does not end the loop.
		try
		{
			cmonLog.debugLog(this.className, "getDataForTopic", "", "", "Method Starts");
			
			if( getTopicDataObject())
			{
				//parsing data
				TibcoTopicInfo TopicDataObject = new TibcoTopicInfo();
				TopicDataObject.setActiveDurableCount(this.topicInfoObj.getActiveDurableCount());
				TopicDataObject.setDurableCount(this.topicInfoObj.getDurableCount());
				TopicDataObject.setExportTransports(this.topicInfoObj.getExportTransports());
				TopicDataObject.setImportTransports(this.topicInfoObj.getImportTransports());
				TopicDataObject.setSuscriberCount(this.topicInfoObj.getSubscriberCount());
				TopicDataObject.setConsumerCount(this.topicInfoObj.getConsumerCount());
				TopicDataObject.setFlowControlMaxByte(this.topicInfoObj.getFlowControlMaxBytes());
				TopicDataObject.setInboundByteRate(this.topicInfoObj.getInboundStatistics().getByteRate());
				TopicDataObject.setInboundMessageRate(this.topicInfoObj.getInboundStatistics().getMessageRate());
				TopicDataObject.setInboundTotalByte(this.topicInfoObj.getInboundStatistics().getTotalBytes());
				TopicDataObject.setInboundTotalMessages(this.topicInfoObj.getInboundStatistics().getTotalMessages());
				TopicDataObject.setOutboundByteRate(this.topicInfoObj.getOutboundStatistics().getByteRate());
				TopicDataObject.setOutboundMessageRate(this.topicInfoObj.getOutboundStatistics().getMessageRate());
				TopicDataObject.setOutboundTotalByte(this.topicInfoObj.getOutboundStatistics().getTotalBytes());
				TopicDataObject.setOutboundTotalMessages(this.topicInfoObj.getOutboundStatistics().getTotalMessages());
				TopicDataObject.setPendingMsgCount(this.topicInfoObj.getPendingMessageCount());
				TopicDataObject.setPendingMsgSize(this.topicInfoObj.getPendingMessageSize());
				TopicDataObject.setPrefetch(this.topicInfoObj.getPrefetch());
				TopicDataObject.setRedeliveryDelay(this.topicInfoObj.getRedeliveryDelay());
				
				if (isParsingFirstTime)
				{
					isParsingFirstTime = false;
					// The first successful sample only returns false, because isParsingFirstTime has
					// just been cleared. runOnce ignores the result of that first call, so no line is
					// printed until the second sample.
					return isParsingFirstTime;
				}
				// Values reach the slots only from the second successful fetch on, and returning
				// true tells runOnce to print them.
				parseTopicData(TopicDataObject);

				cmonLog.debugLog(this.className, "getDataForTopic", "", "", "Method Ends");
				return true;
			} else
			{
				cmonLog.errorLog(this.className, "getDataForTopic", "", "", "Error while retrieving data from topic '" + this.topicName + "'");
				return false;
			}
		} catch (Exception e)
		{
			cmonLog.stackTraceLog(this.className, "getDataForTopic", "", "", "Exception due to: ", e);
			return false;
		}
	}

	/**
	 * This method will parse data from TibcoTopicObject passed in parameter and set
	 * it in the CmonGraphData objects
	 *
	 * @param TopicDataObject: object of TibcoTopicInfo
	 */
	
	private void parseTopicData(TibcoTopicInfo TopicDataObject)
	{
		// Writes 19 values into arrFileFieldData in a fixed order, which is also the column order
		// of the printed line. index advances once per field, so adding, removing or reordering a
		// field moves every later column and must match the array size in setObject.
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Method Starts");
		int index = 0;
		
		long tDelta = 0;
		float fDelta = 0;

		int activeDurableCount = TopicDataObject.getActiveDurableCount();
		arrFileFieldData[index++].setCurrData(cmonLog, cmonUtils, String.valueOf(activeDurableCount));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting Active Durable Count: " + activeDurableCount);
		
		int durableCount= TopicDataObject.getDurableCount();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(durableCount));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting Durable Count: " + durableCount);

		// Transports are reported as counts, the length of each array. If an array were null, the
		// NullPointerException would be caught in getDataForTopic, which would then return false.
		int exportTransNum = TopicDataObject.getExportTransports().length;
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(exportTransNum));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting Export Transport: " + exportTransNum);

		int importTransNum = TopicDataObject.getImportTransports().length;
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(importTransNum));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting Import Transport: " + importTransNum);
		
		int suscriberCount= TopicDataObject.getSuscriberCount();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(suscriberCount));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting Subscriber Count: " + suscriberCount);

		//Here we are passing values from new sample
		int consumerCount = TopicDataObject.getConsumerCount();	
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(consumerCount));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting Consumer Count: " + consumerCount);
		
		long flowControlMaxByte = TopicDataObject.getFlowControlMaxByte();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(flowControlMaxByte));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting flow control max bytes: " + flowControlMaxByte);
		
		// getInboundByteRate has already scaled the raw rate by 8/1024, so the value written here
		// is the scaled one. The same holds for the outbound byte rate below.
		float inboundByteRate = TopicDataObject.getInboundByteRate();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(inboundByteRate));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting inbound Byte Rate: " + inboundByteRate);

		float inboundMsgRate = TopicDataObject.getInboundMessageRate();
		// fDelta only carries the rate; the value written equals inboundMsgRate.
		fDelta = inboundMsgRate;
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(fDelta));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting inbound Message Rate: " + inboundMsgRate);

		long inboundTotalByte = TopicDataObject.getInboundTotalByte();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(inboundTotalByte));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting inbound Total Byte: " + inboundTotalByte);

		long inboundTotalMessages = TopicDataObject.getInboundTotalMessages();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(inboundTotalMessages));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting inbound Total messages: " + inboundTotalMessages);

		float outboundByteRate = TopicDataObject.getOutboundByteRate();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(outboundByteRate));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting outbound Byte Rate: " + outboundByteRate);

		float outboundMessageRate = TopicDataObject.getOutboundMessageRate();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(outboundMessageRate));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting outbound Message Rate: " + outboundMessageRate);

		long outboundTotalByte = TopicDataObject.getOutboundTotalByte();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(outboundTotalByte));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting outbound Total Byte: " + outboundTotalByte);

		long outboundTotalMessages = TopicDataObject.getOutboundTotalMessages();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(outboundTotalMessages));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting outbound Total messages: " + outboundTotalMessages);

		long pendingMsgCount = TopicDataObject.getPendingMsgCount();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(pendingMsgCount));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting pending Message Count: " + pendingMsgCount);

		long pendingMsgSize = TopicDataObject.getPendingMsgSize();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(pendingMsgSize));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting pending Message Size: " + pendingMsgSize);

		int prefetch = TopicDataObject.getPrefetch();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(prefetch));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting prefetch: " + prefetch);

		long redeliveryDelay = TopicDataObject.getRedeliveryDelay();
		arrFileFieldData[index++].setCurrData(cmonLog,cmonUtils, String.valueOf(redeliveryDelay));
		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Setting reledivery delay: " + redeliveryDelay);

		cmonLog.debugLog(this.className, "parseTopicData", "", "", "Method Ends");
	}

	/*
	 * Set Data type and frequency
	 */
	private void setObject()
	{
		// Allocates one CmonGraphData slot per field that parseTopicData writes, each initialized
		// with type "cumulative" and the arguments "NA" and "1". Each runOnce call, including the
		// recursive one, replaces the whole array.
		cmonLog.debugLog(this.className, "setObject", "", "", "Method Starts");

		// Must equal the number of setCurrData calls in parseTopicData. A smaller size would throw
		// ArrayIndexOutOfBoundsException there.
		int arrSize = 19;
		try
		{

			String arrDataType[] = new String[arrSize];
			arrFileFieldData = new CmonGraphData[arrSize];
			// Create objects
			for(int i = 0; i < arrSize; i++)
			{
				arrDataType[i] = "cumulative";
			
				cmonLog.debugLog(this.className, "setObject", "", "", "For Success rate per minute, arrDataType[" + i + "]: " + arrDataType[i]);
				arrFileFieldData[i] = new CmonGraphData();
				cmonLog.debugLog(this.className, "setObject", "", "", "DataType[" + i + "]: " + arrDataType[i] + ", for arrFileFieldData[" + i +"]");
				
				arrFileFieldData[i].initAndSetData(arrDataType[i], "NA", "1"); 
			}
		}catch (Exception e)
		{
			cmonLog.stackTraceLog(this.className, "setObject", "", "", "Exception due to :",  e);
		}
	}

	/**
	 * Joins getCurrData of every slot with single spaces and trims the trailing space. For
	 * example, slots holding "4", "2" and "0.5" give "4 2 0.5" followed by a newline.
	 */
	public void printResult()
	{
		cmonLog.debugLog(this.className, "printResult", "", "", "Method started");

		int arrSize = arrFileFieldData.length;
		String output = new String(); 
		for(int i = 0; i < arrSize; i++)
		{
			// values of all fields are separated by space
			output += (arrFileFieldData[i].getCurrData() + " ");
		}
		output = output.trim();//This is data string, where data from all field is present
		cmonLog.debugLog(this.className, "printResult", "", "", "Output send to the console = " + output);

		try
		{
			//write data to monitor stream
			
	    if(monParam != null && monParam.getNumSamples() > 1)
	      sendData("SAMPLE_BEGIN\n");
	    
			// The SAMPLE_BEGIN and SAMPLE_END markers wrap this line only when monParam exists and
			// asks for more than one sample. A standalone run sends the bare line.
			sendData(output + "\n");
	    
	    if(monParam != null && monParam.getNumSamples() > 1)
	      sendData("SAMPLE_END\n");
		} catch (Exception e)
		{
			cmonLog.errorLog(this.className, "printResult", "", "", "Exception in writing data to output stream: " + e);
			cmonLog.stackTraceLog(this.className, "printResult", "", "", "Exception in writing data to output stream: ", e);
			// Any write failure closes the monitor instead of letting the loop keep sampling.
			closeMonitor();
		}
	}

	/**
	 * START MONITOR
	 * Monitor Starts(When monitor runs as separate thread)
	 * this method takes the command line args from the server or executor parameters,
	 * parses them and runs the monitor, else closes the monitor.
	 */
	@Override
	public void startMonitor()
	{
		// Threaded entry point. isFromMain is false, so only monParam's interrupt state keeps the
		// sampling loop running.
		try
		{
			cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "Method called.");
	
			isFromMain = false;
			String cavmonArgs = null;
			
			// An inbound run takes both its output stream and its arguments from the server.
			// Otherwise executor must be non-null, because its parameters are read without a
			// check.
			if (server != null)
			{
				//initialize the output stream to the outputstream provided by inbound monitors
				cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
				outToClient = server.outTOClient;
				cavmonArgs = this.server.monParameters.cmdArgs;
			}
			else
			{
				cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
				cavmonArgs = executor.getMonParameters().cmdArgs;
			}
	
			// Splits the single argument string into an array so Getopt can parse it exactly as it
			// would command-line arguments.
			String[] arguments = cmonUtils.convertStringTOStringArray(cavmonArgs);
			
			if (parseOption(arguments))
			{ 
				runOnce();
			} else
			{
				closeMonitor();
			}
		}catch (Exception e)
		{
			cmonLog.stackTraceLog(this.className, "startMonitor", "", "", "Caught exception in start monitor", e);
		}
	}
	
	/**
	 * this main is called when monitor runs standalone, call parse option to parse monitor option and parse data
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Standalone entry: isFromMain makes the loop run without monParam, and wrapping
		// System.out sends every printResult line to standard output.
		cm_tibco_topic_stats testInst = new cm_tibco_topic_stats();
		testInst.isFromMain = true;
		testInst.outToClient = new DataOutputStream(System.out);
		
		//If Data is not parse correctly then no need of going further
		if (testInst.parseOption(args))
			testInst.runOnce();
	}

	/*
	 * Inner Class
	 */
	class TibcoTopicInfo
	{
		/**
		 * Plain holder for one sample's values. Numbers default to 0 and the transport arrays to
		 * null until set. Only the two byte-rate getters change what they return.
		 */
		int activeDurableCount = 0; 
		int durableCount = 0; 
		int suscriberCount = 0;
		int consumerCount = 0;
		int prefetch = 0 ;
		long flowControlMaxByte = 0;
		long inboundTotalByte = 0;
		long inboundTotalMessages = 0;
		long outboundTotalByte = 0; 
		long outboundTotalMessages = 0;
		long pendingMsgCount = 0;
		long pendingMsgSize = 0;
		long redeliveryDelay = 0;
		
		float inboundByteRate = 0; 
		float inboundMessageRate= 0;
		float outboundByteRate = 0;
		float outboundMessageRate = 0;  

		String[] exportTransports = null;
		String[] importTransports = null;
		
		protected int getActiveDurableCount() 
		{
			return activeDurableCount;
		}
		protected void setActiveDurableCount(int activeDurableCount) 
		{
			this.activeDurableCount = activeDurableCount;
		}
		protected int getDurableCount() 
		{
			return durableCount;
		}
		protected void setDurableCount(int durableCount) 
		{
			this.durableCount = durableCount;
		}
		protected int getSuscriberCount() 
		{
			return suscriberCount;
		}
		protected void setSuscriberCount(int suscriberCount) 
		{
			this.suscriberCount = suscriberCount;
		}
		protected int getConsumerCount() 
		{
			return consumerCount;
		}
		protected void setConsumerCount(int consumerCount) 
		{
			this.consumerCount = consumerCount;
		}
		protected int getPrefetch() 
		{
			return prefetch;
		}
		protected void setPrefetch(int prefetch) 
		{
			this.prefetch = prefetch;
		}
		protected long getFlowControlMaxByte() 
		{
			return flowControlMaxByte;
		}
		protected void setFlowControlMaxByte(long flowControlMaxByte) 
		{
			this.flowControlMaxByte = flowControlMaxByte;
		}
		protected float getInboundByteRate() 
		{
			// Returns the stored rate times 8 divided by 1024, so a stored 2048 comes back as
			// 16.0. The setter keeps the raw value.
			return (float) (inboundByteRate * 8) / 1024;
		}
		protected void setInboundByteRate(float inboundByteRate) 
		{
			this.inboundByteRate = inboundByteRate;
		}
		protected float getInboundMessageRate() 
		{
			return inboundMessageRate;
		}
		protected void setInboundMessageRate(float inboundMessageRate) 
		{
			this.inboundMessageRate = inboundMessageRate;
		}
		protected long getInboundTotalByte() 
		{
			return inboundTotalByte;
		}
		protected void setInboundTotalByte(long inboundTotalByte) 
		{
			this.inboundTotalByte = inboundTotalByte;
		}
		protected long getInboundTotalMessages() 
		{
			return inboundTotalMessages;
		}
		protected void setInboundTotalMessages(long inboundTotalMessages) 
		{
			this.inboundTotalMessages = inboundTotalMessages;
		}
		protected float getOutboundByteRate() 
		{
			// Same scaling as the inbound rate: a stored 512 comes back as 4.0.
			return (float) (outboundByteRate * 8) / 1024;
		}
		protected void setOutboundByteRate(float outboundByteRate) 
		{
			this.outboundByteRate = outboundByteRate;
		}
		protected float getOutboundMessageRate() 
		{
			return outboundMessageRate;
		}
		protected void setOutboundMessageRate(float outboundMessageRate) 
		{
			this.outboundMessageRate = outboundMessageRate;
		}
		protected long getOutboundTotalByte() 
		{
			return outboundTotalByte;
		}
		protected void setOutboundTotalByte(long outboundTotalByte) 
		{
			this.outboundTotalByte = outboundTotalByte;
		}
		protected long getOutboundTotalMessages() 
		{
			return outboundTotalMessages;
		}
		protected void setOutboundTotalMessages(long outboundTotalMessages) 
		{
			this.outboundTotalMessages = outboundTotalMessages;
		}
		protected long getPendingMsgCount() 
		{
			return pendingMsgCount;
		}
		protected void setPendingMsgCount(long pendingMsgCount) 
		{
			this.pendingMsgCount = pendingMsgCount;
		}
		protected long getPendingMsgSize() 
		{
			return pendingMsgSize;
		}
		protected void setPendingMsgSize(long pendingMsgSize) 
		{
			this.pendingMsgSize = pendingMsgSize;
		}
		protected long getRedeliveryDelay()
		{
			return redeliveryDelay;
		}
		protected void setRedeliveryDelay(long redeliveryDelay) 
		{
			this.redeliveryDelay = redeliveryDelay;
		}
		protected String[] getExportTransports() 
		{
			return exportTransports;
		}
		protected void setExportTransports(String[] exportTransports) 
		{
			this.exportTransports = exportTransports;
		}
		protected String[] getImportTransports() 
		{
			return importTransports;
		}

		protected void setImportTransports(String[] importTransports) 
		{
			this.importTransports = importTransports;
		} 
		
	}
}
