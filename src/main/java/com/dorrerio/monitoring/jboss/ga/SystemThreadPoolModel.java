/*
 * Holds the six thread pool attributes that SystemThreadPoolDataReader copies in for the
 * ThreadPool service MBean. printResult renders them as one space-separated line. Fields the
 * reader never sets keep their zero defaults.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;

/**
 * Model class used to map with jboss system thread pool mbean
 *
 */
public class SystemThreadPoolModel implements Model{

    private long keepAliveTime = 0;
    private int maxPoolSize = 0;
    private int maxQueueSize = 0;
    /**
     * When the MBean reports Integer.MAX_VALUE, the reader passes 0 instead, so this field never
     * holds that sentinel from the reader.
     */
    private int minPoolSize = 0;
    private int poolNumber = 0;
    private int queueSize = 0;

    @Override
    public String printResult() {
        // Values are concatenated with no number formatting, in this fixed order. For example,
        // keepAliveTime 60000, maxPoolSize 10, maxQueueSize 1024, minPoolSize 0, poolNumber 1 and
        // queueSize 0 give "60000 10 1024 0 1 0".
        return this.keepAliveTime + " " + this.maxPoolSize + " " + this.maxQueueSize + " " + this.minPoolSize + " " + this.poolNumber + " " + this.queueSize;
    }

    public String toString(){
        return "keepAliveTime = " + keepAliveTime + " ,maxPoolSize = " + maxPoolSize+ " ,maxQueueSize = " + maxQueueSize + " ,minPoolSize = " + minPoolSize +
                " ,poolNumber = " + poolNumber + " ,queueSize = " + queueSize ;
    }

    public long getKeepAliveTime() {
        return keepAliveTime;
    }

    public void setKeepAliveTime(long keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public void setMaxQueueSize(int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }

    public int getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(int minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public int getPoolNumber() {
        return poolNumber;
    }

    public void setPoolNumber(int poolNumber) {
        this.poolNumber = poolNumber;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }
}
