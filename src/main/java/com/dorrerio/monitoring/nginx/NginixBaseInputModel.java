package com.dorrerio.monitoring.nginx;

/**
 * Settings for one monitored nginx target. NginixAdapter reads getVectorPrefix, getVectorSeparator
 * and getVectorName, in that order, to build its combined vector name. That happens once, when the
 * adapter is made, so setter calls made afterwards don't change the adapter's name. The shown
 * implementation stores every value as given.
 */
public interface NginixBaseInputModel {

    /**
     * This method returns the vector prefix
     *
     * @return the vectorPrefix
     */
    public String getVectorPrefix();

    /**
     * This method returns the URL path
     *
     * @return the urlPath
     */
    public String[] getURLPath();

    /**
     * This method returns the interval
     *
     * @return the interval
     */
    public long getInterval();

    /**
     * This method returns the Stats type
     *
     * @return the statsType
     */
    public String getStatsType();

    /**
     * This method returns the proxy url
     *
     * @return the proxyURL
     */
    public String getProxyURL();

    /**
     * This method returns the proxy Password
     *
     * @return the proxyPassword
     */
    public String getProxyPassword();

    /**
     * This method returns the vector name without prefix
     *
     * @return the vectorName without prefix
     */
    public String getVectorName();
    
    /**
     * This method sets the vector name
     */
    public void setVectorName(String vectorName);

    /**
     * This method returns the proxy user name
     *
     * @return the proxyUserName
     */
    public String getProxyUserName();

    /**
     * This method returns the vector separator
     *
     * @return the vectorSeparator
     */
    public String getVectorSeparator();
    
    
    public String getNginxType();

    public void setNginxType(String nginxType);

    /**
     * This method sets the vector separator
     */
    public void setVectorSeparator(String vectorSeparator);

    /**
     * This method sets the proxy url
     */
    public void setProxyURL(String proxyURL);
    /**
     * This method sets the proxy username
     */
   
    public void setProxyUserName(String proxyUserName) ;
    /**
     * This method sets the proxy password
     */
   
    public void setProxyPassword(String proxyPassword) ;
   
    /**
     * This method sets the vector prefix
     * @param vectorPrefix 
     */
    
    public void setVectorPrefix(String vectorPrefix) ;
    
    /**
     * This method sets the URL path
     * @param urlPath 
     */
    public void setURLPath(String[] urlPath) ;
    /**
     * This method sets the interval
     * @param interval 
     */
    public void setInterval(long interval);
    /**
     * This method sets the Stats type
     * @param statsType 
     */
    public void setStatsType(String statsType); 
}
