package com.dorrerio.monitoring.ibm_cloud_cf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/**
 * cm_ibm_cloud_havoc_stats through the agent, its commands given as settings: the app list
 * command prints a cf apps table (one app of two instances), the CPU command prints an instance's
 * cgroup CPU times.
 */
class IbmCloudHavocStatsTest
{
  @TempDir
  Path dir;

  @Test
  void readsCpuOfEachAppInstance() throws Exception
  {
    Files.writeString(dir.resolve("apps.sh"), "printf 'Getting apps\\nOK\\n\\nname requested-state instances memory disk urls\\n\\n\\nshop started 2/2 256M 1G shop.example\\n'\n");
    // each call n of an instance: 0.6 s of CPU more, 0.15 s of it system and 0.45 s user (in nanoseconds, as cpuacct counts)
    Files.writeString(dir.resolve("cpu.sh"), "f=$0.$2; n=$(( $(cat $f 2>/dev/null || echo 0) + 1 )); echo $n > $f\n"
        + "printf \"Invoking ssh $1 $2\\n\\n$((600000000 * n + $2))\\n$((150000000 * n))\\n$((450000000 * n))\\n\"\n");
    try (Agent agent = new Agent())
    {
      String apps = URLEncoder.encode("sh " + dir.resolve("apps.sh"), StandardCharsets.UTF_8);
      String cpu = URLEncoder.encode("sh " + dir.resolve("cpu.sh") + " $appName $instanceId", StandardCharsets.UTF_8);
      List<String> samples = agent.runMonitor("cm_ibm_cloud_havoc_stats -k CPU -c " + apps + " -s " + cpu + " -i 1000", 4);
      // usage, usage %, user, user %, system, system %, cores: the % from the second sample on
      assertEquals(List.of("0:shop>0|6.0E8 NaN 4.5E8 NaN 1.5E8 NaN 1.0", "1:shop>1|6.00000001E8 NaN 4.5E8 NaN 1.5E8 NaN 1.0",
          "0|1.2E9 60.0 9.0E8 45.0 3.0E8 15.0 1.0", "1|1.200000001E9 60.0 9.0E8 45.0 3.0E8 15.0 1.0"), samples);
    }
  }

  @Test
  void readsAnAppWhoseNameHasAnUnderscore() throws Exception
  {
    Files.writeString(dir.resolve("apps.sh"), "printf 'Getting apps\\nOK\\n\\nname requested-state instances memory disk urls\\n\\n\\nmy_shop started 1/1 256M 1G shop.example\\n'\n");
    Files.writeString(dir.resolve("cpu.sh"), "[ \"$1 $2\" = 'my_shop 0' ] || exit 1\nprintf \"Invoking ssh $1 $2\\n\\n600000000\\n150000000\\n450000000\\n\"\n");
    try (Agent agent = new Agent())
    {
      String apps = URLEncoder.encode("sh " + dir.resolve("apps.sh"), StandardCharsets.UTF_8);
      String cpu = URLEncoder.encode("sh " + dir.resolve("cpu.sh") + " $appName $instanceId", StandardCharsets.UTF_8);
      List<String> samples = agent.runMonitor("cm_ibm_cloud_havoc_stats -k CPU -c " + apps + " -s " + cpu + " -i 1000", 1);
      assertEquals(List.of("0:my_shop>0|6.0E8 NaN 4.5E8 NaN 1.5E8 NaN 1.0"), samples);
    }
  }
}
