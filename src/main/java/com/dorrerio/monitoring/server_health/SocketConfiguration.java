/*
 * Holds socket check settings: just a timeout, 10 unless set, which ServerHealthSockUtil passes
 * into each ServerHealthModel.
 */
package com.dorrerio.monitoring.server_health;

public class SocketConfiguration implements IConfiguration{

	private int sockTimeOut = 10;

	
	public int getSockTimeOut() {
		return sockTimeOut;
	}

	public void setSockTimeOut(int sockTimeOut) {
		this.sockTimeOut = sockTimeOut;
	}

	@Override
	public String toString() {
		return "HealthChkGlobalSocketConfig [sockTimeOut=" + sockTimeOut + "]";
	}
	
	
}
