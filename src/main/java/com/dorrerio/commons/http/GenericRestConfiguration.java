package com.dorrerio.commons.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One monitor's URL, token, proxy and SSL settings, read by cm_http_monitor when it sends a
 * request. The copy constructors make a per-URL instance that shares its headers list and keyword
 * map with its source.
 */
public class GenericRestConfiguration
{
  // URL Config
  private String baseURL;
  private String urlRequestType = HttpConstants.GET_REQUEST;
  private String userName;
  private String password;
  private List<String> URLHeadersList;
  private String URLRequestBody;

  private String requestUrl = null;

  // Generic Token Config
  private short tokenMode; // 1:Token, 2:From File, 3:From URL, 4:From Token API
  private String tokenAPI;
  private String tokenArgument; // for token mode Token -> this is token, for from File -> this is the fileName, for URL mode -> this is the URL, for mode "4" this is Authorization Token
  private int authMode;
  private String tenantId;

  // For URL
  private String tokenUserName;
  private String tokenPassword;
  private List<String> tokenRequestHeaders;
  private String tokenRequestBody;
  private String tokenRequestType = HttpConstants.GET_REQUEST; //Token generation url request type

  //Buffer Period used to taking last token with buffer period
  private String tokenBufferPeriod;
  private boolean enableBufferPeriod = false;

  private String tokenURLJsonPath;  // Json Path in URLToken, this used for from URL option
  private String tokenExpireJsonPath; // Field which is Expired that we are getting from url json response

  private String tokenTimeFormat = "ms";
  private long delayInterval = 0;
  private boolean startUpDelay = false;

  // Monitor config
  private String command; // gcp , azure, zullu
  private String commandArgument;

  private String host;
  private int port;
  private String protocol = "https";

  private String clientId;
  private String clientSecret = "";

  private String tier;
  private String server;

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

  private Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes = new HashMap<Integer, Map<String, int[]>>();

  /**
   * Copies the URL-level settings and the proxy, encryption and SSL settings. The headers list and
   * the keyword map are shared, not copied.
   */
  public GenericRestConfiguration(GenericRestConfiguration config, String url, Map<Integer, Map<String, int[]>> urlContentVsKeywords)
  {
    this.baseURL = config.getBaseURL();
    this.urlRequestType = config.getUrlRequestType();
    this.requestUrl = url;
    this.URLHeadersList = config.getURLHeadersList(); // Copy Reference
    this.userName = config.getUserName();
    this.password = config.getPassword();
    this.URLRequestBody = config.getURLRequestBody();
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

    this.urlIndexVsKeywordVsSplitIndexes = urlContentVsKeywords; // Copy Reference
  }

  public GenericRestConfiguration(GenericRestConfiguration config, String url)
  {
    this(config, url, null);
  }

  public GenericRestConfiguration()
  {

  }

  public String getBaseURL() {
    return baseURL;
  }

  public void setBaseURL(String baseURL) {
    this.baseURL = baseURL;
  }

  public String getUrlRequestType() {
    return urlRequestType;
  }

  public void setUrlRequestType(String urlRequestType) {
    this.urlRequestType = urlRequestType;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public List<String> getURLHeadersList() {
    return URLHeadersList;
  }

  public void setURLHeadersList(List<String> uRLHeadersList) {
    URLHeadersList = uRLHeadersList;
  }

  public String getURLRequestBody() {
    return URLRequestBody;
  }

  public void setURLRequestBody(String uRLRequestBody) {
    URLRequestBody = uRLRequestBody;
  }

  public String getRequestUrl() {
    return requestUrl;
  }

  public void setRequestUrl(String requestUrl) {
    this.requestUrl = requestUrl;
  }

  public short getTokenMode() {
    return tokenMode;
  }

  public void setTokenMode(short tokenMode) {
    this.tokenMode = tokenMode;
  }

  public String getTokenAPI() {
    return tokenAPI;
  }

  public void setTokenAPI(String tokenAPI) {
    this.tokenAPI = tokenAPI;
  }

  public String getTokenArgument() {
    return tokenArgument;
  }

  public void setTokenArgument(String tokenArgument) {
    this.tokenArgument = tokenArgument;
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

  public String getTokenUserName() {
    return tokenUserName;
  }

  public void setTokenUserName(String tokenUserName) {
    this.tokenUserName = tokenUserName;
  }

  public String getTokenPassword() {
    return tokenPassword;
  }

  public void setTokenPassword(String tokenPassword) {
    this.tokenPassword = tokenPassword;
  }

  public List<String> getTokenRequestHeaders() {
    return tokenRequestHeaders;
  }

  public void setTokenRequestHeaders(List<String> tokenRequestHeaders) {
    this.tokenRequestHeaders = tokenRequestHeaders;
  }

  public String getTokenRequestBody() {
    return tokenRequestBody;
  }

  public void setTokenRequestBody(String tokenRequestBody) {
    this.tokenRequestBody = tokenRequestBody;
  }

  public String getTokenRequestType() {
    return tokenRequestType;
  }

  public void setTokenRequestType(String tokenRequestType) {
    this.tokenRequestType = tokenRequestType;
  }

  public String getTokenBufferPeriod() {
    return tokenBufferPeriod;
  }

  public void setTokenBufferPeriod(String tokenBufferPeriod) {
    this.tokenBufferPeriod = tokenBufferPeriod;
  }

  public boolean isEnableBufferPeriod() {
    return enableBufferPeriod;
  }

  public void setEnableBufferPeriod(boolean enableBufferPeriod) {
    this.enableBufferPeriod = enableBufferPeriod;
  }

  public String getTokenURLJsonPath() {
    return tokenURLJsonPath;
  }

  public void setTokenURLJsonPath(String tokenURLJsonPath) {
    this.tokenURLJsonPath = tokenURLJsonPath;
  }

  public String getTokenExpireJsonPath() {
    return tokenExpireJsonPath;
  }

  public void setTokenExpireJsonPath(String tokenExpireJsonPath) {
    this.tokenExpireJsonPath = tokenExpireJsonPath;
  }

  public String getTokenTimeFormat() {
    return tokenTimeFormat;
  }

  public void setTokenTimeFormat(String tokenTimeFormat) {
    this.tokenTimeFormat = tokenTimeFormat;
  }

  public long getDelayInterval() {
    return delayInterval;
  }

  public void setDelayInterval(long delayInterval) {
    this.delayInterval = delayInterval;
  }

  public boolean isStartUpDelay() {
    return startUpDelay;
  }

  public void setStartUpDelay(boolean startUpDelay) {
    this.startUpDelay = startUpDelay;
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public String getCommandArgument() {
    return commandArgument;
  }

  public void setCommandArgument(String commandArgument) {
    this.commandArgument = commandArgument;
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

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public String getTier() {
    return tier;
  }

  public void setTier(String tier) {
    this.tier = tier;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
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

  public Map<Integer, Map<String, int[]>> getUrlIndexVsKeywordVsSplitIndexes() {
    return urlIndexVsKeywordVsSplitIndexes;
  }

  public void setUrlIndexVsKeywordVsSplitIndexes(Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes) {
    this.urlIndexVsKeywordVsSplitIndexes = urlIndexVsKeywordVsSplitIndexes;
  }

  @Override
  public String toString()
  {
    return "GenericRestConfiguration [baseURL=" + baseURL + ", urlRequestType=" + urlRequestType + ", userName=" + userName + ", URLHeadersList=" + URLHeadersList + ", URLRequestBody=" + URLRequestBody + ", requestUrl=" + requestUrl
        + ", tokenMode=" + tokenMode + ", tokenAPI=" + tokenAPI + ", authMode=" + authMode + ", tenantId=" + tenantId + ", tokenUserName=" + tokenUserName + ", tokenRequestHeaders=" + tokenRequestHeaders
        + ", tokenRequestType=" + tokenRequestType + ", tokenBufferPeriod=" + tokenBufferPeriod + ", enableBufferPeriod=" + enableBufferPeriod + ", tokenURLJsonPath=" + tokenURLJsonPath + ", tokenExpireJsonPath=" + tokenExpireJsonPath
        + ", tokenTimeFormat=" + tokenTimeFormat + ", delayInterval=" + delayInterval + ", startUpDelay=" + startUpDelay + ", command=" + command + ", commandArgument=" + commandArgument + ", host=" + host + ", port=" + port + ", protocol=" + protocol
        + ", clientId=" + clientId + ", tier=" + tier + ", server=" + server + ", proxyHost=" + proxyHost + ", proxyPort=" + proxyPort + ", proxyUser=" + proxyUser + ", encryptedPassword=" + encryptedPassword
        + ", decodedURL=" + decodedURL + ", keystoreFile=" + keystoreFile + ", truststoreFile=" + truststoreFile + "]";
  }
}
