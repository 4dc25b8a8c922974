package com.dorrerio.monitoring.syntheticMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/** SelectSockets through its main: it connects to two loopback peers, five ports apart, and echoes what each sends. */
class SelectSocketsTest
{
  @Test
  void echoesWhatEachPeerSends() throws Exception
  {
    ServerSocket[] peers = peers();
    Process echo = JavaMain.start(JavaMain.workFolder(), SelectSockets.class, String.valueOf(peers[0].getLocalPort()), "127.0.0.1");
    try (ServerSocket a = peers[0]; ServerSocket b = peers[1]; Socket peerA = a.accept(); Socket peerB = b.accept())
    {
      for (Socket peer : new Socket[] { peerB, peerA })
      {
        peer.setSoTimeout(30000);
        peer.getOutputStream().write(("hello " + peer.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        assertEquals("hello " + peer.getLocalPort(), in.readLine());
      }
    }
    finally
    {
      echo.destroyForcibly();
    }
  }

  @Test
  void keepsEchoingAfterAPeerCloses() throws Exception
  {
    ServerSocket[] peers = peers();
    Process echo = JavaMain.start(JavaMain.workFolder(), SelectSockets.class, String.valueOf(peers[0].getLocalPort()), "127.0.0.1");
    try (ServerSocket a = peers[0]; ServerSocket b = peers[1]; Socket peerA = a.accept(); Socket peerB = b.accept())
    {
      peerA.close();
      peerB.setSoTimeout(30000);
      BufferedReader in = new BufferedReader(new InputStreamReader(peerB.getInputStream(), StandardCharsets.UTF_8));
      // two round trips, so the closed peer's end of stream has surely been handled before the second
      for (String line : new String[] { "one", "two" })
      {
        peerB.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(line, in.readLine());
      }
    }
    finally
    {
      echo.destroyForcibly();
    }
  }

  /** Two loopback listeners five ports apart; SelectSockets is given the first one's port. */
  private static ServerSocket[] peers() throws Exception
  {
    while (true)
    {
      ServerSocket first = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      try
      {
        return new ServerSocket[] { first, new ServerSocket(first.getLocalPort() + 5, 1, InetAddress.getLoopbackAddress()) };
      }
      catch (Exception taken)
      {
        first.close();
      }
    }
  }
}
