package com.dorrerio.monitoring.support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.dorrerio.monitoring.agent.CavMonAgent;

/**
 * CavMonAgent started as the README starts it, in a work folder of its own, and a controller's
 * connection to it: session commands, and test runs that start monitors by name and read their
 * sample lines.
 */
public final class Agent implements AutoCloseable
{
  public final Path home;
  public final int port;
  public final Process process;

  /**
   * Starts the agent in a new work folder, with the options given beside the port. Its lookups of
   * cloud metadata hosts at start go to a closed loopback port (loopback itself is never proxied).
   */
  public Agent(String... extraArgs) throws Exception
  {
    this(JavaMain.workFolder(), List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + JavaMain.freePort()), extraArgs);
  }

  /** As Agent(), with its JVM trusting the certificate of an https() stand-in (its trustOptions()). */
  public static Agent trusting(HttpStandIn https) throws Exception
  {
    return withJvmOptions(https.trustOptions());
  }

  /** As Agent(), with more JVM options beside its own. */
  public static Agent withJvmOptions(List<String> options) throws Exception
  {
    List<String> jvm = new ArrayList<String>(List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + JavaMain.freePort()));
    jvm.addAll(options);
    return new Agent(JavaMain.workFolder(), jvm);
  }

  /** Starts the agent in a work folder the test prepared (e.g. with files in sys/), with JVM options. */
  public Agent(Path home, List<String> jvmOptions, String... extraArgs) throws Exception
  {
    this.home = home;
    port = JavaMain.freePort();
    String[] args = new String[extraArgs.length + 2];
    args[0] = "-p";
    args[1] = String.valueOf(port);
    System.arraycopy(extraArgs, 0, args, 2, extraArgs.length);
    process = JavaMain.start(home, jvmOptions, CavMonAgent.class, args);
    String first = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    if (!"CavMonAgent started".equals(first))
      throw new IllegalStateException("Agent did not start: " + first);
    for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200))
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
    throw new IllegalStateException("Agent does not listen on " + port);
  }

  /** A connection to the agent, as a controller opens it. */
  public Connection connect() throws Exception
  {
    return new Connection(new Socket("127.0.0.1", port));
  }

  /**
   * Starts a monitor in a test run, as a controller does ("java" with the monitor's name and
   * options as its arguments), and returns its first sample lines (DELETE_VECTOR and event lines
   * included as they come).
   */
  public List<String> runMonitor(String pgmArgs, int lines) throws Exception
  {
    try (Connection connection = startMonitor(pgmArgs))
    {
      List<String> read = new ArrayList<String>();
      String line;
      while (read.size() < lines && (line = connection.readLine()) != null)
        read.add(line);
      return read;
    }
  }

  /** Starts a monitor in a test run as runMonitor does, and hands back the connection its samples come on. */
  public Connection startMonitor(String pgmArgs) throws Exception
  {
    Connection connection = connect();
    connection.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=" + pgmArgs + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=" + pgmArgs.split(" ")[0]);
    return connection;
  }

  /** A value as a controller puts it into a message: URL-encoded, a space as %20. */
  public static String encode(String value)
  {
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }

  /** Waits until the condition holds, failing when it does not within maxMillis. */
  public static void waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException
  {
    for (long end = System.currentTimeMillis() + maxMillis; !condition.getAsBoolean(); Thread.sleep(100))
      if (System.currentTimeMillis() >= end)
        throw new AssertionError("timed out");
  }

  /** The file's text, or "" while it is not there. */
  public static String read(Path file)
  {
    try
    {
      return Files.readString(file);
    }
    catch (IOException notYet)
    {
      return "";
    }
  }

  @Override
  public void close()
  {
    process.destroyForcibly();
  }

  public static final class Connection implements AutoCloseable
  {
    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;

    Connection(Socket socket) throws Exception
    {
      this.socket = socket;
      socket.setSoTimeout(30000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      out = socket.getOutputStream();
    }

    public void send(String line) throws Exception
    {
      out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
    }

    /** Raw bytes, as a controller sends a file's content after UploadFile. */
    public void write(byte[] bytes) throws Exception
    {
      out.write(bytes);
      out.flush();
    }

    /** The next line, or null when the agent closed the connection. */
    public String readLine() throws Exception
    {
      return in.readLine();
    }

    /** The next count lines, a null for each line after the agent closed the connection. */
    public List<String> readLines(int count) throws Exception
    {
      List<String> lines = new ArrayList<String>();
      for (int i = 0; i < count; i++)
        lines.add(in.readLine());
      return lines;
    }

    @Override
    public void close() throws Exception
    {
      socket.close();
    }
  }
}
