package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.ResourceQuotaSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.custom.Quantity;
import io.kubernetes.client.openapi.models.V1ResourceQuota;
import io.kubernetes.client.openapi.models.V1ResourceQuotaStatus;

import java.util.Map;

/**
 * Collects ResourceQuota metrics.
 *
 * Quantity values are parsed using Quantity.getNumber() which handles all
 * Kubernetes suffix formats (m, Ki, Mi, Gi, Ti, etc.).
 * Memory is normalised to MiB.
 *
 * Produces MetricValue for:
 *   quota.cpu.limit.hard      quota.cpu.limit.used
 *   quota.cpu.request.hard    quota.cpu.request.used
 *   quota.memory.limit.hard   quota.memory.limit.used    (unit: MiB)
 *   quota.memory.request.hard quota.memory.request.used  (unit: MiB)
 *   quota.pods.hard           quota.pods.used
 *   quota.services.hard       quota.services.used
 */
public class ResourceQuotaMetricFetcher extends AbstractMetricFetcher {

    private final String cluster;
    private final KubernetesClient client;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;

    // Bytes in one MiB — used for memory normalisation
    private static final double BYTES_PER_MIB = 1024.0 * 1024.0;

    public ResourceQuotaMetricFetcher(
            String cluster,
            KubernetesClient client,
            SubjectStore subjectStore,
            MetricsRegistry registry) {

        this.cluster = cluster;
        this.client = client;
        this.subjectStore = subjectStore;
        this.registry = registry;
    }

    @Override
    protected void doFetch() throws Exception {

        // The list call comes before any update, so if it throws, this fetch writes nothing for
        // any quota.
        for (V1ResourceQuota quota : client.listResourceQuotas().getItems()) {

            if (quota.getMetadata() == null) continue;

            String ns = quota.getMetadata().getNamespace();
            String name = quota.getMetadata().getName();

            // Both parts are needed to build the "quota::<ns>::<name>" ID the subject was
            // registered under.
            if (ns == null || name == null) continue;

            ResourceQuotaSubject subject =
                    (ResourceQuotaSubject) subjectStore.get(
                            cluster, "quota::" + ns + "::" + name);

            // Quotas without a registered subject are skipped. A different subject type under this
            // ID would fail the cast with ClassCastException.
            if (subject == null) continue;

            // With no status, hard and used are null and all twelve gauges are written as NaN, so
            // their keys are still refreshed.
            V1ResourceQuotaStatus status = quota.getStatus();

            Map<String, Quantity> hard = (status != null) ? status.getHard() : null;
            Map<String, Quantity> used = (status != null) ? status.getUsed() : null;

            // ── CPU metrics (unit: cores) ──────────────────────────────────────
            registry.update(
                    MetricKey.of("quota.cpu.limit.hard", subject),
                    parseCpu(hard, "limits.cpu"));

            // "limits.cpu" and "requests.cpu" are the ResourceQuota resource names. Hard and used
            // are read from separate maps under the same key.
            registry.update(
                    MetricKey.of("quota.cpu.limit.used", subject),
                    parseCpu(used, "limits.cpu"));

            registry.update(
                    MetricKey.of("quota.cpu.request.hard", subject),
                    parseCpu(hard, "requests.cpu"));

            registry.update(
                    MetricKey.of("quota.cpu.request.used", subject),
                    parseCpu(used, "requests.cpu"));

            // ── Memory metrics (unit: MiB) ────────────────────────────────────
            registry.update(
                    MetricKey.of("quota.memory.limit.hard", subject),
                    parseMemoryMiB(hard, "limits.memory"));

            registry.update(
                    MetricKey.of("quota.memory.limit.used", subject),
                    parseMemoryMiB(used, "limits.memory"));

            registry.update(
                    MetricKey.of("quota.memory.request.hard", subject),
                    parseMemoryMiB(hard, "requests.memory"));

            registry.update(
                    MetricKey.of("quota.memory.request.used", subject),
                    parseMemoryMiB(used, "requests.memory"));

            // ── Object count metrics ──────────────────────────────────────────
            registry.update(
                    MetricKey.of("quota.pods.hard", subject),
                    parseCount(hard, "pods"));

            registry.update(
                    MetricKey.of("quota.pods.used", subject),
                    parseCount(used, "pods"));

            registry.update(
                    MetricKey.of("quota.services.hard", subject),
                    parseCount(hard, "services"));

            registry.update(
                    MetricKey.of("quota.services.used", subject),
                    parseCount(used, "services"));
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Quantity parsing helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Parses a CPU quantity from a resource map.
     * Uses Quantity.getNumber() which handles all Kubernetes suffix formats
     * (m, k, Ki, Mi, Gi, etc.) and returns the value in base units (cores).
     *
     * Examples: "500m" → 0.5, "2" → 2.0, "1500m" → 1.5
     */
    private double parseCpu(Map<String, Quantity> resourceMap, String resource) {

        // A missing map and a missing resource key both give NaN, so "not set in this quota" is
        // distinct from a quota of 0.
        if (resourceMap == null) return Double.NaN;

        Quantity q = resourceMap.get(resource);
        return (q != null) ? q.getNumber().doubleValue() : Double.NaN;
    }

    /**
     * Parses a memory quantity and converts from bytes to MiB.
     *
     * Examples: "512Mi" → 512.0, "1Gi" → 1024.0, "256Ki" → 0.25
     */
    private double parseMemoryMiB(Map<String, Quantity> resourceMap, String resource) {

        if (resourceMap == null) return Double.NaN;

        Quantity q = resourceMap.get(resource);
        if (q == null) return Double.NaN;

        // For memory the Quantity number is in bytes. Example: "1536Mi" is 1610612736 bytes, which
        // gives 1536.0. Decimal "1G" is 1e9 bytes, which gives about 953.67.
        double bytes = q.getNumber().doubleValue();
        return bytes / BYTES_PER_MIB;
    }

    /**
     * Parses an integer count quantity (e.g. pods, services).
     */
    private double parseCount(Map<String, Quantity> resourceMap, String resource) {

        if (resourceMap == null) return Double.NaN;

        Quantity q = resourceMap.get(resource);
        // Same lookup as parseCpu; no unit conversion, so "10" gives 10.0.
        return (q != null) ? q.getNumber().doubleValue() : Double.NaN;
    }

    @Override
    protected String getFetcherName() {
        return "ResourceQuotaMetricFetcher[" + cluster + "]";
    }
}
