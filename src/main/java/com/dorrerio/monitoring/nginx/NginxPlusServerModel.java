package com.dorrerio.monitoring.nginx;

import java.text.DecimalFormat;

/**
 * One sample of nginx server statistics. printResult writes either six or seven space-separated
 * columns, and the version flag picks which.
 */
public class NginxPlusServerModel implements NginxModel {

    private long activeConnection = 0; // The current number of active client connections including Waiting connections.
    private double requestPerSec; // The number of client requests received from clients per second.
    private double acceptedConnPerSec; // The number of accepted client connections per second.
    private double droppedConnPerSec; // The number of dropped connections per second.
    private double reqPerConn; // The RequestPerConnection
    private long idleConnection; // The IdleConnection
    private double waitingIdleConnPct; //  waiting/idle connection
    private String separator = " ";

    /**
     * Set only by the constructor. This class has no setter for it, so the column count stays
     * fixed for the life of the object.
     */
    private boolean version = false;

    public NginxPlusServerModel(boolean version) {
        this.version = version;
    }

    /**
     * This method formats double value.
     *
     * @param d
     * @return the double value with format.
     */
    public String fmtDouble(double d) {
        // Same pattern as NginxCacheModel.fmtDouble: up to three fraction digits and no trailing
        // zeros, so 3.0 gives "3" and 0.5 gives ".5".
        DecimalFormat form = new DecimalFormat("###.###");
        return form.format(d);
    }

    @Override
    public String printResult() {
        // With version set, waitingIdleConnPct is added as a seventh column. It is concatenated as
        // a plain double, so 12.5 prints as "12.5" and 0 prints as "0.0".
        if (version) {
            return activeConnection + separator + fmtDouble(requestPerSec) + separator + fmtDouble(acceptedConnPerSec) + separator +
                    fmtDouble(droppedConnPerSec) + separator + fmtDouble(reqPerConn) + separator +
                    idleConnection + separator + waitingIdleConnPct + "\n";

        }
        // Six columns in this order: active, requests per second, accepted per second, dropped per
        // second, requests per connection, idle. The long counts print as plain integers.
        return activeConnection + separator + fmtDouble(requestPerSec) + separator + fmtDouble(acceptedConnPerSec) + separator +
                fmtDouble(droppedConnPerSec) + separator + fmtDouble(reqPerConn) + separator + idleConnection + "\n";
    }

    /**
     * This method returns the active connection.
     *
     * @return the activeConnections
     */
    public long getActiveConnection() {
        return activeConnection;
    }

    /**
     * This method set the active connection.
     *
     * @param activeConnection the activeConnections to set
     */
    public void setActiveConnection(long activeConnection) {
        this.activeConnection = activeConnection;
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
     * This method returns the <code>acceptedConnPerSec</code>.
     *
     * @return the acceptedConnPerSec
     */
    public double getAcceptedConnPerSec() {
        return acceptedConnPerSec;
    }

    /**
     * This method sets the accepted connection.
     *
     * @param acceptedConnPerSec the acceptedConnPerSec to set
     */
    public void setAcceptedConnPerSec(double acceptedConnPerSec) {
        this.acceptedConnPerSec = acceptedConnPerSec;
    }

    /**
     * This method returns the dropped connection.
     *
     * @return the droppedConnPerSec
     */
    public double getDroppedConnPerSec() {
        return droppedConnPerSec;
    }

    /**
     * This method sets the dropped connection.
     *
     * @param droppedConnPerSec the droppedConnPerSec to set
     */
    public void setDroppedConnPerSec(double droppedConnPerSec) {
        this.droppedConnPerSec = droppedConnPerSec;
    }

    /**
     * This method returns the request per connection.
     *
     * @return the reqPerConn
     */
    public double getReqPerConn() {
        return reqPerConn;
    }

    /**
     * This method sets the request per connection.
     *
     * @param reqPerConn the reqPerConn to set
     */
    public void setReqPerConn(double reqPerConn) {
        this.reqPerConn = reqPerConn;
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

    @Override
    public String toString() {
        return "DorrerioNginxPlusServerModel [activeConnection=" + activeConnection + ", requestPerSec=" + requestPerSec + ", acceptedConnPerSec=" + acceptedConnPerSec + ", droppedConnPerSec=" + droppedConnPerSec + ", reqPerConn=" + reqPerConn + ", idleConnection=" + idleConnection + " ,waitingIdleConnPct =  " + waitingIdleConnPct + "]";
    }

    @Override
    public void clear() {
        // Resets all seven metrics. version and separator keep their values, so the next sample is
        // printed in the same layout.
        activeConnection = 0;
        droppedConnPerSec = 0.0;
        acceptedConnPerSec = 0.0;
        idleConnection = 0;
        requestPerSec = 0.0;
        reqPerConn = 0.0;
        waitingIdleConnPct = 0.0;
    }

}
