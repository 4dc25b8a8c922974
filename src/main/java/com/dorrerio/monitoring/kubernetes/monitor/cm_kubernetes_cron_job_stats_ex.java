/*
 * Polls a Kubernetes-style REST endpoint that lists jobs, reduces each job to success and failure
 * counts and a status flag, and writes one vector line per cron job to the monitoring client.
 * startMonitor reads the argument string from the Server or MonitorExecutor and hands it to
 * parseOption, which fills genericRestConfig and the token settings. runOnce then loops once per
 * interval: it refreshes the bearer token, calls printData, and checks the stop conditions.
 * printData builds the URL, fetches the body through sendRequestToServer, and turns it into keyed
 * models with getAndsetDataIntoModel. The token comes from exactly one of three sources: a token
 * file read by setKubeToken, a literal -T value, or a service-account key file exchanged through
 * GCPTokenGenerator.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesCronJobModel;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Logging, the output stream, the interval, retry limits and vector helpers come from
 * cm_http_monitor_ex. As a Monitor, this class is driven through startMonitor, or through main for
 * a standalone run.
 */
public class cm_kubernetes_cron_job_stats_ex  extends cm_http_monitor_ex implements Monitor
{

  /****** Class Attributes ******/
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Sent as a Bearer token on every request while non-null. It is filled from -T, from the token
   * file by setKubeToken, or, in -A mode, by a fresh service-account token on each loop pass.
   */
  private String KUBETOKEN;
  private String connectionProtocol = "http";
  /**
   * Path placed after "host[:port]/" in printData. -U must supply it, or parseOption fails.
   */
  private String Urlsuffix = "";
  /**
   * Both timeouts are in milliseconds. The -C and -R options take seconds and multiply them by
   * 1000, and the 30000 default is 30 seconds.
   */
  private int connect_timout = 30000;
  private int read_timout = 30000;
  /**
   * Maps each vector key to the index it got the first time it was seen. This class only adds
   * entries, so a key keeps its index from cycle to cycle.
   */
  private HashMap<String,Integer> indexResultMap = new HashMap<String,Integer>();
  /**
   * Next index to hand out. It starts at 0 and grows by one for each key that has not been seen
   * before.
   */
  int vecSeqCount;

  /**
   * Service-account key file given with -A. It is passed to GCPTokenGenerator on every loop pass.
   */
  private String ServiceAccPath = "";
  /**
   * True once -A is parsed. It switches runOnce to generated tokens and skips the token-file read
   * at startup.
   */
  boolean AFlag = false;
  /**
   * Token-generation retries left in -A mode. A successful generation sets it back to 10.
   */
  int checkRetryCounter = 10;
  /**
   * True once -T is parsed. parseOption uses it for the repeat check and for the one-token-source
   * rule.
   */
  boolean TFlag = false;
  /**
   * Reused holder that GCPTokenGenerator.getToken fills. Its token is set to null after an
   * exception, so the empty check below treats a thrown error as a failed generation.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * Prefix of every vector key when no vectorPrefix is configured. It can be changed with -w.
   */
  String clusterName = "default";
  /**
   * Modification time of the token file at the last successful read, in milliseconds as returned
   * by File.lastModified. A value of -1.0 (set by -T) turns off reloading.
   */
  double lastModifiedTime;

  /**
   * Stays null when the no-argument constructor is used, which is why printData checks it before
   * reading the sample count.
   */
  private MonParameters monParam = null;
  /**
   * Holds host, port, basic credentials and proxy settings that parseOption fills and
   * sendRequestToServer reads.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * This constructor used when the monitor is started through a server connection
   * 
   * @param server 
   */
  public cm_kubernetes_cron_job_stats_ex(Server server)
  {
    // Server mode: parameters come from the server connection, and startMonitor later opens the
    // output stream on its client socket.
    this.server = server;
    this.monParam = server.monParameters;
    this.className = "cm_kubernetes_cron_job_stats_ex";
    this.debugLogfileName = "cm_kubernetes_cron_job_stats_ex_debug";
    this.errorLogfileName = "cm_kubernetes_cron_job_stats_ex_error";

    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }
  /**
   * This Constructor used when called from Main Method
   */
  public cm_kubernetes_cron_job_stats_ex()
  {
    // Used by main. No parameters are passed to configureLogsAndParam, so monParam stays null and
    // main supplies the output stream itself.
    this.className = "cm_kubernetes_cron_job_stats_ex";
    this.debugLogfileName = "cm_kubernetes_cron_job_stats_ex_debug";
    this.errorLogfileName = "cm_kubernetes_cron_job_stats_ex_error";

    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * This constructor used when the monitor is started through a MonitorExecutor
   * 
   *  @param meExecutor
   * 
   */
  public cm_kubernetes_cron_job_stats_ex(MonitorExecutor meExecutor)
  {
    // Executor mode: parameters come from the MonitorExecutor, and the argument string is read
    // from it again in startMonitor.
    this.executor = meExecutor;
    monParam = meExecutor.getMonParameters();
    this.className = "cm_kubernetes_cron_job_stats";
    this.debugLogfileName = "cm_kubernetes_cron_job_stats_debug";
    this.errorLogfileName = "cm_kubernetes_cron_job_stats_error";
    
    configureLogsAndParam(meExecutor.getMonParameters());
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor()
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    String strArgs = null;

    try
    {
      // Only server mode opens an output stream here. In executor mode, errors go through the
      // executor passed to Utils.logErrorMsg.
      if (server != null)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object"
                + " and haveing clientSocket Output stream");
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object"
                + " outToclient.");

        strArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from "
                + "MonitorExecutor  =" + executor.getMonParameters().cmdArgs);

        strArgs = executor.getMonParameters().cmdArgs;
      }
      // The argument string is split into an array for getopt. runOnce is only started when
      // parsing succeeds.
      if (parseOption(cmonUtils.convertStringTOStringArray(strArgs)))
      {
        // runOnce does not return until the monitor stops, so startMonitor blocks for the
        // monitor's whole life.
        runOnce();
      }
      else
      {
        closeMonitor();
      }
    }
    catch (Exception e)
    {
      // Any exception during start-up, including one from runOnce that escapes its own handler,
      // ends in closeMonitor.
      Utils.logErrorMsg(className, outToClient,"ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();     
    }
  }

	@Override
	public void usage(String message)
	{
    // Reports the message as a critical event and closes the monitor; parseOption calls this for
    // missing or conflicting options before returning false.
    logEvent("Critical", message);
    closeMonitor();
	}

	@Override
	public void runOnce()
	{
		cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");
		try
		{
  		// When no -T token was given and -A is not in use, the token file must be readable before
  		// polling starts. The default file is the service-account token path mounted into pods,
  		// unless -f changed it. If setKubeToken fails, the monitor closes at once.
  		if ((KUBETOKEN == null && !AFlag)  && !setKubeToken())
  		{
        Utils.logErrorMsg(className, outToClient,"ERR_E132", "Error occur in getting token", executor, cmonLog);
  			cmonLog.errorLog(className, "runOnce", "", "","Error in getting Token "
  							+ "from file = " + kubeTokenPath);
        logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
        closeMonitor();
        return;
  		} 
  		if (KUBETOKEN == null && !AFlag)
  		{
        Utils.logErrorMsg(className, outToClient,"ERR_E132", "Error occur in getting token", executor, cmonLog);
  		  cmonLog.errorLog(className, "runOnce", "", "","Error in getting Token from file = " +kubeTokenPath);
  		  logEvent("Critical", "Error in getting Token from file = " +kubeTokenPath);
  		  closeMonitor();
  		}
  		
  		// One pass per interval: refresh the token, stop if the test is over, send one sample,
  		// check the connection, then sleep. The loop is left only by return or an exception.
  		for(;;)
  		{
  		  // In -A mode, a new token is requested on every pass. The previous KUBETOKEN stays in
  		  // use until a non-empty token replaces it.
  		  if(AFlag)
  		  {
          try
          {
            cmonLog.debugLog(className, "runOnce", "", "","Generating Access Token For"
                + " = " + ServiceAccPath);
            GCPTokenGenerator.getToken(ServiceAccPath,false,TokenDTOObj);
          } 
          catch (Exception ex)
          {
            cmonLog.stackTraceLog(className, "runOnce", "", "","Exception in generating"
                + " Token ", ex);
            TokenDTOObj.setGcpToken(null);
          }

          // A null or empty token counts as a failure. With the counter starting at 10, ten
          // failures in a row are retried, and the eleventh closes the monitor, after eleven
          // sleeps of one interval each.
          if (TokenDTOObj.getGcpToken()==null || TokenDTOObj.getGcpToken().equalsIgnoreCase(""))
          {
            cmonLog.errorLog(className, "runOnce", "", "","Error in getting Token from"
                    + " file = " + ServiceAccPath);
            logEvent("Critical", "Error in getting Token from file = "
                    + ServiceAccPath + ", again will retry to generate access "
                    + "token after " + interval + "ms...");

            Thread.sleep(interval);
            if (checkRetryCounter > 0)
            {
              Utils.logErrorMsg(className, outToClient,"ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);
              --checkRetryCounter;
              continue;
            }
            else
            {
              Utils.logErrorMsg(className, outToClient,"ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
              closeMonitor();
              return;
            }
          }
          // A good token restores the full retry budget, so only consecutive failures count
          // towards the limit.
          checkRetryCounter = 10;
          KUBETOKEN = TokenDTOObj.getGcpToken();

          cmonLog.debugLog(className, "runOnce", "", "","Generating Access Token For"
               + " = " + ServiceAccPath);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Token generated "
               + "from SA Json file.");
  		  }
  		  else if(kubeTokenPath != null)
  		  {
          File file = new File(kubeTokenPath);
          // The token is reloaded only when the file is newer than the last successful read.
          // lastModifiedTime starts at 0, so the first pass reads an existing file. A token
          // given with -T sets it to -1.0, which skips this check.
          if (file.exists() && (lastModifiedTime !=-1.0) && (lastModifiedTime < file.lastModified()))
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "File "
                + "lasModifiedTime is " + lastModifiedTime + "   file modified "
                + "time is "+ file.lastModified());
            logEvent("Info", "Token File has been modified ");
            // The return value is not checked here. If the read fails, KUBETOKEN keeps its old
            // value and lastModifiedTime is not updated, so the next pass tries again.
            setKubeToken();
          }
  		  }
  		  
        // cmonUtils.isTestOver returns 1 when the test run identified by strTestRun and
        // partitionID has ended.
        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          Utils.logErrorMsg(className, outToClient,"ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over"
                  + " = " + strTestRun + ", hence closing the monitor.");
          closeMonitor();
          return;
        }

    		// Failed cycles are counted and a success resets the count. For example, with
    		// maxRetryConnection 3, three failed cycles in a row close the monitor, but fail,
    		// fail, succeed, fail leaves the count at 1.
    		if (!printData())
    		{
          currRetry++;
          if (currRetry == maxRetryConnection)
          {
            Utils.logErrorMsg(className, outToClient,"ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry"
                    + " (" + currRetry + ") exceed maximum retry limit "
                    + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
            return;
          }
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
    		}
    		else
    			currRetry = 0;//resetting retry count

    		// In server mode, a closed heartbeat connection stops the monitor. In executor mode,
    		// the executor's own stop flag is checked instead.
    		if(server != null)
    		{
       		if(server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
       		{
           Utils.logErrorMsg(className, outToClient,"ERR_E294", "Unable to read heartbeat from NS", executor, cmonLog);
           cmonLog.debugLogAlways(className, "runOnce", "", "", "unable "
                  + "to read heartbeat from ns, so closing monitor");
           closeMonitor();
           return;
       	}
    		}
        else
        {
          if(executor != null)
          {
            if(executor.isMonitorOver())
            {
              Utils.logErrorMsg(className, outToClient,"ERR_E294", "Unable to read heartbeat from NS", executor, cmonLog);
              cmonLog.debugLogAlways(className, "runOnce", "", "", "unable to"
                      + " read heartbeat from ns, so closing monitor");
              closeMonitor();
              return;
            }
          }
        }       
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping"
                + " for = " + interval);
        // The pause between passes uses the inherited interval in milliseconds. The same value is
        // used for the token retry wait above.
        Thread.sleep(interval);
  		}
		}
	  catch (Exception e) 
	  {
      // This also catches InterruptedException from either sleep, so an interrupt closes the
      // monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
			closeMonitor();
		}
	}

	@Override
  public boolean parseOption(String[] args)
  {
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");
    try
    {
      genericRestConfig = new GenericRestConfiguration();
      // Getopt short-option string: a letter followed by ':' takes an argument, and 'D' and 'e'
      // take none. Options shared by all monitors are read first by parseMonitorGenericParam.
      commandOptionsAsString = "h:P:k:j:u:p:m:n:U:t:C:R:r:i:X:f:T:A:w:De";
      
      // A failure in the generic parameters stops parsing before any option specific to this
      // monitor is read.
      if (!parseMonitorGenericParam(args))
        return false;

      /*Flags to check if options are provided mutiple times*/
      boolean protocolSet = false;
      boolean hostSet = false;
      boolean portSet = false;
      boolean proxyHostSet = false;
      boolean proxyPortSet = false;
      boolean urlSet = false;
      boolean connTimeoutSet = false;
      boolean readTimeoutSet = false;
      boolean userSet = false;
      boolean pwdSet = false;
      boolean proxyUserSet = false;
      boolean proxyPwdSet = false;
      boolean tokenFileSet = false;
      boolean clusterSet = false;

      // Long names map to the same short letters, so "--host x" is handled exactly like "-h x".
      LongOpt[] longopts = new LongOpt[17];
      longopts[0] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[1] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[2] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[3] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[4] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longopts[5] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[6] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[7] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[8] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[9] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[10] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[11] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[12] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[13] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[14] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[15] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longopts[16] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      //@ suppress invalid option error on cnsole
      g.setOpterr(false);

      int option;
      String optionArg;

      while ((option = g.getopt()) != -1)
      {
        switch (option)
        {   
          case 'h':
            optionArg = getAndCheckOptArg(hostSet, option, g);
            genericRestConfig.setHost(optionArg);//set host
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the"
                    + " host  = " + genericRestConfig.getHost());
            hostSet = true;
            break;
          case 'p':
            optionArg = getAndCheckOptArg(pwdSet, option, g);
            genericRestConfig.setPassword(optionArg);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password.");
            pwdSet = true;
            break;
          case 't':
            optionArg = getAndCheckOptArg(protocolSet, option, g);
            connectionProtocol = optionArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Connection"
                    + " Protocol Type = " + connectionProtocol);
            protocolSet = true;
            break;
          case 'U':
            optionArg = getAndCheckOptArg(urlSet, option, g);
            Urlsuffix = optionArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting"
                    + " the URL Suffix = " + Urlsuffix);
            urlSet = true;
            break;
          case 'u':
            optionArg = getAndCheckOptArg(userSet, option, g);
            genericRestConfig.setUserName(optionArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                    + "the Username = " + genericRestConfig.getUserName());
            userSet = true;
            break;
          case 'P':
            optionArg = getAndCheckOptArg(portSet, option, g);
            // A non-numeric port is not caught here. The NumberFormatException reaches the outer
            // catch, which reports ERR_E270 and returns false.
            genericRestConfig.setPort(Integer.parseInt(optionArg));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                    + "the port  = " + genericRestConfig.getPort());
            portSet = true;
            break;
          // Only marks the password given with -p as encrypted; the password value itself is
          // stored unchanged here.
          case 'e':
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Encrypted Password.");
            break;
          case 'm':
            optionArg = getAndCheckOptArg(proxyUserSet, option, g);
            genericRestConfig.setProxyUser(optionArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                    + "the Proxy Username = " + genericRestConfig.getProxyUser());
            proxyUserSet = true;
            break;
          case 'n':
            optionArg = getAndCheckOptArg(proxyPwdSet, option, g);
            genericRestConfig.setProxyPassword(optionArg);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting "
                    + "the Proxy Password.");
            proxyPwdSet = true;
            break;
          case 'k':
            optionArg = getAndCheckOptArg(proxyHostSet, option, g);
            genericRestConfig.setProxyHost(optionArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                    + "the proxy Host  = " + genericRestConfig.getProxyHost());
            proxyHostSet = true;
            break;
          case 'j':
            optionArg = getAndCheckOptArg(proxyPortSet, option, g);              
            genericRestConfig.setProxyPort(Integer.parseInt(optionArg));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                    + "the Proxy port  = " + genericRestConfig.getProxyPort());
            proxyPortSet = true;
            break;
          case 'A':
            // AFlag serves both as the already-set flag for the repeat check and as the mode
            // switch read by runOnce.
            optionArg = getAndCheckOptArg(AFlag, option, g);
            ServiceAccPath = optionArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                    + "service account file path  = " + ServiceAccPath);
            AFlag = true;
            break;
          case 'f':
            optionArg = getAndCheckOptArg(tokenFileSet, option, g);
            kubeTokenPath = optionArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                    + "the Kubernetes token file path=" +  kubeTokenPath);
            tokenFileSet = true;
            break;
          case 'T':
             optionArg = getAndCheckOptArg(TFlag, option, g);
             KUBETOKEN = optionArg;
             // Marking the time as -1.0 stops runOnce from reloading the token file, so a literal
             // token is never replaced.
             lastModifiedTime = -1.0;
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                     + "the Kubernetes token.");
             TFlag = true;
             break;
          case 'w':
            optionArg = getAndCheckOptArg(clusterSet, option, g); 
            clusterName = optionArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting "
                     + "the cluster name =" + clusterName);
            clusterSet = true;
            break;
          case 'C':
          try
          {
          	optionArg = getAndCheckOptArg(connTimeoutSet, option, g);
          	// For example, "-C 10" gives 10000 ms. A non-numeric value is reported as ERR_E292 and
          	// makes parsing fail.
          	connect_timout = Integer.parseInt(optionArg) * 1000;
          	cmonLog.debugLogAlways(className, "parseOption", "", "", "Connect"
               + " Timeout = " + connect_timout);
          	connTimeoutSet = true;
          }
          catch (NumberFormatException e)
          {
          	Utils.logErrorMsg(className, outToClient, "ERR_E292", e.getMessage(), executor, cmonLog);
            cmonLog.errorLog(className, "parseOption", "", "","Exception occured = " + e);
            return false;
          }
          break;
          case 'R':
          try
          {
          	optionArg = getAndCheckOptArg(readTimeoutSet, option, g);
          	read_timout = Integer.parseInt(optionArg) * 1000;
          	cmonLog.debugLogAlways(className, "parseOption", "", "", "Read Timeout = " + read_timout);
          	readTimeoutSet = true;
          }
          catch(NumberFormatException e)
          {
        		Utils.logErrorMsg(className, outToClient, "ERR_E292", e.getMessage(), executor, cmonLog);
      	    cmonLog.errorLog(className, "parseOption", "", "","Exception occured = " + e);
      	    return false;
          }
          break;
          // Unknown options are logged and skipped rather than failing the parse.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid "
                    + "option = " + (char) g.getOptopt());
          break;
          default:
            break;
        }
      }

      // At most one token source is allowed. Any pair among -f, -T and -A is rejected, for example
      // -f together with -A.
      if ((tokenFileSet && TFlag) || (tokenFileSet && AFlag)||(TFlag && AFlag))
      {
      	Utils.logErrorMsg(className, outToClient,"ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
        usage("Applicable only for one kubetoken");
        return false;
      }

      // Host and URL suffix are the only options required by this monitor. Without them, printData
      // could not build a request.
      if (hostSet == false)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option -h <hostIP> is missing", executor, cmonLog);
        usage("Mandatory option -h <hostIP> is missing.");
        return false;
      }
      if (urlSet == false)
      {
      	Utils.logErrorMsg(className, outToClient, "ERR_E291", "Mandatory option -U <URL Suffix> is missing", executor, cmonLog);
      	usage("Mandatory option -U <URL Suffix> is missing.");
      	return false;
      }
    }
    catch (Exception e)
    {
    	Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in"
              + " parsing monitor argument= ", e);
      return false;
    }
    return true;
  }
	/**
	 * *It is function for printing data on client/Server
	 * @return
	 */
	private boolean printData()
	{
		cmonLog.debugLog(className, "printData", "", "", "Method Called.");
		// Sends one sample: either the index lines for every cron job, or nothing on failure. A
		// false return is what runOnce counts towards its retry limit.
		String deleteVector = "";
		
		String request = "";
		try 
		{
			if(genericRestConfig.getPort()>0)
				request = this.connectionProtocol + "://" + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/" + Urlsuffix;
			else
				request = this.connectionProtocol + "://" + genericRestConfig.getHost() + "/" + this.Urlsuffix;
			
			String response = sendRequestToServer(request);
			
			// When more than one sample is configured, the lines are framed by SAMPLE_BEGIN and
			// SAMPLE_END, and the finally block below sends the end marker.
			if(monParam != null && monParam.getNumSamples() > 1)
				sendData("SAMPLE_BEGIN\n");
			
			if(!(response.equals(null)) && !(response.equals("")))
			{ 
				HashMap<String, KubernetesCronJobModel> dataMap = getAndsetDataIntoModel(response);
				
				// A response that yields no usable cron job counts as a failed cycle.
				if(dataMap.size() > 0)
				{
					String sData = "";
					String metricKey = "";

					for (String keyName : dataMap.keySet()) 
					{
						metricKey = keyName;

						// A new key is announced as "index:key|success failed status". Later
						// samples send only "index|success failed status". For example, the first
						// key gets "0:K|..." and then "0|..." on every later cycle.
						if(indexResultMap.get(metricKey) == null)
						{
							indexResultMap.put(metricKey, vecSeqCount++);
							sData = indexResultMap.get(metricKey) + ":" + metricKey + "|"
									+ dataMap.get(metricKey).getSuccessCount() + " " 
									+ dataMap.get(metricKey).getFailedCount() + " "
									+ dataMap.get(metricKey).getStatus();
						}
						else
						{
							sData = indexResultMap.get(metricKey) + "|" 
									+ dataMap.get(metricKey).getSuccessCount() + " "
									+ dataMap.get(metricKey).getFailedCount() + " "
									+ dataMap.get(metricKey).getStatus();
						}
						
						try 
						{
							cmonLog.debugLog(className, "printData", "", "", "Vector data = " + sData);
							// One line per key. A failed send ends this sample early and returns
							// false, and the remaining keys are not sent.
							sendData(sData + "\n");

						} catch (Exception e) 
						{
							cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured"
									+ " in sending vector data. Exception = ", e);
							return false;
						}
					}
					
					//Processing for missing reading vector
					HashMap<String, String> sampleData = new HashMap<String, String>();

					// Only the key set of this sample matters here. Each key is stored with an
					// empty value so that the helper can compare it with indexResultMap.
					for (String keyName : dataMap.keySet()) 
					{
						sampleData.put(keyName, "");
					}

					// Whatever non-empty text the helper returns is sent as one extra line after
					// the data lines.
					deleteVector = cmonUtils.getDeleteVectorsFromSample(indexResultMap, sampleData);
					cmonLog.debugLog(className, "printData", "", "", "Delete Vector = " + deleteVector);
					if(deleteVector != null && deleteVector.toString() != "")
					{
						try
						{
							cmonLog.debugLog(className, "printData", "", "", "Delete vector data = " + deleteVector);
							sendData(deleteVector + "\n");
			
						} catch (Exception e)
						{
							cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured in"
									+" sending delete vector data. Exception = ", e);
							return false;
						}
					}		
				}
				else
					return false;
			}
			else
			{
				cmonLog.debugLogAlways(className, "printData", "", "", "No response "
						+ "found for the URL = " + request);
				return false;
			}
			
		} catch (Exception e)
		{
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured = ", e);
			return false;
    }
		finally
    {
      try
      {
        // The end marker is sent on every exit from the try when more than one sample is
        // configured, including the false returns, so each SAMPLE_BEGIN is closed.
        if(monParam != null && monParam.getNumSamples() > 1) 
          sendData("SAMPLE_END\n");
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured in SAMPLE_END = ", e);
      }
    }
		
		return true;
	}

	/**
	 * get and set data into model for every cron job
	 * @param json
	 * @return
	 */
	public HashMap<String, KubernetesCronJobModel> getAndsetDataIntoModel(String json)
	{
		// Turns the JSON body into a map from vector key to model. An item is skipped when it
		// lacks metadata.name, metadata.namespace or status. Any parse error returns null instead
		// of a map.
		cmonLog.debugLogAlways(className, "getAndsetDataIntoModel", "", "", "Method Called.");
		
		KubernetesCronJobModel objKubernetes = null;
		double succeeded;//to store succeeded count
		double failed;//to store failed count
		String vName = null;
		String key = null;
		String nameString;
		String nameSpace;//to store name space
		HashMap<String, KubernetesCronJobModel> dataModelMap = new HashMap<String, KubernetesCronJobModel>();
		
		try
		{
			// The body must be an object with an "items" array; each element is read as one job.
			JSONObject jsonObject_1 = getJSONObject(json);
			JSONArray itemsArray = (JSONArray)jsonObject_1.get("items");
			for(Iterator itItem = itemsArray.iterator(); itItem.hasNext();)
			{
				JSONObject eachItemObj = (JSONObject)itItem.next();
				JSONObject metaDataObj = (JSONObject)eachItemObj.get("metadata");
				
				if(metaDataObj.get("name") != null)
				{
					nameString = (String)metaDataObj.get("name");
					// The job name loses everything from its last '-', so "backup-27384950"
					// becomes "backup". All jobs spawned by one cron job therefore share one key,
					// and a later item in the list overwrites an earlier one in the map. A name
					// with no '-' is kept whole.
					int dashIndex = nameString.lastIndexOf('-');
					nameString = dashIndex >= 0 ? nameString.substring(0, dashIndex) : nameString;
					vName = nameString;
				}
				else
				{
					cmonLog.errorLog(className, "getAndSetDataIntoModel", "", "", "Name not found for cron job");
					continue;
				}
				
				if(metaDataObj.get("namespace") != null)
				{
					nameSpace = (String)metaDataObj.get("namespace");
				}
				else
				{
					cmonLog.errorLog(className, "getAndSetDataIntoModel", "", "", "NameSpace not found for cron job");
					continue;
				}
				
				JSONObject statusObj = (JSONObject)eachItemObj.get("status");
				if(statusObj == null)
				{
					cmonLog.errorLog(className, "getAndSetDataIntoModel", "", "", "Status not found for cron job");
					continue;
				}

				objKubernetes= new KubernetesCronJobModel();
				// json-simple yields whole numbers as Long, so the value goes through
				// String.valueOf before Double.parseDouble, and 3 becomes 3.0. A missing count
				// leaves the model's default.
				if(statusObj.get("succeeded") != null)
				{
					succeeded = Double.parseDouble(String.valueOf(statusObj.get("succeeded")));
					objKubernetes.setSuccessCount(succeeded);	
				}
				
				if(statusObj.get("failed") != null)
				{
					failed = Double.parseDouble(String.valueOf(statusObj.get("failed")));
					objKubernetes.setFailedCount(failed);	
				}				
				
				// With no conditions, the status is not set and keeps the model's default.
				JSONArray arrayObj = (JSONArray)statusObj.get("conditions");
				if(arrayObj == null || arrayObj.size() <= 0)
				{
				}
				else
				{
					// only the first condition decides the status
					JSONObject tempObj = null;
					for(Iterator iconditions = arrayObj.iterator(); iconditions.hasNext();)
					{
						tempObj = (JSONObject)iconditions.next();
						if(tempObj.get("type") != null)
						{
						  // Only the type is compared, ignoring case: "Failed" gives 0 and any
						  // other type gives 1. If the first condition has no type, the status
						  // stays unset, because the loop breaks anyway.
						  if(!String.valueOf(tempObj.get("type")).equalsIgnoreCase("Failed"))
						    objKubernetes.setStatus(1);
						  else
						    objKubernetes.setStatus(0); 
						}
						break;
					}
				}
				// The key is prefix, namespace and trimmed job name joined by strVectorSeparator.
				// For example, with no vectorPrefix, cluster "default", namespace "batch" and job
				// "report-28000000" give default, batch and report joined by that separator.
				if(vectorPrefix==null || vectorPrefix.equals(""))
				{
					key = clusterName + strVectorSeparator + nameSpace + strVectorSeparator + vName;
				}
				else
				{
					key = vectorPrefix + strVectorSeparator + nameSpace + strVectorSeparator + vName;
				}
				// Items that map to the same key overwrite each other, so only the last one in the
				// list is kept for that key.
				dataModelMap.put(key, objKubernetes);
			}
	 
		}
		catch (Exception e) 
		{
      Utils.logErrorMsg(className, outToClient, "ERR_E305", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndsetDataIntoModel", "", "", "Exception Occured in Json Parsing = ", e);
			// On any exception, the caller receives null rather than a partial map.
			return null;
		}	
		cmonLog.debugLog(className, "getAndSetDataIntoModel", "", "", "model data map = " + dataModelMap);
		return dataModelMap;
	}

	/**
	 * Sends the request to the given URL and returns the response body,
	 * or an empty string on failure
	 */
	@Override
	public String sendRequestToServer(String request)
	{
		cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called"
                + " for request = " + request);
			
		String inputBuffer = "";
		try 
		{
		    // This JDK system property is process-wide and lets HttpURLConnection send headers it
		    // would otherwise block.
		    System.setProperty("sun.net.http.allowRestrictedHeaders","true");
		    URL url = new URL(request);
		    URLConnection con = null;//Net URL connection
			
		    doSslHandshake();
		    
			// A proxy is used only when a proxy host is set. The proxy port comes from -j,
			// together with the -m and -n credentials.
			if (genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals("")) 
		    {
				// Authenticator.setDefault is process-wide; these proxy credentials are offered
				// only to a proxy that asks for authentication.
				Authenticator.setDefault(new Authenticator(){
					 @Override
					 public PasswordAuthentication getPasswordAuthentication() {	 
						 if (getRequestorType() != RequestorType.PROXY) return null;
						 return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
			    	}});
	
				//Proxy setup		
				con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
		    }
			else
				con = url.openConnection();
		
			// Values are in milliseconds, taken from -C and -R or the 30-second defaults.
			con.setConnectTimeout(this.connect_timout);//connectt timeout
			con.setReadTimeout(this.read_timout);//read timeout
		        

			// Basic auth is the Base64 form of "user:password"; for example, "admin" and "pw" give
			// "Basic YWRtaW46cHc=". The bytes come from the platform default charset.
			if (genericRestConfig.getUserName() != null && !genericRestConfig.getUserName().equals(""))
			{
        //Add username and password in Authorization header        
				byte[] userNamePassword = Base64.encodeBytesToBytes((genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword()).getBytes());
        String enCodedPass = new String(userNamePassword);
        con.setRequestProperty("Authorization", "Basic " + enCodedPass);//pass encoded user name and password in http header
			}
		        
		    // setRequestProperty replaces an existing value for the same header. So when a token
		    // is present, the Bearer header is sent and the Basic one is not.
		    if(KUBETOKEN != null)
		    {
		    	con.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);
			}
		     
		    con.setDoInput(true);//get response header
		    con.setUseCaches(false);//dont read this request or response from cash
		    
		    // A URL that does not open an HTTP connection, such as a file: URL, returns an empty
		    // body, which printData treats as no response.
		    if (!(con instanceof HttpURLConnection)) 
		    {
		    	return "";
		    }

			HttpURLConnection httpConn = (HttpURLConnection) con;
			
			httpConn.setInstanceFollowRedirects(true);
			
			httpConn.getHeaderField("Set-Cookie");
			httpConn.getHeaderField("Backend-Location");
			
			// getResponseCode sends the request. Any status other than 200, including other 2xx
			// codes, gives an empty string and a critical event.
			int responseStatus = httpConn.getResponseCode();
			
			if (responseStatus != 200) 
			{
			  cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseStatus);
				logEvent("Critical", "bad Response code :" + responseStatus + " from URL:" + request);
				return "";
			}
			
	        InputStream is = con.getInputStream();//get response
	        try
	        {
	        
	        // The body is read in 1024-byte chunks, and each chunk is decoded with the platform
	        // default charset before it is appended.
	        byte [] b  = new byte[1024];
	     
	        int ch = 0;
	        StringBuffer sb = new StringBuffer("");
	        
	        while ((ch = is.read(b)) != -1)
	        {
	        	sb.append(new String(b, 0, ch));
	        }
	        inputBuffer = sb.toString();
	        }
	        finally
	        {
	          is.close();//close the input stream
	        }
		}
		catch (MalformedURLException ex) 
		{
			// MalformedURLException is a subclass of IOException, so this clause has to stay above
			// the IOException clause.
			Utils.logErrorMsg(className, outToClient, "ERR_E290", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", ex);
			logEvent("Critical", "MalformedURLException :" + request);
			return "";
		}
		catch (IOException ex) 
		{
			Utils.logErrorMsg(className, outToClient, "ERR_E300", ex.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "sendRequestToServer", "", "", "Could Not Make connection to the "
                      + "given [URL = " + request + ", Connection Timeout = " + this.connect_timout + ", " 
                      + "Read Timeout = " + this.read_timout + "]");
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception -", ex);
			return "";
		} 
		catch (Exception ex) 
		{
			Utils.logErrorMsg(className, outToClient, "ERR_E301", ex.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ex);
			
      logEvent("Critical", "Unable to establish connection to the url :" + request);
			return "";
		} 
		return inputBuffer; 
	}
	
	/**
   * Read token from the token file and set to kubetoken
   * @return
   */
  private boolean setKubeToken()
  {
    // Reads the token file into KUBETOKEN and records its modification time. It returns false if
    // the file is missing or cannot be read, and KUBETOKEN is then left unchanged.
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
  	try
  	{
  		File file=new File(kubeTokenPath);

  		if (!(file.exists()))
  			return false;

      StringBuffer contents = new StringBuffer();
      InputStream fis = new FileInputStream(file);
      
      try
      {
        // The file is read one byte at a time while available() reports bytes left, and each byte
        // is cast straight to a char.
        while (fis.available() > 0)
        {
          char c = (char) fis.read();
          // Every newline byte is dropped, not only a trailing one, so a token file that ends with
          // "\n" gives the token without it.
          if (c == '\n')
          {
            cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line "
                + "found in token, hence skipping this line.");
            continue;
          }
          contents.append(c);
        }
        // The timestamp is stored only after the whole file has been read, so a failed read is
        // tried again on a later pass.
        lastModifiedTime =file.lastModified();
      } 
      catch (Exception e)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E295", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception"
                + " in read file ", e);
        return false;
      } 
      finally
      {
        // The stream is closed on both the success and the failure path.
        fis.close();
      }
      KUBETOKEN = contents.toString();
      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed.");
    }
  	catch (Exception e) 
  	{
  		Utils.logErrorMsg(className, outToClient, "ERR_E132", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception"
              + " in getting kube token ", e);
  		return false;
  	}
  	return true;
  }
  
   /**
   * Main Method for Testing
   * @param args
   */
  public static void main(String[] args)
  {
  	// Standalone run: options come from the command line and output goes to standard output. The
  	// isFromMain flag is set so that inherited code can tell this run apart from a server or
  	// executor run.
  	cm_kubernetes_cron_job_stats_ex objCronjob = new cm_kubernetes_cron_job_stats_ex();
    objCronjob.outToClient = new DataOutputStream(System.out);
    objCronjob.isFromMain = true;
    
    if(objCronjob.parseOption(args))
    	objCronjob.runOnce();
    else
    	objCronjob.closeMonitor();
  }
}
