/*
 * Common type for metric models, each of which renders its values as one result line.
 */
package com.dorrerio.monitoring.tibco;

public interface TibcoModel
{
    public String printResult();
}
