/*
 * Holds one Coherence cluster node's statistics in plain fields that a reader fills through the
 * setters, and renders them as one line of space-separated values through printResult. Every field
 * starts at zero. A field whose attribute the node's MBean does not declare is never set, so it
 * still prints as zero rather than being left out, and the column count stays fixed.
 */
package com.dorrerio.monitoring.coherence;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * The getters and setters only copy values. Nothing here checks ranges, so negative or
 * out-of-range values are stored and printed as given.
 */
public class ClusterNodeMbeanModel implements Model{
	/**
	 * The rates and utilizations are float. The reader narrows them from the double returned by
	 * Utils.getDoubleValueFromObject.
	 */
	private float PublisherSuccessRate = 0;
	private float ReceiverSuccessRate = 0;
	/**
	 * Packet counters are long, filled through Utils.getLongValueFromObject.
	 */
	private long PacketsSent = 0;
	private long PacketsResent = 0;
	private long PacketsReceived = 0;
	private long PacketsRepeated = 0;
	private long PacketsBundled =0;
	private float PublisherPacketUtilization = 0;
	private float ReceiverPacketUtilization = 0;
	/**
	 * Memory figures, buffer sizes, burst settings and counts are int, filled through
	 * Utils.getIntValueFromObject.
	 */
	private int MemoryAvailableMB = 0;
	private int MemoryMaxMB = 0;
	private int BufferPublishSize = 0;
	private int BufferReceiveSize = 0;
	private int BurstCount = 0;
	private int BurstDelay = 0;
	private int CpuCount = 0;
	private int SocketCount = 0;
	private int SendQueueSize = 0;
	
	public float getPublisherPacketUtilization() {
		return PublisherPacketUtilization;
	}
	public void setPublisherPacketUtilization(float publisherPacketUtilization) {
		PublisherPacketUtilization = publisherPacketUtilization;
	}
	public float getPublisherSuccessRate() {
		return PublisherSuccessRate;
	}
	public void setPublisherSuccessRate(float publisherSuccessRate) {
		PublisherSuccessRate = publisherSuccessRate;
	}
	public float getReceiverPacketUtilization() {
		return ReceiverPacketUtilization;
	}
	public void setReceiverPacketUtilization(float receiverPacketUtilization) {
		ReceiverPacketUtilization = receiverPacketUtilization;
	}
	public float getReceiverSuccessRate() {
		return ReceiverSuccessRate;
	}
	public void setReceiverSuccessRate(float receiverSuccessRate) {
		ReceiverSuccessRate = receiverSuccessRate;
	}
	public long getPacketsSent() {
		return PacketsSent;
	}
	public void setPacketsSent(long packetsSent) {
		PacketsSent = packetsSent;
	}
	public long getPacketsResent() {
		return PacketsResent;
	}
	public void setPacketsResent(long packetsResent) {
		PacketsResent = packetsResent;
	}
	public long getPacketsReceived() {
		return PacketsReceived;
	}
	public void setPacketsReceived(long packetsReceived) {
		PacketsReceived = packetsReceived;
	}
	public long getPacketsRepeated() {
		return PacketsRepeated;
	}
	public void setPacketsRepeated(long packetsRepeated) {
		PacketsRepeated = packetsRepeated;
	}
	public long getPacketsBundled() {
		return PacketsBundled;
	}
	public void setPacketsBundled(long packetsBundled) {
		PacketsBundled = packetsBundled;
	}
	public int getMemoryAvailableMB() {
		return MemoryAvailableMB;
	}
	public void setMemoryAvailableMB(int memoryAvailableMB) {
		MemoryAvailableMB = memoryAvailableMB;
	}
	public int getMemoryMaxMB() {
		return MemoryMaxMB;
	}
	public void setMemoryMaxMB(int memoryMaxMB) {
		MemoryMaxMB = memoryMaxMB;
	}
	public int getBufferPublishSize() {
		return BufferPublishSize;
	}
	public void setBufferPublishSize(int bufferPublishSize) {
		BufferPublishSize = bufferPublishSize;
	}
	public int getBufferReceiveSize() {
		return BufferReceiveSize;
	}
	public void setBufferReceiveSize(int bufferReceiveSize) {
		BufferReceiveSize = bufferReceiveSize;
	}
	public int getBurstCount() {
		return BurstCount;
	}
	public void setBurstCount(int burstCount) {
		BurstCount = burstCount;
	}
	public int getBurstDelay() {
		return BurstDelay;
	}
	public void setBurstDelay(int burstDelay) {
		BurstDelay = burstDelay;
	}
	public int getCpuCount() {
		return CpuCount;
	}
	public void setCpuCount(int cpuCount) {
		CpuCount = cpuCount;
	}
	public int getSocketCount() {
		return SocketCount;
	}
	public void setSocketCount(int socketCount) {
		SocketCount = socketCount;
	}
	public int getSendQueueSize() {
		return SendQueueSize;
	}
	public void setSendQueueSize(int sendQueueSize) {
		SendQueueSize = sendQueueSize;
	}
	
	/**
	 * Emits all 18 fields as 18 values separated by single spaces, with no leading or trailing
	 * space. The column order is not the declaration order: SendQueueSize comes right after the
	 * two utilizations, and SocketCount comes before CpuCount. Any reader that splits the line by
	 * position depends on this exact order, so inserting or moving a term shifts every later
	 * column. Each value, including the int and long ones, goes through Utils.fmtDouble before
	 * concatenation.
	 */
	@Override
	public String printResult()	
	{
	  // Space separated values in a fixed order
	  return
	   Utils.fmtDouble(PublisherSuccessRate) + " "+ Utils.fmtDouble(ReceiverSuccessRate) +
	   " "+ Utils.fmtDouble(PacketsSent) +" "+Utils.fmtDouble(PacketsResent) 
	   +" "+ Utils.fmtDouble(PacketsReceived) +" "+ Utils.fmtDouble(PacketsRepeated) +" "+
	   Utils.fmtDouble(PacketsBundled) + " "+ Utils.fmtDouble(PublisherPacketUtilization)+
	   " "+ Utils.fmtDouble(ReceiverPacketUtilization)+ " "+ Utils.fmtDouble(SendQueueSize)+
	   " "+ Utils.fmtDouble(BufferPublishSize)+ " " +Utils.fmtDouble(BufferReceiveSize)+
	   " "+Utils.fmtDouble(BurstCount)+ " "+Utils.fmtDouble(BurstDelay)+ " "+Utils.fmtDouble(SocketCount)+
	   " "+Utils.fmtDouble(CpuCount)+ " "+ Utils.fmtDouble(MemoryAvailableMB)+ " "+Utils.fmtDouble(MemoryMaxMB);
	  
	}
}
