package com.dorrerio.monitoring.kvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.junit.jupiter.api.Test;
import org.libvirt.Connect;
import org.libvirt.Domain;
import org.libvirt.StoragePool;

import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_kvm_monitor connects only to qemu:///system or qemu+tls://root@host/system, which no setting
 * points at libvirt's test driver: its main is run where no hypervisor listens, and the readers it
 * picks by -t (KVMFactory) read the test driver (test:///default: one running domain "test" with
 * 2 vCPUs and 2 GiB, a 16-CPU host with 3 GiB) through the connection the monitor would hand them.
 */
class KvmReadersTest
{
  private static String read(Connect conn, String type, String vector) throws Exception
  {
    HashMap<String, Model> models = new HashMap<String, Model>();
    StringBuilder reason = new StringBuilder();
    CmonLog log = new CmonLog("KvmReadersTest_debug.log", "KvmReadersTest_error.log", new CmonConfig());
    assertEquals(0, KVMFactory.getDataReader(type, log).readKVMData(conn, models, reason), reason.toString());
    assertEquals(1, models.size(), models.toString());
    return models.get(vector).printResult();
  }

  @Test
  void eachStatTypeReadsTheHypervisor() throws Exception
  {
    Connect conn = new Connect("test:///default", false);
    try
    {
      // vCPUs, cpu seconds, 0, allocated and used (available less unused) memory in KiB, memory %
      assertTrue(read(conn, "vm", "test").matches("2 \\S+ 0 2097152\\.0 1048576\\.0 \\S+\n"));
      // host CPUs, running VMs, their vCPUs, their cpu time, 0, memory GiB total, free, used
      assertTrue(read(conn, "CPU", "CUSTOM").matches("16 1 2\\.0 \\S+ 0\\.0 3\\.0 \\S+ \\S+ 0\n"));
      // physical, allocated and capacity GiB, bootable (vda), read and written MB, three latencies
      assertTrue(read(conn, "disk", "test>vda").matches("\\S+ \\S+ \\S+ 1 \\S+ \\S+ 0\\.000 0\\.000 0\\.000\n"));
      assertEquals(7, read(conn, "network", "test>testnet0").trim().split(" ").length);
      assertEquals(2, read(conn, "storagePool", "default-pool").trim().split(" ").length);
    }
    finally
    {
      conn.close();
    }
  }

  @Test
  void eachStoragePoolKeepsItsOwnValues() throws Exception
  {
    Connect conn = new Connect("test:///default", false);
    StoragePool second = conn.storagePoolCreateXML("<pool type='dir'><name>second-pool</name><target><path>/second-pool</path></target></pool>", 0);
    try
    {
      HashMap<String, Model> models = new HashMap<String, Model>();
      CmonLog log = new CmonLog("KvmReadersTest_debug.log", "KvmReadersTest_error.log", new CmonConfig());
      assertEquals(0, KVMFactory.getDataReader("storagePool", log).readKVMData(conn, models, new StringBuilder()));
      assertEquals(Set.of("default-pool", "second-pool"), models.keySet());
    }
    finally
    {
      second.destroy();
      conn.close();
    }
  }

  @Test
  void readersReportNoDataWhenNoVmRuns() throws Exception
  {
    // 0 lets the monitor print the empty sample, which deletes the VMs that stopped
    Connect conn = new Connect("test:///default", false);
    Domain vm = conn.domainLookupByName("test");
    vm.destroy();
    try
    {
      CmonLog log = new CmonLog("KvmReadersTest_debug.log", "KvmReadersTest_error.log", new CmonConfig());
      for (String type : new String[] { "vm", "disk", "network" })
        assertEquals(0, KVMFactory.getDataReader(type, log).readKVMData(conn, new HashMap<String, Model>(), new StringBuilder()), type);
    }
    finally
    {
      vm.create();
      conn.close();
    }
  }

  @Test
  void debugLevelOptionTakesItsValue()
  {
    assertTrue(new cm_kvm_monitor().parseOption(new String[] { "-D", "2", "-t", "disk" }));
  }

  @Test
  void mainReportsAHypervisorItCannotReach() throws Exception
  {
    String out = JavaMain.run(JavaMain.workFolder(), 30000, cm_kvm_monitor.class, "-t", "vm", "-i", "1000");
    assertTrue(out.contains("\nstatus=ERROR;Code=ERR_E277;msg=") || out.startsWith("status=ERROR;Code=ERR_E277;msg="), out);
  }
}
