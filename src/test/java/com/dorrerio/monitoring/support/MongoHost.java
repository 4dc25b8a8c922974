package com.dorrerio.monitoring.support;

import org.bson.Document;

import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * An in-process MongoDB-protocol server (mongo-java-server, memory backend) on a free loopback
 * port of the test JVM, holding the database shop (orders: 5 documents, users: 1) and inv (items: 1).
 */
public final class MongoHost implements AutoCloseable
{
  /**
   * A configuration of cm_generic_mongodb_monitor (-Y) that runs dbStats on each database: the
   * database names the vector, its objects and collections are metrics 1 and 2.
   */
  public static final String DB_STATS = "{\"VecIdx\":[\"${DATABASE}\"],\"DataSep\":\" \",\"Type\":\"run_command\",\"Queries\":[{\"Query\":[{\"EveryTime\":true,"
      + "\"ExecAt\":\"database\",\"Fltr\":[{\"dbStats\":1}]}],\"Metrics\":[{\"Key\":\"$.objects\",\"DId\":1,\"Desc\":\"objects\"},{\"Key\":\"$.collections\",\"DId\":2,\"Desc\":\"collections\"}]}]}";
  public final int port;
  private final MongoServer server = new MongoServer(new MemoryBackend());

  public MongoHost()
  {
    server.bind("127.0.0.1", 0);
    port = server.getLocalAddress().getPort();
    try (MongoClient client = new MongoClient("127.0.0.1", port))
    {
      for (int i = 1; i <= 5; i++)
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("order", i));
      client.getDatabase("shop").getCollection("users").insertOne(new Document("name", "ann"));
      client.getDatabase("inv").getCollection("items").insertOne(new Document("sku", "a1"));
    }
  }

  @Override
  public void close()
  {
    server.shutdownNow();
  }
}
