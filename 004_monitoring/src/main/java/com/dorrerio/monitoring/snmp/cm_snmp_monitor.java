/*
 * Polls network devices over SNMP and reports their metrics. parseOption turns the command-line
 * arguments into a fresh SnmpProperties, covering hosts, networks, ports, credentials and stats
 * type. runOnce parses the JSON metric configuration, builds one ordered OID array, and then
 * repeats a cycle until the test is over. Each cycle merges the fixed host:port targets with the
 * hosts that the shared SnmpDiscoveryProducer reports for each registered network. It reuses or
 * creates one SnmpConInfo per target, runs one SnmpMetricFetcher per target on a thread pool, and
 * then sends delete-vector data. parseOption must run before runOnce, because properties is
 * created there; startMonitor calls them in that order.
 */
package com.dorrerio.monitoring.snmp;

import com.google.gson.Gson;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Constructors copy thread pool size, discovery time, discovery UI URL, the topology flag and the
 * device limit into static fields of SnmpDiscoveryProducer, so these values are shared by every
 * monitor in the JVM.
 */
public class cm_snmp_monitor extends cm_generic_monitor implements SnmpConstant
{
  /**
   * Used as the source tag in every log call and as the thread-name source for the fetch pool.
   */
  public static final String className = "cm_snmp_monitor";
  /**
   * Raw JSON metric configuration, taken from the monitor parameters or from -Y; runOnce sets it
   * to null once it has been parsed into snmpConfig.
   */
  private String monJsonConfiguration;
  private SnmpOIDConfiguration snmpConfig;
  /**
   * Replaced with a new instance on every parseOption call; it stays null until then, and runOnce
   * dereferences it without a check.
   */
  private SnmpProperties properties;
  /**
   * Created lazily in the first cycle that has targets, so its size is fixed by that cycle; shut
   * down and cleared in runOnce's finally block.
   */
  private ExecutorService networkDeviceExecutor = null;
  
  public int seqId = 0;
  /**
   * Passed with currVecMap to cmonUtils.getDeleteVectorsFromSample at the end of each cycle; a
   * non-empty result is sent as subject data.
   */
  public Map<String, Integer> seqMap = new ConcurrentHashMap<>();
  
  /**
   * Cleared by runOnce at the start of every cycle; the fetchers receive this monitor and run on
   * pool threads, so the map must tolerate concurrent access.
   */
  public Map<String, String> currVecMap = new ConcurrentHashMap<>();
  
  /**
   * Keyed by the "host:port" target string; the SnmpConInfo and its transport are reused across
   * cycles until markDelete finds the entry flagged as deleted.
   */
  public Map<String, SnmpConInfo> discoverHostVsInfoMap = new ConcurrentHashMap<>();
  
  /**
   * Wall-clock start of the current cycle; sleepForInterval uses it so that each cycle begins one
   * interval after the previous one began.
   */
  private long startTime = -1;
  /**
   * Filled by -o pairs and by -C, -E, -T and -A under the fixed keys Country, State, City and
   * Area; fillOIDSArray looks it up by subject name.
   */
  private Map<String, String> optionsMap = new HashMap<>();
    
  /**
   * Agent-side constructor: it passes a null helper to the setters, so tuning comes only from JVM
   * system properties or environment variables.
   */
  public cm_snmp_monitor(Server server) 
  {
     debugLogfileName = "cm_snmp_stats_debug";
     errorLogfileName = "cm_snmp_stats_error";
    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(newMonParam);
    
    setSNMPThreadPool(null);
    setSNMPDiscoveryTime(null);
    setNDURL(null);
    
    // The configuration is copied out before clearMonConfig, because the parameter object no
    // longer holds it after that call.
    monJsonConfiguration = newMonParam.getMonConfig();
    newMonParam.clearMonConfig();
    //Setting up the max number of devices that can be monitored
    String devices = server.testRunMgr.getLicenseByKeyword(newMonParam.getTestRun(),newMonParam.getMonPartitionID()+"","NumberOfNetworkDevices");
    
    // A non-numeric license value throws NumberFormatException out of the constructor; when the
    // keyword is absent, the static limit keeps its previous value.
    if(devices != null)
      SnmpDiscoveryProducer.maxDeviceLimit = Integer.parseInt(devices);
    outToClient = server.outTOClient;
  }
  
  /**
   * Executor-side constructor: tuning values come from the executor's ServerAgentHelper instead of
   * properties or the environment.
   */
  public cm_snmp_monitor(MonitorExecutor monitorExecutor) 
  { 
    debugLogfileName = "cm_snmp_stats_debug";
    errorLogfileName = "cm_snmp_stats_error";

    this.executor = monitorExecutor;

    newMonParam = executor.getMonParameters();
    configureLogsAndParam(newMonParam);
    
    setSNMPThreadPool(monitorExecutor.getServerAgentHelper());
    setSNMPDiscoveryTime(monitorExecutor.getServerAgentHelper());
    setNDURL(monitorExecutor.getServerAgentHelper());
    
    monJsonConfiguration = newMonParam.getMonConfig();
    newMonParam.clearMonConfig();
    
    //Setting up the max number of devices that can be monitored
    String devices = monitorExecutor.getTestRunMgr().getLicenseByKeyword(newMonParam.getTestRun(),newMonParam.getMonPartitionID()+"","NumberOfNetworkDevices");
    
    if(devices != null)
      SnmpDiscoveryProducer.maxDeviceLimit = Integer.parseInt(devices);
  }
  
  /**
   * With a helper, the helper's value wins. Without one, the system property is read first and
   * then the environment variable, so the environment wins when both are set: property 8 and env 3
   * give 3. When neither is set, the previous static value stays.
   */
  private void setSNMPThreadPool(ServerAgentHelper serverAgentHelper)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setSNMPThreadPool", "", "", new StringBuilder(" method called ").toString());
    
    try
    {
      if(serverAgentHelper != null)
      {
        SnmpDiscoveryProducer.threadPoolSize = serverAgentHelper.getSNMPThreadPool();
      }
      else
      {
        //check agent env is set or not
        if(System.getProperty("SNMP_THREAD_POOL") != null)
        {
          SnmpDiscoveryProducer.threadPoolSize = Integer.parseInt(System.getProperty("SNMP_THREAD_POOL"));
        }
        
        if(System.getenv("SNMP_THREAD_POOL") != null)
        {
          SnmpDiscoveryProducer.threadPoolSize = Integer.parseInt(System.getenv("SNMP_THREAD_POOL"));
        } 
      }   
    }
    catch (NumberFormatException ex)
    {
      //we are setting the default thread pool size
      SnmpDiscoveryProducer.threadPoolSize = 5;
      
      cmonLog.stackTraceLog(className, "setTicks", "", "","Setting SNMP thread pool to default value = "+ SnmpDiscoveryProducer.threadPoolSize, ex);
    }       
  }
  
 public Map<String, String> getOptionsMap() {
        return optionsMap;
    }

    public void setOptionsMap(Map<String, String> optionsMap) {
        this.optionsMap = optionsMap;
    }
  
  public int getSNMPThreadPool()
  {
    return SnmpDiscoveryProducer.threadPoolSize;
  }
  
  /**
   * Unlike the thread pool setter, this uses else-if, so the system property wins over the
   * environment variable when both are present. A parse failure falls back to 300000.
   */
  private void setSNMPDiscoveryTime(ServerAgentHelper serverAgentHelper)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setSNMPDiscoveryTime", "", "", new StringBuilder(" method called ").toString());
    try
    {
      if(serverAgentHelper != null)
      {
        SnmpDiscoveryProducer.discoveryTime = serverAgentHelper.getSNMPDiscoveryTime();
      }
      else
      {
        if (System.getProperty("SNMP_DISCOVERY_TIME") != null)
          SnmpDiscoveryProducer.discoveryTime = Integer.parseInt(System.getProperty("SNMP_DISCOVERY_TIME"));
        else if(System.getenv("SNMP_DISCOVERY_TIME") != null)
          SnmpDiscoveryProducer.discoveryTime = Integer.parseInt(System.getenv("SNMP_DISCOVERY_TIME"));
      }   
    }
    catch (NumberFormatException ex)
    {
      //we are setting the default discovery time
      SnmpDiscoveryProducer.discoveryTime = 300000;
      
      cmonLog.stackTraceLog(className, "getSNMPDiscoveryTime", "", "","Setting discovery Time to default value = "+ SnmpDiscoveryProducer.discoveryTime, ex);
    }       
  }

  
  /**
   * Network discovery is enabled only when the flag parses to exactly 1: "1" enables it, while
   * "0", "2" or an unset flag (default "0") disable it. A non-numeric flag throws before the
   * boolean is assigned, so it keeps its old value while ndURL is already updated.
   */
  private void setNDURL(ServerAgentHelper serverAgentHelper)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setNDURL", "", "", new StringBuilder(" method called ").toString());
    try
    {
      String isNetworkDiscovery = "0";
        
      if(serverAgentHelper != null)
      {
        SnmpDiscoveryProducer.ndURL = serverAgentHelper.getNDUIURL();
        isNetworkDiscovery = serverAgentHelper.isSnmpNetworkDiscovery();
      }
      else
      {
        if (System.getProperty("ND_UI_URL") != null)
          SnmpDiscoveryProducer.ndURL = System.getProperty("ND_UI_URL");
        else if(System.getenv("ND_UI_URL") != null)
          SnmpDiscoveryProducer.ndURL = System.getenv("ND_UI_URL");
        
        if (System.getProperty("SNMP_NETWORK_TOPO") != null)
          isNetworkDiscovery = System.getProperty("SNMP_NETWORK_TOPO");
        else if(System.getenv("SNMP_NETWORK_TOPO") != null)
          isNetworkDiscovery = System.getenv("SNMP_NETWORK_TOPO");
      }
      
      if(Integer.parseInt(isNetworkDiscovery) == 1)
        SnmpDiscoveryProducer.isNetworkDiscoveryEnabled = true;
      else
        SnmpDiscoveryProducer.isNetworkDiscoveryEnabled = false;
    }
    catch (NumberFormatException ex)
    {
      cmonLog.stackTraceLog(className, "getSNMPDiscoveryTime", "", "","Setting discovery Time to default value = "+ SnmpDiscoveryProducer.discoveryTime, ex);
    }       
  }
  
  public int getSNMPDiscoveryTime()
  {
    return SnmpDiscoveryProducer.discoveryTime;
  }
 
  /**
   * Used by main. It has no server or executor and does not touch the SnmpDiscoveryProducer
   * statics, so those keep whatever values they already hold.
   */
  public cm_snmp_monitor()
  {
     debugLogfileName = "cm_snmp_stats_debug";
     errorLogfileName = "cm_snmp_stats_error";
    configureLogsAndParam(null);
  }

  public SnmpOIDConfiguration getSnmpConfig() {
      return snmpConfig;
  }

  public void setSnmpConfig(SnmpOIDConfiguration snmpConfig) {
      this.snmpConfig = snmpConfig;
  }

  public int getSeqId() {
      return seqId;
  }

  public void setSeqId(int seqId) {
      this.seqId = seqId;
  }

  public Map<String, Integer> getSeqMap() {
      return seqMap;
  }

  public void setSeqMap(Map<String, Integer> seqMap) {
      this.seqMap = seqMap;
  }

  public Map<String, String> getCurrVecMap() {
      return currVecMap;
  }

  public void setCurrVecMap(Map<String, String> currVecMap) {
      this.currVecMap = currVecMap;
  }
  
  
  
  
  /**
   * The monitor's command string is split into an argv-style array and parsed; polling starts only
   * if parsing succeeds. Any exception that escapes runOnce is reported as ERR_E309 and closes the
   * monitor.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
      {
        runOnce();
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor((byte)0);
    }
  }

  /**
   * Reports the message as ERR_PARSE and closes the monitor; parseOption returns false right after
   * calling this.
   */
  @Override
  public void usage(String error)
  {
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", error, executor, cmonLog);
    closeMonitor((byte)0);
  }
  
  /**
   * Turns monJsonConfiguration into snmpConfig with Gson. Every failure, including a null
   * configuration, is rethrown as a RuntimeException that carries the original exception text;
   * runOnce reports it as ERR_E320.
   */
  private void parseAndValidateConfiguration() throws Exception
  {
    try
    { 
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseAndValidateConfiguration", "", "", new StringBuilder(" method called ").toString());
      
      if (monJsonConfiguration != null)
      {
        Gson gson = new Gson();
        snmpConfig = gson.fromJson(monJsonConfiguration, SnmpOIDConfiguration.class);
      }
      else
      {
        throw new RuntimeException("Exception in Validating Configuration Json because Mon Json Configuration is Empty");
      }
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseAndValidateConfiguration", "", "", new StringBuilder(" method called  snmpConfig = ").append(snmpConfig).toString());
    }
    catch(Exception e)
    {
      throw new RuntimeException("Exception in Validating Configuration Json, "+e);
    }
  }
  
  /**
   * Builds the OID list in a fixed order: metrics (mode 0), then subjects (mode 1), then tags
   * (mode 2). Every host's PDU is bound in this same order. Example: 3 metrics, 2 subjects of
   * which one has OID "-1", and 1 tag give count 5. The metrics list has no null check, so a
   * configuration without metrics ends in the wrapped RuntimeException.
   */
  private void fillOIDSArray() throws Exception
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "fillOIDSArray", "", "", "Method Called.");
      
      ArrayList<OID> oidsArrayList = new ArrayList<OID>();
      int count = 0;
      
      for(int i=0;i<snmpConfig.getMetrics().size();i++)
      {
        snmpConfig.getMetrics().get(i).setMode(0);
        oidsArrayList.add(new OID(snmpConfig.getMetrics().get(i).getOID()));
        count++;
      }
    
      //below for loop added for filling subjects OID
      if(snmpConfig.getSubjects() != null)
      {
        for(int i=0;i<snmpConfig.getSubjects().size();i++)
        {
          snmpConfig.getSubjects().get(i).setMode(1);
          //-1 and -2 OIDs are not fetched from the device
          if(!snmpConfig.getSubjects().get(i).getOID().equals("-1")  && !snmpConfig.getSubjects().get(i).getOID().equals("-2"))
          {
            oidsArrayList.add(new OID(snmpConfig.getSubjects().get(i).getOID()));
            count++;
        }
          // The default value comes from the -o/-C/-E/-T/-A options under the subject's name.
          // Names equal to HOST or DEVICE (any case) are forced to those upper-case literals
          // instead. A subject that matches neither keeps its existing default value.
          String tier = optionsMap.get(snmpConfig.getSubjects().get(i).getName());
          if( snmpConfig.getSubjects().get(i).getName() != null )
          {
            if(snmpConfig.getSubjects().get(i).getName().equalsIgnoreCase("HOST") )
              tier = "HOST";
            else if(snmpConfig.getSubjects().get(i).getName().equalsIgnoreCase("DEVICE"))
              tier ="DEVICE";
              
          }
          if( tier != null)
            snmpConfig.getSubjects().get(i).setDefVal(tier);
        }
      }
      if(snmpConfig.getTags() != null)
      {
        for(int i=0;i<snmpConfig.getTags().size();i++)
        {
          snmpConfig.getTags().get(i).setMode(2);
          oidsArrayList.add(new OID(snmpConfig.getTags().get(i).getOID()));
          count++;
        }
      }
      // count is incremented exactly once per list addition, so the array is filled completely by
      // the copy below.
      OID[] oids = new OID[count];
      
      for(int i=0;i<oidsArrayList.size();i++)
      {
        oids[i] = oidsArrayList.get(i);
      }
      
      properties.setOids(oids);
    }
    catch(Exception e)
    {
      throw new RuntimeException("Got Error in filling Oids Array,"+e);
    }
  }
  
  
  /**
   * Closes the transport before removing the entry, so a dropped target does not keep its
   * connection open. Removal goes through the iterator so that iteration continues correctly.
   */
  private void markDelete ()
  {
    for (Iterator<Map.Entry<String, SnmpConInfo>> it = discoverHostVsInfoMap.entrySet().iterator(); it.hasNext(); )
    { 
        Map.Entry<String, SnmpConInfo> entry = it.next();
        if( entry.getValue().isDeleted() )
        {
            entry.getValue().closeTransport();
            it.remove();
        }
    }
  }
  
  /**
   * The setup failures (configuration and OID array) close the monitor at once. After that, the
   * loop runs until isTestOver; an exception inside the loop ends polling, and the finally block
   * always releases the pool, the transports and the discovery registrations.
   */
  @Override
  public void runOnce()
  {
    SnmpDiscoveryProducer snmpDiscoveryProducer = null;
    try 
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
      
      parseAndValidateConfiguration();
      // The JSON text is no longer needed once snmpConfig holds the parsed form.
      monJsonConfiguration = null;//for clear memory
      networkDeviceExecutor = null;
      fillOIDSArray();
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
      closeMonitor((byte)0);
      return;
    }

    try 
    {
      Set<String> memIPWithPort = new HashSet<>();
      List<Callable<Boolean>> memSnmpConRequestsInfos = new ArrayList<>();

      // A single producer instance is shared. Each network entry, already in "network:port" form
      // from parseOption, is registered once here and deregistered in the finally block.
      snmpDiscoveryProducer = SnmpDiscoveryProducer.getInstance(cmonLog);
      
      if(properties.getNetworkAddr() != null)
      {
        for(String netWorkAddr: properties.getNetworkAddr())
        {
          snmpDiscoveryProducer.registerConsumer(netWorkAddr, properties, this, cmonLog, cmonUtils);
        }
      }
            
      while (!isTestOver())
      {
        startTime = System.currentTimeMillis();
        
        // Per-cycle collections are reset so that only targets and vectors seen in this cycle
        // count.
        currVecMap.clear();
        memIPWithPort.clear();
        memSnmpConRequestsInfos.clear();
        
        if(properties.getIpAddressSet() != null)
          memIPWithPort.addAll(properties.getIpAddressSet());
        
        if(properties.getNetworkAddr() != null)
        {
          for(String network: properties.getNetworkAddr())
          {
            // Discovered hosts are expected in the same "host:port" form as the fixed IPs, since
            // each key is split on ':' below.
            Set<String> deviceDiscoveryIP = snmpDiscoveryProducer.getHostListByNetwork(network);
            memIPWithPort.addAll(deviceDiscoveryIP);
          }
        }
        
        // Flagged entries are purged before the target loop, so a host that is still listed gets a
        // new SnmpConInfo in the same cycle.
        markDelete ();
        
        if(memIPWithPort.size() > 0)
        {
            String ips[];
          for(String ip : memIPWithPort)
          {
              if (discoverHostVsInfoMap.get(ip) == null)
              {
                // A key of the form host:port splits into ips[0] as the host and ips[1] as the
                // port. That pair also forms the snmp4j address string "udp:host/port".
                ips  = ip.split("\\:");
                SnmpConInfo info = new SnmpConInfo(cmonLog, properties, ip.split("\\:")[0], ips[1]);
                
                info.createAndSetConnectionInfo();
                info.getTarget().setAddress(GenericAddress.parse(String.format("udp:%s/%s",ips[0],ips[1])));
                info.setHostName();
                
                if(properties.getStatsType().equals("interface"))
                {
                  info.setSerialNum();
                }
                // Variable bindings are added only once per connection, so reusing an SnmpConInfo
                // across cycles does not grow its PDU.
                if (!info.isOidAdded())
                {
                  for (int j = 0; j < properties.getOids().length; j++)
                    info.getPdu().add(new VariableBinding(properties.getOids()[j]));
                  info.setOidAdded(true);
                }
                  
                // A table in the configuration switches the PDU to GETBULK; otherwise a plain GET
                // is used.
                if(snmpConfig.getTable() != null){//bulk PDU needs SNMP v2c or v3 enabled on the device
                  info.getPdu().setType(org.snmp4j.PDU.GETBULK); 
                }
                else
                  info.getPdu().setType(org.snmp4j.PDU.GET);
                discoverHostVsInfoMap.put(ip, info);
              }
              // Every target in the current list is explicitly un-flagged, and a new fetcher task
              // is built for it in each cycle.
              discoverHostVsInfoMap.get(ip).setDeleted (false);
              memSnmpConRequestsInfos.add(new SnmpMetricFetcher(this, properties, discoverHostVsInfoMap.get(ip), cmonLog, outToClient, executor));
          }
          
          //creating executor service for metic fetch
          if(networkDeviceExecutor == null)
          {
            // Pool size is min(targets in the first busy cycle, maxThreadPool). For example, 3
            // targets with a max of 10 give 3 threads, and later cycles with more targets queue on
            // those 3 threads.
            networkDeviceExecutor = Executors.newFixedThreadPool(Math.min(memSnmpConRequestsInfos.size(), properties.getMaxThreadPool()), new NamedThreadFactory(className));
          }
          
          // invokeAll blocks until every fetcher has finished, so a cycle lasts at least as long
          // as its slowest device.
          List<Future<Boolean>> results = networkDeviceExecutor.invokeAll(memSnmpConRequestsInfos);

          Future<Boolean> f = null;
          // A false result or a failed task is only logged, so one bad device does not stop the
          // others or the cycle.
          for(int i=0;i<results.size();i++)
          {
            try
            {
              f = results.get(i);
              if(f != null && !f.get())
                cmonLog.errorLog(className, "runOnce", "", "", "Error in feching data");
            } 
            catch (Exception e)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in feching data := ");
            }
          }
          // Runs only in cycles that had targets; an empty string means nothing is to be reported
          // as deleted.
          String deletedVectors = cmonUtils.getDeleteVectorsFromSample(seqMap, currVecMap);
          if (!deletedVectors.equals ("")){
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deletedVectors);
        
              sendDataWithSubject(deletedVectors);
          }
        }
        else
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "No host/Device discover. So going to continue...");
        }
        
        // Runs in both branches, so a cycle with no hosts still waits a full interval before
        // polling again.
        sleepForInterval(startTime, interval);
      }
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
    } finally {
    // The pool is shut down without waiting for running tasks, then every cached transport is
    // closed and each network is deregistered from the producer.
    if(networkDeviceExecutor != null)
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Going to close executor service.");
      networkDeviceExecutor.shutdown();
      networkDeviceExecutor = null;
    }
    for (Map.Entry<String, SnmpConInfo> entry : discoverHostVsInfoMap.entrySet())
    {
        entry.getValue().closeTransport();
    }
    if(snmpDiscoveryProducer != null && properties.getNetworkAddr() != null)
    {
      for(String netWorkAddr: properties.getNetworkAddr())
      {
        snmpDiscoveryProducer.deregisterConsumer(netWorkAddr, this);
      }
    }
  }
  }
  /**
   * Synchronized on the monitor, so callers on different pool threads send one message at a time.
   * The flag selects the with-subject or plain send path.
   */
  public synchronized void sendDataToNDC(String data, boolean sendWithSubject) throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendDataToNDC", "", "", "method called ");
    
    if (sendWithSubject)
      sendDataWithSubject(data);
    else
      sendData(data);
  }

  
  /**
   * Each option's value is read through getAndCheckOptArg together with that option's seen-flag.
   * Hosts and networks are combined with every port only after all options have been read, so -n
   * and -p may come in any order. Any exception is reported as ERR_E270, closes the monitor and
   * makes the method return false.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    if(cmonLog.debugLevel > CmonLog.DEBUG)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    
    //Fresh properties holding the IP and network address lists
    properties = new SnmpProperties();
    
    try
    {
      boolean isEnterprise = false;
      boolean isDebugLevelSet = false;
      boolean isIntervalSet = false;
      boolean isNetworkAddr = false;
      boolean isMaxPoolSizeSet = false;
      boolean isPort = false; 
      boolean isMonConfig = false;
      boolean isProtocol = false;
      boolean isVersion = false;
      boolean isCommunity =  false;
      boolean isTimeOut = false;
      boolean isUserName = false;
      boolean isSecurityLevel = false;
      boolean isAuthprotocol = false;
      boolean isAuthPassPhrase = false;
      boolean isPrivpassPhrase = false;
      boolean isPrivprotocol = false;
      boolean isStatsType = false;
      boolean isOther = false;
      boolean isCountry = false;
      boolean isState = false;
      boolean isCity = false;
      boolean isArea = false;
      boolean isReplace = false;
 
      LongOpt[] longOpts = new LongOpt[27];
      longOpts[0] = new LongOpt("timeout",LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOpts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[2] = new LongOpt("community", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longOpts[3] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longOpts[4] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOpts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[6] = new LongOpt("networkaddr", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      
      longOpts[7] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
      longOpts[8] = new LongOpt("username", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOpts[9] = new LongOpt("authpassphrase", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longOpts[10] = new LongOpt("privpassphrase", LongOpt.REQUIRED_ARGUMENT, null, 'e');
      longOpts[11] = new LongOpt("privprotocol", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOpts[12] = new LongOpt("authprotocol", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longOpts[13] = new LongOpt("securitylevel", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOpts[14] = new LongOpt("debuglevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longOpts[15] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[16] = new LongOpt("enterprise", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOpts[17] = new LongOpt("maxPoolSize", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longOpts[18] = new LongOpt("isDeviceIPPartOfSubject", LongOpt.NO_ARGUMENT, null, 'H');
      longOpts[19] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longOpts[20] = new LongOpt("other", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longOpts[21] = new LongOpt("country", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOpts[22] = new LongOpt("state", LongOpt.REQUIRED_ARGUMENT, null, 'E');
      longOpts[23] = new LongOpt("city", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOpts[24] = new LongOpt("area", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longOpts[25] = new LongOpt("includePort", LongOpt.NO_ARGUMENT, null, 'I');
      longOpts[26] = new LongOpt("replace", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      
      Getopt g = new Getopt ("cm_snmp_monitor", args, "p:c:v:u:n:Y:U:b:e:f:g:s:S:l:i:m:d:P:o:C:E:T:R:A:DHI", longOpts);
      // Getopt prints no messages of its own; unknown options come back as '?' and are skipped
      // below.
      g.setOpterr(false);  //for handling errors by its own
      
      int argc;
      String optarg;

      while ((argc = g.getopt()) != -1)
      {
      
        switch (argc)
        {
          case 'i':
            optarg = getAndCheckOptArg(isIntervalSet, argc, g);
            interval = cmonUtils.ValidateInterval(optarg);
            isIntervalSet = true;
           break;
              
          case 'd':
            // The level passes through Byte.parseByte, so values outside -128..127 throw and end
            // parsing with ERR_E270.
            int debugLevel = Integer.parseInt(getAndCheckOptArg(isDebugLevelSet, argc, g));
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLevel)));
            isDebugLevelSet = true;
            break;
            
          case 'Y':
            // The -Y value arrives URL-encoded; this overrides any configuration taken from the
            // monitor parameters.
            monJsonConfiguration = URLDecoder.decode(getAndCheckOptArg(isMonConfig, argc, g));
            isMonConfig = true;
            break;
              
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            break;
            
          case 'H':
            // The mere presence of -H or -I sets the corresponding property to false; these
            // options take no value.
            properties.setDeviceIPPartOfSubject(false);
            break;
            
          case 'I':
            properties.setIncludePort(false);
            break;
              
          // The value is a comma list; entries containing '/' are kept as networks for discovery
          // and all others as single IPs. For example, "h1,net/24" gives one IP and one network.
          case 'n':
            String networkaddress = getAndCheckOptArg(isNetworkAddr, argc, g);
            String[] networkaddrs = networkaddress.split(",");
            for (int j = 0; j < networkaddrs.length; j++) 
            {
              if (!networkaddrs[j].contains("/")) //if ip address
                properties.addIpAddressInSet(networkaddrs[j]);
              else //otherwise network address
                properties.addNetworkAddr(networkaddrs[j]);
            }
            isNetworkAddr = true;
            break;
            
          case 'm':
            optarg = getAndCheckOptArg(isMaxPoolSizeSet, argc, g);
            // Non-numeric input throws, while values below 1 are replaced by 5, so the fetch pool
            // always gets at least one thread.
            properties.setMaxThreadPool(Integer.parseInt(optarg));
            if(properties.getMaxThreadPool() < 1)
              properties.setMaxThreadPool(5);
            isMaxPoolSizeSet = true;
            break;
            
          case 'P':
            optarg = getAndCheckOptArg(isEnterprise, argc, g);
            properties.setEnterprisename(optarg);
            isEnterprise = true;
            break;
            
          case 'p':
            optarg = getAndCheckOptArg(isPort, argc, g);
            validateMultiplePort(optarg);
            isPort = true;
            break;
            
          case 'v':
            optarg = getAndCheckOptArg(isVersion, argc, g);
            properties.setVersion(Integer.parseInt(optarg));
            isVersion = true;
            break;
            
          case 'u':
            optarg = getAndCheckOptArg(isProtocol, argc, g);
            properties.setProtocol(optarg);
            isProtocol = true;
            break;
            
          case 'c':
            optarg = getAndCheckOptArg(isCommunity, argc, g);
            properties.setCommunity(optarg);
            isCommunity = true;
            break;
            
         case 't':      
            optarg = getAndCheckOptArg(isTimeOut, argc, g);
            properties.setTimeOut(Integer.parseInt(optarg));
            isTimeOut = true;
            break;
            
          case 'U':      
            optarg = getAndCheckOptArg(isUserName, argc, g);
            properties.setUsername(optarg);
            isUserName = true;
            break;          
          case 's':      
            optarg = getAndCheckOptArg(isSecurityLevel, argc, g);
            properties.setSecuritylevel(optarg);
            isSecurityLevel = true;
            break;
            
          case 'g':      
            optarg = getAndCheckOptArg(isAuthprotocol, argc, g);
            properties.setAuthprotocol(optarg);
            isAuthprotocol = true;
            break;            
              
          case 'b':      
            optarg = getAndCheckOptArg(isAuthPassPhrase, argc, g);
            // Both passphrases are passed through cmonUtils.decryptText before they are stored.
            properties.setAuthpassphrase(cmonUtils.decryptText(optarg));
            isAuthPassPhrase = true;
            break;
            
          case 'e':      
            optarg = getAndCheckOptArg(isPrivpassPhrase, argc, g);
            properties.setPrivpassphrase(cmonUtils.decryptText(optarg));
            isPrivpassPhrase = true;
            break;
            
          case 'f':      
            optarg = getAndCheckOptArg(isPrivprotocol, argc, g);
            properties.setPrivprotocol(optarg);
            isPrivprotocol = true;
            break;

         case 'S':
            optarg = getAndCheckOptArg(isStatsType, argc, g);
            properties.setStatsType(optarg);
            isStatsType = true;
            break;
            
         case 'o':
            optarg = getAndCheckOptArg(isOther, argc, g);
            isOther = false;
            String[] otherArr = optarg.split(",");
            // Expects "key=value" pairs separated by commas; a pair that does not split into
            // exactly two parts on '=' is skipped silently, and each value is decoded before it is
            // stored.
            for(String pair : otherArr){
                String[] kvPair = pair.split("=");
                if(kvPair.length == 2){
                    String key = kvPair[0].trim();
                    String value = cmonUtils.decode(kvPair[1].trim()); // Decoding values as it is encoded in controller
                    optionsMap.put(key, value);
                }
            }
            break;
            
            case 'C':
            optarg = getAndCheckOptArg(isCountry, argc, g);
            optionsMap.put("Country", optarg);
            break;
            
            case 'E':
           optarg = getAndCheckOptArg(isState, argc, g);
           optionsMap.put("State", optarg);
            break;
            
            case 'T':
            optarg = getAndCheckOptArg(isCity, argc, g);
            optionsMap.put("City", optarg);
            break;
            
           case 'A':
            optarg = getAndCheckOptArg(isArea, argc, g);
            optionsMap.put("Area", optarg);
            break;
            
           case 'R':
            optarg = getAndCheckOptArg(isReplace, argc, g);
            parseReplaceArgs(optarg);
            break;
            
          // Unknown options are only logged at trace level and never fail parsing.
          case '?':
            if(cmonLog.debugLevel > CmonLog.TRACE)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          default:   
        }
      }
      
      //Pair every IP with each configured port
      if(properties.getIpAddressSet() != null && properties.getIpAddressSet().size() > 0)
      {
        // A copy is iterated while the original set is refilled. With IPs {A, B} and ports {161,
        // 1161}, the set becomes A:161, A:1161, B:161 and B:1161.
        Set<String> memSnmpConRequestsInfos = new HashSet<>(properties.getIpAddressSet());
      
        properties.getIpAddressSet().clear();

        for (String ipaddr : memSnmpConRequestsInfos)
        {
          for (String port : properties.getPorts().keySet())
          {
            properties.addIpAddressInSet(ipaddr + ":" +  port);
          }
        }
      }
      
      // Networks get the same combination with each port, and the resulting "network:port" strings
      // are what runOnce registers with the producer.
      if(properties.getNetworkAddr() != null && properties.getNetworkAddr().size() > 0)
      {
        Set<String> memNetworkList = new HashSet<String>(properties.getNetworkAddr());
      
        properties.getNetworkAddr().clear();
        for (String netWorkAddr : memNetworkList)
        {
          for (String port : properties.getPorts().keySet())
          {
            properties.addNetworkAddr(netWorkAddr+ ":" + port);
          }

        }
      }
      if(cmonLog.debugLevel > CmonLog.DEBUG)
      {
        cmonLog.debugLog( className, "parseOption", "", "", "Input information " + properties.toString());
      }
      // Both -n and -p are mandatory; usage reports the missing one and closes the monitor.
      if(!isNetworkAddr)
      {
        usage("Options [-n/--networkaddr <Network Address>] is mandatory monitor parameter]");
        return false;
      }
      if(!isPort)
      {
        usage("Options [-p/--port <port>] is mandatory monitor parameter]");
        return false;
      }
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing option = ", ex);
      closeMonitor();
      return false;
    }

    return true;
  }
  
  /**
   * Decodes and trims the whole list, then splits it on commas; empty entries such as the middle
   * of "161,,162" are skipped. "161(interface)" gives port 161 with stats type interface, and
   * "161()" gives a null stats type. An entry without ')' is parsed as a whole, so "161(x" throws.
   * Entries are not trimmed one by one, so " 162" fails the numeric check.
   */
  public void validateMultiplePort(String ports)throws Exception
  {
    if(ports == null || ports.isEmpty())
      throw new Exception("Port List is empty/null");
      
    try
    {
      ports = cmonUtils.decode(ports);
      ports = ports.trim();

      String[] arrMultipleport = ports.split(",");
      
      for(String portEntry: arrMultipleport)
      {
        String netdeviceport = portEntry;
        String portStatsType = null;

        if(netdeviceport.isEmpty())
          continue;
        // an entry may carry a stats type, e.g. port(statsType)
        int openParenIndex = portEntry.indexOf("(");
        if (openParenIndex != -1) 
        {
          int closeParenIndex = portEntry.indexOf(")", openParenIndex);
          if (closeParenIndex != -1) 
          {
            netdeviceport = portEntry.substring(0, openParenIndex);
            portStatsType = portEntry.substring(openParenIndex + 1, closeParenIndex).isEmpty() ? null : portEntry.substring(openParenIndex + 1, closeParenIndex);
          }
        }
        
        // The parsed value is discarded; the port is stored as the original string.
        Integer.parseInt(netdeviceport); // validates that the port is numeric
        properties.setPorts(netdeviceport, portStatsType);
      }
      
      // A list made only of empty entries ends here with an exception, because no port was stored.
      if(properties.getPorts() == null || properties.getPorts().size() == 0)
        throw new Exception("Port is empty/null");
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }
   
  /**
   * Standalone entry point: output goes to stdout, and polling starts only if the arguments parse.
   */
  public static void main(String[] args) 
  {
     cm_snmp_monitor netdevice = new cm_snmp_monitor();
     netdevice.outToClient = new DataOutputStream(System.out);
     if(netdevice.parseOption(args))
       netdevice.runOnce();
  }
}
