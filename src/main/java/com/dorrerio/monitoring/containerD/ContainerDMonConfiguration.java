package com.dorrerio.monitoring.containerD;

import dorrerio.utils.gcp.TokenDto;

/*
 * This is the configuration for accepting properties for containerD Monitor
 */
public class ContainerDMonConfiguration {

  /**
   * When the port is not -1 and this is null, the producer falls back to "http".
   */
  private String protocol; //it is used to have protocol
  private String host;//it is used to have host
  private int port;//it is used to have port
  private String baseUrl;//it is used to get base url
  
  private String statsType;//it is used to have stat type
  private long interval;//it is used to have interval
  /**
   * These cluster, region and zone defaults stay in effect unless the config sets them.
   */
  private String cluster = "MyCluster";
  private String region = "default_region";
  private String zone = "default_zone";
  /**
   * The Kubernetes endpoint defaults to https on port 443 with the host shown.
   */
  private String kubeProtocol = "https"; //it is used to have kubernet protocol
  private String kubeHost = "kubenetes"; // it it used to have kubernet host
  private int kubePort = 443; // it is used to have kubernet port
  /**
   * A fresh TokenDto is made up front, so the getter returns non-null until the setter replaces
   * it.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * This default is the path where Kubernetes mounts a pod's service account token.
   */
  private String tokenFilePath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * The token stays null until it is set explicitly.
   */
  private String token = null;
  private String serviceAccPath;
  /**
   * False by default; set it to true only when a Kubernetes monitor is present.
   */
  private boolean isKuberMonitor = false; // this is used to define whether is kubernet monitor is present or not
  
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
