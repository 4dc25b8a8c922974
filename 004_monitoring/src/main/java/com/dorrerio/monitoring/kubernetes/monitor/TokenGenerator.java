/*
 * Ensures a bearer token is stored in the monitor's token DTO, choosing one source per call in a
 * fixed order: a token set directly on the monitor, then a token file, then a service-account path
 * handed to GCPTokenGenerator. fetchToken is the only public entry and reports the outcome as a
 * boolean; exceptions are logged and turned into false rather than thrown. The token file is
 * reread only when its modification time is later than the one recorded in
 * tokenFilelastModifiedTime. A generated token is reused until its expiration minus the buffer
 * period is reached.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import dorrerio.utils.gcp.GCPTokenGenerator;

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
   * Modification time of the token file at its last successful load; -1 means no load has
   * succeeded yet, which forces the first read.
   */
  long tokenFilelastModifiedTime = -1; 
  
  public TokenGenerator(cm_http_monitor_ex monitorObj, CmonLog cmonLog)
  {
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
  }
  
  /**
   * Returns true when no source is configured at all: if the direct token, file path and
   * service-account path are all null or empty, no branch runs and nothing is stored.
   */
  public boolean fetchToken()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");
      
      if(monitorObj.getToken() != null && !monitorObj.getToken().equals(""))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");
        
        // A direct token is copied only while the DTO holds none, so once a token is stored, this
        // branch does not push later changes of the monitor's token into the DTO.
        if(monitorObj.getTokenFromDTO() == null || monitorObj.getTokenFromDTO().equals(""))
        {
          if(!monitorObj.setTokenToDTO(monitorObj.getToken()))
          {
            return false;
          }
        }
      }
     
      else if(monitorObj.getTokenFilePath() != null && !monitorObj.getTokenFilePath().equals(""))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");

        if(!setTokenUsingFilePath(monitorObj.getTokenFilePath()))
        {
          cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
          return false;
        }
      }

      else if(monitorObj.getServiceAccPath() != null && !monitorObj.getServiceAccPath().equals(""))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for serviceAccount = " + monitorObj.getServiceAccPath());
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "fetchToken", "", "", "monitorObj.getTokenFromDTO( = " + monitorObj.getTokenFromDTO());
        
        //if token is there and not expired yet, then continuing with the same token
        if(monitorObj.getTokenFromDTO() == null || System.currentTimeMillis() >= (monitorObj.getTokenDTOObj().getExpiration_Time() - monitorObj.getTokenDTOObj().getBufferPeriod()))
        {
          if(monitorObj.getTokenFromDTO() == null)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
          }
          else if(monitorObj.getTokenFromDTO() != null)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");            
          }
        
          // The DTO object is passed along with the service-account path; a null or empty result
          // fails the call without calling setTokenToDTO.
          String token = GCPTokenGenerator.getToken(monitorObj.getServiceAccPath(), false, monitorObj.getTokenDTOObj());
          if(token == null || token.equals(""))
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
            
            return false;
          }
          
          if(!monitorObj.setTokenToDTO(token))
            return false;
        
          if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully. Expire time = " + monitorObj.getTokenDTOObj().getExpiration_Time());
        }
        else
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = ", e);
      return false;
    }

    return true;
  }
  
  /**
   * Method to set the kube token.
   */
  private boolean setTokenUsingFilePath(String tokenFilePath)
  {
    
    try
    {
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");

        File file = new File(tokenFilePath);
        // A missing file fails the call without touching the recorded timestamp, so the next call
        // checks the path again.
        if (!file.exists()) 
        {
            return false;
        }
        
        //check if file not modified, then getting the same token, else call get token again.
        if( (tokenFilelastModifiedTime !=  -1) && (tokenFilelastModifiedTime >= file.lastModified()) )
        {
            return true;
        }

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "File lasModifiedTime is " + tokenFilelastModifiedTime + ", file modified time is " + file.lastModified() + ". Going to update token after token file modified.");
        
        StringBuffer tokenBuffer = new StringBuffer();
        InputStream in= new FileInputStream(file);
        
        try
        {
            // Reads one byte at a time while the stream reports bytes available, casting each to a
            // char and dropping every '\n', including ones inside the content, so a file holding
            // "abc\n" yields "abc".
            while(in.available() > 0)
            {
                char c = (char) in.read();
                if(c=='\n')
                {
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");
                    continue;
                }
                tokenBuffer.append(c);
            }
        }
        catch(Exception ex)
        {
            cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", ex);
            return false;
        }
        finally
        {
            // Runs on both the normal and the failed-read paths; an exception from close reaches
            // the outer catch and fails the call.
            in.close();
        }
        
        if(!monitorObj.setTokenToDTO(tokenBuffer.toString()))
            return false;

        // Recorded only after the DTO accepts the token, so a rejected token makes the next call
        // read the file again.
        tokenFilelastModifiedTime = file.lastModified();
    }
    catch (Exception exp) 
    {
        cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", exp);
        return false;
    }
    
    return true;
  }
}
