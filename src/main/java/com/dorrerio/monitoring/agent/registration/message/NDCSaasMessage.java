/*
 * Holds a SaaS reply from an NDC server: auth token, project, protocol and version, status and
 * error codes, error text, and the host and port to use. Only the server info is set by the
 * constructor; every other field is filled through setters.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCSaasMessage extends NDCResponseMessage
{
  private String authtoken = null;
  private String projName = null;
  private String protocol = null;
  /**
   * Defaults apply until setters run: secure is true, protocol version "1", port 443, error and
   * status codes -1, and the remaining strings null.
   */
  private boolean isSecure = true;
  
  private String protoVer = "1";
  /**
   * Both codes are bytes, holding values from -128 to 127.
   */
  private byte errorCode = -1;
  private byte statusCode = -1;
  private String errorMsg = null;
  private String host = null;
  private int port = 443;
  
  public NDCSaasMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }

  public boolean isSecure()
  {
    return isSecure;
  }

  public void setSecure(boolean isSecure)
  {
    this.isSecure = isSecure;
  }

  public String getErrorMsg()
  {
    return errorMsg;
  }

  public String getHost()
  {
    return host;
  }

  public int getPort()
  {
    return port;
  }

  public void setErrorMsg(String errorMsg)
  {
    this.errorMsg = errorMsg;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public String getAuthtoken() {
    return authtoken;
  }

  public String getProjName() {
    return projName;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getProtoVer() {
    return protoVer;
  }

  public byte getErrorCode() {
    return errorCode;
  }

  public void setAuthtoken(String authtoken) {
    this.authtoken = authtoken;
  }

  public void setProjName(String projName) {
    this.projName = projName;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public void setProtoVer(String protoVer) {
    this.protoVer = protoVer;
  }

  public void setErrorCode(byte errorCode) {
    this.errorCode = errorCode;
  }

  public byte getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(byte statusCode) {
    this.statusCode = statusCode;
  }

  /**
   * Prints every field except the inherited server info.
   */
  @Override
  public String toString() {
    return "NDCSaasMessage [authtoken=" + authtoken + ", projName=" + projName + ", protocol=" + protocol + ", isSecure=" + isSecure + ", protoVer=" + protoVer + ", errorCode=" + errorCode + ", statusCode=" + statusCode + ", errorMsg=" + errorMsg + ", host=" + host + ", port=" + port + "]";
  }
}
