package com.dorrerio.monitoring.postgres;

import com.dorrerio.monitoring.common.Model;

/**
 * The block I/O of one schema of a database, summed over pg_statio_all_tables. printResult gives the
 * values in the order of IOMETRICES after schemaname.
 */
public class PostgresIOActivityStatsModel implements Model {

  private String schemaName = null;
  private String dbName = null;
  private double heap_blks_read = 0;
  private double heap_blks_hit = 0;
  private double idx_blks_read = 0;
  private double idx_blks_hit = 0;
  private double toast_blks_read = 0;
  private double toast_blks_hit = 0;
  private double tidx_blks_read = 0;
  private double tidx_blks_hit = 0;

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public String getDbName() {
    return dbName;
  }

  public void setDbName(String dbName) {
    this.dbName = dbName;
  }

  public void setHeap_blks_read(double heap_blks_read) {
    this.heap_blks_read = heap_blks_read;
  }

  public void setHeap_blks_hit(double heap_blks_hit) {
    this.heap_blks_hit = heap_blks_hit;
  }

  public void setIdx_blks_read(double idx_blks_read) {
    this.idx_blks_read = idx_blks_read;
  }

  public void setIdx_blks_hit(double idx_blks_hit) {
    this.idx_blks_hit = idx_blks_hit;
  }

  public void setToast_blks_read(double toast_blks_read) {
    this.toast_blks_read = toast_blks_read;
  }

  public void setToast_blks_hit(double toast_blks_hit) {
    this.toast_blks_hit = toast_blks_hit;
  }

  public void setTidx_blks_read(double tidx_blks_read) {
    this.tidx_blks_read = tidx_blks_read;
  }

  public void setTidx_blks_hit(double tidx_blks_hit) {
    this.tidx_blks_hit = tidx_blks_hit;
  }

  @Override
  public String printResult() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(heap_blks_read).append(separator);
    buffer.append(heap_blks_hit).append(separator);
    buffer.append(idx_blks_read).append(separator);
    buffer.append(idx_blks_hit).append(separator);
    buffer.append(toast_blks_read).append(separator);
    buffer.append(toast_blks_hit).append(separator);
    buffer.append(tidx_blks_read).append(separator);
    buffer.append(tidx_blks_hit);
    return buffer.toString();
  }
}
