package com.dorrerio.monitoring.support;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A host on loopback for monitors whose host can't run here (clouds, REST APIs): answers each path
 * with the body the test gives it (the longest registered prefix of the request path wins; 404
 * otherwise) and keeps the requests it got ("METHOD path?query" and their headers).
 */
public final class HttpStandIn implements AutoCloseable
{
  private final HttpServer server;
  private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
  private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
  public final List<String> requests = new CopyOnWriteArrayList<String>();
  public final List<Map<String, List<String>>> requestHeaders = new CopyOnWriteArrayList<Map<String, List<String>>>();

  public HttpStandIn() throws IOException
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::answer);
    server.start();
  }

  /** Answers requests whose path starts with pathPrefix with this body and status 200. */
  public HttpStandIn on(String pathPrefix, String body)
  {
    return on(pathPrefix, 200, body);
  }

  public HttpStandIn on(String pathPrefix, int status, String body)
  {
    bodies.put(pathPrefix, body);
    statuses.put(pathPrefix, status);
    return this;
  }

  public int port()
  {
    return server.getAddress().getPort();
  }

  /** http://127.0.0.1:port */
  public String url()
  {
    return "http://127.0.0.1:" + port();
  }

  private void answer(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
    requestHeaders.add(exchange.getRequestHeaders());
    exchange.getRequestBody().readAllBytes();
    String match = null;
    for (String prefix : bodies.keySet())
      if (path.startsWith(prefix) && (match == null || prefix.length() > match.length()))
        match = prefix;
    byte[] body = (match == null ? "" : bodies.get(match)).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(match == null ? 404 : statuses.get(match), body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  @Override
  public void close()
  {
    server.stop(0);
  }
}
