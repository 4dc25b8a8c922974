/*
 * Runs periodic SNMP discovery over registered subnets and posts what it finds to a REST server.
 * Consumers register a network through registerConsumer, and all consumers of one network share a
 * single SnmpConInfo. A background thread started by getInstance walks every address SubnetUtils
 * lists for each network and hands each address to a fixed thread pool. Each pool task queries
 * sysName, sysDescr and sysObjectID and, when network discovery is enabled, the MAC, IP and
 * interface tables, adding per-interface records to discoveryInfoList. Once every task of a round
 * ends, updateDiscoveryInfoInMongo gets a token and posts the list, and the thread sleeps for
 * discoveryTime; the static isRunning flag and discoveryThread let deregisterConsumer stop the
 * loop and getInstance start it again.
 */
package com.dorrerio.monitoring.snmp;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.apache.commons.net.util.SubnetUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/*This class is responsible for device discovery in each network
 * */

public class SnmpDiscoveryProducer extends cm_http_monitor_ex implements Runnable
{
  private static final String className = "SnmpDiscoveryProducer";
        /**
         * Number of address tasks of the current round not yet finished; a new counter is made
         * each round, and run polls it to know when to post.
         */
        AtomicInteger threadCountAtomicNumber;
  private static SnmpDiscoveryProducer discoveryProducer;
  /**
   * Keys must be CIDR strings, because run passes each key to the SubnetUtils constructor to list
   * the addresses to probe.
   */
  private Map<String, SnmpConInfo> discoveryNetworkMap = new ConcurrentHashMap<String, SnmpConInfo>();//Map of networks with network key point to target pdu, transport info
  private static boolean isRunning = true;//Flag to start per network discovery thread and stop after all consumers are deregistered
  private CmonLog cmonLog;//logging
  private static Object lock = new Object();//Lock object for creating the singleton instance
  private static Thread discoveryThread;//Current run thread, null when none is alive in the loop
  /**
   * Read only when run creates its pool, capped at 100 there, so a change takes effect only for a
   * newly started run thread.
   */
  public static int threadPoolSize = 5;

  //TODO: we can put this in seconds if needed scenario
  public static int discoveryTime = 300000; //5 minutes
  /**
   * When false, a device only gets sysName and its reachability recorded, and no entry reaches
   * discoveryInfoList, so nothing is posted.
   */
  public static boolean isNetworkDiscoveryEnabled = true;
  //TODO: Read these values from snmp.conf file instead of hardcoding it
  public static String ndURL = "https://10.10.50.3:4431";
  public static String ndUser = "guest";
  public static String ndPwd = "guest";

  /**
   * Both arrays stay null until getInstance calls setDiscoveryArray, which happens before the
   * first thread starts.
   */
  private static OID[] arrDisInterfaceTableOID = null;
  private static OID[] arrDisIpTableOID = null;
  /**
   * A Vector, because pool tasks add to it concurrently; it is cleared only after a successful
   * post, so records from a failed post are sent again with the next round's records.
   */
  private Vector<SnmpDiscoveryInfo> discoveryInfoList = new Vector<SnmpDiscoveryInfo>();;
  private int threadcount = 0;
  /**
   * find() is used, so any alternative matching anywhere counts; for example a sysDescr of "Core
   * Switch 48" matches the first alternative, ignoring case, and makes the device a
   * network_device.
   */
  private static Pattern pattern = Pattern.compile("(.*)Switch|router|firewall|load balancer|Cisco(.*)",Pattern.CASE_INSENSITIVE);//regex to match a network device type from sysDescr and sysName
    /**
     * Starts with the entries from fillDeviceTypeMap and grows at runtime whenever the pattern
     * classifies a new sysObjectID as a network_device.
     */
    private static Map<String, String> sysOidValMap = new ConcurrentHashMap<String, String>();//sysOid-vs-devicetype mapping
    /**
     * Device IP to serial number; the first serial stored for an IP is kept for the life of the
     * process, and later rounds never overwrite it.
     */
    private static Map<String, String> IPVSSerialMap = new ConcurrentHashMap<String, String>();

  public SnmpDiscoveryProducer(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }
  
  private Gson gson = new Gson();
 
        /**
         * The first call fills the static OID arrays and type map, builds the singleton and starts
         * its thread under lock, using double-checked locking. Later calls go to the second block,
         * which restarts discovery when isRunning was cleared. The cmonLog passed on later calls
         * is ignored.
         */
        public static SnmpDiscoveryProducer getInstance(CmonLog cmonLog)
        {
                if(discoveryProducer == null)
                {
                  synchronized (lock) 
                  {// Critical
                    if (discoveryProducer == null) 
                    {
                      /*Filling discovery oids and device type map
                       * */
                      setDiscoveryArray();
                      // Must run before the thread starts, since pool tasks read sysOidValMap at
                      // once.
                      fillDeviceTypeMap();
                      discoveryProducer = new SnmpDiscoveryProducer(cmonLog);
                      discoveryProducer.setLogger(cmonLog);
                                                // Set before the thread starts, so run does not see
                                                // a stale false from an earlier stop and exit at
                                                // once.
                                                isRunning = true;
                                                discoveryThread = new Thread(discoveryProducer);
                                                discoveryThread.start();
                    }
                  }
                }
                // Sets the flag again when it is cleared, as happens after the last network is
                // deregistered or run has exited. A new thread starts only if the old one has left its loop.
                if(discoveryProducer != null)
                {
                  synchronized (lock)
                  {
                    // isRunning false means either deregistration asked the loop to stop or run
                    // already left its loop through finally.
                    if(!isDiscoveryThreadRunning())
                    {
                      isRunning = true;
                      // Non-null means the old thread has not yet reached its lock check (for
                      // example it is still sleeping); resetting isRunning lets that thread carry
                      // on, so a second thread is not started.
                      if(discoveryThread == null)
                      {
                        discoveryThread = new Thread(discoveryProducer);
                        discoveryThread.start();
                      }
                    }
                  }
                }
                return discoveryProducer;
        }

        /*Filling sysoid & devicetype manually
         * */
        private static void fillDeviceTypeMap()
        {
          // Fixed sysObjectID-to-type entries; an OID found here skips the description pattern in
          // getDiscoverTopoInfo.
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.1", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.2", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.3", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.4", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.5", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.6", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.7", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.8", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.9", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.10", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.11", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.12", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.13", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.14", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.15", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.16", "host");
          sysOidValMap.put("1.3.6.1.4.1.8072.3.2.255", "host");

          sysOidValMap.put("1.3.6.1.4.1.9.1.1045", "network_device");
          sysOidValMap.put("1.3.6.1.4.1.11.2.3.7.11.139", "network_device");
        }

        /*Init discovery oids of interface table and ip tables. GetBulk will be done on these oids
         * */
        private static void setDiscoveryArray()
        {
          // Column order matters: the interface parser in getDiscoverTopoInfo reads each row as
          // index, description, type, name by position.
          arrDisInterfaceTableOID = new OID[4];
          arrDisInterfaceTableOID[0] = new OID(".1.3.6.1.2.1.2.2.1.1");//ifIndex
          arrDisInterfaceTableOID[1] = new OID(".1.3.6.1.2.1.2.2.1.2");//ifDescr
          arrDisInterfaceTableOID[2] = new OID(".1.3.6.1.2.1.2.2.1.3");//ifType
          arrDisInterfaceTableOID[3] = new OID(".1.3.6.1.2.1.31.1.1.1.1");//ifName
          
          // Column order matters: the IP table parser reads each row as address, interface index,
          // mask by position.
          arrDisIpTableOID = new OID[3];
          arrDisIpTableOID[0] = new OID(".1.3.6.1.2.1.4.20.1.1");//Ip Address
          arrDisIpTableOID[1] = new OID(".1.3.6.1.2.1.4.20.1.2");//interface index
          arrDisIpTableOID[2] = new OID(".1.3.6.1.2.1.4.20.1.3");//MASK
        }
        
  /*Runs discovery on every address of every registered subnet. Once all devices are done, the discovered info is
   * posted to the server and the thread sleeps for discoveryTime before the next round.
   * On exit all transports are closed and the thread pool is shut down.
   * */
        @Override
  public void run()
  {
          // Created lazily in the loop and reused across rounds; finally shuts it down.
          ExecutorService executor = null;
          long tempValue = -1;
          // Round-time statistics in ms that last for the whole run thread; they are updated only
          // when INFO logging is on, but are logged every round.
          long min = Long.MAX_VALUE, max=Long.MIN_VALUE;
          // Number of address tasks submitted this round; reset after the stats are logged.
          int count = 0;
          long last = 0;

          try
    {
            // One pass is one discovery round; the only normal exit is the isRunning check.
            while(true)
      {
              synchronized (lock)
              {
                // Clearing discoveryThread here, under lock, is what lets getInstance start a
                // fresh thread later.
                if(!isRunning)
                {
                  discoveryThread = null;
                  break;
                }
              }
              long start = System.currentTimeMillis();
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLogAlways(className, "run", "", "", "Discovery Map = " + discoveryNetworkMap);
              if(executor == null)
              {
                executor = Executors.newFixedThreadPool(Math.min(threadPoolSize,100));
              }

                // With no networks registered, the loop idles in 10-second steps and stays alive
                // until isRunning is cleared.
                if (discoveryNetworkMap.size() == 0) 
                {
                  Thread.sleep(10000);
                  continue;
                }
                Iterator iter1 = discoveryNetworkMap.entrySet().iterator();
                // Fresh counter each round, so tasks from an earlier round cannot affect this
                // round's wait.
                threadCountAtomicNumber = new AtomicInteger(0);
                while (iter1.hasNext()) 
                {
                  Map.Entry pair1 = (Map.Entry) iter1.next();
                  final SnmpConInfo snmpConInfo = (SnmpConInfo) pair1.getValue();
                  // For example a /30 network gives two addresses, since SubnetUtils leaves out
                  // the network and broadcast addresses by default; setCount records that number
                  // for the network's totals.
                  SubnetUtils subnetUtils = new SubnetUtils((String) pair1.getKey());
                  SubnetUtils.SubnetInfo info = subnetUtils.getInfo();
                  snmpConInfo.setCount(info.getAllAddresses().length);
                  snmpConInfo.setStartTime();
                  try {
                    for (int j = 0; j < info.getAllAddresses().length; j++) 
                    {
                      final String deviceIP = info.getAllAddresses()[j];
                      // Incremented before execute so the wait loop below cannot see zero while
                      // tasks are still being queued.
                      threadCountAtomicNumber.incrementAndGet();
                      count ++;
                      executor.execute(new Runnable() 
                      {
                        @Override
                        public void run() 
                        {
                          // An address already in the network's device list is not queried again
                          // while it stays there.
                          if (!snmpConInfo.getDeviceList().contains(deviceIP))
                          {
                            getDiscoverTopoInfo(snmpConInfo.getProperties(), deviceIP, snmpConInfo);
                          }
                          // Each task decrements exactly once; getDiscoverTopoInfo catches
                          // Exception itself, so a failed device still counts as done.
                          threadCountAtomicNumber.decrementAndGet();
                        }

                      });
                    }
                  } 
                  catch (Exception e) 
                  {
                    // A failure here skips the rest of this subnet's addresses only, and the other
                    // networks are still processed.
                    cmonLog.errorLog(className, "run", "", "","Exception in to discover Devices for subnet = " + ((String) pair1.getKey()) + ", Msg = "+e.getMessage());
                  }
                }
                //Run updator after all threads of discovery complete
                while(true)
                {
                  // Busy-waits in one-second steps until every task of the round has finished.
                  if(threadCountAtomicNumber.get() != 0)
                  {
                    Thread.sleep(1000);
                  } 
                  else 
                  {
                    if(cmonLog.debugLevel >= CmonLog.INFO) 
                      cmonLog.debugLogAlways(className, "run", "", "", "Discovery Info discoveryInfoList = " + gson.toJson(discoveryInfoList));
                    int discoveryCount = discoveryInfoList.size();
                    // The post runs only when records exist, and the list is cleared only when the
                    // server accepts them.
                    if (discoveryInfoList.size() > 0 && updateDiscoveryInfoInMongo()) 
                    {
                      discoveryInfoList.clear();
                    }

                    if(cmonLog.debugLevel >= CmonLog.INFO)
                    {
                      last = System.currentTimeMillis() - start;
                      if(min > last)
                        min = last;

                      if(max < last)
                        max = last;
                    }
                    // Logged on every round regardless of debug level; min and max stay at their
                    // initial extremes if INFO logging is off.
                    cmonLog.debugLogAlways(className, "run", "", "", "Network Discovery Stats : "
                            +"Min(ms) = "+min+", max(ms) = "+max
                            +", last(ms) = "+last+", count = "+count
                            +", Discovery Count = "+discoveryCount);
                  count = 0;
                    // A stop request is noticed only after this sleep, at the top of the next
                    // round, so stopping can take up to discoveryTime.
                    Thread.sleep(discoveryTime);
                    break;
                  }
                }
         
      }//End while
    }
    catch (Exception e) 
    {
                // Any exception, including an interrupt during a sleep, ends the loop and falls
                // through to finally.
                cmonLog.stackTraceLog(className, "run", "", "","Error in run method to discover ", e);
          }
          finally
          {
            // Closes the transports of every network still registered. If this thread is still the
            // recorded run thread, isRunning is then cleared so getInstance starts a new thread on its next call.
            Iterator iter = discoveryNetworkMap.entrySet().iterator();
      while (iter.hasNext())
      {
        Map.Entry pair = (Map.Entry) iter.next();
        SnmpConInfo snmpConInfo = (SnmpConInfo)pair.getValue();
        // Closes the shared per-network transports; networks that deregistered earlier are no
        // longer in the map and are not touched here.
        snmpConInfo.closeTransport();
      }
      if(executor != null)
      {
        executor.shutdown();
        executor = null;
      }
      synchronized (lock)
      {
        // Only the thread that is still recorded as current clears the state, so an exiting thread
        // cannot clear a flag that a newer start has set.
        if(discoveryThread == Thread.currentThread())
        {
          discoveryThread = null;
          isRunning = false;
        }
      }
          }
  }

  /*Queries one device for sysName, sysDescr and sysObjectID. If network discovery is enabled, it also reads the
   * MAC address (used as serial number), the IP table and the interface table, and adds the result to discoveryInfoList.
   * */
  private void getDiscoverTopoInfo(SnmpProperties properties, String subNetIp, SnmpConInfo devConInfo)
  {
    // A separate connection per probed address, built from the network's properties and port, so
    // the shared network connection is not used by concurrent tasks.
    SnmpConInfo pingConInfo = new SnmpConInfo(cmonLog, devConInfo.getProperties(), subNetIp, String.valueOf(devConInfo.getProperties().getPort()));
    try
    {
      pingConInfo.createAndSetConnectionInfo();
      // Points the target at this one address over UDP, for example "udp:<address>/161" when the
      // port is 161.
      pingConInfo.getTarget().setAddress(
                GenericAddress.parse(String.format("udp:%s/%s",
                subNetIp, devConInfo.getProperties().getPort())));
      pingConInfo.getPdu().setType(PDU.GET);
      pingConInfo.getPdu().addOID(new VariableBinding(new OID(".1.3.6.1.2.1.1.5.0")));//sysname
      pingConInfo.getPdu().addOID(new VariableBinding(new OID(".1.3.6.1.2.1.1.1.0")));//sysdesc
      pingConInfo.getPdu().addOID(new VariableBinding(new OID(".1.3.6.1.2.1.1.2.0")));//sysoid

      // Defaults in case the response has no sysName or no known type.
      String deviceName = subNetIp;
      String deviceType = "host";
      try
      {
            ResponseEvent resp = null;
      resp = pingConInfo.getSnmpTransport().send(pingConInfo.getPdu(), pingConInfo.getTarget());

      // A null response means the request timed out; the address is counted as not discovered and
      // is probed again next round.
      if (resp.getResponse() == null) 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "getDiscoverTopoInfo", "", "", "May be machine down/snmp Agent not installed on host"
              + devConInfo.getHost() + " for Device " + subNetIp);
        devConInfo.incNotDiscoveryCount();
        devConInfo.setTotalTime();
        return;
      }
                  PDU pdu = resp.getResponse();
                  VariableBinding vb = pdu.get(0);
                  // Response bindings come back in request order: 0 is sysName, 1 is sysDescr, 2
                  // is sysObjectID.
                  if (vb != null) deviceName = vb.toValueString(); 
                          // Any answering device is recorded, which makes run skip it in later
                          // rounds.
                          devConInfo.addDevice(subNetIp);
            devConInfo.incDiscoveryCount();
        if (isNetworkDiscoveryEnabled)
        {
          vb = pdu.get(1);
          String descr = deviceName;
          if (vb!= null) descr = vb.toValueString();
          vb = pdu.get(2);
          if (vb != null) 
          {
            // Unknown sysObjectIDs are matched against sysDescr and sysName joined by a space;
            // only matches are cached, so non-matching devices stay host and are matched again on
            // each probe.
            if (sysOidValMap.get(vb.toValueString()) == null) 
            {
              Matcher m = pattern.matcher(descr + " " + deviceName);
              if (m.find()) {
                deviceType = "network_device";
                sysOidValMap.put(vb.toValueString(), deviceType);
              }
            }
            else
              deviceType = sysOidValMap.get(vb.toValueString());
          }
        }
      }
        catch (IOException e) 
        {
          cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Error in gettting sysname " 
                          + subNetIp + "error=" + e.getMessage());
        // Timing is recorded before returning, because the finally block below is outside this
        // path.
        devConInfo.setTotalTime();
        return;
        }

      if (isNetworkDiscoveryEnabled)
      {
        // Removing index 0 three times empties the three system bindings, so the PDU can be reused
        // for the table walks.
        pingConInfo.getPdu().remove(0);
        pingConInfo.getPdu().remove(0);
        pingConInfo.getPdu().remove(0);
        pingConInfo.getPdu().setType(PDU.GETBULK);

        TableUtils tUtils;
        // SNMP4J numbers SNMPv1 as version 0, and v1 has no GETBULK, so only the other versions
        // ask the factory for GETBULK.
        if (pingConInfo.getProperties().getVersion().intValue() == 0)
        {
          tUtils = new TableUtils(pingConInfo.getSnmpTransport(), 
                          new DefaultPDUFactory());
        }
        else
        {
          tUtils = new TableUtils(pingConInfo.getSnmpTransport(), 
                          new DefaultPDUFactory(PDU.GETBULK));
        }
        
        // Falls back to the device address when no usable MAC is found.
        String serialnum = subNetIp;
        try
        {
          // Walks the interface physical address column, one event per interface row.
          List<TableEvent> respEvent = tUtils.getTable(pingConInfo.getTarget(), new OID[] { new OID(".1.3.6.1.2.1.2.2.1.6") }, null, null);//get if mac table
          for (TableEvent event : respEvent) 
          {
            if (event.isError()) 
            {
              cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Not get the Physical Address for Device " + subNetIp);
              continue;
            }

            VariableBinding[] vbs = event.getColumns();
            for (int i1 = 0; i1 < vbs.length; i1++) 
            {
              // Blank and all-zero addresses are skipped; the inner break ends only this row, so
              // the last row that has a usable value decides serialnum.
              if ((vbs[i1].toValueString().equals("")) || (vbs[i1].toValueString().equals("00-00-00-00-00-00"))) 
                continue;  
              serialnum = vbs[i1].toValueString();
              break;
            }
          }
        }catch(Exception e){
          cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Error in gettting serialNumber " + subNetIp);
        }
        // Interface index to record, filled from the IP table and then completed from the
        // interface table.
        HashMap discoverMap = new HashMap();
        try 
        {
          List<TableEvent> respEvent = tUtils.getTable(pingConInfo.getTarget(), arrDisIpTableOID, null, null);//get IP details table
          for (TableEvent event : respEvent)
          {
            if (event.isError())
            {
              cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Not get the IP table data " + subNetIp);
              continue;
            }

            VariableBinding[] vbs = event.getColumns();
            // Each row holds three columns. With i1 at 0: vbs[0] is the address, ++i1 makes 1 for
            // the interface index used as map key and did, i1++ then makes 2 for the mask, and the
            // extra i1++ plus the loop step end the row at 4.
            for (int i1 = 0; i1 < vbs.length; i1++)
            {
              SnmpDiscoveryInfo discoverInfo = new SnmpDiscoveryInfo();
              discoverInfo.setIp(vbs[i1].toValueString());
              discoverMap.put(vbs[++i1].toValueString(), discoverInfo);
              discoverInfo.setDid(vbs[(i1++)].toValueString());
              // A provisional value only; the interface loop below replaces it with the stored
              // serial for every record that is kept.
              discoverInfo.setSerialnum(subNetIp);
              discoverInfo.setMask(vbs[i1].toValueString());
              i1++;
              discoverInfo.setDname(deviceName);
              discoverInfo.setSubnet(subNetIp);

            }

          }

        } catch (Exception e) {
          cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Error in gettting interfaces " + subNetIp);
        }

        try
        {
          // Records are added to discoveryInfoList only for interfaces that also appear in the IP
          // table.
          List<TableEvent> respEvent = tUtils.getTable(pingConInfo.getTarget(), arrDisInterfaceTableOID, null, null);
          for (TableEvent event : respEvent)
          {
            if (event.isError())
            {
              cmonLog.errorLog(className, "discoverTopoInfo", "", "", "May be machine shutdown/snmp agent not installed on device " 
                            + subNetIp);
              continue;
            }
            VariableBinding[] vbs = event.getColumns();
            for (int i1 = 0; i1 < vbs.length; i1++) 
            {
              // An interface index with no IP record ends this row; the row then yields no record.
              if (vbs[i1] == null || discoverMap.get(vbs[i1].toValueString()) == null)
                break;
              SnmpDiscoveryInfo discoverInfo = (SnmpDiscoveryInfo)discoverMap.get(vbs[i1].toValueString());
              // Positions: 0 is the index, 1 the description, 2 the type, which is read past and
              // replaced by the device-level type, and 3 the name.
              if (vbs[++i1] != null) discoverInfo.setIfDescr(vbs[i1].toValueString());
              i1++;
              discoverInfo.setType(deviceType);
              i1++;
                                                        // Stores the MAC-based serial only the first time
                                                        // this address is seen, so every later round reuses
                                                        // it.
                                                        if(IPVSSerialMap.get(subNetIp) == null)
                                                        {
                                                                IPVSSerialMap.put(subNetIp, serialnum);
                                                        }
                                                        discoverInfo.setSerialnum(IPVSSerialMap.get(subNetIp));
              if (vbs[i1] != null) discoverInfo.setIfname(vbs[i1].toValueString());
              i1++;
              // Only records that got this far, that is interfaces that have an IP address, are
              // sent in the round's post.
              discoveryInfoList.add(discoverInfo);
            }

          }

        }
        catch (Exception ex)
        {
          cmonLog.errorLog(className, "discoveredNetworkDeviceList", "", "", "Exception in respEvent =" + subNetIp + "error =" + ex.getMessage());
        }
          
      }

    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "discoveredNetworkDeviceList", "Exception in Main ", "ip =", subNetIp + "error =", e);
    }
    finally
    {
      // Closes only this address's own transport; the network's shared transport is closed by
      // run's finally.
      pingConInfo.closeTransport();
    }
    // Runs after both normal and exception paths; the early returns above record their timing
    // themselves.
    devConInfo.setTotalTime();
  }

  /**
   * Only clears the flag; run leaves its loop at its next lock check, which may be a full
   * discoveryTime later.
   */
  public void stopDiscoveryThread()
  {
          isRunning = false;
  }

  public static boolean isDiscoveryThreadRunning()
  {
          return isRunning;
  }

  public void startMonitor() 
  {
  }

  /**
   * Synchronized so two consumers for a new network cannot each create an SnmpConInfo; later
   * consumers join the existing entry.
   */
  public synchronized void registerConsumer(String networkName, SnmpProperties prop,
        cm_snmp_monitor consumer,CmonLog cmonLog, CmonUtils cmonUtils)
{
    if(discoveryNetworkMap.get(networkName) == null)
      {
      SnmpConInfo snmpConInfo = new SnmpConInfo(cmonLog, prop, networkName, String.valueOf(prop.getPort()));
      snmpConInfo.addInSnmpMonRegisterList(consumer);
      discoveryNetworkMap.put(networkName, snmpConInfo);
      }
      else
      {
        discoveryNetworkMap.get(networkName).addInSnmpMonRegisterList(consumer);
      }
  }
  
   /**
    * Removes the network once its last consumer is gone, and asks the loop to stop once no network
    * remains.
    */
   public synchronized void deregisterConsumer(String networkName, cm_snmp_monitor consumer)
   {
     if(discoveryNetworkMap.get(networkName) != null)
     {
       discoveryNetworkMap.get(networkName).delFromSnmpMonRegisterList(consumer);
     }
     if(discoveryNetworkMap.get(networkName) != null && discoveryNetworkMap.get(networkName).getSnmpMonRegisterCount() == 0)
     {
       discoveryNetworkMap.remove(networkName);
     }
    // An empty map stops discovery; a later registerConsumer alone does not restart it, so
    // getInstance must be called again.
    if(discoveryNetworkMap.size() == 0)
    {
      // Use to stop run thread
      this.stopDiscoveryThread();
    }
   }

   public void runOnce() 
   {
   }

   @Override
   public boolean parseOption(String[] args) 
   {
     // Always reports that no option was taken.
     return false;
   }
        
   @Override
      public void usage(String msg) 
      {
      }

   /**
    * Returns the live list held by the network's SnmpConInfo, or a new empty list for an unknown
    * network.
    */
   public List<String> getHostListByNetwork(String networkIP)
   {
     if(discoveryNetworkMap.get(networkIP) != null)
       return discoveryNetworkMap.get(networkIP).getDeviceList();
     
     return new ArrayList<String>();
   }
   
   // This object is to frame mongo URL
   GenericRestConfiguration conf = null;
   /**
    * Built once on first use and reused for every later token request.
    */
   GenericRestConfiguration confToken = null;
   
   // This function is to get token
   private boolean fetchToken()
   {
           try 
           {
               if (cmonLog.debugLevel > CmonLog.INFO)
               cmonLog.debugLogAlways(className, "getToken", "", "", "Method called.");
                     
               // The cached token is reused while the current time is before expiration time plus
               // buffer period; otherwise a new token is requested.
               if((getToken() != null) && (System.currentTimeMillis() < (getTokenDTOObj().getBufferPeriod() + getTokenDTOObj().getExpiration_Time())))
               {
                   if (cmonLog.debugLevel > CmonLog.INFO)
                           cmonLog.debugLogAlways(className, "getToken", "", "", "Token not expired yet, so continuing with the same token.");

                   return true;
           }
               
               // Setting properties for token related configuration
                 if (confToken == null) 
                 {
                         confToken = new GenericRestConfiguration();
                         // setting username and password
                         confToken.setTokenUserName(ndUser);
                         confToken.setTokenPassword(ndPwd);
                         confToken.setAuthMode(0);
                         // URL for token
                         confToken.setTokenArgument(ndURL + "/DashboardServer/v2/web/common/generateNewToken?validityPeriod=24:0:00");//TODO: get it from snmp.conf
                 }

                 // Sending request to get the token
                 String tokenResp = sendRequestToServer(confToken, confToken.getTokenArgument(), null);
                 // A null response means the request failed, and the post is skipped for this
                 // round.
                 if (tokenResp == null)
                         return false;
                 
                 if (cmonLog.debugLevel > CmonLog.INFO)
                         cmonLog.debugLogAlways(className, "getToken", "", "", "tokenResp for authEndPointUrl = " + confToken.getTokenArgument() + ", tokenResp=" + tokenResp);
                         
                 // Getting JSON object from response string
                 JSONObject jsObject = getJSONObject(tokenResp);
                 
                 if (jsObject == null)
                 {
                         cmonLog.errorLog(className, "getToken", "", "", "Response is either null or blank for authEndPointUrl = " + confToken.getTokenArgument());
                         return false;
                 }
                   
                 // Getting data from the JSON object
                 JSONArray jsData = (JSONArray) jsObject.get("data");
                 // The token and its validity are read from the first element of the data array; a
                 // missing array or element throws and returns false through the catch.
                 JSONObject tokenJSObject = (JSONObject) jsData.get(0);
                 
                 // Getting token from the response string
                 String receivedToken = null;

                 if (tokenJSObject.get("token") != null)
                         receivedToken = tokenJSObject.get("token").toString();
              
                 // An empty or absent token leaves the old one in place, yet the method still
                 // returns true.
                 if (receivedToken != null && !receivedToken.equals("")) 
                 {
                         setTokenToDTO(receivedToken);
                         setToken(receivedToken);
                         
                         if (cmonLog.debugLevel > CmonLog.INFO)
                         cmonLog.debugLogAlways(className, "getToken", "", "", "Setting token in tokenDTO.");
                 }
                      
                 // getting validity parameter from response string
                 if (tokenJSObject.get("validity_ms") != null) 
                 {
                         // For example validity_ms 86400000 sets expiration to now plus 24 hours.
                         long expirationTime = Long.parseLong(tokenJSObject.get("validity_ms").toString());
                         
                         // The value is in ms. Without the field the old expiration time is kept.
                         getTokenDTOObj().setExpiration_Time(System.currentTimeMillis() + expirationTime);
                         
                         if (cmonLog.debugLevel > CmonLog.INFO)
                                 cmonLog.debugLogAlways(className, "getToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " + expirationTime + " ms");
                 }

                                } 
                                catch (Exception ex) 
                                {
                                        ex.printStackTrace();
                                        return false;
                                }
           
           return true;
   }
   
   /**
    * Posts the whole discoveryInfoList as JSON with a current token; run clears the list only when
    * this returns true.
    */
   private boolean updateDiscoveryInfoInMongo()
   {
     if(!fetchToken()) return false;
     if(conf == null)
     {
       conf = new GenericRestConfiguration();
       conf.setUrlRequestType("POST");
       conf.setDecodedURL(true);
       // $TOKEN stays in the stored URL and is replaced on every call, so a renewed token is used
       // without rebuilding conf.
       conf.setBaseURL(ndURL+"/DashboardServer/v2/monitor/custom/updateSnmpTopoNetwork?cavToken=$TOKEN");
      
     }
     // Serializes while pool tasks are idle, since run calls this only after every task of the
     // round has finished.
     conf.setURLRequestBody(gson.toJson(discoveryInfoList));
     String status = sendRequestToServer(conf, conf.getBaseURL().replace("$TOKEN", getToken()), null);
     if(status == null) return false;
     // Success needs the response body to be exactly the string true; anything else keeps the
     // records for the next round.
     if(!status.equals("true")) return false;
     return true;
   }
   
}
