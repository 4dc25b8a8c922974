/*
 * Runs a polling monitor that reads statistics for the configured CP codes through an
 * AkamaiDataReader and streams the resulting metric lines to a client. It can start in three ways:
 * inbound through a Server connection, outbound through a MonitorExecutor, or standalone from
 * main. Each entry point sets up logging and then hands command-line style arguments to
 * parseOption, which builds an AkamaiConfiguration plus REST and proxy settings. Only when
 * parseOption returns true does runOnce start. runOnce initializes the reader, then loops: parse
 * the data, generate metric lines, send them, and sleep for whatever is left of the interval.
 * Inherited fields such as interval, vectorPrefix and maxRetryConnection are shared between the
 * parsing step and the polling loop.
 */
package com.dorrerio.monitoring.akamaiEx;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * Three constructors differ only in where the monitor parameters come from: none for main, the
 * Server for inbound, or the MonitorExecutor for outbound; startMonitor later checks server to
 * tell the inbound and outbound cases apart.
 */
public class cm_akamai_cp_stats extends cm_http_monitor_ex implements Monitor 
{
  /**
   * Rebuilt from scratch on every parseOption call and passed to the data reader in runOnce, so it
   * stays null until parsing has run.
   */
  AkamaiConfiguration config = null;
  /**
   * Stays null for the no-argument constructor; runOnce's loop then keeps going only because
   * isFromMain is set.
   */
  private MonParameters monParam = null;
  /**
   * Holds the raw option values (proxy, host, port, credentials, encryption flag); they are copied
   * into config during or after the option loop.
   */
  private GenericRestConfiguration genericRestConfig = null;
 
  public cm_akamai_cp_stats() 
  {
    className = "cm_akamai_cp_stats"; 
    debugLogfileName = "cm_akamai_cp_stats_debug";  
    errorLogfileName = "cm_akamai_cp_stats_error";  
    // Passing null means no monitor parameters are available, which is the standalone case used by
    // main.
    configureLogsAndParam(null);
  }
  
  public cm_akamai_cp_stats(Server server) 
  {
    className = "cm_akamai_cp_stats"; 
    debugLogfileName = "cm_akamai_cp_stats_debug";  
    errorLogfileName = "cm_akamai_cp_stats_error";  
    
    this.server = server;
    // Kept so runOnce can poll isInterrupted and getNumSamples on the inbound parameters.
    monParam = server.monParameters;
    this.configureLogsAndParam(monParam);  
  }
  
  //for outbound
  public cm_akamai_cp_stats(MonitorExecutor executor)
  {
    className = "cm_akamai_cp_stats";     
    debugLogfileName = "cm_akamai_cp_stats_debug";  
    errorLogfileName = "cm_akamai_cp_stats_error";  
    
    this.executor = executor;   
    // The executor's parameters play the same role for outbound runs that server.monParameters
    // plays for inbound ones.
    monParam = executor.getMonParameters();
    this.configureLogsAndParam(monParam);  
  }

  public void startMonitor()
  {
    try 
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      
      String[] args;
      // With isFromMain false, runOnce's loop is controlled only by whether monParam has been
      // interrupted.
      isFromMain = false;
      args = null;
      //From inbound
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        // Only the inbound path takes its output stream from the server; the outbound path keeps
        // the inherited outToClient as it is.
        outToClient = server.outTOClient;
        args = cmonUtils.convertStringTOStringArray(server.monParameters.cmdArgs);
      }
      else//for outbound
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = cmonUtils.convertStringTOStringArray(executor.getMonParameters().cmdArgs); 
      }
      
      //call parseOption
      if(this.parseOption(args))
        this.runOnce();
      else
        closeMonitor((byte) 0);
    }
    catch(Exception e)
    {
      // Failures here are only logged; closeMonitor is not called from this catch.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  //parsing command line options
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    String optArg, proxyURL[];
    // These flags record which options have already appeared; each one is handed to
    // getAndCheckOptArg, and after the loop they drive the mandatory and combination checks.
    boolean dbNameSet = false, tableNameSet = false, hostNameSet = false, portSet = false, userNameSet = false, passwordSet = false;
    boolean intervalSet = false, vectorPrefixSet = false, printLevelSet = false, proxyURLSet = false, proxyUserNameSet = false, proxyPasswordSet = false;
    boolean sslSet = false, maxRetryConnSet = false, vectorReplacementSet = false, maxVecPersistCountSet = false;
    
    int option, numCPCode = 0;
    boolean cpCodePassed = false, cpCodePatternPassed = false;
    
    
	  //creating config object and setting default values
    config = new AkamaiConfiguration();
    // Defaults are copied into config before parsing. Options -i and -r later change only the
    // fields interval and maxRetryConnection, and runOnce reads those fields directly.
    genericRestConfig = getGenericRestConfiguration();
    config.setVectorSeperator(strVectorSeparator);
    config.setVectorPrefix(vectorPrefix);
    config.setInterval(interval);
    config.setMaxRetryConn(maxRetryConnection);
    
    
    // Each long option maps to a short letter, so a single switch handles both --interval and -i,
    // for example.
    LongOpt[] longopts = new LongOpt[19];
    longopts[0]  = new LongOpt("proxyURL",    LongOpt.REQUIRED_ARGUMENT,  null, 'u');
    longopts[1]  = new LongOpt("proxyUserName",     LongOpt.REQUIRED_ARGUMENT, null, 'w');
    longopts[2]  = new LongOpt("proxyPassword",     LongOpt.REQUIRED_ARGUMENT, null, 'x');
    longopts[3]  = new LongOpt("interval",     LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longopts[4]  = new LongOpt("debugOn",     LongOpt.NO_ARGUMENT, null, 'D');
    longopts[5]  = new LongOpt("vectorPrefix",     LongOpt.REQUIRED_ARGUMENT, null, 'X');
    longopts[6]  = new LongOpt("printLevel",     LongOpt.REQUIRED_ARGUMENT, null, 'L');
    longopts[7]  = new LongOpt("maxRetryConnection",     LongOpt.REQUIRED_ARGUMENT, null, 'r');
    longopts[8]  = new LongOpt("vecReplace",     LongOpt.REQUIRED_ARGUMENT, null, 'v');
    longopts[9]  = new LongOpt("maxVecPersistCount",     LongOpt.REQUIRED_ARGUMENT, null, 'c');
    longopts[10] = new LongOpt("dbName",     LongOpt.REQUIRED_ARGUMENT, null, 'd');
    longopts[11] = new LongOpt("tableName",     LongOpt.REQUIRED_ARGUMENT, null, 't');
    longopts[12] = new LongOpt("hostname",     LongOpt.REQUIRED_ARGUMENT, null, 'h');
    longopts[13] = new LongOpt("port",     LongOpt.REQUIRED_ARGUMENT, null, 'p');
    longopts[14] = new LongOpt("username",     LongOpt.REQUIRED_ARGUMENT, null, 'U');
    longopts[15] = new LongOpt("password",     LongOpt.REQUIRED_ARGUMENT, null, 'P');
    longopts[16] = new LongOpt("isSSL",     LongOpt.NO_ARGUMENT, null, 's');
	longopts[17] = new LongOpt("cpCode", LongOpt.REQUIRED_ARGUMENT,  null, 'a');
	longopts[18] = new LongOpt("cpCodePattern", LongOpt.REQUIRED_ARGUMENT,  null, 'b');
   
    // Letters followed by a colon take an argument, while s, D and e are plain flags; e has no
    // long form.
    String ls_options = "u:w:x:i:X:L:r:v:c:d:t:h:p:U:P:a:b:sDe";
    
    try 
    {    
      Getopt getopt = new Getopt(className, args, ls_options, longopts);
      // Turning off opterr stops Getopt from printing its own messages; unknown options come back
      // as '?' and are logged and skipped in the switch.
      getopt.setOpterr(false);
      while ((option = getopt.getopt()) != -1) 
      {
        switch (option) 
        {
          case 'u':
            optArg = getAndCheckOptArg(proxyURLSet, option, getopt);
            // Splitting on the colon, "proxyhost:3128" gives host "proxyhost" and port 3128; a
            // value without a colon produces a single element and triggers usage.
            proxyURL = optArg.split(":");
            if(proxyURL.length <2) //Divide the URL by ":", check length
              usage("Invalid Proxy URL: " + optArg + ".\r\nProxy Url should contain Proxy IP and Port as = " + "IP:Port");
            
            genericRestConfig.setProxyHost(proxyURL[0]);//set proxy IP
            try{
              genericRestConfig.setProxyPort(Integer.parseInt(proxyURL[1]));//set proxy port.
            }catch(NumberFormatException e)
            {
             usage("Invalid Poxy Port: " + proxyURL[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy URL = " + optArg);
            proxyURLSet  = true;
            break;
            
          case 'w':
            optArg = getAndCheckOptArg(proxyUserNameSet, option, getopt);
            genericRestConfig.setProxyUser( optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy User = " + genericRestConfig.getProxyUser() );
            proxyUserNameSet  = true;
            break;
    
          case 'x':
            optArg = getAndCheckOptArg(proxyPasswordSet , option, getopt);
            genericRestConfig.setProxyPassword(optArg);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy Password.");
            proxyPasswordSet = true;
            break;
            
          case 'i':
            optArg = getAndCheckOptArg(intervalSet, option, getopt);
            // interval is an inherited field; runOnce subtracts processing milliseconds from it to
            // decide how long to sleep.
            interval = cmonUtils.ValidateInterval(optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Interval = " + interval);
            intervalSet = true;
            break;
            
          case 'D': 
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on.");
            break;
            
          case 'X':
            // The special value NOPREFIX, in any letter case, is turned into an empty prefix so
            // that metric names carry no prefix.
            vectorPrefix = getAndCheckOptArg(vectorPrefixSet, option, getopt);
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            config.setVectorPrefix(vectorPrefix);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector Prefix = " + vectorPrefix);
            vectorPrefixSet = true;
            break;
            
          case 'a':
	          optArg = getAndCheckOptArg(cpCodePassed, option, getopt);
            config.setCpCode(optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting CP Code(s) = " + optArg);
            // numCPCode rises together with cpCodePassed, and both feed the later check that
            // rejects -a combined with -b.
            numCPCode++;
            cpCodePassed = true;
	
            break;
	          case 'b':
	            optArg = getAndCheckOptArg(cpCodePatternPassed, option, getopt);
	            config.setCpCodePattern(optArg);
	            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting CP Code pattern = " + optArg);
	            cpCodePatternPassed = true;
	            break;
	
          case 'c':
            try {
              // If the value is not numeric, the exception is logged and config keeps its earlier
              // persist count; the flag is still set.
              maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(maxVecPersistCountSet, option, getopt));
              config.setMaxVectorPersistCount(maxVecPersistCount);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Max Vector Persist Count = " + config.getMaxVectorPersistCount());
            } catch (NumberFormatException nfe) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Max Vector Persist Count. So setting default Max Vector Persist Count = " + config.getMaxVectorPersistCount(), nfe);
            }
            maxVecPersistCountSet = true;
            break;
            
          case 'd':
            optArg = getAndCheckOptArg(dbNameSet, option, getopt);
            config.setDbName(optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Database name = " + optArg);
            dbNameSet = true;        
            break;
            
          case 't':
            optArg = getAndCheckOptArg(tableNameSet, option, getopt);
            config.setTableName(optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DB Table name = " + optArg);
            tableNameSet = true;        
            break;
            
          case 'h':
            optArg = getAndCheckOptArg(hostNameSet, option, getopt);
            genericRestConfig.setHost(optArg);
            config.setHostName(genericRestConfig.getHost());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DB hostname = " + genericRestConfig.getHost());
            hostNameSet = true;        
            break;
            
          case 'p':
            optArg = getAndCheckOptArg(portSet, option, getopt);
            // parseInt runs before the inner try, so a non-numeric port throws to the outer catch
            // and parseOption returns false.
            genericRestConfig.setPort(Integer.parseInt(optArg));
            try {
              config.setPort(genericRestConfig.getPort());
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DB port = " + genericRestConfig.getPort());
            } catch (NumberFormatException nfe) {
              cmonLog.errorLog(className, "parseOption", "", "", "Invalid port passed = " + genericRestConfig.getPort());
            }
            portSet = true;        
            break;
            
          case 'U':
            optArg = getAndCheckOptArg(userNameSet, option, getopt);
            genericRestConfig.setUserName(optArg);
            config.setUserName(genericRestConfig.getUserName());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DB Username = " + genericRestConfig.getUserName());
            userNameSet = true;        
            break;
            
          case 'P':
            optArg = getAndCheckOptArg(passwordSet, option, getopt);
            genericRestConfig.setPassword(optArg);
            // The password is stored exactly as given; if -e is present, it is decrypted only
            // after the loop.
            config.setPassword(genericRestConfig.getPassword());
            passwordSet = true;        
            break;
            
          case 's':
            config.setEnableSSL(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Enable SSL true.");
            sslSet = true;
            break;
            
          case 'L':
            printLevel = getAndCheckOptArg(printLevelSet, option, getopt);     
            cmonLog.debugLogAlways(className, "parseOption", "", "", "printLevel = " + printLevel);
            printLevelSet = true;
            break;
          case 'r':
            try{
              // A non-numeric value is logged and leaves maxRetryConnection at its inherited
              // value.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryConnSet, option, getopt));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection = " + maxRetryConnection);
            }catch (NumberFormatException e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", e);
            }
            maxRetryConnSet  = true;
            break;
            
          case 'e':
            // Because decryption happens after the option loop, -e works whether it comes before
            // or after -P and -x.
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Encrypted password.");
            break;
            
          case 'v':
              try{
                optArg = getAndCheckOptArg(vectorReplacementSet, option, getopt);
                config.setVectorReplaceSymbols(optArg);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector replacement symbols = " + optArg);
              }catch (NumberFormatException e) {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", e);
              }
              vectorReplacementSet  = true;
              break;
            
          case '?': //this is for ignoring the invalid parameters
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignore invalid option = " + (char) getopt.getOptopt());
            break;
          
          default:
        }
      }
  
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Given monitor parameters are as = "   + config.toString());
      
      
      // Database name and table name are the only mandatory options; any other option may be left
      // out.
      if(!dbNameSet)//Check if DB name is been passed. If not prompt user for error.
        usage("-d/--dbName is mandatory.");
      
      if(!tableNameSet)//Check if DB Table name is been passed. If not prompt user for error.
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E198", "-t/--tableName is mandatory.", executor, cmonLog);
        usage("-t/--tableName is mandatory.");
      }
      
      // Decryption waits until the end because -e may appear anywhere in the arguments.
      if(passwordSet && genericRestConfig.isEncryptedPassword())
       config.setPassword( cmonUtils.decryptText(genericRestConfig.getPassword()) );
      
      //We will allow only single entry -a <cpCode> OR -b <cpCodePattern>
      if((numCPCode != 0)  && cpCodePassed && cpCodePatternPassed)
      {
	      // Reached only when both -a and -b were given; a single one of them is accepted.
	      Utils.logErrorMsg(className, outToClient, "ERR_E215", "Only one argument (-a/--cpCode OR -b/--cpCodePattern) is allowed.", executor, cmonLog);
        usage("Only one argument (-a/--cpCode OR -b/--cpCodePattern) is allowed.");
      }
      
      //Set Proxy Setting
      if(proxyURLSet)
      {
        //Proxy user name and password are required along with proxy URL
        if(proxyUserNameSet && proxyPasswordSet)
        {
          // Proxy settings reach config only when URL, user and password were all supplied; a URL
          // without credentials goes to usage instead.
          config.setProxyhost(genericRestConfig.getProxyHost());//set proxy IP
          config.setProxyPort(genericRestConfig.getProxyPort());//set proxy port
          config.setProxyUserName(genericRestConfig.getProxyUser());//set proxy User
          
          // The single -e flag decides decryption for both the database password and the proxy
          // password.
          if(genericRestConfig.isEncryptedPassword())//decrypting if encrypted
            config.setProxyPassword(cmonUtils.decryptText(genericRestConfig.getProxyPassword()));//set proxy userPassword
          else
            config.setProxyPassword(genericRestConfig.getProxyPassword());
          
        }
        else
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Monitor parameter proxy url -u <proxyUrl> should required -w <proxyUserName> and -x <proxyPassword>.", executor, cmonLog);
          usage("Monitor parameter proxy url -u <proxyUrl> should required -w <proxyUserName> and -x <proxyPassword>.");
        }
      }
      
    return true;
    } catch(Exception e) {
      // Any exception from the switch or the checks ends up here, for example from a non-numeric
      // port or from getAndCheckOptArg, so runOnce is skipped.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parseOption", e);
      return false;
    }
  }
  
  //Logs the usage error as a critical event and closes the monitor
  public void usage(String Error)
  {
    logEvent("Critical", "Error Usage : " + Error);
    closeMonitor((byte) 0);
  }
  
  public void runOnce() 
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called");
    
    // The reader must be initialized with the parsed config before its first parseAndSetData call,
    // which is why parseOption has to succeed first.
    AkamaiDataReader dataReader = AkamaiDataReaderFactory.getDataReaderFactory().getDataReader();
    int retryCounter = 0;
    try
    {
      // Passing this lets the reader work with the monitor it belongs to, alongside the shared
      // logger and utilities.
      dataReader.initialize(cmonLog, config, this, cmonUtils);
     
      // Inbound and outbound runs loop until their parameters are interrupted, while a run from
      // main loops as long as isFromMain holds.
      while((monParam != null && !monParam.isInterrupted()) || isFromMain) 
      {	
        // Once the test is over, the reader's connection is closed before closeMonitor is called.
        if (isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          dataReader.closeConnection();
          closeMonitor((byte) 0);
        }
        
        long start = System.currentTimeMillis();
        //Get the Data. parse it and saved it for data generation.
        if(!dataReader.parseAndSetData())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          // retryCounter counts consecutive failures. With maxRetryConnection at 3, three failed
          // parses in a row reach the limit and close the monitor, while any success in between
          // resets the count to zero.
          retryCounter ++;
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCounter);
        
          if(retryCounter >= maxRetryConnection)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");
            //Closing connection
            dataReader.closeConnection();
            closeMonitor((byte) 0);
          }
        }
        else
        {
          // A successful parse clears the failure count, so only unbroken runs of failures can
          // reach the retry limit.
          retryCounter = 0;
          ArrayList<String> data = dataReader.generateMetricData();
          //sending SAMPLE_BEGIN
          if(monParam != null && monParam.getNumSamples() >  1) {
            sendData("SAMPLE_BEGIN" + "\n");
          }
          cmonLog.debugLog(className, "runOnce", "", "", "Successfully capture data is = " + data);
          // A false result from sendData means the data did not reach the client, so the reader
          // connection is closed and the monitor is shut down.
          if(!sendData(data)){
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
            dataReader.closeConnection();
            closeMonitor((byte) 0);
          }
        }
        
        //sending SAMPLE_END
        if(monParam != null && monParam.getNumSamples() >  1) {
          // SAMPLE_END is sent even after a failed parse, where no SAMPLE_BEGIN or data was sent
          // in this pass.
          sendData("SAMPLE_END" + "\n" );
        }
        // Sleep time is the interval minus processing time. For example, with interval 60000 and
        // timetaken 1500 the thread sleeps 58500 ms; with timetaken of 60000 or more, sleeptime
        // falls below 1 and the next sample starts right away.
        long timetaken = System.currentTimeMillis() - start;
        long sleeptime = interval;
        
        // if processing took the whole interval or more then go to next sample without sleeping.
        if (timetaken > 0){
          sleeptime = interval - timetaken;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timetaken +"ms" + ", sleep interval = " + sleeptime);
          
          if(sleeptime < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timetaken +"ms" + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        
        // When timetaken is 0, sleeptime keeps the full interval value.
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = "+sleeptime);
        Thread.sleep(sleeptime);
      }
      // Reached when the loop condition fails, for example after monParam is interrupted.
      dataReader.closeConnection();
    }catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      // Both the connection and the monitor are closed here, using the no-argument closeMonitor.
      dataReader.closeConnection();
      closeMonitor();
    }
  }
  
  /*Main method*/
  public static void main(String []args)
  {
    /* create monitor object */
    cm_akamai_cp_stats testMonitor = new cm_akamai_cp_stats();
    // Running standalone writes the metric output to standard output instead of to a client
    // socket.
    testMonitor.outToClient = new DataOutputStream(System.out);
    // With monParam null from the no-argument constructor, this flag is what keeps runOnce's loop
    // running.
    testMonitor.isFromMain = true;    
    if(testMonitor.parseOption(args))
      testMonitor.runOnce();
  }
}
