/*
 * Resolves an access token for the monitor object and stores it in the monitor's token holder.
 * fetchToken tries three sources in a fixed order: a token given directly, a token file, and a
 * service-account path. For the service-account path it asks GCPTokenGenerator for a new token
 * only when the stored one is missing or near its expiry. The file source is reread only when the
 * file's modification time has moved past the last successful load, which is tracked in this
 * object's state.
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
   * Modification time of the token file at its last successful load; -1 means it has never been
   * loaded, so the first call always reads the file.
   */
  long tokenFilelastModifiedTime = -1;

  public TokenGenerator(cm_http_monitor_ex monitorObj, CmonLog cmonLog)
  {
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
  }

  /**
   * Only the first source that is non-null and non-empty is used: direct token, then file path,
   * then service-account path. Any exception, or a token that cannot be stored, yields false.
   */
  public boolean fetchToken()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");

      if ((monitorObj.getToken() != null) && (!monitorObj.getToken().equals("")))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");
        // A token already held in the DTO is kept as it is, so the configured token is copied in
        // only while the DTO is empty.
        if ((monitorObj.getTokenFromDTO() != null) && (!monitorObj.getTokenFromDTO().equals("")))
          return true;
        else
        {
          if (!monitorObj.setTokenToDTO(monitorObj.getToken()))
            return false;
        }

        return true;
      }
      else if ((monitorObj.getTokenFilePath() != null) && (!monitorObj.getTokenFilePath().equals("")))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");
        if (!setTokenUsingFilePath(monitorObj.getTokenFilePath()))
        {
          cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
          return false;
        }

        return true;

      }
      else if ((monitorObj.getServiceAccPath() != null) && (!monitorObj.getServiceAccPath().equals("")))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for serviceAccount = " + monitorObj.getServiceAccPath());

        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "monitorObj.getTokenFromDTO() is " + (monitorObj.getTokenFromDTO() != null ? "set" : "null"));
        // The stored token is reused until the buffer period before expiry. For example, an
        // expiration of 10,000,000 ms and a buffer of 300,000 ms means a new token is requested
        // from 9,700,000 ms onward.
        if ((monitorObj.getTokenFromDTO() != null) && (System.currentTimeMillis() < (monitorObj.getTokenDTOObj().getExpiration_Time() - monitorObj.getTokenDTOObj().getBufferPeriod())))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
        }
        else
        {
          if (monitorObj.getTokenFromDTO() == null)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
          }
          else if (monitorObj.getTokenFromDTO() != null)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
          }

          // Reached both on the first call, when the DTO is empty, and after expiry; the DTO
          // object is passed along with the path.
          String token = GCPTokenGenerator.getToken(monitorObj.getServiceAccPath(), false, monitorObj.getTokenDTOObj());

          // A null or blank result fails the call and leaves the previous DTO token in place.
          if (token != null && (!token.equals("")))
          {
            monitorObj.setTokenToDTO(token);
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully. Expire time = " + monitorObj.getTokenDTOObj().getExpiration_Time());
          }
          else
          {
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
            return false;
          }
        }

        return true;
      }

      // When no token source is configured, nothing is set and the call still counts as a success.
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = ", e);
      return false;
    }
  }

  /**
   * Returns false if the file is missing, cannot be read, or its contents are rejected by
   * setTokenToDTO. It returns true without rereading when the file is unchanged.
   */
  private boolean setTokenUsingFilePath(String filePath)
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");

      File file = new File(filePath);

      if (!file.exists())
        return false;

      // An equal or older modification time means the token already loaded is still current, so
      // the read is skipped.
      if (tokenFilelastModifiedTime != -1 && tokenFilelastModifiedTime >= file.lastModified())
        return true;

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "File lasModifiedTime is " + tokenFilelastModifiedTime + ", file modified time is " + file.lastModified() + ". Going to update token after token file modified.");

      char c;
      StringBuffer buffer = new StringBuffer();
      InputStream stream = new FileInputStream(file);// Open File
      try
      {
        // Reads one byte at a time while available() reports data, and casts each byte straight to
        // char, so multi-byte characters are not decoded. Each '\n' is dropped so line breaks do
        // not end up inside the token, but '\r' is kept.
        while (stream.available() > 0)
        {
          c = (char) stream.read();
          if (c == '\n')
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");
            continue;
          }
          buffer.append(c);// file to buffer
        }
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", e);
        return false;
      }
      finally
      {
        stream.close();
      }

      if (!monitorObj.setTokenToDTO(buffer.toString()))
      {
        return false;
      }

      // Recorded only after the DTO accepts the token, so a failed read or a rejected token is
      // retried on the next call.
      tokenFilelastModifiedTime = file.lastModified();

      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", e);
      return false;
    }
  }
}
