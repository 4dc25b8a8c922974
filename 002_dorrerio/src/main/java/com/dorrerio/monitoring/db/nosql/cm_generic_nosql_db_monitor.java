/*
 * Polls a NoSQL datastore through Hibernate OGM at a fixed interval and writes each sample as text
 * lines to the monitor's output stream. Startup parses command-line options and a configuration
 * file. runOnce then opens the session factory, retrying until it connects, the test ends or the
 * retry limit closes a run without an executor. It then loops: gather a sample into statsMap,
 * format and send it in printData, and sleep for what remains of the interval. In dynamic mode
 * each vector name gets a numeric ID on first send, and vectors missing for too many samples are
 * announced with DELETE_VECTOR.
 */
package com.dorrerio.monitoring.db.nosql;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.persistence.EntityManager;

import monitor.common.CmonLog;

import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.ogm.boot.OgmSessionFactoryBuilder;

public class cm_generic_nosql_db_monitor extends cm_generic_monitor implements Monitor {

    String configFilePath;
    /**
     * Must be set before runOnce, because loadDBConfiguration, runOnce and printData read it
     * directly.
     */
    NoSQLDBConfiguration  configuration;
    /**
     * Created anew in each runOnce call; it supplies custom data, vector names and values, and the
     * symbol replacement used on vector names.
     */
    NoSQLDataParser monitorDataParser;

    /**
     * Built by loadDBConfiguration and closed in closeMonitor.
     */
    SessionFactory sessionFactory = null;
    EntityManager entityManager = null;
    /**
     * Holds the current sample as vector name to space-separated values. The data parser fills it
     * in custom mode and populateVectorData fills it in dynamic mode; printData reads it.
     */
    HashMap<String, String> statsMap = new HashMap<String, String>();

    /**
     * Maps each announced vector name, after prefixing and symbol replacement, to its numeric ID.
     * An entry means the name has already been sent, so later lines carry only the ID.
     */
    private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
    /**
     * Next ID to hand out. It only grows, except when runOnce clears all IDs after reaching the
     * retry limit.
     */
    private int vecSeqIdCount = 0;

    /**
     * Status codes shared by the sampling, printing and configuration methods. EXIT from printData
     * means output failed.
     */
    public static byte EXIT = -1;
    public static byte FALSE = 0;
    public static byte TRUE = 1;

    private long currTime = 0;
    private long prevTime = 0;
    private String errMsg = "";
    /**
     * Counts consecutive samples in which a known vector was absent; the first miss records 0.
     */
    private HashMap<String, Long> occuranceCountVecMap = new HashMap<String, Long>();
    private boolean isFirstTime = true;
    private String printNaN = "NaN";
    /**
     * In custom mode one pre-formatted line is sent per sample. runOnce switches to vector mode
     * when the configured monitor type is dynamic.
     */
    boolean isCustom = true;

    /**
     * Stays null with the no-arg constructor, in which case SAMPLE_BEGIN and SAMPLE_END framing is
     * never sent.
     */
    private MonParameters monParam = null;

    /**
     * Used by main. configureLogsAndParam gets null because there is no parameters object, and
     * monParam also stays null.
     */
    public cm_generic_nosql_db_monitor() {
      debugLogfileName = "cm_generic_nosql_db_monitor_stats_debug";
      errorLogfileName = "cm_generic_nosql_db_monitor_stats_error";
      className = "cm_generic_nosql_db_monitor_stats";
      configureLogsAndParam(null);
    }

    /**
     * Thread-hosted variant. It keeps the server so that startMonitor can take its output stream
     * and arguments and closeMonitor can end the thread.
     */
    public cm_generic_nosql_db_monitor(Server serverObj) {

      debugLogfileName = "cm_generic_nosql_db_monitor_stats_debug";
      errorLogfileName = "cm_generic_nosql_db_monitor_stats_error";
      className = "cm_generic_nosql_db_monitor_stats";
      this.server = serverObj;
      monParam = serverObj.monParameters;

      configureLogsAndParam(server.monParameters);
    }

    /**
     * Executor-hosted variant. With an executor set, runOnce keeps retrying past the retry limit
     * instead of closing.
     */
    public cm_generic_nosql_db_monitor(MonitorExecutor executor) {
      debugLogfileName = "cm_generic_nosql_db_monitor_stats_debug";
      errorLogfileName = "cm_generic_nosql_db_monitor_stats_error";
      className = "cm_generic_nosql_db_monitor_stats";
      this.executor = executor;
      monParam = executor.getMonParameters();

      configureLogsAndParam(executor.getMonParameters());
    }

    @Override
    public void startMonitor() {

        if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "startMonitor", "", "","Method Called.");

        String cmdLineArgs = null;
          try
          {
              // Marks the run as hosted, so closeMonitor ends the thread rather than calling
              // System.exit.
              isFromMain = false;
              if (server != null) { //if server is not null then this means monitor is running on a separate thread.
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "startMonitor", "", "","Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);

                  // Only the server path replaces outToClient here; under an executor the stream
                  // is left as it is.
                  outToClient = server.outTOClient;
                  cmdLineArgs = server.monParameters.cmdArgs;
              } else {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "startMonitor", "", "","Method called from MonitorExecutor  ="+executor.getMonParameters().cmdArgs);
                  cmdLineArgs = executor.getMonParameters().cmdArgs;
              }

              // The argument string is split into an array so that the same parseOption used by
              // main can handle it.
              String[] cmdArouments = cmonUtils.convertStringTOStringArray(cmdLineArgs);
              if(!parseOption(cmdArouments))
              {
                cmonLog.errorLog(className, "startMonitor", "", "", " Parse option is retuning false. Closing the monitor.");
                closeMonitor();
                return;
              }

              // runOnce blocks for the life of the monitor and returns only after it has called
              // closeMonitor.
              runOnce();
          } catch (Exception ex) {
            Utils.logErrorMsg(className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
          }
    }

    @Override
    public boolean parseOption(String[] args) {

      try {

        if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "","Method called.");

        // Both parsers receive this monitor instance. Command-line parsing runs first, file
        // parsing runs only if it succeeded, and either failure makes the whole call return false.
        NoSQLMonitorArgumentsParser monitorArgParser  = new NoSQLMonitorArgumentsParser(cmonLog, this, cmonUtils);
        NoSQLFileParser noSQLFileParser = new NoSQLFileParser(this, cmonLog);

        /*--------------------------Parsing Command Line Arguments-----------------------*/
        if(!monitorArgParser.parseCmdArguments(args))
        {
            cmonLog.errorLog(className, "parseOption", "", ""," Error in parsing the command line arguments.");
            return false;
        }

        /*-----------------------------Parsing configuration File------------------------*/
        if(!noSQLFileParser.parseFileParams())
        {
            cmonLog.errorLog(className, "parseOption", "", ""," Error in parsing the file.");
            return false;
        }           
         return true;

      } catch (Exception e) {
        // Any exception counts as a parse failure, so every caller closes the monitor.
        Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
          cmonLog.stackTraceLog(className, "parseOption","","","Exception",e);
            return false;
      }
    }

    @Override
    public void usage(String msg) {

        logEvent("Critical", msg);

        logEvent("Critical", "Usage - java " + className + " -f/--configFile <configFilePath>, -i/--interval <interval>, -r/--maxRetryCount <maxRetryConnection> -X/--vecPrefix <vectorPrefix>, -d/--isVecDelete <disableDeleteVector>, -v/--vecPersistCount <Max vector persist count");
        // When isFromMain is set, this call exits the process.
        closeMonitor();
    }

    @Override
    public void runOnce() {

       try {
          if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "method called");
           
          // The parser gets the same separator that printData puts between the prefix and the
          // vector name.
          monitorDataParser = new NoSQLDataParser(this, cmonLog, strVectorSeparator);

          int confiRetryCnt = 0;
          // With maxRetryConnection = 3, the first failed load is followed by retries at counts 0,
          // 1 and 2 that only log. At count 3 the limit message is sent once, since equality holds
          // only then, and a run without an executor closes after four loads in all. With an
          // executor the count rises past 3 without repeating the message, and loading continues
          // every interval.
          if (loadDBConfiguration() == FALSE) { // Load configuration and Check if there is connection error.
              do { // Retry for Incorrect Configuration or connection error.
                // The test-over check runs before each retry, so a finished test stops retrying
                // even if the datastore never comes up.
                if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
                  errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
                  Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);

                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "runOnce", "", "", errMsg);
                  closeMonitor();
                  return;
                }

                if (confiRetryCnt >= maxRetryConnection) {
                  if (confiRetryCnt == maxRetryConnection) {
                    errMsg = "Current retry (" + confiRetryCnt + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.";
                    Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
                    logEvent("Critical", errMsg);
                  }
                  //When run by an executor, keep retrying.
                  if (executor == null) {
                      closeMonitor();
                      return;
                  }

                } else {
                  Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for making connection", executor, cmonLog);
                  logEvent("Critical", "Connection is not made with server, so monitor will retry. Current Retry Count = " + confiRetryCnt + ", Max retry count = " + maxRetryConnection);
                  cmonLog.debugLog(className, "runOnce", "","", "Connection is not made with server, so monitor will retry. Current Retry Count = " + confiRetryCnt + ", Max retry count = " + maxRetryConnection);
                }

                if (loadDBConfiguration() == TRUE)
                    break;

                confiRetryCnt++;
                // The sampling interval doubles as the retry delay.
                Thread.sleep(interval);
              } while (true);
          }

          try { //This try catch covers the sampling loop

            // The mode is fixed here, before sampling starts. It decides both how statsMap is
            // filled and how printData formats it.
            if(configuration.getMonitorType().equalsIgnoreCase(NoSQLDBConfiguration.DYNAMIC_MONITOR))
                isCustom = false;

              // Counts consecutive failed samples and resets to 0 on any success.
              int retryCnt = 0;

            while (true) { //Main loop
                if(isTestOver()) {
                    errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
                    Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);

                    if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "runOnce", "", "", errMsg);
                    closeMonitor();
                    return;
                }

                long intTimeStamp = 0;

                // Only the gathering step is timed; the time spent in printData is not taken off
                // the sleep.
                long startTime = System.currentTimeMillis();

                byte status = FALSE;

                if(isCustom) {

                    status = monitorDataParser.getCustomMonitorData(statsMap);
                    intTimeStamp = System.currentTimeMillis() - startTime;
                } else {
                    status = populateVectorData(monitorDataParser.getVectors(), monitorDataParser.getVectorMonitorData());
                    intTimeStamp = System.currentTimeMillis() - startTime;
                }

                // TRUE sends the sample and FALSE enters the retry branch. Any other status falls
                // through to the sleep with nothing sent.
                if (status == TRUE) {
                    retryCnt = 0;
                    // EXIT means a write failed, and it is handled as the receiver having gone
                    // away.
                    if (printData() == EXIT) {
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                              cmonLog.debugLog(className, "runOnce", "", "","Metrics is not sent to NS/NDE, may be connection closed from other side, so monitor is closed");

                        Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS.", executor, cmonLog);
                        closeMonitor();
                        return;
                    }
                } else if (status == FALSE) {
                    // With maxRetryConnection = 3: failure 0 sends nothing, and failures 1 and 2
                    // send NaN lines. Failure 3 sends DELETE_VECTOR for every known vector and
                    // clears the IDs, so vectors are re-announced from ID 0 once sampling
                    // recovers. A run without an executor then closes; an executor-hosted run
                    // keeps sampling silently.
                    if (retryCnt >= maxRetryConnection) { // Retry limit reached: send delete vector message once.
                        if (retryCnt == maxRetryConnection) {
                          errMsg = "Current retry (" + retryCnt + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.";
                          Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
                          logEvent("Critical", errMsg);
                          printDataNan(false);
                          vecSeqIDMap.clear();
                          vecSeqIdCount = 0;
                        }

                        //When run by an executor, keep retrying.
                        if (executor == null) {
                            closeMonitor();
                            return;
                        }
                    } else {
                        logEvent("Critical", "Connection is not made with server, so monitor will retry. Current Retry Count = " +retryCnt);
                        cmonLog.debugLog(className, "runOnce", "","","Connection is not made with server, so monitor will retry. Current Retry Count = " +retryCnt);
                        cmonLog.errorLog(className, "runOnce", "","","Connection is not made with server, so monitor will retry. Current Retry Count = " +retryCnt);
                        if (retryCnt != 0)
                            printDataNan(true);
                    }
                    retryCnt++;
                    Thread.sleep(interval);
                    // continue skips the interval adjustment, so retries after a failure wait
                    // exactly one interval.
                    continue;
                }

                // With an interval of 10000 ms and 2500 ms spent gathering, the sleep is 7500 ms.
                // At 10000 ms or more, intervalTo drops below 1 and the next sample starts at
                // once. A gather under 1 ms measures 0 and sleeps the full interval.
                long intervalTo = interval;

                if(intTimeStamp > 0) {
                    intervalTo = interval - intTimeStamp;
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "runOnce", "", "","Time Taken in processing sample = "+intTimeStamp+", sleep interval = "+intervalTo);

                    if (intervalTo < 1) {
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = "+intTimeStamp+" is more then or equal inteval, so monitor continue to next sample.");

                        // This continue also skips the prevTime and currTime update below.
                        continue;
                    }
                }

                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + intervalTo);

                Thread.sleep(intervalTo);

                // Nothing else in this class reads these two values; they are only logged.
                prevTime = currTime;
                currTime = System.currentTimeMillis();

                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "runOnce", "", "", "For next sample Prev Time Stamp = " + prevTime + ", Current Time = "+currTime);
            }

          } catch (Exception e) {
            // Any exception from the sampling loop closes the monitor, including an interrupted
            // sleep.
            Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "runOnce", "", "", "caught exception in run once", e);
            closeMonitor();
            return;
          }
        } catch (Exception e) {
            // Covers the connection phase, for example an interrupted retry sleep.
            Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);
            closeMonitor();
            return;
        }
    }

    private byte populateVectorData(StringBuilder[] vectorNameList, ArrayList vectorDataList)
    {

        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "populateVectorData", "", "", "Method called. \nvectorNameList ="+vectorNameList+"\nvectorDataList = "+vectorDataList);

        try{

            // Cleared before the null check, so a null input leaves statsMap empty for this
            // sample.
            statsMap.clear();

            if(vectorNameList == null || vectorDataList == null)
            {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "populateVectorData", "", "", "vectorNameList or vectorDataList is null.");
                return FALSE;
            }

            // Names and values are paired by index up to the shorter list: 3 names with 2 values
            // give 2 entries and the third name is dropped.
            int vecSize = Math.min(vectorNameList.length, vectorDataList.size());

            for(int i = 0; i < vecSize; i++)
            {
                // A null on either side skips only that one pair.
                if(vectorNameList[i] == null || vectorDataList.get(i) == null)
                    continue;

                // Both sides are trimmed, and a repeated name overwrites the earlier value.
                statsMap.put(vectorNameList[i].toString().trim(), String.valueOf(vectorDataList.get(i)).trim());
            }
        }catch(Exception ex){

            cmonLog.stackTraceLog(className, "populateVectorData", "", "", "exception in populate vector data.", ex);
            return FALSE;
        }
        return TRUE;

    }

    /**
     * Returns TRUE only when the registry, session factory and entity manager are all built. Any
     * exception, including an unset configuration, is logged and returns FALSE so that runOnce
     * retries.
     */
    private byte loadDBConfiguration()
    {

        if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "loadDBConfiguration", "", "","Method called.");
        try {

            StandardServiceRegistryBuilder registryBuilder = new StandardServiceRegistryBuilder();

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "loadConfiguration", "", "","registryBuilder has created successfully.");

            Map<String, String> settings = new HashMap<>();
            // Configures Hibernate OGM with JTA transactions and with database creation turned
            // off.
            settings.put( "hibernate.ogm.enabled", "true" );
            settings.put( "hibernate.ejb.persistenceUnitName", "NoSQL" );
            settings.put( "hibernate.transaction.coordinator_class", "jta" );
            settings.put( "hibernate.transaction.jta.platform", "JBossTS" );
            settings.put( "hibernate.ogm.datastore.provider", configuration.getDatastoreProvider());
            settings.put( "hibernate.ogm.datastore.create_database", "false" );
            settings.put( "hibernate.ogm.datastore.database", configuration.getDatabase());
            settings.put( "hibernate.ogm.datastore.host", configuration.getUrl());

            // Credentials are added only when a user name is set, and the password is taken
            // together with it.
            if(configuration.getUserName() != null) {
                settings.put("hibernate.ogm.datastore.username", configuration.getUserName());
                settings.put("hibernate.ogm.datastore.password", configuration.getPassword());
            }

            // This key is always set, even when the configured value is null.
            settings.put( "hibernate.ogm.mongodb.authentication_database", configuration.getAuthenticationDatabase());

            if(cmonLog.debugLevel >= CmonLog.INFO) {
              // Mask the password before logging the settings
              Map<String, String> loggedSettings = new HashMap<>(settings);
              if(loggedSettings.containsKey("hibernate.ogm.datastore.password"))
                  loggedSettings.put("hibernate.ogm.datastore.password", "*****");
              cmonLog.debugLog(className, "loadConfiguration", "", "","Applying Configuration = "+loggedSettings);
            }

            registryBuilder.applySettings(settings);

            // The registry is built before the inner try so it can be destroyed if building the
            // metadata, session factory or entity manager fails. The exception is then rethrown to
            // the outer catch, which returns FALSE.
            final StandardServiceRegistry registry = registryBuilder.build();
            try {
                MetadataSources metadataSources = new MetadataSources( registry );

                OgmSessionFactoryBuilder sessionFactoryBuilder = metadataSources
                        .buildMetadata()
                        .getSessionFactoryBuilder()
                        .unwrap( OgmSessionFactoryBuilder.class );

                // Each successful call replaces sessionFactory and entityManager, which
                // closeMonitor later closes.
                sessionFactory = sessionFactoryBuilder
                        .build();

                entityManager = sessionFactory.createEntityManager();
            } catch (Exception buildEx) {
                StandardServiceRegistryBuilder.destroy(registry);
                throw buildEx;
            }

            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "loadDBConfiguration", "", "","Configuration successfully configured.");

            } catch (Exception e) {
                cmonLog.stackTraceLog(className, "loadDBConfiguration", "", "", "Either Configuration is not configured correctly or connection is not established. Exception = ", e);
                return FALSE;
        }
        return TRUE;
    }

    private byte printData() {

        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printData", "", "", "captured stats map="+statsMap);
        try {

            // When a message holds more than one sample, each sample is framed by SAMPLE_BEGIN and
            // SAMPLE_END, even when statsMap is empty.
            if(monParam != null && monParam.getNumSamples() > 1) {
                sendData("SAMPLE_BEGIN\n");
            }

            if (statsMap.size() > 0) {
               ArrayList dataList = new ArrayList();
                String data = "";

               HashMap<String, String> sampleVector = new HashMap<String, String>();

                for (Map.Entry<String, String> entry : statsMap.entrySet()) {
                   String key = entry.getKey();
                   String value = entry.getValue();

                   // On the first sample, printNaN gets one NaN per space-separated token of the
                   // first entry's value: "12 34 56" has three tokens and gives "NaN NaN NaN". It
                   // is never recomputed.
                   if (isFirstTime) {
                       String[] valueArray = value.split(" ");
                       for(int i = 1 ; i < valueArray.length ; i++)
                        printNaN = printNaN + " NaN";

                    isFirstTime = false;
                   }

                   if(!isCustom) {

                        // The prefix and separator are prepended only when a non-empty prefix is
                        // configured.
                        if(configuration.getVectorPrefix() != null && !configuration.getVectorPrefix().equals("")) {
                            key = configuration.getVectorPrefix() + strVectorSeparator +key;
                        }

                        key = key.trim(); //remove unwanted space
                        key = monitorDataParser.replaceSymbols(key, " ,.<:"); // Replace space, comma, dot, '<' and ':' in the vector name.

                        // Records which names appear in this sample; only its keys matter to the
                        // delete check.
                        if(sampleVector.get(key) == null)
                            sampleVector.put(key, "");

                        // First sample with vectors a and b: they get IDs 0 and 1 and are sent as
                        // "0:a|5" and "1:b|7". In the next sample, a is sent as "0|6". The
                        // continue keeps a new vector from also being sent in the short form.
                        if (vecSeqIDMap.get(key) == null) {
                            vecSeqIDMap.put(key, vecSeqIdCount++);

                            if(cmonLog.debugLevel >= CmonLog.INFO)
                                cmonLog.debugLog(className, "printResult", "", "", "result, vector Name = " + key + " ,data = " + value);

                            dataList.add(vecSeqIDMap.get(key) + ":"+key + "|" + value + "\n");
                            continue;
                          }
                          
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "printResult", "", "", "result, vector id = " + vecSeqIDMap.get(key) + " ,data = " + value);

                        dataList.add(vecSeqIDMap.get(key) + "|" + value + "\n");
                   } else {
                        // The value is sent as the whole line, and the break means only the first
                        // entry in the map's iteration order is sent.
                        dataList.add(value);
                        dataList.add("\n");

                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "printData", "", "", "Vector Name is custom. datalist = "+dataList);

                        break;
                   }
                }

                // Runs after this sample's new IDs were assigned, so every vector in the sample is
                // present in both maps. Custom mode never assigns IDs, so there the result is
                // empty.
                if(!configuration.isDisableDeleteVector())
                {
                    String deleteVectorMsg = getDeleteVectorsFromSample(vecSeqIDMap, sampleVector);

                    if(!deleteVectorMsg.equals(""))
                    {
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for "+deleteVectorMsg);

                        // Its NaN lines and DELETE_VECTOR line are sent after this sample's data
                        // lines.
                        dataList.add(deleteVectorMsg);
                    }
                }


                if (dataList.size() > 0) {

                    if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "printData", "", "", "Result = " + dataList.toString());

                    // Lines are sent one at a time; an exception from sendData stops the remaining
                    // lines and returns EXIT.
                    for (Object temp : dataList) {
                        data = (String) temp;
                        sendData(data);
                    }

                }
            } else {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "printData", "", "", "statsMap is empty. Hence not sending any sample to NS.");
            }

            if(monParam != null && monParam.getNumSamples() > 1) {
                sendData("SAMPLE_END\n");
            }

           } catch (Exception exception) {
              cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data -", exception);
            logEvent("Critical", "Exception in printing data.");
            // Any exception, including a write failure, returns EXIT, which runOnce treats as the
            // receiver closing.
            return EXIT;
          }
          return TRUE;
  }
    private void printDataNan(boolean sendData) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printNanData", "", "", "method called.");
        try {
            if(monParam != null && monParam.getNumSamples() > 1) {
                sendData("SAMPLE_BEGIN\n");
            }
               if(sendData) {
                   // Custom mode sends a single NaN line of printNaN's width. Dynamic mode sends
                   // one "id|NaN ..." line per vector in vecSeqIDMap, so nothing goes out before
                   // any vector has been announced.
                   if(isCustom)
                   {
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "printNanData", "", "", "Sending NaN data = " + printNaN +"\n");
                        sendData(printNaN +"\n");
                   }
                   else {
                       for (String key : vecSeqIDMap.keySet()) {

                           cmonLog.debugLog(className, "printNanData", "", "", "Sending NaN data for vector = " + vecSeqIDMap.get(key) + ":"+key + "|" + printNaN + "\n");
                           sendData(vecSeqIDMap.get(key) + "|" + printNaN +"\n");
                        }
                     }
               } else {
                       StringBuffer deleteVector = new StringBuffer();

                       for (String key : vecSeqIDMap.keySet()) {
                            // Each entry uses the "id:name " form with a trailing space, the same
                            // form getDeleteVectorsFromSample builds.
                            deleteVector.append(vecSeqIDMap.get(key)).append(":").append(key).append(" ");
                       }

                       // An empty ID map produces no message.
                       if(!deleteVector.toString().equals("")) {
                           String deleteMsg = "DELETE_VECTOR|" + deleteVector.toString();
                           if(cmonLog.debugLevel >= CmonLog.INFO)
                              cmonLog.debugLog(className, "printNanData", "", "","Sending Delete Vector Message to NS/NDE = " + deleteMsg);

                           sendData(deleteMsg + "\n");
                       }
               }
            if(monParam != null && monParam.getNumSamples() > 1) {
                sendData("SAMPLE_END\n");
            }

        } catch (Exception e) {
                  Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
                  cmonLog.stackTraceLog(className, "printNanData", "", "", "Connection closed by Netstorm -", e);
                  logEvent("Critical", "Connection closed by netstorm");
                closeMonitor();
        }
    }
   
    /**
     * Compares the known vector IDs with the names present in this sample. Returns NaN lines, a
     * DELETE_VECTOR message, both, or an empty string when there is nothing to report or an exception
     * occurs.
     */
    private String getDeleteVectorsFromSample(HashMap<String, Integer> vectorIDList, HashMap<String, String> dataMap)
    {
        if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "Method Called");

        try{
                StringBuilder deleteVectorList = new StringBuilder();
                StringBuilder naDataForVector = new StringBuilder();

                // An explicit Iterator lets it.remove() drop entries during the loop without a
                // ConcurrentModificationException.
                Iterator it = vectorIDList.keySet().iterator();
                while (it.hasNext()) {
                    String vecName = (String) it.next();

                    // With a max persist count of 2, a vector missing four samples in a row gets
                    // counts 0, 1 and 2, each within the limit, so a NaN line is sent each time.
                    // The fourth miss gives 3, which exceeds the limit, so the vector is listed
                    // for deletion, its ID is dropped and its count is reset.
                    if (dataMap.get(vecName) == null) {
                        if (occuranceCountVecMap.get(vecName) == null) {
                            occuranceCountVecMap.put(vecName, 0l);
                        } else {
                            long vecCount = occuranceCountVecMap.get(vecName);
                            occuranceCountVecMap.put(vecName, vecCount + 1);
                        }

                        if (occuranceCountVecMap.get(vecName) > configuration.getMaxVectorPersistCount()) {

                            if(cmonLog.debugLevel >= CmonLog.INFO)
                                cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "vector = "+vecName+" is deleted and vector persist count is reached to max limit = "+configuration.getMaxVectorPersistCount()+" , So sending the deleting vector");
                            deleteVectorList.append(vectorIDList.get(vecName)).append(":").append(vecName).append(" ");
                            // Once the ID is dropped, a vector that reappears is re-announced with
                            // a new, higher ID, because vecSeqIdCount is not reduced.
                            it.remove();
                            occuranceCountVecMap.put(vecName, 0l);
                        }  else {
                            if(cmonLog.debugLevel >= CmonLog.INFO)
                                cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "vector = "+vecName+" is deleted but vector count = "+occuranceCountVecMap.get(vecName)+" is less then vector persist count "+configuration.getMaxVectorPersistCount()+" , So sending Nan value for delete vector.");
                            naDataForVector.append(vectorIDList.get(vecName)).append(":").append(vecName).append("|").append(printNaN).append("\n");
                        }
                    } else {
                        // Any appearance resets the count, so only consecutive misses lead to
                        // deletion.
                        occuranceCountVecMap.put(vecName, 0l);
                    }
                }

                if(deleteVectorList.length() > 0) {
                    String deleteMsg = "DELETE_VECTOR|" + deleteVectorList.toString()+"\n";

                    if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteMsg);

                    // NaN lines come before the DELETE_VECTOR line in the returned text.
                    return naDataForVector.toString() + deleteMsg;
                }
                return naDataForVector.toString();

         } catch(Exception ex){
            cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "", "Exception is sending delete vector message", ex);
              // An empty result means printData sends neither NaN nor delete lines for this
              // sample.
              return "";
         }
        
    }
    @Override
    public void closeMonitor() {
        if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "closeMonitor", "", "","method called");

        try
        {
            // Errors while closing are logged and do not stop the thread or process shutdown
            // below.
            if(sessionFactory != null)
                sessionFactory.close();

            if(entityManager != null)
                entityManager.close();
        }
        catch(Exception ex)
        {
            cmonLog.stackTraceLog(className, "closeMonitor", "", "", "Exception occuered while closing the monitor.", ex);
        }

        // Hosted runs end their thread through whichever of server or executor is set, checking
        // server first. A run from main exits the JVM with status 0.
        if(!isFromMain)
        {
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread.");
            if(server != null)
            {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread.");
                server.endMonitorThread(strTestRun);
            }
            else if(executor != null)
            {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread.");
                executor.endMonitorThread();
            }
        }
        else
        {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running from main method.");
            System.exit(0);
        }
    }

    public static void main(String[] args) {

        // Uses the no-arg constructor, so monParam is null and no SAMPLE framing is sent.
        cm_generic_nosql_db_monitor monitorThread = new cm_generic_nosql_db_monitor();

        // isFromMain must be set before any closeMonitor call so that closing exits the process.
        // Output goes to standard output.
        monitorThread.isFromMain = true;
        monitorThread.outToClient = new DataOutputStream(System.out);

        // On a parse failure, closeMonitor calls System.exit, so runOnce below is not reached.
        if(!monitorThread.parseOption(args))
        {
            monitorThread.cmonLog.errorLog(monitorThread.className, "main", "", "", " Parse option is retuning false. Closing the monitor.");
            monitorThread.closeMonitor();
        }

        monitorThread.runOnce();
    }
}
