/*
 * Carries the same six thread pool values as SystemThreadPoolModel, with the same printResult and
 * toString layout. A consumer that reads columns by position therefore sees the same order for
 * both. All fields start at zero until their setters are called.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;

/**
 * Model class used to map with jboss work manager thread pool mbean
 *
 */

public class WorkManagerThreadPool implements Model{

    private long keepAliveTime = 0;
    private int maxPoolSize = 0;
    private int maxQueueSize = 0;
    private int minPoolSize = 0;
    private int poolNumber = 0;
    private int queueSize = 0;

    @Override
    public String printResult() {
        // The output is plain concatenation with one space between values, in the order
        // keepAliveTime, maxPoolSize, maxQueueSize, minPoolSize, poolNumber, queueSize. No value
        // is formatted or scaled.
        return this.keepAliveTime + " " + this.maxPoolSize + " " + this.maxQueueSize + " " + this.minPoolSize + " " + this.poolNumber + " " + this.queueSize;
    }

    public String toString(){
        // This is a labelled form of the same six values, not meant to be parsed by position like
        // printResult.
        return "keepAliveTime = " + keepAliveTime + " ,maxPoolSize = " + maxPoolSize+ " ,maxQueueSize = " + maxQueueSize + " ,minPoolSize = " + minPoolSize
                + " ,poolNumber = " + poolNumber + " ,queueSize = " + queueSize ;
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
