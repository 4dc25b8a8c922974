/*
 * Holds the latest values for one Redshift cluster node. RedshiftMetricsDataReader fills it one
 * field at a time through the setters, and getData renders it as a single space-separated line.
 * The two byte fields hold the health status and maintenance mode. The latency fields keep
 * unrounded averages, while the reader rounds every other value to a whole number first.
 */
package com.dorrerio.monitoring.aws_service;

import java.text.DecimalFormat;

public class RedshitModel implements AWSModel{
	
	private double cpuUtilization;
	private long dataBaseConnection;
	private double networkRecieveThroughPut;
	private double networkTransmitThoughPut;
	private double diskSpaceUsed;
	private double readIOOps;
	private double writeIOOps;
	private double readThroughPut;
	private double writeThroughPut;
	private double readLatency;
	private double writeLatency;
	/**
	 * Set from the rounded HealthStatus average through Byte.parseByte, as is awsMaintinanceMode
	 * from MaintenanceMode.
	 */
	private byte awsHealthStatus;
	private byte awsMaintinanceMode;
	
	
		
	
	public double getCpuUtilization() {
		return cpuUtilization;
	}
	public void setCpuUtilization(double cpuUtilization) {
		this.cpuUtilization = cpuUtilization;
	}
	public long getDataBaseConnection() {
		return dataBaseConnection;
	}
	public void setDataBaseConnection(long dataBaseConnection) {
		this.dataBaseConnection = dataBaseConnection;
	}
	public double getNetworkRecieveThroughPut() {
		return networkRecieveThroughPut;
	}
	public void setNetworkRecieveThroughPut(double networkRecieveThroughPut) {
		this.networkRecieveThroughPut = networkRecieveThroughPut;
	}
	public double getNetworkTransmitThoughPut() {
		return networkTransmitThoughPut;
	}
	public void setNetworkTransmitThoughPut(double networkTransmitThoughPut) {
		this.networkTransmitThoughPut = networkTransmitThoughPut;
	}
	public double getDiskSpaceUsed() {
		return diskSpaceUsed;
	}
	public void setDiskSpaceUsed(double diskSpaceUsed) {
		this.diskSpaceUsed = diskSpaceUsed;
	}
	public double getReadIOOps() {
		return readIOOps;
	}
	public void setReadIOOps(double readIOOps) {
		this.readIOOps = readIOOps;
	}
	public double getWriteIOOps() {
		return writeIOOps;
	}
	public void setWriteIOOps(double writeIOOps) {
		this.writeIOOps = writeIOOps;
	}
	public double getReadThroughPut() {
		return readThroughPut;
	}
	public void setReadThroughPut(double readThroughPut) {
		this.readThroughPut = readThroughPut;
	}
	public double getWriteThroughPut() {
		return writeThroughPut;
	}
	public void setWriteThroughPut(double writeThroughPut) {
		this.writeThroughPut = writeThroughPut;
	}
	public double getReadLatency() {
		return readLatency;
	}
	public void setReadLatency(double readLatency) {
		this.readLatency = readLatency;
	}
	public double getWriteLatency() {
		return writeLatency;
	}
	public void setWriteLatency(double writeLatency) {
		this.writeLatency = writeLatency;
	}
	public byte getAwsHealthStatus() {
		return awsHealthStatus;
	}
	public void setAwsHealthStatus(byte awsHealthStatus) {
		this.awsHealthStatus = awsHealthStatus;
	}
	public byte getAwsMaintinanceMode() {
		return awsMaintinanceMode;
	}
	public void setAwsMaintinanceMode(byte awsMaintinanceMode) {
		this.awsMaintinanceMode = awsMaintinanceMode;
	}
	
    /**
     * Formats with at most three fraction digits, no grouping and no trailing zeros: 12.34567
     * gives "12.346", 40.0 gives "40" and 0.0 gives "0". The decimal separator follows the default
     * locale.
     */
    public String fmtDouble(double d)
    {
   
            return new DecimalFormat("###.###").format(d);
       
    }
	@Override
	public String toString() {
		// Prints the raw field values, unlike getData, which formats them.
		return "RedshitModel [cpuUtilization=" + cpuUtilization
				+ ", dataBaseConnection=" + dataBaseConnection
				+ ", networkRecieveThroughPut=" + networkRecieveThroughPut
				+ ", networkTransmitThoughPut=" + networkTransmitThoughPut
				+ ", diskSpaceUsed=" + diskSpaceUsed + ", readIOOps="
				+ readIOOps + ", writeIOOps=" + writeIOOps + ", readThroughPut="
				+ readThroughPut + ", writeThroughPut=" + writeThroughPut
				+ ", readLatency=" + readLatency + ", writeLatency="
				+ writeLatency + ", awsHealthStatus=" + awsHealthStatus
				+ ", awsMaintinanceMode=" + awsMaintinanceMode + "]";
	}
	
	/**
	 * Emits 13 values in a fixed order: cpu, connections, receive, transmit, disk space, read and
	 * write IOPS, read and write throughput, read and write latency, health status and maintenance
	 * mode. The long connection count is widened to double for fmtDouble, and the two bytes are
	 * appended unformatted. Reordering the values shifts every later column.
	 */
	public String getData() {
		return fmtDouble(cpuUtilization) + " " + fmtDouble(dataBaseConnection)+ " "
				+ fmtDouble(networkRecieveThroughPut) + " " + fmtDouble(networkTransmitThoughPut) + " "
				+ fmtDouble(diskSpaceUsed) + " " + fmtDouble(readIOOps) + " "
				+ fmtDouble(writeIOOps) + " " + fmtDouble (readThroughPut) + " "
				+ fmtDouble(writeThroughPut) + " " + fmtDouble(readLatency) + " "
				+ fmtDouble(writeLatency) + " " + awsHealthStatus + " " + awsMaintinanceMode;
	}
	
	
	
}
