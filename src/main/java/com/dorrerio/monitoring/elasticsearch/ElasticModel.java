package com.dorrerio.monitoring.elasticsearch;

/**
 * The stats of one node or index, as the "_stats" and "_nodes/stats" answers give them: document,
 * operation and time counters since start (times in ms), and memory sizes in MB (the id cache and
 * index writer memory in KB). ElasticSampleStatsModel turns two samples into the printed line.
 * A missing counter (null) is kept as 0.
 */
public class ElasticModel
{
  private long totalDocuments = 0;
  private long deleteDocuments = 0;
  private long totalIndexOpr = 0;
  private long totalIndexTime = 0;
  private long totalDeleteOpr = 0;
  private long totalDeleteTime = 0;
  private long totalGets = 0;
  private long totalGetsTime = 0;
  private long totalSuccGets = 0;
  private long totalSuccGetsTime = 0;
  private long totalGetMisses = 0;
  private long totalGetMissesTime = 0;
  private long activeSearchCount = 0;
  private long totalExecutedQuery = 0;
  private long totalQueryTime = 0;
  private long totalFetchOpr = 0;
  private long totalFetchOprTime = 0;
  private long totalCompleteMerges = 0;
  private long totalMergesTime = 0;
  private long totalMergeDocs = 0;
  private long refreshCount = 0;
  private long totalRefreshTime = 0;
  private long flushCount = 0;
  private long totalFlushTime = 0;
  private long warmerCount = 0;
  private long totalWarmerTime = 0;
  private long evictedFilters = 0;
  private long evictedFieldDataCount = 0;
  private long totalPercolate = 0;
  private long totalPercolationTime = 0;
  private long percolationQueryCount = 0;
  private long segmentCount = 0;
  private long transLogOprCount = 0;
  private long evictedQueryCache = 0;
  private long queryCacheHits = 0;
  private long queryCacheMisses = 0;
  private double usedMemory = 0;
  private double throttleTime = 0;
  private double totalMergsDocsSize = 0;
  private double filterCacheSize = 0;
  private double usedIDCacheMemory = 0;
  private double fieldDataSize = 0;
  private double usedMemPercolations = 0;
  private double segmentMemoryUsed = 0;
  private double indexWriterMemoryUsed = 0;
  private double transLogSize = 0;
  private double usedQueryCacheMemory = 0;

  public long getTotalDocuments()
  {
    return totalDocuments;
  }

  public void setTotalDocuments(Long totalDocuments)
  {
    this.totalDocuments = (totalDocuments == null) ? 0 : totalDocuments;
  }

  public long getDeleteDocuments()
  {
    return deleteDocuments;
  }

  public void setDeleteDocuments(Long deleteDocuments)
  {
    this.deleteDocuments = (deleteDocuments == null) ? 0 : deleteDocuments;
  }

  public long getTotalIndexOpr()
  {
    return totalIndexOpr;
  }

  public void setTotalIndexOpr(Long totalIndexOpr)
  {
    this.totalIndexOpr = (totalIndexOpr == null) ? 0 : totalIndexOpr;
  }

  public long getTotalIndexTime()
  {
    return totalIndexTime;
  }

  public void setTotalIndexTime(Long totalIndexTime)
  {
    this.totalIndexTime = (totalIndexTime == null) ? 0 : totalIndexTime;
  }

  public long getTotalDeleteOpr()
  {
    return totalDeleteOpr;
  }

  public void setTotalDeleteOpr(Long totalDeleteOpr)
  {
    this.totalDeleteOpr = (totalDeleteOpr == null) ? 0 : totalDeleteOpr;
  }

  public long getTotalDeleteTime()
  {
    return totalDeleteTime;
  }

  public void setTotalDeleteTime(Long totalDeleteTime)
  {
    this.totalDeleteTime = (totalDeleteTime == null) ? 0 : totalDeleteTime;
  }

  public long getTotalGets()
  {
    return totalGets;
  }

  public void setTotalGets(Long totalGets)
  {
    this.totalGets = (totalGets == null) ? 0 : totalGets;
  }

  public long getTotalGetsTime()
  {
    return totalGetsTime;
  }

  public void setTotalGetsTime(Long totalGetsTime)
  {
    this.totalGetsTime = (totalGetsTime == null) ? 0 : totalGetsTime;
  }

  public long getTotalSuccGets()
  {
    return totalSuccGets;
  }

  public void setTotalSuccGets(Long totalSuccGets)
  {
    this.totalSuccGets = (totalSuccGets == null) ? 0 : totalSuccGets;
  }

  public long getTotalSuccGetsTime()
  {
    return totalSuccGetsTime;
  }

  public void setTotalSuccGetsTime(Long totalSuccGetsTime)
  {
    this.totalSuccGetsTime = (totalSuccGetsTime == null) ? 0 : totalSuccGetsTime;
  }

  public long getTotalGetMisses()
  {
    return totalGetMisses;
  }

  public void setTotalGetMisses(Long totalGetMisses)
  {
    this.totalGetMisses = (totalGetMisses == null) ? 0 : totalGetMisses;
  }

  public long getTotalGetMissesTime()
  {
    return totalGetMissesTime;
  }

  public void setTotalGetMissesTime(Long totalGetMissesTime)
  {
    this.totalGetMissesTime = (totalGetMissesTime == null) ? 0 : totalGetMissesTime;
  }

  public long getActiveSearchCount()
  {
    return activeSearchCount;
  }

  public void setActiveSearchCount(Long activeSearchCount)
  {
    this.activeSearchCount = (activeSearchCount == null) ? 0 : activeSearchCount;
  }

  public long getTotalExecutedQuery()
  {
    return totalExecutedQuery;
  }

  public void setTotalExecutedQuery(Long totalExecutedQuery)
  {
    this.totalExecutedQuery = (totalExecutedQuery == null) ? 0 : totalExecutedQuery;
  }

  public long getTotalQueryTime()
  {
    return totalQueryTime;
  }

  public void setTotalQueryTime(Long totalQueryTime)
  {
    this.totalQueryTime = (totalQueryTime == null) ? 0 : totalQueryTime;
  }

  public long getTotalFetchOpr()
  {
    return totalFetchOpr;
  }

  public void setTotalFetchOpr(Long totalFetchOpr)
  {
    this.totalFetchOpr = (totalFetchOpr == null) ? 0 : totalFetchOpr;
  }

  public long getTotalFetchOprTime()
  {
    return totalFetchOprTime;
  }

  public void setTotalFetchOprTime(Long totalFetchOprTime)
  {
    this.totalFetchOprTime = (totalFetchOprTime == null) ? 0 : totalFetchOprTime;
  }

  public long getTotalCompleteMerges()
  {
    return totalCompleteMerges;
  }

  public void setTotalCompleteMerges(Long totalCompleteMerges)
  {
    this.totalCompleteMerges = (totalCompleteMerges == null) ? 0 : totalCompleteMerges;
  }

  public long getTotalMergesTime()
  {
    return totalMergesTime;
  }

  public void setTotalMergesTime(Long totalMergesTime)
  {
    this.totalMergesTime = (totalMergesTime == null) ? 0 : totalMergesTime;
  }

  public long getTotalMergeDocs()
  {
    return totalMergeDocs;
  }

  public void setTotalMergeDocs(Long totalMergeDocs)
  {
    this.totalMergeDocs = (totalMergeDocs == null) ? 0 : totalMergeDocs;
  }

  public long getRefreshCount()
  {
    return refreshCount;
  }

  public void setRefreshCount(Long refreshCount)
  {
    this.refreshCount = (refreshCount == null) ? 0 : refreshCount;
  }

  public long getTotalRefreshTime()
  {
    return totalRefreshTime;
  }

  public void setTotalRefreshTime(Long totalRefreshTime)
  {
    this.totalRefreshTime = (totalRefreshTime == null) ? 0 : totalRefreshTime;
  }

  public long getFlushCount()
  {
    return flushCount;
  }

  public void setFlushCount(Long flushCount)
  {
    this.flushCount = (flushCount == null) ? 0 : flushCount;
  }

  public long getTotalFlushTime()
  {
    return totalFlushTime;
  }

  public void setTotalFlushTime(Long totalFlushTime)
  {
    this.totalFlushTime = (totalFlushTime == null) ? 0 : totalFlushTime;
  }

  public long getWarmerCount()
  {
    return warmerCount;
  }

  public void setWarmerCount(Long warmerCount)
  {
    this.warmerCount = (warmerCount == null) ? 0 : warmerCount;
  }

  public long getTotalWarmerTime()
  {
    return totalWarmerTime;
  }

  public void setTotalWarmerTime(Long totalWarmerTime)
  {
    this.totalWarmerTime = (totalWarmerTime == null) ? 0 : totalWarmerTime;
  }

  public long getEvictedFilters()
  {
    return evictedFilters;
  }

  public void setEvictedFilters(Long evictedFilters)
  {
    this.evictedFilters = (evictedFilters == null) ? 0 : evictedFilters;
  }

  public long getEvictedFieldDataCount()
  {
    return evictedFieldDataCount;
  }

  public void setEvictedFieldDataCount(Long evictedFieldDataCount)
  {
    this.evictedFieldDataCount = (evictedFieldDataCount == null) ? 0 : evictedFieldDataCount;
  }

  public long getTotalPercolate()
  {
    return totalPercolate;
  }

  public void setTotalPercolate(Long totalPercolate)
  {
    this.totalPercolate = (totalPercolate == null) ? 0 : totalPercolate;
  }

  public long getTotalPercolationTime()
  {
    return totalPercolationTime;
  }

  public void setTotalPercolationTime(Long totalPercolationTime)
  {
    this.totalPercolationTime = (totalPercolationTime == null) ? 0 : totalPercolationTime;
  }

  public long getPercolationQueryCount()
  {
    return percolationQueryCount;
  }

  public void setPercolationQueryCount(Long percolationQueryCount)
  {
    this.percolationQueryCount = (percolationQueryCount == null) ? 0 : percolationQueryCount;
  }

  public long getSegmentCount()
  {
    return segmentCount;
  }

  public void setSegmentCount(Long segmentCount)
  {
    this.segmentCount = (segmentCount == null) ? 0 : segmentCount;
  }

  public long getTransLogOprCount()
  {
    return transLogOprCount;
  }

  public void setTransLogOprCount(Long transLogOprCount)
  {
    this.transLogOprCount = (transLogOprCount == null) ? 0 : transLogOprCount;
  }

  public long getEvictedQueryCache()
  {
    return evictedQueryCache;
  }

  public void setEvictedQueryCache(Long evictedQueryCache)
  {
    this.evictedQueryCache = (evictedQueryCache == null) ? 0 : evictedQueryCache;
  }

  public long getQueryCacheHits()
  {
    return queryCacheHits;
  }

  public void setQueryCacheHits(Long queryCacheHits)
  {
    this.queryCacheHits = (queryCacheHits == null) ? 0 : queryCacheHits;
  }

  public long getQueryCacheMisses()
  {
    return queryCacheMisses;
  }

  public void setQueryCacheMisses(Long queryCacheMisses)
  {
    this.queryCacheMisses = (queryCacheMisses == null) ? 0 : queryCacheMisses;
  }

  public double getUsedMemory()
  {
    return usedMemory;
  }

  public void setUsedMemory(double usedMemory)
  {
    this.usedMemory = usedMemory;
  }

  public double getThrottleTime()
  {
    return throttleTime;
  }

  public void setThrottleTime(double throttleTime)
  {
    this.throttleTime = throttleTime;
  }

  public void setTotalMergsDocsSize(double totalMergsDocsSize)
  {
    this.totalMergsDocsSize = totalMergsDocsSize;
  }

  public double getFilterCacheSize()
  {
    return filterCacheSize;
  }

  public void setFilterCacheSize(double filterCacheSize)
  {
    this.filterCacheSize = filterCacheSize;
  }

  public double getUsedIDCacheMemory()
  {
    return usedIDCacheMemory;
  }

  public void setUsedIDCacheMemory(double usedIDCacheMemory)
  {
    this.usedIDCacheMemory = usedIDCacheMemory;
  }

  public double getFieldDataSize()
  {
    return fieldDataSize;
  }

  public void setFieldDataSize(double fieldDataSize)
  {
    this.fieldDataSize = fieldDataSize;
  }

  public double getUsedMemPercolations()
  {
    return usedMemPercolations;
  }

  public void setUsedMemPercolations(double usedMemPercolations)
  {
    this.usedMemPercolations = usedMemPercolations;
  }

  public double getSegmentMemoryUsed()
  {
    return segmentMemoryUsed;
  }

  public void setSegmentMemoryUsed(double segmentMemoryUsed)
  {
    this.segmentMemoryUsed = segmentMemoryUsed;
  }

  public double getIndexWriterMemoryUsed()
  {
    return indexWriterMemoryUsed;
  }

  public void setIndexWriterMemoryUsed(double indexWriterMemoryUsed)
  {
    this.indexWriterMemoryUsed = indexWriterMemoryUsed;
  }

  public double getTransLogSize()
  {
    return transLogSize;
  }

  public void setTransLogSize(double transLogSize)
  {
    this.transLogSize = transLogSize;
  }

  public double getUsedQueryCacheMemory()
  {
    return usedQueryCacheMemory;
  }

  public void setUsedQueryCacheMemory(double usedQueryCacheMemory)
  {
    this.usedQueryCacheMemory = usedQueryCacheMemory;
  }

  @Override
  public String toString()
  {
    return "ElasticModel [totalDocuments=" + totalDocuments + ", deleteDocuments=" + deleteDocuments
        + ", totalIndexOpr=" + totalIndexOpr + ", totalIndexTime=" + totalIndexTime + ", totalDeleteOpr="
        + totalDeleteOpr + ", totalDeleteTime=" + totalDeleteTime + ", totalGets=" + totalGets
        + ", totalGetsTime=" + totalGetsTime + ", totalSuccGets=" + totalSuccGets + ", totalSuccGetsTime="
        + totalSuccGetsTime + ", totalGetMisses=" + totalGetMisses + ", totalGetMissesTime="
        + totalGetMissesTime + ", activeSearchCount=" + activeSearchCount + ", totalExecutedQuery="
        + totalExecutedQuery + ", totalQueryTime=" + totalQueryTime + ", totalFetchOpr=" + totalFetchOpr
        + ", totalFetchOprTime=" + totalFetchOprTime + ", totalCompleteMerges=" + totalCompleteMerges
        + ", totalMergesTime=" + totalMergesTime + ", totalMergeDocs=" + totalMergeDocs + ", refreshCount="
        + refreshCount + ", totalRefreshTime=" + totalRefreshTime + ", flushCount=" + flushCount
        + ", totalFlushTime=" + totalFlushTime + ", warmerCount=" + warmerCount + ", totalWarmerTime="
        + totalWarmerTime + ", evictedFilters=" + evictedFilters + ", evictedFieldDataCount="
        + evictedFieldDataCount + ", totalPercolate=" + totalPercolate + ", totalPercolationTime="
        + totalPercolationTime + ", percolationQueryCount=" + percolationQueryCount + ", segmentCount="
        + segmentCount + ", transLogOprCount=" + transLogOprCount + ", evictedQueryCache=" + evictedQueryCache
        + ", queryCacheHits=" + queryCacheHits + ", queryCacheMisses=" + queryCacheMisses + ", usedMemory="
        + usedMemory + ", throttleTime=" + throttleTime + ", totalMergsDocsSize=" + totalMergsDocsSize
        + ", filterCacheSize=" + filterCacheSize + ", usedIDCacheMemory=" + usedIDCacheMemory
        + ", fieldDataSize=" + fieldDataSize + ", usedMemPercolations=" + usedMemPercolations
        + ", segmentMemoryUsed=" + segmentMemoryUsed + ", indexWriterMemoryUsed=" + indexWriterMemoryUsed
        + ", transLogSize=" + transLogSize + ", usedQueryCacheMemory=" + usedQueryCacheMemory + "]";
  }
}
