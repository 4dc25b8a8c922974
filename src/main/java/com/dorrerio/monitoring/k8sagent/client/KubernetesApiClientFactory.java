/*
 * Builds a configured ApiClient for one cluster from a KubernetesClusterConfig. It sets the API
 * server URL and TLS verification, then adds either client-certificate or bearer-token
 * authentication depending on the auth mode. Any failure while building, including unreadable
 * certificate files, is logged with the cluster, auth mode and server, then rethrown unchecked
 * with the original cause attached.
 */
package com.dorrerio.monitoring.k8sagent.client;

import com.dorrerio.monitoring.k8sagent.config.KubernetesClusterConfig;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.util.ClientBuilder;
import io.kubernetes.client.util.credentials.AccessTokenAuthentication;
import io.kubernetes.client.util.credentials.ClientCertificateAuthentication;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KubernetesApiClientFactory {
	
	// Logger.
	private static final Logger logger = LoggerFactory.getLogger(KubernetesApiClientFactory.class);
	
    /**
     * Private constructor; the class is used only through its static create method.
     */
    private KubernetesApiClientFactory() {}
    
    public static ApiClient create(KubernetesClusterConfig config) {

    	logger.info("Creating ApiClient for cluster={}, authMode={}, apiServer={}, sslVerify={}",
    			config.getClusterName(), config.getAuthMode(), config.getApiServerUrl(), config.isSslVerify());
    	
        try {
            ClientBuilder builder = new ClientBuilder()
                    .setBasePath(config.getApiServerUrl())
                    .setVerifyingSsl(config.isSslVerify());

            // Only CERT selects certificates; BEARER, and a null auth mode too, since == with null
            // is false, take the token branch.
            if (config.getAuthMode() == KubernetesClusterConfig.AuthMode.CERT) {
            	logger.info("Using CERT authentication for cluster={}", config.getClusterName());
            	logger.debug("Loading CA certificate from path={}, client certificate from path={} and key from path={} for cluster={}", 
            			config.getCaFile(), config.getClientCert(), config.getClientKey(), config.getClusterName());

            	// Files are read as raw bytes at build time; a missing path raises an IOException
            	// and a null path a runtime exception, both caught below.
            	builder.setCertificateAuthority(Files.readAllBytes(Paths.get(config.getCaFile())));
            	// ClientCertificateAuthentication takes the certificate bytes first and the key
            	// bytes second, matching the order read here.
            	builder.setAuthentication(new ClientCertificateAuthentication(
            			Files.readAllBytes(Paths.get(config.getClientCert())),
            			Files.readAllBytes(Paths.get(config.getClientKey())))
            			);
            } else {
            	logger.info("Using TOKEN authentication for cluster={}", config.getClusterName());
            	builder.setAuthentication(new AccessTokenAuthentication(config.getBearerToken()));
            }

            // build() runs after this message, so a failure inside build() still lands in the
            // catch block below.
            logger.debug("Successfully created ApiClient for cluster={}", config.getClusterName());
            
            return builder.build();
        } catch (Exception e) {
        	// Passing the exception as the last argument after the placeholders makes SLF4J log
        	// its stack trace.
        	logger.error(
					"Failed to create ApiClient for cluster={}, authMode={}, apiServer={}",
					config.getClusterName(),
					config.getAuthMode(),
					config.getApiServerUrl(),
					e);

        	// Wrapping in an unchecked exception keeps the cause and spares callers a checked
        	// throws clause.
        	throw new RuntimeException(
        			"Failed to create ApiClient for cluster=" + config.getClusterName()
        			+ ", authMode=" + config.getAuthMode()
        			+ ", apiServer=" + config.getApiServerUrl(), e);
        }
    }
}
