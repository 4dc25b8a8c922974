package com.dorrerio.monitoring.agent.registration.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.DataConnectionManager;
import com.dorrerio.monitoring.agent.registration.MonitorDataContainer;
import com.dorrerio.monitoring.agent.registration.NDCServerAddress;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.TestRunObserver;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/** A monitor's samples pass through the data container of its test run to the data connection. */
class MonitorExecutorTest
{
  private final CmonConfig cmonConfig = new CmonConfig();
  private final CmonLog cmonLog = new CmonLog("MonitorExecutorTest_debug.log", "MonitorExecutorTest_error.log", cmonConfig);
  private final CmonUtils cmonUtils = new CmonUtils(cmonConfig, cmonLog, "MonitorExecutorTest");
  private final CmonTraceLog cmonTraceLog = new CmonTraceLog(cmonConfig);
  private final NDCServerInfo ndc = new NDCServerInfo(new NDCServerAddress("127.0.0.1", 7892, NDCServerAddress.PRIMARY, false, "", -1, "", "", "", false, false, null, null, null, false, false, false));
  private final ServerAgentHelper helper = new ServerAgentHelper(cmonLog, cmonConfig, cmonUtils);
  private final TestRunObserver observer = new TestRunObserver(cmonLog, ndc, helper, cmonTraceLog);
  private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

  MonitorExecutorTest()
  {
    helper.setNdcAckTimeout(10000);
  }

  /** Refuses samples while the buffers are full, and takes them again once the controller has read them. */
  @Test
  void takesSamplesAgainAfterFullBuffersAreSent() throws Exception
  {
    // the data connection as the controller reads it
    DataConnectionManager connection = new DataConnectionManager(ndc, observer, cmonLog, helper, cmonTraceLog, cmonUtils, "1234", 0) {
      @Override
      public synchronized byte sendDataToNDC(byte[] data, int length)
      {
        sent.write(data, 0, length);
        setLastHeartBeatTS(System.currentTimeMillis());
        return 1;
      }
    };
    MonitorDataContainer container = new MonitorDataContainer(connection, cmonLog, ndc, "1234", 0, 300000);
    MonitorExecutor executor = new MonitorExecutor(new MonParameters(1, cmonUtils, cmonLog, cmonConfig), cmonConfig, cmonUtils, cmonLog, container, null, ndc, observer, helper, cmonTraceLog);

    String block = "x".repeat(65535) + "\n";
    int blocks = 0;
    while (executor.sendOutput(block, false))
      assertTrue(++blocks < 1000, "the buffers never fill");
    assertEquals(MonitorDataContainer.NIO_STATE_BUF_FULL, container.getNIOState());

    assertEquals(0, container.sendDataToNDC());
    assertTrue(sent.size() >= (blocks - 1) * block.length(), sent.size() + " bytes sent of " + blocks + " blocks");
    sent.reset();
    assertTrue(executor.sendOutput("7:1 2 3\n", false));
    assertEquals(0, container.sendDataToNDC());
    assertEquals("7:1 2 3\n", sent.toString());
    assertFalse(container.getNIOState() == MonitorDataContainer.NIO_STATE_BUF_FULL);
  }

  /** Samples whose send fails on a broken data connection go out with the next send. */
  @Test
  void sendsSamplesAgainAfterFailedSend() throws Exception
  {
    AtomicBoolean broken = new AtomicBoolean(true);
    DataConnectionManager connection = new DataConnectionManager(ndc, observer, cmonLog, helper, cmonTraceLog, cmonUtils, "1234", 0) {
      @Override
      public synchronized byte sendDataToNDC(byte[] data, int length)
      {
        if (broken.get())
          return -2;
        sent.write(data, 0, length);
        return 1;
      }
    };
    connection.setLastHeartBeatTS(System.currentTimeMillis());
    MonitorDataContainer container = new MonitorDataContainer(connection, cmonLog, ndc, "1234", 0, 300000);

    assertEquals(0, container.dumpData("7:1 2 3\n".getBytes(), 8));
    assertEquals(-2, container.sendDataToNDC());
    broken.set(false);
    assertEquals(0, container.sendDataToNDC());
    assertEquals("7:1 2 3\n", sent.toString());
  }
}
