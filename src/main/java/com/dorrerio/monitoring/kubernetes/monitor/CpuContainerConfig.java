/*
 * Holds the mutable settings for container CPU monitoring as plain fields behind getter and setter
 * pairs, with no checks on the values. CpuContainerDataReader reads it on each poll. It takes the
 * token, URL prefix and host for the pod-spec request, and the vector separator, replace symbols
 * and prefix to build metric names. String fields without an initializer stay null until a setter
 * runs.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

public class CpuContainerConfig{
    private String hostIp;
    private int	proxyPort = 10255;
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
    /**
     * Passed by CpuContainerDataReader to sendRequestToServer for both the usage request and the
     * pod-spec request.
     */
    private String KUBETOKEN;
    private String ServiceAccPath;
    private String statsType;
    private String urlPrefix = "https://";
    private int checkRetryCounter = 10;
    private int maxVecPersistCount = 5;
    /**
     * Has no default; if left null, the reader's string concatenation puts the text null between
     * pod and container names, as in webnullapp.
     */
    private String vectorSeperator;
    
    /**
     * Default is the pod list path of the Kubernetes metrics API.
     */
    private String api = "/apis/metrics.k8s.io/v1beta1/pods";
    
    
    public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}
	/**
	 * Default holds a space and a slash; the reader hands this string to getReplacedCharString
	 * when turning pod and container names into metric names.
	 */
	private String vectorReplaceSymbols = " /";
    
   
    public String getVectorSeperator()
	{
		return vectorSeperator;
	}
	public void setVectorSeperator(String vectorSeperator)
	{
		this.vectorSeperator = vectorSeperator;
	}
    
    public String getVectorReplaceSymbols()
	{
		return vectorReplaceSymbols;
	}
	public void setVectorReplaceSymbols(String vectorReplaceSymbols)
	{
		this.vectorReplaceSymbols = vectorReplaceSymbols;
	}
	public int getProxyPort()
	{
		return proxyPort;
	}
	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}
	/**
	 * getProxyhost/setProxyhost and getProxyHost/setProxyHost share the proxyHost field, so a
	 * value set through either pair is seen by both.
	 */
	public String getProxyhost()
	{
		return proxyHost;
	}
	public void setProxyhost(String proxyhost)
	{
		this.proxyHost = proxyhost;
	}
	public String getProxyUsername()
	{
		return proxyUsername;
	}
	public void setProxyUsername(String proxyUsername)
	{
		this.proxyUsername = proxyUsername;
	}
	/**
	 * Same proxyPassword field as getProxyPassword and setProxyPassword.
	 */
	public String getProcyPAssword()
	{
		return proxyPassword;
	}
	public void setProcyPAssword(String procyPAssword)
	{
		this.proxyPassword = procyPAssword;
	}
	
	public int getCheckRetryCounter()
	{
		return checkRetryCounter;
	}
	public void setCheckRetryCounter(int checkRetryCounter)
	{
		this.checkRetryCounter = checkRetryCounter;
	}
	public int getMaxVecPersistCount()
	{
		return maxVecPersistCount;
	}
	public void setMaxVecPersistCount(int maxVecPersistCount)
	{
		this.maxVecPersistCount = maxVecPersistCount;
	}
	public String getHostIp()
	{
		return hostIp;
	}
	public void setHostIp(String hostIp)
	{
		this.hostIp = hostIp;
	}
	public String getProxyHost()
	{
		return proxyHost;
	}
	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}
	public String getProxyPassword()
	{
		return proxyPassword;
	}
	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}
	public String getVectorPrefix()
	{
		return vectorPrefix;
	}
	public void setVectorPrefix(String vectorPrefix)
	{
		this.vectorPrefix = vectorPrefix;
	}
	public String getBaseURLPath() 
	{
		return baseURLPath;
	}
	public void setBaseURLPath(String baseURLPath)
	{
		this.baseURLPath = baseURLPath;
	}
	public String getKubeTokenPath()
	{
		return kubeTokenPath;
	}
	public void setKubeTokenPath(String kubeTokenPath)
	{
		this.kubeTokenPath = kubeTokenPath;
	}
	
	public String getKUBETOKEN()
	{
		return KUBETOKEN;
	}
	public void setKUBETOKEN(String kUBETOKEN)
	{
		KUBETOKEN = kUBETOKEN;
	}
	public String getServiceAccPath()
	{
		return ServiceAccPath;
	}
	public void setServiceAccPath(String serviceAccPath)
	{
		ServiceAccPath = serviceAccPath;
	}
	public String getStatsType()
	{
		return statsType;
	}
	public void setStatsType(String statsType)
	{
		this.statsType = statsType;
	}
	
	public String getUrlPrefix()
	{
		return urlPrefix;
	}
	public void setUrlPrefix(String urlPrefix)
	{
		this.urlPrefix = urlPrefix;
	}
	@Override
	public String toString()
	{
		// Password and token print as **** when set but as null when unset, so logs show whether a
		// secret is present without revealing it.
		return "CpuContainerConfig [hostIp=" + hostIp + ", proxyPort=" + proxyPort + ", proxyHost=" + proxyHost
				+ ", proxyUsername=" + proxyUsername + ", proxyPassword=" + (proxyPassword == null ? null : "****") + ", vectorPrefix="
				+ vectorPrefix + ", baseURLPath=" + baseURLPath + ", kubeTokenPath=" + kubeTokenPath + ", KUBETOKEN="
				+ (KUBETOKEN == null ? null : "****") + ", ServiceAccPath=" + ServiceAccPath + ", statsType=" + statsType + ", urlPrefix="
				+ urlPrefix + ", checkRetryCounter=" + checkRetryCounter + ", maxVecPersistCount=" + maxVecPersistCount
				+ ", vectorSeperator=" + vectorSeperator + ", api=" + api + ", vectorReplaceSymbols=" + vectorReplaceSymbols + "]";
	}
	
	
}
