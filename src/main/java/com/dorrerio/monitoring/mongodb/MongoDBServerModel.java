/*
 * Holds one snapshot of server statistics in boxed Double fields and renders it as a single line
 * of space-separated numbers. Every Double field starts as NaN and is filled through its setter,
 * while isMaster starts at 0 and durCommits at 0.0. printResult(MongoDBServerModel) writes all
 * fields in declaration order. When it is handed the previous snapshot, it also divides the growth
 * of three latency totals by the growth of their operation counts. fmtDouble rounds each printed
 * value to at most three decimals, and toString gives a labelled, unrounded dump of the same
 * fields.
 */
package com.dorrerio.monitoring.mongodb;

import com.dorrerio.monitoring.common.Utils;

import java.text.DecimalFormat;

/**
 * The no-argument printResult required by MongoDBModel returns null in this class, so a data line
 * comes only from printResult(MongoDBServerModel). The three averaged columns need the earlier
 * snapshot of the same class passed in; with null they print as 0.0. Fields are plain mutable
 * values with no locking, and nothing resets them once set.
 */
public class MongoDBServerModel implements MongoDBModel {
  /**
   * NaN marks a value that was never set. fmtDouble returns NaN unchanged, so an unset field
   * prints as the token NaN and still occupies its own column. This keeps all 137 columns of
   * printResult aligned whether or not every statistic was collected.
   */
  private Double mongoServerUPTime=Double.NaN;
  /**
   * Printed in column 2 of printResult, right after the uptime in column 1. Like most Double
   * fields here, it is stored exactly as passed to its setter, with no validation or scaling.
   */
  private Double mongoServerCurrentConnections= Double.NaN;
  /**
   * Column 3. Printed as stored; nothing in this class checks it against the current connection
   * count in column 2.
   */
  private Double mongoServerAvailConnections= Double.NaN;
  /**
   * Column 4, printed as stored in both printResult branches. Unlike the latency totals further
   * down, it is never differenced against the previous snapshot.
   */
  private Double mongoServerTotalCreatedConnections= Double.NaN; 
  /**
   * Columns 5 to 8 come from this field and the three lock-waiting fields below, in declaration
   * order, each passed through fmtDouble.
   */
  private Double mongoDBLockTime=Double.NaN;
  private Double mongoDBReaderLockWaiting=Double.NaN; 
  private Double mongoDBWriterLockWaiting=Double.NaN;
  private Double mongoDBTotalLockWaiting=Double.NaN;
  /**
   * Columns 9 to 11 hold this field and the reader and writer values that follow. They are printed
   * as given, with no cross-check between them.
   */
  private Double mongoDBActiveConnection=Double.NaN;
  private Double mongoDBReaders=Double.NaN;
  private Double mongoDBWriters=Double.NaN;
  /**
   * Column 12. It has a plain getter and setter with no special handling; a null passed in prints
   * as the text null rather than failing.
   */
  private Double mongoDBInstanceCompiled=Double.NaN;
  /**
   * Columns 13 to 16 are the four memory values starting here. Unlike the WiredTiger cache sizes,
   * their setters store the argument without any scaling, so they print in whatever unit the
   * caller supplied.
   */
  private Double mongoDBResidentMem=Double.NaN;
  private Double mongoDBUsedVirtualMem=Double.NaN;
  private Double mongoDBMappedMem=Double.NaN;
  private Double mongoDBMappedJournalMem=Double.NaN;
  /**
   * Columns 17 and 18 come from this field and the next one. They are printed as stored, so any
   * rate or unit conversion must happen before the setter is called.
   */
  private Double mongoDBRecievedThroughPut=Double.NaN;
  private Double mongoDBSentThroughPut=Double.NaN;
  /**
   * Columns 19 to 25 hold this field and the operation counters below, in this order. They are
   * printed raw in both branches and are never differenced, even though the latency fields further
   * down are.
   */
  private Double mongoDBRequest= Double.NaN;
  private Double mongoDBInsert=Double.NaN;
  private Double mongoDBQuueries= Double.NaN;
  private Double mongoDBUpdate= Double.NaN;
  private Double mongoDBDelete= Double.NaN;
  private Double mongoDBCommand=Double.NaN;
  private Double mongoDBGetmore= Double.NaN;
  /**
   * Columns 26 to 30 hold this field and the four assertion counters that follow, in declaration
   * order.
   */
  private Double mongoDBMessageAsserion= Double.NaN; 
  private Double mongoDBWarnAssertion= Double.NaN;
  private Double mongoDBRegularAssertion= Double.NaN;
  private Double mongoDBUserAssertion= Double.NaN;
  private Double mongoDBRolloversAssertion= Double.NaN;
  /**
   * Read latency total, column 31. When printResult gets a previous snapshot, it passes this value
   * and the previous one to Utils.getPositiveDifferenceValue. It then divides the result by the
   * matching result for mongoDBReadOps and puts the quotient in column 60. The raw total still
   * prints in column 31.
   */
  private Double mongoDBReadLatency=Double.NaN;
  /**
   * Read operation count, column 32. It serves as the divisor for the read average, so if its
   * difference is 0, negative or NaN, column 60 prints 0.0.
   */
  private Double mongoDBReadOps=Double.NaN;
  /**
   * Write latency total, column 33. It is paired with mongoDBWriteOps to give the write average in
   * column 61.
   */
  private Double mongoDBWriteLatency=Double.NaN;
  /**
   * Write operation count, column 34, and divisor of the write average in column 61.
   */
  private Double mongoDBWriteOps=Double.NaN;
  /**
   * Command latency total, column 35. It is paired with mongoDBCommandOps to give the command
   * average in column 62.
   */
  private Double mongoDBCommandLatency=Double.NaN;
  /**
   * Command operation count, column 36. This field and the five before it must be non-null on both
   * snapshots when printResult receives a previous model, because they are unboxed there with
   * doubleValue().
   */
  private Double mongoDBCommandOps=Double.NaN;
  /**
   * Columns 37 to 39 hold this field and the next two cache sizes. Their setters divide the
   * argument by 1048576 before storing, so the field, its getter, printResult and toString all
   * carry the divided value, never the one originally passed.
   */
  private Double wiredTigerCurrentCacheSize=Double.NaN;
  private Double wiredTigerMaxCacheSize=Double.NaN;
  private Double wiredTigerDirtyCacheSize=Double.NaN;
  /**
   * Columns 40 and 41 hold the unmodified and modified eviction counts. Both are stored without
   * scaling.
   */
  private Double unmodifiedPageEviction=Double.NaN;
  private Double modifiedPageEviction=Double.NaN;
  /**
   * Columns 42 to 47 hold this field and the five WiredTiger page values below, in declaration
   * order. Each is stored exactly as passed; only the three cache-size fields above are rescaled.
   */
  private Double wiredTigerExceedMaxInMemoryFailedEvictedPages= Double.NaN;
  private Double wiredTigerPagesHeldInCache= Double.NaN;
  private Double wiredTigerAppThreadEvictedPages= Double.NaN;
  private Double wiredTigerExceedInMemoryEvictedPages= Double.NaN;
  private Double wiredTigerInMemoryPageSplits= Double.NaN;
  private Double wiredTigerMaxEvictionPageSize= Double.NaN;
  /**
   * Columns 48 to 53 hold the ticket values: in-use read and write, available read and write, then
   * the two WTCT totals. No relation between in-use, available and total is enforced here.
   */
  private Double readTicketInUse = Double.NaN;
  private Double writeTicketInUse = Double.NaN;
  private Double availableReadTickets = Double.NaN;
  private Double availableWriteTickets = Double.NaN;
  private Double WTCTtotalReadTickets = Double.NaN;
  private Double WTCTtotalWriteTIckets = Double.NaN;
  /**
   * Columns 54 to 57 hold the four cursor values. The cusrsorTimeout spelling is also carried by
   * its getter, setter and toString label.
   */
  private Double cursorOpenTotal = Double.NaN;
  private Double cusrsorTimeout = Double.NaN;
  private Double cursorOpenWithDisableTimeOut = Double.NaN;
  private Double cursorOpenPinned = Double.NaN;
  /**
   * Column 58, the last plain Double before isMaster and the three averaged columns.
   */
  private Double pageFault = Double.NaN;
  /**
   * Column 59. As a primitive byte it starts at 0 rather than NaN. printResult appends it directly
   * without fmtDouble, giving integer text such as 0 or 1 instead of a decimal.
   */
  private byte isMaster ;
  /**
   * Column 63. As a primitive double it starts at 0.0, so an unset value prints 0.0 rather than
   * NaN. Its Double setter unboxes the argument, so passing null throws NullPointerException
   * there.
   */
  private double durCommits =0.0;
  /**
   * Columns 64 to 69 hold this field and the five Repl counters below. They follow durCommits,
   * which sits after the three averaged columns.
   */
  private Double mongoDBReplInsert=Double.NaN;
  private Double mongoDBReplQueries= Double.NaN;
  private Double mongoDBReplUpdate= Double.NaN;
  private Double mongoDBReplDelete= Double.NaN;
  private Double mongoDBReplCommand=Double.NaN;
  private Double mongoDBReplGetmore= Double.NaN;
  /**
   * Columns 70 to 76 hold the seven Command counters starting here, in declaration order.
   */
  private Double mongoDBCommandCount=Double.NaN;
  private Double mongoDBCommandCreateIndex=Double.NaN;
  private Double mongoDBCommandDelete=Double.NaN;
  private Double mongoDBCommandEval=Double.NaN;
  private Double mongoDBCommandFindAndModify=Double.NaN;
  private Double mongoDBCommandInsert=Double.NaN;
  private Double mongoDBCommandUpdate=Double.NaN;
  /**
   * Columns 77 to 80 hold the four Document counters.
   */
  private Double mongoDBDocumentInserted=Double.NaN;
  private Double mongoDBDocumentReturned=Double.NaN;
  private Double mongoDBDocumentUpdated=Double.NaN;
  private Double mongoDBDocumentDeleted=Double.NaN;
  /**
   * Columns 81 to 83 hold the three GetLastError values: count, time and timeout.
   */
  private Double mongoDBGetLastErrorOpCount=Double.NaN;
  private Double mongoDBGetLastErrorOpTimeInMillis=Double.NaN;
  private Double mongoDBGetLastErrorOpTimeout=Double.NaN;
  /**
   * Columns 84 to 87 hold this field and the next three, each printed as stored.
   */
  private Double mongoDBOpScannedOrder=Double.NaN;
  private Double mongoDBOpWriteConflict=Double.NaN;
  private Double mongoDBQueryExecutorScanned=Double.NaN;
  private Double mongoDBRecordMoved=Double.NaN;
  /**
   * Columns 88 to 104 run from here through mongoDBTTLPasses, in declaration order and all printed
   * as stored.
   */
  private Double mongoDBReplBatchesApplied=Double.NaN;
  private Double mongoDBReplBatchesAppliedTimeMillis=Double.NaN;
  private Double mongoDBReplOplogOperationApplied=Double.NaN;
  private Double mongoDBReplBufferCount=Double.NaN;
  private Double mongoDBReplBufferCurrSize=Double.NaN;
  private Double mongoDBReplBufferMaxSize=Double.NaN;
  private Double mongoDBReplNetworkRead=Double.NaN;
  private Double mongoDBReplNetworkGetmoreOps=Double.NaN;
  private Double mongoDBReplNetworkGetmoreOpsTimeInMills=Double.NaN;
  private Double mongoDBReplNetworkOps=Double.NaN;
  private Double mongoDBReplNetworkReadersCreated=Double.NaN;
  private Double mongoDBReplPreloadDocs=Double.NaN;
  private Double mongoDBReplPreloadDocsTimeInMillis=Double.NaN;
  private Double mongoDBReplPreloadDocsIndexes=Double.NaN;
  private Double mongoDBReplPreloadDocsIndexTimeInMillis=Double.NaN;
  private Double mongoDBTTLDeleteDocs=Double.NaN;
  private Double mongoDBTTLPasses=Double.NaN;
  /**
   * Columns 105 to 114 hold the ten tcmalloc values. Unlike the WiredTiger cache sizes, none of
   * their setters rescale the argument.
   */
  private Double tcmallocGenericAllocatedSize=Double.NaN;
  private Double tcmallocGenericReservedHeapSize=Double.NaN;
  private Double tcmallocFreePageHeapSize=Double.NaN;
  private Double tcmallocUnMappedFreePageHeapSize=Double.NaN;
  private Double tcmallocMaxThreadCacheSize=Double.NaN;
  private Double tcmallocFreeThreadCacheSize=Double.NaN;
  private Double tcmallocCurrThreadCacheSize=Double.NaN;
  private Double tcmallocCentralFreeCacheSize=Double.NaN;
  private Double tcmallocTransferFreeCacheSize=Double.NaN;
  private Double tcmallocAggressiveMemoryDecommit=Double.NaN;
  /**
   * Columns 115 to 137 hold the lock counters from here to oplogLockAcquiredCount_IX, grouped as
   * collection, database, global and oplog. The suffix after the underscore is part of each field
   * name, and every suffix is its own column.
   */
  private Double collectionLockAcquiredCount_IX=Double.NaN;
  private Double collectionLockAcquiredCount_IS=Double.NaN;
  private Double dbLockAcquiredCount_X=Double.NaN;
  private Double dbLockAcquiredCount_IX=Double.NaN;
  private Double dbLockAcquiredCount_IS=Double.NaN;
  private Double dbLockAcquiredCount_S=Double.NaN;
  /**
   * Columns 121 to 124 hold the database wait counts for the four suffixes, in the same X, IX, IS,
   * S order as the counts above.
   */
  private Double dbLockAcquiredWaitCount_X=Double.NaN;
  private Double dbLockAcquiredWaitCount_IX=Double.NaN;
  private Double dbLockAcquiredWaitCount_IS=Double.NaN;
  private Double dbLockAcquiredWaitCount_S=Double.NaN;
  /**
   * Columns 125 to 128 hold the database time values, again in X, IX, IS, S order.
   */
  private Double dbLockAcquiredTimeMicros_X=Double.NaN;
  private Double dbLockAcquiredTimeMicros_IX=Double.NaN;
  private Double dbLockAcquiredTimeMicros_IS=Double.NaN;
  private Double dbLockAcquiredTimeMicros_S=Double.NaN;
  /**
   * Columns 129 to 132 hold the four global acquire counts.
   */
  private Double globalLockAcquiredCount_X=Double.NaN;
  private Double globalLockAcquiredCount_IX=Double.NaN;
  private Double globalLockAcquiredCount_IS=Double.NaN;
  private Double globalLockAcquiredCount_S=Double.NaN;
  /**
   * Columns 133 to 136. The global wait counts and times come only in _X and _IS forms, so this
   * block is shorter than the database block.
   */
  private Double globalLockAcquiredWaitCount_X=Double.NaN;
  private Double globalLockAcquiredWaitCount_IS=Double.NaN;
  private Double globalLockAcquiredTimeMicros_X=Double.NaN;
  private Double globalLockAcquiredTimeMicros_IS=Double.NaN;
  /**
   * Column 137, the final value. printResult appends no separator after it, so the line has 136
   * separators.
   */
  private Double oplogLockAcquiredCount_IX=Double.NaN;
 /**
  * Static value used only in the no-previous-model branch of printResult, where it fills columns
  * 60 to 62 in place of the averages. fmtDouble formats 0.0 as 0 and parses it back to 0.0, so
  * those columns show 0.0.
  */
 private static final double DEFALUT_VALUE = 0.0; 
 
  /**
   * Joins the 137 values in both printResult branches. It has no setter, so every instance uses a
   * single space, and toString does not use it.
   */
  private String separator=" ";
   /**
    * Returns the stored value for column 1 of printResult, which is also the first entry of
    * toString.
    */
   public Double getMongoServerUPTime() {
        return mongoServerUPTime;
    }

    /**
     * Stores the reference as given, including null. A null field does not break printing:
     * fmtDouble catches the NullPointerException from unboxing and returns null, which prints as
     * the text null. The same holds for every other setter that assigns straight to a Double
     * field, except that the six latency and ops fields also break the averaging branch when null.
     */
    public void setMongoServerUPTime(Double mongoServerUPTime) {
        this.mongoServerUPTime = mongoServerUPTime;
    }

    public Double getMongoServerCurrentConnections() {
        return mongoServerCurrentConnections;
    }

    /**
     * Plain assignment; no check against the available connection count in column 3.
     */
    public void setMongoServerCurrentConnections(Double mongoServerCurrentConnections) {
        this.mongoServerCurrentConnections = mongoServerCurrentConnections;
    }

    public Double getMongoServerAvailConnections() {
        return mongoServerAvailConnections;
    }

    /**
     * Feeds column 3 of printResult; stored without validation.
     */
    public void setMongoServerAvailConnections(Double mongoServerAvailConnections) {
        this.mongoServerAvailConnections = mongoServerAvailConnections;
    }

    
        /**
         * Returned as stored. There is no reset method, so a snapshot keeps its values until a
         * setter overwrites them.
         */
        public Double getMongoDBLockTime() {
        return mongoDBLockTime;
    }

    public void setMongoDBLockTime(Double mongoDBLockTime) {
        this.mongoDBLockTime = mongoDBLockTime;
    }

    public Double getMongoDBReaderLockWaiting() {
        return mongoDBReaderLockWaiting;
    }

    /**
     * Feeds column 6. Any value, including negative ones, is kept; fmtDouble later prints
     * negatives unrounded.
     */
    public void setMongoDBReaderLockWaiting(Double mongoDBReaderLockWaiting) {
        this.mongoDBReaderLockWaiting = mongoDBReaderLockWaiting;
    }

    public Double getMongoDBWriterLockWaiting() {
        return mongoDBWriterLockWaiting;
    }

    public void setMongoDBWriterLockWaiting(Double mongoDBWriterLockWaiting) {
        this.mongoDBWriterLockWaiting = mongoDBWriterLockWaiting;
    }
  /**
   * Feeds column 9, printed as stored in both branches.
   */
  public Double getMongoDBActiveConnection() {
        return mongoDBActiveConnection;
    }

    public void setMongoDBActiveConnection(Double mongoDBActiveConnection) {
        this.mongoDBActiveConnection = mongoDBActiveConnection;
    }

    public Double getMongoDBReaders() {
        return mongoDBReaders;
    }

    public void setMongoDBReaders(Double mongoDBReaders) {
        this.mongoDBReaders = mongoDBReaders;
    }

    public Double getMongoDBWriters() {
        return mongoDBWriters;
    }

    public void setMongoDBWriters(Double mongoDBWriters) {
        this.mongoDBWriters = mongoDBWriters;
    }

    /**
     * These memory getters and setters pass values through unchanged, in contrast to the
     * WiredTiger cache setters, which divide by 1048576.
     */
    public Double getMongoDBResidentMem() {
        return mongoDBResidentMem;
    }

    public void setMongoDBResidentMem(Double mongoDBResidentMem) {
        this.mongoDBResidentMem = mongoDBResidentMem;
    }

    public Double getMongoDBUsedVirtualMem() {
        return mongoDBUsedVirtualMem;
    }

    public void setMongoDBUsedVirtualMem(Double mongoDBUsedVirtualMem) {
        this.mongoDBUsedVirtualMem = mongoDBUsedVirtualMem;
    }

    public Double getMongoDBMappedMem() {
        return mongoDBMappedMem;
    }

    public void setMongoDBMappedMem(Double mongoDBMappedMem) {
        this.mongoDBMappedMem = mongoDBMappedMem;
    }

    public Double getMongoDBMappedJournalMem() {
        return mongoDBMappedJournalMem;
    }

    public void setMongoDBMappedJournalMem(Double mongoDBMappedJournalMem) {
        this.mongoDBMappedJournalMem = mongoDBMappedJournalMem;
    }

    /**
     * Feeds column 17; the value is printed as set and never differenced between snapshots.
     */
    public Double getMongoDBRecievedThroughPut() {
        return mongoDBRecievedThroughPut;
    }

    public void setMongoDBRecievedThroughPut(Double mongoDBRecievedThroughPut) {
        this.mongoDBRecievedThroughPut = mongoDBRecievedThroughPut;
    }

    public Double getMongoDBSentThroughPut() {
        return mongoDBSentThroughPut;
    }

    public void setMongoDBSentThroughPut(Double mongoDBSentThroughPut) {
        this.mongoDBSentThroughPut = mongoDBSentThroughPut;
    }

    /**
     * Feeds column 19. It returns the latest stored value; any per-interval rate must be worked
     * out by the caller.
     */
    public Double getMongoDBRequest() {
        return mongoDBRequest;
    }

    public void setMongoDBRequest(Double mongoDBRequest) {
        this.mongoDBRequest = mongoDBRequest;
    }

    public Double getMongoDBInsert() {
        return mongoDBInsert;
    }

    public void setMongoDBInsert(Double mongoDBInsert) {
        this.mongoDBInsert = mongoDBInsert;
    }

    /**
     * Quueries is spelled the same way in the field, getter, setter and toString label, so a
     * rename must change all four together.
     */
    public Double getMongoDBQuueries() {
        return mongoDBQuueries;
    }

    public void setMongoDBQuueries(Double mongoDBQuueries) {
        this.mongoDBQuueries = mongoDBQuueries;
    }

    public Double getMongoDBUpdate() {
        return mongoDBUpdate;
    }

    public void setMongoDBUpdate(Double mongoDBUpdate) {
        this.mongoDBUpdate = mongoDBUpdate;
    }

    public Double getMongoDBDelete() {
        return mongoDBDelete;
    }

    public void setMongoDBDelete(Double mongoDBDelete) {
        this.mongoDBDelete = mongoDBDelete;
    }

    public Double getMongoDBCommand() {
        return mongoDBCommand;
    }

    public void setMongoDBCommand(Double mongoDBCommand) {
        this.mongoDBCommand = mongoDBCommand;
    }
    
  /**
   * Asserion is spelled the same way in the field, getter, setter and toString label, so renaming
   * must touch all four.
   */
  public Double getMongoDBMessageAsserion() {
        return mongoDBMessageAsserion;
    }

    public void setMongoDBMessageAsserion(Double mongoDBMessageAsserion) {
        this.mongoDBMessageAsserion = mongoDBMessageAsserion;
    }
   
  public Double getMongoDBWarnAssertion() {
        return mongoDBWarnAssertion;
    }

    public void setMongoDBWarnAssertion(Double mongoDBWarnAssertion) {
        this.mongoDBWarnAssertion = mongoDBWarnAssertion;
    }

    public Double getMongoDBRegularAssertion() {
        return mongoDBRegularAssertion;
    }

    public void setMongoDBRegularAssertion(Double mongoDBRegularAssertion) {
        this.mongoDBRegularAssertion = mongoDBRegularAssertion;
    }

    public Double getMongoDBUserAssertion() {
        return mongoDBUserAssertion;
    }

    public void setMongoDBUserAssertion(Double mongoDBUserAssertion) {
        this.mongoDBUserAssertion = mongoDBUserAssertion;
    }

    /**
     * Column 4; paired with no other field in any computation here.
     */
    public Double getMongoServerTotalCreatedConnections() {
        return mongoServerTotalCreatedConnections;
    }

    public void setMongoServerTotalCreatedConnections(Double mongoServerTotalCreatedConnections) {
        this.mongoServerTotalCreatedConnections = mongoServerTotalCreatedConnections;
    }

    public Double getMongoDBTotalLockWaiting() {
        return mongoDBTotalLockWaiting;
    }

    public void setMongoDBTotalLockWaiting(Double mongoDBTotalLockWaiting) {
        this.mongoDBTotalLockWaiting = mongoDBTotalLockWaiting;
    }

    public Double getMongoDBInstanceCompiled() {
        return mongoDBInstanceCompiled;
    }

    public void setMongoDBInstanceCompiled(Double mongoDBInstanceCompiled) {
        this.mongoDBInstanceCompiled = mongoDBInstanceCompiled;
    }

    /**
     * Feeds column 25, the last of the operation counters before the assertion block.
     */
    public Double getMongoDBGetmore() {
        return mongoDBGetmore;
    }

    public void setMongoDBGetmore(Double mongoDBGetmore) {
        this.mongoDBGetmore = mongoDBGetmore;
    }

    public Double getMongoDBRolloversAssertion() {
        return mongoDBRolloversAssertion;
    }

    public void setMongoDBRolloversAssertion(Double mongoDBRolloversAssertion) {
        this.mongoDBRolloversAssertion = mongoDBRolloversAssertion;
    }

    /**
     * Column 57, last of the cursor columns.
     */
    public Double getCursorOpenPinned() {
        return cursorOpenPinned;
    }

    public void setCursorOpenPinned(Double cursorOpenPinned) {
        this.cursorOpenPinned = cursorOpenPinned;
    }
  /**
   * Returns the value for column 69, the last of the Repl operation counters.
   */
  public Double getMongoDBReplGetmore() {
    return mongoDBReplGetmore;
  }

  public void setMongoDBReplGetmore(Double mongoDBReplGetmore) {
    this.mongoDBReplGetmore = mongoDBReplGetmore;
  }
   // only 3 decimal after point
    public static Double fmtDouble(Double d)
    {
        // Everything runs inside the try, so a null argument and a parse failure both fall back to
        // returning d itself. A null throws NullPointerException when unboxed in d < 0. Callers
        // therefore never see an exception from here, and a null comes back as null.
        try {
         // Negative values and NaN skip rounding and come back untouched, so -1.23456 prints with
         // all its digits. d < 0 is evaluated first, so a null argument throws before isNaN is
         // reached.
         if(d < 0 || d.isNaN())
           return d; 
         
            // The pattern keeps at most three fraction digits, drops trailing zeros and has no
            // grouping. 12.34567 becomes 12.346 and 5.0 becomes 5, and rounding is half-even, so
            // 2.0625 becomes 2.062. The symbols come from the default locale. Where the decimal
            // separator is a comma, a fractional value formats as 12,346, parseDouble throws, and
            // the catch returns the unrounded value.
            DecimalFormat twoDForm = new DecimalFormat("###.###");
            // Parsing back yields a Double, so the printed text comes from Double.toString. 12.346
            // prints as 12.346, 5 prints as 5.0, and values of 10^7 or more print in exponent
            // form, so 12345678.9 prints as 1.23456789E7.
            return Double.parseDouble(twoDForm.format(d));   

        } catch (Exception e) {
            // Reached on null input or unparsable text, such as a positive infinity formatted with
            // the infinity symbol. The argument is returned unchanged in both cases.
            return d;
        }

    }
    /*if null print raw values with zero latencies, else latencies are averaged over the diff with last iteration model result*/

   public String printResult(MongoDBServerModel model) {
       // A null model selects the raw-only branch. Here the three average columns are filled with
       // DEFALUT_VALUE, so both branches return 137 values in the same positions. Column indexes
       // therefore do not shift between the first snapshot and later ones.
       if(model == null) {
            // Values are concatenated in field declaration order, with the byte isMaster printed
            // as is. A field added to the class must be placed at the same position here and in
            // the other branch, or the two outputs stop lining up.
            return fmtDouble(mongoServerUPTime) + separator
                    + fmtDouble(mongoServerCurrentConnections) +separator
                    +  fmtDouble(mongoServerAvailConnections) +separator
                    +  fmtDouble(mongoServerTotalCreatedConnections) +separator 
                    +  fmtDouble(mongoDBLockTime) +separator 
                    + fmtDouble(mongoDBReaderLockWaiting) +separator 
                    + fmtDouble(mongoDBWriterLockWaiting)+separator  
                    + fmtDouble(mongoDBTotalLockWaiting)+separator  
                    + fmtDouble(mongoDBActiveConnection)+separator   
                    + fmtDouble(mongoDBReaders)+separator
                    + fmtDouble(mongoDBWriters)+separator
                    + fmtDouble(mongoDBInstanceCompiled)+separator 
                    + fmtDouble(mongoDBResidentMem)+separator
                    + fmtDouble(mongoDBUsedVirtualMem)+separator
                    + fmtDouble(mongoDBMappedMem)+separator
                    + fmtDouble(mongoDBMappedJournalMem)+separator
                    + fmtDouble(mongoDBRecievedThroughPut)+separator  
                    + fmtDouble(mongoDBSentThroughPut)+separator
                    + fmtDouble(mongoDBRequest)+separator 
                    + fmtDouble(mongoDBInsert)+separator
                    + fmtDouble(mongoDBQuueries)+separator
                    + fmtDouble(mongoDBUpdate)+separator
                    + fmtDouble(mongoDBDelete)+separator
                    + fmtDouble(mongoDBCommand)+separator
                    + fmtDouble(mongoDBGetmore)+separator  
                    + fmtDouble(mongoDBMessageAsserion)+separator  
                    + fmtDouble(mongoDBWarnAssertion)+separator   
                    + fmtDouble(mongoDBRegularAssertion)+separator
                    + fmtDouble(mongoDBUserAssertion)+separator 
                    + fmtDouble(mongoDBRolloversAssertion) +separator 
                    + fmtDouble(mongoDBReadLatency) + separator
                    + fmtDouble(mongoDBReadOps) + separator
                    + fmtDouble(mongoDBWriteLatency) + separator
                    + fmtDouble(mongoDBWriteOps) + separator
                    + fmtDouble(mongoDBCommandLatency) + separator
                    + fmtDouble(mongoDBCommandOps) + separator
                    + fmtDouble(wiredTigerCurrentCacheSize) +separator
                    + fmtDouble(wiredTigerMaxCacheSize) + separator
                    + fmtDouble(wiredTigerDirtyCacheSize) + separator
                    + fmtDouble(unmodifiedPageEviction) + separator
                    + fmtDouble(modifiedPageEviction)+ separator
                    + fmtDouble(wiredTigerExceedMaxInMemoryFailedEvictedPages) + separator 
                    + fmtDouble(wiredTigerPagesHeldInCache) + separator 
                    + fmtDouble(wiredTigerAppThreadEvictedPages) + separator
                    + fmtDouble(wiredTigerExceedInMemoryEvictedPages) + separator
                    + fmtDouble(wiredTigerInMemoryPageSplits) + separator
                    + fmtDouble(wiredTigerMaxEvictionPageSize)+separator
                    + fmtDouble(readTicketInUse) + separator
                    + fmtDouble(writeTicketInUse) + separator
                    + fmtDouble(availableReadTickets) + separator
                    + fmtDouble(availableWriteTickets) + separator
                    + fmtDouble(WTCTtotalReadTickets) + separator
                    + fmtDouble(WTCTtotalWriteTIckets) + separator
                    + fmtDouble(cursorOpenTotal) + separator
                    + fmtDouble(cusrsorTimeout) + separator
                    + fmtDouble(cursorOpenWithDisableTimeOut) + separator
                    + fmtDouble(cursorOpenPinned) + separator
                    + fmtDouble(pageFault) + separator + isMaster +separator
                    + fmtDouble(DEFALUT_VALUE) +separator
                    + fmtDouble(DEFALUT_VALUE) +separator
                    + fmtDouble(DEFALUT_VALUE) +separator
                    + fmtDouble(durCommits) +separator +
                    fmtDouble(mongoDBReplInsert)+ separator + 
                    fmtDouble(mongoDBReplQueries)+ separator +
                    fmtDouble(mongoDBReplUpdate)+ separator +
                    fmtDouble(mongoDBReplDelete)+ separator +
                    fmtDouble(mongoDBReplCommand)+ separator +
                    fmtDouble(mongoDBReplGetmore)+ separator +
                    fmtDouble(mongoDBCommandCount)+ separator +
                    fmtDouble(mongoDBCommandCreateIndex)+ separator +
                    fmtDouble(mongoDBCommandDelete)+ separator +
                    fmtDouble(mongoDBCommandEval)+ separator +
                    fmtDouble(mongoDBCommandFindAndModify)+ separator +
                    fmtDouble(mongoDBCommandInsert)+ separator +
                    fmtDouble(mongoDBCommandUpdate)+ separator +
                    fmtDouble(mongoDBDocumentInserted)+ separator +
                    fmtDouble(mongoDBDocumentReturned)+ separator +
                    fmtDouble(mongoDBDocumentUpdated)+ separator +
                    fmtDouble(mongoDBDocumentDeleted)+ separator +
                    fmtDouble(mongoDBGetLastErrorOpCount)+ separator +
                    fmtDouble(mongoDBGetLastErrorOpTimeInMillis)+ separator +
                    fmtDouble(mongoDBGetLastErrorOpTimeout)+ separator +
                    fmtDouble(mongoDBOpScannedOrder)+ separator +
                    fmtDouble(mongoDBOpWriteConflict)+ separator +
                    fmtDouble(mongoDBQueryExecutorScanned)+ separator +
                    fmtDouble(mongoDBRecordMoved)+ separator +
                    fmtDouble(mongoDBReplBatchesApplied)+ separator +
                    fmtDouble(mongoDBReplBatchesAppliedTimeMillis)+ separator +
                    fmtDouble(mongoDBReplOplogOperationApplied)+ separator +
                    fmtDouble(mongoDBReplBufferCount)+ separator +
                    fmtDouble(mongoDBReplBufferCurrSize)+ separator +
                    fmtDouble(mongoDBReplBufferMaxSize)+ separator +
                    fmtDouble(mongoDBReplNetworkRead)+ separator +
                    fmtDouble(mongoDBReplNetworkGetmoreOps)+ separator +
                    fmtDouble(mongoDBReplNetworkGetmoreOpsTimeInMills)+ separator +
                    fmtDouble(mongoDBReplNetworkOps)+ separator +
                    fmtDouble(mongoDBReplNetworkReadersCreated)+ separator +
                    fmtDouble(mongoDBReplPreloadDocs)+ separator +
                    fmtDouble(mongoDBReplPreloadDocsTimeInMillis)+ separator +
                    fmtDouble(mongoDBReplPreloadDocsIndexes)+ separator +
                    fmtDouble(mongoDBReplPreloadDocsIndexTimeInMillis)+ separator +
                    fmtDouble(mongoDBTTLDeleteDocs)+ separator +
                    fmtDouble(mongoDBTTLPasses)+ separator +
                    fmtDouble(tcmallocGenericAllocatedSize)+ separator +
                    fmtDouble(tcmallocGenericReservedHeapSize)+ separator +
                    fmtDouble(tcmallocFreePageHeapSize)+ separator +
                    fmtDouble(tcmallocUnMappedFreePageHeapSize)+ separator +
                    fmtDouble(tcmallocMaxThreadCacheSize)+ separator +
                    fmtDouble(tcmallocFreeThreadCacheSize)+ separator +
                    fmtDouble(tcmallocCurrThreadCacheSize)+ separator +
                    fmtDouble(tcmallocCentralFreeCacheSize)+ separator +
                    fmtDouble(tcmallocTransferFreeCacheSize)+ separator +
                    fmtDouble(tcmallocAggressiveMemoryDecommit)+ separator +
                    fmtDouble(collectionLockAcquiredCount_IX)+ separator +
                    fmtDouble(collectionLockAcquiredCount_IS)+ separator +
                    fmtDouble(dbLockAcquiredCount_X)+ separator +
                    fmtDouble(dbLockAcquiredCount_IX)+ separator +
                    fmtDouble(dbLockAcquiredCount_IS)+ separator +
                    fmtDouble(dbLockAcquiredCount_S)+ separator +
                    fmtDouble(dbLockAcquiredWaitCount_X)+ separator +
                    fmtDouble(dbLockAcquiredWaitCount_IX)+ separator +
                    fmtDouble(dbLockAcquiredWaitCount_IS)+ separator +
                    fmtDouble(dbLockAcquiredWaitCount_S)+ separator +
                    fmtDouble(dbLockAcquiredTimeMicros_X)+ separator +
                    fmtDouble(dbLockAcquiredTimeMicros_IX)+ separator +
                    fmtDouble(dbLockAcquiredTimeMicros_IS)+ separator +
                    fmtDouble(dbLockAcquiredTimeMicros_S)+ separator +
                    fmtDouble(globalLockAcquiredCount_X)+ separator +
                    fmtDouble(globalLockAcquiredCount_IX)+ separator +
                    fmtDouble(globalLockAcquiredCount_IS)+ separator +
                    fmtDouble(globalLockAcquiredCount_S)+ separator +
                    fmtDouble(globalLockAcquiredWaitCount_X)+ separator +
                    fmtDouble(globalLockAcquiredWaitCount_IS)+ separator +
                    fmtDouble(globalLockAcquiredTimeMicros_X)+ separator +
                    fmtDouble(globalLockAcquiredTimeMicros_IS)+ separator +
                    fmtDouble(oplogLockAcquiredCount_IX);
         }else
       {
        // Each difference passes this snapshot's value first and the previous snapshot's value
        // second. doubleValue() on either side throws NullPointerException if that field was set
        // to null, so in this branch these six fields cannot be null on either model.
        Double readLat = Utils.getPositiveDifferenceValue(
                mongoDBReadLatency.doubleValue(),
                model.getMongoDBReadLatency().doubleValue());

        // Divisor for the read average, computed over the same pair of snapshots as the read
        // latency difference.
        Double readOPs = Utils.getPositiveDifferenceValue(
                mongoDBReadOps.doubleValue(),
                model.getMongoDBReadOps().doubleValue());
         // Write latency difference, current value then previous value.
         Double writeLat = Utils.getPositiveDifferenceValue(
                mongoDBWriteLatency.doubleValue(),
                model.getMongoDBWriteLatency().doubleValue());

        // Divisor for the write average, from the same two snapshots.
        Double writeOPs = Utils.getPositiveDifferenceValue(
                mongoDBWriteOps.doubleValue(),
                model.getMongoDBWriteOps().doubleValue());
         // Command latency difference, current value then previous value.
         Double commandLat = Utils.getPositiveDifferenceValue(
                mongoDBCommandLatency.doubleValue(),
                model.getMongoDBCommandLatency().doubleValue());

        // Divisor for the command average, from the same two snapshots.
        Double commandOPs = Utils.getPositiveDifferenceValue(
                mongoDBCommandOps.doubleValue(),
                model.getMongoDBCommandOps().doubleValue());
         
         // All three averages start at 0.0 and change only when their operation difference is
         // positive. An interval with no new operations therefore prints 0.0 instead of the result
         // of dividing by zero.
         Double finalReadValue = 0.0;
         Double finalCommandValue = 0.0;
         Double finalWriteValue = 0.0;
         // Unboxes readOPs, and a NaN difference compares false, so the 0.0 default is kept. For
         // example, if the read latency difference comes back as 600 and the read ops difference
         // as 60, finalReadValue is 600 / 60 = 10.0.
         if(readOPs > 0 )
         {
           finalReadValue = readLat/readOPs;
         }
         // Same guard for writes: an ops difference of 0 leaves finalWriteValue at 0.0, while 45
         // latency over 9 ops gives 5.0.
         if(writeOPs>0)
         {
           finalWriteValue = writeLat/writeOPs;
         }
          // Same guard for commands: 7 latency over 2 ops gives 3.5, which fmtDouble prints
          // unchanged as 3.5.
          if(commandOPs>0)
         {
         finalCommandValue = commandLat/commandOPs;  
         }
         
        // Same layout as the null branch except for columns 60 to 62, which carry the averages
        // computed above. The raw cumulative latency and ops values still appear in columns 31 to
        // 36.
        return fmtDouble(mongoServerUPTime) + separator
                + fmtDouble(mongoServerCurrentConnections) +separator
                +  fmtDouble(mongoServerAvailConnections) +separator
                +  fmtDouble(mongoServerTotalCreatedConnections) +separator 
                +  fmtDouble(mongoDBLockTime) +separator 
                + fmtDouble(mongoDBReaderLockWaiting)+separator 
                + fmtDouble(mongoDBWriterLockWaiting)+separator  
                + fmtDouble(mongoDBTotalLockWaiting)+separator  
                + fmtDouble(mongoDBActiveConnection)+separator  
                + fmtDouble(mongoDBReaders)+separator
                + fmtDouble(mongoDBWriters) +separator  
                + fmtDouble(mongoDBInstanceCompiled) +separator 
                + fmtDouble(mongoDBResidentMem) +separator
                + fmtDouble(mongoDBUsedVirtualMem) +separator
                + fmtDouble(mongoDBMappedMem) +separator
                + fmtDouble(mongoDBMappedJournalMem) +separator
                + fmtDouble(mongoDBRecievedThroughPut) +separator 
                + fmtDouble(mongoDBSentThroughPut) +separator 
                + fmtDouble(mongoDBRequest) +separator
                + fmtDouble(mongoDBInsert) +separator
                + fmtDouble(mongoDBQuueries) +separator
                + fmtDouble(mongoDBUpdate) +separator
                + fmtDouble(mongoDBDelete) +separator
                + fmtDouble(mongoDBCommand) +separator
                + fmtDouble(mongoDBGetmore) +separator  
                + fmtDouble(mongoDBMessageAsserion) +separator  
                + fmtDouble(mongoDBWarnAssertion) +separator  
                + fmtDouble(mongoDBRegularAssertion) +separator
                + fmtDouble(mongoDBUserAssertion) +separator 
                + fmtDouble(mongoDBRolloversAssertion) +separator  
                + fmtDouble(mongoDBReadLatency) + separator
                + fmtDouble(mongoDBReadOps) + separator
                + fmtDouble(mongoDBWriteLatency) + separator
                + fmtDouble(mongoDBWriteOps) + separator
                + fmtDouble(mongoDBCommandLatency) + separator
                + fmtDouble(mongoDBCommandOps) + separator
                + fmtDouble(wiredTigerCurrentCacheSize) +separator
                + fmtDouble(wiredTigerMaxCacheSize) + separator
                + fmtDouble(wiredTigerDirtyCacheSize) + separator
                + fmtDouble(unmodifiedPageEviction) + separator
                + fmtDouble(modifiedPageEviction)+ separator
                + fmtDouble(wiredTigerExceedMaxInMemoryFailedEvictedPages) + separator 
                + fmtDouble(wiredTigerPagesHeldInCache) + separator 
                + fmtDouble(wiredTigerAppThreadEvictedPages) + separator
                + fmtDouble(wiredTigerExceedInMemoryEvictedPages) + separator
                + fmtDouble(wiredTigerInMemoryPageSplits) + separator
                + fmtDouble(wiredTigerMaxEvictionPageSize)+separator 
                + fmtDouble(readTicketInUse) + separator
                + fmtDouble(writeTicketInUse) + separator
                + fmtDouble(availableReadTickets) + separator
                + fmtDouble(availableWriteTickets) + separator
                + fmtDouble(WTCTtotalReadTickets) + separator
                + fmtDouble(WTCTtotalWriteTIckets) + separator
                + fmtDouble(cursorOpenTotal) + separator
                + fmtDouble(cusrsorTimeout) + separator
                + fmtDouble(cursorOpenWithDisableTimeOut) + separator
                + fmtDouble(cursorOpenPinned) + separator
                + fmtDouble(pageFault) + separator + isMaster +separator
                + fmtDouble(finalReadValue) +separator
                +  fmtDouble(finalWriteValue) +separator
                + fmtDouble(finalCommandValue) +separator
                //No-diff
                + fmtDouble(durCommits) +separator +
                fmtDouble(mongoDBReplInsert)+ separator + 
                fmtDouble(mongoDBReplQueries)+ separator +
                fmtDouble(mongoDBReplUpdate)+ separator +
                fmtDouble(mongoDBReplDelete)+ separator +
                fmtDouble(mongoDBReplCommand)+ separator +
                fmtDouble(mongoDBReplGetmore)+ separator +
                fmtDouble(mongoDBCommandCount)+ separator +
                fmtDouble(mongoDBCommandCreateIndex)+ separator +
                fmtDouble(mongoDBCommandDelete)+ separator +
                fmtDouble(mongoDBCommandEval)+ separator +
                fmtDouble(mongoDBCommandFindAndModify)+ separator +
                fmtDouble(mongoDBCommandInsert)+ separator +
                fmtDouble(mongoDBCommandUpdate)+ separator +
                fmtDouble(mongoDBDocumentInserted)+ separator +
                fmtDouble(mongoDBDocumentReturned)+ separator +
                fmtDouble(mongoDBDocumentUpdated)+ separator +
                fmtDouble(mongoDBDocumentDeleted)+ separator +
                fmtDouble(mongoDBGetLastErrorOpCount)+ separator +
                fmtDouble(mongoDBGetLastErrorOpTimeInMillis)+ separator +
                fmtDouble(mongoDBGetLastErrorOpTimeout)+ separator +
                fmtDouble(mongoDBOpScannedOrder)+ separator +
                fmtDouble(mongoDBOpWriteConflict)+ separator +
                fmtDouble(mongoDBQueryExecutorScanned)+ separator +
                fmtDouble(mongoDBRecordMoved)+ separator +
                fmtDouble(mongoDBReplBatchesApplied)+ separator +
                fmtDouble(mongoDBReplBatchesAppliedTimeMillis)+ separator +
                fmtDouble(mongoDBReplOplogOperationApplied)+ separator +
                fmtDouble(mongoDBReplBufferCount)+ separator +
                fmtDouble(mongoDBReplBufferCurrSize)+ separator +
                fmtDouble(mongoDBReplBufferMaxSize)+ separator +
                fmtDouble(mongoDBReplNetworkRead)+ separator +
                fmtDouble(mongoDBReplNetworkGetmoreOps)+ separator +
                fmtDouble(mongoDBReplNetworkGetmoreOpsTimeInMills)+ separator +
                fmtDouble(mongoDBReplNetworkOps)+ separator +
                fmtDouble(mongoDBReplNetworkReadersCreated)+ separator +
                fmtDouble(mongoDBReplPreloadDocs)+ separator +
                fmtDouble(mongoDBReplPreloadDocsTimeInMillis)+ separator +
                fmtDouble(mongoDBReplPreloadDocsIndexes)+ separator +
                fmtDouble(mongoDBReplPreloadDocsIndexTimeInMillis)+ separator +
                fmtDouble(mongoDBTTLDeleteDocs)+ separator +
                fmtDouble(mongoDBTTLPasses)+ separator +
                fmtDouble(tcmallocGenericAllocatedSize)+ separator +
                fmtDouble(tcmallocGenericReservedHeapSize)+ separator +
                fmtDouble(tcmallocFreePageHeapSize)+ separator +
                fmtDouble(tcmallocUnMappedFreePageHeapSize)+ separator +
                fmtDouble(tcmallocMaxThreadCacheSize)+ separator +
                fmtDouble(tcmallocFreeThreadCacheSize)+ separator +
                fmtDouble(tcmallocCurrThreadCacheSize)+ separator +
                fmtDouble(tcmallocCentralFreeCacheSize)+ separator +
                fmtDouble(tcmallocTransferFreeCacheSize)+ separator +
                fmtDouble(tcmallocAggressiveMemoryDecommit)+ separator +
                fmtDouble(collectionLockAcquiredCount_IX)+ separator +
                fmtDouble(collectionLockAcquiredCount_IS)+ separator +
                fmtDouble(dbLockAcquiredCount_X)+ separator +
                fmtDouble(dbLockAcquiredCount_IX)+ separator +
                fmtDouble(dbLockAcquiredCount_IS)+ separator +
                fmtDouble(dbLockAcquiredCount_S)+ separator +
                fmtDouble(dbLockAcquiredWaitCount_X)+ separator +
                fmtDouble(dbLockAcquiredWaitCount_IX)+ separator +
                fmtDouble(dbLockAcquiredWaitCount_IS)+ separator +
                fmtDouble(dbLockAcquiredWaitCount_S)+ separator +
                fmtDouble(dbLockAcquiredTimeMicros_X)+ separator +
                fmtDouble(dbLockAcquiredTimeMicros_IX)+ separator +
                fmtDouble(dbLockAcquiredTimeMicros_IS)+ separator +
                fmtDouble(dbLockAcquiredTimeMicros_S)+ separator +
                fmtDouble(globalLockAcquiredCount_X)+ separator +
                fmtDouble(globalLockAcquiredCount_IX)+ separator +
                fmtDouble(globalLockAcquiredCount_IS)+ separator +
                fmtDouble(globalLockAcquiredCount_S)+ separator +
                fmtDouble(globalLockAcquiredWaitCount_X)+ separator +
                fmtDouble(globalLockAcquiredWaitCount_IS)+ separator +
                fmtDouble(globalLockAcquiredTimeMicros_X)+ separator +
                fmtDouble(globalLockAcquiredTimeMicros_IS)+ separator +
                fmtDouble(oplogLockAcquiredCount_IX);     

       }
    }
  /**
   * printResult also calls this on the previous model when this instance is passed in as the
   * earlier snapshot.
   */
  public Double getMongoDBReadLatency() {
        return mongoDBReadLatency;
    }

    /**
     * Must be non-null if this instance will print with a previous model or be passed as one,
     * because printResult unboxes it with doubleValue().
     */
    public void setMongoDBReadLatency(Double mongoDBReadLatency) {
        this.mongoDBReadLatency = mongoDBReadLatency;
    }

    /**
     * Read from the earlier snapshot to form the write latency difference behind column 61.
     */
    public Double getMongoDBWriteLatency() {
        return mongoDBWriteLatency;
    }

    /**
     * Same non-null rule as the read latency setter, since printResult unboxes this value in its
     * averaging branch.
     */
    public void setMongoDBWriteLatency(Double mongoDBWriteLatency) {
        this.mongoDBWriteLatency = mongoDBWriteLatency;
    }

    /**
     * Read from the earlier snapshot to form the command latency difference behind column 62.
     */
    public Double getMongoDBCommandLatency() {
        return mongoDBCommandLatency;
    }

    /**
     * Same non-null rule as the other latency setters.
     */
    public void setMongoDBCommandLatency(Double mongoDBCommandLatency) {
        this.mongoDBCommandLatency = mongoDBCommandLatency;
    }

    /**
     * printResult reads this from the previous snapshot to form the divisor for column 62.
     */
    public Double getMongoDBCommandOps() {
        return mongoDBCommandOps;
    }

    /**
     * A value smaller than the previous snapshot's is handed to Utils.getPositiveDifferenceValue
     * as is, and the average is taken only when its result is positive.
     */
    public void setMongoDBCommandOps(Double mongoDBCommandOps) {
        this.mongoDBCommandOps = mongoDBCommandOps;
    }

    /**
     * Supplies the previous snapshot's side of the write ops difference.
     */
    public Double getMongoDBWriteOps() {
        return mongoDBWriteOps;
    }

    /**
     * Same non-null rule as the other five averaged inputs.
     */
    public void setMongoDBWriteOps(Double mongoDBWriteOps) {
        this.mongoDBWriteOps = mongoDBWriteOps;
    }

    /**
     * Supplies the previous snapshot's side of the read ops difference.
     */
    public Double getMongoDBReadOps() {
        return mongoDBReadOps;
    }

    /**
     * Same non-null rule; an unset NaN is allowed and simply leaves the read average at 0.0.
     */
    public void setMongoDBReadOps(Double mongoDBReadOps) {
        this.mongoDBReadOps = mongoDBReadOps;
    }
     /**
      * Returns the value already divided by 1048576 in the setter, not the number originally
      * passed in.
      */
     public Double getWiredTigerCurrentCacheSize() {
        return wiredTigerCurrentCacheSize;
    }

    public void setWiredTigerCurrentCacheSize(Double wiredTigerCurrentCacheSize) {
        // Divides by 1048576 (2^20) before storing, so 268435456 is stored as 256.0. Passing null
        // throws NullPointerException when the division unboxes it, and NaN stays NaN. Feeding the
        // getter's result back into this setter divides a second time.
        this.wiredTigerCurrentCacheSize = wiredTigerCurrentCacheSize/1048576;
    }
     public Double getWiredTigerMaxCacheSize() {
        return wiredTigerMaxCacheSize;
    }

    public void setWiredTigerMaxCacheSize(Double wiredTigerMaxCacheSize) {
        // Same division as the current cache size: 536870912 is stored as 512.0.
        this.wiredTigerMaxCacheSize = wiredTigerMaxCacheSize/1048576;
    }
     public Double getWiredTigerDirtyCacheSize() {
        return wiredTigerDirtyCacheSize;
    }

    public void setWiredTigerDirtyCacheSize(Double wiredTigerDirtyCacheSize) {
        // Same division: 1572864 is stored as 1.5, which fmtDouble prints as 1.5.
        this.wiredTigerDirtyCacheSize = wiredTigerDirtyCacheSize/1048576;
    }
     public Double getUnmodifiedPageEviction() {
        return unmodifiedPageEviction;
    }

    /**
     * Stored as passed, with no division, unlike the three cache sizes above.
     */
    public void setUnmodifiedPageEviction(Double unmodifiedPageEviction) {
        this.unmodifiedPageEviction = unmodifiedPageEviction;
    }
     public Double getModifiedPageEviction() {
        return modifiedPageEviction;
    }

    public void setModifiedPageEviction(Double modifiedPageEviction) {
        this.modifiedPageEviction = modifiedPageEviction;
    }
     public Double getReadTicketInUse() {
        return readTicketInUse;
    }

    /**
     * Feeds column 48; stored as is, with no comparison to the available or total tickets.
     */
    public void setReadTicketInUse(Double readTicketInUse) {
        this.readTicketInUse = readTicketInUse;
    }
     public Double getWriteTicketInUse() {
        return writeTicketInUse;
    }

    public void setWriteTicketInUse(Double writeTicketInUse) {
        this.writeTicketInUse = writeTicketInUse;
    }
     public Double getAvailableReadTickets() {
        return availableReadTickets;
    }

    /**
     * Feeds column 50; nothing keeps in-use plus available equal to the total.
     */
    public void setAvailableReadTickets(Double availableReadTickets) {
        this.availableReadTickets = availableReadTickets;
    }
     public Double getAvailableWriteTickets() {
        return availableWriteTickets;
    }

    public void setAvailableWriteTickets(Double availableWriteTickets) {
        this.availableWriteTickets = availableWriteTickets;
    }
     public Double getCursorOpenTotal() {
        return cursorOpenTotal;
    }

    /**
     * Feeds column 54 as a raw value.
     */
    public void setCursorOpenTotal(Double cursorOpenTotal) {
        this.cursorOpenTotal = cursorOpenTotal;
    }
     /**
      * The cusrsor spelling is part of the public accessor names, so callers must use it as
      * written.
      */
     public Double getCusrsorTimeout() {
        return cusrsorTimeout;
    }

    public void setCusrsorTimeout(Double cusrsorTimeout) {
        this.cusrsorTimeout = cusrsorTimeout;
    }
     public Double getCursorOpenWithDisableTimeOut() {
        return cursorOpenWithDisableTimeOut;
    }

    /**
     * Feeds column 56, printed as stored.
     */
    public void setCursorOpenWithDisableTimeOut(Double cursorOpenWithDisableTimeOut) {
        this.cursorOpenWithDisableTimeOut = cursorOpenWithDisableTimeOut;
    }

 
    @Override
    public String toString() {
        // Lists every field as name=value in declaration order, using raw values rather than
        // fmtDouble output. 12.3456789 therefore appears with all its digits, and nulls appear as
        // null. The cache sizes appear already divided by 1048576, and neither separator nor
        // DEFALUT_VALUE is included.
        return "MongoDBServerModel [mongoServerUPTime=" + mongoServerUPTime + ", mongoServerCurrentConnections="
                + mongoServerCurrentConnections + ", mongoServerAvailConnections=" + mongoServerAvailConnections
                + ", mongoServerTotalCreatedConnections=" + mongoServerTotalCreatedConnections + ", mongoDBLockTime="
                + mongoDBLockTime + ", mongoDBReaderLockWaiting=" + mongoDBReaderLockWaiting
                + ", mongoDBWriterLockWaiting=" + mongoDBWriterLockWaiting + ", mongoDBTotalLockWaiting="
                + mongoDBTotalLockWaiting + ", mongoDBActiveConnection=" + mongoDBActiveConnection + ", mongoDBReaders="
                + mongoDBReaders + ", mongoDBWriters=" + mongoDBWriters + ", mongoDBInstanceCompiled="
                + mongoDBInstanceCompiled + ", mongoDBResidentMem=" + mongoDBResidentMem + ", mongoDBUsedVirtualMem="
                + mongoDBUsedVirtualMem + ", mongoDBMappedMem=" + mongoDBMappedMem + ", mongoDBMappedJournalMem="
                + mongoDBMappedJournalMem + ", mongoDBRecievedThroughPut=" + mongoDBRecievedThroughPut
                + ", mongoDBSentThroughPut=" + mongoDBSentThroughPut + ", mongoDBRequest=" + mongoDBRequest
                + ", mongoDBInsert=" + mongoDBInsert + ", mongoDBQuueries=" + mongoDBQuueries + ", mongoDBUpdate="
                + mongoDBUpdate + ", mongoDBDelete=" + mongoDBDelete + ", mongoDBCommand=" + mongoDBCommand
                + ", mongoDBGetmore=" + mongoDBGetmore + ", mongoDBMessageAsserion=" + mongoDBMessageAsserion
                + ", mongoDBWarnAssertion=" + mongoDBWarnAssertion + ", mongoDBRegularAssertion="
                + mongoDBRegularAssertion + ", mongoDBUserAssertion=" + mongoDBUserAssertion
                + ", mongoDBRolloversAssertion=" + mongoDBRolloversAssertion + ", mongoDBReadLatency="
                + mongoDBReadLatency + ", mongoDBReadOps=" + mongoDBReadOps + ", mongoDBWriteLatency="
                + mongoDBWriteLatency + ", mongoDBWriteOps=" + mongoDBWriteOps + ", mongoDBCommandLatency="
                + mongoDBCommandLatency + ", mongoDBCommandOps=" + mongoDBCommandOps + ", wiredTigerCurrentCacheSize="
                + wiredTigerCurrentCacheSize + ", wiredTigerMaxCacheSize=" + wiredTigerMaxCacheSize
                + ", wiredTigerDirtyCacheSize=" + wiredTigerDirtyCacheSize + ", unmodifiedPageEviction="
                + unmodifiedPageEviction + ", modifiedPageEviction=" + modifiedPageEviction
                + ", wiredTigerExceedMaxInMemoryFailedEvictedPages=" + wiredTigerExceedMaxInMemoryFailedEvictedPages
                + ", wiredTigerPagesHeldInCache=" + wiredTigerPagesHeldInCache + ", wiredTigerAppThreadEvictedPages="
                + wiredTigerAppThreadEvictedPages + ", wiredTigerExceedInMemoryEvictedPages="
                + wiredTigerExceedInMemoryEvictedPages + ", wiredTigerInMemoryPageSplits="
                + wiredTigerInMemoryPageSplits + ", wiredTigerMaxEvictionPageSize=" + wiredTigerMaxEvictionPageSize
                + ", readTicketInUse=" + readTicketInUse + ", writeTicketInUse=" + writeTicketInUse
                + ", availableReadTickets=" + availableReadTickets + ", availableWriteTickets=" + availableWriteTickets
                + ", WTCTtotalReadTickets=" + WTCTtotalReadTickets + ", WTCTtotalWriteTIckets=" + WTCTtotalWriteTIckets
                + ", cursorOpenTotal=" + cursorOpenTotal + ", cusrsorTimeout=" + cusrsorTimeout
                + ", cursorOpenWithDisableTimeOut=" + cursorOpenWithDisableTimeOut + ", cursorOpenPinned="
                + cursorOpenPinned + ", pageFault=" + pageFault + ", isMaster=" + isMaster + ", durCommits="
                + durCommits + ", mongoDBReplInsert=" + mongoDBReplInsert + ", mongoDBReplQueries=" + mongoDBReplQueries
                + ", mongoDBReplUpdate=" + mongoDBReplUpdate + ", mongoDBReplDelete=" + mongoDBReplDelete
                + ", mongoDBReplCommand=" + mongoDBReplCommand + ", mongoDBReplGetmore=" + mongoDBReplGetmore
                + ", mongoDBCommandCount=" + mongoDBCommandCount + ", mongoDBCommandCreateIndex="
                + mongoDBCommandCreateIndex + ", mongoDBCommandDelete=" + mongoDBCommandDelete + ", mongoDBCommandEval="
                + mongoDBCommandEval + ", mongoDBCommandFindAndModify=" + mongoDBCommandFindAndModify
                + ", mongoDBCommandInsert=" + mongoDBCommandInsert + ", mongoDBCommandUpdate=" + mongoDBCommandUpdate
                + ", mongoDBDocumentInserted=" + mongoDBDocumentInserted + ", mongoDBDocumentReturned="
                + mongoDBDocumentReturned + ", mongoDBDocumentUpdated=" + mongoDBDocumentUpdated
                + ", mongoDBDocumentDeleted=" + mongoDBDocumentDeleted + ", mongoDBGetLastErrorOpCount="
                + mongoDBGetLastErrorOpCount + ", mongoDBGetLastErrorOpTimeInMillis="
                + mongoDBGetLastErrorOpTimeInMillis + ", mongoDBGetLastErrorOpTimeout=" + mongoDBGetLastErrorOpTimeout
                + ", mongoDBOpScannedOrder=" + mongoDBOpScannedOrder + ", mongoDBOpWriteConflict="
                + mongoDBOpWriteConflict + ", mongoDBQueryExecutorScanned=" + mongoDBQueryExecutorScanned
                + ", mongoDBRecordMoved=" + mongoDBRecordMoved + ", mongoDBReplBatchesApplied="
                + mongoDBReplBatchesApplied + ", mongoDBReplBatchesAppliedTimeMillis="
                + mongoDBReplBatchesAppliedTimeMillis + ", mongoDBReplOplogOperationApplied="
                + mongoDBReplOplogOperationApplied + ", mongoDBReplBufferCount=" + mongoDBReplBufferCount
                + ", mongoDBReplBufferCurrSize=" + mongoDBReplBufferCurrSize + ", mongoDBReplBufferMaxSize="
                + mongoDBReplBufferMaxSize + ", mongoDBReplNetworkRead=" + mongoDBReplNetworkRead
                + ", mongoDBReplNetworkGetmoreOps=" + mongoDBReplNetworkGetmoreOps
                + ", mongoDBReplNetworkGetmoreOpsTimeInMills=" + mongoDBReplNetworkGetmoreOpsTimeInMills
                + ", mongoDBReplNetworkOps=" + mongoDBReplNetworkOps + ", mongoDBReplNetworkReadersCreated="
                + mongoDBReplNetworkReadersCreated + ", mongoDBReplPreloadDocs=" + mongoDBReplPreloadDocs
                + ", mongoDBReplPreloadDocsTimeInMillis=" + mongoDBReplPreloadDocsTimeInMillis
                + ", mongoDBReplPreloadDocsIndexes=" + mongoDBReplPreloadDocsIndexes
                + ", mongoDBReplPreloadDocsIndexTimeInMillis=" + mongoDBReplPreloadDocsIndexTimeInMillis
                + ", mongoDBTTLDeleteDocs=" + mongoDBTTLDeleteDocs + ", mongoDBTTLPasses=" + mongoDBTTLPasses
                + ", tcmallocGenericAllocatedSize=" + tcmallocGenericAllocatedSize
                + ", tcmallocGenericReservedHeapSize=" + tcmallocGenericReservedHeapSize + ", tcmallocFreePageHeapSize="
                + tcmallocFreePageHeapSize + ", tcmallocUnMappedFreePageHeapSize=" + tcmallocUnMappedFreePageHeapSize
                + ", tcmallocMaxThreadCacheSize=" + tcmallocMaxThreadCacheSize + ", tcmallocFreeThreadCacheSize="
                + tcmallocFreeThreadCacheSize + ", tcmallocCurrThreadCacheSize=" + tcmallocCurrThreadCacheSize
                + ", tcmallocCentralFreeCacheSize=" + tcmallocCentralFreeCacheSize + ", tcmallocTransferFreeCacheSize="
                + tcmallocTransferFreeCacheSize + ", tcmallocAggressiveMemoryDecommit="
                + tcmallocAggressiveMemoryDecommit + ", collectionLockAcquiredCount_IX="
                + collectionLockAcquiredCount_IX + ", collectionLockAcquiredCount_IS=" + collectionLockAcquiredCount_IS
                + ", dbLockAcquiredCount_X=" + dbLockAcquiredCount_X + ", dbLockAcquiredCount_IX="
                + dbLockAcquiredCount_IX + ", dbLockAcquiredCount_IS=" + dbLockAcquiredCount_IS
                + ", dbLockAcquiredCount_S=" + dbLockAcquiredCount_S + ", dbLockAcquiredWaitCount_X="
                + dbLockAcquiredWaitCount_X + ", dbLockAcquiredWaitCount_IX=" + dbLockAcquiredWaitCount_IX
                + ", dbLockAcquiredWaitCount_IS=" + dbLockAcquiredWaitCount_IS + ", dbLockAcquiredWaitCount_S="
                + dbLockAcquiredWaitCount_S + ", dbLockAcquiredTimeMicros_X=" + dbLockAcquiredTimeMicros_X
                + ", dbLockAcquiredTimeMicros_IX=" + dbLockAcquiredTimeMicros_IX + ", dbLockAcquiredTimeMicros_IS="
                + dbLockAcquiredTimeMicros_IS + ", dbLockAcquiredTimeMicros_S=" + dbLockAcquiredTimeMicros_S
                + ", globalLockAcquiredCount_X=" + globalLockAcquiredCount_X + ", globalLockAcquiredCount_IX="
                + globalLockAcquiredCount_IX + ", globalLockAcquiredCount_IS=" + globalLockAcquiredCount_IS
                + ", globalLockAcquiredCount_S=" + globalLockAcquiredCount_S + ", globalLockAcquiredWaitCount_X="
                + globalLockAcquiredWaitCount_X + ", globalLockAcquiredWaitCount_IS=" + globalLockAcquiredWaitCount_IS
                + ", globalLockAcquiredTimeMicros_X=" + globalLockAcquiredTimeMicros_X
                + ", globalLockAcquiredTimeMicros_IS=" + globalLockAcquiredTimeMicros_IS
                + ", oplogLockAcquiredCount_IX=" + oplogLockAcquiredCount_IX + "]";
    }

    /**
     * Returns the raw byte, 0 unless set; printResult prints the same value as an integer.
     */
    public byte getIsMaster() {
        return isMaster;
    }

  /**
   * Accepts any byte value; nothing here limits it to 0 or 1, and the value prints as given in
   * column 59.
   */
  public void setIsMaster(byte isMaster) {
    this.isMaster = isMaster;
  }
    public Double getPageFault() {
        return pageFault;
    }

    /**
     * Feeds column 58, stored as passed.
     */
    public void setPageFault(Double pageFault) {
        this.pageFault = pageFault;
    }
    
    /**
     * Returns null; the data line comes only from printResult(MongoDBServerModel), so
     * concatenating this result would give the text null.
     */
    @Override
    public String printResult() {
     
    return null;
    }

  /**
   * Boxes the primitive field, so it never returns null and returns 0.0 when never set.
   */
  public Double getDurCommits() {
    return durCommits;
  }

  /**
   * Unboxes into the primitive field, so a null argument throws NullPointerException here rather
   * than at print time.
   */
  public void setDurCommits(Double durCommits) {
    this.durCommits = durCommits;
  }

  public Double getMongoDBReplInsert() {
    return mongoDBReplInsert;
  }

  /**
   * Feeds column 64, the first Repl counter after durCommits.
   */
  public void setMongoDBReplInsert(Double mongoDBReplInsert) {
    this.mongoDBReplInsert = mongoDBReplInsert;
  }

  public Double getMongoDBReplQueries() {
    return mongoDBReplQueries;
  }

  public void setMongoDBReplQueries(Double mongoDBReplQueries) {
    this.mongoDBReplQueries = mongoDBReplQueries;
  }

  public Double getMongoDBReplUpdate() {
    return mongoDBReplUpdate;
  }

  public void setMongoDBReplUpdate(Double mongoDBReplUpdate) {
    this.mongoDBReplUpdate = mongoDBReplUpdate;
  }

  public Double getMongoDBReplDelete() {
    return mongoDBReplDelete;
  }

  public void setMongoDBReplDelete(Double mongoDBReplDelete) {
    this.mongoDBReplDelete = mongoDBReplDelete;
  }

  public Double getMongoDBReplCommand() {
    return mongoDBReplCommand;
  }

  /**
   * Feeds column 68.
   */
  public void setMongoDBReplCommand(Double mongoDBReplCommand) {
    this.mongoDBReplCommand = mongoDBReplCommand;
  }

  public Double getMongoDBCommandCount() {
    return mongoDBCommandCount;
  }

  /**
   * Feeds column 70, the first of the Command counters.
   */
  public void setMongoDBCommandCount(Double mongoDBCommandCount) {
    this.mongoDBCommandCount = mongoDBCommandCount;
  }

  public Double getMongoDBCommandCreateIndex() {
    return mongoDBCommandCreateIndex;
  }

  public void setMongoDBCommandCreateIndex(Double mongoDBCommandCreateIndex) {
    this.mongoDBCommandCreateIndex = mongoDBCommandCreateIndex;
  }

  public Double getMongoDBCommandDelete() {
    return mongoDBCommandDelete;
  }

  public void setMongoDBCommandDelete(Double mongoDBCommandDelete) {
    this.mongoDBCommandDelete = mongoDBCommandDelete;
  }

  public Double getMongoDBCommandEval() {
    return mongoDBCommandEval;
  }

  public void setMongoDBCommandEval(Double mongoDBCommandEval) {
    this.mongoDBCommandEval = mongoDBCommandEval;
  }

  public Double getMongoDBCommandFindAndModify() {
    return mongoDBCommandFindAndModify;
  }

  public void setMongoDBCommandFindAndModify(Double mongoDBCommandFindAndModify) {
    this.mongoDBCommandFindAndModify = mongoDBCommandFindAndModify;
  }

  public Double getMongoDBCommandInsert() {
    return mongoDBCommandInsert;
  }

  public void setMongoDBCommandInsert(Double mongoDBCommandInsert) {
    this.mongoDBCommandInsert = mongoDBCommandInsert;
  }

  public Double getMongoDBCommandUpdate() {
    return mongoDBCommandUpdate;
  }

  /**
   * Feeds column 76, the last of the Command counters.
   */
  public void setMongoDBCommandUpdate(Double mongoDBCommandUpdate) {
    this.mongoDBCommandUpdate = mongoDBCommandUpdate;
  }

  public Double getMongoDBDocumentInserted() {
    return mongoDBDocumentInserted;
  }

  /**
   * Feeds column 77, the first Document counter.
   */
  public void setMongoDBDocumentInserted(Double mongoDBDocumentInserted) {
    this.mongoDBDocumentInserted = mongoDBDocumentInserted;
  }

  public Double getMongoDBDocumentReturned() {
    return mongoDBDocumentReturned;
  }

  public void setMongoDBDocumentReturned(Double mongoDBDocumentReturned) {
    this.mongoDBDocumentReturned = mongoDBDocumentReturned;
  }

  public Double getMongoDBDocumentUpdated() {
    return mongoDBDocumentUpdated;
  }

  public void setMongoDBDocumentUpdated(Double mongoDBDocumentUpdated) {
    this.mongoDBDocumentUpdated = mongoDBDocumentUpdated;
  }

  public Double getMongoDBDocumentDeleted() {
    return mongoDBDocumentDeleted;
  }

  /**
   * Feeds column 80, the last Document counter.
   */
  public void setMongoDBDocumentDeleted(Double mongoDBDocumentDeleted) {
    this.mongoDBDocumentDeleted = mongoDBDocumentDeleted;
  }

  public Double getMongoDBGetLastErrorOpCount() {
    return mongoDBGetLastErrorOpCount;
  }

  /**
   * Feeds column 81; the time and timeout values that follow are separate columns and are never
   * combined with this count.
   */
  public void setMongoDBGetLastErrorOpCount(Double mongoDBGetLastErrorOpCount) {
    this.mongoDBGetLastErrorOpCount = mongoDBGetLastErrorOpCount;
  }

  public Double getMongoDBGetLastErrorOpTimeInMillis() {
    return mongoDBGetLastErrorOpTimeInMillis;
  }

  public void setMongoDBGetLastErrorOpTimeInMillis(
          Double mongoDBGetLastErrorOpTimeInMillis) {
    this.mongoDBGetLastErrorOpTimeInMillis = mongoDBGetLastErrorOpTimeInMillis;
  }

  public Double getMongoDBGetLastErrorOpTimeout() {
    return mongoDBGetLastErrorOpTimeout;
  }

  /**
   * Feeds column 83.
   */
  public void setMongoDBGetLastErrorOpTimeout(Double mongoDBGetLastErrorOpTimeout) {
    this.mongoDBGetLastErrorOpTimeout = mongoDBGetLastErrorOpTimeout;
  }

  public Double getMongoDBOpScannedOrder() {
    return mongoDBOpScannedOrder;
  }

  public void setMongoDBOpScannedOrder(Double mongoDBOpScannedOrder) {
    this.mongoDBOpScannedOrder = mongoDBOpScannedOrder;
  }

  public Double getMongoDBOpWriteConflict() {
    return mongoDBOpWriteConflict;
  }

  /**
   * Feeds column 85, printed as stored.
   */
  public void setMongoDBOpWriteConflict(Double mongoDBOpWriteConflict) {
    this.mongoDBOpWriteConflict = mongoDBOpWriteConflict;
  }

  public Double getMongoDBQueryExecutorScanned() {
    return mongoDBQueryExecutorScanned;
  }

  public void setMongoDBQueryExecutorScanned(Double mongoDBQueryExecutorScanned) {
    this.mongoDBQueryExecutorScanned = mongoDBQueryExecutorScanned;
  }

  public Double getMongoDBRecordMoved() {
    return mongoDBRecordMoved;
  }

  public void setMongoDBRecordMoved(Double mongoDBRecordMoved) {
    this.mongoDBRecordMoved = mongoDBRecordMoved;
  }

  public Double getMongoDBReplBatchesApplied() {
    return mongoDBReplBatchesApplied;
  }

  /**
   * Feeds column 88; its paired time value in column 89 is not divided by it anywhere here, unlike
   * the latency fields.
   */
  public void setMongoDBReplBatchesApplied(Double mongoDBReplBatchesApplied) {
    this.mongoDBReplBatchesApplied = mongoDBReplBatchesApplied;
  }

  public Double getMongoDBReplBatchesAppliedTimeMillis() {
    return mongoDBReplBatchesAppliedTimeMillis;
  }

  public void setMongoDBReplBatchesAppliedTimeMillis(
          Double mongoDBReplBatchesAppliedTimeMillis) {
    this.mongoDBReplBatchesAppliedTimeMillis = mongoDBReplBatchesAppliedTimeMillis;
  }

  public Double getMongoDBReplOplogOperationApplied() {
    return mongoDBReplOplogOperationApplied;
  }

  public void setMongoDBReplOplogOperationApplied(
          Double mongoDBReplOplogOperationApplied) {
    this.mongoDBReplOplogOperationApplied = mongoDBReplOplogOperationApplied;
  }

  public Double getMongoDBReplBufferCount() {
    return mongoDBReplBufferCount;
  }

  /**
   * Feeds column 91.
   */
  public void setMongoDBReplBufferCount(Double mongoDBReplBufferCount) {
    this.mongoDBReplBufferCount = mongoDBReplBufferCount;
  }

  public Double getMongoDBReplBufferCurrSize() {
    return mongoDBReplBufferCurrSize;
  }

  public void setMongoDBReplBufferCurrSize(Double mongoDBReplBufferCurrSize) {
    this.mongoDBReplBufferCurrSize = mongoDBReplBufferCurrSize;
  }

  public Double getMongoDBReplBufferMaxSize() {
    return mongoDBReplBufferMaxSize;
  }

  /**
   * Feeds column 93; nothing compares it with the current size in column 92.
   */
  public void setMongoDBReplBufferMaxSize(Double mongoDBReplBufferMaxSize) {
    this.mongoDBReplBufferMaxSize = mongoDBReplBufferMaxSize;
  }

  public Double getMongoDBReplNetworkRead() {
    return mongoDBReplNetworkRead;
  }

  public void setMongoDBReplNetworkRead(Double mongoDBReplNetworkRead) {
    this.mongoDBReplNetworkRead = mongoDBReplNetworkRead;
  }

  public Double getMongoDBReplNetworkGetmoreOps() {
    return mongoDBReplNetworkGetmoreOps;
  }

  /**
   * Feeds column 95; its time value in column 96 stays a separate raw column.
   */
  public void setMongoDBReplNetworkGetmoreOps(Double mongoDBReplNetworkGetmoreOps) {
    this.mongoDBReplNetworkGetmoreOps = mongoDBReplNetworkGetmoreOps;
  }

  public Double getMongoDBReplNetworkGetmoreOpsTimeInMills() {
    return mongoDBReplNetworkGetmoreOpsTimeInMills;
  }

  public void setMongoDBReplNetworkGetmoreOpsTimeInMills(
          Double mongoDBReplNetworkGetmoreOpsTimeInMills) {
    this.mongoDBReplNetworkGetmoreOpsTimeInMills = mongoDBReplNetworkGetmoreOpsTimeInMills;
  }

  public Double getMongoDBReplNetworkOps() {
    return mongoDBReplNetworkOps;
  }

  public void setMongoDBReplNetworkOps(Double mongoDBReplNetworkOps) {
    this.mongoDBReplNetworkOps = mongoDBReplNetworkOps;
  }

  public Double getMongoDBReplNetworkReadersCreated() {
    return mongoDBReplNetworkReadersCreated;
  }

  public void setMongoDBReplNetworkReadersCreated(
          Double mongoDBReplNetworkReadersCreated) {
    this.mongoDBReplNetworkReadersCreated = mongoDBReplNetworkReadersCreated;
  }

  public Double getMongoDBReplPreloadDocs() {
    return mongoDBReplPreloadDocs;
  }

  public void setMongoDBReplPreloadDocs(Double mongoDBReplPreloadDocs) {
    this.mongoDBReplPreloadDocs = mongoDBReplPreloadDocs;
  }

  public Double getMongoDBReplPreloadDocsTimeInMillis() {
    return mongoDBReplPreloadDocsTimeInMillis;
  }

  public void setMongoDBReplPreloadDocsTimeInMillis(
          Double mongoDBReplPreloadDocsTimeInMillis) {
    this.mongoDBReplPreloadDocsTimeInMillis = mongoDBReplPreloadDocsTimeInMillis;
  }

  public Double getMongoDBReplPreloadDocsIndexes() {
    return mongoDBReplPreloadDocsIndexes;
  }

  public void setMongoDBReplPreloadDocsIndexes(Double mongoDBReplPreloadDocsIndexes) {
    this.mongoDBReplPreloadDocsIndexes = mongoDBReplPreloadDocsIndexes;
  }

  public Double getMongoDBReplPreloadDocsIndexTimeInMillis() {
    return mongoDBReplPreloadDocsIndexTimeInMillis;
  }

  public void setMongoDBReplPreloadDocsIndexTimeInMillis(
          Double mongoDBReplPreloadDocsIndexTimeInMillis) {
    this.mongoDBReplPreloadDocsIndexTimeInMillis = mongoDBReplPreloadDocsIndexTimeInMillis;
  }

  public Double getMongoDBTTLDeleteDocs() {
    return mongoDBTTLDeleteDocs;
  }

  public void setMongoDBTTLDeleteDocs(Double mongoDBTTLDeleteDocs) {
    // Feeds column 103.
    this.mongoDBTTLDeleteDocs = mongoDBTTLDeleteDocs;
  }

  public Double getMongoDBTTLPasses() {
    return mongoDBTTLPasses;
  }

  public void setMongoDBTTLPasses(Double mongoDBTTLPasses) {
    // Feeds column 104, the last value before the tcmalloc block.
    this.mongoDBTTLPasses = mongoDBTTLPasses;
  }

  public Double getWTCTtotalReadTickets() {
    return WTCTtotalReadTickets;
  }

  /**
   * Assigns without this because the parameter, wTCTtotalReadTickets, differs from the field in
   * case, so the bare capitalised name refers to the field.
   */
  public void setWTCTtotalReadTickets(Double wTCTtotalReadTickets) {
    WTCTtotalReadTickets = wTCTtotalReadTickets;
  }

  public Double getWTCTtotalWriteTIckets() {
    return WTCTtotalWriteTIckets;
  }

  public void setWTCTtotalWriteTIckets(Double wTCTtotalWriteTIckets) {
    // Same pattern as the read-ticket setter: the parameter's lower-case first letter keeps it
    // distinct from the field.
    WTCTtotalWriteTIckets = wTCTtotalWriteTIckets;
  }

  public Double getWiredTigerExceedMaxInMemoryFailedEvictedPages() {
    return wiredTigerExceedMaxInMemoryFailedEvictedPages;
  }

  public void setWiredTigerExceedMaxInMemoryFailedEvictedPages(
          Double wiredTigerExceedMaxInMemoryFailedEvictedPages) {
    // Feeds column 42, the first of the WiredTiger page values.
    this.wiredTigerExceedMaxInMemoryFailedEvictedPages = wiredTigerExceedMaxInMemoryFailedEvictedPages;
  }

  public Double getWiredTigerAppThreadEvictedPages() {
    return wiredTigerAppThreadEvictedPages;
  }

  public void setWiredTigerAppThreadEvictedPages(
          Double wiredTigerAppThreadEvictedPages) {
    this.wiredTigerAppThreadEvictedPages = wiredTigerAppThreadEvictedPages;
  }

  public Double getWiredTigerExceedInMemoryEvictedPages() {
    return wiredTigerExceedInMemoryEvictedPages;
  }

  public void setWiredTigerExceedInMemoryEvictedPages(
          Double wiredTigerExceedInMemoryEvictedPages) {
    this.wiredTigerExceedInMemoryEvictedPages = wiredTigerExceedInMemoryEvictedPages;
  }

  public Double getWiredTigerInMemoryPageSplits() {
    return wiredTigerInMemoryPageSplits;
  }

  public void setWiredTigerInMemoryPageSplits(Double wiredTigerInMemoryPageSplits) {
    this.wiredTigerInMemoryPageSplits = wiredTigerInMemoryPageSplits;
  }

  public Double getWiredTigerMaxEvictionPageSize() {
    return wiredTigerMaxEvictionPageSize;
  }

  public void setWiredTigerMaxEvictionPageSize(Double wiredTigerMaxEvictionPageSize) {
    // Feeds column 47; stored as passed, unlike the cache-size setters.
    this.wiredTigerMaxEvictionPageSize = wiredTigerMaxEvictionPageSize;
  }

  public Double getWiredTigerPagesHeldInCache() {
    return wiredTigerPagesHeldInCache;
  }

  public void setWiredTigerPagesHeldInCache(Double wiredTigerPagesHeldInCache) {
    // Feeds column 43, printed between the failed-eviction and app-thread eviction values.
    this.wiredTigerPagesHeldInCache = wiredTigerPagesHeldInCache;
  }

  public Double getTcmallocGenericAllocatedSize() {
    return tcmallocGenericAllocatedSize;
  }

  public void setTcmallocGenericAllocatedSize(Double tcmallocGenericAllocatedSize) {
    // Feeds column 105, the first tcmalloc value; no unit conversion is applied.
    this.tcmallocGenericAllocatedSize = tcmallocGenericAllocatedSize;
  }

  public Double getTcmallocGenericReservedHeapSize() {
    return tcmallocGenericReservedHeapSize;
  }

  public void setTcmallocGenericReservedHeapSize(
          Double tcmallocGenericReservedHeapSize) {
    this.tcmallocGenericReservedHeapSize = tcmallocGenericReservedHeapSize;
  }

  public Double getTcmallocFreePageHeapSize() {
    return tcmallocFreePageHeapSize;
  }

  public void setTcmallocFreePageHeapSize(Double tcmallocFreePageHeapSize) {
    this.tcmallocFreePageHeapSize = tcmallocFreePageHeapSize;
  }

  public Double getTcmallocUnMappedFreePageHeapSize() {
    return tcmallocUnMappedFreePageHeapSize;
  }

  public void setTcmallocUnMappedFreePageHeapSize(
          Double tcmallocUnMappedFreePageHeapSize) {
    this.tcmallocUnMappedFreePageHeapSize = tcmallocUnMappedFreePageHeapSize;
  }

  public Double getTcmallocMaxThreadCacheSize() {
    return tcmallocMaxThreadCacheSize;
  }

  public void setTcmallocMaxThreadCacheSize(Double tcmallocMaxThreadCacheSize) {
    this.tcmallocMaxThreadCacheSize = tcmallocMaxThreadCacheSize;
  }

  public Double getTcmallocFreeThreadCacheSize() {
    return tcmallocFreeThreadCacheSize;
  }

  public void setTcmallocFreeThreadCacheSize(Double tcmallocFreeThreadCacheSize) {
    this.tcmallocFreeThreadCacheSize = tcmallocFreeThreadCacheSize;
  }

  public Double getTcmallocCurrThreadCacheSize() {
    return tcmallocCurrThreadCacheSize;
  }

  public void setTcmallocCurrThreadCacheSize(Double tcmallocCurrThreadCacheSize) {
    this.tcmallocCurrThreadCacheSize = tcmallocCurrThreadCacheSize;
  }

  public Double getTcmallocCentralFreeCacheSize() {
    return tcmallocCentralFreeCacheSize;
  }

  public void setTcmallocCentralFreeCacheSize(Double tcmallocCentralFreeCacheSize) {
    this.tcmallocCentralFreeCacheSize = tcmallocCentralFreeCacheSize;
  }

  public Double getTcmallocTransferFreeCacheSize() {
    return tcmallocTransferFreeCacheSize;
  }

  public void setTcmallocTransferFreeCacheSize(
          Double tcmallocTransferFreeCacheSize) {
    this.tcmallocTransferFreeCacheSize = tcmallocTransferFreeCacheSize;
  }

  public Double getTcmallocAggressiveMemoryDecommit() {
    return tcmallocAggressiveMemoryDecommit;
  }

  public void setTcmallocAggressiveMemoryDecommit(
          Double tcmallocAggressiveMemoryDecommit) {
    // Feeds column 114, the last tcmalloc value.
    this.tcmallocAggressiveMemoryDecommit = tcmallocAggressiveMemoryDecommit;
  }

  public Double getCollectionLockAcquiredCount_IX() {
    return collectionLockAcquiredCount_IX;
  }

  public void setCollectionLockAcquiredCount_IX(
          Double collectionLockAcquiredCount_IX) {
    // Feeds column 115, the first lock counter.
    this.collectionLockAcquiredCount_IX = collectionLockAcquiredCount_IX;
  }

  public Double getCollectionLockAcquiredCount_IS() {
    return collectionLockAcquiredCount_IS;
  }

  public void setCollectionLockAcquiredCount_IS(
          Double collectionLockAcquiredCount_IS) {
    this.collectionLockAcquiredCount_IS = collectionLockAcquiredCount_IS;
  }

  public Double getDbLockAcquiredCount_X() {
    return dbLockAcquiredCount_X;
  }

  public void setDbLockAcquiredCount_X(Double dbLockAcquiredCount_X) {
    // Feeds column 117, the first of the database lock columns.
    this.dbLockAcquiredCount_X = dbLockAcquiredCount_X;
  }

  public Double getDbLockAcquiredCount_IX() {
    return dbLockAcquiredCount_IX;
  }

  public void setDbLockAcquiredCount_IX(Double dbLockAcquiredCount_IX) {
    this.dbLockAcquiredCount_IX = dbLockAcquiredCount_IX;
  }

  public Double getDbLockAcquiredCount_IS() {
    return dbLockAcquiredCount_IS;
  }

  public void setDbLockAcquiredCount_IS(Double dbLockAcquiredCount_IS) {
    this.dbLockAcquiredCount_IS = dbLockAcquiredCount_IS;
  }

  public Double getDbLockAcquiredCount_S() {
    return dbLockAcquiredCount_S;
  }

  public void setDbLockAcquiredCount_S(Double dbLockAcquiredCount_S) {
    this.dbLockAcquiredCount_S = dbLockAcquiredCount_S;
  }

  public Double getDbLockAcquiredWaitCount_X() {
    return dbLockAcquiredWaitCount_X;
  }

  public void setDbLockAcquiredWaitCount_X(Double dbLockAcquiredWaitCount_X) {
    this.dbLockAcquiredWaitCount_X = dbLockAcquiredWaitCount_X;
  }

  public Double getDbLockAcquiredWaitCount_IX() {
    return dbLockAcquiredWaitCount_IX;
  }

  public void setDbLockAcquiredWaitCount_IX(Double dbLockAcquiredWaitCount_IX) {
    this.dbLockAcquiredWaitCount_IX = dbLockAcquiredWaitCount_IX;
  }

  public Double getDbLockAcquiredWaitCount_IS() {
    return dbLockAcquiredWaitCount_IS;
  }

  public void setDbLockAcquiredWaitCount_IS(Double dbLockAcquiredWaitCount_IS) {
    this.dbLockAcquiredWaitCount_IS = dbLockAcquiredWaitCount_IS;
  }

  public Double getDbLockAcquiredWaitCount_S() {
    return dbLockAcquiredWaitCount_S;
  }

  public void setDbLockAcquiredWaitCount_S(Double dbLockAcquiredWaitCount_S) {
    this.dbLockAcquiredWaitCount_S = dbLockAcquiredWaitCount_S;
  }

  public Double getDbLockAcquiredTimeMicros_X() {
    return dbLockAcquiredTimeMicros_X;
  }

  public void setDbLockAcquiredTimeMicros_X(Double dbLockAcquiredTimeMicros_X) {
    // Feeds column 125, the first database time value.
    this.dbLockAcquiredTimeMicros_X = dbLockAcquiredTimeMicros_X;
  }

  public Double getDbLockAcquiredTimeMicros_IX() {
    return dbLockAcquiredTimeMicros_IX;
  }

  public void setDbLockAcquiredTimeMicros_IX(Double dbLockAcquiredTimeMicros_IX) {
    this.dbLockAcquiredTimeMicros_IX = dbLockAcquiredTimeMicros_IX;
  }

  public Double getDbLockAcquiredTimeMicros_IS() {
    return dbLockAcquiredTimeMicros_IS;
  }

  public void setDbLockAcquiredTimeMicros_IS(Double dbLockAcquiredTimeMicros_IS) {
    this.dbLockAcquiredTimeMicros_IS = dbLockAcquiredTimeMicros_IS;
  }

  public Double getDbLockAcquiredTimeMicros_S() {
    return dbLockAcquiredTimeMicros_S;
  }

  public void setDbLockAcquiredTimeMicros_S(Double dbLockAcquiredTimeMicros_S) {
    this.dbLockAcquiredTimeMicros_S = dbLockAcquiredTimeMicros_S;
  }

  public Double getGlobalLockAcquiredCount_X() {
    return globalLockAcquiredCount_X;
  }

  public void setGlobalLockAcquiredCount_X(Double globalLockAcquiredCount_X) {
    // Feeds column 129, the first global lock column.
    this.globalLockAcquiredCount_X = globalLockAcquiredCount_X;
  }

  public Double getGlobalLockAcquiredCount_IX() {
    return globalLockAcquiredCount_IX;
  }

  public void setGlobalLockAcquiredCount_IX(Double globalLockAcquiredCount_IX) {
    this.globalLockAcquiredCount_IX = globalLockAcquiredCount_IX;
  }

  public Double getGlobalLockAcquiredCount_IS() {
    return globalLockAcquiredCount_IS;
  }

  public void setGlobalLockAcquiredCount_IS(Double globalLockAcquiredCount_IS) {
    this.globalLockAcquiredCount_IS = globalLockAcquiredCount_IS;
  }

  public Double getGlobalLockAcquiredCount_S() {
    return globalLockAcquiredCount_S;
  }

  public void setGlobalLockAcquiredCount_S(Double globalLockAcquiredCount_S) {
    this.globalLockAcquiredCount_S = globalLockAcquiredCount_S;
  }

  public Double getGlobalLockAcquiredWaitCount_X() {
    return globalLockAcquiredWaitCount_X;
  }

  public void setGlobalLockAcquiredWaitCount_X(
          Double globalLockAcquiredWaitCount_X) {
    this.globalLockAcquiredWaitCount_X = globalLockAcquiredWaitCount_X;
  }

  public Double getGlobalLockAcquiredWaitCount_IS() {
    return globalLockAcquiredWaitCount_IS;
  }

  public void setGlobalLockAcquiredWaitCount_IS(
          Double globalLockAcquiredWaitCount_IS) {
    this.globalLockAcquiredWaitCount_IS = globalLockAcquiredWaitCount_IS;
  }

  public Double getGlobalLockAcquiredTimeMicros_X() {
    return globalLockAcquiredTimeMicros_X;
  }

  public void setGlobalLockAcquiredTimeMicros_X(
          Double globalLockAcquiredTimeMicros_X) {
    // Feeds column 135.
    this.globalLockAcquiredTimeMicros_X = globalLockAcquiredTimeMicros_X;
  }

  public Double getGlobalLockAcquiredTimeMicros_IS() {
    return globalLockAcquiredTimeMicros_IS;
  }

  public void setGlobalLockAcquiredTimeMicros_IS(
          Double globalLockAcquiredTimeMicros_IS) {
    this.globalLockAcquiredTimeMicros_IS = globalLockAcquiredTimeMicros_IS;
  }

  public Double getOplogLockAcquiredCount_IX() {
    return oplogLockAcquiredCount_IX;
  }

  public void setOplogLockAcquiredCount_IX(Double oplogLockAcquiredCount_IX) {
    // Feeds column 137, the last value printResult writes, with no separator after it.
    this.oplogLockAcquiredCount_IX = oplogLockAcquiredCount_IX;
  }
   
}
