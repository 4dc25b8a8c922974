// Stand-in for the TIBCO EMS admin API class com.tibco.tibjms.admin.TibjmsAdmin (no registry serves
// it, and no EMS server can be had here). An EMS server is stood in for by the state that SERVERS
// holds for its URL: its login and its queues, topics, connections, producers, consumers, durables
// and routes. Connecting to a URL that holds no server, or with another login, fails as a refused
// connection does; every call answers from that server's state until close().
// The monitors run in the agent's JVM or in their own, so SERVERS takes its state from a JSON file
// when the system property tibjms.admin.servers names one: an object whose keys are server URLs
// and whose values hold a Server's fields (userName, password, queues: [{name, consumerCount,
// inboundStatistics: {totalMessages, ...}, ...}], ...). It is read again at each connection.
package com.tibco.tibjms.admin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TibjmsAdmin {

  /** One stood-in EMS server. */
  static class Server {
    String userName;
    String password;
    List<QueueInfo> queues = new ArrayList<QueueInfo>();
    List<TopicInfo> topics = new ArrayList<TopicInfo>();
    List<ConnectionInfo> connections = new ArrayList<ConnectionInfo>();
    List<ProducerInfo> producers = new ArrayList<ProducerInfo>();
    List<ConsumerInfo> consumers = new ArrayList<ConsumerInfo>();
    List<DurableInfo> durables = new ArrayList<DurableInfo>();
    List<RouteInfo> routes = new ArrayList<RouteInfo>();
  }

  /** The servers that can be reached, by URL (for example tcp://localhost:7222). */
  static final Map<String, Server> SERVERS = new ConcurrentHashMap<String, Server>();

  private final String url;
  private Server server;

  public TibjmsAdmin(String url, String userName, String password, Map<?, ?> sslParams) throws TibjmsAdminException {
    this.url = url;
    load();
    Server found = SERVERS.get(url);
    if (found == null)
      throw new TibjmsAdminException("Failed to connect to the server at " + url);
    if (!same(found.userName, userName) || !same(found.password, password))
      throw new TibjmsAdminException("Failed to connect to the server at " + url + ": invalid name or password");
    this.server = found;
  }

  private static void load() throws TibjmsAdminException {
    String file = System.getProperty("tibjms.admin.servers");
    if (file == null)
      return;
    try (Reader in = Files.newBufferedReader(Paths.get(file))) {
      Map<String, Server> servers = new Gson().fromJson(in, new TypeToken<Map<String, Server>>() {}.getType());
      SERVERS.clear();
      SERVERS.putAll(servers);
    } catch (Exception e) {
      throw new TibjmsAdminException("Cannot read the servers' state from " + file + ": " + e);
    }
  }

  private static boolean same(String expected, String given) {
    return expected == null ? given == null || given.isEmpty() : expected.equals(given);
  }

  private Server server() throws TibjmsAdminException {
    if (server == null)
      throw new TibjmsAdminException("Connection to " + url + " is closed");
    return server;
  }

  public ConnectionInfo[] getConnections() throws TibjmsAdminException {
    return server().connections.toArray(new ConnectionInfo[0]);
  }

  public ConsumerInfo[] getConsumersStatistics() throws TibjmsAdminException {
    return server().consumers.toArray(new ConsumerInfo[0]);
  }

  public ProducerInfo[] getProducersStatistics() throws TibjmsAdminException {
    return server().producers.toArray(new ProducerInfo[0]);
  }

  public DurableInfo[] getDurables() throws TibjmsAdminException {
    return server().durables.toArray(new DurableInfo[0]);
  }

  public RouteInfo[] getRoutes() throws TibjmsAdminException {
    return server().routes.toArray(new RouteInfo[0]);
  }

  public QueueInfo[] getQueuesStatistics() throws TibjmsAdminException {
    return server().queues.toArray(new QueueInfo[0]);
  }

  public TopicInfo[] getTopicsStatistics() throws TibjmsAdminException {
    return server().topics.toArray(new TopicInfo[0]);
  }

  public QueueInfo getQueue(String name) throws TibjmsAdminException {
    for (QueueInfo queue : server().queues)
      if (queue.getName().equals(name))
        return queue;
    throw new TibjmsAdminInvalidNameException("Queue '" + name + "' does not exist");
  }

  public TopicInfo getTopic(String name) throws TibjmsAdminException {
    for (TopicInfo topic : server().topics)
      if (topic.getName().equals(name))
        return topic;
    throw new TibjmsAdminInvalidNameException("Topic '" + name + "' does not exist");
  }

  public void close() throws TibjmsAdminException {
    server = null;
  }
}
