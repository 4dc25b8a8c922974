/*
 * Holds the settings for a container-stats monitor: the endpoint to poll (protocol, host, port and
 * base URL), which stats to collect and how often, where to get a bearer token, and optional
 * Kubernetes cluster placement and API endpoint. It is a plain mutable bean with no validation;
 * every setter stores its argument as given and every getter returns the stored field.
 */
package com.dorrerio.monitoring.containerD;

import dorrerio.utils.gcp.TokenDto;

public class ContainerDMonConfiguration
{
  /**
   * The endpoint fields have no defaults: the strings start as null, and port and interval start
   * at 0 until a setter runs.
   */
  private String protocol;
  private String host;
  private int port;
  private String baseUrl;
  private String statsType;
  private long interval;
  /**
   * Created eagerly, so getTokenDTOObj returns a non-null holder unless setTokenDTOObj is given
   * null.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * The default points at the path where Kubernetes mounts a pod's service-account token; token
   * itself stays null until setToken is called.
   */
  private String tokenFilePath ="/var/run/secrets/kubernetes.io/serviceaccount/token";
  private String token=null;
  private String serviceAccPath;
  
  /**
   * Kubernetes monitoring is off by default, and cluster, region and zone carry fixed default
   * labels until they are set.
   */
  private boolean isKuberMonitor = false;
  private String cluster = "MyCluster";
  private String region = "default_region";
  private String zone= "default_zone";
  /**
   * The Kubernetes API endpoint defaults to https on port 443.
   */
  private String kubeProtocol = "https";
  private String kubeHost = "kubenetes";
  private int kubePort = 443;

  public TokenDto getTokenDTOObj() {
    return TokenDTOObj;
  }

  public void setTokenDTOObj(TokenDto tokenDTOObj) {
    TokenDTOObj = tokenDTOObj;
  }


  public String getProtocol() {
    return protocol;
  }

  public String getKubeProtocol() {
    return kubeProtocol;
  }

  public void setKubeProtocol(String kubeProtocol) {
    this.kubeProtocol = kubeProtocol;
  }

  public String getKubeHost() {
    return kubeHost;
  }

  public void setKubeHost(String kubeHost) {
    this.kubeHost = kubeHost;
  }

  public int getKubePort() {
    return kubePort;
  }

  public void setKubePort(int kubePort) {
    this.kubePort = kubePort;
  }

  public String getTokenFilePath() {
    return tokenFilePath;
  }

  public void setTokenFilePath(String tokenFilePath) {
    this.tokenFilePath = tokenFilePath;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getServiceAccPath() {
    return serviceAccPath;
  }

  public void setServiceAccPath(String serviceAccPath) {
    this.serviceAccPath = serviceAccPath;
  }

  public boolean isKuberMonitor() {
    return isKuberMonitor;
  }

  public void setKuberMonitor(boolean isKuberMonitor) {
    this.isKuberMonitor = isKuberMonitor;
  }

  public String getCluster() {
    return cluster;
  }

  public void setCluster(String cluster) {
    this.cluster = cluster;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getZone() {
    return zone;
  }

  public void setZone(String zone) {
    this.zone = zone;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public String getStatsType() {
    return statsType;
  }

  public void setStatsType(String statsType) {
    this.statsType = statsType;
  }

  public long getInterval() {
    return interval;
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }
}
