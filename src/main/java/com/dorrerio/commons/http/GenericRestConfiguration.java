package com.dorrerio.commons.http;

import java.util.Map;

/**
 * One monitor's URL, token, proxy and SSL settings, read by cm_http_monitor when it sends a
 * request. The URL and token settings are those of the generic REST monitor's configuration; this
 * adds the authentication mode, tenant, start-up delay, proxy, encryption and SSL settings. The
 * requests are GET unless set otherwise. The copy constructors make a per-URL instance that shares
 * its headers list and keyword map with its source.
 */
public class GenericRestConfiguration extends com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestConfiguration
{
  private int authMode;
  private String tenantId;
  private boolean startUpDelay = false;

  // Proxy
  private String proxyHost;
  private int proxyPort;
  private String proxyUser;
  private String proxyPassword;

  // Passwords of this configuration are stored encrypted
  private boolean encryptedPassword = false;
  private boolean decodedURL = false;

  // Key and trust store for SSL
  private String keystoreFile;
  private String keystorePassword;
  private String truststoreFile;
  private String truststorePassword;

  /**
   * Copies the URL-level settings, the authentication mode, tenant and start-up delay, and the proxy,
   * encryption and SSL settings. The headers list and the keyword map are shared, not copied.
   */
  public GenericRestConfiguration(GenericRestConfiguration config, String url, Map<Integer, Map<String, int[]>> urlContentVsKeywords)
  {
    super(config, url, urlContentVsKeywords);
    this.authMode = config.getAuthMode();
    this.tenantId = config.getTenantId();
    this.startUpDelay = config.isStartUpDelay();
    this.proxyHost = config.getProxyHost();
    this.proxyPort = config.getProxyPort();
    this.proxyUser = config.getProxyUser();
    this.proxyPassword = config.getProxyPassword();
    this.encryptedPassword = config.isEncryptedPassword();
    this.decodedURL = config.isDecodedURL();
    this.keystoreFile = config.getKeystoreFile();
    this.keystorePassword = config.getKeystorePassword();
    this.truststoreFile = config.getTruststoreFile();
    this.truststorePassword = config.getTruststorePassword();
  }

  public GenericRestConfiguration(GenericRestConfiguration config, String url)
  {
    this(config, url, null);
  }

  public GenericRestConfiguration()
  {
    setUrlRequestType(HttpConstants.GET_REQUEST);
  }

  public int getAuthMode() {
    return authMode;
  }

  public void setAuthMode(int authMode) {
    this.authMode = authMode;
  }

  public String getTenantId() {
    return tenantId;
  }

  public void setTenantId(String tenantId) {
    this.tenantId = tenantId;
  }

  public boolean isStartUpDelay() {
    return startUpDelay;
  }

  public void setStartUpDelay(boolean startUpDelay) {
    this.startUpDelay = startUpDelay;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public void setProxyPort(int proxyPort) {
    this.proxyPort = proxyPort;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public void setProxyUser(String proxyUser) {
    this.proxyUser = proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public void setProxyPassword(String proxyPassword) {
    this.proxyPassword = proxyPassword;
  }

  public boolean isEncryptedPassword() {
    return encryptedPassword;
  }

  public void setEncryptedPassword(boolean encryptedPassword) {
    this.encryptedPassword = encryptedPassword;
  }

  public boolean isDecodedURL() {
    return decodedURL;
  }

  public void setDecodedURL(boolean decodedURL) {
    this.decodedURL = decodedURL;
  }

  public String getKeystoreFile() {
    return keystoreFile;
  }

  public void setKeystoreFile(String keystoreFile) {
    this.keystoreFile = keystoreFile;
  }

  public String getKeystorePassword() {
    return keystorePassword;
  }

  public void setKeystorePassword(String keystorePassword) {
    this.keystorePassword = keystorePassword;
  }

  public String getTruststoreFile() {
    return truststoreFile;
  }

  public void setTruststoreFile(String truststoreFile) {
    this.truststoreFile = truststoreFile;
  }

  public String getTruststorePassword() {
    return truststorePassword;
  }

  public void setTruststorePassword(String truststorePassword) {
    this.truststorePassword = truststorePassword;
  }

  @Override
  public String toString()
  {
    return super.toString() + " [authMode=" + authMode + ", tenantId=" + tenantId + ", startUpDelay=" + startUpDelay + ", proxyHost=" + proxyHost + ", proxyPort=" + proxyPort
        + ", proxyUser=" + proxyUser + ", encryptedPassword=" + encryptedPassword + ", decodedURL=" + decodedURL + ", keystoreFile=" + keystoreFile + ", truststoreFile=" + truststoreFile + "]";
  }
}
