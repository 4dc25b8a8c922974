package com.dorrerio.monitoring.coherence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JmxHost;

/** cm_coherence_get_id: the node id of a Coherence cluster member, looked up by member name in the Cluster MBean. */
class CmCoherenceGetIdTest
{
  @Test
  void findsIdOfNamedMemberInClusterMembers() throws Exception
  {
    try (JmxHost jmx = new JmxHost())
    {
      jmx.add("Coherence:type=Cluster", Map.of("Members", new String[] {
          "Member(Id=1, Timestamp=2024-01-01 10:00:00.0, Address=10.0.0.1:8088, MachineId=1, member:node1, Role=CacheServer)",
          "Member(Id=7, Timestamp=2024-01-01 10:00:05.0, Address=10.0.0.2:8088, MachineId=2, member:node2, Role=CacheServer)" }));
      assertEquals("7", new cm_coherence_get_id().getId(new String[] { "-mbeanType=Cluster", "-nodeName=node2", "-printLevel=DATA" }, jmx.mbeans));
      // a name that is no member gives null, and the JVM goes on
      assertNull(new cm_coherence_get_id().getId(new String[] { "-mbeanType=Cluster", "-nodeName=node9", "-printLevel=DATA" }, jmx.mbeans));
    }
  }
}
