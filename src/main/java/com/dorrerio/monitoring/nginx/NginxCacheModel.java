package com.dorrerio.monitoring.nginx;

import java.text.DecimalFormat;

/**
 * One sample of nginx cache statistics, visible only inside this package. Values are stored as
 * given. printResult turns them into one space-separated line, and clear zeroes them for the next
 * sample.
 */
class NginxCacheModel implements NginxModel {

    private double cacheSize; // The current size of the cache.
    private double maxCacheSize; // The limit to which the size of the cache can grow.
    private double hitsPerSec; // Number of hit Per second.
    private double avgHitResponse; // The average size of hit data.
    private double staleResponsesPerSec; // The number of stale responses read from the cache per second.
    private double avgStaleResponse; // The average size of stale data.
    /**
     * The fields from here on have no notes of their own. printResult emits every field in the
     * order declared in this class, with each rate followed by its average.
     */
    private double updatingResponsesPerSec;
    private double avgUpdatingResponsesPerSec;
    private double revalidatedResponsesPerSec;
    private double avgRevalidatedDataRead;
    private double missesPerSec;
    private double avgMissResponse;
    private double missResponsesWrittenPerSec;
    private double avgMissResponseWrite;
    private double expiredResponsesPerSec;
    private double avgExpiredResponse;
    private double expiredResponsesWrittenPerSec;
    private double avgExpiredResponseWrite;
    private double bypassResponsesPerSec;
    private double avgBypassResponse;
    private double bypassResponsesWrittenPerSec;
    private double avgBypassResponseWrite;

    /**
     * Fixed at a single space. This class has no setter for it, unlike NginxServerModel.
     */
    private String separator = " ";

    /**
     * This method returns the current size of the cache.
     *
     * @return the cacheSize
     */
    public double getCacheSize() {
        return cacheSize;
    }

    /**
     * This method sets the current size of the cache.
     *
     * @param cacheSize the cacheSize to set
     */
    public void setCacheSize(double cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * This method returns the limit to which the size of the cache can grow.
     *
     * @return the maxCacheSize
     */
    public double getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * This method sets the limit to which the size of the cache can grow.
     *
     * @param maxCacheSize the maxCacheSize to set
     */
    public void setMaxCacheSize(double maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * This method returns the number of hit per sec.
     *
     * @return the hits
     */
    public double getHitsPerSec() {
        return hitsPerSec;
    }

    /**
     * This method sets the number of hit per sec.
     *
     * @param hitsPerSec the hits to set
     */
    public void setHitsPerSec(double hitsPerSec) {
        this.hitsPerSec = hitsPerSec;
    }

    /**
     * This method returns the average size of hit data.
     *
     * @return the avgHitResponse
     */
    public double getAvgHitResponse() {
        return avgHitResponse;
    }

    /**
     * This method sets the average size of hit data.
     *
     * @param avgHitResponse the avgHitResponse to set
     */
    public void setAvgHitResponse(double avgHitResponse) {
        this.avgHitResponse = avgHitResponse;
    }

    /**
     * This method returns the number of stale responses per sec.
     *
     * @return the staleResponses
     */
    public double getStaleResponsesPerSec() {
        return staleResponsesPerSec;
    }

    /**
     * This method sets the number of stale responses per sec.
     *
     * @param staleResponsesPerSec the staleResponses to set
     */
    public void setStaleResponsesPerSec(double staleResponsesPerSec) {
        this.staleResponsesPerSec = staleResponsesPerSec;
    }

    /**
     * This method returns the average size of stale data.
     *
     * @return the avgStaleResponse
     */
    public double getAvgStaleResponse() {
        return avgStaleResponse;
    }

    /**
     * This method sets the average size of stale data.
     *
     * @param avgStaleResponse the avgStaleResponse to set
     */
    public void setAvgStaleResponse(double avgStaleResponse) {
        this.avgStaleResponse = avgStaleResponse;
    }

    /**
     * This method returns the updatingResponsesPerSec
     *
     * @return the updatingResponsesPerSec
     */
    public double getUpdatingResponsesPerSec() {
        return updatingResponsesPerSec;
    }

    /**
     * This method sets the updatingResponsesPerSec
     *
     * @param updatingResponsesPerSec the updatingResponsesPerSec to set
     */
    public void setUpdatingResponsesPerSec(double updatingResponsesPerSec) {
        this.updatingResponsesPerSec = updatingResponsesPerSec;
    }

    /**
     * This method returns the avgUpdatingResponsesPerSec
     *
     * @return the avgUpdatingResponsesPerSec
     */
    public double getAvgUpdatingResponsesPerSec() {
        return avgUpdatingResponsesPerSec;
    }

    /**
     * This method sets the avgUpdatingResponsesPerSec
     *
     * @param avgUpdatingResponsesPerSec the avgUpdatingResponsesPerSec to set
     */
    public void setAvgUpdatingResponsesPerSec(double avgUpdatingResponsesPerSec) {
        this.avgUpdatingResponsesPerSec = avgUpdatingResponsesPerSec;
    }

    /**
     * This method returns the revalidatedResponsesPerSec
     *
     * @return the revalidatedResponsesPerSec
     */
    public double getRevalidatedResponsesPerSec() {
        return revalidatedResponsesPerSec;
    }

    /**
     * This method sets the revalidatedResponsesPerSec
     *
     * @param revalidatedResponsesPerSec the revalidatedResponsesPerSec to set
     */
    public void setRevalidatedResponsesPerSec(double revalidatedResponsesPerSec) {
        this.revalidatedResponsesPerSec = revalidatedResponsesPerSec;
    }

    /**
     * This method returns the avgRevalidatedDataRead
     *
     * @return the avgRevalidatedDataRead
     */
    public double getAvgRevalidatedDataRead() {
        return avgRevalidatedDataRead;
    }

    /**
     * This method sets the avgRevalidatedDataRead
     *
     * @param avgRevalidatedDataRead the avgRevalidatedDataRead to set
     */
    public void setAvgRevalidatedDataRead(double avgRevalidatedDataRead) {
        this.avgRevalidatedDataRead = avgRevalidatedDataRead;
    }

    /**
     * This method returns the missesPerSec
     *
     * @return the missesPerSec
     */
    public double getMissesPerSec() {
        return missesPerSec;
    }

    /**
     * This method sets the missesPerSec
     *
     * @param missesPerSec the missesPerSec to set
     */
    public void setMissesPerSec(double missesPerSec) {
        this.missesPerSec = missesPerSec;
    }

    /**
     * This method returns the avgMissResponse
     *
     * @return the avgMissResponse
     */
    public double getAvgMissResponse() {
        return avgMissResponse;
    }

    /**
     * This method sets the avgMissResponse
     *
     * @param avgMissResponse the avgMissResponse to set
     */
    public void setAvgMissResponse(double avgMissResponse) {
        this.avgMissResponse = avgMissResponse;
    }

    /**
     * This method returns the missResponsesWrittenPerSec
     *
     * @return the missResponsesWrittenPerSec
     */
    public double getMissResponsesWrittenPerSec() {
        return missResponsesWrittenPerSec;
    }

    /**
     * This method sets the missResponsesWrittenPerSec
     *
     * @param missResponsesWrittenPerSec the missResponsesWrittenPerSec to set
     */
    public void setMissResponsesWrittenPerSec(double missResponsesWrittenPerSec) {
        this.missResponsesWrittenPerSec = missResponsesWrittenPerSec;
    }

    /**
     * This method returns the avgMissResponseWrite
     *
     * @return the avgMissResponseWrite
     */
    public double getAvgMissResponseWrite() {
        return avgMissResponseWrite;
    }

    /**
     * This method sets the avgMissResponseWrite
     *
     * @param avgMissResponseWrite the avgMissResponseWrite to set
     */
    public void setAvgMissResponseWrite(double avgMissResponseWrite) {
        this.avgMissResponseWrite = avgMissResponseWrite;
    }

    /**
     * This method returns the expiredResponsesPerSec
     *
     * @return the expiredResponsesPerSec
     */
    public double getExpiredResponsesPerSec() {
        return expiredResponsesPerSec;
    }

    /**
     * This method sets the expiredResponsesPerSec
     *
     * @param expiredResponsesPerSec the expiredResponsesPerSec to set
     */
    public void setExpiredResponsesPerSec(double expiredResponsesPerSec) {
        this.expiredResponsesPerSec = expiredResponsesPerSec;
    }

    /**
     * This method returns the avgExpiredResponse
     *
     * @return the avgExpiredResponse
     */
    public double getAvgExpiredResponse() {
        return avgExpiredResponse;
    }

    /**
     * This method sets the avgExpiredResponse
     *
     * @param avgExpiredResponse the avgExpiredResponse to set
     */
    public void setAvgExpiredResponse(double avgExpiredResponse) {
        this.avgExpiredResponse = avgExpiredResponse;
    }

    /**
     * This method returns the expiredResponsesWrittenPerSec
     *
     * @return the expiredResponsesWrittenPerSec
     */
    public double getExpiredResponsesWrittenPerSec() {
        return expiredResponsesWrittenPerSec;
    }

    /**
     * This method sets the expiredResponsesWrittenPerSec
     *
     * @param expiredResponsesWrittenPerSec the expiredResponsesWrittenPerSec to
     * set
     */
    public void setExpiredResponsesWrittenPerSec(double expiredResponsesWrittenPerSec) {
        this.expiredResponsesWrittenPerSec = expiredResponsesWrittenPerSec;
    }

    /**
     * This method returns the avgExpiredResponseWrite
     *
     * @return the avgExpiredResponseWrite
     */
    public double getAvgExpiredResponseWrite() {
        return avgExpiredResponseWrite;
    }

    /**
     * This method sets the avgExpiredResponseWrite
     *
     * @param avgExpiredResponseWrite the avgExpiredResponseWrite to set
     */
    public void setAvgExpiredResponseWrite(double avgExpiredResponseWrite) {
        this.avgExpiredResponseWrite = avgExpiredResponseWrite;
    }

    /**
     * This method returns the bypassResponsesPerSec
     *
     * @return the bypassResponsesPerSec
     */
    public double getBypassResponsesPerSec() {
        return bypassResponsesPerSec;
    }

    /**
     * This method sets the bypassResponsesPerSec
     *
     * @param bypassResponsesPerSec the bypassResponsesPerSec to set
     */
    public void setBypassResponsesPerSec(double bypassResponsesPerSec) {
        this.bypassResponsesPerSec = bypassResponsesPerSec;
    }

    /**
     * This method returns the avgBypassResponse
     *
     * @return the avgBypassResponse
     */
    public double getAvgBypassResponse() {
        return avgBypassResponse;
    }

    /**
     * This method sets the avgBypassResponse
     *
     * @param avgBypassResponse the avgBypassResponse to set
     */
    public void setAvgBypassResponse(double avgBypassResponse) {
        this.avgBypassResponse = avgBypassResponse;
    }

    /**
     * This method returns the bypassResponsesWrittenPerSec
     *
     * @return the bypassResponsesWrittenPerSec
     */
    public double getBypassResponsesWrittenPerSec() {
        return bypassResponsesWrittenPerSec;
    }

    /**
     * This method sets the bypassResponsesWrittenPerSec
     *
     * @param bypassResponsesWrittenPerSec the bypassResponsesWrittenPerSec to
     * set
     */
    public void setBypassResponsesWrittenPerSec(double bypassResponsesWrittenPerSec) {
        this.bypassResponsesWrittenPerSec = bypassResponsesWrittenPerSec;
    }

    /**
     * This method returns the avgBypassResponseWrite
     *
     * @return the avgBypassResponseWrite
     */
    public double getAvgBypassResponseWrite() {
        return avgBypassResponseWrite;
    }

    /**
     * This method sets the avgBypassResponseWrite
     *
     * @param avgBypassResponseWrite the avgBypassResponseWrite to set
     */
    public void setAvgBypassResponseWrite(double avgBypassResponseWrite) {
        this.avgBypassResponseWrite = avgBypassResponseWrite;
    }

    /**
     * This method converts the data to string
     *
     * @return the result
     */
    @Override
    public String toString() {
        // Text for debugging only. Its label differs from the class name, and the data line comes
        // from printResult, not from here.
        return "DorrerioNginxCacheStats [cacheSize=" + cacheSize + ", maxCacheSize=" + maxCacheSize + ", hitsPerSec=" + hitsPerSec
                + ", avgHitResponse=" + avgHitResponse + ", staleResponsesPerSec=" + staleResponsesPerSec + ", avgStaleResponse="
                + avgStaleResponse + ", updatingResponsesPerSec=" + updatingResponsesPerSec + ", avgUpdatingResponsesPerSec="
                + avgUpdatingResponsesPerSec + ", revalidatedResponsesPerSec=" + revalidatedResponsesPerSec + ", avgRevalidatedDataRead="
                + avgRevalidatedDataRead + ", missesPerSec=" + missesPerSec + ", avgMissResponse=" + avgMissResponse
                + ", missResponsesWrittenPerSec=" + missResponsesWrittenPerSec + ", avgMissResponseWrite=" + avgMissResponseWrite
                + ", expiredResponsesPerSec=" + expiredResponsesPerSec + ", avgExpiredResponse=" + avgExpiredResponse
                + ", expiredResponsesWrittenPerSec=" + expiredResponsesWrittenPerSec + ", avgExpiredResponseWrite="
                + avgExpiredResponseWrite + ", bypassResponsesPerSec=" + bypassResponsesPerSec + ", avgBypassResponse="
                + avgBypassResponse + ", bypassResponsesWrittenPerSec=" + bypassResponsesWrittenPerSec + ", avgBypassResponseWrite="
                + avgBypassResponseWrite + "]";
    }

    /**
     * Formats with at most three fraction digits, rounding half-even, with no trailing zeros and
     * no grouping: 2.0 gives "2" and 1234.56789 gives "1234.568". The pattern asks for no integer
     * digits, so 0.25 gives ".25", while 0.0 still gives "0". The decimal mark follows the default
     * locale, so it may be a comma.
     */
    public String fmtDouble(double d) {
        // A new formatter is made on each call, so the method keeps no shared state. A single
        // DecimalFormat must not be used by several threads at once.
        DecimalFormat form = new DecimalFormat("###.###");
        return form.format(d);
    }

    @Override
    public String printResult() {
        // Builds 22 values joined by 21 separators and ended by a newline. The append order is the
        // column order of the line, so inserting, removing or moving a field shifts every later
        // column.
        StringBuffer sbuff = new StringBuffer();

        sbuff.append(fmtDouble(cacheSize)).append(separator).append(fmtDouble(maxCacheSize)).append(separator).append(fmtDouble(hitsPerSec))
                .append(separator).append(fmtDouble(avgHitResponse)).append(separator).append(fmtDouble(staleResponsesPerSec))
                .append(separator).append(fmtDouble(avgStaleResponse)).append(separator).append(fmtDouble(updatingResponsesPerSec))
                .append(separator).append(fmtDouble(avgUpdatingResponsesPerSec)).append(separator)
                .append(fmtDouble(revalidatedResponsesPerSec)).append(separator).append(fmtDouble(avgRevalidatedDataRead)).append(separator)
                .append(fmtDouble(missesPerSec)).append(separator).append(fmtDouble(avgMissResponse)).append(separator)
                .append(fmtDouble(missResponsesWrittenPerSec)).append(separator).append(fmtDouble(avgMissResponseWrite))
                .append(separator).append(fmtDouble(expiredResponsesPerSec)).append(separator).append(fmtDouble(avgExpiredResponse))
                .append(separator).append(fmtDouble(expiredResponsesWrittenPerSec)).append(separator).append(fmtDouble(avgExpiredResponseWrite))
                .append(separator).append(fmtDouble(bypassResponsesPerSec)).append(separator).append(fmtDouble(avgBypassResponse))
                .append(separator).append(fmtDouble(bypassResponsesWrittenPerSec)).append(separator).append(fmtDouble(avgBypassResponseWrite))
                .append("\n");
        return sbuff.toString();
    }

    @Override
    public void clear() {
        // Zeroes all 22 metrics and leaves separator as it is. A field added to this class also
        // needs a reset here and an append in printResult.
        cacheSize = 0.0;
        maxCacheSize = 0.0;
        hitsPerSec = 0.0;
        avgHitResponse = 0.0;
        staleResponsesPerSec = 0.0;
        avgStaleResponse = 0.0;
        updatingResponsesPerSec = 0.0;
        avgUpdatingResponsesPerSec = 0.0;
        revalidatedResponsesPerSec = 0.0;
        avgRevalidatedDataRead = 0.0;
        missesPerSec = 0.0;
        avgMissResponse = 0.0;
        missResponsesWrittenPerSec = 0.0;
        avgMissResponseWrite = 0.0;
        expiredResponsesPerSec = 0.0;
        avgExpiredResponse = 0.0;
        expiredResponsesWrittenPerSec = 0.0;
        avgExpiredResponseWrite = 0.0;
        bypassResponsesPerSec = 0.0;
        avgBypassResponse = 0.0;
        bypassResponsesWrittenPerSec = 0.0;
        avgBypassResponseWrite = 0.0;
    }

}
