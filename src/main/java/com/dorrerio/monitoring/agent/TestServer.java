/*
 * Minimal TCP server for testing. It binds port 7891 with a backlog of 5, accepts a single
 * connection, sends a greeting string and then closes the listening socket, so only one client is
 * served per run.
 */
package com.dorrerio.monitoring.agent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class TestServer {
	private static final int DEFAULT_PORT = 7891;
	private static int port = DEFAULT_PORT;
	private ServerSocket serverSocket = null;
	BufferedReader br = null;
	OutputStream os = null;

	TestServer() 
	{
		System.out.println("Server started");
	}
	
	private void Listener() 
	{
		try 
		{   
			Socket socket;
			// accept blocks until a client connects; any exception is only printed.
			serverSocket = new ServerSocket(port,5);
			socket = serverSocket.accept();
			System.out.println("Starting Server thread for new connection");
			br = new BufferedReader( new InputStreamReader( socket.getInputStream() ));
			os = socket.getOutputStream();
			sendOutput("Hello Test Program");
			System.out.println("Going to close connection...");
			closeSocket();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void closeSocket() {
		try{
		if (serverSocket != null)
			serverSocket.close();
		serverSocket = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String argv[]) {
		new TestServer().Listener();
	}
	

	  public boolean sendOutput(String output)
	  {
	    byte[] buf;
	    boolean retVal;

	    // getBytes encodes with the platform default charset.
	    buf = output.getBytes();
	    retVal = sendOutputUsingByteBuffer(buf, buf.length);

	    return retVal;
	  }
	  
	  public boolean sendOutputUsingByteBuffer(byte[] buffer, int offset)
	  {
	    try
	    {
	      // offset is used as the byte count, writing the buffer from index 0; a failure returns
	      // false instead of throwing.
	      os.write(buffer, 0, offset);
	      os.flush();
	    }
	    catch(Exception e)
	    {
	      return false;
	    }

	    return true;
	  }

}
