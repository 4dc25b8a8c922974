/*
 * Works out once per process which cloud the JVM runs on and whether it runs under Kubernetes,
 * then caches the answer. get() runs detection lazily under a class lock. Detection probes each
 * cloud's metadata endpoint over HTTP in a fixed order, checks for a Kubernetes service-account
 * token file or the service-host variable, and maps the cloud to a Kubernetes type label. A failed
 * or non-200 probe counts as not that cloud.
 */
package com.dorrerio.monitoring.platform.runtime;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RuntimeDetector {

    /* ================= ENUMS ================= */

    public enum Cloud {
        AWS, AZURE, GCP, UNKNOWN
    }

    public enum Platform {
        KUBERNETES, VM
    }

    /* ================= RESULT OBJECT ================= */

    public static final class RuntimeInfo {
        private Cloud cloud;
        private Platform platform;
        /**
         * Set only when platform is KUBERNETES and stays null on a VM.
         */
        private String kubernetesType; // AKS / EKS / GKE / Self-managed

        public Cloud getCloud() { return cloud; }
        public Platform getPlatform() { return platform; }
        public String getKubernetesType() { return kubernetesType; }

        @Override
        public String toString() {
            if (platform == Platform.KUBERNETES) {
                return "Cloud=" + cloud +
                       ", Platform=Kubernetes" +
                       ", Type=" + kubernetesType;
            }
            return "Cloud=" + cloud +
                   ", Platform=VM";
        }
    }

    /* ================= CACHE ================= */

    private static volatile RuntimeInfo cached;

    /* ================= PUBLIC API ================= */

    public static RuntimeInfo get() {
        // Lock-free fast path; the volatile field makes the fully built RuntimeInfo visible to
        // other threads.
        if (cached != null) {
            return cached;
        }

        synchronized (RuntimeDetector.class) {
            // Re-checked inside the lock so two racing first callers run detection only once.
            if (cached == null) {
                cached = detectInternal();
            }
        }
        return cached;
    }

    /* ================= INTERNAL DETECTION ================= */

    private static RuntimeInfo detectInternal() {
        RuntimeInfo info = new RuntimeInfo();

        // Cloud detection (priority order)
        info.cloud = detectCloud();

        // Platform detection
        if (isKubernetes()) {
            info.platform = Platform.KUBERNETES;
            info.kubernetesType = detectKubernetesType(info.cloud);
        } else {
            info.platform = Platform.VM;
        }

        return info;
    }

    /* ================= CLOUD DETECTION ================= */

    private static Cloud detectCloud() {
        // The first probe to return 200 wins. On a host where nothing answers, each probe can wait
        // 1.5 s to connect plus 1.5 s to read, so all three can take up to about 9 s.
        if (isAzure()) return Cloud.AZURE;
        if (isAWS()) return Cloud.AWS;
        if (isGCP()) return Cloud.GCP;
        return Cloud.UNKNOWN;
    }

    private static boolean isAzure() {
        return httpOk(
            "http://169.254.169.254/metadata/instance?api-version=2021-02-01",
            "Metadata",
            "true"
        );
    }

    private static boolean isAWS() {
        // Sends no header; any 200 from this path is taken as AWS.
        return httpOk(
            "http://169.254.169.254/latest/meta-data/instance-id",
            null,
            null
        );
    }

    private static boolean isGCP() {
        return httpOk(
            "http://169.254.169.254/computeMetadata/v1/instance/id",
            "Metadata-Flavor",
            "Google"
        );
    }

    /* ================= KUBERNETES DETECTION ================= */

    private static boolean isKubernetes() {
        // Either the mounted token file or the environment variable is enough.
        return new File("/run/secrets/kubernetes.io/serviceaccount/token").exists()
                || System.getenv("KUBERNETES_SERVICE_HOST") != null;
    }

    private static String detectKubernetesType(Cloud cloud) {
        switch (cloud) {
            case AZURE:
                return "AKS";   // Azure Kubernetes Service
            case AWS:
                return "EKS";   // Elastic Kubernetes Service
            case GCP:
                return "GKE";   // Google Kubernetes Engine
            default:
                // UNKNOWN clouds land here.
                return "Self-managed Kubernetes";
        }
    }

    /* ================= HTTP HELPER ================= */

    private static boolean httpOk(String url, String headerKey, String headerValue) {
        try {
            HttpURLConnection c =
                    (HttpURLConnection) new URL(url).openConnection();

            // A null key means the request goes without an extra header.
            if (headerKey != null) {
                c.setRequestProperty(headerKey, headerValue);
            }

            c.setConnectTimeout(1500);
            c.setReadTimeout(1500);

            try {
                // Only an exact 200 counts; any other status means absent.
                return c.getResponseCode() == 200;
            } finally {
                // Runs whether or not getResponseCode throws, so the connection is released either
                // way.
                c.disconnect();
            }
        } catch (Exception e) {
            // Unreachable address, timeout or bad URL all read as false.
            return false;
        }
    }
}
