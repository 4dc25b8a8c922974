package com.dorrerio.monitoring.apache_mq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_apache_mq_mon through the agent against a broker's queue MBean over JMX. */
class CmApacheMqMonTest
{
  private static final String[] QUEUE_ATTRIBUTES = { "QueueSize", "EnqueueCount", "DequeueCount", "ConsumerCount", "ProducerCount",
      "ForwardCount", "AverageMessageSize", "MaxMessageSize", "MinMessageSize", "BlockedSends", "ExpiredCount", "DispatchCount",
      "InFlightCount", "AverageEnqueueTime", "MaxEnqueueTime", "MinEnqueueTime", "AverageBlockedTime", "TotalBlockedTime",
      "MemoryUsagePortion", "MemoryLimit", "MemoryPercentUsage" };

  @Test
  void samplesQueuesOfBroker() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      Map<String, Object> values = new LinkedHashMap<String, Object>();
      for (int i = 0; i < QUEUE_ATTRIBUTES.length; i++)
        values.put(QUEUE_ATTRIBUTES[i], i + 1);
      values.put("AverageEnqueueTime", 2.5);
      // sizes in bytes come out in KB, the memory limit in MB
      values.put("AverageMessageSize", 1536);
      values.put("MaxMessageSize", 2048);
      values.put("MinMessageSize", 512);
      values.put("MemoryLimit", 67108864L);
      jmx.add("org.apache.activemq:type=Broker,brokerName=b1,destinationType=Queue,destinationName=orders", values);

      List<String> lines = agent.runMonitor("cm_apache_mq_mon -S queue -h 127.0.0.1 -p " + jmx.port, 1);
      assertEquals("0:b1>Queue>orders|1 2 3 4 5 6 1.5 2 0.5 10 11 12 13 2.5 15 16 17 18 19 64 21", lines.get(0));
    }
  }

  @Test
  void samplesQueueWhoseAverageMessageSizeIsFractional() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      Map<String, Object> values = new LinkedHashMap<String, Object>();
      for (int i = 0; i < QUEUE_ATTRIBUTES.length; i++)
        values.put(QUEUE_ATTRIBUTES[i], i + 1);
      // a destination's average message size is a double
      values.put("AverageMessageSize", 1536.4);
      values.put("MaxMessageSize", 2048);
      values.put("MinMessageSize", 512);
      values.put("MemoryLimit", 67108864L);
      jmx.add("org.apache.activemq:type=Broker,brokerName=b1,destinationType=Queue,destinationName=orders", values);

      List<String> lines = agent.runMonitor("cm_apache_mq_mon -S queue -h 127.0.0.1 -p " + jmx.port, 1);
      assertEquals("0:b1>Queue>orders|1 2 3 4 5 6 1.5 2 0.5 10 11 12 13 14 15 16 17 18 19 64 21", lines.get(0));
    }
  }

  @Test
  void samplesBrokerLimitsInMegabytes() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      String[] names = { "TotalConnectionsCount", "CurrentConnectionsCount", "TotalEnqueueCount", "TotalDequeueCount", "TotalConsumerCount",
          "TotalProducerCount", "TotalMessageCount", "StoreLimit", "StorePercentUsage", "TempLimit", "TempPercentUsage", "MemoryLimit",
          "MemoryPercentUsage", "JobSchedulerStoreLimit", "JobSchedulerStorePercentUsage", "AverageMessageSize", "MaxMessageSize", "MinMessageSize" };
      Map<String, Object> values = new LinkedHashMap<String, Object>();
      for (int i = 0; i < names.length; i++)
        values.put(names[i], i + 1);
      values.put("StoreLimit", 1073741824L);
      values.put("TempLimit", 52428800L);
      values.put("MemoryLimit", 67108864L);
      values.put("JobSchedulerStoreLimit", 1073741824L);
      values.put("AverageMessageSize", 1536);
      values.put("MaxMessageSize", 2048);
      values.put("MinMessageSize", 512);
      jmx.add("org.apache.activemq:type=Broker,brokerName=b1", values);

      List<String> lines = agent.runMonitor("cm_apache_mq_mon -S broker -h 127.0.0.1 -p " + jmx.port, 1);
      // store, temp, memory and job scheduler limits all in MB, message sizes in KB
      assertEquals("0:b1|1 2 3 4 5 6 7 1024 9 50 11 64 13 1024 15 1.5 2 0.5", lines.get(0));
    }
  }
}
