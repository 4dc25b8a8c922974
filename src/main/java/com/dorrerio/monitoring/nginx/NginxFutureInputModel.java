/*
 * Lets callers read or replace a vector name that already includes its prefix.
 */
package com.dorrerio.monitoring.nginx;

public interface NginxFutureInputModel {
    String getVectorNameWithPrefix();

    public void setVectorNameWithPrefix(String vectorNameWithPrefix);
}
