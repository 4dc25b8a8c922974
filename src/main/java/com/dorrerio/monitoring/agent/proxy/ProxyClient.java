/*
 * Keeps a control connection to a proxy peer and opens a fresh data connection for every request
 * line read from it. run first connects and sends a ProxyControlConnection message, then blocks
 * reading lines. For each line it connects again to the same host and port, sends a
 * ProxyDataConnection message carrying the request text, and hands that socket to a new Server
 * thread in the shared thread group. A closed or failing control connection is reopened after 10
 * seconds, and stopProxyClient ends the loop.
 */
package com.dorrerio.monitoring.agent.proxy;

import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.TestRunMgr;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

public class ProxyClient extends Thread {
	int port = 7891;
	String host = null;
	
	private CmonLog cmonLog = null;
	private CmonConfig cmonConfig = null;
	private CmonUtils cmonUtils = null;
	private static String className = "ProxyClient";
	private Socket ctrlSocket = null;
	private TestRunMgr testRunMgr = null;
	private CmonTraceLog  cmonTraceLog = null;
	private ThreadGroup serverThreadGroup = null;
	private BufferedReader br = null;
	private String hostName = "";
		
	public ProxyClient(String host, int port, CmonLog cmonLog, CmonConfig cmonConfig, CmonUtils cmonUtils, TestRunMgr testRunMgr, CmonTraceLog cmonTraceLog, ThreadGroup serverThreadGroup, String hostName)
	{
		this.host =  host;
		
		// host may carry its own port as "host:port"
		if (!this.host.contains(":"))
		{
			this.port = port;
		}
		else 
		{
			 try
			 {
				 this.port =  Integer.parseInt(host.substring(host.indexOf(":")+1));
			 }
			 catch (Exception ex)
			 {
				this.port = port;
			 }
			  this.host = host.substring(0, host.indexOf(":"));
			
		}
		
		this.cmonLog = cmonLog;
		this.cmonConfig=cmonConfig;
		this.cmonUtils=cmonUtils;
		this.testRunMgr = testRunMgr;
		this.cmonTraceLog = cmonTraceLog;
		this.serverThreadGroup = serverThreadGroup;
		this.hostName = hostName;
	}
	
	
	
	
    public void createConnection()
    {
    	cmonLog.debugLog(className, "createConnection", "", "", "Method called. Connecting to proxy Cmon. Port = " + port + ", host = " + host);
		// Retries without limit, 60 s apart, until the control message is sent or the client is stopped.
		while(!isInterrupted())
		{
			try{
				String msg;
				
				// Closing the previous socket keeps a single control connection open, and br is
				// replaced below so it reads from the new one.
				if (ctrlSocket != null)
					ctrlSocket.close();
				
				ctrlSocket = new Socket();
	    		InetSocketAddress socketAddress = new InetSocketAddress(host, port);
	    		
	    		ctrlSocket.connect(socketAddress);
	    		cmonLog.debugLog(className, "createConnection", "", "", "Sending Proxy control connection message to Porxy Cmon(" + host + ":" + port + ").");
	    		
	    		// One newline-terminated line with Host, ProxyPort and ORIGIN_CMON fields, each
	    		// ending in a semicolon.
	    		msg = "ProxyControlConnection:Host=" + host + ";ProxyPort=" + port + ";ORIGIN_CMON="+hostName+";\n";
	    		br = new BufferedReader( new InputStreamReader( ctrlSocket.getInputStream() ));
	    		DataOutputStream os = new DataOutputStream(ctrlSocket.getOutputStream());
			   	os.write(msg.getBytes());
			   	os.flush();
			   	break;
			}catch(Exception ex){
		    		cmonLog.stackTraceLog(className, "createConnection", "", "", "Exception in connecton to proxy " + host + " : " + port, ex);
		    		try{
		    			cmonLog.errorLog(className, "createConnection", "", "", "Trying again after 60 seconds");
		    			// If the 60 second sleep is interrupted, interrupt() sets the flag again
		    			// after the catch cleared it, so both this retry loop and run stop.
		    			Thread.sleep(60*1000);}catch(Exception ex2){
		    				cmonLog.errorLog(className, "createConnection", "", "", "Exception in connect proxy cmon");
		    				interrupt();
		    			}
			    }    		
	    	}	
    }
	
	@Override
	public void run() {
		try {
		 cmonLog.debugLog(className, "run", "", "", "method called"); 
		 createConnection();
		 	while (!isInterrupted()) {
		 		cmonLog.debugLog(className, "run", "", "", "Waiting for request from proxy cmon...");
		 		String msg = null;
		 		try {
					   msg = br.readLine();
					   cmonLog.debugLog(className, "run", "", "", " Recieved request from proxy cmon = " + msg);
					   // A null line means the peer closed the control connection.
					   if(msg==null) {
					    	   Thread.sleep(10*1000);
					    	   createConnection();
					    	   continue;
					   }
				    } 
				    catch ( Exception e )
				    {
				      // stopProxyClient interrupts, then closes the control connection
				      if (e instanceof InterruptedException || isInterrupted())
				        break;
				      cmonLog.stackTraceLog(className, "run", "", "", "Exception caught in reading request from proxy control connection", e);
				      // This sleep sits outside the inner try, so an interrupt here goes to the
				      // outer catch and ends run.
				      Thread.sleep(10*1000);
				      createConnection();
				      continue;
				    }
				   
				    Socket socket = new Socket();
				    cmonLog.debugLog(className, "run", "", "", "Making Connection h port");
				    InetSocketAddress  socketAddress = new InetSocketAddress(host, port);
				    
				    try {
				    	socket.connect(socketAddress);
				    	cmonLog.debugLog(className, "run", "", "", "New connection made at address " + socket.getInetAddress() + ":" + socket.getPort());
				    	} catch (Exception e) {
				    		cmonLog.stackTraceLog(className, "run", "", "", "Exception in making connection with following address: " + socketAddress.toString(), e);
				    		// A failed data connection drops only this request; the control
				    		// connection goes on being read.
				    		continue;
				    	}
				    // The text after the first colon is forwarded, so "Req:id=7" becomes
				    // "ProxyDataConnection:id=7"; a line with no colon is forwarded whole, since
				    // indexOf gives -1 and the substring starts at 0.
				    String tempStr = "ProxyDataConnection:" + msg.substring(msg.indexOf(":")+1) + "\n";
				    
				    cmonLog.debugLog(className, "run", "", "", "Sending following proxy data connection message to proxy cmon - "  + tempStr);
				    DataOutputStream os = new DataOutputStream(socket.getOutputStream());
				   	os.write(tempStr.getBytes());
				   	os.flush();
				   	
				    cmonLog.debugLog(className, "run", "", "", "Starting Server thread for new monitor...");
				    // server run for each monitor
				    Server serverForEveryMon = new Server(socket, null, CavMonAgent.getSeqNum(), testRunMgr, cmonConfig,
				    		cmonLog, cmonTraceLog);
				    
				    Thread serverThread = new Thread(serverThreadGroup, serverForEveryMon); 
				    serverForEveryMon.setServerThread(serverThread);
				    serverForEveryMon.getServerThread().setName("Stand Alone Monitor");
				    serverThread.start();
				    // getNextSeqNum is called only after start, so this Server was built with the
				    // value getSeqNum returned beforehand.
				    CavMonAgent.getNextSeqNum();
				} 
				}catch (Exception ex){
					cmonLog.stackTraceLog(className, "run", "", "", "Exception in run ()", ex);
				}
              
	}

	public void stopProxyClient() {
		// The flag must be set before the close, so that the failed read in run is treated as a
		// stop and not as a reason to reconnect.
		interrupt();
		try
		{
			if(ctrlSocket!=null){
				ctrlSocket.close();
			}
			ctrlSocket = null;
		}
		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "stopProxyClient", "", "", "Exception is closing proxy client", ex);
		}
	}
}
