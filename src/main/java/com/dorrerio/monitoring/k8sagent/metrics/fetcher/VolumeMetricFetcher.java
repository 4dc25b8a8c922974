/*
 * Publishes storage gauges for each PersistentVolumeClaim in one cluster-wide listing: requested
 * size and actual capacity in MiB, and the claim's phase as a number code. Each claim is matched
 * to a stored subject by namespace and name, and one that lacks either, or lacks a subject, is
 * skipped. A gauge is written only when its source field is present, so a claim can get a request
 * gauge without a capacity gauge. convertToMiB and mapPhaseToNumeric do the conversions, and any
 * failure is rethrown unchecked, which ends the pass for the claims that remain.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;
import com.dorrerio.monitoring.k8sagent.subject.VolumeSubject;

import io.kubernetes.client.custom.Quantity;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaim;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimStatus;

import java.math.BigDecimal;
import java.util.Map;

public class VolumeMetricFetcher extends AbstractMetricFetcher {

    private final String cluster;
    private final KubernetesClient k8sClient;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;

    /**
     * 1024 * 1024 = 1048576 bytes in one MiB. The int product fits without overflow.
     */
    private static final BigDecimal MIB_FACTOR =
            new BigDecimal(1024 * 1024);

    public VolumeMetricFetcher(
            String cluster,
            KubernetesClient k8sClient,
            SubjectStore subjectStore,
            MetricsRegistry registry) {

        this.cluster = cluster;
        this.k8sClient = k8sClient;
        this.subjectStore = subjectStore;
        this.registry = registry;
    }

    // ===============================
    // MAIN FETCH
    // ===============================

    @Override
    public void doFetch() {

        // Any failure, including a cast error on a subject of the wrong type, is rewrapped with
        // the volume message.
        try {

            // ===============================
            // Step 1: Fetch all PVCs
            // ===============================

            V1PersistentVolumeClaimList pvcList =
                    k8sClient.listPersistentVolumeClaims();

            for (V1PersistentVolumeClaim pvc : pvcList.getItems()) {

                if (pvc.getMetadata() == null) continue;

                String namespace = pvc.getMetadata().getNamespace();
                String pvcName = pvc.getMetadata().getName();

                if (namespace == null || pvcName == null) continue;

                // ===============================
                // Step 2: Build PVC subject key
                // ===============================

                String subjectKey =
                        "volume::" + namespace + "::" + pvcName;

                VolumeSubject subject =
                        (VolumeSubject) subjectStore.get(cluster, subjectKey);

                if (subject == null) {
                    continue;
                }

                // ===============================
                // Step 3: Requested storage
                // ===============================

                if (pvc.getSpec() != null &&
                        pvc.getSpec().getResources() != null) {

                    Map<String, Quantity> requests =
                            pvc.getSpec().getResources().getRequests();

                    // Only the storage request is read. If that key is absent, no request gauge is
                    // written.
                    if (requests != null &&
                            requests.containsKey("storage")) {

                        double requestMiB =
                                convertToMiB(requests.get("storage"));

                        registry.update(
                                MetricKey.of(
                                        "pvc.storage.request",
                                        subject),
                                requestMiB);
                    }
                }

                // ===============================
                // Step 4: Actual storage capacity
                // ===============================

                V1PersistentVolumeClaimStatus status =
                        pvc.getStatus();

                // The capacity map, or its storage entry, can be absent. In that case this fetch
                // writes no capacity gauge.
                if (status != null &&
                        status.getCapacity() != null) {

                    Quantity capacity =
                            status.getCapacity().get("storage");

                    if (capacity != null) {

                        double capacityMiB =
                                convertToMiB(capacity);

                        registry.update(
                                MetricKey.of(
                                        "pvc.storage.capacity",
                                        subject),
                                capacityMiB);
                    }
                }

                // ===============================
                // Step 5: PVC phase numeric
                // ===============================

                if (status != null && status.getPhase() != null) {

                    // The phase string becomes a code from 0 to 6. An unrecognised phase writes 0.
                    int phaseValue =
                            mapPhaseToNumeric(status.getPhase());

                    registry.update(
                            MetricKey.of(
                                    "pvc.status.phase",
                                    subject),
                            phaseValue);
                }
            }

        } catch (Exception e) {

            throw new RuntimeException(
                    "Failed to fetch volume metrics",
                    e);
        }
    }

    // ===============================
    // HELPERS
    // ===============================

    private double convertToMiB(Quantity qty) {

        // A null quantity gives 0.0.
        if (qty == null) return 0.0;

        // getNumber gives the value in base units: "10Gi" is 10737418240 and "500M" is 500000000.
        BigDecimal bytes = qty.getNumber();

        // The result is kept to two decimals, rounding half up. 10737418240 / 1048576 gives
        // 10240.00, and 500000000 / 1048576 gives 476.84.
        return bytes.divide(
                MIB_FACTOR,
                2,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Matching is exact and case-sensitive: "Bound" gives 2, while "bound", null or any other
     * string gives 0. The codes are Available 1, Bound 2, Released 3, Failed 4, Pending 5 and Lost
     * 6.
     */
    private int mapPhaseToNumeric(String phase) {

        if (phase == null) return 0;

        switch (phase) {

            case "Available": return 1;
            case "Bound":     return 2;
            case "Released":  return 3;
            case "Failed":    return 4;
            case "Pending":   return 5;
            case "Lost":      return 6;

            default:
                return 0;
        }
    }

    @Override
    protected String getFetcherName() {
        // The cluster in the name tells apart fetchers for different clusters.
        return "VolumeMetricFetcher[" + cluster + "]";
    }
}
