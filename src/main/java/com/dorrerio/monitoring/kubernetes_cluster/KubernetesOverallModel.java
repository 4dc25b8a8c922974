/*
 * Holds the CPU and memory limits and requests of one container or one aggregate, each a boxed
 * Double that starts as NaN, meaning not reported. printResult gives limit CPU, request CPU, limit
 * memory and request memory in that order. printNanResult gives the same four-column shape with
 * every value NaN.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

public class KubernetesOverallModel {

    /**
     * A null set into any field makes the parser's isNaN checks throw while summing, so these
     * fields are expected to stay non-null.
     */
    private Double limit_cpu = Double.NaN;
    private Double request_cpu = Double.NaN;
    private Double limit_memory = Double.NaN;
    private Double request_memory = Double.NaN;

    public Double getLimit_cpu() {
        return limit_cpu;
    }

    public void setLimit_cpu(Double limit_cpu) {
        this.limit_cpu = limit_cpu;
    }

    public Double getRequest_cpu() {
        return request_cpu;
    }

    public void setRequest_cpu(Double request_cpu) {
        this.request_cpu = request_cpu;
    }

    public Double getLimit_memory() {
        return limit_memory;
    }

    public void setLimit_memory(Double limit_memory) {
        this.limit_memory = limit_memory;
    }

    public Double getRequest_memory() {
        return request_memory;
    }

    public void setRequest_memory(Double request_memory) {
        this.request_memory = request_memory;
    }

    @Override
    public String toString() {
        return "KubernetesPodsOverallModel [limit_cpu=" + limit_cpu + ", request_cpu=" + request_cpu + ", limit_memory=" + limit_memory + ", request_memory=" + request_memory + "]";
    }

    /**
     * Column order differs from field declaration order: both CPU values come first, then both
     * memory values.
     */
    public String printResult() {
        return limit_cpu + " " + request_cpu + " " + limit_memory + " " + request_memory;
    }

    public static String printNanResult() {
        return "NaN NaN NaN NaN";
    }
}
