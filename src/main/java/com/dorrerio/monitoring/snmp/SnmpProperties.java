/*
 * Holds connection and output settings for SNMP polling, with defaults: port 161, community
 * "public", version 1, protocol "udp", timeout 500, 2 retries, a pool size of 5 and stats type
 * "generic". SnmpMetricFetcher reads the version, OIDs, enterprise name, device-IP flag,
 * MergeHostIp and statsType to choose the request type and build vector names. The two address
 * sets start null and are created on the first add.
 */
package com.dorrerio.monitoring.snmp;

import java.util.Arrays;
import java.util.HashSet;

import org.snmp4j.smi.OID;

public class SnmpProperties 
{
	public static final String className = "SnmpProperties"; 
	/**
	 * Null until addNetworkAddr or setNetworkAddr runs, so getNetworkAddr can return null.
	 */
	private HashSet<String> networkAddr = null;
	private HashSet<String> ipAddressSet = null;
	private int port = 161;
	private String community = "public";
	/**
	 * The fetcher compares this with SnmpConstants.version1 (0); the default 1 equals
	 * SnmpConstants.version2c, so tables are walked with GETBULK.
	 */
	private int version = 1;
	private String protocol = "udp" ;
	/**
	 * When set, the vector name starts with this value, then '>' and the host name.
	 */
	private String enterprisename = null;
	/**
	 * When true, the device IP joins the vector name, governed by MergeHostIp when subjects are
	 * configured.
	 */
	private boolean isDeviceIPPartOfSubject = true;
	/**
	 * Read when the first subject is handled: 0 adds the IP as its own part, 2 adds it merged, and
	 * 1 leaves it out.
	 */
	private int MergeHostIp = 0;

	private String username ;
	private String authpassphrase ;
	private String privpassphrase ;
	private String privprotocol ;
	private String authprotocol ;
	private String securitylevel ;

  private int timeOut = 500;
  private int maxThreadPool = 5;
  private int retries = 2;
	/**
	 * The value "interface" adds the device serial number to the vector name.
	 */
	private String statsType = "generic"; //default generic
  /**
   * Columns requested by table walks; their order must match the configured metrics, then
   * subjects, then tags.
   */
  private OID oids[] = null;
  
  public int getMergeHostIp() {
		return MergeHostIp;
	}

	public void setMergeHostIp(int mergeHostIp) {
		this.MergeHostIp = mergeHostIp;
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

  public void setIpAddressSet(HashSet<String> ipAddressSet) {
    this.ipAddressSet = ipAddressSet;
  }
  
  /**
   * Creates the set on first use; adding an IP that is already present leaves the set unchanged.
   */
  public void addIpAddressInSet(String ip){
    if(ipAddressSet == null) ipAddressSet = new HashSet<String>();
    this.ipAddressSet.add(ip);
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
	
	/**
	 * Same lazy creation as addIpAddressInSet.
	 */
	public void addNetworkAddr(String networkAddress){
		if(networkAddr == null) networkAddr = new HashSet<String>();
		
		this.networkAddr.add(networkAddress);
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

  /**
   * The community and both passphrases print as "****" when set and null when unset, so logs show
   * whether they exist but not their values. isDeviceIPPartOfSubject, MergeHostIp and statsType
   * are not printed.
   */
  @Override
  public String toString() {
    return "SnmpProperties [networkAddr=" + networkAddr + ", ipAddressSet=" + ipAddressSet + ", port=" + port + ", community=" + (community == null ? null : "****") + ", version=" + version + ", protocol=" + protocol
        + ", enterprisename=" + enterprisename + ", username=" + username + ", authpassphrase=" + (authpassphrase == null ? null : "****") + ", privpassphrase=" + (privpassphrase == null ? null : "****") + ", privprotocol=" + privprotocol
        + ", authprotocol=" + authprotocol + ", securitylevel=" + securitylevel + ", timeOut=" + timeOut + ", maxThreadPool=" + maxThreadPool + ", retries=" + retries + ", oids=" + Arrays.toString(oids) + "]";
  }

}
