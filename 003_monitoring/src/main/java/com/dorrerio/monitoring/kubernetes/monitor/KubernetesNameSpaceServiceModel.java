package com.dorrerio.monitoring.kubernetes.monitor;

public class KubernetesNameSpaceServiceModel
{
}
