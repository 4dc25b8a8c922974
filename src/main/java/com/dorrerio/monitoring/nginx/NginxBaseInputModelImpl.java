package com.dorrerio.monitoring.nginx;

/**
 * Holds values exactly as set. No setter checks or copies its argument, so setURLPath keeps the
 * caller's own array, and later edits to that array show through getURLPath. All fields start as
 * null or 0 except statsType.
 */
public class NginxBaseInputModelImpl implements NginixBaseInputModel {

    private String vectorPrefix;
    private String[] urlPath;
    /**
     * Starts as the empty string, so getStatsType returns "" rather than null until a value is
     * set.
     */
    private String statsType = "";
    private long interval;
    private String proxyURL;
    private String proxyUserName;
    private String proxyPassword;
    private String vectorSeparator;
    private String vectorName;
    private String nginxType;

    /**
     * This method returns true if a vector prefix is set and is not
     * "NOPREFIX", otherwise false
     */
    public boolean isPrefixRequired() {
        // The null test comes first so that equals is never called on null. An empty prefix also
        // counts as no prefix. The NOPREFIX check ignores case, so "noprefix" means no prefix as
        // well. This method is not declared on NginixBaseInputModel, so code that holds only that
        // interface cannot call it.
        if (getVectorPrefix() != null && !getVectorPrefix().equals("") && !getVectorPrefix().equalsIgnoreCase("NOPREFIX")) {
            return true;
        }
        return false;
    }

    /**
     * This method returns the proxy url
     *
     * @return the proxyURL
     */
    public String getProxyURL() {
        return proxyURL;
    }

    /**
     * This method returns the proxy Password
     *
     * @return the proxyPassword
     */
    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * This method returns the proxy user name
     *
     * @return the proxyUserName
     */
    public String getProxyUserName() {
        return proxyUserName;
    }

    /**
     * This method sets the proxy url
     */
    public void setProxyURL(String proxyURL) {
        this.proxyURL = proxyURL;
    }

    /**
     * This method sets the proxy password
     */
    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * This method sets the proxy username
     */
    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    /**
     * This method returns the vector prefix
     *
     * @return the vectorPrefix
     */
    public String getVectorPrefix() {
        return vectorPrefix;
    }

    /**
     * This method returns the URL path
     *
     * @return the urlPath
     */
    public String[] getURLPath() {
        return urlPath;
    }

    /**
     * This method returns the interval
     *
     * @return the interval
     */
    public long getInterval() {
        return interval;
    }

    /**
     * This method returns the Stats type
     *
     * @return the statsType
     */
    public String getStatsType() {
        return statsType;
    }

    /**
     * This method sets the vector prefix
     * @param vectorPrefix 
     */
    public void setVectorPrefix(String vectorPrefix) {
        this.vectorPrefix = vectorPrefix;
    }

    /**
     * This method sets the URL path
     * @param urlPath 
     */
    public void setURLPath(String[] urlPath) {
        this.urlPath = urlPath;
    }

    /**
     * This method sets the interval
     * @param interval 
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * This method sets the Stats type
     * @param statsType 
     */
    public void setStatsType(String statsType) {
        this.statsType = statsType;
    }

    /**
     * This method returns the vector separator
     *
     * @return the vectorSeparator
     */
    public String getVectorSeparator() {
        return vectorSeparator;
    }

    /**
     * This method sets the vector separator
     */
    public void setVectorSeparator(String vectorSeparator) {
        this.vectorSeparator = vectorSeparator;
    }

    /**
     * This method returns the vector name without prefix
     *
     * @return the vectorName
     */
    public String getVectorName() {
        return vectorName;
    }

    /**
     * This method sets the vector name
     */
    public void setVectorName(String vectorName) {
        this.vectorName = vectorName;
    }

    @Override
    public String getNginxType() {
        return nginxType;
    }

    @Override
    public void setNginxType(String nginxType) {
        this.nginxType = nginxType;
    }
}
