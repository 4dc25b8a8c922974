/*
 * Holds the SNMP connection state for one host: its properties, a UDP transport opened on first
 * use, the PDU and target built by createAndSetConnectionInfo, and lists of devices and registered
 * monitors. createAndSetConnectionInfo must run before setHostName or setSerialNum, because those
 * read the PDU and target it creates; the target's address is set by the caller. The host-name and
 * serial queries add a binding to the shared PDU and remove it again afterwards, so the same PDU
 * can be reused between queries. Separate counters and min, max and sum fields time repeated
 * operations through setStartTime and setTotalTime and report them to the debug log.
 */
package com.dorrerio.monitoring.snmp;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import monitor.common.CmonLog;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpConInfo{
  public static final String className = "SnmpConInfo";
  private boolean isDeleted = true;
  private CmonLog cmonLog;
  private SnmpProperties properties;
  private PDU pdu;
  private Target target;
  private Snmp snmpTransport;
  private boolean isOidAdded = false;
  /**
   * Both start as "Default" until a query succeeds; setSerialNum replaces the serial with the host
   * before it queries.
   */
  private String hostname="Default";
  private String serialNum="Default";
  private String[] OidListArray;
  private String host;
  private String port;
  
  /**
   * Vector synchronizes each call, so single adds and removes from several threads keep the lists
   * intact; setDeviceList and setTempDeviceList swap in whatever list is passed.
   */
  private List<String> deviceList = new Vector<String>();
  private ArrayList<cm_snmp_monitor> snmpMonRegisterList = new ArrayList<cm_snmp_monitor>();
  private List<String> tempDeviceList = new Vector<String>();
	
  /**
   * cmonLog stays null here, and the logging paths (setCurrData, a failed transport open or close,
   * a failed host-name query) dereference it.
   */
  public SnmpConInfo(SnmpProperties _properties, String _host, String _port){
    this.properties = _properties;
    this.host = _host;
    this.port = _port;
  }
  
  public SnmpConInfo(CmonLog cmonLog,SnmpProperties _properties, String _host, String _port){
    this.properties = _properties;
    this.host = _host;
    this.cmonLog = cmonLog;
    this.port = _port;
  }
  
  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }
  
  public boolean isDeleted() {
    return isDeleted;
  }

  public void setDeleted(boolean isDeleted) {
    this.isDeleted = isDeleted;
  }

  public List<String> getTempDeviceList() {
    return tempDeviceList;
  }

  public void setTempDeviceList(List<String> tempDeviceList) {
    this.tempDeviceList = tempDeviceList;
  }
  
  public void addTempDevice(String devicename) {
   this.tempDeviceList.add(devicename);
  }
  
  public void removeTempDevice(String devicename) {
    this.tempDeviceList.remove(devicename);
  }
  
  public void clearTempDevice() {
    this.tempDeviceList.clear();
  }
  
  public ArrayList<cm_snmp_monitor> getSnmpMonRegisterList() {
    return snmpMonRegisterList;
  }

  public int getSnmpMonRegisterCount() {
    return snmpMonRegisterList.size();
  }

  public void addInSnmpMonRegisterList(cm_snmp_monitor cm_snmp_monitor) {
    this.snmpMonRegisterList.add(cm_snmp_monitor);
  }

  public void delFromSnmpMonRegisterList(cm_snmp_monitor cm_snmp_monitor) {
    this.snmpMonRegisterList.remove(cm_snmp_monitor);
  }
  
  public SnmpProperties getProperties() {
    return properties;
  }

  public void setProperties(SnmpProperties _properties) {
    this.properties = _properties;
  }
  
  /**
   * Creates the UDP transport and starts it listening the first time it is needed, then reuses it;
   * if opening fails the error is logged and null is returned, so the next call tries again.
   */
  public Snmp getSnmpTransport(){
    if(snmpTransport == null){
      try {
          snmpTransport =new Snmp(new DefaultUdpTransportMapping())	;
          snmpTransport.listen();
      } catch (IOException e) {
        cmonLog.errorLog(className, "getSnmpTransport", "", "", "Error in SNMP transport := ");      
      }
    }
    return snmpTransport;
  }
  
  /**
   * The reference is kept after closing, so a later getSnmpTransport call returns the closed
   * instance rather than opening a new one.
   */
  public void closeTransport(){
    if(snmpTransport != null){
      try {
        snmpTransport.close();
      } catch (IOException e) {
        cmonLog.errorLog(className, "closeTransport", "", "", "Error in closing SNMP transport := ");        
      }
    }
  }

  public String getHost() {
    return host;
  }

  public void setHost(String _host) {
    this.host = _host;
  }
  
  public String[] getOidListArray() {
    return OidListArray;
  }

  public void setOidListArray(String[] oidListArray) {
    this.OidListArray = oidListArray;
  }
  
  /**
   * Rebuilds both the PDU and the target on each call, dropping any bindings or address set on the
   * previous ones; version 3 selects the user-based setup and any other version the
   * community-based one.
   */
  public void createAndSetConnectionInfo() { 
      if(properties.getVersion() == SnmpConstant.version3) {
        setSnmpV3Credentail();
      } else {
        setSnmpV2Credentail();
      }    
  }

  public boolean isOidAdded() {
    return isOidAdded;
  }

  public void setOidAdded(boolean isOidAdded) {
    this.isOidAdded = isOidAdded;
  }

  public List<String> getDeviceList() {
    return deviceList;
  }

  public void setDeviceList(List<String> deviceList) {
    this.deviceList = deviceList;
  }
 
  public void addDevice(String devicename) {
    this.deviceList.add(devicename);
  }
  
  public void removeDevice(String devicename) {
    this.deviceList.remove(devicename);
  }

  public PDU getPdu() {
    return pdu;
  }

  public void setPdu(PDU _pdu) {
    this.pdu = _pdu;
  }

  public Target getTarget() {
    return target;
  }
  
  /**
   * Starts from defaults (empty user name, MD5, 3DES, no authentication and no privacy) and
   * replaces each one only when the property is present and matches a known name, ignoring case.
   * An unrecognised name keeps the default: authprotocol "sha256" maps to AuthHMAC192SHA256, while
   * "SHA-256" leaves MD5.
   */
  private void setSnmpV3Credentail() {
	  
    this.pdu = new ScopedPDU();
    this.target = new UserTarget();


    OctetString userName = new OctetString("");
    OID authProtocol = AuthMD5.ID;
    OID privProtocol = Priv3DES.ID;
    int securityLevel = SecurityLevel.NOAUTH_NOPRIV;
    OctetString authPassphrase = new OctetString("");
    OctetString privPassphrase = new OctetString("");
    OctetString engineId = new OctetString(MPv3.createLocalEngineID());
    
    // A new USM with a fresh local engine ID is registered with the process-wide SecurityModels on
    // every call, so each v3 setup changes shared state and not only this instance.
    USM usm = new USM(SecurityProtocols.getInstance(), engineId,1);
    SecurityModels.getInstance().addSecurityModel(usm);   
    
    if (properties.getVersion() != null)
        target.setVersion(properties.getVersion());
        
    if (properties.getUsername() != null)
        userName = new OctetString(properties.getUsername());
        
    if (properties.getPrivprotocol() != null) {
        if (properties.getPrivprotocol().equalsIgnoreCase("DES")){
          privProtocol = PrivDES.ID;
        }
        else if (properties.getPrivprotocol().equalsIgnoreCase("3DES")){
          privProtocol = Priv3DES.ID;
        }
        else if (properties.getPrivprotocol().equalsIgnoreCase("AES128")){
          privProtocol = PrivAES128.ID;
        }
        else if (properties.getPrivprotocol().equalsIgnoreCase("AES192")){
          privProtocol = PrivAES192.ID;
        }
        else if (properties.getPrivprotocol().equalsIgnoreCase("AES256")){
          privProtocol = PrivAES256.ID;
        }
    }
        
        
    if (properties.getAuthprotocol() != null) {
        if (properties.getAuthprotocol().equalsIgnoreCase("MD5")) {
          authProtocol = AuthMD5.ID;
        } else if (properties.getAuthprotocol().equalsIgnoreCase("SHA")) {
          authProtocol = AuthSHA.ID;
        } else if (properties.getAuthprotocol().equalsIgnoreCase("SHA224")) {
          authProtocol = AuthHMAC128SHA224.ID;
        } else if (properties.getAuthprotocol().equalsIgnoreCase("SHA256")) {
          authProtocol = AuthHMAC192SHA256.ID;
        } else if (properties.getAuthprotocol().equalsIgnoreCase("SHA384")) {
          authProtocol = AuthHMAC256SHA384.ID;
        } else if (properties.getAuthprotocol().equalsIgnoreCase("SHA512")) {
          authProtocol = AuthHMAC384SHA512.ID;
        }
    }
        
    // The three checks are independent, so an unmatched value such as "authpriv " with a trailing
    // space leaves NOAUTH_NOPRIV in place.
    if (properties.getSecuritylevel() != null) {
        if(properties.getSecuritylevel().equalsIgnoreCase("authNoPriv"))
          securityLevel = SecurityLevel.AUTH_NOPRIV;
        if(properties.getSecuritylevel().equalsIgnoreCase("authPriv"))
          securityLevel = SecurityLevel.AUTH_PRIV ;
        if(properties.getSecuritylevel().equalsIgnoreCase("noAuthNoPriv"))
          securityLevel = SecurityLevel.NOAUTH_NOPRIV ;
    }
    
    if (properties.getAuthpassphrase() != null)
        authPassphrase = new OctetString(properties.getAuthpassphrase());
        
    if (properties.getPrivpassphrase() != null)
        privPassphrase = new OctetString(properties.getPrivpassphrase());
        

    // The user is added to the transport's own USM under its user name, so this step opens the
    // transport before any v3 request is sent; retries and timeout are fixed at 2 and 2000 ms, and
    // the retries and timeOut properties are not read on this path.
    getSnmpTransport().getUSM().addUser(userName,new UsmUser(userName,authProtocol, authPassphrase,privProtocol, privPassphrase));
    target.setSecurityLevel(securityLevel);
    target.setSecurityName(userName);
    target.setRetries(2);
    target.setTimeout(2000);
  }
  
  /**
   * Only non-null properties are applied and anything missing keeps the CommunityTarget defaults;
   * the community string becomes the target's security name.
   */
  private void setSnmpV2Credentail() {
	  
    this.pdu = new PDU();
    this.target = new CommunityTarget();
        
    if (properties.getCommunity() != null)
        target.setSecurityName(new OctetString(properties.getCommunity()));
        
    if (properties.getVersion() != null)
        target.setVersion(properties.getVersion());
        
    if (properties.getRetries() != null)
        target.setRetries(properties.getRetries());
        
    if (properties.getTimeOut() != null)
        target.setTimeout(properties.getTimeOut());
  }
  
  public String getHostName(){
    return hostname;
  }
  
  /**
   * Sends one request for the host-name OID using the shared PDU and target and keeps the first
   * returned value. A null response is logged and any exception is swallowed; in both cases the
   * previous hostname is returned unchanged.
   */
  public String setHostName(){
    
    try{
      getPdu().add(new VariableBinding(new OID(SnmpConstant.Hostnameoid)));
      ResponseEvent pingResponse = getSnmpTransport().send(getPdu(), getTarget());
      PDU response = pingResponse.getResponse();
      if(response == null){
        cmonLog.errorLog(className, "setHostName", "", "", "Error in set host name");
      }else{
        hostname = response.get(0).toValueString();
        for(int i = 0 ; i < response.size() ; i++){
          response.get(i);
        }
        // An empty value from the agent falls back to "Default" rather than being stored.
        if(hostname == null || hostname.length() == 0){
            hostname = "Default";
        }
      }
    }catch(Exception e){
    
    }finally{
      // Removing position 0 undoes the add above; this assumes the PDU held no bindings before the
      // call, otherwise a different binding is removed.
      getPdu().remove(0);
    }
  
  return hostname;
  
  }
  
  /**
   * Walks one table column with TableUtils and returns a non-blank value from it; if nothing
   * usable comes back, or any exception occurs, the host address is returned instead.
   */
  public String setSerialNum(){
    try{
      getPdu().add(new VariableBinding(new OID(".1.3.6.1.2.1.2.2.1.6")));
      TableUtils tu ;
      // SNMPv1 has no GETBULK, so the default factory is used there
      if(properties.getVersion() == 0){
        tu = new TableUtils(getSnmpTransport(),new DefaultPDUFactory());
      } else{
        tu = new TableUtils(getSnmpTransport(),new DefaultPDUFactory(PDU.GETBULK));
      }
      // Set before the walk, so the host is the result whenever no row supplies a usable value.
      serialNum = host;
      List<TableEvent> tl  =tu.getTable(getTarget(), new OID[] { new OID(".1.3.6.1.2.1.2.2.1.6") }, null, null);
      // The break below only leaves the column loop of the current row, so each later valid row
      // overwrites the value: rows yielding blank, "aa" and then "bb" end with "bb".
      for(TableEvent e : tl){
        if(!e.isError())
        {
          VariableBinding a[] = e.getColumns();
          for(int i = 0 ; i < a.length ; i++){
            VariableBinding v = a[i];
            String temp = v.toValueString();
            // Blank and all-zero values are skipped as unusable.
            if(temp.equals("") || temp.equals("00-00-00-00-00-00")){
              
            }else{
              serialNum = v.toValueString();
              break;
            }
          }
          }
        else{
          cmonLog.errorLog(className, "setSerialNum", "", "", "Not get the Physical Address for Device ");  
        }
      }
    }catch(Exception e){
    }finally{
      getPdu().remove(0);
    }
    return serialNum;
  }
  
  public String getSerialNum(){
    return serialNum;
  }
  
  
  /**
   * min and max start at the opposite extremes, so the first setCurrData sets both of them.
   */
  private int min = Integer.MAX_VALUE;
  private int max = Integer.MIN_VALUE;
  private int sum = 0;
  private int count = 0;
  private int last = 0;
  private long discoveryCount = 0;
  private long notDiscoveryCount = 0;
  
  /**
   * -1 marks that no timing is running; reset puts it back after each recorded sample.
   */
  private long startTime = -1;
  private int index = 0;
  
  private void setMax(int data) {
    if(max < data) {
      max = data;
    }
  }

  private void setMin(int data) {
    if(min > data) {
      min = data;
    }
  }

  private void setSum(int data) {
    sum = sum + data;
  }

  private void setCount() {
    count ++;
  }
  
  /**
   * This stores index, the number of setTotalTime calls to skip before one is recorded; the sample
   * count itself is raised only by the private setCount().
   */
  public void setCount(int count) {
    this.index = count;
  }

  public void setLast(int last) {
    this.last = last;
  }
  
  public long getDiscoveryCount() {
    return discoveryCount;
  }
  
  public void incDiscoveryCount() {
    this.discoveryCount = discoveryCount + 1;
  }
  
  public long getNotDiscoveryCount() {
    return notDiscoveryCount;
  }
  
  public void incNotDiscoveryCount() {
    this.notDiscoveryCount = notDiscoveryCount + 1;
  }

  /**
   * Records one sample by updating last, sum, min, max and count, then logs the summary at INFO
   * level or above. reset then clears last and startTime, so last reads 0 once this returns.
   */
  public void setCurrData(int data) {
    this.last =  data;
    setSum(data);
    setMin(data);
    setMax(data);
    setCount();
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog("MonitorProcessesTiming", "setCurrData", "", "", "MonitorPerfStats:" + getTimesData());
    
    reset();
  }

  public void setStartTime() {
   startTime = System.currentTimeMillis();
  }

  /**
   * With index 0, startTime is reused to hold the milliseconds elapsed since setStartTime, and
   * that value is cast to int and recorded; otherwise only index counts down. After setCount(2),
   * the first two calls decrement and the third records.
   */
  public void setTotalTime() {
    if(index == 0) {
      startTime = System.currentTimeMillis() - startTime;
      setCurrData((int)startTime);
    } else {
      index--;
    }
  }
  
  /**
   * Groups thousands and drops decimals, so 12345 prints as "12,345".
   */
  private String commaFormat(double number) {
    return new DecimalFormat("#,###").format(number);
  }

  private String getTimesData() {
          
    // sum / count is integer division done before widening to double, so sum 2501 and count 2 give
    // avg 1250, printed as "1,250".
    double avg = 0;
    if(count != 0)
      avg = sum / count;
    return "avg; " + commaFormat(avg) + "|" + "min; " + commaFormat(min) + "|" + "max; " + commaFormat(max) + "|" + "count; " + count;
  }
  
  public void reset() {
    last = 0;  
    startTime = -1;
  }

  @Override
  public String toString() {
    return "SnmpConInfo [pdu=" + pdu + ", target=" + target + ", deviceList=" + deviceList + ", snmpTransport=" + snmpTransport + ", hostname=" + hostname + ", host=" + host + "]";
  }
  

}
