/*
 * Holds credentials, proxy settings, the region set and output formatting options, filled through
 * setters and read by other code. getAWSCloudWatch turns the credentials, and the proxy settings
 * when the proxy flag is set, into a new CloudWatch client on each call. validateProxyCrediatianls
 * checks the proxy port's format and range, logging any problem and returning false instead of
 * throwing. The port is kept as a string, so it is parsed both when validating and when building a
 * proxied client.
 */
package com.dorrerio.monitoring.aws_service;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;

import java.util.HashSet;
import java.util.Set;

import monitor.common.CmonLog;

/**
 * Holds AWS configuration and creates Cloud Watch client
 */
public class Configuration {
    
    /**
     * Both keys default to empty strings, and the client is built with whatever values these hold
     * at call time.
     */
    String awsAccessKey = "";
    String awsSecretKey = "";
    boolean isProxyUsed = false;
    /**
     * Each proxied call to getAWSCloudWatch replaces this with a fresh object, so a value given
     * through the setter is overwritten then.
     */
    ClientConfiguration clientConfiguration;
    private String proxyhost = null;
    private String proxyPort = null;
    private String proxyUserName = null;
    private String proxyPassword = null;
    CmonLog cmonLog;
    /**
     * Starts as an empty set; the setter stores the caller's set itself, so later changes the
     * caller makes to it are seen here.
     */
    Set<String> awsRegionsSet = new HashSet<String>();
    String strVectorSeparator;
    String vectorPrefix;
    /**
     * Defaults to "data" until the setter changes it.
     */
    private String printLevel = "data";
    
	static final String className = "Configuration";
 
    public Configuration(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}

	/**
     * This method returns Cloud Watch client.
     *
     * @return
     */
    public AmazonCloudWatch getAWSCloudWatch() {
        AmazonCloudWatch amazonCloudWatch = null;

        // The flag alone picks the branch; proxy fields are ignored when it is false, even if a
        // host is set.
        if (!isProxyUsed) {
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAWSCloudWatch", "", "", "Initiate connection with following AWS credential where AWS AccessKey = " + awsAccessKey);
            BasicAWSCredentials credentials = new BasicAWSCredentials(awsAccessKey, awsSecretKey);
            amazonCloudWatch = new AmazonCloudWatchClient(credentials);
        } else {
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAWSCloudWatch", "", "", "Initiate connection with proxy");
            BasicAWSCredentials credentials = new BasicAWSCredentials(awsAccessKey, awsSecretKey);
            clientConfiguration = new ClientConfiguration();
            clientConfiguration.setProxyHost(proxyhost);
            // The proxy branch needs proxyPort to be a decimal integer; Integer.parseInt throws
            // NumberFormatException for null or non-numeric text, and nothing in this method
            // catches it.
            clientConfiguration.setProxyPort(Integer.parseInt(proxyPort));
            clientConfiguration.setProxyUsername(proxyUserName);
            clientConfiguration.setProxyPassword(proxyPassword);
            // A new client is made on every call, so callers that want to reuse one must keep the
            // returned instance.
            amazonCloudWatch = new AmazonCloudWatchClient(credentials, clientConfiguration);
        }
        return amazonCloudWatch;
    }

    /**
     * This method validates proxy credentials.
     *
     * @return
     */
    public boolean validateProxyCrediatianls() {
        boolean result = true;
        try {
            // If the proxy host is null or empty, this returns true without checking the port.
            // The port is parsed and range-checked whenever a host is set.
            if (proxyhost == null || proxyhost.equals("")) {
                result = true;
            } else {
                try {
                    // "8080" passes, "0" passes as the lower bound, "70000" or "-1" logs a range
                    // error and yields false, and null or "abc" throws NumberFormatException,
                    // which the inner catch turns into false.
                    int port = Integer.parseInt(proxyPort);
                    if (port >= 0 && port <= 65535) {
                        result = true;
                    } else {
                        cmonLog.errorLog(className, "validateProxyCrediatianls", "", "", "port should be in range between  0 to 65535");
                        result = false;
                    }
                } catch (Exception s) {
                	cmonLog.stackTraceLog(className, "validateProxyCrediatianls", "", "", "Exception in proxy credential validation. =", s);
                    result = false;
                }
            }
        } catch (Exception e) {
        	cmonLog.stackTraceLog(className, "validateProxyCrediatianls", "", "", "Exception = ", e);
            result = false;
        }
        return result;
    }


    public String getAwsAccessKey() {
        return awsAccessKey;
    }

    public void setAwsAccessKey(String awsAccessKey) {
        this.awsAccessKey = awsAccessKey;
    }

    public String getAwsSecretKey() {
        return awsSecretKey;
    }

    public void setAwsSecretKey(String awsSecretKey) {
        this.awsSecretKey = awsSecretKey;
    }

    public boolean isProxyUsed() {
        return isProxyUsed;
    }

    public void setProxyUsed(boolean proxyUsed) {
        isProxyUsed = proxyUsed;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public void setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public String getProxyhost() {
        return proxyhost;
    }

    public void setProxyhost(String proxyhost) {
        this.proxyhost = proxyhost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword; 
     }
	    
	    /**
			 * This method sets the set of AWS regions.
			 */
	     public void setAWSRegionSet(Set<String> awsRegionsSet) {
	          // The given set is stored directly rather than copied, and null is accepted, in
	          // which case the getter returns null.
	          this.awsRegionsSet = awsRegionsSet;
	    }
	    
	    /**
	             * This method returns the set of AWS regions.
	             *
	             * @return Set of AWS regions.
	          */
	    public Set<String> getAWSRegionSet() {
	    		return awsRegionsSet;
	    	}
	    
    /**
     * This method sets Vector Seprator
     *
     * @param strVectorSeparator
     */
    public void setVectorSeprator(String strVectorSeparator){
    	this.strVectorSeparator = strVectorSeparator;
    }
    
    /**
     * This method returns Vector Seprator
     * @return
     */
    public String getVectorSeprator(){
    	return strVectorSeparator;
    }
    
    /**
     * This method sets Vector Prefix
     *
     * @param vectorPrefix
     */
    public void setVectorPrefix(String vectorPrefix){
    	this.vectorPrefix = vectorPrefix;
    }
    
    /**
     * This method returns Vector Prefix
     * @return
     */
    public String getVectorPrefix(){
    	return vectorPrefix;
    }
    
    /**
		 * This method sets print level.
		 */
    public void setPrintLevel(String printLevel) {
        this.printLevel = printLevel;
    }
    
    /**
             * This method returns printLevel
             *
             * @return String printLevel.
          */
    public String getPrintLevel() {
        return printLevel;
    }
}
