/*
 * Holds the connection and credential settings for one monitored cluster account and produces the
 * bearer token used in its API requests. tokenType selects how the token is obtained: reading it
 * from a file, generating it from service-account JSON written to a temporary file, or using
 * tokenVal directly. setInGenericRestConfiguration derives the REST configuration and base URL
 * from nodeIP and port, so those must be set before it runs. The expiration time is recorded by
 * token creation and read back through getExpirationTime, which for file tokens compares it with
 * the file's modification time.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URLDecoder;

import monitor.common.CmonLog;

public class KubeClusterAccount 
{
  private String className = "KubeClusterAccount";
  private GenericRestConfiguration configuration = new GenericRestConfiguration();
  private int tokenType = 1; // 1 for token file name, 2 for service account, otherwise tokenVal is the token itself
  private String tokenVal = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  private String token;
  /**
   * -1 means no expiry is known. For tokenType 1 it holds the token file's modification time, and
   * for tokenType 2 the generator's expiration.
   */
  private long expirationTime = -1;
  private TokenDto TokenDTOObj = new TokenDto();
  private String clusterName;
  private CmonLog cmonLog;
  /**
   * Default API host and HTTPS port, used unless setters override them.
   */
  private String nodeIP = "kubernetes";
  private int port = 443;
  private boolean isActive = true;
  private boolean isAgent = false; 
  private String baseURL;
  // Snowflake accounts: the account URL of the config file, its host (the account name) and the private key
  private String accountURL;
  private String accountName;
  private String privateFileKey;

  public KubeClusterAccount(){}

  public void setCmonLog(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }

  /**
   * Sets the account name from the account URL: its host, without the scheme and the trailing "/",
   * e.g. "https://xy12345.eu-west-1.snowflakecomputing.com/" gives "xy12345.eu-west-1.snowflakecomputing.com".
   * Without an account URL the account name stays as configured.
   */
  public void parseAccountURL() {
    // A null or blank URL is logged only when a logger has been set, so this is safe to call
    // before setCmonLog.
    if (accountURL == null || accountURL.trim().equals("")) {
      if (cmonLog != null)
        cmonLog.errorLog(className, "parseAccountURL", "", "", "Account URL is not configured for " + clusterName);
      return;
    }
    String host = accountURL.trim();
    int idx = host.indexOf("://");
    if (idx != -1)
      host = host.substring(idx + 3);
    while (host.endsWith("/"))
      host = host.substring(0, host.length() - 1);
    accountName = host;
  }

  public String getAccountName() {
    return accountName;
  }

  public String getPrivateFileKey() {
    return privateFileKey;
  }

  public void setPrivateFileKey(String privateFileKey) {
    this.privateFileKey = privateFileKey;
  }
  
  public String getNodeIP() {
    return nodeIP;
  }

  public void setNodeIP(String nodeIP) {
    this.nodeIP = nodeIP;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  } 
  public boolean isActive() {
    return isActive;
  }

  public void setActive(boolean isActive) {
    this.isActive = isActive;
  }

  public boolean isAgent() {
    return isAgent;
  }

  public void setAgent(boolean isAgent) {
    this.isAgent = isAgent;
  }

  public String getClusterName() {
    return clusterName;
  }

  public void setClusterName(String clusterName) {
    this.clusterName = clusterName;
  }

  public int getTokenType() {
    return tokenType;
  }

  public void setTokenType(int tokenType) {
    this.tokenType = tokenType;
  }

  public String getTokenVal() {
    return tokenVal;
  }

  public void setTokenVal(String tokenVal) {
    this.tokenVal = tokenVal;
  }
  public void setInGenericRestConfiguration(CmonLog cmonLog)
  {
    this.configuration = new GenericRestConfiguration();
    this.cmonLog = cmonLog;
    
    this.configuration.setHost(nodeIP);
    this.configuration.setPort(port);
    this.configuration.setUrlRequestType("GET");
    if (port > 0)
      this.baseURL = "https://" + nodeIP + ":" + port;
    else
      this.baseURL = "https://" + nodeIP;
  }
  public String getBaseURL() {
    return baseURL;
  }

  public void setBaseURL(String baseURL) {
    this.baseURL = baseURL;
  }

  public GenericRestConfiguration getConfiguration()
  {
    return configuration;
  }
 
  public void setConfiguration(GenericRestConfiguration configuration)
  {
    this.configuration = configuration;
  }

  public String getToken()
  {
    return token;
  }

  public void setToken(String token) 
  {
    this.token = token;
  }

  /**
   * Returns true when a token was obtained, and sets token as a side effect. With tokenType 2,
   * expirationTime comes from the generator, and a null token counts as failure. Any type other
   * than 1 or 2 always succeeds by copying tokenVal.
   */
  public boolean createAndSetToken() 
  {
    if(tokenType == 1)
    {
      return readAndSetTokenFromFile();
    }
    else if(tokenType == 2)
    {
      // The JSON file is named after the cluster in the parent directory. Any existing file of
      // that name is deleted and recreated.
      File serviceAcct = new File("../" + clusterName + ".json");
      try 
      {
        serviceAcct.delete();
        serviceAcct.createNewFile();
        // Permissions are first cleared for everyone and then granted to the owner only, so the
        // written credentials are readable and writable by the owner alone.
        serviceAcct.setReadable(false, false);
        serviceAcct.setReadable(true, true);
        serviceAcct.setWritable(false, false);
        serviceAcct.setWritable(true, true);
        FileOutputStream is = new FileOutputStream(serviceAcct, false);
        PrintStream ps = new PrintStream(is);
        // tokenVal is URL-decoded before writing, so percent escapes become their characters and a
        // "+" becomes a space.
        ps.println(URLDecoder.decode(tokenVal));
        ps.close();
        is.close();
        GCPTokenGenerator.getToken(serviceAcct.getAbsolutePath(), false, TokenDTOObj);
        expirationTime = TokenDTOObj.getExpiration_Time();
        token = TokenDTOObj.getGcpToken();
        if(token != null)
        {
          return true;
        }
        else
        {
          cmonLog.errorLog(className, "createAndSetToken", "", "", "Error in creating token from service account file for cluster " + clusterName);
          return false;
        }
      } catch (IOException e) 
        {
          cmonLog.stackTraceLog(className, "createAndSetToken", "", "", "Caught exception in getting kube token " + serviceAcct.getAbsolutePath(), e);
          return false;
        }
      finally
        {
          // The file is removed whether or not the token was produced.
          serviceAcct.delete();
        }
    }
    else
    {
      token = tokenVal;
      return true;
    }
  }
  
  /**
   * Reads the token file byte by byte and drops every newline byte, not only a trailing one. It
   * stores the file's modification time as expirationTime, and returns false if the file is
   * missing or unreadable.
   */
  private boolean readAndSetTokenFromFile()
  {
    try
    {
      File file = new File(tokenVal);
      if(!file.exists())
      {
        cmonLog.errorLog(className, "setKubeToken", "", "", "File does not exist " + tokenVal);
        return false;
      }
      
      StringBuffer sb = new StringBuffer();
      InputStream inputStream = new FileInputStream(file);
      try
      {
        while(inputStream.available()>0)
        {
          char ch=(char)inputStream.read();
          if(ch=='\n')
          {
            cmonLog.debugLogAlways(className, "setKubeToken","", "", "New line found in token, hence skipping this line.");
            continue;
          }
          sb.append(ch);
        }
        // Recording the modification time lets getExpirationTime notice when the token file is
        // later rewritten.
        expirationTime = file.lastModified();
        token = sb.toString();
      }
      catch (Exception e) 
      {
        cmonLog.stackTraceLog(className, "setKubeToken", "","", "Caught exception in read file ", e);
        return false;
      }
      finally
      {
        inputStream.close();
      }
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "setKubeToken","", "", "Caught exception in getting kube token ", e);
      return false;
    }
  }

  /**
   * For file tokens, it returns the stored time only if it is later than the file's current
   * modification time, otherwise -1. A token just read stores exactly that time, so it gives -1.
   * Other token types, or a file token whose file is missing, return the stored value unchanged.
   */
  public long getExpirationTime() 
  {
    if(tokenType == 1)
    {
      File file = new File(tokenVal);
      if(file.exists())
      {
        if(expirationTime > file.lastModified())
        {
          return expirationTime;
        }  
        else
        {   
          return -1;
        }
      }
    }
    return expirationTime;
  }

  public void setExpirationTime(long expirationTime) 
  {
    this.expirationTime = expirationTime;
  }

  @Override
  public String toString() {
    return "KubeClusterAccount [className=" + className + ", tokenType=" + tokenType + ", tokenVal=" + tokenVal
        + ", token=" + token + ", expirationTime=" + expirationTime + ", clusterName=" + clusterName + ", isClusterActive=" + isActive + "]";
  }
   
}
