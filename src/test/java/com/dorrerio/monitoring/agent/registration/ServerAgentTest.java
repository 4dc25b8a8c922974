package com.dorrerio.monitoring.agent.registration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/** Registration mode: the agent registers with the controller its settings name and sends the samples of the monitors the controller starts. */
class ServerAgentTest
{
  static final String MONITOR = "cm_init_monitor:MON_TEST_RUN=1234;MON_ID=7;MON_PGM_NAME=java;MON_PGM_ARGS=cm_tcp_states_count;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=TcpStates";
  static final String START_MONITOR = "cmon_get_config_msg_resp:type=2;TR=1234;StartPartition=0;msg=" + MONITOR;

  /**
   * A controller on loopback: answers the registration, gives the first config request the
   * config it was made with, and keeps every line it got ("EOF" when the agent closes a
   * connection): those of the control, the data and the run command (session) connections. The
   * test may write to the latest control and session connections, or close them.
   */
  static final class StandInController implements AutoCloseable
  {
    final ServerSocket server;
    final BlockingQueue<String> control = new LinkedBlockingQueue<String>();
    final BlockingQueue<String> data = new LinkedBlockingQueue<String>();
    final BlockingQueue<String> session = new LinkedBlockingQueue<String>();
    final String config;
    volatile Socket controlSocket;
    volatile Socket sessionSocket;

    StandInController(String config) throws Exception
    {
      this.config = config;
      server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
      Thread acceptor = new Thread(() -> {
        try
        {
          while (true)
          {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
          }
        }
        catch (Exception closed)
        {
          // the test is over
        }
      });
      acceptor.setDaemon(true);
      acceptor.start();
    }

    private void serve(Socket socket)
    {
      BlockingQueue<String> lines = control;
      try (Socket s = socket)
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        boolean configSent = false;
        for (String line; (line = in.readLine()) != null;)
        {
          if (line.startsWith("cmon_data_msg_req"))
            lines = data;
          else if (line.startsWith("cmon_post_data_req:type=6;"))
          {
            lines = session;
            sessionSocket = s;
          }
          else if (line.startsWith("cmon_ctrl_msg_req"))
            controlSocket = s;
          lines.add(line);
          String answer = null;
          if (line.startsWith("cmon_ctrl_msg_req"))
            answer = "cmon_ctrl_msg_rep:tierName=T1;";
          else if (line.startsWith("cmon_get_config_msg_req"))
            answer = configSent ? "cmon_get_config_msg_resp:type=0;" : config;
          else if (line.startsWith("cmon_data_msg_req"))
            answer = "OK";
          configSent |= line.startsWith("cmon_get_config_msg_req");
          if (answer != null)
            send(s, answer);
        }
      }
      catch (Exception closed)
      {
        // the agent closed the connection
      }
      lines.add("EOF");
    }

    static synchronized void send(Socket socket, String line) throws Exception
    {
      OutputStream out = socket.getOutputStream();
      out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
    }

    String next(BlockingQueue<String> lines, String prefix) throws Exception
    {
      List<String> seen = new ArrayList<String>();
      for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;)
      {
        String line = lines.poll(1, TimeUnit.SECONDS);
        if (line != null && line.startsWith(prefix))
          return line;
        if (line != null && seen.size() < 20)
          seen.add(line);
      }
      throw new AssertionError("no line starting with " + prefix + " in time, got " + seen);
    }

    @Override
    public void close() throws Exception
    {
      server.close();
    }
  }

  /** Starts the agent with cmon.properties; outside HTTP (the cloud metadata lookups) goes to the loopback host. */
  static Agent startAgent(HttpStandIn metadata, List<String> jvmOptions, String... properties) throws Exception
  {
    Path home = JavaMain.workFolder();
    Files.writeString(home.resolve("sys/cmon.properties"), String.join("\n", properties) + "\n");
    List<String> options = new ArrayList<String>(List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + metadata.port()));
    options.addAll(jvmOptions);
    return new Agent(home, options);
  }

  static String controller(StandInController controller)
  {
    return "CONTROLLER=127.0.0.1:" + controller.server.getLocalPort();
  }

  @Test
  void registersAndSendsSamplesOfMonitorControllerStarts() throws Exception
  {
    try (StandInController controller = new StandInController(START_MONITOR);
         HttpStandIn metadata = new HttpStandIn();
         Agent agent = startAgent(metadata, List.of(), controller(controller), "NDC_COMM_PROTOCOL=TCP", "TIER=T1"))
    {
      String registration = controller.next(controller.control, "cmon_ctrl_msg_req:");
      assertTrue(registration.contains(";tierName=T1;") && registration.contains(";cmonPort=" + agent.port + ";"), registration);
      controller.next(controller.control, "cmon_get_config_msg_req");
      String hello = controller.next(controller.data, "cmon_data_msg_req:");
      assertTrue(hello.contains("Tier=T1;") && hello.contains(";testrun=1234;"), hello);
      for (int i = 0; i < 2; i++)
      {
        String sample = controller.next(controller.data, "7:");
        assertTrue(sample.matches("7:\\d+:Overall\\|\\d+( \\d+){12}"), sample);
      }

      // the controller asks for a command session: the agent opens one to it and runs its commands
      StandInController.send(controller.controlSocket, "cmon_get_config_msg_resp:type=6;req_id=r1;msg=START_SESSION;");
      String started = controller.next(controller.session, "cmon_post_data_req:type=6;");
      assertTrue(started.startsWith("cmon_post_data_req:type=6;id=r1;") && started.endsWith(";body=SESSION_STARTED;"), started);
      StandInController.send(controller.sessionSocket, "RUN_CMD:echo:hello");
      controller.next(controller.session, "hello");
      controller.next(controller.session, "Command executed successfully");

      // the controller ends the test run: the agent stops its monitors and closes the data connection
      StandInController.send(controller.controlSocket, "cmon_get_config_msg_resp:type=5;TR=1234;StartPartition=0;");
      controller.next(controller.data, "EOF");

      // the controller drops the connection: the agent connects again and registers anew
      controller.controlSocket.close();
      controller.next(controller.control, "EOF");
      controller.next(controller.control, "cmon_ctrl_msg_req:");
    }
  }

  @Test
  void takesControllerFromSystemPropertyBeforeFileAndFromCloudMetadataLast() throws Exception
  {
    try (StandInController fromProperty = new StandInController("cmon_get_config_msg_resp:type=0;");
         StandInController fromFile = new StandInController("cmon_get_config_msg_resp:type=0;");
         StandInController fromMetadata = new StandInController("cmon_get_config_msg_resp:type=0;");
         HttpStandIn metadata = new HttpStandIn())
    {
      metadata.on("/computeMetadata/v1/instance/attributes/cav_ndc_ip", "127.0.0.1:" + fromMetadata.server.getLocalPort());
      try (Agent agent = startAgent(metadata, List.of("-DCONTROLLER=127.0.0.1:" + fromProperty.server.getLocalPort()), controller(fromFile), "NDC_COMM_PROTOCOL=TCP"))
      {
        fromProperty.next(fromProperty.control, "cmon_ctrl_msg_req:");
      }
      try (Agent agent = startAgent(metadata, List.of(), "NDC_COMM_PROTOCOL=TCP"))
      {
        fromMetadata.next(fromMetadata.control, "cmon_ctrl_msg_req:");
      }
      assertTrue(fromFile.control.isEmpty(), fromFile.control.toString());
      assertTrue(metadata.requestHeaders.stream().allMatch(h -> "Google".equals(h.get("Metadata-Flavor").get(0))));
    }
  }
}
