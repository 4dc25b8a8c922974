/*
 * Ping settings: packets per check (default 3), the gap between packets in seconds (default 0.2)
 * and a thread limit (default 64). The no-argument constructor keeps these defaults. The copy
 * constructor copies all three values through the source's getters, so passing null throws
 * NullPointerException.
 */
package com.dorrerio.monitoring.server_health;

public class PingConfiguration implements IConfiguration {

	@Override
	public String toString() {
		return "PingConfiguration [packetToCapture=" + packetToCapture + ", intervalToGetPckt=" + intervalToGetPckt + ", pingMaxThread=" + pingMaxThread + "]";
	}

	private int packetToCapture = 3;

	// interval between ping packets, in seconds
	private double intervalToGetPckt = 0.2;

	private int pingMaxThread = 64;

	public PingConfiguration(PingConfiguration pingConfiguration) {
		this.packetToCapture = pingConfiguration.getPacketToCapture();
		this.intervalToGetPckt = pingConfiguration.getIntervalToGetPckt();
		this.pingMaxThread = pingConfiguration.getPingMaxThread();
	}

	public PingConfiguration() {
	}

	public int getPacketToCapture() {
		return packetToCapture;
	}

	public void setPacketToCapture(int packetToCapture) {
		this.packetToCapture = packetToCapture;
	}

	public double getIntervalToGetPckt() {
		return intervalToGetPckt;
	}

	public void setIntervalToGetPckt(double intervalToGetPckt) {
		this.intervalToGetPckt = intervalToGetPckt;
	}

	public int getPingMaxThread() {
		return pingMaxThread;
	}

	public void setPingMaxThread(int pingMaxThread) {
		this.pingMaxThread = pingMaxThread;
	}

}
