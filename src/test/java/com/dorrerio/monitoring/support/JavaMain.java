package com.dorrerio.monitoring.support;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Runs a class's main in a JVM of its own, as the agent or a user starts it: the work folder
 * CAV_MON_HOME (with logs/, sys/ and bin/) is a new temporary folder and the working directory is
 * its bin/. Monitors end their JVM when they stop, so they can't run inside the test's JVM.
 */
public final class JavaMain
{
  private JavaMain()
  {
  }

  /** A new work folder with logs/, sys/ and bin/, bin/ holding the build's bin files, as the README prepares it. */
  public static Path workFolder() throws Exception
  {
    Path home = Files.createTempDirectory("cavmon");
    for (String dir : new String[] { "logs", "sys", "bin" })
      Files.createDirectories(home.resolve(dir));
    try (Stream<Path> files = Files.list(Paths.get(JavaMain.class.getResource("/bin").toURI())))
    {
      for (Path file : (Iterable<Path>) files::iterator)
        Files.copy(file, home.resolve("bin").resolve(file.getFileName().toString()));
    }
    return home;
  }

  /** Starts mainClass with the arguments in the work folder (its bin/ first on the PATH); its error output goes with its output. */
  public static Process start(Path home, Class<?> mainClass, String... args) throws IOException
  {
    return start(home, List.of(), mainClass, args);
  }

  /** As start, with JVM options (e.g. -Dname=value) before the main class. */
  public static Process start(Path home, List<String> jvmOptions, Class<?> mainClass, String... args) throws IOException
  {
    List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-DCAV_MON_HOME=" + home));
    cmd.addAll(jvmOptions);
    cmd.add(mainClass.getName());
    cmd.addAll(Arrays.asList(args));
    ProcessBuilder builder = new ProcessBuilder(cmd).directory(home.resolve("bin").toFile()).redirectErrorStream(true);
    // the programs the agent runs by name (its utilities) are looked up in bin/ first
    builder.environment().put("PATH", home.resolve("bin") + File.pathSeparator + System.getenv("PATH"));
    // the class path as the README's start gives it, so that the java monitors the agent starts have it too
    builder.environment().put("CLASSPATH", System.getProperty("java.class.path"));
    return builder.start();
  }

  /** Runs mainClass until it ends or for at most the given time, and returns all it printed. */
  public static String run(Path home, long maxMillis, Class<?> mainClass, String... args) throws Exception
  {
    return run(home, List.of(), maxMillis, mainClass, args);
  }

  /** As run, with JVM options (e.g. -Dname=value) before the main class. */
  public static String run(Path home, List<String> jvmOptions, long maxMillis, Class<?> mainClass, String... args) throws Exception
  {
    Process process = start(home, jvmOptions, mainClass, args);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Thread reader = new Thread(() -> copy(process.getInputStream(), out));
    reader.start();
    if (!process.waitFor(maxMillis, TimeUnit.MILLISECONDS))
      process.destroyForcibly().waitFor();
    reader.join(5000);
    return out.toString();
  }

  /** A TCP port that is free on this machine now. */
  public static int freePort() throws IOException
  {
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  private static void copy(InputStream in, ByteArrayOutputStream out)
  {
    try
    {
      in.transferTo(out);
    }
    catch (IOException e)
    {
      // the process ended
    }
  }
}
