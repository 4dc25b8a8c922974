/*
 * Fetches a tar archive from NDC over a dedicated download connection, unpacks it, deletes it, and
 * looks up a port by running a shell command. downloadFileViaUploadConnection opens the connection
 * with retries, sends the upload request, and parses the file size from NDC's acknowledgement. It
 * then hands off to ftpFile, which writes the bytes to disk, either from raw socket chunks pulled
 * through readInputStream or line by line through the connection itself. untarFile and deltarFile
 * both work on the configured download path, so unpacking must follow a successful download and
 * come before the archive is deleted. Failures are reported as false, -1 or Server codes, with the
 * reason appended to the caller's statusMessage.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class SMUtility 
{
	/**
	 * Used as the class tag in every log call made here.
	 */
	static String className = "SMUtility";
	
	/**
	 * Sent to NDC as the final acknowledgement once the file has been fully received; the trailing
	 * newline is part of the message.
	 */
	static final String CMD_EXECUTED_SUCCESSFULY = "Command executed successfully\n";
	
	/**
	 * Returns true only when ftpFile reports Server.SUCCESS; every failure path returns false and
	 * leaves a reason in statusMessage.
	 */
	public static boolean downloadFileViaUploadConnection(MonitorExecutor monitorExecutor, Server server, CmonLog cmonLog, SMConfiguration smConfiguration, StringBuilder statusMessage)
	{
		ConnectionManager connectionManager = null;
		
		// Counts failed connection attempts; since the check is ++retry > maxRetry, a maxRetry of
		// 3 allows four attempts: failures 1 to 3 sleep and retry, and the fourth gives up.
		int retry = 0;
		
		long fileSize;
		
		try
		{
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLogAlways(className, "downloadFileViaUploadConnection", "", "", "Method called.");
			
			// Create download connection with NDC.
			connectionManager = new ConnectionManager(monitorExecutor.getNdcServerInfo(), cmonLog, monitorExecutor.getCmonTraceLog(), monitorExecutor.getServerAgentHelper(), monitorExecutor.getCmonUtils(), monitorExecutor.getTestRunObserver(), Constants.ConnectionSubType.DOWNLOADFILE);
			
			// Retry to make connection with NDC.
			while(true)
			{
				// A result of 1 means connected; any other value counts as a failed attempt.
				if(connectionManager.createConnection() == 1)
				{
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLogAlways(className, "downloadFileViaUploadConnection", "", "", "Connection made with NDC [" + monitorExecutor.getNdcServerInfo().getActiveNDCAddress() + "], Socket = " + connectionManager.getSocketAddress());

					// Send upload data request to NDC.
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLogAlways(className, "downloadFileViaUploadConnection", "", "", "Going to send upload request message to NDC.");
					
					// The upload request must go out before the acknowledgement is read, since NDC
					// answers it on this same connection.
					if(!sendOutputOnDownloadConn(connectionManager, smConfiguration.getUploadReqMsg(), cmonLog, statusMessage))
					{
						if(cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLogAlways(className, "downloadFileViaUploadConnection", "", "", "Upload request message sent failed to NDC.");
						
						return false;
					}
					
					String acknowledgement = null;
					
					// Read acknowledgement from the download connection sent by NDC.
					acknowledgement = connectionManager.getConnection().readResponseLine();
					
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLogAlways(className, "downloadFileViaUploadConnection", "", "", "Acknowledgement message received from NDC = " + acknowledgement);
					
					// A null, empty or "Error"-containing acknowledgement is a failure; its text
					// is appended as-is, so a null shows up in statusMessage as "null".
					if(acknowledgement == null || acknowledgement.equals("") || acknowledgement.indexOf("Error") != -1)
					{
						statusMessage.append(acknowledgement);
						return false;
					}
					
					// Parse the acknowledgement message to get the size of uploaded file.
					
					String str1[]  = acknowledgement.split(":")[1].split(";");
					
					// Expects the size as the first semicolon-separated key=value after the first
					// colon, e.g. "ACK:size=1024;x=y" gives "size=1024", then 1024; a malformed
					// line throws and the outer catch returns false.
					String str2[] = str1[0].split("=");
					
					// Real size of uploaded file
					fileSize  = Long.parseLong(str2[1]);
					
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLogAlways(className, "downloadFileViaUploadConnection", "", "", "Uploaded file size = " + fileSize);
					
					// No Server is passed, so ftpFile picks its receive mode from the connection
					// type alone.
					if(SMUtility.ftpFile(connectionManager, null, smConfiguration.getDownlodFileAbsolutePath(), fileSize, cmonLog, statusMessage) != Server.SUCCESS)
						return false;
					else
						return true;
				}
				else
				{
					// Running out of retries ends the method without any request having been sent.
					if(++retry > smConfiguration.getMaxRetry())
					{
						cmonLog.errorLog(className, "downloadFileViaUploadConnection", "", "", "Max retry count (" + smConfiguration.getMaxRetry() + ") is exceed. Connection is not made with NDC [" + monitorExecutor.getNdcServerInfo().getActiveNDCAddress() + "], Request Id = " + monitorExecutor.getMonParameters().getMonitorId());
						statusMessage.append("Connection not made with NDC " + monitorExecutor.getNdcServerInfo().getActiveNDCAddress());
						return false;						
					}
					else
					{
						try
						{
							// When backup NDCs exist, the retry policy's interval overwrites the
							// one in smConfiguration, and the new value stays there for later
							// calls.
							if(monitorExecutor.getNdcServerInfo().getBackupNDCServerList().size() > 0) // Set retry interval as mentioned in multi NDC arguments in case back up NDCs are specified.
								smConfiguration.setRetryInterval(monitorExecutor.getNdcServerInfo().getRetryPolicy().getRetyrInterval());
							
							// If the sleep is interrupted or fails, the error is logged and the
							// loop simply tries to connect again.
							Thread.sleep(smConfiguration.getRetryInterval());
						}
						catch(Exception e)
						{
							cmonLog.errorLog(className, "startMonitor", "", "", "Caught error in waiting thread to make connection with NDC [" + monitorExecutor.getNdcServerInfo().getActiveNDCAddress() + "], Monitor Id = " + monitorExecutor.getMonParameters().getMonitorId());
						}
					}
				} 	 
			}
		}
		catch(Exception e)
		{
			// Parse errors, I/O errors and connection errors all end here as false, with the
			// exception message.
			cmonLog.stackTraceLog(className, "downloadFileViaUploadConnection", "", "", "Exception = ", e);
			statusMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			// Runs on every exit, including success, so the download connection is closed once the
			// method returns.
			if(connectionManager != null && connectionManager.getConnection() != null)
			{
				connectionManager.closeConnection();
				
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLogAlways(className, "downloadFileViaUploadConnection", "", "", "Download file connection closed successfully.");
			}
		}
	}	
	
	/**
	 * Sends the text unchanged, so callers supply the newline. It returns false instead of
	 * throwing, so each caller can map a send failure to its own result.
	 */
	private static boolean sendOutputOnDownloadConn(ConnectionManager connectionManager, String output, CmonLog cmonLog, StringBuilder statusMessage) 
	{
		try 
		{
			if(cmonLog.debugLevel >= CmonLog.TRACE)
				cmonLog.debugLogAlways(className, "sendOutputOnDownloadConn", "", "", "Method called.");

			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLogAlways(className, "sendOutputOnDownloadConn", "", "", "Sending message to NDC. Message = " + output);
	    	
			connectionManager.getConnection().sendRequest(output);
		      
		    return true;
		} 
	    catch (Exception e) 
	    {
	    	statusMessage.append(e.getMessage());
	    	
	    	cmonLog.stackTraceLog(className, "sendOutputOnDownloadConn", "", "", "Error occured while sending message to NDC.", e);
		      
	    	return false;
	    }
	}
	
	 
	/**
	 * Returns a Server status code. It replaces any file at the path, creates the parent
	 * directories, tells NDC the file is ready, and then receives exactly fileSize bytes (socket
	 * mode) or lets the connection write the file from message lines (message mode).
	 */
	private static int ftpFile(ConnectionManager connManager, Server server, String downlodFileName, long fileSize, CmonLog cmonLog, StringBuilder statusMessage) 
	{
		File file;
		FileOutputStream fileWriter = null;
		BufferedOutputStream fileOutStream = null;
		int len, timeOutCnt = 0;
		InputStream inputStream = null;

		if(cmonLog.debugLevel >= CmonLog.DEBUG) 
			cmonLog.debugLogAlways(className, "ftpFile", "", "", "Method called.");

		try 
		{
			if(cmonLog.debugLevel >= CmonLog.INFO) 
				cmonLog.debugLogAlways(className, "ftpFile", "", "", "File name = " + downlodFileName + ", file size (in bytes) = " + fileSize);
			
			file = new File(downlodFileName);

			if (file.exists()) 
			{
				if(cmonLog.debugLevel >= CmonLog.DEBUG) 
					cmonLog.debugLogAlways(className, "ftpFile", "", "", "File to be downloaded already exist with the same name, So going to delete previous one, file name = " + downlodFileName);
		    
				// A stale file from an earlier download is removed so createNewFile starts from an
				// empty file.
				file.delete();
			}

			// A path with no directory part has a null parent, which throws here and ends as
			// Server.FAIL.
			if (file.getParentFile().exists() == false) 
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLogAlways(className, "ftpFile", "", "", "File path = " + downlodFileName + " not exist, creating whole path.");
		      
				file.getParentFile().mkdirs();
			}

			file.createNewFile();

			// NDC waits for FTP_FILE_CREATED before sending data, so this must precede any read.
			if (sendOutputOnDownloadConn(connManager, "FTP_FILE_CREATED\n", cmonLog, statusMessage) == false) 
			{
				cmonLog.errorLog(className, "ftpFile", "", "", "Error occured in sending acknowledgement message to NDC over download connection. Acknowledge message = FTP_FILE_CREATED\n");
				
				return Server.SEND_FAIL;
			}
			
			// Raw-chunk mode applies when a Server is given or the connection is a plain socket;
			// every other connection type goes to the message-format branch.
			if(server != null || connManager.getConnectionType() == Constants.ConnectionType.SOCKET)
			{
				// The 64 KiB array is both the read chunk size and the output buffer size.
				byte     buff[] = new byte[64*1024];
				
				fileWriter = new FileOutputStream(file);
				fileOutStream = new BufferedOutputStream(fileWriter, buff.length);
				
				// fileSize counts down to zero; for 150000 bytes, reads of 65536, 65536 and 18928
				// end the loop.
				while (fileSize > 0) 
				{
					// Read next chunk of file data from the connection.
					len = SMUtility.readInputStream(connManager, buff, inputStream, cmonLog);
					
					if(cmonLog.debugLevel >= CmonLog.DEBUG) 
						cmonLog.debugLogAlways(className, "ftpFile", "", "", "Number of bytes read from server =" + len);
					
					// readInputStream returns 0 on a read timeout. timeOutCnt is never reset, so
					// timeouts add up across the whole transfer; with a maximum of 3, the third
					// timeout gives up even if data arrived in between.
					if (len == 0)
					{
						timeOutCnt++;
						
						if(cmonLog.debugLevel >= CmonLog.INFO) 
							cmonLog.debugLogAlways(className, "ftpFile", "", "", "Current Session timeouts = " + timeOutCnt + " with timeout = " + CavMonAgent.serverSessionTimeout + " ms. Socket : " + SMUtility.getSocketAddress(connManager));

			    	if(timeOutCnt >= CavMonAgent.maxServerSessionTimeout) 
			    	{
			    		cmonLog.errorLog(className, "ftpFile", "", "", "Max Connection time outs(" + timeOutCnt + ") has been occurred with " + CavMonAgent.serverSessionTimeout + " ms, closing this session of Socket : " + SMUtility.getSocketAddress(connManager) + ", FTP File Name = " + downlodFileName + ", File Size = " + fileSize);
			    		
			    		statusMessage.append("Max connection timeout has been occurred. SO closing socket. Socket = " + SMUtility.getSocketAddress(connManager));
			    		
			    		return Server.CONNECTION_CLOSED;
			    	}
				} 
			      
			    else if (len < 0) 
			    {
			    	// A negative length means the peer closed the connection or the read failed,
			    	// so the partial file is left as it is.
			    	cmonLog.errorLog(className, "ftpFile", "", "", "Connection is closed from other side in file transfer, Socket = " + getSocketAddress(connManager) + ", FTP File Name = " + downlodFileName + ", File Size = " + fileSize);
			    
			    	statusMessage.append("Connection is closed from other side in file transfer, Socket = " + getSocketAddress(connManager));
			    	
			    	return Server.CONNECTION_CLOSED;
			    } 

			    else    // if len > 0
			    {
					// Flushing after each chunk gets every received chunk onto disk before the
					// next read.
					fileOutStream.write(buff, 0, len);
					fileOutStream.flush();
				
					fileSize -= len;

					if(cmonLog.debugLevel >= CmonLog.DEBUG) 
						cmonLog.debugLogAlways(className, "ftpFile", "", "", "Number of bytes write to file = " + len + ", remaining file size = "  + fileSize );
			    }
			}
				
				// Only after the last byte has been written does NDC receive the success message.
				if (sendOutputOnDownloadConn(connManager, CMD_EXECUTED_SUCCESSFULY, cmonLog, statusMessage) == false) 
				{
					cmonLog.errorLog(className, "ftpFile", "", "", "Error in sending message to NDC. Message = " + statusMessage);
					
					return Server.SEND_FAIL;
				}
			}
		    
			else	// ***************** Steps when data is received on connection in msg format. ***************
			{
				// In message mode the connection is given the target file and expected size and
				// writes the data itself; getFTPStatus then reports whether the transfer has
				// completed.
				connManager.getConnection().setFileProperties(file, fileSize);
				
				String fileData;
		
				while(true) 
				{
					fileData = connManager.getConnection().readResponseLine();
					
					// CLOSE_SESSION is checked before the transfer status. It ends the loop and
					// returns SUCCESS without sending CMD_EXECUTED_SUCCESSFULY only if the transfer
					// has completed, FAIL otherwise. Any line that is neither CLOSE_SESSION nor a
					// completed transfer is skipped. A null line throws and returns FAIL.
					if(fileData.startsWith("CLOSE_SESSION"))
						break;
					else if(connManager.getConnection().getFTPStatus()) 
					{
						if (sendOutputOnDownloadConn(connManager, CMD_EXECUTED_SUCCESSFULY, cmonLog, statusMessage) == false) 
						{
							cmonLog.errorLog(className, "ftpFile", "", "", "Error in sendOutput(), Socket = " + getSocketAddress(connManager) + ", FTP File Name = " + downlodFileName + ", File Size = " + fileSize);
							
							return Server.SEND_FAIL;
						}
						else
						{
							return Server.SUCCESS;
						}
					}
					else if(fileData.startsWith("KEEP_ALIVE")) // Keep-alive message, continue reading.
				    {
						continue;
				    }
				}
				if(!connManager.getConnection().getFTPStatus())
				{
					cmonLog.errorLog(className, "ftpFile", "", "", "Session closed before file transfer completed, Socket = " + getSocketAddress(connManager) + ", FTP File Name = " + downlodFileName + ", File Size = " + fileSize);
					statusMessage.append("Session closed before file transfer completed, Socket = " + getSocketAddress(connManager));
					return Server.FAIL;
				}
			}
			
			// Reached in socket mode after the final acknowledgement, or in message mode when
			// CLOSE_SESSION arrives after a completed transfer.
			return Server.SUCCESS;
		} 
		catch (Exception e) 
		{
    		// In socket mode the logged fileSize is the number of bytes still missing, not the
    		// original size.
    		cmonLog.stackTraceLog(className, "ftpFile", "", "", "Exception in ftpFile, Socket = " + getSocketAddress(connManager) + ", FTP File Name = " + downlodFileName + ", File Size = " + fileSize, e);
    
    		statusMessage.append(e.getMessage());
    	
    		return Server.FAIL;
		}
		finally 
		{
			// A return inside finally replaces the try block's result, so failing to close the
			// file turns even a completed transfer into Server.FAIL.
			try 
			{
				if (fileOutStream != null) 
				{
					// The buffered stream is closed first so any buffered bytes reach fileWriter
					// before it is closed.
					fileOutStream.close();
					
					fileOutStream = null;
				}
				
				if (fileWriter != null) 
				{
					fileWriter.close();
					
					fileWriter = null;
				}
			} 
			catch (IOException e) 
			{
				cmonLog.stackTraceLog(className, "ftpFile", "", "", "Exception in closing file output stream", e);
				
				return Server.FAIL;
			}
		}
	}  

  
	/**
	 * Returns the byte count read, 0 for a timeout, or -1 for a closed stream or any other error.
	 * ftpFile relies on these three cases. A null stream reads from the connection, which is what
	 * ftpFile always does.
	 */
	public static int readInputStream(ConnectionManager connManager, byte buff[], InputStream fis, CmonLog cmonLog) 
	{
		cmonLog.debugLog(className, "readInputStream", "", "", "Method called.");
	  
		if(fis == null) // Read data from server socket
		{
			try 
	        {
	        	return connManager.getConnection().readResponse(buff);
	        } 
	        catch (ConnectionException e) 
	        {
	        	// Only SOCKET_TIME_OUT maps to 0 and can be retried; every other connection error
	        	// is treated like a closed connection.
	        	if(e.getError().equals(ConnectionError.SOCKET_TIME_OUT))
	        	{
	        		cmonLog.errorLog(className, "readInputStream", "", "", "Time-out Exception in reading stream from = " + SMUtility.getSocketAddress(connManager));
	        		
	        		return 0;
	        	}
	        	else
	        	{
	        		cmonLog.stackTraceLog(className, "readStream", "", "", "Exception in reading input stream =", e);
	        		
	        		return -1;
	        	}
	        } 
		}
		else // Read data from stream at CMON side.
		{	
			try 
	        {
	        	// InputStream.read returns -1 at end of stream, which matches the
	        	// closed-connection code used above.
	        	return fis.read(buff);
	        } 
	        catch (SocketTimeoutException e) 
	        {
	        	cmonLog.errorLog(className, "readStream", "", "", "Time-out Exception in reading input stream from = " + SMUtility.getSocketAddress(connManager));
	        
	        	return 0;
	        }
	        catch (Exception e) 
	        {
	        	cmonLog.stackTraceLog(className, "readStream", "", "", "Exception in reading stream =", e);
	        
	        	return -1;
	        }
		}
	} 

    /**
     * Builds "remoteHost:localPort" for log and status text, or "NA" when the connection throws
     * ConnectionException.
     */
    public static String getSocketAddress(ConnectionManager connManager) 
    {
    	try 
    	{
    		return connManager.getConnection().getRemoteHost() + ":" + connManager.getConnection().getLocalPort();
    	} 
    	catch (ConnectionException e) 
    	{
    		return "NA";
    	}
    }
    
	/**
	 * Extracts the downloaded archive into the generated base directory. Any non-empty error text
	 * from the command counts as failure.
	 */
	public static boolean untarFile(MonitorExecutor monitorExecutor, SMConfiguration smConfiguration, CmonLog cmonLog, StringBuilder statusMessage)
	{
		try
		{
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLogAlways(className, "untarFile", "", "", "Method called.");

			Process 	process;
			
			StringBuffer _errorSB = new StringBuffer();
			
			String cmd = null, error = null;
					
			// This string is only used for logging and as the label given to getAndLogCmdError;
			// the process itself is started from the argument list below.
			cmd = "tar -xzf " + smConfiguration.getDownlodFileAbsolutePath() + " -C " + monitorExecutor.getServerAgentHelper().getGenBaseDir(); 
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLogAlways(className, "untarFile", "", "", "Going to run command to untar tar file. Untar command = " + cmd);
			
			// Each argument is passed separately, so a path containing spaces stays a single
			// argument and is not split by a shell.
			process = new ProcessBuilder("tar", "-xzf", smConfiguration.getDownlodFileAbsolutePath(), "-C", String.valueOf(monitorExecutor.getServerAgentHelper().getGenBaseDir())).start();
			
			error = monitorExecutor.getCmonUtils().getAndLogCmdError(cmd, process, true);
			
			if(cmonLog.debugLevel >= CmonLog.TRACE)
				cmonLog.debugLogAlways(className, "untarFile", "", "", "Output of untar command = " + error);
			
			// Success is judged only by the error text being null or empty, not by an exit code.
			if((error != null) && !error.equals(""))
			{
				statusMessage.append(error);
				
				return false;
			}
			else
			{
				if(cmonLog.debugLevel >= CmonLog.TRACE)
					cmonLog.debugLogAlways(className, "untarFile", "", "", "Untar of tar file done successfully!");
				
				return true;
			}
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "untarFile", "", "", "Exception in untarFile. Exception = ", e);
			statusMessage.append(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Runs nsu_get_cavmain_port and takes the number after "=" on its first output line, e.g.
	 * "PORT = 7891" gives 7891. Returns -1 on error output, on a missing line (which throws), or
	 * on a non-numeric value.
	 */
	public static int getCavMainPort(MonitorExecutor monitorExecutor, CmonUtils cmonUtils, CmonLog cmonLog, StringBuilder statusMessage)
	{
		Process process = null;
		BufferedReader readPort = null;
		try
		{
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLogAlways(className, "getCavMainPort", "", "", "Method called.");
			
			StringBuffer _errorSB = new StringBuffer();
			
			String cmd = null, error = null, line = null, arr[] = null;
			
			cmonLog.debugLogAlways(className, "getCavMainPort", "", "", "NS WDIR path set in environment = " + System.getenv("NS_WDIR"));
			
			cmd = "nsu_get_cavmain_port";

			cmonLog.debugLogAlways(className, "getCavMainPort", "", "", "Cav men binary path = " + cmd);
			process = cmonUtils.startCommand(cmd, "cavMainPort", _errorSB, null);
			
			error = cmonUtils.getAndLogCmdError(cmd, process, true);
			
			if((error != null) && !error.equals(""))
			{
				cmonLog.errorLog(className, "getCavMainPort", "", "", "Error msg received in running CavMainGen port shell. Error message = " + error);

				statusMessage.append(error);
				
				return -1;
			}

			// Output is read only after the error check, so a command that prints an error never
			// gets its port parsed.
			readPort = new BufferedReader(new InputStreamReader(process.getInputStream()));
			line = readPort.readLine();
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLogAlways(className, "getCavMainPort", "", "", "CavMainGen port msg = " + line);
			
			arr = line.split("=");
			
			return Integer.parseInt(arr[1].trim());
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getCavMainPort", "", "", "Exception occur while getting CavMainGen port. Exception = ", e);
			statusMessage.append(e.getMessage());
			return -1;
		}
		finally
		{
			try
			{
				if(readPort != null)
					readPort.close();
			}
			catch(IOException e)
			{
				cmonLog.stackTraceLog(className, "getCavMainPort", "", "", "Exception in closing process output reader", e);
			}
			// The process is destroyed on every path, after its reader has been closed.
			if(process != null)
				process.destroy();
		}
	}
	
	/**
	 * Deletes the downloaded archive if it exists. The result of File.delete is not checked, so a
	 * missing file or a file that could not be deleted still returns true; only an exception
	 * returns false.
	 */
	public static boolean deltarFile(SMConfiguration smConfiguration, CmonLog cmonLog, StringBuilder statusMessage)
	{
		try
		{
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLogAlways(className, "deltarFile", "", "", "Method called.");

			File file = new File(smConfiguration.getDownlodFileAbsolutePath());
			
			if(file.exists())
				file.delete();
			
			return true;
		}
		catch(Exception e)
		{
			statusMessage.append(e.getMessage());
			return false;
		}
	}
}
