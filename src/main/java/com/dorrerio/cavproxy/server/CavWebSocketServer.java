/*
 * Runs the WebSocket side of the proxy. onStart builds a worker pool sized to the CPU count and
 * starts an NSServerSelector on its own thread, listening on NSServerManager.proxyListenPort and
 * sharing one TRHandler. Every new connection and every text message becomes a RequestHandler task
 * on that pool. onClose tears down the entries that NSServerManager's static maps hold for the
 * closing peer. makeSecure must be called before start for TLS to apply to incoming connections.
 */
package com.dorrerio.cavproxy.server;

import com.dorrerio.cavproxy.utils.Constants;
import com.dorrerio.cavproxy.utils.Utils;
import com.dorrerio.commons.agent.api.Logger;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CavWebSocketServer extends WebSocketServer implements Constants {

	private String className = "CavWebSocketServer";

	/**
	 * Copied from the static field when the object is built, so NSServerManager.logger must
	 * already be set.
	 */
	private Logger logger = NSServerManager.logger;

	private int listenPort;

	private ExecutorService executorService;
	
	TRHandler trHandler;
	NSServerSelector serverSelector;
	
	public CavWebSocketServer(int port) {
		super(new InetSocketAddress(port));
		this.listenPort = port;
	}

	@Override
	public void onStart() {
		final String methodName = "onStart";
		logger.info(className, methodName, "WebSocket Server started on port = " + listenPort);
		// Turns on the library's ping-based lost-connection check.
		setConnectionLostTimeout(60000);

		// For example, 8 available processors give 8 worker threads.
		int threadPoolSize = Runtime.getRuntime().availableProcessors();
		logger.info(className, methodName, "Creating threadpool of size = " + threadPoolSize);
		executorService = Executors.newFixedThreadPool(threadPoolSize);

		trHandler = new TRHandler();
		serverSelector = new NSServerSelector(NSServerManager.proxyListenPort, trHandler);
		new Thread(serverSelector, "NSServerSelector").start();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		logger.info(className, "onOpen", "Received new connection [RemoteAddress=" + conn.getRemoteSocketAddress() + ", LocalAddress=" + conn.getLocalSocketAddress()
				+ "]");

		try{
			// If onStart has not run, or closeExecutor has nulled the pool, this throws; the
			// exception is caught and the open is only logged.
			executorService.execute(new RequestHandler(conn, null, (byte) 0));
		}catch(Exception e) {
			logger.error(className, "onOpen", "Exception caught: ", e);
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		logger.debug(className, "onOpen", "Received message from connection [RemoteAddress=" + conn.getRemoteSocketAddress() + ", LocalAddress=" + conn.getLocalSocketAddress()
				+ "], Message = " + message);

		try{
			executorService.execute(new RequestHandler(conn, message, (byte) 1));
		} catch(Exception e){
			logger.error(className, "onMessage" , "Exception caught: " ,  e);
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		logger.info(className, "onClose", "Connection closed from " + conn.getRemoteSocketAddress() + ", Reason = " + reason);
		
		// The closing peer's address string is the key; teardown happens only when it maps to an
		// NSServerTR.
		String nsClientUrl = Utils.getAddress(conn.getRemoteSocketAddress());
		NSServerTR nsServerTR = NSServerManager.nsclientVserverTR.get(nsClientUrl);
		
		if (nsServerTR != null)
		for (String connIP : nsServerTR.getConnectionList()) {
			String cvmVnsclientKey = NSServerManager.cvmVnsclientMap.get(connIP);
			SocketChannel nsClient = NSServerManager.cvmVsocket.get(connIP);
			WebSocket nsclientWS = null;
			if(cvmVnsclientKey != null){
				nsclientWS = NSServerManager.nsclientVwsocket.get(cvmVnsclientKey);
				if(NSServerManager.nsclientVcvmMap.get(cvmVnsclientKey) != null){ 
					NSServerManager.nsclientVcvmMap.remove(cvmVnsclientKey);
				}
				
				if(nsclientWS != null){
					NSServerManager.nsclientVwsocket.remove(cvmVnsclientKey);
					
					if(NSServerManager.nsclientVserverTR.get(Utils.getAddress(nsclientWS.getRemoteSocketAddress())) != null){
						NSServerManager.nsclientVserverTR.remove(Utils.getAddress(nsclientWS.getRemoteSocketAddress()));
					}
				}
			}
			
			if(nsClient != null){
				NSServerManager.cvmVsocket.remove(connIP);
			}
			
			if(NSServerManager.cvmVnsclientMap.get(connIP) != null){
				NSServerManager.cvmVnsclientMap.remove(connIP);
			}
			
			Utils.closeResource(nsclientWS, nsClient);
		}
		
		// The closing connection itself is closed whether or not any mapping was found.
		Utils.closeResource(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		logger.error(className, "onError", "Caught error in " + (conn != null ? conn.getRemoteSocketAddress() : "server") + ", Exception = " + ex);
	}

	/**
	 * Loads a JKS keystore from a relative path and uses it both for the server's keys and as the
	 * trust store. Failures are logged and rethrown, so startManager never reaches start().
	 */
	public void makeSecure() throws Exception {
		final String methodName = "makeSecure";
		logger.info(className, methodName, "method called.");
		try{
			String STORETYPE = "JKS";
			String KEYSTORE_FILEPATH = "KeyStore_FilePath";
			String STOREPASSWORD = "storepassword";
			String KEYPASSWORD = "keypassword";
			
			KeyStore ks = KeyStore.getInstance(STORETYPE);
			File kf = new File(KEYSTORE_FILEPATH);
			
			try (FileInputStream fis = new FileInputStream(kf)) {
				ks.load(fis, STOREPASSWORD.toCharArray());
			}
			
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, KEYPASSWORD.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
			tmf.init(ks);
			SSLContext sslContext = null;
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			
			//sets an SSL WebSocketFactory for incoming connections
			setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
		} catch(Exception e){
			logger.error(className, methodName, "Exception caught: ", e );
			throw e;
		}
	}

	public void closeExecutor(byte option) {
		final String methodName = "closeExecutor";
		logger.info(className, methodName, "Closing ExecutorService. Mode = " + option);
		if(executorService != null){
			// Option 0 lets queued tasks finish; any other value interrupts running tasks and
			// drops queued ones. Nulling the field makes a second call do nothing.
			if(option == 0)
				executorService.shutdown();
			else
				executorService.shutdownNow();
			executorService = null;
		}
	}
}
