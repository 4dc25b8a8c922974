/*
 * Holds six integer figures for one thread pool, filled through setters by
 * JbossThreadPoolDataReader as it matches MBean attributes. printResult renders them as a
 * positional line, and toString renders them as labelled text. Fields not set stay 0.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JbossThreadPoolModel implements Model {

    private int maxThreads = 0;
    private int acceptorThreadCount= 0;
    private int currentThreadCount = 0;
    private int currentThreadsBusy = 0;
    private int backlog = 0;
    private int threadPriority = 0;

    private String separator = " ";

    /**
     * Column order is maxThreads, acceptorThreadCount, currentThreadCount, currentThreadsBusy,
     * backlog, threadPriority. Consumers rely on these positions, so reordering shifts the
     * columns.
     */
    public String printResult() {

        return (Utils.fmtDouble(maxThreads) + separator) +
               (Utils.fmtDouble(acceptorThreadCount) + separator) +
               (Utils.fmtDouble(currentThreadCount) + separator) +
               (Utils.fmtDouble(currentThreadsBusy) + separator) +
               (Utils.fmtDouble(backlog)+" ") +
               Utils.fmtDouble(threadPriority);

    }

    /**
     * Uses the same field order as printResult, with " ," placed before each label after the
     * first.
     */
    public String toString() {
        return "maxThreads = " + maxThreads +
            " ,acceptorThreadCount = " + acceptorThreadCount +
            " ,currentThreadCount = " + currentThreadCount +
            " ,currentThreadsBusy = " + currentThreadsBusy +
            " ,backlog = " + backlog +
            " ,threadPriority = " + threadPriority;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    public int getAcceptorThreadCount() {
        return acceptorThreadCount;
    }

    public void setAcceptorThreadCount(int acceptorThreadCount) {
        this.acceptorThreadCount = acceptorThreadCount;
    }

    public int getCurrentThreadCount() {
        return currentThreadCount;
    }

    public void setCurrentThreadCount(int currentThreadCount) {
        this.currentThreadCount = currentThreadCount;
    }

    public int getCurrentThreadsBusy() {
        return currentThreadsBusy;
    }

    public void setCurrentThreadsBusy(int currentThreadsBusy) {
        this.currentThreadsBusy = currentThreadsBusy;
    }

    public int getBacklog() {
        return backlog;
    }

    public void setBacklog(int backlog) {
        this.backlog = backlog;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
