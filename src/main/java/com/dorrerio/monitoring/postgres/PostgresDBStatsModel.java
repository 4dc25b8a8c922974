package com.dorrerio.monitoring.postgres;

import com.dorrerio.monitoring.common.Model;

/**
 * One database of pg_stat_database, with its connection count from pg_stat_activity. printResult
 * gives the values in the order of DBMETRICES after datname, then the connection count.
 */
public class PostgresDBStatsModel implements Model {

  private String datname = null;
  private double numbackends = 0;
  private double xact_commit = 0;
  private double xact_rollback = 0;
  private double blks_read = 0;
  private double blks_hit = 0;
  private double tup_returned = 0;
  private double tup_fetched = 0;
  private double tup_inserted = 0;
  private double tup_updated = 0;
  private double tup_deleted = 0;
  private double count = 0;

  public String getDatname() {
    return datname;
  }

  public void setDatname(String datname) {
    this.datname = datname;
  }

  public void setNumbackends(double numbackends) {
    this.numbackends = numbackends;
  }

  public void setXact_commit(double xact_commit) {
    this.xact_commit = xact_commit;
  }

  public void setXact_rollback(double xact_rollback) {
    this.xact_rollback = xact_rollback;
  }

  public void setBlks_read(double blks_read) {
    this.blks_read = blks_read;
  }

  public void setBlks_hit(double blks_hit) {
    this.blks_hit = blks_hit;
  }

  public void setTup_returned(double tup_returned) {
    this.tup_returned = tup_returned;
  }

  public void setTup_fetched(double tup_fetched) {
    this.tup_fetched = tup_fetched;
  }

  public void setTup_inserted(double tup_inserted) {
    this.tup_inserted = tup_inserted;
  }

  public void setTup_updated(double tup_updated) {
    this.tup_updated = tup_updated;
  }

  public void setTup_deleted(double tup_deleted) {
    this.tup_deleted = tup_deleted;
  }

  public void setCount(double count) {
    this.count = count;
  }

  @Override
  public String printResult() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(numbackends).append(separator);
    buffer.append(xact_commit).append(separator);
    buffer.append(xact_rollback).append(separator);
    buffer.append(blks_read).append(separator);
    buffer.append(blks_hit).append(separator);
    buffer.append(tup_returned).append(separator);
    buffer.append(tup_fetched).append(separator);
    buffer.append(tup_inserted).append(separator);
    buffer.append(tup_updated).append(separator);
    buffer.append(tup_deleted).append(separator);
    buffer.append(count);
    return buffer.toString();
  }
}
