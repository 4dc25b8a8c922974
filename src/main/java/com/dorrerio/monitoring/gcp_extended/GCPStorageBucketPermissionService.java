/*
 * Probes one storage bucket's access for the current service account by uploading a small object
 * through the JSON API, reading an object back, and deleting the uploaded object again. call()
 * runs the steps in that order. The write result and fileNameToRead decide which object the read
 * targets, and the delete runs only after a successful write. Each request opens its own
 * connection after monitorObj.doHandShake() and sends the bearer token that gcpSrvcAcctMngr holds
 * at that moment. The two outcomes leave as flag values 1 or 0 on one GenericRestModel.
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

public class GCPStorageBucketPermissionService implements Callable<GenericRestModel> {

	private GCPServiceAccountManager gcpSrvcAcctMngr;
	private String bucketName;
	private String project_id;	//project_id for the given bucket
	/**
	 * Object name used by both the write probe and the later delete, so both requests must see the
	 * same value.
	 */
	private String fileToWrite= "probe_test.dat";
	private CmonLog cmonLog;
	private String className = "GCPStorageBucketPermissionService";
	/**
	 * SUCCESS and ERROR become the graph values, so a value of 1 means the request got its success
	 * status and 0 means it did not.
	 */
	private byte SUCCESS = 1;
	private byte ERROR = 0;
	private cm_gcp_extended_monitor monitorObj;
	/**
	 * When null or empty, no user-named object is read, and the read probe depends on the write
	 * result instead.
	 */
	private String fileNameToRead = null;
	
	public GCPStorageBucketPermissionService(CmonLog cmonLog ,String project_id , String bucketName , GCPServiceAccountManager gcpSrvcAcctMngr, cm_gcp_extended_monitor monitorObj) 
	{
		this.gcpSrvcAcctMngr = gcpSrvcAcctMngr;
		this.bucketName = bucketName;
		this.cmonLog = cmonLog; 
		this.monitorObj = monitorObj;
		this.project_id = project_id;
	}
	
	@Override
	public GenericRestModel call() throws Exception
	{
	  cmonLog.debugLog(className, "call", "", "","method called");	
		
      try {	
    	  // The write runs first because its result picks which object the read probe targets.
    	  byte writePermissionFlag = writeObjInBucket(fileToWrite);
    	  // Stays 0, the same as ERROR, when the write fails and no file name is set, so read is
    	  // reported as failed without any request being sent.
    	  byte readPermissionFlag = 0;
          if(writePermissionFlag == ERROR)
          {
        	  if(fileNameToRead != null && !fileNameToRead.equalsIgnoreCase("")) {
                  cmonLog.debugLog(className, "call", "", "","Write permisson is not available for bucket("+bucketName+"), " +" Reading file("+fileNameToRead+") from bucket("+bucketName+").");        		  	        		  	
            	  //Bucket does not have a write permission for the service account.so, try to read a file so that we can check read permission from this service account.
            	//read file
                  readPermissionFlag = readFileFrmBucket(fileNameToRead);        	  
        	  }
        	  else {
        		  cmonLog.debugLog(className, "call", "", "","write and read permisson is not available for bucket("+bucketName+")");        		  	
        	  }
          }
          else {
        	  if(fileNameToRead != null && !fileNameToRead.equalsIgnoreCase("")) {
                  cmonLog.debugLog(className, "call", "", "","Reading user given file ( " + fileNameToRead +" ) from  bucket  ("+ bucketName +" )");        		  	        		  	
            	//read file
            	  readPermissionFlag = readFileFrmBucket(fileNameToRead);        	  
        	  }
          	  else {
                  cmonLog.debugLog(className, "call", "", "","Reading previously writen file ( " + fileToWrite +" ) from  bucket  ("+ bucketName +" )");        		  	        		  	           		  	  
			      // Reading back the object just uploaded checks read access without needing any
			      // object to exist beforehand.
			      readPermissionFlag = readFileFrmBucket(fileToWrite);
          	  }
          }
          GenericRestModel genericRestModel = new GenericRestModel(); 
          // Graph 1 carries the read flag and graph 2 the write flag, e.g. a bucket that allows
          // upload but not download gives read 0, write 1.
          genericRestModel.addGraph(new Graph(1, readPermissionFlag));
          genericRestModel.addGraph(new Graph(2, writePermissionFlag));
          // The vector name joins project and bucket with '>', e.g. project "proj-a" and bucket
          // "logs" give "proj-a>logs".
          genericRestModel.setVectorName(project_id + ">"+ bucketName);
          if(writePermissionFlag == SUCCESS){
        	  // The delete runs after the model is built and its result is not used, so a failed
        	  // delete changes neither flag and leaves the probe object in the bucket.
        	  delFileFrmBucket();//if file is written in bucket it will delet, other wise not 
        }
          return genericRestModel;
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, "call", "", "", "caught exception in getting metrics data = ", e);
		}
		// Reached only when an exception escaped the steps above; the caller then receives null
		// instead of a model.
		return null;
	}
	
	//Function to write a dummy file in bucket
	private byte writeObjInBucket(String fileName)
	{
		//Request type POST	
		cmonLog.debugLog(className, "writeObjInBucket", "", "", "Method Called , Bucket name = "+ bucketName +" ,File name = " +fileName);
		// Uploads fileName with a POST media upload, where the request body becomes the object
		// content and the object name comes from the query string; only a 200 response yields
		// SUCCESS, and any other status or any exception yields ERROR.
		HttpsURLConnection  writeObjectInFile = null;
		
		try 
		{
			String writeObjUrl = "https://www.googleapis.com/upload/storage/v1/b/"+bucketName+"/o?uploadType=media&name="+fileName;
			cmonLog.debugLog(className, "writeObjInBucket", "", "", "URL for writing file in bucket = "+writeObjUrl );
			
			URL writeObjurl = new URL(writeObjUrl);
			
		    // Called before each connection in this class is opened.
		    monitorObj.doHandShake();
			
		    //Opening connection
		    writeObjectInFile = (HttpsURLConnection) writeObjurl.openConnection();
		    
		    //Setting connection params
		    writeObjectInFile.setRequestMethod("POST");
		    // setDoOutput must be set before getOutputStream, which otherwise throws, and makes
		    // the connection carry a request body.
		    writeObjectInFile.setDoOutput(true);
		    
		    //Setting request Header
		    writeObjectInFile.setRequestProperty("Authorization", "Bearer " + gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
		    writeObjectInFile.setDoInput(true);
		
		    StringBuffer writeData = new StringBuffer();
		    writeData.append("Example Probe Data");
		    
		    cmonLog.debugLog(className, "writeObjInBucket", "", "", "Data to write in file = "+writeData.toString() );
		    
		    //Opening output stream 
		    OutputStream outputStream;
			// The body has to be written and the stream closed before getResponseCode, which
			// completes the request and reads the status.
			outputStream = writeObjectInFile.getOutputStream();
			
			//writing data
			outputStream.write(writeData.toString().getBytes());
			
			outputStream.flush();
			outputStream.close();
			
			int responseCode = writeObjectInFile.getResponseCode();
			
			cmonLog.debugLog(className, "writeObjInBucket", "", "", "Response code for write data in file = "+ fileName + " From bucket = "+ bucketName + " ,is = "+ responseCode );
			
			// Any other status, such as 403 when write permission is missing, skips this block and
			// reaches the error logs after finally.
			if(responseCode == 200)
			{
				InputStream in = writeObjectInFile.getInputStream();
				
				// The response body is drained only so it can be logged.
				byte[] buff = new byte[1024];
				int length;
				StringBuffer buf = new StringBuffer("");
				while ((length = in.read(buff)) != -1) 
				{
					buf.append(new String(buff, 0, length));
				}
				
				in.close();
				
				cmonLog.debugLog(className, "writeObjInBucket", "", "", "Object successfully writen in file = "+ fileName + " in bucket = "+ bucketName);
				
				cmonLog.debugLog(className, "writeObjInBucket", "", "", "Response from File = "+ buf.toString());
				return SUCCESS;
			}
		} 
		catch (Exception e) 
		{
			
			cmonLog.debugLogStackTrace(className, "writeObjInBucket", "", "", "Exception in writing data in file " , e);
			// The finally block still disconnects before this value is returned.
			return ERROR;
		}
		finally
		{
			// Runs on every exit path, including the returns inside try and catch.
			if(writeObjectInFile != null)
				writeObjectInFile.disconnect();
		}
		
		// Reached only when the upload returned a status other than 200 without throwing.
		cmonLog.debugLogAlways(className, "writeObjInBucket", "", "", "Object successfully not writen in file = "+ fileName + " in bucket = "+ bucketName);
		cmonLog.errorLog(className, "writeObjInBucket", "", "", "Object successfully not writen in file = "+ fileName + " in bucket = "+ bucketName);
		return ERROR;
	}
	
	/**
	 * Fetches the content of fileName with a GET using alt=media; 200 gives SUCCESS, while 404
	 * (object or bucket missing), any other status or any exception gives ERROR.
	 */
	private byte readFileFrmBucket(String fileName) 
	{
		cmonLog.debugLog(className, "readFileFrmBucket", "", "", "Method Called ,Bucket name = "+ bucketName+" file name = "+ fileName);
		HttpURLConnection httpConnection = null;
		// Starts at 0 so the fall-through log has a value; that log is reached only after
		// getResponseCode returned, so it shows the real status.
		int responseCode = 0;
		try 
		{
			
			//url for reading file from bucket
			String readFileUrl= "https://www.googleapis.com/storage/v1/b/"+bucketName+"/o/"+ fileName + "?alt=media";
			cmonLog.debugLog(className, "readFileFrmBucket", "", "", "URL for read file in bucket = "+readFileUrl );
			
			URL retreiveFileUrl = new URL(readFileUrl);
			monitorObj.doHandShake();
			
			//opening connection
			httpConnection  = (HttpURLConnection) retreiveFileUrl.openConnection();
		    
			//Defining connection parameters
			httpConnection .setRequestMethod("GET");
			
		    //Setting request Header
			httpConnection .setRequestProperty("Authorization", "Bearer "+ gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
			
			// A 4xx status such as 403 does not throw here; it falls through to the 404 check or
			// to the final error logs.
			responseCode = httpConnection.getResponseCode();
			
			cmonLog.debugLog(className, "readFileFrmBucket", "", "", "Response code for read file = "+ fileName + " From bucket = "+ bucketName + " , is = "+ responseCode );
			if (responseCode == 200) 
			{
				BufferedReader reader = null;
				// The content is read line by line and then discarded; a failure while streaming
				// throws and yields ERROR, so SUCCESS means the whole body arrived.
				reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
		      	
				StringBuffer response = new StringBuffer();
				String inputLine;
		
				while ((inputLine = reader.readLine()) != null) 
				{
					response.append(inputLine);
				}
				
				reader.close();  
				cmonLog.debugLog(className, "readFileFrmBucket", "", "",fileName+  "File read successfully from bucket " +bucketName);
				return SUCCESS;
			}
			else if(responseCode == 404)
			{
				cmonLog.errorLog(className, "readFileFrmBucket", "", "", " File : "+fileName+ " or bucket : "+bucketName+ " is not found ,Responce code is : "+responseCode);
				cmonLog.debugLogAlways(className, "readFileFrmBucket", "", "", " File : "+fileName+ " or bucket : "+bucketName+ " is not found ,Responce code is : "+responseCode);
				return ERROR;
			}
		} 
		catch (Exception e) 
		{
			cmonLog.stackTraceLog(className, "readFileFrmBucket", "", "", "Exception in read file name =" + fileName + " From bucket = "+ bucketName, e);
			return ERROR;
		} 
		finally
		{
			if(httpConnection != null)
				httpConnection.disconnect();
		}
		// Reached for any status other than 200 and 404, such as 401 or 403.
		cmonLog.errorLog(className, "readFileFrmBucket", "", "", fileName+ "File not read successfully from bucket " +bucketName + " Responce code is : "+responseCode);
		cmonLog.debugLogAlways(className, "readFileFrmBucket", "", "", fileName+ "File not read successfully from bucket " +bucketName  + " Responce code is : "+responseCode);
		return ERROR;
	}
	
	/**
	 * Removes fileToWrite with a DELETE request; 200 or 204 gives SUCCESS, while other statuses or
	 * an IOException give ERROR, and call() does not use the returned value.
	 */
	private byte delFileFrmBucket() //To delete the dummy file
	{
		cmonLog.debugLog(className, "delFileFrmBucket", "", "", "Method Called ,File name = "+ fileToWrite +" From bucket = "+ bucketName);
		
		HttpURLConnection delFileConnection = null;
		
		try 
		{
			String writeObjUrl =  "https://www.googleapis.com/storage/v1/b/"+ bucketName+ "/o/" +fileToWrite;
			cmonLog.debugLog(className, "writeObjInBucket", "", "", "URL for Delete file in bucket = "+writeObjUrl);
			
			URL delFileUrl = new URL(writeObjUrl);
			
			monitorObj.doHandShake();
			
			//Opening connection
			delFileConnection  = (HttpURLConnection) delFileUrl.openConnection();
			
			//Setting connection params
			delFileConnection.setRequestMethod("DELETE");
			
		    //Setting request Header
			delFileConnection.setRequestProperty("Authorization", "Bearer " + gcpSrvcAcctMngr.getGcpTokenDtoObj().getGcpToken());
			
			int responseCode = delFileConnection.getResponseCode();
			
			cmonLog.debugLog(className, "delFileFrmBucket", "", "", "Response code for delete file = "+ fileToWrite + " From bucket = "+ bucketName + " ,is = "+ responseCode);
			
			// 204 is accepted as well as 200 because a successful delete may return no body.
			if(responseCode == 200||responseCode == 204)
			{
				cmonLog.debugLog(className, "delFileFrmBucket", "", "", fileToWrite+ " successfuly deleted from bucket = "+ bucketName);
				return SUCCESS;
			}
		} 
		catch (MalformedURLException e) 
		{
			// MalformedURLException and ProtocolException are both IOException subclasses, so all
			// three handlers log and return ERROR in the same way.
			cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " +fileToWrite + " from bucket = "+ bucketName, e);
			return ERROR;
		} 
		catch (ProtocolException e) 
		{
			cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " +fileToWrite + " from bucket = "+ bucketName, e);
			return ERROR;
		} 
		catch (IOException e) 
		{
			cmonLog.stackTraceLog(className, "delFileFrmBucket", "", "", "Exception in deleting File = " +fileToWrite + " from bucket = "+ bucketName, e);
			return ERROR;
		}
		finally
		{
			if(delFileConnection != null)
				delFileConnection.disconnect();
		}
		// Reached when the delete returned a status other than 200 or 204 without throwing.
		cmonLog.errorLog(className, "delFileFrmBucket", "", "",fileToWrite + " not deleted successfuly from bucket = "+ bucketName);
		cmonLog.debugLogAlways(className, "delFileFrmBucket", "", "",fileToWrite + " not deleted successfuly from bucket = "+ bucketName);
		return ERROR;
	}
	
}
