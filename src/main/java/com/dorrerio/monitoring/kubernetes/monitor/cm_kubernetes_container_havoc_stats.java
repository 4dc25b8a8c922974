/*
 * Polls the Kubernetes API for pod lists, either across the whole cluster or for one namespace,
 * and streams per-vector metrics to the output channel at a fixed interval. parseOption fills
 * genericRestConfig and the fields, and runOnce must come after it. runOnce works out the API
 * host, builds the request URL and loops: it fetches a token through KubernetesHavocDataParser,
 * can refresh a node-to-region/zone map, requests the pods JSON and lets the parser fill
 * vectorDataMap. printData then sends the vectors, giving each name a number the first time it is
 * seen. delVectorFromSample sends NaN rows for vectors that went missing and, after a set number
 * of absent samples, a DELETE_VECTOR line. vectorDataMap is emptied after every sample, while
 * vecSeqIdMap and delVectorMap keep their entries across samples.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Inherited members such as cmonLog, interval, currRetry, maxRetryConnection, outToClient,
 * sendRequestToServer, sendData and getJSONObject are used throughout without being declared here.
 */
public class cm_kubernetes_container_havoc_stats  extends cm_http_monitor_ex{

    /**
     * cluster is set by -C, zone and region by -Z and -R unless those carry their placeholders,
     * statsType by -S (node or namespace), namespace by -n, KUBETOKEN by -t and ServiceAccPath by
     * -A.
     */
    protected String KUBETOKEN = null, cluster, zone = "default_zone", region = "default_region", statsType, ServiceAccPath = "", namespace;

    private String protocol = "https://";
    /**
     * Number of samples in a row a vector may be absent before it appears in DELETE_VECTOR; set by
     * -O or -V, and a value of 0 or less deletes a vector at its first absence.
     */
    private int maxVecPersistCount = 5;  
    /**
     * Default token file location, replaced by -f.
     */
    protected String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";

    /**
     * Recomputed for each vector in printData; it is true only when the vector has just been given
     * its sequence ID, so that line carries the vector name.
     */
    boolean isFirstSample = true;
    /**
     * Next ID to hand out; it grows by one for each new vector name and is never decremented, so
     * IDs of deleted vectors are not reused.
     */
    private int vecSeqID = 0;//Vector Sequence ID (to be sent on every sample)
    /**
     * Joins vectorPrefix and vector name, e.g. prefix "k8s" and node "n1" give "k8s_n1".
     */
    private String strVectorSeparator = "_";

    /**
     * The same instance goes to the parser's constructor, and its getGcpToken() value is sent with
     * every API request.
     */
    protected TokenDto tokenDTOObj = new TokenDto();

    /**
     * Set when -R is given as %node_region%; runOnce then calls the nodes API once per sample.
     */
    boolean getRegionZoneFromNodeApi = false;

    /**
     * Accepted statsType values, compared case-insensitively.
     */
    protected String NODE = "node", NAMESPACE = "namespace";

    /**
     * Filled by parser.getAndSetData for one sample, keyed by vector name; insertion order is the
     * output order in printData.
     */
    private LinkedHashMap<String, KubernetesOverallModel> vectorDataMap = new LinkedHashMap<String, KubernetesOverallModel>();//holds vector name and its data to evaluate metrics
    /**
     * Vector name to sequence ID; entries are only removed in delVectorFromSample, once a vector
     * is deleted.
     */
    private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();//in order to send vector data with vector number(names are huge, so it will increase send data chunk), holds vector name with its number
    /**
     * Vector name to the count of samples in a row it has been absent; an entry is removed when
     * the vector comes back or is deleted.
     */
    private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();

    /**
     * Stays null until the first nodes API response that parses; afterwards it is keyed by node
     * name with "region>zone" values, e.g. "r1>z1".
     */
    private HashMap<String, String> nodeRegionZoneMap = null;//this will hold node as key and region>zone as value

    /**
     * Null when built with the no-argument constructor, which is why printData checks it before
     * getNumSamples().
     */
    private MonParameters monParam = null;
    /**
     * Obtained at the start of parseOption; runOnce and getAndFillRegionZoneMap dereference it, so
     * parseOption has to run first.
     */
    private GenericRestConfiguration genericRestConfig = null;

    /**
     * Inbound constructor: parameters come from the server, and outToClient is taken from it later
     * in startMonitor.
     */
    public cm_kubernetes_container_havoc_stats(Server server) {
        className = "cm_kubernetes_container_havoc_stats";
        debugLogfileName = "cm_kubernetes_container_havoc_stats_debug";
        errorLogfileName = "cm_kubernetes_container_havoc_stats_error";
        this.server = server;
        monParam = server.monParameters;
        configureLogsAndParam(server.monParameters);
        setLogger(cmonLog);
      }
      
      /**
       * Outbound constructor: server stays null, which is how startMonitor picks the outbound
       * branch.
       */
      public cm_kubernetes_container_havoc_stats(MonitorExecutor mon) {
        className = "cm_kubernetes_container_havoc_stats";
        debugLogfileName = "cm_kubernetes_container_havoc_stats_debug";
        errorLogfileName = "cm_kubernetes_container_havoc_stats_error";
        this.executor= mon; // In case of outbound
        monParam = executor.getMonParameters();
        configureLogsAndParam(executor.getMonParameters());
        setLogger(cmonLog);
      }
   /**
    * Used by main, with neither server nor executor, so configureLogsAndParam receives null.
    */
   public cm_kubernetes_container_havoc_stats() {
        className = "cm_kubernetes_container_havoc_stats";
        debugLogfileName = "cm_kubernetes_container_havoc_stats_debug";
        errorLogfileName = "cm_kubernetes_container_havoc_stats_error";
              configureLogsAndParam(null);
              setLogger(cmonLog);
    }

  /*Entry point of thread */
    @Override
    public void startMonitor() {
        try {
            cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
            isFromMain = false;
            String cmdArgs = null;
            // A non-null server selects the inbound path; otherwise executor supplies the
            // command-line arguments.
            if (server != null) { //For inbound
                cmonLog.debugLogAlways(className, "startMonitor", "", "",
                        "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
                // Only the inbound path assigns outToClient here; the outbound path keeps the
                // inherited value.
                outToClient = server.outTOClient;
                cmdArgs = server.monParameters.cmdArgs;
            } else {//for outbound
                cmonLog.debugLogAlways(className, "startMonitor", "", "",
                        "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
                cmdArgs = executor.getMonParameters().cmdArgs;
                }                
                // The argument string is split into an argv-style array, and runOnce is entered
                // only when parseOption returns true.
                if(parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))){
                runOnce();  
            }else{
                closeMonitor();
            }
        }
        catch (Exception e) {
            // Exceptions are logged and not rethrown, so the calling thread ends normally.
            cmonLog.stackTraceLog(className, "startMonitor", "","", "Caught exception in start monitor", e);
            }

    }
    
    @Override
    public void usage(String s) {
        logEvent("Critical", "Error:" + s);
        logEvent("Critical", "Usage - java " + className + " -H/--<host>, -P/--<port>, -u/--<username>, -p/--<password>,  -U/--<proxyURL>,  -N/--<proxyUsername>, -T/--<proxyPassword>,  -f/--<tokenFilePath>, -t/--<token>, -A/--<serviceAccount>,  -X/--<vectorPrefix>, -O/--<vectorPersistCount>, -i/--<monitorInterval>,  -r/--<retryCount>, -a/--<protocol>, -C/--<cluster>, -R/--<region>,  -Z/--<zone>, -n/--<namespace>, -S/--<statsName>, -e/--<pwdEncryption>, -D/--<debug>");
        closeMonitor();
         }

    @Override
    public void runOnce() {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
        try {           
            String requestURL = null;
	    if (genericRestConfig.getHost() == null || genericRestConfig.getHost().equals("")) {
                String kubernetesHost = System.getenv("KUBERNETES_SERVICE_HOST");
                String kubernetesPort = System.getenv("KUBERNETES_SERVICE_PORT");
                if (kubernetesHost != null && !kubernetesHost.equals(""))
                {
                }
	        // The environment value is stored even when null; the check below replaces a null or
	        // empty host with "kubernetes".
	        genericRestConfig.setHost(kubernetesHost);
		if (kubernetesPort != null && !kubernetesPort.equals(""))//setting port from environment
		{
                    // A non-numeric port makes parseInt throw NumberFormatException, which reaches
                    // the outer catch and closes the monitor.
                    genericRestConfig.setPort(Integer.parseInt(kubernetesPort));
                }
                if (genericRestConfig.getHost() == null || genericRestConfig.getHost().length() < 1) {
                    cmonLog.debugLogAlways(className, "runOnce", "", "",
                            "Not getting kubernetes host & port from environment variable. Hence using kubernetes as host by default.");
                    genericRestConfig.setHost("kubernetes");
		}
		// The port is folded into the host string, because every URL below is built as protocol +
		// host + path.
		if(genericRestConfig.getPort() > 0){
                    genericRestConfig.setHost(genericRestConfig.getHost() + ":" + genericRestConfig.getPort()); //adding port with host name
                }
		cmonLog.debugLogAlways(className, "runOnce", "", "", "Setting host:port by getting from environment variable. host:port = " + genericRestConfig.getHost());
	    }
            
            if(statsType.equalsIgnoreCase(NODE)){
                requestURL = protocol + genericRestConfig.getHost() + "/api/v1/pods";
            }else if(statsType.equalsIgnoreCase(NAMESPACE))
                requestURL = protocol + genericRestConfig.getHost() + "/api/v1/namespaces/"+namespace+"/pods";
        
                      
            cmonLog.debugLog(className, "runOnce", "", "", "baseURLPath = " + requestURL);

            // Built once and reused for every sample; it receives this monitor, the logger, the
            // shared token holder and the cluster, region and zone values as they stand now.
            KubernetesHavocDataParser parser = new KubernetesHavocDataParser(this, cmonLog, tokenDTOObj, cluster, region, zone);
            String jsonResponse = "";
            JSONObject json;
            // This loop has no break; within this method it is left by the return after repeated
            // empty responses or by an exception reaching the catch below.
            while (true) {
                // Start time of the sample, used below to subtract processing time from the sleep.
                long startt = System.currentTimeMillis();
                if(isTestOver()){
                    Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
                    closeMonitor();
                }
                
                // A failed token fetch goes straight to the next pass with continue and no sleep,
                // so retries follow each other at once until currRetry reaches maxRetryConnection.
                if(! parser.fetchToken())
                {
                    cmonLog.debugLog(className, "runOnce", "", "", "Error occur in fetching token.");
                    // currRetry is shared by token, response and parse failures. With
                    // maxRetryConnection 3 and currRetry 0, three failed fetches raise it to 3 and
                    // the fourth takes the else branch.
                    if (currRetry < maxRetryConnection) {

                        Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);
                        cmonLog.debugLog(className, "runOnce", "", "", "current retry is less than max retry. So checking for next sample.");
                        currRetry++;
                        continue;

                    } else {                        
                        Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
                        cmonLog.debugLog(className, "runOnce", "", "", "current retry is greater than max retry. So going to close monitor.");
                        closeMonitor();
                    }
                }
                // Done before the pods request, so the region/zone map reflects the nodes just
                // before the pods are listed.
                if (getRegionZoneFromNodeApi == true) { // Will do node api call for every interval.
                    getAndFillRegionZoneMap();
                }
                // Sends the token held by tokenDTOObj with the pods request.
                jsonResponse = sendRequestToServer(requestURL, tokenDTOObj.getGcpToken());

                // An empty or missing response counts as a retry. Once the retry limit is reached
                // the monitor is closed, otherwise it waits one interval before the next attempt.
                if(jsonResponse == null || jsonResponse.equals("")){
                    cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or server is down.");
                    currRetry++;
                    if (currRetry >= maxRetryConnection) {
                        cmonLog.errorLog(className, "runOnce", "", "", "current retry is greater than max retry. So going to close monitor.");
                        closeMonitor();
                        return;
                    }
                    Thread.sleep(interval);
                    continue;
                } else {
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Response got successfully for the requestURL = " + requestURL);
                }

                // A null result here falls to the else branch below and counts as one retry.
                json = getJSONObject(jsonResponse);

                // nodeRegionZoneMap is passed as it stands and is null unless -R %node_region% was
                // given and a nodes response has parsed.
                if (json != null && parser.getAndSetData(json, vectorDataMap, nodeRegionZoneMap)) {
                    //printData shall not return false, if it can not find data for a sample
                    if (!printData(requestURL)) {
                        cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
                        logEvent("Critical", "Caught error in print metrics, so closing monitor");
                        closeMonitor();
                    } else {
                        cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
                        // Resetting here means failures count toward the limit only while no
                        // sample has succeeded since them.
                        currRetry = 0; // After getting and setting data successfully, make currRetry count 0
                    }
                } else {
                    cmonLog.errorLog(className, "runOnce", "", "", "Monitor Data not set successfully.");
                    // The limit is not compared here; it is checked the next time a token fetch
                    // fails or a response is empty.
                    currRetry++;
                }
                cmonLog.debugLogAlways(className, "runOnce", "", "", "Current Retry Count = " + currRetry + ", Thread sleeping for = " + interval);
                // Sleep only for what is left of the interval. For example, an interval of 60000
                // ms with 1500 ms of processing gives 58500 ms of sleep. When processing takes the
                // whole interval or longer, the next sample starts at once, after vectorDataMap
                // has been emptied.
                long endt = System.currentTimeMillis() - startt;
                // Falls back to the full interval when the measured time is 0 ms.
                long localtime = interval;
                if (endt > 0) {
                    localtime = interval - endt;

                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + endt + ", sleep interval = " + localtime);
                    if (localtime < 1) {
                        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + endt + " is more then or equal inteval, so monitor continue to next sample.");
                        vectorDataMap.clear();//removing old data.
                        continue;
                        }
                    }
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + localtime + " millisecond.");
                    // Cleared after printData has run, so vectorDataMap only ever holds the
                    // current sample's vectors, which delVectorFromSample uses to find vectors
                    // that have gone missing.
                    vectorDataMap.clear();//removing old data.
                    Thread.sleep(localtime);
              
            }
        } catch (Exception e) {
            // Any exception, including InterruptedException from Thread.sleep, ends here with an
            // error message, a Critical event and closeMonitor.
            Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
            logEvent("Critical", "Not able to get data, please check the given url.");
            closeMonitor();
        }
    }//End of runOnce()

    /**
     * getAndFillRegionZoneMap is filling map containing info about region and zone for every node
     */
    private void getAndFillRegionZoneMap() {
        // Called once per sample only when getRegionZoneFromNodeApi is set. If the nodes response
        // does not parse into JSON, the map is left as it was, either null or the previous
        // sample's content.
        cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "Method called.");
        String nodeResponse = sendRequestToServer(protocol + genericRestConfig.getHost() + "/api/v1/nodes", tokenDTOObj.getGcpToken());
        JSONObject nodeJsonObj = getJSONObject(nodeResponse);
        if (nodeJsonObj != null) {
                    
            // Created on first use, then cleared and refilled rather than replaced, so the same
            // reference reaches the parser each sample.
            if (nodeRegionZoneMap == null) {
                nodeRegionZoneMap = new HashMap<String, String>();
            } else
                nodeRegionZoneMap.clear();//clearing old data

            JSONObject json = (JSONObject) nodeJsonObj;
            if (json.get("items") != null) {
                JSONArray itemArr = (JSONArray) json.get("items");

                // Each item needs metadata with a name to be stored; items without them are
                // skipped.
                for (int i = 0; i < itemArr.size(); i++) {

                    JSONObject item = (JSONObject) itemArr.get(i);
                    if (item.get("metadata") != null) {
                        String nodeName = null; //node name
                        // Defaults for a node with no labels object. When labels exist but a key
                        // is absent, the configured region or zone is used instead, e.g. region
                        // label "r1", no zone label and -Z z9 give "r1>z9".
                        String nodeRegion = "default_region"; //region name
                        String nodeZone = "default_zone";   //zone name

                        JSONObject nodeMetaData = (JSONObject) item.get("metadata");
                        if (nodeMetaData.get("name") != null) {
                            nodeName = nodeMetaData.get("name").toString();

                            if (nodeMetaData.get("labels") != null) {
                                JSONObject labels = (JSONObject) nodeMetaData.get("labels");

                                // These are the standard Kubernetes failure-domain topology labels
                                // for region and zone.
                                if (labels.get("failure-domain.beta.kubernetes.io/region") != null) {
                                    String labelKey = labels.get("failure-domain.beta.kubernetes.io/region").toString();
                                    nodeRegion = labelKey;
                                } else
                                    nodeRegion = region;

                                if (labels.get("failure-domain.beta.kubernetes.io/zone") != null) {
                                    String labelKey = labels.get("failure-domain.beta.kubernetes.io/zone").toString();
                                    nodeZone = labelKey;
                                } else
                                    nodeZone = zone;
                            }
                            // Nodes with an empty name are not stored, since the name is the
                            // lookup key.
                            if (nodeName != null && !nodeName.equals("")) {//if nodeName is not available then there is no key and then no need to put in map.
                                // ">" separates region from zone in the stored value.
                                String regionZone = nodeRegion + ">" + nodeZone;
                                nodeRegionZoneMap.put(nodeName, regionZone);
                            }
                        }
                    }
                }
            }
        }
        cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "RegionZoneMap = " +  nodeRegionZoneMap);


    }

    @Override
    public boolean parseOption(String args[]) {
       // Fetched before parsing so the host, credential and proxy setters below have an object to
       // write to.
       genericRestConfig = getGenericRestConfiguration();
       cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
        try {
            Getopt g = null;
            int choice;
            // Each flag records that its option appeared; the flags go to getAndCheckOptArg with
            // the option character and drive the consistency checks after the loop.
            boolean serverGiven = false, userNameGiven = false, vectorPersistGiven = false, monitorIntervalGiven = false, maxMonitorRetryCountGiven = false, passwordGiven = false, proxyUrlGiven = false, proxyUserNameGiven = false, proxyPasswordGiven = false, kubernetesTokenGiven = false, zoneGiven = false, regionGiven = false, clusterGiven = false, tokenfileGiven = false, vectorPrefixGiven = false, protocolGiven = false, serviceGiven = false,statsTypeGiven=false, namespaceGiven=false;

            // In the short-option string a trailing colon marks an option that takes an argument;
            // E and D take none.
            LongOpt longopts[] = new LongOpt[22];
            longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'H');
            longopts[1] = new LongOpt("username", LongOpt.REQUIRED_ARGUMENT, null, 'u');
            longopts[2] = new LongOpt("password", LongOpt.REQUIRED_ARGUMENT, null, 'p');
            longopts[3] = new LongOpt("proxyURL", LongOpt.REQUIRED_ARGUMENT, null, 'U');
            longopts[4] = new LongOpt("proxyUserName", LongOpt.REQUIRED_ARGUMENT, null, 'N');
            longopts[5] = new LongOpt("proxyPassword", LongOpt.REQUIRED_ARGUMENT, null, 'T');
            longopts[6] = new LongOpt("tokenFilePath", LongOpt.REQUIRED_ARGUMENT, null, 'f');
            longopts[7] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
            longopts[8] = new LongOpt("serviceAccount", LongOpt.REQUIRED_ARGUMENT, null, 'A');
            longopts[9] = new LongOpt("vectorPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
            longopts[10] = new LongOpt("monitorInterval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
            longopts[11] = new LongOpt("vectorPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');
            longopts[12] = new LongOpt("maxMonitorRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
            longopts[13] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
            longopts[14] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C');
            longopts[15] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'R');
            longopts[16] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
            longopts[17] = new LongOpt("enablePasswordEncryption", LongOpt.NO_ARGUMENT, null, 'E');
            longopts[18] = new LongOpt("enableDebug", LongOpt.NO_ARGUMENT, null, 'D');
            longopts[19] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');//node or namespace
            longopts[20] = new LongOpt("namespace", LongOpt.REQUIRED_ARGUMENT, null, 'n');//if pod then namespace name
            longopts[21] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'V');
            g = new Getopt(className, args, "H:u:p:U:N:T:f:t:A:X:i:O:r:a:C:R:Z:S:n:V:ED", longopts);

            while ((choice = g.getopt()) != -1) {
                switch (choice) {
                    // -V and -O are two names for the same setting and share vectorPersistGiven. A
                    // non-numeric value throws NumberFormatException, which makes parseOption
                    // return false.
                    case 'V':
                    case 'O':
                        maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vectorPersistGiven, choice, g));
                        vectorPersistGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter  = " + maxVecPersistCount);
                        break;

                    case 'H':
                        genericRestConfig.setHost(getAndCheckOptArg(serverGiven, choice, g));
                        serverGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + genericRestConfig.getHost());
                        break;

                    case 'u': // user name - username needed for connecting to the host server.
                        genericRestConfig.setUserName(getAndCheckOptArg(userNameGiven, choice, g));
                        userNameGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
                        break;

                    case 'i': // interval(milliseconds)
                        String localinterval = null;
                        localinterval = getAndCheckOptArg(monitorIntervalGiven, choice, g);
                        monitorIntervalGiven = true;
                        // The interval string is converted by cmonUtils.ValidateInterval, and the
                        // result is used as milliseconds for Thread.sleep in runOnce.
                        interval = cmonUtils.ValidateInterval(localinterval);
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
                        break;

                    case 'r': // maximum retry count
                        maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxMonitorRetryCountGiven, choice, g));
                        maxMonitorRetryCountGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
                        break;

                    case 'p':
                        genericRestConfig.setPassword(getAndCheckOptArg(passwordGiven, choice, g));
                        passwordGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Password.");
                        break;

                    case 'U':
                        String proxyUrl = getAndCheckOptArg(proxyUrlGiven, choice, g);
                        String proxyAttr[] = proxyUrl.split(":");
                        
                        if (proxyAttr.length < 2) {
                            usage("Invalid Proxy URL: " + proxyUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
                        }
                        genericRestConfig.setProxyHost(proxyAttr[0]);
                        try {
                            genericRestConfig.setProxyPort(Integer.parseInt(proxyAttr[1]));
                        } catch (NumberFormatException nfe) {
                            usage("Invalid Poxy Port: " + proxyAttr[1] + "\r\nPort should be numeric and value should be less then 65535.");
                        }
                        proxyUrlGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyUrl);
                        break;

                    case 'N':
                        genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserNameGiven, choice, g));
                        proxyUserNameGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
                        break;

                    case 'T':
                        genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPasswordGiven, choice, g));
                        proxyPasswordGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Password.");
                        break;

                    case 'f':
                        kubeTokenPath = getAndCheckOptArg(tokenfileGiven, choice, g);
                        tokenfileGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
                        break;

                    case 't':
                        KUBETOKEN = getAndCheckOptArg(kubernetesTokenGiven, choice, g);
                        kubernetesTokenGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
                        break;

                    case 'A':
                        ServiceAccPath = getAndCheckOptArg(serviceGiven, choice, g);
                        serviceGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
                        break;

                    case 'E':
                        genericRestConfig.setEncryptedPassword(true);
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting the Encrypted Password.");
                        break;

                    case 'X':
                        vectorPrefix = getAndCheckOptArg(vectorPrefixGiven, choice, g);
                        vectorPrefixGiven = true;
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
                        break;

                    case 'a':
                        protocol = getAndCheckOptArg(protocolGiven, choice, g);
                        protocol = protocol + "://";// adding :// here instead of in the url.
                        protocolGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix/protocol = " + protocol);
                        break;

                    case 'C':
                        cluster = getAndCheckOptArg(clusterGiven, choice, g);
                        clusterGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting cluster = " + cluster);
                        break;

                    case 'R':
                        String _region = getAndCheckOptArg(regionGiven, choice, g);
                        // The placeholder, matched case-insensitively, keeps region at its current
                        // value and switches on the per-sample nodes lookup; any other value
                        // becomes the fallback region.
                        if (_region.equalsIgnoreCase("%node_region%"))
                            getRegionZoneFromNodeApi = true;
                        else 
                            region = _region;
                        regionGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting region = " + region);
                        break;

                    case 'Z':
                        String _zone = getAndCheckOptArg(zoneGiven, choice, g);
                        // The zone placeholder only leaves zone unchanged; it is -R that switches
                        // the nodes lookup on.
                        if (! _zone.equalsIgnoreCase("%node_zone%"))
                            zone = _zone;
                        zoneGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Zone = " + zone);
                        break;

                    case 'S':
                        statsType = getAndCheckOptArg(statsTypeGiven, choice, g);
                        statsTypeGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting statsType = " + statsType);
                        break;

                    case 'n':
                        namespace = getAndCheckOptArg(namespaceGiven, choice, g);
                        namespaceGiven = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting namespace = " + namespace);
                        break;

                    case 'D':
                        cmonConfig.addConfigParam("debugFlag", "on");
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
                        break;

                    // Falls through to default, so an unknown option is logged and parsing
                    // continues.
                    case '?':
                        cmonLog.debugLog(className, "parseOption", "", "", "Invalid option = " + (char) g.getOptopt());
              
                    default:
                        break;
                       
                        
                }
            }
            //Checks on all parameters
            if (!statsTypeGiven) {
                // When -S is absent statsType is null, and once usage returns the next check
                // throws NullPointerException, which the catch turns into a false result.
                usage("Mandatory option -S <statsType> is missing.");
            }
            // Case-insensitive, so "Node" or "NAMESPACE" are accepted.
            if (!((statsType.equalsIgnoreCase(NODE)) || (statsType.equalsIgnoreCase(NAMESPACE)))) {
                usage("Supported statsType are node or namespace");
            }
            // This is the only check here followed by return false; the other checks call usage
            // and then fall through.
            if (statsType.equalsIgnoreCase(NAMESPACE) && !namespaceGiven) {
                usage("Mandatory option -n <namespace> is missing for statsType namespace.");
                return false;
            }
            
            if (!clusterGiven) {
                Utils.logErrorMsg(className, outToClient, "ERR_E193", "Mandatory options -C <cluster> is missing", executor, cmonLog);
                usage("Mandatory options -C <cluster> is missing.");
            }

            // At most one token source out of -f, -t and -A may be given.
            if ((tokenfileGiven == true && kubernetesTokenGiven == true)
                    || (tokenfileGiven == true && serviceGiven == true)
                    || (kubernetesTokenGiven == true && serviceGiven == true)) {
                Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
                usage("Applicable only for one kubetoken");
            }

            // Basic authentication needs both -u and -p, or neither.
            if ((userNameGiven == true && passwordGiven == false)
                    || (userNameGiven == false && passwordGiven == true)) {
                {
                    Utils.logErrorMsg(className, outToClient, "ERR_E148", "For basic authentication Username or Password is required", executor, cmonLog);
                    usage("For basic authentication Username or Password is required.");
                }
            }
            //Proxy authentication is optional so if username or password provided at least one then both compulsory            
            if (proxyUrlGiven == true) {
                if ((proxyUserNameGiven == true && proxyPasswordGiven == false)
                        || (proxyUserNameGiven == false && proxyPasswordGiven == true)) {
                    {
                        Utils.logErrorMsg(className, outToClient, "ERR_E123", "Either Proxy UserName or Proxy Password is missing", executor, cmonLog);
                        usage("Either Proxy UserName or Proxy Password is missing.");
                    }
                }
            } else if (proxyUserNameGiven == true || proxyPasswordGiven == true) {
                Utils.logErrorMsg(className, outToClient, "ERR_E190", "Proxy URL is mandatory if proxy Username or proxyPassword is used", executor, cmonLog);
                usage("Proxy URL is mandatory if proxy Username or proxyPassword is used.");
            }
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
            return false;
        }
        return true;
    }

    private boolean printData(String _url) {
   
        // Each vector gives one line: "<id>:<name>|<metrics>" the first time, "<id>|<metrics>"
        // afterwards. With prefix "k8s", new node "n1" given ID 0 and printResult "1 2 3", the
        // line is "0:k8s_n1|1 2 3", then "0|1 2 3" in later samples.
        cmonLog.debugLogAlways(className, "printData", "", "", "Method called.");
        try {
            StringBuffer DATA = null;
            KubernetesOverallModel vecObj = null;
            HashMap<String, String> ipVectorMap = new HashMap<>();

            // SAMPLE_BEGIN and SAMPLE_END wrap the output only when monParam is set and asks for
            // more than one sample.
            if (monParam != null && monParam.getNumSamples() > 1) {
                sendData("SAMPLE_BEGIN\n");
            }
            // With no vectors this sample, an event is logged and delVectorFromSample still runs,
            // so every known vector gets a NaN row.
            if (vectorDataMap.size() > 0) {
                for (String nodeName : vectorDataMap.keySet()) {
                    // Reset for every vector; set below only when the name has no ID yet.
                    isFirstSample = false;
                    DATA = new StringBuffer();
                    // A new name takes the next ID from vecSeqID.
                    if (vecSeqIdMap.get(nodeName) == null) {
                        vecSeqIdMap.put(nodeName, vecSeqID++);
                        isFirstSample = true;
                    }
                    if (ipVectorMap.get(nodeName) != null) {//duplicate vector name
                        ipVectorMap.put(nodeName, "");
                    }

                    if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
                        if (isFirstSample) {
                            DATA.append(vecSeqIdMap.get(nodeName) + ":" + vectorPrefix + strVectorSeparator + nodeName + "|" + vectorDataMap.get(nodeName).printResult() + "\n");
                            } else {
                                DATA.append(vecSeqIdMap.get(nodeName) + "|" + vectorDataMap.get(nodeName).printResult() + "\n");
                        }
                    } else {//no prefix in vector name
                        if (isFirstSample) {
                            DATA.append(vecSeqIdMap.get(nodeName) + ":" + nodeName + "|" + vectorDataMap.get(nodeName).printResult() + "\n");
                            } else {
                                DATA.append(vecSeqIdMap.get(nodeName) + "|" + vectorDataMap.get(nodeName).printResult() + "\n");
                        }
                    }
                    cmonLog.debugLog(className, "printData", "", "", "Sending Data = " + DATA.toString());
                    if (DATA == null && DATA.toString() == "") {
                        continue;
                            } else
                                sendData(DATA.toString());
                }
            } else {
                cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for url " + _url);
                logEvent("Critical", "Metrics are not found for url " + _url);
            }
            // Runs after all current vectors are sent, so NaN rows and DELETE_VECTOR follow the
            // sample's data and come before SAMPLE_END.
            if (!delVectorFromSample(vecObj)) {
                cmonLog.errorLog(className, "printData", "", "", "Error occur in delete vector.");
                return false;
            }
            if (monParam != null && monParam.getNumSamples() > 1){
                sendData("SAMPLE_END\n");
            }
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", e);
            return false;
        }
        return true;
    }////End of printData(String _url).
    
    
    /**
     * Sends "<id>|<NaN metrics>" for each known vector absent from vectorDataMap and counts its
     * absences in delVectorMap. With maxVecPersistCount 5, a vector absent for five samples gets
     * five NaN rows; on the fifth it is listed in DELETE_VECTOR and forgotten, and if it returns
     * later it gets a new ID and its name is sent again. Coming back earlier resets the count.
     */
    public boolean delVectorFromSample(KubernetesOverallModel vecObj) {
        try {
            cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");
            StringBuffer deleteVecList = new StringBuffer();
            // Deleted vectors are named as they were announced, under the prefix.
            String printedPrefix = (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("") ? vectorPrefix + strVectorSeparator : "");
            // The explicit iterator lets iterator.remove drop entries during traversal without a
            // ConcurrentModificationException.
            Iterator iterator = vecSeqIdMap.keySet().iterator();
            while (iterator.hasNext()) {//Printing vectors which is not in vectorName(current sample)
                String vecName = (String) iterator.next();
                if (vectorDataMap.get(vecName) == null) {
                    // The NaN row is sent even in the sample in which the vector is deleted.
                    String vecinfo = vecSeqIdMap.get(vecName) + "|" + KubernetesOverallModel.printNanResult() + "\n";
                    cmonLog.debugLog(className, "delVectorFromSample", "", "", "Sending NaN data for deleted vector = " + vecinfo);
                    sendData(vecinfo);
                    // With a count of 0 or less, a vector is deleted at its first absence without
                    // touching delVectorMap.
                    if (maxVecPersistCount > 0) {//deletion logic (if any) only starts when this key is available
                        if (delVectorMap.get(vecName) == null) {//this vector has to be deleted 'maxVecPersistCount' times
                            delVectorMap.put(vecName, 1);//first time absent, set count to 1
                        } else {
                            delVectorMap.put(vecName, delVectorMap.get(vecName) + 1);//absent again, increment count
                            }
                        if (delVectorMap.get(vecName) >= maxVecPersistCount) {
                            deleteVecList.append(vecSeqIdMap.get(vecName)).append(":").append(printedPrefix + vecName).append(separator);
                            iterator.remove();
                            delVectorMap.remove(vecName);//delete from delete map list as well
                        }
                    } else {
                        deleteVecList.append(vecSeqIdMap.get(vecName) + ":" + printedPrefix + vecName + " ");
                        iterator.remove();//delete from vector list
                    }
                } else {//vector present in current sample
                    if (delVectorMap.get(vecName) != null) {//reset removal and persistent counter
                        delVectorMap.remove(vecName);
                    }
                }
            } // end of while
            if (deleteVecList.length() > 0) {
                cmonLog.debugLog(className, "delVectorFromSample", "", "", "DELETE_VECTOR = " + deleteVecList);
                String vec = deleteVecList.toString().trim();//trimming for last extra separator added
                // One DELETE_VECTOR line per sample lists every vector removed in it, e.g.
                // "DELETE_VECTOR|3:k8s_n7".
                sendData("DELETE_VECTOR|" + vec + "\n");
            }
        }catch(Exception e){
            Utils.logErrorMsg(className, outToClient, "ERR_E297", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception = ", e);
            return false;
        }
        return true;
    }

    /**
     * Runs the monitor standalone, writing to standard output; runOnce is entered only if
     * parseOption succeeds and then stays in its loop.
     */
    public static void main(String[] args) {
        cm_kubernetes_container_havoc_stats monitor = new cm_kubernetes_container_havoc_stats();
        monitor.isFromMain = true;
        // Assigned before parseOption because the error messages it logs are given outToClient.
        monitor.outToClient = new DataOutputStream(System.out);
        if(monitor.parseOption(args))
            monitor.runOnce();
    }
      
    
}
