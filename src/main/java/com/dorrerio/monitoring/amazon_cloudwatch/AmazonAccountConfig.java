package com.dorrerio.monitoring.amazon_cloudwatch;

import java.util.List;

/*One account of the account config file: its keys, proxy, regions and the namespaces it excludes*/
public class AmazonAccountConfig {
  private String accountName;
  private String accessKeyID;
  private String secretAccessKey;
  private String proxyhost = null;
  private int proxyPort;
  private String proxyUserName;
  private String proxyPassword;
  private List<String> regionList;
  private List<String> excludeNamespaceList = null;
  //set when the monitor's namespace is excluded for this account
  private boolean disable = false;

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public String getAccessKeyID() {
    return accessKeyID;
  }

  public void setAccessKeyID(String accessKeyID) {
    this.accessKeyID = accessKeyID;
  }

  public String getSecretAccessKey() {
    return secretAccessKey;
  }

  public void setSecretAccessKey(String secretAccessKey) {
    this.secretAccessKey = secretAccessKey;
  }

  public String getProxyhost() {
    return proxyhost;
  }

  public void setProxyhost(String proxyhost) {
    this.proxyhost = proxyhost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public void setProxyPort(int proxyPort) {
    this.proxyPort = proxyPort;
  }

  public String getProxyUserName() {
    return proxyUserName;
  }

  public void setProxyUserName(String proxyUserName) {
    this.proxyUserName = proxyUserName;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public void setProxyPassword(String proxyPassword) {
    this.proxyPassword = proxyPassword;
  }

  public List<String> getRegionList() {
    return regionList;
  }

  public void setRegionList(List<String> regionList) {
    this.regionList = regionList;
  }

  public List<String> getExcludeNamespaceList() {
    return excludeNamespaceList;
  }

  public void setExcludeNamespaceList(List<String> excludeNamespaceList) {
    this.excludeNamespaceList = excludeNamespaceList;
  }

  public boolean isDisable() {
    return disable;
  }

  public void setDisable(boolean disable) {
    this.disable = disable;
  }

  @Override
  public String toString() {
    return "accountName = " + accountName + ", regionList = " + regionList + ", excludeNamespaceList = " + excludeNamespaceList + ", proxyhost = " + proxyhost + ", disable = " + disable;
  }
}
