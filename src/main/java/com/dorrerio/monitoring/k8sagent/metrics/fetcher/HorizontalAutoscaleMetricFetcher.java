/*
 * Reads every Horizontal Pod Autoscaler from the client, matches each to a subject already
 * registered for this cluster, and writes seven gauges into the registry: three from the spec and
 * four from the status. Any missing field is written as NaN instead of being skipped, so a matched
 * autoscaler overwrites all seven of its keys on each pass. Autoscalers with no metadata,
 * namespace, name or registered subject get no update, and their earlier values stay in the
 * registry. Time since the last scale is worked out from the wall clock at fetch time.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.HorizontalAutoscaleSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.openapi.models.V1HorizontalPodAutoscaler;
import io.kubernetes.client.openapi.models.V1HorizontalPodAutoscalerSpec;
import io.kubernetes.client.openapi.models.V1HorizontalPodAutoscalerStatus;

import java.time.Instant;
import java.time.OffsetDateTime;

/**
 * Collects Horizontal Pod Autoscaler metrics.
 *
 * Uses the autoscaling/v1 model:
 *   - Spec:   minReplicas, maxReplicas, targetCPUUtilizationPercentage
 *   - Status: currentReplicas, desiredReplicas,
 *             currentCPUUtilizationPercentage, lastScaleTime
 *
 * Produces MetricValue for:
 *   hpa.min.replicas
 *   hpa.max.replicas
 *   hpa.target.cpu.utilization
 *   hpa.last.scale.time.sec          (seconds since lastScaleTime)
 *   hpa.current.replicas
 *   hpa.desired.replicas
 *   hpa.current.cpu.utilization
 */
public class HorizontalAutoscaleMetricFetcher extends AbstractMetricFetcher {

    /**
     * Cluster id, used as the subject-store partition for lookups and in the fetcher name.
     */
    private final String cluster;
    private final KubernetesClient client;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;

    public HorizontalAutoscaleMetricFetcher(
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

        // If the list call throws, the exception leaves doFetch, and metrics already written for
        // earlier autoscalers in this pass stay in the registry.
        for (V1HorizontalPodAutoscaler hpa : client.listHorizontalPodAutoscalers().getItems()) {

            if (hpa.getMetadata() == null) continue;

            String ns = hpa.getMetadata().getNamespace();
            String name = hpa.getMetadata().getName();

            // Both parts are needed to build the lookup id, so an autoscaler with either one
            // missing cannot be matched.
            if (ns == null || name == null) continue;

            // Look up the registered HorizontalAutoscaleSubject
            HorizontalAutoscaleSubject subject =
                    (HorizontalAutoscaleSubject) subjectStore.get(
                            cluster, "hpa::" + ns + "::" + name);

            // Only autoscalers whose subject was registered elsewhere get metrics. The cast
            // assumes the id with the "hpa::" prefix maps to a HorizontalAutoscaleSubject.
            if (subject == null) continue;

            // Either part may be null. A null spec writes NaN for all three spec gauges.
            V1HorizontalPodAutoscalerSpec spec = hpa.getSpec();
            V1HorizontalPodAutoscalerStatus status = hpa.getStatus();

            // ── Spec metrics ──
            double minReplicas = (spec != null) ? nullToNaN(spec.getMinReplicas()) : Double.NaN;
            double maxReplicas = (spec != null) ? nullToNaN(spec.getMaxReplicas()) : Double.NaN;
            double targetCpuPct = (spec != null)
                    ? nullToNaN(spec.getTargetCPUUtilizationPercentage()) : Double.NaN;

            registry.update(
                    MetricKey.of("hpa.min.replicas", subject),
                    minReplicas);

            registry.update(
                    MetricKey.of("hpa.max.replicas", subject),
                    maxReplicas);

            registry.update(
                    MetricKey.of("hpa.target.cpu.utilization", subject),
                    targetCpuPct);

            // ── Status metrics ──
            if (status != null) {

                // Seconds elapsed since the last scale action; NaN when never scaled
                OffsetDateTime lastScaleTime = status.getLastScaleTime();
                // Stays NaN when no lastScaleTime is reported. For example, a last scale at epoch
                // second 1000 read at second 1600 gives 600.
                double secsSinceLastScale = Double.NaN;

                if (lastScaleTime != null) {
                    long nowEpoch = Instant.now().getEpochSecond();
                    long lastEpoch = lastScaleTime.toEpochSecond();
                    // Whole-second difference; the long widens to double on assignment.
                    secsSinceLastScale = nowEpoch - lastEpoch;
                }

                registry.update(
                        MetricKey.of("hpa.last.scale.time.sec", subject),
                        secsSinceLastScale);

                registry.update(
                        MetricKey.of("hpa.current.replicas", subject),
                        nullToNaN(status.getCurrentReplicas()));

                registry.update(
                        MetricKey.of("hpa.desired.replicas", subject),
                        nullToNaN(status.getDesiredReplicas()));

                // currentCPUUtilizationPercentage may be null
                registry.update(
                        MetricKey.of("hpa.current.cpu.utilization", subject),
                        nullToNaN(status.getCurrentCPUUtilizationPercentage()));

            } else {

                // With no status, NaN is still written so that values from an earlier pass are
                // replaced rather than left stale.
                registry.update(MetricKey.of("hpa.last.scale.time.sec",      subject), Double.NaN);
                registry.update(MetricKey.of("hpa.current.replicas",         subject), Double.NaN);
                registry.update(MetricKey.of("hpa.desired.replicas",         subject), Double.NaN);
                registry.update(MetricKey.of("hpa.current.cpu.utilization",  subject), Double.NaN);
            }
        }
    }

    /**
     * Converts a nullable Number to double, returning NaN for null.
     */
    private double nullToNaN(Number value) {
        // Model integer fields are boxed and may be null. A value of 3 becomes 3.0.
        return value == null ? Double.NaN : value.doubleValue();
    }

    @Override
    protected String getFetcherName() {
        // Includes the cluster id, so fetchers for different clusters have distinct names.
        return "HorizontalAutoscaleMetricFetcher[" + cluster + "]";
    }
}
