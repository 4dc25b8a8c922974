/*
 * Holds the settings for SNMP polling: target networks, ports and IP addresses, connection
 * defaults (port 161, community "public", udp, timeout 500, 2 retries, pool of 5), SNMP v3
 * credentials and the OIDs to query. The three string sets start as null and are created lazily on
 * the first add, so a getter may return null until something is added. The set setters replace the
 * whole set, while the add methods append one entry. Getters return the stored set or array
 * itself, so changes a caller makes to it show up here.
 */
package com.dorrerio.monitoring.snmp;

import java.util.Arrays;
import java.util.HashSet;

import org.snmp4j.smi.OID;

public class SnmpProperties {
  public static final String className = "SnmpProperties";

  /**
   * Stays null until addNetworkAddr or setNetworkAddr runs, so readers of getNetworkAddr must
   * handle null.
   */
  private HashSet<String> networkAddr = null;
  private HashSet<String> ports = null;
  /**
   * Null until the first addIpAddressInSet or setIpAddressSet call.
   */
  private HashSet<String> ipAddressSet = null; //All connected ip addresses get stored in this variable.

  private int port = 161;
  private String community = "public";
  private int version = 1;
  private String protocol = "udp";
  private String enterprisename = null;
  private boolean isDeviceIPPartOfSubject = true;
  private boolean excludePort = true;

  // SNMP v3
  private String username;
  private String authpassphrase;
  private String privpassphrase;
  private String privprotocol;
  private String authprotocol;
  private String securitylevel;

  /**
   * No unit is applied here; the value is handed out unchanged by getTimeOut.
   */
  private int timeOut = 500;
  private int maxThreadPool = 5;

  private int retries = 2;
  private String statsType = "generic";
  /**
   * Null until setOids is called; toString still works because Arrays.toString prints null as
   * "null".
   */
  private OID[] oids = null;

  public HashSet<String> getPorts() {
    return ports;
  }

  /**
   * Despite the name this appends rather than replaces: each call adds one port, and duplicates
   * collapse, so setPorts("161") twice leaves a set of size 1.
   */
  public void setPorts(String port) {
    if (ports == null) {
      ports = new HashSet<String>();
    }
    this.ports.add(port);
  }

  public boolean isExcludePort() {
    return excludePort;
  }

  public void setExcludePort(boolean excludePort) {
    this.excludePort = excludePort;
  }

  public String getStatsType() {
    return statsType;
  }

  public void setStatsType(String statsType) {
    this.statsType = statsType;
  }

  public boolean isDeviceIPPartOfSubject() {
    return isDeviceIPPartOfSubject;
  }

  public void setDeviceIPPartOfSubject(boolean isDeviceIPPartOfSubject) {
    this.isDeviceIPPartOfSubject = isDeviceIPPartOfSubject;
  }

  public String getEnterprisename() {
    return enterprisename;
  }

  public void setEnterprisename(String enterprisename) {
    this.enterprisename = enterprisename;
  }

  public OID[] getOids() {
    return oids;
  }

  public void setOids(OID[] oids) {
    this.oids = oids;
  }

  /**
   * Boxes the primitive field, so the result is never null even though the return type allows it.
   */
  public Integer getRetries() {
    return retries;
  }

  public void setRetries(int retries) {
    this.retries = retries;
  }

  public Integer getTimeOut() {
    return timeOut;
  }

  public void setTimeOut(int timeOut) {
    this.timeOut = timeOut;
  }

  public int getMaxThreadPool() {
    return maxThreadPool;
  }

  public void setMaxThreadPool(int maxThreadPool) {
    this.maxThreadPool = maxThreadPool;
  }

  public HashSet<String> getIpAddressSet() {
    return ipAddressSet;
  }

  /**
   * Replaces the set outright and accepts null; a later addIpAddressInSet then starts a fresh
   * empty set.
   */
  public void setIpAddressSet(HashSet<String> ipAddressSet) {
    this.ipAddressSet = ipAddressSet;
  }

  public void addIpAddressInSet(String ipAddress) {
    // Lazy creation keeps the field null until the first address arrives.
    if (ipAddressSet == null) {
      ipAddressSet = new HashSet<>();
    }
    this.ipAddressSet.add(ipAddress);
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getAuthpassphrase() {
    return authpassphrase;
  }

  public void setAuthpassphrase(String authpassphrase) {
    this.authpassphrase = authpassphrase;
  }

  public String getPrivpassphrase() {
    return privpassphrase;
  }

  public void setPrivpassphrase(String privpassphrase) {
    this.privpassphrase = privpassphrase;
  }

  public String getPrivprotocol() {
    return privprotocol;
  }

  public void setPrivprotocol(String privprotocol) {
    this.privprotocol = privprotocol;
  }

  public String getAuthprotocol() {
    return authprotocol;
  }

  public void setAuthprotocol(String authprotocol) {
    this.authprotocol = authprotocol;
  }

  public String getSecuritylevel() {
    return securitylevel;
  }

  public void setSecuritylevel(String securitylevel) {
    this.securitylevel = securitylevel;
  }

  public HashSet<String> getNetworkAddr() {
    return networkAddr;
  }

  public void setNetworkAddr(HashSet<String> networkAddr) {
    this.networkAddr = networkAddr;
  }

  public void addNetworkAddr(String networkAddr) {
    // Same lazy pattern as addIpAddressInSet; a null set becomes a new empty one before the add.
    if (this.networkAddr == null) {
      this.networkAddr = new HashSet<String>();
    }
    this.networkAddr.add(networkAddr);
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getCommunity() {
    return community;
  }

  public void setCommunity(String community) {
    this.community = community;
  }

  public Integer getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  @Override
  public String toString() {
    // HashSet contents print in no fixed order, so two equal configurations can render
    // differently.
    return "SnmpProperties [networkAddr=" + networkAddr + ", ipAddressSet=" + ipAddressSet + ", port="
        + port + ", community=" + community + ", version=" + version
        + ", protocol=" + protocol + ", enterprisename=" + enterprisename + ", username=" + username + ", authpassphrase="
        + authpassphrase + ", privpassphrase=" + privpassphrase
        + ", privprotocol=" + privprotocol + ", authprotocol=" + authprotocol + ", securitylevel=" + securitylevel + ", timeOut=" + timeOut
        + ", maxThreadPool=" + maxThreadPool + ", retries=" + retries + ", oids=" + Arrays.toString(oids) + "]";
  }

}
