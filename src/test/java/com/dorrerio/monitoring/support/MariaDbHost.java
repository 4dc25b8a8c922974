package com.dorrerio.monitoring.support;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A real MariaDB (Debian's mariadbd) on a free loopback port, in a temporary data folder, with no
 * grant tables (any user, any password): for the monitors that read a MySQL-compatible database.
 */
public final class MariaDbHost implements AutoCloseable
{
  public final int port;
  private final Process process;

  public MariaDbHost() throws Exception
  {
    Path dir = Files.createTempDirectory("mariadb");
    Files.createDirectories(dir.resolve("data"));
    port = JavaMain.freePort();
    process = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + dir.resolve("data"), "--user=" + System.getProperty("user.name"),
        "--port=" + port, "--bind-address=127.0.0.1", "--socket=" + dir.resolve("sock"), "--pid-file=" + dir.resolve("pid"), "--skip-grant-tables", "--skip-name-resolve")
        .redirectErrorStream(true).redirectOutput(dir.resolve("mariadb.log").toFile()).start();
    for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200))
    {
      try (Socket probe = new Socket("127.0.0.1", port))
      {
        return;
      }
      catch (Exception notYet)
      {
        if (System.currentTimeMillis() > end || !process.isAlive())
          throw new IllegalStateException("mariadbd did not start: " + Files.readString(dir.resolve("mariadb.log")));
      }
    }
  }

  /** Runs the statements as root, e.g. to make the tables a monitor's query reads. */
  public void execute(String... statements) throws Exception
  {
    try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/", "root", ""); Statement sql = db.createStatement())
    {
      for (String statement : statements)
        sql.execute(statement);
    }
  }

  @Override
  public void close()
  {
    process.destroy();
  }
}
