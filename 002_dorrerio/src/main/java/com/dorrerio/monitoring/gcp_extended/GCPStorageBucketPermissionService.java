/*
 * Probes one storage bucket's permissions through the Cloud Storage JSON API by uploading a small
 * object, reading an object back, then deleting the uploaded object. call runs writeObjInBucket
 * first, then readFileFrmBucket on either the just-written object or a separately named one. It
 * calls delFileFrmBucket only after a successful write. Each helper calls
 * monitorObj.doHandShake(), opens its own connection and sends the current bearer token from the
 * service account manager. The outcome becomes a model with read as graph 1 and write as graph 2,
 * each 1 or 0, named project>bucket.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import monitor.common.CmonLog;

public class GCPStorageBucketPermissionService implements Callable<GenericRestModel>{
  
  //Class variable declaration
  private GCPServiceAccountManager gcpSrvcAcctMngr;
  private String bucketName;
  private String project_id;
  /**
   * Name of the probe object that is uploaded, read back and then deleted within one call.
   */
  private String fileToWrite = "acme.dat";
  private CmonLog cmonLog;
  private String className="GCPStorageBucketPermissionService";
  /**
   * SUCCESS and ERROR are the 1 and 0 each helper returns; call stores these straight into the
   * graphs.
   */
  private byte SUCCESS = 1;
  private byte ERROR = 0;
  private cm_gcp_extended_monitor monitorObj;
  /**
   * Name of an object to read in place of the probe object. When null or empty, call reads
   * fileToWrite after a successful upload, or records read 0 without any request if the upload
   * failed.
   */
  private String fileNameToRead = null;
  
  //Constructor for the input storing
  public GCPStorageBucketPermissionService(CmonLog cmonLog, String project_id, String bucketName, GCPServiceAccountManager gcpSrvcAcctMngr, cm_gcp_extended_monitor monitorObj){
    this.gcpSrvcAcctMngr = gcpSrvcAcctMngr;
    this.bucketName = bucketName;
    this.cmonLog =cmonLog;
    this.monitorObj =monitorObj;
    this.project_id = project_id;
  }
  
  //Overrided the call method
  public GenericRestModel call() throws Exception{
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "call", "", "", "method called");
    byte write;
    byte read;
    try{
    byte isWrite = writeObjInBucket(fileToWrite);
    // Without a successful upload the probe object cannot be read back, so a read is attempted
    // only when a separate object name is set.
    if(isWrite == ERROR){
      if(fileNameToRead == null || fileNameToRead.equalsIgnoreCase("")){
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "write and read permisson is not available for bucket("+bucketName+")");
        read = 0;
      }
      else{
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Write permisson is not available for bucket("+bucketName+"), "
                          +" Reading file("+fileNameToRead+") from bucket("+bucketName+")."); 
        read = readFileFrmBucket(fileNameToRead);
      }
      write = 0;
    }
    else {
      
      if(fileNameToRead == null || fileNameToRead.equalsIgnoreCase("")) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Reading previously writen file ( "+fileToWrite+" ) from "
                  + " bucket  ("+bucketName+" )");
        // Reading the object just uploaded tests read access on an object that the write step has
        // created.
        read = readFileFrmBucket(fileToWrite);
        write = 1;
      }
      else{
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "call", "", "", "Reading user given file ( "+fileNameToRead+" ) from "
                    + " bucket  ("+bucketName+" )");
          read = readFileFrmBucket(fileNameToRead);
          write = 1;
      }
    }  
    GenericRestModel grmObj = new GenericRestModel();
    grmObj.addGraph(new Graph(1,read));
    grmObj.addGraph(new Graph(2, write));
    grmObj.setVectorName(project_id + ">" + bucketName);
    
    // Deletion comes after the read so the read still finds the probe object; the delete result is
    // not recorded in the model.
    if(write == SUCCESS)
      delFileFrmBucket();
    return grmObj;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "caught exception in getting metrics data = ", e);
      return null;
    }
  }
  
  //Method for writing the file in the bucket
  private byte writeObjInBucket(String fileName) 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "writeObjInBucket", "", "", "Method Called , Bucket name = " + bucketName + " ,File name = " + fileName);
    HttpsURLConnection conn = null;
    try 
    {
      //Create URL for writing file in url
      String url = "https://www.googleapis.com/upload/storage/v1/b/"+bucketName+"/o?uploadType=media&name="+fileName;
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "writeObjInBucket", "", "", "URL for writing file in bucket = " + url);
      
      URL urlObj = new URL(url);
      monitorObj.doHandShake();
      conn =(HttpsURLConnection) urlObj.openConnection();
      conn.setRequestMethod("POST");
      // setDoOutput(true) must be set before getOutputStream is called, or writing the request
      // body throws.
      conn.setDoOutput(true);
      conn.setRequestProperty("Authorization",  "Bearer " + gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      conn.setDoInput(true);
      
      //Input content to write in the created file
      StringBuffer inputData = new StringBuffer();
      inputData.append("Acme Monitoring Co.");
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "writeObjInBucket", "", "", "Data to write in file = " + inputData.toString());
      // The body is the fixed text encoded with the platform default charset; getResponseCode
      // below then waits for the server's answer.
      OutputStream os = conn.getOutputStream();
      os.write(inputData.toString().getBytes());
      os.flush();
      os.close();
      
      //Getting response code
      int responseCode = conn.getResponseCode();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "writeObjInBucket", "", "", "Response code for write data in file = "+fileName+ " From bucket = "+bucketName+" ,is = "+responseCode);
      if (responseCode == HttpsURLConnection.HTTP_OK) 
      { //success
        // The returned object metadata is read to the end only so it can be logged; the result
        // depends on the status code alone.
        InputStream response = conn.getInputStream();
        byte[] buff = new byte[1024];
        StringBuffer temp = new StringBuffer("");
        int k;
        for (; (k = response.read(buff)) != -1;)
          temp.append(new String(buff, 0, k));
        response.close();
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "writeObjInBucket", "", "","Object successfully writen in file = " + fileName + " in bucket = "+bucketName);
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "writeObjInBucket", "", "", "Response from File = " + temp.toString());
        return SUCCESS;
      }
    }
    catch (Exception e) 
    {
      cmonLog.debugLogStackTrace(className, "writeObjInBucket", "", "", "Exception in writing data in file ", e);
      return ERROR;
    }
    // Reached for any status other than 200, for example 403 when the account may not create
    // objects; the failure is also written to the error log.
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "writeObjInBucket", "", "", "Object successfully not writen in file = " + fileName + " in bucket = "+bucketName);
    cmonLog.errorLog(className, "writeObjInBucket", "", "", "Object successfully not writen in file = " + fileName + " in bucket = "+bucketName);
    return ERROR;
  }
  
  //Method will reads the file from bucket
  private byte readFileFrmBucket(String fileName) 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readFileFrmBucket", "", "", "Method Called ,Bucket name = " + bucketName + " file name = " + fileName);
  
    HttpURLConnection conn = null;
    int responseCode;
    try 
    {
      //Creating URL for read the data from file
      String url = "https://www.googleapis.com/storage/v1/b/"+bucketName+"/o/"+fileName+"?alt=media";
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readFileFrmBucket", "", "", "URL for read file in bucket = " + url);
      
      URL urlObj = new URL(url);
      monitorObj.doHandShake();
      conn =(HttpURLConnection) urlObj.openConnection();
      conn.setRequestMethod("GET");
      conn.setRequestProperty("Authorization",  "Bearer " + gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      responseCode = conn.getResponseCode();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readFileFrmBucket", "", "", "Response code for read file = "+fileName+ " From bucket = "+bucketName+" , is = "+responseCode);
      if (responseCode == HttpsURLConnection.HTTP_OK) 
      {
        // The content is read line by line and thrown away, so success needs a stream readable to
        // its end; an IOException during reading returns ERROR.
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) 
        {
          response.append(inputLine);
        }
        
        in.close();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "readFileFrmBucket", "", "", fileName+"File read successfully from bucket "+bucketName);
        return SUCCESS;
      } 
      else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
      {
        cmonLog.errorLog(className, "readFileFrmBucket", "", "", " File : "+fileName+" or bucket : "+bucketName + " is not found ," +
        "Responce code is : "+responseCode);
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "readFileFrmBucket", "", "", " File : "+fileName+" or bucket : "+bucketName + " is not found ," +
        		"Responce code is : "+responseCode);
        return ERROR;
      }
    }
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "readFileFrmBucket", "", "", "Exception in read file name =" + fileName+" From bucket = "+bucketName,e);
      return ERROR;
    }
    finally
    {
      // The finally block disconnects on every path, including the returns above, before the code
      // below runs for statuses other than 200 and 404.
      if(conn != null)
        conn.disconnect();
    }
    // responseCode is assigned here, since reaching this point needs getResponseCode to have
    // returned without throwing.
    cmonLog.errorLog(className, "readFileFrmBucket", "", "", fileName+"File not read successfully from bucket "+bucketName+" Responce code is : "+
        responseCode);
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readFileFrmBucket", "", "", fileName+"File not read successfully from bucket "+bucketName+" Responce code is : "+
        responseCode);
    return ERROR;
  }
  
  //Method for Deleting the file from created bucket 
  private byte delFileFrmBucket() 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "delFileFrmBucket", "", "", "Method Called ,File name = " + fileToWrite + " From bucket = "+bucketName);
    HttpURLConnection conn = null;
    try 
    {
      //Creating URL for deleting the file
      String url = "https://www.googleapis.com/storage/v1/b/"+bucketName+"/o/"+fileToWrite;
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "writeObjInBucket", "", "", "URL for Delete file in bucket = " + url);
      
      URL urlObj = new URL(url);
      monitorObj.doHandShake();
      conn =(HttpURLConnection) urlObj.openConnection();
      conn.setRequestMethod("DELETE");
      conn.setRequestProperty("Authorization",  "Bearer " + gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
      int responseCode = conn.getResponseCode();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "delFileFrmBucket", "", "", "Response code for delete file = " + fileToWrite + " From bucket = "+bucketName + " ,is = "+responseCode);
      /*
       * Both 200 and 204 are treated as a successful delete.
       */
      if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_NO_CONTENT) 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)  
          cmonLog.debugLog(className, "delFileFrmBucket", "", "", fileToWrite+" successfuly deleted from bucket = "+bucketName);
        return SUCCESS;
      }
      	
    } 
    catch (MalformedURLException e) 
    {
      cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " + fileToWrite + " from bucket = " + bucketName, e);
      return ERROR;
    } 
    catch (ProtocolException e) 
    {
      cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " + fileToWrite + " from bucket = " + bucketName, e);
      return ERROR;
    } 
    catch (IOException e) 
    {
      cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " + fileToWrite + " from bucket = " + bucketName, e);
      return ERROR;
    }
    // Reached when the server answers with any other status, for example 404 if the object no
    // longer exists.
    cmonLog.errorLog(className, "delFileFrmBucket", "", "", fileToWrite+" not deleted successfuly from bucket = "+bucketName);
    if(cmonLog.debugLevel >= CmonLog.INFO)  
      cmonLog.debugLog(className, "delFileFrmBucket", "", "", fileToWrite+" not deleted successfuly from bucket = "+bucketName);
    return ERROR;
  }
}
