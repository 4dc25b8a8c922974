package com.dorrerio.monitoring.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A host on loopback for monitors whose host can't run here (clouds, REST APIs): answers each path
 * with the body the test gives it (the longest registered prefix of the request path wins; 404
 * otherwise) and keeps the requests it got ("METHOD path?query" and their headers).
 */
public final class HttpStandIn implements AutoCloseable
{
  private final HttpServer server;
  private final List<ServerSocketChannel> relays = new CopyOnWriteArrayList<ServerSocketChannel>();
  private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
  private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
  public final List<String> requests = new CopyOnWriteArrayList<String>();
  public final List<Map<String, List<String>>> requestHeaders = new CopyOnWriteArrayList<Map<String, List<String>>>();
  /** The body of each request, in the order of requests. */
  public final List<String> requestBodies = new CopyOnWriteArrayList<String>();
  /** The targets ("host:port") of the CONNECTs that proxy() tunnelled, in order. */
  public final List<String> tunnels = new CopyOnWriteArrayList<String>();
  private Path keyStore;

  public HttpStandIn() throws IOException
  {
    this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
  }

  private HttpStandIn(HttpServer server)
  {
    this.server = server;
    server.createContext("/", this::answer);
    server.start();
  }

  /**
   * The same host over HTTPS, with a self-signed certificate that keytool makes for it: for
   * monitors that build https:// URLs (those that verify it take trustOptions() in their JVM).
   */
  public static HttpStandIn https() throws Exception
  {
    return https("localhost");
  }

  /**
   * As https(), with a certificate for hostName (its CN and DNS name), otherNames (DNS names) and 127.0.0.1: for
   * monitors that verify certificates and reach fixed hosts through a proxy() tunnel, with trustOptions() given to their JVM.
   */
  public static HttpStandIn https(String hostName, String... otherNames) throws Exception
  {
    Path store = Files.createTempDirectory("standin").resolve("standin.p12");
    char[] pass = "standin".toCharArray();
    Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
        "-keyalg", "RSA", "-alias", "standin", "-dname", "CN=" + hostName, "-ext", "SAN=dns:" + hostName + ",ip:127.0.0.1" + (otherNames.length == 0 ? "" : ",dns:" + String.join(",dns:", otherNames)), "-validity", "2", "-storetype", "PKCS12",
        "-keystore", store.toString(), "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
    keytool.getInputStream().readAllBytes();
    if (keytool.waitFor() != 0)
      throw new IllegalStateException("keytool could not make a certificate");
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(store))
    {
      keys.load(in, pass);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, pass);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keyManagers.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    HttpStandIn standIn = new HttpStandIn(server);
    standIn.keyStore = store;
    return standIn;
  }

  /** JVM options that make an https() host's certificate the JVM's only trusted one (javax.net.ssl.trustStore). */
  public List<String> trustOptions()
  {
    return List.of("-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=standin", "-Djavax.net.ssl.trustStoreType=PKCS12");
  }

  /**
   * A Unix socket, in a new temporary folder, that relays each connection to this host: for
   * monitors that reach their API with curl --unix-socket (as the Docker Engine API is reached).
   */
  public Path unixSocket() throws IOException
  {
    Path socket = Files.createTempDirectory("standin").resolve("api.sock");
    ServerSocketChannel relay = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
    relay.bind(UnixDomainSocketAddress.of(socket));
    relays.add(relay);
    Thread acceptor = new Thread(() -> {
      try
      {
        while (true)
        {
          SocketChannel client = relay.accept();
          SocketChannel upstream = SocketChannel.open(new InetSocketAddress("127.0.0.1", port()));
          pipe(client, upstream);
          pipe(upstream, client);
        }
      }
      catch (IOException closed)
      {
        // the stand-in was closed
      }
    });
    acceptor.setDaemon(true);
    acceptor.start();
    return socket;
  }

  /**
   * An HTTPS proxy on loopback that tunnels every CONNECT to this host (an https() one), keeping its
   * target in tunnels: for monitors whose API host is fixed and that take a proxy setting. Its port.
   */
  public int proxy() throws IOException
  {
    ServerSocketChannel proxy = ServerSocketChannel.open();
    proxy.bind(new InetSocketAddress("127.0.0.1", 0));
    relays.add(proxy);
    Thread acceptor = new Thread(() -> {
      try
      {
        while (true)
        {
          SocketChannel client = proxy.accept();
          StringBuilder head = new StringBuilder();
          ByteBuffer one = ByteBuffer.allocate(1);
          while (!head.toString().endsWith("\r\n\r\n") && client.read(one.clear()) > 0)
            head.append((char) one.get(0));
          tunnels.add(head.toString().split(" ")[1]);
          client.write(ByteBuffer.wrap("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)));
          SocketChannel upstream = SocketChannel.open(new InetSocketAddress("127.0.0.1", port()));
          pipe(client, upstream);
          pipe(upstream, client);
        }
      }
      catch (IOException closed)
      {
        // the stand-in was closed
      }
    });
    acceptor.setDaemon(true);
    acceptor.start();
    return proxy.socket().getLocalPort();
  }

  private static void pipe(SocketChannel from, SocketChannel to)
  {
    Thread copier = new Thread(() -> {
      ByteBuffer buffer = ByteBuffer.allocate(8192);
      try
      {
        while (from.read(buffer) >= 0)
        {
          buffer.flip();
          while (buffer.hasRemaining())
            to.write(buffer);
          buffer.clear();
        }
        to.shutdownOutput();
      }
      catch (IOException closed)
      {
        // either side went away
      }
    });
    copier.setDaemon(true);
    copier.start();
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

  /** The index of the first request that matches, waiting for it up to 30 s. */
  public int awaitRequest(String wanted, Predicate<String> matches) throws InterruptedException
  {
    for (int i = 0; i < 300; i++, Thread.sleep(100))
      for (int r = 0; r < requests.size(); r++)
        if (matches.test(requests.get(r)))
          return r;
    throw new AssertionError("no request " + wanted + " in " + requests);
  }

  public int port()
  {
    return server.getAddress().getPort();
  }

  /** http://127.0.0.1:port (https:// for an HTTPS host) */
  public String url()
  {
    return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + port();
  }

  private void answer(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
    requestHeaders.add(exchange.getRequestHeaders());
    requestBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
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
    for (ServerSocketChannel relay : relays)
    {
      try
      {
        relay.close();
      }
      catch (IOException e)
      {
        // already closed
      }
    }
    server.stop(0);
  }
}
