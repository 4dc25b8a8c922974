package com.dorrerio.monitoring.nginx;

import java.text.DecimalFormat;

/**
 * This is a POJO class and contains data fields to store the result.
 */
public class NginxServerModel implements NginxModel {

    /**
     * These fields hold one sample. printResult writes a subset of them, and the order and count
     * of columns depend on version.
     */
    private long activeConnections; // The current number of active client connections including Waiting connections
    private double requestPerSec; // The number of client requests received from clients per second.
    private double acceptedConnection; // The number of accepted client connections.
    private double handledConnection; // The number of handled connections.
    private long requestReading; // The current number of connections where nginx is reading the request header.
    private long requestWritting; // The current number of connections where nginx is writing the response back to the client.
    private long requestWaiting; // The current number of idle client connections waiting for a request
    private double waitingIdleConnPct; //  waiting/idle connection
    private double droppedConnPct; // The dropped connections percentage.
    private double requestPerConnection; // The RequestPerConnection
    private long idleConnection; // The IdleConnection

    /**
     * Picks the output layout each time printResult runs. Unlike in NginxPlusServerModel, it can
     * change after construction through setVersion.
     */
    private boolean version = false;
    private double droppedConnections; // The droppedConnections.
    
     /**
      * Used exactly as given. The setter accepts any string, and a null separator would be printed
      * as "null" between values.
      */
     private String separator = " "; // By default it is SPACE.

    /**
     * The parameterized constructor.
     *
     * @param version
     */
    public NginxServerModel(boolean version) {
        this.version = version;
    }

    /**
     * This method formats double value.
     *
     * @param d
     * @return the double value with format.
     */
    public String fmtDouble(double d) {
        // Same pattern as the other models: 2.0 gives "2", 1234.56789 gives "1234.568" and 0.25
        // gives ".25".
        DecimalFormat form = new DecimalFormat("###.###");
        return form.format(d);
    }

    /**
     * This method returns the dropped connection.
     *
     * @return the droppedConnections
     */
    public double getDroppedConnections() {
        return droppedConnections;
    }

    /**
     * This method sets the dropped connection.
     *
     * @param droppedConnections the droppedConnections to set
     */
    public void setDroppedConnections(double droppedConnections) {
        this.droppedConnections = droppedConnections;
    }
    
    /**
     * This method prints the result with the value of all fields
     * @return result
     */
    @Override
    public String printResult() {
        // Eleven columns in this order: active, idle, reading, writing, waiting/idle percentage,
        // dropped percentage, requests per second, requests per connection, accepted, handled,
        // dropped. requestWaiting is not written in this layout.
        if (version) {
            return activeConnections + separator + idleConnection + separator + requestReading + separator + requestWritting + separator +
                    fmtDouble(waitingIdleConnPct) + separator + fmtDouble(droppedConnPct) + separator +
                    fmtDouble(requestPerSec) + separator + fmtDouble(requestPerConnection) + separator +
                    fmtDouble(acceptedConnection) + separator + fmtDouble(handledConnection) + separator + fmtDouble(droppedConnections) + "\n";
        }
        // Ten columns in this order: active, requests per second, accepted, handled, requests per
        // connection, idle, reading, writing, waiting, dropped. The two percentage fields are not
        // written here. droppedConnections is concatenated as a plain double, so 0 prints as
        // "0.0".
        return activeConnections + separator + fmtDouble(requestPerSec) + separator + fmtDouble(acceptedConnection) + separator +
                fmtDouble(handledConnection) + separator + fmtDouble(requestPerConnection) + separator + idleConnection + separator +
                requestReading + separator + requestWritting + separator + requestWaiting + separator + droppedConnections + "\n";
    }

    /**
     * This method returns the active connection.
     *
     * @return the activeConnections
     */
    public long getActiveConnections() {
        return activeConnections;
    }

    /**
     * This method set the active connection.
     *
     * @param activeConnections the activeConnections to set
     */
    public void setActiveConnections(long activeConnections) {
        this.activeConnections = activeConnections;
    }

    /**
     * This method returns the <code>requestPerSec</code>.
     *
     * @return the requestPerSec
     */
    public double getRequestPerSec() {
        return requestPerSec;
    }

    /**
     * This method sets the requestPerSec.
     *
     * @param requestPerSec the requestPerSec to set
     */
    public void setRequestPerSec(double requestPerSec) {
        this.requestPerSec = requestPerSec;
    }

    /**
     * This method returns the <code>acceptedConnection</code>.
     *
     * @return the acceptedConnection
     */
    public double getAcceptedConnection() {
        return acceptedConnection;
    }

    /**
     * This method sets the accepted connection.
     *
     * @param acceptedConnection the acceptedConnection to set
     */
    public void setAcceptedConnection(double acceptedConnection) {
        this.acceptedConnection = acceptedConnection;
    }

    /**
     * This method returns the handled connection.
     *
     * @return the handledConnection
     */
    public double getHandledConnection() {
        return handledConnection;
    }

    /**
     * This method sets the handled connection.
     *
     * @param handledConnection the handledConnection to set
     */
    public void setHandledConnection(double handledConnection) {
        this.handledConnection = handledConnection;
    }

    /**
     * This method returns number of request read.
     *
     * @return the requestReading
     */
    public long getRequestReading() {
        return requestReading;
    }

    /**
     * This method sets number of request read.
     *
     * @param requestReading the requestReading to set
     */
    public void setRequestReading(long requestReading) {
        this.requestReading = requestReading;
    }

    /**
     * This method returns the number of request writes.
     *
     * @return the requestWritting
     */
    public long getRequestWritting() {
        return requestWritting;
    }

    /**
     * This method sets the number of request writes.
     *
     * @param requestWritting the requestWritting to set
     */
    public void setRequestWritting(long requestWritting) {
        this.requestWritting = requestWritting;
    }

    /**
     * This method returns the number of waiting Request.
     *
     * @return the requestWaiting
     */
    public long getRequestWaiting() {
        return requestWaiting;
    }

    /**
     * This method sets the number of waiting Request.
     *
     * @param requestWaiting the requestWaiting to set
     */
    public void setRequestWaiting(long requestWaiting) {
        this.requestWaiting = requestWaiting;
    }

    /**
     * This method returns the WaitingIdleConnPct
     *
     * @return the waitingIdleConnPct
     */
    public double getWaitingIdleConnPct() {
        return waitingIdleConnPct;
    }

    /**
     * This method sets the WaitingIdleConnPct
     *
     * @param waitingIdleConnPct the waitingIdleConnPct to set
     */
    public void setWaitingIdleConnPct(double waitingIdleConnPct) {
        this.waitingIdleConnPct = waitingIdleConnPct;
    }

    /**
     * This method returns the DroppedConnPct
     *
     * @return the droppedConnPct
     */
    public double getDroppedConnPct() {
        return droppedConnPct;
    }

    /**
     * This method sets the DroppedConnPct
     *
     * @param droppedConnPct the droppedConnPct to set
     */
    public void setDroppedConnPct(double droppedConnPct) {
        this.droppedConnPct = droppedConnPct;
    }

    /**
     * This method returns the request per connection.
     *
     * @return the requestPerConnection
     */
    public double getRequestPerConnection() {
        return requestPerConnection;
    }

    /**
     * This method sets the request per connection.
     *
     * @param requestPerConnection the requestPerConnection to set
     */
    public void setRequestPerConnection(double requestPerConnection) {
        this.requestPerConnection = requestPerConnection;
    }

    /**
     * This method returns the IdleConnection
     *
     * @return the idleConnection
     */
    public long getIdleConnection() {
        return idleConnection;
    }

    /**
     * This method sets the IdleConnection
     *
     * @param idleConnection the idleConnection to set
     */
    public void setIdleConnection(long idleConnection) {
        this.idleConnection = idleConnection;
    }
    
     /**
     * This method gets the separator.
     *
     * @return the separator
     */
    public String getSeparator() {
        return separator;
    }

    /**
     * This method sets the separator.
     *
     * @param separator the separator to set
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }
  
    /**
     * @return the version
     */
    public boolean isVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(boolean version) {
        this.version = version;
    }

    @Override
    public void clear() {
        // Zeroes the fields listed below. separator and version keep their values, so the next
        // printResult uses the same layout.
        acceptedConnection =0.0;
        activeConnections = 0;
        handledConnection = 0.0;
        idleConnection = 0;
        requestPerConnection = 0.0;
        requestPerSec = 0.0;
        requestReading = 0;
        requestWaiting = 0;
        requestWritting = 0;

        droppedConnPct = 0.0;
        waitingIdleConnPct = 0.0;
        droppedConnections = 0.0;
    }

    @Override
    public String toString() {
        // Text for debugging that also shows separator and version. The data line comes from
        // printResult.
        return "NginxServerModel [activeConnections=" + activeConnections + ", requestPerSec=" + requestPerSec + ", acceptedConnection=" + acceptedConnection + ", handledConnection=" + handledConnection + ", requestReading=" + requestReading + ", requestWritting=" + requestWritting + ", requestWaiting=" + requestWaiting + ", waitingIdleConnPct=" + waitingIdleConnPct + ", droppedConnPct=" + droppedConnPct + ", requestPerConnection=" + requestPerConnection + ", idleConnection=" + idleConnection + ", separator=" + separator + ", version=" + version + "]";
    }

    
}
