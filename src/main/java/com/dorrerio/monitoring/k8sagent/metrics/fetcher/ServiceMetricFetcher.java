/*
 * Marks each service that has a stored subject with a service.status gauge of 1.0 and publishes,
 * for each namespace, how many services the listing holds. The services are read once. A first
 * pass flags individual services and fills a map of namespace to count, and a second pass writes
 * those counts to servicestat subjects. The namespace count includes every service that has a
 * namespace and a name, whether or not that service has its own subject.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.ServiceStatsSubject;
import com.dorrerio.monitoring.k8sagent.subject.ServiceSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceList;

import java.util.HashMap;
import java.util.Map;

public class ServiceMetricFetcher extends AbstractMetricFetcher {

    private final String cluster;
    private final KubernetesClient client;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;

    public ServiceMetricFetcher(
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
    public void doFetch() throws Exception {

        V1ServiceList serviceList =
                client.listServices();

        // The map is rebuilt on each fetch. A namespace with no services never gets an entry, so
        // its stats subject gets no update in this pass.
        Map<String, Integer> namespaceServiceCount = new HashMap<>();

        // =========================
        // Step 1: Process services
        // =========================
        for (V1Service svc : serviceList.getItems()) {

            if (svc.getMetadata() == null) continue;

            String namespace = svc.getMetadata().getNamespace();
            String serviceName = svc.getMetadata().getName();

            if (namespace == null || serviceName == null) continue;

            String serviceKey =
                    "service::" + namespace + "::" + serviceName;

            ServiceSubject serviceSubject =
                    (ServiceSubject) subjectStore.get(cluster, serviceKey);

            // A service without its own subject gets no status gauge, but it is still counted
            // toward its namespace below.
            if (serviceSubject != null) {

                // Service existence metric
                registry.update(
                        MetricKey.of("service.status", serviceSubject),
                        1.0);
            }

            // Count services per namespace
            namespaceServiceCount.merge(
                    namespace,
                    1,
                    Integer::sum);
        }

        // =========================
        // Step 2: Publish service stats per namespace
        // =========================
        for (Map.Entry<String, Integer> entry :
                namespaceServiceCount.entrySet()) {

            String namespace = entry.getKey();

            // Namespace shop gives "servicestat::shop". A namespace with services but no stats
            // subject is skipped.
            String statKey =
                    "servicestat::" + namespace;

            ServiceStatsSubject statSubject =
                    (ServiceStatsSubject) subjectStore.get(cluster, statKey);

            if (statSubject == null) continue;

            // This is the number of listed services in the namespace: 3 services in shop write 3.
            registry.update(
                    MetricKey.of("services.active", statSubject),
                    entry.getValue().intValue());

            // inactive count is always reported as zero
            registry.update(
                    MetricKey.of("services.inactive", statSubject),
                    0.0);
        }
    }

    @Override
    protected String getFetcherName() {
        // The cluster in the name tells apart fetchers for different clusters.
        return "ServiceMetricFetcher[" + cluster + "]";
    }
}
