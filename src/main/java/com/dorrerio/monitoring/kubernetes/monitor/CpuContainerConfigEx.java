/*
 * Carries the same CPU-monitoring settings and defaults as CpuContainerConfig, plus a cluster
 * name, a last-modified time and a boolean password flag. Each member is a plain getter or setter
 * with no checks, so values stay exactly as set until replaced. String fields without an
 * initializer stay null until a setter runs. toString gives a one-line dump for logs with secrets
 * masked.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

public class CpuContainerConfigEx {
	private String hostIp;
	private int proxyPort = 10255;
	private String proxyHost;
	private String proxyUsername;
	private String proxyPassword;
	private String vectorPrefix;
	private String baseURLPath;
	/**
	 * Defaults to the service account token file Kubernetes mounts into each pod; only the path is
	 * kept here, and the token text reaches KUBETOKEN separately through setKUBETOKEN.
	 */
	private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
	private String KUBETOKEN;
	private String ServiceAccPath;
	private String statsType;
	private String urlPrefix = "https://";
	private int checkRetryCounter = 10;
	private int maxVecPersistCount = 5;
	private String vectorSeperator;

	/**
	 * Default is the pod list path of the Kubernetes metrics API.
	 */
	private String api = "/apis/metrics.k8s.io/v1beta1/pods";
	/**
	 * Starts as the literal default rather than null, so toString shows a name until
	 * setClusterName changes it.
	 */
	private String clusterName = "default";
	/**
	 * A primitive double, so it reads 0.0 until set; its unit is whatever the caller passes in.
	 */
	private double lastModifiedTime;
	/**
	 * Only stored and printed here; this class does not encrypt or decrypt proxyPassword itself.
	 */
	private boolean isEncryptedPassword = false;

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	/**
	 * Default holds a space and a slash; declared after some accessors but, like every field
	 * initializer, still runs before the constructor body.
	 */
	private String vectorReplaceSymbols = " /";

	public String getVectorSeperator() {
		return vectorSeperator;
	}

	public void setVectorSeperator(String vectorSeperator) {
		this.vectorSeperator = vectorSeperator;
	}

	public String getVectorReplaceSymbols() {
		return vectorReplaceSymbols;
	}

	public void setVectorReplaceSymbols(String vectorReplaceSymbols) {
		this.vectorReplaceSymbols = vectorReplaceSymbols;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * getProxyhost/setProxyhost and getProxyHost/setProxyHost read and write the same proxyHost
	 * field, so a value set through either pair is seen by both.
	 */
	public String getProxyhost() {
		return proxyHost;
	}

	public void setProxyhost(String proxyhost) {
		this.proxyHost = proxyhost;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
	}

	/**
	 * Same proxyPassword field as getProxyPassword and setProxyPassword.
	 */
	public String getProcyPAssword() {
		return proxyPassword;
	}

	public void setProcyPAssword(String procyPAssword) {
		this.proxyPassword = procyPAssword;
	}

	public int getCheckRetryCounter() {
		return checkRetryCounter;
	}

	public void setCheckRetryCounter(int checkRetryCounter) {
		this.checkRetryCounter = checkRetryCounter;
	}

	public int getMaxVecPersistCount() {
		return maxVecPersistCount;
	}

	public void setMaxVecPersistCount(int maxVecPersistCount) {
		this.maxVecPersistCount = maxVecPersistCount;
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public String getVectorPrefix() {
		return vectorPrefix;
	}

	public void setVectorPrefix(String vectorPrefix) {
		this.vectorPrefix = vectorPrefix;
	}

	public String getBaseURLPath() {
		return baseURLPath;
	}

	public void setBaseURLPath(String baseURLPath) {
		this.baseURLPath = baseURLPath;
	}

	public String getKubeTokenPath() {
		return kubeTokenPath;
	}

	public void setKubeTokenPath(String kubeTokenPath) {
		this.kubeTokenPath = kubeTokenPath;
	}

	/**
	 * Returns the token exactly as stored, unmasked, unlike toString.
	 */
	public String getKUBETOKEN() {
		return KUBETOKEN;
	}

	public void setKUBETOKEN(String kUBETOKEN) {
		KUBETOKEN = kUBETOKEN;
	}

	public String getServiceAccPath() {
		return ServiceAccPath;
	}

	public void setServiceAccPath(String serviceAccPath) {
		ServiceAccPath = serviceAccPath;
	}

	public String getStatsType() {
		return statsType;
	}

	public void setStatsType(String statsType) {
		this.statsType = statsType;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public double getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(double lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * Bean-style boolean pair: the getter carries the field's name and the setter drops its is
	 * prefix.
	 */
	public boolean isEncryptedPassword() {
		return isEncryptedPassword;
	}

	public void setEncryptedPassword(boolean isEncryptedPassword) {
		this.isEncryptedPassword = isEncryptedPassword;
	}

	@Override
	public String toString() 
	{
		// Prints the label CpuContainerConfig, the same as the other config class, so log lines
		// from both look alike; password and token show as **** when set and null when unset.
		return "CpuContainerConfig [hostIp=" + hostIp + ", proxyPort=" + proxyPort + ", proxyHost=" + proxyHost
				+ ", proxyUsername=" + proxyUsername + ", proxyPassword=" + (proxyPassword == null ? null : "****") + ", vectorPrefix="
				+ vectorPrefix + ", baseURLPath=" + baseURLPath + ", kubeTokenPath=" + kubeTokenPath + ", KUBETOKEN="
				+ (KUBETOKEN == null ? null : "****") + ", ServiceAccPath=" + ServiceAccPath + ", statsType=" + statsType + ", urlPrefix="
				+ urlPrefix + ", checkRetryCounter=" + checkRetryCounter + ", maxVecPersistCount=" + maxVecPersistCount
				+ ", vectorSeperator=" + vectorSeperator + ", api=" + api + ", clusterName=" + clusterName + ", lastModifiedTime=" + lastModifiedTime
				+ ", vectorReplaceSymbols=" + vectorReplaceSymbols + ", isEncryptedPassword=" + isEncryptedPassword + "]";
	}
}
