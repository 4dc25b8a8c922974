package com.dorrerio.cavmon.server;

import com.dorrerio.cavmon.dto.DirectoryListingDTO;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Map;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Serves a java_object_req connection: after the request line, this side writes its object
 * stream header, the client answers with its own header and one request object, and the reply
 * object is written back. The client reads this side's header before it writes anything, so none
 * of its bytes are taken by the line reader that read the request line.
 */
public class ProcessJavaObjectRequest {

  private final static String className = "ProcessJavaObjectRequest";
  private Socket clientSocket = null;
  private Thread serverThread = null;
  private Map threadStatMap = null;
  private int serverHashCode;
  private CmonConfig cmonConfig = null;
  private CmonLog cmonLog = null;

  public ProcessJavaObjectRequest(Socket clientSocket, Thread serverThread, Map threadStatMap, int serverHashCode, CmonConfig cmonConfig, CmonLog cmonLog) {
    this.clientSocket = clientSocket;
    this.serverThread = serverThread;
    this.threadStatMap = threadStatMap;
    this.serverHashCode = serverHashCode;
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
  }

  public void processJavaObjectRequest() {
    cmonLog.debugLog(className, "processJavaObjectRequest", "", "", "Method called. Socket = " + clientSocket + ", Thread = " + (serverThread == null ? "NA" : serverThread.getName())
            + ", Server = " + serverHashCode + ", active connections = " + threadStatMap.size());
    try {
      ObjectOutputStream out = new ObjectOutputStream(clientSocket.getOutputStream());
      out.flush();
      ObjectInputStream in = new ObjectInputStream(clientSocket.getInputStream()) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!isAllowedRequestClass(desc.getName()))
            throw new InvalidClassException(desc.getName(), "Class not allowed in Java object request");
          return super.resolveClass(desc);
        }
      };
      Object request = in.readObject();
      cmonLog.debugLog(className, "processJavaObjectRequest", "", "", "Received request object of " + (request == null ? "null" : request.getClass().getName()));

      CavMonJavaObjectReqProcessor processor = null;
      if (request instanceof DirectoryListingDTO)
        processor = new ProcessDirectoryListingReq(request, cmonConfig, cmonLog);

      Object response;
      if (processor != null)
        response = processor.processRequest();
      else
        response = "Error: Unsupported request object " + (request == null ? "null" : request.getClass().getName());

      out.writeObject(response);
      out.flush();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "processJavaObjectRequest", "", "", "Exception in processing Java object request. Socket = " + clientSocket, e);
    }
  }

  private static boolean isAllowedRequestClass(String name) {
    String element = name;
    while (element.startsWith("["))
      element = element.substring(1);
    if (element.length() != name.length()) {
      if (element.length() == 1)
        return true;
      element = element.substring(1, element.length() - 1);
    }
    return element.startsWith("com.dorrerio.cavmon.dto.") || element.startsWith("java.lang.") || element.startsWith("java.util.");
  }
}
