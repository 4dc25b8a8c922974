/*
 * Keeps the token held by a cm_http_monitor_ex object current, and each call to fetchToken uses
 * one source. A token set directly on the monitor is copied into its token DTO once. Otherwise a
 * token file path is read again only when the file's modification time passes the last one loaded.
 * Otherwise a service account path goes to GCPTokenGenerator, and a new token is made only when
 * the stored one is missing or inside its expiry buffer. The file timestamp is the only state kept
 * between calls, so the skip-if-unchanged check works only across calls on the same instance.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;

import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import monitor.common.CmonLog;

public class TokenGenerator 
{
  private String className = "TokenGenerator";
  cm_http_monitor_ex monitorObj = null;
  CmonLog cmonLog = null;
  long lastModifiedTime = -1;
  /**
   * Modification time of the token file when its contents were last stored; -1 means nothing has
   * been loaded yet, so the first call always reads the file.
   */
  long tokenFilelastModifiedTime = -1;
  
  public TokenGenerator(cm_http_monitor_ex monitorObj, CmonLog cmonLog)
  {
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
  }
  
  /**
   * Returns true when a usable token is in place or when no token source is configured at all.
   * Returns false when generating, reading or storing a token fails, and any exception is logged
   * and turned into false.
   */
  public boolean fetchToken()
  {
    try
    {
      cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");
      if(monitorObj.getToken() == null || monitorObj.getToken().equals(""))
      {
        if(monitorObj.getTokenFilePath() == null || monitorObj.getTokenFilePath().equals(""))
        {
          if (monitorObj.getServiceAccPath() == null || monitorObj.getServiceAccPath().equals(""))
          {
            // With no explicit token, file or service account there is nothing to authenticate
            // with, and that counts as success.
            return true;
          }
          
          cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for serviceAccount = "+ monitorObj.getServiceAccPath());
          cmonLog.debugLog(className, "fetchToken", "", "", "monitorObj.getTokenFromDTO( = "+monitorObj.getTokenFromDTO());
          // The stored token is reused while the current time is before expiration minus buffer.
          // For example, expiration 100000 and buffer 5000 keep it until 95000, after which a new
          // token is requested.
          if(monitorObj.getTokenFromDTO() != null && System.currentTimeMillis()  < monitorObj.getTokenDTOObj().getExpiration_Time() - monitorObj.getTokenDTOObj().getBufferPeriod())
          {
            cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
            return true;
          }
          if (monitorObj.getTokenFromDTO() == null)
            cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
          else if(monitorObj.getTokenFromDTO() != null)
            cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
          
          String token = GCPTokenGenerator.getToken(monitorObj.getServiceAccPath(), false, monitorObj.getTokenDTOObj());
          // A null or empty result is a failure, and a non-empty one must still be accepted by
          // setTokenToDTO before the call reports success.
          if (token == null || token.equals(""))
          {
            cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
            return false;
          }
          if (!monitorObj.setTokenToDTO(token))
            return false;
          cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully. Expire time = "+monitorObj.getTokenDTOObj().getExpiration_Time());
          return true;
        }
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");
        if(!setTokenUsingFilePath(monitorObj.getTokenFilePath()))
        {
          cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
          return false;
        }
      }
      else
      {
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");
        // An explicit token is copied into the DTO only while the DTO is empty, so later calls
        // return at once without rewriting it.
        if(monitorObj.getTokenFromDTO() != null && !monitorObj.getTokenFromDTO().equals(""))
          return true;
        if (!monitorObj.setTokenToDTO(monitorObj.getToken()))
          return false;
        return true;
      }

    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = ", e);
      return false;
    }
    return true;
  }
  
  private boolean setTokenUsingFilePath(String filePath)
  {
    try
    {
      cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");
      File file1 = new File(filePath);
      if (!file1.exists())
      {
        return false;
      }

      // Skips the read when the file is not newer than the last load; for example, a stored time
      // of 1000 and a file time of 1000 return true without reading.
      if (tokenFilelastModifiedTime != -1 && tokenFilelastModifiedTime >= file1.lastModified())
      {
        return true;
      }

      cmonLog.debugLogAlways(className, "runOnce", "", "", "File lasModifiedTime is " + tokenFilelastModifiedTime + ", file modified time is " + file1.lastModified() + ". Going to update token after token file modified.");
        
      StringBuffer cpuStats = new StringBuffer();
      InputStream readIn = new FileInputStream(file1);
      try
      {
        // Reads one byte at a time and casts each to a char, dropping only '\n' so line breaks do
        // not end up in the token; every other byte, including '\r', is kept.
        while(readIn.available() > 0)
        {
          char ch = (char)readIn.read();
          if(ch != '\n')
          {
            cpuStats.append(ch);
          }
          else
          {
            cmonLog.debugLogAlways(className, "setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");
          }
        }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", e);
        return false;
      }
      finally
      {
        readIn.close();
      }
      String token = cpuStats.toString();
      if (!monitorObj.setTokenToDTO(token))
        return false;
      // The timestamp is recorded only after the token is stored, so a failed store makes the next
      // call read the file again.
      tokenFilelastModifiedTime = file1.lastModified();
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", e);
      return false;
    }
    return true;
  }  
}
