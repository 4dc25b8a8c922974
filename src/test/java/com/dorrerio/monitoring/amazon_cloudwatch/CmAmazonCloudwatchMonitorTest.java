package com.dorrerio.monitoring.amazon_cloudwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_amazon_cloudwatch_monitor through its main: the region endpoint file (-R) points the account's region at a
 * loopback stand-in of CloudWatch's query API. ListMetrics and GetMetricStatistics are both posted to "/", so the
 * stand-in's one answer holds the fields of both results (each reader takes its own and skips the others).
 */
class CmAmazonCloudwatchMonitorTest
{
  @Test
  void samplesEachMetricOfTheNamespacePerAccountRegionAndDimension() throws Exception
  {
    // several metrics of one instance: the statistics of each metric are fetched by a task of its own, the tasks
    // run at once and put the metrics into the instance's one model
    String[] names = { "CPUUtilization", "NetworkIn", "NetworkOut", "DiskReadOps", "DiskWriteOps", "StatusCheckFailed" };
    StringBuilder listed = new StringBuilder();
    StringBuilder configured = new StringBuilder();
    for (int i = 0; i < names.length; i++)
    {
      listed.append("<member><Namespace>AWS/EC2</Namespace><MetricName>").append(names[i])
          .append("</MetricName><Dimensions><member><Name>InstanceId</Name><Value>i-0abc</Value></member></Dimensions></member>");
      configured.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"metric_name\":\"").append(names[i]).append("\",\"statistic\":\"Average\"}");
    }
    try (HttpStandIn cloudwatch = new HttpStandIn())
    {
      Path home = JavaMain.workFolder();
      cloudwatch.on("/", "<ListMetricsResponse xmlns=\"http://monitoring.amazonaws.com/doc/2010-08-01/\"><ListMetricsResult>"
          + "<Metrics>" + listed + "</Metrics>"
          + "<Label>CPUUtilization</Label><Datapoints><member><Timestamp>2026-01-01T00:00:00Z</Timestamp><Average>42.5</Average><Unit>Percent</Unit></member>"
          + "<member><Timestamp>2026-01-01T00:01:00Z</Timestamp><Average>40.0</Average><Unit>Percent</Unit></member></Datapoints>"
          + "</ListMetricsResult><ResponseMetadata><RequestId>r-1</RequestId></ResponseMetadata></ListMetricsResponse>");
      Path regions = Files.writeString(home.resolve("sys/regions.properties"), "# region = CloudWatch endpoint\nus-east-1=" + cloudwatch.url() + "\n");
      Path accounts = Files.writeString(home.resolve("sys/accounts.json"), "[{\"account_name\":\"shop\",\"access_key_id\":\"AKIDEXAMPLE\",\"secret_access_key\":\""
          + Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8)) + "\",\"region\":[\"us-east-1\"]}]");
      Path metrics = Files.writeString(home.resolve("sys/aws_metrics.json"), "{\"AWS/EC2\":{\"dimensions\":[{\"key\":\"InstanceId\"}],"
          + "\"metrics\":[" + configured + "]}}");
      // with debug on (-D), the tasks' log lines queue on the log file's lock, so the tasks meet while each puts
      // its metric into the model; samples follow each other quickly (-i 100), so many of them can be read
      Process monitor = JavaMain.start(home, cm_amazon_cloudwatch_monitor.class, "-a", accounts.toString(), "-R", regions.toString(), "-f", metrics.toString(),
          "-N", "AWS/EC2", "-i", "100", "-D");
      List<String> lines = new ArrayList<String>();
      // a bound on the read: a monitor that stops sending is ended after two minutes
      CompletableFuture.delayedExecutor(120, TimeUnit.SECONDS).execute(monitor::destroyForcibly);
      try
      {
        BufferedReader out = new BufferedReader(new InputStreamReader(monitor.getInputStream(), StandardCharsets.UTF_8));
        // the instance's lines of 100 samples, events aside (the read ends when the monitor does)
        for (String line; lines.size() < 100 && (line = out.readLine()) != null;)
          if (line.contains("|") && !line.startsWith("Event:"))
            lines.add(line);
      }
      finally
      {
        monitor.destroyForcibly().waitFor();
      }
      // the namespace's metrics with the configured dimension, then the statistic of the latest datapoint of each
      String list = cloudwatch.requestBodies.get(0);
      assertTrue(list.contains("Action=ListMetrics") && list.contains("Namespace=AWS%2FEC2") && list.contains("Dimensions.member.1.Name=InstanceId"), list);
      assertTrue(cloudwatch.requestBodies.stream().anyMatch(stats -> stats.contains("Action=GetMetricStatistics") && stats.contains("MetricName=CPUUtilization")
          && stats.contains("Statistics.member.1=Average") && stats.contains("Dimensions.member.1.Value=i-0abc")), cloudwatch.requestBodies.toString());
      // the instance named in the first sample, then by its id; every metric of every sample has its value
      assertEquals(100, lines.size(), lines.toString());
      assertEquals("0:shop_us-east-1_i-0abc|40 40 40 40 40 40 ", lines.get(0));
      assertEquals(List.of("0|40 40 40 40 40 40 "), lines.subList(1, 100).stream().distinct().toList());
    }
  }
}
