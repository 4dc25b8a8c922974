package com.dorrerio.monitoring.websphere;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;
import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl;
import com.ibm.ws.pmi.stat.CountStatisticImpl;
import com.ibm.ws.pmi.stat.RangeStatisticImpl;
import com.ibm.ws.pmi.stat.StatsImpl;
import com.ibm.ws.pmi.stat.TimeStatisticImpl;

/**
 * cm_websphere_time through the agent: the admin client stand-in reaches a JMX host whose Perf
 * MBean (a stand-in holding the PMI stats of the thread pool module) answers getStatsArray.
 */
class CmWebsphereTimeTest
{
  /** WebSphere's Perf MBean as the monitor calls it: the statistic set it was given, and the stats it holds. */
  static final class Perf implements DynamicMBean
  {
    private final StatsImpl[] stats;
    private String statisticSet = "basic";

    Perf(StatsImpl... stats)
    {
      this.stats = stats;
    }

    @Override
    public Object invoke(String action, Object[] params, String[] signature)
    {
      if (action.equals("setStatisticSet"))
        statisticSet = (String) params[0];
      return action.equals("getStatsArray") ? stats : statisticSet;
    }

    @Override
    public Object getAttribute(String attribute)
    {
      return null;
    }

    @Override
    public void setAttribute(Attribute attribute)
    {
    }

    @Override
    public AttributeList getAttributes(String[] attributes)
    {
      return new AttributeList();
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes)
    {
      return new AttributeList();
    }

    @Override
    public MBeanInfo getMBeanInfo()
    {
      return new MBeanInfo(Perf.class.getName(), "", null, null, null, null);
    }
  }

  @Test
  void samplesEachThreadPoolWithoutPrefix() throws Exception
  {
    WSStatistic[] pool = { new CountStatisticImpl(1, "CreateCount", "", 40), new CountStatisticImpl(2, "DestroyCount", "", 30),
        new RangeStatisticImpl(3, "ActiveCount", "", 5, 1, 9), new BoundedRangeStatisticImpl(4, "PoolSize", "", 10, 2, 12, 0, 50),
        new RangeStatisticImpl(5, "PercentMaxed", "", 20, 0, 80), new CountStatisticImpl(6, "DeclaredThreadHungCount", "", 2),
        new CountStatisticImpl(7, "ClearedThreadHangCount", "", 1), new RangeStatisticImpl(8, "ConcurrentHungThreadCount", "", 1, 0, 2),
        new TimeStatisticImpl(9, "ActiveTime", "", 4, 1000, 100, 400, 300000) };
    StatsImpl module = new StatsImpl("threadPoolModule", new WSStatistic[0], new StatsImpl[] { new StatsImpl("Web Container", pool, null) });
    try (JmxHost host = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      host.mbeans.registerMBean(new Perf(module), new ObjectName("WebSphere:type=Perf,name=PerfMBean,process=server1"));
      List<String> samples = agent.runMonitor("cm_websphere_time -h 127.0.0.1 -p " + host.port + " -c RMI -s false -S ThreadPool -i 1000", 2);
      // created, destroyed, active (current low high 1), pool size, percent maxed, hung declared and
      // cleared, concurrently hung, active time (mean min max count sum of squares); no -X: the bare pool name
      String values = "40.0 30.0 5.0 1.0 9.0 1.0 10.0 2.0 12.0 1.0 20.0 0.0 80.0 1.0 2.0 1.0 1.0 0.0 2.0 1.0 250 100.0 400.0 4.0 300000";
      assertEquals(List.of("0:Web_Container|" + values, "0|" + values), samples);
    }
  }
}
