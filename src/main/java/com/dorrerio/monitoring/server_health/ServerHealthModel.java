/*
 * Holds the outcome of one health check for a server, reached either by socket address or by HTTP
 * URL, and renders it as a space-separated text line. Constructors that take a host and port build
 * the address at once and keep any exception in failure instead of throwing it. getData looks up
 * the server's up/down time model in the producer's status map under a key made of a type prefix,
 * the server name and differentiateVariable, which ServerStatusMapKeyIdentifier sets as a side
 * effect before the key is read. The HTTP collector sets isHttpType, isConnected and the response
 * time before storing the model.
 */
package com.dorrerio.monitoring.server_health;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class ServerHealthModel {

	// The socket address that we want to connect to
	InetSocketAddress address;
	// The socket channel that we will use
	SocketChannel channel;
	// A failure object if this connection failed
	volatile Exception failure;
	// The time stamps when we started connecting and when we finished
	// If connectFinish is 0, we're still connecting
	// If failure is non-null, the connection failed
	long connectStart;
	long connectFinish = 0;
	/**
	 * Volatile, so a value written by one thread is visible to threads that read it afterwards.
	 */
	volatile boolean isConnected = false; // Did we succeed?
	String host;
	int port;
	String serverName = "NA";
	String instanceName = "NA";
	String URL = "";
	int sockTimeOut;
	public boolean connFlag = false;
	public boolean isPingType  = false;
	public boolean isHttpType  = false;
	/**
	 * Stays NaN until setResponseTime runs, so an unset time is printed as "NaN".
	 */
	private double responseTime = Double.NaN;
	public String differentiateVariable = "";
	
	byte SERVER_UP = 1;
	byte SERVER_DOWN = 0;
	byte SERVER_IN_MAINTENANCE = 2;

	/**
	 * A port outside 0 to 65535 or a null host makes InetSocketAddress throw
	 * IllegalArgumentException; it is kept in failure and address stays null.
	 */
	ServerHealthModel(String host, int port) {
		try {
			this.host = host;
			this.port = port;
			address = new InetSocketAddress(host, port); // Throws
		} catch (Exception e) {
			failure = e;
		}
	}
	
	
	/**
	 * Used for HTTP checks; no socket address is built, so address stays null and port stays 0.
	 */
	ServerHealthModel(String serverName, String URL) {
		this.serverName = serverName;
		this.URL = URL;
	}
	ServerHealthModel(String serverName, String host, int port) {
		try {
			this.host = host;
			this.port = port;
			this.serverName = serverName;
			address = new InetSocketAddress(host, port); // Throws
		} catch (Exception e) {
			failure = e;
		}
	}

	public ServerHealthModel(String serverName, String host, int port, String instanceName) {
		try {
			this.serverName = serverName;
			this.host = host;
			this.port = port;
			this.instanceName = instanceName;

			address = new InetSocketAddress(this.host, this.port); // Throws
		} catch (Exception e) {
			failure = e;
		}
	}
	
	public ServerHealthModel(String serverName, String host, int port, String instanceName, int timeOut) {
		try {
			this.instanceName = instanceName;
			this.host = host;
			this.port = port;
			this.serverName = serverName;
			address = new InetSocketAddress(host, port); // Throws
			
			// Set only after the address is built, so if that step throws, sockTimeOut stays 0.
			this.sockTimeOut = timeOut;
			
		} catch (Exception e) {
			failure = e;
		}
	}

	void show() {
		// Show what happened
		String result;
		if (connectFinish != 0)
			result = Long.toString(connectFinish - connectStart) + "ms";
		else if (failure != null)
			result = failure.toString();
		else
			result = "Timed out";
	}
	
	/**
	 * Checks ping first, then HTTP, then falls back to socket; HTTP sets differentiateVariable to
	 * the URL, socket sets it to the port, and ping leaves it unchanged. Example: a socket check
	 * of "web1" on port 8080 gives the key "S_web18080".
	 */
	public String ServerStatusMapKeyIdentifier(){
		String identifier = null;
		if (isPingType) {
			identifier = "P_";
		} else if (isHttpType) {
			identifier = "H_";
			differentiateVariable = this.URL;
		} else {
			identifier = "S_";
			differentiateVariable = Integer.toString(this.port);
		}
		return identifier;
	}

	/**
	 * Version 1 writes three flags (up, down, and a third that is 1 when not connected but
	 * connFlag is set); any other version writes one up flag. Both then add response time, up
	 * time, down time, elapsed up and elapsed down time, and a newline. The status map must
	 * already hold the key, or the lookup returns null and the call throws NullPointerException.
	 */
	public String getData(cm_server_health_stats_v2 healthObj, ServerHealthDataProducer dataProducerObj) {
		StringBuilder sb = new StringBuilder();
		if(healthObj.version == 1)
		{	
			if (isConnected == true)
			{
				// String concatenation runs left to right, so ServerStatusMapKeyIdentifier sets
				// differentiateVariable before that field is appended to the key.
				sb.append(1).append(" ").append(0).append(" ").append(0).append(" ")
				.append(getResponseTime()).append(" ")
					.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerUpTime()).append(" ")
					.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerDownTime()).append(" ")
					.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedUpTime()).append(" ")
					.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedDownTime());
			}
		else if(connFlag == true)
		{
			sb.append(0).append(" ").append(0).append(" ").append(1).append(" ")
			.append(getResponseTime()).append(" ")
			.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerUpTime()).append(" ")
			.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerDownTime()).append(" ")
			.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedUpTime()).append(" ")
			.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedDownTime());
		}
		else {
			sb.append(0).append(" ").append(1).append(" ").append(0).append(" ")
			.append(getResponseTime()).append(" ")
			.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerUpTime()).append(" ")
			.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerDownTime()).append(" ")
			.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedUpTime()).append(" ")
			.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedDownTime());
		}
		}
		else
		{
			if(isConnected == true)
			{
				sb.append(1).append(" ").append(getResponseTime()).append(" ")
				.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerUpTime()).append(" ")
				.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerDownTime()).append(" ")
				.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedUpTime()).append(" ")
				.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedDownTime());
			}
			else
			{
				// Example: disconnected with response time 30.0 gives "0 30.0 " followed by the
				// four times.
				sb.append(0).append(" ").append(getResponseTime()).append(" ")
						.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerUpTime()).append(" ")
						.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getServerDownTime()).append(" ")
						.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedUpTime()).append(" ")
						.append((dataProducerObj.getServerStatusMap()).get(ServerStatusMapKeyIdentifier() + this.serverName + differentiateVariable).getElapsedDownTime());
			}
		}
		
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Prints only the connection flag: "1\n" when connected, otherwise "0\n".
	 */
	public String getData() {
		StringBuilder sb = new StringBuilder();

		if (isConnected == true)
			sb.append(1);
		else
			sb.append(0);

		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Returns isConnected; connection timing and failure do not change the result.
	 */
	public boolean connectionStatus() {
		// Show what happened
		String result;
		if (connectFinish != 0)
			result = Long.toString(connectFinish - connectStart) + "ms";
		else if (failure != null)
			result = failure.toString();
		else
			result = "Timed out";

		return isConnected;

	}

	@Override
	public String toString() {

		return "ServerHealthModel [address=" + address + ", channel=" + channel + ", failure=" + failure
				+ ", connectStart=" + connectStart + ", connectFinish=" + connectFinish + ", isConnected=" + isConnected
				+ ", host=" + host + ", port=" + port + ", serverName=" + serverName + ", instanceName=" + instanceName
				+ ", URL=" + URL + "]";

	}

	public double getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}
}
