/*
 * Runs a periodic monitor that reads Azure service accounts from a JSON account file, keeps a
 * token for each account, builds endpoint tasks from those accounts and runs them in thread pools
 * to gather samples keyed by graph id. The inherited generic REST code turns those samples into
 * data and sends it. parseOption must run before runOnce, which loops for the life of the monitor:
 * load accounts, refresh tokens, regenerate endpoints when the file changed or a countdown reaches
 * zero, execute the endpoints, then build and send data. Account sets and the file's last load
 * time sit in static maps keyed by controller name, so all instances for one controller share one
 * loaded set under a lock and each copies it into its own set. A failed step inside the loop sends
 * a delete vector and retries after one interval.
 */
package com.dorrerio.monitoring.azure;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestConfiguration;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.microsoft.azure.MicrosoftAzureTokenGenerator;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Adds Azure account, token and endpoint stages on top of the generic REST monitor, using fields
 * it does not declare (configuration, dataMap, vecDataMap, interval, cmonLog, outToClient and
 * others) and the inherited methods that build and send data.
 */
public class cm_azure_monitor extends cm_generic_rest_monitor_extended 
{
    /**
     * Set from -s and also matched case-insensitively against each account's exclude_namespace
     * entries, so accounts that exclude this stat type are dropped.
     */
    private String stats_type;
    /**
     * Number of successful cycles between forced endpoint regenerations; runOnce counts a copy of
     * it down to 0 and then resets the copy.
     */
    private int skipCount = 10;
    private String className = "cm_azure_monitor";
    /** string = controller name*/
    private static HashMap<String, HashSet<AzureServiceAccount>> globalAzureServiceAccountMap = new HashMap<String, HashSet<AzureServiceAccount>>();
    /**
     * This instance's working copy of the shared account set for its controller; it is rebuilt
     * every cycle and then pruned by exclusions, so removals never reach the shared set.
     */
    private Set<AzureServiceAccount> azureServiceAccountSet = new HashSet<AzureServiceAccount>();
    /**
     * Endpoint tasks kept across cycles and rebuilt only when getAzureEndpoints regenerates; the
     * list is cleared in place rather than replaced.
     */
    private List<AzureEndpoints> azureEndPointsList = new ArrayList<AzureEndpoints>();
    /** string = controller name*/
    static HashMap<String, Long> globalAzureServiceFileModifiedTime = new HashMap<String, Long>();
    /**
     * Set from -a and also put into otherParamMap under the {$apiVersion} key.
     */
    private String apiVersion;
    /**
     * Account file time this instance last built endpoints for; starting at 0 normally makes the
     * first comparison with the shared stored time differ, so the first cycle generates endpoints.
     */
    private long azureServiceFileModifiedTime = 0;
    /**
     * Value parsed from -d and copied into configuration at the start of runOnce, where it is
     * logged as seconds.
     */
    private long delayInterval = 0;
    
    public String getApiVersion()
    {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) 
    {
        this.apiVersion = apiVersion;
    }

    /**
     * Constructor for running inside an agent server thread. The controller name is the last
     * segment of the controller working directory, e.g. "/work/ctrlA" gives "ctrlA", and a path
     * with no slash is kept whole because lastIndexOf returns -1. That name keys both static maps.
     */
    public cm_azure_monitor(Server server) 
    {
        this.debugLogfileName = "cm_azure_monitor_debug";
        this.errorLogfileName = "cm_azure_monitor_error"; 
        this.server = server;
        this.monParam = server.monParameters;
        configureLogsAndParam(server.monParameters);
        this.monitorConfigRequest = server.monParameters.getMonConfig();
        this.controllerPath = server.monParameters.getControllerWDir();
        this.controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    }
    
    /**
     * Same setup as the server constructor, but parameters come from a MonitorExecutor; server
     * stays unset, and startMonitor uses that to pick the executor branch.
     */
    public cm_azure_monitor(MonitorExecutor executor) 
    {
        this.debugLogfileName = "cm_azure_monitor_debug";
        this.errorLogfileName = "cm_azure_monitor_error";
        this.executor = executor;
        this.monParam = executor.getMonParameters();
        configureLogsAndParam(executor.getMonParameters());
        this.monitorConfigRequest = executor.getMonParameters().getMonConfig();
        this.controllerPath = executor.getMonParameters().getControllerWDir();
        this.controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    }
    
    /**
     * Standalone constructor used by main; with no parameters the shared maps are keyed by the
     * fixed name StandAlone and controllerPath comes only from -A.
     */
    public cm_azure_monitor()
    {
        this.debugLogfileName = "cm_azure_monitor_debug";
        this.errorLogfileName = "cm_azure_monitor_error";
        configureLogsAndParam(null);
        this.controllerName = "StandAlone";
    }       

    public String getStats_type() 
    {
        return stats_type;
    }
    
    /**
     * Takes the argument string from whichever host created the monitor and enters the loop only
     * when parsing succeeds; only the server branch takes its output stream from the host.
     */
    @Override
    public void startMonitor()
    {
        try
        {
            cmonLog.debugLog(className, "startMonitor", "", "","Method called");
            String cmdArgs = null;
            if(this.server != null)
            {
                cmonLog.debugLogAlways(className, "startMonitor", "", "","Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
                this.outToClient = this.server.outTOClient;
                cmdArgs = this.server.monParameters.cmdArgs;
            }
            else
            {
                cmonLog.debugLogAlways(className, "startMonitor", "", "","Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
                cmdArgs = this.executor.getMonParameters().cmdArgs;
            }
            // Parsing must come first because it creates configuration and sets stats_type,
            // apiVersion and interval, which runOnce relies on.
            if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
            {
                runOnce();
            }
            else
            {
                cmonLog.errorLog(className, "startMonitor", "", "","Error in parsing monitor arguments");
                usage("Error in parsing arguments. Argument - " + cmdArgs);
                closeMonitor();
            }
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "startMonitor", "", "","Caught exception in start monitor", e);
        }
    }
    
    /**
     * Parses getopt-style arguments into fields. It returns false only when an exception occurs,
     * including an unparsable -d value; missing mandatory options are reported through usage
     * instead.
     */
    @Override
    public boolean parseOption(String[] args)
    {
        
        // A fresh configuration is created on every parse, so settings from an earlier parse are
        // dropped and runOnce sets the delay and token API again.
        configuration = new GenericRestConfiguration();
        try
        {
            // Each flag records whether its option has been seen. It is passed to
            // getAndCheckOptArg before being set, so that call can tell a first occurrence from a
            // repeat, and the flags drive the mandatory checks after the loop.
            boolean statsTypeRequired = false;
            boolean monConfigRequired = false;
            boolean defIntervalRequired = false;
            boolean accountFileRequired = false;
            boolean apiVersionRequired = false;
            boolean delayTimeRequired = false;

            LongOpt[] longopts = new LongOpt[7];
            longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
            longopts[1] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
            longopts[2] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
            longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
            longopts[4] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
            longopts[5] = new LongOpt("apiVersion", LongOpt.REQUIRED_ARGUMENT, null, 'a');
            longopts[6] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
            

            
            // In the short option string a colon after a letter means the option takes an
            // argument, so only D is a bare flag; setOpterr(false) silences Getopt's own messages,
            // and unknown options come back as '?'.
            Getopt g = new Getopt(className, args, "s:i:y:A:a:d:D", longopts);
            g.setOpterr(false);
            int c;
            while ((c = g.getopt()) != -1) 
            {
                switch(c) 
                {
                    case 's':
                        stats_type = getAndCheckOptArg(statsTypeRequired,c,g);
                        statsTypeRequired = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "","Stats type = " + stats_type);
                        break;
                    case 'D':
                        cmonConfig.addConfigParam("debugFlag", "on");
                        cmonLog.debugLogAlways(className, "parseOption", "", "","Setting the debug on");
                        break;

                    case 'y':
                        monitorConfigRequest = getAndCheckOptArg(monConfigRequired,c,g);
                        // The monitor configuration arrives URL-encoded, so for example %7B
                        // becomes { and + becomes a space before it is stored.
                        monitorConfigRequest = URLDecoder.decode(monitorConfigRequest, "UTF-8");
                        cmonLog.debugLogAlways(className, "parseOption", "", "","Setting standalone monitor request.");
                        monConfigRequired = true;
                        break;
                    case 'i':
                        try
                        {
                            // If the value is invalid, the catch keeps the previous interval and
                            // turns debug logging on so the problem shows in the logs.
                            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(defIntervalRequired,c,g));
                            defIntervalRequired = true;
                            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting interval = " + interval);
                        }
                        catch(Exception e)
                        {
                            cmonLog.debugLogAlways(className, "parseOption", "", "","Invalid interval passed so setting default interval = " + interval);
                            cmonConfig.addConfigParam("debugFlag", "on");
                            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting the debug on");
                        }
                        break;
                    case 'A':
                        // -A overrides controllerPath; main sets isFromMain, so in that mode the
                        // path is read as the account file itself rather than as a controller
                        // directory.
                        controllerPath = getAndCheckOptArg(accountFileRequired,c,g);
                        accountFileRequired = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "","Standalone monitor azure account file path.");
                        break;
                    case 'a':
                        apiVersion = getAndCheckOptArg(apiVersionRequired, c, g);
                        apiVersionRequired = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "","Api version = " + apiVersion);
                        otherParamMap.put("{$apiVersion}", apiVersion);
                        break;
                    case 'd':
                        try
                        {
                            // Unlike -i, a bad -d value stops parsing by returning false.
                            delayInterval = Long.parseLong(getAndCheckOptArg(delayTimeRequired, c, g));
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
                            delayTimeRequired = true;
                        }
                        catch(Exception e)
                        {
                            cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
                            return false;
                        }
                        break;
                    case '?':
                        cmonLog.debugLog(className, "parseOption", "", "","Ignoring invalid option = " + (char)g.getOptopt());
                        break;
                }
            } 
            
            if (!statsTypeRequired)
                usage("Mandatory option -s/--<statsName> is missing.");
            
            if(!apiVersionRequired)
                usage("Mandatory option -a/--<apiVersion> is missing.");
            
            // -y and -A must come together; this condition is true when exactly one of them was
            // given, e.g. -y without -A.
            if((monConfigRequired && !accountFileRequired) || (accountFileRequired && !monConfigRequired))
                usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");

        } 
        catch (Exception te) 
        {
            cmonLog.errorLog(className, "parseOption", "", "","Exception while parsing arguments. Exception = " + te);
            cmonLog.stackTraceLog(className, "parseOption", "", "","Exception = ", te);
            return false;
        }
        return true;
    }

    
    /**
     * Logs the message and the usage line as critical events, then closes the monitor.
     */
    @Override
    public void usage(String message) 
    {
        logEvent("Critical", message);
        logEvent("Critical", "Usage - java " + className + " -s/--<statsName>, -y/--<monConfig>, -A/--<accountFile>,"+
                                              "-a/--<apiVersion>, -i/--<interval>, -D/--<isDebug>, -d/--<delayTime>");
        
        closeMonitor();
    }
    
    //monitor run once then sleep interval time then run again
    //if skipCount reaches 0 then need to get azure endpoints.
    @Override
    public void runOnce()
    {
        // Validates and loads the JSON configuration, then loops; any exception that escapes the
        // loop logs a critical event and closes the monitor.
        try 
        {
            cmonLog.debugLogAlways(className, "runOnce", "", "","Method called.");
            cmonLog.debugLogAlways(className, "runOnce", "", "","Going to validate configuration file.");
            if(!this.validateConfiguration(monitorConfigRequest))
            {
                cmonLog.errorLog(className, "runOnce", "", "","Not a valid Configuration.Please check configuration file. Going to close monitor");
                closeMonitor();
            }
            cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");
            if(!this.getJsonConfigObject() || (jsonConfigObj == null))
            {
                cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting configuration object. Hence closing monitor");
                closeMonitor();
            }
            // Copies the -d value into the configuration object that parseOption created, so
            // parseOption must have run before this method.
            configuration.setDelayInterval(delayInterval);
            cmonLog.debugLog(className, "runOnce", "", "", "Delay interval set = " + delayInterval + "seconds.");
            cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
            if(!this.setTotalGraphCount())
            {
                cmonLog.errorLog(className, "runOnce", "", "", "Error occured while setting total graph count. Hence closing monitor");
                closeMonitor();
            }
            configuration.setTokenAPI("azure");
            URLTimeUnit = "zullu";
            // Countdown copy of skipCount. It starts at 10 and drops by one after each successful
            // getAzureEndpoints call. A call made with 0 forces regeneration and resets the copy
            // to 10, so endpoints are rebuilt on every 11th successful pass unless the account
            // file changes sooner.
            int skipSample = skipCount;
            
            // Intervals below one minute are raised to 60000 ms, e.g. a parsed 30000 becomes
            // 60000.
            if(this.interval < 60000L) // millisecond
            {
                this.interval = 60000L;
                cmonLog.debugLogAlways(className, "parseOption", "", "","Updating interval = " +  interval);
            }
            
            while(true)
            {
                this.setTimeUpdated(false);
                long startTime = System.currentTimeMillis();
                if(isTestOver())
                {
                    cmonLog.debugLogAlways(className, "runOnce", "", "","Test is over. Going to close monitor.");
                    closeMonitor();
                }
                // Per-cycle maps are cleared first so samples from an earlier cycle are never sent
                // again.
                vecDataMap.clear();
                dataMap.clear();
                getReplaceParamValuesMap().clear();
                // Every failure branch in this loop sends a delete vector and waits one interval
                // before its continue retries.
                if(!getAndSetAzureServiceAccount() || (azureServiceAccountSet.size() == 0))
                {
                    cmonLog.errorLog(className, "runOnce", "", "","Error occured while getting azure service account list.");
                    cmonLog.debugLog(className, "runOnce", "", "","Going to send delete vector.");
                    if(getAndSendDeleteVector())
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");                    
                    Thread.sleep(interval);
                    continue;
                }
                cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching azure service account list = " + (System.currentTimeMillis() - startTime) + "ms.");
                
                
                startTime = System.currentTimeMillis();
                // Runs after the account load so the per-instance set it walks matches the current
                // account file.
                if(!checkAndUpdateToken())
                {
                    cmonLog.debugLog(className, "runOnce", "", "", "Error occur in fetching token.");
                    cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                    if(getAndSendDeleteVector())
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                    Thread.sleep(interval);
                    continue;
                }
                cmonLog.debugLog(className, "runOnce", "", "", "Time taken to check and update token = " + (System.currentTimeMillis() - startTime) + "ms.");
                

                startTime = System.currentTimeMillis();
                // Endpoints are generated only after accounts and tokens are ready, because each
                // AzureEndPointsService is built from an account. A failure leaves skipSample
                // unchanged, so the countdown only moves on success.
                if(!getAzureEndpoints(skipSample))
                {
                    cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting azure endpoint lists.");
                    cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                    if(getAndSendDeleteVector())
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                    Thread.sleep(interval);
                    continue;
                }
                else
                {
                    if(skipSample == 0)
                        skipSample = skipCount;
                    else
                        skipSample--;
                }
                cmonLog.debugLog(className, "runOnce", "", "", "Time taken to get azure endpoints = " + (System.currentTimeMillis() - startTime) + "ms.");

                startTime = System.currentTimeMillis();
                // An empty endpoint list is not an error, but there is nothing to gather, so the
                // delete vector is sent and the cycle waits; this check also keeps
                // executeAzureAndGetData from sizing a pool of zero threads.
                if((azureEndPointsList == null) || (azureEndPointsList.size() == 0))
                {
                    if(getAndSendDeleteVector())
                    {
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                    }
                    Thread.sleep(interval);
                    continue;
                }
                else if(!executeAzureAndGetData(azureEndPointsList))
                {
                    cmonLog.debugLog(className, "runOnce", "", "", "Error occur in either getting azureEndpoints or in executing azureendpoints.");
                    cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");                    
                    if(getAndSendDeleteVector())
                    {
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                    }
                    Thread.sleep(interval);
                    continue;
                }

                cmonLog.debugLog(className, "runOnce", "", "", "Time taken to execute azure endpoints = " + (System.currentTimeMillis() - startTime) + "ms.");
                
                startTime = System.currentTimeMillis();
                // The short circuit means createAndSendData is skipped when createDataMap fails.
                if(!createDataMap() || !createAndSendData())
                {
                    cmonLog.errorLog(className, "runOnce", "", "", "Error occured in either creating data map or sending data to NS. ");
                    cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                    // When more than one sample is configured, the delete vector is framed by
                    // SAMPLE_BEGIN and SAMPLE_END lines; with one sample or no parameters, as in
                    // standalone runs, it is sent bare.
                    if ((monParam != null) && (monParam.getNumSamples() > 1))
                        sendData("SAMPLE_BEGIN" + "\n");
                    
                    if(getAndSendDeleteVector())
                    {
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                    }

                    if ((monParam != null) && (monParam.getNumSamples() > 1))
                        sendData("SAMPLE_END" + "\n");
                    
                    Thread.sleep(interval);
                    continue;
                }
                
                cmonLog.debugLog(className, "runOnce", "", "", "Time taken to creating data map and sending data to NS = " + (System.currentTimeMillis() - startTime) + "ms.");
                
                startTime = System.currentTimeMillis() - startTime;
                // The full interval is slept after the work, so the time between cycle starts is
                // the interval plus however long the cycle took.
                long waitTime = interval;

                cmonLog.debugLogAlways(className, "runOnce", "", "","Monitor is going to sleep for interval = " + waitTime + " millisecond.");
                Thread.sleep(waitTime);
            }
        } 
        catch (Exception e) 
        {
            cmonLog.stackTraceLog(className, "runOnce", "", "","Exception - ", e);
            logEvent("Critical", "Not able to get data, please check the given url.");
            closeMonitor();
        }   
    }
    
    /**
     * Runs every endpoint task in a pool of at most 10 threads and merges the results by graph id
     * into the inherited dataMap. invokeAll blocks until all tasks finish, so each future is done.
     * A task that threw makes get throw; that endpoint is logged and skipped while the rest still
     * count. Returns false only if the pool or invokeAll fails. An empty list would make
     * newFixedThreadPool(0) throw, which runOnce prevents by checking first.
     */
    public boolean executeAzureAndGetData(List<AzureEndpoints> azureEndPointsList)
    {
        cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Method called.");
        ExecutorService executor = null;
        try 
        {
            executor = Executors.newFixedThreadPool(Math.min(10, azureEndPointsList.size()));
            List<Future<HashMap<Integer, List<Sample>>>> resultList;
            resultList = executor.invokeAll(azureEndPointsList);
            
            Future<HashMap<Integer, List<Sample>>> future = null;
            HashMap<Integer, List<Sample>> tmpMap = null;
            // Local map that shadows the field; results are merged here and copied into
            // this.dataMap only after every future has been read.
            HashMap<Integer, List<Sample>> dataMap = new HashMap<Integer, List<Sample>>();
            
            for (int i = 0; i < resultList.size(); i++) 
            {
               try
               { 
                future = resultList.get(i);
                if (future.isDone() && (future.get() != null)) 
                {
                    tmpMap = future.get();
                    for(int graphId: tmpMap.keySet())
                    {
                        // The first list for a graph id is stored as returned and later lists are
                        // appended to it, e.g. two endpoints returning 3 and 2 samples for graph 5
                        // give one list of 5 samples.
                        if(dataMap.get(graphId) == null)
                            dataMap.put(graphId, tmpMap.get(graphId));
                        else
                        {
                            List<Sample> l1 = dataMap.get(graphId);
                            l1.addAll(tmpMap.get(graphId));
                            dataMap.put(graphId, l1);
                        }
                    }
                }
               }
               catch (Exception e) 
               {
                 cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured while returning result = ", e);
                 // The task has already finished, so cancel has no effect, and the loop goes on to
                 // the next future.
                 future.cancel(false);
               }
            }
            // putAll overwrites any matching key already in the field, which runOnce cleared at
            // the start of the cycle.
            this.dataMap.putAll(dataMap);
            return true;
        } 
        catch (Exception e) 
        {
            cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured = ", e);
            return false;
        }
        finally
        {
            if(executor != null)
            {
                cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Going to close executor service.");
                // A plain shutdown is enough because invokeAll has already waited for every task.
                executor.shutdown();
            }
        }
    }
    
    /**
     * Rebuilds the endpoint list only when the shared account file time differs from the one this
     * instance last used, or when the countdown argument is 0; otherwise it returns true and the
     * previous list stays. The parameter shadows the skipCount field and receives runOnce's
     * countdown.
     */
    private boolean getAzureEndpoints(int skipCount)
    {
        ExecutorService executor = null;
        cmonLog.debugLog(className, "getAzureEndpoints", "", "","Method called.");
        try 
        {
            // The shared time for this controller is present here, because runOnce reaches this
            // call only after getAndSetAzureServiceAccount has loaded the file for this
            // controller.
            if((this.azureServiceFileModifiedTime != this.globalAzureServiceFileModifiedTime.get(controllerName)) || (skipCount == 0))
            {
                cmonLog.debugLog(className, "getAzureEndpoints", "", "","Either account file modified or skip sample count reached 0. So going to generate endpoints.");
                this.azureServiceFileModifiedTime = this.globalAzureServiceFileModifiedTime.get(this.controllerName);
                // The list is cleared before new tasks are built, so an account whose task fails
                // adds nothing rather than leaving stale endpoints.
                this.azureEndPointsList.clear();
                List<AzureEndPointsService> azureEndPointsServiceList = new ArrayList<AzureEndPointsService>();
                for(AzureServiceAccount serviceAccount : this.azureServiceAccountSet)
                {
                    // One generator task per account, each given this monitor and the logger; they
                    // share a pool of at most 10 threads, e.g. 25 accounts run on 10 threads.
                    azureEndPointsServiceList.add(new AzureEndPointsService(serviceAccount, this, this.cmonLog));
                }

                executor = Executors.newFixedThreadPool(Math.min(10, azureEndPointsServiceList.size()));
                List<Future<List<AzureEndpoints>>> resultList = executor.invokeAll(azureEndPointsServiceList);
                
                Future<List<AzureEndpoints>> future = null;
                List<AzureEndpoints> tmp = null;

                for (int i = 0; i < resultList.size(); i++) 
                {
                    try
                    {
                        future = resultList.get(i);
                        if (future.isDone()) 
                        {
                            tmp = future.get();
                            // A null or empty result from one account is skipped and does not fail
                            // the whole call.
                            if((tmp == null) || (tmp.size() == 0))
                            {
                                cmonLog.debugLog(className, "getAzureEndpoints", "", "","Azure EndPoint list returned is either null or blank.");
                                continue;
                            }
                            for (AzureEndpoints azureEndPoints : tmp)
                            {
                                this.azureEndPointsList.add(azureEndPoints);
                            }
                        }
                    }
                    catch (Exception e) 
                    {
                        cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception occured while returning result = ", e);
                        future.cancel(false);
                    }
                }            
            }
            return true;
        } 
        catch (Exception e) 
        {
            cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "","Exception occured = ", e);
            return false;
        }
        finally
        {
            // invokeAll has already finished every task, so shutdownNow only stops the idle
            // threads; the isShutdown test avoids a second shutdown.
            if((executor != null) && (!executor.isShutdown()))
            {
                cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Going to close executor service.");
                executor.shutdownNow();
            }
        }
    }
    
    /**
     * Walks this instance's account set and replaces a token that is missing or inside its buffer
     * period. A token is kept while the current time is below expiration minus buffer, e.g.
     * expiration 1,000,000 and buffer 60,000 keep it until 940,000 and renew it from then on. The
     * first failed generation ends the walk and returns false. The account objects are the ones
     * held in the shared set, so a renewed token is seen by other instances of the same
     * controller.
     */
    private boolean checkAndUpdateToken()
    {
        try 
        {
            for(AzureServiceAccount azureServiceAccount : azureServiceAccountSet)
            {
                if((azureServiceAccount.getAzureTokenDto() != null) && (System.currentTimeMillis() < azureServiceAccount.getAzureTokenDto().getExpiration_Time() - azureServiceAccount.getAzureTokenDto().getBufferPeriod()))
                {
                    cmonLog.debugLog(className, "checkAndUpdateToken", "", "","Token not expired yet, so continuing with the same token.");
                    continue;    
                }
                else
                {
                    if(azureServiceAccount.getAzureTokenDto() == null)
                        cmonLog.debugLog(className, "checkAndUpdateToken", "", "","Going to generate token for the first time.");
                    else if(azureServiceAccount.getAzureTokenDto() != null)
                        cmonLog.debugLog(className, "checkAndUpdateToken", "", "","Token expired. Generating token again.");
                    
                    // A new TokenDto is filled by the generator and set on the account only after
                    // getToken returns, so an exception leaves the old token in place.
                    TokenDto tokenDto = new TokenDto();
                    MicrosoftAzureTokenGenerator.getToken(tokenDto, azureServiceAccount.getClientId(), azureServiceAccount.getClientSecret(), azureServiceAccount.getTenantId());            
                    azureServiceAccount.setAzureTokenDto(tokenDto);
                }
            }
            return true;
        } 
        catch (Exception e) 
        {
            cmonLog.stackTraceLog(className, "checkAndUpdateToken", "", "", "Exception occured while checking and updating token. Exception = ", e);
            return false;
        }
    }

    /**
     * Loads the account file into the shared set for this controller when the file is new or newer
     * than the last load, copies that set into this instance, and removes accounts that exclude
     * this stat type. Returns false when the file is missing, is a directory, or any step throws.
     */
    private boolean getAndSetAzureServiceAccount() 
    {
        try 
        {
            cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "","Method called.");
            File accountFile = null;
            // Standalone runs read controllerPath from -A as the file itself; otherwise the file
            // is cloud/azure/azure_account_config.json under the controller directory.
            if(isFromMain)
                accountFile = new File(controllerPath);
            else
                accountFile = new File(controllerPath + "/cloud/azure/azure_account_config.json");
            if(!accountFile.exists())
            {
                cmonLog.errorLog(className, "getAndSetAzureServiceAccount", "", "","Configured azure token directory does not exist.");
                return false;    
            }
            else if(accountFile.isDirectory())
            {
                cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "","Azure token directory path = " + accountFile.getAbsolutePath());
                return false;
            }
            
            // Double-checked test: the unlocked check avoids taking the lock on most cycles, and
            // the repeat inside the lock means that when several instances of one controller see a
            // newer file, only the first one reloads it.
            if((this.globalAzureServiceFileModifiedTime.get(this.controllerName) == null) || (accountFile.lastModified() > this.globalAzureServiceFileModifiedTime.get(this.controllerName)))
            {
                synchronized(this.globalAzureServiceAccountMap)
                {
                    if((this.globalAzureServiceFileModifiedTime.get(this.controllerName) == null) || (accountFile.lastModified() > this.globalAzureServiceFileModifiedTime.get(this.controllerName)))
                    {
                        AzureServiceAccount[] azureServiceAccountArray = new AzureServiceAccount[0];
                        HashSet<AzureServiceAccount> azureServiceAccountArrayTmp = null;
                        if(this.globalAzureServiceAccountMap.get(this.controllerName) != null)
                        {
                            azureServiceAccountArrayTmp = this.globalAzureServiceAccountMap.get(this.controllerName);
                            // The existing shared set is cleared in place and refilled, so every
                            // holder of that reference sees the new accounts; instances copy it
                            // only under the same lock.
                            azureServiceAccountArrayTmp.clear();
                        }
                        else
                            azureServiceAccountArrayTmp = new HashSet<AzureServiceAccount>();
                        // try-with-resources closes the reader even if parsing fails; the file
                        // must hold a JSON array of account objects.
                        try (JsonReader jsonReader = new JsonReader(new FileReader(accountFile)))
                        {
                            azureServiceAccountArray = new Gson().fromJson(jsonReader, AzureServiceAccount[].class);
                        }
                        for(AzureServiceAccount azureServiceAccount : azureServiceAccountArray)
                        {
                            TokenDto tokenDto = new TokenDto();
                            this.cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "","Going to get token for azure service account.");
                            // Every account gets a token at load time, so checkAndUpdateToken
                            // normally finds a valid one on the first cycle. An exception here
                            // ends the load before the time is stored, so the next cycle tries the
                            // file again.
                            MicrosoftAzureTokenGenerator.getToken(tokenDto, azureServiceAccount.getClientId(), azureServiceAccount.getClientSecret(), azureServiceAccount.getTenantId());            
                            azureServiceAccount.setAzureTokenDto(tokenDto);
                            azureServiceAccountArrayTmp.add(azureServiceAccount);
                        }
                        this.globalAzureServiceAccountMap.put(this.controllerName, azureServiceAccountArrayTmp);
                        this.cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "","Azure service Account list = " + globalAzureServiceAccountMap);
                        // The time is stored last, after the set is complete, so a stored time
                        // marks a file whose accounts all loaded.
                        this.globalAzureServiceFileModifiedTime.put(this.controllerName, accountFile.lastModified());
                    }
                }
            }
            this.azureServiceAccountSet.clear();            
            synchronized(this.globalAzureServiceAccountMap)
            {
                // Copied under the same lock as the reload, so the copy never sees a set halfway
                // through being refilled.
                this.azureServiceAccountSet.addAll(this.globalAzureServiceAccountMap.get(controllerName));
            }
            
            // Exclusions iterate over a copy because removing from the set being iterated would
            // throw ConcurrentModificationException.
            Set<AzureServiceAccount> azureServiceAccountSetTmp = new HashSet<AzureServiceAccount>();
            azureServiceAccountSetTmp.addAll(this.azureServiceAccountSet);
            
            for(AzureServiceAccount account : azureServiceAccountSetTmp)
            {
                if(account.getExclude_namespace() == null)
                    continue;
                for(String str : account.getExclude_namespace())
                {
                    // Matching ignores case, e.g. an entry "storage" excludes the account when -s
                    // was Storage.
                    if(str.equalsIgnoreCase(this.stats_type))
                    {    
                        cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "","Account excluded = " + account.getAccount_name() + " for stat type = " + this.stats_type);
                        this.azureServiceAccountSet.remove(account);
                    }
                }
            }

            return true;
        } 
        catch (Exception e) 
        {
            cmonLog.stackTraceLog(className, "getAndSetAzureServiceAccount", "", "","Exception while getting and setting azure service account list. Exception = ", e);
            return false;
        }
    }

    /**
     * Standalone entry point: output goes to stdout, the -A path is read as the account file, and
     * runOnce runs only when parseOption returned true.
     */
    public static void main(String[] args) 
    {
        cm_azure_monitor am = new cm_azure_monitor();
        am.isFromMain = true;
        am.outToClient = new DataOutputStream(System.out);
        if (!am.parseOption(args))
            return;
        
        am.runOnce();
    }
}
