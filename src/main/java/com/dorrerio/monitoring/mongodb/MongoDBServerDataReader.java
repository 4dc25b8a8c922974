package com.dorrerio.monitoring.mongodb;

import com.mongodb.DBObject;
import com.mongodb.client.MongoDatabase;

import java.util.HashMap;

import org.bson.Document;

/**
 * Reads serverStatus into one MongoDBServerModel, stored under "custom_monitor" so that it is sent
 * without a vector and printed against the previous sample. A metric the server does not report
 * stays NaN.
 */
public class MongoDBServerDataReader extends MongoDBDataReader {

  private final String className = "MongoDBServerDataReader";
  private String separator = " ";
  /** The number of values in a line of MongoDBServerModel.printResult(MongoDBServerModel). */
  private static final int COLUMN_COUNT = 137;

  @Override
  public HashMap<String, MongoDBModel> fetchMetrics(MongoDatabase database) {
    cmonLog.debugLog(className, "fetchMetrics", "", "", "method called.");
    try {
      if (database == null) {
        return null;
      }
      modelDataMap.clear();

      Document command = new Document();
      command.append("serverStatus", 1);
      DBObject output = executeMongoCommand(database, command);
      if (output == null) {
        cmonLog.errorLog(className, "fetchMetrics", "", "", "Error in getting command output. = " + output);
        return modelDataMap;
      }
      modelDataMap.put("custom_monitor", getMetric(output));
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in excuting command = ", e);
      return null;
    }
    return modelDataMap;
  }

  private MongoDBServerModel getMetric(DBObject out) {
    MongoDBServerModel m = new MongoDBServerModel();

    // Seconds are converted to hours, as for the members of a replica set.
    m.setMongoServerUPTime(get(out, "uptime") / 3600.0);
    m.setMongoServerCurrentConnections(get(out, "connections", "current"));
    m.setMongoServerAvailConnections(get(out, "connections", "available"));
    m.setMongoServerTotalCreatedConnections(get(out, "connections", "totalCreated"));
    m.setMongoDBLockTime(get(out, "globalLock", "totalTime"));
    m.setMongoDBReaderLockWaiting(get(out, "globalLock", "currentQueue", "readers"));
    m.setMongoDBWriterLockWaiting(get(out, "globalLock", "currentQueue", "writers"));
    m.setMongoDBTotalLockWaiting(get(out, "globalLock", "currentQueue", "total"));
    m.setMongoDBActiveConnection(get(out, "globalLock", "activeClients", "total"));
    m.setMongoDBReaders(get(out, "globalLock", "activeClients", "readers"));
    m.setMongoDBWriters(get(out, "globalLock", "activeClients", "writers"));
    m.setMongoDBInstanceCompiled(get(out, "mem", "bits"));
    m.setMongoDBResidentMem(get(out, "mem", "resident"));
    m.setMongoDBUsedVirtualMem(get(out, "mem", "virtual"));
    m.setMongoDBMappedMem(get(out, "mem", "mapped"));
    m.setMongoDBMappedJournalMem(get(out, "mem", "mappedWithJournal"));
    m.setMongoDBRecievedThroughPut(get(out, "network", "bytesIn"));
    m.setMongoDBSentThroughPut(get(out, "network", "bytesOut"));
    m.setMongoDBRequest(get(out, "network", "numRequests"));

    m.setMongoDBInsert(get(out, "opcounters", "insert"));
    m.setMongoDBQuueries(get(out, "opcounters", "query"));
    m.setMongoDBUpdate(get(out, "opcounters", "update"));
    m.setMongoDBDelete(get(out, "opcounters", "delete"));
    m.setMongoDBCommand(get(out, "opcounters", "command"));
    m.setMongoDBGetmore(get(out, "opcounters", "getmore"));

    m.setMongoDBMessageAsserion(get(out, "asserts", "msg"));
    m.setMongoDBWarnAssertion(get(out, "asserts", "warning"));
    m.setMongoDBRegularAssertion(get(out, "asserts", "regular"));
    m.setMongoDBUserAssertion(get(out, "asserts", "user"));
    m.setMongoDBRolloversAssertion(get(out, "asserts", "rollovers"));

    m.setMongoDBReadLatency(get(out, "opLatencies", "reads", "latency"));
    m.setMongoDBReadOps(get(out, "opLatencies", "reads", "ops"));
    m.setMongoDBWriteLatency(get(out, "opLatencies", "writes", "latency"));
    m.setMongoDBWriteOps(get(out, "opLatencies", "writes", "ops"));
    m.setMongoDBCommandLatency(get(out, "opLatencies", "commands", "latency"));
    m.setMongoDBCommandOps(get(out, "opLatencies", "commands", "ops"));

    m.setWiredTigerCurrentCacheSize(get(out, "wiredTiger", "cache", "bytes currently in the cache"));
    m.setWiredTigerMaxCacheSize(get(out, "wiredTiger", "cache", "maximum bytes configured"));
    m.setWiredTigerDirtyCacheSize(get(out, "wiredTiger", "cache", "tracked dirty bytes in the cache"));
    m.setUnmodifiedPageEviction(get(out, "wiredTiger", "cache", "unmodified pages evicted"));
    m.setModifiedPageEviction(get(out, "wiredTiger", "cache", "modified pages evicted"));
    m.setWiredTigerExceedMaxInMemoryFailedEvictedPages(get(out, "wiredTiger", "cache", "failed eviction of pages that exceeded the in-memory maximum"));
    m.setWiredTigerPagesHeldInCache(get(out, "wiredTiger", "cache", "pages currently held in the cache"));
    m.setWiredTigerAppThreadEvictedPages(get(out, "wiredTiger", "cache", "pages evicted by application threads"));
    m.setWiredTigerExceedInMemoryEvictedPages(get(out, "wiredTiger", "cache", "pages evicted because they exceeded the in-memory maximum"));
    m.setWiredTigerInMemoryPageSplits(get(out, "wiredTiger", "cache", "in-memory page splits"));
    m.setWiredTigerMaxEvictionPageSize(get(out, "wiredTiger", "cache", "maximum page size at eviction"));
    m.setReadTicketInUse(get(out, "wiredTiger", "concurrentTransactions", "read", "out"));
    m.setWriteTicketInUse(get(out, "wiredTiger", "concurrentTransactions", "write", "out"));
    m.setAvailableReadTickets(get(out, "wiredTiger", "concurrentTransactions", "read", "available"));
    m.setAvailableWriteTickets(get(out, "wiredTiger", "concurrentTransactions", "write", "available"));
    m.setWTCTtotalReadTickets(get(out, "wiredTiger", "concurrentTransactions", "read", "totalTickets"));
    m.setWTCTtotalWriteTIckets(get(out, "wiredTiger", "concurrentTransactions", "write", "totalTickets"));

    m.setCursorOpenTotal(get(out, "metrics", "cursor", "open", "total"));
    m.setCusrsorTimeout(get(out, "metrics", "cursor", "timedOut"));
    m.setCursorOpenWithDisableTimeOut(get(out, "metrics", "cursor", "open", "noTimeout"));
    m.setCursorOpenPinned(get(out, "metrics", "cursor", "open", "pinned"));
    m.setPageFault(get(out, "extra_info", "page_faults"));
    // 1 on a primary or a standalone server, 0 on a secondary.
    m.setIsMaster((byte) (get(out, "repl", "secondary") == 1 ? 0 : 1));
    if (!get(out, "dur", "commits").isNaN())
      m.setDurCommits(get(out, "dur", "commits"));

    m.setMongoDBReplInsert(get(out, "opcountersRepl", "insert"));
    m.setMongoDBReplQueries(get(out, "opcountersRepl", "query"));
    m.setMongoDBReplUpdate(get(out, "opcountersRepl", "update"));
    m.setMongoDBReplDelete(get(out, "opcountersRepl", "delete"));
    m.setMongoDBReplCommand(get(out, "opcountersRepl", "command"));
    m.setMongoDBReplGetmore(get(out, "opcountersRepl", "getmore"));

    m.setMongoDBCommandCount(get(out, "metrics", "commands", "count", "total"));
    m.setMongoDBCommandCreateIndex(get(out, "metrics", "commands", "createIndexes", "total"));
    m.setMongoDBCommandDelete(get(out, "metrics", "commands", "delete", "total"));
    m.setMongoDBCommandEval(get(out, "metrics", "commands", "eval", "total"));
    m.setMongoDBCommandFindAndModify(get(out, "metrics", "commands", "findAndModify", "total"));
    m.setMongoDBCommandInsert(get(out, "metrics", "commands", "insert", "total"));
    m.setMongoDBCommandUpdate(get(out, "metrics", "commands", "update", "total"));
    m.setMongoDBDocumentInserted(get(out, "metrics", "document", "inserted"));
    m.setMongoDBDocumentReturned(get(out, "metrics", "document", "returned"));
    m.setMongoDBDocumentUpdated(get(out, "metrics", "document", "updated"));
    m.setMongoDBDocumentDeleted(get(out, "metrics", "document", "deleted"));
    m.setMongoDBGetLastErrorOpCount(get(out, "metrics", "getLastError", "wtime", "num"));
    m.setMongoDBGetLastErrorOpTimeInMillis(get(out, "metrics", "getLastError", "wtime", "totalMillis"));
    m.setMongoDBGetLastErrorOpTimeout(get(out, "metrics", "getLastError", "wtimeouts"));
    m.setMongoDBOpScannedOrder(get(out, "metrics", "operation", "scanAndOrder"));
    m.setMongoDBOpWriteConflict(get(out, "metrics", "operation", "writeConflicts"));
    m.setMongoDBQueryExecutorScanned(get(out, "metrics", "queryExecutor", "scanned"));
    m.setMongoDBRecordMoved(get(out, "metrics", "record", "moves"));
    m.setMongoDBReplBatchesApplied(get(out, "metrics", "repl", "apply", "batches", "num"));
    m.setMongoDBReplBatchesAppliedTimeMillis(get(out, "metrics", "repl", "apply", "batches", "totalMillis"));
    m.setMongoDBReplOplogOperationApplied(get(out, "metrics", "repl", "apply", "ops"));
    m.setMongoDBReplBufferCount(get(out, "metrics", "repl", "buffer", "count"));
    m.setMongoDBReplBufferCurrSize(get(out, "metrics", "repl", "buffer", "sizeBytes"));
    m.setMongoDBReplBufferMaxSize(get(out, "metrics", "repl", "buffer", "maxSizeBytes"));
    m.setMongoDBReplNetworkRead(get(out, "metrics", "repl", "network", "bytes"));
    m.setMongoDBReplNetworkGetmoreOps(get(out, "metrics", "repl", "network", "getmores", "num"));
    m.setMongoDBReplNetworkGetmoreOpsTimeInMills(get(out, "metrics", "repl", "network", "getmores", "totalMillis"));
    m.setMongoDBReplNetworkOps(get(out, "metrics", "repl", "network", "ops"));
    m.setMongoDBReplNetworkReadersCreated(get(out, "metrics", "repl", "network", "readersCreated"));
    m.setMongoDBReplPreloadDocs(get(out, "metrics", "repl", "preload", "docs", "num"));
    m.setMongoDBReplPreloadDocsTimeInMillis(get(out, "metrics", "repl", "preload", "docs", "totalMillis"));
    m.setMongoDBReplPreloadDocsIndexes(get(out, "metrics", "repl", "preload", "indexes", "num"));
    m.setMongoDBReplPreloadDocsIndexTimeInMillis(get(out, "metrics", "repl", "preload", "indexes", "totalMillis"));
    m.setMongoDBTTLDeleteDocs(get(out, "metrics", "ttl", "deletedDocuments"));
    m.setMongoDBTTLPasses(get(out, "metrics", "ttl", "passes"));

    m.setTcmallocGenericAllocatedSize(get(out, "tcmalloc", "generic", "current_allocated_bytes"));
    m.setTcmallocGenericReservedHeapSize(get(out, "tcmalloc", "generic", "heap_size"));
    m.setTcmallocFreePageHeapSize(get(out, "tcmalloc", "tcmalloc", "pageheap_free_bytes"));
    m.setTcmallocUnMappedFreePageHeapSize(get(out, "tcmalloc", "tcmalloc", "pageheap_unmapped_bytes"));
    m.setTcmallocMaxThreadCacheSize(get(out, "tcmalloc", "tcmalloc", "max_total_thread_cache_bytes"));
    m.setTcmallocFreeThreadCacheSize(get(out, "tcmalloc", "tcmalloc", "thread_cache_free_bytes"));
    m.setTcmallocCurrThreadCacheSize(get(out, "tcmalloc", "tcmalloc", "current_total_thread_cache_bytes"));
    m.setTcmallocCentralFreeCacheSize(get(out, "tcmalloc", "tcmalloc", "central_cache_free_bytes"));
    m.setTcmallocTransferFreeCacheSize(get(out, "tcmalloc", "tcmalloc", "transfer_cache_free_bytes"));
    m.setTcmallocAggressiveMemoryDecommit(get(out, "tcmalloc", "tcmalloc", "aggressive_memory_decommit"));

    // Lock modes: R is shared (S), W exclusive (X), r intent shared (IS), w intent exclusive (IX).
    m.setCollectionLockAcquiredCount_IX(get(out, "locks", "Collection", "acquireCount", "w"));
    m.setCollectionLockAcquiredCount_IS(get(out, "locks", "Collection", "acquireCount", "r"));
    m.setDbLockAcquiredCount_X(get(out, "locks", "Database", "acquireCount", "W"));
    m.setDbLockAcquiredCount_IX(get(out, "locks", "Database", "acquireCount", "w"));
    m.setDbLockAcquiredCount_IS(get(out, "locks", "Database", "acquireCount", "r"));
    m.setDbLockAcquiredCount_S(get(out, "locks", "Database", "acquireCount", "R"));
    m.setDbLockAcquiredWaitCount_X(get(out, "locks", "Database", "acquireWaitCount", "W"));
    m.setDbLockAcquiredWaitCount_IX(get(out, "locks", "Database", "acquireWaitCount", "w"));
    m.setDbLockAcquiredWaitCount_IS(get(out, "locks", "Database", "acquireWaitCount", "r"));
    m.setDbLockAcquiredWaitCount_S(get(out, "locks", "Database", "acquireWaitCount", "R"));
    m.setDbLockAcquiredTimeMicros_X(get(out, "locks", "Database", "timeAcquiringMicros", "W"));
    m.setDbLockAcquiredTimeMicros_IX(get(out, "locks", "Database", "timeAcquiringMicros", "w"));
    m.setDbLockAcquiredTimeMicros_IS(get(out, "locks", "Database", "timeAcquiringMicros", "r"));
    m.setDbLockAcquiredTimeMicros_S(get(out, "locks", "Database", "timeAcquiringMicros", "R"));
    m.setGlobalLockAcquiredCount_X(get(out, "locks", "Global", "acquireCount", "W"));
    m.setGlobalLockAcquiredCount_IX(get(out, "locks", "Global", "acquireCount", "w"));
    m.setGlobalLockAcquiredCount_IS(get(out, "locks", "Global", "acquireCount", "r"));
    m.setGlobalLockAcquiredCount_S(get(out, "locks", "Global", "acquireCount", "R"));
    m.setGlobalLockAcquiredWaitCount_X(get(out, "locks", "Global", "acquireWaitCount", "W"));
    m.setGlobalLockAcquiredWaitCount_IS(get(out, "locks", "Global", "acquireWaitCount", "r"));
    m.setGlobalLockAcquiredTimeMicros_X(get(out, "locks", "Global", "timeAcquiringMicros", "W"));
    m.setGlobalLockAcquiredTimeMicros_IS(get(out, "locks", "Global", "timeAcquiringMicros", "r"));
    m.setOplogLockAcquiredCount_IX(get(out, "locks", "oplog", "acquireCount", "w"));

    cmonLog.debugLog(className, "getMetric", "", "", "server stats = " + m);
    return m;
  }

  /**
   * The value at the path of keys in the serverStatus output: a number as it is, a boolean as 1 or
   * 0, NaN when a key is missing.
   */
  private Double get(DBObject out, String... path) {
    Object value = out;
    for (String key : path) {
      if (!(value instanceof DBObject))
        return Double.NaN;
      value = ((DBObject) value).get(key);
    }
    if (value instanceof Number)
      return ((Number) value).doubleValue();
    if (value instanceof Boolean)
      return ((Boolean) value) ? 1.0 : 0.0;
    return Double.NaN;
  }

  @Override
  public String printResultNaN() {
    StringBuilder nan = new StringBuilder("NaN");
    for (int i = 1; i < COLUMN_COUNT; i++)
      nan.append(separator).append("NaN");
    return nan.toString();
  }
}
