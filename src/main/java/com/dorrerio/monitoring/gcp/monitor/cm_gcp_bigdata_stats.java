/*
 * Runs a polling monitor that reads Google Cloud metrics for one stats type and streams the
 * resulting sample lines to its client. parseOption fills the fields from command-line style
 * arguments, then runOnce asks GCPFactory for a reader matching statsType and initializes it with
 * those fields. Each cycle refreshes an access token from the service-account file, lets the
 * reader fetch and parse data, writes every generated line through printData, then sleeps for what
 * is left of the interval. closeMonitor is the shared exit: it stops the reader's executor and
 * either ends the hosting thread or, when started from main, exits the JVM.
 */
package com.dorrerio.monitoring.gcp.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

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
import java.io.OutputStream;
import java.util.ArrayList;

public class cm_gcp_bigdata_stats extends cm_http_monitor_ex implements Monitor
{
  /**
   * Every constructor overwrites this initial value, so the logged class name is always
   * "cm_gcp_bigdata_stats".
   */
  private String className = "cm_gcp_monitoring_stats";
  private OutputStream os = null;
  private String GCPTokenPath;
  private String GCPProjectID;
  /**
   * Default delay handed to the reader's initialize call; -t/--delayTime replaces it and
   * parseOption rejects a negative value.
   */
  private long timeDelay = 90;
  /**
   * Empty until -s is parsed; parseOption returns false unless it matches one of the accepted type
   * names, so runOnce only builds a reader for a listed type.
   */
  private String statsType = "";
  /**
   * Stays null until runOnce obtains it, which is why closeMonitor checks for null before shutting
   * it down.
   */
  private GCPAbstarctDataReader dataReader = null;
  /**
   * Proxy host and port are only applied, as JVM-wide https properties, when both -H and -p are
   * given.
   */
  String strProxyPort = null;
  String proxyHost = null;
  /**
   * One token holder is reused across cycles; GCPTokenGenerator.getToken fills it each time and
   * runOnce clears the token when generation throws.
   */
  private TokenDto GCPTokenDTOj = new TokenDto();

  private String configFilePath = null;
  /**
   * Parsed with Byte.parseByte, so only -128 to 127 is accepted; for example "200" fails to parse
   * and the value falls back to 10.
   */
  private byte delVecCount = 10;
  private String subStatType = null;
  /**
   * Left null by the no-argument constructor, so in standalone mode printData never adds
   * SAMPLE_BEGIN/SAMPLE_END markers.
   */
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Used by main; configureLogsAndParam gets no parameters here, and the interval it leaves is
   * raised to the 60 second floor.
   */
  public cm_gcp_bigdata_stats()
  {
    className = "cm_gcp_bigdata_stats";
    debugLogfileName = "cm_gcp_bigdata_stats_debug";
    errorLogfileName = "cm_gcp_bigdata_stats_error";

    configureLogsAndParam(null);
    setLogger(cmonLog);
    cmonLog.debugLogAlways(className, "cm_gcp_bigdata_stats", "", "", "Interval getting from scenario = " + interval);

    // Values at or below 60000 ms become 60000, for example 30000 turns into 60000; a later -i
    // option can still change it, which parseOption clamps again.
    if(interval <= 60000)  // setting min interval as 60 seconds, if we get less interval
    {
      cmonLog.debugLogAlways(className, "cm_gcp_bigdata_stats", "", "", "Interval is less then 60 second ,So setting default interval as 60 second");
      interval = 60000;
    }
  }

  /**
   * Keeps the server so startMonitor can write to its client socket and closeMonitor can end the
   * thread through it.
   */
  public cm_gcp_bigdata_stats(Server server)
  {
    className = "cm_gcp_bigdata_stats";
    debugLogfileName = "cm_gcp_bigdata_stats_debug";
    errorLogfileName = "cm_gcp_bigdata_stats_error";

    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);

    cmonLog.debugLogAlways(className, "cm_gcp_bigdata_stats", "", "", "Interval getting from scenario = " + interval);

    if(interval <= 60000)  // setting min interval as 60 seconds, if we get less interval
    {
      cmonLog.debugLogAlways(className, "cm_gcp_bigdata_stats", "", "", "Interval is less then 60 second ,So setting default interval as 60 second");
      interval = 60000;
    }
  }

  /**
   * Keeps the executor so startMonitor reads cmdArgs from it and closeMonitor ends the thread
   * through it; the debug and error log file names here differ from the other two constructors.
   */
  public cm_gcp_bigdata_stats(MonitorExecutor executor)
  {
    className = "cm_gcp_bigdata_stats";
    debugLogfileName = "cm_GCP_monitoring_stats_debug";
    errorLogfileName = "cm_GCP_monitoring_stats_error";

    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);

    cmonLog.debugLogAlways(className, "cm_gcp_bigdata_stats", "", "", "Interval getting from scenario = " + interval);
    if(interval <= 60000) // setting min interval as 60 seconds, if we get less interval
    {
      cmonLog.debugLogAlways(className, "cm_gcp_bigdata_stats", "", "", "Interval is less then 60 second ,So setting default interval as 60 second");
      interval = 60000;
    }
  }

  /**
   * isFromMain makes closeMonitor call System.exit, so a usage error or a stop condition ends the
   * whole process.
   */
  public static void main(String args[])
  {
    cm_gcp_bigdata_stats pMonitor = new cm_gcp_bigdata_stats();
    pMonitor.isFromMain = true;
    pMonitor.os = System.out;
    // Output goes to stdout, and outToClient is assigned before parseOption because parsing passes
    // it to Utils.logErrorMsg.
    pMonitor.outToClient = new DataOutputStream(pMonitor.os);
    if(pMonitor.parseOption(args) == false)
      return;

    pMonitor.runOnce();
  }

  /**
   * Picks the argument string from the server's parameters when a server is set, otherwise from
   * the executor, then parses it and runs the polling loop on the calling thread until it stops.
   */
  public void startMonitor()
  {
    cmonLog.debugLog(className, "startMonitor","", "", "Method called.");
    try
    {
      String cmdArg = null;
      if(server != null)
      {
        cmonLog.debugLog(className, "startMonitor","", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        // Samples and error messages for a server-hosted monitor go to the client socket's output
        // stream.
        os = server.clientSocket.getOutputStream();
        cmonLog.debugLog(className, "startMonitor","", "", "DataOutputStream Object outToclient.");
        outToClient = new DataOutputStream(os);

        cmdArg = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor","", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmdArg = executor.getMonParameters().cmdArgs;
      }

      // Splits the single argument string into an array so Getopt can parse it like command-line
      // arguments.
      String args[] = cmonUtils.convertStringTOStringArray(cmdArg);

      if(parseOption(args) == false)
      {
        cmonLog.errorLog(className, "startMonitor","", "", "Exception in parsing monitor argument .");
        return;
      }

      runOnce();
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor","","","Exception in starting monitor - ", ex);
      logEvent("Critical", "Exception to start the monitor: " + ex.getMessage());
      closeMonitor();
    }
  }

  @Override
  public void usage(String msg)
  {
    logEvent("Critical", "Error:" + msg);
    closeMonitor();
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");
    try
    {
      // The reader implementation is chosen from statsType alone; every option gathered by
      // parseOption is passed to it in the next call.
      dataReader = GCPFactory.getDataReader(statsType);

      // A false result from initialize stops the monitor before any polling; the error text
      // attributes it to the metric configuration file.
      if (!dataReader.initialize(cmonLog, cmonUtils, timeDelay, statsType, this.interval, GCPProjectID, strVectorSeparator, cmonConfig, configFilePath, delVecCount, subStatType))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E252", "Unable to read Metric configuration file successfully.", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Unable to read Metric configuration file successfully.so closing monitor.");
        logEvent("Critical", "Unable to read Metric configuration file successfully. so closing monitor.");
        closeMonitor();
        return;
      }

      // Counts consecutive cycles where parseAndSetData returned false; a successful cycle resets
      // it to zero.
      int emptyRetryCount = 0;

      while(true)
      {
        // Start of the cycle, used to subtract processing time from the sleep so samples stay
        // close to one interval apart.
        long fetchTime = System.currentTimeMillis();
        // Checked at the top of every cycle; this is the normal way the loop ends besides retry
        // exhaustion, send failures and exceptions.
        if(this.isTestOver())
        {
          String opData = "Test is over = " + this.strTestRun + ", Partiton Id = " + this.partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", opData, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + this.strTestRun + ", Partiton Id = " + this.partitionID);
          closeMonitor();
          break;
        }
        try
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + GCPTokenPath);
          // A new token is requested on every cycle rather than cached between cycles.
          GCPTokenGenerator.getToken(GCPTokenPath, false, GCPTokenDTOj);
        }
        catch (Exception ex)
        {
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", ex);
          // Clearing the token makes the check below take the retry branch instead of reusing a
          // token left from an earlier cycle.
          GCPTokenDTOj.setGcpToken(null);
        }

        // A null or empty token skips data collection, sleeps a full interval and retries; these
        // failures never count toward emptyRetryCount, so a token that never arrives keeps the
        // loop running.
        if(GCPTokenDTOj.getGcpToken() != null && !GCPTokenDTOj.getGcpToken().equalsIgnoreCase(""))
        {
          boolean status = dataReader.parseAndSetData(GCPTokenDTOj.getGcpToken());
          cmonLog.debugLog(className, "runOnce", "", "", "GCP Stats Type = " + this.statsType  + ", Project ID = " + this.GCPProjectID + ", Metric Status = " + status);
          ArrayList<String> metData = null;
          // When parsing fails, metData stays null so nothing is sent this cycle. With
          // maxRetryConnection 3, the third consecutive failure closes the monitor; with 0, the
          // first failure does.
          if(!status)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for generaing data", executor, cmonLog);
            emptyRetryCount += 1;

            if(emptyRetryCount >= maxRetryConnection)
            {
              String opData = "Metric is not captured in maximum retry(" + emptyRetryCount + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", opData, executor, cmonLog);
              cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted, stopping monitor.");
              logEvent("Critical", "No data found and retry count has been exhausted, stopping monitor.");
              closeMonitor();
              break;
            }
          }
          else
          {
            emptyRetryCount = 0;
            // Metric lines are produced only after a successful parse, using the data the reader
            // stored during parseAndSetData.
            metData = dataReader.generateMetricData();
            cmonLog.debugLog(className, "runOnce", "", "", "Successfully capture data is - " + metData);
          }

          //We have Successfully fetched data from the URL
          if (metData != null && metData.size() > 0)
          {
            for (String str : metData)
            {
              // One failed send closes the monitor and abandons the remaining lines of this
              // sample.
              if (!printData(str))
              {
                closeMonitor();
                return;
              }
            }
          }
        }
        else
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + GCPTokenPath);
          logEvent("Critical", "Error in getting Token from file = " + GCPTokenPath + ", again will retry to generate access token after " + this.interval + "ms...");
          // continue skips the elapsed-time logic below, so a token failure always waits the full
          // interval.
          Thread.sleep(interval);
          continue;
        }

        long endTime = System.currentTimeMillis();
        long timeSpent = endTime - fetchTime;
        // If processing took no measurable time, the full interval is slept.
        long timeToSleep = this.interval;

        if (timeSpent > 0)
        {
          // For example, with a 60000 ms interval and 4500 ms of processing, the thread sleeps
          // 55500 ms; with 61000 ms of processing, the next cycle starts at once with no sleep.
          timeToSleep = this.interval - timeSpent;
          cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeSpent + ", sleep interval = " + timeToSleep);
          if (timeSpent >= (this.interval))
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeSpent + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + timeToSleep);
        Thread.sleep(timeToSleep);
      }
    }
    catch (Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
      logEvent("Critical", "Exception found in runOnce method : " + ex.getMessage());
      closeMonitor();
    }
  }

  /**
   * Shared by every stop path, including usage and parse errors, so it can run before dataReader
   * exists.
   */
  public void closeMonitor()
  {
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");
    if(dataReader != null)
      dataReader.shutDownExecutor();

    // A hosted monitor ends its thread through whichever host is set, with the server preferred
    // over the executor; a standalone run ends the JVM with status 0.
    if(isFromMain == false)
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");

      if(server != null)
      {
        cmonLog.debugLog(className, "closeMonitor", "","", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(this.strTestRun);
      }
      else if(executor != null)
      {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }
    }
    else
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }
  }

  /**
   * When the host asks for more than one sample, each line is wrapped between SAMPLE_BEGIN and
   * SAMPLE_END markers; returning false tells runOnce to close the monitor.
   */
  private boolean printData(String str)
  {
    cmonLog.debugLog(className, "printData", "", "", "Sending metric sample to NS/NDC = " + str);
    try
    {
      if(this.monParam != null && this.monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      sendData(str);

      if(this.monParam != null && this.monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    }
    catch (Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing and sending data = " + str, ex);
      return false;
    }

    return true;
  }


  /**
   * Reads options with GNU Getopt. Each option records that it was seen in its own flag, and that
   * flag is also passed to getAndCheckOptArg. After the loop it applies the proxy and checks, in
   * order, token path, project id, stats name, allowed stats type and time delay, then raises a
   * short interval. It returns false after calling usage or closeMonitor.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");

    this.genericRestConfig = getGenericRestConfiguration();

    Getopt g = null;
    try
    {
      //1 Project ID
      boolean projectIdFlag = false;
      //2 TOkeN Properties File parth
      boolean tokenFileFlag = false;
      //3 Stats name
      boolean statsNameFlag = false;
      // 4 Time delay
      boolean timeDelayFlag = false;
      // 5 MAax retry count
      boolean maxRetryFlag = false;
      // 6 interval
      boolean intervalFlag = false;
      // 7 proxy Host
      boolean proxyHostflag = false;
      // 8 proxy Port
      boolean proxyPortflag = false;

      //9 config file path
      boolean configFlag = false;

      //10 to remove vectoor count
      boolean delVecCountFlag = false;

      boolean subStatsTypeFlag = false;

      // Twelve long options mirror the short options in the option string below; only isDebug
      // takes no argument.
      LongOpt longOpts[] = new LongOpt[12];

      //------  1  -------
      longOpts[0] = new LongOpt("projectId", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      //------  2  -------
      longOpts[1] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      //------- 3  -----
      longOpts[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      //------- 4  -----
      longOpts[3] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      //------- 5  -----
      longOpts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      //------- 6  -----
      longOpts[5] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      //----- 7 ---------
      longOpts[6] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 't');
      //------ 8 --------
      longOpts[7] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      //------ 9 --------
      longOpts[8] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      //-------- 10 ----
      longOpts[9] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'F');

      //-------- 11 ----
      longOpts[10] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'd');

      //-------- 12 ----
      longOpts[11] = new LongOpt("subStatsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');

      // A colon after a letter marks a required argument, so every short option except D needs a
      // value.
      g = new Getopt(className, args, "P:T:r:i:s:t:H:p:F:d:S:D", longOpts);
      // Getopt's own error printing is switched off; unknown options come back as '?' and are
      // logged and ignored rather than rejected.
      g.setOpterr(false);
      int c;

      while ((c = g.getopt()) != -1)
      {

        switch (c)
        {
          //---- Project ID
          case 'P':
          {
            this.GCPProjectID = getAndCheckOptArg(projectIdFlag, c, g);
            projectIdFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting GCP projectID = " + this.GCPProjectID);
            break;
          }

          //----Token Properties File path
          case 'T':
          {
            this.GCPTokenPath = getAndCheckOptArg(tokenFileFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the GCP token Properties file path=" + this.GCPTokenPath);
            tokenFileFlag = true;
            break;
          }

          case 's': //----statsName
          {
            this.statsType = getAndCheckOptArg(statsNameFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument statsType = " + this.statsType);
            statsNameFlag = true;
            break;
          }
          case 't': //----Time delay
          {
            // This local shadows the field; if parsing throws, the field keeps its earlier value,
            // 90 by default, and only a stack trace is logged.
            String timeDelay = getAndCheckOptArg(timeDelayFlag, c, g);
            try
            {
              this.timeDelay = Long.parseLong(timeDelay);
            }
            catch (Exception ex)
            {
              cmonLog.stackTraceLog(className, "", "", "", "Exception in parsing time delay ", ex);
            }
            timeDelayFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Time Delay = " + this.timeDelay);
            break;
          }
          case 'r': //----Max Retry Count////
          {
            String maxRetryVal = getAndCheckOptArg(maxRetryFlag, c, g);
            maxRetryFlag = true;
            try
            {
              // An unparsable value or a negative one both fall back to 60 retries; zero is kept
              // as given.
              maxRetryConnection = Integer.parseInt(maxRetryVal);
            }
            catch (NumberFormatException ex)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
            }

            if (maxRetryConnection < 0)
              maxRetryConnection = 60;

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument maxRetryConnection = " + maxRetryConnection);
            break;
          }

          case 'i':// interval
          {
            String intervalst = getAndCheckOptArg(intervalFlag, c, g);
            // The result of ValidateInterval may still be raised to 60000 at the end of
            // parseOption.
            this.interval = cmonUtils.ValidateInterval(intervalst);
            intervalFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + this.interval);
            break;
          }


          case 'D':
          { //To set the debug level
            // Switches on debug logging through the shared config; the option takes no value.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argumet debug Level = on");
            break;
          }

          case 'H':
          { //Proxy Host
            this.proxyHost = getAndCheckOptArg(proxyHostflag, c, g);
            proxyHostflag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Host = " + proxyHost);
            break;
          }

          case 'p':
          { //proxy Port
            this.strProxyPort = getAndCheckOptArg(proxyPortflag, c, g);
            proxyPortflag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Port = " + strProxyPort);
            break;
          }
          case 'F':
          { //config file path
            this.configFilePath = getAndCheckOptArg(configFlag, c, g);
            configFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting configuration file path = " + configFilePath);
            break;
          }

          case 'd':
          {
            try
            {
              String val = getAndCheckOptArg(delVecCountFlag, c, g);
              // Any parse failure, including a value out of byte range, resets the count to 10;
              // negative values within range are accepted.
              delVecCount = Byte.parseByte(val);
            }
            catch (Exception ex)
            {
              delVecCount = 10;
              cmonLog.debugLogStackTrace(className, "parseOption", "", "", "Exception in parsing = ", ex);
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting delete vector delay count =" + delVecCount);
            delVecCountFlag = true;
            break;
          }

          case 'S':
          {
            subStatType = getAndCheckOptArg(subStatsTypeFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the GCP SubStatType = " + this.subStatType);
            subStatsTypeFlag = true;
            break;
          }

          case '?':
          {
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          }
          default:
          {
            break;
          }
        }
      }

      // Both values are needed; one given alone is stored but never applied, and once set the
      // properties affect every https connection in the JVM.
      if (proxyHostflag && proxyPortflag)
      {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting proxy host : " + proxyHost + " and proxy port : " + strProxyPort);
        System.setProperty("https.proxyHost", proxyHost);
        System.setProperty("https.proxyPort", strProxyPort);
      }

      // Missing token path is reported first, so with several required options absent only this
      // message appears.
      if (!tokenFileFlag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E196", "Token File path <-T/--tokenFile> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage("Token File path is mandatory monitor parameter.. <-T/--tokenFile>");
        return false;
      }
      if (!projectIdFlag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E188", "ProjectId <-P/--projectId> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage("ProjectID is mandatory monitor parameter.. <-P/--projectId>");
        return false;
      }

      if (!statsNameFlag)
      {
        usage("Stats type is mandatory monitor parameter.. <-s/--statsName>");
        return false;
      }

      // A case-insensitive match against 22 accepted names; anything else, including the default
      // empty string, is rejected through usage.
      if (!(statsType.equalsIgnoreCase("bigtable_cluster") || statsType.equalsIgnoreCase("bigtable_table") || statsType.equalsIgnoreCase("bigquery_global") || statsType.equalsIgnoreCase("bigquery_dataset") ||
        statsType.equalsIgnoreCase("storage_stats") || statsType.equalsIgnoreCase("pubsub_subscription") || statsType.equalsIgnoreCase("pubsub_topic") || statsType.equalsIgnoreCase("dataproc_hdfs_yarn") ||
        statsType.equalsIgnoreCase("dataproc_custom_hdfs_yarn") || statsType.equalsIgnoreCase("dataproc_jobs") || statsType.equalsIgnoreCase("compute_engine") || statsType.equalsIgnoreCase("cloud_sql") ||
        statsType.equalsIgnoreCase("dataflow") || statsType.equalsIgnoreCase("datastore") || statsType.equalsIgnoreCase("agent_cpu_load") || statsType.equalsIgnoreCase("agent_cpu_usage") || statsType.equalsIgnoreCase("agent_disk") ||
        statsType.equalsIgnoreCase("spanner_method") || statsType.equalsIgnoreCase("spanner_node") || statsType.equalsIgnoreCase("spanner_system") || statsType.equalsIgnoreCase("bigquery_global_ex") || statsType.equalsIgnoreCase("bigquery_dataset_ex")))
      {
        usage("stats type should be one of them =bigtable_cluster, bigtable_table, bigquery_global, bigquery_dataset, storage_stats, pubsub_subscription, pubsub_topic, dataproc_hdfs_yarn, dataproc_custom_hdfs_yarn, dataproc_jobs, compute_engine, cloud_sql, dataflow, datastore, agent_cpu_load, agent_disk, agent_cpu_usage, spanner_method, spanner_node, spanner_system, bigquery_global_ex, bigquery_dataset_ex");

        return false;
      }

      // The local from the -t case is out of scope here, so this tests the field; a delay that
      // failed to parse keeps its earlier value and passes.
      if (timeDelayFlag && timeDelay < 0)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E234", "TimeDelay <-t/--delayTime> should not be less then Zero.", executor, cmonLog);
        usage("TimeDelay should not be less then Zero.. <-t/--delayTime>");
        return false;
      }

      // interval minimum time in second
      if (this.interval < 60000)
      {
        // Applies the 60 second floor again because -i can set a value below what the constructors
        // enforced, for example 30000 becomes 60000.
        this.interval = 60000;
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Minimum sample interval should be 60 seconds. Given interval is less then 60 second, so making default interval as 60 seconds.");
        logEvent("Critical", "Minimum sample interval should be 60 seconds. Given interval is less then 60 second, so making default interval as 60 seconds.");
      }
    }
    catch (Exception ex)
    {
      // Any unexpected parsing error closes the monitor, which in standalone mode exits before
      // false is returned.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", ex);
      closeMonitor();
      return false;
    }
    return true;
  }
}
