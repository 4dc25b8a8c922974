/*
 * Holds ten connection-pool figures for one pool, populated by ManagedConnectionPoolReader, which
 * maps MBean attributes onto these setters. Long fields are filled through
 * Utils.getLongValueFromObject and int fields through Utils.getIntValueFromObject, matching each
 * setter's parameter type. printResult gives a positional line joined by separator, and toString
 * gives labelled text. Unset fields stay 0.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class ManagedConnectionPoolModel implements Model {

    /**
     * The reader fills this from the AvailableConnectionCount attribute through
     * setAvailableCollectionCount.
     */
    private long availableCollectionCount = 0l;
    private int blockingTimeoutMillis = 0;
    private int connectionCount = 0;
    private int connectionCreatedCount = 0;
    private int connectionDestroyedCount = 0;
    private long idleTimeoutMinutes = 0l;
    private long inUseConnectionCount = 0l;
    /**
     * The reader fills this from the MaxConnectionsInUseCount attribute. Its setter and getter sit
     * at the end of the class.
     */
    private long maxConnectionsInUse = 0l; 
    private int  maxSize = 0;
    private int minSize = 0;

    private String separator = " ";


    /**
     * Emits ten values in declaration order, from availableCollectionCount to minSize, with nine
     * separators and none after minSize. Consumers split by position, so reordering changes which
     * column holds which value.
     */
    public String printResult() {
        return (Utils.fmtDouble(availableCollectionCount) + separator) +
               (Utils.fmtDouble(blockingTimeoutMillis) + separator) +
               (Utils.fmtDouble(connectionCount) + separator) +
               (Utils.fmtDouble(connectionCreatedCount) + separator) +
               (Utils.fmtDouble(connectionDestroyedCount) + separator) +
               (Utils.fmtDouble(idleTimeoutMinutes) + separator) +
               (Utils.fmtDouble(inUseConnectionCount) + separator) +
               (Utils.fmtDouble(maxConnectionsInUse) + separator) +
               (Utils.fmtDouble(maxSize)+separator) +
               Utils.fmtDouble(minSize);
    }

    /**
     * Lists maxConnectionsInUse before inUseConnectionCount, the reverse of the printResult order,
     * so this text does not mirror the column layout.
     */
    public String toString() {
        return "availableCollectionCount = " + availableCollectionCount +
               " ,blockingTimeoutMillis = " + blockingTimeoutMillis +
               " ,connectionCount = " + connectionCount +
               " ,connectionCreatedCount = " + connectionCreatedCount +
               " ,connectionDestroyedCount = " + connectionDestroyedCount +
               " ,idleTimeoutMinutes = " + idleTimeoutMinutes +
               " ,maxConnectionsInUse = " + maxConnectionsInUse +
               " ,inUseConnectionCount = " + inUseConnectionCount +
               " ,maxSize = " + maxSize +
               " ,minSize = " + minSize;
    }


    public long getAvailableCollectionCount() {
        return availableCollectionCount;
    }

    public void setAvailableCollectionCount(long availableCollectionCount) {
        this.availableCollectionCount = availableCollectionCount;
    }

    public int getBlockingTimeoutMillis() {
        return blockingTimeoutMillis;
    }

    public void setBlockingTimeoutMillis(int blockingTimeoutMillis) {
        this.blockingTimeoutMillis = blockingTimeoutMillis;
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    public void setConnectionCount(int connectionCount) {
        this.connectionCount = connectionCount;
    }

    public int getConnectionCreatedCount() {
        return connectionCreatedCount;
    }

    public void setConnectionCreatedCount(int connectionCreatedCount) {
        this.connectionCreatedCount = connectionCreatedCount;
    }

    public int getConnectionDestroyedCount() {
        return connectionDestroyedCount;
    }

    public void setConnectionDestroyedCount(int connectionDestroyedCount) {
        this.connectionDestroyedCount = connectionDestroyedCount;
    }

    public long getIdleTimeoutMinutes() {
        return idleTimeoutMinutes;
    }

    public void setIdleTimeoutMinutes(long idleTimeoutMinutes) {
        this.idleTimeoutMinutes = idleTimeoutMinutes;
    }

    public long getInUseConnectionCount() {
        return inUseConnectionCount;
    }

    public void setInUseConnectionCount(long inUseConnectionCount) {
        this.inUseConnectionCount = inUseConnectionCount;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }
    
    public void setMaxConnectionsInUse(long  maxConnectionsInUse)
    {
      this.maxConnectionsInUse =  maxConnectionsInUse;
    }
    
    
    public long getMaxConnectionsInUse()
    {
       return maxConnectionsInUse;
    }
}
