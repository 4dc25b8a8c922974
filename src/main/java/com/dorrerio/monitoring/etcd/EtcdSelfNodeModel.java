package com.dorrerio.monitoring.etcd;

/**
 * One node's self stats: append requests received and sent, and the package rates and bandwidth
 * (Kbps) of its receiving side (a follower) or its sending side (the leader).
 */
public class EtcdSelfNodeModel {
  private double numberOfAppendRequestReceived = 0;
  private double numberOfAppendRequestSend = 0;
  private double packetReceivingRate = 0;
  private double packetSendingRate = 0;
  private double bandwidthReceivedKbps = 0;
  private double bandwidthSendKbps = 0;

  public double getNumberOfAppendRequestReceived() {
    return numberOfAppendRequestReceived;
  }

  public void setNumberOfAppendRequestReceived(double numberOfAppendRequestReceived) {
    this.numberOfAppendRequestReceived = numberOfAppendRequestReceived;
  }

  public double getNumberOfAppendRequestSend() {
    return numberOfAppendRequestSend;
  }

  public void setNumberOfAppendRequestSend(double numberOfAppendRequestSend) {
    this.numberOfAppendRequestSend = numberOfAppendRequestSend;
  }

  public double getPacketReceivingRate() {
    return packetReceivingRate;
  }

  public void setPacketReceivingRate(double packetReceivingRate) {
    this.packetReceivingRate = packetReceivingRate;
  }

  public double getPacketSendingRate() {
    return packetSendingRate;
  }

  public void setPacketSendingRate(double packetSendingRate) {
    this.packetSendingRate = packetSendingRate;
  }

  public double getBandwidthReceivedKbps() {
    return bandwidthReceivedKbps;
  }

  public void setBandwidthReceivedKbps(double bandwidthReceivedKbps) {
    this.bandwidthReceivedKbps = bandwidthReceivedKbps;
  }

  public double getBandwidthSendKbps() {
    return bandwidthSendKbps;
  }

  public void setBandwidthSendKbps(double bandwidthSendKbps) {
    this.bandwidthSendKbps = bandwidthSendKbps;
  }
}
