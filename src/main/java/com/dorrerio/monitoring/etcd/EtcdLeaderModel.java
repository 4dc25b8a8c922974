package com.dorrerio.monitoring.etcd;

/**
 * One follower's figures from the leader stats: the RPC counts ("counts" success and fail)
 * and the average latency ("latency" average).
 */
public class EtcdLeaderModel {
  private long rpcRequestSuccessCount = 0;
  private long rpcRequestFailCount = 0;
  private double latency = 0;

  public long getRpcRequestSuccessCount() {
    return rpcRequestSuccessCount;
  }

  public void setRpcRequestSuccessCount(long rpcRequestSuccessCount) {
    this.rpcRequestSuccessCount = rpcRequestSuccessCount;
  }

  public long getRpcRequestFailCount() {
    return rpcRequestFailCount;
  }

  public void setRpcRequestFailCount(long rpcRequestFailCount) {
    this.rpcRequestFailCount = rpcRequestFailCount;
  }

  public double getLatency() {
    return latency;
  }

  public void setLatency(double latency) {
    this.latency = latency;
  }
}
