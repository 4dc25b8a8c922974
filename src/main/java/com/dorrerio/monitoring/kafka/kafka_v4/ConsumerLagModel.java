package com.dorrerio.monitoring.kafka.kafka_v4;

import com.dorrerio.monitoring.common.Model;

/**
 * One topic's totals for a sample: the group's committed offsets summed over partitions, the broker's log
 * end offset summed over partitions, and the lag of the committed offsets behind the log end.
 */
public class ConsumerLagModel implements Model {
  private long consumerOffset = 0;
  private long brokerOffset = 0;
  private long consumerLag = 0;

  public void setConsumerOffset(long consumerOffset) {
    this.consumerOffset = consumerOffset;
  }

  public void setBrokerOffset(long brokerOffset) {
    this.brokerOffset = brokerOffset;
  }

  public void setConsumerLag(long consumerLag) {
    this.consumerLag = consumerLag;
  }

  @Override
  public String printResult() {
    return consumerOffset + separator + brokerOffset + separator + consumerLag;
  }
}
