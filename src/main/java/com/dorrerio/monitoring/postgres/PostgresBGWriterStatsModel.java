package com.dorrerio.monitoring.postgres;

import com.dorrerio.monitoring.common.Model;

/**
 * The background writer's counters of pg_stat_bgwriter, in the order of BGWRITERMETRICS.
 */
public class PostgresBGWriterStatsModel implements Model {

  private double checkpoints_timed = 0;
  private double checkpoints_req = 0;
  private double buffers_checkpoint = 0;
  private double buffers_clean = 0;
  private double maxwritten_clean = 0;
  private double buffers_backend = 0;
  private double buffers_alloc = 0;

  public void setCheckpoints_timed(double checkpoints_timed) {
    this.checkpoints_timed = checkpoints_timed;
  }

  public void setCheckpoints_req(double checkpoints_req) {
    this.checkpoints_req = checkpoints_req;
  }

  public void setBuffers_checkpoint(double buffers_checkpoint) {
    this.buffers_checkpoint = buffers_checkpoint;
  }

  public void setBuffers_clean(double buffers_clean) {
    this.buffers_clean = buffers_clean;
  }

  public void setMaxwritten_clean(double maxwritten_clean) {
    this.maxwritten_clean = maxwritten_clean;
  }

  public void setBuffers_backend(double buffers_backend) {
    this.buffers_backend = buffers_backend;
  }

  public void setBuffers_alloc(double buffers_alloc) {
    this.buffers_alloc = buffers_alloc;
  }

  @Override
  public String printResult() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(checkpoints_timed).append(separator);
    buffer.append(checkpoints_req).append(separator);
    buffer.append(buffers_checkpoint).append(separator);
    buffer.append(buffers_clean).append(separator);
    buffer.append(maxwritten_clean).append(separator);
    buffer.append(buffers_backend).append(separator);
    buffer.append(buffers_alloc);
    return buffer.toString();
  }
}
