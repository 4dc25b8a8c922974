/*
 * Scans every address of a subnet for SNMP agents in parallel and returns those that answered.
 * call runs discoveredNetworkDeviceList, which probes each address with its own short-lived
 * SnmpConInfo on a fixed thread pool. A latch holds the caller until every probe has finished, and
 * the device list of the SnmpConInfo it was given is then replaced with the responders.
 */
package com.dorrerio.monitoring.snmp;

import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import monitor.common.CmonLog;

import org.apache.commons.net.util.SubnetUtils;
import org.apache.commons.net.util.SubnetUtils.SubnetInfo;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class DiscoveryService implements Callable<List> {
	
  private static final String className = "DiscoveryService";
  private String host;
  private SnmpConInfo conInfo;
  private CmonLog cmonLog;
  private SnmpProperties snmpProp;
	
  public DiscoveryService(String host, SnmpConInfo conInfo, CmonLog cmonLog) {
    this.host = host;
    this.conInfo = conInfo;
    this.cmonLog = cmonLog;
    this.snmpProp = conInfo.getProperties(); 
  }

  /**
   * Returns null if discovery throws, so callers must handle a null list.
   */
  @Override
  public List<String> call() {
    List<String> deviceList = null;
    try {
      deviceList = discoveredNetworkDeviceList(snmpProp, conInfo, cmonLog);
    } catch (Exception e) {
      cmonLog.errorLog(className, "List", "", "", "Exception in list call  "+e.getMessage());
    }
	  return deviceList;
  }
	
  public List<String> discoveredNetworkDeviceList(SnmpProperties snmpProp, SnmpConInfo info, CmonLog cmonLog) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "discoveredNetworkDeviceList", "", "", "Going to discovery for network " + snmpProp.getNetworkAddr());
			
  	// A Vector, because the probe threads add to it concurrently.
  	final List<String> hostDiscoverList = new Vector<String>();
  	
    SubnetInfo subnetInfo = new SubnetUtils(info.getHost()).getInfo();
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "discoveredNetworkDeviceList", "", "", "Network Info Address = " + subnetInfo.getAddress() + ", Port = " + snmpProp.getPort() + ", Using OID = " + SnmpConstant.networkdiscoveryoid);
    
    // One thread per address in the subnet, up to the configured pool; the latch waits until every probe has finished
    ExecutorService service = Executors.newFixedThreadPool(Math.min(subnetInfo.getAllAddresses().length, snmpProp.getMaxThreadPool()), new NamedThreadFactory("SNMP_DiscoveryService"));
    final CountDownLatch countDownLatch = new CountDownLatch(subnetInfo.getAllAddresses().length);
    
    try {
      for(int i = 0; i < subnetInfo.getAllAddresses().length; i++) {
        final String subnet = subnetInfo.getAllAddresses()[i];
        service.execute(new Runnable() {
        	@Override
          public void run() {
            try {
              // Each probe builds its own connection info, transport, PDU and target, so threads
              // share no SNMP objects; the address set next carries the port from the properties.
              SnmpConInfo targetInfo = new SnmpConInfo(cmonLog, snmpProp, subnet, "-1");
              targetInfo.createAndSetConnectionInfo();
              targetInfo.getTarget().setAddress(GenericAddress.parse(String.format("udp:%s/%s", subnet, snmpProp.getPort())));
              targetInfo.getPdu().add(new VariableBinding(new OID(SnmpConstant.networkdiscoveryoid)));
              targetInfo.getPdu().setType(PDU.GET);
              try {
                ResponseEvent respEvent = targetInfo.getSnmpTransport().send(targetInfo.getPdu(), targetInfo.getTarget());	 
                if (respEvent.getResponse() == null) {
              	  cmonLog.errorLog(className, "discoveredNetworkDeviceList", "", "", "May be machine shutdown/snmp agent not installed on device " + subnet);
                } else {
                  // Any non-null response counts as discovered, whatever value or error status it
                  // holds.
                  hostDiscoverList.add(subnet);
                }		
              } catch (IOException ioe) {
              	cmonLog.errorLog(className, "discoveredNetworkDeviceList", "", "", "Exception in respEvent "+ioe.getMessage());
              } finally {
                targetInfo.closeTransport();
              }
            } catch(Exception ex) {
            	cmonLog.errorLog(className, "discoveredNetworkDeviceList", "", "", "Exception subnet " + subnet + ", Msg = " + ex.getMessage());
            }
          	// Reached after both catch blocks, so probes that fail or get no answer still release
          	// the latch.
          	countDownLatch.countDown();
          }
        });
      }
      countDownLatch.await();
    } catch (InterruptedException e) {
      cmonLog.errorLog(className, "discoveredNetworkDeviceList", "", "", "Exception in countDownLatch , Msg = " + e.getMessage());
      Thread.currentThread().interrupt();
      service.shutdownNow();
      return info.getDeviceList();
    } finally {
      if (service!= null) {
        service.shutdown();
      }
    }
	   
    // The old list is emptied in place before it is replaced, so anyone still holding that list
    // object sees it empty afterwards.
    info.getDeviceList().clear();
    info.setDeviceList(hostDiscoverList);
	    
	  if(cmonLog.debugLevel >= CmonLog.INFO) {
	    cmonLog.debugLog(className, "discoveredNetworkDeviceList", "", "", "Network Info Address = " + info.getHost() + ", Port = " + snmpProp.getPort() + ", Using OID = " + SnmpConstant.networkdiscoveryoid + ", Discovery List " + hostDiscoverList);
	  }
	 
	  return info.getDeviceList();
  }
}
