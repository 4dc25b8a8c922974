/*
 * Periodically sweeps every address of each registered subnet over SNMP and records which hosts
 * answer. When network discovery is on, it also collects each answering device's interface IPs,
 * masks, descriptions, names and one hardware address, then posts the batch as JSON to a REST
 * service. Monitors register "cidr:port" keys through registerConsumer, and getInstance starts one
 * background thread running run. Each cycle hands one pool task per address, waits for the shared
 * task counter to reach zero, uploads discoveryInfoList and sleeps. The static isRunning flag,
 * discoveryThread and lock coordinate start and stop, and deregistering the last subnet clears the
 * flag.
 */
package com.dorrerio.monitoring.snmp;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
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

/**
 * A process-wide singleton that is its own Runnable; the monitor lifecycle methods inherited from
 * cm_http_monitor_ex are left empty, so work happens only on the thread that getInstance starts.
 */
public class SnmpDiscoveryProducer extends cm_http_monitor_ex implements Runnable {
    private static final String className = "SnmpDiscoveryProducer";
    /**
     * Counts tasks that have been submitted but not yet finished in the current cycle. run
     * replaces it each cycle and polls it until it falls to zero.
     */
    AtomicInteger threadCountAtomicNumber;
    private static SnmpDiscoveryProducer discoveryProducer;
    /**
     * Concurrent because registerConsumer and deregisterConsumer change it from other threads
     * while run iterates over its entries.
     */
    private Map<String, SnmpConInfo> discoveryNetworkMap = new ConcurrentHashMap<>();

    /**
     * Volatile so a stop request from another thread is seen by the loop's check.
     */
    private static volatile boolean isRunning = true;
    private static Thread discoveryThread;
    private CmonLog cmonLog;
    private static Object lock = new Object();
    
    /**
     * Caps answering hosts per cycle across all subnets; hostCount is reset to zero at the start
     * of each cycle.
     */
    public static int maxDeviceLimit = Integer.MAX_VALUE;
    private AtomicInteger hostCount = new AtomicInteger();
    public static int threadPoolSize = 5;
    /**
     * 5 * 60 * 1000 = 300000 ms of sleep after each completed cycle.
     */
    public static int discoveryTime = 5 * 60 * 1000;
    /**
     * When false, a device is only probed with one GET for reachability and nothing is added to
     * discoveryInfoList, so uploads carry only earlier data.
     */
    public static boolean isNetworkDiscoveryEnabled = true;
    /**
     * Endpoint base and login used by fetchToken and updateDiscoveryInfoInMongo.
     */
    public static String ndURL =  "https://10.10.50.4:7897";
    public static String ndUser = "guest";
    public static String ndPwd = "guest";

    /**
     * Filled once by setDiscoveryArray; getDiscoverTopoInfo reads each row's columns by position
     * in exactly this order.
     */
    private static OID arrDisInterfaceTableOID[] = null; // table OID
    private static OID arrDisIpTableOID[] = null; // table OID
    /**
     * Vector because many pool threads add to it at once; it is cleared only after a successful
     * upload, so a failed batch is sent again with the next cycle's additions.
     */
    private Vector<SnmpDiscoveryInfo> discoveryInfoList = new Vector<SnmpDiscoveryInfo>();
    /**
     * find() succeeds when any alternative appears anywhere in the text, ignoring case; e.g.
     * "Linux core-router1" matches through "router".
     */
    private static Pattern pattern = Pattern.compile("(.*)Switch|router|firewall|load balancer|Cisco(.*)", Pattern.CASE_INSENSITIVE);
    /**
     * Maps a device's sysOid value to a device type. It is seeded by fillDeviceTypeMap and grows
     * as getDiscoverTopoInfo learns new pattern matches; it is static and shared by all pool
     * threads.
     */
    private static Map<String, String> sysOidValMap = new ConcurrentHashMap<>();
    /**
     * Keeps the first hardware address found per device IP for the life of the process, so a
     * device reports the same serial in every cycle.
     */
    private static Map<String, String> IPVSSerialMap = new ConcurrentHashMap<>();
    private Gson gson = new Gson();

    public SnmpDiscoveryProducer(CmonLog cmonLog) {
        this.cmonLog = cmonLog;
    }

    /**
     * Double-checked creation: the first call loads the static OID and type tables, builds the
     * singleton and starts its thread. Later calls return the same instance, keep its original
     * logger, and restart the thread when isRunning is false.
     */
    public static SnmpDiscoveryProducer getInstance(CmonLog cmonLog) {
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "SnmpDiscoveryProducer", "", "", "Method called.");
        if (discoveryProducer == null) {
            synchronized (lock) {
                if (discoveryProducer == null) {
                    // Both static tables must be filled before the thread starts, because run and
                    // its tasks read them.
                    setDiscoveryArray();
                    fillDeviceTypeMap();
                    discoveryProducer = new SnmpDiscoveryProducer(cmonLog);
                    discoveryProducer.setLogger(cmonLog);
                    isRunning = true;
                    Thread discoveryT = new Thread(discoveryProducer);
                    discoveryT.setName("Snmp Discovery Producer Thread");
                    discoveryThread = discoveryT;
                    discoveryT.start();
                }
            }
        }
        // Restart path, taken after stopDiscoveryThread or after the thread has left run and
        // cleared the flag.
        if (discoveryProducer != null && isDiscoveryThreadRunning() == false) {
            synchronized (lock) {
                if (isDiscoveryThreadRunning() == false) {
                    isRunning = true;
                    // A thread still sleeping after a stop request resumes its loop; a new one is
                    // started only when none is alive.
                    if (discoveryThread == null || !discoveryThread.isAlive()) {
                        Thread discoveryT = new Thread(discoveryProducer);
                        discoveryThread = discoveryT;
                        discoveryT.start();
                    }
                }
            }
        }
        return discoveryProducer;
    }

    /**
     * Loads snmpdevice.json from the working directory as a flat string-to-string object. If the
     * file loads, its contents replace the map entirely and no defaults are added. If the file is
     * absent or unreadable, the built-in entries below are put into the existing map.
     */
    private static void fillDeviceTypeMap() {
        boolean flag = false;
        File file = new File("snmpdevice.json");
        if (file.exists()) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                sysOidValMap = Collections.synchronizedMap(mapper.readValue(file, new TypeReference<Map<String, String>>() {}));
            } catch (IOException e) {
                flag = true;
            }
        } else
            flag = true;

        if (flag) {
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.1", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.2", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.3", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.4", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.5", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.6", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.7", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.8", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.9", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.10", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.11", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.12", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.13", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.14", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.15", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.16", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.8072.3.2.255", "host");//net-snmp
            sysOidValMap.put("1.3.6.1.4.1.9.1.1045", "network_device");//cisco
            sysOidValMap.put("1.3.6.1.4.1.11.2.3.7.11.139", "network_device");//HP Switch 
        }
    }

    private static void setDiscoveryArray() {
        arrDisInterfaceTableOID = new OID[4];
        arrDisInterfaceTableOID[0] = new OID(".1.3.6.1.2.1.2.2.1.1"); // index
        arrDisInterfaceTableOID[1] = new OID(".1.3.6.1.2.1.2.2.1.2"); // interfaces Description
        arrDisInterfaceTableOID[2] = new OID(".1.3.6.1.2.1.2.2.1.3"); // interface type
        arrDisInterfaceTableOID[3] = new OID(".1.3.6.1.2.1.31.1.1.1.1"); // interface name

        arrDisIpTableOID = new OID[3];
        arrDisIpTableOID[0] = new OID(".1.3.6.1.2.1.4.20.1.1"); // interface index
        arrDisIpTableOID[1] = new OID(".1.3.6.1.2.1.4.20.1.2"); // interface IP
        arrDisIpTableOID[2] = new OID(".1.3.6.1.2.1.4.20.1.3"); // interface mask

    }
    
    /**
     * Required by cm_http_monitor_ex; all four bodies do nothing and parseOption reports false, so
     * discovery runs only through run.
     */
    @Override
    public void  usage(String error) {
    } 
    
    @Override
    public boolean parseOption(String[] args) {
      return false;
    } 
    
    
    @Override
    public void runOnce() {
    }
    
    @Override
    public void startMonitor() {
    }
   
    /**
     * Main loop. It checks the stop flag, sweeps all subnets through the pool, and waits until
     * every task has finished. It then uploads the collected interface data and sleeps
     * discoveryTime. The finally block closes transports and shuts down the pool however the loop
     * ends.
     */
    public void run() {

        // Created lazily on the first pass and reused across cycles; shut down in the finally
        // block.
        ExecutorService discoveryProducerThPool = null;
        // The min, max and last timings are updated only when INFO logging is on, and are used
        // only in the stats log line.
        long lastTime = -1, minTime = Long.MAX_VALUE, maxTime = Long.MIN_VALUE;
        int reqCount = 0;
        int unRegisteredNDCnt = 0;
        long elapsedTime = 0;
        
        try {     
            while (true) {
                // Leaving the loop clears the recorded thread under lock, so getInstance starts a
                // new thread as soon as this one stops looping.
                synchronized (lock) {
                    if (!isRunning) {
                        discoveryThread = null;
                        break;
                    }
                }
                long startTime = System.currentTimeMillis();
                if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "run", "", "", "Discovery Map = " + discoveryNetworkMap);

                if (discoveryProducerThPool == null) {
                    discoveryProducerThPool = Executors.newFixedThreadPool(threadPoolSize, new NamedThreadFactory("SnmpDiscoveryProducerThreadPool"));
                }

                // With no subnets registered, the loop re-checks every 10 s and leaves hostCount
                // and the pool untouched.
                if (discoveryNetworkMap.size() == 0) {
                  Thread.sleep(10 * 1000);
                    continue;
                }

                // Resetting per cycle makes maxDeviceLimit a per-cycle cap rather than a lifetime
                // cap.
                hostCount.getAndSet(0);
                
                //Making iterator for complete Map    
                Iterator<Map.Entry<String, SnmpConInfo>> it = discoveryNetworkMap.entrySet().iterator(); //Complete Map
                // Safe to replace only because the wait loop below required the previous cycle's
                // count to reach zero.
                threadCountAtomicNumber = new AtomicInteger(0); //Global count used for increase and decrease counter Threads       
                while (it.hasNext()) { //Loop for each subnet strng from map
                    Map.Entry<String, SnmpConInfo> pairs = it.next();
                    SnmpConInfo mapSnmpConInfo = pairs.getValue();
                    // The key part before ':' must be CIDR text for SubnetUtils, e.g.
                    // "w.x.y.0/30:161" gives "w.x.y.0/30". By default getAllAddresses leaves out
                    // the network and broadcast addresses, so /30 yields 2 addresses.
                    String[] arrIpPort = pairs.getKey().split(":");
                    String ip = arrIpPort[0];
                    
                    SubnetUtils snutil = new SubnetUtils(ip); //subnetUtils object created
                    SubnetUtils.SubnetInfo subnetInfo = snutil.getInfo();
                    // The count covers the usable addresses of the subnet, not the number that
                    // answer.
                    mapSnmpConInfo.setCount(subnetInfo.getAllAddresses().length);
                    mapSnmpConInfo.setStartTime();
                    try {
                        for (int count = 0; count < subnetInfo.getAllAddresses().length; count++) { //Complete one subnet ip in subnet     
                            final String deviceIP = subnetInfo.getAllAddresses()[count];
                            // Device limit reached: stop the discovery thread
                            if (hostCount.get() >= maxDeviceLimit)
                                return;

                            // Incremented before execute so the wait loop can never see zero while
                            // a task is queued but not yet counted.
                            threadCountAtomicNumber.incrementAndGet();

                            reqCount++;
                            discoveryProducerThPool.execute(new Runnable() {
                                public void run() {
                                    // Rechecked inside the task, because other tasks may have
                                    // reached the limit while this one waited in the queue; the
                                    // address is then dropped from the device list.
                                    if (hostCount.get() >= maxDeviceLimit) {
                                        mapSnmpConInfo.getDeviceList().remove(deviceIP); //Remove Device from Registerd Device with HC
                                        threadCountAtomicNumber.decrementAndGet();
                                        return;
                                    }

                                    // A false result means the first GET got no answer or failed
                                    // with an IOException. Removing the address keeps the device
                                    // list limited to addresses that answered on their latest
                                    // probe.
                                    if (!getDiscoverTopoInfo(mapSnmpConInfo.getProperties(), deviceIP, mapSnmpConInfo))
                                        mapSnmpConInfo.getDeviceList().remove(deviceIP);

                                    threadCountAtomicNumber.decrementAndGet();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A key that is not valid CIDR makes SubnetUtils throw; the error is
                        // logged and the next subnet is still processed.
                        cmonLog.errorLog(className, "run", "", "", "Exception in to discover Devices for subnet = " + pairs.getKey() + ", Msg = "+e.getMessage());
                    }
                } //While of complete HashMap end

                // Ends the thread the same way as the return above, without waiting for queued
                // tasks.
                if (hostCount.get() >= maxDeviceLimit)
                    break;

                // Polls once per second until all of this cycle's tasks have decremented the
                // counter.
                while (true) {
                    if (threadCountAtomicNumber.get() == 0) {
                        if (cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "run", "", "", "Discovery Info discoveryInfoList = " + gson.toJson(discoveryInfoList));
                        // Captured before the list may be cleared, so the stats line shows how
                        // many entries this cycle sent.
                        int size = discoveryInfoList.size();
                        
                        if (discoveryInfoList.size() > 0) {
                            // On failure the entries stay and are sent again, along with new ones,
                            // after the next cycle.
                            if (updateDiscoveryInfoInMongo())
                                discoveryInfoList.clear();
                        }
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            // Covers the sweep and the wait but not the sleep that follows.
                            elapsedTime = System.currentTimeMillis() - startTime;
                            if (minTime > elapsedTime)
                                minTime = elapsedTime;
                            if (maxTime < elapsedTime)
                                maxTime = elapsedTime;
                        }

                        if (cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "run", "", "", "Network Discovery Stats : Min(ms) = " + minTime + ", max(ms) = " + maxTime +
                                ", last(ms) = " + elapsedTime + ", count = "+reqCount+", Discovery Count = "+size);
                        reqCount = 0;

                        // The stop flag is checked only at the top of the loop, so a stop request
                        // can take up to discoveryTime to take effect.
                        Thread.sleep(discoveryTime);
                        break;
                    } else {
                        Thread.sleep(1000);
                        continue;
                    }
                }
            } //While of isRunning true end     
        } catch (Exception ex) {
            // InterruptedException from any sleep also lands here and ends the thread.
            cmonLog.stackTraceLog(className, "run", "", "", "Error in run method to discover ", ex);
        } finally {
            // Closes every registered subnet's transport; the subnets themselves stay in the map
            // for a restarted thread.
            for (Map.Entry<String, SnmpConInfo> snmp : discoveryNetworkMap.entrySet())
                snmp.getValue().closeTransport();
            
            if (discoveryProducerThPool != null) {
                discoveryProducerThPool.shutdown();
                discoveryProducerThPool = null;
            }
            synchronized (lock) {
                // Only the thread still recorded as the discovery thread clears the shared state.
                // If this thread left the loop through the isRunning check, that check already set
                // discoveryThread to null, and a replacement that getInstance started since then
                // is left untouched.
                if (discoveryThread == Thread.currentThread()) {
                    discoveryThread = null;
                    isRunning = false;
                }
            }
        }
    }
    
    //Function to get key of the given ip address and use that properties to discover that particular ip for more info
    private boolean getDiscoverTopoInfo(SnmpProperties snmpProperties, String ip, SnmpConInfo parentSnmpConInfo) {
        // Probes one address. It returns false only when the first GET times out or throws
        // IOException. Once the device answers it returns true, even if the table walks fail, and
        // any other exception is logged by the outer catch and still returns true.
        String sysNameVal = ip;
        String deviceType = "host";
        // Each address gets its own connection, built from the parent's properties and port and
        // closed in the finally block.
        SnmpConInfo snmpConInfo = new SnmpConInfo(cmonLog, parentSnmpConInfo.getProperties(), ip, parentSnmpConInfo.getPort());
        try {
            snmpConInfo.createAndSetConnectionInfo();
            snmpConInfo.getTarget().setAddress(GenericAddress.parse(String.format("udp:%s/%s", ip, parentSnmpConInfo.getPort())));
            snmpConInfo.getPdu().setType(PDU.GET);
            // Three bindings are sent together and read back by position: index 0 as sysName, 1 as
            // sysDescr and 2 as sysOid.
            snmpConInfo.getPdu().addOID(new VariableBinding(new OID(".1.3.6.1.2.1.1.5.0")));
            snmpConInfo.getPdu().addOID(new VariableBinding(new OID(".1.3.6.1.2.1.1.1.0")));
            snmpConInfo.getPdu().addOID(new VariableBinding(new OID(".1.3.6.1.2.1.1.2.0")));
            try {
                ResponseEvent response = snmpConInfo.getSnmpTransport().send(snmpConInfo.getPdu(), snmpConInfo.getTarget());
                PDU pduResponse = response.getResponse();
                // A null response is treated as a timeout and counted in the parent's
                // not-discovered total.
                if (pduResponse == null) { // timeout
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLogAlways(className, "getDiscoverTopoInfo", "", "", "May be machine down/snmp Agent not installed on host  " + parentSnmpConInfo.getHost() + " for Device " + ip + ":" + parentSnmpConInfo.getPort());
                    parentSnmpConInfo.incNotDiscoveryCount();
                    parentSnmpConInfo.setTotalTime();
                    return false;
                } else {
                    VariableBinding var = pduResponse.get(0);
                    if (var != null) // sysName
                        sysNameVal = var.toValueString();
                   
                    // Avoids adding an address again when it answers in a later cycle.
                    if(!parentSnmpConInfo.getDeviceList().contains(ip))
                    parentSnmpConInfo.addDevice(ip);
                    parentSnmpConInfo.incDiscoveryCount();
                    
                    // Counts toward maxDeviceLimit for the current cycle.
                    hostCount.incrementAndGet();
                    
                    if (isNetworkDiscoveryEnabled) {
                        var = pduResponse.get(1);
                        // sysDesc falls back to the sysName value, which itself falls back to the
                        // IP.
                        String sysDesc = sysNameVal;
                        if (var != null) // sysDescr
                            sysDesc = var.toValueString();
                        var = pduResponse.get(2);
                        if (var != null) // sysOid
                            if (sysOidValMap.get(var.toValueString()) == null) { // entry not find in sysoid map for particular device
                                String devDesc = sysDesc + " " + sysNameVal;
                                if (pattern.matcher(devDesc).find()) { // now discover this device as network device
                                    deviceType = "network_device";
                                    sysOidValMap.put(var.toValueString(), deviceType);
                                }
                            } else // find entry in sysoid map for particular device
                                deviceType = sysOidValMap.get(var.toValueString());
                    }
                }
            } catch (IOException e) {
                cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Error in gettting sysname " + ip + "error=" + e.getMessage());
                parentSnmpConInfo.setTotalTime();
                return false;
            }
            
            if (isNetworkDiscoveryEnabled) {
                snmpConInfo.getPdu().remove(0);// remove sysname
                snmpConInfo.getPdu().remove(0);// remove sysdesc
                snmpConInfo.getPdu().remove(0);// remove sysOid
                snmpConInfo.getPdu().setType(PDU.GETBULK);

                TableUtils tUtils = null;
                // Version 0 uses the factory's default PDU type; every other version asks the
                // factory for GETBULK.
                if (snmpConInfo.getProperties().getVersion() == 0) {
                    tUtils = new TableUtils(snmpConInfo.getSnmpTransport(), new DefaultPDUFactory());
                } else {
                    tUtils = new TableUtils(snmpConInfo.getSnmpTransport(), new DefaultPDUFactory(PDU.GETBULK));
                  }
                // Stays the device IP when no usable hardware address is found.
                String serialNumber = ip;
                try {
                    OID[] columnOids = { new OID(".1.3.6.1.2.1.2.2.1.6") }; // physical address
                    List<TableEvent> responseEvents = tUtils.getTable(snmpConInfo.getTarget(), columnOids, null, null);
                    // Each event is one table row with one column, so the inner break only ends
                    // that row. serialNumber therefore ends as the last row whose value is neither
                    // empty nor all zeros.
                    for (TableEvent e : responseEvents) {
                        if (e.isError()) {
                            cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Not get the Physical Address for Device " + ip);
                        } else {
                            VariableBinding[] vb = e.getColumns();
                            for (int i = 0; i < vb.length; i++) {
                                if (vb[i].toValueString().equals("") || vb[i].toValueString().equals("00-00-00-00-00-00"))
                                    continue;
                                serialNumber = vb[i].toValueString();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Error in gettting serialNumber " + ip);
                }

                // Keyed by each IP-table row's second column, so the interface walk below can join
                // on it.
                HashMap<String, SnmpDiscoveryInfo> tempDiscoveryInfoList = new HashMap<String, SnmpDiscoveryInfo>();

                try {
                    List<TableEvent> responseEvents = tUtils.getTable(snmpConInfo.getTarget(), arrDisIpTableOID, null, null);
                    for (TableEvent e : responseEvents) {
                        if (e.isError())
                            cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Not get the IP table data " + ip);
                        else {
                            VariableBinding vb[] = e.getColumns();
                            // The body consumes a whole three-column row through i++. For i=0:
                            // vb[0] gives the IP, vb[1] gives both the key and the did, and vb[2]
                            // gives the mask, leaving i at 3; the loop's own increment then ends
                            // it. This builds one object per row.
                            for (int i = 0; i < vb.length; i++) {
                                SnmpDiscoveryInfo discoveryInfo = new SnmpDiscoveryInfo();
                                discoveryInfo.setIp(vb[i++].toValueString());
                                // Rows with the same key replace earlier ones.
                                tempDiscoveryInfoList.put(vb[i].toValueString(), discoveryInfo);
                                discoveryInfo.setDid(vb[i++].toValueString());
                                discoveryInfo.setSerialnum(ip);
                                discoveryInfo.setMask(vb[i++].toValueString());
                                discoveryInfo.setDname(sysNameVal);
                                discoveryInfo.setSubnet(ip);
                            }
                        }
                    }
                } catch (Exception e) {
                    cmonLog.errorLog(className, "discoverTopoInfo", "", "", "Error in gettting interfaces " + ip);
                }

                try {
                    List<TableEvent> responseEvents = tUtils.getTable(snmpConInfo.getTarget(), arrDisInterfaceTableOID, null, null);
                    for (TableEvent e : responseEvents) {
                        if (e.isError()) {
                            cmonLog.errorLog(className, "discoverTopoInfo", "", "", "May be machine shutdown/snmp agent not installed on device " + ip);
                        } else {
                            VariableBinding vb[] = e.getColumns();
                            for (int i = 0; i < vb.length; i++) {
                                // When the value at i is a key, that row's next columns are read:
                                // description, the skipped type, then name. From i=0 this advances
                                // i to 4 and ends the loop.
                                if (tempDiscoveryInfoList.get(vb[i].toValueString()) != null) {
                                    SnmpDiscoveryInfo discoveryInfo = tempDiscoveryInfoList.get(vb[i++].toValueString());
                                    discoveryInfo.setIfDescr(vb[i++].toValueString());
                                    discoveryInfo.setType(deviceType);
                                    i++; // skip interface type column
                                    // The first serial recorded for a device IP wins for all later
                                    // interfaces and cycles.
                                    if (IPVSSerialMap.get(ip) == null)
                                        IPVSSerialMap.put(ip, serialNumber);
                                    discoveryInfo.setSerialnum(IPVSSerialMap.get(ip));
                                    discoveryInfo.setIfname(vb[i++].toValueString());
                                    // Only IP rows matched by an interface row reach the upload
                                    // list; unmatched IP rows are dropped with the temporary map.
                                    discoveryInfoList.add(discoveryInfo);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    cmonLog.errorLog(className, "discoveredNetworkDeviceList", "", "", "Exception in respEvent =" + ip + "error =" + e.getMessage());
                }
            } //isDisNetwork if end 
        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "discoveredNetworkDeviceList", "Exception in Main ", "ip =", ip + "error =", ex);
        } finally {
            // The per-device transport is closed on every path, including the early returns.
            snmpConInfo.closeTransport(); 
        }
       parentSnmpConInfo.setTotalTime();
        return true;
    }
    
    /**
     * Only lowers the flag; the thread finishes its current cycle and sleep before it exits.
     */
    public void stopDiscoveryThread() {
        isRunning = false;
    }

    /**
     * Reports the flag, not whether a thread is alive; getInstance checks liveness separately.
     */
    public static boolean isDiscoveryThreadRunning() {
        return isRunning;
    }
    
    /**
     * Synchronized with deregisterConsumer so that creating an entry and adding a monitor to it
     * happen together. The key must contain ':'; otherwise arrIpPort[1] throws. Monitors
     * registering the same key share one SnmpConInfo, which keeps the properties from the first
     * registration.
     */
    public synchronized void registerConsumer(String ipAddressAndPort, SnmpProperties snmpProperties, cm_snmp_monitor cmSnmpMonitor, CmonLog cmonLog, CmonUtils cmonUtils) {
        if (discoveryNetworkMap.get(ipAddressAndPort) == null) {
            String[] arrIpPort = ipAddressAndPort.split(":");
            SnmpConInfo mapSnmpMonInfo = new SnmpConInfo(cmonLog, snmpProperties, arrIpPort[0], arrIpPort[1]);
            mapSnmpMonInfo.addInSnmpMonRegisterList(cmSnmpMonitor);
            discoveryNetworkMap.put(ipAddressAndPort, mapSnmpMonInfo);
        } else
            discoveryNetworkMap.get(ipAddressAndPort).addInSnmpMonRegisterList(cmSnmpMonitor);
    }

    /**
     * Drops the monitor, removes the subnet once no monitor remains, and asks the thread to stop
     * when the map becomes empty.
     */
    public synchronized void deregisterConsumer(String ipAddressAndPort, cm_snmp_monitor snmpMonitor) {
        if (discoveryNetworkMap.get(ipAddressAndPort) != null)
            discoveryNetworkMap.get(ipAddressAndPort).delFromSnmpMonRegisterList(snmpMonitor);
        if (discoveryNetworkMap.get(ipAddressAndPort) != null && discoveryNetworkMap.get(ipAddressAndPort).getSnmpMonRegisterCount() == 0)
            discoveryNetworkMap.remove(ipAddressAndPort);
        if (discoveryNetworkMap.size() == 0)
            stopDiscoveryThread();
    }

    /**
     * Returns the answering addresses of one subnet with its port appended, e.g. port 161 gives
     * "addr:161". The list is empty when the key is unknown or has no port part.
     */
    public List<String> getHostListByNetwork(String ipAddressAndPort) {
        List<String> hostList = new ArrayList<>();
        if (discoveryNetworkMap.get(ipAddressAndPort) != null) {
            List<String> hosts = discoveryNetworkMap.get(ipAddressAndPort).getDeviceList();
            String[] arrIpPort = ipAddressAndPort.split(":");
            if (arrIpPort.length > 1) {
                String port = arrIpPort[1];
                for (String ip : hosts)
                    hostList.add(ip + ":" + port);
            }
            return hostList;
        } else
            return new ArrayList<String>();
    }
    
    /**
     * Both configurations are built on first use and reused for later requests.
     */
    GenericRestConfiguration conf = null, confToken = null;
    /**
     * Returns true when a usable token is held or was just obtained. It returns false when the
     * request returns null, the response does not parse, or any step throws.
     */
    private boolean fetchToken() {
      // Reuse the current token while it is still valid, otherwise fetch a new one
      try {
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "getToken", "", "", "Method called.");

        // A token is reused while now < expiration + buffer period; e.g. with expiration T and a
        // 60000 ms buffer, it is reused until T + 60000.
        if ( (getToken() != null) && (System.currentTimeMillis() < (getTokenDTOObj().getBufferPeriod() + getTokenDTOObj().getExpiration_Time())) ) {
          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLog(className, "getToken", "", "", "Token not expired yet, so continuing with the same token.");
          return true;
        }
        
        if (confToken == null) {
          confToken = new GenericRestConfiguration();
          confToken.setTokenUserName(ndUser);
          confToken.setTokenPassword(ndPwd);
          confToken.setAuthMode(0);
          confToken.setTokenArgument(ndURL + "/DashboardServer/v2/web/common/generateNewToken?validityPeriod=24:0:00");
        }
        
        // A null response leaves the previous token state unchanged.
        String tokenResp = sendRequestToServer(confToken, confToken.getTokenArgument(), null);
        if (tokenResp == null) {
          return false;
        }
        
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "getToken", "", "", "tokenResp for authEndPointUrl = " + confToken.getTokenArgument() + ", tokenResp=" + tokenResp);

        JSONObject tokenRespObj =  getJSONObject(tokenResp);
        if (tokenRespObj != null) {
          // Expects a response shaped like {"data":[{"token":...,"validity_ms":...}]}. A missing
          // or empty data array throws, and the catch block returns false.
          JSONArray data = (JSONArray) tokenRespObj.get("data");
          JSONObject dataObj = (JSONObject) data.get(0);
          if (dataObj.get("token") != null) {
            String token = dataObj.get("token").toString();
            if(token != null && !token.equals("")) {
              setTokenToDTO(token);
              setToken(token);
              if (cmonLog.debugLevel > CmonLog.INFO)
                cmonLog.debugLog(className, "getToken", "", "", "Setting token in tokenDTO.");
            }
          }
          
          if (dataObj.get("validity_ms") != null) {
            long validity_ms = Long.parseLong(dataObj.get("validity_ms").toString());
            // e.g. validity_ms of 86400000 obtained at time t gives an expiration of t + 86400000.
            long expirationTime = System.currentTimeMillis() +  validity_ms;
            getTokenDTOObj().setExpiration_Time(expirationTime);

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLog(className, "getToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " + validity_ms + " ms");
          }
          
        } else {
          cmonLog.errorLog(className, "getToken", "", "", "Response is either null or blank for authEndPointUrl = " + confToken.getTokenArgument());
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      return true;
    }
    
    /**
     * Posts the whole discoveryInfoList. It returns true only when a token is available and the
     * response body is exactly "true"; run clears the list only in that case.
     */
    private boolean updateDiscoveryInfoInMongo() {
        if(!fetchToken())
          return false;
        
        if (conf == null) {
          conf = new GenericRestConfiguration();
          conf.setUrlRequestType("POST");
          conf.setDecodedURL(true);
          
          // The $TOKEN placeholder stays in the stored URL and is replaced on every call, so a
          // refreshed token is always used.
          conf.setBaseURL(ndURL + "/DashboardServer/v2/monitor/custom/updateSnmpTopoNetwork?cavToken=$TOKEN");
        }
        
        // Serialized fresh on each call, so entries added since a failed attempt are included.
        conf.setURLRequestBody(gson.toJson(discoveryInfoList));

        String url = conf.getBaseURL().replace("$TOKEN", getToken());
        String res = sendRequestToServer(conf, url, null);
        if(res == null)
          return false; 
       
        if(res.equals("true"))
          return true;
        
        return false;
    }
  }
