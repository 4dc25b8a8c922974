/*
 * Holds one snapshot of request-processing figures as plain fields with getters and setters:
 * times, byte counts, error and request counts, stage, port and content length. It renders them in
 * two ways. printResult gives every value through Utils.fmtDouble in a fixed positional order,
 * joined by the configurable separator. toString gives a labelled name = value listing. Every
 * field starts at zero, so any value that is never set shows as 0 in both outputs.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JbossRequestProcessorModel implements Model {

    /**
     * Time and byte fields are long, while counts, stage, port and content length are int.
     * printResult passes each one through Utils.fmtDouble whatever its type.
     */
    private long requestProcessingTime = 0l;
    private long bytesSent = 0l;
    private long processingTime = 0l;
    private int errorCount = 0;
    private long maxTime = 0l;
    private long requestBytesReceived = 0l;
    private int stage = 0;
    private long lastRequestProcessingTime = 0l;
    private int serverPort = 0;
    private long bytesReceived = 0l;
    private int requestCount = 0;
    private long requestBytesSent = 0l;
    private int contentLength = 0;
    /**
     * Goes between values in printResult only, because toString always uses ", ". The default is
     * one space, and setSeparator changes it for every later printResult call.
     */
    private String separator = " ";

    /**
     * Lists the fields in the same order as printResult, with a fixed ", " delimiter that ignores
     * separator.
     */
    public String toString() {

        return "requestProcessingTime = " + requestProcessingTime +
                ", bytesSent = " + bytesSent +
                ", processingTime = " + processingTime +
                ", errorCount = " + errorCount +
                ", maxTime = " + maxTime +
                ", requestBytesReceived = " + requestBytesReceived +
                ", stage = " + stage +
                ", lastRequestProcessingTime = " + lastRequestProcessingTime +
                ", serverPort = " + serverPort +
                ", bytesReceived = " + bytesReceived +
                ", requestCount = " + requestCount +
                ", requestBytesSent = " + requestBytesSent +
                ", contentLength = " + contentLength;

    }

    /**
     * Emits thirteen values in this order: requestProcessingTime, bytesSent, processingTime,
     * errorCount, maxTime, requestBytesReceived, stage, lastRequestProcessingTime, serverPort,
     * bytesReceived, requestCount, requestBytesSent, contentLength. Position alone identifies each
     * value, so inserting or reordering a field shifts every later column for whoever splits the
     * line. There are twelve separators and no trailing one, because contentLength is appended
     * last without one. With the default separator and nothing set, the result is thirteen
     * formatted zeros separated by single spaces.
     */
    public String printResult() {
        return (Utils.fmtDouble(requestProcessingTime) + separator) +
                (Utils.fmtDouble(bytesSent) + separator) +
                (Utils.fmtDouble(processingTime) + separator) +
                (Utils.fmtDouble(errorCount) + separator) +
                (Utils.fmtDouble(maxTime) + separator) +
                (Utils.fmtDouble(requestBytesReceived) + separator) +
                (Utils.fmtDouble(stage) + separator) +
                (Utils.fmtDouble(lastRequestProcessingTime) + separator) +
                (Utils.fmtDouble(serverPort) + separator) +
                (Utils.fmtDouble(bytesReceived) + separator) +
                (Utils.fmtDouble(requestCount) + separator) +
                (Utils.fmtDouble(requestBytesSent) + separator) +
                Utils.fmtDouble(contentLength);
    }

    public long getRequestProcessingTime() {
        return requestProcessingTime;
    }

    public void setRequestProcessingTime(long requestProcessingTime) {
        this.requestProcessingTime = requestProcessingTime;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public long getProcessingTime() {
        return processingTime;
    }

    public void setProcessingTime(long processingTime) {
        this.processingTime = processingTime;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public long getRequestBytesReceived() {
        return requestBytesReceived;
    }

    public void setRequestBytesReceived(long requestBytesReceived) {
        this.requestBytesReceived = requestBytesReceived;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public long getLastRequestProcessingTime() {
        return lastRequestProcessingTime;
    }

    public void setLastRequestProcessingTime(long lastRequestProcessingTime) {
        this.lastRequestProcessingTime = lastRequestProcessingTime;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public long getRequestBytesSent() {
        return requestBytesSent;
    }

    public void setRequestBytesSent(long requestBytesSent) {
        this.requestBytesSent = requestBytesSent;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public String getSeparator() {
        return separator;
    }

    /**
     * A null separator would be concatenated as the text "null" by Java string concatenation.
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
