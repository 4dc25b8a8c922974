package com.dorrerio.monitoring.aws_service;

public interface AWSModel {
    /**
     * This is implicitly public static final. A single space separates the values in getData().
     */
    String separator = " ";

    /**
     * this method convert Metric into delimiter based String
     *
     * @return
     */
    String getData();
   
}
