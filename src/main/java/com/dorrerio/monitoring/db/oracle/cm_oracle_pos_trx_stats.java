/*
 * Collects row counts from an Oracle database on a fixed interval and writes them to the client
 * stream as one space-separated line per cycle. Options come from a command-line string in server
 * or executor mode, or from main's arguments; parseOption fills the connection and date fields,
 * then runOnce loops until the test ends, the heartbeat check fails or retries run out. Each cycle
 * populateData opens a fresh connection through connect, seeds counterMap with zeros in a fixed
 * key order, runs the date-formatted queries by index and closes the connection. printData then
 * prints the map values in that key order. With -F only the omsomni01 order header count is
 * collected.
 */
package com.dorrerio.monitoring.db.oracle;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * cm_oracle_pos_trx_stats.java:Class use for getting trx_stats from oracle db server
 * 
 * <br>USAGE:
 * <pre>
 *  		cm_oracle_pos_trx_stats [options]
 *			-h, --host [Host/IP of Oracle Server]
 *			-p, --port [Port for Oracle server]
 *			-U, --user [User Name for Oracle Server]
 *			-P, --password [Password for Oracle Server]
 *			-S, --service [Service for Oracle Server]
 *			-s, --sid [sid for Oracle Server]
 *			-T, --date [Argument Date = MM/dd/yyyy']
 *			-d [Date format]
 *			-t, --type [Stats type]
 *			-F, --flag [to get the omsomni01 count ]
 *			-i, --interval [Frequency of collection]
 *			-r, --retry [Retry count for getting statistics if not able to get any thing]
 *			-e, --passwordEncrypted -e can be used when password is in encrypted format
 *			-D, --debug        [To enable the debug] 
 * </pre>
 * <br>EXAMPLE:
 * <pre>
 *      cm_oracle_pos_trx_stats -h 203.0.113.10 -p 1521 -U dbuser -P secret -e -S XE -s XE -T '01/01/2020'
 * </pre>
 **/


public class cm_oracle_pos_trx_stats extends cm_generic_monitor implements Monitor
{

    /**
     * Shared by connect, populateData and closeConnection; each successful connect overwrites it,
     * and runOnce and populateData close it after use.
     */
    Connection conn = null; //This is Connection Object
    private String hostName; //This stores hostName of Oracle server
    private String port; //This stores port of Oracle server
    /**
     * Used in the host:port:sid URL form only when no -S service is given.
     */
    private String sid = "xe"; //This stores SID name of Oracle server
    private String userName;//This stores userName of Oracle server
    private String password;//This stores password of Oracle server
    /**
     * Left null unless -S is given; a non-null value switches connect to the DESCRIPTION URL form
     * that uses SERVICE_NAME instead of the SID.
     */
    private String strService = null;//This stores service of Oracle server
    private boolean isPasswordEncrypted;//This flag tells if password is encrypted
    private String strInterval;//interval argument
    private String strRetyr; //retry option used in monitaor
    /**
     * SimpleDateFormat pattern used both to render the current day and to re-render the -T date
     * before they are substituted into the queries.
     */
    private String dateFmt = "MM/dd/yyyy"; 
    /**
     * Raw -T text; while it is null, queries 2 to 5 are filtered on the current day like the
     * others.
     */
    private String userDate;
    private String statsType = " ";
    /**
     * When true, populateData runs only the last query and fills only ORDER_HEADER_COUNT_01.
     */
    private boolean omsomni01Query = false; //enable query for OMSOMNI01 , if flag not given than it used OMSOMNI02

    /**
     * Each %s takes the date text built in populateData, which the SQL reads with the pattern
     * MM/dd/yyyy, so rows created after midnight of that day are counted. populateData picks
     * queries by position, so the order here must match its index branches; the omsomni01 query
     * must stay last because the normal loop stops before the final entry.
     */
    private String queries[] = {"select trx_status, count(*) from OMSOMNI02.POS_OFFLINE_TRX_Q where CREATETS > to_date('%s', 'MM/dd/yyyy') group by trx_status ",
								"select ( select count(*) from omsomni02.yfs_order_header where CREATETS > to_date('%s', 'MM/dd/yyyy')) order_header_count,"
								+ "( select count(*) from OMSOMNI02.POS_OFFLINE_TRX_Q where CREATETS > to_date('%s', 'MM/dd/yyyy')) offline_trx_q_count "
								+ "from dual",

	                             "SELECT COUNT (*) FROM OMSOMNI02.YFS_ORDER_HEADER_H WHERE CREATETS > to_date('%s','MM/dd/yyyy')",
	                             "SELECT COUNT (*) FROM OMSOMNI02.YFS_ORDER_HEADER WHERE CREATETS > to_date('%s','MM/dd/yyyy')",
	                             "SELECT COUNT (*) FROM omsomni02.yfs_task_q where transaction_key = 'PURGE' and CREATETS > to_date('%s','MM/dd/yyyy')",
	                             "SELECT COUNT (*) FROM OMSOMNI02.YFS_AUDIT WHERE CREATETS > to_date('%s','MM/dd/yyyy')",
	                             "SELECT COUNT (*) FROM OMSOMNI02.EXTN_POC_STAGING",
	                             //-F Omni Order header OMSOMNI01 query field 
	                             "select count(*) from omsomni01.yfs_order_header where order_date > trunc(to_date('%s','MM/dd/yyyy'))"};

    /**
     * trx_status values returned by query 0 are compared against these four codes to choose the
     * counter that receives the count; other status values are not stored.
     */
    private final byte NEW_TRX_STATUS = 1;
    private final byte SUCCS_TRX_STATUS = 2;
    private final byte ERR_TRX_STATUS = 3;
    private final byte SYNCHED_TRX_STATUS = 4;
    /**
     * Stays null for standalone runs, which is why printData checks it before reading the sample
     * count.
     */
    private MonParameters monParam = null;
    
    /**
     * Insertion order is the output column order; re-putting an existing key keeps its position,
     * so the zero seeding in populateData fixes the column layout.
     */
    LinkedHashMap<String, Long> counterMap = new LinkedHashMap<String, Long>();
    
    /*
	     * Constructor called by server. 
	     **/    
    public cm_oracle_pos_trx_stats(Server server) 
    {
       // Server mode: startMonitor reads the argument string and output stream from this server,
       // and runOnce polls its heartbeat each cycle.
       this.server = server;
       
       debugLogfileName = "cm_oracle_pos_trx_stats_debug";
       errorLogfileName = "cm_oracle_pos_trx_stats_error";
       this.className = "cm_oracle_pos_trx_stats";
       configureLogsAndParam(server.monParameters);
       
       // Set after logging is configured; printData reads the sample count from it.
       monParam = server.monParameters;
    }

	/**
	 * Constructor used for standalone runs. 
	 * */
	public cm_oracle_pos_trx_stats() {
		// Standalone mode used by main: with no server or executor, runOnce skips the heartbeat
		// checks and loops until the test ends or retries run out.
		debugLogfileName = "cm_oracle_pos_trx_stats_debug";
		errorLogfileName = "cm_oracle_pos_trx_stats_error";
		this.className = "cm_oracle_pos_trx_stats";
		this.configureLogsAndParam(null);
	}

	/**
	 * Executor mode: arguments come from the executor's parameters, and runOnce asks
	 * executor.isMonitorOver each cycle instead of reading a heartbeat.
	 */
	public cm_oracle_pos_trx_stats(MonitorExecutor executor) {
		this.executor = executor;
		this.monParam = executor.getMonParameters();
		debugLogfileName = "cm_oracle_pos_trx_stats_debug";
		errorLogfileName = "cm_oracle_pos_trx_stats_error";
		this.className = "cm_oracle_pos_trx_stats";
		this.configureLogsAndParam(this.executor.getMonParameters());
	}
  
    /**
     * Called By monitorRegistrar from a defined Thread.
     */
    @Override
    public void startMonitor() 
    {
        try
        {
           String []tmpArgs = null;
        	
           String userCmdLineArgs = null;
           
           // The argument string comes from the server when one was supplied, otherwise from the
           // executor; in executor mode outToClient is not assigned here.
           if (server != null) {
                this.cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread from server");
                this.outToClient = server.outTOClient;
                userCmdLineArgs = server.monParameters.cmdArgs;
            } else {
                this.cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + this.executor.getMonParameters().cmdArgs);
                userCmdLineArgs = this.executor.getMonParameters().cmdArgs;
            }
            
            //Parsing the command line arguments
            tmpArgs = this.cmonUtils.convertStringTOStringArray(userCmdLineArgs);
            // runOnce only returns after the monitor closes or an exception ends its loop, so this
            // call occupies the calling thread.
            parseOption(tmpArgs);
            runOnce();
        }
        catch(Exception e)
        {
    	    // Any exception escaping parsing or the run loop ends the monitor thread after being
    	    // logged.
    	    this.cmonLog.debugLogStackTrace(className, "startMonitor", "", "", "Exception in start monitor", e);
        }
    }
    
    /* (non-Javadoc)
     * This will parse the options recieved from command line arguments and store it into varibales
     * @see com.dorrerio.monitoring.common.cm_generic_monitor#parseOption(java.lang.String[])
     */
    @Override
    public boolean parseOption(String[] args) 
    {
    	this.cmonLog.debugLog("classname", "parseOption", "", "", "Method called.");
        try
        {
           // Each boolean records that its option has been seen and is handed to
           // getAndCheckOptArg; hflag and pflag are also checked after the loop for the mandatory
           // host and port.
           int flag = 0;
           int c;
           boolean hflag = false;
           boolean pflag = false;
           boolean sflag = false;
           boolean iflag = false;
           boolean rflag = false;
           boolean UFlag = false;
           boolean tFlag = false;
           boolean CFlag = false;
           boolean CPFlag = false;
           boolean CSFlag = false;
           boolean CDFlag = false;
           boolean dateFlag = false;
            
            //This is used to store lonf arguments and store in short methods
            LongOpt[] longopts = new LongOpt[14];
            longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT,
                    null, 'h');
            longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT,
                    null, 'p');
            longopts[2] = new LongOpt("sid", LongOpt.REQUIRED_ARGUMENT,
                    null, 's');
            longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT,
                    null, 'i');
            longopts[4] = new LongOpt("type", LongOpt.REQUIRED_ARGUMENT, null, 't');
            longopts[5] = new LongOpt("debug", LongOpt.NO_ARGUMENT, null, 'D');
            longopts[6] = new LongOpt("retry", LongOpt.REQUIRED_ARGUMENT, null, 'r');
            longopts[7] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
            longopts[8] = new LongOpt("password", LongOpt.REQUIRED_ARGUMENT, null, 'P');
            longopts[9] = new LongOpt("service", LongOpt.REQUIRED_ARGUMENT,null, 'S');
            longopts[10] = new LongOpt ("passwordEncrypted", LongOpt.NO_ARGUMENT, null, 'e');
            longopts[11] = new LongOpt("dateFormat", LongOpt.REQUIRED_ARGUMENT, null, 'd');
            longopts[12] = new LongOpt("date", LongOpt.REQUIRED_ARGUMENT,null, 'T');
            longopts[13] = new LongOpt("flag", LongOpt.NO_ARGUMENT,null, 'F');

            // Letters followed by ':' take an argument. D, e and F are switches. -d/--dateFormat
            // takes a date pattern.
            Getopt g = new Getopt(className, args, "h:p:s:i:t:r:U:P:S:d:T:DeF", longopts);
            //Extracting option one by one
            while ((c = g.getopt()) != -1) 
            {
            switch (c)
            {
                    case 'h':
                        // Last value wins if repeated, subject to what getAndCheckOptArg does with
                        // the already-seen flag.
                        hostName = getAndCheckOptArg(hflag, c, g);
                        this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for Oracle Server = " + hostName);
                        hflag = true;
                        break;
                        
                    case 'p':
                        port = getAndCheckOptArg(pflag, c, g);
                        this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for Oracle Server = " + port);
                        pflag = true;
                        break;
                        
                    case 's':
                        sid = getAndCheckOptArg(sflag, c, g);
                        this.cmonLog.debugLogAlways(className, "parseOption", "", "", "sid for Oracle Server = " + sid);
                        sflag = true;
                        break;
                        
                    case 'S':
                        strService = getAndCheckOptArg(CSFlag, c, g);
                        CSFlag = true;
                        this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Service = " + strService);
                        break;
                        
                    case 'T':
                        // Stored unvalidated; populateData parses it against dateFmt on every
                        // cycle, so a bad value makes every cycle fail.
                        userDate = getAndCheckOptArg(CDFlag, c, g);
                        this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Date = " + userDate);
                        CDFlag = true;
                        break;
                        
                    case 'i':
                        strInterval = getAndCheckOptArg(iflag, c, g);
                        iflag = true;
    				    // ValidateInterval normalises the raw text; the resulting value is what
    				    // runOnce passes to Thread.sleep.
    				    this.interval = this.cmonUtils.ValidateInterval(strInterval);
    			        this.cmonLog.debugLogAlways(className, "parseOption", "", "",   "Argument Interval = " + strInterval +  ", After validation Interval = " + this.interval);
                        break;
                        
                    case 'r':
                         strRetyr = getAndCheckOptArg(rflag, c, g);
                         rflag = true;
                         try 
                         {
                            // On a non-numeric value the exception is caught and logged, and
                            // maxRetryConnection keeps whatever value it already had.
                            this.maxRetryConnection = Integer.parseInt(strRetyr);
                            this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + strRetyr);
                         } 
                         catch (Exception e) 
                         {
                            this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + strRetyr + ", Setting default value 60" );
                         }
                         break;
                         
                      case 't':
                         statsType = getAndCheckOptArg(tFlag, c, g);
                         this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats Type = " + statsType);
                         tFlag = true;
                         break;
                            
                    case 'U':
                       userName = this.getAndCheckOptArg(UFlag, c, g);
                       this.cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for Oracle Server = " + userName);
                       UFlag = true;
                       break;
                          
                    case 'P':
                       password = this.getAndCheckOptArg(CPFlag, c, g);
                       this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Password for Oracle Server = ****");
                       CPFlag = true;
                       break;
                       
                    case 'D':
                        // Switches on debug logging through the shared configuration rather than a
                        // field of this class.
                        this.cmonConfig.addConfigParam("debugFlag", "on");
                        this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
                        break;

                    case 'e':
                        // The password is kept as given and only decrypted inside connect, each
                        // time a connection is opened.
                        this.isPasswordEncrypted = true;
                        flag = 1;
                        break;
                        
                    case 'F':
                    	// Switch with no argument; it changes both the query that runs and the
                    	// single value printed per cycle.
                    	this.omsomni01Query = true;
                        this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Query only  for table  omsomni01 will execute");
                  	 	break;
                        
                    case 'd':
                    	// The new pattern applies to both the -T parse and the current-day text,
                    	// and the resulting text is substituted into SQL that reads it as
                    	// MM/dd/yyyy.
                    	dateFmt = getAndCheckOptArg(dateFlag, c, g);
                    	this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Date Format = " + dateFmt);
                    	dateFlag = true;
                    	break;

                    // usage logs the problem and closes the monitor; the while loop still goes on
                    // reading the remaining options.
                    case '?':
                    {
                            this.cmonLog.debugLog(className, "parseOption", "", "", "Invalid option");
                            this.usage("Invalid option " + c + " option.");
                            break;
                    }

            }
    }
        // Checked only after all options are read; missing host or port sends the error to the
        // client and closes the monitor through usage.
        if(!hflag || !pflag)
        {
                Utils.logErrorMsg(className, this.outToClient, "", "Mandatory option [-h/--host] or [-p/--port] is required", executor, this.cmonLog);
                this.usage("Mandatory option [-h/--host] or [-p/--port] is required.");
        }
        
        return true;
    }
        catch(Exception e)
        {
           // Any exception during parsing is reported with code ERR_E270, the monitor is closed
           // and false is returned.
           Utils.logErrorMsg(className, this.outToClient, "ERR_E270", e.getMessage(), executor, this.cmonLog);
           this.cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
           this.closeMonitor();
           return false;
        }
    }

    /**
     * This will make connection to oracle database server
     * @return connection object
     */
    public Connection connect()
    {
    	this.cmonLog.debugLogAlways(className, "connect", "", "", "method called with hostname = " + hostName + " Port = " + port + " sid name = " + sid);
        String connectionURl;
        // A service name takes precedence: with -S the DESCRIPTION form is used and sid is
        // ignored, otherwise the short thin form host:port:sid is built.
        if(strService != null)
        {
        	connectionURl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)"
        			+ "(HOST=" + hostName + ")(PORT=" + port + ")))"
                     + "(CONNECT_DATA=(SERVICE_NAME=" + strService + ")))";
        }
        else
        {
        	connectionURl = "jdbc:oracle:thin:@" + hostName + ":" + port + ":" + sid;
        }
    	
		this.cmonLog.debugLogAlways(className, "connect", "", "", "Connection url is : " + connectionURl + ", username : " + userName + " ,password : ****");
		String jdbcClass = "oracle.jdbc.driver.OracleDriver";
		try 
		{
			this.cmonLog.debugLogAlways(className, "connect", "", "", "Database Class : " + jdbcClass);
			// The driver class is loaded before DriverManager is asked for a connection; with -e
			// the stored password is decrypted here, just before use.
			Utils.loadDriver(jdbcClass);

			// To decrypt the password
			if (isPasswordEncrypted)
				conn = DriverManager.getConnection(connectionURl, userName, this.cmonUtils.decryptText(password));
			else
				conn = DriverManager.getConnection(connectionURl, userName, password);
			this.cmonLog.debugLogAlways(className, "connect", "", "", "connection to oracle database established succesfully.");
		} 
		catch (ClassNotFoundException e) 
		{
			// A missing driver class cannot recover, so it closes the monitor; SQL and other
			// failures are only logged and left to the caller's retry handling.
			Utils.logErrorMsg(className, this.outToClient, "ERR_E251", e.getMessage(), executor, this.cmonLog);
			this.cmonLog.stackTraceLog(className, "connect", "", "", "Unable to load the driver class", e);
			this.closeMonitor();
		}
		catch (SQLException e)
		{
			this.cmonLog.stackTraceLog(className, "connect", "", "", "Unable to create connection", e);
		}
		catch (Exception e)
		{
			this.cmonLog.stackTraceLog(className, "connect", "", "", "Caught Exception in making connection", e);
		}
        // conn is assigned only when getConnection returns, so every exception path returns the
        // field unchanged.
        return conn;
    }
    
    
	
    /**
     * This will print stats on the console
     */
    private void printData() 
    {
    	this.cmonLog.debugLog(className, "printData", "", "", "method called");
        try 
        {

        	Iterator<Map.Entry<String, Long>> itr;
        	Map.Entry<String, Long> mEntry;
        	
        	// An empty map means nothing was collected; that case raises a Critical event instead
        	// of printing a line.
        	if(counterMap.size() > 0)
        	{	
	    		StringBuffer printString = new StringBuffer();
	    		// When more than one sample is configured the value line is wrapped in
	    		// SAMPLE_BEGIN and SAMPLE_END lines.
	    		if(monParam != null && monParam.getNumSamples() > 1) 
		        	sendData("SAMPLE_BEGIN\n");
	                
	    		// Walks entries in insertion order, so the columns follow the seeding order in
	    		// populateData.
	    		itr = counterMap.entrySet().iterator(); 
			    while(itr.hasNext()) 
			    { 
	    			mEntry = (Map.Entry<String, Long>)itr.next();
	    	          
	    			// Null values are skipped, which would drop a column and shift the ones after
	    			// it.
	    			if(counterMap.get(mEntry.getKey()) != null)
	    	        	printString.append(counterMap.get(mEntry.getKey())).append(" ");
	    		} 
	    		// One line per cycle, each value followed by a space; for example, if query 0
	    		// returned status 1 with 5 rows and status 2 with 120, the normal-mode line starts
	    		// "5 120 0 0 " because SYNCHED precedes ERR in the seeding order.
	    		sendData(printString.toString()+"\n");
    	        	        	
	    		if(monParam != null && monParam.getNumSamples() > 1) 
		        	sendData("SAMPLE_END\n");
        	}
        	else //If metrics are not fetched
        	{
            	 // Logged to both the error log and as a Critical event so the missing metrics are
            	 // visible to the client side.
            	 this.cmonLog.errorLog(className, "printData", "", "", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
            	 logEvent("Critical", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
        	}
    	        
    	} 
    	catch (Exception e) 
    	{
	        // A failure while sending output closes the monitor, so the run loop does not keep
	        // going.
	        Utils.logErrorMsg(className, this.outToClient, "ERR_E284", e.getMessage(), executor, this.cmonLog);
	        this.cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in printing stats ", e);
    	    this.closeMonitor();
        }
    }
    
    /* (non-Javadoc)
     * This method will once check the connections adn get the status from that
     * @see com.dorrerio.monitoring.common.cm_generic_monitor#runOnce()
     */
    @Override
    public void runOnce() 
    {
        this.cmonLog.debugLog(className, "runOnce", "", "", "Method called");  
    	try
    	{    	    
	        // One-off connectivity check before the loop; if it fails, usage closes the monitor
	        // and no polling starts.
	        conn = connect();
	        if(conn == null)
	        {
	            this.usage("Connection is not establised for Oracle Server (" + hostName + ":" + port + ")");
	            return;
	        }
	        else
	        {
	            this.cmonLog.debugLog(className, "runOnce", "", "", "Connection with DB established");
	            // Closed at once because populateData opens its own connection each cycle.
	            closeConnection();
	        }
	        
	        while(true)
	        {
	        	// Cleared every cycle so a failed cycle cannot leave values from the previous one;
	        	// populateData reseeds the keys.
	        	counterMap.clear();
	                       
	            //Checking for the condition, to check if test over. if yes, close the monitor
	            if (this.cmonUtils.isTestOver(strTestRun, partitionID)== 1)
	            {
	                // isTestOver returning 1 ends the monitor before any query runs this cycle.
	                Utils.logErrorMsg(className, this.outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, this.cmonLog);
	                this.cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
	                this.closeMonitor();
	                return;
	            }
	            
	            //creating statement to populate all the stats into the hashmap 
	            if (populateData())
	            {
	                // Any successful cycle resets the count, so only consecutive failures count
	                // toward the limit.
	                currRetry = 0; // Reset the current retry count
	                printData();
	            } 
	            else 
	            {
	                // Compared before incrementing: with maxRetryConnection 3 and currRetry 0
	                // after a success, three failures raise it to 1, 2 and 3, and the fourth
	                // failure closes the monitor.
	                if (currRetry == maxRetryConnection) 
	                {
	                     Utils.logErrorMsg(className, this.outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, this.cmonLog);
	                    this.cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
	                    this.closeMonitor();
	                    return;
	                }
	                Utils.logErrorMsg(className, this.outToClient, "ERR_E293", "Monitor is retrying for populating data", executor, this.cmonLog);
	                currRetry++;
	                // Each failed cycle still falls through to the heartbeat check and sleep, so
	                // retries are spaced by the interval.
	                this.logEvent("Critical", "Oracle Server (" + hostName + ":" + port + ") Stats are not able to captured. Current Retry Count = " + currRetry);
	            }
	            
	            // Server mode stops when the heartbeat read reports CONNECTION_CLOSED; executor
	            // mode stops when the executor reports the monitor over; standalone runs check
	            // neither.
	            if (this.server != null) 
	            {
	                if (this.server.readHearBeatMessageFromNS() ==  com.dorrerio.monitoring.agent.Server.CONNECTION_CLOSED) 
	                {
	                    Utils.logErrorMsg(className, this.outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, this.cmonLog);
	                    this.cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
	                    this.closeMonitor();
	                    return;
	                }
	            } 
	            else if (executor != null) 
	            {
	                if (executor.isMonitorOver()) 
	                {
	                     Utils.logErrorMsg(className, this.outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, this.cmonLog);
	                    this.cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
	                    this.closeMonitor();
	                    return;
	                }
	            }
	            	                                            
	            cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
	            // Thread.sleep takes milliseconds, so interval is used in that unit as
	            // ValidateInterval produced it.
	            Thread.sleep(interval);
	        }                       
    	}
    	catch(Exception ex)
        {
            // Any exception here, including an interrupt during sleep, ends the loop after
            // logging; nothing restarts it.
            this.cmonLog.debugLogStackTrace(className, "runOnce", "", "", "Exception in runOnce", ex);
        }
    }
    
    /**
     * This methos will run the queries on oracle database server and populate map with data
     * @return boolean true/false is returned on successfully excution of all queries. If any of them fail than it return false
     */
    private boolean populateData()
	{
	    // Returns true only when every query of the chosen mode ran; any query failure returns
	    // false at once, and the finally block closes the statement and connection on every path.
	    this.cmonLog.debugLog(className, "populateData", "", "", "Method called.");
	    
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try
	    {
	    	
		    // A new connection per cycle, closed in the finally block below.
		    conn = connect(); //making the connection with oracle datasbase
	        if(conn == null)
	        {
	        	this.cmonLog.errorLog(className, "populateData", "", "", "Connection is not created");
	        	return false;
	        }
	        
			//map populated
			if (omsomni01Query == true) 
			{
				// Seeding with 0 fixes the key order and makes a key print 0 when its query
				// returns no matching row.
				counterMap.put("ORDER_HEADER_COUNT_01", 0L);
			} 
			else 
			{
				// Status counters first, then the order header, queue and purge counts; a status
				// not returned by query 0 stays 0.
				counterMap.put("NEW_TRX_STATUS", 0L);
				counterMap.put("SUCCS_TRX_STATUS", 0L);
				counterMap.put("SYNCHED_TRX_STATUS", 0L);
				counterMap.put("ERR_TRX_STATUS", 0L);
				counterMap.put("ORDER_HEADER_COUNT_02", 0L);
				counterMap.put("OFFLINE_TRX_Q_COUNT", 0L);
				counterMap.put("PURGE_ORDER_HEADER_HISTORY_COUNT", 0L);
				counterMap.put("PURGE_ORDER_HEADER_COUNT", 0L);
				counterMap.put("PURGE_TASK_QUEUE_COUNT", 0L);
				counterMap.put("PURGE_AUDIT_COUNT", 0L);
				counterMap.put("EXTN_POC_STAGING_COUNT", 0L);
			}
			
			// Built each call from dateFmt, so a -d pattern applies to both date strings below.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFmt);
			
			String uDate = null; //this is for -T argument provided date
			if (this.userDate != null) 
			{
				// Parse then format rewrites the -T text in the pattern; SimpleDateFormat is
				// lenient by default, so out-of-range fields roll over rather than fail. A
				// ParseException reaches the outer catch and the cycle returns false.
				uDate = sdf.format(sdf.parse(userDate));
			}

			
		    // Current day in the same pattern; it fills the placeholders of queries 0, 1 and the
		    // omsomni01 query, and of queries 2 to 5 when no -T was given.
		    String strCuurDate = sdf.format(new Date());
			this.cmonLog.debugLog(className, "populateData", "", "", "Date As String = " +strCuurDate + " user defined date = " + uDate);

		    // Upper bound length-1 covers indices 0 to 6 and never reaches the omsomni01 query,
		    // which only runs through the -F branch.
		    for(int index = 0; index < queries.length-1; index++) // running each query one by one
		    {
		        String finalQuery = "";
		        
		        if (omsomni01Query == true) // create oracle query if enable condition for omsomni01 is true
				{
					// In -F mode every iteration would format the last query, but the break after
					// its execution limits this to the first iteration.
					finalQuery = String.format(queries[7], strCuurDate);
				} 
		        
		        else if (index == 0) // create oracle query without omsomni01 related tables
				{
					// Query 0 has one placeholder.
					finalQuery = String.format(queries[index], strCuurDate);
				} 
		        
		        else if (index == 1) 
				{
					// Query 1 has two placeholders, one per subquery, both given the current day.
					finalQuery = String.format(queries[index], strCuurDate, strCuurDate);
				} 
		        
		        else if (index == 2 || index == 3 || index == 4 || index == 5) 
				{
					// Indices 2 to 5 filter on the -T date; without -T they take today's date like
					// queries 0 and 1.
					finalQuery = String.format(queries[index], uDate != null ? uDate : strCuurDate);
				} 
		        
		        else 
				{
					// Query 6 has no placeholder and no percent sign, so format returns it as
					// written.
					finalQuery = String.format(queries[index]);
				}
		        
		        this.cmonLog.debugLog(className, "populateData", "", "", "Query = " + finalQuery);
			    try
			    {
				    // A new statement per query, each held in the same variable.
				    ps = conn.prepareStatement(finalQuery);
				    
				    if(omsomni01Query == true)
				    {
				    	long st_time = System.currentTimeMillis();
				    	rs = ps.executeQuery();
				    	this.cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + finalQuery + "], time is- [" + (System.currentTimeMillis() - st_time) + "} ms");

						// count(*) returns a single row, so this loop stores one value; the break
						// that follows leaves the for loop, with the finally clause still closing
						// the result set.
						while (rs.next()) 
						{
							long oTrxCount = rs.getLong(1);
							counterMap.put("ORDER_HEADER_COUNT_01", oTrxCount);
							this.cmonLog.debugLog(className, "populateData", "", "", "[  Order Header Count (omsomni01.yfs) ] = [" + oTrxCount + "]");
						}
						// only the omsomni01 query runs in this mode
						break;
				    }
				    else
				    {
                                        // Query 0 groups by trx_status, so it can return up to one
                                        // row per status.
                                        if (index == 0) 
						{  //OMSOMNI02.POS_OFFLINE_TRX_Q
							long st_time = System.currentTimeMillis();
							rs = ps.executeQuery();
							this.cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + finalQuery + "], time is- [" + (System.currentTimeMillis() - st_time) + "} ms");

							while (rs.next()) 
							{
								// The byte constants widen to int for comparison; a row whose
								// status matches none of the four codes is logged but not stored.
								int tStatus = rs.getInt(1);
								long trxCount = rs.getLong(2);
								this.cmonLog.debugLog(className, "populateData", "", "", "[Transaction  Status , Transaction Count] = [" + tStatus + "," + trxCount + "]");
								
								//Setting the respective counter
								if(tStatus == NEW_TRX_STATUS)
									counterMap.put("NEW_TRX_STATUS", trxCount);
								else if(tStatus == SUCCS_TRX_STATUS)
									counterMap.put("SUCCS_TRX_STATUS", trxCount);
								else if(tStatus == SYNCHED_TRX_STATUS)
									counterMap.put("SYNCHED_TRX_STATUS", trxCount);
								else if(tStatus == ERR_TRX_STATUS)
									counterMap.put("ERR_TRX_STATUS", trxCount);
							}
					    } 
				    
				        else if (index == 1) 
						{  //OMSOMNI02.POS_OFFLINE_TRX_Q
							long st_time = System.currentTimeMillis();
							rs = ps.executeQuery();
							this.cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + finalQuery + "], time is- [" + (System.currentTimeMillis() - st_time) + "} ms");

							while (rs.next()) 
							{
								// Query 1 returns one row with two columns, one count per scalar
								// subquery, filling two counters at once.
								long tCount1 = rs.getLong(1);
								long tCount2 = rs.getLong(2);
								counterMap.put("ORDER_HEADER_COUNT_02", tCount1);
								counterMap.put("OFFLINE_TRX_Q_COUNT", tCount2);
								this.cmonLog.debugLog(className, "populateData", "", "", "[ Order Header Count , Offline Trx Q Count] = [" + tCount1 + "," + tCount2 + "]");
							}
					    }
				        else if (index == 2) 
						{
							long st_time = System.currentTimeMillis();
							rs = ps.executeQuery();
							this.cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + finalQuery + "], time is- [" + (System.currentTimeMillis() - st_time) + "} ms");
							
							while (rs.next()) 
							{
								// Queries 2 to 6 each return a single count in column 1, stored
								// under the key for that index.
								long tCount1 = rs.getLong(1);
								counterMap.put("PURGE_ORDER_HEADER_HISTORY_COUNT", tCount1);
								this.cmonLog.debugLog(className, "populateData", "", "", "[ Purgr Order Header History Count ] = [" + tCount1 + "]");
							}
					    }
					    else if (index == 3) 
						{
							long st_time = System.currentTimeMillis();
							rs = ps.executeQuery();
							this.cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + finalQuery + "], time is- [" + (System.currentTimeMillis() - st_time) + "} ms");
							
							while (rs.next()) 
							{
								long tCount1 = rs.getLong(1);
								counterMap.put("PURGE_ORDER_HEADER_COUNT", tCount1);
								this.cmonLog.debugLog(className, "populateData", "", "", "[ Purge Order Header Count ] = [" + tCount1 + "]");
							}
					    }
					    else if (index == 4) 
						{
							long st_time = System.currentTimeMillis();
							rs = ps.executeQuery();
							this.cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + finalQuery + "], time is- [" + (System.currentTimeMillis() - st_time) + "} ms");
							
							while (rs.next()) 
							{
								long tCount1 = rs.getLong(1);
								counterMap.put("PURGE_TASK_QUEUE_COUNT", tCount1);
								this.cmonLog.debugLog(className, "populateData", "", "", "[ Purge Task Queue Count ] = [" + tCount1 + "]");
							}
					    } 
					    else if (index == 5) 
						{
							long st_time = System.currentTimeMillis();
							rs = ps.executeQuery();
							this.cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + finalQuery + "], time is- [" + (System.currentTimeMillis() - st_time) + "} ms");
							
							while (rs.next()) 
							{
								long tCount1 = rs.getLong(1);
								counterMap.put("PURGE_AUDIT_COUNT", tCount1);
								this.cmonLog.debugLog(className, "populateData","", "", "[ Purge Audit Count ] = [" + tCount1 + "]");
							}
					    } 
					    else if (index == 6) 
						{
							long st_time = System.currentTimeMillis();
							rs = ps.executeQuery();
							this.cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[" + finalQuery + "], time is- [" + (System.currentTimeMillis() - st_time) + "} ms");
							
							while (rs.next()) 
							{
								long tCount1 = rs.getLong(1);
								counterMap.put("EXTN_POC_STAGING_COUNT", tCount1);
								this.cmonLog.debugLog(className, "populateData", "", "", "[ Extn Poc Staging Count ] = [" + tCount1 + "]");
							}
					    }
				    }
				}
				catch (SQLException e) 
				{
					// Returning here skips the remaining queries; the values already stored are
					// not printed because runOnce only prints on true, and the next cycle clears
					// the map.
					this.cmonLog.stackTraceLog(className, "populateData", "", "", "Error while executing query [" + finalQuery + "] on oracle server and  Error Code --- " + e.getErrorCode(), e);
                    return (false);
                } 
				catch (Exception ex)
				{
		            this.cmonLog.stackTraceLog(className, "populateData", "", "", "Error while executing query [" + finalQuery + "] on oracle server", ex);
		            return (false); 
			    }
		        finally
		        {
		        	 // Runs after each query, including the break and the early returns, so the
		        	 // result set never outlives its iteration.
		        	 this.closeResultSet(rs);
		        }
			
		    } //end of for loop

	        // Reached when the loop finishes or the -F branch breaks out of it.
	        return true;
        }
	    catch(Exception e)
	    {
	        // Catches failures outside the per-query block, such as a -T date that does not match
	        // the pattern.
	        this.cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats from Oracle Server", e);
	        Utils.logErrorMsg(className, this.outToClient, "ERR_E346",  "Caught exception in getting stats from Oracle Server", executor, this.cmonLog);
	    }
	    finally
	    {
	        // Closes the statement held in ps and the per-cycle connection on success, failure and
	        // early return alike.
	        closeStatment(ps);
			closeConnection();
	    }
	  // Reached only after the outer catch.
	  return false;
	}
    
    /**
     * This method will close result set
     */
    private void closeResultSet(ResultSet rs) {
		// Null-tolerant close; failures are logged and swallowed so cleanup cannot throw into
		// populateData.
		this.cmonLog.debugLog(className, "closeStatment", "", "", "method called");
    	   
    	try 
        {
            if(rs != null)
            {
        		rs.close();
            }
        } 
    	catch (Exception e)
    	{
    		this.cmonLog.stackTraceLog(className, "", "", "", "Unable to close result set = ", e);                 
    	}	
}

    
    /**
     * This method will close statement
     */
    private void closeStatment(Statement stmt) {
		this.cmonLog.debugLog(className, "closeStatment", "", "", "method called");
    	   
    	try 
        {
            if(stmt != null)
            {
        		// Null-tolerant; failures are logged and not rethrown.
        		stmt.close();
            }
        } 
    	catch (Exception e)
    	{
    		this.cmonLog.stackTraceLog(className, "", "", "", "Unable to close statement", e);                 
    	}
	}

    /**
     * This method will clsoe the connection 
     */
    private void closeConnection()
   {
	   this.cmonLog.debugLog(className, "closeConnection", "", "", "method called");
	   try
	   {
		   // Skipped when no connection was ever stored; a close failure is logged only.
		   if(conn != null)
			   conn.close();
	   }
	   catch(SQLException e)
	   {
	    	 this.cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", e);
       }
   }
    
    /**
     * This method will print error message on the console. 
     * This message is because either arguemnt is not valid or something is missing
     * @param message Error message to be print on console
     */
    @Override
    public void usage(String message)
    {
        // Writes the message to the error log and as two Critical events, the second carrying the
        // option summary, then closes the monitor.
        this.cmonLog.errorLog(className, "usage", "", "", message);
        this.logEvent("Critical", "Error Usage  : " + message);

        this.logEvent("Critical", "Error:Usage-" + className + "-h [host] -p [port] -s [sid] -S [service] [-i interval in seconds] [-U user name -P Password]"
                + " [-D to enable debug log] ");

        this.closeMonitor();
    }

    
    public static void main(String args[])
    {
    	// Standalone entry point: output goes to standard output, the arguments are parsed and
    	// runOnce blocks until the monitor stops.
    	cm_oracle_pos_trx_stats ora = new cm_oracle_pos_trx_stats();
        ora.outToClient= new DataOutputStream(System.out);
    	ora.parseOption(args);
        ora.runOnce();
    }
 }
