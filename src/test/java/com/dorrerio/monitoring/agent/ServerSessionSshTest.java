package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * RUN_CMD_SSH and SFTPFile against Debian's OpenSSH server, started on two free loopback ports with a
 * host key and configuration of its own; the agent logs in as this user with a key, and its user's
 * known_hosts holds the host key for the first port alone.
 */
class ServerSessionSshTest
{
  private static Path dir;
  private static int sshPort;
  private static int unknownPort;
  private static Process sshd;
  private static Agent agent;

  @BeforeAll
  static void startHosts() throws Exception
  {
    dir = Files.createTempDirectory("sshd");
    for (String key : new String[] { "host_rsa", "user_rsa", "other_rsa" })
      run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", dir.resolve(key).toString());
    Files.copy(dir.resolve("user_rsa.pub"), dir.resolve("authorized_keys"));
    sshPort = JavaMain.freePort();
    unknownPort = JavaMain.freePort();
    Files.writeString(dir.resolve("sshd_config"), "Port " + sshPort + "\nPort " + unknownPort + "\nListenAddress 127.0.0.1\nHostKey " + dir.resolve("host_rsa") + "\nPidFile " + dir.resolve("sshd.pid")
        + "\nAuthorizedKeysFile " + dir.resolve("authorized_keys") + "\nStrictModes no\nUsePAM no\nPasswordAuthentication no\nPermitRootLogin yes\n"
        + "PubkeyAcceptedAlgorithms +ssh-rsa\nHostKeyAlgorithms +ssh-rsa\nSubsystem sftp internal-sftp\n");
    Files.createDirectories(Path.of("/run/sshd"));
    sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", dir.resolve("sshd_config").toString()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("sshd.log").toFile()).start();
    for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200))
    {
      try (Socket probe = new Socket("127.0.0.1", sshPort))
      {
        break;
      }
      catch (Exception notYet)
      {
        assertTrue(System.currentTimeMillis() < end && sshd.isAlive(), "sshd did not start: " + Files.readString(dir.resolve("sshd.log")));
      }
    }
    Files.createDirectories(dir.resolve(".ssh"));
    Files.writeString(dir.resolve(".ssh/known_hosts"), "[127.0.0.1]:" + sshPort + " " + Files.readString(dir.resolve("host_rsa.pub")));
    agent = Agent.withJvmOptions(List.of("-Duser.home=" + dir));
  }

  @AfterAll
  static void stopHosts()
  {
    agent.close();
    sshd.destroy();
  }

  private static void run(String... cmd) throws Exception
  {
    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes());
    assertEquals(0, process.waitFor(), out);
  }

  private static Agent.Connection session() throws Exception
  {
    Agent.Connection connection = agent.connect();
    connection.send("START_SESSION:MON_TEST_RUN=1");
    assertEquals("SESSION_STARTED", connection.readLine());
    return connection;
  }

  /** Host|Port|User|Password|keyFile|passPhrase|localFilePath|RemoteDirPath|TimeoutinSec|ProxyHost|ProxyUser, then the fields of the command. */
  private static String sshFields(int port, String key, String... rest)
  {
    return String.join("|", "127.0.0.1", String.valueOf(port), System.getProperty("user.name"), "", dir.resolve(key).toString(), "", "", "", "10", "", "", String.join("|", rest));
  }

  @Test
  void runCmdSshRunsTheCommandOnTheHost() throws Exception
  {
    try (Agent.Connection connection = session())
    {
      connection.send("RUN_CMD_SSH:" + sshFields(sshPort, "user_rsa", "", "", "echo remote-$((6*7))"));
      assertEquals("remote-42", connection.readLine());
      assertEquals("Command executed successfully", connection.readLine());
      connection.send("GET_CMON_INFO");
      assertEquals("CMON_HOME=" + agent.home, connection.readLine());
    }
  }

  @Test
  void sftpFileUploadsTheFileToTheHost() throws Exception
  {
    Path local = Files.writeString(agent.home.resolve("sys/sent.txt"), "sent over sftp\n");
    Path remote = dir.resolve("received.txt");
    try (Agent.Connection connection = session())
    {
      connection.send("SFTPFile:" + sshFields(sshPort, "user_rsa", "", "", local.toString(), remote.toString()));
      assertEquals("SFTP_FILE_UPLOADED", connection.readLine());
    }
    assertEquals("sent over sftp\n", Files.readString(remote));
  }

  @Test
  void aLoginThatFailsIsToldAndEndsTheSession() throws Exception
  {
    String[][] cases = { { sshFields(sshPort, "other_rsa", "", "", "true"), "Error: Invalid credentials are provided" },
        { sshFields(JavaMain.freePort(), "user_rsa", "", "", "true"), "Error: Unable to connect to host" } };
    for (String[] sent : cases)
    {
      try (Agent.Connection connection = session())
      {
        connection.send("RUN_CMD_SSH:" + sent[0]);
        assertEquals(sent[1], connection.readLine());
        assertEquals("Error: Command execution error", connection.readLine());
        assertNull(connection.readLine());
      }
    }
  }

  @Test
  void aHostWhoseKeyIsNotKnownIsRefused() throws Exception
  {
    try (Agent.Connection connection = session())
    {
      connection.send("RUN_CMD_SSH:" + sshFields(unknownPort, "user_rsa", "", "", "echo ran"));
      String line = connection.readLine();
      assertTrue(line.startsWith("Error: reject HostKey: 127.0.0.1"), line);
    }
  }
}
