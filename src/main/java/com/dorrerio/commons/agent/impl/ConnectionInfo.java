package com.dorrerio.commons.agent.impl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Where and how an agent connection reaches its controller: address, TLS settings, proxy, and the
 * values a websocket connection passes in its URL.
 */
public class ConnectionInfo {

  private String host;
  private int port;
  private boolean secure;
  private int minConnection;

  private boolean verifyServerCert;
  private boolean verifyHostName;
  private String serverCaCert;
  private String clientCert;
  private String clientKey;
  private boolean acceptSelfSignedCert;
  private boolean acceptExpiredCert;
  private boolean acceptRevokedCert;
  /**
   * 1 accepts a server certificate that no trusted authority signed.
   */
  private int enableUntrustedCertificate = 0;

  private String proxyHost;
  private int proxyPort;
  private String proxyURL;
  private String proxyUser;
  private String proxyPassword;

  private String endpointPrefix = null;
  private Map<String, String> urlQueryParams = new LinkedHashMap<String, String>();

  public ConnectionInfo(String host, int port, boolean secure, int minConnection, boolean verifyServerCert, boolean verifyHostName, String serverCaCert,
          String clientCert, String clientKey, boolean acceptSelfSignedCert, boolean acceptExpiredCert, boolean acceptRevokedCert, String proxyHost, int proxyPort,
          String proxyURL, String proxyUser, String proxyPassword) {
    this.host = host;
    this.port = port;
    this.secure = secure;
    this.minConnection = minConnection;
    this.verifyServerCert = verifyServerCert;
    this.verifyHostName = verifyHostName;
    this.serverCaCert = serverCaCert;
    this.clientCert = clientCert;
    this.clientKey = clientKey;
    this.acceptSelfSignedCert = acceptSelfSignedCert;
    this.acceptExpiredCert = acceptExpiredCert;
    this.acceptRevokedCert = acceptRevokedCert;
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.proxyURL = proxyURL;
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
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

  public boolean isSecure() {
    return secure;
  }

  public void setSecure(boolean secure) {
    this.secure = secure;
  }

  public int getEnableUntrustedCertificate() {
    return enableUntrustedCertificate;
  }

  public void setEnableUntrustedCertificate(int enableUntrustedCertificate) {
    this.enableUntrustedCertificate = enableUntrustedCertificate;
  }

  public boolean isVerifyHostName() {
    return verifyHostName;
  }

  public void setEndpointPrefix(String endpointPrefix) {
    this.endpointPrefix = endpointPrefix;
  }

  public void clearURLQueryParams() {
    urlQueryParams.clear();
  }

  public void setAgentName(String agentName) {
    urlQueryParams.put("agentName", agentName);
  }

  public void setAppName(String appName) {
    urlQueryParams.put("appName", appName);
  }

  public void setTier(String tier) {
    urlQueryParams.put("tierName", tier);
  }

  public void setServerName(String serverName) {
    urlQueryParams.put("serverName", serverName);
  }

  /**
   * The proxy to pass through, or Proxy.NO_PROXY when no proxy host and port are set.
   */
  Proxy getProxy() {
    if (proxyHost == null || proxyHost.trim().equals("") || proxyPort <= 0)
      return Proxy.NO_PROXY;
    return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
  }

  /**
   * URL of a websocket connection, e.g. ws://host:7892/prefix/control?agentName=cmon&serverName=h1
   */
  URI getWebSocketURI(String path) throws Exception {
    StringBuilder sb = new StringBuilder(secure ? "wss://" : "ws://").append(host).append(":").append(port);
    if (endpointPrefix != null && !endpointPrefix.trim().equals(""))
      sb.append("/").append(endpointPrefix.trim().replaceAll("^/+|/+$", ""));
    sb.append("/").append(path);
    String sep = "?";
    for (Map.Entry<String, String> param : urlQueryParams.entrySet()) {
      sb.append(sep).append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
      sep = "&";
    }
    return new URI(sb.toString());
  }

  /**
   * Socket factory for a secure connection. The server certificate is checked against the CA
   * certificate file when one is given, else against the JVM's trusted authorities; it is not
   * checked when untrusted or self-signed certificates are accepted or verification is off.
   */
  SSLSocketFactory getSSLSocketFactory() throws Exception {
    SSLContext sslContext = SSLContext.getInstance("TLS");
    TrustManager[] trustManagers = null;
    if (enableUntrustedCertificate == 1 || acceptSelfSignedCert || !verifyServerCert) {
      trustManagers = new TrustManager[] { new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      } };
    } else if (serverCaCert != null && !serverCaCert.trim().equals("")) {
      KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      trustStore.load(null, null);
      try (InputStream in = new FileInputStream(serverCaCert.trim())) {
        int i = 0;
        for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in))
          trustStore.setCertificateEntry("ca" + (i++), cert);
      }
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(trustStore);
      trustManagers = tmf.getTrustManagers();
    }
    sslContext.init(null, trustManagers, null);
    return sslContext.getSocketFactory();
  }

  @Override
  public String toString() {
    return "ConnectionInfo [host=" + host + ", port=" + port + ", secure=" + secure + ", minConnection=" + minConnection + ", verifyServerCert=" + verifyServerCert
            + ", verifyHostName=" + verifyHostName + ", serverCaCert=" + serverCaCert + ", clientCert=" + clientCert + ", clientKey=" + clientKey
            + ", acceptSelfSignedCert=" + acceptSelfSignedCert + ", acceptExpiredCert=" + acceptExpiredCert + ", acceptRevokedCert=" + acceptRevokedCert
            + ", untrustedCertificate=" + enableUntrustedCertificate + ", proxy=" + proxyHost + ":" + proxyPort + ", proxyURL=" + proxyURL + ", proxyUser=" + proxyUser
            + ", endpointPrefix=" + endpointPrefix + ", urlQueryParams=" + urlQueryParams + "]";
  }
}
