/*
 * Collects Oracle database statistics for one chosen group (activity, efficiency, resource
 * utilization or wait class), turns them into a model and writes its text to the client stream
 * once per interval. parseOption fills the connection, SSL and stats-type fields from command
 * arguments. runOnce then connects through connect, retrying on failure, and picks the query array
 * for the stats type. In its sampling loop, populateData runs every query into statsMap, a
 * getAndSet method reads that map through getString into this.model, and printData sends the
 * model. The loop ends when the test is over, sending fails, or the server or executor reports the
 * monitor is over, and runOnce's finally block closes the JDBC connection.
 */
package com.dorrerio.monitoring.db.oracle;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

/**
 * Runs in one of three setups, chosen by constructor. With a Server, output goes to
 * server.outTOClient and a heartbeat is read after each sample. With a MonitorExecutor, sampling
 * stops when the executor reports the monitor over. Standalone from main, output goes to stdout.
 * parseOption must succeed before runOnce is called, because runOnce relies on the host, port and
 * stats type it sets.
 */
public class cm_oracle_db_stats  extends cm_generic_monitor implements Monitor{

        /**
         * Names accepted by -t, compared case-insensitively in parseOption, runOnce, printNanData
         * and getAndSetData to choose queries, model and NaN output.
         */
        private static final String ORACLE_ACTIVITY = "activity";
        private static final String ORACLE_EFFICIENCY = "efficiency";
        private static final String ORACLE_RESOURCE_USAGE = "resourceUtilization";
        private static final String ORACLE_WAITCLASS = "waitclass";

	/**
	 * Each query returns two columns: a label, which populateData upper-cases into the statsMap
	 * key, and a value rounded to three decimals. The getAndSet methods look values up by these
	 * exact labels, so a label changed in a query must be changed in the matching getString call
	 * too.
	 */
	private static final String sessions = "SELECT 'Sessions', ROUND(count(*), 3) from v$session";
	/**
	 * Divides the current v$session row count by the 'sessions' parameter (aliased cpus) and
	 * multiplies by 100; for example 150 sessions against a limit of 600 gives 25.0.
	 */
	private static final String percentOfMaxSessions = "SELECT '% of max sessions', ROUND(a.cnt / b.cpus * 100, 3) AS pct_max_sessions FROM ( SELECT COUNT(*) cnt FROM v$session ) a, ( SELECT value AS cpus FROM v$parameter WHERE name='sessions') b";
	/**
	 * Takes the highest 'opened cursors current' value over all sessions and expresses it as a
	 * percentage of the open_cursors parameter; for example 90 cursors against 300 gives 30.0.
	 */
	private static final String percentOfMaxOpenCursors = "SELECT '% of max open cursors', ROUND(a.crs / b.max_crs * 100, 3) as pct_open_cur FROM ( SELECT MAX(a.value) AS crs from v$sesstat a, v$statname b where a.statistic# = b.statistic# AND b.name = 'opened cursors current' ) a, ( select value AS max_crs FROM v$parameter WHERE name='open_cursors' ) b";
	private static final String activeUserSessions = "SELECT 'Active User Sessions', ROUND(count(*), 3) FROM v$session WHERE status='ACTIVE' AND username IS NOT NULL";
	/**
	 * Divides the group 2 system metric Average Active Sessions by cpu_count; for example 3.2
	 * active sessions on 8 CPUs gives 0.4. getAndSetOracleActivity divides this result by 100 once
	 * more before storing it.
	 */
	private static final String avgActiveSessionsPerLogicalCPU = "SELECT 'Average Active Sessions per logical CPU', ROUND(a.value / b.cpus, 3) AS aas_per_cpu FROM (SELECT value FROM v$sysmetric WHERE group_id = 2 AND metric_name = 'Average Active Sessions') a, (SELECT value AS cpus FROM v$parameter WHERE name='cpu_count') b";
	
	/**
	 * For each non-idle wait class, time waited is divided by the metric interval size in
	 * centiseconds, giving average sessions waiting in that class. The UNION adds a row labelled
	 * CPU, computed from CPU Usage Per Sec divided by 100. The wait class name is the key, so
	 * getAndSetOracleWaitClassUsage must use the same class names.
	 */
	private static final String waitClassBreakDownMetrics = "SELECT wait_class, ROUND(aas, 3) FROM(SELECT n.wait_class, m.time_waited/m.INTSIZE_CSEC AAS FROM v$waitclassmetric m, v$system_wait_class n WHERE m.wait_class_id=n.wait_class_id AND n.wait_class != 'Idle' UNION SELECT 'CPU', value/100 AAS FROM v$sysmetric WHERE metric_name = 'CPU Usage Per Sec' AND group_id = 2)";

	/**
	 * Returns one row per listed group 2 metric name. A metric the database does not report simply
	 * produces no row, and getString then yields 0 for it.
	 */
	private static final String activitySysMetrics = "SELECT metric_name, ROUND(value, 3) FROM v$sysmetric WHERE group_id = 2 AND metric_name IN ('Average Active Sessions', 'Current OS Load', 'DB Block Changes Per Sec', 'DB Block Changes Per Txn', 'DB Block Gets Per Sec', 'DB Block Gets Per Txn', 'Executions Per Sec', 'Executions Per Txn', 'I/O Megabytes per Second', 'Logical Reads Per Sec', 'Physical Reads Per Sec', 'Physical Read Total Bytes Per Sec', 'Physical Write Total Bytes Per Sec', 'User Calls Per Sec', 'User Calls Per Txn', 'User Commits Per Sec', 'User Rollbacks Per Sec', 'GC CR Block Received Per Second') ORDER BY metric_name";
	private static final String efficiencySysMetrics = "SELECT metric_name, ROUND(value, 3) FROM v$sysmetric WHERE group_id = 2 AND metric_name IN ('Database CPU Time Ratio', 'Database Wait Time Ratio', 'Memory Sorts Ratio', 'Execute Without Parse Ratio', 'Soft Parse Ratio', 'Response Time Per Txn', 'SQL Service Response Time', 'Full Index Scans Per Sec') ORDER BY metric_name";
	private static final String resourceUsageSysMetrics = "SELECT metric_name, ROUND(value, 3) FROM v$sysmetric WHERE group_id = 2 AND metric_name IN ('Shared Pool Free %', 'Temp Space Used', 'Total PGA Allocated', 'Network Traffic Volume Per Sec') ORDER BY metric_name";

	/**
	 * For each stats type, the queries run in one sample. populateData merges all their rows into
	 * one map, so labels must not repeat across queries of the same array, or the later row
	 * overwrites the earlier one.
	 */
	private static final String[] activityQueries = {activitySysMetrics, activeUserSessions, avgActiveSessionsPerLogicalCPU};
	private static final String[] resourceUsageQueries = {resourceUsageSysMetrics, sessions, percentOfMaxSessions, percentOfMaxOpenCursors};
	private static final String[] efficiencyQueries = {efficiencySysMetrics};
	private static final String[] waitclassQueries = {waitClassBreakDownMetrics};

        /**
         * Set by runOnce from statsType before the sampling loop starts; populateData iterates it,
         * so it must be non-null before any sample is collected.
         */
        private String[] queries = null;

        // Encrypted password
        private boolean isPasswordEncrypted = false;

        //Data base Connection
        private Connection conn = null;
        /**
         * Connection target filled from -h, -p and -s. sid keeps "xe" when -s is absent and is
         * used only when no service name was given.
         */
        private String hostName;
        private String port;        
        private String sid = "xe";
        private String userName;
        private String password;
 
        //Monitor Related Variables
        private String statsType;
        /**
         * Recreated by every populateData call, filled with upper-cased labels mapped to string
         * values, and cleared by runOnce after each sample.
         */
        private HashMap<String, String> statsMap;
       
        /**
         * Model built by the last successful getAndSet call; printData sends its printResult text,
         * so it must be set before printData runs.
         */
        private Model model = null;
        /**
         * Service name from -S. When it is non-null, connect builds a SERVICE_NAME descriptor and
         * ignores sid.
         */
        private String strService = null; 

        /**
         * Store settings from -y, -E, -T, -Z and -K, passed to the driver as javax.net.ssl
         * connection properties in connect. The keystore type reuses trustStoreType.
         */
        private String trustStoreType;
	private String trustStore;
	private String trustStorePassword;  
	private String keyStore;
	private String keyStorePassword;

	 /* Different SSL Encryption type */
	private static final byte USE_DEFAULT_ENCRYPTION =    1;
	private static final byte USE_ONE_WAY_SSL_ENCRYPTION =  2;
	private static final byte USE_TWO_WAY_SSL_ENCRYPTION = 3;

	/**
	 * Stays -1 when -c is not given, and connect then uses plain TCP. Value 1 sets a fixed cipher
	 * suite list, 2 adds truststore properties, and 3 adds truststore and keystore properties.
	 */
	private byte sslEncryptionType = -1;
	/**
	 * runOnce moves currTime into prevTime after each sleep and logs both values.
	 */
	private long currTime = 0;
	private long prevTime = 0;
        // Return codes used by connect and data collection.
        public static byte EXIT = -1;
        /**
         * connect and populateData return one of these three codes, and getAndSetData passes them
         * on: TRUE for success, FALSE for a failure worth retrying, EXIT for one that ends the
         * monitor. printData returns only TRUE or EXIT.
         */
        public static byte FALSE = 0;
        public static byte TRUE = 1;
        
        //Monitor Param
        private MonParameters monParam = null;
	/**
	 * Used when a Server runs the monitor. Logging is configured from the server's parameters, and
	 * startMonitor later takes the output stream and argument string from the same server.
	 */
	public cm_oracle_db_stats(Server server){
		this.server = server;
                debugLogfileName = "cm_oracle_db_stats_debug";
                errorLogfileName = "cm_oracle_db_stats_error";
                className = "cm_oracle_db_stats";
                configureLogsAndParam(server.monParameters);
                monParam = server.monParameters;
	}
	
	/**
	 * Standalone constructor used by main. monParam stays null, so printData and printNanData
	 * never wrap output in SAMPLE_BEGIN and SAMPLE_END lines.
	 */
	public cm_oracle_db_stats(){
                debugLogfileName = "cm_oracle_db_stats_debug";
                errorLogfileName = "cm_oracle_db_stats_error";
                className = "cm_oracle_db_stats";
                configureLogsAndParam(null);
	}
	/**
	 * Used when a MonitorExecutor runs the monitor. This constructor does not set server, so
	 * startMonitor takes the executor branch and runOnce checks executor.isMonitorOver instead of
	 * reading heartbeats.
	 */
	public cm_oracle_db_stats(MonitorExecutor executor){
                this.executor = executor;
                debugLogfileName = "cm_oracle_db_stats_debug";
                errorLogfileName = "cm_oracle_db_stats_error";
                className = "cm_oracle_db_stats";
                configureLogsAndParam(executor.getMonParameters());
                monParam = executor.getMonParameters();

	}

	/**
	 * Entry point for server and executor runs. Reads the argument string from whichever owner is
	 * set, splits it into an array, parses it and, only if parsing succeeds, runs the whole
	 * sampling loop inside this call. Exceptions are logged as ERR_E274 and not rethrown.
	 */
	public void startMonitor(){
            try{
		isFromMain = false;
                String strArgs = null;
                // server takes precedence. When it is null the executor must be set; otherwise the
                // executor call throws and the catch below logs the exception.
                if(server != null)
                {
                  cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread from server = " + server.monParameters.cmdArgs);
                  outToClient = this.server.outTOClient;
                  strArgs = this.server.monParameters.cmdArgs;
                }
                //when running from MonitorExecutor
                else
                {
                    cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
                   strArgs = executor.getMonParameters().cmdArgs;
                }

                // The argument string is split into the same array shape that main receives, so
                // parseOption treats both entry points alike.
                String strCmdArgs[] = cmonUtils.convertStringTOStringArray(strArgs);
		if(!parseOption(strCmdArgs))
		  return;
		runOnce();
            }catch(Exception ex){
                Utils.logErrorMsg(className, outToClient, "ERR_E274", ex.getMessage(), executor, cmonLog);                
                cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
            }

	}

	/**
	 * Builds a JDBC thin URL and a property set from the parsed fields, opens the connection into
	 * conn and returns TRUE. A missing driver class closes the monitor and returns EXIT. SQL and
	 * other errors return FALSE, so callers can retry.
	 */
	private byte connect(){
	
		//db connection
                cmonLog.debugLogAlways(className, "connect", "", "", "method called with hostname = " + hostName + " Port = " + port + " sid name = " + sid);
		Properties props = new Properties();
		String strUrl = "";
                // Chooses among four URL forms: service name over TCP, service name over TCPS, SID
                // over TCPS, or the short host:port:sid form. For example host db1, port 1521, no
                // service and no SSL give jdbc:oracle:thin:@db1:1521:xe with the default SID.
                if(strService != null){
                    strUrl =  "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST="+hostName+")(PORT="+port+")))(CONNECT_DATA=(SERVICE_NAME="+strService+")))";
                    if(sslEncryptionType != -1)//for ssl
                      strUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+strService+")))";
                }else if(sslEncryptionType != -1)//for ssl
                  strUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
                else
                  strUrl = "jdbc:oracle:thin:@"+hostName+":"+port+":"+sid;              

		cmonLog.debugLogAlways(className, "connect", "", "", "Connection url is : " + strUrl + ", username : " + userName + " ,password : ******");

		try{
	                String db_Name = "oracle.jdbc.driver.OracleDriver";

	                cmonLog.debugLogAlways(className, "connect", "", "", "Database Class : " + db_Name);
                    	Utils.loadDriver(db_Name);
                    
                    	props.setProperty("user", userName);
                        // With -e, the database password and the store passwords are held
                        // encrypted in the fields and decrypted here just before they are put into
                        // props.
                        if(isPasswordEncrypted)
                        {
                     	  props.setProperty("password", cmonUtils.decryptText(password));
                        }
                        else
                         props.setProperty("password", password);

		     	// Mode 1 sets only a cipher suite list. Modes 2 and 3 both set the truststore
		     	// here, and mode 3 also sets the keystore in the next block.
		     	if( sslEncryptionType == USE_DEFAULT_ENCRYPTION ){
				props.setProperty("oracle.net.ssl_cipher_suites","(SSL_DH_anon_WITH_3DES_EDE_CBC_SHA, SSL_DH_anon_WITH_RC4_128_MD5,SSL_DH_anon_WITH_DES_CBC_SHA)");
                                cmonLog.debugLogAlways(className, "connect", "", "", "Setting oracle.net.ssl_cipher_suites property for default SSL encription = (SSL_DH_anon_WITH_3DES_EDE_CBC_SHA, SSL_DH_anon_WITH_RC4_128_MD5,SSL_DH_anon_WITH_DES_CBC_SHA) " );	
		     	}else if(sslEncryptionType == USE_ONE_WAY_SSL_ENCRYPTION || sslEncryptionType == USE_TWO_WAY_SSL_ENCRYPTION){
                                //setting client truststore property
                 		props.setProperty("javax.net.ssl.trustStore", trustStore);
		        	props.setProperty("javax.net.ssl.trustStoreType",trustStoreType);
				// Setting password only for  PKCS12 and JKS type
 				if( trustStoreType.equalsIgnoreCase("PKCS12") || trustStoreType.equalsIgnoreCase("JKS") )
				{
                                  if(isPasswordEncrypted)
					props.setProperty("javax.net.ssl.trustStorePassword", cmonUtils.decryptText(trustStorePassword));
                                  else
					props.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword == null ? "" : trustStorePassword);

				}
                                cmonLog.debugLogAlways(className, "connect", "", "", "Configuring one way ssl property [ trustStore = " + trustStore + ", trustStoreType = " + trustStoreType + ", trustStorePassword = ******]");
		    	}

      	           	// The keystore type is taken from trustStoreType, so both stores must be of
      	           	// the same type.
      	           	if( sslEncryptionType == USE_TWO_WAY_SSL_ENCRYPTION )
			{
				props.setProperty("javax.net.ssl.keyStore", keyStore);
                                props.setProperty("javax.net.ssl.keyStoreType", trustStoreType);
                                // Setting password only for  PKCS12 and JKS type
                                if( trustStoreType.equalsIgnoreCase("PKCS12") || trustStoreType.equalsIgnoreCase("JKS") )
                                 {
                                  if(isPasswordEncrypted)
                                   props.setProperty("javax.net.ssl.keyStorePassword", cmonUtils.decryptText(keyStorePassword));
                                  else
                                   props.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);

                                 }
                                cmonLog.debugLogAlways(className, "connect", "", "", "Configuring two way ssl property  [ trustStore = " + trustStore + "trustStoreType = " + trustStoreType + ", trustStorePassword = ******, keyStore = " + keyStore + ", keyStoreType = " + trustStoreType + ", keyStorePassword = ******]");
			}
                    
                    	// The SSL settings are passed as connection properties in props, together
                    	// with user and password, not as JVM system properties.
                    	conn = DriverManager.getConnection(strUrl, props);
                    	cmonLog.debugLogAlways(className, "connect", "", "", "connection to oracle database established succesfully.");

            	}catch(ClassNotFoundException ex){
                               Utils.logErrorMsg(className, outToClient, "ERR_E251", ex.getMessage(), executor, cmonLog);
			       cmonLog.stackTraceLog(className, "connect", "", "", "Unable to load the driver clas", ex);
                               closeMonitor();
	                       return EXIT;
	    	}catch(SQLException ex){
                               Utils.logErrorMsg(className, outToClient, "ERR_E275", ex.getMessage(), executor, cmonLog);
                               cmonLog.stackTraceLog(className, "connect", "", "", "Unable to create connection", ex);
                               return FALSE;
	    	}catch(Exception ex){
                               Utils.logErrorMsg(className, outToClient, "ERR_E276", ex.getMessage(), executor, cmonLog);
                               cmonLog.stackTraceLog(className, "connect", "", "", "Caught Exception in making connection", ex);
                               return FALSE;
	    	}
		return TRUE;
	}	
	
	
	/**
	 * Logs the given message and the full option summary as Critical events, then closes the
	 * monitor. Callers still return false themselves to stop further work.
	 */
	public void usage(String msg){

                logEvent("Critical", msg);

		logEvent("Critical", "Usage - java " + className + " -h/--host <host]>, " +
	   			"-p/--port <Port>, -U/--user <User Name> -P/--pwd <Password> -s/--sid <sid> -t/--statsName [Efficiency|Activity|ResourceUtilization|WaitClass], " +
				"-i/--interval <Interval in seconds> -r/--maxRetryCount <retry count> -D/--isDebug  <to enable debug log>, -S/--service <Service name>," + 
				" -e/--isEncryptPwd <Enable password encryption>," +
				" -E/--truststoreFile <Trust store file>, -T/--truststorePwd <Trust store password>, -y/--truststoreFileType <Trust store file type>," + 
				" -c/--sslMode <SSL mode>, -Z/--keystoreFile <Keystore file>, -K/--keystorePwd <Keystore password>");
		closeMonitor();
	}

	/**
	 * Runs the whole sampling lifecycle: an initial connect with a retry loop, query selection,
	 * then one sample per interval until a stop condition. The finally block closes the JDBC
	 * connection on every exit path.
	 */
	public void runOnce(){
            cmonLog.debugLog(className, "runOnce", "", "", "method called");
            try{
		// In case of error exit.
		byte connectResult = connect();
		// Initial retry loop. Each pass checks whether the test is over, logs the retry state,
		// reconnects, and after a failed attempt counts the retry and sleeps interval
		// milliseconds. The loop is left only by a TRUE connect or when the test is over.
		if (connectResult == FALSE) {
		    while(true)
	            {
                        boolean bCheck  = isTestOver();
                        if(bCheck)
	                {
                           closeMonitor();
                           return;
                        }	
                        // When currRetry equals maxRetryConnection and there is no executor, it
                        // logs ERR_E293 and calls closeMonitor. Past the limit, or with an
                        // executor, it only logs that it keeps retrying. For example with
                        // maxRetryConnection 3, the close branch runs on the pass where currRetry
                        // is 3.
                        if((currRetry >= maxRetryConnection)) 
                        { 
                          if(currRetry == maxRetryConnection  && executor ==null) 
                          {
                               Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
                               logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
                               closeMonitor();
                          }
                          else
                          {
                               Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
                               logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until either test over OR connection is not established.");
                          }
                        }
                        else
                        {
                           logEvent("Critical", "Connection is not establised for Oracle Server (" + hostName + ":" +  port + ") so monitor going to retry. Current Retry Count = " + currRetry + ", Max retry = " + maxRetryConnection);
                           cmonLog.debugLog(className, "runOnce", "", "", "Connection is not establised for Oracle Server (" + hostName + ":" +  port + ") so monitor going to retry. Current Retry Count = " + currRetry + ", Max retry = " + maxRetryConnection);
                        }
                
	                byte result = connect();
	                if(result == TRUE) 	
	                   break;
	                else
	                   currRetry++;
		        Thread.sleep(interval);
	            }
		} else if (connectResult == EXIT) {
			closeMonitor();
		    return;
		}

		// The retry count is reset after a good connection, so the sampling loop starts with the
		// full retry budget.
		currRetry = 0;
                // Any stats type other than the first three falls through to the wait class
                // queries; parseOption has already rejected unknown names.
                if(statsType.equalsIgnoreCase(ORACLE_ACTIVITY))
                  queries = activityQueries;
               
                else if(statsType.equalsIgnoreCase(ORACLE_EFFICIENCY))
                  queries = efficiencyQueries;                  
               
                else if(statsType.equalsIgnoreCase(ORACLE_RESOURCE_USAGE))
                  queries = resourceUsageQueries;
                
                else 
                  queries = waitclassQueries;
              
                // Each pass handles one timed sample: test-over check, queries and model build,
                // send, heartbeat or executor check, then a sleep for the rest of the interval.
                while (true)
                {
                     long startTimeSample = 0;
		     byte sendResult = FALSE;
                     startTimeSample = System.currentTimeMillis();
		    // stop once the test run is over
		     if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
		     {
		       cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
		       closeMonitor();
		       break;
		     } 
                  
		     sendResult = getAndSetData();	
                     long timeInSample = System.currentTimeMillis() - startTimeSample;
		     // TRUE sends the model and resets retries. EXIT from collection closes the monitor
		     // and stops. FALSE takes the retry path below.
		     if (sendResult == TRUE)
                     {
                         currRetry = 0;
			  //send data to NS via server
			  byte sendStatus = printData();
                          if(sendStatus == EXIT)
                          {
                            cmonLog.debugLogAlways(className, "runOnce", "", "", "Metrics is not sent to NS/NDE, may be connection closed from other side, so monitor is closed");
                            closeMonitor();   
                            break;
                          }
                     }else if(sendResult != FALSE){//exit case
                         closeMonitor();
                         break;
                     }else{
                          // FALSE path. When currRetry equals the limit and there is no executor,
                          // it sends a NaN sample, closes and stops. Otherwise it logs and
                          // reconnects. A failed reconnect counts the retry, sleeps and skips the
                          // heartbeat check and the timed sleep below.
                          if(currRetry >= maxRetryConnection) 
                          { 
                             if(currRetry == maxRetryConnection && executor ==null) 
                             {
                               logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
                               printNanData();
                               closeMonitor();
                               break;
                             }
                             else
                             {
                               logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until either test over OR connection is not established.");
                             }
                          }
                          else 
                          {
                             logEvent("Critical", "Connection is not establised for oracle server (" + hostName + ":" +  port + ") so monitor going to retry. Current Retry Count = " + currRetry + ", Max retry = " + maxRetryConnection);
                             cmonLog.debugLog(className, "runOnce", "", "", "Connection is not establised for oracle server (" + hostName + ":" +  port + ") so monitor going to retry. Current Retry Count = " + currRetry + ", Max retry = " + maxRetryConnection);
                             // The first failure, with currRetry at 0, sends no NaN line, so only
                             // consecutive failures produce NaN output.
                             if(currRetry != 0) 
                             {
                               printNanData();
                             }
                          }
                
	      	          // A reconnect returning TRUE or EXIT falls through to the heartbeat check
	      	          // and the normal sleep, and the next pass runs the queries again.
	      	          byte connectRes = connect();
	      	          if(connectRes == FALSE)
                          {
	      	           currRetry++;
			   Thread.sleep(interval);
			   continue;
                          }
	           }

                   // With a server, a heartbeat read returning CONNECTION_CLOSED stops the
                   // monitor; with an executor, isMonitorOver does. Standalone runs skip both
                   // checks.
                   if(this.server != null)
                   {
                      int bytesRead = this.server.readHearBeatMessageFromNS();
                      if(bytesRead == Server.CONNECTION_CLOSED)
                      {
                         cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
                         closeMonitor();
                         break;
                      }
                   }
                  else if((executor != null) && executor.isMonitorOver()){
                           cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
                           closeMonitor();
                           break;
                    }
                
                // After this clear, a getString call without a fresh populateData returns 0 for
                // every key.
                if(statsMap != null)
                  statsMap.clear();

		// The sleep is shortened by the time the sample took, so samples stay about one interval
		// apart. For example an interval of 10000 ms and a 1200 ms sample give an 8800 ms sleep. A
		// sample taking 10000 ms or more skips the sleep, and the next sample starts at once.
		long testedinterval = interval;
		if(timeInSample > 0 )
		{
 		  testedinterval = interval - timeInSample;
		  cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeInSample + ", sleep interval = " + testedinterval);

		  if (testedinterval < 1)
		  {
		    cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeInSample + " is more then or equal inteval, so monitor continue to next sample.");
		    continue;
		  }
		
		}
		  cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + testedinterval);
		  Thread.sleep(testedinterval);
 		  prevTime = currTime;
		  currTime = System.currentTimeMillis();
	          cmonLog.debugLog(className, "runOnce", "", "", "For next sample Prev Time Stamp = " + prevTime + ", Current Time = " + currTime);
	       }
            }catch(Exception ex){
                 Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
	         cmonLog.stackTraceLog(className, "runOnce", "", "", "caught exception in run once", ex);
            }finally{
                 closeConnection();
            }
	}
	
        /**
         * Sends a placeholder line from the stats type's printResultNaN, so a line is still sent
         * for a failed sample. The line is wrapped in SAMPLE_BEGIN and SAMPLE_END when monParam
         * asks for more than one sample. A send failure closes the monitor.
         */
        private void printNanData()
        {
           cmonLog.debugLog(className, "printNanData", "", "", "method called.");
           try{
                if (monParam != null && monParam.getNumSamples() > 1)
        	      sendData("SAMPLE_BEGIN\n");

	        if(statsType.equalsIgnoreCase(ORACLE_ACTIVITY))
                   sendData( OracleActivityModel.printResultNaN() + "\n" );
               
                else if(statsType.equalsIgnoreCase(ORACLE_EFFICIENCY))
                   sendData(OracleEfficiencyModel.printResultNaN() + "\n");                  
               
                else if(statsType.equalsIgnoreCase(ORACLE_RESOURCE_USAGE))
                   sendData(OracleResourceUsageModel.printResultNaN() + "\n");
                
                else 
                   sendData(OracleWaitClassStats.printResultNaN() + "\n");


	        if (monParam != null && monParam.getNumSamples() > 1)
	        	sendData("SAMPLE_END\n");
            }catch(Exception ex){
                    Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
                    cmonLog.stackTraceLog(className, "printNanData", "", "", "Connection closed by Netstorm -", ex);
                    logEvent("Critical", "Connection closed by netstorm");
                  closeMonitor();
            }

       }
        /**
         * Accepts null. A SQL error on close is logged as ERR_E279 and not rethrown, so cleanup in
         * finally blocks does not throw.
         */
        private void closeResultSet(ResultSet rs)
        {
    	    cmonLog.debugLog(className, "closeResultSet", "", "", "method called");
    	    if(rs == null)
    		    return;
    	
    	    try{
    		    rs.close();
    	    }catch(SQLException ex){
                  Utils.logErrorMsg(className, outToClient, "ERR_E279", ex.getMessage(), executor, cmonLog);
    		      cmonLog.stackTraceLog(className, "closeResultSet", "", "", "", ex);
    	    }
        }
	/**
	 * Accepts null. Close errors are logged as ERR_E280 and not rethrown.
	 */
	private void closeStatement(Statement smt)
	{
    	    cmonLog.debugLog(className, "closeStatement", "", "", "method called");
    	    if(smt == null)
    		    return;
    	
    	    try{
    		    smt.close();
    	    }catch(SQLException ex){
                  Utils.logErrorMsg(className, outToClient, "ERR_E280", ex.getMessage(), executor, cmonLog);
    		      cmonLog.stackTraceLog(className, "closeStatement", "", "", "Unable to close the Statement", ex);
    	    }
	}

	/**
	 * Closes conn but leaves the field set. populateData detects the closed state through isClosed
	 * and reconnects.
	 */
	private void closeConnection()
	{
    	    cmonLog.debugLog(className, "closeConnection", "", "", "method called");
    	    if(conn == null)
    		    return;
    	
    	   try{
    		    conn.close();
    	   }catch(SQLException ex){
                   Utils.logErrorMsg(className, outToClient, "ERR_E281", ex.getMessage(), executor, cmonLog);
    		       cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", ex);
    	   }
	}

	/**
	 * Makes sure a live connection exists, then runs every query in queries on one Statement. Each
	 * row's first column, upper-cased, and second column go into a fresh statsMap. A syntax error
	 * returns EXIT, since the same SQL would fail again. Other query errors close the connection
	 * and return FALSE, so the next attempt reconnects.
	 */
	public byte populateData()
	{
   		   cmonLog.debugLog(className, "populateData", "", "", "method called.");
               String strServerName = "Oracle Server";
    	       Statement stmt = null;
    		ResultSet rs = null;
    	    statsMap = new HashMap<String, String>();


    	    try{
			
	 	// Reconnects when there is no connection yet or an earlier failure closed it, and passes a
	 	// FALSE or EXIT result from connect straight back.
	 	if(conn ==  null || conn.isClosed()){
			byte result = connect();
			if(result == EXIT) return EXIT;
			if( result == FALSE) return FALSE;
	    	}

		// One Statement serves all queries of the sample and is closed in the outer finally. Each
		// ResultSet is closed in the inner finally before the next query runs.
		stmt = conn.createStatement();

		for (String sql : queries)
                {
                                // Reset for each query, so if executeQuery throws, the finally
                                // block does not close the previous query's result set a second
                                // time.
                                rs = null;

                          try{
				cmonLog.debugLog(className, "populateData", "", "", "Executing query [" + sql + "]");
				long timsTaken = System.currentTimeMillis();
                                rs = stmt.executeQuery(sql);
                        	cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + sql + "], time is - [" + (System.currentTimeMillis() - timsTaken) + "} ms");
                        	while(rs.next())
                        	{
                                	// The label is upper-cased because getString upper-cases its
                                	// key too, so lookups match whatever the case. A null label
                                	// throws, and the generic catch handles it as a failed query.
                                	// A NULL value is stored as null, and getString reads it as 0.
                                	String key = rs.getString(1);

                                	String value  = rs.getString(2);
					cmonLog.debugLog(className, "populateData", "", "", "[key,value] = [" + key + "," + value + "]");
                                	statsMap.put(key.toUpperCase(), value);
    				}
                          }catch(SQLSyntaxErrorException ex){
                                Utils.logErrorMsg(className, outToClient, "ERR_E282", ex.getMessage(), executor, cmonLog);
                                cmonLog.stackTraceLog(className, "populateData", "", "", "Syntax error monitor query: " + sql +", and error in getting monitor data =", ex);
                                logEvent("Critical", "Syntax error monitor query: " + sql );
    	                        return EXIT;
                          }catch(SQLException ex){
                                Utils.logErrorMsg(className, outToClient, "ERR_E135", ex.getMessage(), executor, cmonLog);
                                cmonLog.stackTraceLog(className, "populateData", "", "", "Error while executing query [" + sql + "] on [ " + strServerName + "] Error Code --- " + ex.getErrorCode(), ex);
    				closeConnection();
    				return FALSE;
       			  }catch(Exception ex){
                                Utils.logErrorMsg(className, outToClient, "ERR_E135", ex.getMessage(), executor, cmonLog);
                                cmonLog.stackTraceLog(className, "populateData", "", "", "Error while executing query [" + sql + "] on [ " + strServerName + "]", ex);
    				closeConnection();
    				return FALSE;
          		  }finally{
    				       closeResultSet(rs);
	     		   }
       		}

	    }catch(Exception ex){
                    Utils.logErrorMsg(className, outToClient, "ERR_E283", ex.getMessage(), executor, cmonLog);
    		    cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats from Oracle Server",ex);
                    return FALSE;
    	    }finally{
		closeStatement(stmt);
	    }

            return TRUE;
        }

        /**
         * Sends the current model's printResult text as one line. It is wrapped in SAMPLE_BEGIN
         * and SAMPLE_END only when monParam exists and asks for more than one sample. runOnce
         * calls this only after a TRUE collection, so model is set. A send failure closes the
         * monitor and returns EXIT, which stops runOnce.
         */
        private byte printData() 
        {
           cmonLog.debugLog(className, "printData", "", "", "method called");
           try
           {
                if (monParam != null && monParam.getNumSamples() > 1)
        		sendData("SAMPLE_BEGIN\n");

                sendData(model.printResult() + "\n");

                if (monParam != null && monParam.getNumSamples() > 1)
        		sendData("SAMPLE_END\n");

                return TRUE;
            }catch(Exception ex){
                Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
		cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in printing stats on socket ", ex);
		closeMonitor();
                return EXIT;
            }
        }
        
        // Builds the wait class model from the collected stats
        private byte getAndSetOracleWaitClassUsage()
        {
        	cmonLog.debugLog(className, "getAndSetOracleWaitClassUsage", "", "", "method called");
        	try {
        		// Each wait class name from the query feeds one setter, and a class absent from
        		// the result is set to "0" by getString.
        		OracleWaitClassStats model = new OracleWaitClassStats();
        		
        		model.setAvgAdminActiveSession(getString("Administrative"));
        		model.setAvgAppActiveSession(getString("Application"));
        		model.setAvgCommitActiveSession(getString("Commit"));
        		model.setAvgConcurrencyActiveSession(getString("Concurrency"));
        		model.setAvgConfigActiveSession(getString("Configuration"));
        		// The CPU row comes from the UNION branch of the wait class query, which has
        		// already divided the metric by 100.
        		model.setAvgCPUActiveSession(getString("CPU"));
        		model.setAvgNetworkActiveSession(getString("Network"));
        		model.setAvgSchedulerActiveSession(getString("Scheduler"));
        		model.setAvgSystemIOActiveSession(getString("System I/O"));
        		model.setAvgUserIOActiveSession(getString("User I/O"));
        		model.setAvgCusterActiveSession(getString("Cluster"));
        		model.setAvgOtherActiveSession(getString("Other"));
           		
        		cmonLog.debugLog(className, "getAndSetOracleWaitClassUsage", "", "", "Oracle Wait Class Usage Model = " + model.toString());
                	this.model = model;
			return TRUE;
			
        	} catch(Exception ex){
                    Utils.logErrorMsg(className, outToClient, "ERR_E283", ex.getMessage(), executor, cmonLog);
    		    cmonLog.stackTraceLog(className, "getAndSetOracleResourceUsage", "", "", "Caught exception in getting Oracle Resource Usage Stats", ex);
                    return FALSE;
        	}		
        }
        
        // Builds the activity model from the collected stats
        private byte getAndSetOracleActivity()
        {
        	cmonLog.debugLog(className, "getAndSetOracleActivity", "", "", "method called");
        	try{
        		// Values pass through unchanged as strings, except the three converted in the
        		// inner try blocks. A NumberFormatException there is logged, leaves that field at
        		// the model's initial value, and lets the remaining setters run.
        		OracleActivityModel model = new OracleActivityModel();
        		
        		model.setActiveUserSessions(getString("Active User Sessions"));
        		model.setAverageActiveSessions(getString("Average Active Sessions"));
        		try {
        		// The query result is divided by 100 again; for example 0.4 becomes 0.004.
        		model.setAverageActiveSessionsPerLogicalCPU(Double.parseDouble(getString("Average Active Sessions per logical CPU"))/100 + "");
        		} catch(NumberFormatException nfe) {
                          Utils.logErrorMsg(className, outToClient, "ERR_E283", nfe.getMessage(), executor, cmonLog);
    			  cmonLog.errorLog(className, "getAndSetOracleActivity", "", "", "Number Format Exception is coming in Average Active Sessions per logical CPU");
    			}
        		model.setCurrentOSLoad(getString("Current OS Load"));
        		model.setDbBlockChangesPerSec(getString("DB Block Changes Per Sec"));
        		model.setDbBlockChangesPerTxn(getString("DB Block Changes Per Txn"));
        		model.setDbBlockGetsPerSec(getString("DB Block Gets Per Sec"));
        		model.setDbBlockGetsPerTxn(getString("DB Block Gets Per Txn"));
        		model.setExecutionsPerSec(getString("Executions Per Sec"));
        		model.setExecutionsPerTxn(getString("Executions Per Txn"));
        		model.setiOMegabytesPerSecond(getString("I/O Megabytes per Second"));
        		model.setLogicalReadsPerSec(getString("Logical Reads Per Sec"));
        		model.setPhysicalReadsPerSec(getString("Physical Reads Per Sec"));
        		try {
        		// Bytes per second are divided by 1024; for example 2048000 becomes 2000.0. Both
        		// values share one try, so a read value that fails to parse also skips the write
        		// value.
        		model.setPhysicalReadTotalBytesPerSec((Double.parseDouble(getString("Physical Read Total Bytes Per Sec"))/1024 + ""));
        		model.setPhysicalWriteTotalBytesPerSec((Double.parseDouble(getString("Physical Write Total Bytes Per Sec"))/1024 + ""));
        		} catch(NumberFormatException nfe) {
                          Utils.logErrorMsg(className, outToClient, "ERR_E283", nfe.getMessage(), executor, cmonLog);
    			  cmonLog.errorLog(className, "getAndSetOracleActivity", "", "", "Number Format Exception is coming in Physical Read/Write Total Bytes");
    			}
        		model.setUserCallsPerSec(getString("User Calls Per Sec"));
        		model.setUserCallsPerTxn(getString("User Calls Per Txn"));
        		model.setUserCommitsPerSec(getString("User Commits Per Sec"));
        		model.setUserRollbacksPerSec(getString("User Rollbacks Per Sec"));
        		model.setgCCRBlockReceivedPerSecond(getString("GC CR Block Received Per Second"));
        		
        		cmonLog.debugLog(className, "getAndSetOracleActivity", "", "", "Oracle Activity Model = " + model.toString());
        		this.model = model;
			return TRUE;
        	}catch(Exception ex){
                    Utils.logErrorMsg(className, outToClient, "ERR_E283", ex.getMessage(), executor, cmonLog);
    		    cmonLog.stackTraceLog(className, "getAndSetOracleActivity", "", "", "Caught exception in populating activity stats",ex);
                    return FALSE;
    	    	}
        }
        
        // Builds the efficiency model from the collected stats
        private byte getAndSetOracleEfficiency()
        {
        	cmonLog.debugLog(className, "getAndSetOracleEfficiency", "", "", "method called");
        	
        	try {
        		OracleEfficiencyModel model = new OracleEfficiencyModel();
        		model.setDbCPUTimeRatio(getString("Database CPU Time Ratio"));
        		model.setDbWaitTimeRatio(getString("Database Wait Time Ratio"));
        		model.setMemorySortsRatio(getString("Memory Sorts Ratio"));
        		model.setExecuteWithoutParseRatio(getString("Execute Without Parse Ratio"));
        		model.setSoftParseRatio(getString("Soft Parse Ratio"));
        		try {
        		// Both response times are multiplied by 10; for example 0.25 becomes 2.5. A parse
        		// failure in the first value skips the second as well.
        		model.setResponseTimePerTxn(Double.parseDouble(getString("Response Time Per Txn"))*10 + "");
        		model.setSqlServiceResponseTime(Double.parseDouble(getString("SQL Service Response Time"))*10 + "");
        		} catch(NumberFormatException nfe) {
                           Utils.logErrorMsg(className, outToClient, "ERR_E283", nfe.getMessage(), executor, cmonLog);
    			   cmonLog.errorLog(className, "getAndSetOracleEfficiency", "", "", "Number Format Exception is coming in response time");
    			}
        		model.setFullIndexScansPerSecond(getString("Full Index Scans Per Sec"));
        		
        		cmonLog.debugLog(className, "getAndSetOracleEfficiency", "", "", "Oracle Efficiency Model = " + model.toString());
        		this.model = model;
			return TRUE;
        	}catch(Exception ex){
                    Utils.logErrorMsg(className, outToClient, "ERR_E283", ex.getMessage(), executor, cmonLog);
    		    cmonLog.stackTraceLog(className, "getAndSetOracleEfficiency", "", "", "Caught exception in getting Oracle Efficiency Sample Stats", ex);
                    return FALSE;
    	    	}
        }
        
        // Builds the resource usage model from the collected stats
        private byte getAndSetOracleResourceUsage()
        {
        	cmonLog.debugLog(className, "getAndSetOracleResourceUsage", "", "", "method called");
        	try {
        		OracleResourceUsageModel model = new OracleResourceUsageModel();
        		// Keys match the literal labels selected by the sessions, percentOfMaxSessions and
        		// percentOfMaxOpenCursors queries, compared after upper-casing.
        		model.setOpenSessions(getString("Sessions"));
        		model.setMaxOpenSessions(getString("% of max sessions"));
        		model.setMaxOpenCursors(getString("% of max open cursors"));
        		model.setSharedPoolFree(getString("Shared Pool Free %"));
        		try {
        		// Temp space and PGA are divided by 1048576; for example 52428800 becomes 50.0. A
        		// failure on the first value skips the second.
        		model.setTempSpaceUsed(Double.parseDouble(getString("Temp Space Used"))/(1024*1024) + "");
        		model.setTotalPGAAllocated(Double.parseDouble(getString("Total PGA Allocated"))/(1024*1024) + "");
        		}catch(NumberFormatException nfe) {
                           Utils.logErrorMsg(className, outToClient, "ERR_E283", nfe.getMessage(), executor, cmonLog);
    			   cmonLog.errorLog(className, "getAndSetOracleResourceUsage", "", "", "Number Format Exception is coming in Temp space or Total PGA Allocated.");
    			    
        		}
        		
        		model.setNetworkTrafficVolumePerSec(getString("Network Traffic Volume Per Sec"));
        		
        		cmonLog.debugLog(className, "getAndSetOracleResourceUsage", "", "", "Oracle Resource Usage Model = " + model.toString());
        		this.model = model;
			return TRUE;
        	}catch(Exception ex){
                    Utils.logErrorMsg(className, outToClient, "ERR_E283", ex.getMessage(), executor, cmonLog);
    		    cmonLog.stackTraceLog(className, "getAndSetOracleResourceUsage", "", "", "Caught exception in getting Oracle Resource Usage Stats", ex);
                    return FALSE;
    	    	}
        	
        }

        /**
         * Upper-cases the key to match how populateData stored labels. It returns "0" for a
         * missing key or a stored null, so model setters never receive null. statsMap must already
         * exist, which populateData ensures.
         */
        public String getString(String key){
         	cmonLog.debugLog(className, "getString", "", "", "method called. with key : - " + key); 
	 	key = key.toUpperCase();
	 	String value = statsMap.get(key);

    		if (value == null)
		{
    			cmonLog.debugLog(className, "getString", "", "", "Value is getting null for key - " + key + " ,so converting null to " + "0" + ".");
	 		value = "0";
		}
        	return value;
        }

        /**
         * Runs populateData and, only when it returns TRUE, builds the model for the stats type;
         * FALSE and EXIT pass through unchanged. With a stats type matching none of the four
         * names, the TRUE from populateData is returned and this.model is left as it was.
         */
        private byte getAndSetData()
        {
            cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
            try{
                byte result = populateData();
                if(result == FALSE)
                  return FALSE;
                else if(result == EXIT)
                  return EXIT;

		if(statsType.equalsIgnoreCase(ORACLE_ACTIVITY))
           		result = getAndSetOracleActivity();
                else if(statsType.equalsIgnoreCase(ORACLE_EFFICIENCY))
			result = getAndSetOracleEfficiency();
		else if(statsType.equalsIgnoreCase(ORACLE_RESOURCE_USAGE))
			result = getAndSetOracleResourceUsage();
		else if(statsType.equalsIgnoreCase(ORACLE_WAITCLASS))
			result = getAndSetOracleWaitClassUsage();
                return result;
            }catch(Exception ex){
                Utils.logErrorMsg(className, outToClient, "ERR_E283", ex.getMessage(), executor, cmonLog);
		cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Caught exception in getting  sample stats", ex);
                return FALSE;
            }
        }

	/**
	 * Parses short and long options with GNU getopt into fields, then validates them. Host and
	 * port are required, SSL modes 2 and 3 need their store options, -c must be 1, 2 or 3, and -t
	 * must name one of the four stats types. Any violation or exception is logged and returns
	 * false.
	 */
	public boolean parseOption(String[] strArgs) 
{
	    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
	    try{
	            // Each flag records that an option was seen. getAndCheckOptArg receives it, and
	            // the checks after the loop use it to find missing mandatory options.
	            boolean hostFlag = false;
	            boolean portFlag = false;
	    		boolean SIDFlag = false;
	            boolean intervalFlag = false;
                    boolean statsFlag = false;
	            boolean retryFlag = false;
                    boolean userFlag = false;
                    boolean pwdFlag = false;
                     boolean serviceFlag = false;
                    byte encryptFlag = 0;
	
	    		boolean sslModeFlag = false;
		   	boolean trustStoreFlag = false;
			boolean trustStorePasswordFlag = false;
			boolean trustStoreTypeFlag = false;
			boolean keyStoreFlag = false;
			boolean keyStorePasswordFlag = false;	

	    LongOpt[] longopts = new LongOpt[17];
	    longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
	    longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
		longopts[2] = new LongOpt("sid", LongOpt.REQUIRED_ARGUMENT, null, 's');
	    longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
	    longopts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
	    longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
	    longopts[6] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
            longopts[7] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
            longopts[8] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
            longopts[9] = new LongOpt("service", LongOpt.REQUIRED_ARGUMENT, null, 'S');
	    longopts[10] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
            longopts[11] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'E');
	    longopts[12] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
	    longopts[13] = new LongOpt("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, null, 'y');
            longopts[14] = new LongOpt("sslMode", LongOpt.REQUIRED_ARGUMENT, null, 'c');
	    longopts[15] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
            longopts[16] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'K');

	    // Letters followed by ':' take an argument, while D and e are switches. Error printing is
	    // off, so unknown options arrive as '?' and are only logged.
	    Getopt g = new Getopt(className, strArgs, "h:p:s:i:t:r:U:P:S:E:T:y:c:Z:K:De", longopts);
	    g.setOpterr(false);

	    int opt;
	    String optarg;

	    while ((opt = g.getopt()) != -1) 
		{
	        	switch (opt) 
			{
	            		case 'h':
	            			optarg = getAndCheckOptArg(hostFlag,(char)opt, g);
	            			hostName = optarg;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for Oracle Server = " + hostName);
					hostFlag = true;
		    			break;			
	            		case 'p':
   	            			optarg = getAndCheckOptArg(portFlag,(char)opt, g);
	            			port = optarg;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for Oracle Server = " + port);
					portFlag = true;
	                		break;
				case 'U':
		                        optarg = getAndCheckOptArg(userFlag, (char) opt, g);
					userName = optarg;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for Oracle Server = " + userName);
		                        userFlag = true;
		                        break;
		            	case 'P':
		                        optarg = getAndCheckOptArg(pwdFlag, (char) opt, g);
					password = optarg;
					cmonLog.debugLog(className, "parseOption", "", "", "Password for Oracle Server = ******");
		                        pwdFlag = true;
		                        break;
		    		case 's':
		                        optarg = getAndCheckOptArg(SIDFlag, (char) opt, g);
					sid = optarg;
		                        cmonLog.debugLogAlways(className, "parseOption", "", "", "sid for Oracle Server = " + sid);
		                        SIDFlag = true;
		                        break;
	            		case 'i':
                			optarg = getAndCheckOptArg(intervalFlag,(char)opt, g);
					// The raw argument goes through cmonUtils.ValidateInterval, and runOnce sleeps
					// on the returned value.
					interval = cmonUtils.ValidateInterval(optarg);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + optarg + ", After validation Interval = " + interval);
                			intervalFlag = true;
                			break;
	            		case 'r':
                			optarg = getAndCheckOptArg(retryFlag, (char) opt, g);
					try {
						// A non-numeric retry count is logged, and maxRetryConnection keeps the
						// value it had before.
						maxRetryConnection = Integer.parseInt(optarg);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + maxRetryConnection);
					} catch (Exception ex) {
                                                Utils.logErrorMsg(className, outToClient, "ERR_E285", ex.getMessage(), executor, cmonLog);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + optarg + ", Setting default value 60");
					}
					retryFlag = true;
                			break;
	            		case 'D':
					cmonConfig.addConfigParam("debugFlag", "on");
	                		cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
	                		break;
	            		case 'e': // Password encryption
				    // Marks the database, truststore and keystore passwords as encrypted, and
				    // connect decrypts each one before use.
				    isPasswordEncrypted = true;
				    encryptFlag = 1;
	        		 	break;    
				case 't':
                                        optarg = getAndCheckOptArg(statsFlag,(char)opt, g);
				    	statsType = optarg;
	  			    	statsFlag = true;
	                    		cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats Type = " + statsType);
				    	break;
		    		case 'S':
                                        optarg = getAndCheckOptArg(serviceFlag,(char)opt, g);
				    	strService = optarg;
				    	serviceFlag = true;
				    	cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Service = " + strService);
				    	break;
           		  	case 'E':
                                   trustStore = getAndCheckOptArg(trustStoreFlag,(char)opt, g);
				   cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument trustStore = " + trustStore);		                   
				   trustStoreFlag = true;
	        		   break;
			    case 'T':
                                   trustStorePassword = getAndCheckOptArg(trustStorePasswordFlag,(char)opt, g);
                                   trustStorePasswordFlag = true;
				   cmonLog.debugLog(className, "parseOption", "", "", "Argument trustStorePassword = ******");
	        		   break;	    
			    case 'y':
                                   trustStoreType = getAndCheckOptArg(trustStoreTypeFlag,(char)opt, g);
				   cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument trustStoreType = " + trustStoreType);
                                   trustStoreTypeFlag = true;
	        		   break;	
                           case 'c':
                                   optarg = getAndCheckOptArg(sslModeFlag,(char)opt, g);
                                   // Byte.parseByte throws on non-numeric input, and the outer
                                   // catch turns that into ERR_E270 and a false return.
                                   sslEncryptionType = Byte.parseByte(optarg);
                                   cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument SSL Encryption Type= " + sslEncryptionType);
				   sslModeFlag = true;
	        		   break;
			   case 'K':
                                   keyStorePassword = getAndCheckOptArg(keyStorePasswordFlag, (char) opt, g);
	        		   cmonLog.debugLog(className, "parseOption", "", "", "KeyStore Password = ******");
                                   keyStorePasswordFlag = true;
                                   break;
			   case 'Z':
                                   keyStore = getAndCheckOptArg(keyStoreFlag, (char) opt, g);
	        		   cmonLog.debugLogAlways(className, "parseOption", "", "", "KeyStore path = " + keyStore);
                                   keyStoreFlag = true;
                                   break;

	            		case '?':
		   		        cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
		    		        break;
				default:
	            	 	        break;
				
	        	}
	    }
	
	    // Validation runs after all options are read, so the order of options on the command line
	    // does not matter.
	    if (hostFlag == false || portFlag == false ) {
                Utils.logErrorMsg(className, outToClient, "ERR_E181", "Mandatory option [-h/--host] or [-p/--port] is required.", executor, cmonLog);
                usage("Mandatory option [-h/--host] or [-p/--port] is required.");
                return false;
            }

	    // Mode 2 needs truststore file, password and type; mode 3 also needs keystore file and
	    // password. Mode 1 needs no store options.
	    if(sslEncryptionType == USE_ONE_WAY_SSL_ENCRYPTION){
		    if(!trustStoreFlag || !trustStorePasswordFlag || !trustStoreTypeFlag){
                Utils.logErrorMsg(className, outToClient, "ERR_E273", "Mandatory option [-E/--truststoreFile, -T/--truststorePwd, -y/--truststoreFileType] should be given for using truststore", executor, cmonLog);
		      
		        usage("Mandatory option [-E/--truststoreFile, -T/--truststorePwd, -y/--truststoreFileType] should be given for using truststore");
			return false;
		    }
	    }else if(sslEncryptionType == USE_TWO_WAY_SSL_ENCRYPTION){
		    if(!trustStoreFlag || !trustStorePasswordFlag || !trustStoreTypeFlag || !keyStorePasswordFlag || !keyStoreFlag){
                Utils.logErrorMsg(className, outToClient, "ERR_E271", "Mandatory option [-E/--truststoreFile, -T/--truststorePwd, -y/--truststoreFileType, -K/--keystorePwd, -Z/--keystoreFile] should be given for using truststore", executor, cmonLog);
		        usage("Mandatory option [-E/--truststoreFile, -T/--truststorePwd, -y/--truststoreFileType, -K/--keystorePwd, -Z/--keystoreFile] should be given for using truststore");
			return false;
		    }
	    }

	   // sslModeFlag limits this range check to runs that passed -c. Without -c, sslEncryptionType
	   // stays -1 and connect uses plain TCP.
	   if( sslModeFlag && ( sslEncryptionType != USE_DEFAULT_ENCRYPTION && sslEncryptionType != USE_ONE_WAY_SSL_ENCRYPTION && sslEncryptionType != USE_TWO_WAY_SSL_ENCRYPTION) ){
                Utils.logErrorMsg(className, outToClient, "ERR_E130", "Encryption type should be one of these [1- Default Encryption, 2- Encryption using truststore,"
		   				  											 	+ " 3- Encryption using truststore and keystore]", executor, cmonLog);
		    usage("Encryption type should be one of these [1- Default Encryption, 2- Encryption using truststore, 3- Encryption using truststore and keystore]");
		    return false;
	   }

            // A missing -t logs usage but does not return here. The equalsIgnoreCase call that
            // follows then throws on the null statsType, and the catch returns false.
            if(statsFlag == false)	
	          usage("Mandatory option [-t/--statsName] is required");
   
            // Names match case-insensitively; for example Activity, ACTIVITY and activity all
            // select the activity queries.
            if(!statsType.equalsIgnoreCase(ORACLE_ACTIVITY) && !statsType.equalsIgnoreCase(ORACLE_EFFICIENCY) && !statsType.equalsIgnoreCase(ORACLE_RESOURCE_USAGE) && !statsType.equalsIgnoreCase(ORACLE_WAITCLASS) )
	    {
		usage("Mandatory option [-t/--statsName] should be given anyone of the " + ORACLE_ACTIVITY + ", " + ORACLE_EFFICIENCY + ", " + ORACLE_RESOURCE_USAGE + " or " + ORACLE_WAITCLASS + ".");
		return false;
	    }
	    return true;
	}catch(Exception ex){
                Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
	     	cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
	    	return false;
	    }
	}


         /**
         * Runs the monitor standalone, writing its output to stdout.
         */
        public static void main(String args[])
        {
          cm_oracle_db_stats monitor = new cm_oracle_db_stats();
          // The stdout stream is set before parseOption because its error paths already pass
          // outToClient to Utils.logErrorMsg. runOnce then runs the sampling loop on the main
          // thread until a stop condition.
          monitor.isFromMain = true;
	  monitor.outToClient = new DataOutputStream(System.out);

          if(!monitor.parseOption(args))
            return;
          monitor.runOnce();
          
        }
}
