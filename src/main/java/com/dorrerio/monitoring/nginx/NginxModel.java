package com.dorrerio.monitoring.nginx;

/**
 * This interface declares the methods, which are implemented by the model classes
 */
public interface NginxModel {

    /**
     * This method prints the result.
     *
     * @return the result
     */
    public String printResult();

    /**
     * This method clear the data.
     */
    public void clear();

}
