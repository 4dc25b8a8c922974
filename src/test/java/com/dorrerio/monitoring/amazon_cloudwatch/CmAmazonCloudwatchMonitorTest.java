package com.dorrerio.monitoring.amazon_cloudwatch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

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
    try (HttpStandIn cloudwatch = new HttpStandIn())
    {
      Path home = JavaMain.workFolder();
      cloudwatch.on("/", "<ListMetricsResponse xmlns=\"http://monitoring.amazonaws.com/doc/2010-08-01/\"><ListMetricsResult>"
          + "<Metrics><member><Namespace>AWS/EC2</Namespace><MetricName>CPUUtilization</MetricName>"
          + "<Dimensions><member><Name>InstanceId</Name><Value>i-0abc</Value></member></Dimensions></member></Metrics>"
          + "<Label>CPUUtilization</Label><Datapoints><member><Timestamp>2026-01-01T00:00:00Z</Timestamp><Average>42.5</Average><Unit>Percent</Unit></member>"
          + "<member><Timestamp>2026-01-01T00:01:00Z</Timestamp><Average>40.0</Average><Unit>Percent</Unit></member></Datapoints>"
          + "</ListMetricsResult><ResponseMetadata><RequestId>r-1</RequestId></ResponseMetadata></ListMetricsResponse>");
      Path regions = Files.writeString(home.resolve("sys/regions.properties"), "# region = CloudWatch endpoint\nus-east-1=" + cloudwatch.url() + "\n");
      Path accounts = Files.writeString(home.resolve("sys/accounts.json"), "[{\"account_name\":\"shop\",\"access_key_id\":\"AKIDEXAMPLE\",\"secret_access_key\":\""
          + Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8)) + "\",\"region\":[\"us-east-1\"]}]");
      Path metrics = Files.writeString(home.resolve("sys/aws_metrics.json"), "{\"AWS/EC2\":{\"dimensions\":[{\"key\":\"InstanceId\"}],"
          + "\"metrics\":[{\"id\":1,\"metric_name\":\"CPUUtilization\",\"statistic\":\"Average\"}]}}");
      String out = JavaMain.run(home, 6000, cm_amazon_cloudwatch_monitor.class, "-a", accounts.toString(), "-R", regions.toString(), "-f", metrics.toString(),
          "-N", "AWS/EC2", "-i", "1000");
      // the namespace's metrics with the configured dimension, then the statistic of the latest datapoint of each
      String list = cloudwatch.requestBodies.get(0);
      assertTrue(list.contains("Action=ListMetrics") && list.contains("Namespace=AWS%2FEC2") && list.contains("Dimensions.member.1.Name=InstanceId"), list);
      String stats = cloudwatch.requestBodies.get(1);
      assertTrue(stats.contains("Action=GetMetricStatistics") && stats.contains("MetricName=CPUUtilization") && stats.contains("Statistics.member.1=Average")
          && stats.contains("Dimensions.member.1.Value=i-0abc"), stats);
      assertTrue(out.contains("shop_us-east-1_i-0abc|40"), out);
    }
  }
}
