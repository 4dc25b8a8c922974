package com.dorrerio.cavproxy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.cavproxy.client.NSClientManager;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * The websocket proxy, both ends as their mains start them: a test request to the client end starts
 * the test command at the server end, and a CONNECT on the server end's proxy port reaches an
 * application server beside the client end.
 */
class NSServerManagerTest
{
  /** Starts the main in a JVM of its own and keeps what it prints (its pipe must not fill up). */
  static Process start(List<String> jvmOptions, Class<?> mainClass, ByteArrayOutputStream output, String... args) throws Exception
  {
    Process process = JavaMain.start(JavaMain.workFolder(), jvmOptions, mainClass, args);
    Thread reader = new Thread(() -> {
      try
      {
        process.getInputStream().transferTo(output);
      }
      catch (Exception ended)
      {
        // the process ended
      }
    });
    reader.setDaemon(true);
    reader.start();
    return process;
  }

  static void waitForPort(int port) throws Exception
  {
    for (int i = 0; i < 300; i++, Thread.sleep(100))
    {
      try (Socket probe = new Socket("127.0.0.1", port))
      {
        return;
      }
      catch (Exception notYet)
      {
        // not listening yet
      }
    }
    throw new AssertionError("nothing listens on " + port);
  }

  @Test
  void relaysConnectionOfTestToApplicationServer() throws Exception
  {
    int wsPort = JavaMain.freePort();
    int proxyPort = JavaMain.freePort();
    int httpPort = JavaMain.freePort();
    ByteArrayOutputStream serverOut = new ByteArrayOutputStream();
    ByteArrayOutputStream clientOut = new ByteArrayOutputStream();
    Process server = start(List.of("-Dcavproxy.testCmd=echo"), NSServerManager.class, serverOut, String.valueOf(wsPort), String.valueOf(proxyPort));
    Process client = start(List.of(), NSClientManager.class, clientOut, String.valueOf(httpPort));
    try (ServerSocket application = new ServerSocket(0, 10, InetAddress.getLoopbackAddress()))
    {
      Thread echo = new Thread(() -> {
        try (Socket socket = application.accept())
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
          OutputStream out = socket.getOutputStream();
          for (String line; (line = in.readLine()) != null;)
            out.write(("pong:" + line + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        catch (Exception closed)
        {
          // the test is over
        }
      });
      echo.setDaemon(true);
      echo.start();
      waitForPort(wsPort);
      waitForPort(proxyPort);
      waitForPort(httpPort);

      HttpResponse<String> started = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
          URI.create("http://127.0.0.1:" + httpPort + "/start?scenario=s1&server=ws://127.0.0.1:" + wsPort)).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals("Netstorm started successfully. start scenario=s1", started.body(), serverOut + "\n" + clientOut);

      try (Socket test = new Socket("127.0.0.1", proxyPort))
      {
        test.setSoTimeout(30000);
        OutputStream out = test.getOutputStream();
        out.write(("CONNECT 127.0.0.1:" + application.getLocalPort() + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(test.getInputStream(), StandardCharsets.ISO_8859_1));
        assertEquals("HTTP/1.1 200 Connection established", in.readLine(), serverOut + "\n" + clientOut);
        assertEquals("", in.readLine());
        out.write("ping\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("pong:ping", in.readLine(), serverOut + "\n" + clientOut);
        // bytes that are no UTF-8 (a lead byte without its follower, 0xff) pass unchanged both ways
        out.write(new byte[] { 'b', (byte) 0xc3, (byte) 0xff, '\n' });
        assertEquals("pong:b\u00c3\u00ff", in.readLine(), serverOut + "\n" + clientOut);
      }
    }
    finally
    {
      server.destroyForcibly();
      client.destroyForcibly();
    }
  }

  /** A server asked to be secure whose keystore cannot be loaded does not start unencrypted. */
  @Test
  void startsNoServerWhenKeystoreCannotBeLoaded() throws Exception
  {
    NSServerManager.wsServerListenPort = JavaMain.freePort();
    NSServerManager.proxyListenPort = JavaMain.freePort();
    NSServerManager manager = new NSServerManager();
    manager.isSecure = true;
    try
    {
      manager.startManager();
      Thread.sleep(2000);
      assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", NSServerManager.wsServerListenPort).close());
    }
    finally
    {
      NSServerManager.webSocketServer.stop();
    }
  }

  /** A test request whose proxy server does not answer gets an error status instead of no answer. */
  @Test
  void answersTestRequestWhenProxyServerIsDown() throws Exception
  {
    int httpPort = JavaMain.freePort();
    ByteArrayOutputStream clientOut = new ByteArrayOutputStream();
    Process client = start(List.of(), NSClientManager.class, clientOut, String.valueOf(httpPort));
    try
    {
      waitForPort(httpPort);
      HttpResponse<String> started = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + httpPort
          + "/start?scenario=s1&server=ws://127.0.0.1:" + JavaMain.freePort())).timeout(Duration.ofSeconds(60)).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(500, started.statusCode(), clientOut.toString());
    }
    finally
    {
      client.destroyForcibly();
    }
  }
}
