package com.dorrerio.monitoring.aws_service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/**
 * cm_aws_service_monitor through the agent. CloudWatch's regional endpoints are fixed HTTPS hosts,
 * so the monitor's proxy option points it at a proxy on loopback that refuses every tunnel: the
 * monitor asks for its region's endpoint, gets no data, and ends at its retry limit.
 */
class AwsServiceMonitorTest
{
  @Test
  void asksItsRegionsEndpointThroughTheProxyAndStopsAtTheRetryLimit() throws Exception
  {
    List<String> tunnels = new CopyOnWriteArrayList<String>();
    try (ServerSocket proxy = new ServerSocket(0); Agent agent = new Agent())
    {
      Thread refuser = new Thread(() -> {
        while (!proxy.isClosed())
        {
          try (Socket client = proxy.accept())
          {
            tunnels.add(new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine());
            client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
          }
          catch (Exception closed)
          {
            // the test is over
          }
        }
      });
      refuser.setDaemon(true);
      refuser.start();

      List<String> lines = agent.runMonitor("cm_aws_service_monitor -A AKIDEXAMPLE -S secret -N AWS/EC2 -R eu-west-1 -H 127.0.0.1 -P " + proxy.getLocalPort()
          + " -u proxyuser -p proxypwd -r 1 -i 1000", 1);
      // no sample, and the agent closes the run when the monitor stops
      assertEquals(List.of(), lines);
      assertEquals("CONNECT monitoring.eu-west-1.amazonaws.com:443 HTTP/1.1", tunnels.get(0));
    }
  }
}
