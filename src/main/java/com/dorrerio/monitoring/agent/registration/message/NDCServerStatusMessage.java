/*
 * Holds a status reply from an NDC server: result, status, version and state strings, retry and
 * cluster settings, protocol version, error details and a list of connection protocols. Every
 * field beyond the server info is set through setters after construction.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.ConnectionProtocolDTO;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

import java.util.ArrayList;

public class NDCServerStatusMessage extends NDCResponseMessage
{
  private String result; // sucess or fail
  private String status;
  private String version;
  private String state;
  /**
   * maxRetry has no initializer and so starts at 0, while retryInterval and clusterMode start at
   * -1.
   */
  private int maxRetry;
  private long retryInterval = -1;
  private byte clusterMode = -1; //clusterMode will decide the Cluster Mode of NDC Name Server
  /**
   * These public static strings hold the key names protoVersion, errormsg and errorcode, which
   * match the fields below.
   */
  public static String PROTO_VERSION = "protoVersion";
  public static String ERROR_MSG = "errormsg";
  public static String ERROR_CODE = "errorcode";
  /**
   * protoVersion starts as "1", errorMsg as an empty string rather than null, and errorCode as -1.
   */
  private String protoVersion = "1";
  private String errorMsg = "";
  private byte errorCode = -1;
  /**
   * Null until setNdcProtocolList runs; the getter returns this same list.
   */
  private ArrayList<ConnectionProtocolDTO> connectionProtocolLIist = null;
  
  public String getResult()
  {
    return result;
  }
  public byte getClusterMode()
  {
    return clusterMode;
  }
  public void setClusterMode(byte clusterMode)
  {
    this.clusterMode = clusterMode;
  }
  public void setResult(String result)
  {
    this.result = result;
  }
  public String getStatus()
  {
    return status;
  }
  public void setStatus(String status)
  {
    this.status = status;
  }
  public String getVersion()
  {
    return version;
  }
  public void setVersion(String version)
  {
    this.version = version;
  }
  public String getState()
  {
    return state;
  }
  public void setState(String state)
  {
    this.state = state;
  }
  public int getMaxRetry()
  {
    return maxRetry;
  }
  public void setMaxRetry(int maxRetry)
  {
    this.maxRetry = maxRetry;
  }
  public long getRetryInterval()
  {
    return retryInterval;
  }
  public void setRetryInterval(long retryInterval)
  {
    this.retryInterval = retryInterval;
  }

  public NDCServerStatusMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }
  
  public String getProtoVersion() {
    return protoVersion;
  }

  public void setProtoVersion(String protoVersion) {
    this.protoVersion = protoVersion;
  }

  public String getErrorMsg()
  {
    return errorMsg;
  }

  public void setErrorMsg(String errorMsg)
  {
    this.errorMsg = errorMsg;
  }
  
  public byte getErrorCode()
  {
    return errorCode;
  }

  public void setErrorCode(byte errorCode)
  {
    this.errorCode = errorCode;
  }

  /**
   * Leaves out cluster mode, protocol version, the error fields and the protocol list.
   */
  @Override
  public String toString()
  {
    return "NDCServerStatusMessage [result=" + result + ", status=" + status + ", version=" + version + ", state=" + state + ", maxRetry=" + maxRetry
            + ", retryInterval=" + retryInterval + ", ndcServerInfo=" + ndcServerInfo
            + "]";
  }
  
  public void setNdcProtocolList(ArrayList<ConnectionProtocolDTO> connectionProtocolLIist )
  {
    this.connectionProtocolLIist = connectionProtocolLIist;
  }

  public ArrayList<ConnectionProtocolDTO> getNDCConnectionProtocolLIist() {
    return connectionProtocolLIist; 
  }
  
}
