/*
 * Holds one cluster's connection settings, set once in the constructor and only read through
 * getters. Which credential fields matter depends on the auth mode: KubernetesApiClientFactory
 * reads the three file paths for CERT and the bearer token otherwise. Values are stored as given,
 * with no checks for null or empty.
 */
package com.dorrerio.monitoring.k8sagent.config;

public class KubernetesClusterConfig {

    /**
     * KubernetesApiClientFactory compares only against CERT, so any non-CERT mode leads to token
     * authentication.
     */
    public enum AuthMode {
        BEARER,
        CERT
    }

    private final String clusterName;
    private final String apiServerUrl;
    private final boolean sslVerify;

    private final AuthMode authMode;

    // Bearer
    private final String bearerToken;

    // CERT
    private final String caFile;
    /**
     * caFile, clientCert and clientKey hold file paths, not file contents; the factory reads the
     * bytes when it builds the client.
     */
    private final String clientCert;
    private final String clientKey;

    public KubernetesClusterConfig(
            String clusterName,
            String apiServerUrl,
            boolean sslVerify,
            AuthMode authMode,
            String bearerToken,
            String caFile,
            String clientCert,
            String clientKey
    ) {
        this.clusterName = clusterName;
        this.apiServerUrl = apiServerUrl;
        this.sslVerify = sslVerify;
        this.authMode = authMode;
        this.bearerToken = bearerToken;
        this.caFile = caFile;
        this.clientCert = clientCert;
        this.clientKey = clientKey;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }

    public boolean isSslVerify() {
        return sslVerify;
    }

    public AuthMode getAuthMode() {
        return authMode;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    public String getCaFile() {
        return caFile;
    }

    public String getClientCert() {
        return clientCert;
    }

    public String getClientKey() {
        return clientKey;
    }
}
