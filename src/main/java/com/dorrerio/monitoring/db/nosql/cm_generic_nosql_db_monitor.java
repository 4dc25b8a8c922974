/*
 * Runs a polling monitor that opens a NoSQL datastore through Hibernate OGM, takes a sample every
 * interval and writes it as text lines to an output stream. startMonitor or main first parses
 * command-line and file options, then runOnce builds the session factory, retrying if needed, and
 * enters the sampling loop. Each sample is either one custom line or a set of named vectors.
 * Vectors get a sequence ID the first time they are seen and are sent by ID alone after that, with
 * NaN lines or delete-vector messages when they go missing. statsMap, vecSeqIDMap and
 * occuranceCountVecMap carry state between samples, and closeMonitor releases the datastore
 * handles and then either exits the process or ends the owning thread.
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

import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.SessionFactoryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.ogm.boot.OgmSessionFactoryBuilder;

/**
 * Can be run as a standalone process through main, or as a thread owned by a Server or a
 * MonitorExecutor; the constructor that is used decides which of server and executor is set.
 */
public class cm_generic_nosql_db_monitor extends cm_generic_monitor implements Monitor
{
  String configFilePath;
  /**
   * Read by loadDBConfiguration, runOnce and printData. It is not assigned in this class, so it
   * must be filled on this instance, which both option parsers receive as this, before runOnce
   * starts.
   */
  NoSQLDBConfiguration configuration;
  NoSQLDataParser monitorDataParser;
  SessionFactory sessionFactory = null;
  EntityManager entityManager = null;
  /**
   * Maps a vector name to its space-separated values for the current sample; in custom mode only
   * its first entry is sent.
   */
  HashMap<String, String> statsMap = new HashMap<String, String>();
  /**
   * Normalized vector name to the ID sent with it; kept across samples so that only a vector's
   * first line carries its name.
   */
  private HashMap<String,Integer> vecSeqIDMap = new HashMap<>();
  /**
   * Next ID to hand out. It only grows, except when the map is cleared after retries run out, so a
   * vector that is deleted and comes back gets a new ID.
   */
  private int vecSeqIdCount = 0;
  /**
   * Status codes returned by the byte methods; EXIT is returned only by printData and tells
   * runOnce to stop.
   */
  public static byte EXIT = -1;
  public static byte FALSE = 0;
  public static byte TRUE = 1;
  private long currTime = 0;
  private long prevTime = 0;
  private String errMsg = "";
  /**
   * Counts how many samples in a row each known vector has been missing; reset to 0 whenever the
   * vector shows up.
   */
  private HashMap<String,Long> occuranceCountVecMap = new HashMap<>();
  private boolean isFirstTime = true;
  /**
   * Placeholder line for a missing sample. It grows to one NaN per value in the first value sent,
   * so "10 20 30" gives "NaN NaN NaN".
   */
  private String printNaN = "NaN";
  /**
   * Cleared in runOnce when the configured monitor type is dynamic; then data is collected and
   * sent as named vectors.
   */
  boolean isCustom = true;
  private MonParameters monParam = null;

  /**
   * Used by main; no server or executor is set, so closeMonitor takes the System.exit path only
   * because main sets isFromMain.
   */
  public cm_generic_nosql_db_monitor()
  {
    debugLogfileName = "cm_generic_nosql_db_monitor_stats_debug";
    errorLogfileName = "cm_generic_nosql_db_monitor_stats_error";
    className = "cm_generic_nosql_db_monitor_stats";
    configureLogsAndParam(null);
  }
  
  /**
   * Thread mode under a Server; its stream is taken as outToClient later, in startMonitor.
   */
  public cm_generic_nosql_db_monitor(Server obj)
  {
    debugLogfileName = "cm_generic_nosql_db_monitor_stats_debug";
    errorLogfileName = "cm_generic_nosql_db_monitor_stats_error";
    className = "cm_generic_nosql_db_monitor_stats";
    server = obj;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Thread mode under a MonitorExecutor; closeMonitor ends the thread through this executor.
   */
  public cm_generic_nosql_db_monitor(MonitorExecutor executor)
  {
    debugLogfileName = "cm_generic_nosql_db_monitor_stats_debug";
    errorLogfileName = "cm_generic_nosql_db_monitor_stats_error";
    className = "cm_generic_nosql_db_monitor_stats";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Entry point in thread mode. Arguments come from the server when one is set, otherwise from the
   * executor; after the options parse, runOnce blocks until the monitor closes.
   */
  @Override
  public void startMonitor()
  {
    this.cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method Called.");
    
    try
    {
      isFromMain = false;
      String cmdLineArguments = null;
      
      if (server != null)
      {
        this.cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdLineArguments = server.monParameters.cmdArgs;
      }
      else
      {
        this.cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmdLineArguments = executor.getMonParameters().cmdArgs;
      }
      // A parse failure closes the monitor before any datastore connection is tried.
      if (!parseOption(cmonUtils.convertStringTOStringArray(cmdLineArguments)))
      {
        this.cmonLog.errorLog(className, "startMonitor", "", "", " Parse option is retuning false. Closing the monitor.");
        closeMonitor();
        return;
      }
     
      runOnce();
    }
    catch (Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
      this.cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }
  
  /**
   * Runs two steps in order, command-line arguments first and then the file parameters, and stops
   * at the first that fails; an exception also yields false.
   */
  @Override
  public boolean parseOption(String cmdLineArguments[])
  {
    try
    {
      this.cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
      NoSQLMonitorArgumentsParser argumentsParser = new NoSQLMonitorArgumentsParser(cmonLog, this, cmonUtils);
      NoSQLFileParser fileParser = new NoSQLFileParser(this, cmonLog);
      if(!argumentsParser.parseCmdArguments(cmdLineArguments))
      {
        this.cmonLog.errorLog(className, "parseOption", "", "", " Error in parsing the command line arguments.");
        return false;
      }
      else if(!fileParser.parseFileParams())
      {
        this.cmonLog.errorLog(className, "parseOption", "", "", " Error in parsing the file.");
        return false;
      }
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      this.cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }
    
    return true;
  }

  /**
   * Logs the message and the accepted options, then closes the monitor.
   */
  @Override
  public void usage(String msg)
  {
    this.logEvent("Critical", msg);
    this.logEvent("Critical", "Usage - java " + className + " -f/--configFile <configFilePath>, -i/--interval <interval>, " +
                               "-r/--maxRetryCount <maxRetryConnection> -X/--vecPrefix <vectorPrefix>, " +
                               "-d/--isVecDelete <disableDeleteVector>, -v/--vecPersistCount <Max vector persist count");
    closeMonitor();
  } 
  
  /**
   * Connects first, retrying every interval until the configuration loads, then loops forever: it
   * collects a sample, sends it, and sleeps for the rest of the interval. It returns only when the
   * test is over, sending fails, retries run out without an executor, or an exception closes the
   * monitor.
   */
  @Override
  public void runOnce()
  {
    try
    {
      this.cmonLog.debugLogAlways(className, "runOnce", "", "", "method called");
      // Created before the connection attempt so the sampling loop can use it once the session
      // factory exists.
      monitorDataParser = new NoSQLDataParser(this, cmonLog, strVectorSeparator);
      int currentRetryCount = 0;
      
      if(loadDBConfiguration() == FALSE)
      {
        // Each pass checks for test end, logs the retry state and tries to connect again. Without
        // an executor the monitor closes once the count reaches maxRetryConnection; with one,
        // retries go on forever and the limit message is logged just once, when the count equals
        // the limit.
        while(true)
        {
          // Checking if test is over.
          if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
          {
            errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
            Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
            this.cmonLog.debugLog(className, "runOnce", "", "", errMsg);
            closeMonitor();
            return;
          }
          
          if(currentRetryCount >= maxRetryConnection)
          {
            if (currentRetryCount == maxRetryConnection)
            {
              errMsg = "Current retry (" + currentRetryCount  + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
              this.logEvent("Critical", errMsg);         
            }
            
            if(executor == null)
            {
              closeMonitor();
              return;
            }
          }
          else
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for making connection", executor, cmonLog);
            this.logEvent("Critical", "Connection is not made with server, so monitor will retry. " +
                                      "Current Retry Count = " + currentRetryCount + ", Max retry count = " + maxRetryConnection);
            this.cmonLog.debugLog(className, "runOnce", "", "", "Connection is not made with server, so monitor will retry. " + 
                                  "Current Retry Count = " + currentRetryCount + ", Max retry count = " + maxRetryConnection);
          }

          // If configuration loaded we initialized SessionFactory successfully.
          if(loadDBConfiguration() == TRUE)
          {
            // The session factory and entity manager are now set, so sampling can start.
            break;
          }
                      
          ++currentRetryCount;
          // Waits a full interval between connection attempts.
          Thread.sleep(interval);
        }   
        
      }
        
      try
      {
        // Sending Metrics to NetStorm/NDE
        byte dataStatus;
        // currentRetryCount is reset here so that connection retries do not count against the
        // separate limit for failed samples.
        long mSecToSleep = 0, timeTakenInSample = 0;
        currentRetryCount = 0;
        // The type is read only once, so a monitor stays either custom or vector-based for the
        // whole run.
        if(configuration.getMonitorType().equalsIgnoreCase(NoSQLDBConfiguration.DYNAMIC_MONITOR))
          isCustom = false;

        while(true)
        {
          // Checking if test is over.
          if(isTestOver())
          {
            // Checked at the top of each sample so a finished test stops before the datastore is
            // queried again.
            errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
            Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
            this.cmonLog.debugLog(className, "runOnce", "", "", errMsg);
            closeMonitor();
            return;
          }
          // Saving the system timestamp to measure the time taken by this sample
          timeTakenInSample = 0;
          // The collection time is measured to shorten the sleep that follows, keeping samples
          // about one interval apart.
          long currentTime  = System.currentTimeMillis();
          if (isCustom)
          {
            dataStatus = monitorDataParser.getCustomMonitorData(statsMap);
            timeTakenInSample = System.currentTimeMillis() - currentTime;
          }
          else
          {
            // Vector names and data come from the parser as two parallel lists, which are zipped
            // into statsMap.
            dataStatus = populateVectorData(monitorDataParser.getVectors(), monitorDataParser.getVectorMonitorData());
            timeTakenInSample = System.currentTimeMillis() - currentTime;
          }
          // Now printing parsed data.
          if (dataStatus == TRUE)
          {
            currentRetryCount = 0;
            // A successful sample resets the failure count. A send failure means the stream is
            // gone, so the monitor stops instead of retrying.
            if(printData() == EXIT)
            {
              this.cmonLog.debugLogAlways(className, "runOnce", "", "", "Metrics is not sent to NS/NDE, may be connection closed from other side, so monitor is closed");
              Utils.logErrorMsg(className, outToClient, "ERR_E294","Unable to read heartbeat from NS.", executor, cmonLog);
              closeMonitor();
              return;
            }  
          }
          // Data could not be collected, so retry.
          else if (dataStatus == FALSE)
          {
            // For failed samples the first failure sends nothing. Failures 1 to max-1 each send a
            // NaN sample, and at the max every known vector is deleted and ID numbering restarts
            // at 0. With max 3, failures 0, 1, 2 and 3 send nothing, NaN, NaN and a delete.
            if(currentRetryCount >= maxRetryConnection)
            {
              if (currentRetryCount == maxRetryConnection)
              {
                errMsg = "Current retry (" + currentRetryCount  + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.";
                Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
                this.logEvent("Critical", errMsg);
                printDataNan(false);
                vecSeqIDMap.clear();
                vecSeqIdCount = 0;
              }

              // Past the limit, only an executor-owned monitor keeps polling; it sends nothing
              // further until a sample succeeds.
              if(executor == null)
              {
                closeMonitor();
                return;
              } 

              currentRetryCount++;
              Thread.sleep(interval);
              continue;
            }
            else
            {
              this.logEvent("Critical", "Connection is not made with server, so monitor will retry. " +
                                        "Current Retry Count = " + currentRetryCount);
              this.cmonLog.debugLog(className, "runOnce", "", "", "Connection is not made with server, so monitor will retry. " +
                                    "Current Retry Count = " + currentRetryCount);
              this.cmonLog.errorLog(className, "runOnce", "", "", "Connection is not made with server, so monitor will retry. " +
                                    "Current Retry Count = " + currentRetryCount); 
              // The first failure is skipped so a single failed sample does not send NaN.
              if (currentRetryCount != 0)    
                printDataNan(true);
              
              currentRetryCount++;
              Thread.sleep(interval);
              continue;
            }
          }
          
          // Example: interval 10000 ms and 2500 ms spent collecting give a 7500 ms sleep; 10000 ms
          // or more spent collecting starts the next sample at once.
          mSecToSleep = interval;
          
          if (timeTakenInSample > 0)
          {
            mSecToSleep = interval - timeTakenInSample;
            this.cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenInSample + ", sleep interval = " + mSecToSleep);
            if (mSecToSleep < 1)
            {
              this.cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenInSample + 
                                          " is more then or equal inteval, so monitor continue to next sample.");
              // This skips the sleep and also the timestamp update below.
              continue;
            }
          }
        
          this.cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + mSecToSleep);
          Thread.sleep(mSecToSleep);
          
          // prevTime and currTime hold the wake-up times of the last two samples.
          prevTime = currTime;
          currTime = System.currentTimeMillis();
          this.cmonLog.debugLog(className, "runOnce", "", "", "For next sample Prev Time Stamp = " + prevTime + ", Current Time = " + currTime);
        }
      }
      catch(Exception  ex)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
        this.cmonLog.stackTraceLog(className, "runOnce", "", "", "caught exception in run once", ex);
        closeMonitor();
      } 
    }
    catch (Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      this.cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", ex);
      closeMonitor();
    }
  }
  
  // This method will convert vectorNameList to string and populate into statsMap 
  private byte populateVectorData(StringBuilder[] vectorNameList, ArrayList vectorDataList)
  {
    // Returns FALSE when either list is null or an exception occurs, so runOnce treats that as a
    // failed sample.
    this.cmonLog.debugLogAlways(className, "populateVectorData", "", "", "Method called. \nvectorNameList =" + vectorNameList + "\nvectorDataList = " + vectorDataList);
    try
    {
      // Cleared first so that vectors absent from this sample are also absent from statsMap, which
      // lets printData detect them as missing.
      statsMap.clear();
      if (vectorNameList != null && vectorDataList != null)
      {
        // Searching the collection size that match to both the collection name list and collection data list
        int vectorNameListSize = vectorNameList.length;
        int vectorDataListSize = vectorDataList.size();

        // Only indexes present in both lists are used; extra names or values are dropped, and null
        // pairs are skipped without failing the sample.
        int size = Math.min(vectorNameListSize, vectorDataListSize);

        for (int i = 0; i < size; i++)
        {
          if (vectorNameList[i] == null || vectorDataList.get(i) == null)
          {
            continue;
          }
          statsMap.put(vectorNameList[i].toString().trim(), String.valueOf(vectorDataList.get(i)).trim());
        }
      }
      else
      {
        this.cmonLog.debugLogAlways(className, "populateVectorData", "", "", "vectorNameList or vectorDataList is null.");
        return FALSE;
      }
    }
    catch(Exception ex)
    {
      this.cmonLog.stackTraceLog(className, "populateVectorData", "", "", "exception in populate vector data.", ex); 
      return FALSE;
    }
    
    return TRUE;
  }
  
  /**
   * Builds the Hibernate OGM settings from configuration, then the registry, metadata, session
   * factory and entity manager. It returns FALSE on any exception, which makes runOnce retry,
   * including a null configuration.
   */
  private byte loadDBConfiguration()
  {
    this.cmonLog.debugLogAlways(className, "loadDBConfiguration", "", "", "Method called.");
    try
    {
      StandardServiceRegistryBuilder registryBuilder = new StandardServiceRegistryBuilder();
      cmonLog.debugLog(className, "loadConfiguration", "", "", "registryBuilder has created successfully.");

      // Creating nosql properties and applying configuration.
      Map<String, String> configurationMap = new HashMap<>();
      // Fixed settings: OGM on, a JTA transaction coordinator, and no creation of a missing
      // database.
      configurationMap.put("hibernate.ogm.enabled", "true");
      configurationMap.put("hibernate.ejb.persistenceUnitName", "NoSQL");
      configurationMap.put("hibernate.transaction.coordinator_class", "jta");
      configurationMap.put("hibernate.transaction.jta.platform", "JBossTS");
      configurationMap.put("hibernate.ogm.datastore.provider", configuration.getDatastoreProvider());
      configurationMap.put("hibernate.ogm.datastore.create_database", "false");
      configurationMap.put("hibernate.ogm.datastore.database", configuration.getDatabase());
      configurationMap.put("hibernate.ogm.datastore.host", configuration.getUrl());
          
      // Username and password are sent only when a username is configured; the password is not
      // checked on its own.
      if(configuration.getUserName() != null)
      {
        configurationMap.put("hibernate.ogm.datastore.username", configuration.getUserName());
        configurationMap.put("hibernate.ogm.datastore.password", configuration.getPassword());
      }

      configurationMap.put("hibernate.ogm.mongodb.authentication_database", configuration.getAuthenticationDatabase());

      // Password is masked in the logged copy of the configuration
      Map<String, String> loggedConfigurationMap = new HashMap<>(configurationMap);
      // Only a copy is masked for the log; the real password still goes into the registry
      // settings.
      if(loggedConfigurationMap.containsKey("hibernate.ogm.datastore.password"))
        loggedConfigurationMap.put("hibernate.ogm.datastore.password", "****");
      cmonLog.debugLog(className, "loadConfiguration", "", "", "Applying Configuration = " + loggedConfigurationMap);
      registryBuilder.applySettings(configurationMap);
      StandardServiceRegistry standardRegistry = registryBuilder.build(); 

      try
      {
        // If any build step fails, the registry built above is destroyed before the exception
        // reaches the outer catch and FALSE is returned.
        MetadataSources sources = new MetadataSources(standardRegistry);  
        Metadata metadata = sources.buildMetadata();
        SessionFactoryBuilder builder = metadata.getSessionFactoryBuilder();
        sessionFactory = builder.unwrap(OgmSessionFactoryBuilder.class).build();
        entityManager = sessionFactory.createEntityManager();
      }
      catch(Exception buildEx)
      {
        StandardServiceRegistryBuilder.destroy(standardRegistry);
        throw buildEx;
      }
      cmonLog.debugLog(className, "loadDBConfiguration", "", "", "Configuration successfully configured.");
    }
    catch(Exception ex)
    {
      this.cmonLog.stackTraceLog(className, "loadDBConfiguration", "", "", "Either Configuration is not configured correctly or connection is not established. Exception = ", ex);
      return FALSE;
    }
    
    return TRUE;
  }
  
  
  /**
   * Writes one sample from statsMap. Returns EXIT on any exception, which runOnce reads as a
   * closed stream; an empty map sends only the optional sample framing.
   */
  private byte printData()
  {
    this.cmonLog.debugLogAlways(className, "printData", "", "", "captured stats map=" + statsMap); 
    try
    {
      // When more than one sample is configured, each sample is framed by SAMPLE_BEGIN and
      // SAMPLE_END lines.
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN" + "\n");
      }

      if (statsMap.size() > 0)
      {
        ArrayList dataList = new ArrayList();
        HashMap tempVecSeqIDMap = new HashMap<String, String>();
        String key, vecName, val, temp;
        String[] str;

        for(Map.Entry<String, String> e : statsMap.entrySet())
        {
          key = e.getKey();
          val = e.getValue();

          // Done once, on whichever entry the map yields first, to size the NaN line used for
          // later failed samples.
          if (isFirstTime)
          {
            str = val.split(" ");
            for (int i = 1; i < str.length; i++)
              printNaN += " NaN";

            isFirstTime = false;
          }

          // If monitor is of custom type, monitor will send only one line
          if (isCustom)
          {
            // Custom mode sends just the first value as a bare line with no vector name or ID.
            dataList.add(val);
            dataList.add("\n");
            this.cmonLog.debugLog(className, "printData", "", "", "Vector Name is custom. datalist = " + dataList);
            break;
          }

          // An optional prefix joined with strVectorSeparator is put in front of every vector name
          // before it is normalized.
          if (configuration.getVectorPrefix() != null && !configuration.getVectorPrefix().equals(""))
            key = configuration.getVectorPrefix() + strVectorSeparator + key;

          vecName = key.trim();
          // The normalized name is the key for ID lookup, for the names seen in this sample, and
          // for tracking missing vectors.
          temp = monitorDataParser.replaceSymbols(vecName, " ,.<:");

          // Names seen in this sample; absent keys in vecSeqIDMap are the vectors treated as
          // missing.
          if (tempVecSeqIDMap.get(temp) == null)
            tempVecSeqIDMap.put(temp, "");

          // First sighting sends "id:name|values", later samples send "id|values". For example,
          // vector A, new as ID 0, first gives "0:A|1 2", then "0|3 4".
          if (vecSeqIDMap.get(temp) == null)
          {
            vecSeqIDMap.put(temp, vecSeqIdCount++);
           
            this.cmonLog.debugLog(className, "printResult", "", "", "result, vector Name = " + temp + " ,data = " + val);
            dataList.add(vecSeqIDMap.get(temp) + ":" + temp + "|" + val + "\n");
          }
          else
          {
            this.cmonLog.debugLog(className, "printResult", "", "", "result, vector id = " + vecSeqIDMap.get(temp) + " ,data = " + val);
            dataList.add(vecSeqIDMap.get(temp) + "|" + val + "\n");
          }
        }

        // Sending delete vector message
        if (configuration.isDisableDeleteVector() != true)
        {
          // Lines for missing vectors are appended after the data lines of this sample.
          String vecString = getDeleteVectorsFromSample(vecSeqIDMap, tempVecSeqIDMap);
          if(!vecString.equals(""))
          {
            cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + vecString);
            dataList.add(vecString);
          }
        }

        // Checking If dataList Size is greater than 0 then printing result  
        if (dataList.size() > 0)
        {
          this.cmonLog.debugLog(className, "printData", "", "", "Result = " + dataList.toString());
          // Sent one entry at a time; a failed write throws and becomes EXIT.
          for (String dataValue : (ArrayList<String>) dataList)
          {
            sendData(dataValue);
          }
        }
      }
      else
      {
        this.cmonLog.debugLogAlways(className, "printData", "", "", "statsMap is empty. Hence not sending any sample to NS.");
      }

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END" + "\n");
    }
    catch(Exception ex)
    {
      this.cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data -", ex);
      this.logEvent("Critical", "Exception in printing data.");
      return EXIT;
    }
    return TRUE;
  }

  /**
   * Called on failed samples. With true it sends NaN, a single line in custom mode or one
   * "id|NaN..." line per known vector; with false it sends one DELETE_VECTOR message listing
   * "id:name" for every known vector. Any exception closes the monitor.
   */
  private void printDataNan(boolean printNaNData)
  {
    this.cmonLog.debugLog(className, "printNanData", "", "", "method called.");
    try
    {
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN" + "\n");
      }

      // Sends NaN (not a number) for every vector when no data could be collected.
      if (printNaNData)
      {
        if (isCustom)
        {
          this.cmonLog.debugLog(className, "printNanData", "", "", "Sending NaN data = " + printNaN + "\n");
          sendData(printNaN + "\n");
        }
        else
        {
          for (String key : vecSeqIDMap.keySet())
          {
            this.cmonLog.debugLog(className, "printNanData", "", "", "Sending NaN data for vector = " + vecSeqIDMap.get(key) + ":" + key + "|" + printNaN + "\n");
            sendData(vecSeqIDMap.get(key) + "|" + printNaN + "\n");
          }
        }
      }
      // Otherwise all known vectors are deleted.
      else
      {
        // An empty vecSeqIDMap sends no delete message, only the optional framing.
        StringBuffer vecString = new StringBuffer();
        for (String key : vecSeqIDMap.keySet())
        {
          vecString.append(vecSeqIDMap.get(key)).append(":").append(key).append(" ");
        }
        if(!vecString.toString().equals(""))
        {
          String message = "DELETE_VECTOR" + "|" + vecString.toString();
          cmonLog.debugLogAlways(className, "printNanData", "", "", "Sending Delete Vector Message to NS/NDE = " + message);
          sendData(message + "\n");
        }
      }

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END" + "\n");
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
      this.cmonLog.stackTraceLog(className, "printNanData", "", "", "Connection closed by Netstorm -", ex);
      this.logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }
  
  /**
   * For each known vector not seen in this sample, it returns a NaN line while the vector is
   * within the persist count, and deletes it once past. The result is all NaN lines, then one
   * DELETE_VECTOR line, or an empty string when nothing is missing or an exception occurs.
   */
  private String getDeleteVectorsFromSample(HashMap<String, Integer> vecSeqIDMap, HashMap<String,String> tempVecSeqIDMap)
  {
    this.cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "Method Called");
    try
    {
      StringBuilder vecString = new StringBuilder(); 
      StringBuilder sendNanMsg = new StringBuilder();
      String message;
      
      for(Iterator<String> it = vecSeqIDMap.keySet().iterator(); it.hasNext();)
      {
        String key = it.next();
        if(tempVecSeqIDMap.get(key) == null)
        {
          // The first miss stores 0, so with a persist count of 2 a vector gets NaN on its first
          // three misses and is deleted on the fourth.
          if(occuranceCountVecMap.get(key) == null)
            occuranceCountVecMap.put(key, 0L);
          else
            occuranceCountVecMap.put(key, occuranceCountVecMap.get(key) + 1);
          
          if(occuranceCountVecMap.get(key) > configuration.getMaxVectorPersistCount())
          {
            this.cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "vector = " + key + " is deleted and vector persist count is reached to max limit = " + 
                                        configuration.getMaxVectorPersistCount() + " , So sending the deleting vector");
            vecString.append(vecSeqIDMap.get(key)).append(":").append(key).append(" ");
            // Removing through the iterator drops the vector from the shared vecSeqIDMap, so if it
            // comes back it is sent with its name and a new ID.
            it.remove();
            occuranceCountVecMap.put(key, 0L);
          }
          else
          {
            this.cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "vector = " + key + " is deleted but vector count = " + occuranceCountVecMap.get(key) + 
                                        " is less then vector persist count " + configuration.getMaxVectorPersistCount() + " , So sending Nan value for delete vector.");
            sendNanMsg.append(vecSeqIDMap.get(key)).append(":").append(key).append("|").append(printNaN).append("\n");
          }
        }
        else
        {
          // Any sample that contains the vector resets its miss count.
          occuranceCountVecMap.put(key, 0L);
        }
      }

      if(vecString.length() > 0)
      {
        message = "DELETE_VECTOR" + "|" + vecString.toString() + "\n";
        cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "Sending Delete Vector Message to NS/NDE = " + message);
        // NaN lines come before the delete message in the returned text.
        return sendNanMsg.toString() + message;
      }
      return sendNanMsg.toString();
    }
    catch(Exception ex)
    {
      this.cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "", "Exception is sending delete vector message", ex);
    }
   return "";
  }
  
  /**
   * Releases the datastore handles and ignores failures while doing so, then stops. A process
   * started from main exits; otherwise the owning server or executor is asked to end this thread.
   */
  @Override
  public void closeMonitor()
  {
    this.cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");
    try
    {
      // Either handle may still be null if the connection never succeeded.
      if(sessionFactory != null)
        sessionFactory.close();
      if(entityManager != null)
        entityManager.close();
    }
    catch(Exception ex)
    {
      this.cmonLog.stackTraceLog(className, "closeMonitor", "", "", "Exception occuered while closing the monitor.", ex);
    }

    if (!isFromMain)
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      if (server != null)
      {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      }
      else if (executor != null)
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
   * Runs the monitor as a standalone process that writes samples to standard output.
   */
  public static void main(String arg[])
  {
     cm_generic_nosql_db_monitor mon = new cm_generic_nosql_db_monitor();
     // Set before any close, so closeMonitor exits the process and does not look for a thread
     // owner.
     mon.isFromMain = true;
     mon.outToClient = new DataOutputStream(System.out);  
     
     if (!mon.parseOption(arg))
     {
       mon.cmonLog.errorLog(mon.className, "main", "", "", " Parse option is retuning false. Closing the monitor.");
       mon.closeMonitor();
     }
     
     // Reached only after a successful parse, because a failed parse has already exited through
     // closeMonitor.
     mon.runOnce();
  }
}
