package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This monitor fetches one Kubernetes stats type, chosen by -s, from the host given by -h.
 * parseOption validates the option combinations before any request is sent.
 */
public class cm_kubernetes_stats_ex extends cm_generic_monitor implements Monitor {

  private String hostIp = "";
  /**
   * The default port is 10255, replaced by -P.
   */
  private int port= 10255;
  private String vecPrefix = "";
  /**
   * This default token file path is used unless -f gives another one.
   */
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  private String KUBETOKEN = null;
  private String ServiceAccPath = "";
  private String KubeVersion = "";

  private String statsType = "";

  private String userName;

  private String password;
  String proxyHost;
  private int proxyPort;
  private String proxyUser;
  private String proxyPassword;
  boolean isEncryptedPassword = false;
  String podDateFormat="yyyy-MM-dd'T'HH:mm:ss'Z'";
  /**
   * Pod timestamps are read with podDateFormat in this zone unless -Z sets another.
   */
  String timeZone = "UTC";    //default timzone is GMT/UTC time zone
  private String urlPrefix="https://";

  boolean AFlag = false;
  boolean vFlag = false;
  boolean isNameSpaceAvailable = false;
  String clusterName = "default";

  /**
   * The default of 5 is replaced by -O.
   */
  private int maxVecPersistCount = 5;

  /**
   * This function is used to set the resource metrics in file system stats objects
   * @param list container file system stats to update
   * @return true if the pods response was processed, false otherwise
   */
  private boolean setContainerResourceMetrics(ArrayList<KuberContainerFSstats> list){

    cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "method called, File sytem stats list =" + list);

    try {
      //hitting url for api pods to get its resource metrics
      String urlToGetReousrces = urlPrefix + hostIp + "/api/v1/pods";

      //sending request to server url
      String response = sendRequestToServer(urlToGetReousrces);

      // A null response passes this check; getJSONObject then returns null and the method still
      // returns false.
      if( "".equals(response)){
        cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "response for url =" + urlToGetReousrces + " is not found.");
        return false;
      }

      //converting response into json object
      JSONObject jsonOBJ = getJSONObject(response);

      if(jsonOBJ == null){
        cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "Response is not in JSON format.");
        return false;
      }

      //gettin items
      JSONArray jArray = (JSONArray) jsonOBJ.get("items");

      //iterating value for a json object
      for (Iterator iterator = jArray.iterator(); iterator.hasNext();){
        JSONObject investor = (JSONObject) iterator.next();

        //getting metadata
        JSONObject metadataJsonOBJ = (JSONObject) investor.get("metadata");
        String podName = (String)metadataJsonOBJ.get("name");
        String nameSpace = (String)metadataJsonOBJ.get("namespace");

        //getting spec
        JSONObject specJSONoject = (JSONObject) investor.get("spec");

        String nodeName = (String)specJSONoject.get("nodeName");

        //getting all container in spec as json array
        JSONArray containers = (JSONArray) specJSONoject.get("containers");

        //iterating over containers to get container name,memory and cpu resource
        for (Iterator iterator1 = containers.iterator(); iterator1.hasNext();){
          JSONObject containerJsonOBJ = (JSONObject) iterator1.next();
          String containerName = (String)containerJsonOBJ.get("name");

          //compare it with stats file system object name variables
          for(KuberContainerFSstats fsContainerStat : list) {
            // This matches on all four names. A null name in a list entry throws here, the whole
            // scan stops, and false is returned. Entries already updated keep their new values.
            if(fsContainerStat.getNodeName().equals(nodeName) && fsContainerStat.getPodName().equals(podName) && fsContainerStat.getNameSpace().equals(nameSpace) && fsContainerStat.getContainerName().equals(containerName)){
              cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Resource found for node name = " + nodeName + " , pod name =" + podName + " , name space = " + nameSpace + " , container name = " + containerName);
              //getting resources from container json obj
              JSONObject resourceJsonOBJ = (JSONObject) containerJsonOBJ.get("resources");

              JSONObject limitJsonOBJ = null;
              JSONObject requestJsonOBJ = null;

              //for getting resources object
              Object memoryResourceObj = null; 
              Object cpuResourceObj = null;

              //getting keys from resource json object
              Set<String> resKeys = resourceJsonOBJ.keySet();

              cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Resource json =" + resourceJsonOBJ);

              // The keys are scanned rather than fetched directly, so a container with neither
              // "limits" nor "requests" leaves both objects null and sets nothing.
              for(String key : resKeys){
                //finding limit key
                if(key.equals("limits")){
                  limitJsonOBJ = (JSONObject) resourceJsonOBJ.get("limits");
                }
                //finding request
                if(key.equals("requests")){
                  requestJsonOBJ = (JSONObject) resourceJsonOBJ.get("requests");
                }             
              }

              //getting limit
              if(limitJsonOBJ != null){
                // getting key set from limit json obj
                Set<String> limitResKeySet = limitJsonOBJ.keySet();

                cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limitJsonOBJ = " + limitJsonOBJ + " and keyset =" + limitResKeySet);

                for(String limitKey : limitResKeySet){
                  cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limit key = " + limitKey);
                    if(limitKey.equals("memory")){
                      memoryResourceObj = limitJsonOBJ.get(limitKey);
                      // Quantities are read as strings, so a non-string value throws a
                      // ClassCastException and aborts the whole scan.
                      fsContainerStat.setMemoryLimit(getMemoryConvertedUnits((String)memoryResourceObj));
                    }else if(limitKey.equals("cpu")){
                      cpuResourceObj = limitJsonOBJ.get(limitKey);
                      fsContainerStat.setCpuLimit(getCpuConvertedUnits((String)cpuResourceObj));
                    }
                }//for loop end
              }//if limitJsonOBJ!= null end

              //getting request resource
              if(requestJsonOBJ != null){
                //getting reserKeySet from requestJsonOBJ
                Set<String> requestResKeySet = requestJsonOBJ.keySet();

                cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "requestJsonOBJ = " + requestJsonOBJ + " and requestResKeySet =" + requestResKeySet);

                for(String requestKey : requestResKeySet){
                  cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "reqKey key = " + requestKey);

                  if(requestKey.equals("memory")){
                    memoryResourceObj = requestJsonOBJ.get(requestKey);
                    fsContainerStat.setMemoryRequest(getMemoryConvertedUnits((String)memoryResourceObj));
                  }else if(requestKey.equals("cpu")){
                    cpuResourceObj = requestJsonOBJ.get(requestKey);
                    fsContainerStat.setCpuRequest(getCpuConvertedUnits((String)cpuResourceObj));
                  }
                }//end of for loop of getting resErrkey set
              }//if requestJsonOBJ != null condition end
              // Only the first list entry matching node, pod, namespace and container is updated.
              // Later duplicates in the list keep their old resource values.
              break;
            }//end of if condition when node = match and podname match and namespace match and container name match
          }//end of for loop on list of file system object for modifying CPU and memory request 
        }//end of containers for loop
      }//end of for loop items
      cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "List of conatiner stats object = " + list);
      return true;
    } catch (Exception e) {
      // Any missing "items", "metadata", "spec", "containers" or "resources" object ends here. The
      // list is left partly updated, and the method returns false.
      cmonLog.stackTraceLog(className, "setContainerResourceMetrics", "", "", "Exception in getting conatiner resource metrics", e);
    }
    return false;
  }
  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try {
      int opt;

      boolean hFlag = false;
      boolean PFlag = false;
      boolean UFlag = false;
      boolean fFlag = false;
      boolean uFlag = false;
      boolean pFlag = false;
      boolean XFlag = false;
      boolean iFlag = false;
      boolean NFlag = false;
      boolean TFlag = false;
      boolean sFlag = false;
      boolean tFlag = false;
      boolean dFlag = false;
      boolean ZFlag = false;
      boolean OFlag = false; 
      boolean RFlag = false;
      boolean oFlag = false;
      boolean RlFlag = false;
      boolean aFlag = false;
      boolean CFlag = false;

      LongOpt[] longOptions = new LongOpt[25];
      longOptions[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longOptions[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOptions[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOptions[3] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOptions[4] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOptions[5] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOptions[6] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOptions[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOptions[8] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOptions[9] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOptions[10] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOptions[11] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOptions[12] = new LongOpt("timeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longOptions[13] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longOptions[14] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');
      longOptions[15] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOptions[16] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longOptions[17] = new LongOpt("isNamespace", LongOpt.NO_ARGUMENT, null, 'n');
      longOptions[18] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOptions[19] = new LongOpt("serviceAccFile",LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longOptions[20] = new LongOpt("apiVersion",LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longOptions[21] = new LongOpt("cluster",LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longOptions[22] = new LongOpt("isDebug",LongOpt.NO_ARGUMENT, null, 'D');
      longOptions[23] = new LongOpt("isEncryptPwd",LongOpt.NO_ARGUMENT, null, 'E');
      longOptions[24] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');



      // Ignore errors printed by getopt
      Getopt g = new Getopt(className, args, "h:P:U:f:N:T:u:p:X:i:r:w:s:t:d:Z:O:o:R:a:A:v:nED", longOptions);
      // Getopt's own messages are switched off; unknown options reach the '?' case and are only
      // logged.
      g.setOpterr(false); //We will print our own error

      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          case 'h':
            // The flag is passed before it is set, so the helper sees whether this option already
            // appeared.
            hostIp = getAndCheckOptArg(hFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + hostIp);
            hFlag=true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;    
          case 'P':
            String mytport = getAndCheckOptArg(PFlag, opt, g);
            try {
              port = Integer.parseInt(mytport);
            } catch (NumberFormatException ex) {
              usage("Port should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the port  = " + port);
            PFlag=true;
            break;
          case 'U':
            String str = getAndCheckOptArg(UFlag, opt, g);
            // The value must be IP:Port. "proxy:8080" gives host "proxy" and port 8080, and any
            // text after a second colon is ignored.
            String proxy[] = str.split(":");
            if (proxy.length < 2) {
              usage("Invalid Proxy URL: " + str + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            proxyHost = proxy[0];
            try {
              proxyPort = Integer.parseInt(proxy[1]);
            } catch (NumberFormatException ex) {
              usage("Invalid Poxy Port: " + proxy[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + str);
            UFlag=true;
            break;
          case 'f':
            kubeTokenPath = getAndCheckOptArg(fFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath); 
            fFlag=true;
            break;
          case 'u':
            userName = getAndCheckOptArg(uFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + userName);
            uFlag=true;
            break;
          case 'p':
            password = getAndCheckOptArg(pFlag, opt, g);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password.");
            pFlag=true;
            break;
          case 'E':
            isEncryptedPassword = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Encrypted Password.");
            break;
          case 'X':
            vecPrefix = getAndCheckOptArg(XFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vecPrefix);
            // NOPREFIX, in any case, means no vector prefix at all.
            if (vecPrefix.equalsIgnoreCase("NOPREFIX")) {
              vecPrefix = ""; 
            }
            XFlag=true;
            break;
          case 'i':
            String mytinterval = getAndCheckOptArg(iFlag, opt, g);
            iFlag=true;
            interval = cmonUtils.ValidateInterval(mytinterval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            break;
          case 'N':
            proxyUser = getAndCheckOptArg(NFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + proxyUser);
            NFlag=true;
            break;
          case 'T':
            proxyPassword = getAndCheckOptArg(TFlag, opt, g);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password.");
            TFlag=true;
            break;
          case 's':
            statsType = getAndCheckOptArg(sFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stats type = " + statsType);
            sFlag = true;
            break;
          case 't':
            KUBETOKEN = getAndCheckOptArg(tFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
            tFlag=true;
            break;
          case 'd':
            podDateFormat = getAndCheckOptArg(dFlag,opt,g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the podDateFormat  = " + podDateFormat);
            dFlag=true;
            break;
          case 'a':
            urlPrefix = getAndCheckOptArg(aFlag,opt,g);
            urlPrefix = urlPrefix+"://";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + urlPrefix);
            aFlag=true;
            break; 
          case 'Z':
            timeZone = getAndCheckOptArg(ZFlag,opt,g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the timeZone  = " + timeZone);
            ZFlag=true;
            break;
          case 'O':
            // A non-numeric value throws NumberFormatException, which reaches the outer catch and
            // makes parseOption return false. The same applies to -r, -o and -R.
            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(OFlag, opt, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter  = " + maxVecPersistCount);
            OFlag = true;
            break;
          case 'r':
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(RFlag, opt, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
            RFlag = true;
            break;
          case 'o':
            int connTimeout = Integer.parseInt(getAndCheckOptArg(oFlag, opt, g));
            // The option is in seconds and stored in milliseconds, so 30 becomes 30000. Zero or a
            // negative value keeps the existing timeout.
            if(connTimeout > 0)
              urlTimeout = connTimeout*1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            oFlag=true;
            break;
          case 'n':
            isNameSpaceAvailable = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "NameSpace = " + isNameSpaceAvailable);
            break;
          case 'R':
            int readTimeOut = Integer.parseInt(getAndCheckOptArg(RlFlag, opt, g));
            // Seconds become milliseconds, as for -o. Non-positive values leave urlReadTimeout
            // unchanged.
            if(readTimeOut > 0)
              urlReadTimeout = readTimeOut*1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
            RlFlag=true;
            break;
          case 'A':
            ServiceAccPath = getAndCheckOptArg(AFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
            AFlag=true;
            break;
          case 'v':
            KubeVersion = getAndCheckOptArg(vFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting version of kubernetes  = " + KubeVersion);
            vFlag=true;
            break;
          case 'w':
            clusterName = getAndCheckOptArg(CFlag, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster name is  = " + clusterName);
            CFlag=true;
            break; 
          case '?':
            // Unknown options are ignored
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
      if(!hFlag){
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option -h/--host <hostIP> is missing", executor, cmonLog );
        usage("Mandatory option -h/--host <hostIP> is missing.");
      }
      // An empty stats type, the default when -s is absent, fails this check. Matching ignores
      // case.
      if(!(statsType.equalsIgnoreCase("network") || statsType.equalsIgnoreCase("cluster") || statsType.equalsIgnoreCase("fileSystem") || statsType.equalsIgnoreCase("nodeStats") || statsType.equalsIgnoreCase("deploymentReplicas") || statsType.equalsIgnoreCase("ip") || statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode") || statsType.equalsIgnoreCase("volume") || statsType.equalsIgnoreCase("podState") || statsType.equalsIgnoreCase("memory")))
      {
        usage("Stats Type should be " + "networks/cluster/fileSystem/nodeStats/deploymentReplicas/ip/podsPerNamespace/podsPerNode/volume/podState/memory.");
      }

      // The header print level is accepted only for this subset of stats types.
      if (!(statsType.equalsIgnoreCase("network") || statsType.equalsIgnoreCase("fileSystem") || statsType.equalsIgnoreCase("deploymentReplicas") || statsType.equalsIgnoreCase("nodeStats") || statsType.equalsIgnoreCase("ip") || statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) && printLevel.equalsIgnoreCase("header"))
      {
        usage("Stats Type header only applicable for " + "network" + "/" + "fileSystem" + "/" + "nodeStats" + "/" + "deploymentReplicas" + "/" + "ip" + "/" + "podsPerNamespace" + "/" + "podsPerNode" + " stats");
      }

      // At most one token source may be given: token file, literal token, or service account file.
      if( fFlag && tFlag || fFlag && AFlag || tFlag && AFlag){
        Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog );
        usage("Applicable only for one kubetoken");
      }

      // Basic authentication needs both username and password, or neither.
      if((uFlag && !pFlag) || (!uFlag && pFlag)){
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "For basic authentication Username or Password is required", executor, cmonLog );
        usage("For basic authentication Username or Password is required.");
      }

      //appending stats type to keep className unique
      className = className+"-"+statsType;

      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
  }

  public synchronized String getPassword() {
    cmonLog.debugLog(className, "getPassword", "", "", "method called");
    // Decryption happens on each read, not when the option is parsed, so -E works whether it comes
    // before or after -p.
    if (isEncryptedPassword)
      return cmonUtils.decryptText(password);
    else
      return password;
  }


  /**
   * this method returns JSON OBJ fromm JSON string response
   * @param responseText response text holding a JSON object
   * @return parsed JSON object, or null if the response is empty or cannot be parsed
   */
  private JSONObject getJSONObject(String responseText) {
    cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + responseText);

    try {
      if(responseText == null || responseText.trim().equals("")){
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }

      // Appending the newline means the text can never end with "}", so the extraction branch
      // below always runs and the else branch is never taken.
      if(!responseText.endsWith("\n")) {
        responseText = responseText + "\n";
      }

      String startDelimiter = "{", endDelimiter = "}", fromString;
      if (!responseText.startsWith(startDelimiter) || !responseText.endsWith(endDelimiter)) {
        // Extract response data
        int start = responseText.indexOf(startDelimiter), end = responseText.lastIndexOf(endDelimiter);
        fromString = responseText.substring(start, end + 1);
      } else {
        fromString = responseText;
      }

      JSONParser jsonSimpleParser = new JSONParser();
      // A top-level JSON array fails this cast and also ends in the catch, returning null.
      JSONObject jsonObj = (JSONObject) jsonSimpleParser.parse(fromString);
      cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format ");
      return jsonObj;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
    }
    return null;
  }

}
