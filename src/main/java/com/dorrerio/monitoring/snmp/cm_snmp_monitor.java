/*
 * Polls SNMP devices for metrics on a fixed interval and streams the samples to the client output.
 * The constructors copy shared discovery settings into static SnmpDiscoveryProducer fields.
 * parseOption fills an SnmpProperties from command-line style arguments, and it must run before
 * runOnce, which reads those properties. runOnce turns the Gson-parsed OID configuration into one
 * OID array, then loops: it collects explicit host IPs plus the hosts the shared producer
 * discovered for each subnet, and it caches one SnmpConInfo (target and PDU) per host. Each cycle
 * it runs an SnmpMetricFetcher per host on a thread pool, sends delete-vector data, and sleeps for
 * what is left of the interval. The fetchers receive this monitor, so seqMap, currVecMap and
 * sendDataToNDC are shared across pool threads.
 */
package com.dorrerio.monitoring.snmp;

import com.google.gson.Gson;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

import org.snmp4j.PDU;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class cm_snmp_monitor extends cm_generic_monitor implements SnmpConstant
{
  /**
   * Source tag passed to every cmonLog call in this class.
   */
  public static final String className = "cm_snmp_monitor";
  /**
   * Raw JSON OID configuration, taken from monParam in the constructors or from the -Y option;
   * parsed once in runOnce and then set to null.
   */
  private String monJsonConfiguration;
  private SnmpOIDConfiguration snmpConfig;
  private MonParameters monParam = null;
  private SnmpProperties properties;

  /**
   * Created lazily in the first cycle that has hosts, sized from properties.getMaxThreadPool(),
   * and shut down in runOnce's finally block.
   */
  private ExecutorService networkDeviceExecutor = null;
  public int seqId = 0;
  /**
   * Concurrent maps because fetcher tasks holding this monitor run on pool threads. After each
   * cycle, seqMap is compared with currVecMap to find vectors that no longer report.
   */
  public Map<String, Integer> seqMap = new ConcurrentHashMap<String, Integer>();
  public Map<String, String> currVecMap = new ConcurrentHashMap<String, String>();
  
  //contains target information, we need to add oid and pdu for each oid only once
  public Map<String, SnmpConInfo> discoverHostVsInfoMap = new ConcurrentHashMap<String, SnmpConInfo>();
  
  /**
   * Set at the top of each polling cycle and used to subtract processing time from the sleep
   * interval.
   */
  private long startTime = -1;

  /**
   * It will be used to set SNMP Thread pool 
   * @param helper
   */
  private void setSNMPThreadPool(ServerAgentHelper helper)
  {
    // A non-null helper wins. Otherwise the system property is read, then the environment
    // variable, and both are independent ifs, so the environment value overrides the property when
    // both are set. A non-numeric value falls back to 5 threads.
    try
    {
      if (helper != null)
        SnmpDiscoveryProducer.threadPoolSize = helper.getSNMPThreadPool();
      else
      {
        if (System.getProperty("SNMP_THREAD_POOL") != null)
        {
          SnmpDiscoveryProducer.threadPoolSize = Integer.parseInt(System.getProperty("SNMP_THREAD_POOL"));
        }
        if (System.getenv("SNMP_THREAD_POOL") != null)
        {
          SnmpDiscoveryProducer.threadPoolSize = Integer.parseInt(System.getenv("SNMP_THREAD_POOL"));
        }
      }
        
    }
    catch (NumberFormatException ne)
    {
      SnmpDiscoveryProducer.threadPoolSize = 5;
      cmonLog.stackTraceLog(className, "setTicks", "", "", "Setting SNMP thread pool to default value = " + SnmpDiscoveryProducer.threadPoolSize, ne);
    }
  }
  public int getSNMPThreadPool()
  {
    // Reads the static producer field, so all monitors in the JVM see the same value.
    return SnmpDiscoveryProducer.threadPoolSize;
  }

  /**
   * It will be used to set the SNMP Discovery Timer
   * @param helper
   */
  private void setSNMPDiscoveryTime(ServerAgentHelper helper)
  {
    // Precedence is helper, then system property, then environment variable; the else-if chain
    // lets the property win over the environment here. If no source is set, the producer's
    // existing value is kept, and a non-numeric value resets it to 300000 ms.
    try
    {
      if (helper != null)
        SnmpDiscoveryProducer.discoveryTime = helper.getSNMPDiscoveryTime();
      else if (System.getProperty("SNMP_DISCOVERY_TIME") != null)
      {
        SnmpDiscoveryProducer.discoveryTime = Integer.parseInt(System.getProperty("SNMP_DISCOVERY_TIME"));
      }
      else if (System.getenv("SNMP_DISCOVERY_TIME") != null)
        SnmpDiscoveryProducer.discoveryTime = Integer.parseInt(System.getenv("SNMP_DISCOVERY_TIME"));
    }
    catch (NumberFormatException ne)
    {
      SnmpDiscoveryProducer.discoveryTime = 300000;
      cmonLog.stackTraceLog(className, "getSNMPDiscoveryTime", "", "", "Setting discovery Time to default value = " + SnmpDiscoveryProducer.discoveryTime, ne);
    }
  }
  
  private void setNDURL(ServerAgentHelper helper)
  {
    try
    {
      // Defaults to "0", so network discovery stays disabled unless some source supplies a value
      // that parses to 1: "1" enables it, while "0" or "2" disable it. The ND URL takes the
      // property before the environment variable. A non-numeric or null value throws
      // NumberFormatException, leaving the discovery flag as it was.
      String str = "0";
      if (helper != null) 
      {
        SnmpDiscoveryProducer.ndURL = helper.getNDUIURL();
        str = helper.isSnmpNetworkDiscovery();
      } 
      else 
      {
        if (System.getProperty("ND_UI_URL") != null) 
        {
          SnmpDiscoveryProducer.ndURL = System.getProperty("ND_UI_URL");
        } else if (System.getenv("ND_UI_URL") != null) 
        {
          SnmpDiscoveryProducer.ndURL = System.getenv("ND_UI_URL");
        }

        if (System.getProperty("SNMP_NETWORK_TOPO") != null) 
        {
          str = System.getProperty("SNMP_NETWORK_TOPO");
        } 
        else if (System.getenv("SNMP_NETWORK_TOPO") != null) 
        {
          str = System.getenv("SNMP_NETWORK_TOPO");
        }
      }
      if (Integer.parseInt(str) == 1) 
      {
        SnmpDiscoveryProducer.isNetworkDiscoveryEnabled = true;
      } 
      else 
      {
        SnmpDiscoveryProducer.isNetworkDiscoveryEnabled = false;
      }
    }
    catch (NumberFormatException ne) 
    {
      cmonLog.stackTraceLog(className, "getSNMPDiscoveryTime", "", "", "Setting discovery Time to default value = " + SnmpDiscoveryProducer.discoveryTime, ne);
    }
  }

  public int getSNMPDiscoveryTime()
  {
    return SnmpDiscoveryProducer.discoveryTime;
  }

  /**
   * Settings come from the executor's helper. configureLogsAndParam runs first so cmonLog is
   * configured before the setters might log. The JSON is copied into monJsonConfiguration before
   * monParam.clearMonConfig() is called.
   */
  public cm_snmp_monitor(MonitorExecutor executor)
  {
    super();
    debugLogfileName = "cm_snmp_stats_debug";
    errorLogfileName = "cm_snmp_stats_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(monParam);
    setSNMPThreadPool(executor.getServerAgentHelper());
    setSNMPDiscoveryTime(executor.getServerAgentHelper());
    setNDURL(executor.getServerAgentHelper());
    monJsonConfiguration = monParam.getMonConfig();
    monParam.clearMonConfig();
  }

  /**
   * No helper is available on this path, so the setters receive null and read system properties
   * and environment variables instead.
   */
  public cm_snmp_monitor(Server server)
  {
    debugLogfileName = "cm_snmp_stats_debug";
    errorLogfileName = "cm_snmp_stats_error";
    this.server = server;

    monParam = server.monParameters;
    configureLogsAndParam(monParam);
    
    setSNMPThreadPool(null);
    
    setSNMPDiscoveryTime(null);
    
    setNDURL(null);
    
    monJsonConfiguration = monParam.getMonConfig();
    monParam.clearMonConfig();
  }

  /**
   * Used by main. monParam stays null, so runOnce keeps looping only because main sets isFromMain.
   */
  public cm_snmp_monitor()
  {
    debugLogfileName = "cm_snmp_stats_debug";
    errorLogfileName = "cm_snmp_stats_error";

    configureLogsAndParam(null);
  }

  public SnmpOIDConfiguration getSnmpConfig()
  {
    return snmpConfig;
  }

  public void setSnmpConfig(SnmpOIDConfiguration snmpConfig)
  {
    this.snmpConfig = snmpConfig;
  }
  
  public int getSeqId()
  {
    return seqId;
  }

  public void setSeqId(int seqId)
  {
    this.seqId = seqId;
  }

  public Map<String, Integer> getSeqMap()
  {
    return seqMap;
  }

  public void setSeqMap(Map<String, Integer> seqMap)
  {
    this.seqMap = seqMap;
  }

  public Map<String, String> getCurrVecMap()
  {
    return currVecMap;
  }

  public void setCurrVecMap(Map<String, String> currVecMap)
  {
    this.currVecMap = currVecMap;
  }

  @Override 
  public void startMonitor()
  {
    String cmdArgs = null;
    String methodName = "startMonitor";
    try
    {
      // With isFromMain false, the runOnce loop ends only when monParam reports an interruption.
      isFromMain = false;

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

      if (server != null) 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, methodName, "", "", "Method called args from Server.java =" + server.monParameters.cmdArgs);
        
        this.outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      } 
      else 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, methodName, "", "", "Method called from MonitorExecutor = " + executor.getMonParameters().cmdArgs);

        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      // Arguments come from the Server when one is set, otherwise from the executor. A parse
      // failure logs a critical event and closes the monitor instead of polling.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) runOnce();
      else 
      {
        logEvent("Critical", "Error in parsing monitor arguments [ " + cmdArgs + " ]");
        closeMonitor((byte) 0);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in start monitor", e);
      closeMonitor((byte) 0);
    }
  }

  @Override
  public void usage(String message)
  {
    cmonLog.errorLog(className, "usage", "", "", message);
    logEvent("Critical", "Error: Usage - cm_snmp_monitor [-h/--  < host>]");
    logEvent("Critical", "Error:" + message);
    closeMonitor();
  }

  /**
   * Returns true whenever Gson does not throw; a Gson exception propagates to runOnce's catch
   * block.
   */
  private boolean parseAndValidateConfiguration()
  {
    cmonLog.debugLogAlways(className, "parseAndValidateConfiguration", "", "", " method called ");
    Gson gson = new Gson();
    snmpConfig = gson.fromJson(monJsonConfiguration, SnmpOIDConfiguration.class);
    if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLogAlways(className, "parseAndValidateConfiguration", "", "", " method called  snmpConfig = " + snmpConfig);
    return true;
  }

  /**
   * Builds one OID array in a fixed order: all metrics, then subjects, then tags. Each entry is
   * marked with mode 0, 1 or 2 to record its category. With 3 metrics, 2 subjects and no tags, the
   * array has 5 slots: indices 0-2 are metric OIDs and 3-4 are subject OIDs. getMetrics() is not
   * null-checked, unlike subjects and tags.
   */
  private void fillOIDSArray()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, "fillOIDSArray", "", "", "Method Called.");

    int numOfOids = snmpConfig.getMetrics().size();

    if (snmpConfig.getSubjects() != null) numOfOids += snmpConfig.getSubjects().size();
    if (snmpConfig.getTags() != null) numOfOids += snmpConfig.getTags().size();

    // Now create the array of OID's
    OID[] targetOids = new OID[numOfOids];

    int count = 0;

    // Add metrics OIDs to be queried
    for(int i = 0; i < snmpConfig.getMetrics().size(); i++)
    {
      snmpConfig.getMetrics().get(i).setMode(0);
      targetOids[count++] = new OID(snmpConfig.getMetrics().get(i).getOID());
    }

    // Add Subjects OIDs to be queried
    if (snmpConfig.getSubjects() != null)
    {
      for(int i = 0; i < snmpConfig.getSubjects().size(); i++)
      {
        snmpConfig.getSubjects().get(i).setMode(1);
        targetOids[count++] = new OID(snmpConfig.getSubjects().get(i).getOID());
      }
    
    }

    // Add Tags OIDs to be queried
    if (snmpConfig.getTags() != null)
    {
      for(int i = 0; i < snmpConfig.getTags().size(); i++)
      {
        snmpConfig.getTags().get(i).setMode(2);
        targetOids[count++] = new OID(snmpConfig.getTags().get(i).getOID());
      }
    }

    // Stored in properties so every host's PDU is built from the same OID list.
    properties.setOids(targetOids);
  }

  @Override
  public void runOnce()
  {
    List<SnmpMetricFetcher> list = null;
    List<String> hostList = null;
    SnmpDiscoveryProducer producer = null;
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");

      if (!parseAndValidateConfiguration())
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E296", "Monitor Configuration is wrong", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Configurations is Null");
        closeMonitor((byte) 0);
        return;
      }

      // The JSON is no longer needed once snmpConfig holds the parsed form.
      monJsonConfiguration = null;
      networkDeviceExecutor = null;
      
      //create oid array to pass target to fetch metrics
      fillOIDSArray();
      
      list = new ArrayList<SnmpMetricFetcher> ();
      // The producer is a shared instance. Each subnet from -n is registered once, before the
      // loop, so its discovery can feed getHostListByNetwork; the finally block deregisters them.
      producer = SnmpDiscoveryProducer.getInstance(cmonLog);
      
      //Register this monitor as consumer of the discovery process for each network address
      if (properties.getNetworkAddr() != null)
      {
        for (String networkAddress:properties.getNetworkAddr())
        {
          producer.registerConsumer(networkAddress, properties, this, cmonLog, cmonUtils);
        }
      }
      
      //target Ip set i.e. final list of host and devices which we can use to fetch metrics
      hostList = new ArrayList<String>();
      
      // Runs until the monitor parameters report an interruption; in standalone mode, isFromMain
      // keeps it running.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        startTime = System.currentTimeMillis();
      
        // isTestOver returning 1 causes closeMonitor to be called.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);

          closeMonitor((byte) 0);
        }
        
        // Per-cycle state is rebuilt from scratch. currVecMap is filled during this cycle and
        // compared with seqMap after all fetchers finish.
        currVecMap.clear();
        hostList.clear();
        list.clear();
        
        //If user provide list of IP, then add to ip set 
        if (properties.getIpAddressSet() != null)
          hostList.addAll(properties.getIpAddressSet());
        
        // If user provide network addresses, then add to ip set of hosts
        if (properties.getNetworkAddr() != null)
        {
          for (String network:properties.getNetworkAddr())
          {
            //add list of discover hosts/devices for particular subnet
            hostList.addAll(producer.getHostListByNetwork(network));
          }
        }
        
        if(hostList.size() > 0)
        {
          for (String host:hostList)
          {
            // Connection info is built only the first time a host appears and is then reused from
            // discoverHostVsInfoMap, keeping its target, PDU and transport across cycles. Entries
            // are never removed here; their transports are closed in the finally block.
            if (discoverHostVsInfoMap.get(host) == null)
            {
              SnmpConInfo info = new SnmpConInfo(cmonLog, properties, host, String.valueOf(properties.getPort()));
              info.createAndSetConnectionInfo();
              info.getTarget().setAddress(GenericAddress.parse(String.format("udp:%s/%s", host, properties.getPort())));
              
              info.setHostName();
              
              // The serial number is fetched only for the "interface" stats type.
              if(properties.getStatsType().equals("interface"))
                info.setSerialNum();
              
              // The flag guarantees that OID bindings are added to the PDU once, so they are not
              // duplicated.
              if (!info.isOidAdded())
              {
                //set pdu
                for(int i = 0; i < properties.getOids().length; i++)
                {
                  info.getPdu().add(new VariableBinding(properties.getOids()[i]));
                }
                info.setOidAdded(true);
              }
              
              // A configured table switches the PDU to GETBULK; otherwise a plain GET is used.
              if (snmpConfig.getTable() != null)
              {
                info.getPdu().setType(PDU.GETBULK);
              }
              else
              {
                info.getPdu().setType(PDU.GET);
              }
              //update info in discoverHostVsInfoMap so that we can reuse it in next cycle
              discoverHostVsInfoMap.put(host, info);
            }
            
            // A new fetcher is created each cycle, but it shares the cached SnmpConInfo for its
            // host.
            list.add(new SnmpMetricFetcher(this, properties, discoverHostVsInfoMap.get(host), cmonLog, outToClient, executor));
          }
          
          // The pool size is fixed when the pool is first created; a later change to maxThreadPool
          // has no effect on it.
          if (networkDeviceExecutor == null)
            networkDeviceExecutor = Executors.newFixedThreadPool(properties.getMaxThreadPool());
        
          // invokeAll blocks until every fetcher finishes, so the delete-vector check below sees
          // currVecMap as filled by the whole cycle.
          List<Future<Boolean>> futureList = networkDeviceExecutor.invokeAll(list);

          // A false result or an exception from one host is only logged; the other hosts and the
          // cycle carry on.
          for (int i = 0; i < futureList.size(); i++)
          {
            Boolean isDataFetched = null;
            try
            {
              Future<Boolean> future = futureList.get(i);
              if (future != null && !future.get())
                cmonLog.errorLog(className, "runOnce", "", "", "Error in feching data");
            }
            catch (Exception e)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in feching data := ");
            }
          }

          // Vectors that are in seqMap but did not report this cycle produce a delete message. An
          // empty string means nothing is sent.
          String vectorData = cmonUtils.getDeleteVectorsFromSample(seqMap, currVecMap);
          if (!vectorData.equals(""))
          {
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + vectorData);
            sendData(vectorData);
          }
        }
        else
        {
          if (cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className, "runOnce", "", "", "No host/Device discover. So going to continue...");
        }
        
        // With interval 60000 and 12500 ms of processing, the sleep is 47500 ms. At 61000 ms of
        // processing, the result is -1000, which is below 1, so the next cycle starts at once
        // without sleeping. If diff is 0, the full interval is slept.
        long diff = System.currentTimeMillis() - startTime;

        long sleepInterval = this.interval;
        if (diff > 0)
        {
          sleepInterval = this.interval - diff;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + "ms, sleep interval = " + sleepInterval + "ms");
          if(sleepInterval < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + "ms is more than or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepInterval + " millisecond.");
        Thread.sleep(sleepInterval);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in run once := ", e);
    }
    finally
    {
      // Cleanup runs on both normal and exceptional exit: the pool is shut down, every cached
      // transport is closed, and each subnet is deregistered from the shared producer.
      if (networkDeviceExecutor != null)
      {
        cmonLog.debugLog(className, "runOnce", "", "", "Going to close executor service.");
        networkDeviceExecutor.shutdown();
      }
      
      for (Map.Entry<String, SnmpConInfo> entry : discoverHostVsInfoMap.entrySet())
      {
        entry.getValue().closeTransport();
      }
      
      if(producer != null && properties.getNetworkAddr() != null)
      {
        for (String networkAddress:properties.getNetworkAddr())
        {
          producer.deregisterConsumer(networkAddress, this);
        }
      }
    }
  }
  
  /**
   * Synchronized method to send data to NDC i.e. forward vector data
   * @param data
   * @throws Exception
   */
  public synchronized void sendDataToNDC(String data) throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendDataToNDC", "", "", "method called ");
    sendData(data);
  }

  @Override
  public boolean parseOption(String args[])
  {
    if(cmonLog.debugLevel > CmonLog.DEBUG)
       cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

    // A fresh SnmpProperties is created on every call, so earlier options do not carry over.
    properties = new SnmpProperties();

    Getopt g = null;
    try
    {
      int c;
      // Each flag records that its option has been seen and is passed to getAndCheckOptArg
      // together with the option.
      boolean isPort = false;
      boolean isNetworkAddr = false;
      boolean isCommunity = false;
      boolean isVersion = false;
      boolean isProtocol = false;
      boolean isMonConfig = false;
      boolean isUserName = false;
      boolean isAuthPassphrase = false;
      boolean isPrivPassphrase = false;
      boolean isPrivProtocol = false;
      boolean isAuthProtocol = false;
      boolean isSecurityLevel = false;
      boolean debugLevel = false;
      boolean interval = false;
      boolean isEnterprise = false;
      boolean pool = false;
      boolean timeout = false;
      boolean statsType = false;
      boolean mergeHosts = false;

      LongOpt[] longopts = new LongOpt[21];

      longopts[0] = new LongOpt("timeout", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("community", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[3] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[4] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[6] = new LongOpt("networkaddr", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[7] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
      longopts[8] = new LongOpt("username", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[9] = new LongOpt("authpassphrase", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[10] = new LongOpt("privpassphrase", LongOpt.REQUIRED_ARGUMENT, null, 'e');
      longopts[11] = new LongOpt("privprotocol", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[12] = new LongOpt("authprotocol", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[13] = new LongOpt("securitylevel", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[14] = new LongOpt("debuglevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[15] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[16] = new LongOpt("enterprise", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[17] = new LongOpt("maxPoolSize", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[18] = new LongOpt("isDeviceIPPartOfSubject", LongOpt.NO_ARGUMENT, null, 'H');
      longopts[19] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[20] = new LongOpt("mergeHostName", LongOpt.REQUIRED_ARGUMENT, null, 'M');

      // The short-option string has no 't', so timeout can only be given as --timeout. -D and -H
      // take no argument.
      g = new Getopt("cm_snmp_monitor", args, "p:c:v:u:n:Y:U:b:e:f:g:s:S:l:i:m:d:M:P:DH", longopts);
      g.setOpterr(false); // We'll do our own error handling

      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
        case 'Y':
          // The value arrives URL-encoded and is decoded here. It replaces any JSON taken from
          // monParam in the constructor.
          this.monJsonConfiguration = URLDecoder.decode(getAndCheckOptArg(isMonConfig, c, g));
          isMonConfig = true;
          break;
        case 'd':
        {
          // The level is parsed as an int and then as a byte. A value outside -128..127 throws
          // NumberFormatException, which the catch block below turns into a false return.
          int optIntVal = Integer.parseInt(getAndCheckOptArg(debugLevel, c, g));
          cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(optIntVal)));
          debugLevel = true;
          break;
        }
        case 'D':
          cmonConfig.addConfigParam("debugFlag", "on");
          break;
        case 'c':
          properties.setCommunity(getAndCheckOptArg(isCommunity, c, g));
          isCommunity = true;
          break;
        case 'p':
          properties.setPort(Integer.parseInt(getAndCheckOptArg(isPort, c, g)));
          isPort = true;
          break;
        case 'v':
          properties.setVersion(Integer.parseInt(getAndCheckOptArg(isVersion, c, g)));
          isVersion = true;
          break;
        case 'u':
          properties.setProtocol(getAndCheckOptArg(isProtocol, c, g));
          isProtocol = true;
          break;
        case 't':
          properties.setTimeOut(Integer.parseInt(getAndCheckOptArg(timeout, c, g)));
          timeout = true;
          break;
        case 'n':
          String[] networkArr = getAndCheckOptArg(isNetworkAddr, c, g).split(",");
          for (int i = 0; i < networkArr.length; i++)
          {
            if (!networkArr[i].contains("/"))
            {
              properties.addIpAddressInSet(networkArr[i]); // it is a device/host
            }
            else
            {
              properties.addNetworkAddr(networkArr[i]);
            }
          }
          isNetworkAddr = true;
          break;
        case 'b':
          // Passphrases are passed through cmonUtils.decryptText before they are stored.
          properties.setAuthpassphrase(cmonUtils.decryptText(getAndCheckOptArg(isAuthPassphrase, c, g)));
          isAuthPassphrase = true;
          break;
        case 'U':
          properties.setUsername(getAndCheckOptArg(isUserName, c, g));
          isUserName = true;
          break;
        case 'e':
          properties.setPrivpassphrase((cmonUtils.decryptText(getAndCheckOptArg(isPrivPassphrase, c, g))));
          isPrivPassphrase = true;
          break;
        case 'f':
          properties.setPrivprotocol(getAndCheckOptArg(isPrivProtocol, c, g));
          isPrivProtocol = true;
          break;
        case 'g':
          properties.setAuthprotocol(getAndCheckOptArg(isAuthProtocol, c, g));
          isAuthProtocol = true;
          break;
        case 's':
          properties.setSecuritylevel(getAndCheckOptArg(isSecurityLevel, c, g));
          isSecurityLevel = true;
          break;
        case 'i':
          String monInterval = getAndCheckOptArg(interval, c, g);
          this.interval = cmonUtils.ValidateInterval(monInterval);
          interval = true;
          break;
        case 'P':
          properties.setEnterprisename(getAndCheckOptArg(isEnterprise, c, g));
          isEnterprise = true;
          break;
        case 'm':
          properties.setMaxThreadPool(Integer.parseInt(getAndCheckOptArg(pool, c, g)));
          // Values below 1 become 5, so "-m 0" yields a pool of 5 threads.
          if (properties.getMaxThreadPool() < 1) properties.setMaxThreadPool(5);
          pool = true;
          break;
        case 'H':
          // -H can only turn this flag off; no option turns it back on.
          properties.setDeviceIPPartOfSubject(false);
          break;
        case 'S':
          properties.setStatsType(getAndCheckOptArg(statsType, c, g));
          statsType = true;
          break;
        case 'M':
          properties.setMergeHostIp(Integer.parseInt(getAndCheckOptArg(mergeHosts, c, g)));
          mergeHosts = true;
          break;
        // Because opterr is off, unknown options come back as '?'. They are logged only above
        // TRACE level and otherwise skipped.
        case '?':
          if (cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          break;
        }
       }

      if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "parseOption", "", "", "Input information " + properties.toString());

      // Without -n there are no hosts or subnets to poll, so usage logs the error and closes the
      // monitor.
      if (!isNetworkAddr) usage("Options [-n/--networkaddr <Network Address>] is mandatory monitor parameter]");
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing option = ", e);
      closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Standalone entry point that writes samples to stdout. isFromMain keeps runOnce looping even
   * though monParam is null.
   */
  public static void main(String args[])
  {
    cm_snmp_monitor ss = new cm_snmp_monitor();

    ss.isFromMain = true;

    ss.outToClient = new DataOutputStream(System.out);

    ss.parseOption(args);

    ss.runOnce();
  }
}
